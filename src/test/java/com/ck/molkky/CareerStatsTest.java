/*
 * Robolectric tests of the career statistics screens, reached through the main screen's Stats
 * button. store() adds players through ScoreRepository and saveStats() writes their career
 * counters, so a test calls store() first, changes the counters it needs, then calls saveStats()
 * before opening StatsActivity. listOf(), pane() and pageRows() wait for the asynchronous loads,
 * then read the player list, the tablet's side pane and the rows of a player's page. Each test
 * starts from an emptied database, and every error reported to RxJava's global handler during a
 * test is collected and must be absent when the test ends.
 */
package com.ck.molkky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ck.molkky.activities.MainActivity;
import com.ck.molkky.activities.StatsActivity;
import com.ck.molkky.activities.StatsJoueurActivity;
import com.ck.molkky.callback.PlayerListener;
import com.ck.molkky.database.ScoreRepository;
import com.ck.molkky.model2.Placing;
import com.ck.molkky.model2.Player;
import com.ck.molkky.model2.Standing;
import com.ck.molkky.model2.Team;
import com.ck.molkky.util.GameUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The players' career statistics screens, opened from the main screen's Stats button. */
@RunWith(RobolectricTestRunner.class)
public class CareerStatsTest {

    /**
     * The Robolectric application context. The repository, the package manager and every string
     * lookup in the assertions use it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Errors that reach no handler: on a device they end the app. */
    private final List<Throwable> crashes = new ArrayList<>();

