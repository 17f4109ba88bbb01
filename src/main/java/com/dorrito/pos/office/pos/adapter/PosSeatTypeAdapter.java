/*
 * Shows seat types as rows, each with a seat icon tinted by type, the type name and a formatted
 * price. getView reuses a row when the list passes one back. The row's looked-up views are kept in
 * a ViewHolder stored as the view tag, so findViewById runs only when a row is first inflated.
 */
package com.dorrito.pos.office.pos.adapter;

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
import com.dorrito.pos.office.pos.model.PosSeatDetails;
import com.dorrito.pos.office.util.Constant;

import java.util.List;

public class PosSeatTypeAdapter extends ArrayAdapter<PosSeatDetails> {

    private Context objContext;
    private List<PosSeatDetails> arrobjSeatDetails;

    /**
     * Holds a row's child views so a recycled row skips the lookups; it travels with the row
     * through setTag and getTag.
     */
    public static class ViewHolder {
        ImageView imgSeat;
        TextView txtSeatType;
        TextView txtSeatPrice;
    }


    public PosSeatTypeAdapter(@NonNull Context context, int resource, @NonNull List<PosSeatDetails> objects) {
        super(context, resource, objects);

        this.objContext = context;
        this.arrobjSeatDetails = objects;

    }

    @Override
    public int getCount() {
        return arrobjSeatDetails.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        PosSeatTypeAdapter.ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // attached; otherwise the holder stored earlier is read back.
        if (convertView == null) {
            holder = new PosSeatTypeAdapter.ViewHolder();
            LayoutInflater inflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.seat_type_item, null);
            holder.imgSeat = (ImageView) convertView.findViewById(R.id.img_seat_type);
            holder.txtSeatType = (TextView) convertView.findViewById(R.id.txt_seat_type);
            holder.txtSeatPrice = (TextView) convertView.findViewById(R.id.txt_seat_price);
            convertView.setTag(holder);
        } else {
            holder = (PosSeatTypeAdapter.ViewHolder) convertView.getTag();
        }

        PosSeatDetails seatDetails = arrobjSeatDetails.get(position);

        // The tint is chosen by exact, case-sensitive match on the type string: vip, normal and
        // bclass each map to their own colour. SRC_IN replaces the icon's colours with that tint
        // while keeping its shape. Any other string sets no filter here.
        if (seatDetails.getStrSeatType().equals("vip")) {
            holder.imgSeat.setColorFilter(ContextCompat.getColor(objContext, R.color.vip_seat), PorterDuff.Mode.SRC_IN);
        } else if (seatDetails.getStrSeatType().equals("normal")) {
            holder.imgSeat.setColorFilter(ContextCompat.getColor(objContext, R.color.normal_seat), PorterDuff.Mode.SRC_IN);
        } else if (seatDetails.getStrSeatType().equals("bclass")) {
            holder.imgSeat.setColorFilter(ContextCompat.getColor(objContext, R.color.bclass_seat), PorterDuff.Mode.SRC_IN);
        }


        holder.txtSeatType.setText(seatDetails.getStrSeatType());
        // The price string goes through the shared amount formatter, the same one the sale report
        // rows use.
        holder.txtSeatPrice.setText(Constant.getFormattedAmount(seatDetails.getStrPrice()));

        return convertView;
    }

}
