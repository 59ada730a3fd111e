/*
 * Fills each row of a team list with the team's id badge in its colour, one line per member with
 * that player's hits, the team's own hit string, its round count and its score. The constructor
 * only stores the round-count map and the game-over flag, and getView reads both for every row it
 * binds. Rows reuse a view holder kept in the view's tag, but the member lines are rebuilt from
 * new views on every bind. Hit codes X, 12, P, and Z or V get a background colour; any other code
 * is shown uncoloured.
 */
package com.ck.molkky.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ck.molkky.R;
import com.ck.molkky.model.Team;
import com.ck.molkky.model2.Player;

import java.util.List;
import java.util.Map;

public class TeamScoreAdapter2 extends ArrayAdapter<Team> {
	/**
	 * ViewHolder pour ligne equipe
	 */
	private static class TeamScoreViewHolder {
		private LinearLayout row;
		private LinearLayout playersLayout;
		private TextView score;
		private TextView hits;
		private TextView teamId;
		private TextView roundNumber;
	}

	/**
	 * <IdEquipe, NumeroManche>
	 */
	private Map<Integer, Integer> mancheCounts;

	/** si la partie est terminée */
	private boolean gameOver;

	/**
	 * The map is looked up with each team's id, and a team with no entry shows round 0. The list
	 * becomes the adapter's backing list, so getItem reads teams from it.
	 */
	public TeamScoreAdapter2(Context context, List<Team> teams, final Map<Integer, Integer> mancheCounts,
			boolean gameOver) {
		super(context, R.layout.liste_equipes_scores, teams);
		this.mancheCounts = mancheCounts;
		this.gameOver = gameOver;
	}

	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
		// recupere l'equipe
		final Team team = getItem(position);
		// cree un holder
		final TeamScoreViewHolder viewHolder;

		// si la liste n'a pas encore été créée
		View newView = itemView;
		// A null itemView means there is no row to recycle, so one is inflated and its widgets are
		// found once and kept in the tag; a recycled row gives them back through getTag.
		if (itemView == null) {
			// crée et associe une view holder à la liste
			viewHolder = new TeamScoreViewHolder();
			newView = LayoutInflater.from(getContext()).inflate(R.layout.liste_manche_equipes, parent, false);
			// on recuperer tous les widgets/elements de la liste
			viewHolder.row = newView.findViewById(R.id.ligneEquipe);
			viewHolder.teamId = newView.findViewById(R.id.idEquipe);
			viewHolder.playersLayout = newView.findViewById(R.id.layoutEquipe);
			viewHolder.score = newView.findViewById(R.id.scoreEquipe);
			viewHolder.roundNumber = newView.findViewById(R.id.mancheEquipe);
			viewHolder.hits = newView.findViewById(R.id.coupsEquipe);
			newView.setTag(viewHolder);
		} else {
			// récupere le view holder à partir de la view existante
			viewHolder = (TeamScoreViewHolder) itemView.getTag();
		}

		viewHolder.row.setBackgroundResource(R.drawable.fond_ligne_tab);
		viewHolder.teamId.setText(Integer.toString(team.getId()));
		// A non-null colour string goes to Color.parseColor, which throws on a string it cannot
		// parse. A null colour sets the badge transparent, so a recycled row does not keep the
		// previous team's colour.
		if (team.getColor() != null)
			viewHolder.teamId.setBackgroundColor(Color.parseColor(team.getColor()));
		else
			viewHolder.teamId.setBackgroundColor(Color.TRANSPARENT);

		// A recycled row still holds the member lines of the team it showed before; without
		// clearing them, lines would pile up on each bind.
		viewHolder.playersLayout.removeAllViews();

		for (Player player : team.getPlayers()) {
			final LinearLayout playerLayout = new LinearLayout(getContext());
			playerLayout.setOrientation(LinearLayout.HORIZONTAL);

			final TextView playerName = new TextView(getContext());
			playerName.setTextAppearance(R.style.PseudoJoueur);
			playerName.setText(player.getName());
			final TextView playerHits = new TextView(getContext());
			playerHits.setTextAppearance(R.style.CoupsJoueur);

			// A player with null or empty hits keeps the fresh, empty hits view. Otherwise the
			// first hit is prefixed with an arrow and later ones are joined with a bar, so hits 3
			// then X give "->3|X" with X on its own background.
			if (player.getHits() != null && !player.getHits().isEmpty()) {
				// recupere et ajoute les coups du joueurs
				Spanned coups = new SpannableString("");
				if (player.getHits() != null) {
					for (final String coup : player.getHits()) {
						// recupere le texte du coup
						final SpannableString coupCouleur = new SpannableString(coup);
						// verifie la valeur du coup pour appliquer les paramètres couleurs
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
						coups = coups.length() == 0 ? (Spanned) TextUtils.concat("->", coupCouleur)
								: (Spanned) TextUtils.concat(coups, "|", coupCouleur);
					}
				}

				playerHits.setText(coups);
			}

			playerLayout.addView(playerName);
			playerLayout.addView(playerHits);

			viewHolder.playersLayout.addView(playerLayout);
		}

		// recupere et ajoute les coups de l'equipe
		Spanned coups = new SpannableString("");
		if (team.getHits() != null) {
			// Team hits start with no prefix and are joined with a bar. The label is added after
			// the loop, so a null or empty list still shows "Coups équipe: " on its own.
			for (final String coup : team.getHits()) {
				// recupere le texte du coup
				final SpannableString coupCouleur = new SpannableString(coup);
				// verifie la valeur du coup pour appliquer les paramètres couleurs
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
				coups = coups.length() == 0 ? (Spanned) TextUtils.concat(coupCouleur) : (Spanned) TextUtils.concat(
						coups, "|", coupCouleur);
			}
		}

		coups = (Spanned) TextUtils.concat("Coups équipe: ", coups);

		viewHolder.hits.setText(coups);

		// recupere le numero de manche de l'equipe
		if (mancheCounts.containsKey(team.getId()))
			viewHolder.roundNumber.setText("" + mancheCounts.get(team.getId()));
		else
			viewHolder.roundNumber.setText("" + 0);

		// An eliminated team is faded to 0.3 only while the game runs; once gameOver is true every
		// row is drawn at full opacity.
		viewHolder.row.setAlpha(team.isEliminated() && !gameOver ? 0.3f : 1f);

		viewHolder.score.setText(String.valueOf(team.getScore()));

		return newView;
	}

}
