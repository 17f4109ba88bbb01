/*
 * Records an extra-luggage charge against one passenger booking and prints a receipt for it. The
 * screen gets a PassengerManifest and a trip id by intent. Text watchers keep price, quantity and
 * total in fields as the user types, and the running total is shown on screen. On save,
 * validateScreen checks those fields and the values are posted as JSON through Retrofit. A
 * successful reply sets a refresh flag on PassengerManifestActivity, prints through smitPrinter
 * or, through printTicket, through one of mobiWirePrinter, printInterfaceService or raw byte
 * sends, and closes the screen.
 */
package com.dorrito.pos.office.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.PassengerManifest;
import com.dorrito.pos.office.printer.Command;
import com.dorrito.pos.office.printer.PrinterCommand;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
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

public class ExtraLuggageActivity extends BaseActivity {

    private TextView txtTicketId,txtPassengerName,txtTripCode,txtTotalAmount;
    private EditText edtSrNo,edtQty,edtPrice,edtDescription,edtMpesa;
    private TextInputLayout inputLayoutSerialNumber,inputLayoutQty,inputLayoutPrice,inputLayoutMpesa;
    private Button btnExtraLuggage;
    private RadioButton radioButtonCash,radioButtonMpesa;
    private RadioGroup radioGroupPaymentMethod;
    /**
     * Overlay shown while the save request is in flight; it is hidden by each of the response,
     * parse-error and failure paths.
     */
    private RelativeLayout progressBarCenter;

