/*
 * Shows one card per user status report, with summary totals and a detail section that can be
 * expanded. onBindViewHolder fills the texts and sets the detail section open or closed from each
 * model's expanded flag. A click on the card goes to updateRecylerView, which sets that flag,
 * closes the item opened before (tracked in intPosition), and animates the clicked section with
 * expand or collapse. The flags live on the models in the shared list, so the open or closed state
 * survives view recycling. Amount strings are passed through Constant.getFormattedAmount and
 * followed by strCurrencyTitle.
 */
package com.dorrito.pos.office.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.model.UserStatusReportModel;
import com.dorrito.pos.office.util.Constant;

import java.util.ArrayList;

public class UserStatusRecyclerAdapter extends RecyclerView.Adapter<UserStatusRecyclerAdapter.ViewHolder> {

    // recycler adapter
    private Context objContext;
    private ArrayList<UserStatusReportModel> arrobjUserStatusReportModels;
    private String strCurrencyTitle;
    /**
     * Index of the item most recently expanded by a click, or -1 for none. It lets opening one
     * item close the one opened before it.
     */
    private int intPosition = -1;

    public UserStatusRecyclerAdapter(Context objContext, ArrayList<UserStatusReportModel> arrayList,
                                     String strCurrencyTitle){
        // initialize recycler adapter variable
        this.objContext = objContext;
        this.arrobjUserStatusReportModels = arrayList;
        this.strCurrencyTitle = strCurrencyTitle;
    }

