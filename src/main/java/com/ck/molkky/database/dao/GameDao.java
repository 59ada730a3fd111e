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

    public abstract io.reactivex.Maybe<List<Game>> loadGameSummaries();

    public abstract io.reactivex.Maybe<List<UserPhoto>> loadScoresByIds(final List<Integer> playerIds);

    public abstract void insertPlayer(Player player);

    public abstract void deleteAllGames();

    public abstract void deleteAllStats();

    public abstract void deleteRound(Standing standing);

    public abstract void deletePlayer(Player player);

    /**
     * Precondition: team.getPlayerId() is already set, because every placing, standing and stats row
     * copies it. getHitDistribution() and getPinsKnockedDistribution() must not be null. Returns the id from insertGame.
     */
    private Long saveGame(Team team) {

        Long rank = insertGame(team);

        List<Placing> placings = team.getVictims();
        if (placings != null && !placings.isEmpty()) {
            for (Placing placing : placings) {
                placing.setPlayerId(team.getPlayerId());
            }
            updateTurns(placings);
        }

        List<Standing> standings = team.getTormentors();
        if (standings != null && !standings.isEmpty()) {
            for (Standing standing : standings) {
                standing.setPlayerId(team.getPlayerId());
            }
            updateRounds(standings);
        }

        PlayerStats playerStats = team.getHitDistribution();
        playerStats.setPlayerId(team.getPlayerId());
        // The inserted row's id is written back through setTotal, narrowed to int. For example, id
        // 42 gives 42. An id above Integer.MAX_VALUE would wrap.
        playerStats.setId(insertPlayerStats(playerStats).intValue());

        TeamStats teamStats = team.getPinsKnockedDistribution();
        teamStats.setPlayerId(team.getPlayerId());
        teamStats.setId(insertTeamStats(teamStats).intValue());

        return rank;
    }

    public void savePlayer(Player player) {
        if (player != null) {

            insertPlayer(player);

            Team singlesTeam = player.getCareerStats();
            // The number must be set before saveGame, which copies it into each child row. The new
            // game id then becomes the team's rank.
            singlesTeam.setPlayerId(player.getId());
            singlesTeam.setId(saveGame(singlesTeam).intValue());
        }
    }

    /**
     * An empty list does nothing. Every player is inserted before any team is saved.
     */
    public void savePlayers(List<Player> players) {
        if (players.isEmpty()) {
            return;
        }

        List<Team> singlesTeams = new ArrayList<>();

        for (Player player : players) {

            insertPlayer(player);

            Team singlesTeam = player.getCareerStats();
            singlesTeam.setPlayerId(player.getId());

            singlesTeams.add(singlesTeam);
        }

        for (Team singlesTeam : singlesTeams) {
            saveGame(singlesTeam);
        }
    }

    public abstract void updatePlayer(Player player);


    // Rounds already stored are updated (deleteRound writes the row under its id), the others are inserted
    private void saveRounds(Team team) {
        if (team != null) {

            List<Standing> standings = team.getTormentors();

            if (standings != null && !standings.isEmpty()) {

                for (Standing standing : standings) {

                    standing.setPlayerId(team.getPlayerId());

                    // A standing's rank is used as its row id for the lookup. A new standing gets
                    // its generated id written back into rank.
                    Standing localStanding = findRoundById(standing.getId());
                    if (localStanding != null) {
                        deleteRound(standing);
                    } else {
                        standing.setId(insertRound(standing).intValue());
                    }
                }
            }
        }
    }

    public abstract Long insertRound(Standing standing);

    private void saveTurns(Team singlesTeam) {
        if (singlesTeam != null) {
            List<Placing> placings = singlesTeam.getVictims();
            if (placings != null && !placings.isEmpty()) {
                for (Placing placing : placings) {
                    placing.setPlayerId(singlesTeam.getPlayerId());
                    // Existing placings are updated in place. A new placing gets its generated id
                    // stored in rank.
                    Placing localPlacing = findTurnById(placing.getId());
                    if (localPlacing != null) {
                        updateTurn(placing);
                    } else {
                        placing.setId(insertTurn(placing).intValue());
                    }
                }
            }
        }
    }

    public abstract Standing findRoundById(int id);

    public abstract Placing findTurnById(int id);

    public abstract Long insertGame(Team singlesTeam);

    public abstract Long insertTurn(Placing placing);

    public abstract void updateTurns(List<Placing> placings);

    public abstract void updateTurn(Placing placing);

    public abstract Long insertPlayerStats(PlayerStats playerStats);

    public abstract void updatePlayerStats(PlayerStats playerStats);

    public abstract Long insertTeamStats(TeamStats teamStats);

    public abstract void updateTeamStats(TeamStats teamStats);

    public abstract void updateRounds(List<Standing> standings);

    public abstract void deleteGames(List<Team> singlesTeams);

    /**
     * The games for these teams are deleted first, then the stats rows are updated. Turns and
     * rounds are reconciled only when singles is true. The list must not be null. Null entries
     * still reach deleteGames but are skipped in the loop.
     */
    public void saveGames(List<Team> singlesTeams, boolean singles) {

        deleteGames(singlesTeams);

        for (Team singlesTeam : singlesTeams) {
            if (singlesTeam != null) {
                int position = singlesTeam.getPlayerId();

                if (singles) {
                    saveTurns(singlesTeam);
                    saveRounds(singlesTeam);
                }

                // Stats take the team number before the update, as saveGame does on insert.
                singlesTeam.getHitDistribution().setPlayerId(position);
                updatePlayerStats(singlesTeam.getHitDistribution());

                singlesTeam.getPinsKnockedDistribution().setPlayerId(position);
                updateTeamStats(singlesTeam.getPinsKnockedDistribution());
            }
        }
    }
}
