/*
 * Shows the result after a round or a whole match and starts whatever comes next. onCreate reads
 * the serialized GameState and hands it to ScoreRepository, and the screen is only filled when
 * onPartieChanged is called back. On a finished match, rankWinners sorts the entries and detects
 * ties. The result text, score list, winner photos and share content are all built from the
 * resulting teams or players lists, so they depend on it running first. startNextGame takes an
 * order index, reorders and resets the same state, and forwards it to PartieActivity.
 */
package com.ck.molkky.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ck.molkky.AlertDialogFragment;
import com.ck.molkky.R;
import com.ck.molkky.adapter.RoundPlayerAdapter;
import com.ck.molkky.adapter.TeamScoreAdapter2;
import com.ck.molkky.callback.GameEndListener;
import com.ck.molkky.database.ScoreRepository;
import com.ck.molkky.game.GroupHelper;
import com.ck.molkky.model.GameState;
import com.ck.molkky.model.Ranking;
import com.ck.molkky.model.Team;
import com.ck.molkky.model2.Player;
import com.ck.molkky.util.BitmapUtils;
import com.ck.molkky.util.GameUtils;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Result screen shown after a round or a game. onCreate reads the GameState and asks
 * ScoreRepository to load photos. Building the screen happens later, in onPartieChanged, which is
 * called back with the loaded state. When isTeamMode() is true, every method here works on teams
 * and getPointsById() is keyed by team id. Otherwise it works on single players and that map is
 * keyed by player id.
 */
public class FinManche extends AppCompatActivity implements GameEndListener {

    /**
     * Set once in onCreate from the intent extras. Every private helper reads this field rather
     * than the state passed to onPartieChanged.
     */
    GameState gameState;
    /**
     * Assigned in onPartieChanged, so addWinnerPhotos must not run before that assignment.
     */
    LinearLayout winnerPhotos;
    /**
     * Players shown in single mode. rankWinners appends clones to it, or it is replaced by the
     * state's own list when the match is not over.
     */
    List<Player> players = new ArrayList<>();
    /**
     * Teams shown in team mode, filled the same way as players, except that rankWinners adds the
     * Team objects themselves rather than copies.
     */
    List<Team> teams = new ArrayList<>();
    /**
     * Holds every ranking that shares the best rank. It is filled only by rankWinners, so it stays
     * empty when the match is not over.
     */
    List<Ranking> rankedEntries = new ArrayList<>();
    /**
     * Set to true by rankWinners when more than one entry shares the best rank. Nothing here sets
     * it back to false.
     */
    boolean tied = false;

    public FinManche() {
        new ArrayList<>();
    }

