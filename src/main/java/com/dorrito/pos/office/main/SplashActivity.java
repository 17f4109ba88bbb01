/*
 * Shows a full-screen animated splash, then decides which screen the app opens on. When the
 * animation ends, a device with network access has its installed version checked against the
 * server. The server's answer can send the user to an update screen, to a maintenance screen, or
 * on to normal routing. Without network access, the server check is skipped and the app goes
 * straight to normal routing. Normal routing picks the login screen or a dashboard from the saved
 * API token and user designation, and every failed check falls back to it.
 */
package com.dorrito.pos.office.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.agent.main.AgentDashboardActivity;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.pos.main.PosDashboardActivity;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import io.fabric.sdk.android.Fabric;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    /**
     * Opened in onCreate; redirectUser opens the same preferences file again into a local variable
     * of the same name instead of using this field.
     */
    private SharedPreferences objSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added to the window, so this
        // call and the flags come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        // commit() writes to disk synchronously on the main thread before the splash continues,
        // unlike apply().
        objSharedPreferences.edit().putBoolean("app_open_flag", true).commit();

        try {

            RelativeLayout rlBackground = (RelativeLayout) findViewById(R.id.activity_splash);
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.splash);
            rlBackground.startAnimation(animation);

            // The listener is attached after startAnimation, which still works because
            // onAnimationEnd is dispatched on a later drawing frame, after onCreate has returned.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {


                    // The network check only decides whether to ask the server. Offline, the
                    // update and maintenance checks are skipped entirely.
                    if (Constant.isNetworkAvailable(SplashActivity.this)) {
                        startMain();
                    } else {
                        redirectUser();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a non-cancelable dialog, then posts the app name and the installed versionName as a
     * JSON body. The response is then routed to the update screen, the maintenance screen or
     * redirectUser. The request and response-handling failures handled here dismiss the dialog and
     * end in redirectUser, so the user is not left on the splash.
     */
    private void startMain() {
        try {

            final ProgressDialog objProgressDialog = new ProgressDialog(this);
            objProgressDialog.setCancelable(false);
            objProgressDialog.setMessage("Please wait...");
            objProgressDialog.show();
            // versionName comes from this app's own package info. A NameNotFoundException is
            // caught at the bottom and falls back to redirectUser.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            final String version = pInfo.versionName;
            CallApi apiService =
                    RetrofitClient.getClient().create(CallApi.class);
            JSONObject params = new JSONObject()
                    .put("app_name", "voltic_office")
                    .put("version", version);

            System.out.println("Final Params=>" + params.toString());
            Call<ResponseBody> call = apiService.checkAppUpdates(RequestBody.create(MediaType.parse("application/json"),
                    params.toString()));
            // enqueue returns at once, and Retrofit on Android delivers the callbacks on the main
            // thread, so they can start activities and dismiss the dialog directly.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        objProgressDialog.dismiss();
                        String strResponse = Constant.getParseResponse(SplashActivity.this, response);
                        System.out.println("Final Response=>" + strResponse);
                        JSONObject jsonObject = new JSONObject(strResponse);

                        // Versions are compared part by part as integers, so an installed "2.3"
                        // against a server "2.4" counts as outdated.
                        if (isOlderVersion(version, jsonObject.getString("voltic_office_version"))) {
                            // An update prompt is shown only when the installed version is older
                            // and the server's update flag is above 0. With the flag at 0, an
                            // outdated install falls through to the same maintenance check as a
                            // current one.
                            if (jsonObject.getInt("voltic_office_is_update") > 0) {
                                Intent updateIntent = new Intent(SplashActivity.this, UpdateMeActivity.class);
                                // Any force-update value above 0 becomes true. The same message
                                // extra is passed in both the forced and optional cases.
                                if (jsonObject.getInt("voltic_office_force_update") > 0) {
                                    updateIntent.putExtra("force_flag", true);
                                } else {
                                    updateIntent.putExtra("force_flag", false);
                                }

                                updateIntent.putExtra("message", jsonObject.getString("voltic_office_update_message"));
                                startActivity(updateIntent);
                                // finish() removes the splash so Back from the update screen does
                                // not return here.
                                finish();
                                overridePendingTransition(android.R.anim.fade_in,
                                        android.R.anim.fade_out);
                            } else {
                                if (jsonObject.getInt("voltic_office_is_maintenance") > 0) {
                                    Intent updateIntent = new Intent(SplashActivity.this, MaintenanceActivity.class);
                                    updateIntent.putExtra("message", jsonObject.getString("voltic_office_maintenance_message"));
                                    startActivity(updateIntent);
                                    finish();
                                    overridePendingTransition(android.R.anim.fade_in,
                                            android.R.anim.fade_out);
                                } else {
                                    redirectUser();
                                }
                            }
                        } else {
                            // When the install is current or newer, the update fields are never
                            // read, and only the maintenance flag decides the route.
                            if (jsonObject.getInt("voltic_office_is_maintenance") > 0) {
                                Intent updateIntent = new Intent(SplashActivity.this, MaintenanceActivity.class);
                                updateIntent.putExtra("message", jsonObject.getString("voltic_office_maintenance_message"));
                                startActivity(updateIntent);
                                finish();
                                overridePendingTransition(android.R.anim.fade_in,
                                        android.R.anim.fade_out);
                            } else {
                                redirectUser();
                            }
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        objProgressDialog.dismiss();
                        redirectUser();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network or transport failure is treated like "no update, no maintenance".
                    objProgressDialog.dismiss();
                    redirectUser();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            redirectUser();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            redirectUser();
        }
    }

    /**
     * Splits both versions on dots and compares the parts left to right as integers, with a
     * missing part counting as 0. The first unequal part decides the result. For example, "2.10"
     * against "2.9" compares 10 with 9 and returns false. "2.3" against "2.3.0" compares 2=2, 3=3
     * and then 0=0, and returns false.
     */
    private static boolean isOlderVersion(String installed, String latest) {
        String[] a = installed.trim().split("\\.");
        String[] b = latest.trim().split("\\.");
        // The loop runs to the longer length so that extra trailing parts on either side still
        // count.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x < y;
            }
        }
        // All parts are equal, so the install is not older.
        return false;
    }

    /**
     * Routes by stored login state. Any saved token longer than 2 characters counts as logged in.
     * The designation is matched case-insensitively: "conductor" opens the POS dashboard and
     * "agent" opens the agent dashboard. Any other value, including an empty one, opens the
     * general dashboard.
     */
    private void redirectUser() {
        SharedPreferences objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        // A missing token defaults to "", which has length 0 and leads to the login screen.
        if (objSharedPreferences.getString("api_token", "").length() > 2) {
            if (objSharedPreferences.getString("user_designation", "").equalsIgnoreCase("conductor")) {
                Intent intent = new Intent(SplashActivity.this, PosDashboardActivity.class);
                // CLEAR_TOP removes any activities above an existing instance of the target, and
                // finish() removes the splash itself.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            } else if (objSharedPreferences.getString("user_designation", "").equalsIgnoreCase("agent")) {
                Intent intent = new Intent(SplashActivity.this, AgentDashboardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            } else {
                Intent intent = new Intent(SplashActivity.this, DashboardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        } else {
            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
        // This print runs after navigation is already queued and has no effect on the route.
        System.out.println("Final Base Url => http://api.busoffice.example/");
    }
}
