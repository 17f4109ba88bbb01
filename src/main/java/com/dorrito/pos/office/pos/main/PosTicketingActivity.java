/*
 * Shows a ticketing menu of four buttons that open the check-in, check-out, trip search and
 * booking-history screens. onCreate reads preferences and wires the buttons in init. When the
 * network is available, it then starts a PassengerSync task with argument 2 and ignores the
 * result. If no trip is assigned, all four buttons are disabled, the layout is dimmed and a dialog
 * is shown.
 */
package com.dorrito.pos.office.pos.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.pos.util.PassengerSync;
import com.dorrito.pos.office.util.Constant;

/**
 * This activity is used to show the ticketing menu (Check-in, Check-out, Get trip and
 * Booking history).
 */
public class PosTicketingActivity extends AppCompatActivity implements View.OnClickListener {

    private SharedPreferences objSharedPreferences;
    private Button btnCheckIn, btnCheckOut,  btnBookingHistory;
    private Button btnGetTrip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticketing_pos);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

        init();

        if (Constant.isNetworkAvailable(this)) {
            // The task runs in the background; the empty callback means the menu neither waits for
            // nor reacts to its result.
            new PassengerSync(this, 2, new PassengerSync.TaskCallback() {
                @Override
                public void taskComplete(boolean result) {

                }
            }).execute();
        }
    }

    /**
     * Initialize UI elements
     */
    private void init() {

        btnCheckIn = findViewById(R.id.btn_check_in);
        btnCheckOut = findViewById(R.id.btn_check_out);
        btnGetTrip = findViewById(R.id.btn_get_trip);
        btnBookingHistory = findViewById(R.id.btn_booking_history);

        btnCheckIn.setOnClickListener(this);
        btnGetTrip.setOnClickListener(this);
        btnCheckOut.setOnClickListener(this);
        btnBookingHistory.setOnClickListener(this);

        // trip_id defaults to 0, so a missing value counts as no trip; the sync above still runs
        // even when no trip is assigned.
        if (objSharedPreferences.getInt("trip_id", 0) <= 0) {
            btnCheckOut.setEnabled(false);
            btnBookingHistory.setEnabled(false);
            btnCheckIn.setEnabled(false);
            btnGetTrip.setEnabled(false);
            // Half opacity makes the disabled menu look inactive; the buttons themselves are
            // already disabled above.
            findViewById(R.id.ticketing_layout).setAlpha(.5f);
            Constant.displayNoAssignedTripDialog(this);
        }

    }

    /**
     * Overridden method is to handle view click events
     *
     * @param view : It is Clicked View component
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_check_in:
                Intent checkInIntent = new Intent(this, PosPassengerCheckInOutActivity.class);
                // Check-in and check-out open the same screen, and the boolean "flag" extra picks
                // the mode: true for check-in, false for check-out.
                checkInIntent.putExtra("flag", true);
                startActivity(checkInIntent);
                break;
            case R.id.btn_check_out:
                Intent checkOutIntent = new Intent(this, PosPassengerCheckInOutActivity.class);
                checkOutIntent.putExtra("flag", false);
                startActivity(checkOutIntent);
                break;
            case R.id.btn_get_trip:
                Intent getTripIntent = new Intent(this, PosBusSearchActivity.class);
                getTripIntent.putExtra("flag", true);
                startActivity(getTripIntent);
                break;
            case R.id.btn_booking_history:
                startActivity(new Intent(this, PosPassengerBookingHistoryActivity.class));
                break;
        }
    }

    /**
     * Method is for back to previous page
     *
     * @param view
     */
    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    /**
     * Method is to handle back press event
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
