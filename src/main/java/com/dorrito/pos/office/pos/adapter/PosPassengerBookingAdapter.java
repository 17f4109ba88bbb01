/*
 * Shows a list of passenger manifest rows and, on a tap, a detail dialog from which the ticket can
 * be printed or reprinted. Every print that is sent stores the print count plus one in the local
 * DatabaseHelper table and sends it to the server through callApi when the network is up. It then
 * increments the in-memory count and stores the object back into the shared list at the tapped
 * position. The SmitPrinter fetched from the hosting activity is tried first. Otherwise
 * printTicket picks the mobiWire printer, then the PrinterInterface service, then raw command
 * bytes sent through PrinterActivity. When the duplicate_print_flag preference is false, printing
 * first needs an OTP that the server accepts.
 */
package com.dorrito.pos.office.pos.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.vellatro.printer.SmitPrinter;

import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.WriterException;
import com.nbbse.mobiprint3.Printer;
import com.sagereal.printer.PrinterInterface;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.main.PrinterActivity;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.main.PosPassengerBookingHistoryActivity;
import com.dorrito.pos.office.pos.model.PosPassengerManifest;
import com.dorrito.pos.office.printer.Command;
import com.dorrito.pos.office.printer.DateUtil;
import com.dorrito.pos.office.printer.PrinterCommand;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.QrcodeOrBarcode;
import com.dorrito.pos.office.util.RetrofitClient;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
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
 * Shares its manifest list with ArrayAdapter, so print counts written back by position show on the
 * next redraw. Holds one handle for each of the three printer kinds passed in or fetched later.
 */
public class PosPassengerBookingAdapter extends ArrayAdapter<PosPassengerManifest> {

    /**
     * The same list object given to the ArrayAdapter constructor. getView and the click handlers
     * read from it by position, and set(position, ...) after a print replaces the element the
     * adapter displays.
     */
    private List<PosPassengerManifest> arrobjPassngerManifest;
    private Context objContext;
    /**
     * Private preferences file that supplies the api token, company and user details,
     * schedule_flag and duplicate_print_flag read by the dialog and both receipts.
     */
    private SharedPreferences objSharedPreferences;
    /**
     * Local print count store. The last argument of insertOrUpdatePrintCountPos is true when the
     * count still has to reach the server and false when callApi is sending it now.
     */
    DatabaseHelper objDatabaseHelper;

    /**
     * Null until the delayed lookup in the constructor runs, and still null if the activity
     * returns none. Every use is guarded by a null check or by getSmitPrinterStatus.
     */
    private SmitPrinter smitPrinter;
    /**
     * Used by printTicket only when the mobiWire printer is not ready. When it is null, the raw
     * byte path is taken instead.
     */
    private PrinterInterface printInterfaceService;
    /**
     * printTicket dereferences this at the start of its printer choice, so it has to be non-null
     * whenever printTicket runs.
     */
    private Printer mobiWirePrinter;

