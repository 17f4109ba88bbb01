/*
 * Shows recently booked passengers in a list and lets staff reprint a passenger's ticket on a
 * connected receipt printer. Each row binds four fields through a cached ViewHolder, and tapping a
 * row opens a details dialog built by openDialog. Reprinting either goes straight to printTicket
 * after a Yes/No confirmation or, when the duplicate_print_flag preference is false, first needs a
 * six-character OTP that the server accepts. printTicket sends formatted text, a barcode and paper
 * commands to the printer. It then records the new print count locally and, when online, through
 * callApi, and refreshes the row. Shared preferences supply the API token and the company, bus and
 * user details printed on the receipt.
 */
package com.dorrito.pos.office.pos.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

import com.google.android.material.textfield.TextInputLayout;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.main.PrinterActivity;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.model.PosPassengerManifest;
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
 * The adapter is backed by the same list that is passed to the super constructor. Replacing an
 * element of arrobjPassngerManifest and then calling notifyDataSetChanged therefore redraws that
 * row.
 */
public class PosRecentlyBookedListAdapter extends ArrayAdapter<PosPassengerManifest> {

    private Context objContext;
    private List<PosPassengerManifest> arrobjPassngerManifest;
    /**
     * This is the source of api_token, duplicate_print_flag, schedule_flag and the company, bus
     * and user values printed on tickets. Each value is read when it is used, so a changed
     * preference takes effect without recreating the adapter.
     */
    private SharedPreferences objSharedPreferences;
    /**
     * Stores print counts keyed by ticket ID with the type "ticket". Both printTicket and callApi
     * write through insertOrUpdatePrintCountPos, whose last argument marks whether the record
     * still has to be sent.
     */
    DatabaseHelper objDatabaseHelper;

