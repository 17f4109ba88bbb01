/*
 * Shows passenger manifest rows whose colors follow each passenger's check-in and check-out flags,
 * and opens a details dialog when a row is tapped. The dialog can open the extra luggage screen
 * and can print a ticket, either directly or, without print permission, after the server accepts a
 * six-digit OTP. Every print first hands a receipt table to printSmackSdkTicket. When
 * getSmitPrinterStatus is true that job is started; otherwise printTicket tries the
 * mobiWirePrinter, then printInterfaceService, then byte commands sent through PrinterActivity.
 * Each path that prints calls callApi, raises the passenger's print count and refreshes the list,
 * so the next receipt carries a duplicate label.
 */
package com.dorrito.pos.office.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.main.ExtraLuggageActivity;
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

/**
 * This class and ArrayAdapter hold the same list object, so a set() on arrobjPassngerManifest
 * changes what the adapter draws once notifyDataSetChanged runs.
 */
public class PassengerManifestAdapter extends ArrayAdapter<PassengerManifest> {

    /**
     * Used to inflate layouts, build AlertDialogs, show toasts, start activities and check the
     * network, so it has to be a context that can host dialogs.
     */
    private Context objContext;
    /**
     * The print paths replace the entry at the tapped position after raising its print count.
     * getView and the row click both read entries from this list by position.
     */
    private List<PassengerManifest> arrobjPassngerManifest;
    /**
     * When false, openDialog hides the direct print button and shows the OTP print button instead.
     */
    private boolean boolPrintPermission;
    /**
     * Opened once on the "pos_office_preferences" file in private mode. The receipts read company
     * name, phone, branch, terms, user name and the is_shuttle flag from it, with empty text or 0
     * when a key is missing.
     */
    private SharedPreferences objSharedPreferences;
    /**
     * May be null; printSmackSdkTicket then returns at once and getSmitPrinterStatus returns
     * false, so every print falls through to printTicket.
     */
    private SmitPrinter smitPrinter;
    /**
     * When true, the extra luggage button stays hidden whatever boolExtraLuggagePermission says.
     */
    private boolean boolPreviousDate;
    /**
     * Passed unchanged to ExtraLuggageActivity as the "tripId" extra.
     */
    private int intTripId;
    /**
     * Lets the extra luggage button show for passengers not yet checked out, as long as
     * boolPreviousDate is false.
     */
    private boolean boolExtraLuggagePermission;

    /**
     * Second back end in printTicket, tried only when the mobiWirePrinter is not ready. When it is
     * null, printing goes to the byte-command path.
     */
    private PrinterInterface printInterfaceService;
    /**
     * First back end in printTicket. printTicket queries it before any other check and with no
     * null test, so it must be non-null whenever printTicket runs.
     */
    private Printer mobiWirePrinter;

    /**
     * Keeps every argument in a field; the same list reference also goes to ArrayAdapter through
     * super.
     */
    public PassengerManifestAdapter(@NonNull Context context, @LayoutRes int resource,
                                    @NonNull List<PassengerManifest> objects, boolean boolPrint,
                                    SmitPrinter smitPrinter, boolean boolPreviousDate, int intTripId,
                                    boolean boolExtraLuggagePermission, Printer mobiWirePrinter,
                                    PrinterInterface printInterfaceService) {
        super(context, resource, objects);
        this.objContext = context;
        this.arrobjPassngerManifest = objects;
        this.boolPrintPermission = boolPrint;
        this.objSharedPreferences = objContext.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        this.smitPrinter = smitPrinter;
        this.boolPreviousDate = boolPreviousDate;
        this.intTripId = intTripId;
        this.boolExtraLuggagePermission = boolExtraLuggagePermission;
        this.mobiWirePrinter = mobiWirePrinter;
        this.printInterfaceService = printInterfaceService;
    }

    /**
     * Cached in each row's tag so a recycled row can reuse its views without calling findViewById
     * again.
     */
    private static class ViewHolder {
        LinearLayout linearLayout;
        TextView txtName;
        TextView txtContact;
        TextView txtSeatNumber;
        TextView txtSource;
        TextView txtDestination;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;

        // A new row is inflated and its holder stored with setTag. A recycled row gives its holder
        // back through getTag, which works only because the setTag call ran when that row was
        // first built.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) objContext.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.passenger_manifest_list_item, null);

            holder.linearLayout = convertView.findViewById(R.id.linear_layout_passenger_info);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_name_passenger_manifest);
            holder.txtContact = (TextView) convertView.findViewById(R.id.txt_contact_passenger_manifest);
            holder.txtSeatNumber = (TextView) convertView.findViewById(R.id.txt_seat_number_passenger_manifest);
            holder.txtSource = (TextView) convertView.findViewById(R.id.txt_source_passenger_manifest);
            holder.txtDestination = (TextView) convertView.findViewById(R.id.txt_destination_passenger_manifest);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PassengerManifest passengerManifest = arrobjPassngerManifest.get(position);

        holder.txtName.setText(passengerManifest.getStrPassengerName());
        // The contact column shows the ticket id, not the contact number.
        holder.txtContact.setText(passengerManifest.getStrTicketId());
        holder.txtSeatNumber.setText(passengerManifest.getStrSeatNumber());
        holder.txtSource.setText(passengerManifest.getStrSource());
        holder.txtDestination.setText(passengerManifest.getStrDestination());

