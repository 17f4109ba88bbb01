/*
 * Looks up a parcel by its waybill and opens a follow-up screen with the parsed result. The
 * waybill is either typed in or filled in from ScannerActivity. onCreate reads the "deliver" extra
 * and wires the views. The check-in/out button and the keyboard Done action run the same gate:
 * network available, then non-empty trimmed text, then show the spinner and call searchApi.
 * searchApi posts the waybill through Retrofit and builds a Parcel with its ParcelItem list from
 * the reply. It then starts ParcelUpdateStatusActivity or ParcelReturnActivity, depending on
 * boolDeliver, passing an allCollected flag.
 */
package com.dorrito.pos.office.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Parcel;
import com.dorrito.pos.office.model.ParcelItem;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.util.ArrayList;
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

public class ParcelSearchActivity extends AppCompatActivity {

    /**
     * Opened in onCreate on the "pos_office_preferences" file in private mode.
     */
    private SharedPreferences objSharedPreferences;

    private Toolbar toolbarTop;
    private TextView txtTitle;

    private Button btnScanQrCode,btnCheckInOut;
    private EditText edtQrCode;
    private TextInputLayout txtInputLayoutQrCode;
    /**
     * Overlay that showProgressBar makes visible before a search request and that the Retrofit
     * callbacks hide again.
     */
    private RelativeLayout progressBarCenter;

    /**
     * Request code passed to startActivityForResult for the scanner; onActivityResult compares
     * against it, so both places must use this same field.
     */
    private int intRequestCode = 5555;
    /**
     * Chooses the screen opened after a successful search: true goes to
     * ParcelUpdateStatusActivity, false to ParcelReturnActivity.
     */
    private boolean boolDeliver;
    /**
     * Set to true when a search is triggered and reset to false when the search is not started
     * because the network is down or the input is empty.
     */
    private boolean boolBtnClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated here before init runs, since every findViewById in init
        // needs the view tree to exist.
        setContentView(R.layout.activity_parcel_search);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

        // Defaults to true, so an intent without the "deliver" extra behaves as the delivery flow.
        boolDeliver = getIntent().getBooleanExtra("deliver",true);

