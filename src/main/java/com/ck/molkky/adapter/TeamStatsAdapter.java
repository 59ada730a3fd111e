/*
 * Feeds a team statistics list view, choosing each row's layout from its position as StatsAdapter2
 * does, with an extra kind of row showing a team badge. getView checks the position against fixed
 * lists, inflates a fresh layout, then fills it from map keys. For team rows JOUEUR_STAT holds a
 * Team, for player rows it holds a Player, and for graph rows VALEUR_STAT holds a Bitmap. Header
 * and graph rows return early, while team, player and plain rows share one final step that writes
 * VALEUR_STAT as text.
 */
package com.ck.molkky.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ck.molkky.R;
import com.ck.molkky.model.Team;
import com.ck.molkky.model2.Player;
import com.ck.molkky.util.BitmapUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TeamStatsAdapter extends ArrayAdapter<HashMap<String, Object>> {

	private LayoutInflater inflater;
    /**
     * Teams are at 4 to 10 and 12 to 15, player photos at 19 to 25, and graphs at 17, 27, 29 and
     * 33. Headers are at 0, 3, 11, 16, 18, 26, 28 and 30, the precision header is at 31 and the
     * sub header at 32. Other positions, such as 1, 2 or 34, are plain rows. No position is in two
     * lists.
     */
    private static List<Integer> teamRows = Arrays.asList(4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 15);
	private static List<Integer> photoRows = Arrays.asList(19, 20, 21, 22, 23, 24, 25);
	private static List<Integer> graphRows = Arrays.asList(17, 27, 29, 33);
	private static List<Integer> headerRows = Arrays.asList(0, 3, 11, 16, 18, 26, 28, 30);
	private static List<Integer> precisionHeaderRows = Collections.singletonList(31);
	private static List<Integer> subHeaderRows = Collections.singletonList(32);
	private List<HashMap<String, Object>> items;
	/**
	 * Side, in pixels, of the square that player photos are scaled to.
	 */
	private int photoSize;
	
	public TeamStatsAdapter(Context context, List<HashMap<String, Object>> items, int photoSize) {
		super(context, R.layout.liste_stats, items);
		this.inflater = LayoutInflater.from(this.getContext());
		this.items = items;
		this.photoSize = photoSize;
	}

	/**
	 * Refills the list shared with the base adapter in place, then notifies so the visible rows
	 * are rebuilt.
	 */
	public void replaceItems(List<HashMap<String, Object>> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
		
	// Classe interne servant à charger les données
    private static class TeamStatsViewHolder {
        /**
         * Only the fields for the row's kind are set and the others stay null, so each fill branch
         * must match the branch that inflated the view.
         */
        TextView name;
        TextView teamLabel;
        TextView playerName;
        TextView value;
        TextView header1;
        TextView header2;
        TextView header3;
        ImageView photo;
        ImageView graph;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		View v;
		
		// On recupere la stat
		HashMap<String, Object> item = items.get(position);

		// A new holder and view are made on every call; convertView is never reused.
		final TeamStatsViewHolder viewHolder = new TeamStatsViewHolder();
			
			if (teamRows.contains(position)) { // Équipe
				v = inflater.inflate(R.layout.liste_stats_equipe, null);
				viewHolder.name = v.findViewById(R.id.tvNomStat);
				// A TextView used as a coloured badge that shows the team id.
				viewHolder.teamLabel = v.findViewById(R.id.imageEquipe);
				viewHolder.value = v.findViewById(R.id.tvValeurStat);
			}
			else if (photoRows.contains(position)) { // Joueur
				v = inflater.inflate(R.layout.liste_stats_with_photo, null);
				viewHolder.name = v.findViewById(R.id.tvNomStat);
				viewHolder.photo = v.findViewById(R.id.iVPhotoJoueur);
				viewHolder.playerName = v.findViewById(R.id.tvNomJoueur);
				viewHolder.value = v.findViewById(R.id.tvValeurStat);
			}
			else {
				if (headerRows.contains(position)) { // Header
                    v = inflater.inflate(R.layout.liste_stats_header, parent, false);
                    viewHolder.header1 = v.findViewById(R.id.tvHeader1);
            	} else if (precisionHeaderRows.contains(position)) { // Header Précision
                    v = inflater.inflate(R.layout.liste_stats_header_precision, parent, false);
                    viewHolder.header1 = v.findViewById(R.id.tvHeader1);
                } else if (subHeaderRows.contains(position)){ // SubHeader
                	v = inflater.inflate(R.layout.liste_stats_sous_header, parent, false);
                    viewHolder.header1 = v.findViewById(R.id.tvHeader1);
                    viewHolder.header2 = v.findViewById(R.id.tvHeader2);
                    viewHolder.header3 = v.findViewById(R.id.tvHeader3);
                } else if (graphRows.contains(position)) { // Graph
                	v = inflater.inflate(R.layout.graph, null);
					viewHolder.graph = v.findViewById(R.id.graph);
				} else { // Stat classique
				v = inflater.inflate(R.layout.liste_stats, null);
                viewHolder.name = v.findViewById(R.id.tvNomStat);
                viewHolder.value = v.findViewById(R.id.tvValeurStat);
				}
        	}
		
		if (teamRows.contains(position)) { // Équipe
			viewHolder.name.setText((String) item.get("NOM_STAT"));
			
			Team t = (Team) item.get("JOUEUR_STAT");
			
			// Color.parseColor throws IllegalArgumentException on a string it can't parse; a null
			// colour keeps the layout's background.
			if (t.getColor() != null) viewHolder.teamLabel.setBackgroundColor(Color.parseColor(t.getColor()));
			// An id of -1 shows a dash. Any other id is shown as its number, so id 3 shows "3".
			if (t.getId() == -1) viewHolder.teamLabel.setText("-");
			else viewHolder.teamLabel.setText(Integer.toString(t.getId()));
		}
		else if (photoRows.contains(position)) { // Photo
			viewHolder.name.setText((String) item.get("NOM_STAT"));
			
			Player p = (Player) item.get("JOUEUR_STAT");
			
			Bitmap bm;
			if (p.getPhoto() == null) {
				// A player without photo bytes gets the default no-photo drawable.
				bm = ((BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.user_no_photo)).getBitmap();
			} else {
				byte[] photoBytes =  p.getPhoto();
				bm = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
			}
	        
	    	// Scales straight to a photoSize square; the photo bytes must decode to a bitmap for
	    	// this to succeed.
	    	bm = Bitmap.createScaledBitmap(bm, photoSize, photoSize, false);
	    	try {
		    	// If rounding throws, the square bitmap is shown instead.
		    	viewHolder.photo.setImageBitmap(BitmapUtils.getRoundedBitmap(bm));
	    	} catch (Exception e) {
	    		Log.i("BUG ROUNDED IMAGE", e.getMessage(), e);
	    		viewHolder.photo.setImageBitmap(bm);
	    	}
	        
	    	// The value text for this row is set by the shared step at the end.
	    	viewHolder.playerName.setText(p.getName());
		}
		else if (headerRows.contains(position) || precisionHeaderRows.contains(position) || subHeaderRows.contains(position)) { //Header
			viewHolder.header1.setText((String) item.get("HEADER_1"));

			// Only the sub header layout looks up header2 and header3, so items at header and
			// precision header positions must leave HEADER_2 and HEADER_3 unset.
			if (item.get("HEADER_2") != null) viewHolder.header2.setText((String) item.get("HEADER_2"));
			if (item.get("HEADER_3") != null) viewHolder.header3.setText((String) item.get("HEADER_3"));
			// Returns here because header layouts have no value view.
			return v;
		}
		else if (graphRows.contains(position)) { // Graph
			// Graph rows are always shown here; this adapter has no height flag to hide them.
			viewHolder.graph.setVisibility(View.VISIBLE);
			Bitmap bm = (Bitmap) item.get("VALEUR_STAT");
			viewHolder.graph.setImageBitmap(bm);
			return v;
		}
		else { // Stat classique
			viewHolder.name.setText((String) item.get("NOM_STAT"));
		}
		
		// Reached by team, player and plain rows only, each of which looked up a value view.
		viewHolder.value.setText((String) item.get("VALEUR_STAT"));
		
		return v;
	}
}