    /**
     * Must run after onPartieChanged has filled teams, players, rankedEntries and tied. An ImageView
     * is added even when a photo is null, so each winner keeps an empty slot.
     */
    private void addWinnerPhotos() {
        // Side length in pixels for each photo: the result of GameUtils.computeScreenRatio cast to
        // int.
        int photoSize = (int)GameUtils.computeScreenRatio(8, getWindowManager().getDefaultDisplay());
        if(gameState.isTeamMode()) {
            if(tied) {
                // Tied teams share the space. With photoSize 240 and three tied teams, each
                // player's photo is 80 pixels square, and integer division drops any remainder.
                int resizeTo = photoSize / rankedEntries.size();
                for(Ranking r : rankedEntries) {
                    final List<Player> teamWinners = ((Team)r.getTeam()).getPlayers();
                    for (Player winner : teamWinners) {
                        final ImageView view = new ImageView(getApplicationContext());
                        view.setLayoutParams(new LinearLayout.LayoutParams(resizeTo, resizeTo));
                        if (winner.getPhoto() != null) {
                            final Bitmap bitmap = BitmapFactory.decodeByteArray(winner.getPhoto(), 0, winner.getPhoto().length);
                            // If rounding fails, the plain decoded bitmap is shown instead. Only
                            // this branch has that fallback.
                            try {
                                view.setImageBitmap(BitmapUtils.getRoundedBitmap(bitmap));
                            } catch(Exception e) {
                                Log.i("BUG ROUNDED IMAGE", e.getMessage(), e);
                                view.setImageBitmap(bitmap);
                            }
                        }
                        winnerPhotos.addView(view);
                    }
                }
            } else {
                // teams.get(0) is the top entry after rankWinners, or the state's first team when
                // the match is not over.
                final List<Player> teamWinners = teams.get(0).getPlayers();
                for (Player winner : teamWinners) {
                    final ImageView view = new ImageView(getApplicationContext());
                    view.setLayoutParams(new LinearLayout.LayoutParams(photoSize, photoSize));
                    if (winner.getPhoto() != null) {
                        final Bitmap bitmap = BitmapFactory.decodeByteArray(winner.getPhoto(), 0, winner.getPhoto().length);
                        view.setImageBitmap(BitmapUtils.getRoundedBitmap(bitmap));
                    }
                    winnerPhotos.addView(view);
                }
            }
        } else {
            if(tied) {
                for(Ranking r : rankedEntries) {
                    // In single mode a Ranking holds a Player behind getTeam(), which matches how
                    // rankWinners built it.
                    Player p = (Player)r.getTeam();
                    final ImageView view = new ImageView(getApplicationContext());
                    view.setLayoutParams(new LinearLayout.LayoutParams(photoSize, photoSize));
                    if (p.getPhoto() != null) {
                        final Bitmap bitmap = BitmapFactory.decodeByteArray(p.getPhoto(), 0, p.getPhoto().length);
                        view.setImageBitmap(BitmapUtils.getRoundedBitmap(bitmap));
                    }
                    winnerPhotos.addView(view);
                }
            } else {
                // Without a tie, the photo comes from the first of the listed players, the winner
                // that the text names.
                final ImageView view = new ImageView(getApplicationContext());
                view.setLayoutParams(new LinearLayout.LayoutParams(photoSize, photoSize));
                if (players.get(0).getPhoto() != null) {
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(players.get(0).getPhoto(), 0, players.get(0).getPhoto().length);
                    view.setImageBitmap(BitmapUtils.getRoundedBitmap(bitmap));
                }
                winnerPhotos.addView(view);
            }
        }
    }

    /**
     * Builds the Facebook share payload from the teams or players fields, so it must run after
     * those are filled. Index 0 is treated as the winner throughout.
     */
    private ShareLinkContent buildShareContent() {
        Resources res = this.getResources();
        String contentTitle = "";
        String contentText = "";
        if(gameState.isTeamMode()) {
            // Every team other than the first counts as beaten. With four teams, the plural form
            // receives 3.
            int beatenTeams = teams.size() - 1;
            contentTitle = " ";
            final StringBuilder playerString = new StringBuilder();
            // Joins the first getPlayersPerTeam() names of team 0 as "A, B and C". With
            // playersPerTeam 2 this gives "A and B". With 1 or less the loop does not run and no
            // names are added.
            for (int i = 0; i < gameState.getPlayersPerTeam() - 1; i++) {
                playerString.append(teams.get(0).getPlayers().get(i).getName());
                if (i + 1 < gameState.getPlayersPerTeam() - 1) {
                    playerString.append(", ");
                } else {
                    playerString.append(" ");
                    playerString.append(getString(R.string.and));
                    playerString.append(" ");
                    playerString.append(teams.get(0).getPlayers().get(gameState.getPlayersPerTeam() - 1).getName());
                }
            }
            contentTitle += playerString.toString() + " " + res.getQuantityString(R.plurals.haveBeatXTeam, beatenTeams, beatenTeams);
        } else {
            int beatenPlayers = players.size() - 1;
            // With a single player the beaten count would be 0, so the training message is used
            // instead.
            if (players.size() > 1) {
                contentTitle = players.get(0).getName() + " " + res.getQuantityString(R.plurals.haveBeatXPlayer, beatenPlayers, beatenPlayers);
            } else contentTitle = players.get(0).getName() + " " + getString(R.string.gotATrainingAtMolkky);
            // With exactly two players the loser is named directly. When the match is not over,
            // the loser's points are added in parentheses.
            if(players.size() == 2) {
                if(!gameState.isMatchOver()) {
                    contentText = players.get(0).getName() + " " + getString(R.string.hadBeat) + " " + players.get(1).getName() + "(" + players.get(1).getPoints() + ") " + getString(R.string.atMolkky) + System.getProperty("line.separator");;
                } else {
                    contentText = players.get(0).getName() + " " + getString(R.string.hadBeat) +" " + players.get(1).getName() + " " + getString(R.string.atMolkky) + System.getProperty("line.separator");;
                }
            }
            final StringBuilder looserName = new StringBuilder();
            // For three or more players, names from index 1 onwards are joined. With W, X, Y, Z
            // the loop writes X and ", ", then Y, then the and string and Z, giving "X, Y and Z".
            if(players.size() >= 3) {
                if(!gameState.isMatchOver()) {
                    for (int i = 1; i < players.size() - 1; i++) {
                        looserName.append(players.get(i).getName()).append("(").append(players.get(i).getPoints()).append(")");
                        if (i + 1 < players.size() - 1) {
                            looserName.append(", ");
                        } else {
                            looserName.append(" ");
                            looserName.append(getString(R.string.and));
                            looserName.append(" ");
                            looserName.append(players.get(players.size() - 1).getName()).append("(").append(players.get(players.size() - 1).getPoints()).append(")");
                        }
                    }
                } else {
                    for (int i = 1; i < players.size() - 1; i++) {
                        looserName.append(players.get(i).getName());
                        if (i + 1 < players.size() - 1) {
                            looserName.append(", ");
                        } else {
                            looserName.append(" ");
                            looserName.append(getString(R.string.and));
                            looserName.append(" ");
                            looserName.append(players.get(players.size() - 1).getName());
                        }
                    }
                }
                contentText = players.get(0).getName() + " " + getString(R.string.hadBeat) + " " + looserName.toString() + " " + getString(R.string.atMolkky) + System.getProperty("line.separator");
            }
        }
        // In single mode with two or more players, contentText already ends with the line
        // separator. In team mode it is still empty here, so the settings text stands alone.
        contentText += buildShareText();
        return new ShareLinkContent.Builder()
                .setContentTitle(contentTitle)
                .setContentDescription(contentText)
                // The SDK ignores title and description; the quote carries the same text.
                .setQuote(contentTitle + System.getProperty("line.separator") + contentText)
                .setImageUrl(Uri.parse("http://img11.hostingpics.net/pics/757937molkkySorer512x512.jpg"))
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.ck.molkky"))
                .build();
    }

