package com.ck.molkky.game;

import com.ck.molkky.UserPhoto;
import com.ck.molkky.model.GameState;
import com.ck.molkky.model.Team;
import com.ck.molkky.model2.Player;
import com.ck.molkky.util.GameUtils;

import java.util.List;

public class GroupHelper {

    /**
     * A won game is read through its teams and an ongoing one through its flat player list. The
     * collection that does not match isTeamMode is left without images.
     */
    public static GameState linkGroup(GameState gameStateReloaded, List<UserPhoto> userPhotos) {
        // Recréation des photos des joueurs si besoin
        if (gameStateReloaded.isTeamMode()) {
            for (Team team : gameStateReloaded.getTeams()) {
                for (Player player : team.getPlayers()) {
                    GameUtils.attachImages(player, userPhotos);
                }
            }
        } else {
            for (Player player : gameStateReloaded.getPlayers()) {
                GameUtils.attachImages(player, userPhotos);
            }
        }
        return gameStateReloaded;
    }

    /**
     * Clears the current player first, then the same collection linkGroup fills.
     */
    public static GameState unlinkGroup(GameState gameStateReloaded) {
        GameUtils.clearImages(gameStateReloaded.getCurrentPlayer());
        if (gameStateReloaded.isTeamMode()) {
            for (Team team : gameStateReloaded.getTeams()) {
                for (Player player : team.getPlayers()) {
                    GameUtils.clearImages(player);
                }
            }
        } else {
            for (Player player : gameStateReloaded.getPlayers()) {
                GameUtils.clearImages(player);
            }
        }
        // playersLeft may be null, and then it is skipped.
        if (gameStateReloaded.getPlayersLeft() != null) {
            for (Player player : gameStateReloaded.getPlayersLeft()) {
                GameUtils.clearImages(player);
            }
        }
        return gameStateReloaded;
    }
}
