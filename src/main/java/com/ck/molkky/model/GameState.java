package com.ck.molkky.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields not set start at Java defaults: 0, false, or null. The exceptions are players, teams and
 * scoresHistory, which start as empty lists. Flags and playersLeft stay null until their setters
 * are called.
 */
public class GameState implements Serializable {

    private List<com.ck.molkky.model2.Player> players = new ArrayList<>();
    private List<Team> teams = new ArrayList<>();

    private int selectedIndex;
    private int shotCount;

    private boolean ready;
    private boolean inProgress;
    private boolean finished;

    private com.ck.molkky.model2.Player currentPlayer;

    private int pinsRemaining;
    private int turnNumber;

    private int pinsFallen;
    private int throwCount;
    private int throwsLeft;
    private boolean extraThrow;
    private boolean finalRound;


    private int pinsStanding;
    private List<Integer> pins;
    private Map<Integer, Integer> pointsByTeam;

    private Flags flags;

    private List<com.ck.molkky.model2.Player> playersLeft;
    private List<Integer> scoresHistory = new ArrayList<Integer>();

    private int lastScore;

    private boolean extraTurn;
    private boolean roundOver;
    private boolean gameWon;
    private boolean waiting;

    public void setReady(boolean pReady) {
        this.ready=pReady;
    }

    public void setInProgress(boolean pEnCours) {
        this.inProgress=pEnCours;
    }

    public void setCurrentPlayer(com.ck.molkky.model2.Player pJoueurActuel) {
        this.currentPlayer=pJoueurActuel;
    }

    public void setTeams(List<Team> pEquipes) {
        this.teams=pEquipes;
    }

    public void setPlayers(List<com.ck.molkky.model2.Player> pJoueurs) {
        this.players=pJoueurs;
    }

    public void setRoundOver(boolean pFinManche) {
        this.roundOver=pFinManche;
    }

    public void setGameWon(boolean pPartieGagnee) {
        this.gameWon=pPartieGagnee;
    }

    public void setFinished(boolean pPartieTerminee) {
        this.finished=pPartieTerminee;
    }

    public void setWaiting(boolean pAttente) {
        this.waiting=pAttente;
    }

    public void setSelectedIndex(int pSelection) {
        this.selectedIndex=pSelection;
    }

    public void setShotCount(int pCompteur) {
        this.shotCount=pCompteur;
    }

    public void setPinsRemaining(int pQuillesRestantes) {
        this.pinsRemaining=pQuillesRestantes;
    }

    public void setTurnNumber(int pTourNumero) {
        this.turnNumber=pTourNumero;
    }

    public void setPinsFallen(int pQuillesAbattues) {
        this.pinsFallen=pQuillesAbattues;
    }

    /**
     * Sets throwCount, which is separate from throwsLeft, set by setThrowsLeft.
     */
    public void setThrowCount(int pLancersRestants) {
        this.throwCount=pLancersRestants;
    }

    public void setPinsStanding(int pQuillesDebout) {
        this.pinsStanding=pQuillesDebout;
    }

    public void setExtraThrow(boolean pLancerBonus) {
        this.extraThrow=pLancerBonus;
    }

    public void setFinalRound(boolean pDerniereManche) {
        this.finalRound=pDerniereManche;
    }

    public void setFlags(Flags pEtats) {
        this.flags=pEtats;
    }

    public void setPins(List<Integer> pQuilles) {
        this.pins=pQuilles;
    }

    public void setExtraTurn(boolean pBonus) {
        this.extraTurn=pBonus;
    }

    public void setThrowsLeft(int pLancersRestant) {
        this.throwsLeft=pLancersRestant;
    }

    public void setPlayersLeft(List<com.ck.molkky.model2.Player> pJoueursRestants) {
        this.playersLeft=pJoueursRestants;
    }

    public void setScoresHistory(List<Integer> pScoresHistorique) {
        this.scoresHistory=pScoresHistorique;
    }

    public void setLastScore(int pDernierScore) {
        this.lastScore=pDernierScore;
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

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getShotCount() {
        return shotCount;
    }

    public int getPinsRemaining() {
        return pinsRemaining;
    }

    public int getTurnNumber() {
        return turnNumber;
    }

    public int getPinsFallen() {
        return pinsFallen;
    }

    public int getThrowCount() {
        return throwCount;
    }

    public int getPinsStanding() {
        return pinsStanding;
    }

    public Flags getFlags() {
        return flags;
    }

    public List<Integer> getPins() {
        // When pins is unset, a new list of 13 zeros is returned but not stored. Writes to that
        // list are lost; call setPins to keep values.
        if (null == pins) {
            ArrayList<Integer> empty = new ArrayList<>(Collections.nCopies(13, 0));
            return empty;
        }

        return pins;
    }

    public int getThrowsLeft() {
        return throwsLeft;
    }

    public List<com.ck.molkky.model2.Player> getPlayersLeft() {
        return playersLeft;
    }

    public List<Integer> getScoresHistory() {
        return scoresHistory;
    }

    public int getLastScore() {
        return lastScore;
    }

    public Map<Integer, Integer> getPointsByTeam() {
        // Unlike getPins, the map is created once and stored, so this never returns null and
        // changes to it persist.
        if (null == pointsByTeam) {
            pointsByTeam = new HashMap<Integer, Integer>();
        }
        return pointsByTeam;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public boolean isRoundOver() {
        return roundOver;
    }

    public boolean isGameWon() {
        return gameWon;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public boolean isExtraThrow() {
        return extraThrow;
    }

    public boolean isFinalRound() {
        return finalRound;
    }

    public boolean isExtraTurn() {
        return extraTurn;
    }


}
