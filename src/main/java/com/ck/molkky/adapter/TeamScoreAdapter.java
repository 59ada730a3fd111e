/*
 * Builds one list row per team from the shared GameState, so a row can show rules that apply to
 * the whole game. It shows the team id and colour, a nested line per player with that player's hit
 * tokens, the team's hit tokens, set points, a miss indicator, the score and a highlighted
 * background. getView fills a ViewHolder once per inflated row and stores it as the row's tag.
 * Recycled rows are then re-bound, so each pass resets the background, player lines, alpha and
 * miss text before applying new values.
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
import com.ck.molkky.model.GameState;
import com.ck.molkky.model.Team;
import com.ck.molkky.model2.Player;

import java.io.Serializable;

/**
 * Shows one row per Team of the GameState. The same state also drives the display rules: played in
 * sets, play over, miss limit, target score and points per team.
 */
public class TeamScoreAdapter extends ArrayAdapter<Team> implements Serializable {

    /**
     * Read on every getView call rather than copied. Changes made to this state show up the next
     * time rows are bound.
     */
    private GameState game;

    public TeamScoreAdapter(Context context, GameState game) {
        // The adapter's items are the teams list returned by getTeams at construction. The layout
        // id given here is inflated again in getView, which builds each row itself.
        super(context, R.layout.liste_equipes_scores, game.getTeams());
        this.game = game;
    }

