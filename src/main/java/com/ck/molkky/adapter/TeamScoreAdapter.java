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
import com.ck.molkky.model.GameState;
import com.ck.molkky.model.Team;
import com.ck.molkky.model2.Player;

import java.io.Serializable;

/**
 * Shows one row per Team of the GameState. The same state also drives the display rules: finished,
 * in progress, throw count, turn number and points per team.
 */
public class TeamScoreAdapter extends ArrayAdapter<Team> implements Serializable {

    private GameState team;

    public TeamScoreAdapter(Context context, GameState team) {
        super(context, R.layout.liste_equipes_scores, team.getTeams());
        this.team = team;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null item returns convertView unchanged, which may itself be null.
        Team moloTab = getItem(position);

        ViewHolder moloViewHolder;
        if (moloTab != null) {
            if (convertView == null) {

                moloViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.liste_equipes_scores, parent, false);

                moloViewHolder.rowLayout = (LinearLayout) convertView.findViewById(R.id.ligneEquipe);

                moloViewHolder.idText = (TextView) convertView.findViewById(R.id.idEquipe);

                moloViewHolder.shotsLayout = (LinearLayout) convertView.findViewById(R.id.layoutEquipe);

                moloViewHolder.inningText = (TextView) convertView.findViewById(R.id.mancheEquipe);

                moloViewHolder.scoreText = (TextView) convertView.findViewById(R.id.scoreEquipe);

                moloViewHolder.failsText = (TextView) convertView.findViewById(R.id.echecsEquipe);

                moloViewHolder.hitsText = (TextView) convertView.findViewById(R.id.coupsEquipe);

                convertView.setTag(moloViewHolder);
            }
            else {
                moloViewHolder = (ViewHolder) convertView.getTag();
            }

            // Rows are recycled, so the background is reset on every bind. Otherwise a row would
            // keep the colour of the team shown before.
            moloViewHolder.rowLayout.setBackgroundResource(R.drawable.fond_ligne_tab);

            String id = Integer.toString(moloTab.getId());
            moloViewHolder.idText.setText(id);
            if (moloTab.getColor() != null) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so a non-null colour must be a valid colour string.
                moloViewHolder.idText.setBackgroundColor(Color.parseColor(moloTab.getColor()));
            }
            else {
                moloViewHolder.idText.setBackgroundColor(Color.TRANSPARENT);
            }

            LinearLayout shotColumn = moloViewHolder.shotsLayout;
            // A recycled row still holds the previous team's player lines.
            shotColumn.removeAllViews();

            for (Player player : moloTab.getPlayers()) {

                LinearLayout shotRow = new LinearLayout(getContext());
                shotRow.setOrientation(LinearLayout.HORIZONTAL);

                TextView playerText = new TextView(getContext());
                playerText.setTextAppearance(R.style.PseudoJoueur);
                playerText.setText(player.getName());
                // The current player is highlighted only while isPlayOver() is false.
                if (player.isCurrent() && !team.isPlayOver()) {
                    playerText.setTextColor(getContext().getResources().getColor(R.color.CouleurPseudoJoueurActuel));
                    playerText.setBackgroundResource(R.drawable.fond_pseudo_joueur_actuel);
                }
                else {
                    playerText.setTextColor(getContext().getResources().getColor(R.color.CouleurPseudoJoueur));
                    playerText.setBackgroundColor(0);
                }

                TextView shotsText = new TextView(getContext());
                shotsText.setTextAppearance(R.style.CoupsJoueur);
                if (player.getHits() != null && !player.getHits().isEmpty()) {

                    Spanned temp = new SpannableString("");
                    if (player.getHits() != null)
                        for (String hit : player.getHits()) {
                            SpannableString shot = new SpannableString(hit);

                            Context context = getContext();

                            BackgroundColorSpan background;

                            // Only X, 12, P, Z and V get a background colour. Any other hit is
                            // shown plain.
                            if ("X".equals(hit)) {
                                background = new BackgroundColorSpan(context.getResources().getColor(R.color.CouleurCoupsJoueurXBackground));
                                shot.setSpan(background, 0, hit.length(), 0);
                            }
                            else if ("12".equals(hit)) {
                                background = new BackgroundColorSpan(context.getResources().getColor(R.color.CouleurCoupsJoueur12Background));
                                shot.setSpan(background, 0, hit.length(), 0);
                            }
                            else if ("P".equals(hit)) {
                                background = new BackgroundColorSpan(context.getResources().getColor(R.color.CouleurCoupsJoueurPBackground));
                                shot.setSpan(background, 0, hit.length(), 0);
                            }
                            else if ("Z".equals(hit) || "V".equals(hit)) {
                                background = new BackgroundColorSpan(context.getResources().getColor(R.color.CouleurCoupsJoueurZBackground));
                                shot.setSpan(background, 0, hit.length(), 0);
                            }

                            // Player shots start with an arrow and are joined by bars. For
                            // example, hits 3, X, 12 give ->3|X|12.
                            if (temp.length() == 0) {
                                temp = (Spanned) TextUtils.concat("->", shot);
                            }
                            else {
                                temp = (Spanned) TextUtils.concat(temp, "|", shot);
                            }
                        }
                    shotsText.setText(temp);
                }

                shotRow.addView(playerText);
                shotRow.addView(shotsText);

                shotColumn.addView(shotRow);
            }

