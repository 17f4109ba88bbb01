/*
 * Shows a passenger booking list in which each row is coloured by booking status and payment
 * method. Tapping a row opens a ticket dialog whose sections and buttons depend on that status,
 * the payment method and three permission flags. From the dialog a user can look up, re-request or
 * verify a mobile-money payment, confirm a PDQ transaction, cancel or confirm a reservation, and
 * print a receipt, either directly or after a six-character OTP check. Printing first offers the
 * ticket to smitPrinter; otherwise printTicket tries mobiWirePrinter, then printInterfaceService,
 * then raw Bluetooth bytes. Each print that goes out reports through callApi and raises the
 * ticket's print count. The dialog handlers share the adapter fields intVerificationType and
 * strPhone.
 */
package com.dorrito.pos.office.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.dorrito.pos.office.main.PassengerBookingHistoryActivity;
import com.dorrito.pos.office.main.PrinterActivity;
import com.dorrito.pos.office.main.TicketOperationActivity;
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
 * Extends ArrayAdapter, so the item count comes from the list given to the constructor. getView is
 * overridden to bind the custom row layout and to attach the tap that opens the ticket dialog.
 */
public class PassengerBookingAdapter extends ArrayAdapter<PassengerManifest> {

    /**
     * Used to inflate views, show toasts and build dialogs. The cancel and confirm handlers cast
     * it to PassengerBookingHistoryActivity, so the adapter must be created by that activity, or
     * those taps throw ClassCastException.
     */
    private Context objContext;

    /**
     * This is the same list reference handed to super. Writing into it with set() and then calling
     * notifyDataSetChanged is how status changes and print counts reach the visible rows.
     */
    private List<PassengerManifest> arrobjPassngerManifest;

    /**
     * May be null. When it is null, printSmackSdkTicket returns at once and getSmitPrinterStatus
     * reports false, so every print falls through to printTicket.
     */
    private SmitPrinter smitPrinter;

    /**
     * printTicket calls this printer without a null check as its first choice, so it must be
     * non-null whenever printTicket runs.
     */
    private Printer mobiWirePrinter;

    /**
     * May be null. printTicket uses it only when it is non-null and its status is 1; when it is
     * null, printTicket sends Bluetooth bytes through PrinterActivity instead.
     */
    private PrinterInterface printInterfaceService;

    private boolean boolMobiIOTPrinter;

    /**
     * Supplies the company, user, branch, terms and is_shuttle values that appear on both receipt
     * layouts.
     */
    private SharedPreferences objSharedPreferences;

    /**
     * When false, confirmed tickets get the OTP print button instead of the direct print button.
     * After a payment is confirmed, the direct button is offered only while the print count is
     * still 0.
     */
    private boolean boolPrintPermission;

    /**
     * When false, the confirm-reservation button (btnMessage) is hidden in every dialog, whatever
     * the status.
     */
    private boolean boolUpdatePermission;

    /**
     * When false, the cancel button (btnCall) is hidden in every dialog, whatever the status.
     */
    private boolean boolCancelPermission;

    /**
     * Sent as "queryoption" in both mobile-money requests. The phone radio sets it to 2 and the
     * reference radio sets it to 1; value 2 also turns on the leading-zero check. It lives on the
     * adapter, not the dialog, so a choice made in one dialog carries into the next until the
     * onShow lookup succeeds and resets it to 2.
     */
    private int intVerificationType = 2;

    /**
     * Holds the phone number returned by the onShow ticket lookup. Checking the phone radio puts
     * this value back into the input after the reference radio had cleared it. Like
     * intVerificationType, it outlives a single dialog.
     */
    private String strPhone = "";


