/*
 * Lets an operator check a parcel in or out for the van or conductor passed in the launching
 * intent. The operator types or scans a parcel code, and searchParcel posts it to the server and
 * fills the details panel. The check button then sends checkIn or checkOut with the code and the
 * last known position as "lat,lng". Coordinates live in dblLat/dblLng and are first fetched on
 * create. If they are still zero when the button is pressed, a fresh fetch and a 3-second timeout
 * race each other. The one-shot flag boolLocationTimeout lets only the first of the two send.
 * Replies with HTTP 403 mean an invalid parcel; any other reply is judged by its "message" text.
 */
package com.dorrito.pos.office.dispatch;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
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
import retrofit2.Callback;
import retrofit2.Response;

public class ParcelCheckInOutActivity extends AppCompatActivity {

    /**
     * Request code for the scanner activity; onActivityResult reacts only to results carrying this
     * code.
     */
    private int intRequestCode = 5555;
    private TextView txtTitle, txtParcelNumber, txtSenderName, txtSource, txtDestination, txtConductor;
    private EditText edtQrCode;
    private TextInputLayout txtInputLayoutQrCode;
    private Button btnScanQrCode, btnSearch, btnCheckInOut, btnSearchLoadingSheet;
    private Toolbar toolbarTop;
    private LinearLayout linearLayoutSearch;
    /**
     * Comes from the "isVan" extra. init compares it case-insensitively to "van", and every
     * request body sends it as "type".
     */
    private String strType;
    /**
     * Read from the "flag" extra and defaults to true when that extra is absent. It picks the
     * title, button colour and text, and whether checkIn or checkOut is called.
     */
    private boolean boolCheckIn;
    /**
     * A zero in either coordinate means the position is still unknown, both here and in
     * getCurrentLocation. They are sent joined by a comma, so 12.5 and 77.25 become "12.5,77.25".
     */
    private double dblLat = 0, dblLng = 0;
    private SharedPreferences objSharedPreferences;
    private RelativeLayout progressBarCenter;
    /**
     * Sent as "id" in every request and forwarded to the loading sheet; it is 0 when the "id"
     * extra is missing.
     */
    private int intConductoId = 0;
    private String strConductorName = "";
    /**
     * One-shot guard for a pending send. The check button sets it when coordinates are missing.
     * Whichever runs first, the timeout runnable or a location callback with boolFromHandler true,
     * clears it and sends, so the request goes out once. onDestroy clears it too.
     */
    private boolean boolLocationTimeout = false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * runnable is posted back to that thread.
     */
    Handler objLocationTimeoutHandler = new Handler();
    Runnable objLocationTimeoutRunnable = new Runnable() {

        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    System.out.println("Final handler called=>");

                    // If a location callback already sent the request, the flag is false and this
                    // does nothing. Otherwise the request is sent with whatever dblLat/dblLng
                    // hold, which may still be 0,0.
                    if (boolLocationTimeout) {

                        boolLocationTimeout = false;

                        if (boolCheckIn) {

                            checkIn(true);
                        } else {

                            checkOut(true);
                        }

                        // removeCallbacks drops every queued copy of this runnable, including
                        // copies from repeated taps on the check button, so none of them fires
                        // later.
                        objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
                    }
                }
            });
        }
    };

    /**
     * Frees the player once playback ends; a released MediaPlayer cannot be started again.
     */
    private MediaPlayer.OnCompletionListener objOnCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {

            mediaPlayer.reset();
            mediaPlayer.release();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcel_check_in_out);

        boolCheckIn = getIntent().getBooleanExtra("flag", true);
        strType = getIntent().getStringExtra("isVan");

        // Both conductor extras are optional here: the id falls back to 0, and the name may be
        // null.
        intConductoId = getIntent().getIntExtra("id", 0);
        strConductorName = getIntent().getStringExtra("name");

        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);

        init();

        // Only warms up the stored coordinates. With boolFromHandler false, getCurrentLocation
        // never sends anything.
        getCurrentLocation(false, false);
    }

    private void init() {

        toolbarTop = findViewById(R.id.toolbar_top);
        txtTitle = toolbarTop.findViewById(R.id.toolbar_title);
        txtParcelNumber = findViewById(R.id.txt_parcel_number);
        txtSenderName = findViewById(R.id.txt_sender_name);
        txtSource = findViewById(R.id.txt_pickup_location);
        txtDestination = findViewById(R.id.txt_drop_location);
        btnScanQrCode = findViewById(R.id.btn_scan_qr_code);
        btnSearch = findViewById(R.id.btn_search);
        btnCheckInOut = findViewById(R.id.btn_check_in_out);
        btnSearchLoadingSheet = findViewById(R.id.btn_search_loading_sheet);
        edtQrCode = findViewById(R.id.edt_qr_code);
        linearLayoutSearch = findViewById(R.id.linear_layout_parcel_details);
        txtInputLayoutQrCode = findViewById(R.id.input_layout_qr_code);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        txtConductor = findViewById(R.id.txt_conductor);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);

        // The caller must pass the "isVan" extra. If it is missing, strType is null and
        // equalsIgnoreCase throws NullPointerException.
        if (strType.equalsIgnoreCase("van")) {

            txtConductor.setText(Constant.getTextForVan(strConductorName));
            btnSearchLoadingSheet.setVisibility(View.GONE);
        } else {

            btnSearchLoadingSheet.setVisibility(View.VISIBLE);

            // A stored dispatch_trip_id above 0 counts as an assigned trip. A missing key reads as
            // 0 and shows the no-trip text.
            if (objSharedPreferences.getInt("dispatch_trip_id", 0) > 0) {

                txtConductor.setText(Constant.getAssignedTripText(this, strConductorName));
            } else {

                txtConductor.setText(Constant.getNoAssignedTripString(this, strConductorName));
            }
        }

        // Green means check-in and red means check-out, so the two modes look different at a
        // glance.
        if (boolCheckIn) {

            txtTitle.setText("Parcel Check In");
            btnCheckInOut.setBackgroundColor(Color.parseColor("#009900"));
            btnCheckInOut.setText("Check In");
        } else {

            txtTitle.setText("Parcel Check Out");
            btnCheckInOut.setBackgroundColor(Color.parseColor("#990000"));
            btnCheckInOut.setText("Check Out");
        }

        setListener();
    }

    private void setListener() {

        // Fires on the keyboard's editor action, for example Done or Enter. It waits 500 ms on the
        // current thread before reading the field, and an interruption skips the search entirely.
        edtQrCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (Constant.isNetworkAvailable(ParcelCheckInOutActivity.this)) {

                    try {

                        Thread.sleep(500);

                        // The text is trimmed, so a code made only of spaces counts as empty.
                        if (edtQrCode.getText().toString().trim().length() > 0) {

                            searchParcel();
                        } else {

                            txtInputLayoutQrCode.setError(getString(R.string.err_msg_qr_code));
                            requestFocus(edtQrCode);
                        }
                    } catch (InterruptedException ignord) {

                        ignord.printStackTrace();
                    }
                } else {

                    Toast.makeText(ParcelCheckInOutActivity.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }

                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        btnScanQrCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The scanned code returns through onActivityResult, which matches it by
                // intRequestCode.
                if (Constant.selfPermissionGranted(ParcelCheckInOutActivity.this, Manifest.permission.CAMERA)) {

                    Intent i = new Intent(ParcelCheckInOutActivity.this, ScannerActivity.class);
                    startActivityForResult(i, intRequestCode);
                } else {

                    // If Permissions are not Granted then Alert
                    Constant.permissionRequestDialog(ParcelCheckInOutActivity.this, "Scanning QR code required Camera permission. Please turn on at [Setting] > [Permission]");
                }
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Constant.hideSoftKeyboard(ParcelCheckInOutActivity.this);

                // The search button, editor action and check button all check the network first,
                // so no request is built while offline.
                if (Constant.isNetworkAvailable(ParcelCheckInOutActivity.this)) {

                    if (edtQrCode.getText().toString().trim().length() > 0) {

                        searchParcel();
                    } else {

                        txtInputLayoutQrCode.setError("Invalid parcel number");
                        requestFocus(edtQrCode);
                    }
                } else {

                    Toast.makeText(ParcelCheckInOutActivity.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCheckInOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Constant.isNetworkAvailable(ParcelCheckInOutActivity.this)) {

                    if (edtQrCode.getText().toString().trim().length() > 0) {

                        // Missing coordinates start a race. The flag is set, a fresh fetch is
                        // started with boolFromHandler true, and the timeout is queued for 3000
                        // ms. The progress bar appears only when the fetch sends, and never on the
                        // timeout path.
                        if (dblLat == 0 || dblLng == 0) {

                            boolLocationTimeout = true;
                            getCurrentLocation(true, true);
                            objLocationTimeoutHandler.postDelayed(objLocationTimeoutRunnable, 3000);
                        } else {

                            // When coordinates are already known, the request goes out at once;
                            // the response callback hides the progress bar again.
                            showProgressBar();

                            if (boolCheckIn) {

                                checkIn(true);
                            } else {

                                checkOut(true);
                            }
                        }

                    } else {

                        txtInputLayoutQrCode.setError("Invalid parcel number");
                        requestFocus(edtQrCode);
                    }
                } else {

                    Toast.makeText(ParcelCheckInOutActivity.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Any edit clears the error shown under the field, so a stale message does not stay after
        // the user types.
        edtQrCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                txtInputLayoutQrCode.setErrorEnabled(false);
            }
        });
    }

    /**
     * Looks up the parcel for the current id and type. A 403 clears the code and hides the panel
     * and button. Any other status code shows the panel and parses the body, and a parse error
     * hides it again. A network failure only hides the progress bar, so the panel stays as it was.
     */
    private void searchParcel() {

        try {

            showProgressBar();

            // Example body: {"id":12,"parcelItemId":"P100","type":"van"}, built from the trimmed
            // field text.
            JSONObject objJsonObject = new JSONObject()
                    .put("id", intConductoId)
                    .put("parcelItemId", edtQrCode.getText().toString().trim())
                    .put("type", strType);

            System.out.println("Final Params==>" + objJsonObject.toString());

            CallApi api = RetrofitClient.getClient().create(CallApi.class);
            RequestBody oRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());

            api.getConsignmentDetails(Constant.getApiHeader(ParcelCheckInOutActivity.this), oRequestBody).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    hideProgressBar();

                    try {

                        String strResponse = Constant.getParseResponse(ParcelCheckInOutActivity.this, response);
                        System.out.println("Final Response=>" + strResponse);

                        // Only 403 is treated as an invalid parcel. Every other status code,
                        // errors included, goes on to parsing.
                        if (response.code() == 403) {

                            edtQrCode.setText("");
                            requestFocus(edtQrCode);
                            linearLayoutSearch.setVisibility(View.GONE);
                            btnCheckInOut.setVisibility(View.GONE);

                            showDialog("Invalid parcel number", "Error", true);
                        } else {

                            linearLayoutSearch.setVisibility(View.VISIBLE);
                            btnCheckInOut.setVisibility(View.VISIBLE);

                            JSONObject objjJsonObject = new JSONObject(strResponse);

                            // Every field is read from the "data" object, and source/destination
                            // show the pickup_id and return_id values. A missing key throws
                            // JSONException, and the panel is then hidden again.
                            txtParcelNumber.setText(objjJsonObject.getJSONObject("data").getString("parcelNo"));
                            txtSenderName.setText(objjJsonObject.getJSONObject("data").getString("senderName"));
                            txtSource.setText(objjJsonObject.getJSONObject("data").getString("pickup_id"));
                            txtDestination.setText(objjJsonObject.getJSONObject("data").getString("return_id"));
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                        linearLayoutSearch.setVisibility(View.GONE);
                        btnCheckInOut.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    hideProgressBar();
                }
            });
        } catch (JSONException ignord) {

            ignord.printStackTrace();
        }
    }

    /**
     * Shows a coloured alert with white title, message and button text. It closes itself after
     * 2000 ms unless the user closes it first.
     */
    private void showDialog(String strMessage, String strTitle, boolean isError) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        SpannableString titleSpannableString = new SpannableString(strTitle);
        titleSpannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, titleSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString messageSpannableString = new SpannableString(strMessage);
        messageSpannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, messageSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setTitle(titleSpannableString);
        builder.setMessage(messageSpannableString);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });

        final AlertDialog objDialog = builder.create();

        if (isError) {

            // LightingColorFilter gives each pixel src × mul + add. Multiplying by black zeroes
            // the existing colour, so the background becomes solid #FE0000 while keeping its
            // alpha.
            objDialog.getWindow().getDecorView().getBackground().setColorFilter(new LightingColorFilter(Color.BLACK, Color.parseColor("#FE0000")));
        } else {

            objDialog.getWindow().getDecorView().getBackground().setColorFilter(new LightingColorFilter(Color.BLACK, Color.parseColor("#92D14F")));
        }
        // getButton returns null before the dialog is shown, so the button colour has to be set
        // after show().
        objDialog.show();
        objDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);

        final Handler objHandler = new Handler();
        final Runnable objRunnable = new Runnable() {

            @Override
            public void run() {

                if (objDialog.isShowing()) {

                    objDialog.dismiss();
                }
            }
        };

        // The auto-close checks isShowing first, so it does nothing if the dialog is already gone.
        objHandler.postDelayed(objRunnable, 2000);

        // Closing by hand drops the pending auto-close, so no runnable is left holding the dialog.
        objDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                objHandler.removeCallbacks(objRunnable);
            }
        });
    }

    /**
     * Sends a check-out with the current code, id, type and coordinates. boolManual picks an error
     * or success dialog (true) or a toast (false); every send in this file passes true. The
     * progress bar is hidden after any response or failure.
     */
    private void checkOut(final boolean boolManual) {

        try {

            JSONObject objJsonObject = new JSONObject()
                    .put("id", intConductoId)
                    .put("parcelItemId", edtQrCode.getText().toString().trim())
                    .put("type", strType)
                    .put("latitude_longitude", dblLat + "," + dblLng);

            System.out.println("Final Params==>" + objJsonObject.toString());

            CallApi api = RetrofitClient.getClient().create(CallApi.class);
            RequestBody oRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());

            api.checkOutConsignment(Constant.getApiHeader(ParcelCheckInOutActivity.this), oRequestBody).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    String strResponse = Constant.getParseResponse(ParcelCheckInOutActivity.this, response);
                    System.out.println("Final Response==>" + strResponse);

                    try {

                        // A 403 clears the code but leaves the details panel and button as they
                        // were.
                        if (response.code() == 403) {

                            if (boolManual) {

                                showDialog("Invalid parcel number", "Error", true);
                            } else {

                                Toast.makeText(ParcelCheckInOutActivity.this, "Invalid parcel number", Toast.LENGTH_LONG).show();
                            }

                            edtQrCode.setText("");
                            requestFocus(edtQrCode);
                        } else {

                            JSONObject objJsonObject = new JSONObject(strResponse);

                            // Success is judged only by the message matching "Parcel item checked
                            // out", ignoring case. Any other message, even with HTTP 200, is shown
                            // as an error.
                            if (objJsonObject.getString("message").equalsIgnoreCase("Parcel item checked out")) {

                                if (boolManual)
                                    showDialog(objJsonObject.getString("message"), "Success", false);
                            } else {

                                if (boolManual)
                                    showDialog(objJsonObject.getString("message"), "Error", true);
                            }

                            if (!boolManual)
                                Toast.makeText(ParcelCheckInOutActivity.this, objJsonObject.getString("message"), Toast.LENGTH_LONG).show();

                            // After any non-403 reply the screen resets for the next parcel. The
                            // code is cleared and the panel is hidden, so a new search is needed
                            // before checking again. If "message" is missing, the JSONException
                            // skips this reset.
                            edtQrCode.setText("");
                            requestFocus(edtQrCode);
                            linearLayoutSearch.setVisibility(View.GONE);
                            btnCheckInOut.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs after both branches and after a caught JSONException, so the spinner
                    // never stays up after a response.
                    hideProgressBar();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    hideProgressBar();
                    // The check button stays visible and the code stays in the field, so the
                    // operator can press again to retry.
                    Toast.makeText(ParcelCheckInOutActivity.this, "Parcel not recorded. Please try again.", Toast.LENGTH_LONG).show();
                }
            });
        } catch (JSONException ignord) {

            ignord.printStackTrace();
        }
    }

    /**
     * Same flow as checkOut, but posts to checkInConsignment and expects the message "Parcel item
     * checked in". The JSON keys are the same; only their insertion order differs, which does not
     * change their meaning.
     */
    private void checkIn(final boolean boolManual) {

        try {

            JSONObject objJsonObject = new JSONObject()
                    .put("id", intConductoId)
                    .put("type", strType)
                    .put("parcelItemId", edtQrCode.getText().toString().trim())
                    .put("latitude_longitude", dblLat + "," + dblLng);

            System.out.println("Final Params==>" + objJsonObject.toString());

            CallApi api = RetrofitClient.getClient().create(CallApi.class);
            RequestBody oRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());

            api.checkInConsignment(Constant.getApiHeader(ParcelCheckInOutActivity.this), oRequestBody).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    String strResponse = Constant.getParseResponse(ParcelCheckInOutActivity.this, response);
                    System.out.println("Final Response==>" + strResponse);

                    try {

                        // As in checkOut, a 403 clears only the code and keeps the details panel
                        // visible.
                        if (response.code() == 403) {

                            if (boolManual) {

                                showDialog("Invalid parcel number", "Error", true);
                            } else {

                                Toast.makeText(ParcelCheckInOutActivity.this, "Invalid parcel number", Toast.LENGTH_LONG).show();
                            }

                            edtQrCode.setText("");
                            requestFocus(edtQrCode);
                        } else {

                            JSONObject objJsonObject = new JSONObject(strResponse);

                            // Any reply text other than this exact phrase (ignoring case) counts
                            // as a failure, even if the server accepted the request.
                            if (objJsonObject.getString("message").equalsIgnoreCase("Parcel item checked in")) {

                                if (boolManual)
                                    showDialog(objJsonObject.getString("message"), "Success", false);
                            } else {

                                if (boolManual)
                                    showDialog(objJsonObject.getString("message"), "Error", true);
                            }

                            if (!boolManual)
                                Toast.makeText(ParcelCheckInOutActivity.this, objJsonObject.getString("message"), Toast.LENGTH_LONG).show();

                            // The screen is reset so each parcel must be searched again before it
                            // can be checked in.
                            edtQrCode.setText("");
                            requestFocus(edtQrCode);
                            linearLayoutSearch.setVisibility(View.GONE);
                            btnCheckInOut.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    hideProgressBar();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    hideProgressBar();
                    Toast.makeText(ParcelCheckInOutActivity.this, "Parcel not recorded. Please try again.", Toast.LENGTH_LONG).show();
                }
            });
        } catch (JSONException ignord) {

            ignord.printStackTrace();
        }
    }

    /**
     * Only when the view actually takes focus is the soft keyboard forced visible, so the operator
     * can type the next code straight away.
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
     * A scanned code goes straight to searchParcel without the network check the buttons do. Any
     * result other than RESULT_OK, such as leaving the scanner with back, changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == intRequestCode) {

            if (resultCode == RESULT_OK) {

                // The scanner returns the code in the "data" extra.
                edtQrCode.setText(data.getStringExtra("data"));
                searchParcel();
            }
        }
    }

    /**
     * Fills dblLat/dblLng. It first tries GPSTracker's immediate fix and falls back to
     * GetCurrentLocation's asynchronous callback when that fix has a zero coordinate. A request is
     * sent only when boolFromHandler is true and the timeout flag is still set. When location is
     * off, the matching settings alert is shown instead.
     */
    private void getCurrentLocation(final boolean boolFromHandler, final boolean boolManual) {

        GPSTracker mGPS = new GPSTracker(this);

        if (mGPS.canGetLocation()) {

            // These overwrite the stored coordinates even when they are zero, so an earlier
            // position can be replaced by 0,0.
            dblLat = mGPS.getLatitude();
            dblLng = mGPS.getLongitude();

            if (dblLat != 0 && dblLng != 0) {

                System.out.println("Your Location is - \nLat: " + dblLat + "\nLong: " + dblLng);

                // Call a function to send to API
                if (boolFromHandler && boolLocationTimeout) {

                    // Clearing the flag before sending stops the timeout runnable from sending a
                    // second request if it fires later.
                    boolLocationTimeout = false;

                    showProgressBar();

                    if (boolCheckIn) {

                        checkIn(boolManual);
                    } else {

                        checkOut(boolManual);
                    }

                    // Drops the queued timeout, since the request has already gone out with real
                    // coordinates.
                    objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
                }
            } else {

                GetCurrentLocation.LocationResult objLocationResult = new GetCurrentLocation.LocationResult() {

                    @Override
                    public void gotLocation(Location location) {

                        // A null location leaves the coordinates unchanged and sends nothing, so a
                        // pending timeout then sends 3 seconds after the tap.
                        if (null != location) {

                            System.out.println("Final LatLng=>" + location.getLatitude() + "==>" + location.getLongitude());

                            dblLat = location.getLatitude();
                            dblLng = location.getLongitude();

                            // This check runs when the callback arrives, so a fix that comes after
                            // the timeout already sent is only stored for the next press.
                            if (boolFromHandler && boolLocationTimeout) {

                                boolLocationTimeout = false;

                                showProgressBar();

                                if (boolCheckIn) {

                                    checkIn(boolManual);
                                } else {

                                    checkOut(boolManual);
                                }

                                objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
                            }
                        }
                    }
                };

                GetCurrentLocation myLocation = new GetCurrentLocation();
                // A false return from getLocation shows the settings alert, and no callback
                // follows for this attempt.
                if (!myLocation.getLocation(ParcelCheckInOutActivity.this, objLocationResult))

                    myLocation.showSettingsAlert();
            }
        } else {

            // With the flag set, no fetch happens here, so only the 3-second timeout can send,
            // with the stored coordinates.
            mGPS.showSettingsAlert();
        }
    }

    /**
     * Opens the loading sheet with the conductor id and name; the type is not forwarded.
     */
    public void searchLoadingSheet(View view) {

        Intent i = new Intent(ParcelCheckInOutActivity.this, ParcelLoadingSheetActivity.class);
        i.putExtra("id", intConductoId);
        i.putExtra("name", strConductorName);
        startActivity(i);
    }

    public void backToPreviousPage(View view) {

        onBackPressed();
    }

    public void goToDashboard(View view) {

        Intent i = new Intent(this, DashboardActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task, so the dashboard becomes its only activity
        // and back cannot return here.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {

        // Simply closes this screen and returns to whatever launched it.
        finish();
    }

    @Override
    protected void onDestroy() {

        // Clearing the flag and the queued timeout stops a late location callback or the timeout
        // runnable from sending after the screen is gone.
        boolLocationTimeout = false;
        objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
        super.onDestroy();
    }
}
