/*
 * Shows passenger manifest rows in a list, colours each row by its check-in and check-out flags,
 * and opens a detail dialog when a row is tapped. The dialog's call, SMS and print buttons each
 * ask for confirmation before acting. Printing sends printer command byte arrays and text blocks
 * through PrinterActivity.SendDataByte, then raises the ticket's print count in the local
 * database, in the row object and in the list, and reports the print to a server via Retrofit. The
 * static Command.ESC_Align and Command.GS_ExclamationMark arrays are shared state: byte 2 is
 * overwritten before each send, so each block sets the alignment and size it needs. Printing
 * continues only if the first alignment send returns true.
 */
package com.dorrito.pos.office.pos.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Binds PosPassengerManifest items to rows and drives the detail dialog and ticket printing for
 * the item that was tapped.
 */
public class PosPassengerManifestAdapter extends ArrayAdapter<PosPassengerManifest>{
    private Context objContext;
    /**
     * This is the same list object passed to super, so set() in printTicket changes what the
     * ArrayAdapter itself returns, and notifyDataSetChanged redraws from it.
     */
    private List<PosPassengerManifest> arrobjPassngerManifest;
    /**
     * Supplies the company header, bus number, user name, branch and API token that printing and
     * syncing read, with empty strings as defaults.
     */
    private SharedPreferences objSharedPreferences;
    /**
     * Used only to record print counts through insertOrUpdatePrintCountPos.
     */
    private DatabaseHelper objDatabaseHelper;

