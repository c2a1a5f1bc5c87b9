/*
 * Reads the stored endpoint map once in onCreate and writes three of its entries into text views.
 * Nothing refreshes them while the screen stays open.
 */
package com.cyrizo.verikode.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.db.AppDatabaseHelper;

import com.cyrizo.verikode.R;

import java.util.HashMap;

/**
 * Shows where the app's data comes from: the stored endpoint's base link, its stored form and the
 * config address. HomeFragment opens it on the code "0103".
 */
public class SourceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source);
        setTitle(R.string.source_title);

        HashMap endpoint = new AppDatabaseHelper(this).getEndpoint();
        show(R.id.source_link, endpoint.get("link"));
        show(R.id.source_url, endpoint.get("url"));
        show(R.id.source_splash, endpoint.get("splash"));
    }

    // Keys without a stored endpoint hold null, shown as "-".
    private void show(int id, Object value) {
        TextView textView = findViewById(id);
        // Each value is shown through toString, so the stored form appears as kept, with only null
        // turned into the dash.
        textView.setText(value == null ? "-" : value.toString());
    }
}
