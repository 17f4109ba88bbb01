/*
 * Fills bus-list rows in a ListView-style adapter, reusing row views through a ViewHolder stored
 * as the view tag. Each row shows the bus code, departure time, a bold "Duration : " label,
 * available seats, a price or price range, an optional flat-price message, a delay marker and a
 * dispatch icon. In shuttle mode it also shows the vehicle registration, a HIRED label and a
 * status colour. Tapping the dispatch icon opens a popup whose item calls back into
 * BusListActivity, so the context passed in must be that activity.
 */
package com.dorrito.pos.office.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.main.BusListActivity;
import com.dorrito.pos.office.model.BusList;
import com.dorrito.pos.office.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * This an adapter class for bus list contains all the details of bus.
 */

public class BusListAdapter extends ArrayAdapter<BusList> {
    private Context objContext;
    private List<BusList> arrobjBusLists;
    /**
     * Built once in the constructor with a bold span over the whole label, then appended to a
     * fresh builder for each row.
     */
    private SpannableString strDuration;
    private boolean boolShuttle;

    public BusListAdapter(@NonNull Context context, int resource, @NonNull List<BusList> busList, boolean boolshuttle) {
        super(context, resource, busList);
        objContext = context;
        arrobjBusLists = busList;
        boolShuttle = boolshuttle;
        strDuration = new SpannableString("Duration : ");
        strDuration.setSpan(new StyleSpan(Typeface.BOLD), 0, strDuration.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public int getCount() {
        // Reads the list given to the constructor directly.
        return arrobjBusLists.size();
    }

    /**
     * Holds one row's view references and is stored as the row's tag, so a recycled row skips its
     * findViewById calls.
     */
    public static class ViewHolder {

        TextView txtCompanyName;
        TextView txtDelay;
        TextView txtType;
        TextView txtDepartureTime;
        TextView txtDuration;
        TextView txtAvailableSeats;
        TextView txtPrice;
        TextView txtBusNumber;
        TextView txtFlatPriceMessage;
        ImageView imgDispatch;
    }

    @Override
    public @NonNull
    View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder = null;

        // Inflation and lookups happen only when there is no recycled view; otherwise the holder
        // comes back from the tag.
        if (convertView == null) {
            LayoutInflater objLayoutInflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = objLayoutInflater.inflate(R.layout.bus_list_item, null);
            holder.txtCompanyName = (TextView) convertView.findViewById(R.id.txt_company_name);
            holder.txtType = (TextView) convertView.findViewById(R.id.txt_bus_type_name);
            holder.txtDelay = (TextView) convertView.findViewById(R.id.txt_delay);
            holder.txtDepartureTime = (TextView) convertView.findViewById(R.id.txt_departure_time);
            holder.txtDuration = (TextView) convertView.findViewById(R.id.txt_duration_bus);
            holder.txtAvailableSeats = (TextView) convertView.findViewById(R.id.txt_available_seats);
            holder.txtPrice = (TextView) convertView.findViewById(R.id.txt_price);
            holder.txtBusNumber = (TextView) convertView.findViewById(R.id.txt_bus_number);
            holder.txtFlatPriceMessage = (TextView) convertView.findViewById(R.id.txt_flat_price_message);
            holder.imgDispatch = (ImageView) convertView.findViewById(R.id.img_dispatch);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        BusList objBusList = arrobjBusLists.get(position);

        holder.txtCompanyName.setText(objBusList.getStrBusCode());
        holder.txtDepartureTime.setText(objBusList.getStrDepartureTime());

        // A new builder per row keeps each row's text separate; appending the spanned label copies
        // its bold span into the builder.
        final SpannableStringBuilder strDurationBoldValue = new SpannableStringBuilder();

        strDurationBoldValue.append(strDuration).append(objBusList.getStrDuration());
        holder.txtDuration.setText(strDurationBoldValue);

        holder.txtAvailableSeats.setText(objBusList.getIntAvailableSeats() + " Seats Available");
        holder.txtPrice.setText(getBusPrice(objBusList.getStrCurrencyTitle(), objBusList.getArrfltPrices()));

        // The message must not be null; an empty string hides the view.
        if (objBusList.getStrFlatPriceMessage().length() > 0) {
            holder.txtFlatPriceMessage.setText(objBusList.getStrFlatPriceMessage());
            holder.txtFlatPriceMessage.setVisibility(View.VISIBLE);
        } else
            holder.txtFlatPriceMessage.setVisibility(View.GONE);


        // Scheduled buses get no dispatch icon; all other buses show it.
        if (objBusList.isBoolSchedule())
            holder.imgDispatch.setVisibility(View.GONE);
        else
            holder.imgDispatch.setVisibility(View.VISIBLE);

        // parseInt throws NumberFormatException unless the flag is an integer string. Any value
        // above 0 shows the delay marker; INVISIBLE keeps its space in the layout.
        if (Integer.parseInt(objBusList.getStrDelayFlag()) > 0)
            holder.txtDelay.setVisibility(View.VISIBLE);
        else
            holder.txtDelay.setVisibility(View.INVISIBLE);

        if (boolShuttle) {
            // Only a vehicle id above 0 shows the registration number and type.
            if (objBusList.getIntVehicleId() > 0) {
                holder.txtBusNumber.setVisibility(View.VISIBLE);
                holder.txtBusNumber.setText(objBusList.getStrBusRegisterNumber());

                // HIRED is shown only when the hire flag equals "1", ignoring case.
                if (objBusList.getStrIsHire().equalsIgnoreCase("1")) {
                    holder.txtType.setVisibility(View.VISIBLE);
                    holder.txtType.setText("HIRED");
                } else
                    holder.txtType.setVisibility(View.GONE);

                // A blank status (after trimming) tints the registration badge yet_to_dispatch,
                // "0" tints it in_transit, and any other value tints it completed.
                if (objBusList.getStrStatus().trim().equalsIgnoreCase(""))
                    holder.txtBusNumber.getBackground().setColorFilter(objContext.getResources().getColor(R.color.yet_to_dispatch), PorterDuff.Mode.SRC_IN);
                else if (objBusList.getStrStatus().equalsIgnoreCase("0"))
                    holder.txtBusNumber.getBackground().setColorFilter(objContext.getResources().getColor(R.color.in_transit), PorterDuff.Mode.SRC_IN);
                else
                    holder.txtBusNumber.getBackground().setColorFilter(objContext.getResources().getColor(R.color.completed), PorterDuff.Mode.SRC_IN);
            } else {
                // Clears and hides both views so a recycled row does not keep the previous bus's
                // number or label.
                holder.txtBusNumber.setText("");
                holder.txtType.setText("");
                holder.txtBusNumber.setVisibility(View.GONE);
                holder.txtType.setVisibility(View.GONE);
            }
        } else {
            holder.txtBusNumber.setText("");
            holder.txtType.setText("");
            holder.txtType.setVisibility(View.GONE);
            holder.txtBusNumber.setVisibility(View.GONE);
        }

        // Replaced on every bind so the captured position always matches the row currently shown.
        holder.imgDispatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopUpWindow(position, v);
            }
        });