    /**
     * The caller supplies the mobiWire and PrinterInterface handles; the SmitPrinter is not passed
     * in and is fetched later from the activity.
     */
    public PosPassengerBookingAdapter(@NonNull Context context,
                                      @LayoutRes final int resource,
                                      @NonNull List<PosPassengerManifest> objects, Printer mobiWirePrinter, PrinterInterface printInterface) {

        super(context, resource, objects);
        objContext = context;
        this.arrobjPassngerManifest = objects;
        objSharedPreferences = context.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        objDatabaseHelper = new DatabaseHelper(context);
        this.mobiWirePrinter = mobiWirePrinter;
        printInterfaceService = printInterface;

        // The Handler is bound to the looper of the thread that builds the adapter, so the lookup
        // runs on that thread 500 ms later. context must be a PosPassengerBookingHistoryActivity
        // or the cast throws at that point. A print requested before this runs sees smitPrinter as
        // null and falls back to printTicket.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Fetch the printer from the hosting activity once it is ready
                smitPrinter = ((PosPassengerBookingHistoryActivity) context).getPrinterObject();
                // Only logs the outcome; nothing retries the lookup if the printer is still null.
                if (smitPrinter != null) {
                    System.out.println("Final Printer Status=> Not Null");
                } else {
                    System.out.println("Final Printer Status=> Null");
                }
            }
        }, 500);
    }

    /**
     * Reuses a recycled row when one is passed in and finds its views through the ViewHolder
     * stored as the tag, instead of searching the layout again. It then fills the five text views
     * from the element at position.
     */
    @NonNull
    @Override
    public View getView(final int position, @Nullable View coverView, @NonNull ViewGroup parent) {

        View view = coverView;
        ViewHolder viewHolder;

        if (view == null) {
            viewHolder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so layout params declared on the root of the row layout are
            // not applied.
            view = layoutInflater.inflate(R.layout.passenger_manifest_list_item, null);

            viewHolder.txtName = (TextView) view.findViewById(R.id.txt_name_passenger_manifest);
            viewHolder.txtContact = (TextView) view.findViewById(R.id.txt_contact_passenger_manifest);
            viewHolder.txtSeatNumber = (TextView) view.findViewById(R.id.txt_seat_number_passenger_manifest);
            viewHolder.txtSource = (TextView) view.findViewById(R.id.txt_source_passenger_manifest);
            viewHolder.txtDestination = (TextView) view.findViewById(R.id.txt_destination_passenger_manifest);
            // The tag is what lets the else branch below skip findViewById on recycled rows.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Read fresh from the shared list on every bind, so a print count set after a print is
        // what the row and the next dialog use.
        PosPassengerManifest obj_passenger_manifest = arrobjPassngerManifest.get(position);
        viewHolder.txtName.setText(obj_passenger_manifest.getStrPassengerName());
        viewHolder.txtContact.setText(obj_passenger_manifest.getStrTicketId());
        viewHolder.txtSeatNumber.setText(obj_passenger_manifest.getStrSeatNumber());
        viewHolder.txtSource.setText(obj_passenger_manifest.getStrSource());
        viewHolder.txtDestination.setText(obj_passenger_manifest.getStrDestination());

        // A new listener is set on every bind and replaces the one left from the row's previous
        // use. It captures this call's position and reads the element again at click time rather
        // than reusing the object bound above.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PosPassengerManifest posPassengerManifest = arrobjPassngerManifest.get(position);
                openDialog(posPassengerManifest, position);
            }
        });

        return view;
    }

    /**
     * Builds the detail dialog for one passenger and wires three buttons and a text watcher: one
     * button reveals the OTP field, one validates the OTP with the server and prints, and one
     * prints directly after a confirmation. position is passed through so the print methods can
     * write the updated object back into the list.
     */
    private void openDialog(final PosPassengerManifest passengerManifest, final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(objContext);
        View dialogView = LayoutInflater.from(objContext).inflate(R.layout.passenger_information_dialog_pos, null);
        TextView txtTripCode = dialogView.findViewById(R.id.txt_trip_code_dialog);
        TextView txtTicketId = dialogView.findViewById(R.id.txt_ticket_id_dialog);
        TextView txtPassengerName = dialogView.findViewById(R.id.txt_passenger_name_dialog);
        TextView txtContactNumber = dialogView.findViewById(R.id.txt_contact_number_dialog);
        TextView txtBoardingPoint = dialogView.findViewById(R.id.txt_boarding_point_dialog);
        TextView txtPickUpTime = dialogView.findViewById(R.id.txt_pick_up_time_dialog);
        TextView txtDroppingPoint = dialogView.findViewById(R.id.txt_dropping_point_dialog);
        TextView txtDropTime = dialogView.findViewById(R.id.txt_drop_time_dialog);
        TextView txtSeatNumber = dialogView.findViewById(R.id.txt_seat_number_dialog);
        TextView txtTicketPrice = dialogView.findViewById(R.id.txt_ticket_price_dialog);

        Button btnCall = dialogView.findViewById(R.id.btn_call);
        Button btnMessage = dialogView.findViewById(R.id.btn_message);
        Button btnPrint = dialogView.findViewById(R.id.btn_print);
        final Button btnOtpPrint = dialogView.findViewById(R.id.btn_otp_print);
        Button btnCheckOtp = dialogView.findViewById(R.id.btn_check_otp);

        final TextInputLayout inputLayoutOTP = dialogView.findViewById(R.id.input_layout_print_otp);
        final EditText edtOtp = dialogView.findViewById(R.id.edt_print_otp);

        final RelativeLayout relativeLayoutOtp = dialogView.findViewById(R.id.relative_layout_print_otp);
        final RelativeLayout progressBarCenter = dialogView.findViewById(R.id.progress_bar_center);

        builder.setView(dialogView);
        // The OTP area starts hidden and appears only after the OTP print button is tapped.
        relativeLayoutOtp.setVisibility(View.GONE);

        txtTripCode.setText(passengerManifest.getStrTripCode());
        txtTicketId.setText(passengerManifest.getStrTicketId());
        txtContactNumber.setText(passengerManifest.getStrContactNumber());
        txtBoardingPoint.setText(passengerManifest.getStrBoardingPoint());
        txtPassengerName.setText(passengerManifest.getStrPassengerName());
        txtPickUpTime.setText(passengerManifest.getStrPickUpTime());
        txtDroppingPoint.setText(passengerManifest.getStrDroppingPoint());
        txtDropTime.setText(passengerManifest.getStrDropTime());
        // The seat code "ST" marks a standing passenger and is shown as words; any other value is
        // shown as stored. Both receipts apply the same rule.
        if (passengerManifest.getStrSeatNumber().equals("ST")) {
            txtSeatNumber.setText("Standing Passenger");
        } else {
            txtSeatNumber.setText(passengerManifest.getStrSeatNumber());
        }
        // The total is formatted by Constant.getFormattedAmount and followed by a space and the
        // currency title.
        txtTicketPrice.setText(Constant.getFormattedAmount(passengerManifest.getStrTotal())
                + " " + passengerManifest.getStrCurrencyTitle());

        // Call and message are hidden in every case and get no listeners here.
        btnCall.setVisibility(View.GONE);
        btnMessage.setVisibility(View.GONE);

        // With duplicate_print_flag false or unset, the direct print button is removed and only
        // the OTP path can print. When the flag is true, neither button's visibility is changed
        // here.
        if (!objSharedPreferences.getBoolean("duplicate_print_flag", false)) {
            btnPrint.setVisibility(View.GONE);
            btnOtpPrint.setVisibility(View.VISIBLE);
        }

        // Created before the listeners are attached so the OTP and print handlers can dismiss it.
        // It is shown only at the end of this method.
        final AlertDialog dialog = builder.create();

        // Any edit clears the error left by a rejected or short OTP.
        edtOtp.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                inputLayoutOTP.setErrorEnabled(false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Checks the network, then requires exactly six characters, then posts the ticket id, the
        // entered OTP and a print type to the server. Only an answer with isSuccess true leads to
        // printing.
        btnCheckOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constant.isNetworkAvailable(objContext)) {
                    // Length is the only local check. For example, "12345" gets the error below
                    // without a request, while any six characters, digits or not, are sent.
                    if (edtOtp.getText().toString().length() == 6) {
                        // The overlay stays visible until onResponse or onFailure hides it.
                        progressBarCenter.setVisibility(View.VISIBLE);
                        try {
                            JSONObject jsonObject = new JSONObject()
                                    .put("ticketId", passengerManifest.getStrTicketId())
                                    .put("otp", edtOtp.getText().toString())
                                    .put("printType", "bookingReceipt");
                            System.out.println("Final Param=>" + jsonObject.toString());

                            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                            // The stored api_token is sent with the request, or an empty string
                            // when none is stored.
                            RetrofitClient.getClient().create(PosCallApi.class)
                                    .validatePrintOTPPos(objSharedPreferences.getString("api_token", ""), body)
                                    .enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                            try {
                                                progressBarCenter.setVisibility(View.GONE);
                                                // The response is turned into a string by
                                                // Constant.getParseResponse. A body without
                                                // isSuccess or message throws JSONException, which
                                                // is caught below after the overlay is already
                                                // hidden.
                                                String parseResponse = Constant.getParseResponse(objContext, response);
                                                JSONObject jsonObject = new JSONObject(parseResponse);
                                                boolean isSuccess = jsonObject.getBoolean("isSuccess");
                                                if (isSuccess) {
                                                    Toast.makeText(objContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                                                    // The OTP area is hidden before printing. The dialog
                                                    // is dismissed only after the print path below
                                                    // returns.
                                                    relativeLayoutOtp.setVisibility(View.GONE);

                                                    // Queues the receipt table on the SmitPrinter, or
                                                    // returns at once when smitPrinter is null.
                                                    printSmackSdkTicket(passengerManifest, position);

                                                    // Same branch as the direct print button: the
                                                    // SmitPrinter is used when it answers getStatus,
                                                    // otherwise printTicket makes its own printer
                                                    // choice.
                                                    if (getSmitPrinterStatus()) {

                                                        // Gray level is set and beginPrint is called only
                                                        // after printSmackSdkTicket has built and handed
                                                        // over the table.
                                                        smitPrinter.setGray(Byte.parseByte("15"));
                                                        smitPrinter.beginPrint();

                                                        // Both branches store count plus one. With network
                                                        // the row is marked as sent because callApi posts it
                                                        // now, and callApi marks it pending again if that
                                                        // call fails. Without network it is marked pending.
                                                        // Example: a first print with count 0 stores 1
                                                        // either way.
                                                        if (Constant.isNetworkAvailable(objContext)) {
                                                            callApi(passengerManifest);
                                                            objDatabaseHelper.insertOrUpdatePrintCountPos(passengerManifest.getStrTicketId(), passengerManifest.getIntPrintCount() + 1, "ticket", false);
                                                        } else {
                                                            objDatabaseHelper.insertOrUpdatePrintCountPos(passengerManifest.getStrTicketId(), passengerManifest.getIntPrintCount() + 1, "ticket", true);
                                                        }

                                                        // The in-memory increment must come after callApi
                                                        // and the database write, because both compute count
                                                        // plus one themselves. Moving it earlier would store
                                                        // 2 instead of 1 on a first print.
                                                        passengerManifest.setIntPrintCount(passengerManifest.getIntPrintCount() + 1);
                                                        arrobjPassngerManifest.set(position, passengerManifest);
                                                    } else {
                                                        // printTicket updates the count and the list itself
                                                        // when it prints.
                                                        printTicket(passengerManifest, position);
                                                    }


                                                    // A JSONException from printSmackSdkTicket skips
                                                    // this dismiss and is only logged, so the dialog
                                                    // stays open.
                                                    dialog.dismiss();
                                                } else {
                                                    // A rejected OTP shows the server's message under
                                                    // the field and leaves the dialog open for another
                                                    // try.
                                                    inputLayoutOTP.setError(jsonObject.getString("message"));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                            // A network error only shows a toast. Nothing is
                                            // printed, and the OTP can be submitted again.
                                            progressBarCenter.setVisibility(View.GONE);
                                            Toast.makeText(objContext, "Please try again later", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        inputLayoutOTP.setError("Enter 6 digit valid OTP.");
                    }
                } else {
                    Toast.makeText(objContext, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnOtpPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the OTP button for the OTP entry area. The button does not come back while
                // this dialog is open.
                btnOtpPrint.setVisibility(View.GONE);
                relativeLayoutOtp.setVisibility(View.VISIBLE);
            }
        });

        // Direct print asks for a confirmation first. It is reachable only when
        // duplicate_print_flag left the button visible.
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(objContext);
                confirmBuilder.setMessage("Are you sure,want to print ticket?");
                confirmBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Both the confirmation and the detail dialog close before printing
                        // starts, so a JSONException from the print leaves no dialog on screen.
                        dialogInterface.dismiss();
                        dialog.dismiss();
                        try {
                            // Same print and count sequence as after a valid OTP.
                            printSmackSdkTicket(passengerManifest, position);

                            if (getSmitPrinterStatus()) {

                                smitPrinter.setGray(Byte.parseByte("15"));
                                smitPrinter.beginPrint();

                                if (Constant.isNetworkAvailable(objContext)) {
                                    callApi(passengerManifest);
                                    objDatabaseHelper.insertOrUpdatePrintCountPos(passengerManifest.getStrTicketId(), passengerManifest.getIntPrintCount() + 1, "ticket", false);
                                } else {
                                    objDatabaseHelper.insertOrUpdatePrintCountPos(passengerManifest.getStrTicketId(), passengerManifest.getIntPrintCount() + 1, "ticket", true);
                                }

                                passengerManifest.setIntPrintCount(passengerManifest.getIntPrintCount() + 1);
                                arrobjPassngerManifest.set(position, passengerManifest);
                            } else {
                                printTicket(passengerManifest, position);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // No closes only the confirmation; the detail dialog stays open.
                confirmBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                confirmBuilder.create().show();
            }
        });

        dialog.show();
    }

    /**
     * Returns false when smitPrinter is null or getStatus() throws. The thrown exception is the
     * only signal of a printer problem that this method checks.
     */
    private boolean getSmitPrinterStatus() {
        try {
            if (smitPrinter != null) {
                System.out.println("Final print=>" + smitPrinter.toString());
                smitPrinter.getStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return smitPrinter != null;
    }

    /**
     * Builds the receipt as a JSON table of title, key-value and image rows and hands it to the
     * SmitPrinter through printTable. position is not used here. The image row refers to the name
     * passed to addImage, so the two names must match.
     */
    public void printSmackSdkTicket(PosPassengerManifest obj_manifest, int position) throws JSONException {
        // Without a SmitPrinter nothing is built, and callers go on to their fallback.
        if (smitPrinter == null) {
            return;
        }

        // An image failure is only logged. The table is still built and printed, with an image row
        // naming an image that may not have been added.
        try {
            if (smitPrinter != null) {
                System.out.println("Smit printer value is not null");
                // The ticket id is rendered by Constant.textToImage at 200 by 200 and stored under
                // "barcode.jpg" for the image row further down.
                smitPrinter.addImage("barcode.jpg", Constant.textToImage(obj_manifest.getStrTicketId(), 200, 200));
            } else {
                System.out.println("Smit printer value is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A blank departure time falls back to the part of the booking time before the first
        // hyphen, trimmed. For example, "08:00 AM - 10:30 AM" gives "08:00 AM".
        String strDepartureTime = obj_manifest.getStrDepartureTime().trim().length() > 0 ? obj_manifest.getStrDepartureTime() :
                obj_manifest.getStrBookingTime().split("-")[0].trim();

        // object carries the border setting and the table array. Rows are printed in the order
        // they are put.
        JSONObject object = new JSONObject();
        JSONArray table = new JSONArray();
        //Set company name
        table.put(Constant.getTitleRow(objSharedPreferences.getString("company_name", ""), "28px", 1));
        table.put(Constant.getTableRow("Phone No. :", objSharedPreferences.getString("company_phone", "")));
        table.put(Constant.getTitleRow("Bus Ticket Receipt", "24px", 1));
        table.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
        //set booking reference and date time
        table.put(Constant.getTableRow("BOOKING REF :", obj_manifest.getStrBookingReference()));
        // The booking date-time is split on spaces: index 0 is the date, read as yyyy-MM-dd, and
        // index 1 is the time. A value with no space makes index 1 throw.
        table.put(Constant.getTableRow("Booking Date :", Constant.getAppFormatDate("yyyy-MM-dd", obj_manifest.getStrBookingDateTime().split(" ")[0])));
        table.put(Constant.getTableRow("Booking Time :", obj_manifest.getStrBookingDateTime().split(" ")[1]));
        table.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
        //Set ticket information
        table.put(Constant.getTableRow("TICKET # :", obj_manifest.getStrTicketId()));
        table.put(Constant.getTableRow("PASSENGER :", obj_manifest.getStrPassengerName()));
        table.put(Constant.getTableRow("Tell No :", obj_manifest.getStrContactNumber()));
        table.put(Constant.getTableRow("Travel Date :", Constant.getAppFormatDate("yyyy-MM-dd", obj_manifest.getStrBookingDateTime().split(" ")[0])));
        if (obj_manifest.getStrSeatNumber().equals("ST")) {
            table.put(Constant.getTableRow("Seat No :", "Standing Passenger"));
        } else {
            table.put(Constant.getTableRow("Seat No :", obj_manifest.getStrSeatNumber()));
        }

        table.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
        //Set bus and route information
        table.put(Constant.getTableRow("Bus Number :", obj_manifest.getStrBusTitle()));
        // The route is one title row joining source and destination with " TO ".
        table.put(Constant.getTitleRow(obj_manifest.getStrSource() + " TO " + obj_manifest.getStrDestination(), "18px", 1));

        //Set table time information
        if (objSharedPreferences.getBoolean("schedule_flag", true)) {
            // Report time is computed by Constant.getThirtyMinuteBeforeTime from the departure
            // time chosen above. Both time rows are left out when schedule_flag is false and
            // included when it is unset.
            table.put(Constant.getTableRow("Report Time :", Constant.getThirtyMinuteBeforeTime(strDepartureTime, "hh:mm a")));
            table.put(Constant.getTableRow("Departure Time :", Constant.getAppFormattedTime(strDepartureTime, "hh:mm a")));
        }

        //Amount information
        if (obj_manifest.getFltLuggageTotal() > 0) {
            table.put(Constant.getTableRow("Voucher Amount :", Constant.getFormattedAmount(String.valueOf(obj_manifest.getFltLuggageTotal()))));
        }
        // The luggage row appears only for a positive luggage total; zero or negative values add
        // nothing.
        if (obj_manifest.getFltLuggageTotal() > 0) {
            table.put(Constant.getTableRow("Luggage Amount :", Constant.getFormattedAmount(String.valueOf(obj_manifest.getFltLuggageTotal()))));
        }
        table.put(Constant.getTableRow("Fare Price :", Constant.getFormattedAmount(obj_manifest.getStrTotal())
                + " " + obj_manifest.getStrCurrencyTitle()));
        table.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
        //set printed by and branch information
        table.put(Constant.getTableRow("Printed By :", objSharedPreferences.getString("user_name", "")));
        table.put(Constant.getTableRow("Branch :", objSharedPreferences.getString("company_branch", "")));
        //Display Duplicate ticket
        if (obj_manifest.getIntPrintCount() >= 1) {
            table.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
            // The count is the number of earlier prints, so a first print has no label. A second
            // print, with count 1, gets "DUPLICATE" followed by Constant.numberToWord(1).
            table.put(Constant.getTitleRow("DUPLICATE" + Constant.numberToWord(obj_manifest.getIntPrintCount()), "24px", 1));
            table.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
        }

        //set ticketId qr code
        table.put(Constant.getImageRow("barcode.jpg"));
        //set instruction information
        table.put(Constant.getTitleRow("INSTRUCTIONS", "18px", 1));
        table.put(Constant.getTitleRow("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.", "15px", 0));
        table.put(Constant.getTitleRow("--------Powered By Acme--------", "18px", 1));
        //Add blank lines
        table.put(Constant.getTitleRow("                                 ", "18px", 1));
        // Two blank title rows add space at the end of the slip.
        table.put(Constant.getTitleRow("                                 ", "18px", 1));

        object.put("border", 0);
        object.put("table", table);
        System.out.println("Final Table=>" + object.toString());
        // Callers call beginPrint only after this returns and getSmitPrinterStatus succeeds.
        smitPrinter.printTable(object.toString());
    }

    /**
     * Builds the receipt once as plain text and logs it. It then prints on the first usable
     * device: the mobiWire printer when its checks pass, else the PrinterInterface service when
     * present, else raw bytes through PrinterActivity. Each branch that prints records the count
     * as in openDialog and calls notifyDataSetChanged. A branch whose printer check fails returns
     * without changing anything.
     */
    public void printTicket(PosPassengerManifest obj_manifest, int position) {
        try {
            // The company name is padded with a newline on both sides.
            String strCompanyName = "\n" + objSharedPreferences.getString("company_name", "") + "\n";
            StringBuilder sb1 = new StringBuilder();
            sb1.append("Email   :" + objSharedPreferences.getString("company_email", "") + "\n");
            // The phone line is left out when no phone is stored, while the email line is always
            // added, empty or not.
            if (objSharedPreferences.getString("company_phone", "").length() > 0) {
                sb1.append("Phone No.:" + objSharedPreferences.getString("company_phone", "") + "\n");
            }

            // A discount stored as the text "null" prints as 0.00.
            String strDicount = obj_manifest.getStrDiscount().equals("null") ? "0.00" : obj_manifest.getStrDiscount();
            String strDepartureTime = obj_manifest.getStrDepartureTime().trim().length() > 0 ? obj_manifest.getStrDepartureTime() : obj_manifest.getStrBookingTime().split("-")[0].trim();

            StringBuilder sb2 = new StringBuilder();
            sb2.append("BOOKING REF     : " + obj_manifest.getStrBookingReference() + "\n");
            sb2.append("Booking Date    : " + Constant.getAppFormatDate("yyyy-MM-dd", obj_manifest.getStrBookingDateTime().split(" ")[0]) + "\n");
            sb2.append("Booking Time    : " + obj_manifest.getStrBookingDateTime().split(" ")[1] + "\n");
            sb2.append("--------------------------------\n");
            sb2.append("TICKET NUMBER  : " + obj_manifest.getStrTicketId() + "\n");
            sb2.append("PASSENGER      : " + obj_manifest.getStrPassengerName() + "\n");
            sb2.append("Tell No        : " + obj_manifest.getStrContactNumber() + "\n");
            sb2.append("Travel Date    : " + Constant.getAppFormatDate("yyyy-MM-dd", obj_manifest.getStrBookingDateTime().split(" ")[0]) + "\n");
            if (obj_manifest.getStrSeatNumber().equals("ST")) {
                sb2.append("Seat No        : Standing Passenger\n");
            } else {
                sb2.append("Seat No        : " + obj_manifest.getStrSeatNumber() + "\n");
            }


            sb2.append("--------------------------------\n");
            sb2.append("Journey         : " + obj_manifest.getStrSource() + " TO " + obj_manifest.getStrDestination() + "\n");
            // The bus number here comes from the bus_register_number preference, whereas the
            // SmitPrinter receipt takes it from the manifest.
            sb2.append("Bus Number      : " + objSharedPreferences.getString("bus_register_number", "") + "\n");
            // With schedule_flag false the two time rows still appear, with "--" as the value.
            if (objSharedPreferences.getBoolean("schedule_flag", true)) {
                sb2.append("Report Time     : " + Constant.getThirtyMinuteBeforeTime(strDepartureTime, "hh:mm a") + "\n");
                sb2.append("Departure Time  : " + Constant.getAppFormattedTime(strDepartureTime, "hh:mm a") + "\n");
            } else {
                sb2.append("Report Time     : --\n");
                sb2.append("Departure Time  : --\n");
            }
            sb2.append("Discount Amount : " + Constant.getFormattedAmount(strDicount) + "\n");
            if (obj_manifest.getFltLuggageTotal() > 0) {
                sb2.append("Luggage Amount  : " + Constant.getFormattedAmount(String.valueOf(obj_manifest.getFltLuggageTotal())) + "\n");
            }
            sb2.append("Fare Price      : " + Constant.getFormattedAmount(obj_manifest.getStrTotal())
                    + " " + obj_manifest.getStrCurrencyTitle() + "\n");
            sb2.append("--------------------------------\n");

            sb2.append("Booked By    : " + objSharedPreferences.getString("user_name", "") + "\n");
            sb2.append("Branch       : " + objSharedPreferences.getString("company_branch", "") + "\n");
            // Printed time is the device clock at build time, formatted HH:mm:ss.
            sb2.append("Printed Time : " + DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss") + "\n");

            sb2.append("--------------------------------\n");

            // Stays empty for a first print, so nothing is added for it.
            String strDuplicateTicket = "";
            if (obj_manifest.getIntPrintCount() >= 1) {
                strDuplicateTicket = "DUPLICATE" + Constant.numberToWord(obj_manifest.getIntPrintCount()) + "\n--------------------------------\n";
            }

            // The whole slip is written to standard output before any printer check, whether or
            // not it ends up printed.
            System.out.println("=============Final Ticket===========");
            System.out.println(strCompanyName);
            System.out.println(sb1.toString());
            System.out.println("Bus Ticket Receipt\n--------------------------------\n");
            System.out.println(sb2.toString());
            System.out.println(strDuplicateTicket);
            System.out.println("INSTRUCTIONS\n--------------------------------");
            System.out.println("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n");
            System.out.println("--------Powered By Acme--------\n\n");

            // Printer ready and paper present
            if (mobiWirePrinter.getPrinterStatus() == 1 && mobiWirePrinter.getPaperStatus() == 1) {
                //1. print company name and contact
                mobiWirePrinter.printText(strCompanyName, 2);
                mobiWirePrinter.printText(sb1.toString());
                //2. print Ticket Information
                mobiWirePrinter.printText("Bus Ticket Receipt\n--------------------------------\n");
                mobiWirePrinter.printText(sb2.toString());
                //5. Print duplicate ticket
                if (obj_manifest.getIntPrintCount() >= 1) {
                    mobiWirePrinter.printText(strDuplicateTicket);
                }
                //6. print bar code
                mobiWirePrinter.printBitmap(Constant.CreateTwoDCode(obj_manifest.getStrTicketId()));
                //7. print instruction
                mobiWirePrinter.printText("INSTRUCTIONS\n--------------------------------");
                mobiWirePrinter.printText("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n");
                mobiWirePrinter.printText("--------Powered By Acme--------\n\n");
                mobiWirePrinter.printEndLine();

                if (Constant.isNetworkAvailable(objContext)) {
                    callApi(obj_manifest);
                    objDatabaseHelper.insertOrUpdatePrintCountPos(obj_manifest.getStrTicketId(), obj_manifest.getIntPrintCount() + 1, "ticket", false);
                } else {
                    objDatabaseHelper.insertOrUpdatePrintCountPos(obj_manifest.getStrTicketId(), obj_manifest.getIntPrintCount() + 1, "ticket", true);
                }

                // The increment comes after the writes above for the reason given in openDialog.
                // notifyDataSetChanged then redraws the rows from the updated list.
                obj_manifest.setIntPrintCount(obj_manifest.getIntPrintCount() + 1);
                arrobjPassngerManifest.set(position, obj_manifest);
                notifyDataSetChanged();
            } else if (printInterfaceService != null) {
                // Reached when the mobiWire checks fail. getPrinterStatus can throw
                // RemoteException, which is caught at the end and stops the print with nothing
                // recorded.
                int printerStatus;
                printerStatus = printInterfaceService.getPrinterStatus();
                // Any status other than 1 skips printing and recording without a message.
                if (printerStatus == 1) {
                    //1. print header
                    printInterfaceService.printText_FullParm(strCompanyName, 1, 0, 1, 1, true, false);
                    printInterfaceService.printText_FullParm(sb1.toString(), 0, 0, 0, 0, false, false);
                    //2. print receipt title
                    printInterfaceService.printText_FullParm("Bus Ticket Receipt\n--------------------------------\n", 0, 0, 0, 0, true, false);
                    //3. print Booking information
                    printInterfaceService.printText_FullParm(sb2.toString(), 0, 0, 0, 0, false, false);
                    //7. Print duplicate ticket
                    if (obj_manifest.getIntPrintCount() >= 1) {
                        printInterfaceService.printText_FullParm(strDuplicateTicket, 0, 0, 0, 0, false, false);
                    }
                    //9. print ticket Number
                    Bitmap bm = QrcodeOrBarcode.createQRCode(obj_manifest.getStrTicketId());
                    // The QR image of the ticket id is combined with an info image built from the
                    // same id and then converted to bytes for printBitmap_bDate. A WriterException
                    // from building the codes is caught below and only logged.
                    bm = QrcodeOrBarcode.toConformBitmap(bm, QrcodeOrBarcode.createInfo(obj_manifest.getStrTicketId()));
                    byte[] data = QrcodeOrBarcode.getPrintQRcodeByteArray(bm);
                    printInterfaceService.printBitmap_bDate(data);
                    //10. print instruction
                    printInterfaceService.printText_FullParm("INSTRUCTIONS\n--------------------------------", 0, 0, 0, 0, false, false);
                    printInterfaceService.printText_FullParm("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n", 0, 0, 0, 0, false, false);
                    printInterfaceService.printText_FullParm("--------Powered By Acme--------\n\n", 0, 0, 0, 0, false, false);

                    if (Constant.isNetworkAvailable(objContext)) {
                        callApi(obj_manifest);
                        objDatabaseHelper.insertOrUpdatePrintCountPos(obj_manifest.getStrTicketId(), obj_manifest.getIntPrintCount() + 1, "ticket", false);
                    } else {
                        objDatabaseHelper.insertOrUpdatePrintCountPos(obj_manifest.getStrTicketId(), obj_manifest.getIntPrintCount() + 1, "ticket", true);
                    }

                    obj_manifest.setIntPrintCount(obj_manifest.getIntPrintCount() + 1);
                    arrobjPassngerManifest.set(position, obj_manifest);
                    notifyDataSetChanged();
                }
            } else {

                // This branch writes raw commands. Command.ESC_Align and
                // Command.GS_ExclamationMark are shared static arrays changed in place, so byte 2
                // is set just before each send. The first send also serves as a link check: if it
                // returns false, nothing else is sent and no count is recorded.
                Command.ESC_Align[2] = 1;
                if (PrinterActivity.SendDataByte(objContext, Command.ESC_Align)) {
                    //1. print header
                    PrinterActivity.SendDataByte(objContext, Command.FS_NV);

                    //Alignment centre
                    Command.ESC_Align[2] = 1;
                    PrinterActivity.SendDataByte(objContext, Command.ESC_Align);

                    // The mode byte is changed only for the company name and set back to 0 right
                    // after, so the following text is sent with mode 0.
                    Command.GS_ExclamationMark[2] = ((Integer) (0x10 | 0x01)).byteValue();
                    PrinterActivity.SendDataByte(objContext, Command.GS_ExclamationMark);
                    // Text is sent GBK-encoded. An UnsupportedEncodingException is caught at the
                    // end and stops the print part-way with no count recorded.
                    PrinterActivity.SendDataByte(objContext, strCompanyName.getBytes("GBK"));

                    Command.ESC_Align[2] = 0;
                    PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = ((Integer) (0x00)).byteValue();
                    PrinterActivity.SendDataByte(objContext, Command.GS_ExclamationMark);

                    PrinterActivity.SendDataByte(objContext, sb1.toString().getBytes("GBK"));
                    //print receipt title

                    Command.ESC_Align[2] = 1;
                    PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                    PrinterActivity.SendDataByte(objContext, "Bus Ticket Receipt\n--------------------------------\n".getBytes("GBK"));
                    //2. print Booking information
                    Command.ESC_Align[2] = 0;
                    PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                    PrinterActivity.SendDataByte(objContext, sb2.toString().getBytes("GBK"));

                    //. Print duplicate ticket
                    if (obj_manifest.getIntPrintCount() >= 1) {
                        // The duplicate label is sent with alignment byte 1, like the receipt
                        // title.
                        Command.ESC_Align[2] = 1;
                        PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                        PrinterActivity.SendDataByte(objContext, strDuplicateTicket.getBytes("GBK"));
                    }

                    //. print ticket Number
                    byte[] midData = PrinterCommand.getBarCommand(obj_manifest.getStrTicketId(), 0, 3, 6);
                    Command.ESC_Align[2] = 1;
                    PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                    PrinterActivity.SendDataByte(objContext, midData);

                    //10. print instruction

                    Command.ESC_Align[2] = 1;
                    PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                    PrinterActivity.SendDataByte(objContext, "INSTRUCTIONS\n--------------------------------".getBytes("GBK"));

                    PrinterActivity.SendDataByte(objContext, "By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n".getBytes("GBK"));
                    PrinterActivity.SendDataByte(objContext, "--------Powered By Acme--------\n\n".getBytes("GBK"));
                    //FEED PAPER AND CUT
                    PrinterActivity.SendDataByte(objContext, PrinterCommand.POS_Set_PrtAndFeedPaper(30));
                    PrinterActivity.SendDataByte(objContext, PrinterCommand.POS_Set_Cut(1));
                    // The static ESC_Align array keeps its last byte value in memory after this
                    // job. Every send in this method sets byte 2 first, so the leftover value is
                    // not relied on.
                    PrinterActivity.SendDataByte(objContext, PrinterCommand.POS_Set_PrtInit());

                    if (Constant.isNetworkAvailable(objContext)) {
                        callApi(obj_manifest);
                        objDatabaseHelper.insertOrUpdatePrintCountPos(obj_manifest.getStrTicketId(), obj_manifest.getIntPrintCount() + 1, "ticket", false);
                    } else {
                        objDatabaseHelper.insertOrUpdatePrintCountPos(obj_manifest.getStrTicketId(), obj_manifest.getIntPrintCount() + 1, "ticket", true);
                    }

                    obj_manifest.setIntPrintCount(obj_manifest.getIntPrintCount() + 1);
                    arrobjPassngerManifest.set(position, obj_manifest);
                    notifyDataSetChanged();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Network is checked again because this can also be called from paths that do not check first.
     * A failed or rejected call stores the print in the local print count table, so it is sent
     * again with the next sync.
     */
    private void callApi(PosPassengerManifest obj_manifest) {
        if (Constant.isNetworkAvailable(objContext)) {
            try {
                final String strTicketId = obj_manifest.getStrTicketId();
                // Computed before the caller's in-memory increment, so it matches the value the
                // caller stored. For example, count 2 gives 3.
                final int intPrintCount = obj_manifest.getIntPrintCount() + 1;
                JSONArray jsonArray = new JSONArray();
                // The body is an array with one entry holding the ticket id, type "ticket" and the
                // device's current time formatted yyyy-MM-dd HH:mm:ss. The count itself is not
                // sent.
                jsonArray.put(new JSONObject()
                        .put("ticketId", obj_manifest.getStrTicketId())
                        .put("type", "ticket")
                        .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));

                System.out.println("Final Params==>" + jsonArray.toString());

                RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonArray.toString());
                RetrofitClient.getClient().create(PosCallApi.class)
                        .getPrintCountPos(objSharedPreferences.getString("api_token", ""), body)
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                // Any answer outside the 2xx range rewrites the row as pending
                                // with the same count.
                                if (!response.isSuccessful()) {
                                    objDatabaseHelper.insertOrUpdatePrintCountPos(strTicketId, intPrintCount, "ticket", true);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                objDatabaseHelper.insertOrUpdatePrintCountPos(strTicketId, intPrintCount, "ticket", true);
                            }
                        });
            } catch (Exception e) {

            }
        }
    }


    /**
     * Holds the five row TextViews so a recycled row is bound without looking them up again.
     */
    private static class ViewHolder {
        TextView txtName, txtContact, txtSeatNumber, txtSource, txtDestination;
    }

}
