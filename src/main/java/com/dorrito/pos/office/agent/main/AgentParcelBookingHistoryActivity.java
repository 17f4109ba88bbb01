/*
 * Shows the logged-in agent's parcel bookings for a chosen date range and currency, and lets the
 * user narrow that range through a filter dialog. onCreate loads the currency list from shared
 * preferences and sets both dates to today. It then fires the history request and starts
 * ParcelSetting, which stores receipt settings in the same preferences. The history response is
 * parsed into Parcel and ParcelItem objects, and updateUI shows either the list or the no-data
 * text. The filter dialog writes strFromDate, strToDate and intSelectedCurrencyId and then re-runs
 * the request, while onResume copies intPrintCount into the row at intPosition.
 */
package com.dorrito.pos.office.agent.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.agent.adapter.AgentParcelBookingAdapter;
import com.dorrito.pos.office.agent.interfaces.AgentCallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.Parcel;
import com.dorrito.pos.office.model.ParcelItem;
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

public class AgentParcelBookingHistoryActivity extends AppCompatActivity {

    private LinearLayout linearLayoutHeader;
    private TextView txtNoData;
    /**
     * Replaced with a fresh list on every successful server response and null until the first one
     * arrives, which is why intPosition starts at -1.
     */
    private List<Parcel> arrobjParcels;
    private ListView listViewParcelBooking;
    private TextView txtConductorName;
    private RelativeLayout progressBarCenter;
    /**
     * Rebuilt by updateUI each time a non-empty list arrives; onResume calls notifyDataSetChanged
     * on it after patching one parcel.
     */
    AgentParcelBookingAdapter objParcelBookingAdapter;
    private TextView txtTripName;
    /**
     * Being public static, these can be written from outside this instance; onResume copies
     * intPrintCount into the parcel at index intPosition, and -1 means there is nothing to apply.
     */
    public static int intPrintCount, intPosition;
    /**
     * Shared by both date pickers: the from-date click recreates it, the to-date click reseeds it
     * from strFromDate, and each picker's callback writes the chosen day back into it.
     */
    private Calendar objCalendar;
    /**
     * Spinner source for the filter dialog, built from the stored "currency_detail" JSON, with the
     * currency id as id and its code as the displayed name.
     */
    private ArrayList<Common> arrobjCurrency;
    /**
     * Sent as "currencyId" in every history request; starts from "company_currency_id" (0 when
     * absent) and changes only when the filter dialog's OK is accepted.
     */
    private int intSelectedCurrencyId;
    private SharedPreferences objSharedPreferences;
    private String strTripCode = "---";
    /**
     * Kept as yyyy-MM-dd text because the request body carries that form and the pickers parse it
     * back; the dialog treats an empty value as unset and shows a placeholder.
     */
    String strFromDate = "", strToDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcel_booking_history_agent);
        listViewParcelBooking = findViewById(R.id.listview_parcel_booking_history);
        linearLayoutHeader = findViewById(R.id.linear_layout_parcel_booking_history_header);
        txtNoData = findViewById(R.id.txt_no_data_parcel_booking_history);
        txtConductorName = findViewById(R.id.txt_conductor_name);
        txtTripName = findViewById(R.id.txt_trip_name);
        progressBarCenter = findViewById(R.id.progress_bar_center);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);

        // If "currency_detail" is absent, the default "" is not a JSON array, so the constructor
        // throws; the currency list was already created and stays empty, and the stored currency
        // id is still used.
        try {
            intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id", 0);
            arrobjCurrency = new ArrayList<>();
            JSONArray arrJsonCurrencyDetail = new JSONArray(objSharedPreferences.getString("currency_detail", ""));

            for (int i = 0; i < arrJsonCurrencyDetail.length(); i++) {
                Common objCommonCurrency = new Common();
                objCommonCurrency.setIntId(arrJsonCurrencyDetail.getJSONObject(i).getInt("id"));
                objCommonCurrency.setStrName(arrJsonCurrencyDetail.getJSONObject(i).getString("code"));
                arrobjCurrency.add(objCommonCurrency);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both dates default to today, so the first request covers a single day.
        objCalendar = Calendar.getInstance();
        strFromDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        strToDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // onResume runs right after onCreate, before any response has filled arrobjParcels; -1
        // makes it skip the row patch.
        intPosition = -1;

        // The call returns at once because the request is enqueued; the settings task started next
        // runs separately, and neither waits for the other.
        fetchParcelBookingHistory();

        //Get Parcel Setting
        new ParcelSetting(AgentParcelBookingHistoryActivity.this).execute();

    }

    @Override
    protected void onResume() {
        super.onResume();
        //Refresh Adapter
        System.out.println("Final Position==>" + intPosition);
        // Only a non-negative index is applied; updateUI resets it to -1 whenever a list is shown,
        // so an index taken from an older list is not applied to a newer one.
        if (intPosition >= 0) {
            Parcel objParcel = arrobjParcels.get(intPosition);
            objParcel.setIntPrintCount(intPrintCount);
            // The parcel was changed in place, so set only puts the same object back;
            // notifyDataSetChanged then makes the list view redraw the new print count.
            arrobjParcels.set(intPosition, objParcel);
            objParcelBookingAdapter.notifyDataSetChanged();
        }
    }

    /* Get Parcel Settings */
    private class ParcelSetting extends AsyncTask<Void, Void, Void> {
        /**
         * Kept so the response parser can be given a Context from the background thread.
         */
        private Context objContext;
        private SharedPreferences objSharedPreferences;

        /**
         * Reads the same "pos_office_preferences" file the activity uses, so values saved here are
         * visible to the rest of the app through that file.
         */
        public ParcelSetting(Context objContext) {
            this.objContext = objContext;
            objSharedPreferences = objContext.getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            AgentCallApi callApi = RetrofitClient.getClient().create(AgentCallApi.class);
            // Relaxes the StrictMode thread policy for the thread running this task on releases
            // newer than Gingerbread.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // The token is sent as the first argument, the same way the history request sends it.
            Call<ResponseBody> objCall = callApi.getParcelSetting(objSharedPreferences.getString("api_token", ""));

            try {
                // execute() blocks this background thread until the response arrives, unlike the
                // enqueue used by fetchParcelBookingHistory.
                Response<ResponseBody> objResponse = objCall.execute();

                String strParseResponse = Constant.getParseResponse(objContext, objResponse);
                JSONObject objJsonObject = new JSONObject(strParseResponse);

                // The three optional fields default to "" so a response lacking any of them still
                // stores a value for every key.
                String strParcelCompany = "";
                String strPhoneNo = "";
                String strParcelReceiptContactDetail = "";

                if (objJsonObject.has("parcel_company")) {
                    strParcelCompany = objJsonObject.getString("parcel_company");
                }
                if (objJsonObject.has("parcelReceiptContactDetail")) {
                    strParcelReceiptContactDetail = objJsonObject.getString("parcelReceiptContactDetail");
                }
                if (objJsonObject.has("phoneNo")) {
                    strPhoneNo = objJsonObject.getString("phoneNo");
                }

                // "kra_pin" is read with getString and is therefore required: if it is missing the
                // JSONException is thrown before commit, and none of the four values is saved.
                // commit writes synchronously, which is acceptable here because this code runs off
                // the main thread.
                objSharedPreferences.edit().putString("esd_pin", objJsonObject.getString("kra_pin")).putString("parcel_receipt_details", strParcelReceiptContactDetail).putString("parcel_phone", strPhoneNo).putString("parcel_company_name", strParcelCompany).commit();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Moves the passed calendar to today and returns the Monday-to-Sunday week containing it as
     * "yyyy-MM-dd - yyyy-MM-dd"; the caller's calendar is left on that Sunday.
     */
    public static String getCurrentWeek(Calendar calendar) {
        calendar.setTime(new Date());

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. For Wednesday (4) the difference is -(4-2)
        // = -2, which steps back to Monday. For Sunday it is -6, which steps back to the Monday
        // before, so Sunday counts as the last day of the week.
        int difference = -(dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - 2);

        calendar.add(Calendar.DAY_OF_YEAR, difference);
        Date firstDayOfWeek = calendar.getTime();
        // Six days after Monday is the Sunday that closes the range.
        calendar.add(Calendar.DAY_OF_YEAR, +6);
        Date lastDayOfWeek = calendar.getTime();

        return df.format(firstDayOfWeek) + " - " + df.format(lastDayOfWeek);
    }

    /**
     * Posts the current date range and currency, parses the reply into arrobjParcels and redraws
     * through updateUI; it is used both on start and after a filter is accepted.
     */
    private void fetchParcelBookingHistory() {
        try {

            // Shown before the call; the response and failure callbacks both hide it again.
            showProgressBar();

            AgentCallApi callApi = RetrofitClient.getClient().create(AgentCallApi.class);

            // Keys "start", "end" and "currencyId" form the body; put only throws for invalid
            // values, which is what the outer catch handles.
            JSONObject objJsonObject = new JSONObject()
                    .put("start", strFromDate)
                    .put("end", strToDate)
                    .put("currencyId", intSelectedCurrencyId);
            System.out.println("Final Param==>" + objJsonObject.toString());
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());
            Call<ResponseBody> objCall = callApi.getParcelBookingHistory(objSharedPreferences.getString("api_token", ""), objRequestBody);

            // Retrofit on Android delivers enqueue callbacks on the main thread, so the views can
            // be updated directly here.
            objCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A new list is assigned before parsing, so if parsing stops part-way the
                    // entries parsed so far are still shown.
                    arrobjParcels = new ArrayList<>();

                    try {
                        String strParseResponse = Constant.getParseResponse(AgentParcelBookingHistoryActivity.this, response);
                        JSONObject objJsonObject = new JSONObject(strParseResponse);

                        // "bookingList" is required; each entry wraps all its fields in a "parcel"
                        // object, and every field read with getString below must be present or the
                        // whole loop stops.
                        JSONArray arrJsonParcels = objJsonObject.getJSONArray("bookingList");

                        for (int i = 0; i < arrJsonParcels.length(); i++) {
                            Parcel objParcels = new Parcel();
                            objParcels.setStrBookingId(arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getString("bookingId"));
                            objParcels.setStrSenderName(arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getString("senderName"));
                            objParcels.setStrSenderPhone(arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getString("senderPhone"));
                            objParcels.setStrReceiverName(arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getString("toName"));
                            objParcels.setStrReceiverPhone(arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getString("toPhone"));
                            objParcels.setStrBookingDate(arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getString("createdDate"));
                            objParcels.setStrPickUpDate(arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getString("booking_date"));
                            objParcels.setStrSourceCity(arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getString("pickup_id"));
                            objParcels.setStrDestinationCity(arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getString("return_id"));
                            objParcels.setStrPickUpLocation(arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getString("pickupLocationId"));
                            objParcels.setStrDropLocation(arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getString("dropLocationId"));
                            objParcels.setStrSubTotal(arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getString("subTotal"));
                            objParcels.setStrTax(arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getString("tax"));
                            objParcels.setStrDiscount(arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getString("discount"));
                            objParcels.setStrVoucherAmount(arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getString("voucherAmount"));
                            objParcels.setStrGrandTotal(arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getString("grandTotalcost"));
                            objParcels.setStrBookingLocation(arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getString("latitude_longitude"));
                            objParcels.setStrBookedType(arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getString("bookedType"));
                            objParcels.setStrPaymentMethod(arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getString("payment_method"));
                            objParcels.setStrPaymentStatus(arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getString("payment_status"));
                            objParcels.setStrCurrencyType(arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getString("currencyType"));
                            // The count arrives as a string; a non-numeric value throws
                            // NumberFormatException, which the catch below also handles.
                            objParcels.setIntPrintCount(Integer.parseInt(arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getString("print_count")));
                            // "esd_sign" is the one optional parcel field and falls back to "".
                            if (arrJsonParcels.getJSONObject(i).getJSONObject("parcel").has("esd_sign")) {
                                objParcels.setStrESDSign(arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getString("esd_sign"));
                            } else {
                                objParcels.setStrESDSign("");
                            }

                            // Parcel Items
                            JSONArray arrJsonParcelItems = arrJsonParcels.getJSONObject(i).getJSONObject("parcel").getJSONArray("parcelItems");
                            List<ParcelItem> arrobjParcelItems = new ArrayList<>();

                            for (int j = 0; j < arrJsonParcelItems.length(); j++) {

                                ParcelItem objParcelItem = new ParcelItem();
                                // Each numeric item field is sent as text and parsed as int, so a
                                // decimal string such as "10.5" throws NumberFormatException and
                                // ends parsing at this parcel.
                                objParcelItem.setIntId(Integer.parseInt(arrJsonParcelItems.getJSONObject(j).getString("id")));
                                objParcelItem.setStrType(arrJsonParcelItems.getJSONObject(j).getString("type"));
                                objParcelItem.setStrItemName(arrJsonParcelItems.getJSONObject(j).getString("name"));
                                // The "weight" value is stored as the quantity, while the actual
                                // weight is kept separately as text from "itemActualWeight".
                                objParcelItem.setIntQty(Integer.parseInt(arrJsonParcelItems.getJSONObject(j).getString("weight")));
                                objParcelItem.setIntCost(Integer.parseInt(arrJsonParcelItems.getJSONObject(j).getString("cost")));
                                objParcelItem.setStrStatus(arrJsonParcelItems.getJSONObject(j).getString("status"));
                                objParcelItem.setStrItemClass(arrJsonParcelItems.getJSONObject(j).getString("itemClass"));
                                objParcelItem.setStrItemWeight(arrJsonParcelItems.getJSONObject(j).getString("itemActualWeight"));
                                objParcelItem.setIntCheckIn(Integer.parseInt(arrJsonParcelItems.getJSONObject(j).getString("checkIn")));
                                objParcelItem.setIntCheckOut(Integer.parseInt(arrJsonParcelItems.getJSONObject(j).getString("checkOut")));

                                objParcelItem.setIntClearance(Integer.parseInt(arrJsonParcelItems.getJSONObject(j).getString("clearance_amount")));
                                objParcelItem.setIntItemValue(Integer.parseInt(arrJsonParcelItems.getJSONObject(j).getString("item_value")));

                                objParcelItem.setStrCheckInLocation(arrJsonParcelItems.getJSONObject(j).getString("checkInLatLong"));
                                objParcelItem.setStrCheckOutLocation(arrJsonParcelItems.getJSONObject(j).getString("checkOutLatLong"));

                                arrobjParcelItems.add(objParcelItem);
                            }
                            // Items are attached before the parcel is added, so a parcel that
                            // fails within its item loop is never added to the list.
                            objParcels.setArrobjParcelItems(arrobjParcelItems);

                            arrobjParcels.add(objParcels);
                        }
                        updateUI();
                        hideProgressBar();
                    } catch (JSONException | NumberFormatException e) {
                        hideProgressBar();
                        updateUI();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressBar();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the user and trip labels from preferences and then shows either the list or the
     * no-data text depending on arrobjParcels.
     */
    private void updateUI() {

        SpannableString objSpanUserName = new SpannableString("User Name: ");
        // Only the label is bold; the value appended after it keeps the default style.
        objSpanUserName.setSpan(new StyleSpan(Typeface.BOLD), 0, objSpanUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString objSpanUserNameValue = new SpannableString(objSharedPreferences.getString("user_name", ""));
        SpannableStringBuilder objSpannableSuccessText = new SpannableStringBuilder();
        objSpannableSuccessText.append(objSpanUserName).append(objSpanUserNameValue);
        txtConductorName.setText(objSpannableSuccessText);

        SpannableString objSpanTrip = new SpannableString("Trip Name: ");
        objSpanTrip.setSpan(new StyleSpan(Typeface.BOLD), 0, objSpanTrip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString objSpanTripValue = new SpannableString(objSharedPreferences.getString("trip_code", ""));
        // The trip code from preferences is shown in red after the bold label.
        objSpanTripValue.setSpan(new ForegroundColorSpan(Color.RED), 0, objSpanTripValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder objSpannableSuccessTripText = new SpannableStringBuilder();
        objSpannableSuccessTripText.append(objSpanTrip).append(objSpanTripValue);

        txtTripName.setText(objSpannableSuccessTripText);
        if (arrobjParcels.size() > 0) {
            txtNoData.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            listViewParcelBooking.setVisibility(View.VISIBLE);

            // A new adapter is built for the new list, so any index held from the old one is
            // cleared.
            intPosition = -1;

            // The adapter is given this list and the passenger_manifest_list_item row layout.
            objParcelBookingAdapter = new AgentParcelBookingAdapter(this, R.layout.passenger_manifest_list_item, arrobjParcels);
            listViewParcelBooking.setAdapter(objParcelBookingAdapter);
        } else {
            intPosition = -1;
            txtNoData.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.GONE);
            listViewParcelBooking.setVisibility(View.GONE);
        }
    }

    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Builds the filter dialog each time it is opened. Picked dates are written to strFromDate and
     * strToDate as soon as they are chosen, so they stay in those fields after Cancel and are used
     * by the next fetch.
     */
    public void openParcelFilterDialog(View view) {
        AlertDialog.Builder objDialog = new AlertDialog.Builder(AgentParcelBookingHistoryActivity.this);
        objDialog.setTitle("Filter Options");
        // Not cancelable, so only the two buttons close the dialog.
        objDialog.setCancelable(false);
        View objDialogView = getLayoutInflater().inflate(R.layout.select_date_range_dialog_agent, null);

        final Spinner spinnerCurrency = objDialogView.findViewById(R.id.spinner_currency_dialog);

        final TextView from = objDialogView.findViewById(R.id.txt_from_date);
        final TextView to = objDialogView.findViewById(R.id.txt_to_date);

        RelativeLayout relativeLayoutFromDate = objDialogView.findViewById(R.id.relative_layout_from_date);
        RelativeLayout relativeLayoutToDate = objDialogView.findViewById(R.id.relative_layout_to_date);

        objDialog.setView(objDialogView);

        // Stored dates are shown through Constant.getAppFormatDate, and an empty value shows the
        // dashed placeholder instead.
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

        ArrayAdapter<Common> objCurrencyAdapter = new ArrayAdapter<>(AgentParcelBookingHistoryActivity.this, android.R.layout.simple_spinner_item, arrobjCurrency);
        objCurrencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerCurrency.setAdapter(objCurrencyAdapter);

        // Preselects the stored currency; with no match the spinner keeps its first item.
        for (int i = 0; i < arrobjCurrency.size(); i++) {
            if (arrobjCurrency.get(i).getIntId() == intSelectedCurrencyId) {
                spinnerCurrency.setSelection(i);
            }
        }

        relativeLayoutFromDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The from-date picker opens on the current from date; if that text fails to
                // parse, the calendar stays on today.
                objCalendar = Calendar.getInstance();
                if (strFromDate.length() > 0) {
                    Date strDate;
                    try {
                        strDate = new SimpleDateFormat("yyyy-MM-dd").parse(strFromDate);
                        objCalendar.setTime(strDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                new DatePickerDialog(AgentParcelBookingHistoryActivity.this, new DatePickerDialog.OnDateSetListener() {
                    // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is
                    // passed through unchanged.
                    public void onDateSet(DatePicker currentDate, int year, int monthOfYear, int dayOfMonth) {
                        objCalendar.set(Calendar.YEAR, year);
                        objCalendar.set(Calendar.MONTH, monthOfYear);
                        objCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        strFromDate = dateFormat.format(objCalendar.getTime());
                        from.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
                    }

                }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        relativeLayoutToDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // A to-date can be picked only after a from-date exists, because the picker's
                // lower bound comes from it.
                if (strFromDate.length() > 0) {
                    objCalendar.set(Calendar.YEAR, Integer.parseInt(strFromDate.split("-")[0]));
                    // The yyyy-MM-dd text is split on "-"; a month part of "03" parses to 3 and
                    // becomes 2, Calendar's zero-based March.
                    objCalendar.set(Calendar.MONTH, Integer.parseInt(strFromDate.split("-")[1]) - 1);
                    objCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strFromDate.split("-")[2]));
                    DatePickerDialog objDatePickerDialog = new DatePickerDialog(AgentParcelBookingHistoryActivity.this, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker currentDate, int year, int monthOfYear, int dayOfMonth) {

                            objCalendar.set(Calendar.YEAR, year);
                            objCalendar.set(Calendar.MONTH, monthOfYear);
                            objCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            strToDate = dateFormat.format(objCalendar.getTime());
                            to.setText(Constant.getAppFormatDate("yyyy-MM-dd", strToDate));
                        }
                    }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DAY_OF_MONTH));

                    // The minimum is the from date, so the picker does not offer a to-date earlier
                    // than it.
                    objDatePickerDialog.getDatePicker().setMinDate(objCalendar.getTimeInMillis());
                    objDatePickerDialog.show();


                } else {
                    Toast.makeText(AgentParcelBookingHistoryActivity.this, "Select From Date", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A null listener is passed here and the real handler is attached in onShow, because the
        // default button handling would dismiss the dialog even when the range is rejected.
        objDialog.setPositiveButton("Ok", null);

        objDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        final AlertDialog objAlertDialog = objDialog.create();
        objAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {

                // The positive button exists only once the dialog is shown, which is why it is
                // looked up inside onShow.
                Button objOkButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);

                objOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // When Constant.getDays accepts the pair, the dialog closes and the
                        // history is fetched again; otherwise the toast is shown and the dialog
                        // stays open for another choice.
                        if (Constant.getDays(strFromDate, strToDate)) {
                            dialog.cancel();
                            // getSelectedItemPosition returns -1 when nothing is selected, for
                            // example with an empty currency list, and then the previous currency
                            // id is kept.
                            if (spinnerCurrency.getSelectedItemPosition() >= 0) {
                                intSelectedCurrencyId = arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getIntId();
                            }
                            fetchParcelBookingHistory();
                        } else {
                            Toast.makeText(AgentParcelBookingHistoryActivity.this, "You can view maximum 4 days parcel bookings.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        objAlertDialog.show();

    }

    /**
     * Used as a view click target and follows the same path as the system back key.
     */
    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    public void goToDashboard(View view) {
        Intent intent = new Intent(AgentParcelBookingHistoryActivity.this, AgentDashboardActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task's back stack, so the dashboard becomes its
        // root and back from there does not return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // finish runs after the default back handling, so this screen is closed in either case.
        super.onBackPressed();
        finish();
    }
}
