/*
 * Settings screen that only inflates activity_mes_preferences, so everything it shows comes from
 * that layout.
 */
package com.ck.molkky.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ck.molkky.R;

public class MesPreferencesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mes_preferences);
    }
}
