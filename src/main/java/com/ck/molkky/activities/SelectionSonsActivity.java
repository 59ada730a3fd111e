/*
 * Shows a screen without a title bar whose content comes entirely from the activity_selection_sons
 * layout.
 */
package com.ck.molkky.activities;

import androidx.fragment.app.FragmentActivity;
import android.os.Bundle;

import com.ck.molkky.R;

public class SelectionSonsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_selection_sons);
    }
}
