/*
 * Shows an agent's commission request history for a chosen currency, and lets them send a new
 * commission request to a user picked from a server-supplied list. On start, the currency list is
 * parsed from stored JSON and the spinner preselects the company currency. When a network is
 * available, the forward users and the history are both fetched; offline, the user spinner holds
 * only a "Select User" placeholder. Changing the currency refetches the history, and a snapshot
 * check drops responses for a currency that is no longer selected. Submitting validates the user
 * and amount, asks for confirmation and posts the request; on success it refreshes the history and
 * resets the user choice.
 */
package com.dorrito.pos.office.agent.main;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.agent.adapter.AgentCashTransferAdapter;
import com.dorrito.pos.office.agent.interfaces.AgentCallApi;
import com.dorrito.pos.office.model.CashTransfer;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.ForwardUser;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgentComissionActivity extends AppCompatActivity {
    private SharedPreferences objSharedPreferences;

    private ListView listView;
    private Spinner spinnerUserType,spinnerCurrency;
    private TextInputLayout inputLayoutAmount;
    private EditText edtAmount;
    private Button btnSubmit;

    private TextView txtNoData;
    private RelativeLayout progressBarCenter;
    private LinearLayout linearLayoutHeader,linearLayoutStatus;

    /**
     * History rows for the selected currency, replaced by a new list on every history response.
     */
    private List<CashTransfer> arrobjCashTransfers;
    /**
     * Position 0 is always the "Select User" placeholder, so spinner positions index this list
     * directly.
     */
    private ArrayList<ForwardUser> arrobjForwardUsers;
    private AgentCashTransferAdapter objCashTransferAdapter;
    private ArrayAdapter<ForwardUser> objUserArrayAdapter;
    private String strUserType = "";

    /**
     * Currencies parsed from the stored currency_detail JSON, holding each entry's id and code, in
     * the same order as the currency spinner.
     */
    private ArrayList<Common> arrobjCurrency;
    /**
     * The currency currently chosen in the spinner. It is sent with history and commission
     * requests and compared against each history response's snapshot.
     */
    private int intSelectedCurrencyId;
    private String strCurrencyTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comission_agent);
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        init();
    }

    /*
    For initialization of ids
     */
    private void init() {
        try {
            // Defaults to 0 when no company currency is stored.
            intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id",0);
            arrobjCurrency = new ArrayList<>();

            // Each array element needs numeric id and string code keys. A parse failure stops the
            // loop, keeping only the currencies read so far and possibly leaving the title unset.
            JSONArray jsonArray = new JSONArray(objSharedPreferences.getString("currency_detail",""));
            for(int i = 0;i < jsonArray.length();i++){
                Common currency = new Common();
                currency.setIntId(jsonArray.getJSONObject(i).getInt("id"));
                currency.setStrName(jsonArray.getJSONObject(i).getString("code"));
                // The title is taken from the entry whose id equals the stored company currency.
                if(jsonArray.getJSONObject(i).getInt("id") == intSelectedCurrencyId){
                    strCurrencyTitle = jsonArray.getJSONObject(i).getString("code");
                }
                arrobjCurrency.add(currency);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        listView = (ListView) findViewById(R.id.listview_comission);
        spinnerUserType = (Spinner) findViewById(R.id.spinner_user_type_comission);
        spinnerCurrency = (Spinner) findViewById(R.id.spinner_currency);
        inputLayoutAmount = (TextInputLayout) findViewById(R.id.input_layout_amount_comission);
        edtAmount = (EditText) findViewById(R.id.edt_amount_comission);
        txtNoData = (TextView) findViewById(R.id.txt_no_data_comission);
        progressBarCenter = (RelativeLayout) findViewById(R.id.progress_bar_center);
        linearLayoutHeader = (LinearLayout) findViewById(R.id.linear_layout_comission_header);
        linearLayoutStatus = (LinearLayout) findViewById(R.id.linear_layout_pending_status_comission);
        btnSubmit = (Button) findViewById(R.id.btn_submit_commission);

        ArrayAdapter<Common> arrayAdapterCurrency = new ArrayAdapter<Common>(this, android.R.layout.simple_spinner_item, arrobjCurrency);
        arrayAdapterCurrency.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(arrayAdapterCurrency);
        // If the stored id appears more than once, the last match wins. If none matches, the
        // spinner stays on its first item.
        for(int i = 0;i < arrobjCurrency.size();i++){
            if(arrobjCurrency.get(i).getIntId() == intSelectedCurrencyId){
                spinnerCurrency.setSelection(i);
            }
        }

        // fetchForwardUser also requests the history. The offline branch only fills the spinner
        // with the placeholder and never calls updateUI.
        if(Constant.isNetworkAvailable(AgentComissionActivity.this)){
            fetchForwardUser();
        } else{
            arrobjCashTransfers = new ArrayList<>();
            arrobjForwardUsers = new ArrayList<>();
            ForwardUser user = new ForwardUser();
            user.setStrName("Select User");
            arrobjForwardUsers.add(user);
            objUserArrayAdapter = new ArrayAdapter<ForwardUser>(this, android.R.layout.simple_list_item_1,arrobjForwardUsers);
            objUserArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerUserType.setAdapter(objUserArrayAdapter);
        }

        spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The spinner's position indexes arrobjCurrency because the adapter was built on
                // that same list.
                intSelectedCurrencyId = arrobjCurrency.get(position).getIntId();
                strCurrencyTitle = arrobjCurrency.get(position).getStrName();
                fetchCashTransfer();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        edtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-validates after every edit, so the amount error updates while the user types.
                validateAmount();
            }
        });
        edtAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if(i == EditorInfo.IME_ACTION_DONE){
                    // Done on the amount field runs the same path as the submit button.
                    validateAndTransferCash();
                }
                return false;
            }
        });
    }

    /*
    For hide keyboard and remove focusable whenever user touches the other than edit text on screen.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Constant.hideSoftKeyboard(AgentComissionActivity.this);
        findViewById(R.id.relative_layout_commission).clearFocus();
        return super.dispatchTouchEvent(event);
    }

    /*
    For get all forward users from server.
     */
    private void fetchForwardUser() {
        // The history request starts alongside the user request, and both callbacks hide the same
        // overlay. It can therefore disappear when the first of the two finishes.
        showProgressBar();
        fetchCashTransfer();
        AgentCallApi agentCallApi = RetrofitClient.getClient().create(AgentCallApi.class);
        agentCallApi.getCashRequestUser(objSharedPreferences.getString("api_token","")).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResponse = Constant.getParseResponse(AgentComissionActivity.this, response);
                try{
                    JSONObject  objJSON = new JSONObject(strResponse);
                    // The list is rebuilt with the placeholder first even when isSuccess is false,
                    // so the spinner always has a position 0.
                    arrobjForwardUsers = new ArrayList<>();
                    ForwardUser user = new ForwardUser();
                    user.setStrName("Select User");
                    arrobjForwardUsers.add(user);
                    if(objJSON.getBoolean("isSuccess")){
                        JSONArray users = objJSON.getJSONArray("users");
                        for(int i = 0;i < users.length();i++){
                            ForwardUser forwardUser = new ForwardUser();
                            // The server sends each id as a string, which is parsed to int here.
                            forwardUser.setIntId(Integer.parseInt(users.getJSONObject(i).getString("id")));
                            forwardUser.setStrName(users.getJSONObject(i).getString("name"));
                            arrobjForwardUsers.add(forwardUser);
                        }
                    }
                    // A fresh adapter replaces the old one, which puts the spinner back on the
                    // placeholder.
                    objUserArrayAdapter = new ArrayAdapter<ForwardUser>(AgentComissionActivity.this, android.R.layout.simple_list_item_1,arrobjForwardUsers);
                    objUserArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerUserType.setAdapter(objUserArrayAdapter);
                    hideProgressBar();
                } catch (JSONException e){
                    e.printStackTrace();
                    hideProgressBar();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressBar();
            }
        });
    }

    /*
    For commission request history of the selected currency from server.
     */
    private void fetchCashTransfer() {
        showProgressBar();
        AgentCallApi agentCallApi = RetrofitClient.getClient().create(AgentCallApi.class);
        // Snapshot of the currency this request is for, captured by the callback.
        final int intRequestedCurrencyId = intSelectedCurrencyId;
        agentCallApi.getCommissionRequestHistory(objSharedPreferences.getString("api_token",""),intSelectedCurrencyId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResponse = Constant.getParseResponse(AgentComissionActivity.this, response);
                // For example, if the user picks currency 2 and then currency 3, the late response
                // for 2 finds 2 != 3 and is dropped, so the list only ever shows currency 3.
                if(intRequestedCurrencyId != intSelectedCurrencyId){
                    return;
                }
                try{
                    JSONObject  objJSON = new JSONObject(strResponse);
                    // The list is rebuilt from scratch, so an unsuccessful response leaves it
                    // empty and shows the no-data view.
                    arrobjCashTransfers = new ArrayList<CashTransfer>();
                    if(objJSON.getBoolean("isSuccess")){
                        JSONArray cashTransfer = objJSON.getJSONArray("commission_request_detail");
                        for(int i = 0;i < cashTransfer.length();i++){
                            CashTransfer transfer = new CashTransfer();
                            transfer.setStrForwardTo(cashTransfer.getJSONObject(i).getString("request_to"));
                            transfer.setStrAmount(cashTransfer.getJSONObject(i).getString("amount"));
                            transfer.setStrDate(cashTransfer.getJSONObject(i).getString("request_date"));
                            transfer.setStrTransferStatus(cashTransfer.getJSONObject(i).getString("status"));
                            arrobjCashTransfers.add(transfer);
                        }
                    }
                    updateUI();
                    hideProgressBar();
                } catch (JSONException e){
                    e.printStackTrace();
                    // A malformed response is treated as an empty history, not as leaving the old
                    // rows on screen.
                    arrobjCashTransfers = new ArrayList<CashTransfer>();
                    updateUI();
                    hideProgressBar();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the previously shown history stays as it is.
                hideProgressBar();
            }
        });
    }

    /*
    For update cash transfers adapter and show no record view if it's empty.
     */
    private void updateUI(){
        // Rows exist: show the list, its header and the status strip, and bind a new adapter.
        // Otherwise hide all three and show the no-data text.
        if(arrobjCashTransfers.size()>0){
            txtNoData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            linearLayoutStatus.setVisibility(View.VISIBLE);
            objCashTransferAdapter= new AgentCashTransferAdapter(AgentComissionActivity.this,R.layout.cash_transfer_item,arrobjCashTransfers,"");
            listView.setAdapter(objCashTransferAdapter);
        } else{
            txtNoData.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.GONE);
            linearLayoutStatus.setVisibility(View.GONE);
        }
    }

    /*
    Call when user submits commission request.
     */
    public void saveCashTransfer(View view){
        validateAndTransferCash();
    }

    /*
    First validate all inputs and then call api if success.
     */
    private void validateAndTransferCash() {
        Constant.hideSoftKeyboard(AgentComissionActivity.this);
        findViewById(R.id.relative_layout_commission).clearFocus();

        // All conditions use short-circuit evaluation. validateAmount, placed last, only runs and
        // shows its error once a real user with a positive id is selected.
        if(arrobjForwardUsers != null && spinnerUserType.getSelectedItemPosition() >= 0 && arrobjForwardUsers.get(spinnerUserType.getSelectedItemPosition()).getIntId()>0 && validateAmount()){
            // The button stays disabled while the dialog is open and the request is in flight. It
            // is re-enabled on No, on any response, on failure, or when the body cannot be built.
            btnSubmit.setEnabled(false);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AgentComissionActivity.this);
            alertDialogBuilder.setMessage("Are you sure,want to make request?");
            // Not cancelable, so only Yes or No can close it, and each of them restores the
            // button.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                            showProgressBar();
                            try {
                                // The user and currency are read when Yes is pressed. The amount
                                // is sent as the raw, untrimmed text.
                                JSONObject objJsonParam = new JSONObject().put("requestTo",arrobjForwardUsers.get(spinnerUserType.getSelectedItemPosition()).getIntId())
                                        .put("amount",edtAmount.getText().toString())
                                        .put("currencyId",intSelectedCurrencyId);
                                RequestBody body = RequestBody.create(MediaType.parse("application/json"), objJsonParam.toString());
                                AgentCallApi agentCallApi = RetrofitClient.getClient().create(AgentCallApi.class);
                                agentCallApi.saveComissionRequest(objSharedPreferences.getString("api_token",""),body).enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        try {
                                            String strResponse = Constant.getParseResponse(AgentComissionActivity.this, response);
                                            JSONObject objJson = new JSONObject(strResponse);
                                            // Clearing the text fires the amount watcher, which
                                            // flags the now-empty field. Disabling the error on
                                            // the next line removes that message.
                                            edtAmount.setText("");
                                            inputLayoutAmount.setErrorEnabled(false);
                                            if(objJson.getBoolean("isSuccess")){
                                                Toast.makeText(AgentComissionActivity.this,"Your request has been submitted successfully",Toast.LENGTH_SHORT).show();
                                                // After a successful submit the history is refreshed
                                                // and the user choice returns to the placeholder.
                                                fetchCashTransfer();
                                                spinnerUserType.setSelection(0);
                                            } else{
                                                // The failure message is expected at
                                                // error.amount[0]; any other shape throws a
                                                // JSONException, which only restores the overlay and
                                                // button.
                                                Toast.makeText(AgentComissionActivity.this,objJson.getJSONObject("error").getJSONArray("amount").getString(0),Toast.LENGTH_LONG).show();
                                                inputLayoutAmount.setError(objJson.getJSONObject("error").getJSONArray("amount").getString(0));
                                            }
                                            hideProgressBar();
                                            btnSubmit.setEnabled(true);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            hideProgressBar();
                                            btnSubmit.setEnabled(true);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        hideProgressBar();
                                        btnSubmit.setEnabled(true);
                                    }
                                });
                            }catch (JSONException e){
                                e.printStackTrace();
                                btnSubmit.setEnabled(true);
                            }
                        }
                    });

            alertDialogBuilder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            btnSubmit.setEnabled(true);
                            dialog.cancel();
                        }
                    });

            AlertDialog dialog = alertDialogBuilder.create();
            dialog.show();
        } else{
            // A single toast covers every failing condition: no users loaded, the placeholder
            // selected, or an invalid amount.
            Toast.makeText(AgentComissionActivity.this,"Please select required parameters",Toast.LENGTH_SHORT).show();
        }
    }

    /*
    validate amount with proper format.
     */
    private boolean validateAmount(){
        // The text is not trimmed, so leading or trailing spaces count toward the length check.
        String strAmount = edtAmount.getText().toString();
        if (strAmount.length() > 0) {
            try {
                // "0" or "-5" gets the greater-than error, while "abc" or "." throws and gets the
                // invalid-amount error. "1e3" parses as 1000 and passes.
                if (Float.parseFloat(strAmount) > 0) {
                    inputLayoutAmount.setErrorEnabled(false);
                    return true;
                } else{
                    inputLayoutAmount.setError("Amount should greater than 0.");
                    return false;
                }
            } catch (NumberFormatException e) {
                inputLayoutAmount.setError("Please enter valid amount");
                return false;
            }
        } else{
            inputLayoutAmount.setError("Please enter valid amount");
            return false;
        }
    }

    /*
    For show progress bar during api call
     */
    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    /*
    For hide progress bar during api call
     */
    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /*
    Return to the previous screen.
     */
    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly without calling the default back handling.
        finish();
    }

}
