/*
 * Activity that shows the passenger manifest for one trip on one day. onCreate reads the stored
 * permissions and, when online, loads the trip list; that load then opens the filter dialog, which
 * fills intTripId and the date strings. Pressing Ok with a trip chosen calls
 * fetchPassengerManifest, which posts the date and trip id, turns each booking into a
 * PassengerManifest row, and lets init draw the header and list adapter. onResume reloads the
 * manifest when the static boolUpdateUI flag is set, and binds the inherited print service
 * connection that onStop unbinds.
 */
package com.dorrito.pos.office.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.PassengerManifestAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.PassengerManifest;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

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

public class PassengerManifestActivity extends BaseActivity {

    private ListView listViewPassengerManifest;
    private LinearLayout linearLayoutHeader;
    private RelativeLayout progressBarCenter;
    private SharedPreferences objSharedPreferences;
    private Calendar objCalendar;
    /**
     * Replaced with a fresh list at the start of each manifest response and handed straight to the
     * adapter in init, so the adapter works on this same list object.
     */
    private List<PassengerManifest> arrobjPassengerManifests;

    /**
     * Set by compareDate when a from-date is picked, true only for a day before today, and passed
     * to the adapter on each init.
     */
    private boolean boolPreviousDate;
    /**
     * Both permission flags start false and only become true when onCreate finds a matching entry
     * in the stored permission list.
     */
    private boolean boolPrintPermission;
    private TextView txtNoData, txtConductorName, txtTripName;
    /**
     * Shown as the trip name until a manifest response supplies the bus tripcode.
     */
    private String strTripCode = "- - -";
    /**
     * Static and public, so it can be set from outside this instance; onResume clears it and
     * reloads the manifest once whenever it is found true.
     */
    public static boolean boolUpdateUI;

    /**
     * Both dates use the yyyy-MM-dd pattern; only strFromDate is sent in the manifest request.
     */
    String strFromDate = "", strToDate = "";
    String strTicketNumber = "";
    String strTripName = "";
    /**
     * Zero means no trip is selected; the dialog's Ok button refuses to fetch until a spinner
     * choice sets a positive id.
     */
    private int intTripId = 0;

    /**
     * Parallel to arrstrTripTitle: entry i in both lists comes from the same trip, because the
     * spinner hands back a position that is used to index this list.
     */
    private ArrayList<Common> arrobjTrip;
    private ArrayList<String> arrstrTripTitle;
    private int intSelectedCurrencyId;

