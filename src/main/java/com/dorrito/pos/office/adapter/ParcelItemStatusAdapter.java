/*
 * Shows a parcel's items as tappable rows and lets the user move each item's status forward
 * locally. getView builds a new row on every call, shows the mapped status in a colored badge, and
 * picks the row background from the item's state. Tapping an item flagged default-collected opens
 * a delivery details dialog; tapping an unchanged item opens the dialog for its status: inProcess
 * leads to dispatch, dispatched to arrival, arrived to a choice list. Each dialog edits the shared
 * parcelItems list in place and redraws, and undo restores the server status.
 * decideLayoutVisibility then tells the hosting activity which extra layouts to show, and
 * getUpdatedArray returns the edited list.
 */
package com.dorrito.pos.office.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.main.ParcelUpdateStatusActivity;
import com.dorrito.pos.office.model.ParcelItem;
import com.dorrito.pos.office.model.Status;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RoundedBackgroundSpan;

import java.util.ArrayList;
import java.util.List;

public class ParcelItemStatusAdapter extends ArrayAdapter<ParcelItem> {

    private Context context;
    private List<ParcelItem> parcelItems;
    private String currencyType;
    /**
     * Pairs of display key and status value; getStatusTitle looks up a row's status value here to
     * find the text shown in its badge.
     */
    private ArrayList<Status> statuses;
    private String[] statusLabels;
    /**
     * Choices offered for an arrived item; openStatusDialog indexes this list with the position
     * tapped in arriveStatusLabels, so both must have the same order and length.
     */
    private ArrayList<Status> arriveStatuses;
    private String[] arriveStatusLabels;

    public ParcelItemStatusAdapter(@NonNull Context context,
                                   int resource,
                                   @NonNull List<ParcelItem> objects,
                                   String currencyType,
                                   String[] statusLabels,
                                   ArrayList<Status> statuses,
                                   ArrayList<Status> arriveStatuses,
                                   String[] arriveStatusLabels) {

        super(context, resource, objects);

        this.context = context;
        this.parcelItems = objects;
        this.currencyType = currencyType;
        this.statusLabels = statusLabels;
        this.statuses = statuses;
        this.arriveStatuses = arriveStatuses;
        this.arriveStatusLabels = arriveStatusLabels;
    }

    @Override
    public int getCount() {
        // Counts the field rather than the superclass's list, so a list swapped in by
        // setUpdatedArray decides the row count.
        return parcelItems.size();
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // A fresh row is inflated for every call
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.parcel_item_status_layout, null);

        holder.txtType = rowView.findViewById(R.id.txt_type_parcel_item);
        holder.txtQty = rowView.findViewById(R.id.txt_qty_parcel_item);
        holder.txtCost = rowView.findViewById(R.id.txt_cost_parcel_item);
        holder.txtWeight = rowView.findViewById(R.id.txt_weight_parcel_item);
        holder.txtClass = rowView.findViewById(R.id.txt_class_parcel_item);
        holder.txtUndo = rowView.findViewById(R.id.txt_undo_action);
        rowView.setTag(holder);