    /**
     * Builds or re-binds the row for the team at this position. Player lines are rebuilt from
     * scratch each time. The miss block and the play-over block then choose the row's alpha and
     * background colour, in that order.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Team team = getItem(position);

        ViewHolder viewHolder;
        // When getItem returns null, convertView is returned exactly as passed in, which may be
        // null.
        if (team != null) {
            if (convertView == null) {

                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.liste_equipes_scores, parent, false);

                viewHolder.rowLayout = convertView.findViewById(R.id.ligneEquipe);

                viewHolder.idText = convertView.findViewById(R.id.idEquipe);

                viewHolder.shotsLayout = convertView.findViewById(R.id.layoutEquipe);

                viewHolder.inningText = convertView.findViewById(R.id.mancheEquipe);

                viewHolder.scoreText = convertView.findViewById(R.id.scoreEquipe);

                viewHolder.failsText = convertView.findViewById(R.id.echecsEquipe);

                viewHolder.hitsText = convertView.findViewById(R.id.coupsEquipe);

                // The tag lets a recycled row reach its child views without calling findViewById
                // again.
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Resetting the drawable first matters because later steps may give the row a warning
            // colour. Without this, a recycled row would keep the previous team's highlight.
            viewHolder.rowLayout.setBackgroundResource(R.drawable.fond_ligne_tab);

            viewHolder.idText.setText(Integer.toString(team.getId()));
            if (team.getColor() != null) {
                // Color.parseColor throws IllegalArgumentException when the string is not a colour
                // it can parse.
                viewHolder.idText.setBackgroundColor(Color.parseColor(team.getColor()));
            }
            else {
                viewHolder.idText.setBackgroundColor(Color.TRANSPARENT);
            }

            LinearLayout shotColumn = viewHolder.shotsLayout;
            // Removes player lines left from an earlier binding, so a recycled row does not pile
            // up lines.
            shotColumn.removeAllViews();

            for (Player player : team.getPlayers()) {

                LinearLayout shotRow = new LinearLayout(getContext());
                shotRow.setOrientation(LinearLayout.HORIZONTAL);

                TextView playerText = new TextView(getContext());
                playerText.setTextAppearance(R.style.PseudoJoueur);
                playerText.setText(player.getName());
                // The current player is highlighted only while isPlayOver() is false.
                if (player.isCurrent() && !game.isPlayOver()) {
                    playerText.setTextColor(getContext().getResources().getColor(R.color.CouleurPseudoJoueurActuel));
                    playerText.setBackgroundResource(R.drawable.fond_pseudo_joueur_actuel);
                }
                else {
                    playerText.setTextColor(getContext().getResources().getColor(R.color.CouleurPseudoJoueur));
                    playerText.setBackgroundColor(Color.TRANSPARENT);
                }

                // A new TextView is made for each player. When a player has no hits it stays
                // empty, with no stale text.
                TextView shotsText = new TextView(getContext());
                shotsText.setTextAppearance(R.style.CoupsJoueur);
                if (player.getHits() != null && !player.getHits().isEmpty()) {

                    Spanned playerShots = new SpannableString("");
                    if (player.getHits() != null)
                        for (String hit : player.getHits()) {
                            SpannableString shot = new SpannableString(hit);

                            Context context = getContext();

                            BackgroundColorSpan background;

                            // Only the tokens X, 12, P, Z and V get a background span. Z and V
                            // share one colour, and any other token is added without a span.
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

                            // The first token is prefixed with "->" and later ones are joined with
                            // "|". For example, hits ["3","X","12"] give "->3|X|12".
                            if (playerShots.length() == 0) {
                                playerShots = (Spanned) TextUtils.concat("->", shot);
                            }
                            else {
                                playerShots = (Spanned) TextUtils.concat(playerShots, "|", shot);
                            }
                        }
                    shotsText.setText(playerShots);
                }

                shotRow.addView(playerText);
                shotRow.addView(shotsText);

                shotColumn.addView(shotRow);
            }

            // Set points show only when the game is played in sets. A team with no entry in
            // getPointsById shows 0. Otherwise the view is GONE and takes no space.
            if (game.isPlayedInSets()) {

                viewHolder.inningText.setVisibility(View.VISIBLE);
                if (game.getPointsById().containsKey(team.getId())) {
                    viewHolder.inningText.setText(String.valueOf(game.getPointsById().get(team.getId())));
                }
                else {
                    viewHolder.inningText.setText(String.valueOf(0));
                }
            }
            else {
                viewHolder.inningText.setVisibility(View.GONE);
            }

            // Team tokens use the same colour rules as player tokens but have no "->" prefix. For
            // example, ["5","X"] gives "5|X". A null or empty list leaves only the header.
            Spanned hits = new SpannableString("");
            if (team.getHits() != null) {
                for (String hit : team.getHits()) {
                    SpannableString shot = new SpannableString(hit);

                    Context context = getContext();

                    BackgroundColorSpan background;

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

                    if (hits.length() == 0) {
                        hits = shot;
                    }
                    else {
                        hits = (Spanned) TextUtils.concat(hits, "|", shot);
                    }
                }
            }

            // Builds the text as the header string, then ": ", then the tokens. TextUtils.concat
            // keeps the spans of its parts.
            SpannableString displayShots = new SpannableString(TextUtils.concat(getContext().getString(R.string.liste_enteteCoupJouesEquipe), ": ", hits));
            viewHolder.hitsText.setText(displayShots);

            String displayFails;

            // The miss count and game.getMissLimit() together decide the text, its visibility and
            // the row alpha. Every branch below sets all three, because the row may be recycled.
            int fails = team.getMisses();

            // With a miss limit of 3, misses are drawn as crosses: 1 gives X, 2 gives XX, and 3 gives
            // PEN! or OUT! depending on elimination. Any other count, including 0, hides the text.
            if (game.getMissLimit() == 3) {

                if (fails == 1) {
                    displayFails = "X";
                    viewHolder.failsText.setVisibility(View.VISIBLE);
                    viewHolder.rowLayout.setAlpha(1F);
                }
                else if (fails == 2) {
                    displayFails = "XX";
                    viewHolder.failsText.setVisibility(View.VISIBLE);
                    viewHolder.rowLayout.setAlpha(1F);
                    if (!game.isPlayOver()) {
                        // With a target score of 50, a score of 40 gives 52, which is not below 50,
                        // so the near-winner colour is used. A score of 30 gives 42, which is
                        // below 50, so the near-eliminated colour is used.
                        if (team.getScore() + 12 < game.getTargetScore()) {
                            viewHolder.rowLayout.setBackgroundColor
                                    (getContext().getResources().getColor(R.color.CouleurJoueurPresqueElimineBackground));
                        }
                        else {
                            viewHolder.rowLayout.setBackgroundColor
                                    (getContext().getResources().getColor(R.color.CouleurJoueurPresqueGagnantElimineBackground));
                        }
                    }
                }
                else if (fails == 3) {

                    if (!team.isEliminated()) {
                        displayFails = "PEN!";
                        viewHolder.failsText.setVisibility(View.VISIBLE);
                        viewHolder.rowLayout.setAlpha(1F);
                    }
                    else {
                        displayFails = "OUT!";
                        viewHolder.failsText.setVisibility(View.VISIBLE);
                        // Dims an eliminated team's row to 30% opacity. Each other branch sets
                        // alpha back to 1.
                        viewHolder.rowLayout.setAlpha(0.3f);
                    }

                }
                else {
                    displayFails = "";
                    viewHolder.failsText.setVisibility(View.INVISIBLE);
                    viewHolder.rowLayout.setAlpha(1F);
                }
            }
            else {
                // For other miss limits the count itself is shown. Reaching the limit shows PEN!
                // or OUT!, and 0 misses hides the text. For example, with a limit of 4, 3 misses shows
                // 3 and 4 shows PEN! or OUT!.
                if (fails == game.getMissLimit()) {
                    if (!team.isEliminated()) {
                        displayFails = "PEN!";
                        viewHolder.failsText.setVisibility(View.VISIBLE);
                        viewHolder.rowLayout.setAlpha(1F);
                    }
                    else {
                        displayFails = "OUT!";
                        viewHolder.failsText.setVisibility(View.VISIBLE);
                        viewHolder.rowLayout.setAlpha(0.3f);
                    }
                }
                else if (fails == game.getMissLimit() - 1) {
                    displayFails = Integer.toString(fails);
                    viewHolder.failsText.setVisibility(View.VISIBLE);
                    viewHolder.rowLayout.setAlpha(1F);
                    // The warning colour for one miss short of the limit is applied only while
                    // isPlayOver() is false.
                    if (!game.isPlayOver()) {
                        if (team.getScore() + 12 < game.getTargetScore()) {
                            viewHolder.rowLayout.setBackgroundColor
                                    (getContext().getResources().getColor(R.color.CouleurJoueurPresqueElimineBackground));
                        }
                        else {
                            viewHolder.rowLayout.setBackgroundColor
                                    (getContext().getResources().getColor(R.color.CouleurJoueurPresqueGagnantElimineBackground));
                        }
                    }
                }
                else {
                    displayFails = Integer.toString(fails);
                    // INVISIBLE, not GONE, so the miss column keeps its space and rows stay
                    // aligned.
                    if (fails == 0) {
                        viewHolder.failsText.setVisibility(View.INVISIBLE);
                    }
                    else {
                        viewHolder.failsText.setVisibility(View.VISIBLE);
                    }
                    viewHolder.rowLayout.setAlpha(1F);
                }
            }
            // Every branch above assigns displayFails, so it is always set here.
            viewHolder.failsText.setText(displayFails);

            viewHolder.scoreText.setText(String.valueOf(team.getScore()));

            // Runs after the miss block, so a colour chosen here replaces one set there. For
            // example, with a target of 50 and a score of 38, 38 + 12 = 50 is not below 50. The
            // near-winner colour is then used, or the combined colour when misses are one short of
            // the limit.
            if (!game.isPlayOver()) {
                if (!team.isEliminated() && team.getScore() + 12 >= game.getTargetScore()) { //Pourrait gagner au prochain coup

                    if (team.getMisses() != game.getMissLimit() - 1) {
                        viewHolder.rowLayout.setBackgroundColor
                                (getContext().getResources().getColor(R.color.CouleurJoueurPresqueGagnantBackground));
                    }
                    else {
                        viewHolder.rowLayout.setBackgroundColor
                                (getContext().getResources().getColor(R.color.CouleurJoueurPresqueGagnantElimineBackground));
                    }
                }
                else {
                    // When the team cannot reach the target next turn, the background stays as set
                    // earlier, either the default drawable or a miss warning colour.
                    viewHolder.rowLayout.clearAnimation();
                }
            }
        }
        return convertView;
    }

    /**
     * Holds the child views of one inflated row. It is created once per inflation and reused
     * through the row's tag.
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
