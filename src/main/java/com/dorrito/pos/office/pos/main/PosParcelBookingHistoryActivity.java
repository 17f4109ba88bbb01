/*
 * Loads today's parcel bookings from the POS API, turns each JSON booking into a Parcel with its
 * ParcelItem list, and shows them in a list under bold user-name and trip-name header lines.
 * onCreate binds the views, clears the pending row index and starts three independent requests:
 * the history fetch, a print-permission fetch that stores two boolean flags in shared preferences,
 * and a ParcelSetting task. The public static intPosition and intPrintCount let a row's print
 * count be patched on return: when onResume finds a row index of 0 or more, it copies
 * intPrintCount into that parcel and redraws the list.
 */
package com.dorrito.pos.office.pos.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.model.Parcel;
import com.dorrito.pos.office.model.ParcelItem;
import com.dorrito.pos.office.pos.adapter.PosParcelBookingAdapter;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.util.ParcelSetting;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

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

public class PosParcelBookingHistoryActivity extends AppCompatActivity {

    private ListView listViewParcelBooking;
    private LinearLayout linearLayoutHeader;
    /**
     * Stays null until the first history response arrives, and each response replaces it with a
     * new list, so onResume may only index it once a response has been handled.
     */
    private List<Parcel> arrobjParcels;
    private TextView txtNoData, txtConductorName, txtTripName;
    private SharedPreferences objSharedPreferences;
    private String strTripCode = "---";
    private RelativeLayout progressBarCenter;
    /**
     * intPosition of -1 means no print count is waiting to be applied. Within this class it is
     * only ever set to -1.
     */
    public static int intPrintCount = 0, intPosition = 0;

