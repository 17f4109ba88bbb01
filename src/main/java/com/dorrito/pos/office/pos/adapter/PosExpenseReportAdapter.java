/*
 * Shows expense report lines in a list, each with date and time, item, quantity and a cost worked
 * out as unit cost times quantity, and ends a non-empty list with one bold Total row. Rows are
 * inflated anew on each call, so a pending line's red background or the Total row's styling never
 * carries over to another row. The row background marks approval: a status of "Pending" in any
 * letter case is red, and anything else is near-white.
 */
package com.dorrito.pos.office.pos.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.pos.main.PosReportsActivity;
import com.dorrito.pos.office.pos.model.PosExpenseReport;
import com.dorrito.pos.office.util.Constant;

import java.util.List;

public class PosExpenseReportAdapter extends ArrayAdapter<PosExpenseReport> {
    private List<PosExpenseReport> arrobjExpenseReports;
    private Context objContext;

    public PosExpenseReportAdapter(@NonNull Context context, @LayoutRes int resource,
                                   @NonNull List<PosExpenseReport> objects) {
        super(context, resource, objects);
        this.objContext = context;
        this.arrobjExpenseReports = objects;
    }

    /**
     * One extra position holds the Total row when there is data: four expenses give 5, while an
     * empty list gives 0 and no Total row.
     */
    @Override
    public int getCount() {
        if (arrobjExpenseReports.size() > 0) {
            return (arrobjExpenseReports.size() + 1);
        } else {
            return arrobjExpenseReports.size();
        }
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View rowView;
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = inflater.inflate(R.layout.expense_report_list_item, null);

        holder.txtDate = (TextView) rowView.findViewById(R.id.txt_date_expense_report);
        holder.txtCost = (TextView) rowView.findViewById(R.id.txt_cost_expense_report);
        holder.txtQty = (TextView) rowView.findViewById(R.id.txt_qty_expense_report);
        holder.txtItem = rowView.findViewById(R.id.txt_item_expense_report);
        holder.linearLayout = (LinearLayout) rowView.findViewById(R.id.linear_layout_expense);
        rowView.setTag(holder);

        // The total comes from PosReportsActivity.dblTotalExpense as stored, not from this list.
        if (position == arrobjExpenseReports.size()) {
            holder.txtItem.setText("Total");
            // The Total row shows "-" for quantity and a blank date, in bold white text on
            // total_color.
            holder.txtQty.setText("-");
            holder.txtCost.setText(Constant.getFormattedAmount(String.valueOf(PosReportsActivity
                    .dblTotalExpense)));
            holder.txtDate.setText("");
            holder.txtItem.setTypeface(null, Typeface.BOLD);
            holder.txtQty.setTypeface(null, Typeface.BOLD);
            holder.txtCost.setTypeface(null, Typeface.BOLD);
            holder.txtDate.setTypeface(null, Typeface.BOLD);
            holder.txtItem.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
            holder.txtQty.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
            holder.txtCost.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
            holder.txtDate.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
            holder.txtItem.setTextColor(Color.WHITE);
            holder.txtQty.setTextColor(Color.WHITE);
            holder.txtCost.setTextColor(Color.WHITE);
            holder.txtDate.setTextColor(Color.WHITE);
        } else {
            // A data position is always below the list size, so get never reads past the end.
            PosExpenseReport objExpenseReport = arrobjExpenseReports.get(position);
            holder.txtDate.setText(Constant.getAppFormatDate("dd/MM/yy", objExpenseReport.getStrDate()) +
                    "," + objExpenseReport.getStrTime());
            // Cost is the unit cost string parsed as a float times the quantity string parsed as
            // an int: "2.5" and "4" give 10.0, which is formatted from the string "10.0". Both
            // strings must be numeric, or parseFloat or parseInt throws NumberFormatException.
            holder.txtCost.setText(Constant.getFormattedAmount(String.valueOf(Float.parseFloat(objExpenseReport.getStrItemCost())*
                    Integer.parseInt(objExpenseReport.getStrQty()))));
            holder.txtQty.setText(objExpenseReport.getStrQty());
            holder.txtItem.setText(objExpenseReport.getStrItem());
            // The approval status must be non-null, since equalsIgnoreCase is called on it.
            if(objExpenseReport.getStrApprovalStatus().equalsIgnoreCase("Pending")){
                holder.linearLayout.setBackgroundColor(Color.parseColor("#DC291E"));
            }else{
                holder.linearLayout.setBackgroundColor(Color.parseColor("#fafafa"));
            }
        }

        return rowView;
    }

    /**
     * Holds the four text views plus the layout whose background shows the approval status.
     */
    private static class ViewHolder {
        TextView txtDate, txtCost, txtQty, txtItem;
        LinearLayout linearLayout;
    }
}