    /**
     * Inflating with the parent and attachToRoot false applies the RecyclerView's layout params,
     * while leaving it to the RecyclerView to attach the view.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create status report item view holder
        View view = LayoutInflater.from(objContext).inflate(R.layout.user_status_report_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder objViewHolder, final int position) {
        // bind report item data
        UserStatusReportModel objUserStatusReportModel = arrobjUserStatusReportModels.get(position);

        objViewHolder.txtUserName.setText(objUserStatusReportModel.getStrUserName());
        // The cash-in-hand text is the formatted amount, a space, the currency title, then "Cash
        // In Hand" on a second line.
        objViewHolder.txtOutStanding.setText(Constant.getFormattedAmount(objUserStatusReportModel.getStrCashInHand())
                + " " + strCurrencyTitle + "\nCash In Hand");
        // Total amount is total sales plus cash received, e.g. "1500" + "200" gives 1700.0. A null
        // or non-numeric field throws here. As a double, amounts keep about fifteen significant
        // digits.
        double dblEarning = Double.parseDouble(objUserStatusReportModel.getStrTotalSales()) + Double.parseDouble(objUserStatusReportModel.getStrCashReceived());
        // The deduction is expense + M-Pesa + PDQ + corporate + cash forward + banked. For
        // example, 100 + 200 + 0 + 0 + 50 + 300 gives 650.0, which String.valueOf turns into
        // "650.0" before formatting. Any null or non-numeric field throws NumberFormatException.
        double dblDeduction = Double.parseDouble(objUserStatusReportModel.getStrExpense()) + Double.parseDouble(objUserStatusReportModel.getStrMpesa())
                + Double.parseDouble(objUserStatusReportModel.getStrPDQ()) + Double.parseDouble(objUserStatusReportModel.getStrCorporate())
                + Double.parseDouble(objUserStatusReportModel.getStrCashForward()) + Double.parseDouble(objUserStatusReportModel.getStrBanked());
        objViewHolder.txtEarning.setText("Total Amount\n" + Constant.getFormattedAmount(String.valueOf(dblEarning)) + " " + strCurrencyTitle);
        objViewHolder.txtDeduction.setText("Total Deduction\n" + Constant.getFormattedAmount(String.valueOf(dblDeduction)) + " " + strCurrencyTitle);
        // The item count goes in parentheses, so 12 tickets show "Ticket Sales (12)".
        objViewHolder.txtTicketSaleTitle.setText("Ticket Sales " + "(" + objUserStatusReportModel.getIntTicketCount() + ")");
        objViewHolder.txtParcelSaleTitile.setText("Parcel Sales " + "("+ objUserStatusReportModel.getIntParcelCount() + ")");
        objViewHolder.txtTicketSale.setText(Constant.getFormattedAmount(objUserStatusReportModel.getStrTicketSales()) + " " + strCurrencyTitle);
        objViewHolder.txtParcelSale.setText(Constant.getFormattedAmount(objUserStatusReportModel.getStrParcelSales()) + " " + strCurrencyTitle);
        objViewHolder.txtTotalSale.setText(Constant.getFormattedAmount(objUserStatusReportModel.getStrTotalSales()) + " " + strCurrencyTitle);
        objViewHolder.txtUpgradeSeat.setText(Constant.getFormattedAmount(objUserStatusReportModel.getStrUpgradeSeats()) + " " + strCurrencyTitle);
        objViewHolder.txtExpenses.setText(Constant.getFormattedAmount(objUserStatusReportModel.getStrExpense()) + " " + strCurrencyTitle);
        objViewHolder.txtMpesa.setText(Constant.getFormattedAmount(objUserStatusReportModel.getStrMpesa()) + " " + strCurrencyTitle);
        objViewHolder.txtPDQ.setText(Constant.getFormattedAmount(objUserStatusReportModel.getStrPDQ()) + " " + strCurrencyTitle);
        objViewHolder.txtCorporate.setText(Constant.getFormattedAmount(objUserStatusReportModel.getStrCorporate()) + " " + strCurrencyTitle);
        objViewHolder.txtCashForward.setText(Constant.getFormattedAmount(objUserStatusReportModel.getStrCashForward()) + " " + strCurrencyTitle);
        objViewHolder.txtCashReceived.setText(Constant.getFormattedAmount(objUserStatusReportModel.getStrCashReceived()) + " " + strCurrencyTitle);
        objViewHolder.txtExpectedBanking.setText(Constant.getFormattedAmount(objUserStatusReportModel.getStrExpectedBanking()) + " " + strCurrencyTitle);
        objViewHolder.txtBanked.setText(Constant.getFormattedAmount(objUserStatusReportModel.getStrBanked()) + " " + strCurrencyTitle);

        // Both states must be set on every bind because the holder may come from another item.
        // When expanded, the height goes back to WRAP_CONTENT because collapse leaves its last
        // shrunken height in the layout params. When collapsed, GONE hides the section whatever
        // its height.
        if(objUserStatusReportModel.isBoolExpanded()) {
            objViewHolder.txtDetails.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
            objViewHolder.linearLayoutChild.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            objViewHolder.linearLayoutChild.setVisibility(View.VISIBLE);
        } else {
            objViewHolder.txtDetails.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
            objViewHolder.linearLayoutChild.setVisibility(View.GONE);
        }

        // The listener reads the model's flag when the card is clicked, not when it was bound, so
        // each click toggles the current state.
        objViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserStatusReportModel objUserStatusReportModel = arrobjUserStatusReportModels.get(position);

                if(objUserStatusReportModel.isBoolExpanded()) {
                    updateRecylerView(objViewHolder,false, position);
                } else {
                    updateRecylerView(objViewHolder,true, position);
                }
            }
        });

    }

    /**
     * For example, with item 2 open, a click on item 5 clears item 2's flag and calls
     * notifyItemChanged, so its rebind shows it collapsed. intPosition then becomes 5. Collapsing
     * an item does not reset intPosition, so a later click elsewhere clears that already-closed
     * item again, which only triggers a rebind. The set calls store the same model object back
     * into the list.
     */
    private void updateRecylerView(ViewHolder objViewHolder, boolean boolExpanded, int intPosition) {
        // update recycler item expanded value and update it.
        if(this.intPosition >= 0 && this.intPosition != intPosition) {
            UserStatusReportModel objUserStatusReportModel = arrobjUserStatusReportModels.get(this.intPosition);
            objUserStatusReportModel.setBoolExpanded(false);
            arrobjUserStatusReportModels.set(this.intPosition, objUserStatusReportModel);
            notifyItemChanged(this.intPosition);
            this.intPosition = -1;
        }

        UserStatusReportModel objUserStatusReportModel = arrobjUserStatusReportModels.get(intPosition);
        objUserStatusReportModel.setBoolExpanded(boolExpanded);
        arrobjUserStatusReportModels.set(intPosition, objUserStatusReportModel);

        if(boolExpanded) {
            this.intPosition = intPosition;
            objViewHolder.txtDetails.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
            expand(objViewHolder.linearLayoutChild, objViewHolder.txtDetails, intPosition);
        } else {
            objViewHolder.txtDetails.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
            collapse(objViewHolder.linearLayoutChild, objViewHolder.txtDetails, intPosition);
        }
    }

