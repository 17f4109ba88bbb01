/*
 * Maintenance screen that shows the "message" string extra of its launching Intent as its only
 * content.
 */
package com.dorrito.pos.office.main;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;

/**
 * Maintenance screen opened by SplashActivity; it only shows the server's "message".
 */
public class MaintenanceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);
        ((TextView) findViewById(R.id.txt_message)).setText(getIntent().getStringExtra("message"));
    }
}
