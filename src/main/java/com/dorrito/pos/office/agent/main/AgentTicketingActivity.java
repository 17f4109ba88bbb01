/*
 * Agent ticketing menu: one click listener opens trip search, booking history or the passenger
 * manifest according to the id of the button pressed.
 */
package com.dorrito.pos.office.agent.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;

public class AgentTicketingActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btnGetTrip;
    private Button btnBookingHistory;
    private SharedPreferences objSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticketing_agent);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

        init();
    }

    private void init() {
        btnGetTrip = (Button) findViewById(R.id.btn_get_trip);
        btnBookingHistory = (Button) findViewById(R.id.btn_booking_history);

        btnGetTrip.setOnClickListener(this);
        btnBookingHistory.setOnClickListener(this);
        // The manifest button is wired without a field because the listener identifies it by its
        // id alone.
        findViewById(R.id.btn_passenger_manifest).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent objIntent;

        switch (view.getId()) {
            case R.id.btn_get_trip:
                objIntent = new Intent(this, AgentBusSearchActivity.class);
                // The search screen receives a boolean extra named flag set to true.
                objIntent.putExtra("flag", true);
                startActivity(objIntent);
                break;

            case R.id.btn_booking_history:
                objIntent = new Intent(this, AgentPassengerBookingHistoryActivity.class);
                startActivity(objIntent);
                break;

            // Opens AgentPassengerManifestActivity, which loads today's manifest itself, so no
            // extras are passed.
            case R.id.btn_passenger_manifest:
                startActivity(new Intent(this, AgentPassengerManifestActivity.class));
                break;
        }
    }

    /**
     * Routes the view's click through onBackPressed so it ends the screen the same way the system
     * back key does.
     */
    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