    /**
     * The list is kept by reference and shared with ArrayAdapter, so callers must not swap it for
     * another list. The resource ID only reaches the superclass, because getView inflates
     * recently_booked_list_item itself.
     */
    public PosRecentlyBookedListAdapter(@NonNull Context objContext, @LayoutRes int resource, @NonNull List<PosPassengerManifest> arrobjPassngerManifest) {
        super(objContext, resource, arrobjPassngerManifest);
        this.objContext = objContext;
        this.arrobjPassngerManifest = arrobjPassngerManifest;
        objSharedPreferences = objContext.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        objDatabaseHelper = new DatabaseHelper(objContext);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated and its four text views are cached in a ViewHolder tag only when no
        // recycled view is supplied. Recycled rows reuse the tag, so every field below must be set
        // again, or the row would show the previous passenger's data.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.recently_booked_list_item, null);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.txt_name_passenger_manifest);
            viewHolder.txtContact = (TextView) convertView.findViewById(R.id.txt_contact_passenger_manifest);
            viewHolder.txtSeatNumber = (TextView) convertView.findViewById(R.id.txt_seat_number_passenger_manifest);
            viewHolder.txtSource = (TextView) convertView.findViewById(R.id.txt_source_passenger_manifest);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final PosPassengerManifest objPassengerManifest = arrobjPassngerManifest.get(position);
        viewHolder.txtName.setText(objPassengerManifest.getStrPassengerName());
        // The txtContact view shows the ticket ID here, not the contact number.
        viewHolder.txtContact.setText(objPassengerManifest.getStrTicketId());
        viewHolder.txtSeatNumber.setText(objPassengerManifest.getStrSeatNumber());
        viewHolder.txtSource.setText(objPassengerManifest.getStrSource());

        // A new listener replaces the old one on every bind, so a recycled row opens the dialog
        // for its current position. The passenger is read from the list again at click time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog(arrobjPassngerManifest.get(position), position);
            }
        });

        return convertView;
    }

    /**
     * Builds a dialog that cannot be cancelled, showing the passenger's trip, seat and fare, so it
     * closes only through Close or a successful print. position is passed on to printTicket so
     * that the raised print count can be written back into the list.
     */
    private void openDialog(final PosPassengerManifest objPassengerManifest, final int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(objContext);
        builder.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(objContext);
        View dialogLayout = inflater.inflate(R.layout.passenger_information_dialog_pos, null);
        TextView txtTripCode = (TextView) dialogLayout.findViewById(R.id.txt_trip_code_dialog);
        TextView txtTicketId = (TextView) dialogLayout.findViewById(R.id.txt_ticket_id_dialog);
        TextView txtName = (TextView) dialogLayout.findViewById(R.id.txt_passenger_name_dialog);
        TextView txtContact = (TextView) dialogLayout.findViewById(R.id.txt_contact_number_dialog);
        TextView txtBoardingPoint = (TextView) dialogLayout.findViewById(R.id.txt_boarding_point_dialog);
        TextView txtPickUpTime = (TextView) dialogLayout.findViewById(R.id.txt_pick_up_time_dialog);
        TextView txtDroppingPoint = (TextView) dialogLayout.findViewById(R.id.txt_dropping_point_dialog);
        TextView txtDropTime = (TextView) dialogLayout.findViewById(R.id.txt_drop_time_dialog);
        TextView txtSeatNumber = (TextView) dialogLayout.findViewById(R.id.txt_seat_number_dialog);
        TextView txtTicketPrice = (TextView) dialogLayout.findViewById(R.id.txt_ticket_price_dialog);
        Button btnCall = (Button) dialogLayout.findViewById(R.id.btn_call);
        Button btnMessage = (Button) dialogLayout.findViewById(R.id.btn_message);
        Button btnPrint = (Button) dialogLayout.findViewById(R.id.btn_print);
        Button btnClose = (Button) dialogLayout.findViewById(R.id.btn_close);
        final Button btnOtpPrint = (Button) dialogLayout.findViewById(R.id.btn_otp_print);
        Button btnCheckOtp = (Button) dialogLayout.findViewById(R.id.btn_check_otp);
        final TextInputLayout inputLayoutOTP = (TextInputLayout) dialogLayout.findViewById(R.id.input_layout_print_otp);
        final EditText edtOtp = (EditText) dialogLayout.findViewById(R.id.edt_print_otp);
        final RelativeLayout relativeLayout = (RelativeLayout) dialogLayout.findViewById(R.id.relative_layout_print_otp);
        final RelativeLayout progressBarCenter = (RelativeLayout) dialogLayout.findViewById(R.id.progress_bar_center);

        builder.setView(dialogLayout);
        // The OTP entry panel starts hidden and is shown only by the OTP print button.
        relativeLayout.setVisibility(View.GONE);

        txtTripCode.setText(objPassengerManifest.getStrTripCode());
        txtTicketId.setText(objPassengerManifest.getStrTicketId());
        txtContact.setText(objPassengerManifest.getStrContactNumber());
        txtBoardingPoint.setText(objPassengerManifest.getStrBoardingPoint());
        txtName.setText(objPassengerManifest.getStrPassengerName());
        txtPickUpTime.setText(objPassengerManifest.getStrPickUpTime());
        txtDroppingPoint.setText(objPassengerManifest.getStrDroppingPoint());
        txtDropTime.setText(objPassengerManifest.getStrDropTime());
        // The seat code "ST" marks a standing passenger and is shown as text instead of a seat
        // number; the printed ticket uses the same rule.
        if (objPassengerManifest.getStrSeatNumber().equals("ST")) {
            txtSeatNumber.setText("Standing Passenger");
        } else {
            txtSeatNumber.setText(objPassengerManifest.getStrSeatNumber());
        }
        txtTicketPrice.setText(Constant.getFormattedAmount(objPassengerManifest.getStrTotal()) + " " + objPassengerManifest.getStrCurrencyTitle());

        // In this dialog Call and Message are always hidden and Close is always shown.
        btnCall.setVisibility(View.GONE);
        btnMessage.setVisibility(View.GONE);
        btnClose.setVisibility(View.VISIBLE);
        // When duplicate printing is not allowed, the direct Print button is hidden, so any
        // reprint must pass OTP validation. When it is allowed, both print buttons keep the
        // visibility set in the layout.
        if(!objSharedPreferences.getBoolean("duplicate_print_flag",false)){
            btnPrint.setVisibility(View.GONE);
            btnOtpPrint.setVisibility(View.VISIBLE);
        }

        // The dialog is created before the listeners are attached so that they can dismiss it;
        // every listener below captures this instance.
        final AlertDialog dialog = builder.create();

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // Clears the OTP error as soon as the text changes, so the message from a rejected code
        // does not stay after the user edits it.
        edtOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                inputLayoutOTP.setErrorEnabled(false);
            }
        });

        // Needs a network connection and exactly six characters before sending; only the length is
        // checked, not whether the characters are digits. The request posts ticketId, otp and
        // printType "bookingReceipt" as JSON together with the stored API token.
        btnCheckOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constant.isNetworkAvailable(objContext)) {
                    if (edtOtp.getText().toString().length() == 6) {
                        // The centre progress overlay stays visible until onResponse or onFailure
                        // hides it.
                        progressBarCenter.setVisibility(View.VISIBLE);
                        try {
                            JSONObject param = new JSONObject().put("ticketId", objPassengerManifest.getStrTicketId())
                                    .put("otp", edtOtp.getText().toString()).put("printType", "bookingReceipt");
                            System.out.println("Final Param=>" + param.toString());
                            RequestBody body = RequestBody.create(MediaType.parse("application/json"), param.toString());
                            PosCallApi objPosCallApi = RetrofitClient.getClient().create(PosCallApi.class);
                            // The token is sent exactly as stored, or as an empty string when none
                            // is saved.
                            Call<ResponseBody> call = objPosCallApi.validatePrintOTPPos(objSharedPreferences.getString("api_token", ""), body);
                            call.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    try {
                                        // The overlay is hidden first, so it is cleared on every
                                        // response, including one that then fails to parse.
                                        progressBarCenter.setVisibility(View.GONE);
                                        String strResponse = Constant.getParseResponse(objContext, response);
                                        JSONObject objJsonResponse = new JSONObject(strResponse);
                                        // When isSuccess is true the ticket is printed before the
                                        // dialog is dismissed. When it is false, the server's
                                        // message is shown as the input error and the dialog stays
                                        // open for another try.
                                        if (objJsonResponse.getBoolean("isSuccess")) {
                                            Toast.makeText(objContext, objJsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                            relativeLayout.setVisibility(View.GONE);
                                            printTicket(objPassengerManifest, position);
                                            dialog.dismiss();
                                        } else {
                                            inputLayoutOTP.setError(objJsonResponse.getString("message"));
                                        }

                                    } catch (JSONException e) {
                                        // This catch runs for a reply that is not valid JSON or
                                        // lacks isSuccess or message; the user just sees a generic
                                        // retry toast.
                                        e.printStackTrace();
                                        Toast.makeText(objContext, "Please try again later", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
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
            public void onClick(View v) {
                // Swaps the OTP print button for the OTP entry panel; the button does not come
                // back while this dialog is open.
                btnOtpPrint.setVisibility(View.GONE);
                relativeLayout.setVisibility(View.VISIBLE);
            }
        });

        // The direct reprint asks for confirmation first. Yes closes both the confirmation and the
        // details dialog before printTicket runs, so printing happens with no dialog on screen.
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(objContext);
                alertDialogBuilder.setMessage("Are you sure,want to print ticket?");
                alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        dialog.dismiss();
                        printTicket(objPassengerManifest, position);
                    }
                });
                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
        dialog.show();
    }

    /**
     * Prints a receipt for the passenger and then raises its print count. Everything depends on
     * the first alignment command being sent successfully; if that send fails, nothing is printed
     * and the count is unchanged. position must index this passenger in the adapter list. Only
     * UnsupportedEncodingException is caught here, so runtime errors from the string splits below
     * reach the click handler.
     */
    public void printTicket(PosPassengerManifest objPassengerManifest, int position) {
        try {
            // Command.ESC_Align and Command.GS_ExclamationMark are shared static arrays. Index 2
            // is overwritten to choose the parameter before each send, so every block here sets it
            // explicitly instead of relying on an earlier value.
            Command.ESC_Align[2] = 0x01;
            if (PrinterActivity.SendDataByte(objContext, Command.ESC_Align)) {
                PrinterActivity.SendDataByte(objContext, Command.FS_NV);
                Command.ESC_Align[2] = 0x01;
                PrinterActivity.SendDataByte(objContext, Command.ESC_Align);

                StringBuilder builderHeader = new StringBuilder();
                builderHeader.append("\n").append(objSharedPreferences.getString("company_name", "")).append("\n");

                StringBuilder builderContact = new StringBuilder();
                builderContact.append("Email   :").append(objSharedPreferences.getString("company_email", "")).append("\n");
                // The phone line is printed only when a company phone is stored, while the email
                // line is printed even when it is empty.
                if (objSharedPreferences.getString("company_phone", "").length() > 0) {
                    builderContact.append("Phone No.:").append(objSharedPreferences.getString("company_phone", "")).append("\n");
                }

                String strDiscount = "0.00";
                // Only the literal string "null" is replaced by "0.00"; any other value, including
                // an empty one, is printed as it is.
                if (objPassengerManifest.getStrDiscount().equals("null")) {
                    strDiscount = "0.00";
                } else {
                    strDiscount = objPassengerManifest.getStrDiscount();
                }
                String strTripTime = "";
                // Uses the departure time when it is not blank. Otherwise it takes the text before
                // the first '-' in the booking time, for example "09:30 AM - 10:15 AM" gives
                // "09:30 AM". The result feeds the report and departure time lines.
                if (objPassengerManifest.getStrDepartureTime().trim().length() > 0) {
                    strTripTime = objPassengerManifest.getStrDepartureTime();
                } else {
                    strTripTime = objPassengerManifest.getStrBookingTime().split("-")[0].trim();
                }
                StringBuilder builderBody = new StringBuilder();
                builderBody.append("BOOKING REF     : ").append(objPassengerManifest.getStrBookingReference()).append("\n");
                // The booking date-time must hold a yyyy-MM-dd date, a space, and then a time:
                // index 0 is the date and index 1 is the time. Without a space, split(" ")[1]
                // throws ArrayIndexOutOfBoundsException, which the catch below does not handle.
                builderBody.append("Booking Date    : ").append(Constant.getAppFormatDate("yyyy-MM-dd", objPassengerManifest.getStrBookingDateTime().split(" ")[0])).append("\n");
                builderBody.append("Booking Time    : ").append(objPassengerManifest.getStrBookingDateTime().split(" ")[1]).append("\n");
                builderBody.append("--------------------------------\n");
                builderBody.append("TICKET NUMBER  : ").append(objPassengerManifest.getStrTicketId()).append("\n");
                builderBody.append("PASSENGER      : ").append(objPassengerManifest.getStrPassengerName()).append("\n");
                builderBody.append("Tell No        : ").append(objPassengerManifest.getStrContactNumber()).append("\n");
                builderBody.append("Travel Date    : ").append(Constant.getAppFormatDate("yyyy-MM-dd", objPassengerManifest.getStrBookingDateTime().split(" ")[0])).append("\n");
                if (objPassengerManifest.getStrSeatNumber().equals("ST")) {
                    builderBody.append("Seat No        : Standing Passenger\n");
                } else {
                    builderBody.append("Seat No        : ").append(objPassengerManifest.getStrSeatNumber()).append("\n");
                }
                builderBody.append("--------------------------------\n");
                builderBody.append("Journey         : ").append(objPassengerManifest.getStrSource() + " TO " + objPassengerManifest.getStrDestination()).append("\n");
                builderBody.append("Bus Number      : ").append(objSharedPreferences.getString("bus_register_number", "")).append("\n");
                // schedule_flag defaults to true, so the times are printed unless the preference
                // is stored as false. In that case both time lines show "--". The report time
                // comes from Constant.getThirtyMinuteBeforeTime applied to the trip time.
                if (objSharedPreferences.getBoolean("schedule_flag", true)) {
                    builderBody.append("Report Time     : ").append(Constant.getThirtyMinuteBeforeTime(strTripTime, "hh:mm a")).append("\n");
                    builderBody.append("Departure Time  : ").append(Constant.getAppFormattedTime(strTripTime, "hh:mm a")).append("\n");
                } else {
                    builderBody.append("Report Time     : ").append("--").append("\n");
                    builderBody.append("Departure Time  : ").append("--").append("\n");
                }
                builderBody.append("Discount Amount : ").append(Constant.getFormattedAmount(strDiscount)).append("\n");
                // The luggage line appears only for a positive total, and the float is converted
                // to a string before formatting.
                if (objPassengerManifest.getFltLuggageTotal() > 0) {
                    builderBody.append("Luggage Amount  : ").append(Constant.getFormattedAmount(String.valueOf(objPassengerManifest.getFltLuggageTotal()))).append("\n");
                }
                builderBody.append("Fare Price      : ").append(Constant.getFormattedAmount(objPassengerManifest.getStrTotal())).append(" ").append(objPassengerManifest.getStrCurrencyTitle()).append("\n");
                builderBody.append("--------------------------------\n");
                builderBody.append("Booked By    : ").append(objSharedPreferences.getString("user_name", "")).append("\n");
                builderBody.append("Branch       : ").append(objSharedPreferences.getString("company_branch", "")).append("\n");
                builderBody.append("Printed Time : ").append(DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss")).append("\n");
                builderBody.append("--------------------------------\n");

                String strPrintCount = "";
                // A passenger printed at least once gets a DUPLICATE line built from the current
                // count through Constant.numberToWord; a first print has no such line. The same
                // test at the send step keeps the log and the paper in step.
                if (objPassengerManifest.getIntPrintCount() >= 1) {
                    strPrintCount = "DUPLICATE" + Constant.numberToWord(objPassengerManifest.getIntPrintCount()) + "\n--------------------------------\n";
                }

                // builderFooter is only logged. The footer that is actually sent below is written
                // again as literals, so any text change must be made in both places for the log to
                // match the print.
                StringBuilder builderFooter = new StringBuilder();
                builderFooter.append("INSTRUCTIONS\n--------------------------------\n");
                builderFooter.append("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n\n");
                builderFooter.append("--------Powered By Nexora--------\n\n");
                // The whole receipt is echoed to standard output, in print order, before any
                // receipt text is sent.
                System.out.println("=============Final Ticket===========");
                System.out.println(builderHeader.toString());
                System.out.println(builderContact.toString());
                System.out.println("Bus Ticket Receipt\n--------------------------------\n");
                System.out.println(builderBody.toString());
                System.out.println(strPrintCount);
                System.out.println(builderFooter.toString());

                // The company-name header is sent with GS_ExclamationMark parameter 0x11. The
                // parameter is set back to 0 before the contact lines so that all later text uses
                // 0. All text is encoded as GBK; if that charset is unsupported, the exception
                // stops printing partway through the receipt.
                Command.GS_ExclamationMark[2] = 0x11;
                PrinterActivity.SendDataByte(objContext, Command.GS_ExclamationMark);
                PrinterActivity.SendDataByte(objContext, builderHeader.toString().getBytes("GBK"));
                Command.ESC_Align[2] = 0x00;
                PrinterActivity.SendDataByte(objContext, Command.ESC_Align);

                Command.GS_ExclamationMark[2] = 00;
                PrinterActivity.SendDataByte(objContext, Command.GS_ExclamationMark);
                PrinterActivity.SendDataByte(objContext, builderContact.toString().getBytes("GBK"));

                Command.ESC_Align[2] = 0x01;
                PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                PrinterActivity.SendDataByte(objContext, "Bus Ticket Receipt\n--------------------------------\n".getBytes("GBK"));
                Command.ESC_Align[2] = 00;
                PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                // Body text goes out with alignment parameter 0x00. The receipt title before it,
                // and the duplicate line, barcode and footer after it, use 0x01.
                PrinterActivity.SendDataByte(objContext, builderBody.toString().getBytes("GBK"));

                if (objPassengerManifest.getIntPrintCount() >= 1) {
                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                    PrinterActivity.SendDataByte(objContext, strPrintCount.getBytes("GBK"));
                }

                // The barcode encodes the ticket ID; the three numeric arguments are passed to
                // PrinterCommand.getBarCommand unchanged.
                byte[] bcdBytes = PrinterCommand.getBarCommand(objPassengerManifest.getStrTicketId(), 0, 3, 6);
                Command.ESC_Align[2] = 0x01;
                PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                PrinterActivity.SendDataByte(objContext, bcdBytes);


                Command.ESC_Align[2] = 0x01;
                PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                PrinterActivity.SendDataByte(objContext, "INSTRUCTIONS\n--------------------------------".getBytes("GBK"));
                PrinterActivity.SendDataByte(objContext, "By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n".getBytes("GBK"));
                PrinterActivity.SendDataByte(objContext, "--------Powered By Nexora--------\n\n".getBytes("GBK"));

                // The feed, cut and init commands end the job, in that order, after all content
                // has been sent.
                PrinterActivity.SendDataByte(objContext, PrinterCommand.POS_Set_PrtAndFeedPaper(30));
                PrinterActivity.SendDataByte(objContext, PrinterCommand.POS_Set_Cut(1));
                PrinterActivity.SendDataByte(objContext, PrinterCommand.POS_Set_PrtInit());
                // The last argument is false when the count was just posted and true when offline.
                // If that post later fails, callApi stores the print for the next sync.
                if (Constant.isNetworkAvailable(objContext)) {
                    // callApi must run before setIntPrintCount below, because it computes the new
                    // count as the current count plus one. Reversing the order would record one
                    // print too many.
                    callApi(objPassengerManifest);
                    objDatabaseHelper.insertOrUpdatePrintCountPos(objPassengerManifest.getStrTicketId(), objPassengerManifest.getIntPrintCount() + 1, "ticket", false);
                } else {
                    objDatabaseHelper.insertOrUpdatePrintCountPos(objPassengerManifest.getStrTicketId(), objPassengerManifest.getIntPrintCount() + 1, "ticket", true);
                }
                // The in-memory count is raised after the local record is written, so the row and
                // any later print in this session see the new value. For example, a count of 0
                // becomes 1, and the next print then carries the DUPLICATE line.
                objPassengerManifest.setIntPrintCount(objPassengerManifest.getIntPrintCount() + 1);
                arrobjPassngerManifest.set(position, objPassengerManifest);
                notifyDataSetChanged();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a single-entry JSON array recording one ticket print, stamped with the device's local
     * time. A failed or rejected call stores the print in the local print count table, so it is
     * sent again with the next sync.
     */
    private void callApi(PosPassengerManifest objPassengerManifest) {
        // The network is checked again even though printTicket already did so, which means the
        // method does nothing while offline.
        if (Constant.isNetworkAvailable(objContext)) {
            try {
                final String strTicketId = objPassengerManifest.getStrTicketId();
                // The ticket ID and new count are captured as finals before the asynchronous call,
                // so the callbacks store those values even if the passenger object changes in the
                // meantime. For example, a passenger with count 2 is saved locally as 3 if the
                // call fails.
                final int intPrintCount = objPassengerManifest.getIntPrintCount() + 1;
                JSONArray array = new JSONArray();
                JSONObject object = new JSONObject().put("ticketId", objPassengerManifest.getStrTicketId())
                        .put("type", "ticket").put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                array.put(object);
                System.out.println("Final Params==>" + array.toString());
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), array.toString());
                PosCallApi objPosCallApi = RetrofitClient.getClient().create(PosCallApi.class);
                // Only the HTTP status of the reply is used; its body is never read.
                Call<ResponseBody> call = objPosCallApi.getPrintCountPos(objSharedPreferences.getString("api_token", ""), body);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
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
     * Holds the four row views, looked up once when the row is inflated and stored as the row's
     * tag.
     */
    private static class ViewHolder {
        TextView txtName;
        TextView txtContact;
        TextView txtSeatNumber;
        TextView txtSource;
    }
}
