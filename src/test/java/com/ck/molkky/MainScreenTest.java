/*
 * Drives the launcher activity under Robolectric and checks what a user sees and what it starts:
 * the set-up form's defaults, its validation, the GameState it hands to player entry, the info
 * dialogs, the dialogs tied to the start count, the menu, and the rules and credits screens. Every
 * test starts through launch(), which resolves the manifest's launcher intent and idles the main
 * looper so posted work such as dialogs has run before assertions. The migration tests write
 * old-format player and photo files with ObjectFileStore before launching. They then wait for the
 * VERSION_JOUEURS preference to read "V3" and load players back through ScoreRepository.
 * Preferences written by one launch are read by the next launch within the same test.
 */
package com.ck.molkky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcel;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.ck.molkky.activities.Credits;
import com.ck.molkky.activities.MainActivity;
import com.ck.molkky.activities.MesPreferencesActivity;
import com.ck.molkky.activities.SaisieJoueurs;
import com.ck.molkky.database.ScoreRepository;
import com.ck.molkky.model.GameState;
import com.ck.molkky.util.ObjectFileStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The launcher's screen: set-up form, info buttons, first-start work, rules, menu and credits. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Robolectric's application context; it backs the package manager lookup, the saved files and
     * the repository.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The default preferences, polled for the migration marker and read for the rating flag the
     * activity writes.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void setUp() throws Exception {
        // Runs before each test so the players counted by storedPlayers come from what that test
        // wrote and migrated.
        TestSupport.resetDatabase();
    }

    /** Starts what the manifest marks MAIN/LAUNCHER, as the home screen does. */
    private MainActivity launch() {
        // Resolving through the package manager makes the test fail if the manifest stops marking
        // MainActivity as the launcher, instead of building the class directly.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the form, its
        // first-start work and any dialog are in place.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Flushes work posted to the main thread during resume; without it the start-count dialogs
        // would not yet be showing when a test reads ShadowDialog.getLatestDialog().
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads a TextView or EditText by id as a plain string for comparison with literals and
     * resources.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets an EditText as if typed, so the check on OK reads it; an empty string stands for a
     * field left blank.
     */
    private static void type(android.app.Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * alertTitle is the title view inside the shown dialog's own layout.
     */
    private static String dialogTitle(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    private static String dialogMessage(Dialog dialog) {
        // Trimmed so whitespace around the body text does not break equality with the resource
        // string.
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString().trim();
    }

    @Test
    public void launcherOpensOnAFreshInstallWithTheGameSetUpForm() {
        MainActivity activity = launch();

        // Fresh install defaults: 50 points to win, 25 for the pallier, sets and teams unchecked.
        assertEquals("50", text(activity, R.id.nbrPointsGagne));
        assertEquals("25", text(activity, R.id.nbrPointsPallier));
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxSet)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxEquipe)).isChecked());
        Spinner penalty = activity.findViewById(R.id.spinner_typePenalite);
        // Two penalty choices with elimination first; the OK test picks index 1 to get the
        // score-reset penalty.
        assertEquals(activity.getString(R.string.penaltyElimination), penalty.getSelectedItem());
        assertEquals(2, penalty.getCount());
    }

    @Test
    public void okOpensPlayerEntryWithEveryChoiceOfTheForm() {
        MainActivity activity = launch();
        // Every field is moved off its default so each GameState getter below proves which widget
        // it came from.
        type(activity, R.id.nbrPointsGagne, "100");
        type(activity, R.id.nbrPointsPallier, "40");
        type(activity, R.id.nbrDroitErreur, "2");
        ((CheckBox) activity.findViewById(R.id.checkBoxSet)).setChecked(true);
        // The set-type spinner is the second child of layoutSpinner and is reached by position;
        // index 1 gives getSetType() == 1 below.
        type(activity, R.id.nbrSets, "3");
        ((Spinner) ((LinearLayout) activity.findViewById(R.id.layoutSpinner)).getChildAt(1)).setSelection(1);
        ((CheckBox) activity.findViewById(R.id.checkBoxEquipe)).setChecked(true);
        // The player-count field and the team-count spinner are also second children of their
        // layouts and are used once team mode is checked.
        EditText playerCount = (EditText) ((LinearLayout) activity.findViewById(R.id.layoutNbrJoueurs)).getChildAt(1);
        playerCount.setText("6");
        // 6 players: 3 teams of 2 or 2 teams of 3
        Spinner teams = (Spinner) ((LinearLayout) activity.findViewById(R.id.layoutNbrEquipe)).getChildAt(1);
        // With 6 players the first two entries are 3 and 2, so index 1 picks 2 teams, which the
        // GameState reports as 2 teams of 3 players.
        assertEquals(Arrays.asList(3, 2), Arrays.asList(teams.getItemAtPosition(0), teams.getItemAtPosition(1)));
        teams.setSelection(1);
        ((CheckBox) activity.findViewById(R.id.checkBoxZap)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.checkBoxElimination)).setChecked(true);
        ((Spinner) activity.findViewById(R.id.spinner_typePenalite)).setSelection(1);

        activity.findViewById(R.id.bOk).performClick();

        // getNextStartedActivity returns and removes the latest intent the activity started, here
        // the one sent by OK.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaisieJoueurs.class.getName(), next.getComponent().getClassName());
        // The whole configuration travels as one serialized GameState under PARAMS_PARTIE inside
        // the BUNDLE extra.
        GameState game = (GameState) next.getBundleExtra("BUNDLE").getSerializable("PARAMS_PARTIE");
        assertEquals(100, game.getTargetScore());
        assertEquals(40, game.getPallier());
        assertEquals(2, game.getMissLimit());
        assertTrue(game.isPlayedInSets());
        assertEquals(3, game.getNumberOfSets());
        assertEquals(1, game.getSetType());
        // A new game begins at set 1 although 3 sets were chosen.
        assertEquals(1, game.getCurrentSet());
        assertTrue(game.isZapVariant());
        assertTrue(game.isAbsoluteElimination());
        // Penalty index 1 maps to resetting the score rather than elimination.
        assertTrue(game.isPenaltyResetScore());
        assertTrue(game.isTeamMode());
        assertEquals(6, game.getNumberOfPlayers());
        assertEquals(2, game.getNumberOfTeams());
        assertEquals(3, game.getPlayersPerTeam());
    }

    @Test
    public void eachInvalidEntryShowsItsOwnMessageAndOpensNothing() {
        MainActivity activity = launch();
        // target, pallier, misses, sets (null = off), players in team mode (null = off), message
        Object[][] cases = {
                {"", "25", "3", null, null, R.string.nbrPointToReachUnknown},
                {"50", "25", "3", "", null, R.string.nbrSetUnknown},
                {"50", "25", "3", "1", null, R.string.cannotPlayWithThisSetNumber},
                {"50", "25", "3", null, "", R.string.nbrPlayerUnknown},
                {"50", "", "3", null, null, R.string.nbrPallierPointUnknown},
                {"50", "50", "3", null, null, R.string.pallierScoreCannotBeHigherToScoreToReach},
                {"50", "25", "3", null, "7", R.string.cannotPlayInTeamWithThisPlayerNumber},
                // 25 players only split into 5 teams of 5: too many players per team
                {"50", "25", "3", null, "25", R.string.cannotPlayInTeamWithThisPlayerNumber},
                {"201", "25", "3", null, null, R.string.pointToReachIsLimitedto200},
                {"150", "101", "3", null, null, R.string.pallierPointIsLimitedto100},
                {"50", "25", "", null, null, R.string.nbrMissUnknown},
                {"50", "25", "0", null, null, R.string.cannotPlayWithThisNbrMiss},
        };
        CheckBox sets = activity.findViewById(R.id.checkBoxSet);
        CheckBox team = activity.findViewById(R.id.checkBoxEquipe);
        // Each row triggers one message. For example, 50/50 fails because the pallier must stay
        // below the target, 201 passes the 200-point cap, 150/101 passes the 100-point pallier
        // cap, and 7 players give the same team message as 25.
        for (Object[] c : cases) {
            // One activity serves every row, so both boxes are cleared first and no earlier row's
            // sets or team values leak into this one.
            sets.setChecked(false);
            team.setChecked(false);
            type(activity, R.id.nbrPointsGagne, (String) c[0]);
            type(activity, R.id.nbrPointsPallier, (String) c[1]);
            type(activity, R.id.nbrDroitErreur, (String) c[2]);
            // null leaves sets off; an empty string checks the box but leaves the count blank
            // (nbrSetUnknown), and "1" gives the too-few-sets message.
            if (c[3] != null) {
                sets.setChecked(true);
                type(activity, R.id.nbrSets, (String) c[3]);
            }
            if (c[4] != null) {
                team.setChecked(true);
                ((EditText) ((LinearLayout) activity.findViewById(R.id.layoutNbrJoueurs)).getChildAt(1))
                        .setText((String) c[4]);
            }

            activity.findViewById(R.id.bOk).performClick();

            // The row itself is the failure message, so a failing case is named; the latest toast
            // must be this row's own text.
            assertEquals(Arrays.toString(c), activity.getString((Integer) c[5]), ShadowToast.getTextOfLatestToast());
            // null shows that OK started nothing for this row despite the invalid input.
            assertNull(Arrays.toString(c), shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void theFourInfoButtonsShowTheirExplanations() {
        MainActivity activity = launch();
        // Each row holds the info button id, the expected dialog title and the expected message.
        int[][] buttons = {
                {R.id.infoSet, R.string.sets, R.string.infoSets},
                {R.id.infoEquipe, R.string.gameInTeam, R.string.infoJeuEquipe},
                {R.id.infoZap, R.string.varianteZap, R.string.infoJeuZap},
                {R.id.infoElimination, R.string.varianteAbsoluteElimination, R.string.infoEliminationAbsolue},
        };
        for (int[] b : buttons) {
            activity.findViewById(b[0]).performClick();
            // Idling lets the dialog actually show before it is inspected.
            shadowOf(Looper.getMainLooper()).idle();

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(b[1]), dialogTitle(dialog));
            assertEquals(activity.getString(b[2]), dialogMessage(dialog));
            // The dialog's positive button closes it; the next idle runs the dismissal so
            // isShowing() is false before the next button is tried.
            dialog.findViewById(R.id.buttonAlertDialogPos).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
    }

    /** A v1 player as the first versions wrote it, through its own Parcelable constructor. */
    private static Player v1Player(int id, String name, int gamesPlayed, int[] hits, int[] pins,
                                   Map<String, Integer> victims, Map<String, Integer> tormentors) {
        // PlayerStats.CREATOR reads values back in the order written here, so this sequence of
        // writes is the layout and must not be reordered.
        Parcel stats = Parcel.obtain();
        // The creation date string, checked later as the migrated career creation date.
        stats.writeString("01-02-2015");
        // Seven counters, the first being games played; the others are fixed, differing values so
        // the migration test can tell fields apart.
        for (int counter : new int[]{gamesPlayed, 6, 4, 3, 2, 1, 5}) {
            stats.writeInt(counter);
        }
        // Null arrays are allowed, as BOB and CARL show; writeIntArray then writes only a null
        // marker.
        stats.writeIntArray(hits);
        stats.writeIntArray(pins);
        stats.writeInt(7);
        stats.writeInt(8);
        // Victims then tormentors, each as a size followed by name and count pairs.
        for (Map<String, Integer> map : Arrays.asList(victims, tormentors)) {
            stats.writeInt(map.size());
            for (Map.Entry<String, Integer> e : map.entrySet()) {
                stats.writeString(e.getKey());
                stats.writeInt(e.getValue());
            }
        }
        // Rewinds so the creator reads from the first written value; without it reading would
        // start past the end of the data.
        stats.setDataPosition(0);
        // The player parcel carries the id, the name, two ints, an empty string list and two zero
        // bytes, then the stats as a Serializable.
        Parcel player = Parcel.obtain();
        player.writeInt(id);
        player.writeString(name);
        player.writeInt(0);
        player.writeInt(0);
        player.writeSerializable(new ArrayList<String>());
        player.writeByte((byte) 0);
        player.writeByte((byte) 0);
        player.writeSerializable(PlayerStats.CREATOR.createFromParcel(stats));
        player.setDataPosition(0);
        // The resulting v1 Player is what the old Joueurs.ser list held.
        return Player.CREATOR.createFromParcel(player);
    }

    /**
     * Photos carry the player id they belong to; the migration test pairs photo 1 with player 1
     * and photo 2 with player 2.
     */
    private static UserPhoto photo(int id, byte... data) {
        UserPhoto photo = new UserPhoto();
        photo.setPhotoId(id);
        photo.setPhotoData(data);
        return photo;
    }

    private List<com.ck.molkky.model2.Player> storedPlayers() throws Exception {
        // loadPlayersForStats delivers its list through a callback, so the result is held in an
        // AtomicReference and polled until non-null.
        AtomicReference<List<com.ck.molkky.model2.Player>> loaded = new AtomicReference<>();
        ScoreRepository.getInstance(context).loadPlayersForStats(loaded::set);
        TestSupport.waitFor(() -> loaded.get() != null);
        List<com.ck.molkky.model2.Player> players = new ArrayList<>(loaded.get());
        // Sorting by name makes positions predictable, e.g. ALICE at 0 and BOB at 1.
        players.sort((a, b) -> a.getName().compareTo(b.getName()));
        return players;
    }

    @Test
    public void firstStartMovesV1PlayersWithStatsVictimsTormentorsAndPhotosIntoTheDatabase() throws Exception {
        int[] hits = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
        int[] pins = {13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1};
        Map<String, Integer> aliceVictims = new HashMap<>();
        aliceVictims.put("BOB", 2);
        Map<String, Integer> aliceTormentors = new HashMap<>();
        aliceTormentors.put("BOB", 1);
        // Old format: a list of v1 Player objects in Joueurs.ser, and UserPhoto objects in
        // Photos.ser.
        ObjectFileStore.saveObject(context, new ArrayList<Object>(Arrays.asList(
                v1Player(1, "ALICE", 10, hits, pins, aliceVictims, aliceTormentors),
                v1Player(2, "BOB", 4, null, null, new HashMap<>(), new HashMap<>()))), "Joueurs.ser");
        ObjectFileStore.saveObject(context, new ArrayList<>(Arrays.asList(
                photo(1, (byte) 1, (byte) 2), photo(2, (byte) 3))), "Photos.ser");

        launch();
        // The migration finishes in the background after launch; VERSION_JOUEURS reading "V3"
        // marks its end.
        TestSupport.waitFor(() -> "V3".equals(prefs.getString("VERSION_JOUEURS", "")));

        // Both old files are removed once migrated.
        assertFalse(context.getFileStreamPath("Joueurs.ser").exists());
        assertFalse(context.getFileStreamPath("Photos.ser").exists());
        List<com.ck.molkky.model2.Player> players = storedPlayers();
        assertEquals(2, players.size());
        com.ck.molkky.model2.Player alice = players.get(0);
        assertEquals("ALICE", alice.getName());
        assertEquals(1, alice.getId());
        // Ids and photos carry over: player 1 gets bytes {1, 2}, player 2 gets {3}.
        assertTrue(Arrays.equals(new byte[]{1, 2}, alice.getPhoto()));
        assertEquals("01-02-2015", alice.getCareerStats().getCreationDate());
        assertEquals(10, alice.getCareerStats().getGamesPlayed());
        assertEquals(5, alice.getCareerStats().getEliminations());
        assertEquals(7, alice.getCareerStats().getZapsDone());
        // hits[12] = 13 lands in the hit distribution's getHits13 and pins[12] = 1 in the pins
        // one, so array index 12 is the 13 bucket in both.
        assertEquals(13, alice.getCareerStats().getHitDistribution().getHits13());
        assertEquals(1, alice.getCareerStats().getPinsKnockedDistribution().getHits13());
        // The victims entry BOB→2 becomes one victim with zap count 2; the tormentor entry BOB→1
        // becomes one tormentor with count 1.
        assertEquals(1, alice.getCareerStats().getVictims().size());
        assertEquals("BOB", alice.getCareerStats().getVictims().get(0).getName());
        assertEquals(2, alice.getCareerStats().getVictims().get(0).getZapCount());
        assertEquals(1, alice.getCareerStats().getTormentors().size());
        assertEquals(1, alice.getCareerStats().getTormentors().get(0).getZapCount());
        com.ck.molkky.model2.Player bob = players.get(1);
        assertEquals(2, bob.getId());
        assertTrue(Arrays.equals(new byte[]{3}, bob.getPhoto()));
        assertEquals(4, bob.getCareerStats().getGamesPlayed());
    }

    @Test
    public void firstStartMovesV1PlayersWithoutAPhotosFile() throws Exception {
        // Only Joueurs.ser is written; launch must still reach V3 when no photos file exists.
        ObjectFileStore.saveObject(context, new ArrayList<Object>(Arrays.asList(
                v1Player(3, "CARL", 2, null, null, new HashMap<>(), new HashMap<>()))), "Joueurs.ser");

        launch();
        TestSupport.waitFor(() -> "V3".equals(prefs.getString("VERSION_JOUEURS", "")));

        assertEquals("CARL", storedPlayers().get(0).getName());
    }

    @Test
    public void firstStartGivesEachV2NameItsOwnNumber() throws Exception {
        // Second format: Joueurs.ser holds only names.
        ObjectFileStore.saveObject(context, new ArrayList<Object>(Arrays.asList("ANNA", "BOB", "CLEO")), "Joueurs.ser");

        launch();
        TestSupport.waitFor(() -> "V3".equals(prefs.getString("VERSION_JOUEURS", "")));

        List<com.ck.molkky.model2.Player> players = storedPlayers();
        assertEquals(3, players.size());
        // Three names give three distinct ids.
        assertEquals(3, players.stream().mapToInt(com.ck.molkky.model2.Player::getId).distinct().count());
        for (com.ck.molkky.model2.Player player : players) {
            // A name-only player still gets a non-null photo and fresh stats with zero games.
            assertNotNull(player.getPhoto());
            assertEquals(0, player.getCareerStats().getGamesPlayed());
        }
        assertFalse(context.getFileStreamPath("Joueurs.ser").exists());
    }

    @Test
    public void updateNoticeThenDonationThenRatingPromptOnTheirStartCounts() {
        String appName = context.getString(R.string.app_name);

        launch();
        // Each launch within a test sees the preferences left by the previous one; the first start
        // shows a notice titled with the app name and version 1.0.
        assertEquals(context.getString(R.string.info) + " " + appName + " 1.0", dialogTitle(ShadowDialog.getLatestDialog()));

        launch();
        // The second start shows the thanks dialog instead.
        assertEquals(context.getString(R.string.thanksMeTitle), dialogTitle(ShadowDialog.getLatestDialog()));

        MainActivity third = launch();
        // The third start shows the rating prompt.
        Dialog vote = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.rate) + " " + appName + "?", dialogTitle(vote));
        // Accepting it starts a view intent for this package and stores
        // NE_PAS_AFFICHER_DIALOG_VOTE as true.
        vote.findViewById(R.id.buttonAlertDialogPos).performClick();

        Intent store = shadowOf(third).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ck.molkky", store.getDataString());
        assertTrue(prefs.getBoolean("NE_PAS_AFFICHER_DIALOG_VOTE", false));
    }

    @Test
    public void rulesButtonOpensTheRulesScreen() {
        MainActivity activity = launch();
        // The button only starts Regles; that intent is then used to build the screen and check it
        // shows the rules text.
        activity.findViewById(R.id.regles).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Regles.class.getName(), next.getComponent().getClassName());
        Regles rules = Robolectric.buildActivity(Regles.class, next).setup().get();
        assertEquals(rules.getString(R.string.texteRegles), text(rules, R.id.texteRegles));
    }

    @Test
    public void optionsMenuOpensSettingsAndCreditsAndQuits() {
        MainActivity activity = launch();

        // clickMenuItem returns true when the activity handled the item; each item's intent is
        // consumed before the next click.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.reglages));
        assertEquals(MesPreferencesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.credits));
        assertEquals(Credits.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Quit finishes the activity rather than starting another.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.quitter));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void creditsShowTheAuthorTheVersionAndTheContact() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.credits);

        // Credits is built from the intent the menu started; its version must read 1.0, the same
        // value as in the first-start notice title.
        Credits credits = Robolectric.buildActivity(Credits.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        assertEquals("DURAND Paul", text(credits, R.id.auteur));
        assertEquals("1.0", text(credits, R.id.version));
        assertEquals("paul.durand@mail.example", text(credits, R.id.contact));
    }
}