    /**
     * Created only in updateUI and only for a non-empty list, so onResume's refresh needs a list
     * that has already been shown.
     */
    PosParcelBookingAdapter objParcelBookingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcel_booking_history_pos);

        listViewParcelBooking = findViewById(R.id.listview_parcel_booking_history);
        linearLayoutHeader = findViewById(R.id.linear_layout_parcel_booking_history_header);
        txtNoData = findViewById(R.id.txt_no_data_parcel_booking_history);
        txtConductorName = findViewById(R.id.txt_conductor_name);
        txtTripName = findViewById(R.id.txt_trip_name);
        progressBarCenter = findViewById(R.id.progress_bar_center);

        // Supplies api_token, user_name and trip_code, and receives the two duplicate-print flags
        // written by UpdatePrintPermission.
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);

        // Cleared before the asynchronous fetch, so the onResume that follows onCreate skips the
        // patch while arrobjParcels is still null.
        intPosition = -1;

        fetchParcelBookingHistory();

        // None of these three requests waits for another, and their callbacks may arrive in any
        // order.
        new UpdatePrintPermission().execute();
        new ParcelSetting(PosParcelBookingHistoryActivity.this).execute();
    }
    @Override
    protected void onResume() {
        super.onResume();

        System.out.println("Final Position==>"+intPosition);

        // Example: with intPosition 2 and intPrintCount 3, the third parcel's print count becomes
        // 3 and the adapter redraws it.
        if (intPosition >= 0){

            Parcel mParcel = arrobjParcels.get(intPosition);
            mParcel.setIntPrintCount(intPrintCount);
            // This stores the same object back at its index, so the list already held the change
            // made by the setter.
            arrobjParcels.set(intPosition, mParcel);

            objParcelBookingAdapter.notifyDataSetChanged();
        }
    }

    private void fetchParcelBookingHistory() {

        try {

            // Hidden again by onFailure and by both the success and the parse-error path of
            // onResponse.
            showProgressBar();

            PosCallApi objPosCallApi = RetrofitClient.getClient().create(PosCallApi.class);

            // The body has the form {"date":"yyyy-MM-dd"}, with today's date taken from the device
            // clock and default time zone.
            JSONObject jsonObject = new JSONObject().put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

            // A missing token is sent as an empty string rather than skipping the call.
            objPosCallApi.getParcelBookingHistoryPos(objSharedPreferences.getString("api_token", ""), requestBody).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // Built before parsing, so if parsing stops partway, the bookings added before
                    // the failure are still shown by updateUI in the catch block.
                    arrobjParcels = new ArrayList<>();

                    try {

                        String strResponse = Constant.getParseResponse(PosParcelBookingHistoryActivity.this, response);
                        JSONObject objJsonObject = new JSONObject(strResponse);
                        // A missing bookingList key throws JSONException, leaving the list empty,
                        // so the no-data text is shown.
                        JSONArray jsonArrayBookingList = objJsonObject.getJSONArray("bookingList");

                        for(int i = 0;i < jsonArrayBookingList.length();i++){

                            Parcel objParcel = new Parcel();

                            objParcel.setStrBookingId(jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").getString("bookingId"));
                            objParcel.setStrSenderName(jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").getString("senderName"));
                            objParcel.setStrSenderPhone(jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").getString("senderPhone"));
                            objParcel.setStrReceiverName(jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").getString("toName"));
                            objParcel.setStrReceiverPhone(jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").getString("toPhone"));
                            objParcel.setStrBookingDate(jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").getString("createdDate"));
                            // The pickup, return and location fields are stored as the raw id
                            // strings from the response, not resolved to names.
                            objParcel.setStrSourceCity(jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").getString("pickup_id"));
                            objParcel.setStrDestinationCity(jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").getString("return_id"));
                            objParcel.setStrPickUpLocation(jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").getString("pickupLocationId"));
                            objParcel.setStrDropLocation(jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").getString("dropLocationId"));
                            objParcel.setStrSubTotal(jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").getString("subTotal"));
                            objParcel.setStrTax(jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").getString("tax"));
                            objParcel.setStrDiscount(jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").getString("discount"));
                            objParcel.setStrVoucherAmount(jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").getString("voucherAmount"));
                            objParcel.setStrGrandTotal(jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").getString("grandTotalcost"));
                            objParcel.setStrBookingLocation(jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").getString("latitude_longitude"));
                            objParcel.setStrBookedType(jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").getString("bookedType"));
                            objParcel.setStrPaymentMethod(jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").getString("payment_method"));
                            objParcel.setStrPaymentStatus(jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").getString("payment_status"));
                            objParcel.setStrCurrencyType(jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").getString("currencyType"));
                            // A non-numeric print_count throws NumberFormatException, which ends
                            // parsing for this booking and every later one.
                            objParcel.setIntPrintCount(Integer.parseInt(jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").getString("print_count")));

                            // esd_sign is optional, and a missing value becomes an empty string so
                            // later readers never get null.
                            if (jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").has("esd_sign")){
                                objParcel.setStrESDSign(jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").getString("esd_sign"));
                            }else{
                                objParcel.setStrESDSign("");
                            }

                            JSONArray jsonArrayParcelItems = jsonArrayBookingList.getJSONObject(i).getJSONObject("parcel").getJSONArray("parcelItems");

                            List<ParcelItem> arrobjParcelItems = new ArrayList<>();

                            for(int j = 0;j < jsonArrayParcelItems.length();j++) {

                                ParcelItem objParcelItem = new ParcelItem();
                                objParcelItem.setIntId(Integer.parseInt(jsonArrayParcelItems.getJSONObject(j).getString("id")));
                                objParcelItem.setStrType(jsonArrayParcelItems.getJSONObject(j).getString("type"));
                                objParcelItem.setStrItemName(jsonArrayParcelItems.getJSONObject(j).getString("name"));
                                // The item's weight field is parsed into the quantity, while
                                // itemActualWeight is kept separately as text.
                                objParcelItem.setIntQty(Integer.parseInt(jsonArrayParcelItems.getJSONObject(j).getString("weight")));
                                objParcelItem.setIntCost(Integer.parseInt(jsonArrayParcelItems.getJSONObject(j).getString("cost")));
                                objParcelItem.setStrStatus(jsonArrayParcelItems.getJSONObject(j).getString("status"));
                                objParcelItem.setStrItemClass(jsonArrayParcelItems.getJSONObject(j).getString("itemClass"));
                                objParcelItem.setStrItemWeight(jsonArrayParcelItems.getJSONObject(j).getString("itemActualWeight"));
                                objParcelItem.setIntCheckIn(Integer.parseInt(jsonArrayParcelItems.getJSONObject(j).getString("checkIn")));
                                objParcelItem.setIntCheckOut(Integer.parseInt(jsonArrayParcelItems.getJSONObject(j).getString("checkOut")));
                                // Each Integer.parseInt here needs whole-number text; a value such
                                // as "12.5" throws and stops the whole loop.
                                objParcelItem.setIntClearance(Integer.parseInt(jsonArrayParcelItems.getJSONObject(j).getString("clearance_amount")));
                                objParcelItem.setStrCheckInLocation(jsonArrayParcelItems.getJSONObject(j).getString("checkInLatLong"));
                                objParcelItem.setStrCheckOutLocation(jsonArrayParcelItems.getJSONObject(j).getString("checkOutLatLong"));

                                arrobjParcelItems.add(objParcelItem);

                            }

                            objParcel.setArrobjParcelItems(arrobjParcelItems);

                            arrobjParcels.add(objParcel);
                        }

                        // The list is shown before the spinner is hidden, so the new rows are in
                        // place by the time it disappears.
                        updateUI();

                        hideProgressBar();

                    } catch (JSONException | NumberFormatException e) {

                        // The header lines and the empty-or-list state are still refreshed,
                        // showing whatever was parsed before the error.
                        hideProgressBar();

                        updateUI();

                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    // updateUI is not called here, so the views keep their layout state and
                    // arrobjParcels keeps its previous value, which is null on the first load.
                    hideProgressBar();
                }
            });

        } catch (JSONException e) {
            // If building the body throws, no request is sent and the progress bar shown above
            // stays visible.
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds both header lines from preferences on every call, then picks between the list and
     * the no-data text.
     */
    private void updateUI(){

        SpannableString spannableString = new SpannableString("User Name: ");
        // Only the label is bold; the appended user name has no span.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spannableStringValue = new SpannableString(objSharedPreferences.getString("user_name", ""));
        SpannableStringBuilder cs = new SpannableStringBuilder();
        cs.append(spannableString).append(spannableStringValue);
        txtConductorName.setText(cs);

        SpannableString spannableString1 = new SpannableString("Trip Name: ");
        spannableString1.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spannableStringValue1 = new SpannableString(objSharedPreferences.getString("trip_code", ""));
        // The trip code value is drawn in red after a bold label.
        spannableStringValue1.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableStringValue1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder cs1 = new SpannableStringBuilder();
        cs1.append(spannableString1).append(spannableStringValue1);
        txtTripName.setText(cs1);


        // A non-empty list shows the header row and list and hides the no-data text; an empty list
        // does the reverse.
        if(arrobjParcels.size()>0) {

            txtNoData.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            listViewParcelBooking.setVisibility(View.VISIBLE);

            // The adapter is rebuilt over a new list, so any pending index is dropped rather than
            // applied to whichever parcel now sits at that position.
            intPosition = -1;

            objParcelBookingAdapter = new PosParcelBookingAdapter(PosParcelBookingHistoryActivity.this, R.layout.passenger_manifest_list_item, arrobjParcels);

            listViewParcelBooking.setAdapter(objParcelBookingAdapter);

        }else{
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
     * Despite running in the background, doInBackground only enqueues the Retrofit call, and the
     * response is handled in the callback, not in this task.
     */
    private class UpdatePrintPermission extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            PosCallApi objPosCallApi = RetrofitClient.getClient().create(PosCallApi.class);

            objPosCallApi.fetchPrintPermissionPos(objSharedPreferences.getString("api_token", "")).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {

                        String strResponse = Constant.getParseResponse(PosParcelBookingHistoryActivity.this, response);
                        JSONObject objJsonObject = new JSONObject(strResponse);

                        // Any positive count sets the flag and zero or less clears it. A missing
                        // key throws JSONException before the parcel flag is written, leaving it
                        // at its earlier value.
                        if (objJsonObject.getInt("duplicate_ticket_print")>0){

                            // commit writes synchronously, so the flag is stored before the
                            // callback returns.
                            objSharedPreferences.edit().putBoolean("duplicate_print_flag",true).commit();
                        }else{

                            objSharedPreferences.edit().putBoolean("duplicate_print_flag",false).commit();
                        }

                        if (objJsonObject.getInt("duplicate_parcel_print")>0){

                            objSharedPreferences.edit().putBoolean("parcel_duplicate_print_flag",true).commit();
                        }else{

                            objSharedPreferences.edit().putBoolean("parcel_duplicate_print_flag",false).commit();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // On failure both flags keep whatever values were stored earlier.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });

            // Returns as soon as the call is queued, so the task ends before the permission
            // response arrives.
            return null;
        }
    }

    /**
     * The View parameter matches the signature of a layout onClick handler.
     */
    public void backToPreviousPage(View view){
        onBackPressed();
    }

    public void goToDashboard(View view) {
        Intent intent = new Intent(PosParcelBookingHistoryActivity.this, PosDashboardActivity.class);
        // CLEAR_TASK with NEW_TASK removes this activity and everything else in its task, so the
        // dashboard opens as the only screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
