/*
 * Shows parcels in a ListView and lets the user toggle each one's selection by tapping its row.
 * The selected state lives in each ItemParcel's boolSelected flag, not in the views. getView
 * redraws the highlight from that flag, and the caller reads the choices back through
 * getArrobjItemParcels. Rows are recycled, with their views kept in a holder stored as the view's
 * tag.
 */
package com.dorrito.pos.office.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.model.ItemParcel;

import java.util.ArrayList;

public class ItemParcelAdapter extends ArrayAdapter<ItemParcel> {

    private Context objContext;
    private ArrayList<ItemParcel> arrobjItemParcels;

    public ItemParcelAdapter(@NonNull Context context, int resource, @NonNull ArrayList<ItemParcel> objParcelList) {
        super(context, resource, objParcelList);
        this.objContext=context;
        this.arrobjItemParcels=objParcelList;
    }

    @Override
    public int getCount() {
        return arrobjItemParcels.size();
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View objConvertView, @NonNull ViewGroup parent) {

        final ItemViewHolder objViewHolder;
        // A row is inflated and its views looked up only when no recycled view is given; otherwise
        // the holder saved in the tag is reused.
        if (objConvertView == null) {
            objViewHolder = new ItemViewHolder();
            LayoutInflater objLayoutInflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            objConvertView = objLayoutInflater.inflate(R.layout.create_loading_sheet_item, null);

            objViewHolder.txtItemNumber = (TextView) objConvertView.findViewById(R.id.txt_item_number);
            objViewHolder.txtItemName = (TextView) objConvertView.findViewById(R.id.txt_item_name);
            objViewHolder.txtSourceDestination = (TextView) objConvertView.findViewById(R.id.txt_source_destination);
            objViewHolder.viewFirst=objConvertView.findViewById(R.id.view_first_border);
            objViewHolder.viewSecond=objConvertView.findViewById(R.id.view_second_border);
            objViewHolder.linearLayoutParent=(LinearLayout)objConvertView.findViewById(R.id.linear_layout_loading_sheet);
            objConvertView.setTag(objViewHolder);

        } else {

            objViewHolder = (ItemViewHolder) objConvertView.getTag();
        }


        final ItemParcel objParcel = arrobjItemParcels.get(position);
        // Concatenating with an empty string produces the id as text; setText with a bare int
        // would look up a string resource instead.
        objViewHolder.txtItemNumber.setText(""+objParcel.getIntItemId());
        objViewHolder.txtItemName.setText(objParcel.getStrItemName());
        objViewHolder.txtSourceDestination.setText(objParcel.getStrSource()+"-"+ objParcel.getStrDestination());

        // Both branches set the background because a recycled row may still carry the previous
        // parcel's highlight.
        if(objParcel.isBoolSelected())
            objViewHolder.linearLayoutParent.setBackgroundColor(Color.parseColor("#D0D0D0"));
        else
        objViewHolder.linearLayoutParent.setBackgroundColor(Color.WHITE);

        // The listener is replaced on every bind so it refers to the position now shown. A tap
        // flips the flag, so an unselected parcel becomes selected, and notifyDataSetChanged
        // redraws the highlight.
        objConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ItemParcel objItemParcel=arrobjItemParcels.get(position);
                objItemParcel.setBoolSelected(!objItemParcel.isBoolSelected());
                arrobjItemParcels.set(position,objItemParcel);
                notifyDataSetChanged();
            }
        });

        return objConvertView;
    }


    public static class ItemViewHolder {
        TextView txtItemNumber;
        TextView txtItemName;
        TextView txtSourceDestination;
        View viewFirst;
        View viewSecond;
        LinearLayout linearLayoutParent;


    }

    /**
     * Returns the same list the adapter edits, so the caller sees every selection toggle.
     */
    public ArrayList<ItemParcel> getArrobjItemParcels() {
        return arrobjItemParcels;
    }

}
