/*
 * Binds cash-transfer records to recycled rows showing recipient, amount and date, and highlights
 * transfers whose status is pending. The currency shown comes from the title given to the
 * constructor when that title is non-empty. Otherwise it is taken from the second word of each
 * record's amount string. Rows are recycled through a ViewHolder tag, so every bind resets all
 * text and colours.
 */
package com.dorrito.pos.office.agent.adapter;

import android.content.Context;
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
import com.dorrito.pos.office.model.CashTransfer;
import com.dorrito.pos.office.util.Constant;

import java.util.List;

public class AgentCashTransferAdapter extends ArrayAdapter<CashTransfer> {

    private List<CashTransfer> arrobjCashTransfers;
    private Context objContext;
    /**
     * Must not be null, because getView calls length() on it for every row.
     */
    private String strCurrencyTitle;

    public AgentCashTransferAdapter(@NonNull Context context, int resource, @NonNull List<CashTransfer> arrobjCashTransfers, String strCurrencyTitle) {
        super(context, resource, arrobjCashTransfers);

        this.objContext = context;
        this.arrobjCashTransfers = arrobjCashTransfers;
        this.strCurrencyTitle = strCurrencyTitle;
    }

    @Override
    public int getCount() {
        return this.arrobjCashTransfers.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        CashTransfer objCashTransfer;

        // Inflate and cache the views only for a new row. A recycled row brings its holder back
        // through the tag.
        if(convertView == null){
            holder = new ViewHolder();

            LayoutInflater objLayoutInflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = objLayoutInflater.inflate(R.layout.cash_transfer_item_agent, null);
            holder.txtForwardTo = (TextView) convertView.findViewById(R.id.txt_forwarded_to_cash_tramsfer);
            holder.txtAmount = (TextView) convertView.findViewById(R.id.txt_amount_cash_tramsfer);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txt_date_cash_tramsfer);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout_cash_transfer);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        objCashTransfer = arrobjCashTransfers.get(position);
        holder.txtForwardTo.setText(objCashTransfer.getStrForwardTo());

        // A non-empty title replaces any currency text inside the amount string.
        if(strCurrencyTitle.length() > 0){
            holder.txtAmount.setText(Constant.getFormattedAmount(objCashTransfer.getStrAmount()) + " " + strCurrencyTitle);
        }
        else{
            // Without a title, the amount string must be "number currency". For example, "1500
            // ABC" is split into "1500", which is formatted, and "ABC". A string with no space
            // throws ArrayIndexOutOfBoundsException.
            holder.txtAmount.setText(Constant.getFormattedAmount(objCashTransfer.getStrAmount().split(" ")[0]) + " " + objCashTransfer.getStrAmount().split(" ")[1]);
        }

        holder.txtDate.setText(objCashTransfer.getStrDate());

        // Status is matched ignoring case. A null status throws NullPointerException.
        if(objCashTransfer.getStrTransferStatus().equalsIgnoreCase("pending")){
            holder.linearLayout.setBackgroundColor(Color.parseColor("#DC291E"));
            holder.txtForwardTo.setTextColor(Color.parseColor("#FFFFFF"));
            holder.txtAmount.setTextColor(Color.parseColor("#FFFFFF"));
            holder.txtDate.setTextColor(Color.parseColor("#FFFFFF"));
        }
        else{
            // The colours are reset explicitly because a recycled row may still carry the pending
            // highlight from an earlier position.
            holder.linearLayout.setBackgroundColor(Color.WHITE);
            holder.txtForwardTo.setTextColor(Color.parseColor("#777777"));
            holder.txtAmount.setTextColor(Color.parseColor("#777777"));
            holder.txtDate.setTextColor(Color.parseColor("#777777"));
        }


        return convertView;
    }

    public static class ViewHolder{

        TextView txtForwardTo,txtDate,txtAmount;
        LinearLayout linearLayout;

    }


}
