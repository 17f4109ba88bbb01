/*
 * Serves as the home screen. It logs the user out when a required session value is missing from
 * shared preferences, and once per application process it reports the app version in the
 * background. init binds the tiles and starts two requests. The asynchronous permission-list call
 * saves terms, currency, penalty and permission data to preferences, sets the permission flags and
 * rearranges tile weights and visibility. A background task stores the payment-wise permission
 * response. Tiles open feature screens, with ticketing gated on a flag that only the permission
 * response sets. After that response, location permission is checked on GPS devices, then again on
 * every resume. Pressing back twice within two seconds exits.
 */
package com.dorrito.pos.office.main;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.application.OfficeApplication;
import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The "permission_list" saved here is the list the consignment screen reads to decide whether
     * to show its handover button.
     */
    private SharedPreferences objSharedPreferences;
    private LinearLayout linearLayoutTicketing;
    private LinearLayout linearLayoutConsignment;
    private LinearLayout linearLayoutGenerateExpenses;
    private LinearLayout linearLayoutReports;
    private LinearLayout linearLayoutCommunication;
    private LinearLayout linearLayoutRequestCommission;
    private LinearLayout linearLayoutDispatch;
    private LinearLayout linearLayoutVehicleQueue;
    private LinearLayout linearLayoutReconciliation;
    private LinearLayout linearLayoutDashboard;
    private RelativeLayout progressBarCenter;

    /**
     * Set by the first back press and cleared 2000 ms later by a posted runnable.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Stays false until the permission response has been processed, so onResume does not check
     * location before the first check in the callback.
     */
    private boolean boolInitial = false;
    /**
     * Not reset per response, and updated by every matching Expenses entry, so the last such entry
     * decides its value.
     */
    private boolean boolCreateExpense = false;
    /**
     * Defaults to false, so tapping Ticketing before the permission response arrives, or after it
     * fails, shows the not-authorized toast.
     */
    private boolean boolBookingPermission;
    private boolean boolSummaryPermission = false;
    private boolean boolAssignBus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);

        // A missing key defaults to 2, which fails the test and forces logout. Stored values 0 or
        // 1 pass, so a session saved without this key is treated as stale.
        if (objSharedPreferences.getInt("is_shuttle", 2) > 1) {
            Toast.makeText(DashboardActivity.this, "Please login again to renew your session", Toast.LENGTH_LONG).show();
            Constant.logoutUser(DashboardActivity.this);
            // Returning here skips init, so no tile is bound and no request is started.
            return;
        } else if (objSharedPreferences.getString("currency_detail", "").length() <= 0) {
            Toast.makeText(DashboardActivity.this, "Please login again to renew your session", Toast.LENGTH_LONG).show();
            Constant.logoutUser(DashboardActivity.this);
            return;
        } else if (objSharedPreferences.getString("user_designation", "").length() <= 0) {
            Toast.makeText(DashboardActivity.this, "Please login again to renew your session", Toast.LENGTH_LONG).show();
            Constant.logoutUser(DashboardActivity.this);
            return;
        }

        // The flag lives on the application object rather than the activity, so recreating the
        // dashboard does not report the version again in the same process.
        OfficeApplication app = (OfficeApplication) getApplicationContext();
        if (!app.isBoolVersionUpdated()){
            new UpdateVersion(DashboardActivity.this).execute();
            // Set right after the task starts rather than on success, so a failed report is not
            // retried until the process restarts.
            app.setBoolVersionUpdated(true);
        }

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume the permission response has not arrived yet, so the check waits for
        // the callback. Later resumes, such as returning from the settings screen, check again.
        if (boolInitial){
            if (Constant.isGPSSupported(DashboardActivity.this))
                validatePermissions();
        }
    }

    private void init() {

        DatabaseHelper objHelper = new DatabaseHelper(DashboardActivity.this);
        objHelper.getPassengerManifestOrBookingHistory();

        this.linearLayoutTicketing = (LinearLayout) findViewById(R.id.linear_layout_ticketing);
        this.linearLayoutConsignment = (LinearLayout) findViewById(R.id.linear_layout_consignment);
        this.linearLayoutGenerateExpenses = (LinearLayout) findViewById(R.id.linear_layout_generate_expense);
        this.linearLayoutReports = (LinearLayout) findViewById(R.id.linear_layout_generate_reports);
        this.linearLayoutCommunication = (LinearLayout) findViewById(R.id.linear_layout_communication);
        this.linearLayoutRequestCommission = (LinearLayout) findViewById(R.id.linear_layout_cash_transfer);
        this.linearLayoutDispatch = (LinearLayout)findViewById(R.id.linear_layout_dispatch);
        this.linearLayoutVehicleQueue = (LinearLayout) findViewById(R.id.linear_layout_vehicle_queue);
        this.linearLayoutReconciliation = (LinearLayout) findViewById(R.id.linear_layout_reconciliation);
        this.linearLayoutDashboard = (LinearLayout) findViewById(R.id.linear_layout_dashboard);
        this.progressBarCenter = (RelativeLayout) findViewById(R.id.progress_bar_center);

        // Three tiles at 1.33 each take about the 4.00 of weight that four tiles at 1.00 take in
        // the shuttle layout, so they fill the gap left by the hidden vehicle queue.
        if (objSharedPreferences.getInt("is_shuttle", 0) == 0) {
            // Not a shuttle: no vehicle queue
            ((LinearLayout.LayoutParams) linearLayoutReports.getLayoutParams()).weight = 1.33f;
            ((LinearLayout.LayoutParams) linearLayoutGenerateExpenses.getLayoutParams()).weight = 1.33f;
            ((LinearLayout.LayoutParams) linearLayoutDispatch.getLayoutParams()).weight = 1.33f;
            linearLayoutVehicleQueue.setVisibility(View.GONE);
        }

        // The layout set just above is provisional; the callback rewrites weights and visibility
        // once the response arrives.
        fetchPermissionList();

        // Runs in parallel with the permission request; its result is only stored in preferences,
        // and nothing on this screen waits for it.
        new FetchPaymentWisePermission().execute();

        this.linearLayoutTicketing.setOnClickListener(DashboardActivity.this);
        this.linearLayoutConsignment.setOnClickListener(DashboardActivity.this);
        this.linearLayoutGenerateExpenses.setOnClickListener(DashboardActivity.this);
        this.linearLayoutReports.setOnClickListener(DashboardActivity.this);
        this.linearLayoutCommunication.setOnClickListener(DashboardActivity.this);
        this.linearLayoutRequestCommission.setOnClickListener(DashboardActivity.this);
        this.linearLayoutDispatch.setOnClickListener(DashboardActivity.this);
        this.linearLayoutVehicleQueue.setOnClickListener(DashboardActivity.this);
        this.linearLayoutReconciliation.setOnClickListener(DashboardActivity.this);
        this.linearLayoutDashboard.setOnClickListener(DashboardActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_layout_ticketing:

                // Read at tap time, so the answer reflects the latest permission response
                // processed.
                if (boolBookingPermission){
                    startActivity(new Intent(DashboardActivity.this, TicketingActivity.class));
                }else{
                    Toast.makeText(DashboardActivity.this, "You are not authorized to perform this action." +
                            "\nPlease contact your admin.", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.linear_layout_consignment:
                startActivity(new Intent(DashboardActivity.this, ConsignmentActivity.class));
                break;

            case R.id.linear_layout_generate_expense:
                startActivity(new Intent(DashboardActivity.this, ExpenseActivity.class));
                break;

            case R.id.linear_layout_generate_reports:
                startActivity(new Intent(DashboardActivity.this, ReportsActivity.class));
                break;

            case R.id.linear_layout_communication:
                startActivity(new Intent(DashboardActivity.this, ConversationActivity.class));
                break;

            case R.id.linear_layout_cash_transfer:
                startActivity(new Intent(DashboardActivity.this, BankOperationActivity.class));
                break;

            case R.id.linear_layout_dispatch:
                startActivity(new Intent(DashboardActivity.this, DispatchActivity.class));
                break;

            case R.id.linear_layout_vehicle_queue:
                startActivity(new Intent(DashboardActivity.this, VehicleQueueActivity.class));
                break;

            case R.id.linear_layout_reconciliation:
                startActivity(new Intent(DashboardActivity.this, ReconciliationActivity.class));
                break;

            case R.id.linear_layout_dashboard:
                startActivity(new Intent(DashboardActivity.this, ReportDashboardActivity.class));
                break;
        }
    }

    /**
     * Runs a blocking Retrofit call on the AsyncTask worker thread. The server reply is only
     * printed, and each caught exception is logged and dropped.
     */
    private class UpdateVersion extends AsyncTask<Void, Void, Void>{

        private Context objContext;

        public UpdateVersion(Context objContext) {
            this.objContext = objContext;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // The package name comes from the outer activity, while the PackageManager comes
                // from the context passed in.
                PackageInfo pInfo = objContext.getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = pInfo.versionName;

                JSONObject objParam = new JSONObject().put("version", version);
                System.out.println("Final Version Param=>" + objParam.toString());

                CallApi service = RetrofitClient.getClient().create(CallApi.class);
                RequestBody requestVersionParam = RequestBody.create(MediaType.parse("application/json"), objParam.toString());
                Call<ResponseBody> call = service.updateAppVersion(Constant.getApiHeader(objContext), requestVersionParam);
                // execute() blocks until the reply arrives, which is allowed here because
                // doInBackground runs off the main thread.
                Response<ResponseBody> responseVersion = call.execute();
                String strVersionResponse = Constant.getParseResponse(objContext, responseVersion);

                System.out.println("Final Version Result=>" + strVersionResponse);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Saves the raw parsed response under the key "payment_wise_premission", spelled as written,
     * so readers must use that exact key.
     */
    private class FetchPaymentWisePermission extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                CallApi service = RetrofitClient.getClient().create(CallApi.class);
                Call<ResponseBody> call = service.getPaymentWisePermission(Constant.getApiHeader(DashboardActivity.this));
                Response<ResponseBody> response = call.execute();
                String strResponse = Constant.getParseResponse(DashboardActivity.this, response);

                System.out.println("Final Payment=>" + strResponse);

                // commit() writes synchronously, which is acceptable on this worker thread. An
                // IOException skips the write and leaves any earlier value in place.
                objSharedPreferences.edit()
                        .putString("payment_wise_premission", strResponse)
                        .commit();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    // Fetches the permission list and arranges the dashboard tiles by it
    private void fetchPermissionList() {

        // This catch covers only building and enqueuing the request. Errors while parsing the
        // reply are handled inside the callback.
        try {
            showProgressBar();

            CallApi service = RetrofitClient.getClient().create(CallApi.class);
            Call<ResponseBody> call = service.getPermissionList(Constant.getApiHeader(DashboardActivity.this));
            // On Android, Retrofit delivers these callbacks on the main thread, which is why the
            // callback can change views directly.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The spinner is hidden before parsing, so it disappears even when the reply
                    // is malformed.
                    hideProgressBar();
                    try {

                        String strResponse = Constant.getParseResponse(DashboardActivity.this, response);
                        JSONObject objResponse = new JSONObject(strResponse);
                        JSONArray arrPermission = objResponse.getJSONArray("permissionList");

                        // These three flags are cleared so a repeat response starts from no
                        // permission. boolCreateExpense is not cleared and keeps its earlier value
                        // unless an Expenses entry appears.
                        boolBookingPermission = false;
                        boolSummaryPermission = false;
                        boolAssignBus = false;

                        boolean boolIsVerificationCode = false;

                        // Absent means false. Present means true only for a value above zero; for
                        // example, 1 gives true and 0 gives false.
                        if (objResponse.has("corporateVerificationCode")){
                            boolIsVerificationCode = objResponse.getInt("corporateVerificationCode") > 0;
                        }

                        boolean boolPassengerTemperature = false;

                        String strTicketTerms = "";
                        String strParcelTerms = "";

                        // When the list is absent, both terms stay empty and the saves below
                        // overwrite any terms stored earlier.
                        if (objResponse.has("termConditionList")) {

                            JSONArray arrTerms = objResponse.getJSONArray("termConditionList");

                            // Keys are matched ignoring case. When two entries share a key, the
                            // later one wins.
                            for (int index = 0; index < arrTerms.length(); index++) {
                                if (arrTerms.getJSONObject(index).getString("key").equalsIgnoreCase("ticket")) {
                                    strTicketTerms = arrTerms.getJSONObject(index).getString("value");
                                } else if (arrTerms.getJSONObject(index).getString("key").equalsIgnoreCase("parcel")) {
                                    strParcelTerms = arrTerms.getJSONObject(index).getString("value");
                                }
                            }
                        }

                        if (objResponse.has("passengerTemperature")){
                            boolPassengerTemperature = objResponse.getBoolean("passengerTemperature");
                        }

                        // All values go through one editor and one commit. If "user_currencyId" or
                        // "ticketPenaltyList" is absent, getString throws before commit, so
                        // nothing is saved and the tile layout from init is kept.
                        objSharedPreferences.edit()
                                .putString("terms", strTicketTerms)
                                .putString("terms_parcel", strParcelTerms)
                                .putInt("user_currency_id", Integer.parseInt(objResponse.getString("user_currencyId")))
                                .putBoolean("verification_code", boolIsVerificationCode)
                                .putBoolean("temperature_permission", boolPassengerTemperature)
                                .putString("penalty_list", objResponse.getString("ticketPenaltyList"))
                                .putString("permission_list", arrPermission.toString())
                                .commit();

                        boolean boolViewUser = false;
                        boolean boolViewSalesReport = false;
                        boolean boolViewVehicleCollection = false;

                        // Checks Permission
                        for (int index = 0; index < arrPermission.length(); index++) {

                            // Package tests mix case-sensitive contains() with equalsIgnoreCase,
                            // so "Dispatch Office" matches here, while "Reconciliation" matches
                            // the reconciliation test only because case is ignored.
                            if (arrPermission.getJSONObject(index).getString("package").contains("Dispatch")) {
                                if (arrPermission.getJSONObject(index).getString("permissionName").contains("assignBus")) {
                                    if (arrPermission.getJSONObject(index).getInt("value") > 0) {
                                        boolAssignBus = true;
                                    }
                                }
                            }

                            if (arrPermission.getJSONObject(index).getString("package").contains("userStatus")) {
                                if (arrPermission.getJSONObject(index).getString("permissionName").contains("view")) {
                                    if (arrPermission.getJSONObject(index).getInt("value") > 0) {
                                        boolViewUser = true;
                                    }
                                }
                            }

                            if (arrPermission.getJSONObject(index).getString("package").equalsIgnoreCase("reconciliation")) {
                                if (arrPermission.getJSONObject(index).getString("permissionName").equalsIgnoreCase("summary")) {
                                    if (arrPermission.getJSONObject(index).getInt("value") > 0) {
                                        boolSummaryPermission = true;
                                    }
                                }
                            }

                            if (arrPermission.getJSONObject(index).getString("package").equalsIgnoreCase("booking")) {
                                if (arrPermission.getJSONObject(index).getString("permissionName").contains("create")) {
                                    if (arrPermission.getJSONObject(index).getInt("value") > 0) {
                                        boolBookingPermission = true;
                                    }
                                }
                            }

                            // Unlike the other flags, this one is both set and cleared. With
                            // entries valued 1 and then 0, the result is false, because the last
                            // matching entry decides.
                            if (arrPermission.getJSONObject(index).getString("package").contains("Expenses")) {
                                if (arrPermission.getJSONObject(index).getString("permissionName").contains("create")) {
                                    if (arrPermission.getJSONObject(index).getInt("value") > 0) {
                                        boolCreateExpense = true;
                                    } else {
                                        boolCreateExpense = false;
                                    }
                                }
                            }

                            if (arrPermission.getJSONObject(index).getString("package").contains("Sales Report")){
                                if (arrPermission.getJSONObject(index).getString("permissionName").contains("index")){
                                    if (arrPermission.getJSONObject(index).getInt("value") > 0){
                                        boolViewSalesReport = true;
                                    }
                                }
                            }

                            if (arrPermission.getJSONObject(index).getString("package").contains("Collection Report")){
                                if (arrPermission.getJSONObject(index).getString("permissionName").contains("vehicleCollection")){
                                    if (arrPermission.getJSONObject(index).getInt("value") > 0){
                                        boolViewVehicleCollection = true;
                                    }
                                }
                            }
                        }

                        // Without assign-bus, reports and expenses share the row at 2.00 each,
                        // dispatch and vehicle queue are hidden, and the expense tile shows only
                        // with create permission.
                        if (!boolAssignBus) {
                            // No Assign Bus Permission
                            // Shortcut Measure - Reports, Create Expenses
                            ((LinearLayout.LayoutParams) linearLayoutReports.getLayoutParams()).weight = 2.00f;
                            ((LinearLayout.LayoutParams) linearLayoutGenerateExpenses.getLayoutParams()).weight = 2.00f;

                            // The expense tile is the one tile this callback can make visible
                            // again after hiding it.
                            if (boolCreateExpense){
                                linearLayoutGenerateExpenses.setVisibility(View.VISIBLE);
                            }else{
                                linearLayoutGenerateExpenses.setVisibility(View.GONE);
                            }

                            linearLayoutVehicleQueue.setVisibility(View.GONE);
                            linearLayoutDispatch.setVisibility(View.GONE);
                        } else {
                            // Has Assign Bus Permission
                            if (objSharedPreferences.getInt("is_shuttle", 0) == 0) {
                                // Shortcut Measure = 1) Create Expenses, Reports, Dispatch 2) Reports, Dispatch
                                if (boolCreateExpense){
                                    ((LinearLayout.LayoutParams) linearLayoutReports.getLayoutParams()).weight = 1.33f;
                                    ((LinearLayout.LayoutParams) linearLayoutGenerateExpenses.getLayoutParams()).weight = 1.33f;
                                    ((LinearLayout.LayoutParams) linearLayoutDispatch.getLayoutParams()).weight = 1.33f;
                                    // In the non-shuttle layout, the vehicle queue is hidden
                                    // whether or not expenses are shown. When expenses are
                                    // missing, only reports and dispatch remain at 1.33 each.
                                    linearLayoutVehicleQueue.setVisibility(View.GONE);
                                }else{
                                    ((LinearLayout.LayoutParams) linearLayoutReports.getLayoutParams()).weight = 1.33f;
                                    ((LinearLayout.LayoutParams) linearLayoutDispatch.getLayoutParams()).weight = 1.33f;
                                    linearLayoutGenerateExpenses.setVisibility(View.GONE);
                                    linearLayoutVehicleQueue.setVisibility(View.GONE);
                                }
                            } else {
                                // Is Shuttle
                                // Shortcut Measure = 1) Create Expenses, Reports, Dispatch, Vehicle Queue 2) Reports, Dispatch, Vehicle Queue
                                if (boolCreateExpense){
                                    // The shuttle layout with expenses shows four tiles at 1.00
                                    // each.
                                    linearLayoutGenerateExpenses.setVisibility(View.VISIBLE);
                                    ((LinearLayout.LayoutParams) linearLayoutReports.getLayoutParams()).weight = 1.00f;
                                    ((LinearLayout.LayoutParams) linearLayoutGenerateExpenses.getLayoutParams()).weight = 1.00f;
                                    ((LinearLayout.LayoutParams) linearLayoutDispatch.getLayoutParams()).weight = 1.00f;
                                    ((LinearLayout.LayoutParams) linearLayoutVehicleQueue.getLayoutParams()).weight = 1.00f;
                                }else{
                                    ((LinearLayout.LayoutParams) linearLayoutReports.getLayoutParams()).weight = 1.33f;
                                    ((LinearLayout.LayoutParams) linearLayoutDispatch.getLayoutParams()).weight = 1.33f;
                                    ((LinearLayout.LayoutParams) linearLayoutVehicleQueue.getLayoutParams()).weight = 1.33f;
                                    // Without expense permission, the three remaining shuttle
                                    // tiles take 1.33 each.
                                    linearLayoutGenerateExpenses.setVisibility(View.GONE);
                                }
                            }
                        }

                        // With the reconciliation summary permission, three tiles share the row at
                        // 1.00. Without it, the dashboard tile is hidden and the other two widen
                        // to 1.50.
                        if (boolSummaryPermission) {
                            ((LinearLayout.LayoutParams) linearLayoutTicketing.getLayoutParams()).weight = 1.00f;
                            ((LinearLayout.LayoutParams) linearLayoutConsignment.getLayoutParams()).weight = 1.00f;
                            ((LinearLayout.LayoutParams) linearLayoutDashboard.getLayoutParams()).weight = 1.00f;
                        } else {
                            ((LinearLayout.LayoutParams) linearLayoutTicketing.getLayoutParams()).weight = 1.50f;
                            ((LinearLayout.LayoutParams) linearLayoutConsignment.getLayoutParams()).weight = 1.50f;
                            linearLayoutDashboard.setVisibility(View.GONE);
                        }

                        // The designation was already checked to be non-empty in onCreate before
                        // init ran.
                        String strDesignation = objSharedPreferences.getString("user_designation", "");

                        // The four designations are compared ignoring case, so "Director" and
                        // "DIRECTOR" both count.
                        boolean boolDirector = strDesignation.equalsIgnoreCase("director") || strDesignation.equalsIgnoreCase("generalManager")
                                || strDesignation.equalsIgnoreCase("accountant") || strDesignation.equalsIgnoreCase("auditor");

                        System.out.println("Final View User=>" + boolViewUser + "==>" + boolViewSalesReport);

                        // Reconciliation is hidden only when all four tests fail. For example, an
                        // "accountant" with no matching permissions still sees it.
                        if (!boolViewUser && !boolViewSalesReport && !boolDirector && !boolViewVehicleCollection) {
                            ((LinearLayout.LayoutParams) linearLayoutRequestCommission.getLayoutParams()).weight = 1.50f;
                            ((LinearLayout.LayoutParams) linearLayoutCommunication.getLayoutParams()).weight = 1.50f;
                            linearLayoutReconciliation.setVisibility(View.GONE);
                        }

                        // Set before the check so every later onResume repeats it.
                        boolInitial = true;
                        if (Constant.isGPSSupported(DashboardActivity.this))
                            validatePermissions();  // To check location permission

                    } catch (JSONException e) {
                        // A JSON error leaves boolInitial false, so no location prompt happens now
                        // or on resume. The flags cleared above stay false.
                        e.printStackTrace();
                    }
                }

                // A network failure only hides the spinner. The flags keep their defaults, so
                // Ticketing stays refused.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressBar();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void validatePermissions() {

        // The dialog appears only when fine location is not granted.
        boolean boolIsPermissionAllowed = Constant.selfPermissionGranted(DashboardActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (!boolIsPermissionAllowed) {
            AlertDialog.Builder objAlertDialogBuilder = new AlertDialog.Builder(DashboardActivity.this);
            objAlertDialogBuilder.setTitle("Warning");
            objAlertDialogBuilder.setMessage("Please turn on Location permission at [Setting] > [Permission]");
            // The dialog cannot be dismissed by back or an outside tap. Its only button opens
            // settings, and onResume checks again when the user returns.
            objAlertDialogBuilder.setCancelable(false);
            objAlertDialogBuilder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Settings opens the details page of the package named in this URI.
                    Uri uri = Uri.fromParts("package", "com.dorrito.pos.office", null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
            AlertDialog objAlertDialog = objAlertDialogBuilder.create();
            objAlertDialog.show();
        }

    }

    /**
     * Relies on init having bound progressBarCenter before fetchPermissionList runs.
     */
    private void showProgressBar() {
        this.progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        this.progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Its public (View) signature is the form a layout's android:onClick attribute requires.
     */
    public void viewMyAccount(View v) {
        startActivity(new Intent(DashboardActivity.this, MyAccountActivity.class));
    }

    @Override
    public void onBackPressed() {

        // finishAffinity closes this activity and those below it in the task that share its
        // affinity.
        if (doubleBackToExitPressedOnce) {
            finishAffinity();
            return;
        }

        // For example, a press at 0 s shows the toast, a press at 1.5 s exits, and a press at 2.5
        // s would show the toast again instead.
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // The Handler binds to the calling thread's looper, here the main thread, so the reset
        // runs on the same thread that reads the flag.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

}
