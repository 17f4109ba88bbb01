/*
 * Feeds a list of sale report rows, one per ticket, followed by one bold highlighted total row.
 * The total's amount is read from the static PosReportsActivity.intTotalSale rather than summed
 * here. getCount adds the extra slot and getView chooses between a ticket row and the total row by
 * position, so both methods must agree on that count.
 */
package com.dorrito.pos.office.pos.adapter;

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
import com.dorrito.pos.office.pos.main.PosReportsActivity;
import com.dorrito.pos.office.pos.model.PosSaleReport;
import com.dorrito.pos.office.util.Constant;

import java.util.List;

public class PosSaleReportAdapter extends ArrayAdapter<PosSaleReport> {
    private Context objContext;
    private List<PosSaleReport> arrobjSaleReports;

    private static class ViewHolder {
        TextView txtTicketNumber;
        TextView txtDate;
        TextView txtCost;
    }

    public PosSaleReportAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<PosSaleReport> objects) {
        super(context, resource, objects);
        this.objContext = context;
        this.arrobjSaleReports = objects;
    }

    // One extra row for the total when there are reports
    @Override
    public int getCount() {
        // With 3 reports this returns 4 and position 3 becomes the total row; an empty list
        // returns 0, so no lone total row appears.
        if (arrobjSaleReports.size() > 0) {
            return arrobjSaleReports.size() + 1;
        } else {
            return arrobjSaleReports.size();
        }
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // A fresh row is inflated and its views are looked up on every call; the holder only
        // groups them locally and is never set as the view's tag.
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        convertView = inflater.inflate(R.layout.sale_report_list_item, null);
        holder.txtDate = (TextView) convertView.findViewById(R.id.txt_date_sale_report);
        holder.txtCost = (TextView) convertView.findViewById(R.id.txt_cost_sale_report);
        holder.txtTicketNumber = (TextView) convertView.findViewById(R.id.txt_ticket_number_sale_report);


        // Positions below the list size are ticket rows; the single position equal to the size is
        // the total row that getCount added.
        if (position<arrobjSaleReports.size()) {

            PosSaleReport saleReport = arrobjSaleReports.get(position);

            // The date is reformatted with the dd/MM/yy pattern, and the raw time string is
            // appended after a comma.
            holder.txtDate.setText(Constant.getAppFormatDate("dd/MM/yy",saleReport.getStrDate())+", "+saleReport.getStrTime());
            holder.txtCost.setText(Constant.getFormattedAmount(saleReport.getStrTicketAmount()));
            holder.txtTicketNumber.setText(saleReport.getStrTicketNumber());

        } else {

            System.out.println("Final Position=>" + position);
            holder.txtTicketNumber.setText("Total");
            // The activity's static total is turned into a string so it goes through the same
            // amount formatter as the ticket rows.
            holder.txtCost.setText(Constant.getFormattedAmount(String.valueOf(PosReportsActivity.intTotalSale)));
            holder.txtDate.setText("");
            // Bold type, the total colour background and white text are applied to all three cells
            // so the total row stands apart from ticket rows.
            holder.txtTicketNumber.setTypeface(null, Typeface.BOLD);
            holder.txtCost.setTypeface(null, Typeface.BOLD);
            holder.txtDate.setTypeface(null, Typeface.BOLD);
            holder.txtTicketNumber.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
            holder.txtCost.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
            holder.txtDate.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
            holder.txtTicketNumber.setTextColor(Color.WHITE);
            holder.txtCost.setTextColor(Color.WHITE);
            holder.txtDate.setTextColor(Color.WHITE);

        }


        return convertView;

    }
}
