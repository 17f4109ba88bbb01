/*
 * The screen takes a Parcel from the "data" extra, fills the summary text and the item list from
 * it, and then picks which print button to show. A plain reprint goes through a confirmation
 * dialog to printReceipt. The OTP route opens the OTP panel, sends the code to the server in
 * checkOtp, and calls printReceipt only when the server accepts it. printReceipt prints with the
 * printer handles inherited from PosBaseActivity and raises the parcel's print count. It then
 * writes the count to a shared static field and the local database, and reports it through
 * reportPrintCount, which flags the local row as pending whenever the report does not get through.
 * The print service is bound in onResume and released in onStop.
 */
package com.dorrito.pos.office.pos.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.model.Parcel;
import com.dorrito.pos.office.pos.adapter.PosParcelItemAdapter;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.ParcelReceipt;
import com.dorrito.pos.office.util.RetrofitClient;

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

/**
 * Conductor (POS) parcel booking detail ("data" extra): shows the parcel and its items and reprints
 * the receipt of a confirmed booking, directly when "parcel_duplicate_print_flag" is set or after a
 * print OTP. The new print count is kept locally and goes back to PosParcelBookingHistoryActivity.
 */
public class PosParcelBookingDetailActivity extends PosBaseActivity {

    /**
     * The booking on screen; printReceipt raises its print count in place, so each later print
     * continues from the new value.
     */
    private Parcel objParcel;
    private SharedPreferences objSharedPreferences;
    /**
     * At most one of btnPrint and btnPrintOtp is visible; the OTP button also gives way to
     * relativeLayoutOtp while a code is being entered.
     */
    private View progressBarCenter, btnPrint, btnPrintOtp, relativeLayoutOtp;
    private EditText edtOtp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_parcel_booking_detail);
        // The same preferences file as Constant.PREFERENCES; "api_token" and the print flag are
        // read from it.
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        // The caller must put a Parcel under "data"; every text and list below is read from it.
        objParcel = (Parcel) getIntent().getSerializableExtra("data");
        progressBarCenter = findViewById(R.id.progress_bar_center);
        btnPrint = findViewById(R.id.btn_print);
        btnPrintOtp = findViewById(R.id.btn_otp_print);
        relativeLayoutOtp = findViewById(R.id.relative_layout_print_otp);
        edtOtp = findViewById(R.id.edt_print_otp);

        // Written by the booking history screens from the server's print permissions.
        boolean boolPrintPermission = objSharedPreferences.getBoolean("parcel_duplicate_print_flag", false);

        ((TextView) findViewById(R.id.txt_title)).setText("#" + objParcel.getStrBookingId());
        ((TextView) findViewById(R.id.txt_parcel_details)).setText("Sender: " + objParcel.getStrSenderName() + " (" + objParcel.getStrSenderPhone() + ")"
                + "\nReceiver: " + objParcel.getStrReceiverName() + " (" + objParcel.getStrReceiverPhone() + ")"
                + "\nBooked: " + objParcel.getStrBookingDate()
                + "\nPick Up: " + objParcel.getStrPickUpLocation() + ", " + objParcel.getStrSourceCity()
                + "\nDrop: " + objParcel.getStrDropLocation() + ", " + objParcel.getStrDestinationCity()
                + "\nDiscount: " + Constant.getFormattedAmount(objParcel.getStrDiscount()) + " " + objParcel.getStrCurrencyType()
                + "\nTotal: " + Constant.getFormattedAmount(objParcel.getStrGrandTotal()) + " " + objParcel.getStrCurrencyType()
                + "\nPayment: " + objParcel.getStrPaymentMethod() + " (" + objParcel.getStrPaymentStatus() + ")");
        ((ListView) findViewById(R.id.listview_parcel_item_detail)).setAdapter(new PosParcelItemAdapter(this,
                R.layout.parcel_item_layout_pos, objParcel.getArrobjParcelItems(), objParcel.getStrCurrencyType()));

        // Only a confirmed booking can be printed.
        boolean boolConfirmed = objParcel.getStrPaymentStatus().equalsIgnoreCase("confirmed");
        // Example: a "Confirmed" status (case ignored) with the flag set shows only btnPrint, with
        // the flag unset shows only btnPrintOtp, and any other status hides both whatever the flag
        // is.
        btnPrint.setVisibility(boolConfirmed && boolPrintPermission ? View.VISIBLE : View.GONE);
        btnPrintOtp.setVisibility(boolConfirmed && !boolPrintPermission ? View.VISIBLE : View.GONE);
        // The OTP panel always starts hidden and opens only from the OTP button.
        relativeLayoutOtp.setVisibility(View.GONE);

        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks first because each print that succeeds raises the stored count and reports
                // it to the server.
                new AlertDialog.Builder(PosParcelBookingDetailActivity.this).setMessage("Are you sure,want to print ticket?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                printReceipt();
                            }
                        }).setNegativeButton("No", null).show();
            }
        });
        btnPrintOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the button for the panel; only a successful check puts the button back.
                btnPrintOtp.setVisibility(View.GONE);
                relativeLayoutOtp.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.btn_check_otp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkOtp();
            }
        });
    }

    /**
     * The server checks the 6-digit OTP; on success the receipt prints and the next print asks for
     * a new OTP.
     */
    private void checkOtp() {
        // Checks run in order: network first, then length. Only the length is tested here, and the
        // server judges the digits.
        if (!Constant.isNetworkAvailable(this)) {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        } else if (edtOtp.getText().toString().length() != 6) {
            edtOtp.setError("Enter 6 digit valid OTP.");
        } else {
            try {
                JSONObject objParam = new JSONObject().put("ticketId", objParcel.getStrBookingId())
                        .put("otp", edtOtp.getText().toString()).put("printType", "parcelReceipt");
                System.out.println("Final Param=>" + objParam.toString());
                // The progress bar is shown before the call is queued and hidden in both
                // callbacks.
                progressBarCenter.setVisibility(View.VISIBLE);
                RequestBody objBody = RequestBody.create(MediaType.parse("application/json"), objParam.toString());
                // An empty string is sent as the token when none is stored.
                RetrofitClient.getClient().create(PosCallApi.class).validatePrintOTPPos(objSharedPreferences.getString("api_token", ""), objBody).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressBarCenter.setVisibility(View.GONE);
                        try {
                            // getParseResponse falls back to the error body, so a non-2xx answer
                            // carrying JSON still reaches the isSuccess check. A body that is not
                            // JSON ends in the catch below, and nothing is shown.
                            JSONObject objResponse = new JSONObject(Constant.getParseResponse(PosParcelBookingDetailActivity.this, response));
                            if (objResponse.getBoolean("isSuccess")) {
                                Toast.makeText(PosParcelBookingDetailActivity.this, objResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                // Puts the panel back to its starting state before printing, so
                                // the accepted code is not left in the field.
                                edtOtp.setText("");
                                relativeLayoutOtp.setVisibility(View.GONE);
                                btnPrintOtp.setVisibility(View.VISIBLE);
                                printReceipt();
                            } else {
                                // The server's message is shown on the field, and the panel stays
                                // open for another try.
                                edtOtp.setError(objResponse.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Only the progress bar and a toast change here; the panel and the entered
                        // code stay as they are.
                        progressBarCenter.setVisibility(View.GONE);
                        Toast.makeText(PosParcelBookingDetailActivity.this, "Please try again later", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void printReceipt() {
        // Returns whether printing happened; the count, the database and the report change only in
        // that case.
        boolean boolPrinted = ParcelReceipt.print(this, objParcel, objSharedPreferences, smitPrinter, mobiWirePrinter, printInterfaceService);
        if (boolPrinted) {
            // Incremented first so the static field and the database both get the new value.
            // Example: count 2 becomes 3, and both receive 3.
            objParcel.setIntPrintCount(objParcel.getIntPrintCount() + 1);
            // A single static field; a print of another booking later overwrites it.
            PosParcelBookingHistoryActivity.intPrintCount = objParcel.getIntPrintCount();
            // The local row's last flag marks a count the server has not been told yet.
            new DatabaseHelper(this).insertOrUpdatePrintCountPos(objParcel.getStrBookingId(), objParcel.getIntPrintCount(), "parcel",
                    !Constant.isNetworkAvailable(this));
            // Offline, the row above is already stored as pending and this call does nothing.
            // Online, it is stored as not pending, and a failed report flips it back through
            // markPrintCountPending.
            reportPrintCount();
        }
    }

    /**
     * Reports the print to the server; if the report fails, the local count stays pending.
     */
    private void reportPrintCount() {
        // With no network nothing is sent, because printReceipt has already stored the row as
        // pending.
        if (Constant.isNetworkAvailable(this)) {
            try {
                // The body is an array holding one object; the date is the device's current time
                // in its default time zone.
                JSONArray arrParams = new JSONArray().put(new JSONObject().put("ticketId", objParcel.getStrBookingId()).put("type", "parcel")
                        .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                System.out.println("Final Params==>" + arrParams.toString());
                RetrofitClient.getClient().create(PosCallApi.class).getPrintCountPos(objSharedPreferences.getString("api_token", ""),
                        RequestBody.create(MediaType.parse("application/json"), arrParams.toString())).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Any non-2xx status counts as a failed report; a successful body is not
                        // read.
                        if (!response.isSuccessful()) {
                            markPrintCountPending();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        markPrintCountPending();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites the same booking row with the current count and the pending flag set.
     */
    private void markPrintCountPending() {
        new DatabaseHelper(this).insertOrUpdatePrintCountPos(objParcel.getStrBookingId(), objParcel.getIntPrintCount(), "parcel", true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getPrintIntent and serviceConnection come from PosBaseActivity; onStop unbinds the same
        // connection.
        bindService(getPrintIntent(), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        unbindService(serviceConnection);
        super.onStop();
    }

    /**
     * Public and taking a View so a layout's onClick attribute can call it.
     */
    public void backToPreviousPage(View view) {
        onBackPressed();
    }
}
