/*
 * Runs the dispatch screen. It shows a paged list of trips fetched from the server as yet to
 * dispatch, in transit or completed. Users can search by trip code, filter by status and city, and
 * open a per-trip dialog to assign a regular or hired bus, conductor and drivers, or to change a
 * trip's status. onCreate wires the listeners. fetchUsers then loads cities and starts the first
 * page, while FetchRawInformation loads the bus, conductor, driver and hired lists in the
 * background. The fields strStatus, strTripCode, strCityId and intPage choose the endpoint and
 * request body for each page, and updateFilterUI either rebinds the adapter or appends.
 * openDispatchDialog shares its selection fields with nested callbacks, and each successful
 * assignment or status change reloads the raw lists.
 */
package com.dorrito.pos.office.main;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.DispatchTripAdapter;
import com.dorrito.pos.office.component.MultiSpinnerSearch;
import com.dorrito.pos.office.component.SpinnerListener;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.DispatchTrip;
import com.dorrito.pos.office.model.HiredDriver;
import com.dorrito.pos.office.model.KeyPairBoolData;
import com.dorrito.pos.office.model.Vehicle;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.EndlessRecyclerOnScrollListener;
import com.dorrito.pos.office.util.RetrofitClient;

import java.io.IOException;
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

public class DispatchActivity extends AppCompatActivity {

    /**
     * strStatus "" selects the yet-to-dispatch list, "0" in transit and "1" completed. strDriverId
     * and strDriveName hold comma-separated driver ids and names in matching order, for example
     * "4,9". strPosition holds comma-separated indexes into arrobjDriver.
     */
    private String strStatus = "", strConductorName = "", strBusNumber = "", strDriveName = "", strDriverId = "", strPosition = "", strTripCode = "";
    /**
     * intPage is the 1-based page sent to the server. Any value above 1 makes the progress and
     * list code treat the request as an append, and a failed later page steps it back by one.
     * intDriverCount records how many driver entries openDispatchDialog appended to arrobjDriver,
     * so Close can remove exactly that many from the end.
     */
    private int intPage = 1, intBusId, intConductorId, intDriverCount;
    /**
     * boolLoadMore is true only while a scroll-triggered page request is in flight; every
     * completion path sets it back to false. boolRegular tracks the bus type chosen in the trip
     * dialog and decides which layouts show, what Done validates and which fields the assign
     * request fills.
     */
    private boolean boolLoadMore = false, boolRegular = true;
    /**
     * The bus and conductor lists are filled by FetchRawInformation and the city list by
     * fetchUsers. The bus and conductor lists start empty; the city list stays null until
     * fetchUsers finishes.
     */
    private ArrayList<Common> arrobjBus, arrobjConductor, arrobjCities;
    /**
     * Trips gathered across all loaded pages. Each new search or filter replaces it with an empty
     * list, and openDispatchDialog swaps in the adapter's own list so positions used for remove
     * and set match the rows on screen.
     */
    private List<DispatchTrip> arrobjDispatchTrips;
    /**
     * Vehicle-to-trip pairs taken from each yet-to-dispatch response and accumulated across pages.
     * The trip dialog uses them to preselect a bus for a regular yet-to-dispatch trip, so they are
     * reset only when the yet-to-dispatch list reloads from page 1.
     */
    private List<Vehicle> arrobjVehicles;
    /**
     * Regular drivers with a selected flag, shown in the multi-select spinner. FetchRawInformation
     * fills it with every flag false, and the trip dialog sets flags or appends the trip's current
     * drivers.
     */
    private List<KeyPairBoolData> arrobjDriver;
    private LinearLayoutManager layoutManager;
    private RecyclerView listViewDispatch;
    /**
     * These adapters are rebuilt each time the trip dialog opens, over whatever lists the fields
     * then hold. The item-click handlers read the picked entry back from them, so a position
     * always refers to the adapter's current filtered items.
     */
    private ArrayAdapter<Common> objBusArrayAdapter, objConductorArrayAdapter, objHiredBusAdapter;
    private DispatchTripAdapter objDispatchTripAdapter;
    private TextView txtNoData;
    private RelativeLayout progressBarCenter, progressBarBottom, relativeLayoutSearch;
    private SharedPreferences objSharedPreferences;
    /**
     * Hired buses available for assignment, loaded by FetchRawInformation from a separate
     * endpoint; the dialog appends the trip's current hired bus when the trip is editable.
     */
    private ArrayList<Common> arrobjHiredBus;
    /**
     * Hired drivers with name and phone. The hired-bus lookup fills the driver fields only when
     * the server's driver id matches an entry here.
     */
    private ArrayList<HiredDriver> arrobjHiredDriver;
    private ArrayAdapter<HiredDriver> objHiredDriverAdapter;
    /**
     * Text values for hired mode, taken from the trip when the dialog opens and from later picks.
     * They are cleared on Close and after a successful hired assignment.
     */
    private String strHiredBus = "", strHiredDriverName = "", strHiredDriverPhone = "";
    private EditText edtSearch;
    private ImageView imgClear;
    private Button btnSearch;
    /**
     * strCityId is the id of the chosen city, in text form, sent as cityId with each
     * yet-to-dispatch request; the status-filtered request never sends it. strCityName is shown
     * again when the filter dialog reopens.
     */
    private String strCityName="",strCityId="";

