/*
 * Shows one card per branch report in a RecyclerView, with each amount formatted and followed by
 * the currency title, and a detail section that opens and closes with a height animation. Each
 * model's expanded flag records whether its card is open. The adapter also keeps the last opened
 * position, so opening one card first closes the other and rebinds it through notifyItemChanged.
 * For a main branch, taps on the name or cash-in-hand text open BranchStatusSubStationActivity
 * when the branch has sub-stations, and other controls toggle the details. Otherwise a tap
 * anywhere on the card toggles them.
 */
package com.dorrito.pos.office.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.dorrito.pos.office.main.BranchStatusSubStationActivity;
import com.dorrito.pos.office.model.BranchStatusReport;
import com.dorrito.pos.office.util.Constant;

import java.util.ArrayList;

/**
 * This an adapter class for BranchStatus data.
 */

public class BranchStatusRecyclerAdapter extends RecyclerView.Adapter<BranchStatusRecyclerAdapter.ViewHolder> {

    private Context objContext;
    /**
     * Held by reference, not copied; updateRecylerView changes the expanded flags of these models
     * in place, so the caller's list sees the same state.
     */
    private ArrayList<BranchStatusReport> arrobjBranchStatusReportModels;
    private String strCurrencyTitle;
    /**
     * Position of the card last opened by a tap, or -1 when none is recorded. It is cleared only
     * when a different card is opened, so after a card is closed it can still hold that card's
     * position.
     */
    private int intPosition = -1;
    /**
     * Fixed for the adapter's lifetime and read in onBindViewHolder to choose which views get
     * click listeners.
     */
    private boolean boolMainBranch;

    public BranchStatusRecyclerAdapter(Context objContext, ArrayList<BranchStatusReport>
            arrobjBranchStatusReportModels, String strCurrencyTitle, boolean boolMainBranch) {
        this.objContext = objContext;
        this.arrobjBranchStatusReportModels = arrobjBranchStatusReportModels;
        this.strCurrencyTitle = strCurrencyTitle;
        this.boolMainBranch = boolMainBranch;
    }

