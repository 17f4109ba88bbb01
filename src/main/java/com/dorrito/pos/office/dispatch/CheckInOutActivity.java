/*
 * Lets the user pick an entry from a conductor list loaded from the server, then asks the server
 * for the trip assigned to it and records that trip in the "pos_office_preferences" shared
 * preferences. fetchConductorList fills two index-aligned lists and builds the search dialog.
 * Picking an item in the dialog sets the current id and name and calls fetchAssignedTripDetail.
 * The check-in, check-out and manifest buttons open their screens only while a trip id above 0 is
 * stored. The static seat text and the checked-in and checked-out counts are shared with the
 * passenger screens, which read and update them.
 */
package com.dorrito.pos.office.dispatch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Conductor;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CheckInOutActivity extends AppCompatActivity {

    private LinearLayout linearLayoutLoading, linearLayoutOffLoading;
    private TextView txtConductor, txtConductorSelector, txtTitle;
    private boolean boolPassenger;
    private SpinnerDialog objSpinnerDialog;
    /**
     * Titles shown in the search dialog. Entry i here and entry i in arrobjConductors come from
     * the same JSON element, so a dialog position can index arrobjConductors directly.
     */
    private ArrayList<String> arrstrConductorTitle;
    private List<Conductor> arrobjConductors;
    /**
     * Current selection, where 0 and "" mean nothing has been picked yet. A trip lookup that
     * finishes after the selection has changed compares its own id against this one and is
     * ignored.
     */
    private int intConductorId=0;
    private String strConductorName="";
    private SharedPreferences objSharedPreferences;
    private RelativeLayout progressBarCenter;
    /**
     * Seat text from the last successful trip lookup, emptied by resetPreference. The manifest
     * screen adds the totalCheckedIn and totalcheckedOut keys to it on back press.
     */
    public static String strSeatData = "";
    /**
     * These counts are written by the manifest screen after each load. They are reset to 0
     * whenever a new trip lookup succeeds or fails.
     */
    public static int intCheckedIn = 0;
    public static int intCheckedOut = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_out);

        boolPassenger = true;
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        txtTitle = toolbar.findViewById(R.id.toolbar_title);
        txtConductor = findViewById(R.id.txt_conductor);
        txtConductorSelector = findViewById(R.id.txt_conductor_selector);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        linearLayoutLoading = findViewById(R.id.linear_layout_ticketing);
        linearLayoutOffLoading = findViewById(R.id.linear_layout_consignment);
        txtConductor.setText("Please select bus");

        // Online, the dialog is built only after the list arrives, so objSpinnerDialog stays null
        // until then or after a failed load, and openConductorDialog does nothing. Offline, an
        // empty dialog is created so the button still opens it.
        if (Constant.isNetworkAvailable(this)) {
            fetchConductorList();
        } else {
            arrobjConductors = new ArrayList<>();
            arrstrConductorTitle = new ArrayList<>();
            objSpinnerDialog = new SpinnerDialog(CheckInOutActivity.this, arrstrConductorTitle, "Select or Search Conductor", R.style.DialogAnimations_SmileWindow, "Close");
            setSpinnerListener();
        }
    }

    private void setSpinnerListener() {
        objSpinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                Constant.hideSoftKeyboard(CheckInOutActivity.this);
                // position indexes the title list given to the dialog, which is aligned with
                // arrobjConductors, so both lists must keep the same order and length.
                Conductor objConductor = arrobjConductors.get(position);
                strConductorName = objConductor.getStrConductorName();
                intConductorId = objConductor.getIntId();
                txtConductorSelector.setText(objConductor.getStrConductorName());
                // Each pick starts a new trip lookup, which clears any trip stored for the
                // previous pick.
                fetchAssignedTripDetail();
            }
        });
    }

    public void openConductorDialog(View view) {
        if(objSpinnerDialog!=null){
            objSpinnerDialog.showSpinerDialog();
        }
    }

    public void checkIn(View view) {
        // The prompt appears only when the id is 0 and the name is also empty, so either one being
        // set counts as a selection.
        if(intConductorId==0 && strConductorName.length()<=0){
            Toast.makeText(this, "Please select bus", Toast.LENGTH_SHORT).show();
        } else {
            // The stored trip id comes from the last completed fetchAssignedTripDetail. While a
            // request is in flight, it stays cleared to 0.
            if(objSharedPreferences.getInt("dispatch_trip_id",0)>0){
                Intent intent = new Intent(this, DispatchPassengerCheckInOutActivity.class);
                // flag true opens the passenger screen in check-in mode. checkOut sends false with
                // the same id and name.
                intent.putExtra("flag", true);
                intent.putExtra("id", intConductorId);
                intent.putExtra("name", strConductorName);
                startActivity(intent);
            } else {
                Toast.makeText(this, strConductorName+ " has not assigned any trip.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same checks as checkIn; only the flag extra differs.
     */
    public void checkOut(View view) {
        if(intConductorId==0 && strConductorName.length()<=0){
            Toast.makeText(this, "Please select bus", Toast.LENGTH_SHORT).show();
        } else {
            if(objSharedPreferences.getInt("dispatch_trip_id",0)>0){
                Intent intent = new Intent(this, DispatchPassengerCheckInOutActivity.class);
                intent.putExtra("flag", false);
                intent.putExtra("id", intConductorId);
                intent.putExtra("name", strConductorName);
                startActivity(intent);
            } else {
                Toast.makeText(this, strConductorName+ " has not assigned any trip.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }
    private void fetchConductorList() {
        showProgressBar();
        // New lists are made on each call, so a reload does not keep entries from an earlier
        // response.
        arrobjConductors = new ArrayList<>();
        arrstrConductorTitle = new ArrayList<>();
        CallApi api = RetrofitClient.getClient().create(CallApi.class);
        api.getConductorList(
                Constant.getApiHeader(this))
                .enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String strJSONResponse = Constant.getParseResponse(CheckInOutActivity.this, response);

                        try {
                            JSONObject jsonObject = new JSONObject(strJSONResponse);
                            JSONArray jsonArrayList = jsonObject.getJSONArray("conductorList");
                            for (int intCount = 0; intCount < jsonArrayList.length(); intCount++) {
                                Conductor objConductor = new Conductor();
                                // "value" arrives as text and is parsed to the int id. "label" is
                                // used both as the model name and as the dialog title.
                                objConductor.setIntId(Integer.parseInt(jsonArrayList.getJSONObject(intCount).getString("value")));
                                objConductor.setStrConductorName(jsonArrayList.getJSONObject(intCount).getString("label"));
                                arrobjConductors.add(objConductor);
                                arrstrConductorTitle.add(jsonArrayList.getJSONObject(intCount).getString("label"));
                            }
                            hideProgressBar();

                            objSpinnerDialog = new SpinnerDialog(CheckInOutActivity.this, arrstrConductorTitle, "Select or Search Bus", R.style.DialogAnimations_SmileWindow, "Close");
                            setSpinnerListener();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressBar();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        hideProgressBar();
                    }
                });
    }

    private void fetchAssignedTripDetail() {
        try {
            showProgressBar();
            // commit writes synchronously, so the cleared trip id is already in place before any
            // button handler can read it.
            objSharedPreferences.edit().putInt("dispatch_trip_id",0).commit();
            // This captures which selection the request belongs to. Both callbacks return early,
            // without touching the progress bar or preferences, if another entry was picked
            // meanwhile. For example, pick id 5 and then id 7 before the reply arrives: the reply
            // for 5 finds intConductorId is 7 and is dropped.
            final int intRequestedId = intConductorId;
            CallApi api = RetrofitClient.getClient().create(CallApi.class);
            // The request body is {"busMasterId": id}, sent as application/json.
            JSONObject jsonObjectParams = new JSONObject().put("busMasterId", intConductorId);
            System.out.println("Final Params=>"+jsonObjectParams.toString());
            RequestBody body =
                    RequestBody.create(
                            MediaType.parse("application/json"), jsonObjectParams.toString());
            api.getAssignedTrip(
                    Constant.getApiHeader(CheckInOutActivity.this),
                    body
            ).enqueue(
                    new retrofit2.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (intRequestedId != intConductorId) {
                                return;
                            }
                            String strJSONResponse = Constant.getParseResponse(CheckInOutActivity.this, response);

                            try {
                                JSONObject jsonObject = new JSONObject(strJSONResponse);
                                hideProgressBar();
                                // On success, the trip and bus ids arrive as strings and are
                                // parsed to int. The trip id written here is the value checkIn,
                                // checkOut and openManifest test against 0.
                                if(jsonObject.getBoolean("isSuccess")){
                                    SharedPreferences.Editor editor = objSharedPreferences.edit();
                                    editor.putInt("dispatch_trip_id",Integer.parseInt(jsonObject.getJSONObject("tripinfo").getString("tripid")));
                                    editor.putString("dispatch_trip_code",jsonObject.getJSONObject("tripinfo").getString("tripcode"));
                                    editor.putInt("dispatch_bus_id",Integer.parseInt(jsonObject.getJSONObject("tripinfo").getJSONObject("bus_info").getString("id")));
                                    editor.putString("dispatch_bus_register_number",jsonObject.getJSONObject("tripinfo").getJSONObject("bus_info").getString("reg_no"));
                                    editor.commit();
                                    txtConductor.setText(Constant.getAssignedTripText(CheckInOutActivity.this, strConductorName));
                                    // A new trip brings new seat data, so the counts from any
                                    // earlier trip are zeroed.
                                    strSeatData = jsonObject.getJSONObject("tripinfo").getString("seatsResult");
                                    intCheckedIn = 0;
                                    intCheckedOut = 0;
                                } else {
                                    // An isSuccess of false is treated the same as no trip
                                    // assigned.
                                    resetPreference();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                hideProgressBar();
                                resetPreference();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            if (intRequestedId != intConductorId) {
                                return;
                            }
                            hideProgressBar();
                            resetPreference();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the no-trip state: zero ids, empty code and registration, empty seat text, zero
     * counts and the no-trip label. It runs when the server reports failure, when the reply cannot
     * be parsed, or when the request fails for the current selection.
     */
    private void resetPreference() {
        SharedPreferences.Editor editor = objSharedPreferences.edit();
        editor.putInt("dispatch_trip_id",0);
        editor.putString("dispatch_trip_code","");
        editor.putInt("dispatch_bus_id",0);
        editor.putString("dispatch_bus_register_number","");
        editor.commit();
        strSeatData = "";
        intCheckedIn = 0;
        intCheckedOut = 0;
        txtConductor.setText(Constant.getNoAssignedTripString(CheckInOutActivity.this, strConductorName));
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    /**
     * Same selection and trip checks as checkIn, but this opens the manifest screen with only the
     * id and name.
     */
    public void openManifest(View view) {
        if(intConductorId==0 && strConductorName.length()<=0){
            Toast.makeText(this, "Please select bus", Toast.LENGTH_SHORT).show();
        } else {
            if(objSharedPreferences.getInt("dispatch_trip_id",0)>0){
                Intent intent = new Intent(this, DispatchPassengerManifestActivity.class);
                intent.putExtra("id", intConductorId);
                intent.putExtra("name", strConductorName);
                startActivity(intent);
            } else {
                Toast.makeText(this, strConductorName+ " has not assigned any trip.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
