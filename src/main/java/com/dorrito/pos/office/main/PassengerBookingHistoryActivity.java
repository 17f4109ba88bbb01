/*
 * Lets an office user pick a trip, a date and optionally a reference or ticket number, then loads
 * that trip's passenger bookings from the server and lists them. onCreate reads the currency list
 * and booking permissions from shared preferences, then requests the trip list; once that request
 * ends, on success or failure, the filter dialog opens. Confirming the dialog with a trip chosen
 * stores the filter in fields and calls fetchPassengerBookingHistory. That method parses the
 * response into PassengerManifest rows, and updateUI shows them through PassengerBookingAdapter
 * along with the permission flags and printer objects. onResume reruns the fetch when boolExecute
 * is set and binds the print service, which onStop unbinds.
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
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ArrayAdapter;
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
import android.widget.Toast;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.PassengerBookingAdapter;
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

public class PassengerBookingHistoryActivity extends BaseActivity {

    private Context objContext;
    private ListView listViewPassengerBooking;
    private LinearLayout linearLayoutHeader;
    private TextView txtNoData;
    private TextView txtConductorName;
    private TextView txtTripName;
    private RelativeLayout progressBarCenter;
    private SharedPreferences objSharedPreferences;
    /**
     * Rows from the last successful history response, replaced with a new list at the start of
     * every response and handed to the adapter in updateUI.
     */
    private List<PassengerManifest> arrobjPassengerManifests;
    /**
     * Parallel to arrstrTripTitle: the same index holds the trip id and code in one and the code
     * alone in the other, so a position chosen in the spinner dialog is used directly as an index
     * here.
     */
    private ArrayList<Common> arrobjTrip;
    private ArrayList<String> arrstrTripTitle;
    private Calendar objCalendar;
    private String strTripCode = "";
    /**
     * Day strings in yyyy-MM-dd form, both set to today in onCreate; only strFromDate is put into
     * the history request, as "start".
     */
    String strFromDate = "";
    String strToDate = "";
    /**
     * Reference or ticket text sent as "ticketValue"; an empty string means the list is not
     * narrowed by number.
     */
    String strTicketNumber = "";
    /**
     * Code of the chosen trip, shown in the dialog's trip field and in red in the header built by
     * updateUI.
     */
    String strTripName = "";
    /**
     * Stays 0 until a trip is picked in the spinner dialog; the dialog's Ok button refuses to
     * fetch while it is 0.
     */
    private int intTripId = 0;
    /**
     * Public so other code can request a refresh; onResume clears it before fetching, so each time
     * it is set yields one reload.
     */
    public boolean boolExecute = false;//Flag whether API call will execute or not
    private boolean boolTicket = false;//true if typed string is a ticket type otherwise false
    /**
     * The three permission flags are filled from "permission_list" in onCreate and passed
     * unchanged to every adapter updateUI creates.
     */
    private boolean boolCancelPermission;
    private boolean boolUpdatePermission;
    private boolean boolPrintPermission = false;
    /**
     * Read from preferences to preselect the currency spinner; the Ok button overwrites it with
     * the spinner's selection.
     */
    private int intSelectedCurrencyId;
    /**
     * Backs the currency spinner; it is created before parsing so it is never null when the filter
     * dialog builds its adapter.
     */
    private ArrayList<Common> arrobjCurrency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_booking_history);

        this.listViewPassengerBooking = (ListView) findViewById(R.id.listview_passenger_booking_history);
        this.linearLayoutHeader = (LinearLayout) findViewById(R.id.linear_layout_passenger_booking_history_header);
        this.txtNoData = (TextView) findViewById(R.id.txt_no_data_passenger_booking_history);
        this.txtConductorName = (TextView) findViewById(R.id.txt_conductor_name);
        this.txtTripName = (TextView) findViewById(R.id.txt_trip_name);
        this.progressBarCenter = (RelativeLayout) findViewById(R.id.progress_bar_center);

        this.objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

        //Get company currency details
        try {
            // Defaults to 0 when no company currency is saved, in which case the spinner keeps its
            // first entry unless a currency has id 0.
            intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id", 0);

            arrobjCurrency = new ArrayList<>();
            // An empty or non-array "currency_detail" string makes the JSONArray constructor
            // throw; the catch keeps whatever entries were added before the error, possibly none.
            JSONArray objJsonArray = new JSONArray(objSharedPreferences.getString("currency_detail", ""));
            for (int intCount = 0; intCount < objJsonArray.length(); intCount++) {
                Common objCommon = new Common();
                objCommon.setIntId(objJsonArray.getJSONObject(intCount).getInt("id"));
                objCommon.setStrName(objJsonArray.getJSONObject(intCount).getString("code"));

                arrobjCurrency.add(objCommon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            //Identifying whether cancel, update and duplicate print permissions are allowed or not
            boolCancelPermission = false;
            boolUpdatePermission = false;
            boolPrintPermission = false;
            // Only rows whose "package" equals "booking", ignoring case, are examined, and a right
            // needs "value" above 0. Cancel and duplicate print match by substring, so a name like
            // "cancelBooking" with value 1 sets the cancel flag. Update needs the whole name to
            // equal "update", ignoring case.
            JSONArray arrPACKAGES = new JSONArray(objSharedPreferences.getString("permission_list", ""));
            for (int intRow = 0; intRow < arrPACKAGES.length(); intRow++) {
                if (arrPACKAGES.getJSONObject(intRow).getString("package").equalsIgnoreCase("booking")) {
                    if (arrPACKAGES.getJSONObject(intRow).getString("permissionName").contains("cancel") && arrPACKAGES.getJSONObject(intRow).getInt("value") > 0) {
                        boolCancelPermission = true;
                    }

                    if (arrPACKAGES.getJSONObject(intRow).getString("permissionName").equalsIgnoreCase("update") && arrPACKAGES.getJSONObject(intRow).getInt("value") > 0) {
                        boolUpdatePermission = true;
                    }

                    if (arrPACKAGES.getJSONObject(intRow).getString("permissionName").contains("duplicateTicketPrint") && arrPACKAGES.getJSONObject(intRow).getInt("value") > 0) {
                        boolPrintPermission = true;
                    }
                }

            }
        } catch (JSONException e) {
            // A parse error anywhere resets all three flags to false, including flags already
            // granted by earlier rows.
            e.printStackTrace();
            boolCancelPermission = false;
            boolUpdatePermission = false;
            boolPrintPermission = false;
        }

        objCalendar = Calendar.getInstance();
        // Both bounds start as today, so the dialog shows a date even before the user picks one.
        this.strFromDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        this.strToDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // Online, fetchTripList opens the filter dialog when it finishes. Offline, no dialog opens
        // on its own; the empty lists let a later filterClicked build the dialog without null
        // lists.
        if (Constant.isNetworkAvailable(this)) {
            fetchTripList();
        } else {
            arrstrTripTitle = new ArrayList<>();
            arrobjTrip = new ArrayList<>();

            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset before calling so a second resume does not reload again unless the flag is set
        // anew.
        if (boolExecute) {
            boolExecute = false;
            fetchPassengerBookingHistory();
        }
        // Bound on every resume and unbound on every stop, so binds and unbinds alternate;
        // serviceConnection and getPrintIntent come from BaseActivity.
        bindService(getPrintIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        unbindService(serviceConnection);
        super.onStop();
    }

    public void fetchPassengerBookingHistory() {
        try {

            showProgressBar();
            CallApi apiService = RetrofitClient.getClient().create(CallApi.class);
            // The request carries the start day, trip id, whether the typed number is a ticket
            // number rather than a reference, and the typed text, which is empty when no number
            // was entered.
            JSONObject jsonObjectParam = new JSONObject()
                    .put("start", strFromDate)
                    .put("tripId", intTripId)
                    .put("isTicket", boolTicket)
                    .put("ticketValue", strTicketNumber);
            System.out.println("Final Param==>" + jsonObjectParam.toString());
            // The JSON text is posted as the raw body with an application/json media type,
            // together with the headers from Constant.getApiHeader.
            final RequestBody strParam = RequestBody.create(MediaType.parse("application/json"), jsonObjectParam.toString());
            Call<ResponseBody> responseBodyCall = apiService.getPassengerBookingHistory(Constant.getApiHeader(PassengerBookingHistoryActivity.this), strParam);
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Built anew for each response, so rows from an earlier filter are dropped
                    // even if parsing later fails.
                    arrobjPassengerManifests = new ArrayList<PassengerManifest>();
                    try {
                        String strResponse = Constant.getParseResponse(PassengerBookingHistoryActivity.this, response);
                        JSONObject jsonObject = new JSONObject(strResponse);
                        JSONArray jsonArray = jsonObject.getJSONArray("booking_arr");
                        for (int intCount = 0; intCount < jsonArray.length(); intCount++) {
                            PassengerManifest objPassengerManifest = new PassengerManifest();
                            // The id arrives as a string and is parsed; a non-numeric value throws
                            // NumberFormatException, which aborts the whole loop, so updateUI is
                            // skipped and the list on screen stays as it was.
                            objPassengerManifest.setIntBookingId(Integer.parseInt(jsonArray.getJSONObject(intCount).getString("bookingId")));
                            objPassengerManifest.setStrTicketId(jsonArray.getJSONObject(intCount).getString("uuid"));
                            objPassengerManifest.setStrPassengerName(jsonArray.getJSONObject(intCount).getString("name"));
                            objPassengerManifest.setStrContactNumber(jsonArray.getJSONObject(intCount).getString("mobile"));
                            // Rows without a "tripCode" key get "----" instead of failing the
                            // parse, unlike the other keys, which getString requires.
                            if (jsonArray.getJSONObject(intCount).has("tripCode")) {
                                objPassengerManifest.setStrTripCode(jsonArray.getJSONObject(intCount).getString("tripCode"));
                            } else {
                                objPassengerManifest.setStrTripCode("----");
                            }
                            objPassengerManifest.setStrPickUpTime(jsonArray.getJSONObject(intCount).getString("departure_time"));
                            objPassengerManifest.setStrDropTime(jsonArray.getJSONObject(intCount).getString("arrival_time"));
                            objPassengerManifest.setStrBusTitle(jsonArray.getJSONObject(intCount).getString("busRegNo"));
                            objPassengerManifest.setStrBoardingPoint(jsonArray.getJSONObject(intCount).getString("boardingPoint"));
                            objPassengerManifest.setStrDroppingPoint(jsonArray.getJSONObject(intCount).getString("to_location"));
                            // A seat id of 0 or less is shown as "ST" instead of the "seat" value;
                            // for example seat_id "0" gives "ST" while seat_id "14" uses the
                            // server's seat label.
                            if (Integer.parseInt(jsonArray.getJSONObject(intCount).getString("seat_id")) > 0) {
                                objPassengerManifest.setStrSeatNumber(jsonArray.getJSONObject(intCount).getString("seat"));
                            } else {
                                objPassengerManifest.setStrSeatNumber("ST");
                            }
                            // Any other value than "yes", compared ignoring case, including "no",
                            // marks the booking as not scheduled.
                            if (jsonArray.getJSONObject(intCount).getString("scheduleStatus").equalsIgnoreCase("yes")) {
                                objPassengerManifest.setBoolSchedule(true);
                            } else {
                                objPassengerManifest.setBoolSchedule(false);
                            }
                            objPassengerManifest.setIntCheckIn(jsonArray.getJSONObject(intCount).getInt("checkIn"));
                            objPassengerManifest.setIntCheckOut(jsonArray.getJSONObject(intCount).getInt("checkOut"));
                            objPassengerManifest.setStrSource(jsonArray.getJSONObject(intCount).getString("from_location"));
                            objPassengerManifest.setStrDestination(jsonArray.getJSONObject(intCount).getString("to_location"));
                            objPassengerManifest.setStrBookingReference(jsonArray.getJSONObject(intCount).getString("booking_reference"));
                            objPassengerManifest.setStrTravelDateTime(jsonArray.getJSONObject(intCount).getString("booking_datetime"));
                            objPassengerManifest.setStrBookingDateTime(jsonArray.getJSONObject(intCount).getString("created"));
                            objPassengerManifest.setStrBookingTime(jsonArray.getJSONObject(intCount).getString("booking_time"));
                            // Luggage and voucher amounts come as strings and are parsed to float;
                            // a non-numeric string ends the parse in the NumberFormatException
                            // branch.
                            objPassengerManifest.setFltLuggageTotal(Float.parseFloat(jsonArray.getJSONObject(intCount).getString("luggage_subtotal")));
                            objPassengerManifest.setStrSubTotal(jsonArray.getJSONObject(intCount).getString("sub_total"));
                            objPassengerManifest.setStrTotal(jsonArray.getJSONObject(intCount).getString("total"));
                            objPassengerManifest.setStrDiscount(jsonArray.getJSONObject(intCount).getString("discount_amount"));
                            objPassengerManifest.setStrCurrencyTitle(jsonArray.getJSONObject(intCount).getString("code"));
                            objPassengerManifest.setStrStatus(jsonArray.getJSONObject(intCount).getString("status"));
                            objPassengerManifest.setStrPaymentMethod(jsonArray.getJSONObject(intCount).getString("payment_method"));
                            objPassengerManifest.setIntCurrencyId(jsonArray.getJSONObject(intCount).getInt("currencyId"));
                            objPassengerManifest.setIntPrintCount(jsonArray.getJSONObject(intCount).getInt("print_count"));
                            objPassengerManifest.setFltVoucherAmount(Float.parseFloat(jsonArray.getJSONObject(intCount).getString("voucher_amount")));
                            arrobjPassengerManifests.add(objPassengerManifest);
                        }
                        // The list is shown only after every row parsed, then the progress overlay
                        // is hidden.
                        updateUI();
                        hideProgressBar();
                    } catch (JSONException | NumberFormatException e) {
                        hideProgressBar();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure only hides the overlay; the previous list and header stay
                    // visible and no message is shown.
                    hideProgressBar();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void updateUI() {

        // Each header line is a bold label followed by a value; the user line shows the
        // "user_name" preference, or an empty value when it is missing.
        SpannableString ssUser = new SpannableString("User Name: ");
        ssUser.setSpan(new StyleSpan(Typeface.BOLD), 0, ssUser.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString ssContactNumber = new SpannableString(objSharedPreferences.getString("user_name", ""));

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(ssUser).append(ssContactNumber);

        this.txtConductorName.setText(stringBuilder);

        SpannableString ssTripCode = new SpannableString("Trip Name: ");
        ssTripCode.setSpan(new StyleSpan(Typeface.BOLD), 0, ssTripCode.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString ssTripCodeValue = new SpannableString(strTripName);
        ssTripCodeValue.setSpan(new ForegroundColorSpan(Color.RED), 0, ssTripCodeValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder stringBuilderTripName = new SpannableStringBuilder();
        stringBuilderTripName.append(ssTripCode).append(ssTripCodeValue);

        this.txtTripName.setText(stringBuilderTripName);

        // With no rows, the column header and list are hidden and the no-data text is shown
        // instead.
        if (this.arrobjPassengerManifests.size() > 0) {
            this.txtNoData.setVisibility(View.GONE);
            this.linearLayoutHeader.setVisibility(View.VISIBLE);
            this.listViewPassengerBooking.setVisibility(View.VISIBLE);
            // A new adapter is created on every refresh and given the permission flags plus the
            // printer objects inherited from BaseActivity, which govern what actions and printing
            // the rows offer.
            PassengerBookingAdapter objPassengerBookingAdapter =
                    new PassengerBookingAdapter(PassengerBookingHistoryActivity.this, R.layout.passenger_manifest_list_item, arrobjPassengerManifests,
                            boolCancelPermission, boolUpdatePermission, boolPrintPermission, smitPrinter, mobiWirePrinter, printInterfaceService);
            this.listViewPassengerBooking.setAdapter(objPassengerBookingAdapter);

        } else {
            this.txtNoData.setVisibility(View.VISIBLE);
            this.linearLayoutHeader.setVisibility(View.GONE);
            this.listViewPassengerBooking.setVisibility(View.GONE);
        }
    }

    private void fetchTripList() {
        showProgressBar();
        // Recreated before each request so a repeated call does not append duplicate trips to both
        // parallel lists.
        arrobjTrip = new ArrayList<>();
        arrstrTripTitle = new ArrayList<>();
        CallApi apiService = RetrofitClient.getClient().create(CallApi.class);
        Call<ResponseBody> responseBodyCall = apiService.getTripListForHistory(Constant.getApiHeader(PassengerBookingHistoryActivity.this));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String strResponse = Constant.getParseResponse(PassengerBookingHistoryActivity.this, response);
                    JSONObject jsonObject = new JSONObject(strResponse);
                    JSONArray jsonArray = jsonObject.getJSONArray("tripSearchList");
                    for (int intCount = 0; intCount < jsonArray.length(); intCount++) {
                        Common objTrip = new Common();
                        objTrip.setIntId(jsonArray.getJSONObject(intCount).getInt("tripId"));
                        objTrip.setStrName(jsonArray.getJSONObject(intCount).getString("tripCode"));
                        arrobjTrip.add(objTrip);
                        // Added in the same order as arrobjTrip so both lists keep the same index
                        // for each trip.
                        arrstrTripTitle.add(jsonArray.getJSONObject(intCount).getString("tripCode"));
                    }
                    hideProgressBar();
                    // The dialog opens only while the activity is not finishing, since showing a
                    // dialog for a finishing activity can fail with a window token error.
                    if (!isFinishing()) {
                        openPassengerFilterDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                    // Trips parsed before the error stay in the lists, and the dialog still opens
                    // so the user can choose from them.
                    Toast.makeText(PassengerBookingHistoryActivity.this, "Please try again later", Toast.LENGTH_SHORT).show();
                    if (!isFinishing()) {
                        openPassengerFilterDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressBar();
                Toast.makeText(PassengerBookingHistoryActivity.this, "Please try again later", Toast.LENGTH_SHORT).show();
                if (!isFinishing()) {
                    openPassengerFilterDialog();
                }
            }
        });
    }


    /**
     * Has the View-parameter signature of a click handler and reopens the dialog prefilled from
     * the current fields.
     */
    public void filterClicked(View view) {
        openPassengerFilterDialog();
    }

    public void openPassengerFilterDialog() {
        final TextView txtSearchSpinner;
        final RadioGroup radioGroupTicketType;
        final RadioButton radioButtonReference;
        final RadioButton radioButtonTicket;
        final EditText edtReferenceNumber;
        final ImageView imgClear;
        final Spinner spinnerCurrency;

        AlertDialog.Builder builder = new AlertDialog.Builder(PassengerBookingHistoryActivity.this);
        builder.setTitle("Filter Options");
        // Not cancelable, so back presses and outside touches are ignored and only the two buttons
        // close the dialog.
        builder.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.passenger_history_dailog, null);

        txtSearchSpinner = (TextView) view.findViewById(R.id.txt_search_spinner);
        radioGroupTicketType = (RadioGroup) view.findViewById(R.id.radio_group_ticket_type);
        radioButtonReference = (RadioButton) view.findViewById(R.id.radio_button_reference);
        radioButtonTicket = (RadioButton) view.findViewById(R.id.radio_button_ticket);
        edtReferenceNumber = (EditText) view.findViewById(R.id.edt_reference_ticket_number);
        imgClear = (ImageView) view.findViewById(R.id.img_clear);
        spinnerCurrency = (Spinner) view.findViewById(R.id.spinner_currency_dialog);
        final TextView txtFromDate = (TextView) view.findViewById(R.id.txt_from_date);
        final TextView txtToDate = (TextView) view.findViewById(R.id.txt_to_date);
        final LinearLayout linearLayoutFromDate = (LinearLayout) view.findViewById(R.id.relative_layout_from_date);
        final RelativeLayout linearLayoutToDate = (RelativeLayout) view.findViewById(R.id.relative_layout_to_date);

        builder.setView(view);
        // Built from the trip codes; the position it reports is used as an index into arrobjTrip.
        final SpinnerDialog spinnerDialog = new SpinnerDialog(PassengerBookingHistoryActivity.this, arrstrTripTitle, "Select or Search Trip", R.style.DialogAnimations_SmileWindow, "Close");

        if (strTripName.length() > 0) {
            txtSearchSpinner.setText(strTripName);
        }

        if (strFromDate.length() > 0) {
            // Constant.getAppFormatDate turns the stored yyyy-MM-dd string into the text shown on
            // screen; an empty field shows the placeholder instead.
            txtFromDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
        } else {
            txtFromDate.setText("--/--/----");
        }

        if (strToDate.length() > 0) {
            txtToDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strToDate));
        } else {
            txtToDate.setText("--/--/----");
        }

        // A stored number restores both the text and the radio choice; with none, the mode falls
        // back to reference.
        if (strTicketNumber.length() > 0) {
            edtReferenceNumber.setText(strTicketNumber);
            imgClear.setVisibility(View.VISIBLE);
            if (boolTicket) {
                radioButtonTicket.setChecked(true);
            } else {
                radioButtonReference.setChecked(true);
            }
        } else {
            boolTicket = false;
            radioButtonReference.setChecked(true);
        }

        // ArrayAdapter shows each Common through its toString, so the spinner text depends on how
        // Common renders itself.
        ArrayAdapter<Common> arrayAdapter = new ArrayAdapter<Common>(PassengerBookingHistoryActivity.this, android.R.layout.simple_spinner_item, arrobjCurrency);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(arrayAdapter);

        // Selects the entry whose id matches the saved currency; with no match the spinner keeps
        // its first entry, and with duplicate ids the last match wins.
        for (int intCount = 0; intCount < arrobjCurrency.size(); intCount++) {
            if (arrobjCurrency.get(intCount).getIntId() == intSelectedCurrencyId) {
                spinnerCurrency.setSelection(intCount);
            }
        }

        OnSpinerItemClick onSpinerItemClick = new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                // Sets the trip fields at once, before Ok is pressed, so they keep the choice even
                // if the dialog is then cancelled.
                intTripId = arrobjTrip.get(position).getIntId();
                strTripName = arrobjTrip.get(position).getStrName();
                txtSearchSpinner.setText(strTripName);
            }
        };

        spinnerDialog.bindOnSpinerListener(onSpinerItemClick);

        txtSearchSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerDialog.showSpinerDialog();
            }
        });

        edtReferenceNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while the trimmed text is non-empty, so spaces alone
                // keep it hidden.
                if (editable.toString().trim().length() > 0) {
                    imgClear.setVisibility(View.VISIBLE);
                } else {
                    imgClear.setVisibility(View.GONE);
                }
            }
        });

        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing also switches back to reference mode and sets boolTicket at once, while
                // strTicketNumber keeps its old value until Ok is pressed.
                edtReferenceNumber.setText("");
                boolTicket = false;
                radioButtonReference.setChecked(true);
                imgClear.setVisibility(View.GONE);
            }
        });

        linearLayoutFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts from a fresh calendar, then moves it to the stored From date; if parsing
                // fails the picker opens on today.
                objCalendar = Calendar.getInstance();
                if (strFromDate.length() > 0) {
                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(strFromDate);
                        objCalendar.setTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                new DatePickerDialog(PassengerBookingHistoryActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        objCalendar.set(Calendar.YEAR, year);
                        objCalendar.set(Calendar.MONTH, month);
                        objCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // Picking a From date also sets the To date to that same day, so To never
                        // stays before From.
                        strFromDate = simpleDateFormat.format(objCalendar.getTime());
                        strToDate = simpleDateFormat.format(objCalendar.getTime());

                        txtFromDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
                    }
                }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        linearLayoutToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (strFromDate.length() > 0) {
                    // The calendar is set from the hyphen-split From date, with the month lowered
                    // by 1 because Calendar months start at 0; for example "…-03-15" gives month 2
                    // and day 15.
                    objCalendar.set(Calendar.YEAR, Integer.parseInt(strFromDate.split("-")[0]));
                    objCalendar.set(Calendar.MONTH, Integer.parseInt(strFromDate.split("-")[1]) - 1);
                    objCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strFromDate.split("-")[2]));
                    DatePickerDialog objDatePickerDialog = new DatePickerDialog(PassengerBookingHistoryActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            objCalendar.set(Calendar.YEAR, year);
                            objCalendar.set(Calendar.MONTH, month);
                            objCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            strToDate = simpleDateFormat.format(objCalendar.getTime());

                            txtToDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strToDate));
                        }
                    }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DAY_OF_MONTH));
                    // The minimum selectable day is the From date just loaded into the calendar,
                    // so To cannot be set earlier.
                    objDatePickerDialog.getDatePicker().setMinDate(objCalendar.getTimeInMillis());
                    objDatePickerDialog.show();
                } else {
                    // Guards the split above, which would fail on an empty From date.
                    Toast.makeText(PassengerBookingHistoryActivity.this, "Select From Date", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Registered with no listener and overridden in onShow, because an AlertDialog button
        // listener would dismiss the dialog even when validation fails.
        builder.setPositiveButton("Ok", null);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                // getButton returns the button only once the dialog is shown, which is why the
                // listener is attached in onShow.
                Button button = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a chosen trip the dialog stays open and only a toast appears.
                        if (intTripId > 0) {

                            if (edtReferenceNumber.getText().toString().trim().length() > 0) {
                                strTicketNumber = edtReferenceNumber.getText().toString().trim();
                                // Ticket mode is on unless the reference radio button is checked.
                                boolTicket = !(radioGroupTicketType.getCheckedRadioButtonId() == R.id.radio_button_reference);
                                dialog.cancel();
                                // getSelectedItemPosition returns -1 when the currency list is
                                // empty, and this check avoids indexing the list with it.
                                if (spinnerCurrency.getSelectedItemPosition() >= 0) {
                                    intSelectedCurrencyId = arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getIntId();
                                }
                                fetchPassengerBookingHistory();
                            } else {
                                // An empty field clears any previous number and falls back to
                                // reference mode before fetching.
                                strTicketNumber = "";
                                boolTicket = false;
                                dialog.cancel();
                                if (spinnerCurrency.getSelectedItemPosition() >= 0) {
                                    intSelectedCurrencyId = arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getIntId();
                                }
                                fetchPassengerBookingHistory();
                            }
                        } else {
                            Toast.makeText(PassengerBookingHistoryActivity.this, "Please select trip", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Shown at the start of each request and hidden in every callback path, on both success and
     * failure.
     */
    public void showProgressBar() {
        this.progressBarCenter.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        this.progressBarCenter.setVisibility(View.GONE);
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    public void goToDashboard(View view) {
        Intent intentDashboard = new Intent(PassengerBookingHistoryActivity.this, DashboardActivity.class);
        // NEW_TASK with CLEAR_TASK starts the dashboard in a new task and drops every activity in
        // the current task, so Back cannot return here.
        intentDashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentDashboard);
    }

    @Override
    public void onBackPressed() {
        // finish is called after the default back handling, so the activity is also closed when
        // that handling does not close it.
        super.onBackPressed();
        this.finish();
    }
}