    /**
     * The separator comes from the system property line.separator. A target-score line is always
     * written, then the mode line. Each variant flag that is on adds one more line.
     */
    private String buildShareText() {
        // getPallier() is appended as it is, after the pallier label and a space.
        String text = String.format(getString(R.string.gameInXPoints), gameState.getTargetScore()) + ", " + getString(R.string.pallierA) + " " + gameState.getPallier();
        if(gameState.isTeamMode()) {
            text += System.getProperty("line.separator") + getString(R.string.teamMode);
        } else {
            text += System.getProperty("line.separator") + getString(R.string.singleMode);
        }
        if(gameState.isZapVariant()) {
            text += System.getProperty("line.separator") + getString(R.string.zapVarOn);
        }
        if(gameState.isAbsoluteElimination()) {
            text += System.getProperty("line.separator") + getString(R.string.absoluteElimVarOn);
        }
        return text;
    }

    /**
     * Clears every per-game counter before the next game is launched. In team mode both player and
     * team counters are cleared, so team scores also restart at 0. Hits get a new empty list
     * instead of being cleared in place.
     */
    private void resetPlayers() {
        //pts et membres équipe à 0
        if(gameState.isTeamMode()) {
            for (Team t : gameState.getTeams()) {
                for (Player p : t.getPlayers()) {
                    p.setEliminated(false);
                    p.setHits(new ArrayList<String>());
                    p.setMisses(0);
                    p.setPoints(0);
                    p.setCurrent(false);
                }
                t.setMisses(0);
                t.setEliminated(false);
                t.setHits(new ArrayList<>());
                t.setScore(0);
            }
        } else {
            for (Player p : gameState.getPlayers()) {
                p.setEliminated(false);
                p.setHits(new ArrayList<String>());
                p.setMisses(0);
                p.setPoints(0);
                p.setCurrent(false);
            }
        }
    }

    /**
     * Reverses each team's player list in place and stores it back, so the order inside each team
     * flips while the order of the teams is untouched.
     */
    private void reverseOrder() {
        for(Team t : gameState.getTeams()) {
            ArrayList<Player> players = t.getPlayers();
            Collections.reverse(players);
            t.setPlayers(players);
        }
    }

