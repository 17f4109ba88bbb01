/*
 * Shows one parcel booking, received as a Serializable Parcel under the Intent extra "data". If
 * the booking is still pending, the screen lets the clerk settle its payment, and it prints the
 * receipt. init fills the labels and the item list, picks which payment or print panel to show
 * from the payment status and method, wires every button, and totals quantity, weight, value and
 * distinct item types for the receipt. A pending booking is confirmed either by a PDQ transaction
 * id or by a mobile-money request followed by a check; each is a Retrofit call whose success
 * reveals btnPrint. Printing first builds a JSON table for smitPrinter and otherwise falls back to
 * printActualTicket, which chooses among mobiWirePrinter, printInterfaceService and raw command
 * bytes sent through PrinterActivity. Every print that is sent raises the parcel's own print count
 * and the static intPrintCount on ParcelBookingHistoryActivity, then reports the print to the
 * server through callApi.
 */
package com.dorrito.pos.office.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.ParcelItemAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Parcel;
import com.dorrito.pos.office.model.ParcelItem;
import com.dorrito.pos.office.printer.Command;
import com.dorrito.pos.office.printer.DateUtil;
import com.dorrito.pos.office.printer.PrinterCommand;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.QrcodeOrBarcode;
import com.dorrito.pos.office.util.RetrofitClient;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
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
 * smitPrinter, mobiWirePrinter, printInterfaceService, serviceConnection and getPrintIntent are
 * used here without being declared, so they come from BaseActivity or its ancestors. The printing
 * and binding code below depends on them.
 */
public class ParcelBookingDetailActivity extends BaseActivity {

