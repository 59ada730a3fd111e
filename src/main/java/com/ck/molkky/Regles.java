/*
 * An activity that does nothing but show the activity_regles layout when it is created; it keeps
 * no state of its own.
 */
package com.ck.molkky;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Affiche les règles du Mölkky.
 */
public class Regles extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regles);
    }
}