    /**
     * In single mode every case returns early, so reverseOrder never runs. In team mode every case
     * breaks, so the players inside each team are reversed after the teams are ordered. default
     * shares case 2's body, so an index outside 0 to 3 reverses the order. 3 still reaches its own
     * case, because labels match by value, not by position.
     */
    private void applyOrderMode(int mode) {
        switch(mode) {
            case 0: //Ordre = classement
                if(!gameState.isTeamMode()) {
                    List<Player> newOrder = new ArrayList<>();
                    // Each play-order entry pulls in every player whose id equals it. A player
                    // whose id is in no entry is left out, and a repeated entry adds its players
                    // again.
                    for (Integer playerId : gameState.getPlayOrder()) {
                        for(Player p : gameState.getPlayers()) {
                            if(playerId == p.getId()) {
                                newOrder.add(p);
                            }
                        }
                    }
                    gameState.setPlayers(newOrder);
                    return;
                } else {
                    List<Team> newOrder = new ArrayList<>();
                    // Team ids 0 to getNumberOfTeams()-1 are taken in order, one team per id. Teams
                    // with any other id are not kept.
                    for (int i=0; i<gameState.getNumberOfTeams(); i++) {
                        for (Team t : gameState.getTeams()) {
                            if(i == t.getId()) {
                                newOrder.add(t);
                                break;
                            }
                        }
                    }
                    gameState.setTeams(newOrder);
                }
            break;
            case 1: //Ordre inchangé
                // Order unchanged: single mode keeps its list as it is, while team mode still goes
                // on to reverseOrder.
                if(!gameState.isTeamMode()) {
                    return;
                }
            break;
            case 2:
            default: //Ordre inversé
                if(!gameState.isTeamMode()) {
                    Collections.reverse(gameState.getPlayers());
                    return;
                }  else {
                    Collections.reverse(gameState.getTeams());
                }
            break;
            case 3: //Ordre = aléatoire
                if(!gameState.isTeamMode()) {
                    Collections.shuffle(gameState.getPlayers());
                    return;
                } else {
                    Collections.shuffle(gameState.getTeams());
                }
            break;
        }
        //en équipe, l'ordre des joueurs de chaque équipe est inversé
        reverseOrder();
    }

    /**
     * Fills the teams or players fields from getPointsById(). Entries that are not in the map
     * are skipped. Sorting and then reversing puts them in the reverse of Ranking's natural order.
     * It reads the field gameState, and it appends to the lists, so it should run once per
     * onPartieChanged.
     */
    private void rankWinners() {
        // Each entry gets its points from getPointsById(). Sorting and then reversing puts the
        // entry that the rest of the screen treats as the winner at index 0.
        ArrayList<Ranking> ranked = new ArrayList<>();
        if(gameState.isTeamMode()) {
            for(Team t : gameState.getTeams()) {
                if(gameState.getPointsById().containsKey(t.getId())) {
                    ranked.add(new Ranking(t, gameState.getPointsById().get(t.getId())));
                }
            }
            Collections.sort(ranked);
            Collections.reverse(ranked);
            for(Ranking r : ranked) {
                if(gameState.getTeams().contains(r.getTeam())) {
                    teams.add((Team)r.getTeam());
                }
            }
        } else {
            for(Player p : gameState.getPlayers()) {
                if(gameState.getPointsById().containsKey(p.getId())) {
                    ranked.add(new Ranking(p, gameState.getPointsById().get(p.getId())));
                }
            }
            Collections.sort(ranked);
            Collections.reverse(ranked);
            for(Ranking r : ranked) {
                // Each player is added as the result of clone(), not as the state's own object.
                players.add(((Player)r.getTeam()).clone());
            }
        }
        // ranked needs at least one entry here, otherwise get(0) throws IndexOutOfBoundsException.
        // Example: if the entries report ranks 3, 3 and 1, maxRank is 3, two entries go into
        // rankedEntries, and tied becomes true.
        int maxRank = ranked.get(0).getRank();
        for(Ranking r : ranked) {
            if(r.getRank() == maxRank) rankedEntries.add(r);
        }
        if(rankedEntries.size() > 1) {
            tied = true;
        }
    }

