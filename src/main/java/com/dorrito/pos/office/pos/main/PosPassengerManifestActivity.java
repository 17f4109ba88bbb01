/*
 * Shows the passenger list for the stored trip as a colour-coded table and lets the user call a
 * passenger or print a passenger's ticket receipt. onCreate loads the rows from the local database
 * and calls init, which builds the table; tapping a row opens openDialog for that row's list
 * index. Printing first sends a JSON table to smitPrinter through printSmackSdkTicket. If that
 * printer is absent or fails its status check, printTicket picks one of three other printer paths.
 * Each completed print raises the ticket's print count in the list and the local database and
 * reports it through callApi. The print service is bound in onResume and unbound in onStop, and
 * UpdatePrintPermission refreshes the preference that decides whether reprints need an OTP.
 */
package com.dorrito.pos.office.pos.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.WriterException;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.main.PrinterActivity;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.model.PosPassengerManifest;
import com.dorrito.pos.office.pos.service.UploadData;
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
 * Relies on the inherited printer handles smitPrinter, mobiWirePrinter and printInterfaceService,
 * and on serviceConnection and getPrintIntent, none of which are declared here; every print and
 * bind call below goes through them.
 */
public class PosPassengerManifestActivity extends PosBaseActivity {
    private ScrollView listViewPassengerManifest;
    private LinearLayout linearLayoutHeader;
    /**
     * Centered overlay that fetchPassengerManifest shows while its request runs and hides in every
     * callback branch.
     */
    private RelativeLayout progressBarCenter;
    private TextView txtNoData, txtConductorName, txtTripName;
    /**
     * Root layout used as the anchor view for the staff-seat Snackbar raised from a row tap.
     */
    private RelativeLayout objRelativeLayout;
    private DatabaseHelper objDatabaseHelper;
    private SharedPreferences objSharedPreferences;
    /**
     * Table rows in display order: table row i (i ≥ 1) shows element i - 1. The print paths write
     * updated entries back by that same index, so the list must not be reordered while a dialog is
     * open.
     */
    private List<PosPassengerManifest> arrobjPassengerManifests;
    /**
     * onCreate replaces this with the stored trip_code, which is an empty string when absent, and
     * fetchPassengerManifest replaces it again with the server's tripcode. init shows it in red
     * after "Trip Name: ".
     */
    private String strTripCode = "- - -";
    /**
     * Header texts for row 0 of the table. The six entries line up with the six cases of the
     * column switch in createTableLayout and with its loop bound of 6, so adding a column means
     * changing all three together.
     */
    private String[] COLUMN_TITLES = new String[]{"Name", "Nationality", "#Ticket", "#Seat", "From", "To"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_manifest_pos);
        listViewPassengerManifest = findViewById(R.id.listview_passenger_manifest);
        linearLayoutHeader = findViewById(R.id.linear_layout_passenger_manifest_header);
        txtNoData = findViewById(R.id.txt_no_data_passenger_manifest);
        txtConductorName = findViewById(R.id.txt_conductor_name);
        txtTripName = findViewById(R.id.txt_trip_name);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        objRelativeLayout = findViewById(R.id.relative_layout_passenger_manifest);
        // The same preference file also holds api_token, user_name, the company fields,
        // duplicate_print_flag and schedule_flag read further down.
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        strTripCode = objSharedPreferences.getString("trip_code", "");
        objDatabaseHelper = new DatabaseHelper(PosPassengerManifestActivity.this);
        arrobjPassengerManifests = new ArrayList<>();

        // The first rows come from the local table passenger_manifest_table_pos, so the screen can
        // show data without a network. This result replaces the empty list made just above.
        arrobjPassengerManifests = objDatabaseHelper.getPassengerManifestOrBookingHistoryPos("passenger_manifest_table_pos");