    /**
     * Measures the section at the parent's inner width, with no height limit, to find its natural
     * height. It then grows the height from 1 to that value and ends at WRAP_CONTENT, so later
     * content changes size the view normally.
     */
    public void expand(final View v, final ImageView imageButton, final int clickedPosition){
        // expand the item view
        View parent = (View) v.getParent();
        // Uses the parent's width minus its padding with EXACTLY, so text wraps as it will in the
        // final layout and the measured height matches.
        int parentWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        v.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // The height is set to 1 before VISIBLE so the section does not appear at full height
        // before the first animation frame.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame scales the target height, so a target of 300 at time 0.5 gives 150.
                // The last frame switches to WRAP_CONTENT.
                v.getLayoutParams().height = interpolatedTime == 1 ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();

            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };


        // The duration in milliseconds equals the height in dp. For example, 480 px at density 3.0
        // gives 160 ms, so taller sections take longer.
        int value = (int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density);
        a.setDuration(value);
        v.startAnimation(a);
    }

    /**
     * Shrinks the section from its current measured height to zero, then hides it with GONE and
     * shows the down arrow. The height stays at the last frame's value, and onBindViewHolder
     * resets it when the item is expanded again.
     */
    public void collapse(final View v, final ImageView imageButton, int clickedPosition){
        // collapse the item view
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    imageButton.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                } else {
                    // For example, 300 px at time 0.25 gives 300 - 75 = 225.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }

            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Same duration rule as expand: the height in dp becomes the duration in milliseconds.
        int value = (int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density);
        a.setDuration(value);
        v.startAnimation(a);
    }

    @Override
    public int getItemCount() {
        // get recycler item count
        return arrobjUserStatusReportModels.size();
    }

    /**
     * Finds each child of the card once per holder. The ImageView in txtDetails shows the up or
     * down arrow for the detail section.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        // recycler item value declaration
        public CardView cardView;
        public ImageView txtDetails;
        public LinearLayout linearLayoutChild;
        public TextView txtUserName;
        public TextView txtOutStanding;
        public TextView txtEarning;
        public TextView txtDeduction;
        public TextView txtTicketSaleTitle;
        public TextView txtParcelSaleTitile;
        public TextView txtTicketSale;
        public TextView txtParcelSale;
        public TextView txtUpgradeSeat;
        public TextView txtTotalSale;
        public TextView txtExpenses;
        public TextView txtMpesa;
        public TextView txtPDQ;
        public TextView txtCorporate;
        public TextView txtCashForward;
        public TextView txtCashReceived;
        public TextView txtExpectedBanking;
        public TextView txtBanked;

        public ViewHolder(View itemView) {
            super(itemView);
            // initialize recycler item value
            cardView = itemView.findViewById(R.id.card_view_item);
            txtDetails = itemView.findViewById(R.id.txt_details);
            linearLayoutChild = itemView.findViewById(R.id.linear_layout_child_view);
            txtUserName = itemView.findViewById(R.id.txt_user_name);
            txtOutStanding = itemView.findViewById(R.id.txt_cash_in_hand);
            txtEarning = itemView.findViewById(R.id.txt_earning);
            txtDeduction = itemView.findViewById(R.id.txt_deduction);
            txtTicketSaleTitle = itemView.findViewById(R.id.txt_total_ticket_sales_title);
            txtParcelSaleTitile = itemView.findViewById(R.id.txt_consignment_sales_title);
            txtTicketSale = itemView.findViewById(R.id.txt_total_ticket_sales_value);
            txtParcelSale = itemView.findViewById(R.id.txt_consignment_sales_values);
            txtUpgradeSeat = itemView.findViewById(R.id.txt_upgrade_seats);
            txtTotalSale = itemView.findViewById(R.id.txt_total_sales);
            txtExpenses = itemView.findViewById(R.id.txt_expense_value);
            txtMpesa = itemView.findViewById(R.id.txt_mpesa_value);
            txtPDQ = itemView.findViewById(R.id.txt_pdq_value);
            txtCorporate = itemView.findViewById(R.id.txt_corporate_value);
            txtCashForward = itemView.findViewById(R.id.txt_cash_forward_value);
            txtCashReceived = itemView.findViewById(R.id.txt_cash_received_value);
            txtExpectedBanking = itemView.findViewById(R.id.txt_expected_banking_value);
            txtBanked = itemView.findViewById(R.id.txt_banked_value);
        }
    }

}
