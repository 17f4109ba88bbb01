/*
 * Lists consignment report rows (date and time, parcel number, quantity, value) and appends one
 * bold, coloured total row after them. getCount adds the extra row only when the list is
 * non-empty. getView treats the position equal to the list size as that total row. The total shown
 * is the value passed to the constructor.
 */
package com.dorrito.pos.office.agent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.model.ConsignmentReport;
import com.dorrito.pos.office.util.Constant;

import java.util.List;

public class AgentConsignmentReportAdapter extends ArrayAdapter<ConsignmentReport> {

    private List<ConsignmentReport> arrobjConsignmentReports;
    private Context objContext;
    /**
     * Shown as is on the total row. It is not added up from the list here.
     */
    private int intTotal;
    private String strCurrencyTitle;

    public AgentConsignmentReportAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<ConsignmentReport> arrobjConsignmentReports, int total,String strCurrencyTitle) {
        super(context, resource, arrobjConsignmentReports);

        this.objContext = context;
        this.arrobjConsignmentReports = arrobjConsignmentReports;
        this.intTotal = total;
        this.strCurrencyTitle=strCurrencyTitle;
    }

    @Override
    public int getCount() {

        // One extra row for the total when there are reports
        if(arrobjConsignmentReports.size() > 0){
            return this.arrobjConsignmentReports.size() + 1;
        }
        else{
            // An empty list gives zero rows, so a lone total row never appears.
            return this.arrobjConsignmentReports.size();
        }
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ViewHolder holder;
        ConsignmentReport objConsignmentReport;

        // Each call inflates a fresh row instead of reusing convertView. The total row's bold type
        // and background are never reset in the else branch, so a fresh row keeps them from
        // spreading to report rows.
        holder = new ViewHolder();

        LayoutInflater objLayoutInflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        convertView = objLayoutInflater.inflate(R.layout.consignment_report_item_agent, null);
        holder.txtDate = (TextView) convertView.findViewById(R.id.txt_date_consignment_report);
        holder.txtCost = (TextView) convertView.findViewById(R.id.txt_cost_consignment_report);
        holder.txtQty = (TextView) convertView.findViewById(R.id.txt_qty_consignment_report);
        holder.txtParcelNumber = (TextView) convertView.findViewById(R.id.txt_parcel_number_consignment_report);



        convertView.setTag(holder);

        // With 3 reports, getCount is 4. Positions 0 to 2 are reports and position 3 is the total.
        if(position == arrobjConsignmentReports.size()){

            holder.txtParcelNumber.setText("Total");
            holder.txtQty.setText("-");
            // The int total becomes a string before formatting, then gets the currency title.
            holder.txtCost.setText(Constant.getFormattedAmount(String.valueOf(this.intTotal)) + " " + strCurrencyTitle);
            holder.txtDate.setText("");

            holder.txtParcelNumber.setTypeface(null, Typeface.BOLD);
            holder.txtQty.setTypeface(null, Typeface.BOLD);
            holder.txtCost.setTypeface(null, Typeface.BOLD);
            holder.txtDate.setTypeface(null, Typeface.BOLD);

            holder.txtParcelNumber.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
            holder.txtQty.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
            holder.txtCost.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
            holder.txtDate.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));

            holder.txtParcelNumber.setTextColor(Color.WHITE);
            holder.txtQty.setTextColor(Color.WHITE);
            holder.txtCost.setTextColor(Color.WHITE);
            holder.txtDate.setTextColor(Color.WHITE);

        }
        else{
            objConsignmentReport = arrobjConsignmentReports.get(position);
            // The booking date is reformatted with the "dd/MM/yy" pattern through
            // Constant.getAppFormatDate, then a comma and the time are appended.
            holder.txtDate.setText(Constant.getAppFormatDate("dd/MM/yy" , objConsignmentReport.getStrBookingDate())+","+objConsignmentReport.getStrTime());
            holder.txtCost.setText(Constant.getFormattedAmount(String.valueOf(objConsignmentReport.getIntParcelValue())) + " " + strCurrencyTitle);
            holder.txtQty.setText(String.valueOf(objConsignmentReport.getIntParcelQuantity()));
            holder.txtParcelNumber.setText(objConsignmentReport.getStrParcelNumber());
        }

        return convertView;
    }

    /**
     * Holds the four text views of one report row.
     */
    private static class ViewHolder{

        TextView txtDate, txtParcelNumber, txtQty,txtCost;

    }
}
