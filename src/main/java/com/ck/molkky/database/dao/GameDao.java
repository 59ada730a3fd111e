package com.ck.molkky.database.dao;

import com.ck.molkky.UserPhoto;
import com.ck.molkky.model2.Game;
import com.ck.molkky.model2.Placing;
import com.ck.molkky.model2.Player;
import com.ck.molkky.model2.PlayerStats;
import com.ck.molkky.model2.Team;
import com.ck.molkky.model2.Standing;
import com.ck.molkky.model2.TeamStats;

import java.util.ArrayList;
import java.util.List;

/**
 * The concrete methods here combine the abstract single-row operations into multi-step saves. None
 * of them opens a transaction itself.
 */
public abstract class GameDao {

    public abstract io.reactivex.Maybe<List<Game>> loadPlayers();

    public abstract io.reactivex.Maybe<List<UserPhoto>> loadPhotosByIds(final List<Integer> playerIds);

    public abstract void insertPlayer(Player player);

    public abstract void deleteAllTormentors();

    public abstract void deleteAllVictims();

    public abstract void updateTormentor(Standing standing);

    public abstract void deletePlayer(Player player);

    /**
     * Precondition: team.getPlayerId() is already set, because every placing, standing and stats row
     * copies it. getHitDistribution() and getPinsKnockedDistribution() must not be null. Returns the id from insertStatsRow.
     */
    private Long insertStats(Team team) {

        Long id = insertStatsRow(team);

        List<Placing> placings = team.getVictims();
        if (placings != null && !placings.isEmpty()) {
            for (Placing placing : placings) {
                placing.setPlayerId(team.getPlayerId());
            }
            updateVictims(placings);
        }

        List<Standing> standings = team.getTormentors();
        if (standings != null && !standings.isEmpty()) {
            for (Standing standing : standings) {
                standing.setPlayerId(team.getPlayerId());
            }
            updateTormentors(standings);
        }

        PlayerStats playerStats = team.getHitDistribution();
        playerStats.setPlayerId(team.getPlayerId());
        // The inserted row's id is written back through setId, narrowed to int. For example, id
        // 42 gives 42. An id above Integer.MAX_VALUE would wrap.
        playerStats.setId(insertPlayerStats(playerStats).intValue());

        TeamStats teamStats = team.getPinsKnockedDistribution();
        teamStats.setPlayerId(team.getPlayerId());
        teamStats.setId(insertTeamStats(teamStats).intValue());

        return id;
    }

    public void savePlayer(Player player) {
        if (player != null) {

            insertPlayer(player);

            Team team = player.getCareerStats();
            // The player id must be set before insertStats, which copies it into each child row. The new
            // row id then becomes the stats' id.
            team.setPlayerId(player.getId());
            team.setId(insertStats(team).intValue());
        }
    }

    /**
     * An empty list does nothing. Every player is inserted before any team is saved.
     */
    public void savePlayers(List<Player> players) {
        if (players.isEmpty()) {
            return;
        }

        List<Team> teams = new ArrayList<>();

        for (Player player : players) {

            insertPlayer(player);

            Team team = player.getCareerStats();
            team.setPlayerId(player.getId());

            teams.add(team);
        }

        for (Team team : teams) {
            insertStats(team);
        }
    }

    public abstract void updatePlayer(Player player);


    // Tormentors already stored are updated (updateTormentor writes the row under its id), the others are inserted
    private void saveTormentors(Team team) {
        if (team != null) {

            List<Standing> standings = team.getTormentors();

            if (standings != null && !standings.isEmpty()) {

                for (Standing standing : standings) {

                    standing.setPlayerId(team.getPlayerId());

                    // A standing's id is its row id for the lookup. A new standing gets its
                    // generated id written back.
                    Standing storedStanding = findTormentorById(standing.getId());
                    if (storedStanding != null) {
                        updateTormentor(standing);
                    } else {
                        standing.setId(insertTormentor(standing).intValue());
                    }
                }
            }
        }
    }

    public abstract Long insertTormentor(Standing standing);

    private void saveVictims(Team team) {
        if (team != null) {
            List<Placing> placings = team.getVictims();
            if (placings != null && !placings.isEmpty()) {
                for (Placing placing : placings) {
                    placing.setPlayerId(team.getPlayerId());
                    // Existing placings are updated in place. A new placing gets its generated id
                    // written back.
                    Placing storedPlacing = findVictimById(placing.getId());
                    if (storedPlacing != null) {
                        updateVictim(placing);
                    } else {
                        placing.setId(insertVictim(placing).intValue());
                    }
                }
            }
        }
    }

    public abstract Standing findTormentorById(int id);

    public abstract Placing findVictimById(int id);

    public abstract Long insertStatsRow(Team team);

    public abstract Long insertVictim(Placing placing);

    public abstract void updateVictims(List<Placing> placings);

    public abstract void updateVictim(Placing placing);

    public abstract Long insertPlayerStats(PlayerStats playerStats);

    public abstract void updatePlayerStats(PlayerStats playerStats);

    public abstract Long insertTeamStats(TeamStats teamStats);

    public abstract void updateTeamStats(TeamStats teamStats);

    public abstract void updateTormentors(List<Standing> standings);

    public abstract void updateStatsRows(List<Team> teams);

    /**
     * The stats rows of these teams are updated first. Victims and
     * tormentors are reconciled only when withZapLists is true. The list must not be null. Null entries
     * still reach updateStatsRows but are skipped in the loop.
     */
    public void saveStats(List<Team> teams, boolean withZapLists) {

        updateStatsRows(teams);

        for (Team team : teams) {
            if (team != null) {
                int playerId = team.getPlayerId();

                if (withZapLists) {
                    saveVictims(team);
                    saveTormentors(team);
                }

                // Stats take the player id before the update, as insertStats does on insert.
                team.getHitDistribution().setPlayerId(playerId);
                updatePlayerStats(team.getHitDistribution());

                team.getPinsKnockedDistribution().setPlayerId(playerId);
                updateTeamStats(team.getPinsKnockedDistribution());
            }
        }
    }
}
