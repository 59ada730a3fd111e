/*
 * Renders a statistics screen as a list whose row layout depends only on the row's position: row 0
 * is a profile card, fixed positions are headers, sub-headers, graphs and two three-entry ranking
 * rows, and every other position is a name and value pair. Each row reads its content from a
 * HashMap under string keys that differ by layout, and the key VALEUR_STAT holds a list, a Bitmap
 * or a String depending on position, so the caller must put the matching kind of map at each
 * position. replaceItems refreshes the content in place, and imageSize sizes the card photo and,
 * halved, the ranking photos.
 */
package com.ck.molkky.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ck.molkky.R;
import com.ck.molkky.model2.Placing;
import com.ck.molkky.model2.Standing;
import com.ck.molkky.util.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class StatsAdapter extends ArrayAdapter<HashMap<String, Object>> {
    /**
     * Row positions, not ids: getView tests the row index against these lists, which share no
     * position, so the order of the checks does not matter. A position above 0 that is in no list
     * gets the plain stat layout, for example 1 to 5, 10, 11 or 20.
     */
    private static List<Integer> graphIds = Arrays.asList(8, 19);
    private static List<Integer> headerIds = Arrays.asList(6, 9, 16);
    private static List<Integer> precisionHeaderIds = Collections.singletonList(17);
    /**
     * Only the sub-header layout has three header views, so HEADER_2 and HEADER_3 may be filled
     * only at these positions.
     */
    private static List<Integer> subHeaderIds = Arrays.asList(7, 12, 14, 18);
    /**
     * Position 13 reads the VICTIMES list of Placing entries; the other listed position reads
     * BOURREAUX, a list of Standing.
     */
    private static List<Integer> victimIds = Arrays.asList(13, 15);
    /**
     * The same list object given to ArrayAdapter, which replaceItems edits in place so the
     * adapter's count and getView stay in step.
     */
    private List<HashMap<String, Object>> items;
    /**
     * Side in pixels of the row 0 photo; ranking photos use half of it.
     */
    private int imageSize;

    public StatsAdapter(Context ctx, List<HashMap<String, Object>> listeItems, int imageSize) {
        super(ctx, R.layout.liste_stats, listeItems);

        this.items = listeItems;
        this.imageSize = imageSize;
    }

    /**
     * Keeps the list reference and swaps its contents, then notifyDataSetChanged redraws; the new
     * items must follow the same position layout as the old ones.
     */
    public void replaceItems(List<HashMap<String, Object>> newListeItems) {
        this.items.clear();
        this.items.addAll(newListeItems);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, Object> dataToShow = items.get(position);

        // Every call inflates a new row and holder and convertView is not used, since the layout
        // is picked from position; the tag is set but not read back in this class.
        StatsViewHolder holder = new StatsViewHolder();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View rowView;
        if (position == 0) {
            rowView = inflater.inflate(R.layout.layout_top_stats, parent, false);

            holder.topPhoto = rowView.findViewById(R.id.ivPhoto);
            holder.topPseudo = rowView.findViewById(R.id.tvPseudo);
            holder.creationDateLabel = rowView.findViewById(R.id.tvIntituleDateCreation);
            holder.creationDateValue = rowView.findViewById(R.id.tvDateCreation);
            holder.gamesPlayedLabel = rowView.findViewById(R.id.tvIntitulePartiesJouees);
            holder.gamesPlayedValue = rowView.findViewById(R.id.tvPartiesJouees);
            holder.gamesWonLabel = rowView.findViewById(R.id.tvIntitulePartieGagnees);
            holder.gamesWonValue = rowView.findViewById(R.id.tvPartiesGagnees);
            holder.winPercentageLabel = rowView.findViewById(R.id.tvIntitulePourcentageVictoire);
            holder.winPercentageValue = rowView.findViewById(R.id.tvPourcentageVictoire);
        } else {
            // Example: position 12 is only in subHeaderIds, so it gets the three-column header
            // layout and all three header views.
            if (headerIds.contains(position)) {
                rowView = inflater.inflate(R.layout.liste_stats_header, parent, false);
                holder.header1 = rowView.findViewById(R.id.tvHeader1);
            } else if (precisionHeaderIds.contains(position)) {
                rowView = inflater.inflate(R.layout.liste_stats_header_precision, parent, false);
                holder.header1 = rowView.findViewById(R.id.tvHeader1);
            } else if (subHeaderIds.contains(position)) {
                rowView = inflater.inflate(R.layout.liste_stats_sous_header, parent, false);
                holder.header1 = rowView.findViewById(R.id.tvHeader1);
                holder.header2 = rowView.findViewById(R.id.tvHeader2);
                holder.header3 = rowView.findViewById(R.id.tvHeader3);
            } else if (graphIds.contains(position)) {
                rowView = inflater.inflate(R.layout.graph, parent, false);
                holder.graph = rowView.findViewById(R.id.graph);
            } else if (victimIds.contains(position)) {
                rowView = inflater.inflate(R.layout.victime_ou_bourreau_stats, parent, false);
                holder.photo1 = rowView.findViewById(R.id.ivPhoto1);
                holder.pseudo1 = rowView.findViewById(R.id.tvPseudo1);
                holder.timesCount1 = rowView.findViewById(R.id.tvNombreDeFois1);
                holder.photo2 = rowView.findViewById(R.id.ivPhoto2);
                holder.pseudo2 = rowView.findViewById(R.id.tvPseudo2);
                holder.timesCount2 = rowView.findViewById(R.id.tvNombreDeFois2);
                holder.photo3 = rowView.findViewById(R.id.ivPhoto3);
                holder.pseudo3 = rowView.findViewById(R.id.tvPseudo3);
                holder.timesCount3 = rowView.findViewById(R.id.tvNombreDeFois3);
            } else {
                rowView = inflater.inflate(R.layout.liste_stats, parent, false);
                holder.statName = rowView.findViewById(R.id.tvNomStat);
                holder.statValue = rowView.findViewById(R.id.tvValeurStat);
            }
        }
        rowView.setTag(holder);

        if (position == 0) {
            // The size is applied before any data check, so the photo keeps an imageSize square
            // even when the card returns early.
            holder.topPhoto.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            // Expected order: index 0 photo bytes or null, 1 name, 2 creation date, 3 games
            // played, 4 games won, 5 win percentage, the last five already formatted as Strings,
            // so the list needs at least six entries.
            ArrayList<Object> topCardValues = (ArrayList<Object>) dataToShow.get("VALEUR_STAT");
            // Without card data the row keeps only the inflated layout and the photo size.
            if (topCardValues == null) {
                return rowView;
            }
            // A null photo leaves the ImageView as the layout inflated it; otherwise a failure in
            // rounding falls back to the square bitmap.
            if (topCardValues.get(0) != null) {
                Bitmap img = BitmapFactory.decodeByteArray((byte[]) topCardValues.get(0), 0, ((byte[]) topCardValues.get(0)).length);
                try {
                    holder.topPhoto.setImageBitmap(BitmapUtils.getRoundedBitmap(img));
                } catch (Exception e) {
                    Log.i("BUG ROUNDED IMAGE", e.getMessage(), e);
                    holder.topPhoto.setImageBitmap(img);
                }
            } else {
                Log.e("PHOTO NULL STJA", "Pourquoi ?");
            }
            holder.topPseudo.setText((String) topCardValues.get(1));

            holder.creationDateLabel.setText(getContext().getResources().getString(R.string.creationDate));
            holder.creationDateValue.setText((String) topCardValues.get(2));
            holder.gamesPlayedLabel.setText(getContext().getResources().getString(R.string.gamesPlayed));
            holder.gamesPlayedValue.setText((String) topCardValues.get(3));
            holder.gamesWonLabel.setText(getContext().getResources().getString(R.string.gamesWon));
            holder.gamesWonValue.setText((String) topCardValues.get(4));
            holder.winPercentageLabel.setText(getContext().getResources().getString(R.string.percentOfVictory));
            holder.winPercentageValue.setText((String) topCardValues.get(5));
        } else {
            // Header rows always take HEADER_1 and take HEADER_2 or HEADER_3 only when present, so
            // maps for positions 6, 9, 16 and 17 must carry HEADER_1 alone.
            if (headerIds.contains(position) || precisionHeaderIds.contains(position) || subHeaderIds.contains(position)) {
                holder.header1.setText((String) dataToShow.get("HEADER_1"));
                if (dataToShow.get("HEADER_2") != null) {
                    holder.header2.setText((String) dataToShow.get("HEADER_2"));
                }
                if (dataToShow.get("HEADER_3") != null) {
                    holder.header3.setText((String) dataToShow.get("HEADER_3"));
                }

                // Header rows hold nothing else, so the rest of getView is skipped.
                return rowView;
            }

            if (graphIds.contains(position)) {
                // Here VALEUR_STAT must hold a ready Bitmap; a null one leaves the graph view
                // empty.
                Bitmap graph = (Bitmap) dataToShow.get("VALEUR_STAT");
                holder.graph.setImageBitmap(graph);
            } else {
                if (victimIds.contains(position)) {
                    // Half of imageSize by integer division, for example 150 gives 75 and 151 also
                    // gives 75, set before the empty check so an empty ranking still keeps small
                    // slots.
                    holder.photo1.setLayoutParams(new LinearLayout.LayoutParams(imageSize / 2, imageSize / 2));
                    holder.photo2.setLayoutParams(new LinearLayout.LayoutParams(imageSize / 2, imageSize / 2));
                    holder.photo3.setLayoutParams(new LinearLayout.LayoutParams(imageSize / 2, imageSize / 2));
                    if (position == 13) {
                        List<Placing> victims = (List<Placing>) dataToShow.get("VICTIMES");
                        // Sorts the list stored in the map in place by Placing's own ordering; the
                        // first three entries after sorting fill slots 1 to 3.
                        Collections.sort(victims);
                        // With no entries the three slots keep the inflated layout's content.
                        if (victims.isEmpty()) {
                            return rowView;
                        }
                        // Each entry shown must carry photo bytes, since they are decoded without
                        // a null check and rounded without the fallback used on row 0.
                        Bitmap victimPhoto = BitmapFactory.decodeByteArray(victims.get(0).getPhoto(),
                                0, victims.get(0).getPhoto().length);
                        holder.photo1.setImageBitmap(BitmapUtils.getRoundedBitmap(victimPhoto));
                        holder.pseudo1.setText(victims.get(0).getName());
                        // R.string.time is a format string that receives the entry's zap count.
                        holder.timesCount1.setText(String.format(getContext().getResources().getString(R.string.time),
                                victims.get(0).getZapCount()));

                        // Slots fill only as far as the list goes: with two entries, slots 1 and 2
                        // are set and slot 3 keeps its layout content.
                        if (victims.size() >= 2) {
                            victimPhoto = BitmapFactory.decodeByteArray(victims.get(1).getPhoto(),
                                    0, victims.get(1).getPhoto().length);
                            holder.photo2.setImageBitmap(BitmapUtils.getRoundedBitmap(victimPhoto));
                            holder.pseudo2.setText(victims.get(1).getName());
                            holder.timesCount2.setText(String.format(getContext().getResources().getString(R.string.time),
                                    victims.get(1).getZapCount()));
                        }

                        if (victims.size() >= 3) {
                            victimPhoto = BitmapFactory.decodeByteArray(victims.get(2).getPhoto(),
                                    0, victims.get(2).getPhoto().length);
                            holder.photo3.setImageBitmap(BitmapUtils.getRoundedBitmap(victimPhoto));
                            holder.pseudo3.setText(victims.get(2).getName());
                            holder.timesCount3.setText(String.format(getContext().getResources().getString(R.string.time),
                                    victims.get(2).getZapCount()));
                        }
                    } else {
                        List<Standing> tormentors = (List<Standing>) dataToShow.get("BOURREAUX");
                        // Same steps as the victims branch, sorting the map's Standing list in
                        // place and showing at most its first three entries.
                        Collections.sort(tormentors);
                        if (tormentors.isEmpty()) {
                            return rowView;
                        }
                        Bitmap tormentorPhoto = BitmapFactory.decodeByteArray(tormentors.get(0).getPhoto(),
                                0, tormentors.get(0).getPhoto().length);
                        holder.photo1.setImageBitmap(BitmapUtils.getRoundedBitmap(tormentorPhoto));
                        holder.pseudo1.setText(tormentors.get(0).getName());
                        holder.timesCount1.setText(String.format(getContext().getResources().getString(R.string.time),
                                tormentors.get(0).getZapCount()));

                        if (tormentors.size() >= 2) {
                            tormentorPhoto = BitmapFactory.decodeByteArray(tormentors.get(1).getPhoto(),
                                    0, tormentors.get(1).getPhoto().length);
                            holder.photo2.setImageBitmap(BitmapUtils.getRoundedBitmap(tormentorPhoto));
                            holder.pseudo2.setText(tormentors.get(1).getName());
                            holder.timesCount2.setText(String.format(getContext().getResources().getString(R.string.time),
                                    tormentors.get(1).getZapCount()));
                        }

                        if (tormentors.size() >= 3) {
                            tormentorPhoto = BitmapFactory.decodeByteArray(tormentors.get(2).getPhoto(),
                                    0, tormentors.get(2).getPhoto().length);
                            holder.photo3.setImageBitmap(BitmapUtils.getRoundedBitmap(tormentorPhoto));
                            holder.pseudo3.setText(tormentors.get(2).getName());
                            holder.timesCount3.setText(String.format(getContext().getResources().getString(R.string.time),
                                    tormentors.get(2).getZapCount()));
                        }
                    }
                } else {
                    // Plain rows expect both NOM_STAT and VALEUR_STAT as Strings.
                    holder.statName.setText((String) dataToShow.get("NOM_STAT"));
                    holder.statValue.setText((String) dataToShow.get("VALEUR_STAT"));
                }
            }
        }

        return rowView;
    }

    // Holder servant à stocker l'état des vues
    private static class StatsViewHolder {
        /**
         * These ten views are found only for row 0 and stay null for every other row.
         */
        ImageView topPhoto;
        TextView topPseudo;
        TextView creationDateLabel;
        TextView creationDateValue;
        TextView gamesPlayedLabel;
        TextView gamesPlayedValue;
        TextView gamesWonLabel;
        TextView gamesWonValue;
        TextView winPercentageLabel;
        TextView winPercentageValue;
        /**
         * Set only for plain name and value rows.
         */
        TextView statName;
        TextView statValue;
        /**
         * Set only at graph positions.
         */
        ImageView graph;
        /**
         * Found for all three header layouts; header2 and header3 only for the sub-header layout.
         */
        TextView header1;
        TextView header2;
        TextView header3;
        /**
         * The nine ranking views are found only at positions 13 and 15.
         */
        ImageView photo1;
        TextView pseudo1;
        TextView timesCount1;
        ImageView photo2;
        TextView pseudo2;
        TextView timesCount2;
        ImageView photo3;
        TextView pseudo3;
        TextView timesCount3;
    }
}
