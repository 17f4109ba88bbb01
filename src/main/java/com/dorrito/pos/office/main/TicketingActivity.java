/*
 * Acts as a ticketing menu: each button opens one ticketing screen, such as trip search, check-in,
 * booking history, advance booking or passenger manifest. The advance-booking button is hidden for
 * shuttle accounts, based on a saved preference.
 */
package com.dorrito.pos.office.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.dispatch.CheckInOutActivity;

public class TicketingActivity extends AppCompatActivity implements View.OnClickListener {
    private SharedPreferences objSharedPreferences;
    private Button btnGetTrip, btnBookingHistory,
            btnAdvanceBooking, btnPassengerManifest,btnCheckIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticketing);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        init();
    }

    private void init() {
        btnCheckIn = findViewById(R.id.btn_check_in);
        btnGetTrip = findViewById(R.id.btn_get_trip);
        btnBookingHistory = findViewById(R.id.btn_booking_history);
        btnAdvanceBooking = findViewById(R.id.btn_advance_booking);
        btnPassengerManifest = findViewById(R.id.btn_passenger_manifest);

        // A stored is_shuttle above 0 hides advance booking. Its click listener is still set, but
        // a GONE view cannot be clicked.
        if (objSharedPreferences.getInt("is_shuttle", 0) > 0) {

            btnAdvanceBooking.setVisibility(View.GONE);
        }

        btnGetTrip.setOnClickListener(this);
        btnCheckIn.setOnClickListener(this);
        btnBookingHistory.setOnClickListener(this);
        btnAdvanceBooking.setOnClickListener(this);
        btnPassengerManifest.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The button is chosen by view id. Any id not listed, such as a view other than these five
        // buttons, falls through and does nothing.
        switch (v.getId()) {
            case R.id.btn_get_trip:
                intent = new Intent(TicketingActivity.this, BusSearchActivity.class);
                // Trip search and check-in both receive the boolean extra "flag" set to true, and
                // the other three targets get no extras.
                intent.putExtra("flag", true);
                startActivity(intent);
                break;

            case R.id.btn_check_in:
                intent = new Intent(TicketingActivity.this, CheckInOutActivity.class);
                intent.putExtra("flag", true);
                startActivity(intent);
                break;
            case R.id.btn_booking_history:
                startActivity(new Intent(TicketingActivity.this, PassengerBookingHistoryActivity.class));
                break;
            case R.id.btn_advance_booking:
                startActivity(new Intent(TicketingActivity.this, TripListActivity.class));
                break;
            case R.id.btn_passenger_manifest:
                startActivity(new Intent(TicketingActivity.this, PassengerManifestActivity.class));
                break;
        }
    }

    /**
     * Its public void method(View) signature is the form the android:onClick layout attribute
     * requires, and it simply forwards to the back handling below.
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
