/*
 * Lists consignment reports and adds one extra row at the end that shows a total. getCount reports
 * one more than the list size when the list is not empty. getView treats the position equal to the
 * list size as that extra row and fills it from the total passed in at construction, not from a
 * report. The total row uses bold white text on the total color, while report rows keep the
 * layout's default styling. An empty list gives zero rows, so no total row appears.
 */
package com.dorrito.pos.office.adapter;

import android.annotation.SuppressLint;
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

public class ConsignmentReportAdapter extends ArrayAdapter<ConsignmentReport> {
    private Context objContext;
    private List<ConsignmentReport> arrobjConsignmentReports;
    private String strCurrencyTitle;
    /**
     * Shown as the total cost exactly as given. It is not summed from the reports here, so the
     * caller must pass a value that matches the list.
     */
    private int intTotal;

    public ConsignmentReportAdapter(@NonNull Context objContext, @LayoutRes int resource, @NonNull List<ConsignmentReport> objects, int intTotal, String strCurrencyTitle) {
        super(objContext, resource, objects);

        this.objContext = objContext;
        this.arrobjConsignmentReports = objects;
        this.intTotal = intTotal;

        this.strCurrencyTitle = strCurrencyTitle;
    }

    /**
     * Gets the number of rows in the adapter.
     *
     * @return the number of rows in the adapter
     */
    @Override
    public int getCount() {
        // For example, 3 reports give 4 rows: positions 0 to 2 are reports and position 3 is the
        // total.
        if (arrobjConsignmentReports.size() > 0) {
            return arrobjConsignmentReports.size() + 1;
        } else {
            return arrobjConsignmentReports.size();
        }
    }

    /**
     * Gets a {@link View} representing a row in the adapter.
     *
     * @param position    the row's position in the adapter
     * @param convertView an optional, pre-existing {@link View} representing a row
     * @param parent      the {@link ViewGroup} that this {@link View} will eventually
     *                    be added to
     * @return the row's {@link View}
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A fresh row is inflated for every position. Report rows set no typeface or colors, so
        // reusing the bold, colored total row for a report would otherwise carry its styling over.
        ViewHolder objViewHolder = new ViewHolder();
        LayoutInflater objLayoutInflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("ViewHolder")
        View objRowView = objLayoutInflater.inflate(R.layout.consignment_report_item, null);

        objViewHolder.txtDate = objRowView.findViewById(R.id.txt_date_consignment_report);
        objViewHolder.txtCost = objRowView.findViewById(R.id.txt_cost_consignment_report);
        objViewHolder.txtQty = objRowView.findViewById(R.id.txt_qty_consignment_report);
        objViewHolder.txtParcelNumber = objRowView.findViewById(R.id.txt_parcel_number_consignment_report);

        objRowView.setTag(objViewHolder);

        // Only the extra last position equals the list size. Every other position is a valid index
        // into the list.
        if (position == arrobjConsignmentReports.size()) {
            objViewHolder.txtParcelNumber.setText("Total");
            objViewHolder.txtQty.setText("-");
            // The total cost uses the same "<formatted amount> <currency>" form as report rows, so
            // both columns line up. The quantity shows "-" and the date is left blank.
            objViewHolder.txtCost.setText(Constant.getFormattedAmount(String.valueOf(intTotal)) + " " + strCurrencyTitle);
            objViewHolder.txtDate.setText("");

            objViewHolder.txtParcelNumber.setTypeface(null, Typeface.BOLD);
            objViewHolder.txtQty.setTypeface(null, Typeface.BOLD);
            objViewHolder.txtCost.setTypeface(null, Typeface.BOLD);
            objViewHolder.txtDate.setTypeface(null, Typeface.BOLD);

            objViewHolder.txtParcelNumber.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
            objViewHolder.txtQty.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
            objViewHolder.txtCost.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
            objViewHolder.txtDate.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));

            objViewHolder.txtParcelNumber.setTextColor(Color.WHITE);
            objViewHolder.txtQty.setTextColor(Color.WHITE);
            objViewHolder.txtCost.setTextColor(Color.WHITE);
            objViewHolder.txtDate.setTextColor(Color.WHITE);

        } else {
            ConsignmentReport objConsignmentReport = arrobjConsignmentReports.get(position);

            // The booking date is reformatted as dd/MM/yy through Constant.getAppFormatDate, then
            // joined to the time with a comma and no space.
            objViewHolder.txtDate.setText(Constant.getAppFormatDate("dd/MM/yy", objConsignmentReport.getStrBookingDate()) + "," + objConsignmentReport.getStrTime());
            objViewHolder.txtCost.setText(Constant.getFormattedAmount(String.valueOf(objConsignmentReport.getIntParcelValue())) + " " + strCurrencyTitle);
            objViewHolder.txtQty.setText(String.valueOf(objConsignmentReport.getIntParcelQuantity()));
            objViewHolder.txtParcelNumber.setText(objConsignmentReport.getStrParcelNumber());
        }

        return objRowView;
    }

    /**
     * This is a class for caching the View
     */
    private static class ViewHolder {
        TextView txtDate;
        TextView txtCost;
        TextView txtQty;
        TextView txtParcelNumber;
    }
}