    /**
     * Both values start at 0 (fltPrice by default) and are kept current only by the price and
     * quantity watchers. Validation, the request body and both receipts read these fields, not the
     * EditText text.
     */
    private float fltPrice,fltTotal = 0;
    /**
     * intTripId comes from the intent and is sent unchanged; intQty is kept current by the
     * quantity watcher.
     */
    private int intTripId,intQty = 0;
    /**
     * Set only by the payment radio group; it picks the paymentMethod value sent, whether the
     * reference is sent, and whether validation requires it.
     */
    private boolean boolMpesa = false;
    /**
     * Supplies the ticket id, name, trip code, booking id, currency id and currency title used on
     * screen, in the request and on both receipts.
     */
    private PassengerManifest objPassengerManifest;
    private SharedPreferences objSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_luggage);

        // Read later for the company_name and user_name printed on receipts; a missing key prints
        // as an empty string.
        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        // init reads from this object right away, so the activity needs a PassengerManifest under
        // "data" in its intent.
        objPassengerManifest = (PassengerManifest) getIntent().getSerializableExtra("data");
        // Falls back to 0 when the intent has no tripId, and that 0 is sent as-is in the request.
        intTripId = getIntent().getIntExtra("tripId",0);

        init();
    }

    private void init(){
        progressBarCenter = findViewById(R.id.progress_bar_center);
        txtTicketId = findViewById(R.id.txt_ticket_id);
        txtPassengerName = findViewById(R.id.txt_passenger_name);
        txtTripCode = findViewById(R.id.txt_trip_code);
        txtTotalAmount = findViewById(R.id.txt_payable_amount);

        inputLayoutSerialNumber = findViewById(R.id.input_layout_sr_no);
        inputLayoutQty = findViewById(R.id.input_layout_qty);
        inputLayoutPrice = findViewById(R.id.input_layout_unit_price);
        inputLayoutMpesa = findViewById(R.id.input_layout_mpesa);

        edtSrNo = findViewById(R.id.edt_serial_number);
        edtQty = findViewById(R.id.edt_quantity);
        edtPrice = findViewById(R.id.edt_unit_price);
        edtDescription = findViewById(R.id.edt_description);
        edtMpesa = findViewById(R.id.edt_mpesa_reference);
        radioGroupPaymentMethod = findViewById(R.id.radio_group_payment_method);
        radioButtonCash = findViewById(R.id.radio_button_cash);
        radioButtonMpesa = findViewById(R.id.radio_button_mpesa);

        btnExtraLuggage = findViewById(R.id.btn_save_extra_luggage);

        txtTicketId.setText(objPassengerManifest.getStrTicketId());
        txtPassengerName.setText(objPassengerManifest.getStrPassengerName());
        txtTripCode.setText(objPassengerManifest.getStrTripCode());
        // Runs once with fltTotal still 0, so the screen first shows "Payable Amount :0.0"
        // followed by the currency title.
        setTotalAmountText();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The printer service is bound on each resume and released in onStop, so the binding is
        // only held while the screen is visible.
        bindService(getPrintIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        this.unbindService(serviceConnection);
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch, taps on the input fields included, hides the keyboard and clears focus from
        // the root layout before the event goes on to the normal dispatch.
        Constant.hideSoftKeyboard(this);
        findViewById(R.id.relative_layout_extra_luggage).clearFocus();
        return super.dispatchTouchEvent(ev);
    }

    private void setTotalAmountText(){
        // The float is concatenated as is, so a total of 37.5 reads "Payable Amount :37.5" and 30
        // reads "Payable Amount :30.0", each followed by a space and the currency title.
        txtTotalAmount.setText("Payable Amount :"+fltTotal+" "+objPassengerManifest.getStrCurrencyTitle());
    }

    private void setListener(){
        btnExtraLuggage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateFormAndSave();
            }
        });
        radioGroupPaymentMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Maps the checked button to boolMpesa and shows the reference field only for the
                // non-cash choice; any other id changes nothing.
                if(checkedId == radioButtonCash.getId()){
                    radioButtonCash.setChecked(true);
                    boolMpesa = false;
                    inputLayoutMpesa.setVisibility(View.GONE);
                }
                else if(checkedId == radioButtonMpesa.getId()){
                    radioButtonMpesa.setChecked(true);
                    boolMpesa = true;
                    inputLayoutMpesa.setVisibility(View.VISIBLE);
                }
            }
        });
        edtPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                System.out.println("Final Price==>"+charSequence.toString());
                // An empty or blank price clears the total in the else branch; otherwise the typed
                // price is parsed.
                if(charSequence.toString().trim().length() > 0){
                    inputLayoutPrice.setErrorEnabled(false);
                    try {
                        // Text that fails to parse counts as price 0, so validation later rejects
                        // it.
                        fltPrice = Float.parseFloat(charSequence.toString());
                    } catch (NumberFormatException e) {
                        fltPrice = 0;
                    }
                    // The total is recomputed here only when a quantity is already set. Example:
                    // quantity 3 first, then price 12.5, gives fltTotal 37.5.
                    if(intQty > 0){
                        fltTotal = fltPrice * intQty;
                        setTotalAmountText();
                    }
                }
                else{
                    // Clearing the price forces the total to 0 whatever the quantity is.
                    fltPrice = 0;
                    fltTotal = fltPrice * intQty;
                    setTotalAmountText();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edtQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                System.out.println("Final QTY==>"+charSequence.toString());
                // Mirrors the price watcher: a non-blank quantity is parsed, a blank one resets
                // quantity and total to 0.
                if(charSequence.toString().trim().length() > 0){
                    inputLayoutQty.setErrorEnabled(false);
                    intQty = Integer.parseInt(charSequence.toString());
                    // The total is recomputed only when a price is already set. Example: price
                    // 12.5 first, then quantity 4, gives fltTotal 50.0.
                    if(fltPrice > 0){
                        fltTotal = fltPrice * intQty;
                        setTotalAmountText();
                    }
                }
                else{
                    intQty = 0;
                    fltTotal = fltPrice * intQty;
                    setTotalAmountText();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edtMpesa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing any character clears an error left by validation or the server; clearing
                // the field does not set it again.
                if(s.toString().length() > 0){
                    inputLayoutMpesa.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtSrNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // As with the reference field, input only clears the serial number error. The
                // serial number itself is never checked locally, so only the server can flag it.
                if(s.toString().length() > 0){
                    inputLayoutSerialNumber.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void validateFormAndSave(){
        // Nothing is sent unless every local check passes; validateScreen marks each failing field
        // itself.
        if(validateScreen()){
            showProgressBar();
            try {
                // The body carries the watcher-held price, quantity and total. paymentMethod is
                // "payment gateway" with the typed reference when boolMpesa is set, and "cash"
                // with an empty reference otherwise.
                JSONObject objParam = new JSONObject()
                        .put("tripId",intTripId)
                        .put("bookingId",objPassengerManifest.getIntBookingId())
                        .put("amount",fltPrice)
                        .put("quantity",intQty)
                        .put("subTotal",fltTotal)
                        .put("currencyId",objPassengerManifest.getIntCurrencyId())
                        .put("description",edtDescription.getText().toString())
                        .put("srNumber",edtSrNo.getText().toString())
                        .put("paymentMethod",boolMpesa?"payment gateway":"cash")
                        .put("mPesaReferenceToken",boolMpesa?edtMpesa.getText().toString():"");
                System.out.println("Final Params=>"+objParam.toString());
                RequestBody requestBody = RequestBody.create(
                        MediaType.parse("application/json"), objParam.toString());
                // The call is asynchronous; the progress bar stays up until one of the callbacks
                // below hides it.
                RetrofitClient.getClient().create(CallApi.class)
                        .saveExtraLuggage(Constant.getApiHeader(this),requestBody)
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                // If the parsed text is not a JSON object, the constructor throws
                                // and the catch below handles it.
                                String parseResponse = Constant.getParseResponse(ExtraLuggageActivity.this, response);
                                try {
                                    JSONObject jsonObject = new JSONObject(parseResponse);
                                    // The progress bar is hidden once the body parses as JSON,
                                    // or in the catch below.
                                    hideProgressBar();
                                    if(jsonObject.getBoolean("isSuccess")){
                                        // Static flag set only after a confirmed save, so
                                        // PassengerManifestActivity can tell that its data
                                        // changed.
                                        PassengerManifestActivity.boolUpdateUI = true;
                                        Toast.makeText(ExtraLuggageActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                                        // On success the Smack SDK table is sent first when the
                                        // Smit printer exists.
                                        // Then either the Smit printer starts printing, or the
                                        // text printers are tried through printTicket. The screen
                                        // is closed afterwards either way.
                                        printSmackSdkTicket();
                                        if(getSmitPrinterStatus()){
                                            smitPrinter.setGray((byte) 15);
                                            smitPrinter.beginPrint();
                                        }
                                        else {
                                            printTicket();
                                        }
                                        onBackPressed();
                                    }
                                    else{
                                        // Each known error key is reported on its own, so several
                                        // can show at once. bookingId has no input field, so it
                                        // only gets a longer toast. If the failure body has no
                                        // "error" object, getJSONObject throws, and the catch
                                        // below hides the progress bar and shows a message.
                                        if(jsonObject.getJSONObject("error").has("srNumber")){
                                            Toast.makeText(ExtraLuggageActivity.this,jsonObject.getJSONObject("error").getString("srNumber"),Toast.LENGTH_SHORT).show();
                                            inputLayoutSerialNumber.setError(jsonObject.getJSONObject("error").getString("srNumber"));
                                        }
                                        if(jsonObject.getJSONObject("error").has("mPesaReferenceToken")){
                                            inputLayoutMpesa.setError(jsonObject.getJSONObject("error").getString("mPesaReferenceToken"));
                                            Toast.makeText(ExtraLuggageActivity.this,jsonObject.getJSONObject("error").getString("mPesaReferenceToken"),Toast.LENGTH_SHORT).show();
                                        }
                                        if(jsonObject.getJSONObject("error").has("quantity")){
                                            inputLayoutQty.setError(jsonObject.getJSONObject("error").getString("quantity"));
                                            Toast.makeText(ExtraLuggageActivity.this,jsonObject.getJSONObject("error").getString("quantity"),Toast.LENGTH_SHORT).show();
                                        }
                                        if(jsonObject.getJSONObject("error").has("bookingId")){
                                            Toast.makeText(ExtraLuggageActivity.this,jsonObject.getJSONObject("error").getString("bookingId"),Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    // This catch also takes a missing "isSuccess" or "msg" key and
                                    // any JSONException from printSmackSdkTicket. In each case a
                                    // generic toast is shown and the screen stays open.
                                    e.printStackTrace();
                                    hideProgressBar();
                                    Toast.makeText(ExtraLuggageActivity.this,"Something went wrong.\nPlease try again later", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // Transport failures get the same generic message; no retry is
                                // made and the form keeps its values for another try.
                                hideProgressBar();
                                Toast.makeText(ExtraLuggageActivity.this,"Something went wrong.\nPlease try again later", Toast.LENGTH_SHORT).show();
                            }
                        });
            } catch (JSONException e) {
                // JSONObject.put throws only for non-finite numbers, such as a price times
                // quantity past the float range; then only a stack trace is logged.
                e.printStackTrace();
            }
        }
    }

    // The Smit printer counts as available unless it is null or querying its status throws.
    private boolean getSmitPrinterStatus() {
        try {
            // A null smitPrinter counts as unavailable, as does a thrown exception.
            if (smitPrinter!=null){
                System.out.println("Final print=>"+smitPrinter.toString());
                // The returned status is not used; only whether this call throws decides
                // availability.
                smitPrinter.getStatus();
            }
            return smitPrinter!=null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends a receipt to smitPrinter as one JSON string holding a "table" array of rows plus
     * "border" 0, and does nothing when smitPrinter is null. Constant.getTitleRow rows carry a
     * size string and a flag, while Constant.getParcelTableRow rows pair a label with a value. A
     * JSONException is thrown to the caller.
     */
    public void printSmackSdkTicket() throws JSONException {
        if (smitPrinter == null) {
            return;
        }
        JSONObject headerJson = new JSONObject();
        JSONArray jsonArrayTable = new JSONArray();
        jsonArrayTable.put(Constant.getTitleRow(objSharedPreferences.getString("company_name",""),"28px",1));
        jsonArrayTable.put(Constant.getTitleRow("Extra Luggage Details","24px",1));
        jsonArrayTable.put(Constant.getTitleRow("------------------------------------------------------------------------","16px",0));
        jsonArrayTable.put(Constant.getParcelTableRow("Ticket No :",objPassengerManifest.getStrTicketId()));
        jsonArrayTable.put(Constant.getParcelTableRow("Name :",objPassengerManifest.getStrPassengerName()));
        jsonArrayTable.put(Constant.getTitleRow(objPassengerManifest.getStrTripCode(),"22px",0));
        // The serial number and description rows appear only when their fields are non-empty, so
        // the row count varies between receipts.
        if(edtSrNo.getText().toString().length() > 0){
            jsonArrayTable.put(Constant.getTitleRow("Sr. No : "+edtSrNo.getText().toString(),"22px",0));
        }
        jsonArrayTable.put(Constant.getTitleRow("------------------------------------------------------------------------","16px",0));
        jsonArrayTable.put(Constant.getParcelTableRow("Quantity :",intQty+""));
        // Amount and Sub Total come from the watcher-held fields, so the receipt matches the
        // values that were sent in the request.
        jsonArrayTable.put(Constant.getParcelTableRow("Amount :",Constant.getFormattedAmount(String.valueOf(fltPrice))+" "+objPassengerManifest.getStrCurrencyTitle()));
        jsonArrayTable.put(Constant.getParcelTableRow("Sub Total :",Constant.getFormattedAmount(String.valueOf(fltTotal))+" "+objPassengerManifest.getStrCurrencyTitle()));
        if(edtDescription.getText().toString().length() > 0){
            jsonArrayTable.put(Constant.getParcelTableRow("Description :",edtDescription.getText().toString()));
        }
        jsonArrayTable.put(Constant.getTitleRow("------------------------------------------------------------------------","16px",0));
        jsonArrayTable.put(Constant.getParcelTableRow("Added By :",objSharedPreferences.getString("user_name","")));
        // The print time is the device clock in its default time zone, formatted for example as
        // 05-03-2024 14:07:09.
        jsonArrayTable.put(Constant.getParcelTableRow("Printed On :",new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date())));
        jsonArrayTable.put(Constant.getTitleRow("--------Powered By Nimbra--------","18px",1));
        // The two trailing rows of spaces add blank lines after the footer.
        jsonArrayTable.put(Constant.getTitleRow("                                 ","18px",1));
        jsonArrayTable.put(Constant.getTitleRow("                                 ","18px",1));
        headerJson.put("border",0);
        headerJson.put("table",jsonArrayTable);
        System.out.println("Final Table=>"+headerJson.toString());
        smitPrinter.printTable(headerJson.toString());
    }

    /**
     * Builds the same receipt as plain text in three parts: header, ticket block and charge block.
     * It sends them to the first printer path whose check passes: mobiWirePrinter when both of its
     * statuses equal 1, otherwise printInterfaceService when it is bound, otherwise raw bytes
     * through PrinterActivity.
     */
    private void printTicket(){
        String strParcelData = "\n"+objSharedPreferences.getString("company_name","")+"\n";
        StringBuilder firstLetters = new StringBuilder();
        // The labels are padded with spaces so the colons line up within each block.
        firstLetters.append("Ticket No   : "+objPassengerManifest.getStrTicketId()+"\n");
        firstLetters.append("Name        : "+objPassengerManifest.getStrPassengerName()+"\n");
        if(edtSrNo.getText().toString().length() > 0){
            firstLetters.append("Sr. No      : "+edtSrNo.getText().toString()+"\n");
        }
        firstLetters.append(objPassengerManifest.getStrTripCode()+"\n");
        // The 32-dash rule lines match the rule lines in the fixed title and footer strings.
        firstLetters.append("--------------------------------\n");

        StringBuilder secondLetters = new StringBuilder();
        secondLetters.append("Quantity        : "+intQty+"\n");
        secondLetters.append("Amount          : "+Constant.getFormattedAmount(String.valueOf(fltPrice))+" "+objPassengerManifest.getStrCurrencyTitle()+"\n");
        secondLetters.append("Sub Total       : "+Constant.getFormattedAmount(String.valueOf(fltTotal))+" "+objPassengerManifest.getStrCurrencyTitle()+"\n");
        if(edtDescription.getText().toString().length() > 0){
            secondLetters.append("Description     : "+edtDescription.getText().toString()+"\n");
        }
        secondLetters.append("--------------------------------\n\n");
        secondLetters.append("Added By        : "+objSharedPreferences.getString("user_name","")+"\n");
        secondLetters.append("Printed On      : "+new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date())+"\n");

        // A copy of the whole receipt goes to standard output before any printer is tried.
        System.out.println("=============Final Ticket===========");
        System.out.println(strParcelData);
        System.out.println("Extra Luggage Details\n--------------------------------\n");
        System.out.println(firstLetters.toString());
        System.out.println(secondLetters.toString());
        System.out.println("--------Powered By Nimbra--------\n\n");

        try {
            System.out.println("Final Printer Status=>"+mobiWirePrinter.getPrinterStatus());
            // Both the printer status and the paper status must equal 1; any other value of either
            // moves on to the next path.
            boolean boolPrinterStatus = (mobiWirePrinter.getPrinterStatus()==1 && mobiWirePrinter.getPaperStatus() == 1)?true:false;
            if(boolPrinterStatus){
                mobiWirePrinter.printText(strParcelData,2);
                mobiWirePrinter.printText("Extra Luggage Details\n--------------------------------\n");
                mobiWirePrinter.printText(firstLetters.toString());
                mobiWirePrinter.printText(secondLetters.toString());
                mobiWirePrinter.printText("--------Powered By Nimbra--------\n\n");
                mobiWirePrinter.printEndLine();
            }
            else if (printInterfaceService!=null){
                if (printInterfaceService.getPrinterStatus()==1){
                    printInterfaceService.printText_FullParm(strParcelData,1,0,1,1,true,false);
                    printInterfaceService.printText_FullParm("Extra Luggage Details\n--------------------------------\n",0,0,0,1,true,false);
                    printInterfaceService.printText_FullParm(firstLetters.toString(),0,0,0,0,false,false);
                    printInterfaceService.printText_FullParm(secondLetters.toString(),0,0,0,0,false,false);
                    printInterfaceService.printText_FullParm("--------Powered By Nimbra--------\n\n",0,0,0,1,false,false);

                }
            }
            else {
                // Command.ESC_Align is a shared static array whose third byte is rewritten before
                // each send. The byte last written is what goes out, and it stays set for later
                // users of the array.
                Command.ESC_Align[2] = 0x01;
                // The boolean from this first send decides whether the rest of the receipt is sent
                // at all.
                if (PrinterActivity.SendDataByte(ExtraLuggageActivity.this,Command.ESC_Align)){
                    PrinterActivity.SendDataByte(ExtraLuggageActivity.this,Command.FS_NV);
                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(this,Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x11;
                    PrinterActivity.SendDataByte(ExtraLuggageActivity.this,Command.GS_ExclamationMark);
                    // Text is encoded as GBK. If the runtime lacks that charset, getBytes throws
                    // UnsupportedEncodingException and the catch below closes the screen.
                    PrinterActivity.SendDataByte(ExtraLuggageActivity.this,strParcelData.getBytes("GBK"));

                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(ExtraLuggageActivity.this,Command.ESC_Align);
                    PrinterActivity.SendDataByte(ExtraLuggageActivity.this,"Extra Luggage Details\n--------------------------------\n".getBytes("GBK"));
                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(ExtraLuggageActivity.this,Command.ESC_Align);
                    PrinterActivity.SendDataByte(ExtraLuggageActivity.this,firstLetters.toString().getBytes("GBK"));
                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(ExtraLuggageActivity.this,Command.ESC_Align);
                    PrinterActivity.SendDataByte(ExtraLuggageActivity.this,secondLetters.toString().getBytes("GBK"));
                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(ExtraLuggageActivity.this,Command.ESC_Align);
                    PrinterActivity.SendDataByte(ExtraLuggageActivity.this,"--------Powered By Nimbra--------\n\n".getBytes("GBK"));

                    PrinterActivity.SendDataByte(ExtraLuggageActivity.this, PrinterCommand.POS_Set_PrtAndFeedPaper(30));
                    PrinterActivity.SendDataByte(ExtraLuggageActivity.this,PrinterCommand.POS_Set_Cut(1));
                    PrinterActivity.SendDataByte(ExtraLuggageActivity.this,PrinterCommand.POS_Set_PrtInit());
                }

            }
            // The screen is closed after whichever path ran, including the paths that printed
            // nothing.
            onBackPressed();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            onBackPressed();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs every check instead of stopping at the first, so all failing fields show errors
     * together. Example: quantity 0, price 5, cash gives false with only the quantity error set.
     * The description and serial number are not checked here.
     */
    private boolean validateScreen(){
        boolean boolValidate = true;
        if (intQty <= 0){
            inputLayoutQty.setError("Please enter valid quantity");
            boolValidate = false;
        }
        if (fltPrice <= 0){
            inputLayoutPrice.setError("Please enter valid price");
            boolValidate = false;
        }
        if(boolMpesa){
            // Counts raw characters, so a reference of only spaces passes this check.
            if(edtMpesa.length() <= 0){
                inputLayoutMpesa.setError("Please enter mPesa reference");
                boolValidate = false;
            }
        }
        return boolValidate;
    }

    private void showProgressBar(){
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar(){
        progressBarCenter.setVisibility(View.GONE);
    }

    public void goToDashboard(View v){
        Intent objIntent = new Intent(this,DashboardActivity.class);
        // With these flags the existing task is cleared and the dashboard starts as the only
        // activity in it.
        objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(objIntent);
    }

    public void backToPreviousPage(View v){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Both back navigation and the save and print paths call this, so every exit also hides
        // the keyboard before the activity finishes.
        super.onBackPressed();
        Constant.hideSoftKeyboard(this);
        finish();
    }
}
