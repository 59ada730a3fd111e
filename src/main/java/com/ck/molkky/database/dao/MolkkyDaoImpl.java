/*
 * Stores and reads the six tables keyed by a joueurs id for GameDao, through Room's database,
 * statement and cursor helpers. Writes bind a model's fields to prepared SQL, and the shared bind
 * helpers keep the parameter order the same for the insert and the update of each table. Each
 * write runs in its own transaction, which is rolled back if the statement throws. The insert
 * methods that return a value give back the new row id; every insert except the joueurs one turns
 * an id of 0 into NULL, so the database picks the key. loadPhotosByIds and loadPlayers return a
 * Maybe whose query runs only on subscription. loadPlayers reads joueurs, then queries each
 * related table once with an IN list of all player ids and groups the rows by joueur_id into
 * per-player lists.
 */
package com.ck.molkky.database.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ck.molkky.UserPhoto;
import com.ck.molkky.model2.Game;
import com.ck.molkky.model2.Placing;
import com.ck.molkky.model2.Player;
import com.ck.molkky.model2.PlayerStats;
import com.ck.molkky.model2.Standing;
import com.ck.molkky.model2.Team;
import com.ck.molkky.model2.TeamStats;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The GameDao of MolkkyScorerDatabase_Impl. Player is the joueurs row, Team the stats_joueurs row,
 * Placing a victimes row, Standing a bourreaux row, PlayerStats a repartition_points row and
 * TeamStats a repartition_quilles row; a Game is one joueurs row with the rows of the five other
 * tables whose joueur_id is its id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MolkkyDaoImpl extends GameDao {
    // All adapters, shared statements and queries below run against this database, and every
    // transaction begins and ends on it.
    private final RoomDatabase __db;

    // Each insertion adapter pairs one INSERT with the bind helper for its table, so the value's
    // fields land in the same parameter order as the SQL's column list.
    private final EntityInsertionAdapter<Player> __insertionAdapterOfPlayer;

    private final EntityInsertionAdapter<Team> __insertionAdapterOfTeam;

    private final EntityInsertionAdapter<Placing> __insertionAdapterOfPlacing;

    // Same columns as __insertionAdapterOfPlacing, but with OR REPLACE: a Placing whose id is
    // already stored replaces that row instead of aborting the insert.
    private final EntityInsertionAdapter<Placing> __insertionAdapterOfPlacing_1;

    private final EntityInsertionAdapter<Standing> __insertionAdapterOfStanding;

    // The OR REPLACE twin of __insertionAdapterOfStanding, used only by updateTormentors.
    private final EntityInsertionAdapter<Standing> __insertionAdapterOfStanding_1;

    private final EntityInsertionAdapter<PlayerStats> __insertionAdapterOfPlayerStats;

    private final EntityInsertionAdapter<TeamStats> __insertionAdapterOfTeamStats;

    // Deletes by id alone; the rest of the Player is not read.
    private final EntityDeletionOrUpdateAdapter<Player> __deletionAdapterOfPlayer;

    // Update adapters bind every column for SET and then the key again for WHERE, so a row keeps
    // the id it is matched by.
    private final EntityDeletionOrUpdateAdapter<Player> __updateAdapterOfPlayer;

    private final EntityDeletionOrUpdateAdapter<Team> __updateAdapterOfTeam;

    private final EntityDeletionOrUpdateAdapter<Placing> __updateAdapterOfPlacing;

    private final EntityDeletionOrUpdateAdapter<Standing> __updateAdapterOfStanding;

    private final EntityDeletionOrUpdateAdapter<PlayerStats> __updateAdapterOfPlayerStats;

    private final EntityDeletionOrUpdateAdapter<TeamStats> __updateAdapterOfTeamStats;

    // Compiled once and reused: each call acquires the statement and must release it, which
    // deleteAllVictims and deleteAllTormentors do in their finally blocks.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllVictims;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAllTormentors;

    public MolkkyDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPlayer = new EntityInsertionAdapter<Player>(__db) {
            @Override
            public String createQuery() {
                // The id is bound exactly as given, with no nullif: unlike the other tables, the
                // caller chooses the joueurs id, and a pseudo or id already stored makes OR ABORT
                // throw.
                return "INSERT OR ABORT INTO `joueurs` (`id`,`pseudo`,`photo`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Player value) {
                bindPlayer(stmt, value);
            }
        };
        this.__insertionAdapterOfTeam = new EntityInsertionAdapter<Team>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) makes an unsaved Team with id 0 insert a NULL stat_id, so the
                // database picks the key and insertStatsRow returns it.
                return "INSERT OR ABORT INTO `stats_joueurs` (`stat_id`,`date_creation_joueur`,`parties_jouees`,`parties_solo_jouees`,`parties_equipes_jouees`,`parties_gagnees`,`parties_solo_gagnees`,`parties_equipes_gagnees`,`nbr_eliminations`,`nbr_zap_effectues`,`nbr_zap_recus`,`joueur_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Team value) {
                bindTeam(stmt, value);
            }
        };
        this.__insertionAdapterOfPlacing = new EntityInsertionAdapter<Placing>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `victimes` (`id`,`nbr_fois`,`id_joueur_victime`,`photo`,`pseudo`,`joueur_id`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Placing value) {
                bindPlacing(stmt, value);
            }
        };
        this.__insertionAdapterOfPlacing_1 = new EntityInsertionAdapter<Placing>(__db) {
            @Override
            public String createQuery() {
                // With nullif, a Placing with id 0 is always a new row; only a non-zero id that
                // matches a stored row triggers the REPLACE.
                return "INSERT OR REPLACE INTO `victimes` (`id`,`nbr_fois`,`id_joueur_victime`,`photo`,`pseudo`,`joueur_id`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Placing value) {
                bindPlacing(stmt, value);
            }
        };
        this.__insertionAdapterOfStanding = new EntityInsertionAdapter<Standing>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `bourreaux` (`id`,`nbr_fois`,`id_joueur_bourreau`,`photo`,`pseudo`,`joueur_id`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Standing value) {
                bindStanding(stmt, value);
            }
        };
        this.__insertionAdapterOfStanding_1 = new EntityInsertionAdapter<Standing>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `bourreaux` (`id`,`nbr_fois`,`id_joueur_bourreau`,`photo`,`pseudo`,`joueur_id`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Standing value) {
                bindStanding(stmt, value);
            }
        };
        this.__insertionAdapterOfPlayerStats = new EntityInsertionAdapter<PlayerStats>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `repartition_points` (`id`,`zero`,`un`,`deux`,`trois`,`quatre`,`cinq`,`six`,`sept`,`huit`,`neuf`,`dix`,`onze`,`douze`,`joueur_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PlayerStats value) {
                bindPlayerStats(stmt, value);
            }
        };
        this.__insertionAdapterOfTeamStats = new EntityInsertionAdapter<TeamStats>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `repartition_quilles` (`id`,`zero`,`un`,`deux`,`trois`,`quatre`,`cinq`,`six`,`sept`,`huit`,`neuf`,`dix`,`onze`,`douze`,`joueur_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TeamStats value) {
                bindTeamStats(stmt, value);
            }
        };
        this.__deletionAdapterOfPlayer = new EntityDeletionOrUpdateAdapter<Player>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `joueurs` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Player value) {
                // Only parameter 1 exists in this DELETE, so no other field of the Player matters.
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfPlayer = new EntityDeletionOrUpdateAdapter<Player>(__db) {
            @Override
            public String createQuery() {
                // id is both set and matched, and bind gives it the same value at parameters 1 and
                // 4, so an update never moves a row to another id.
                return "UPDATE OR ABORT `joueurs` SET `id` = ?,`pseudo` = ?,`photo` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Player value) {
                bindPlayer(stmt, value);
                stmt.bindLong(4, value.getId());
            }
        };
        this.__updateAdapterOfTeam = new EntityDeletionOrUpdateAdapter<Team>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `stats_joueurs` SET `stat_id` = ?,`date_creation_joueur` = ?,`parties_jouees` = ?,`parties_solo_jouees` = ?,`parties_equipes_jouees` = ?,`parties_gagnees` = ?,`parties_solo_gagnees` = ?,`parties_equipes_gagnees` = ?,`nbr_eliminations` = ?,`nbr_zap_effectues` = ?,`nbr_zap_recus` = ?,`joueur_id` = ? WHERE `stat_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Team value) {
                bindTeam(stmt, value);
                // Parameter 13 is the WHERE stat_id; Team's getId is that stat_id, so the row
                // updated is the one the Team was loaded from.
                stmt.bindLong(13, value.getId());
            }
        };
        this.__updateAdapterOfPlacing = new EntityDeletionOrUpdateAdapter<Placing>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `victimes` SET `id` = ?,`nbr_fois` = ?,`id_joueur_victime` = ?,`photo` = ?,`pseudo` = ?,`joueur_id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Placing value) {
                bindPlacing(stmt, value);
                // Parameter 7 is the WHERE id; a Placing still at id 0 matches no row, so the
                // update changes nothing and does not throw.
                stmt.bindLong(7, value.getId());
            }
        };
        this.__updateAdapterOfStanding = new EntityDeletionOrUpdateAdapter<Standing>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `bourreaux` SET `id` = ?,`nbr_fois` = ?,`id_joueur_bourreau` = ?,`photo` = ?,`pseudo` = ?,`joueur_id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Standing value) {
                bindStanding(stmt, value);
                stmt.bindLong(7, value.getId());
            }
        };
        this.__updateAdapterOfPlayerStats = new EntityDeletionOrUpdateAdapter<PlayerStats>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `repartition_points` SET `id` = ?,`zero` = ?,`un` = ?,`deux` = ?,`trois` = ?,`quatre` = ?,`cinq` = ?,`six` = ?,`sept` = ?,`huit` = ?,`neuf` = ?,`dix` = ?,`onze` = ?,`douze` = ?,`joueur_id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PlayerStats value) {
                bindPlayerStats(stmt, value);
                // The 13 counters and joueur_id fill parameters 2 to 15, so the key for WHERE
                // comes at 16.
                stmt.bindLong(16, value.getId());
            }
        };
        this.__updateAdapterOfTeamStats = new EntityDeletionOrUpdateAdapter<TeamStats>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `repartition_quilles` SET `id` = ?,`zero` = ?,`un` = ?,`deux` = ?,`trois` = ?,`quatre` = ?,`cinq` = ?,`six` = ?,`sept` = ?,`huit` = ?,`neuf` = ?,`dix` = ?,`onze` = ?,`douze` = ?,`joueur_id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TeamStats value) {
                bindTeamStats(stmt, value);
                stmt.bindLong(16, value.getId());
            }
        };
        this.__preparedStmtOfDeleteAllVictims = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM victimes";
            }
        };
        this.__preparedStmtOfDeleteAllTormentors = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM bourreaux";
            }
        };
    }

    // Parameter order 1 id, 2 pseudo, 3 photo matches both the insert and the update SQL; null
    // fields go through bindNull, so bindString and bindBlob only ever see non-null values.
    private static void bindPlayer(SupportSQLiteStatement stmt, Player value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.getName());
        }
        if (value.getPhoto() == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindBlob(3, value.getPhoto());
        }
    }

    // Parameters 1 to 12 follow the column list of stats_joueurs; the creation date is stored as
    // text, NULL when absent, and joueur_id at 12 ties the row to its player.
    private static void bindTeam(SupportSQLiteStatement stmt, Team value) {
        stmt.bindLong(1, value.getId());
        if (value.getCreationDate() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.getCreationDate());
        }
        stmt.bindLong(3, value.getGamesPlayed());
        stmt.bindLong(4, value.getSoloGamesPlayed());
        stmt.bindLong(5, value.getTeamGamesPlayed());
        stmt.bindLong(6, value.getGamesWon());
        stmt.bindLong(7, value.getSoloGamesWon());
        stmt.bindLong(8, value.getTeamGamesWon());
        stmt.bindLong(9, value.getEliminations());
        stmt.bindLong(10, value.getZapsDone());
        stmt.bindLong(11, value.getZapsReceived());
        stmt.bindLong(12, value.getPlayerId());
    }

    // Shared by both victimes inserts and the update: 1 id, 2 nbr_fois, 3 id_joueur_victime, 4
    // photo, 5 pseudo, 6 joueur_id.
    private static void bindPlacing(SupportSQLiteStatement stmt, Placing value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getZapCount());
        stmt.bindLong(3, value.getVictimId());
        if (value.getPhoto() == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindBlob(4, value.getPhoto());
        }
        if (value.getName() == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, value.getName());
        }
        stmt.bindLong(6, value.getPlayerId());
    }

    // Same layout as bindPlacing, with id_joueur_bourreau at parameter 3.
    private static void bindStanding(SupportSQLiteStatement stmt, Standing value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getZapCount());
        stmt.bindLong(3, value.getTormentorId());
        if (value.getPhoto() == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindBlob(4, value.getPhoto());
        }
        if (value.getName() == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, value.getName());
        }
        stmt.bindLong(6, value.getPlayerId());
    }

    // toList must hold at least 13 non-null counts in zero..douze order; fewer throws
    // IndexOutOfBoundsException and a null element throws on unboxing.
    private static void bindPlayerStats(SupportSQLiteStatement stmt, PlayerStats value) {
        stmt.bindLong(1, value.getId());
        List<Integer> _hits = value.toList();
        // Count i goes to parameter 2 + i: the zero count binds at 2, the douze count at 14,
        // leaving 15 for joueur_id.
        for (int _i = 0; _i < 13; _i++) {
            stmt.bindLong(2 + _i, _hits.get(_i));
        }
        stmt.bindLong(15, value.getPlayerId());
    }

    private static void bindTeamStats(SupportSQLiteStatement stmt, TeamStats value) {
        stmt.bindLong(1, value.getId());
        List<Integer> _hits = value.toList();
        for (int _i = 0; _i < 13; _i++) {
            stmt.bindLong(2 + _i, _hits.get(_i));
        }
        stmt.bindLong(15, value.getPlayerId());
    }

    @Override
    public void insertPlayer(final Player player) {
        // Room's check that this blocking call is not made inside a suspending transaction, done
        // before any transaction is opened.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If the insert throws, setTransactionSuccessful is skipped, endTransaction rolls the
            // insert back, and the exception reaches the caller.
            __insertionAdapterOfPlayer.insert(player);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Long insertStatsRow(final Team team) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // insertAndReturnId gives the rowid of the new row; for a Team inserted with id 0 this
            // is the only way the caller learns the stat_id the database picked.
            long _result = __insertionAdapterOfTeam.insertAndReturnId(team);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Long insertVictim(final Placing placing) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // OR ABORT means a Placing whose non-zero id is already stored throws instead of
            // returning an id.
            long _result = __insertionAdapterOfPlacing.insertAndReturnId(placing);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Only insertStats calls it, with rows not stored yet (id 0), so they are inserted.
     */
    @Override
    public void updateVictims(final List<Placing> placings) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list goes in one transaction: if any row fails, none of the list is kept.
            __insertionAdapterOfPlacing_1.insert(placings);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Long insertTormentor(final Standing standing) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfStanding.insertAndReturnId(standing);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Only insertStats calls it, with rows not stored yet (id 0), so they are inserted.
     */
    @Override
    public void updateTormentors(final List<Standing> standings) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfStanding_1.insert(standings);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Long insertPlayerStats(final PlayerStats playerStats) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The repartition_points row gets its key from the database when its id is 0, and that
            // key is returned.
            long _result = __insertionAdapterOfPlayerStats.insertAndReturnId(playerStats);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Long insertTeamStats(final TeamStats teamStats) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfTeamStats.insertAndReturnId(teamStats);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * One transaction, so a player the schema refuses (a pseudo or id already stored) leaves no
     * joueurs row without its stats row, which loadPlayers' readers could not turn into a
     * player.
     */
    @Override
    public void savePlayers(final List<Player> players) {
        __db.beginTransaction();
        try {
            // Any transaction opened inside super.savePlayers is nested in this one, so its writes
            // are committed or rolled back together when this outer transaction ends.
            super.savePlayers(players);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deletePlayer(final Player player) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle deletes the row whose id matches; if none matches, nothing is deleted and no
            // error is raised.
            __deletionAdapterOfPlayer.handle(player);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updatePlayer(final Player player) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfPlayer.handle(player);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * saveStats stores the teams' counters through this call, so each stats_joueurs row is updated
     * under its stat_id.
     */
    @Override
    public void updateStatsRows(final List<Team> teams) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple updates every Team in the list inside this single transaction, each
            // matched by its own stat_id.
            __updateAdapterOfTeam.handleMultiple(teams);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateVictim(final Placing placing) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfPlacing.handle(placing);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * saveTormentors calls it for a bourreaux row already stored, whose count must be kept, so the row
     * is updated under its id.
     */
    @Override
    public void updateTormentor(final Standing standing) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfStanding.handle(standing);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updatePlayerStats(final PlayerStats playerStats) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Matched by the repartition_points id; the 13 counters and joueur_id are all
            // overwritten with the object's values.
            __updateAdapterOfPlayerStats.handle(playerStats);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateTeamStats(final TeamStats teamStats) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfTeamStats.handle(teamStats);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAllVictims() {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction opens and released in finally
        // after it ends, so it is returned for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllVictims.acquire();
        __db.beginTransaction();
        try {
            // The DELETE has no WHERE, so it clears the victimes rows of every player, not of one.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllVictims.release(_stmt);
        }
    }

    @Override
    public void deleteAllTormentors() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTormentors.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllTormentors.release(_stmt);
        }
    }

    /**
     * Returns null when no victimes row has this id.
     */
    @Override
    public Placing findVictimById(final int id) {
        final String _sql = "SELECT * FROM victimes WHERE id = ?";
        // The query is taken from Room's pool and must be released, which the finally block does
        // after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final Placing _result;
            // Only the first row is read; readPlacing resolves the remaining column indices
            // itself.
            if (_cursor.moveToFirst()) {
                _result = readPlacing(_cursor, CursorUtil.getColumnIndexOrThrow(_cursor, "id_joueur_victime"));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns null when no bourreaux row has this id.
     */
    @Override
    public Standing findTormentorById(final int id) {
        final String _sql = "SELECT * FROM bourreaux WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final Standing _result;
            if (_cursor.moveToFirst()) {
                // The id_joueur_bourreau index is passed in, and readStanding looks up the other
                // columns on the same cursor.
                _result = readStanding(_cursor, CursorUtil.getColumnIndexOrThrow(_cursor, "id_joueur_bourreau"));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Maybe<List<UserPhoto>> loadPhotosByIds(final List<Integer> playerIds) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT id, photo FROM joueurs WHERE id IN (");
        final int _inputSize = playerIds.size();
        // One placeholder per id: for ids 4 and 9 the SQL ends "IN (?,?)". With an empty list no
        // placeholder is appended, SQLite takes the empty IN list as matching nothing, and the
        // Maybe gives an empty list.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
        int _argIndex = 1;
        // Arguments are bound now, when the method is called, so later changes to playerIds do not
        // change the query; a null id is bound as NULL, which an IN comparison never matches.
        for (Integer _item : playerIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // The SELECT runs only when the Maybe is subscribed, and it can run again on each
        // subscription because the statement stays bound until finalize releases it.
        return Maybe.fromCallable(new Callable<List<UserPhoto>>() {
            @Override
            public List<UserPhoto> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Fixed indices are valid because the SELECT names exactly id, then photo.
                    final int _cursorIndexOfPhotoId = 0;
                    final int _cursorIndexOfPhotoData = 1;
                    // Rows come back in the order SQLite returns them, not the order of playerIds,
                    // and an id given twice still yields one UserPhoto.
                    final List<UserPhoto> _result = new ArrayList<UserPhoto>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final UserPhoto _item_1 = new UserPhoto();
                        _item_1.setPhotoId(_cursor.getInt(_cursorIndexOfPhotoId));
                        if (_cursor.isNull(_cursorIndexOfPhotoData)) {
                            _item_1.setPhotoData(null);
                        } else {
                            _item_1.setPhotoData(_cursor.getBlob(_cursorIndexOfPhotoData));
                        }
                        _result.add(_item_1);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query is released only when this Callable is garbage collected, not
                // after a subscription ends.
                _statement.release();
            }
        });
    }

    /**
     * One Game per joueurs row; each of its five lists holds that player's rows and is never null.
     */
    @Override
    public Maybe<List<Game>> loadPlayers() {
        final String _sql = "SELECT * FROM joueurs";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return Maybe.fromCallable(new Callable<List<Game>>() {
            @Override
            public List<Game> call() throws Exception {
                // The joueurs read and the five relation reads share one transaction, so every
                // list is built from the same state of the database.
                __db.beginTransaction();
                try {
                    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
                    try {
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        final int _cursorIndexOfPseudo = CursorUtil.getColumnIndexOrThrow(_cursor, "pseudo");
                        final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
                        final LongSparseArray<ArrayList<Team>> _collectionTeams = new LongSparseArray<ArrayList<Team>>();
                        final LongSparseArray<ArrayList<PlayerStats>> _collectionPlayerStats = new LongSparseArray<ArrayList<PlayerStats>>();
                        final LongSparseArray<ArrayList<TeamStats>> _collectionTeamStats = new LongSparseArray<ArrayList<TeamStats>>();
                        final LongSparseArray<ArrayList<Placing>> _collectionVictims = new LongSparseArray<ArrayList<Placing>>();
                        final LongSparseArray<ArrayList<Standing>> _collectionTormentors = new LongSparseArray<ArrayList<Standing>>();
                        // First pass: every player id gets an empty list in each of the five maps,
                        // so later lookups never return null and a player with no related rows
                        // still gets empty lists.
                        while (_cursor.moveToNext()) {
                            final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
                            _collectionTeams.put(_tmpKey, new ArrayList<Team>());
                            _collectionPlayerStats.put(_tmpKey, new ArrayList<PlayerStats>());
                            _collectionTeamStats.put(_tmpKey, new ArrayList<TeamStats>());
                            _collectionVictims.put(_tmpKey, new ArrayList<Placing>());
                            _collectionTormentors.put(_tmpKey, new ArrayList<Standing>());
                        }
                        // Rewinds to before the first row so the second pass's moveToNext starts
                        // again at the first joueurs row.
                        _cursor.moveToPosition(-1);
                        // Each fetch runs one query for all collected ids; on an empty joueurs
                        // table every map is empty and each fetch returns without querying.
                        __fetchRelationshipstatsJoueursAsTeam(_collectionTeams);
                        __fetchRelationshiprepartitionPointsAsPlayerStats(_collectionPlayerStats);
                        __fetchRelationshiprepartitionQuillesAsTeamStats(_collectionTeamStats);
                        __fetchRelationshipvictimesAsPlacing(_collectionVictims);
                        __fetchRelationshipbourreauxAsStanding(_collectionTormentors);
                        // The capacity is the joueurs row count, since the second pass adds
                        // exactly one Game per row.
                        final List<Game> _result = new ArrayList<Game>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final Player _tmpPlayer = new Player();
                            _tmpPlayer.setId(_cursor.getInt(_cursorIndexOfId));
                            if (_cursor.isNull(_cursorIndexOfPseudo)) {
                                _tmpPlayer.setName(null);
                            } else {
                                _tmpPlayer.setName(_cursor.getString(_cursorIndexOfPseudo));
                            }
                            if (_cursor.isNull(_cursorIndexOfPhoto)) {
                                _tmpPlayer.setPhoto(null);
                            } else {
                                _tmpPlayer.setPhoto(_cursor.getBlob(_cursorIndexOfPhoto));
                            }
                            // The key is read again as a long so it matches the long keys the maps
                            // were filled with.
                            final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
                            final Game _item = new Game();
                            _item.setPlayer(_tmpPlayer);
                            // teams is assigned as a field, while the other four lists go through
                            // setters.
                            _item.teams = _collectionTeams.get(_tmpKey);
                            _item.setPlayerStats(_collectionPlayerStats.get(_tmpKey));
                            _item.setTeamStats(_collectionTeamStats.get(_tmpKey));
                            _item.setVictims(_collectionVictims.get(_tmpKey));
                            _item.setTormentors(_collectionTormentors.get(_tmpKey));
                            _result.add(_item);
                        }
                        // Nothing is written, so marking the transaction successful only lets
                        // endTransaction close it normally.
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Runs the query with the map's keys bound to its IN list and returns the open cursor.
     */
    private Cursor __queryRelationship(final String _select, final LongSparseArray<?> _map) {
        // _select must end with "IN (": with keys 3 and 7 this builds "... IN (?,?)" and binds 3
        // at parameter 1 and 7 at 2; the caller owns the returned cursor and must close it.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append(_select);
        final int _inputSize = _map.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _inputSize);
        int _argIndex = 1;
        for (int i = 0; i < _map.size(); i++) {
            long _item = _map.keyAt(i);
            _stmt.bindLong(_argIndex, _item);
            _argIndex++;
        }
        return DBUtil.query(__db, _stmt, false, null);
    }

    private void __fetchRelationshipstatsJoueursAsTeam(final LongSparseArray<ArrayList<Team>> _map) {
        // Returns before querying, so no IN list is built from an empty map.
        if (_map.isEmpty()) {
            return;
        }
        final Cursor _cursor = __queryRelationship("SELECT * FROM `stats_joueurs` WHERE `joueur_id` IN (", _map);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing; the
            // indices are resolved once, before the loop.
            final int _itemKeyIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "joueur_id");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "stat_id");
            final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date_creation_joueur");
            final int _cursorIndexOfGamesPlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "parties_jouees");
            final int _cursorIndexOfSoloGamesPlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "parties_solo_jouees");
            final int _cursorIndexOfTeamGamesPlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "parties_equipes_jouees");
            final int _cursorIndexOfGamesWon = CursorUtil.getColumnIndexOrThrow(_cursor, "parties_gagnees");
            final int _cursorIndexOfSoloGamesWon = CursorUtil.getColumnIndexOrThrow(_cursor, "parties_solo_gagnees");
            final int _cursorIndexOfTeamGamesWon = CursorUtil.getColumnIndexOrThrow(_cursor, "parties_equipes_gagnees");
            final int _cursorIndexOfEliminations = CursorUtil.getColumnIndexOrThrow(_cursor, "nbr_eliminations");
            final int _cursorIndexOfZapsDone = CursorUtil.getColumnIndexOrThrow(_cursor, "nbr_zap_effectues");
            final int _cursorIndexOfZapsReceived = CursorUtil.getColumnIndexOrThrow(_cursor, "nbr_zap_recus");
            while (_cursor.moveToNext()) {
                final long _tmpKey = _cursor.getLong(_itemKeyIndex);
                // A row whose joueur_id is not a key of the map gets null here and is skipped.
                ArrayList<Team> _tmpRelation = _map.get(_tmpKey);
                if (_tmpRelation != null) {
                    final Team _item_1 = new Team();
                    _item_1.setId(_cursor.getInt(_cursorIndexOfId));
                    if (_cursor.isNull(_cursorIndexOfCreationDate)) {
                        _item_1.setCreationDate(null);
                    } else {
                        _item_1.setCreationDate(_cursor.getString(_cursorIndexOfCreationDate));
                    }
                    _item_1.setGamesPlayed(_cursor.getInt(_cursorIndexOfGamesPlayed));
                    _item_1.setSoloGamesPlayed(_cursor.getInt(_cursorIndexOfSoloGamesPlayed));
                    _item_1.setTeamGamesPlayed(_cursor.getInt(_cursorIndexOfTeamGamesPlayed));
                    _item_1.setGamesWon(_cursor.getInt(_cursorIndexOfGamesWon));
                    _item_1.setSoloGamesWon(_cursor.getInt(_cursorIndexOfSoloGamesWon));
                    _item_1.setTeamGamesWon(_cursor.getInt(_cursorIndexOfTeamGamesWon));
                    _item_1.setEliminations(_cursor.getInt(_cursorIndexOfEliminations));
                    _item_1.setZapsDone(_cursor.getInt(_cursorIndexOfZapsDone));
                    _item_1.setZapsReceived(_cursor.getInt(_cursorIndexOfZapsReceived));
                    // The player id is taken from joueur_id, the same column that picked the list
                    // the Team goes into.
                    _item_1.setPlayerId(_cursor.getInt(_itemKeyIndex));
                    _tmpRelation.add(_item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    private void __fetchRelationshiprepartitionPointsAsPlayerStats(final LongSparseArray<ArrayList<PlayerStats>> _map) {
        if (_map.isEmpty()) {
            return;
        }
        final Cursor _cursor = __queryRelationship("SELECT * FROM `repartition_points` WHERE `joueur_id` IN (", _map);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "joueur_id");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            // The 13 counter indices come in zero..douze order, the order the PlayerStats
            // constructor takes its counts.
            final int[] _cursorIndexOfHits = readHitIndices(_cursor);
            while (_cursor.moveToNext()) {
                final long _tmpKey = _cursor.getLong(_itemKeyIndex);
                ArrayList<PlayerStats> _tmpRelation = _map.get(_tmpKey);
                if (_tmpRelation != null) {
                    final PlayerStats _item_1 = new PlayerStats(_cursor.getInt(_cursorIndexOfHits[0]), _cursor.getInt(_cursorIndexOfHits[1]), _cursor.getInt(_cursorIndexOfHits[2]), _cursor.getInt(_cursorIndexOfHits[3]), _cursor.getInt(_cursorIndexOfHits[4]), _cursor.getInt(_cursorIndexOfHits[5]), _cursor.getInt(_cursorIndexOfHits[6]), _cursor.getInt(_cursorIndexOfHits[7]), _cursor.getInt(_cursorIndexOfHits[8]), _cursor.getInt(_cursorIndexOfHits[9]), _cursor.getInt(_cursorIndexOfHits[10]), _cursor.getInt(_cursorIndexOfHits[11]), _cursor.getInt(_cursorIndexOfHits[12]));
                    _item_1.setId(_cursor.getInt(_cursorIndexOfId));
                    // id and joueur_id are not constructor arguments, so they are set after
                    // construction.
                    _item_1.setPlayerId(_cursor.getInt(_itemKeyIndex));
                    _tmpRelation.add(_item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    private void __fetchRelationshiprepartitionQuillesAsTeamStats(final LongSparseArray<ArrayList<TeamStats>> _map) {
        if (_map.isEmpty()) {
            return;
        }
        final Cursor _cursor = __queryRelationship("SELECT * FROM `repartition_quilles` WHERE `joueur_id` IN (", _map);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "joueur_id");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int[] _cursorIndexOfHits = readHitIndices(_cursor);
            while (_cursor.moveToNext()) {
                final long _tmpKey = _cursor.getLong(_itemKeyIndex);
                ArrayList<TeamStats> _tmpRelation = _map.get(_tmpKey);
                if (_tmpRelation != null) {
                    final TeamStats _item_1 = new TeamStats(_cursor.getInt(_cursorIndexOfHits[0]), _cursor.getInt(_cursorIndexOfHits[1]), _cursor.getInt(_cursorIndexOfHits[2]), _cursor.getInt(_cursorIndexOfHits[3]), _cursor.getInt(_cursorIndexOfHits[4]), _cursor.getInt(_cursorIndexOfHits[5]), _cursor.getInt(_cursorIndexOfHits[6]), _cursor.getInt(_cursorIndexOfHits[7]), _cursor.getInt(_cursorIndexOfHits[8]), _cursor.getInt(_cursorIndexOfHits[9]), _cursor.getInt(_cursorIndexOfHits[10]), _cursor.getInt(_cursorIndexOfHits[11]), _cursor.getInt(_cursorIndexOfHits[12]));
                    _item_1.setId(_cursor.getInt(_cursorIndexOfId));
                    _item_1.setPlayerId(_cursor.getInt(_itemKeyIndex));
                    _tmpRelation.add(_item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    private void __fetchRelationshipvictimesAsPlacing(final LongSparseArray<ArrayList<Placing>> _map) {
        if (_map.isEmpty()) {
            return;
        }
        final Cursor _cursor = __queryRelationship("SELECT * FROM `victimes` WHERE `joueur_id` IN (", _map);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "joueur_id");
            final int _cursorIndexOfVictimId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_joueur_victime");
            while (_cursor.moveToNext()) {
                final long _tmpKey = _cursor.getLong(_itemKeyIndex);
                ArrayList<Placing> _tmpRelation = _map.get(_tmpKey);
                if (_tmpRelation != null) {
                    // readPlacing resolves its five column indices again for every row; only the
                    // id_joueur_victime index is resolved once, above.
                    _tmpRelation.add(readPlacing(_cursor, _cursorIndexOfVictimId));
                }
            }
        } finally {
            _cursor.close();
        }
    }

    private void __fetchRelationshipbourreauxAsStanding(final LongSparseArray<ArrayList<Standing>> _map) {
        if (_map.isEmpty()) {
            return;
        }
        final Cursor _cursor = __queryRelationship("SELECT * FROM `bourreaux` WHERE `joueur_id` IN (", _map);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "joueur_id");
            final int _cursorIndexOfTormentorId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_joueur_bourreau");
            while (_cursor.moveToNext()) {
                final long _tmpKey = _cursor.getLong(_itemKeyIndex);
                ArrayList<Standing> _tmpRelation = _map.get(_tmpKey);
                if (_tmpRelation != null) {
                    _tmpRelation.add(readStanding(_cursor, _cursorIndexOfTormentorId));
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Column indices of zero..douze, in that order.
     */
    private static int[] readHitIndices(final Cursor _cursor) {
        // The order of this array fixes the order of the returned indices: entry 0 is zero, entry
        // 12 is douze.
        final String[] _names = {"zero", "un", "deux", "trois", "quatre", "cinq", "six", "sept", "huit", "neuf", "dix", "onze", "douze"};
        final int[] _indices = new int[_names.length];
        for (int _i = 0; _i < _names.length; _i++) {
            _indices[_i] = CursorUtil.getColumnIndexOrThrow(_cursor, _names[_i]);
        }
        return _indices;
    }

    /**
     * Builds a Placing from the current victimes row; _cursorIndexOfVictimId is id_joueur_victime.
     */
    private static Placing readPlacing(final Cursor _cursor, final int _cursorIndexOfVictimId) {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfZapCount = CursorUtil.getColumnIndexOrThrow(_cursor, "nbr_fois");
        final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "pseudo");
        final int _cursorIndexOfPlayerId = CursorUtil.getColumnIndexOrThrow(_cursor, "joueur_id");
        // The constructor takes nbr_fois, the victim id, pseudo, then photo, which is not the
        // column order (photo before pseudo); a NULL pseudo or photo becomes null.
        final Placing _item = new Placing(_cursor.getInt(_cursorIndexOfZapCount), _cursor.getInt(_cursorIndexOfVictimId),
                _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName),
                _cursor.isNull(_cursorIndexOfPhoto) ? null : _cursor.getBlob(_cursorIndexOfPhoto));
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        // joueur_id is the owning player, distinct from id_joueur_victime, which is the player who
        // was zapped.
        _item.setPlayerId(_cursor.getInt(_cursorIndexOfPlayerId));
        return _item;
    }

    /**
     * Builds a Standing from the current bourreaux row; _cursorIndexOfTormentorId is id_joueur_bourreau.
     */
    private static Standing readStanding(final Cursor _cursor, final int _cursorIndexOfTormentorId) {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfZapCount = CursorUtil.getColumnIndexOrThrow(_cursor, "nbr_fois");
        final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "pseudo");
        final int _cursorIndexOfPlayerId = CursorUtil.getColumnIndexOrThrow(_cursor, "joueur_id");
        // Arguments follow the same order as readPlacing: nbr_fois, id_joueur_bourreau, pseudo,
        // then photo.
        final Standing _item = new Standing(_cursor.getInt(_cursorIndexOfZapCount), _cursor.getInt(_cursorIndexOfTormentorId),
                _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName),
                _cursor.isNull(_cursorIndexOfPhoto) ? null : _cursor.getBlob(_cursorIndexOfPhoto));
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setPlayerId(_cursor.getInt(_cursorIndexOfPlayerId));
        return _item;
    }
}
