/*
 * Turns a list of deduction history entries into list rows, one per entry. Each row shows the
 * entry's id, recipient, formatted amount with currency code, and date. Pending entries are drawn
 * white on dark red, and all others grey on white. Tapping a pending row opens the cash forward
 * screen. Tapping any other row asks the hosting history activity to fetch that deduction, so the
 * adapter needs that activity as its context.
 */
package com.dorrito.pos.office.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.dorrito.pos.office.main.BusOwnerCashForwardActivity;
import com.dorrito.pos.office.main.BusOwnerCashHistoryActivity;
import com.dorrito.pos.office.model.DeductionHistory;
import com.dorrito.pos.office.util.Constant;

import java.util.List;

public class DeductionHistoryAdapter extends ArrayAdapter<DeductionHistory> {

    private Context objContext;
    private SharedPreferences objSharedPreferences;
    /**
     * The same list object handed to the superclass, read directly by getCount, getView and the
     * click handler.
     */
    private List<DeductionHistory> arrobjCashTransfers;

    public DeductionHistoryAdapter(@NonNull Context context,
                                   int resource,
                                   @NonNull List<DeductionHistory> objects
    ) {
        super(context,
                resource,
                objects
        );
        this.objContext = context;
        this.arrobjCashTransfers = objects;
        this.objSharedPreferences = context.getSharedPreferences(
                "pos_office_preferences",
                Context.MODE_PRIVATE
        );
    }

    @Override
    public int getCount() {
        // The count comes from the held list, so an empty list produces no rows.
        return arrobjCashTransfers.size();
    }

    @NonNull
    @Override
    public View getView(final int position,
                        @Nullable View convertView,
                        @NonNull ViewGroup parent
    ) {
        // convertView is ignored, so every call inflates a brand-new row and builds a new holder.
        // Because nothing is recycled, both colour branches below still set every view's colours
        // explicitly.
        DeductionHistoryAdapter.ViewHolder objViewHolder = new DeductionHistoryAdapter.ViewHolder();
        LayoutInflater objLayoutInflater = (LayoutInflater) objContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );
        // The row is inflated with no parent, so it is not attached here and is returned to the
        // list as is.
        View objView = objLayoutInflater.inflate(
                R.layout.cash_deduction_history_item,
                null
        );
        objViewHolder.txtId = (TextView) objView.findViewById(R.id.txt_forward_id);
        objViewHolder.txtForwardTo = (TextView) objView.findViewById(R.id.txt_forwarded_to_deduction_history);
        objViewHolder.txtAmount = (TextView) objView.findViewById(R.id.txt_amount_deduction_history);
        objViewHolder.txtDate = (TextView) objView.findViewById(R.id.txt_date_deduction_history);
        objViewHolder.linearLayout = (LinearLayout) objView.findViewById(R.id.linear_layout_deduction_history);

        objView.setTag(objViewHolder);
        DeductionHistory objCashTransfer = arrobjCashTransfers.get(position);
        // Appending an empty string turns the int id into its decimal text, so 42 is shown as
        // "42".
        objViewHolder.txtId.setText(objCashTransfer.getIntId() + "");
        objViewHolder.txtForwardTo.setText(objCashTransfer.getStrForwardTo());
        // The amount text comes from Constant.getFormattedAmount, followed by a single space and
        // the entry's currency code.
        objViewHolder.txtAmount.setText(Constant.getFormattedAmount(objCashTransfer.getStrAmount()) + " " + objCashTransfer.getStrCurrencyCode());
        objViewHolder.txtDate.setText(objCashTransfer.getStrDate());

        // The status match ignores case, so "Pending" and "PENDING" both take the red styling; a
        // null status would throw here.
        if (objCashTransfer.getStrStatus().equalsIgnoreCase("pending")){
            objViewHolder.linearLayout.setBackgroundColor(Color.parseColor("#AA0000"));
            objViewHolder.txtId.setTextColor(Color.WHITE);
            objViewHolder.txtForwardTo.setTextColor(Color.WHITE);
            objViewHolder.txtAmount.setTextColor(Color.WHITE);
            objViewHolder.txtDate.setTextColor(Color.WHITE);
        } else {
            objViewHolder.linearLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            objViewHolder.txtId.setTextColor(Color.parseColor("#666666"));
            objViewHolder.txtForwardTo.setTextColor(Color.parseColor("#666666"));
            objViewHolder.txtAmount.setTextColor(Color.parseColor("#666666"));
            objViewHolder.txtDate.setTextColor(Color.parseColor("#666666"));
        }

        // The handler captures the final position and looks the entry up again in the list at
        // click time.
        objView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A pending entry starts the forward screen with its transaction id and the
                // inverse of its hired flag. Any other entry calls fetchCashDeduction with its int
                // id on the context cast to BusOwnerCashHistoryActivity; with any other context
                // that cast throws ClassCastException.
                if (arrobjCashTransfers.get(position).getStrStatus().equalsIgnoreCase("pending")) {
                    Intent objIntent = new Intent(objContext, BusOwnerCashForwardActivity.class);
                    objIntent.putExtra(
                            "forwardId",
                            arrobjCashTransfers.get(position).getStrTxnId()
                    );
                    // The extra holds the negation of isBoolIsHired, so an entry flagged hired
                    // sends false.
                    objIntent.putExtra(
                            "isHired",
                            !arrobjCashTransfers.get(position).isBoolIsHired()
                    );
                    objContext.startActivity(objIntent);
                } else {
                    ((BusOwnerCashHistoryActivity) objContext).fetchCashDeduction(arrobjCashTransfers.get(position).getIntId());
                }
            }
        });


        return objView;
    }

    /**
     * Holds the row's looked-up views and is stored as the row's tag; getView fills it on every
     * call.
     */
    public static class ViewHolder {
        TextView txtId;
        TextView txtForwardTo;
        TextView txtAmount;
        TextView txtDate;
        LinearLayout linearLayout;
    }
}