        init();
    }

    /**
     * Looks up every view the listeners touch, then attaches the listeners. The title is searched
     * inside the toolbar rather than the whole content view.
     */
    private void init(){

        toolbarTop = findViewById(R.id.toolbar_top);

        txtTitle = toolbarTop.findViewById(R.id.toolbar_title);
        btnScanQrCode = findViewById(R.id.btn_scan_qr_code);
        btnCheckInOut = findViewById(R.id.btn_check_in_out);
        edtQrCode = findViewById(R.id.edt_qr_code);
        txtInputLayoutQrCode = findViewById(R.id.input_layout_qr_code);
        progressBarCenter = findViewById(R.id.progress_bar_center);

        setListener();
    }

    private void setListener(){

        btnScanQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The scanner is opened only when camera permission is already held; otherwise a
                // dialog asks the user to grant it in settings, and no scan starts.
                if(Constant.selfPermissionGranted(ParcelSearchActivity.this, Manifest.permission.CAMERA)) {
                    Intent objIntent = new Intent(ParcelSearchActivity.this, ScannerActivity.class);
                    // The scanned text comes back through onActivityResult under intRequestCode.
                    startActivityForResult(objIntent, intRequestCode);
                } else {
                    Constant.permissionRequestDialog(ParcelSearchActivity.this, "Scanning QR code required Camera permission. Please turn on at [Setting] > [Permission]");
                }
            }
        });

        btnCheckInOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolBtnClicked = true;
                if(Constant.isNetworkAvailable(ParcelSearchActivity.this)) {
                    // The text is trimmed before the length check, so input of only spaces counts
                    // as empty: "   " trims to length 0 and shows the error instead of calling the
                    // API.
                    if (edtQrCode.getText().toString().trim().length() > 0) {
                        // The spinner is shown before the asynchronous call so it stays up until
                        // one of the callbacks in searchApi hides it.
                        showProgressBar();
                        searchApi();
                    } else {
                        boolBtnClicked = false;
                        txtInputLayoutQrCode.setError(getString(R.string.err_msg_qr_code));
                        requestFocus(edtQrCode);
                    }
                } else {
                    boolBtnClicked = false;
                    Toast.makeText(ParcelSearchActivity.this,"Please check your internet connection.",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Repeats the button's network and empty-text checks when the keyboard's Done action
        // fires, so both entry points behave the same.
        edtQrCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    boolBtnClicked = true;
                    if(Constant.isNetworkAvailable(ParcelSearchActivity.this)) {
                        if (edtQrCode.getText().toString().trim().length() > 0) {
                            showProgressBar();
                            searchApi();
                        } else {
                            boolBtnClicked = false;
                            txtInputLayoutQrCode.setError(getString(R.string.err_msg_qr_code));
                            requestFocus(edtQrCode);
                        }
                    } else {
                        boolBtnClicked = false;
                        Toast.makeText(ParcelSearchActivity.this,"Please check your internet connection.",Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false leaves the action unconsumed, so the TextView's own handling of
                // Done still runs after this listener.
                return false;
            }
        });

        edtQrCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                // Any edit clears the error set by an empty or rejected search, and disabling it
                // also removes the space reserved for the error text.
                txtInputLayoutQrCode.setErrorEnabled(false);
            }
        });
    }

    /**
     * The soft keyboard is forced visible only if the view actually took focus; if requestFocus
     * fails, the window's input mode is left as it was.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Builds a one-field JSON body from the current text and sends it asynchronously. On success
     * it parses the reply and navigates; otherwise it reports the error on the input layout or in
     * a toast.
     */
    private void searchApi(){

        try {
            JSONObject objParamJson = new JSONObject();

            // Uses the same trimmed text the caller has already checked to be non-empty.
            objParamJson.put("waybill",edtQrCode.getText().toString().trim());

            System.out.println("Final Params=>"+objParamJson.toString());

            RequestBody body = RequestBody.create(MediaType.parse("application/json"), objParamJson.toString());
            // The request carries the header built by Constant.getApiHeader. enqueue returns at
            // once, and the result arrives later in onResponse or onFailure.
            Call<ResponseBody> call = RetrofitClient.getClient().create(CallApi.class).searchParcel(Constant.getApiHeader(ParcelSearchActivity.this),body);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        // Constant.getParseResponse turns the Retrofit response into a string,
                        // which must be a JSON object; otherwise the constructor throws
                        // JSONException and the catch below shows a toast.
                        String strResponse = Constant.getParseResponse(ParcelSearchActivity.this, response);
                        JSONObject objResponseJson = new JSONObject(strResponse);

                        // A false isSuccess means the server did not accept the waybill, and only
                        // an error on the input field is shown. A missing key throws JSONException
                        // instead.
                        if(objResponseJson.getBoolean("isSuccess")){

                            // Every value below is read from data.parcel, and a missing key
                            // anywhere aborts the whole parse, so the code forwards no partly
                            // filled Parcel.
                            Parcel objParcel = new Parcel();
                            objParcel.setStrBookingId(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("bookingId"));
                            objParcel.setStrSenderName(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("senderName"));
                            objParcel.setStrSenderPhone(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("senderPhone"));
                            objParcel.setStrReceiverName(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("toName"));
                            objParcel.setStrReceiverPhone(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("toPhone"));
                            objParcel.setStrBookingDate(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("createdDate"));
                            objParcel.setStrPickUpDate(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("booking_date"));
                            // Several numeric fields arrive as JSON strings and go through
                            // Integer.parseInt. A non-integer value throws NumberFormatException,
                            // which the handler below catches along with JSONException.
                            objParcel.setIntSourceId(Integer.parseInt(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("source_id")));
                            objParcel.setStrSourceCity(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("pickup_id"));
                            objParcel.setIntDestinationId(Integer.parseInt(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("destination_id")));
                            objParcel.setStrDestinationCity(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("return_id"));
                            objParcel.setStrPickUpLocation(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("pickupLocationId"));
                            objParcel.setStrDropLocation(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("dropLocationId"));
                            objParcel.setStrSubTotal(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("subTotal"));
                            objParcel.setStrTax(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("tax"));
                            objParcel.setStrDiscount(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("discount"));
                            objParcel.setStrVoucherAmount(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("voucherAmount"));
                            objParcel.setStrGrandTotal(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("grandTotalcost"));
                            objParcel.setStrBookingLocation(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("latitude_longitude"));
                            objParcel.setStrBookedType(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("bookedType"));
                            objParcel.setStrPaymentMethod(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("payment_method"));
                            objParcel.setStrPaymentStatus(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("payment_status"));
                            objParcel.setStrCurrencyType(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("currencyType"));
                            objParcel.setStrStatus(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("status"));
                            // org.json's getBoolean accepts a JSON boolean or the strings "true"
                            // and "false", ignoring case.
                            objParcel.setCodPaid(objResponseJson.getJSONObject("data").getJSONObject("parcel").getBoolean("isCodPaid"));
                            objParcel.setIntPrintCount(Integer.parseInt(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("print_count")));
                            objParcel.setStrSecurityCode(objResponseJson.getJSONObject("data").getJSONObject("parcel").getString("security_code"));

                            // Each element becomes one ParcelItem, in array order. An empty array
                            // yields an empty list.
                            JSONArray arrCheckInArray = objResponseJson.getJSONObject("data").getJSONObject("parcel").getJSONArray("parcelItems");

                            List<ParcelItem> arrobjParcelItems = new ArrayList<>();

                            // Counts items whose status is "collected", for the allCollected
                            // comparison after the loop.
                            int intColectedStatus = 0;

                            for(int c = 0 ; c <arrCheckInArray.length() ; c++){

                                ParcelItem objParcelItem = new ParcelItem();

                                objParcelItem.setIntId(Integer.parseInt(arrCheckInArray.getJSONObject(c).getString("id")));
                                objParcelItem.setStrQrCodeId(arrCheckInArray.getJSONObject(c).getString("qr_code_id"));
                                objParcelItem.setStrType(arrCheckInArray.getJSONObject(c).getString("type"));
                                objParcelItem.setStrItemName(arrCheckInArray.getJSONObject(c).getString("name"));
                                // The "weight" value is parsed as a whole number into the quantity
                                // field, so a value such as "1.5" throws NumberFormatException.
                                objParcelItem.setIntQty(Integer.parseInt(arrCheckInArray.getJSONObject(c).getString("weight")));
                                objParcelItem.setIntCost(Integer.parseInt(arrCheckInArray.getJSONObject(c).getString("cost")));
                                objParcelItem.setStrStatus(arrCheckInArray.getJSONObject(c).getString("status"));
                                // The same server status fills both the current and the server
                                // status fields, so they start equal for each item.
                                objParcelItem.setStrServerStatus(arrCheckInArray.getJSONObject(c).getString("status"));
                                // The status match ignores case. Collected items must carry a
                                // collectedInfo object with receiverName and proof, and a
                                // collected item without it makes the whole search fail with a
                                // toast. Other items get empty strings instead.
                                if(arrCheckInArray.getJSONObject(c).getString("status").equalsIgnoreCase("collected")){
                                    objParcelItem.setBoolDefaultCollected(true);
                                    objParcelItem.setStrReceiverName(arrCheckInArray.getJSONObject(c).getJSONObject("collectedInfo").getString("receiverName"));
                                    objParcelItem.setStrImageUrl(arrCheckInArray.getJSONObject(c).getJSONObject("collectedInfo").getString("proof"));
                                    intColectedStatus++;
                                } else {
                                    objParcelItem.setBoolDefaultCollected(false);
                                    objParcelItem.setStrReceiverName("");
                                    objParcelItem.setStrImageUrl("");
                                }

                                // The three status checks are independent, and a status matches at
                                // most one of them. A status such as "pending" leaves collected,
                                // arrived and returned all false.
                                if(arrCheckInArray.getJSONObject(c).getString("status").equalsIgnoreCase("arrived")){
                                    objParcelItem.setBoolDefaultArrived(true);
                                }else{
                                    objParcelItem.setBoolDefaultArrived(false);
                                }

                                if(arrCheckInArray.getJSONObject(c).getString("status").equalsIgnoreCase("returned")){
                                    objParcelItem.setBoolDefaultReturned(true);
                                }else{
                                    objParcelItem.setBoolDefaultReturned(false);
                                }

                                objParcelItem.setStrItemClass(arrCheckInArray.getJSONObject(c).getString("itemClass"));
                                objParcelItem.setStrItemWeight(arrCheckInArray.getJSONObject(c).getString("itemActualWeight"));
                                objParcelItem.setIntCheckIn(Integer.parseInt(arrCheckInArray.getJSONObject(c).getString("checkIn")));
                                objParcelItem.setIntCheckOut(Integer.parseInt(arrCheckInArray.getJSONObject(c).getString("checkOut")));
                                objParcelItem.setStrCheckInLocation(arrCheckInArray.getJSONObject(c).getString("checkInLatLong"));
                                objParcelItem.setStrCheckOutLocation(arrCheckInArray.getJSONObject(c).getString("checkOutLatLong"));

                                // Every item starts unchanged; the flag is only stored here for
                                // later screens.
                                objParcelItem.setBoolStatusChanged(false);

                                arrobjParcelItems.add(objParcelItem);
                            }

                            // For example, 3 items with 2 collected gives 2 != 3, so this stays
                            // false. With all 3 collected it becomes true. An empty item list
                            // gives 0 == 0, which also sets it to true.
                            boolean allCollected = false;

                            // every item of the parcel has already been collected
                            if(intColectedStatus == arrCheckInArray.length()){
                                allCollected = true;
                            }

                            objParcel.setArrobjParcelItems(arrobjParcelItems);

                            Intent intent;
                            // The flow chosen in onCreate from the "deliver" extra decides the
                            // target screen. Both targets receive the same two extras.
                            if (boolDeliver) {
                                intent = new Intent(ParcelSearchActivity.this, ParcelUpdateStatusActivity.class);
                            } else {
                                intent = new Intent(ParcelSearchActivity.this, ParcelReturnActivity.class);
                            }
                            // putExtra only accepts a Parcel that is Parcelable or Serializable,
                            // and the receiving screen reads it back under the key "data".
                            intent.putExtra("data", objParcel);
                            intent.putExtra("allCollected",allCollected);
                            startActivity(intent);
                        } else {
                            txtInputLayoutQrCode.setError("Invalid parcel waybill number");
                        }
                        // Reached after both the navigation branch and the rejected-waybill
                        // branch. This activity stays in the back stack, so pressing back from the
                        // next screen returns here with the text still filled in.
                        hideProgressBar();
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        hideProgressBar();
                        Toast.makeText(ParcelSearchActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network or conversion failures end the same way as a parse error: spinner
                    // hidden, generic toast, and no retry.
                    hideProgressBar();
                    Toast.makeText(ParcelSearchActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (JSONException e) {
            // Only building the JSON body can reach this catch; errors inside the callbacks are
            // handled within them.
            e.printStackTrace();
        }
    }

    private void showProgressBar(){

        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar(){

        progressBarCenter.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results from the scanner request are handled; other request codes are ignored.
        if(requestCode == intRequestCode){

            // A cancelled scan returns a code other than RESULT_OK, so the field keeps its current
            // text.
            if(resultCode == RESULT_OK){

                // Setting the text fires the TextWatcher and clears any error, but it starts no
                // search; the user still has to press the button or Done.
                edtQrCode.setText(data.getStringExtra("data"));
            }
        }
    }

    /**
     * Public with a single View parameter, the signature that android:onClick handlers in a layout
     * need.
     */
    public void backToPreviousPage(View view) {

        onBackPressed();
    }

    public void goToDashboard(View view) {

        Intent intent = new Intent(ParcelSearchActivity.this, DashboardActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the current task, so the dashboard becomes its
        // root and back no longer returns to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
            // After the default back handling, the soft keyboard is hidden and finish is called
            // explicitly.
            super.onBackPressed();
            Constant.hideSoftKeyboard(this);
            finish();
    }
}
