package com.ck.molkky;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ck.molkky.activities.FinActivity;
import com.ck.molkky.activities.FinManche;
import com.ck.molkky.activities.StatsJoueurActivity;
import com.ck.molkky.activities.StatsPartieActivity;
import com.ck.molkky.adapter.PlayerScoreAdapter;
import com.ck.molkky.adapter.TeamScoreAdapter;
import com.ck.molkky.adapter.TourPlayerAdapter;
import com.ck.molkky.database.ScoreRepository;
import com.ck.molkky.export.ScoreExporter;
import com.ck.molkky.game.GroupHelper;
import com.ck.molkky.game.TeamHelper;
import com.ck.molkky.callback.GameDataListener;
import com.ck.molkky.callback.GameEndListener;
import com.ck.molkky.model.Flags;
import com.ck.molkky.model.GameParams;
import com.ck.molkky.model.GameState;
import com.ck.molkky.model.SavedGame;
import com.ck.molkky.model.Team;
import com.ck.molkky.model2.Placing;
import com.ck.molkky.model2.Player;
import com.ck.molkky.model2.Standing;
import com.ck.molkky.model2.TeamStats;
import com.ck.molkky.util.ObjectFileStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment de déroulement d'une partie (saisie des scores, classement, ordre de jeu)
 */