    /**
     * Caches the view lookups for one inflated branch_status_report_item row, so binding does no
     * findViewById calls; txtDetails is the arrow icon, not a text view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public LinearLayout linearLayoutChild;
        public ImageView txtDetails;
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
        public TextView txtCodIn;
        public TextView txtCodOut;
        public TextView txtNetCollection;

        public ViewHolder(View view) {
            super(view);

            this.cardView = (CardView) view.findViewById(R.id.card_view_item);
            this.txtDetails = (ImageView) view.findViewById(R.id.txt_details);
            this.linearLayoutChild = (LinearLayout) view.findViewById(R.id.linear_layout_child_view);
            this.txtUserName = (TextView) view.findViewById(R.id.txt_user_name);
            this.txtOutStanding = (TextView) view.findViewById(R.id.txt_cash_in_hand);
            this.txtEarning = (TextView) view.findViewById(R.id.txt_earning);
            this.txtDeduction = (TextView) view.findViewById(R.id.txt_deduction);
            this.txtTicketSaleTitle = (TextView) view.findViewById(R.id.txt_total_ticket_sales_title);
            this.txtParcelSaleTitile = (TextView) view.findViewById(R.id.txt_consignment_sales_title);
            this.txtTicketSale = (TextView) view.findViewById(R.id.txt_total_ticket_sales_value);
            this.txtParcelSale = (TextView) view.findViewById(R.id.txt_consignment_sales_values);
            this.txtUpgradeSeat = (TextView) view.findViewById(R.id.txt_upgrade_seats);
            this.txtTotalSale = (TextView) view.findViewById(R.id.txt_total_sales);
            this.txtExpenses = (TextView) view.findViewById(R.id.txt_expense_value);
            this.txtMpesa = (TextView) view.findViewById(R.id.txt_mpesa_value);
            this.txtPDQ = (TextView) view.findViewById(R.id.txt_pdq_value);
            this.txtCorporate = (TextView) view.findViewById(R.id.txt_corporate_value);
            this.txtCashForward = (TextView) view.findViewById(R.id.txt_cash_forward_value);
            this.txtCashReceived = (TextView) view.findViewById(R.id.txt_cash_received_value);
            this.txtExpectedBanking = (TextView) view.findViewById(R.id.txt_expected_banking_value);
            this.txtBanked = (TextView) view.findViewById(R.id.txt_banked_value);
            this.txtCodIn = (TextView) view.findViewById(R.id.txt_cod_in);
            this.txtCodOut = (TextView) view.findViewById(R.id.txt_cod_out);
            this.txtNetCollection = (TextView) view.findViewById(R.id.txt_net_collection);
        }
    }

    @Override
    public BranchStatusRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(this.objContext).inflate(R.layout.branch_status_report_item, parent, false);

        final BranchStatusRecyclerAdapter.ViewHolder objViewHolder = new BranchStatusRecyclerAdapter.ViewHolder(v);

        return objViewHolder;
    }

    @Override
    public void onBindViewHolder(final BranchStatusRecyclerAdapter.ViewHolder objViewHolder, final int position) {
        final BranchStatusReport objBranchStatusReportModel = arrobjBranchStatusReportModels.get(position);

        objViewHolder.txtUserName.setText(objBranchStatusReportModel.getStrBranchName());
        // Every amount is passed as a string to Constant.getFormattedAmount and then suffixed with
        // a space and the currency title; the header texts add a label on a second line.
        objViewHolder.txtOutStanding.setText(Constant.getFormattedAmount(objBranchStatusReportModel.getStrOutStanding()) + " " + strCurrencyTitle + "\nCash In Hand");
        objViewHolder.txtEarning.setText("Total Amount\n" + Constant.getFormattedAmount(objBranchStatusReportModel.getStrTotalSales()) + " " + strCurrencyTitle);
        objViewHolder.txtDeduction.setText("Net Collection\n" + Constant.getFormattedAmount(objBranchStatusReportModel.getStrNetCollection()) + " " + strCurrencyTitle);
        objViewHolder.txtTicketSaleTitle.setText("Ticket Sales (" + objBranchStatusReportModel.getIntTicketCount() + ")");
        objViewHolder.txtParcelSaleTitile.setText("Parcel Sales (" + objBranchStatusReportModel.getIntParcelCount() + ")");
        objViewHolder.txtTicketSale.setText(Constant.getFormattedAmount(objBranchStatusReportModel.getStrTicketSales()) + " " + strCurrencyTitle);
        objViewHolder.txtParcelSale.setText(Constant.getFormattedAmount(objBranchStatusReportModel.getStrParcelSales()) + " " + strCurrencyTitle);
        objViewHolder.txtTotalSale.setText(Constant.getFormattedAmount(objBranchStatusReportModel.getStrTotalSales()) + " " + strCurrencyTitle);
        objViewHolder.txtUpgradeSeat.setText(Constant.getFormattedAmount(objBranchStatusReportModel.getStrSeatUpgrade()) + " " + strCurrencyTitle);
        objViewHolder.txtExpenses.setText(Constant.getFormattedAmount(objBranchStatusReportModel.getStrExpenses()) + " " + strCurrencyTitle);
        objViewHolder.txtMpesa.setText(Constant.getFormattedAmount(objBranchStatusReportModel.getStrMpesa()) + " " + strCurrencyTitle);
        objViewHolder.txtPDQ.setText(Constant.getFormattedAmount(objBranchStatusReportModel.getStrPDQ()) + " " + strCurrencyTitle);
        objViewHolder.txtCorporate.setText(Constant.getFormattedAmount(objBranchStatusReportModel.getStrCorporate()) + " " + strCurrencyTitle);
        objViewHolder.txtCashForward.setText(Constant.getFormattedAmount(objBranchStatusReportModel.getStrCashForward()) + " " + strCurrencyTitle);
        objViewHolder.txtCashReceived.setText(Constant.getFormattedAmount(objBranchStatusReportModel.getStrCashReceived()) + " " + strCurrencyTitle);
        objViewHolder.txtExpectedBanking.setText(Constant.getFormattedAmount(objBranchStatusReportModel.getStrExpectedBanking()) + " " + strCurrencyTitle);
        objViewHolder.txtBanked.setText(Constant.getFormattedAmount(objBranchStatusReportModel.getStrBanked()) + " " + strCurrencyTitle);
        objViewHolder.txtCodIn.setText(Constant.getFormattedAmount(objBranchStatusReportModel.getStrCodIn()) + " " + strCurrencyTitle);
        objViewHolder.txtCodOut.setText(Constant.getFormattedAmount(objBranchStatusReportModel.getStrCodOut()) + " " + strCurrencyTitle);
        objViewHolder.txtNetCollection.setText(Constant.getFormattedAmount(objBranchStatusReportModel.getStrNetCollection()) + " " + strCurrencyTitle);

        // Rows are recycled, so both branches set the arrow and visibility; otherwise a row reused
        // from an open item would stay open.
        if (objBranchStatusReportModel.isBoolExpanded()) {
            objViewHolder.txtDetails.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
            // A finished collapse animation leaves a small fixed height in the layout params, so
            // it is reset to WRAP_CONTENT before the section is shown.
            objViewHolder.linearLayoutChild.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            objViewHolder.linearLayoutChild.setVisibility(View.VISIBLE);
        } else {
            objViewHolder.txtDetails.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
            objViewHolder.linearLayoutChild.setVisibility(View.GONE);
        }

        // Listeners capture this bind's position and model and are replaced on every bind. In
        // main-branch mode the card itself gets no listener.
        if (boolMainBranch) {
            objViewHolder.txtUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getArrobjSubStations must not be null. A non-empty list opens the
                    // sub-station screen; an empty one toggles this card instead.
                    if (objBranchStatusReportModel.getArrobjSubStations().size() > 0)
                        goToBranchDetails(objBranchStatusReportModel);
                    else
                        expandUI(objViewHolder, position);
                }
            });

            objViewHolder.txtOutStanding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (objBranchStatusReportModel.getArrobjSubStations().size() > 0)
                        goToBranchDetails(objBranchStatusReportModel);
                    else
                        expandUI(objViewHolder, position);
                }
            });

            objViewHolder.txtDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandUI(objViewHolder, position);
                }
            });

            objViewHolder.txtEarning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandUI(objViewHolder, position);
                }
            });

            objViewHolder.txtDeduction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandUI(objViewHolder, position);
                }
            });
        } else {
            objViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandUI(objViewHolder, position);
                }
            });
        }
    }

    /**
     * Flips the model's current flag: an open card is closed and a closed card is opened.
     */
    private void expandUI(BranchStatusRecyclerAdapter.ViewHolder holder, int position) {
        if (arrobjBranchStatusReportModels.get(position).isBoolExpanded()) {
            updateRecylerView(holder, false, position);
        } else {
            updateRecylerView(holder, true, position);
        }
    }

