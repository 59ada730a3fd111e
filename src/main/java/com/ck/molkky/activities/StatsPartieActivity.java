/*
 * Shows a StatsFragment filling the window, with the intent's "BUNDLE" extra passed unchanged as
 * its arguments.
 */
package com.ck.molkky.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ck.molkky.StatsFragment;

public class StatsPartieActivity extends AppCompatActivity
{


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only on first creation; a restored activity already has its fragment, and adding another
        // would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment newFragment = new StatsFragment();
            newFragment.setArguments(getIntent().getBundleExtra("BUNDLE"));

            // ajoute le fragment dans le conteneur racine
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, newFragment);

            // lance le fragment
            ft.commit();
        }
    }


}