    /**
     * Order is applied first, then scores are cleared. The same GameState object is sent on to
     * PartieActivity with playOver set to false.
     */
    public void startNextGame(final int index) {
        // Ordering runs before the reset. Both change the state's own lists and objects, which are
        // then serialized below.
        applyOrderMode(index);

        resetPlayers();

        final Intent intent = new Intent(getApplicationContext(), PartieActivity.class);
        final Bundle bundle = new Bundle();
        gameState.setPlayOver(false);
        GroupHelper.clearPhotos(gameState);
        // PARAMS_PARTIE inside BUNDLE matches the keys onCreate reads.
        bundle.putSerializable("PARAMS_PARTIE", gameState);
        intent.putExtra("BUNDLE",bundle);
        startActivity(intent);
        // finish() takes this result screen off the back stack, so pressing back from the new game
        // does not return here.
        finish();
    }

    /**
     * A match-over state means the final result: ranked lists, plus the menu and quit buttons.
     * Otherwise a round ended: the lists are taken from the state as they are, and only the
     * next-round button shows.
     */
    @Override
    public void onPartieChanged(final GameState state) {
        final TextView finalResult = findViewById(R.id.texteFinal);
        winnerPhotos = findViewById(R.id.photoGagnant);

        final Button showStats = findViewById(R.id.bStatsManche);
        final Button newGame = findViewById(R.id.bAnnuler);
        // The cancel button is hidden in both cases.
        newGame.setVisibility(View.GONE);
        final Button nextRound = findViewById(R.id.bNextSet);
        final Button backToMenu = findViewById(R.id.bMenu);
        final Button quitGame = findViewById(R.id.bQuitter);
        if(!state.isMatchOver()) {
            backToMenu.setVisibility(View.GONE);
            quitGame.setVisibility(View.GONE);
        } else {
            nextRound.setVisibility(View.GONE);
        }

        String gameResult = "";
        if(state.isTeamMode()) {
            final TextView tvTeamCol = findViewById(R.id.header1);
            // With zero width and weight 0.6, the first header column takes its share of the row
            // by weight.
            tvTeamCol.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.6f));
            if(state.isMatchOver()) {
                // rankWinners reads the gameState field, not this state parameter. It fills teams,
                // rankedEntries and tied for the lines below.
                rankWinners();
            } else {
                // When the match is not over, the state's list is used as given, without ranking.
                teams = state.getTeams();
            }
            if(state.isMatchOver()) {
                if(tied) {
                    StringBuilder winningPlayersText = new StringBuilder();
                    winningPlayersText.append(getString(R.string.theTeams)).append(" ");
                    // Joins team ids. With tied ids 1, 2 and 3 the loop writes "1, ", then "2 et
                    // ", then "3 ": the entry before last gets " et " and the last one a trailing
                    // space.
                    for(int i=0; i<rankedEntries.size(); i++) {
                        if(i == rankedEntries.size()-2) {
                            winningPlayersText.append(((Team)rankedEntries.get(i).getTeam()).getId()).append(" et ");
                        } else {
                            winningPlayersText.append(((Team)rankedEntries.get(i).getTeam()).getId());
                            if(i == rankedEntries.size()-1) {
                                winningPlayersText.append(" ");
                            } else {
                            winningPlayersText.append(", ");
                        }
                    }
                }
                gameResult = winningPlayersText.append(" ").append(getString(R.string.winsTheGame)).toString();
            } else {
                // With no tie, the top team's id fills the winningTeam format.
                gameResult = String.format(getString(R.string.winningTeam), teams.get(0).getId());
            }
            } else {
                // A set type of 1 picks the format without the number-of-sets argument.
                if(state.getSetType() == 1) {
                    // One less than getCurrentSet() is shown. With getCurrentSet() at 3, the text
                    // names set 2.
                    gameResult = String.format(getString(R.string.setWinningTeamB), teams.get(0).getId(), state.getCurrentSet() - 1);
                } else {
                    gameResult = String.format(getString(R.string.setWinningTeam), teams.get(0).getId(), state.getCurrentSet() - 1, state.getNumberOfSets());
                }
            }
            finalResult.setText(gameResult);
            // The adapter receives the points map and the match-over flag along with the list.
            TeamScoreAdapter2 adapteur = new TeamScoreAdapter2(this, teams, state.getPointsById(), state.isMatchOver());
            ((ListView) findViewById(R.id.listeScore)).setAdapter(adapteur);
        } else {
            // Single mode hides the team header.
            findViewById(R.id.headerEQ).setVisibility(View.GONE);
            if(state.isMatchOver()) {
                rankWinners();
            } else {
                players = state.getPlayers();
            }
            if(state.isMatchOver()) {
                if(tied) {
                    StringBuilder winningPlayersText = new StringBuilder();
                    winningPlayersText.append(getString(R.string.thePlayers)).append(" ");
                    // Same joining as the team branch, but with player names. Here winsTheGame
                    // follows the trailing space directly.
                    for(int i=0; i<rankedEntries.size(); i++) {
                        if(i == rankedEntries.size()-2) {
                            winningPlayersText.append(((Player)rankedEntries.get(i).getTeam()).getName()).append(" et ");
                        } else {
                            winningPlayersText.append(((Player)rankedEntries.get(i).getTeam()).getName());
                            if(i == rankedEntries.size()-1) {
                                winningPlayersText.append(" ");
                            } else {
                                winningPlayersText.append(", ");
                            }
                        }
                    }
                    gameResult = winningPlayersText.append(getString(R.string.winsTheGame)).toString();
                } else {
                    gameResult = String.format(getString(R.string.winningPlayer), players.get(0).getName());
                }
            } else {
                if(state.getSetType() == 1) {
                        gameResult = String.format(getString(R.string.setWinningPlayerB), players.get(0).getName(), state.getCurrentSet() - 1);
                } else {
                    gameResult = String.format(getString(R.string.setWinningPlayer), players.get(0).getName(), state.getCurrentSet() - 1, state.getNumberOfSets());
                }
            }
            finalResult.setText(gameResult);
            // Thumbnails in the score list use a ratio of 15, separate from the winner photo size.
            int bmThumbSize = (int)GameUtils.computeScreenRatio(15, getWindowManager().getDefaultDisplay());
            RoundPlayerAdapter adapteur = new RoundPlayerAdapter(this, players, bmThumbSize, state.getPointsById(), state.isMatchOver());
            ((ListView) findViewById(R.id.listeScore)).setAdapter(adapteur);
        }
        // Runs after teams or players and the tie fields have been set above.
        addWinnerPhotos();

        showStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent(getApplicationContext(), StatsPartieActivity.class);
                final Bundle bundle = new Bundle();
                // The stats screen receives the callback's state, not the gameState field.
                GroupHelper.clearPhotos(state);
                bundle.putSerializable("PARAMS_PARTIE", state);
                intent.putExtra("BUNDLE", bundle);
                startActivity(intent);
            }
        });

        nextRound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final AlertDialogFragment newFragment = new AlertDialogFragment();
                newFragment.setDialogType("CHOIX_ORDRE_JEU_FIN_MANCHE");
                newFragment.setIconRes(android.R.drawable.ic_dialog_alert);
                newFragment.setTitle(getResources().getString(R.string.playingOrderForNextGame));
                newFragment.setTeamMode(state.isTeamMode());
                if(state.isTeamMode()) {
                    newFragment.setMessage(getResources().getString(R.string.choosePlayingOrderTeam));
                } else {
                    newFragment.setMessage(getResources().getString(R.string.choosePlayingOrder));
                }
                newFragment.setWithoutRandom(true);
                newFragment.show(getSupportFragmentManager(), "");
            }
        });
        backToMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens MainActivity and closes this screen. The quit button below only closes it.
                final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        quitGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        // Built last, once teams or players hold their final contents.
        final ShareLinkContent content = buildShareContent();
        final ShareButton shareButton = findViewById(R.id.fb_share_button);
        shareButton.setShareContent(content);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialized before setContentView, which inflates the layout containing the Facebook
        // ShareButton.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // requestWindowFeature must come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fin_manche);
        final Intent intent = getIntent();
        final Bundle bundle = intent.getBundleExtra("BUNDLE");
        gameState = (GameState) bundle.getSerializable("PARAMS_PARTIE");
        // With no state, nothing is loaded and nothing here triggers onPartieChanged, so the
        // layout stays as inflated.
        if(gameState != null) {
            ScoreRepository.getInstance(getApplicationContext()).loadGamePhotos(this, gameState);
        }
    }
}
