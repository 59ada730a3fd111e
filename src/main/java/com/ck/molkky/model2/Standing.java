package com.ck.molkky.model2;

import java.io.Serializable;

/**
 * Sortable standings row. The constructor leaves id and playerId at 0 until setId and
 * setPlayerId are called.
 */
public class Standing implements Comparable<Standing>, Serializable {

    private int id;
    private int playerId;
    private int zapCount;
    private int tormentorId;
    private String name;
    private byte[] photo;

    public Standing(int zapCount, int tormentorId, String name, byte[] photo) {
        this.zapCount = zapCount;
        this.tormentorId = tormentorId;
        this.name = name;
        this.photo = photo;
    }

    @Override
    public int compareTo(Standing standing) {
        // Higher zap count first, then by name; equal only when zap counts and names are equal
        if (this.getZapCount() < standing.getZapCount()) {
            // Returning 1 when this has fewer zaps puts it later, so 5 zaps sort before 3.
            return 1;
        } else if (this.getZapCount() > standing.getZapCount()) {
            return -1;
        } else {
            // Reached only when zap counts tie. Both names must then be non-null, or String.compareTo
            // throws NullPointerException.
            return this.getName().compareTo(standing.getName());
        }
    }

    public int getId() {
        return id;
    }

    public int getTormentorId() {
        return tormentorId;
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
