package com.ck.molkky;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.g;
import androidx.preference.j;

/**
 * Preference screen for the game settings. It keeps the summaries of the two numeric preferences
 * in step with their stored strings, and it greys out the sound options while "SONNERIE" is off.
 */
public class FragmentMesPreferences extends g implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void Q1(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void p0(Bundle savedInstanceState) {
        super.p0(savedInstanceState);
        I1(R.xml.activity_mes_preferences);
        // Summaries are filled from storage here because onSharedPreferenceChanged only reports
        // changes made after the listener is registered.
        updatePreferenceSummary("SCORE_A_ATTEINDRE_PREF");
        updatePreferenceSummary("PALLIER_PREF");
        refreshSoundPreferences();
        final Preference scorePreference = j("SCORE_A_ATTEINDRE_PREF");
        final FragmentMesPreferences fragment = this;
        // A click opens a dialog instead of an inline editor. Request code 9000 tells this target
        // fragment that the reply concerns the score to reach.
        scorePreference.r0(new Preference.e_2() {
            @Override
            public boolean a(Preference preference) {
                AlertDialogFragment dialog = new AlertDialogFragment();
                dialog.C1(fragment, 9000);
                dialog.setDialogType("PREF");
                dialog.setPrefKey("SCORE_A_ATTEINDRE_PREF");
                dialog.setIconRes(android.R.drawable.ic_dialog_alert);
                dialog.setTitle(scorePreference.B().toString());
                dialog.setMessage(U(R.string.enterNewScoreToReachByDefault));
                dialog.T1(M(), "");
                return true;
            }
        });
        final Preference pallierPreference = j("PALLIER_PREF");
        pallierPreference.r0(new Preference.e_2() {
            @Override
            public boolean a(Preference preference) {
                AlertDialogFragment dialog = new AlertDialogFragment();
                // 9001 must stay distinct from 9000 so the two replies can be told apart.
                dialog.C1(fragment, 9001);
                dialog.setDialogType("PREF");
                dialog.setPrefKey("PALLIER_PREF");
                dialog.setIconRes(android.R.drawable.ic_dialog_alert);
                dialog.setTitle(pallierPreference.B().toString());
                dialog.setMessage(U(R.string.enterNewPallierByDefault));
                dialog.T1(M(), "");
                return true;
            }
        });
    }

    @Override
    public void F0() {
        super.F0();
        // Registration and removal sit in this pair of overrides, so the listener is only active
        // between them. A change made outside that window does not refresh a summary.
        j.b(s()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void K0() {
        super.K0();
        j.b(s()).registerOnSharedPreferenceChangeListener(this);
    }

    private void updatePreferenceSummary(String key) {
        int defValueFromRes;
        String strValeurPref;
        if (key.equals("SCORE_A_ATTEINDRE_PREF")) {
            defValueFromRes = R.integer.point_gagne_base;
        } else if (key.equals("PALLIER_PREF")) {
            defValueFromRes = R.integer.point_pallier_base;
        } else {
            defValueFromRes = 0;
        }
        SharedPreferences prefs = j.b(s());
        // These values are stored as strings, so the integer default is converted first. Storing
        // an int under these keys would make getString throw ClassCastException.
        strValeurPref = prefs.getString(key, Integer.toString(O().getInteger(defValueFromRes)));
        j(key).t0(strValeurPref);
    }

    /**
     * Only the two numeric keys are written, and any other key is ignored. apply() writes
     * asynchronously, and the change callback then refreshes the summary.
     */
    void savePreference(String key, String newValue) {
        String prefName = "";
        if (key.equals("SCORE_A_ATTEINDRE_PREF"))
            prefName = "SCORE_A_ATTEINDRE_PREF";
        else if (key.equals("PALLIER_PREF")) prefName = "PALLIER_PREF";
        else return;
        SharedPreferences prefs = j.b(s());
        SharedPreferences.Editor e = prefs.edit();
        e.putString(prefName, newValue);
        e.apply();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Checkbox preferences carry no value summary. Keys that have no preference on this screen
        // return null and are skipped.
        Preference connectionPref = j(key);
        if (connectionPref != null && !(connectionPref instanceof CheckBoxPreference))
            updatePreferenceSummary(key);
        if ("SONNERIE".equals(key)) refreshSoundPreferences();
    }

    /**
     * The enabled state and the layout switch together, and the _disabled layouts give the greyed
     * look. The default is true, so sounds count as on until "SONNERIE" is stored as false.
     */
    private void refreshSoundPreferences() {
        boolean soundRingEnabled = j.b(s()).getBoolean("SONNERIE", true);
        Preference gestionSonPreference = j("GESTION_SONS");
        Preference sonEnDangerPreference = j("SON_EN_DANGER_ACTIF");
        Preference sonPenalitePreference = j("SON_PENALITE_ACTIF");
        Preference sonZapPreference = j("SON_ZAP_ACTIF");
        gestionSonPreference.k0(soundRingEnabled);
        sonEnDangerPreference.k0(soundRingEnabled);
        sonPenalitePreference.k0(soundRingEnabled);
        sonZapPreference.k0(soundRingEnabled);
        if (soundRingEnabled) {
            gestionSonPreference.p0(R.layout.custom_lien_vers_intent_prefs);
            sonEnDangerPreference.p0(R.layout.custom_checkbox_prefs);
            sonPenalitePreference.p0(R.layout.custom_checkbox_prefs);
            sonZapPreference.p0(R.layout.custom_checkbox_prefs);
        } else {
            gestionSonPreference.p0(R.layout.custom_lien_vers_intent_prefs_disabled);
            sonEnDangerPreference.p0(R.layout.custom_checkbox_prefs_disabled);
            sonPenalitePreference.p0(R.layout.custom_checkbox_prefs_disabled);
            sonZapPreference.p0(R.layout.custom_checkbox_prefs_disabled);
        }
    }
}
