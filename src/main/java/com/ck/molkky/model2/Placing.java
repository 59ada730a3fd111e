package com.ck.molkky.model2;

import java.io.Serializable;

/**
 * Sortable placing row with the same fields and order as Standing. The constructor leaves id and
 * playerId at 0.
 */
public class Placing implements Comparable<Placing>, Serializable {

    private int id;
    private int playerId;
    private int zapCount;
    private int victimId;
    private String name;
    private byte[] photo;

    public Placing(int zapCount, int victimId, String name, byte[] photo) {
        this.zapCount = zapCount;
        this.victimId = victimId;
        this.name = name;
        this.photo = photo;
    }

    @Override
    public int compareTo(Placing placing) {
        // Higher zap count first, then by name; equal only when zap counts and names are equal
        if (this.getZapCount() < placing.getZapCount()) {
            // Returning 1 when this has fewer zaps puts it later, so 5 zaps sort before 3.
            return 1;
        } else if (this.getZapCount() > placing.getZapCount()) {
            return -1;
        } else {
            // Reached only when zap counts tie. Both names must then be non-null, or String.compareTo
            // throws NullPointerException.
            return this.getName().compareTo(placing.getName());
        }
    }

    public int getId() {
        return id;
    }

    public int getVictimId() {
        return victimId;
    }

    public int getPlayerId() {
        return playerId;
    }

    public int getZapCount() {
        return zapCount;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public void setZapCount(int zapCount) {
        this.zapCount = zapCount;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

}
