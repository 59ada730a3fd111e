/*
 * Builds one row per Player, caching each inflated row's views in a holder stored as the row's tag
 * so recycled rows skip the lookups. Every call refills the row from the Player at that position:
 * decoded photo, name, career counts and a two-decimal win percentage. The Player's selection flag
 * and the GameState's team mode then set the row's opacity, background and order badge visibility,
 * so every style a row can carry is reset on each pass.
 */
package com.ck.molkky.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ck.molkky.R;
import com.ck.molkky.model.GameState;
import com.ck.molkky.model2.Player;
import com.ck.molkky.util.BitmapUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Shows the players of a match with their photo, win statistics and turn order, styled from the
 * GameState passed in.
 */
public class PlayerSelectionAdapter extends ArrayAdapter<Player> {
    private Context context;
    /**
     * Same list handed to ArrayAdapter, so players.get(position) reads the entries the adapter
     * counts.
     */
    private List<Player> players;
    /**
     * Only its team mode flag is read, on every getView call, to allow team colours and to hide
     * the order badge.
     */
    private GameState settings;

    public PlayerSelectionAdapter(Context ctx, List<Player> values, GameState matchSettings) {
        super(ctx, R.layout.liste_joueurs_selection, values);
        this.context = ctx;
        this.players = values;
        this.settings = matchSettings;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Player joueur = players.get(position);
        PlayerViewHolder holder;
        View rowView;
        // A recycled row is assumed to come from this adapter, so its tag is a PlayerViewHolder;
        // only new rows pay for inflation and findViewById.
        if (convertView == null) {
            holder = new PlayerViewHolder();
            LayoutInflater inflater = LayoutInflater.from(this.context);
            rowView = inflater.inflate(R.layout.liste_joueurs_selection, parent, false);

            holder.photo = rowView.findViewById(R.id.ivPhoto);
            holder.pseudo = rowView.findViewById(R.id.tvPseudo);
            holder.order = rowView.findViewById(R.id.tvOrdre);
            holder.gamesPlayed = rowView.findViewById(R.id.tvPartiesJouees);
            holder.gamesWon = rowView.findViewById(R.id.tvPartiesGagnees);
            holder.winPercentage = rowView.findViewById(R.id.tvPourcentageVictoire);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (PlayerViewHolder) rowView.getTag();
        }
        // The photo bytes are decoded on each bind; if rounding throws, the square bitmap is shown
        // instead, and a null photo gets the placeholder drawable.
        if (joueur.getPhoto() != null) {
            Bitmap img = BitmapFactory.decodeByteArray(joueur.getPhoto(), 0, joueur.getPhoto().length);
            try {
                holder.photo.setImageBitmap(BitmapUtils.getRoundedBitmap(img));
            } catch (Exception any) {
                Log.i("BUG ROUNDED IMAGE", any.getMessage(), any);
                holder.photo.setImageBitmap(img);
            }
        } else {
            Log.e("PHOTO NULL SJA", "Pourquoi ?");
            holder.photo.setImageResource(R.drawable.user_no_photo);
        }

        holder.pseudo.setText(joueur.getName());
        holder.gamesPlayed.setText(this.context.getString(R.string.gamesPlayed) + ": " + Integer.toString(joueur.getCareerStats().getGamesPlayed()));
        holder.gamesWon.setText(this.context.getString(R.string.gamesWon) + ": " + Integer.toString(joueur.getCareerStats().getGamesWon()));
        // Exactly two fraction digits with the default locale's separator. Example: 3 won of 8
        // played gives 3.0 / 8 * 100 = 37.5, shown as 37.50 %.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        df.setDecimalSeparatorAlwaysShown(true);
        // The cast to double avoids integer division, and the zero check keeps 0 / 0 from
        // producing NaN for a player with no games.
        if (joueur.getCareerStats().getGamesPlayed() > 0) {
            holder.winPercentage.setText(this.context.getString(R.string.percentOfVictory) + ": " + df.format(((double) joueur.getCareerStats().getGamesWon() / joueur.getCareerStats().getGamesPlayed()) * 100) + " %");
        } else {
            holder.winPercentage.setText(this.context.getString(R.string.percentOfVictory) + ": " + "0.00 %");
        }

        // Alpha is restored to 1 and the background cleared because a recycled row may still carry
        // the 0.3 and background of an unselected player, or another player's colour. The team colour must
        // be a string Color.parseColor accepts, such as "#RRGGBB", or it throws.
        if (joueur.isSelected()) {
            rowView.setAlpha(1);
            rowView.setBackgroundResource(0);
            if (settings.isTeamMode() && joueur.getTeamColor() != null) {
                rowView.setBackgroundColor(Color.parseColor(joueur.getTeamColor()));
            }
        } else {
            rowView.setBackgroundResource(R.drawable.fond_ligne_stats_tab);
            rowView.setAlpha(0.3f);
        }

        // INVISIBLE rather than GONE keeps the badge's space, so rows stay aligned whether or not
        // a turn order is shown.
        if (settings.isTeamMode() || joueur.getSelectionOrder() == 0) {
            holder.order.setVisibility(View.INVISIBLE);
        } else {
            holder.order.setText(Integer.toString(joueur.getSelectionOrder()));
            holder.order.setVisibility(View.VISIBLE);
        }

        return rowView;
    }

    /**
     * Built once per inflated row; its six views are then reused each time the row is rebound to
     * another player.
     */
    private static class PlayerViewHolder {
        ImageView photo;
        TextView pseudo;
        TextView order;
        TextView gamesPlayed;
        TextView gamesWon;
        TextView winPercentage;
    }
}
