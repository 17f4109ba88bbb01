/*
 * Shows parcel bookings as a list and opens a detail screen for the tapped one. Rows are recycled
 * through the ViewHolder kept in each view's tag. Each row shows the booking id, the parcel's item
 * count in two fields, and the source and destination cities. A tap writes the booking's print
 * count and list position into static fields of PosParcelBookingHistoryActivity, then starts
 * PosParcelBookingDetailActivity with the Parcel as the "data" extra.
 */
package com.dorrito.pos.office.pos.adapter;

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
import com.dorrito.pos.office.model.Parcel;
import com.dorrito.pos.office.pos.main.PosParcelBookingDetailActivity;
import com.dorrito.pos.office.pos.main.PosParcelBookingHistoryActivity;

import java.io.Serializable;
import java.util.List;

public class PosParcelBookingAdapter extends ArrayAdapter<Parcel> {

    private Context objContext;
    private List<Parcel> arrobjParcels;

    public PosParcelBookingAdapter(@NonNull Context objContext, @LayoutRes int intResource, @NonNull List<Parcel> arrobjParcels) {
        super(objContext, intResource, arrobjParcels);
        this.objContext = objContext;
        this.arrobjParcels = arrobjParcels;
    }

    @NonNull
    @Override
    public View getView(final int intPosition, @Nullable View objConvertView, @NonNull ViewGroup parent) {
        final ViewHolder objHolder;
        // A null convertView means no recycled row is available, so one is inflated and its views
        // are cached in the tag; otherwise the cached holder is reused.
        if (objConvertView == null) {
            objHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) objContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            objConvertView = inflater.inflate(R.layout.parcel_list_item, null);
            objHolder.txtName = objConvertView.findViewById(R.id.txt_name_passenger_manifest);
            objHolder.txtContact = objConvertView.findViewById(R.id.txt_contact_passenger_manifest);
            objHolder.txtSeatNumber = objConvertView.findViewById(R.id.txt_seat_number_passenger_manifest);
            objHolder.txtSource = objConvertView.findViewById(R.id.txt_source_passenger_manifest);
            objHolder.txtDestination = objConvertView.findViewById(R.id.txt_destination_passenger_manifest);
            objConvertView.setTag(objHolder);
        } else {
            objHolder = (ViewHolder) objConvertView.getTag();
        }
        Parcel objParcel = arrobjParcels.get(intPosition);
        objHolder.txtName.setText(objParcel.getStrBookingId());
        // Concatenating with "" turns the count into text; passing the int alone to setText would
        // be treated as a string resource id.
        objHolder.txtContact.setText(""+objParcel.getArrobjParcelItems().size());
        objHolder.txtSeatNumber.setText(""+objParcel.getArrobjParcelItems().size());
        objHolder.txtSource.setText(objParcel.getStrSourceCity());
        objHolder.txtDestination.setText(objParcel.getStrDestinationCity());
        // The listener is replaced on every bind, so a recycled row always opens the booking now
        // at its position.
        objConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These static fields are written before the activity starts, so they always hold
                // the values of the most recently tapped booking.
                PosParcelBookingHistoryActivity.intPrintCount = arrobjParcels.get(intPosition).getIntPrintCount();
                PosParcelBookingHistoryActivity.intPosition = intPosition;
                Intent objIntent = new Intent(objContext,PosParcelBookingDetailActivity.class);
                // The cast selects the Serializable overload of putExtra; Parcel must implement
                // Serializable, or the cast throws at runtime.
                objIntent.putExtra("data",(Serializable) arrobjParcels.get(intPosition));
                objContext.startActivity(objIntent);
            }
        });
        return objConvertView;
    }

    private static class ViewHolder {
        TextView txtName;
        TextView txtContact;
        TextView txtSeatNumber;
        TextView txtSource;
        TextView txtDestination;
    }
}
