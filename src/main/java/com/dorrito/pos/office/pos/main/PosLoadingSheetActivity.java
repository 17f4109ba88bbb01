/*
 * Shows the bus's loading sheet for the current trip, optionally narrowed to one city picked from
 * an autocomplete list. init reads the trip's cities from the local database and takes the trip
 * start and end dates from them. It then loads rows with fetchLoadingSheet when the network is up,
 * or from the local loading-sheet table when offline; picking or clearing a city repeats the same
 * choice. Every load path ends in updateUI, which rebuilds the list adapter from
 * arrobjLoadingSheets. Only an unfiltered network result rewrites the local table, and
 * getCurrentLocation stores a GPS fix that can trigger the adapter's accept call.
 */
package com.dorrito.pos.office.pos.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.pos.adapter.PosLoadingSheetAdapter;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.model.PosLoadingSheet;
import com.dorrito.pos.office.pos.model.PosSearchCity;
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
import retrofit2.Callback;
import retrofit2.Response;

/**
 *
 * This class is used for showing loading sheet data
 */
public class PosLoadingSheetActivity extends AppCompatActivity {

    private SharedPreferences objSharedPreferences;
    private DatabaseHelper objDatabaseHelper;
    private ListView listViewLoadingSheet;
    private PosLoadingSheetAdapter objLoadingSheetAdapter;
    private ArrayAdapter<PosSearchCity> objCityArrayAdapter;
    private ImageView imgClear;
    private TextView txtNoData;
    private AutoCompleteTextView autoCompleteTextViewCity;
    private RelativeLayout progressBarCenter;
    private LinearLayout linearLayoutHeader;
    private boolean boolFirstTime;
    /**
     * Replaced, not appended to, on each load; updateUI reads it to decide between the list and
     * the no-data text.
     */
    private List<PosLoadingSheet> arrobjLoadingSheets;
    private ArrayList<PosSearchCity> arrobjSearchCities;
    /**
     * Both dates stay empty if init cannot read them, and are then sent as empty "start" and "end"
     * values.
     */
    private String strTripStartDate = "";
    private String strTripEndDate = "";
    /**
     * An empty strCity means no city filter; fetchLoadingSheet also uses it to decide whether a
     * response may replace the local table.
     */
    private String strCity = "";
    /**
     * Sent as "cityId" in the request body, so it must be cleared together with strCity.
     */
    private String strCityId = "";
    /**
     * Hold the last location fix from getCurrentLocation; they stay 0 until a non-null fix
     * arrives.
     */
    public double dblLat = 0;
    public double dblLng = 0;
    public boolean boolBtnClicked = false;
    /**
     * Read by getCurrentLocation's callback when it calls makeApiCall, so they must be set before
     * that method is called with true.
     */
    public int intPosition, intItemNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_sheet_pos);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        objDatabaseHelper = new DatabaseHelper(this);
        boolFirstTime = true;
        arrobjLoadingSheets = new ArrayList<>();
        arrobjSearchCities = new ArrayList<>();

        progressBarCenter = (RelativeLayout) findViewById(R.id.progress_bar_center);
        txtNoData = (TextView) findViewById(R.id.txt_no_data_loading_sheet);
        listViewLoadingSheet = (ListView) findViewById(R.id.listview_loading_sheet);
        linearLayoutHeader = (LinearLayout) findViewById(R.id.linear_layout_loading_sheet);
        autoCompleteTextViewCity = (AutoCompleteTextView) findViewById(R.id.autocomplete_textview_city);
        imgClear = (ImageView) findViewById(R.id.img_clear);

        init();
    }

    /**
     * This method is used for loading the trip cities and dates from the local DB and
     * fetching the loading sheet from server, or from the local DB when offline
     */
    private void init() {

        // The city list also backs the autocomplete suggestions, so the same list drives both the
        // trip dates and the filter.
        arrobjSearchCities = objDatabaseHelper.getCitiesPos();

        try {
            // Start date comes from the first city.
            strTripStartDate = arrobjSearchCities.get(0).getStrDepartureDate();
            // End date comes from the second-to-last city: with 5 cities, index 3. An empty list
            // throws at get(0), and a one-city list throws here at index -1. Both are caught,
            // leaving the dates not yet set at "".
            strTripEndDate = arrobjSearchCities.get(arrobjSearchCities.size() - 2).getStrDepartureDate();
            System.out.println("Final Start=>" + strTripStartDate + " END=>" + strTripEndDate + "=>" + arrobjSearchCities.size());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ArrayAdapter shows each PosSearchCity through its toString(), so that text is what the
        // user types against.
        objCityArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrobjSearchCities);
        autoCompleteTextViewCity.setAdapter(objCityArrayAdapter);

        if (Constant.isNetworkAvailable(this))
            fetchLoadingSheet();
        else {
            // Reset so the offline query runs without a city, the same case that stores the full
            // sheet when online.
            strCity = "";
            arrobjLoadingSheets = objDatabaseHelper.getLoadingSheetDataPos(strCity);
            updateUI();
        }

        // Listeners are attached after the first load has started, so a city can be picked while
        // the first request is still in flight.
        setListener();
    }

    private void setListener() {

        autoCompleteTextViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> lv, View v, int position, long id) {
                // The position indexes the currently filtered suggestions, and the adapter's
                // getItem reads from that same filtered list.
                strCity = objCityArrayAdapter.getItem(position).getStrCityName().trim();
                strCityId = String.valueOf(objCityArrayAdapter.getItem(position).getIntCityId());

                if (Constant.isNetworkAvailable(PosLoadingSheetActivity.this))
                    fetchLoadingSheet();
                else {
                    arrobjLoadingSheets = objDatabaseHelper.getLoadingSheetDataPos(strCity);
                    updateUI();
                }

                // The clear icon shows only while a city filter is active; its handler hides it
                // again.
                imgClear.setVisibility(View.VISIBLE);
            }
        });

        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing resets both city fields before reloading, so the next request goes out
                // unfiltered.
                imgClear.setVisibility(View.GONE);
                strCity = "";
                strCityId = "";
                autoCompleteTextViewCity.setText("");

                if (Constant.isNetworkAvailable(PosLoadingSheetActivity.this))
                    fetchLoadingSheet();
                else {
                    arrobjLoadingSheets = objDatabaseHelper.getLoadingSheetDataPos(strCity);
                    updateUI();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * This method is used for fetching the loading sheet
     */
    private void fetchLoadingSheet() {
        // The bar is hidden again in both onResponse and onFailure.
        showProgressBar();

        try {
            JSONObject objBookingData = new JSONObject();
            // bus_id falls back to 0 and api_token below to "" when not stored.
            objBookingData.put("busId", objSharedPreferences.getInt("bus_id", 0));
            objBookingData.put("cityId", strCityId);
            objBookingData.put("start", strTripStartDate);
            objBookingData.put("end", strTripEndDate);

            System.out.println("Final Params=>" + objBookingData.toString());
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objBookingData.toString());
            PosCallApi objLoginCallApi = RetrofitClient.getClient().create(PosCallApi.class);
            Call<ResponseBody> objCall = objLoginCallApi.getLoadingSheetPos(objSharedPreferences.getString("api_token", ""), objRequestBody);
            // The city is copied at request time, so the caching rule in the callback still
            // applies to the city this request was made for, even if the user picks another city
            // before it answers.
            final String strRequestCity = strCity;

            objCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    hideProgressBar();
                    try {

                        // A new list is built. On a JSONException the rows parsed so far are
                        // shown with an error message.
                        arrobjLoadingSheets = new ArrayList<>();
                        // Retrofit delivers onResponse on the main thread, so updateUI and the
                        // Toast can touch views directly.
                        String strResponse = Constant.getParseResponse(PosLoadingSheetActivity.this, response);
                        JSONObject objJsonFull = new JSONObject(strResponse);
                        // A body without a "data" array throws here, leaving the list empty, so
                        // the catch shows the no-data view.
                        JSONArray objJsonArray = objJsonFull.getJSONArray("data");
                        for (int i = 0; i < objJsonArray.length(); i++) {
                            PosLoadingSheet objLoadingSheet = new PosLoadingSheet();
                            objLoadingSheet.setIntItemNumber(objJsonArray.getJSONObject(i).getInt("item_number"));
                            objLoadingSheet.setStrParcelId(objJsonArray.getJSONObject(i).getString("parcel_number"));
                            objLoadingSheet.setStrItemName(objJsonArray.getJSONObject(i).getString("item_name"));
                            objLoadingSheet.setStrItemWeight(objJsonArray.getJSONObject(i).getString("item_weight"));
                            objLoadingSheet.setStrItemClass(objJsonArray.getJSONObject(i).getString("item_class"));
                            objLoadingSheet.setStrItemCost(objJsonArray.getJSONObject(i).getString("item_price"));
                            objLoadingSheet.setStrItemType(objJsonArray.getJSONObject(i).getString("item_type"));
                            objLoadingSheet.setStrSenderName(objJsonArray.getJSONObject(i).getString("sender_name"));
                            objLoadingSheet.setStrSenderPhone(objJsonArray.getJSONObject(i).getString("sender_phone"));
                            objLoadingSheet.setStrReceiverName(objJsonArray.getJSONObject(i).getString("receiver_name"));
                            objLoadingSheet.setStrReceiverPhone(objJsonArray.getJSONObject(i).getString("receiver_phone"));
                            // Locations are read as "place, city": "A, B" gives source "B" and
                            // pick-up location "A". A value with no comma gives an empty source
                            // or destination.
                            objLoadingSheet.setStrSource(Constant.getLocationPart(objJsonArray.getJSONObject(i).getString("pick_up_location"), 1));
                            objLoadingSheet.setStrDestination(Constant.getLocationPart(objJsonArray.getJSONObject(i).getString("drop_location"), 1));
                            // split(",")[0] gives the whole string when there is no comma, so the
                            // pick-up and drop fields are never empty because of a missing comma.
                            objLoadingSheet.setStrPickUpLocation(objJsonArray.getJSONObject(i).getString("pick_up_location").split(",")[0].trim());
                            objLoadingSheet.setStrDropLocation(objJsonArray.getJSONObject(i).getString("drop_location").split(",")[0].trim());
                            objLoadingSheet.setStrLoadedBy(objJsonArray.getJSONObject(i).getString("dispatched_by"));
                            objLoadingSheet.setStrDispatchedDate(objJsonArray.getJSONObject(i).getString("dispatched_date"));
                            // parseBoolean is true only for "true" in any letter case; every other
                            // value, such as "1", gives false.
                            objLoadingSheet.setBoolStatus(Boolean.parseBoolean(objJsonArray.getJSONObject(i).getString("action_status")));
                            objLoadingSheet.setStrCurrencyName(objJsonArray.getJSONObject(i).getString("currency_name"));
                            arrobjLoadingSheets.add(objLoadingSheet);
                        }

                        // Only the unfiltered sheet replaces the local table. A city-filtered
                        // result is shown but never cached, so the stored copy is always a full
                        // sheet. This runs after the loop, so a row that fails to parse leaves the
                        // table untouched.
                        if (strRequestCity.length() == 0) {
                            objDatabaseHelper.deleteAllRecords("loading_sheet_pos");
                            // The raw JSON array is stored, not the parsed PosLoadingSheet
                            // objects.
                            objDatabaseHelper.insertLoadingSheetDataPos(objJsonArray);
                        }

                        updateUI();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        updateUI();
                        Toast.makeText(PosLoadingSheetActivity.this, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On failure the previous list and adapter stay on screen unchanged.
                    hideProgressBar();
                    Toast.makeText(PosLoadingSheetActivity.this, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * boolShowProgress decides whether a fix also sends the "accepted" call for the item in
     * intItemNumber and intPosition. A null location is ignored, and nothing else happens.
     */
    public void getCurrentLocation(final boolean boolShowProgress) {
        GetCurrentLocation.LocationResult locationResult = new GetCurrentLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                if (location != null) {
                    System.out.println("Final LatLng=>" + location.getLatitude() + "==>" + location.getLongitude());
                    dblLat = location.getLatitude();
                    dblLng = location.getLongitude();

                    if (boolShowProgress)
                        objLoadingSheetAdapter.makeApiCall(intItemNumber, "accepted", intPosition);
                }
            }
        };

        GetCurrentLocation objGetCurrentLocation = new GetCurrentLocation();
        // A false result means GPS is off, and the user is sent a settings prompt instead of
        // waiting for a fix.
        boolean boolGPSEnabled = objGetCurrentLocation.getLocation(this, locationResult);

        if (!boolGPSEnabled)
            objGetCurrentLocation.showSettingsAlert();

    }

    /**
     * This method is used for updating UI based on data
     */
    private void updateUI() {
        if (arrobjLoadingSheets.size() > 0) {
            txtNoData.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            listViewLoadingSheet.setVisibility(View.VISIBLE);
            // A new adapter is built on every update instead of refreshing the old one, so the
            // list always matches arrobjLoadingSheets.
            objLoadingSheetAdapter = new PosLoadingSheetAdapter(PosLoadingSheetActivity.this, R.layout.loading_sheet_item, arrobjLoadingSheets);
            listViewLoadingSheet.setAdapter(objLoadingSheetAdapter);
        } else {
            // An empty list hides both the column header and the list.
            txtNoData.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.GONE);
            listViewLoadingSheet.setVisibility(View.GONE);
        }
    }

    /**
     * This method is used for showing progress bar
     */
    public void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    /**
     * This method is used for hiding the progress bar
     */
    public void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    public void goToDashboard(View view) {

        Intent intent = new Intent(PosLoadingSheetActivity.this, PosDashboardActivity.class);
        // CLEAR_TOP drops any activities above an existing dashboard in the task, so back from the
        // dashboard does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
