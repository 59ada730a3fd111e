package com.ck.molkky.callback;

import com.ck.molkky.model2.Player;

import java.util.List;

/**
 * Results of the loads and bulk writes of ScoreRepository for the players' statistics screens.
 * Each implementer overrides the events it shows.
 */
public interface PlayerSelectionListener {
    void onPlayersLoaded(List<Player> players);

    default void onStatsReset() {
    }

    /** After all victims are deleted. */
    default void onAllVictimsDeleted() {
    }

    /** After all tormentors are deleted. */
    default void onAllTormentorsDeleted() {
    }

    default void onLoadFailed() {
    }

    default void onStartObserving() {
    }

    default void onStopObserving() {
    }
}
