/*
 * Shows one row per seat detail with a tinted seat icon, the seat type text and its formatted
 * price. A row is inflated only when the list view supplies no recycled view, and its ViewHolder
 * is kept in the view's tag so later calls reuse it. The icon tint is picked by matching the seat
 * type string against three known values.
 */
package com.dorrito.pos.office.agent.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.model.SeatDetails;
import com.dorrito.pos.office.util.Constant;

import java.util.List;

/**
 * Adapter to display Seat details
 */
public class AgentSeatTypeAdapter extends ArrayAdapter<SeatDetails> {

    /**
     * Same list given to the superclass; positions index directly into it.
     */
    private List<SeatDetails> arrobjSeatDetails;
    private Context objContext;

    public AgentSeatTypeAdapter(@NonNull Context context, int resource, @NonNull List<SeatDetails> objects) {
        super(context, resource, objects);
        this.objContext = context;
        this.arrobjSeatDetails = objects;
    }

    @Override
    public int getCount() {
        // One row per seat detail, with no extra summary rows.
        return arrobjSeatDetails.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        //Get the seat details for this position
        SeatDetails objSeatDetails = this.arrobjSeatDetails.get(position);
        ViewHolder holder;
        // Inflate and look up the child views only when nothing is recycled; otherwise the holder
        // comes back from the tag set below, so that tag must be set whenever a view is inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.seat_type_item, null);
            holder.imgSeat = convertView.findViewById(R.id.img_seat_type);
            holder.txtSeatType = convertView.findViewById(R.id.txt_seat_type);
            holder.txtSeatPrice = convertView.findViewById(R.id.txt_seat_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Matching is exact and case-sensitive; a type other than "vip", "normal" or "bclass" sets
        // no colour filter in this call.
        if (objSeatDetails.getStrSeatType().equals("vip")) {
            holder.imgSeat.setColorFilter(ContextCompat.getColor(objContext, R.color.vip_seat), PorterDuff.Mode.SRC_IN);
        } else if (objSeatDetails.getStrSeatType().equals("normal")) {
            holder.imgSeat.setColorFilter(ContextCompat.getColor(objContext, R.color.normal_seat), PorterDuff.Mode.SRC_IN);
        } else if (objSeatDetails.getStrSeatType().equals("bclass")) {
            holder.imgSeat.setColorFilter(ContextCompat.getColor(objContext, R.color.bclass_seat), PorterDuff.Mode.SRC_IN);
        }
        holder.txtSeatType.setText(objSeatDetails.getStrSeatType());
        // Price is formatted by the Constant helper and shown without a currency title.
        holder.txtSeatPrice.setText(Constant.getFormattedAmount(objSeatDetails.getStrPrice()));
        return convertView;

    }

    public static class ViewHolder {
        ImageView imgSeat;
        TextView txtSeatType;
        TextView txtSeatPrice;

    }

}