    /**
     * Runs before each test. The database is emptied so that player counts and list positions
     * depend only on the test's own store() calls. The handler is installed before any screen
     * starts, so that errors RxJava cannot deliver are recorded.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        RxJavaPlugins.setErrorHandler(crashes::add);
    }

    /**
     * Runs after each test, even one that already passed its assertions, so a crash left behind by
     * background work still fails the test.
     */
    @After
    public void noCrash() {
        // The plugins are reset before the assertion, so a failing assertion cannot leave this
        // test's handler installed for the next test.
        RxJavaPlugins.reset();
        // The list is compared with an empty list instead of tested with isEmpty(), so a failure
        // message prints the collected throwables.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }


    /** Stores a new player as the player-entry screen does (zeroed stats). */
    private Player store(int id, String name) throws Exception {
        // Every stored player gets the same red photo. The id is given by the caller, so ids stay
        // unique only as long as the caller keeps them unique.
        Player player = GameUtils.createPlayer(id, name, TestSupport.photo(Color.RED));
        AtomicBoolean added = new AtomicBoolean();
        // The save runs asynchronously. Only onPlayerAdded flips the flag; the other callbacks are
        // required by the interface and ignored here.
        ScoreRepository.getInstance(context).savePlayerRecord(new PlayerListener() {
            public void onPlayersLoaded(List<Player> players) { }
            public void onPlayerDeleted(Player player) { }
            public void onPlayerPhotoChanged(Player player) { }
            public void onPlayerSaved(Player player) { }
            public void onPlayerAdded(Player player) { added.set(true); }
        }, player);
        // Blocks until the add is reported, so a later saveStats() or screen load finds the
        // record.
        TestSupport.waitFor(added::get);
        return player;
    }

    /** Saves the players' career counters as a game does after a turn. */
    private void saveStats(Player... players) throws Exception {
        // Collects the career Team of each player. Counters set on these objects before the call
        // are what gets written; counters changed after the call are not saved.
        List<Team> teams = new ArrayList<>();
        for (Player player : players) {
            teams.add(player.getCareerStats());
        }
        AtomicBoolean saved = new AtomicBoolean();
        // The lambda is the completion callback. The test waits for it, so the stats screen opened
        // afterwards reads the updated rows.
        ScoreRepository.getInstance(context).updateStats(() -> saved.set(true), teams, true);
        TestSupport.waitFor(saved::get);
    }

    /**
     * loadPlayersForStats delivers through a callback. A null reference means nothing has arrived
     * yet, which is what the wait polls for.
     */
    private List<Player> loadAll() throws Exception {
        AtomicReference<List<Player>> loaded = new AtomicReference<>();
        ScoreRepository.getInstance(context).loadPlayersForStats(loaded::set);
        TestSupport.waitFor(() -> loaded.get() != null);
        return loaded.get();
    }

    /** Main screen, Stats button: the intent it starts. */
    private Intent statsButtonIntent() {
        // Starts the app's own launcher activity and clicks its statistiques button, so the test
        // follows the real navigation path. The assertion checks that the click targets
        // StatsActivity.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        main.findViewById(R.id.statistiques).performClick();
        // Robolectric records the started intent without launching it. The caller launches it with
        // buildActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StatsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private ActivityController<StatsActivity> openStats() {
        // setup() takes the activity through create, start and resume, so its fragments exist when
        // the caller looks them up.
        return Robolectric.buildActivity(StatsActivity.class, statsButtonIntent()).setup();
    }

    /**
     * The player list belongs to the FragmentStatistiquesAllJoueurs fragment. Its adapter is set
     * after an asynchronous load, so the wait also requires laid-out children, because callers
     * read rows with getChildAt.
     */
    private static ListView listOf(Activity activity) throws Exception {
        ListView list = ((FragmentStatistiquesAllJoueurs) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.fragmentStatistiquesAllJoueurs)).getListView();
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rows of a player's page, as the page's list draws them. */
    private static List<View> pageRows(Fragment page) throws Exception {
        // The page fragment's view and its list adapter appear only after the player's data loads.
        // Both must exist before the rows are built.
        TestSupport.waitFor(() -> page.getView() != null
                && ((ListView) page.getView().findViewById(android.R.id.list)).getAdapter() != null);
        ListView list = page.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        // Each row is built through getView with no recycled view, so rows that are off screen are
        // also produced and the list index equals the adapter position.
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /**
     * ANN has 4 games played and 1 won, so the rate is 1 / 4 = 25.00 % with two decimals. BOB
     * keeps zeroed stats, but his row is listed too. With players present, the clear button is
     * enabled.
     */
    @Test
    public void listShowsEveryPlayerWithGamesWinsAndRate() throws Exception {
        Player ann = store(1, "ANN");
        ann.getCareerStats().setGamesPlayed(4);
        ann.getCareerStats().setGamesWon(1);
        Player bob = store(2, "BOB");
        saveStats(ann, bob);

        StatsActivity activity = openStats().get();
        ListView list = listOf(activity);

        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("ANN", text(row, R.id.tvPseudo));
        assertEquals(context.getString(R.string.gamesPlayed) + ": 4", text(row, R.id.tvPartiesJouees));
        assertEquals(context.getString(R.string.gamesWon) + ": 1", text(row, R.id.tvPartiesGagnees));
        assertEquals(context.getString(R.string.percentOfVictory) + ": 25.00 %", text(row, R.id.tvPourcentageVictoire));
        assertNotNull(((ImageView) row.findViewById(R.id.ivPhoto)).getDrawable());
        assertEquals("BOB", text(list.getChildAt(1), R.id.tvPseudo));
        assertTrue(activity.findViewById(R.id.bClearStats).isEnabled());
    }

    /**
     * Nothing is stored, so the list stays empty. The test waits for the empty-list message to
     * receive text, then checks that clearing is disabled.
     */
    @Test
    public void noPlayersShowsItsMessageAndDisablesTheClearButton() throws Exception {
        StatsActivity activity = openStats().get();
        TestSupport.waitFor(() -> text(activity.getWindow().getDecorView(), R.id.tvAucunJoueursEnregistre).length() > 0);

        assertEquals(context.getString(R.string.noPlayersSaved), text(activity.getWindow().getDecorView(), R.id.tvAucunJoueursEnregistre));
        assertFalse(activity.findViewById(R.id.bClearStats).isEnabled());
    }

    /**
     * ANN gets a distinct value in every counter, so each row of her page can be matched to one
     * counter. BOB is added as a victim hit 2 times and CID as a tormentor counted once.
     */
    @Test
    public void rowOpensThePlayersPage() throws Exception {
        Player ann = store(1, "ANN");
        Player bob = store(2, "BOB");
        Player cid = store(3, "CID");
        Team t = ann.getCareerStats();
        t.setGamesPlayed(4);       // games played
        t.setGamesWon(1);       // games won
        t.setSoloGamesPlayed(3);       // solo games played
        t.setSoloGamesWon(1);  // solo games won
        t.setTeamGamesPlayed(1);     // team games played
        t.setTeamGamesWon(0);      // team games won
        t.setEliminations(2);      // eliminations
        t.setZapsDone(5);       // zaps done
        t.setZapsReceived(6);     // zaps received
        t.getHitDistribution().addAt(7, 2);
        t.getPinsKnockedDistribution().addAt(3, 1);
        t.getVictims().add(new Placing(2, bob.getId(), "BOB", null));
        t.getTormentors().add(new Standing(1, cid.getId(), "CID", null));
        saveStats(ann);

        StatsActivity stats = openStats().get();
        ListView list = listOf(stats);
        // On the default phone configuration, tapping a row starts StatsJoueurActivity instead of
        // filling a side pane.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(stats).getNextStartedActivity();
        assertEquals(StatsJoueurActivity.class.getName(), intent.getComponent().getClassName());

        // The page is built from the exact intent the list produced. Its content fragment holds
        // the list of stat rows.
        StatsJoueurActivity page = Robolectric.buildActivity(StatsJoueurActivity.class, intent).setup().get();
        List<View> rows = pageRows(page.getSupportFragmentManager().findFragmentById(android.R.id.content));

        // Row 0 is the player's header. Rows 1 to 5 hold, in order, solo played 3, solo won 1,
        // team played 1, team won 0 and eliminations 2. Row 8 is the hit chart, rows 10 and 11
        // hold zaps done 5 and received 6, rows 13 and 15 hold the victim and the tormentor, and
        // row 19 is the pins chart.
        View top = rows.get(0);
        assertEquals("ANN", text(top, R.id.tvPseudo));
        assertEquals(t.getCreationDate(), text(top, R.id.tvDateCreation));
        assertEquals("4", text(top, R.id.tvPartiesJouees));
        assertEquals("1", text(top, R.id.tvPartiesGagnees));
        assertEquals("25.00 %", text(top, R.id.tvPourcentageVictoire));
        assertNotNull(((ImageView) top.findViewById(R.id.ivPhoto)).getDrawable());
        assertEquals(Arrays.asList("3", "1", "1", "0", "2"), Arrays.asList(text(rows.get(1), R.id.tvValeurStat),
                text(rows.get(2), R.id.tvValeurStat), text(rows.get(3), R.id.tvValeurStat),
                text(rows.get(4), R.id.tvValeurStat), text(rows.get(5), R.id.tvValeurStat)));
        assertEquals(context.getString(R.string.singleGamesPlayed), text(rows.get(1), R.id.tvNomStat));
        assertNotNull(((ImageView) rows.get(8).findViewById(R.id.graph)).getDrawable());
        assertEquals("5", text(rows.get(10), R.id.tvValeurStat));
        assertEquals("6", text(rows.get(11), R.id.tvValeurStat));
        assertEquals("BOB", text(rows.get(13), R.id.tvPseudo1));
        // The count text is the R.string.time format filled with the stored count, 2 for BOB.
        assertEquals(String.format(context.getString(R.string.time), 2), text(rows.get(13), R.id.tvNombreDeFois1));
        assertNotNull(((ImageView) rows.get(13).findViewById(R.id.ivPhoto1)).getDrawable());
        assertEquals("CID", text(rows.get(15), R.id.tvPseudo1));
        assertEquals(String.format(context.getString(R.string.time), 1), text(rows.get(15), R.id.tvNombreDeFois1));
        assertNotNull(((ImageView) rows.get(19).findViewById(R.id.graph)).getDrawable());
    }

    /**
     * Uses a large landscape configuration, so the chosen player's page sits beside the list. Both
     * players get non-zero counters, and ANN also gets BOB as her victim and tormentor, so the
     * reset must clear counters, distributions and both relation tables.
     */
    @Test
    @Config(qualifiers = "large-land")
    public void resetAllAfterConfirmationZeroesEveryPlayer() throws Exception {
        Player ann = store(1, "ANN");
        Player bob = store(2, "BOB");
        for (Player p : Arrays.asList(ann, bob)) {
            p.getCareerStats().setGamesPlayed(4);
            p.getCareerStats().setGamesWon(2);
            p.getCareerStats().setSoloGamesPlayed(4);
            p.getCareerStats().setSoloGamesWon(2);
            p.getCareerStats().setTeamGamesPlayed(1);
            p.getCareerStats().setTeamGamesWon(1);
            p.getCareerStats().setEliminations(1);
            p.getCareerStats().setZapsDone(1);
            p.getCareerStats().setZapsReceived(1);
            p.getCareerStats().getHitDistribution().addAt(5, 3);
            p.getCareerStats().getPinsKnockedDistribution().addAt(5, 3);
        }
        ann.getCareerStats().getVictims().add(new Placing(1, bob.getId(), "BOB", null));
        ann.getCareerStats().getTormentors().add(new Standing(1, bob.getId(), "BOB", null));
        saveStats(ann, bob);

        StatsActivity activity = openStats().get();
        ListView list = listOf(activity);
        // Before the reset, the side pane shows ANN's 4 games and BOB in the victim row. This
        // proves the later zeros come from the reset.
        assertEquals("4", text(pageRows(pane(activity)).get(0), R.id.tvPartiesJouees));
        assertEquals("BOB", text(pageRows(pane(activity)).get(13), R.id.tvPseudo1));
        // The clear button opens a confirmation dialog. The idle() lets the fragment transaction
        // commit, so the dialog can be looked up by the tag the screen gives it.
        activity.findViewById(R.id.bClearStats).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        dialog.getDialog().findViewById(R.id.buttonAlertDialogPos).performClick();
        // The reset reports success with a toast. The rows of the victimes and bourreaux tables
        // are then removed asynchronously, so the test waits for both counts to reach zero before
        // it loads the players.
        TestSupport.waitFor(() -> context.getString(R.string.statsHaveBeenReset).equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor(() -> TestSupport.count("victimes") == 0 && TestSupport.count("bourreaux") == 0);

        // For every stored player, all nine counters must be zero and both distributions must add
        // up to 0.
        for (Player p : loadAll()) {
            Team t = p.getCareerStats();
            assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0), Arrays.asList(t.getGamesPlayed(), t.getGamesWon(), t.getSoloGamesPlayed(),
                    t.getSoloGamesWon(), t.getTeamGamesPlayed(), t.getTeamGamesWon(), t.getEliminations(), t.getZapsDone(), t.getZapsReceived()));
            assertEquals(0, (int) t.getHitDistribution().toList().stream().mapToInt(Integer::intValue).sum());
            assertEquals(0, (int) t.getPinsKnockedDistribution().toList().stream().mapToInt(Integer::intValue).sum());
        }
        // The screens refresh after the reset. The list row, the pane header and the empty victim
        // and tormentor names show that the open views were reloaded as well as the database.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.gamesPlayed) + ": 0", text(list.getChildAt(0), R.id.tvPartiesJouees));
        assertEquals("0", text(pageRows(pane(activity)).get(0), R.id.tvPartiesJouees));
        assertEquals("", text(pageRows(pane(activity)).get(13), R.id.tvPseudo1));
        assertEquals("", text(pageRows(pane(activity)).get(15), R.id.tvPseudo1));
    }

    /**
     * On a tablet, the first player is selected automatically and highlighted with the tablet
     * selection colour.
     */
    @Test
    @Config(qualifiers = "large-land")
    public void tabletShowsListAndPageSideBySideAndKeepsTheChoiceAcrossRotation() throws Exception {
        store(1, "ANN");
        store(2, "BOB");
        ActivityController<StatsActivity> controller = openStats();
        ListView list = listOf(controller.get());
        int highlight = context.getColor(R.color.CouleurFondJoueurSelectionneStatsTablette);

        TestSupport.waitFor(() -> list.getChildAt(0).getBackground() instanceof ColorDrawable);
        assertEquals(highlight, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertEquals("ANN", text(pageRows(pane(controller.get())).get(0), R.id.tvPseudo));

        // After a recreation, the same player must still be shown. pages() must count exactly one
        // PlayerStatsFragment, so the restored pane is not stacked with a second one.
        controller.recreate();
        ListView list2 = listOf(controller.get());
        TestSupport.waitFor(() -> list2.getChildAt(0).getBackground() instanceof ColorDrawable);
        assertEquals("ANN", text(pageRows(pane(controller.get())).get(0), R.id.tvPseudo));
        assertEquals(1, pages(controller.get()));

        // Tapping BOB moves the highlight to his row, clears ANN's row background and loads BOB
        // into the pane.
        list2.performItemClick(list2.getChildAt(1), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(highlight, ((ColorDrawable) list2.getChildAt(1).getBackground()).getColor());
        assertFalse(list2.getChildAt(0).getBackground() instanceof ColorDrawable);
        assertEquals("BOB", text(pageRows(pane(controller.get())).get(0), R.id.tvPseudo));

        // Recreates in portrait and then back in landscape. The selection of BOB must survive a
        // layout with no side pane.
        RuntimeEnvironment.setQualifiers("large-port");
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        RuntimeEnvironment.setQualifiers("large-land");
        controller.recreate();
        ListView restored = listOf(controller.get());
        TestSupport.waitFor(() -> restored.getChildAt(1).getBackground() instanceof ColorDrawable);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(highlight, ((ColorDrawable) restored.getChildAt(1).getBackground()).getColor());
        assertEquals(1, pages(controller.get()));
        assertEquals("BOB", text(pageRows(pane(controller.get())).get(0), R.id.tvPseudo));
    }

    /**
     * 30 players are more than one screen shows, as the first assertion checks, so the chosen row
     * lies below the first screenful.
     */
    @Test
    @Config(qualifiers = "large-land")
    public void tabletKeepsAChoiceBelowTheFirstScreenfulAcrossRotation() throws Exception {
        int count = 30;
        for (int i = 1; i <= count; i++) {
            store(i, "P" + i);
        }
        ActivityController<StatsActivity> controller = openStats();
        ListView list = listOf(controller.get());
        assertTrue(list.getChildCount() < count);
        list.setSelection(count - 1);
        TestSupport.waitFor(() -> list.getLastVisiblePosition() == count - 1);
        // The child index is the adapter position minus the first visible position. For example,
        // with position 29 and a first visible position of 12, child 17 is clicked.
        list.performItemClick(list.getChildAt(count - 1 - list.getFirstVisiblePosition()), count - 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("P" + count, text(pageRows(pane(controller.get())).get(0), R.id.tvPseudo));

        // After recreation the pane must still show P30, even though the restored list may scroll
        // elsewhere. Tapping the first visible row then shows P(first visible + 1), because
        // players P1 to P30 were stored in order at positions 0 to 29. For example, a first
        // visible position of 12 gives P13.
        controller.recreate();
        ListView restored = listOf(controller.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("P" + count, text(pageRows(pane(controller.get())).get(0), R.id.tvPseudo));
        restored.performItemClick(restored.getChildAt(0), restored.getFirstVisiblePosition(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("P" + (restored.getFirstVisiblePosition() + 1), text(pageRows(pane(controller.get())).get(0), R.id.tvPseudo));
    }

    @Test
    @Config(qualifiers = "large-land")
    public void tabletRotatedRightAfterARowTapShowsThatPlayer() throws Exception {
        store(1, "ANN");
        store(2, "BOB");
        ActivityController<StatsActivity> controller = openStats();
        ListView list = listOf(controller.get());
        TestSupport.waitFor(() -> list.getChildAt(0).getBackground() instanceof ColorDrawable);
        assertEquals("ANN", text(pageRows(pane(controller.get())).get(0), R.id.tvPseudo));

        // The recreation comes right after the tap, before the looper idles. The sleep gives
        // background work time to finish, and BOB must still win over the automatic first-row
        // selection.
        list.performItemClick(list.getChildAt(1), 1, 0);
        controller.recreate();
        listOf(controller.get());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BOB", text(pageRows(pane(controller.get())).get(0), R.id.tvPseudo));
    }

    /**
     * Counts the PlayerStatsFragment instances the activity holds. The rotation tests expect
     * exactly one.
     */
    private static long pages(StatsActivity activity) {
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PlayerStatsFragment).count();
    }

    /**
     * The side pane is filled asynchronously, so the test waits for a fragment in
     * layoutFragmentStatsJoueur before returning it.
     */
    private static Fragment pane(StatsActivity activity) throws Exception {
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.layoutFragmentStatsJoueur) != null);
        return activity.getSupportFragmentManager().findFragmentById(R.id.layoutFragmentStatsJoueur);
    }
}