public class FragmentPartie extends ListFragment
                            implements SharedPreferences.OnSharedPreferenceChangeListener,
                                       GameDataListener,
                                       Serializable,
                                       GameEndListener {

    // Bouton "Stats"
    private ImageButton statsButton;

    // Boutons score
    private Button zeroButton, oneButton, twoButton, threeButton, fourButton, fiveButton, sixButton, sevenButton, eightButton, nineButton,
    tenButton, elevenButton, twelveButton;
    // TextView pour affichage du score en mode saisie "old school"
    private TextView scoreDisplay;
    // Paramètres de la partie
    private GameState game;
    private int pendingScore; // Score en attente de validation (mode "old school")
    // Joueur sélectionné (pour affichage de ses stats)
    private Player selectedPlayer;

    // Adaptateur (Liste de joueurs)
    private PlayerScoreAdapter playerAdapter;
    // Adaptateur (Liste d'équipes)
    private TeamScoreAdapter teamAdapter;
    // Adaptateur (Liste du déroulement du tour)
    private TourPlayerAdapter roundAdapter;
    // Historique des derniers tours
    private ArrayList<GameParams> playerHistory = new ArrayList<GameParams>();
    // Historique des derniers tours en mode équipe
    private ArrayList<SavedGame> teamHistory = new ArrayList<SavedGame>();
    // Indice du joueur courant
    private int currentPlayerIndex = 0;

    /**
     * ------------------------------------------------------------------------------------------
     *
     * Appelée au lancement du fragment
     *
     * Initialisation des éléments :
     * * Adapteur
     * * Liste des joueurs
     * * Boutons
     * * ...
     *
     * ------------------------------------------------------------------------------------------
     */
    @Override
    public void onActivityCreated(Bundle bundle) {

        // Two start paths. With a bundle, the game and index come from saved state and the round
        // history from its file. Without one, the game comes from the launching intent and
        // preferences are applied.
        super.onActivityCreated(bundle);

        // Vérification si le panneau des stats est affiché
        View statsPanel = getActivity().findViewById(R.id.layoutFragmentStats);
        // The stats panel exists only in layouts with layoutFragmentStats. When it shows, stats
        // open beside the game instead of in a new activity.
        statsPanelShown = statsPanel != null && statsPanel.getVisibility() == View.VISIBLE;

        // Si le fragment est réinitialisé (rotation écran, passage en arrière plan...)
        if (bundle != null) {
            currentPlayerIndex = bundle.getInt(INDICE_JOUEUR_ACTUEL);
            game = (GameState) bundle.getSerializable(PARAMS_PARTIE);
            // In team mode only the team history file is read. The bundle holds
            // just the game and the index, so the round history must come from the file written in
            // onSaveInstanceState.
            if (game != null && game.isTeamMode()) {

                teamHistory = (ArrayList<SavedGame>) ObjectFileStore.loadObject(getActivity().getApplicationContext(), teamHistoryFile);
                if (teamHistory != null && !teamHistory.isEmpty()) {
                    // The last saved round's throw list becomes the live one, so later saves keep
                    // appending to the same sequence.
                    teamThrowHistory = teamHistory.get(teamHistory.size() - 1).getHistory();
                }
            } else {
                playerHistory = (ArrayList<GameParams>) ObjectFileStore.loadObject(getActivity().getApplicationContext(), playerHistoryFile);
                if (playerHistory != null && !playerHistory.isEmpty()) {
                    playerThrowHistory = playerHistory.get(playerHistory.size() - 1).getHistory();
                }
            }
        } else {
            // Récupération des paramètres de la partie à partir de l'activité principale
            game = (GameState) getActivity().getIntent().getBundleExtra(BUNDLE).getSerializable(PARAMS_PARTIE);
            // Preferences are read only here. Later changes reach the game through
            // onSharedPreferenceChanged, and only for two keys.
            loadPreferences();

            // Ordre de jeu des joueurs
            List<Integer> playOrder = new ArrayList<Integer>();
            // Play order is a list of player ids. In team mode it interleaves the teams by
            // position: two teams A and B of two players, with getPlayersPerTeam() == 2, give A1,
            // B1, A2, B2. A team with fewer players is skipped at the missing positions.
            if (game.isTeamMode()) {
                for (int i = 0; i < game.getPlayersPerTeam(); i++) {
                    for (Team team : game.getTeams()) {
                        if (team.getPlayers() != null && team.getPlayers().size() > i) {
                            playOrder.add(team.getPlayers().get(i).getId());
                        }
                    }
                }
            } else {
                // In single mode the play order is the order of the players as received.
                for (Player player : game.getPlayers()) {
                    playOrder.add(player.getId());
                }
            }
            game.setPlayOrder(playOrder);
            // The game's pin tallies are kept in the game from its first throw on.
            game.setPins(game.getPins());

            if (game.isNewGame()) {
                // A new game (or set) starts with an empty undo history, so the "three rounds back
                // only" marker is cleared. Without the flag, the last saved round is restored below.
                game.setHistoryTruncated(false);
            }
            // Comptage de la partie dans les stats des joueurs (une seule fois en cas de manches)
            if (game.isTeamMode()) {
                for (Team team : game.getTeams()) {
                    // With sets, getCurrentSet() holds the current set number, so the game counts
                    // in stats only on set 1. Without sets it always counts.
                    if (!game.isPlayedInSets() || game.isPlayedInSets() && game.getCurrentSet() == 1) {
                        for (Player player : team.getPlayers()) {
                            player.getCareerStats().setGamesPlayed(player.getCareerStats().getGamesPlayed() + 1);
                            player.getCareerStats().setTeamGamesPlayed(player.getCareerStats().getTeamGamesPlayed() + 1);
                        }

                    }
                }
            } else {
                for (int i = 0; i < game.getPlayers().size(); i++) {
                    if (!game.isPlayedInSets() || game.isPlayedInSets() && game.getCurrentSet() == 1) {
                        game.getPlayers().get(i).getCareerStats().setGamesPlayed(game.getPlayers().get(i).getCareerStats().getGamesPlayed() + 1);
                        game.getPlayers().get(i).getCareerStats().setSoloGamesPlayed(game.getPlayers().get(i).getCareerStats().getSoloGamesPlayed() + 1);

                    }
                }
            }
        }

        // Liaison des boutons et de leurs évènements
        bindViews();

        // Pin-by-pin input runs while isDirectEntry() is false, and only then is the 13-slot selection
        // needed.
        if (!game.getFlags().isDirectEntry()) {
            // Définition de la sélection de quilles
            initPinSelection();
            // Affichage du score saisi dans le cas du mode "old school"
            scoreDisplay = getView().findViewById(R.id.tvScoreAValider);
        }
        // Initialisation de l'affichage du score à valider (mode "old school")
        scoreDisplay.setVisibility(View.INVISIBLE);

        // Classement affiché pour la manche
        if (game.isPlayedInSets()) {
            TextView classementTour = getView().findViewById(R.id.tvRanking);
            String ranking = getString(R.string.ranking);
            // getSetType() picks the set rule. Value 1 shows only the set number; the other
            // values show "set X of Y" with getNumberOfSets() as Y.
            if (game.getSetType() == 1) {
                classementTour.setText(ranking + " - " + getString(R.string.setNumber) + " " + game.getCurrentSet());
            } else {
                classementTour.setText(ranking + " - " + String.format(getString(R.string.setNumberXofY), game.getCurrentSet(), game.getNumberOfSets()));
            }
        }

        // Mise à jour du titre de la colonne "Equipe" ou "Joueurs"
        if (game.isTeamMode()) {
            TextView header = getView().findViewById(R.id.header1);
            // In team mode the first header gets a 0.6 weight. In single mode the team header
            // column is removed.
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.6f);
            header.setLayoutParams(headerParams);
        } else {
            getView().findViewById(R.id.headerEQ).setVisibility(View.GONE);
        }

        // Reprise de la partie à partir du dernier tour enregistré
        if (!game.isNewGame()) {
            if (game.isTeamMode()) {
                teamHistory = (ArrayList<SavedGame>) ObjectFileStore.loadObject(getActivity().getApplicationContext(), teamHistoryFile);
                // The newest saved round's list becomes the live throw history before restoring,
                // so the restore reads matching indices.
                teamThrowHistory = teamHistory.get(teamHistory.size() - 1).getHistory();
                // In team mode the flat player list is emptied; play goes through the teams and
                // the players-left list rebuilt by the restore.
                game.setPlayers(new ArrayList<>());
                restoreLastTeamRound();

            } else {
                playerHistory = (ArrayList<GameParams>) ObjectFileStore.loadObject(getActivity().getApplicationContext(), playerHistoryFile);
                playerThrowHistory = playerHistory.get(playerHistory.size() - 1).getHistory();
                restoreLastPlayerRound();
            }
            // Restored once: a later re-creation of the screen keeps the game as it is.
            game.setNewGame(true);
        }

        // Bouton stats désactivé si le panneau des stats est affiché
        if (statsPanelShown) {
            // The button stays disabled while the panel shows game stats. Clicking a player in the
            // list enables it again.
            statsButton.setEnabled(false);
            statsButton.setAlpha(0.3f);
        }

        // Récupération de la liste des joueurs et attribution à l'adaptateur
        if (game.isTeamMode()) {
            teamAdapter = new TeamScoreAdapter(getActivity().getApplicationContext(), game);
            getListView().setAdapter(teamAdapter);
        } else {
            playerAdapter = new PlayerScoreAdapter(getActivity().getApplicationContext(), game, buttonSize);
            getListView().setAdapter(playerAdapter);
        }

        // Gestion de l'adaptateur (ordre des joueurs)
        playersRecyclerView = getView().findViewById(R.id.listeTourJoueurs);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(),
                LinearLayoutManager.HORIZONTAL, false);
        playersRecyclerView.setLayoutManager(horizontalLayoutManager);
        roundAdapter = new TourPlayerAdapter(getActivity().getApplicationContext(), game, buttonSize);
        playersRecyclerView.setAdapter(roundAdapter);

        // This fragment is passed as the listener; onPartieChanged takes the state it delivers and
        // replaces game with it.
        ScoreRepository.getInstance(getActivity().getApplicationContext()).loadGamePhotos(this, game);
    }

    /**
     * ------------------------------------------------------------------------------------------
     *
     * Initialiser la sélection de quilles (mode "old school")
     *
     * ------------------------------------------------------------------------------------------
     */
    private void initPinSelection() {
        // Thirteen slots, one per button from 0 to 12. Arrays.asList over a new Boolean array
        // holds nulls, so the fill to false is needed before any get() is unboxed.
        selectedPins = new ArrayList<Boolean>(Arrays.asList(new Boolean[13]));
        Collections.fill(selectedPins, false);
    }

    /**
     * ------------------------------------------------------------------------------------------
     *
     * Affichage des boutons (ainsi que leur taille) + écouteur
     *
     * ------------------------------------------------------------------------------------------
     */
    private void bindViews() {

        // Without a view the buttons stay null, and later calls that touch them expect bindViews
        // to have run.
        if (getView() != null) {
            // Ajout des actions aux boutons
            statsButton = getView().findViewById(R.id.buttonStatsParties);
            sevenButton = getView().findViewById(R.id.button7);
            nineButton = getView().findViewById(R.id.button9);
            eightButton = getView().findViewById(R.id.button8);
            scoreDisplay = getView().findViewById(R.id.tvScoreAValider);
            fiveButton = getView().findViewById(R.id.button5);
            elevenButton = getView().findViewById(R.id.button11);
            twelveButton = getView().findViewById(R.id.button12);
            sixButton = getView().findViewById(R.id.button6);
            threeButton = getView().findViewById(R.id.button3);
            tenButton = getView().findViewById(R.id.button10);
            fourButton = getView().findViewById(R.id.button4);
            Button undoButton = getView().findViewById(R.id.buttonUndo);
            oneButton = getView().findViewById(R.id.button1);
            twoButton = getView().findViewById(R.id.button2);
            zeroButton = getView().findViewById(R.id.button0);
            LinearLayout buttonLine4 = getView().findViewById(R.id.layoutQuilles4);

            // Every button, including stats and undo, uses the same listener type, which
            // dispatches on the view id.
            statsButton.setOnClickListener(new ScoreButtonListener());
            sevenButton.setOnClickListener(new ScoreButtonListener());
            nineButton.setOnClickListener(new ScoreButtonListener());
            eightButton.setOnClickListener(new ScoreButtonListener());
            fiveButton.setOnClickListener(new ScoreButtonListener());
            elevenButton.setOnClickListener(new ScoreButtonListener());
            twelveButton.setOnClickListener(new ScoreButtonListener());
            sixButton.setOnClickListener(new ScoreButtonListener());
            if (!game.getFlags().isDirectEntry()) {
                // The score display is clickable only in pin-by-pin input, where tapping it
                // submits the pending score.
                scoreDisplay.setOnClickListener(new ScoreButtonListener());
            }
            threeButton.setOnClickListener(new ScoreButtonListener());
            tenButton.setOnClickListener(new ScoreButtonListener());
            fourButton.setOnClickListener(new ScoreButtonListener());
            undoButton.setOnClickListener(new ScoreButtonListener());
            oneButton.setOnClickListener(new ScoreButtonListener());
            twoButton.setOnClickListener(new ScoreButtonListener());
            zeroButton.setOnClickListener(new ScoreButtonListener());

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int hauteur = size.y;
            Log.e("hauteur", hauteur + "");
            // Sizes come from the screen height. For 1920 px, buttonSize is 128 and rowHeight is 153,
            // so each button is 133 by 133 with 5 px left and 2 px top margins.
            buttonSize = (int) (hauteur / 15f);

            int rowHeight = (int) (hauteur * 0.08);
            Log.e("h", rowHeight + "");
            buttonLine4.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));

            // One params object is shared by every button, so changing it resizes them all.
            LinearLayout.LayoutParams buttonSizeParams = new LinearLayout.LayoutParams(rowHeight - 20, rowHeight - 20);
            buttonSizeParams.leftMargin = 5;
            buttonSizeParams.topMargin = 2;
            statsButton.setLayoutParams(buttonSizeParams);
            sevenButton.setLayoutParams(buttonSizeParams);
            nineButton.setLayoutParams(buttonSizeParams);
            eightButton.setLayoutParams(buttonSizeParams);
            scoreDisplay.setLayoutParams(buttonSizeParams);
            fiveButton.setLayoutParams(buttonSizeParams);
            elevenButton.setLayoutParams(buttonSizeParams);
            twelveButton.setLayoutParams(buttonSizeParams);
            sixButton.setLayoutParams(buttonSizeParams);
            threeButton.setLayoutParams(buttonSizeParams);
            tenButton.setLayoutParams(buttonSizeParams);
            fourButton.setLayoutParams(buttonSizeParams);
            undoButton.setLayoutParams(buttonSizeParams);
            oneButton.setLayoutParams(buttonSizeParams);
            twoButton.setLayoutParams(buttonSizeParams);
            zeroButton.setLayoutParams(buttonSizeParams);
        }
    }

    /**
     * ------------------------------------------------------------------------------------------
     *
     * Ecouteur sur les boutons
     *
     * ------------------------------------------------------------------------------------------
     */
    private final class ScoreButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Negative marker: undo, stats and the display tap leave it at -10, so the score block
            // below is skipped.
            int score = -10;

            // Traitement réalisé en fonction de la touche appuyée
            switch (view.getId()) {
                case R.id.button0:
                    score = 0;
                    break;
                case R.id.button1:
                    score = 1;
                    break;
                case R.id.button2:
                    score = 2;
                    break;
                case R.id.button3:
                    score = 3;
                    break;
                case R.id.button4:
                    score = 4;
                    break;
                case R.id.button5:
                    score = 5;
                    break;
                case R.id.button6:
                    score = 6;
                    break;
                case R.id.button7:
                    score = 7;
                    break;
                case R.id.button8:
                    score = 8;
                    break;
                case R.id.button9:
                    score = 9;
                    break;
                case R.id.button10:
                    score = 10;
                    break;
                case R.id.button11:
                    score = 11;
                    break;
                case R.id.button12:
                    score = 12;
                    break;
                // Annulation des derniers coups
                case R.id.buttonUndo:
                    // isConfirmUndo() holds the undo-confirmation preference. Without it, the last
                    // round is restored at once.
                    if (game.getFlags().isConfirmUndo()) {
                        confirmCancelLastRound();
                    } else {
                        if (game.isTeamMode()) {
                            restoreLastTeamRound();
                        } else {
                            restoreLastPlayerRound();
                        }
                    }
                    break;
                case R.id.buttonStatsParties:
                    if (statsPanelShown) {
                        // clearPhotos acts on the live game, not on a copy.
                        GroupHelper.clearPhotos(game);
                        StatsFragment statsFragment = StatsFragment.newInstance(game);
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.layoutFragmentStats, statsFragment);
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        transaction.commit();
                        // Disabled while game stats are shown; a click on a player switches the
                        // panel and enables it again.
                        statsButton.setEnabled(false);
                        statsButton.setAlpha(0.3f);
                    } else {
                        Intent intent = new Intent(getActivity().getApplicationContext(), StatsPartieActivity.class);
                        Bundle bundle = new Bundle();
                        GroupHelper.clearPhotos(game);
                        bundle.putSerializable(PARAMS_PARTIE, game);
                        intent.putExtra(BUNDLE, bundle);
                        startActivity(intent);
                    }
                    break;
                // Score validé
                case R.id.tvScoreAValider:
                    // isConfirmScoreChange() holds the score-confirmation preference. With it, a
                    // dialog asks before the score is submitted.
                    if (game.getFlags().isConfirmScoreChange()) {
                        confirmScoreChange(pendingScore);
                    } else {
                        submitScore(pendingScore);
                    }
                    break;
                default:
                    break;
            }

            if (score >= 0) {
                // With isDirectEntry() true, a button submits its own value. Otherwise it toggles that
                // pin, and the total waits for a tap on the display.
                if (game.getFlags().isDirectEntry()) {
                    if (game.getFlags().isConfirmScoreChange()) {
                        confirmScoreChange(score);
                    } else {
                        submitScore(score);
                    }
                } else {
                    scoreDisplay.setVisibility(View.VISIBLE);

                    // Bouton 0 : réinitialise la sélection
                    if (score == 0) {
                        // Zero clears every other pin, so a miss is never combined with fallen
                        // pins.
                        initPinSelection();
                        resetButtonAlphas();
                        selectedPins.set(score, true);
                        view.setAlpha(0.3f);
                    } else {
                        // Bouton quille : bascule la sélection
                        if (selectedPins.get(0)) {
                            selectedPins.set(0, false);
                            zeroButton.setAlpha(1f);
                        }
                        if (selectedPins.get(score)) {
                            selectedPins.set(score, false);
                            view.setAlpha(1f);
                        } else {
                            selectedPins.set(score, true);
                            view.setAlpha(0.3f);
                        }
                    }

                    refreshPinSelection();
                }
            }
        }

        // Une seule quille tombée : sa valeur ; sinon le nombre de quilles tombées
        private void refreshPinSelection() {
            int countPins = 0;
            int firstPin = 0;

            for (Boolean pin : selectedPins) {
                if (pin) {
                    countPins++;
                }
            }

            // Examples: pin 9 alone gives 9, pins 3, 7 and 11 give 3, and zero alone gives 0 since
            // index 0 is the only slot set. With nothing selected the score is 0.
            if (countPins == 1) {
                for (int i = 0; i <= 12; i++) {
                    if (selectedPins.get(i)) {
                        firstPin = i;
                        break;
                    }
                }
                pendingScore = firstPin;
            } else {
                pendingScore = countPins;
            }

            scoreDisplay.setText(Integer.toString(pendingScore));
        }
    }

    /**
     * Takes the current player out of play. isSound() is the sound switch and isPenaltySound() the
     * penalty-sound preference.
     */
    private void eliminatePlayer() {

        if (game.getFlags().isSound() && game.getFlags().isPenaltySound()) {

            stopSound();

            // Sélection du son
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            long idMusique = preferences.getLong("SON_ELIMINATION", -1);
            // -1 means no sound was chosen in preferences, so the bundled one plays instead.
            if (idMusique != -1) {
                playSoundById(idMusique);
            } else {
                playSoundResource(R.raw.elimination_maillon_faible);
            }
        }
        game.getCurrentPlayer().setEliminated(true);
        game.getPlayersLeft().remove(game.getCurrentPlayer());

        game.getCurrentPlayer().getCareerStats().setEliminations(game.getCurrentPlayer().getCareerStats().getEliminations() + 1);

        // With one player or none left, setPlayOver(true) marks the end, and nextTurn closes the
        // set or the game.
        if (game.getPlayersLeft().size() <= 1) {
            game.setPlayOver(true);
            nextTurn(false);
        } else {
            // The current player has left playersLeft, so the index steps back one and the
            // increment in nextTurn lands on the player who followed. Example: with 4 left and
            // index 2 eliminated, 3 remain, the index becomes 1, then 2, the former fourth player.
            // Index 0 wraps to the last slot, and the increment brings it back to 0.
            currentPlayerIndex = (currentPlayerIndex == 0) ? game.getPlayersLeft().size() : currentPlayerIndex;
            currentPlayerIndex--;
            showDialog(getString(R.string.elimination), String.format(getString(R.string.playerEliminated), game.getCurrentPlayer().getName()), android.R.drawable.ic_dialog_alert, "ELIMINATION");
        }
    }

    /**
     * ------------------------------------------------------------------------------------------
     *
     * Passage au joueur suivant
     *
     * ------------------------------------------------------------------------------------------
     */
    void nextTurn(boolean reset) {

        stopSound();

        // Here isPlayOver() true means a winning throw or the last elimination has ended play.
        if (game.isPlayOver()) {

            // Played in sets: the set ends, else the game ends.
            if (game.isPlayedInSets()) {
                handleSetEnd(reset);
            } else {
                finishGame(reset);
            }

        } else {

            // Enregistrement des scores dans la base de données
            savePlayerStats(reset);

            // Le joueur qui va suivre dans l'ordre
            if (currentPlayerIndex + 1 == game.getPlayersLeft().size()) {
                // Wraps from the last remaining player back to the first.
                currentPlayerIndex = 0;
            } else {
                currentPlayerIndex++;
            }

            // Only one player carries the active flag at a time.
            game.getCurrentPlayer().setCurrent(false);
            game.setCurrentPlayer(game.getPlayersLeft().get(currentPlayerIndex));
            game.getCurrentPlayer().setCurrent(true);
            // In team mode currentTeam follows the new player; scoring and button colors rely on
            // it.
            if (game.isTeamMode()) {
                for (Team team : game.getTeams()) {
                    if (team.getPlayers().contains(game.getCurrentPlayer())) {
                        currentTeam = team;
                        break;
                    }
                }

            }

            if (!game.getFlags().isDirectEntry()) {
                // Pin-by-pin input starts each turn with no pin selected and the display hidden.
                pendingScore = 0;
                initPinSelection();
                resetButtonAlphas();
                scoreDisplay.setVisibility(View.INVISIBLE);
            }

            // Uses the play-order index, so it doesn't depend on the sort below.
            refreshRoundView();

            if (game.isTeamMode()) {
                // Standings are sorted best first. The scroll below must come after the sort,
                // since the current entry may have moved.
                Collections.sort(game.getTeams(), Collections.reverseOrder());
                teamAdapter.notifyDataSetChanged();
            } else {
                Collections.sort(game.getPlayers(), Collections.reverseOrder());
                playerAdapter.notifyDataSetChanged();
            }

            scrollToCurrentPlayer();

            // Mise à jour des boutons
            updateScoreButtons();

            // Dialogue avec le joueur suivant ; en cas de pénalité, il ne s'affiche
            // qu'après la fermeture du dialogue de pénalité
            if (game.getFlags().isNextPlayerPopup()) {
                // isNextPlayerPopup() holds the next-player popup preference.
                final NextPlayerDialogFragment nextDialog = NextPlayerDialogFragment.newInstance(game);
                // While a penalty dialog is open, the popup waits until resumeAfterPenalty clears
                // penaltyPending.
                if (!penaltyPending) {
                    nextDialog.show(getParentFragmentManager(), null);
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            boolean stay = true;
                            while (stay) {
                                if (!penaltyPending) {
                                    stay = false;
                                }
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    nextDialog.show(getParentFragmentManager(), null);
                                }
                            });
                        }
                    }.start();
                }
            }
        }
    }

    /**
     * ------------------------------------------------------------------------------------------
     *
     * Appelée au démarrage du fragment
     *
     * ------------------------------------------------------------------------------------------
     */
    @Override
    public void onResume() {

        super.onResume();
        // Registered here and removed in onPause, so preference changes are applied only while
        // the fragment is started.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
        // Photos are reloaded on every return to the game, since opening a stats screen clears
        // them from the players it sends (the whole game, or the clicked player only).
        if (game != null && game.getCurrentPlayer() != null) {
            ScoreRepository.getInstance(getActivity().getApplicationContext()).loadGamePhotos(this, game);
        }
    }

    /**
     * ------------------------------------------------------------------------------------------
     *
     * Clic sur un joueur de la liste : affichage de ses stats
     *
     * ------------------------------------------------------------------------------------------
     */
    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {

        // Player clicks are ignored in team mode.
        if (!game.isTeamMode()) {
            if (statsPanelShown) {
                PlayerStatsFragment psf = PlayerStatsFragment.newInstance(game.getPlayers().get(position));
                FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.layoutFragmentStats, psf);
                fragmentTransaction.commit();
                selectedPlayer = game.getPlayers().get(position);
                // Showing one player's stats enables the button that goes back to the game stats.
                statsButton.setEnabled(true);
                statsButton.setAlpha(1f);
            } else {
                Intent intent = new Intent(getActivity(), StatsJoueurActivity.class);
                Bundle bundle = new Bundle();
                Player clickedPlayer = game.getPlayers().get(position);
                // clickedPlayer is the live player, so clearPhotos also acts on it in the game.
                TeamHelper.clearPhotos(clickedPlayer);
                bundle.putSerializable(JOUEUR_STATS, clickedPlayer);
                intent.putExtra(BUNDLE, bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * ------------------------------------------------------------------------------------------
     *
     * Sauvegarde des éléments liés à la partie et de l'historique des tours
     *
     * ------------------------------------------------------------------------------------------
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {

        // The bundle holds only the game and the current index. The round history goes to a file,
        // which onActivityCreated reads back.
        super.onSaveInstanceState(bundle);

        // clearPhotos acts on the live game, not on a copy.
        GroupHelper.clearPhotos(game);
        bundle.putSerializable(PARAMS_PARTIE, game);
        bundle.putInt(INDICE_JOUEUR_ACTUEL, currentPlayerIndex);

        if (game.isTeamMode()) {
            ObjectFileStore.saveObject(getActivity().getApplicationContext(), teamHistory, teamHistoryFile);
        } else {
            ObjectFileStore.saveObject(getActivity().getApplicationContext(), playerHistory, playerHistoryFile);
        }
    }

    /**
     * ------------------------------------------------------------------------------------------
     *
     * Suppression de l'écouteur sur les préférences
     *
     * ------------------------------------------------------------------------------------------
     */
    @Override
    public void onPause() {

        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    // Constantes
    private static final String INDICE_JOUEUR_ACTUEL = "INDICE_JOUEUR_ACTUEL";
    private static final String BUNDLE = "BUNDLE";
    private static final String PARAMS_PARTIE = "PARAMS_PARTIE";
    private static final String JOUEUR_STATS = "JOUEUR_STATS";

    // Taille des boutons
    private int buttonSize = 0;

    /**
     * Set in onActivityCreated from the visibility of layoutFragmentStats.
     */
    private boolean statsPanelShown = false;

    // Un dialogue de pénalité est-il affiché
    private volatile boolean penaltyPending = false;

    /**
     * One history file per mode; onActivityCreated, onSaveInstanceState and
     * saveHistoryInBackground must use the same pair.
     */
    private String playerHistoryFile = "EtapesLastPartie.ser";
    private String teamHistoryFile = "EtapesLastPartieEqu.ser";

    // L'équipe courante
    private Team currentTeam;

    private RecyclerView playersRecyclerView;

    /**
     * Shared player for sounds. stopSound and the completion listeners reset it so it can take a
     * new data source.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    // Historique des coups
    private List<com.ck.molkky.model2.Team> playerThrowHistory = new ArrayList<>();
    private List<com.ck.molkky.model2.Team> teamThrowHistory = new ArrayList<>();

    // Mode "old school"
    private List<Boolean> selectedPins;

    // Lecture d'un son de la bibliothèque à partir de son identifiant
    private void playSoundById(final long musiqueid) {
        stopSound();
        // The id comes from preferences and is turned into a content URI for external audio.
        Uri mediaPath = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musiqueid);

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(getActivity().getApplicationContext(), mediaPath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Stop and reset on completion return the player to the idle state, so a later
            // setDataSource call is valid.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
            });

            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer player) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
            });
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            Log.e("ERREUR LECTURE SON", e.getMessage(),e);
        }
    }

    // Lecture d'un son embarqué dans l'application
    private void playSoundResource(int resId) {
        stopSound();
        if (resId != 0) {
            try {
                MediaPlayer player = MediaPlayer.create(getActivity().getApplicationContext(), resId);
                // The created player replaces the shared one, released first, so stopSound can stop
                // it.
                mediaPlayer.release();
                mediaPlayer = player;
                if (player != null) {
                    player.start();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer completedPlayer) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                        }
                    });
                    mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer seekedPlayer) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                        }
                    });
                }
            } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
                Log.e("ERREUR LECTURE SON", e.getMessage(), e);
            }
        }
    }

    private void finishSet(final boolean reset) {
        stopSound();

        // isMatchOver() is set by handleSetEnd when the whole game is over, and only then is the
        // winner's final stats update made. The winner is the entry with the most sets won (or
        // points summed) over the match, not the last set's winner at index 0.
        if (game.isTeamMode()) {
            if (game.isMatchOver()) {
                Team winner = game.getTeams().get(0);
                for (Team team : game.getTeams()) {
                    if (matchPoints(team.getId()) > matchPoints(winner.getId())) {
                        winner = team;
                    }
                }
                for (Player player : winner.getPlayers()) {
                    player.getCareerStats().setGamesWon(player.getCareerStats().getGamesWon() + 1);
                    player.getCareerStats().setTeamGamesWon(player.getCareerStats().getTeamGamesWon() + 1);
                }
            }
        } else {
            if (game.isMatchOver()) {
                Player winner = game.getPlayers().get(0);
                for (Player player : game.getPlayers()) {
                    if (matchPoints(player.getId()) > matchPoints(winner.getId())) {
                        winner = player;
                    }
                }
                winner.getCareerStats().setGamesWon(winner.getCareerStats().getGamesWon() + 1);
                winner.getCareerStats().setSoloGamesWon(winner.getCareerStats().getSoloGamesWon() + 1);
            }
        }
        Intent intent = new Intent(getActivity().getApplicationContext(), FinManche.class);
        Bundle bundle = new Bundle();
        GroupHelper.clearPhotos(game);
        bundle.putSerializable(PARAMS_PARTIE, game);
        intent.putExtra(BUNDLE, bundle);

        // The join waits for the stats update and for the start of the file save before the
        // end-of-set screen opens.
        Thread t = new Thread() {
            @Override
            public void run() {
                savePlayerStats(reset);
                saveHistoryInBackground();
            }
        };
        t.start();
        try {
            t.join();

            // The next screen receives the game through the bundle, and this activity is closed.
            startActivity(intent);
            getActivity().finish();
        } catch (InterruptedException e) {
            Log.e("SAVE STATS ET MANCHE", e.getMessage(),e);
            Thread.currentThread().interrupt();
        }
    }

    // Sets won, or points summed, by a team id or player id over the match.
    private int matchPoints(int id) {
        Integer points = game.getPointsById().get(id);
        return points == null ? 0 : points;
    }

    private void finishGame(final boolean reset) {
        stopSound();

        // Export des scores
        if (game.getFlags().isExportToExcel()) {
            // isExportToExcel() holds the export preference; the list holds teams or players depending
            // on the mode.
            ArrayList scorables = new ArrayList<>();
            if (game.isTeamMode()) {
                scorables.addAll(game.getTeams());
            } else {
                scorables.addAll(game.getPlayers());
            }
            new ScoreExporter().exportScoreSheet(getActivity().getApplicationContext(), scorables, game);
        }

        if (game.isTeamMode()) {
            // Sorting best first makes index 0 the winner for the stats update.
            Collections.sort(game.getTeams(), Collections.reverseOrder());

            for (Player player : game.getTeams().get(0).getPlayers()) {
                player.getCareerStats().setGamesWon(player.getCareerStats().getGamesWon() + 1);
                player.getCareerStats().setTeamGamesWon(player.getCareerStats().getTeamGamesWon() + 1);
            }
        } else {
            Collections.sort(game.getPlayers(), Collections.reverseOrder());
            game.getPlayers().get(0).getCareerStats().setGamesWon(game.getPlayers().get(0).getCareerStats().getGamesWon() + 1);
            game.getPlayers().get(0).getCareerStats().setSoloGamesWon(game.getPlayers().get(0).getCareerStats().getSoloGamesWon() + 1);
        }

        Intent intent = new Intent(getActivity().getApplicationContext(), FinActivity.class);
        Bundle bundle = new Bundle();
        GroupHelper.clearPhotos(game);
        bundle.putSerializable(PARAMS_PARTIE, game);
        intent.putExtra(BUNDLE, bundle);

        Thread t = new Thread() {
            @Override
            public void run() {
                savePlayerStats(reset);
                saveHistoryInBackground();
            }
        };
        t.start();
        try {
            t.join();

            startActivity(intent);
            getActivity().finish();
        } catch (InterruptedException e) {
            Log.e("SAVE STATS ET PARTIE", e.getMessage(),e);
            Thread.currentThread().interrupt();
        }
    }

    private void resetButtonAlphas() {
        zeroButton.setAlpha(1f);
        oneButton.setAlpha(1f);
        twoButton.setAlpha(1f);
        threeButton.setAlpha(1f);
        fourButton.setAlpha(1f);
        fiveButton.setAlpha(1f);
        sixButton.setAlpha(1f);
        sevenButton.setAlpha(1f);
        eightButton.setAlpha(1f);
        nineButton.setAlpha(1f);
        tenButton.setAlpha(1f);
        elevenButton.setAlpha(1f);
        twelveButton.setAlpha(1f);
    }

    private void loadPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Récupération des préférences
        game.setFlags(new Flags());
        // Flag names differ from the settings they hold, and the rest of the fragment tests the
        // flags. isDirectEntry() is MODE_SAISIE_SCORE_OLD_SCHOOL (false means pin-by-pin input),
        // isSound() the sound switch, isVibration() vibration, isPallierZap() PALLIER_ZAP and
        // isExportToExcel() the export.
        game.getFlags().setNextPlayerPopup(sharedPreferences.getBoolean("POPUP_JOUEUR_SUIVANT", true)); // Petit popup entre les joueurs ?
        game.getFlags().setConfirmScoreChange(sharedPreferences.getBoolean("CONFIRMATION_CHANGEMENT_SCORE", true)); // La confirmation dans le cas d'un changement de score
        game.getFlags().setConfirmUndo(sharedPreferences.getBoolean("CONFIRMATION_ANNULATION_DERNIER_COUP", true)); // La confirmation dans le cas d'une demande d'annulation du dernier coup
        game.getFlags().setVibration(sharedPreferences.getBoolean("VIBREUR", true)); // Choix de la vibration
        game.getFlags().setSound(sharedPreferences.getBoolean("SONNERIE", true)); // Choix du son
        game.getFlags().setPallierZap(sharedPreferences.getBoolean("PALLIER_ZAP", false));
        game.getFlags().setExportToExcel(sharedPreferences.getBoolean("EXPORT_TO_EXCEL", false)); // Export des scores en excel
        game.getFlags().setDirectEntry(sharedPreferences.getBoolean("MODE_SAISIE_SCORE_OLD_SCHOOL", false)); // Mode de saisie des scores
        game.getFlags().setDangerSound(sharedPreferences.getBoolean("SON_EN_DANGER_ACTIF", false)); // Annonce sonore lorsqu'un joueur est en danger
        game.getFlags().setPenaltySound(sharedPreferences.getBoolean("SON_PENALITE_ACTIF", false));
        game.getFlags().setZapSound(sharedPreferences.getBoolean("SON_ZAP_ACTIF", false)); // Annonce sonore lorsqu'un ZAP est attribué
    }

    /**
     * Writes the history of the current mode to its file off the UI thread.
     */
    private void saveHistoryInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (game.isTeamMode()) {
                    ObjectFileStore.saveObject(getActivity().getApplicationContext(), teamHistory, teamHistoryFile);
                } else {
                    ObjectFileStore.saveObject(getActivity().getApplicationContext(), playerHistory, playerHistoryFile);
                }
            }
        }).start();
    }

    private void savePlayerStats(boolean reset) {
        // Collects every player's stats, team by team or in list order, for the repository. reset
        // is passed through unchanged.
        List<com.ck.molkky.model2.Team> careerStats = new ArrayList<>();
        if (game.isTeamMode()) {
            for (Team team : game.getTeams()) {
                for (Player playerLoop : team.getPlayers()) {
                    careerStats.add(playerLoop.getCareerStats());
                }
            }
        } else {
            for (Player playerLoop : game.getPlayers()) {
                careerStats.add(playerLoop.getCareerStats());
            }
        }
        ScoreRepository.getInstance(getActivity().getApplicationContext()).updateStats(this, careerStats, reset);
    }

    private void stopSound() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    private void refreshRoundView() {
        // Rebinds the play-order strip and scrolls it to the current player. The modulo throws
        // ArithmeticException when no player is left; it is caught and logged so the check below
        // still runs.
        roundAdapter.notifyDataSetChanged();
        try {
            this.playersRecyclerView.scrollToPosition(currentPlayerIndex % game.getPlayersLeft().size());
        } catch (Exception e) {
            Log.e("ArithmeticException", e.getMessage());
            Log.e("recyclerView", this.playersRecyclerView != null ? this.playersRecyclerView.toString() : "recyclerView null!!");
            Log.e("indiceJoueurActuel", String.valueOf(currentPlayerIndex));
            Log.e("paramsgetTourJoueursize", game.getPlayersLeft() != null ? String.valueOf(game.getPlayersLeft().size()) : "paramsgetTourJoueursize null!!");
        }
        // Warns when one more miss reaches the limit. Team misses count in team mode, and
        // getMisses() counts consecutive misses in single mode. With a limit of 3, the warning
        // comes after the second miss.
        if ((game.isTeamMode() && currentTeam != null && currentTeam.getMisses() == (game.getMissLimit() - 1)) ||
            (!game.isTeamMode() && game.getCurrentPlayer() != null && game.getCurrentPlayer().getMisses() == game.getMissLimit() - 1)) {
            warnPlayerAlmostOut();
        }
    }

    private void announceZap(Player player, Team team) {
        // isZapSound() holds the zap-sound preference.
        if (game.getFlags().isSound() && game.getFlags().isZapSound()) {
            stopSound();
            // Sélection du son
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            long idMusique = preferences.getLong("SON_ZAP", -1);
            if (idMusique != -1) {
                playSoundById(idMusique);
            } else {
                playSoundResource(R.raw.zap);
            }
        }

        String title = getString(R.string.zap);
        String msg;
        // Team ids fill the message in team mode, player names otherwise; each argument is used
        // only in its own mode.
        if (game.isTeamMode()) {
            msg = String.format(getString(R.string.teamZapBy), team.getId(), currentTeam.getId());
        } else {
            msg = String.format(getString(R.string.playerZapBy), player.getName(), game.getCurrentPlayer().getName());
        }

        showDialog(title, msg, android.R.drawable.ic_dialog_alert, "INFO_ZAP");

    }

    /**
     * Shown when the miss limit is reached and the score is reset instead of eliminated. Only a
     * sound chosen in preferences plays; there's no bundled default here.
     */
    private void announcePenalty() {
        stopSound();

        if (game.getFlags().isSound() && game.getFlags().isPenaltySound()) {

            stopSound();

            // Sélection du son
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            long idMusique = preferences.getLong("SON_ELIMINATION", -1);
            if (idMusique != -1) {
                playSoundById(idMusique);
            }
        }

        String title = getString(R.string.penalty);
        String msg = String.format(getString(R.string.penaltyPlayer), game.getCurrentPlayer().getName());
        if (game.isTeamMode()) {
            msg = String.format(getString(R.string.penaltyTeam), currentTeam.getId());
        }

        // The INFO_PENALITE type sets penaltyPending until resumeAfterPenalty.
        showDialog(title, msg, android.R.drawable.ic_dialog_alert, "INFO_PENALITE");

    }

    // Colore chaque quille : -1 fait perdre, 1 fait gagner, 2 permet un ZAP, 0 neutre
    private void updateScoreButtons() {
        List<Button> scoreButtons = new ArrayList<Button>();
        scoreButtons.add(oneButton);
        scoreButtons.add(twoButton);
        scoreButtons.add(threeButton);
        scoreButtons.add(fourButton);
        scoreButtons.add(fiveButton);
        scoreButtons.add(sixButton);
        scoreButtons.add(sevenButton);
        scoreButtons.add(eightButton);
        scoreButtons.add(nineButton);
        scoreButtons.add(tenButton);
        scoreButtons.add(elevenButton);
        scoreButtons.add(twelveButton);

        // buttonStates at index i holds the state of pin i + 1; the zero button is never colored.
        List<Integer> buttonStates = new ArrayList<Integer>(12);
        while (buttonStates.size() < 12) {
            buttonStates.add(0);
        }

        if (game.isTeamMode()) {
            for (Team team : game.getTeams()) {
                if (!team.isEliminated()) {
                    // With isZapVariant() true, the pin equal to the gap up to another live entry
                    // marks a zap. Example: current at 20, other at 27, so the gap 7 marks pin 7.
                    // Without isPallierZap(), an entry sitting at getPallier() can't be zapped.
                    if (game.isZapVariant() && !team.equals(currentTeam)) {
                        int gap = team.getScore() - currentTeam.getScore();
                        if (gap <= 12 && gap >= 1 && (game.getFlags().isPallierZap()
                                || !game.getFlags().isPallierZap() && team.getScore() != game.getPallier())) {
                            buttonStates.set(gap - 1, 2);
                        }
                    }
                    // The pin that brings an entry exactly to the target is marked 1 for the
                    // current one and -1 for the others. Example: target 50, an entry at 41 marks
                    // pin 9.
                    int state = team.equals(currentTeam) ? 1 : -1;
                    int remaining = game.getTargetScore() - team.getScore();
                    if (remaining <= 12) {
                        // A mark of 1 is never overwritten; a -1 overwrites a zap mark.
                        if (buttonStates.get(remaining - 1) != 1) {
                            buttonStates.set(remaining - 1, state);
                        }
                    }
                }
            }
        } else {
            for (Player player : game.getPlayers()) {
                if (!player.isEliminated()) {
                    if (game.isZapVariant() && !player.equals(game.getCurrentPlayer())) {
                        int gap = player.getPoints() - game.getCurrentPlayer().getPoints();
                        if (gap <= 12 && gap >= 1 && (game.getFlags().isPallierZap()
                                || !game.getFlags().isPallierZap() && player.getPoints() != game.getPallier())) {
                            buttonStates.set(gap - 1, 2);
                        }
                    }
                    int state = player.equals(game.getCurrentPlayer()) ? 1 : -1;
                    int remaining = game.getTargetScore() - player.getPoints();
                    if (remaining <= 12) {
                        if (buttonStates.get(remaining - 1) != 1) {
                            buttonStates.set(remaining - 1, state);
                        }
                    }
                }
            }
        }

        for (int i = 0; i <= 11; i++) {
            int background = buttonStates.get(i) == -1 ? R.drawable.quille_perdante_selector
                    : buttonStates.get(i) == 1 ? R.drawable.quille_gagnante_selector
                    : buttonStates.get(i) == 2 ? R.drawable.quille_zap_selector
                    : R.drawable.quille_selector;
            scoreButtons.get(i).setBackgroundResource(background);
        }
    }

    private void confirmScoreChange(int score) {
        AlertDialogFragment frag = new AlertDialogFragment();
        frag.setTargetFragment(this, 0);
        frag.setDialogType("CHANGER_SCORE");
        frag.setIconRes(android.R.drawable.ic_dialog_alert);
        frag.setPlayer(game.getCurrentPlayer());
        frag.setTitle(getString(R.string.changingScoreConfirm));
        frag.setMessage(String.format(getString(R.string.areYouSureToChangingScore), score, game.getCurrentPlayer().getName()));
        frag.setScore(score);
        frag.show(getParentFragmentManager(), "");
    }

    private void confirmCancelLastRound() {

        // Confirmation is offered only when at least one round is saved. Otherwise an error is
        // shown, and isHistoryTruncated() picks its message.
        if ((game.isTeamMode() && (teamHistory.size() - 1) >= 0)
                || (!game.isTeamMode() && (playerHistory.size() - 1) >= 0)) {
            AlertDialogFragment frag = new AlertDialogFragment();
            frag.setTargetFragment(this, 1);
            frag.setDialogType("ANNULER_DERNIER_COUP");
            frag.setIconRes(android.R.drawable.ic_dialog_alert);
            frag.setTitle(getString(R.string.cancelLastRoundConfirm));
            frag.setMessage(getString(R.string.areYouSureToWantToCancelLastRound));
            frag.setTeamMode(game.isTeamMode());
            frag.show(getParentFragmentManager(), "");
        } else {

            showDialog(getString(R.string.error),
                game.isHistoryTruncated()
                    ? getString(R.string.noReturnPossibleCauseThreeBackOnly)
                    : getString(R.string.noReturnPossibleCauseGameStart),
                android.R.drawable.ic_dialog_alert, "INFO");
        }
    }

    private void warnPlayerAlmostOut() {
        // Notifier le joueur (ou l'équipe) qu'il risque d'être éliminé
        String msg1 = String.format(getString(R.string.playerIsAlmostOut), game.getCurrentPlayer().getName());
        String msg2 = game.isTeamMode() ? String.format(getString(R.string.teamIsAlmostOut), currentTeam.getId()) : msg1;

        Toast.makeText(getActivity().getApplicationContext(), msg2, Toast.LENGTH_LONG).show();

        // isDangerSound() holds the danger-sound preference.
        if (game.getFlags().isSound() && game.getFlags().isDangerSound()) {
            // Sélection du son
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            long idMusique = preferences.getLong("SON_EN_DANGER", -1);
            if (idMusique != -1) {
                playSoundById(idMusique);
            } else {
                playSoundResource(R.raw.danger_alarme);
            }
        }
        // isVibration() holds the vibration preference. Five cycles of 0.5 s vibration and 0.5 s wait
        // take about 5 s and run on their own thread, so the waits don't block the UI.
        if (game.getFlags().isVibration()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Vibrator vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    if (vib != null && vib.hasVibrator()) {
                        for (int i = 0; i < 5; i++) {
                            try {
                                // Vibration de 0,5 seconde
                                vib.vibrate(500);
                                // Pause de 0,5 seconde
                                try {
                                    synchronized (vib) {
                                        vib.wait(500);
                                    }
                                } catch (InterruptedException e) {
                                    Log.e("ERREUR WAIT VIBRATOR", e.getMessage(), e);
                                    Thread.currentThread().interrupt();
                                }
                            } catch (Exception e) {
                                Log.e("ERREUR VIBRATOR", e.getMessage(), e);
                            }
                        }
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Pushes the state before the throw onto the undo history.
     */
    private void savePlayerRound() {
        // Limitation de la taille de l'historique des coups
        if (playerThrowHistory.size() >= (3 * game.getPlayers().size())) {
            Iterator<com.ck.molkky.model2.Team> it = playerThrowHistory.iterator();
            while (it.hasNext()) {
                it.next();
                if (playerThrowHistory.size() > (2 * game.getPlayers().size())) {
                    it.remove();
                }
            }
        }

        // Sauvegarde de l'état de game, notamment la liste des joueurs
        ArrayList<Player> savedPlayers = new ArrayList<Player>();
        if (game.getPlayers() != null) {
            for (Player player : game.getPlayers()) {
                // Clones are stored, not the live players.
                savedPlayers.add(player.clone());
            }
            // Et sauvegarde d'une copie des stats de chaque joueur
            for (Integer playerId : game.getPlayOrder()) {
                for (Player player : game.getPlayers()) {
                    if (playerId == player.getId()) {
                        com.ck.molkky.model2.Team statsCopy = null;
                        // The round trip through Java serialization builds a new object graph, so
                        // later updates to the live stats don't change the saved copy.
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        ObjectOutputStream oos;
                        try {
                            oos = new ObjectOutputStream(bos);
                            oos.writeObject(player.getCareerStats());
                            oos.flush();
                            oos.close();
                            bos.close();
                            byte[] playerSerial = bos.toByteArray();
                            ByteArrayInputStream bis = new ByteArrayInputStream(playerSerial);
                            ObjectInputStream ois = new ObjectInputStream(bis);
                            statsCopy = (com.ck.molkky.model2.Team) ois.readObject();
                        } catch (IOException e) {
                            Log.e("OUVERTURE HISTO COUPS", e.getMessage(), e);
                        } catch (ClassNotFoundException e) {
                            Log.e("CLASS NOT FOUND SJDB", e.getMessage(), e);
                        }
                        playerThrowHistory.add(statsCopy);
                    }
                }
            }

        }

        // Et sauvegarde de la séquence de quilles
        ArrayList<Integer> savedPins = (ArrayList<Integer>) ((ArrayList<Integer>) game.getPins()).clone();

        // Enregistrement de l'état du tour précédent
        GameParams roundParams = new GameParams(
                savedPlayers,
                currentPlayerIndex,
                game.getPlayOrder(),
                playerThrowHistory,
                savedPins);
        // At most three rounds are kept. When full, the oldest is dropped by shifting and
        // isHistoryTruncated() becomes true.
        if (playerHistory.size() < 3) {
            playerHistory.add(roundParams);
        } else {
            // Seuls les trois derniers tours sont conservés
            game.setHistoryTruncated(true);
            playerHistory.set(0, playerHistory.get(1));
            playerHistory.set(1, playerHistory.get(2));
            playerHistory.set(2, roundParams);
        }
    }

    private void saveTeamRound() {
        // Limitation de la taille de l'historique des coups
        if (teamThrowHistory.size() >= (game.getPlayersPerTeam() * 3 * game.getTeams().size())) {
            Iterator<com.ck.molkky.model2.Team> it = teamThrowHistory.iterator();
            while (it.hasNext()) {
                it.next();
                if (teamThrowHistory.size() > (game.getPlayersPerTeam() * 2 * game.getTeams().size())) {
                    it.remove();
                }
            }
        }

        // Sauvegarde de l'état de game, notamment la liste des équipes
        ArrayList<Team> savedTeams = new ArrayList<Team>();
        if (game.getTeams() != null) {
            for (Team team : game.getTeams()) {
                savedTeams.add(team.clone());
            }
            // Et sauvegarde d'une copie des stats de chaque joueur
            for (Integer playerId : game.getPlayOrder()) {
                for (Team team : game.getTeams()) {
                    for (Player player : team.getPlayers()) {
                        if (playerId == player.getId()) {
                            com.ck.molkky.model2.Team statsCopy = null;
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            ObjectOutputStream oos;
                            try {
                                oos = new ObjectOutputStream(bos);
                                oos.writeObject(player.getCareerStats());
                                oos.flush();
                                oos.close();
                                bos.close();
                                byte[] playerSerial = bos.toByteArray();
                                ByteArrayInputStream bis = new ByteArrayInputStream(playerSerial);
                                ObjectInputStream ois = new ObjectInputStream(bis);
                                statsCopy = (com.ck.molkky.model2.Team) ois.readObject();
                            } catch (IOException e) {
                                Log.e("OPEN HISTO COUPS EQUIPE", e.getMessage(), e);
                            } catch (ClassNotFoundException e) {
                                Log.e("CLASSNOTFOUND SJDB", e.getMessage(), e);
                            }
                            teamThrowHistory.add(statsCopy);
                        }
                    }
                }
            }

        }

        // Et sauvegarde de la séquence de quilles
        ArrayList<Integer> savedPins = (ArrayList<Integer>) ((ArrayList<Integer>) game.getPins()).clone();

        // Enregistrement de l'état du tour précédent
        SavedGame savedRound = new SavedGame(
                savedTeams,
                currentPlayerIndex,
                teamThrowHistory,
                savedPins);
        // At most three rounds are kept, shifting out the oldest as in single mode.
        if (teamHistory.size() < 3) {
            teamHistory.add(savedRound);
        } else {
            // Seuls les trois derniers tours sont conservés
            game.setHistoryTruncated(true);
            teamHistory.set(0, teamHistory.get(1));
            teamHistory.set(1, teamHistory.get(2));
            teamHistory.set(2, savedRound);
        }
    }

    /**
     * Takes every player of the current team out of play.
     */
    private void eliminateTeam() {
        stopSound();

        for (Team team : game.getTeams()) {
            if (team.getPlayers().contains(game.getCurrentPlayer())) {
                currentTeam = team;
            }
        }

        // Identification du prochain joueur
        int nextPlayerId = ((currentPlayerIndex + 1) < game.getPlayersLeft().size()
                ? game.getPlayersLeft().get(currentPlayerIndex + 1)
                : game.getPlayersLeft().get(0)).getId();

        // The id of the player who would follow was taken above, before the removals change the
        // indices.
        currentTeam.setEliminated(true);
        for (Player player : currentTeam.getPlayers()) {
            player.setEliminated(true);
        }

        for (Player player : currentTeam.getPlayers()) {
            game.getPlayersLeft().remove(player);
        }

        // When only getPlayersPerTeam() players remain, one team's worth is left and the game or
        // set ends.
        if (game.getPlayersLeft().size() <= game.getPlayersPerTeam()) {
            game.setPlayOver(true);
            nextTurn(false);
        } else {
            // On retrouve le joueur dans la liste restante
            int nextPlayerIndex = 0;
            for (Player player : game.getPlayersLeft()) {
                if (player.getId() == nextPlayerId) {
                    nextPlayerIndex = game.getPlayersLeft().indexOf(player);
                }
            }

            // On se place juste avant le prochain joueur
            int previousIndex = (nextPlayerIndex - 1);
            // The index is set one before that player, so the increment in nextTurn lands on them.
            // At index 0 it wraps to the last slot, and if the id isn't found the search leaves
            // 0.
            if (previousIndex >= 0) {
                currentPlayerIndex = previousIndex;
            } else {
                currentPlayerIndex = game.getPlayersLeft().size() - 1;
            }

            String title = getString(R.string.elimination);
            String msg = String.format(getString(R.string.teamEliminated), currentTeam.getId());

            showDialog(title, msg, android.R.drawable.ic_dialog_alert, "ELIMINATION");
        }
    }

    /**
     * Only the INFO_PENALITE type sets penaltyPending; resumeAfterPenalty clears it.
     */
    private void showDialog(String title, String msg, int iconRes, String typeInfo) {

        AlertDialogFragment frag = new AlertDialogFragment();
        frag.setTargetFragment(this, 2);
        frag.setDialogType(typeInfo);
        frag.setIconRes(iconRes);
        frag.setTitle(title);
        frag.setMessage(msg);
        frag.show(getParentFragmentManager(), "");

        if (typeInfo.equals("INFO_PENALITE")) {
            penaltyPending = true;
        }
    }

    /**
     * Scores a finished set by getSetType(). 0 counts set wins over a fixed number of sets, 1
     * plays until someone wins getNumberOfSets() sets, and 2 adds up points across sets.
     * getCurrentSet() is the current set number, and setMatchOver(true) marks the whole game as over
     * for finishSet.
     */
    private void handleSetEnd(final boolean reset) {

        // Cleared first so that only the branches below can mark the game over.
        game.setMatchOver(false);
        if (game.getSetType() == 0) {

            // Le vainqueur de la manche marque une manche gagnée
            int playerNumber;
            if (game.isTeamMode()) {
                // Sorting best first puts the set winner at index 0. Map keys are team ids in team
                // mode and player ids otherwise.
                Collections.sort(game.getTeams(), Collections.reverseOrder());
                playerNumber = game.getTeams().get(0).getId();
                if (!game.getPointsById().containsKey(playerNumber)) {
                    game.getPointsById().put(playerNumber, 1);
                } else {
                    game.getPointsById().put(playerNumber,
                            game.getPointsById().get(playerNumber) + 1);
                }
            } else {
                Collections.sort(game.getPlayers(), Collections.reverseOrder());
                playerNumber = game.getPlayers().get(0).getId();
                if (!game.getPointsById().containsKey(playerNumber)) {
                    game.getPointsById().put(playerNumber, 1);
                } else {
                    game.getPointsById().put(playerNumber,
                            game.getPointsById().get(playerNumber) + 1);
                }
            }

            // Manche suivante, ou fin de la partie après la dernière manche
            if (game.getNumberOfSets() != game.getCurrentSet()) {
                // Moves on while the set number is below the count, and the last set ends the
                // game. With 3 sets, sets 1 and 2 continue and set 3 ends it.
                game.setCurrentSet(game.getCurrentSet() + 1);
            } else {
                game.setMatchOver(true);
            }

        } else if (game.getSetType() == 1) {
            // Le vainqueur de la manche marque une manche gagnée
            int playerNumber;
            if (game.isTeamMode()) {
                Collections.sort(game.getTeams(), Collections.reverseOrder());
                playerNumber = game.getTeams().get(0).getId();
                if (!game.getPointsById().containsKey(playerNumber)) {
                    game.getPointsById().put(playerNumber, 1);
                } else {
                    game.getPointsById().put(playerNumber,
                            game.getPointsById().get(playerNumber) + 1);
                }
            } else {
                Collections.sort(game.getPlayers(), Collections.reverseOrder());
                playerNumber = game.getPlayers().get(0).getId();
                if (!game.getPointsById().containsKey(playerNumber)) {
                    game.getPointsById().put(playerNumber, 1);
                } else {
                    game.getPointsById().put(playerNumber,
                            game.getPointsById().get(playerNumber) + 1);
                }
            }

            // La partie se termine dès qu'un joueur a gagné le nombre de manches requis
            if (game.getPointsById().containsValue(game.getNumberOfSets())) {
                // Ends as soon as any entry reaches getNumberOfSets() set wins. With 2 required,
                // the first to win two sets ends it. The set number still advances.
                game.setMatchOver(true);
            }
            game.setCurrentSet(game.getCurrentSet() + 1);
        } else if (game.getSetType() == 2) {

            // Cumul des points de chaque joueur sur les manches
            if (game.isTeamMode()) {
                // Each set score is added to the running total for that id: 30 then 50 gives 80.
                Collections.sort(game.getTeams(), Collections.reverseOrder());
                for (Team team : game.getTeams()) {
                    if (!game.getPointsById().containsKey(team.getId())) {
                        game.getPointsById().put(team.getId(), team.getScore());
                    } else {
                        game.getPointsById().put(team.getId(),
                                game.getPointsById().get(team.getId()) + team.getScore());
                    }
                }
            } else {
                Collections.sort(game.getPlayers(), Collections.reverseOrder());

                for (Player player : game.getPlayers()) {
                    if (!game.getPointsById().containsKey(player.getId())) {
                        game.getPointsById().put(player.getId(), player.getPoints());
                    } else {
                        game.getPointsById().put(player.getId(),
                                game.getPointsById().get(player.getId()) + player.getPoints());
                    }
                }
            }

            // Manche suivante, ou fin de la partie après la dernière manche
            if (game.getNumberOfSets() != game.getCurrentSet()) {
                game.setCurrentSet(game.getCurrentSet() + 1);
            } else {
                game.setMatchOver(true);
            }
        }
        // Runs for every outcome; the final stats update happens only when isMatchOver() is true.
        finishSet(reset);
    }

    private void scrollToCurrentPlayer() {
        // Must run after sorting, since it uses the current entry's index in the sorted list.
        int scrollIndex;
        if (game.isTeamMode()) {
            scrollIndex = game.getTeams().indexOf(currentTeam);
        } else {
            scrollIndex = game.getPlayers().indexOf(game.getCurrentPlayer());
        }
        getListView().smoothScrollToPosition(scrollIndex);
    }

    /**
     * Undoes one round: players and their stats are rebuilt from the newest saved round, which is
     * then dropped. Called from undo and from onActivityCreated to resume.
     */
    void restoreLastPlayerRound() {
        if ((playerHistory.size() - 1) >= 0) {
            GameParams lastRoundParams = playerHistory.get(playerHistory.size() - 1);

            // Récupération de l'ordre de jeu du tour précédent
            game.setPlayOrder(lastRoundParams.getPlayOrder());

            // Restauration de la liste des joueurs
            game.getPlayers().clear();
            if (lastRoundParams.getPlayers() != null) {
                // Players are rebuilt in saved play order, which is also the order in which their
                // stats copies were stored.
                for (Integer playerId : game.getPlayOrder()) {
                    for (Player player : lastRoundParams.getPlayers()) {
                        if (playerId == player.getId()) {
                            game.getPlayers().add(player.clone());
                            break;
                        }
                    }
                }
            }

            // Restauration des stats de chaque joueur depuis l'historique des coups
            int historyCursor = game.getPlayers().size();
            // Each player takes one of the last n stats entries in order. With 4 players and 12
            // entries, that is indices 8, 9, 10 and 11.
            for (Player player : game.getPlayers()) {
                player.setCareerStats(
                        lastRoundParams.getHistory().get(playerThrowHistory.size() - historyCursor));
                historyCursor--;
            }

            // Only players not eliminated go back into play.
            game.getPlayersLeft().clear();
            for (Player player : game.getPlayers()) {
                if (!player.isEliminated()) {
                    game.getPlayersLeft().add(player);
                }
            }

            // Récupération de l'indice et du joueur courant
            currentPlayerIndex = lastRoundParams.getCurrentIndex();
            // The saved index refers to playersLeft in play order, so it is applied only after
            // that list is rebuilt.
            game.setCurrentPlayer(game.getPlayersLeft().get(currentPlayerIndex));
            game.getCurrentPlayer().setCurrent(true);
            // The display sort happens after the current player is picked from the play order.
            Collections.sort(game.getPlayers(), Collections.reverseOrder());

            // Mise à jour de la séquence de quilles
            game.setPins(lastRoundParams.getPins());

            // Dropping the used round lets the next undo go one step further back, up to three
            // steps.
            playerHistory.remove(playerHistory.size() - 1);

            // The undone round's stats entries go too, keeping the throw list aligned with the
            // history.
            for (int i = 0; i < game.getPlayers().size(); i++) {
                playerThrowHistory.remove(playerThrowHistory.size() - 1);
            }

            // At startup this runs before onActivityCreated builds the strip and the list adapters,
            // so they are created here when missing.
            if (playersRecyclerView == null) {
                playersRecyclerView = getView().findViewById(R.id.listeTourJoueurs);
                LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(),
                        LinearLayoutManager.HORIZONTAL, false);
                playersRecyclerView.setLayoutManager(horizontalLayoutManager);
                roundAdapter = new TourPlayerAdapter(getActivity().getApplicationContext(), game, buttonSize);
                playersRecyclerView.setAdapter(roundAdapter);
            }
            refreshRoundView();

            if (playerAdapter == null) {
                playerAdapter = new PlayerScoreAdapter(getActivity(), game, buttonSize);
                getListView().setAdapter(playerAdapter);
            }

            playerAdapter.notifyDataSetChanged();

            scrollToCurrentPlayer();

            // The selection is pointed at the restored object with the same id, so the stats
            // panel shows restored values.
            if (statsPanelShown && selectedPlayer != null) {
                for (Player player : game.getPlayers()) {
                    if (player.getId() == selectedPlayer.getId()) {
                        selectedPlayer = player;
                    }
                }
            }

            // After an undo the repository update is made with reset set to true.
            savePlayerStats(true);
            updateScoreButtons();

            if (game.getFlags().isNextPlayerPopup()) {
                NextPlayerDialogFragment npdf = NextPlayerDialogFragment.newInstance(game);
                npdf.show(getParentFragmentManager(), null);
            }
        } else {
            showDialog(getString(R.string.error),
                game.isHistoryTruncated()
                    ? getString(R.string.noReturnPossibleCauseThreeBackOnly)
                    : getString(R.string.noReturnPossibleCauseGameStart),
                android.R.drawable.ic_dialog_alert, "INFO");
        }
    }

    void restoreLastTeamRound() {
        if ((teamHistory.size() - 1) >= 0) {
            SavedGame lastRoundParams = teamHistory.get(teamHistory.size() - 1);
            game.getTeams().clear();
            // Restauration de la liste des équipes
            if (lastRoundParams.getTeams() != null) {
                for (Team team : lastRoundParams.getTeams()) {
                    game.getTeams().add(team.clone());
                }
            }

            // Restauration des stats de chaque joueur depuis l'historique des coups
            int historyCursor = game.getTeams().size() * game.getPlayersPerTeam();
            // Unlike single mode, the cursor steps once per play-order entry, and every matching
            // player takes that entry.
            for (Integer playerId : game.getPlayOrder()) {
                for (Team team : game.getTeams()) {
                    for (Player player : team.getPlayers()) {
                        if (playerId == player.getId()) {
                            player.setCareerStats(
                                    lastRoundParams.getHistory().get(teamThrowHistory.size() - historyCursor));
                        }
                    }
                }
                historyCursor--;
            }

            game.getPlayersLeft().clear();
            // playersLeft is rebuilt in play order, skipping eliminated players.
            for (Integer playerId : game.getPlayOrder()) {
                for (Team team : game.getTeams()) {
                    for (Player player : team.getPlayers()) {
                        if (playerId == player.getId()) {
                            if (player.isEliminated()) {
                                continue;
                            }
                            game.getPlayersLeft().add(player);
                            break;
                        }
                    }
                }
            }

            // Récupération de l'indice et du joueur courant
            currentPlayerIndex = lastRoundParams.getCurrentIndex();
            game.setCurrentPlayer(game.getPlayersLeft().get(currentPlayerIndex));
            game.getCurrentPlayer().setCurrent(true);
            for (Team team : game.getTeams()) {
                if (team.getPlayers().contains(game.getCurrentPlayer())) {
                    currentTeam = team;
                    break;
                }
            }
            Collections.sort(game.getTeams(), Collections.reverseOrder());

            // Mise à jour de la séquence de quilles
            game.setPins(lastRoundParams.getPins());

            teamHistory.remove(teamHistory.size() - 1);
            // A round holds one stats entry per player across all teams, and that many are removed
            // here.
            for (int i = 0; i < (game.getPlayersPerTeam() * game.getTeams().size()); i++) {
                teamThrowHistory.remove(teamThrowHistory.size() - 1);
            }

            if (playersRecyclerView == null) {
                playersRecyclerView = getView().findViewById(R.id.listeTourJoueurs);
                LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(),
                        LinearLayoutManager.HORIZONTAL, false);
                playersRecyclerView.setLayoutManager(horizontalLayoutManager);
                roundAdapter = new TourPlayerAdapter(getActivity().getApplicationContext(), game, buttonSize);
                playersRecyclerView.setAdapter(roundAdapter);
            }
            refreshRoundView();

            if (teamAdapter == null) {
                teamAdapter = new TeamScoreAdapter(getActivity().getApplicationContext(), game);
                getListView().setAdapter(teamAdapter);
            }

            teamAdapter.notifyDataSetChanged();
            scrollToCurrentPlayer();

            savePlayerStats(true);
            updateScoreButtons();

            if (game.getFlags().isNextPlayerPopup()) {
                NextPlayerDialogFragment npdf = NextPlayerDialogFragment.newInstance(game);
                npdf.show(getParentFragmentManager(), null);
            }
        } else {
            String title = getString(R.string.error);
            String msg = getString(R.string.noReturnPossible);
            if (teamHistory.isEmpty()) {
                msg = getString(R.string.noReturnPossibleCauseGameStart);
            }
            showDialog(title, msg, android.R.drawable.ic_dialog_alert, "INFO");
        }
    }

    /**
     * Clears the penalty wait, then moves to the next player.
     */
    void resumeAfterPenalty() {
        penaltyPending = false;
        nextTurn(false);
    }

    /**
     * Takes the delivered state and rebuilds playersLeft in play order, skipping eliminated
     * players. The current index is kept only while it still fits the new list.
     */
    @Override
    public void onPartieChanged(GameState game) {
        this.game = game;

        if (game.isTeamMode()) {
            this.game.setPlayersLeft(new ArrayList<Player>());
            for (Integer playerId : this.game.getPlayOrder()) {
                for (Team team : this.game.getTeams()) {
                    for (Player player : team.getPlayers()) {
                        if (playerId == player.getId()) {
                            if (player.isEliminated()) {
                                continue;
                            }
                            this.game.getPlayersLeft().add(player);
                            break;
                        }
                    }
                }
            }
            Collections.sort(this.game.getTeams(), Collections.reverseOrder());
            teamAdapter.notifyDataSetChanged();
        } else {
            this.game.setPlayersLeft(new ArrayList<Player>());
            for (Integer playerId : this.game.getPlayOrder()) {
                for (Player player : this.game.getPlayers()) {
                    if (playerId == player.getId()) {
                        if (player.isEliminated()) {
                            continue;
                        }
                        this.game.getPlayersLeft().add(player);
                        break;
                    }
                }
            }
            Collections.sort(this.game.getPlayers(), Collections.reverseOrder());
            playerAdapter.notifyDataSetChanged();
        }
        // The previous current player loses the active flag before a new one is chosen.
        if (this.game.getCurrentPlayer() != null) {
            this.game.getCurrentPlayer().setCurrent(false);
        }
        if (currentPlayerIndex < this.game.getPlayersLeft().size()) {
            this.game.setCurrentPlayer(this.game.getPlayersLeft().get(currentPlayerIndex));
            this.game.getCurrentPlayer().setCurrent(true);
        }
        if (this.game.isTeamMode()) {
            for (Team t : this.game.getTeams()) {
                if (t.getPlayers().contains(this.game.getCurrentPlayer())) {
                    currentTeam = t;
                    break;
                }
            }
        }
        refreshRoundView();
        updateScoreButtons();
    }

    /**
     * Applies one throw for the current player or team. The round is saved first, so undo restores
     * the state before the throw.
     */
    void submitScore(int score) {
        // Sauvegarde du tour courant pour permettre l'annulation
        if (game.isTeamMode()) {
            saveTeamRound();
            // currentTeam is taken from the current player before any team update below.
            for (Team t : game.getTeams()) {
                if (t.getPlayers().contains(game.getCurrentPlayer())) {
                    this.currentTeam = t;
                }

            }
        } else {
            savePlayerRound();
        }

        String scoreString = Integer.toString(score);
        // Joueur et équipe éventuellement ZAPPÉS
        Player zappedPlayer = new Player();
        Team zappedTeam = new Team();

        // Throw codes appended: the score, or X for a miss, P for an overshoot, R for a miss-limit
        // reset, Z for a zap given and V on the zapped side.
        ArrayList<String> histoJoueurSolo = new ArrayList<String>();
        if (game.getCurrentPlayer().getHits() != null) {
            histoJoueurSolo.addAll(game.getCurrentPlayer().getHits());
        }

        ArrayList<String> histoEquipes = new ArrayList<String>();
        if (game.isTeamMode()) {
            if (currentTeam != null && currentTeam.getHits() != null) {
                histoEquipes.addAll(currentTeam.getHits());
            }
        }

        // Compteur de coups ratés remis à zéro après trop de coups ratés
        boolean reset = false;
        boolean zap = false;
        // Score cible dépassé
        boolean playerPenalty = false;
        boolean teamPenalty = false;
        boolean eliminationPlayer = false;
        boolean eliminationTeam = false;

        // A zero is a miss, counted on the team in team mode and by getMisses() in single mode.
        // Reaching getMissLimit() resets score and misses when isPenaltyResetScore() is true, and
        // eliminates otherwise.
        if (score == 0) {
            // Aucune quille touchée : un coup raté de plus
            if (game.isTeamMode()) {
                currentTeam.setMisses(currentTeam.getMisses() + 1);
                if (currentTeam.getMisses() == game.getMissLimit()) {
                    if (game.isPenaltyResetScore()) {
                        currentTeam.setScore(0);
                        currentTeam.setMisses(0);
                        reset = true;
                    } else {
                        eliminationTeam = true;
                    }
                }
            } else {
                game.getCurrentPlayer().setMisses(game.getCurrentPlayer().getMisses() + 1);
                if (game.getCurrentPlayer().getMisses() == game.getMissLimit()) {
                    if (game.isPenaltyResetScore()) {
                        game.getCurrentPlayer().setPoints(0);
                        game.getCurrentPlayer().setMisses(0);
                        reset = true;
                    } else {
                        eliminationPlayer = true;
                    }
                }
            }
            scoreString = "X";
        } else if (game.isTeamMode()) {
            // A hit clears the miss count unless isAbsoluteElimination() is true.
            if (!game.isAbsoluteElimination()) {
                currentTeam.setMisses(0);
            }
            int newScore = currentTeam.getScore() + score;
            // Exactly the target wins. Anything above drops the team to getPallier() with a
            // penalty. Example: target 50, a team at 45 throws 8, and 53 is over, so it falls
            // back.
            if (newScore == game.getTargetScore()) {
                // Victoire
                currentTeam.setScore(newScore);
                game.setPlayOver(true);
            } else if (newScore >= game.getTargetScore()) {
                // Score cible dépassé
                currentTeam.setScore(game.getPallier());
                teamPenalty = true;
            } else {
                currentTeam.setScore(newScore);
                if (game.isZapVariant()) {
                    // Recherche d'un éventuel ZAP
                    for (Team secondTeam : game.getTeams()) {
                        // A zap needs the same score as another live team, and without isPallierZap()
                        // landing on getPallier() doesn't zap. The zapped team goes to
                        // getPallier() if it was at or above it and isPallierZap() is false, and
                        // to 0 otherwise.
                        if (currentTeam.getId() != secondTeam.getId() && currentTeam.getScore() == secondTeam.getScore()
                                && !secondTeam.isEliminated()
                                && (game.getFlags().isPallierZap() || currentTeam.getScore() != game.getPallier())) {
                            if (!game.getFlags().isPallierZap() && secondTeam.getScore() >= game.getPallier()) {
                                secondTeam.setScore(game.getPallier());
                            } else {
                                secondTeam.setScore(0);
                            }
                            ArrayList<String> secondTeamHits = secondTeam.getHits();
                            secondTeamHits.add("V");
                            secondTeam.setHits(secondTeamHits);
                            histoEquipes.add("Z");
                            zap = true;
                            zappedTeam = secondTeam;
                        }
                    }
                }
            }
        } else {
            if (!game.isAbsoluteElimination()) {
                game.getCurrentPlayer().setMisses(0);
            }
            // In single mode getPoints() holds the points, with the same target and overshoot rules
            // as teams.
            int newScore = game.getCurrentPlayer().getPoints() + score;
            if (newScore == game.getTargetScore()) {
                // Victoire
                game.getCurrentPlayer().setPoints(newScore);
                game.setPlayOver(true);
            } else if (newScore >= game.getTargetScore()) {
                // Score cible dépassé
                game.getCurrentPlayer().setPoints(game.getPallier());
                playerPenalty = true;
            } else {
                game.getCurrentPlayer().setPoints(newScore);
                if (game.isZapVariant()) {
                    // Recherche d'un éventuel ZAP
                    for (Player player : game.getPlayersLeft()) {
                        if (game.getCurrentPlayer().getId() != player.getId()
                                && game.getCurrentPlayer().getPoints() == player.getPoints()
                                && !player.isEliminated()
                                && (game.getFlags().isPallierZap() || game.getCurrentPlayer().getPoints() != game.getPallier())) {
                            if (!game.getFlags().isPallierZap() && player.getPoints() >= game.getPallier()) {
                                player.setPoints(game.getPallier());
                            } else {
                                player.setPoints(0);
                            }
                            player.getHits().add("V");
                            histoJoueurSolo.add("Z");

                            // ZAP subi par le joueur ZAPPÉ, ZAP infligé par le joueur courant
                            player.getCareerStats().setZapsReceived(player.getCareerStats().getZapsReceived() + 1);
                            game.getCurrentPlayer().getCareerStats().setZapsDone(
                                    game.getCurrentPlayer().getCareerStats().getZapsDone() + 1);

                            // Per-opponent tallies. The zapper's victims count zaps given to each
                            // id, and the zapped player's tormentors count zaps received from
                            // each id. A first entry starts at 1.
                            List<Placing> victims = game.getCurrentPlayer().getCareerStats().getVictims();
                            Placing found = null;
                            for (Placing p : victims) {
                                if (p.getVictimId() == player.getId()) {
                                    found = p;
                                    break;
                                }
                            }
                            if (found == null) {
                                victims.add(new Placing(1, player.getId(), player.getName(),
                                        player.getPhoto()));
                            } else {
                                found.setZapCount(found.getZapCount() + 1);
                            }

                            List<Standing> tormentors = player.getCareerStats().getTormentors();
                            Standing resultFound = null;
                            for (Standing p : tormentors) {
                                if (p.getTormentorId() == game.getCurrentPlayer().getId()) {
                                    resultFound = p;
                                    break;
                                }
                            }
                            if (resultFound == null) {
                                tormentors.add(new Standing(1, game.getCurrentPlayer().getId(),
                                        game.getCurrentPlayer().getName(),
                                        game.getCurrentPlayer().getPhoto()));
                            } else {
                                resultFound.setZapCount(resultFound.getZapCount() + 1);
                            }

                            zap = true;
                            zappedPlayer = player;
                        }
                    }
                }
            }
        }

        histoJoueurSolo.add(scoreString);
        if (playerPenalty) {
            histoJoueurSolo.add("P");
        }
        if (reset) {
            histoJoueurSolo.add("R");
        }

        game.getCurrentPlayer().setHits(histoJoueurSolo);

        // Counts the throw value, indexed by score from 0 to 12.
        game.getCurrentPlayer().getCareerStats().getHitDistribution().addAt(score, 1);

        // Stats par quille (mode "old school")
        if (!game.getFlags().isDirectEntry()) {
            // Pin-by-pin input also counts each selected pin, on the player's TeamStats and in the
            // game's pin totals.
            TeamStats stats = game.getCurrentPlayer().getCareerStats().getPinsKnockedDistribution();
            if (stats == null) {
                // Thirteen counters, one per pin value from 0 to 12.
                stats = new TeamStats(
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0);
            }
            for (int i = 0; i <= 12; i++) {
                if (selectedPins.get(i)) {
                    stats.addAt(i, 1);
                    game.getPins().set(i, game.getPins().get(i) + 1);
                }
            }
            game.getCurrentPlayer().getCareerStats().setPinsKnockedDistribution(stats);
        }

        if (game.isTeamMode()) {
            histoEquipes.add(scoreString);
            if (teamPenalty) {
                histoEquipes.add("P");
            }
            if (reset) {
                histoEquipes.add("R");
            }
            currentTeam.setHits(histoEquipes);
        }

        // Only one follow-up runs, in this order: elimination, miss-limit reset, zap, then the
        // next turn. An overshoot alone goes straight to the next turn.
        if (eliminationPlayer) {
            eliminatePlayer();
        } else if (eliminationTeam) {
            eliminateTeam();
        } else if (reset) {
            announcePenalty();
        } else if (zap) {
            announceZap(zappedPlayer, zappedTeam);
        } else {
            nextTurn(false);
        }
    }

    /**
     * ------------------------------------------------------------------------------------------
     *
     * Mise à jour dans SharedPreferences
     *
     * ------------------------------------------------------------------------------------------
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        boolean enabled;

        // Only these two preferences apply during play; the others were read once by
        // loadPreferences.
        if (key.equals("POPUP_JOUEUR_SUIVANT")) {
            enabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("POPUP_JOUEUR_SUIVANT", true);
            game.getFlags().setNextPlayerPopup(enabled);
        } else if (key.equals("CONFIRMATION_CHANGEMENT_SCORE")) {
            enabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("CONFIRMATION_CHANGEMENT_SCORE", true);
            game.getFlags().setConfirmScoreChange(enabled);
        }
    }

    /**
     * Refreshes the stats panel: dims it, builds the rows for whichever stats fragment is shown,
     * then displays them.
     */
    private class StatsLoadTask extends AsyncTask<Void, Integer, Void> {
        List<HashMap<String, Object>> stats;
        /**
         * The panel fragment is looked up once, when the task is created.
         */
        Fragment statsFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.layoutFragmentStats);

        @Override
        protected Void doInBackground(Void... unused) {
            // Calcul des statistiques sur le thread UI
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (statsFragment != null) {
                        if (statsFragment instanceof StatsFragment) {
                            stats = ((StatsFragment) statsFragment).buildStatsList(game);
                        } else if (statsFragment instanceof PlayerStatsFragment) {
                            stats = ((PlayerStatsFragment) statsFragment).buildStatsRows(selectedPlayer);
                        } else {
                            return;
                        }
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Fragment à 90% d'opacité pendant le calcul
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (statsFragment != null && statsFragment.getView() != null) {
                        statsFragment.getView().setAlpha(0.9f);
                    }
                }
            });
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (statsFragment != null && statsFragment.getView() != null) {
                // Fragment de nouveau opaque
                statsFragment.getView().setAlpha(1f);
                if (statsFragment instanceof StatsFragment) {
                    ((StatsFragment) statsFragment).updateAdapter(stats);
                } else if (statsFragment instanceof PlayerStatsFragment) {
                    ((PlayerStatsFragment) statsFragment).showStats(stats);
                }
            }
        }
    }

    @Override
    public void refreshStats() {
        // Only a shown stats panel is refreshed.
        if (statsPanelShown) {
            new StatsLoadTask().execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_partie, container, false);
    }

    @Override
    public void onDetach() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        super.onDetach();
    }
}
