package com.ck.molkky.dialog;

import com.ck.molkky.model2.Player;

/**
 * Implemented by the host activity. It receives the player after its team color has been set to
 * the chosen color.
 */
public interface TeamColorSpinnerCallbacks {
    void onTeamColorChosen(Player player);
}
