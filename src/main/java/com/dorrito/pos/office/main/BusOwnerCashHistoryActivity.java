/*
 * Shows a bus owner's cash-forward history for a chosen date range and currency, with optional
 * user, driver, vehicle and trip filters, and lets one entry's deduction breakdown be viewed and
 * printed as a receipt. Loading is a chain of asynchronous requests started from init: users, then
 * vehicles and trips, then drivers, then the history itself. Each step starts the next from its
 * callback, so the filter lists are filled before the list is drawn. The filter fields on the
 * activity are shared state: the filter dialog writes them and every history request reads them.
 * Showing one entry goes through fetchCashDeduction, then openDeductionDialog, then printTicket,
 * which sends the receipt text and command bytes through PrinterActivity.SendDataByte.
 */
package com.dorrito.pos.office.main;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.graphics.Typeface;
import android.view.LayoutInflater;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.DeductionDetailAdapter;
import com.dorrito.pos.office.adapter.DeductionHistoryAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.Deduction;
import com.dorrito.pos.office.model.DeductionHistory;
import com.dorrito.pos.office.printer.Command;
import com.dorrito.pos.office.printer.PrinterCommand;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.NonScrollListView;
import com.dorrito.pos.office.util.RetrofitClient;

import java.io.UnsupportedEncodingException;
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
 * Retrofit delivers enqueue callbacks on the Android main thread, which is why the callbacks below
 * touch views and these fields directly.
 */
