package com.dorrito.pos.office.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.model.Deduction;
import com.dorrito.pos.office.util.Constant;

import java.util.ArrayList;

/**
 * Read-only list of deductions and their amounts. The caller places the total as the last element
 * of the list.
 */
public class DeductionDetailAdapter extends ArrayAdapter<Deduction> {

    private ArrayList<Deduction> arrobjDeductions;
    private Context objContext;
    private String strCurrency;

    public DeductionDetailAdapter(@NonNull Context objContext, int resource, @NonNull ArrayList<Deduction> objects, String strCurrency) {
        super(objContext, resource, objects);

        this.arrobjDeductions = objects;
        this.objContext = objContext;
        this.strCurrency = strCurrency;
    }

    /**
     * Gets the number of rows in the adapter.
     *
     * @return the number of rows in the adapter
     */
    @Override
    public int getCount() {
        return arrobjDeductions.size();
    }

    /**
     * Gets a {@link View} representing a row in the adapter.
     *
     * @param position    the row's position in the adapter
     * @param convertView an optional, pre-existing {@link View} representing a row
     * @param parent      the {@link ViewGroup} that this {@link View} will eventually
     *                    be added to
     * @return the row's {@link View}
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder objViewHolder;
        View objRowView = convertView;

        // Rows are recycled. That is why gravity is set on both branches below: a recycled view
        // may have been the right-aligned total row.
        if (objRowView == null) {
            objViewHolder = new ViewHolder();
            LayoutInflater objLayoutInflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            objRowView = objLayoutInflater.inflate(R.layout.deduction_detail_list_item, null);

            objViewHolder.txtTitle = objRowView.findViewById(R.id.txt_deduction_title);
            objViewHolder.txtValue = objRowView.findViewById(R.id.txt_deduction_value);

            objRowView.setTag(objViewHolder);
        } else {
            objViewHolder = (ViewHolder) objRowView.getTag();

        }

        Deduction objDeduction = arrobjDeductions.get(position);

        // The last row is the total and is right-aligned without numbering
        if (position == arrobjDeductions.size() - 1) {
            objViewHolder.txtTitle.setGravity(Gravity.RIGHT);
            objViewHolder.txtTitle.setText(objDeduction.getStrName());
        } else {
            objViewHolder.txtTitle.setGravity(Gravity.LEFT);
            // Numbering starts at 1, so position 0 shows "1. <name>".
            objViewHolder.txtTitle.setText((position + 1) + ". " + objDeduction.getStrName());
        }

        objViewHolder.txtValue.setText(Constant.getFormattedAmount(objDeduction.getStrValue()) + " " + strCurrency);

        return objRowView;
    }


    /**
     * This is a class for caching the View
     */
    public static class ViewHolder {
        private TextView txtTitle;
        private TextView txtValue;
    }

}
