package com.ck.molkky.callback;

/**
 * Told when the legacy players have been moved into the database.
 */
public interface GameListener {
    void onPlayerVersionUpgraded();
}
