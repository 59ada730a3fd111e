package com.ck.molkky.model;

import java.util.ArrayList;

/**
 * Implemented by Team and both Player classes; Ranking holds its team through this view.
 */
public interface Scorable {

    public boolean isEliminated();
    public ArrayList<String> getHits();
}
