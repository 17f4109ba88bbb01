/*
 * Screen where an agent forwards cash to another user and reviews earlier transfers in one
 * currency. onCreate loads the preferences, then init parses the stored currency list, wires the
 * spinners, date picker and amount checks, and either requests the forward-user list and transfer
 * history or, when offline, fills a user list holding only the "Select User" placeholder. Choosing
 * a currency reloads the history for that currency. Submitting checks the user, amount, currency
 * and date, asks for confirmation, posts the transfer and reloads history on success. The fields
 * intSelectedCurrencyId, strDate and arrobjForwardUsers carry state between these callbacks, and
 * one progress overlay is shown before each request and hidden in its callbacks.
 */
package com.dorrito.pos.office.agent.main;

import android.app.DatePickerDialog;
import android.content.Context;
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
import android.widget.DatePicker;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgentCashTransferActivity extends AppCompatActivity {

    private SharedPreferences objSharedPreferences;
    private Spinner spinnerUserType,spinnerCurrency;
    private ListView listView;
    /**
     * Index 0 is always a "Select User" entry created without an id, and the user spinner's
     * positions index this list directly, so validation and submit read the chosen user with the
     * spinner position.
     */
    private ArrayList<ForwardUser> arrobjForwardUsers;
    /**
     * Currencies parsed from the "currency_detail" preference, holding each entry's id and its
     * code as the name; the currency spinner's positions index this list.
     */
    private ArrayList<Common> arrobjCurrency;
    private ArrayAdapter<ForwardUser> objUserArrayAdapter;
    private TextInputLayout inputLayoutAmount;
    private EditText edtAmount;
    private TextView txtNoData,edtDate;
    private RelativeLayout progressBarCenter;
    private LinearLayout linearLayoutHeader,linearLayoutStatus;
    private Button btnSubmit;
    private Calendar objCalendar;
    /**
     * strDate holds the picked date in the API format "yyyy-MM-dd HH:mm:ss". It is empty until a
     * date is picked and is cleared again after a successful submit. strUserType is recomputed
     * just before each submit.
     */
    private String strDate,strUserType = "",strCurrencyTitle;
    private AgentCashTransferAdapter objCashTransferAdapter;
    private List<CashTransfer> arrobjCashTransfers;
    /**
     * Starts from the "company_currency_id" preference (0 when absent) and then follows the
     * currency spinner. fetchCashTransfer reads it when it sends a request and again when the
     * response arrives.
     */
    private int intSelectedCurrencyId;

    /**
     * Writes only the picked year, month and day into objCalendar, keeping its time-of-day fields,
     * then refreshes the shown and stored date.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            objCalendar.set(Calendar.YEAR, year);
            objCalendar.set(Calendar.MONTH, monthOfYear);
            objCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_transfer_agent);
        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        // init needs the preferences loaded first because it reads the currency list, company
        // currency and API token from them.
        init();
    }

    private void init(){
        try {
            intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id",0);
            arrobjCurrency = new ArrayList<>();
            // If the stored text is not a JSON array, the exception is caught below and the
            // currency list keeps whatever entries were parsed before the failure.
            JSONArray arrCurrency = new JSONArray(objSharedPreferences.getString("currency_detail", ""));
            for(int i=0;i<arrCurrency.length();i++){
                Common obj = new Common();
                obj.setIntId(arrCurrency.getJSONObject(i).getInt("id"));
                obj.setStrName(arrCurrency.getJSONObject(i).getString("code"));
                // Sets the title for the company currency. If no id matches, the title stays null
                // until the spinner listener sets it.
                if(arrCurrency.getJSONObject(i).getInt("id") == intSelectedCurrencyId){
                    strCurrencyTitle = arrCurrency.getJSONObject(i).getString("code");
                }
                arrobjCurrency.add(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        listView = findViewById(R.id.listview_cash_transfer);
        spinnerUserType = findViewById(R.id.spinner_user_type);
        spinnerCurrency = findViewById(R.id.spinner_currency);
        inputLayoutAmount = findViewById(R.id.input_layout_amount);
        edtAmount = findViewById(R.id.edt_amount);
        txtNoData = findViewById(R.id.txt_no_data_cash_transfer);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        linearLayoutHeader = findViewById(R.id.linear_layout_cash_transfer_header);
        linearLayoutStatus = findViewById(R.id.linear_layout_pending_status);
        btnSubmit = findViewById(R.id.btn_submit_cash_transfer);
        edtDate = findViewById(R.id.edt_cash_transfer_date);

        ArrayAdapter<Common> arrayAdapter = new ArrayAdapter<Common>(this,android.R.layout.simple_spinner_item,arrobjCurrency);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(arrayAdapter);

        // Selects the company currency in the spinner. If no id matches, the spinner keeps its
        // default first position. If several match, the last one wins.
        for(int i=0;i<arrobjCurrency.size();i++){
            if(arrobjCurrency.get(i).getIntId() == intSelectedCurrencyId){
                spinnerCurrency.setSelection(i);
            }
        }

        objCalendar = Calendar.getInstance();
        strDate = "";


        edtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the date objCalendar holds at this moment, which is the last
                // picked date, or the creation time if nothing has been picked.
                DatePickerDialog objDatePicker = new DatePickerDialog(AgentCashTransferActivity.this, date, objCalendar
                        .get(Calendar.YEAR), objCalendar.get(Calendar.MONTH),
                        objCalendar.get(Calendar.DAY_OF_MONTH));
                // This local strDate is separate from the field. After the dialog has taken its
                // starting date, objCalendar's date is reset to today so that setMaxDate stops the
                // picker at today and no future date can be chosen. objCalendar keeps today's date
                // even if the dialog is cancelled.
                String strDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

                objCalendar.set(Calendar.YEAR,Integer.parseInt(strDate.split("-")[0]));
                objCalendar.set(Calendar.MONTH,Integer.parseInt(strDate.split("-")[1]) - 1);
                objCalendar.set(Calendar.DAY_OF_MONTH,Integer.parseInt(strDate.split("-")[2]));

                objDatePicker.getDatePicker().setMaxDate(objCalendar.getTimeInMillis());
                objDatePicker.show();
            }
        });


        //--------------Get data from api and show in list view-----------------
        if(Constant.isNetworkAvailable(this)){
            fetchForwardUser();
        }else{
            // Offline, the user list holds only the placeholder, so any submit fails the user
            // check.
            arrobjCashTransfers = new ArrayList<>();
            arrobjForwardUsers = new ArrayList<>();
            ForwardUser objUser = new ForwardUser();
            objUser.setStrName("Select User");
            arrobjForwardUsers.add(objUser);

            objUserArrayAdapter = new ArrayAdapter<ForwardUser>(this, android.R.layout.simple_list_item_1, arrobjForwardUsers);
            objUserArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerUserType.setAdapter(objUserArrayAdapter);
        }

        // Attached after setSelection. The Spinner also reports its selection here when it is
        // first laid out, so history can be requested a second time at startup. The stale-response
        // check in fetchCashTransfer handles overlapping replies.
        spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Title and id are updated before the fetch, so the request and the rebuilt list
                // adapter both use the new currency.
                intSelectedCurrencyId = arrobjCurrency.get(i).getIntId();
                strCurrencyTitle = arrobjCurrency.get(i).getStrName();
                fetchCashTransfer();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        edtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs the check on every edit, so the field's error text updates while the user
                // types.
                validateAmount();
            }
        });

        edtAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Pressing the keyboard's Done key submits the same way as the submit button.
                // Returning false leaves the default editor handling in place.
                if(i == EditorInfo.IME_ACTION_DONE){
                    validateAndTransferCash();
                }
                return false;
            }
        });
    }

    /**
     * Builds two strings from the same calendar: dd-MM-yyyy for the visible field and yyyy-MM-dd
     * HH:mm:ss for the API. The time part comes from the time fields objCalendar already holds.
     */
    private void updateLabel() {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        edtDate.setText(sdf.format(objCalendar.getTime()));

        String myFormat2 = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf2 = new SimpleDateFormat(myFormat2);

        strDate = sdf2.format(objCalendar.getTime());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch anywhere hides the keyboard and clears focus from the root layout, then
        // passes the event on unchanged.
        Constant.hideSoftKeyboard(this);
        findViewById(R.id.relative_layout_cash_transfer).clearFocus();
        return super.dispatchTouchEvent(event);
    }

    private void fetchForwardUser(){
        showProgressBar();
        // Starts the history request before the user request, so both are in flight together. Both
        // share the single overlay, and whichever finishes first hides it.
        fetchCashTransfer();
        AgentCallApi objCashTransferCall = RetrofitClient.getClient().create(AgentCallApi.class);
        objCashTransferCall.getCashForwardUser(objSharedPreferences.getString("api_token", "")).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResponse = Constant.getParseResponse(AgentCashTransferActivity.this, response);
                try {
                    JSONObject objResponse = new JSONObject(strResponse);
                    // The list is rebuilt with the placeholder first whether or not the server
                    // reports success. A reply with isSuccess false therefore leaves only the
                    // placeholder.
                    arrobjForwardUsers = new ArrayList<>();
                    ForwardUser obj = new ForwardUser();
                    obj.setStrName("Select User");
                    arrobjForwardUsers.add(obj);
                    if(objResponse.getBoolean("isSuccess")){


                        JSONArray arrUser = objResponse.getJSONArray("forwardTo");
                        for(int i=0;i<arrUser.length();i++){
                            ForwardUser objUser = new ForwardUser();
                            // The id arrives as a JSON string and is converted to an int for the
                            // spinner entry.
                            objUser.setIntId(Integer.parseInt(arrUser.getJSONObject(i).getString("id")));
                            objUser.setStrName(arrUser.getJSONObject(i).getString("name"));
                            arrobjForwardUsers.add(objUser);
                        }
                    }

                    // The spinner adapter is replaced whenever the response parses.
                    objUserArrayAdapter = new ArrayAdapter<ForwardUser>(AgentCashTransferActivity.this, android.R.layout.simple_list_item_1, arrobjForwardUsers);
                    objUserArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerUserType.setAdapter(objUserArrayAdapter);
                    hideProgressBar();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the earlier user list and adapter stay as they were, which
                // is still null if no reply has ever parsed.
                hideProgressBar();
            }
        });
    }

    private void fetchCashTransfer(){
        showProgressBar();
        AgentCallApi objCashTransferCall = RetrofitClient.getClient().create(AgentCallApi.class);
        System.out.println("Final Currency Id=>"+intSelectedCurrencyId);
        // Captures the currency id sent with this request so the reply can be matched to it later.
        final int intRequestedCurrencyId = intSelectedCurrencyId;
        objCashTransferCall.getCashForwardHistory(objSharedPreferences.getString("api_token", ""),intSelectedCurrencyId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResponse = Constant.getParseResponse(AgentCashTransferActivity.this, response);
                // Drops replies for a currency that is no longer selected. For example, if the
                // user picks currency 2 and then 3, and the reply for 2 arrives after the switch,
                // that reply is ignored. The overlay is left for the request for 3 to hide.
                if(intRequestedCurrencyId != intSelectedCurrencyId){
                    return;
                }
                try {
                    JSONObject objResponse = new JSONObject(strResponse);
                    // History is rebuilt from scratch, and a reply with isSuccess false yields an
                    // empty list, which shows the no-data view.
                    arrobjCashTransfers = new ArrayList<>();
                    if (objResponse.getBoolean("isSuccess")) {
                        JSONArray arrHistory = objResponse.getJSONArray("history");
                        for(int i=0;i<arrHistory.length();i++){
                            CashTransfer objCashTransfer = new CashTransfer();
                            objCashTransfer.setStrForwardTo(arrHistory.getJSONObject(i).getString("forwardedTo"));
                            objCashTransfer.setStrAmount(arrHistory.getJSONObject(i).getString("amount"));
                            objCashTransfer.setStrDate(arrHistory.getJSONObject(i).getString("date"));
                            objCashTransfer.setStrTransferStatus(arrHistory.getJSONObject(i).getString("status"));
                            arrobjCashTransfers.add(objCashTransfer);
                        }
                    }
                    updateUI();
                    hideProgressBar();
                }catch (JSONException e){
                    e.printStackTrace();
                    // A reply that cannot be parsed is shown as an empty history rather than
                    // keeping the rows of the previous currency.
                    arrobjCashTransfers = new ArrayList<>();
                    updateUI();
                    hideProgressBar();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the list keeps whatever was shown before.
                hideProgressBar();
            }
        });
    }

    private void updateUI(){
        // Non-empty history shows the list, header and status rows and creates a new adapter
        // labelled with the current currency code. Empty history hides all three and shows the
        // no-data text.
        if(arrobjCashTransfers.size() > 0){
            txtNoData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            linearLayoutStatus.setVisibility(View.VISIBLE);
            objCashTransferAdapter = new AgentCashTransferAdapter(this,R.layout.cash_transfer_item, arrobjCashTransfers,strCurrencyTitle);
            listView.setAdapter(objCashTransferAdapter);
        }else{
            txtNoData.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.GONE);
            linearLayoutStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Public with a single View parameter, the form Android requires for a handler named in a
     * layout's onClick attribute.
     */
    public void saveCashTransfer(View view) {
        validateAndTransferCash();
    }

    private void validateAndTransferCash(){
        Constant.hideSoftKeyboard(this);
        findViewById(R.id.relative_layout_cash_transfer).clearFocus();
        // The conditions are checked left to right and stop at the first failure. The null check
        // comes before any list access, position -1 means nothing is selected, and the user and
        // currency ids must be positive. validateAmount runs only once the user check passes, and
        // it also sets the amount field's error text.
        if(arrobjForwardUsers == null || spinnerUserType.getSelectedItemPosition() < 0 || !(arrobjForwardUsers.get(spinnerUserType.getSelectedItemPosition()).getIntId() > 0) || !validateAmount() || !(arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getIntId() > 0)){
            Toast.makeText(this,"Please select required parameters",Toast.LENGTH_SHORT).show();
            return;
        }
        if(!(edtDate.getText().toString().trim().length() > 0)){
            Toast.makeText(this,"Please select date",Toast.LENGTH_SHORT).show();
            return;
        }
        // The button stays disabled while the confirmation is open or the request runs. It is
        // re-enabled by No, by every response path and by a network failure.
        btnSubmit.setEnabled(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure,want to forward cash?");
        builder.setCancelable(false);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                showProgressBar();
                // The user type is chosen by name: "pos" when the name contains "conductor" in any
                // letter case, otherwise "web".
                if(arrobjForwardUsers.get(spinnerUserType.getSelectedItemPosition()).getStrName().toLowerCase().contains("conductor")){
                    strUserType = "pos";
                }else{
                    strUserType = "web";
                }
                AgentCallApi objCashTransferCall = RetrofitClient.getClient().create(AgentCallApi.class);
                // The amount is sent as the raw text the user typed. The date is the API-format
                // string from updateLabel.
                objCashTransferCall.saveCashTransfer(objSharedPreferences.getString("api_token", ""),arrobjForwardUsers.get(spinnerUserType.getSelectedItemPosition()).getIntId(),edtAmount.getText().toString(),strUserType,arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getIntId(),strDate).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            String strResponse = Constant.getParseResponse(AgentCashTransferActivity.this,response);
                            JSONObject objResponse = new JSONObject(strResponse);
                            // The amount is cleared on any parsed reply, success or not, before
                            // isSuccess is checked.
                            edtAmount.setText("");
                            inputLayoutAmount.setErrorEnabled(false);
                            if(objResponse.getBoolean("isSuccess")){
                                Toast.makeText(AgentCashTransferActivity.this,"Your request has been submitted successfully",Toast.LENGTH_SHORT).show();
                                // On success the history is reloaded, the user spinner returns to
                                // the placeholder and the date is cleared, so the next transfer
                                // must pick a date again.
                                fetchCashTransfer();
                                spinnerUserType.setSelection(0);
                                edtDate.setText("");
                                strDate = "";
                            }else{
                                // On failure, the first message under error.amount is shown both
                                // as a toast and as the field's error. If that path is missing,
                                // the JSONException handler below still re-enables the button.
                                Toast.makeText(AgentCashTransferActivity.this,objResponse.getJSONObject("error").getJSONArray("amount").getString(0),Toast.LENGTH_LONG).show();
                                inputLayoutAmount.setError(objResponse.getJSONObject("error").getJSONArray("amount").getString(0));
                            }
                            btnSubmit.setEnabled(true);
                            hideProgressBar();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressBar();
                            btnSubmit.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        btnSubmit.setEnabled(true);
                        hideProgressBar();
                    }
                });
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling re-enables the button because no request was sent.
                btnSubmit.setEnabled(true);
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Returns true only for text that parses as a float greater than zero, and sets or clears the
     * field error as a side effect. For example, "12.5" passes, "0" or "-3" gets the "greater than
     * 0" message, and "" or "abc" gets "Please enter valid amount".
     */
    private boolean validateAmount(){
        String strAmount = edtAmount.getText().toString();
        if(strAmount.length() > 0){
            try{
                float amount = Float.parseFloat(strAmount);
                if(amount > 0) {
                    inputLayoutAmount.setErrorEnabled(false);
                    return true;
                }else{
                    inputLayoutAmount.setError("Amount should greater than 0.");
                    return false;
                }
            }catch (NumberFormatException e){
                inputLayoutAmount.setError("Please enter valid amount");
                return false;
            }
        }else{
            inputLayoutAmount.setError("Please enter valid amount");
            return false;
        }

    }

    /**
     * A single shared overlay with no count of pending requests, so the first callback to hide it
     * hides it for all of them.
     */
    private void showProgressBar(){
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar(){
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Public with a View parameter so a layout's onClick attribute can name it as a click handler
     * for the back control.
     */
    public void backToPreviousPage(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back simply closes this screen with finish.
        finish();
    }
}
