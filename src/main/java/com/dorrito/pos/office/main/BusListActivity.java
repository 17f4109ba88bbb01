/*
 * Lists the trips between a source city and a destination city on one date and leads the user from
 * a chosen trip to BusDetailActivity. onCreate reads the route from the intent and starts
 * FetchRawInformation, which fills the pools of buses, conductors, drivers, hired buses and hired
 * drivers. init checks the dispatch permission and calls fetchBusList, whose parsed trips updateUI
 * binds to the list. In shuttle mode a tap goes through openDispatchDialog, which keeps the chosen
 * bus, conductor and drivers in activity fields that moveToNextScreen forwards and then clears.
 * fetchCities, openDialog, validateCityData and updateDispatchApi edit one city's departure time
 * and date.
 */
package com.dorrito.pos.office.main;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.BusListAdapter;
import com.dorrito.pos.office.component.MultiSpinnerSearch;
import com.dorrito.pos.office.component.SpinnerListener;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.BusList;
import com.dorrito.pos.office.model.City;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.HiredDriver;
import com.dorrito.pos.office.model.KeyPairBoolData;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

public class BusListActivity extends AppCompatActivity {
    /**
     * strDate is the travel date sent to the server and forwarded to the next screen.
     * strDialogDate starts equal to it and then holds the yyyy-MM-dd date last read or picked in
     * the departure dialog. strSource is the name of the city whose id equals intSourceId;
     * openDialog finds it and quotes it in its warning toast.
     */
    private String strTitle, strDate, strMainSource, strMainDest, strDialogDate, strSource;
    /**
     * Departure dialog state: intCheckPosition is the index of the source city in the city list,
     * and cities after it cannot be edited. intSelectedPosition is the city the time and date
     * pickers write to. intCount is the number of spinner selection events still to be ignored.
     * intSelectedPosition starts at -1, but openDialog sets it to 0 before any use.
     */
    private int intSourceId, intDestinationId, intCount, intCheckPosition, intSelectedPosition = -1;
    private SharedPreferences objSharedPreferences;
    private TextView txtTitle, txtNoData;
    private RelativeLayout progressBarCenter;
    private ListView listViewBusList;
    private List<BusList> arrobjBusLists;
    private Calendar objCalendar;
    /**
     * boolUpdated is set by the city spinner and lets the Done button skip validateCityData.
     * boolInitial becomes true on the first updateUI, so onResume reloads only after a first load
     * has finished. boolShuttle mirrors the "is_shuttle" preference read in onCreate and is passed
     * to the list adapter.
     */
    private boolean boolUpdated, boolInitial = false, boolShuttle;
    private BusListAdapter objBusListAdapter;
    /**
     * Pools for the dispatch dialog. FetchRawInformation replaces all five lists with new
     * instances when it finishes. openDispatchDialog appends the trip's current bus, conductor and
     * drivers to the regular pools. The adapters below wrap whichever lists the fields held when
     * the adapters were built.
     */
    private ArrayList<Common> arrobjBus, arrobjConductor, arrobjHiredBus;
    private List<KeyPairBoolData> arrobjDriver;
    private ArrayList<HiredDriver> arrobjHiredDriver;
    private ArrayAdapter<Common> objBusArrayAdapter, objConductorArrayAdapter, objHiredBusAdapter;
    private ArrayAdapter<HiredDriver> objHiredDriverAdapter;
    /**
     * True only if some entry of the stored permission list has a package containing "Dispatch", a
     * permissionName containing "assignBus" and a value above 0. Without it, a tap in shuttle mode
     * only shows a toast.
     */
    private boolean boolDispatchBus;
    /**
     * Driver ids and names are kept as comma-joined strings, for example "4,9". strPosition holds
     * comma-joined indexes into arrobjDriver.
     */
    private String strConductorName = "", strBusNumber = "", strDriveName = "", strDriverId = "",
            strPosition = "", strTripCode = "", strMessage = "No Buses Available", strHiredBus = "",
            strHiredDriverName = "", strHiredDriverPhone = "";
    /**
     * Current selection in the regular-bus part of the dispatch dialog; an id of 0 means nothing
     * is chosen. intDriverCount is how many driver entries openDispatchDialog appended to the
     * driver pool, so the Close button can remove them again.
     */
    private int intBusId = 0, intConductorId = 0, intDriverCount;
    /**
     * True while the dispatch dialog is in regular-bus mode and false in hired mode. It decides
     * which fields validateAssignCall checks, which values makeAssignTripCall sends and whether
     * Close resets the selection. moveToNextScreen forwards it.
     */
    private boolean boolRegular = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_list);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);

        // Route ids fall back to 0 when the launching intent omits them, while the missing string
        // extras come back as null.
        intSourceId = getIntent().getIntExtra("sourceId", 0);
        strMainSource = getIntent().getStringExtra("source");
        intDestinationId = getIntent().getIntExtra("destinationId", 0);
        strMainDest = getIntent().getStringExtra("destination");
        strTitle = getIntent().getStringExtra("title");
        strDate = getIntent().getStringExtra("date");
        // The departure dialog's date starts as the travel date. The date picker later overwrites
        // it with the stored or picked departure date.
        strDialogDate = strDate;
        arrobjBus = new ArrayList<>();
        arrobjConductor = new ArrayList<>();
        arrobjDriver = new ArrayList<>();
        arrobjHiredBus = new ArrayList<>();
        arrobjHiredDriver = new ArrayList<>();

        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        // Any nonzero "is_shuttle" value turns on shuttle mode. In shuttle mode a list tap goes
        // through the dispatch dialogs instead of opening the detail screen directly.
        if (objSharedPreferences.getInt("is_shuttle", 0) == 0) {
            boolShuttle = false;
        } else {
            boolShuttle = true;
        }
        // The pool task runs in the background while init starts the trip request. The pools are
        // swapped in only in onPostExecute, so they can still be empty or hold older lists when
        // the first dialog opens.
        new FetchRawInformation().execute();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, while boolInitial is still false, so trips are
        // not loaded twice at start. After a return to this screen in shuttle mode, the three
        // regular pools are emptied at once and the pools and the trip list are requested again.
        // The hired lists keep their old contents until the task replaces them.
        if (boolShuttle && boolInitial) {
            arrobjBus = new ArrayList<>();
            arrobjConductor = new ArrayList<>();
            arrobjDriver = new ArrayList<>();
            new FetchRawInformation().execute();
            fetchBusList();
        }
    }

    private void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        listViewBusList = (ListView) findViewById(R.id.listview_bus_list);
        txtNoData = (TextView) findViewById(R.id.txt_no_data_bus_list);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        txtTitle.setText(strTitle);

        // boolDispatchBus is reset before the scan. If the stored permission list does not parse,
        // the caught JSONException leaves it false and dispatching stays denied.
        try {
            boolDispatchBus = false;
            JSONArray arrPermission = new JSONArray(objSharedPreferences.getString("permission_list", ""));
            for (int i = 0; i < arrPermission.length(); i++) {
                // Both names are matched with contains, not equality. Once an entry grants the
                // permission, no later entry can take it away.
                if (arrPermission.getJSONObject(i).getString("package").contains("Dispatch") && arrPermission.getJSONObject(i).getString("permissionName").contains("assignBus")) {
                    if (arrPermission.getJSONObject(i).getInt("value") > 0) {
                        boolDispatchBus = true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Without a network no trip request is made. The toast is shown and the activity closes
        // through onBackPressed, which also calls finish.
        if (Constant.isNetworkAvailable(BusListActivity.this)) {
            fetchBusList();
        } else {
            Toast.makeText(BusListActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    private void fetchBusList() {
        // The activity's overlay stays up until updateUI, the JSON catch block or onFailure hides
        // it.
        showProgressBar();
        // Sends the source id, destination id and travel date, with the literal "true" as the last
        // argument. The request is enqueued, so this method returns at once and the list is
        // rebuilt later in onResponse.
        RetrofitClient.getClient().create(CallApi.class).getBusList(Constant.getApiHeader(BusListActivity.this), intSourceId,
                intDestinationId, strDate, "true").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String strResponse = Constant.getParseResponse(BusListActivity.this, response);
                    // The list is replaced before parsing starts. If a JSONException interrupts
                    // the loop, updateUI is not called, so the list view keeps its previous
                    // adapter while arrobjBusLists holds only the entries parsed so far.
                    arrobjBusLists = new ArrayList<>();
                    JSONObject objData = new JSONObject(strResponse);

                    // A server message, when present, replaces the default text that updateUI
                    // shows when no trip is returned.
                    if (objData.has("message")) {
                        strMessage = objData.getString("message");
                    }

                    JSONArray arrData = objData.getJSONArray("data");
                    for (int i = 0; i < arrData.length(); i++) {
                        BusList objBusList = new BusList();
                        // busID arrives as a string and is parsed to an int. busMasterId is read
                        // with getInt as the trip's vehicle id, and updateUI treats a value above
                        // 0 as an assigned vehicle.
                        objBusList.setIntBusId(Integer.parseInt(arrData.getJSONObject(i).getString("busID")));
                        objBusList.setStrCompanyName(arrData.getJSONObject(i).getString("companyName"));
                        objBusList.setStrBusCode(arrData.getJSONObject(i).getString("busCode"));
                        objBusList.setStrDuration(arrData.getJSONObject(i).getString("duration"));
                        objBusList.setStrDepartureTime(arrData.getJSONObject(i).getString("departureTime"));
                        objBusList.setIntAvailableSeats(arrData.getJSONObject(i).getInt("availableSeats"));
                        objBusList.setIntRouteId(arrData.getJSONObject(i).getInt("routeId"));
                        objBusList.setStrCurrencyTitle(arrData.getJSONObject(i).getString("currencyType"));
                        objBusList.setIntVehicleId(arrData.getJSONObject(i).getInt("busMasterId"));
                        objBusList.setStrBusRegisterNumber(arrData.getJSONObject(i).getString("busRegNo"));
                        objBusList.setIntConductorId(arrData.getJSONObject(i).getInt("conductorId"));
                        objBusList.setStrConductorName(arrData.getJSONObject(i).getString("conductorName"));
                        objBusList.setStrDriverId(arrData.getJSONObject(i).getString("driverId"));
                        objBusList.setStrDriverName(arrData.getJSONObject(i).getString("driverName"));
                        objBusList.setStrStatus(arrData.getJSONObject(i).getString("dispatchStatus"));
                        objBusList.setStrDriverPhone(arrData.getJSONObject(i).getString("driverPhone"));
                        objBusList.setStrIsHire(arrData.getJSONObject(i).getString("isHireBus"));
                        // The presence of "delayedFlag" decides both delay fields together. Trips
                        // without it get an empty delay date and the flag "0", so the delay extras
                        // sent onward always have values.
                        if(arrData.getJSONObject(i).has("delayedFlag")){
                            objBusList.setStrDelayDate(arrData.getJSONObject(i).getString("delayedDate"));
                            objBusList.setStrDelayFlag(arrData.getJSONObject(i).getString("delayedFlag"));
                        } else {
                            objBusList.setStrDelayDate("");
                            objBusList.setStrDelayFlag("0");
                        }

                        if(arrData.getJSONObject(i).has("flatPriceMessage")){
                            objBusList.setStrFlatPriceMessage(arrData.getJSONObject(i).getString("flatPriceMessage"));
                        } else {
                            objBusList.setStrFlatPriceMessage("");
                        }

                        // The key is spelled "schecduleStatus" in the response. Only "yes", in any
                        // letter case, marks the trip as scheduled.
                        if (arrData.getJSONObject(i).getString("schecduleStatus").equalsIgnoreCase("yes")) {
                            objBusList.setBoolSchedule(true);
                        } else {
                            objBusList.setBoolSchedule(false);
                        }

                        JSONArray arrTicketPrice = arrData.getJSONObject(i).getJSONArray("ticketPrice");

                        ArrayList<Float> arrPriceList = new ArrayList<>();
                        // Each ticketPrice entry becomes a float, and an entry whose string form
                        // is "null" becomes 0. For example, ["150.5","null"] gives [150.5, 0.0].
                        for (int j = 0; j < arrTicketPrice.length(); j++) {
                            if (arrTicketPrice.getString(j).equalsIgnoreCase("null")) {
                                arrPriceList.add(0f);
                            } else {
                                arrPriceList.add(Float.parseFloat(arrTicketPrice.getString(j)));
                            }
                        }
                        objBusList.setArrfltPrices(arrPriceList);
                        // City lists start empty. fetchCities fills one trip's list when its
                        // departure dialog is requested.
                        objBusList.setArrobjCities(new ArrayList<>());
                        arrobjBusLists.add(objBusList);
                    }
                    // updateUI runs only after every entry has parsed, and on success it is the
                    // step that hides the progress overlay.
                    updateUI();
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

    private void updateUI() {
        // Marks the first load as done, which lets onResume reload when the user returns later.
        boolInitial = true;
        if (arrobjBusLists.size() > 0) {
            listViewBusList.setVisibility(View.VISIBLE);
            txtNoData.setVisibility(View.GONE);
            // A new adapter is built on every load and bound to the list just parsed.
            // notifyDataSetChanged calls elsewhere therefore refresh this same list instance.
            objBusListAdapter = new BusListAdapter(BusListActivity.this, R.layout.bus_list_item, arrobjBusLists, boolShuttle);
            listViewBusList.setAdapter(objBusListAdapter);
            listViewBusList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    // This branch reads the preference again instead of using boolShuttle, though
                    // both come from "is_shuttle". Outside shuttle mode a tap skips every dispatch
                    // step and forwards the trip's recorded vehicle, conductor and drivers with
                    // isDispatched false.
                    if (objSharedPreferences.getInt("is_shuttle", 0) == 0) {
                        BusList objBusList = arrobjBusLists.get(position);
                        // commit writes the trip code synchronously, so it is stored before the
                        // next activity starts.
                        objSharedPreferences.edit().putString("trip_code", objBusList.getStrBusCode()).commit();
                        Intent intent = new Intent(BusListActivity.this, BusDetailActivity.class);
                        intent.putExtra("title", objBusList.getStrCompanyName());
                        intent.putExtra("busId", objBusList.getIntBusId());
                        intent.putExtra("source", strMainSource);
                        intent.putExtra("sourceId", intSourceId);
                        intent.putExtra("destination", strMainDest);
                        intent.putExtra("destinationId", intDestinationId);
                        intent.putExtra("date", strDate);
                        intent.putExtra("routeTitle", strTitle);
                        intent.putExtra("response", "");
                        // moveToNextScreen builds the same extras, with "response" empty and
                        // "position" -1. Keep the two sets in step when adding or renaming an
                        // extra.
                        intent.putExtra("position", -1);
                        intent.putExtra("scheduleStatus", objBusList.isBoolSchedule());
                        intent.putExtra("deptTime", objBusList.getStrDepartureTime());
                        intent.putExtra("isDispatched", false);
                        intent.putExtra("vehicleId", objBusList.getIntVehicleId());
                        intent.putExtra("vehicleName", objBusList.getStrBusRegisterNumber());
                        intent.putExtra("conductorId", objBusList.getIntConductorId());
                        intent.putExtra("driverId", objBusList.getStrDriverId());
                        intent.putExtra("delayFlag", objBusList.getStrDelayFlag());
                        intent.putExtra("delayDate", objBusList.getStrDelayDate());
                        startActivity(intent);
                    } else {
                        // In shuttle mode, a user without the dispatch permission cannot go on.
                        // With it, a trip that already has a vehicle opens the dispatch dialog
                        // directly. A trip without one first asks whether to queue a vehicle or to
                        // book without one.
                        if (boolDispatchBus) {
                            BusList objBusList = arrobjBusLists.get(position);
                            if (objBusList.getIntVehicleId() > 0) {
                                openDispatchDialog(position);
                            } else {
                                openDispatchConfirmationDialog(position);
                            }
                        } else {
                            Toast.makeText(BusListActivity.this, "You do not have permission to book ticket.\n Please contact your admin", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } else {
            // With no trips the list is hidden and strMessage is shown. That is either the default
            // text or the server's last message.
            txtNoData.setVisibility(View.VISIBLE);
            txtNoData.setText(strMessage);
            listViewBusList.setVisibility(View.GONE);
        }

        hideProgressBar();
    }

    /**
     * Loads the stop cities of one trip and then opens the departure dialog for it. The JSON body
     * carries the trip's route id, the trip id, the travel date and the source city id.
     */
    public void fetchCities(int intPosition) {
        showProgressBar();
        try {
            BusList objBusList = arrobjBusLists.get(intPosition);
            JSONObject objParams = new JSONObject()
                    .put("route_id", objBusList.getIntRouteId())
                    .put("tripId", objBusList.getIntBusId())
                    .put("date", strDate)
                    .put("cityId", intSourceId);
            System.out.println("Final Params=>" + objParams.toString());
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), objParams.toString());
            RetrofitClient.getClient().create(CallApi.class).getNonTripScheduleCityList(Constant.getApiHeader(BusListActivity.this), body).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The overlay is hidden before parsing. A JSONException here therefore leaves
                    // no overlay and no dialog, only a printed stack trace.
                    hideProgressBar();
                    String strResponse = Constant.getParseResponse(BusListActivity.this, response);
                    try {
                        JSONArray arrCities = new JSONObject(strResponse).getJSONArray("cities");
                        ArrayList<City> arrobjCityList = new ArrayList<>();
                        // Index 0 of every city list is this placeholder, so real cities start at
                        // index 1. openDialog, validateCityData and the spinner all rely on that
                        // offset.
                        arrobjCityList.add(new City("Select City", "", ""));
                        for (int i = 0; i < arrCities.length(); i++) {
                            City objCity = new City();
                            objCity.setIntId(arrCities.getJSONObject(i).getInt("id"));
                            objCity.setStrCityName(arrCities.getJSONObject(i).getString("name"));
                            objCity.setStrDepartureTime(arrCities.getJSONObject(i).getString("departure_time"));
                            objCity.setStrDepartureDate(arrCities.getJSONObject(i).getString("departure_date"));
                            objCity.setStrArrivalTime(arrCities.getJSONObject(i).getString("arrival_time"));
                            objCity.setStrArrivalDate(arrCities.getJSONObject(i).getString("arrival_date"));
                            objCity.setBoolUpdatedNow(false);
                            arrobjCityList.add(objCity);
                        }
                        // The filled list is written back into the trip and the list view is
                        // refreshed before the dialog opens. The dialog and the stored trip share
                        // the same City objects, so picker edits show up in the trip as well.
                        objBusList.setArrobjCities(arrobjCityList);
                        arrobjBusLists.set(intPosition, objBusList);
                        objBusListAdapter.notifyDataSetChanged();
                        openDialog(objBusList, intPosition);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressBar();
                    Toast.makeText(BusListActivity.this, "Something went wrong.Please try again later", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the user set a departure time and date for one city of the trip, at or before the
     * source city in the list. When Done passes its checks, the chosen city is sent through
     * updateDispatchApi. Cancel and any failed check send nothing.
     */
    public void openDialog(BusList objBusList, int intPosition) {
        boolUpdated = false;
        // Android reports a spinner's initial selection once after layout. With intCount at 1,
        // that report is only counted down and ignored. When the source city is found and was not
        // edited in this session, intCount is set to 0 below, so the initial report is handled and
        // decides which fields are enabled.
        intCount = 1;
        AlertDialog.Builder objBuilder = new AlertDialog.Builder(BusListActivity.this);
        objBuilder.setTitle("Departure Information");
        View objView = getLayoutInflater().inflate(R.layout.non_schedule_city_selection_dialog, null);
        ArrayList<City> arrobjCities = objBusList.getArrobjCities();
        // Only a trip whose cities were never fetched has an empty list. Adding the placeholder
        // keeps index 0 valid for intSelectedPosition.
        if (arrobjCities.size() <= 0) {
            arrobjCities.add(new City("Select City", "", ""));
        }

        // If several entries match, the last one wins. If none matches, intSelectedPosition is 0,
        // the placeholder entry.
        intSelectedPosition = 0;
        for (int i = 0; i < arrobjCities.size(); i++) {
            if (arrobjCities.get(i).getIntId() == intSourceId) {
                intSelectedPosition = i;
                strSource = arrobjCities.get(i).getStrCityName();
            }
        }
        // intCheckPosition stays fixed for the life of the dialog. For example, with [Select City,
        // A, B, C] and B as the source, both indexes are 2. Picking C (index 3) then locks the
        // fields and the Done button, while A or B stays editable.
        intCheckPosition = intSelectedPosition;

        ArrayAdapter<City> objAdapter = new ArrayAdapter<City>(BusListActivity.this, android.R.layout.simple_spinner_item, arrobjCities);
        objAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinnerCity = objView.findViewById(R.id.spinner_city);
        EditText edtDeptTime = objView.findViewById(R.id.edt_dept_time);
        EditText edtDate = objView.findViewById(R.id.edt_travel_date);
        objBuilder.setView(objView);

        spinnerCity.setAdapter(objAdapter);
        // The fields are prefilled only when the source city was found. Otherwise they start empty
        // and the spinner shows the placeholder.
        if (intSelectedPosition > 0) {
            City objCity = arrobjCities.get(intSelectedPosition);
            if (!objCity.isBoolUpdatedNow()) {
                intCount = 0;
            }
            // Stored times use "HH:mm:ss" and stored dates "yyyy-MM-dd". Those patterns are passed
            // as the input formats for the display conversion.
            if (objCity.getStrDepartureTime().length() > 0) {
                edtDeptTime.setText(Constant.getAppFormattedTime(objCity.getStrDepartureTime(), "HH:mm:ss"));
            }
            if (objCity.getStrDepartureDate().length() > 0) {
                edtDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", objCity.getStrDepartureDate()));
            }
            spinnerCity.setSelection(intSelectedPosition);
        }
        edtDeptTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current hour and minute unless the selected city has a
                // stored time. For example, "07:45:00" splits into hour 7 and minute 45. A value
                // that does not split into two numbers keeps the current time, because the
                // exception is caught.
                final Calendar objCalendar = Calendar.getInstance();
                int intHour = objCalendar.get(Calendar.HOUR_OF_DAY);
                int intMin = objCalendar.get(Calendar.MINUTE);
                if (arrobjCities.get(intSelectedPosition).getStrDepartureTime().length() > 0) {
                    try {
                        City objCity = arrobjCities.get(intSelectedPosition);
                        intHour = Integer.parseInt(objCity.getStrDepartureTime().split(":")[0]);
                        intMin = Integer.parseInt(objCity.getStrDepartureTime().split(":")[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The final true selects a 24-hour picker, so intHours arrives in the range 0 to
                // 23 when the time is stored.
                TimePickerDialog objTimePicker = new TimePickerDialog(BusListActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int intHours, int minutes) {

                        // The stored time is built without zero padding, so 7 hours and 5 minutes
                        // become "7:5:00", while the field shows the value reformatted through the
                        // "HH:mm" pattern. Marking the city as edited lets the spinner listener
                        // keep its fields enabled when the user selects it again.
                        edtDeptTime.setText(Constant.getAppFormattedTime(intHours + ":" + minutes, "HH:mm"));
                        City objCity = arrobjCities.get(intSelectedPosition);
                        objCity.setStrDepartureTime(intHours + ":" + minutes + ":00");
                        objCity.setBoolUpdatedNow(true);
                        arrobjCities.set(intSelectedPosition, objCity);
                    }
                }, intHour, intMin, true);
                objTimePicker.setTitle("Select Time");
                objTimePicker.show();
            }
        });

        edtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date picker starts at today or at the selected city's stored date. The
                // objCalendar field is reused so that onDateSet updates the same calendar. A
                // stored date that does not parse as yyyy-MM-dd leaves the picker at today.
                objCalendar = Calendar.getInstance();
                strDialogDate = arrobjCities.get(intSelectedPosition).getStrDepartureDate();
                if (strDialogDate.length() > 0) {
                    try {
                        Date objDate = new SimpleDateFormat("yyyy-MM-dd").parse(strDialogDate);
                        objCalendar.setTime(objDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                DatePickerDialog objDatePicker = new DatePickerDialog(BusListActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int intYear, int intMonth, int intDay) {
                        objCalendar.set(Calendar.YEAR, intYear);
                        objCalendar.set(Calendar.MONTH, intMonth);
                        objCalendar.set(Calendar.DAY_OF_MONTH, intDay);
                        SimpleDateFormat objSdf = new SimpleDateFormat("yyyy-MM-dd");
                        // The picked date is kept as yyyy-MM-dd in strDialogDate and in the city.
                        // That is the value validateCityData checks for presence and
                        // updateDispatchApi sends.
                        strDialogDate = objSdf.format(objCalendar.getTime());
                        edtDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strDialogDate));
                        City objCity = arrobjCities.get(intSelectedPosition);
                        objCity.setStrDepartureDate(strDialogDate);
                        objCity.setBoolUpdatedNow(true);
                        arrobjCities.set(intSelectedPosition, objCity);
                    }
                }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DAY_OF_MONTH));

                // The maximum date is now, so only today or an earlier day can be picked.
                objDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                objDatePicker.show();
            }
        });
        // Passing null here still creates the Done button. Its real handler is set in onShow and
        // replaces the builder's handling, so a failed check leaves the dialog open instead of
        // closing it.
        objBuilder.setPositiveButton("Done", null);
        objBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog objDialog = objBuilder.create();
        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // The first intCount events are swallowed. After that, selecting a city past the
                // source index locks both fields and Done. In that case intSelectedPosition keeps
                // its previous value.
                if (intCount <= 0) {
                    if (position > intCheckPosition) {

                        Toast.makeText(BusListActivity.this, "You can not update cities next to " + strSource + " city.", Toast.LENGTH_SHORT).show();
                        edtDeptTime.setEnabled(false);
                        edtDate.setEnabled(false);
                        objDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                    } else {
                        intSelectedPosition = position;
                        City objCity = arrobjCities.get(position);

                        // A city with a stored time stays editable only while it is marked as
                        // edited and not yet saved. Otherwise the stored value is shown read-only
                        // with Done disabled. A city without a time clears the fields and allows
                        // input. In both editable cases boolUpdated becomes true, except for the
                        // source city, which must still pass validateCityData.
                        if (objCity.getStrDepartureTime().trim().length() > 0) {
                            edtDeptTime.setText(Constant.getAppFormattedTime(arrobjCities.get(position).getStrDepartureTime(), "HH:mm:ss"));
                            edtDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", arrobjCities.get(position).getStrDepartureDate()));
                            if (objCity.isBoolUpdatedNow()) {
                                edtDate.setEnabled(true);
                                edtDeptTime.setEnabled(true);
                                objDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                                boolUpdated = true;
                                if (objCity.getIntId() == intSourceId) {
                                    boolUpdated = false;
                                }

                            } else {
                                edtDeptTime.setEnabled(false);
                                edtDate.setEnabled(false);
                                objDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            }
                        } else {
                            edtDeptTime.setText("");
                            edtDate.setText("");
                            edtDate.setEnabled(true);
                            edtDeptTime.setEnabled(true);
                            objDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                            boolUpdated = true;
                            if (objCity.getIntId() == intSourceId) {
                                boolUpdated = false;
                            }
                        }
                    }
                } else {
                    intCount--;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        objDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button btnDone = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                btnDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // With boolUpdated false, every city from index 1 to the source index
                        // needs a stored time and date before anything is saved. Both branches
                        // then require a selected city with an id above 0 and non-empty time and
                        // date fields. Only then do they cancel the dialog and send the spinner's
                        // selected city alone.
                        if (!boolUpdated) {

                            String strError = validateCityData(arrobjCities, intCheckPosition);
                            if (strError.length() > 0) {
                                Toast.makeText(BusListActivity.this, strError, Toast.LENGTH_SHORT).show();
                            } else {
                                if (arrobjCities.get(spinnerCity.getSelectedItemPosition()).getIntId() > 0) {
                                    if (edtDeptTime.getText().toString().trim().length() > 0) {
                                        if (edtDate.getText().toString().trim().length() > 0) {

                                            dialogInterface.cancel();
                                            updateDispatchApi(objBusList.getIntBusId(), arrobjCities, spinnerCity.getSelectedItemPosition(), intPosition);
                                        } else {
                                            Toast.makeText(BusListActivity.this, "Select valid departure date", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(BusListActivity.this, "Select valid departure time", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(BusListActivity.this, "Please select city", Toast.LENGTH_SHORT).show();
                                }
                            }

                        } else {

                            if (arrobjCities.get(spinnerCity.getSelectedItemPosition()).getIntId() > 0) {
                                if (edtDeptTime.getText().toString().trim().length() > 0) {
                                    if (edtDate.getText().toString().trim().length() > 0) {

                                        dialogInterface.cancel();
                                        updateDispatchApi(objBusList.getIntBusId(), arrobjCities, spinnerCity.getSelectedItemPosition(), intPosition);
                                    } else {
                                        Toast.makeText(BusListActivity.this, "Select valid departure date", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(BusListActivity.this, "Select valid departure time", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(BusListActivity.this, "Please select city", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
        objDialog.show();
    }

    /**
     * Saves one city's departure time and date for the trip. The body holds busId and a cities
     * array with a single object of id, name, departure_time and departure_date. intPosition is
     * the trip's index in arrobjBusLists, where the edited city list is stored afterwards.
     */
    private void updateDispatchApi(int intBusId, ArrayList<City> arrCities, int intChecked, int intPosition) {
        showProgressBar();
        try {

            JSONArray arrDepartures = new JSONArray();
            City objCity = arrCities.get(intChecked);
            arrDepartures.put(new JSONObject()
                    .put("id", objCity.getIntId())
                    .put("name", objCity.getStrCityName())
                    .put("departure_time", objCity.getStrDepartureTime())
                    .put("departure_date", objCity.getStrDepartureDate()));
            JSONObject objParams = new JSONObject()
                    .put("busId", intBusId)
                    .put("cities", arrDepartures);

            System.out.println("Final Params=>" + objParams.toString());

            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            RequestBody objBody = RequestBody.create(MediaType.parse("application/json"), objParams.toString());
            objCallApi.saveNonTripSchedule(Constant.getApiHeader(BusListActivity.this), objBody).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        hideProgressBar();
                        String strResponse = Constant.getParseResponse(BusListActivity.this, response);
                        System.out.println("Final Response==>" + strResponse);
                        // When isSuccess is false, an error toast is shown, and the list is still
                        // stored below.
                        if (new JSONObject(strResponse).getBoolean("isSuccess")) {
                            // After a successful save the edited mark is cleared, so the next
                            // dialog shows this city read-only. Saving the source city reloads the
                            // trip list, and that response later replaces arrobjBusLists with
                            // trips whose city lists are empty.
                            City objCity = arrCities.get(intChecked);
                            objCity.setBoolUpdatedNow(false);
                            arrCities.set(intChecked, objCity);

                            Toast.makeText(BusListActivity.this, "Information updated successfully.", Toast.LENGTH_SHORT).show();
                            if (objCity.getIntId() == intSourceId) {
                                fetchBusList();
                            }
                        } else {
                            Toast.makeText(BusListActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                        // The trip takes the edited city list at once. Any reload started above
                        // only enqueues its request, so it replaces arrobjBusLists afterwards.
                        BusList objBusList = arrobjBusLists.get(intPosition);
                        objBusList.setArrobjCities(arrCities);
                        arrobjBusLists.set(intPosition, objBusList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(BusListActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressBar();
                    Toast.makeText(BusListActivity.this, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // A failure while building the body only prints a stack trace, and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when every city from index 1 up to intCheckPosition has both a
     * departure time and a date. Otherwise it returns a message naming the incomplete cities.
     * Index 0 is skipped because it is the placeholder. For example, with [Select City, A without
     * time, B with a time but no date, C] and intCheckPosition 2, the result is "Please set
     * departure time and date for A,B city."
     */
    private String validateCityData(ArrayList<City> arrCities, int intCheckPosition) {
        String strError = "Please set departure time and date for ";

        ArrayList<Integer> arrSelected = new ArrayList<>();
        for (int i = 1; i <= intCheckPosition; i++) {
            City objCity = arrCities.get(i);
            if (objCity.getStrDepartureTime().length() <= 0) {
                arrSelected.add(i);
            } else if (objCity.getStrDepartureDate().length() <= 0) {
                arrSelected.add(i);
            }
        }
        System.out.println("Final Selected Array=>" + arrSelected);
        if (arrSelected.size() > 0) {
            for (int i = 0; i < arrSelected.size(); i++) {
                if (i == arrSelected.size() - 1) {
                    strError += arrCities.get(arrSelected.get(i)).getStrCityName();
                } else {
                    strError += arrCities.get(arrSelected.get(i)).getStrCityName() + ",";
                }
            }
            strError += " city.";

            return strError;
        } else {
            return "";
        }
    }

    /**
     * Toggles the activity's full-screen overlay. The dispatch dialog has its own overlay,
     * progressBar, which this pair does not touch.
     */
    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Shown in shuttle mode for a trip with no vehicle. Queue Vehicle opens the dispatch dialog.
     * Continue Booking goes on without assigning anything and forwards whatever the activity's
     * selection fields hold; they start at 0 and empty, and moveToNextScreen clears them after
     * each use.
     */
    private void openDispatchConfirmationDialog(int position) {

        AlertDialog.Builder objBuilder = new AlertDialog.Builder(BusListActivity.this);
        objBuilder.setTitle("Warning");
        objBuilder.setMessage("Do you want to add vehicle in queue?");

        objBuilder.setPositiveButton("Queue Vehicle", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                openDispatchDialog(position);
            }
        });
        objBuilder.setNegativeButton("Continue Booking", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                moveToNextScreen(position, intBusId, intConductorId, strDriverId, false, strBusNumber);
            }
        });

        AlertDialog objDialog = objBuilder.create();
        objDialog.show();

    }

    /**
     * Builds the dispatch dialog for the trip at position. A dispatched trip, one with a non-empty
     * status, shows its recorded assignment, and Done goes straight on. A trip not yet dispatched
     * lets the user pick a regular bus, conductor and drivers from the pools, or type a hired bus
     * and driver. Done then assigns them through addVehicleInQueue when they differ from the
     * recorded ones. The dialog is not cancelable, so it closes only through Close, Done or a
     * successful assignment.
     */
    public void openDispatchDialog(int position) {
        System.out.println("Final Position=>" + position + "=>");
        BusList objBusList = arrobjBusLists.get(position);
        AlertDialog.Builder objBuilder = new AlertDialog.Builder(BusListActivity.this);
        objBuilder.setCancelable(false);
        View objView = getLayoutInflater().inflate(R.layout.regular_hired_shuttle_information_dialog, null);

        TextView txtTripCode = objView.findViewById(R.id.txt_trip_code_dialog);
        TextView txtStatus = objView.findViewById(R.id.txt_status_dispatch);
        TextView txtDeptDate = objView.findViewById(R.id.txt_trip_date_time_dialog);
        TextView txtCapacity = objView.findViewById(R.id.txt_booked_capacity);
        TextView txtBusNumber = objView.findViewById(R.id.txt_bus_number);
        TextView txtConductorName = objView.findViewById(R.id.txt_conductor_name);
        TextView txtDriverName = objView.findViewById(R.id.txt_driver_name);

        MultiSpinnerSearch objMultiSpinnerSearch = objView.findViewById(R.id.multi_spinner_search_driver);
        AutoCompleteTextView autoCompleteBus = objView.findViewById(R.id.autocomplete_textview_bus);
        ImageView imgCancelBus = objView.findViewById(R.id.img_clear_bus);
        AutoCompleteTextView autoCompleteConductor = objView.findViewById(R.id.autocomplete_textview_conductor);
        ImageView imgCancelConductor = objView.findViewById(R.id.img_clear_conductor);

        LinearLayout linearLayoutRequiredDetails = objView.findViewById(R.id.linear_layout_required_details);
        LinearLayout linearLayoutFilledDetails = objView.findViewById(R.id.linear_layout_filled_details);

        RadioGroup radioGroupBusType = objView.findViewById(R.id.radio_group_bus_type);
        RadioButton radioButtonRegular = objView.findViewById(R.id.radio_button_regular);
        RadioButton radioButtonHired = objView.findViewById(R.id.radio_button_hired);

        AutoCompleteTextView autoCompleteHiredBus = objView.findViewById(R.id.autocomplete_textview_hired_bus);
        ImageView imgCancelHiredBus = objView.findViewById(R.id.img_clear_hired_bus);
        AutoCompleteTextView autoCompleteHiredDriver = objView.findViewById(R.id.autocomplete_textview_hired_driver);
        ImageView imgCancelHiredDriver = objView.findViewById(R.id.img_clear_hired_driver);

        LinearLayout linearLayoutHiredRequiredDetails = objView.findViewById(R.id.linear_layout_hired_required_details);
        LinearLayout linearLayoutHiredFilledDetails = objView.findViewById(R.id.linear_layout_hired_filled_details);
        TextView txtHiredBusNumber = objView.findViewById(R.id.txt_hired_bus_number);
        TextView txtHiredDriverPhoneNumber = objView.findViewById(R.id.txt_hired_driver_phone_number);
        TextView txtHiredDriverName = objView.findViewById(R.id.txt_hired_driver_name);

        EditText edtDriverPhone = objView.findViewById(R.id.edt_hired_driver_phone_number);
        RelativeLayout progressBar = objView.findViewById(R.id.progress_bar_center);
        Button btnClose = objView.findViewById(R.id.btn_close);
        Button btnDone = objView.findViewById(R.id.btn_done);

        objBuilder.setView(objView);
        // Rebuilds the driver id and name strings from the selected items in list order. For
        // example, selected ids 4 and 9 with names A and B give "4,9" and "A,B". strPosition is
        // not touched here.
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
        // A blank or "0" isHireBus value opens the dialog in regular mode. Any other value opens
        // it in hired mode.
        if (objBusList.getStrIsHire().toString().trim().length() > 0) {
            if (objBusList.getStrIsHire().toString().trim().equalsIgnoreCase("0")) {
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

        txtTripCode.setText(objBusList.getStrBusCode());
        // The date shown is today's date in dd-MM-yyyy, not the trip's travel date.
        txtDeptDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
        btnDone.setText("Continue Booking");

        // A non-empty dispatchStatus means the trip is already dispatched, so only the filled,
        // read-only layout of the current mode is shown. Status "0" is labelled In Transit and
        // every other value Completed. The pools and their adapters are not set up in this branch.
        if (objBusList.getStrStatus().trim().length() > 0) {
            txtCapacity.setText(objBusList.getIntAvailableSeats() + " Seats Available");

            if(boolRegular) {
                txtBusNumber.setText(objBusList.getStrBusRegisterNumber());
                txtConductorName.setText(objBusList.getStrConductorName());
                txtDriverName.setText(objBusList.getStrDriverName());

                linearLayoutFilledDetails.setVisibility(View.VISIBLE);
                linearLayoutRequiredDetails.setVisibility(View.GONE);
                linearLayoutHiredFilledDetails.setVisibility(View.GONE);
                linearLayoutHiredRequiredDetails.setVisibility(View.GONE);
            } else {
                txtHiredBusNumber.setText(objBusList.getStrBusRegisterNumber());
                txtHiredDriverName.setText(objBusList.getStrDriverName());
                txtHiredDriverPhoneNumber.setText(objBusList.getStrDriverPhone());

                linearLayoutHiredFilledDetails.setVisibility(View.VISIBLE);
                linearLayoutFilledDetails.setVisibility(View.GONE);
                linearLayoutRequiredDetails.setVisibility(View.GONE);
                linearLayoutHiredRequiredDetails.setVisibility(View.GONE);

            }
            if (objBusList.getStrStatus().equalsIgnoreCase("0")) {
                txtStatus.setText("In Transit");
                txtStatus.setBackgroundColor(Color.parseColor("#0290ed"));
            } else {
                txtStatus.setText("Completed");
                txtStatus.setBackgroundColor(Color.parseColor("#cd5b5c"));
            }
        } else {
            System.out.println("Final Testing 1");
            txtStatus.setText("Yet to Dispatch");
            txtStatus.setBackgroundColor(Color.parseColor("#8ebd8e"));

            if (boolRegular) {
                linearLayoutRequiredDetails.setVisibility(View.VISIBLE);
                linearLayoutFilledDetails.setVisibility(View.GONE);
                linearLayoutHiredFilledDetails.setVisibility(View.GONE);
                linearLayoutHiredRequiredDetails.setVisibility(View.GONE);

                // The selection fields are seeded from the trip's recorded assignment, so Done can
                // compare them with the trip and tell whether anything changed.
                intBusId = objBusList.getIntVehicleId();
                strBusNumber = objBusList.getStrBusRegisterNumber();
                intConductorId = objBusList.getIntConductorId();
                strConductorName = objBusList.getStrConductorName();
                strDriverId = objBusList.getStrDriverId();
                strDriveName = objBusList.getStrDriverName();
                intDriverCount = 0;

                // The assigned bus and conductor are appended to the end of their pools so they
                // can be shown and picked again. Close removes these trailing entries.
                if (intBusId > 0) {
                    autoCompleteBus.setText(strBusNumber);
                    imgCancelBus.setVisibility(View.VISIBLE);
                    arrobjBus.add(new Common(objBusList.getIntVehicleId(), objBusList.getStrBusRegisterNumber()));
                }
                if (intConductorId > 0) {
                    autoCompleteConductor.setText(objBusList.getStrConductorName());
                    imgCancelConductor.setVisibility(View.VISIBLE);
                    arrobjConductor.add(new Common(objBusList.getIntConductorId(), objBusList.getStrConductorName()));
                }
                // Drivers are added only when the recorded name string has more than two
                // characters. Ids and names are split on commas and paired by index, so the name
                // string needs at least as many parts as the id string. For example, "4,9" with
                // "A,B" appends two selected entries and sets intDriverCount to 2.
                if (strDriveName.trim().length() > 2) {

                    if (objBusList.getStrDriverId().contains(",")) {
                        String[] arrIds = objBusList.getStrDriverId().split(",");
                        String[] arrNames = objBusList.getStrDriverName().split(",");

                        intDriverCount = arrIds.length;
                        for (int i = 0; i < arrIds.length; i++) {
                            KeyPairBoolData objKeyPairBoolData = new KeyPairBoolData();
                            objKeyPairBoolData.setId(Integer.parseInt(arrIds[i]));
                            objKeyPairBoolData.setName(arrNames[i]);
                            objKeyPairBoolData.setSelected(true);
                            arrobjDriver.add(objKeyPairBoolData);
                        }
                    } else {
                        // A single driver id is parsed whole and appended as one selected entry.
                        intDriverCount = 1;
                        KeyPairBoolData objKeyPairBoolData = new KeyPairBoolData();
                        objKeyPairBoolData.setId(Integer.parseInt(objBusList.getStrDriverId()));
                        objKeyPairBoolData.setName(objBusList.getStrDriverName());
                        objKeyPairBoolData.setSelected(true);
                        arrobjDriver.add(objKeyPairBoolData);
                    }

                }
            } else {
                // Hired mode prefills the text fields from the trip's recorded registration
                // number, driver name and phone. A clear button is shown only for a field that was
                // filled.
                linearLayoutHiredRequiredDetails.setVisibility(View.VISIBLE);
                linearLayoutFilledDetails.setVisibility(View.GONE);
                linearLayoutHiredFilledDetails.setVisibility(View.GONE);
                linearLayoutRequiredDetails.setVisibility(View.GONE);

                strHiredBus = objBusList.getStrBusRegisterNumber();
                strHiredDriverName = objBusList.getStrDriverName();
                strHiredDriverPhone = objBusList.getStrDriverPhone();
                if (strHiredBus.toString().length() > 0) {
                    autoCompleteHiredBus.setText(strHiredBus);
                    imgCancelHiredBus.setVisibility(View.VISIBLE);
                }
                if (strHiredDriverName.toString().length() > 0) {
                    autoCompleteHiredDriver.setText(strHiredDriverName);
                    imgCancelHiredDriver.setVisibility(View.VISIBLE);
                }
                if (strHiredDriverPhone.toString().length() > 0) {
                    edtDriverPhone.setText(strHiredDriverPhone);
                }
            }

            // These adapters wrap the pool lists the fields hold right now. If FetchRawInformation
            // finishes later, the fields move to new lists while these adapters keep showing the
            // old ones.
            objBusArrayAdapter = new ArrayAdapter<>(BusListActivity.this, android.R.layout.simple_list_item_1, arrobjBus);
            objConductorArrayAdapter = new ArrayAdapter<>(BusListActivity.this, android.R.layout.simple_list_item_1, arrobjConductor);
            autoCompleteBus.setAdapter(objBusArrayAdapter);
            autoCompleteConductor.setAdapter(objConductorArrayAdapter);
            objMultiSpinnerSearch.setItems(arrobjDriver, -1, objSpinnerListener);

            objHiredBusAdapter = new ArrayAdapter<>(BusListActivity.this, android.R.layout.simple_list_item_1, arrobjHiredBus);
            objHiredDriverAdapter = new ArrayAdapter<>(BusListActivity.this, android.R.layout.simple_list_item_1, arrobjHiredDriver);
            autoCompleteHiredBus.setAdapter(objHiredBusAdapter);
            autoCompleteHiredDriver.setAdapter(objHiredDriverAdapter);
        }
        // Switching mode only swaps which layout is visible, depending on whether the trip is
        // dispatched. Values typed or picked in the other mode are kept, and boolRegular decides
        // which of them Done uses.
        radioGroupBusType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.radio_button_regular) {
                    boolRegular = true;
                    if (objBusList.getStrStatus().length() > 0) {
                        linearLayoutFilledDetails.setVisibility(View.VISIBLE);
                        linearLayoutRequiredDetails.setVisibility(View.GONE);
                        linearLayoutHiredFilledDetails.setVisibility(View.GONE);
                        linearLayoutHiredRequiredDetails.setVisibility(View.GONE);
                    }else{
                        linearLayoutRequiredDetails.setVisibility(View.VISIBLE);
                        linearLayoutFilledDetails.setVisibility(View.GONE);
                        linearLayoutHiredFilledDetails.setVisibility(View.GONE);
                        linearLayoutHiredRequiredDetails.setVisibility(View.GONE);
                    }

                } else if (i == R.id.radio_button_hired) {
                    boolRegular = false;
                    if(objBusList.getStrStatus().length()>0){
                        linearLayoutHiredFilledDetails.setVisibility(View.VISIBLE);
                        linearLayoutRequiredDetails.setVisibility(View.GONE);
                        linearLayoutFilledDetails.setVisibility(View.GONE);
                        linearLayoutHiredRequiredDetails.setVisibility(View.GONE);
                    }else {
                        linearLayoutHiredRequiredDetails.setVisibility(View.VISIBLE);
                        linearLayoutFilledDetails.setVisibility(View.GONE);
                        linearLayoutHiredFilledDetails.setVisibility(View.GONE);
                        linearLayoutRequiredDetails.setVisibility(View.GONE);
                    }
                }

            }
        });
        autoCompleteHiredBus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Picking a hired bus records its name and looks up the driver linked to it.
                strHiredBus = objHiredBusAdapter.getItem(i).getStrName();
                imgCancelHiredBus.setVisibility(View.VISIBLE);

                fetchHiredDriverForBus(strHiredBus);
            }

            // Asks the server for the driver of the named hired bus and, on success, looks for
            // driverInfo.id in the hired driver pool. Only the text fields are filled:
            // strHiredDriverName and strHiredDriverPhone keep their values, while
            // makeAssignTripCall reads the text fields. If the id is not in the pool, nothing
            // changes.
            private void fetchHiredDriverForBus(String strHiredBus) {
                // permitAll relaxes StrictMode for this thread. The request below runs
                // asynchronously, so the UI stays responsive while it waits. The policy stays in
                // force for the thread afterwards.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }

                progressBar.setVisibility(View.VISIBLE);
                CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
                Call<ResponseBody> objFetch = objCallApi.getDriverForHiredBus(Constant.getApiHeader(BusListActivity.this), strHiredBus);
                objFetch.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            String strResponse = Constant.getParseResponse(BusListActivity.this, response);
                            System.out.println("Final Res=>" + strResponse);

                            JSONObject jsonObject = new JSONObject(strResponse);
                            if (jsonObject.getBoolean("isSuccess")) {
                                for (int i = 0; i < arrobjHiredDriver.size(); i++) {
                                    if (arrobjHiredDriver.get(i).getIntId() == jsonObject.getJSONObject("driverInfo").getInt("id")) {
                                        autoCompleteHiredDriver.setText(arrobjHiredDriver.get(i).getStrDriverName());
                                        imgCancelHiredDriver.setVisibility(View.VISIBLE);
                                        edtDriverPhone.setText(arrobjHiredDriver.get(i).getStrDriverPhone());
                                    }
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(BusListActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(BusListActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });

        autoCompleteHiredDriver.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Picking a hired driver fills the phone field and the two fields that
                // moveToNextScreen forwards as hiredDriver and hiredDriverPhone.
                strHiredDriverName = objHiredDriverAdapter.getItem(i).getStrDriverName();
                strHiredDriverPhone = objHiredDriverAdapter.getItem(i).getStrDriverPhone();
                edtDriverPhone.setText(strHiredDriverPhone);
            }
        });
        imgCancelHiredBus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the hired bus leaves the driver name and phone as they are.
                autoCompleteHiredBus.setText("");
                strHiredBus = "";
                imgCancelHiredBus.setVisibility(View.GONE);
            }
        });
        imgCancelHiredDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoCompleteHiredDriver.setText("");
                edtDriverPhone.setText("");
                strHiredDriverName = "";
                strHiredDriverPhone = "";
                imgCancelHiredDriver.setVisibility(View.GONE);
            }
        });
        autoCompleteBus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A picked regular bus replaces the bus selection and starts a lookup of the
                // conductor and drivers linked to it.
                intBusId = objBusArrayAdapter.getItem(i).getIntId();
                strBusNumber = objBusArrayAdapter.getItem(i).getStrName();
                imgCancelBus.setVisibility(View.VISIBLE);
                fetchConductorAndDriver(intBusId);
            }

            // The response's conductorInfo holds a conductorList and a driverList. A conductor is
            // taken only if its id is in the conductor pool; when several match, the last one
            // wins, and server conductors missing from the pool are ignored.
            private void fetchConductorAndDriver(int intBusId) {
                // permitAll relaxes StrictMode for this thread. The request below runs
                // asynchronously, and the progress bar shows until the server answers.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }

                progressBar.setVisibility(View.VISIBLE);
                CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
                Call<ResponseBody> objFetch = objCallApi.getConductorAndDriver(Constant.getApiHeader(BusListActivity.this), intBusId);
                objFetch.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            String strResponse = Constant.getParseResponse(BusListActivity.this, response);
                            JSONObject jsonObject = new JSONObject(strResponse);
                            if (jsonObject.getBoolean("isSuccess")) {
                                JSONArray arrConductor = jsonObject.getJSONObject("conductorInfo").getJSONArray("conductorList");
                                JSONArray arrDriver = jsonObject.getJSONObject("conductorInfo").getJSONArray("driverList");
                                for (int i = 0; i < arrConductor.length(); i++) {
                                    for (int j = 0; j < arrobjConductor.size(); j++) {
                                        if (arrobjConductor.get(j).getIntId() == arrConductor.getJSONObject(i).getInt("id")) {
                                            intConductorId = arrConductor.getJSONObject(i).getInt("id");
                                            strConductorName = arrConductor.getJSONObject(i).getString("name");

                                            autoCompleteConductor.setText(strConductorName);
                                            imgCancelConductor.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                                boolean boolChanged = false;
                                // The drivers selected so far are cleared first, so the selection
                                // holds only the drivers linked to this bus. For example, id 9
                                // found at pool index 2 gives strDriverId "9" and strPosition "2".
                                strDriverId = "";
                                strDriveName = "";
                                strPosition = "";
                                for (int j = 0; j < arrobjDriver.size(); j++) {
                                    if (arrobjDriver.get(j).isSelected()) {
                                        arrobjDriver.get(j).setSelected(false);
                                        boolChanged = true;
                                    }
                                }
                                // Each server driver is matched against every pool entry, so a
                                // pool id that appears twice is selected and listed twice.
                                // boolChanged is true if any entry was unselected above or
                                // selected here. In that case the spinner is given the pool again
                                // so it shows the new selection.
                                for (int i = 0; i < arrDriver.length(); i++) {
                                    for (int j = 0; j < arrobjDriver.size(); j++) {
                                        System.out.println("Final Compare=>" + arrobjDriver.get(j).getId() + "<=" + arrDriver.getJSONObject(i).getInt("id"));
                                        if (arrobjDriver.get(j).getId() == arrDriver.getJSONObject(i).getInt("id")) {
                                            KeyPairBoolData objKeyPairBoolData = arrobjDriver.get(j);
                                            objKeyPairBoolData.setSelected(true);
                                            if (strDriverId.length() > 0) {
                                                strDriverId = strDriverId + "," + String.valueOf(arrDriver.getJSONObject(i).getInt("id"));
                                                strDriveName = strDriveName + "," + arrDriver.getJSONObject(i).getString("name");
                                                strPosition = strPosition + "," + j;
                                            } else {
                                                strDriverId = String.valueOf(arrDriver.getJSONObject(i).getInt("id"));
                                                strDriveName = arrDriver.getJSONObject(i).getString("name");
                                                strPosition = j + "";
                                            }
                                            arrobjDriver.set(j, objKeyPairBoolData);
                                            boolChanged = true;
                                        }
                                    }
                                }
                                if (boolChanged) {
                                    objMultiSpinnerSearch.setItems(arrobjDriver, -1, objSpinnerListener);
                                }
                            }
                            progressBar.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        });

        imgCancelBus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the bus resets only the bus. The conductor and drivers picked for it
                // stay selected.
                intBusId = 0;
                strBusNumber = "";
                autoCompleteBus.setText("");
                imgCancelBus.setVisibility(View.GONE);
            }
        });

        autoCompleteConductor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The index refers to the list this adapter was built on, so the picked conductor
                // comes from that list.
                intConductorId = objConductorArrayAdapter.getItem(i).getIntId();
                strConductorName = objConductorArrayAdapter.getItem(i).getStrName();
                imgCancelConductor.setVisibility(View.VISIBLE);
            }
        });
        imgCancelConductor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the conductor sets its id to 0, which validateAssignCall accepts
                // because a conductor is optional.
                intConductorId = 0;
                strConductorName = "";
                autoCompleteConductor.setText("");
                imgCancelConductor.setVisibility(View.GONE);
            }
        });

        AlertDialog objDialog = objBuilder.create();
        // The pools as they were when the dialog opened. Close undoes the entries appended to
        // these lists, even if the pools were reloaded meanwhile.
        final ArrayList<Common> arrobjOpenedBus = arrobjBus, arrobjOpenedConductor = arrobjConductor;
        final List<KeyPairBoolData> arrobjOpenedDriver = arrobjDriver;

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Close resets the regular-bus selection fields. If the trip is not yet dispatched
                // and had a vehicle, the entries appended when the dialog opened are removed from
                // the end of the pools:
                // the bus always, the conductor only when its id is positive, and intDriverCount
                // drivers. Otherwise every pooled driver is unselected in the background.
                if (boolRegular) {
                    intBusId = 0;
                    intConductorId = 0;
                    strDriverId = "";
                    strBusNumber = "";
                    strConductorName = "";
                    strDriveName = "";

                    if (objBusList.getIntVehicleId() > 0 && objBusList.getStrStatus().trim().length() <= 0) {
                        arrobjOpenedBus.remove(arrobjOpenedBus.size() - 1);
                        if (objBusList.getIntConductorId() > 0) {
                            arrobjOpenedConductor.remove(arrobjOpenedConductor.size() - 1);
                        }
                        for (int i = 0; i < intDriverCount; i++) {
                            arrobjOpenedDriver.remove(arrobjOpenedDriver.size() - 1);
                        }
                    } else {

                        // ResetDriver clears the selected flags of the current driver pool on a
                        // background thread. The spinner is not refreshed, and the dialog closes
                        // without waiting for the task.
                        ResetDriver objResetDriver = new ResetDriver();
                        objResetDriver.execute();
                    }
                    System.out.println("Final Sizes=>" + arrobjBus.size() + "=>" + arrobjConductor.size() + "=>" + arrobjDriver.size());
                }
                // In hired mode the selection fields are left as they are when the dialog is
                // cancelled.
                objDialog.cancel();
            }
        });

        objDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (objBusList.getStrStatus().length() > 0) {
                }
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a dispatched trip, Done reads the trip again from arrobjBusLists and
                // forwards its recorded vehicle, conductor and drivers with isDispatched true,
                // without any server call.
                if (objBusList.getStrStatus().length() > 0) {
                    BusList objBusList = arrobjBusLists.get(position);
                    objDialog.cancel();
                    moveToNextScreen(position, objBusList.getIntVehicleId(), objBusList.getIntConductorId(), objBusList.getStrDriverId(), true, objBusList.getStrBusRegisterNumber());
                } else {
                    validateAssignCall();
                }
            }

            // Regular mode needs a bus and at least one driver; the conductor is optional. Any
            // difference from the trip's recorded bus, conductor or driver string asks for
            // confirmation and then assigns. Driver strings are compared whole, so "9,4" against
            // "4,9" counts as a change. If nothing changed, the dialog closes and the booking goes
            // on directly.
            private void validateAssignCall() {

                if (boolRegular) {
                    if (intBusId > 0) {
                        if (strDriverId.length() > 0) {
                            if (intBusId != objBusList.getIntVehicleId() || intConductorId != objBusList.getIntConductorId() || !strDriverId.equalsIgnoreCase(objBusList.getStrDriverId())) {
                                AlertDialog.Builder objBuilder = new AlertDialog.Builder(BusListActivity.this);
                                objBuilder.setTitle("Warning");
                                objBuilder.setMessage("Are you sure, want to assign this trip?");
                                objBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                        makeAssignTripCall();
                                    }
                                });
                                objBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                    }
                                });

                                // This local objDialog is the confirmation dialog and hides the
                                // dispatch dialog of the same name within this block. After Yes,
                                // the dispatch dialog stays open until makeAssignTripCall
                                // succeeds.
                                AlertDialog objDialog = objBuilder.create();
                                objDialog.show();
                            } else {
                                objDialog.cancel();
                                moveToNextScreen(position, intBusId, intConductorId, strDriverId, false, strBusNumber);
                            }
                        } else {
                            Toast.makeText(BusListActivity.this, "Please select driver", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(BusListActivity.this, "Please select bus", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Hired mode needs all three text fields filled and compares them, trimmed and
                    // ignoring case, with the trip's registration number, driver name and phone.
                    // An unchanged hired assignment goes on with the regular selection fields, as
                    // the regular branch does.
                    if (autoCompleteHiredBus.getText().toString().trim().length() > 0) {
                        if (autoCompleteHiredDriver.getText().toString().trim().length() > 0) {
                            if (edtDriverPhone.getText().toString().trim().length() > 0) {
                                if (!((autoCompleteHiredBus.getText().toString().trim()).equalsIgnoreCase(objBusList.getStrBusRegisterNumber()))
                                        || !((autoCompleteHiredDriver.getText().toString().trim()).equalsIgnoreCase(objBusList.getStrDriverName()))
                                        || !((edtDriverPhone.getText().toString().trim()).equalsIgnoreCase(objBusList.getStrDriverPhone()))) {
                                    AlertDialog.Builder objBuilder = new AlertDialog.Builder(BusListActivity.this);
                                    objBuilder.setTitle("Warning");
                                    objBuilder.setMessage("Are you sure, want to assign this trip?");
                                    objBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.cancel();
                                            makeAssignTripCall();
                                        }
                                    });
                                    objBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.cancel();
                                        }
                                    });

                                    AlertDialog objDialog = objBuilder.create();
                                    objDialog.show();
                                } else {
                                    objDialog.cancel();
                                    moveToNextScreen(position, intBusId, intConductorId, strDriverId, false, strBusNumber);
                                }
                            } else {
                                Toast.makeText(BusListActivity.this, "Please enter driver phone", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(BusListActivity.this, "Please enter driver name", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(BusListActivity.this, "Please select bus", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Builds the body by mode: regular sends busId, conductorId and driverId with regNo,
            // phone and name empty, and hired sends the reverse. isHireBus is 0 for regular and 1
            // for hired. For example, regular bus 12, conductor 3 and drivers "4,9" on trip 55
            // give busId 12, tripId 55, conductorId 3, driverId "4,9", empty regNo, phone and
            // name, and isHireBus 0.
            private void makeAssignTripCall() {
                try {
                    progressBar.setVisibility(View.VISIBLE);
                    JSONObject objParams = new JSONObject()
                            .put("busId", boolRegular ? intBusId : "")
                            .put("tripId", objBusList.getIntBusId())
                            .put("conductorId", boolRegular ? intConductorId : "")
                            .put("driverId", boolRegular ? strDriverId : "")
                            .put("regNo", boolRegular ? "" : autoCompleteHiredBus.getText().toString())
                            .put("phone", boolRegular ? "" : edtDriverPhone.getText().toString())
                            .put("name", boolRegular ? "" : autoCompleteHiredDriver.getText().toString())
                            .put("isHireBus", boolRegular ? 0 : 1);

                    System.out.println("Final Param=>" + objParams.toString());
                    RequestBody objBody = RequestBody.create(MediaType.parse("application/json"), objParams.toString());
                    RetrofitClient.getClient().create(CallApi.class).addVehicleInQueue(Constant.getApiHeader(BusListActivity.this), objBody).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                String strResponse = Constant.getParseResponse(BusListActivity.this, response);
                                JSONObject jsonObject = new JSONObject(strResponse);
                                // On success, the trip in the list takes the new assignment so the
                                // list shows it, and then the dialog closes. A refused assignment
                                // keeps the dialog open and shows the server's message.
                                if (jsonObject.getBoolean("isSuccess")) {
                                    BusList objBusList = arrobjBusLists.get(position);
                                    if (boolRegular) {
                                        objBusList.setIntVehicleId(intBusId);
                                        objBusList.setStrBusRegisterNumber(strBusNumber);
                                        objBusList.setIntConductorId(intConductorId);
                                        objBusList.setStrConductorName(strConductorName);
                                        objBusList.setStrDriverId(strDriverId);
                                        objBusList.setStrDriverName(strDriveName);
                                    } else {
                                        objBusList.setStrBusRegisterNumber(autoCompleteHiredBus.getText().toString());
                                        objBusList.setStrDriverName(autoCompleteHiredDriver.getText().toString());
                                        objBusList.setStrDriverPhone(edtDriverPhone.getText().toString());
                                    }

                                    arrobjBusLists.set(position, objBusList);
                                    objBusListAdapter.notifyDataSetChanged();
                                    Toast.makeText(BusListActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                                    progressBar.setVisibility(View.GONE);
                                    objDialog.cancel();
                                    // moveToNextScreen receives the activity's regular selection
                                    // fields here. For a hired assignment these still hold
                                    // whatever the regular part last had.
                                    moveToNextScreen(position, intBusId, intConductorId, strDriverId, false, strBusNumber);
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(BusListActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(BusListActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(BusListActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(BusListActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        objDialog.show();
    }

    /**
     * Opens BusDetailActivity for the trip at position with the given vehicle, conductor and
     * drivers, plus the hired bus data held in the activity fields. The regular selection fields
     * are cleared before the activity starts, so the next dialog or Continue Booking starts from 0
     * and empty. The hired fields are not cleared.
     */
    private void moveToNextScreen(int position, int intVehicleId, int intConductorId, String strDriverId, boolean isDispatched, String strVehicleNumber) {

        BusList objBusList = arrobjBusLists.get(position);
        objSharedPreferences.edit().putString("trip_code", objBusList.getStrBusCode()).commit();
        Intent intent = new Intent(BusListActivity.this, BusDetailActivity.class);
        intent.putExtra("title", objBusList.getStrCompanyName());
        intent.putExtra("busId", objBusList.getIntBusId());
        intent.putExtra("source", strMainSource);
        intent.putExtra("sourceId", intSourceId);
        intent.putExtra("destination", strMainDest);
        intent.putExtra("destinationId", intDestinationId);
        intent.putExtra("date", strDate);
        intent.putExtra("routeTitle", strTitle);
        intent.putExtra("response", "");
        intent.putExtra("position", -1);
        intent.putExtra("scheduleStatus", objBusList.isBoolSchedule());
        intent.putExtra("deptTime", objBusList.getStrDepartureTime());
        intent.putExtra("isDispatched", isDispatched);
        intent.putExtra("vehicleId", intVehicleId);
        intent.putExtra("vehicleName", strVehicleNumber);
        intent.putExtra("conductorId", intConductorId);
        intent.putExtra("driverId", strDriverId);
        // The extra named isHired carries boolRegular as it stands.
        intent.putExtra("isHired", boolRegular);
        intent.putExtra("hiredBus", strHiredBus);
        intent.putExtra("hiredDriver", strHiredDriverName);
        intent.putExtra("hiredDriverPhone", strHiredDriverPhone);
        intent.putExtra("delayFlag", objBusList.getStrDelayFlag());
        intent.putExtra("delayDate", objBusList.getStrDelayDate());

        // The parameters intConductorId and strDriverId hide the fields of the same names, so
        // those two fields are reset through this.
        intBusId = 0;
        strBusNumber = "";
        this.strDriverId = "";
        this.intConductorId = 0;
        strConductorName = "";
        strDriveName = "";

        startActivity(intent);
    }


    /**
     * Takes a View so it can serve as a click handler, and acts like the back key.
     */
    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    public void goToDashboard(View view) {
        Intent intent = new Intent(BusListActivity.this, DashboardActivity.class);
        // NEW_TASK with CLEAR_TASK clears the existing task, so the dashboard starts as the only
        // activity in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // finish follows the default back handling, so the activity ends here in every case.
        super.onBackPressed();
        finish();
    }

    /**
     * Fills a new instance of every pool list and hands them to the activity's fields on the UI
     * thread when it finishes. Adapters built earlier keep the old lists. The regular and hired
     * requests are independent, so a failure in the first does not skip the second.
     */
    private class FetchRawInformation extends AsyncTask<Void, Void, Void> {
        // These hide the activity's fields of the same names, so doInBackground fills only the
        // task's own lists.
        private ArrayList<Common> arrobjBus, arrobjConductor, arrobjHiredBus;
        private List<KeyPairBoolData> arrobjDriver;
        private ArrayList<HiredDriver> arrobjHiredDriver;

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after doInBackground and switches the fields to the new lists.
            // A list that failed to load ends up empty rather than keeping its old contents.
            BusListActivity.this.arrobjBus = arrobjBus;
            BusListActivity.this.arrobjConductor = arrobjConductor;
            BusListActivity.this.arrobjDriver = arrobjDriver;
            BusListActivity.this.arrobjHiredBus = arrobjHiredBus;
            BusListActivity.this.arrobjHiredDriver = arrobjHiredDriver;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            arrobjBus = new ArrayList<>();
            arrobjConductor = new ArrayList<>();
            arrobjDriver = new ArrayList<>();
            arrobjHiredBus = new ArrayList<>();
            arrobjHiredDriver = new ArrayList<>();
            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            try {
                Call<ResponseBody> objFetch = objCallApi.getBusDriverConductorList(Constant.getApiHeader(BusListActivity.this));
                // execute runs the request synchronously on the task's background thread, and this
                // method returns only after both requests have finished or failed.
                Response<ResponseBody> response = objFetch.execute();
                String strResponse = Constant.getParseResponse(BusListActivity.this, response);
                JSONObject jsonObject = new JSONObject(strResponse);
                // All three arrays must be present; a missing one throws before any entry is
                // added, leaving all three regular pools empty. If a later entry fails to parse,
                // the entries added before it are kept.
                JSONArray arrBuses = jsonObject.getJSONArray("availableBus");
                JSONArray arrConductor = jsonObject.getJSONArray("availableConductor");
                JSONArray arrDriver = jsonObject.getJSONArray("availableDriver");
                for (int i = 0; i < arrBuses.length(); i++) {
                    Common objBus = new Common();
                    objBus.setIntId(arrBuses.getJSONObject(i).getInt("id"));
                    objBus.setStrName(arrBuses.getJSONObject(i).getString("name"));
                    arrobjBus.add(objBus);
                }
                for (int i = 0; i < arrConductor.length(); i++) {
                    Common objConductor = new Common();
                    objConductor.setIntId(arrConductor.getJSONObject(i).getInt("id"));
                    objConductor.setStrName(arrConductor.getJSONObject(i).getString("name"));
                    arrobjConductor.add(objConductor);
                }

                // Every pooled driver starts unselected. openDispatchDialog appends the trip's own
                // drivers as selected entries.
                for (int i = 0; i < arrDriver.length(); i++) {
                    KeyPairBoolData objKeyPairBoolData = new KeyPairBoolData();
                    objKeyPairBoolData.setId(arrDriver.getJSONObject(i).getInt("id"));
                    objKeyPairBoolData.setName(arrDriver.getJSONObject(i).getString("name"));
                    objKeyPairBoolData.setSelected(false);
                    arrobjDriver.add(objKeyPairBoolData);
                }


            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The hired request runs after the regular one and needs both availableBus and
            // availableDriver. Each hired driver keeps a phone, which picking that driver copies
            // into the phone field.
            try {
                Call<ResponseBody> objFetch = objCallApi.getHiredBusDriverList(Constant.getApiHeader(BusListActivity.this));
                Response<ResponseBody> response = objFetch.execute();
                String strResponse = Constant.getParseResponse(BusListActivity.this, response);
                JSONObject jsonObject = new JSONObject(strResponse);
                JSONArray arrHiredBuses = jsonObject.getJSONArray("availableBus");
                JSONArray arrHiredDriver = jsonObject.getJSONArray("availableDriver");
                for (int i = 0; i < arrHiredBuses.length(); i++) {

                    Common objBus = new Common();
                    objBus.setIntId(arrHiredBuses.getJSONObject(i).getInt("id"));
                    objBus.setStrName(arrHiredBuses.getJSONObject(i).getString("name"));
                    arrobjHiredBus.add(objBus);
                }
                for (int i = 0; i < arrHiredDriver.length(); i++) {
                    HiredDriver objHiredDriver = new HiredDriver();
                    objHiredDriver.setIntId(arrHiredDriver.getJSONObject(i).getInt("id"));
                    objHiredDriver.setStrDriverName(arrHiredDriver.getJSONObject(i).getString("name"));
                    objHiredDriver.setStrDriverPhone(arrHiredDriver.getJSONObject(i).getString("phone"));
                    arrobjHiredDriver.add(objHiredDriver);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Clears the selected flag on every entry of the driver pool that the field holds when
     * doInBackground runs. It changes the entries in place and does nothing on the UI thread
     * afterwards.
     */
    private class ResetDriver extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            for (int j = 0; j < arrobjDriver.size(); j++) {
                KeyPairBoolData objKeyPairBoolData = arrobjDriver.get(j);
                objKeyPairBoolData.setSelected(false);
                arrobjDriver.set(j, objKeyPairBoolData);
            }
            return null;
        }
    }

}
