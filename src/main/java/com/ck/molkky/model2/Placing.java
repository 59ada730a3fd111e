package com.ck.molkky.model2;

import java.io.Serializable;

/**
 * Sortable placing row with the same fields and order as Standing. The constructor leaves rank and
 * position at 0.
 */
public class Placing implements Comparable<Placing>, Serializable {

    private int rank;
    private int position;
    private int points;
    private int number;
    private String name;
    private byte[] photo;

    public Placing(int points, int number, String name, byte[] photo) {
        this.points = points;
        this.number = number;
        this.name = name;
        this.photo = photo;
    }

    @Override
    public int compareTo(Placing placing) {
        // Higher points first, then by name; equal only when points and names are equal
        if (this.getPoints() < placing.getPoints()) {
            // Returning 1 when this has fewer points puts it later, so 45 points sorts before 30.
            return 1;
        } else if (this.getPoints() > placing.getPoints()) {
            return -1;
        } else {
            // Reached only when points tie. Both names must then be non-null, or String.compareTo
            // throws NullPointerException.
            return this.getName().compareTo(placing.getName());
        }
    }

    public int getRank() {
        return rank;
    }

    public int getNumber() {
        return number;
    }

    public int getPosition() {
        return position;
    }

    public int getPoints() {
        return points;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

}
