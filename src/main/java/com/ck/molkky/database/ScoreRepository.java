package com.ck.molkky.database;

import android.content.Context;
import android.util.Log;

import com.ck.molkky.UserPhoto;
import com.ck.molkky.callback.GameDataListener;
import com.ck.molkky.callback.GameEndListener;
import com.ck.molkky.callback.GameListener;
import com.ck.molkky.callback.PlayerListener;
import com.ck.molkky.callback.PlayerSelectionListener;
import com.ck.molkky.callback.ScoreListener;
import com.ck.molkky.game.GroupHelper;
import com.ck.molkky.game.TeamHelper;
import com.ck.molkky.model.GameState;
import com.ck.molkky.model2.Game;
import com.ck.molkky.model2.Player;
import com.ck.molkky.model2.SinglesTeam;
import com.ck.molkky.util.GameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Cette classe gère toutes les interactions avec le Dao.
 *
 */
public class ScoreRepository {

    /**
     * Every repository call goes through this database handle's getScorerDao().
     */
    private MolkkyScorerDatabase database;
    private static ScoreRepository instance;

    private ScoreRepository(Context context){
        this.database = MolkkyScorerDatabase.getInstance(context);
    }

    /**
     * Only the first call's context is used. Later calls return the existing instance and ignore
     * the context passed in.
     */
    public static ScoreRepository getInstance(Context context){
        if(instance == null){
            instance = new ScoreRepository(context);
        }
        return instance;
    }

    /**
     * This makes the same saveGames call as updateStats. Only the listener method and the log tag
     * differ. A null listener just skips the notification.
     */
    public void deleteStats(final PlayerSelectionListener listener, final List<SinglesTeam> teams, final boolean isSingles) {
        e.a.a_2.b(new e.a.k.a_2() {
            @Override
            public void run() {
            database.getScorerDao().saveGames(teams, isSingles);
            }

        }).c(e.a.h.b.a_2.a())
                .e(e.a.n.a_2.a())
                .a(new e.a.b_2() {
                    @Override
                    public void c(e.a.i.b_2 b_) {

                    }

                    @Override
                    public void a() {
                        if (listener != null) {
                            listener.o();
                        }
                    }

                    // A failure is only logged. The listener is not called, so the caller gets no
                    // signal when the save fails.
                    @Override
                    public void b(Throwable e1) {
                        Log.e("ERROR DELETE STATS J", e1.toString());
                    }
                });
    }

    public void updateStats(final GameDataListener listener, final List<SinglesTeam> teams, final boolean isSingles) {
        e.a.a_2.b(new e.a.k.a_2() {
            @Override
            public void run() {
                database.getScorerDao().saveGames(teams, isSingles);
            }

        }).c(e.a.h.b.a_2.a())
                .e(e.a.n.a_2.a())
                .a(new e.a.b_2() {
                    @Override
                    public void c(e.a.i.b_2 b_) {
                    }

                    @Override
                    public void a() {
                        if (listener != null) {
                            listener.i();
                        }
                    }

                    @Override
                    public void b(Throwable e1) {
                        Log.e("ERROR UPDATE STATS J", e1.toString());
                    }
                });
    }

    /**
     * The DAO always receives the same updatePlayer call. isNew only chooses which listener method
     * runs afterwards: g when true, j otherwise.
     */
    public void updatePlayer(final PlayerListener listener, final Player player, final boolean isNew) {
        e.a.a_2.b(new e.a.k.a_2() {
            @Override
            public void run() {
                database.getScorerDao().updatePlayer(player);
            }

        }).c(e.a.h.b.a_2.a())
                .e(e.a.n.a_2.a())
                .a(new e.a.b_2() {
                    @Override
                    public void c(e.a.i.b_2 b_) {

                    }

                    @Override
                    public void a() {
                        if (listener != null) {
                            if (isNew) {
                                listener.g(player);
                            }
                            else {
                                listener.j(player);
                            }
                        }
                    }

                    @Override
                    public void b(Throwable e1) {
                        Log.e("ERROR UPDATE JOUEUR", e1.toString());
                    }
                });
    }

    /**
     * This runs deleteAllStats on the DAO. A null listener skips the notification.
     */
    public void deleteAllRounds(final PlayerSelectionListener listener) {
        e.a.a_2.b(new e.a.k.a_2() {
            @Override
            public void run() {
                database.getScorerDao().deleteAllStats();
            }

        }).c(e.a.h.b.a_2.a())
                .e(e.a.n.a_2.a())
                .a(new e.a.b_2() {
                    @Override
                    public void c(e.a.i.b_2 b_) {

                    }

                    @Override
                    public void a() {
                        if (listener != null) {
                            listener.h();
                        }
                    }

                    @Override
                    public void b(Throwable e1) {
                        Log.e("ERROR DELETE ALL V", e1.toString());
                    }
                });
    }

    public void deleteAllGames(final PlayerSelectionListener listener) {
        e.a.a_2.b(new e.a.k.a_2() {
            @Override
            public void run() {
                database.getScorerDao().deleteAllGames();
            }

        }).c(e.a.h.b.a_2.a())
                .e(e.a.n.a_2.a())
                .a(new e.a.b_2() {
                    @Override
                    public void c(e.a.i.b_2 b_) {

                    }

                    @Override
                    public void a() {
                        if (listener != null) {
                            listener.t();
                        }
                    }

                    @Override
                    public void b(Throwable e1) {
                        Log.e("ERROR DELETE ALL B", e1.toString());
                    }
                });
    }

