package com.ck.molkky.game;

import com.ck.molkky.UserPhoto;
import com.ck.molkky.model2.Game;
import com.ck.molkky.model2.Placing;
import com.ck.molkky.model2.Player;
import com.ck.molkky.model2.Standing;
import com.ck.molkky.util.GameUtils;

import java.util.List;

public class TeamHelper {

    /**
     * Reuses the game's own player as the holder of its career stats. The teams, player stats and
     * team stats lists must each be non-empty, since only their first entry is read and get(0) on
     * an empty list throws.
     */
    public static Player buildPlayer(Game match) {

        Player player = match.getPlayer();
        player.setCareerStats(match.getTeams().get(0));
        player.getCareerStats().setVictims(match.getVictims());
        player.getCareerStats().setTormentors(match.getTormentors());
        player.getCareerStats().setHitDistribution(match.getPlayerStats().get(0));
        player.getCareerStats().setPinsKnockedDistribution(match.getTeamStats().get(0));

        return player;
    }


    /**
     * Photo bytes are looked up by the player's id and by each victim's and tormentor's id,
     * so these keys must match the ones the photos were stored under.
     */
    public static Player attachPhotos(List<UserPhoto> photos, Player player) {
        // Recréation de la photo du joueur si besoin
        player.setPhoto(GameUtils.findImageBytes(photos, player.getId()));
        for (Placing victim : player.getCareerStats().getVictims()) {
            victim.setPhoto(GameUtils.findImageBytes(photos, victim.getVictimId()));
        }
        for (Standing standing : player.getCareerStats().getTormentors()) {
            standing.setPhoto(GameUtils.findImageBytes(photos, standing.getTormentorId()));
        }
        return player;
    }

    /**
     * Nulls every photo that attachPhotos sets and returns the same player object.
     */
    public static Player clearPhotos(Player player) {
        // Suppression des photos
        player.setPhoto(null);
        for (Placing victim : player.getCareerStats().getVictims()) {
            victim.setPhoto(null);
        }
        for (Standing standing : player.getCareerStats().getTormentors()) {
            standing.setPhoto(null);
        }
        return player;
    }
}
