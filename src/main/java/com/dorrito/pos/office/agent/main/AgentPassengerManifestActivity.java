/*
 * Shows today's passenger manifest for an agent, with a bold "User Name" line, a "Trip Name" line
 * whose trip code is red, and a list with one row per booking. onCreate binds the views and starts
 * fetchPassengerManifest only when the network is available; otherwise it shows a toast and loads
 * nothing. The fetch posts today's date and the stored api_token, then the asynchronous callback
 * rebuilds arrobjPassengerManifests and strTripCode from the JSON reply. Only after that does init
 * fill the header texts and choose between the list and the no-data text. The progress overlay is
 * shown before the request and hidden on every callback path.
 */
package com.dorrito.pos.office.agent.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.agent.adapter.AgentPassengerManifestAdapter;
import com.dorrito.pos.office.agent.interfaces.AgentCallApi;
import com.dorrito.pos.office.model.PassengerManifest;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgentPassengerManifestActivity extends AppCompatActivity {
    private ListView listViewPassengerManifest;
    private LinearLayout linearLayoutHeader;
    private TextView txtNoData;
    private TextView txtConductorName;
    private TextView txtTripName;
    private RelativeLayout progressBarCenter;

    private SharedPreferences objSharedPreferences;

    /**
     * Replaced by bus_arr.tripcode in each successful response before init reads it for the trip
     * line.
     */
    private String strTripCode = "- - -";

    /**
     * Shared between the network callback, which fills it, and init, which hands it to the adapter
     * or shows the no-data text when it is empty.
     */
    private List<PassengerManifest> arrobjPassengerManifests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_manifest_agent);

        listViewPassengerManifest = (ListView) findViewById(R.id.listview_passenger_manifest);
        linearLayoutHeader = (LinearLayout) findViewById(R.id.linear_layout_passenger_manifest_header);
        txtNoData = (TextView) findViewById(R.id.txt_no_data_passenger_manifest);
        txtConductorName = (TextView) findViewById(R.id.txt_conductor_name);
        txtTripName = (TextView) findViewById(R.id.txt_trip_name);
        progressBarCenter = (RelativeLayout) findViewById(R.id.progress_bar_center);

        // Same preferences file the other agent screens open, holding the api_token and user_name
        // keys read here.
        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

        arrobjPassengerManifests = new ArrayList<>();

        if (Constant.isNetworkAvailable(this)) {
            fetchPassengerManifest();
        } else {
            Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    private void fetchPassengerManifest() {
        try {
            // Shown before the request; each callback branch below hides it again.
            showProgressBar();
            AgentCallApi callApi = RetrofitClient.getClient().create(AgentCallApi.class);

            JSONObject objJson = new JSONObject();

            // Uses the device default time zone, so the server receives the local calendar day as
            // four-digit year, two-digit month and two-digit day joined by dashes.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();

            objJson.put("date", dateFormat.format(date));

            RequestBody body = RequestBody.create(MediaType.parse("application/json"), objJson.toString());

            // Sent unchanged; an empty string goes out if no token was ever saved.
            String strBearerToken = objSharedPreferences.getString("api_token", "");

            // enqueue returns at once; Retrofit on Android runs these callbacks on the main
            // thread, which is why they can update views directly.
            callApi.getPassengerManifest(strBearerToken, body).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A fresh list for each response, so a later reply replaces the rows instead
                    // of appending to the previous ones.
                    arrobjPassengerManifests = new ArrayList<>();

                    try {
                        String resource = Constant.getParseResponse(AgentPassengerManifestActivity.this, response);

                        JSONObject objJsonResponse = new JSONObject(resource);

                        // Expects the reply to hold a booking_arr array and a bus_arr object; a
                        // missing key throws JSONException and skips init.
                        JSONArray arrJsonBookingArray = objJsonResponse.getJSONArray("booking_arr");
                        JSONObject objJsonBusArr = objJsonResponse.getJSONObject("bus_arr");

                        strTripCode = objJsonBusArr.getString("tripcode");

                        for (int i = 0; i < arrJsonBookingArray.length(); i++) {
                            PassengerManifest objPassengerManifest = new PassengerManifest();

                            objPassengerManifest.setStrTicketId(arrJsonBookingArray.getJSONObject(i).getString("ticketId"));
                            objPassengerManifest.setStrPassengerName(arrJsonBookingArray.getJSONObject(i).getString("name"));
                            objPassengerManifest.setStrContactNumber(arrJsonBookingArray.getJSONObject(i).getString("mobile"));
                            // Trip code, pick-up time and drop time come from the single bus_arr
                            // object, so every row carries the same values.
                            objPassengerManifest.setStrTripCode(objJsonBusArr.getString("tripcode"));
                            objPassengerManifest.setStrBusTitle("");
                            objPassengerManifest.setStrBoardingPoint(arrJsonBookingArray.getJSONObject(i).getString("boardingPoint"));
                            objPassengerManifest.setStrDroppingPoint(arrJsonBookingArray.getJSONObject(i).getString("to_location"));
                            objPassengerManifest.setStrPickUpTime(objJsonBusArr.getString("departure_time"));
                            objPassengerManifest.setStrDropTime(objJsonBusArr.getString("arrival_time"));
                            objPassengerManifest.setStrSeatNumber(arrJsonBookingArray.getJSONObject(i).getString("seat"));
                            // getInt accepts a number or a numeric string; anything else throws,
                            // leaving the rows parsed so far unshown because init is skipped.
                            objPassengerManifest.setIntCheckIn(arrJsonBookingArray.getJSONObject(i).getInt("checkIn"));
                            objPassengerManifest.setIntCheckOut(arrJsonBookingArray.getJSONObject(i).getInt("checkOut"));

                            arrobjPassengerManifests.add(objPassengerManifest);
                        }

                        // init runs only after the list and strTripCode are complete, since it
                        // reads both.
                        init();
                        hideProgressBar();
                    } catch (JSONException e) {
                        hideProgressBar();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A transport failure only hides the overlay; the header lines and list are
                    // left as they were.
                    hideProgressBar();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void init() {
        SpannableString strSpannableUserName = new SpannableString("User Name: ");

        /**
         * Set bold to string
         */
        strSpannableUserName.setSpan(new StyleSpan(Typeface.BOLD), 0, strSpannableUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Empty when no user_name is stored, leaving only the bold label.
        SpannableString strConductorName = new SpannableString(objSharedPreferences.getString("user_name", ""));

        SpannableStringBuilder finalUserName = new SpannableStringBuilder();
        finalUserName.append(strSpannableUserName).append(strConductorName);

        /**
         * Set string into textView
         */
        txtConductorName.setText(finalUserName);

        SpannableString strSpannableTripName = new SpannableString("Trip Name: ");

        /**
         * Set bold to string
         */
        strSpannableTripName.setSpan(new StyleSpan(Typeface.BOLD), 0, strSpannableTripName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        /**
         * Set string color to red
         */
        SpannableString strSpannedTripName = new SpannableString(strTripCode);
        // SPAN_EXCLUSIVE_EXCLUSIVE confines the colour to the trip code; appending to the builder
        // keeps each part's span, so the label stays bold and uncoloured.
        strSpannedTripName.setSpan(new ForegroundColorSpan(Color.RED), 0, strSpannedTripName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder finalTripName = new SpannableStringBuilder();
        finalTripName.append(strSpannableTripName).append(strSpannedTripName);

        /**
         * Set string into textView
         */
        txtTripName.setText(finalTripName);

        // With no bookings the header row and list are hidden and only the no-data text shows.
        if (arrobjPassengerManifests.size() > 0) {
            txtNoData.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            listViewPassengerManifest.setVisibility(View.VISIBLE);

            // The adapter receives the list built by the latest response and a row layout for each
            // booking.
            AgentPassengerManifestAdapter objPassengerManifestAdapter = new AgentPassengerManifestAdapter(AgentPassengerManifestActivity.this, R.layout.passenger_manifest_list_item, arrobjPassengerManifests);
            listViewPassengerManifest.setAdapter(objPassengerManifestAdapter);
        } else {
            txtNoData.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.GONE);
            listViewPassengerManifest.setVisibility(View.GONE);
        }
    }

    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Routes the view's click through onBackPressed so it behaves like the system back key.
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
