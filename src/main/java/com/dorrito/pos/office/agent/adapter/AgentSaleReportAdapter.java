/*
 * Feeds sale reports to a list view and adds one extra row at the end that shows a grand total.
 * getCount reports one more row than the list holds whenever the list is not empty. getView treats
 * the position equal to the list size as that total row and draws it bold on a highlighted
 * background with the caller's total and currency title. Every other position shows one report's
 * date and time, formatted amount and ticket number.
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
import com.dorrito.pos.office.model.SaleReport;
import com.dorrito.pos.office.util.Constant;

import java.util.List;

/**
 * Adapter to display Sale Report
 */
public class AgentSaleReportAdapter extends ArrayAdapter<SaleReport> {

    /**
     * Same list handed to the superclass; getCount and getView index straight into this reference,
     * so report positions run from 0 to size minus one.
     */
    private List<SaleReport> arrobjSaleReports;
    private Context objContext;
    /**
     * Total supplied by the caller rather than summed from the list here; it is shown only on the
     * extra last row.
     */
    private int intTotal;
    private String strCurrencyTitle;

    public AgentSaleReportAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<SaleReport> objects, int total,
                                  String currencyTitle) {
        super(context, resource, objects);
        this.objContext = context;
        this.arrobjSaleReports = objects;
        this.intTotal = total;
        this.strCurrencyTitle = currencyTitle;
    }

    @Override
    public int getCount() {
        // A non-empty list gets one extra position for the total row, e.g. 3 reports give a count
        // of 4 with position 3 as the total; an empty list gives 0 rows and so no total row.
        if (arrobjSaleReports.size() > 0) {
            return arrobjSaleReports.size() + 1;
        }
        return arrobjSaleReports.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so the total row's
        // bold, white-on-colour styling never carries over into a report row.
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.sale_report_list_item_agent, null);

        holder.txtDate = convertView.findViewById(R.id.txt_date_sale_report);
        holder.txtCost = convertView.findViewById(R.id.txt_cost_sale_report);
        holder.txtTicketNumber = convertView.findViewById(R.id.txt_ticket_number_sale_report);

        convertView.setTag(holder);

        // Position equal to the list size is the extra row added by getCount, not an index into
        // the list.
        if (position == arrobjSaleReports.size()) {
            holder.txtTicketNumber.setText("Total");
            // The int total is turned into a string first because the amount formatter takes a
            // string.
            holder.txtCost.setText(Constant.getFormattedAmount(String.valueOf(intTotal)) + " " + strCurrencyTitle);
            holder.txtDate.setText("");

            holder.txtTicketNumber.setTypeface(null, Typeface.BOLD);
            holder.txtCost.setTypeface(null, Typeface.BOLD);
            holder.txtDate.setTypeface(null, Typeface.BOLD);

            holder.txtTicketNumber.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
            holder.txtCost.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
            holder.txtDate.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));

            holder.txtTicketNumber.setTextColor(Color.WHITE);
            holder.txtCost.setTextColor(Color.WHITE);
            holder.txtDate.setTextColor(Color.WHITE);
        } else {
            //Get the report for this position
            SaleReport objReport = this.arrobjSaleReports.get(position);

            // The stored date is passed to the Constant helper with the pattern "dd/MM/yy", and
            // the raw time is appended after a comma.
            holder.txtDate.setText(Constant.getAppFormatDate("dd/MM/yy", objReport.getStrDate()) + ", " + objReport.getStrTime());
            holder.txtCost.setText(Constant.getFormattedAmount(objReport.getStrTicketAmount()) + " " + strCurrencyTitle);
            holder.txtTicketNumber.setText(objReport.getStrTicketNumber());
        }

        return convertView;

    }

    /**
     * Groups the three text views of one row; it is stored as the row's tag.
     */
    private static class ViewHolder {
        TextView txtCost;
        TextView txtDate;
        TextView txtTicketNumber;

    }

}
