/*
 * Shows a list of banking records as rows tinted by status, and lets the user open a detail dialog
 * for any row. A tap on a row calls openDialog, which picks its buttons from the stored
 * designation and user name. Accept or Reject leads to openConfirmDialog, and Yes there calls
 * updateExpenseAction. That method posts the new status and, on success, edits the stored list in
 * place and redraws the rows. The context must be a BankingHistoryActivity, because the network
 * step casts it to show and hide that activity's progress bar.
 */
package com.dorrito.pos.office.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.main.BankingHistoryActivity;
import com.dorrito.pos.office.model.BankHistory;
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

public class BankHistoryAdapter extends ArrayAdapter<BankHistory> {

    /**
     * Kept by reference, so the in-place edits made after a successful update change the caller's
     * list as well.
     */
    private List<BankHistory> arrobjBankHistories;
    private Context objContext;
    /**
     * Read for user_designation and user_name, which decide the dialog buttons and fill the
     * approver after an update; a missing key reads as an empty string.
     */
    private SharedPreferences objSharedPreferences;

    public BankHistoryAdapter(@NonNull Context context, int resource, @NonNull List<BankHistory> objects) {
        super(context, resource, objects);

        objContext = context;
        arrobjBankHistories = objects;
        objSharedPreferences = objContext.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        // Size comes straight from the stored list, so the row count follows its current length.
        return arrobjBankHistories.size();
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Each call inflates a new row and does not reuse convertView; the holder is stored as the
        // tag but is not read back in this class.
        final ViewHolder objViewHolder = new ViewHolder();
        LayoutInflater objLayoutInflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = objLayoutInflater.inflate(R.layout.cash_transfer_item, null);
        objViewHolder.txtForwardTo = convertView.findViewById(R.id.txt_forwarded_to_cash_tramsfer);
        objViewHolder.txtAmount = convertView.findViewById(R.id.txt_amount_cash_tramsfer);
        objViewHolder.txtDate = convertView.findViewById(R.id.txt_date_cash_tramsfer);
        objViewHolder.linearLayout = convertView.findViewById(R.id.linear_layout_cash_transfer);
        convertView.setTag(objViewHolder);
        BankHistory objBankHistory = arrobjBankHistories.get(position);
        objViewHolder.txtForwardTo.setText(objBankHistory.getStrApprovedBy());
        // The row shows the formatted amount followed directly by the currency code with no space,
        // while the dialog puts a space between them.
        objViewHolder.txtAmount.setText(Constant.getFormattedAmount(objBankHistory.getStrAmount()) +
                objBankHistory.getStrCurrencyCode());
        objViewHolder.txtDate.setText(objBankHistory.getStrBankedDate());

        // Status must be non-null or equalsIgnoreCase throws. A case-insensitive "pending" gives a
        // red row with white text, and any other status gives a white row with grey text; for
        // example, "Pending" turns red and "accepted" stays white.
        if (objBankHistory.getStrStatus().equalsIgnoreCase("pending")) {
            objViewHolder.linearLayout.setBackgroundColor(Color.parseColor("#DC291E"));
            objViewHolder.txtForwardTo.setTextColor(Color.parseColor("#FFFFFF"));
            objViewHolder.txtAmount.setTextColor(Color.parseColor("#FFFFFF"));
            objViewHolder.txtDate.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            objViewHolder.linearLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            objViewHolder.txtForwardTo.setTextColor(Color.parseColor("#777777"));
            objViewHolder.txtAmount.setTextColor(Color.parseColor("#777777"));
            objViewHolder.txtDate.setTextColor(Color.parseColor("#777777"));
        }

        // The final position is captured here, and openDialog reads the record at that index when
        // the row is tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialog(position);
            }
        });

        return convertView;
    }

    /*Holds the views of each list item*/
    public static class ViewHolder {
        TextView txtForwardTo, txtAmount, txtDate;
        LinearLayout linearLayout;
    }

    /*Creating method for opening dialog*/
    private void openDialog(int intPosition) {

        // The record is read once and kept final, so the button handlers below act on this same
        // object's id.
        final BankHistory objBankHistory = arrobjBankHistories.get(intPosition);
        final AlertDialog.Builder objAlertDialogBuilder = new AlertDialog.Builder(objContext);
        View objView = LayoutInflater.from(objContext).inflate(R.layout.transaction_detail_dialog, null);
        TextView txtTripCode = objView.findViewById(R.id.txt_trip_code_dialog);
        TextView txtApprovedBy = objView.findViewById(R.id.txt_approved_by);
        TextView txtTicketId = objView.findViewById(R.id.txt_ticket_id_dialog);
        TextView txtTravelDate = objView.findViewById(R.id.txt_travel_date_dialog);
        TextView txtPassengerName = objView.findViewById(R.id.txt_passenger_name_dialog);
        TextView txtContactNo = objView.findViewById(R.id.txt_contact_number_dialog);
        TextView txtSeatNo = objView.findViewById(R.id.txt_seat_number_dialog);
        TextView txtBoardingPoint = objView.findViewById(R.id.txt_boarding_point_dialog);
        TextView txtPickUpTime = objView.findViewById(R.id.txt_pick_up_time_dialog);
        TextView txtDroppingPoint = objView.findViewById(R.id.txt_dropping_point_dialog);
        TextView txtDropTime = objView.findViewById(R.id.txt_drop_time_dialog);
        Button btnAccept = objView.findViewById(R.id.btn_accept);
        Button btnReject = objView.findViewById(R.id.btn_reject);
        Button btnClose = objView.findViewById(R.id.btn_cancel);
        objAlertDialogBuilder.setView(objView);

        /*Setting value at each text view in dialog*/
        txtTripCode.setText(objBankHistory.getStrGeneratedBy());
        txtApprovedBy.setText(objBankHistory.getStrApprovedBy());
        // Each view id is paired with a banking field as written here; for example,
        // txt_ticket_id_dialog shows the account number and txt_seat_number_dialog shows the
        // office branch name.
        txtTicketId.setText(objBankHistory.getStrAccountNumber());
        txtTravelDate.setText(objBankHistory.getStrBankName());
        txtPassengerName.setText(objBankHistory.getStrBranchName());
        txtContactNo.setText(objBankHistory.getStrTransactionId());
        txtSeatNo.setText(objBankHistory.getStrOfficeBranchName());
        txtBoardingPoint.setText(Constant.getFormattedAmount(objBankHistory.getStrAmount()) +
                " " + objBankHistory.getStrCurrencyCode());
        txtPickUpTime.setText(objBankHistory.getStrStatus());
        txtDroppingPoint.setText(objBankHistory.getStrBankedDate());
        txtDropTime.setText(objBankHistory.getStrCreatedDate());

        /*Applying condition to hide show buttons like accept, reject and cancel on the basis of
         * login user*/
        if (objSharedPreferences.getString("user_designation", "")
                .equalsIgnoreCase("cashier")) {
            // The checks run in order (cashier, then director, then the record's creator, then
            // everyone else), are case-insensitive, and the first match wins. INVISIBLE hides the
            // buttons but keeps their layout space.
            btnAccept.setVisibility(View.INVISIBLE);
            btnReject.setVisibility(View.INVISIBLE);
            btnClose.setText("OK");
        } else if (objSharedPreferences.getString("user_designation", "")
                .equalsIgnoreCase("director")) {
            // A director sees Accept and Reject only while the record is pending, even on records
            // they generated, because this branch is tested before the creator check.
            if (objBankHistory.getStrStatus()
                    .equalsIgnoreCase("pending")) {
                btnAccept.setVisibility(View.VISIBLE);
                btnReject.setVisibility(View.VISIBLE);
                btnClose.setText("Cancel");
            } else {
                btnAccept.setVisibility(View.INVISIBLE);
                btnReject.setVisibility(View.INVISIBLE);
                btnClose.setText("OK");
            }
        } else if (objBankHistory.getStrGeneratedBy()
                .equalsIgnoreCase(objSharedPreferences.getString("user_name", ""))) {
            // A user whose user_name equals generatedBy, ignoring case, gets no action buttons on
            // that record whatever its status; for example, "Ops1" and "ops1" match.
            btnAccept.setVisibility(View.INVISIBLE);
            btnReject.setVisibility(View.INVISIBLE);
            btnClose.setText("OK");

        } else {
            // Any other designation, including an empty one when the key is missing, can act only
            // on pending records.
            if (objBankHistory.getStrStatus()
                    .equalsIgnoreCase("pending")) {
                btnAccept.setVisibility(View.VISIBLE);
                btnReject.setVisibility(View.VISIBLE);
                btnClose.setText("Cancel");
            } else {
                btnAccept.setVisibility(View.INVISIBLE);
                btnReject.setVisibility(View.INVISIBLE);
                btnClose.setText("OK");
            }
        }
        /*creating object dialog to cancel dialog*/
        final AlertDialog objAlertDialog = objAlertDialogBuilder.create();
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail dialog closes before the confirmation opens, so one dialog is on
                // screen at a time; "accepted" and "rejected" are the exact strings later sent to
                // the server.
                objAlertDialog.cancel();
                openConfirmDialog(objBankHistory.getIntId(), "accepted", intPosition);
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                objAlertDialog.cancel();
                openConfirmDialog(objBankHistory.getIntId(), "rejected", intPosition);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                objAlertDialog.cancel();
            }
        });

        objAlertDialog.show();
    }

    /*Creating method to open accept dialog box*/
    private void openConfirmDialog(final int intId, final String strStatus, final int intPosition) {
        AlertDialog.Builder objAlertDialogBuilder = new AlertDialog.Builder(objContext);
        objAlertDialogBuilder.setTitle("Warning");
        // Only the exact lowercase "accepted" gets the accept wording; any other status, including
        // "rejected", gets the reject wording.
        if (strStatus.equals("accepted")) {
            objAlertDialogBuilder.setMessage("Are you sure,want to accept request?");
        } else {
            objAlertDialogBuilder.setMessage("Are you sure,want to reject request?");
        }

        objAlertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                // The network call starts only after Yes; No just dismisses the dialog and leaves
                // the record unchanged.
                updateExpenseAction(intId, strStatus, intPosition);
            }
        });

        objAlertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        AlertDialog objAlertDialog = objAlertDialogBuilder.create();
        objAlertDialog.show();
    }

    /*Creating method to update expense status by calling update action api*/
    private void updateExpenseAction(int intId, final String strStatus, final int intPosition) {
        ((BankingHistoryActivity) objContext).showProgressBar();
        JSONObject objJSONObject;
        try {
            // The request body has the shape {"id": intId, "status": strStatus}, for example
            // {"id":42,"status":"accepted"}.
            objJSONObject = new JSONObject().put("id", intId)
                    .put("status", strStatus);
            System.out.println("Final Param=>" + objJSONObject.toString());
            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"),
                    objJSONObject.toString());
            // The request is queued asynchronously; on Android, Retrofit runs these callbacks on
            // the main thread, so the adapter and the toasts can be touched directly.
            objCallApi.saveBankingAction(Constant.getApiHeader(objContext), objRequestBody)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(@NonNull Call<ResponseBody> call,
                                               @NonNull Response<ResponseBody> response) {
                            try {
                                String strResult = Constant.getParseResponse(objContext, response);
                                System.out.println("Final Response==>" + strResult);

                                JSONObject objJSONObject = new JSONObject(strResult);
                                // getBoolean and getString throw JSONException when isSuccess or
                                // message is absent, and control then moves to the catch below.
                                if (objJSONObject.getBoolean("isSuccess")) {
                                    Toast.makeText(objContext, objJSONObject.getString("message"),
                                            Toast.LENGTH_SHORT).show();
                                    if (strStatus.equals("accepted")) {
                                        // Both branches make the same edit: the record at the
                                        // position captured when the dialog opened gets the new
                                        // status, and the current user becomes its approver.
                                        BankHistory objBankHistory = arrobjBankHistories.get(intPosition);
                                        objBankHistory.setStrStatus(strStatus);
                                        objBankHistory.setStrApprovedBy(objSharedPreferences.getString("user_name", ""));
                                        arrobjBankHistories.set(intPosition, objBankHistory);
                                    } else {
                                        BankHistory objBankHistory = arrobjBankHistories.get(intPosition);
                                        objBankHistory.setStrStatus(strStatus);
                                        objBankHistory.setStrApprovedBy(objSharedPreferences.getString("user_name", ""));
                                        arrobjBankHistories.set(intPosition, objBankHistory);
                                    }

                                    // Rows are redrawn so an accepted or rejected row loses its
                                    // red pending tint.
                                    notifyDataSetChanged();
                                } else {
                                    // A false isSuccess leaves the record untouched and shows the
                                    // server's message for the longer duration.
                                    Toast.makeText(objContext, objJSONObject.getString("message"),
                                            Toast.LENGTH_LONG).show();
                                }
                                ((BankingHistoryActivity) objContext).hideProgressBar();
                            } catch (JSONException e) {
                                // A malformed or incomplete reply leaves the record unchanged; the
                                // user is told to refresh, and the progress bar is still hidden.
                                e.printStackTrace();
                                Toast.makeText(objContext,
                                        "Could not read the server reply. Please refresh the list to check the status.",
                                        Toast.LENGTH_LONG).show();
                                ((BankingHistoryActivity) objContext).hideProgressBar();
                            }
                        }

                        // A network failure only hides the progress bar; no message is shown and
                        // the record keeps its old status.
                        @Override
                        public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                            ((BankingHistoryActivity) objContext).hideProgressBar();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
