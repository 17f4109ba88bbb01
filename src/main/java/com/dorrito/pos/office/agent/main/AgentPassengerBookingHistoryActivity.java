/*
 * Builds the agent's passenger booking history from a server query keyed by a date range and a
 * currency id. onCreate loads the currency list and the duplicate-print permission from shared
 * preferences, sets both dates to today and calls fetchPassengerBookingHistory. That method maps
 * each row of booking_arr into a PassengerManifest and passes the list to updateUI.
 * openFilterDialog edits working copies of the dates through pickDate and writes them back, with
 * the chosen currency, only when the range passes Constant.getDays; it then queries again.
 * updateUI builds a new adapter each time, handing it the permission flag and the inherited
 * printers.
 */
package com.dorrito.pos.office.agent.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.agent.adapter.AgentPassengerBookingAdapter;
import com.dorrito.pos.office.agent.interfaces.AgentCallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.PassengerManifest;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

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

/**
 * Lists the agent's passenger bookings for a date range and currency (today by default); rows open
 * AgentPassengerBookingAdapter's ticket dialog, which prints with this screen's printers.
 */
public class AgentPassengerBookingHistoryActivity extends AgentBaseActivity {

    private ListView listViewPassengerBooking;
    private View linearLayoutHeader, txtNoData, progressBarCenter;
    private SharedPreferences objSharedPreferences;
    /**
     * Currency choices for the filter spinner, each holding the server id with its code as the
     * name. The list is filled once in onCreate and stays empty if the stored list cannot be
     * parsed.
     */
    private ArrayList<Common> arrobjCurrency = new ArrayList<>();
    /**
     * Starts at the company currency from preferences (0 if none was stored) and changes only when
     * a filter is accepted.
     */
    private int intSelectedCurrencyId;
    private boolean boolPrintPermission = false;
    /**
     * Both dates are held as yyyy-MM-dd strings. That is the form sent as start and end and the
     * form pickDate parses.
     */
    private String strFromDate, strToDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_passenger_booking_history);
        listViewPassengerBooking = findViewById(R.id.listview_passenger_booking_history);
        linearLayoutHeader = findViewById(R.id.linear_layout_passenger_booking_history_header);
        txtNoData = findViewById(R.id.txt_no_data_passenger_booking_history);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        ((TextView) findViewById(R.id.txt_conductor_name)).setText("User Name: " + objSharedPreferences.getString("user_name", ""));

        intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id", 0);
        // Currency and permission parsing share one try block. An exception in the currency JSON
        // therefore skips the permission loop, and boolPrintPermission stays false.
        try {
            JSONArray arrJsonCurrency = new JSONArray(objSharedPreferences.getString("currency_detail", ""));
            for (int i = 0; i < arrJsonCurrency.length(); i++) {
                Common objCommon = new Common();
                objCommon.setIntId(arrJsonCurrency.getJSONObject(i).getInt("id"));
                objCommon.setStrName(arrJsonCurrency.getJSONObject(i).getString("code"));
                arrobjCurrency.add(objCommon);
            }
            // Duplicate (re)prints without an OTP need the booking duplicateTicketPrint permission.
            JSONArray arrPermission = new JSONArray(objSharedPreferences.getString("permission_list", ""));
            for (int i = 0; i < arrPermission.length(); i++) {
                // Unlike the parcel screen, the entry must also belong to the booking package. The
                // name is matched by substring, and any one match with a positive value sets the
                // flag.
                if (arrPermission.getJSONObject(i).getString("package").equalsIgnoreCase("booking")
                        && arrPermission.getJSONObject(i).getString("permissionName").contains("duplicateTicketPrint")
                        && arrPermission.getJSONObject(i).getInt("value") > 0) {
                    boolPrintPermission = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Today in the device's time zone. Because from and to start equal, the first list covers
        // a single day.
        strFromDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        strToDate = strFromDate;
        fetchPassengerBookingHistory();
    }

    private void fetchPassengerBookingHistory() {
        try {
            // The spinner stays visible until either callback hides it.
            progressBarCenter.setVisibility(View.VISIBLE);
            JSONObject objParam = new JSONObject().put("start", strFromDate).put("end", strToDate).put("currencyId", intSelectedCurrencyId);
            System.out.println("Final Param==>" + objParam.toString());
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objParam.toString());
            RetrofitClient.getClient().create(AgentCallApi.class).getPassengerBookingHistory(objSharedPreferences.getString("api_token", ""),
                    objRequestBody).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressBarCenter.setVisibility(View.GONE);
                    // A fresh list is built for each answer, so rows from an earlier query never
                    // carry over.
                    List<PassengerManifest> arrobjPassengerManifests = new ArrayList<>();
                    try {
                        // booking_arr must be present; if it is missing, or the body is not JSON,
                        // the exception below ends parsing.
                        JSONArray arrJsonBookings = new JSONObject(Constant.getParseResponse(AgentPassengerBookingHistoryActivity.this, response)).getJSONArray("booking_arr");
                        for (int i = 0; i < arrJsonBookings.length(); i++) {
                            JSONObject objRow = arrJsonBookings.getJSONObject(i);
                            PassengerManifest objPassengerManifest = new PassengerManifest();
                            objPassengerManifest.setStrTicketId(objRow.getString("uuid"));
                            objPassengerManifest.setStrPassengerName(objRow.getString("name"));
                            objPassengerManifest.setStrContactNumber(objRow.getString("mobile"));
                            // tripCode is the only optional field; a row without it shows "----"
                            // instead of failing.
                            objPassengerManifest.setStrTripCode(objRow.has("tripCode") ? objRow.getString("tripCode") : "----");
                            objPassengerManifest.setStrPickUpTime(objRow.getString("departure_time"));
                            objPassengerManifest.setStrDropTime(objRow.getString("arrival_time"));
                            objPassengerManifest.setStrBusTitle(objRow.getString("busRegNo"));
                            objPassengerManifest.setStrBoardingPoint(objRow.getString("boardingPoint"));
                            objPassengerManifest.setStrDroppingPoint(objRow.getString("to_location"));
                            // A seat_id of 0 or less is a standing ticket.
                            objPassengerManifest.setStrSeatNumber(Integer.parseInt(objRow.getString("seat_id")) > 0 ? objRow.getString("seat") : "ST");
                            objPassengerManifest.setBoolSchedule(objRow.getString("scheduleStatus").equalsIgnoreCase("yes"));
                            objPassengerManifest.setStrSource(objRow.getString("from_location"));
                            objPassengerManifest.setStrDestination(objRow.getString("to_location"));
                            objPassengerManifest.setStrBookingReference(objRow.getString("booking_reference"));
                            objPassengerManifest.setStrTravelDateTime(objRow.getString("booking_datetime"));
                            objPassengerManifest.setStrBookingDateTime(objRow.getString("created"));
                            objPassengerManifest.setStrBookingTime(objRow.getString("booking_time"));
                            // luggage_subtotal arrives as a string and is parsed to a float, so a
                            // non-numeric value also throws here.
                            objPassengerManifest.setFltLuggageTotal(Float.parseFloat(objRow.getString("luggage_subtotal")));
                            objPassengerManifest.setStrSubTotal(objRow.getString("sub_total"));
                            objPassengerManifest.setStrTotal(objRow.getString("total"));
                            objPassengerManifest.setStrDiscount(objRow.getString("discount_amount"));
                            objPassengerManifest.setStrCurrencyTitle(objRow.getString("code"));
                            objPassengerManifest.setIntCurrencyId(objRow.getInt("currencyId"));
                            objPassengerManifest.setStrStatus(objRow.getString("status"));
                            objPassengerManifest.setIntPrintCount(objRow.getInt("print_count"));
                            arrobjPassengerManifests.add(objPassengerManifest);
                        }
                    } catch (JSONException | NumberFormatException e) {
                        // Each row is added only after all its fields are read, so rows parsed
                        // before the failing one stay in the list and the rest are dropped.
                        e.printStackTrace();
                    }
                    // Runs after any parse outcome, so a failed parse still refreshes the screen
                    // and shows the no-data text when nothing was read.
                    updateUI(arrobjPassengerManifests);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressBarCenter.setVisibility(View.GONE);
                    // On a network failure updateUI is not called, so the previous list and dates
                    // stay on screen.
                    Toast.makeText(AgentPassengerBookingHistoryActivity.this, "Please try again later", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateUI(List<PassengerManifest> arrobjPassengerManifests) {
        ((TextView) findViewById(R.id.txt_trip_name)).setText("Date: " + Constant.getAppFormatDate("yyyy-MM-dd", strFromDate)
                + " - " + Constant.getAppFormatDate("yyyy-MM-dd", strToDate));
        // An empty list hides the header and the list and shows the no-data text; any row reverses
        // that.
        boolean boolHasRows = arrobjPassengerManifests.size() > 0;
        txtNoData.setVisibility(boolHasRows ? View.GONE : View.VISIBLE);
        linearLayoutHeader.setVisibility(boolHasRows ? View.VISIBLE : View.GONE);
        listViewPassengerBooking.setVisibility(boolHasRows ? View.VISIBLE : View.GONE);
        // Each refresh creates a new adapter and passes it the permission flag and both printers,
        // so the ticket dialog prints with this activity's devices.
        listViewPassengerBooking.setAdapter(new AgentPassengerBookingAdapter(this, R.layout.passenger_manifest_list_item_agent,
                arrobjPassengerManifests, boolPrintPermission, smitPrinter, mobiWirePrinter));
    }

    /**
     * Filter dialog: from and to dates (at most four days apart, as Constant.getDays allows) and
     * currency.
     */
    public void openFilterDialog(View view) {
        View objDialogView = getLayoutInflater().inflate(R.layout.select_date_range_dialog_agent, null);
        final Spinner spinnerCurrency = objDialogView.findViewById(R.id.spinner_currency_dialog);
        final TextView txtFromDate = objDialogView.findViewById(R.id.txt_from_date);
        final TextView txtToDate = objDialogView.findViewById(R.id.txt_to_date);
        // Working copies of the dates: index 0 is from and index 1 is to. Picks change only these,
        // so Cancel or a rejected range leaves strFromDate and strToDate as they were.
        final String[] arrstrDates = {strFromDate, strToDate};
        txtFromDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
        txtToDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strToDate));

        ArrayAdapter<Common> objCurrencyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrobjCurrency);
        objCurrencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(objCurrencyAdapter);
        // Preselects the currency whose id matches the current one; if none matches, the spinner
        // keeps its default first position.
        for (int i = 0; i < arrobjCurrency.size(); i++) {
            if (arrobjCurrency.get(i).getIntId() == intSelectedCurrencyId) spinnerCurrency.setSelection(i);
        }
        objDialogView.findViewById(R.id.relative_layout_from_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(arrstrDates, 0, txtFromDate);
            }
        });
        objDialogView.findViewById(R.id.relative_layout_to_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(arrstrDates, 1, txtToDate);
            }
        });

        // Ok gets a null listener here because its real listener is attached in onShow.
        final AlertDialog objAlertDialog = new AlertDialog.Builder(this).setTitle("Filter Options").setView(objDialogView)
                .setPositiveButton("Ok", null).setNegativeButton("Cancel", null).create();
        objAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Set here so that a rejected range keeps the dialog open.
                objAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Constant.getDays decides whether the range is allowed. On true, the
                        // copies become the real dates, the currency is read from the spinner, the
                        // dialog closes and the list is fetched again.
                        if (Constant.getDays(arrstrDates[0], arrstrDates[1])) {
                            strFromDate = arrstrDates[0];
                            strToDate = arrstrDates[1];
                            // With no currencies the spinner has no items, so the current id is
                            // kept instead of being read from an empty list.
                            if (arrobjCurrency.size() > 0) {
                                intSelectedCurrencyId = arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getIntId();
                            }
                            objAlertDialog.dismiss();
                            fetchPassengerBookingHistory();
                        } else {
                            Toast.makeText(AgentPassengerBookingHistoryActivity.this, "You can view maximum 4 days bookings.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        objAlertDialog.show();
    }

    private void pickDate(final String[] arrstrDates, final int intIndex, final TextView txtDate) {
        // The picker starts on the date currently held at intIndex; if that string cannot be
        // parsed, it opens on today instead.
        final Calendar objCalendar = Calendar.getInstance();
        try {
            objCalendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(arrstrDates[intIndex]));
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar's, so they pass straight through:
                // a March day arrives as month 2 and formats as -03-.
                objCalendar.set(year, month, dayOfMonth);
                // Writes only the working copy and the dialog's label, not the activity fields.
                arrstrDates[intIndex] = new SimpleDateFormat("yyyy-MM-dd").format(objCalendar.getTime());
                txtDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", arrstrDates[intIndex]));
            }
        }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Bound from the layout; does the same as pressing back.
     */
    public void backToPreviousPage(View view) {
        onBackPressed();
    }
}
