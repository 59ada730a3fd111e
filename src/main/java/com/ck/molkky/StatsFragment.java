/*
 * Builds an end-of-game statistics screen as a list of row maps and shows it through one of two
 * list adapters. When the activity is created, the game stored in the arguments bundle is read
 * back and handed to the score repository together with this fragment as the listener. The
 * callback onPartieChanged then calls buildStatsList and updateAdapter in that order.
 * buildStatsList reduces the players' hit strings, and in team mode the teams, to section headers,
 * best and worst rankings with a placeholder where no entry qualifies, and graph rows that
 * viewToBitmap renders off-screen. itemHeight is recomputed on each build from the screen width
 * and shared with the graph views and the adapters.
 */
package com.ck.molkky;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import androidx.fragment.app.ListFragment;

import com.ck.molkky.adapter.StatsAdapter2;
import com.ck.molkky.adapter.TeamStatsAdapter;
import com.ck.molkky.callback.GameEndListener;
import com.ck.molkky.database.ScoreRepository;
import com.ck.molkky.model.GameState;
import com.ck.molkky.model.Scorable;
import com.ck.molkky.model.Team;
import com.ck.molkky.model2.Player;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Row maps use HEADER_1 to HEADER_3 for title rows, and NOM_STAT, JOUEUR_STAT and VALEUR_STAT for
 * a stat's label, its player or team, and its text or bitmap value. A map holding only HEADER keys
 * is a title row.
 */
public class StatsFragment extends ListFragment implements GameEndListener {

    /**
     * Fixed pixel height of every graph bitmap. It is also passed to StatsAdapter2 and to both
     * graph view classes, so all of them agree on the graph size.
     */
    private int bitmapHeight = 800;
    /**
     * Row height in pixels. The 124 default is overwritten by computeItemHeight at the start of
     * every buildStatsList, before any graph view or adapter receives it.
     */
    private int itemHeight = 124;

    /**
     * Draws a view straight onto a new bitmap that is as wide as the screen and bitmapHeight tall.
     * The width is halved on a tablet in landscape mode and capped at 8192. Example: a 2560-pixel
     * wide landscape tablet gives a 1280 by 800 bitmap. Returns null when the width is not
     * positive or the allocation fails, and that null is then stored as the graph row's value.
     */
    private Bitmap viewToBitmap(View view) {
        int bitmapWidth = (int) getScreenWidth();
        if (bitmapWidth > 0) {
            if (getResources().getBoolean(R.bool.isTabletInLandscapeMode)) {
                bitmapWidth = bitmapWidth / 2;
            }
            if (bitmapWidth > 8192) {
                bitmapWidth = 8192;
            }
            Bitmap bitmap = null;
            try {
                // ARGB_8888 takes four bytes per pixel, so 1080 by 800 needs about 3.5 MB. The
                // catch turns an allocation failure into a logged null result instead of a crash.
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                // The exception message is used as the log tag and the width is logged as the
                // message.
                Log.e(e.getMessage(), "width: " + bitmapWidth);
            }
            if (bitmap != null) {
                Canvas canvas = new Canvas(bitmap);
                // The view's own background is painted first, or plain white when it has none.
                // Parts of the view that draw nothing therefore still come out opaque in the
                // bitmap.
                Drawable background = view.getBackground();
                if (background != null) {
                    background.draw(canvas);
                } else {
                    canvas.drawColor(Color.WHITE);
                }
                view.draw(canvas);
                return bitmap;
            }
        }
        return null;
    }

    /**
     * Stores the game under PARAMS_PARTIE, the key onActivityCreated reads back. The fragment must
     * be created here for that read to find its arguments, and GameState must be Serializable for
     * putSerializable.
     */
    public static StatsFragment newInstance(GameState partie) {
        StatsFragment fragment = new StatsFragment();
        Bundle args = new Bundle();
        args.putSerializable("PARAMS_PARTIE", partie);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getArguments is dereferenced without a check, so the fragment is expected to come from
        // newInstance.
        GameState partie = (GameState) getArguments().getSerializable("PARAMS_PARTIE");
        this.partie = partie;
        if (this.partie != null) {
            // The title changes only when the game is played in sets.
            if (this.partie.isPlayedInSets()) {
                requireActivity().setTitle(getString(R.string.setStats));
            }
            // The repository singleton is obtained with the application context, not with the
            // activity.
            ScoreRepository scoreRepository = ScoreRepository.getInstance(requireActivity().getApplicationContext());
            // This fragment is the listener passed to loadGamePhotos.
            scoreRepository.loadGamePhotos(this, partie);
        }
    }

