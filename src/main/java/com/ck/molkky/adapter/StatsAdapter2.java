/*
 * Feeds a list view of statistics rows, where each row is a map from string keys to values and the
 * row's layout is picked only from its position in the list. getView checks the position against
 * fixed position lists, inflates a fresh layout for that kind of row, then fills it from the map
 * keys NOM_STAT, VALEUR_STAT, JOUEUR_STAT and HEADER_1 to HEADER_3. The list of maps is shared
 * with the ArrayAdapter base, so replaceItems changes it in place and then asks the view to
 * redraw. The caller must build the list so that each position holds the keys and value types its
 * row kind expects.
 */
package com.ck.molkky.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ck.molkky.R;
import com.ck.molkky.model2.Player;
import com.ck.molkky.util.BitmapUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

    public class StatsAdapter2 extends ArrayAdapter<HashMap<String, Object>> {

        private LayoutInflater inflater;
        /**
         * The position lists fix the row kind. Positions 4 to 10 and 12 to 15 show a player photo,
         * 17, 19 and 23 show a graph, and 0, 3, 11, 16, 18 and 20 show a header. Position 21 is a
         * precision header and 22 is a three-column sub header. Any other position, such as 1, 2
         * or 24, is a plain name and value row. No position is in two lists, so the order of the
         * checks in getView doesn't change a row's kind.
         */
        private static List<Integer> photoRows = Arrays.asList(4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 15);
        private static List<Integer> graphRows = Arrays.asList(17, 19, 23);
        private static List<Integer> headerRows = Arrays.asList(0, 3, 11, 16, 18, 20);
        private static List<Integer> precisionHeaderRows = Collections.singletonList(21);
        private static List<Integer> subHeaderRows = Collections.singletonList(22);
        private List<HashMap<String, Object>> items;
        /**
         * Only compared with zero in getView, where zero hides graph rows; the value itself isn't
         * applied to the graph view.
         */
        private int graphHeight;
        /**
         * Side, in pixels, of the square that each player photo is scaled to.
         */
        private int photoSize;

        public StatsAdapter2(Context context, List<HashMap<String, Object>> items, int graphHeight, int photoSize) {
            // The same list object is kept in items, so items and the base adapter's data are one
            // list.
            super(context, R.layout.liste_stats, items);
            this.inflater = LayoutInflater.from(this.getContext());
            this.items = items;
            this.graphHeight = graphHeight;
            this.photoSize = photoSize;
        }

        /**
         * Empties the shared list and copies the new maps into it rather than swapping the
         * reference, because the base adapter holds the original list; the notify call then
         * rebuilds the visible rows.
         */
        public void replaceItems(List<HashMap<String, Object>> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        // Classe interne servant à charger les données
        private static class StatsViewHolder {
            /**
             * Only the fields that belong to the row's layout get set and the rest stay null, so
             * the fill step must use the same position tests as the inflate step.
             */
            TextView name;
            TextView playerName;
            TextView value;
            TextView header1;
            TextView header2;
            TextView header3;
            ImageView photo;
            ImageView graph;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v;
            // On recupere la stat
            HashMap<String, Object> item = items.get(position);

            // A new holder and a new view are built on every call and convertView is never reused,
            // so no earlier row's contents can carry over.
            final StatsViewHolder viewHolder = new StatsViewHolder();

                // Photo rows are tested first; the fill step below repeats the same tests, so it
                // only touches views that were looked up here.
                if (photoRows.contains(position)) // Stat avec photo
                {
                    v = inflater.inflate(R.layout.liste_stats_with_photo, null);
                    viewHolder.name = v.findViewById(R.id.tvNomStat);
                    viewHolder.photo = v.findViewById(R.id.iVPhotoJoueur);
                    viewHolder.playerName = v.findViewById(R.id.tvNomJoueur);
                    viewHolder.value = v.findViewById(R.id.tvValeurStat);
                }
                else { // Autres lignes
                    if (headerRows.contains(position)) { // Header
                        v = inflater.inflate(R.layout.liste_stats_header, parent, false);
                        viewHolder.header1 = v.findViewById(R.id.tvHeader1);
                    } else if (precisionHeaderRows.contains(position)) { // Header précision
                        v = inflater.inflate(R.layout.liste_stats_header_precision, parent, false);
                        viewHolder.header1 = v.findViewById(R.id.tvHeader1);
                    } else if (subHeaderRows.contains(position)) { // SubHeader
                        v = inflater.inflate(R.layout.liste_stats_sous_header, parent, false);
                        viewHolder.header1 = v.findViewById(R.id.tvHeader1);
                        viewHolder.header2 = v.findViewById(R.id.tvHeader2);
                        viewHolder.header3 = v.findViewById(R.id.tvHeader3);
                    } else if (graphRows.contains(position)) { // Graph
                        v = inflater.inflate(R.layout.graph, null);
                        viewHolder.graph = v.findViewById(R.id.graph);
                    } else { // Stat lambda
                        v = inflater.inflate(R.layout.liste_stats, null);
                        viewHolder.name = v.findViewById(R.id.tvNomStat);
                        viewHolder.value = v.findViewById(R.id.tvValeurStat);
                    }
                }

            if (photoRows.contains(position)) { // Photo
                viewHolder.name.setText((String) item.get("NOM_STAT"));

                // For these positions JOUEUR_STAT must hold a Player. Its photo bytes give the
                // image, or the default no-photo drawable when it has none.
                Player p = (Player) item.get("JOUEUR_STAT");

                Bitmap bm;
                if (p.getPhoto() == null) {
                    bm = ((BitmapDrawable) this.getContext().getResources().getDrawable(R.drawable.user_no_photo)).getBitmap();
                } else {
                    byte[] photoBytes =  p.getPhoto();
                    // decodeByteArray returns null for bytes it can't decode; the null check below
                    // then leaves the layout's own image in place.
                    bm = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                }
                if (bm != null){
                	try {
                		// Scales to a photoSize square. If memory runs out, the error is logged
                		// and the unscaled bitmap goes on to the rounding step.
                		bm = Bitmap.createScaledBitmap(bm, photoSize, photoSize, false);
                	} catch (OutOfMemoryError e) {
                		Log.i("BUG SCALED BITMAP", e.getMessage(), e);
                	}
                	try {
                		// If rounding throws, the square bitmap is shown instead.
                		viewHolder.photo.setImageBitmap(BitmapUtils.getRoundedBitmap(bm));
                	} catch (Exception e) {
                		Log.i("BUG ROUNDED IMAGE", e.getMessage(), e);
                		viewHolder.photo.setImageBitmap(bm);
                	}
                }

                viewHolder.playerName.setText(p.getName());
                // VALEUR_STAT holds a String for photo rows.
                viewHolder.value.setText((String) item.get("VALEUR_STAT"));
            }
            else if (headerRows.contains(position) || precisionHeaderRows.contains(position))  {
                viewHolder.header1.setText((String) item.get("HEADER_1"));
            }
            else if (subHeaderRows.contains(position)) {
                viewHolder.header1.setText((String) item.get("HEADER_1"));
                viewHolder.header2.setText((String) item.get("HEADER_2"));
                viewHolder.header3.setText((String) item.get("HEADER_3"));
            }
            else if (graphRows.contains(position)) { // Graph
                // A graph height of 0 hides graph rows. Otherwise "VALEUR_STAT" must hold a Bitmap
                // here, not a String.
                if (graphHeight == 0) {
                    viewHolder.graph.setVisibility(View.GONE);
                } else {
                    viewHolder.graph.setVisibility(View.VISIBLE);
                    Bitmap bm = (Bitmap) item.get("VALEUR_STAT");
                    viewHolder.graph.setImageBitmap(bm);
                }
            }
            else { // Stat classique
                // Plain rows are every position not in any list, for example 1, 2 or anything from
                // 24 on.
                viewHolder.name.setText((String) item.get("NOM_STAT"));
                viewHolder.value.setText((String) item.get("VALEUR_STAT"));
            }

            return v;
        }
    }
