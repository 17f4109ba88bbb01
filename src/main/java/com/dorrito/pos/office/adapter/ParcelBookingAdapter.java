/*
 * Shows parcel bookings in the passenger-manifest row layout, reusing row views through a
 * ViewHolder stored in each view's tag. Each row shows the booking id, the formatted total with
 * currency, the number of parcel items, and the two cities. Its background color is set from the
 * payment status and method. A tap copies the parcel's print count and position into static fields
 * of ParcelBookingHistoryActivity, then starts ParcelBookingDetailActivity with the parcel as the
 * "data" extra.
 */
package com.dorrito.pos.office.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.dorrito.pos.office.main.ParcelBookingDetailActivity;
import com.dorrito.pos.office.main.ParcelBookingHistoryActivity;
import com.dorrito.pos.office.model.Parcel;
import com.dorrito.pos.office.util.Constant;

import java.io.Serializable;
import java.util.List;

public class ParcelBookingAdapter extends ArrayAdapter<Parcel> {
    private Context objContext;
    private List<Parcel> arrobjParcels;

    public ParcelBookingAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<Parcel> objects) {
        super(context, resource, objects);
        this.objContext=context;
        this.arrobjParcels=objects;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder objViewHolder;
        // Rows are inflated only when no view is given for reuse. Otherwise the holder is read
        // back from the tag, so every field below must be reset on each call.
        if(convertView==null){
            objViewHolder=new ViewHolder();
            LayoutInflater objLayoutInflater=(LayoutInflater)objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=objLayoutInflater.inflate(R.layout.passenger_manifest_list_item,null);
            objViewHolder.linearLayout=(LinearLayout)convertView.findViewById(R.id.linear_layout_passenger_info);
            objViewHolder.txtName=(TextView)convertView.findViewById(R.id.txt_name_passenger_manifest);
            objViewHolder.txtContact=(TextView)convertView.findViewById(R.id.txt_contact_passenger_manifest);
            objViewHolder.txtSeatNumber=(TextView)convertView.findViewById(R.id.txt_seat_number_passenger_manifest);
            objViewHolder.txtSource=(TextView)convertView.findViewById(R.id.txt_source_passenger_manifest);
            objViewHolder.txtDestination=(TextView)convertView.findViewById(R.id.txt_destination_passenger_manifest);
            convertView.setTag(objViewHolder);
        }
        else{
            objViewHolder=(ViewHolder)convertView.getTag();
        }
        Parcel objParcels=arrobjParcels.get(position);
        // The manifest layout's fields are repurposed: the name field shows the booking id,
        // contact shows the total, and seat number shows the item count.
        objViewHolder.txtName.setText(objParcels.getStrBookingId());
        objViewHolder.txtContact.setText(Constant.getFormattedAmount(objParcels.getStrGrandTotal())+" "+objParcels.getStrCurrencyType());
        objViewHolder.txtSeatNumber.setText(""+objParcels.getArrobjParcelItems().size());
        objViewHolder.txtSource.setText(objParcels.getStrSourceCity());
        objViewHolder.txtDestination.setText(objParcels.getStrDestinationCity());
        // A confirmed booking is white. An unconfirmed one gets a distinct color for "pdq" or
        // "payment gateway", compared ignoring case, and white otherwise. Every branch sets a
        // color, so a reused row never keeps an earlier row's background.
        if(objParcels.getStrPaymentStatus().equalsIgnoreCase("confirmed")){
            objViewHolder.linearLayout.setBackgroundColor(Color.WHITE);
        }
        else{
            if(objParcels.getStrPaymentMethod().equalsIgnoreCase("pdq")){
                objViewHolder.linearLayout.setBackgroundColor(Color.parseColor("#7e7ef5"));
            }
            else if(objParcels.getStrPaymentMethod().equalsIgnoreCase("payment gateway")){
                objViewHolder.linearLayout.setBackgroundColor(Color.parseColor("#DA85CC"));
            }
            else{
                objViewHolder.linearLayout.setBackgroundColor(Color.WHITE);
            }
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These static fields are set before the detail activity starts, so its code can
                // read them once it launches.
                ParcelBookingHistoryActivity.intPrintCount=arrobjParcels.get(position).getIntPrintCount();
                ParcelBookingHistoryActivity.intPosition=position;
                Intent objIntent=new Intent(objContext, ParcelBookingDetailActivity.class);
                // The cast requires that Parcel implements Serializable, otherwise it throws
                // ClassCastException here.
                objIntent.putExtra("data",(Serializable) arrobjParcels.get(position));
                objContext.startActivity(objIntent);
            }
        });
        return convertView;
    }

    private static class ViewHolder{
        TextView txtName,txtContact,txtSeatNumber,txtSource,txtDestination;
        LinearLayout linearLayout;
    }
}
