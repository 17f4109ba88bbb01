/*
 * Backs a single-choice list in which some positions are shown and treated as disabled. The
 * constructor copies every label into mData and keeps the caller's list of disabled positions.
 * getItemViewType, isEnabled and getView all read that same list. A second view type keeps
 * disabled rows from being recycled into enabled positions or the reverse.
 */
package com.dorrito.pos.office.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrito.pos.office.R;

import java.util.ArrayList;

public class AgentCustomSingleChoiceAdapter extends BaseAdapter{

    public static class ViewHolder {
        private TextView textView;
    }

    private ArrayList<String> mData = new ArrayList<>();
    /**
     * Positions, not labels, that are disabled. The constructor replaces this empty list with the
     * caller's list, which must not be null.
     */
    private ArrayList<Integer> mDisabled = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context objContext;

    /**
     * Each label is converted with toString and added in order, so label i sits at position i.
     */
    public AgentCustomSingleChoiceAdapter(Context context, CharSequence[] arrCharSequence, ArrayList<Integer> arrmDisabled) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // positions of the items that are shown disabled
        this.mDisabled = arrmDisabled;

        for (int i = 0; i < arrCharSequence.length; i++) {
            addItem(arrCharSequence[i].toString());
        }
    }

    /**
     * Each add tells attached views to refresh. The constructor calls this once per label.
     */
    public void addItem(final String item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(final int position) {

        // contains autoboxes the int position, so it matches Integer values stored in the disabled
        // list.
        if(mDisabled.contains(position)){
            return 1;
        }
        else{
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns (0 and 1) so the list keeps a separate
        // recycle pool for each.
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false stops the list from treating taps on disabled rows as selections.
        return !mDisabled.contains(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change if labels are inserted earlier in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AgentCustomSingleChoiceAdapter.ViewHolder holder = null;
        int type = getItemViewType(position);

        if (convertView == null) {

            holder = new AgentCustomSingleChoiceAdapter.ViewHolder();

            switch (type) {
                case 0:
                    convertView = mInflater.inflate(R.layout.single_choice_view_agent, null);
                    holder.textView = (TextView) convertView.findViewById(R.id.text1);
                    break;

                case 1:
                    convertView = mInflater.inflate(R.layout.single_choice_view_agent, null);
                    holder.textView = (TextView) convertView.findViewById(R.id.text1);
                    // The disabled row's view is also switched off, so it does not respond to
                    // presses. Because of the separate view type, it is only ever reused for other
                    // disabled positions.
                    convertView.setEnabled(false);
                    convertView.setClickable(false);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (AgentCustomSingleChoiceAdapter.ViewHolder) convertView.getTag();
        }

        holder.textView.setText(mData.get(position));

        return convertView;
    }
}
