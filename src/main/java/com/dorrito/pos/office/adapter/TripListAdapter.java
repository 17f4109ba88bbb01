/*
 * Turns a list of TripList items into list rows, reusing row views through a ViewHolder kept in
 * each view's tag. getView fills a row's texts from the trip at that position and colours the row
 * by comparing the position with intSelectedPosition. updatePosition changes that index and calls
 * notifyDataSetChanged, so the visible rows are rebound with the new highlight. A negative index
 * means no row is highlighted. getCount and getView both read arrobjBusLists, the list passed to
 * the constructor.
 */
package com.dorrito.pos.office.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.model.TripList;

import java.util.List;

public class TripListAdapter extends ArrayAdapter<TripList> {
    // bus list details adapter, declare the variable.
    private Context objContext;
    private List<TripList> arrobjBusLists;
    private SpannableString strDuration;
    /**
     * Index of the highlighted row. Any negative value, such as -1, leaves every row in the normal
     * white style.
     */
    private int intSelectedPosition;

    public TripListAdapter(@NonNull Context context, int resource,
                                    @NonNull List<TripList> objects,
                                    int intSelectedPosition) {
        super(context, resource, objects);
        // bus list details adapter, parameter assign
        objContext = context;
        arrobjBusLists = objects;
        this.intSelectedPosition = intSelectedPosition;
    }

    @Override
    public int getCount() {
        // bus list details adapter, get list count
        return arrobjBusLists.size();
    }

    /**
     * Builds or reuses a row view, then binds the trip at this position and applies the highlight
     * colours.
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable final View convertView, @NonNull final ViewGroup parent) {
        // bus list details adapter, get list item view
        ViewHolder objViewHolder;
        View view;
        // A new view is inflated and its children are looked up once. The ViewHolder is stored
        // with setTag, so a recycled view can skip findViewById on later calls.
        if(convertView == null) {
            objViewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.trip_list_item, null);

            objViewHolder.txtCompanyName = view.findViewById(R.id.txt_company_name);
            objViewHolder.txtDepartureTime = view.findViewById(R.id.txt_departure_time);
            objViewHolder.txtTripRoute = view.findViewById(R.id.txt_bus_route);
            objViewHolder.txtAvailableSeats = view.findViewById(R.id.txt_available_seats);
            objViewHolder.txtPrice = view.findViewById(R.id.txt_price);
            objViewHolder.txtDelay = view.findViewById(R.id.txt_delay_trip);
            objViewHolder.txtArrivalTime = view.findViewById(R.id.txt_arrival_time);
            objViewHolder.relativeLayout = view.findViewById(R.id.relative_layout_trip_list_item);

            view.setTag(objViewHolder);
        } else{
            view = convertView;
            // The cast works because every recycled view was created by the branch above, which
            // always tags it with a ViewHolder.
            objViewHolder = (ViewHolder) view.getTag();
        }

        final TripList objCurrentTripList = arrobjBusLists.get(position);
        objViewHolder.txtCompanyName.setText(objCurrentTripList.getStrTripCode());
        objViewHolder.txtDepartureTime.setText(objCurrentTripList.getStrDepartureTime());
        objViewHolder.txtArrivalTime.setText(objCurrentTripList.getStrReportTime());

        // The delay flag is a string parsed as an int. For example, "2" shows the delay label and
        // "0" hides it. A null or non-numeric flag throws NumberFormatException. INVISIBLE keeps
        // the label's space, so the row layout does not shift.
        if(Integer.parseInt(objCurrentTripList.getStrDelayFlag()) > 0) {
            objViewHolder.txtDelay.setVisibility(View.VISIBLE);
        }else{
            objViewHolder.txtDelay.setVisibility(View.INVISIBLE);
        }

        // Builds the route text; a source of "A" and a destination of "B" give "A TO B".
        objViewHolder.txtTripRoute.setText(objCurrentTripList.getStrSource() + " TO " + objCurrentTripList.getStrFinalDestination());
        // The seat counts go into the txtPrice view. For example, 12 active and 40 total give
        // "12/40 (Active/Total) Seats". The txtAvailableSeats view then shows the bus registration
        // number.
        objViewHolder.txtPrice.setText(objCurrentTripList.getIntActiveSeat() + "/" + objCurrentTripList.getIntTotalSeat() + " (Active/Total) Seats");
        objViewHolder.txtAvailableSeats.setText(objCurrentTripList.getStrBusRegisterNumber());

        // Every branch sets all the background and text colours, because a recycled view may still
        // carry the green highlight from another row. The outer else repeats the normal style for
        // when no row is selected. The delay label's colour is never changed here.
        if(intSelectedPosition >= 0) {
            if (intSelectedPosition == position) {
                objViewHolder.relativeLayout.setBackgroundColor(Color.parseColor("#008000"));
                objViewHolder.txtCompanyName.setTextColor(Color.parseColor("#FFFFFF"));
                objViewHolder.txtDepartureTime.setTextColor(Color.parseColor("#FFFFFF"));
                objViewHolder.txtArrivalTime.setTextColor(Color.parseColor("#FFFFFF"));
                objViewHolder.txtTripRoute.setTextColor(Color.parseColor("#FFFFFF"));
                objViewHolder.txtPrice.setTextColor(Color.parseColor("#FFFFFF"));
                objViewHolder.txtAvailableSeats.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                objViewHolder.relativeLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                objViewHolder.txtCompanyName.setTextColor(Color.parseColor("#000000"));
                objViewHolder.txtDepartureTime.setTextColor(Color.parseColor("#888888"));
                objViewHolder.txtArrivalTime.setTextColor(Color.parseColor("#888888"));
                objViewHolder.txtTripRoute.setTextColor(Color.parseColor("#888888"));
                objViewHolder.txtPrice.setTextColor(Color.parseColor("#000000"));
                objViewHolder.txtAvailableSeats.setTextColor(Color.parseColor("#888888"));
            }
        } else {
            objViewHolder.relativeLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            objViewHolder.txtCompanyName.setTextColor(Color.parseColor("#000000"));
            objViewHolder.txtDepartureTime.setTextColor(Color.parseColor("#888888"));
            objViewHolder.txtArrivalTime.setTextColor(Color.parseColor("#888888"));
            objViewHolder.txtTripRoute.setTextColor(Color.parseColor("#888888"));
            objViewHolder.txtPrice.setTextColor(Color.parseColor("#000000"));
            objViewHolder.txtAvailableSeats.setTextColor(Color.parseColor("#888888"));
        }

        return view;
    }

    /**
     * Holds the child views found once per inflated row, so rebinding a recycled row needs no
     * lookups.
     */
    public static class ViewHolder{
        private TextView txtCompanyName;
        private TextView txtTripRoute;
        private TextView txtDepartureTime;
        private TextView txtArrivalTime;
        private TextView txtPrice;
        private TextView txtAvailableSeats;
        private RelativeLayout relativeLayout;
        private TextView txtDelay;
    }

    /**
     * Pass -1 to clear the highlight. notifyDataSetChanged makes the list call getView again for
     * the visible rows, which repaints them with the new selection.
     */
    public void updatePosition(int intPosition){
        intSelectedPosition = intPosition;
        notifyDataSetChanged();
    }
}