    public PosPassengerManifestAdapter(@NonNull Context objContext, @LayoutRes int resource, @NonNull List<PosPassengerManifest> objects) {
        super(objContext, resource, objects);
        this.objContext = objContext;
        this.arrobjPassngerManifest = objects;
        objSharedPreferences = objContext.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        objDatabaseHelper = new DatabaseHelper(objContext);
    }

    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view;
        final ViewHolder holder;
        // View-holder pattern: views are looked up once per inflated row and reused when the list
        // recycles that row.
        if(convertView == null){
            holder = new ViewHolder();
            LayoutInflater objInflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = objInflater.inflate(R.layout.passenger_manifest_list_item, null);
            holder.linearLayout = (LinearLayout) view.findViewById(R.id.linear_layout_passenger_info);
            holder.txtName = (TextView) view.findViewById(R.id.txt_name_passenger_manifest);
            holder.txtContact = (TextView) view.findViewById(R.id.txt_contact_passenger_manifest);
            holder.txtSeatNumber = (TextView) view.findViewById(R.id.txt_seat_number_passenger_manifest);
            holder.txtSource = (TextView) view.findViewById(R.id.txt_source_passenger_manifest);
            holder.txtDestination = (TextView) view.findViewById(R.id.txt_destination_passenger_manifest);
            // The holder is stored as the tag so a recycled convertView can recover its TextViews
            // without calling findViewById again.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        PosPassengerManifest objPassengerManifest = arrobjPassngerManifest.get(position);
        holder.txtName.setText(objPassengerManifest.getStrPassengerName());
        // The second column is filled with the ticket id, not the contact number.
        holder.txtContact.setText(objPassengerManifest.getStrTicketId());
        holder.txtSeatNumber.setText(objPassengerManifest.getStrSeatNumber());
        holder.txtSource.setText(objPassengerManifest.getStrSource());
        holder.txtDestination.setText(objPassengerManifest.getStrDestination());

        // The colour set depends on the flag pair (check-in, check-out). (0,0) gives a light
        // background with dark text, (1,0) green with white text, and (1,1) red with white text.
        // No other pair sets any colour.
        if(objPassengerManifest.getIntCheckIn() == 0 && objPassengerManifest.getIntCheckOut() == 0){
            holder.linearLayout.setBackgroundColor(Color.parseColor("#fafafa"));
            holder.txtName.setTextColor(Color.parseColor("#111111"));
            holder.txtContact.setTextColor(Color.parseColor("#111111"));
            holder.txtSeatNumber.setTextColor(Color.parseColor("#111111"));
            holder.txtSource.setTextColor(Color.parseColor("#111111"));
            holder.txtDestination.setTextColor(Color.parseColor("#111111"));
        } else if(objPassengerManifest.getIntCheckIn() == 1 && objPassengerManifest.getIntCheckOut() == 0){
            holder.linearLayout.setBackgroundColor(Color.parseColor("#1ab21a"));
            holder.txtName.setTextColor(Color.parseColor("#ffffff"));
            holder.txtContact.setTextColor(Color.parseColor("#ffffff"));
            holder.txtSeatNumber.setTextColor(Color.parseColor("#ffffff"));
            holder.txtSource.setTextColor(Color.parseColor("#ffffff"));
            holder.txtDestination.setTextColor(Color.parseColor("#ffffff"));
        } else if(objPassengerManifest.getIntCheckIn() == 1 && objPassengerManifest.getIntCheckOut() == 1){
            holder.linearLayout.setBackgroundColor(Color.parseColor("#DC291E"));
            holder.txtName.setTextColor(Color.parseColor("#ffffff"));
            holder.txtContact.setTextColor(Color.parseColor("#ffffff"));
            holder.txtSeatNumber.setTextColor(Color.parseColor("#ffffff"));
            holder.txtSource.setTextColor(Color.parseColor("#ffffff"));
            holder.txtDestination.setTextColor(Color.parseColor("#ffffff"));
        }

        // The listener is attached again on every bind so that it captures this call's position.
        // It reads the list at click time, so it gets the current object at that index.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PosPassengerManifestAdapter.this.openDialog(arrobjPassngerManifest.get(position),position);
            }
        });

        return view;
    }

    /**
     * Holds one row's views so rebinding only has to set text and colours.
     */
    private static class ViewHolder {
        LinearLayout linearLayout;
        TextView txtName, txtContact, txtSeatNumber, txtSource, txtDestination;
    }

    /**
     * Builds and shows a read-only detail dialog for one passenger. The position is passed through
     * so a print can update the matching list slot.
     */
    private void openDialog(final PosPassengerManifest objPassengerManifest, final int position){
        AlertDialog.Builder objBuilder = new AlertDialog.Builder(objContext);
        LayoutInflater objInflater = LayoutInflater.from(objContext);
        View view = objInflater.inflate(R.layout.passenger_information_dialog_pos, null);

        TextView txtTripCode = (TextView) view.findViewById(R.id.txt_trip_code_dialog);
        TextView txtTicketId = (TextView) view.findViewById(R.id.txt_ticket_id_dialog);
        TextView txtPassengerName = (TextView) view.findViewById(R.id.txt_passenger_name_dialog);
        TextView txtContact = (TextView) view.findViewById(R.id.txt_contact_number_dialog);
        TextView txtBoardingPoint = (TextView) view.findViewById(R.id.txt_boarding_point_dialog);
        TextView txtPickUpTime = (TextView) view.findViewById(R.id.txt_pick_up_time_dialog);
        TextView txtDroppingPoint = (TextView) view.findViewById(R.id.txt_dropping_point_dialog);
        TextView txtDropTime = (TextView) view.findViewById(R.id.txt_drop_time_dialog);
        TextView txtSeatNumber = (TextView) view.findViewById(R.id.txt_seat_number_dialog);
        TextView txtTicketPrice = (TextView) view.findViewById(R.id.txt_ticket_price_dialog);
        TextView txtNationality =  (TextView) view.findViewById(R.id.txt_nationality_dialog);
        LinearLayout nationality_layout = (LinearLayout) view.findViewById(R.id.linear_layout_nationality);

        Button btnCall = (Button) view.findViewById(R.id.btn_call);
        Button btnMessage = (Button) view.findViewById(R.id.btn_message);
        Button btnPrint= (Button) view.findViewById(R.id.btn_print);

        objBuilder.setView(view);
        // The nationality row is always made visible here, whatever its layout default is.
        nationality_layout.setVisibility(View.VISIBLE);

        txtTripCode.setText(objPassengerManifest.getStrTripCode());
        txtTicketId.setText(objPassengerManifest.getStrTicketId());
        txtContact.setText(objPassengerManifest.getStrContactNumber());
        txtBoardingPoint.setText(objPassengerManifest.getStrBoardingPoint());
        txtPassengerName.setText(objPassengerManifest.getStrPassengerName());
        txtPickUpTime.setText(objPassengerManifest.getStrPickUpTime());
        txtDroppingPoint.setText(objPassengerManifest.getStrDroppingPoint());
        txtDropTime.setText(objPassengerManifest.getStrDropTime());
        // A value that is empty or only whitespace shows the placeholder dashes instead of a blank
        // field.
        if(objPassengerManifest.getStrNationality().toString().trim().length() > 0) {
            txtNationality.setText(objPassengerManifest.getStrNationality());
        } else{
            txtNationality.setText("- - -");
        }

        // The seat code "ST" is shown as a standing passenger. Any other value is shown as it is.
        if(objPassengerManifest.getStrSeatNumber().equals("ST")){
            txtSeatNumber.setText("Standing Passenger");
        } else {
            txtSeatNumber.setText(objPassengerManifest.getStrSeatNumber());
        }
        // The price is the formatted total followed by a space and the currency title.
        txtTicketPrice.setText(Constant.getFormattedAmount(objPassengerManifest.getStrTotal())+" "+objPassengerManifest.getStrCurrencyTitle());
        // The SMS button is disabled and dimmed to 35% opacity, so taps do not reach its listener
        // while it stays in this state.
        btnMessage.setEnabled(false);
        btnMessage.setAlpha(0.35f);

        // The dialog is created before the listeners are attached. None of them dismiss it, so it
        // stays open behind each confirmation prompt.
        final AlertDialog objAlertDialog = objBuilder.create();

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder objConfirmDialog = new AlertDialog.Builder(objContext);
                objConfirmDialog.setMessage("Are you sure,want to make call?");
                objConfirmDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // ACTION_DIAL only opens the dialer with the number filled in. The user
                        // still has to place the call.
                        Intent intentCall = new Intent(Intent.ACTION_DIAL);
                        intentCall.setData(Uri.parse("tel:"+objPassengerManifest.getStrContactNumber()));
                        objContext.startActivity(intentCall);
                    }
                });
                objConfirmDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                objConfirmDialog.create().show();
            }
        });

        btnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder objConfirmDialog = new AlertDialog.Builder(objContext);
                objConfirmDialog.setMessage("Are you sure,want to send SMS?");
                objConfirmDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The smsto: URI addresses the passenger's number, and the sms_body extra
                        // fills in the message text for the messaging app.
                        Uri objUri = Uri.parse("smsto:"+objPassengerManifest.getStrContactNumber());
                        Intent objIntent = new Intent(Intent.ACTION_SENDTO, objUri);
                        objIntent.putExtra("sms_body","Bus will reach to your location in next 20 mins.");
                        objContext.startActivity(objIntent);
                    }
                });
                objConfirmDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                objConfirmDialog.create().show();
            }
        });

        // After confirmation this prints the ticket using the position captured when the dialog
        // was opened.
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder objConfirmDialog = new AlertDialog.Builder(objContext);
                objConfirmDialog.setMessage("Are you sure,want to print ticket?");
                objConfirmDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        printTicket(objPassengerManifest, position);
                    }
                });
                objConfirmDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                objConfirmDialog.create().show();
            }
        });

        objAlertDialog.show();
    }

    /* Method used to print Ticket */
    public void printTicket(PosPassengerManifest objTicket, int intPosition){
        // Sends the ticket in a fixed order: header, company details, receipt title, booking body,
        // duplicate banner, barcode, instructions, then feed, cut and init. After that it records
        // the print. Each text block is encoded as GBK bytes before it is sent.
        try{
            // The first send also serves as a reachability check. If it returns false, nothing is
            // printed and the print count stays the same.
            Command.ESC_Align[2] = 0x01;
            if(PrinterActivity.SendDataByte(objContext, Command.ESC_Align)){
                PrinterActivity.SendDataByte(objContext, Command.FS_NV);
                // Centre alignment is set again after the FS_NV command, before the header is
                // sent.
                Command.ESC_Align[2] = 0x01;
                PrinterActivity.SendDataByte(objContext, Command.ESC_Align);

                String strCompanyName = "\n" + objSharedPreferences.getString("company_name", "") + "\n";
                String strCompanyDetails = "";

                strCompanyDetails += "Email  :"+objSharedPreferences.getString("company_email", "")+"\n";
                // The email line is always printed, even when empty. The phone line appears only
                // when a phone number is stored.
                if (objSharedPreferences.getString("company_phone", "").length() > 0) {
                    strCompanyDetails += "Phone No.:" + objSharedPreferences.getString("company_phone", "") + "\n";
                }

                // Defaults to "0.00" when the discount is null or is the literal text "null".
                String strDiscount = "0.00";
                if(objTicket.getStrDiscount()!=null && !objTicket.getStrDiscount().equals("null")){
                    strDiscount = objTicket.getStrDiscount();
                }

                // Keeps the trimmed text before the first hyphen. For example, "08:30 AM - 12:00
                // PM" becomes "08:30 AM", which the report and departure lines format with the
                // pattern hh:mm a.
                String strTime = objTicket.getStrBookingTime().split("-")[0].trim();
                String strMessage = "";
                strMessage += "BOOKING REF     : "+objTicket.getStrBookingReference()+"\n";
                // The booking date-time is split on a space: index 0 is read as yyyy-MM-dd and
                // index 1 is printed as the time. A value with no space throws
                // ArrayIndexOutOfBoundsException, which the catch below does not handle.
                strMessage += "Booking Date    : "+ Constant.getAppFormatDate("yyyy-MM-dd", objTicket.getStrBookingDateTime().split(" ")[0])+"\n";
                strMessage += "Booking Time    : "+ objTicket.getStrBookingDateTime().split(" ")[1]+"\n";
                strMessage += "--------------------------------\n";
                strMessage += "TICKET NUMBER  : "+objTicket.getStrTicketId()+"\n";
                strMessage += "PASSENGER      : "+objTicket.getStrPassengerName()+"\n";
                strMessage += "Tell No        : "+objTicket.getStrContactNumber()+"\n";
                // The travel date is taken from the same booking date part as the booking date
                // line.
                strMessage += "Travel Date    : "+ Constant.getAppFormatDate("yyyy-MM-dd", objTicket.getStrBookingDateTime().split(" ")[0])+"\n";
                if(objTicket.getStrSeatNumber().equals("ST")){
                    strMessage += "Seat No        : Standing Passenger\n";
                } else {
                    strMessage += "Seat No        : "+objTicket.getStrSeatNumber()+"\n";
                }
                strMessage += "--------------------------------\n";
                strMessage += "Journey         : "+objTicket.getStrSource()+" TO "+objTicket.getStrDestination()+"\n";
                strMessage += "Bus Number      : "+objSharedPreferences.getString("bus_register_number","")+"\n";
                strMessage += "Report Time     : "+ Constant.getThirtyMinuteBeforeTime(strTime,"hh:mm a")+"\n";
                strMessage += "Departure Time  : "+ Constant.getAppFormattedTime(strTime,"hh:mm a")+"\n";
                strMessage += "Discount Amount : "+ Constant.getFormattedAmount(strDiscount)+"\n";
                // The luggage line is printed only when the luggage total is greater than zero.
                if (objTicket.getFltLuggageTotal() > 0) {
                    strMessage += "Luggage Amount  : " + Constant.getFormattedAmount(String.valueOf(objTicket.getFltLuggageTotal())) + "\n";
                }
                strMessage += "Fare Price      : "+ Constant.getFormattedAmount(objTicket.getStrTotal())+" "+objTicket.getStrCurrencyTitle()+"\n";
                strMessage += "--------------------------------\n";
                strMessage += "Booked By    : "+objSharedPreferences.getString("user_name","")+"\n";
                strMessage += "Branch       : "+objSharedPreferences.getString("company_branch","")+"\n";
                strMessage += "Printed Time : "+ DateUtil.timeMilisToString(System.currentTimeMillis(),"HH:mm:ss")+"\n";
                strMessage += "--------------------------------\n";

                // The banner is built from the current print count before that count is
                // incremented, so it is printed on every ticket, including the first.
                String strDuplicate = "DUPLICATE"+Constant.numberToWord(objTicket.getIntPrintCount())+"\n--------------------------------\n";

                String strCreditFooter = "Bus Ticket Receipt\n--------------------------------\n";

                String strInstructions = "INSTRUCTIONS\n--------------------------------";
                String strTerms = "By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n\n";
                String strPoweredBy = "--------Powered By Nimbus--------\n\n";

                // Echoes the assembled blocks to standard output. The printer receives them
                // separately below.
                System.out.println("=============Final Ticket===========");
                System.out.println(strCompanyName);
                System.out.println(strCompanyDetails);
                System.out.println(strCreditFooter);
                System.out.println(strMessage);
                System.out.println(strDuplicate);
                System.out.println(strInstructions);
                System.out.println(strTerms);
                System.out.println(strPoweredBy);

                // 16 | 1 is 17. It is written into byte 2 of the shared size command before the
                // header is sent.
                Command.GS_ExclamationMark[2] = (byte) (16 | 1);
                PrinterActivity.SendDataByte(objContext, Command.GS_ExclamationMark);
                PrinterActivity.SendDataByte(objContext, strCompanyName.getBytes("GBK"));

                // Because these arrays are static and shared, each block sets alignment and size
                // again rather than relying on earlier values. The last values written stay in
                // place for later prints.
                Command.ESC_Align[2] = 0x00;
                PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                Command.GS_ExclamationMark[2] = 0x00;
                PrinterActivity.SendDataByte(objContext, Command.GS_ExclamationMark);
                PrinterActivity.SendDataByte(objContext, strCompanyDetails.getBytes("GBK"));
                Command.ESC_Align[2] = 0x01;
                PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                PrinterActivity.SendDataByte(objContext, strCreditFooter.getBytes("GBK"));

                Command.ESC_Align[2] = 0x00;
                PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                PrinterActivity.SendDataByte(objContext, strMessage.getBytes("GBK"));

                Command.ESC_Align[2] = 0x01;
                PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                PrinterActivity.SendDataByte(objContext,strDuplicate.getBytes("GBK"));

                // The barcode encodes the ticket id and is sent centred, after the duplicate
                // banner.
                byte[] bytesdata= PrinterCommand.getBarCommand(objTicket.getStrTicketId(),0,3,6);
                Command.ESC_Align[2] = 0x01;
                PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                PrinterActivity.SendDataByte(objContext, bytesdata);

                Command.ESC_Align[2] = 0x01;
                PrinterActivity.SendDataByte(objContext, Command.ESC_Align);
                PrinterActivity.SendDataByte(objContext,strInstructions.getBytes("GBK"));
                PrinterActivity.SendDataByte(objContext,strTerms.getBytes("GBK"));
                PrinterActivity.SendDataByte(objContext,strPoweredBy.getBytes("GBK"));

                // Feeds paper, cuts it, then sends the init command. Init comes after the cut.
                PrinterActivity.SendDataByte(objContext, PrinterCommand.POS_Set_PrtAndFeedPaper(30));
                PrinterActivity.SendDataByte(objContext, PrinterCommand.POS_Set_Cut(1));
                PrinterActivity.SendDataByte(objContext, PrinterCommand.POS_Set_PrtInit());

                // callApi only enqueues its request, so this local write, flagged false, runs
                // first. A failed or non-successful response later writes the same count flagged
                // true. Offline, true is written directly.
                if (Constant.isNetworkAvailable(objContext)) {
                    callApi(objTicket);
                    objDatabaseHelper.insertOrUpdatePrintCountPos(objTicket.getStrTicketId(), objTicket.getIntPrintCount() + 1, "ticket", false);
                } else {
                    objDatabaseHelper.insertOrUpdatePrintCountPos(objTicket.getStrTicketId(), objTicket.getIntPrintCount() + 1, "ticket", true);
                }

                // Updates the in-memory count and list slot so the next print from this row starts
                // at the new count. For example, count 2 prints, records 3 and stores 3.
                objTicket.setIntPrintCount(objTicket.getIntPrintCount() + 1);
                arrobjPassngerManifest.set(intPosition, objTicket);
                notifyDataSetChanged();

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /* Method used to send/sync print count to online system */
    private void callApi(PosPassengerManifest objTicket) {
        // Network availability is checked again. When it fails, nothing is sent, and printTicket's
        // local write flagged false is left as it is.
        if(Constant.isNetworkAvailable(objContext)) {
            try {
                JSONArray objArray = new JSONArray();
                // Formats the current time with the device's default time zone and locale, for
                // example "2024-01-05 14:03:09"-style text.
                SimpleDateFormat objDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The payload is a JSON array holding one object with ticketId, type "ticket" and
                // the print date.
                JSONObject objData = new JSONObject()
                                    .put("ticketId", objTicket.getStrTicketId())
                                    .put("type", "ticket")
                                    .put("date",objDateTimeFormat.format(new Date()));
                objArray.put(objData);
                System.out.println("Final Params==>" + objArray.toString());
                RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objArray.toString());
                // These are captured as finals for the callback. callApi runs before printTicket
                // increments the object, so getIntPrintCount() + 1 equals the count printTicket
                // records. For example, 2 gives 3 in both places.
                final String strTicketId = objTicket.getStrTicketId();
                final int intNewPrintCount = objTicket.getIntPrintCount() + 1;
                // The stored api_token is passed with the request, and enqueue sends it
                // asynchronously.
                RetrofitClient.getClient().create(PosCallApi.class)
                        .getPrintCountPos(objSharedPreferences.getString("api_token", ""), objRequestBody)
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                // A response outside the success range marks the new count for a
                                // later sync by writing it with the flag true.
                                if (!response.isSuccessful()) {
                                    objDatabaseHelper.insertOrUpdatePrintCountPos(strTicketId, intNewPrintCount, "ticket", true);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // A transport failure is handled the same way as an unsuccessful
                                // response.
                                objDatabaseHelper.insertOrUpdatePrintCountPos(strTicketId, intNewPrintCount, "ticket", true);
                            }
                        });
            }catch (Exception e){}
        }
    }
}
