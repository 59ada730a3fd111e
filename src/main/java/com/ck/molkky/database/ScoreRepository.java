/*
 * Runs calls to the database's scorer DAO through RxJava and reports results to listener
 * callbacks. Each write wraps one DAO call in a Completable that runs on the io scheduler and
 * calls a listener method on the main thread when it completes. A failed write is only logged.
 * Each read subscribes to a DAO Maybe on the io scheduler and, on the main thread, either maps
 * game rows to players or attaches photos before calling the listener. One shared instance holds
 * the database reference.
 */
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
import com.ck.molkky.model2.Team;
import com.ck.molkky.util.GameUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Cette classe gère toutes les interactions avec le Dao.
 *
 */
public class ScoreRepository {

    /**
     * Obtained once in the constructor from MolkkyScorerDatabase.getInstance. Every method reaches
     * the DAO through it.
     */
    private MolkkyScorerDatabase database;
    private static ScoreRepository instance;

    private ScoreRepository(Context context){
        this.database = MolkkyScorerDatabase.getInstance(context);
    }

    /**
     * Lazily creates the single instance. Only the first caller's context is used to open the
     * database. Contexts passed on later calls are ignored.
     */
    public static ScoreRepository getInstance(Context context){
        if(instance == null){
            instance = new ScoreRepository(context);
        }
        return instance;
    }

    /**
     * This makes the same saveStats call as updateStats. Only the listener method and the log tag
     * differ. A null listener just skips the notification.
     */
    public void resetStats(final PlayerSelectionListener listener, final List<Team> teams, final boolean withZapLists) {
        Completable.fromAction(new Action() {
            @Override
            public void run() {
            database.getScorerDao().saveStats(teams, withZapLists);
            }

        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (listener != null) {
                            listener.onStatsReset();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only a log entry is written and the listener is not called,
                        // so the caller gets no signal.
                        Log.e("ERROR DELETE STATS J", e.toString());
                    }
                });
    }

    /**
     * subscribeOn puts saveStats on an io thread wherever it sits in the chain. observeOn moves
     * onComplete and onError to the main thread, so refreshStats can touch views.
     */
    public void updateStats(final GameDataListener listener, final List<Team> teams, final boolean withZapLists) {
        Completable.fromAction(new Action() {
            @Override
            public void run() {
                database.getScorerDao().saveStats(teams, withZapLists);
            }

        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        if (listener != null) {
                            listener.refreshStats();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // As in the other writes, the error goes only to the log. refreshStats is
                        // not called after a failure.
                        Log.e("ERROR UPDATE STATS J", e.toString());
                    }
                });
    }

    /**
     * The DAO always receives the same updatePlayer call. photoChanged only chooses which listener method
     * runs afterwards: onPlayerPhotoChanged when true, onPlayerSaved otherwise.
     */
    public void updatePlayer(final PlayerListener listener, final Player player, final boolean photoChanged) {
        Completable.fromAction(new Action() {
            @Override
            public void run() {
                database.getScorerDao().updatePlayer(player);
            }

        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (listener != null) {
                            if (photoChanged) {
                                listener.onPlayerPhotoChanged(player);
                            }
                            else {
                                listener.onPlayerSaved(player);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("ERROR UPDATE JOUEUR", e.toString());
                    }
                });
    }

    /**
     * This runs deleteAllVictims on the DAO. A null listener skips the notification.
     */
    public void deleteAllVictims(final PlayerSelectionListener listener) {
        Completable.fromAction(new Action() {
            @Override
            public void run() {
                database.getScorerDao().deleteAllVictims();
            }

        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (listener != null) {
                            listener.onAllVictimsDeleted();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("ERROR DELETE ALL V", e.toString());
                    }
                });
    }

    /**
     * The same pattern as deleteAllVictims, for the tormentor rows. A null listener skips
     * onAllTormentorsDeleted.
     */
    public void deleteAllTormentors(final PlayerSelectionListener listener) {
        Completable.fromAction(new Action() {
            @Override
            public void run() {
                database.getScorerDao().deleteAllTormentors();
            }

        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (listener != null) {
                            listener.onAllTormentorsDeleted();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("ERROR DELETE ALL B", e.toString());
                    }
                });
    }

    /**
     * Unlike the write methods, the listener is required here because it is not null-checked. The
     * player goes through TeamHelper.attachPhotos before the listener receives it, so the
     * listener sees the player after relinking.
     */
    public void loadPlayerPhoto(final ScoreListener listener, final Player player) {

        List<Integer> playerIds = GameUtils.addPlayerIds(player, null);

        // A Maybe that completes empty never calls accept, so the listener is then not notified at
        // all.
        this.database.getScorerDao().loadPhotosByIds(playerIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserPhoto>>() {
                    @Override
                    public void accept(List<UserPhoto> userPhotos) {
                        TeamHelper.attachPhotos(userPhotos, player);
                        listener.onStatsLoaded(player);
                    }
                });
    }

    /**
     * Each Game row from loadPlayers becomes one Player through TeamHelper.buildPlayer, in the
     * order the rows arrive. The listener is not null-checked.
     */
    public void loadPlayersForStats(final PlayerSelectionListener listener) {

        this.database.getScorerDao().loadPlayers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Game>>() {
                    @Override
                    public void accept(List<Game> games) {

                        List<Player> players = new ArrayList<>();

                        for (Game game : games) {
                            players.add(TeamHelper.buildPlayer(game));
                        }

                        listener.onPlayersLoaded(players);
                    }
                });

    }

