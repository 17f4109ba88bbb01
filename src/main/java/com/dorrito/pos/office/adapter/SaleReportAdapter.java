/*
 * Lists sale report lines, each showing a ticket number, an amount with currency, and a date and
 * time. When at least one line exists, one extra total row is appended. The total is not summed
 * here: it is the value passed to the constructor, formatted with the same currency title. The
 * total row is drawn bold in white on the total colour, and its date cell is left empty.
 */
package com.dorrito.pos.office.adapter;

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

public class SaleReportAdapter extends ArrayAdapter<SaleReport> {
	private Context objContext;
	private List<SaleReport> arrobjSaleReports;
	/**
	 * Shown as-is in the total row; its consistency with the listed amounts depends on the caller.
	 */
	private int intTotal;
	private String strCurrencyTitle;
	public SaleReportAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<SaleReport> objects, int intTotal, String strCurrency) {
		super(context, resource, objects);
		this.objContext=context;
		this.arrobjSaleReports=objects;
		this.intTotal=intTotal;
		this.strCurrencyTitle=strCurrency;
	}
	
	// One extra row holds the total when there are reports
	@Override
	public int getCount() {
		// For example, five reports give six rows, and index 5 is the total. An empty list gives
		// zero rows and no total row.
		if (arrobjSaleReports.size()>0){
			return arrobjSaleReports.size()+1;
		}
		
		return arrobjSaleReports.size();
	}
	
	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		// Each row is inflated anew so the total row's styling never carries over
		final SaleReportAdapter.ViewHolder holder = new SaleReportAdapter.ViewHolder();
		LayoutInflater inflater = (LayoutInflater) objContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.sale_report_list_item, null);
		holder.txtDate=(TextView)rowView.findViewById(R.id.txt_date_sale_report);
		holder.txtCost=(TextView)rowView.findViewById(R.id.txt_cost_sale_report);
		holder.txtTicketNumber=(TextView)rowView.findViewById(R.id.txt_ticket_number_sale_report);
		rowView.setTag(holder);
		
		// Only the extra row's index equals the list size, so it never reads past the list.
		if (position==arrobjSaleReports.size()){
			holder.txtTicketNumber.setText("Total");
			holder.txtCost.setText(Constant.getFormattedAmount(String.valueOf(intTotal))+" "+this.strCurrencyTitle);
			holder.txtDate.setText("");
			holder.txtTicketNumber.setTypeface(null, Typeface.BOLD);
			holder.txtCost.setTypeface(null, Typeface.BOLD);
			holder.txtDate.setTypeface(null, Typeface.BOLD);
			// All three cells share the bold weight, the total_color background and white text, so
			// the total row reads as one band.
			holder.txtTicketNumber.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
			holder.txtCost.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
			holder.txtDate.setBackgroundColor(objContext.getResources().getColor(R.color.total_color));
			
			holder.txtTicketNumber.setTextColor(Color.WHITE);
			holder.txtCost.setTextColor(Color.WHITE);
			holder.txtDate.setTextColor(Color.WHITE);
		}else{
			SaleReport objSaleReport=arrobjSaleReports.get(position);
			// The date is reformatted to dd/MM/yy through Constant.getAppFormatDate, then followed
			// by a comma and the time string as stored.
			holder.txtDate.setText(Constant.getAppFormatDate("dd/MM/yy",objSaleReport.getStrDate())+", "+objSaleReport.getStrTime());
			holder.txtCost.setText(Constant.getFormattedAmount(objSaleReport.getStrTicketAmount())+" "+this.strCurrencyTitle);
			holder.txtTicketNumber.setText(objSaleReport.getStrTicketNumber());
		}
		
		return rowView;
	}
	
	/**
	 * The holder is stored as the row's tag, but getView builds a new holder for every row and
	 * never reads the tag back.
	 */
	private static class ViewHolder{
		TextView txtTicketNumber;
		TextView txtCost;
		TextView txtDate;
	}
}
