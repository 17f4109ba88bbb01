/*
 * Shows the parcel loading sheet for a date range, optionally narrowed to one bus or van, and
 * passes the user's city and the city list to the list adapter. Startup runs three requests in a
 * fixed chain: cities, then buses and vans, then the sheet itself. Each step is started from the
 * callback of the one before, so later steps can use the lists built by earlier ones. The filter
 * dialog writes shared fields (dates, vehicle type, id and name) that fetchLoadingSheet sends as
 * its request body. A location lookup runs alongside, keeps the latest coordinates in public
 * fields, and can trigger an "accepted" call on the adapter when a pending flag is set.
 */
package com.dorrito.pos.office.dispatch;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.LoadingSheetAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.main.DashboardActivity;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.LoadingSheet;
import com.dorrito.pos.office.model.SearchCity;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.GetCurrentLocation;
import com.dorrito.pos.office.util.RetrofitClient;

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

public class OffLoadingActivity extends AppCompatActivity {

    private RelativeLayout progressBarCenter;
    private ListView listViewLoadingSheet;
    private TextView txtNoData;
    private LinearLayout linearLayoutHeader;
    /**
     * Rows shown in the list, which updateUI reads to choose between the list and the no-data
     * text; a new list replaces it on each sheet response and on the offline path.
     */
    private List<LoadingSheet> arrobjLoadingSheets;
    /**
     * Vehicles offered by the filter's autocomplete, filled from busList and vanList and chosen by
     * type in decideUserAdapter. They stay null until fetchBusList answers or the offline path
     * sets them to empty lists.
     */
    private List<Common> arrobjBus, arrobjVan;
    private ArrayList<SearchCity> arrobjSearchCities;
    private LoadingSheetAdapter objLoadingSheetAdapter;
    private SharedPreferences objSharedPreferences;
    private Calendar objCalendar;
    private ArrayAdapter<Common> objCommonArrayAdapter;
    /**
     * intItemNumber and intPosition are passed to the adapter's makeApiCall once a location
     * arrives, and boolLocationTimeout gates that call. This class never assigns the first two and
     * never sets the flag to true; all three are public so they can be set from outside.
     */
    public int intItemNumber;
    public boolean boolLocationTimeout = false;
    public int intPosition;
    /**
     * Dates in yyyy-MM-dd, the format sent as start and end. init sets both to today, so the first
     * request covers a single day.
     */
    private String strFromDate = "", strToDate = "";
    /**
     * Filter selection sent as id and type; both are empty until chosen, so the first request
     * sends them empty. strName is only kept to refill the autocomplete text when the dialog
     * reopens.
     */
    private String strId = "", strName = "", strType = "";
    private String strCityName = "";
    /**
     * Last location fix; each value stays 0 until the first non-null location arrives.
     */
    public double dblLat = 0;
    public double dblLng = 0;
    /**
     * City whose id equals the stored user_city_id; it stays 0 with an empty name when no city
     * matches.
     */
    private int intCityId = 0;
    /**
     * Passed to getCurrentLocation when the user returns from location settings; this class never
     * sets it.
     */
    public boolean boolBtnClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_off_loading);
        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        // This runs before the views and the adapter exist. With false, its callback only stores
        // coordinates and never reaches objLoadingSheetAdapter.
        getCurrentLocation(false);
        arrobjLoadingSheets = new ArrayList<>();
        progressBarCenter = findViewById(R.id.progress_bar_center);
        txtNoData = findViewById(R.id.txt_no_data_loading_sheet);
        listViewLoadingSheet = findViewById(R.id.listview_loading_sheet);
        linearLayoutHeader = findViewById(R.id.linear_layout_loading_sheet);
        init();
    }

    private void init() {
        // Both ends are set to today's date, so the first sheet request and the dialog's prefilled
        // dates cover one day.
        strFromDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        strToDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Without a network no request is made. Instead, every list is set empty so updateUI and
        // the filter adapters get non-null lists and the no-data text shows.
        if (Constant.isNetworkAvailable(OffLoadingActivity.this)) {
            fetchCity();
        } else {
            Toast.makeText(OffLoadingActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            arrobjBus = new ArrayList<>();
            arrobjVan = new ArrayList<>();
            arrobjLoadingSheets = new ArrayList<>();
            arrobjSearchCities =new ArrayList<>();
            updateUI();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // GetCurrentLocation.isFromSetting is a static flag, cleared after use so the location is
        // requested once per return from settings. boolBtnClicked decides whether the adapter call
        // may follow the fix.
        if (GetCurrentLocation.isFromSetting) {
            getCurrentLocation(boolBtnClicked);
            GetCurrentLocation.isFromSetting = false;
        }
    }

    /**
     * Loads all cities and records the one matching the saved user city. It then calls
     * fetchBusList whether the response parses, fails to parse, or the request fails, so the sheet
     * still loads without city data. On success the progress bar is left visible, because
     * fetchBusList shows it again and hides it on its own response.
     */
    private void fetchCity() {
        showProgressBar();
        Call<ResponseBody> objCall = RetrofitClient.getClient()
                .create(CallApi.class).getAllCity(Constant.getApiHeader(OffLoadingActivity.this));
        objCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    String strResponse = Constant.getParseResponse(OffLoadingActivity.this, response);
                    // The list is replaced before parsing, so a parse error partway leaves only
                    // the cities read so far, or none if the body is not a JSON array.
                    arrobjSearchCities = new ArrayList<>();
                    JSONArray objJsonArray = new JSONArray(strResponse);
                    for (int i = 0; i < objJsonArray.length(); i++) {
                        SearchCity objSearchCity = new SearchCity();
                        objSearchCity.setIntCityId(Integer.parseInt(objJsonArray.getJSONObject(i).getString("id")));
                        objSearchCity.setStrCityName(objJsonArray.getJSONObject(i).getString("name"));
                        // Ids arrive as strings and are parsed to int before being compared with
                        // the stored user_city_id, whose default is 0. If several entries match,
                        // the last one wins.
                        if (objSharedPreferences.getInt("user_city_id", 0) == Integer.parseInt(objJsonArray.getJSONObject(i).getString("id"))) {
                            intCityId = Integer.parseInt(objJsonArray.getJSONObject(i).getString("id"));
                            strCityName = objJsonArray.getJSONObject(i).getString("name");
                            System.out.println("Final City=>"+strCityName);
                        }
                        arrobjSearchCities.add(objSearchCity);
                    }
                    fetchBusList();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                    fetchBusList();
                }
            }
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                hideProgressBar();
                fetchBusList();
            }
        });
    }

    /**
     * Loads buses and vans in one response and then calls fetchLoadingSheet. Unlike the city step,
     * a failed request here ends the chain with a toast, so the sheet is not fetched and the
     * screen keeps its previous state.
     */
    private void fetchBusList() {
        showProgressBar();
        Call<ResponseBody> objCall = RetrofitClient.getClient().create(CallApi.class).
                getAllBusAndVan(Constant.getApiHeader(OffLoadingActivity.this));
        objCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                hideProgressBar();
                try {
                    // Both lists are reset before parsing, so a missing busList or vanList key
                    // leaves them empty, or holding the entries read before the error. The sheet
                    // is still fetched in that case.
                    arrobjBus = new ArrayList<>();
                    arrobjVan = new ArrayList<>();
                    String strResponse = Constant.getParseResponse(OffLoadingActivity.this, response);
                    JSONObject objJsonObject = new JSONObject(strResponse);
                    JSONArray objJsonArrayBus = objJsonObject.getJSONArray("busList");
                    JSONArray objJsonArrayVan = objJsonObject.getJSONArray("vanList");
                    for (int i = 0; i < objJsonArrayBus.length(); i++) {
                        Common objCommon = new Common();
                        // Each entry's value becomes the id and its label the name; the
                        // autocomplete's ArrayAdapter displays each Common through its toString.
                        objCommon.setIntId(objJsonArrayBus.getJSONObject(i).getInt("value"));
                        objCommon.setStrName(objJsonArrayBus.getJSONObject(i).getString("label"));
                        arrobjBus.add(objCommon);
                    }
                    for (int i = 0; i < objJsonArrayVan.length(); i++) {
                        Common objCommon = new Common();
                        objCommon.setIntId(objJsonArrayVan.getJSONObject(i).getInt("value"));
                        objCommon.setStrName(objJsonArrayVan.getJSONObject(i).getString("label"));
                        arrobjVan.add(objCommon);
                    }
                    fetchLoadingSheet();
                } catch (JSONException e) {
                    e.printStackTrace();
                    fetchLoadingSheet();
                }
            }
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                hideProgressBar();
                arrobjBus = new ArrayList<>();
                arrobjVan = new ArrayList<>();
                Toast.makeText(OffLoadingActivity.this, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the current filter as JSON and rebuilds the rows from the response's data array. It is
     * called at the end of the startup chain and from the dialog's Ok button, and always sends
     * whatever the fields hold at that moment.
     */
    private void fetchLoadingSheet() {
        showProgressBar();
        try {
            // Example: before any filter is chosen the body holds id "" and type "", with start
            // and end both set to today's date in yyyy-MM-dd.
            JSONObject objJsonObject = new JSONObject().put("id", strId).put("type", strType)
                    .put("start", strFromDate).put("end", strToDate);
            System.out.println("Final Params=>" + objJsonObject.toString());
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());
            Call<ResponseBody> objCall = RetrofitClient.getClient().create(CallApi.class)
                    .getLoadingSheet(Constant.getApiHeader(OffLoadingActivity.this), objRequestBody);
            objCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    hideProgressBar();
                    try {
                        // The list is reset before parsing, so a parse error shows only the rows
                        // read so far, plus a toast. A request failure instead leaves the previous
                        // rows on screen.
                        arrobjLoadingSheets = new ArrayList<>();
                        String strResponse = Constant.getParseResponse(OffLoadingActivity.this, response);
                        JSONObject objJsonObject = new JSONObject(strResponse);
                        JSONArray objJsonArray = objJsonObject.getJSONArray("data");
                        for (int i = 0; i < objJsonArray.length(); i++) {
                            LoadingSheet objLoadingSheet = new LoadingSheet();
                            // getInt and getString throw when a key is missing or cannot be
                            // converted, which drops that row and all rows after it.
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
                            // Part 0 of each location string, trimmed, becomes the pick-up or
                            // drop location and part 1, trimmed, becomes the source or
                            // destination; without a comma the source or destination is empty.
                            objLoadingSheet.setStrSource(Constant.getLocationPart(objJsonArray.getJSONObject(i).getString("pick_up_location"), 1));
                            objLoadingSheet.setStrDestination(Constant.getLocationPart(objJsonArray.getJSONObject(i).getString("drop_location"), 1));
                            objLoadingSheet.setStrPickUpLocation(objJsonArray.getJSONObject(i).getString("pick_up_location").split(",")[0].trim());
                            objLoadingSheet.setStrDropLocation(objJsonArray.getJSONObject(i).getString("drop_location").split(",")[0].trim());
                            objLoadingSheet.setStrLoadedBy(objJsonArray.getJSONObject(i).getString("dispatched_by"));
                            objLoadingSheet.setStrDispatchedDate(objJsonArray.getJSONObject(i).getString("dispatched_date"));
                            // action_status is read as a string. Boolean.parseBoolean is true only
                            // for "true" in any letter case, so any other value, including "1",
                            // becomes false.
                            objLoadingSheet.setBoolStatus(Boolean.parseBoolean(objJsonArray.getJSONObject(i).getString("action_status")));
                            objLoadingSheet.setStrCurrencyName(objJsonArray.getJSONObject(i).getString("currency_name"));
                            arrobjLoadingSheets.add(objLoadingSheet);
                        }
                        updateUI();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        updateUI();
                        Toast.makeText(OffLoadingActivity.this, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    hideProgressBar();
                    Toast.makeText(OffLoadingActivity.this, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a fix through GetCurrentLocation, and shows the settings alert if getLocation
     * returns false. The callback records any non-null coordinates. Only when isSuccessClicked is
     * true and boolLocationTimeout is set does it clear the flag, send "accepted" for
     * intItemNumber at intPosition through the adapter, and call removeCallBack. The flag is
     * cleared first, so a later fix delivered to the same callback does not repeat the call.
     */
    public void getCurrentLocation(final boolean isSuccessClicked) {
        GetCurrentLocation.LocationResult objLocationResult = new GetCurrentLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                if (location != null) {
                    System.out.println("Final LatLng=>" + location.getLatitude() + "==>" + location.getLongitude());
                    dblLat = location.getLatitude();
                    dblLng = location.getLongitude();
                    if (isSuccessClicked) {
                        if (boolLocationTimeout) {
                            boolLocationTimeout = false;
                            objLoadingSheetAdapter.makeApiCall(intItemNumber, "accepted", intPosition);
                            objLoadingSheetAdapter.removeCallBack();
                        }
                    }
                }
            }
        };
        GetCurrentLocation objGetCurrentLocation = new GetCurrentLocation();
        boolean result = objGetCurrentLocation.getLocation(OffLoadingActivity.this, objLocationResult);
        if (!result) {
            objGetCurrentLocation.showSettingsAlert();
        }
    }

    /**
     * Builds a new adapter on every call from the current rows, the matched city and the city
     * list, so a refresh after filtering replaces the old adapter. With no rows, the header and
     * list are hidden and the no-data text shows.
     */
    private void updateUI() {
        if (arrobjLoadingSheets.size() > 0) {
            txtNoData.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            listViewLoadingSheet.setVisibility(View.VISIBLE);
            objLoadingSheetAdapter = new LoadingSheetAdapter(this, R.layout.loading_sheet_item, arrobjLoadingSheets, intCityId, strCityName,arrobjSearchCities );
            listViewLoadingSheet.setAdapter(objLoadingSheetAdapter);
        } else {
            txtNoData.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.GONE);
            listViewLoadingSheet.setVisibility(View.GONE);
        }
    }

    public void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Builds the filter dialog from the current fields. The pickers, autocomplete and radio
     * buttons write straight into the activity's fields, so Cancel closes the dialog without
     * undoing those changes. Only Ok starts a new fetch.
     */
    public void openFilterDialog(View view) {
        AlertDialog.Builder objAlertDialogBuilder = new AlertDialog.Builder(OffLoadingActivity.this);
        objAlertDialogBuilder.setTitle("Filter Options");
        objAlertDialogBuilder.setCancelable(false);
        View bottomSheetDateRange = getLayoutInflater().inflate(R.layout.select_dispatch_date_range_dialog, null);
        final TextView from = bottomSheetDateRange.findViewById(R.id.txt_from_date);
        final TextView to = bottomSheetDateRange.findViewById(R.id.txt_to_date);
        final RadioGroup radioGroupVehicle = bottomSheetDateRange.findViewById(R.id.radio_group_vehicle);
        final RadioButton radioButtonBus = bottomSheetDateRange.findViewById(R.id.radio_button_bus);
        final RadioButton radioButtonVan = bottomSheetDateRange.findViewById(R.id.radio_button_van);
        final AutoCompleteTextView autoCompleteTextviewBus = bottomSheetDateRange.findViewById(R.id.autocomplete_textview_bus);
        final ImageView imgCancel = bottomSheetDateRange.findViewById(R.id.img_clear);
        RelativeLayout selectFromDateLayout = bottomSheetDateRange.findViewById(R.id.relative_layout_from_date);
        RelativeLayout selectToDateLayout = bottomSheetDateRange.findViewById(R.id.relative_layout_to_date);
        objAlertDialogBuilder.setView(bottomSheetDateRange);
        // A set date is shown in the app's display format; an empty one shows a placeholder.
        if (strFromDate.length() > 0) {
            from.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
        } else {
            from.setText("--/--/----");
        }
        if (strToDate.length() > 0) {
            to.setText(Constant.getAppFormatDate("yyyy-MM-dd", strToDate));
        } else {
            to.setText("--/--/----");
        }
        // The radio button is checked before the change listener is attached below, so prefilling
        // does not fire it and does not clear the saved id and name. decideUserAdapter also writes
        // strType, so with no type yet the type becomes "bus" even if the dialog is then
        // cancelled.
        if (strType.length() > 0) {
            if (strType.equalsIgnoreCase("van")) {
                radioButtonVan.setChecked(true);
            } else {
                radioButtonBus.setChecked(true);
            }
            objCommonArrayAdapter = decideUserAdapter(strType);
        } else {
            radioButtonBus.setChecked(true);
            objCommonArrayAdapter = decideUserAdapter("bus");
        }
        autoCompleteTextviewBus.setAdapter(objCommonArrayAdapter);
        if (strName.length() > 0) {
            autoCompleteTextviewBus.setText(strName);
            imgCancel.setVisibility(View.VISIBLE);
        }
        selectFromDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the saved from date. If parsing fails, the calendar stays at
                // the current moment.
                objCalendar = Calendar.getInstance();
                if (strFromDate.length() > 0) {
                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(strFromDate);
                        objCalendar.setTime(date);
                    } catch (final ParseException e) {
                        e.printStackTrace();
                    }
                }
                DatePickerDialog objDatePickerDialog = new DatePickerDialog(OffLoadingActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        objCalendar.set(Calendar.YEAR, year);
                        objCalendar.set(Calendar.MONTH, month);
                        objCalendar.set(Calendar.DAY_OF_MONTH, day);
                        SimpleDateFormat objSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        strFromDate = objSimpleDateFormat.format(objCalendar.getTime());
                        from.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
                    }
                }, objCalendar
                        .get(Calendar.YEAR), objCalendar.get(Calendar.MONTH),
                        objCalendar.get(Calendar.DAY_OF_MONTH));
                // The max date is one second before now, which blocks every future day but still
                // allows today.
                objDatePickerDialog.getDatePicker().setMaxDate((System.currentTimeMillis() - 1000));
                objDatePickerDialog.show();
            }
        });
        selectToDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (strFromDate.length() > 0) {
                    // The calendar is only created by the from-date picker
                    if (objCalendar == null) {
                        objCalendar = Calendar.getInstance();
                    }
                    // The from date is split on "-" into year, month and day. Calendar months are
                    // zero-based, so month text "03" becomes 2. This rewrites the shared calendar,
                    // so the to-date picker opens on the from date.
                    objCalendar.set(Calendar.YEAR, Integer.parseInt(strFromDate.split("-")[0]));
                    objCalendar.set(Calendar.MONTH, Integer.parseInt(strFromDate.split("-")[1]) - 1);
                    objCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strFromDate.split("-")[2]));
                    DatePickerDialog objDatePickerDialog = new DatePickerDialog(OffLoadingActivity.this, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            objCalendar.set(Calendar.YEAR, year);
                            objCalendar.set(Calendar.MONTH, month);
                            objCalendar.set(Calendar.DAY_OF_MONTH, day);
                            SimpleDateFormat objSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            strToDate = objSimpleDateFormat.format(objCalendar.getTime());
                            to.setText(Constant.getAppFormatDate("yyyy-MM-dd", strToDate));
                        }
                        }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH),
                            objCalendar.get(Calendar.DAY_OF_MONTH));
                        // The min date is the from date, so the to date cannot be picked earlier
                        // than it. The max date is the same as in the from-date picker.
                        objDatePickerDialog.getDatePicker().setMinDate(objCalendar.getTimeInMillis());
                        objDatePickerDialog.getDatePicker().setMaxDate((System.currentTimeMillis() - 1000));
                        objDatePickerDialog.show();
                    }else{
                        Toast.makeText(OffLoadingActivity.this,"Select From Date",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        autoCompleteTextviewBus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem is called with the position in the adapter's filtered list, and the
                // chosen vehicle's id is stored as a string for the request body.
                strId = String.valueOf(objCommonArrayAdapter.getItem(position).getIntId());
                strName = objCommonArrayAdapter.getItem(position).getStrName();
                imgCancel.setVisibility(View.VISIBLE);
            }
        });
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing resets the id and name, so the next Ok sends an empty id for the
                // currently selected type.
                strId = "";
                strName = "";
                imgCancel.setVisibility(View.GONE);
                autoCompleteTextviewBus.setText("");
            }
        });
        radioGroupVehicle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                System.out.println("Final Radio listener called");
                // Switching type clears any selected vehicle, swaps the autocomplete's adapter to
                // the other list and changes the hint. Without the reset, an id picked from one
                // list would be sent with the other type.
                if (i == R.id.radio_button_bus) {
                    strType = "bus";
                    strId = "";
                    strName = "";
                    autoCompleteTextviewBus.setText("");
                    autoCompleteTextviewBus.setHint("Search Bus");
                    objCommonArrayAdapter = decideUserAdapter(strType);
                    autoCompleteTextviewBus.setAdapter(objCommonArrayAdapter);
                    imgCancel.setVisibility(View.GONE);
                } else if (i == R.id.radio_button_van) {
                    strType = "van";
                    strId = "";
                    strName = "";
                    autoCompleteTextviewBus.setText("");
                    autoCompleteTextviewBus.setHint("Search Van");
                    objCommonArrayAdapter = decideUserAdapter(strType);
                    autoCompleteTextviewBus.setAdapter(objCommonArrayAdapter);
                    imgCancel.setVisibility(View.GONE);
                }
            }
        });
        // Ok gets no listener here. onShow below replaces the button's click handler, so pressing
        // it runs cancel and then fetchLoadingSheet with the current fields.
        objAlertDialogBuilder.setPositiveButton("Ok", null);
        objAlertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog objAlertDialog = objAlertDialogBuilder.create();
        objAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button objButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                objButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                        fetchLoadingSheet();
                    }
                });
            }
        });
        objAlertDialog.show();
    }

    /**
     * Returns a new adapter over arrobjBus for "bus" in any letter case, and over arrobjVan for
     * any other key. It also stores the key in strType, which the next request sends as type.
     */
    private ArrayAdapter<Common> decideUserAdapter(String strUserKey) {
        strType = strUserKey;
        ArrayAdapter<Common> objCommonArrayAdapter;
        if (strType.equalsIgnoreCase("bus")) {
            objCommonArrayAdapter = new ArrayAdapter<>(OffLoadingActivity.this, android.R.layout.simple_list_item_1, arrobjBus);
        } else {
            objCommonArrayAdapter = new ArrayAdapter<>(OffLoadingActivity.this, android.R.layout.simple_list_item_1, arrobjVan);
        }
        return objCommonArrayAdapter;
    }

    public void goToDashboard(View view) {
        Intent objIntent = new Intent(OffLoadingActivity.this, DashboardActivity.class);
        // NEW_TASK with CLEAR_TASK clears the existing task, so the dashboard starts as the only
        // activity and back does not return here.
        objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(objIntent);
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
