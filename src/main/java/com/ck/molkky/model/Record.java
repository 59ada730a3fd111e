/*
 * Describes a playable item with an id, title, artist, duration, a playing state and a progress
 * value. Only playing and progress can change after construction; the other fields are fixed.
 * Progress is not checked against duration, so setProgress accepts any int, including values above
 * duration or below zero.
 */
package com.ck.molkky.model;

public class Record {
    private Long id;
    private String title;
    private String artist;
    private boolean playing;
    private int duration;
    private int progress;

    public Record(Long pId, String pTitle, String pArtist, boolean pPlaying, int pDuration) {
        this.id = pId;
        this.title = pTitle;
        this.artist = pArtist;
        this.playing = pPlaying;
        this.duration = pDuration;
        // The progress always starts at 0 whatever is passed in; only setProgress changes it.
        progress = 0;
    }

    public String getArtist() {
        return artist;
    }

    public int getDuration() {
        return duration;
    }

    public Long getId() {
        return id;
    }

    public int getProgress() {
        return progress;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
