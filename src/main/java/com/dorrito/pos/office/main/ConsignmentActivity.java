/*
 * Shows the consignment menu, with six buttons that all go to one click handler. The handler opens
 * booking, booking history, parcel search in deliver or return mode, parcel operations or the
 * loading sheet screen. The handover button starts hidden. It is shown only when the permission
 * list the dashboard saved to shared preferences holds a "Consignments" entry whose permission
 * name contains "update" and whose value is above zero.
 */
package com.dorrito.pos.office.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.dispatch.ParcelOperationActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class ConsignmentActivity extends BaseActivity implements View.OnClickListener {

    private SharedPreferences objSharedPreferences;

    // Widget
    private Button btnBookConsignment;
    private Button btnBookingHistory;
    private Button btnHandoverParcel;
    private Button btnReturnParcel;
    private Button btnGenerateLoadingSheet;
    private Button btnParcelOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consignment);

        // init reads "permission_list" through this field, so the preferences must be opened
        // before init runs.
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);

        init();

    }

    private void init(){

        this.btnBookConsignment = (Button) findViewById(R.id.btn_book_consignment);
        this.btnBookingHistory = (Button) findViewById(R.id.btn_booking_history_consignment);
        this.btnHandoverParcel = (Button)findViewById(R.id.btn_handover_parcel);
        this.btnReturnParcel = (Button) findViewById(R.id.btn_return_parcel);
        this.btnGenerateLoadingSheet = (Button) findViewById(R.id.btn_generate_loading_sheet);
        this.btnParcelOperation = (Button) findViewById(R.id.btn_parcel_operation);

        btnBookConsignment.setOnClickListener(ConsignmentActivity.this);
        btnBookingHistory.setOnClickListener(ConsignmentActivity.this);
        btnHandoverParcel.setOnClickListener(ConsignmentActivity.this);
        btnReturnParcel.setOnClickListener(ConsignmentActivity.this);
        btnGenerateLoadingSheet.setOnClickListener(ConsignmentActivity.this);
        btnParcelOperation.setOnClickListener(ConsignmentActivity.this);

        try {

            // The button is hidden before the scan and the loop can only show it, never hide it
            // again, so one matching entry is enough to show it.
            this.btnHandoverParcel.setVisibility(View.GONE);

            // When no list has been saved, the default value does not parse as an array and the
            // catch below keeps the button hidden.
            JSONArray arrPermission = new JSONArray(objSharedPreferences.getString("permission_list", ""));
            for (int index = 0; index < arrPermission.length(); index++) {
                // The package name is matched ignoring case, but the permission name is matched
                // with a case-sensitive substring test, so "canupdate" matches and "Update" does
                // not.
                if (arrPermission.getJSONObject(index).getString("package").equalsIgnoreCase("Consignments")) {
                    if (arrPermission.getJSONObject(index).getString("permissionName").contains("update")) {
                        if (arrPermission.getJSONObject(index).getInt("value") > 0) {
                            this.btnHandoverParcel.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            // An entry that lacks "package", "permissionName" or "value" also throws
            // JSONException, so one malformed entry hides the button even if an earlier entry had
            // shown it.
            this.btnHandoverParcel.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_book_consignment:

                Intent intent = new Intent(ConsignmentActivity.this, BusSearchActivity.class);
                intent.putExtra("flag", false);
                startActivity(intent);
                break;

            case R.id.btn_booking_history_consignment:

                startActivity(new Intent(ConsignmentActivity.this, ParcelBookingHistoryActivity.class));
                break;

            case R.id.btn_handover_parcel:

                // Handover and return share the "deliver" extra: true here, false for return, and
                // the search then opens the update-status or the return screen.
                startActivity(new Intent(ConsignmentActivity.this, ParcelSearchActivity.class).putExtra("deliver", true));
                break;

            case R.id.btn_return_parcel:

                startActivity(new Intent(ConsignmentActivity.this, ParcelSearchActivity.class).putExtra("deliver", false));
                break;

            case R.id.btn_parcel_operation:

                startActivity(new Intent(ConsignmentActivity.this, ParcelOperationActivity.class));
                break;

            case R.id.btn_generate_loading_sheet:

                startActivity(new Intent(ConsignmentActivity.this, GenerateLoadingSheetActivity.class));
                break;
        }
    }

    // Goes back to previous page
    public void backToPreviousPage(View v) {
        // Its public (View) signature is the form a layout's android:onClick attribute requires.
        finish();
    }
}