public class BusOwnerCashHistoryActivity extends AppCompatActivity {
    private ListView listViewHistory;
    private SharedPreferences objSharedPreferences;
    /**
     * Filled once in init from the stored currency detail, with each entry's code as its name. The
     * filter dialog's currency spinner shows this list in the same order, so a spinner position is
     * used directly as an index here.
     */
    private ArrayList<Common> arrobjCurrency;
    private ArrayList<Common> arrobjTrips;
    private ArrayList<Common> arrobjVehicle;
    /**
     * The web and pos lists both start with one shared "Select User" entry added in fetchUsers
     * ahead of the server's users. decideUserAdapter picks which list backs the user field.
     */
    private ArrayList<Common> arrobjPosUsers;
    private ArrayList<Common> arrobjWebUsers;
    /**
     * Drivers come from the driver request with no placeholder entry; the list stays empty if that
     * request fails.
     */
    private ArrayList<Common> arrobjDriver;
    private ArrayAdapter<Common> objUserAdapter;
    private ArrayAdapter<Common> objDriverAdapter;
    private ArrayAdapter<Common> objVehicleAdapter;
    private ArrayAdapter<Common> objTripAdapter;
    /**
     * Rows of the history list. Each history response replaces it with a new list, which updateUI
     * then wraps in a new adapter.
     */
    private ArrayList<DeductionHistory> arrobjDeductionHistories;
    private DeductionHistoryAdapter objDeductionHistoryAdapter;
    private Calendar objCalendar;
    /**
     * Holds "web", "pos" or empty. Only decideUserAdapter assigns it, and it is sent with every
     * history request as the user type.
     */
    private String strUserType = "";
    /**
     * Both start from the stored company currency id. The selected id changes when OK is pressed
     * in the filter dialog, while the company id is only read, to restore the selection on Clear
     * Filter.
     */
    private int intSelectedCurrencyId, intCompanyCurrencyId;
    private String strCurrencyTitle;
    /**
     * Dates are kept as yyyy-MM-dd text, the form sent with the history request and parsed back by
     * the date pickers. Both start as today.
     */
    private String strFromDate = "";
    private String strToDate = "";
    /**
     * An empty id means that filter is not set; the dialog only fills a field and shows its clear
     * icon when the matching id is non-empty.
     */
    private String strUserId = "";
    private String strUserName = "";
    private String strDriverId = "";
    private String strVehicleId = "";
    private String strTripId = "";
    private String strVehicleName = "";
    private String strTripName = "";
    private String strDriverName;
    private RelativeLayout progressBarCenter;
    private TextView txtNoData;
    private LinearLayout linearLayoutHeader;
    /**
     * Starts true and is set false only when the first command of a printout is not accepted.
     * After that, printTicket only logs the receipt for the rest of this activity's life.
     */
    private boolean boolPrinterFlag = true;
    /**
     * Turned true by updateUI, so it stays false until the first load, or the offline fallback,
     * has drawn the list.
     */
    private boolean boolInitial = false;
    /**
     * Number of spinner selection callbacks to ignore. It is set to 1 each time the filter dialog
     * opens, so the selection made while the dialog is being set up does not wipe the chosen user.
     */
    private int intCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_owner_cash_history);
        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        init();
    }

    /**
     * Reads the currencies, binds the views, sets both dates to today and starts the loading
     * chain. The lists are created empty first, so the filter dialog and updateUI have lists to
     * work with even if a request fails.
     */
    private void init() {
        try {
            // The selection starts at the company currency. strCurrencyTitle is taken from the
            // matching entry in the loop below and stays unset if no entry matches.
            intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id", 0);
            intCompanyCurrencyId = objSharedPreferences.getInt("company_currency_id",0);
            arrobjCurrency = new ArrayList<>();
            // If the stored text does not parse as a JSON array, or an entry lacks id or code, the
            // catch ends the loop. The currency list then keeps only the entries added so far, and
            // the rest of init still runs.
            JSONArray jsonArray = new JSONArray(objSharedPreferences.getString("currency_detail", ""));
            for (int i = 0; i < jsonArray.length(); i++) {
                Common objCommon = new Common();
                objCommon.setIntId(jsonArray.getJSONObject(i).getInt("id"));
                objCommon.setStrName(jsonArray.getJSONObject(i).getString("code"));
                if (jsonArray.getJSONObject(i).getInt("id") == intSelectedCurrencyId) {
                    strCurrencyTitle = jsonArray.getJSONObject(i).getString("code");
                }
                arrobjCurrency.add(objCommon);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        listViewHistory = (ListView)findViewById(R.id.listview_bus_owner_cash_history);
        linearLayoutHeader = (LinearLayout)findViewById(R.id.linear_layout_bus_owner_cash_history);
        txtNoData  = (TextView)findViewById(R.id.txt_no_data_bus_owner_cash_history);
        progressBarCenter = (RelativeLayout)findViewById(R.id.progress_bar_center);
        // Every date the request sends and the pickers parse uses this pattern: four-digit year,
        // two-digit month and two-digit day joined by dashes.
        SimpleDateFormat objDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        strFromDate = objDateFormatter.format(new Date());
        strToDate = objDateFormatter.format(new Date());

        arrobjDeductionHistories = new ArrayList<>();
        arrobjPosUsers = new ArrayList<>();
        arrobjWebUsers = new ArrayList<>();
        arrobjDriver = new ArrayList<>();
        arrobjVehicle = new ArrayList<>();
        arrobjTrips = new ArrayList<>();

        // Offline, no request is made. updateUI shows the empty state from the new empty list and
        // sets boolInitial, so the next onResume retries just the history request.
        if (Constant.isNetworkAvailable(BusOwnerCashHistoryActivity.this)) {
            fetchUsers();
        } else {
            Toast.makeText(BusOwnerCashHistoryActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            updateUI();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the resume that follows onCreate the flag is still false, because updateUI has not
        // run yet, so the chain started in init is not doubled. Later resumes reload the history
        // with the filters currently held in the fields.
        if(boolInitial){
            fetchCashForwardHistory();
        }
    }

    /**
     * First step of the loading chain. It fills the web and pos user lists from one response, then
     * calls fetchFilterData whether or not the body parsed.
     */
    private void fetchUsers() {
        showProgressBar();
        CallApi api = RetrofitClient.getClient().create(CallApi.class);
        Call<ResponseBody> call = api.getUserList(Constant.getApiHeader(this));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResponse = Constant.getParseResponse(BusOwnerCashHistoryActivity.this,response);
                try {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    arrobjWebUsers = new ArrayList<>();
                    arrobjPosUsers = new ArrayList<>();
                    // If either array is missing, getJSONArray throws before the placeholder is
                    // added, so both user lists end up empty.
                    JSONArray webJsonArray = jsonObject.getJSONArray("web");
                    JSONArray posJsonArray = jsonObject.getJSONArray("pos");
                    // One placeholder object heads both lists, so position 0 in either full user
                    // list is the placeholder, not a server user.
                    Common objCommon = new Common();
                    objCommon.setStrName("Select User");
                    arrobjWebUsers.add(objCommon);
                    arrobjPosUsers.add(objCommon);
                    for (int i = 0; i < webJsonArray.length(); i++) {
                        Common objWebCommon = new Common();
                        objWebCommon.setIntId(webJsonArray.getJSONObject(i).getInt("id"));
                        objWebCommon.setStrName(webJsonArray.getJSONObject(i).getString("name"));
                        arrobjWebUsers.add(objWebCommon);
                    }
                    for (int i = 0; i < posJsonArray.length(); i++) {
                        Common objPosCommon = new Common();
                        objPosCommon.setIntId(posJsonArray.getJSONObject(i).getInt("id"));
                        objPosCommon.setStrName(posJsonArray.getJSONObject(i).getString("name"));
                        arrobjPosUsers.add(objPosCommon);
                    }
                    // A JSONException anywhere above skips this call, and the catch below goes on
                    // with the chain.
                    fetchFilterData();
                } catch (JSONException e) {
                    e.printStackTrace();
                    fetchFilterData();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure here goes straight to drivers without the vehicle and trip
                // request, so those two lists stay as init left them, empty.
                fetchDriver();
            }
        });
    }

    /**
     * Second step. It fills vehicles from the buses array and trips from the trips array, then
     * goes on to fetchDriver after a success, a parse failure and a network failure alike.
     */
    private void fetchFilterData() {
        showProgressBar();
        CallApi api = RetrofitClient.getClient().create(CallApi.class);
        Call<ResponseBody> call = api.getBusOwnerCashHistoryFilterData(Constant.getApiHeader(BusOwnerCashHistoryActivity.this));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // New lists are made before parsing, so a parse failure leaves them empty or
                    // partly filled rather than holding results of an earlier call.
                    arrobjVehicle = new ArrayList<>();
                    arrobjTrips = new ArrayList<>();
                    String strResponse = Constant.getParseResponse(BusOwnerCashHistoryActivity.this,response);
                    JSONObject jsonObject = new JSONObject(strResponse);
                    JSONArray jsonArrayVehicle = jsonObject.getJSONArray("buses");
                    JSONArray jsonArrayTrips = jsonObject.getJSONArray("trips");
                    for (int i = 0; i < jsonArrayVehicle.length(); i++){
                        Common objCommon = new Common();
                        objCommon.setIntId(jsonArrayVehicle.getJSONObject(i).getInt("id"));
                        objCommon.setStrName(jsonArrayVehicle.getJSONObject(i).getString("name"));
                        arrobjVehicle.add(objCommon);
                    }

                    for (int i = 0; i < jsonArrayTrips.length(); i++){
                        Common objCommon = new Common();
                        objCommon.setIntId(jsonArrayTrips.getJSONObject(i).getInt("id"));
                        objCommon.setStrName(jsonArrayTrips.getJSONObject(i).getString("name"));
                        arrobjTrips.add(objCommon);
                    }
                    fetchDriver();
                } catch (JSONException e) {
                    e.printStackTrace();
                    fetchDriver();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure here goes on to the driver request, so history is still loaded.
                fetchDriver();
            }
        });
    }

    /**
     * Third step. It fills the driver list from the driverName array, whose entries carry their
     * name under that same key, and then requests the history.
     */
    private void fetchDriver() {
        showProgressBar();
        CallApi api = RetrofitClient.getClient().create(CallApi.class);
        Call<ResponseBody> call = api.getDriverList(Constant.getApiHeader(BusOwnerCashHistoryActivity.this));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResponse = Constant.getParseResponse(BusOwnerCashHistoryActivity.this,response);
                try {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    arrobjDriver = new ArrayList<>();
                    JSONArray driverJsonArray = jsonObject.getJSONArray("driverName");
                    for (int i = 0; i < driverJsonArray.length(); i++) {
                        Common objCommon = new Common();
                        objCommon.setIntId(driverJsonArray.getJSONObject(i).getInt("id"));
                        objCommon.setStrName(driverJsonArray.getJSONObject(i).getString("driverName"));
                        arrobjDriver.add(objCommon);
                    }
                    fetchCashForwardHistory();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                // A network failure still loads the history; the driver list then stays empty.
                fetchCashForwardHistory();
            }
        });
    }
    //get all cash forward history
    private void fetchCashForwardHistory() {
        // Sends every filter field as it stands, empty strings included, together with the
        // selected currency id. It runs at the end of the loading chain, from onResume, and from
        // the filter dialog's OK and Clear Filter buttons.
        showProgressBar();
        CallApi objApi = RetrofitClient.getClient().create(CallApi.class);
        System.out.println("Final params UserId=>"+strUserId+" UserType=>"+strUserType+" DriverId=>"+strDriverId+" From=>"+strFromDate+" To=>"+strToDate+" Vehicle=>"+strVehicleId+" Trip=>"+strTripId);
        Call<ResponseBody> call = objApi.getBusOwnerCashHistory(Constant.getApiHeader(BusOwnerCashHistoryActivity.this),strUserId,strUserType,strDriverId,strFromDate,strToDate,intSelectedCurrencyId,strVehicleId,strTripId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The progress layout shown by each step of the chain is hidden here, once the
                // history answer or a failure arrives.
                hideProgressBar();
                try
                {
                    String strResponse = Constant.getParseResponse(BusOwnerCashHistoryActivity.this,response);
                    // The list is replaced before parsing, so a response whose isSuccess is false
                    // leaves it empty and updateUI shows the no-data text instead of old rows.
                    arrobjDeductionHistories = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(strResponse);
                    if (jsonObject.getBoolean("isSuccess"))
                    {
                        JSONArray jsonArrayBusOwnerCashHistory = jsonObject.getJSONArray("busOwnerCashHistory");

                        for (int i = 0; i < jsonArrayBusOwnerCashHistory.length(); i++)
                        {
                            DeductionHistory objDeductionHistory = new DeductionHistory();
                            objDeductionHistory.setIntId( jsonArrayBusOwnerCashHistory.getJSONObject(i).getInt("id") );
                            objDeductionHistory.setStrGeneratedBy( jsonArrayBusOwnerCashHistory.getJSONObject(i).getString("generatedBy") );
                            objDeductionHistory.setStrForwardTo( jsonArrayBusOwnerCashHistory.getJSONObject(i).getString("cashForwardedto") );
                            objDeductionHistory.setStrAmount( jsonArrayBusOwnerCashHistory.getJSONObject(i).getString("amount") );
                            objDeductionHistory.setStrCurrencyCode( jsonArrayBusOwnerCashHistory.getJSONObject(i).getString("currencyCode") );
                            objDeductionHistory.setStrDate( jsonArrayBusOwnerCashHistory.getJSONObject(i).getString("requestDate") );
                            objDeductionHistory.setStrVehicleNumber( jsonArrayBusOwnerCashHistory.getJSONObject(i).getString("vehicleNo") );
                            objDeductionHistory.setStrStatus( jsonArrayBusOwnerCashHistory.getJSONObject(i).getString("status") );
                            objDeductionHistory.setStrTxnId( jsonArrayBusOwnerCashHistory.getJSONObject(i).getString("txnId") );
                            // Only the text "1" marks a hired bus; any other value means not
                            // hired. getString also returns a numeric 1 as its text, so both forms
                            // count.
                            if( jsonArrayBusOwnerCashHistory.getJSONObject(i).getString("isHireBus").equalsIgnoreCase("1") )
                            {
                                objDeductionHistory.setBoolIsHired(true);
                            }
                            else {
                                objDeductionHistory.setBoolIsHired(false);
                            }
                            arrobjDeductionHistories.add(objDeductionHistory);
                        }
                    }
                    updateUI();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                hideProgressBar();
            }
        });
    }

    /**
     * Switches between the list with its header and the no-data text by row count, building a new
     * adapter on each call rather than updating the old one.
     */
    private void updateUI() {
        boolInitial = true;
        if( arrobjDeductionHistories.size() > 0)
        {
            listViewHistory.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            txtNoData.setVisibility(View.GONE);
            objDeductionHistoryAdapter = new DeductionHistoryAdapter(BusOwnerCashHistoryActivity.this,R.layout.cash_deduction_history_item,arrobjDeductionHistories);
            listViewHistory.setAdapter(objDeductionHistoryAdapter);
        }
        else
        {
            listViewHistory.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests one forward's deduction breakdown by posting a JSON body that holds only forwardId.
     * On success it turns the deductionDetails array into rows, adds a total row and opens the
     * detail dialog.
     */
    public void fetchCashDeduction(final int intForwardId)
    {
        showProgressBar();
        try
        {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("forwardId",intForwardId);
            System.out.println("Final Params=>"+jsonParams.toString());
            CallApi objApi = RetrofitClient.getClient().create(CallApi.class);
            // The body goes out as raw JSON text, which is why the API method takes a RequestBody
            // rather than form fields.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),jsonParams.toString());
            Call<ResponseBody> call = objApi.getDeductionDetails(Constant.getApiHeader(BusOwnerCashHistoryActivity.this),requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try
                    {
                        hideProgressBar();
                        ArrayList<Deduction> arrobjDeductions = new ArrayList<>();
                        String strResponse = Constant.getParseResponse(BusOwnerCashHistoryActivity.this,response);
                        JSONObject jsonObject = new JSONObject(strResponse);
                        boolean isSuccess = jsonObject.getBoolean("isSuccess");
                        if( isSuccess )
                        {
                            // All header values come from the receiver object. totalAmount is the
                            // collection shown at the top of the dialog, while amount is passed on
                            // as the handover amount and fills the total row.
                            String totalAmount = jsonObject.getJSONObject("receiver").getString("totalAmount");
                            String amount      = jsonObject.getJSONObject("receiver").getString("amount");
                            String currency    = jsonObject.getJSONObject("receiver").getString("currency");
                            String date        = jsonObject.getJSONObject("receiver").getString("requestMadeDate");
                            String vehicleNumber = jsonObject.getJSONObject("receiver").getString("vehicle");
                            String collectedBy = jsonObject.getJSONObject("receiver").getString("receiver");
                            String id = jsonObject.getJSONObject("receiver").getString("id");
                            String strRouteName = jsonObject.getJSONObject("receiver").getString("routeName");
                            JSONArray jsonArray = jsonObject.getJSONArray("deductionDetails");
                            for (int i = 0; i < jsonArray.length(); i++ )
                            {
                                Deduction objDeduction = new Deduction();
                                objDeduction.setStrName( jsonArray.getJSONObject(i).getString("name") );
                                objDeduction.setStrField( jsonArray.getJSONObject(i).getString("field") );
                                objDeduction.setStrValue( jsonArray.getJSONObject(i).getString("value") );
                                arrobjDeductions.add(objDeduction);
                            }
                            // The total row is appended after all deduction rows, and printTicket
                            // relies on it being last to print it between dash lines without a
                            // number. Its name and field both read "Total given to " followed by
                            // the receiver's requestSentToType.
                            Deduction objDeductionTotal = new Deduction();
                            objDeductionTotal.setStrName( "Total given to "+jsonObject.getJSONObject("receiver").getString("requestSentToType") );
                            objDeductionTotal.setStrField( "Total given to "+jsonObject.getJSONObject("receiver").getString("requestSentToType") );
                            objDeductionTotal.setStrValue(amount);
                            arrobjDeductions.add(objDeductionTotal);
                            openDeductionDialog(totalAmount,amount,currency,date,vehicleNumber,collectedBy,id,intForwardId,arrobjDeductions,strRouteName);
                        }
                        else
                        {
                            Toast.makeText(BusOwnerCashHistoryActivity.this,"Unable to fetch information.Please try again later",Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    hideProgressBar();
                    Toast.makeText(BusOwnerCashHistoryActivity.this,"Something wen wrong. Please try again later",Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Joins a bold title in one fixed colour with a value in another colour. For example, ("No. ",
     * "0057") gives "No. 0057" with only "No. " bold. Each span covers exactly its own part, and
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps the spans from growing onto text appended next to them.
     */
    private SpannableStringBuilder getSpannableString(String strTitle, String strValue)
    {
        SpannableString objSpannableTitle = new SpannableString(strTitle);
        ForegroundColorSpan foregroundColorSpanTitle = new ForegroundColorSpan(Color.parseColor("#333333"));
        objSpannableTitle.setSpan(foregroundColorSpanTitle,0,objSpannableTitle.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        objSpannableTitle.setSpan(boldSpan,0,objSpannableTitle.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString objSpannableValue = new SpannableString(strValue);
        ForegroundColorSpan foregroundColorSpanValue = new ForegroundColorSpan(Color.parseColor("#B23D5D"));
        objSpannableValue.setSpan(foregroundColorSpanValue,0,objSpannableValue.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder objSpannableDetail = new SpannableStringBuilder();
        objSpannableDetail.append(objSpannableTitle).append(objSpannableValue);
        return objSpannableDetail;
    }

    /**
     * Fills the detail dialog from the values fetchCashDeduction parsed and wires its print button
     * to printTicket with those same values.
     */
    private void openDeductionDialog(String strTotal, String strHandoverAmount, String strCurrency, String strDate, String strVehicleNumber, String strCollectedBy, String strId, int intForwardId, final ArrayList<Deduction> arrobjDeductions, String strRouteName)
    {
        // The id is copied before the padding below, so printTicket receives the unpadded id and
        // pads it itself.
        final String strDeductionId = strId;
        AlertDialog.Builder objBuilder = new AlertDialog.Builder(BusOwnerCashHistoryActivity.this);
        LayoutInflater objLayoutInflater = getLayoutInflater();
        View objDialogView = objLayoutInflater.inflate(R.layout.deduction_details_dialog,null);
        TextView txtId = (TextView)objDialogView.findViewById(R.id.txt_id);
        TextView txtVehicleNumber = (TextView) objDialogView.findViewById(R.id.txt_vehicle_number);
        TextView txtDeductionDate = (TextView) objDialogView.findViewById(R.id.txt_deduction_date);
        TextView txtTotalCollection = (TextView) objDialogView.findViewById(R.id.txt_total_collection);
        TextView txtCollectedBy = (TextView) objDialogView.findViewById(R.id.txt_collected_by);
        NonScrollListView listViewDeductions = (NonScrollListView)objDialogView.findViewById(R.id.listview_deduction_details);
        RelativeLayout layoutRouteName = (RelativeLayout)objDialogView.findViewById(R.id.linear_layout_route_name);
        TextView txtRouteName = (TextView) objDialogView.findViewById(R.id.txt_route_name);
        View seven = objDialogView.findViewById(R.id.view_seven);
        Button btnPrint = (Button)objDialogView.findViewById(R.id.btn_print);
        objBuilder.setView(objDialogView);
        // Pads ids of two or three characters to four with leading zeros: "57" becomes "0057" and
        // "123" becomes "0123". Ids of one character, or of more than four characters, are shown
        // unchanged.
        if( strId.length() != 4)
        {
            if( strId.length()  == 3 )
            {
                strId = "0"+strId;
            }
            else if( strId.length() == 2 )
            {
                strId = "00" + strId;
            }
        }
        txtId.setText(getSpannableString("No. ",strId));
        txtVehicleNumber.setText(getSpannableString("Vehicle Number\n",strVehicleNumber));
        // Only the part before the first space is formatted, so a date followed by a time shows
        // just the day. printTicket uses the part after the space as the time.
        txtDeductionDate.setText(getSpannableString("Date: ",Constant.getAppFormatDate("yyyy-MM-dd",strDate.split(" ")[0])));
        txtTotalCollection.setText(Constant.getFormattedAmount(strTotal)+" "+strCurrency);
        txtCollectedBy.setText(getSpannableString("Collected by\n",strCollectedBy));

        // An empty route name hides both the route row and the view_seven separator, so the two
        // stay in step.
        if( strRouteName.length() > 0 )
        {
            layoutRouteName.setVisibility(View.VISIBLE);
            seven.setVisibility(View.VISIBLE);
            txtRouteName.setText(getSpannableString("Route : ",strRouteName));
        }
        else
        {
            layoutRouteName.setVisibility(View.GONE);
            seven.setVisibility(View.GONE);
        }
        // The adapter gets the same list that is later printed, including the total row appended
        // last.
        DeductionDetailAdapter objDeductionDetailAdapter = new DeductionDetailAdapter(BusOwnerCashHistoryActivity.this,R.layout.deduction_detail_list_item,arrobjDeductions,strCurrency);
        listViewDeductions.setAdapter(objDeductionDetailAdapter);

        // Anonymous listeners can only capture effectively final locals, hence these copies. strId
        // itself can't be captured because the padding above reassigns it.
        final String finalStrDate = strDate;
        final String finalStrVehicleNumber = strVehicleNumber;
        final String finalStrTotal = strTotal;
        final String finalStrCurrency = strCurrency;
        final String finalStrHandoverAmount = strHandoverAmount;
        final String finalStrCollectedBy = strCollectedBy;
        final String finalStrRouteName = strRouteName;
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printTicket(strDeductionId, finalStrDate,finalStrVehicleNumber,finalStrTotal,finalStrHandoverAmount,finalStrCurrency,finalStrCollectedBy, arrobjDeductions, finalStrRouteName);
            }
        });
        objBuilder.create().show();
    }

    /**
     * Builds the receipt as text sections, logs them, and then, unless an earlier send failed,
     * writes each section to the printer with command bytes between them. It expects strDate to
     * hold a date and a time separated by a space, and the last entry of arrobjDeductions to be
     * the total row.
     */
    public void printTicket(String strId, String strDate, String strVehicleNumber, String strTotal, String strHandoverAmount, String strCurrency, String strCollectedBy, ArrayList<Deduction> arrobjDeductions, String strRouteName)
    {
        String strHeader;
        String strEmail;
        String strNo, strDeliveryNoteReceipt;
        String strVehicleNo;
        String strTotalCollection, strDeductions;
        String strCollectedByText, strTime, strReceiverSignature, strPoweredBy;
        // Company name and email come from preferences; a missing key prints the label with
        // nothing after it.
        strHeader   = "\n" + objSharedPreferences.getString("company_name","") + "\n";
        strEmail = new StringBuilder()
                .append("Email   :" + objSharedPreferences.getString("company_email","")+"\n")
                .toString();
        // The same padding rule as the dialog, applied again because the id arrives unpadded.
        if( strId.length() != 4)
        {
            if( strId.length()  == 3 )
            {
                strId = "0"+strId;
            }
            else if( strId.length() == 2 )
            {
                strId = "00" + strId;
            }
        }
        // The first detail line joins the padded number and the day, as "No. 0057", a tab, then "
        // Date: " and the day in the app's display format.
        strNo = new StringBuilder()
                .append("No. "+strId+"\t")
                .append(" Date: "+Constant.getAppFormatDate("yyyy-MM-dd",strDate.split(" ")[0])+"\n")
                .toString();
        strVehicleNo = new StringBuilder()
                .append("Vehicle No. : "+strVehicleNumber+"\n")
                .toString();
        String strRoute = "";
        // The route line is added only when a route name exists, matching the dialog, which hides
        // its route row in the same case.
        if( strRouteName.length() > 0 )
        {
            strRoute = new StringBuilder()
                    .append("Route       : "+strRouteName+"\n")
                    .toString();
        }
        // This dash line frames both the collection line and the total row.
        String strTotalSpace = "--------------------------------\n";
        strTotalCollection = new StringBuilder()
                .append(strTotalSpace)
                .append("Collections\t\t\t").append(Constant.getFormattedAmount(strTotal)).append(" "+strCurrency+"\n")
                .append(strTotalSpace)
                .toString();
        // receipt number, vehicle, route and total collection go out as one block
        String strDetails = strNo + strVehicleNo + strRoute + strTotalCollection;
        strDeductions = "";
        // Each deduction before the last gets a numbered line. The last entry, the total row, is
        // framed by dash lines with no number and followed by a blank line. For three entries that
        // gives "1. ..." and "2. ...", then the framed total; a one-entry list prints only the
        // framed total.
        for(int i = 0 ; i < arrobjDeductions.size(); i++ )
        {
            Deduction objDeduction = arrobjDeductions.get(i);
            if ( i == arrobjDeductions.size() - 1 )
            {
                strDeductions += strTotalSpace;
                strDeductions = strDeductions + objDeduction.getStrName() + "\t" + Constant.getFormattedAmount(objDeduction.getStrValue()) + " " + strCurrency + "\n";
                strDeductions += strTotalSpace+"\n";
            }
            else
            {
                String strExtraSpace = "\t";
                // Pads names with tabs so the amounts line up. Names under 11 characters get three
                // tabs ("Fuel", 4), 11 to 16 get two ("Parking charges", 15), and over 16 get one.
                if (objDeduction.getStrName().length() < 11) {
                    strExtraSpace = "\t\t\t";
                } else if (objDeduction.getStrName().length() > 16) {
                    strExtraSpace = "\t";
                } else {
                    strExtraSpace = "\t\t";
                }
                String strSubString = new StringBuilder()
                        .append((i + 1) + ". " + objDeduction.getStrName())
                        .append(strExtraSpace).append(Constant.getFormattedAmount(objDeduction.getStrValue())).append(" " + strCurrency + "\n")
                        .toString();

                strDeductions += strSubString;
            }
        }
        strCollectedByText = new StringBuilder()
                .append("Collected By :"+strCollectedBy+"\n")
                .toString();
        // Index 1 of the split is the time after the first space, so the date value must contain a
        // space.
        strTime = new StringBuilder()
                .append("Time         :"+(strDate.split(" ")[1])+"\n\n")
                .toString();
        strReceiverSignature = "Receiver's Signature: _____________\n";
        strPoweredBy  = "--------Powered By Movexa--------\n\n";
        strDeliveryNoteReceipt = "DELIVERY NOTE/RECEIPT\n--------------------------------\n";

        // The whole receipt is written to standard output whether or not a printer is reached.
        System.out.println("=============Final Ticket===========");
        System.out.println(strHeader);
        System.out.println(strEmail);
        System.out.println(strDeliveryNoteReceipt);
        System.out.println(strDetails);
        System.out.println("DEDUCTIONS\n--------------------------------\n");
        System.out.println(strDeductions);
        System.out.println(strCollectedByText);
        System.out.println(strTime);
        System.out.println(strReceiverSignature);
        System.out.println(strPoweredBy);

        //code for printer
        if( boolPrinterFlag )
        {
            // Command.ESC_Align and Command.GS_ExclamationMark are shared arrays whose third byte
            // is changed before sends. Each setting must be written just before its send, and the
            // order of these calls fixes the layout of the printout.
            try {
                Command.ESC_Align[2] = 0x01;
                // The first send doubles as a printer check: if it returns false, nothing else is
                // sent and boolPrinterFlag turns false.
                if (PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, Command.ESC_Align)) {
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, Command.FS_NV);
                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x11;
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, Command.GS_ExclamationMark);
                    // Text goes out encoded as GBK. The catch below covers a platform without that
                    // charset, which stops the rest of the printout at that point.
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, strHeader.getBytes("GBK"));
                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x00;
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, Command.GS_ExclamationMark);
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, strEmail.getBytes("GBK"));
                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, strDeliveryNoteReceipt.getBytes("GBK"));
                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, strDetails.getBytes("GBK"));
                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, "DEDUCTIONS\n--------------------------------\n".toString().getBytes("GBK"));
                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, strDeductions.getBytes("GBK"));
                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, strCollectedByText.toString().getBytes("GBK"));

                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, strTime.toString().getBytes("GBK"));
                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, strReceiverSignature.toString().getBytes("GBK"));
                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, strPoweredBy.getBytes("GBK"));

                    // After the text, the paper is fed and cut and the printer is reset, using
                    // helper commands from PrinterCommand with the arguments as given.
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, PrinterCommand.POS_Set_PrtAndFeedPaper(30));
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, PrinterCommand.POS_Set_Cut(1));
                    PrinterActivity.SendDataByte(BusOwnerCashHistoryActivity.this, PrinterCommand.POS_Set_PrtInit());
                } else {
                    boolPrinterFlag = false;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Several steps of the loading chain show this in turn; it is hidden in the history and
     * deduction callbacks.
     */
    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Opens the filter dialog prefilled from the activity's filter fields and writes the user's
     * choices back into those fields. OK and Clear Filter then reload the history.
     */
    public void openDeductionFilter(View view) {
        AlertDialog.Builder objBuilder = new AlertDialog.Builder(BusOwnerCashHistoryActivity.this);
        objBuilder.setTitle("Filter Options");
        // Not cancelable, so the dialog closes only through its buttons; back presses and outside
        // touches are ignored.
        objBuilder.setCancelable(false);
        LayoutInflater objLayoutInflater = getLayoutInflater();
        View objDialogView = objLayoutInflater.inflate(R.layout.deduction_history_filter_dialog,null);
        final Spinner spinnerUserType = (Spinner)objDialogView.findViewById(R.id.spinner_user_type_dialog);
        final Spinner spinnerCurrency = (Spinner)objDialogView.findViewById(R.id.spinner_currency);
        final TextView txtFromDate = (TextView) objDialogView.findViewById(R.id.txt_from_date);
        final TextView txtToDate = (TextView) objDialogView.findViewById(R.id.txt_to_date);
        final AutoCompleteTextView autoCompleteTextviewUser = (AutoCompleteTextView)objDialogView.findViewById(R.id.autocomplete_textview_user);
        final AutoCompleteTextView autoCompleteTextViewDriver = (AutoCompleteTextView)objDialogView.findViewById(R.id.autocomplete_textview_driver);
        final AutoCompleteTextView autoCompleteTextviewVehicle = (AutoCompleteTextView)objDialogView.findViewById(R.id.autocomplete_textview_vehicle);
        final AutoCompleteTextView autoCompleteTextviewTrips = (AutoCompleteTextView)objDialogView.findViewById(R.id.autocomplete_textview_trips);
        final ImageView imgCancelDriver = (ImageView)objDialogView.findViewById(R.id.img_clear_driver);
        final ImageView imgCancelUser = (ImageView)objDialogView.findViewById(R.id.img_clear_user);
        final ImageView imgCancelVehicle = (ImageView)objDialogView.findViewById(R.id.img_clear_vehicle);
        final ImageView imgCancelTrips= (ImageView)objDialogView.findViewById(R.id.img_clear_trips);
        RelativeLayout relativeLayoutFromDate = (RelativeLayout)objDialogView.findViewById(R.id.relative_layout_from_date);
        RelativeLayout relativeLayoutToDate = (RelativeLayout)objDialogView.findViewById(R.id.relative_layout_to_date);
        objBuilder.setView(objDialogView);

        if( strFromDate.length() > 0 )
        {
            txtFromDate.setText(Constant.getAppFormatDate("yyyy-MM-dd",strFromDate));
        }
        else
        {
            txtFromDate.setText("--/--/----");
        }

        if( strToDate.length() > 0 )
        {
            txtToDate.setText(Constant.getAppFormatDate("yyyy-MM-dd",strToDate));
        }
        else
        {
            txtToDate.setText("--/--/----");
        }
        ArrayAdapter<Common> adapterCurrency = new ArrayAdapter<Common>(BusOwnerCashHistoryActivity.this,android.R.layout.simple_spinner_item,arrobjCurrency);
        adapterCurrency.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(adapterCurrency);

        // Selects the row whose id matches the selected currency. If none matches, the spinner
        // stays on its first row, and OK would then apply that row's currency.
        for (int i = 0; i < arrobjCurrency.size(); i++)
        {
            if( arrobjCurrency.get(i).getIntId() ==  intSelectedCurrencyId )
            {
                spinnerCurrency.setSelection(i);
            }
        }
        // Reset before the listener is attached, so the first onItemSelected callback, including
        // the one caused by the setSelection below, is skipped and does not clear the restored
        // user.
        intCount = 1;
        if( strUserType.length() > 0 )
        {
            // Spinner position 1 stands for web and position 2 for any other stored type. Position
            // 0 is kept when no type is set.
            if( strUserType.equalsIgnoreCase("web") )
            {
                spinnerUserType.setSelection(1);
            }
            else
            {
                spinnerUserType.setSelection(2);
            }
        }
        // decideUserAdapter also writes strUserType back, so an unrecognised type is reset to
        // empty here.
        objUserAdapter = decideUserAdapter(strUserType);
        autoCompleteTextviewUser.setAdapter(objUserAdapter);

        // Restores the previous choice as text only. The id stays in strUserId, so the field shows
        // the name without a new click.
        if( strUserId.length() > 0 )
        {
            autoCompleteTextviewUser.setText(strUserName);
            imgCancelUser.setVisibility(View.VISIBLE);
        }

        objDriverAdapter = new ArrayAdapter<Common>(BusOwnerCashHistoryActivity.this, android.R.layout.simple_list_item_1, arrobjDriver);
        autoCompleteTextViewDriver.setAdapter(objDriverAdapter);

        if( strDriverId.length() > 0 )
        {
            autoCompleteTextViewDriver.setText(strDriverName);
            imgCancelDriver.setVisibility(View.VISIBLE);
        }

        objVehicleAdapter = new ArrayAdapter<Common>(BusOwnerCashHistoryActivity.this, android.R.layout.simple_list_item_1, arrobjVehicle);
        autoCompleteTextviewVehicle.setAdapter(objVehicleAdapter);

        if(strVehicleId.length() > 0 )
        {
            autoCompleteTextviewVehicle.setText(strVehicleName);
            imgCancelVehicle.setVisibility(View.VISIBLE);
        }

        objTripAdapter = new ArrayAdapter<Common>(BusOwnerCashHistoryActivity.this, android.R.layout.simple_list_item_1, arrobjTrips);
        autoCompleteTextviewTrips.setAdapter(objTripAdapter);
        if( strTripId.length() > 0 )
        {
            autoCompleteTextviewTrips.setText(strTripName);
            imgCancelTrips.setVisibility(View.VISIBLE);
        }


        relativeLayoutFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new calendar is made on each click and moved to the current from date when one
                // is set. If that text fails to parse, the picker opens on today.
                objCalendar = Calendar.getInstance();
                if( strFromDate.length() > 0 )
                {
                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(strFromDate);
                        objCalendar.setTime(date);
                    }
                    catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                DatePickerDialog objDatePickerDialog = new DatePickerDialog(BusOwnerCashHistoryActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int intYear, int intMonth, int intDay) {
                        objCalendar.set(Calendar.YEAR, intYear);
                        objCalendar.set(Calendar.MONTH, intMonth);
                        objCalendar.set(Calendar.DAY_OF_MONTH, intDay);

                        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                        strFromDate = dateFormatter.format(objCalendar.getTime());
                        txtFromDate.setText(Constant.getAppFormatDate("yyyy-MM-dd",strFromDate));
                    }
                }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH),
                        objCalendar.get(Calendar.DAY_OF_MONTH));
                // Limits the picker to one second before now, so days after today can't be picked.
                objDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                objDatePickerDialog.show();
            }
        });

        relativeLayoutToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The to-date picker needs a from date first, because it opens on that day and
                // uses it as the earliest choice.
                if( strFromDate.length() > 0 )
                {
                    // the calendar is only created by the from-date picker
                    if (objCalendar == null) {
                        objCalendar = Calendar.getInstance();
                    }
                    // Splitting "yyyy-MM-dd" on dashes gives year, month and day. The month is
                    // lowered by one because Calendar months start at 0, so "03" becomes 2.
                    objCalendar.set(Calendar.YEAR,Integer.parseInt( strFromDate.split("-")[0] ));
                    objCalendar.set(Calendar.MONTH,Integer.parseInt( strFromDate.split("-")[1] )-1);
                    objCalendar.set(Calendar.DAY_OF_MONTH,Integer.parseInt( strFromDate.split("-")[2] ));
                    DatePickerDialog objToDatePickerDialog = new DatePickerDialog(BusOwnerCashHistoryActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int intYear, int intMonth, int intDay) {
                            objCalendar.set(Calendar.YEAR, intYear);
                            objCalendar.set(Calendar.MONTH, intMonth);
                            objCalendar.set(Calendar.DAY_OF_MONTH, intDay);

                            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                            strToDate = dateFormatter.format(objCalendar.getTime());
                            txtToDate.setText(Constant.getAppFormatDate("yyyy-MM-dd",strToDate));
                        }
                    }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH),
                            objCalendar.get(Calendar.DAY_OF_MONTH));
                    // The to date can't be before the from date or after today. Because the shared
                    // calendar is reset to the from date above, a to date picked earlier is not
                    // used as the starting point.
                    objToDatePickerDialog.getDatePicker().setMinDate(objCalendar.getTimeInMillis());
                    objToDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                    objToDatePickerDialog.show();
                }
                else
                {
                    Toast.makeText(BusOwnerCashHistoryActivity.this,"Select From Date",Toast.LENGTH_SHORT).show();
                }
            }
        });

        spinnerUserType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The first callback after the dialog opens only counts intCount down to 0. Every
                // later change of type clears the chosen user and swaps the suggestion list.
                if( intCount <= 0 )
                {
                    String userType = adapterView.getItemAtPosition(i).toString();
                    strUserId = "";
                    strUserName = "";
                    autoCompleteTextviewUser.setText("");
                    objUserAdapter = decideUserAdapter(userType);
                    imgCancelUser.setVisibility(View.GONE);
                    autoCompleteTextviewUser.setAdapter(objUserAdapter);
                }
                else
                {
                    intCount--;
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Item clicks and date picks write straight into the activity's filter fields, so they
        // stay set even if the dialog is then closed with Cancel.
        autoCompleteTextviewUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads from the adapter, not the full list. While suggestions are filtered,
                // position i refers to the shown suggestions, and the adapter maps it to the right
                // entry.
                strUserId = String.valueOf(objUserAdapter.getItem(i).getIntId());
                strUserName = objUserAdapter.getItem(i).getStrName();
                imgCancelUser.setVisibility(View.VISIBLE);
            }
        });

        autoCompleteTextViewDriver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                strDriverId = String.valueOf(objDriverAdapter.getItem(i).getIntId());
                strDriverName = objDriverAdapter.getItem(i).getStrName();
                imgCancelDriver.setVisibility(View.VISIBLE);
            }
        });

        autoCompleteTextviewVehicle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                strVehicleId = String.valueOf(objVehicleAdapter.getItem(i).getIntId());
                strVehicleName = objVehicleAdapter.getItem(i).getStrName();
                imgCancelVehicle.setVisibility(View.VISIBLE);
            }
        });

        autoCompleteTextviewTrips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                strTripId = String.valueOf(objTripAdapter.getItem(i).getIntId());
                strTripName = objTripAdapter.getItem(i).getStrName();
                imgCancelTrips.setVisibility(View.VISIBLE);
            }
        });

        // The clear icons empty both the id and the name, so the next request drops that filter
        // and the next dialog leaves the field blank.
        imgCancelUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strUserId = "";
                strUserName = "";
                autoCompleteTextviewUser.setText("");
                imgCancelUser.setVisibility(View.GONE);
            }
        });

        imgCancelDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strDriverId = "";
                strDriverName = "";
                autoCompleteTextViewDriver.setText("");
                imgCancelDriver.setVisibility(View.GONE);
            }
        });

        imgCancelVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strVehicleId = "";
                strVehicleName = "";
                autoCompleteTextviewVehicle.setText("");
                imgCancelVehicle.setVisibility(View.GONE);
            }
        });

        imgCancelTrips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strTripId = "";
                strTripName = "";
                autoCompleteTextviewTrips.setText("");
                imgCancelTrips.setVisibility(View.GONE);
            }
        });

        // A null listener here, with the real one attached after show below, keeps the dialog open
        // when the date check fails.
        objBuilder.setPositiveButton("Ok",null);
        objBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Resets the ids, names, dates and currency to their starting values, then reloads the
        // history with them.
        objBuilder.setNeutralButton("Clear Filter", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                strUserId = "";
                strUserName = "";
                strDriverId = "";
                strDriverName = "";
                strVehicleId = "";
                strVehicleName = "";
                strTripId = "";
                strTripName = "";
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                strFromDate = dateFormatter.format(new Date());
                strToDate = dateFormatter.format(new Date());
                intSelectedCurrencyId =intCompanyCurrencyId;
                dialog.cancel();
                Constant.hideSoftKeyboard(BusOwnerCashHistoryActivity.this);
                fetchCashForwardHistory();
            }
        });

        final AlertDialog objAlertDialog = objBuilder.create();
        objAlertDialog.show();
        // Dialog buttons exist only after show, so the listener must be set afterwards. A click on
        // OK then runs this handler instead of the dialog's own dismiss.
        objAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constant.getDays decides whether the range is allowed. When it is not, a toast
                // is shown and the dialog stays open for another choice.
                if( Constant.getDays(strFromDate,strToDate) )
                {
                    objAlertDialog.cancel();
                    // The currency is read from the spinner only here, on OK. With no currency
                    // listed, the position is -1 and the current currency is kept.
                    if (spinnerCurrency.getSelectedItemPosition() >= 0) {
                        intSelectedCurrencyId = arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getIntId();
                        strCurrencyTitle = arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getStrName();
                    }
                    Constant.hideSoftKeyboard(BusOwnerCashHistoryActivity.this);
                    fetchCashForwardHistory();
                }
                else {
                    Toast.makeText(BusOwnerCashHistoryActivity.this, "You can view maximum 4 days cash forward history.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Returns a suggestion adapter for the given type and records the type in strUserType. "web"
     * and "pos", in any case, use their own lists; anything else empties the type and gives a
     * one-entry "Select User" list. Each call builds a new adapter over the shared list.
     */
    private ArrayAdapter<Common> decideUserAdapter(String strUserType) {
        this.strUserType = strUserType;
        if(strUserType.equalsIgnoreCase("web")) {
            return new ArrayAdapter<Common>(BusOwnerCashHistoryActivity.this, android.R.layout.simple_list_item_1, arrobjWebUsers);
        }
        else if (strUserType.equalsIgnoreCase("pos"))
        {
            return new ArrayAdapter<Common>(BusOwnerCashHistoryActivity.this, android.R.layout.simple_list_item_1, arrobjPosUsers);
        }
        else
        {
            this.strUserType = "";
            ArrayList<Common> arrobjNoUsers = new ArrayList<>();
            Common objCommon = new Common();
            objCommon.setStrName("Select User");
            arrobjNoUsers.add(objCommon);
            return new ArrayAdapter<Common>(BusOwnerCashHistoryActivity.this, android.R.layout.simple_list_item_1, arrobjNoUsers);
        }
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    public void goToDashboard(View view) {
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so the dashboard
        // becomes the only activity in it.
        Intent objIntent = new Intent(this, DashboardActivity.class);
        objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(objIntent);
    }

    /**
     * Back only finishes this activity; backToPreviousPage also goes through here.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
