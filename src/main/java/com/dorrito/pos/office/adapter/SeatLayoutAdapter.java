/*
 * Renders one grid cell per Seats entry: the seat name plus a seat image tinted by the seat's
 * state, or by its type when it has no state. getView reuses cells through a ViewHolder kept in
 * the view's tag. updateGridview replaces the seat list and asks the grid to redraw. The checks
 * run in a fixed order, selected, locked, booked, then the types "vip", "bclass" and "normal", and
 * the first match sets the tint.
 */
package com.dorrito.pos.office.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.dorrito.pos.office.model.Seats;

import java.util.List;

public class SeatLayoutAdapter extends ArrayAdapter<Seats>
{
    private Context objContext;

    private List<Seats> arrobjSeats;

    public SeatLayoutAdapter(@NonNull Context objContext, int resource, @NonNull List<Seats> arrobjSeats)
    {
        // ArrayAdapter keeps only this first list. getView and getCount below read the field
        // instead, so they follow any list that updateGridview puts in later.
        super(objContext, resource, arrobjSeats);

        this.objContext = objContext;
        this.arrobjSeats = arrobjSeats;
    }

    /**
     * The count comes from the field, which updateGridview can replace, not from the list handed
     * to ArrayAdapter.
     */
    @Override
    public int getCount()
    {
        return arrobjSeats.size();
    }



    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        final ViewHolder objViewHolder;
        View mView;

        if (convertView == null) {
            objViewHolder = new SeatLayoutAdapter.ViewHolder();
            LayoutInflater mInflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mView = mInflater.inflate(R.layout.seat_layout_item, null);

            objViewHolder.imgSeat = mView.findViewById(R.id.img_seat);
            objViewHolder.txtSeatName = mView.findViewById(R.id.txt_seat_name);

            mView.setTag(objViewHolder);
        } else {
            objViewHolder = (SeatLayoutAdapter.ViewHolder) convertView.getTag();
            mView = convertView;
        }

        Seats objSeats = arrobjSeats.get(position);

        objViewHolder.txtSeatName.setText(objSeats.getStrSeatName());

        // The name colour is reset to black on every bind because only the booked branch changes
        // it. Without the reset, a recycled cell would keep the booked colour.
        objViewHolder.txtSeatName.setTextColor(Color.BLACK);

        // The first matching branch wins. For example, a seat that is both selected and booked
        // gets the selected tint and black text. A seat that matches none of the branches gets no
        // new filter and keeps a recycled cell's old tint. A null seat type throws once the type
        // checks are reached.
        if(objSeats.isBoolSelected())
            objViewHolder.imgSeat.setColorFilter(ContextCompat.getColor(objContext, R.color.selected_seat), PorterDuff.Mode.SRC_IN);

        else if(objSeats.isBoolLocked())
            objViewHolder.imgSeat.setColorFilter(ContextCompat.getColor(objContext, R.color.locked_seat), PorterDuff.Mode.SRC_IN);

        else if(objSeats.isBoolBooked())
        {
            objViewHolder.imgSeat.setColorFilter(ContextCompat.getColor(objContext, R.color.booked_seat), PorterDuff.Mode.SRC_IN);

            objViewHolder.txtSeatName.setTextColor(ContextCompat.getColor(objContext, R.color.booked_seat));
        }
        else if(objSeats.getStrSeatType().equals("vip"))
            objViewHolder.imgSeat.setColorFilter(ContextCompat.getColor(objContext, R.color.vip_seat), PorterDuff.Mode.SRC_IN);

        else if(objSeats.getStrSeatType().equals("bclass"))
            objViewHolder.imgSeat.setColorFilter(ContextCompat.getColor(objContext, R.color.bclass_seat), PorterDuff.Mode.SRC_IN);

        else if(objSeats.getStrSeatType().equals("normal"))
            objViewHolder.imgSeat.setColorFilter(ContextCompat.getColor(objContext, R.color.normal_seat), PorterDuff.Mode.SRC_IN);

        return mView;
    }

    /**
     * The list is replaced by reference. The caller's list becomes the data, and later changes to
     * it show on the next redraw.
     */
    public void updateGridview(List<Seats> items)
    {
        arrobjSeats = items;
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        /**
         * Filled once when a cell is inflated and reused for every seat that cell shows.
         */
        ImageView imgSeat;
        TextView txtSeatName;
    }
}
