/*
 * Fills a list of bus trips, one row per PosBusList entry, showing the code, departure time, a
 * bold "Duration : " label followed by the trip duration, available seats and a price text.
 * getView reuses rows through a ViewHolder stored as the row's tag, so the five lookups by id
 * happen only when a row is first inflated. The price text comes from getBusPrice, which reduces
 * the trip's price list to a single amount or a lowest-to-highest range.
 */
package com.dorrito.pos.office.pos.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.pos.model.PosBusList;
import com.dorrito.pos.office.util.Constant;

import java.util.ArrayList;
import java.util.List;

public class PosBusListAdapter extends ArrayAdapter<PosBusList> {
    private List<PosBusList> arrobjBusLists;
    private Context objContext;
    /**
     * Bold label built once in the constructor and put at the start of every row's duration text.
     */
    private SpannableString strDuration;

    public PosBusListAdapter(@NonNull Context context, @LayoutRes int resource,
                             @NonNull List<PosBusList> objects) {
        super(context, resource, objects);
        this.objContext = context;
        this.arrobjBusLists = objects;
        strDuration = new SpannableString("Duration : ");
        strDuration.setSpan(new StyleSpan(Typeface.BOLD), 0, strDuration.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public int getCount() {
        return arrobjBusLists.size();
    }

    @NonNull
    @Override
    public View getView(int intPosition, @Nullable View convertView, @NonNull ViewGroup parent) {
        View rowView;
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so one is inflated and its views
        // are cached in a new holder; a reused row already carries that holder as its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) objContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.bus_list_item_pos, null);
            holder.txtCompanyName = (TextView) rowView.findViewById(R.id.txt_company_name);
            holder.txtDepartureTime = (TextView) rowView.findViewById(R.id.txt_departure_time);
            holder.txtDuration = (TextView) rowView.findViewById(R.id.txt_duration_bus);
            holder.txtAvailableSeats = (TextView) rowView.findViewById(R.id.txt_available_seats);
            holder.txtPrice = (TextView) rowView.findViewById(R.id.txt_price);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }
        PosBusList objBusList = arrobjBusLists.get(intPosition);
        holder.txtCompanyName.setText(objBusList.getStrBusCode());
        holder.txtDepartureTime.setText(objBusList.getStrDepartureTime());
        // A fresh builder for each row keeps one row's duration from being added to the text of a
        // row shown earlier.
        SpannableStringBuilder bsSpannable = new SpannableStringBuilder();
        bsSpannable.append(strDuration);
        bsSpannable.append(objBusList.getStrDuration());
        holder.txtDuration.setText(bsSpannable);
        holder.txtAvailableSeats.setText(objBusList.getIntAvailableSeats() + " Seats Available");
        holder.txtPrice.setText(getBusPrice(objBusList.getStrCurrencyTitle(), objBusList.getArrfltPrices()));
        return rowView;
    }

    /**
     * Returns an empty string for no prices, the currency title and the single formatted amount
     * for one price, and otherwise "from", the title, the lowest price and the highest price. For
     * prices 30, 15 and 45 the loop ends with min 15 and max 45, giving "from " + title + " "
     * followed by the formatted "15.0", then " - " and the formatted "45.0"; the title is written
     * only before the lower bound.
     */
    private String getBusPrice(String strCurrencyTitle, ArrayList<Float> arrfltPrices) {
        String strPrice = "";
        if (arrfltPrices.size() == 0)
            return strPrice;
        if (arrfltPrices.size() == 1)
            return strCurrencyTitle + " " + Constant.getFormattedAmount(String.valueOf(arrfltPrices.get(0)));
        float fltMaxValue = arrfltPrices.get(0);
        float fltMinValue = arrfltPrices.get(0);
        for (int intIndex = 0; intIndex < arrfltPrices.size(); intIndex++) {
            if (arrfltPrices.get(intIndex) > fltMaxValue) {
                fltMaxValue = arrfltPrices.get(intIndex);
            }
            if (arrfltPrices.get(intIndex) < fltMinValue) {
                fltMinValue = arrfltPrices.get(intIndex);
            }
        }
        strPrice = "from " + strCurrencyTitle + " " + Constant.getFormattedAmount(String.valueOf(fltMinValue)) + " - "
                + Constant.getFormattedAmount(String.valueOf(fltMaxValue));
        return strPrice;
    }

    public static class ViewHolder {
        TextView txtCompanyName, txtDepartureTime, txtDuration, txtAvailableSeats, txtPrice;
    }

}
