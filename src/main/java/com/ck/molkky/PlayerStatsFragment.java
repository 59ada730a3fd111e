/*
 * Shows a player's career statistics as a list of rows. newInstance passes the player through
 * TeamHelper.clearPhotos before storing it in the arguments. onCreate hands it, with this fragment
 * as ScoreListener, to ScoreRepository.loadPlayerPhoto, and onStatsLoaded turns the player it
 * receives into rows for StatsAdapter. Each row is a map keyed by NOM_STAT, VALEUR_STAT, HEADER_1
 * to HEADER_3, VICTIMES or BOURREAUX, and its two distribution graphs are drawn offscreen into
 * bitmaps. The first display creates the adapter, and later ones replace its items.
 */
package com.ck.molkky;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import androidx.fragment.app.ListFragment;

import com.ck.molkky.adapter.StatsAdapter;
import com.ck.molkky.callback.ScoreListener;
import com.ck.molkky.database.ScoreRepository;
import com.ck.molkky.game.TeamHelper;
import com.ck.molkky.model2.Player;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayerStatsFragment extends ListFragment implements ScoreListener {

    /**
     * Starting value only; buildStatsRows replaces it with getGraphHeight before any graph or
     * bitmap uses it.
     */
    private int graphHeight=600;
    private ListAdapter monAdapter;

    /**
     * The bitmap is as wide as the screen and graphHeight tall, and takes the view's background
     * drawable or, without one, a white fill before the view draws over it.
     */
    private Bitmap getViewBitmap(View view) {
        //Create a bitmap of the screen width and the graph height
        int width = (int) getScreenWidth();

        Bitmap bitmap = Bitmap.createBitmap(width, graphHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //Ask the view to draw itself into the canvas
        Drawable background = view.getBackground();
        if (background!=null) {
            background.draw(canvas);
        }
        else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);

        return bitmap;
    }

    /**
     * The player is stored under JOUEUR_STATS, the key onCreate reads back.
     */
    public static PlayerStatsFragment newInstance(Player joueur)
    {
        PlayerStatsFragment fragmentStatsJoueur = new PlayerStatsFragment();
        Bundle params = new Bundle();
        TeamHelper.clearPhotos(joueur);
        params.putSerializable("JOUEUR_STATS", joueur);
        fragmentStatsJoueur.setArguments(params);
        return fragmentStatsJoueur;
    }
    /**
     * Without arguments, onCreate starts no load, so the list stays empty.
     */
    public static PlayerStatsFragment newInstance()
    {
        return new PlayerStatsFragment();
    }
    private float getScreenWidth ()
    {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return  size.x;
    }


    /**
     * Height is the screen height, divided by 1.5 unless on a tablet in landscape, with a floor of
     * 715; e.g. 1920 gives 1280, while 800 gives 533, raised to 715.
     */
    private float getGraphHeight ()
    {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float height =  size.y;
        if (!getResources().getBoolean(R.bool.isTabletInLandscapeMode)){
            height = height / 1.5f;
        }
        if (height < 715f)
            return 715f;
        else
            return height;
    }
    /**
     * Column width is the screen width divided by 3 in portrait or by 4 in landscape, and by 6 on
     * a tablet in landscape, whatever the orientation ratio; e.g. 1080 in portrait gives 360.
     */
    private float getColumnWidth()
    {
        float width = getScreenWidth();

        float ratio = 3;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            ratio = 4;

        if (getResources().getBoolean(R.bool.isTabletInLandscapeMode))
            width = width /6.000f;
        else


            width = width / ratio;
        return width ;


    }
    /**
     * Needs the fragment's view, since it calls getListView. Reusing the adapter through
     * replaceItems keeps the existing list and its column width rather than setting a new adapter.
     */
    protected void showStats (List<HashMap<String, Object>> datas)
    {
        if (monAdapter == null)
        {

            int largeurColonne = (int)getColumnWidth();
            monAdapter = new StatsAdapter(getActivity().getApplicationContext(), datas, largeurColonne);
            getListView().setAdapter(monAdapter);
            getListView().setDividerHeight(0);
        }
        else {
            ((StatsAdapter) monAdapter).replaceItems(datas);
        }
    }
    public List<HashMap<String, Object>> buildStatsRows (Player j)
    {
        // Must be set before the HitDistributionView objects and getViewBitmap below use it.
        this.graphHeight = (int) getGraphHeight();



        // Always two decimals, with the separators of the default locale.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        df.setDecimalSeparatorAlwaysShown(true);

        ArrayList<HashMap<String, Object>> liste = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The top card row has no NOM_STAT; its value is a list read by position: photo, name,
        // creation date, games played, games won and win rate.
        ArrayList<Object> topCardValues = new ArrayList<Object>();
        topCardValues.add(j.getPhoto());
        topCardValues.add(j.getName());
        topCardValues.add(j.getCareerStats().getCreationDate());
        topCardValues.add(Integer.toString(j.getCareerStats().getGamesPlayed()));
        topCardValues.add(Integer.toString(j.getCareerStats().getGamesWon()));
        // The default avoids dividing by zero when no game was played (gamesPlayed). Otherwise the rate is
        // games won (gamesWon) / games played (gamesPlayed) × 100, e.g. 4 won of 10 give "40.00 %".
        String taux = "0.00 %";
        if (j.getCareerStats().getGamesPlayed() > 0)
            taux = df.format(((double)j.getCareerStats().getGamesWon() / (double)j.getCareerStats().getGamesPlayed()) * 100)+ " %";
        topCardValues.add(taux);
        map.put("VALEUR_STAT", topCardValues);
        liste.add(map);
        map = new HashMap<String, Object>();
        map.put("NOM_STAT",getString(R.string.singleGamesPlayed));
        map.put("VALEUR_STAT", Integer.toString(j.getCareerStats().getSoloGamesPlayed()));
        liste.add(map);
        map = new HashMap<String, Object>();
        map.put("NOM_STAT",getString(R.string.singleGamesWon));
        map.put("VALEUR_STAT", Integer.toString(j.getCareerStats().getSoloGamesWon()));
        liste.add(map);
        map = new HashMap<String, Object>();
        map.put("NOM_STAT",getString(R.string.teamGamesPlayed));
        map.put("VALEUR_STAT", Integer.toString(j.getCareerStats().getTeamGamesPlayed()));
        liste.add(map);
        map = new HashMap<String, Object>();
        map.put("NOM_STAT",getString(R.string.teamGamesWon));
        map.put("VALEUR_STAT", Integer.toString(j.getCareerStats().getTeamGamesWon()));
        liste.add(map);
        map = new HashMap<String, Object>();
        map.put("NOM_STAT",getString(R.string.eliminationNumber));
        map.put("VALEUR_STAT", Integer.toString(j.getCareerStats().getEliminations()));
        liste.add(map);

        // A row with only HEADER_1 is a section title; one with HEADER_2 and HEADER_3 as well
        // gives column headings.
        map = new HashMap<String, Object>();
        map.put("HEADER_1",getString(R.string.throwsRepartition));
        liste.add(map);
        map = new HashMap<String, Object>();
        map.put("HEADER_1",getString(R.string.percentOfScore));
        map.put("HEADER_2",getString(R.string.points));
        map.put("HEADER_3", getString(R.string.scoringNumber));
        liste.add(map);

        List<Integer> dataRep = j.getCareerStats().getHitDistribution().toList();
        // The graph view gets the distribution list and graphHeight, then is turned into a bitmap
        // row.
        HitDistributionView repView= new HitDistributionView(getActivity().getApplicationContext(), dataRep, graphHeight);
        Bitmap image = getViewBitmap(repView);

        map = new HashMap<String, Object>();
        map.put("NOM_STAT",getString(R.string.graphRepartitionCoups));
        map.put("VALEUR_STAT",image);
        liste.add(map);


        map = new HashMap<String, Object>();
        map.put("HEADER_1",getString(R.string.zapStatsSolo));
        liste.add(map);
        map = new HashMap<String, Object>();
        map.put("NOM_STAT",getString(R.string.givenZapNumber));
        map.put("VALEUR_STAT", Integer.toString(j.getCareerStats().getZapsDone()));
        liste.add(map);
        map = new HashMap<String, Object>();
        map.put("NOM_STAT",getString(R.string.takenZapNumber));
        map.put("VALEUR_STAT", Integer.toString(j.getCareerStats().getZapsReceived()));
        liste.add(map);
        map = new HashMap<String, Object>();
        map.put("HEADER_1",getString(R.string.favZapVictim));
        liste.add(map);

        // The VICTIMES and BOURREAUX rows carry the Standing lists themselves, not formatted text.
        map = new HashMap<String, Object>();
        map.put("VICTIMES",j.getCareerStats().getVictims());
        liste.add(map);

        map = new HashMap<String, Object>();
        map.put("HEADER_1",getString(R.string.favZapKiller));
        liste.add(map);

        map = new HashMap<String, Object>();
        map.put("BOURREAUX",j.getCareerStats().getTormentors());
        liste.add(map);




        map = new HashMap<String, Object>();
        map.put("HEADER_1",getString(R.string.pinsRepartition));
        liste.add(map);

        map = new HashMap<String, Object>();
        map.put("HEADER_1",getString(R.string.pinsRepartitionPrecisions));
        liste.add(map);

        map = new HashMap<String, Object>();
        map.put("HEADER_1",getString(R.string.percentOfFall));
        map.put("HEADER_2",getString(R.string.quilles));
        map.put("HEADER_3",getString(R.string.fallingNumber));
        liste.add(map);

        // The second graph shows the pins-knocked distribution, drawn the same way and labelled
        // with the same string as the first.
        List<Integer> dataRep2 = j.getCareerStats().getPinsKnockedDistribution().toList();
        HitDistributionView repView2= new HitDistributionView(getActivity().getApplicationContext(), dataRep2, graphHeight);
        Bitmap image2 = getViewBitmap(repView2);

        map = new HashMap<String, Object>();
        map.put("NOM_STAT",getString(R.string.graphRepartitionCoups));
        map.put("VALEUR_STAT",image2);
        liste.add(map);



        return liste;
    }
    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        //on récupère les stats du joueur envoyé en paramètre


        if (getArguments() != null)
        {
            Player j =(Player) getArguments().getSerializable("JOUEUR_STATS");
            if (j != null) {
                // A load starts only when a player was passed.
                ScoreRepository.getInstance(getActivity().getApplicationContext()).loadPlayerPhoto(this, j);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_stats_joueur, container,  false);
    }

    @Override
    public void onStatsLoaded(Player player) {
        // Every load rebuilds all rows, including both graph bitmaps, and needs the fragment to be
        // attached, since buildStatsRows uses getActivity. A page replaced or destroyed (e.g. by a
        // rotation) while loading skips it; the page shown in its place loads again.
        if (!isAdded())
            return;
        showStats(buildStatsRows(player));
    }
}
