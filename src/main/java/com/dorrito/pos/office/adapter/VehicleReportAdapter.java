/*
 * Shows one list row per vehicle report: the registration number, then the ticket and parcel
 * sales, each with its count. getView inflates a new row on every call, fills it from the report
 * at that position, and returns it. Sale amounts pass through Constant.getFormattedAmount.
 */
package com.dorrito.pos.office.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.model.VehicleReport;
import com.dorrito.pos.office.util.Constant;

import java.util.List;

public class VehicleReportAdapter extends ArrayAdapter<VehicleReport> {
    // vehicle report adapter, declare the variable.
    private Context objContext;
    private List<VehicleReport> arrobjVehicleReports;
    private String strCurrencyTitle;

    /**
     * Keeps the context for inflating rows and the report list that getCount and getView read.
     */
    public VehicleReportAdapter(Context context, int resource, List<VehicleReport> objects,
                                String strCurrencyTitle) {
        super(context, resource, objects);
        // vehicle report adapter parameter assign
        this.objContext = context;
        this.arrobjVehicleReports = objects;
        this.strCurrencyTitle = strCurrencyTitle;
    }

    @Override
    public int getCount() {
        // vehicle report adapter, get the list count.
        return arrobjVehicleReports.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // vehicle report adapter, to get view of list; a fresh view is inflated for every row
        View view;
        final ViewHolder objViewHolder;

        // convertView is ignored, so the ViewHolder and tag save no lookups. Every row pays for a
        // full inflate and three findViewById calls.
        objViewHolder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.vehicle_report_item, null);

        objViewHolder.txtVehicle = view.findViewById(R.id.txt_vehicle_number);
        objViewHolder.txtTicket = view.findViewById(R.id.txt_ticket_sales);
        objViewHolder.txtParcel = view.findViewById(R.id.txt_consignment_sales);

        view.setTag(objViewHolder);

        // Reads the report at this position; an index outside the list throws.
        final VehicleReport objVehicleReport = arrobjVehicleReports.get(position);
        objViewHolder.txtVehicle.setText(objVehicleReport.getStrBusRegNo());
        // The sale is formatted and its count is put in parentheses. For example, sales "2500" and
        // count "10" give the formatted 2500, a space, and "(10)". The parcel line below follows
        // the same pattern.
        objViewHolder.txtTicket.setText(Constant.getFormattedAmount(String.valueOf(objVehicleReport.getStrTotalTicketSale()))
                + " " + "(" + objVehicleReport.getStrTotalTicket() + ")");
        objViewHolder.txtParcel.setText(Constant.getFormattedAmount(String.valueOf(objVehicleReport.getStrTotalParcelSale()))
                + " " + "(" + objVehicleReport.getStrTotalParcel() + ")");

        return view;
    }

    /**
     * Holds the row's three text views, found right after inflation.
     */
    private static class ViewHolder {
        TextView txtVehicle, txtTicket, txtParcel;
    }
}