            if (team.isPlayedInSets()) {

                moloViewHolder.inningText.setVisibility(View.VISIBLE);
                // A team missing from the points map shows 0.
                if (team.getPointsByTeam().containsKey(moloTab.getId())) {
                    moloViewHolder.inningText.setText(String.valueOf(team.getPointsByTeam().get(moloTab.getId())));
                }
                else {
                    moloViewHolder.inningText.setText(String.valueOf(0));
                }
            }
            else {
                moloViewHolder.inningText.setVisibility(View.GONE);
            }

            Spanned hits = new SpannableString("");
            if (moloTab.getHits() != null) {
                for (String hit : moloTab.getHits()) {
                    SpannableString temp = new SpannableString(hit);

                    Context context = getContext();

                    BackgroundColorSpan background;

                    if ("X".equals(hit)) {
                        background = new BackgroundColorSpan(context.getResources().getColor(R.color.CouleurCoupsJoueurXBackground));
                        temp.setSpan(background, 0, hit.length(), 0);
                    }
                    else if ("12".equals(hit)) {
                        background = new BackgroundColorSpan(context.getResources().getColor(R.color.CouleurCoupsJoueur12Background));
                        temp.setSpan(background, 0, hit.length(), 0);
                    }
                    else if ("P".equals(hit)) {
                        background = new BackgroundColorSpan(context.getResources().getColor(R.color.CouleurCoupsJoueurPBackground));
                        temp.setSpan(background, 0, hit.length(), 0);
                    }
                    else if ("Z".equals(hit) || "V".equals(hit)) {
                        background = new BackgroundColorSpan(context.getResources().getColor(R.color.CouleurCoupsJoueurZBackground));
                        temp.setSpan(background, 0, hit.length(), 0);
                    }

                    // Team shots have no arrow: 3, X, 12 give 3|X|12. They are shown after the
                    // header string and ": ".
                    if (hits.length() == 0) {
                        hits = temp;
                    }
                    else {
                        hits = (Spanned) TextUtils.concat(hits, "|", temp);
                    }
                }
            }

            SpannableString displayShots = new SpannableString(TextUtils.concat(getContext().getString(R.string.liste_enteteCoupJouesEquipe), ": ", hits));
            moloViewHolder.hitsText.setText(displayShots);

            String displayFails;

            int fails = moloTab.getMisses();

