/*
 * Shows available buses as rows with bus code, departure time, a bold-labelled duration, a delay
 * marker, seat count and a price label. getView reuses recycled rows through a ViewHolder tag,
 * then fills every field from the BusList at that position. getBusPrice turns each bus's price
 * list into either a single price or a min–max range. The bold "Duration : " label is built once
 * in the constructor and shared by all rows.
 */
package com.dorrito.pos.office.agent.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.model.BusList;
import com.dorrito.pos.office.util.Constant;

import java.util.ArrayList;
import java.util.List;

public class AgentBusListAdapter extends ArrayAdapter<BusList> {

    private List<BusList> arrobjBusLists;
    private Context objContext;
    /**
     * Label shared by every row. It is only read, never modified, after the constructor.
     */
    private SpannableString strDuration;

    public AgentBusListAdapter(@NonNull Context context, int resource, @NonNull List<BusList> arrobjBusLists) {
        super(context, resource, arrobjBusLists);

        this.objContext = context;
        this.arrobjBusLists = arrobjBusLists;

        this.strDuration = new SpannableString("Duration : ");
        // The bold span covers exactly the label's characters, and exclusive bounds keep it from
        // spreading to text appended later.
        strDuration.setSpan(new StyleSpan(Typeface.BOLD), 0, strDuration.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public int getCount() {
        return this.arrobjBusLists.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ViewHolder holder;
        BusList objBusList;

        // With no recycled row, a new row is inflated and its views are cached in a holder tag.
        // Otherwise the cached holder is reused, skipping the view lookups.
        if(convertView == null){
            holder = new ViewHolder();

            LayoutInflater objLayoutInflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = objLayoutInflater.inflate(R.layout.bus_list_item_agent, null);
            holder.txtCompanyName = (TextView) convertView.findViewById(R.id.txt_company_name);
            holder.txtDepartureTime = (TextView) convertView.findViewById(R.id.txt_departure_time);
            holder.txtDuration = (TextView) convertView.findViewById(R.id.txt_duration_bus);
            holder.txtAvailableSeats = (TextView) convertView.findViewById(R.id.txt_available_seats);
            holder.txtPrice = (TextView) convertView.findViewById(R.id.txt_price);
            holder.txtDelay=(TextView) convertView.findViewById(R.id.txt_delay_agent);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        objBusList = arrobjBusLists.get(position);
        holder.txtCompanyName.setText(objBusList.getStrBusCode());
        holder.txtDepartureTime.setText(objBusList.getStrDepartureTime());

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Appending copies the label's bold span into this fresh builder. Each row gets a bold
        // prefix followed by plain duration text, and the shared label stays unchanged.
        builder.append(strDuration).append(objBusList.getStrDuration());
        holder.txtDuration.setText(builder);
        // The delay flag must be a numeric string. Any value above zero shows the marker, and a
        // non-numeric or null flag throws NumberFormatException.
        if(Integer.parseInt(objBusList.getStrDelayFlag())>0){
            holder.txtDelay.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE still takes up layout space, so rows with and without a delay keep the
            // same alignment.
            holder.txtDelay.setVisibility(View.INVISIBLE);
        }
        holder.txtAvailableSeats.setText(objBusList.getIntAvailableSeats() + " Seats Available");
        holder.txtPrice.setText(getBusPrice(objBusList.getStrCurrencyTitle(), objBusList.getArrfltPrices()));

        return convertView;
    }

    public static class ViewHolder{

        TextView txtCompanyName, txtDepartureTime,txtDuration, txtAvailableSeats, txtPrice,txtDelay;

    }

    /**
     * Builds the price label from a bus's prices. For example, prices [120.0, 80.0, 150.0] with
     * title T give "from T 80.0 - 150.0", with each number passed through
     * Constant.getFormattedAmount.
     */
    private String getBusPrice(String strCurrencyTitle, ArrayList<Float> arrfltPrices){

        // A bus with no prices shows an empty price label.
        if(arrfltPrices .size() == 0){
            return "";
        }

        if(arrfltPrices .size() == 1){
            return strCurrencyTitle + " " + Constant.getFormattedAmount(String.valueOf(arrfltPrices.get(0)));
        }
        else{

            float fltMax = arrfltPrices.get(0);
            float fltMin = arrfltPrices.get(0);

            // The scan starts at index 0, which compares the first price with itself. This only
            // costs one extra step.
            for (int i = 0; i < arrfltPrices.size(); i++) {

                if(arrfltPrices.get(i) > fltMax){
                    fltMax = arrfltPrices.get(i);
                }

                if(arrfltPrices.get(i) < fltMin){
                    fltMin = arrfltPrices.get(i);
                }
            }

            return "from " + strCurrencyTitle + " " + Constant.getFormattedAmount(String.valueOf(fltMin)) +
                    " - " + Constant.getFormattedAmount(String.valueOf(fltMax));
        }

    }
}