        // Runs before the sync check, so the table is already built even when the activity closes
        // immediately.
        init();//initialize Views
        // While a background upload is running, the user is told to come back later and the
        // activity is closed. onBackPressed ends with finish(), but the rest of onCreate still
        // runs after it returns.
        if (UploadData.boolBackgroundSync) {
            Toast.makeText(this, "Data sync going on.Please check after some time.", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        // The print-permission refresh runs only with a network. Without one, openDialog uses
        // whatever duplicate_print_flag was stored last, and a missing flag counts as false.
        if (Constant.isNetworkAvailable(PosPassengerManifestActivity.this))
            new UpdatePrintPermission().execute();
    }

    /**
     * Replaces the whole list with today's bookings from the server and rebuilds the view through
     * init. The request is asynchronous, so the progress bar stays up until one of the callbacks
     * hides it.
     */
    private void fetchPassengerManifest() {
        try {
            showProgressBar();
            PosCallApi objPosCallApi = RetrofitClient.getClient().create(PosCallApi.class);
            // The request body carries only the device's current date as yyyy-MM-dd, so the server
            // decides which trip and bookings belong to that day.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            JSONObject jsonObject = new JSONObject()
                    .put("date", simpleDateFormat.format(new Date()));
            final RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            // The stored api_token goes in as the call's first argument. An absent token is sent
            // as an empty string.
            Call<ResponseBody> responseBodyCall = objPosCallApi.getPassengerManifestPos(objSharedPreferences.getString("api_token", ""), body);
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The list is reset before parsing. If the JSON is malformed partway, the rows
                    // parsed before the error stay in the list, but init is not called, so the
                    // screen keeps its previous table.
                    arrobjPassengerManifests = new ArrayList<>();
                    try {
                        JSONObject jsonObject = new JSONObject(Constant.getParseResponse(PosPassengerManifestActivity.this, response));
                        // booking_arr holds one object per ticket. bus_arr is a single object
                        // whose tripcode, departure_time and arrival_time are copied onto every
                        // row.
                        JSONArray jsonArray = jsonObject.getJSONArray("booking_arr");
                        JSONObject busObject = jsonObject.getJSONObject("bus_arr");
                        // Updates the trip shown in the header as well as the per-row trip code
                        // set a few lines below.
                        strTripCode = busObject.getString("tripcode");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PosPassengerManifest objPassengerManifest = new PosPassengerManifest();
                            objPassengerManifest.setStrTicketId(jsonArray.getJSONObject(i).getString("ticketId"));
                            objPassengerManifest.setStrPassengerName(jsonArray.getJSONObject(i).getString("name"));
                            objPassengerManifest.setStrContactNumber(jsonArray.getJSONObject(i).getString("mobile"));
                            objPassengerManifest.setStrNationality(jsonArray.getJSONObject(i).getString("country"));
                            objPassengerManifest.setStrTripCode(busObject.getString("tripcode"));
                            // The bus title is always blank for server rows, so the SDK receipt
                            // prints an empty "Bus Number :" value. printTicket prints
                            // bus_register_number from preferences instead.
                            objPassengerManifest.setStrBusTitle("");
                            objPassengerManifest.setStrBoardingPoint(jsonArray.getJSONObject(i).getString("boardingPoint"));
                            // The dropping point and the destination both come from to_location,
                            // so the dialog's dropping point always matches the table's "To"
                            // column.
                            objPassengerManifest.setStrDroppingPoint(jsonArray.getJSONObject(i).getString("to_location"));
                            objPassengerManifest.setStrPickUpTime(busObject.getString("departure_time"));
                            objPassengerManifest.setStrDropTime(busObject.getString("arrival_time"));
                            // A seat_id above zero means a real seat, and its label is kept. Zero
                            // or a negative value stores the marker "ST", which the dialog and
                            // both receipts show as "Standing Passenger". For example, seat_id "0"
                            // gives "ST", and seat_id "12" keeps whatever "seat" holds.
                            if (Integer.parseInt(jsonArray.getJSONObject(i).getString("seat_id")) > 0)
                                objPassengerManifest.setStrSeatNumber(jsonArray.getJSONObject(i).getString("seat"));
                            else
                                objPassengerManifest.setStrSeatNumber("ST");
                            // checkIn and checkOut drive the row colours in createTableLayout: 0/0
                            // is light, 1/0 is green, and 1/1 is red.
                            objPassengerManifest.setIntCheckIn(jsonArray.getJSONObject(i).getInt("checkIn"));
                            objPassengerManifest.setIntCheckOut(jsonArray.getJSONObject(i).getInt("checkOut"));
                            objPassengerManifest.setStrSource(jsonArray.getJSONObject(i).getString("from_location"));
                            objPassengerManifest.setStrDestination(jsonArray.getJSONObject(i).getString("to_location"));
                            objPassengerManifest.setStrBookingReference(jsonArray.getJSONObject(i).getString("booking_reference"));
                            objPassengerManifest.setStrBookingDateTime(jsonArray.getJSONObject(i).getString("booking_datetime"));
                            objPassengerManifest.setStrSubTotal(jsonArray.getJSONObject(i).getString("sub_total"));
                            objPassengerManifest.setStrTotal(jsonArray.getJSONObject(i).getString("total"));
                            objPassengerManifest.setStrDiscount(jsonArray.getJSONObject(i).getString("discount_amount"));
                            objPassengerManifest.setStrCurrencyTitle(jsonArray.getJSONObject(i).getString("code"));
                            objPassengerManifest.setIntCurrencyId(jsonArray.getJSONObject(i).getInt("currencyId"));
                            // The server's print_count decides whether the next receipt carries a
                            // DUPLICATE banner; any value of 1 or more does.
                            objPassengerManifest.setIntPrintCount(jsonArray.getJSONObject(i).getInt("print_count"));
                            arrobjPassengerManifests.add(objPassengerManifest);
                        }
                        // Rebuilds the header texts and the table from the freshly filled list
                        // before the progress bar is hidden.
                        init();
                        hideProgressBar();
                    } catch (JSONException e) {
                        hideProgressBar();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure only hides the progress bar. The list has already been
                    // reset only in onResponse, so the table on screen stays as it was.
                    hideProgressBar();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();

        }


    }

    private void init() {
        // The label is bold and the user name that follows is plain text. SpannableStringBuilder
        // keeps each part's spans when they are appended.
        SpannableString strTitle = new SpannableString("User Name: ");
        strTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, strTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString strValue = new SpannableString(objSharedPreferences.getString("user_name", ""));
        SpannableStringBuilder finalValue = new SpannableStringBuilder();
        finalValue.append(strTitle).append(strValue);
        txtConductorName.setText(finalValue);

        SpannableString strTitle1 = new SpannableString("Trip Name: ");
        strTitle1.setSpan(new StyleSpan(Typeface.BOLD), 0, strTitle1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString strValue1 = new SpannableString(strTripCode);
        // Colours only the trip code red, because the span covers strValue1 alone and not the bold
        // label added before it.
        strValue1.setSpan(new ForegroundColorSpan(Color.RED), 0, strValue1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder finalValue1 = new SpannableStringBuilder();
        finalValue1.append(strTitle1).append(strValue1);
        txtTripName.setText(finalValue1);

        // With at least one passenger, the table scroll view is shown. With none, only the no-data
        // text stays visible. The header layout is hidden in both branches because the table draws
        // its own header row.
        if (arrobjPassengerManifests.size() > 0) {
            txtNoData.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.GONE);
            listViewPassengerManifest.setVisibility(View.VISIBLE);
            // The row count is the number of passengers plus one for the header. For example, 3
            // passengers give 4 rows, with indices 0 to 3. The parse and valueOf pair yields the
            // same int.
            TableLayout tableLayout = createTableLayout(Integer.parseInt(String.valueOf(arrobjPassengerManifests.size() + 1)));
            HorizontalScrollView hsv = new HorizontalScrollView(PosPassengerManifestActivity.this);
            // Wrapping the table in a HorizontalScrollView inside the vertical ScrollView lets
            // wide names scroll sideways as well as down.
            hsv.addView(tableLayout);
            listViewPassengerManifest.addView(hsv);
        } else {
            txtNoData.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.GONE);
            listViewPassengerManifest.setVisibility(View.GONE);
        }
    }

    /**
     * Builds rows 0..intNumberOfRow-1. Row 0 is the header, and row i maps to
     * arrobjPassengerManifests.get(i - 1), so intNumberOfRow must not exceed the list size plus
     * one.
     */
    private TableLayout createTableLayout(int intNumberOfRow) {
        TableLayout.LayoutParams objTableLayoutlayoutParams = new TableLayout.LayoutParams();
        TableLayout objTableLayout = new TableLayout(PosPassengerManifestActivity.this);
        // The black table background shows through the 1-pixel margins around each cell, drawing
        // the grid lines.
        objTableLayout.setBackgroundColor(Color.BLACK);
        objTableLayout.setVerticalScrollBarEnabled(false);
        objTableLayout.setHorizontalScrollBarEnabled(false);
        TableRow.LayoutParams objTableRowLayoutParams = new TableRow.LayoutParams();
        objTableRowLayoutParams.setMargins(1, 1, 1, 1);
        // Weight 1 on every cell splits spare row width evenly across the six columns. This params
        // object is shared by every cell in the table.
        objTableRowLayoutParams.weight = 1;
        for (int i = 0; i < intNumberOfRow; i++) {
            TableRow tableRow = new TableRow(PosPassengerManifestActivity.this);
            tableRow.setBackgroundColor(Color.parseColor("#DDDDDD"));
            PosPassengerManifest objPassengerManifest;
            if (i > 0) {
                objPassengerManifest = arrobjPassengerManifests.get(i - 1);
            } else {
                // The header row gets a blank model only so the variable is assigned. Its fields
                // are never read, because the i == 0 branch sets texts from COLUMN_TITLES.
                objPassengerManifest = new PosPassengerManifest();
            }
            for (int j = 0; j < 6; j++) {
                TextView objTextView = new TextView(this);
                objTextView.setGravity(Gravity.CENTER);
                objTextView.setPadding(8, 8, 8, 8);
                // The logged value joins the row and column digits before parsing them. For
                // example, row 1, column 5 logs 15, and row 12, column 3 logs 123.
                Log.d("TAG", "-___>" + Integer.parseInt(Integer.toString(i) + Integer.toString(j)));
                if (i == 0) {
                    Log.d("TAAG", "set Column Headers");
                    objTextView.setText(COLUMN_TITLES[j]);
                    objTextView.setBackgroundColor(Color.parseColor("#999999"));
                    objTextView.setTextColor(Color.WHITE);
                    objTextView.setTextSize(16);
                    objTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    objTextView.setPadding(15, 10, 15, 10);
                } else {
                    // Staff rows are blue whatever their check state. Other rows are coloured by
                    // check state. A checkIn 0 with checkOut 1 pair matches no branch and keeps
                    // the row's grey background with default text colour.
                    if (objPassengerManifest.isBoolStaff()) {
                        objTextView.setBackgroundColor(Color.parseColor("#0071B2"));
                        objTextView.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        if (objPassengerManifest.getIntCheckIn() == 0 && objPassengerManifest.getIntCheckOut() == 0) {
                            objTextView.setBackgroundColor(Color.parseColor("#fafafa"));
                            objTextView.setTextColor(Color.parseColor("#111111"));
                        } else if (objPassengerManifest.getIntCheckIn() == 1 && objPassengerManifest.getIntCheckOut() == 0) {
                            objTextView.setBackgroundColor(Color.parseColor("#1ab21a"));
                            objTextView.setTextColor(Color.parseColor("#ffffff"));
                        } else if (objPassengerManifest.getIntCheckIn() == 1 && objPassengerManifest.getIntCheckOut() == 1) {
                            objTextView.setBackgroundColor(Color.parseColor("#DC291E"));
                            objTextView.setTextColor(Color.parseColor("#ffffff"));
                        }
                    }
                    objTextView.setTextSize(14);
                    // Column order matches COLUMN_TITLES: name, nationality, ticket id, seat label
                    // (the raw "ST" for standing passengers), source and destination.
                    switch (j) {
                        case 0:
                            objTextView.setText(objPassengerManifest.getStrPassengerName());
                            break;

                        case 1:
                            // An empty nationality or the literal text "null", in any case, both
                            // show as "---". The literal check covers servers that serialise a
                            // missing value as the word null.
                            if (objPassengerManifest.getStrNationality().length() > 0) {
                                if (objPassengerManifest.getStrNationality().equalsIgnoreCase("null"))
                                    objTextView.setText("---");
                                else
                                    objTextView.setText(objPassengerManifest.getStrNationality());
                            } else {
                                objTextView.setText("---");
                            }
                            break;

                        case 2:
                            objTextView.setText(objPassengerManifest.getStrTicketId());
                            break;

                        case 3:
                            objTextView.setText(objPassengerManifest.getStrSeatNumber());
                            break;

                        case 4:
                            objTextView.setText(objPassengerManifest.getStrSource());
                            break;

                        case 5:
                            objTextView.setText(objPassengerManifest.getStrDestination());
                            break;


                    }
                }
                tableRow.addView(objTextView, objTableRowLayoutParams);
                // The tag stores the table row index so that the shared-style click handler can
                // find its list element without capturing i.
                tableRow.setTag(i);
                if (i > 0) {
                    // The listener is set inside the column loop, so each row is assigned one six
                    // times, and the last assignment is the one kept. The header row gets no
                    // listener.
                    tableRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Turns the tag back into a list index. For example, table row 3 maps
                            // to element 2. Staff rows only show a Snackbar and never open the
                            // dialog.
                            int intRow = (int) view.getTag() - 1;
                            if (arrobjPassengerManifests.get(intRow).isBoolStaff()) {
                                Snackbar.make(objRelativeLayout, "This is staff seat.", Snackbar.LENGTH_LONG).show();
                            } else {
                                openDialog(arrobjPassengerManifests.get(intRow), intRow);
                            }
                        }
                    });
                }
            }
            objTableLayout.addView(tableRow, objTableLayoutlayoutParams);
        }
        return objTableLayout;
    }

    /**
     * Shows one passenger's details with call, SMS and print actions. position is the list index
     * that the print paths use to write the raised print count back into arrobjPassengerManifests.
     */
    private void openDialog(final PosPassengerManifest passengerManifest, final int position) {
        AlertDialog.Builder objAlertDialog = new AlertDialog.Builder(PosPassengerManifestActivity.this);
        View objView = LayoutInflater.from(this).inflate(R.layout.passenger_information_dialog_pos, null);
        TextView txtTripCode = objView.findViewById(R.id.txt_trip_code_dialog);
        TextView txtTicketId = objView.findViewById(R.id.txt_ticket_id_dialog);
        TextView txtPassengerName = objView.findViewById(R.id.txt_passenger_name_dialog);
        TextView txtContactNumber = objView.findViewById(R.id.txt_contact_number_dialog);
        TextView txtBoardingPoint = objView.findViewById(R.id.txt_boarding_point_dialog);
        TextView txtPickUpTime = objView.findViewById(R.id.txt_pick_up_time_dialog);
        TextView txtDroppingPoint = objView.findViewById(R.id.txt_dropping_point_dialog);
        TextView txtDropTime = objView.findViewById(R.id.txt_drop_time_dialog);
        TextView txtSeatNumber = objView.findViewById(R.id.txt_seat_number_dialog);
        TextView txtTicketPrice = objView.findViewById(R.id.txt_ticket_price_dialog);
        TextView txtNationality = objView.findViewById(R.id.txt_nationality_dialog);
        LinearLayout linearLayoutNationality = objView.findViewById(R.id.linear_layout_nationality);
        Button btnCall = objView.findViewById(R.id.btn_call);
        Button btnChat = objView.findViewById(R.id.btn_message);
        Button btnPrint = objView.findViewById(R.id.btn_print);
        Button btnOTPPrint = objView.findViewById(R.id.btn_otp_print);
        Button btnCheckOTP = objView.findViewById(R.id.btn_check_otp);
        TextInputLayout textInputLayoutPrintOTP = objView.findViewById(R.id.input_layout_print_otp);
        EditText edtPrintOTP = objView.findViewById(R.id.edt_print_otp);
        RelativeLayout relativeLayoutPrintOTP = objView.findViewById(R.id.relative_layout_print_otp);
        RelativeLayout layoutProgress = objView.findViewById(R.id.progress_bar_center);
        objAlertDialog.setView(objView);


        // The OTP entry area starts hidden and is revealed only by the OTP print button.
        relativeLayoutPrintOTP.setVisibility(View.GONE);
        linearLayoutNationality.setVisibility(View.VISIBLE);

        txtTripCode.setText(passengerManifest.getStrTripCode());
        txtTicketId.setText(passengerManifest.getStrTicketId());
        txtContactNumber.setText(passengerManifest.getStrContactNumber());
        txtBoardingPoint.setText(passengerManifest.getStrBoardingPoint());
        txtPassengerName.setText(passengerManifest.getStrPassengerName());
        txtPickUpTime.setText(passengerManifest.getStrPickUpTime());
        txtDroppingPoint.setText(passengerManifest.getStrDroppingPoint());
        txtDropTime.setText(passengerManifest.getStrDropTime());
        // Uses the same empty-or-"null" rule as the table's nationality column, but shows "- - -"
        // instead of "---".
        if (passengerManifest.getStrNationality().toString().trim().length() > 0) {
            if(passengerManifest.getStrNationality().toString().equalsIgnoreCase("null"))
            {
                txtNationality.setText("- - -");
            }
            else {
                txtNationality.setText(passengerManifest.getStrNationality());
            }
        } else {
            txtNationality.setText("- - -");
        }
        // "ST" is the standing-passenger marker stored by fetchPassengerManifest. Any other value
        // is shown as the seat label.
        if (passengerManifest.getStrSeatNumber().equals("ST"))
            txtSeatNumber.setText("Standing Passenger");
        else
            txtSeatNumber.setText(passengerManifest.getStrSeatNumber());
        // Shows the total through Constant.getFormattedAmount followed by the currency code, the
        // same way the receipts print the fare.
        txtTicketPrice.setText(Constant.getFormattedAmount(passengerManifest.getStrTotal())+" "+passengerManifest.getStrCurrencyTitle());
        // The SMS button is disabled and drawn at 35% opacity, so its click handler below does not
        // fire while it stays disabled.
        btnChat.setEnabled(false);
        btnChat.setAlpha(0.35f);
        // Without the duplicate_print_flag permission, the direct print button is hidden and the
        // OTP print button is shown in its place. With the permission, the layout's own visibility
        // for both buttons is left as it is.
        if (!objSharedPreferences.getBoolean("duplicate_print_flag", false)) {
            btnPrint.setVisibility(View.GONE);
            btnOTPPrint.setVisibility(View.VISIBLE);
        }

        // Created before the listeners so that the print handlers can dismiss this dialog once a
        // print starts.
        final AlertDialog al = objAlertDialog.create();
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder objAlertDialog1 = new AlertDialog.Builder(PosPassengerManifestActivity.this);
                objAlertDialog1.setMessage("Are you sure,want to make call?");
                objAlertDialog1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // ACTION_DIAL opens the dialer with the number filled in. The user still
                        // has to place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + passengerManifest.getStrContactNumber()));
                        startActivity(intent);
                    }
                });

                objAlertDialog1.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog objAlertDialog = objAlertDialog1.create();
                objAlertDialog.show();
            }
        });
        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder objAlertDialog1 = new AlertDialog.Builder(PosPassengerManifestActivity.this);
                objAlertDialog1.setMessage("Are you sure,want to send SMS?");
                objAlertDialog1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The smsto: intent fills in a preset message for the passenger's number
                        // and leaves sending to the messaging app.
                        Uri sms_uri = Uri.parse("smsto:" + passengerManifest.getStrContactNumber());
                        Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
                        sms_intent.putExtra("sms_body", "Bus will reach to your location in next 20 mins.");
                        startActivity(sms_intent);
                    }
                });

                objAlertDialog1.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog objAlertDialog = objAlertDialog1.create();
                objAlertDialog.show();

            }
        });
        edtPrintOTP.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clears any OTP error as soon as the user edits the field, so a stale server
                // message does not stay under new input.
                textInputLayoutPrintOTP.setErrorEnabled(false);
            }
        });
        // Checks the entered OTP with the server for this ticket and prints only if the server
        // reports isSuccess. A network check and a length check come first.
        btnCheckOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constant.isNetworkAvailable(PosPassengerManifestActivity.this)) {
                    // Only the character count is checked here. Exactly six characters are sent,
                    // for example "123456", while five or seven characters show the local error
                    // instead.
                    if (edtPrintOTP.getText().toString().length() == 6) {
                        layoutProgress.setVisibility(View.VISIBLE);
                        try {
                            // The request names the ticket, the OTP and the printType
                            // "bookingReceipt" for the server to validate against.
                            JSONObject jsonObject = new JSONObject()
                                    .put("ticketId", passengerManifest.getStrTicketId())
                                    .put("otp", edtPrintOTP.getText().toString())
                                    .put("printType", "bookingReceipt");
                            System.out.println("Final Param=>" + jsonObject.toString());
                            final RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                            Call<ResponseBody> responseBodyCall = RetrofitClient.getClient().create(PosCallApi.class).validatePrintOTPPos(objSharedPreferences.getString("api_token", ""), body);
                            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    try {
                                        layoutProgress.setVisibility(View.GONE);
                                        JSONObject jsonObject = new JSONObject(Constant.getParseResponse(PosPassengerManifestActivity.this, response));
                                        // On success the server's message is toasted and printing
                                        // runs with the same steps as the direct print button. On
                                        // failure the server's message appears as the field's
                                        // error and the dialog stays open.
                                        if (jsonObject.getBoolean("isSuccess")) {
                                            Toast.makeText(PosPassengerManifestActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                            relativeLayoutPrintOTP.setVisibility(View.GONE);
                                            // smitPrinter is tried first. printSmackSdkTicket
                                            // returns at once when it is null, so that case drops
                                            // through to printTicket.
                                            printSmackSdkTicket(passengerManifest, position);
                                            // When smitPrinter passes its status check, the queued
                                            // table is printed and the count is recorded here.
                                            // Otherwise printTicket prints through its own paths
                                            // and records the count itself. In both cases the
                                            // count is raised exactly once per print.
                                            if (getSmitPrinterStatus()) {
                                                smitPrinter.setGray((byte) 15);
                                                smitPrinter.beginPrint();
                                                if (Constant.isNetworkAvailable(PosPassengerManifestActivity.this)) {
                                                    callApi(passengerManifest);
                                                    // The local count is written with false when callApi
                                                    // has also been sent and with true when it has not.
                                                    // true is the same value callApi's failure handlers
                                                    // write.
                                                    objDatabaseHelper.insertOrUpdatePrintCountPos(passengerManifest.getStrTicketId(), passengerManifest.getIntPrintCount() + 1, "ticket", false);
                                                } else {
                                                    objDatabaseHelper.insertOrUpdatePrintCountPos(passengerManifest.getStrTicketId(), passengerManifest.getIntPrintCount() + 1, "ticket", true);
                                                }
                                                // The in-memory count is raised after the database
                                                // write, which read the old value plus one. For
                                                // example, a count of 0 stores 1 and then sets the
                                                // model to 1, so the next receipt shows DUPLICATE.
                                                passengerManifest.setIntPrintCount(passengerManifest.getIntPrintCount() + 1);
                                                arrobjPassengerManifests.set(position, passengerManifest);
                                            } else {
                                                printTicket(passengerManifest, position);
                                            }
                                            al.dismiss();

                                        } else {
                                            // The server's rejection text appears under the OTP
                                            // field, and the afterTextChanged listener clears it
                                            // when the user types again.
                                            textInputLayoutPrintOTP.setError(jsonObject.getString("message"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    layoutProgress.setVisibility(View.GONE);
                                    Toast.makeText(PosPassengerManifestActivity.this, "Please try again later", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The local length error does not call the server, so the network check
                        // above does not matter for short input.
                        textInputLayoutPrintOTP.setError("Enter 6 digit valid OTP.");
                    }

                } else {
                    Toast.makeText(PosPassengerManifestActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Reveals the OTP entry and hides this button, so the OTP section can be opened only once
        // per dialog.
        btnOTPPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnOTPPrint.setVisibility(View.GONE);
                relativeLayoutPrintOTP.setVisibility(View.VISIBLE);
            }
        });
        // Asks for confirmation and then prints without an OTP. This button is visible only when
        // duplicate_print_flag is set.
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder objAlertDialog1 = new AlertDialog.Builder(PosPassengerManifestActivity.this);
                objAlertDialog1.setMessage("Are you sure,want to print ticket?");
                objAlertDialog1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Both the confirmation and the details dialog close before printing
                        // starts, so print errors can't leave the details dialog open.
                        al.dismiss();

                        try {
                            // Same order as the OTP path: the table is queued on smitPrinter, then
                            // the status check chooses between starting that print and falling
                            // back to printTicket.
                            printSmackSdkTicket(passengerManifest, position);
                            if (getSmitPrinterStatus()) {
                                smitPrinter.setGray((byte) 15);
                                smitPrinter.beginPrint();
                                if (Constant.isNetworkAvailable(PosPassengerManifestActivity.this)) {
                                    callApi(passengerManifest);
                                    objDatabaseHelper.insertOrUpdatePrintCountPos(passengerManifest.getStrTicketId(), passengerManifest.getIntPrintCount() + 1, "ticket", false);
                                } else {
                                    objDatabaseHelper.insertOrUpdatePrintCountPos(passengerManifest.getStrTicketId(), passengerManifest.getIntPrintCount() + 1, "ticket", true);
                                }
                                passengerManifest.setIntPrintCount(passengerManifest.getIntPrintCount() + 1);
                                arrobjPassengerManifests.set(position, passengerManifest);
                            } else {
                                printTicket(passengerManifest, position);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                objAlertDialog1.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog objAlertDialog = objAlertDialog1.create();
                objAlertDialog.show();
            }
        });

        // Listeners are attached before show. The same AlertDialog instance al is dismissed by the
        // print paths.
        al.show();
    }

    /**
     * This returns false when smitPrinter is null or getStatus throws.
     */
    private boolean getSmitPrinterStatus() {
        // The result of getStatus is not read. Any call that returns without throwing counts as
        // ready, so this only checks that smitPrinter exists and answers.
        try {
            if (smitPrinter != null) {
                System.out.println("Final print=>" + smitPrinter.toString());
                smitPrinter.getStatus();
            }
            return smitPrinter != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the receipt as a JSON object with border 0 and a table array of rows from the
     * Constant helpers, then hands it to smitPrinter.printTable. Printing itself starts only when
     * the caller runs beginPrint. JSONException from building rows goes to the caller.
     */
    public void printSmackSdkTicket(PosPassengerManifest objPassengerManifest, int position) throws JSONException {
        // With no smitPrinter nothing is queued. The callers' status check then returns false and
        // they fall back to printTicket.
        if (smitPrinter == null) {
            return;
        }
        try {
            // A 200 by 200 bitmap of the ticket id is registered under "barcode.jpg". getImageRow
            // later refers to that same name, so both strings must stay equal. If the bitmap can't
            // be made, only the trace is logged and the rest of the receipt is still built.
            Bitmap bitmapQRCode = Constant.textToImage(objPassengerManifest.getStrTicketId(), 200, 200);
            smitPrinter.addImage("barcode.jpg", bitmapQRCode);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        String strTime;
        // A blank departure time falls back to the part of the booking time before the first "-".
        // For example, "10:30 AM - 02:00 PM" gives "10:30 AM".
        if (objPassengerManifest.getStrDepartureTime().trim().length() > 0) {
            strTime = objPassengerManifest.getStrDepartureTime();
        } else {
            strTime = objPassengerManifest.getStrBookingTime().split("-")[0].trim();
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray tableArray = new JSONArray();
        // The third argument of getTitleRow is 1 on the headings and the route line and 0 on the
        // dash rules and the terms text.
        tableArray.put(Constant.getTitleRow(objSharedPreferences.getString("company_name", ""), "28px", 1));
        tableArray.put(Constant.getTableRow("Phone No. :", objSharedPreferences.getString("company_phone", "")));
        tableArray.put(Constant.getTitleRow("Bus Ticket Receipt", "24px", 1));
        tableArray.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
        tableArray.put(Constant.getTableRow("BOOKING REF :", objPassengerManifest.getStrBookingReference()));
        // Booking date and time come from splitting the booking datetime at spaces. The date part
        // is reformatted from yyyy-MM-dd, and the second part is printed as it is, so the value
        // must contain a space.
        tableArray.put(Constant.getTableRow("Booking Date :", Constant.getAppFormatDate("yyyy-MM-dd", objPassengerManifest.getStrBookingDateTime().split(" ")[0])));
        tableArray.put(Constant.getTableRow("Booking Time :", objPassengerManifest.getStrBookingDateTime().split(" ")[1]));
        tableArray.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
        tableArray.put(Constant.getTableRow("TICKET # :", objPassengerManifest.getStrTicketId()));
        tableArray.put(Constant.getTableRow("PASSENGER :", objPassengerManifest.getStrPassengerName()));
        tableArray.put(Constant.getTableRow("Tell No :", objPassengerManifest.getStrContactNumber()));
        tableArray.put(Constant.getTableRow("Travel Date :", Constant.getAppFormatDate("yyyy-MM-dd", objPassengerManifest.getStrBookingDateTime().split(" ")[0])));
        // The standing marker "ST" prints as "Standing Passenger", the same rule openDialog uses.
        if (objPassengerManifest.getStrSeatNumber().equals("ST"))
            tableArray.put(Constant.getTableRow("Seat No :", "Standing Passenger"));
        else
            tableArray.put(Constant.getTableRow("Seat No :", objPassengerManifest.getStrSeatNumber()));
        tableArray.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
        tableArray.put(Constant.getTableRow("Bus Number :", objPassengerManifest.getStrBusTitle()));
        tableArray.put(Constant.getTitleRow(objPassengerManifest.getStrSource() + " TO " + objPassengerManifest.getStrDestination(), "18px", 1));

        // Report and departure times appear only when schedule_flag is set. A missing flag counts
        // as true. The report time is derived from strTime through
        // Constant.getThirtyMinuteBeforeTime.
        if (objSharedPreferences.getBoolean("schedule_flag", true)) {
            tableArray.put(Constant.getTableRow("Report Time :", Constant.getThirtyMinuteBeforeTime(strTime, "hh:mm a")));
            tableArray.put(Constant.getTableRow("Departure Time :", Constant.getAppFormattedTime(strTime, "hh:mm a")));
        }
        // Both of these rows print getFltLuggageTotal, and only when it is above zero.
        if (objPassengerManifest.getFltLuggageTotal() > 0)
            tableArray.put(Constant.getTableRow("Voucher Amount :", Constant.getFormattedAmount(String.valueOf(objPassengerManifest.getFltLuggageTotal()))));
        if (objPassengerManifest.getFltLuggageTotal() > 0)
            tableArray.put(Constant.getTableRow("Luggage Amount :", Constant.getFormattedAmount(String.valueOf(objPassengerManifest.getFltLuggageTotal()))));
        tableArray.put(Constant.getTableRow("Fare Price :", Constant.getFormattedAmount(objPassengerManifest.getStrTotal()) + " " + objPassengerManifest.getStrCurrencyTitle()));
        tableArray.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
        tableArray.put(Constant.getTableRow("Printed By :", objSharedPreferences.getString("user_name", "")));
        tableArray.put(Constant.getTableRow("Branch :", objSharedPreferences.getString("company_branch", "")));
        // A ticket printed before gets a DUPLICATE banner between dash rules. The count is the
        // value before this print is recorded, so the first reprint shows DUPLICATE joined with
        // numberToWord(1).
        if (objPassengerManifest.getIntPrintCount() >= 1) {
            tableArray.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
            tableArray.put(Constant.getTitleRow("DUPLICATE" + Constant.numberToWord(objPassengerManifest.getIntPrintCount()), "24px", 1));
            tableArray.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
        }
        // Places the bitmap registered above as "barcode.jpg".
        tableArray.put(Constant.getImageRow("barcode.jpg"));
        tableArray.put(Constant.getTitleRow("INSTRUCTIONS", "18px", 1));
        tableArray.put(Constant.getTitleRow("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.", "15px", 0));
        tableArray.put(Constant.getTitleRow("--------Powered By Voltic--------", "18px", 1));
        // Two rows of spaces finish the table and add blank space after the footer.
        tableArray.put(Constant.getTitleRow("                                 ", "18px", 1));
        tableArray.put(Constant.getTitleRow("                                 ", "18px", 1));
        jsonObject.put("border", 0);
        jsonObject.put("table", tableArray);
        System.out.println("Final Table=>" + jsonObject.toString());
        smitPrinter.printTable(jsonObject.toString());

    }

    /**
     * Fallback receipt printer with three paths tried in order: mobiWirePrinter when its printer
     * and paper statuses are both 1; otherwise printInterfaceService when it is bound and its
     * status is 1; otherwise raw command bytes through PrinterActivity.SendDataByte. Only a path
     * that prints raises the count. A bound service that reports a status other than 1 prints
     * nothing and changes nothing.
     */
    public void printTicket(PosPassengerManifest objPassengerManifest, int position) {
        try {
            // The company name is wrapped in newlines so it stands on its own line. Each path
            // prints it larger or bolder than the body text.
            String strTitle = "\n" + objSharedPreferences.getString("company_name", "") + "\n";
            StringBuilder objStringBuilder = new StringBuilder();
            objStringBuilder.append("Email  :" + objSharedPreferences.getString("company_email", "") + "\n");
            // The phone line is added only when a company phone is stored. The email line is
            // always printed, even when empty.
            if (objSharedPreferences.getString("company_phone", "").length() > 0)
                objStringBuilder.append("Phone No.:" + objSharedPreferences.getString("company_phone", "") + "\n");

            // A discount stored as the text "null" prints as 0.00, and any other value goes
            // through getFormattedAmount.
            String strDiscount=objPassengerManifest.getStrDiscount().equals("null")?"0.00":objPassengerManifest.getStrDiscount();
            String strTime;
            // Same departure-time fallback as printSmackSdkTicket: a blank departure time uses the
            // text before the first "-" of the booking time.
            if (objPassengerManifest.getStrDepartureTime().trim().length() > 0) {
                strTime = objPassengerManifest.getStrDepartureTime();
            } else {
                strTime = objPassengerManifest.getStrBookingTime().split("-")[0].trim();
            }
            StringBuilder objStringBuilder1 = new StringBuilder();
            objStringBuilder1.append("BOOKING REF     : " + objPassengerManifest.getStrBookingReference() + "\n");
            objStringBuilder1.append("Booking Date    : " + Constant.getAppFormatDate("yyyy-MM-dd", objPassengerManifest.getStrBookingDateTime().split(" ")[0]) + "\n");
            objStringBuilder1.append("Booking Time    : " + objPassengerManifest.getStrBookingDateTime().split(" ")[1] + "\n");
            objStringBuilder1.append("--------------------------------\n");
            objStringBuilder1.append("TICKET NUMBER  : " + objPassengerManifest.getStrTicketId() + "\n");
            objStringBuilder1.append("PASSENGER      : " + objPassengerManifest.getStrPassengerName() + "\n");
            objStringBuilder1.append("Tell No        : " + objPassengerManifest.getStrContactNumber() + "\n");
            objStringBuilder1.append("Travel Date    : " + Constant.getAppFormatDate("yyyy-MM-dd", objPassengerManifest.getStrBookingDateTime().split(" ")[0]) + "\n");
            if (objPassengerManifest.getStrSeatNumber().equals("ST"))
                objStringBuilder1.append("Seat No        : Standing Passenger\n");
            else
                objStringBuilder1.append("Seat No        : " + objPassengerManifest.getStrSeatNumber() + "\n");
            objStringBuilder1.append("--------------------------------\n");
            objStringBuilder1.append("Journey         : " + objPassengerManifest.getStrSource() + " TO " + objPassengerManifest.getStrDestination() + "\n");
            // Unlike printSmackSdkTicket, which prints the model's bus title, this receipt takes
            // the bus number from the bus_register_number preference.
            objStringBuilder1.append("Bus Number      : " + objSharedPreferences.getString("bus_register_number", "") + "\n");
            // Without schedule_flag, "--" is printed for both times instead of leaving the lines
            // out as the SDK receipt does.
            if (objSharedPreferences.getBoolean("schedule_flag", true)) {
                objStringBuilder1.append("Report Time     : " + Constant.getThirtyMinuteBeforeTime(strTime, "hh:mm a") + "\n");
                objStringBuilder1.append("Departure Time  : " + Constant.getAppFormattedTime(strTime, "hh:mm a") + "\n");
            } else {
                objStringBuilder1.append("Report Time     : --" + "\n");
                objStringBuilder1.append("Departure Time  : --" + "\n");
            }
            objStringBuilder1.append("Discount Amount : " + Constant.getFormattedAmount(strDiscount) + "\n");
            if (objPassengerManifest.getFltLuggageTotal() > 0)
                objStringBuilder1.append("Luggage Amount  : " + Constant.getFormattedAmount(String.valueOf(objPassengerManifest.getFltLuggageTotal())) + "\n");
            objStringBuilder1.append("Fare Price      : " + Constant.getFormattedAmount(objPassengerManifest.getStrTotal()) + " " + objPassengerManifest.getStrCurrencyTitle() + "\n");
            objStringBuilder1.append("--------------------------------\n");
            objStringBuilder1.append("Booked By    : " + objSharedPreferences.getString("user_name", "") + "\n");
            objStringBuilder1.append("Branch       : " + objSharedPreferences.getString("company_branch", "") + "\n");
            objStringBuilder1.append("Printed Time : " + DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss") + "\n");
            objStringBuilder1.append("--------------------------------\n");

            // Stays empty for a first print. Otherwise it holds the DUPLICATE banner and a dash
            // rule. Each path prints it only when the count is at least 1.
            String strDuplicate = "";
            if (objPassengerManifest.getIntPrintCount() >= 1)
                strDuplicate = "DUPLICATE" + Constant.numberToWord(objPassengerManifest.getIntPrintCount()) + "\n--------------------------------" + "\n";

            // The receipt is echoed to standard output before any printer is tried, so it is
            // logged even when no path prints.
            System.out.println("=============Final Ticket===========");
            System.out.println(strTitle);
            System.out.println(objStringBuilder.toString());
            System.out.println("Bus Ticket Receipt\n--------------------------------\n");
            System.out.println(objStringBuilder1.toString());
            System.out.println(strDuplicate);
            System.out.println("INSTRUCTIONS\n--------------------------------");
            System.out.println("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request."+"\n\n");
            System.out.println("--------Powered By Voltic--------"+"\n\n");

            // printer and paper both report status 1 when ready
            boolean paperLowFlag = (mobiWirePrinter.getPrinterStatus() == 1)
                    && (mobiWirePrinter.getPaperStatus() == 1);
            // This path is taken only when both statuses are 1. Any other reading, including a
            // printer that is ready while its paper status is not, moves on to the bound service
            // or the raw command path.
            if (paperLowFlag) {
                mobiWirePrinter.printText(strTitle, 2);
                mobiWirePrinter.printText(objStringBuilder.toString());
                mobiWirePrinter.printText("Bus Ticket Receipt\n--------------------------------\n");
                mobiWirePrinter.printText(objStringBuilder1.toString());
                if (objPassengerManifest.getIntPrintCount() >= 1)
                    mobiWirePrinter.printText(strDuplicate);
                // This path prints the QR image from Constant.CreateTwoDCode. The other two paths
                // build their codes with QrcodeOrBarcode and PrinterCommand.getBarCommand.
                mobiWirePrinter.printBitmap(Constant.CreateTwoDCode(objPassengerManifest.getStrTicketId()));
                mobiWirePrinter.printText("INSTRUCTIONS\n--------------------------------");
                mobiWirePrinter.printText("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request."+"\n\n");
                mobiWirePrinter.printText("--------Powered By Voltic--------"+"\n\n");
                mobiWirePrinter.printEndLine();
                // Same recording step as openDialog: callApi is sent and false is stored with a
                // network, true is stored without one, and then the model and list get the raised
                // count.
                if (Constant.isNetworkAvailable(this)) {
                    callApi(objPassengerManifest);
                    objDatabaseHelper.insertOrUpdatePrintCountPos(objPassengerManifest.getStrTicketId(), objPassengerManifest.getIntPrintCount() + 1, "ticket", false);
                } else {
                    objDatabaseHelper.insertOrUpdatePrintCountPos(objPassengerManifest.getStrTicketId(), objPassengerManifest.getIntPrintCount() + 1, "ticket", true);
                }
                objPassengerManifest.setIntPrintCount(objPassengerManifest.getIntPrintCount() + 1);
                arrobjPassengerManifests.set(position, objPassengerManifest);

            } else {
                // The service path is used only when printInterfaceService is bound. When it is
                // bound but its status is not 1, nothing prints and the raw command path is not
                // tried.
                if (printInterfaceService != null) {
                    if (printInterfaceService.getPrinterStatus() == 1) {
                        printInterfaceService.printText_FullParm(strTitle, 1, 0, 1, 1, true, false);
                        printInterfaceService.printText_FullParm(objStringBuilder.toString(), 0, 0, 0, 0, false, false);
                        printInterfaceService.printText_FullParm("Bus Ticket Receipt\n--------------------------------\n", 0, 0, 0, 0, true, false);
                        printInterfaceService.printText_FullParm(objStringBuilder1.toString(), 0, 0, 0, 0, false, false);
                        if (objPassengerManifest.getIntPrintCount() >= 1)
                            printInterfaceService.printText_FullParm(strDuplicate, 0, 0, 0, 0, false, false);

                        // The ticket id's QR code is merged with an info image made from the same
                        // id into one bitmap, then turned into the byte form that
                        // printBitmap_bDate takes.
                        Bitmap printBitmap = QrcodeOrBarcode.toConformBitmap(QrcodeOrBarcode.createQRCode(objPassengerManifest.getStrTicketId()),
                                QrcodeOrBarcode.createInfo(objPassengerManifest.getStrTicketId()));
                        byte[] bitmapbytes = QrcodeOrBarcode.getPrintQRcodeByteArray(printBitmap);
                        printInterfaceService.printBitmap_bDate(bitmapbytes);
                        printInterfaceService.printText_FullParm("INSTRUCTIONS\n--------------------------------", 0, 0, 0, 0, false, false);
                        printInterfaceService.printText_FullParm("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request."+"\n\n", 0, 0, 0, 0, false, false);
                        printInterfaceService.printText_FullParm("--------Powered By Voltic--------"+"\n\n", 0, 0, 0, 0, false, false);
                        if (Constant.isNetworkAvailable(this)) {
                            callApi(objPassengerManifest);
                            objDatabaseHelper.insertOrUpdatePrintCountPos(objPassengerManifest.getStrTicketId(), objPassengerManifest.getIntPrintCount() + 1, "ticket", false);
                        } else {
                            objDatabaseHelper.insertOrUpdatePrintCountPos(objPassengerManifest.getStrTicketId(), objPassengerManifest.getIntPrintCount() + 1, "ticket", true);
                        }
                        objPassengerManifest.setIntPrintCount(objPassengerManifest.getIntPrintCount() + 1);
                        arrobjPassengerManifests.set(position, objPassengerManifest);
                    }
                } else {

                    // Each SendDataByte writes to the shared static Command arrays, setting byte 2
                    // before each send, so every alignment or size change must set its own value
                    // first. The first send also works as a connection test, and the rest of the
                    // receipt is sent only if it returns true.
                    Command.ESC_Align[2] = 0x01;
                    boolean issetTest = PrinterActivity.SendDataByte(PosPassengerManifestActivity.this, Command.ESC_Align);
                    if (issetTest) {
                        PrinterActivity.SendDataByte(PosPassengerManifestActivity.this, Command.FS_NV);
                        Command.ESC_Align[2] = 0x01;
                        PrinterActivity.SendDataByte(PosPassengerManifestActivity.this, Command.ESC_Align);
                        Command.GS_ExclamationMark[2] = 0x11;
                        PrinterActivity.SendDataByte(PosPassengerManifestActivity.this, Command.GS_ExclamationMark);
                        // Text is encoded as GBK bytes before sending. That encoding's absence
                        // raises UnsupportedEncodingException, which the catch below only logs.
                        PrinterActivity.SendDataByte(PosPassengerManifestActivity.this, strTitle.getBytes("GBK"));
                        Command.ESC_Align[2] = 0x00;
                        PrinterActivity.SendDataByte(PosPassengerManifestActivity.this, Command.ESC_Align);
                        Command.GS_ExclamationMark[2] = 0x00;
                        PrinterActivity.SendDataByte(PosPassengerManifestActivity.this, Command.GS_ExclamationMark);
                        PrinterActivity.SendDataByte(PosPassengerManifestActivity.this, objStringBuilder.toString().getBytes("GBK"));
                        Command.ESC_Align[2] = 0x01;
                        PrinterActivity.SendDataByte(PosPassengerManifestActivity.this, Command.ESC_Align);
                        PrinterActivity.SendDataByte(PosPassengerManifestActivity.this, "Bus Ticket Receipt\n--------------------------------\n".getBytes("GBK"));
                        Command.ESC_Align[2] = 0x00;
                        PrinterActivity.SendDataByte(PosPassengerManifestActivity.this, Command.ESC_Align);
                        PrinterActivity.SendDataByte(PosPassengerManifestActivity.this, objStringBuilder1.toString().getBytes("GBK"));
                        if (objPassengerManifest.getIntPrintCount() >= 1) {
                            Command.ESC_Align[2] = 0x01;
                            PrinterActivity.SendDataByte(PosPassengerManifestActivity.this, Command.ESC_Align);
                            PrinterActivity.SendDataByte(PosPassengerManifestActivity.this, strDuplicate.getBytes("GBK"));
                        }
                        // The ticket id is printed as a code built by PrinterCommand.getBarCommand
                        // with the arguments 0, 3 and 6, sent after a fresh alignment command.
                        byte[] buffer = PrinterCommand.getBarCommand(objPassengerManifest.getStrTicketId(), 0, 3, 6);
                        Command.ESC_Align[2] = 0x01;
                        PrinterActivity.SendDataByte(PosPassengerManifestActivity.this, Command.ESC_Align);
                        PrinterActivity.SendDataByte(PosPassengerManifestActivity.this, buffer);
                        Command.ESC_Align[2] = 0x01;
                        PrinterActivity.SendDataByte(PosPassengerManifestActivity.this, Command.ESC_Align);
                        PrinterActivity.SendDataByte(PosPassengerManifestActivity.this, "INSTRUCTIONS\n--------------------------------".getBytes("GBK"));
                        PrinterActivity.SendDataByte(PosPassengerManifestActivity.this, ("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request."+"\n\n").getBytes("GBK"));
                        PrinterActivity.SendDataByte(PosPassengerManifestActivity.this, ("--------Powered By Voltic--------"+"\n\n").getBytes("GBK"));
                        // The last three sends use the PrinterCommand feed, cut and initialise
                        // helpers, so the next job starts from the printer's default settings.
                        PrinterActivity.SendDataByte(PosPassengerManifestActivity.this, PrinterCommand.POS_Set_PrtAndFeedPaper(30));
                        PrinterActivity.SendDataByte(PosPassengerManifestActivity.this, PrinterCommand.POS_Set_Cut(1));
                        PrinterActivity.SendDataByte(PosPassengerManifestActivity.this, PrinterCommand.POS_Set_PrtInit());
                        // Recording happens only after every byte send. A false result from later
                        // sends is not checked, so the count is raised once the first send
                        // succeeds.
                        if (Constant.isNetworkAvailable(this)) {
                            callApi(objPassengerManifest);
                            objDatabaseHelper.insertOrUpdatePrintCountPos(objPassengerManifest.getStrTicketId(), objPassengerManifest.getIntPrintCount() + 1, "ticket", false);
                        } else {
                            objDatabaseHelper.insertOrUpdatePrintCountPos(objPassengerManifest.getStrTicketId(), objPassengerManifest.getIntPrintCount() + 1, "ticket", true);
                        }
                        objPassengerManifest.setIntPrintCount(objPassengerManifest.getIntPrintCount() + 1);
                        arrobjPassengerManifests.set(position, objPassengerManifest);

                    }

                }
            }


        } catch (UnsupportedEncodingException e) {
            // Each catch only logs. An exception partway through a path skips that path's count
            // update, so the receipt may be partly printed while the stored count stays unchanged.
            e.printStackTrace();
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The body is a JSON array holding one ticket entry stamped with the device's local time. When
     * the request fails, the local record is marked so the count is sent again later.
     */
    private void callApi(PosPassengerManifest objPassengerManifest) {
        // Captured as finals for the asynchronous callbacks, so later changes to the model can't
        // alter what a failure writes back.
        final String strTicketId = objPassengerManifest.getStrTicketId();
        // The caller has not yet raised the model's count, so this +1 matches the value the caller
        // stores. For example, a count of 2 gives 3 in both places.
        final int intPrintCount = objPassengerManifest.getIntPrintCount() + 1;
        // The network is checked again here even though every caller has just checked it. Without
        // a network nothing is sent and the callers' local write stands.
        if (Constant.isNetworkAvailable(this)) {
            try {
                JSONArray jsonObject = new JSONArray();
                // The body is a one-element array of ticketId, type "ticket" and the device time
                // as yyyy-MM-dd HH:mm:ss. The server gets the print event, not the count.
                jsonObject.put(new JSONObject()
                                .put("ticketId", objPassengerManifest.getStrTicketId())
                                .put("type", "ticket")
                                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                );
                System.out.println("Final Params==>" + jsonObject.toString());
                final RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                Call<ResponseBody> responseBodyCall = RetrofitClient.getClient().create(PosCallApi.class).getPrintCountPos(objSharedPreferences.getString("api_token", ""), body);
                responseBodyCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A response with a non-success HTTP status counts as not sent and marks
                        // the local record with true. A success leaves the false the caller
                        // stored.
                        if (!response.isSuccessful())
                            objDatabaseHelper.insertOrUpdatePrintCountPos(strTicketId, intPrintCount, "ticket", true);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A transport failure also marks the record with true, overwriting the
                        // false the caller wrote just before enqueueing.
                        objDatabaseHelper.insertOrUpdatePrintCountPos(strTicketId, intPrintCount, "ticket", true);
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding happens each time the activity resumes, and serviceConnection fills in
        // printInterfaceService when the connection is made. The unbind is in onStop.
        bindService(getPrintIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // Unbinds before super.onStop so the connection is released while the activity is still
        // valid.
        unbindService(serviceConnection);
        super.onStop();

    }

    /**
     * Refreshes the duplicate-print permissions from the server into preferences. doInBackground
     * only enqueues the Retrofit call, so the work happens on the call's own thread and the
     * callbacks, not in the task.
     */
    private class UpdatePrintPermission extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // The only request argument is the stored api_token.
            Call<ResponseBody> responseBodyCall = RetrofitClient.getClient().create(PosCallApi.class).fetchPrintPermissionPos(objSharedPreferences.getString("api_token", ""));
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        JSONObject jsonObject = new JSONObject(Constant.getParseResponse(PosPassengerManifestActivity.this, response));
                        // Any duplicate_ticket_print above zero allows a direct reprint. Zero or
                        // less makes openDialog require the OTP path. commit writes synchronously,
                        // so dialogs opened after this read the new value.
                        if (jsonObject.getInt("duplicate_ticket_print") > 0)
                            objSharedPreferences.edit().putBoolean("duplicate_print_flag", true).commit();
                        else
                            objSharedPreferences.edit().putBoolean("duplicate_print_flag", false).commit();

                        // The parcel flag is stored for other screens. Nothing in this activity
                        // reads it.
                        if (jsonObject.getInt("duplicate_parcel_print") > 0)
                            objSharedPreferences.edit().putBoolean("parcel_duplicate_print_flag", true).commit();
                        else
                            objSharedPreferences.edit().putBoolean("parcel_duplicate_print_flag", false).commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
            // Returns as soon as the call is queued. The task finishes before the server answers.
            return null;
        }
    }


    /*================== Method to show Progress Bar ===================*/
    private void showProgressBar() {
        // Shown by fetchPassengerManifest before its request and hidden by hideProgressBar in each
        // of its callback branches.
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    /*================== Method to hide progress Bar ===================*/
    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /*================== Method to close current activity ===================*/
    public void backToPreviousPage(View view) {
        // The public signature with a View parameter matches a layout android:onClick handler. It
        // goes through onBackPressed so the same finish step applies.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // finish() runs after the default back handling, and onCreate relies on it when a
        // background sync is running.
        super.onBackPressed();
        finish();
    }


}
