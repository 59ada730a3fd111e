/*
 * Runs the game screen, routing the back key through a confirmation dialog and exposing the normal
 * back behaviour separately as defaultBackPressed. On creation, a tablet in landscape gets a stats
 * pane built from the game state in the intent, while a phone is locked to portrait.
 */
package com.ck.molkky.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ck.molkky.AlertDialogFragment;
import com.ck.molkky.R;
import com.ck.molkky.StatsFragment;
import com.ck.molkky.model.GameState;

public class PartieActivity extends AppCompatActivity {



    /**
     * Calls the framework's back handling directly, skipping the confirmation dialog that
     * onBackPressed now shows.
     */
    public void defaultBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Leaving is not done here: the key only opens the dialog, tagged with the
        // "QUITTER_PARTIE" type.
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setDialogType("QUITTER_PARTIE");
        alertDialogFragment.setIconRes(android.R.drawable.ic_dialog_alert);
        alertDialogFragment.setTitle(getString(R.string.exitConfirm));
        alertDialogFragment.setMessage(getString(R.string.areYouSureYouWantToQuit));

        alertDialogFragment.show(getSupportFragmentManager(),"");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, or the framework throws once the content is
        // installed.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_partie);

        // Only the tablet landscape layout hosts the stats pane. Its intent must then carry a
        // "BUNDLE" extra holding a GameState under "PARAMS_PARTIE".
        // A panel restored after rotation is kept, as in StatsActivity.
        if(getResources().getBoolean(R.bool.isTabletInLandscapeMode)
                && getSupportFragmentManager().findFragmentById(R.id.layoutFragmentStats) == null) {
            GameState gameState = (GameState) getIntent().getBundleExtra("BUNDLE").getSerializable("PARAMS_PARTIE");
            FrameLayout statsContainer = findViewById(R.id.layoutFragmentStats);
            StatsFragment statsFragment = StatsFragment.newInstance(gameState);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(statsContainer.getId(),statsFragment);
            fragmentTransaction.commit();
        }
        //Seulement SmartPhone bloqué en mode portrait
        else if(getResources().getBoolean(R.bool.isPhone))
        {
            // Reached only when the stats branch is skipped, so a landscape tablet whose pane
            // already exists also lands here.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