    /**
     * The whole report goes in as an extra, so BranchStatusReport must be a type Intent can carry
     * (Parcelable or Serializable). The key strings must match wherever they are read.
     */
    private void goToBranchDetails(BranchStatusReport objBranchStatusReport) {
        Intent objIntent = new Intent(objContext, BranchStatusSubStationActivity.class);
        objIntent.putExtra("branch_report", objBranchStatusReport);
        objIntent.putExtra("currencyName", strCurrencyTitle);
        this.objContext.startActivity(objIntent);
    }

    /**
     * Example: card 2 is open (intPosition 2) and card 5 is tapped. Card 2's flag is cleared, it
     * is rebound closed without animation, card 5's flag is set, intPosition becomes 5 and card 5
     * animates open. Tapping card 5 again skips the first block, because the positions match, and
     * animates it closed.
     */
    private void updateRecylerView(ViewHolder holder, boolean boolExpand, int intPosition) {
        // Need to collapse the existing card if user clicks on another one.
        if (this.intPosition >= 0 && this.intPosition != intPosition) {
            BranchStatusReport objBranchStatusReport = arrobjBranchStatusReportModels.get(this.intPosition);
            objBranchStatusReport.setBoolExpanded(false);
            arrobjBranchStatusReportModels.set(this.intPosition, objBranchStatusReport);
            // notifyItemChanged makes RecyclerView call onBindViewHolder for the old row, which
            // shows it closed at once; no animation runs for it.
            notifyItemChanged(this.intPosition);
            this.intPosition = -1;
        }

        BranchStatusReport objBranchStatusReport = arrobjBranchStatusReportModels.get(intPosition);
        objBranchStatusReport.setBoolExpanded(boolExpand);
        arrobjBranchStatusReportModels.set(intPosition, objBranchStatusReport);

        if (boolExpand) {
            // Only opening records a position; closing leaves the stored value as it is.
            this.intPosition = intPosition;

            holder.txtDetails.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
            expand(holder.linearLayoutChild, holder.txtDetails, intPosition);
        } else {
            holder.txtDetails.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
            collapse(holder.linearLayoutChild, holder.txtDetails, intPosition);
        }
    }

    /**
     * Measures the section at the parent's inner width with an unbounded height to find its full
     * height. It then grows the height from 1px in proportion to the animation progress.
     */
    public void expand(final View view, final ImageView imageView, int intPosition) {
        View parent = (View) view.getParent();
        // EXACTLY width makes text wrap as it will on screen, so the measured height matches the
        // final layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height becomes WRAP_CONTENT instead of the measured
                // number, so later content changes can still resize the section.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

    public void collapse(final View view, final ImageView imageView, int intPosition) {
        // Starts from the height measured in the last layout pass. For example, with 240px the
        // height is 240 - (int)(240 × 0.5) = 120 halfway through.
        final int intInitialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the section is hidden with GONE rather than set to height 0;
                // the small height left in its layout params is reset by onBindViewHolder before
                // it is next shown.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    imageView.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                } else {
                    view.getLayoutParams().height = intInitialHeight - (int) (intInitialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int) (intInitialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

    @Override
    public int getItemCount() {
        // Counts the list held by reference, so items added to it by the caller appear only after
        // a notify call.
        return arrobjBranchStatusReportModels.size();
    }
}
