/*
 * Shows an agent's passenger manifest as list rows, opens a details dialog on tap, and prints
 * confirmed tickets from that dialog. getView fills each recycled row and openDialog wires the
 * dialog buttons, which print either directly when boolPrintPermission is true or after the server
 * accepts a six-digit OTP. Each print attempt first lays out a JSON table for smitPrinter in
 * printSmackSdkTicket; when getSmitPrinterStatus reports false, printTicket prints plain text on
 * mobiWirePrinter or sends raw command bytes through PrinterActivity.SendDataByte. When a print
 * path runs to its end, AgentCallApi reports the print and the row's print count in the shared
 * list is raised, so the next copy carries a DUPLICATE banner.
 */
package com.dorrito.pos.office.agent.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.agent.interfaces.AgentCallApi;
import com.dorrito.pos.office.main.PrinterActivity;
import com.dorrito.pos.office.model.PassengerManifest;
import com.dorrito.pos.office.printer.Command;
import com.dorrito.pos.office.printer.DateUtil;
import com.dorrito.pos.office.printer.PrinterCommand;
import com.dorrito.pos.office.util.Constant;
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
 * The same list object goes to the superclass and to arrobjPassngerManifest. getView and the click
 * handlers read rows from that field, so set(position, ...) followed by notifyDataSetChanged in
 * the print paths redraws the changed row.
 */
public class AgentPassengerBookingAdapter extends ArrayAdapter<PassengerManifest> {

    /**
     * Used to inflate layouts, build dialogs and toasts, check the network and as the context for
     * every PrinterActivity.SendDataByte call.
     */
    private Context objContext;
    /**
     * Each print path writes its changed PassengerManifest back into this list by position.
     */
    private List<PassengerManifest> arrobjPassngerManifest;
    /**
     * Fixed at construction. When false, the dialog hides the direct print button and offers the
     * OTP print flow instead.
     */
    private boolean boolPrintPermission;
    /**
     * May be null. printSmackSdkTicket then returns at once and getSmitPrinterStatus returns
     * false, which sends every print to printTicket.
     */
    private SmitPrinter smitPrinter;
    /**
     * printTicket prints on this device only when both its printer status and paper status equal
     * 1. Otherwise the ticket goes out as raw command bytes.
     */
    private Printer mobiWirePrinter;
    /**
     * Supplies the api_token sent with both server calls, plus the company, user and branch values
     * printed on each ticket.
     */
    private SharedPreferences objSharedPreferences;

