/*
 * Records a cash handover for one vehicle: the vehicle's outstanding collection, minus a list of
 * deduction cards, goes to its driver or its owner, and a receipt is printed. onCreate reads a
 * transaction id and a flag from the intent. init loads currencies from shared preferences, then
 * fetchScreenInformation loads the vehicle, owner and driver lists; updateUI chains into
 * fetchPendingDeduction and only then attaches the listeners. Totals, recipient ids and the
 * deduction list live in fields that each fetch overwrites and refreshUI pushes into the views and
 * a new DeductionAdapter. Saving validates the form, posts it, and on success prints through
 * PrinterActivity, resets the form and finishes.
 */
package com.dorrito.pos.office.main;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.DeductionAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.Deduction;
import com.dorrito.pos.office.printer.Command;
import com.dorrito.pos.office.printer.PrinterCommand;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.NonScrollListView;
import com.dorrito.pos.office.util.RetrofitClient;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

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
 * Screen state is kept in instance fields rather than a view model, so every network callback
 * writes straight into these fields and then redraws the affected views itself.
 */
public class BusOwnerCashForwardActivity extends AppCompatActivity {

    private Calendar objCalendar;
    /**
     * Public and static, so the three loan values are shared by every instance of this screen and
     * can be read from other classes. fetchPendingDeduction resets them at the start of each
     * successful response, and validateDeductionArray reads them when the form is saved.
     */
    public static boolean boolCompanyLoan;
    public static int intCompanyLoan, intLoanBalance;
    private TextView edtDate, txtCurrency, txtCashReceived, txtCashForwardAmount, txtTotalCollection, txtHandoverAmount;
    private Button btnCashForward;
    private Spinner spinnerCashForwardTo;
    private AutoCompleteTextView autoCompleteTextViewVehicle;
    private ImageView imgClear;
    private ArrayAdapter<Common> objCurrencyArrayAdapter, objVehicleAdapter;
    private NonScrollListView listViewDeductions;
    private DeductionAdapter objDeductionAdapter;
    private ArrayList<Deduction> arrobjDeductions;
    private ArrayList<Common> arrobjCurrency, arrobjVehicle;
    /**
     * intVehicleId stays 0 until a vehicle is picked or loaded; the save button, the spinner
     * listener and the clear button all treat 0 as no vehicle selected. intDriverId and intOwnerId
     * are the keys used to look up names in the two hash maps.
     */
    private int intSelectedCurrencyId, intVehicleId = 0, intDriverId = 0, intOwnerId = 0, intCompanyLoanPosition = 0;
    private String strTxnId, strDate, strVehicle = "";
    /**
     * fltTotal is the vehicle's collection or outstanding amount, and fltForwardAmount is what is
     * left after deductions, so fltForwardAmount = fltTotal - sum of deduction values whenever a
     * fetch fills them.
     */
    private float fltTotal = 0f, fltForwardAmount = 0f;
    /**
     * boolDriver picks the recipient type: true sends the request to the driver, false to the
     * owner. It decides both the saved requestSentToType and the name printed on the receipt.
     */
    private boolean boolDriver, boolPrinterFlag = true, boolRegular = true;
    /**
     * Maps from person id to display name, filled from the shuttle bus response; the name lookups
     * by intDriverId or intOwnerId return null when an id is missing from its map.
     */
    private HashMap<Integer, String> hashMapBusOwner, hashMapDriver;
    private SharedPreferences objSharedPreferences;
    private RelativeLayout progressBarCenter;
    /**
     * Currency code matching company_currency_id, printed after every amount on the receipt; it
     * stays null if no currency in preferences has that id.
     */
    private String strCurrencyTitle;

