/*
 * Shows the conductor's point-of-sale dashboard once the stored session has been checked, and
 * links each tile to its screen. onCreate first reads the shared preferences. A session that fails
 * the check is synced and logged out, and setup is skipped. Otherwise init loads the views and
 * starts the location session. It also starts two background calls: one for the notification badge
 * count and one for the duplicate-print flags. It may also refresh the assigned trip. Trip details
 * come from the server when online. Otherwise they come from the copy of the last server response
 * stored in the local database. Both paths write the trip, bus and location keys into the same
 * preferences that the other screens read.
 */
package com.dorrito.pos.office.pos.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.allenliu.badgeview.BadgeFactory;
import com.allenliu.badgeview.BadgeView;
import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.applozic.mobicommons.people.contact.Contact;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.service.UploadData;
import com.dorrito.pos.office.pos.plugin.bgloc.DeviceLocationProvider;
import com.dorrito.pos.office.pos.util.PassengerSync;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the dashboard tiles, the session state and the badge. It acts as the click listener for
 * all six tiles.
 */
public class PosDashboardActivity extends PosBaseActivity implements View.OnClickListener {


    private LinearLayout linearLayoutTicketing, linearLayoutConsignment, linearLayoutPassengerManifest,
            linearLayoutExpense, linearLayoutReports, linearLayoutCommunication;
    /**
     * Set by the first back press and cleared by a delayed task after 2000 ms, so only a second
     * press inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private SharedPreferences objSharedPreferences;
    private RelativeLayout progressBarCenter;
    /**
     * Set to true once a logout has been started, so that the badge, view setup and network
     * refreshes in onCreate and onResume are skipped.
     */
    private boolean boolLogOut = false;
    private DatabaseHelper objDatabaseHelper;
    private BadgeView objBadgeView;
    /**
     * Written by FetchNotificationCount on a worker thread and read in onPostExecute on the UI
     * thread. It keeps its previous value when the request or parsing fails.
     */
    private int intNotificationCount;
    private ImageView btnNotification;

    /**
     * Static, so it is shared across instances. It is reset to false each time a dashboard is
     * created.
     */
    public static boolean boolAlert;

