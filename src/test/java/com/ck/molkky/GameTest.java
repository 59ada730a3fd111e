/*
 * Robolectric tests that play whole games in PartieActivity the way a user would, and check what
 * the screen, the outgoing intents and the stored career statistics show afterwards. Each test
 * saves its players through ScoreRepository and reads them back, then packs them into a GameState.
 * It starts the activity with that state under "BUNDLE"/"PARAMS_PARTIE" and taps score buttons one
 * at a time. The helpers read the ranking list, the play-order strip, dialog titles and the next
 * started activity. Repository results come back through PlayerListener callbacks, so the helpers
 * poll with TestSupport.waitFor. After every tap the main looper is idled, so queued UI work has
 * run before any assertion.
 */
package com.ck.molkky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ck.molkky.activities.FinActivity;
import com.ck.molkky.activities.FinManche;
import com.ck.molkky.activities.PartieActivity;
import com.ck.molkky.activities.StatsJoueurActivity;
import com.ck.molkky.activities.StatsPartieActivity;
import com.ck.molkky.callback.PlayerListener;
import com.ck.molkky.database.ScoreRepository;
import com.ck.molkky.game.GroupHelper;
import com.ck.molkky.model.GameState;
import com.ck.molkky.model.Team;
import com.ck.molkky.model2.Player;
import com.ck.molkky.util.GameUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Playing a game: PartieActivity / FragmentPartie, started with the intent player entry builds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

    /**
     * The application context is used both for default preferences and for the ScoreRepository
     * singleton, so the tests and the activity share the same stores.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Every test starts from an empty database, so counts such as one game played or one game
        // won come only from the test that checks them.
        TestSupport.resetDatabase();
        // Every popup, confirmation, sound and vibration is switched off, and one tap enters a
        // whole throw's score. Each test then turns back on only the setting it checks. commit
        // writes synchronously, so the activity sees these values when it is created.
        prefs().edit()
                .putBoolean("POPUP_JOUEUR_SUIVANT", false)
                .putBoolean("CONFIRMATION_CHANGEMENT_SCORE", false)
                .putBoolean("CONFIRMATION_ANNULATION_DERNIER_COUP", false)
                .putBoolean("MODE_SAISIE_SCORE_OLD_SCHOOL", true)
                .putBoolean("SONNERIE", false)
                .putBoolean("VIBREUR", false)
                .commit();
    }

    private android.content.SharedPreferences prefs() {
        // The same default preference file the activity reads, so a test can also see the
        // activity's own writes, such as a "don't show again" box.
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    // ---------------------------------------------------------------- players, start, views

    private static final class Players implements PlayerListener {
        /**
         * Collects every player handed to a load or an add callback; the list is shared across
         * calls, so a fresh instance is used for each wait.
         */
        final List<Player> players = new ArrayList<>();
        /**
         * Set only by onPlayersLoaded, so waiting on it tells a finished load apart from save
         * callbacks that only fill the list.
         */
        boolean done;
        public void onPlayersLoaded(List<Player> loaded) { players.addAll(loaded); done = true; }
        public void onPlayerAdded(Player player) { players.add(player); }
        public void onPlayerDeleted(Player player) { }
        public void onPlayerPhotoChanged(Player player) { }
        public void onPlayerSaved(Player player) { }
    }


    /** Stores the players through the repository, as player entry does, and loads them back in the given order. */
    private List<Player> store(String... names) throws Exception {
        // The listener's list grows with each onPlayerAdded, which lets the wait below count
        // finished saves.
        Players added = new Players();
        for (int i = 0; i < names.length; i++) {
            // Ids run from 1 and each photo gets its own colour, rgb(60*i, 120, 200). The first
            // player's photo is therefore rgb(0, 120, 200), which the statistics test looks for
            // after a resume.
            ScoreRepository.getInstance(app).savePlayerRecord(added, GameUtils.createPlayer(i + 1, names[i], TestSupport.photo(Color.rgb(60 * i, 120, 200))));
        }
        // Waits until every save has called back, one per name, before anything is loaded.
        TestSupport.waitFor(() -> added.players.size() == names.length);
        List<Player> players = new ArrayList<>();
        // Each player is read back by name in argument order, so the caller gets the stored
        // records in the intended turn order, whatever order the load returns.
        for (String name : names) {
            players.add(stored(name));
        }
        return players;
    }

    /** The player as the database holds it now. */
    private Player stored(String name) {
        // A new listener per call, so players from an earlier load are never mixed in.
        Players loaded = new Players();
        ScoreRepository.getInstance(app).loadPlayers(loaded);
        try {
            // This method is called inside waitFor lambdas, which cannot throw checked exceptions,
            // so an interrupted wait is turned into an AssertionError.
            TestSupport.waitFor(() -> loaded.done);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The first player with an exactly equal name wins; the tests use distinct names.
        for (Player player : loaded.players) {
            if (player.getName().equals(name)) {
                return player;
            }
        }
        // No match gives null, so a missing player makes the caller's next getter call fail.
        return null;
    }

    /** The GameState of the set-up form: target, pallier, misses; no sets, zap, team. */
    private static GameState form(int target, int pallier, int misses) {
        // Everything not set here, such as zap, sets, team mode and penalties, keeps GameState's
        // defaults. Tests switch those on with setters on the returned object before calling
        // entry.
        GameState params = new GameState();
        params.setNewGame(true);
        params.setTargetScore(target);
        params.setPallier(pallier);
        params.setMissLimit(misses);
        return params;
    }

    /** The intent player entry's Validate builds: the players in turn order, teams by colour in team mode. */
    private static Intent entry(GameState params, List<Player> players, Team... teams) {
        // The list is copied into a new ArrayList, so later changes to the caller's list do not
        // alter the state being sent.
        params.setPlayers(new ArrayList<>(players));
        // The team arguments are read only in team mode; in single mode they are ignored even if
        // given.
        if (params.isTeamMode()) {
            params.setTeams(new ArrayList<>(Arrays.asList(teams)));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartieActivity.class);
        Bundle bundle = new Bundle();
        // clearPhotos runs before the state is serialized, so the bundle carries the state as it
        // stands after that call.
        GroupHelper.clearPhotos(params);
        bundle.putSerializable("PARAMS_PARTIE", params);
        intent.putExtra("BUNDLE", bundle);
        return intent;
    }

    private static ActivityController<PartieActivity> start(Intent intent) throws Exception {
        // setup() takes the activity through create, start, resume and visible. The wait then
        // holds until the ranking highlights a player, because current returns null until the list
        // and its adapter exist.
        ActivityController<PartieActivity> controller = Robolectric.buildActivity(PartieActivity.class, intent).setup();
        TestSupport.waitFor(() -> current(controller.get()) != null);
        return controller;
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as posted UI updates and fragment
        // transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(PartieActivity game, int id) {
        game.findViewById(id).performClick();
        idle();
    }

    /**
     * The index is the score, so play(game, 12) taps button12. A score outside 0..12 would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] BUTTONS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.button10, R.id.button11,
            R.id.button12};

    private static void play(PartieActivity game, int... scores) {
        for (int score : scores) {
            tap(game, BUTTONS[score]);
        }
    }

    /** The rows of the ranking, as the list shows them. */
    private static List<View> rows(PartieActivity game) {
        // getView with a null convertView inflates a fresh row for every adapter position,
        // including rows off screen, so reads do not depend on layout or scrolling.
        ListView list = game.findViewById(android.R.id.list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The score column of the player's row (single mode). */
    private static String score(PartieActivity game, String name) {
        // Reads single-mode rows only (pseudoJoueur/scoreJoueur); team rows are read through
        // idEquipe/scoreEquipe instead.
        for (View row : rows(game)) {
            if (text(row, R.id.pseudoJoueur).equals(name)) {
                return text(row, R.id.scoreJoueur);
            }
        }
        // Null when no row shows that name.
        return null;
    }

    /** The player whose name the ranking highlights as the one to throw. */
    private static String current(PartieActivity game) {
        ListView list = game.findViewById(android.R.id.list);
        // Before the list is inflated or has an adapter there is no current player yet, and start
        // relies on this null to keep waiting.
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        // The thrower is found by text colour, the first name whose colour equals
        // CouleurPseudoJoueurActuel, rather than by any selection state.
        int highlight = game.getResources().getColor(R.color.CouleurPseudoJoueurActuel);
        for (View row : rows(game)) {
            TextView name = row.findViewById(R.id.pseudoJoueur);
            if (name != null && name.getCurrentTextColor() == highlight) {
                return name.getText().toString();
            }
        }
        return null;
    }

    /** The play-order strip, one "name|score|left" per slot. */
    private static List<String> strip(PartieActivity game, int count) {
        // Binds positions 0..count-1 into fresh view-type-0 holders; count must not exceed the
        // adapter's item count.
        RecyclerView strip = game.findViewById(R.id.listeTourJoueurs);
        List<String> slots = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            RecyclerView.ViewHolder holder = strip.getAdapter().createViewHolder(strip, 0);
            strip.getAdapter().bindViewHolder(holder, i);
            // Each slot becomes "name|score|left" from the three text views, for example
            // "BOB|Score : 0|Reste : 50" at the start of a game to 50.
            slots.add(text(holder.itemView, R.id.tourJoueurpseudo) + "|" + text(holder.itemView, R.id.tourJoueurScore)
                    + "|" + text(holder.itemView, R.id.tourJoueurScoreRestant));
        }
        return slots;
    }

    /** Colour at the centre of a row's photo. */
    private static int photoColor(View row) {
        // Expects the row's ImageView to hold a BitmapDrawable; the centre pixel is compared with
        // the colour store() painted.
        Bitmap photo = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) row.findViewById(R.id.ivPhoto))
                .getDrawable()).getBitmap();
        return photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
    }

    private static <T extends Fragment> T shown(PartieActivity game, Class<T> type) {
        // Idling first lets pending fragment transactions commit, so a dialog just requested is
        // found.
        idle();
        for (Fragment fragment : game.getSupportFragmentManager().getFragments()) {
            // isAdded filters out fragments that are still listed but no longer attached; the
            // first match is returned.
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Title of the open dialog, or null. */
    private static String dialog(PartieActivity game) {
        // The dialog's title view; null when no AlertDialogFragment is attached, which tests use
        // to assert that no dialog appeared.
        AlertDialogFragment dialog = shown(game, AlertDialogFragment.class);
        return dialog == null ? null : ((TextView) dialog.getDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    private static String dialogMessage(PartieActivity game) {
        AlertDialogFragment dialog = shown(game, AlertDialogFragment.class);
        // Expects an open dialog; the message text is trimmed so that surrounding whitespace in
        // the layout or string does not affect comparisons.
        return ((TextView) dialog.getDialog().findViewById(R.id.message)).getText().toString().trim();
    }

    private static void ok(PartieActivity game) {
        // Presses the positive button and idles, so whatever that choice triggers has run before
        // the next step.
        shown(game, AlertDialogFragment.class).getDialog().findViewById(R.id.buttonAlertDialogPos).performClick();
        idle();
    }

    private static GameState gameOf(Intent intent) {
        // Reads the GameState an outgoing intent carries, under the same keys entry uses.
        return (GameState) intent.getBundleExtra("BUNDLE").getSerializable("PARAMS_PARTIE");
    }

    // ---------------------------------------------------------------- jobs

    /** A new game on a first install starts at 0; direct entry with its confirmation; stats saved per turn. */
    @Test
    public void newGameScoresDirectEntryAfterConfirmationAndSavesStats() throws Exception {
        // Only the score-change confirmation is turned on here, so the first throw must pass
        // through it.
        prefs().edit().putBoolean("CONFIRMATION_CHANGEMENT_SCORE", true).commit();
        // Target 50, step value 25, three misses allowed, two players.
        PartieActivity game = start(entry(form(50, 25, 3), store("ALICE", "BOB"))).get();

        assertEquals("0", score(game, "ALICE"));
        assertEquals("0", score(game, "BOB"));
        assertEquals("ALICE", current(game));
        // With nobody scored yet, each slot shows 0 points and 50 left (50 − 0).
        assertEquals(Arrays.asList("ALICE|Score : 0|Reste : 50", "BOB|Score : 0|Reste : 50"), strip(game, 2));

        // The score 5 is held back until the confirmation is accepted.
        play(game, 5);
        assertEquals(game.getString(R.string.changingScoreConfirm), dialog(game));
        ((CheckBox) shown(game, AlertDialogFragment.class).getDialog()
                .findViewById(R.id.checkBoxDontShowConfirmScoreAgain)).setChecked(true);
        // Ticking the box already writes false to the preference, before OK is pressed.
        assertFalse(prefs().getBoolean("CONFIRMATION_CHANGEMENT_SCORE", true));
        ok(game);
        assertEquals("5", score(game, "ALICE"));
        assertEquals("BOB", current(game));

        // With the preference now false, BOB's 3 is applied at once with no dialog.
        play(game, 3);
        assertNull(dialog(game));
        assertEquals("3", score(game, "BOB"));
        assertEquals("ALICE", current(game));

        // Waits until BOB's later throw of 3 appears in his hit distribution before reading
        // ALICE's stats, which come from the earlier turn.
        TestSupport.waitFor(() -> stored("BOB").getCareerStats().getHitDistribution().toList().get(3) == 1);
        Player alice = stored("ALICE");
        assertEquals(1, alice.getCareerStats().getGamesPlayed());
        assertEquals(1, alice.getCareerStats().getSoloGamesPlayed());
        assertEquals(1, (int) alice.getCareerStats().getHitDistribution().toList().get(5));
    }

    /** Single mode: zap, over the target, a hit clears the misses, elimination, exact target wins. */
    @Test
    public void singleRulesZapPallierMissesEliminationAndWin() throws Exception {
        // Target 20, step 10, three misses, zap on; turn order ALICE, BOB, CAROL.
        GameState params = form(20, 10, 3);
        params.setZapVariant(true);
        PartieActivity game = start(entry(params, store("ALICE", "BOB", "CAROL"))).get();

        // ALICE scores 12, then BOB reaches the same 12, which opens the zap dialog; after OK
        // ALICE shows 10.
        play(game, 12, 12);
        assertEquals(game.getString(R.string.zap), dialog(game));
        ok(game);
        assertEquals("10", score(game, "ALICE"));
        assertEquals("12", score(game, "BOB"));

        // CAROL misses (miss 1). ALICE's 11 would make 10 + 11 = 21, over 20, and she is left at
        // 10.
        play(game, 0, 11);
        assertEquals("10", score(game, "ALICE"));

        // Running totals: CAROL's 5 clears her first miss, and ALICE reaches 13 and BOB 16. CAROL
        // then misses twice in a row, which is one short of the limit of 3 and brings up the
        // toast.
        play(game, 1, 5, 1, 1, 0, 1, 1, 0, 1, 1);
        assertNull(dialog(game));
        assertEquals(String.format(game.getString(R.string.playerIsAlmostOut), "CAROL"), ShadowToast.getTextOfLatestToast());
        // CAROL's third consecutive miss reaches the limit and opens the elimination dialog; play
        // then returns to ALICE, skipping CAROL.
        play(game, 0);
        assertEquals(game.getString(R.string.elimination), dialog(game));
        ok(game);
        assertEquals("ALICE", current(game));

        // ALICE's 13 + 7 = 20 hits the target exactly and the end screen is started.
        play(game, 7);
        assertEquals(FinActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // Waits for the win to be stored before reading the zap and elimination statistics from
        // the same save.
        TestSupport.waitFor(() -> stored("ALICE").getCareerStats().getGamesWon() == 1);
        Player alice = stored("ALICE");
        Player bob = stored("BOB");
        assertEquals(1, alice.getCareerStats().getZapsReceived());
        assertEquals("BOB", alice.getCareerStats().getTormentors().get(0).getName());
        assertEquals(1, bob.getCareerStats().getZapsDone());
        assertEquals("ALICE", bob.getCareerStats().getVictims().get(0).getName());
        assertEquals(1, stored("CAROL").getCareerStats().getEliminations());
    }

    /** With the reset penalty and absolute elimination, a hit keeps the misses and the limit sends score and misses to 0. */
    @Test
    public void resetPenaltyWithAbsoluteElimination() throws Exception {
        // Target 50, step 25, but only two misses allowed, with the reset penalty and absolute
        // elimination.
        GameState params = form(50, 25, 2);
        params.setPenaltyResetScore(true);
        params.setAbsoluteElimination(true);
        PartieActivity game = start(entry(params, store("ALICE", "BOB"))).get();

        // ALICE misses (miss 1), BOB 5, ALICE 4, BOB 1. ALICE's score is 4, but under the reset
        // penalty her hit does not clear the miss.
        play(game, 0, 5, 4, 1);
        assertEquals("4", score(game, "ALICE"));
        // Her second miss reaches the limit of 2. The penalty dialog shows and her score is
        // already 0 before OK; had the hit cleared the miss, this would only be miss 1.
        play(game, 0);
        assertEquals(game.getString(R.string.penalty), dialog(game));
        assertEquals("0", score(game, "ALICE"));
        ok(game);
        // After the penalty she stays in the game and the turn passes to BOB.
        assertEquals("BOB", current(game));
    }

    /** Team mode: players take turns across teams, points go to their team. */
    @Test
    public void teamModeScoresTeamsWithPlayersAlternating() throws Exception {
        // Four players stored in the order that becomes the turn order: ALICE, BOB, CAROL, DAVE.
        List<Player> players = store("ALICE", "BOB", "CAROL", "DAVE");
        GameState params = form(30, 15, 3);
        params.setTeamMode(true);
        params.setPlayersPerTeam(2);
        // Red (id 0) gets ALICE and CAROL, blue (id 1) gets BOB and DAVE, so turns alternate
        // between the teams.
        ArrayList<Player> red = new ArrayList<>(Arrays.asList(players.get(0), players.get(2)));
        ArrayList<Player> blue = new ArrayList<>(Arrays.asList(players.get(1), players.get(3)));
        // The activity is built directly rather than through start(); the wait is on the strip
        // showing ALICE in the first slot.
        ActivityController<PartieActivity> controller = Robolectric.buildActivity(PartieActivity.class,
                entry(params, players, new Team(0, red, new ArrayList<>(), 0, 0, false, "#FF0000"),
                        new Team(1, blue, new ArrayList<>(), 0, 0, false, "#0000FF"))).setup();
        PartieActivity game = controller.get();
        TestSupport.waitFor(() -> strip(game, 1).get(0).startsWith("ALICE"));

        // ALICE 5 goes to red, BOB 3 to blue, and CAROL 4 to red, so red has 5 + 4 = 9 and blue
        // has 3. With target 30 that leaves 21 and 27, shown on every member's slot.
        play(game, 5, 3, 4);
        List<String> teams = new ArrayList<>();
        for (View row : rows(game)) {
            teams.add(text(row, R.id.idEquipe) + "=" + text(row, R.id.scoreEquipe));
        }
        assertEquals(Arrays.asList("0=9", "1=3"), teams);
        assertEquals(Arrays.asList("ALICE|Score de l'équipe : 9|Reste : 21", "BOB|Score de l'équipe : 3|Reste : 27",
                "CAROL|Score de l'équipe : 9|Reste : 21", "DAVE|Score de l'équipe : 3|Reste : 27"), strip(game, 4));
    }

    /** Pin-by-pin entry, and the pins reach the game's pin statistics. */
    @Test
    public void pinByPinEntryScoresAndCountsPins() throws Exception {
        // Turns off direct entry, so buttons select pins and the pending score is checked before
        // it counts.
        prefs().edit().putBoolean("MODE_SAISIE_SCORE_OLD_SCHOOL", false).commit();
        PartieActivity game = start(entry(form(50, 25, 3), store("ALICE", "BOB"))).get();
        TextView pending = game.findViewById(R.id.tvScoreAValider);

        // Pins 3 and 7 together show 2, a third tap shows 3, button 0 shows 0, and a single pin 9
        // then shows its own number, 9.
        play(game, 3, 7);
        assertEquals("2", pending.getText().toString());
        play(game, 7);
        assertEquals("3", pending.getText().toString());
        play(game, 0);
        assertEquals("0", pending.getText().toString());
        play(game, 9);
        assertEquals("9", pending.getText().toString());
        assertEquals("0", score(game, "ALICE"));
        // Tapping the pending value applies it, moves the turn to BOB and hides the field.
        tap(game, R.id.tvScoreAValider);
        assertEquals("9", score(game, "ALICE"));
        assertEquals("BOB", current(game));
        assertEquals(View.INVISIBLE, pending.getVisibility());

        tap(game, R.id.buttonStatsParties);
        Intent stats = shadowOf(game).getNextStartedActivity();
        assertEquals(StatsPartieActivity.class.getName(), stats.getComponent().getClassName());
        // The game state passed to the statistics screen records one knock of pin 9; the career
        // distribution is then awaited as well.
        assertEquals(1, (int) gameOf(stats).getPins().get(9));
        TestSupport.waitFor(() -> stored("ALICE").getCareerStats().getPinsKnockedDistribution().toList().get(9) == 1);
    }

    /** Undo with its confirmation, three throws back at most, each refusal with its message. */
    @Test
    public void undoRestoresUpToThreeThrows() throws Exception {
        // Only the undo confirmation is turned on.
        prefs().edit().putBoolean("CONFIRMATION_ANNULATION_DERNIER_COUP", true).commit();
        PartieActivity game = start(entry(form(50, 25, 3), store("ALICE", "BOB"))).get();

        // With no throw yet, undo shows a refusal message instead of the confirmation.
        tap(game, R.id.buttonUndo);
        assertEquals(game.getString(R.string.noReturnPossibleCauseGameStart), dialogMessage(game));
        ok(game);

        // ALICE 5, BOB 6, ALICE 5 + 7 = 12, BOB 6 + 8 = 14.
        play(game, 5, 6, 7, 8);
        assertEquals("12", score(game, "ALICE"));
        // Each undo must be confirmed, and the three undos remove BOB's 8, ALICE's 7 and BOB's 6.
        for (int i = 0; i < 3; i++) {
            tap(game, R.id.buttonUndo);
            assertEquals(game.getString(R.string.cancelLastRoundConfirm), dialog(game));
            ok(game);
        }
        // What is left is ALICE's first throw, 5, with BOB at 0 and BOB to throw again.
        assertEquals("5", score(game, "ALICE"));
        assertEquals("0", score(game, "BOB"));
        assertEquals("BOB", current(game));
        // A fourth undo is refused with the three-throws-back message.
        tap(game, R.id.buttonUndo);
        assertEquals(game.getString(R.string.noReturnPossibleCauseThreeBackOnly), dialogMessage(game));
    }

    /** The next-player popup with points, points left and, in zap mode, the tormentors; "don't show again". */
    @Test
    public void nextPlayerPopupShowsPointsAndTormentors() throws Exception {
        // Only the next-player popup is turned on; target 20, step 10, zap on, two players.
        prefs().edit().putBoolean("POPUP_JOUEUR_SUIVANT", true).commit();
        GameState params = form(20, 10, 3);
        params.setZapVariant(true);
        PartieActivity game = start(entry(params, store("ALICE", "BOB"))).get();

        // ALICE 6, then BOB 5, after which the popup names ALICE with 6 points and 20 − 6 = 14
        // left.
        play(game, 6);
        shown(game, NextPlayerDialogFragment.class).dismiss();
        play(game, 5);
        NextPlayerDialogFragment popup = shown(game, NextPlayerDialogFragment.class);
        assertEquals("Au tour de ALICE", text(popup.getDialog().getWindow().getDecorView(), R.id.nextPlayerSentence));
        assertEquals("Score : 6", text(popup.getDialog().getWindow().getDecorView(), R.id.scoreJoueur));
        assertEquals("Reste : 14", text(popup.getDialog().getWindow().getDecorView(), R.id.pointRestant));
        popup.dismiss();

        // ALICE 6 + 3 = 9, then BOB 5 + 4 = 9 equals her score. The zap dialog is accepted and the
        // popup shows ALICE at 0, with BOB listed once as a tormentor.
        play(game, 3);
        shown(game, NextPlayerDialogFragment.class).dismiss();
        play(game, 4);
        ok(game);
        popup = shown(game, NextPlayerDialogFragment.class);
        View shownView = popup.getDialog().getWindow().getDecorView();
        assertEquals("Score : 0", text(shownView, R.id.scoreJoueur));
        assertEquals("BOB", text(shownView, R.id.tvPseudo3));
        assertEquals("1 fois", text(shownView, R.id.tvNombreDeFois3));
        ((CheckBox) shownView.findViewById(R.id.checkBoxDontShowNextPlayerAgain)).setChecked(true);
        popup.dismiss();
        assertFalse(prefs().getBoolean("POPUP_JOUEUR_SUIVANT", true));

        // ALICE's next throw brings no popup, since the preference is now off.
        play(game, 1);
        assertNull(shown(game, NextPlayerDialogFragment.class));
    }

    /** The stats button and a player's row open their screens; back asks before leaving. */
    @Test
    public void statsScreensAndBackConfirmation() throws Exception {
        // After ALICE's 4 the first ranking row is ALICE, which the row click below relies on.
        ActivityController<PartieActivity> controller = start(entry(form(50, 25, 3), store("ALICE", "BOB")));
        PartieActivity game = controller.get();
        play(game, 4);

        ListView list = game.findViewById(android.R.id.list);
        // A click on row 0 starts the player statistics screen with ALICE under "JOUEUR_STATS".
        list.performItemClick(rows(game).get(0), 0, 0);
        Intent player = shadowOf(game).getNextStartedActivity();
        assertEquals(StatsJoueurActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("ALICE", ((Player) player.getBundleExtra("BUNDLE").getSerializable("JOUEUR_STATS")).getName());
        // After a pause and resume, ALICE's row must again show her stored photo colour, rgb(0,
        // 120, 200).
        controller.pause().resume();
        TestSupport.waitFor(() -> photoColor(rows(game).get(0)) == Color.rgb(0, 120, 200));

        tap(game, R.id.buttonStatsParties);
        Intent stats = shadowOf(game).getNextStartedActivity();
        assertEquals(StatsPartieActivity.class.getName(), stats.getComponent().getClassName());
        // The game statistics screen receives the current state, where the first player has 4
        // points.
        assertEquals("4", String.valueOf(gameOf(stats).getPlayers().get(0).getPoints()));

        // Back only opens the exit confirmation; the activity is finishing only after OK.
        game.onBackPressed();
        assertEquals(game.getString(R.string.exitConfirm), dialog(game));
        assertFalse(game.isFinishing());
        ok(game);
        assertTrue(game.isFinishing());
    }

    /** On a tablet in landscape: the game's statistics and a player's statistics in the side panel. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletStatsOpenInSidePanel() throws Exception {
        // On a large landscape screen, the side panel starts on game statistics with the stats
        // button disabled.
        ActivityController<PartieActivity> controller = start(entry(form(50, 25, 3), store("ALICE", "BOB")));
        PartieActivity game = controller.get();
        View statsButton = game.findViewById(R.id.buttonStatsParties);
        assertTrue(game.getSupportFragmentManager().findFragmentById(R.id.layoutFragmentStats) instanceof StatsFragment);
        assertFalse(statsButton.isEnabled());
        play(game, 4);

        ListView list = game.findViewById(android.R.id.list);
        // A click on the second row replaces the panel with player statistics and enables the
        // stats button, without starting any activity.
        list.performItemClick(rows(game).get(1), 1, 1);
        idle();
        assertTrue(game.getSupportFragmentManager().findFragmentById(R.id.layoutFragmentStats) instanceof PlayerStatsFragment);
        assertTrue(statsButton.isEnabled());
        assertNull(shadowOf(game).getNextStartedActivity());
        // Rotation keeps the player's statistics in the panel.
        game = controller.recreate().get();
        idle();
        assertTrue(game.getSupportFragmentManager().findFragmentById(R.id.layoutFragmentStats) instanceof PlayerStatsFragment);
        statsButton = game.findViewById(R.id.buttonStatsParties);

        // The stats button brings the panel back to game statistics and is disabled again.
        tap(game, R.id.buttonStatsParties);
        assertTrue(game.getSupportFragmentManager().findFragmentById(R.id.layoutFragmentStats) instanceof StatsFragment);
        assertFalse(statsButton.isEnabled());
    }

    /** Rotation keeps the game as it was. */
    @Test
    public void rotationKeepsTheGame() throws Exception {
        ActivityController<PartieActivity> controller = start(entry(form(50, 25, 3), store("ALICE", "BOB")));
        // ALICE scores 5 before the activity is recreated.
        play(controller.get(), 5);
        controller.recreate();
        PartieActivity game = controller.get();
        // Waits for the recreated activity's ranking before checking that ALICE's 5 and BOB's turn
        // were kept.
        TestSupport.waitFor(() -> current(game) != null);
        assertEquals("5", score(game, "ALICE"));
        assertEquals("BOB", current(game));
    }

    /** A set's end opens the set-end screen with the set won; the last set ends the match. */
    @Test
    public void setEndOpensSetScreenAndLastSetEndsTheMatch() throws Exception {
        // Target 20, two sets, set type 0, starting at set 1.
        GameState params = form(20, 10, 3);
        params.setPlayedInSets(true);
        params.setNumberOfSets(2);
        params.setSetType(0);
        params.setCurrentSet(1);
        List<Player> players = store("ALICE", "BOB");
        PartieActivity game = start(entry(params, players)).get();
        assertEquals(game.getString(R.string.ranking) + " - " + String.format(game.getString(R.string.setNumberXofY), 1, 2),
                ((TextView) game.findViewById(R.id.tvRanking)).getText().toString());

        // ALICE 12, BOB 1, then ALICE 12 + 8 = 20 wins set 1. The set-end screen gets state for
        // set 2, the match is not over, and ALICE has 1 point.
        play(game, 12, 1, 8);
        Intent set = shadowOf(game).getNextStartedActivity();
        assertEquals(FinManche.class.getName(), set.getComponent().getClassName());
        GameState afterSet = gameOf(set);
        assertFalse(afterSet.isMatchOver());
        assertEquals(2, afterSet.getCurrentSet());
        assertEquals(Integer.valueOf(1), afterSet.getPointsById().get(players.get(0).getId()));
    }

    /** Summed points: the match, not the last set, decides who is credited with the win. */
    @Test
    public void summedPointsMatchCreditsTheMatchWinner() throws Exception {
        // The match is in its second and last set with set type 2, carrying 20 points for ALICE
        // and 5 for BOB.
        List<Player> players = store("ALICE", "BOB");
        GameState params = form(20, 10, 3);
        params.setPlayedInSets(true);
        params.setNumberOfSets(2);
        params.setSetType(2);
        params.setCurrentSet(2);
        params.getPointsById().put(players.get(0).getId(), 20);
        params.getPointsById().put(players.get(1).getId(), 5);
        PartieActivity game = start(entry(params, players)).get();

        // ALICE 12, BOB 12, ALICE 13, then BOB 12 + 8 = 20 wins the set. Match totals are ALICE 20
        // + 13 = 33 and BOB 5 + 20 = 25, so ALICE is credited with the win and BOB gets none.
        play(game, 12, 12, 1, 8);
        GameState end = gameOf(shadowOf(game).getNextStartedActivity());
        assertTrue(end.isMatchOver());
        assertEquals(Integer.valueOf(33), end.getPointsById().get(players.get(0).getId()));
        TestSupport.waitFor(() -> stored("ALICE").getCareerStats().getGamesWon() == 1);
        assertEquals(0, stored("BOB").getCareerStats().getGamesWon());
    }

    /** A game without sets ends on the end screen, after the score sheet export when that setting is on. */
    @Test
    public void gameEndExportsSheetAndOpensEndScreen() throws Exception {
        // Turns on the score sheet export before the game starts.
        prefs().edit().putBoolean("EXPORT_TO_EXCEL", true).commit();
        PartieActivity game = start(entry(form(20, 10, 3), store("ALICE", "BOB"))).get();
        // ALICE 12, BOB 1, ALICE 20 ends the game; exactly one .xls file must be in the
        // FinnishPins folder of external storage.
        play(game, 12, 1, 8);
        Intent end = shadowOf(game).getNextStartedActivity();
        assertEquals(FinActivity.class.getName(), end.getComponent().getClassName());
        File[] sheets = new File(Environment.getExternalStorageDirectory(), "FinnishPins").listFiles();
        assertNotNull(sheets);
        assertEquals(1, sheets.length);
        assertTrue(sheets[0].getName().endsWith(".xls"));
    }

    /** A strip slot reused for a player with no photo (one carried over from an old version) shows the default picture. */
    @Test
    public void reusedStripSlotOfAPlayerWithoutPhotoShowsTheDefaultPicture() throws Exception {
        // ALICE is stored with a photo, and BOB is saved separately with a null photo.
        List<Player> players = store("ALICE");
        Players added = new Players();
        ScoreRepository.getInstance(app).savePlayerRecord(added, GameUtils.createPlayer(2, "BOB", null));
        TestSupport.waitFor(() -> !added.players.isEmpty());
        players.add(stored("BOB"));
        PartieActivity game = start(entry(form(50, 25, 3), players)).get();

        RecyclerView strip = game.findViewById(R.id.listeTourJoueurs);
        // One holder is bound first to ALICE and then rebound to BOB. The image must be the
        // user_no_photo resource, so ALICE's photo does not carry over to BOB's slot.
        RecyclerView.ViewHolder holder = strip.getAdapter().createViewHolder(strip, 0);
        strip.getAdapter().bindViewHolder(holder, 0);
        strip.getAdapter().bindViewHolder(holder, 1);
        assertEquals("BOB", text(holder.itemView, R.id.tourJoueurpseudo));
        assertEquals(R.drawable.user_no_photo, shadowOf(((android.widget.ImageView) holder.itemView
                .findViewById(R.id.tourJoueurPhoto)).getDrawable()).getCreatedFromResId());
    }
}
