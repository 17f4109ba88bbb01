/*
 * Builds a user status report screen. On start it loads web users, POS users and cities from the
 * server, then opens a filter dialog for the date range, currency, user type, user, city and
 * sub-station. The dialog's listeners write each choice straight into activity fields, so choices
 * survive Cancel and are restored the next time the dialog opens. Pressing Ok checks the range and
 * city, then fetchReport posts the fields as JSON and fills the RecyclerView with one model per
 * returned row. boolApiCalled is raised at Ok and lowered by the report callbacks, and blocks
 * reopening the filter in between.
 */
package com.dorrito.pos.office.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.dorrito.pos.office.adapter.UserStatusRecyclerAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.UserStatusReportModel;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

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

/**
 * openFilterDialog, goToDashboard and backToPreviousPage are public and take a single View, the
 * signature that layout onClick attributes require.
 */
public class UserStatusReportActivity extends AppCompatActivity {

    private RecyclerView recyclerViewReport;
    private RelativeLayout progressBarCenter;
    private TextView txtNoData;
    private LinearLayoutManager linearLayoutManager;
    private Calendar objCalendar;
    /**
     * Lookup lists for the dialog. After fetchUsers, both user lists start with a Select User
     * placeholder, while cities and sub-stations have none. arrobjCurrency is built in onCreate
     * from preferences.
     */
    private ArrayList<Common> arrobjPosUsers, arrobjWebUsers, arrobjCities,
                                arrobjSubStations, arrobjCurrency;
    /**
     * City and sub-station positions use -1 for nothing chosen, which openDialog checks before
     * restoring their text. intCount counts spinner selection callbacks to ignore.
     * intSelectedCurrencyId starts from the company currency held in preferences.
     */
    private int intUserSelectedPosition = 0, intCitySelectedPosition = -1,
                intCount, intSubStationSelectedPosition = -1,
                intSelectedCurrencyId;
    private UserStatusRecyclerAdapter objUserStatusRecyclerAdapter;
    private ArrayList<UserStatusReportModel> arrobjUserStatusReportModels;
    /**
     * Filter values that fetchReport sends. An empty string means the filter was not chosen or was
     * cleared. Dates are kept as yyyy-MM-dd, the pattern the pickers format and the to-date picker
     * splits on dashes.
     */
    private String strUserType = "", strFromDate = "", strToDate="", strUserId= "", strCityId= "",
            strCityName= "", strStationId= "", strStationName= "", strUserName= "",
            strCurrencyTitle;
    /**
     * Kept as fields because the item-click listeners must read whichever adapter is current after
     * a user type or city change replaces it.
     */
    private ArrayAdapter<Common> objUserAdapter, objSubStationAdapter;
    /**
     * True from a valid Ok until a fetchReport callback runs; openFilterDialog refuses to open the
     * dialog while it is set.
     */
    private boolean boolApiCalled = false;
    private SharedPreferences objSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_status_report);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        recyclerViewReport = findViewById(R.id.recycler_view_user_status_report);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        txtNoData = findViewById(R.id.txt_no_data_user_status);
        // Both ends of the range default to today, so the first Ok asks for a single-day report
        // unless the pickers are used.
        strFromDate =  new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        strToDate =  new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        arrobjPosUsers = new ArrayList<>();
        arrobjWebUsers = new ArrayList<>();
        arrobjCities = new ArrayList<>();
        arrobjSubStations = new ArrayList<>();

        try {
            intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id", 0);
            // The list is created before parsing so it exists even if the stored JSON is missing
            // or not an array. In that case the constructor below throws, leaving the list empty
            // or partly filled and strCurrencyTitle unset.
            arrobjCurrency = new ArrayList<>();

            JSONArray arrCurrency = new JSONArray(objSharedPreferences.getString("currency_detail", ""));

            for(int intIndex = 0; intIndex < arrCurrency.length(); intIndex++) {
                Common objCommon = new Common();
                objCommon.setIntId(arrCurrency.getJSONObject(intIndex).getInt("id"));
                objCommon.setStrName(arrCurrency.getJSONObject(intIndex).getString("code"));

                // Matching the company currency id makes its code available as the report's
                // currency title before the user touches the spinner.
                if(arrCurrency.getJSONObject(intIndex).getInt("id") == intSelectedCurrencyId) {
                    strCurrencyTitle = arrCurrency.getJSONObject(intIndex).getString("code");
                }

                arrobjCurrency.add(objCommon);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        linearLayoutManager = new LinearLayoutManager(UserStatusReportActivity.this);
        recyclerViewReport.setLayoutManager(linearLayoutManager);
        // Users and cities must arrive before the filter dialog can be built, so the dialog is
        // opened from fetchUsers' success path, not here.
        fetchUsers();
    }

    /**
     * Requests the combined user and city lists. A parsable response rebuilds the three lookup
     * lists and opens the filter dialog; any other outcome only hides the progress overlay and
     * shows a toast.
     */
    private void fetchUsers() {
        showProgressBar();
        // Constant.getApiHeader supplies the request headers; every server call in this activity
        // uses it the same way.
        Call<ResponseBody> objCall = RetrofitClient.getClient().create(CallApi.class).getUserList(Constant.getApiHeader(UserStatusReportActivity.this));
        objCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResponseData = Constant.getParseResponse(UserStatusReportActivity.this, response);

                try {
                    JSONObject objResponse = new JSONObject(strResponseData);
                    // The lists are replaced, not cleared. A JSONException partway through leaves
                    // whichever new lists were already filled, wholly or in part.
                    arrobjWebUsers = new ArrayList<>();
                    arrobjPosUsers = new ArrayList<>();
                    arrobjCities = new ArrayList<>();

                    // The response must be an object holding all three arrays; a missing key
                    // throws and goes to the toast path before any list is filled.
                    JSONArray arrWebUsers = objResponse.getJSONArray("web"),
                            arrPosUsers = objResponse.getJSONArray("pos"),
                            arrCities = objResponse.getJSONArray("cities");

                    // Each user list begins with a placeholder entry built from a name only; the
                    // city list gets none.
                    arrobjWebUsers.add(new Common("Select User"));
                    arrobjPosUsers.add(new Common("Select User"));

                    // Only id and name are read from each entry, and both must be present or the
                    // whole parse aborts.
                    for(int intIndex = 0; intIndex < arrWebUsers.length(); intIndex++) {
                        Common objCommon = new Common();

                        objCommon.setIntId(arrWebUsers.getJSONObject(intIndex).getInt("id"));
                        objCommon.setStrName(arrWebUsers.getJSONObject(intIndex).getString("name"));

                        arrobjWebUsers.add(objCommon);
                    }

                    for(int intIndex = 0; intIndex < arrPosUsers.length(); intIndex++) {
                        Common objCommon = new Common();

                        objCommon.setIntId(arrPosUsers.getJSONObject(intIndex).getInt("id"));
                        objCommon.setStrName(arrPosUsers.getJSONObject(intIndex).getString("name"));

                        arrobjPosUsers.add(objCommon);
                    }

                    for(int intIndex = 0; intIndex < arrCities.length(); intIndex++) {
                        Common objCommon = new Common();

                        objCommon.setIntId(arrCities.getJSONObject(intIndex).getInt("id"));
                        objCommon.setStrName(arrCities.getJSONObject(intIndex).getString("name"));

                        arrobjCities.add(objCommon);
                    }

                    hideProgressBar();
                    // The dialog is opened only once the lists exist, because openDialog binds its
                    // adapters directly to these list objects.
                    openDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                    Toast.makeText(UserStatusReportActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressBar();
                Toast.makeText(UserStatusReportActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the current filter fields as one JSON body and renders the returned data array. It
     * relies on openDialog's Ok handler having set boolApiCalled and the currency fields first.
     */
    private void fetchReport() {
        showProgressBar();

        try {
            // A user, city or station that was not chosen is sent as an empty string. userType is
            // lowercased, matching the case-insensitive web and pos checks in decideUserAdapter.
            JSONObject objRequest = new JSONObject().put("start", strFromDate)
                    .put("end", strToDate).put("currencyId", intSelectedCurrencyId).put("userType", strUserType.toLowerCase())
                    .put("userId", strUserId).put("cityId", strCityId).put("stationId", strStationId);

            System.out.println("Final Params==>" + objRequest.toString());

            RequestBody objParams = RequestBody.create(MediaType.parse("application/json"), objRequest.toString());

            Call<ResponseBody> objCall = RetrofitClient.getClient().create(CallApi.class).getUserStatusReport(Constant.getApiHeader(UserStatusReportActivity.this), objParams);
            objCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    String strResponseData = Constant.getParseResponse(UserStatusReportActivity.this, response);

                    try {
                        // Cleared first inside the try, so the filter can be reopened even if the
                        // body turns out not to be valid JSON.
                        boolApiCalled = false;
                        arrobjUserStatusReportModels = new ArrayList<>();
                        JSONObject objResponse = new JSONObject(strResponseData);

                        JSONArray arrData = objResponse.getJSONArray("data");

                        // Every row must carry all sixteen keys read below. One missing key throws
                        // and aborts the whole list, and the adapter already on screen stays in
                        // place.
                        for(int intIndex = 0; intIndex < arrData.length(); intIndex++) {
                            JSONObject objData = arrData.getJSONObject(intIndex);

                            UserStatusReportModel objUserStatusReportModel = new UserStatusReportModel();
                            objUserStatusReportModel.setStrUserName(objData.getString("username"));
                            objUserStatusReportModel.setStrTicketSales(objData.getString("ticketsale"));
                            objUserStatusReportModel.setIntTicketCount(objData.getInt("ticketcount"));
                            objUserStatusReportModel.setStrParcelSales(objData.getString("parcelsale"));
                            objUserStatusReportModel.setIntParcelCount(objData.getInt("parcelcount"));
                            objUserStatusReportModel.setStrUpgradeSeats(objData.getString("upgradeAmount"));
                            objUserStatusReportModel.setStrTotalSales(objData.getString("totalsale"));
                            objUserStatusReportModel.setStrExpense(objData.getString("expense"));
                            objUserStatusReportModel.setStrMpesa(objData.getString("mpesa"));
                            objUserStatusReportModel.setStrPDQ(objData.getString("pdq"));
                            objUserStatusReportModel.setStrCorporate(objData.getString("corporate"));
                            objUserStatusReportModel.setStrCashForward(objData.getString("forwardedacsh"));
                            objUserStatusReportModel.setStrCashReceived(objData.getString("receivedcash"));
                            objUserStatusReportModel.setStrExpectedBanking(objData.getString("expectedbanking"));
                            objUserStatusReportModel.setStrBanked(objData.getString("banked"));
                            objUserStatusReportModel.setStrCashInHand(objData.getString("outstanding"));
                            // Rows start collapsed.
                            objUserStatusReportModel.setBoolExpanded(false);

                            arrobjUserStatusReportModels.add(objUserStatusReportModel);
                        }

                        if(arrobjUserStatusReportModels.size() > 0) {
                            recyclerViewReport.setVisibility(View.VISIBLE);
                            txtNoData.setVisibility(View.GONE);
                            // A new adapter is built for each report, so the currency title chosen
                            // at Ok is passed in with the rows.
                            objUserStatusRecyclerAdapter = new UserStatusRecyclerAdapter(UserStatusReportActivity.this, arrobjUserStatusReportModels, strCurrencyTitle);
                            recyclerViewReport.setAdapter(objUserStatusRecyclerAdapter);
                        } else {
                            // An empty data array replaces the list with the no-data message
                            // instead of showing an empty RecyclerView.
                            txtNoData.setVisibility(View.VISIBLE);
                            recyclerViewReport.setVisibility(View.GONE);
                        }

                        hideProgressBar();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressBar();
                        Toast.makeText(UserStatusReportActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure only clears the busy flag and the overlay, with no toast,
                    // unlike the parse-failure path.
                    boolApiCalled = false;
                    hideProgressBar();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The centered overlay is the busy indicator for fetchUsers and fetchReport; sub-station
     * loading uses its own ProgressDialog.
     */
    public void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * While a report request is in flight the dialog is withheld, so the filter fields cannot
     * change before the pending callback runs.
     */
    public void openFilterDialog(View objView) {
        if(boolApiCalled) {
            Toast.makeText(UserStatusReportActivity.this, "Already processing your request.\nPlease wait...", Toast.LENGTH_SHORT).show();
        } else {
            openDialog();
        }
    }

    /**
     * Starts the dashboard as the root of a fresh task. CLEAR_TASK together with NEW_TASK finishes
     * every activity in the current task, this one included.
     */
    public void goToDashboard(View objView) {
        Intent objIntent = new Intent(UserStatusReportActivity.this, DashboardActivity.class);
        objIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(objIntent);
    }

    /**
     * Builds the filter dialog from the current fields on every call and restores earlier
     * selections. Its listeners write choices straight back into fields, and Ok is overridden so
     * that a failed check keeps the dialog open.
     */
    private void openDialog() {
        final AlertDialog.Builder objAlertBuilder = new AlertDialog.Builder(UserStatusReportActivity.this);
        objAlertBuilder.setTitle("Filter Options");
        // Not cancelable, so back presses and outside taps do not dismiss it; only Cancel or a
        // valid Ok close it.
        objAlertBuilder.setCancelable(false);

        View objView = getLayoutInflater().inflate(R.layout.user_status_filter_dialog, null);
        final Spinner spinnerUserType = objView.findViewById(R.id.spinner_user_type_dialog),
                                spinnerCurrency = objView.findViewById(R.id.spinner_currency_dialog);
        final AutoCompleteTextView autoCompleteTextviewCity = objView.findViewById(R.id.autocomplete_textview_city),
                                    autoCompleteTextviewUser = objView.findViewById(R.id.autocomplete_textview_user),
                                    autoCompleteTextviewSubStation = objView.findViewById(R.id.autocomplete_textview_substation);
        final ImageView imgCancel = objView.findViewById(R.id.img_clear_city),
                                     imgCancelSubStation = objView.findViewById(R.id.img_clear_substation),
                                     imgCancelUser = objView.findViewById(R.id.img_clear_user);
        final TextView txtFromDate = objView.findViewById(R.id.txt_from_date),
                                txtToDate = objView.findViewById(R.id.txt_to_date);
        RelativeLayout relativeLayoutFromDate = objView.findViewById(R.id.relative_layout_from_date),
                relativeLayoutToDate = objView.findViewById(R.id.relative_layout_to_date);

        objAlertBuilder.setView(objView);

        // The fields normally hold today's date from onCreate; the dashed placeholder appears only
        // when a date is empty.
        if(strFromDate.length() > 0) {
            txtFromDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
        } else {
            txtFromDate.setText("--/--/----");
        }

        if(strToDate.length() > 0) {
            txtToDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strToDate));
        } else {
            txtToDate.setText("--/--/----");
        }

        ArrayAdapter<Common> objCurrencyAdapter = new ArrayAdapter<>(UserStatusReportActivity.this, android.R.layout.simple_spinner_item, arrobjCurrency);
        objCurrencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(objCurrencyAdapter);

        // Preselects the entry whose id equals the current currency. With no match, the spinner
        // stays on its first entry.
        for(int intIndex = 0; intIndex < arrobjCurrency.size(); intIndex++) {
            if(arrobjCurrency.get(intIndex).getIntId() == intSelectedCurrencyId) {
                spinnerCurrency.setSelection(intIndex);
            }
        }

        // Skips the spinner's initial selection callback so the chosen user is kept
        intCount = 1;

        // An empty type leaves the spinner at index 0. web maps to index 1, and any other stored
        // type maps to index 2.
        if(strUserType.length() > 0) {
            if(strUserType.equalsIgnoreCase("web")) {
                spinnerUserType.setSelection(1);
            } else {
                spinnerUserType.setSelection(2);
            }
        }

        if(arrobjCities.size() == 0) {
            arrobjCities = new ArrayList<>();
        }

        // The adapter wraps arrobjCities directly. Item clicks read from this same adapter, so a
        // clicked position indexes its filtered list.
        final ArrayAdapter<Common> objCityAdapter = new ArrayAdapter<>(UserStatusReportActivity.this, android.R.layout.simple_list_item_1, arrobjCities);
        autoCompleteTextviewCity.setAdapter(objCityAdapter);

        // A non-negative position means a city was picked earlier; its saved name is put back and
        // the clear icon shown.
        if(intCitySelectedPosition >= 0) {
            imgCancel.setVisibility(View.VISIBLE);
            autoCompleteTextviewCity.setText(strCityName);
        }

        if(arrobjSubStations.size() == 0) {
            arrobjSubStations = new ArrayList<>();
        }

        // Stored in the field because fetchSubStations later replaces it with one built from
        // freshly loaded stations.
        objSubStationAdapter = new ArrayAdapter<>(UserStatusReportActivity.this, android.R.layout.simple_list_item_1, arrobjSubStations);
        autoCompleteTextviewSubStation.setAdapter(objSubStationAdapter);

        if(intSubStationSelectedPosition >= 0) {
            imgCancelSubStation.setVisibility(View.VISIBLE);
            autoCompleteTextviewSubStation.setText(strStationName);
        }

        // decideUserAdapter also rewrites strUserType, resetting it to empty when it is neither
        // web nor pos.
        objUserAdapter = decideUserAdapter(strUserType);
        autoCompleteTextviewUser.setAdapter(objUserAdapter);

        // The saved user name is restored whenever a user id is set, independently of the user
        // type check above.
        if(strUserId.length() > 0) {
            autoCompleteTextviewUser.setText(strUserName);
            imgCancelUser.setVisibility(View.VISIBLE);
        }

        relativeLayoutFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each opening starts a new Calendar from the stored from date, and stays at the
                // current time if parsing fails.
                objCalendar = Calendar.getInstance();

                if(strFromDate.length() > 0) {
                    try {
                        SimpleDateFormat objFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date objDate = objFormat.parse(strFromDate);
                        objCalendar.setTime(objDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // onDateSet writes strFromDate at once and updates the label; the stored to date
                // is left unchanged.
                DatePickerDialog objDatePickerDialog = new DatePickerDialog(UserStatusReportActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int intYear, int intMonth, int intDay) {
                        objCalendar.set(Calendar.YEAR, intYear);
                        objCalendar.set(Calendar.MONTH, intMonth);
                        objCalendar.set(Calendar.DAY_OF_MONTH, intDay);

                        SimpleDateFormat objDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        strFromDate = objDateFormat.format(objCalendar.getTime());

                        txtFromDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
                    }
                }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DAY_OF_MONTH));

                // Caps the picker at the current time minus one second, so no future day can be
                // chosen.
                objDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                objDatePickerDialog.show();
            }
        });

        // The to-date picker requires a from date and opens on it.
        relativeLayoutToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(strFromDate.length() > 0) {
                    if(objCalendar == null) {
                        objCalendar = Calendar.getInstance();
                    }

                    // Parses the stored yyyy-MM-dd by splitting on dashes. Calendar months are
                    // zero based, so a month part of 03 becomes 2.
                    objCalendar.set(Calendar.YEAR, Integer.parseInt(strFromDate.split("-")[0]));
                    objCalendar.set(Calendar.MONTH, Integer.parseInt(strFromDate.split("-")[1]) - 1);
                    objCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strFromDate.split("-")[2]));

                    DatePickerDialog objDatePickerDialog = new DatePickerDialog(UserStatusReportActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int intYear, int intMonth, int intDay) {
                            objCalendar.set(Calendar.YEAR, intYear);
                            objCalendar.set(Calendar.MONTH, intMonth);
                            objCalendar.set(Calendar.DAY_OF_MONTH, intDay);

                            SimpleDateFormat objDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            strToDate = objDateFormat.format(objCalendar.getTime());

                            txtToDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strToDate));
                        }
                    }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DAY_OF_MONTH));

                    // objCalendar holds the from date at this point, so the minimum keeps the
                    // range from running backwards. With the maximum, the to date lies between the
                    // from date and today.
                    objDatePickerDialog.getDatePicker().setMinDate(objCalendar.getTimeInMillis());
                    objDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                    objDatePickerDialog.show();
                } else {
                    Toast.makeText(UserStatusReportActivity.this, "Select From Date", Toast.LENGTH_SHORT).show();
                }
            }
        });

        autoCompleteTextviewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int intPosition, long l) {

                // getItem reads the adapter's current filtered list, the same list the clicked
                // position indexes.
                strCityId = String.valueOf(objCityAdapter.getItem(intPosition).getIntId());
                intCitySelectedPosition = intPosition;
                strCityName = objCityAdapter.getItem(intPosition).getStrName();
                imgCancel.setVisibility(View.VISIBLE);

                // A new city empties the chosen sub-station before that city's stations load,
                // because the station list is fetched per city.
                strStationId = "";
                intSubStationSelectedPosition = -1;
                strStationName = "";
                autoCompleteTextviewSubStation.setText("");
                imgCancelSubStation.setVisibility(View.GONE);

                System.out.println("Final City==>" + intPosition);

                fetchSubStations(strCityId);
            }

            // Loads sub-stations for a city behind a modal ProgressDialog. The response is a bare
            // JSON array of id and name objects, which replaces both arrobjSubStations and the
            // station adapter.
            private void fetchSubStations(String strCityId) {
                try {
                    final ProgressDialog objProgressDialog = new ProgressDialog(UserStatusReportActivity.this);
                    objProgressDialog.setMessage("Please wait...");
                    objProgressDialog.setCancelable(false);

                    JSONObject objRequest = new JSONObject().put("cityId", strCityId);
                    System.out.println("Final Param=>" + objRequest.toString());

                    RequestBody objParams = RequestBody.create(MediaType.parse("application/json"), objRequest.toString());

                    Call<ResponseBody> objCall = RetrofitClient.getClient().create(CallApi.class).getSubStationByCity(Constant.getApiHeader(UserStatusReportActivity.this), objParams);
                    // The progress dialog is shown before the call is enqueued, and each callback
                    // path dismisses it.
                    objProgressDialog.show();
                    objCall.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            String strData = Constant.getParseResponse(UserStatusReportActivity.this, response);

                            try {
                                arrobjSubStations = new ArrayList<>();

                                JSONArray arrSubStation = new JSONArray(strData);

                                for(int intIndex = 0; intIndex < arrSubStation.length(); intIndex++) {
                                    Common objCommon = new Common();

                                    objCommon.setIntId(arrSubStation.getJSONObject(intIndex).getInt("id"));
                                    objCommon.setStrName(arrSubStation.getJSONObject(intIndex).getString("name"));

                                    arrobjSubStations.add(objCommon);
                                }

                                // A fresh adapter is needed because the list field now points to a
                                // new object, while the old adapter still wraps the previous list.
                                objSubStationAdapter = new ArrayAdapter<>(UserStatusReportActivity.this, android.R.layout.simple_list_item_1, arrobjSubStations);
                                autoCompleteTextviewSubStation.setAdapter(objSubStationAdapter);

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

        // Clearing the city also clears the sub-station, because the station list was loaded for
        // that city.
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strCityId = "";
                intCitySelectedPosition = -1;
                strCityName = "";
                autoCompleteTextviewCity.setText("");
                imgCancel.setVisibility(View.GONE);

                strStationId = "";
                intSubStationSelectedPosition = -1;
                strStationName = "";
                autoCompleteTextviewSubStation.setText("");
                imgCancelSubStation.setVisibility(View.GONE);
            }
        });

        autoCompleteTextviewSubStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int intPosition, long l) {
                // Reads the field adapter, which is the one fetchSubStations last installed.
                strStationId = String.valueOf(objSubStationAdapter.getItem(intPosition).getIntId());
                intSubStationSelectedPosition = intPosition;
                strStationName = objSubStationAdapter.getItem(intPosition).getStrName();
                imgCancelSubStation.setVisibility(View.VISIBLE);
            }
        });

        imgCancelSubStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strStationId = "";
                intSubStationSelectedPosition = -1;
                strStationName = "";
                autoCompleteTextviewSubStation.setText("");
                imgCancelSubStation.setVisibility(View.GONE);
            }
        });

        spinnerUserType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // After the absorbed callback, a real change of type clears the chosen user,
                // because the user list is being replaced.
                if(intCount > 0) {
                    intCount--;
                } else {
                    // The item's string form becomes the type; decideUserAdapter treats anything
                    // other than web or pos as no type.
                    String strValue = adapterView.getItemAtPosition(i).toString();
                    strUserId = "";
                    intUserSelectedPosition = -1;
                    strUserName = "";
                    autoCompleteTextviewUser.setText("");
                    imgCancelUser.setVisibility(View.GONE);

                    objUserAdapter = decideUserAdapter(strValue);
                    autoCompleteTextviewUser.setAdapter(objUserAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The position and the adapter refer to the same filtered list, so getItem returns the
        // clicked user, the placeholder included.
        autoCompleteTextviewUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int intPosition, long l) {
                intUserSelectedPosition = intPosition;
                strUserId = String.valueOf(objUserAdapter.getItem(intPosition).getIntId());
                strUserName = objUserAdapter.getItem(intPosition).getStrName();
                imgCancelUser.setVisibility(View.VISIBLE);
            }
        });

        imgCancelUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strUserId = "";
                intUserSelectedPosition = -1;
                strUserName = "";
                autoCompleteTextviewUser.setText("");
                imgCancelUser.setVisibility(View.GONE);
            }
        });

        // A null listener here, with the real one attached after show, keeps the dialog from
        // closing automatically so failed checks can leave it open. getButton returns null until
        // the dialog is shown.
        objAlertBuilder.setPositiveButton("Ok", null);
        objAlertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel only closes the dialog; selections already written to fields are kept for
                // the next opening.
                dialogInterface.cancel();
            }
        });

        final AlertDialog objDialog = objAlertBuilder.create();
        objDialog.show();

        objDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constant.getDays decides whether the range is acceptable; a false result
                // produces the maximum-span message below.
                if(Constant.getDays(strFromDate, strToDate)) {
                    // A city is mandatory, while the user and the station may stay empty.
                    if(strCityId.length() > 0) {
                         boolApiCalled = true;
                         Constant.hideSoftKeyboard(UserStatusReportActivity.this);
                         // The currency is read only here, so changing the spinner has no effect
                         // unless Ok passes. A negative position means the spinner has no entries,
                         // and the previous id stays.
                         if(spinnerCurrency.getSelectedItemPosition() >= 0) {
                             intSelectedCurrencyId = arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getIntId();
                             strCurrencyTitle = arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getStrName();
                         }
                         // The request is enqueued before the dialog closes. boolApiCalled is
                         // already true, so openFilterDialog refuses until a callback clears it.
                         fetchReport();
                         objDialog.cancel();
                    } else {
                        Toast.makeText(UserStatusReportActivity.this, "Please select city", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(UserStatusReportActivity.this, "You can view maximum 4 days user status report.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns the user adapter for a type and also stores that type in strUserType. web and pos
     * match case-insensitively. Anything else, for example an empty string, clears the type and
     * yields a one-entry placeholder list.
     */
    private ArrayAdapter<Common> decideUserAdapter(String strValue) {

        strUserType = strValue;

        if(strValue.equalsIgnoreCase("web")) {
            return new ArrayAdapter<>(UserStatusReportActivity.this, android.R.layout.simple_list_item_1, arrobjWebUsers);
        } else if(strValue.equalsIgnoreCase("pos")) {
            return new ArrayAdapter<>(UserStatusReportActivity.this, android.R.layout.simple_list_item_1, arrobjPosUsers);
        } else {
            strUserType = "";
            ArrayList<Common> arrobjCommon = new ArrayList<>();
            Common objCommon = new Common();
            objCommon.setStrName("Select User");
            arrobjCommon.add(objCommon);

            return new ArrayAdapter<>(UserStatusReportActivity.this, android.R.layout.simple_list_item_1, arrobjCommon);
        }
    }

    /**
     * Layout click handler that hands off to the back handling below.
     */
    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    /**
     * Finishes this activity after the default back handling; goToDashboard is the route that
     * clears the whole task instead.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
