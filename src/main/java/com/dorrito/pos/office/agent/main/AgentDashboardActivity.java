/*
 * Agent home screen: it checks for a stored session, reports the app version once per process,
 * wires six navigation tiles and loads the agent's permission list. onCreate logs the user out and
 * stops if "currency_detail" is empty. Otherwise a background UpdateVersion task may run, and init
 * starts fetchPermissionList, whose callback saves the permission JSON and currency id to shared
 * preferences, sets boolInitial and may check location permission. From then on, onResume repeats
 * that check each time the screen returns. Back must be pressed twice within two seconds to leave
 * the app.
 */
package com.dorrito.pos.office.agent.main;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.dorrito.pos.office.agent.interfaces.AgentCallApi;
import com.dorrito.pos.office.application.OfficeApplication;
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

public class AgentDashboardActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout linearLayoutCashTransfer, linearLayoutTicketing, linearLayoutConsignment, linearLayoutReports, linearLayoutCommunication, linearLayoutRequestCommission;
    private boolean doubleBackToExitPressedOnce = false;
    private RelativeLayout progressBarCenter;
    private SharedPreferences objSharedPreferences;
    /**
     * Stays false until the permission-list request gets a response, so onResume skips the
     * location check on first start and leaves that first check to the fetch callback.
     */
    private boolean boolInitial = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_agent);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

        // A missing key reads as "" here, length 0, so the user is sent to log in again. The
        // return skips init, so the tiles are never wired; onResume still runs, but boolInitial is
        // false, so it touches nothing.
        if (objSharedPreferences.getString("currency_detail", "").length() <= 0) {
            Toast.makeText(this, "Please login again to renew your session", Toast.LENGTH_LONG).show();
            Constant.logoutUser(this);
            return;
        }

        // The flag is kept on the application object, so recreating this activity does not resend
        // the version. It is set right after execute starts, whether or not the upload later
        // succeeds.
        final OfficeApplication objOfficeApplication = (OfficeApplication) this.getApplicationContext();
        if (!objOfficeApplication.isBoolVersionUpdated()) {
            new UpdateVersion(this).execute();
            objOfficeApplication.setBoolVersionUpdated(true);
        }

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first onResume, which follows onCreate directly, this is still false. Once the
        // fetch callback has run, coming back from another screen such as system settings
        // re-checks the permission.
        if (boolInitial) {
            if (Constant.isGPSSupported(this)) {
                validatePermissions();
            }
        }
    }

    private void init() {
        linearLayoutTicketing = findViewById(R.id.linear_layout_ticketing);
        linearLayoutConsignment = findViewById(R.id.linear_layout_consignment);
        // The tile with id linear_layout_passenger_manifest is held in linearLayoutCashTransfer,
        // and onClick sends it to AgentBankOperationActivity.
        linearLayoutCashTransfer = findViewById(R.id.linear_layout_passenger_manifest);
        linearLayoutReports = findViewById(R.id.linear_layout_generate_reports);
        linearLayoutCommunication = findViewById(R.id.linear_layout_communication);
        linearLayoutRequestCommission = findViewById(R.id.linear_layout_comission_request);
        progressBarCenter = findViewById(R.id.progress_bar_center);

        linearLayoutTicketing.setOnClickListener(this);
        linearLayoutConsignment.setOnClickListener(this);
        linearLayoutCashTransfer.setOnClickListener(this);
        linearLayoutReports.setOnClickListener(this);
        linearLayoutCommunication.setOnClickListener(this);
        linearLayoutRequestCommission.setOnClickListener(this);

        // The fetch starts last, so progressBarCenter is already found when showProgressBar runs.
        fetchPermissionList();
    }

    private void fetchPermissionList() {
        try {
            showProgressBar();

            AgentCallApi objAPIService = RetrofitClient.getClient().create(AgentCallApi.class);
            // The token comes from preferences and is an empty string if none is stored; the
            // request is queued, and the callbacks run later on the main thread.
            objAPIService.getPermissionList(objSharedPreferences.getString("api_token", "")).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    hideProgressBar();

                    try {
                        String strResponse = Constant.getParseResponse(AgentDashboardActivity.this, response);
                        JSONObject jsonObject = new JSONObject(strResponse);
                        JSONArray jsonArray = jsonObject.getJSONArray("permissionList");

                        // Both values go in one commit, evaluated only after parseInt. If a key is
                        // missing, or parsing throws first, nothing is saved. commit writes
                        // synchronously on the main thread.
                        objSharedPreferences.edit()
                                .putString("permission_list", jsonArray.toString())
                                .putInt("user_currency_id", Integer.parseInt(jsonObject.getString("user_currencyId")))
                                .commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // This is set even when parsing failed, so later onResume calls still check
                    // location.
                    boolInitial = true;

                    if (Constant.isGPSSupported(AgentDashboardActivity.this)) {
                        validatePermissions();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A failed request only hides the spinner. boolInitial stays false, so this
                    // activity instance never runs the location check.
                    hideProgressBar();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This shows a dialog only when fine location is not granted. setCancelable(false) blocks the
     * back key and outside taps, so its single Setting button is the only way to dismiss it.
     */
    private void validatePermissions() {
        // check permission
        if (!Constant.selfPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AgentDashboardActivity.this);
            alertDialog.setTitle("Warning");
            alertDialog.setMessage("Please turn on Location permission at [Setting] > [Permission]");
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The settings page opened is for the package named literally here, not for
                    // the one getPackageName() would return.
                    Uri uri = Uri.fromParts("package", "com.dorrito.pos.office", null);
                    intent.setData(uri);

                    // When the user returns, onResume calls validatePermissions again because
                    // boolInitial is true by then, and the dialog reappears if the permission is
                    // still denied.
                    startActivity(intent);
                }
            });

            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_layout_ticketing:
                startActivity(new Intent(this, AgentTicketingActivity.class));
                break;
            case R.id.linear_layout_consignment:
                startActivity(new Intent(this, AgentConsignmentActivity.class));
                break;
            case R.id.linear_layout_passenger_manifest:
                startActivity(new Intent(this, AgentBankOperationActivity.class));
                break;
            case R.id.linear_layout_generate_reports:
                startActivity(new Intent(this, AgentReportsActivity.class));
                break;
            case R.id.linear_layout_communication:
                startActivity(new Intent(this, ConversationActivity.class));
                break;
            case R.id.linear_layout_comission_request:
                startActivity(new Intent(this, AgentComissionActivity.class));
                break;
        }
    }

    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    public void viewMyAccount(View view) {
        startActivity(new Intent(this, AgentMyAccountActivity.class));
    }

    @Override
    public void onBackPressed() {
        // The second press arrives within 2000 ms of the first. finishAffinity closes this
        // activity and the ones below it in the task that share its affinity.
        if (doubleBackToExitPressedOnce) {
            finishAffinity();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // The Handler is created on the UI thread, so it posts to the main looper. After 2 s, the
        // next back press counts as a first press again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * A non-static inner class, so it reads the outer getPackageName() and objSharedPreferences.
     * Its blocking network call runs in doInBackground, off the main thread.
     */
    private class UpdateVersion extends AsyncTask<Void, Void, Void> {
        private Context objContext;

        public UpdateVersion(Context objContext) {
            this.objContext = objContext;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String versionName = objContext.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

                JSONObject jsonObject = new JSONObject().put("version", versionName);
                System.out.println("Final Version Param=>" + jsonObject.toString());

                AgentCallApi objAPIService = RetrofitClient.getClient().create(AgentCallApi.class);
                Call<ResponseBody> call = objAPIService.updateAppVersion(objSharedPreferences.getString("api_token", ""),
                        RequestBody.create(MediaType.parse("application/json"), jsonObject.toString()));
                // execute blocks until the server replies. A network error is thrown as
                // IOException and caught below, and the reply is only printed, never checked or
                // stored.
                Response<ResponseBody> response = call.execute();

                System.out.println("Final Version Result=>" + Constant.getParseResponse(objContext, response));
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
}
