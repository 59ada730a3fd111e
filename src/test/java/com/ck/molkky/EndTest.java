/*
 * Robolectric tests that play short games through PartieActivity and check the screens a game
 * opens when it ends: the end screen, the set-end screen, the game statistics and the shared
 * result. players() stores players in the database on a background thread and loads them back.
 * single() or teams() build the starting GameState, intent() packs that state into the extras,
 * play() taps the throws and returns the intent the game started, and open() builds the target
 * screen and waits for its result text. Each test empties the database and turns off the
 * preferences that would interrupt throws with popups, sound or vibration. Native graphics mode
 * makes bitmap pixels real, so photos and charts are checked pixel by pixel.
 */
package com.ck.molkky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ck.molkky.activities.FinActivity;
import com.ck.molkky.activities.FinManche;
import com.ck.molkky.activities.MainActivity;
import com.ck.molkky.activities.PartieActivity;
import com.ck.molkky.activities.StatsJoueurActivity;
import com.ck.molkky.activities.StatsPartieActivity;
import com.ck.molkky.database.MolkkyScorerDatabase;
import com.ck.molkky.game.GroupHelper;
import com.ck.molkky.game.TeamHelper;
import com.ck.molkky.model.GameState;
import com.ck.molkky.model.Team;
import com.ck.molkky.model2.Game;
import com.ck.molkky.model2.Player;
import com.ck.molkky.util.ColorPalette;
import com.ck.molkky.util.GameUtils;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * End of a set and of a game, the game's statistics and sharing. Each test plays a short game
 * through PartieActivity (pin-by-pin entry, to 20 with pallier 10) and opens the screen that the
 * game starts with the intent it built.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EndTest {

    /**
     * ALICE's photo colour differs from every other player's blue, so a pixel check shows whose
     * photo is drawn.
     */
    private static final int ALICE_COLOR = Color.rgb(0, 200, 0);

    /**
     * commit() writes the preferences synchronously, so the game already reads them switched off
     * when it starts.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("POPUP_JOUEUR_SUIVANT", false)
                .putBoolean("CONFIRMATION_CHANGEMENT_SCORE", false)
                .putBoolean("SONNERIE", false)
                .putBoolean("VIBREUR", false)
                .commit();
    }

    // ---- helpers ----

    private static <T> T off(Callable<T> work) throws Exception {
        // Runs the work on a new thread and waits at most 10 seconds. A slower call fails with a
        // timeout instead of hanging the test. Database calls are made this way instead of on the
        // test's own thread.
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        return task.get(10, TimeUnit.SECONDS);
    }


    /**
     * blockingGet waits for the loaded rows of the scorer table, each one a Game.
     */
    private static List<Game> stored() throws Exception {
        return off(() -> MolkkyScorerDatabase.getInstance(RuntimeEnvironment.getApplication())
                .getScorerDao().loadPlayers().blockingGet());
    }

    /**
     * Rebuilds each stored row into a Player and returns the first one with the given name, or
     * null when there is none.
     */
    private static Player stored(String name) throws Exception {
        for (Game game : stored()) {
            Player player = TeamHelper.buildPlayer(game);
            if (player.getName().equals(name)) {
                return player;
            }
        }
        return null;
    }

    /** Stores the players as player entry does (ALICE's photo is green) and loads them back in this order. */
    private static List<Player> players(String... names) throws Exception {
        // Ids run from 1 in the order of the names. Only the first player gets ALICE_COLOR,
        // whatever name is passed.
        for (int i = 0; i < names.length; i++) {
            Player player = GameUtils.createPlayer(i + 1, names[i], TestSupport.photo(i == 0 ? ALICE_COLOR : Color.BLUE));
            off(() -> {
                MolkkyScorerDatabase.getInstance(RuntimeEnvironment.getApplication()).getScorerDao().savePlayer(player);
                return null;
            });
        }
        // The players are reloaded from the database by name, so they carry the stored state and
        // come back in the order the names were given.
        List<Player> players = new ArrayList<>();
        for (String name : names) {
            players.add(stored(name));
        }
        return players;
    }

    /** The set-up form's GameState for a game to 20, pallier 10, 3 misses, with player entry's players. */
    private static GameState single(List<Player> players) {
        // A game to 20 points with pallier 10 and 3 misses allowed. ALICE reaches 20 with 12 plus
        // 8. The player list is copied, so later changes to the state do not alter the caller's
        // list.
        GameState params = new GameState();
        params.setNewGame(true);
        params.setTargetScore(20);
        params.setPallier(10);
        params.setMissLimit(3);
        params.setPlayers(new ArrayList<>(players));
        return params;
    }

    /** Two teams of two, as player entry builds them: ALICE and CAROL, BOB and DAVE. */
    private static GameState teams(List<Player> p) {
        // Positions 0 and 2 form team 0 and positions 1 and 3 form team 1, so play alternates
        // between teams: ALICE, BOB, CAROL, DAVE.
        GameState params = single(p);
        params.setTeamMode(true);
        params.setNumberOfPlayers(4);
        params.setNumberOfTeams(2);
        params.setPlayersPerTeam(2);
        List<Team> teams = new ArrayList<>();
        teams.add(team(0, p.get(0), p.get(2)));
        teams.add(team(1, p.get(1), p.get(3)));
        params.setTeams(teams);
        return params;
    }

    private static Team team(int id, Player a, Player b) {
        // The team id picks the palette colour. Both members and the team carry the same colour.
        String color = ColorPalette.COLORS.get(id);
        a.setTeamColor(color);
        b.setTeamColor(color);
        ArrayList<Player> members = new ArrayList<>();
        members.add(a);
        members.add(b);
        return new Team(id, members, new ArrayList<>(), 0, 0, false, color);
    }

    private static Intent intent(Class<?> screen, GameState game) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        Bundle bundle = new Bundle();
        // The bundle layout is the one carried() reads back: a bundle under BUNDLE, holding the
        // state under PARAMS_PARTIE.
        GroupHelper.clearPhotos(game);
        bundle.putSerializable("PARAMS_PARTIE", game);
        intent.putExtra("BUNDLE", bundle);
        return intent;
    }

    /**
     * Runs every task queued on the main looper, so the effects of a click are applied before the
     * next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One throw: taps the pin (button0 for a miss), then the pending total. */
    private static void pin(Activity game, int button) {
        // The pin button sets the pending score and a tap on the pending total confirms it. The
        // idle() lets the turn change, or the end of the game, complete.
        game.findViewById(button).performClick();
        game.findViewById(R.id.tvScoreAValider).performClick();
        idle();
    }

    private static PartieActivity start(Intent intent) {
        return Robolectric.buildActivity(PartieActivity.class, intent).setup().get();
    }

    /** Plays the throws in turn and returns the intent of the screen the game opens at its end. */
    private static Intent play(Intent intent, int... buttons) {
        // Throws are taken in the order given, one per turn, with the turn passing between
        // players. The assertion fails if the last throw did not end the game.
        PartieActivity game = start(intent);
        for (int button : buttons) {
            pin(game, button);
        }
        Intent next = shadowOf(game).getNextStartedActivity();
        assertNotNull("the game opened no end screen", next);
        return next;
    }

    /** ALICE 12, BOB miss, ALICE 8: ALICE wins with 20. */
    private static Intent aliceWins() throws Exception {
        // ALICE scores 12, BOB misses and ALICE scores 8, which reaches the target of 20.
        return play(intent(PartieActivity.class, single(players("ALICE", "BOB"))),
                R.id.button12, R.id.button0, R.id.button8);
    }

    private static <A extends Activity> A open(Class<A> screen, Intent intent) throws Exception {
        // A wrong end screen fails here, before anything is built. The result text is filled
        // asynchronously, so the test waits for it on screens that have one.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        A activity = Robolectric.buildActivity(screen, intent).setup().get();
        TextView result = activity.findViewById(R.id.texteFinal);
        if (result != null) {
            TestSupport.waitFor(() -> result.getText().length() > 0);
        }
        return activity;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // Builds the row at that position with no recycled view, so rows off screen can be read
        // too.
        return list.getAdapter().getView(position, null, list);
    }

    /** The dialog of the AlertDialogFragment the screen shows. */
    private static Dialog alert(FragmentActivity activity) {
        // Idling first commits the dialog's fragment transaction. The first AlertDialogFragment
        // found supplies the dialog.
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlertDialogFragment) {
                return ((AlertDialogFragment) fragment).getDialog();
            }
        }
        throw new AssertionError("no dialog shown");
    }

    /** Chooses a playing order in the order dialog and confirms it. */
    private static void chooseOrder(FragmentActivity activity, int option) {
        // The option is a choice inside the order dialog. The positive button confirms it, and the
        // idle() lets the next screen start.
        Dialog dialog = alert(activity);
        dialog.findViewById(option).performClick();
        dialog.findViewById(R.id.buttonAlertDialogPos).performClick();
        idle();
    }

    private static GameState carried(Intent intent) {
        return (GameState) intent.getBundleExtra("BUNDLE").getSerializable("PARAMS_PARTIE");
    }

    /** The rows of the game's statistics, once loaded. */
    private static ListAdapter stats(StatsPartieActivity activity) throws Exception {
        // The statistics list belongs to the StatsFragment set as the activity's content. Its
        // adapter arrives after a background computation.
        ListView list = ((StatsFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getListView();
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return list.getAdapter();
    }

    /**
     * Each statistics row is a map of string keys. The player sits under JOUEUR_STAT and the value
     * under VALEUR_STAT.
     */
    @SuppressWarnings("unchecked")
    private static Object value(ListAdapter adapter, int row, String key) {
        return ((HashMap<String, Object>) adapter.getItem(row)).get(key);
    }

    private static String statPlayer(ListAdapter adapter, int row) {
        return ((Player) value(adapter, row, "JOUEUR_STAT")).getName();
    }

    /** True when the distribution chart draws a bar in the row of that value (X = 0). */
    private static boolean bar(Bitmap chart, int value) {
        // The chart's height is split into 13 equal bands, with the band index equal to the value.
        // For example, a height of 260 gives bands of 20, so value 8 is sampled at y = 170. Any
        // non-white pixel there counts as a bar.
        int rowHeight = chart.getHeight() / 13;
        return chart.getPixel(102, rowHeight * value + rowHeight / 2) != Color.WHITE;
    }

    // ---- jobs ----

    @Test
    public void endOfGameShowsWinnerPhotoAndRanking() throws Exception {
        // ALICE is the only winner, so there is one photo. The colour at its centre proves it is
        // ALICE's, and a transparent corner shows it is cropped round. The ranking lists ALICE
        // with 20 above BOB.
        FinActivity fin = open(FinActivity.class, aliceWins());

        assertEquals("ALICE remporte la partie !", text(fin.getWindow().getDecorView(), R.id.texteFinal));
        LinearLayout photos = fin.findViewById(R.id.photoGagnant);
        assertEquals(1, photos.getChildCount());
        Bitmap photo = ((BitmapDrawable) ((ImageView) photos.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(ALICE_COLOR, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
        assertEquals(Color.TRANSPARENT, photo.getPixel(0, 0));
        ListView ranking = fin.findViewById(android.R.id.list);
        assertEquals(2, ranking.getAdapter().getCount());
        assertEquals("ALICE", text(row(ranking, 0), R.id.pseudoJoueur));
        assertEquals("20", text(row(ranking, 0), R.id.scoreJoueur));
        assertEquals("BOB", text(row(ranking, 1), R.id.pseudoJoueur));
    }

    @Test
    public void replayStartsTheSamePlayersFromZeroInTheChosenOrder() throws Exception {
        FinActivity fin = open(FinActivity.class, aliceWins());

        // Replay asks for a playing order. With the reversed order BOB starts, and every player's
        // points, misses and hits are reset. The end screen finishes itself.
        fin.findViewById(R.id.bReplay).performClick();
        chooseOrder(fin, R.id.ordreInverse);

        Intent next = shadowOf(fin).getNextStartedActivity();
        assertEquals(PartieActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(fin.isFinishing());
        GameState replay = carried(next);
        assertEquals("BOB", replay.getPlayers().get(0).getName());
        assertEquals("ALICE", replay.getPlayers().get(1).getName());
        for (Player player : replay.getPlayers()) {
            assertEquals(0, player.getPoints());
            assertEquals(0, player.getMisses());
            assertTrue(player.getHits().isEmpty());
        }
        // the new game opens with everyone at 0
        PartieActivity game = start(next);
        ListView ranking = game.findViewById(android.R.id.list);
        TestSupport.waitFor(() -> ranking.getAdapter() != null);
        assertEquals("0", text(row(ranking, 0), R.id.scoreJoueur));
        assertEquals("0", text(row(ranking, 1), R.id.scoreJoueur));
    }

    @Test
    public void cancelReturnsToTheGameWithTheWinningThrowUndone() throws Exception {
        // Cancel undoes only the winning throw, so the game reopens with ALICE back at 12 after
        // her first throw.
        FinActivity fin = open(FinActivity.class, aliceWins());

        fin.findViewById(R.id.bAnnuler).performClick();

        Intent back = shadowOf(fin).getNextStartedActivity();
        assertEquals(PartieActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(fin.isFinishing());
        PartieActivity game = start(back);
        ListView ranking = game.findViewById(android.R.id.list);
        TestSupport.waitFor(() -> ranking.getAdapter() != null);
        for (int i = 0; i < ranking.getAdapter().getCount(); i++) {
            if ("ALICE".equals(text(row(ranking, i), R.id.pseudoJoueur))) {
                assertEquals("12", text(row(ranking, i), R.id.scoreJoueur));
                return;
            }
        }
        throw new AssertionError("ALICE not listed");
    }

    @Test
    public void menuAndQuitSaveTheStatsAndLeave() throws Exception {
        // The same end intent is used twice. The first end screen tests Quit and the second tests
        // Menu.
        Intent end = aliceWins();
        FinActivity fin = open(FinActivity.class, end);
        fin.findViewById(R.id.bQuitter).performClick();
        assertTrue(fin.isFinishing());
        // The stats are saved asynchronously after Quit, so the test polls until ALICE's win
        // appears. The checked exception from stored() is rethrown unchecked, because the wait's
        // condition cannot throw it.
        TestSupport.waitFor(() -> {
            try {
                return stored("ALICE").getCareerStats().getGamesWon() == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(1, stored("ALICE").getCareerStats().getGamesPlayed());
        assertEquals(0, stored("BOB").getCareerStats().getGamesWon());

        FinActivity again = open(FinActivity.class, end);
        again.findViewById(R.id.bMenu).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void setsEndWithTheWinnerOfEachSetThenTheMatchResult() throws Exception {
        // A match of 2 sets, starting at set 1. The set type is given as 0.
        GameState params = single(players("ALICE", "BOB"));
        params.setPlayedInSets(true);
        params.setNumberOfSets(2);
        params.setSetType(0);
        params.setCurrentSet(1);

        // set 1: ALICE
        FinManche set = open(FinManche.class, play(intent(PartieActivity.class, params),
                R.id.button12, R.id.button0, R.id.button8));
        assertEquals("ALICE remporte la manche 1 sur 2 !", text(set.getWindow().getDecorView(), R.id.texteFinal));
        ListView list = set.findViewById(R.id.listeScore);
        assertEquals("ALICE", ((Player) list.getAdapter().getItem(0)).getName());
        // After a set that is not the last, only the next-set button shows and the menu button is
        // hidden.
        assertEquals(View.VISIBLE, set.findViewById(R.id.bNextSet).getVisibility());
        assertEquals(View.GONE, set.findViewById(R.id.bMenu).getVisibility());
        assertTrue(sharedQuote(set), sharedQuote(set).startsWith("ALICE a battu 1 joueur\nALICE a battu BOB(0) au Mölkky"));

        // the set's statistics
        set.findViewById(R.id.bStatsManche).performClick();
        StatsPartieActivity setStats = Robolectric.buildActivity(StatsPartieActivity.class,
                shadowOf(set).getNextStartedActivity()).setup().get();
        stats(setStats);
        assertEquals("Statistiques de la manche", setStats.getTitle().toString());
        assertFalse(set.isFinishing());

        // next set, order unchanged (the ranking): ALICE misses twice, BOB 12 then 8
        set.findViewById(R.id.bNextSet).performClick();
        chooseOrder(set, R.id.ordreInchange);
        Intent next = shadowOf(set).getNextStartedActivity();
        assertTrue(set.isFinishing());
        assertEquals(2, carried(next).getCurrentSet());
        FinManche end = open(FinManche.class, play(next, R.id.button0, R.id.button12, R.id.button0, R.id.button8));

        // one set each: the tie text, the final list with the sets won, menu and quit
        assertEquals("Les joueurs ALICE et BOB remportent la partie !", text(end.getWindow().getDecorView(), R.id.texteFinal));
        assertEquals(2, ((ListView) end.findViewById(R.id.listeScore)).getAdapter().getCount());
        assertEquals(View.GONE, end.findViewById(R.id.bNextSet).getVisibility());
        assertEquals(View.VISIBLE, end.findViewById(R.id.bMenu).getVisibility());
        assertEquals(View.VISIBLE, end.findViewById(R.id.bQuitter).getVisibility());
    }

    /** Plays a match of as many sets as given, each next set in the ranking's order; returns its end screen. */
    private static FinManche match(GameState params, int[]... sets) throws Exception {
        // The loop stops at the last set and returns its screen. Before that, each set's screen
        // starts the next set with the order unchanged.
        params.setPlayedInSets(true);
        params.setNumberOfSets(sets.length);
        params.setSetType(0);
        params.setCurrentSet(1);
        Intent next = intent(PartieActivity.class, params);
        for (int i = 0; ; i++) {
            FinManche screen = open(FinManche.class, play(next, sets[i]));
            if (i == sets.length - 1) {
                return screen;
            }
            screen.findViewById(R.id.bNextSet).performClick();
            chooseOrder(screen, R.id.ordreInchange);
            next = shadowOf(screen).getNextStartedActivity();
        }
    }

    private static String sharedQuote(Activity screen) {
        // Reads the quote from the share button's content.
        return ((ShareLinkContent) ((ShareButton) screen.findViewById(R.id.fb_share_button)).getShareContent()).getQuote();
    }

    /** The first player (team) wins sets 1 and 2 with 12 then 8; the second wins set 3. */
    private static final int[] FIRST_WINS = {R.id.button12, R.id.button0, R.id.button8};
    /**
     * FIRST_WINS: the first player scores 12, the second misses and the first scores 8.
     * SECOND_WINS: the first misses, the second scores 12, the first misses again and the second
     * scores 8.
     */
    private static final int[] SECOND_WINS = {R.id.button0, R.id.button12, R.id.button0, R.id.button8};

    @Test
    public void theMatchsShareNamesTheMatchWinnerNotTheLastSetsWinner() throws Exception {
        // ALICE wins two of three sets but loses the last one. The text and the quote must name
        // ALICE, not BOB, the winner of set 3.
        FinManche end = match(single(players("ALICE", "BOB")), FIRST_WINS, FIRST_WINS, SECOND_WINS);

        assertEquals("ALICE remporte la partie !", text(end.getWindow().getDecorView(), R.id.texteFinal));
        assertTrue(sharedQuote(end), sharedQuote(end).startsWith("ALICE a battu 1 joueur\nALICE a battu BOB au Mölkky"));
    }

    @Test
    public void theTeamMatchsShareNamesTheWinningTeamsPlayers() throws Exception {
        // In team mode, team 0 (ALICE and CAROL) wins the match. The quote starts with a space
        // before the names.
        FinManche end = match(teams(players("ALICE", "BOB", "CAROL", "DAVE")), FIRST_WINS, FIRST_WINS, SECOND_WINS);

        assertEquals("L'équipe 0 remporte la partie !", text(end.getWindow().getDecorView(), R.id.texteFinal));
        assertTrue(sharedQuote(end), sharedQuote(end).startsWith(" ALICE et CAROL ont battu 1 équipe"));
    }

    @Test
    public void aPlayerRowOpensThatPlayersCareerStats() throws Exception {
        FinActivity fin = open(FinActivity.class, aliceWins());
        ListView ranking = fin.findViewById(android.R.id.list);

        // Tapping BOB's ranking row starts his career page, with the player under JOUEUR_STATS in
        // the bundle.
        shadowOf(ranking).performItemClick(1);

        Intent page = shadowOf(fin).getNextStartedActivity();
        assertEquals(StatsJoueurActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("BOB", ((Player) page.getBundleExtra("BUNDLE").getSerializable("JOUEUR_STATS")).getName());
    }

    @Test
    public void teamEndShowsTheWinningTeamAndItsRowsOpenNoPlayer() throws Exception {
        // ALICE 12, BOB miss, CAROL 8: ALICE and CAROL's team wins
        Intent end = play(intent(PartieActivity.class, teams(players("ALICE", "BOB", "CAROL", "DAVE"))),
                R.id.button12, R.id.button0, R.id.button8);
        FinActivity fin = open(FinActivity.class, end);

        // The winning team's text, one photo per member, and a quote naming both members.
        assertEquals("L'équipe 0 remporte la partie !", text(fin.getWindow().getDecorView(), R.id.texteFinal));
        assertEquals(2, ((LinearLayout) fin.findViewById(R.id.photoGagnant)).getChildCount());
        assertTrue(sharedQuote(fin), sharedQuote(fin).startsWith("ALICE et CAROL ont battu 1 équipe"));

        ListView ranking = fin.findViewById(android.R.id.list);
        // In team mode, ranking rows are teams, so tapping one starts no screen.
        shadowOf(ranking).performItemClick(0);
        shadowOf(ranking).performItemClick(1);
        assertNull(shadowOf(fin).getNextStartedActivity());
    }

    @Test
    public void gameStatisticsShowTheValuesOfTheGamePlayed() throws Exception {
        FinActivity fin = open(FinActivity.class, aliceWins());
        fin.findViewById(R.id.bStatsPartie).performClick();
        Intent intent = shadowOf(fin).getNextStartedActivity();
        assertEquals(StatsPartieActivity.class.getName(), intent.getComponent().getClassName());
        ListAdapter stats = stats(Robolectric.buildActivity(StatsPartieActivity.class, intent).setup().get());

        // The statistics list has 24 rows. The game had three throws, two of them scoring, so the
        // value 3 in row 1 and the rate of 2 / 3 starting with 66 in row 2 both fit that game.
        assertEquals(24, stats.getCount());
        assertEquals("3", value(stats, 1, "VALEUR_STAT"));
        assertTrue((String) value(stats, 2, "VALEUR_STAT"), ((String) value(stats, 2, "VALEUR_STAT")).startsWith("66"));
        assertEquals("ALICE", statPlayer(stats, 4));   // most accurate
        assertEquals("BOB", statPlayer(stats, 5));     // least accurate
        assertEquals("ALICE", statPlayer(stats, 8));   // highest total
        assertEquals("(20)", value(stats, 8, "VALEUR_STAT"));
        assertEquals("------", statPlayer(stats, 12)); // no zap rows outside zap mode

        // score evolution: ALICE's line ends on the target with her photo
        Bitmap graph = (Bitmap) value(stats, 17, "VALEUR_STAT");
        // The sampled pixel of the score graph must be ALICE's photo colour, not BOB's blue.
        assertEquals(ALICE_COLOR, graph.getPixel(graph.getWidth() - 200, 10));
        // throws: X, 8 and 12; pins knocked: 0, 8 and 12
        Bitmap throwsChart = (Bitmap) value(stats, 19, "VALEUR_STAT");
        Bitmap pinsChart = (Bitmap) value(stats, 23, "VALEUR_STAT");
        // Both charts must show bars at 0 (BOB's miss), 8 and 12, and none at an unplayed value
        // such as 5.
        for (Bitmap chart : new Bitmap[] {throwsChart, pinsChart}) {
            assertTrue(bar(chart, 0));
            assertTrue(bar(chart, 8));
            assertTrue(bar(chart, 12));
            assertFalse(bar(chart, 5));
        }
        // the rows show
        ListView list = new ListView(fin);
        // A throwaway ListView serves only as the parent for building the rows.
        assertEquals("ALICE", text(stats.getView(4, null, list), R.id.tvNomJoueur));
        assertNotNull(((ImageView) stats.getView(17, null, list).findViewById(R.id.graph)).getDrawable());
    }

    @Test
    public void zapModeStatisticsShowTheZapperAndTheVictim() throws Exception {
        GameState params = single(players("ALICE", "BOB"));
        // With the zap variant on, ALICE scores 5 and BOB then scores 5 as well. The zap prompt is
        // confirmed, then the statistics open from the game screen itself.
        params.setZapVariant(true);
        PartieActivity game = start(intent(PartieActivity.class, params));
        pin(game, R.id.button5);
        pin(game, R.id.button5);                      // BOB lands on ALICE's 5: zap
        alert(game).findViewById(R.id.buttonAlertDialogPos).performClick();
        idle();

        game.findViewById(R.id.buttonStatsParties).performClick();
        ListAdapter stats = stats(Robolectric.buildActivity(StatsPartieActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get());

        // The zap rows now name BOB with one zap as the biggest zapper and ALICE as the victim.
        assertEquals("BOB", statPlayer(stats, 12));   // biggest zapper
        assertEquals("(1)", value(stats, 12, "VALEUR_STAT"));
        assertEquals("ALICE", statPlayer(stats, 14)); // victim
    }

    @Test
    public void shareCarriesTheResultAndTheSdkIsInitialisedByTheEndScreen() throws Exception {
        Intent end = aliceWins();
        // The SDK's private flag is cleared through reflection, so the assertion shows that
        // opening the end screen initialises the SDK, and not some earlier test.
        Field initialized = FacebookSdk.class.getDeclaredField("sdkInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);

        FinActivity fin = open(FinActivity.class, end);

        assertTrue(FacebookSdk.isInitialized());
        ShareButton button = fin.findViewById(R.id.fb_share_button);
        ShareLinkContent shared = (ShareLinkContent) button.getShareContent();
        // The quote holds four lines: the winner, the beaten player with the score shown, the
        // target and pallier, and the game mode.
        assertEquals("ALICE a battu 1 joueur\nALICE a battu BOB(0) au Mölkky\n"
                + "Partie en 20 points, palier à 10\nPartie en individuel", shared.getQuote());
        assertEquals("https://play.google.com/store/apps/details?id=com.ck.molkky", shared.getContentUrl().toString());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void onATabletInLandscapeTheStatisticsOpenInTheSidePanel() throws Exception {
        // On a large landscape screen, the game statistics open in the side panel, and their
        // button is disabled while they are shown.
        FinActivity fin = open(FinActivity.class, aliceWins());
        idle();
        assertTrue(fin.getSupportFragmentManager().findFragmentById(R.id.layoutFragmentStats) instanceof StatsFragment);
        assertFalse(fin.findViewById(R.id.bStatsPartie).isEnabled());

        // Tapping a ranking row replaces the panel with that player's page instead of starting a
        // screen, and the statistics button is enabled again.
        shadowOf((ListView) fin.findViewById(android.R.id.list)).performItemClick(0);
        idle();

        assertNull(shadowOf(fin).getNextStartedActivity());
        assertTrue(fin.getSupportFragmentManager().findFragmentById(R.id.layoutFragmentStats) instanceof PlayerStatsFragment);
        assertTrue(fin.findViewById(R.id.bStatsPartie).isEnabled());
    }

    @Test
    public void theMatchsWinnerPhotoIsTheMatchWinnersNotTheLastSetWinners() throws Exception {
        // After ALICE wins the match but loses the last set, the single winner photo must still be
        // ALICE's.
        FinManche end = match(single(players("ALICE", "BOB")), FIRST_WINS, FIRST_WINS, SECOND_WINS);

        assertEquals("ALICE remporte la partie !", text(end.getWindow().getDecorView(), R.id.texteFinal));
        LinearLayout photos = end.findViewById(R.id.photoGagnant);
        assertEquals(1, photos.getChildCount());
        Bitmap photo = ((BitmapDrawable) ((ImageView) photos.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(ALICE_COLOR, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
    }

    @Test
    public void theScoreGraphOfSixPlayersDrawnAgainKeepsItsGuides() throws Exception {
        // Six players, where ALICE scores 12, the other five miss, and ALICE then scores 8 to win.
        GameState game = carried(play(intent(PartieActivity.class,
                single(players("ALICE", "BOB", "CAROL", "DAVE", "EVE", "FRED"))), R.id.button12,
                R.id.button0, R.id.button0, R.id.button0, R.id.button0, R.id.button0, R.id.button8));
        // built as the statistics screen builds it, then drawn twice as a redraw does
        ScoreGraphView graph = new ScoreGraphView(RuntimeEnvironment.getApplication(),
                new ArrayList<>(game.getPlayers()), game, 800, 124, 124);
        Bitmap first = Bitmap.createBitmap(1080, 800, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(1080, 800, Bitmap.Config.ARGB_8888);
        // The same graph is drawn twice onto separate bitmaps, on a background thread.
        off(() -> {
            graph.draw(new Canvas(first));
            graph.draw(new Canvas(second));
            return null;
        });

        // right of the players' lines only the dashed pallier and target guides are drawn
        boolean guides = false;
        // In the right-hand columns from x = 980, both drawings must match pixel for pixel, and at
        // least one pixel must be non-white, so the guides are still drawn on the second pass.
        for (int x = 980; x < 1080; x++) {
            for (int y = 0; y < 800; y++) {
                assertEquals(first.getPixel(x, y), second.getPixel(x, y));
                guides |= first.getPixel(x, y) != Color.WHITE;
            }
        }
        assertTrue(guides);
    }
}
