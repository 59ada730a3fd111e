/*
 * Serializable snapshot of a game: this package's teams, an index, a history of model2 teams and a
 * pin list, all fixed at construction with no setters. The constructor keeps the given list
 * references, so the caller's later edits to those lists remain visible here.
 */
package com.ck.molkky.model;

import java.io.Serializable;
import java.util.List;

public class SavedGame implements Serializable
{
    private List<Team> teams;
    private List<com.ck.molkky.model2.Team> history;
    private int currentIndex;
    private List<Integer> pins;

    public SavedGame(List<Team> pListeEquipe, int pCurrentIndex, List<com.ck.molkky.model2.Team> pHistory, List<Integer> pPins)
    {
        this.teams = pListeEquipe;
        this.currentIndex = pCurrentIndex;
        this.history = pHistory;
        this.pins = pPins;
    }

    public List<com.ck.molkky.model2.Team> getHistory()
    {
        return history;
    }
    public int getCurrentIndex()
    {
        return currentIndex;
    }
    public List<Team> getTeams()
    {
        return teams;
    }

    public List<Integer> getPins()
    {
        return pins;
    }
}
