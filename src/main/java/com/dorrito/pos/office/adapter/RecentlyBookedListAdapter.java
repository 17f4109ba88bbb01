/*
 * Shows booked passengers in a list and lets staff print a ticket receipt from a details dialog,
 * either directly or after a server OTP check when boolPrintPermission is false. Both print
 * buttons call printSmackSdkTicket first, which sends a JSON table to smitPrinter when one is
 * present. If getSmitPrinterStatus then succeeds, printing starts there; otherwise printTicket
 * tries mobiWirePrinter, then printInterfaceService, then raw command bytes through
 * PrinterActivity. After a route prints, callApi reports the print, DatabaseHelper and the
 * in-memory PassengerManifest both get the print count plus one, and the list refreshes. That
 * count turns on the DUPLICATE banner on later prints.
 */
package com.dorrito.pos.office.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.RemoteException;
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
import com.sagereal.printer.PrinterInterface;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.main.PrinterActivity;
import com.dorrito.pos.office.model.PassengerManifest;
import com.dorrito.pos.office.printer.Command;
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

public class RecentlyBookedListAdapter extends ArrayAdapter<PassengerManifest> {
    /**
     * Used for inflating views, reading preferences, showing toasts and opening DatabaseHelper, so
     * it must be a context that can host AlertDialogs.
     */
    private Context objContext;
    /**
     * When false, the details dialog hides the direct Print button and shows the OTP print button,
     * so printing needs server approval.
     */
    private boolean boolPrintPermission;
    /**
     * Supplies the receipt's company name, phone, user_name, company_branch, terms and the
     * is_shuttle flag, read fresh on every print.
     */
    private SharedPreferences objSharedPreferences;

    /**
     * Any of the three printer references may be null; a null one is skipped and the next route in
     * printTicket is tried.
     */
    private Printer mobiWirePrinter;
    private SmitPrinter smitPrinter;
    /**
     * Entries are read by position in getView and in the click handler, and replaced by position
     * after a print so the new print count shows on the next bind.
     */
    private List<PassengerManifest> arrobjPassngerManifest;

    // Sdk Printer
    private PrinterInterface printInterfaceService;

    public RecentlyBookedListAdapter(@NonNull Context context, @LayoutRes int resource,
                                     @NonNull List<PassengerManifest> items, boolean boolPrintPermission,
                                     SmitPrinter smitPrinter,
                                     Printer mobiWirePrinter,
                                     PrinterInterface printInterfaceService) {
        // The same list is handed to ArrayAdapter, so getCount and this field work from one list
        // instance.
        super(context, resource, items);
        this.objContext = context;
        this.arrobjPassngerManifest = items;
        this.boolPrintPermission = boolPrintPermission;
        this.objSharedPreferences = objContext.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        this.smitPrinter = smitPrinter;

        this.mobiWirePrinter = mobiWirePrinter;
        this.printInterfaceService = printInterfaceService;
    }

