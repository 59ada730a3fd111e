/*
 * Groups one game's data by reference: a Player, the teams, per-player and per-team hit counters,
 * and victim and tormentor rows. Every field starts null until set, and each getter returns the
 * stored list itself, not a copy.
 */
package com.ck.molkky.model2;

import java.util.List;

public class Game {

    private Player player;
    /**
     * Public and without a setter, so it is assigned directly on the field; getTeams returns that
     * same list object.
     */
    public List<Team> teams;
    private List<PlayerStats> playerStats;
    private List<TeamStats> teamStats;
    /**
     * victims holds Placing and tormentors holds Standing. Both sort by zap count descending, then by
     * name.
     */
    private List<Placing> victims;
    private List<Standing> tormentors;


    public List<Standing> getTormentors() {
        return tormentors;
    }

    public Player getPlayer() {
        return player;
    }

    public List<PlayerStats> getPlayerStats() {
        return playerStats;
    }

    public List<TeamStats> getTeamStats() {
        return teamStats;
    }

    public List<Team> getTeams() {
        return teams;
    }

    public List<Placing> getVictims() {
        return victims;
    }

    public void setTormentors(List<Standing> tormentors) {
        this.tormentors = tormentors;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setPlayerStats(List<PlayerStats> playerStats) {
        this.playerStats = playerStats;
    }

    public void setTeamStats(List<TeamStats> teamStats) {
        this.teamStats = teamStats;
    }

    public void setVictims(List<Placing> victims) {
        this.victims = victims;
    }

}
