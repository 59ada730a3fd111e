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
     * Reuses the game's own player as the team holder. The teams, player stats and team stats
     * lists must each be non-empty, since only their first entry is read and get(0) on an empty
     * list throws.
     */
    public static Player createTeam(Game match) {

        Player teamPlayer = match.getPlayer();
        teamPlayer.setCareerStats(match.getTeams().get(0));
        teamPlayer.getCareerStats().setVictims(match.getVictims());
        teamPlayer.getCareerStats().setTormentors(match.getTormentors());
        teamPlayer.getCareerStats().setHitDistribution(match.getPlayerStats().get(0));
        teamPlayer.getCareerStats().setPinsKnockedDistribution(match.getTeamStats().get(0));

        return teamPlayer;
    }


    /**
     * Photo bytes are looked up by the player's rank and by each ranking's and standing's number,
     * so these keys must match the ones the photos were stored under.
     */
    public static Player relinkPlayers(List<UserPhoto> photos, Player teamPlayer) {
        // Recréation de la photo du joueur si besoin
        teamPlayer.setPhoto(GameUtils.findImageBytes(photos, teamPlayer.getId()));
        for (Placing ranking : teamPlayer.getCareerStats().getVictims()) {
            ranking.setPhoto(GameUtils.findImageBytes(photos, ranking.getVictimId()));
        }
        for (Standing standing : teamPlayer.getCareerStats().getTormentors()) {
            standing.setPhoto(GameUtils.findImageBytes(photos, standing.getTormentorId()));
        }
        return teamPlayer;
    }

    /**
     * Nulls every photo that relinkPlayers sets and returns the same player object.
     */
    public static Player clearPlayers(Player teamPlayer) {
        // Suppression des photos
        teamPlayer.setPhoto(null);
        for (Placing ranking : teamPlayer.getCareerStats().getVictims()) {
            ranking.setPhoto(null);
        }
        for (Standing standing : teamPlayer.getCareerStats().getTormentors()) {
            standing.setPhoto(null);
        }
        return teamPlayer;
    }
}
