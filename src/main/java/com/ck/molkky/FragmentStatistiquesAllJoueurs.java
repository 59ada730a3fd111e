package com.ck.molkky;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.ck.molkky.activities.StatsJoueurActivity;
import com.ck.molkky.adapter.PlayerStatsAdapter;
import com.ck.molkky.callback.PlayerSelectionListener;
import com.ck.molkky.database.ScoreRepository;
import com.ck.molkky.game.TeamHelper;
import com.ck.molkky.model2.Player;
import com.ck.molkky.model2.PlayerStats;
import com.ck.molkky.model2.Team;
import com.ck.molkky.model2.TeamStats;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment qui utilise les donnees de la base de donnees pour remplir sa
 * liste.
 */
public class FragmentStatistiquesAllJoueurs extends ListFragment implements PlayerSelectionListener {
    private PlayerStatsAdapter playersAdapter;
    /**
     * Derived in onPlayersLoaded from whether the detail container is visible. It is false until
     * players have loaded.
     */
    boolean isTwoPane;
    /**
     * -1 means no row is selected. The index is saved under "INDICE_JOUEUR_SELECT" and restored in
     * onActivityCreated, so the same player is reselected after recreation.
     */
    int selectedIndex = ListView.INVALID_POSITION;
    private List<Player> players;
    /**
     * The row highlighted in two-pane mode. Its background is reset when another row is picked.
     */
    private View selectedView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_statistiques_all_joueurs, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // selectedView is set by the runnable posted in onPlayersLoaded, or null when the restored
        // choice was off screen.
        if (isTwoPane) { //2-pane layout, update fragment
            if (selectedView != null)
                selectedView.setBackgroundResource(R.drawable.fond_ligne_stats_tab);
            v.setBackgroundColor(
                    getResources().getColor(R.color.CouleurFondJoueurSelectionneStatsTablette));
            selectedView = v; //cache current view for later use.
            PlayerStatsFragment statDetail = PlayerStatsFragment.newInstance(players.get(position));
            FragmentTransaction transac = getParentFragmentManager().beginTransaction();
            // Replacing rather than adding keeps a single stats fragment in the detail container.
            transac.replace(R.id.layoutFragmentStatsJoueur, statDetail);
            transac.commit();
            selectedIndex = position; //record selected fragment index
        } else { //flip to another activity
            Intent intent = new Intent(getActivity(), StatsJoueurActivity.class);
            Bundle bundle = new Bundle();
            Player selectedPlayer = players.get(position);
            // Prepared before the Player goes into the bundle under "JOUEUR_STATS" as a
            // Serializable.
            TeamHelper.clearPhotos(selectedPlayer);
            bundle.putSerializable("JOUEUR_STATS", selectedPlayer);
            intent.putExtra("BUNDLE", bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("INDICE_JOUEUR_SELECT", selectedIndex);
    }

    private void confirmResetAllStats() {
        AlertDialogFragment dialog = new AlertDialogFragment();
        // Request code 1234 routes the confirmation back to this fragment. The reset itself
        // happens in resetAllPlayerStats.
        dialog.setTargetFragment(this, 1234);
        dialog.setDialogType("RESET_ALL_STATS");
        dialog.setIconRes(android.R.drawable.ic_dialog_alert);
        dialog.setTitle(getString(R.string.resetAllStats));
        dialog.setMessage(getString(R.string.areYouSureToReallyResetAllStats));
        dialog.show(getParentFragmentManager(), "");
    }

    /**
     * Zeroes the team totals and swaps both stats objects for all-zero ones. The old ids are
     * copied over so that saving updates the existing records instead of adding new ones.
     */
    private void resetPlayerStats(Player p) {
        // reset the cumul first
        p.getCareerStats().setGamesPlayed(0);
        p.getCareerStats().setGamesWon(0);
        p.getCareerStats().setTeamGamesPlayed(0);
        p.getCareerStats().setTeamGamesWon(0);
        p.getCareerStats().setSoloGamesPlayed(0);
        p.getCareerStats().setZapsReceived(0);
        p.getCareerStats().setEliminations(0);
        p.getCareerStats().setSoloGamesWon(0);
        p.getCareerStats().setZapsDone(0);
        p.getCareerStats().getVictims().clear();
        p.getCareerStats().getTormentors().clear();
        //then regenerate initial stats with zero as values
        //start with player
        int savedStatsId = p.getCareerStats().getHitDistribution().getId();
        PlayerStats playerStats = new PlayerStats(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        playerStats.setId(savedStatsId);
        p.getCareerStats().setHitDistribution(playerStats);
        //followed by team
        savedStatsId = p.getCareerStats().getPinsKnockedDistribution().getId();
        TeamStats teamStats = new TeamStats(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        teamStats.setId(savedStatsId);
        p.getCareerStats().setPinsKnockedDistribution(teamStats);
    }

    /**
     * Resets every loaded player in memory, then saves all teams in one resetStats call with this
     * fragment as the listener. players must already be loaded; the clear button is only enabled
     * when the list is non-empty.
     */
    void resetAllPlayerStats() {
        //Make a team list out of the players list.
        List<Team> teams = new ArrayList<>();
        for (Player p : players) {
            resetPlayerStats(p);
            teams.add(p.getCareerStats());
        }
        ScoreRepository repo = ScoreRepository.getInstance(getActivity().getApplicationContext());
        repo.resetStats(this, teams, true);
        repo.deleteAllVictims(this);
        repo.deleteAllTormentors(this);
    }

    @Override
    public void onPlayersLoaded(final List<Player> playerData) {
        // Kept for row clicks and the reset. The list may be null or empty, in which case the
        // clear button stays disabled.
        players = playerData;
        // Recuperation de la liste de joueurs
        final TextView emptyList = getView().findViewById(
                R.id.tvAucunJoueursEnregistre);
        Button clearStatsButton = getView().findViewById(R.id.bClearStats);
        if (playerData != null && !playerData.isEmpty()) {
            playersAdapter = new PlayerStatsAdapter(getActivity().getApplicationContext(), playerData);
            setListAdapter(playersAdapter);
            clearStatsButton.setEnabled(true);
            clearStatsButton.setTextAppearance(R.style.BoutonActif);
            clearStatsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ask for confirmation before resetting all player stats
                    confirmResetAllStats();
                }
            });
        } else {
            emptyList.setText(getString(R.string.noPlayersSaved));
            clearStatsButton.setEnabled(false);
            clearStatsButton.setTextAppearance(R.style.BoutonInactif);
        }
        //Find out if we're on a 2 pane layout
        View view = getActivity().findViewById(R.id.layoutFragmentStatsJoueur);
        // Two-pane mode means the activity layout contains a visible detail container.
        isTwoPane = ((view != null) && view.getVisibility() == View.VISIBLE);
        if (isTwoPane && playerData != null && !playerData.isEmpty()) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Posted so it runs after the ListView has laid out its rows, since getChildAt returns
            // null before that.
            getListView().post(new Runnable() {
                @Override
                public void run() {
                    int currIdx = selectedIndex; //save index beforehand
                    ListView lv = getListView();
                    if (currIdx != ListView.INVALID_POSITION) { //reselect the same stat fragment which was previously selected before on orientation change
                        // getChildAt counts only the rows on screen; a chosen row off screen stays
                        // unhighlighted and selectedView null.
                        selectedView = lv.getChildAt(selectedIndex - lv.getFirstVisiblePosition());
                        if (selectedView != null)
                            selectedView.setBackgroundColor(
                                    getResources().getColor(R.color.CouleurFondJoueurSelectionneStatsTablette));
                        PlayerStatsFragment statDetail = PlayerStatsFragment.newInstance(playerData.get(selectedIndex));
                        FragmentTransaction transac = getParentFragmentManager().beginTransaction();
                        transac.replace(R.id.layoutFragmentStatsJoueur, statDetail);
                        transac.commit();
                    } else { // default to first row is selected, on normal orientation switch
                        lv.getChildAt(0).setBackgroundColor(
                                getResources().getColor(R.color.CouleurFondJoueurSelectionneStatsTablette));
                        selectedView = getListView().getChildAt(0);
                    }
                }
            });
        }
    }

    @Override
    public void onStartObserving() {
        // ScoreRepository has no observing: its loads emit once.
    }

    @Override
    public void onStopObserving() {
        // ScoreRepository has no observing: its loads emit once.
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before players load so the posted runnable can reselect the row.
            selectedIndex = savedInstanceState.getInt("INDICE_JOUEUR_SELECT", ListView.INVALID_POSITION);
        }
        ScoreRepository.getInstance(getActivity().getApplicationContext()).loadPlayersForStats(this);
    }

    @Override
    public void onStatsReset() {
        // Rows are redrawn from the zeroed objects. The detail pane is rebuilt too, so it shows
        // the reset values instead of the old ones.
        playersAdapter.notifyDataSetChanged();
        //We need to refresh this fragment when we reset the stats
        // With no row tapped yet, the pane shows row 0 (highlighted by default).
        if (isTwoPane && players != null) {
            PlayerStatsFragment statDetail = PlayerStatsFragment.newInstance(players.get(Math.max(selectedIndex, 0)));
            FragmentTransaction transac = getParentFragmentManager().beginTransaction();
            transac.replace(R.id.layoutFragmentStatsJoueur, statDetail);
            transac.commit();
        }
        Toast.makeText(getActivity().getApplicationContext(), R.string.statsHaveBeenReset,
                Toast.LENGTH_LONG).show();
    }
}
