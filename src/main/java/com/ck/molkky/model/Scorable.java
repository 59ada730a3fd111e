package com.ck.molkky.model;

import java.util.ArrayList;

/**
 * Implemented by Team; Ranking holds its team through this view.
 */
public interface Scorable {

    public boolean isEliminated();
    public ArrayList<String> getHits();
}
