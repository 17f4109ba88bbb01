/*
 * Binds a list of bank-deposit records to rows and, on tap, shows a detail dialog for the tapped
 * record. getView builds each row, colours it by status and attaches a click listener that calls
 * openDialog with the record at that position. The adapter and its ArrayAdapter superclass share
 * the same caller-owned list, so the caller changes rows by changing that list. The count comes
 * straight from the list size.
 */
package com.dorrito.pos.office.agent.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.model.BankHistory;
import com.dorrito.pos.office.util.Constant;

import java.util.List;

/**
 * Adapter whose rows use the cash-transfer row layout. Here the row's three text fields show
 * approver, amount and created date.
 */
public class AgentBankHistoryAdapter extends ArrayAdapter<BankHistory> {

    private List<BankHistory> arrobjBankHistories;
    private Context objContext;
    private SharedPreferences objSharedPreferences;

    public AgentBankHistoryAdapter(@NonNull Context context, int resource, @NonNull List<BankHistory> arrobjBankHistories) {
        super(context, resource, arrobjBankHistories);

        this.objContext = context;
        // The list is stored by reference, so getCount and getView see whatever the caller's list
        // holds at the moment they run.
        this.arrobjBankHistories = arrobjBankHistories;
        this.objSharedPreferences = context.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return this.arrobjBankHistories.size();
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new holder and a new row are built on every call, and the incoming convertView is
        // overwritten. Rows are therefore never recycled, and the tag set below is not read back
        // in this class.
        ViewHolder holder = new ViewHolder();

        LayoutInflater objLayoutInflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        convertView = objLayoutInflater.inflate(R.layout.cash_transfer_item_agent, null);

        holder.txtForwardTo = (TextView) convertView.findViewById(R.id.txt_forwarded_to_cash_tramsfer);
        holder.txtAmount = (TextView) convertView.findViewById(R.id.txt_amount_cash_tramsfer);
        holder.txtDate = (TextView) convertView.findViewById(R.id.txt_date_cash_tramsfer);
        holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout_cash_transfer);

        convertView.setTag(holder);

        BankHistory objBankHistory = arrobjBankHistories.get(position);

        holder.txtForwardTo.setText(objBankHistory.getStrApprovedBy());
        // The formatted amount and the currency code are joined with no separator in the row. The
        // dialog puts a space between them.
        holder.txtAmount.setText(Constant.getFormattedAmount(objBankHistory.getStrAmount()) + objBankHistory.getStrCurrencyCode());
        holder.txtDate.setText(objBankHistory.getStrCreatedDate());

        // The status match ignores case, so "Pending" and "PENDING" also get the highlight. A null
        // status throws NullPointerException here.
        if(objBankHistory.getStrStatus().equalsIgnoreCase("pending")){
            holder.linearLayout.setBackgroundColor(Color.parseColor("#DC291E"));
            holder.txtForwardTo.setTextColor(Color.parseColor("#FFFFFF"));
            holder.txtAmount.setTextColor(Color.parseColor("#FFFFFF"));
            holder.txtDate.setTextColor(Color.parseColor("#FFFFFF"));
        }
        else{
            // Any status other than pending, including unknown text, gets a white background with
            // grey text.
            holder.linearLayout.setBackgroundColor(Color.WHITE);
            holder.txtForwardTo.setTextColor(Color.parseColor("#777777"));
            holder.txtAmount.setTextColor(Color.parseColor("#777777"));
            holder.txtDate.setTextColor(Color.parseColor("#777777"));
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound, and the record is read again at
                // click time. The dialog shows whatever the list holds at that index when tapped.
                openDialog(arrobjBankHistories.get(position));
            }
        });

        return convertView;

    }

    /**
     * Fills the detail dialog's views from one record and shows it with a single Ok button. Each
     * view gets one BankHistory field, and the setText calls below fix which view shows which
     * value.
     */
    private void openDialog(BankHistory objBankHistory){

        AlertDialog.Builder builder = new AlertDialog.Builder(objContext);
        LayoutInflater inflater = LayoutInflater.from(objContext);
        final View view = inflater.inflate(R.layout.transaction_detail_dialog_agent, null);

        TextView txtTripCode = (TextView) view.findViewById(R.id.txt_trip_code_dialog);
        TextView txtApprovedBy = (TextView) view.findViewById(R.id.txt_approved_by);
        TextView txtTicketId = (TextView) view.findViewById(R.id.txt_ticket_id_dialog);
        TextView txtTravelDate = (TextView) view.findViewById(R.id.txt_travel_date_dialog);
        TextView txtPassengerName = (TextView) view.findViewById(R.id.txt_passenger_name_dialog);
        TextView txtContactNumber = (TextView) view.findViewById(R.id.txt_contact_number_dialog);
        TextView txtSeatNumber = (TextView) view.findViewById(R.id.txt_seat_number_dialog);
        TextView txtBoardingPoint = (TextView) view.findViewById(R.id.txt_boarding_point_dialog);
        TextView txtPickUpTime =(TextView) view.findViewById(R.id.txt_pick_up_time_dialog);

        TextView txtDroppingPoint= (TextView) view.findViewById(R.id.txt_dropping_point_dialog);
        TextView txtDropTime = (TextView) view.findViewById(R.id.txt_drop_time_dialog);

        // The dialog is given this same view object, so filling the text views after setView still
        // shows up on screen.
        builder.setView(view);

        txtTripCode.setText(objBankHistory.getStrGeneratedBy());
        txtApprovedBy.setText(objBankHistory.getStrApprovedBy());
        txtTicketId.setText(objBankHistory.getStrAccountNumber());
        txtTravelDate.setText(objBankHistory.getStrBankName());
        txtPassengerName.setText(objBankHistory.getStrBranchName());
        txtContactNumber.setText(objBankHistory.getStrTransactionId());
        txtSeatNumber.setText(objBankHistory.getStrOfficeBranchName());
        // The amount is formatted by Constant.getFormattedAmount and followed by a space and the
        // currency code.
        txtBoardingPoint.setText(Constant.getFormattedAmount(objBankHistory.getStrAmount()) + " " + objBankHistory.getStrCurrencyCode());
        txtPickUpTime.setText(objBankHistory.getStrStatus());
        txtDroppingPoint.setText(objBankHistory.getStrBankedDate());
        txtDropTime.setText(objBankHistory.getStrCreatedDate());


        // Ok only dismisses the dialog. The dialog is built and shown in one chain, so no
        // reference to it is kept.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();

    }

    /**
     * Holds the row's three text views and its background layout so getView can fill and colour
     * them.
     */
    public static class ViewHolder{

        TextView txtForwardTo,txtDate,txtAmount;
        LinearLayout linearLayout;

    }
}