    /**
     * The print permission and both printer handles are captured once here, so changing them needs
     * a new adapter.
     */
    public AgentPassengerBookingAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<PassengerManifest> objects,boolean boolPrintPermission,SmitPrinter smitPrinter,Printer mobiWirePrinter) {
        super(context, resource, objects);
        this.objContext = context;
        this.arrobjPassngerManifest = objects;
        this.boolPrintPermission = boolPrintPermission;
        this.smitPrinter = smitPrinter;
        this.mobiWirePrinter = mobiWirePrinter;
        // Every later read from these preferences passes a default value, so a missing key never
        // throws.
        objSharedPreferences = this.objContext.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Standard holder pattern: child views are looked up once per inflated row and cached in
        // the view's tag, so recycled rows skip the findViewById calls.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.passenger_manifest_list_item_agent, null);
            holder.txtName = convertView.findViewById(R.id.txt_name_passenger_manifest);
            holder.txtContact = convertView.findViewById(R.id.txt_contact_passenger_manifest);
            holder.txtSeatNumber = convertView.findViewById(R.id.txt_seat_number_passenger_manifest);
            holder.txtSource = convertView.findViewById(R.id.txt_source_passenger_manifest);
            holder.txtDestination = convertView.findViewById(R.id.txt_destination_passenger_manifest);
            holder.linearLayoutPassenger = convertView.findViewById(R.id.linear_layout_passenger_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row is read from the field list rather than getItem. Both refer to the same list.
        final PassengerManifest passengerManifest = arrobjPassngerManifest.get(position);
        holder.txtName.setText(passengerManifest.getStrPassengerName());
        holder.txtContact.setText(passengerManifest.getStrTicketId());
        holder.txtSeatNumber.setText(passengerManifest.getStrSeatNumber());
        holder.txtSource.setText(passengerManifest.getStrSource());
        holder.txtDestination.setText(passengerManifest.getStrDestination());
        // A null status would throw here. Any status other than "confirmed" in any letter case,
        // such as a reservation, gets the tinted background.
        if (passengerManifest.getStrStatus().equalsIgnoreCase("confirmed")){
            holder.linearLayoutPassenger.setBackgroundColor(Color.WHITE);
        }else{
            holder.linearLayoutPassenger.setBackgroundColor(Color.parseColor("#ffe5e5"));
        }

        // The listener is set again on every bind, so a recycled view opens the dialog for its
        // current position. It reads the list when clicked, so the dialog shows the row's latest
        // print count.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialog(arrobjPassngerManifest.get(position), position);
            }
        });

        return convertView;
    }

    /**
     * Builds a new dialog on each tap. The passenger and position are captured by every listener
     * below, and the print paths use the position to store the updated row back into the list.
     */
    private void openDialog(final PassengerManifest passengerManifest, final int position) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(objContext);
        View convertView = LayoutInflater.from(objContext).inflate(R.layout.passenger_information_dialog_agent, null);

        TextView txtStatus = convertView.findViewById(R.id.txt_status_dialog);
        TextView txtTripCode = convertView.findViewById(R.id.txt_trip_code_dialog);
        TextView txtTicketId = convertView.findViewById(R.id.txt_ticket_id_dialog);
        TextView txtTravelDate = convertView.findViewById(R.id.txt_travel_date_dialog);
        TextView txtPassengerName = convertView.findViewById(R.id.txt_passenger_name_dialog);
        TextView txtContactNumber = convertView.findViewById(R.id.txt_contact_number_dialog);
        TextView txtBoardingPoint = convertView.findViewById(R.id.txt_boarding_point_dialog);
        TextView txtPickUpTime = convertView.findViewById(R.id.txt_pick_up_time_dialog);
        TextView txtDroppingPoint = convertView.findViewById(R.id.txt_dropping_point_dialog);
        TextView txtDropTime = convertView.findViewById(R.id.txt_drop_time_dialog);
        TextView txtSeatNumber = convertView.findViewById(R.id.txt_seat_number_dialog);
        TextView txtTicketPrice = convertView.findViewById(R.id.txt_ticket_price_dialog);
        Button btnCall = convertView.findViewById(R.id.btn_call);
        Button btnMessage = convertView.findViewById(R.id.btn_message);
        final Button btnPrint = convertView.findViewById(R.id.btn_print);
        final Button btnPrintOTP = convertView.findViewById(R.id.btn_otp_print);
        final Button btnCheckOTP = convertView.findViewById(R.id.btn_check_otp);
        final TextInputLayout inputLayoutOTP = convertView.findViewById(R.id.input_layout_print_otp);
        final EditText edtOtp = convertView.findViewById(R.id.edt_print_otp);
        final RelativeLayout relativeLayoutOtp = convertView.findViewById(R.id.relative_layout_print_otp);
        final RelativeLayout progressBarCenter = convertView.findViewById(R.id.progress_bar_center);

        dialogBuilder.setView(convertView);

        // The OTP entry area stays hidden until the OTP print button is pressed for a confirmed
        // ticket.
        relativeLayoutOtp.setVisibility(View.GONE);
        // Only a status of "confirmed" in any letter case is shown as Confirmed. Every other value
        // is shown as Reserve.
        if (passengerManifest.getStrStatus().equalsIgnoreCase("confirmed")) {
            txtStatus.setText("Confirmed");
        } else {
            txtStatus.setText("Reserve");
        }
        txtTripCode.setText(passengerManifest.getStrTripCode());
        txtTicketId.setText(passengerManifest.getStrTicketId());
        // The travel date-time is split at spaces, and only the first piece is passed to
        // Constant.getAppFormatDate with the pattern "yyyy-MM-dd".
        String strDate[] = passengerManifest.getStrTravelDateTime().split(" ");
        txtTravelDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strDate[0]));
        txtContactNumber.setText(passengerManifest.getStrContactNumber());
        txtBoardingPoint.setText(passengerManifest.getStrBoardingPoint());
        txtPassengerName.setText(passengerManifest.getStrPassengerName());

        txtPickUpTime.setText(passengerManifest.getStrPickUpTime());
        txtDroppingPoint.setText(passengerManifest.getStrDroppingPoint());
        txtDropTime.setText(passengerManifest.getStrDropTime());
        // The seat value "ST" marks a standing passenger. The same test is repeated in both ticket
        // layouts.
        if (passengerManifest.getStrSeatNumber().equals("ST")){
            txtSeatNumber.setText("Standing Passenger");
        }else {
            txtSeatNumber.setText(passengerManifest.getStrSeatNumber());
        }
        // Shown as the formatted total, a space and then the currency title, matching the Fare
        // Price line on the printed ticket.
        txtTicketPrice.setText(Constant.getFormattedAmount(passengerManifest.getStrTotal()) + " " + passengerManifest.getStrCurrencyTitle());
        // The call and message buttons are hidden in this dialog whatever the booking status.
        btnCall.setVisibility(View.GONE);
        btnMessage.setVisibility(View.GONE);

        // With permission, btnPrintOTP keeps the visibility set in the layout. Without it, the
        // direct print button is hidden and the OTP button is shown.
        if (!boolPrintPermission){
            btnPrint.setVisibility(View.GONE);

            btnPrintOTP.setVisibility(View.VISIBLE);
        }

        // Created before the listeners are attached so that the confirm callback and the OTP
        // response handler can dismiss it.
        final AlertDialog dialog = dialogBuilder.create();
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reservations are refused with a toast. Confirmed tickets still need a second Yes
                // before anything prints.
                if (passengerManifest.getStrStatus().equalsIgnoreCase("confirmed")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(objContext);
                    alertDialog.setMessage("Are you sure,want to print ticket?");
                    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Both the confirmation and the details dialog close before printing
                            // starts.
                            dialog.dismiss();
                            dialogInterface.dismiss();
                            try {
                                // Runs before the status check. When smitPrinter is null it
                                // returns at once, getSmitPrinterStatus then returns false, and
                                // the ticket goes to printTicket instead.
                                printSmackSdkTicket(passengerManifest, position);
                                if (getSmitPrinterStatus()) {
                                    // setGray and beginPrint are called only after the table has
                                    // been handed to smitPrinter by printSmackSdkTicket.
                                    smitPrinter.setGray((byte) 15);
                                    smitPrinter.beginPrint();
                                    AgentCallApi(passengerManifest);
                                    // The count is raised on the object held by the list, so the
                                    // next print of this ticket gets the DUPLICATE rows.
                                    // printTicket raises it itself in its own path.
                                    passengerManifest.setIntPrintCount(passengerManifest.getIntPrintCount() + 1);
                                    arrobjPassngerManifest.set(position, passengerManifest);
                                    notifyDataSetChanged();
                                } else {
                                    printTicket(passengerManifest, position);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    alertDialog.create().show();
                } else {
                    Toast.makeText(objContext, "You can not print reserve ticket.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Only afterTextChanged does anything: any edit clears the error shown under the OTP
        // field.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputLayoutOTP.setErrorEnabled(false);
            }
        };

        edtOtp.addTextChangedListener(textWatcher);

        btnCheckOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks happen before the spinner is shown, so a missing connection or a
                // wrong length never starts a request.
                if (Constant.isNetworkAvailable(objContext)) {
                    // Only the length is checked here. For example, "12345" gets the local error,
                    // while any six characters, including letters, are sent to the server.
                    if (edtOtp.getText().toString().length() == 6) {
                        progressBarCenter.setVisibility(View.VISIBLE);
                        try {
                            // The server receives the ticket id, the typed OTP and the fixed print
                            // type "bookingReceipt" as a JSON object.
                            JSONObject objParam = new JSONObject().put("ticketId", passengerManifest.getStrTicketId()).put("otp", edtOtp.getText().toString()).put("printType", "bookingReceipt");
                            RequestBody body = RequestBody.create(MediaType.parse("application/json"), objParam.toString());
                            AgentCallApi objCall = RetrofitClient.getClient().create(AgentCallApi.class);
                            // The stored api_token is passed as the first argument. Retrofit's
                            // enqueue runs the request in the background and, on Android by
                            // default, calls back on the main thread, where these views are
                            // updated.
                            objCall.validatePrintOTP(objSharedPreferences.getString("api_token", ""), body).enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    try{
                                        // The spinner is hidden first, so it clears even when the
                                        // response cannot be parsed.
                                        progressBarCenter.setVisibility(View.GONE);
                                        // The parsed body must contain isSuccess and message. A
                                        // missing key throws JSONException, which is only logged,
                                        // and the dialog stays open.
                                        String strResponse = Constant.getParseResponse(objContext, response);
                                        JSONObject objResponse = new JSONObject(strResponse);
                                        // On success, the same print sequence as the direct print
                                        // path runs, and the details dialog closes only after it.
                                        if (objResponse.getBoolean("isSuccess")){
                                            Toast.makeText(objContext, objResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                            relativeLayoutOtp.setVisibility(View.GONE);
                                            printSmackSdkTicket(passengerManifest, position);
                                            if (getSmitPrinterStatus()) {
                                                smitPrinter.setGray((byte) 15);
                                                smitPrinter.beginPrint();
                                                AgentCallApi(passengerManifest);
                                                passengerManifest.setIntPrintCount(passengerManifest.getIntPrintCount() + 1);
                                                arrobjPassngerManifest.set(position, passengerManifest);
                                                notifyDataSetChanged();
                                            } else {
                                                printTicket(passengerManifest, position);
                                            }
                                            dialog.dismiss();
                                        }else{
                                            // A rejected OTP keeps the dialog open and shows the
                                            // server's message under the field. The next edit
                                            // clears it through textWatcher.
                                            inputLayoutOTP.setError(objResponse.getString("message"));
                                        }
                                    } catch (JSONException objException) {
                                        objException.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    // A transport failure leaves the dialog and typed OTP in
                                    // place, so the agent can press check again.
                                    progressBarCenter.setVisibility(View.GONE);
                                    Toast.makeText(objContext, "Please try again later", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }catch (JSONException objException){
                            objException.printStackTrace();
                        }
                    } else {
                        inputLayoutOTP.setError("Enter 6 digit valid OTP.");
                    }
                }else{
                    Toast.makeText(objContext, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnPrintOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reservations never reveal the OTP field. For a confirmed ticket, the button
                // hides itself and the entry area appears.
                if (passengerManifest.getStrStatus().equalsIgnoreCase("confirmed")){
                    btnPrintOTP.setVisibility(View.GONE);
                    relativeLayoutOtp.setVisibility(View.VISIBLE);
                }else{
                    Toast.makeText(objContext, "You can not print reserve ticket.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

    /**
     * Reports one ticket print to the server's getPrintCount endpoint without waiting for a
     * result. Both callbacks are empty and any exception is swallowed. Without a network nothing
     * is sent, while callers still raise the local print count.
     */
    private void AgentCallApi(PassengerManifest passengerManifest){
        if (Constant.isNetworkAvailable(objContext)){
            try{
                // The date is the device's current time in its default time zone, formatted as
                // yyyy-MM-dd HH:mm:ss.
                JSONObject objData = new JSONObject()
                        .put("ticketId", passengerManifest.getStrTicketId())
                        .put("type", "ticket")
                        .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

                // The endpoint takes a JSON array, so the single ticket object is wrapped as its
                // only element.
                JSONArray objParams = new JSONArray();
                objParams.put(objData);

                System.out.println("Final Params==>" + objParams.toString());

                RequestBody body = RequestBody.create(MediaType.parse("application/json"), objParams.toString());
                AgentCallApi objCallApi = RetrofitClient.getClient().create(AgentCallApi.class);
                objCallApi.getPrintCount(objSharedPreferences.getString("api_token", ""), body).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
            }catch (Exception ex){

            }

        }
    }

    /**
     * A null smitPrinter or an exception from getStatus marks the Smit printer as unavailable.
     * The value getStatus returns is not examined.
     */
    private boolean getSmitPrinterStatus() {
        boolean status = false;
        try {
            // When smitPrinter is null the block is skipped and status stays false. A non-null
            // printer becomes true only if getStatus returns without throwing.
            if (smitPrinter != null) {
                System.out.println("Final print=>" + smitPrinter.toString());
                smitPrinter.getStatus();
            }
            status = smitPrinter != null;
        } catch (Exception e) {
            status = false;
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Builds the receipt as a JSON table of title rows, label-value rows and one image row, then
     * passes it to smitPrinter.printTable. The caller calls setGray and beginPrint afterwards, and
     * only when getSmitPrinterStatus is true. Position is accepted but not used here.
     */
    public void printSmackSdkTicket(PassengerManifest objTicket, int position) throws JSONException {
        if (smitPrinter == null) {
            return;
        }
        //Add barcode
        try {
            // The code image is registered under "barcode.jpg", the same name getImageRow refers
            // to further down. If the image cannot be created, the WriterException is logged and
            // the table still refers to that name.
            smitPrinter.addImage("barcode.jpg", Constant.textToImage(objTicket.getStrTicketId(), 200, 200));
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // An empty pick-up time falls back to the text before the first '-' in the booking time,
        // trimmed. For example, "10:00 AM - 02:00 PM" gives "10:00 AM". A null pick-up time would
        // throw.
        String strFinalPickUpTime = "";
        if (objTicket.getStrPickUpTime().length() > 0) {
            strFinalPickUpTime = objTicket.getStrPickUpTime();
        } else {
            String strTempPickupTime[] = objTicket.getStrBookingTime().split("-");
            strFinalPickUpTime = strTempPickupTime[0].trim();
        }

        JSONObject objMainNode = new JSONObject();
        JSONArray objArrRows = new JSONArray();

        // The header uses company name, phone and email from preferences. Missing values print as
        // the empty defaults.
        objArrRows.put(Constant.getTitleRow(objSharedPreferences.getString("company_name", ""), "28px", 1));
        objArrRows.put(Constant.getTableRow("Phone No. :", objSharedPreferences.getString("company_phone", "")));
        objArrRows.put(Constant.getTableRow("Email :", objSharedPreferences.getString("company_email", "")));

        objArrRows.put(Constant.getTitleRow("Bus Ticket Receipt", "24px", 1));
        objArrRows.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));

        objArrRows.put(Constant.getTableRow("BOOKING REF :", objTicket.getStrBookingReference()));
        // Booking date-time must contain a space. Its first part goes through getAppFormatDate,
        // and index 1 on the next line throws ArrayIndexOutOfBoundsException without one.
        objArrRows.put(Constant.getTableRow("Booking Date :", Constant.getAppFormatDate("yyyy-MM-dd", objTicket.getStrBookingDateTime().split(" ")[0])));
        objArrRows.put(Constant.getTableRow("Booking Time :", objTicket.getStrBookingDateTime().split(" ")[1]));
        objArrRows.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
        objArrRows.put(Constant.getTableRow("TICKET # :", objTicket.getStrTicketId()));

        objArrRows.put(Constant.getTableRow("PASSENGER :", objTicket.getStrPassengerName()));
        objArrRows.put(Constant.getTableRow("Tell No :", objTicket.getStrContactNumber()));
        objArrRows.put(Constant.getTableRow("Travel Date :", Constant.getAppFormatDate("yyyy-MM-dd", objTicket.getStrTravelDateTime().split(" ")[0])));

        if (objTicket.getStrSeatNumber().equals("ST")){
            objArrRows.put(Constant.getTableRow("Seat No :", "Standing Passenger"));
        }else{
            objArrRows.put(Constant.getTableRow("Seat No :", objTicket.getStrSeatNumber()));
        }

        objArrRows.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));

        objArrRows.put(Constant.getTableRow("Bus Number :", objTicket.getStrBusTitle()));
        objArrRows.put(Constant.getTitleRow(objTicket.getStrSource() + " TO " + objTicket.getStrDestination(), "18px", 1));

        // Report and departure rows appear only for scheduled trips. Both are derived from the
        // pick-up time chosen above with the pattern "hh:mm a".
        if (objTicket.isBoolSchedule()) {
            objArrRows.put(Constant.getTableRow("Report Time :", Constant.getThirtyMinuteBeforeTime(strFinalPickUpTime, "hh:mm a")));
            objArrRows.put(Constant.getTableRow("Departure Time :", Constant.getAppFormattedTime(strFinalPickUpTime, "hh:mm a")));
        }
        // The luggage row is omitted for a zero or negative luggage total.
        if (objTicket.getFltLuggageTotal() > 0.00f) {
            objArrRows.put(Constant.getTableRow("Luggage Amount :", Constant.getFormattedAmount(String.valueOf(objTicket.getFltLuggageTotal()))));
        }
        // The discount row needs a value that is non-null, not the literal text "null", and above
        // zero. Text that Float.parseFloat cannot read throws NumberFormatException, which nothing
        // here catches.
        if (objTicket.getStrDiscount() != null && !objTicket.getStrDiscount().equals("null") && Float.parseFloat(objTicket.getStrDiscount()) > 0.00f) {
            objArrRows.put(Constant.getTableRow("Discount Amount :", Constant.getFormattedAmount(String.valueOf(objTicket.getStrDiscount()))));
        }
        objArrRows.put(Constant.getTableRow("Fare Price :", Constant.getFormattedAmount(objTicket.getStrTotal()) + " " + objTicket.getStrCurrencyTitle()));
        objArrRows.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));

        objArrRows.put(Constant.getTableRow("Printed By :", objSharedPreferences.getString("user_name", "")));
        objArrRows.put(Constant.getTableRow("Branch :", objSharedPreferences.getString("company_branch", "")));
        // The first print has count 0 and no banner. With count 2, the third copy shows DUPLICATE
        // followed by Constant.numberToWord(2) between separator rows.
        if (objTicket.getIntPrintCount() >= 1) {
            objArrRows.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
            objArrRows.put(Constant.getTitleRow("DUPLICATE" + Constant.numberToWord(objTicket.getIntPrintCount()), "24px", 1));
            objArrRows.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
        }
        objArrRows.put(Constant.getImageRow("barcode.jpg"));

        objArrRows.put(Constant.getTitleRow("INSTRUCTIONS", "18px", 1));
        objArrRows.put(Constant.getTitleRow("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n", "15px", 0));
        objArrRows.put(Constant.getTitleRow("--------Powered By Norvex--------", "18px", 1));
        objArrRows.put(Constant.getTitleRow("                                 ", "18px", 1));
        objArrRows.put(Constant.getTitleRow("                                 ", "18px", 1));

        // The rows go under the key "table" with border set to 0, and the whole object is sent to
        // printTable as a JSON string.
        objMainNode.put("border", 0);
        objMainNode.put("table", objArrRows);

        System.out.println("Final Table=>" + objMainNode.toString());
        smitPrinter.printTable(objMainNode.toString());
    }

    /**
     * Prints the ticket as text, either through mobiWirePrinter when it reports printer and paper
     * status 1, or as raw ESC/POS-style byte commands sent with PrinterActivity.SendDataByte. Both
     * branches share the strings built first, then report the print and raise the row's count.
     */
    public void printTicket(PassengerManifest objTicket, int position) {
        try {
            // Surrounded by newlines. It is printed with the extra argument 2 on mobiWirePrinter,
            // and after GS_ExclamationMark is set in the byte path.
            String strCompanyName = "\n" + objSharedPreferences.getString("company_name", "") + "\n";
            StringBuilder objContactDetails = new StringBuilder();
            objContactDetails.append("Email   :" + objSharedPreferences.getString("company_email", "") + "\n");
            // Email is always printed. Phone is printed only when the stored value is non-empty,
            // unlike the table layout, which always has a phone row.
            if (objSharedPreferences.getString("company_phone", "").length() > 0) {
                objContactDetails.append("Phone No.:" + objSharedPreferences.getString("company_phone", "") + "\n");
            }
            String strDiscountAmount = "0.00";
            // The literal discount text "null" becomes "0.00", so this layout always prints a
            // discount line. A real null discount would throw NullPointerException here.
            if (objTicket.getStrDiscount().equals("null")) {
                strDiscountAmount = "0.00";
            } else {
                strDiscountAmount = objTicket.getStrDiscount();
            }

            // Same pick-up time fallback as printSmackSdkTicket: the booking time's first '-'
            // separated part, trimmed.
            String strFinalPickUpTime = "";
            if (objTicket.getStrPickUpTime().length() > 0) {
                strFinalPickUpTime = objTicket.getStrPickUpTime();
            } else {
                String strTempPickupTime[] = objTicket.getStrBookingTime().split("-");
                strFinalPickUpTime = strTempPickupTime[0].trim();
            }

            StringBuilder objBody = new StringBuilder();
            objBody.append("BOOKING REF     : " + objTicket.getStrBookingReference() + "\n");
            objBody.append("Booking Date    : " + Constant.getAppFormatDate("yyyy-MM-dd", objTicket.getStrBookingDateTime().split(" ")[0]) + "\n");
            objBody.append("Booking Time    : " + objTicket.getStrBookingDateTime().split(" ")[1] + "\n");
            objBody.append("--------------------------------\n");
            objBody.append("TICKET NUMBER  : " + objTicket.getStrTicketId() + "\n");
            objBody.append("PASSENGER      : " + objTicket.getStrPassengerName() + "\n");
            objBody.append("Tell No        : " + objTicket.getStrContactNumber() + "\n");
            objBody.append("Travel Date    : " +Constant.getAppFormatDate("yyyy-MM-dd", objTicket.getStrTravelDateTime().split(" ")[0]));
            objBody.append("\n");

            if (objTicket.getStrSeatNumber().equals("ST")){
                objBody.append("Seat No        : Standing Passenger\n");
            }else {
                objBody.append("Seat No        : "+ objTicket.getStrSeatNumber() + "\n");
            }

            objBody.append("--------------------------------\n");
            objBody.append("Bus Number     : " + objTicket.getStrBusTitle() + "\n");
            objBody.append("Trip           : " + objTicket.getStrTripCode() + "\n");
            objBody.append("Journey        : " + objTicket.getStrSource() + " TO " + objTicket.getStrDestination() + "\n");
            // Unscheduled trips print "--" for both times instead of leaving the lines out.
            if (objTicket.isBoolSchedule()) {
                objBody.append("Report Time    : " + Constant.getThirtyMinuteBeforeTime(strFinalPickUpTime, "hh:mm a") + "\n");
                objBody.append("Departure Time : " + Constant.getAppFormattedTime(strFinalPickUpTime, "hh:mm a") + "\n");
            } else {
                objBody.append("Report Time    : --\n");
                objBody.append("Departure Time : --\n");
            }
            objBody.append("Discount Amount: " + Constant.getFormattedAmount(strDiscountAmount) + "\n");

            if (objTicket.getFltLuggageTotal() > 0.00f) {
                objBody.append("Luggage Amount : " + Constant.getFormattedAmount(String.valueOf(objTicket.getFltLuggageTotal())) + "\n");
            }
            objBody.append("Fare Price     : " + Constant.getFormattedAmount(objTicket.getStrTotal()) + " " + objTicket.getStrCurrencyTitle() + "\n");
            objBody.append("--------------------------------\n");

            objBody.append("Printed By    : " + objSharedPreferences.getString("user_name", "") + "\n");
            objBody.append("Branch       : " + objSharedPreferences.getString("company_branch", "") + "\n");
            // Only this layout prints the device's current time, formatted with DateUtil as
            // HH:mm:ss.
            objBody.append("Printed Time : " + DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss") + "\n");
            objBody.append("--------------------------------\n");

            // Empty on the first print. From the second print on it holds the DUPLICATE line and
            // its separator, and both branches send it only when the count is at least 1.
            String strDuplicate = "";
            if (objTicket.getIntPrintCount() >= 1) {
                strDuplicate = "DUPLICATE" + Constant.numberToWord(objTicket.getIntPrintCount()) + "\n--------------------------------\n";
            }
            // The full ticket text is also written to standard output before any printing.
            System.out.println("=============Final Ticket===========");
            System.out.println(strCompanyName);
            System.out.println(objContactDetails.toString());
            System.out.println("Bus Ticket Receipt" + "\n--------------------------------\n");
            System.out.println(objBody.toString());
            System.out.println(strDuplicate);
            System.out.println("INSTRUCTIONS\n--------------------------------");
            System.out.println("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n");
            System.out.println("--------Powered By Norvex--------\n\n");
            System.out.println("Final Printer Status=>" + mobiWirePrinter.getPrinterStatus());
            // Both statuses must equal 1. Any other value, including a printer without paper,
            // sends the ticket through the byte path below instead.
            if (mobiWirePrinter.getPrinterStatus() == 1 && mobiWirePrinter.getPaperStatus() == 1) {
                mobiWirePrinter.printText(strCompanyName, 2);
                mobiWirePrinter.printText(objContactDetails.toString());
                mobiWirePrinter.printText("Bus Ticket Receipt" + "\n--------------------------------\n");
                mobiWirePrinter.printText(objBody.toString());
                if (objTicket.getIntPrintCount() >= 1) {
                    mobiWirePrinter.printText(strDuplicate);
                }
                // This device gets a 2D code image of the ticket id, while the byte path sends a
                // barcode command built from the same id.
                mobiWirePrinter.printBitmap(Constant.CreateTwoDCode(objTicket.getStrTicketId()));
                mobiWirePrinter.printText("INSTRUCTIONS\n--------------------------------");
                mobiWirePrinter.printText("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n");
                mobiWirePrinter.printText("--------Powered By Norvex--------\n\n");
                mobiWirePrinter.printEndLine();
                // Reported and counted only after printEndLine, once every text part has been
                // handed to the printer.
                AgentCallApi(objTicket);

                objTicket.setIntPrintCount(objTicket.getIntPrintCount() + 1);
                arrobjPassngerManifest.set(position, objTicket);
                notifyDataSetChanged();
            } else {
                // Only the first command's result decides whether the ticket is sent
                Command.ESC_Align[2] = 0x01;
                Boolean wSendResult = PrinterActivity.SendDataByte(objContext,
                        Command.ESC_Align);
                // A false result returns before anything else is sent, reported or counted. The
                // next print of this ticket is then still treated as the first.
                if (!wSendResult) {
                    return;
                }

                PrinterActivity.SendDataByte(objContext, Command.FS_NV);

                // Command.ESC_Align and Command.GS_ExclamationMark are static arrays changed in
                // place, so each send carries whatever third byte was last written. Every section
                // therefore writes the byte again just before sending, even when it seems
                // unchanged.
                Command.ESC_Align[2] = 0x01;
                PrinterActivity.SendDataByte(objContext,
                        Command.ESC_Align);
                Command.GS_ExclamationMark[2] = 0X11;
                PrinterActivity.SendDataByte(objContext,
                        Command.GS_ExclamationMark);

                // All text is encoded as GBK bytes. If the platform lacks that charset,
                // UnsupportedEncodingException ends the print at the catch below without a report
                // or count.
                byte[] bytCompanyName = strCompanyName.getBytes("GBK");
                PrinterActivity.SendDataByte(objContext, bytCompanyName);

                // Both third bytes are set back to 0x00 after the company name, so the values
                // written for the name are not applied to the contact lines.
                Command.ESC_Align[2] = 0x00;
                PrinterActivity.SendDataByte(objContext,
                        Command.ESC_Align);
                Command.GS_ExclamationMark[2] = 0X00;
                PrinterActivity.SendDataByte(objContext,
                        Command.GS_ExclamationMark);

                byte[] bytContact = objContactDetails.toString().getBytes("GBK");
                PrinterActivity.SendDataByte(objContext, bytContact);

                Command.ESC_Align[2] = 0x01;
                PrinterActivity.SendDataByte(objContext,
                        Command.ESC_Align);
                String strBusTicket = ("Bus Ticket Receipt" + "\n--------------------------------\n");
                byte[] bytBusTicket = strBusTicket.getBytes("GBK");
                PrinterActivity.SendDataByte(objContext, bytBusTicket);

                Command.ESC_Align[2] = 0x00;
                PrinterActivity.SendDataByte(objContext,
                        Command.ESC_Align);

                byte[] bytBody = objBody.toString().getBytes("GBK");
                PrinterActivity.SendDataByte(objContext, bytBody);

                // Skipped on the first print, when strDuplicate is empty.
                if (objTicket.getIntPrintCount() >= 1) {
                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(objContext,
                            Command.ESC_Align);

                    byte[] bytDup = strDuplicate.getBytes("GBK");
                    PrinterActivity.SendDataByte(objContext, bytDup);
                }

                // The three numeric arguments are passed as given to PrinterCommand.getBarCommand
                // together with the ticket id.
                byte[] bytBarCode = PrinterCommand.getBarCommand(objTicket.getStrTicketId(), 0, 3, 6);
                Command.ESC_Align[2] = 0x01;
                PrinterActivity.SendDataByte(objContext,
                        Command.ESC_Align);

                PrinterActivity.SendDataByte(objContext, bytBarCode);

                Command.ESC_Align[2] = 0x01;
                PrinterActivity.SendDataByte(objContext,
                        Command.ESC_Align);

                String strInstruction = "INSTRUCTIONS\n--------------------------------";
                byte[] bytInstruction = strInstruction.getBytes("GBK");
                PrinterActivity.SendDataByte(objContext, bytInstruction);

                strInstruction = "By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n";
                bytInstruction = strInstruction.getBytes("GBK");
                PrinterActivity.SendDataByte(objContext, bytInstruction);

                strInstruction = "--------Powered By Norvex--------\n\n";
                bytInstruction = strInstruction.getBytes("GBK");
                PrinterActivity.SendDataByte(objContext, bytInstruction);

                // The closing sequence feeds paper, cuts, then sends the init command.
                PrinterActivity.SendDataByte(objContext, PrinterCommand.POS_Set_PrtAndFeedPaper(30));

                PrinterActivity.SendDataByte(objContext, PrinterCommand.POS_Set_Cut(1));

                PrinterActivity.SendDataByte(objContext, PrinterCommand.POS_Set_PrtInit());

                // As in the other branch, the report and count increment follow the last send.
                // Results of the sends after the first are not checked.
                AgentCallApi(objTicket);

                objTicket.setIntPrintCount(objTicket.getIntPrintCount() + 1);
                arrobjPassngerManifest.set(position, objTicket);
                notifyDataSetChanged();
            }
        } catch (UnsupportedEncodingException e) {
            // A WriterException comes from one of the code-building calls. It aborts the rest of
            // this print, and the count stays unchanged.
            e.printStackTrace();
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the row's child views in the convertView tag so that getView skips repeated
     * findViewById lookups on recycled rows.
     */
    private static class ViewHolder {
        private TextView txtName, txtContact, txtSeatNumber, txtSource, txtDestination;
        private LinearLayout linearLayoutPassenger;
    }
}
