/*
 * Holds one player's score, turns, best score, throw list, eliminated and finished flags and
 * stats, and carries them between Android components as a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order, because Parcel reads are positional. Two orderings
 * exist: compare ranks by score, while compareTo puts eliminated players first and then sorts by
 * turns and best score.
 */
package com.ck.molkky;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.ck.molkky.model.Scorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class Player implements Parcelable,Comparable<Player>,Cloneable,Comparator<Player>,Serializable,Scorable {

    private int score ;
    private String name ;
    private int turns ;
    private int highScore ;
    private ArrayList<String> hits = new ArrayList<String>();
    private boolean eliminated ;
    private boolean finished ;
    
    private PlayerStats stats ;
    

   



	/**
	 * Rebuilds each player through the Parcel constructor.
	 */
	public static final Creator<Player> CREATOR = new Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel in) {
            return new Player(in);
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };
    @Override
    public boolean isEliminated() {
		return eliminated;
	}

    /**
     * Returns the list itself, so changes made by callers show up in this player.
     */
    @Override
    public ArrayList<String> getHits() {
		return hits;
	}

    


    /**
     * super.clone copies fields shallowly. The throw list is cloned so that adding to the copy
     * leaves the original unchanged, while stats stays shared between both. The catch logs the
     * error and returns null.
     */
    @Override
    public Player clone() {
    	Player bis = null;
    	try {
    		bis = (Player) super.clone();
    	    bis.hits = (ArrayList<String>)bis.hits.clone();
    	} catch(CloneNotSupportedException e) {
    		Log.e("ERR:CLONAGE DU JOUEUR",e.getMessage(), e);
    	}
		return bis;
    }
    /**
     * Orders by score ascending; for example, scores 30 against 42 give -1.
     */
    @Override
    public int compare(Player one, Player other)
    {
        
            if(one.getScore() > other.getScore())
                return 1;
            else if(one.getScore() < other.getScore())
                return -1;
            else
                return 0;
        }
    public Player() {
    	
    }
    /**
     * Reads fields in the order writeToParcel writes them. Each boolean comes back from one byte,
     * where any non-zero value means true.
     */
    protected Player(Parcel in) {
        score = in.readInt();
        name = in.readString();
        turns = in.readInt();
        highScore = in.readInt();
        hits = (ArrayList<String>) in.readSerializable();
        eliminated = in.readByte() != 0;
	    finished = in.readByte() != 0;
	    stats = (PlayerStats) in.readSerializable();
    }
    
   
	@Override
	public int describeContents() {
        return 0;
    }
	
    /**
     * When both players are in the same elimination state, fewer turns comes first, and on equal
     * turns the higher highScore comes first. For example, two players with 3 turns and high
     * scores 40 and 30 give -1 for the 40 player, so it sorts first.
     */
    @Override
    public int compareTo(Player other) {
    	// On peut trier des joueurs qui ont encore des chance de gagner
    	if(eliminated && !other.eliminated) {
    		return -1 ;
    	}
    	else if(!eliminated && other.eliminated) {
    		return 1 ;
    	}
    	// On fait le tri alors en que si les deux joueurs ont encore des chances de gagner
    	if (turns == other.turns)
        {
            if (highScore == other.highScore)
                return 0;
            else if (highScore > other.highScore)
                return -1;
            else
                return 1;
        }
        else if (turns < other.turns)
            return -1;
        else
            return 1;	
        }
	  public int getScore() {
		  return score;
	  }
	 public String getName() {
		 return name;
	 }
	 
	 public PlayerStats getStats() {
		 return stats;
	 }
     /**
      * Joins all fields with spaces, using each one's own string form.
      */
     @Override
     public String toString() {
    	 return score + " "+name+" "+turns+" "+highScore+" "+hits.toString()+" "+eliminated+" "+finished+" "+stats;
     }

	    /**
	     * Any change to this order needs the same change in Player(Parcel).
	     */
	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	        dest.writeInt(score);
	        dest.writeString(name);
	        dest.writeInt(turns);
	        dest.writeInt(highScore);
	        dest.writeSerializable(hits);
	        dest.writeByte((byte) (eliminated ? 1 : 0));
	        dest.writeByte((byte) (finished ? 1 : 0));
	        dest.writeSerializable(stats);
	        
	    }

	

	
}