    private TextView txtTitle, txtSenderName, txtSenderPhone, txtReceiverName, txtReceiverPhone, txtPickUp, txtDrop, txtGrandTotal, txtTotal, txtDiscount, txtPickUpDate;
    private ListView listViewParcelItemDetail;
    /**
     * btnPrint prints straight away after a confirmation dialog. btnPrintOtp only opens the OTP
     * panel, and a print follows only after the server accepts the six-digit code entered there.
     */
    private Button btnPrint,btnPrintOtp,btnNewPayment,btnVerifyNow,btnCheckOTP;
    /**
     * The booking shown and printed. Its print count is raised in place after each print, so a
     * later print in the same session is labelled as a duplicate.
     */
    private Parcel objParcel;
    private SharedPreferences objSharedPreferences;
    private RelativeLayout progressBarCenter, relativeLayoutPDQ,relativeLayoutOtp;
    private TextView txtConfirmTicket,txtAmountToBePaid;
    private EditText edtTransactionId,edtMpesa,edtBookingRef,edtOtp;
    private TextInputLayout inputLayoutOTP;
    /**
     * Starts true. printActualTicket sets it to false when the first raw byte send fails. Nothing
     * in this class sets it back, so after that every later printActualTicket call skips its whole
     * body for the life of this activity.
     */
    private boolean boolPrinterFlag = true;
    private LinearLayout linearLayoutMPesa;
    private RadioGroup radioGroupVerificationOption;
    private RadioButton radioButtonPhone,radioButtonMPesa;
    /**
     * 2 means the mobile-money field holds the payer's phone number and 1 means it holds a payment
     * reference. The radio listener sets it, and so does fetchParcelDetails; the requests send it
     * as "queryoption".
     */
    private int intVerificationType = 2;
    /**
     * The phone number last returned by fetchParcelDetails. The radio listener writes it back into
     * edtMpesa whenever the phone option is chosen again.
     */
    private String strPhone = "";
    /**
     * The distinct, trimmed item types joined with ", ", built once at the end of init and printed
     * as "Parcel Types".
     */
    private String strConsignmentTypes = "";
    /**
     * Loaded once in onCreate from the "parcel_url" preference. Whether it is null decides whether
     * any logo is printed on each printer path.
     */
    private Bitmap bitmapLogo;
    /**
     * True only when a stored permission allows duplicate printing without an OTP; init reads it
     * to choose between btnPrint and btnPrintOtp.
     */
    private boolean boolPrintPermission = false;
    /**
     * Sums over all parcel items, filled at the end of init and printed on both receipt layouts.
     * They start at zero and are added to only once, because init runs once per activity instance.
     */
    private int intTotalQty = 0, intTotalWeight = 0, intTotalPerValue = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcel_booking_detail);
        // The same preference file supplies the permission list, the logo URL and every header and
        // footer line printed on the receipt.
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        // If the extra is absent, the cast yields null and init then fails with a
        // NullPointerException at its first call on objParcel.
        objParcel = (Parcel) getIntent().getSerializableExtra("data");
        try {
            boolPrintPermission = false;
            // A missing or malformed permission list makes the JSONArray constructor throw
            // JSONException; the catch below then leaves duplicate printing off.
            JSONArray permissionsArray = new JSONArray(objSharedPreferences.getString("permission_list", ""));
            for (int i = 0; i < permissionsArray.length(); i++) {
                // A substring match, so any permission whose name contains "duplicateParcelPrint"
                // counts, not only an exact match.
                if (permissionsArray.getJSONObject(i).getString("permissionName").contains("duplicateParcelPrint")) {
                    if (permissionsArray.getJSONObject(i).getInt("value") > 0) {
                        // Once set, the flag stays true: a later entry with a value of 0 does not
                        // clear it, so one entry with a value above 0 is enough.
                        boolPrintPermission = true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Also covers entries that lack "permissionName" or "value", since getString and
            // getInt throw JSONException for a missing key. Flags found before the bad entry are
            // discarded.
            boolPrintPermission = false;
        }
        bitmapLogo = Constant.getBitmapFromURL(objSharedPreferences.getString("parcel_url",""));
        // init must run after objParcel and boolPrintPermission are set, because it reads both to
        // fill the views and choose the buttons.
        init();
    }

    /**
     * Initial Views
     */
    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        txtTitle = toolbar.findViewById(R.id.toolbar_title);
        // The toolbar title shows the booking id with a leading "#", for example "#PB1024" for the
        // id "PB1024".
        txtTitle.setText("#" + objParcel.getStrBookingId());

        txtSenderName = findViewById(R.id.txt_sender_name_details);
        txtSenderPhone = findViewById(R.id.txt_sender_phone_details);
        txtReceiverName = findViewById(R.id.txt_receiver_name_details);
        txtReceiverPhone = findViewById(R.id.txt_receiver_phone_details);
        txtPickUp = findViewById(R.id.txt_pick_up_details);
        txtPickUpDate = findViewById(R.id.txt_pick_up_date);
        txtDrop = findViewById(R.id.txt_drop_details);
        txtGrandTotal = findViewById(R.id.txt_grand_total);
        txtTotal = findViewById(R.id.txt_total_price);
        txtDiscount = findViewById(R.id.txt_discount_price);
        btnPrint = findViewById(R.id.btn_print);
        btnPrintOtp = findViewById(R.id.btn_otp_print);
        listViewParcelItemDetail = findViewById(R.id.listview_parcel_item_detail);
        relativeLayoutPDQ = findViewById(R.id.relative_layout_pdq_info);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        edtTransactionId = findViewById(R.id.edt_pdq_transaction_id);
        txtConfirmTicket = findViewById(R.id.txt_confirm_tciket);
        linearLayoutMPesa = findViewById(R.id.relative_layout_mobile_money);
        edtMpesa = findViewById(R.id.edt_mpesa_reference);
        edtBookingRef = findViewById(R.id.edt_booking_reference);
        radioGroupVerificationOption = findViewById(R.id.radio_group_verification_option);
        radioButtonPhone = findViewById(R.id.radio_button_phone);
        radioButtonMPesa = findViewById(R.id.radio_button_mpesa);
        btnNewPayment = findViewById(R.id.btn_new_payment);
        btnVerifyNow = findViewById(R.id.btn_verify_payment);
        txtAmountToBePaid = findViewById(R.id.txt_amount_to_be_paid);
        btnCheckOTP = findViewById(R.id.btn_check_otp);
        inputLayoutOTP = findViewById(R.id.input_layout_print_otp);
        edtOtp = findViewById(R.id.edt_print_otp);
        relativeLayoutOtp = findViewById(R.id.relative_layout_print_otp);

        // Each detail line is a bold label followed by the plain value. The label gets its bold
        // span from getBoldSpannableString, and the two parts are joined in a
        // SpannableStringBuilder.
        txtSenderName.setText(new SpannableStringBuilder().append(getBoldSpannableString("Name: ")).append(objParcel.getStrSenderName()));
        txtSenderPhone.setText(new SpannableStringBuilder().append(getBoldSpannableString("Phone: ")).append(objParcel.getStrSenderPhone()));
        txtReceiverName.setText(new SpannableStringBuilder().append(getBoldSpannableString("Name: ")).append(objParcel.getStrReceiverName()));
        txtReceiverPhone.setText(new SpannableStringBuilder().append(getBoldSpannableString("Phone: ")).append(objParcel.getStrReceiverPhone()));
        txtPickUpDate.setText(new SpannableStringBuilder().append(getBoldSpannableString("Pick Up Date: ")).append(Constant.getAppFormatDate("yyyy-MM-dd",objParcel.getStrPickUpDate())));
        txtPickUp.setText(new SpannableStringBuilder().append(getBoldSpannableString("Pick Up: ")).append(objParcel.getStrPickUpLocation() + ", " + objParcel.getStrSourceCity()));
        txtDrop.setText(new SpannableStringBuilder().append(getBoldSpannableString("Drop: ")).append(objParcel.getStrDropLocation() + ", " + objParcel.getStrDestinationCity()));
        // Total shows the amount before discount, the grand total plus the discount: "900.0" and
        // "100" show 1000.0. The discount is parsed as a decimal string, so a value such as
        // "100.5" is accepted.
        txtGrandTotal.setText(new SpannableStringBuilder().append(getBoldSpannableString("Total: ")).append(Constant.getFormattedAmount(String.valueOf(Float.parseFloat(objParcel.getStrGrandTotal()) + Float.parseFloat(objParcel.getStrDiscount()))) + " " + objParcel.getStrCurrencyType()));
        // Sub-Total shows the stored grand total exactly as stored, which is the amount after
        // discount. It is therefore lower than the "Total" line above whenever the discount is
        // above zero.
        txtTotal.setText(new SpannableStringBuilder().append(getBoldSpannableString("Sub-Total: ")).append(Constant.getFormattedAmount(objParcel.getStrGrandTotal()) + " " + objParcel.getStrCurrencyType()));
        txtDiscount.setText(new SpannableStringBuilder().append(getBoldSpannableString("Discount: ")).append(Constant.getFormattedAmount(objParcel.getStrDiscount()) + " " + objParcel.getStrCurrencyType()));

        // A confirmed booking can only be printed. With the duplicate-print permission the direct
        // print button appears; without it, printing must pass the OTP check first.
        if (objParcel.getStrPaymentStatus().equalsIgnoreCase("confirmed")) {
            if(boolPrintPermission){
                btnPrint.setVisibility(View.VISIBLE);
                btnPrintOtp.setVisibility(View.GONE);
            }else{
                btnPrintOtp.setVisibility(View.VISIBLE);
                btnPrint.setVisibility(View.GONE);
            }
        } else {
            // For a pending booking, the payment method picks the confirmation panel. For any
            // method other than "pdq" and "payment gateway", no visibility is set here, so the
            // layout's own defaults stand.
            if (objParcel.getStrPaymentMethod().equalsIgnoreCase("pdq")) {
                btnPrint.setVisibility(View.GONE);
                btnPrintOtp.setVisibility(View.GONE);
                relativeLayoutPDQ.setVisibility(View.VISIBLE);
                linearLayoutMPesa.setVisibility(View.GONE);
            } else if (objParcel.getStrPaymentMethod().equalsIgnoreCase("payment gateway")) {
                btnPrint.setVisibility(View.GONE);
                btnPrintOtp.setVisibility(View.GONE);
                relativeLayoutPDQ.setVisibility(View.GONE);
                linearLayoutMPesa.setVisibility(View.VISIBLE);
                // The booking reference field is pre-filled with the booking id; btnVerifyNow
                // later sends whatever the field holds at that moment.
                edtBookingRef.setText(objParcel.getStrBookingId());
                // Loads the amount due and the phone number used for payment into the mobile-money
                // panel.
                fetchParcelDetails();
            }
        }
        // The adapter receives the item list and the currency, so each row can show its amounts
        // with the currency.
        ParcelItemAdapter objParcelItemAdapter = new ParcelItemAdapter(this, R.layout.parcel_item_layout, objParcel.getArrobjParcelItems(), objParcel.getStrCurrencyType());
        listViewParcelItemDetail.setAdapter(objParcelItemAdapter);
        // Called after setAdapter, because the helper reads the adapter to measure every row. It
        // sizes the ListView to show all rows at once.
        setListViewHeightBasedOnChildren(listViewParcelItemDetail);
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printTicket();
            }
        });
        edtOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
               // Any edit clears the OTP error shown earlier, so a stale server or length message
               // doesn't stay up while the user retypes.
               inputLayoutOTP.setErrorEnabled(false);
            }
        });
        btnCheckOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the payment buttons, this button checks connectivity first and shows a
                // toast instead of sending when there is no network.
                if (Constant.isNetworkAvailable(ParcelBookingDetailActivity.this)) {
                    // Exactly six characters are required. Five or seven characters never reach
                    // the server; both show the local error instead.
                    if(edtOtp.getText().toString().length() == 6) {
                        progressBarCenter.setVisibility(View.VISIBLE);
                        try {
                            JSONObject objJsonObject = new JSONObject();
                            objJsonObject.put("ticketId", objParcel.getStrBookingId());
                            objJsonObject.put("otp", edtOtp.getText().toString());
                            // The request names the booking as "ticketId" and the receipt type as
                            // "parcelReceipt", so the server checks the OTP against this parcel's
                            // receipt.
                            objJsonObject.put("printType", "parcelReceipt");
                            System.out.println("Final Param=>"+objJsonObject.toString());
                            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());
                            RetrofitClient.getClient().create(CallApi.class).validatePrintOTP(Constant.getApiHeader(ParcelBookingDetailActivity.this),requestBody).enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    try {
                                        progressBarCenter.setVisibility(View.GONE);
                                        String strResponse = Constant.getParseResponse(ParcelBookingDetailActivity.this, response);
                                        JSONObject objJsonObject = new JSONObject(strResponse);
                                        // A reply without "isSuccess" throws JSONException, which
                                        // is only logged; the spinner is already hidden at that
                                        // point, so the screen stays usable.
                                        if (objJsonObject.getBoolean("isSuccess")) {
                                            Toast.makeText(ParcelBookingDetailActivity.this, objJsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                            // After a successful check, the OTP panel closes and
                                            // btnPrintOtp comes back, so a further print needs a
                                            // fresh OTP.
                                            relativeLayoutOtp.setVisibility(View.GONE);
                                            btnPrintOtp.setVisibility(View.VISIBLE);
                                            // Builds and queues the table on smitPrinter, or
                                            // returns at once when there is none. A JSONException
                                            // from building it lands in the catch below, which
                                            // only logs it, so on this path printActualTicket is
                                            // not tried as a fallback.
                                            printSmackSdkTicket();
                                            if (getSmitPrinterStatus()) {
                                                // Paper output on smitPrinter starts only with
                                                // beginPrint, after printTable has already received
                                                // the table in printSmackSdkTicket; that is why this
                                                // order is kept.
                                                smitPrinter.setGray((byte)15);
                                                smitPrinter.beginPrint();
                                                // The count is raised after the receipt is built, so
                                                // the receipt just queued still carries the count
                                                // from before this print.
                                                objParcel.setIntPrintCount(objParcel.getIntPrintCount() + 1);
                                                ParcelBookingHistoryActivity.intPrintCount += 1;
                                                callApi();
                                            } else {
                                                // Reached when there is no smitPrinter or its status
                                                // query throws. The fallback rebuilds the same
                                                // receipt as plain text for the other printers.
                                                printActualTicket();
                                            }
                                        } else {

                                            // A rejected OTP keeps the panel open and shows the
                                            // server's message under the field; the TextWatcher
                                            // above clears it on the next edit.
                                            inputLayoutOTP.setError(objJsonObject.getString("message"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    progressBarCenter.setVisibility(View.GONE);
                                    Toast.makeText(ParcelBookingDetailActivity.this, "Please try again later", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        inputLayoutOTP.setError("Enter 6 digit valid OTP.");
                    }
                }else{
                    Toast.makeText(ParcelBookingDetailActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnPrintOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the button for the OTP panel; the successful check in btnCheckOTP swaps
                // them back.
                btnPrintOtp.setVisibility(View.GONE);
                relativeLayoutOtp.setVisibility(View.VISIBLE);
            }
        });
        txtConfirmTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input counts as empty; otherwise the text is sent untrimmed. No
                // connectivity check is made here, so a request without network ends in onFailure.
                if (edtTransactionId.getText().toString().trim().length() > 0) {
                    progressBarCenter.setVisibility(View.VISIBLE);
                    try {
                        JSONObject objJsonObject = new JSONObject();
                        objJsonObject.put("pdqTransactionId", edtTransactionId.getText().toString());
                        objJsonObject.put("type", "parcel");
                        // "bookingReference" carries the parcel's numeric id, not the booking id
                        // shown in the title.
                        objJsonObject.put("bookingReference", objParcel.getIntId());
                        System.out.println("Final Params=>" + objJsonObject.toString());
                        CallApi callApi = RetrofitClient.getClient().create(CallApi.class);
                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());
                        callApi.updatePDQTransactionStatus(Constant.getApiHeader(ParcelBookingDetailActivity.this), requestBody).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    String strResponse = Constant.getParseResponse(ParcelBookingDetailActivity.this, response);
                                    JSONObject objJsonObject = new JSONObject(strResponse);
                                    // Success hides the PDQ panel and shows btnPrint whatever
                                    // boolPrintPermission says. It also sets the static
                                    // boolStatusUpdated on ParcelBookingHistoryActivity.
                                    if (objJsonObject.getBoolean("isSuccess")) {
                                        relativeLayoutPDQ.setVisibility(View.GONE);
                                        btnPrint.setVisibility(View.VISIBLE);
                                        ParcelBookingHistoryActivity.boolStatusUpdated = true;
                                    }
                                    progressBarCenter.setVisibility(View.GONE);
                                    // The toast reads "message" inside "ticketDetails" on success
                                    // and failure alike. If that object is absent, the
                                    // JSONException path below hides the spinner and shows no
                                    // message.
                                    Toast.makeText(ParcelBookingDetailActivity.this, objJsonObject.getJSONObject("ticketDetails").getString("message"), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progressBarCenter.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Toast.makeText(ParcelBookingDetailActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                                progressBarCenter.setVisibility(View.GONE);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ParcelBookingDetailActivity.this, "Please enter PDQ transaction id.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        radioGroupVerificationOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Choosing the reference option clears the field for typing; choosing the phone
                // option restores the number from fetchParcelDetails, which is empty until that
                // call succeeds.
                switch(i){
                    case R.id.radio_button_mpesa:
                        intVerificationType = 1;
                        edtMpesa.setText("");
                        break;
                    case R.id.radio_button_phone:
                        intVerificationType = 2;
                        edtMpesa.setText(strPhone);
                        break;
                }
            }
        });
        btnNewPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(edtBookingRef.getText().toString().length() > 0) {
                    // Only in phone mode, and only a leading "0" after trimming is rejected.
                    // Reference values may start with "0".
                    if (intVerificationType == 2 && edtMpesa.getText().toString().trim().startsWith("0")) {
                        Toast.makeText(ParcelBookingDetailActivity.this, "Phone number should exclude leading '+' or '0'", Toast.LENGTH_SHORT).show();
                    }else{
                        // This length test uses the untrimmed text, so spaces alone pass it and
                        // are sent as "queryvalue".
                        if (edtMpesa.getText().toString().length() > 0) {
                            progressBarCenter.setVisibility(View.VISIBLE);
                            try {
                                JSONObject objJsonObject = new JSONObject();
                                objJsonObject.put("requestType", "parcel");
                                objJsonObject.put("queryoption", intVerificationType);
                                // A new payment request always uses the booking's own id, whatever
                                // the booking reference field holds.
                                objJsonObject.put("bookingRef", objParcel.getStrBookingId());
                                objJsonObject.put("queryvalue", edtMpesa.getText().toString());
                                // "uuid" carries the parcel's numeric id, the same value sent as
                                // "bookingReference" by the PDQ call.
                                objJsonObject.put("uuid", objParcel.getIntId());
                                System.out.println("Final Params=>" + objJsonObject.toString());
                                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());
                                RetrofitClient.getClient().create(CallApi.class).newMpesaPaymentRequest(Constant.getApiHeader(ParcelBookingDetailActivity.this), requestBody).enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        try {
                                            String strResponse = Constant.getParseResponse(ParcelBookingDetailActivity.this, response);
                                            JSONObject objJsonObject = new JSONObject(strResponse);
                                            // The flag is read but not branched on: the server's
                                            // message is shown whatever the outcome. A reply
                                            // without "isSuccess" or "message" throws into the
                                            // catch, which shows the generic error.
                                            objJsonObject.getBoolean("isSuccess");
                                            Toast.makeText(ParcelBookingDetailActivity.this, objJsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                            progressBarCenter.setVisibility(View.GONE);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            progressBarCenter.setVisibility(View.GONE);
                                            Toast.makeText(ParcelBookingDetailActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        progressBarCenter.setVisibility(View.GONE);
                                        Toast.makeText(ParcelBookingDetailActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(ParcelBookingDetailActivity.this, "Please enter phone/mPesa reference number", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    Toast.makeText(ParcelBookingDetailActivity.this, "Please enter booking reference", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnVerifyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(edtBookingRef.getText().toString().length() > 0) {
                    if (intVerificationType == 2 && edtMpesa.getText().toString().trim().startsWith("0")) {
                        Toast.makeText(ParcelBookingDetailActivity.this, "Phone number should exclude leading '+' or '0'", Toast.LENGTH_SHORT).show();
                    } else {
                        if (edtMpesa.getText().toString().length() > 0) {
                            progressBarCenter.setVisibility(View.VISIBLE);
                            try {
                                JSONObject objJsonObject = new JSONObject();
                                // The check sends both references: "originalBookingRef" is always
                                // this booking's id, and "bookingRef" is the possibly edited text
                                // of edtBookingRef.
                                objJsonObject.put("originalBookingRef", objParcel.getStrBookingId());
                                objJsonObject.put("requestType", "parcel");
                                objJsonObject.put("queryoption", intVerificationType);
                                objJsonObject.put("bookingRef", edtBookingRef.getText().toString());
                                objJsonObject.put("queryvalue", edtMpesa.getText().toString());
                                objJsonObject.put("uuid", objParcel.getIntId());
                                System.out.println("Final Params=>" + objJsonObject.toString());
                                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());
                                RetrofitClient.getClient().create(CallApi.class).checkMpesaPayment(Constant.getApiHeader(ParcelBookingDetailActivity.this), requestBody).enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        try {
                                            String strResponse = Constant.getParseResponse(ParcelBookingDetailActivity.this, response);
                                            JSONObject objJsonObject = new JSONObject(strResponse);
                                            // Success hides the mobile-money panel, shows btnPrint
                                            // and sets the static boolStatusUpdated, the same
                                            // three effects as a successful PDQ confirmation.
                                            if (objJsonObject.getBoolean("isSuccess")) {
                                                linearLayoutMPesa.setVisibility(View.GONE);
                                                btnPrint.setVisibility(View.VISIBLE);
                                                ParcelBookingHistoryActivity.boolStatusUpdated = true;
                                            }
                                            // The message comes from "ticketDetails" even on
                                            // failure; if that object is missing, the catch shows
                                            // the generic error instead.
                                            Toast.makeText(ParcelBookingDetailActivity.this, objJsonObject.getJSONObject("ticketDetails").getString("message"), Toast.LENGTH_SHORT).show();
                                            progressBarCenter.setVisibility(View.GONE);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            progressBarCenter.setVisibility(View.GONE);
                                            Toast.makeText(ParcelBookingDetailActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        progressBarCenter.setVisibility(View.GONE);
                                        Toast.makeText(ParcelBookingDetailActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(ParcelBookingDetailActivity.this, "Please enter phone/mPesa reference number", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    Toast.makeText(ParcelBookingDetailActivity.this, "Please enter booking reference", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The totals and type list are built after all listeners are set; they are read only when
        // a print handler runs, which is always after init returns.
        List<ParcelItem> arrobjParcelItems = objParcel.getArrobjParcelItems();
        ArrayList<String> arrayListItemType = new ArrayList<>();
        for (int i = 0; i < arrobjParcelItems.size(); i++) {
            arrayListItemType.add(arrobjParcelItems.get(i).getStrType().trim());
            intTotalQty = intTotalQty + arrobjParcelItems.get(i).getIntQty();
            // Item weights are stored as strings and parsed as whole numbers. A value such as
            // "2.5" throws NumberFormatException here and stops init.
            intTotalWeight = intTotalWeight + Integer.parseInt(arrobjParcelItems.get(i).getStrItemWeight());
            intTotalPerValue = intTotalPerValue + arrobjParcelItems.get(i).getIntItemValue();
        }
        // Passing through a HashSet drops duplicates after trimming, but the order is unspecified.
        // For example, "Box", "Box " and "Bag" give "Box, Bag" or "Bag, Box".
        List<String> deleteSameCarType = new ArrayList<String>(new HashSet<String>(arrayListItemType));
        for (int i = 0; i < deleteSameCarType.size(); i++){
            // The separator goes only before the second and later types, so a single type "Box"
            // yields "Box" with no comma.
            if(strConsignmentTypes.length() > 0) {
                strConsignmentTypes = strConsignmentTypes + ", " + deleteSameCarType.get(i);
            }else{
                strConsignmentTypes = strConsignmentTypes + deleteSameCarType.get(i);
            }
        }
    }

    /**
     * Get parcel details to fetch manual payment details to make payment
     */
    private void fetchParcelDetails() {
        // The spinner stays up until either callback runs; every branch of both callbacks hides
        // it.
        progressBarCenter.setVisibility(View.VISIBLE);
        try {
            JSONObject objJsonObject = new JSONObject();
            // Sends the numeric parcel id as "bookingRef", the same value the payment calls send
            // as "uuid".
            objJsonObject.put("bookingRef", objParcel.getIntId());
            objJsonObject.put("type", "parcel");
            System.out.println("Final Params=>" + objJsonObject.toString());
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());
            RetrofitClient.getClient().create(CallApi.class).fetchTicketOrParcelDetails(Constant.getApiHeader(this), requestBody).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String strResponse = Constant.getParseResponse(ParcelBookingDetailActivity.this, response);
                        JSONObject objJsonObject = new JSONObject(strResponse);
                        if (objJsonObject.getBoolean("isSuccess")) {
                            // The amount due and its currency both come from "ticketDetails" in
                            // the reply, not from objParcel.
                            txtAmountToBePaid.setText(Constant.getFormattedAmount(objJsonObject.getJSONObject("ticketDetails").getString("totalAmountToBePaid")) + " " + objJsonObject.getJSONObject("ticketDetails").getString("currency"));
                            // Checking the phone radio may fire the group listener, which copies
                            // the old strPhone into the field. The two lines below then replace it
                            // with the number from this reply, so their order after setChecked
                            // matters.
                            radioButtonPhone.setChecked(true);
                            intVerificationType = 2;
                            strPhone = objJsonObject.getJSONObject("ticketDetails").getString("mPesaUsedPhoneNumber");
                            edtMpesa.setText(strPhone);
                        }
                        progressBarCenter.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressBarCenter.setVisibility(View.GONE);
                        Toast.makeText(ParcelBookingDetailActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressBarCenter.setVisibility(View.GONE);
                    Toast.makeText(ParcelBookingDetailActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bolds the whole string: the span runs from 0 to its length and is exclusive at both ends, so
     * text appended later stays plain.
     */
    private SpannableString getBoldSpannableString(String strValue) {
        SpannableString objSpannableString = new SpannableString(strValue);
        objSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, objSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return objSpannableString;
    }

    /**
     * Set list view height according to child
     *
     * @param listView list view to resize
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // With no adapter there is nothing to measure, and the ListView keeps its current height.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // The width spec uses UNSPECIFIED mode, so each row is measured at its natural size no
        // matter what width getWidth reports before layout.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing the previous row back as the convertView lets the adapter reuse one view for
            // measuring instead of inflating one per row.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                // Only the first row gets explicit layout params; a row without params could
                // otherwise fail when measured outside a parent.
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. For example, three rows of 40 px with 2 px
        // dividers give 120 + 2 × 2 = 124 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Check Smits printer status
     *
     * @return false if there is no printer or querying it fails, otherwise true
     */
    private boolean getSmitPrinterStatus() {
        // A null smitPrinter or an exception from getStatus gives false, and that sends callers on
        // to printActualTicket.
        try {
            if (smitPrinter != null) {
                System.out.println("Final print="+smitPrinter.toString());
                // The value getStatus returns isn't inspected; the call matters only because an
                // exception from it makes this method return false.
                smitPrinter.getStatus();
            }
             return smitPrinter != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Smit Sdk printing
     *
     * @throws JSONException
     */
    public void printSmackSdkTicket() throws JSONException {
        // With no smitPrinter, nothing is built and the caller's status check then returns false,
        // so printing moves to printActualTicket.
        if (smitPrinter == null) {
            return;
        }

        List<ParcelItem> arrobjParcelItems = objParcel.getArrobjParcelItems();

        // get(0) needs at least one item; an empty list throws IndexOutOfBoundsException here,
        // before anything is sent to the printer.
        String strLuggageNumber = arrobjParcelItems.get(0).getIntId() + " - " + arrobjParcelItems.get(arrobjParcelItems.size() - 1).getIntId();
        int intClearance = 0;
        for (int i = 0; i < arrobjParcelItems.size(); i++) {
            ParcelItem objParcelItem = arrobjParcelItems.get(i);
            // The loop rebuilds the range as first id, then " - " and last id. For ids 11, 12, 13
            // it gives "11 - 13". With one item the first branch wins, so id 11 gives just "11".
            if(i == 0) {
                strLuggageNumber = objParcelItem.getIntId() + "";
            }else if(arrobjParcelItems.size() - 1 == i){
                strLuggageNumber = strLuggageNumber + " - " + objParcelItem.getIntId();
            }
            // Clearance is summed over every item and appears on the receipt only when the sum is
            // above zero.
            intClearance = intClearance + objParcelItem.getIntClearance();
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.raw.voltic);
        if(bitmapLogo != null) {
            // Registers the bundled raw bitmap under the key "logo", which the image row added
            // below refers to. Both steps run only when bitmapLogo was loaded.
            smitPrinter.addImage("logo", bitmap);
        }
        JSONObject objJsonObject = new JSONObject();
        JSONArray objJSONArray = new JSONArray();

        if(bitmapLogo != null) {
            objJSONArray.put(Constant.getImageRow("logo"));
        }
        // The parcel-specific company name and phone take precedence; the general "company_name"
        // and "company_phone" preferences are used only when the parcel ones are empty.
        if (objSharedPreferences.getString("parcel_company_name", "").length() > 0) {
            objJSONArray.put(Constant.getTitleRow(objSharedPreferences.getString("parcel_company_name", ""), "28px", 1));
        } else {
            objJSONArray.put(Constant.getTitleRow(objSharedPreferences.getString("company_name", ""), "28px", 1));
        }
        if (objSharedPreferences.getString("parcel_receipt_details", "").length() > 0) {
            // Newlines in the stored receipt details become spaces, so the details fit in one
            // table row.
            objJSONArray.put(Constant.getTitleRow(objSharedPreferences.getString("parcel_receipt_details", "").replace("\n", " "), "20px", 0));
        }
        if (objSharedPreferences.getString("parcel_phone", "").length() > 0) {
            objJSONArray.put(Constant.getTitleRow(objSharedPreferences.getString("parcel_phone", ""), "20px", 0));
        } else {
            if (objSharedPreferences.getString("company_phone", "").length() > 0) {
                objJSONArray.put(Constant.getTitleRow("Phone No. :" + objSharedPreferences.getString("company_phone", ""), "22px",0));
            }
        }
        // The tax-invoice heading and PIN rows appear only when an "esd_pin" preference is stored.
        if(objSharedPreferences.getString("esd_pin", "").length() > 0) {
            objJSONArray.put(Constant.getTitleRow("TAX INVOICE","20px",1));
            objJSONArray.put(Constant.getTitleRow("PIN: "+objSharedPreferences.getString("esd_pin",""),"20px",1));
        }
        objJSONArray.put(Constant.getTitleRow("Parcel Receipt", "24px",1));
        objJSONArray.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px",0));

        objJSONArray.put(Constant.getParcelTableRow("PARCEL NUMBER :",objParcel.getStrBookingId()));
        objJSONArray.put(Constant.getParcelTableRow("PARCEL Item Number :", strLuggageNumber));
        objJSONArray.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px",0));

        objJSONArray.put(Constant.getTitleRow("SENDER DETAILS","22px",1));
        objJSONArray.put(Constant.getParcelTableRow("NAME :",objParcel.getStrSenderName()));
        objJSONArray.put(Constant.getParcelTableRow("PHONE :",objParcel.getStrSenderPhone()));
        objJSONArray.put(Constant.getParcelTableRow("TOWN :",objParcel.getStrPickUpLocation()));
        objJSONArray.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px",0));

        objJSONArray.put(Constant.getTitleRow("RECEIVER DETAILS","22px",1));
        objJSONArray.put(Constant.getParcelTableRow("NAME :",objParcel.getStrReceiverName()));
        objJSONArray.put(Constant.getParcelTableRow("PHONE :",objParcel.getStrReceiverPhone()));
        objJSONArray.put(Constant.getParcelTableRow("TOWN :",objParcel.getStrDropLocation()));
        objJSONArray.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px",0));

        objJSONArray.put(Constant.getParcelTableRow("",objParcel.getStrSourceCity()+" TO "+objParcel.getStrDestinationCity()));
        objJSONArray.put(Constant.getParcelTableRow("Item Quantity :",""+intTotalQty));
        objJSONArray.put(Constant.getParcelTableRow("Weight :",intTotalWeight+" KG"));
        objJSONArray.put(Constant.getParcelTableRow("Value :",Constant.getFormattedAmount(String.valueOf(intTotalPerValue)) + " " + objParcel.getStrCurrencyType()));
        objJSONArray.put(Constant.getParcelTableRow("Parcel Types :",strConsignmentTypes));
        // Float.parseFloat throws NumberFormatException for a non-numeric discount. That isn't a
        // JSONException, so it escapes this method and the callers' catch blocks.
        if(Float.parseFloat(objParcel.getStrDiscount()) > 0) {
            objJSONArray.put(Constant.getParcelTableRow("Parcel Discount :", Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(Float.parseFloat(objParcel.getStrDiscount()), 2)))));
        }
        if(intClearance > 0) {
            objJSONArray.put(Constant.getParcelTableRow("Parcel Clearance :", Constant.getFormattedAmount(String.valueOf(intClearance))));
        }
        objJSONArray.put(Constant.getParcelTableRow("TAXABLE :",Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(Float.parseFloat(objParcel.getStrSubTotal()), 2)))));
        objJSONArray.put(Constant.getParcelTableRow("TAX :",Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(Float.parseFloat(objParcel.getStrTax()),2)))));
        // A booking paid by "foc" prints a total of zero, while the taxable and tax rows above
        // still show the stored values.
        if (objParcel.getStrPaymentMethod().equalsIgnoreCase("foc")) {
            objJSONArray.put(Constant.getParcelTableRow("Parcel Total Amt. :", Constant.getFormattedAmount(String.valueOf(0)) + " " + objParcel.getStrCurrencyType()));
        } else {
            objJSONArray.put(Constant.getParcelTableRow("Parcel Total Amt. :", Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(Float.parseFloat(objParcel.getStrGrandTotal()), 2))) + " " + objParcel.getStrCurrencyType()));
        }
        objJSONArray.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px",0));
        objJSONArray.put(Constant.getParcelTableRow("Printed By :",objSharedPreferences.getString("user_name","")));
        objJSONArray.put(Constant.getParcelTableRow("Branch :",objSharedPreferences.getString("company_branch","")));
        objJSONArray.put(Constant.getParcelTableRow("Printed Time :",DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss")));
        // The duplicate banner uses the count from before this print, so the first print has no
        // banner and the second one carries the wording for a count of 1.
        if(objParcel.getIntPrintCount() >= 1) {
            objJSONArray.put(Constant.getTitleRow("----------------------------------------------------------------", "16px",0));
            objJSONArray.put(Constant.getTitleRow("DUPLICATE" + Constant.numberToWord(objParcel.getIntPrintCount()), "24px",1));
            objJSONArray.put(Constant.getTitleRow("----------------------------------------------------------------", "16px",0));
        }
        objJSONArray.put(Constant.getTitleRow("Terms & Conditions","18px",1));
        objJSONArray.put(Constant.getTitleRow(objSharedPreferences.getString("terms_parcel","") ,"16px",0));
        objJSONArray.put(Constant.getTitleRow("--------Powered By Orbity--------","18px",1));
        // The ESD signature and its spacer row are added only when the parcel carries a signature.
        if (objParcel.getStrESDSign().length() > 0) {
            objJSONArray.put(Constant.getTitleRow(objParcel.getStrESDSign(), "14px",0));
            objJSONArray.put(Constant.getTitleRow("                      ", "16px",0));
        }
        // Two rows of spaces at the end add blank space after the last text.
        objJSONArray.put(Constant.getTitleRow("                                 ", "18px",1));
        objJSONArray.put(Constant.getTitleRow("                                 ", "18px",1));

        // printTable receives the whole receipt as one JSON object: "border" set to 0 and "table"
        // holding the rows in print order.
        objJsonObject.put("border", 0);
        objJsonObject.put("table", objJSONArray);
        System.out.println("Final Table=>" + objJsonObject.toString());
        // This only hands the table over; the caller must then call setGray and beginPrint for
        // paper to come out.
        smitPrinter.printTable(objJsonObject.toString());
    }

    /**
     * Prints the receipt on the MobiWire printer, the print service or the ESC/POS printer, whichever is available
     */
    public void printActualTicket() {

        List<ParcelItem> arrobjParcelItems = objParcel.getArrobjParcelItems();

        // The same item-range and clearance logic as in printSmackSdkTicket, with the same need
        // for at least one item.
        String strLuggageNumber = arrobjParcelItems.get(0).getIntId() + " - " + arrobjParcelItems.get(arrobjParcelItems.size() - 1).getIntId();
        int intClearance = 0;
        for (int i = 0; i < arrobjParcelItems.size(); i++) {
            ParcelItem objParcelItem = arrobjParcelItems.get(i);
            if(i == 0) {
                strLuggageNumber = objParcelItem.getIntId() + "";
            }else if(arrobjParcelItems.size() - 1 == i){
                strLuggageNumber = strLuggageNumber + " - " + objParcelItem.getIntId();
            }
            intClearance = intClearance + objParcelItem.getIntClearance();
        }
        // When false, the whole method does nothing: no print, no count change and no callApi.
        if (boolPrinterFlag) {
            try {
                // The company name starts with a newline, which puts a blank line above it on
                // every printer path.
                String strCompanyName = "\n" + objSharedPreferences.getString("company_name", "");
                if (objSharedPreferences.getString("parcel_company_name", "").length() > 0) {
                    strCompanyName = "\n" + objSharedPreferences.getString("parcel_company_name", "");
                }
                StringBuilder sbCompanyDetails = new StringBuilder("");
                if (objSharedPreferences.getString("parcel_receipt_details", "").length() > 0) {
                    sbCompanyDetails.append(objSharedPreferences.getString("parcel_receipt_details", "").replace("\n", " ") + "\n");
                }
                if (objSharedPreferences.getString("parcel_phone", "").length() > 0) {
                    sbCompanyDetails.append(objSharedPreferences.getString("parcel_phone", ""));
                } else {
                    if (objSharedPreferences.getString("company_phone", "").length() > 0) {
                        sbCompanyDetails.append("Phone No.:" + objSharedPreferences.getString("company_phone", ""));
                    }
                }
                // Stays empty without an "esd_pin" preference; the mobiWirePrinter, print-service
                // and raw-byte branches all skip it then.
                String strPin = "";
                if(objSharedPreferences.getString("esd_pin", "").length() > 0){
                    strPin = "TAX INVOICE\nPIN : "+objSharedPreferences.getString("esd_pin","");
                }
                StringBuilder sbTicketDetails = new StringBuilder("");
                sbTicketDetails.append("PARCEL NUMBER      : " + objParcel.getStrBookingId() + "\n");
                sbTicketDetails.append("PARCEL Item Number : " + strLuggageNumber + "\n");
                sbTicketDetails.append("--------------------------------\n");
                // Unlike the table receipt, this text receipt includes the pick-up date, and
                // "Parcel Class Type" below is taken from the first item only.
                sbTicketDetails.append("Pick up Date : "+Constant.getAppFormatDate("yyyy-MM-dd",objParcel.getStrPickUpDate()));

                StringBuilder sbSenderDetails = new StringBuilder("");
                sbSenderDetails.append("NAME   : " + objParcel.getStrSenderName() + "\n");
                sbSenderDetails.append("PHONE  : " + objParcel.getStrSenderPhone() + "\n");
                sbSenderDetails.append("TOWN   : " + objParcel.getStrPickUpLocation() + "\n");
                sbSenderDetails.append("--------------------------------");

                StringBuilder sbReceiverDetails = new StringBuilder("");
                sbReceiverDetails.append("NAME   : " + objParcel.getStrReceiverName() + "\n");
                sbReceiverDetails.append("PHONE  : " + objParcel.getStrReceiverPhone() + "\n");
                sbReceiverDetails.append("TOWN   : " + objParcel.getStrDropLocation() + "\n");
                sbReceiverDetails.append("--------------------------------");


                StringBuilder sbParcelDetail = new StringBuilder();
                sbParcelDetail.append(objParcel.getStrSourceCity()+" TO "+objParcel.getStrDestinationCity() + "\n");
                sbParcelDetail.append("Item Quantity     : " + intTotalQty + "\n");
                sbParcelDetail.append("Weight            : " + intTotalWeight + " KG\n");
                sbParcelDetail.append("Value             : " + Constant.getFormattedAmount(String.valueOf(intTotalPerValue)) + " " + objParcel.getStrCurrencyType() + "\n");
                sbParcelDetail.append("Parcel Types      : " + strConsignmentTypes + "\n");
                sbParcelDetail.append("Parcel Class Type : " + arrobjParcelItems.get(0).getStrItemClass() + "\n");
                if(Float.parseFloat(objParcel.getStrDiscount()) > 0) {
                    sbParcelDetail.append("Parcel Discount   : " + Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(Float.parseFloat(objParcel.getStrDiscount()), 2))) + "\n");
                }
                if(intClearance > 0) {
                    sbParcelDetail.append("Parcel Clearance  : " + Constant.getFormattedAmount(String.valueOf(intClearance)) + "\n");
                }
                sbParcelDetail.append("TAXABLE           : " + Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(Float.parseFloat(objParcel.getStrSubTotal()), 2))) + "\n");
                sbParcelDetail.append("TAX               : " + Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(Float.parseFloat(objParcel.getStrTax()),2))) + "\n");
                if (objParcel.getStrPaymentMethod().equalsIgnoreCase("foc")) {
                    sbParcelDetail.append("Parcel Total Amt. : " + Constant.getFormattedAmount(String.valueOf(0)) + " " + objParcel.getStrCurrencyType() + "\n");
                } else {
                    sbParcelDetail.append("Parcel Total Amt. : " + Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(Float.parseFloat(objParcel.getStrGrandTotal()), 2))) + " " + objParcel.getStrCurrencyType() + "\n");
                }
                sbParcelDetail.append("--------------------------------\n");
                sbParcelDetail.append("Printed By    : " + objSharedPreferences.getString("user_name","") + "\n");
                sbParcelDetail.append("Branch       : " + objSharedPreferences.getString("company_branch","") + "\n");
                sbParcelDetail.append("Printed Time : " + DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss") + "\n");
                sbParcelDetail.append("--------------------------------");

                // This line is empty on the first print (count 0). Its wording comes from the
                // count before this print increments it.
                String strReprint = objParcel.getIntPrintCount() >= 1 ? "DUPLICATE" + Constant.numberToWord(objParcel.getIntPrintCount()) + "\n--------------------------------" : "";
                String strTAndC = objSharedPreferences.getString("terms_parcel", "");
                // A newline is added only to a non-empty signature, and the printers below skip
                // the empty case entirely.
                String strESDSign = objParcel.getStrESDSign();
                if (strESDSign.length() > 0) {
                    strESDSign = strESDSign+"\n";
                }
                // Writes the whole assembled receipt to standard output, block by block, in the
                // same order the printers receive it.
                System.out.println("=============Final Ticket===========");
                System.out.println(strCompanyName);
                System.out.println(sbCompanyDetails.toString());
                System.out.println(strPin);
                System.out.println("Parcel Receipt\n--------------------------------");
                System.out.println(sbTicketDetails.toString());
                System.out.println("SENDER DETAILS");
                System.out.println(sbSenderDetails.toString());
                System.out.println("RECEIVER DETAILS");
                System.out.println(sbReceiverDetails.toString());
                System.out.println(sbParcelDetail.toString());
                System.out.println(strReprint);
                System.out.println("Terms & Conditions\n--------------------------------");
                System.out.println(strTAndC);
                System.out.println("--------Powered By Orbity--------");
                System.out.println(strESDSign);
                boolean boolMobiPrint = false;
                System.out.println("Final Printer Status=>"+mobiWirePrinter.getPrinterStatus());
                // mobiWirePrinter is chosen only when both its printer status and its paper status
                // are 1. Any other value moves on to printInterfaceService or to the raw bytes.
                if (mobiWirePrinter.getPrinterStatus() == 1 && mobiWirePrinter.getPaperStatus() == 1) {
                    boolMobiPrint = true;
                }
                if (boolMobiPrint) {
                    // The loaded logo prints first when present; the bundled raw bitmap prints
                    // next in every case.
                    if(bitmapLogo != null) {
                        mobiWirePrinter.printBitmap(bitmapLogo);
                    }
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.raw.voltic);
                    mobiWirePrinter.printBitmap(bitmap);
                    mobiWirePrinter.printText(strCompanyName, 2);
                    mobiWirePrinter.printText(sbCompanyDetails.toString());
                    if(strPin.length() > 0){
                        mobiWirePrinter.printText(strPin);
                    }
                    mobiWirePrinter.printText("Parcel Receipt\n--------------------------------");
                    mobiWirePrinter.printText(sbTicketDetails.toString());
                    mobiWirePrinter.printText("SENDER DETAILS");
                    mobiWirePrinter.printText(sbSenderDetails.toString());
                    mobiWirePrinter.printText("RECEIVER DETAILS");
                    mobiWirePrinter.printText(sbReceiverDetails.toString());
                    mobiWirePrinter.printText(sbParcelDetail.toString());
                    mobiWirePrinter.printText(strReprint);
                    mobiWirePrinter.printText("Terms & Conditions\n--------------------------------");
                    mobiWirePrinter.printText(strTAndC);
                    mobiWirePrinter.printText("--------Powered By Orbity--------");
                    if(strESDSign.length() > 0){
                        mobiWirePrinter.printText(strESDSign);
                    }
                    mobiWirePrinter.printEndLine();
                    // The count rises only after printEndLine; it is raised the same way, followed
                    // by callApi, in each branch that sends a receipt.
                    objParcel.setIntPrintCount(objParcel.getIntPrintCount() + 1);
                    ParcelBookingHistoryActivity.intPrintCount += 1;
                    callApi();
                } else {
                    // When the service is bound but reports a status other than 1, nothing prints
                    // and the count is unchanged; the raw-byte branch is tried only when the
                    // service is null.
                    if(printInterfaceService != null){
                        if(printInterfaceService.getPrinterStatus() == 1){
                            if(bitmapLogo != null) {
                                // The logo is combined with a bitmap built from a string of
                                // spaces, then converted to bytes for printBitmap_bDate.
                                Bitmap bitmap = QrcodeOrBarcode.toConformBitmap(bitmapLogo, QrcodeOrBarcode.createInfo("       "));
                                printInterfaceService.printBitmap_bDate(QrcodeOrBarcode.getPrintQRcodeByteArray(bitmap));
                            }
                            printInterfaceService.printText_FullParm(strCompanyName, 1, 0, 1, 1, true, false);
                            printInterfaceService.printText_FullParm(sbCompanyDetails.toString(), 0, 0, 0, 0, false, false);
                            if(strPin.length() > 0){
                                printInterfaceService.printText_FullParm(strPin, 0, 0, 0, 0, true, false);
                            }
                            printInterfaceService.printText_FullParm("Parcel Receipt\n--------------------------------", 0, 0, 0, 2, true, false);
                            printInterfaceService.printText_FullParm(sbTicketDetails.toString(),  0, 0, 0, 0, false, false);
                            printInterfaceService.printText_FullParm("SENDER DETAILS", 0, 0, 0, 1, true, false);
                            printInterfaceService.printText_FullParm(sbSenderDetails.toString(), 0, 0, 0, 0, false, false);
                            printInterfaceService.printText_FullParm("RECEIVER DETAILS", 0, 0, 0, 1, true, false);
                            printInterfaceService.printText_FullParm(sbReceiverDetails.toString(), 0, 0, 0, 0, false, false);
                            printInterfaceService.printText_FullParm(sbParcelDetail.toString(), 0, 0, 0, 0, false, false);
                            printInterfaceService.printText_FullParm(strReprint, 0, 0, 0, 0, false, false);
                            printInterfaceService.printText_FullParm("Terms & Conditions\n--------------------------------", 0, 0, 0, 0, false, false);
                            printInterfaceService.printText_FullParm(strTAndC, 0, 0, 0, 0, false, false);
                            if(strESDSign.length() > 0){
                                printInterfaceService.printText_FullParm(strESDSign, 0, 0, 0, 0, false, false);
                            }
                            printInterfaceService.printText_FullParm("--------Powered By Orbity--------", 0, 0, 0, 1, false, false);
                            objParcel.setIntPrintCount(objParcel.getIntPrintCount() + 1);
                            ParcelBookingHistoryActivity.intPrintCount += 1;
                            callApi();
                        }
                    }else {
                        // Command.ESC_Align and Command.GS_ExclamationMark are shared static
                        // arrays. Their third byte is rewritten before each send, and the last
                        // value written remains for any later sender.
                        Command.ESC_Align[2] = 0x01;
                        // The success of this first send decides the branch. A failure skips the
                        // whole receipt and sets boolPrinterFlag to false, which turns
                        // printActualTicket off afterwards.
                        if (PrinterActivity.SendDataByte(this, Command.ESC_Align)) {
                            PrinterActivity.SendDataByte(this, Command.FS_NV);
                            Command.ESC_Align[2] = 0x01;
                            PrinterActivity.SendDataByte(this, Command.ESC_Align);
                            Command.GS_ExclamationMark[2] = 0x11;
                            PrinterActivity.SendDataByte(this, Command.GS_ExclamationMark);
                            // Every text block is encoded as GBK. If the platform lacks that
                            // charset, getBytes throws UnsupportedEncodingException, caught at the
                            // end, and the rest of the receipt is skipped.
                            PrinterActivity.SendDataByte(this, strCompanyName.getBytes("GBK"));
                            Command.ESC_Align[2] = 0x01;
                            PrinterActivity.SendDataByte(this, Command.ESC_Align);
                            Command.GS_ExclamationMark[2] = 0x00;
                            PrinterActivity.SendDataByte(this, Command.GS_ExclamationMark);
                            PrinterActivity.SendDataByte(this, sbCompanyDetails.toString().getBytes("GBK"));
                            if (strPin.length() > 0) {
                                Command.ESC_Align[2] = 0x01;
                                PrinterActivity.SendDataByte(this, Command.ESC_Align);
                                PrinterActivity.SendDataByte(this, strPin.getBytes("GBK"));
                            }
                            Command.ESC_Align[2] = 0x01;
                            PrinterActivity.SendDataByte(this, Command.ESC_Align);
                            PrinterActivity.SendDataByte(this, "Parcel Receipt\n--------------------------------".getBytes("GBK"));
                            Command.ESC_Align[2] = 0x00;
                            PrinterActivity.SendDataByte(this, Command.ESC_Align);
                            PrinterActivity.SendDataByte(this, sbTicketDetails.toString().getBytes("GBK"));
                            Command.ESC_Align[2] = 0x01;
                            PrinterActivity.SendDataByte(this, Command.ESC_Align);
                            PrinterActivity.SendDataByte(this, "SENDER DETAILS".getBytes("GBK"));
                            Command.ESC_Align[2] = 0x00;
                            PrinterActivity.SendDataByte(this, Command.ESC_Align);
                            PrinterActivity.SendDataByte(this, sbSenderDetails.toString().getBytes("GBK"));
                            Command.ESC_Align[2] = 0x01;
                            PrinterActivity.SendDataByte(this, Command.ESC_Align);
                            PrinterActivity.SendDataByte(this, "RECEIVER DETAILS".getBytes("GBK"));
                            Command.ESC_Align[2] = 0x00;
                            PrinterActivity.SendDataByte(this, Command.ESC_Align);
                            PrinterActivity.SendDataByte(this, sbReceiverDetails.toString().getBytes("GBK"));
                            Command.ESC_Align[2] = 0x00;
                            PrinterActivity.SendDataByte(this, Command.ESC_Align);
                            PrinterActivity.SendDataByte(this, sbParcelDetail.toString().getBytes("GBK"));
                            Command.ESC_Align[2] = 0x01;
                            PrinterActivity.SendDataByte(this, Command.ESC_Align);
                            PrinterActivity.SendDataByte(this, strReprint.getBytes("GBK"));
                            Command.ESC_Align[2] = 0x01;
                            PrinterActivity.SendDataByte(this, Command.ESC_Align);
                            PrinterActivity.SendDataByte(this, "Terms & Conditions\n--------------------------------".getBytes("GBK"));
                            PrinterActivity.SendDataByte(this, strTAndC.getBytes("GBK"));
                            PrinterActivity.SendDataByte(this, "--------Powered By Orbity--------".getBytes("GBK"));
                            if(strESDSign.length() > 0){
                                PrinterActivity.SendDataByte(this, strESDSign.getBytes("GBK"));
                            }
                            // After the last text, the paper is fed, the cut command is sent and
                            // the printer is reset, in that order.
                            PrinterActivity.SendDataByte(this, PrinterCommand.POS_Set_PrtAndFeedPaper(30));
                            PrinterActivity.SendDataByte(this, PrinterCommand.POS_Set_Cut(1));
                            PrinterActivity.SendDataByte(this, PrinterCommand.POS_Set_PrtInit());
                            objParcel.setIntPrintCount(objParcel.getIntPrintCount() + 1);
                            ParcelBookingHistoryActivity.intPrintCount += 1;
                            callApi();
                        } else {
                            boolPrinterFlag = false;
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Round off to the given number of decimal places
     *
     * @param d value to round
     * @param decimalPlace number of decimal places
     * @return rounded value, or 0 on failure
     */
    public static float round(float d, int decimalPlace) {
        // Constant.round: 2.345f rounds to 2.35 and 1.005f to 1.01. NaN or an infinite value
        // throws inside the try and gives 0.
        try {
            // Wraps Constant.round so that any exception it throws is logged and reported as 0
            // instead of propagating.
            return Constant.round(d, decimalPlace);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Get the share of the parcel discount for the current item
     *
     * @param intAmountPerItem item amount
     * @return discount for the item
     */
    private float getDiscountForCurrentItem(int intAmountPerItem) {
        // The item's share of the pre-discount total, as a percentage. intAmountPerItem * 100 is
        // computed in int, so item amounts above 21,474,836 overflow before the division.
        float floatPerItemPercent = (intAmountPerItem * 100) / (Float.parseFloat(objParcel.getStrGrandTotal()) + Float.parseFloat(objParcel.getStrDiscount()));
        // Applies that share to the discount. For example, an item of 200 with a grand total of
        // 900 and a discount of 100 gives 200 × 100 / 1000 = 20 %, so 20 × 100 / 100 = 20.
        float floatDiscount = (floatPerItemPercent * Float.parseFloat(objParcel.getStrDiscount())) / 100;
        System.out.println("Final Discount for this item==>" + floatDiscount);
        return floatDiscount;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent objIntent = getPrintIntent();
        // Binding runs each time the activity resumes; printActualTicket null-checks
        // printInterfaceService, so printing works whether or not the service is connected.
        bindService(objIntent, serviceConnection,BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // Unbinds before super.onStop, undoing the binding made in onResume.
        unbindService(serviceConnection);
        super.onStop();
    }
    public void backToPreviousPage(View view) {
        // Takes a View so it can serve as a click handler; it runs the same back behaviour as the
        // hardware button.
        onBackPressed();
    }

    public void goToDashboard(View view) {
        Intent objIntent = new Intent(this, DashboardActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so the dashboard
        // becomes the only screen and back leaves the app.
        objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(objIntent);
    }

    /**
     * Parcel receipt printing
     */
    public void printTicket() {
        // Printing from btnPrint always asks first; choosing "No" only dismisses the dialog.
        AlertDialog.Builder objAlertDialog = new AlertDialog.Builder(this);
        objAlertDialog.setMessage("Are you sure,want to print ticket?");
        objAlertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                List<ParcelItem> arrobjParcelItems = objParcel.getArrobjParcelItems();
                for (int i = 0; i < arrobjParcelItems.size(); i++) {
                    ParcelItem objParcelItems = arrobjParcelItems.get(i);
                }
                try {
                    // The same sequence as after a successful OTP check: build the smitPrinter
                    // table, then print on it if the status check passes, otherwise fall back.
                    printSmackSdkTicket();
                    if (getSmitPrinterStatus()) {
                        smitPrinter.setGray((byte)15);
                        smitPrinter.beginPrint();
                        objParcel.setIntPrintCount(objParcel.getIntPrintCount() + 1);
                        ParcelBookingHistoryActivity.intPrintCount += 1;
                        callApi();
                    } else {
                        printActualTicket();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    printActualTicket();
                }
            }
        });
        objAlertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        objAlertDialog.create().show();
    }

    /**
     * Call print count api
     */
    private void callApi() {
        // Without a network, nothing is sent and the print is not reported to the server, although
        // the local counts were already raised.
        if (Constant.isNetworkAvailable(this)) {
            try {
                JSONArray arrJsonArray = new JSONArray();
                // The timestamp uses the device's default time zone and locale in the form
                // "yyyy-MM-dd HH:mm:ss", for example "2024-03-05 14:07:09".
                String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                JSONObject objJsonObject = new JSONObject();
                objJsonObject.put("ticketId", objParcel.getStrBookingId());
                objJsonObject.put("type", "parcel");
                objJsonObject.put("date", currentDate);
                // The body is a JSON array holding one object, which describes this single print.
                arrJsonArray.put(objJsonObject);
                System.out.println("Final Params==>" + arrJsonArray.toString());
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), arrJsonArray.toString());
                RetrofitClient.getClient().create(CallApi.class).getPrintCount(Constant.getApiHeader(this), requestBody).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The reply is only logged; its content changes nothing on screen.
                        String strResponse = Constant.getParseResponse(ParcelBookingDetailActivity.this, response);
                        System.out.println("Final Response=>" + strResponse);
                    }

                    // Failures are ignored without a message, so a failed report leaves the local
                    // count ahead of the server's count.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onBackPressed() {
        // finish runs after the default back handling, so the activity ends even when the default
        // handling did not finish it.
        super.onBackPressed();
        finish();
    }
}