        return convertView;
    }

    /**
     * Shows a popup below the tapped icon. Outside touches and focus are enabled so a tap
     * elsewhere dismisses it.
     */
    private void openPopUpWindow(final int position, View v) {
        LayoutInflater inflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_menu, null);

        Animation animation = AnimationUtils.loadAnimation(objContext, R.anim.slide_down);
        final TextView popUpMenu = view.findViewById(R.id.txt_dispatch);

        // Creating the PopupWindow
        final PopupWindow popup = new PopupWindow(view);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        // PopupWindow needs a background drawable on older Android versions for outside taps to
        // dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());

        popUpMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();

                // If this bus already has cities, the activity opens its dialog straight away;
                // otherwise the activity is asked to fetch cities for this position.
                if (arrobjBusLists.get(position).getArrobjCities().size() > 0)
                    ((BusListActivity) objContext).openDialog(arrobjBusLists.get(position), position);
                else
                    ((BusListActivity) objContext).fetchCities(position);
            }
        });

        popup.showAsDropDown(v);
        view.startAnimation(animation);
    }

    /**
     * Returns an empty string for no prices and "currency amount" for one price. For more prices
     * it returns a range. Example: prices 1200, 800 and 1500 give a minimum of 800 and a maximum
     * of 1500, so the result is "From", the currency, then getFormattedAmount("800.0") -
     * getFormattedAmount("1500.0").
     */
    private String getBusPrice(String strCurrency, ArrayList<Float> arrfltPrices) {
        if (arrfltPrices.size() == 0)
            return "";

        float fltMinPrice, fltMaxPrice;
        int i;

        if (arrfltPrices.size() == 1)
            return strCurrency + " " + Constant.getFormattedAmount(String.valueOf(arrfltPrices.get(0)));

        // Both bounds start at the first price, so the loop only needs strict comparisons to move
        // them.
        fltMaxPrice = fltMinPrice = arrfltPrices.get(0);
            for (i = 0; i < arrfltPrices.size(); i++) {
                if (arrfltPrices.get(i) > fltMaxPrice) {
                    fltMaxPrice = arrfltPrices.get(i);
                }

                if (arrfltPrices.get(i) < fltMinPrice) {
                    fltMinPrice = arrfltPrices.get(i);
                }
            }

        // The currency appears only before the minimum; the maximum is printed after the dash
        // without it.
        return "From " + strCurrency + " " + Constant.getFormattedAmount(String.valueOf(fltMinPrice)) +
                " - " + Constant.getFormattedAmount(String.valueOf(fltMaxPrice));
    }
}
