/*
 * Records a bank deposit for the office. onCreate wires the form, fills the currency spinner from
 * the stored currency list with the company currency preselected, and starts fetchBankList, which
 * fills the account spinner from the server with a prompt entry at index 0. The date picker writes
 * two copies of the chosen date: one for display and strSelectedDate for the request. Submit runs
 * validateAndSubmitBankDetails, which checks the fields, posts the deposit as JSON and, on
 * success, calls clearScreen so the form can take the next entry. The account spinner, the
 * bank-name field and arrobjBankAccounts share indices, so the list and its adapter are always
 * replaced together.
 */
package com.dorrito.pos.office.main;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.BankAccount;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

/**
 * Office form that records a bank deposit (account, banked date, branch, transaction and amount)
 * for approval; the records then show in BankingHistoryActivity.
 */
public class BankDetailActivity extends AppCompatActivity {

    private View progressBarCenter;
    private Spinner spinnerTransactionType, spinnerAccountNumber, spinnerCurrency;
    private EditText edtBankedDate, edtBankName, edtBranchName, edtOfficeBranchName, edtTransactionId, edtTransactionAmount;
    private Button btnSubmit;
    /**
     * Currencies from the "currency_detail" preference, in stored order. Spinner positions index
     * straight into this list.
     */
    private ArrayList<Common> arrobjCurrency = new ArrayList<>();
    /**
     * Accounts shown in the account spinner, with the prompt entry at index 0. Each fetchBankList
     * response replaces the whole list.
     */
    private ArrayList<BankAccount> arrobjBankAccounts = new ArrayList<>();
    /**
     * Request form of the banked date (yyyy-MM-dd HH:mm:ss). Empty means no date has been picked
     * yet, which blocks submission.
     */
    private String strSelectedDate = "";
    /**
     * Holds the picked date, and the picker opens at its current value. Its time of day stays the
     * moment this field was created, because onDateSet sets only year, month and day.
     */
    private Calendar objCalendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_detail);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        spinnerTransactionType = findViewById(R.id.spinner_transaction_type);
        spinnerAccountNumber = findViewById(R.id.spinner_account_number);
        spinnerCurrency = findViewById(R.id.spinner_currency_bank_details);
        edtBankedDate = findViewById(R.id.edt_banked_date);
        edtBankName = findViewById(R.id.edt_bank_name);
        edtBranchName = findViewById(R.id.edt_branch_name);
        edtOfficeBranchName = findViewById(R.id.edt_office_branch_name);
        edtTransactionId = findViewById(R.id.edt_transaction_id);
        edtTransactionAmount = findViewById(R.id.edt_transaction_amount);
        btnSubmit = findViewById(R.id.btn_submit_bank_details);

        // If no company currency is stored and no entry matches, position 0 is left selected.
        int intCurrencyId = getSharedPreferences("pos_office_preferences", MODE_PRIVATE).getInt("company_currency_id", 0);
        int intPosition = 0;
        try {
            JSONArray jsonArray = new JSONArray(getSharedPreferences("pos_office_preferences", MODE_PRIVATE).getString("currency_detail", ""));
            for (int i = 0; i < jsonArray.length(); i++) {
                Common objCommon = new Common();
                objCommon.setIntId(jsonArray.getJSONObject(i).getInt("id"));
                objCommon.setStrName(jsonArray.getJSONObject(i).getString("code"));
                // The last entry whose id equals the company currency wins. For ids 3, 7, 9 and
                // company currency 7, position 1 is selected.
                if (objCommon.getIntId() == intCurrencyId) intPosition = i;
                arrobjCurrency.add(objCommon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        spinnerCurrency.setAdapter(getSpinnerAdapter(arrobjCurrency));
        spinnerCurrency.setSelection(intPosition);

        edtBankedDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog objDatePickerDialog = new DatePickerDialog(BankDetailActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based like Calendar.MONTH, so it passes straight
                        // through. Hour, minute and second keep their earlier values.
                        objCalendar.set(year, monthOfYear, dayOfMonth);
                        // The display uses day-first order while the next line stores year-first
                        // for the server. Both read the same Calendar, so they always agree.
                        edtBankedDate.setText(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(objCalendar.getTime()));
                        strSelectedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(objCalendar.getTime());
                    }
                }, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DAY_OF_MONTH));
                // No banking in the future.
                objDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                objDatePickerDialog.show();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmitBankDetails();
            }
        });
        // Until this answer arrives the account spinner has no adapter; its position is then -1,
        // and validation rejects it.
        fetchBankList();
    }

    /**
     * Generic so that one helper serves both Common currencies and BankAccount entries. Each row
     * shows the item's toString text.
     */
    private <T> ArrayAdapter<T> getSpinnerAdapter(List<T> arrobjItems) {
        ArrayAdapter<T> objAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrobjItems);
        objAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return objAdapter;
    }

    private void fetchBankList() {
        progressBarCenter.setVisibility(View.VISIBLE);
        RetrofitClient.getClient().create(CallApi.class).getBankList(Constant.getApiHeader(this)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBarCenter.setVisibility(View.GONE);
                // A fresh list with the prompt at index 0 keeps index 0 meaning "nothing picked",
                // which validation rejects with its position <= 0 test.
                arrobjBankAccounts = new ArrayList<>();
                arrobjBankAccounts.add(new BankAccount("Select Account Number"));
                try {
                    // If isSuccess is false, the spinner gets only the prompt. A JSON error
                    // partway through keeps the accounts read so far, and the spinner is still
                    // refreshed below.
                    JSONObject jsonResponse = new JSONObject(Constant.getParseResponse(BankDetailActivity.this, response));
                    if (jsonResponse.getBoolean("isSuccess")) {
                        JSONArray jsonArray = jsonResponse.getJSONArray("bankAccountList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            BankAccount objBankAccount = new BankAccount();
                            objBankAccount.setIntId(jsonArray.getJSONObject(i).getInt("bankId"));
                            objBankAccount.setStrAccountNumber(jsonArray.getJSONObject(i).getString("accountNumber"));
                            objBankAccount.setStrBankName(jsonArray.getJSONObject(i).getString("bankName"));
                            arrobjBankAccounts.add(objBankAccount);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(BankDetailActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
                updateAccountSpinner();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On failure the adapter is never set, so the account spinner stays empty and
                // submission is refused.
                progressBarCenter.setVisibility(View.GONE);
                Toast.makeText(BankDetailActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateAccountSpinner() {
        spinnerAccountNumber.setAdapter(getSpinnerAdapter(arrobjBankAccounts));
        // Position i of the spinner is position i of arrobjBankAccounts, because the adapter above
        // wraps that same list.
        spinnerAccountNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // The bank name follows the chosen account.
                edtBankName.setText(arrobjBankAccounts.get(i).getStrBankName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Checks run in a fixed order: field errors, then the combined required-fields test, then
     * connectivity, and only then the request.
     */
    private void validateAndSubmitBankDetails() {
        Constant.hideSoftKeyboard(this);
        String strAmount = edtTransactionAmount.getText().toString().trim();
        // A leading dot is rejected before parsing, and the && chain parses only non-empty text.
        // "0.00" fails the > 0 test, while "12.50" passes.
        boolean boolAmountValid = strAmount.length() > 0 && !strAmount.startsWith(".") && Float.parseFloat(strAmount) > 0;
        boolean boolBranchValid = edtBranchName.getText().toString().trim().length() > 0;
        // Both setError calls run independently, so amount and branch errors show together rather
        // than one at a time.
        if (!boolAmountValid) edtTransactionAmount.setError("Enter valid transaction amount.");
        if (!boolBranchValid) edtBranchName.setError("Enter valid branch name");
        // Transaction type and account need a position above 0, so their prompt or an empty
        // spinner (-1) fails. The selected currency needs an id above 0; isEmpty is tested first,
        // so get() is never reached on an empty list.
        if (strSelectedDate.length() == 0 || !boolBranchValid || !boolAmountValid
                || spinnerTransactionType.getSelectedItemPosition() <= 0 || spinnerAccountNumber.getSelectedItemPosition() <= 0
                || arrobjCurrency.isEmpty() || arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getIntId() <= 0) {
            Toast.makeText(this, "Please fill required details", Toast.LENGTH_SHORT).show();
        } else if (!Constant.isNetworkAvailable(this)) {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // The position was already checked to be above 0, so this is a real account and
                // never the prompt.
                BankAccount objBankAccount = arrobjBankAccounts.get(spinnerAccountNumber.getSelectedItemPosition());
                // bankAccount carries the account's id, not its number. amount is sent as the
                // trimmed text, and transactionType as the spinner's shown text.
                JSONObject jsonParams = new JSONObject()
                        .put("bankName", objBankAccount.getStrBankName())
                        .put("bankAccount", objBankAccount.getIntId())
                        .put("branchName", edtBranchName.getText().toString())
                        .put("amount", strAmount)
                        .put("bankedDate", strSelectedDate)
                        .put("officeBranchName", edtOfficeBranchName.getText().toString())
                        .put("transactionId", edtTransactionId.getText().toString())
                        .put("currencyId", arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getIntId())
                        .put("transactionType", spinnerTransactionType.getSelectedItem().toString());
                System.out.println("Final Params=>" + jsonParams.toString());
                // The button stays disabled until either callback runs, so one tap sends one
                // request.
                btnSubmit.setEnabled(false);
                progressBarCenter.setVisibility(View.VISIBLE);
                RequestBody objBody = RequestBody.create(MediaType.parse("application/json"), jsonParams.toString());
                RetrofitClient.getClient().create(CallApi.class).saveBankingDetails(Constant.getApiHeader(this), objBody).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressBarCenter.setVisibility(View.GONE);
                        btnSubmit.setEnabled(true);
                        try {
                            JSONObject jsonResponse = new JSONObject(Constant.getParseResponse(BankDetailActivity.this, response));
                            if (jsonResponse.getBoolean("isSuccess")) {
                                Toast.makeText(BankDetailActivity.this, "Request saved successfully", Toast.LENGTH_SHORT).show();
                                // The form is cleared only on success. On a server refusal it
                                // keeps its values so the user can correct them and resend.
                                clearScreen();
                            } else {
                                Toast.makeText(BankDetailActivity.this, jsonResponse.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(BankDetailActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressBarCenter.setVisibility(View.GONE);
                        btnSubmit.setEnabled(true);
                        Toast.makeText(BankDetailActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties strSelectedDate, so the next deposit needs a new date. The currency selection and
     * objCalendar are kept, so the picker reopens at the last chosen date.
     */
    private void clearScreen() {
        spinnerAccountNumber.setSelection(0);
        spinnerTransactionType.setSelection(0);
        strSelectedDate = "";
        edtBankedDate.setText("");
        edtBankName.setText("");
        edtBranchName.setText("");
        edtTransactionId.setText("");
        edtOfficeBranchName.setText("");
        edtTransactionAmount.setText("");
    }

    /**
     * Takes a View so it can be bound as a click handler, and behaves like the back key.
     */
    public void backToPreviousPage(View view) {
        onBackPressed();
    }
}
