/*
 * Binds a list of passenger records to editable rows, one row per seat, and writes every edit
 * straight back into the list the adapter was built with. getView inflates or reuses a row and
 * caches its fields in a ViewHolder. It then detaches the row's old text watchers, fills the
 * fields from the record at that position, and attaches fresh watchers tied to that position. The
 * last row's ID field gets a Done action that asks the hosting activity to validate and book.
 * getPassengerList returns the edited list to the caller.
 */
package com.dorrito.pos.office.pos.adapter;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.pos.main.PosPassengerInfoActivity;
import com.dorrito.pos.office.pos.model.PosPassengerInfo;

import java.util.List;

public class PosPassengerInfoAdapter extends ArrayAdapter<PosPassengerInfo> {

    private Context objContext;
    /**
     * Same list reference given to the constructor and to ArrayAdapter; the watchers change its
     * elements in place, so whoever holds this list sees the typed values.
     */
    private List<PosPassengerInfo> arrobjPassengerInfos;

    public PosPassengerInfoAdapter(@NonNull Context context, int resource, @NonNull List<PosPassengerInfo> objects) {
        super(context, resource, objects);

        this.objContext = context;
        this.arrobjPassengerInfos = objects;
    }

    @Override
    public int getCount() {
        // Counts the stored list, so a list of three seats yields three rows.
        return arrobjPassengerInfos.size();
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ViewHolder objViewHolder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // views are looked up once; the holder kept in the tag lets later reuse skip findViewById.
        if (convertView == null) {
            objViewHolder = new ViewHolder();
            LayoutInflater objInflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = objInflater.inflate(R.layout.passenger_info_item_agent, null);

            objViewHolder.edtName = convertView.findViewById(R.id.edt_passenger_name);
            objViewHolder.edtLastName = convertView.findViewById(R.id.edt_passenger_last_name);
            objViewHolder.edtMobile = convertView.findViewById(R.id.edt_passenger_mobile);
            objViewHolder.edtIdNumber = convertView.findViewById(R.id.edt_passenger_id);
            objViewHolder.txtSeatid = convertView.findViewById(R.id.txt_seat_id);

            convertView.setTag(objViewHolder);
        } else {
            objViewHolder = (ViewHolder) convertView.getTag();
        }

        objViewHolder.ref = position;

        // Detach the watchers of a recycled row before its fields are refilled
        if (objViewHolder.nameTextWatcher != null)
            objViewHolder.edtName.removeTextChangedListener(objViewHolder.nameTextWatcher);

        if (objViewHolder.lastNameTextWatcher != null)
            objViewHolder.edtLastName.removeTextChangedListener(objViewHolder.lastNameTextWatcher);

        if (objViewHolder.mobileTextWatcher != null)
            objViewHolder.edtMobile.removeTextChangedListener(objViewHolder.mobileTextWatcher);

        if (objViewHolder.idNumberTextWatcher != null)
            objViewHolder.edtIdNumber.removeTextChangedListener(objViewHolder.idNumberTextWatcher);

        // Fields are filled only after the old watchers are gone, because setText fires
        // afterTextChanged; a watcher still tied to the row's former position would copy this
        // record's values into that other record.
        PosPassengerInfo objPassengerInfo = arrobjPassengerInfos.get(position);

        objViewHolder.txtSeatid.setText("Seat " + objPassengerInfo.getStrSeatName());
        objViewHolder.edtName.setText(objPassengerInfo.getStrName());
        objViewHolder.edtLastName.setText(objPassengerInfo.getStrLastName());
        objViewHolder.edtIdNumber.setText(objPassengerInfo.getStrIdNumber());
        objViewHolder.edtMobile.setText(objPassengerInfo.getStrMobile());

        // Each watcher captures the final position, so it always edits the record for which this
        // row was last bound; only afterTextChanged does any work.
        objViewHolder.nameTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The record is fetched by index on every edit, and set() then stores that same
                // object back at the same index.
                PosPassengerInfo objPassengerInfo = arrobjPassengerInfos.get(position);
                objPassengerInfo.setStrName(s.toString());
                arrobjPassengerInfos.set(position, objPassengerInfo);
            }
        };
        objViewHolder.edtName.addTextChangedListener(objViewHolder.nameTextWatcher);

        objViewHolder.lastNameTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                PosPassengerInfo objPassengerInfo = arrobjPassengerInfos.get(position);
                objPassengerInfo.setStrLastName(s.toString());
                arrobjPassengerInfos.set(position, objPassengerInfo);
            }
        };
        objViewHolder.edtLastName.addTextChangedListener(objViewHolder.lastNameTextWatcher);

        objViewHolder.mobileTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                PosPassengerInfo objPassengerInfo = arrobjPassengerInfos.get(position);
                objPassengerInfo.setStrMobile(s.toString());
                arrobjPassengerInfos.set(position, objPassengerInfo);
            }
        };
        objViewHolder.edtMobile.addTextChangedListener(objViewHolder.mobileTextWatcher);

        objViewHolder.idNumberTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                PosPassengerInfo objPassengerInfo = arrobjPassengerInfos.get(position);
                objPassengerInfo.setStrIdNumber(s.toString());
                arrobjPassengerInfos.set(position, objPassengerInfo);
            }
        };
        objViewHolder.edtIdNumber.addTextChangedListener(objViewHolder.idNumberTextWatcher);

        // Only the last index gets Done, for example index 2 when there are three seats; every
        // other row falls to the else branch and gets Next.
        if (position == arrobjPassengerInfos.size() - 1) {
            objViewHolder.edtIdNumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
            objViewHolder.edtIdNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // The context is cast to PosPassengerInfoActivity here, so this adapter must
                    // be built with that activity, or pressing Done throws ClassCastException.
                    // Returning false still lets the keyboard's default handling for the action
                    // run.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        ((PosPassengerInfoActivity) objContext).validateAndBookTicket();
                    }

                    return false;
                }
            });
        } else {
            objViewHolder.edtIdNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }

        // On Next, the name field moves focus to the last-name field of the same row; returning
        // false keeps the default action handling as well.
        objViewHolder.edtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    objViewHolder.edtLastName.requestFocus();
                }

                return false;
            }
        });

        return convertView;
    }

    /**
     * Returns the same list the watchers edit, so the caller can read the entered names, mobiles
     * and ID numbers without reading the views.
     */
    public List<PosPassengerInfo> getPassengerList() {
        return arrobjPassengerInfos;
    }

    /**
     * Holds one row's views plus the watchers currently attached to them, so getView can remove
     * those exact instances when the row is reused.
     */
    public static class ViewHolder {
        int ref;
        EditText edtName;
        EditText edtLastName;
        EditText edtMobile;
        EditText edtIdNumber;
        TextView txtSeatid;
        /**
         * Each watcher stays null until the row is first bound, which is why getView checks for
         * null before removing it.
         */
        TextWatcher nameTextWatcher;
        TextWatcher lastNameTextWatcher;
        TextWatcher mobileTextWatcher;
        TextWatcher idNumberTextWatcher;
    }
}
