/*
 * Lists seat types, each with a seat icon tinted by type, the type's raw name, and a price text.
 * getView reuses rows through a tagged ViewHolder and reads the row's SeatDetails. When the flat
 * price is above zero, getSpannableStringBuilder shows the regular price struck through, followed
 * by the flat price. Otherwise it shows only the regular price.
 */
package com.dorrito.pos.office.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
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
import com.dorrito.pos.office.model.SeatDetails;
import com.dorrito.pos.office.util.Constant;

import java.util.List;

public class SeatTypeAdapter extends ArrayAdapter<SeatDetails>
{
    private Context objContext;

    private List<SeatDetails> arrobjSeatDetails;

    public SeatTypeAdapter(@NonNull Context objContext, int resource, @NonNull List<SeatDetails> arrobjSeatDetails)
    {
        super(objContext, resource, arrobjSeatDetails);

        this.objContext = objContext;
        this.arrobjSeatDetails = arrobjSeatDetails;
    }

    @Override
    public int getCount()
    {
        // The count follows the list given to the constructor, which is the same list ArrayAdapter
        // holds.
        return arrobjSeatDetails.size();
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        final ViewHolder objViewHolder;
        View mView;

        if (convertView == null)
        {
            objViewHolder = new SeatTypeAdapter.ViewHolder();
            LayoutInflater mInflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mView = mInflater.inflate(R.layout.seat_type_item, null);

            objViewHolder.imgSeat = mView.findViewById(R.id.img_seat_type);
            objViewHolder.txtSeatType = mView.findViewById(R.id.txt_seat_type);
            objViewHolder.txtSeatPrice = mView.findViewById(R.id.txt_seat_price);

            mView.setTag(objViewHolder);
        }
        else
        {
            objViewHolder = (SeatTypeAdapter.ViewHolder) convertView.getTag();
            mView = convertView;
        }

        SeatDetails objSeatDetails = arrobjSeatDetails.get(position);

        // Only "vip", "normal" and "bclass" set a tint, and the match is case-sensitive. Any other
        // type leaves a recycled row's previous tint, and a null type throws.
        if(objSeatDetails.getStrSeatType().equals("vip"))
            objViewHolder.imgSeat.setColorFilter(ContextCompat.getColor(objContext, R.color.vip_seat), PorterDuff.Mode.SRC_IN);

        else if(objSeatDetails.getStrSeatType().equals("normal"))
            objViewHolder.imgSeat.setColorFilter(ContextCompat.getColor(objContext, R.color.normal_seat), PorterDuff.Mode.SRC_IN);

        else if(objSeatDetails.getStrSeatType().equals("bclass"))
            objViewHolder.imgSeat.setColorFilter(ContextCompat.getColor(objContext, R.color.bclass_seat), PorterDuff.Mode.SRC_IN);

        // The type string is shown as stored, such as "bclass", with no mapping to a display name.
        objViewHolder.txtSeatType.setText(objSeatDetails.getStrSeatType());

        // Float.parseFloat throws on a null or non-numeric flat price. Only the sign matters after
        // parsing, so "0" and "-5" both take the plain branch.
        float fltFlatPrice = Float.parseFloat(objSeatDetails.getStrFlatPrice());

        // With a flat price above zero, the struck part is the formatted regular price padded by a
        // space on each side, followed by a plain space and the formatted flat price. For example,
        // a price of 1500 with a flat price of 1200 shows the formatted 1500 struck out, then the
        // formatted 1200. With no flat price the struck part is empty, so the text is a single
        // space followed by the formatted regular price.
        if(fltFlatPrice > 0)
            objViewHolder.txtSeatPrice.setText(getSpannableStringBuilder(" "+ Constant.getFormattedAmount(objSeatDetails.getStrPrice())+" ", Constant.getFormattedAmount(objSeatDetails.getStrFlatPrice())));

        else
            objViewHolder.txtSeatPrice.setText(getSpannableStringBuilder("", Constant.getFormattedAmount(objSeatDetails.getStrPrice())));

        return mView;
    }

    /**
     * Builds the price text as the struck part, then a space, then the trailing text.
     */
    private SpannableStringBuilder getSpannableStringBuilder(String strStruckText, String strTrailingText)
    {
        SpannableString spannableString = new SpannableString(strStruckText);
        // The span covers the whole first string. With SPAN_EXCLUSIVE_EXCLUSIVE, text appended
        // after it is not struck through. For an empty string the span has zero length and nothing
        // is struck.
        spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        spannableStringBuilder.append(spannableString);
        spannableStringBuilder.append(" ");
        spannableStringBuilder.append(strTrailingText);

        return spannableStringBuilder;
    }

    /**
     * Holds the three row views found at inflation so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        ImageView imgSeat;
        TextView txtSeatType;
        TextView txtSeatPrice;
    }
}
