package com.ck.molkky.activities;

import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ck.molkky.R;
import com.ck.molkky.StatsFragment;
import com.ck.molkky.model.GameState;
import com.facebook.FacebookSdk;

public class FinActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ShareButton of FragmentFin, inflated with the layout, needs the SDK initialised.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // requestWindowFeature must run before setContentView, otherwise Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_fin);
        // The stats fragment is added only on tablets in landscape mode.
        // A panel restored after rotation is kept, as in StatsActivity.
        if(getResources().getBoolean(R.bool.isTabletInLandscapeMode)
                && getSupportFragmentManager().findFragmentById(R.id.layoutFragmentStats) == null) {
            // Expects a "BUNDLE" extra holding a GameState under "PARAMS_PARTIE". Without it this
            // throws NullPointerException.
            Bundle intentBundle = getIntent().getBundleExtra("BUNDLE");
            GameState game = (GameState)intentBundle.getSerializable("PARAMS_PARTIE");
            FrameLayout layoutFragmentStats = findViewById(R.id.layoutFragmentStats);
            StatsFragment fragment = StatsFragment.newInstance(game);
            FragmentTransaction fragmentTransaction = this.getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.add(layoutFragmentStats.getId(),fragment);
            fragmentTransaction.commit();
        }
    }
}
