/*
 * Exercises ScoreRepository against the app's database: players, their career stats, their hit and
 * pin distributions, and the victim and tormentor links between players. Each test starts with
 * resetDatabase(), which closes and drops the static database and repository instances so that the
 * next getInstance builds fresh ones. Repository calls report through listener callbacks, so every
 * call is followed by waitFor on the Recorder field that its callback sets, and each result is in
 * before the next call. Row counts are read straight from the tables to check that saves and
 * deletes reach every table.
 */
package com.ck.molkky.database;

import static com.ck.molkky.TestSupport.count;
import static com.ck.molkky.TestSupport.resetDatabase;
import static com.ck.molkky.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.ck.molkky.callback.GameDataListener;
import com.ck.molkky.callback.GameEndListener;
import com.ck.molkky.callback.GameListener;
import com.ck.molkky.callback.PlayerListener;
import com.ck.molkky.callback.PlayerSelectionListener;
import com.ck.molkky.callback.ScoreListener;
import com.ck.molkky.game.TeamHelper;
import com.ck.molkky.model.GameState;
import com.ck.molkky.model2.Placing;
import com.ck.molkky.model2.Player;
import com.ck.molkky.model2.PlayerStats;
import com.ck.molkky.model2.Standing;
import com.ck.molkky.model2.Team;
import com.ck.molkky.model2.TeamStats;
import com.ck.molkky.util.GameUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScoreRepositoryTest {

    /** Records what the repository reports, as the screens implementing these listeners would. */
    private static class Recorder implements PlayerListener, PlayerSelectionListener, GameListener,
            GameDataListener, GameEndListener, ScoreListener {
        /**
         * Stays null until onPlayersLoaded fires, both for loadPlayers and for
         * loadPlayersForStats.
         */
        List<Player> loaded;
        Player added;
        Player deleted;
        Player saved;
        Player photoChanged;
        Player statsLoaded;
        GameState partie;
        /**
         * Set by onPlayerVersionUpgraded, the callback the tests wait on after saveAllPlayers.
         */
        boolean upgraded;
        /**
         * Counts refreshStats calls, so a second updateStats can be awaited as refreshed == 2
         * instead of on a flag the first call already set.
         */
        int refreshed;

        @Override public void onPlayersLoaded(List<Player> players) { loaded = players; }
        @Override public void onPlayerDeleted(Player player) { deleted = player; }
        @Override public void onPlayerPhotoChanged(Player player) { photoChanged = player; }
        @Override public void onPlayerSaved(Player player) { saved = player; }
        @Override public void onPlayerAdded(Player player) { added = player; }
        @Override public void onPlayerVersionUpgraded() { upgraded = true; }
        @Override public void refreshStats() { refreshed++; }
        @Override public void onPartieChanged(GameState game) { partie = game; }
        @Override public void onStatsLoaded(Player player) { statsLoaded = player; }
    }

    /**
     * JUnit creates a new test instance for each test, so the recorder's fields start null in
     * every test.
     */
    private final Recorder r = new Recorder();

    @Before
    public void setUp() throws Exception {
        // Without this, the previous test's database and repository singletons would be reused.
        resetDatabase();
    }

    private static ScoreRepository repo() {
        return ScoreRepository.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Uses a fresh Recorder each time, so a list left over from an earlier load cannot satisfy the
     * wait.
     */
    private static List<Player> loadPlayers() throws Exception {
        Recorder loader = new Recorder();
        repo().loadPlayers(loader);
        waitFor(() -> loader.loaded != null);
        return loader.loaded;
    }

    /** A player as the v1 migration builds it: counters 10..18 and distributions 0..12. */
    private static Player legacy(int id, String name, byte[] photo) {
        // Maps the Team arguments as the stats test's assertions show: the date first, then games
        // played, solo played, team played, won, solo won, team won and eliminations as 10 to 16.
        // Next come the hit distribution 0 to 12 and the pins distribution 12 to 0, then zaps done
        // 17, zaps received 18, and empty link lists.
        return new Player(id, name, photo, new Team("01-02-2020", 10, 11, 12, 13, 14, 15, 16,
                new PlayerStats(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12),
                new TeamStats(12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0), 17, 18,
                new ArrayList<Placing>(), new ArrayList<Standing>()));
    }

    /** ANNA (1) has zapped BOB (2) three times; BOB has zapped ANNA once. */
    private void saveAnnaAndBob() throws Exception {
        Player anna = legacy(1, "ANNA", new byte[]{1});
        Player bob = legacy(2, "BOB", new byte[]{2});
        // Placing and Standing take the zap count first, then the other player's id and name, with
        // the photo left null. Each link is recorded on both sides: ANNA zapped BOB three times,
        // and BOB zapped ANNA once.
        anna.getCareerStats().getVictims().add(new Placing(3, 2, "BOB", null));
        bob.getCareerStats().getTormentors().add(new Standing(3, 1, "ANNA", null));
        bob.getCareerStats().getVictims().add(new Placing(1, 1, "ANNA", null));
        anna.getCareerStats().getTormentors().add(new Standing(1, 2, "BOB", null));
        repo().saveAllPlayers(r, Arrays.asList(anna, bob));
        // saveAllPlayers reports through onPlayerVersionUpgraded, not through onPlayerAdded.
        waitFor(() -> r.upgraded);
    }

    @Test
    public void newPlayerIsSavedWithPhotoAndZeroedStats() throws Exception {
        Player anna = GameUtils.createPlayer(1, "ANNA", new byte[]{1, 2, 3});
        repo().savePlayerRecord(r, anna);
        waitFor(() -> r.added != null);

        repo().loadPlayersForStats(r);
        waitFor(() -> r.loaded != null);

        assertEquals(1, r.loaded.size());
        Player p = r.loaded.get(0);
        assertEquals("ANNA", p.getName());
        assertArrayEquals(new byte[]{1, 2, 3}, p.getPhoto());
        Team t = p.getCareerStats();
        assertEquals(anna.getCareerStats().getId(), t.getId());
        assertEquals(anna.getCareerStats().getCreationDate(), t.getCreationDate());
        // Compares the nine counters as one list, in this order: games played, solo, team, won,
        // solo won, team won, eliminations, zaps done, zaps received.
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0), Arrays.asList(t.getGamesPlayed(), t.getSoloGamesPlayed(),
                t.getTeamGamesPlayed(), t.getGamesWon(), t.getSoloGamesWon(), t.getTeamGamesWon(), t.getEliminations(), t.getZapsDone(), t.getZapsReceived()));
        assertEquals(Collections.nCopies(13, 0), t.getHitDistribution().toList());
        assertEquals(Collections.nCopies(13, 0), t.getPinsKnockedDistribution().toList());
        assertTrue(t.getVictims().isEmpty());
        assertTrue(t.getTormentors().isEmpty());
    }

    @Test
    public void saveAllPlayersStoresEveryLegacyPlayerWithItsStats() throws Exception {
        saveAnnaAndBob();

        // The indexes below expect ANNA first and BOB second.
        List<Player> players = loadPlayers();

        assertEquals(2, players.size());
        Team anna = players.get(0).getCareerStats();
        assertEquals("ANNA", players.get(0).getName());
        assertEquals("01-02-2020", anna.getCreationDate());
        assertEquals(Arrays.asList(10, 11, 12, 13, 14, 15, 16, 17, 18), Arrays.asList(anna.getGamesPlayed(), anna.getSoloGamesPlayed(),
                anna.getTeamGamesPlayed(), anna.getGamesWon(), anna.getSoloGamesWon(), anna.getTeamGamesWon(), anna.getEliminations(), anna.getZapsDone(),
                anna.getZapsReceived()));
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), anna.getHitDistribution().toList());
        assertEquals(Arrays.asList(12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0), anna.getPinsKnockedDistribution().toList());
        // Links come back with their ids and counts: ANNA's victim is BOB (2) with 3 zaps, and
        // BOB's tormentor is ANNA (1) with 3.
        assertEquals(2, anna.getVictims().get(0).getVictimId());
        assertEquals(3, anna.getVictims().get(0).getZapCount());
        assertEquals("BOB", players.get(1).getName());
        assertEquals(1, players.get(1).getCareerStats().getTormentors().get(0).getTormentorId());
        assertEquals(3, players.get(1).getCareerStats().getTormentors().get(0).getZapCount());
    }

    @Test
    public void updatePlayerStoresRenameAndPhoto() throws Exception {
        repo().savePlayerRecord(r, GameUtils.createPlayer(1, "ANNA", new byte[]{1}));
        waitFor(() -> r.added != null);
        Player anna = loadPlayers().get(0);

        anna.setName("ANNIE");
        // With false the call answers through onPlayerSaved, and with true through
        // onPlayerPhotoChanged. The reload below must show both the name and the photo change.
        repo().updatePlayer(r, anna, false);
        waitFor(() -> r.saved != null);
        anna.setPhoto(new byte[]{9});
        repo().updatePlayer(r, anna, true);
        waitFor(() -> r.photoChanged != null);

        Player stored = loadPlayers().get(0);
        assertEquals("ANNIE", stored.getName());
        assertArrayEquals(new byte[]{9}, stored.getPhoto());
    }

    @Test
    public void deletePlayerRemovesItsRowsInEveryTable() throws Exception {
        saveAnnaAndBob();
        List<Player> players = loadPlayers();

        // Deleting BOB must also remove every link that names him. All four rows in victimes and
        // bourreaux involve him, so both tables end empty, ANNA keeps no links, and each
        // per-player table drops to ANNA's single row.
        repo().deletePlayer(r, players.get(1));
        waitFor(() -> r.deleted != null);

        List<Player> left = loadPlayers();
        assertEquals(1, left.size());
        assertEquals("ANNA", left.get(0).getName());
        assertTrue(left.get(0).getCareerStats().getVictims().isEmpty());
        assertTrue(left.get(0).getCareerStats().getTormentors().isEmpty());
        assertEquals(1, count("joueurs"));
        assertEquals(1, count("stats_joueurs"));
        assertEquals(1, count("repartition_points"));
        assertEquals(1, count("repartition_quilles"));
        assertEquals(0, count("victimes"));
        assertEquals(0, count("bourreaux"));
    }

    /** What FragmentPartie records when zapper zaps zapped with a throw of 5 pins. */
    private static void zap(Player zapper, Player zapped) {
        zapper.getCareerStats().setZapsDone(zapper.getCareerStats().getZapsDone() + 1);
        zapped.getCareerStats().setZapsReceived(zapped.getCareerStats().getZapsReceived() + 1);
        // Index 5 of each 13-slot distribution is the slot for 5 pins, and addAt adds 1 there.
        zapper.getCareerStats().getHitDistribution().addAt(5, 1);
        zapper.getCareerStats().getPinsKnockedDistribution().addAt(5, 1);
        List<Placing> victims = zapper.getCareerStats().getVictims();
        // Only the first link is touched, which is enough here because each player has a single
        // opponent. The first zap creates the link with a count of 1, and later zaps increment it.
        if (victims.isEmpty()) {
            victims.add(new Placing(1, zapped.getId(), zapped.getName(), zapped.getPhoto()));
        } else {
            victims.get(0).setZapCount(victims.get(0).getZapCount() + 1);
        }
        List<Standing> killers = zapped.getCareerStats().getTormentors();
        if (killers.isEmpty()) {
            killers.add(new Standing(1, zapper.getId(), zapper.getName(), zapper.getPhoto()));
        } else {
            killers.get(0).setZapCount(killers.get(0).getZapCount() + 1);
        }
    }

    @Test
    public void updateStatsStoresTheGameAndASecondSaveDoesNotDuplicateRows() throws Exception {
        // The players are saved in bulk with no photo, then reloaded so that the Teams edited
        // below are the ones the database returned.
        repo().saveAllPlayers(r, Arrays.asList(GameUtils.createPlayer(1, "ANNA", null),
                GameUtils.createPlayer(2, "BOB", null)));
        waitFor(() -> r.upgraded);
        List<Player> players = loadPlayers();
        Player anna = players.get(0);
        Player bob = players.get(1);
        List<Team> teams = Arrays.asList(anna.getCareerStats(), bob.getCareerStats());

        // The same teams are saved twice. After the second save the values must be cumulative (2
        // zaps, slot 5 at 2, one link with a count of 2). The row counts must still show one row
        // per player or per link, so the second save updated rows instead of adding new ones.
        zap(anna, bob);
        repo().updateStats(r, teams, true);
        waitFor(() -> r.refreshed == 1);
        zap(anna, bob);
        anna.getCareerStats().setGamesPlayed(1);
        anna.getCareerStats().setGamesWon(1);
        repo().updateStats(r, teams, true);
        waitFor(() -> r.refreshed == 2);

        players = loadPlayers();
        Team a = players.get(0).getCareerStats();
        Team b = players.get(1).getCareerStats();
        assertEquals(1, a.getGamesPlayed());
        assertEquals(1, a.getGamesWon());
        assertEquals(2, a.getZapsDone());
        assertEquals(2, b.getZapsReceived());
        assertEquals(2, (int) a.getHitDistribution().toList().get(5));
        assertEquals(2, (int) a.getPinsKnockedDistribution().toList().get(5));
        assertEquals(1, a.getVictims().size());
        assertEquals(2, a.getVictims().get(0).getZapCount());
        assertEquals(1, b.getTormentors().size());
        assertEquals(2, b.getTormentors().get(0).getZapCount());
        // Two players give 2 rows in stats_joueurs and repartition_points. The single ANNA to BOB
        // link gives 1 row each in victimes and bourreaux.
        assertEquals(2, count("stats_joueurs"));
        assertEquals(2, count("repartition_points"));
        assertEquals(1, count("victimes"));
        assertEquals(1, count("bourreaux"));
    }

    @Test
    public void loadTeamScoresAndLoadRoundScoresPutTheStoredPhotosBack() throws Exception {
        saveAnnaAndBob();
        List<Player> players = loadPlayers();
        // With photos cleared, loadGamePhotos must refill the players' own photos and the photos
        // on their links from the stored rows: ANNA's victim BOB gets {2}, and BOB's tormentor
        // ANNA gets {1}.
        Player anna = TeamHelper.clearPhotos(players.get(0));
        Player bob = TeamHelper.clearPhotos(players.get(1));
        GameState state = new GameState();
        state.setPlayers(new ArrayList<>(players));

        repo().loadGamePhotos(r, state);
        waitFor(() -> r.partie != null);

        assertArrayEquals(new byte[]{1}, anna.getPhoto());
        assertArrayEquals(new byte[]{2}, bob.getPhoto());
        assertArrayEquals(new byte[]{2}, anna.getCareerStats().getVictims().get(0).getPhoto());
        assertArrayEquals(new byte[]{1}, bob.getCareerStats().getTormentors().get(0).getPhoto());

        TeamHelper.clearPhotos(anna);
        // loadPlayerPhoto refills a single player: its own photo and the photos on its victim and
        // tormentor links, both of which are BOB's {2} here.
        repo().loadPlayerPhoto(r, anna);
        waitFor(() -> r.statsLoaded != null);

        assertArrayEquals(new byte[]{1}, anna.getPhoto());
        assertArrayEquals(new byte[]{2}, anna.getCareerStats().getVictims().get(0).getPhoto());
        assertArrayEquals(new byte[]{2}, anna.getCareerStats().getTormentors().get(0).getPhoto());
    }

    @Test
    public void legacyPlayersWithTheSamePseudoAreRefusedWithoutBreakingTheNextLoad() throws Exception {
        // Two players with the same pseudo make the bulk save fail. The failure shows only as a
        // log line under that tag, so the test waits on the log rather than on a callback.
        repo().saveAllPlayers(r, Arrays.asList(legacy(1, "ANNA", null), legacy(2, "ANNA", null)));
        waitFor(() -> !ShadowLog.getLogsForTag("ERROR ENREGISTRER FULLS").isEmpty());

        // No success callback fires, and the next load still completes with no players, so neither
        // ANNA was kept.
        assertFalse(r.upgraded);
        assertTrue(loadPlayers().isEmpty());
    }
}
