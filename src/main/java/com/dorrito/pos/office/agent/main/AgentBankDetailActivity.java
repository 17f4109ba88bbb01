/*
 * Screen where an agent records a bank deposit and posts it to the server. At start-up it builds
 * the currency spinner from JSON held in shared preferences and then asynchronously loads the
 * agent's bank accounts into a second spinner. Any account list it builds starts with a prompt
 * entry. A date picker writes the chosen date into a shared Calendar, and updateLabel derives both
 * the shown text and the server-format string from it. Submitting through the button or the
 * keyboard's Done action runs validateScreen, builds a JSON body from the views and the two lists,
 * and sends it with saveBankingDetails. On success clearScreen resets the form.
 */
package com.dorrito.pos.office.agent.main;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.agent.interfaces.AgentCallApi;
import com.dorrito.pos.office.model.BankAccount;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgentBankDetailActivity extends AppCompatActivity implements View.OnClickListener{
    private RelativeLayout progressBarCenter;
    private Spinner spinnerTransactionType,spinnerAccountNumber,spinnerCurrency;
    private TextInputLayout inputLayoutBranchName,inputLayoutTransactionAmount;
    private EditText edtBankedDate,edtBankName,edtBranchName,edtOfficeBranchName,edtTransactionId,edtTransactionAmount;
    private Button btnSubmit;
    private ArrayList<Common> arrobjCurrency;
    private ArrayList<BankAccount> arrobjBankAccounts;
    /**
     * Company default currency id read from preferences; it only picks which currency spinner row
     * starts selected.
     */
    private int intSelectedCurrencyId;
    /**
     * Server-format banked date (yyyy-MM-dd HH:mm:ss), set only by updateLabel and sent as
     * bankedDate. clearScreen does not reset it.
     */
    private String strSelectedDate;
    private SharedPreferences objSharedPreferences;
    /**
     * Spinner index of the company currency, reused by clearScreen; it stays 0 if no currency id
     * matches.
     */
    private int intSelectedCurrencyPosition=0;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_detail_agent);
        // These preferences supply api_token, company_currency_id and currency_detail to this
        // screen.
        objSharedPreferences  =  getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        init();
    }

    private void init(){
        progressBarCenter = (RelativeLayout) findViewById(R.id.progress_bar_center);
        spinnerTransactionType = (Spinner)findViewById(R.id.spinner_transaction_type) ;
        spinnerAccountNumber = (Spinner)findViewById(R.id.spinner_account_number) ;
        spinnerCurrency = (Spinner)findViewById(R.id.spinner_currency_bank_details) ;
        inputLayoutBranchName = (TextInputLayout) findViewById(R.id.input_layout_branch_name);
        inputLayoutTransactionAmount = (TextInputLayout) findViewById(R.id.input_layout_transaction_amount);
        edtBankedDate = (EditText)findViewById(R.id.edt_banked_date) ;
        edtBankName = (EditText)findViewById(R.id.edt_bank_name) ;
        edtTransactionId = (EditText)findViewById(R.id.edt_transaction_id) ;
        edtBranchName = (EditText)findViewById(R.id.edt_branch_name) ;
        edtOfficeBranchName = (EditText)findViewById(R.id.edt_office_branch_name) ;
        edtTransactionAmount = (EditText)findViewById(R.id.edt_transaction_amount) ;
        btnSubmit = (Button)findViewById(R.id.btn_submit_bank_details);
        // Created here before any listener can read it. Its time of day is fixed at this moment
        // and later date picks change only year, month and day.
        objCalendar = Calendar.getInstance();

        try {
            intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id",0);
            arrobjCurrency = new ArrayList<>();
            // If currency_detail is absent, the empty string fails to parse and the catch below
            // leaves the list empty. A failure part-way keeps the entries already added.
            JSONArray jsonArray = new JSONArray(objSharedPreferences.getString("currency_detail",""));
            for(int i=0;i<jsonArray.length();i++) {
                Common common = new Common();
                common.setIntId(jsonArray.getJSONObject(i).getInt("id"));
                common.setStrName(jsonArray.getJSONObject(i).getString("code"));
                // Records the index of the row whose id equals the company currency, so the
                // default can be selected again after a reset.
                if (jsonArray.getJSONObject(i).getInt("id") == intSelectedCurrencyId){
                    strCurrencyTitle = jsonArray.getJSONObject(i).getString("code");
                    intSelectedCurrencyPosition =i;
                }
                arrobjCurrency.add(common);
            }

        }catch (JSONException objJsonException){
            objJsonException.printStackTrace();
        }

        // ArrayAdapter shows each Common through its toString, and the spinner's positions match
        // arrobjCurrency indices, which the submit code depends on.
        ArrayAdapter<Common> dataAdapter = new ArrayAdapter<Common>(this,android.R.layout.simple_spinner_item,arrobjCurrency);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(dataAdapter);
        edtBranchName.addTextChangedListener(new MyTextWatcher(edtBranchName));
        edtTransactionAmount.addTextChangedListener(new MyTextWatcher(edtTransactionAmount));
        btnSubmit.setOnClickListener(this);

        // The request is asynchronous, so the account spinner has no adapter until one of its
        // callbacks runs updateUI.
        this.fetchBankList();
        edtBankedDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The initial date is read before the calendar is reset below, so the dialog opens
                // on the last picked date, or today on first use.
                DatePickerDialog datePickerDialog = new DatePickerDialog(AgentBankDetailActivity.this, date, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH),
                        objCalendar.get(Calendar.DAY_OF_MONTH));
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String currentDate = dateFormat.format(new Date());
                // Resets the shared calendar's date to today while keeping its time of day, so
                // that setMaxDate blocks future days; a pick then overwrites the date through
                // onDateSet.
                objCalendar.set(Calendar.YEAR,Integer.parseInt(currentDate.split("-")[0]));
                objCalendar.set(Calendar.MONTH,(Integer.parseInt(currentDate.split("-")[1])-1));
                objCalendar.set(Calendar.DAY_OF_MONTH,Integer.parseInt(currentDate.split("-")[2]));
                datePickerDialog.getDatePicker().setMaxDate(objCalendar.getTimeInMillis());
                datePickerDialog.show();
            }
        });
        edtTransactionAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key submits like the button; returning false lets the keyboard still
                // run its default Done handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateAndSubmitBankDetails();
                    return false;
                }
                return false;
            }
        });
    }
    private Calendar objCalendar;

    private String strCurrencyTitle;
    /**
     * Copies the picked day into objCalendar, with the month zero-based as DatePicker gives it,
     * before updateLabel formats it.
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

    /**
     * Formats the same instant twice: dd-MM-yyyy HH:mm:ss for the user and yyyy-MM-dd HH:mm:ss for
     * the server.
     */
    private void updateLabel() {
        SimpleDateFormat objSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        edtBankedDate.setText(objSimpleDateFormat.format(objCalendar.getTime()));
        strSelectedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(objCalendar.getTime());
    }
    private void fetchBankList() {
        this.showProgressBar();
        Call<ResponseBody> call;
        AgentCallApi objAgentCallApi = RetrofitClient.getClient().create(AgentCallApi.class);
        call = objAgentCallApi.getBankList(objSharedPreferences.getString("api_token",""));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    hideProgressBar();
                    // The prompt entry always sits at index 0, so the list is never empty and
                    // spinner positions line up with list indices.
                    arrobjBankAccounts = new ArrayList<>();
                    arrobjBankAccounts.add(new BankAccount("Select Account Number"));
                    String strJsonResponse = Constant.getParseResponse(AgentBankDetailActivity.this, response);
                    JSONObject jsonResponse = new JSONObject(strJsonResponse);
                    // A reply with isSuccess false leaves only the prompt entry and shows no
                    // message.
                    if (jsonResponse.getBoolean("isSuccess")){
                        JSONArray jsonArray = jsonResponse.getJSONArray("bankAccountList");
                        for (int i=0;i<jsonArray.length();i++){
                            BankAccount bankAccount = new BankAccount();
                            bankAccount.setIntId(jsonArray.getJSONObject(i).getInt("bankId"));
                            bankAccount.setStrAccountNumber(jsonArray.getJSONObject(i).getString("accountNumber"));
                            bankAccount.setStrBankName(jsonArray.getJSONObject(i).getString("bankName"));
                            arrobjBankAccounts.add(bankAccount);
                        }
                    }
                    updateUI();


                } catch (JSONException objJSONException) {
                    objJSONException.printStackTrace();
                    hideProgressBar();
                    updateUI();
                    Toast.makeText(AgentBankDetailActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressBar();
                // On network failure the spinner still gets the prompt entry, so the account
                // lookups by selected position can still find that entry.
                arrobjBankAccounts = new ArrayList<>();
                arrobjBankAccounts.add(new BankAccount("Select Account Number"));
                updateUI();
                Toast.makeText(AgentBankDetailActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void updateUI() {
        // Builds a new adapter on each call. Choosing a row copies that account's bank name into
        // the read-only-style field, and this includes the prompt row.
        ArrayAdapter<BankAccount> dataAdapter = new ArrayAdapter<BankAccount>(this,android.R.layout.simple_spinner_item,arrobjBankAccounts);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAccountNumber.setAdapter(dataAdapter);
        spinnerAccountNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                edtBankName.setText(arrobjBankAccounts.get(i).getStrBankName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch anywhere hides the keyboard and clears focus from the root layout before
        // normal dispatch.
        Constant.hideSoftKeyboard(AgentBankDetailActivity.this);
        findViewById(R.id.relative_layout_bank_detail).clearFocus();
        return super.dispatchTouchEvent(ev); }

    @Override
    public void onClick(View v) {
        validateAndSubmitBankDetails();
    }

    private void validateAndSubmitBankDetails() {
        Constant.hideSoftKeyboard(AgentBankDetailActivity.this);
        findViewById(R.id.relative_layout_bank_detail).clearFocus();
        if (validateScreen()){
            if (Constant.isNetworkAvailable(AgentBankDetailActivity.this)){
                // The button stays disabled while the request is running, so a second tap cannot
                // send a duplicate. Each callback path below enables it again.
                btnSubmit.setEnabled(false);
                this.showProgressBar();

                try {
                    JSONObject jsonPrams = new JSONObject();
                    // The selected position indexes the list directly, which works because the
                    // adapter was built from this same list.
                    jsonPrams.put("bankName",arrobjBankAccounts.get(spinnerAccountNumber.getSelectedItemPosition()).getStrBankName());
                    jsonPrams.put("bankAccount",arrobjBankAccounts.get(spinnerAccountNumber.getSelectedItemPosition()).getIntId());
                    jsonPrams.put("branchName",edtBranchName.getText().toString());
                    // The amount is sent as the raw field text, already accepted by
                    // validateTransactionAmount.
                    jsonPrams.put("amount",edtTransactionAmount.getText().toString());
                    jsonPrams.put("bankedDate",strSelectedDate);
                    jsonPrams.put("officeBranchName",edtOfficeBranchName.getText().toString());
                    jsonPrams.put("transactionId",edtTransactionId.getText().toString());
                    jsonPrams.put("currencyId",arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getIntId());
                    jsonPrams.put("transactionType",spinnerTransactionType.getSelectedItem().toString());
                    System.out.println("Final Prams=>"+jsonPrams.toString());
                    AgentCallApi apiService = RetrofitClient.getClient().create(AgentCallApi.class);
                    MediaType MEDIA_TYPE = MediaType.parse("application/json");
                    RequestBody requestBodyParam = RequestBody.create(MEDIA_TYPE,jsonPrams.toString());
                    Call<ResponseBody> call = apiService.saveBankingDetails(objSharedPreferences.getString("api_token",""),requestBodyParam);
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                hideProgressBar();
                                String strJsonResponse = Constant.getParseResponse(AgentBankDetailActivity.this, response);
                                JSONObject jsonResponse = new JSONObject(strJsonResponse);
                                // Only a successful save clears the form; on failure the server's
                                // message is shown and the input stays for correction.
                                if (jsonResponse.getBoolean("isSuccess")){
                                    clearScreen();
                                    Toast.makeText(AgentBankDetailActivity.this, "Request saved successfully", Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(AgentBankDetailActivity.this,jsonResponse.getString("message"),Toast.LENGTH_LONG).show();
                                }
                                btnSubmit.setEnabled(true);
                            }catch (JSONException objJSONException){
                                objJSONException.printStackTrace();
                                hideProgressBar();
                                btnSubmit.setEnabled(true);
                                Toast.makeText(AgentBankDetailActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            hideProgressBar();
                            btnSubmit.setEnabled(true);
                            Toast.makeText(AgentBankDetailActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (JSONException objJSONException) {
                    objJSONException.printStackTrace();
                    hideProgressBar();
                    btnSubmit.setEnabled(true);
                }
            }else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(this, "Please fill required details", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean validateScreen() {
        // The checks are joined with &&, so they stop at the first failure: an empty date skips
        // the branch and amount checks, and their error hints are not shown. A transaction type
        // whose text contains "Transaction" counts as unchosen. Only a currency and an account
        // with positive ids pass.
        return edtBankedDate.getText().toString().trim().length()>0 && validateBranchName() && validateTransactionAmount() && !spinnerTransactionType.getSelectedItem().toString().contains("Transaction") && arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getIntId()>0 && arrobjBankAccounts.get(spinnerAccountNumber.getSelectedItemPosition()).getIntId()>0;
    }

    private boolean validateTransactionAmount() {
        // A leading dot such as ".5" is rejected and the field is cleared. Clearing fires the text
        // watcher, which reruns this check on the empty text.
        if (edtTransactionAmount.getText().toString().trim().startsWith(".")) {
            edtTransactionAmount.setText("");
            inputLayoutTransactionAmount.setError("Enter valid transaction amount.");
            return false;
        } else if (edtTransactionAmount.getText().toString().trim().length() > 0) {
            // For example, "0" or "0.00" gets the greater-than-zero error, while "12.5" passes and
            // removes the error.
            if (Float.parseFloat(edtTransactionAmount.getText().toString()) > 0) {
                inputLayoutTransactionAmount.setErrorEnabled(false);
                return true;
            } else {
                inputLayoutTransactionAmount.setError("Transaction amount should be greater than 0.");
                return false;
            }
        } else {
            inputLayoutTransactionAmount.setError("Enter valid transaction amount.");
            return false;
        }
    }

    /**
     * Whitespace alone counts as empty, so "   " fails.
     */
    private boolean validateBranchName() {
        if (edtBranchName.getText().toString().trim().length()>0){
            inputLayoutBranchName.setErrorEnabled(false);
            return true;
        }else{
            inputLayoutBranchName.setError("Enter valid branch name");
            return false;
        }
    }
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * Revalidates the field after every edit, so its error hint appears or clears while the
         * user types.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.edt_branch_name:
                    validateBranchName();
                    break;
                case R.id.edt_transaction_amount:
                    validateTransactionAmount();
                    break;
            }
        }
    }
    /**
     * The setText("") calls fire the watchers, which set error hints on the emptied fields. The
     * setErrorEnabled(false) calls after them remove those hints, so their order matters.
     * strSelectedDate keeps its value, but the empty date field blocks validateScreen until a new
     * date is picked.
     */
    private void clearScreen(){
        spinnerCurrency.setSelection(intSelectedCurrencyPosition);
        spinnerAccountNumber.setSelection(0);
        edtBankedDate.setText("");
        edtBankName.setText("");
        edtBranchName.setText("");
        edtTransactionId.setText("");
        edtOfficeBranchName.setText("");
        edtTransactionAmount.setText("");
        inputLayoutTransactionAmount.setErrorEnabled(false);
        inputLayoutBranchName.setErrorEnabled(false);
        Constant.hideSoftKeyboard(AgentBankDetailActivity.this);
        findViewById(R.id.relative_layout_bank_detail).clearFocus();
    }
    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }
    public void goToDashboard(View view) {
        Intent intDashboardIntent = new Intent(AgentBankDetailActivity.this, AgentDashboardActivity.class);
        // The two flags clear the task, so the dashboard becomes its only activity and Back cannot
        // return to this form.
        intDashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intDashboardIntent);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden and finish is called after the default back handling.
        super.onBackPressed();
        Constant.hideSoftKeyboard(AgentBankDetailActivity.this);
        finish();
    }
}
