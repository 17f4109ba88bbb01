/*
 * Shows consignment report lines in a list and, when the list is not empty, one extra bold Total
 * row at the end. The total is not summed from the list; it is read from
 * PosReportsActivity.intTotalConsignment, so that field must be set before the list is drawn. Each
 * row is inflated anew, so the Total row's bold type and colors never reach a data row.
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
import com.dorrito.pos.office.pos.model.PosConsignmentReport;
import com.dorrito.pos.office.util.Constant;

import java.util.List;

public class PosConsignmentReportAdapter extends ArrayAdapter<PosConsignmentReport> {
    private List<PosConsignmentReport> arrobjConsignmentReports;
    private Context objContext;

    public PosConsignmentReportAdapter(@NonNull Context context, @LayoutRes int resource,
                                       @NonNull List<PosConsignmentReport> objects) {
        super(context, resource, objects);
        this.objContext = context;
        this.arrobjConsignmentReports = objects;
    }

    /**
     * Adds one position for the Total row only when there is data: three reports give a count of
     * 4, while an empty list gives 0 and shows no total.
     */
    @Override
    public int getCount() {
        if (arrobjConsignmentReports.size() > 0) {
            return (arrobjConsignmentReports.size() + 1);
        } else {
            return arrobjConsignmentReports.size();
        }
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView,
                        @NonNull ViewGroup parent) {
        View rowView;
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = inflater.inflate(R.layout.consignment_report_item, null);

        holder.txtDate = (TextView) rowView.findViewById(R.id.txt_date_consignment_report);
        holder.txtCost = (TextView) rowView.findViewById(R.id.txt_cost_consignment_report);
        holder.txtQty = (TextView) rowView.findViewById(R.id.txt_qty_consignment_report);
        holder.txtParcelNumber = rowView.findViewById(R.id.txt_parcel_number_consignment_report);
        rowView.setTag(holder);

        // The position just past the last report is the Total row; with three reports it is
        // position 3. Its quantity is shown as "-" and its date is left blank.
        if (position == arrobjConsignmentReports.size()) {

            holder.txtParcelNumber.setText("Total");
            holder.txtQty.setText("-");
            holder.txtCost.setText(Constant.getFormattedAmount(String.valueOf(PosReportsActivity.intTotalConsignment)));
            holder.txtDate.setText("");
            holder.txtParcelNumber.setTypeface(null, Typeface.BOLD);
            holder.txtQty.setTypeface(null, Typeface.BOLD);
            holder.txtCost.setTypeface(null, Typeface.BOLD);
            holder.txtDate.setTypeface(null, Typeface.BOLD);
            // All four cells get the total_color background, set on each cell rather than on the
            // row.
            holder.txtParcelNumber.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
            holder.txtQty.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
            holder.txtCost.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
            holder.txtDate.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
            holder.txtParcelNumber.setTextColor(Color.WHITE);
            holder.txtQty.setTextColor(Color.WHITE);
            holder.txtCost.setTextColor(Color.WHITE);
            holder.txtDate.setTextColor(Color.WHITE);
        } else {
            PosConsignmentReport objPosConsignmentReport = arrobjConsignmentReports.get(position);
            // The booking date is passed to Constant.getAppFormatDate with the pattern "dd/MM/yy"
            // and joined to the time by a comma with no space.
            holder.txtDate.setText(Constant.getAppFormatDate("dd/MM/yy", objPosConsignmentReport.getStrBookingDate()) +
                    "," + objPosConsignmentReport.getStrTime());
            // The parcel value becomes a string by concatenation with "" before it is formatted.
            holder.txtCost.setText(Constant.getFormattedAmount("" + objPosConsignmentReport.getIntParcelValue()));
            holder.txtQty.setText(String.valueOf(objPosConsignmentReport.getIntParcelQuantity()));
            holder.txtParcelNumber.setText(objPosConsignmentReport.getStrParcelNumber());
        }

        return rowView;
    }

    /**
     * Holds the four text views; the Total row restyles all of them together.
     */
    private static class ViewHolder {
        TextView txtDate, txtCost, txtQty, txtParcelNumber;

    }
}
