/*
 * Runs the screen where a conductor checks passengers in or out of a trip by ticket ID, typed or
 * filled from a QR scan, and keeps the trip's seat counts on screen. onCreate reads the mode from
 * the "flag" extra, binds views, may cache a GPS fix, and loads counts from the server. A submit
 * goes to checkIn or checkOut, which post the ticket and position, mark the ticket in the local
 * database and reload the counts. When a check-in reply flags luggage, two dialogs collect a price
 * and quantity and post them. The dialogs read the luggage fields that checkIn's reply sets, and
 * resetVariables clears them.
 */
package com.dorrito.pos.office.pos.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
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
import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.util.PassengerSync;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.GetCurrentLocation;
import com.dorrito.pos.office.util.HorizontalNumberPicker;
import com.dorrito.pos.office.util.HorizontalNumberPickerListener;
import com.dorrito.pos.office.util.RetrofitClient;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit's enqueue delivers callbacks on the Android main thread, so every callback here updates
 * views and fields directly, without locking.
 */
public class PosPassengerCheckInOutActivity extends AppCompatActivity {

    private Toolbar toolbarTop;
    /**
     * The action-performed and not-performed views are shared by both modes; init retitles them
     * and updateCountText fills them according to boolCheckIn.
     */
    private TextView txtTitle, txtTripName,
            txtConductorName, txtBusNumber, txtBusCapacity, txtAvailableSeats, txtConfirmSeats,
            txtActionPerformSeats, txtActionNotPerformedSeats, txtActionTitle, txtNonActionTitle,
            txtActiveConductor;
    private Button btnScanQrCode, btnCheckInOut;
    private EditText edtQrCode;
    private TextInputLayout txtInputLayoutQrCode;
    private RelativeLayout progressBarCenter;

