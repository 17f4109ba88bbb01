/*
 * Shows the passenger list for the trip stored in the "pos_office_preferences" shared preferences,
 * for the id and name passed in the launching intent. onCreate starts a location request. It then
 * loads the manifest from the server when a trip id above 0 is stored and the network is up, or
 * shows the no-trip label and the empty view when no trip is stored. Each successful load rebuilds
 * the list, recounts checked-in and checked-out passengers into CheckInOutActivity's static
 * counters, and hands the list to a DispatchManifestAdapter through init. On back press those
 * counters are merged into CheckInOutActivity.strSeatData before the screen finishes.
 */
package com.dorrito.pos.office.dispatch;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.DispatchManifestAdapter;
import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.PassengerManifest;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.GetCurrentLocation;
import com.dorrito.pos.office.util.RetrofitClient;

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

public class DispatchPassengerManifestActivity extends AppCompatActivity {

    private TextView txtNoData, txtConductor;
    private ListView listViewPassengerManifest;
    private DatabaseHelper objDatabaseHelper;
    private DispatchManifestAdapter objDispatchManifestAdapter;
    private List<PassengerManifest> arrobjPassengerManifests;
    private Handler objHandler;
    private LinearLayout linearLayoutHeader;
    private RelativeLayout objRelativeLayout;
    private RelativeLayout progressBarCenter;
    /**
     * Row position that the location callback passes to the adapter's makeApiCall when a fix
     * arrives after boolLocationTimeout has been set.
     */
    public int intPosition;
    public boolean boolLocationTimeout = false;
    private SharedPreferences objSharedPreferences;
    /**
     * Starts as a placeholder. onCreate replaces it with the stored trip code, and each load
     * replaces it with bus_arr.tripcode.
     */
    private String strTripCode = "- - -";
    private String strConductorName = "";
    public int intConductorId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatch_passenger_manifest);
        intConductorId = getIntent().getIntExtra("id",0);
        strConductorName = getIntent().getStringExtra("name");
        listViewPassengerManifest = findViewById(R.id.listview_passenger_manifest);
        linearLayoutHeader = findViewById(R.id.linear_layout_passenger_manifest_header);
        txtNoData = findViewById(R.id.txt_no_data_passenger_manifest);
        txtConductor = findViewById(R.id.txt_conductor);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        objRelativeLayout = findViewById(R.id.relative_layout_passenger_manifest);
        // This first request passes boolClicked false, so its fix only fills dblLat and dblLng and
        // never calls into the adapter.
        getCurrentLocation(false);
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        strTripCode = objSharedPreferences.getString("dispatch_trip_code","");
        arrobjPassengerManifests = new ArrayList<>();
        objHandler = new Handler();
        boolLocationTimeout = false;

        // A stored trip id of 0 means CheckInOutActivity found no trip, so the manifest is not
        // requested.
        if(objSharedPreferences.getInt("dispatch_trip_id",0)>0) {
            txtConductor.setText(Constant.getAssignedTripText(this, strConductorName));
            if (Constant.isNetworkAvailable(this)) {
                fetchPassengerManifest();
            } else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } else {
            txtConductor.setText(Constant.getNoAssignedTripString(this, strConductorName));
            init();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When GetCurrentLocation.isFromSetting is set on return to this screen, location is
        // requested again with the last button-click state. The flag is then cleared so later
        // resumes do not repeat the request.
        if (GetCurrentLocation.isFromSetting) {
            getCurrentLocation(boolBtnClicked);
            GetCurrentLocation.isFromSetting = false;
        }
    }

    private void fetchPassengerManifest() {
        try {
            showProgressBar();
            CallApi api = RetrofitClient.getClient().create(CallApi.class);
            // The request body is {"busMasterId": id, "tripId": stored trip id}.
            JSONObject jsonObjectParams = new JSONObject().put("busMasterId", intConductorId).put("tripId", objSharedPreferences.getInt("dispatch_trip_id",0));
            System.out.println("Final Params=>"+jsonObjectParams.toString());
            RequestBody body =
                    RequestBody.create(
                            MediaType.parse("application/json"), jsonObjectParams.toString());
            api.getDispatchPassengerManifest(
                    Constant.getApiHeader(DispatchPassengerManifestActivity.this),
                    body
            ).enqueue(
                    new retrofit2.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // The list is replaced on each response so repeated loads do not
                            // append duplicates. If parsing fails, the list is emptied and init
                            // shows the no-data view.
                            arrobjPassengerManifests = new ArrayList<>();
                            try {
                                String strJSONResponse = Constant.getParseResponse(DispatchPassengerManifestActivity.this, response);
                                JSONObject jsonObjectResponse = new JSONObject(strJSONResponse);
                                JSONArray jsonArray = jsonObjectResponse.getJSONArray("booking_arr");
                                // Trip-level fields come from bus_arr and are copied into every
                                // passenger row, so all rows share the same trip code and the same
                                // departure and arrival times.
                                JSONObject jsonObjectBus = jsonObjectResponse.getJSONObject("bus_arr");
                                strTripCode = jsonObjectBus.getString("tripcode");
                                int intCheckedIn = 0;
                                int intCheckedOut = 0;
                                for (int intCount = 0; intCount < jsonArray.length(); intCount++) {
                                    PassengerManifest objPassengerManifest = new PassengerManifest();
                                    objPassengerManifest.setStrTicketId(jsonArray.getJSONObject(intCount).getString("ticketId"));
                                    objPassengerManifest.setStrPassengerName(jsonArray.getJSONObject(intCount).getString("name"));
                                    objPassengerManifest.setStrContactNumber(jsonArray.getJSONObject(intCount).getString("mobile"));
                                    objPassengerManifest.setStrTripCode(jsonObjectBus.getString("tripcode"));
                                    objPassengerManifest.setStrBusTitle("");
                                    objPassengerManifest.setStrBoardingPoint(jsonArray.getJSONObject(intCount).getString("boardingPoint"));
                                    // Both the dropping point and the destination are taken from
                                    // to_location.
                                    objPassengerManifest.setStrDroppingPoint(jsonArray.getJSONObject(intCount).getString("to_location"));
                                    objPassengerManifest.setStrPickUpTime(jsonObjectBus.getString("departure_time"));
                                    objPassengerManifest.setStrDropTime(jsonObjectBus.getString("arrival_time"));
                                    // A seat_id above 0 shows the seat label; 0 or less shows
                                    // "ST".
                                    if (Integer.parseInt(jsonArray.getJSONObject(intCount).getString("seat_id")) > 0) {
                                        objPassengerManifest.setStrSeatNumber(jsonArray.getJSONObject(intCount).getString("seat"));
                                    } else {
                                        objPassengerManifest.setStrSeatNumber("ST");
                                    }
                                    objPassengerManifest.setIntCheckIn(jsonArray.getJSONObject(intCount).getInt("checkIn"));
                                    objPassengerManifest.setIntCheckOut(jsonArray.getJSONObject(intCount).getInt("checkOut"));
                                    objPassengerManifest.setStrSource(jsonArray.getJSONObject(intCount).getString("from_location"));
                                    objPassengerManifest.setStrDestination(jsonArray.getJSONObject(intCount).getString("to_location"));
                                    objPassengerManifest.setStrBookingReference(jsonArray.getJSONObject(intCount).getString("booking_reference"));
                                    objPassengerManifest.setStrBookingDateTime(jsonArray.getJSONObject(intCount).getString("booking_datetime"));
                                    objPassengerManifest.setStrSubTotal(jsonArray.getJSONObject(intCount).getString("sub_total"));
                                    objPassengerManifest.setStrTotal(jsonArray.getJSONObject(intCount).getString("total"));
                                    objPassengerManifest.setStrDiscount(jsonArray.getJSONObject(intCount).getString("discount_amount"));
                                    objPassengerManifest.setStrCurrencyTitle(jsonArray.getJSONObject(intCount).getString("code"));
                                    objPassengerManifest.setIntCurrencyId(jsonArray.getJSONObject(intCount).getInt("currencyId"));
                                    objPassengerManifest.setIntPrintCount(jsonArray.getJSONObject(intCount).getInt("print_count"));
                                    arrobjPassengerManifests.add(objPassengerManifest);

                                    // checkIn 1 with checkOut 0 counts as checked in. checkIn 1
                                    // with checkOut 1 counts as both checked in and checked out.
                                    // checkIn 0 counts as neither. For rows (1,0), (1,1) and
                                    // (0,0), the totals are 2 checked in and 1 checked out.
                                    if(jsonArray.getJSONObject(intCount).getInt("checkIn")==1 && jsonArray.getJSONObject(intCount).getInt("checkOut")==0){
                                        intCheckedIn+=1;
                                    }
                                    if(jsonArray.getJSONObject(intCount).getInt("checkIn")==1 && jsonArray.getJSONObject(intCount).getInt("checkOut")==1){
                                        intCheckedIn+=1;
                                        intCheckedOut+=1;
                                    }
                                }
                                // These counts replace the shared totals rather than adding to
                                // them, so each reload reflects only this response.
                                CheckInOutActivity.intCheckedIn = intCheckedIn;
                                CheckInOutActivity.intCheckedOut = intCheckedOut;

                                init();
                                hideProgressBar();
                            } catch (JSONException e) {
                                hideProgressBar();
                                e.printStackTrace();
                                arrobjPassengerManifests.clear();
                                init();

                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            hideProgressBar();
                            init();
                            Toast.makeText(DispatchPassengerManifestActivity.this, "Unable to load passenger manifest", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses between the list and the no-data view by list size. Each call creates a new adapter,
     * so changes to arrobjPassengerManifests reach the screen only through another init call.
     */
    private void init() {
        if(arrobjPassengerManifests.size()>0){
            txtNoData.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            listViewPassengerManifest.setVisibility(View.VISIBLE);
            objDispatchManifestAdapter = new DispatchManifestAdapter(this, R.layout.passenger_manifest_list_item, arrobjPassengerManifests, objRelativeLayout);
            listViewPassengerManifest.setAdapter(objDispatchManifestAdapter);
        } else {
            txtNoData.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.GONE);
            listViewPassengerManifest.setVisibility(View.GONE);
        }
    }

    public void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Last fix received; both stay 0.0 until the first fix arrives.
     */
    public double dblLat = 0.0;
    public double dblLng = 0.0;
    /**
     * Click state that onResume reuses when returning from the location settings screen.
     */
    public boolean boolBtnClicked = false;
    /**
     * boolClicked is captured by the callback. When it is false, a fix only updates dblLat and
     * dblLng; when it is true, the fix may also trigger the adapter.
     */
    public void getCurrentLocation(boolean boolClicked) {
        GetCurrentLocation.LocationResult locationResult = new GetCurrentLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                if (location != null) {
                    System.out.println("Final LatLng=>"+location.getLatitude()+"==>"+location.getLongitude());
                    dblLat = location.getLatitude();
                    dblLng = location.getLongitude();
                    if(boolClicked){
                        // If an earlier wait timed out, the pending call for intPosition is made
                        // now, and only once because the flag is cleared first. removeCallBack is
                        // then called on the adapter whether or not that call was made.
                        if (boolLocationTimeout) {
                            boolLocationTimeout = false;
                            objDispatchManifestAdapter.makeApiCall(intPosition);
                        }
                        objDispatchManifestAdapter.removeCallBack();
                    }
                }
            }
        };
        GetCurrentLocation myLocation = new GetCurrentLocation();
        boolean result = myLocation.getLocation(this, locationResult);
        // A false result from getLocation leads to the settings prompt instead of waiting for a
        // fix.
        if (!result) {
            myLocation.showSettingsAlert();
        }
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Merges the latest counts into the seat text as totalCheckedIn and totalcheckedOut,
            // replacing any earlier values of those keys. If strSeatData does not parse as a JSON
            // object, the exception is caught and the text is left as it was.
            System.out.println("Final Before=>"+CheckInOutActivity.strSeatData);
            JSONObject jsonObject = new JSONObject(CheckInOutActivity.strSeatData);
            jsonObject.put("totalCheckedIn", CheckInOutActivity.intCheckedIn);
            jsonObject.put("totalcheckedOut", CheckInOutActivity.intCheckedOut);
            CheckInOutActivity.strSeatData = jsonObject.toString();
            System.out.println("Final After=>"+CheckInOutActivity.strSeatData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
