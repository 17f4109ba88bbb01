/*
 * Lists cash transfers and lets the user accept or reject a pending transfer they received. Each
 * row is colored by two flags: received and pending rows are green and clickable, sent and pending
 * rows are red, and any other status is white with grey text. Clicking a received pending row
 * opens a details dialog, then a yes/no confirmation, then a JSON request to the server; on
 * success the shared list is changed and the adapter redrawn. The context must be a
 * PosCashForwardActivity, because the request step casts it to show and hide that activity's
 * progress bar.
 */
package com.dorrito.pos.office.pos.adapter;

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

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.main.PosCashForwardActivity;
import com.dorrito.pos.office.pos.model.PosCashTransfer;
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

public class PosCashTransferAdapter extends ArrayAdapter<PosCashTransfer> {
    private List<PosCashTransfer> arrobjCashTransfers;
    private Context objContext;
    /**
     * Read only for the "api_token" value sent with each status update; an empty string is sent
     * when none is stored.
     */
    private SharedPreferences objSharedPreferences;
    /**
     * Currency title shown after the amount in each row and before the amount in the details
     * dialog.
     */
    private String strCurrencyTitle;

    public PosCashTransferAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<PosCashTransfer> objects, String strCurrencyTitle) {
        super(context, resource, objects);
        this.objContext = context;
        this.arrobjCashTransfers = objects;
        this.objSharedPreferences = context.getSharedPreferences("pos_office_preferences",
                Context.MODE_PRIVATE);
        this.strCurrencyTitle = strCurrencyTitle;
    }


    @Override
    public int getCount() {
        return arrobjCashTransfers.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View rowView;
        // Each call inflates a new row and ignores convertView, so the colors and click listener
        // set below always start from the layout's defaults rather than from a row shown earlier
        // for another transfer.
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) objContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rowView = inflater.inflate(R.layout.cash_transfer_item, null);
        holder.txtForwardTo = (TextView) rowView.findViewById(R.id.txt_forwarded_to_cash_tramsfer);
        holder.txtAmount = (TextView) rowView.findViewById(R.id.txt_amount_cash_tramsfer);
        holder.txtDate = (TextView) rowView.findViewById(R.id.txt_date_cash_tramsfer);
        holder.linearLayout = (LinearLayout) rowView.findViewById(R.id.linear_layout_cash_transfer);
        rowView.setTag(holder);
        PosCashTransfer objCashTransferItem = arrobjCashTransfers.get(position);
        holder.txtForwardTo.setText(objCashTransferItem.getStrForwardTo());
        // The currency title follows the formatted amount with no space between them.
        holder.txtAmount.setText(Constant.getFormattedAmount(objCashTransferItem.getStrAmount()) + strCurrencyTitle);
        holder.txtDate.setText(objCashTransferItem.getStrDate());

        // The status must be non-null, since equalsIgnoreCase is called on it; any value other
        // than "pending", in any letter case, counts as settled.
        if (objCashTransferItem.isBoolReceived()) {
            if (objCashTransferItem.getStrTransferStatus().equalsIgnoreCase("pending")) {
                holder.linearLayout.setBackgroundColor(Color.parseColor("#8bef8b"));
                holder.txtForwardTo.setTextColor(Color.parseColor("#333333"));
                holder.txtAmount.setTextColor(Color.parseColor("#333333"));
                holder.txtDate.setTextColor(Color.parseColor("#333333"));
                // Only received pending rows get a click listener, so only these can be accepted
                // or rejected from the list.
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAcceptOrRejectDialog(position);
                    }
                });
            } else {
                holder.linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.txtForwardTo.setTextColor(Color.parseColor("#777777"));
                holder.txtAmount.setTextColor(Color.parseColor("#777777"));
                holder.txtDate.setTextColor(Color.parseColor("#777777"));
            }

        } else {
            if (objCashTransferItem.getStrTransferStatus().equalsIgnoreCase("pending")) {

                holder.linearLayout.setBackgroundColor(Color.parseColor("#DC291E"));
                holder.txtForwardTo.setTextColor(Color.parseColor("#FFFFFF"));
                holder.txtAmount.setTextColor(Color.parseColor("#FFFFFF"));
                holder.txtDate.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                holder.linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.txtForwardTo.setTextColor(Color.parseColor("#777777"));
                holder.txtAmount.setTextColor(Color.parseColor("#777777"));
                holder.txtDate.setTextColor(Color.parseColor("#777777"));
            }
        }

        return rowView;
    }

    /**
     * Builds a details dialog from the transfer at intPosition, with bold labels for sender,
     * amount and date. Accept and Reject both close it and pass the transfer's id with "accepted"
     * or "rejected" to the confirmation step. The position goes along too, so that declining the
     * confirmation can reopen this dialog.
     */
    private void openAcceptOrRejectDialog(int intPosition) {
        // The item is read once here; the button handlers use this captured object, not a fresh
        // lookup by position.
        PosCashTransfer objCashTransferItem = arrobjCashTransfers.get(intPosition);
        AlertDialog.Builder builder = new AlertDialog.Builder(objContext);
        builder.setTitle("Cash Received");
        TextView txtMessage = new TextView(objContext);
        txtMessage.setGravity(Gravity.CENTER);
        txtMessage.setPadding(0, 10, 0, 0);
        txtMessage.setTextSize(16);
        txtMessage.setTextColor(Color.BLACK);
        SpannableString strFFrom = new SpannableString("Forwarded by: ");
        strFFrom.setSpan(new StyleSpan(Typeface.BOLD), 0, strFFrom.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString strForwardedBy = new SpannableString(objCashTransferItem.getStrForwardTo());
        SpannableString strAmount = new SpannableString("Amount: ");
        strAmount.setSpan(new StyleSpan(Typeface.BOLD), 0, strAmount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString strTransFerDate = new SpannableString("Date: ");
        strTransFerDate.setSpan(new StyleSpan(Typeface.BOLD), 0, strTransFerDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder bsSpanable = new SpannableStringBuilder();
        bsSpanable.append(strFFrom);
        bsSpanable.append(strForwardedBy);
        bsSpanable.append("\n");
        bsSpanable.append(strAmount);
        bsSpanable.append(strCurrencyTitle + " ");
        bsSpanable.append(Constant.getFormattedAmount(objCashTransferItem.getStrAmount()));
        bsSpanable.append("\n");
        bsSpanable.append(strTransFerDate);
        bsSpanable.append(objCashTransferItem.getStrDate());
        txtMessage.setText(bsSpanable);
        builder.setView(txtMessage);
        builder.setCancelable(true);
        builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                openConfirmDialog(objCashTransferItem.getIntId(), "accepted", intPosition);
            }
        });
        builder.setNegativeButton("Reject", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                openConfirmDialog(objCashTransferItem.getIntId(), "rejected", intPosition);
            }
        });

        AlertDialog objAlertDialog = builder.create();
        objAlertDialog.show();
    }

    /**
     * Asks the user to confirm the chosen status. Yes goes on to the server request; No closes
     * this dialog and reopens the details dialog for the same position, so the user can pick the
     * other action.
     */
    private void openConfirmDialog(int intId, String strStatus, int intPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(objContext);
        builder.setTitle("Warning");
        if (strStatus.equals("accepted")) {
            builder.setMessage("Are you sure,want to accept cash received?");
        } else {
            builder.setMessage("Are you sure,want to reject cash received?");
        }
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                updateCashForwardStatus(intId, strStatus, intPosition);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                openAcceptOrRejectDialog(intPosition);
            }
        });
        AlertDialog objAlertDialog = builder.create();
        objAlertDialog.show();
    }

    /**
     * Sends {"id": intId, "status": strStatus} as a JSON body with the stored token and applies
     * the server's answer to the list. The progress bar is shown before the request and hidden
     * after a success, an isSuccess false answer, an unreadable response and a network failure.
     */
    private void updateCashForwardStatus(int intId, String strStatus, int intPosition) {
        ((PosCashForwardActivity) objContext).showProgressBar();
        try {
            JSONObject jsonFinalParam = new JSONObject();
            jsonFinalParam.put("id", intId).put("status", strStatus);
            System.out.println("Final Param=>" + jsonFinalParam.toString());
            // A new service proxy is created for each request from the client returned by
            // RetrofitClient.getClient().
            PosCallApi posCallApi = RetrofitClient.getClient().create(PosCallApi.class);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                    jsonFinalParam.toString());
            Call<ResponseBody> call = posCallApi.saveCashForwardActionPos(objSharedPreferences.getString("api_token",
                    ""), requestBody);
            // enqueue runs the call asynchronously and delivers the callbacks later, so the list
            // may have changed between the tap and the response.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Constant.getParseResponse turns the response into a string, which must
                        // be a JSON object holding isSuccess and message; a missing key raises
                        // JSONException, which is handled below.
                        String strResponse = Constant.getParseResponse(objContext, response);
                        System.out.println("Final Response==>" + strResponse);
                        JSONObject jsonResponse = new JSONObject(strResponse);
                        if (jsonResponse.getBoolean("isSuccess")) {
                            Toast.makeText(objContext, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                            // An accepted transfer stays in the list with its new status, so it is
                            // redrawn without the pending color or click listener. A rejected one
                            // is removed. The row is found again by its id, because other rows may
                            // have been removed in the meantime.
                            int intIndex = -1;
                            for (int i = 0; i < arrobjCashTransfers.size(); i++) {
                                if (arrobjCashTransfers.get(i).getIntId() == intId) {
                                    intIndex = i;
                                    break;
                                }
                            }
                            // If no row has intId any more, the list is left as it is but is still
                            // redrawn.
                            if (intIndex >= 0 && strStatus.equals("accepted")) {
                                PosCashTransfer objPosCashTransfer = arrobjCashTransfers.get(intIndex);
                                objPosCashTransfer.setStrTransferStatus(strStatus);
                                arrobjCashTransfers.set(intIndex, objPosCashTransfer);
                            } else if (intIndex >= 0) {
                                arrobjCashTransfers.remove(intIndex);
                            }
                            notifyDataSetChanged();
                        } else {
                            // A failure reported by the server shows the server's message for
                            // longer and leaves the list unchanged.
                            Toast.makeText(objContext, jsonResponse.getString("message"), Toast.LENGTH_LONG).show();
                        }
                        ((PosCashForwardActivity) objContext).hideProgressBar();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(objContext, "Could not read the server response. Please refresh the list to see the current status.", Toast.LENGTH_LONG).show();
                        ((PosCashForwardActivity) objContext).hideProgressBar();
                    }
                }

                // On a network failure only the progress bar is hidden; no message is shown and
                // the list is unchanged.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ((PosCashForwardActivity) objContext).hideProgressBar();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the three text views and the background layout whose colors mark the row's status.
     */
    public static class ViewHolder {
        TextView txtForwardTo, txtAmount, txtDate;
        LinearLayout linearLayout;
    }
}
