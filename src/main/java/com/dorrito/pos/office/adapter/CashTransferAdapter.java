/*
 * Shows cash transfers as list rows and lets the user accept or reject a received transfer that is
 * still pending. getView builds each row from the shared list, and only received rows with status
 * "pending" get a click that opens a details dialog. That dialog's Accept and Reject buttons lead
 * to a yes/no confirmation: No reopens the details dialog, and Yes posts the chosen status to the
 * server. On a successful response, the list the adapter was built on is changed in place and
 * redrawn: an accepted row gets its new status and a rejected row is removed.
 */
package com.dorrito.pos.office.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.CashTransfer;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CashTransferAdapter extends ArrayAdapter<CashTransfer> {
    private Context objContext;
    /**
     * Kept by reference and is the same list handed to the superclass, so the in-place edits in
     * updateCashForwardStatus change the caller's list and this adapter's rows together.
     */
    private List<CashTransfer> arrobjCashTransfers;
    /**
     * In a row it is appended right after the formatted amount with no space; in the details
     * dialog it comes before the amount, followed by a space.
     */
    private String strCurrencyTitle;

    private SharedPreferences objSharedPreferences;

    public CashTransferAdapter(@NonNull Context objContext, int resource, @NonNull List<CashTransfer> objects, String strCurrencyTitle) {
        super(objContext, resource, objects);

        this.objContext = objContext;
        this.arrobjCashTransfers = objects;

        objSharedPreferences = objContext.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

        this.strCurrencyTitle = strCurrencyTitle;
    }

    /**
     * Gets the number of rows in the adapter.
     *
     * @return the number of rows in the adapter
     */
    @Override
    public int getCount() {
        // Counts the shared list directly, so a row removed after a rejection stops being shown
        // once notifyDataSetChanged runs.
        return arrobjCashTransfers.size();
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
        // A new row is inflated on every call and convertView is not reused. Each row therefore
        // starts with default colors and no click listener, so a listener from a previously shown
        // pending row cannot carry over to a row that is not pending.
        ViewHolder objViewHolder = new ViewHolder();
        LayoutInflater objLayoutInflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("ViewHolder")
        View objRowView = objLayoutInflater.inflate(R.layout.cash_transfer_item, null);

        objViewHolder.txtForwardTo = objRowView.findViewById(R.id.txt_forwarded_to_cash_tramsfer);
        objViewHolder.txtAmount = objRowView.findViewById(R.id.txt_amount_cash_tramsfer);
        objViewHolder.txtDate = objRowView.findViewById(R.id.txt_date_cash_tramsfer);
        objViewHolder.linearLayout = objRowView.findViewById(R.id.linear_layout_cash_transfer);

        objRowView.setTag(objViewHolder);

        // position is final so the click listener below can capture it and pass it on to the
        // dialog.
        final CashTransfer objCashTransfer = arrobjCashTransfers.get(position);

        objViewHolder.txtForwardTo.setText(objCashTransfer.getStrForwardTo());
        objViewHolder.txtAmount.setText(Constant.getFormattedAmount(objCashTransfer.getStrAmount()) + strCurrencyTitle);
        objViewHolder.txtDate.setText(objCashTransfer.getStrDate());

        // Four cases come from the received flag and the status, which is compared
        // case-insensitively. A received pending row is highlighted and clickable. A sent pending
        // row gets a different highlight but no click. Any other status, for either direction,
        // gets a white background and grey text.
        if (objCashTransfer.isBoolReceived()) {
            if (objCashTransfer.getStrTransferStatus().equalsIgnoreCase("pending")) {
                objViewHolder.linearLayout.setBackgroundColor(Color.parseColor("#8bef8b"));

                objViewHolder.txtForwardTo.setTextColor(Color.parseColor("#333333"));
                objViewHolder.txtAmount.setTextColor(Color.parseColor("#333333"));
                objViewHolder.txtDate.setTextColor(Color.parseColor("#333333"));

                // Only this branch attaches a listener. The dialog is given the position, not the
                // object, and reads the row from the list again when it opens.
                objRowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAcceptOrRejectDialog(position);
                    }
                });
            } else {
                objViewHolder.linearLayout.setBackgroundColor(Color.WHITE);

                objViewHolder.txtForwardTo.setTextColor(Color.parseColor("#777777"));
                objViewHolder.txtAmount.setTextColor(Color.parseColor("#777777"));
                objViewHolder.txtDate.setTextColor(Color.parseColor("#777777"));
            }
        } else {
            if (objCashTransfer.getStrTransferStatus().equalsIgnoreCase("pending")) {
                objViewHolder.linearLayout.setBackgroundColor(Color.parseColor("#DC291E"));
                objViewHolder.txtForwardTo.setTextColor(Color.parseColor("#FFFFFF"));
                objViewHolder.txtAmount.setTextColor(Color.parseColor("#FFFFFF"));
                objViewHolder.txtDate.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                objViewHolder.linearLayout.setBackgroundColor(Color.WHITE);

                objViewHolder.txtForwardTo.setTextColor(Color.parseColor("#777777"));
                objViewHolder.txtAmount.setTextColor(Color.parseColor("#777777"));
                objViewHolder.txtDate.setTextColor(Color.parseColor("#777777"));
            }
        }

        return objRowView;
    }

    /**
     * Builds the details dialog for the row now at intPosition: three lines, each with a bold
     * label followed by a plain value, centered in a custom TextView used as the dialog's view.
     */
    private void openAcceptOrRejectDialog(final int intPosition) {
        final CashTransfer objCashTransfer = arrobjCashTransfers.get(intPosition);

        AlertDialog.Builder objAlertDialog = new AlertDialog.Builder(objContext);
        objAlertDialog.setTitle("Cash Received");

        TextView txtMessage = new TextView(objContext);
        txtMessage.setGravity(Gravity.CENTER);
        txtMessage.setPadding(0, 10, 0, 0);
        txtMessage.setTextSize(16);
        txtMessage.setTextColor(Color.BLACK);

        SpannableString strForwardedBy = new SpannableString("Forwarded by: ");
        // The bold span covers only the label's own characters, and SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // it from growing over the plain values appended after it in the builder.
        strForwardedBy.setSpan(new StyleSpan(Typeface.BOLD), 0, strForwardedBy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString strForwardedTo = new SpannableString(objCashTransfer.getStrForwardTo());

        SpannableString strAmount = new SpannableString("Amount: ");
        strAmount.setSpan(new StyleSpan(Typeface.BOLD), 0, strAmount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString strDate = new SpannableString("Date: ");
        strDate.setSpan(new StyleSpan(Typeface.BOLD), 0, strDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The text reads, for example, "Forwarded by: <name>", then "Amount: <currency> <formatted
        // amount>", then "Date: <date>". The name shown under "Forwarded by" comes from the row's
        // forward-to value.
        builder.append(strForwardedBy).append(strForwardedTo).append("\n").append(strAmount).append(strCurrencyTitle + " ").append(Constant.getFormattedAmount(objCashTransfer.getStrAmount())).append("\n").append(strDate).append(objCashTransfer.getStrDate());
        txtMessage.setText(builder);

        objAlertDialog.setView(txtMessage);
        objAlertDialog.setCancelable(true);
        // Both buttons close this dialog and pass on the row's server id, the status string and
        // the position. The strings "accepted" and "rejected" are sent to the server unchanged,
        // and later code compares them exactly.
        objAlertDialog.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                openConfirmDialog(objCashTransfer.getIntId(), "accepted", intPosition); // accepted , rejected
            }
        });
        objAlertDialog.setNegativeButton("Reject", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                openConfirmDialog(objCashTransfer.getIntId(), "rejected", intPosition); // accepted , rejected
            }
        });

        AlertDialog objDialog = objAlertDialog.create();
        objDialog.show();
    }

    /**
     * Asks for confirmation before anything is sent. The message checks for exactly "accepted",
     * and any other status gets the reject wording.
     */
    private void openConfirmDialog(final int intId, final String strStatus, final int intPosition) {
        AlertDialog.Builder objAlertDialog = new AlertDialog.Builder(objContext);
        objAlertDialog.setTitle("Warning");

        if (strStatus.equals("accepted")) {
            objAlertDialog.setMessage("Are you sure,want to accept cash received?");
        } else {
            objAlertDialog.setMessage("Are you sure,want to reject cash received?");
        }

        objAlertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Only this button reaches the network call. intId identifies the transfer on the
                // server, and intPosition is passed along unchanged.
                updateCashForwardStatus(intId, strStatus, intPosition);
            }
        });
        objAlertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Declining does not end the flow: it reopens the details dialog for the same
                // position so the user can choose again or dismiss it.
                openAcceptOrRejectDialog(intPosition);
            }
        });

        AlertDialog objDialog = objAlertDialog.create();
        objDialog.show();
    }

    /**
     * Posts {"id": <id>, "status": <status>} as JSON. When the response arrives, the row is found
     * again by its id, because other rows may have been removed in the meantime.
     */
    private void updateCashForwardStatus(final int intId, final String strStatus, final int intPosition) {
        try {
            JSONObject objJsonObject = new JSONObject();
            objJsonObject.put("id", intId);
            objJsonObject.put("status", strStatus);

            System.out.println("Final Param=>" + objJsonObject.toString());

            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            // The JSON text is sent as the raw request body with an application/json media type,
            // and the header value comes from Constant.getApiHeader for this context.
            RequestBody objBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());
            Call<ResponseBody> objCall = objCallApi.saveCashForwardAction(Constant.getApiHeader(objContext), objBody);
            // enqueue sends the request without blocking. On Android, Retrofit delivers these
            // callbacks on the main thread, so the Toasts and adapter updates below run on the UI
            // thread.
            objCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String strResponse = Constant.getParseResponse(objContext, response);
                        System.out.println("Final Response==>" + strResponse);

                        JSONObject objJsonObject = new JSONObject(strResponse);
                        // The parsed body must hold a boolean "isSuccess" and a string "message".
                        // A missing key throws JSONException, which is handled by the catch below
                        // and leaves the list unchanged.
                        boolean isSuccess = objJsonObject.getBoolean("isSuccess");
                        if (isSuccess) {
                            Toast.makeText(objContext, objJsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                            // -1 means no row with this id is left in the list. In that case
                            // nothing is changed, but the list is still redrawn.
                            int intIndex = -1;
                            for (int i = 0; i < arrobjCashTransfers.size(); i++) {
                                if (arrobjCashTransfers.get(i).getIntId() == intId) {
                                    intIndex = i;
                                    break;
                                }
                            }
                            // For "accepted", the status is set on the same object and written
                            // back at its index. For "rejected", the row is dropped; for example,
                            // removing index 2 of 5 rows leaves 4 rows, and the rows after it move
                            // up by one.
                            if (intIndex >= 0 && strStatus.equals("accepted")) {
                                CashTransfer objCashTransfer = arrobjCashTransfers.get(intIndex);
                                objCashTransfer.setStrTransferStatus(strStatus);
                                arrobjCashTransfers.set(intIndex, objCashTransfer);
                            } else if (intIndex >= 0) {

                                arrobjCashTransfers.remove(intIndex);
                            }
                            // Redraws all rows through getView. An accepted row is no longer
                            // "pending", so it loses its highlight and its click listener.
                            notifyDataSetChanged();
                        } else {
                            // A server-side refusal shows the server's message for longer and
                            // leaves the list as it was.
                            Toast.makeText(objContext, objJsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reached when the body cannot be parsed as JSON or a key is missing. The
                        // server may already have applied the change, so the user is asked to
                        // refresh rather than retry.
                        Toast.makeText(objContext, "Could not read the server response. Please refresh the list to see the current status.", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This is a class for caching the View
     */
    public static class ViewHolder {
        TextView txtForwardTo;
        TextView txtAmount;
        TextView txtDate;
        LinearLayout linearLayout;
    }
}
