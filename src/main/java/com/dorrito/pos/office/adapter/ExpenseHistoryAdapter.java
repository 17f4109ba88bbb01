/*
 * Lists expense requests in a ListView, tinting pending ones, and runs an approval flow from each
 * row. A tap opens a detail dialog, Approve or Reject opens a yes/no confirmation, and Yes posts
 * the new status to the server. These steps run in that order through openAcceptOrRejectDialog,
 * openConfirmDialog and updateExpenseAction. Each step passes the row position along, so the final
 * response updates the same entry in arrobjExpenses, the list also handed to ArrayAdapter. The
 * permission flag, the signed-in user's designation and name in pos_office_preferences, and the
 * expense status decide whether the action buttons appear.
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
import com.dorrito.pos.office.model.Expense;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExpenseHistoryAdapter extends ArrayAdapter<Expense> {

   private Context objContext;
    private ArrayList<Expense> arrobjExpenses;
    /**
     * Opened once in the constructor and read for user_designation and user_name when deciding who
     * may act on an expense.
     */
    private SharedPreferences objSharedPreferences;
    /**
     * Master switch from the caller: when false, the approve and reject buttons stay hidden for
     * every expense.
     */
    private boolean boolApprovePermission;


    public ExpenseHistoryAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Expense> objExpenseList,boolean boolApprovePermission) {
        super(context, resource, objExpenseList);
        this.objContext=context;
        this.arrobjExpenses = objExpenseList;
        this.objSharedPreferences=objContext.getSharedPreferences("pos_office_preferences",Context.MODE_PRIVATE);
        this.boolApprovePermission=boolApprovePermission;
    }

    @Override
    public int getCount() {
        return arrobjExpenses.size();
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View objConvertView, @NonNull ViewGroup parent) {

        // Every call inflates a fresh row and holder instead of reusing objConvertView, so no
        // colours carry over between rows.
        final ViewHolder objViewHolder = new ViewHolder();
        LayoutInflater objLayoutInflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        objConvertView = objLayoutInflater.inflate(R.layout.expense_history_item, null);
        objViewHolder.txtGenerateBy = (TextView) objConvertView.findViewById(R.id.txt_generated_by);
        objViewHolder.txtAmount = (TextView) objConvertView.findViewById(R.id.txt_amount);
        objViewHolder.txtDate = (TextView) objConvertView.findViewById(R.id.txt_date);
        objViewHolder.linearLayout=(LinearLayout) objConvertView.findViewById(R.id.linear_layout_expense_history);
        objConvertView.setTag(objViewHolder);


        final Expense objExpense = arrobjExpenses.get(position);
        objViewHolder.txtGenerateBy.setText(objExpense.getStrGeneratedBy());
        // The amount text is the formatted amount, a space, and the expense's currency code.
        objViewHolder.txtAmount.setText(Constant.getFormattedAmount(objExpense.getStrExpenseAmount())+" "+objExpense.getStrCurrencyCode() );
        objViewHolder.txtDate.setText(Constant.getAppFormatDate("yyyy-MM-dd",objExpense.getStrRequestDate()));

        // Pending is matched ignoring case. Pending rows get a tinted background with dark text;
        // all other statuses get white with grey text.
        if(objExpense.getStrStatus().equalsIgnoreCase("pending"))
        {
            objViewHolder.linearLayout.setBackgroundColor(Color.parseColor("#8bef8b"));
            objViewHolder.txtGenerateBy.setTextColor(Color.parseColor("#333333"));
            objViewHolder.txtAmount.setTextColor(Color.parseColor("#333333"));
            objViewHolder.txtDate.setTextColor(Color.parseColor("#333333"));
        }
        else
        {
            objViewHolder.linearLayout.setBackgroundColor(Color.WHITE);
            objViewHolder.txtGenerateBy.setTextColor(Color.parseColor("#777777"));
            objViewHolder.txtAmount.setTextColor(Color.parseColor("#777777"));
            objViewHolder.txtDate.setTextColor(Color.parseColor("#777777"));
        }

        objConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured in this bind is the index used through the whole dialog
                // chain and the final list update.
                openAcceptOrRejectDialog(position);
            }
        });

        return objConvertView;
    }



    /**
     * Fills a detail dialog for the expense at intPosition and decides whether Approve and Reject
     * are shown. Each of those buttons closes this dialog first, then opens the confirmation with
     * the expense id, the target status and the position.
     */
    private void openAcceptOrRejectDialog(final int intPosition)
    {
        final Expense objExpense = arrobjExpenses.get(intPosition);
        AlertDialog.Builder builder = new AlertDialog.Builder(objContext);
        // Not cancelable, so the back key and outside taps do nothing; only Approve, Reject or
        // Cancel close it.
        builder.setCancelable(false);
        LayoutInflater objLayoutInflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View objView = objLayoutInflater.inflate(R.layout.expense_action_dialog, null);
        TextView txtStatusDialog=(TextView)objView.findViewById(R.id.txt_status_dialog);
        TextView txtGeneratedBy=(TextView)objView.findViewById(R.id.txt_generated_by);
        TextView txtExpenseType=(TextView)objView.findViewById(R.id.txt_expense_type);
        TextView txtItemCost=(TextView)objView.findViewById(R.id.txt_item_cost);
        TextView txtQuantity=(TextView)objView.findViewById(R.id.txt_quantity);
        TextView txtTotalAmount=(TextView)objView.findViewById(R.id.txt_total_amount);
        TextView txtExpenseDetails=(TextView)objView.findViewById(R.id.txt_expense_details);
        TextView txtRequestDate=(TextView)objView.findViewById(R.id.txt_request_date);
        Button btnApprove=(Button)objView.findViewById(R.id.btn_approve);
        Button btnReject=(Button)objView.findViewById(R.id.btn_reject);
        Button btnCancel=(Button)objView.findViewById(R.id.btn_cancel);
        builder.setView(objView);

        txtStatusDialog.setText(objExpense.getStrStatus());
        txtGeneratedBy.setText(objExpense.getStrGeneratedBy());
        txtExpenseType.setText(objExpense.getStrExpenseTitle());
        txtItemCost.setText(Constant.getFormattedAmount(objExpense.getStrExpensePerUnitPrice())+" "+objExpense.getStrCurrencyCode());
        // Quantity is an int, so it is turned into a string first; an int passed to setText would
        // be read as a string resource id.
        txtQuantity.setText(String.valueOf(objExpense.getIntQuantity()));
        txtTotalAmount.setText(Constant.getFormattedAmount(objExpense.getStrExpenseAmount())+" "+objExpense.getStrCurrencyCode());
        txtExpenseDetails.setText(objExpense.getStrExpenseDetails());
        txtRequestDate.setText(Constant.getAppFormatDate("yyyy-MM-dd",objExpense.getStrRequestDate()));

        // The buttons are visible only when the permission flag is true and the status is pending.
        // In addition, either the stored designation must be director or the expense must not have
        // been generated by the current user. INVISIBLE rather than GONE keeps the dialog layout
        // the same in every case.
        if(boolApprovePermission)
        {
            if(objSharedPreferences.getString("user_designation","").equalsIgnoreCase("director"))
            {
                if(objExpense.getStrStatus().equalsIgnoreCase("pending")){
                    btnApprove.setVisibility(View.VISIBLE);
                    btnReject.setVisibility(View.VISIBLE);
                }
                else {
                    btnApprove.setVisibility(View.INVISIBLE);
                    btnReject.setVisibility(View.INVISIBLE);
                }
            }
            else{

                // Generator and stored user name are compared ignoring case; a missing user_name
                // defaults to an empty string.
                if(objExpense.getStrGeneratedBy().equalsIgnoreCase(objSharedPreferences.getString("user_name","")))
                {
                    btnApprove.setVisibility(View.INVISIBLE);
                    btnReject.setVisibility(View.INVISIBLE);
                }
                else{
                    if(objExpense.getStrStatus().equalsIgnoreCase("pending")){
                        btnApprove.setVisibility(View.VISIBLE);
                        btnReject.setVisibility(View.VISIBLE);
                    }
                    else {
                        btnApprove.setVisibility(View.INVISIBLE);
                        btnReject.setVisibility(View.INVISIBLE);
                    }
                }

            }
        }
        else{
            btnApprove.setVisibility(View.INVISIBLE);
            btnReject.setVisibility(View.INVISIBLE);
        }


        final AlertDialog objDialog = builder.create();

        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                objDialog.cancel();
                openConfirmDialog(objExpense.getIntId(),"approved",intPosition);


            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                objDialog.cancel();
                openConfirmDialog(objExpense.getIntId(),"rejected",intPosition);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                objDialog.cancel();
            }
        });

        objDialog.show();
    }


    /**
     * Asks for a yes/no before sending: only Yes calls updateExpenseAction, and No just dismisses.
     * strStatus is either "approved" or "rejected", which picks the message.
     */
    private void openConfirmDialog(final int intId, final String strStatus, final int intPosition)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(objContext);
        builder.setTitle("Warning");

        if(strStatus.equals("approved"))
            builder.setMessage("Are you sure,want to approve request?");
        else
            builder.setMessage("Are you sure,want to reject request?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

               updateExpenseAction(intId,strStatus,intPosition);
            }
        });


        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });

        AlertDialog objAlertDialog = builder.create();

        objAlertDialog.show();


    }

    /**
     * Posts a JSON body such as {"id":42,"status":"approved"} with the headers from
     * Constant.getApiHeader. The call goes through Retrofit's enqueue, so the result arrives later
     * on the callback, not before this method returns.
     */
    private void updateExpenseAction(int intId ,final String strStatus,final int intPosition)
    {
        try {
            JSONObject objParam = new JSONObject().put("id", intId)
                    .put("status",strStatus);
            System.out.println("Final Param=>" + objParam.toString());

            CallApi objApi = RetrofitClient.getClient().create(CallApi.class);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), objParam.toString());
            Call<ResponseBody> objCall = objApi.saveExpenseAction(Constant.getApiHeader(objContext), body);
            objCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Constant.getParseResponse turns the response into a string, which is
                        // read as JSON with isSuccess and message fields. A missing field or bad
                        // JSON throws JSONException, which is only printed.
                        String strResponse = Constant.getParseResponse(objContext,response);
                        System.out.println("Final Response==>" + strResponse);
                        final JSONObject objResponse = new JSONObject(strResponse);
                        // On success the server message is shown briefly, the entry at intPosition
                        // takes the new status, and notifyDataSetChanged redraws the list so the
                        // row loses its pending tint. Otherwise the message is shown for longer
                        // and the list is left as it was.
                        if (objResponse.getBoolean("isSuccess")) {
                            Toast.makeText(objContext, objResponse.getString("message"), Toast.LENGTH_SHORT).show();

                                if(strStatus.equals("approved"))
                                {
                                    Expense objExpense=arrobjExpenses.get(intPosition);
                                    objExpense.setStrStatus(strStatus);
                                    arrobjExpenses.set(intPosition,objExpense);

                                }
                                else {
                                    Expense objExpense=arrobjExpenses.get(intPosition);
                                    objExpense.setStrStatus(strStatus);
                                    arrobjExpenses.set(intPosition,objExpense);
                                }

                                notifyDataSetChanged();



                        } else
                            Toast.makeText(objContext, objResponse.getString("message"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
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
     * Holds one row's views; built fresh in every getView call and stored as that row's tag.
     */
    public static class ViewHolder {
        TextView txtGenerateBy;
        TextView txtAmount;
        TextView txtDate;
        LinearLayout linearLayout;
    }

}
