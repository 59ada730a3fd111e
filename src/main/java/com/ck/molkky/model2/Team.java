package com.ck.molkky.model2;

import java.io.Serializable;
import java.util.List;

/**
 * Team record with counters, hit statistics and result lists. Neither constructor sets rank or
 * number, which stay 0 until setRank or setNumber. Lists and stats objects are kept as the
 * references passed in.
 */
public class Team implements Serializable {

    private int rank;
    private String name;
    private int number;
    private int seed;
    private int turns;
    private int pins;
    private int misses;
    private int score;
    private int wins;
    private int losses;
    private int ties;
    private int penalties;
    /**
     * Typed as PlayerStats while teamStats is TeamStats. Both index their counters 0..12 the same
     * way.
     */
    private PlayerStats stats;
    private TeamStats teamStats;
    /**
     * rankings holds Placing and standings holds Standing. The two are set separately and never
     * kept in step here.
     */
    private List<Placing> rankings;
    private List<Standing> standings;

    /**
     * The parameter order differs from the field order: name, seed, wins, losses, ties, penalties,
     * score, turns, stats, teamStats, pins, misses, rankings, standings. Runs of int parameters
     * mean a swap compiles silently.
     */
    public Team(String name, int seed, int wins, int losses, int ties, int penalties, int score, int turns, PlayerStats stats, TeamStats teamStats, int pins, int misses, List<Placing> rankings, List<Standing> standings) {
        this.name = name;
        this.seed = seed;
        this.wins = wins;
        this.losses = losses;
        this.ties = ties;
        this.penalties = penalties;
        this.score = score;
        this.turns = turns;
        this.stats = stats;
        this.teamStats = teamStats;
        this.pins = pins;
        this.misses = misses;
        this.rankings = rankings;
        this.standings = standings;
    }

    /**
     * Leaves every reference null and every counter 0.
     */
    public Team() {

    }

    public void setPenalties(int penalties) {
        this.penalties = penalties;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    public void setStats(PlayerStats stats) {
        this.stats = stats;
    }

    public void setTeamStats(TeamStats teamStats) {
        this.teamStats = teamStats;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRankings(List<Placing> rankings) {
        this.rankings = rankings;
    }

    public List<Standing> getStandings() {
        return standings;
    }

    public int getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public int getTurns() {
        return turns;
    }

    public int getPins() {
        return pins;
    }

    public int getMisses() {
        return misses;
    }

    public int getScore() {
        return score;
    }

    public int getLosses() {
        return losses;
    }

    public int getTies() {
        return ties;
    }

    public int getSeed() {
        return seed;
    }

    public int getPenalties() {
        return penalties;
    }

    public int getWins() {
        return wins;
    }

    public PlayerStats getStats() {
        return stats;
    }

    public TeamStats getTeamStats() {
        return teamStats;
    }

    public List<Placing> getRankings() {
        return rankings;
    }

    public void setStandings(List<Standing> standings) {
        this.standings = standings;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setTurns(int turns) {
        this.turns = turns;
    }

    public void setPins(int pins) {
        this.pins = pins;
    }

    public void setMisses(int misses) {
        this.misses = misses;
    }

    public void setScore(int score) {
        this.score = score;
    }


    public void setLosses(int losses) {
        this.losses = losses;
    }

    public void setTies(int ties) {
        this.ties = ties;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }
}