    /**
     * The ids come from the whole state. GroupHelper.attachPhotos runs before the listener, so the
     * listener receives the same state object after linking.
     */
    public void loadGamePhotos(final GameEndListener listener, final GameState state) {

        // As in loadPlayerPhoto, the listener is called only when the Maybe emits a list.
        List<Integer> playerIds = GameUtils.gatherPlayerIds(state);

        this.database.getScorerDao().loadPhotosByIds(playerIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserPhoto>>() {
                    @Override
                    public void accept(List<UserPhoto> userPhotos) {

                        GroupHelper.attachPhotos(state, userPhotos);
                        listener.onPartieChanged(state);
                    }
                });
    }

    /**
     * GameDao.savePlayer inserts the player first and then its stats. For a null player it does
     * nothing but still completes, so onPlayerAdded then receives null. The listener must not be
     * null.
     */
    public void savePlayerRecord(final PlayerListener listener, final Player player) {

        Completable.fromAction(new Action() {
            @Override
            public void run() {
                database.getScorerDao().savePlayer(player);
            }

        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        listener.onPlayerAdded(player);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("ERROR ENREGISTRER FULL", e.toString());
                    }
                });

    }

    /**
     * The loading and mapping are the same as loadPlayersForStats, but the result is reported to a
     * PlayerListener.
     */
    public void loadPlayers(final PlayerListener listener) {

        this.database.getScorerDao().loadPlayers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Game>>() {
                    @Override
                    public void accept(List<Game> games) {

                        List<Player> players = new ArrayList<>();

                        for (Game game : games) {
                            players.add(TeamHelper.buildPlayer(game));
                        }

                        listener.onPlayersLoaded(players);
                    }
                });
    }

    /**
     * The DAO deletes the player on an io thread, then onPlayerDeleted runs on the main thread.
     * The callback is not null-checked.
     */
    public void deletePlayer(final PlayerListener callback, final Player player) {

        Completable.fromAction(new Action() {
            @Override
            public void run() {
                database.getScorerDao().deletePlayer(player);
            }

        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        callback.onPlayerDeleted(player);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("ERROR SUPPRESSION J", e.toString());
                    }
                });
    }

    /**
     * An empty list still completes and calls onPlayerVersionUpgraded(), because savePlayers
     * returns early without error. The listener must not be null.
     */
    public void saveAllPlayers(final GameListener listener, final List<Player> players) {
        Completable.fromAction(new Action() {
            @Override
            public void run() {
                // savePlayers inserts every player before writing any stats rows, so each team
                // already carries its player id when insertStats copies it into the child rows.
                database.getScorerDao().savePlayers(players);
            }

        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // Logged on success before the listener is notified.
                        Log.i("COMPLETE FULL", "Sauvegarde complete");
                        listener.onPlayerVersionUpgraded();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("ERROR ENREGISTRER FULLS", e.toString());
                    }
                });

    }
}
