package com.ck.molkky.model2;

import android.util.Log;

import com.ck.molkky.model.Scorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * This class has two orderings. compare() sorts by id ascending, while compareTo() sorts by
 * eliminated, then points, then misses. Each hit is a string that is either a number or one of X, P,
 * Z, V, R.
 */
public class Player implements Serializable, Cloneable, Comparator<Player>, Comparable<Player>, Scorable {

    private int id;
    private String name;
    private byte[] photo;
    private String teamColor;
    private int misses;
    private int selectionOrder;
    /**
     * Starts as an empty list so the stat methods work on a new Player. After setHits(null),
     * every one of them throws NullPointerException.
     */
    private ArrayList<String> hits = new ArrayList<>();
    private boolean eliminated;
    private boolean current;
    private boolean selected;
    private int points;
    private Team careerStats;

    public Player(int id, String name, byte[] photo, Team careerStats) {
        this.id = id;
        this.name = name;
        this.photo = photo;
        this.careerStats = careerStats;
    }

    public Player() {
    }


    public void setCurrent(boolean current) {
        this.current = current;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here.
     */
    public void setHits(ArrayList<String> hits) {
        this.hits = hits;
    }

    public void setSelectionOrder(int selectionOrder) {
        this.selectionOrder = selectionOrder;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCareerStats(Team careerStats) {
        this.careerStats = careerStats;
    }

    @Override
    public boolean isEliminated() {
        return eliminated;
    }

    @Override
    public ArrayList<String> getHits() {
        return this.hits;
    }

    @Override
    public Player clone() {
        Player copy = null;
        try {
            copy = (Player) super.clone();
            // super.clone() shares fields, so the hits list is copied and throws added to the
            // clone leave the original alone. The strings are immutable, so a shallow list copy is
            // enough. careerStats and photo stay shared.
            copy.hits = (ArrayList<String>) hits.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this should not happen. If it does, clone returns
            // null.
            Log.e("ERREUR LORS DU CLONAGE", e.getMessage(), e);
        }
        return copy;
    }

    /**
     * Reads only the two arguments and ignores this instance.
     */
    @Override
    public int compare(Player p1, Player p2) {
        if (p1.getId() > p2.getId())
            return 1;
        if (p1.getId() < p2.getId())
            return -1;
        return 0;
    }

    @Override
    public int compareTo(Player player) {
        // Eliminated players first, then by points, then more misses first
        if (this.eliminated && !player.eliminated)
            return -1;

        if (!this.eliminated && player.eliminated)
            return 1;

        // Same points: more misses first, so 4 sorts before 2. Equal misses return 0.
        if (this.points == player.points) {
            if (this.misses == player.misses) {
                return 0;
            }

            if (this.misses > player.misses) {
                return -1;

            } else {
                return 1;
            }
        }

        if (this.points < player.points) {
            return -1;

        } else {
            return 1;
        }
    }

    public String getTeamColor() {
        return teamColor;
    }

    public int getMisses() {
        return misses;
    }

    public int getId() {
        return id;
    }

    public int getSelectionOrder() {
        return selectionOrder;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public int getPoints() {
        return points;
    }

    public Team getCareerStats() {
        return careerStats;
    }

    public boolean isCurrent() {
        return current;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Averages only numeric entries. Any entry other than the five letters must parse as an
     * integer, or Integer.valueOf throws NumberFormatException. Example: 5, X, 12, P gives
     * (5+12)/2 = 8.5. An empty list gives 0.
     */
    public double getAverageThrow() {
        int sum = 0;
        int count = 0;
        for (String hit : hits) {
            if (!"X".equals(hit) && !"P".equals(hit) && !"Z".equals(hit) && !"V".equals(hit) && !"R".equals(hit)) {
                sum += Integer.valueOf(hit);
                count++;
            }
        }
        return count > 0 ? (double) sum / count : 0;
    }

    public int countZThrows() {
        int count = 0;
        for (String hit : hits) {
            if ("Z".equals(hit)) {
                count++;
            }
        }
        return count;
    }

    public int countVThrows() {
        int count = 0;
        for (String hit : hits) {
            if ("V".equals(hit)) {
                count++;
            }
        }
        return count;
    }

    public int countPThrows() {
        int count = 0;
        for (String hit : hits) {
            if ("P".equals(hit)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Uses the same filter as getAverageThrow. This sum is independent of the points field, which
     * is only set through setPoints.
     */
    public int getPointSum() {
        int sum = 0;
        for (String hit : hits) {
            if (!"X".equals(hit) && !"P".equals(hit) && !"Z".equals(hit) && !"V".equals(hit) && !"R".equals(hit)) {
                sum += Integer.valueOf(hit);
            }
        }
        return sum;
    }

    /**
     * The numerator counts numeric entries. The denominator counts those plus X, but not P, Z, V
     * or R. Example: 5, X, 12, P gives 2/3*100 ≈ 66.7. With no counted entries it returns 0.
     */
    public double getHitPercentage() {
        int hitCount = 0;
        int totalCount = 0;
        for (String hit : hits) {
            if (!"X".equals(hit) && !"P".equals(hit) && !"Z".equals(hit) && !"V".equals(hit) && !"R".equals(hit)) {
                hitCount++;
            }
            if (!"P".equals(hit) && !"Z".equals(hit) && !"V".equals(hit) && !"R".equals(hit)) {
                totalCount++;
            }
        }
        return totalCount > 0 ? ((double) hitCount / totalCount) * 100 : 0;
    }

    /**
     * True if at least one entry is X.
     */
    public boolean hasXThrow() {
        boolean result = false;
        for (String hit : hits) {
            if ("X".equals(hit)) {
                result = true;
            }
        }
        return result;
    }

    public void setTeamColor(String teamColor) {
        this.teamColor = teamColor;
    }

    public void setMisses(int misses) {
        this.misses = misses;
    }

    public void setEliminated(boolean eliminated) {
        this.eliminated = eliminated;
    }

    public void setId(int id) {
        this.id = id;
    }

}
