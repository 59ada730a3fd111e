package com.ck.molkky.callback;

import com.ck.molkky.model.GameState;

/**
 * Receives the game state once the stored photos are put back on its players.
 */
public interface GameEndListener {
    void onPartieChanged(GameState game);
}
