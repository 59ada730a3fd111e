package com.ck.molkky.callback;

import com.ck.molkky.model2.Player;

/**
 * Receives a player once the stored photos are put back on it and on its victims and tormentors.
 */
public interface ScoreListener {
    void onStatsLoaded(Player player);
}
