/*
 * Holds the whole configuration and live state of a game as one serializable bean: rule options,
 * counts, set progress, the current player, the player and team lists, play order, pin values and
 * a points map. Each setter stores its argument as given, and each getter returns the stored
 * value, except that getPins and getPointsById supply a default when their field is null. No
 * method keeps the counts in line with the lists or one flag with another, so callers must set
 * related fields together.
 */
package com.ck.molkky.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields not set start at Java defaults: 0, false, or null. The exceptions are players, teams and
 * playOrder, which start as empty lists. Flags and playersLeft stay null until their setters
 * are called.
 */
public class GameState implements Serializable {

    /**
     * The two lists hold different classes: players holds model2 Player objects, while teams holds
     * this package's Team, which itself lists model2 players.
     */
    private List<com.ck.molkky.model2.Player> players = new ArrayList<>();
    private List<Team> teams = new ArrayList<>();

    /**
     * playersPerTeam, numberOfTeams and numberOfPlayers are plain stored ints, and none is
     * computed from players or teams, so they must be set again whenever a list changes.
     */
    private int playersPerTeam;
    private int numberOfTeams;

    private boolean matchOver;
    private boolean playOver;
    private boolean playedInSets;

    /**
     * Stored apart from players; setCurrentPlayer does not check that the player is in that list.
     */
    private com.ck.molkky.model2.Player currentPlayer;

    private int numberOfPlayers;
    private int targetScore;

    private int pallier;
    private int missLimit;
    private int currentSet;
    private boolean newGame;
    private boolean historyTruncated;


    private int numberOfSets;
    private List<Integer> pins;
    /**
     * Stays null until getPointsById is first called, which creates an empty HashMap and keeps it.
     */
    private Map<Integer, Integer> pointsById;

    private Flags flags;

    private List<com.ck.molkky.model2.Player> playersLeft;
    private List<Integer> playOrder = new ArrayList<Integer>();

    private int setType;

    private boolean penaltyResetScore;
    private boolean absoluteElimination;
    private boolean teamMode;
    private boolean zapVariant;

    public void setMatchOver(boolean pPartieTerminee) {
        this.matchOver=pPartieTerminee;
    }

    public void setPlayOver(boolean pJeuTermine) {
        this.playOver=pJeuTermine;
    }

    public void setCurrentPlayer(com.ck.molkky.model2.Player pJoueurActuel) {
        this.currentPlayer=pJoueurActuel;
    }

    public void setTeams(List<Team> pEquipes) {
        this.teams=pEquipes;
    }

    /**
     * Stores the caller's list itself, not a copy, so later edits by the caller change this state
     * too; the other list setters behave the same way.
     */
    public void setPlayers(List<com.ck.molkky.model2.Player> pJoueurs) {
        this.players=pJoueurs;
    }

    public void setAbsoluteElimination(boolean pEliminationAbsolue) {
        this.absoluteElimination=pEliminationAbsolue;
    }

    public void setTeamMode(boolean pJeuEquipe) {
        this.teamMode=pJeuEquipe;
    }

    public void setPlayedInSets(boolean pManches) {
        this.playedInSets=pManches;
    }

    public void setZapVariant(boolean pZap) {
        this.zapVariant=pZap;
    }

    public void setPlayersPerTeam(int pJoueursParEquipe) {
        this.playersPerTeam=pJoueursParEquipe;
    }

    public void setNumberOfTeams(int pNbEquipes) {
        this.numberOfTeams=pNbEquipes;
    }

    public void setNumberOfPlayers(int pNbJoueurs) {
        this.numberOfPlayers=pNbJoueurs;
    }

    public void setTargetScore(int pScoreCible) {
        this.targetScore=pScoreCible;
    }

    public void setPallier(int pPallier) {
        this.pallier=pPallier;
    }

    /**
     * Sets missLimit, which is separate from currentSet, set by setCurrentSet.
     */
    public void setMissLimit(int pEchecsMax) {
        this.missLimit=pEchecsMax;
    }

    public void setNumberOfSets(int pNbManches) {
        this.numberOfSets=pNbManches;
    }

    public void setNewGame(boolean pNouvellePartie) {
        this.newGame=pNouvellePartie;
    }

    public void setHistoryTruncated(boolean pHistoriqueTronque) {
        this.historyTruncated=pHistoriqueTronque;
    }

    public void setFlags(Flags pEtats) {
        this.flags=pEtats;
    }

    public void setPins(List<Integer> pQuilles) {
        this.pins=pQuilles;
    }

    public void setPenaltyResetScore(boolean pRemiseAZero) {
        this.penaltyResetScore=pRemiseAZero;
    }

    public void setCurrentSet(int pMancheActuelle) {
        this.currentSet=pMancheActuelle;
    }

    public void setPlayersLeft(List<com.ck.molkky.model2.Player> pJoueursRestants) {
        this.playersLeft=pJoueursRestants;
    }

    public void setPlayOrder(List<Integer> pOrdreJeu) {
        this.playOrder=pOrdreJeu;
    }

    public void setSetType(int pTypeManches) {
        this.setType=pTypeManches;
    }

    /*
     * Getters
     */

    public com.ck.molkky.model2.Player getCurrentPlayer() {
        return currentPlayer;
    }

    public List<Team> getTeams() {
        return teams;
    }

    public List<com.ck.molkky.model2.Player> getPlayers() {
        return players;
    }

    public int getPlayersPerTeam() {
        return playersPerTeam;
    }

    public int getNumberOfTeams() {
        return numberOfTeams;
    }

    public int getNumberOfPlayers() {
        return numberOfPlayers;
    }

    public int getTargetScore() {
        return targetScore;
    }

    public int getPallier() {
        return pallier;
    }

    public int getMissLimit() {
        return missLimit;
    }

    public int getNumberOfSets() {
        return numberOfSets;
    }

    public Flags getFlags() {
        return flags;
    }

    public List<Integer> getPins() {
        if (null == pins) {
            // With no pins set, a fresh list of 13 zeros is built on every call and not stored, so
            // changes made to it are lost; call setPins to keep a list. Example: two calls return
            // two separate lists, each of size 13 holding only zeros.
            return new ArrayList<>(Collections.nCopies(13, 0));
        }

        return pins;
    }

    public int getCurrentSet() {
        return currentSet;
    }

    public List<com.ck.molkky.model2.Player> getPlayersLeft() {
        return playersLeft;
    }

    public List<Integer> getPlayOrder() {
        return playOrder;
    }

    public int getSetType() {
        return setType;
    }

    public Map<Integer, Integer> getPointsById() {
        if (null == pointsById) {
            // Unlike getPins, this keeps the new map in the field, so entries put into the
            // returned map persist and are serialized with the rest of the state.
            pointsById = new HashMap<Integer, Integer>();
        }
        return pointsById;
    }

    public boolean isMatchOver() {
        return matchOver;
    }

    public boolean isPlayOver() {
        return playOver;
    }

    public boolean isAbsoluteElimination() {
        return absoluteElimination;
    }

    public boolean isTeamMode() {
        return teamMode;
    }

    public boolean isPlayedInSets() {
        return playedInSets;
    }

    public boolean isZapVariant() {
        return zapVariant;
    }

    public boolean isNewGame() {
        return newGame;
    }

    public boolean isHistoryTruncated() {
        return historyTruncated;
    }

    public boolean isPenaltyResetScore() {
        return penaltyResetScore;
    }


}
