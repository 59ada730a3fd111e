package com.ck.molkky.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ck.molkky.R;
import com.ck.molkky.activities.StatsJoueurActivity;
import com.ck.molkky.game.TeamHelper;
import com.ck.molkky.model2.Player;
import com.ck.molkky.util.BitmapUtils;

import java.util.List;
import java.util.Map;

/**
 * Adaptater manche détaillé des joueurs
 */
public class RoundPlayerAdapter extends ArrayAdapter<Player> {

    /**
     * Side length in pixels of the square photo view.
     */
    private int photoSize;

    /**
     * <IdEquipe, NumeroManche>
     */
    private Map<Integer, Integer> mancheCounts;

    /** Si la partie est terminée */
    private boolean gameOver;

    /**
     * mancheCounts is looked up with each player's id. A missing id shows round 0. When
     * gameOver is true, eliminated players are not faded.
     */
    public RoundPlayerAdapter(final Context context, final List<Player> players, final int photoSize,
            final Map<Integer, Integer> mancheCounts, boolean gameOver) {
        super(context, R.layout.liste_manche_joueurs, players);
        this.photoSize = photoSize;
        this.mancheCounts = mancheCounts;
        this.gameOver = gameOver;
    }

    /**
     * ViewHolder pour ligne joueur
     */
    private static class RoundPlayerViewHolder {
        private LinearLayout row;
        private ImageView photo;
        private TextView score;
        private TextView name;
        private TextView hits;
        private TextView roundNumber;
    }

    @Override
    public View getView(final int position, View itemView, final ViewGroup parent) {
        // recupere le joueur dans un object
        final Player player = getItem(position);
        // si le joueur est non nul
        if (player != null) {
            // Rows are recycled through the tag holder, so every field below is set again on each
            // bind.
            final RoundPlayerViewHolder viewHolder;
            // si la liste n'a pas encore été créée
            View newView = itemView;
            if (itemView == null) {
                // crée et associe une view holder à la liste
                viewHolder = new RoundPlayerViewHolder();
                newView = LayoutInflater.from(getContext()).inflate(R.layout.liste_manche_joueurs, parent, false);
                // on récupere tous les widgets/elements de la liste
                viewHolder.row = newView.findViewById(R.id.layoutLigneJoueur);
                viewHolder.photo = newView.findViewById(R.id.ivPhoto);
                viewHolder.name = newView.findViewById(R.id.pseudoJoueur);
                viewHolder.score = newView.findViewById(R.id.scoreJoueur);
                viewHolder.roundNumber = newView.findViewById(R.id.mancheJoueur);
                viewHolder.hits = newView.findViewById(R.id.coupsJoueur);
                newView.setTag(viewHolder);
            } else {
                viewHolder = (RoundPlayerViewHolder) itemView.getTag();
            }

            // rend la ligne cliquable
            viewHolder.row.setBackgroundResource(R.drawable.ligne_joueur_selector);
            // modifie la taille de la photo du joueur
            viewHolder.photo.setLayoutParams(new LinearLayout.LayoutParams(photoSize, photoSize));

            // The photo is not scaled here; only the view's layout params limit it to photoSize.
            if (player.getPhoto() != null) {
                final Bitmap bmpOrigin = BitmapFactory.decodeByteArray(player.getPhoto(), 0, player.getPhoto().length);
                // forme la photo du joueur et l'ajoute a la view
                try {
                    viewHolder.photo.setImageBitmap(BitmapUtils.getRoundedBitmap(bmpOrigin));
                } catch (final Exception e) {
                    // If rounding throws, the unrounded bitmap is shown instead.
                    Log.i("BUG ROUNDED IMAGE", e.getMessage(), e);
                    viewHolder.photo.setImageBitmap(bmpOrigin);
                }
            } else {
                viewHolder.photo.setImageResource(R.drawable.user_no_photo);
            }

            // ajoute le nom du joueur
            viewHolder.name.setText(player.getName());

            // recupere et ajoute les coups du joueurs
            Spanned coups = new SpannableString("");
            // Hits read like ": X|3|P": ": " comes before the first hit and "|" between later
            // ones. A null list leaves the text empty.
            if (player.getHits() != null) {
                for (final String coup : player.getHits()) {
                    // recupere le texte du coup
                    final SpannableString coupCouleur = new SpannableString(coup);
                    // verifie le coup pour appliquer les parametres couleurs
                    if ("X".equals(coup)) {
                        coupCouleur.setSpan(
                                new BackgroundColorSpan(getContext().getResources().getColor(
                                        R.color.CouleurCoupsJoueurXBackground)), 0, coup.length(), 0);
                    } else if ("12".equals(coup)) {
                        coupCouleur.setSpan(
                                new BackgroundColorSpan(getContext().getResources().getColor(
                                        R.color.CouleurCoupsJoueur12Background)), 0, coup.length(), 0);
                    } else if ("P".equals(coup)) {
                        coupCouleur.setSpan(
                                new BackgroundColorSpan(getContext().getResources().getColor(
                                        R.color.CouleurCoupsJoueurPBackground)), 0, coup.length(), 0);
                    } else if ("Z".equals(coup) || "V".equals(coup)) {
                        coupCouleur.setSpan(
                                new BackgroundColorSpan(getContext().getResources().getColor(
                                        R.color.CouleurCoupsJoueurZBackground)), 0, coup.length(), 0);
                    }
                    // rajoute le nouveau coup à la liste des coups
                    coups = coups.length() == 0 ? (Spanned) TextUtils.concat(":", " ", coupCouleur) : (Spanned) TextUtils
                            .concat(coups, "|", coupCouleur);
                }
            }
            viewHolder.hits.setText(coups);

            // The score column shows the player's points.
            viewHolder.score.setText(String.valueOf(player.getPoints()));
            // recupere le numero de manche du joueur
            if (mancheCounts.containsKey(player.getId()))
                viewHolder.roundNumber.setText("" + mancheCounts.get(player.getId()));
            else
                viewHolder.roundNumber.setText("" + 0);

            // Eliminated players are faded to 30% only while the game is running.
            viewHolder.row.setAlpha(player.isEliminated() && !gameOver ? 0.3f : 1f);

            // permet au joueur de cliquer sur un joueur afin d'afficher ses stats en temps réel
            newView.setOnClickListener(new View.OnClickListener() {
                // A new listener is set on every bind. It replaces the one from the row's previous
                // player, so a click always opens the player bound now.
                @Override
                public void onClick(View v) {
                    // creer un intent vers l'activite StatsJoueurActivity
                    final Intent intentStatsJoueur = new Intent(getContext(), StatsJoueurActivity.class);
                    // remplis un objet bundle des arguments a envoyer
                    final Bundle bundleOutgoing = new Bundle();
                    TeamHelper.clearPhotos(player);
                    // StatsJoueurActivity receives the player under the key JOUEUR_STATS, inside a
                    // bundle stored under BUNDLE. Both keys must match what that activity reads.
                    bundleOutgoing.putSerializable("JOUEUR_STATS", player);
                    // rajoute le bundle a l'intent
                    intentStatsJoueur.putExtra("BUNDLE", bundleOutgoing);
                    // demarre l'activite
                    getContext().startActivity(intentStatsJoueur);
                }
            });

            itemView = newView;
        }
        // For a null item, itemView is returned as received.
        return itemView;
    }

}
