/*
 * Binds DispatchTrip records into RecyclerView rows. Each row shows a numbered trip code, the trip
 * date, the bus number with a Regular or Hired tag, a booked count, and a status label with a
 * matching background. The status string sets the row state: blank means yet to dispatch, "0"
 * means in transit, and any other value means completed. Tapping a row passes its position to the
 * hosting DispatchActivity through openDispatchDialog, so the adapter must be built with that
 * activity as its context. More trips can be appended later through addDispatchTripList.
 */
package com.dorrito.pos.office.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.main.DispatchActivity;
import com.dorrito.pos.office.model.DispatchTrip;
import com.dorrito.pos.office.util.Constant;

import java.util.List;

public class DispatchTripAdapter extends RecyclerView.Adapter<DispatchTripAdapter.ViewHolder> {

    /**
     * Shared with the caller and with getDispatchTripList; the position sent to the activity on a
     * tap indexes this same list.
     */
    private List<DispatchTrip> arrobjDispatchTrips;
    private Context objContext;

    public DispatchTripAdapter(Context context, List<DispatchTrip> arrobDispatchTrip) {
        this.arrobjDispatchTrips = arrobDispatchTrip;
        this.objContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dispatch_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        DispatchTrip objDispatchTrip = arrobjDispatchTrips.get(position);
        // Numbering is one-based from the adapter position, so position 0 with code T100 shows "1.
        // T100".
        holder.txtTripCode.setText((position + 1) + ". " + objDispatchTrip.getStrTripCode());
        holder.txtStatus.setTextColor(Color.WHITE);
        holder.txtTripCode.setTextColor(Color.WHITE);
        holder.txtDateTime.setTextColor(Color.WHITE);
        holder.txtBusNumber.setTextColor(Color.WHITE);
        holder.txtBooked.setTextColor(Color.WHITE);
        // An empty register number clears the field. Otherwise a hire flag of "0" tags the bus
        // Regular and any other value tags it Hired, so BUS12 with flag 1 shows "BUS12 (Hired)".
        if (objDispatchTrip.getStrBusRegisterNumber().length() > 0) {
            holder.txtBusNumber.setText(objDispatchTrip.getStrBusRegisterNumber() + " (" + (objDispatchTrip.getStrIsHire().equalsIgnoreCase("0") ? "Regular" : "Hired") + ")");

        } else {
            holder.txtBusNumber.setText("");
        }

        // The status is trimmed before the emptiness test, so a status of only spaces still counts
        // as yet to dispatch. The booked count is shown only for trips that have a status.
        if (objDispatchTrip.getStrStatus().trim().length() > 0) {
            holder.txtBooked.setVisibility(View.VISIBLE);
            holder.txtBooked.setText(objDispatchTrip.getStrBookedCapacity());
            // The exact match uses the untrimmed status, so only "0" reads as in transit and every
            // other non-blank value as completed.
            if (objDispatchTrip.getStrStatus().equalsIgnoreCase("0")) {
                holder.txtDateTime.setText(Constant.getAppFormatDate("yyyy-MM-dd", objDispatchTrip.getStrTripDate()));
                holder.relativeLayoutDispatch.setBackgroundColor(Color.parseColor("#0290ed"));
                holder.txtStatus.setText("In Transit");

            } else {
                holder.txtDateTime.setText(Constant.getAppFormatDate("yyyy-MM-dd", objDispatchTrip.getStrTripDate()));
                holder.relativeLayoutDispatch.setBackgroundColor(Color.parseColor("#cd5b5c"));
                holder.txtStatus.setText("Completed");
            }

        } else {
            holder.txtDateTime.setText(Constant.getAppFormatDate("yyyy-MM-dd", objDispatchTrip.getStrTripDate()));
            holder.relativeLayoutDispatch.setBackgroundColor(Color.parseColor("#499849"));
            holder.txtBooked.setVisibility(View.GONE);
            holder.txtStatus.setText("Yet To Dispatch");
        }


        // The listener captures this bind's position and casts the context to DispatchActivity;
        // any other context type throws ClassCastException on tap.
        holder.relativeLayoutDispatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DispatchActivity) objContext).openDispatchDialog(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return arrobjDispatchTrips.size();
    }

    /**
     * Appends in place to the shared list and skips an empty batch, so no zero-length insert is
     * notified. With 10 existing trips and 5 new ones, the range starts at 15 - 5 = 10 and covers
     * 5 items.
     */
    public void addDispatchTripList(List<DispatchTrip> objDispatchTripList) {
        if (objDispatchTripList.size() > 0) {
            arrobjDispatchTrips.addAll(objDispatchTripList);
            // new items start where the old list ended
            notifyItemRangeInserted(arrobjDispatchTrips.size() - objDispatchTripList.size(), objDispatchTripList.size());
        }
    }

    /**
     * Returns the live list, so changes made through it reach the adapter without any change
     * notification.
     */
    public List<DispatchTrip> getDispatchTripList() {
        return this.arrobjDispatchTrips;
    }

    /**
     * Ids equal positions, so an id names a slot rather than a particular trip.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position gets its own view type, so RecyclerView only reuses a holder for that same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txtTripCode;
        private TextView txtStatus;
        private TextView txtDateTime;
        private TextView txtBusNumber;
        private TextView txtBooked;
        private RelativeLayout relativeLayoutDispatch;


        public ViewHolder(View itemView) {
            super(itemView);
            txtTripCode = (TextView) itemView.findViewById(R.id.txt_trip_code);
            txtStatus = (TextView) itemView.findViewById(R.id.txt_status);
            txtDateTime = (TextView) itemView.findViewById(R.id.txt_datetime_trip);
            txtBusNumber = (TextView) itemView.findViewById(R.id.txt_bus_number_trip);
            txtBooked = (TextView) itemView.findViewById(R.id.txt_booked_seat);
            relativeLayoutDispatch = (RelativeLayout) itemView.findViewById(R.id.relative_layout_dispatch_list_item);

        }
    }
}