    private List<Contact> arrobjContacts;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_pos);

        // Same preferences file that the session, trip and print-permission keys below are read
        // from and written to.
        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        objDatabaseHelper = new DatabaseHelper(this);

        PosDashboardActivity.boolAlert = false;

        // A session missing any of the expected preferences is synced and logged out
        if (objSharedPreferences.getString("currency_detail", "").length() > 0) {
            // When offline, neither missing key causes a logout: boolLogOut stays false and the
            // dashboard opens normally.
            if (!objSharedPreferences.contains("duplicate_print_flag")) {
                if (Constant.isNetworkAvailable(this)) {
                    boolLogOut = true;
                    syncAndLogOut();
                }
            } else {
                if (!objSharedPreferences.contains("verification_code")) {
                    if (Constant.isNetworkAvailable(this)) {
                        boolLogOut = true;
                        syncAndLogOut();
                    }
                }
            }
        } else {
            // With no currency detail, the logout is immediate and nothing is synced first, even
            // when a network is available.
            boolLogOut = true;
            Toast.makeText(PosDashboardActivity.this, "Please login again to renew your session", Toast.LENGTH_LONG).show();
            Constant.logoutUser(PosDashboardActivity.this);
        }
        if (!boolLogOut) {
            // The badge must exist before init, because FetchNotificationCount.onPostExecute binds
            // it to the notification icon without a null check.
            objBadgeView = BadgeFactory.create(this)
                    .setTextColor(Color.WHITE)
                    .setWidthAndHeight(20, 20)
                    .setBadgeBackground(Color.RED)
                    .setTextSize(14)
                    .setBadgeGravity(Gravity.TOP | Gravity.RIGHT)
                    .setShape(1)
                    .setSpace(2, 0);

            init();
        }

    }

    /**
     * Blocks the screen with a non-cancelable dialog while PassengerSync runs, then logs out
     * whatever result flag the task reports.
     */
    private void syncAndLogOut() {
        final ProgressDialog objProgressDialog = new ProgressDialog(this);
        objProgressDialog.setMessage("Syncing data..."+"\nPlease wait");
        objProgressDialog.setCancelable(false);
        objProgressDialog.show();
        PassengerSync objPassengerSync = new PassengerSync(this, 7, new PassengerSync.TaskCallback() {
            @Override
            public void taskComplete(boolean flag) {
                // The callback may arrive off the main thread, so dismissing the dialog, showing
                // the toast and logging out are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        objProgressDialog.dismiss();
                        Toast.makeText(PosDashboardActivity.this, "Please login again to renew your session", Toast.LENGTH_LONG).show();
                        Constant.logoutUser(PosDashboardActivity.this);
                    }
                });

            }
        });
        objPassengerSync.execute();
    }

    /**
     * Runs only for a session that passed the checks in onCreate. The views must be looked up here
     * before refreshTripDetails, because it may show or hide progressBarCenter.
     */
    private void init() {
        linearLayoutTicketing = (LinearLayout) findViewById(R.id.linear_layout_ticketing);
        linearLayoutConsignment = (LinearLayout) findViewById(R.id.linear_layout_consignment);
        linearLayoutPassengerManifest = (LinearLayout) findViewById(R.id.linear_layout_passenger_manifest);
        linearLayoutExpense = (LinearLayout) findViewById(R.id.linear_layout_expense);
        linearLayoutReports = (LinearLayout) findViewById(R.id.linear_layout_generate_reports);
        linearLayoutCommunication = (LinearLayout) findViewById(R.id.linear_layout_communication);
        progressBarCenter = (RelativeLayout) findViewById(R.id.progress_bar_center);

        btnNotification = (ImageView) findViewById(R.id.img_notification);

        // The device's location is recorded through the conductor's session where allowed.
        if (Constant.selfPermissionGranted(this, android.Manifest.permission.ACCESS_FINE_LOCATION))
            DeviceLocationProvider.startSession(this);

        // Both background calls are skipped when offline, so the badge and the print flags keep
        // their last values.
        if (Constant.isNetworkAvailable(this)) {
            new FetchNotificationCount().execute();
            new UpdatePrintPermission().execute();
        }


        // The trip refresh runs only while app_open_flag is true. Each handled outcome of
        // refreshTripDetails and fetchAssignedTripDetail writes it back to false, so a later
        // recreation of the dashboard does not refresh again until the flag is set elsewhere.
        if (objSharedPreferences.getBoolean("app_open_flag", false))
            refreshTripDetails();

        linearLayoutTicketing.setOnClickListener(this);
        linearLayoutConsignment.setOnClickListener(this);
        linearLayoutPassengerManifest.setOnClickListener(this);
        linearLayoutExpense.setOnClickListener(this);
        linearLayoutReports.setOnClickListener(this);
        linearLayoutCommunication.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (!boolLogOut) {
            if (objBadgeView != null)
                objBadgeView.unbind();
            if (Constant.isNetworkAvailable(this)) {
                new FetchNotificationCount().execute();
                new UpdatePrintPermission().execute();
            }
        }

    }

    /**
     * Online, the trip is fetched from the server. Offline, the JSON saved by
     * fetchAssignedTripDetail is parsed instead. An empty stored string means there is no trip, so
     * the preferences are cleared and the "no trip" dialog is shown.
     */
    private void refreshTripDetails() {
        if (Constant.isNetworkAvailable(PosDashboardActivity.this))
            fetchAssignedTripDetail();
        else {
            try {
                String strTripDetail = objDatabaseHelper.getTripDetailsPos();
                if (strTripDetail.length() > 0) {
                    JSONObject objResult = new JSONObject(strTripDetail);
                    hideProgressBar();
                    SharedPreferences.Editor objEditor = objSharedPreferences.edit();
                    objEditor.putBoolean("app_open_flag", false);
                    // For example,
                    // {"tripinfo":{"tripid":"12","tripcode":"T1","bus_info":{"id":"5","reg_no":"R1"}}}
                    // stores trip_id 12, trip_code T1, bus_id 5 and bus_register_number R1. Unlike
                    // the online path, schedule_flag is left as it was.
                    objEditor.putInt("trip_id", Integer.parseInt(objResult.getJSONObject("tripinfo").getString("tripid")));
                    objEditor.putString("trip_code", objResult.getJSONObject("tripinfo").getString("tripcode"));
                    objEditor.putInt("bus_id", Integer.parseInt(objResult.getJSONObject("tripinfo").getJSONObject("bus_info").getString("id")));
                    objEditor.putString("bus_register_number", objResult.getJSONObject("tripinfo").getJSONObject("bus_info").getString("reg_no"));
                    objEditor.putBoolean("location_flag", true);
                    objEditor.commit();
                    Constant.displayAssignedTripDialog(this, objResult.getJSONObject("tripinfo").getString("tripcode"),
                            objResult.getJSONObject("tripinfo").getJSONObject("bus_info").getString("reg_no"));
                } else {
                    resetPreference();
                    Constant.displayNoAssignedTripDialog(this);
                }
            }catch (JSONException e)
            {
                e.printStackTrace();
                hideProgressBar();
                // A malformed stored response clears the trip preferences but shows no dialog.
                resetPreference();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent objIntent;
        switch (v.getId()) {
            case R.id.linear_layout_ticketing:
                objIntent = new Intent(this, PosTicketingActivity.class);
                break;
            case R.id.linear_layout_consignment:
                objIntent = new Intent(this, PosConsignmentActivity.class);
                break;
            case R.id.linear_layout_passenger_manifest:
                objIntent = new Intent(this, PosPassengerManifestActivity.class);
                break;
            case R.id.linear_layout_expense:
                objIntent = new Intent(this, PosExpenseActivity.class);
                break;
            case R.id.linear_layout_generate_reports:
                objIntent = new Intent(this, PosReportsActivity.class);
                break;
            case R.id.linear_layout_communication:
                objIntent = new Intent(this, ConversationActivity.class);
                break;
            default:
                objIntent = new Intent(this, PosConsignmentActivity.class);
        }
        startActivity(objIntent);
    }

    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);

    }

    /**
     * The request is asynchronous. The progress bar stays visible until onResponse or onFailure
     * hides it, and Retrofit delivers those callbacks on the main thread, so the views and dialogs
     * can be touched directly.
     */
    private void fetchAssignedTripDetail() {
        showProgressBar();
        PosCallApi objPosCallApi = RetrofitClient.getClient().create(PosCallApi.class);
        objPosCallApi.getAssignedTripPos(objSharedPreferences.getString("api_token", ""))

                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The whole body is kept as a string, so the same text can be stored in
                        // the database for the offline path.
                        String strResponse = Constant.getParseResponse(PosDashboardActivity.this, response);
                        try {
                            JSONObject objResult = new JSONObject(strResponse);
                            hideProgressBar();

                            if (objResult.getBoolean("isSuccess")) {
                                SharedPreferences.Editor objEditor = objSharedPreferences.edit();
                                objEditor.putBoolean("app_open_flag", false);
                                objEditor.putInt("trip_id", Integer.parseInt(objResult.getJSONObject("tripinfo").getString("tripid")));
                                objEditor.putString("trip_code", objResult.getJSONObject("tripinfo").getString("tripcode"));
                                objEditor.putInt("bus_id", Integer.parseInt(objResult.getJSONObject("tripinfo").getJSONObject("bus_info").getString("id")));
                                objEditor.putString("bus_register_number", objResult.getJSONObject("tripinfo").getJSONObject("bus_info").getString("reg_no"));
                                objEditor.putBoolean("location_flag", true);
                                // Any scheduleStatus equal to "yes", ignoring case, sets
                                // schedule_flag to true. Any other value sets it to false.
                                if (objResult.getJSONObject("tripinfo").getString("scheduleStatus").equalsIgnoreCase("yes")) {
                                    objEditor.putBoolean("schedule_flag", true);
                                } else {
                                    objEditor.putBoolean("schedule_flag", false);
                                }
                                // commit writes synchronously, so the trip keys are saved before
                                // the database update and the upload service below read them.
                                objEditor.commit();

                                // For a trip id already stored, only its saved response is
                                // updated. A new trip id first empties trip_table_pos, so the
                                // table holds a single trip, which is the one getTripDetailsPos
                                // returns when offline.
                                if (objDatabaseHelper.validateTripIdPos(Integer.parseInt(objResult.getJSONObject("tripinfo").getString("tripid"))))
                                    objDatabaseHelper.updateTripIdPos(Integer.parseInt(objResult.getJSONObject("tripinfo").getString("tripid")), strResponse);
                                else {
                                    objDatabaseHelper.deleteAllRecords("trip_table_pos");
                                    objDatabaseHelper.insertTripDetailsPos(Integer.parseInt(objResult.getJSONObject("tripinfo").getString("tripid")), strResponse);
                                }
                                Constant.displayAssignedTripDialog(PosDashboardActivity.this, objResult.getJSONObject("tripinfo").getString("tripcode"),
                                        objResult.getJSONObject("tripinfo").getJSONObject("bus_info").getString("reg_no"));

                                // UploadData is started only after a trip has been assigned and
                                // saved.
                                Intent objIntent = new Intent(PosDashboardActivity.this, UploadData.class);
                                startService(objIntent);
                            } else {
                                // A response with isSuccess false is treated as having no assigned
                                // trip.
                                resetPreference();
                                Constant.displayNoAssignedTripDialog(PosDashboardActivity.this);
                            }
                        } catch (JSONException objJSONException) {
                            objJSONException.printStackTrace();
                            hideProgressBar();
                            resetPreference();
                        }


                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        hideProgressBar();
                        resetPreference();
                        Constant.displayNoAssignedTripDialog(PosDashboardActivity.this);

                    }
                });
    }

    /**
     * Clears every trip and bus key to zero or empty and turns off location_flag. It also clears
     * app_open_flag, so the startup refresh is not repeated.
     */
    private void resetPreference() {
        objSharedPreferences.getBoolean("location_flag", true);
        SharedPreferences.Editor objEditor = objSharedPreferences.edit();
        objEditor.putBoolean("app_open_flag", false);
        objEditor.putInt("trip_id", 0);
        objEditor.putString("trip_code", "");
        objEditor.putInt("bus_id", 0);
        objEditor.putString("bus_register_number", "");
        objEditor.putBoolean("location_flag", false);
        objEditor.commit();
    }

    /**
     * Handler for a layout click attribute, so it must stay public, return void and take a single
     * View. Page 1 is passed to the cash-forward screen as the "page" extra.
     */
    public void redirectToCashForward(View objView) {
        Intent objIntent = new Intent(PosDashboardActivity.this, PosCashForwardActivity.class);
        objIntent.putExtra("page", 1);
        startActivity(objIntent);
    }

    public void viewMyAccount(View objView) {
        startActivity(new Intent(PosDashboardActivity.this, PosMyAccountActivity.class));
    }

    /**
     * Same logic as refreshTripDetails, but started by the user from the layout and not gated by
     * app_open_flag, so it can be run at any time.
     */
    public void syncAccount(View objView) {
        if (Constant.isNetworkAvailable(PosDashboardActivity.this))
            fetchAssignedTripDetail();
        else {


            try {
                String strTripDetail = objDatabaseHelper.getTripDetailsPos();
                if (strTripDetail.length() > 0) {
                    JSONObject objResult = new JSONObject(strTripDetail);
                    hideProgressBar();
                    SharedPreferences.Editor objEditor = objSharedPreferences.edit();
                    objEditor.putBoolean("app_open_flag", false);
                    objEditor.putInt("trip_id", Integer.parseInt(objResult.getJSONObject("tripinfo").getString("tripid")));
                    objEditor.putString("trip_code", objResult.getJSONObject("tripinfo").getString("tripcode"));
                    objEditor.putInt("bus_id", Integer.parseInt(objResult.getJSONObject("tripinfo").getJSONObject("bus_info").getString("id")));
                    objEditor.putString("bus_register_number", objResult.getJSONObject("tripinfo").getJSONObject("bus_info").getString("reg_no"));
                    objEditor.putBoolean("location_flag", true);
                    objEditor.commit();
                    Constant.displayAssignedTripDialog(this, objResult.getJSONObject("tripinfo").getString("tripcode"),
                            objResult.getJSONObject("tripinfo").getJSONObject("bus_info").getString("reg_no"));
                } else {
                    resetPreference();
                    Constant.displayNoAssignedTripDialog(this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                hideProgressBar();
                resetPreference();
            }
        }
    }

    /**
     * Runs the count request synchronously on the AsyncTask worker thread, then shows the badge on
     * the UI thread.
     */
    private class FetchNotificationCount extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            PosCallApi objPosCallApi = RetrofitClient.getClient().create(PosCallApi.class);
            Call<ResponseBody> objCall = objPosCallApi.getNotificationCountPos(objSharedPreferences.getString("api_token", ""));
            try {
                Response<ResponseBody> objResponse = objCall.execute();
                String strResponse = Constant.getParseResponse(PosDashboardActivity.this, objResponse);
                System.out.println("Final Result Count==>" + strResponse);
                JSONObject objResult = new JSONObject(strResponse);
                if (objResult.getBoolean("isSuccess")) {
                    // pending_status arrives as a string. A non-numeric value throws
                    // NumberFormatException, which neither catch block handles.
                    intNotificationCount = Integer.parseInt(objResult.getString("pending_status"));
                } else {
                    intNotificationCount = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A count of zero or less leaves the badge unbound, as onResume left it.
            if (intNotificationCount > 0) {
                objBadgeView.setBadgeCount(intNotificationCount);
                objBadgeView.bind(btnNotification);
            }
        }
    }

    /**
     * doInBackground only enqueues the request and returns at once. The real work happens in the
     * Retrofit callback after the task has already finished.
     */
    private class UpdatePrintPermission extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            PosCallApi objPosCallApi = RetrofitClient.getClient().create(PosCallApi.class);
            objPosCallApi.fetchPrintPermissionPos(objSharedPreferences.getString("api_token", "")).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String strResponse = Constant.getParseResponse(PosDashboardActivity.this, response);
                        JSONObject objResult = new JSONObject(strResponse);
                        // Any count above zero allows duplicate ticket printing. Storing
                        // duplicate_print_flag also creates the key that onCreate checks for, so a
                        // later launch passes the first session check.
                        if (objResult.getInt("duplicate_ticket_print") > 0) {
                            objSharedPreferences.edit().putBoolean("duplicate_print_flag", true).commit();
                        } else {
                            objSharedPreferences.edit().putBoolean("duplicate_print_flag", false).commit();
                        }
                        // Duplicate parcel print flag
                        if (objResult.getInt("duplicate_parcel_print") > 0) {
                            objSharedPreferences.edit().putBoolean("parcel_duplicate_print_flag", true).commit();
                        } else {
                            objSharedPreferences.edit().putBoolean("parcel_duplicate_print_flag", false).commit();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            finishAffinity();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // The Handler is bound to the main looper, so the flag is reset on the UI thread, the same
        // thread that reads it.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

}