    /**
     * Unlike the write methods, the listener is required here because it is not null-checked. The
     * player goes through TeamHelper.relinkPlayers before the listener receives it, so the
     * listener sees the player after relinking.
     */
    public void loadRoundScores(final ScoreListener listener, final Player player) {

        List<Integer> playerIds = GameUtils.addPlayerIds(player, null);

        this.database.getScorerDao().loadScoresByIds(playerIds)
                .g(e.a.n.a_2.a())
                .c(e.a.h.b.a_2.a())
                .d(new e.a.k.c_2<List<UserPhoto>>() {
                    @Override
                    public void a(List<UserPhoto> userPhotos) {
                        TeamHelper.relinkPlayers(userPhotos, player);
                        listener.k(player);
                    }
                });
    }

    /**
     * One Player is built per stored Game, in the order the DAO returns them. No games gives the
     * listener an empty list, not null.
     */
    public void loadGames(final PlayerSelectionListener listener) {

        this.database.getScorerDao().loadGameSummaries()
                .g(e.a.n.a_2.a())
                .c(e.a.h.b.a_2.a())
                .d(new e.a.k.c_2<List<Game>>() {
                    @Override
                    public void a(List<Game> games) {

                        List<Player> players = new ArrayList<>();

                        for (Game game : games) {
                            players.add(TeamHelper.createTeam(game));
                        }

                        listener.a(players);
                    }
                });

    }

    /**
     * The ids come from the whole state. GroupHelper.linkGroup runs before the listener, so the
     * listener receives the same state object after linking.
     */
    public void loadTeamScores(final GameEndListener listener, final GameState state) {

        List<Integer> playerIds = GameUtils.gatherPlayerIds(state);

        this.database.getScorerDao().loadScoresByIds(playerIds)
                .g(e.a.n.a_2.a())
                .c(e.a.h.b.a_2.a())
                .d(new e.a.k.c_2<List<UserPhoto>>() {
                    @Override
                    public void a(List<UserPhoto> userPhotos) {

                        GroupHelper.linkGroup(state, userPhotos);
                        listener.m(state);
                    }
                });
    }

    /**
     * The listener is called without a null check, so callers must pass one.
     */
    public void savePlayerRecord(final PlayerListener listener, final Player player) {

        e.a.a_2.b(new e.a.k.a_2() {
            @Override
            public void run() {
                database.getScorerDao().savePlayer(player);
            }

        }).c(e.a.h.b.a_2.a())
                .e(e.a.n.a_2.a())
                .a(new e.a.b_2() {
                    @Override
                    public void c(e.a.i.b_2 b_) {

                    }

                    @Override
                    public void a() {
                        listener.l(player);
                    }

                    @Override
                    public void b(Throwable e1) {
                        Log.e("ERROR ENREGISTRER FULL", e1.toString());
                    }
                });

    }

    /**
     * The loading and mapping are the same as loadGames, but the result is reported to a
     * PlayerListener.
     */
    public void loadPlayerGames(final PlayerListener listener) {

        this.database.getScorerDao().loadGameSummaries()
                .g(e.a.n.a_2.a())
                .c(e.a.h.b.a_2.a())
                .d(new e.a.k.c_2<List<Game>>() {
                    @Override
                    public void a(List<Game> games) {

                        List<Player> players = new ArrayList<>();

                        for (Game game : games) {
                            players.add(TeamHelper.createTeam(game));
                        }

                        listener.a(players);
                    }
                });
    }

    /**
     * The callback is required because it is not null-checked.
     */
    public void deletePlayer(final PlayerListener callback, final Player player) {

        e.a.a_2.b(new e.a.k.a_2() {
            @Override
            public void run() {
                database.getScorerDao().deletePlayer(player);
            }

        }).c(e.a.h.b.a_2.a())
                .e(e.a.n.a_2.a())
                .a(new e.a.b_2() {
                    @Override
                    public void c(e.a.i.b_2 b_) {

                    }

                    @Override
                    public void a() {
                        callback.c(player);
                    }

                    @Override
                    public void b(Throwable e1) {
                        Log.e("ERROR SUPPRESSION J", e1.toString());
                    }
                });
    }

    /**
     * An empty list still completes and calls n(), because savePlayers returns early without
     * error. The listener must not be null.
     */
    public void saveAllPlayers(final GameListener listener, final List<Player> players) {
        e.a.a_2.b(new e.a.k.a_2() {
            @Override
            public void run() {
                database.getScorerDao().savePlayers(players);
            }

        }).c(e.a.h.b.a_2.a())
                .e(e.a.n.a_2.a())
                .a(new e.a.b_2() {
                    @Override
                    public void c(e.a.i.b_2 b_) {

                    }

                    @Override
                    public void a() {
                        Log.i("COMPLETE FULL", "Sauvegarde complete");
                        listener.n();
                    }

                    @Override
                    public void b(Throwable e1) {
                        Log.e("ERROR ENREGISTRER FULLS", e1.toString());
                    }
                });

    }
}
