/*
 * Starts a player load from onCreate and, as its PlayerSelectionListener, builds the player-stats
 * pane from the result. A null or empty list still gets a pane, made with the no-argument factory.
 * Load failures and both deletion callbacks are ignored.
 */
package com.ck.molkky.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ck.molkky.PlayerStatsFragment;
import com.ck.molkky.R;
import com.ck.molkky.callback.PlayerSelectionListener;
import com.ck.molkky.database.ScoreRepository;
import com.ck.molkky.model2.Player;

import java.util.List;

/**
 * Only the tablet landscape layout loads players. It then shows the first loaded player's stats.
 */
public class StatsActivity extends AppCompatActivity implements PlayerSelectionListener {


    @Override
    public void onPlayersLoaded(List<Player> players)
    {
        PlayerStatsFragment playerStatsFragment;
        if (players!=null && !players.isEmpty())
        {
            // Uses the first player in the list as given, without any sorting here.
            playerStatsFragment = PlayerStatsFragment.newInstance(players.get(0));

        }
        else
        {
            playerStatsFragment = PlayerStatsFragment.newInstance();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // add, not replace, so a second load result would stack a new pane over the first in the
        // same container.
        fragmentTransaction.add(R.id.layoutFragmentStatsJoueur, playerStatsFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void onAllTormentorsDeleted() {

    }

    @Override
    public void onAllVictimsDeleted()
    {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);
        // A pane restored after rotation is kept: adding player 0 again would cover the chosen one.
        if (getResources().getBoolean(R.bool.isTabletInLandscapeMode)
                && getSupportFragmentManager().findFragmentById(R.id.layoutFragmentStatsJoueur) == null)
        {
            // The repository reports back through this activity's listener methods, so
            // onPlayersLoaded adds the pane.
            ScoreRepository.getInstance(this).loadPlayersForStats(this);
        }
    }


}
