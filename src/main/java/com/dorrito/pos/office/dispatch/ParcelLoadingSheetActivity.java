/*
 * Lets a dispatch user look up a parcel loading sheet by number for the bus and trip in use, and
 * lists the items the server returns. onCreate reads the intent extras and a preferences file,
 * records a first location fix, then wires the search button and the keyboard Done action to one
 * validation step. That step checks connectivity and input before fetchLoadingSheet posts a JSON
 * body through Retrofit. The response callback rebuilds arrobjLoadingSheetItems and calls
 * updateUI, which switches between the list and the no-data view. The location fields and the
 * progress-bar methods are public, and getCurrentLocation(true) resumes the adapter's pending call
 * once coordinates exist.
 */
package com.dorrito.pos.office.dispatch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.SearchedLoadingSheetAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.main.DashboardActivity;
import com.dorrito.pos.office.model.LoadingSheetItem;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.GPSTracker;
import com.dorrito.pos.office.util.GetCurrentLocation;
import com.dorrito.pos.office.util.RetrofitClient;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParcelLoadingSheetActivity extends AppCompatActivity {
    private RelativeLayout progressBarCenter;
    /**
     * Read from the "id" intent extra (0 when absent) and sent to the server as busMasterId.
     */
    public int intConductorId = 0;
    private String strConductorName = "";
    private AppCompatButton btnSearch;
    private EditText edtSearch;
    private ListView listViewLoadingSheetItems;
    private TextView txtNoData;
    private LinearLayout linearLayoutIndicator;
    private LinearLayout linearLayoutLoadingSheetHeader;

    /**
     * Replaced by a new list on every response, including failures, so updateUI always sees only
     * the latest search.
     */
    private ArrayList<LoadingSheetItem> arrobjLoadingSheetItems;
    private SharedPreferences objSharedPreferences;
    /**
     * Zero means no fix yet, and getCurrentLocation treats a zero in either coordinate as missing.
     */
    public double dblLat = 0;
    public double dblLng = 0;
    /**
     * Only cleared in this class. When it is true and getCurrentLocation runs with flag true, the
     * adapter call for intPosition is made once and the flag is reset, so a later fix does not
     * repeat it.
     */
    public boolean boolLocationTimeout = false;
    /**
     * Keeps -1 unless set from outside this class. It is passed unchanged to makeApiCall.
     */
    public int intPosition = -1;
    /**
     * Stays null until a search returns at least one item. The resume path in getCurrentLocation
     * dereferences it, so that path needs a non-empty result on screen first.
     */
    private SearchedLoadingSheetAdapter objSearchedLoadingSheetAdapter;

    public ParcelLoadingSheetActivity() {
    }


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_parcel_loading_sheet);
        // Also supplies dispatch_trip_id for the request body, with 0 when the key is missing.
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        intConductorId = getIntent().getIntExtra("id", 0);
        strConductorName = getIntent().getStringExtra("name");
        // Called with flag false, so a fix only updates dblLat and dblLng and never touches the
        // adapter, which does not exist yet.
        getCurrentLocation(false);
        init();
    }

    private void init() {
        progressBarCenter = findViewById(R.id.progress_bar_center);
        edtSearch = findViewById(R.id.edt_search_loading_sheet);
        btnSearch = findViewById(R.id.btn_search);
        txtNoData = findViewById(R.id.txt_no_data_loading_sheet);
        listViewLoadingSheetItems = findViewById(R.id.listview_loading_sheet_item);
        linearLayoutIndicator = findViewById(R.id.linear_layout_indicator);
        linearLayoutLoadingSheetHeader = findViewById(R.id.linear_layout_loading_sheet_header);
        arrobjLoadingSheetItems = new ArrayList<LoadingSheetItem>();

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateScreenAndCallApi();
            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a search. Returning false leaves the action to the
                // default editor handling as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateScreenAndCallApi();
                }
                return false;
            }
        });
    }

    /**
     * Order matters here. Network is checked first, then a non-empty field, then focus is cleared
     * and the keyboard hidden before the request. A field of only spaces passes, because length is
     * tested without trimming.
     */
    private void validateScreenAndCallApi() {
        if (Constant.isNetworkAvailable(ParcelLoadingSheetActivity.this)) {
            if (edtSearch.getText().toString().length() > 0) {
                findViewById(R.id.linear_layout_search_loading_sheet).clearFocus();
                Constant.hideSoftKeyboard(ParcelLoadingSheetActivity.this);
                fetchLoadingSheet();
            } else {
                edtSearch.setError("Enter valid loading sheet number");
            }
        } else {
            Toast.makeText(ParcelLoadingSheetActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * GPSTracker is tried first. If its coordinates contain a zero, GetCurrentLocation is asked
     * for an asynchronous fix. If that cannot start, a settings alert is shown. If GPSTracker
     * cannot get a location at all, its own alert is shown. flag true means a pending adapter call
     * should run once coordinates are known.
     */
    public void getCurrentLocation(final boolean flag) {
        GPSTracker objGPSTracker = new GPSTracker(this);
        if (objGPSTracker.canGetLocation()) {
            dblLat = objGPSTracker.getLatitude();
            dblLng = objGPSTracker.getLongitude();
            // A real coordinate of exactly 0 also takes this path, because zero is used as the "no
            // fix" marker.
            if (dblLat == 0 || dblLng == 0) {
                GetCurrentLocation.LocationResult locationResult = new GetCurrentLocation.LocationResult() {
                    @Override
                    public void gotLocation(Location location) {
                        // A null result leaves the previous coordinates unchanged and runs no
                        // adapter call.
                        if (location != null) {
                            System.out.println("Final LatLng=>" + location.getLatitude() + "==>" + location.getLongitude());
                            dblLat = location.getLatitude();
                            dblLng = location.getLongitude();
                            if (flag) {
                                if (boolLocationTimeout) {
                                    boolLocationTimeout = false;
                                    // The progress bar is shown before makeApiCall, and
                                    // removeCallBack follows it. The same sequence appears in the
                                    // immediate-fix branch below.
                                    showProgressBar();
                                    objSearchedLoadingSheetAdapter.makeApiCall(intPosition);
                                    objSearchedLoadingSheetAdapter.removeCallBack();
                                }
                            }
                        }
                    }
                };

                GetCurrentLocation objGetCurrentLocation = new GetCurrentLocation();
                if (!objGetCurrentLocation
                        .getLocation(ParcelLoadingSheetActivity.this, locationResult)) {
                    objGetCurrentLocation.showSettingsAlert();
                }
            } else {
                System.out.println("Your Location is - \nLat: " + dblLat + "\nLong: " + dblLng);
                if (flag) {
                    if (boolLocationTimeout) {
                        boolLocationTimeout = false;
                        showProgressBar();
                        objSearchedLoadingSheetAdapter.makeApiCall(intPosition);
                        objSearchedLoadingSheetAdapter.removeCallBack();
                    }
                }
            }
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            objGPSTracker.showSettingsAlert();
        }
    }

    /**
     * The request body holds the typed sheet number, the conductor id and the stored trip id, for
     * example {"loadingSheetNo":"LS12","busMasterId":7,"tripId":3}. The call runs asynchronously,
     * and the progress bar stays up until a callback hides it.
     */
    private void fetchLoadingSheet() {
        try {
            showProgressBar();
            CallApi objCallApi =
                    RetrofitClient.getClient().create(CallApi.class);
            JSONObject objJson = new JSONObject();
            objJson.put("loadingSheetNo", edtSearch.getText().toString())
                    .put("busMasterId", intConductorId)
                    .put("tripId", objSharedPreferences.getInt("dispatch_trip_id", 0));
            System.out.println("Final Params=>" + objJson.toString());
            RequestBody objToJson =
                    RequestBody.create(MediaType.parse("application/json"), objJson.toString());
            // The headers come from Constant.getApiHeader for this activity.
            Call<ResponseBody> objCall = objCallApi.getSearchLoadingSheet(Constant.getApiHeader(ParcelLoadingSheetActivity.this), objToJson);
            objCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    try {
                        String strResponse = Constant.getParseResponse(ParcelLoadingSheetActivity.this, response);
                        // If the parsed response text is not a JSON object, control jumps to the
                        // catch below, which clears the list.
                        JSONObject objOfficeLogin = new JSONObject(strResponse);
                        hideProgressBar();
                        // The list is reset before checking isSuccess, so an unsuccessful search
                        // shows the server's msg and then the no-data view.
                        arrobjLoadingSheetItems = new ArrayList<LoadingSheetItem>();
                        if (objOfficeLogin.getBoolean("isSuccess") == true) {
                            JSONArray objJsonArrayForConductor = objOfficeLogin.getJSONArray("data");
                            for (int i = 0; i < objJsonArrayForConductor.length(); i++) {
                                LoadingSheetItem objLoadingSheetItem = new LoadingSheetItem();
                                objLoadingSheetItem.setStrItemId(objJsonArrayForConductor.getJSONObject(i).getString("itemId"));
                                objLoadingSheetItem.setStrItemName(objJsonArrayForConductor.getJSONObject(i).getString("itemName"));
                                objLoadingSheetItem.setStrBookingId(objJsonArrayForConductor.getJSONObject(i).getString("bookingId"));
                                objLoadingSheetItem.setStrBookingDate(objJsonArrayForConductor.getJSONObject(i).getString("bookingDate"));
                                objLoadingSheetItem.setStrCity(objJsonArrayForConductor.getJSONObject(i).getString("city"));
                                objLoadingSheetItem.setStrLoadingSheetId(objJsonArrayForConductor.getJSONObject(i).getString("loadinSheetId"));
                                // checkIn and checkOut arrive as strings and are parsed to ints,
                                // so "1" becomes 1.
                                objLoadingSheetItem.setIntCheckIn(Integer.parseInt(objJsonArrayForConductor.getJSONObject(i).getString("checkIn")));
                                objLoadingSheetItem.setIntCheckOut(Integer.parseInt(objJsonArrayForConductor.getJSONObject(i).getString("checkOut")));
                                arrobjLoadingSheetItems.add(objLoadingSheetItem);
                            }
                        } else {
                            Toast.makeText(ParcelLoadingSheetActivity.this, objOfficeLogin.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        // Runs for both success and failure, so the screen always reflects the
                        // rebuilt list.
                        updateUI();
                    } catch (JSONException e) {
                        // When parsing fails, the list is cleared, the no-data view is shown and
                        // the user is told the search did not complete.
                        hideProgressBar();
                        e.printStackTrace();
                        arrobjLoadingSheetItems = new ArrayList<LoadingSheetItem>();
                        updateUI();
                        Toast.makeText(ParcelLoadingSheetActivity.this, "Unable to load loading sheet, please try again", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    // On a network failure a message is shown and the current results are
                    // cleared.
                    hideProgressBar();
                    arrobjLoadingSheetItems = new ArrayList<LoadingSheetItem>();
                    updateUI();
                    Toast.makeText(ParcelLoadingSheetActivity.this, "Unable to load loading sheet, please try again", Toast.LENGTH_SHORT).show();
                }
            });


        } catch (JSONException e) {
            // If building the JSON body throws, no call is made and the progress bar shown above
            // stays visible.
            e.printStackTrace();
        }
    }

    /**
     * With items, the no-data text is hidden and the indicator, header and list are shown. A new
     * adapter is built over the current list each time, replacing any earlier one. With no items,
     * only the no-data text is shown.
     */
    private void updateUI() {
        if (arrobjLoadingSheetItems.size() > 0) {
            txtNoData.setVisibility(View.GONE);
            linearLayoutIndicator.setVisibility(View.VISIBLE);
            linearLayoutLoadingSheetHeader.setVisibility(View.VISIBLE);
            listViewLoadingSheetItems.setVisibility(View.VISIBLE);
            objSearchedLoadingSheetAdapter = new SearchedLoadingSheetAdapter(ParcelLoadingSheetActivity.this, R.layout.searched_loading_sheet_item, arrobjLoadingSheetItems);
            listViewLoadingSheetItems.setAdapter(objSearchedLoadingSheetAdapter);
        } else {
            txtNoData.setVisibility(View.VISIBLE);
            linearLayoutIndicator.setVisibility(View.GONE);
            linearLayoutLoadingSheetHeader.setVisibility(View.GONE);
            listViewLoadingSheetItems.setVisibility(View.GONE);
        }
    }

    /**
     * Public, and also called from the location resume path before the adapter call.
     */
    public void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Takes a View so it matches the signature of a layout click handler.
     */
    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    public void goToDashboard(View view) {
        Intent objIntent = new Intent(ParcelLoadingSheetActivity.this, DashboardActivity.class);
        // Clearing the task makes the dashboard the only activity left, so Back from there will
        // not return here.
        objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(objIntent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
