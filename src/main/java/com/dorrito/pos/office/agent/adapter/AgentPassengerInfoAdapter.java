/*
 * Shows one editable row per PassengerInfo, with a seat label and fields for first name, last
 * name, mobile and ID number, and writes each edit straight back into the passenger at that row's
 * position in the list. Rows are recycled through a ViewHolder kept in the view tag. Each bind
 * detaches the holder's previous text watchers, fills the fields, then attaches fresh watchers
 * tied to the new position. On the last row, the done action of the ID field asks the hosting
 * AgentPassengerInfoActivity to validate and book. getPassengerList hands back the list holding
 * the typed values.
 */
package com.dorrito.pos.office.agent.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.agent.main.AgentPassengerInfoActivity;
import com.dorrito.pos.office.model.PassengerInfo;
import com.dorrito.pos.office.util.Constant;

import java.util.List;

public class AgentPassengerInfoAdapter extends ArrayAdapter<PassengerInfo> {
    private Context objContext;
    private List<PassengerInfo> arrobjPassengerInfos;

    public AgentPassengerInfoAdapter(@NonNull Context context,
                                     int resource,
                                     @NonNull List<PassengerInfo> list) {
        super(context, resource, list);
        objContext = context;
        // This one list is both what the rows read from and what the watchers write into, so
        // callers see the edits through it.
        arrobjPassengerInfos = list;

    }

    @Override
    public int getCount() {
        return arrobjPassengerInfos.size();
    }

    @NonNull
    @Override
    public View getView(int i, @Nullable View view, @NonNull ViewGroup viewGroup) {
        ViewHolder objViewHolder;

        // Views are inflated and looked up only for a new row; a recycled row takes its holder,
        // including its attached watchers, from the tag.
        if (view == null) {
            objViewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.passenger_info_item_agent, null);

            //Views
            objViewHolder.edtName = (EditText) view.findViewById(R.id.edt_passenger_name);
            objViewHolder.edtLastName = (EditText) view.findViewById(R.id.edt_passenger_last_name);
            objViewHolder.edtMobile = (EditText) view.findViewById(R.id.edt_passenger_mobile);
            objViewHolder.edtIdNumber = (EditText) view.findViewById(R.id.edt_passenger_id);
            objViewHolder.txtSeatid = (TextView) view.findViewById(R.id.txt_seat_id);

            view.setTag(objViewHolder);
        } else {
            objViewHolder = (ViewHolder) view.getTag();
        }

        objViewHolder.ref = i;

        // The old watchers must come off before the setText calls below. Otherwise, filling a
        // recycled row would fire watchers bound to its previous position and copy this
        // passenger's values over that earlier passenger.
        if (objViewHolder.nameTextWatcher != null)
            objViewHolder.edtName.removeTextChangedListener(objViewHolder.nameTextWatcher);

        if (objViewHolder.lastNameTextWatcher != null)
            objViewHolder.edtLastName.removeTextChangedListener(objViewHolder.lastNameTextWatcher);

        if (objViewHolder.mobileTextWatcher != null)
            objViewHolder.edtMobile.removeTextChangedListener(objViewHolder.mobileTextWatcher);

        if (objViewHolder.idNumberTextWatcher != null)
            objViewHolder.edtIdNumber.removeTextChangedListener(objViewHolder.idNumberTextWatcher);

        // The seat and all four fields are set on every bind, so a recycled row never keeps the
        // previous passenger's text.
        PassengerInfo objPassengerInfo = arrobjPassengerInfos.get(i);

        objViewHolder.txtSeatid.setText("Seat " + objPassengerInfo.getStrSeatName());
        objViewHolder.edtName.setText(objPassengerInfo.getStrName());
        objViewHolder.edtLastName.setText(objPassengerInfo.getStrLastName());
        objViewHolder.edtIdNumber.setText(objPassengerInfo.getStrIdNumber());
        objViewHolder.edtMobile.setText(objPassengerInfo.getStrMobile());

        // A new watcher is created on each bind so it captures the current position i.
        // afterTextChanged sets the name on the passenger at that index and stores the same object
        // back at that index.
        objViewHolder.nameTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                PassengerInfo objPassengerInfo1 = arrobjPassengerInfos.get(i);
                objPassengerInfo1.setStrName(editable.toString());
                arrobjPassengerInfos.set(i, objPassengerInfo1);

            }
        };
        objViewHolder.edtName.addTextChangedListener(objViewHolder.nameTextWatcher);

        // Same pattern as the name watcher, writing the last name of the passenger at position i.
        objViewHolder.lastNameTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                PassengerInfo objPassengerInfo1 = arrobjPassengerInfos.get(i);
                objPassengerInfo1.setStrLastName(editable.toString());
                arrobjPassengerInfos.set(i, objPassengerInfo1);

            }
        };
        objViewHolder.edtLastName.addTextChangedListener(objViewHolder.lastNameTextWatcher);

        // Same pattern, writing the mobile number typed into this row.
        objViewHolder.mobileTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                PassengerInfo objPassengerInfo1 = arrobjPassengerInfos.get(i);
                objPassengerInfo1.setStrMobile(editable.toString());
                arrobjPassengerInfos.set(i, objPassengerInfo1);
            }
        };
        objViewHolder.edtMobile.addTextChangedListener(objViewHolder.mobileTextWatcher);

        // Same pattern, writing the ID number typed into this row.
        objViewHolder.idNumberTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                PassengerInfo objPassengerInfo1 = arrobjPassengerInfos.get(i);
                objPassengerInfo1.setStrIdNumber(editable.toString());
                arrobjPassengerInfos.set(i, objPassengerInfo1);
            }
        };
        objViewHolder.edtIdNumber.addTextChangedListener(objViewHolder.idNumberTextWatcher);

        // Only the final row gets a done key on its ID field; every other row gets next, so the
        // keyboard moves on to the following field.
        if (i == arrobjPassengerInfos.size() - 1) {
            objViewHolder.edtIdNumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
            objViewHolder.edtIdNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (i == EditorInfo.IME_ACTION_DONE) {
                        // Booking runs only when a network is available; otherwise a short toast
                        // is shown. The cast requires the adapter's context to be an
                        // AgentPassengerInfoActivity, or it throws ClassCastException.
                        if (Constant.isNetworkAvailable(objContext))
                            ((AgentPassengerInfoActivity) objContext).validateAndBookTicket();
                        else
                            Toast.makeText(objContext, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                    // Returning false leaves the action unconsumed, so the system's default
                    // handling of the key still runs.
                    return false;
                }
            });
        } else {
            objViewHolder.edtIdNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }

        // A final copy is needed so the anonymous listener below can reach this row's last-name
        // field.
        final ViewHolder objViewHolder2 = objViewHolder;

        objViewHolder.edtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Pressing next in the first-name field moves focus to the last-name field of the
                // same row.
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    objViewHolder2.edtLastName.requestFocus();
                }
                return false;

            }
        });

        return view;

    }

    /**
     * Returns the adapter's own list rather than a copy, holding every edit the watchers have
     * written.
     */
    public List<PassengerInfo> getPassengerList() {
        return arrobjPassengerInfos;
    }

    /**
     * Besides the row's views, the holder keeps the watchers currently attached so the next bind
     * of a reused row can remove them.
     */
    public static class ViewHolder {
        TextView txtSeatid;
        EditText edtName, edtLastName, edtMobile, edtIdNumber;
        int ref;
        TextWatcher nameTextWatcher, lastNameTextWatcher, mobileTextWatcher, idNumberTextWatcher;
    }
}
