/*
 * Holds a player's running totals (games played and won, overall and split into solo and team,
 * eliminations, zaps done and received), two per-value int distributions, and two name-to-count
 * maps. It can be passed between Android components as a Parcelable and stored through Java
 * serialization. The Parcel constructor and writeToParcel share one fixed field order, so they
 * must change together. Only getters are exposed, so the counters are filled from a Parcel or by
 * Java deserialization.
 */
package com.ck.molkky;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PlayerStats implements Parcelable, Serializable {
    private String creationDate;
    private int gamesPlayed;
    private int soloGamesPlayed;
    private int teamGamesPlayed;
    private int gamesWon;
    private int soloGamesWon;
    private int teamGamesWon;
    private int eliminations;
    /**
     * Stays null after the no-arg constructor. Parcel.writeIntArray records null as length -1, and
     * createIntArray turns that back into null, so a null array survives a round trip.
     */
    private int[] hitDistribution;
    private int[] pinsKnockedDistribution;
    private int zapsDone;
    private int zapsReceived;
    /**
     * Both maps are created at declaration, so the Parcel constructor can put into them and
     * writeToParcel can call size() without a null check.
     */
    private Map<String, Integer> victims = new HashMap<>();
    private Map<String, Integer> tormentors = new HashMap<>();

    public PlayerStats() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added, removed or moved
     * on only one side shifts every later read and corrupts the rest of the object.
     */
    protected PlayerStats(Parcel parcel) {
        this.creationDate = parcel.readString();
        this.gamesPlayed = parcel.readInt();
        this.soloGamesPlayed = parcel.readInt();
        this.teamGamesPlayed = parcel.readInt();
        this.gamesWon = parcel.readInt();
        this.soloGamesWon = parcel.readInt();
        this.teamGamesWon = parcel.readInt();
        this.eliminations = parcel.readInt();
        this.hitDistribution = parcel.createIntArray();
        this.pinsKnockedDistribution = parcel.createIntArray();
        this.zapsDone = parcel.readInt();
        this.zapsReceived = parcel.readInt();

        // Deserialize the victims map
        int victimsSize = parcel.readInt();
        for (int i = 0; i < victimsSize; i++) {
            String key = parcel.readString();
            int value = parcel.readInt();
            this.victims.put(key, value);
        }

        // Deserialize the tormentors map
        int tormentorsSize = parcel.readInt();
        for (int i = 0; i < tormentorsSize; i++) {
            String key = parcel.readString();
            int value = parcel.readInt();
            this.tormentors.put(key, value);
        }
    }
    /**
     * Returns the live map rather than a copy, so a caller's edits change this object and what is
     * later parceled.
     */
    public Map<String, Integer> getTormentors() {
        return tormentors;
    }
    public String getCreationDate() {
        return creationDate;
    }

    public int getEliminations() {
        return eliminations;
    }

    public int getZapsDone() {
        return zapsDone;
    }

    public int getZapsReceived() {
        return zapsReceived;
    }

    public int getTeamGamesWon() {
        return teamGamesWon;
    }

    public int getTeamGamesPlayed() {
        return teamGamesPlayed;
    }

    public int getGamesWon() {
        return gamesWon;
    }

    public int getGamesPlayed() {
        return gamesPlayed;
    }

    public int getSoloGamesWon() {
        return soloGamesWon;
    }

    public int getSoloGamesPlayed() {
        return soloGamesPlayed;
    }

    /**
     * Returns the stored array itself, which may be null. Writes into it change this object's
     * stats.
     */
    public int[] getHitDistribution() {
        return hitDistribution;
    }

    public int[] getPinsKnockedDistribution() {
        return pinsKnockedDistribution;
    }

    public Map<String, Integer> getVictims() {
        return victims;
    }


    @Override
    public String toString() {
        // The labels in the text differ from the field names. Arrays.toString prints "null" for a
        // null distribution instead of throwing.
        return "StatJoueur [dateCreationJoueur=" + creationDate + ", partiesJouees=" + gamesPlayed
                + ", partiesSoloJouees=" + soloGamesPlayed + ", partiesEquipesJouees=" + teamGamesPlayed
                + ", partiesGagnees=" + gamesWon + ", partiesSoloGagnees=" + soloGamesWon
                + ", partiesEquipesGagnees=" + teamGamesWon + ", nbrEliminations=" + eliminations
                + ", repartitionCoups=" + Arrays.toString(hitDistribution)
                + ", repartitionQuillesTouchees=" + Arrays.toString(pinsKnockedDistribution)
                + ", nbrZapEffectues=" + zapsDone + ", nbrZapRecus=" + zapsReceived
                + ", victimes=" + victims + ", boureaux=" + tormentors + "]";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor reads back.
        dest.writeString(this.creationDate);
        dest.writeInt(this.gamesPlayed);
        dest.writeInt(this.soloGamesPlayed);
        dest.writeInt(this.teamGamesPlayed);
        dest.writeInt(this.gamesWon);
        dest.writeInt(this.soloGamesWon);
        dest.writeInt(this.teamGamesWon);
        dest.writeInt(this.eliminations);
        dest.writeIntArray(this.hitDistribution);
        dest.writeIntArray(this.pinsKnockedDistribution);
        dest.writeInt(this.zapsDone);
        dest.writeInt(this.zapsReceived);

        // Serialize the victims map
        dest.writeInt(this.victims.size());
        for (Map.Entry<String, Integer> entry : this.victims.entrySet()) {
            dest.writeString(entry.getKey());
            // The Integer is unboxed here, so every map value must be non-null or writing throws
            // NullPointerException.
            dest.writeInt(entry.getValue());
        }

        // Serialize the tormentors map
        dest.writeInt(this.tormentors.size());
        for (Map.Entry<String, Integer> entry : this.tormentors.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeInt(entry.getValue());
        }
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel. newArray
     * supplies typed arrays for parceled lists.
     */
    public static final Parcelable.Creator<PlayerStats> CREATOR = new Parcelable.Creator<PlayerStats>() {
        @Override
        public PlayerStats createFromParcel(Parcel source) {
            return new PlayerStats(source);
        }

        @Override
        public PlayerStats[] newArray(int size) {
            return new PlayerStats[size];
        }
    };
}