    private SharedPreferences objSharedPreferences;
    private boolean boolInitial = false, boolLocationTimeout = false;
    /**
     * Request code sent with the scanner launch; onActivityResult only reads results that come
     * back with this code.
     */
    private int intRequestCode = 5555;
    /**
     * These stay 0.0 until a location fix arrives, so a ticket submitted earlier is sent with
     * "0.0,0.0" as its position.
     */
    private double dblLat = 0.0, dblLng = 0.0;
    /**
     * True for check-in, false for check-out; it comes from the "flag" extra, which defaults to
     * true when absent.
     */
    private boolean boolCheckIn;
    /**
     * Counts from the getAllCounts reply; updateCountText derives the available seats and pending
     * check-outs from them.
     */
    private int intCheckIn = 0, intYetToCheckIn = 0, intCheckOut = 0, intTotalSeats = 0, intBusCapacity = 0;
    private boolean boolBtnClicked = false;
    /**
     * Luggage price per unit, truncated to a whole number; set from the check-in reply or from the
     * dialog's price field, and zeroed by resetVariables.
     */
    private int intPerUnitPrice;
    /**
     * Set from the check-in reply and the submitted ticket, read when the extra luggage dialog
     * builds and sends its request.
     */
    private String strDialogCurrency, strBookingReference, strTicketId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_check_in_out_pos);

        //----Get Intent Data-----
        boolCheckIn = getIntent().getBooleanExtra("flag", true);

        // This preferences file supplies trip_code, user_name, bus_register_number and the
        // api_token sent with each request; a missing key reads as an empty string.
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        // Views must be bound before the location and count callbacks below can write into them.
        init();
        // Fetches the position that both requests send, where the app may use it.
        if (Constant.selfPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) getCurrentLocation(false);

        // Loads the counts once on entry; each successful check-in or check-out starts another
        // load.
        new SyncPassengerList().execute();

    }

    /**
     * Binds every view, fills the trip, conductor and bus labels from preferences, then sets the
     * title, button and count headings for the current mode.
     */
    private void init() {

        toolbarTop = findViewById(R.id.toolbar_top);
        txtTitle = toolbarTop.findViewById(R.id.toolbar_title);

        btnScanQrCode = findViewById(R.id.btn_scan_qr_code);
        btnCheckInOut = findViewById(R.id.btn_check_in_out);

        edtQrCode = findViewById(R.id.edt_qr_code);
        txtInputLayoutQrCode = findViewById(R.id.input_layout_qr_code);

        progressBarCenter = findViewById(R.id.progress_bar_center);
        txtTripName = findViewById(R.id.txt_conductor);
        txtActiveConductor = findViewById(R.id.txt_active_conductor);
        txtConductorName = findViewById(R.id.txt_conductor_name);
        txtBusNumber = findViewById(R.id.txt_bus_number);
        txtBusCapacity = findViewById(R.id.txt_bus_capacity);
        txtAvailableSeats = findViewById(R.id.txt_available_seats);
        txtConfirmSeats = findViewById(R.id.txt_total_confirm);
        txtActionPerformSeats = findViewById(R.id.txt_action_performed);
        txtActionNotPerformedSeats = findViewById(R.id.txt_action_not_performed);
        txtActionTitle = findViewById(R.id.txt_action_performed_title);
        txtNonActionTitle = findViewById(R.id.txt_action_not_performed_title);

        // With no stored trip code this shows just "Trip : ".
        txtTripName.setText("Trip : " + objSharedPreferences.getString("trip_code", ""));

        txtConductorName.setText(objSharedPreferences.getString("user_name", ""));
        txtBusNumber.setText("" + objSharedPreferences.getString("bus_register_number", ""));

        // Check-in mode keeps the button's default text colour; check-out also forces the button
        // text to white.
        if (boolCheckIn) {
            txtTitle.setText("Passenger Check In");
            btnCheckInOut.setBackgroundColor(Color.parseColor("#009900"));
            btnCheckInOut.setText("Check In");

            txtActionTitle.setText("Checked In");
            txtNonActionTitle.setText("Yet To Check In");

        } else {
            txtTitle.setText("Passenger Check Out");

            //----Set Button background on the basis of check in or check out---
            btnCheckInOut.setBackgroundColor(Color.parseColor("#990000"));
            btnCheckInOut.setText("Check Out");
            btnCheckInOut.setTextColor(Color.WHITE);

            txtActionTitle.setText("Checked Out");
            txtNonActionTitle.setText("Yet To Check Out");
        }

        // Listeners are attached only after every view they use has been bound above.
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setListener() {

        // Without camera permission the scanner is not opened; the dialog explains how to enable
        // the permission.
        btnScanQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Constant.selfPermissionGranted(PosPassengerCheckInOutActivity.this, Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(PosPassengerCheckInOutActivity.this, PosScannerActivity.class);
                    startActivityForResult(intent, intRequestCode);
                } else {
                    Constant.permissionRequestDialog(PosPassengerCheckInOutActivity.this, "Scanning QR code required Camera permission. Please turn on at [Setting] > [Permission]");
                }
            }
        });

        // A submit needs both a network connection and a non-blank ticket ID. A blank ID shows the
        // field error and refocuses the field, and no connection shows a toast; neither sends a
        // request.
        btnCheckInOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolBtnClicked = true;
                if (Constant.isNetworkAvailable(PosPassengerCheckInOutActivity.this)) {

                    if (edtQrCode.getText().toString().trim().length() > 0) {
                        // The overlay shown here is hidden by the response or failure callback of
                        // the request that follows.
                        showProgressBar();

                        if (boolCheckIn)
                            checkIn();
                        else
                            checkOut();
                    } else {
                        boolBtnClicked = false;
                        txtInputLayoutQrCode.setError(getString(R.string.err_msg_qr_code));
                        requestFocus(edtQrCode);
                    }

                } else {
                    boolBtnClicked = false;
                    Toast.makeText(PosPassengerCheckInOutActivity.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The keyboard's Done action runs the same checks and submit as the button. Returning
        // false leaves the event unconsumed, so the editor's own handling of the action still
        // runs.
        edtQrCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    boolBtnClicked = true;
                    if (Constant.isNetworkAvailable(PosPassengerCheckInOutActivity.this)) {

                        if (edtQrCode.getText().toString().trim().length() > 0) {
                            showProgressBar();

                            if (boolCheckIn)
                                checkIn();
                            else
                                checkOut();
                        } else {
                            boolBtnClicked = false;
                            txtInputLayoutQrCode.setError(getString(R.string.err_msg_qr_code));
                            requestFocus(edtQrCode);
                        }

                    } else {
                        boolBtnClicked = false;
                        Toast.makeText(PosPassengerCheckInOutActivity.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                    }
                }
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

                // Any edit clears the error left by validation or by a 400 reply, including the
                // clearing of the field after a success.
                txtInputLayoutQrCode.setErrorEnabled(false);

            }
        });
    }

    /**
     * Posts the ticket and position for check-out. A 400 reply marks the QR code invalid. Any
     * other reply is parsed as JSON first, so a body that is not JSON throws before the local mark
     * and count reload and is only logged.
     */
    private void checkOut() {

        Map<String, String> mapParam = new HashMap<>();
        mapParam.put("ticketId", edtQrCode.getText().toString().trim());
        // For example, a fix at 12.5, 77.25 is sent as "12.5,77.25".
        mapParam.put("latitude_longitude", dblLat + "," + dblLng);
        System.out.println("Final Params==>" + mapParam.toString());
        PosCallApi posCallApi = RetrofitClient.getClient().create(PosCallApi.class);
        Call<ResponseBody> call = posCallApi.checkOutPassengerPos(objSharedPreferences.getString("api_token", ""),
                mapParam);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                String resp = Constant.getParseResponse(PosPassengerCheckInOutActivity.this, response);
                System.out.println("Final Response==>" + resp);
                // The overlay is hidden before branching, so every reply, including 400 and
                // unparseable ones, removes it.
                hideProgressBar();
                try {
                    // Only status 400 counts as an invalid code; every other status, error or not,
                    // goes through the JSON branch.
                    if (response.code() == 400)
                        txtInputLayoutQrCode.setError("Invalid QR Code");
                    else {
                        JSONObject objResp = new JSONObject(resp);
                        DatabaseHelper helper = new DatabaseHelper(PosPassengerCheckInOutActivity.this);
                        // boolCheckIn is false in this path, so the local record is marked as
                        // checked out, keyed by the field text as typed.
                        helper.markCheckInOut(boolCheckIn, edtQrCode.getText().toString());
                        new SyncPassengerList().execute();

                        Toast.makeText(PosPassengerCheckInOutActivity.this, objResp.getString("message"), Toast.LENGTH_SHORT).show();
                        // Clearing the field leaves it ready for the next ticket and, through the
                        // text watcher, removes any error.
                        edtQrCode.setText("");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressBar();
            }
        });
    }

    /**
     * Posts the ticket and position for check-in, records it locally, reloads the counts, then
     * reads the reply's luggage object to decide whether to offer the luggage dialogs.
     */
    private void checkIn() {

        Map<String, String> mapParam = new HashMap<>();
        // The trimmed ID is kept because the field is cleared before the luggage dialog; the
        // luggage save request sends this value.
        strTicketId = edtQrCode.getText().toString().trim();
        mapParam.put("ticketId", strTicketId);
        mapParam.put("latitude_longitude", dblLat + "," + dblLng);

        System.out.println("Final Params==>" + mapParam.toString());
        PosCallApi posCallApi = RetrofitClient.getClient().create(PosCallApi.class);
        Call<ResponseBody> call = posCallApi.checkInPassengerPos(objSharedPreferences.getString("api_token", ""),
                mapParam);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String resp = Constant.getParseResponse(PosPassengerCheckInOutActivity.this, response);
                System.out.println("Final Response==>" + resp);

                hideProgressBar();

                try {

                    if (response.code() == 400)
                        txtInputLayoutQrCode.setError("Invalid QR Code");
                    else {
                        // Here the local mark comes before JSON parsing, so the ticket is recorded
                        // as checked in even if the reply body is not JSON.
                        DatabaseHelper helper = new DatabaseHelper(PosPassengerCheckInOutActivity.this);
                        helper.markCheckInOut(boolCheckIn, edtQrCode.getText().toString());
                        JSONObject objResp = new JSONObject(resp);
                        Toast.makeText(PosPassengerCheckInOutActivity.this, objResp.getString("message"), Toast.LENGTH_SHORT).show();
                        edtQrCode.setText("");

                        new SyncPassengerList().execute();

                        // A reply without a "luggage" object throws here and is only logged; the
                        // toast and field clearing above have already happened.
                        if (objResp.getJSONObject("luggage").getInt("is_luggage") > 0) {

                            JSONObject objLuggage = objResp.getJSONObject("luggage");
                            // The amount is parsed as a float and truncated, e.g. "150.75" becomes
                            // 150.
                            intPerUnitPrice = (int) Float.parseFloat(objLuggage.getString("luggage_amount"));
                            strDialogCurrency = objLuggage.getString("currency_code");
                            strBookingReference = objLuggage.getString("booking_ref");
                            openConfirmationDialog();

                        } else {
                            // No luggage flagged: currency and reference are still stored, the
                            // price is zeroed and no dialog opens.
                            JSONObject objLuggage = objResp.getJSONObject("luggage");
                            intPerUnitPrice = 0;
                            strDialogCurrency = objLuggage.getString("currency_code");
                            strBookingReference = objLuggage.getString("booking_ref");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressBar();
            }
        });
    }

    /**
     * The keyboard is forced visible only when the view actually takes focus.
     */
    private void requestFocus(View view) {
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

    /**
     * A successful scan only fills the field; the user still submits it. Other request codes and
     * cancelled scans leave the field as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == intRequestCode) {
            if (resultCode == RESULT_OK) {
                edtQrCode.setText(data.getStringExtra("data"));
            }
        }
    }

    /**
     * Asks GetCurrentLocation for a fix and caches it for the next request. With flag true, a fix
     * also submits the current ticket in the active mode; onCreate passes false, so there it only
     * caches. A null location is ignored.
     */
    private void getCurrentLocation(final boolean flag) {

        GetCurrentLocation.LocationResult locationResult = new GetCurrentLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                //Got the location!
                //Handle your location here

                if (location != null) {

                    System.out.println("Final LatLng=>" + location.getLatitude() + "==>" + location.getLongitude());
                    dblLat = location.getLatitude();
                    dblLng = location.getLongitude();

                    if (flag) {
                        showProgressBar();
                        if (boolCheckIn)
                            checkIn();
                        else
                            checkOut();
                    }
                }
            }
        };

        GetCurrentLocation myLocation = new GetCurrentLocation();

        // A false return means no fix could be requested, so the user is shown the location
        // settings alert.
        if (!myLocation.getLocation(PosPassengerCheckInOutActivity.this, locationResult)) {
            //Didn't find a location? show message enabling gps
            myLocation.showSettingsAlert();
        }

    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    public void goToDashboard(View view) {
        Intent i = new Intent(this, PosDashboardActivity.class);
        // These flags start the dashboard as the only activity in a fresh task, so Back cannot
        // return here.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    public void goToPassengerManifest(View view) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * doInBackground only enqueues the counts call and returns at once; the reply arrives later on
     * the main thread, where updateCountText writes to the views.
     */
    private class SyncPassengerList extends AsyncTask<Void, Void, Void> {

        public SyncPassengerList() {
        }

        @Override
        protected Void doInBackground(Void... voids) {

            PosCallApi posCallApi = RetrofitClient.getClient().create(PosCallApi.class);
            Call<ResponseBody> call = posCallApi.getAllCounts(objSharedPreferences.getString("api_token", ""));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        String resp = Constant.getParseResponse(PosPassengerCheckInOutActivity.this, response);
                        JSONObject objResp = new JSONObject(resp);
                        // Each key is read in order, so a missing key throws after the earlier
                        // fields are set and before the views are updated.
                        intBusCapacity = objResp.getInt("capacity");
                        intTotalSeats = objResp.getInt("totalBooking");
                        intCheckIn = objResp.getInt("checkIn");
                        intCheckOut = objResp.getInt("checkOut");
                        intYetToCheckIn = objResp.getInt("yetToCheckIn");
                        updateCountText();

                    } catch (JSONException e) {
                        // The overlay is hidden on a parse error or failed call; a successful load
                        // leaves its visibility as it was.
                        hideProgressBar();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressBar();
                }
            });


            return null;
        }
    }

    /**
     * Writes the count fields to the views. Available seats are capacity minus bookings; in
     * check-out mode the pending figure is check-ins minus check-outs instead of the server's
     * yetToCheckIn.
     */
    private void updateCountText() {

        txtBusCapacity.setText(String.valueOf(intBusCapacity));
        // E.g. capacity 40 with 31 bookings shows 9; more bookings than capacity shows a negative
        // number.
        txtAvailableSeats.setText(String.valueOf(intBusCapacity - intTotalSeats));
        txtConfirmSeats.setText(String.valueOf(intTotalSeats));

        if (boolCheckIn) {
            txtActionPerformSeats.setText(String.valueOf(intCheckIn));
            txtActionNotPerformedSeats.setText(String.valueOf(intYetToCheckIn));
        } else {
            txtActionPerformSeats.setText(String.valueOf(intCheckOut));
            // E.g. 20 checked in and 5 checked out shows 15 still to check out.
            txtActionNotPerformedSeats.setText(String.valueOf(intCheckIn - intCheckOut));
        }


    }

    /**
     * Non-cancelable, so the user must pick Yes, which opens the luggage details, or No, which
     * just closes it and leaves the luggage fields as set.
     */
    private void openConfirmationDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Extra Luggage");
        builder.setMessage("Do you want to add extra luggage details?");

        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openExtraLuggageDialog();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Builds the luggage dialog: a price field, a quantity picker and a running total from
     * intPerUnitPrice times quantity. Ok validates, then posts the ticket, price, quantity and
     * total, and resets the luggage fields whether the call succeeds or fails.
     */
    private void openExtraLuggageDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Extra Luggage Details");
        builder.setCancelable(false);

        View view = getLayoutInflater().inflate(R.layout.extra_luggage_dialog, null);

        final TextView txtCurrencyCode = view.findViewById(R.id.txt_currency_code);
        final TextView txtTotal = view.findViewById(R.id.txt_total);

        final EditText edtPerUnitPrice = view.findViewById(R.id.edt_per_unit_price);

        final HorizontalNumberPicker horizontalNumberPicker = view.findViewById(R.id.horizontal_number_picker);
        // Quantity is limited to 0 through 100 in steps of 1.
        horizontalNumberPicker.setMaxValue(100);
        horizontalNumberPicker.setMinValue(0);
        horizontalNumberPicker.setStepSize(1);
        horizontalNumberPicker.setShowLeadingZeros(false);

        txtCurrencyCode.setText("Currency : " + strDialogCurrency);
        // A price above zero from the server locks the field; with zero, the field stays editable
        // and the user supplies the price.
        if (intPerUnitPrice > 0) {
            edtPerUnitPrice.setEnabled(false);
            edtPerUnitPrice.setKeyListener(null);
            edtPerUnitPrice.setAlpha(0.7f);
            edtPerUnitPrice.setText(String.valueOf(intPerUnitPrice));
        }
        // The first total uses the picker's current value together with the stored price.
        txtTotal.setText("Total : " + Constant.getFormattedAmount(String.valueOf(intPerUnitPrice * horizontalNumberPicker.getValue())) + " " + strDialogCurrency);
        edtPerUnitPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0) {
                    // A typed price replaces the shared field, e.g. "12" with quantity 3 gives a
                    // total of 36.
                    intPerUnitPrice = Integer.parseInt(s.toString());
                    txtTotal.setText("Total : " + Constant.getFormattedAmount(String.valueOf(intPerUnitPrice * horizontalNumberPicker.getValue())) + " " + strDialogCurrency);
                } else {
                    // Clearing the price sets it to 0, so Ok rejects the dialog until a price is
                    // entered.
                    intPerUnitPrice = 0;
                    txtTotal.setText("Total : " + Constant.getFormattedAmount(String.valueOf(intPerUnitPrice * horizontalNumberPicker.getValue())) + " " + strDialogCurrency);
                }
            }
        });

        horizontalNumberPicker.setListener(new HorizontalNumberPickerListener() {
            @Override
            public void onHorizontalNumberPickerChanged(HorizontalNumberPicker horizontalNumberPicker, int value) {

                // The total is recomputed from the value passed by the picker and the current
                // price.
                txtTotal.setText("Total : " + Constant.getFormattedAmount(String.valueOf(intPerUnitPrice * value)) + " " + strDialogCurrency);
            }
        });

        builder.setView(view);

        // add a button
        builder.setPositiveButton("Ok", null);
        // Cancel closes the dialog without sending anything and without resetting the luggage
        // fields.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog alertDialog = builder.create();

        // The Ok handler is attached after show because an AlertDialog button's default click
        // closes the dialog; replacing it keeps the dialog open when validation fails.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {

                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);

                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Price is checked before quantity, so with both missing only the price
                        // message appears.
                        if (intPerUnitPrice > 0) {

                            if (horizontalNumberPicker.getValue() > 0) {
                                try {

                                    // The progress dialog cannot be cancelled and stays up until
                                    // the save request's callback dismisses it.
                                    final ProgressDialog objProgressDialog = new ProgressDialog(PosPassengerCheckInOutActivity.this);
                                    objProgressDialog.setCancelable(false);
                                    objProgressDialog.show();

                                    // E.g. price 150 with quantity 2 sends luggage_total 300
                                    // alongside the saved ticket ID.
                                    JSONObject object = new JSONObject()
                                            .put("ticket_number", strTicketId)
                                            .put("luggage_per_unit_price", intPerUnitPrice)
                                            .put("luggage_quantity", horizontalNumberPicker.getValue())
                                            .put("luggage_total", intPerUnitPrice * horizontalNumberPicker.getValue());

                                    System.out.println("Final Params=>" + object.toString());

                                    PosCallApi posCallApi = RetrofitClient.getClient().create(PosCallApi.class);
                                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), object.toString());
                                    Call<ResponseBody> call = posCallApi.saveExtraLuggageAmountPos(objSharedPreferences.getString("api_token", ""), requestBody);

                                    call.enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                            try {
                                                // Both dialogs close and the fields reset before
                                                // parsing, so a reply that is not JSON still ends
                                                // the flow.
                                                objProgressDialog.dismiss();
                                                dialog.cancel();

                                                resetVariables();

                                                String resp = Constant.getParseResponse(PosPassengerCheckInOutActivity.this, response);
                                                JSONObject objResp = new JSONObject(resp);
                                                Toast.makeText(PosPassengerCheckInOutActivity.this, objResp.getString("message"), Toast.LENGTH_SHORT).show();

                                                // Starts a PassengerSync run with the argument 3 and
                                                // an empty callback; it runs only when the reply's
                                                // message parsed.
                                                new PassengerSync(PosPassengerCheckInOutActivity.this, 3, new PassengerSync.TaskCallback() {
                                                    @Override
                                                    public void taskComplete(boolean success) {

                                                    }
                                                }).execute();

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                                            // A failed call ends the flow the same way as a reply,
                                            // adding a generic error toast.
                                            objProgressDialog.dismiss();
                                            dialog.cancel();
                                            resetVariables();
                                            Toast.makeText(PosPassengerCheckInOutActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else
                                Toast.makeText(PosPassengerCheckInOutActivity.this, "Please check quantity", Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(PosPassengerCheckInOutActivity.this, "Please enter valid price", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        alertDialog.show();

    }

    /**
     * Clears the luggage fields after either save outcome; the next check-in reply sets them all
     * again.
     */
    private void resetVariables() {

        intPerUnitPrice = 0;
        strDialogCurrency = "";
        strBookingReference = "";
        strTicketId = "";
    }
}
