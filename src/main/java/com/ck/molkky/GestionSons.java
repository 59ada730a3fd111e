/*
 * Shows the titles of the three chosen game sounds (danger, elimination, zap) and lets the user
 * pick or reset them. Tapping a row starts SelectionSonsActivity with request code 987 and that
 * sound's key. On an OK result, all three titles are reread from the default SharedPreferences.
 * The reset button removes the three id keys and their "TITRE_" keys, after which each title shows
 * the "-------" placeholder. One listener class routes all four clicks by view id.
 */
package com.ck.molkky;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ck.molkky.activities.SelectionSonsActivity;

public class GestionSons extends Activity {

    private TextView sonDangerTitle;
    private TextView sonZapTitle;
    private TextView sonPenaliteTitle;
    private Button reinitButton;

    /**
     * Holds no state, so giving each view its own instance behaves like sharing one. It calls the
     * enclosing activity's methods, such as startActivityForResult, and uses its title fields.
     */
    private final class SoundClickListener implements View.OnClickListener {
        private void resetSoundSettings() {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            // The six removals are committed before the rereads below. The rereads therefore find
            // no title and fall back to "-------".
            if (sp != null) {
                sp.edit().remove("SON_EN_DANGER").commit();
                sp.edit().remove("SON_ELIMINATION").commit();
                sp.edit().remove("SON_ZAP").commit();
                sp.edit().remove("TITRE_SON_EN_DANGER").commit();
                sp.edit().remove("TITRE_SON_ELIMINATION").commit();
                sp.edit().remove("TITRE_SON_ZAP").commit();
                //Show the default titles
                sonDangerTitle.setText(sp.getString("TITRE_SON_EN_DANGER",
                        "-------"));
                sonPenaliteTitle.setText(sp.getString("TITRE_SON_ELIMINATION",
                        "-------"));
                sonZapTitle.setText(sp.getString("TITRE_SON_ZAP", "-------"));
            }
        }

        private void chooseSound(String key) {
            Intent sonActivityIntent = new Intent(getApplicationContext(),
                    SelectionSonsActivity.class);
            Bundle bundle = new Bundle();
            // FragmentSelectionSon reads this key from "NOM_SON" inside "BUNDLE". It stores the
            // choice under the key and under "TITRE_" plus the key, for example "TITRE_SON_ZAP",
            // which this activity displays.
            bundle.putString("NOM_SON", key);
            sonActivityIntent.putExtra("BUNDLE", bundle);
            startActivityForResult(sonActivityIntent, 987);
        }

        @Override
        public void onClick(View v) {
            String soundKey = "";
            switch (v.getId()) {
                // Reset returns here, so no picker is launched; an unlisted view id also returns
                // without launching.
                case R.id.bReinitPrefsSons:
                    resetSoundSettings();
                    return;
                case R.id.layoutSonDanger:
                    soundKey = "SON_EN_DANGER";
                    break;
                case R.id.layoutSonPenalite:
                    soundKey = "SON_ELIMINATION";
                    break;
                case R.id.layoutSonZap:
                    soundKey = "SON_ZAP";
                    break;
                default:
                    return;
            }
            chooseSound(soundKey);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gestion_sons);
        sonDangerTitle = findViewById(R.id.tvSonDanger);
        sonPenaliteTitle = findViewById(R.id.tvSonPenalite);
        sonZapTitle = findViewById(R.id.tvSonZap);
        reinitButton = findViewById(R.id.bReinitPrefsSons);
        LinearLayout sonEnDanger = findViewById(R.id.layoutSonDanger);
        LinearLayout sonPenalite = findViewById(R.id.layoutSonPenalite);
        LinearLayout sonZap = findViewById(R.id.layoutSonZap);
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // "-------" is shown for any sound that has no stored title yet.
        String titreEnDanger = sp.getString("TITRE_SON_EN_DANGER", "-------");
        String titrePenalite = sp.getString("TITRE_SON_ELIMINATION", "-------");
        String titreZap = sp.getString("TITRE_SON_ZAP", "-------");
        sonDangerTitle.setText(titreEnDanger);
        sonPenaliteTitle.setText(titrePenalite);
        sonZapTitle.setText(titreZap);
        sonEnDanger.setOnClickListener(new SoundClickListener());
        sonPenalite.setOnClickListener(new SoundClickListener());
        sonZap.setOnClickListener(new SoundClickListener());
        reinitButton.setOnClickListener(new SoundClickListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result's data is not read, so all three titles are reread regardless of which one
        // changed. A cancelled pick leaves them as they were.
        if (resultCode == RESULT_OK && requestCode == 987) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            if (sp != null) {
                sonDangerTitle.setText(sp.getString("TITRE_SON_EN_DANGER",
                        "-------"));
                sonPenaliteTitle.setText(sp.getString("TITRE_SON_ELIMINATION",
                        "-------"));
                sonZapTitle.setText(sp.getString("TITRE_SON_ZAP", "-------"));
            }
        }
    }

}