    /**
     * Inflates a row only when convertView is null and otherwise reuses the ViewHolder stored in
     * the view's tag, so findViewById runs once per inflated row.
     */
    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater mInflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.recently_booked_list_item, null);

            holder.txtName = convertView.findViewById(R.id.txt_name_passenger_manifest);
            holder.txtContact = convertView.findViewById(R.id.txt_contact_passenger_manifest);
            holder.txtSeatNumber = convertView.findViewById(R.id.txt_seat_number_passenger_manifest);
            holder.txtSource = convertView.findViewById(R.id.txt_source_passenger_manifest);
            holder.linearLayoutPassenger = convertView.findViewById(R.id.linear_layout_passenger_info);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        PassengerManifest passengerManifest = arrobjPassngerManifest.get(position);
        holder.txtName.setText(passengerManifest.getStrPassengerName());
        // The field labelled as contact shows the ticket id, not the contact number.
        holder.txtContact.setText(passengerManifest.getStrTicketId());
        holder.txtSeatNumber.setText(passengerManifest.getStrSeatNumber());
        holder.txtSource.setText(passengerManifest.getStrSource());
        // The background is reset on every bind, so a reused row always ends up white.
        holder.linearLayoutPassenger.setBackgroundColor(Color.WHITE);


        // The listener is replaced on each bind and reads the entry at click time, so it opens the
        // dialog for the item currently at that position even if the entry was replaced after a
        // print.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog(arrobjPassngerManifest.get(position), position);
            }
        });
        return convertView;
    }

    /**
     * Builds a details dialog that only its buttons can close, because setCancelable(false) blocks
     * back and outside taps. Print requests from it go through printSmackSdkTicket and then the
     * smit or printTicket route.
     */
    private void openDialog(PassengerManifest passengerManifest, int position) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(objContext);
        dialogBuilder.setCancelable(false);
        View view = LayoutInflater.from(objContext).inflate(R.layout.passenger_information_dialog, null);
        TextView txtStatus = view.findViewById(R.id.txt_status_dialog);
        TextView txtTripCode = view.findViewById(R.id.txt_trip_code_dialog);
        TextView txtTicketId = view.findViewById(R.id.txt_ticket_id_dialog);
        TextView txtTravelDate = view.findViewById(R.id.txt_travel_date_dialog);
        TextView txtPassengerName = view.findViewById(R.id.txt_passenger_name_dialog);
        TextView txtContactNumber = view.findViewById(R.id.txt_contact_number_dialog);
        TextView txtBoardingPoint = view.findViewById(R.id.txt_boarding_point_dialog);
        TextView txtPickUpTime = view.findViewById(R.id.txt_pick_up_time_dialog);
        TextView txtDroppingPoint = view.findViewById(R.id.txt_dropping_point_dialog);
        TextView txtDropTime = view.findViewById(R.id.txt_drop_time_dialog);
        TextView txtSeatNumber = view.findViewById(R.id.txt_seat_number_dialog);
        TextView txtTicketPrice = view.findViewById(R.id.txt_ticket_price_dialog);

        Button btnCall = view.findViewById(R.id.btn_call);
        Button btnMessage = view.findViewById(R.id.btn_message);
        Button btnPrint = view.findViewById(R.id.btn_print);
        Button btnOtpPrint = view.findViewById(R.id.btn_otp_print);
        Button btnCheckOtp = view.findViewById(R.id.btn_check_otp);

        final TextInputLayout inputLayoutOTP = view.findViewById(R.id.input_layout_print_otp);

        final EditText edtPrintOtp = view.findViewById(R.id.edt_print_otp);
        final RelativeLayout relativeLayoutOtp = view.findViewById(R.id.relative_layout_print_otp);
        final RelativeLayout progressBarCenter = view.findViewById(R.id.progress_bar_center);

        dialogBuilder.setView(view);
        // The OTP panel starts hidden and appears only after the OTP print button is tapped.
        relativeLayoutOtp.setVisibility(View.GONE);
        btnMessage.setVisibility(View.GONE);
        // The call button is reused as a Close button, and the message button is hidden, so Close
        // is the only plain way out of the dialog.
        btnCall.setText("Close");
        txtTripCode.setText(passengerManifest.getStrTripCode());
        txtTicketId.setText(passengerManifest.getStrTicketId());

        // Only the text before the first space is passed to Constant.getAppFormatDate as a
        // yyyy-MM-dd value; a null travel date shows "---" instead.
        if (passengerManifest.getStrTravelDateTime() != null) {
            txtTravelDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", passengerManifest.getStrTravelDateTime().split(" ")[0]));
        } else {
            txtTravelDate.setText("---");
        }
        txtStatus.setText("Confirmed");
        txtContactNumber.setText(passengerManifest.getStrContactNumber());
        txtBoardingPoint.setText(passengerManifest.getStrBoardingPoint());
        txtPassengerName.setText(passengerManifest.getStrPassengerName());
        txtPickUpTime.setText(passengerManifest.getStrPickUpTime());
        txtDroppingPoint.setText(passengerManifest.getStrDroppingPoint());
        txtDropTime.setText("---");


        // Seat code "ST" marks a standing passenger; the same check is repeated on both receipt
        // layouts.
        if (passengerManifest.getStrSeatNumber().equals("ST")) {
            txtSeatNumber.setText("Standing Passenger");
        } else {
            txtSeatNumber.setText(passengerManifest.getStrSeatNumber());
        }

        // A payment method of "foc", in any letter case, shows a formatted zero instead of the
        // stored total; the receipts apply the same rule.
        if (passengerManifest.getStrPaymentMethod().equalsIgnoreCase("foc")) {
            txtTicketPrice.setText(Constant.getFormattedAmount("0") + " " + passengerManifest.getStrCurrencyTitle());
        } else {
            txtTicketPrice.setText(Constant.getFormattedAmount(passengerManifest.getStrTotal()) + " " + passengerManifest.getStrCurrencyTitle());
        }

        if (!boolPrintPermission) {
            btnPrint.setVisibility(View.GONE);
            btnOtpPrint.setVisibility(View.VISIBLE);
        }

        // The dialog is created before the listeners are attached so that each one can close it
        // through this final reference.
        final AlertDialog dialog = dialogBuilder.create();

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        btnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // Any edit to the OTP field clears the error left by an earlier failed check.
        edtPrintOtp.addTextChangedListener(new TextWatcher() {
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
        });

        btnCheckOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs a network connection first and then exactly six characters; only the
                // length is checked, not whether they are digits.
                if (Constant.isNetworkAvailable(objContext)) {
                    if (edtPrintOtp.getText().toString().length() == 6) {
                        progressBarCenter.setVisibility(View.VISIBLE);
                        try {
                            // The request body is a JSON object with ticketId, the typed otp and
                            // printType "bookingReceipt", sent with the header from
                            // Constant.getApiHeader.
                            JSONObject objJson = new JSONObject()
                                    .put("ticketId", passengerManifest.getStrTicketId())
                                    .put("otp", edtPrintOtp.getText().toString())
                                    .put("printType", "bookingReceipt");
                            System.out.println("Final Param=>" + objJson.toString());
                            RequestBody requestBody = RequestBody.create(
                                    MediaType.parse("application/json"),
                                    objJson.toString());
                            CallApi callApi = RetrofitClient.getClient().create(CallApi.class);
                            Call<ResponseBody> call = callApi.validatePrintOTP(
                                    Constant.getApiHeader(objContext),
                                    requestBody);
                            call.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    try {
                                        // The spinner is hidden before parsing so it goes away on
                                        // success, on rejection and on a parse failure alike.
                                        progressBarCenter.setVisibility(View.GONE);
                                        String strResponse = Constant.getParseResponse(objContext, response);
                                        JSONObject objJson = new JSONObject(strResponse);
                                        // Printing starts only when the server reports isSuccess
                                        // true; the server's message is shown as a toast before
                                        // the print starts.
                                        if (objJson.getBoolean("isSuccess")) {
                                            Toast.makeText(objContext, objJson.getString("message"), Toast.LENGTH_SHORT).show();
                                            relativeLayoutOtp.setVisibility(View.GONE);
                                            printSmackSdkTicket(passengerManifest, position);

                                            // A null smitPrinter gives a false result, so the
                                            // ticket then goes through printTicket.
                                            if (getSmitPrinterStatus()) {
                                                smitPrinter.setGray((byte) 0x0f);
                                                smitPrinter.beginPrint();
                                                // Recording order for a print: report to the server
                                                // without waiting for the reply, store count plus
                                                // one in the database, raise the model's count, put
                                                // it back at position and refresh. For example, a
                                                // count of 0 becomes 1, so the next receipt carries
                                                // the DUPLICATE banner.
                                                callApi(passengerManifest);
                                                new DatabaseHelper(objContext).updatePrintCount(
                                                        passengerManifest.
                                                                getStrTicketId(), passengerManifest.getIntPrintCount() + 1);
                                                passengerManifest.setIntPrintCount(passengerManifest.getIntPrintCount() + 1);
                                                arrobjPassngerManifest.set(position, passengerManifest);
                                                notifyDataSetChanged();
                                            } else {
                                                printTicket(passengerManifest, position);
                                            }

                                            // The dialog closes after either print route, but a
                                            // JSONException from printSmackSdkTicket jumps to the
                                            // catch first and leaves it open.
                                            dialog.dismiss();
                                        } else {
                                            // A rejected OTP shows the server's message under the
                                            // field and keeps the dialog open for another try.
                                            inputLayoutOTP.setError(objJson.getString("message"));
                                        }
                                    } catch (JSONException e) {
                                        // On a parse failure the dialog stays open for a retry.
                                        e.printStackTrace();
                                        Toast.makeText(objContext, "Please try again later", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    // A network failure only hides the spinner and asks the user
                                    // to retry; nothing is printed or counted.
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

        // Swaps the OTP print button for the OTP entry panel; the panel has no control here that
        // hides it again.
        btnOtpPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnOtpPrint.setVisibility(View.GONE);
                relativeLayoutOtp.setVisibility(View.VISIBLE);
            }
        });

        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for a second confirmation, because each print raises the stored count and
                // marks later prints as duplicates.
                AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(objContext);
                confirmationDialog.setMessage("Are you sure,want to print ticket?");
                confirmationDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int id) {
                        // Both the confirmation and the details dialogs close before printing
                        // starts, so a print failure leaves no dialog open.
                        dialogInterface.dismiss();
                        dialog.dismiss();
                        // call print method
                        try {
                            printSmackSdkTicket(passengerManifest, position);

                            // SMIT
                            if (getSmitPrinterStatus()) {
                                smitPrinter.setGray((byte) 0x0f);
                                smitPrinter.beginPrint();
                                callApi(passengerManifest);
                                new DatabaseHelper(objContext).updatePrintCount(
                                        passengerManifest.
                                                getStrTicketId(), passengerManifest.getIntPrintCount() + 1);
                                passengerManifest.setIntPrintCount(passengerManifest.getIntPrintCount() + 1);
                                arrobjPassngerManifest.set(position, passengerManifest);
                                notifyDataSetChanged();
                            } else {
                                printTicket(passengerManifest, position);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            printTicket(passengerManifest, position);
                        }
                    }
                });
                confirmationDialog.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int id) {
                                dialogInterface.dismiss();
                            }
                        });

                AlertDialog alert = confirmationDialog.create();
                alert.show();
            }
        });
        dialog.show();
    }

    /**
     * Caches the views of one inflated row; it lives in the row's tag and is rebound for each
     * position.
     */
    private static class ViewHolder {

        TextView txtName, txtContact, txtSeatNumber, txtSource;
        LinearLayout linearLayoutPassenger;
    }

    /**
     * Reports a print to the server as a JSON array holding one object with ticketId, type
     * "ticket" and the current local time as yyyy-MM-dd HH:mm:ss. With no network nothing is sent.
     * Every exception, failure and response is dropped or only logged, so callers raise the local
     * count whether or not the report succeeds.
     */
    private void callApi(PassengerManifest passengerManifest) {
        if (Constant.isNetworkAvailable(objContext)) {
            try {
                JSONArray objJsonArray = new JSONArray();

                JSONObject objJson = new JSONObject()
                        .put("ticketId", passengerManifest.getStrTicketId())
                        .put("type", "ticket")
                        .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                objJsonArray.put(objJson);
                System.out.println("Final Params==>" + objJsonArray.toString());
                RequestBody requestBody = RequestBody.create(
                        MediaType.parse("application/json"),
                        objJsonArray.toString());
                CallApi callApi = RetrofitClient.getClient().create(CallApi.class);
                Call<ResponseBody> call = callApi.getPrintCount(
                        Constant.getApiHeader(objContext),
                        requestBody);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String strResponse = Constant.getParseResponse(objContext, response);
                        System.out.println("Final Print=>" + strResponse);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns false when smitPrinter is null or when toString() or getStatus() throws. The value
     * returned by getStatus() is not examined.
     */
    private boolean getSmitPrinterStatus() {
        // The status value is ignored. The check counts as passed when getStatus returns without
        // throwing.
        try {
            if (smitPrinter != null) {
                System.out.println("Final print=>" + smitPrinter.toString());
                smitPrinter.getStatus();
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the receipt as a JSON table and prints it through smitPrinter, and does nothing when
     * smitPrinter is null. JSONException from building the rows is passed to the caller. The position
     * parameter is not used here.
     */
    public void printSmackSdkTicket(PassengerManifest passengerManifest, int position) throws JSONException {
        if (smitPrinter == null) {
            return;
        }

        try {
            // Registers the ticket id image under the name "barcode.jpg" at 200 by 200, which
            // getImageRow refers to further down. If image creation throws WriterException, it is
            // only logged and the image row is still added.
            smitPrinter.addImage("barcode.jpg", Constant.textToImage(passengerManifest.getStrTicketId(), 200, 200));
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // strMonospaceBaseline is the font size used for every dashed divider row.
        String strPickTime = "", strCompanyName = "", strCompanyPhone = "", strMonospaceBaseline = "16px";

        strCompanyName = objSharedPreferences.getString("company_name", "");

        strCompanyPhone = objSharedPreferences.getString("company_phone", "");

        // Uses the pick-up time when it is non-empty; otherwise it takes the booking time text
        // before the first "-", trimmed. For example, "10:00 AM - 11:00 AM" gives "10:00 AM".
        if (passengerManifest.getStrPickUpTime().length() > 0) {
            strPickTime = passengerManifest.getStrPickUpTime();
        } else {
            strPickTime = passengerManifest.getStrBookingTime().split("-")[0].trim();
        }

        JSONObject objJson = new JSONObject();
        JSONArray objJsonArray = new JSONArray();

        // Rows are printed in the order they are added to the array, so their order here is the
        // receipt's layout.
        objJsonArray.put(Constant.getTitleRow(strCompanyName, "28px", 1));
        objJsonArray.put(Constant.getTableRow("Phone No. :", strCompanyPhone));
        objJsonArray.put(Constant.getTitleRow("Bus Ticket Receipt", "24px", 1));
        objJsonArray.put(Constant.getTitleRow("----------------------------------------------------------------", strMonospaceBaseline, 0));
        objJsonArray.put(Constant.getTableRow("BOOKING REF :", passengerManifest.getStrBookingReference()));
        // The booking date-time must contain a space: the date is taken from the part before it
        // and the time from the part after it, and without a space the index 1 lookup throws.
        objJsonArray.put(Constant.getTableRow("Booking Date :", Constant.getAppFormatDate("yyyy-MM-dd", passengerManifest.getStrBookingDateTime().split(" ")[0])));
        objJsonArray.put(Constant.getTableRow("Booking Time :", passengerManifest.getStrBookingDateTime().split(" ")[1]));
        objJsonArray.put(Constant.getTitleRow("----------------------------------------------------------------", strMonospaceBaseline, 0));
        objJsonArray.put(Constant.getTableRow("TICKET # :", passengerManifest.getStrTicketId()));
        objJsonArray.put(Constant.getTableRow("PASSENGER :", passengerManifest.getStrPassengerName()));
        objJsonArray.put(Constant.getTableRow("Tell No :", passengerManifest.getStrContactNumber()));

        // is_shuttle defaults to 0 when unset, so the travel date is printed unless the stored
        // flag is non-zero or the travel date is null.
        if (objSharedPreferences.getInt("is_shuttle", 0) == 0 && passengerManifest.getStrTravelDateTime() != null) {
            objJsonArray.put(Constant.getTableRow("Travel Date :", Constant.getAppFormatDate("yyyy-MM-dd", passengerManifest.getStrTravelDateTime().split(" ")[0])));
        }

        if (passengerManifest.getStrSeatNumber().equals("ST")) {
            objJsonArray.put(Constant.getTableRow("Seat No :", "Standing Passenger"));
        } else {
            objJsonArray.put(Constant.getTableRow("Seat No :", passengerManifest.getStrSeatNumber()));
        }

        objJsonArray.put(Constant.getTitleRow("----------------------------------------------------------------", strMonospaceBaseline, 0));
        objJsonArray.put(Constant.getTableRow("Bus Number :", passengerManifest.getStrBusTitle()));
        objJsonArray.put(Constant.getTitleRow(passengerManifest.getStrSource() + " TO " + passengerManifest.getStrDestination(), "18px", 1));

        // Report and departure rows appear only for scheduled trips. Both are derived from
        // strPickTime, formatted with the pattern "hh:mm a".
        if (passengerManifest.isBoolSchedule()) {
            objJsonArray.put(Constant.getTableRow("Report Time :", Constant.getThirtyMinuteBeforeTime(strPickTime, "hh:mm a")));
            objJsonArray.put(Constant.getTableRow("Departure Time :", Constant.getAppFormattedTime(strPickTime, "hh:mm a")));
        }

        // Voucher and luggage rows are added only for positive amounts, so a zero or negative
        // value leaves no row.
        if (passengerManifest.getFltVoucherAmount() > 0) {
            objJsonArray.put(Constant.getTableRow("Voucher Amount :", Constant.getFormattedAmount(String.valueOf(passengerManifest.getFltVoucherAmount()))));
        }

        if (passengerManifest.getFltLuggageTotal() > 0) {
            objJsonArray.put(Constant.getTableRow("Luggage Amount :", Constant.getFormattedAmount(String.valueOf(passengerManifest.getFltLuggageTotal()))));
        }

        if (passengerManifest.getStrPaymentMethod().equalsIgnoreCase("foc")) {
            objJsonArray.put(Constant.getTableRow("Fare Price :", Constant.getFormattedAmount("0") + " " + passengerManifest.getStrCurrencyTitle()));
        } else {
            objJsonArray.put(Constant.getTableRow("Fare Price :", Constant.getFormattedAmount(passengerManifest.getStrTotal()) + " " + passengerManifest.getStrCurrencyTitle()));
        }

        objJsonArray.put(Constant.getTitleRow("----------------------------------------------------------------", strMonospaceBaseline, 0));
        objJsonArray.put(Constant.getTableRow("Booked By :", objSharedPreferences.getString("user_name", "")));
        objJsonArray.put(Constant.getTableRow("Branch :", objSharedPreferences.getString("company_branch", "")));
        // The banner joins "DUPLICATE" directly to Constant.numberToWord of the current count,
        // with no space added, and only from the second print onwards.
        if (passengerManifest.getIntPrintCount() >= 1) {
            objJsonArray.put(Constant.getTitleRow("----------------------------------------------------------------", strMonospaceBaseline, 0));
            objJsonArray.put(Constant.getTitleRow("DUPLICATE" + Constant.numberToWord(passengerManifest.getIntPrintCount()), "24px", 1));
            objJsonArray.put(Constant.getTitleRow("----------------------------------------------------------------", strMonospaceBaseline, 0));
        }
        objJsonArray.put(Constant.getImageRow("barcode.jpg"));
        objJsonArray.put(Constant.getTitleRow("Terms & Conditions Apply", "18px", 1));
        objJsonArray.put(Constant.getTitleRow(objSharedPreferences.getString("terms", ""), "15px", 0));
        objJsonArray.put(Constant.getTitleRow("--------Powered By Voltic--------", "18px", 1));
        // Three blank title rows add empty space at the end of the receipt.
        objJsonArray.put(Constant.getTitleRow("                                 ", "18px", 1));
        objJsonArray.put(Constant.getTitleRow("                                 ", "18px", 1));
        objJsonArray.put(Constant.getTitleRow("                                 ", "18px", 1));

        // The printer receives the table as a JSON string with border 0 and the rows under
        // "table".
        objJson.put("border", 0);
        objJson.put("table", objJsonArray);

        System.out.println("Final Table=>" + objJson.toString());
        smitPrinter.printTable(objJson.toString());
    }

    /**
     * Builds the receipt text once and sends it to the first route that is available.
     * mobiWirePrinter is used when both its printer and paper status are 1. Otherwise
     * printInterfaceService is used when non-null, printing only if its status is 1. Otherwise raw
     * bytes go through PrinterActivity. The count is recorded only on a route that printed; a
     * non-null printInterfaceService whose status is not 1 prints and records nothing.
     */
    public void printTicket(PassengerManifest passengerManifest, int position) {
        try {
            String strCompanyName, strCompanyPhone;

            // The company name is wrapped in newlines so it prints on its own line.
            strCompanyName = "\n" + objSharedPreferences.getString("company_name", "") + "\n";

            StringBuilder stringBuilderCompanyPhone = new StringBuilder();
            // The phone line is added only when a phone is stored, so the builder stays empty and
            // prints nothing otherwise.
            if (objSharedPreferences.getString("company_phone", "").length() > 0) {
                strCompanyPhone = "Phone No.:" + objSharedPreferences.getString("company_phone", "");
                stringBuilderCompanyPhone.append(strCompanyPhone + "\n");
            }

            if (!passengerManifest.getStrDiscount().equals("null")) {
                passengerManifest.getStrDiscount();
            }
            passengerManifest.getStrBookingTime().split("-")[0].trim();

            StringBuilder ticketString = new StringBuilder();
            // Labels are padded with spaces so the values line up under each other in the text
            // receipt.
            ticketString.append("BOOKING REF     : " + passengerManifest.getStrBookingReference() + "\n");
            ticketString.append("Booking Date    : " + Constant.getAppFormatDate("yyyy-MM-dd",
                    passengerManifest.getStrBookingDateTime().split(" ")[0]) + "\n");
            ticketString.append("Booking Time    : " + passengerManifest.getStrBookingDateTime().split(" ")[1] + "\n");
            ticketString.append("--------------------------------\n");
            ticketString.append("TICKET NUMBER  : " + passengerManifest.getStrTicketId() + "\n");
            ticketString.append("PASSENGER      : " + passengerManifest.getStrPassengerName() + "\n");
            ticketString.append("Tell No        : " + passengerManifest.getStrContactNumber() + "\n");
            if (objSharedPreferences.getInt("is_shuttle", 0) == 0 && passengerManifest.getStrTravelDateTime() != null) {
                ticketString.append("Travel Date    : " + Constant.getAppFormatDate("yyyy-MM-dd",
                        passengerManifest.getStrTravelDateTime().split(" ")[0]) + "\n");
            }
            if (passengerManifest.getStrSeatNumber().equals("ST"))
                ticketString.append("Seat No        : Standing Passenger\n");
            else
                ticketString.append("Seat No        : " + passengerManifest.getStrSeatNumber() + "\n");
            ticketString.append("--------------------------------\n");
            ticketString.append("Bus Number     : " + passengerManifest.getStrBusTitle() + "\n");
            // Unlike the table receipt, this one includes the trip code and leaves out the report
            // and departure time rows.
            ticketString.append("Trip           : " + passengerManifest.getStrTripCode() + "\n");
            ticketString.append(passengerManifest.getStrSource() + " TO " + passengerManifest.getStrDestination() + "\n");

            if (passengerManifest.getFltVoucherAmount() > 0) {
                ticketString.append("Voucher Amount : " + Constant.getFormattedAmount(String.valueOf(passengerManifest.getFltVoucherAmount())) + "\n");
            }
            if (passengerManifest.getFltLuggageTotal() > 0) {
                ticketString.append("Luggage Amount : " + Constant.getFormattedAmount(String.valueOf(passengerManifest.getFltLuggageTotal())) + "\n");
            }

            if (passengerManifest.getStrPaymentMethod().equalsIgnoreCase("foc")) {
                ticketString.append("Fare Price     : " + Constant.getFormattedAmount("0") + " " + passengerManifest.getStrCurrencyTitle() + "\n");
            } else {
                ticketString.append("Fare Price     : " + Constant.getFormattedAmount(passengerManifest.getStrTotal()) + " " + passengerManifest.getStrCurrencyTitle() + "\n");
            }

            ticketString.append("--------------------------------\n");
            ticketString.append("Booked By    : " + objSharedPreferences.getString("user_name", "") + "\n");
            ticketString.append("Branch       : " + objSharedPreferences.getString("company_branch", "") + "\n");
            ticketString.append("--------------------------------\n");
            // Stays empty on a first print. Otherwise it holds the DUPLICATE banner plus its own
            // divider line, so callers print it as one block.
            String strDuplicate = "";
            if (passengerManifest.getIntPrintCount() >= 1) {
                strDuplicate = "DUPLICATE" + Constant.numberToWord(passengerManifest.getIntPrintCount()) + "\n--------------------------------\n";
            }
            String strTerms = objSharedPreferences.getString("terms", "");

            // The full receipt is echoed to standard output before any printer is tried.
            System.out.println("=============Final Ticket===========");
            System.out.println(strCompanyName);
            System.out.println(stringBuilderCompanyPhone.toString());
            System.out.println("Bus Ticket Receipt\n--------------------------------\n");
            System.out.println(ticketString.toString());
            System.out.println(strDuplicate);
            System.out.println("Terms & Conditions Apply\n--------------------------------");
            System.out.println(strTerms);
            System.out.println("--------Powered By Voltic--------\n\n");

            System.out.println("Final Printer Status=>" + (mobiWirePrinter != null ? mobiWirePrinter.getPrinterStatus() : "none"));
            boolean boolPrint = false;
            // Both status checks must return 1; a null mobiWirePrinter or any other value moves
            // printing to the next route.
            if (mobiWirePrinter != null && mobiWirePrinter.getPrinterStatus() == 1 && mobiWirePrinter.getPaperStatus() == 1) {
                boolPrint = true;
            }
            if (boolPrint) {
                mobiWirePrinter.printText(strCompanyName, 2);
                mobiWirePrinter.printText(stringBuilderCompanyPhone.toString());
                mobiWirePrinter.printText("Bus Ticket Receipt\n--------------------------------\n");
                mobiWirePrinter.printText(ticketString.toString());

                if (passengerManifest.getIntPrintCount() >= 1) {
                    mobiWirePrinter.printText(strDuplicate);
                }
                // The ticket id is printed as an image made by Constant.CreateTwoDCode between the
                // details and the terms.
                mobiWirePrinter.printBitmap(Constant.CreateTwoDCode(passengerManifest.getStrTicketId()));
                mobiWirePrinter.printText("Terms & Conditions Apply\n--------------------------------");
                mobiWirePrinter.printText(strTerms);
                mobiWirePrinter.printText("--------Powered By Voltic--------\n\n");
                mobiWirePrinter.printEndLine();

                // Same recording steps as the other routes; they run only after every printText
                // call has returned without throwing.
                callApi(passengerManifest);
                new DatabaseHelper(objContext).updatePrintCount(
                        passengerManifest.
                                getStrTicketId(), passengerManifest.getIntPrintCount() + 1);
                passengerManifest.setIntPrintCount(passengerManifest.getIntPrintCount() + 1);
                arrobjPassngerManifest.set(position, passengerManifest);
                notifyDataSetChanged();
            } else {
                if (printInterfaceService != null) {
                    if (printInterfaceService.getPrinterStatus() == 1) {
                        printInterfaceService.printText_FullParm(strCompanyName, 1, 0, 1, 1, true, false);
                        printInterfaceService.printText_FullParm(stringBuilderCompanyPhone.toString(), 0, 0, 0, 0, false, false);
                        printInterfaceService.printText_FullParm("Bus Ticket Receipt\n--------------------------------\n", 0, 0, 0, 2, true,false);
                        printInterfaceService.printText_FullParm(ticketString.toString(), 0, 0, 0, 0, false, false);

                        if (passengerManifest.getIntPrintCount() >= 1) {
                            printInterfaceService.printText_FullParm(strDuplicate, 0, 0, 0, 0, false,false);
                        }


                        // The QR bitmap is combined with an info image of the same ticket id,
                        // then converted to bytes for printBitmap_bDate.
                        Bitmap mbBitmap = QrcodeOrBarcode.createQRCode(passengerManifest.getStrTicketId());
                        Bitmap strInfo = QrcodeOrBarcode.createInfo(passengerManifest.getStrTicketId());
                        mbBitmap = QrcodeOrBarcode.toConformBitmap(mbBitmap, strInfo);
                        byte[] code = QrcodeOrBarcode.getPrintQRcodeByteArray(mbBitmap);
                        printInterfaceService.printBitmap_bDate(code);

                        printInterfaceService.printText_FullParm("Terms & Conditions Apply\n--------------------------------",
                                0, 0, 0, 0, false, false);
                        printInterfaceService.printText_FullParm(strTerms, 0, 0, 0, 0, false,false);
                        printInterfaceService.printText_FullParm("--------Powered By Voltic--------\n\n",
                                0, 0, 0, 0, false, false);

                        callApi(passengerManifest);
                        new DatabaseHelper(objContext).updatePrintCount(
                                passengerManifest.
                                        getStrTicketId(), passengerManifest.getIntPrintCount() + 1);
                        passengerManifest.setIntPrintCount(passengerManifest.getIntPrintCount() + 1);
                        arrobjPassngerManifest.set(position, passengerManifest);
                        notifyDataSetChanged();
                    }
                } else {
                    // Command.ESC_Align and Command.GS_ExclamationMark are shared static arrays;
                    // byte index 2 is rewritten before each send, so every block sets the value it
                    // needs rather than relying on the previous one. Only the result of this first
                    // send is checked: if it is false, nothing more is sent and no print is
                    // recorded.
                    Command.ESC_Align[2] = 0x01;
                    if (PrinterActivity.SendDataByte(objContext, Command.ESC_Align)) {
                        PrinterActivity.SendDataByte(objContext, Command.FS_NV);
                        Command.ESC_Align[2] = 0x01;
                        PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                        Command.GS_ExclamationMark[2] = 0x11;
                        PrinterActivity.SendDataByte(objContext, Command.GS_ExclamationMark);
                        // Text is encoded as GBK before sending; an UnsupportedEncodingException
                        // skips the rest and is caught at the end.
                        PrinterActivity.SendDataByte(objContext, strCompanyName.getBytes("GBK"));
                        Command.ESC_Align[2] = 0x00;
                        PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                        Command.GS_ExclamationMark[2] = 0x00;
                        PrinterActivity.SendDataByte(objContext, Command.GS_ExclamationMark);
                        PrinterActivity.SendDataByte(objContext, stringBuilderCompanyPhone.toString().getBytes("GBK"));
                        Command.ESC_Align[2] = 0x01;
                        PrinterActivity.SendDataByte(objContext, Command.ESC_Align);

                        PrinterActivity.SendDataByte(objContext, "Bus Ticket Receipt\n--------------------------------\n".getBytes("GBK"));
                        Command.ESC_Align[2] = 0x00;
                        PrinterActivity.SendDataByte(objContext, Command.ESC_Align);

                        PrinterActivity.SendDataByte(objContext, ticketString.toString().getBytes("GBK"));

                        if (passengerManifest.getIntPrintCount() >= 1) {
                            Command.ESC_Align[2] = 0x01;
                            PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                            PrinterActivity.SendDataByte(objContext, strDuplicate.getBytes("GBK"));
                        }
                        // The ticket id is turned into a printer barcode command with fixed
                        // arguments and sent after the alignment change.
                        byte[] bytCode = PrinterCommand.getBarCommand(passengerManifest.getStrTicketId(), 0, 3, 6);

                        Command.ESC_Align[2] = 0x01;
                        PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                        PrinterActivity.SendDataByte(objContext, bytCode);
                        Command.ESC_Align[2] = 0x01;
                        PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                        PrinterActivity.SendDataByte(objContext, "Terms & Conditions Apply\n--------------------------------".getBytes("GBK"));
                        PrinterActivity.SendDataByte(objContext, strTerms.getBytes("GBK"));
                        PrinterActivity.SendDataByte(objContext, "--------Powered By Voltic--------\n\n".getBytes("GBK"));
                        // After the content, the paper is fed by 30, cut, and the printer is reset
                        // with the init command.
                        PrinterActivity.SendDataByte(objContext, PrinterCommand.POS_Set_PrtAndFeedPaper(30));
                        PrinterActivity.SendDataByte(objContext, PrinterCommand.POS_Set_Cut(1));
                        PrinterActivity.SendDataByte(objContext, PrinterCommand.POS_Set_PrtInit());

                        callApi(passengerManifest);
                        new DatabaseHelper(objContext).updatePrintCount(
                                passengerManifest.
                                        getStrTicketId(), passengerManifest.getIntPrintCount() + 1);
                        passengerManifest.setIntPrintCount(passengerManifest.getIntPrintCount() + 1);
                        arrobjPassngerManifest.set(position, passengerManifest);
                        notifyDataSetChanged();
                    }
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
}
