/*
 * Shows the items of one parcel as a list, recycling rows through a ViewHolder kept in each view's
 * tag. Every field is built as a bold label, a line break and a plain value.
 * getBoldSpannableString makes the label, and the currency code given to the constructor follows
 * the cost and clearance amounts.
 */
package com.dorrito.pos.office.pos.adapter;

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

public class PosParcelItemAdapter extends ArrayAdapter<ParcelItem> {
    private Context objContext;
    private List<ParcelItem> arrobjParcelItems;
    private String strCurrencyType;

    /**
     * mCurrencyCode is appended verbatim after each formatted amount, so a null value would print
     * as "null".
     */
    public PosParcelItemAdapter(@NonNull Context objContext, int resource, @NonNull List<ParcelItem> arrobjParcelItems, String mCurrencyCode) {
        super(objContext, resource, arrobjParcelItems);
        this.objContext = objContext;
        this.arrobjParcelItems = arrobjParcelItems;
        this.strCurrencyType = mCurrencyCode;
    }

    @Override
    public int getCount() {
        return arrobjParcelItems.size();
    }

    @NonNull
    @Override
    public View getView(final int intPosition, @Nullable View objConvertView, @NonNull ViewGroup parent) {
        ViewHolder objHolder;
        // An inflated row caches its seven TextViews in the holder, so recycled rows skip the
        // findViewById calls.
        if (objConvertView == null) {
            objHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            objConvertView = inflater.inflate(R.layout.parcel_item_layout_pos, null);
            objHolder.txtType = objConvertView.findViewById(R.id.txt_type_parcel_item);
            objHolder.txtId = objConvertView.findViewById(R.id.txt_qty_parcel_item);
            objHolder.txtQty = objConvertView.findViewById(R.id.txt_cost_parcel_item);
            objHolder.txtWeight = objConvertView.findViewById(R.id.txt_weight_parcel_item);
            objHolder.txtClass = objConvertView.findViewById(R.id.txt_class_parcel_item);
            objHolder.txtClearance = objConvertView.findViewById(R.id.txt_clearance_amount);
            objHolder.txtCost = objConvertView.findViewById(R.id.txt_total_amount);
            objConvertView.setTag(objHolder);
        } else {
            objHolder = (ViewHolder) objConvertView.getTag();
        }
        ParcelItem objParcelItem = arrobjParcelItems.get(intPosition);
        // Only the type and the " - " separator are bold; for example, type "Box" and name "Shoes"
        // show as bold "Box - " followed by plain "Shoes".
        objHolder.txtType.setText(new SpannableStringBuilder().append(getBoldSpannableString(objParcelItem.getStrType() + " - ")).append(objParcelItem.getStrItemName()));

        objHolder.txtId.setText(new SpannableStringBuilder().append(getBoldSpannableString("#No")).append("\n" + String.valueOf(objParcelItem.getIntId())));

        objHolder.txtQty.setText(new SpannableStringBuilder().append(getBoldSpannableString("#Qty")).append("\n" + String.valueOf(objParcelItem.getIntQty())));

        // The int cost goes through String.valueOf, then Constant.getFormattedAmount, and is
        // followed by one space and the currency code; the clearance line below is built the same
        // way.
        objHolder.txtCost.setText(new SpannableStringBuilder().append(getBoldSpannableString("Cost")).append("\n" + Constant.getFormattedAmount(String.valueOf(objParcelItem.getIntCost())) + " " + strCurrencyType));

        objHolder.txtWeight.setText(new SpannableStringBuilder().append(getBoldSpannableString("Weight")).append("\n" + objParcelItem.getStrItemWeight()));

        objHolder.txtClearance.setText(new SpannableStringBuilder().append(getBoldSpannableString("Clearance")).append("\n" + Constant.getFormattedAmount(String.valueOf(objParcelItem.getIntClearance())) + " " + strCurrencyType));

        objHolder.txtClass.setText(new SpannableStringBuilder().append(getBoldSpannableString("Class")).append("\n" + objParcelItem.getStrItemClass()));

        return objConvertView;
    }

    /**
     * The span covers the whole string, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended after it
     * from picking up the bold style, which is why the value after the label stays plain.
     */
    private SpannableString getBoldSpannableString(String strValue) {
        SpannableString objSpannableString = new SpannableString(strValue);
        objSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, objSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return objSpannableString;
    }

    /**
     * Holds one row's TextViews between bindings; getView stores it as the view's tag and reads it
     * back when the view is recycled.
     */
    public static class ViewHolder {
        TextView txtType;
        TextView txtId;
        TextView txtQty;
        TextView txtCost;
        TextView txtClass;
        TextView txtWeight;
        TextView txtClearance;
    }
}
