/*
 * Keeps thirteen int counters for one player, filled by position in the constructor and changed
 * afterwards through setters or addAt. toList and addAt are the only two places that map an index
 * to a field, each going through the getters and setters. A change to that mapping must be made in
 * both, or a value read from toList at one index and a later addAt at the same index would reach
 * different counters.
 */
package com.ck.molkky.model2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Per-value hit counters hits1..hits13, which toList and addAt address as indexes 0..12. id and
 * playerId are not set by the constructor and start at 0.
 */
public class PlayerStats implements Serializable {

    private int id;
    private int playerId;
    private int hits1;
    private int hits2;
    private int hits3;
    private int hits4;
    private int hits5;
    private int hits6;
    private int hits7;
    private int hits8;
    private int hits9;
    private int hits10;
    private int hits11;
    private int hits12;
    private int hits13;

    /**
     * Arguments are assigned by position only: the seventh becomes hits7, so new
     * PlayerStats(0,0,0,0,0,0,2,0,0,0,0,0,0) gives toList().get(6) == 2. All thirteen are plain
     * ints, so two swapped arguments compile without error.
     */
    public PlayerStats(int hits1, int hits2, int hits3, int hits4, int hits5, int hits6, int hits7, int hits8, int hits9, int hits10, int hits11, int hits12, int hits13) {

        this.hits1 = hits1;
        this.hits2 = hits2;
        this.hits3 = hits3;
        this.hits4 = hits4;
        this.hits5 = hits5;
        this.hits6 = hits6;
        this.hits7 = hits7;
        this.hits8 = hits8;
        this.hits9 = hits9;
        this.hits10 = hits10;
        this.hits11 = hits11;
        this.hits12 = hits12;
        this.hits13 = hits13;

    }

    /**
     * Setters and getters appear in no fixed order, but each of hits1..hits13 has exactly one of
     * each.
     */
    public void setHits8(int hits8) {
        this.hits8 = hits8;
    }

    public void setHits7(int hits7) {
        this.hits7 = hits7;
    }

    public void setHits4(int hits4) {
        this.hits4 = hits4;
    }

    public void setHits2(int hits2) {
        this.hits2 = hits2;
    }

    public void setHits1(int hits1) {
        this.hits1 = hits1;
    }

    public List<Integer> toList() {
        // A new list is built on every call from the current values, so changing the returned list
        // does not change this object.
        List<Integer> list = new ArrayList<>();
        // Each add(i, value) has i equal to the list's current size, so it appends. The calls must
        // stay in 0..12 order, because ArrayList.add throws IndexOutOfBoundsException for an index
        // above the size.
        list.add(0, this.getHits1());
        list.add(1, this.getHits2());
        list.add(2, this.getHits3());
        list.add(3, this.getHits4());
        list.add(4, this.getHits5());
        list.add(5, this.getHits6());
        list.add(6, this.getHits7());
        list.add(7, this.getHits8());
        list.add(8, this.getHits9());
        list.add(9, this.getHits10());
        list.add(10, this.getHits11());
        list.add(11, this.getHits12());
        list.add(12, this.getHits13());
        return list;
    }

    /**
     * Uses the same index mapping as toList: addAt(4, 2) with hits5 = 3 makes hits5 = 5. An index
     * outside 0..12 is ignored without error. A negative amount subtracts, and large sums wrap as int.
     */
    public void addAt(int index, int amount) {
        switch (index) {
            case 0:
                // Each case reads the counter numbered one above its index and writes back the
                // sum, so index 0 updates hits1.
                this.setHits1(this.getHits1() + amount);
                break;
            case 1:
                this.setHits2(this.getHits2() + amount);
                break;
            case 2:
                this.setHits3(this.getHits3() + amount);
                break;
            case 3:
                this.setHits4(this.getHits4() + amount);
                break;
            case 4:
                this.setHits5(this.getHits5() + amount);
                break;
            case 5:
                this.setHits6(this.getHits6() + amount);
                break;
            case 6:
                this.setHits7(this.getHits7() + amount);
                break;
            case 7:
                this.setHits8(this.getHits8() + amount);
                break;
            case 8:
                this.setHits9(this.getHits9() + amount);
                break;
            case 9:
                this.setHits10(this.getHits10() + amount);
                break;
            case 10:
                this.setHits11(this.getHits11() + amount);
                break;
            case 11:
                this.setHits12(this.getHits12() + amount);
                break;
            case 12:
                this.setHits13(this.getHits13() + amount);
                break;
            // Reached for 13 and above and for negatives. addAt(13, 1) changes nothing, so a
            // caller that passes the field number instead of the index loses the amount.
            default:
                break;
        }
    }

    public int getHits6() {
        return hits6;
    }

    public int getHits3() {
        return hits3;
    }

    public int getHits11() {
        return hits11;
    }

    public int getHits13() {
        return hits13;
    }

    public int getHits9() {
        return hits9;
    }

    public int getId() {
        return id;
    }

    public int getPlayerId() {
        return playerId;
    }

    public int getHits10() {
        return hits10;
    }

    public int getHits12() {
        return hits12;
    }

    public int getHits5() {
        return hits5;
    }

    public int getHits8() {
        return hits8;
    }

    public int getHits7() {
        return hits7;
    }

    public int getHits4() {
        return hits4;
    }

    public int getHits2() {
        return hits2;
    }

    public int getHits1() {
        return hits1;
    }

    public void setHits6(int hits6) {
        this.hits6 = hits6;
    }

    public void setHits3(int hits3) {
        this.hits3 = hits3;
    }

    public void setHits11(int hits11) {
        this.hits11 = hits11;
    }

    public void setHits13(int hits13) {
        this.hits13 = hits13;
    }

    public void setHits9(int hits9) {
        this.hits9 = hits9;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public void setHits10(int hits10) {
        this.hits10 = hits10;
    }

    public void setHits12(int hits12) {
        this.hits12 = hits12;
    }

    public void setHits5(int hits5) {
        this.hits5 = hits5;
    }
}
