/*
 * Runs a dispatch screen where staff check passengers in or out of a trip by ticket number, and
 * the "flag" extra picks the mode. A ticket number can be typed, returned by the camera scanner
 * activity, or delivered by a hardware scanner broadcast. The typed and camera routes first need a
 * nonzero latitude and longitude; if none is known, they fetch a location and arm a 3-second
 * timeout before going through checkIn or checkOut to makeApiCall. In check-in mode a temperature
 * dialog can come first when the "temperature_permission" preference is set. After a success
 * message, SyncPassengerList fetches the trip counts again and updateCountText redraws them.
 */
package com.dorrito.pos.office.dispatch;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.main.DashboardActivity;
import com.dorrito.pos.office.main.ScannerActivity;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.GPSTracker;
import com.dorrito.pos.office.util.GetCurrentLocation;
import com.dorrito.pos.office.util.RetrofitClient;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class DispatchPassengerCheckInOutActivity extends AppCompatActivity {
    private Toolbar toolbarTop;
    private Button btnScanQrCode, btnCheckInOut;
    private EditText edtQrCode;
    /**
     * boolCheckIn fixes the mode for the whole screen. boolInitial turns true only in
     * goToPassengerManifest, so onResume refreshes counts when returning from the manifest but not
     * on the first resume, when init has already started a sync. boolLocationTimeout marks a
     * submission waiting for a location; the location path and the timeout runnable each clear it
     * before submitting, so only the first of them to run submits.
     */
    private boolean boolCheckIn, boolInitial = false, boolLocationTimeout = false;
    /**
     * intRequestCode ties the camera scanner result back in onActivityResult. intTotalSeats,
     * intCheckIn, intCheckOut and intYetToCheckIn are overwritten from each SyncPassengerList
     * response and read by updateCountText.
     */
    private int intRequestCode = 5555, intConductorId, intConfirmSeats = 0, intActionPerformed = 0,
            intActionNotPerformed = 0, intBusCapacity = 0, intCheckIn = 0, intYetToCheckIn = 0,
            intCheckOut = 0, intTotalSeats = 0;
    /**
     * A value of 0 means no location is known yet; the editor, button and camera-result paths test
     * both values before submitting, and makeApiCall sends them as "lat,lng".
     */
    private double dblLat = 0, dblLng = 0;
    private SharedPreferences objSharedPreferences;
    private TextView txtTitle, txtConfirmSeats, txtBusCapacity, txtAvailableSeats, txtActionPerformSeats,
            txtActionNotPerformedSeats, txtTripName, txtActiveConductor, txtConductorName,
            txtBusNumber, txtActionTitle, txtNonActionTitle;
    private Handler objHandler;
    private RelativeLayout progressBarCenter;
    private String strConductorName = "";

    /**
     * These three receivers are registered in onCreate and unregistered in onDestroy, so they only
     * react while this activity exists.
     */
    ScanBroadcastReceiver_ver scanBroadcastReceiver_ver;
    ScanBroadcastReceiver_stype scanBroadcastReceiver_stype;
    ScanBroadcastReceiver_battery scanBroadcastReceiver_battery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatch_passenger_check_in_out);

        //get data passed by the caller
        boolCheckIn = getIntent().getBooleanExtra("flag", true);
        intConductorId = getIntent().getIntExtra("id", 0);
        strConductorName = getIntent().getStringExtra("name");
        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        objHandler = new Handler();

        // init starts the count sync. The call below passes false for boolAwaitingResult, so it
        // only caches coordinates for later submissions and never submits anything itself.
        init();
        getCurrentLocation(false, false);

        // Each receiver listens for one scanner broadcast action; all three are unregistered in
        // onDestroy.
        scanBroadcastReceiver_ver = new ScanBroadcastReceiver_ver();
        IntentFilter intentFilterversion = new IntentFilter();
        intentFilterversion.addAction("com.qs.QS_SCANNER_VERSION");
        registerReceiver(scanBroadcastReceiver_ver, intentFilterversion);

        scanBroadcastReceiver_stype = new ScanBroadcastReceiver_stype();
        IntentFilter intentFilterstype = new IntentFilter();
        intentFilterstype.addAction("com.qs.QS_SCANNER_STYPE");
        registerReceiver(scanBroadcastReceiver_stype, intentFilterstype);

        scanBroadcastReceiver_battery = new ScanBroadcastReceiver_battery();
        IntentFilter intentFilterbattery = new IntentFilter();
        intentFilterbattery.addAction("com.qs.QS_SCANNER_BATTERY");
        registerReceiver(scanBroadcastReceiver_battery, intentFilterbattery);
    }

    private void init() {
        toolbarTop = (Toolbar) findViewById(R.id.toolbar_top);
        txtTitle = (TextView) toolbarTop.findViewById(R.id.toolbar_title);
        btnScanQrCode = (Button) findViewById(R.id.btn_scan_qr_code);
        btnCheckInOut = (Button) findViewById(R.id.btn_check_in_out);
        edtQrCode = (EditText) findViewById(R.id.edt_qr_code);
        progressBarCenter = (RelativeLayout) findViewById(R.id.progress_bar_center);

        txtTripName = (TextView) findViewById(R.id.txt_conductor);
        txtActiveConductor = (TextView) findViewById(R.id.txt_active_conductor);
        txtConductorName = (TextView) findViewById(R.id.txt_conductor_name);
        txtBusNumber = (TextView) findViewById(R.id.txt_bus_number);
        txtBusCapacity = (TextView) findViewById(R.id.txt_bus_capacity);
        txtAvailableSeats = (TextView) findViewById(R.id.txt_available_seats);
        txtConfirmSeats = (TextView) findViewById(R.id.txt_total_confirm);
        txtActionPerformSeats = (TextView) findViewById(R.id.txt_action_performed);
        txtActionNotPerformedSeats = (TextView) findViewById(R.id.txt_action_not_performed);
        txtActionTitle = (TextView) findViewById(R.id.txt_action_performed_title);
        txtNonActionTitle = (TextView) findViewById(R.id.txt_action_not_performed_title);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

        // The count request runs asynchronously, so the seat labels filled further down may be
        // replaced by updateCountText when the response arrives.
        new SyncPassengerList(intConductorId).execute();

        txtActiveConductor.setText("Active Bus");
        txtConductorName.setText(strConductorName);
        txtActiveConductor.setPaintFlags(txtActiveConductor.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);
        // A stored trip id above 0 means a trip is assigned; otherwise Constant supplies the text
        // for a conductor with no trip.
        if (objSharedPreferences.getInt("dispatch_trip_id", 0) > 0) {
            txtTripName.setText("Trip : " + objSharedPreferences.getString("dispatch_trip_code", ""));
        } else {
            txtTripName.setText(Constant.getNoAssignedTripString(this, strConductorName));
        }

        txtBusNumber.setText("" + objSharedPreferences.getString("dispatch_bus_register_number",
                ""));

        // Mode-specific labels: check-in uses a green button, and check-out uses a red button with
        // white text, plus matching titles for the performed and not-performed counters.
        if (boolCheckIn) {
            txtTitle.setText("Passenger Check In");
            btnCheckInOut.setBackgroundColor(Color.parseColor("#009900"));
            btnCheckInOut.setText("Check In");
            txtActionTitle.setText("Checked In");
            txtNonActionTitle.setText("Yet To Check In");
        } else {
            txtTitle.setText("Passenger Check Out");
            btnCheckInOut.setBackgroundColor(Color.parseColor("#990000"));
            btnCheckInOut.setText("Check Out");
            btnCheckInOut.setTextColor(Color.WHITE);
            txtActionTitle.setText("Checked Out");
            txtNonActionTitle.setText("Yet To Check Out");
        }

        setListener();

        try {
            // The seat data is a JSON string kept on CheckInOutActivity. If it does not parse or
            // lacks "busCapacity", the exception is printed and the labels below stay as the
            // layout left them.
            JSONObject objJsonObject = new JSONObject(CheckInOutActivity.strSeatData);

            intActionNotPerformed = intConfirmSeats - intActionPerformed;

            // intBusCapacity is set only here; updateCountText later subtracts intTotalSeats from
            // it, so a capacity of 40 with 28 bookings shows 12 available.
            intBusCapacity = objJsonObject.getInt("busCapacity");
            txtBusCapacity.setText(String.valueOf(intBusCapacity));
            txtAvailableSeats.setText(String.valueOf(intBusCapacity - intConfirmSeats));
            txtConfirmSeats.setText(String.valueOf(intConfirmSeats));
            txtActionPerformSeats.setText(String.valueOf(intActionPerformed));
            txtActionNotPerformedSeats.setText(String.valueOf(intActionNotPerformed));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resyncs only after the manifest screen has been opened, so counts changed there show up
        // on return.
        if (boolInitial) {
            Constant.hideSoftKeyboard(this);
            new SyncPassengerList(intConductorId).execute();
        }
    }

    private void setListener() {
        edtQrCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The listener can fire for both the key-down and key-up of Enter; ignoring
                // ACTION_UP keeps a hardware Enter from submitting twice. A null event comes from
                // a soft-keyboard action and goes through.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP)
                    return false;
                // A blank or whitespace-only entry never reaches the server; it sets a field error
                // and refocuses the field.
                if (edtQrCode.getText().toString().trim().length() > 0) {
                    if (dblLat != 0 && dblLng != 0) {
                        if (boolCheckIn)
                            checkIn(false);
                        else
                            checkOut(false);
                    } else {
                        // The flag is raised after getCurrentLocation returns. A location found at
                        // once is therefore only cached, and the submission comes from the
                        // 3-second runnable; a fix delivered later through the callback submits
                        // straight away and cancels the runnable.
                        showProgressBar();
                        getCurrentLocation(true, false);
                        boolLocationTimeout = true;
                        objLocationTimeoutHandler.postDelayed(objLocationTimeoutRunnable, 3000L);
                    }
                } else {
                    edtQrCode.setError("Enter valid ticket number");
                    requestFocus(edtQrCode);
                }
                // Returning false leaves the default editor-action handling in place.
                return false;
            }
        });

        btnScanQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera scanner opens only with camera permission; otherwise a dialog points
                // the user to the permission settings.
                if (Constant.selfPermissionGranted(DispatchPassengerCheckInOutActivity.this,
                        Manifest.permission.CAMERA)) {
                    Intent objIntent = new Intent(DispatchPassengerCheckInOutActivity.this, ScannerActivity.class);
                    startActivityForResult(objIntent, intRequestCode);
                } else {
                    Constant.permissionRequestDialog(DispatchPassengerCheckInOutActivity.this,
                            "Scanning QR code required Camera permission. Please turn on at " +
                                    "[Setting] > [Permission]");
                }
            }
        });

        btnCheckInOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the editor action, but it hides the keyboard first and passes true
                // for boolManual.
                Constant.hideSoftKeyboard(DispatchPassengerCheckInOutActivity.this);
                if (edtQrCode.getText().toString().trim().length() > 0) {
                    if (dblLat != 0 && dblLng != 0) {
                        if (boolCheckIn)
                            checkIn(true);
                        else
                            checkOut(true);
                    } else {
                        showProgressBar();
                        getCurrentLocation(true, true);
                        boolLocationTimeout = true;
                        objLocationTimeoutHandler.postDelayed(objLocationTimeoutRunnable, 3000L);
                    }
                } else {
                    edtQrCode.setError("Enter valid ticket number");
                    requestFocus(edtQrCode);
                }
            }
        });
    }

    /**
     * In check-in mode both counters come straight from the server. In check-out mode "yet to
     * check out" is derived, e.g. 25 checked in and 10 checked out shows 15.
     */
    private void updateCountText() {
        txtAvailableSeats.setText(String.valueOf(intBusCapacity - intTotalSeats));
        txtConfirmSeats.setText(String.valueOf(intTotalSeats));
        if (boolCheckIn) {
            txtActionPerformSeats.setText(String.valueOf(intCheckIn));
            txtActionNotPerformedSeats.setText(String.valueOf(intYetToCheckIn));
        } else {
            txtActionPerformSeats.setText(String.valueOf(intCheckOut));
            txtActionNotPerformedSeats.setText(String.valueOf(intCheckIn - intCheckOut));
        }
    }

    /**
     * No temperature is collected here; the empty string passed on is not added to the request
     * because makeApiCall puts "temperature" only in check-in mode. The progress bar is hidden and
     * makeApiCall shows it again.
     */
    private void checkOut(boolean boolManual) {
        if (Constant.isNetworkAvailable(this)) {
            hideProgressBar();
            makeApiCall(edtQrCode.getText().toString().trim(), dblLat + "," + dblLng, "");
        } else
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes intActionPerformed back into the shared seat JSON string under a key that depends on
     * the mode: "totalCheckedIn" or "totalcheckedOut". A parse failure leaves the string
     * unchanged.
     */
    private void updateSeatDetailString() {
        try {
            System.out.println("Final Before=>" + CheckInOutActivity.strSeatData);
            JSONObject obj = new JSONObject(CheckInOutActivity.strSeatData);
            if (boolCheckIn)
                obj.put("totalCheckedIn", intActionPerformed);
            else
                obj.put("totalcheckedOut", intActionPerformed);
            CheckInOutActivity.strSeatData = obj.toString();
            System.out.println("Final After=>" + CheckInOutActivity.strSeatData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress bar is hidden first so the temperature dialog is not covered. The
     * "temperature_permission" preference decides whether a temperature is asked for before the
     * request.
     */
    private void checkIn(boolean boolManual) {
        if (Constant.isNetworkAvailable(this)) {
            hideProgressBar();

            String strTicketNumber = edtQrCode.getText().toString().trim();
            String strLocation = dblLat + "," + dblLng;

            if (objSharedPreferences.getBoolean("temperature_permission", false)) {
                displayTemperatureDialog(strTicketNumber, strLocation);
            } else
                makeApiCall(strTicketNumber, strLocation, "");

        } else
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * The "Done" button gets no listener in the builder and is wired after show(), because
     * getButton only returns the button once the dialog is shown. Wiring it this way also keeps
     * the dialog open when the temperature is rejected, since only Cancel dismisses automatically.
     */
    private void displayTemperatureDialog(String strTicketNumber, String strLocation) {
        //Instantiate builder variable
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // inflate the view
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.temprature_dialog, null);

        final MaskedEditText edtTemp = (MaskedEditText) view.findViewById(R.id.edt_temperature);
        edtTemp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Constant.hideSoftKeyboard(DispatchPassengerCheckInOutActivity.this);
                }
                return false;
            }
        });

        alertDialog.setView(view);
        alertDialog.setPositiveButton("Done", null);
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog objDialog = alertDialog.create();
        objDialog.show();
        objDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Final Text=>" + edtTemp.getText());
                System.out.println("Final Length=>" + edtTemp.getText().length());
                // Fewer than four characters of text is rejected with a toast, and the dialog
                // stays open for another try.
                if (edtTemp.getText().toString().length() >= 4) {
                    objDialog.dismiss();
                    makeApiCall(strTicketNumber, strLocation, edtTemp.getText().toString());
                } else
                    Toast.makeText(DispatchPassengerCheckInOutActivity.this, "Enter valid temperature", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the JSON body with tripId (0 when no trip is stored), ticketId and the location
     * string, plus "temperature" in check-in mode only, and posts it to the check-in or check-out
     * endpoint for the mode. The call is enqueued, so the result is handled in the callbacks
     * below, and the progress bar stays up until one of them runs.
     */
    private void makeApiCall(String strTicketNumber, String strLocation, String strTemperature) {
        showProgressBar();
        try {
            JSONObject obj = new JSONObject()
                    .put("tripId", objSharedPreferences.getInt("dispatch_trip_id", 0))
                    .put("ticketId", strTicketNumber)
                    .put("latitude_longitude", strLocation);
            if (boolCheckIn) {
                obj.put("temperature", strTemperature);
            }
            System.out.println("Final Param=>" + obj.toString());

            final CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), obj.toString());
            Call<ResponseBody> objCall = boolCheckIn ? objCallApi.checkInPassengerDispatch(
                    Constant.getApiHeader(this), objRequestBody) :
                    objCallApi.checkOutPassengerDispatch(Constant.getApiHeader(this), objRequestBody);
            objCall.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    final String strFinalResponse = Constant.getParseResponse(DispatchPassengerCheckInOutActivity.this, response);
                    System.out.println("Final Response==>" + strFinalResponse);
                    try {
                        hideProgressBar();
                        // A 403 status shows a red error dialog without parsing the body.
                        if (response.code() == 403) {
                            showDialog("Invalid request", "Error", true);
                        } else {
                            JSONObject obj = new JSONObject(strFinalResponse);
                            // Success is recognised only by these phrases inside the "message"
                            // field. On success the ticket field is cleared and counts are synced
                            // again; any other message is shown as a toast. A body that is not
                            // JSON or has no "message" falls into the catch below.
                            if (obj.getString("message").contains("Passenger checked in")) {
                                edtQrCode.setText("");
                                new SyncPassengerList(intConductorId).execute();
                                showDialog(obj.getString("message"), "Success", false);
                            } else if (obj.getString("message").contains("Passenger checked out")) {
                                edtQrCode.setText("");
                                new SyncPassengerList(intConductorId).execute();
                                showDialog(obj.getString("message"), "Success", false);
                            } else
                                Toast.makeText(DispatchPassengerCheckInOutActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(DispatchPassengerCheckInOutActivity.this, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressBar();
                    Toast.makeText(DispatchPassengerCheckInOutActivity.this, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressBar();
        }
    }

    /**
     * Re-enables the ticket field and, if it takes focus, asks the window to keep the soft
     * keyboard visible.
     */
    private void requestFocus(View view) {
        edtQrCode.setEnabled(true);
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on this screen's scanner request with RESULT_OK. The "data" extra fills the
        // ticket field, and the same location-gated flow as the editor action follows.
        if (requestCode == intRequestCode) {
            if (resultCode == RESULT_OK) {
                edtQrCode.setText(data.getStringExtra("data"));
                if (dblLat != 0 && dblLng != 0) {
                    if (boolCheckIn)
                        checkIn(false);
                    else
                        checkOut(false);
                } else {
                    showProgressBar();
                    getCurrentLocation(true, false);
                    boolLocationTimeout = true;
                    objLocationTimeoutHandler.postDelayed(objLocationTimeoutRunnable, 3000L);
                }
            }
        }
    }

    /**
     * Tries GPSTracker first and uses its coordinates when both are nonzero. A zero reading falls
     * back to GetCurrentLocation with a callback, whose getLocation returning false brings up a
     * settings alert. When GPSTracker cannot get a location at all, its own settings alert is
     * shown. boolAwaitingResult separates a plain cache refresh from a submission that is waiting
     * on a location.
     */
    private void getCurrentLocation(final boolean boolAwaitingResult, final boolean boolManual) {
        GPSTracker gps = new GPSTracker(this);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            dblLat = gps.getLatitude();
            dblLng = gps.getLongitude();
            if (dblLat != 0 && dblLng != 0) {
                // \n is for new line
                System.out.println("Your Location is - \nLat: " + dblLat + "\nLong: " + dblLng);
                // Clearing the flag before submitting means the timeout runnable finds it false
                // and does not submit a second time.
                if (boolAwaitingResult && boolLocationTimeout) {
                    boolLocationTimeout = false;
                    showProgressBar();
                    if (boolCheckIn)
                        checkIn(boolManual);
                    else
                        checkOut(boolManual);
                    objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
                }
            } else {
                GetCurrentLocation.LocationResult locationResult = new GetCurrentLocation.LocationResult() {
                    @Override
                    public void gotLocation(Location location) {
                        // A null location is ignored, so a waiting submission is left to the
                        // timeout runnable.
                        if (location != null) {
                            System.out.println("Final LatLng=>" + location.getLatitude() + "==>" + location.getLongitude());
                            dblLat = location.getLatitude();
                            dblLng = location.getLongitude();
                            if (boolAwaitingResult && boolLocationTimeout) {
                                boolLocationTimeout = false;
                                objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
                                showProgressBar();
                                if (boolCheckIn)
                                    checkIn(boolManual);
                                else
                                    checkOut(boolManual);
                            }
                        }
                    }
                };

                GetCurrentLocation objGetCurrentLocation = new GetCurrentLocation();
                if (!objGetCurrentLocation.getLocation(this, locationResult))
                    objGetCurrentLocation.showSettingsAlert();
            }
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }
    }

    /**
     * Title and message are white. LightingColorFilter with a black multiplier drops the
     * background's own colour and adds the given one, so errors show solid red and successes solid
     * green. The OK button colour is set after show() because the button exists only then.
     */
    private void showDialog(String strMessage, String strTitle, boolean boolError) {
        // Set the AlertDialog options
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        SpannableString TitleText = new SpannableString(strTitle);
        TitleText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, TitleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString MsgText = new SpannableString(strMessage);
        MsgText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, MsgText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        alertBuilder.setTitle(TitleText);
        alertBuilder.setMessage(MsgText);
        alertBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertBuilder.create();
        if (boolError) {
            alert.getWindow().getDecorView().getBackground().setColorFilter(
                    new LightingColorFilter(0xFF000000, Color.parseColor("#FE0000")));
        } else {
            alert.getWindow().getDecorView().getBackground().setColorFilter(
                    new LightingColorFilter(0xFF000000, Color.parseColor("#92D14F")));
        }
        alert.show();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
    }

    /**
     * Setting boolInitial here makes onResume resync the counts when the user comes back from the
     * manifest.
     */
    public void goToPassengerManifest(View view) {
        boolInitial = true;
        Intent objIntent = new Intent(DispatchPassengerCheckInOutActivity.this, DispatchPassengerManifestActivity.class);
        objIntent.putExtra("id", intConductorId);
        objIntent.putExtra("name", strConductorName);
        startActivity(objIntent);
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    /**
     * The NEW_TASK and CLEAR_TASK flags make the dashboard the only activity left in the task.
     */
    public void goToDashboard(View view) {
        Intent objIntent = new Intent(this, DashboardActivity.class);
        objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(objIntent);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Created during field setup on the main thread, so its runnables run on the main looper.
     */
    Handler objLocationTimeoutHandler = new Handler();
    // Fallback when no location arrives in time: proceed with whatever coordinates are known
    Runnable objLocationTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    System.out.println("Final handler called=>");
                    // Submits only if no location arrived within the 3 seconds, using whatever
                    // coordinates are cached, which may still be 0,0.
                    if (boolLocationTimeout) {
                        boolLocationTimeout = false;
                        if (boolCheckIn)
                            checkIn(false);
                        else
                            checkOut(false);
                        objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
                    }
                }
            });
        }
    };

    /**
     * doInBackground only builds and enqueues the request; the network work and the response
     * handling happen in Retrofit's callbacks, not in this task. The body sends the conductor id
     * as "busMasterId" together with the stored trip id.
     */
    private class SyncPassengerList extends AsyncTask<Void, Void, Void> {
        private int intConductorId;

        public SyncPassengerList(int intConductorId) {
            this.intConductorId = intConductorId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
                JSONObject objParam = new JSONObject()
                        .put("busMasterId", intConductorId)
                        .put("tripId", objSharedPreferences.getInt("dispatch_trip_id", 0));
                System.out.println("Final Params=>" + objParam.toString());

                RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"),
                        objParam.toString());

                Call<ResponseBody> objCall = objCallApi.getAllCounts(Constant.getApiHeader(
                        DispatchPassengerCheckInOutActivity.this), objRequestBody);
                objCall.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            String strResponse = Constant.getParseResponse(DispatchPassengerCheckInOutActivity.this, response);

                            JSONObject objJsonObject = new JSONObject(strResponse);
                            // All four keys must be present; a missing one throws before
                            // updateCountText, so the labels keep their earlier values.
                            intTotalSeats = objJsonObject.getInt("totalBooking");
                            intCheckIn = objJsonObject.getInt("checkIn");
                            intCheckOut = objJsonObject.getInt("checkOut");
                            intYetToCheckIn = objJsonObject.getInt("yetToCheckIn");

                            updateCountText();
                        } catch (JSONException e) {
                            hideProgressBar();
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
            return null;
        }
    }

    //扫描枪版本
    class ScanBroadcastReceiver_ver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the "version" extra and shows it in a dialog.
            Bundle bundle = intent.getExtras();
            String version_number = bundle.getString("version");

            new AlertDialog.Builder(DispatchPassengerCheckInOutActivity.this)
                    .setTitle("Scan gun version")
                    .setMessage("Current Version number " + version_number)
                    .setNegativeButton("OK", null)
                    .show();
        }
    }

    //扫描枪扫描类型
    class ScanBroadcastReceiver_stype extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "stype" extra is taken as the ticket number and submitted at once. Unlike the
            // other entry points, this path does no location check, so whatever dblLat and dblLng
            // hold is sent.
            Bundle bundle = intent.getExtras();
            String scanResult_1 = bundle.getString("stype");
            Toast.makeText(context, "Scan code=>" + scanResult_1, Toast.LENGTH_SHORT).show();
            edtQrCode.setText(scanResult_1);
            if (boolCheckIn)
                checkIn(false);
            else
                checkOut(false);
        }
    }

    //获取扫描枪电量Battery broadcast receivers
    class ScanBroadcastReceiver_battery extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the "battery" extra and shows it in a dialog.
            Bundle bundle = intent.getExtras();
            String Battery = bundle.getString("battery");
            new AlertDialog.Builder(DispatchPassengerCheckInOutActivity.this)
                    .setTitle("Scanner Battery")
                    .setMessage("Battery =>" + Battery)
                    .setNegativeButton("OK", null)
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag and removing the runnable stops a pending location timeout from
        // submitting after the activity is gone; all three receivers registered in onCreate are
        // released here.
        boolLocationTimeout = false;
        objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
        unregisterReceiver(scanBroadcastReceiver_ver);
        unregisterReceiver(scanBroadcastReceiver_stype);
        unregisterReceiver(scanBroadcastReceiver_battery);
        super.onDestroy();
    }
}
