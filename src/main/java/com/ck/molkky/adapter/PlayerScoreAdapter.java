package com.ck.molkky.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
import com.ck.molkky.model.GameState;
import com.ck.molkky.model2.Player;
import com.ck.molkky.util.BitmapUtils;

import java.util.Map;

/**
 * Adaptater tableau de scores de joueurs
 */
public class PlayerScoreAdapter extends ArrayAdapter<Player> {

	/**
	 * ViewHolder pour ligne joueur
	 */
	private static class PlayerScoreViewHolder {
		private LinearLayout row;
		private ImageView photo;
		private TextView score;
		private TextView name;
		private TextView hits;
		private TextView misses;
		private TextView roundNumber;
	}

	/** Partie affichée */
	private GameState game;

	/**
	 * Side length in pixels of the square player photo, used both for the ImageView layout params
	 * and for scaling the bitmap.
	 */
	private int photoSize;

	/**
	 * The list returned by game.getPlayers() becomes the adapter's backing list. The game is kept
	 * for the round counts, miss limit and state flags read while binding.
	 */
	public PlayerScoreAdapter(Context context, GameState game, int photoSize) {
		super(context, R.layout.liste_joueurs_scores, game.getPlayers());
		this.game = game;
		this.photoSize = photoSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		// recupere l'objet player (joueur)
		final Player player = getItem(position);
		// modifie la view si le joueur est non nul
		if (player != null) {
			// Rows are recycled and carry their holder as a tag. Every field below has to be set
			// again on each call, or it keeps the previous player's value.
			final PlayerScoreViewHolder viewHolder;
			// si la liste n'a pas encore été créée
			if (convertView == null) {
				// crée et associe une view holder à la liste
				viewHolder = new PlayerScoreViewHolder();
				// recupere une view de notre layout
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.liste_joueurs_scores,
						container, false);
				// on recuperer tous les widgets/elements de la liste
				viewHolder.row = convertView.findViewById(R.id.layoutLigneJoueur);
				viewHolder.photo = convertView.findViewById(R.id.ivPhoto);
				viewHolder.name = convertView.findViewById(R.id.pseudoJoueur);
				viewHolder.roundNumber = convertView.findViewById(R.id.mancheJoueur);
				viewHolder.score = convertView.findViewById(R.id.scoreJoueur);
				viewHolder.misses = convertView.findViewById(R.id.echecsJoueur);
				viewHolder.hits = convertView.findViewById(R.id.coupsJoueur);

				convertView.setTag(viewHolder);
			}
			// sinon récuperer le view holder grace à la view existante
			else {
				viewHolder = (PlayerScoreViewHolder) convertView.getTag();
			}

			// rend la liste clickable
			viewHolder.row.setBackgroundResource(R.drawable.ligne_joueur_selector);
			// modifie la taille de la photo du joueur
			viewHolder.photo.setLayoutParams(new LinearLayout.LayoutParams(photoSize,
					photoSize));

			// recupere photo du player et on le resize
			Bitmap bmpOrigin;
			// Without a stored photo, the bitmap of the default user drawable is used instead.
			if (player.getPhoto() == null) {
				bmpOrigin = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.user_no_photo)).getBitmap();
			} else {
				byte[] imageByte = player.getPhoto();
				bmpOrigin = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
			}
			// Scaled to photoSize x photoSize without filtering, ignoring aspect ratio. For
			// example, a 400x300 photo becomes 96x96 when photoSize is 96.
			Bitmap bmp = Bitmap.createScaledBitmap(bmpOrigin, photoSize, photoSize, false);

			// forme la photo du joueur et l'ajoute a la view
			try {
				// If rounding throws, the square scaled bitmap is shown so the row still gets a
				// photo.
				viewHolder.photo.setImageBitmap(BitmapUtils.getRoundedBitmap(bmp));
			} catch (Exception e) {
				Log.i("BUG ROUNDED IMAGE", e.getMessage(), e);
				viewHolder.photo.setImageBitmap(bmp);
			}

			// ajoute le nom du joueur
			viewHolder.name.setText(player.getName());
			// recupere le numero de manche du joueur
			if (game.isPlayedInSets()) {
				viewHolder.roundNumber.setVisibility(View.VISIBLE);
				// Looked up by the player's id; an id with no entry shows 0.
				Map<Integer, Integer> mancheCounts = game.getPointsById();
				if (mancheCounts.containsKey(player.getId()))
					viewHolder.roundNumber.setText(""
							+ mancheCounts.get(player.getId()));
				else
					viewHolder.roundNumber.setText("" + 0);
			} else
				viewHolder.roundNumber.setVisibility(View.GONE);

			// recupere et ajoute les coups du joueurs
			Spanned coups = new SpannableString("");
			// Builds text such as ": X|5|12". The first hit is preceded by ": " and later ones by
			// "|". X, 12, P and Z/V get their own background colour, and any other value stays
			// plain. A null or empty list leaves the text empty.
			if (player.getHits() != null) {
				for (final String coup : player.getHits()) {
					// recupere le texte du coup
					final SpannableString coupCouleur = new SpannableString(coup);
					// verifie la valeur du coup pour appliquer les paramètres
					// couleurs
					if ("X".equals(coup)) {
						coupCouleur.setSpan(
								new BackgroundColorSpan(getContext().getResources().getColor(
										R.color.CouleurCoupsJoueurXBackground)), 0, coup.length(),
								0);
					} else if ("12".equals(coup)) {
						coupCouleur.setSpan(
								new BackgroundColorSpan(getContext().getResources().getColor(
										R.color.CouleurCoupsJoueur12Background)), 0, coup.length(),
								0);
					} else if ("P".equals(coup)) {
						coupCouleur.setSpan(
								new BackgroundColorSpan(getContext().getResources().getColor(
										R.color.CouleurCoupsJoueurPBackground)), 0, coup.length(),
								0);
					} else if ("Z".equals(coup) || "V".equals(coup)) {
						coupCouleur.setSpan(
								new BackgroundColorSpan(getContext().getResources().getColor(
										R.color.CouleurCoupsJoueurZBackground)), 0, coup.length(),
								0);
					}
					// rajoute le nouveau coup à la liste des coups
					coups = coups.length() == 0 ? (Spanned) TextUtils.concat(":", " ", coupCouleur)
							: (Spanned) TextUtils.concat(coups, "|", coupCouleur);
				}
			}
			viewHolder.hits.setText(coups);

			// --------------------
			// RECUPERE LE SCORE
			// --------------------
			int misses = player.getMisses();
			String msgLabel = "";
			// --------------------------
			// RECUPERE LES ECHECS DU JOUEUR
			// --------------------------
			if (game.getMissLimit() == 3) {
				if (misses == 1) {
					viewHolder.misses.setVisibility(View.VISIBLE);
					msgLabel = "X";
					viewHolder.row.setAlpha(1f);
				} else if (misses == 2) {
					viewHolder.misses.setVisibility(View.VISIBLE);
					viewHolder.row.setAlpha(1f);
					if (!game.isPlayOver()) {
						// colore la ligne selon l'écart entre getPoints() + 12 et getTargetScore()
						if (player.getPoints() + 12 < game.getTargetScore()) {
							viewHolder.row
									.setBackgroundColor(getContext().getResources()
											.getColor(R.color.CouleurJoueurPresqueElimineBackground));
						} else {
							viewHolder.row
									.setBackgroundColor(getContext().getResources()
											.getColor(R.color.CouleurJoueurPresqueGagnantElimineBackground));
						}
					}
					msgLabel = "XX";
				} else if (misses == 3) {
					// si le joueur n'a pas été éliminé
					if (!player.isEliminated()) {
						msgLabel = "PEN!";
						viewHolder.misses.setVisibility(View.VISIBLE);
						viewHolder.row.setAlpha(1f);
					} else {
						msgLabel = "OUT!";
						viewHolder.misses.setVisibility(View.VISIBLE);
						viewHolder.row.setAlpha(0.3f);
					}
				} else {
					viewHolder.misses.setVisibility(View.INVISIBLE);
					viewHolder.row.setAlpha(1f);
				}
			} else if (misses == game.getMissLimit()) {
				// si le joueur n'a pas perdu
				if (!player.isEliminated()) {
					// For other miss limits, a miss count equal to the limit gives the same
					// PEN!/OUT! labels as the miss limit of 3 above.
					msgLabel = "PEN!";
					viewHolder.misses.setVisibility(View.VISIBLE);
					viewHolder.row.setAlpha(1f);
				} else {
					// si le joueur est déjà mort
					msgLabel = "OUT!";
					viewHolder.misses.setVisibility(View.VISIBLE);
					viewHolder.row.setAlpha(0.3f);
				}
			} else if (misses == game.getMissLimit() - 1) {
				// A miss count one below the limit shows the count and, outside play, the same
				// warning colours as XX.
				msgLabel = Integer.toString(misses);
				viewHolder.misses.setVisibility(View.VISIBLE);
				viewHolder.row.setAlpha(1f);
				if (!game.isPlayOver()) {
					if (player.getPoints() + 12 < game.getTargetScore()) {
						viewHolder.row
								.setBackgroundColor(getContext().getResources()
										.getColor(R.color.CouleurJoueurPresqueElimineBackground));
					} else {
						viewHolder.row
								.setBackgroundColor(getContext().getResources()
										.getColor(R.color.CouleurJoueurPresqueGagnantElimineBackground));
					}
				}
			} else {
				msgLabel = Integer.toString(misses);
				// A miss count of 0 hides the label with INVISIBLE, which keeps its space so the
				// columns stay aligned.
				if (misses == 0) {
					viewHolder.misses.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.misses.setVisibility(View.VISIBLE);
				}
				viewHolder.row.setAlpha(1f);
			}
			// rajoute le label des échecs
			viewHolder.misses.setText(msgLabel);
			// The score column is filled from getPoints(); getMisses() only feeds the miss label
			// above.
			viewHolder.score.setText(String.valueOf(player.getPoints()));

			// --------------------------------------------
			// SURLIGNER LE JOUEURS PRET A GAGNER LA PARTIE
			// --------------------------------------------
			if (!game.isPlayOver() && !player.isEliminated()) {
				// This runs after the miss branches, so for a player still in, it replaces any
				// warning colour set above. A miss count one below the limit gets the combined
				// colour.
				if (player.getPoints() + 12 >= game.getTargetScore()) {
					if (player.getMisses() != game.getMissLimit() - 1)
						viewHolder.row
								.setBackgroundColor(getContext().getResources()
										.getColor(R.color.CouleurJoueurPresqueGagnantBackground));
					else
						viewHolder.row
								.setBackgroundColor(getContext().getResources()
										.getColor(R.color.CouleurJoueurPresqueGagnantElimineBackground));
				}
			}

			// SURLIGNER TEXTE DU JOUEUR ACTUEL
			if (player.isCurrent() && !game.isPlayOver()) {
				// Both branches set text colour and background, so a recycled row never keeps the
				// current-player highlight.
				viewHolder.name.setTextColor(getContext().getResources()
						.getColor(R.color.CouleurPseudoJoueurActuel));
				viewHolder.name.setBackgroundResource(R.drawable.fond_pseudo_joueur_actuel);
			} else {
				// si ce n'est pas le JA
				viewHolder.name.setTextColor(getContext().getResources()
						.getColor(R.color.CouleurPseudoJoueur));
				viewHolder.name.setBackgroundResource(R.drawable.fond_pseudo_joueur);
			}
		}
		// For a null item, convertView is returned as received.
		return convertView;
	}

}
