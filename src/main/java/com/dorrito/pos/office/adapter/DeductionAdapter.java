/*
 * Shows editable deduction amounts inside BusOwnerCashForwardActivity and reports the resulting
 * cash in hand back to it. Each row's text watcher waits 1500 ms after the last edit, then on the
 * UI thread stores the trimmed text in that row's Deduction. It checks the amount against the
 * activity's static loan fields and against what the other rows leave of the total, and if every
 * check passes it sums all rows and calls the activity's updateCashInHand. The context must be
 * that activity, because it is cast for runOnUiThread and for the callback. Row views are
 * recycled, so each bind removes the previous watcher before setting text and then adds a new one.
 */
package com.dorrito.pos.office.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.main.BusOwnerCashForwardActivity;
import com.dorrito.pos.office.model.Deduction;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DeductionAdapter extends ArrayAdapter<Deduction> {

    /**
     * The caller's list, kept by reference. Values typed into rows are written into it, and
     * getArrobjDeductions hands the same list back.
     */
    private ArrayList<Deduction> arrobjDeductions;
    private Context objContext;
    /**
     * fltTotal is the amount that all deductions are taken from. Both the per-row limit and the
     * cash in hand are computed from it.
     */
    private float fltTotal, fltForwardAmount;
    /**
     * One timer is shared by all rows. Typing in a row cancels only an update still pending for
     * that same row.
     */
    private Timer timer;
    /**
     * The row whose edit started the current timer; -1 until any row has been edited.
     */
    private int intTimerPosition = -1;

    public DeductionAdapter(@NonNull Context objContext, int resource, @NonNull ArrayList<Deduction> objects, float fltTotal, float fltForwardAmount) {
        super(objContext, resource, objects);

        this.arrobjDeductions = objects;
        this.objContext = objContext;
        this.fltTotal = fltTotal;
        this.fltForwardAmount = fltForwardAmount;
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
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder objViewHolder;
        View objRowView = convertView;

        // A view is inflated only when none is offered for reuse. Otherwise the holder stored in
        // its tag is used, together with the watcher from its previous binding.
        if (objRowView == null) {
            objViewHolder = new ViewHolder();
            LayoutInflater objLayoutInflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            objRowView = objLayoutInflater.inflate(R.layout.deduction_item, null);

            objViewHolder.txtTitle = objRowView.findViewById(R.id.txt_deduction_title);
            objViewHolder.txtSubTitle = objRowView.findViewById(R.id.txt_deduction_sub_title);
            objViewHolder.edtValue = objRowView.findViewById(R.id.txt_deduction_value);

            objRowView.setTag(objViewHolder);
        } else {
            objViewHolder = (ViewHolder) objRowView.getTag();
        }

        objViewHolder.ref = position;

        // stop TextWatcher
        if (objViewHolder.valueTextWatcher != null)
            objViewHolder.edtValue.removeTextChangedListener(objViewHolder.valueTextWatcher);

        Deduction objDeduction = arrobjDeductions.get(position);

        // The hint appears only on the row whose field is "Company Loan" (any case) and only when
        // the installment is above zero. For example, an installment of 500 shows "(500 + extra
        // amount)".
        if (objDeduction.getStrField().equalsIgnoreCase("Company Loan")) {
            if (BusOwnerCashForwardActivity.intCompanyLoan > 0) {
                objViewHolder.txtSubTitle.setVisibility(View.VISIBLE);
                objViewHolder.txtSubTitle.setText("If you want to add extra amount, it should be ("+BusOwnerCashForwardActivity.intCompanyLoan + " + extra amount)");
            } else {
                objViewHolder.txtSubTitle.setVisibility(View.GONE);
            }
        } else {
            objViewHolder.txtSubTitle.setVisibility(View.GONE);
        }

        objViewHolder.txtTitle.setText(objDeduction.getStrName() + ":");
        // The field is filled while the old watcher is detached and before the new one is
        // attached, so binding a row does not start a timer or overwrite another row's value.
        objViewHolder.edtValue.setText(objDeduction.getStrValue());

        // A new watcher is built on every bind and captures this call's position, so edits always
        // go to the row this view currently shows.
        objViewHolder.valueTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, final int count) {
                // Each keystroke cancels this row's pending timer. Only the last change made within 1500
                // ms is processed.
                if (timer != null && intTimerPosition == position) {
                    timer.cancel();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Each change creates a new Timer and points the shared field and intTimerPosition
                // at this row, so an edit in a different row does not cancel an update still
                // pending for the previous row. The task runs on the timer's own thread, which is
                // why the work is posted back to the activity's UI thread.
                timer = new Timer();
                intTimerPosition = position;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ((BusOwnerCashForwardActivity) objContext).runOnUiThread(new Runnable() {
                            public void run() {
                                // The trimmed text is stored before any check, so a value that
                                // fails here still stays in the list and is counted by later
                                // checks and sums for other rows.
                                final Deduction objDeduction = arrobjDeductions.get(position);
                                objDeduction.setStrValue(s.toString().trim().trim());
                                arrobjDeductions.set(position, objDeduction);

                                // Checks run in this order: an empty value only shows a message.
                                // When the company loan applies, the "Company Loan" row must lie
                                // between the installment and the loan balance, both inclusive,
                                // before the total check. Every other row gets only the total
                                // check. For example, with an installment of 500 and a balance of
                                // 2000, 400 is too low, 2500 is too high, and 800 goes on to the
                                // total check.
                                if (s.toString().trim().length() > 0) {
                                    if (BusOwnerCashForwardActivity.boolCompanyLoan) {
                                        if (objDeduction.getStrField().equalsIgnoreCase("Company Loan")) {
                                            if (Integer.parseInt(s.toString()) > BusOwnerCashForwardActivity.intLoanBalance) {
                                                Toast.makeText(objContext, "Amount should not be more than loan balance amount ("+BusOwnerCashForwardActivity.intLoanBalance+")", Toast.LENGTH_SHORT).show();
                                            } else if (Integer.parseInt(s.toString()) < BusOwnerCashForwardActivity.intCompanyLoan) {
                                                Toast.makeText(objContext, "Amount should not be less than installment amount ("+BusOwnerCashForwardActivity.intCompanyLoan+")", Toast.LENGTH_SHORT).show();
                                            } else {
                                                // The cash in hand is reported only after every
                                                // check for this row passes; otherwise the activity
                                                // keeps its previous value.
                                                if (validateDeduction(position, Integer.parseInt(s.toString().trim()))) {
                                                    updateCashInHand();
                                                } else {
                                                    Toast.makeText(objContext, "Amount should not be greater than handover amount.", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } else {
                                            if (validateDeduction(position, Integer.parseInt(s.toString().trim()))) {
                                                updateCashInHand();
                                            } else {
                                                Toast.makeText(objContext, "Amount should not be greater than handover amount.", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } else {
                                        if (validateDeduction(position, Integer.parseInt(s.toString().trim()))) {
                                            updateCashInHand();
                                        } else {
                                            Toast.makeText(objContext, "Amount should not be greater than handover amount.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    Toast.makeText(objContext, "Amount should not be empty.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }, 1500);
                // timer delay (GAP)
            }
        };

        // startTextWatcher
        objViewHolder.edtValue.addTextChangedListener(objViewHolder.valueTextWatcher);

        return objRowView;
    }

    /**
     * Checks whether this row's amount fits what the other rows leave of the total. For example,
     * with a total of 1000 and other rows of 300 and 200, this row may be at most 500. An empty
     * stored value counts as zero.
     */
    private boolean validateDeduction(int intPosition, int intEditText) {
        float fltTotalDeduction = 0;
        for (int i = 0; i < arrobjDeductions.size(); i++) {
            if (i != intPosition) {
                fltTotalDeduction = fltTotalDeduction + parseStoredValue(arrobjDeductions.get(i).getStrValue());
            }
        }

        // Equality passes, so one row may take up the whole remainder. The int amount is compared
        // against a float remainder.
        if (intEditText <= (fltTotal - fltTotalDeduction)) {
            return true;
        }
        return false;
    }

    /**
     * Sums every row, including the value just stored, and hands the remainder to the activity.
     * For example, a total of 1000 with rows of 300, 200 and 500 reports 0.
     */
    private void updateCashInHand() {
        float fltTotalDeduction = 0;
        for (int i = 0; i < arrobjDeductions.size(); i++) {
            fltTotalDeduction = fltTotalDeduction + parseStoredValue(arrobjDeductions.get(i).getStrValue());
        }

        float fltCashInHand = fltTotal - fltTotalDeduction;

        ((BusOwnerCashForwardActivity) objContext).updateCashInHand(fltCashInHand);
    }

    private float parseStoredValue(String strValue) {
        // A blank or whitespace-only value counts as zero, so rows the user has cleared do not
        // break the sums.
        return strValue.trim().isEmpty() ? 0 : Float.parseFloat(strValue);
    }

    /**
     * Returns the live list, where each row holds the last text stored after its delay, whether or
     * not that text passed the checks.
     */
    public ArrayList<Deduction> getArrobjDeductions() {
        return arrobjDeductions;
    }


    /**
     * This is a class for caching the View
     */
    public static class ViewHolder {
        private TextView txtTitle, txtSubTitle;
        private EditText edtValue;
        private int ref;
        private TextWatcher valueTextWatcher;
    }


}
