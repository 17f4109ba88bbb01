/*
 * Lets an operator scan or type a parcel code, then records a parcel check-in or check-out on the
 * server. The mode comes from the launching intent's boolean "flag" extra and sets the title, the
 * button colour and which of checkIn or checkOut runs. The Check In/Out button and the keyboard
 * Done action share one submit path, guarded by boolBtnClicked so only one request is in flight.
 * Each request sends the trimmed code plus the latitude and longitude held in dblLat/dblLng, which
 * getCurrentLocation fills in when a fix arrives. hideProgressBar re-enables submission once a
 * response or failure comes back.
 */
package com.dorrito.pos.office.pos.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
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
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.GetCurrentLocation;
import com.dorrito.pos.office.util.RetrofitClient;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PosParcelCheckInOutActivity extends AppCompatActivity {

    private Toolbar toolbarTop;
    private TextView txtTitle;
    private Button btnScanQrCode,btnCheckInOut;
    private EditText edtQrCode;
    private TextInputLayout txtInputLayoutQrCode;
    private RelativeLayout progressBarCenter;
    /**
     * Request code passed to the scanner activity; onActivityResult only accepts results that
     * carry this same value.
     */
    private int intRequestCode = 5555;
    /**
     * Coordinates stay at 0.0 until a location fix arrives, so an early submission sends
     * "0.0,0.0".
     */
    private double dblLat=0.00D;
    private double dblLng=0.00D;
    private SharedPreferences objSharedPreferences;
    /**
     * boolCheckIn picks the endpoint. boolBtnClicked is set when a submission starts and cleared
     * by a validation failure, a missing network or hideProgressBar, so a second tap or Done press
     * while a request is pending is ignored.
     */
    private boolean boolCheckIn,boolBtnClicked=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcel_check_in_out_pos);
        // A missing "flag" extra defaults to check-in mode.
        boolCheckIn=getIntent().getBooleanExtra("flag",true);
        objSharedPreferences=getSharedPreferences("pos_office_preferences",Context.MODE_PRIVATE);
        init();
        // Fetches the position that both requests send, where the app may use it.
        if(Constant.selfPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) getCurrentLocation(false);
    }
    private void init(){
        toolbarTop=(Toolbar)findViewById(R.id.toolbar_top);
        txtTitle=(TextView)toolbarTop.findViewById(R.id.toolbar_title);
        btnScanQrCode=(Button)findViewById(R.id.btn_scan_qr_code);
        btnCheckInOut=(Button)findViewById(R.id.btn_check_in_out);
        edtQrCode=(EditText)findViewById(R.id.edt_qr_code);
        txtInputLayoutQrCode=(TextInputLayout)findViewById(R.id.input_layout_qr_code);
        progressBarCenter=(RelativeLayout)findViewById(R.id.progress_bar_center);
        // Title, button label and colour follow the mode: green "Check In" or red "Check Out".
        if(boolCheckIn){
            txtTitle.setText("Check In");
            btnCheckInOut.setBackgroundColor(Color.parseColor("#009900"));
            btnCheckInOut.setText("Check In");
        }else {
            txtTitle.setText("Check Out");
            btnCheckInOut.setBackgroundColor(Color.parseColor("#990000"));
            btnCheckInOut.setText("Check Out");
        }
        setListener();
    }
    private void setListener(){
        btnScanQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the scanner when camera permission is already granted; otherwise the
                // dialog tells the user to enable it in settings, and no runtime request is made
                // here.
                if(Constant.selfPermissionGranted(PosParcelCheckInOutActivity.this, Manifest.permission.CAMERA)){
                    Intent intent=new Intent(PosParcelCheckInOutActivity.this,PosScannerActivity.class);
                    startActivityForResult(intent,intRequestCode);
                }else{
                    Constant.permissionRequestDialog(PosParcelCheckInOutActivity.this,"Scanning QR code required Camera permission. Please turn on at [Setting] > [Permission]");
                }
            }
        });
        btnCheckInOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks re-entry while a request started by this button or by the keyboard Done
                // action is still pending.
                if(boolBtnClicked){
                    return;
                }
                boolBtnClicked=true;
                if(Constant.isNetworkAvailable(PosParcelCheckInOutActivity.this)){
                    // The code is trimmed, so input made only of spaces counts as empty and shows
                    // the field error instead of calling the server.
                    if(edtQrCode.getText().toString().trim().length()>0){
                        showProgressBar();
                        if(boolCheckIn){
                            checkIn();
                        }else {
                            checkOut();
                        }
                    }else {
                        boolBtnClicked=false;
                        txtInputLayoutQrCode.setError(getString(R.string.err_msg_qr_code));
                        requestFocus(edtQrCode);
                    }
                }else {
                    boolBtnClicked=false;
                    Toast.makeText(PosParcelCheckInOutActivity.this,"Please check your internet connection.",Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Keyboard Done runs the same checks and submit path as the button. Other editor actions
        // and presses while a request is pending do nothing here.
        edtQrCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && !boolBtnClicked) {
                    boolBtnClicked = true;
                    if (Constant.isNetworkAvailable(PosParcelCheckInOutActivity.this)) {
                        if (edtQrCode.getText().toString().trim().length() > 0) {
                            showProgressBar();
                            if(boolCheckIn){
                                checkIn();
                            }else {
                                checkOut();
                            }
                        } else {
                            boolBtnClicked = false;
                            txtInputLayoutQrCode.setError(getString(R.string.err_msg_qr_code));
                            requestFocus(edtQrCode);
                        }
                    } else {
                        boolBtnClicked = false;
                        Toast.makeText(PosParcelCheckInOutActivity.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false lets the default Done handling, such as closing the keyboard,
                // still run.
                return false;
            }
        });
        edtQrCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the field error, including text set from a scan result or the
                // clearing that follows a successful request.
                txtInputLayoutQrCode.setErrorEnabled(false);
            }
        });
    }
    /**
     * Posts the trimmed code and "lat,lng" string to the check-out endpoint with the stored API
     * token, for example {parcelItemId=ABC, latitude_longitude=12.5,-3.25}.
     */
    private void checkOut(){
        Map<String,String> params=new HashMap<>();
        params.put("parcelItemId",edtQrCode.getText().toString().trim());
        params.put("latitude_longitude",dblLat+","+dblLng);
        System.out.println("Final Params==>"+params.toString());
        // A missing stored token is sent as an empty string.
        RetrofitClient.getClient().create(PosCallApi.class).checkOutConsignmentPos(objSharedPreferences.getString("api_token",""),params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The body is read before the progress bar is hidden, and hiding it also clears
                // boolBtnClicked so the user can submit again.
                String strResponse=Constant.getParseResponse(PosParcelCheckInOutActivity.this,response);
                System.out.println("Final Response==>"+strResponse);
                hideProgressBar();
                try {
                    // HTTP 400 is shown as an invalid code and focus returns to the field; any
                    // other status is parsed for a "message" to toast.
                    if(response.code()==400){
                        txtInputLayoutQrCode.setError("Invalid QR Code");
                        requestFocus(edtQrCode);
                    }else {
                        JSONObject objJsonObject = new JSONObject(strResponse);
                        Toast.makeText(PosParcelCheckInOutActivity.this, objJsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // The field is cleared only after the message parses, so if the body is
                        // not JSON with "message" the code stays in place.
                        edtQrCode.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a transport failure the progress bar is hidden and a message says the parcel
                // was not recorded. The input stays.
                hideProgressBar();
                Toast.makeText(PosParcelCheckInOutActivity.this, "Parcel not recorded. Please try again.", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Same request as checkOut but sent to the check-in endpoint.
     */
    private void checkIn(){
        Map<String,String> params=new HashMap<>();
        params.put("parcelItemId",edtQrCode.getText().toString().trim());
        params.put("latitude_longitude",dblLat+","+dblLng);
        System.out.println("Final Params==>"+params.toString());
        RetrofitClient.getClient().create(PosCallApi.class).checkInConsignmentPos(objSharedPreferences.getString("api_token",""),params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResponse=Constant.getParseResponse(PosParcelCheckInOutActivity.this,response);
                System.out.println("Final Response==>"+strResponse);
                hideProgressBar();
                try {
                    if(response.code()==400){
                        txtInputLayoutQrCode.setError("Invalid QR Code");
                        requestFocus(edtQrCode);
                    }else {
                        // Here the field is cleared before the body is parsed, so it empties even
                        // when parsing then fails, unlike checkOut.
                        edtQrCode.setText("");
                        JSONObject objJsonObject = new JSONObject(strResponse);
                        Toast.makeText(PosParcelCheckInOutActivity.this, objJsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressBar();
                Toast.makeText(PosParcelCheckInOutActivity.this, "Parcel not recorded. Please try again.", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Shows the soft keyboard only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    /**
     * Resetting boolBtnClicked here is what re-enables submission after each server round trip,
     * success or failure.
     */
    private void hideProgressBar() {
        boolBtnClicked=false;
        progressBarCenter.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan or another request code leaves the field untouched; a result replaces
        // the field text with the "data" extra.
        if (requestCode==intRequestCode && resultCode==RESULT_OK) {
            edtQrCode.setText(data.getStringExtra("data"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * When flag is true the pending request is submitted right after the fix is stored. A null
     * location is ignored and the previous coordinates stay in use.
     */
    private void getCurrentLocation(final boolean flag){
        GetCurrentLocation.LocationResult locationResult=new GetCurrentLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                if(location!=null){
                    System.out.println("Final LatLng=>"+location.getLatitude()+"==>"+location.getLongitude());
                    dblLat=location.getLatitude();
                    dblLng=location.getLongitude();
                    if(flag) {
                        if (boolCheckIn) {
                            checkIn();
                        } else {
                            checkOut();
                        }
                    }
                }
            }
        };
        GetCurrentLocation objGetCurrentLocation=new GetCurrentLocation();
        // No location provider available: ask the user to enable one
        if(!objGetCurrentLocation.getLocation(this,locationResult)){
            objGetCurrentLocation.showSettingsAlert();
        }
    }

    public void backToPreviousPage(View view){
        onBackPressed();
    }
    /**
     * Clearing the task makes the dashboard the only activity on the back stack.
     */
    public void goToDashboard(View view){
        Intent intent=new Intent(this,PosDashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    @Override
    public void onBackPressed() {
        // finish() follows the default back handling so this screen is closed.
        super.onBackPressed();
        finish();
    }
}