    /**
     * Stores the list, the three permission flags and the three printer handles; any printer
     * handle may be null, with the effects noted on each field. The layout resource is passed only
     * to super, because getView always inflates passenger_manifest_list_item itself.
     */
    public PassengerBookingAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<PassengerManifest> arrobjPassenger, boolean boolCancelPermission, boolean boolUpdatePermission, boolean boolPrintPermission, SmitPrinter smitPrinter, Printer mobiWirePrinter, PrinterInterface printInterfaceService) {
        super(context, resource, arrobjPassenger);
        this.objContext = context;
        this.arrobjPassngerManifest = arrobjPassenger;
        this.boolCancelPermission = boolCancelPermission;
        this.boolUpdatePermission = boolUpdatePermission;
        this.boolPrintPermission = boolPrintPermission;
        // Reads the private preferences file with this name. Missing keys fall back to "" for text
        // and 0 for is_shuttle, so a receipt then prints empty company, user, branch or terms
        // values.
        this.objSharedPreferences = context.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        this.smitPrinter = smitPrinter;
        this.mobiWirePrinter = mobiWirePrinter;
        this.printInterfaceService = printInterfaceService;
        this.boolMobiIOTPrinter=false;
    }

    @Override
    @NonNull
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder objViewHolder;
        // ViewHolder pattern: the row views are looked up once when a row is first inflated, then
        // reused from the tag when ListView recycles the row for another position.
        if (convertView == null) {

            objViewHolder = new ViewHolder();
            LayoutInflater objLayoutInflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the layout_ attributes on the row's root are not
            // applied against the list.
            convertView = objLayoutInflater.inflate(R.layout.passenger_manifest_list_item, null);

            objViewHolder.txtName = convertView.findViewById(R.id.txt_name_passenger_manifest);
            objViewHolder.txtContact = convertView.findViewById(R.id.txt_contact_passenger_manifest);
            objViewHolder.txtSeatNumber = convertView.findViewById(R.id.txt_seat_number_passenger_manifest);
            objViewHolder.txtSource = convertView.findViewById(R.id.txt_source_passenger_manifest);
            objViewHolder.txtDestination = convertView.findViewById(R.id.txt_destination_passenger_manifest);
            objViewHolder.linearLayoutPassenger = convertView.findViewById(R.id.linear_layout_passenger_info);
            // Without this tag the else branch would get null from getTag and fail when setting
            // text on a recycled row.
            convertView.setTag(objViewHolder);
        } else {
            objViewHolder = (ViewHolder) convertView.getTag();
        }

        // Every text field is rewritten on each bind, so a recycled row never keeps values from
        // its previous passenger.
        PassengerManifest objPassengerManifest = arrobjPassngerManifest.get(position);
        objViewHolder.txtName.setText(objPassengerManifest.getStrPassengerName());
        // The row's contact field shows the ticket id rather than the contact number; the contact
        // number appears only in the dialog.
        objViewHolder.txtContact.setText(objPassengerManifest.getStrTicketId());
        objViewHolder.txtSeatNumber.setText(objPassengerManifest.getStrSeatNumber());
        objViewHolder.txtSource.setText(objPassengerManifest.getStrSource());
        objViewHolder.txtDestination.setText(objPassengerManifest.getStrDestination());

        // Status is tested first, so any "confirmed" ticket is white whatever its payment method.
        // Otherwise a "pdq" payment gets one colour and everything else, such as reservations and
        // payment-gateway bookings, gets the other. Both tests ignore case.
        if (objPassengerManifest.getStrStatus().equalsIgnoreCase("confirmed")) {
            objViewHolder.linearLayoutPassenger.setBackgroundColor(Color.WHITE);
        } else if (objPassengerManifest.getStrPaymentMethod().equalsIgnoreCase("pdq")) {
            objViewHolder.linearLayoutPassenger.setBackgroundColor(Color.parseColor("#7e7ef5"));
        } else {
            objViewHolder.linearLayoutPassenger.setBackgroundColor(Color.parseColor("#DA85CC"));
        }
        // The listener is attached again on every bind because the row may be recycled. The
        // captured position is therefore always the one this row currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog(arrobjPassngerManifest.get(position), position);
            }
        });
        return convertView;
    }

    /**
     * Builds and shows the ticket detail dialog for one booking. All listeners are attached before
     * show() at the end, and they capture the final view references and the position that printing
     * later uses to write the updated manifest back into the list.
     */
    private void openDialog(final PassengerManifest passengerManifest, final int position) {

        final AlertDialog.Builder objAlertdialogBuilder = new AlertDialog.Builder(objContext);
        View objDialogViewTicketDetail = LayoutInflater.from(objContext).inflate(R.layout.ticket_detail_dialog, null);

        final RelativeLayout relativeLayoutPDQ = objDialogViewTicketDetail.findViewById(R.id.relative_layout_pdq_info);
        final RelativeLayout progressBar = objDialogViewTicketDetail.findViewById(R.id.progress_bar_center);
        final EditText edtTransactionId = objDialogViewTicketDetail.findViewById(R.id.edt_pdq_transaction_id);

        LinearLayout linearLayoutMPesa = objDialogViewTicketDetail.findViewById(R.id.relative_layout_mobile_money);
        final EditText edtMpesa = objDialogViewTicketDetail.findViewById(R.id.edt_mpesa_reference);
        final EditText edtBookingRef = objDialogViewTicketDetail.findViewById(R.id.edt_booking_reference);
        RadioGroup objRadioGroup = objDialogViewTicketDetail.findViewById(R.id.radio_group_verification_option);
        final RadioButton radioButtonPhone = objDialogViewTicketDetail.findViewById(R.id.radio_button_phone);
        RadioButton radioButtonMpesa = objDialogViewTicketDetail.findViewById(R.id.radio_button_mpesa);
        Button btnNewPayment = objDialogViewTicketDetail.findViewById(R.id.btn_new_payment);
        Button btnVerifyPayment = objDialogViewTicketDetail.findViewById(R.id.btn_verify_payment);

        final TextView txtAmountToBePaid = objDialogViewTicketDetail.findViewById(R.id.txt_amount_to_be_paid);
        TextView txtUpdatePDQ = objDialogViewTicketDetail.findViewById(R.id.txt_confirm_tciket);

        final TextView txtStatus = objDialogViewTicketDetail.findViewById(R.id.txt_status_dialog);
        TextView txtTripCode = objDialogViewTicketDetail.findViewById(R.id.txt_trip_code_dialog);
        TextView txtTicketId = objDialogViewTicketDetail.findViewById(R.id.txt_ticket_id_dialog);
        TextView txtTravelDate = objDialogViewTicketDetail.findViewById(R.id.txt_travel_date_dialog);
        TextView txtName = objDialogViewTicketDetail.findViewById(R.id.txt_passenger_name_dialog);
        TextView txtContact = objDialogViewTicketDetail.findViewById(R.id.txt_contact_number_dialog);
        TextView txtBoardingPoint = objDialogViewTicketDetail.findViewById(R.id.txt_boarding_point_dialog);
        TextView txtPickUpTime = objDialogViewTicketDetail.findViewById(R.id.txt_pick_up_time_dialog);
        TextView txtDroppingPoint = objDialogViewTicketDetail.findViewById(R.id.txt_dropping_point_dialog);
        TextView txtDropTime = objDialogViewTicketDetail.findViewById(R.id.txt_drop_time_dialog);
        TextView txtSeatNumber = objDialogViewTicketDetail.findViewById(R.id.txt_seat_number_dialog);
        TextView txtTicketPrice = objDialogViewTicketDetail.findViewById(R.id.txt_ticket_price_dialog);
        Button btnCall = objDialogViewTicketDetail.findViewById(R.id.btn_call);
        Button btnMessage = objDialogViewTicketDetail.findViewById(R.id.btn_message);
        Button btnPrint = objDialogViewTicketDetail.findViewById(R.id.btn_print);
        Button btnPrintOTP = objDialogViewTicketDetail.findViewById(R.id.btn_otp_print);
        Button btnCheckOTP = objDialogViewTicketDetail.findViewById(R.id.btn_check_otp);
        final TextInputLayout inputLayoutOTP = objDialogViewTicketDetail.findViewById(R.id.input_layout_print_otp);
        final EditText edtOtp = objDialogViewTicketDetail.findViewById(R.id.edt_print_otp);
        final RelativeLayout relativeLayoutOtp = objDialogViewTicketDetail.findViewById(R.id.relative_layout_print_otp);
        objAlertdialogBuilder.setView(objDialogViewTicketDetail);

        // The OTP entry area always starts hidden and is shown only by the OTP print button, so
        // each dialog begins in the same state.
        relativeLayoutOtp.setVisibility(View.GONE);
        // Chooses which dialog sections appear. Confirmed tickets show printing and cancel.
        // Pending "pdq" tickets show the PDQ transaction input. Pending "payment gateway" tickets
        // show the mobile-money section with the booking reference prefilled. Any other pending
        // method is shown as "Reserve" with the confirm button.
        if (passengerManifest.getStrStatus().equalsIgnoreCase("confirmed")) {
            btnMessage.setVisibility(View.GONE);
            btnPrint.setVisibility(View.VISIBLE);
            btnPrintOTP.setVisibility(View.GONE);
            btnCall.setVisibility(View.VISIBLE);
            linearLayoutMPesa.setVisibility(View.GONE);
            txtStatus.setText("Confirmed");
            relativeLayoutPDQ.setVisibility(View.GONE);
            // Here the swap to the OTP button happens for every confirmed ticket when print
            // permission is missing, whatever the print count. The payment-confirmation handlers
            // below apply a count-based rule instead.
            if (!boolPrintPermission) {
                btnPrint.setVisibility(View.GONE);
                btnPrintOTP.setVisibility(View.VISIBLE);
            }
        } else {
            if (passengerManifest.getStrPaymentMethod().equalsIgnoreCase("pdq")) {
                relativeLayoutPDQ.setVisibility(View.VISIBLE);
                linearLayoutMPesa.setVisibility(View.GONE);
                btnMessage.setVisibility(View.GONE);
                btnCall.setVisibility(View.VISIBLE);
                btnPrint.setVisibility(View.GONE);
                btnPrintOTP.setVisibility(View.GONE);
                txtStatus.setText("Pending");
            } else if (passengerManifest.getStrPaymentMethod().equalsIgnoreCase("payment gateway")) {
                relativeLayoutPDQ.setVisibility(View.GONE);
                linearLayoutMPesa.setVisibility(View.VISIBLE);
                btnMessage.setVisibility(View.GONE);
                btnCall.setVisibility(View.VISIBLE);
                btnPrint.setVisibility(View.GONE);
                btnPrintOTP.setVisibility(View.GONE);
                txtStatus.setText("Pending");
                edtBookingRef.setText(passengerManifest.getStrBookingReference());
            } else {
                relativeLayoutPDQ.setVisibility(View.GONE);
                linearLayoutMPesa.setVisibility(View.GONE);
                btnMessage.setVisibility(View.VISIBLE);
                btnCall.setVisibility(View.VISIBLE);
                btnPrint.setVisibility(View.GONE);
                btnPrintOTP.setVisibility(View.GONE);
                txtStatus.setText("Reserve");
            }
        }
        txtTripCode.setText(passengerManifest.getStrTripCode());
        txtTicketId.setText(passengerManifest.getStrTicketId());
        // Only the text before the first space of the travel date-time is passed to
        // getAppFormatDate as a "yyyy-MM-dd" value. A value with no space is passed whole.
        txtTravelDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", passengerManifest.getStrTravelDateTime().split(" ")[0]));
        txtContact.setText(passengerManifest.getStrContactNumber());
        txtBoardingPoint.setText(passengerManifest.getStrBoardingPoint());
        txtName.setText(passengerManifest.getStrPassengerName());
        txtPickUpTime.setText(passengerManifest.getStrPickUpTime());
        txtDroppingPoint.setText(passengerManifest.getStrDroppingPoint());
        txtDropTime.setText(passengerManifest.getStrDropTime());

        // The match is exact and case-sensitive, so only the code "ST" is shown as "Standing
        // Passenger"; "st" would be shown as it is.
        if (passengerManifest.getStrSeatNumber().equals("ST")) {
            txtSeatNumber.setText("Standing Passenger");
        } else {
            txtSeatNumber.setText(passengerManifest.getStrSeatNumber());
        }

        // Free-of-charge ("foc", any case) tickets show a formatted 0 in the ticket's currency
        // instead of the stored total. Both receipt layouts follow the same rule.
        if (passengerManifest.getStrPaymentMethod().equalsIgnoreCase("foc")) {
            txtTicketPrice.setText(Constant.getFormattedAmount("0") + " " + passengerManifest.getStrCurrencyTitle());
        } else {
            txtTicketPrice.setText(Constant.getFormattedAmount(passengerManifest.getStrTotal()) + " " + passengerManifest.getStrCurrencyTitle());
        }

        // The permission checks run after the status block, so they override any VISIBLE set
        // there. For example, a reservation seen without update permission ends with neither the
        // confirm button nor the PDQ or mobile-money sections.
        if (!boolCancelPermission) {
            btnCall.setVisibility(View.GONE);
        }
        if (!boolUpdatePermission) {
            btnMessage.setVisibility(View.GONE);
        }

        // The dialog is created here, before the listeners, so the handlers below can close it by
        // capturing this reference. It is not shown until the last line of the method.
        final AlertDialog objAlertDialogTicket = objAlertdialogBuilder.create();
        // The lookup runs when the dialog appears, not when it is built, so the progress overlay
        // belongs to a visible dialog while the request is in flight.
        objAlertDialogTicket.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Only pending payment-gateway tickets need the amount due and the stored phone
                // number; every other dialog skips the network call.
                if (!passengerManifest.getStrStatus().equalsIgnoreCase("confirmed") && passengerManifest.getStrPaymentMethod().equalsIgnoreCase("payment gateway")) {
                    progressBar.setVisibility(View.VISIBLE);
                    try {
                        // The request sends the ticket id under "bookingRef", with type "ticket".
                        // The payment requests below instead send the manifest's booking reference
                        // under that key.
                        JSONObject objParam = new JSONObject()
                                .put("bookingRef", passengerManifest.getStrTicketId())
                                .put("type", "ticket");
                        System.out.println("Final Params=>" + objParam.toString());
                        RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objParam.toString());
                        CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
                        objCallApi.fetchTicketOrParcelDetails(Constant.getApiHeader(objContext), objRequestBody).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    String strResponse = Constant.getParseResponse(objContext, response);
                                    JSONObject objJsonResponse = new JSONObject(strResponse);
                                    // If isSuccess is false, the fields stay unchanged and only
                                    // the overlay is hidden, with no message. A missing key or a
                                    // non-JSON body raises JSONException and ends in the generic
                                    // toast.
                                    if (objJsonResponse.getBoolean("isSuccess")) {
                                        txtAmountToBePaid.setText(Constant.getFormattedAmount(objJsonResponse.getJSONObject("ticketDetails").getString("totalAmountToBePaid")) + " "+objJsonResponse.getJSONObject("ticketDetails").getString("currency"));
                                        // The radio listener is already attached when this runs,
                                        // so checking the phone radio may fire it and write the
                                        // previous strPhone into the input. The next two lines
                                        // then set intVerificationType and store and show the
                                        // fresh number, so this order leaves the new value in
                                        // place.
                                        radioButtonPhone.setChecked(true);
                                        intVerificationType = 2;
                                        strPhone = objJsonResponse.getJSONObject("ticketDetails").getString("mPesaUsedPhoneNumber");
                                        edtMpesa.setText(strPhone);
                                    }
                                    progressBar.setVisibility(View.GONE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(objContext, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(objContext, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Switching to the reference option clears the input for a reference to be typed.
        // Switching back to phone restores the stored number, and each switch updates the
        // queryoption sent later.
        objRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.radio_button_mpesa:
                        intVerificationType = 1;
                        edtMpesa.setText("");
                        break;
                    case R.id.radio_button_phone:
                        intVerificationType = 2;
                        edtMpesa.setText(strPhone);
                        break;
                }
            }
        });

        // Asks the server to start a new mobile-money payment. The checks run in order: the
        // booking reference field must be non-empty, then a phone entry must not start with "0",
        // then the phone or reference input must be non-empty. Each failed check shows its own
        // toast and sends nothing.
        btnNewPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtBookingRef.getText().toString().length() > 0) {
                    // Only a leading "0" is tested, and only after trimming and only for the phone
                    // option. For example, "0700" is rejected, while "700" or any reference value
                    // passes.
                    if (intVerificationType == 2 && edtMpesa.getText().toString().trim().startsWith("0")) {
                        Toast.makeText(objContext, "Phone number should exclude leading '+' or '0'", Toast.LENGTH_SHORT).show();
                    } else {
                        // This length test does not trim, so input made only of spaces passes and
                        // is sent as it is.
                        if (edtMpesa.getText().toString().length() > 0) {
                            progressBar.setVisibility(View.VISIBLE);
                            try {
                                // The bookingRef value comes from the manifest, not from the
                                // editable field, so edits to edtBookingRef have no effect on this
                                // request.
                                JSONObject objParam = new JSONObject()
                                        .put("requestType", "ticket")
                                        .put("queryoption", intVerificationType)
                                        .put("bookingRef", passengerManifest.getStrBookingReference())
                                        .put("queryvalue", edtMpesa.getText().toString())
                                        .put("uuid", passengerManifest.getStrTicketId());

                                System.out.println("Final Params=>" + objParam.toString());
                                RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objParam.toString());
                                CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
                                objCallApi.newMpesaPaymentRequest(Constant.getApiHeader(objContext), objRequestBody).enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        try {
                                            String strResponse = Constant.getParseResponse(objContext, response);
                                            JSONObject objJsonResponse = new JSONObject(strResponse);
                                            // The result is discarded, so the server's message is
                                            // toasted whether it reports success or not. The call
                                            // still throws JSONException when isSuccess is missing
                                            // or not a boolean, which sends control to the catch.
                                            objJsonResponse.getBoolean("isSuccess");
                                            Toast.makeText(objContext, objJsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                            progressBar.setVisibility(View.GONE);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            progressBar.setVisibility(View.GONE);
                                            Toast.makeText(objContext, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        progressBar.setVisibility(View.GONE);
                                        Toast.makeText(objContext, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(objContext, "Please enter phone/mPesa reference number", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(objContext, "Please enter booking reference", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Asks the server whether a mobile-money payment was made, applying the same three input
        // checks as the new-payment button. Unlike that request, it sends the edited booking
        // reference as bookingRef and the manifest's own reference as originalBookingRef.
        btnVerifyPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtBookingRef.getText().toString().length() > 0) {
                    if (intVerificationType == 2 && edtMpesa.getText().toString().trim().startsWith("0")) {
                        Toast.makeText(objContext, "Phone number should exclude leading '+' or '0'", Toast.LENGTH_SHORT).show();
                    } else {
                        if (edtMpesa.getText().toString().length() > 0) {
                            progressBar.setVisibility(View.VISIBLE);
                            try {
                                JSONObject objParam = new JSONObject()
                                        .put("originalBookingRef", passengerManifest.getStrBookingReference())
                                        .put("requestType", "ticket")
                                        .put("queryoption", intVerificationType)
                                        .put("bookingRef", edtBookingRef.getText().toString())
                                        .put("queryvalue", edtMpesa.getText().toString())
                                        .put("uuid", passengerManifest.getStrTicketId());

                                System.out.println("Final Params=>" + objParam.toString());
                                RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objParam.toString());
                                CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
                                objCallApi.checkMpesaPayment(Constant.getApiHeader(objContext), objRequestBody).enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        try {
                                            String strResponse = Constant.getParseResponse(objContext, response);
                                            JSONObject objJsonResponse = new JSONObject(strResponse);
                                            // On success the dialog switches in place to the
                                            // confirmed layout: the mobile-money section is hidden
                                            // and a print option is revealed.
                                            if (objJsonResponse.getBoolean("isSuccess")) {
                                                txtStatus.setText("Confirmed");
                                                linearLayoutMPesa.setVisibility(View.GONE);
                                                if (!boolPrintPermission) {
                                                    // Without print permission, the first print (count
                                                    // 0) is allowed directly and later prints need an
                                                    // OTP. For example, a count of 1 shows the OTP
                                                    // button. With permission, the direct button is
                                                    // always shown.
                                                    if (passengerManifest.getIntPrintCount() >= 1) {
                                                        btnPrint.setVisibility(View.GONE);
                                                        btnPrintOTP.setVisibility(View.VISIBLE);
                                                    } else {
                                                        btnPrint.setVisibility(View.VISIBLE);
                                                    }
                                                } else {
                                                    btnPrint.setVisibility(View.VISIBLE);
                                                }
                                                // The print buttons check passengerManifest's status
                                                // when tapped. On this path that status becomes
                                                // "confirmed" only through this list update, which
                                                // matches rows by booking reference.
                                                updatePassengerHistoryData(passengerManifest.getStrBookingReference());
                                            }
                                            // The message is read from ticketDetails on failure as
                                            // well. If that object is missing, JSONException takes
                                            // the catch, which also hides the overlay.
                                            Toast.makeText(objContext, objJsonResponse.getJSONObject("ticketDetails").getString("message"), Toast.LENGTH_SHORT).show();
                                            progressBar.setVisibility(View.GONE);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            progressBar.setVisibility(View.GONE);
                                            Toast.makeText(objContext, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        progressBar.setVisibility(View.GONE);
                                        Toast.makeText(objContext, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(objContext, "Please enter phone/mPesa reference number", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(objContext, "Please enter booking reference", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Confirms a pending PDQ booking by sending the entered transaction id with the manifest's
        // booking reference. The emptiness check trims, but the value is sent untrimmed.
        txtUpdatePDQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtTransactionId.getText().toString().trim().length() > 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    try {
                        JSONObject objParam = new JSONObject()
                                .put("pdqTransactionId", edtTransactionId.getText().toString())
                                .put("type", "ticket")
                                .put("bookingReference", passengerManifest.getStrBookingReference());
                        System.out.println("Final Params=>" + objParam.toString());
                        CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
                        RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objParam.toString());
                        objCallApi.updatePDQTransactionStatus(Constant.getApiHeader(objContext), objRequestBody).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                try {
                                    String strResponse = Constant.getParseResponse(objContext, response);
                                    JSONObject objJsonResponse = new JSONObject(strResponse);
                                    if (objJsonResponse.getBoolean("isSuccess")) {
                                        txtStatus.setText("Confirmed");
                                        // The status is set on the captured manifest directly, so
                                        // the print and OTP buttons in this still-open dialog
                                        // accept the ticket straight away.
                                        passengerManifest.setStrStatus("confirmed");
                                        relativeLayoutPDQ.setVisibility(View.GONE);
                                        if (!boolPrintPermission) {
                                            if (passengerManifest.getIntPrintCount() >= 1) {
                                                btnPrint.setVisibility(View.GONE);
                                                btnPrintOTP.setVisibility(View.VISIBLE);
                                            } else {
                                                btnPrint.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            btnPrint.setVisibility(View.VISIBLE);
                                        }

                                        updatePassengerHistoryData(passengerManifest.getStrBookingReference());
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    // The overlay is hidden before the message is read. A missing
                                    // ticketDetails object therefore still leaves the overlay
                                    // hidden and falls to the generic toast in the catch.
                                    Toast.makeText(objContext, objJsonResponse.getJSONObject("ticketDetails").getString("message"), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(objContext, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Toast.makeText(objContext, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(objContext, "Please enter PDQ transaction id.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // After a Yes/No prompt, closes the ticket dialog, sets boolExecute on the hosting
        // activity and opens TicketOperationActivity with the whole manifest as the "passenger"
        // extra. The cancellation itself happens in that activity.
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder objAlertDialogBuilder = new AlertDialog.Builder(objContext);
                objAlertDialogBuilder.setTitle("Cancel Ticket");
                objAlertDialogBuilder.setMessage("Are you sure,you want to cancel ticket?");
                objAlertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog1, int which) {
                        dialog1.dismiss();
                        objAlertDialogTicket.cancel();
                        ((PassengerBookingHistoryActivity) objContext).boolExecute = true;
                        Intent objIntent = new Intent(objContext, TicketOperationActivity.class);
                        objIntent.putExtra("passenger", passengerManifest);
                        objContext.startActivity(objIntent);
                    }
                });
                objAlertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                objAlertDialogBuilder.create().show();
            }
        });
        // Confirms a reservation on the server after a Yes/No prompt. The ticket dialog is closed
        // first, and the hosting activity's progress bar is used instead of the dialog overlay,
        // because the dialog is gone by the time the response arrives.
        btnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder objAlertDialogBuilder = new AlertDialog.Builder(objContext);
                objAlertDialogBuilder.setTitle("Confirm Ticket");
                objAlertDialogBuilder.setMessage("Are you sure,you want to confirm ticket?");
                objAlertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog11, int which) {
                        dialog11.dismiss();
                        objAlertDialogTicket.cancel();
                        try {
                            ((PassengerBookingHistoryActivity) objContext).showProgressBar();
                            JSONObject objParam = new JSONObject().put("ticketId", passengerManifest.getStrTicketId());
                            System.out.println("Final Params=>" + objParam.toString());

                            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
                            RequestBody objrequessBody = RequestBody.create(MediaType.parse("application/json"), objParam.toString());
                            objCallApi.confirmTicket(Constant.getApiHeader(objContext), objrequessBody).enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    ((PassengerBookingHistoryActivity) objContext).hideProgressBar();
                                    try {
                                        String strResponsebody = Constant.getParseResponse(objContext, response);
                                        JSONObject objJsonResponse = new JSONObject(strResponsebody);
                                        if (objJsonResponse.getBoolean("isSuccess")) {
                                            Toast.makeText(objContext, objJsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                            ((PassengerBookingHistoryActivity) objContext).fetchPassengerBookingHistory();
                                        } else {
                                            Toast.makeText(objContext, objJsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                        Toast.makeText(objContext, "Please try again later", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    ((PassengerBookingHistoryActivity) objContext).hideProgressBar();
                                    Toast.makeText(objContext, "Please try again later", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                objAlertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                objAlertDialogBuilder.create().show();
            }
        });

        // Only afterTextChanged acts. Any edit clears the error left by a failed length check or
        // OTP validation, so a stale error never stays under corrected input.
        edtOtp.addTextChangedListener(new TextWatcher() {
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

        // Checks that a network is available before anything else, then requires exactly 6
        // characters. Any characters count, so "12345" fails and "123456" passes. On a valid
        // server response it prints the ticket without a further confirmation prompt.
        btnCheckOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.isNetworkAvailable(objContext)) {
                    if (edtOtp.getText().toString().length() == 6) {
                        progressBar.setVisibility(View.VISIBLE);
                        try {
                            JSONObject objJsonParameter = new JSONObject()
                                    .put("ticketId", passengerManifest.getStrTicketId())
                                    .put("otp", edtOtp.getText().toString())
                                    .put("printType", "bookingReceipt");
                            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonParameter.toString());
                            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
                            objCallApi.validatePrintOTP(Constant.getApiHeader(objContext), objRequestBody).enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    try {
                                        // The overlay is hidden first, so it is cleared even if
                                        // parsing then throws.
                                        progressBar.setVisibility(View.GONE);
                                        String strResponsebody = Constant.getParseResponse(objContext, response);
                                        JSONObject objJsonResponse = new JSONObject(strResponsebody);
                                        if (objJsonResponse.getBoolean("isSuccess")) {
                                            Toast.makeText(objContext, objJsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                            relativeLayoutOtp.setVisibility(View.GONE);
                                            // printSmackSdkTicket runs before the printer check
                                            // and does nothing when smitPrinter is null. A
                                            // JSONException from it lands in the catch below and
                                            // skips the rest of this branch, including the dismiss.
                                            printSmackSdkTicket(passengerManifest, position);
                                            // The printer choice matches the direct print button.
                                            // On the smitPrinter route the count rises only in the
                                            // list, while printTicket also stores it through
                                            // DatabaseHelper.
                                            if (getSmitPrinterStatus()) {
                                                smitPrinter.setGray(((byte) 0x0F));
                                                smitPrinter.beginPrint();
                                                callApi(passengerManifest);
                                                // The manifest still holds the old count while
                                                // printSmackSdkTicket builds its table, so the
                                                // duplicate label reflects earlier prints. After
                                                // this print the next receipt counts it.
                                                passengerManifest.setIntPrintCount(passengerManifest.getIntPrintCount() + 1);
                                                arrobjPassngerManifest.set(position, passengerManifest);
                                                notifyDataSetChanged();
                                            } else {
                                                printTicket(passengerManifest, position);
                                            }
                                            // The dialog closes only after the print path returns
                                            // normally. A failed OTP validation leaves it open so
                                            // the user can retry.
                                            objAlertDialogTicket.dismiss();

                                        } else {
                                            // The server's refusal text is shown as the input's
                                            // error, and the TextWatcher above clears it on the
                                            // next edit.
                                            inputLayoutOTP.setError(objJsonResponse.getString("message"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(objContext, "Please try again later", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    progressBar.setVisibility(View.GONE);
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

        // Reveals the OTP entry area and hides this button, so the two never show together.
        // Reaching the OTP area needs a confirmed status when tapped.
        btnPrintOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The status is read at tap time, so a PDQ or mobile-money confirmation done
                // earlier in this same dialog already lets the ticket print.
                if (passengerManifest.getStrStatus().equalsIgnoreCase("confirmed")) {
                    btnPrintOTP.setVisibility(View.GONE);
                    relativeLayoutOtp.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(objContext, "You can not print reserve ticket.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Prints a confirmed ticket after a Yes/No prompt. Reserved or pending tickets get a toast
        // instead.
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (passengerManifest.getStrStatus().equalsIgnoreCase("confirmed")) {

                    AlertDialog.Builder objAlertDialogBuilder = new AlertDialog.Builder(objContext);
                    objAlertDialogBuilder.setMessage("Are you sure,want to print ticket?");
                    objAlertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The ticket dialog is dismissed before printing starts. Unlike the
                            // OTP path, a JSONException from printSmackSdkTicket is caught right
                            // here, so the printer check and any fallback still run.
                            objAlertDialogTicket.dismiss();
                            try {
                                printSmackSdkTicket(passengerManifest,position);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // When smitPrinter is present and answers getStatus, beginPrint is
                            // called after printSmackSdkTicket has passed it the table. Otherwise
                            // printTicket takes over with its own printers.
                            if (getSmitPrinterStatus()) {
                                smitPrinter.setGray(((byte) 0x0F));
                                smitPrinter.beginPrint();
                                callApi(passengerManifest);
                                passengerManifest.setIntPrintCount(passengerManifest.getIntPrintCount() + 1);
                                arrobjPassngerManifest.set(position, passengerManifest);
                                notifyDataSetChanged();
                            } else {
                                printTicket(passengerManifest, position);
                            }
                        }
                    });
                    objAlertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    objAlertDialogBuilder.create().show();
                } else {
                    Toast.makeText(objContext, "You can not print reserve ticket.", Toast.LENGTH_SHORT).show();
                }

            }
        });
        objAlertDialogTicket.show();
    }

    /**
     * Marks as confirmed every row whose booking reference matches, ignoring case. For example,
     * three seats booked under one reference all turn white together. The set() stores back the
     * same object, and notifyDataSetChanged redraws the row colours.
     */
    private void updatePassengerHistoryData(String strBookingRef) {
        for (int intCounter = 0; intCounter < arrobjPassngerManifest.size(); intCounter++) {
            PassengerManifest objManifest = arrobjPassngerManifest.get(intCounter);
            if (objManifest.getStrBookingReference().equalsIgnoreCase(strBookingRef)) {
                objManifest.setStrStatus("confirmed");
                arrobjPassngerManifest.set(intCounter, objManifest);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Reports a print to the server as a one-element JSON array holding the ticket id, type
     * "ticket" and the current device time. With no network nothing is sent. The response is only
     * logged, and failures and exceptions are dropped, so printing never waits on this call.
     */
    private void callApi(PassengerManifest objPassengerManifest) {
        if (Constant.isNetworkAvailable(objContext)) {
            try {
                JSONArray objJsonArray = new JSONArray();
                objJsonArray.put(new JSONObject()
                        .put("ticketId", objPassengerManifest.getStrTicketId())
                        .put("type", "ticket")
                        .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                System.out.println("Final Params==>" + objJsonArray.toString());
                RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonArray.toString());
                CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
                objCallApi.getPrintCount(Constant.getApiHeader(objContext), objRequestBody).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        System.out.println("Final Print=>" + Constant.getParseResponse(objContext, response));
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
     * True when smitPrinter is non-null and getStatus returns without throwing; false when
     * smitPrinter is null or getStatus throws. Callers treat false as the signal to fall back to
     * printTicket.
     */
    private boolean getSmitPrinterStatus() {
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
     * Builds the receipt as a JSON table of rows from Constant helpers and hands it to
     * smitPrinter.printTable. JSONException propagates to the caller. A discount that is not a
     * number, or a booking date-time without a space, throws an unchecked exception out of this
     * method.
     */
    public void printSmackSdkTicket(PassengerManifest objPassengerManifest, int position) throws JSONException {

        if (smitPrinter == null) {
            return;
        }
        try {
            // The ticket id image is registered under "barcode.jpg" before the rows are built, so
            // the image row added near the end can refer to it by that name. A WriterException is
            // only logged, and the table is still built.
            smitPrinter.addImage("barcode.jpg", Constant.textToImage(objPassengerManifest.getStrTicketId(), 200, 200));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // If the pickup time is empty, the booking time up to its first hyphen is used. For
        // example, "08:00 AM - 10:00 AM" gives "08:00 AM".
        String strPickupTime = "";
        if (objPassengerManifest.getStrPickUpTime().length() > 0) {
            strPickupTime = objPassengerManifest.getStrPickUpTime();
        } else {
            strPickupTime = objPassengerManifest.getStrBookingTime().split("-")[0].trim();
        }

        JSONObject objTableDiv = new JSONObject();
        JSONArray objArrayRow = new JSONArray();
        objArrayRow.put(Constant.getTitleRow(objSharedPreferences.getString("company_name", ""), "28px", 1));
        objArrayRow.put(Constant.getTableRow("Phone No. :", objSharedPreferences.getString("company_phone", "")));
        objArrayRow.put(Constant.getTitleRow("Bus Ticket Receipt", "24px", 1));
        objArrayRow.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
        objArrayRow.put(Constant.getTableRow("BOOKING REF :", objPassengerManifest.getStrBookingReference()));
        // The booking date-time must contain a space: the part before it is the date, and index 1
        // is the time, which throws if there is no space.
        objArrayRow.put(Constant.getTableRow("Booking Date :", Constant.getAppFormatDate("yyyy-MM-dd", objPassengerManifest.getStrBookingDateTime().split(" ")[0])));
        objArrayRow.put(Constant.getTableRow("Booking Time :", objPassengerManifest.getStrBookingDateTime().split(" ")[1]));
        objArrayRow.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
        objArrayRow.put(Constant.getTableRow("TICKET # :", objPassengerManifest.getStrTicketId()));
        objArrayRow.put(Constant.getTableRow("PASSENGER :", objPassengerManifest.getStrPassengerName()));
        objArrayRow.put(Constant.getTableRow("Tell No :", objPassengerManifest.getStrContactNumber()));
        // A missing is_shuttle key reads as 0, so the travel date is included by default; any
        // non-zero value leaves it out.
        if (objSharedPreferences.getInt("is_shuttle", 0) == 0) {
            objArrayRow.put(Constant.getTableRow("Travel Date :", Constant.getAppFormatDate("yyyy-MM-dd", objPassengerManifest.getStrTravelDateTime().split(" ")[0])));
        }

        if (objPassengerManifest.getStrSeatNumber().equals("ST")) {
            objArrayRow.put(Constant.getTableRow("Seat No :", "Standing Passenger"));
        } else {
            objArrayRow.put(Constant.getTableRow("Seat No :", objPassengerManifest.getStrSeatNumber()));
        }
        objArrayRow.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
        objArrayRow.put(Constant.getTableRow("Bus Number :", objPassengerManifest.getStrBusTitle()));
        objArrayRow.put(Constant.getTitleRow(objPassengerManifest.getStrSource() + " TO " + objPassengerManifest.getStrDestination(), "18px", 1));
        // Scheduled trips get both times, from Constant.getThirtyMinuteBeforeTime and
        // Constant.getAppFormattedTime, each given strPickupTime and the pattern "hh:mm a".
        // Unscheduled trips print neither time.
        if (objPassengerManifest.isBoolSchedule()) {
            objArrayRow.put(Constant.getTableRow("Report Time :", Constant.getThirtyMinuteBeforeTime(strPickupTime, "hh:mm a")));
            objArrayRow.put(Constant.getTableRow("Departure Time :", Constant.getAppFormattedTime(strPickupTime, "hh:mm a")));
        }
        // Voucher and luggage rows appear only for amounts above zero, so 0 or a negative value
        // prints nothing.
        if (objPassengerManifest.getFltVoucherAmount() > 0) {
            objArrayRow.put(Constant.getTableRow("Voucher Amount :", Constant.getFormattedAmount(String.valueOf(objPassengerManifest.getFltVoucherAmount()))));
        }

        if (objPassengerManifest.getFltLuggageTotal() > 0) {
            objArrayRow.put(Constant.getTableRow("Luggage Amount :", Constant.getFormattedAmount(String.valueOf(objPassengerManifest.getFltLuggageTotal()))));
        }

        // The discount passes three guards in order: Java null, then the literal text "null", then
        // a parsed value above zero. So "0" and "0.00" print no row, while "50" prints one.
        if (objPassengerManifest.getStrDiscount() != null) {
            if (!objPassengerManifest.getStrDiscount().equals("null")) {
                if (Float.parseFloat(objPassengerManifest.getStrDiscount()) > 0) {
                    objArrayRow.put(Constant.getTableRow("Discount Amount :", Constant.getFormattedAmount(String.valueOf(objPassengerManifest.getStrDiscount()))));
                }
            }
        }

        if (objPassengerManifest.getStrPaymentMethod().equalsIgnoreCase("foc")) {
            objArrayRow.put(Constant.getTableRow("Fare Price :", Constant.getFormattedAmount("0") + " " + objPassengerManifest.getStrCurrencyTitle()));
        } else {
            objArrayRow.put(Constant.getTableRow("Fare Price :", Constant.getFormattedAmount(objPassengerManifest.getStrTotal()) + " " + objPassengerManifest.getStrCurrencyTitle()));
        }

        objArrayRow.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
        objArrayRow.put(Constant.getTableRow("Printed By :", objSharedPreferences.getString("user_name", "")));
        objArrayRow.put(Constant.getTableRow("Branch :", objSharedPreferences.getString("company_branch", "")));

        // With a count of 0 there is no label. With 1 or more, "DUPLICATE" followed by
        // Constant.numberToWord of the count is printed between two separator rows.
        if (objPassengerManifest.getIntPrintCount() >= 1) {
            objArrayRow.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
            objArrayRow.put(Constant.getTitleRow("DUPLICATE" + Constant.numberToWord(objPassengerManifest.getIntPrintCount()), "24px", 1));
            objArrayRow.put(Constant.getTitleRow("----------------------------------------------------------------", "16px", 0));
        }
        objArrayRow.put(Constant.getImageRow("barcode.jpg"));
        objArrayRow.put(Constant.getTitleRow("Terms & Conditions Apply", "18px", 1));
        objArrayRow.put(Constant.getTitleRow(objSharedPreferences.getString("terms", ""), "15px", 0));
        objArrayRow.put(Constant.getTitleRow("--------Powered By Brightway--------", "18px", 1));
        // Two rows of spaces add blank space after the last line of text.
        objArrayRow.put(Constant.getTitleRow("                                 ", "18px", 1));
        objArrayRow.put(Constant.getTitleRow("                                 ", "18px", 1));

        // The table is sent with border 0, and its rows array goes under the "table" key.
        objTableDiv.put("border", 0);
        objTableDiv.put("table", objArrayRow);
        System.out.println("Final Table=>" + objTableDiv.toString());
        smitPrinter.printTable(objTableDiv.toString());
    }

    /**
     * Formats the receipt as plain text once, then prints it on the first usable printer:
     * mobiWirePrinter when its printer and paper status both return 1, else printInterfaceService
     * when it is non-null and its status is 1, else Bluetooth commands through PrinterActivity.
     * Each printer that prints calls callApi, stores count + 1 through DatabaseHelper and
     * refreshes the row.
     */
    public void printTicket(PassengerManifest objPassengerManifest, int position) {

        try {
            // The company name is wrapped in newlines so it prints as its own block.
            String strCompanyName = "\n" + objSharedPreferences.getString("company_name", "") + "\n";
            StringBuilder strBuilderFirst = new StringBuilder();
            // The phone line is left out when no phone is stored. The table layout always prints
            // its phone row.
            if (objSharedPreferences.getString("company_phone", "").length() > 0) {
                strBuilderFirst.append("Phone No.:" + objSharedPreferences.getString("company_phone", "") + "\n");
            }

            String strPickupTime = "";
            if (objPassengerManifest.getStrPickUpTime().length() > 0) {
                strPickupTime = objPassengerManifest.getStrPickUpTime();
            } else {
                strPickupTime = objPassengerManifest.getStrBookingTime().split("-")[0].trim();
            }
            // This text layout also prints the trip code, which the smitPrinter table omits, and
            // places the discount before the voucher and luggage amounts.
            StringBuilder strBuilderMid = new StringBuilder();
            strBuilderMid.append("BOOKING REF     : " + objPassengerManifest.getStrBookingReference() + "\n");
            strBuilderMid.append("Booking Date    : " + Constant.getAppFormatDate("yyyy-MM-dd", objPassengerManifest.getStrBookingDateTime().split(" ")[0]) + "\n");
            strBuilderMid.append("Booking Time    : " + objPassengerManifest.getStrBookingDateTime().split(" ")[1] + "\n");
            strBuilderMid.append("--------------------------------\n");
            strBuilderMid.append("TICKET NUMBER  : " + objPassengerManifest.getStrTicketId() + "\n");
            strBuilderMid.append("PASSENGER      : " + objPassengerManifest.getStrPassengerName() + "\n");
            strBuilderMid.append("Tell No        : " + objPassengerManifest.getStrContactNumber() + "\n");
            if (objSharedPreferences.getInt("is_shuttle", 0) == 0) {
                strBuilderMid.append("Travel Date    : " + Constant.getAppFormatDate("yyyy-MM-dd", objPassengerManifest.getStrTravelDateTime().split(" ")[0]) + "\n");
            }

            if (objPassengerManifest.getStrSeatNumber().equals("ST")) {
                strBuilderMid.append("Seat No        : Standing Passenger\n");
            } else {
                strBuilderMid.append("Seat No        : " + objPassengerManifest.getStrSeatNumber() + "\n");
            }
            strBuilderMid.append("--------------------------------\n");
            strBuilderMid.append("Bus Number     : " + objPassengerManifest.getStrBusTitle() + "\n");
            strBuilderMid.append("Trip           : " + objPassengerManifest.getStrTripCode() + "\n");
            strBuilderMid.append(objPassengerManifest.getStrSource() + " TO " + objPassengerManifest.getStrDestination() + "\n");
            if (objPassengerManifest.isBoolSchedule()) {
                strBuilderMid.append("Report Time    : " + Constant.getThirtyMinuteBeforeTime(strPickupTime, "hh:mm a") + "\n");
                strBuilderMid.append("Departure Time : " + Constant.getAppFormattedTime(strPickupTime, "hh:mm a") + "\n");
            }
            if (objPassengerManifest.getStrDiscount() != null) {
                if (!objPassengerManifest.getStrDiscount().equals("null")) {
                    if (Float.parseFloat(objPassengerManifest.getStrDiscount()) > 0) {
                        strBuilderMid.append("Discount Amount: " + Constant.getFormattedAmount(String.valueOf(objPassengerManifest.getStrDiscount())) + "\n");
                    }
                }
            }
            if (objPassengerManifest.getFltVoucherAmount() > 0) {
                strBuilderMid.append("Voucher Amount : " + Constant.getFormattedAmount(String.valueOf(objPassengerManifest.getFltVoucherAmount())) + "\n");
            }
            if (objPassengerManifest.getFltLuggageTotal() > 0) {
                strBuilderMid.append("Luggage Amount : " + Constant.getFormattedAmount(String.valueOf(objPassengerManifest.getFltLuggageTotal())) + "\n");
            }
            if (objPassengerManifest.getStrPaymentMethod().equalsIgnoreCase("foc")) {
                strBuilderMid.append("Fare Price     : " + Constant.getFormattedAmount("0") + " " + objPassengerManifest.getStrCurrencyTitle() + "\n");
            } else {
                strBuilderMid.append("Fare Price     : " + Constant.getFormattedAmount(objPassengerManifest.getStrTotal()) + " " + objPassengerManifest.getStrCurrencyTitle() + "\n");
            }
            strBuilderMid.append("--------------------------------\n");
            strBuilderMid.append("Printed By    : " + objSharedPreferences.getString("user_name", "") + "\n");
            strBuilderMid.append("Branch       : " + objSharedPreferences.getString("company_branch", "") + "\n");
            strBuilderMid.append("--------------------------------\n");

            // The label carries its own trailing separator, and each printer route prints it only
            // when the count is at least 1.
            String strDuplicateTicketLabel = "";
            if (objPassengerManifest.getIntPrintCount() >= 1) {
                strDuplicateTicketLabel = "DUPLICATE" + Constant.numberToWord(objPassengerManifest.getIntPrintCount()) + "\n--------------------------------\n";
            }

            String strTermsAndCondition = objSharedPreferences.getString("terms", "");

            // The assembled text is also written to standard output before any printer is tried.
            System.out.println("=============Final Ticket===========");
            System.out.println(strCompanyName);
            System.out.println(strBuilderFirst.toString());
            System.out.println("Bus Ticket Receipt\n" +
                    "--------------------------------\n");
            System.out.println(strBuilderMid.toString());
            System.out.println(strDuplicateTicketLabel);
            System.out.println("Terms & Conditions Apply\n" +
                    "--------------------------------");
            System.out.println(strTermsAndCondition);
            System.out.println("--------Powered By Brightway--------\n\n");

            System.out.println("Final Printer Status=>" + mobiWirePrinter.getPrinterStatus());
            // Both status calls must return 1. Otherwise the code moves on to
            // printInterfaceService, or to Bluetooth, without printing here.
            boolean boolIsMobiWirePrinterConnected = mobiWirePrinter.getPrinterStatus() == 1 && mobiWirePrinter.getPaperStatus() == 1;
            if (boolIsMobiWirePrinterConnected) {
                mobiWirePrinter.printText(strCompanyName, 2);
                mobiWirePrinter.printText(strBuilderFirst.toString());

                mobiWirePrinter.printText("Bus Ticket Receipt\n" +
                        "--------------------------------\n");

                mobiWirePrinter.printText(strBuilderMid.toString());

                if (objPassengerManifest.getIntPrintCount() >= 1) {
                    mobiWirePrinter.printText(strDuplicateTicketLabel);
                }

                // The ticket id is printed as a two-dimensional code bitmap from
                // Constant.CreateTwoDCode, between the duplicate label and the terms.
                mobiWirePrinter.printBitmap(Constant.CreateTwoDCode(objPassengerManifest.getStrTicketId()));

                mobiWirePrinter.printText("Terms & Conditions Apply\n" +
                        "--------------------------------");
                mobiWirePrinter.printText(strTermsAndCondition);
                mobiWirePrinter.printText("--------Powered By Brightway--------\n\n");
                mobiWirePrinter.printEndLine();
                callApi(objPassengerManifest);

                DatabaseHelper objDatabaseHelper = new DatabaseHelper(objContext);
                // The stored count and the in-memory count both become the old count + 1, so they
                // stay equal. For example, after a first print both read 1, and the next receipt
                // carries the duplicate label.
                objDatabaseHelper.updatePrintCount(objPassengerManifest.getStrTicketId(), objPassengerManifest.getIntPrintCount() + 1);
                objPassengerManifest.setIntPrintCount(objPassengerManifest.getIntPrintCount() + 1);
                arrobjPassngerManifest.set(position, objPassengerManifest);
                notifyDataSetChanged();
            } else {
                // When printInterfaceService exists but its status is not 1, nothing prints, no
                // count changes and there is no fallback to Bluetooth or any message.
                if (printInterfaceService != null) {
                    if (printInterfaceService.getPrinterStatus() == 1) {
                        printInterfaceService.printText_FullParm(strCompanyName, 1, 0, 1, 1, true, false);
                        printInterfaceService.printText_FullParm(strBuilderFirst.toString(), 0, 0, 0, 0, false, false);

                        printInterfaceService.printText_FullParm("Bus Ticket Receipt\n" +
                                "--------------------------------\n", 0, 0, 0, 0, true, false);

                        printInterfaceService.printText_FullParm(strBuilderMid.toString(), 0, 0, 0, 0, false, false);

                        if (objPassengerManifest.getIntPrintCount() >= 1) {
                            printInterfaceService.printText_FullParm(strDuplicateTicketLabel, 0, 0, 0, 0, false, false);
                        }

                        // The QR code and an info bitmap for the ticket id are merged into one
                        // bitmap, which is then turned into the byte array that printBitmap_bDate
                        // takes.
                        Bitmap oriBitmap = QrcodeOrBarcode.createQRCode(objPassengerManifest.getStrTicketId());
                        Bitmap addbBitmap = QrcodeOrBarcode.createInfo(objPassengerManifest.getStrTicketId());
                        Bitmap mBitmap = QrcodeOrBarcode.toConformBitmap(oriBitmap, addbBitmap);
                        printInterfaceService.printBitmap_bDate(QrcodeOrBarcode.getPrintQRcodeByteArray(mBitmap));

                        printInterfaceService.printText_FullParm("Terms & Conditions Apply\n" +
                                "--------------------------------", 0, 0, 0, 0, false, false);

                        printInterfaceService.printText_FullParm(strTermsAndCondition, 0, 0, 0, 0, false, false);
                        printInterfaceService.printText_FullParm("--------Powered By Brightway--------\n\n", 0, 0, 0, 0, false, false);
                        callApi(objPassengerManifest);
                        DatabaseHelper objDatabaseHelper = new DatabaseHelper(objContext);
                        objDatabaseHelper.updatePrintCount(objPassengerManifest.getStrTicketId(), objPassengerManifest.getIntPrintCount() + 1);
                        objPassengerManifest.setIntPrintCount(objPassengerManifest.getIntPrintCount() + 1);
                        arrobjPassngerManifest.set(position, objPassengerManifest);
                        notifyDataSetChanged();
                    }
                } else {
                    // Command.ESC_Align and Command.GS_ExclamationMark are shared static arrays.
                    // Their index 2 is overwritten before each send, so every block sets the value
                    // it needs instead of relying on the previous state. Only this first send's
                    // result is checked: if it returns false, nothing else is sent and the count
                    // stays unchanged.
                    Command.ESC_Align[2] = 0x01;
                    if (PrinterActivity.SendDataByte(objContext, Command.ESC_Align)) {
                        PrinterActivity.SendDataByte(objContext, Command.FS_NV);
                        Command.ESC_Align[2] = 0x01;
                        PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                        // The byte set here applies to the company name only. It is reset to 0x00
                        // right after, so later text does not keep the same setting.
                        Command.GS_ExclamationMark[2] = 0x11;
                        PrinterActivity.SendDataByte(objContext, Command.GS_ExclamationMark);
                        // All text is sent as GBK bytes. If that charset were unsupported, the
                        // UnsupportedEncodingException would abort the rest of the receipt and
                        // skip the count update.
                        PrinterActivity.SendDataByte(objContext, strCompanyName.getBytes("GBK"));
                        Command.ESC_Align[2] = 0x00;
                        PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                        Command.GS_ExclamationMark[2] = 0x00;
                        PrinterActivity.SendDataByte(objContext, Command.GS_ExclamationMark);
                        PrinterActivity.SendDataByte(objContext, strBuilderFirst.toString().getBytes("GBK"));

                        Command.ESC_Align[2] = 0x01;
                        PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                        PrinterActivity.SendDataByte(objContext, ("Bus Ticket Receipt\n" +
                                "--------------------------------\n").getBytes("GBK"));

                        Command.ESC_Align[2] = 0x00;
                        PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                        PrinterActivity.SendDataByte(objContext, strBuilderMid.toString().getBytes("GBK"));
                        if (objPassengerManifest.getIntPrintCount() >= 1) {
                            Command.ESC_Align[2] = 0x01;
                            PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                            PrinterActivity.SendDataByte(objContext, strDuplicateTicketLabel.getBytes("GBK"));
                        }

                        // The ticket id goes out as a barcode command built by
                        // PrinterCommand.getBarCommand, rather than as the image used by the other
                        // printers.
                        byte[] codeBar = PrinterCommand.getBarCommand(objPassengerManifest.getStrTicketId(), 0, 3, 6);
                        Command.ESC_Align[2] = 0x01;
                        PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                        PrinterActivity.SendDataByte(objContext, codeBar);

                        Command.ESC_Align[2] = 0x01;
                        PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                        PrinterActivity.SendDataByte(objContext, ("Terms & Conditions Apply\n" +
                                "--------------------------------").getBytes("GBK"));
                        PrinterActivity.SendDataByte(objContext, strTermsAndCondition.getBytes("GBK"));
                        PrinterActivity.SendDataByte(objContext, "--------Powered By Brightway--------\n\n".getBytes("GBK"));

                        // The job ends with the feed, cut and init commands from PrinterCommand,
                        // sent before the print is reported and counted.
                        PrinterActivity.SendDataByte(objContext, PrinterCommand.POS_Set_PrtAndFeedPaper(30));
                        PrinterActivity.SendDataByte(objContext, PrinterCommand.POS_Set_Cut(1));
                        PrinterActivity.SendDataByte(objContext, PrinterCommand.POS_Set_PrtInit());

                        callApi(objPassengerManifest);

                        DatabaseHelper objDatabaseHelper = new DatabaseHelper(objContext);
                        objDatabaseHelper.updatePrintCount(objPassengerManifest.getStrTicketId(), objPassengerManifest.getIntPrintCount() + 1);
                        objPassengerManifest.setIntPrintCount(objPassengerManifest.getIntPrintCount() + 1);
                        arrobjPassngerManifest.set(position, objPassengerManifest);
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

    /**
     * Static so it holds no reference to the adapter. It caches the row's five text views and the
     * layout whose background shows the status colour.
     */
    private static class ViewHolder {

        TextView txtName;
        TextView txtContact;
        TextView txtSeatNumber;
        TextView txtSource;
        TextView txtDestination;
        LinearLayout linearLayoutPassenger;
    }
}
