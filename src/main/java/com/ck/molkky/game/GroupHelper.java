package com.ck.molkky.game;

import com.ck.molkky.UserPhoto;
import com.ck.molkky.model.GameState;
import com.ck.molkky.model.Team;
import com.ck.molkky.model2.Player;
import com.ck.molkky.util.GameUtils;

import java.util.List;

public class GroupHelper {

    /**
     * A team-mode game is read through its teams and a single-mode one through its flat player
     * list. The collection that does not match isTeamMode is left without images.
     */
    public static GameState attachPhotos(GameState gameState, List<UserPhoto> userPhotos) {
        // Recréation des photos des joueurs si besoin
        if (gameState.isTeamMode()) {
            for (Team team : gameState.getTeams()) {
                for (Player player : team.getPlayers()) {
                    GameUtils.attachImages(player, userPhotos);
                }
            }
        } else {
            for (Player player : gameState.getPlayers()) {
                GameUtils.attachImages(player, userPhotos);
            }
        }
        return gameState;
    }

    /**
     * Clears the current player first, then the same collection attachPhotos fills.
     */
    public static GameState clearPhotos(GameState gameState) {
        GameUtils.clearImages(gameState.getCurrentPlayer());
        if (gameState.isTeamMode()) {
            for (Team team : gameState.getTeams()) {
                for (Player player : team.getPlayers()) {
                    GameUtils.clearImages(player);
                }
            }
        } else {
            for (Player player : gameState.getPlayers()) {
                GameUtils.clearImages(player);
            }
        }
        // playersLeft may be null, and then it is skipped.
        if (gameState.getPlayersLeft() != null) {
            for (Player player : gameState.getPlayersLeft()) {
                GameUtils.clearImages(player);
            }
        }
        return gameState;
    }
}
