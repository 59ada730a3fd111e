/*
 * Bundles a snapshot of play into one serializable object that is set once through the
 * constructor: players, the current position, the play order, a history of model2 teams and a pin
 * list. There are no setters, and the constructor stores each list reference as given, so later
 * changes to those lists show up here.
 */
package com.ck.molkky.model;

import java.io.Serializable;
import java.util.List;

public class GameParams implements Serializable {

    private List<com.ck.molkky.model2.Player> players;
    private List<com.ck.molkky.model2.Team> history;
    /**
     * Stored beside playOrder with no check against the size of players or playOrder, so the
     * caller must keep it in range.
     */
    private int currentIndex;
    private List<Integer> playOrder;
    private List<Integer> pins;

    public GameParams(List<com.ck.molkky.model2.Player> pList, int pCurrentIndex, List<Integer> pPlayOrder, List<com.ck.molkky.model2.Team> pHistory, List<Integer> pPins) {
        this.players = pList;
        this.currentIndex = pCurrentIndex;
        this.playOrder = pPlayOrder;
        this.history = pHistory;
        this.pins = pPins;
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

    public List<Integer> getPins() {
        return pins;
    }

    public List<Integer> getPlayOrder() {
        return playOrder;
    }

    public String toString() {
        // History is appended right after the turn list with no label or separator, and pins
        // is not printed.
        return "ParamPartie [listeJoueurs=" + players + ", indiceJoueurActuel=" + currentIndex + ", tourJoueursParId=" + playOrder + history + "]";
    }
}