        // Flags (0,0) give a light row with dark text; (1,0) and (1,1) each set their own
        // background with white text. Any other pair, such as check-out 1 with check-in 0, sets no
        // colors, so a recycled row keeps the colors of the row it last showed.
        if (passengerManifest.getIntCheckIn() == 0 && passengerManifest.getIntCheckOut() == 0) {
            holder.linearLayout.setBackgroundColor(Color.parseColor("#fafafa"));
            holder.txtName.setTextColor(Color.parseColor("#111111"));
            holder.txtContact.setTextColor(Color.parseColor("#111111"));
            holder.txtSeatNumber.setTextColor(Color.parseColor("#111111"));
            holder.txtSource.setTextColor(Color.parseColor("#111111"));
            holder.txtDestination.setTextColor(Color.parseColor("#111111"));
        } else if (passengerManifest.getIntCheckIn() == 1 && passengerManifest.getIntCheckOut() == 0) {
            holder.linearLayout.setBackgroundColor(Color.parseColor("#1ab21a"));
            holder.txtName.setTextColor(Color.parseColor("#ffffff"));
            holder.txtContact.setTextColor(Color.parseColor("#ffffff"));
            holder.txtSeatNumber.setTextColor(Color.parseColor("#ffffff"));
            holder.txtSource.setTextColor(Color.parseColor("#ffffff"));
            holder.txtDestination.setTextColor(Color.parseColor("#ffffff"));
        } else if (passengerManifest.getIntCheckIn() == 1 && passengerManifest.getIntCheckOut() == 1) {
            holder.linearLayout.setBackgroundColor(Color.parseColor("#DC291E"));
            holder.txtName.setTextColor(Color.parseColor("#ffffff"));
            holder.txtContact.setTextColor(Color.parseColor("#ffffff"));
            holder.txtSeatNumber.setTextColor(Color.parseColor("#ffffff"));
            holder.txtSource.setTextColor(Color.parseColor("#ffffff"));
            holder.txtDestination.setTextColor(Color.parseColor("#ffffff"));
        }