    /**
     * Reads the pending transaction id and the isHired flag (default true) from the launching
     * intent before init, because fetchPendingDeduction and the spinner setup inside init depend
     * on both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_owner_cash_forward);
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        strTxnId = getIntent().getStringExtra("forwardId");
        boolRegular = getIntent().getBooleanExtra("isHired", true);
        init();
    }

    /**
     * Binds the views, builds the currency list, sets the placeholder labels, then starts the data
     * load; setListener runs only at the end of the updateUI chain, so no listeners exist until
     * then.
     */
    private void init() {
        autoCompleteTextViewVehicle = findViewById(R.id.autocomplete_textview_vehicle);
        imgClear = findViewById(R.id.img_clear_vehcile);
        btnCashForward = findViewById(R.id.btn_cash_forward);
        spinnerCashForwardTo = findViewById(R.id.spinner_cash_forward);
        txtCurrency = findViewById(R.id.spinner_currency);
        txtCashReceived = findViewById(R.id.txt_cash_receiver);
        txtCashForwardAmount = findViewById(R.id.txt_cash_forward_amount);
        txtTotalCollection = findViewById(R.id.txt_total_collection);
        txtHandoverAmount = findViewById(R.id.txt_handover_amount);
        listViewDeductions = findViewById(R.id.listview_deduction_details);
        progressBarCenter = findViewById(R.id.progress_bar_center);

        try {
            // Currency id 0 is the fallback when the preference is absent; in that case no
            // currency matches and strCurrencyTitle is left null.
            intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id", 0);
            arrobjCurrency = new ArrayList<>();
            // An empty or malformed currency_detail string makes the JSONArray constructor throw;
            // the catch below swallows it, leaving arrobjCurrency with whatever entries were added
            // before the failure.
            JSONArray objCurrencyArray = new JSONArray(objSharedPreferences.getString("currency_detail", ""));
            for (int i = 0; i < objCurrencyArray.length(); i++) {
                Common objCommon = new Common();
                objCommon.setIntId(objCurrencyArray.getJSONObject(i).getInt("id"));
                objCommon.setStrName(objCurrencyArray.getJSONObject(i).getString("code"));
                // Besides building the list, the loop records the code of the company's own
                // currency, e.g. an entry whose id equals the stored id sets strCurrencyTitle to
                // that entry's code.
                if (objCurrencyArray.getJSONObject(i).getInt("id") == intSelectedCurrencyId) {
                    strCurrencyTitle = objCurrencyArray.getJSONObject(i).getString("code");
                }
                arrobjCurrency.add(objCommon);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both labels start with the "   --   " placeholder until a vehicle's details arrive.
        txtCashReceived.setText(getSpannableString("Cash Receiver", "   --   "));
        txtCashForwardAmount.setText(getSpannableString("Handover Amount", "   --   "));

        spinnerCashForwardTo.setSelection(0);
        boolDriver = true;
        // When boolRegular is false the recipient spinner is disabled, so boolDriver keeps the
        // value set just above or the one fetchPendingDeduction sets from the server.
        if(boolRegular){
            spinnerCashForwardTo.setEnabled(true);
        }else{
            spinnerCashForwardTo.setEnabled(false);
        }
        edtDate = findViewById(R.id.edt_cash_transfer_date);
        objCalendar = Calendar.getInstance();
        strDate = "";

        if(intVehicleId > 0){
            autoCompleteTextViewVehicle.setText(strVehicle);
            imgClear.setVisibility(View.VISIBLE);
        }

        // Offline, the code still calls updateUI with empty collections so the adapter and the
        // listeners are set up; updateUI then starts fetchPendingDeduction without another
        // connectivity check.
        if (Constant.isNetworkAvailable(this)) {
            fetchScreenInformation();
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();

            arrobjVehicle = new ArrayList<>();
            hashMapBusOwner = new HashMap<>();
            hashMapDriver = new HashMap<>();
            arrobjDeductions = new ArrayList<>();
            updateUI();
        }
    }

    /**
     * Attaches the vehicle picker, clear button, recipient spinner and save button handlers; it is
     * called once from updateUI after the vehicle adapter exists.
     */
    private void setListener() {
        autoCompleteTextViewVehicle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads from objVehicleAdapter by the clicked position, so the id and name come
                // from the filtered list the dropdown showed, not from arrobjVehicle directly.
                intVehicleId = objVehicleAdapter.getItem(i).getIntId();
                strVehicle = objVehicleAdapter.getItem(i).getStrName();
                imgClear.setVisibility(View.VISIBLE);
                Constant.hideSoftKeyboard(BusOwnerCashForwardActivity.this);
                // Picking a vehicle replaces the totals and deductions with that vehicle's current
                // figures through fetchCashForwardDetails.
                if (Constant.isNetworkAvailable(BusOwnerCashForwardActivity.this)) {
                    fetchCashForwardDetails();
                } else {
                    Toast.makeText(BusOwnerCashForwardActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing puts the form back to its no vehicle state: ids and amounts go to zero
                // and the deduction list is replaced by a new empty one.
                intVehicleId = 0;
                strVehicle = "";
                autoCompleteTextViewVehicle.setText("");
                imgClear.setVisibility(View.GONE);
                arrobjDeductions = new ArrayList<>();
                fltTotal = 0f;
                fltForwardAmount = 0f;
                txtCashReceived.setText(getSpannableString("Cash Receiver", "   --   "));
                txtHandoverAmount.setText(getSpannableString("Handover Amount", "   --   "));

                // refreshUI rebuilds the adapter from the now empty list, so the deduction rows
                // disappear and both amounts show the formatted zero.
                refreshUI();
            }
        });

        spinnerCashForwardTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The receiver label only shows a name once a vehicle is chosen; otherwise it
                // keeps the placeholder whatever item is picked.
                if (intVehicleId > 0) {
                    String strSelectedItem = parent.getItemAtPosition(position).toString();
                    // An item containing "Cash" resets the label to the placeholder and leaves
                    // boolDriver unchanged; any other item is treated as driver when it equals
                    // "driver" ignoring case, and as owner otherwise.
                    if (!strSelectedItem.contains("Cash")) {
                        if (strSelectedItem.equalsIgnoreCase("driver")) {
                            boolDriver = true;
                            // The name is shown only when the maps are loaded and the id is
                            // positive; with either missing, boolDriver still changes but the
                            // label keeps its previous text.
                            if (hashMapDriver.size() > 0 && intDriverId > 0) {
                                txtCashReceived.setText(getSpannableString("Cash Receiver", hashMapDriver.get(intDriverId)));
                            }
                        } else {
                            boolDriver = false;
                            if (hashMapBusOwner.size() > 0 && intOwnerId > 0) {
                                txtCashReceived.setText(getSpannableString("Cash Receiver", hashMapBusOwner.get(intOwnerId)));
                            }
                        }
                    } else {
                        txtCashReceived.setText(getSpannableString("Cash Receiver", "   --   "));
                    }
                } else {
                    txtCashReceived.setText(getSpannableString("Cash Receiver", "   --   "));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Checks run in a fixed order and stop at the first failure: vehicle chosen, date text
        // present, positive handover amount, then deduction values; only when all pass is the save
        // request sent.
        btnCashForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (intVehicleId > 0) {
                    if (edtDate.getText().toString().trim().length() > 0) {
                        // The test is strict, so a handover of exactly 0 shows the insufficient
                        // balance message.
                        if (fltForwardAmount> 0) {
                            if(validateDeductionArray()){
                                makeSaveApiCall();
                            }
                        } else {
                            Toast.makeText(BusOwnerCashForwardActivity.this, "There is no sufficient balance to forward.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(BusOwnerCashForwardActivity.this, "Please select date", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(BusOwnerCashForwardActivity.this, "Please select vehicle", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * First pass over the adapter's current rows: every value must be non-empty, and a Company
     * Loan row must also stay within the loan range; only then does validateDeduction check the
     * total.
     */
    private boolean validateDeductionArray() {
        ArrayList<Deduction> objCurrArrobjDeductions = objDeductionAdapter.getArrobjDeductions();
        for(int i = 0; i < objCurrArrobjDeductions.size(); i++){
            Deduction deduction = objCurrArrobjDeductions.get(i);
            if(deduction.getStrValue().trim().length() == 0){
                Toast.makeText(this, deduction.getStrName() + " amount value should not be empty.", Toast.LENGTH_SHORT).show();
                return false;
            }else{
                // The loan range check applies only while boolCompanyLoan is true, which
                // fetchPendingDeduction sets when a Company Loan card exists and the loan balance
                // is not 0.
                if(boolCompanyLoan && deduction.getStrField().equalsIgnoreCase("Company Loan")){
                    if(deduction.getStrValue().trim().length() == 0){
                        Toast.makeText(this, deduction.getStrName() + " amount value should not be empty.", Toast.LENGTH_SHORT).show();
                        return false;
                    }else if(Integer.parseInt(deduction.getStrValue()) > intLoanBalance){
                        Toast.makeText(this, "Amount should not be more than loan balance amount ("+intLoanBalance+")", Toast.LENGTH_SHORT).show();
                        return false;
                    }else if(Integer.parseInt(deduction.getStrValue()) < intCompanyLoan){
                        Toast.makeText(this, "Amount should not be less than installment amount ("+intCompanyLoan+")", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }
        // Reached only when every row passed the checks above.
        return validateDeduction();
    }

    /**
     * Sums every deduction value and requires the collection to stay strictly above that sum.
     * Example: total 1000 with deductions 600 and 400 gives 0, so the save is refused; deductions
     * of 600 and 300 leave 100 and pass.
     */
    private boolean validateDeduction() {
        float fltDeductionTotal = 0f;
        ArrayList<Deduction> objCurrArrobjDeductions = objDeductionAdapter.getArrobjDeductions();
        // With no rows the sum stays 0 and the result depends only on fltTotal being positive.
        if(objCurrArrobjDeductions.size() > 0){
            for(int i = 0; i < objCurrArrobjDeductions.size(); i++){
                Deduction deduction = objCurrArrobjDeductions.get(i);
                fltDeductionTotal += Float.parseFloat(deduction.getStrValue());
            }
        }
        if ((fltTotal - fltDeductionTotal)> 0) {
            return true;
        }else{
            Toast.makeText(this, "Invalid Cash In Hand amount. Please check deduction list values.", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Date picker callback: copies the chosen day into objCalendar, keeping its time of day, then
     * refreshes the date label and strDate.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            objCalendar.set(Calendar.YEAR, year);
            objCalendar.set(Calendar.MONTH, monthOfYear);
            objCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    /**
     * Writes the same instant in two formats: dd-MM-yyyy for the visible field and yyyy-MM-dd
     * HH:mm:ss into strDate.
     */
    private void updateLabel() {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        edtDate.setText(sdf.format(objCalendar.getTime()));
        strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(objCalendar.getTime());
    }

    /**
     * Sends the handover to the server. The progress bar is shown first and hidden in both
     * callbacks; a JSONException while building the body is only logged, and in that case the
     * progress bar stays visible.
     */
    private void makeSaveApiCall() {
        showProgressBar();
        try {
            // Deductions are taken from the adapter, so values the user edited in the list are
            // what get posted.
            JSONArray objDeductionArray = new JSONArray();
            ArrayList<Deduction> arrobjCurrDeductions = objDeductionAdapter.getArrobjDeductions();
            for(int i = 0; i < arrobjCurrDeductions.size(); i++){
                Deduction objDeduction = arrobjCurrDeductions.get(i);
                JSONObject objDeductionObject = new JSONObject()
                        .put("id", objDeduction.getIntId())
                        .put("field", objDeduction.getStrField())
                        .put("value", objDeduction.getStrValue());
                objDeductionArray.put(objDeductionObject);
            }

            JSONObject objParams = new JSONObject()
                    .put("txnId", strTxnId)
                    .put("requestSentToType", boolDriver ? "driver" : "owner" )
                    .put("requestSentTo", boolDriver ? intDriverId : intOwnerId )
                    .put("amount", String.valueOf(fltForwardAmount))
                    .put("deductionCards", objDeductionArray);

            System.out.println("Final Paramas=>" + objParams.toString());
            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            RequestBody objBody = RequestBody.create(MediaType.parse("application/json"), objParams.toString());
            Call<ResponseBody> objCall = objCallApi.saveCashDeductionDetails(Constant.getApiHeader(this), objBody);
            // enqueue runs the request off the main thread and calls back on it, which is why the
            // callbacks can update views directly.
            objCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    hideProgressBar();
                    try {
                        String strResponse = Constant.getParseResponse(BusOwnerCashForwardActivity.this, response);
                        JSONObject objResult = new JSONObject(strResponse);
                        {
                            // On success the receipt is printed using the server's forwardedId and
                            // routeName rather than strTxnId; on failure the server's message is
                            // shown and the form is left as it was.
                            if (objResult.getBoolean("isSuccess")) {
                                Toast.makeText(BusOwnerCashForwardActivity.this, objResult.getString("message"), Toast.LENGTH_SHORT).show();

                                // Call Printing function
                                String strCashReceiverName = boolDriver ? hashMapDriver.get(intDriverId) : hashMapBusOwner.get(intOwnerId);
                                // A fresh timestamp is used because printTicket splits it on the
                                // space into a date part and a clock time part.
                                String strCurrentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                                printTicket(objResult.getString("forwardedId"), strCurrentDateTime, strVehicle, String.valueOf(fltTotal), String.valueOf(fltForwardAmount), strCurrencyTitle, strCashReceiverName, arrobjDeductions, objResult.getString("routeName"));

                            } else {
                                Toast.makeText(BusOwnerCashForwardActivity.this, objResult.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressBar();
                    Toast.makeText(BusOwnerCashForwardActivity.this, "Something went wrong.PLease try again later", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the receipt text, echoes it to standard output, and sends it to the printer when
     * boolPrinterFlag is set. Afterwards the form is reset and the screen finishes. The list
     * passed in gets a synthetic total row appended, so the caller's list is changed.
     */
    public void printTicket(String strTxnId, String strPrinterDate, String strVehicleNo, String strTotalCollection, String strForwardAmount, String strCurrencyCode, String strCollectedBy, ArrayList<Deduction> arrobjDeductions, String strRouteName){
        String strReceiverType = boolDriver ? "driver" : "owner";
        // The extra row always comes last, which is how the loop below knows to print it as the
        // framed total line instead of a numbered deduction.
        Deduction objTempDeduction = new Deduction();
        objTempDeduction.setStrName("Total given to " + strReceiverType);
        objTempDeduction.setStrField("Total given to " + strReceiverType);
        objTempDeduction.setStrValue(String.valueOf(fltForwardAmount));
        arrobjDeductions.add(objTempDeduction);

        // Missing company name or email preferences fall back to empty strings, so the header
        // lines still print.
        String strCompanyName = "\n"+objSharedPreferences.getString("company_name", "") +"\n";
        StringBuilder objCompanyDetailBuilder = new StringBuilder();
        objCompanyDetailBuilder.append("Email   :"+objSharedPreferences.getString("company_email", "") +"\n");

        // Pads short ids to four digits: "57" becomes "0057" and "123" becomes "0123". A one digit
        // id or one longer than four is left as it is.
        if(strTxnId.length() != 4){
            if(strTxnId.length() == 3){
                strTxnId = "0"+strTxnId;
            }else if(strTxnId.length() == 2){
                strTxnId = "00"+strTxnId;
            }
        }

        StringBuilder objTicketNumberBuilder = new StringBuilder();
        // Only the date part before the space is passed to getAppFormatDate, with yyyy-MM-dd as
        // its input pattern.
        objTicketNumberBuilder.append("No. "+strTxnId+"\t Date: "+Constant.getAppFormatDate("yyyy-MM-dd", strPrinterDate.split(" ")[0])+"\n");
        objTicketNumberBuilder.append("Vehicle No. : "+strVehicleNo+"\n");

        // The route line is omitted when the server returned an empty route name.
        if(strRouteName.length() > 0){
            objTicketNumberBuilder.append("Route       : "+strRouteName+"\n");
        }
        objTicketNumberBuilder.append("--------------------------------\n");
        objTicketNumberBuilder.append("Collections\t\t\t"+Constant.getFormattedAmount(strTotalCollection)+" "+strCurrencyCode+"\n");
        objTicketNumberBuilder.append("--------------------------------\n");

        StringBuilder objDeductionBuilder = new StringBuilder();
        // Every row except the last is numbered from 1. The last row, the total handed over, is
        // printed unnumbered between separator lines.
        for(int i=0;i<arrobjDeductions.size();i++){
            Deduction objDeduction = arrobjDeductions.get(i);
            if(i == (arrobjDeductions.size()-1)){
                objDeductionBuilder.append("--------------------------------\n");
                objDeductionBuilder.append(objDeduction.getStrName() +"\t" +Constant.getFormattedAmount(objDeduction.getStrValue()) +" "+strCurrencyCode+"\n");
                objDeductionBuilder.append("--------------------------------\n\n");
            }else{
                // Tab padding depends on the name length to keep amounts aligned
                String strIntermediateSpaces = "\t\t";
                // Tab count by name length: under 11 characters gets three tabs, 11 to 16 gets
                // two, over 16 gets one. Example: "Fuel" (4) gets three tabs, "Maintenance" (11)
                // gets two.
                if (objDeduction.getStrName().length() < 11 ){
                    strIntermediateSpaces = "\t\t\t";
                }
                else if ( objDeduction.getStrName().length() > 16 ){
                    strIntermediateSpaces = "\t";
                }
                objDeductionBuilder.append((i+1)+". "+objDeduction.getStrName() +strIntermediateSpaces +Constant.getFormattedAmount(objDeduction.getStrValue()) +" "+strCurrencyCode+"\n");
            }
        }

        String strCollectedByName = "Collected By :"+strCollectedBy+"\n";
        // Index 1 of the split is the HH:mm:ss part of the timestamp built in makeSaveApiCall.
        String strCollectedTime = "Time         :"+strPrinterDate.split(" ")[1]+"\n\n";

        String strSignature = "Receiver's Signature: _____________\n";
        String strPoweredBy = "--------Powered By Zentro--------\n\n";

        System.out.println("=============Final Ticket===========");
        System.out.println(strCompanyName);
        System.out.println(objCompanyDetailBuilder.toString());
        System.out.println("DELIVERY NOTE/RECEIPT"+"\n--------------------------------\n");
        System.out.println(objTicketNumberBuilder.toString());
        System.out.println("DEDUCTIONS"+"\n--------------------------------\n");
        System.out.println(objDeductionBuilder.toString());
        System.out.println(strCollectedByName);
        System.out.println(strCollectedTime);
        System.out.println(strSignature);
        System.out.println(strPoweredBy);

        // boolPrinterFlag starts true. When the flag is false, the whole printing block, including
        // the form reset and finish below, is skipped.
        if(boolPrinterFlag){
            try {
                // Command.ESC_Align is a shared array, so its byte at index 2 is overwritten
                // before every send; each section sets the value it needs instead of relying on
                // what the last section left.
                Command.ESC_Align[2] = 0x01;
                // The first send's result decides everything else: if it reports no printer, none
                // of the receipt is sent, but the form is still reset and the screen still closes.
                boolean boolPrinterConnected = PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, Command.ESC_Align);
                if(boolPrinterConnected){
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, Command.FS_NV);

                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, Command.ESC_Align);
                    // Like the align command, the shared GS_ExclamationMark array has its index 2
                    // byte changed here for the company name and set back to 0x00 right after it.
                    Command.GS_ExclamationMark[2] = 0x11;
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, Command.GS_ExclamationMark);

                    // Every text block is encoded as GBK bytes; an UnsupportedEncodingException
                    // jumps to the catch and skips the reset and finish below.
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, strCompanyName.getBytes("GBK"));

                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x00;
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, Command.GS_ExclamationMark);

                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, objCompanyDetailBuilder.toString().getBytes("GBK"));

                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, ("DELIVERY NOTE/RECEIPT\n--------------------------------\n").getBytes("GBK"));

                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, objTicketNumberBuilder.toString().getBytes("GBK"));

                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, ("DEDUCTIONS"+"\n--------------------------------\n").toString().getBytes("GBK"));

                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, objDeductionBuilder.toString().getBytes("GBK"));

                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, strCollectedByName.toString().getBytes("GBK"));

                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, strCollectedTime.toString().getBytes("GBK"));

                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, strSignature.toString().getBytes("GBK"));

                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, Command.ESC_Align);

                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, strPoweredBy.getBytes("GBK"));

                    // The receipt ends with a paper feed of 30, a cut command and a printer init
                    // command, sent in that order.
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, PrinterCommand.POS_Set_PrtAndFeedPaper(30));
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, PrinterCommand.POS_Set_Cut(1));
                    PrinterActivity.SendDataByte(BusOwnerCashForwardActivity.this, PrinterCommand.POS_Set_PrtInit());
                }else{
                    boolPrinterFlag = true;
                }
                // The reset mirrors the clear button and also blanks the date and the recipient
                // ids, so the form is empty before the activity finishes.
                autoCompleteTextViewVehicle.setText("");
                imgClear.setVisibility(View.GONE);
                intVehicleId = 0;
                fltTotal = 0f;
                fltForwardAmount = 0f;
                intDriverId = 0;
                intOwnerId = 0;
                txtCashReceived.setText(getSpannableString("Cash Receiver", "   --   "));
                txtCashForwardAmount.setText(getSpannableString("Handover Amount", "   --   "));
                // this. is needed because the parameter of the same name shadows the field; the
                // field gets a new empty list while the list passed in keeps the appended total
                // row.
                this.arrobjDeductions = new ArrayList<>();
                strDate = "";
                edtDate.setText("");

                refreshUI();

                // Closes the screen after printing, since onBackPressed here only calls finish.
                onBackPressed();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the transaction named by strTxnId and fills the whole form from it, including a fixed
     * vehicle and date. It is called from updateUI whether or not the vehicle list was loaded.
     */
    public void fetchPendingDeduction() {
        showProgressBar();
        try {
            JSONObject objParams = new JSONObject()
                    .put("txnId", strTxnId);

            System.out.println("Final Params=>" +objParams.toString());
            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            RequestBody objBody = RequestBody.create(MediaType.parse("application/json"), objParams.toString());
            Call<ResponseBody> objCall = objCallApi.getPendingCashForward(Constant.getApiHeader(this), objBody);
            objCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        hideProgressBar();
                        // Loan state is cleared before parsing, so a response without a Company
                        // Loan card leaves the loan range checks off.
                        boolCompanyLoan = false;
                        intCompanyLoanPosition = -1;
                        intCompanyLoan = 0;
                        intLoanBalance = 0;
                        arrobjDeductions = new ArrayList<>();
                        String strResponse = Constant.getParseResponse(BusOwnerCashForwardActivity.this, response);
                        JSONObject objResult = new JSONObject(strResponse);
                        {
                            if (objResult.getBoolean("isSuccess")) {
                                txtCurrency.setText(objResult.getJSONObject("receiver").getString("currency"));
                                intVehicleId = objResult.getJSONObject("receiver").getInt("busMasterId");
                                strVehicle = objResult.getJSONObject("receiver").getString("vehicle");
                                autoCompleteTextViewVehicle.setText(strVehicle);
                                autoCompleteTextViewVehicle.clearFocus();
                                // TYPE_NULL stops keyboard input into the vehicle field, so the
                                // vehicle from the pending transaction is not retyped.
                                autoCompleteTextViewVehicle.setInputType(InputType.TYPE_NULL);
                                edtDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", objResult.getJSONObject("receiver").getString("requestMadeDate").split(" ")[0]));
                                fltTotal = Float.parseFloat(objResult.getJSONObject("receiver").getString("totalAmount"));
                                // A JSON null read with getString comes back as the text "null",
                                // which is mapped to 0 here; the value is replaced at the end of
                                // the loop anyway by total minus deductions.
                                if(objResult.getJSONObject("receiver").getString("amount").equalsIgnoreCase("null")){
                                    fltForwardAmount = 0f;
                                }else{
                                    fltForwardAmount = Float.parseFloat(objResult.getJSONObject("receiver").getString("amount"));
                                }
                                intDriverId = objResult.getJSONObject("receiver").getInt("driverId");
                                intOwnerId = objResult.getJSONObject("receiver").getInt("ownerId");
                                if (objResult.getJSONObject("receiver").getString("requestSentToType").equalsIgnoreCase("driver")) {
                                    boolDriver = true;
                                    // For a regular transaction the driver name comes from the
                                    // loaded driver map; otherwise the response's own driverName
                                    // field is used. The owner branch always uses the owner map.
                                    if(boolRegular){
                                        txtCashReceived.setText(getSpannableString("Cash Receiver", hashMapDriver.get(intDriverId)));
                                    }else{
                                        txtCashReceived.setText(getSpannableString("Cash Receiver", objResult.getJSONObject("receiver").getString("driverName")));
                                    }
                                } else {
                                    boolDriver = false;
                                    txtCashReceived.setText(getSpannableString("Cash Receiver", hashMapBusOwner.get(intOwnerId)));
                                }

                                JSONArray objDeductionCards = objResult.getJSONArray("dCard");
                                float fltTempTotalAmount = 0f;
                                for (int i = 0; i < objDeductionCards.length(); i++) {
                                    // The server value is added to the running sum before any loan
                                    // adjustment, so the loan branch below must correct it.
                                    fltTempTotalAmount += Float.parseFloat(objDeductionCards.getJSONObject(i).getString("value"));
                                    Deduction objDeduction = new Deduction();
                                    objDeduction.setIntId(objDeductionCards.getJSONObject(i).getInt("id"));
                                    objDeduction.setStrName(objDeductionCards.getJSONObject(i).getString("name"));
                                    objDeduction.setStrField(objDeductionCards.getJSONObject(i).getString("field"));
                                    objDeduction.setStrValue(objDeductionCards.getJSONObject(i).getString("value"));
                                    arrobjDeductions.add(objDeduction);
                                    if(objDeductionCards.getJSONObject(i).getString("field").equalsIgnoreCase("Company Loan")){
                                        boolCompanyLoan = true;
                                        intCompanyLoanPosition = i;
                                        // Both loan figures are parsed as floats and cast to int,
                                        // dropping any fraction: "80.75" becomes 80.
                                        intCompanyLoan = (int) Float.parseFloat(objResult.getString("defaultLoanAmount"));
                                        intLoanBalance = (int) Float.parseFloat(objResult.getString("loanBalance"));
                                        // A loan balance of 0 turns the range checks off, while
                                        // the installment still replaces the card's value below.
                                        if(intLoanBalance == 0){
                                            boolCompanyLoan = false;
                                        }
                                        // The Company Loan card shows the default installment
                                        // instead of the server value, and the sum is corrected by
                                        // the difference. Example: total 1000, other card 100,
                                        // loan card 50, installment 80: sum 150, then plus 80
                                        // minus 50 gives 180, so the handover is 820.
                                        objDeduction.setStrValue(String.valueOf(intCompanyLoan));
                                        fltTempTotalAmount += intCompanyLoan - Float.parseFloat(objDeductionCards.getJSONObject(i).getString("value"));
                                    }
                                }
                                fltForwardAmount = fltTotal - fltTempTotalAmount;

                                // refreshUI builds the adapter with the new list and amounts;
                                // until then the list shows the previous rows.
                                refreshUI();
                            } else {
                                Toast.makeText(BusOwnerCashForwardActivity.this, objResult.getString("message"), Toast.LENGTH_SHORT).show();
                                // An unsuccessful response shows the server's message and closes
                                // the screen, since this screen is tied to that transaction.
                                onBackPressed();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On a network failure the form keeps its placeholders and the screen stays
                    // open.
                    hideProgressBar();
                    Toast.makeText(BusOwnerCashForwardActivity.this, "Something wen wrong. Please try again later", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e)   {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the selected vehicle's outstanding amount, its driver and owner ids and its current
     * deduction cards for the company currency, then recomputes the handover as outstanding minus
     * the card values.
     */
    private void fetchCashForwardDetails() {
        showProgressBar();
        try {
            // The list is replaced before the request, so the adapter built by a later refreshUI
            // never mixes cards from two vehicles.
            arrobjDeductions = new ArrayList<>();
            JSONObject objParams = new JSONObject()
                    .put("busMasterId", intVehicleId)
                    .put("currencyId", intSelectedCurrencyId);

            System.out.println("Final Params=>" +objParams.toString());
            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            RequestBody objBody = RequestBody.create(MediaType.parse("application/json"), objParams.toString());
            Call<ResponseBody> objCall = objCallApi.getCashForwardDetails(Constant.getApiHeader(this), objBody);
            objCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    hideProgressBar();
                    try {
                        String strResponse = Constant.getParseResponse(BusOwnerCashForwardActivity.this, response);
                        JSONObject objResult = new JSONObject(strResponse);
                        {
                            if (objResult.getBoolean("isSuccess")) {
                                // Driver and owner ids come from the vehicle object, and the
                                // receiver label below looks them up in the maps loaded at start.
                                intDriverId = objResult.getJSONObject("vehicle").getInt("driver_id");
                                intOwnerId = objResult.getJSONObject("vehicle").getInt("bus_owner_id");
                                fltTotal = Float.parseFloat(objResult.getString("outstanding"));
                                JSONArray objDeductionCards = objResult.getJSONArray("dCard");
                                float fltTempTotalAmount = 0f;
                                for (int i = 0; i < objDeductionCards.length(); i++) {
                                    // The loop sums card values as it builds the list. Example:
                                    // outstanding 500 with cards 120 and 30 gives a handover of
                                    // 350. These cards carry no id, so a save from this path posts
                                    // each card with whatever id Deduction has by default.
                                    fltTempTotalAmount += Float.parseFloat(objDeductionCards.getJSONObject(i).getString("value"));
                                    Deduction objDeduction = new Deduction();
                                    objDeduction.setStrName(objDeductionCards.getJSONObject(i).getString("name"));
                                    objDeduction.setStrField(objDeductionCards.getJSONObject(i).getString("field"));
                                    objDeduction.setStrValue(objDeductionCards.getJSONObject(i).getString("value"));
                                    arrobjDeductions.add(objDeduction);
                                }
                                fltForwardAmount = fltTotal - fltTempTotalAmount;
                                // The label follows the current boolDriver setting; changing the
                                // spinner later updates it again through the spinner listener.
                                if (boolDriver) {
                                    txtCashReceived.setText(getSpannableString("Cash Receiver", hashMapDriver.get(intDriverId)));
                                } else {
                                    txtCashReceived.setText(getSpannableString("Cash Receiver", hashMapBusOwner.get(intOwnerId)));
                                }
                                txtCashForwardAmount.setText(getSpannableString("Handover Amount", Constant.getFormattedAmount(String.valueOf(fltForwardAmount))));

                                refreshUI();
                            } else {
                                Toast.makeText(BusOwnerCashForwardActivity.this, objResult.getString("message"), Toast.LENGTH_SHORT).show();
                                // On an unsuccessful response the amounts drop to zero but the
                                // list keeps the empty list set before the request, so refreshUI
                                // shows no rows.
                                fltTotal = 0f;
                                fltForwardAmount = 0f;
                                txtCashReceived.setText(getSpannableString("Cash Receiver", "   --   "));
                                refreshUI();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressBar();
                    // Same reset as the unsuccessful case, but without a message or a receiver
                    // label change.
                    fltTotal = 0;
                    fltForwardAmount = 0f;
                    refreshUI();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes both amounts into the three labels and replaces the deduction adapter, giving it the
     * current list, total and handover amount.
     */
    private void refreshUI() {
        txtCashForwardAmount.setText(getSpannableString("Handover Amount", Constant.getFormattedAmount(String.valueOf(fltForwardAmount))));
        txtTotalCollection.setText(Constant.getFormattedAmount(String.valueOf(fltTotal)));
        txtHandoverAmount.setText(Constant.getFormattedAmount(String.valueOf(fltForwardAmount)));

        // A new adapter is created on every refresh, so code that keeps a reference to an older
        // adapter will not see later data; validateDeductionArray and makeSaveApiCall read
        // objDeductionAdapter at call time for that reason.
        objDeductionAdapter = new DeductionAdapter(this, R.layout.deduction_item, arrobjDeductions, fltTotal, fltForwardAmount);
        listViewDeductions.setAdapter(objDeductionAdapter);
    }

    /**
     * Public so it can be called from outside this class; it updates fltForwardAmount and the two
     * handover labels without rebuilding the adapter, so the deduction list keeps its rows and
     * edits.
     */
    public void updateCashInHand(float fltNewCashInHand){
        fltForwardAmount = fltNewCashInHand;
        txtHandoverAmount.setText(Constant.getFormattedAmount(String.valueOf(fltForwardAmount)));
        txtCashForwardAmount.setText(getSpannableString("Handover Amount", Constant.getFormattedAmount(String.valueOf(fltForwardAmount))));
    }

    /**
     * Builds a two part label: the title in bold followed by a newline, then the value padded with
     * three spaces on each side in a fixed color. Example: "Cash Receiver" with a name gives a
     * bold first line and the colored name below it.
     */
    private SpannableStringBuilder getSpannableString(String strTitle, String strAmount) {
        SpannableString spannableTitle = new SpannableString(strTitle + "\n");
        spannableTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString spannableAmount = new SpannableString("   " + strAmount +"   ");
        spannableAmount.setSpan(new ForegroundColorSpan(Color.parseColor("#B23D5D")), 0, spannableAmount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(spannableTitle).append(spannableAmount);

        return spannableStringBuilder;
    }

    /**
     * Loads the vehicles, owners and drivers used by the picker and the receiver label, then
     * continues through updateUI in both the success and the failure case.
     */
    private void fetchScreenInformation(){
        showProgressBar();
        CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
        Call<ResponseBody> objCall = objCallApi.getShuttleBuses(Constant.getApiHeader(this));
        objCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideProgressBar();
                try {
                    // The collections are recreated before parsing, so a JSONException partway
                    // through leaves them partly filled, and updateUI is then not called.
                    arrobjVehicle = new ArrayList<>();
                    hashMapBusOwner = new HashMap<>();
                    hashMapDriver = new HashMap<>();
                    String strResponse = Constant.getParseResponse(BusOwnerCashForwardActivity.this, response);
                    JSONObject objResult = new JSONObject(strResponse);
                    JSONArray objShuttleBusArray = objResult.getJSONArray("shuttleBus");
                    JSONArray objBusOwnerArray = objResult.getJSONArray("busOwner");
                    JSONArray objDriverArray = objResult.getJSONArray("driverName");
                    for(int i = 0; i< objShuttleBusArray.length(); i++){
                        Common objCommon = new Common();
                        objCommon.setIntId(objShuttleBusArray.getJSONObject(i).getInt("id"));
                        objCommon.setStrName(objShuttleBusArray.getJSONObject(i).getString("name"));
                        arrobjVehicle.add(objCommon);
                    }
                    // Owner and driver ids become map keys; a duplicate id keeps the name from the
                    // later entry.
                    for(int i = 0; i< objBusOwnerArray.length(); i++){
                        hashMapBusOwner.put(objBusOwnerArray.getJSONObject(i).getInt("id"), objBusOwnerArray.getJSONObject(i).getString("ownerName"));
                    }
                    for(int i = 0; i< objDriverArray.length(); i++){
                        hashMapDriver.put(objDriverArray.getJSONObject(i).getInt("id"), objDriverArray.getJSONObject(i).getString("driverName"));
                    }
                    updateUI();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressBar();
                Toast.makeText(BusOwnerCashForwardActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                // On failure the screen is still set up with empty collections, so the pending
                // transaction can load and the receiver lookups return null instead of throwing.
                arrobjVehicle = new ArrayList<>();
                hashMapBusOwner = new HashMap<>();
                hashMapDriver = new HashMap<>();
                arrobjDeductions = new ArrayList<>();
                updateUI();
            }
        });
    }

    /**
     * Binds the vehicle list to the picker, then starts the pending transaction fetch and attaches
     * the listeners; both run after the data load, or after the offline fallback, has finished.
     */
    private void updateUI() {
        objVehicleAdapter = new ArrayAdapter<Common>(this, android.R.layout.simple_list_item_1, arrobjVehicle);
        autoCompleteTextViewVehicle.setAdapter(objVehicleAdapter);

        // The fetch is asynchronous, so setListener runs right after the request is queued rather
        // than after its response.
        fetchPendingDeduction();
        setListener();
    }

    /**
     * Covers the screen while a request is pending; each network method calls this before its
     * request and hideProgressBar in its callbacks.
     */
    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Takes a View so it can be bound as a click handler from the layout; it closes this screen.
     */
    public void backToPreviousPage(View v) {
        onBackPressed();
    }

    /**
     * The two flags start a new task and clear the current one, so the dashboard becomes the only
     * screen and back does not return here.
     */
    public void goToDashboard(View v) {
        Intent objIntent = new Intent(this, DashboardActivity.class);
        objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(objIntent);
    }

    /**
     * Back only finishes this activity, and printTicket and the unsuccessful pending fetch both
     * use it to close the screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
