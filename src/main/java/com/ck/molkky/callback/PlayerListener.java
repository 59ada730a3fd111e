package com.ck.molkky.callback;

import com.ck.molkky.model2.Player;

import java.util.List;

/**
 * Results of the player writes and loads of ScoreRepository.
 */
public interface PlayerListener {
    void onPlayersLoaded(List<Player> players);

    void onPlayerDeleted(Player player);

    void onPlayerPhotoChanged(Player player);

    void onPlayerSaved(Player player);

    void onPlayerAdded(Player player);
}