        // Passenger information dialog
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the list entry when the row is tapped, so a print-count change written
                // back by an earlier print is already in the dialog.
                openDialog(arrobjPassngerManifest.get(position), position);
            }
        });

        return convertView;
    }

    /**
     * Builds the details dialog for one passenger. Every button listener closes over
     * passengerManifest and position, and the print listeners use position to write the updated
     * entry back into the list.
     */
    private void openDialog(final PassengerManifest passengerManifest, final int position) {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(objContext);

        View view = LayoutInflater.from(objContext).inflate(R.layout.passenger_information_dialog, null);

        final RelativeLayout progressBarCenter = view.findViewById(R.id.progress_bar_center);
        final TextView txtStatus = view.findViewById(R.id.txt_status_dialog);
        final TextView txtTripCode = view.findViewById(R.id.txt_trip_code_dialog);
        final TextView txtTicketId = view.findViewById(R.id.txt_ticket_id_dialog);
        final TextView txtTravelDate = view.findViewById(R.id.txt_travel_date_dialog);
        final TextView txtPassengerName = view.findViewById(R.id.txt_passenger_name_dialog);
        final TextView txtContactNumber = view.findViewById(R.id.txt_contact_number_dialog);
        final TextView txtBoardingPoint = view.findViewById(R.id.txt_boarding_point_dialog);
        final TextView txtPickUpTime = view.findViewById(R.id.txt_pick_up_time_dialog);
        final TextView txtDroppingPoint = view.findViewById(R.id.txt_dropping_point_dialog);
        final TextView txtDropTime = view.findViewById(R.id.txt_drop_time_dialog);
        final TextView txtSeatNumber = view.findViewById(R.id.txt_seat_number_dialog);
        final TextView txtTicketPrice = view.findViewById(R.id.txt_ticket_price_dialog);

        final Button btnCall = view.findViewById(R.id.btn_call);
        final Button btnMessage = view.findViewById(R.id.btn_message);
        final Button btnPrint = view.findViewById(R.id.btn_print);
        final Button btnOtpPrint = view.findViewById(R.id.btn_otp_print);

        final Button btnCheckOtp = view.findViewById(R.id.btn_check_otp);

        final TextInputLayout inputLayoutOTP = view.findViewById(R.id.input_layout_print_otp);
        final EditText edtOtp = view.findViewById(R.id.edt_print_otp);

        final RelativeLayout relativeLayoutOtp = view.findViewById(R.id.relative_layout_print_otp);

        builder.setView(view);

        // The call button is hidden for every passenger in this dialog.
        btnCall.setVisibility(View.GONE);

        // The extra luggage button shows only when boolPreviousDate is false,
        // boolExtraLuggagePermission is true and the check-out flag is not 1. For example, with
        // permission, check-out 0 shows it and check-out 1 hides it.
        if (boolPreviousDate) {
            btnMessage.setVisibility(View.GONE);
        } else if (boolExtraLuggagePermission) {
            if (passengerManifest.getIntCheckOut() == 1) {
                btnMessage.setVisibility(View.GONE);
            } else {
                btnMessage.setVisibility(View.VISIBLE);
            }
        } else {
            btnMessage.setVisibility(View.GONE);
        }

        // OTP entry starts hidden; only the OTP print button's listener reveals it.
        relativeLayoutOtp.setVisibility(View.GONE);

        // The status label always says "Confirmed". The print buttons check getStrStatus on their
        // own before printing.
        txtStatus.setText("Confirmed");
        txtTripCode.setText(passengerManifest.getStrTripCode());
        txtTicketId.setText(passengerManifest.getStrTicketId());
        // Takes the text before the first space of the travel date-time and passes it to
        // Constant.getAppFormatDate with the "yyyy-MM-dd" pattern.
        txtTravelDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", passengerManifest.getStrTravelDateTime().split(" ")[0]));
        txtContactNumber.setText(passengerManifest.getStrContactNumber());
        txtBoardingPoint.setText(passengerManifest.getStrBoardingPoint());
        txtPassengerName.setText(passengerManifest.getStrPassengerName());
        txtPickUpTime.setText(passengerManifest.getStrPickUpTime());
        txtDroppingPoint.setText(passengerManifest.getStrDroppingPoint());
        txtDropTime.setText(passengerManifest.getStrDropTime());

        // The seat code "ST" is shown as a standing passenger; any other seat text is shown as is.
        if (passengerManifest.getStrSeatNumber().equals("ST")) {
            txtSeatNumber.setText("Standing Passenger");
        } else {
            txtSeatNumber.setText(passengerManifest.getStrSeatNumber());
        }

        // Payment method "foc", in any letter case, shows a zero price in the passenger's currency
        // instead of the total.
        if (passengerManifest.getStrPaymentMethod().equalsIgnoreCase("foc")) {
            txtTicketPrice.setText(Constant.getFormattedAmount("0") + " " + passengerManifest.getStrCurrencyTitle());
        } else {
            txtTicketPrice.setText(Constant.getFormattedAmount(passengerManifest.getStrTotal()) + " "
                    + passengerManifest.getStrCurrencyTitle());
        }

        // Without print permission, the OTP print button replaces the direct print button. With
        // permission, both buttons keep the visibility set in the layout.
        if (!boolPrintPermission) {
            btnPrint.setVisibility(View.GONE);
            btnOtpPrint.setVisibility(View.VISIBLE);
        }

        // Created before the listeners are set so they can cancel or dismiss it.
        final AlertDialog dialog = builder.create();

        // Calling passenger
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // Fills a tel: URI with the contact number; ACTION_DIAL opens the dialer with the
                // number and does not place the call itself.
                intent.setData(Uri.parse("tel:" + passengerManifest.getStrContactNumber()));
                objContext.startActivity(intent);
                dialog.cancel();
            }
        });

        // Open extra luggage screen for the passenger
        btnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog, then starts the extra luggage screen with the passenger
                // object as "data", which putExtra accepts as Serializable or Parcelable, and the
                // trip id.
                dialog.cancel();

                Intent intent = new Intent(objContext, ExtraLuggageActivity.class);
                intent.putExtra("data", passengerManifest);
                intent.putExtra("tripId", intTripId);
                objContext.startActivity(intent);
            }
        });
        // The listeners added after show still take effect, because they are attached to views
        // inside the dialog that is already showing.
        dialog.show();

        // Clear the OTP error while typing
        edtOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit removes the error left by a failed OTP check.
                inputLayoutOTP.setErrorEnabled(false);
            }
        });

        btnCheckOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline taps only show a toast; nothing is sent and the spinner stays hidden.
                if (Constant.isNetworkAvailable(objContext)) {
                    // Only the length is checked here. For example, "12a456" is sent and the
                    // server decides, while "12345" gets the local error.
                    if (edtOtp.getText().toString().length() == 6) {
                        progressBarCenter.setVisibility(View.VISIBLE);

                        try {
                            // The body carries the ticket id, the typed OTP and the fixed print
                            // type "bookingReceipt".
                            JSONObject objJSONObject = new JSONObject()
                                    .put("ticketId", passengerManifest.getStrTicketId())
                                    .put("otp", edtOtp.getText().toString())
                                    .put("printType", "bookingReceipt");

                            System.out.println("Final Param=>" + objJSONObject.toString());

                            RequestBody body = RequestBody.create(MediaType.parse("application/json"), objJSONObject.toString());

                            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);

                            // enqueue runs the request off the main thread, and Retrofit on
                            // Android delivers the callbacks on the main thread, so the views can
                            // be touched inside them.
                            Call<ResponseBody> objCall = objCallApi.validatePrintOTP(Constant.getApiHeader(objContext), body);

                            objCall.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    try {
                                        // The spinner is hidden first so that it goes away on
                                        // every response, including one that fails to parse.
                                        progressBarCenter.setVisibility(View.GONE);

                                        // Constant.getParseResponse turns the response into text.
                                        // A missing "isSuccess" or "message" key throws a
                                        // JSONException that the catch below logs, leaving the
                                        // dialog open with no message.
                                        String strParseResponse = Constant.getParseResponse(objContext, response);
                                        JSONObject objJsonObject = new JSONObject(strParseResponse);

                                        // On success: toast, hide the OTP input, run the same
                                        // print sequence as the direct print button, then dismiss.
                                        // A JSONException from printSmackSdkTicket jumps straight
                                        // to the catch, so the fallback printing and the dismiss
                                        // are skipped.
                                        if (objJsonObject.getBoolean("isSuccess")) {
                                            Toast.makeText(objContext, objJsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                                            relativeLayoutOtp.setVisibility(View.GONE);

                                            printSmackSdkTicket(passengerManifest, position);

                                            // Same branch as the direct print button: start the
                                            // queued job and record it, or hand the print to
                                            // printTicket.
                                            if (getSmitPrinterStatus()) {
                                                smitPrinter.setGray((byte) 0x0F);
                                                smitPrinter.beginPrint();

                                                callApi(passengerManifest);

                                                passengerManifest.setIntPrintCount(passengerManifest.getIntPrintCount() + 1);
                                                arrobjPassngerManifest.set(position, passengerManifest);
                                                notifyDataSetChanged();
                                            } else {
                                                printTicket(passengerManifest, position);
                                            }

                                            dialog.dismiss();

                                        } else {
                                            // The server's message is shown as the field error;
                                            // the text watcher clears it on the next edit.
                                            inputLayoutOTP.setError(objJsonObject.getString("message"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    // On a transport failure the OTP input stays visible so the
                                    // user can try again.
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

        // Show OTP input
        btnOtpPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only status "confirmed", in any letter case, can reveal OTP entry; any other
                // status gets a toast.
                if (passengerManifest.getStrStatus().equalsIgnoreCase("confirmed")) {
                    btnOtpPrint.setVisibility(View.GONE);
                    relativeLayoutOtp.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(objContext, "You can not print reserve ticket.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Print Ticket
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same status rule as the OTP print button, followed by a yes/no confirmation
                // before anything is printed.
                if (passengerManifest.getStrStatus().equalsIgnoreCase("confirmed")) {
                    AlertDialog.Builder objBuilder = new AlertDialog.Builder(objContext);
                    objBuilder.setMessage("Are you sure,want to print ticket?");
                    objBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Both dialogs close before printing starts, so no dialog stays open
                            // while the printer works.
                            dialogInterface.dismiss();
                            dialog.dismiss();

                            try {
                                // Queues the table receipt first. Here a JSONException is only
                                // logged, so the check below still runs.
                                printSmackSdkTicket(passengerManifest, position);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // When getSmitPrinterStatus is true, sets the gray level, starts the
                            // queued job, reports the print and raises the count. Otherwise
                            // printTicket prints. If smitPrinter is non-null but getStatus throws,
                            // the table has already been handed to it and printTicket still runs.
                            if (getSmitPrinterStatus()) {
                                smitPrinter.setGray((byte) 0x0F);
                                smitPrinter.beginPrint();

                                callApi(passengerManifest);

                                // The count rises after printing, so each receipt shows the count
                                // from before it. A count of 0 prints with no duplicate label and
                                // becomes 1; the next print carries "DUPLICATE" followed by
                                // Constant.numberToWord(1).
                                passengerManifest.setIntPrintCount(passengerManifest.getIntPrintCount() + 1);
                                arrobjPassngerManifest.set(position, passengerManifest);
                                notifyDataSetChanged();
                            } else {
                                printTicket(passengerManifest, position);
                            }
                        }
                    });

                    objBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

                    objBuilder.create().show();
                } else {
                    Toast.makeText(objContext, "You can not print reserve ticket.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns false when smitPrinter is null or getStatus throws. A status call that returns
     * normally yields true whatever getStatus reports.
     */
    private boolean getSmitPrinterStatus() {
        // Starts from the null test. The value getStatus returns is ignored; only an exception
        // turns the result false.
        boolean smitStatus = smitPrinter != null;
        try {
            if (smitPrinter != null) {
                System.out.println("Final print=>" + smitPrinter.toString());
                smitPrinter.getStatus();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            smitStatus = false;
        }

        return smitStatus;
    }

    /**
     * Builds the receipt as Smit table rows and submits it, and does nothing when smitPrinter is
     * null. Callers decide when to call beginPrint. A JSONException while building is passed to
     * the caller.
     */
    public void printSmackSdkTicket(PassengerManifest passengerInfo, int position) throws JSONException {
        if (smitPrinter == null) {
            return;
        }

        try {
            // Registers the ticket-id image under "barcode.jpg", the name getImageRow uses near
            // the end of the table. If a WriterException is logged here, the table still refers to
            // that name.
            smitPrinter.addImage("barcode.jpg", Constant.textToImage(passengerInfo.getStrTicketId(), 200, 200));
        } catch (WriterException e) {
            e.printStackTrace();
        }

        String strPickUpTime = "";

        // An empty pick-up time falls back to the text before the first '-' of the booking time.
        // For example, "09:00 AM - 10:00 AM" gives "09:00 AM".
        if (passengerInfo.getStrPickUpTime().length() > 0) {
            strPickUpTime = passengerInfo.getStrPickUpTime();
        } else {
            strPickUpTime = passengerInfo.getStrBookingTime().split("-")[0].trim();
        }

        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        // Title rows come from Constant.getTitleRow with text, a pixel size and a 1 or 0 flag;
        // label/value rows come from Constant.getTableRow.
        jsonArray.put(Constant.getTitleRow(objSharedPreferences.getString("company_name", ""), "28px", 1));
        jsonArray.put(Constant.getTableRow("Phone No. :", objSharedPreferences.getString("company_phone", "")));
        jsonArray.put(Constant.getTitleRow("Bus Ticket Receipt", "24px", 1));
        jsonArray.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
        jsonArray.put(Constant.getTableRow("BOOKING REF :", passengerInfo.getStrBookingReference()));
        // The booking date-time must contain a space, or split(" ")[1] throws
        // ArrayIndexOutOfBoundsException. Neither this method nor either caller catches that
        // exception.
        jsonArray.put(Constant.getTableRow("Booking Date :", Constant.getAppFormatDate("yyyy-MM-dd", passengerInfo.getStrBookingDateTime().split(" ")[0])));
        jsonArray.put(Constant.getTableRow("Booking Time :", passengerInfo.getStrBookingDateTime().split(" ")[1]));
        jsonArray.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
        jsonArray.put(Constant.getTableRow("TICKET # :", passengerInfo.getStrTicketId()));
        jsonArray.put(Constant.getTableRow("PASSENGER :", passengerInfo.getStrPassengerName()));
        jsonArray.put(Constant.getTableRow("Tell No :", passengerInfo.getStrContactNumber()));

        // An is_shuttle value of 0, also the default when the key is missing, adds the travel date
        // row.
        if (objSharedPreferences.getInt("is_shuttle", 0) == 0) {
            jsonArray.put(Constant.getTableRow("Travel Date :", Constant.getAppFormatDate("yyyy-MM-dd", passengerInfo.getStrTravelDateTime().split(" ")[0])));
        }

        if (passengerInfo.getStrSeatNumber().equals("ST")) {
            jsonArray.put(Constant.getTableRow("Seat No :", "Standing Passenger"));
        } else {
            jsonArray.put(Constant.getTableRow("Seat No :", passengerInfo.getStrSeatNumber()));
        }

        jsonArray.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
        jsonArray.put(Constant.getTableRow("Bus Number :", passengerInfo.getStrBusTitle()));
        jsonArray.put(Constant.getTitleRow(passengerInfo.getStrSource() + " TO " + passengerInfo.getStrDestination(), "18px", 1));

        // Only scheduled trips get a report time from Constant.getThirtyMinuteBeforeTime and a
        // departure time from Constant.getAppFormattedTime, both built from the chosen pick-up
        // time with the "hh:mm a" pattern.
        if (passengerInfo.isBoolSchedule()) {
            jsonArray.put(Constant.getTableRow("Report Time :", Constant.getThirtyMinuteBeforeTime(strPickUpTime, "hh:mm a")));
            jsonArray.put(Constant.getTableRow("Departure Time :", Constant.getAppFormattedTime(strPickUpTime, "hh:mm a")));
        }

        // The voucher and luggage rows appear only for amounts above zero.
        if (passengerInfo.getFltVoucherAmount() > 0.00) {
            jsonArray.put(Constant.getTableRow("Voucher Amount :", Constant.getFormattedAmount(String.valueOf(passengerInfo.getFltVoucherAmount()))));
        }

        if (passengerInfo.getFltLuggageTotal() > 0) {
            jsonArray.put(Constant.getTableRow("Luggage Amount :", Constant.getFormattedAmount(String.valueOf(passengerInfo.getFltLuggageTotal()))));
        }

        // A null discount or the text "null" means no discount row. Any other text is parsed as a
        // float, so non-numeric text throws NumberFormatException out of this method.
        if (passengerInfo.getStrDiscount() != null && !passengerInfo.getStrDiscount().equals("null")) {
            if (Float.parseFloat(passengerInfo.getStrDiscount()) > 0.00) {
                jsonArray.put(Constant.getTableRow("Discount Amount :", Constant.getFormattedAmount(String.valueOf(passengerInfo.getStrDiscount()))));
            }
        }

        if (passengerInfo.getStrPaymentMethod().equalsIgnoreCase("foc")) {
            jsonArray.put(Constant.getTableRow("Fare Price :", Constant.getFormattedAmount("0") + " " + passengerInfo.getStrCurrencyTitle()));
        } else {
            jsonArray.put(Constant.getTableRow("Fare Price :", Constant.getFormattedAmount(passengerInfo.getStrTotal()) + " "
                    + passengerInfo.getStrCurrencyTitle()));
        }

        jsonArray.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
        jsonArray.put(Constant.getTableRow("Printed By :", objSharedPreferences.getString("user_name", "")));
        jsonArray.put(Constant.getTableRow("Branch :", objSharedPreferences.getString("company_branch", "")));

        // Any earlier print (count 1 or more) adds the duplicate banner between separators.
        if (passengerInfo.getIntPrintCount() >= 1) {
            jsonArray.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
            jsonArray.put(Constant.getTitleRow("DUPLICATE" + Constant.numberToWord(passengerInfo.getIntPrintCount()), "24px", 1));
            jsonArray.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
        }

        jsonArray.put(Constant.getImageRow("barcode.jpg"));
        jsonArray.put(Constant.getTitleRow("Terms & Conditions Apply", "18px", 1));
        jsonArray.put(Constant.getTitleRow(objSharedPreferences.getString("terms", ""), "15px", 0));
        jsonArray.put(Constant.getTitleRow("--------Powered By Exampleco--------", "18px", 1));
        // The three blank title rows leave empty space after the last text.
        jsonArray.put(Constant.getTitleRow("                                 ", "18px", 1));
        jsonArray.put(Constant.getTitleRow("                                 ", "18px", 1));
        jsonArray.put(Constant.getTitleRow("                                 ", "18px", 1));

        // Wraps the rows in an object with border 0 and passes it to printTable as a string. The
        // printer starts only when a caller later calls beginPrint.
        jsonObject.put("border", 0);
        jsonObject.put("table", jsonArray);

        System.out.println("Final Table=>" + jsonObject.toString());
        smitPrinter.printTable(jsonObject.toString());
    }

    /**
     * Builds a plain-text receipt and sends it to the first ready back end. Only a path that
     * actually sends it reports the print and raises the count. Only encoding, writer and remote
     * exceptions are caught here; runtime exceptions propagate.
     */
    public void printTicket(PassengerManifest objPassengerManifest, int position) {
        try {

            // The company name is wrapped in newlines and sent on its own, so each back end can
            // style it apart from the body.
            String strCompanyName = "\n" + objSharedPreferences.getString("company_name", "") + "\n";

            StringBuilder objCompanyInfo = new StringBuilder();
            // The phone line is added only when a phone is stored, whereas the table receipt
            // always adds a phone row.
            if (objSharedPreferences.getString("company_phone", "").length() > 0) {
                objCompanyInfo.append("Phone No.:" + objSharedPreferences.getString("company_phone", "") + "\n");
            }

            // The discount text read here is not used later; the discount line is built further
            // down with its own checks.
            if (objPassengerManifest.getStrDiscount() != null && !objPassengerManifest.getStrDiscount().equals("null")) {
                String strDiscountAmount = objPassengerManifest.getStrDiscount();
            }

            // Same pick-up time fallback as printSmackSdkTicket: an empty value uses the text
            // before the first '-' of the booking time.
            String strPickUpTime = "";
            if (objPassengerManifest.getStrPickUpTime().length() > 0) {
                strPickUpTime = objPassengerManifest.getStrPickUpTime();
            } else {
                strPickUpTime = objPassengerManifest.getStrBookingTime().split("-")[0].trim();
            }

            StringBuilder objTicketInfo = new StringBuilder();
            objTicketInfo.append("BOOKING REF     : " + objPassengerManifest.getStrBookingReference() + "\n");
            objTicketInfo.append("Booking Date    : " + Constant.getAppFormatDate("yyyy-MM-dd",
                    objPassengerManifest.getStrBookingDateTime().split(" ")[0]) + "\n");
            // Same rule as the table receipt: the booking date-time needs a space, or an uncaught
            // ArrayIndexOutOfBoundsException ends the method.
            objTicketInfo.append("Booking Time    : " + objPassengerManifest.getStrBookingDateTime().split(" ")[1] + "\n");
            objTicketInfo.append("--------------------------------" + "\n");
            objTicketInfo.append("TICKET NUMBER  : " + objPassengerManifest.getStrTicketId() + "\n");
            objTicketInfo.append("PASSENGER      : " + objPassengerManifest.getStrPassengerName() + "\n");
            objTicketInfo.append("Tell No        : " + objPassengerManifest.getStrContactNumber() + "\n");

            if (objSharedPreferences.getInt("is_shuttle", 0) == 0) {
                objTicketInfo.append("Travel Date    : " + Constant.getAppFormatDate("yyyy-MM-dd",
                        objPassengerManifest.getStrTravelDateTime().split(" ")[0]) + "\n");
            }

            if (objPassengerManifest.getStrSeatNumber().equals("ST")) {
                objTicketInfo.append("Seat No        : Standing Passenger\n");
            } else {
                objTicketInfo.append("Seat No        : " + objPassengerManifest.getStrSeatNumber() + "\n");
            }

            objTicketInfo.append("--------------------------------" + "\n");
            objTicketInfo.append("Bus Number     : " + objPassengerManifest.getStrBusTitle() + "\n");
            // This text receipt adds a trip code line that the table receipt does not have.
            objTicketInfo.append("Trip           : " + objPassengerManifest.getStrTripCode() + "\n");
            objTicketInfo.append(objPassengerManifest.getStrSource() + " TO " + objPassengerManifest.getStrDestination() + "\n");

            if (objPassengerManifest.isBoolSchedule()) {
                objTicketInfo.append("Report Time    : " + Constant.getThirtyMinuteBeforeTime(strPickUpTime, "hh:mm a") + "\n");
                objTicketInfo.append("Departure Time : " + Constant.getAppFormattedTime(strPickUpTime, "hh:mm a") + "\n");
            }

            // A discount that is not numeric throws NumberFormatException, which is not among the
            // caught exceptions.
            if (objPassengerManifest.getStrDiscount() != null && !objPassengerManifest.getStrDiscount().equals("null")) {
                if (Float.parseFloat(objPassengerManifest.getStrDiscount()) > 0.00) {
                    objTicketInfo.append("Discount Amount: " + Constant.getFormattedAmount(String.valueOf(objPassengerManifest.getStrDiscount())) + "\n");
                }
            }

            if (objPassengerManifest.getFltVoucherAmount() > 0.00) {
                objTicketInfo.append("Voucher Amount : " + Constant.getFormattedAmount(String.valueOf(objPassengerManifest.getFltVoucherAmount())) + "\n");
            }

            if (objPassengerManifest.getFltLuggageTotal() > 0) {
                objTicketInfo.append("Luggage Amount : " + Constant.getFormattedAmount(String.valueOf(objPassengerManifest.getFltLuggageTotal())) + "\n");
            }

            if (objPassengerManifest.getStrPaymentMethod().equalsIgnoreCase("foc")) {
                objTicketInfo.append("Fare Price     : " + Constant.getFormattedAmount("0") + " " + objPassengerManifest.getStrCurrencyTitle() + "\n");
            } else {
                objTicketInfo.append("Fare Price     : " + Constant.getFormattedAmount(objPassengerManifest.getStrTotal()) + " " +
                        objPassengerManifest.getStrCurrencyTitle() + "\n");
            }

            objTicketInfo.append("--------------------------------" + "\n");
            objTicketInfo.append("Printed By    : " + objSharedPreferences.getString("user_name", "") + "\n");
            objTicketInfo.append("Branch       : " + objSharedPreferences.getString("company_branch", "") + "\n");
            objTicketInfo.append("--------------------------------" + "\n");

            // Built once and shared by all three back ends; each back end checks the count again
            // before sending it.
            String strDuplicate = "";
            if (objPassengerManifest.getIntPrintCount() >= 1) {
                strDuplicate = "DUPLICATE" + Constant.numberToWord(objPassengerManifest.getIntPrintCount())
                        + "\n--------------------------------" + "\n";
            }

            String strTermsCondition = objSharedPreferences.getString("terms", "");

            // The whole receipt is logged to standard output before any back end is chosen.
            System.out.println("=============Final Ticket===========");
            System.out.println(strCompanyName);
            System.out.println(objCompanyInfo.toString());
            System.out.println("Bus Ticket Receipt\n" + "--------------------------------" + "\n");
            System.out.println(objTicketInfo.toString());
            System.out.println(strDuplicate);
            System.out.println("Terms & Conditions Apply\n" + "--------------------------------");
            System.out.println(strTermsCondition);
            System.out.println("--------Powered By Exampleco--------" + "\n\n");

            System.out.println("Final Printer Status=>" + mobiWirePrinter.getPrinterStatus());

            boolean boolPrinted = false;

            // The mobiWirePrinter is used only when both its printer status and its paper status
            // are 1; any other pair moves on to the next back end.
            if (mobiWirePrinter.getPrinterStatus() == 1 && mobiWirePrinter.getPaperStatus() == 1) {
                boolPrinted = true;
            }

            if (boolPrinted) {

                mobiWirePrinter.printText(strCompanyName, 2);
                mobiWirePrinter.printText(objCompanyInfo.toString());

                mobiWirePrinter.printText("Bus Ticket Receipt\n" + "--------------------------------" + "\n");

                mobiWirePrinter.printText(objTicketInfo.toString());

                if (objPassengerManifest.getIntPrintCount() >= 1) {
                    mobiWirePrinter.printText(strDuplicate);
                }

                // Prints the ticket-id code from Constant.CreateTwoDCode. A WriterException from
                // any call in the try skips every later step, including callApi and the count
                // update.
                mobiWirePrinter.printBitmap(Constant.CreateTwoDCode(objPassengerManifest.getStrTicketId()));

                mobiWirePrinter.printText("Terms & Conditions Apply\n" + "--------------------------------");
                mobiWirePrinter.printText(strTermsCondition);

                mobiWirePrinter.printText("--------Powered By Exampleco--------" + "\n\n");
                mobiWirePrinter.printEndLine();

                callApi(objPassengerManifest);

                objPassengerManifest.setIntPrintCount(objPassengerManifest.getIntPrintCount() + 1);
                arrobjPassngerManifest.set(position, objPassengerManifest);
                notifyDataSetChanged();

            } else if (printInterfaceService != null) {
                if (printInterfaceService.getPrinterStatus() == 1) {
                    printInterfaceService.printText_FullParm(strCompanyName, 1, 0, 1, 1, true, false);
                    printInterfaceService.printText_FullParm(objCompanyInfo.toString(), 0, 0, 0, 0, false, false);
                    printInterfaceService.printText_FullParm("Bus Ticket Receipt\n" + "--------------------------------" + "\n",
                            0, 0, 0, 2, true, false);
                    printInterfaceService.printText_FullParm(objTicketInfo.toString(), 0, 0, 0, 0, false, false);

                    if (objPassengerManifest.getIntPrintCount() >= 1) {
                        printInterfaceService.printText_FullParm(strDuplicate, 0, 0, 0, 0, false, false);
                    }

                    // Joins a QR code and an info image for the ticket id into one bitmap, then
                    // prints it as bytes from QrcodeOrBarcode.getPrintQRcodeByteArray.
                    Bitmap bitmap = QrcodeOrBarcode.toConformBitmap(QrcodeOrBarcode.createQRCode(objPassengerManifest.getStrTicketId()),
                            QrcodeOrBarcode.createInfo(objPassengerManifest.getStrTicketId()));
                    printInterfaceService.printBitmap_bDate(QrcodeOrBarcode.getPrintQRcodeByteArray(bitmap));
                    printInterfaceService.printText_FullParm("Terms & Conditions Apply\n--------------------------------",
                            0, 0, 0, 0, false, false);
                    printInterfaceService.printText_FullParm(strTermsCondition, 0, 0, 0, 0, false, false);
                    printInterfaceService.printText_FullParm("--------Powered By Exampleco--------\n\n", 0, 0, 0, 0, false, false);

                    callApi(objPassengerManifest);

                    objPassengerManifest.setIntPrintCount(objPassengerManifest.getIntPrintCount() + 1);
                    arrobjPassngerManifest.set(position, objPassengerManifest);
                    notifyDataSetChanged();
                }
            } else {
                // Command.ESC_Align and Command.GS_ExclamationMark are static arrays shared with
                // other code. Each section rewrites their third byte before sending, and the last
                // values written stay behind for any later sender.
                Command.ESC_Align[2] = 0x01;

                // The first send doubles as a check: if it returns false, nothing else is sent and
                // the print is not recorded. The return values of the later sends are not checked.
                if (PrinterActivity.SendDataByte(objContext, Command.ESC_Align)) {
                    PrinterActivity.SendDataByte(objContext, Command.FS_NV);

                    // Print Company Name
                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x11;
                    PrinterActivity.SendDataByte(objContext, Command.GS_ExclamationMark);
                    // Text is sent as GBK bytes; an UnsupportedEncodingException goes to the catch
                    // at the end and skips the remaining sends and the recording.
                    PrinterActivity.SendDataByte(objContext, strCompanyName.getBytes("GBK"));

                    // Print Company Info
                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x00;
                    PrinterActivity.SendDataByte(objContext, Command.GS_ExclamationMark);
                    PrinterActivity.SendDataByte(objContext, objCompanyInfo.toString().getBytes("GBK"));

                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                    String strTicketReceiptText = "Bus Ticket Receipt\n" + "--------------------------------\n";
                    PrinterActivity.SendDataByte(objContext, strTicketReceiptText.getBytes("GBK"));

                    // Print Ticket Information
                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                    PrinterActivity.SendDataByte(objContext, objTicketInfo.toString().getBytes("GBK"));

                    if (objPassengerManifest.getIntPrintCount() >= 1) {
                        Command.ESC_Align[2] = 0x01;
                        PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                        PrinterActivity.SendDataByte(objContext, strDuplicate.getBytes("GBK"));
                    }

                    // Print ticket code
                    byte[] bytesQRCode = PrinterCommand.getBarCommand(objPassengerManifest.getStrTicketId(), 0, 3, 6);

                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                    PrinterActivity.SendDataByte(objContext, bytesQRCode);

                    // Print Terms and Conditions
                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                    String strTermsConditionText = "Terms & Conditions Apply\n" + "--------------------------------";

                    PrinterActivity.SendDataByte(objContext, strTermsConditionText.getBytes("GBK"));

                    // Print Terms and Conditions text
                    PrinterActivity.SendDataByte(objContext, strTermsCondition.getBytes("GBK"));

                    String strPowerByText = "--------Powered By Exampleco--------" + "\n\n";
                    PrinterActivity.SendDataByte(objContext, strPowerByText.getBytes("GBK"));

                    // Ends the job by sending PrinterCommand's feed (30), cut (1) and init
                    // commands, in that order.
                    byte[] printAndFeedPaper = PrinterCommand.POS_Set_PrtAndFeedPaper(30);
                    PrinterActivity.SendDataByte(objContext, printAndFeedPaper);

                    byte[] pos_set_cut = PrinterCommand.POS_Set_Cut(1);
                    PrinterActivity.SendDataByte(objContext, pos_set_cut);

                    byte[] bytesInitPrinter = PrinterCommand.POS_Set_PrtInit();
                    PrinterActivity.SendDataByte(objContext, bytesInitPrinter);

                    // The print is reported and counted only after every byte block has been sent.
                    callApi(objPassengerManifest);

                    objPassengerManifest.setIntPrintCount(objPassengerManifest.getIntPrintCount() + 1);
                    arrobjPassngerManifest.set(position, objPassengerManifest);
                    notifyDataSetChanged();
                }
            }
        } catch (UnsupportedEncodingException exUnsupportedEncoding) {
            exUnsupportedEncoding.printStackTrace();
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports one printed ticket to the server through getPrintCount. When offline it does
     * nothing, so the local print count still rises with no report sent. The response is only
     * logged, and failures and exceptions are ignored, so printing never waits on or fails because
     * of this call.
     */
    private void callApi(PassengerManifest passengerInfo) {
        if (Constant.isNetworkAvailable(objContext)) {
            try {
                // The body is a JSON array with one object holding the ticket id, type "ticket",
                // and the device's current time as "yyyy-MM-dd HH:mm:ss" in its default time zone
                // and locale.
                JSONArray arrayParam = new JSONArray()
                        .put(new JSONObject().put("ticketId", passengerInfo.getStrTicketId()).put("type", "ticket")
                                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));

                System.out.println("Final Params==>" + arrayParam.toString());

                RequestBody body = RequestBody.create(MediaType.parse("application/json"), arrayParam.toString());

                CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);

                Call<ResponseBody> objCall = objCallApi.getPrintCount(Constant.getApiHeader(objContext), body);

                objCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        System.out.println("Final Print=>" + Constant.getParseResponse(objContext, response));
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
            } catch (Exception exception) {

            }
        }
    }
}
