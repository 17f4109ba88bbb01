/*
 * Binds each ParcelItem of the supplied list into a row of the parcel_item_layout_agent layout for
 * a list view. Each row's text views are cached in a ViewHolder stored as the row's tag, so
 * recycled rows skip the view lookups. Every field is shown as a bold label, then a newline, then
 * the value. Money amounts are passed through Constant.getFormattedAmount and followed by the
 * currency text given to the constructor.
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
import com.dorrito.pos.office.model.ParcelItem;
import com.dorrito.pos.office.util.Constant;

import java.util.List;

public class AgentParcelItemAdapter extends ArrayAdapter<ParcelItem> {
    private Context objContext;
    private List<ParcelItem> arrobjParcelItems;
    /**
     * Appended after a space to each money value: cost, clearance and value per item.
     */
    private String strCurrencyType;

    public AgentParcelItemAdapter(@NonNull Context context, int resource, @NonNull List<ParcelItem> parcelItems,String strCurrencyType) {
        super(context, resource, parcelItems);
        objContext = context;
        arrobjParcelItems = parcelItems;
        this.strCurrencyType=strCurrencyType;
    }

    @Override
    public int getCount() {
        // The count comes from the list passed to the constructor, so the number of rows follows
        // that list's size whenever the adapter is asked.
        return arrobjParcelItems.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder objViewHolder;

        // Views are inflated and looked up only for a new row. A recycled row reuses the holder
        // from its tag, so every setText below must run on each call to overwrite the previous
        // item's values.
        if (convertView == null) {
            objViewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the layout params declared on the layout's root are not applied
            // when inflating.
            convertView = inflater.inflate(R.layout.parcel_item_layout_agent, null);

            objViewHolder.txtType = (TextView) convertView.findViewById(R.id.txt_type_parcel_item);
            objViewHolder.txtId = (TextView) convertView.findViewById(R.id.txt_qty_parcel_item);
            objViewHolder.txtQty = (TextView) convertView.findViewById(R.id.txt_cost_parcel_item);
            objViewHolder.txtWeight = convertView.findViewById(R.id.txt_weight_parcel_item);
            objViewHolder.txtClass = convertView.findViewById(R.id.txt_class_parcel_item);
            objViewHolder.txtClearance = convertView.findViewById(R.id.txt_clearance_amount);
            objViewHolder.txtItemValue = convertView.findViewById(R.id.txt_item_value);
            objViewHolder.txtCost = convertView.findViewById(R.id.txt_total_amount);
            convertView.setTag(objViewHolder);
        } else {
            objViewHolder = (ViewHolder) convertView.getTag();
        }

        ParcelItem objLocation = arrobjParcelItems.get(position);
        // The bold prefix is followed by the plain item name; for example, type "Box" and name
        // "Shoes" gives "Box - " in bold and "Shoes" in regular weight.
        objViewHolder.txtType.setText(new SpannableStringBuilder().
                append(getBoldSpannableString(objLocation.getStrType() + " - ")).
                append(objLocation.getStrItemName()));

        objViewHolder.txtId.setText(new SpannableStringBuilder().
                append(getBoldSpannableString("#No")).append("\n" + String.valueOf(objLocation.getIntId())));

        objViewHolder.txtQty.setText(new SpannableStringBuilder().
                append(getBoldSpannableString("#Qty")).append("\n" + String.valueOf(objLocation.getIntQty())));

        objViewHolder.txtCost.setText(new SpannableStringBuilder().
                append(getBoldSpannableString("Cost")).append("\n" + Constant.getFormattedAmount(String.valueOf(objLocation.getIntCost()))+" "+strCurrencyType));

        objViewHolder.txtWeight.setText(new SpannableStringBuilder().
                append(getBoldSpannableString("Weight")).
                append("\n" + objLocation.getStrItemWeight()));

        objViewHolder.txtClearance.setText(new SpannableStringBuilder().
                append(getBoldSpannableString("Clearance")).
                append("\n" + Constant.getFormattedAmount(String.valueOf(objLocation.getIntClearance()))+" "+strCurrencyType));

        // Only a positive value is formatted with the currency; zero or a negative value shows NA
        // under the same bold label.
        if(objLocation.getIntItemValue()>0){
            objViewHolder.txtItemValue.setText(new SpannableStringBuilder().
                    append(getBoldSpannableString("Value per item")).
                    append("\n" + Constant.getFormattedAmount(String.valueOf(objLocation.getIntItemValue()))+" "+strCurrencyType));
        }else {
            objViewHolder.txtItemValue.setText(new SpannableStringBuilder().
                    append(getBoldSpannableString("Value per item")).
                    append("\n NA"));
        }

        objViewHolder.txtClass.setText(new SpannableStringBuilder().
                append(getBoldSpannableString("Class")).append("\n" + objLocation.getStrItemClass()));

        return convertView;
    }

    public static class ViewHolder {
        /**
         * Holds the eight text views of one row so getView can refill a recycled row without
         * calling findViewById again.
         */
        TextView txtType, txtQty, txtId, txtWeight, txtCost, txtClass, txtClearance,txtItemValue;
    }

    /**
     * Wraps the whole text in a bold StyleSpan. SPAN_EXCLUSIVE_EXCLUSIVE keeps text that the
     * caller appends right after it in regular weight.
     */
    private SpannableString getBoldSpannableString(String stringToBold) {
        SpannableString spannableString = new SpannableString(stringToBold);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(boldSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
