package com.ck.molkky.model2;

import java.io.Serializable;
import java.util.List;

/**
 * A player's career statistics: counters, hit statistics and victim and tormentor lists. Neither constructor sets id or
 * playerId, which stay 0 until setId or setPlayerId. Lists and stats objects are kept as the
 * references passed in.
 */
public class Team implements Serializable {

    private int id;
    private String creationDate;
    private int playerId;
    private int gamesPlayed;
    private int eliminations;
    private int zapsDone;
    private int zapsReceived;
    private int teamGamesWon;
    private int soloGamesPlayed;
    private int teamGamesPlayed;
    private int gamesWon;
    private int soloGamesWon;
    /**
     * Typed as PlayerStats while pinsKnockedDistribution is TeamStats. Both index their counters
     * 0..12 the same way.
     */
    private PlayerStats hitDistribution;
    private TeamStats pinsKnockedDistribution;
    /**
     * victims holds Placing and tormentors holds Standing. The two are set separately and never
     * kept in step here.
     */
    private List<Placing> victims;
    private List<Standing> tormentors;

    /**
     * The parameter order differs from the field order: creationDate, gamesPlayed, soloGamesPlayed,
     * teamGamesPlayed, gamesWon, soloGamesWon, teamGamesWon, eliminations, hitDistribution,
     * pinsKnockedDistribution, zapsDone, zapsReceived, victims, tormentors. Runs of int parameters
     * mean a swap compiles silently.
     */
    public Team(String creationDate, int gamesPlayed, int soloGamesPlayed, int teamGamesPlayed, int gamesWon, int soloGamesWon, int teamGamesWon, int eliminations, PlayerStats hitDistribution, TeamStats pinsKnockedDistribution, int zapsDone, int zapsReceived, List<Placing> victims, List<Standing> tormentors) {
        this.creationDate = creationDate;
        this.gamesPlayed = gamesPlayed;
        this.soloGamesPlayed = soloGamesPlayed;
        this.teamGamesPlayed = teamGamesPlayed;
        this.gamesWon = gamesWon;
        this.soloGamesWon = soloGamesWon;
        this.teamGamesWon = teamGamesWon;
        this.eliminations = eliminations;
        this.hitDistribution = hitDistribution;
        this.pinsKnockedDistribution = pinsKnockedDistribution;
        this.zapsDone = zapsDone;
        this.zapsReceived = zapsReceived;
        this.victims = victims;
        this.tormentors = tormentors;
    }

    /**
     * Leaves every reference null and every counter 0.
     */
    public Team() {

    }

    public void setSoloGamesWon(int soloGamesWon) {
        this.soloGamesWon = soloGamesWon;
    }

    public void setSoloGamesPlayed(int soloGamesPlayed) {
        this.soloGamesPlayed = soloGamesPlayed;
    }

    public void setHitDistribution(PlayerStats hitDistribution) {
        this.hitDistribution = hitDistribution;
    }

    public void setPinsKnockedDistribution(TeamStats pinsKnockedDistribution) {
        this.pinsKnockedDistribution = pinsKnockedDistribution;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setVictims(List<Placing> victims) {
        this.victims = victims;
    }

    public List<Standing> getTormentors() {
        return tormentors;
    }

    public int getId() {
        return id;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public int getPlayerId() {
        return playerId;
    }

    public int getEliminations() {
        return eliminations;
    }

    public int getZapsDone() {
        return zapsDone;
    }

    public int getZapsReceived() {
        return zapsReceived;
    }

    public int getTeamGamesWon() {
        return teamGamesWon;
    }

    public int getTeamGamesPlayed() {
        return teamGamesPlayed;
    }

    public int getGamesWon() {
        return gamesWon;
    }

    public int getGamesPlayed() {
        return gamesPlayed;
    }

    public int getSoloGamesWon() {
        return soloGamesWon;
    }

    public int getSoloGamesPlayed() {
        return soloGamesPlayed;
    }

    public PlayerStats getHitDistribution() {
        return hitDistribution;
    }

    public TeamStats getPinsKnockedDistribution() {
        return pinsKnockedDistribution;
    }

    public List<Placing> getVictims() {
        return victims;
    }

    public void setTormentors(List<Standing> tormentors) {
        this.tormentors = tormentors;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public void setEliminations(int eliminations) {
        this.eliminations = eliminations;
    }

    public void setZapsDone(int zapsDone) {
        this.zapsDone = zapsDone;
    }

    public void setZapsReceived(int zapsReceived) {
        this.zapsReceived = zapsReceived;
    }

    public void setTeamGamesWon(int teamGamesWon) {
        this.teamGamesWon = teamGamesWon;
    }


    public void setTeamGamesPlayed(int teamGamesPlayed) {
        this.teamGamesPlayed = teamGamesPlayed;
    }

    public void setGamesWon(int gamesWon) {
        this.gamesWon = gamesWon;
    }

    public void setGamesPlayed(int gamesPlayed) {
        this.gamesPlayed = gamesPlayed;
    }
}