    /**
     * Game read from the arguments. updateAdapter tests this field's team mode, while
     * buildStatsList works only on the game passed to it.
     */
    private GameState partie;
    /**
     * Null until the first updateAdapter call, then kept for the fragment's life. Its runtime
     * class is TeamStatsAdapter or StatsAdapter2, depending on team mode.
     */
    private ListAdapter adapter;

    /**
     * Returns the default display's width in pixels. Both the bitmap width and the row height are
     * derived from it.
     */
    private float getScreenWidth() {
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Row height as a fraction of the screen width: one fifteenth in landscape and one ninth in
     * portrait, overridden to one fifteenth on a tablet in landscape mode. Example: 1080 pixels in
     * portrait gives 120, and 2340 pixels in landscape gives 156.
     */
    private float computeItemHeight() {
        float adjustedHeight;
        float screenWidth = getScreenWidth();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adjustedHeight = screenWidth / 15F;
        } else {
            adjustedHeight = screenWidth / 9F;
        }
        if (getResources().getBoolean(R.bool.isTabletInLandscapeMode)) {
            adjustedHeight = screenWidth / 15F;
        }
        return adjustedHeight;
    }

    protected void updateAdapter(List<HashMap<String, Object>> items) {
        // The adapter is created only once. Later calls just replace its rows, so the itemHeight
        // and bitmapHeight passed here stay fixed for the adapter's whole life. The cast below
        // picks the adapter class with the same isTeamMode test used at creation.
        if (adapter == null) {
            // The team adapter is not given bitmapHeight, only the item height.
            if (partie.isTeamMode()) {
                adapter = new TeamStatsAdapter(requireActivity().getApplicationContext(), items, itemHeight);
            } else {
                adapter = new StatsAdapter2(requireActivity().getApplicationContext(), items, bitmapHeight, itemHeight);
            }
            // getListView needs the layout from onCreateView to be inflated already. A divider
            // height of 0 removes the gap between rows.
            getListView().setAdapter(adapter);
            getListView().setDividerHeight(0);
        } else {
            if (partie.isTeamMode()) {
                ((TeamStatsAdapter) adapter).replaceItems(items);
            } else {
                ((StatsAdapter2) adapter).replaceItems(items);
            }
        }
    }

