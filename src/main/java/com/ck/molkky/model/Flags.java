/*
 * Holds eleven independent on/off settings as a serializable bean. Each setting is read through an
 * is-getter and written through a setter that stores the value unchanged. A new instance has every
 * setting false, because there is no constructor and no field initialiser. No method reads or
 * changes more than one field, so this class enforces no link between settings, for example
 * between sound and the three specific sound toggles.
 */
package com.ck.molkky.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * renaming a field therefore makes instances serialized before the change unreadable.
 */
public class Flags implements Serializable {

    private boolean penaltySound;

    private boolean dangerSound;

    private boolean directEntry;

    private boolean confirmUndo;

    private boolean confirmScoreChange;

    private boolean zapSound;

    /**
     * Kept apart from penaltySound, dangerSound and zapSound; setting this one false leaves those
     * three unchanged.
     */
    private boolean sound;

    private boolean vibration;

    private boolean pallierZap;

    private boolean nextPlayerPopup;

    private boolean exportToExcel;

    public boolean isConfirmUndo() {
        return confirmUndo;
    }

    public boolean isConfirmScoreChange() {
        return confirmScoreChange;
    }

    public boolean isExportToExcel() {
        return exportToExcel;
    }

    public boolean isNextPlayerPopup() {
        return nextPlayerPopup;
    }

    public boolean isDirectEntry() {
        return directEntry;
    }

    public boolean isDangerSound() {
        return dangerSound;
    }

    public boolean isPenaltySound() {
        return penaltySound;
    }

    public boolean isZapSound() {
        return zapSound;
    }

    public boolean isSound() {
        return sound;
    }

    public boolean isVibration() {
        return vibration;
    }

    public boolean isPallierZap() {
        return pallierZap;
    }

    public void setConfirmUndo(boolean confirmUndo) {
        this.confirmUndo = confirmUndo;
    }

    public void setConfirmScoreChange(boolean confirmScoreChange) {
        this.confirmScoreChange = confirmScoreChange;
    }

    public void setExportToExcel(boolean exportToExcel) {
        this.exportToExcel = exportToExcel;
    }

    public void setNextPlayerPopup(boolean nextPlayerPopup) {
        this.nextPlayerPopup = nextPlayerPopup;
    }

    public void setDirectEntry(boolean directEntry) {
        this.directEntry = directEntry;
    }

    public void setDangerSound(boolean dangerSound) {
        this.dangerSound = dangerSound;
    }

    public void setPenaltySound(boolean penaltySound) {
        this.penaltySound = penaltySound;
    }

    public void setZapSound(boolean zapSound) {
        this.zapSound = zapSound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }

    public void setPallierZap(boolean pallierZap) {
        this.pallierZap = pallierZap;
    }
}
