/*
 * Shows the app's preference screen from an XML resource and keeps the summaries of the
 * score-to-reach and pallier entries equal to their stored string values. Tapping either entry
 * opens an AlertDialogFragment of type "PREF", targeted at this fragment and given that entry's
 * key. While the fragment is resumed it listens to the default SharedPreferences. Any stored
 * change then refreshes the matching summary, and a change of "SONNERIE" enables or greys out the
 * four sound entries. savePreference writes a new value for one of the two keys.
 */
package com.ck.molkky;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

public class FragmentMesPreferences extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resource must be loaded before the summary updates and lookups below, which find
        // every entry by key.
        addPreferencesFromResource(R.xml.activity_mes_preferences);
        updatePreferenceSummary("SCORE_A_ATTEINDRE_PREF");
        updatePreferenceSummary("PALLIER_PREF");
        refreshSoundPreferences();
        final Preference scorePreference = findPreference("SCORE_A_ATTEINDRE_PREF");
        final FragmentMesPreferences fragment = this;
        scorePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialogFragment dialog = new AlertDialogFragment();
                // Each dialog gets its own request code with this fragment as target: 9000 here
                // and 9001 for the pallier dialog.
                dialog.setTargetFragment(fragment, 9000);
                dialog.setDialogType("PREF");
                dialog.setPrefKey("SCORE_A_ATTEINDRE_PREF");
                dialog.setIconRes(android.R.drawable.ic_dialog_alert);
                dialog.setTitle(scorePreference.getTitle().toString());
                dialog.setMessage(getString(R.string.enterNewScoreToReachByDefault));
                dialog.show(getParentFragmentManager(), "");
                return true;
            }
        });
        final Preference pallierPreference = findPreference("PALLIER_PREF");
        pallierPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialogFragment dialog = new AlertDialogFragment();
                dialog.setTargetFragment(fragment, 9001);
                dialog.setDialogType("PREF");
                dialog.setPrefKey("PALLIER_PREF");
                dialog.setIconRes(android.R.drawable.ic_dialog_alert);
                dialog.setTitle(pallierPreference.getTitle().toString());
                dialog.setMessage(getString(R.string.enterNewPallierByDefault));
                dialog.show(getParentFragmentManager(), "");
                return true;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so summaries react to stored changes only
        // while the screen is in front.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Both values are kept as strings. When nothing is stored yet, the integer resource default is
     * turned into text, so a resource holding 50 gives the summary "50". Any other key leaves the
     * resource id at 0.
     */
    private void updatePreferenceSummary(String key) {
        int defaultValueResId;
        String strValeurPref;
        if (key.equals("SCORE_A_ATTEINDRE_PREF")) {
            defaultValueResId = R.integer.point_gagne_base;
        } else if (key.equals("PALLIER_PREF")) {
            defaultValueResId = R.integer.point_pallier_base;
        } else {
            defaultValueResId = 0;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        strValeurPref = prefs.getString(key, Integer.toString(getResources().getInteger(defaultValueResId)));
        findPreference(key).setSummary(strValeurPref);
    }

    /**
     * Writes only the two known keys; any other key returns without touching the preferences.
     * apply updates memory at once and disk in the background, and the change reaches
     * onSharedPreferenceChanged, which refreshes the summary.
     */
    void savePreference(String key, String newValue) {
        String prefName = "";
        if (key.equals("SCORE_A_ATTEINDRE_PREF"))
            prefName = "SCORE_A_ATTEINDRE_PREF";
        else if (key.equals("PALLIER_PREF")) prefName = "PALLIER_PREF";
        else return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefName, newValue);
        editor.apply();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference is null for keys not on this screen, such as sound choices stored in the
        // same preferences by the song picker. Checkbox entries are skipped because they hold
        // booleans, and getString on a boolean value throws ClassCastException.
        Preference changedPreference = findPreference(key);
        if (changedPreference != null && !(changedPreference instanceof CheckBoxPreference))
            updatePreferenceSummary(key);
        if ("SONNERIE".equals(key)) refreshSoundPreferences();
    }

    /**
     * Reads "SONNERIE" as a boolean defaulting to true, so with nothing stored the four entries
     * are enabled. All four keys must exist in the XML, or setEnabled fails on null. Each entry
     * gets both the enabled flag and the matching normal or "_disabled" layout, so the look and
     * state stay in step.
     */
    private void refreshSoundPreferences() {
        boolean soundRingEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("SONNERIE", true);
        Preference gestionSonPreference = findPreference("GESTION_SONS");
        Preference sonEnDangerPreference = findPreference("SON_EN_DANGER_ACTIF");
        Preference sonPenalitePreference = findPreference("SON_PENALITE_ACTIF");
        Preference sonZapPreference = findPreference("SON_ZAP_ACTIF");
        gestionSonPreference.setEnabled(soundRingEnabled);
        sonEnDangerPreference.setEnabled(soundRingEnabled);
        sonPenalitePreference.setEnabled(soundRingEnabled);
        sonZapPreference.setEnabled(soundRingEnabled);
        if (soundRingEnabled) {
            gestionSonPreference.setLayoutResource(R.layout.custom_lien_vers_intent_prefs);
            sonEnDangerPreference.setLayoutResource(R.layout.custom_checkbox_prefs);
            sonPenalitePreference.setLayoutResource(R.layout.custom_checkbox_prefs);
            sonZapPreference.setLayoutResource(R.layout.custom_checkbox_prefs);
        } else {
            gestionSonPreference.setLayoutResource(R.layout.custom_lien_vers_intent_prefs_disabled);
            sonEnDangerPreference.setLayoutResource(R.layout.custom_checkbox_prefs_disabled);
            sonPenalitePreference.setLayoutResource(R.layout.custom_checkbox_prefs_disabled);
            sonZapPreference.setLayoutResource(R.layout.custom_checkbox_prefs_disabled);
        }
    }
}