        ParcelItem parcelItem = parcelItems.get(position);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getBoldSpannableString(parcelItem.getStrType() + " - "));
        builder.append(parcelItem.getStrItemName());
        holder.txtType.setText(builder);

        builder = new SpannableStringBuilder();
        builder.append(getBoldSpannableString("#Qty"));
        builder.append("\n" + String.valueOf(parcelItem.getIntQty()));
        holder.txtWeight.setText(builder);

        builder = new SpannableStringBuilder();
        builder.append(getBoldSpannableString("Cost"));
        builder.append("\n" + Constant.getFormattedAmount(String.valueOf(parcelItem.getIntCost())) + " " + currencyType);
        holder.txtCost.setText(builder);

        builder = new SpannableStringBuilder();
        builder.append(getBoldSpannableString("#No"));
        builder.append("\n" + parcelItem.getIntId());
        holder.txtQty.setText(builder);

        builder = new SpannableStringBuilder();
        builder.append(getBoldSpannableString("Status"));
        builder.append("\n");
        // The badge shows the title mapped from the raw status value, or the raw value itself when
        // no entry matches.
        builder.append(getBackgroundColoredSpannableString(getStatusTitle(parcelItem.getStrStatus())));
        holder.txtClass.setText(builder);

        // A pending local change gets the light gray card with undo visible; a collected item that
        // is not pending gets the dark card; every other item gets the plain card.
        if (parcelItem.isBoolStatusChanged()) {

            holder.txtUndo.setVisibility(View.VISIBLE);

            rowView.setBackground(context.getResources().getDrawable(R.drawable.card_light_gray_background));
        } else {

            if (parcelItem.getStrStatus().equalsIgnoreCase("collected")) {

                holder.txtUndo.setVisibility(View.GONE);

                rowView.setBackground(context.getResources().getDrawable(R.drawable.card_dark_background));
            } else {

                holder.txtUndo.setVisibility(View.GONE);

                rowView.setBackground(context.getResources().getDrawable(R.drawable.card_background));
            }
        }
        holder.txtUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Undo copies the server status back and clears the changed flag, then recomputes
                // the activity's extra layouts, because this item may have been the one that made
                // them visible.
                ParcelItem item = parcelItems.get(position);
                item.setStrStatus(item.getStrServerStatus());
                item.setBoolStatusChanged(false);
                parcelItems.set(position, item);
                notifyDataSetChanged();

                decideLayoutVisibility();
            }
        });

        // Items collected by default only show their delivery details and never reach the
        // status-change dialogs.
        if (parcelItem.isBoolDefaultCollected()) {

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openDetailsDialog(position);
                }
            });
        } else {

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An item with a pending change ignores taps until it is undone; statuses
                    // other than the three checked here do nothing on tap.
                    if (!parcelItems.get(position).isBoolStatusChanged()) {

                        if (parcelItems.get(position).getStrStatus().equalsIgnoreCase("inProcess")) {

                            openDispatchStatusDialog(position);
                        } else if (parcelItems.get(position).getStrStatus().equalsIgnoreCase("dispatched")) {

                            openArrivedStatusDialog(position);
                        } else if (parcelItems.get(position).getStrStatus().equalsIgnoreCase("arrived")) {

                            openStatusDialog(position);
                        }
                    }
                }
            });
        }

        return rowView;
    }

    private void openArrivedStatusDialog(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Mark Arrived");
        builder.setMessage("Are you sure, want to mark this parcel item as arrived?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Confirming marks the item arrived locally and flags it as changed, so the redraw
                // turns the row gray and shows undo; set stores back the same object it already
                // holds.
                ParcelItem item = parcelItems.get(position);
                item.setStrStatus("arrived");
                item.setBoolStatusChanged(true);
                parcelItems.set(position, item);
                notifyDataSetChanged();

                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void openDispatchStatusDialog(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Mark Dispatch");
        builder.setMessage("Are you sure, want to dispatch this parcel item?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Same local edit as for arrival, but a pending dispatch can make the city search
                // layout visible, so the layout flags are recomputed.
                ParcelItem item = parcelItems.get(position);
                item.setStrStatus("dispatched");
                item.setBoolStatusChanged(true);
                parcelItems.set(position, item);
                notifyDataSetChanged();

                decideLayoutVisibility();

                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Linear search by exact, case-sensitive match on the value; the first matching entry's key is
     * returned.
     */
    private String getStatusTitle(String strStatus) {

        for (int i = 0; i < this.statuses.size(); i++) {

            if (strStatus.equals(statuses.get(i).getValue())) {

                return statuses.get(i).getKey();
            }
        }

        return strStatus;
    }

    /**
     * Shows the delivery photo and the receiver name in a custom dialog that back presses and
     * outside taps cannot dismiss; only the close text ends it.
     */
    private void openDetailsDialog(final int position) {

        ParcelItem parcelItem = parcelItems.get(position);

        final Dialog dialog = new Dialog(this.context);
        dialog.setContentView(R.layout.view_deliver_parcel_details);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // The receiver name follows the fixed prefix in red at one and a half times the text size.
        SpannableString text = new SpannableString("This Parcel is delivered to\n");
        SpannableString boldText = new SpannableString(parcelItem.getStrReceiverName());
        boldText.setSpan(new ForegroundColorSpan(Color.RED), 0, boldText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        boldText.setSpan(new RelativeSizeSpan(1.5f), 0, boldText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);
        builder.append(boldText);

        TextView txtClose = dialog.findViewById(R.id.txt_close_view_image_dialog);
        TextView txtReceiver = dialog.findViewById(R.id.txt_receiver_name_dialog);
        ImageView imageView = dialog.findViewById(R.id.imageview_display);
        final ProgressBar objProgressBar = dialog.findViewById(R.id.view_image_dialog_progressbar_circular);

        // Start showing dialog Progressbar
        objProgressBar.setVisibility(View.VISIBLE);
        // The spinner hides on both success and error, so it does not stay visible once Picasso
        // finishes.
        Picasso.with(this.context).load(parcelItem.getStrImageUrl()).into(imageView, new Callback() {
            @Override
            public void onSuccess() {

                objProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {

                objProgressBar.setVisibility(View.GONE);
            }
        });

        txtReceiver.setText(builder);

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void openStatusDialog(final int position) {

        try {

            final ParcelItem parcelItem = parcelItems.get(position);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Item Status");
            builder.setCancelable(false);
            // -1 leaves no choice preselected when the current status is not in arriveStatuses; if
            // several entries match, the loop keeps the last one.
            int defaultIndex = -1;
            for (int i = 0; i < arriveStatuses.size(); i++) {

                if (parcelItem.getStrStatus().equals(arriveStatuses.get(i).getValue())) {

                    defaultIndex = i;
                }
            }
            builder.setSingleChoiceItems(arriveStatusLabels, defaultIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Picking the status the server already holds clears the changed flag, so
                    // choosing the original value acts like undo; any other pick marks the item as
                    // changed. Example: server status arrived and pick arrived give a false flag
                    // and no undo.
                    if (arriveStatuses.get(which).getValue().equalsIgnoreCase(parcelItem.getStrServerStatus())) {

                        parcelItem.setBoolStatusChanged(false);
                    } else {

                        parcelItem.setBoolStatusChanged(true);
                    }
                    parcelItem.setStrStatus(arriveStatuses.get(which).getValue());
                    parcelItems.set(position, parcelItem);

                    decideLayoutVisibility();

                    dialog.dismiss();
                    notifyDataSetChanged();
                }
            });
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private SpannableString getBoldSpannableString(String message) {
        SpannableString originalSpannable = new SpannableString(message);
        originalSpannable.setSpan(new StyleSpan(Typeface.BOLD),
                0,
                originalSpannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return originalSpannable;
    }

    private SpannableString getBackgroundColoredSpannableString(String message) {

        // A space is added on each side of the label and the span covers the whole padded string,
        // so the colored background reaches one space past the text on each side.
        SpannableString spannableString = new SpannableString(" " + message + " ");
        spannableString.setSpan(new RoundedBackgroundSpan(
                        this.context,
                        Color.parseColor("#66CD00")),
                0,
                spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Scans every item: a collected item that was not collected by default asks for the receiver
     * layout, and a pending dispatch asks for the city search layout. Both calls cast context, so
     * the adapter must be built with a ParcelUpdateStatusActivity or a ClassCastException is
     * thrown.
     */
    private void decideLayoutVisibility() {

        boolean boolCollectedVisible = false, boolSearchCityVisible = false;

        for (int i = 0; i < this.parcelItems.size(); i++) {

            ParcelItem parcelItem = this.parcelItems.get(i);

            if (!parcelItem.isBoolDefaultCollected() && parcelItem.getStrStatus().equalsIgnoreCase("collected")) {

                boolCollectedVisible = true;
            }

            if (parcelItem.isBoolStatusChanged() && parcelItem.getStrStatus().equalsIgnoreCase("dispatched")) {

                boolSearchCityVisible = true;
            }
        }

        ((ParcelUpdateStatusActivity) this.context).displayReceiverLayout(boolCollectedVisible);
        ((ParcelUpdateStatusActivity) this.context).displayCitySearchLayout(boolSearchCityVisible);
    }

    /**
     * Returns the list the adapter edits, so it includes every local status change and changed
     * flag.
     */
    public List<ParcelItem> getUpdatedArray() {

        return parcelItems;
    }

    /**
     * Replaces the backing list, redraws the rows and recomputes the activity's layout flags from
     * the new items.
     */
    public void setUpdatedArray(List<ParcelItem> parcelItems) {

        this.parcelItems = parcelItems;
        notifyDataSetChanged();
        decideLayoutVisibility();
    }

    /**
     * A new holder is built for each row and is only set and read within getView.
     */
    public static class ViewHolder {
        TextView txtType;
        TextView txtQty;
        TextView txtCost;
        TextView txtWeight;
        TextView txtClass;
        TextView txtUndo;
    }
}
