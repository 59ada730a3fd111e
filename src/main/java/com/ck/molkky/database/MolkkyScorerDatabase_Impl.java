/*
 * Implements the Room database over six SQLite tables, five of which hang off `joueurs` through
 * foreign keys, and hands out the game DAO. Room calls createOpenHelper during initialisation to
 * get an open helper. The helper's callback builds the tables on a new file, turns on foreign keys
 * and change tracking on each open, and compares the file's schema with the expected one after
 * creation or migration. The invalidation tracker lists the same six tables, so writes to any of
 * them can be reported to observers. clearAllTables and getScorerDao both work through the helper
 * and database state set up here.
 */
package com.ck.molkky.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.ck.molkky.database.dao.GameDao;
import com.ck.molkky.database.dao.MolkkyDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete class that Room.databaseBuilder returns for MolkkyScorerDatabase. Table names, columns,
 * indexes and hashes below must stay in step with one another, or opening an existing file fails
 * validation.
 */
@SuppressWarnings("unchecked")
public final class MolkkyScorerDatabase_Impl extends MolkkyScorerDatabase {
    /**
     * DAO cached on first use by getScorerDao. It is volatile so that a thread which sees it
     * non-null also sees the fully built object.
     */
    private volatile GameDao scorerDao;

    /**
     * Builds the tracker Room uses to notice writes to the listed tables and refresh observers of
     * queries on them.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No FTS shadow tables and no views are declared, so both maps stay empty.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // These six names must match the tables created below; a table left out here would change
        // without notifying observers.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "joueurs","stats_joueurs","victimes","bourreaux","repartition_points","repartition_quilles");
    }

    /**
     * Wraps the schema delegate in a RoomOpenHelper callback, then asks the configured factory to
     * create a helper bound to the database file name.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) declares schema version 1, which RoomOpenHelper compares with the file's
        // version to choose between create, plain open and migration.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            // Runs on a new file: creates each table with IF NOT EXISTS, then its indexes, and
            // finally records the identity hash that Room checks on later opens.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // `id` has no AUTOINCREMENT, so a player's id comes from the inserting code or
                // from SQLite's rowid. The unique index on `pseudo` rejects a second player with
                // the same pseudo, though SQLite still allows several NULL pseudos.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `joueurs` (`id` INTEGER NOT NULL, `pseudo` TEXT, `photo` BLOB, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_joueurs_pseudo` ON `joueurs` (`pseudo`)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_joueurs_id` ON `joueurs` (`id`)");
                // Each child table references `joueurs`(`id`) with ON DELETE CASCADE, so deleting
                // a player also removes its rows here, provided foreign keys are on (see onOpen).
                _db.execSQL("CREATE TABLE IF NOT EXISTS `stats_joueurs` (`stat_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date_creation_joueur` TEXT, `parties_jouees` INTEGER NOT NULL, `parties_solo_jouees` INTEGER NOT NULL, `parties_equipes_jouees` INTEGER NOT NULL, `parties_gagnees` INTEGER NOT NULL, `parties_solo_gagnees` INTEGER NOT NULL, `parties_equipes_gagnees` INTEGER NOT NULL, `nbr_eliminations` INTEGER NOT NULL, `nbr_zap_effectues` INTEGER NOT NULL, `nbr_zap_recus` INTEGER NOT NULL, `joueur_id` INTEGER NOT NULL, FOREIGN KEY(`joueur_id`) REFERENCES `joueurs`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_stats_joueurs_stat_id` ON `stats_joueurs` (`stat_id`)");
                // Indexing `joueur_id` lets cascades and per-player lookups find child rows
                // without scanning the whole table.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_stats_joueurs_joueur_id` ON `stats_joueurs` (`joueur_id`)");
                // victimes and bourreaux each carry two links to `joueurs`: `joueur_id` and a
                // second player id (`id_joueur_victime` / `id_joueur_bourreau`). Deleting either
                // player cascades the row away. Only `joueur_id` is indexed.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `victimes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nbr_fois` INTEGER NOT NULL, `id_joueur_victime` INTEGER NOT NULL, `photo` BLOB, `pseudo` TEXT, `joueur_id` INTEGER NOT NULL, FOREIGN KEY(`joueur_id`) REFERENCES `joueurs`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`id_joueur_victime`) REFERENCES `joueurs`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_victimes_id` ON `victimes` (`id`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_victimes_joueur_id` ON `victimes` (`joueur_id`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `bourreaux` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nbr_fois` INTEGER NOT NULL, `id_joueur_bourreau` INTEGER NOT NULL, `photo` BLOB, `pseudo` TEXT, `joueur_id` INTEGER NOT NULL, FOREIGN KEY(`joueur_id`) REFERENCES `joueurs`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`id_joueur_bourreau`) REFERENCES `joueurs`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_bourreaux_id` ON `bourreaux` (`id`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_bourreaux_joueur_id` ON `bourreaux` (`joueur_id`)");
                // repartition_points and repartition_quilles share one shape: thirteen NOT NULL
                // counters named zero through douze, plus `joueur_id`.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `repartition_points` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `zero` INTEGER NOT NULL, `un` INTEGER NOT NULL, `deux` INTEGER NOT NULL, `trois` INTEGER NOT NULL, `quatre` INTEGER NOT NULL, `cinq` INTEGER NOT NULL, `six` INTEGER NOT NULL, `sept` INTEGER NOT NULL, `huit` INTEGER NOT NULL, `neuf` INTEGER NOT NULL, `dix` INTEGER NOT NULL, `onze` INTEGER NOT NULL, `douze` INTEGER NOT NULL, `joueur_id` INTEGER NOT NULL, FOREIGN KEY(`joueur_id`) REFERENCES `joueurs`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_repartition_points_id` ON `repartition_points` (`id`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_repartition_points_joueur_id` ON `repartition_points` (`joueur_id`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `repartition_quilles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `zero` INTEGER NOT NULL, `un` INTEGER NOT NULL, `deux` INTEGER NOT NULL, `trois` INTEGER NOT NULL, `quatre` INTEGER NOT NULL, `cinq` INTEGER NOT NULL, `six` INTEGER NOT NULL, `sept` INTEGER NOT NULL, `huit` INTEGER NOT NULL, `neuf` INTEGER NOT NULL, `dix` INTEGER NOT NULL, `onze` INTEGER NOT NULL, `douze` INTEGER NOT NULL, `joueur_id` INTEGER NOT NULL, FOREIGN KEY(`joueur_id`) REFERENCES `joueurs`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_repartition_quilles_id` ON `repartition_quilles` (`id`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_repartition_quilles_joueur_id` ON `repartition_quilles` (`joueur_id`)");
                // room_master_table holds a single row with id 42. The hash written here is the
                // same string passed as the identity hash to RoomOpenHelper below; if the hashes
                // differ on a later open, Room refuses the file.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ae852d217e1cc3f90770264881462fc7')");
            }

            // Called when Room falls back to a destructive migration. It drops the six tables,
            // whose indexes go with them, and then tells registered callbacks through
            // onDestructiveMigration.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // room_master_table is not dropped here; createAllTables later rewrites its row
                // through INSERT OR REPLACE.
                _db.execSQL("DROP TABLE IF EXISTS `joueurs`");
                _db.execSQL("DROP TABLE IF EXISTS `stats_joueurs`");
                _db.execSQL("DROP TABLE IF EXISTS `victimes`");
                _db.execSQL("DROP TABLE IF EXISTS `bourreaux`");
                _db.execSQL("DROP TABLE IF EXISTS `repartition_points`");
                _db.execSQL("DROP TABLE IF EXISTS `repartition_quilles`");
                // mCallbacks may be null when no callback was added to the builder, hence the
                // guard, repeated in onCreate and onOpen.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs once the tables exist on a new file and only forwards the event to registered
            // callbacks.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Runs on every open, after any create or migration has finished.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores this connection in RoomDatabase for its later use.
                mDatabase = _db;
                _db.execSQL("PRAGMA foreign_keys = ON");
                // Sets up change tracking on this connection for the six tables named in
                // createInvalidationTracker.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Nothing needs preparing before migrations for this schema.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            // Drops any FTS synchronisation triggers once migrations have run.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Checks the six tables in turn. For each one it builds the expected TableInfo
            // (columns, foreign keys, indexes), reads the actual one from the file and compares
            // the two. The first mismatch returns false with an Expected/Found message; true comes
            // only if all six match. Room runs this after creating or migrating the file.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Column arguments are name, SQL type, NOT NULL flag, position in the primary key
                // (1 for the key column, 0 otherwise), default value and origin. For example, `id`
                // is INTEGER, NOT NULL, first key column, with no default.
                final HashMap<String, TableInfo.Column> _columnsJoueurs = new HashMap<String, TableInfo.Column>(3);
                _columnsJoueurs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsJoueurs.put("pseudo", new TableInfo.Column("pseudo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsJoueurs.put("photo", new TableInfo.Column("photo", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysJoueurs = new HashSet<TableInfo.ForeignKey>(0);
                // Both indexes are unique. Since indexes take part in the comparison, renaming one
                // in createAllTables without changing it here fails validation.
                final HashSet<TableInfo.Index> _indicesJoueurs = new HashSet<TableInfo.Index>(2);
                _indicesJoueurs.add(new TableInfo.Index("index_joueurs_pseudo", true, Arrays.asList("pseudo")));
                _indicesJoueurs.add(new TableInfo.Index("index_joueurs_id", true, Arrays.asList("id")));
                final TableInfo _infoJoueurs = new TableInfo("joueurs", _columnsJoueurs, _foreignKeysJoueurs, _indicesJoueurs);
                // Reads the table as it exists in the file, with its foreign keys and indexes, for
                // comparison.
                final TableInfo _existingJoueurs = TableInfo.read(_db, "joueurs");
                // The message names the table and entity class and prints both descriptions, which
                // shows which column, key or index differs.
                if (! _infoJoueurs.equals(_existingJoueurs)) {
                    return new RoomOpenHelper.ValidationResult(false, "joueurs(com.ck.molkky.bo_database.JoueurDataBase).\n"
                            + " Expected:\n" + _infoJoueurs + "\n"
                            + " Found:\n" + _existingJoueurs);
                }
                // `stat_id` is the only key column. Only `date_creation_joueur` may be NULL; the
                // ten other INTEGER columns, `joueur_id` included, are NOT NULL.
                final HashMap<String, TableInfo.Column> _columnsStats = new HashMap<String, TableInfo.Column>(12);
                _columnsStats.put("stat_id", new TableInfo.Column("stat_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStats.put("date_creation_joueur", new TableInfo.Column("date_creation_joueur", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStats.put("parties_jouees", new TableInfo.Column("parties_jouees", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStats.put("parties_solo_jouees", new TableInfo.Column("parties_solo_jouees", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStats.put("parties_equipes_jouees", new TableInfo.Column("parties_equipes_jouees", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStats.put("parties_gagnees", new TableInfo.Column("parties_gagnees", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStats.put("parties_solo_gagnees", new TableInfo.Column("parties_solo_gagnees", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStats.put("parties_equipes_gagnees", new TableInfo.Column("parties_equipes_gagnees", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStats.put("nbr_eliminations", new TableInfo.Column("nbr_eliminations", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStats.put("nbr_zap_effectues", new TableInfo.Column("nbr_zap_effectues", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStats.put("nbr_zap_recus", new TableInfo.Column("nbr_zap_recus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStats.put("joueur_id", new TableInfo.Column("joueur_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysStats = new HashSet<TableInfo.ForeignKey>(1);
                // ForeignKey arguments are referenced table, ON DELETE action, ON UPDATE action,
                // local columns and referenced columns, matching the CASCADE / NO ACTION clauses
                // in createAllTables.
                _foreignKeysStats.add(new TableInfo.ForeignKey("joueurs", "CASCADE", "NO ACTION", Arrays.asList("joueur_id"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesStats = new HashSet<TableInfo.Index>(2);
                _indicesStats.add(new TableInfo.Index("index_stats_joueurs_stat_id", true, Arrays.asList("stat_id")));
                _indicesStats.add(new TableInfo.Index("index_stats_joueurs_joueur_id", false, Arrays.asList("joueur_id")));
                final TableInfo _infoStats = new TableInfo("stats_joueurs", _columnsStats, _foreignKeysStats, _indicesStats);
                final TableInfo _existingStats = TableInfo.read(_db, "stats_joueurs");
                if (! _infoStats.equals(_existingStats)) {
                    return new RoomOpenHelper.ValidationResult(false, "stats_joueurs(com.ck.molkky.bo_database.StatsJoueurDataBase).\n"
                            + " Expected:\n" + _infoStats + "\n"
                            + " Found:\n" + _existingStats);
                }
                final HashMap<String, TableInfo.Column> _columnsVictimes = new HashMap<String, TableInfo.Column>(6);
                _columnsVictimes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVictimes.put("nbr_fois", new TableInfo.Column("nbr_fois", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVictimes.put("id_joueur_victime", new TableInfo.Column("id_joueur_victime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVictimes.put("photo", new TableInfo.Column("photo", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVictimes.put("pseudo", new TableInfo.Column("pseudo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVictimes.put("joueur_id", new TableInfo.Column("joueur_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Two expected foreign keys, both to `joueurs`(`id`), one per player column; the
                // file must have both for the check to pass.
                final HashSet<TableInfo.ForeignKey> _foreignKeysVictimes = new HashSet<TableInfo.ForeignKey>(2);
                _foreignKeysVictimes.add(new TableInfo.ForeignKey("joueurs", "CASCADE", "NO ACTION", Arrays.asList("joueur_id"), Arrays.asList("id")));
                _foreignKeysVictimes.add(new TableInfo.ForeignKey("joueurs", "CASCADE", "NO ACTION", Arrays.asList("id_joueur_victime"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesVictimes = new HashSet<TableInfo.Index>(2);
                _indicesVictimes.add(new TableInfo.Index("index_victimes_id", true, Arrays.asList("id")));
                _indicesVictimes.add(new TableInfo.Index("index_victimes_joueur_id", false, Arrays.asList("joueur_id")));
                final TableInfo _infoVictimes = new TableInfo("victimes", _columnsVictimes, _foreignKeysVictimes, _indicesVictimes);
                final TableInfo _existingVictimes = TableInfo.read(_db, "victimes");
                if (! _infoVictimes.equals(_existingVictimes)) {
                    return new RoomOpenHelper.ValidationResult(false, "victimes(com.ck.molkky.bo_database.VictimeDataBase).\n"
                            + " Expected:\n" + _infoVictimes + "\n"
                            + " Found:\n" + _existingVictimes);
                }
                // Same layout as victimes, with `id_joueur_bourreau` as the second player column
                // and its own foreign key.
                final HashMap<String, TableInfo.Column> _columnsBourreaux = new HashMap<String, TableInfo.Column>(6);
                _columnsBourreaux.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBourreaux.put("nbr_fois", new TableInfo.Column("nbr_fois", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBourreaux.put("id_joueur_bourreau", new TableInfo.Column("id_joueur_bourreau", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBourreaux.put("photo", new TableInfo.Column("photo", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBourreaux.put("pseudo", new TableInfo.Column("pseudo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBourreaux.put("joueur_id", new TableInfo.Column("joueur_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBourreaux = new HashSet<TableInfo.ForeignKey>(2);
                _foreignKeysBourreaux.add(new TableInfo.ForeignKey("joueurs", "CASCADE", "NO ACTION", Arrays.asList("joueur_id"), Arrays.asList("id")));
                _foreignKeysBourreaux.add(new TableInfo.ForeignKey("joueurs", "CASCADE", "NO ACTION", Arrays.asList("id_joueur_bourreau"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesBourreaux = new HashSet<TableInfo.Index>(2);
                _indicesBourreaux.add(new TableInfo.Index("index_bourreaux_id", true, Arrays.asList("id")));
                _indicesBourreaux.add(new TableInfo.Index("index_bourreaux_joueur_id", false, Arrays.asList("joueur_id")));
                final TableInfo _infoBourreaux = new TableInfo("bourreaux", _columnsBourreaux, _foreignKeysBourreaux, _indicesBourreaux);
                final TableInfo _existingBourreaux = TableInfo.read(_db, "bourreaux");
                if (! _infoBourreaux.equals(_existingBourreaux)) {
                    return new RoomOpenHelper.ValidationResult(false, "bourreaux(com.ck.molkky.bo_database.BourreauDataBase).\n"
                            + " Expected:\n" + _infoBourreaux + "\n"
                            + " Found:\n" + _existingBourreaux);
                }
                // Capacity 15 fits `id`, the thirteen counters and `joueur_id`.
                final HashMap<String, TableInfo.Column> _columnsRepartitionPoints = new HashMap<String, TableInfo.Column>(15);
                _columnsRepartitionPoints.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionPoints.put("zero", new TableInfo.Column("zero", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionPoints.put("un", new TableInfo.Column("un", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionPoints.put("deux", new TableInfo.Column("deux", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionPoints.put("trois", new TableInfo.Column("trois", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionPoints.put("quatre", new TableInfo.Column("quatre", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionPoints.put("cinq", new TableInfo.Column("cinq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionPoints.put("six", new TableInfo.Column("six", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionPoints.put("sept", new TableInfo.Column("sept", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionPoints.put("huit", new TableInfo.Column("huit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionPoints.put("neuf", new TableInfo.Column("neuf", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionPoints.put("dix", new TableInfo.Column("dix", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionPoints.put("onze", new TableInfo.Column("onze", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionPoints.put("douze", new TableInfo.Column("douze", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionPoints.put("joueur_id", new TableInfo.Column("joueur_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRepartitionPoints = new HashSet<TableInfo.ForeignKey>(1);
                _foreignKeysRepartitionPoints.add(new TableInfo.ForeignKey("joueurs", "CASCADE", "NO ACTION", Arrays.asList("joueur_id"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesRepartitionPoints = new HashSet<TableInfo.Index>(2);
                _indicesRepartitionPoints.add(new TableInfo.Index("index_repartition_points_id", true, Arrays.asList("id")));
                _indicesRepartitionPoints.add(new TableInfo.Index("index_repartition_points_joueur_id", false, Arrays.asList("joueur_id")));
                final TableInfo _infoRepartitionPoints = new TableInfo("repartition_points", _columnsRepartitionPoints, _foreignKeysRepartitionPoints, _indicesRepartitionPoints);
                final TableInfo _existingRepartitionPoints = TableInfo.read(_db, "repartition_points");
                if (! _infoRepartitionPoints.equals(_existingRepartitionPoints)) {
                    return new RoomOpenHelper.ValidationResult(false, "repartition_points(com.ck.molkky.bo_database.RepartitionPointsDataBase).\n"
                            + " Expected:\n" + _infoRepartitionPoints + "\n"
                            + " Found:\n" + _existingRepartitionPoints);
                }
                // Same fifteen-column layout as repartition_points, checked against its own table
                // name, indexes and entity class.
                final HashMap<String, TableInfo.Column> _columnsRepartitionQuilles = new HashMap<String, TableInfo.Column>(15);
                _columnsRepartitionQuilles.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionQuilles.put("zero", new TableInfo.Column("zero", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionQuilles.put("un", new TableInfo.Column("un", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionQuilles.put("deux", new TableInfo.Column("deux", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionQuilles.put("trois", new TableInfo.Column("trois", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionQuilles.put("quatre", new TableInfo.Column("quatre", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionQuilles.put("cinq", new TableInfo.Column("cinq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionQuilles.put("six", new TableInfo.Column("six", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionQuilles.put("sept", new TableInfo.Column("sept", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionQuilles.put("huit", new TableInfo.Column("huit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionQuilles.put("neuf", new TableInfo.Column("neuf", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionQuilles.put("dix", new TableInfo.Column("dix", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionQuilles.put("onze", new TableInfo.Column("onze", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionQuilles.put("douze", new TableInfo.Column("douze", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRepartitionQuilles.put("joueur_id", new TableInfo.Column("joueur_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRepartitionQuilles = new HashSet<TableInfo.ForeignKey>(1);
                _foreignKeysRepartitionQuilles.add(new TableInfo.ForeignKey("joueurs", "CASCADE", "NO ACTION", Arrays.asList("joueur_id"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesRepartitionQuilles = new HashSet<TableInfo.Index>(2);
                _indicesRepartitionQuilles.add(new TableInfo.Index("index_repartition_quilles_id", true, Arrays.asList("id")));
                _indicesRepartitionQuilles.add(new TableInfo.Index("index_repartition_quilles_joueur_id", false, Arrays.asList("joueur_id")));
                final TableInfo _infoRepartitionQuilles = new TableInfo("repartition_quilles", _columnsRepartitionQuilles, _foreignKeysRepartitionQuilles, _indicesRepartitionQuilles);
                final TableInfo _existingRepartitionQuilles = TableInfo.read(_db, "repartition_quilles");
                if (! _infoRepartitionQuilles.equals(_existingRepartitionQuilles)) {
                    return new RoomOpenHelper.ValidationResult(false, "repartition_quilles(com.ck.molkky.bo_database.RepartitionQuillesDataBase).\n"
                            + " Expected:\n" + _infoRepartitionQuilles + "\n"
                            + " Found:\n" + _existingRepartitionQuilles);
                }
                // Reached only when all six tables matched.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "ae852d217e1cc3f90770264881462fc7", "78f31267b3ad76c03ad01795d33da936");
        // The helper configuration carries the Android context, the file name from the Room
        // builder and the callback above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory from the Room configuration (framework SQLite by default) decides which
        // helper class is built.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Empties all six tables in one transaction, then checkpoints and compacts the file. The
     * assert throws on the main thread unless the builder allowed main-thread queries.
     */
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // Chooses how to keep foreign-key checks from failing mid-way: on API 21 (LOLLIPOP) and
        // later they are deferred to commit, below that they are switched off.
        boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
        try {
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            // The transaction goes through RoomDatabase so Room can bring change tracking up to
            // date around it.
            super.beginTransaction();
            if (_supportsDeferForeignKeys) {
                // defer_foreign_keys resets at each commit, so it is set inside the transaction it
                // is meant to cover.
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            // With foreign keys on, deleting `joueurs` already cascades into the child tables. The
            // explicit DELETEs still clear them, which matters below API 21 where foreign keys are
            // off.
            _db.execSQL("DELETE FROM `joueurs`");
            _db.execSQL("DELETE FROM `stats_joueurs`");
            _db.execSQL("DELETE FROM `victimes`");
            _db.execSQL("DELETE FROM `bourreaux`");
            _db.execSQL("DELETE FROM `repartition_points`");
            _db.execSQL("DELETE FROM `repartition_quilles`");
            // Without this mark, endTransaction rolls every delete back.
            super.setTransactionSuccessful();
        } finally {
            // Because this runs in finally, foreign keys come back on below API 21 even if a
            // delete threw.
            super.endTransaction();
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // Checkpoints the WAL into the main file. The cursor is closed at once because only
            // the side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while the caller still
            // holds one open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Lazily creates one MolkkyDaoImpl per database object using double-checked locking. The
     * unlocked read serves the common case. The second check, under the lock, stops two threads
     * that both saw null from building two DAOs.
     */
    @Override
    public GameDao getScorerDao() {
        if (scorerDao != null) {
            return scorerDao;
        } else {
            synchronized(this) {
                if(scorerDao == null) {
                    scorerDao = new MolkkyDaoImpl(this);
                }
                return scorerDao;
            }
        }
    }
}