    /**
     * Returns rows in display order: general stats, then team sections in team mode, then player
     * rankings, player zap sections outside team mode, and finally the position graph, the throw
     * distribution and the pins graph. Each ranking starts from the first entry and switches only
     * on a strict improvement, so ties go to the earliest entry. A ranking whose result carries
     * nothing to show falls back to a placeholder. It also resets itemHeight, so it must run
     * before updateAdapter creates an adapter.
     */
    public List<HashMap<String, Object>> buildStatsList(GameState partie) {
        // Set first because the ScoreGraphView calls below read it.
        itemHeight = (int) computeItemHeight();
        // Placeholder with id -1 and a dashed name. It is shown wherever a player ranking has no
        // qualifying player.
        Player nullPlayer = new Player(-1, "------", null, null);
        // Every ratio is printed with exactly two decimals in the default locale. Example: 2 hits
        // out of 3 throws prints 66.67.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        df.setDecimalSeparatorAlwaysShown(true);
        List<HashMap<String, Object>> stats = new ArrayList<>();
        HashMap<String, Object> map = new HashMap<>();
        map.put("HEADER_1", getString(R.string.generalsStatistiques));
        stats.add(map);
        int nbThrows;
        int nbHits;
        String hitPercentage;

        // In team mode the list is rebuilt by concatenating every team's players in team order.
        // Otherwise it is the game's own list, which may be null, hence the null checks that
        // follow.
        List<Player> allPlayers = new ArrayList<>();
        if (partie.isTeamMode()) {
            for (Team team : partie.getTeams()) {
                allPlayers.addAll(team.getPlayers());
            }
        } else {
            allPlayers = partie.getPlayers();
        }

        // A throw is any hit entry other than P, Z or V. No players means 0 throws.
        if (allPlayers == null || allPlayers.isEmpty()) {
            nbThrows = 0;
        } else {
            nbThrows = 0;
            for (Player player : allPlayers) {
                List<String> hits = player.getHits();
                for (String hit : hits) {
                    if (!"P".equals(hit) && !"Z".equals(hit) && !"V".equals(hit)) {
                        nbThrows++;
                    }
                }
            }
        }
        map = new HashMap<>();
        map.put("NOM_STAT", getString(R.string.overallPlayedHit));
        map.put("VALEUR_STAT", Integer.toString(nbThrows));
        stats.add(map);
        // Hits also leave out X and R, so R and X entries count as throws but not as hits.
        // Example: entries 5, X, R, P give 3 throws and 1 hit.
        if (allPlayers == null || allPlayers.isEmpty()) {
            nbHits = 0;
        } else {
            nbHits = 0;
            for (Player player : allPlayers) {
                List<String> hits = player.getHits();
                for (String hit : hits) {
                    if (!"X".equals(hit) && !"P".equals(hit) && !"Z".equals(hit) && !"V".equals(hit) && !"R".equals(hit)) {
                        nbHits++;
                    }
                }
            }
        }

        // Guarded so that a game with no throws shows 0.00 % instead of dividing by zero. With 3
        // throws and 1 hit it shows 33.33 %.
        if (nbThrows > 0) {
            hitPercentage = df.format(((double) nbHits / (double) nbThrows) * 100D) + " %";
        } else {
            hitPercentage = "0.00 %";
        }
        map = new HashMap<>();
        map.put("NOM_STAT", getString(R.string.overallAccuracy));
        map.put("VALEUR_STAT", hitPercentage);
        stats.add(map);

        if (partie.isTeamMode()) {
            /* STATS PAR EQUIPE */
            Team nullTeam = new Team(-1, new ArrayList<Player>(), new ArrayList<String>(), 0, 0, false, "#BBAE98");
            map = new HashMap<>();
            map.put("HEADER_1", getString(R.string.teamStatistiques));
            stats.add(map);

            /* précision */
            Team precise = new Team();
            Team imprecise = new Team();
            // get(0) is called without a size check, so a non-null team list must contain at least
            // one team.
            if (partie.getTeams() != null) {
                precise = partie.getTeams().get(0);
                imprecise = partie.getTeams().get(0);

                for (Team eq : partie.getTeams()) {
                    /* la plus précise */
                    if (eq.hitRate() > precise.hitRate()) {
                        precise = eq;
                    }
                    /* la moins précise */
                    if (eq.hitRate() < imprecise.hitRate()) {
                        imprecise = eq;
                    }
                }
            }
            // The most accurate team is replaced by the placeholder when it has no hits. The least
            // accurate one is kept only when hasCross is true for it.
            if (precise.getHits().isEmpty()) {
                precise = nullTeam;
            }
            if (!imprecise.hasCross()) {
                imprecise = nullTeam;
            }
            map = new HashMap();
            map.put("NOM_STAT", getString(R.string.mostAccurateTeam));
            map.put("JOUEUR_STAT", precise);
            map.put("VALEUR_STAT", "(" + df.format(precise.hitRate()) + " %)");
            stats.add(map);
            map = new HashMap();
            map.put("NOM_STAT", getString(R.string.lessAccurateTeam));
            map.put("JOUEUR_STAT", imprecise);
            map.put("VALEUR_STAT", "(" + df.format(imprecise.hitRate()) + " %)");
            stats.add(map);

            /* précieux */
            Team precieux = new Team();
            Team miserable = new Team();
            if (partie.getTeams() != null) {
                precieux = partie.getTeams().get(0);
                miserable = partie.getTeams().get(0);

                // The least valuable search skips teams without hits, so a team that never threw
                // cannot win it. The most valuable result is tested for empty hits afterwards
                // instead.
                for (Team eq : partie.getTeams()) {
                    /* le plus précieux */
                    if (eq.averageScore() > precieux.averageScore()) {
                        precieux = eq;
                    }
                    /* le moins précieux */
                    if (eq.averageScore() < miserable.averageScore() && !eq.getHits().isEmpty()) {
                        miserable = eq;
                    }
                }
            }
            // A best average of exactly 0 or a worst average of exactly 100 counts as no result,
            // and the row shows the placeholder.
            if (precieux.getHits().isEmpty() || Double.compare(precieux.averageScore(), 0D) == 0) {
                precieux = nullTeam;
            }
            if (miserable.getHits().isEmpty() || Double.compare(miserable.averageScore(), 100D) == 0) {
                miserable = nullTeam;
            }
            map = new HashMap();
            map.put("NOM_STAT", getString(R.string.mostValuableTeam));
            map.put("JOUEUR_STAT", precieux);
            map.put("VALEUR_STAT", "(" + df.format(precieux.averageScore()) + " " + getString(R.string.pointsByShoot) + ")");
            stats.add(map);
            map = new HashMap();
            map.put("NOM_STAT", getString(R.string.lessValuableTeam));
            map.put("JOUEUR_STAT", miserable);
            map.put("VALEUR_STAT", "(" + df.format(miserable.averageScore()) + " " + getString(R.string.pointsByShoot) + ")");
            stats.add(map);

            /* plus haut et plis bas */
            Team highest = new Team();
            Team lowest = new Team();
            if (partie.getTeams() != null) {
                highest = partie.getTeams().get(0);
                lowest = partie.getTeams().get(0);

                // Highest total takes any team. Lowest total ignores teams without hits, but the
                // first team is still the starting value.
                for (Team eq : partie.getTeams()) {
                    /* le plus haut */
                    if (eq.sumPoints() > highest.sumPoints()) {
                        highest = eq;
                    }
                    /* le plus bas */
                    if (eq.sumPoints() < lowest.sumPoints() && !eq.getHits().isEmpty()) {
                        lowest = eq;
                    }
                }
            }
            // A highest total of 0 means nothing was scored. The lowest total is blanked only when
            // the chosen team has no hits.
            if (highest.sumPoints() == 0) {
                highest = nullTeam;
            }
            if (lowest.getHits().isEmpty()) {
                lowest = nullTeam;
            }
            map = new HashMap();
            map.put("NOM_STAT", getString(R.string.biggestTotalScored));
            map.put("JOUEUR_STAT", highest);
            map.put("VALEUR_STAT", "(" + highest.sumPoints() + ")");
            stats.add(map);
            map = new HashMap();
            map.put("NOM_STAT", getString(R.string.lowestTotalScored));
            map.put("JOUEUR_STAT", lowest);
            map.put("VALEUR_STAT", "(" + lowest.sumPoints() + ")");
            stats.add(map);


            /* le prêt-à-gagner */
            Team almostWinner = nullTeam;
            if (partie.getTeams() != null) {
                for (Team team : partie.getTeams()) {
                    if (team.countPenalties() > almostWinner.countPenalties()) {
                        almostWinner = team;
                    }
                }
            }
            map = new HashMap();
            map.put("NOM_STAT", getString(R.string.almostWinningTeam));
            map.put("JOUEUR_STAT", almostWinner);
            map.put("VALEUR_STAT", "(" + almostWinner.countPenalties() + ")");
            stats.add(map);
            /* ZAP */
            map = new HashMap();
            map.put("HEADER_1", getString(R.string.zapStatsTeam));
            stats.add(map);

            Team maxZappers = new Team();
            Team minZappers = new Team();
            // Set when zap rankings are skipped or no team has a zap. The survivor ranking below
            // reads it to blank its row.
            boolean zapignored = false;
            // Zap and victim rankings are computed only while isZapVariant() holds. Otherwise both
            // rows show the placeholder and zapignored is set.
            if (partie.isZapVariant()) {
                if (partie.getTeams() != null) {
                    maxZappers = partie.getTeams().get(0);
                    minZappers = partie.getTeams().get(0);

                    for (Team team : partie.getTeams()) {
                        if (team.countZThrows() > maxZappers.countZThrows()) {
                            maxZappers = team;
                        }
                        if (team.countZThrows() < minZappers.countZThrows()) {
                            minZappers = team;
                        }
                    }
                }
                // The most-zapping team needs at least one zap. The fewest-zapping team is blanked
                // when it has no hits at all.
                if (maxZappers.countZThrows() == 0) {
                    maxZappers = nullTeam;
                }
                if (minZappers.getHits().isEmpty()) {
                    minZappers = nullTeam;
                }


                // When no team has any zap, every team would tie for the fewest, so the
                // least-zapping row is blanked. zapignored then also blanks the survivor row
                // below.
                boolean noZap = true;
                // getTeams is iterated here without the null check used just above.
                for (Team team : partie.getTeams()) {
                    if (team.countZThrows() > 0) {
                        noZap = false;
                    }
                }
                if (noZap) {
                    minZappers = nullTeam;
                    zapignored = true;
                }
            } else {
                maxZappers = nullTeam;
                minZappers = nullTeam;
                zapignored = true;
            }
            map = new HashMap();
            map.put("NOM_STAT", getString(R.string.biggestZapperTeam));
            map.put("JOUEUR_STAT", maxZappers);
            map.put("VALEUR_STAT", "(" + maxZappers.countZThrows() + ")");
            stats.add(map);
            map = new HashMap();
            map.put("NOM_STAT", getString(R.string.lowestZapperTeam));
            map.put("JOUEUR_STAT", minZappers);
            map.put("VALEUR_STAT", "(" + minZappers.countZThrows() + ")");
            stats.add(map);

            /* victime */
            Team maxVictims = new Team();
            Team notVictims = new Team();
            // Victim rankings follow the same first-entry, strict-improvement rule, using
            // countVThrows.
            if (partie.isZapVariant()) {

                if (partie.getTeams() != null) {
                    maxVictims = partie.getTeams().get(0);
                    notVictims = partie.getTeams().get(0);

                    for (Team team : partie.getTeams()) {
                        if (team.countVThrows() > maxVictims.countVThrows()) {
                            maxVictims = team;
                        }
                        if (team.countVThrows() < notVictims.countVThrows()) {
                            notVictims = team;
                        }
                    }
                }
                if (maxVictims.countVThrows() == 0) {
                    maxVictims = nullTeam;
                }
                // nbThrows is the game-wide count from the top of the method, so the survivor row
                // is blanked when nobody threw.
                if (nbThrows == 0) {
                    notVictims = nullTeam;
                }
                if (zapignored) {
                    notVictims = nullTeam;
                }
            } else {
                maxVictims = nullTeam;
                notVictims = nullTeam;
            }
            map = new HashMap();
            map.put("NOM_STAT", getString(R.string.victimTeam));
            map.put("JOUEUR_STAT", maxVictims);
            map.put("VALEUR_STAT", "(" + maxVictims.countVThrows() + ")");
            stats.add(map);
            map = new HashMap();
            map.put("NOM_STAT", getString(R.string.survivorTeam));
            map.put("JOUEUR_STAT", notVictims);
            map.put("VALEUR_STAT", "(" + notVictims.countVThrows() + ")");
            stats.add(map);

            /* Graph positionEquipes */
            map = new HashMap<>();
            map.put("HEADER_1", getString(R.string.graphPositionEvolutionTeam));
            stats.add(map);
            View graph;
            // Teams are passed as Scorable, so the same graph view also serves the player list
            // further down.
            List<Scorable> scoreAbles = new ArrayList<>();
            if (partie.getTeams() != null) {
                scoreAbles.addAll(partie.getTeams());
            }
            // itemHeight fills two arguments. The graph is rendered once into a bitmap, and the
            // row stores that bitmap, or null when viewToBitmap failed.
            graph = new ScoreGraphView(requireActivity().getApplicationContext(), scoreAbles, partie, bitmapHeight, itemHeight, itemHeight);
            Bitmap bitmap = viewToBitmap(graph);
            map = new HashMap<>();
            map.put("NOM_STAT", getString(R.string.graphPositionEvolutionTeam));
            map.put("VALEUR_STAT", bitmap);
            stats.add(map);
        }

        /* STATS PAR JOUEUR */
        map = new HashMap<>();
        map.put("HEADER_1", getString(R.string.playerStatistiques));
        stats.add(map);

        /* précision */
        Player precise = new Player();
        Player imprecise = new Player();
        // Same ranking rules as for teams, applied to allPlayers. The fresh Player objects above
        // survive only when there are no players, and they are then tested like any other result.
        if (allPlayers != null && !allPlayers.isEmpty()) {
            precise = allPlayers.get(0);
            imprecise = allPlayers.get(0);

            for (Player player : allPlayers) {
                /* le plus précis */
                if (player.getHitPercentage() > precise.getHitPercentage()) {
                    precise = player;
                }
                /* le plus impréci */
                if (player.getHitPercentage() < imprecise.getHitPercentage()) {
                    imprecise = player;
                }
            }
        }
        if (precise.getHits().isEmpty()) {
            precise = nullPlayer;
        }
        // hasXThrow plays the part here that hasCross plays for teams. Without it, the least
        // accurate row shows the placeholder.
        if (!imprecise.hasXThrow()) {
            imprecise = nullPlayer;
        }
        map = new HashMap();
        map.put("NOM_STAT", getString(R.string.mostAccuratePlayer));
        map.put("JOUEUR_STAT", precise);
        map.put("VALEUR_STAT", "(" + df.format(precise.getHitPercentage()) + " %)");
        stats.add(map);
        map = new HashMap();
        map.put("NOM_STAT", getString(R.string.lessAccuratePlayer));
        map.put("JOUEUR_STAT", imprecise);
        map.put("VALEUR_STAT", "(" + df.format(imprecise.getHitPercentage()) + " %)");
        stats.add(map);

        /* précieux */
        Player precieux = new Player();
        Player miserable = new Player();
        if (allPlayers != null && !allPlayers.isEmpty()) {
            precieux = allPlayers.get(0);
            miserable = allPlayers.get(0);

            for (Player player : allPlayers) {
                /* le plus précieux */
                if (player.getAverageThrow() > precieux.getAverageThrow()) {
                    precieux = player;
                }
                /* le moins précieux */
                if (player.getAverageThrow() < miserable.getAverageThrow() && !player.getHits().isEmpty()) {
                    miserable = player;
                }
            }
        }
        if (precieux.getHits().isEmpty() || Double.compare(precieux.getAverageThrow(), 0D) == 0) {
            precieux = nullPlayer;
        }
        if (miserable.getHits().isEmpty() || Double.compare(miserable.getAverageThrow(), 100D) == 0) {
            miserable = nullPlayer;
        }
        map = new HashMap();
        map.put("NOM_STAT", getString(R.string.mostValuablePlayer));
        map.put("JOUEUR_STAT", precieux);
        map.put("VALEUR_STAT", "(" + df.format(precieux.getAverageThrow()) + " " + getString(R.string.pointsByShoot) + ")");
        stats.add(map);
        map = new HashMap();
        map.put("NOM_STAT", getString(R.string.lessValuablePlayer));
        map.put("JOUEUR_STAT", miserable);
        map.put("VALEUR_STAT", "(" + df.format(miserable.getAverageThrow()) + " " + getString(R.string.pointsByShoot) + ")");
        stats.add(map);

        /* plus haut et plus bas */
        Player highest = new Player();
        Player lowest = new Player();
        if (allPlayers != null && !allPlayers.isEmpty()) {
            highest = allPlayers.get(0);
            lowest = allPlayers.get(0);

            for (Player player : allPlayers) {
                /* le plus haut */
                if (player.getPointSum() > highest.getPointSum()) {
                    highest = player;
                }
                /* le plus bas */
                if (player.getPointSum() < lowest.getPointSum() && !player.getHits().isEmpty()) {
                    lowest = player;
                }
            }
        }
        if (highest.getPointSum() == 0) {
            highest = nullPlayer;
        }
        if (lowest.getHits().isEmpty()) {
            lowest = nullPlayer;
        }
        map = new HashMap();
        map.put("NOM_STAT", getString(R.string.biggestTotalScored));
        map.put("JOUEUR_STAT", highest);
        map.put("VALEUR_STAT", "(" + highest.getPointSum() + ")");
        stats.add(map);
        map = new HashMap();
        map.put("NOM_STAT", getString(R.string.lowestTotalScored));
        map.put("JOUEUR_STAT", lowest);
        map.put("VALEUR_STAT", "(" + lowest.getPointSum() + ")");
        stats.add(map);

        /* prêt-à-gagner */
        Player almostWinner = nullPlayer;
        if (allPlayers != null && !allPlayers.isEmpty()) {
            for (Player player : allPlayers) {
                if (player.countPThrows() > almostWinner.countPThrows()) {
                    almostWinner = player;
                }
            }
        }
        map = new HashMap();
        map.put("NOM_STAT", getString(R.string.almostWinner));
        map.put("JOUEUR_STAT", almostWinner);
        map.put("VALEUR_STAT", "(" + almostWinner.countPThrows() + ")");
        stats.add(map);


        /* ZAP */
        boolean zapignored = false;
        // Player zap and victim rows appear only outside a team game.
        if (!partie.isTeamMode()) {
            map = new HashMap();
            map.put("HEADER_1", getString(partie.isTeamMode() ? R.string.zapStatsSolo : R.string.zapStatistiques));
            stats.add(map);

            Player maxZapper = new Player();
            Player minZapper = new Player();
            if (partie.isZapVariant()) {
                if (allPlayers != null && !allPlayers.isEmpty()) {
                    maxZapper = allPlayers.get(0);
                    minZapper = allPlayers.get(0);

                    // Most and fewest zaps are tracked in one pass, starting from the first
                    // player.
                    for (Player player : allPlayers) {
                        if (player.countZThrows() > maxZapper.countZThrows()) {
                            maxZapper = player;
                        }
                        if (player.countZThrows() < minZapper.countZThrows()) {
                            minZapper = player;
                        }
                    }
                }
                if (maxZapper.countZThrows() == 0) {
                    maxZapper = nullPlayer;
                }
                if (minZapper.getHits().isEmpty()) {
                    minZapper = nullPlayer;
                }

                // This is the same rule as for teams: no zap anywhere blanks the least-zapping
                // row and sets zapignored, which in turn blanks the survivor row.
                boolean noZap = true;
                // No zap by any player blanks the fewest-zaps row and sets zapignored, which then
                // blanks the survivor row.
                if (allPlayers != null && !allPlayers.isEmpty()) {
                    for (Player player : allPlayers) {
                        if (player.countZThrows() > 0) {
                            noZap = false;
                        }
                    }
                }
                if (noZap) {
                    minZapper = nullPlayer;
                    zapignored = true;
                }
            } else {
                maxZapper = nullPlayer;
                minZapper = nullPlayer;
                zapignored = true;
            }
            map = new HashMap();
            map.put("NOM_STAT", getString(R.string.biggestZapper));
            map.put("JOUEUR_STAT", maxZapper);
            map.put("VALEUR_STAT", "(" + maxZapper.countZThrows() + ")");
            stats.add(map);
            map = new HashMap();
            map.put("NOM_STAT", getString(R.string.lowestZapper));
            map.put("JOUEUR_STAT", minZapper);
            map.put("VALEUR_STAT", "(" + minZapper.countZThrows() + ")");
            stats.add(map);

            /* victime */
            Player maxVictim = new Player();
            Player notVictim = new Player();
            if (partie.isZapVariant()) {

                if (allPlayers != null && !allPlayers.isEmpty()) {
                    maxVictim = allPlayers.get(0);
                    notVictim = allPlayers.get(0);

                    for (Player player : allPlayers) {
                        if (player.countVThrows() > maxVictim.countVThrows()) {
                            maxVictim = player;
                        }
                        if (player.countVThrows() < notVictim.countVThrows()) {
                            notVictim = player;
                        }
                    }
                }
                if (maxVictim.countVThrows() == 0) {
                    maxVictim = nullPlayer;
                }
                // The survivor row is blanked when the game has no throws or when zap rankings
                // were ignored.
                if (nbThrows == 0) {
                    notVictim = nullPlayer;
                }
                if (zapignored) {
                    notVictim = nullPlayer;
                }
            } else {
                maxVictim = nullPlayer;
                notVictim = nullPlayer;
            }
            map = new HashMap();
            map.put("NOM_STAT", getString(R.string.victim));
            map.put("JOUEUR_STAT", maxVictim);
            map.put("VALEUR_STAT", "(" + maxVictim.countVThrows() + ")");
            stats.add(map);
            map = new HashMap();
            map.put("NOM_STAT", getString(R.string.survivor));
            map.put("JOUEUR_STAT", notVictim);
            map.put("VALEUR_STAT", "(" + notVictim.countVThrows() + ")");
            stats.add(map);
        }

        /* Graph positionJoueurs */
        map = new HashMap<>();
        map.put("HEADER_1", getString(R.string.graphPositionEvolution));
        stats.add(map);
        View graph;
        List<Scorable> scoreAbles = new ArrayList<>();
        // In team mode this graph covers the players of every team, in team order. With no players
        // it gets an empty list.
        if (allPlayers != null && !allPlayers.isEmpty()) {
            scoreAbles.addAll(allPlayers);
        }

        graph = new ScoreGraphView(requireActivity().getApplicationContext(), scoreAbles, partie, bitmapHeight, itemHeight, itemHeight);
        Bitmap bitmap = viewToBitmap(graph);
        map = new HashMap<>();
        map.put("NOM_STAT", getString(R.string.graphPositionEvolution));
        map.put("VALEUR_STAT", bitmap);
        stats.add(map);

        /* graph répartition des lancers */
        map = new HashMap<>();
        map.put("HEADER_1", getString(R.string.graphRepartitionCoups));
        stats.add(map);
        View distribution;
        // Thirteen counters for indexes 0 to 12. An X entry counts at index 0, and any other
        // counted entry counts at the number it parses to, so counted entries must parse to 0
        // through 12. Example: entries 7, X, 7, P give index 7 = 2 and index 0 = 1.
        List<Integer> hitCounts = new ArrayList(Collections.nCopies(13, Integer.valueOf(0)));
        if (allPlayers != null && !allPlayers.isEmpty()) {
            for (Player player : allPlayers) {
                List<String> hits = player.getHits();
                for (String hit : hits) {
                    if (!"P".equals(hit) && !"V".equals(hit) && !"Z".equals(hit) && !"R".equals(hit)) {
                        int hitValue;
                        if (!"X".equals(hit)) {
                            hitValue = Integer.valueOf(hit);
                        } else {
                            hitValue = 0;
                        }
                        hitCounts.set(hitValue, hitCounts.get(hitValue) + 1);
                    }
                }
            }
        }
        // The distribution view gets the counts and the shared bitmap height, and its rendered
        // bitmap becomes the row value.
        distribution = new HitDistributionView(requireActivity().getApplicationContext(), hitCounts, bitmapHeight);
        bitmap = viewToBitmap(distribution);
        map = new HashMap<>();
        map.put("NOM_STAT", getString(R.string.graphRepartitionCoups));
        map.put("VALEUR_STAT", bitmap);
        stats.add(map);

        /* répartition des quilles */
        map = new HashMap<>();
        map.put("HEADER_1", getString(R.string.pinsRepartition));
        stats.add(map);
        map = new HashMap<>();
        map.put("HEADER_1", getString(R.string.pinsRepartitionPrecisions));
        stats.add(map);
        map = new HashMap<>();
        map.put("HEADER_1", getString(R.string.percentOfFall));
        map.put("HEADER_2", getString(R.string.quilles));
        map.put("HEADER_3", getString(R.string.fallingNumber));
        stats.add(map);

        // The pins graph reuses HitDistributionView with getPins from the game, and its row
        // carries the same graphRepartitionCoups label as the throw graph.
        distribution = new HitDistributionView(requireActivity().getApplicationContext(), partie.getPins(), bitmapHeight);
        bitmap = viewToBitmap(distribution);

        map = new HashMap<>();
        map.put("NOM_STAT", getString(R.string.graphRepartitionCoups));
        map.put("VALEUR_STAT", bitmap);
        stats.add(map);
        return stats;
    }

    /**
     * Rebuilds every row from the given game, then pushes the rows into the adapter. The order
     * matters because buildStatsList sets itemHeight before updateAdapter may create an adapter
     * with it. updateAdapter tests the stored field's team mode, not this argument.
     */
    @Override
    public void onPartieChanged(GameState partie) {
        List<HashMap<String, Object>> items = buildStatsList(partie);
        updateAdapter(items);
    }

    /**
     * Inflates the stats layout without attaching it. The list it contains is what getListView
     * returns in updateAdapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stats_partie, container, false);
    }
}
