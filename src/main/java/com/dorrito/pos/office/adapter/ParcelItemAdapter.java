/*
 * Renders each ParcelItem as a read-only row, with a bold label line above each value. getView
 * inflates parcel_item_layout only when no recycled row is available and keeps the looked-up
 * TextViews in a ViewHolder stored as the row's tag. It then fills every field from the item at
 * that position, using getBoldSpannableString for the labels. Money values go through
 * Constant.getFormattedAmount and are followed by the currency text given to the constructor.
 */
package com.dorrito.pos.office.adapter;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.model.ParcelItem;
import com.dorrito.pos.office.util.Constant;

import java.util.List;

public class ParcelItemAdapter extends ArrayAdapter<ParcelItem> {

    private Context context;
    /**
     * Same list object handed to the superclass; getCount and getView read this field directly, so
     * its size and order decide the rows.
     */
    private List<ParcelItem> parcelItems;
    /**
     * Suffix appended after every formatted money value, separated by one space.
     */
    private String currencyType;

    public ParcelItemAdapter(@NonNull Context context, int resource, @NonNull List<ParcelItem> objects, String currencyType) {
        super(context, resource, objects);

        this.context = context;
        this.parcelItems = objects;
        this.currencyType = currencyType;
    }

    @Override
    public int getCount() {
        return parcelItems.size();
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ViewHolder holder = null;
        View rowView = convertView;
        // A null convertView means no row can be reused, so a new one is inflated and its views
        // are looked up once; later calls take the holder from the tag instead of repeating
        // findViewById.
        if (rowView == null) {

            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.parcel_item_layout, null);

            holder.txtType = rowView.findViewById(R.id.txt_type_parcel_item);
            holder.txtId = rowView.findViewById(R.id.txt_qty_parcel_item);
            holder.txtQty = rowView.findViewById(R.id.txt_cost_parcel_item);
            holder.txtWeight = rowView.findViewById(R.id.txt_weight_parcel_item);
            holder.txtClass = rowView.findViewById(R.id.txt_class_parcel_item);
            holder.txtClearance = rowView.findViewById(R.id.txt_clearance_amount);
            holder.txtItemValue = rowView.findViewById(R.id.txt_item_value);
            holder.txtCost = rowView.findViewById(R.id.txt_total_amount);
            rowView.setTag(holder);
        } else {

            // Tags are set only in the branch above, so a recycled row always carries a
            // ViewHolder.
            holder = (ViewHolder) rowView.getTag();
        }

        ParcelItem parcelItem = parcelItems.get(position);

        // Each field gets its own builder so spans from one field never leak into another; e.g.
        // type Box and name Shoes give "Box - Shoes" with only "Box - " bold.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getBoldSpannableString(parcelItem.getStrType() + " - "));
        builder.append(parcelItem.getStrItemName());
        holder.txtType.setText(builder);

        builder = new SpannableStringBuilder();
        builder.append(getBoldSpannableString("#No"));
        builder.append("\n" + String.valueOf(parcelItem.getIntId()));
        holder.txtId.setText(builder);

        builder = new SpannableStringBuilder();
        builder.append(getBoldSpannableString("#Qty"));
        builder.append("\n" + String.valueOf(parcelItem.getIntQty()));
        holder.txtQty.setText(builder);

        builder = new SpannableStringBuilder();
        builder.append(getBoldSpannableString("Cost"));
        builder.append("\n" + Constant.getFormattedAmount(String.valueOf(parcelItem.getIntCost())) + " " + currencyType);
        holder.txtCost.setText(builder);

        builder = new SpannableStringBuilder();
        builder.append(getBoldSpannableString("Weight"));
        builder.append("\n" + parcelItem.getStrItemWeight());
        holder.txtWeight.setText(builder);

        builder = new SpannableStringBuilder();
        builder.append(getBoldSpannableString("Clearance"));
        builder.append("\n" + Constant.getFormattedAmount(String.valueOf(parcelItem.getIntClearance())) + " " + currencyType);
        holder.txtClearance.setText(builder);

        builder = new SpannableStringBuilder();
        // Only a strictly positive item value is shown as money; 0 or a negative value shows NA
        // instead, e.g. 0 gives "Value per item" over "NA".
        if (parcelItem.getIntItemValue() > 0) {
            builder.append(getBoldSpannableString("Value per item"));
            builder.append("\n" + Constant.getFormattedAmount(String.valueOf(parcelItem.getIntItemValue())) + " " + currencyType);
        } else {
            builder.append(getBoldSpannableString("Value per item"));
            builder.append("\n" + "NA");
        }
        holder.txtItemValue.setText(builder);

        builder = new SpannableStringBuilder();
        builder.append(getBoldSpannableString("Class"));
        builder.append("\n" + parcelItem.getStrItemClass());
        holder.txtClass.setText(builder);

        return rowView;
    }

    /**
     * The bold span covers the whole label, and the exclusive flags keep text appended after it in
     * a builder, such as the value after the newline, at normal weight.
     */
    private SpannableString getBoldSpannableString(String message) {
        SpannableString originalSpannable = new SpannableString(message);
        originalSpannable.setSpan(new StyleSpan(Typeface.BOLD),
                0,
                originalSpannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return originalSpannable;
    }

    /**
     * Caches a row's TextViews so binding a recycled row skips view lookups; the fields are set
     * only in getView.
     */
    public static class ViewHolder {
        TextView txtType;
        TextView txtId;
        TextView txtQty;
        TextView txtCost;
        TextView txtWeight;
        TextView txtClass;
        TextView txtClearance;
        TextView txtItemValue;
    }
}