    private boolean boolExtraLuggagePermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_manifest);
        listViewPassengerManifest = findViewById(R.id.listview_passenger_manifest);
        linearLayoutHeader = findViewById(R.id.linear_layout_passenger_manifest_header);
        txtNoData = findViewById(R.id.txt_no_data_passenger_manifest);
        txtConductorName = findViewById(R.id.txt_conductor_name);
        txtTripName = findViewById(R.id.txt_trip_name);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        arrobjPassengerManifests = new ArrayList<>();
        objCalendar = Calendar.getInstance();
        boolUpdateUI = false;
        boolPreviousDate = false;

        // Both dates default to today, so the dialog opens with today filled in and a fetch
        // without picking dates asks for today's manifest.
        strFromDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        strToDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // When offline, empty lists are created instead so the filter dialog, opened later by the
        // filter button, can still build its spinner.
        if (Constant.isNetworkAvailable(PassengerManifestActivity.this)) {
            fetchTripList();
        } else {
            arrstrTripTitle = new ArrayList<>();
            arrobjTrip = new ArrayList<>();
            Toast.makeText(PassengerManifestActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }

        // The stored value is a JSON array of objects with package, permissionName and value; a
        // permission is granted when the package matches "booking" ignoring case, the name
        // contains the key word, and value is above zero.
        try {
            boolPrintPermission = false;
            boolExtraLuggagePermission = false;
            // If nothing was stored, the empty default is not valid JSON, the parse throws, and
            // the catch leaves both permissions off.
            JSONArray arrPermissions = new JSONArray(objSharedPreferences.getString("permission_list", ""));
            for (int i = 0; i < arrPermissions.length(); i++) {
                if (arrPermissions.getJSONObject(i).getString("package").equalsIgnoreCase("booking")
                        && arrPermissions.getJSONObject(i).getString("permissionName").contains("duplicateTicketPrint")) {
                    if (arrPermissions.getJSONObject(i).getInt("value") > 0) {
                        boolPrintPermission = true;
                    }
                }
                if (arrPermissions.getJSONObject(i).getString("package").equalsIgnoreCase("Booking")
                        && arrPermissions.getJSONObject(i).getString("permissionName").contains("extraLuggage")) {
                    if (arrPermissions.getJSONObject(i).getInt("value") > 0) {
                        boolExtraLuggagePermission = true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            boolPrintPermission = false;
            boolExtraLuggagePermission = false;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before fetching so a single request triggers only one reload.
        if (boolUpdateUI) {
            boolUpdateUI = false;
            fetchPassengerManifest();
        }
        // Binding happens on each resume and is undone in onStop, so the printer objects passed to
        // the adapter belong to the current visible session.
        bindService(getPrintIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        unbindService(serviceConnection);
        super.onStop();
    }

    /**
     * Builds a JSON body, sends it asynchronously, and on success rebuilds
     * arrobjPassengerManifests and calls init; errors only hide the progress bar.
     */
    private void fetchPassengerManifest() {
        try {
            showProgressBar();
            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            // The request body is {"date": strFromDate, "tripId": intTripId}; strToDate is not
            // included.
            JSONObject objAttributes = new JSONObject()
                    .put("date", strFromDate)
                    .put("tripId", intTripId);
            System.out.println("Final Params=>" + objAttributes.toString());
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objAttributes.toString());
            objCallApi.getPassengerManifest(Constant.getApiHeader(PassengerManifestActivity.this), objRequestBody)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> objCall, Response<ResponseBody> objResponse) {
                            // A new list is made before parsing; if parsing fails init is not
                            // called, so the screen keeps the previous adapter and rows.
                            arrobjPassengerManifests = new ArrayList<>();
                            try {
                                String strResponse = Constant.getParseResponse(PassengerManifestActivity.this, objResponse);
                                JSONObject jsonObjectResponse = new JSONObject(strResponse);
                                JSONArray arrBookings = jsonObjectResponse.getJSONArray("booking_arr");
                                // The bus object supplies the trip code shown in the header; its
                                // absence throws and skips the whole update.
                                JSONObject objBusModel = jsonObjectResponse.getJSONObject("bus_arr");
                                strTripCode = objBusModel.getString("tripcode");
                                PassengerManifest objPassengerManifest;
                                for (int i = 0; i < arrBookings.length(); i++) {
                                    objPassengerManifest = new PassengerManifest();
                                    // bookingId arrives as a string and is parsed, so a
                                    // non-numeric value raises NumberFormatException, which the
                                    // catch below also handles.
                                    objPassengerManifest.setIntBookingId(Integer.parseInt(arrBookings.getJSONObject(i).getString("bookingId")));
                                    objPassengerManifest.setStrTicketId(arrBookings.getJSONObject(i).getString("ticketId"));
                                    objPassengerManifest.setStrPassengerName(arrBookings.getJSONObject(i).getString("name"));
                                    objPassengerManifest.setStrContactNumber(arrBookings.getJSONObject(i).getString("mobile"));
                                    // tripCode is optional per booking; rows without it show
                                    // "----".
                                    if (arrBookings.getJSONObject(i).has("tripCode")) {
                                        objPassengerManifest.setStrTripCode(arrBookings.getJSONObject(i).getString("tripCode"));
                                    } else {
                                        objPassengerManifest.setStrTripCode("----");
                                    }
                                    objPassengerManifest.setStrPickUpTime(arrBookings.getJSONObject(i).getString("departure_time"));
                                    objPassengerManifest.setStrDropTime(arrBookings.getJSONObject(i).getString("arrival_time"));
                                    objPassengerManifest.setStrBusTitle(arrBookings.getJSONObject(i).getString("busRegNo"));
                                    objPassengerManifest.setStrBoardingPoint(arrBookings.getJSONObject(i).getString("boardingPoint"));
                                    objPassengerManifest.setStrDroppingPoint(arrBookings.getJSONObject(i).getString("to_location"));
                                    // A seat_id of zero or less marks a booking without a numbered
                                    // seat, shown as "ST"; for example seat_id "0" gives "ST" and
                                    // "12" uses the seat field.
                                    if (Integer.parseInt(arrBookings.getJSONObject(i).getString("seat_id")) > 0) {
                                        objPassengerManifest.setStrSeatNumber(arrBookings.getJSONObject(i).getString("seat"));
                                    } else {
                                        objPassengerManifest.setStrSeatNumber("ST");
                                    }
                                    // Only the text "yes", in any case, marks the booking as
                                    // scheduled; any other value gives false.
                                    if (arrBookings.getJSONObject(i).getString("scheduleStatus").equalsIgnoreCase("yes")) {
                                        objPassengerManifest.setBoolSchedule(true);
                                    } else {
                                        objPassengerManifest.setBoolSchedule(false);
                                    }
                                    objPassengerManifest.setIntCheckIn(arrBookings.getJSONObject(i).getInt("checkIn"));
                                    objPassengerManifest.setIntCheckOut(arrBookings.getJSONObject(i).getInt("checkOut"));
                                    objPassengerManifest.setStrSource(arrBookings.getJSONObject(i).getString("from_location"));
                                    objPassengerManifest.setStrDestination(arrBookings.getJSONObject(i).getString("to_location"));
                                    objPassengerManifest.setStrBookingReference(arrBookings.getJSONObject(i).getString("booking_reference"));
                                    objPassengerManifest.setStrTravelDateTime(arrBookings.getJSONObject(i).getString("booking_datetime"));
                                    objPassengerManifest.setStrBookingDateTime(arrBookings.getJSONObject(i).getString("created"));
                                    objPassengerManifest.setStrBookingTime(arrBookings.getJSONObject(i).getString("booking_time"));
                                    // Luggage and voucher amounts come as strings and are parsed
                                    // to float, so an empty or non-numeric value aborts the whole
                                    // list.
                                    objPassengerManifest.setFltLuggageTotal(Float.parseFloat(arrBookings.getJSONObject(i).getString("luggage_subtotal")));
                                    objPassengerManifest.setStrSubTotal(arrBookings.getJSONObject(i).getString("sub_total"));
                                    objPassengerManifest.setStrTotal(arrBookings.getJSONObject(i).getString("total"));
                                    objPassengerManifest.setStrDiscount(arrBookings.getJSONObject(i).getString("discount_amount"));
                                    objPassengerManifest.setStrCurrencyTitle(arrBookings.getJSONObject(i).getString("code"));
                                    objPassengerManifest.setStrStatus(arrBookings.getJSONObject(i).getString("status"));
                                    objPassengerManifest.setStrPaymentMethod(arrBookings.getJSONObject(i).getString("payment_method"));
                                    objPassengerManifest.setIntCurrencyId(arrBookings.getJSONObject(i).getInt("currencyId"));
                                    objPassengerManifest.setIntPrintCount(arrBookings.getJSONObject(i).getInt("print_count"));
                                    objPassengerManifest.setFltVoucherAmount(Float.parseFloat(arrBookings.getJSONObject(i).getString("voucher_amount")));
                                    arrobjPassengerManifests.add(objPassengerManifest);
                                }
                                // init runs only after every booking parsed, so one bad booking
                                // leaves the screen unchanged with no message to the user.
                                init();
                                hideProgressBar();
                            } catch (JSONException | NumberFormatException exceptionJson) {
                                hideProgressBar();
                                exceptionJson.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> objCall, Throwable throwable) {
                            // Network failure only hides the spinner; the previous list stays on
                            // screen.
                            hideProgressBar();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the user and trip header lines and then either the list with a new adapter or the
     * no-data text, based on the current list size.
     */
    private void init() {
        // The bold span covers only the label, so the user name from preferences after it stays in
        // normal style.
        SpannableString strTitle = new SpannableString("User Name: ");
        strTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, strTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString strContent = new SpannableString(objSharedPreferences.getString("user_name", ""));
        SpannableStringBuilder strDisplay = new SpannableStringBuilder();
        strDisplay.append(strTitle).append(strContent);
        txtConductorName.setText(strDisplay);

        strTitle = new SpannableString("Trip Name: ");
        strTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, strTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The trip code is coloured red across its full length; a default of "- - -" is shown when
        // no response has set it.
        strContent = new SpannableString(strTripCode);
        strContent.setSpan(new ForegroundColorSpan(Color.RED), 0, strContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        strDisplay = new SpannableStringBuilder();
        strDisplay.append(strTitle).append(strContent);
        txtTripName.setText(strDisplay);

        // With at least one row the header and list are shown; an empty booking array shows only
        // the no-data text.
        if (arrobjPassengerManifests.size() > 0) {
            txtNoData.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            listViewPassengerManifest.setVisibility(View.VISIBLE);

            // The adapter receives the permission flags, the past-date flag, the trip id and the
            // inherited printer objects, so it must be rebuilt after any of these change.
            PassengerManifestAdapter objPassengerAdapter = new PassengerManifestAdapter(PassengerManifestActivity.this, R.layout.passenger_manifest_list_item, arrobjPassengerManifests, boolPrintPermission, smitPrinter, boolPreviousDate, intTripId, boolExtraLuggagePermission, mobiWirePrinter, printInterfaceService);
            listViewPassengerManifest.setAdapter(objPassengerAdapter);
        } else {
            txtNoData.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.GONE);
            listViewPassengerManifest.setVisibility(View.GONE);
        }
    }

    /**
     * Loads trips into the two parallel lists and then opens the filter dialog whether the load
     * succeeds, fails or fails to parse.
     */
    private void fetchTripList() {
        showProgressBar();
        // Fresh lists are assigned before the call, so a dialog opened afterwards builds its
        // spinner from this load's data.
        arrobjTrip = new ArrayList<>();
        arrstrTripTitle = new ArrayList<>();
        CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
        objCallApi.getTripListForHistory(Constant.getApiHeader(PassengerManifestActivity.this))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> objCall, Response<ResponseBody> objResponse) {
                        try {
                            String strResponse = Constant.getParseResponse(PassengerManifestActivity.this, objResponse);
                            JSONObject jsonObjectResponse = new JSONObject(strResponse);
                            // Each trip gives tripId for arrobjTrip and tripCode both as the
                            // Common name and as the spinner title, which keeps the two lists
                            // aligned.
                            JSONArray arrTrips = jsonObjectResponse.getJSONArray("tripSearchList");
                            Common objCommon;
                            for (int i = 0; i < arrTrips.length(); i++) {
                                objCommon = new Common();
                                objCommon.setIntId(arrTrips.getJSONObject(i).getInt("tripId"));
                                objCommon.setStrName(arrTrips.getJSONObject(i).getString("tripCode"));
                                arrobjTrip.add(objCommon);
                                arrstrTripTitle.add(arrTrips.getJSONObject(i).getString("tripCode"));
                            }
                            hideProgressBar();
                            // The dialog is only shown while the activity is not finishing, since
                            // the response can arrive after the user has left.
                            if (!isFinishing()) {
                                openPassengerFilterDialog();
                            }
                        } catch (JSONException exceptionJson) {
                            exceptionJson.printStackTrace();
                            hideProgressBar();
                            Toast.makeText(PassengerManifestActivity.this, "Please try again later", Toast.LENGTH_SHORT).show();
                            if (!isFinishing()) {
                                openPassengerFilterDialog();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> objCall, Throwable throwable) {
                        hideProgressBar();
                        Toast.makeText(PassengerManifestActivity.this, "Please try again later", Toast.LENGTH_SHORT).show();
                        if (!isFinishing()) {
                            openPassengerFilterDialog();
                        }
                    }
                });
    }

    /**
     * Public with a View argument so it can serve as a layout onClick handler; it reopens the same
     * filter dialog.
     */
    public void filterClicked(View v) {
        openPassengerFilterDialog();
    }

    /**
     * Builds a dialog for choosing a trip and dates; it writes the choices straight into the
     * activity fields and fetches the manifest only from its Ok button.
     */
    public void openPassengerFilterDialog() {
        AlertDialog.Builder objAlertDialog = new AlertDialog.Builder(PassengerManifestActivity.this);
        objAlertDialog.setTitle("Filter Options");
        // Not cancelable, so the dialog closes only through Ok with a trip selected or through
        // Cancel.
        objAlertDialog.setCancelable(false);
        View v = getLayoutInflater().inflate(R.layout.passenger_history_dailog, null);
        final TextView txtSearchSpinner = v.findViewById(R.id.txt_search_spinner);
        final RadioGroup radioGroup = v.findViewById(R.id.radio_group_ticket_type);
        final Spinner spinnerCurrencyDialog = v.findViewById(R.id.spinner_currency_dialog);
        final TextView txtFromDate = v.findViewById(R.id.txt_from_date);
        final TextView txtToDate = v.findViewById(R.id.txt_to_date);
        LinearLayout linearLayoutFromDate = v.findViewById(R.id.relative_layout_from_date);
        RelativeLayout linearLayoutToDate = v.findViewById(R.id.relative_layout_to_date);
        // The inflated layout is shared with another screen; the ticket-type radio group and city
        // row are hidden because the manifest uses only trip and dates.
        radioGroup.setVisibility(View.GONE);
        v.findViewById(R.id.linear_layout_city).setVisibility(View.GONE);
        objAlertDialog.setView(v);
        // The spinner keeps the list object it is given here, so titles loaded after the dialog
        // opens are not seen by it.
        final SpinnerDialog spinnerDialog = new SpinnerDialog(PassengerManifestActivity.this, arrstrTripTitle, "Select or Search Trip", R.style.DialogAnimations_SmileWindow, "Close");
        // Reopening the dialog shows the trip chosen last time, since strTripName and intTripId
        // persist in the activity.
        if (strTripName.length() > 0) {
            txtSearchSpinner.setText(strTripName);
        }
        if (strFromDate.length() > 0) {
            txtFromDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
        } else {
            txtFromDate.setText("--/--/----");
        }
        if (strToDate.length() > 0) {
            txtToDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strToDate));
        } else {
            txtToDate.setText("--/--/----");
        }
        spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                // The spinner position indexes arrobjTrip, which is why both lists must be filled
                // in the same order.
                intTripId = arrobjTrip.get(position).getIntId();
                strTripName = arrobjTrip.get(position).getStrName();
                txtSearchSpinner.setText(strTripName);
            }
        });
        txtSearchSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDialog.showSpinerDialog();
            }
        });
        linearLayoutFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calendar starts at today and moves to the stored from-date when it parses,
                // so the picker opens on the last chosen day.
                objCalendar = Calendar.getInstance();
                if (strFromDate.length() > 0) {
                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(strFromDate);
                        objCalendar.setTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                DatePickerDialog objDatePickerDialog = new DatePickerDialog(PassengerManifestActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        objCalendar.set(Calendar.YEAR, year);
                        objCalendar.set(Calendar.MONTH, monthOfYear);
                        objCalendar.set(Calendar.DATE, dayOfMonth);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        // After the from-date is stored, compareDate updates the past-date flag
                        // and strToDate is set to the same day, so the range is never left ending
                        // before its start.
                        strFromDate = format.format(objCalendar.getTime());
                        compareDate();
                        strToDate = format.format(objCalendar.getTime());
                        txtFromDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
                    }
                }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DATE));
                objDatePickerDialog.show();
            }
        });
        linearLayoutToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The to-date picker needs a from-date; its calendar is set from the yyyy-MM-dd
                // parts.
                if (strFromDate.length() > 0) {
                    objCalendar.set(Calendar.YEAR, Integer.parseInt(strFromDate.split("-")[0]));
                    // Calendar months are zero-based, so a month part of "03" is stored as 2.
                    objCalendar.set(Calendar.MONTH, (Integer.parseInt(strFromDate.split("-")[1]) - 1));
                    objCalendar.set(Calendar.DATE, Integer.parseInt(strFromDate.split("-")[2]));
                    DatePickerDialog objDatePickerDialog = new DatePickerDialog(PassengerManifestActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            objCalendar.set(Calendar.YEAR, year);
                            objCalendar.set(Calendar.MONTH, monthOfYear);
                            objCalendar.set(Calendar.DATE, dayOfMonth);
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            strToDate = format.format(objCalendar.getTime());
                            txtToDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strToDate));
                        }
                    }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DATE));
                    // The minimum date is the from-date, so the user cannot choose an end before
                    // the start.
                    objDatePickerDialog.getDatePicker().setMinDate(objCalendar.getTimeInMillis());
                    objDatePickerDialog.show();
                } else {
                    Toast.makeText(PassengerManifestActivity.this, "Select From Date", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The Ok button gets no listener here; it is replaced in onShow so a click without a trip
        // leaves the dialog open, which the builder's default handler would not.
        objAlertDialog.setPositiveButton("Ok", null);
        objAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog objDialog = objAlertDialog.create();
        objDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button button = objDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A positive trip id is required; the dialog is closed before fetching so
                        // the progress bar is visible.
                        if (intTripId > 0) {
                            objDialog.cancel();
                            fetchPassengerManifest();
                        } else {
                            Toast.makeText(PassengerManifestActivity.this, "Please select trip", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        objDialog.show();
    }

    /**
     * Sets boolPreviousDate from strFromDate: today gives false, an earlier day true, a later day
     * false.
     */
    private void compareDate() {
        SimpleDateFormat objSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date objBookingDate = objSimpleDateFormat.parse(strFromDate);
            Date objDate = new Date();
            System.out.println("Final Date=>" + objBookingDate.compareTo(objDate));
            // Today is checked first because the parsed date is midnight, which is already before
            // the current time; without this check today would count as a past date.
            if (DateUtils.isToday(objBookingDate.getTime())) {
                System.out.println("Final ==> Todays Date");
                boolPreviousDate = false;
            } else if (objBookingDate.before(objDate)) {
                System.out.println("Final ==> Previous Date");
                boolPreviousDate = true;
            } else {
                System.out.println("Final ==> Not Previous Date");
                boolPreviousDate = false;
            }
        } catch (ParseException exceptionParse) {
            exceptionParse.printStackTrace();
        }
    }

    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    public void goToDashboard(View view) {
        Intent objIntent = new Intent(PassengerManifestActivity.this, DashboardActivity.class);
        // The new-task and clear-task flags drop this activity and any others in the task, so back
        // from the dashboard does not return here.
        objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(objIntent);
    }

    public void backToPreviousPage(View v) {
        onBackPressed();
    }

    /**
     * Calls finish after the default back handling so the activity is closed even if the inherited
     * handling does not do so.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