            // With three throws, misses are drawn as crosses: 1 gives X, 2 gives XX, and 3 gives
            // PEN! or OUT! depending on elimination. Any other count, including 0, hides the text.
            if (team.getMissLimit() == 3) {

                if (fails == 1) {
                    displayFails = "X";
                    moloViewHolder.failsText.setVisibility(View.VISIBLE);
                    moloViewHolder.rowLayout.setAlpha(1F);
                }
                else if (fails == 2) {
                    displayFails = "XX";
                    moloViewHolder.failsText.setVisibility(View.VISIBLE);
                    moloViewHolder.rowLayout.setAlpha(1F);
                    if (!team.isPlayOver()) {
                        // With a turn number of 50, a score of 40 gives 52, which is not below 50,
                        // so the near-winner colour is used. A score of 30 gives 42, which is
                        // below 50, so the near-eliminated colour is used.
                        if (moloTab.getScore() + 12 < team.getTargetScore()) {
                            moloViewHolder.rowLayout.setBackgroundColor
                                    (getContext().getResources().getColor(R.color.CouleurJoueurPresqueElimineBackground));
                        }
                        else {
                            moloViewHolder.rowLayout.setBackgroundColor
                                    (getContext().getResources().getColor(R.color.CouleurJoueurPresqueGagnantElimineBackground));
                        }
                    }
                }
                else if (fails == 3) {

                    if (!moloTab.isEliminated()) {
                        displayFails = "PEN!";
                        moloViewHolder.failsText.setVisibility(View.VISIBLE);
                        moloViewHolder.rowLayout.setAlpha(1F);
                    }
                    else {
                        displayFails = "OUT!";
                        moloViewHolder.failsText.setVisibility(View.VISIBLE);
                        // Eliminated rows are faded to 30% opacity.
                        moloViewHolder.rowLayout.setAlpha(0.3f);
                    }

                }
                else {
                    displayFails = "";
                    moloViewHolder.failsText.setVisibility(View.INVISIBLE);
                    moloViewHolder.rowLayout.setAlpha(1F);
                }
            }
            else {
                // For other throw counts the count itself is shown. Reaching the count shows PEN!
                // or OUT!, and 0 misses hides the text. For example, with 4 throws, 3 misses shows
                // 3 and 4 shows PEN! or OUT!.
                if (fails == team.getMissLimit()) {
                    if (!moloTab.isEliminated()) {
                        displayFails = "PEN!";
                        moloViewHolder.failsText.setVisibility(View.VISIBLE);
                        moloViewHolder.rowLayout.setAlpha(1F);
                    }
                    else {
                        displayFails = "OUT!";
                        moloViewHolder.failsText.setVisibility(View.VISIBLE);
                        moloViewHolder.rowLayout.setAlpha(0.3f);
                    }
                }
                else if (fails == team.getMissLimit() - 1) {
                    displayFails = Integer.toString(fails);
                    moloViewHolder.failsText.setVisibility(View.VISIBLE);
                    moloViewHolder.rowLayout.setAlpha(1F);
                    // The warning colour for one miss short of the limit is applied only while
                    // isPlayOver() is false.
                    if (!team.isPlayOver()) {
                        if (moloTab.getScore() + 12 < team.getTargetScore()) {
                            moloViewHolder.rowLayout.setBackgroundColor
                                    (getContext().getResources().getColor(R.color.CouleurJoueurPresqueElimineBackground));
                        }
                        else {
                            moloViewHolder.rowLayout.setBackgroundColor
                                    (getContext().getResources().getColor(R.color.CouleurJoueurPresqueGagnantElimineBackground));
                        }
                    }
                }
                else {
                    displayFails = Integer.toString(fails);
                    if (fails == 0) {
                        moloViewHolder.failsText.setVisibility(View.INVISIBLE);
                    }
                    else {
                        moloViewHolder.failsText.setVisibility(View.VISIBLE);
                    }
                    moloViewHolder.rowLayout.setAlpha(1F);
                }
            }
            moloViewHolder.failsText.setText(displayFails);

            final String strPoints = String.valueOf(moloTab.getScore());
            moloViewHolder.scoreText.setText(strPoints);

            // This runs after the miss handling, so for a team that could still win, this colour
            // replaces the one set above. A team that cannot win keeps any colour set above,
            // because clearAnimation does not change the background.
            if (!team.isPlayOver()) {
                if (!moloTab.isEliminated() && moloTab.getScore() + 12 >= team.getTargetScore()) { //Pourrait gagner au prochain coup

                    // A team one miss short of the limit gets the combined
                    // near-winner/near-eliminated colour instead.
                    if (moloTab.getMisses() != team.getMissLimit() - 1) {
                        moloViewHolder.rowLayout.setBackgroundColor
                                (getContext().getResources().getColor(R.color.CouleurJoueurPresqueGagnantBackground));
                    }
                    else {
                        moloViewHolder.rowLayout.setBackgroundColor
                                (getContext().getResources().getColor(R.color.CouleurJoueurPresqueGagnantElimineBackground));
                    }
                }
                else {
                    moloViewHolder.rowLayout.clearAnimation();
                }
            }
        }
        return convertView;
    }

    /**
     * Holds the row's child views so a recycled row does not repeat findViewById.
     */
    private static class ViewHolder {
        TextView idText;
        TextView inningText;
        TextView scoreText;
        TextView failsText;
        TextView hitsText;
        LinearLayout rowLayout;
        LinearLayout shotsLayout;
    }
}
