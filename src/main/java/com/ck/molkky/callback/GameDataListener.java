package com.ck.molkky.callback;

/**
 * Told when the players' stats of the running game have been saved.
 */
public interface GameDataListener {
    void refreshStats();
}
