package com.ck.molkky.model;

/**
 * Not Serializable. The id is a Long and may be null.
 */
public class Record {
    private Long id;
    private String name;
    private String description;
    private boolean active;
    private int count;
    private int score;

    public Record(Long pId, String pName, String pDescription, boolean pActive, int pCount) {
        this.id = pId;
        this.name = pName;
        this.description = pDescription;
        this.active = pActive;
        this.count = pCount;
        // The score always starts at 0 whatever is passed in; only setScore changes it.
        score = 0;
    }

    public String getDescription() {
        return description;
    }

    public int getCount() {
        return count;
    }

    public Long getId() {
        return id;
    }

    public int getScore() {
        return score;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
