/*
 * Shows parcel bookings in rows that reuse the passenger-manifest row layout, filled with booking
 * id, grand total, item count and route cities. Tapping a row stores its print count and position
 * in static fields of AgentParcelBookingHistoryActivity, then opens
 * AgentParcelBookingDetailActivity with the parcel attached as a Serializable extra. The row count
 * comes from ArrayAdapter, which holds the same list passed to the constructor.
 */
package com.dorrito.pos.office.agent.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.agent.main.AgentParcelBookingDetailActivity;
import com.dorrito.pos.office.agent.main.AgentParcelBookingHistoryActivity;
import com.dorrito.pos.office.model.Parcel;
import com.dorrito.pos.office.util.Constant;

import java.io.Serializable;
import java.util.List;

public class AgentParcelBookingAdapter extends ArrayAdapter<Parcel> {

    private List<Parcel> arrobjParcels;
    private Context objContext;

    public AgentParcelBookingAdapter(@NonNull Context objContext, @LayoutRes int resource, @NonNull List<Parcel> arrobjParcels) {
        super(objContext, resource, arrobjParcels);

        this.objContext = objContext;
        this.arrobjParcels = arrobjParcels;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ViewHolder holder;
        Parcel objParcel;

        // Inflate and cache the views only when there is no recycled row to reuse.
        if(convertView == null){

            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.passenger_manifest_list_item_agent, null);

            holder.txtName = (TextView) convertView.findViewById(R.id.txt_name_passenger_manifest);
            holder.txtContact = (TextView) convertView.findViewById(R.id.txt_contact_passenger_manifest);
            holder.txtSeatNumber = (TextView) convertView.findViewById(R.id.txt_seat_number_passenger_manifest);
            holder.txtSource=(TextView) convertView.findViewById(R.id.txt_source_passenger_manifest);
            holder.txtDestination=(TextView)convertView.findViewById(R.id.txt_destination_passenger_manifest);
            convertView.setTag(holder);

        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        objParcel = arrobjParcels.get(position);

        // Layout slots named for passengers carry parcel data here: booking id, total with
        // currency, number of items, and source and destination cities.
        holder.txtName.setText(objParcel.getStrBookingId());
        holder.txtContact.setText(Constant.getFormattedAmount(objParcel.getStrGrandTotal()) + " " + objParcel.getStrCurrencyType());
        // The count is turned into text first. Passing the int to setText would make it a string
        // resource id.
        holder.txtSeatNumber.setText("" + objParcel.getArrobjParcelItems().size());
        holder.txtSource.setText(objParcel.getStrSourceCity());
        holder.txtDestination.setText(objParcel.getStrDestinationCity());

        // A new listener is set on every bind, replacing the old one, so a recycled row always
        // opens its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The static fields are written before the detail screen starts, so they already
                // hold this parcel's values when that screen runs.
                AgentParcelBookingHistoryActivity.intPrintCount = arrobjParcels.get(position).getIntPrintCount();
                AgentParcelBookingHistoryActivity.intPosition=position;
                Intent busIntent = new Intent(objContext, AgentParcelBookingDetailActivity.class);

                // The cast requires Parcel to be Serializable, or it throws ClassCastException.
                // The parcel is stored under the "data" key.
                busIntent.putExtra("data",(Serializable)arrobjParcels.get(position));
                objContext.startActivity(busIntent);
            }
        });


        return convertView;
    }

    private static class ViewHolder{

        TextView txtName, txtContact, txtSeatNumber,txtSource,txtDestination;

    }
}
