/*
 * Shows a server-side parcel booking history for a date range, currency and optional web or pos
 * user. onCreate loads the currency list from preferences and defaults both dates to today, then
 * calls fetchUsers. fetchUsers builds the user lists and, on success, parse failure or network
 * failure alike, calls fetchParcelBookingHistory. That method parses bookings into Parcel objects
 * and hands them to updateUI, which binds the list adapter. The filter dialog edits the shared
 * filter fields and its Ok button re-runs the history fetch, while onResume applies the public
 * static row index, print count and status flag to the row already shown.
 */
package com.dorrito.pos.office.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.ParcelBookingAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.Parcel;
import com.dorrito.pos.office.model.ParcelItem;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.ParcelSetting;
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

/**
 * This is to show customer parcel booking history
*/

public class ParcelBookingHistoryActivity extends AppCompatActivity {

    private LinearLayout linearLayoutHeader;
    private ListView listViewParcelBooking;
    private RelativeLayout progressBarCenter;
    private TextView txtNoData, txtConductorName, txtTripName;
    /**
     * Being static, these values outlive any one instance of this activity. intPosition is -1 when
     * no row needs patching; otherwise it is the list index onResume updates, and intPrintCount is
     * the value copied into that row.
     */
    public static int intPosition, intPrintCount;
    /**
     * When true, onResume marks the row at intPosition as confirmed and then clears the flag, so
     * intPosition must hold a valid index at that moment.
     */
    public static boolean boolStatusUpdated;
    /**
     * Replaced with a new list on every history response and null before the first one; onResume
     * and the adapter both read it by index.
     */
    private List<Parcel> arrobjParcels;
    ParcelBookingAdapter objParcelBookingAdapter;
    private Calendar objCalendar;
    /**
     * The web and pos lists each begin with a "Select User" placeholder and stay null if the user
     * fetch never parses.
     */
    private ArrayList<Common> arrobjCurrency, arrobjWebUsers, arrobjPosUsers;
    /**
     * strUserType is "", "web" or "pos". strUserId is empty when no user is picked and is sent
     * that way in the request body.
     */
    private String strTripCode = "---", strUserType = "", strUserId = "", strUserName = "";
    /**
     * Both dates use yyyy-MM-dd and go to the server as "start" and "end".
     */
    String strFromDate = "", strToDate = "";
    /**
     * intCount is the number of user-type spinner selection events still to be ignored; the dialog
     * sets it before the listener is attached.
     */
    private int intSelectedCurrencyId, intCount = 0;
    private SharedPreferences objSharedPreferences;
    /**
     * Adapter currently behind the user autocomplete. The item-click listener resolves positions
     * against it, so it must be the same object the view holds.
     */
    private ArrayAdapter<Common> objUserAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcel_booking_history);
        listViewParcelBooking = findViewById(R.id.listview_parcel_booking_history);
        linearLayoutHeader = findViewById(R.id.linear_layout_parcel_booking_history_header);
        txtNoData = findViewById(R.id.txt_no_data_parcel_booking_history);
        txtConductorName = findViewById(R.id.txt_conductor_name);
        txtTripName = findViewById(R.id.txt_trip_name);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);

        try {
            // Falls back to 0 when no company currency is stored, which matches no currency id in
            // the dialog's selection loop unless one has id 0.
            intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id", 0);
            arrobjCurrency = new ArrayList<>();
            // A missing "currency_detail" yields an empty string, which JSONArray rejects. Because
            // the list is created on the line above, the catch leaves it empty but not null, and
            // the filter spinner then has no entries.
            JSONArray arrObjCurrency = new JSONArray(objSharedPreferences.getString("currency_detail", ""));
            for (int i = 0; i < arrObjCurrency.length(); i++) {
                Common objCommon = new Common();
                objCommon.setIntId(arrObjCurrency.getJSONObject(i).getInt("id"));
                objCommon.setStrName(arrObjCurrency.getJSONObject(i).getString("code"));
                arrobjCurrency.add(objCommon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        objCalendar = Calendar.getInstance();
        // Both bounds default to today, so the first fetch covers a single day.
        strFromDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        strToDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Resets the static state, since values left by an earlier instance would otherwise be
        // applied in onResume to a list this instance has not loaded.
        intPosition = -1;
        boolStatusUpdated = false;
        // This call loads the users and then the history, so no separate history fetch is needed
        // here.
        fetchUsers();

        // Init parcel setting values
        ParcelSetting objParcelSetting = new ParcelSetting(ParcelBookingHistoryActivity.this);
        objParcelSetting.execute();
    }


    /**
     * Fetch users
     */
    private void fetchUsers() {
        // The bar is hidden only by the history fetch that follows on every path below.
        showProgressBar();
        CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
        Call<ResponseBody> objCall = objCallApi.getUserList(Constant.getApiHeader(ParcelBookingHistoryActivity.this));
        objCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResponse = Constant.getParseResponse(ParcelBookingHistoryActivity.this, response);
                try {
                    JSONObject objJsonObject = new JSONObject(strResponse);
                    // The lists are created only after the response text parses as an object. If a
                    // later key is missing they stay empty, without placeholders; if the whole
                    // parse fails they keep their old values, which are null on first load.
                    arrobjWebUsers = new ArrayList<>();
                    arrobjPosUsers = new ArrayList<>();
                    JSONArray arrObjWebUsers = objJsonObject.getJSONArray("web");
                    JSONArray arrObjPosUsers = objJsonObject.getJSONArray("pos");
                    // The result is discarded, but the response must still contain a "cities"
                    // array. Without it the parse throws and the history is fetched from the catch.
                    objJsonObject.getJSONArray("cities");
                    // Index 0 of each list is this placeholder with no id set from the response,
                    // so real users start at index 1.
                    arrobjWebUsers.add(new Common("Select User"));
                    arrobjPosUsers.add(new Common("Select User"));
                    for(int i = 0; i < arrObjWebUsers.length(); i++) {
                        Common objCommon = new Common();
                        objCommon.setIntId(arrObjWebUsers.getJSONObject(i).getInt("id"));
                        objCommon.setStrName(arrObjWebUsers.getJSONObject(i).getString("name"));
                        arrobjWebUsers.add(objCommon);
                    }
                    for(int i = 0; i < arrObjPosUsers.length(); i++) {
                        Common objCommon = new Common();
                        objCommon.setIntId(arrObjPosUsers.getJSONObject(i).getInt("id"));
                        objCommon.setStrName(arrObjPosUsers.getJSONObject(i).getString("name"));
                        arrobjPosUsers.add(objCommon);
                    }
                    // The history is requested only after the user lists exist, so the filter
                    // dialog can use them.
                    fetchParcelBookingHistory();
                } catch (JSONException e) {
                    e.printStackTrace();
                    fetchParcelBookingHistory();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure still loads the history; the user lists keep whatever they
                // held before.
                fetchParcelBookingHistory();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Updating the print count in list
        System.out.println("Final Position==>"+intPosition);
        // The list and adapter must already be loaded whenever intPosition is non-negative. For
        // example, with intPosition 3 and intPrintCount 2, row 3 shows a print count of 2.
        // intPosition is not reset here, so the same patch is reapplied on each resume until
        // updateUI resets it.
        if (intPosition >= 0) {
            Parcel objParcel = arrobjParcels.get(intPosition);
            objParcel.setIntPrintCount(intPrintCount);
            arrobjParcels.set(intPosition, objParcel);
            objParcelBookingAdapter.notifyDataSetChanged();
        }

        // Reads the same intPosition as the print-count update. Clearing the flag means the
        // "confirmed" status is written once per set.
        if (boolStatusUpdated) {
            Parcel objParcel = arrobjParcels.get(intPosition);
            objParcel.setStrPaymentStatus("confirmed");
            arrobjParcels.set(intPosition, objParcel);
            objParcelBookingAdapter.notifyDataSetChanged();
            boolStatusUpdated = false;
        }
    }


    // Get current week start and end date from calendar
    public static String getCurrentWeek(Calendar objCalendar) {
        Date dtStart, dtEnd;
        String strStartAndEndDate = "";
        Date date = new Date();
        objCalendar.setTime(date);
        int day = objCalendar.get(Calendar.DAY_OF_WEEK);

        // Starting the week from Monday, if Sunday making it as previous week
        objCalendar.add(Calendar.DAY_OF_YEAR, day == Calendar.SUNDAY ? -6 : 2 - day);
        dtStart = objCalendar.getTime();
        objCalendar.add(Calendar.DAY_OF_YEAR, 6);
        dtEnd = objCalendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        strStartAndEndDate = simpleDateFormat.format(dtStart) + " - " + simpleDateFormat.format(dtEnd);
        return strStartAndEndDate;
    }


    /**
     * Fetch parcel booking history
     */
    private void fetchParcelBookingHistory() {
        // Builds the request from the current filter fields, so the dialog must store its choices
        // in those fields before calling this.
        try {
            showProgressBar();
            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            // JSONObject.put declares JSONException, which is why the outer try exists; the keys
            // and values here are plain strings and an int.
            JSONObject objJsonParam = new JSONObject()
                    .put("start", strFromDate)
                    .put("end", strToDate)
                    .put("userType", strUserType)
                    .put("userId", strUserId)
                    .put("currencyId", intSelectedCurrencyId);
            System.out.println("Final Param==>"+objJsonParam.toString());
            // Sends the parameters as a JSON body rather than as query fields.
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonParam.toString());
            Call<ResponseBody> objCall = objCallApi.getParcelBookingHistory(Constant.getApiHeader(ParcelBookingHistoryActivity.this), objRequestBody);
            objCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The list is replaced before parsing and each booking is added as soon as it
                    // is complete. If a later booking fails to parse, the catch still shows the
                    // bookings parsed before it.
                    arrobjParcels = new ArrayList<>();
                    String strResponse = null;
                    try {
                        strResponse = Constant.getParseResponse(ParcelBookingHistoryActivity.this, response);
                        JSONObject objJsonObject = new JSONObject(strResponse);
                        JSONArray objJsonArray = objJsonObject.getJSONArray("bookingList");
                        for (int i = 0; i < objJsonArray.length(); i++) {
                            Parcel objParcel = new Parcel();
                            // Each key read with getString or getInt is required, and a missing
                            // one throws JSONException, ending the parse at that booking. The city
                            // and location setters receive the raw id fields.
                            objParcel.setIntId(objJsonArray.getJSONObject(i).getJSONObject("parcel").getInt("id"));
                            objParcel.setStrBookingId(objJsonArray.getJSONObject(i).getJSONObject("parcel").getString("bookingId"));
                            objParcel.setStrSenderName(objJsonArray.getJSONObject(i).getJSONObject("parcel").getString("senderName"));
                            objParcel.setStrSenderPhone(objJsonArray.getJSONObject(i).getJSONObject("parcel").getString("senderPhone"));
                            objParcel.setStrReceiverName(objJsonArray.getJSONObject(i).getJSONObject("parcel").getString("toName"));
                            objParcel.setStrReceiverPhone(objJsonArray.getJSONObject(i).getJSONObject("parcel").getString("toPhone"));
                            objParcel.setStrBookingDate(objJsonArray.getJSONObject(i).getJSONObject("parcel").getString("createdDate"));
                            objParcel.setStrPickUpDate(objJsonArray.getJSONObject(i).getJSONObject("parcel").getString("booking_date"));
                            objParcel.setStrSourceCity(objJsonArray.getJSONObject(i).getJSONObject("parcel").getString("pickup_id"));
                            objParcel.setStrDestinationCity(objJsonArray.getJSONObject(i).getJSONObject("parcel").getString("return_id"));
                            objParcel.setStrPickUpLocation(objJsonArray.getJSONObject(i).getJSONObject("parcel").getString("pickupLocationId"));
                            objParcel.setStrDropLocation(objJsonArray.getJSONObject(i).getJSONObject("parcel").getString("dropLocationId"));
                            objParcel.setStrSubTotal(objJsonArray.getJSONObject(i).getJSONObject("parcel").getString("subTotal"));
                            objParcel.setStrTax(objJsonArray.getJSONObject(i).getJSONObject("parcel").getString("tax"));
                            objParcel.setStrDiscount(objJsonArray.getJSONObject(i).getJSONObject("parcel").getString("discount"));
                            objParcel.setStrVoucherAmount(objJsonArray.getJSONObject(i).getJSONObject("parcel").getString("voucherAmount"));
                            objParcel.setStrGrandTotal(objJsonArray.getJSONObject(i).getJSONObject("parcel").getString("grandTotalcost"));
                            objParcel.setStrBookingLocation(objJsonArray.getJSONObject(i).getJSONObject("parcel").getString("latitude_longitude"));
                            objParcel.setStrBookedType(objJsonArray.getJSONObject(i).getJSONObject("parcel").getString("bookedType"));
                            objParcel.setStrPaymentMethod(objJsonArray.getJSONObject(i).getJSONObject("parcel").getString("payment_method"));
                            objParcel.setStrPaymentStatus(objJsonArray.getJSONObject(i).getJSONObject("parcel").getString("payment_status"));
                            objParcel.setStrCurrencyType(objJsonArray.getJSONObject(i).getJSONObject("parcel").getString("currencyType"));
                            // The count is read as text and parsed, so a non-integer value throws
                            // NumberFormatException, which the catch below also handles.
                            objParcel.setIntPrintCount(Integer.parseInt(objJsonArray.getJSONObject(i).getJSONObject("parcel").getString("print_count")));
                            // esd_sign is optional and defaults to an empty string.
                            if (objJsonArray.getJSONObject(i).getJSONObject("parcel").has("esd_sign"))
                                objParcel.setStrESDSign(objJsonArray.getJSONObject(i).getJSONObject("parcel").getString("esd_sign"));
                            else
                                objParcel.setStrESDSign("");

                            // Parcel items
                            JSONArray arrObjParcelItem = objJsonArray.getJSONObject(i).getJSONObject("parcel").getJSONArray("parcelItems");
                            List<ParcelItem> arrobjParcelItem = new ArrayList<>();
                            for (int k = 0; k < arrObjParcelItem.length(); k++) {
                                ParcelItem objParcelItem = new ParcelItem();
                                objParcelItem.setIntId(Integer.parseInt(arrObjParcelItem.getJSONObject(k).getString("id")));
                                objParcelItem.setStrType(arrObjParcelItem.getJSONObject(k).getString("type"));
                                objParcelItem.setStrItemName(arrObjParcelItem.getJSONObject(k).getString("name"));
                                objParcelItem.setIntQty(Integer.parseInt(arrObjParcelItem.getJSONObject(k).getString("weight")));
                                objParcelItem.setIntCost(Integer.parseInt(arrObjParcelItem.getJSONObject(k).getString("cost")));
                                objParcelItem.setStrStatus(arrObjParcelItem.getJSONObject(k).getString("status"));
                                objParcelItem.setStrItemClass(arrObjParcelItem.getJSONObject(k).getString("itemClass"));
                                objParcelItem.setStrItemWeight(arrObjParcelItem.getJSONObject(k).getString("itemActualWeight"));
                                objParcelItem.setIntCheckIn(Integer.parseInt(arrObjParcelItem.getJSONObject(k).getString("checkIn")));
                                objParcelItem.setIntCheckOut(Integer.parseInt(arrObjParcelItem.getJSONObject(k).getString("checkOut")));
                                objParcelItem.setIntClearance(Integer.parseInt(arrObjParcelItem.getJSONObject(k).getString("clearance_amount")));
                                objParcelItem.setIntItemValue(Integer.parseInt(arrObjParcelItem.getJSONObject(k).getString("item_value")));
                                objParcelItem.setStrCheckInLocation(arrObjParcelItem.getJSONObject(k).getString("checkInLatLong"));
                                objParcelItem.setStrCheckOutLocation(arrObjParcelItem.getJSONObject(k).getString("checkOutLatLong"));
                                // bus_reg_no and driverNames are optional and default to empty
                                // strings.
                                if (arrObjParcelItem.getJSONObject(k).has("bus_reg_no"))
                                    objParcelItem.setStrBusNumber(arrObjParcelItem.getJSONObject(k).getString("bus_reg_no"));
                                else
                                    objParcelItem.setStrBusNumber("");
                                if (arrObjParcelItem.getJSONObject(k).has("driverNames"))
                                    objParcelItem.setStrDriverName(arrObjParcelItem.getJSONObject(k).getString("driverNames"));
                                else
                                    objParcelItem.setStrDriverName("");
                                arrobjParcelItem.add(objParcelItem);
                            }
                            objParcel.setArrobjParcelItems(arrobjParcelItem);
                            arrobjParcels.add(objParcel);
                        }

                        // Success and failure both call updateUI and hideProgressBar, in opposite
                        // order, so the screen always reflects what was parsed.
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
                    // On a network failure the old list and views stay as they were and only the
                    // progress bar is hidden.
                    hideProgressBar();
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Update UI listview
     */
    private void updateUI() {
        // Builds a bold "User Name: " label followed by the stored user name. The trip line below
        // does the same with a red trip code, and both values come from preferences, not from the
        // response.
        SpannableString objSpannableStringConductor = new SpannableString("User Name: ");
        objSpannableStringConductor.setSpan(new StyleSpan(Typeface.BOLD), 0, objSpannableStringConductor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString objSpannableStringConductorName = new SpannableString(objSharedPreferences.getString("user_name", ""));
        SpannableStringBuilder objSpannableStringBuilderUser = new SpannableStringBuilder();
        objSpannableStringBuilderUser.append(objSpannableStringConductor).append(objSpannableStringConductorName);
        txtConductorName.setText(objSpannableStringBuilderUser);

        SpannableString objSpannableStringTrip = new SpannableString("Trip Name: ");
        objSpannableStringTrip.setSpan(new StyleSpan(Typeface.BOLD), 0, objSpannableStringTrip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString objSpannableStringTripCode = new SpannableString(objSharedPreferences.getString("trip_code", ""));
        objSpannableStringTripCode.setSpan(new ForegroundColorSpan(Color.RED), 0, objSpannableStringTripCode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder objSpannableStringBuilderTrip = new SpannableStringBuilder();
        objSpannableStringBuilderTrip.append(objSpannableStringTrip).append(objSpannableStringTripCode);
        txtTripName.setText(objSpannableStringBuilderTrip);

        // An empty list hides the header and list and shows the no-data text instead.
        if (arrobjParcels.size() > 0) {
            txtNoData.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            listViewParcelBooking.setVisibility(View.VISIBLE);
            // A new list invalidates any earlier row index, so the static state is cleared before
            // the new adapter is bound.
            intPosition = -1;
            boolStatusUpdated = false;
            // A new adapter is created on each load, and onResume notifies whichever one this
            // assigns.
            objParcelBookingAdapter = new ParcelBookingAdapter(ParcelBookingHistoryActivity.this, R.layout.passenger_manifest_list_item, arrobjParcels);
            listViewParcelBooking.setAdapter(objParcelBookingAdapter);
        } else {
            intPosition = -1;
            boolStatusUpdated = false;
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
     *  Parcel Filter Dialog
     */
    public void openParcelFilterDialog(View view) {
        AlertDialog.Builder objBuilder = new AlertDialog.Builder(ParcelBookingHistoryActivity.this);
        objBuilder.setTitle("Filter Options");
        // Touching outside does not close the dialog; only Cancel or an accepted Ok does.
        objBuilder.setCancelable(false);
        final View objLayoutView = getLayoutInflater().inflate(R.layout.select_date_range_dialog, null);
        final Spinner spinnerCurrencyDialog = objLayoutView.findViewById(R.id.spinner_currency_dialog);
        final TextView txtFromDate = objLayoutView.findViewById(R.id.txt_from_date);
        final TextView txtToDate = objLayoutView.findViewById(R.id.txt_to_date);
        final Spinner spinnerUserTypeDialog = objLayoutView.findViewById(R.id.spinner_user_type_dialog);
        final AutoCompleteTextView autoCompleteTextViewUser = objLayoutView.findViewById(R.id.autocomplete_textview_user);
        final ImageView imageViewCancelUser = objLayoutView.findViewById(R.id.img_clear_user);
        RelativeLayout relativeLayoutFromDate = objLayoutView.findViewById(R.id.relative_layout_from_date);
        RelativeLayout relativeLayoutToDate = objLayoutView.findViewById(R.id.relative_layout_to_date);

        objBuilder.setView(objLayoutView);
        // Stored dates are shown through Constant.getAppFormatDate; an empty date shows a dashed
        // placeholder.
        if (strFromDate.length() > 0)
            txtFromDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
        else
            txtFromDate.setText(("--/--/----"));
        if (strToDate.length() > 0)
            txtToDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strToDate));
        else
            txtToDate.setText(("--/--/----"));

        // Currency spinner (the list which spinner should contain i.e. items)
        ArrayAdapter<Common> objArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrobjCurrency);
        objArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrencyDialog.setAdapter(objArrayAdapter); // Set the custom adapter to the spinner


        // Selects the currency whose id matches the current one. With no match the spinner stays
        // on its first entry, and with several matches the last one wins.
        for (int i = 0; i < arrobjCurrency.size(); i++) {
            if (arrobjCurrency.get(i).getIntId() == intSelectedCurrencyId) {
                spinnerCurrencyDialog.setSelection(i);
            }
        }

        // Skips the first selection event fired while the dialog sets up the spinner
        intCount = 1;
        // Position 1 is taken to be web and position 2 pos; with no stored type the spinner stays
        // at position 0.
        if (strUserType.length() > 0) {
            if (strUserType.equalsIgnoreCase("web"))
                spinnerUserTypeDialog.setSelection(1);
            else
                spinnerUserTypeDialog.setSelection(2);
        }
        // decideUserAdapter also writes strUserType, turning anything other than web or pos into
        // "".
        objUserAdapter = decideUserAdapter(strUserType);
        autoCompleteTextViewUser.setAdapter(objUserAdapter);
        // Restores the previously picked user and shows the clear button for it.
        if (strUserId.length() > 0) {
            autoCompleteTextViewUser.setText(strUserName);
            imageViewCancelUser.setVisibility(View.VISIBLE);
        }

        // Item selected in spinner
        spinnerUserTypeDialog.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Once the setup event has been skipped, each new type choice clears the chosen
                // user and swaps in that type's list. Only an item whose text is "web" or "pos",
                // ignoring case, loads users; anything else yields the placeholder list. The type
                // field changes right away, before Ok or Cancel.
                if (intCount <= 0) {
                    String strSelectedUserType = adapterView.getItemAtPosition(position).toString();
                    strUserId = "";
                    strUserName = "";
                    autoCompleteTextViewUser.setText("");
                    imageViewCancelUser.setVisibility(View.GONE);
                    objUserAdapter = decideUserAdapter(strSelectedUserType);
                    autoCompleteTextViewUser.setAdapter(objUserAdapter);
                } else
                    intCount--;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        autoCompleteTextViewUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position refers to the adapter's filtered items, and getItem resolves it
                // against that filtered view, so the id matches the row tapped.
                strUserId = String.valueOf(objUserAdapter.getItem(position).getIntId());
                strUserName = objUserAdapter.getItem(position).getStrName();
                imageViewCancelUser.setVisibility(View.VISIBLE);
            }
        });

        // Clears only the user filter; the user type stays as chosen.
        imageViewCancelUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strUserId = "";
                strUserName = "";
                autoCompleteTextViewUser.setText("");
                imageViewCancelUser.setVisibility(View.GONE);
            }
        });


        relativeLayoutFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the current from date, or at today when it is empty or
                // cannot be parsed.
                objCalendar = Calendar.getInstance();
                if (strFromDate.length() > 0) {
                    try {
                        Date dtFromDate = new SimpleDateFormat("yyyy-MM-dd").parse(strFromDate);
                        objCalendar.setTime(dtFromDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                new DatePickerDialog(ParcelBookingHistoryActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        // DatePicker's month is 0-based like Calendar.MONTH, so it is stored
                        // without adjustment.
                        objCalendar.set(Calendar.YEAR, i);
                        objCalendar.set(Calendar.MONTH, i1);
                        objCalendar.set(Calendar.DAY_OF_MONTH, i2);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        strFromDate = simpleDateFormat.format(objCalendar.getTime());
                        txtFromDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
                    }
                }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        relativeLayoutToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs a from date, which is split as yyyy-MM-dd. The month has 1 subtracted
                // because Calendar months start at 0: month "03", day "15" sets MONTH 2 and
                // DAY_OF_MONTH 15.
                if (strFromDate.length() > 0) {
                    objCalendar.set(Calendar.YEAR, Integer.parseInt(strFromDate.split("-")[0]));
                    objCalendar.set(Calendar.MONTH, Integer.parseInt(strFromDate.split("-")[1]) - 1);
                    objCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strFromDate.split("-")[2]));
                    DatePickerDialog objDatePickerDialog = new DatePickerDialog(ParcelBookingHistoryActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                            objCalendar.set(Calendar.YEAR, i);
                            objCalendar.set(Calendar.MONTH, i1);
                            objCalendar.set(Calendar.DAY_OF_MONTH, i2);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            strToDate = simpleDateFormat.format(objCalendar.getTime());
                            txtToDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strToDate));
                        }
                    }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DAY_OF_MONTH));
                    // The to-date picker opens at the from date and cannot go earlier than it.
                    objDatePickerDialog.getDatePicker().setMinDate(objCalendar.getTimeInMillis());
                    objDatePickerDialog.show();
                } else
                    Toast.makeText(ParcelBookingHistoryActivity.this, "Select From Date", Toast.LENGTH_SHORT).show();
            }
        });


        // With a null listener the button no longer closes the dialog by itself. The real listener
        // is attached in onShow so the dialog can stay open when the range is rejected.
        objBuilder.setPositiveButton("Ok", null);
        objBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        AlertDialog dialog = objBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Constant.getDays decides whether the range is accepted; on rejection the
                        // dialog stays open and shows the four-day message. The currency is read
                        // from the spinner only on acceptance.
                        if (Constant.getDays(strFromDate, strToDate)) {
                            dialogInterface.cancel();
                            int intCurrencyPosition = spinnerCurrencyDialog.getSelectedItemPosition();
                            // The spinner returns a negative position when it has no selection,
                            // for example with an empty currency list; the previous currency id is
                            // then kept.
                            if (intCurrencyPosition >= 0)
                                intSelectedCurrencyId = arrobjCurrency.get(intCurrencyPosition).getIntId();
                            fetchParcelBookingHistory();
                        } else {
                            Toast.makeText(ParcelBookingHistoryActivity.this, "You can view maximum 4 days parcels.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        dialog.show();
    }


    /**
     * Decide user adapter
     */
    private ArrayAdapter<Common> decideUserAdapter(String strUserType) {
        // Writes the field as a side effect, so choosing a type in the dialog changes the next
        // request even before Ok is pressed.
        this.strUserType = strUserType;
        if (strUserType.equalsIgnoreCase("web"))
            return new ArrayAdapter<Common>(ParcelBookingHistoryActivity.this, android.R.layout.simple_list_item_1, arrobjWebUsers);
        else if (strUserType.equalsIgnoreCase("pos"))
            return new ArrayAdapter<Common>(ParcelBookingHistoryActivity.this, android.R.layout.simple_list_item_1, arrobjPosUsers);
        else {
            // An unknown type, such as the spinner's first entry, clears the type and returns a
            // new one-item placeholder list.
            this.strUserType = "";
            ArrayList<Common> arrobjNoData = new ArrayList<>();
            Common objCommon = new Common();
            objCommon.setStrName("Select User");
            arrobjNoData.add(objCommon);
            return new ArrayAdapter<Common>(ParcelBookingHistoryActivity.this, android.R.layout.simple_list_item_1, arrobjNoData);
        }
    }


    /**
     * Back Press
     */
    public void backToPreviousPage(View view) {
        onBackPressed();
    }


    /**
     * Go to dashboard
     */
    public void goToDashboard(View view) {
        // Clear task with new task makes the dashboard the only activity in a fresh task.
        Intent objIntent = new Intent(ParcelBookingHistoryActivity.this, DashboardActivity.class);
        objIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(objIntent);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
