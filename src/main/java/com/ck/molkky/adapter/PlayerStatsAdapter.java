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
import android.widget.TextView;

import com.ck.molkky.R;
import com.ck.molkky.model2.Player;
import com.ck.molkky.util.BitmapUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 *	Adaptater resume des stats joueur
 */
public class PlayerStatsAdapter extends ArrayAdapter<Player> {

    /**
     * This is the same list passed to super; getView reads from it directly by position.
     */
    private List<Player> players;

    public PlayerStatsAdapter(final Context context, final List<Player> players) {
        super(context, R.layout.liste_joueurs_resume_stats, players);
        this.players = players;
    }

    /**
     * ViewHolder pour ligne joueur
     */
    private static class PlayerStatsViewHolder {
        private ImageView photo;
        private TextView name;
        private TextView gamesPlayed;
        private TextView gamesWon;
        private TextView victoryPercent;
    }

    @Override
    public View getView(final int position, final View itemView, final ViewGroup parent) {
        // recupere le joueur
        final Player player = players.get(position);
        // cree une holder
        final PlayerStatsViewHolder viewHolder;

        // si la liste n'a pas encore été créée
        View newView = itemView;
        if (itemView == null) {
            // crée et associe une view holder à la liste
            viewHolder = new PlayerStatsViewHolder();
            newView = LayoutInflater.from(getContext()).inflate(R.layout.liste_joueurs_resume_stats, parent, false);
            // on récupere tous les widgets/elements de la liste
            viewHolder.photo = newView.findViewById(R.id.ivPhoto);
            viewHolder.name = newView.findViewById(R.id.tvPseudo);
            viewHolder.gamesPlayed = newView.findViewById(R.id.tvPartiesJouees);
            viewHolder.gamesWon = newView.findViewById(R.id.tvPartiesGagnees);
            viewHolder.victoryPercent = newView.findViewById(R.id.tvPourcentageVictoire);
            newView.setTag(viewHolder);
        } else {
            // récupere le view holder à partir de la view existante
            viewHolder = (PlayerStatsViewHolder) itemView.getTag();
        }

        if (player.getPhoto() != null) {

            // Unlike the score table, the photo is decoded and rounded at its stored size, with no
            // scaling.
            final Bitmap bmpOrigin = BitmapFactory.decodeByteArray(player.getPhoto(), 0, player.getPhoto().length);
            // forme la photo du joueur et l'ajoute a la view
            try {
                // If rounding throws, the unrounded bitmap is shown instead.
                viewHolder.photo.setImageBitmap(BitmapUtils.getRoundedBitmap(bmpOrigin));
            } catch (final Exception e) {
                Log.i("BUG ROUNDED IMAGE", e.getMessage(), e);
                viewHolder.photo.setImageBitmap(bmpOrigin);
            }
        } else {
            viewHolder.photo.setImageResource(R.drawable.user_no_photo);
        }
        viewHolder.name.setText(player.getName());

        // recupere le label du texte traduit
        final String gamesPlayedText = getContext().getString(R.string.gamesPlayed);
        // getCareerStats() must be non-null for every player, because its counters feed all three lines.
        viewHolder.gamesPlayed.setText(gamesPlayedText + ": " + Integer.toString(player.getCareerStats().getGamesPlayed()));

        // recupere le label du texte traduit
        final String gamesWonText = getContext().getString(R.string.gamesWon);
        viewHolder.gamesWon.setText(gamesWonText + ": " + Integer.toString(player.getCareerStats().getGamesWon()));

        // Always two fraction digits, in the default locale's format. For example, 3 wins in 4
        // games gives 75.00.
        final DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        df.setDecimalSeparatorAlwaysShown(true);
        // si le joueur a fait une partie
        if (player.getCareerStats().getGamesPlayed() > 0) {
            // recupere le label du texte traduit
            final String percentOfVictoryText = getContext().getString(R.string.percentOfVictory);
            // Only reached when gamesPlayed > 0, so the division never runs on zero. The zero case
            // uses a literal "0.00 %" whose separator does not follow the locale.
            viewHolder.victoryPercent.setText(percentOfVictoryText + ": "
                    + df.format(player.getCareerStats().getGamesWon() / (double) player.getCareerStats().getGamesPlayed() * 100) + " %");
        } else {
            // recupere le label du texte traduit
            final String percentOfVictoryText = getContext().getString(R.string.percentOfVictory);
            viewHolder.victoryPercent.setText(percentOfVictoryText + ": 0.00 %");
        }
        return newView;
    }

}
