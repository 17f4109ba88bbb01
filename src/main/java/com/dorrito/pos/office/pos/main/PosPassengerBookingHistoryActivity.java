/*
 * Shows the passenger bookings for the conductor's trip, first from the local
 * "passenger_booking_table_pos" table and optionally from the server's booking list for today's
 * date. updateUI writes the user name and trip code headers, then either binds a list adapter or
 * shows the empty-data text. The adapter receives printer objects inherited from PosBaseActivity,
 * whose service connection is bound in onResume and unbound in onStop. When the network is up, an
 * AsyncTask fetches print permissions and stores them as duplicate-print flags in shared
 * preferences. If a background upload is running, the screen shows a notice and closes itself.
 */
package com.dorrito.pos.office.pos.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.vellatro.printer.SmitPrinter;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.pos.adapter.PosPassengerBookingAdapter;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.model.PosPassengerManifest;
import com.dorrito.pos.office.pos.service.UploadData;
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

/**
 * Printer fields and the service connection used here (mobiWirePrinter, printInterfaceService,
 * smitPrinter, serviceConnection, getPrintIntent) come from PosBaseActivity, not from this class.
 */
public class PosPassengerBookingHistoryActivity extends PosBaseActivity {
    private LinearLayout linearLayoutHeader;
    private TextView txtConductorName,txtTripName,txtNoData;
    /**
     * Starts as the stored "trip_code" preference and is replaced by the server's "tripcode" when
     * fetchPassengerBookingHistory succeeds.
     */
    private String strTripCode;
    private ListView listViewPassengerBooking;
    /**
     * Backing list for the adapter, loaded from the database in onCreate and replaced by a new
     * list on each server response.
     */
    private List<PosPassengerManifest> arrobjPassengerManifests;
    private SharedPreferences objSharedPreferences;
    private RelativeLayout progressBarCenter;
    private Context objContext;
    DatabaseHelper objDatabaseHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_booking_history_pos);
        listViewPassengerBooking=(ListView)findViewById(R.id.listview_passenger_booking_history);
        linearLayoutHeader=(LinearLayout)findViewById(R.id.linear_layout_passenger_booking_history_header);
        txtNoData=(TextView)findViewById(R.id.txt_no_data_passenger_booking_history);
        txtConductorName=(TextView)findViewById(R.id.txt_conductor_name);
        txtTripName=(TextView)findViewById(R.id.txt_trip_name);
        progressBarCenter=(RelativeLayout)findViewById(R.id.progress_bar_center);
        objSharedPreferences=getSharedPreferences("pos_office_preferences",Context.MODE_PRIVATE);
        objDatabaseHelper=new DatabaseHelper(this);
        strTripCode=objSharedPreferences.getString("trip_code","");
        // The database rows are shown at once, before any network call, so the screen has content
        // offline.
        arrobjPassengerManifests=objDatabaseHelper.getPassengerManifestOrBookingHistoryPos("passenger_booking_table_pos");
        updateUI();
        if(Constant.isNetworkAvailable(this)){
            // Print permissions are refreshed only when a network connection is available;
            // offline, the stored flags stay as they were.
            new UpdatePrintPermission().execute();
        }

        // This check runs after the list is drawn and the permission task is started, so the
        // screen may appear briefly before it closes.
        if(UploadData.boolBackgroundSync){
            Toast.makeText(this, "Data sync going on.Please check after some time.", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding in onResume pairs with the unbind in onStop, so each visible period holds
        // exactly one binding.
        bindService(getPrintIntent(),serviceConnection,BIND_AUTO_CREATE);
    }
    @Override
    protected void onStop() {
        unbindService(serviceConnection);
        super.onStop();
    }

    /**
     * Requests today's bookings as a JSON body {"date": "yyyy-MM-dd"} with the stored API token
     * and rebuilds the list from "booking_arr", taking trip-level fields from "bus_arr".
     */
    private void fetchPassengerBookingHistory(){
        try {
            showProgressBar();
            PosCallApi objPosCallApi=RetrofitClient.getClient().create(PosCallApi.class);
            JSONObject objJsonObject=new JSONObject().put("date",new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            RequestBody objRequestBody=RequestBody.create(MediaType.parse("application/json"),objJsonObject.toString());
            objPosCallApi.getPassengerBookingHistoryPos(objSharedPreferences.getString("api_token",""),objRequestBody).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The list is replaced before parsing, so a JSON error leaves it empty or
                    // partly filled and updateUI is not called, leaving the screen as it was
                    // before this response.
                    arrobjPassengerManifests=new ArrayList<>();
                    try {
                        String strResponse= Constant.getParseResponse(PosPassengerBookingHistoryActivity.this,response);
                        JSONObject objJsonObject=new JSONObject(strResponse);
                        JSONArray arrJsonArray=objJsonObject.getJSONArray("booking_arr");
                        // Trip code, departure and arrival times come from this single "bus_arr"
                        // object and are copied into every booking.
                        JSONObject jsonObject=objJsonObject.getJSONObject("bus_arr");
                        strTripCode=jsonObject.getString("tripcode");
                        PosPassengerManifest objPassengerManifest;
                        for(int i=0;i<arrJsonArray.length();i++){
                            objPassengerManifest =new PosPassengerManifest();
                            objPassengerManifest.setStrTicketId(arrJsonArray.getJSONObject(i).getString("ticketId"));
                            objPassengerManifest.setStrPassengerName(arrJsonArray.getJSONObject(i).getString("name"));
                            objPassengerManifest.setStrContactNumber(arrJsonArray.getJSONObject(i).getString("mobile"));
                            objPassengerManifest.setStrTripCode(jsonObject.getString("tripcode"));
                            // Bus title is always blank for server rows; both dropping point and
                            // destination are read from "to_location".
                            objPassengerManifest.setStrBusTitle("");
                            objPassengerManifest.setStrBoardingPoint(arrJsonArray.getJSONObject(i).getString("boardingPoint"));
                            objPassengerManifest.setStrDroppingPoint(arrJsonArray.getJSONObject(i).getString("to_location"));
                            objPassengerManifest.setStrPickUpTime(jsonObject.getString("departure_time"));
                            objPassengerManifest.setStrDropTime(jsonObject.getString("arrival_time"));
                            // A positive seat_id uses the "seat" label, e.g. seat_id "12" shows
                            // that booking's seat, while "0" or a negative id shows "ST".
                            if(Integer.parseInt(arrJsonArray.getJSONObject(i).getString("seat_id"))>0) {
                                objPassengerManifest.setStrSeatNumber(arrJsonArray.getJSONObject(i).getString("seat"));
                            }else {
                                objPassengerManifest.setStrSeatNumber("ST");
                            }
                            objPassengerManifest.setIntCheckIn(arrJsonArray.getJSONObject(i).getInt("checkIn"));
                            objPassengerManifest.setIntCheckOut(arrJsonArray.getJSONObject(i).getInt("checkOut"));
                            objPassengerManifest.setStrSource(arrJsonArray.getJSONObject(i).getString("from_location"));
                            objPassengerManifest.setStrDestination(arrJsonArray.getJSONObject(i).getString("to_location"));
                            objPassengerManifest.setStrBookingReference(arrJsonArray.getJSONObject(i).getString("booking_reference"));
                            objPassengerManifest.setStrBookingDateTime(arrJsonArray.getJSONObject(i).getString("booking_datetime"));
                            objPassengerManifest.setStrSubTotal(arrJsonArray.getJSONObject(i).getString("sub_total"));
                            objPassengerManifest.setStrTotal(arrJsonArray.getJSONObject(i).getString("total"));
                            objPassengerManifest.setStrDiscount(arrJsonArray.getJSONObject(i).getString("discount_amount"));
                            objPassengerManifest.setStrCurrencyTitle(arrJsonArray.getJSONObject(i).getString("code"));
                            objPassengerManifest.setIntCurrencyId(arrJsonArray.getJSONObject(i).getInt("currencyId"));
                            objPassengerManifest.setIntPrintCount(arrJsonArray.getJSONObject(i).getInt("print_count"));
                            arrobjPassengerManifests.add(objPassengerManifest);
                        }
                        updateUI();
                        hideProgressBar();
                    } catch (JSONException e) {
                        hideProgressBar();
                        e.printStackTrace();
                    }

                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On a network failure only the spinner is hidden; the previously displayed
                    // list stays.
                    hideProgressBar();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds both header lines and the list each time it is called; the trip code is drawn in
     * red after a bold label.
     */
    private void updateUI(){
        SpannableString spannableString=new SpannableString("User Name: ");
        spannableString.setSpan(new StyleSpan(Typeface.BOLD),0,spannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spannableText=new SpannableString(objSharedPreferences.getString("user_name",""));
        SpannableStringBuilder spannableStringBuilder=new SpannableStringBuilder();
        spannableStringBuilder.append(spannableString).append(spannableText);
        txtConductorName.setText(spannableStringBuilder);

        SpannableString spannableStringTripName=new SpannableString("Trip Name: ");
        spannableStringTripName.setSpan(new StyleSpan(Typeface.BOLD),0,spannableStringTripName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spannableTextTripName=new SpannableString(strTripCode);
        spannableTextTripName.setSpan(new ForegroundColorSpan(Color.RED),0,spannableTextTripName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder spannableStringBuilderTripName=new SpannableStringBuilder();
        spannableStringBuilderTripName.append(spannableStringTripName).append(spannableTextTripName);
        txtTripName.setText(spannableStringBuilderTripName);

        // An empty list hides the header row and list and shows the no-data text instead.
        if(arrobjPassengerManifests.size()>0){
            txtNoData.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            listViewPassengerBooking.setVisibility(View.VISIBLE);
            // A new adapter is created on every call and given the current list plus the printer
            // objects held by the base activity at that moment.
            PosPassengerBookingAdapter objPosPassengerBookingAdapter=new PosPassengerBookingAdapter(this,
                    R.layout.passenger_manifest_list_item,arrobjPassengerManifests,mobiWirePrinter,printInterfaceService);
            listViewPassengerBooking.setAdapter(objPosPassengerBookingAdapter);
        }else {
            txtNoData.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.GONE);
            listViewPassengerBooking.setVisibility(View.GONE);
        }
    }
    /**
     * Exposes the inherited smitPrinter field to callers outside this class.
     */
    public SmitPrinter getPrinterObject(){
        return smitPrinter;
    }
    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }
    public void backToPreviousPage(View view){
        onBackPressed();
    }
    public void goToDashboard(View view){
        Intent intent=new Intent(this,PosDashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Fetches print permissions and saves them as two booleans in shared preferences.
     */
    private class UpdatePrintPermission extends AsyncTask<Void,Void,Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // enqueue returns at once, so doInBackground finishes before the response arrives and
            // the callback does the work.
            RetrofitClient.getClient().create(PosCallApi.class).fetchPrintPermissionPos(objSharedPreferences.getString("api_token","")).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String strResponse=Constant.getParseResponse(PosPassengerBookingHistoryActivity.this,response);
                        JSONObject objJsonObject=new JSONObject(strResponse);
                        // Any value above zero enables the flag; zero or a negative value disables
                        // it. "duplicate_parcel_print" is mapped the same way to
                        // "parcel_duplicate_print_flag".
                        if(objJsonObject.getInt("duplicate_ticket_print")>0){
                            // commit() writes each preference synchronously before moving on.
                            objSharedPreferences.edit().putBoolean("duplicate_print_flag",true).commit();
                        }else {
                            objSharedPreferences.edit().putBoolean("duplicate_print_flag",false).commit();
                        }
                        if(objJsonObject.getInt("duplicate_parcel_print")>0){
                            objSharedPreferences.edit().putBoolean("parcel_duplicate_print_flag",true).commit();
                        }else {
                            objSharedPreferences.edit().putBoolean("parcel_duplicate_print_flag",false).commit();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
            return null;
        }
    }


}
