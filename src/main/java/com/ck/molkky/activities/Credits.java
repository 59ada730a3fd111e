/*
 * Shows the credits screen. It fills in the app version read from the package manager, plus fixed
 * author and contact text, and makes links clickable in any optional text views the layout
 * contains.
 */
package com.ck.molkky.activities;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.ck.molkky.R;

public class Credits extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);

        // Flag 0 asks only for basic package info, and versionName comes from the installed
        // package.
        String versionName;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            Log.e("VERSION INCONNUE",e.getMessage(), e);
            versionName = getString(R.string.infoUnknown);
        }

        TextView auteur = findViewById(R.id.auteur);
        // Hard-coded text is set directly rather than taken from a string resource, so it is not
        // translated.
        auteur.setText("DURAND Paul");
        TextView version = findViewById(R.id.version);
        version.setText(versionName);
        TextView contact = findViewById(R.id.contact);
        contact.setText("paul.durand@mail.example");
        TextView question = findViewById(R.id.question);
        // Each view is optional, because a layout variant may omit it; without this check,
        // setMovementMethod would throw on null. LinkMovementMethod makes links inside the text
        // respond to taps.
        if (question != null) {
            question.setMovementMethod(LinkMovementMethod.getInstance());
        }
        TextView delete = findViewById(R.id.delete);
        if (delete != null) {
            delete.setMovementMethod(LinkMovementMethod.getInstance());
        }
        TextView camera = findViewById(R.id.camera);
        if (camera != null) {
            camera.setMovementMethod(LinkMovementMethod.getInstance());
        }
        TextView edit = findViewById(R.id.edit);
        if (edit != null) {
            edit.setMovementMethod(LinkMovementMethod.getInstance());
        }
        TextView userNoPhoto = findViewById(R.id.userNoPhoto);
        if (userNoPhoto != null) {
            userNoPhoto.setMovementMethod(LinkMovementMethod.getInstance());
        }
        TextView ok = findViewById(R.id.ok);
        if (ok != null) {
            ok.setMovementMethod(LinkMovementMethod.getInstance());
        }
        TextView stats = findViewById(R.id.stats);
        if (stats != null) {
            stats.setMovementMethod(LinkMovementMethod.getInstance());
        }
        TextView gamesRules = findViewById(R.id.gamesRules);
        if (gamesRules != null) {
            gamesRules.setMovementMethod(LinkMovementMethod.getInstance());
        }
        TextView random = findViewById(R.id.random);
        if (random != null) {
            random.setMovementMethod(LinkMovementMethod.getInstance());
        }
        TextView logoApp = findViewById(R.id.logoApp);
        if (logoApp != null) {
            logoApp.setMovementMethod(LinkMovementMethod.getInstance());
        }
        TextView sounds = findViewById(R.id.sounds);
        if (sounds != null) {
            sounds.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // The same null-guarded link handling as the views above, applied to the privacy-policy
        // text view.
        TextView lienPolitiqueDeConfidentialite = findViewById(R.id.lienPolitiqueDeConfidentialite);
        if (lienPolitiqueDeConfidentialite != null) {
            lienPolitiqueDeConfidentialite.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
