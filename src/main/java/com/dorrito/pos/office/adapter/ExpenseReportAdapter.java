/*
 * Shows expense report entries in a ListView, followed by one extra summary row showing the total
 * passed to the constructor. Entry rows show date and time, quantity, item, and a cost computed as
 * unit cost times quantity. Pending entries are set apart by background colour. getCount and
 * getView share one rule: the position equal to the entry count is the total row.
 */
package com.dorrito.pos.office.adapter;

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
import com.dorrito.pos.office.model.ExpenseReport;
import com.dorrito.pos.office.util.Constant;

import java.util.List;

public class ExpenseReportAdapter extends ArrayAdapter<ExpenseReport> {
    private Context objContext;
    private List<ExpenseReport> arrobjExpenseReports;
    /**
     * Supplied by the caller and shown as is in the total row; nothing here sums it from the
     * entries.
     */
    private double dblTotalExpense;
    private String strCurrencyTitle;

    public ExpenseReportAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<ExpenseReport> objPartialIncomeReports, double total, String currencyTitle) {
        super(context, resource, objPartialIncomeReports);
        this.objContext = context;
        this.arrobjExpenseReports = objPartialIncomeReports;
        dblTotalExpense = total;
        this.strCurrencyTitle = currencyTitle;
    }


    /**
     * With 3 entries the count is 4 and position 3 is the total. An empty list gives 0, so a lone
     * total row never appears.
     */
    @Override
    public int getCount() {
        // one extra row for the total when there are entries
        if(arrobjExpenseReports.size()>0)
            return arrobjExpenseReports.size()+1;
        else
            return arrobjExpenseReports.size();

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View objConvertView, @NonNull ViewGroup parent) {
        final ViewHolder objViewHolder = new ViewHolder();
        LayoutInflater objLayoutInflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call, so the bold white-on-colour styling of the total
        // row cannot carry over into entry rows.
        objConvertView = objLayoutInflater.inflate(R.layout.expense_report_list_item, null);

        objViewHolder.txtDate = (TextView) objConvertView.findViewById(R.id.txt_date_expense_report);
        objViewHolder.txtCost = (TextView) objConvertView.findViewById(R.id.txt_cost_expense_report);
        objViewHolder.txtQty = (TextView) objConvertView.findViewById(R.id.txt_qty_expense_report);
        objViewHolder.txtItem = (TextView) objConvertView.findViewById(R.id.txt_item_expense_report);
        objViewHolder.linearLayout = (LinearLayout) objConvertView.findViewById(R.id.linear_layout_expense);
        objConvertView.setTag(objViewHolder);

        // The position equal to the list size is the extra row that getCount adds.
        if (position == arrobjExpenseReports.size()) {
            objViewHolder.txtItem.setText("Total");
            objViewHolder.txtQty.setText("-");
            objViewHolder.txtCost.setText(Constant.getFormattedAmount(String.valueOf(dblTotalExpense))+" "+strCurrencyTitle);
            objViewHolder.txtDate.setText("");

            objViewHolder.txtItem.setTypeface(null, Typeface.BOLD);
            objViewHolder.txtQty.setTypeface(null, Typeface.BOLD);
            objViewHolder.txtCost.setTypeface(null, Typeface.BOLD);
            objViewHolder.txtDate.setTypeface(null, Typeface.BOLD);

            objViewHolder.txtItem.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
            objViewHolder.txtQty.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
            objViewHolder.txtCost.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
            objViewHolder.txtDate.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));

            objViewHolder.txtItem.setTextColor(Color.WHITE);
            objViewHolder.txtQty.setTextColor(Color.WHITE);
            objViewHolder.txtCost.setTextColor(Color.WHITE);
            objViewHolder.txtDate.setTextColor(Color.WHITE);
        } else {
            ExpenseReport objExpenseReport = arrobjExpenseReports.get(position);
            // Constant.getAppFormatDate reformats the date to dd/MM/yy, and a comma joins it to
            // the time.
            objViewHolder.txtDate.setText(Constant.getAppFormatDate("dd/MM/yy",objExpenseReport.getStrDate())+","+objExpenseReport.getStrTime());
            // Cost is unit cost times quantity in float, so "2.5" and "4" give 10.0 before
            // formatting. A non-numeric string throws NumberFormatException.
            objViewHolder.txtCost.setText(Constant.getFormattedAmount(String.valueOf(Float.parseFloat(objExpenseReport.getStrItemCost())*Float.parseFloat(objExpenseReport.getStrQty())))+" "+strCurrencyTitle);
            objViewHolder.txtQty.setText(objExpenseReport.getStrQty());
            objViewHolder.txtItem.setText(objExpenseReport.getStrItem());

            // An approval status of Pending, matched ignoring case, gets a background distinct
            // from every other status.
            if(objExpenseReport.getStrApprovalStatus().equalsIgnoreCase("Pending"))
                objViewHolder.linearLayout.setBackgroundColor(Color.parseColor("#DC291E"));
                else
                    objViewHolder.linearLayout.setBackgroundColor(Color.parseColor("#fafafa"));

        }

        return objConvertView;
    }

    private static class ViewHolder {
        TextView txtDate;
        TextView txtCost;
        TextView txtQty;
        TextView txtItem;
        LinearLayout linearLayout;

    }
}
