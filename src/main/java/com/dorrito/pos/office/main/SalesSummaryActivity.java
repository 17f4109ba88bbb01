/*
 * Shows a sales summary report filtered by a date range, currency, user type and user, city and
 * sub-station, trip and booking source. onCreate loads the currency list from shared preferences
 * and sets today as both ends of the range, then runs FetchTripList, whose onPostExecute calls
 * fetchUsers, and a successful user response opens the filter dialog. The dialog's listeners write
 * each choice straight into the activity's fields. Its Ok button checks the range with
 * Constant.getDays, commits booking type and currency, and calls fetchReport, which posts the
 * fields as JSON and fills the RecyclerView or shows the no-data text. boolApiCalled blocks
 * reopening the filter while a report request is outstanding.
 */
package com.dorrito.pos.office.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.SalesSummaryRecyclerAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.SalesSummary;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Filter state lives in instance fields rather than in the dialog, so each openDialog call
 * rebuilds its views and restores the last choices from these fields.
 */
public class SalesSummaryActivity extends AppCompatActivity {

    private SharedPreferences objSharedPreferences;
    /**
     * Rebuilt from the "data" array on every report response and handed to a new adapter, so the
     * list always holds only the latest report.
     */
    private ArrayList<SalesSummary> arrobjSalesSummaries;
    /**
     * arrobjTrip is index-aligned with arrstrTripTitle: entry i of both comes from element i of
     * the trip response, which lets a SpinnerDialog position index arrobjTrip directly.
     */
    private ArrayList<Common> arrobjPosUsers, arrobjWebUsers, arrobjTrip, arrobjCities,
            arrobjSubStations, arrobjCurrency;
    private Calendar objCalendar;
    private TextView txtNoData, txtStartDate;
    /**
     * strFromDate and strToDate hold yyyy-MM-dd text, and an empty string means no date. The
     * strXxxId fields are empty when that filter is unset and are sent as empty strings.
     */
    private String strUserType = "", strFromDate = "", strToDate = "", strUserId = "",
            strCityId = "", strCityName = "", strStationId = "", strStationName = "",
            strUserName = "", strBookingType = "", strTripName = "", strCurrencyTitle;
    /**
     * intTripId 0 means no trip filter; fetchReport then sends an empty string instead of the
     * number.
     */
    private int intTripId = 0, intSelectedCurrencyId;
    private RelativeLayout progressBarCenter;
    /**
     * Set only when Ok passes validation and cleared in both report callbacks, so openFilterDialog
     * refuses to open a second dialog while the report request is in flight.
     */
    private boolean boolApiCalled = false;
    private ArrayList<String> arrstrTripTitle;
    /**
     * Countdown of spinner selection callbacks to ignore before a user-type change starts clearing
     * the chosen user.
     */
    private int intCount;
    private RecyclerView recyclerViewReport;
    private SalesSummaryRecyclerAdapter objSalesSummaryRecyclerAdapter;
    /**
     * A value of -1 marks "nothing chosen". openDialog checks only the sign of the city and
     * sub-station positions to decide whether to show the saved name and its clear icon.
     */
    private int intCitySelectedPosition = -1, intSubStationSelectedPosition = -1,
            intUserSelectedPosition = 0;
    /**
     * Kept as fields because the item-click listeners look up the adapter that is current at click
     * time, and both adapters are replaced while the dialog is open.
     */
    private ArrayAdapter<Common> objUserAdapter, objSubStationAdapter;
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_summary);

        // Holds the currency list and the company currency id read below.
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);

        recyclerViewReport = (RecyclerView) findViewById(R.id.recycler_view_sales_summary_report);
        progressBarCenter = (RelativeLayout) findViewById(R.id.progress_bar_center);
        txtNoData = (TextView) findViewById(R.id.txt_no_data_sales_summary);
        txtStartDate = (TextView) findViewById(R.id.txt_start_date);
        // Both ends default to today, so the first report covers a single day unless the user
        // changes the range.
        strFromDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        strToDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        arrobjPosUsers = new ArrayList<>();
        arrobjWebUsers = new ArrayList<>();
        arrobjCities = new ArrayList<>();
        arrobjSubStations = new ArrayList<>();

        // arrobjCurrency is created before parsing. If "currency_detail" is missing, the empty
        // default string makes the JSONArray constructor throw, and the list stays empty rather
        // than null, which openDialog relies on when it builds the currency spinner.
        try {
            // Defaults to 0 when no company currency is stored; strCurrencyTitle stays null unless
            // some entry's id matches.
            intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id", 0);
            arrobjCurrency = new ArrayList<>();
            JSONArray objCurrencyJSONArray = new JSONArray(objSharedPreferences.getString("currency_detail", ""));
            for (int i = 0; i < objCurrencyJSONArray.length(); i++) {
                Common objCommon = new Common();
                objCommon.setIntId(objCurrencyJSONArray.getJSONObject(i).getInt("id"));
                objCommon.setStrName(objCurrencyJSONArray.getJSONObject(i).getString("code"));

                // Takes the title from the entry whose id equals the stored currency id. With
                // duplicate ids, the last match wins.
                if (objCurrencyJSONArray.getJSONObject(i).getInt("id") == intSelectedCurrencyId) {
                    strCurrencyTitle = objCurrencyJSONArray.getJSONObject(i).getString("code");
                }
                arrobjCurrency.add(objCommon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The layout manager is set once here; fetchReport later swaps only the adapter.
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewReport.setLayoutManager(linearLayoutManager);

        // Fills the header with today's range before any report has been fetched.
        updateTopUI();

        // Starts the startup chain: the trip request, then users and cities, then the filter
        // dialog.
        new FetchTripList().execute();
    }

    /**
     * Rebuilds the header from the current range. It is called at startup and again after Ok, so
     * the header shows the range of the report being fetched, not edits still pending in the
     * dialog.
     */
    private void updateTopUI() {

        // Both dates are stored as yyyy-MM-dd and passed to Constant.getAppFormatDate with that
        // pattern as the input format, joined with " / ".
        txtStartDate.setText(Constant.getBoldSpannableString("Date: ", Constant.getAppFormatDate("yyyy-MM-dd", strFromDate) +
                " / " + Constant.getAppFormatDate("yyyy-MM-dd", strToDate)));
    }

    /**
     * Loads web users, POS users and cities in one request, then opens the filter dialog on
     * success. Any parse error or network failure ends with a toast and no dialog.
     */
    private void fetchUsers() {
        showProgressBar();
        Retrofit retrofit = RetrofitClient.getClient();
        CallApi objCallApi = retrofit.create(CallApi.class);
        Call<ResponseBody> objCall = objCallApi.getUserList(Constant.getApiHeader(this));
        objCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Callbacks run on the main thread, so the views and fields below can be touched
                // directly.
                String strResponse = Constant.getParseResponse(SalesSummaryActivity.this, response);
                try {
                    JSONObject objJsonObject = new JSONObject(strResponse);
                    // The lists are replaced, not cleared, so adapters built from the old
                    // instances in an earlier dialog keep their old data.
                    arrobjWebUsers = new ArrayList<>();
                    arrobjPosUsers = new ArrayList<>();
                    arrobjCities = new ArrayList<>();
                    JSONArray objWebUsersArray = objJsonObject.getJSONArray("web");
                    JSONArray objPosUsersArray = objJsonObject.getJSONArray("pos");
                    JSONArray objCityArray = objJsonObject.getJSONArray("cities");
                    // Each user list gets a "Select User" entry at index 0 ahead of the server
                    // users. The city list gets no such entry.
                    arrobjWebUsers.add(new Common("Select User"));
                    arrobjPosUsers.add(new Common("Select User"));
                    for (int i = 0; i < objWebUsersArray.length(); i++) {
                        Common objCommon = new Common();
                        objCommon.setIntId(objWebUsersArray.getJSONObject(i).getInt("id"));
                        objCommon.setStrName(objWebUsersArray.getJSONObject(i).getString("name"));
                        arrobjWebUsers.add(objCommon);
                    }
                    for (int i = 0; i < objPosUsersArray.length(); i++) {
                        Common objCommon = new Common();
                        objCommon.setIntId(objPosUsersArray.getJSONObject(i).getInt("id"));
                        objCommon.setStrName(objPosUsersArray.getJSONObject(i).getString("name"));
                        arrobjPosUsers.add(objCommon);
                    }
                    for (int i = 0; i < objCityArray.length(); i++) {
                        Common objCommon = new Common();
                        objCommon.setIntId(objCityArray.getJSONObject(i).getInt("id"));
                        objCommon.setStrName(objCityArray.getJSONObject(i).getString("name"));
                        arrobjCities.add(objCommon);
                    }
                    // The dialog opens only after all three arrays have parsed. If any key is
                    // missing, the catch shows a toast instead.
                    hideProgressBar();
                    openDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                    Toast.makeText(SalesSummaryActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressBar();
                Toast.makeText(SalesSummaryActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the current filter fields as JSON and shows the result. Text fields are sent as
     * stored, with empty strings for unset filters. userType and bookingSourceType are lowercased
     * first.
     */
    private void fetchReport() {
        showProgressBar();
        try {
            // tripId is sent as an int when a trip is chosen and as an empty string otherwise, so
            // the JSON type of this key changes with the selection.
            JSONObject objValue = new JSONObject()
                    .put("start", strFromDate)
                    .put("end", strToDate)
                    .put("currencyId", intSelectedCurrencyId)
                    .put("userType", strUserType.toLowerCase())
                    .put("userId", strUserId)
                    .put("cityId", strCityId)
                    .put("stationId", strStationId)
                    .put("tripId", intTripId > 0 ? intTripId : "")
                    .put("bookingSourceType", strBookingType.toLowerCase());

            System.out.println("Final Params==>" + objValue.toString());

            // The JSON text is sent as the raw request body with an application/json media type.
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objValue.toString());

            Retrofit retrofit = RetrofitClient.getClient();
            CallApi objCallApi = retrofit.create(CallApi.class);
            Call<ResponseBody> objCall = objCallApi.getSalesSummaryReport(Constant.getApiHeader(this), objRequestBody);
            objCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    String strResponse = Constant.getParseResponse(SalesSummaryActivity.this, response);
                    try {
                        // Cleared before parsing so that a malformed response, which lands in the
                        // catch, still lets the filter dialog open again.
                        boolApiCalled = false;
                        arrobjSalesSummaries = new ArrayList<>();
                        JSONObject objJsonObject = new JSONObject(strResponse);
                        JSONArray objJsonArray = objJsonObject.getJSONArray("data");
                        for (int i = 0; i < objJsonArray.length(); i++) {
                            JSONObject objJsonObject1 = objJsonArray.getJSONObject(i);

                            SalesSummary objTrip = new SalesSummary();
                            objTrip.setStrCityName(objJsonObject1.getString("cityName"));
                            objTrip.setStrTicketSale(objJsonObject1.getString("ticketSales"));
                            objTrip.setStrParcelSale(objJsonObject1.getString("parcelSales"));
                            objTrip.setStrMpesaSale(objJsonObject1.getString("mpesaSales"));
                            objTrip.setStrExpenses(objJsonObject1.getString("expense"));
                            objTrip.setStrTotal(objJsonObject1.getString("totalOut"));
                            // Every row starts collapsed; the adapter uses this flag when showing
                            // row detail.
                            objTrip.setBoolExpand(false);

                            arrobjSalesSummaries.add(objTrip);
                        }

                        // An empty "data" array hides the list and shows the no-data text;
                        // otherwise a new adapter is built with the current currency title.
                        if (arrobjSalesSummaries.size() > 0) {
                            recyclerViewReport.setVisibility(View.VISIBLE);
                            txtNoData.setVisibility(View.GONE);
                            // strCurrencyTitle is read at this point, so rows show whichever
                            // currency Ok committed before this request.
                            objSalesSummaryRecyclerAdapter = new SalesSummaryRecyclerAdapter(SalesSummaryActivity.this,
                                    arrobjSalesSummaries, strCurrencyTitle);
                            recyclerViewReport.setAdapter(objSalesSummaryRecyclerAdapter);
                        } else {
                            txtNoData.setVisibility(View.VISIBLE);
                            recyclerViewReport.setVisibility(View.GONE);
                        }
                        hideProgressBar();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressBar();
                        Toast.makeText(SalesSummaryActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure only releases the busy flag and the progress bar, with no
                    // message to the user.
                    boolApiCalled = false;
                    hideProgressBar();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Centre overlay shared by the trip, user and report requests. A single hide call clears it,
     * whichever request started it.
     */
    public void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Click handler bound from the layout. It opens the filter only when no report request is
     * pending.
     */
    public void openFilterDialog(View view) {
        if (boolApiCalled) {
            Toast.makeText(this, "Already processing your request.\nPlease wait...", Toast.LENGTH_SHORT).show();
        } else {
            openDialog();
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK clears the task's back stack, so the dashboard becomes its root and
     * back does not return here.
     */
    public void goToDashboard(View view) {
        Intent objIntent = new Intent(this, DashboardActivity.class);
        objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(objIntent);
    }

    /**
     * Builds the filter dialog fresh on each call and restores previous choices from the fields.
     * Listeners write dates, trip, city, sub-station and user into the fields as soon as they are
     * picked, so Cancel does not undo them. Only booking type and currency are committed on Ok.
     */
    private void openDialog() {
        AlertDialog.Builder objBuilder = new AlertDialog.Builder(this);
        objBuilder.setTitle("Filter Options");
        // Not cancelable, so the dialog closes only through Ok after validation or through Cancel.
        objBuilder.setCancelable(false);
        final View objView = getLayoutInflater().inflate(R.layout.sales_summary_filter_dialog, null);
        final TextView txtSearchSpinner = (TextView) objView.findViewById(R.id.txt_search_spinner);
        final Spinner objDialogSpinnerUser = (Spinner) objView.findViewById(R.id.spinner_user_type_dialog);
        final Spinner objDialogSpinnerCurrency = (Spinner) objView.findViewById(R.id.spinner_currency_dialog);
        final Spinner objDialogSpinnerBookingType = (Spinner) objView.findViewById(R.id.spinner_booking_type_dialog);
        final AutoCompleteTextView objDialogACTextViewCity = (AutoCompleteTextView) objView.findViewById(R.id.autocomplete_textview_city);
        final AutoCompleteTextView objDialogACTextViewUser = (AutoCompleteTextView) objView.findViewById(R.id.autocomplete_textview_user);
        final AutoCompleteTextView objDialogACTextViewSubStation = (AutoCompleteTextView) objView.findViewById(R.id.autocomplete_textview_substation);
        final ImageView objCancelCity = (ImageView) objView.findViewById(R.id.img_clear_city);
        final ImageView objCancelSubStation = (ImageView) objView.findViewById(R.id.img_clear_substation);
        final ImageView objCancelUser = (ImageView) objView.findViewById(R.id.img_clear_user);

        final TextView txtStartDate = (TextView) objView.findViewById(R.id.txt_from_date);
        final TextView txtEndDate = (TextView) objView.findViewById(R.id.txt_to_date);
        RelativeLayout objLayoutStartDate = (RelativeLayout) objView.findViewById(R.id.relative_layout_from_date);
        RelativeLayout objLayoutEndDate = (RelativeLayout) objView.findViewById(R.id.relative_layout_to_date);

        objBuilder.setView(objView);

        // Built over arrstrTripTitle as it stands when the dialog opens. Click positions are read
        // back through arrobjTrip, which relies on the two lists staying index-aligned.
        final SpinnerDialog objSpinnerDialog = new SpinnerDialog(this, arrstrTripTitle,
                "Select or Search Trip", R.style.DialogAnimations_SmileWindow, "Close");

        // An empty trip name means no trip has been chosen, so the search field keeps its layout
        // text.
        if (strTripName.length() > 0) {
            txtSearchSpinner.setText(strTripName);
        }

        // The "--/--/----" placeholder is shown only when a date field is empty.
        if (strFromDate.length() > 0) {
            txtStartDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
        } else {
            txtStartDate.setText("--/--/----");
        }

        if (strToDate.length() > 0) {
            txtEndDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strToDate));
        } else {
            txtEndDate.setText("--/--/----");
        }

        // The spinner's adapter is built on arrobjCurrency, so Ok can map the selected position
        // back to an id.
        ArrayAdapter<Common> objCurrencyAdapter = new ArrayAdapter<Common>(this,
                android.R.layout.simple_spinner_item, arrobjCurrency);
        objCurrencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        objDialogSpinnerCurrency.setAdapter(objCurrencyAdapter);

        // Preselects the row whose id matches the current currency. If none matches, the spinner
        // keeps its default first row.
        for (int i = 0; i < arrobjCurrency.size(); i++) {
            if (arrobjCurrency.get(i).getIntId() == intSelectedCurrencyId) {
                objDialogSpinnerCurrency.setSelection(i);
            }
        }

        // Skips the user-type spinner's initial selection callback
        intCount = 1;
        // Restores the saved user type: "web" selects row 1 and any other non-empty value selects
        // row 2. With intCount set to 1, the first onItemSelected after the dialog shows only
        // decrements the counter, so restoring the type does not wipe the saved user.
        if (strUserType.length() > 0) {
            if (strUserType.equalsIgnoreCase("web")) {
                objDialogSpinnerUser.setSelection(1);
            } else {
                objDialogSpinnerUser.setSelection(2);
            }
        }

        // Restores booking type by text: "Office" maps to row 1, any other non-empty value to row
        // 2, and an empty value leaves row 0.
        if (strBookingType.length() > 0) {
            if (strBookingType.equalsIgnoreCase("Office"))
                objDialogSpinnerBookingType.setSelection(1);
            else
                objDialogSpinnerBookingType.setSelection(2);
        }

        // A zero-size list is swapped for a new empty list, so the adapter below never shares the
        // list instance used before.
        if (arrobjCities.size() == 0) {
            arrobjCities = new ArrayList<>();
        }

        final ArrayAdapter<Common> objCityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrobjCities);
        objDialogACTextViewCity.setAdapter(objCityAdapter);

        // The saved city name is shown when a city is chosen, with its clear icon.
        if (intCitySelectedPosition >= 0) {
            objCancelCity.setVisibility(View.VISIBLE);
            objDialogACTextViewCity.setText(strCityName);
        }

        if (arrobjSubStations.size() == 0) {
            arrobjSubStations = new ArrayList<>();
        }

        // Built from whatever sub-stations were last fetched, so reopening the dialog keeps the
        // list for the saved city.
        objSubStationAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrobjSubStations);
        objDialogACTextViewSubStation.setAdapter(objSubStationAdapter);

        if (intSubStationSelectedPosition >= 0) {
            objCancelSubStation.setVisibility(View.VISIBLE);
            objDialogACTextViewSubStation.setText(strStationName);
        }

        // decideUserAdapter also resets strUserType to "" when the saved type is neither web nor
        // pos.
        objUserAdapter = decideUserAdapter(strUserType);
        objDialogACTextViewUser.setAdapter(objUserAdapter);

        // A non-empty id means a user was chosen, so the saved name and clear icon are shown.
        if (strUserId.length() > 0) {
            objDialogACTextViewUser.setText(strUserName);
            objCancelUser.setVisibility(View.VISIBLE);
        }

        final OnSpinerItemClick objOnSpinerItemClick = new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                // position indexes arrobjTrip directly because arrstrTripTitle, which the
                // SpinnerDialog lists, is filled in the same order.
                intTripId = arrobjTrip.get(position).getIntId();
                strTripName = arrobjTrip.get(position).getStrName();
                txtSearchSpinner.setText(strTripName);
            }
        };

        objSpinnerDialog.bindOnSpinerListener(objOnSpinerItemClick);

        txtSearchSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                objSpinnerDialog.showSpinerDialog();
            }
        });

        // The start picker opens on the current from-date, or on today when it is empty.
        objLayoutStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh Calendar is created on each open, and the end picker later reuses this
                // field.
                objCalendar = Calendar.getInstance();
                if (strFromDate.length() > 0) {
                    try {
                        // If parsing fails, the calendar keeps today's date.
                        Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(strFromDate);
                        objCalendar.setTime(date1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                DatePickerDialog objDatePickerDialog = new DatePickerDialog(SalesSummaryActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        objCalendar.set(Calendar.YEAR, year);
                        objCalendar.set(Calendar.MONTH, month);
                        objCalendar.set(Calendar.DAY_OF_MONTH, day);

                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        strFromDate = format.format(objCalendar.getTime());
                        txtStartDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
                    }
                }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DAY_OF_MONTH));
                // Caps the picker one second before now, so future days cannot be chosen. Changing
                // the start date does not touch strToDate.
                objDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                objDatePickerDialog.show();
            }
        });

        // The end picker requires a start date and opens on it, using it as the minimum so the end
        // cannot come before the start.
        objLayoutEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // objCalendar may still be null when the start picker was never opened in this
                // activity's life, so it is created here.
                if (strFromDate.length() > 0) {
                    if (objCalendar == null) {
                        objCalendar = Calendar.getInstance();
                    }
                    // The yyyy-MM-dd string is split on "-". Calendar months are zero-based, so a
                    // month part of "03" becomes Calendar.MONTH 2.
                    objCalendar.set(Calendar.YEAR, Integer.parseInt(strFromDate.split("-")[0]));
                    objCalendar.set(Calendar.MONTH, Integer.parseInt(strFromDate.split("-")[1]) - 1);
                    objCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strFromDate.split("-")[2]));

                    DatePickerDialog objDatePickerDialog = new DatePickerDialog(SalesSummaryActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            objCalendar.set(Calendar.YEAR, year);
                            objCalendar.set(Calendar.MONTH, month);
                            objCalendar.set(Calendar.DAY_OF_MONTH, day);

                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            strToDate = format.format(objCalendar.getTime());
                            txtEndDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strToDate));
                        }
                    }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DAY_OF_MONTH));
                    // objCalendar holds the from-date at this point, so its millisecond value sets
                    // the earliest allowed end day.
                    objDatePickerDialog.getDatePicker().setMinDate(objCalendar.getTimeInMillis());
                    objDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                    objDatePickerDialog.show();
                } else {
                    Toast.makeText(SalesSummaryActivity.this, "Select From Date", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Picking a city stores it, clears any sub-station that belonged to the previous city, and
        // loads that city's sub-stations.
        objDialogACTextViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem on the adapter resolves the clicked position against the filtered
                // suggestion list, so the id matches the row the user tapped.
                strCityId = String.valueOf(objCityAdapter.getItem(position).getIntId());
                intCitySelectedPosition = position;
                strCityName = objCityAdapter.getItem(position).getStrName();
                objCancelCity.setVisibility(View.VISIBLE);
                strStationId = "";
                intSubStationSelectedPosition = -1;
                strStationName = "";
                objDialogACTextViewSubStation.setText("");
                objCancelSubStation.setVisibility(View.GONE);

                System.out.println("Final City==>" + position);
                fetchSubStations(strCityId);
            }

            // Its parameter shadows the field of the same name. A non-cancelable progress dialog
            // blocks the filter until the sub-station request finishes or fails.
            private void fetchSubStations(String strCityId) {
                try {
                    final ProgressDialog objProgressDialog = new ProgressDialog(SalesSummaryActivity.this);
                    objProgressDialog.setMessage("Please wait...");
                    objProgressDialog.setCancelable(false);
                    objProgressDialog.show();

                    // The request body carries only the city id, as a JSON string.
                    JSONObject objValue = new JSONObject()
                            .put("cityId", strCityId);
                    System.out.println("Final Param=>" + objValue.toString());
                    RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objValue.toString());

                    Retrofit retrofit = RetrofitClient.getClient();
                    CallApi objCallApi = retrofit.create(CallApi.class);
                    Call<ResponseBody> objCall = objCallApi.getSubStationByCity(Constant.getApiHeader(SalesSummaryActivity.this), objRequestBody);
                    objCall.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            String strResponse = Constant.getParseResponse(SalesSummaryActivity.this, response);
                            try {
                                arrobjSubStations = new ArrayList<>();
                                // Unlike the other responses, this body is a top-level JSON array
                                // of objects with id and name.
                                JSONArray objSubStationJson = new JSONArray(strResponse);
                                for (int i = 0; i < objSubStationJson.length(); i++) {
                                    Common objCommon = new Common();
                                    objCommon.setIntId(objSubStationJson.getJSONObject(i).getInt("id"));
                                    objCommon.setStrName(objSubStationJson.getJSONObject(i).getString("name"));
                                    arrobjSubStations.add(objCommon);
                                }

                                // Rebinds the sub-station field to a new adapter and replaces the
                                // field, which the sub-station click listener reads.
                                objSubStationAdapter = new ArrayAdapter<>(SalesSummaryActivity.this, android.R.layout.simple_list_item_1, arrobjSubStations);
                                objDialogACTextViewSubStation.setAdapter(objSubStationAdapter);
                                // The progress dialog is dismissed on success, on a parse error
                                // and on failure, so it never stays on screen.
                                objProgressDialog.dismiss();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                objProgressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            objProgressDialog.dismiss();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Clearing the city also clears the sub-station, because a sub-station only means
        // something inside its city.
        objCancelCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strCityId = "";
                intCitySelectedPosition = -1;
                strCityName = "";
                objDialogACTextViewCity.setText("");
                objCancelCity.setVisibility(View.GONE);

                strStationId = "";
                intSubStationSelectedPosition = -1;
                strStationName = "";
                objDialogACTextViewSubStation.setText("");
                objCancelSubStation.setVisibility(View.GONE);
            }
        });

        // Reads objSubStationAdapter at click time so clicks resolve against the list for the
        // current city.
        objDialogACTextViewSubStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                strStationId = String.valueOf(objSubStationAdapter.getItem(position).getIntId());
                intSubStationSelectedPosition = position;
                strStationName = objSubStationAdapter.getItem(position).getStrName();
                objCancelSubStation.setVisibility(View.VISIBLE);
            }
        });

        objCancelSubStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strStationId = "";
                intSubStationSelectedPosition = -1;
                strStationName = "";
                objDialogACTextViewSubStation.setText("");
                objCancelSubStation.setVisibility(View.GONE);
            }
        });

        // Changing the user type clears the chosen user and swaps in the list for the new type.
        objDialogSpinnerUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // intCount is above zero only for callbacks raised by restoring the dialog. Once
                // it reaches zero, every later selection is treated as a real change.
                if (intCount <= 0) {
                    // The row text is matched against "web" and "pos" in decideUserAdapter, so the
                    // spinner labels must match those words, ignoring case.
                    String gender = adapterView.getItemAtPosition(position).toString();

                    strUserId = "";
                    intUserSelectedPosition = -1;
                    strUserName = "";
                    objDialogACTextViewUser.setText("");
                    objCancelUser.setVisibility(View.GONE);

                    objUserAdapter = decideUserAdapter(gender);
                    objDialogACTextViewUser.setAdapter(objUserAdapter);
                } else {
                    intCount--;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Reads objUserAdapter at click time because a type change replaces it. The "Select User"
        // row can be clicked like any other entry.
        objDialogACTextViewUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intUserSelectedPosition = position;
                strUserId = String.valueOf(objUserAdapter.getItem(position).getIntId());
                strUserName = objUserAdapter.getItem(position).getStrName();
                objCancelUser.setVisibility(View.VISIBLE);
            }
        });

        // Clears only the user and keeps the user type.
        objCancelUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strUserId = "";
                intUserSelectedPosition = -1;
                strUserName = "";
                objDialogACTextViewUser.setText("");
                objCancelUser.setVisibility(View.GONE);
            }
        });

        // A null listener here, with the real one attached after show, means a failed check leaves
        // the dialog open, since the default button handler would dismiss it.
        objBuilder.setPositiveButton("Ok", null);
        objBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                dialogInterface.cancel();
            }
        });
        // getButton returns a button only after show, so the positive-button listener has to be
        // attached afterwards.
        final AlertDialog objDialog = objBuilder.create();
        objDialog.show();

        objDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean boolStatus = false;
                // Constant.getDays decides whether the range is acceptable. When it rejects the
                // range, nothing is committed and the dialog stays open with a toast.
                boolStatus = Constant.getDays(strFromDate, strToDate);

                if (boolStatus) {
                    boolApiCalled = true;
                    Constant.hideSoftKeyboard(SalesSummaryActivity.this);

                    // Any booking-type row whose text contains "Booking" is treated as "no filter"
                    // and stored as an empty string. Other rows are stored as their text and
                    // lowercased when sent.
                    if (objDialogSpinnerBookingType.getSelectedItem().toString().contains("Booking"))
                        strBookingType = "";
                    else
                        strBookingType = objDialogSpinnerBookingType.getSelectedItem().toString();

                    // The spinner's adapter is built on arrobjCurrency, so its selected position
                    // indexes that list directly. With no currency, the position is -1 and the
                    // stored currency is kept.
                    if (objDialogSpinnerCurrency.getSelectedItemPosition() >= 0) {
                        intSelectedCurrencyId = arrobjCurrency.get(objDialogSpinnerCurrency.getSelectedItemPosition()).getIntId();
                        strCurrencyTitle = arrobjCurrency.get(objDialogSpinnerCurrency.getSelectedItemPosition()).getStrName();
                    }

                    // The header is refreshed before the request, so it shows the new range even
                    // if the request fails.
                    updateTopUI();
                    fetchReport();
                    objDialog.cancel();
                } else {
                    Toast.makeText(SalesSummaryActivity.this, "You can view maximum 4 days user status report.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns the user suggestion adapter for a type name and records that type in strUserType as
     * a side effect. "web" and "pos", matched ignoring case, return the lists from fetchUsers.
     * Anything else clears strUserType and returns a one-row "Select User" list.
     */
    private ArrayAdapter<Common> decideUserAdapter(String gender) {

        strUserType = gender;
        if (gender.equalsIgnoreCase("web")) {
            return new ArrayAdapter<>(SalesSummaryActivity.this, android.R.layout.simple_list_item_1, arrobjWebUsers);
        } else if (gender.equalsIgnoreCase("pos")) {
            return new ArrayAdapter<>(SalesSummaryActivity.this, android.R.layout.simple_list_item_1, arrobjPosUsers);
        } else {
            strUserType = "";
            ArrayList<Common> arrCommons = new ArrayList<>();
            Common item = new Common();
            item.setStrName("Select User");
            arrCommons.add(item);
            return new ArrayAdapter<>(SalesSummaryActivity.this, android.R.layout.simple_list_item_1, arrCommons);
        }
    }

    /**
     * Click handler bound from the layout; it uses the same path as the system back button.
     */
    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    /**
     * Calls finish after the default back handling, so the activity also closes when back is
     * pressed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * First step of the startup chain. onPreExecute shows the overlay and onPostExecute moves on
     * to fetchUsers.
     */
    private class FetchTripList extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Both lists are created fresh before the request, so they are non-null by the time
            // openDialog passes them to SpinnerDialog.
            arrobjTrip = new ArrayList<>();
            arrstrTripTitle = new ArrayList<>();
            Retrofit objRetrofit = RetrofitClient.getClient();
            CallApi objCallApi = objRetrofit.create(CallApi.class);
            Call<ResponseBody> objCall = objCallApi.getTripListForHistory(Constant.getApiHeader(SalesSummaryActivity.this));
            // enqueue returns at once and the callback runs later on the main thread, so
            // doInBackground finishes without waiting for the trip response. The lists fill when
            // that response arrives.
            objCall.enqueue(new Callback<ResponseBody>() {
                // Each trip adds its id and code to arrobjTrip and its code to arrstrTripTitle in
                // the same loop step, which keeps the two lists index-aligned.
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String strResponse = Constant.getParseResponse(SalesSummaryActivity.this, response);
                        JSONObject objJsonObject = new JSONObject(strResponse);
                        JSONArray objTripArray = objJsonObject.getJSONArray("tripSearchList");
                        for (int i = 0; i < objTripArray.length(); i++) {
                            Common objCommon = new Common();
                            objCommon.setIntId(objTripArray.getJSONObject(i).getInt("tripId"));
                            objCommon.setStrName(objTripArray.getJSONObject(i).getString("tripCode"));
                            arrobjTrip.add(objCommon);
                            arrstrTripTitle.add(objTripArray.getJSONObject(i).getString("tripCode"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A failed trip request is ignored, leaving both trip lists empty.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs after doInBackground returns, so users and cities are requested without waiting
            // for the trip response.
            fetchUsers();
        }
    }
}
