package com.ck.molkky.model;

import java.io.Serializable;
import java.util.List;

/**
 * Holds the lists by reference, not copied. Serializing it requires every list element to be
 * Serializable.
 */
public class GameParams implements Serializable {

    private List<com.ck.molkky.model2.Player> players;
    private List<com.ck.molkky.model2.Team> history;
    private int currentIndex;
    private List<Integer> turnsByPlayerId;
    private List<Integer> turnOrder;

    public GameParams(List<com.ck.molkky.model2.Player> pList, int pCurrentIndex, List<Integer> pPlayerTurnsById, List<com.ck.molkky.model2.Team> pHistory, List<Integer> pTurnOrder) {
        this.players = pList;
        this.currentIndex = pCurrentIndex;
        this.turnsByPlayerId = pPlayerTurnsById;
        this.history = pHistory;
        this.turnOrder = pTurnOrder;
    }

    public List<com.ck.molkky.model2.Team> getHistory()
    {
        return history;
    }
    public int getCurrentIndex() {
        return currentIndex;
    }

    public List<com.ck.molkky.model2.Player> getPlayers() {
        return players;
    }

    public List<Integer> getTurnOrder() {
        return turnOrder;
    }

    public List<Integer> getTurnsByPlayerId() {
        return turnsByPlayerId;
    }

    public String toString() {
        // History is appended right after the turn list with no label or separator, and turnOrder
        // is not printed.
        return "ParamPartie [listeJoueurs=" + players + ", indiceJoueurActuel=" + currentIndex + ", tourJoueursParId=" + turnsByPlayerId + history + "]";
    }
}
