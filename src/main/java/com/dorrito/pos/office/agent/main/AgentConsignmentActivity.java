/*
 * Agent consignment menu: it inflates the consignment layout and registers itself as click
 * listener for its two buttons. A tap either opens the bus search screen with a false "flag" extra
 * or opens the parcel booking history screen.
 */
package com.dorrito.pos.office.agent.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorrito.pos.office.R;

public class AgentConsignmentActivity extends AgentBaseActivity implements View.OnClickListener {

    private Button btnBookingHistory, btnBookConsignment;
    private SharedPreferences objSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consignment_agent);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

        // init must run after setContentView, because findViewById searches the inflated layout;
        // called earlier, it would return null and setOnClickListener would throw.
        init();
    }

    private void init() {
        btnBookConsignment = findViewById(R.id.btn_book_consignment);
        btnBookingHistory = findViewById(R.id.btn_booking_history_consignment);

        btnBookConsignment.setOnClickListener(this);
        btnBookingHistory.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view id other than the two buttons matches no case and the tap does nothing.
        switch (v.getId()) {
            case R.id.btn_book_consignment: {
                Intent intent = new Intent(this, AgentBusSearchActivity.class);
                // The booking path sends the boolean "flag" extra as false, so the key and type
                // must match what the bus search screen reads.
                intent.putExtra("flag", false);
                startActivity(intent);
            }
            break;
            case R.id.btn_booking_history_consignment: {
                startActivity(new Intent(this, AgentParcelBookingHistoryActivity.class));
            }
            break;
        }
    }

    /* Back button click */
    public void backToPreviousPage(View view) {
        finish();
    }
}
