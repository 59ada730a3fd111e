package com.ck.molkky.model;

import java.io.Serializable;

/**
 * Every flag starts false. Serializable so it can be saved together with GameState.
 */
public class Flags implements Serializable {

    private boolean selected;

    private boolean locked;

    private boolean visible;

    private boolean lastThrow;

    private boolean extraThrowAllowed;

    private boolean sunk;

    private boolean aligned;

    private boolean reset;

    private boolean doubled;

    private boolean zeroScore;

    private boolean blocked;

    public boolean isLastThrow() {
        return lastThrow;
    }

    public boolean isExtraThrowAllowed() {
        return extraThrowAllowed;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isZeroScore() {
        return zeroScore;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isSunk() {
        return sunk;
    }

    public boolean isAligned() {
        return aligned;
    }

    public boolean isReset() {
        return reset;
    }

    public boolean isDoubled() {
        return doubled;
    }

    public void setLastThrow(boolean lastThrow) {
        this.lastThrow = lastThrow;
    }

    public void setExtraThrowAllowed(boolean extraThrowAllowed) {
        this.extraThrowAllowed = extraThrowAllowed;
    }

    public void setBlocked(boolean pBlocked) {
        this.blocked = pBlocked;
    }

    public void setZeroScore(boolean zeroScore) {
        this.zeroScore = zeroScore;
    }

    public void setVisible(boolean pVisible) {
        this.visible = pVisible;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSunk(boolean sunk) {
        this.sunk = sunk;
    }

    public void setAligned(boolean aligned) {
        this.aligned = aligned;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public void setDoubled(boolean pDoubled) {
        this.doubled = pDoubled;
    }
}
