/*
 * Shows a non-cancelable list dialog with one row per team color, taken from the palette in order.
 * Each row shows how many players already have that color out of the team size. Tapping a row sets
 * the player's team color and passes the player to the host activity. The argument bundle supplies
 * the player, team count, team size and per-color counts; without arguments, teams and team size
 * both default to 2. onCreateDialog sets colorCounts and playersPerTeam, which the inner adapter
 * reads as rows render.
 */
package com.ck.molkky.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ck.molkky.R;
import com.ck.molkky.model2.Player;
import com.ck.molkky.util.ColorPalette;

import java.util.HashMap;

public class TeamColorDialogFragment extends DialogFragment {

    /**
     * Set in onAttach from the host context; a host that does not implement the interface causes a
     * ClassCastException there.
     */
    private TeamColorSpinnerCallbacks callbacks;
    /**
     * Maps a color name to the number of players already given that color; an empty map makes
     * every row read 0/n and stay enabled.
     */
    private HashMap<String, Integer> colorCounts;
    /**
     * Team size, used as the denominator of each row's count and as the count at which a color is
     * full.
     */
    private int playersPerTeam;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        super.onCreate(savedInstanceState);

        // On récupere le joueur à initialiser
        final Player player = getArguments() != null ? (Player) getArguments().getSerializable("joueur") : new Player();

        int nbTeams = getArguments() != null ? getArguments().getInt("nbEquipes", 2) : 2;
        playersPerTeam = getArguments() != null ? getArguments().getInt("nbJParEquipes", 2) : 2;
        colorCounts = getArguments() != null ? (HashMap<String, Integer>) getArguments().getSerializable("nbJParCouleur") : new HashMap<String, Integer>();

        // Team i gets palette entry i, so the palette needs an entry for every index below
        // nbTeams.
        final String[] colorNames = new String[nbTeams];
        for (int i = 0; i < nbTeams; i++) {
            colorNames[i] = ColorPalette.COLORS.get(i);
        }

        TextView titleView = new TextView(getActivity().getApplicationContext());
        titleView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        titleView.setTextAppearance(R.style.TextBoldMediumNoir);
        titleView.setAllCaps(true);
        titleView.setText(getResources().getString(R.string.chooseTeamColor));
        alertDialogBuilder.setCustomTitle(titleView);
        // With cancel disabled, the dialog only closes when a row is tapped.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setAdapter(new ColorSpinnerAdapter(getActivity().getApplicationContext(), R.layout.custom_spinner, colorNames),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row index, matching the adapter position and the
                        // index into colorNames.
                        if(player != null){
                            player.setTeamColor(colorNames[which]);
                            // On notifie l'activité aggrégée au fragment qu'un choix a été fait
                            if (callbacks != null) {
                                callbacks.onTeamColorChosen(player);
                            }
                        }

                    }
                });
        // create alert dialog
        return alertDialogBuilder.create();
    }

    /**
     * Ce spinner personnalisé permet d'afficher la couleur mais également la progression de l'affectation des joueurs dans chaque équipe
     */
    public class ColorSpinnerAdapter extends ArrayAdapter<String> {

        private String[] colors;

        private ColorSpinnerAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            colors = objects;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, parent);
        }

        @Override
        public boolean isEnabled(int position){
            // A row is disabled only when its color's count equals playersPerTeam. For example,
            // with a team size of 2, a count of 2 disables the row, while a count of 1 or no entry
            // leaves it enabled.
            return !(colorCounts.size() != 0 && (colorCounts.get(colors[position]) != null && colorCounts.get(colors[position]) == playersPerTeam));
        }

        /**
         * Inflates a new row on every call without reusing convertView, so the dropdown and normal
         * views look the same.
         */
        private View getCustomView(int position, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.custom_spinner, parent, false);

            TextView tv = view.findViewById(R.id.tv_spinnervalue);
            String countText = "0/" + playersPerTeam;

            tv.setBackgroundColor(Color.parseColor(colors[position]));
            // Uses the same full-color test as isEnabled and fades a full color to 0.2 opacity.
            tv.setAlpha((colorCounts.size() != 0 && (colorCounts.get(colors[position]) != null && colorCounts.get(colors[position]) == playersPerTeam) ? 0.2f : 1.0f));

            // For example, a count of 1 with a team size of 3 shows 1/3, while a color with no
            // entry keeps 0/3.
            if ( colorCounts.size() != 0 && colorCounts.get(colors[position]) != null){
                countText = colorCounts.get(colors[position]) + "/" + playersPerTeam;
            }
            tv.setGravity(Gravity.CENTER);
            tv.setText(countText);

            return view;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // On associe l'activité au callback à implémenter
            callbacks = (TeamColorSpinnerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement TeamColorSpinnerCallbacks");
        }
    }
}