    /**
     * -1 means no city is chosen. Any value of 0 or more makes the filter dialog refill the city
     * box with strCityName and show its clear icon.
     */
    private int intCitySelectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatch);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        txtNoData = findViewById(R.id.txt_no_data_dispatch_data);
        listViewDispatch = findViewById(R.id.listview_dispatch);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        progressBarBottom = findViewById(R.id.progress_bar_bottom);
        relativeLayoutSearch = findViewById(R.id.relative_layout_search_trip);
        edtSearch = findViewById(R.id.edt_search_trip);
        imgClear = findViewById(R.id.img_clear_trip);
        btnSearch = findViewById(R.id.btn_search_trip);
        // The same layout manager is handed to the endless scroll listener in updateFilterUI,
        // which reads its positions to decide when to load the next page.
        layoutManager = new LinearLayoutManager(this);
        arrobjDispatchTrips = new ArrayList<>();
        arrobjVehicles = new ArrayList<>();
        listViewDispatch.setLayoutManager(layoutManager);
        arrobjHiredBus = new ArrayList<>();
        arrobjHiredDriver = new ArrayList<>();
        // These lists start empty so the trip dialog can append to them and Close can remove from
        // them before FetchRawInformation has replaced them.
        arrobjBus = new ArrayList<>();
        arrobjConductor = new ArrayList<>();
        arrobjDriver = new ArrayList<>();
        intPage = 1;
        boolLoadMore = false;

        // Listeners go on first. The first trip page is requested only from fetchUsers' callback,
        // while FetchRawInformation runs at the same time, so the trip list can appear before the
        // bus, conductor and driver lists are ready.
        setListener();
        fetchUsers();
        new FetchRawInformation().execute();
    }

    //Action listeners
    private void setListener() {
        // The search button stays disabled and dimmed until the text watcher sees non-blank text.
        btnSearch.setEnabled(false);
        btnSearch.setAlpha(0.7f);

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The key action with id 6 runs the same reload as the search button: the field
                // text becomes the trip code filter and the list restarts at page 1.
                if (actionId == 6) {
                    Constant.hideSoftKeyboard(DispatchActivity.this);
                    edtSearch.clearFocus();
                    // The untrimmed text is sent as the trip code, while enabling the button
                    // checks the trimmed text.
                    strTripCode = edtSearch.getText().toString();
                    intPage = 1;
                    // A fresh list starts the reload from empty. A non-empty strStatus routes to
                    // the status-filtered endpoint; otherwise the vehicle list is also reset,
                    // because the yet-to-dispatch response supplies it again.
                    arrobjDispatchTrips = new ArrayList<>();
                    if (strStatus.length() > 0)
                        fetchForFilterList();
                    else {
                        arrobjVehicles = new ArrayList<>();
                        fetchYetToDispatchList();
                    }
                }
                // Returning false does not consume the action, so the editor's default handling
                // for it still runs.
                return false;
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length is checked after trimming, so text made only of spaces keeps the
                // clear icon hidden and the search button disabled.
                if (s.toString().trim().length() > 0) {
                    imgClear.setVisibility(View.VISIBLE);
                    btnSearch.setEnabled(true);
                    btnSearch.setAlpha(1f);
                } else {
                    imgClear.setVisibility(View.GONE);
                    btnSearch.setEnabled(false);
                    btnSearch.setAlpha(0.7f);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Clearing drops the trip code filter and reloads page 1 for the current status. Setting
        // the text to empty also fires the watcher, which repeats the hide and disable steps done
        // here.
        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intPage = 1;
                strTripCode = "";
                btnSearch.setAlpha(0.7f);
                btnSearch.setEnabled(false);
                edtSearch.setText("");
                edtSearch.clearFocus();
                imgClear.setVisibility(View.GONE);

                arrobjDispatchTrips = new ArrayList<>();
                if (strStatus.length() > 0)
                    fetchForFilterList();
                else
                {
                    arrobjVehicles = new ArrayList<>();
                    fetchYetToDispatchList();
                }

            }
        });

        // Does the same as the key action above: hides the keyboard, takes the field text as the
        // trip code and reloads page 1 for the current status.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.hideSoftKeyboard(DispatchActivity.this);
                edtSearch.clearFocus();
                strTripCode = edtSearch.getText().toString();
                intPage = 1;
                arrobjDispatchTrips = new ArrayList<>();
                if (strStatus.length() > 0)
                    fetchForFilterList();
                else {
                    arrobjVehicles = new ArrayList<>();
                    fetchYetToDispatchList();
                }
            }
        });
    }

    /**
     * Page 1 covers the screen with the centre overlay, while later pages show only the bottom
     * bar, so rows already on screen stay visible while a page is appended.
     */
    private void decideShowProgress(int page) {
        if (page > 1)
            showBottomProgressBar();
        else
            showProgressBar();
    }

    /**
     * Mirrors decideShowProgress. The callbacks pass the intPage value current when they run,
     * which picks which of the two bars is hidden.
     */
    private void decideHideProgress(int page) {
        if (page > 1)
            hideBottomProgressBar();
        else
            hideProgressBar();
    }

    /**
     * Requests the user list but parses only its "cities" array into arrobjCities. Its completion,
     * whether success or failure, is what starts loading the first trip page.
     */
    private void fetchUsers() {
        showProgressBar();
        Call<ResponseBody> responseBodyCall = RetrofitClient.getClient().create(CallApi.class).getUserList(Constant.getApiHeader(DispatchActivity.this));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBodyResponse) {
                // fetchYetToDispatchList is started before the JSON is parsed, so trips load even
                // when the city data is missing or malformed.
                final String strResponse = Constant.getParseResponse(DispatchActivity.this, responseBodyResponse);
                try {
                    fetchYetToDispatchList();
                    final JSONObject objJsonObject = new JSONObject(strResponse);
                    // If the body is not valid JSON, the constructor above throws and arrobjCities
                    // stays null. If it is JSON but has no "cities" array, arrobjCities is left as
                    // an empty list.
                    arrobjCities = new ArrayList<>();
                    JSONArray arrobjCity = objJsonObject.getJSONArray("cities");
                    for (int i=0; i<arrobjCity.length(); i++){
                        Common objCommon = new Common();
                        // Each city needs an integer "id" and a string "name". A bad entry throws
                        // and ends the loop, keeping the cities added before it.
                        objCommon.setIntId(arrobjCity.getJSONObject(i).getInt("id"));
                        objCommon.setStrName(arrobjCity.getJSONObject(i).getString("name"));
                        arrobjCities.add(objCommon);
                    }
                }
                catch (JSONException objException) {
                    objException.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed user request still loads the trip list; the filter dialog then offers
                // no cities.
                Toast.makeText(DispatchActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                fetchYetToDispatchList();
            }
        });
    }

    /**
     * Posts the page number, trip code and city id to the yet-to-dispatch endpoint. It parses
     * "vehicleList" into arrobjVehicles and "yetToAssign" into trips, which are added both to
     * arrobjDispatchTrips and to a list for this page alone that updateFilterUI shows or appends.
     */
    private void fetchYetToDispatchList() {
        try {
            decideShowProgress(intPage);
            // Holds only this page's trips. On page 1 it becomes the adapter's content; on later
            // pages it is appended to the adapter.
            final List<DispatchTrip> arrobjTempTrips = new ArrayList<>();
            // For example, page 2 with trip code "AB12" and city id "7" posts the fields page 2,
            // tripcode "AB12" and cityId "7".
            final JSONObject objJSONObject = new JSONObject().put("page", intPage).put("tripcode", strTripCode)
            .put("cityId", strCityId);
            System.out.println("Final Param=>" + objJSONObject.toString());
            RequestBody objRequest = RequestBody.create(MediaType.parse("application/json"), objJSONObject.toString());
            Call<ResponseBody> responseBodyCall = RetrofitClient.getClient().create(CallApi.class).getYetToDispatchList(Constant.getApiHeader(DispatchActivity.this), objRequest);
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBodyResponse) {
                    // Progress is hidden before parsing, so it goes away both on success and when
                    // parsing fails.
                    decideHideProgress(intPage);
                    try {
                        final String strResponse = Constant.getParseResponse(DispatchActivity.this, responseBodyResponse);
                        final JSONObject objJsonObject = new JSONObject(strResponse);
                        final JSONArray jsonArray = objJsonObject.getJSONArray("yetToAssign");

                        // The vehicle list is parsed before any trip. A response without
                        // "vehicleList" throws here, and none of the page's trips are added.
                        final JSONArray jsonArrayVehicle = objJsonObject.getJSONArray("vehicleList");
                        for (int i = 0; i < jsonArrayVehicle.length(); i++) {
                            Vehicle objVehicle = new Vehicle();
                            objVehicle.setIntBusId(jsonArrayVehicle.getJSONObject(i).getInt("vehicleId"));
                            objVehicle.setStrBusNumber(jsonArrayVehicle.getJSONObject(i).getString("vehicleName"));
                            objVehicle.setIntTripId(jsonArrayVehicle.getJSONObject(i).getInt("tripId"));
                            // Vehicles are appended, not replaced. Callers reset arrobjVehicles
                            // only when reloading from page 1, so entries from every loaded page
                            // stay available for bus preselection.
                            arrobjVehicles.add(objVehicle);
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            DispatchTrip objDispatchTrip = new DispatchTrip();
                            // All keys read with getInt or getString here are required. A missing
                            // key or a non-integer id throws and stops the loop, and the trips
                            // parsed before it are still shown by the catch below.
                            objDispatchTrip.setIntDispatchId(jsonArray.getJSONObject(i).getInt("id"));
                            objDispatchTrip.setIntTripId(jsonArray.getJSONObject(i).getInt("tripId"));
                            objDispatchTrip.setIntBusId(jsonArray.getJSONObject(i).getInt("busId"));
                            objDispatchTrip.setIntConductorId(jsonArray.getJSONObject(i).getInt("conductorId"));
                            objDispatchTrip.setStrDriverId(jsonArray.getJSONObject(i).getString("driverId"));
                            objDispatchTrip.setStrTripCode(jsonArray.getJSONObject(i).getString("trip"));
                            objDispatchTrip.setStrBusRegisterNumber(jsonArray.getJSONObject(i).getString("busReg"));
                            objDispatchTrip.setStrConductorName(jsonArray.getJSONObject(i).getString("conductorName"));
                            objDispatchTrip.setStrDriverName(jsonArray.getJSONObject(i).getString("driverName"));
                            objDispatchTrip.setStrDriverPhone(jsonArray.getJSONObject(i).getString("driverPhone"));
                            objDispatchTrip.setStrIsHire(jsonArray.getJSONObject(i).getString("isHireBus"));
                            objDispatchTrip.setStrStatus(jsonArray.getJSONObject(i).getString("tripStatus"));
                            objDispatchTrip.setStrTripDate(jsonArray.getJSONObject(i).getString("dateTime"));
                            objDispatchTrip.setStrSchedule(jsonArray.getJSONObject(i).getString("isSchedule"));

                            // "time", "oneDayTrip" and "capacity" are optional and default to "",
                            // "No" and "".
                            if (jsonArray.getJSONObject(i).has("time")) {
                                objDispatchTrip.setStrTripTime(jsonArray.getJSONObject(i).getString("time"));
                            } else {
                                objDispatchTrip.setStrTripTime("");
                            }

                            if (jsonArray.getJSONObject(i).has("oneDayTrip")) {
                                objDispatchTrip.setStrToday(jsonArray.getJSONObject(i).getString("oneDayTrip"));
                            } else {
                                // The "No" default matters for completed trips: a value of no
                                // hides the Mark In Transit button in the trip dialog.
                                objDispatchTrip.setStrToday("No");
                            }

                            if (jsonArray.getJSONObject(i).has("capacity")) {
                                objDispatchTrip.setStrBookedCapacity(jsonArray.getJSONObject(i).getString("capacity"));
                            } else {
                                objDispatchTrip.setStrBookedCapacity("");
                            }

                            objDispatchTrip.setBoolEdit(true);

                            // Only trips whose tripStatus is "0" become editable. In the dialog an
                            // editable in-transit trip shows the Assign form instead of Mark
                            // Completed, and Close undoes its list additions instead of running
                            // ResetDriver.
                            if (jsonArray.getJSONObject(i).getString("tripStatus").equalsIgnoreCase("0")) {
                                objDispatchTrip.setBoolEdit(true);
                            } else {
                                objDispatchTrip.setBoolEdit(false);
                            }
                            arrobjTempTrips.add(objDispatchTrip);
                            // The trip goes both into this page's list and into the running list
                            // of every loaded trip.
                            arrobjDispatchTrips.add(objDispatchTrip);
                        }
                        // Clearing the flag lets the scroll listener request the next page.
                        boolLoadMore = false;
                        updateFilterUI(arrobjTempTrips);

                    }
                    catch (JSONException objException) {
                        // A page that fails part way still shows the trips parsed before the
                        // error. intPage steps back so the next scroll asks for the same page
                        // again: a failed page 3 leaves intPage at 2, and the next onLoadMore
                        // raises it back to 3.
                        objException.printStackTrace();
                        decideHideProgress(intPage);
                        boolLoadMore = false;
                        updateFilterUI(arrobjTempTrips);
                        if (intPage > 1) intPage = intPage - 1;
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure passes an empty list. On page 1 this shows the no-data
                    // text; on later pages nothing is appended.
                    t.printStackTrace();
                    decideHideProgress(intPage);
                    boolLoadMore = false;
                    updateFilterUI(new ArrayList<DispatchTrip>());
                    if (intPage > 1) intPage = intPage - 1;
                }
            });

        }
        catch (JSONException objException) {
            boolLoadMore = false;
            objException.printStackTrace();
            decideHideProgress(intPage);
            updateFilterUI(new ArrayList<DispatchTrip>());
        }
    }

    /**
     * Posts the status, trip code and page, with no city, to the dispatched-list endpoint and
     * parses "tripDetails". Every key except "oneDayTrip" is required. The date comes from "date"
     * rather than "dateTime", and every trip here is marked not editable.
     */
    private void fetchForFilterList() {
        try {
            decideShowProgress(intPage);
            final List<DispatchTrip> arrobjTempTrips = new ArrayList<>();
            final JSONObject objJSONObject = new JSONObject().put("status", strStatus).put("tripcode", strTripCode).put("page", intPage);
            final CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);

            System.out.println("Final Param=>" + objJSONObject.toString());
            final RequestBody objRequest = RequestBody.create(MediaType.parse("application/json"), objJSONObject.toString());
            Call<ResponseBody> objResponseBodyCall = objCallApi.getDispatchedList(Constant.getApiHeader(DispatchActivity.this), objRequest);
            objResponseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBodyResponse) {
                    decideHideProgress(intPage);
                    try {
                        final String strResponse = Constant.getParseResponse(DispatchActivity.this, responseBodyResponse);

                        final JSONObject objJsonObject = new JSONObject(strResponse);
                        final JSONArray jsonArray = objJsonObject.getJSONArray("tripDetails");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            DispatchTrip objDispatchTrip = new DispatchTrip();
                            objDispatchTrip.setIntDispatchId(jsonArray.getJSONObject(i).getInt("id"));
                            objDispatchTrip.setIntTripId(jsonArray.getJSONObject(i).getInt("tripId"));
                            objDispatchTrip.setIntBusId(jsonArray.getJSONObject(i).getInt("busId"));
                            objDispatchTrip.setIntConductorId(jsonArray.getJSONObject(i).getInt("conductorId"));
                            objDispatchTrip.setStrDriverId(jsonArray.getJSONObject(i).getString("driverId"));
                            objDispatchTrip.setStrTripCode(jsonArray.getJSONObject(i).getString("trip"));
                            // Unlike the yet-to-dispatch parser, "capacity" and "time" are
                            // required here, so a trip without them throws and ends parsing of the
                            // page.
                            objDispatchTrip.setStrBookedCapacity(jsonArray.getJSONObject(i).getString("capacity"));
                            objDispatchTrip.setStrBusRegisterNumber(jsonArray.getJSONObject(i).getString("busReg"));
                            objDispatchTrip.setStrConductorName(jsonArray.getJSONObject(i).getString("conductorName"));
                            objDispatchTrip.setStrDriverName(jsonArray.getJSONObject(i).getString("driverName"));
                            objDispatchTrip.setStrDriverName(jsonArray.getJSONObject(i).getString("driverName"));
                            objDispatchTrip.setStrDriverPhone(jsonArray.getJSONObject(i).getString("driverPhone"));
                            objDispatchTrip.setStrIsHire(jsonArray.getJSONObject(i).getString("isHireBus"));
                            objDispatchTrip.setStrStatus(jsonArray.getJSONObject(i).getString("tripStatus"));
                            if (jsonArray.getJSONObject(i).has("oneDayTrip")) {
                                objDispatchTrip.setStrToday(jsonArray.getJSONObject(i).getString("oneDayTrip"));
                            } else {
                                objDispatchTrip.setStrToday("No");
                            }
                            objDispatchTrip.setStrTripDate(jsonArray.getJSONObject(i).getString("date"));
                            objDispatchTrip.setStrTripTime(jsonArray.getJSONObject(i).getString("time"));
                            // With boolEdit false, an in-transit trip from this list shows Mark
                            // Completed in the dialog rather than the Assign form.
                            objDispatchTrip.setBoolEdit(false);

                            arrobjTempTrips.add(objDispatchTrip);
                            arrobjDispatchTrips.add(objDispatchTrip);
                        }
                        // Clearing the flag lets the scroll listener request the next filtered
                        // page.
                        boolLoadMore = false;
                        updateFilterUI(arrobjTempTrips);

                    }
                    catch (JSONException objException) {
                        // As in fetchYetToDispatchList, trips parsed before the error are still
                        // shown and a later page number steps back by one so it is requested
                        // again.
                        objException.printStackTrace();
                        decideHideProgress(intPage);
                        boolLoadMore = false;
                        updateFilterUI(arrobjTempTrips);
                        if (intPage > 1) intPage = intPage - 1;
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure shows the no-data text on page 1 and appends nothing on
                    // later pages.
                    decideHideProgress(intPage);
                    boolLoadMore = false;
                    updateFilterUI(new ArrayList<DispatchTrip>());
                    if (intPage > 1) intPage = intPage - 1;
                }
            });

        }
        catch (JSONException e) {
            // Reached only if building the request body fails; no request is sent.
            e.printStackTrace();
            decideHideProgress(intPage);
            boolLoadMore = false;
            updateFilterUI(new ArrayList<DispatchTrip>());
        }
    }

    /**
     * On page 1, a non-empty page gets a new adapter and a fresh endless-scroll listener, and an
     * empty page hides the list and shows the no-data text. Later pages are appended to the
     * adapter, so they depend on an adapter created by an earlier page-1 call.
     */
    private void updateFilterUI(List<DispatchTrip> arrobjTempTrips) {
        if (intPage == 1) {
            if (arrobjTempTrips.size() > 0) {
                listViewDispatch.setVisibility(View.VISIBLE);
                txtNoData.setVisibility(View.GONE);
                // The adapter is built over this page's list, and later pages are appended through
                // it. openDispatchDialog reads the trips back from the adapter for this reason.
                objDispatchTripAdapter = new DispatchTripAdapter(this, arrobjTempTrips);
                listViewDispatch.setAdapter(objDispatchTripAdapter);
                // Earlier listeners are removed first, so each reload leaves one listener on the
                // list and a single scroll cannot start several page requests.
                listViewDispatch.clearOnScrollListeners();
                listViewDispatch.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
                    @Override
                    public void onLoadMore(int current_page) {
                        System.out.println("Final page=>" + current_page);
                        // The flag is set before the request starts, so further scroll triggers
                        // are ignored until that request finishes and clears it.
                        if (!boolLoadMore) {
                            boolLoadMore = true;
                            intPage = intPage + 1;
                            // strStatus is read when the scroll fires, so the endpoint matches the
                            // filter currently applied.
                            if (strStatus.length() > 0) {
                                fetchForFilterList();
                            } else {
                                fetchYetToDispatchList();
                            }
                        }
                    }
                });
            } else {
                // An empty first page only hides the list. The old adapter and scroll listener
                // stay attached to the hidden view.
                listViewDispatch.setVisibility(View.GONE);
                txtNoData.setVisibility(View.VISIBLE);
            }
        } else {
            // Appending relies on the adapter created by the last page-1 call that returned trips.
            objDispatchTripAdapter.addDispatchTripList(arrobjTempTrips);
        }
    }

    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    private void showBottomProgressBar() {
        progressBarBottom.setVisibility(View.VISIBLE);

    }

    private void hideBottomProgressBar() {
        progressBarBottom.setVisibility(View.GONE);
    }

    /**
     * Builds the filter dialog from the current strStatus and city. Radio choices are held back
     * until OK, which applies the status and reloads page 1. Clear Filter resets status and city
     * and reloads the yet-to-dispatch list. Cancel only closes the dialog.
     */
    public void openDispatchFilterDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DispatchActivity.this);
        builder.setTitle("Dispatch Filter");
        View alertView = getLayoutInflater().inflate(R.layout.dispatch_filter_dialog, null);

        RadioGroup radioGroupStatus = (RadioGroup) alertView.findViewById(R.id.radio_group_status);
        final RadioButton radioButtonYetToDispatch = (RadioButton) alertView.findViewById(R.id.radio_button_trips_to_dispatch);
        final RadioButton radioButtonInTransit = (RadioButton) alertView.findViewById(R.id.radio_button_in_transit);
        final RadioButton radioButtonCompleted = (RadioButton) alertView.findViewById(R.id.radio_button_completed);

        final LinearLayout linearLayoutCity = alertView.findViewById(R.id.linear_layout_city);
        AutoCompleteTextView autoCompleteTextviewCity = alertView.findViewById(R.id.autocomplete_textview_city);
        ImageView imgCancel = alertView.findViewById(R.id.img_clear_city);

        builder.setView(alertView);

        // The radio matching the current status is checked. The city row is made visible here only
        // for the yet-to-dispatch list.
        if (strStatus.length() > 0) {
            if (strStatus.equalsIgnoreCase("0")) {
                radioButtonInTransit.setChecked(true);
            } else if (strStatus.equalsIgnoreCase("1")) {
                radioButtonCompleted.setChecked(true);
            }
        } else {
            linearLayoutCity.setVisibility(View.VISIBLE);
            radioButtonYetToDispatch.setChecked(true);
        }


        // arrobjCities is set only when fetchUsers parses a response successfully. Until then the
        // dropdown offers no cities.
        final ArrayAdapter<Common> objCityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrobjCities != null ? arrobjCities : new ArrayList<Common>());
        autoCompleteTextviewCity.setAdapter(objCityAdapter);

        // A city chosen earlier is shown again, with its clear icon.
        if (intCitySelectedPosition >= 0){
            imgCancel.setVisibility(View.VISIBLE);
            autoCompleteTextviewCity.setText(strCityName);
        }

        autoCompleteTextviewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem reads from the adapter's current filtered items, so the position matches
                // the row tapped. The city is stored at once, so it stays chosen even if the
                // dialog is then cancelled.
                strCityId = String.valueOf(objCityAdapter.getItem(position).getIntId());
                intCitySelectedPosition = position;
                strCityName = objCityAdapter.getItem(position).getStrName();
                imgCancel.setVisibility(View.VISIBLE);

                System.out.println("Final City==>"+position);
            }
        });

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the city also takes effect at once, whichever button closes the dialog.
                strCityId = "";
                intCitySelectedPosition = -1;
                strCityName = "";
                autoCompleteTextviewCity.setText("");
                imgCancel.setVisibility(View.GONE);
            }
        });

        // Radio changes are held in strSelectedStatus and written to strStatus only on OK. The
        // city row is shown only for yet-to-dispatch, which is the only mode that sends cityId.
        final String[] strSelectedStatus = {strStatus};
        radioGroupStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radioButtonYetToDispatch.getId()) {
                    strSelectedStatus[0] = "";
                    linearLayoutCity.setVisibility(View.VISIBLE);
                } else if (checkedId == radioButtonInTransit.getId()) {
                    strSelectedStatus[0] = "0";
                    linearLayoutCity.setVisibility(View.GONE);
                } else if (checkedId == radioButtonCompleted.getId()) {
                    strSelectedStatus[0] = "1";
                    linearLayoutCity.setVisibility(View.GONE);
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // OK is created without a listener; its real handler is attached in the show listener
        // below, so tapping it does not dismiss the dialog automatically and the handler closes
        // the dialog itself.
        builder.setPositiveButton("OK", null);
        builder.setNeutralButton("Clear Filter", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The trip code filter is kept; only the status and city are reset before the
                // yet-to-dispatch list reloads from page 1.
                dialog.cancel();
                intPage = 1;
                strStatus = "";
                strCityId = "";
                intCitySelectedPosition = -1;
                strCityName = "";
                arrobjDispatchTrips = new ArrayList<>();
                arrobjVehicles = new ArrayList<>();
                fetchYetToDispatchList();
            }
        });

        final AlertDialog objDialog = builder.create();
        objDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The held radio choice becomes the applied status only here. A non-empty
                        // status reloads the filtered list; an empty one reloads yet-to-dispatch
                        // trips, including the vehicle list.
                        strStatus = strSelectedStatus[0];
                        if (strStatus.length() > 0) {
                            intPage = 1;
                            arrobjDispatchTrips = new ArrayList<>();
                            fetchForFilterList();
                            objDialog.cancel();
                        } else {
                            intPage = 1;
                            arrobjDispatchTrips = new ArrayList<>();
                            arrobjVehicles = new ArrayList<>();
                            fetchYetToDispatchList();
                            objDialog.cancel();
                        }
                    }
                });
            }
        });
        objDialog.show();

    }

    /**
     * Status-only picker with two choices, In Transit and Completed. Tapping a choice writes
     * strStatus at once, so Cancel after a choice keeps the new status without reloading. OK
     * reloads only when a status is set and otherwise shows a toast. Clear Filter returns to the
     * yet-to-dispatch list.
     */
    public void openDispatchFilterDialog1(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DispatchActivity.this);
        builder.setTitle("Select Status");
        builder.setCancelable(false);
        CharSequence sequence[] = new CharSequence[]{"In Transit", "Completed"};
        final ArrayList<Common> arrobjFilter = new ArrayList<>();
        // Each choice's Common id is its status code: index 0 gives "0" and index 1 gives "1".
        arrobjFilter.add(new Common(0, "In Transit"));
        arrobjFilter.add(new Common(1, "Completed"));

        // -1 leaves no choice checked when no status filter is applied.
        int intSelectedPosition = -1;
        if (strStatus.equalsIgnoreCase("0")) {
            intSelectedPosition = 0;
        } else if (strStatus.equalsIgnoreCase("1")) {
            intSelectedPosition = 1;
        }

        builder.setSingleChoiceItems(sequence, intSelectedPosition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped index, mapped through arrobjFilter to the status code, for
                // example index 1 to "1".
                strStatus = String.valueOf(arrobjFilter.get(which).getIntId());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("OK", null);
        builder.setNeutralButton("Clear Filter", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                intPage = 1;
                strStatus = "";
                arrobjDispatchTrips = new ArrayList<>();
                arrobjVehicles = new ArrayList<>();
                fetchYetToDispatchList();
            }
        });

        final AlertDialog objDialog = builder.create();
        objDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // OK requires a chosen status; with none it only shows a toast and the
                        // dialog stays open.
                        if (strStatus.length() > 0) {
                            intPage = 1;
                            arrobjDispatchTrips = new ArrayList<>();
                            fetchForFilterList();
                            objDialog.cancel();
                        } else {
                            Toast.makeText(DispatchActivity.this, "Please select status.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        objDialog.show();
    }

    /**
     * Hides the search bar without touching the current trip code or list.
     */
    private void hideSearchView() {
        relativeLayoutSearch.setVisibility(View.GONE);
    }

    /**
     * Resets the search field, clear icon and button to their empty state before showing the bar;
     * strTripCode and the loaded list are left as they are.
     */
    private void showSearchView() {
        edtSearch.setText("");
        imgClear.setVisibility(View.GONE);
        btnSearch.setEnabled(false);
        btnSearch.setAlpha(0.7f);
        relativeLayoutSearch.setVisibility(View.VISIBLE);
    }

    //Open dialog
    public void openDispatchDialog(final int position) {
        // The adapter's list replaces the activity list, so position refers to the row shown, and
        // the later remove and set calls change the same list the adapter draws.
        arrobjDispatchTrips = objDispatchTripAdapter.getDispatchTripList();
        System.out.println("Final Position=>" + position + "=>" + arrobjDispatchTrips.size());
        final DispatchTrip objDispatchTrip = arrobjDispatchTrips.get(position);
        final AlertDialog.Builder objBuilder = new AlertDialog.Builder(DispatchActivity.this);
        objBuilder.setCancelable(false);
        View alertView = getLayoutInflater().inflate(R.layout.regular_hired_shuttle_information_dialog, null);
        TextView txtTripCode = alertView.findViewById(R.id.txt_trip_code_dialog);
        TextView txtStatus = alertView.findViewById(R.id.txt_status_dispatch);
        TextView txtTripDateTime = alertView.findViewById(R.id.txt_trip_date_time_dialog);
        TextView txtBookedCapacity = alertView.findViewById(R.id.txt_booked_capacity);


        final TextView txtBusNumber = alertView.findViewById(R.id.txt_bus_number);
        final TextView txtConductorName = alertView.findViewById(R.id.txt_conductor_name);
        final TextView txtDriverName = alertView.findViewById(R.id.txt_driver_name);

        final MultiSpinnerSearch multiSpinnerSearchDriver = alertView.findViewById(R.id.multi_spinner_search_driver);

        final AutoCompleteTextView autoCompleteTextviewBus = alertView.findViewById(R.id.autocomplete_textview_bus);
        final ImageView imgClearBus = alertView.findViewById(R.id.img_clear_bus);

        final AutoCompleteTextView autoCompleteTextviewConductor = alertView.findViewById(R.id.autocomplete_textview_conductor);
        final ImageView imgClearConductor = alertView.findViewById(R.id.img_clear_conductor);

        final LinearLayout linearLayoutRequired = alertView.findViewById(R.id.linear_layout_required_details);
        final LinearLayout linearLayoutFilled = alertView.findViewById(R.id.linear_layout_filled_details);

        final RelativeLayout progressBarDialog = alertView.findViewById(R.id.progress_bar_center);

        final RadioGroup radioGroupBusType = alertView.findViewById(R.id.radio_group_bus_type);
        final RadioButton radioButtonRegular = alertView.findViewById(R.id.radio_button_regular);
        final RadioButton radioButtonHired = alertView.findViewById(R.id.radio_button_hired);

        final AutoCompleteTextView autoCompleteTextviewHiredBus = alertView.findViewById(R.id.autocomplete_textview_hired_bus);
        final ImageView imgClearHiredBus = alertView.findViewById(R.id.img_clear_hired_bus);

        final AutoCompleteTextView autoCompleteTextviewHiredDriver = alertView.findViewById(R.id.autocomplete_textview_hired_driver);
        final ImageView imgClearHiredDriver = alertView.findViewById(R.id.img_clear_hired_driver);

        final LinearLayout linearLayoutHiredRequired = alertView.findViewById(R.id.linear_layout_hired_required_details);
        final LinearLayout linearLayoutHiredFilled = alertView.findViewById(R.id.linear_layout_hired_filled_details);
        final TextView txtHiredBusNumber = alertView.findViewById(R.id.txt_hired_bus_number);
        final TextView txtHiredDriverPhoneNumber = alertView.findViewById(R.id.txt_hired_driver_phone_number);
        final TextView txtHiredDriverName = alertView.findViewById(R.id.txt_hired_driver_name);
        final EditText edtHiredDriverPhoneNumber = alertView.findViewById(R.id.edt_hired_driver_phone_number);


        Button btnClose = alertView.findViewById(R.id.btn_close);
        Button btnDone = alertView.findViewById(R.id.btn_done);

        objBuilder.setView(alertView);

        // On every spinner change, strDriverId and strDriveName are rebuilt from the selected
        // items in list order. For example, items 4 "X" selected, 7 unselected and 9 "Y" selected
        // give "4,9" and "X,Y".
        SpinnerListener objSpinnerListener = new SpinnerListener() {
            @Override
            public void onItemsSelected(List<KeyPairBoolData> items) {
                strDriverId = "";
                strDriveName = "";
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected()) {
                        if (strDriverId.length() > 0) {
                            strDriverId = strDriverId + "," + String.valueOf(items.get(i).getId());
                            strDriveName = strDriveName + "," + items.get(i).getName();
                        } else {
                            strDriverId = String.valueOf(items.get(i).getId());
                            strDriveName = items.get(i).getName();
                        }
                        Log.i("TAG", i + " : " + items.get(i).getName() + " : " + items.get(i).isSelected());
                    }
                }
            }
        };


        // An empty hire flag or "0" means a regular bus; any other non-empty value means hired.
        // boolRegular is set to match before any layout decision below.
        if (objDispatchTrip.getStrIsHire().toString().trim().length() > 0) {
            if (objDispatchTrip.getStrIsHire().toString().trim().equalsIgnoreCase("0")) {
                boolRegular = true;
                radioButtonRegular.setChecked(true);
                radioButtonHired.setChecked(false);
            } else {
                boolRegular = false;
                radioButtonHired.setChecked(true);
                radioButtonRegular.setChecked(false);
            }
        } else {
            boolRegular = true;
            radioButtonRegular.setChecked(true);
            radioButtonHired.setChecked(false);
        }

        txtTripCode.setText(objDispatchTrip.getStrTripCode());
        // A non-empty status means the trip came with a status (in transit or completed); an empty
        // status means it is still yet to dispatch.
        if (objDispatchTrip.getStrStatus().trim().length() > 0) {
            txtBookedCapacity.setText(objDispatchTrip.getStrBookedCapacity() + " (Booked/Capacity)");

            // This first pass shows the read-only filled layout for the bus type. The branches
            // below can switch an editable trip to the required form.
            if (boolRegular) {
                txtBusNumber.setText(objDispatchTrip.getStrBusRegisterNumber());
                txtConductorName.setText(objDispatchTrip.getStrConductorName());
                txtDriverName.setText(objDispatchTrip.getStrDriverName());


                linearLayoutFilled.setVisibility(View.VISIBLE);
                linearLayoutRequired.setVisibility(View.GONE);

                linearLayoutHiredFilled.setVisibility(View.GONE);
                linearLayoutHiredRequired.setVisibility(View.GONE);


            } else {
                txtHiredBusNumber.setText(objDispatchTrip.getStrBusRegisterNumber());
                txtHiredDriverName.setText(objDispatchTrip.getStrDriverName());
                txtHiredDriverPhoneNumber.setText(objDispatchTrip.getStrDriverPhone());

                linearLayoutHiredFilled.setVisibility(View.VISIBLE);
                linearLayoutFilled.setVisibility(View.GONE);

                linearLayoutRequired.setVisibility(View.GONE);
                linearLayoutHiredRequired.setVisibility(View.GONE);
            }

            if (objDispatchTrip.getStrStatus().equalsIgnoreCase("0")) {

                txtStatus.setText("In Transit");
                txtStatus.setBackgroundColor(Color.parseColor("#0290ed"));

                // An editable in-transit trip shows the Assign form prefilled with its current
                // assignment. Its current bus, conductor and drivers are appended to the available
                // lists so they can be picked again, and Close removes these last entries when the
                // dialog is dismissed.
                if (objDispatchTrip.isBoolEdit()) {
                    btnDone.setText("Assign");
                    if (boolRegular) {
                        // The booked and capacity text is replaced with a zero placeholder for the
                        // Assign form.
                        txtBookedCapacity.setText("00/00 (Booked/Capacity)");
                        linearLayoutRequired.setVisibility(View.VISIBLE);
                        linearLayoutFilled.setVisibility(View.GONE);

                        linearLayoutHiredRequired.setVisibility(View.GONE);
                        linearLayoutHiredFilled.setVisibility(View.GONE);

                        // The trip's current values become the working selection, so pressing Done
                        // without changes resubmits the existing assignment.
                        intBusId = objDispatchTrip.getIntBusId();
                        strBusNumber = objDispatchTrip.getStrBusRegisterNumber();


                        intConductorId = objDispatchTrip.getIntConductorId();
                        strConductorName = objDispatchTrip.getStrConductorName();

                        strDriverId = objDispatchTrip.getStrDriverId();
                        strDriveName = objDispatchTrip.getStrDriverName();

                        arrobjBus.add(new Common(objDispatchTrip.getIntBusId(), objDispatchTrip.getStrBusRegisterNumber()));
                        arrobjConductor.add(new Common(objDispatchTrip.getIntConductorId(), objDispatchTrip.getStrConductorName()));


                        // Ids and names are split on commas in parallel. For example, ids "4,9"
                        // with names "X,Y" add two selected items and set intDriverCount to 2.
                        // Fewer names than ids throws an index error, and an id that is not an
                        // integer throws NumberFormatException.
                        if (objDispatchTrip.getStrDriverId().contains(",")) {
                            String[] strArrayDriverId = objDispatchTrip.getStrDriverId().split(",");
                            String[] strArrayDriverName = objDispatchTrip.getStrDriverName().split(",");
                            intDriverCount = strArrayDriverId.length;

                            for (int i = 0; i < strArrayDriverId.length; i++) {
                                KeyPairBoolData objData = new KeyPairBoolData();
                                objData.setId(Integer.parseInt(strArrayDriverId[i]));
                                objData.setName(strArrayDriverName[i]);
                                objData.setSelected(true);
                                arrobjDriver.add(objData);
                            }
                        } else {
                            // A single driver is added as one selected item. An empty driver id
                            // makes parseInt throw NumberFormatException.
                            intDriverCount = 1;
                            KeyPairBoolData objData = new KeyPairBoolData();
                            objData.setId(Integer.parseInt(objDispatchTrip.getStrDriverId()));
                            objData.setName(objDispatchTrip.getStrDriverName());
                            objData.setSelected(true);
                            arrobjDriver.add(objData);
                        }


                        autoCompleteTextviewBus.setText(objDispatchTrip.getStrBusRegisterNumber());
                        autoCompleteTextviewConductor.setText(objDispatchTrip.getStrConductorName());

                        imgClearBus.setVisibility(View.VISIBLE);
                        if (objDispatchTrip.getStrConductorName().length() > 0) {
                            imgClearConductor.setVisibility(View.VISIBLE);
                        } else {
                            imgClearConductor.setVisibility(View.GONE);
                        }


                    }
                    else {
                        // An editable hired trip shows the hired form filled with its current bus,
                        // driver and phone. These are appended to the hired lists so they can be
                        // picked again; the driver id must parse as an integer.
                        linearLayoutHiredRequired.setVisibility(View.VISIBLE);
                        linearLayoutRequired.setVisibility(View.GONE);
                        linearLayoutFilled.setVisibility(View.GONE);
                        linearLayoutHiredFilled.setVisibility(View.GONE);
                        strHiredBus = objDispatchTrip.getStrBusRegisterNumber();
                        strHiredDriverName = objDispatchTrip.getStrDriverName();
                        strHiredDriverPhone = objDispatchTrip.getStrDriverPhone();

                        arrobjHiredDriver.add(new HiredDriver(Integer.parseInt(objDispatchTrip.getStrDriverId()), objDispatchTrip.getStrDriverName(), objDispatchTrip.getStrDriverPhone()));
                        arrobjHiredBus.add(new Common(objDispatchTrip.getIntBusId(), objDispatchTrip.getStrBusRegisterNumber()));

                        autoCompleteTextviewHiredBus.setText(strHiredBus);
                        autoCompleteTextviewHiredDriver.setText(strHiredDriverName);
                        edtHiredDriverPhoneNumber.setText(strHiredDriverPhone);

                        imgClearHiredBus.setVisibility(View.VISIBLE);
                        imgClearHiredDriver.setVisibility(View.VISIBLE);

                    }

                    // Adapters are rebuilt over the current lists, including the entries just
                    // appended.
                    objBusArrayAdapter = new ArrayAdapter<Common>(DispatchActivity.this, android.R.layout.simple_list_item_1, arrobjBus);
                    objConductorArrayAdapter = new ArrayAdapter<Common>(DispatchActivity.this, android.R.layout.simple_list_item_1, arrobjConductor);

                    autoCompleteTextviewBus.setAdapter(objBusArrayAdapter);
                    autoCompleteTextviewConductor.setAdapter(objConductorArrayAdapter);

                    multiSpinnerSearchDriver.setItems(arrobjDriver, -1, objSpinnerListener);

                    objHiredBusAdapter = new ArrayAdapter<Common>(DispatchActivity.this, android.R.layout.simple_list_item_1, arrobjHiredBus);
                    objHiredDriverAdapter = new ArrayAdapter<HiredDriver>(DispatchActivity.this, android.R.layout.simple_list_item_1, arrobjHiredDriver);

                    autoCompleteTextviewHiredBus.setAdapter(objHiredBusAdapter);
                    autoCompleteTextviewHiredDriver.setAdapter(objHiredDriverAdapter);
                } else

                {
                    // A non-editable in-transit trip only offers to mark the trip completed.
                    btnDone.setText("Mark Completed");
                }
                // Constant.getAppFormatDate is given the yyyy-MM-dd pattern for the stored date;
                // in-transit trips show no time.
                txtTripDateTime.setText(Constant.getAppFormatDate("yyyy-MM-dd", objDispatchTrip.getStrTripDate()));


            } else {
                // Any status other than "0" is treated as completed here.
                txtStatus.setText("Completed");
                txtStatus.setBackgroundColor(Color.parseColor("#cd5b5c"));
                txtTripDateTime.setText(Constant.getAppFormatDate("yyyy-MM-dd", objDispatchTrip.getStrTripDate()) + " " + objDispatchTrip.getStrTripTime());
                // A value of no, in any case, hides the button. Any other value shows it, but Done
                // acts only when the value is yes.
                if (objDispatchTrip.getStrToday().equalsIgnoreCase("no")) {
                    btnDone.setVisibility(View.GONE);
                } else {
                    btnDone.setVisibility(View.VISIBLE);
                    btnDone.setText("Mark In Transit");
                }

            }


        } else {
            // Yet-to-dispatch trip: the Assign form is shown for the bus type, prefilled with any
            // values the server already holds.
            System.out.println("Final Testing 1");
            txtTripDateTime.setText(Constant.getAppFormatDate("yyyy-MM-dd", objDispatchTrip.getStrTripDate()));
            txtStatus.setText("Yet to Dispatch");
            txtStatus.setBackgroundColor(Color.parseColor("#8ebd8e"));

            if (boolRegular) {
                linearLayoutRequired.setVisibility(View.VISIBLE);
                linearLayoutFilled.setVisibility(View.GONE);
                linearLayoutHiredFilled.setVisibility(View.GONE);
                linearLayoutHiredRequired.setVisibility(View.GONE);

                // The bus id is stored even when it is 0. The field is filled only for an id above
                // 0, and a 0 left in place makes Done ask for a bus.
                intBusId = objDispatchTrip.getIntBusId();
                strBusNumber = objDispatchTrip.getStrBusRegisterNumber();

                if (intBusId > 0) {
                    autoCompleteTextviewBus.setText(strBusNumber);
                    imgClearBus.setVisibility(View.VISIBLE);
                }

                // The conductor is prefilled only for an id above 0. An id of 0 is still stored
                // and later sent as an empty conductorId.
                intConductorId = objDispatchTrip.getIntConductorId();
                strConductorName = objDispatchTrip.getStrConductorName();
                if (objDispatchTrip.getIntConductorId() > 0) {
                    autoCompleteTextviewConductor.setText(objDispatchTrip.getStrConductorName());
                    imgClearConductor.setVisibility(View.VISIBLE);
                }

                strDriverId = objDispatchTrip.getStrDriverId().trim();
                strDriveName = objDispatchTrip.getStrDriverName();
                // Marks the listed drivers that are already in arrobjDriver. Ids not found are
                // skipped but remain in strDriverId. For example, "4,9" with only 4 available
                // marks one item, keeps strDriverId "4,9" and sets intDriverCount to 2.
                if (objDispatchTrip.getStrDriverId().trim().length() > 0) {

                    String[] strArrayDriverId = objDispatchTrip.getStrDriverId().split(",");
                    intDriverCount = strArrayDriverId.length;
                    for (int j = 0; j < strArrayDriverId.length; j++) {
                        for (int i = 0; i < arrobjDriver.size(); i++) {
                            KeyPairBoolData objData = arrobjDriver.get(i);
                            if (objData.getId() == Integer.parseInt(strArrayDriverId[j])) {
                                objData.setSelected(true);
                                arrobjDriver.set(i, objData);
                            }

                        }
                    }
                    multiSpinnerSearchDriver.setItems(arrobjDriver, -1, objSpinnerListener);
                }
            } else {
                // Hired yet-to-dispatch trip: only non-empty stored values are put into the hired
                // fields.
                linearLayoutHiredRequired.setVisibility(View.VISIBLE);
                linearLayoutFilled.setVisibility(View.GONE);
                linearLayoutHiredFilled.setVisibility(View.GONE);
                linearLayoutRequired.setVisibility(View.GONE);

                strHiredBus = objDispatchTrip.getStrBusRegisterNumber();
                strHiredDriverName = objDispatchTrip.getStrDriverName();
                strHiredDriverPhone = objDispatchTrip.getStrDriverPhone();

                if (strHiredBus.toString().length() > 0) {
                    autoCompleteTextviewHiredBus.setText(strHiredBus);
                    imgClearHiredBus.setVisibility(View.VISIBLE);
                }
                if (strHiredDriverName.toString().length() > 0) {
                    autoCompleteTextviewHiredDriver.setText(strHiredDriverName);
                    imgClearHiredDriver.setVisibility(View.VISIBLE);
                }

                if (strHiredDriverPhone.toString().length() > 0) {
                    edtHiredDriverPhoneNumber.setText(strHiredDriverPhone);
                }

            }

            // All four adapters and the driver spinner are bound here, whichever bus type is
            // shown, so switching the radio later finds both forms ready.
            objHiredBusAdapter = new ArrayAdapter<Common>(DispatchActivity.this, android.R.layout.simple_list_item_1, arrobjHiredBus);
            objHiredDriverAdapter = new ArrayAdapter<HiredDriver>(DispatchActivity.this, android.R.layout.simple_list_item_1, arrobjHiredDriver);

            autoCompleteTextviewHiredBus.setAdapter(objHiredBusAdapter);
            autoCompleteTextviewHiredDriver.setAdapter(objHiredDriverAdapter);

            objBusArrayAdapter = new ArrayAdapter<Common>(DispatchActivity.this, android.R.layout.simple_list_item_1, arrobjBus);
            objConductorArrayAdapter = new ArrayAdapter<Common>(DispatchActivity.this, android.R.layout.simple_list_item_1, arrobjConductor);

            autoCompleteTextviewBus.setAdapter(objBusArrayAdapter);
            autoCompleteTextviewConductor.setAdapter(objConductorArrayAdapter);

            multiSpinnerSearchDriver.setItems(arrobjDriver, -1, objSpinnerListener);
            btnDone.setText("Assign");
        }


        // Final copies used inside the listeners below. They refer to the same view objects as the
        // originals.
        final AutoCompleteTextView autoCompleteTextviewHiredDriver1 = autoCompleteTextviewHiredDriver;
        final ImageView imgClearHiredDriver1 = imgClearHiredDriver;

        final SpinnerListener objSpinnerListener1 = objSpinnerListener;

        final MultiSpinnerSearch multiSpinnerSearchDriver1 = multiSpinnerSearchDriver;

        final AutoCompleteTextView autoCompleteTextviewHiredBus1 = autoCompleteTextviewHiredBus;

        final AutoCompleteTextView autoCompleteTextviewBus1 = autoCompleteTextviewBus;
        final AutoCompleteTextView autoCompleteTextViewHiredDriver1 = autoCompleteTextviewHiredDriver;
        final AutoCompleteTextView autoCompleteTextviewConductor1 = autoCompleteTextviewConductor;

        final EditText edtHiredDriverPhoneNumber1 = edtHiredDriverPhoneNumber;

        final LinearLayout linearLayoutRequired1 = linearLayoutRequired;
        final LinearLayout linearLayoutFilled1 = linearLayoutFilled;

        final LinearLayout linearLayoutHiredFilled1 = linearLayoutHiredFilled;
        final LinearLayout linearLayoutHiredRequired1 = linearLayoutHiredRequired;

        // Switching the bus type changes boolRegular and the visible layout only; values already
        // entered in either form are kept. For a trip with a status, editability decides between
        // the required form and the filled read-only view.
        radioGroupBusType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_button_hired) {
                    boolRegular = false;
                    if (objDispatchTrip.getStrStatus().length() > 0) {
                        if (objDispatchTrip.isBoolEdit()) {
                            linearLayoutHiredRequired1.setVisibility(View.VISIBLE);
                            linearLayoutHiredFilled1.setVisibility(View.GONE);
                            linearLayoutRequired1.setVisibility(View.GONE);
                            linearLayoutFilled1.setVisibility(View.GONE);
                        } else {
                            linearLayoutHiredFilled1.setVisibility(View.VISIBLE);
                            linearLayoutRequired1.setVisibility(View.GONE);
                            linearLayoutFilled1.setVisibility(View.GONE);
                            linearLayoutHiredRequired1.setVisibility(View.GONE);
                        }
                    } else {

                        linearLayoutHiredRequired1.setVisibility(View.VISIBLE);
                        linearLayoutFilled1.setVisibility(View.GONE);
                        linearLayoutHiredFilled1.setVisibility(View.GONE);
                        linearLayoutRequired1.setVisibility(View.GONE);
                    }

                } else if (checkedId == R.id.radio_button_regular) {
                    boolRegular = true;

                    if (objDispatchTrip.getStrStatus().length() > 0) {
                        if (objDispatchTrip.isBoolEdit()) {
                            linearLayoutRequired1.setVisibility(View.VISIBLE);
                            linearLayoutFilled1.setVisibility(View.GONE);
                            linearLayoutHiredFilled1.setVisibility(View.GONE);
                            linearLayoutHiredRequired1.setVisibility(View.GONE);
                        } else {
                            linearLayoutFilled1.setVisibility(View.VISIBLE);
                            linearLayoutRequired1.setVisibility(View.GONE);
                            linearLayoutHiredFilled1.setVisibility(View.GONE);
                            linearLayoutHiredRequired1.setVisibility(View.GONE);
                        }
                    } else {
                        linearLayoutRequired1.setVisibility(View.VISIBLE);
                        linearLayoutFilled1.setVisibility(View.GONE);
                        linearLayoutHiredFilled1.setVisibility(View.GONE);
                        linearLayoutHiredRequired1.setVisibility(View.GONE);
                    }


                }
            }
        });

        // Picking a hired bus stores its name and asks the server for the driver linked to it.
        autoCompleteTextviewHiredBus1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                strHiredBus = objHiredBusAdapter.getItem(position).getStrName();
                imgClearHiredBus.setVisibility(View.VISIBLE);
                fetchHiredDriverForBus(strHiredBus);
            }

            // The bus name, not an id, is sent. The driver name and phone are filled only when the
            // server reports success and its driver id matches an entry in arrobjHiredDriver;
            // otherwise the fields keep their values.
            private void fetchHiredDriverForBus(String strHiredBus) {
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }
                progressBarDialog.setVisibility(View.VISIBLE);
                Call<ResponseBody> responseBodyCall = RetrofitClient.getClient().create(CallApi.class).getDriverForHiredBus(Constant.getApiHeader(DispatchActivity.this), strHiredBus);
                responseBodyCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> objResponseResponse) {
                        try {
                            String res = Constant.getParseResponse(DispatchActivity.this, objResponseResponse);
                            System.out.println("Final Res=>" + res);
                            JSONObject objJsonObject = new JSONObject(res);
                            if (objJsonObject.getBoolean("isSuccess")) {
                                for (int i = 0; i < arrobjHiredDriver.size(); i++) {
                                    if (arrobjHiredDriver.get(i).getIntId() == objJsonObject.getJSONObject("driverInfo").getInt("id")) {
                                        autoCompleteTextviewHiredDriver1.setText(arrobjHiredDriver.get(i).getStrDriverName());
                                        imgClearHiredDriver1.setVisibility(View.VISIBLE);
                                        edtHiredDriverPhoneNumber1.setText(arrobjHiredDriver.get(i).getStrDriverPhone());
                                    }
                                }
                            }
                            // The dialog progress is hidden on success and on an isSuccess of
                            // false alike.
                            progressBarDialog.setVisibility(View.GONE);
                        } catch (JSONException objException) {
                            objException.printStackTrace();
                            progressBarDialog.setVisibility(View.GONE);
                            Toast.makeText(DispatchActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                        progressBarDialog.setVisibility(View.GONE);
                        Toast.makeText(DispatchActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        autoCompleteTextviewHiredDriver1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a driver copies its phone into the phone field. That field stays
                // editable, and its text, not strHiredDriverPhone, is what validation and the
                // request use.
                strHiredDriverName = objHiredDriverAdapter.getItem(position).getStrDriverName();
                strHiredDriverPhone = objHiredDriverAdapter.getItem(position).getStrDriverPhone();
                edtHiredDriverPhoneNumber1.setText(strHiredDriverPhone);

            }
        });

        imgClearHiredBus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the hired bus leaves the driver name and phone as they are.
                autoCompleteTextviewHiredBus1.setText("");
                strHiredBus = "";
                imgClearHiredBus.setVisibility(View.GONE);
            }
        });

        imgClearHiredDriver1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the driver name, phone field and their stored values together.
                autoCompleteTextViewHiredDriver1.setText("");
                edtHiredDriverPhoneNumber1.setText("");
                strHiredDriverName = "";
                strHiredDriverPhone = "";
                imgClearHiredDriver1.setVisibility(View.GONE);
            }
        });

        final ImageView imgClearBus1 = imgClearBus;
        final ImageView imgClearConductor1 = imgClearConductor;
        // Serves both a manual bus pick and the bus preselected when the dialog opens.
        class ConductorAndDriver {
            // Fills in the conductor and drivers linked to the chosen bus. A conductor is applied
            // only if its id exists in arrobjConductor; when several match, the last one wins.
            // The drivers selected so far are cleared first. Each returned driver found in
            // arrobjDriver is then marked selected and added to strDriverId, strDriveName and
            // strPosition. For example, returned drivers 4 and 9 give "4,9", and strPosition
            // records the arrobjDriver indexes, such as "2,5".
            void fetchConductorAndDriver(int intBusId) {
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }
                // The dialog's own progress overlay covers the form until the response arrives.
                progressBarDialog.setVisibility(View.VISIBLE);
                Call<ResponseBody> responseBodyCall = RetrofitClient.getClient().create(CallApi.class).getConductorAndDriver(Constant.getApiHeader(DispatchActivity.this), intBusId);

                responseBodyCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> objResponseResponse) {
                        try {
                            String res = Constant.getParseResponse(DispatchActivity.this, objResponseResponse);
                            JSONObject objJsonObject = new JSONObject(res);
                            // When isSuccess is false, the conductor and driver selection are left
                            // unchanged.
                            if (objJsonObject.getBoolean("isSuccess")) {
                                JSONArray arrobjConductorInfo = objJsonObject.getJSONObject("conductorInfo").getJSONArray("conductorList");
                                JSONArray arrobjDriverInfo = objJsonObject.getJSONObject("conductorInfo").getJSONArray("driverList");
                                for (int i = 0; i < arrobjConductorInfo.length(); i++) {
                                    for (int j = 0; j < arrobjConductor.size(); j++) {
                                        if (arrobjConductor.get(j).getIntId() == arrobjConductorInfo.getJSONObject(i).getInt("id")) {
                                            intConductorId = arrobjConductorInfo.getJSONObject(i).getInt("id");
                                            strConductorName = arrobjConductorInfo.getJSONObject(i).getString("name");
                                            autoCompleteTextviewConductor1.setText(strConductorName);
                                            imgClearConductor1.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                                // boolTemp records whether any flag changed: a previously selected
                                // driver was cleared, or a returned driver was selected.
                                boolean boolTemp = false;
                                // The driver strings are cleared before matching, so a bus whose
                                // drivers are all unavailable leaves strDriverId empty, and Done
                                // then asks for a driver.
                                strDriverId = "";
                                strDriveName = "";
                                strPosition = "";
                                for (int j = 0; j < arrobjDriver.size(); j++) {
                                    if (arrobjDriver.get(j).isSelected()) {
                                        arrobjDriver.get(j).setSelected(false);
                                        boolTemp = true;
                                    }
                                }
                                for (int i = 0; i < arrobjDriverInfo.length(); i++) {
                                    for (int j = 0; j < arrobjDriver.size(); j++) {
                                        System.out.println("Final Compare=>" + arrobjDriver.get(j).getId() + "<=" + arrobjDriverInfo.getJSONObject(i).getInt("id"));
                                        if (arrobjDriver.get(j).getId() == arrobjDriverInfo.getJSONObject(i).getInt("id")) {
                                            KeyPairBoolData objKeyPairBoolData = arrobjDriver.get(j);
                                            objKeyPairBoolData.setSelected(true);

                                            if (strDriverId.length() > 0) {
                                                strDriverId = strDriverId + "," + String.valueOf(arrobjDriverInfo.getJSONObject(i).getInt("id"));
                                                strDriveName = strDriveName + "," + arrobjDriverInfo.getJSONObject(i).getString("name");
                                                strPosition = strPosition + "," + j;
                                            } else {
                                                strDriverId = String.valueOf(arrobjDriverInfo.getJSONObject(i).getInt("id"));
                                                strDriveName = arrobjDriverInfo.getJSONObject(i).getString("name");
                                                strPosition = "" + j;
                                            }
                                            arrobjDriver.set(j, objKeyPairBoolData);
                                            boolTemp = true;


                                        }
                                    }
                                }
                                // Rebind the spinner only when a driver's selection changed.
                                // Otherwise the spinner keeps its current items.
                                if (boolTemp) {
                                    multiSpinnerSearchDriver1.setItems(arrobjDriver, -1, objSpinnerListener1);
                                }


                            }
                            progressBarDialog.setVisibility(View.GONE);
                        } catch (JSONException objException) {
                            objException.printStackTrace();
                            progressBarDialog.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                        progressBarDialog.setVisibility(View.GONE);
                    }
                });
            }
        }
        // One helper instance serves both the bus pick below and the preselection in the show
        // listener.
        final ConductorAndDriver objConductorAndDriver = new ConductorAndDriver();
        autoCompleteTextviewBus1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked bus comes from the adapter's filtered items. It becomes the working
                // selection and triggers the lookup of its conductor and drivers.
                intBusId = objBusArrayAdapter.getItem(position).getIntId();
                strBusNumber = objBusArrayAdapter.getItem(position).getStrName();
                imgClearBus1.setVisibility(View.VISIBLE);

                objConductorAndDriver.fetchConductorAndDriver(intBusId);
            }
        });

        imgClearBus1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing sets the bus id to 0 so validation reports a missing bus. The conductor
                // and driver selection are kept.
                intBusId = 0;
                strBusNumber = "";
                autoCompleteTextviewBus1.setText("");
                imgClearBus1.setVisibility(View.GONE);

            }
        });

        autoCompleteTextviewConductor1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A manual pick overrides any conductor filled in by the bus lookup.
                intConductorId = objConductorArrayAdapter.getItem(position).getIntId();
                strConductorName = objConductorArrayAdapter.getItem(position).getStrName();
                imgClearConductor1.setVisibility(View.VISIBLE);

            }
        });

        final AutoCompleteTextView autoCompleteTextViewConductor1 = autoCompleteTextviewConductor;

        final ImageView imgClearConductor2 = imgClearConductor;
        imgClearConductor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cleared conductor is 0, which the assign request sends as an empty
                // conductorId.
                intConductorId = 0;
                strConductorName = "";
                autoCompleteTextViewConductor1.setText("");
                imgClearConductor2.setVisibility(View.GONE);
            }
        });

        // The builder was set not cancelable, so this dialog closes only through Close, a
        // successful request or a status change.
        final AlertDialog objDialog = objBuilder.create();
        final AlertDialog objDialog1 = objDialog;
        // The bus type and lists as they were when the dialog opened. Close undoes the entries
        // appended to these lists, even if the type was switched or the lists were reloaded.
        final boolean boolOpenedRegular = boolRegular;
        final ArrayList<Common> arrobjOpenedBus = arrobjBus, arrobjOpenedConductor = arrobjConductor, arrobjOpenedHiredBus = arrobjHiredBus;
        final List<KeyPairBoolData> arrobjOpenedDriver = arrobjDriver;
        final ArrayList<HiredDriver> arrobjOpenedHiredDriver = arrobjHiredDriver;
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bus type at opening decides the cleanup. Regular: the selection fields are
                // reset; an editable trip removes the bus, conductor and intDriverCount drivers
                // appended at opening, and any other trip has ResetDriver clear every driver's
                // selected flag. Hired: the hired fields are reset, and an editable trip removes
                // its appended hired bus and driver.
                if (boolOpenedRegular) {
                    intBusId = 0;
                    intConductorId = 0;
                    strDriverId = "";
                    strBusNumber = "";
                    strConductorName = "";
                    strDriveName = "";
                    if (objDispatchTrip.isBoolEdit()) {
                        arrobjOpenedBus.remove(arrobjOpenedBus.size() - 1);
                        arrobjOpenedConductor.remove(arrobjOpenedConductor.size() - 1);

                        // intDriverCount was set when the drivers were appended, so exactly those
                        // entries are taken off the end.
                        for (int i = 0; i < intDriverCount; i++) {
                            arrobjOpenedDriver.remove(arrobjOpenedDriver.size() - 1);
                        }
                    } else {
                        new ResetDriver().execute();
                    }

                } else {
                    strHiredBus = "";
                    strHiredDriverPhone = "";
                    strHiredDriverName = "";
                    if (objDispatchTrip.isBoolEdit()) {
                        arrobjOpenedHiredBus.remove(arrobjOpenedHiredBus.size() - 1);
                        arrobjOpenedHiredDriver.remove(arrobjOpenedHiredDriver.size() - 1);
                    }
                }
                System.out.println("Final Sizes=>" + arrobjBus.size() + "=>" + arrobjConductor.size() + "=>" + arrobjDriver.size());
                objDialog1.cancel();
            }
        });
        final AlertDialog dialog1 = objDialog;
        dialog1.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // For a regular yet-to-dispatch trip, the bus the server paired with this trip in
                // the vehicle list is preselected if it is still in arrobjBus, and its conductor
                // and drivers are fetched. The break ends only the inner search, so a later
                // vehicle entry for the same trip can override an earlier one.
                if (boolRegular) {
                    if (objDispatchTrip.getStrStatus().length() <= 0) {
                        for (int i = 0; i < arrobjVehicles.size(); i++) {
                            System.out.println("Final Testing 12");
                            int intTripId = arrobjVehicles.get(i).getIntTripId();
                            int intBusId = arrobjVehicles.get(i).getIntBusId();
                            String strBusName = arrobjVehicles.get(i).getStrBusNumber();
                            if (objDispatchTrip.getIntTripId() == intTripId) {
                                System.out.println("Final Testing 123" + intBusId);
                                for (int j = 0; j < arrobjBus.size(); j++) {
                                    System.out.println("Final Testing 1231" + intBusId + "=>" + arrobjBus.get(j).getIntId());
                                    if (arrobjBus.get(j).getIntId() == intBusId) {
                                        System.out.println("Final Testing 1234");
                                        // The local intBusId hides the field, so the field is
                                        // written through DispatchActivity.this.
                                        DispatchActivity.this.intBusId = intBusId;
                                        strBusNumber = strBusName;
                                        autoCompleteTextviewBus1.setText(strBusNumber);
                                        imgClearBus1.setVisibility(View.VISIBLE);
                                        objConductorAndDriver.fetchConductorAndDriver(intBusId);
                                        break;

                                    }
                                }
                            }
                        }

                    }
                }
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Done is routed by status. A yet-to-dispatch trip or an editable in-transit trip
                // goes to validation. A non-editable in-transit trip asks before marking it
                // completed. A completed trip asks before marking it in transit, but only when its
                // oneDayTrip value is yes.
                if (objDispatchTrip.getStrStatus().length() > 0) {
                    if (objDispatchTrip.getStrStatus().equalsIgnoreCase("0")) {
                        if (objDispatchTrip.isBoolEdit()) {
                            validateAssignCall();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(DispatchActivity.this);
                            builder.setTitle("Warning");
                            builder.setMessage("Are you sure, want to mark this trip as completed?");
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    markCompleted();
                                }
                            });
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.create().show();
                        }


                    } else {
                        if (objDispatchTrip.getStrToday().equalsIgnoreCase("yes")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(DispatchActivity.this);
                            builder.setTitle("Warning");
                            builder.setMessage("Are you sure, want to mark this trip as in transit?");
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    markInTransit();
                                }
                            });
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.create().show();
                        }
                    }


                } else {
                    validateAssignCall();
                }

            }

            // Regular mode needs a bus id above 0 and a non-empty strDriverId; the schedule flag
            // does not change these checks and matters only for the conductorId sent. Hired mode
            // needs non-blank text in the bus, driver name and phone fields, checked in that
            // order, and the first missing one is reported.
            private void validateAssignCall() {
                if (boolRegular) {
                    if (objDispatchTrip.getStrSchedule().equalsIgnoreCase("Yes")) {
                        if (intBusId > 0) {
                            if (strDriverId.length() > 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DispatchActivity.this);
                                builder.setTitle("Warning");
                                builder.setMessage("Are you sure, want to assign this trip?");
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        makeAssignTripCall();
                                    }
                                });
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                builder.create().show();

                            } else {
                                Toast.makeText(DispatchActivity.this, "Please select driver", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(DispatchActivity.this, "Please select bus", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (intBusId > 0) {
                            if (strDriverId.length() > 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DispatchActivity.this);
                                builder.setTitle("Warning");
                                builder.setMessage("Are you sure, want to assign this trip?");
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        makeAssignTripCall();
                                    }
                                });
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                builder.create().show();

                            } else {
                                Toast.makeText(DispatchActivity.this, "Please select driver", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(DispatchActivity.this, "Please select bus", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (autoCompleteTextviewHiredBus1.getText().toString().trim().length() > 0) {
                        if (autoCompleteTextViewHiredDriver1.getText().toString().trim().length() > 0) {
                            if (edtHiredDriverPhoneNumber1.getText().toString().trim().length() > 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DispatchActivity.this);
                                builder.setTitle("Warning");
                                builder.setMessage("Are you sure, want to assign this trip?");
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        makeAssignTripCall();
                                    }
                                });
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                builder.create().show();
                            } else {
                                Toast.makeText(DispatchActivity.this, "Please enter driver phone", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(DispatchActivity.this, "Please enter driver name", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DispatchActivity.this, "Please select bus", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            // Posts the dispatch id with status "1". On success the row is removed, the raw lists
            // reload and the dialog closes. The server's "message" is shown whether or not
            // isSuccess is true, and a response without it throws and shows the generic error.
            private void markCompleted() {
                try {
                    progressBarDialog.setVisibility(View.VISIBLE);
                    final JSONObject objJSONObject = new JSONObject().put("dispatchedId", objDispatchTrip.getIntDispatchId()).put("status", "1");
                    System.out.println("Final Param=>" + objJSONObject.toString());
                    RequestBody objRequest = RequestBody.create(MediaType.parse("application/json"), objJSONObject.toString());
                    Call<ResponseBody> responseBodyCall = RetrofitClient.getClient().create(CallApi.class).changeDispatchStatus(Constant.getApiHeader(DispatchActivity.this), objRequest);
                    responseBodyCall.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBodyResponse) {
                            try {
                                final String strResponse = Constant.getParseResponse(DispatchActivity.this, responseBodyResponse);
                                final JSONObject objJsonObject = new JSONObject(strResponse);
                                if (objJsonObject.getBoolean("isSuccess")) {
                                    // Removing by position works because arrobjDispatchTrips is
                                    // the adapter's list, taken when the dialog opened.
                                    arrobjDispatchTrips.remove(position);
                                    objDispatchTripAdapter.notifyDataSetChanged();
                                    new FetchRawInformation().execute();
                                    dialog1.cancel();
                                }
                                progressBarDialog.setVisibility(View.GONE);
                                Toast.makeText(DispatchActivity.this, objJsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressBarDialog.setVisibility(View.GONE);
                                Toast.makeText(DispatchActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();

                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            progressBarDialog.setVisibility(View.GONE);
                            Toast.makeText(DispatchActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (JSONException e) {
                    progressBarDialog.setVisibility(View.GONE);
                    Toast.makeText(DispatchActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            // Same flow as markCompleted but posts status "0", moving the trip back to in transit
            // and removing it from the list on screen.
            private void markInTransit() {
                try {
                    progressBarDialog.setVisibility(View.VISIBLE);
                    final JSONObject objJSONObject = new JSONObject().put("dispatchedId", objDispatchTrip.getIntDispatchId()).put("status", "0");
                    System.out.println("Final Param=>" + objJSONObject.toString());
                    RequestBody objRequest = RequestBody.create(MediaType.parse("application/json"), objJSONObject.toString());
                    Call<ResponseBody> responseBodyCall = RetrofitClient.getClient().create(CallApi.class).changeDispatchStatus(Constant.getApiHeader(DispatchActivity.this), objRequest);
                    responseBodyCall.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBodyResponse) {
                            try {
                                final String strResponse = Constant.getParseResponse(DispatchActivity.this, responseBodyResponse);
                                final JSONObject objJsonObject = new JSONObject(strResponse);
                                if (objJsonObject.getBoolean("isSuccess")) {
                                    arrobjDispatchTrips.remove(position);
                                    objDispatchTripAdapter.notifyDataSetChanged();
                                    new FetchRawInformation().execute();
                                    dialog1.cancel();
                                }
                                progressBarDialog.setVisibility(View.GONE);
                                Toast.makeText(DispatchActivity.this, objJsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressBarDialog.setVisibility(View.GONE);
                                Toast.makeText(DispatchActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();

                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            progressBarDialog.setVisibility(View.GONE);
                            Toast.makeText(DispatchActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (JSONException e) {
                    progressBarDialog.setVisibility(View.GONE);
                    Toast.makeText(DispatchActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            // Builds the assign body from the dialog state. Regular and scheduled "Yes" with bus
            // 12, conductor 5 and drivers "4,9" sends conductorId 5, busId 12, driverId "4,9",
            // empty regNo, phone and name, and isHireBus 0. Unscheduled, or with conductor 0,
            // sends an empty conductorId. Hired mode sends empty busId and driverId, the three
            // field texts and isHireBus 1.
            private void makeAssignTripCall() {
                try {
                    progressBarDialog.setVisibility(View.VISIBLE);
                    final JSONObject objJSONObject = new JSONObject().put("id", objDispatchTrip.getIntDispatchId())
                            .put("conductorId", (!boolRegular || !objDispatchTrip.getStrSchedule().equalsIgnoreCase("Yes") || intConductorId <= 0) ? "" : intConductorId)
                            .put("busId", boolRegular ? intBusId : "")
                            .put("tripId", objDispatchTrip.getIntTripId())
                            .put("driverId", boolRegular ? strDriverId : "")
                            .put("regNo", boolRegular ? "" : autoCompleteTextviewHiredBus1.getText().toString())
                            .put("phone", boolRegular ? "" : edtHiredDriverPhoneNumber1.getText().toString())
                            .put("name", boolRegular ? "" : autoCompleteTextViewHiredDriver1.getText().toString())
                            .put("isHireBus", boolRegular ? 0 : 1);
                    System.out.println("Final Param=>" + objJSONObject.toString());
                    RequestBody objRequest = RequestBody.create(MediaType.parse("application/json"), objJSONObject.toString());
                    Call<ResponseBody> responseBodyCall = RetrofitClient.getClient().create(CallApi.class).assignBus(Constant.getApiHeader(DispatchActivity.this), objRequest);
                    responseBodyCall.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBodyResponse) {
                            try {
                                final String strResponse = Constant.getParseResponse(DispatchActivity.this, responseBodyResponse);
                                final JSONObject objJsonObject = new JSONObject(strResponse);
                                if (objJsonObject.getBoolean("isSuccess")) {
                                    // boolRegular is read when the response arrives, so it
                                    // reflects the bus type shown then.
                                    if (boolRegular) {
                                        // The assigned bus, conductor and each assigned driver are
                                        // removed from the available lists, first match only, so
                                        // they cannot be offered for another trip before the lists
                                        // reload.
                                        for (int i = 0; i < arrobjBus.size(); i++) {
                                            if (arrobjBus.get(i).getIntId() == intBusId) {
                                                arrobjBus.remove(i);
                                                break;
                                            }
                                        }
                                        for (int j = 0; j < arrobjConductor.size(); j++) {
                                            if (arrobjConductor.get(j).getIntId() == intConductorId) {
                                                arrobjConductor.remove(j);
                                                break;
                                            }
                                        }
                                        // Each id in strDriverId is matched against arrobjDriver;
                                        // an id with no entry removes nothing.
                                        if (strDriverId.length() > 0) {
                                            String[] arrobjstrDriverId = strDriverId.split(",");
                                            for (int intIdIndex = 0; intIdIndex < arrobjstrDriverId.length; intIdIndex++) {
                                                System.out.println("Final Called Once");
                                                for (int intDriveId = 0; intDriveId < arrobjDriver.size(); intDriveId++) {
                                                    if (arrobjDriver.get(intDriveId).getId() == Integer.parseInt(arrobjstrDriverId[intIdIndex])) {
                                                        arrobjDriver.remove(intDriveId);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        DispatchTrip objDispatchTrip = arrobjDispatchTrips.get(position);
                                        // The server's "id" becomes the trip's dispatch id, which
                                        // markCompleted and markInTransit post later.
                                        objDispatchTrip.setIntDispatchId(objJsonObject.getInt("id"));
                                        objDispatchTrip.setIntBusId(intBusId);
                                        objDispatchTrip.setIntConductorId(intConductorId);
                                        objDispatchTrip.setStrDriverId(strDriverId);
                                        objDispatchTrip.setStrBusRegisterNumber(strBusNumber);
                                        objDispatchTrip.setStrConductorName(strConductorName);
                                        objDispatchTrip.setStrDriverName(strDriveName);
                                        // The row is updated in place as an editable in-transit
                                        // regular trip, so reopening it shows the Assign form with
                                        // the new values.
                                        objDispatchTrip.setStrStatus("0");
                                        objDispatchTrip.setStrIsHire("0");
                                        // Today's date is stored in yyyy-MM-dd, the pattern the
                                        // dialog uses when showing the trip date.
                                        objDispatchTrip.setStrTripDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                                        objDispatchTrip.setStrTripTime("");
                                        objDispatchTrip.setBoolEdit(true);
                                        arrobjDispatchTrips.set(position, objDispatchTrip);
                                        objDispatchTripAdapter.notifyDataSetChanged();
                                        // The working selection is reset so the next dialog starts
                                        // from the trip's own values.
                                        intBusId = 0;
                                        intConductorId = 0;
                                        strDriverId = "";
                                        strBusNumber = "";
                                        strConductorName = "";
                                        strDriveName = "";
                                    } else {
                                        // The hired bus and driver are matched by name, ignoring
                                        // case, against strHiredBus and strHiredDriverName. Typed
                                        // values that match nothing remove nothing.
                                        for (int i = 0; i < arrobjHiredBus.size(); i++) {
                                            if (arrobjHiredBus.get(i).getStrName().equalsIgnoreCase(strHiredBus)) {
                                                arrobjHiredBus.remove(i);
                                                break;
                                            }
                                        }

                                        for (int j = 0; j < arrobjHiredDriver.size(); j++) {
                                            if (arrobjHiredDriver.get(j).getStrDriverName().equalsIgnoreCase(strHiredDriverName)) {
                                                arrobjHiredDriver.remove(j);
                                                break;
                                            }
                                        }

                                        // The row takes the field texts as its hired bus, driver
                                        // and phone, and becomes an editable in-transit hired
                                        // trip.
                                        DispatchTrip objDispatchTrip = arrobjDispatchTrips.get(position);
                                        objDispatchTrip.setIntDispatchId(objJsonObject.getInt("id"));
                                        objDispatchTrip.setStrBusRegisterNumber(autoCompleteTextviewHiredBus1.getText().toString());
                                        objDispatchTrip.setStrDriverName(autoCompleteTextViewHiredDriver1.getText().toString());
                                        objDispatchTrip.setStrDriverPhone(edtHiredDriverPhoneNumber1.getText().toString());
                                        objDispatchTrip.setStrStatus("0");
                                        objDispatchTrip.setStrTripDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                                        objDispatchTrip.setStrTripTime("");
                                        objDispatchTrip.setStrIsHire("1");
                                        objDispatchTrip.setBoolEdit(true);
                                        arrobjDispatchTrips.set(position, objDispatchTrip);
                                        objDispatchTripAdapter.notifyDataSetChanged();

                                        strHiredBus = "";
                                        strHiredDriverName = "";
                                        strHiredDriverPhone = "";
                                    }

                                    Toast.makeText(DispatchActivity.this, objJsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    progressBarDialog.setVisibility(View.GONE);
                                    // The raw lists reload after the local removals, and the
                                    // fields are replaced once that task finishes.
                                    new FetchRawInformation().execute();
                                    dialog1.cancel();
                                }

                                else {
                                    // On isSuccess false, the dialog stays open with its entries
                                    // so they can be corrected, and the server message is shown.
                                    progressBarDialog.setVisibility(View.GONE);
                                    Toast.makeText(DispatchActivity.this, objJsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressBarDialog.setVisibility(View.GONE);
                                Toast.makeText(DispatchActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            progressBarDialog.setVisibility(View.GONE);
                            Toast.makeText(DispatchActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                catch (JSONException e) {
                    progressBarDialog.setVisibility(View.GONE);
                    Toast.makeText(DispatchActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        dialog1.show();
    }

    //Back button press
    public void backToPreviousPage(View view) {
        // Bound to a back control in the layout; behaves like the system back button.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The activity is finished after the default back handling.
        super.onBackPressed();
        finish();
    }

    /**
     * Clears the selected flag on every driver in the list arrobjDriver holds when the loop runs.
     * It runs off the UI thread and changes the items in place, without rebinding any spinner.
     */
    private class ResetDriver extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < arrobjDriver.size(); i++) {
                KeyPairBoolData objKeyPairBoolData = arrobjDriver.get(i);
                objKeyPairBoolData.setSelected(false);
                arrobjDriver.set(i, objKeyPairBoolData);
            }

            return null;
        }
    }

    /**
     * Reloads the regular bus, conductor and driver lists and the hired bus and driver lists. The
     * task fills five new lists of its own and hands them to the activity's fields on the UI
     * thread when it finishes, so a failed request leaves them empty rather than holding old data.
     * Adapters built earlier keep the list objects they were given.
     */
    private class FetchRawInformation extends AsyncTask<Void, Void, Void> {

        // These hide the activity's fields of the same names, so doInBackground fills only the
        // task's own lists.
        private ArrayList<Common> arrobjBus, arrobjConductor, arrobjHiredBus;
        private List<KeyPairBoolData> arrobjDriver;
        private ArrayList<HiredDriver> arrobjHiredDriver;

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after both requests. The fields take the new lists, so driver
            // selections made on the old items are not carried over, because every new driver item
            // starts unselected.
            DispatchActivity.this.arrobjBus = arrobjBus;
            DispatchActivity.this.arrobjConductor = arrobjConductor;
            DispatchActivity.this.arrobjDriver = arrobjDriver;
            DispatchActivity.this.arrobjHiredBus = arrobjHiredBus;
            DispatchActivity.this.arrobjHiredDriver = arrobjHiredDriver;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // New lists are created before any request, so a failed request leaves the matching
            // fields empty after onPostExecute.
            arrobjBus = new ArrayList<>();
            arrobjConductor = new ArrayList<>();
            arrobjDriver = new ArrayList<>();
            arrobjHiredBus = new ArrayList<>();
            arrobjHiredDriver = new ArrayList<>();
            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            try {
                // The call runs synchronously, which is allowed here because doInBackground runs
                // off the UI thread. Its failure does not stop the hired request below, which has
                // its own try.
                Response<ResponseBody> objResponseBodyResponse = objCallApi.getBusDriverConductorList(Constant.getApiHeader(DispatchActivity.this)).execute();
                String strResponse = Constant.getParseResponse(DispatchActivity.this, objResponseBodyResponse);
                JSONObject objJsonObject = new JSONObject(strResponse);
                // All three arrays are read before any loop, so a response missing any of them
                // leaves all three lists empty.
                JSONArray bus = objJsonObject.getJSONArray("availableBus");
                JSONArray conductor = objJsonObject.getJSONArray("availableConductor");
                JSONArray driver = objJsonObject.getJSONArray("availableDriver");
                for (int i = 0; i < bus.length(); i++) {
                    Common objCommon = new Common();
                    objCommon.setIntId(bus.getJSONObject(i).getInt("id"));
                    objCommon.setStrName(bus.getJSONObject(i).getString("name"));
                    arrobjBus.add(objCommon);
                }

                for (int i = 0; i < conductor.length(); i++) {
                    Common objCommon = new Common();
                    objCommon.setIntId(conductor.getJSONObject(i).getInt("id"));
                    objCommon.setStrName(conductor.getJSONObject(i).getString("name"));
                    arrobjConductor.add(objCommon);
                }

                for (int i = 0; i < driver.length(); i++) {
                    KeyPairBoolData objKeyPairBoolData = new KeyPairBoolData();
                    objKeyPairBoolData.setId(driver.getJSONObject(i).getInt("id"));
                    objKeyPairBoolData.setName(driver.getJSONObject(i).getString("name"));
                    objKeyPairBoolData.setSelected(false);
                    arrobjDriver.add(objKeyPairBoolData);
                }
            }
            catch (IOException objException) {
                objException.printStackTrace();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // Loads the hired lists independently of the regular ones above.
                Response<ResponseBody> objResponseBodyResponse = objCallApi.getHiredBusDriverList(Constant.getApiHeader(DispatchActivity.this)).execute();
                String strResponse = Constant.getParseResponse(DispatchActivity.this, objResponseBodyResponse);
                JSONObject objJsonObject = new JSONObject(strResponse);
                // This endpoint uses the same "availableBus" and "availableDriver" keys, and each
                // driver also needs a "phone" value or parsing stops at that entry.
                JSONArray bus = objJsonObject.getJSONArray("availableBus");
                JSONArray driver = objJsonObject.getJSONArray("availableDriver");

                for (int i = 0; i < bus.length(); i++) {
                    Common objCommon = new Common();
                    objCommon.setIntId(bus.getJSONObject(i).getInt("id"));
                    objCommon.setStrName(bus.getJSONObject(i).getString("name"));
                    arrobjHiredBus.add(objCommon);
                }

                for (int i = 0; i < driver.length(); i++) {
                    HiredDriver objHiredDriver = new HiredDriver();
                    objHiredDriver.setIntId(driver.getJSONObject(i).getInt("id"));
                    objHiredDriver.setStrDriverName(driver.getJSONObject(i).getString("name"));
                    objHiredDriver.setStrDriverPhone(driver.getJSONObject(i).getString("phone"));
                    arrobjHiredDriver.add(objHiredDriver);
                }
            }
            catch (JSONException objException) {
                objException.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
