/*
 * Shows a PlayerStatsFragment filling the window, with the intent's "BUNDLE" extra passed
 * unchanged as its arguments.
 */
package com.ck.molkky.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ck.molkky.PlayerStatsFragment;

public class StatsJoueurActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment newFragment = new PlayerStatsFragment();
            newFragment.setArguments(getIntent().getBundleExtra("BUNDLE"));

            // ajoute le fragment dans le conteneur racine
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, newFragment);

            // lance le fragment
            ft.commit();
        }
    }


}
