/*
 * Hub screen for parcel and consignment work, opening the booking search, check-in, check-out,
 * history and loading-sheet screens. On creation it reads the saved trip_id. With no positive
 * trip, the screen is dimmed, a click-blocking view is shown and a no-trip dialog appears;
 * otherwise a PassengerSync task starts if the network is up. Each creation also refreshes two
 * duplicate-print permission flags in shared preferences from the server.
 */
package com.dorrito.pos.office.pos.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.util.PassengerSync;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PosConsignmentActivity extends PosBaseActivity {

    /**
     * Opened from "pos_office_preferences" in onCreate; read for trip_id and api_token, and
     * written with the two print flags.
     */
    private SharedPreferences objSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consignment_pos);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        init();

        // Runs after init whether or not a trip is assigned.
        UpdatePrintPermission UpdatePrintPermission = new UpdatePrintPermission();
        UpdatePrintPermission.execute();
    }

    private void init() {
        // Zero, a negative id, or a missing key (default 0) all count as no assigned trip.
        if(objSharedPreferences.getInt("trip_id", 0) <= 0){
            // The overlay view is made visible to intercept clicks, and the content is dimmed to
            // half opacity.
            findViewById(R.id.btn_disable_ui_click).setVisibility(View.VISIBLE);
            findViewById(R.id.consignment_layout).setAlpha(0.5f);
            Constant.displayNoAssignedTripDialog(this);
        } else {
            if (Constant.isNetworkAvailable(this)) {
                // The 5 is passed to PassengerSync as given; the callback only prints a line and
                // ignores the success value.
                PassengerSync task = new PassengerSync(PosConsignmentActivity.this, 5, new PassengerSync.TaskCallback() {
                    @Override
                    public void taskComplete(boolean success) {
                        System.out.println("Final updated");
                    }
                });
                task.execute();
            }
        }
    }

    public void searchCity(View view) {
        Intent intent = new Intent(PosConsignmentActivity.this, PosBusSearchActivity.class);
        intent.putExtra("flag", false);
        startActivity(intent);
    }

    /**
     * Check-in and check-out open the same activity and differ only in the boolean "flag" extra:
     * true for check-in, false for check-out.
     */
    public void parcelCheckIn(View view) {
        Intent intent = new Intent(PosConsignmentActivity.this, PosParcelCheckInOutActivity.class);
        intent.putExtra("flag", true);
        startActivity(intent);
    }

    public void parcelCheckOut(View view) {
        Intent intent = new Intent(PosConsignmentActivity.this, PosParcelCheckInOutActivity.class);
        intent.putExtra("flag", false);
        startActivity(intent);
    }

    public void parcelBookingHistory(View view) {
        Intent intent = new Intent(PosConsignmentActivity.this, PosParcelBookingHistoryActivity.class);
        startActivity(intent);
    }

    public void parcelLoadingSheet(View view) {
        startActivity(new Intent(PosConsignmentActivity.this, PosLoadingSheetActivity.class));
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * doInBackground only queues the call; Retrofit's enqueue returns at once and runs the request
     * asynchronously, so the result is handled in the callback rather than by the task.
     */
    private class UpdatePrintPermission extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            PosCallApi objApi = RetrofitClient.getClient().create(PosCallApi.class);
            Call<ResponseBody> updatePrintPermission = objApi.fetchPrintPermissionPos(objSharedPreferences.getString("api_token", ""));
            updatePrintPermission.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String r = Constant.getParseResponse(PosConsignmentActivity.this, response);
                        JSONObject objRes = new JSONObject(r);
                        // Any count above zero stores true, while zero or a negative count stores
                        // false, so each refresh overwrites the previous value. If
                        // duplicate_ticket_print is missing, JSONException skips both writes; if
                        // only duplicate_parcel_print is missing, the ticket flag is still saved.
                        if(objRes.getInt("duplicate_ticket_print") > 0){
                            objSharedPreferences.edit().putBoolean("duplicate_print_flag", true).commit();
                        } else {
                            objSharedPreferences.edit().putBoolean("duplicate_print_flag", false).commit();
                        }
                        if(objRes.getInt("duplicate_parcel_print") > 0){
                            objSharedPreferences.edit().putBoolean("parcel_duplicate_print_flag", true).commit();
                        } else {
                            objSharedPreferences.edit().putBoolean("parcel_duplicate_print_flag", false).commit();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A failed request leaves the saved flags as they were.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
            return null;
        }
    }
}
