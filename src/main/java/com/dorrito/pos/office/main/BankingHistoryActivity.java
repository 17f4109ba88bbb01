/*
 * Lists banking history for one currency. onCreate builds the currency spinner from the stored
 * currency list with the company currency preselected, then fetches at once, or shows the empty
 * state when offline. Each spinner pick sets intSelectedCurrencyId and fetches again.
 * fetchBankingHistory keeps the in-flight call in callBankHistory and cancels it before starting
 * another, so only the newest answer reaches updateUI, which switches between the list with its
 * header and status rows and the no-data text.
 */
package com.dorrito.pos.office.main;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.BankHistoryAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.BankHistory;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Office banking history for the currency picked in the spinner; rows open BankHistoryAdapter's
 * detail dialog, where pending records can be accepted or rejected.
 */
public class BankingHistoryActivity extends AppCompatActivity {

    private View progressBarCenter, txtNoData, linearLayoutHeader, linearLayoutStatus;
    private ListView listView;
    private ArrayList<Common> arrobjCurrency;
    /**
     * Currency sent with each history request. It starts as the company currency and is replaced
     * by each spinner pick.
     */
    private int intSelectedCurrencyId;
    /**
     * The last request issued, kept so the next fetch can cancel it.
     */
    private Call<ResponseBody> callBankHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banking_history);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        listView = findViewById(R.id.listview_banking_history);
        txtNoData = findViewById(R.id.txt_no_data_bank_details);
        linearLayoutHeader = findViewById(R.id.linear_layout_bank_details);
        linearLayoutStatus = findViewById(R.id.linear_layout_pending_status);
        Spinner spinnerCurrency = findViewById(R.id.spinner_currency);

        intSelectedCurrencyId = getSharedPreferences("pos_office_preferences", MODE_PRIVATE).getInt("company_currency_id", 0);
        arrobjCurrency = new ArrayList<>();
        int intPosition = 0;
        try {
            JSONArray jsonArray = new JSONArray(getSharedPreferences("pos_office_preferences", MODE_PRIVATE).getString("currency_detail", ""));
            for (int i = 0; i < jsonArray.length(); i++) {
                Common objCommon = new Common();
                objCommon.setIntId(jsonArray.getJSONObject(i).getInt("id"));
                objCommon.setStrName(jsonArray.getJSONObject(i).getString("code"));
                // With no matching id the first currency stays selected, while
                // intSelectedCurrencyId keeps the company value until the spinner reports a pick.
                if (objCommon.getIntId() == intSelectedCurrencyId) intPosition = i;
                arrobjCurrency.add(objCommon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayAdapter<Common> objCurrencyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrobjCurrency);
        objCurrencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(objCurrencyAdapter);
        spinnerCurrency.setSelection(intPosition);

        if (Constant.isNetworkAvailable(this)) {
            fetchBankingHistory();
        } else {
            // No request is made while offline; the empty list brings up the no-data text.
            updateUI(new ArrayList<BankHistory>());
        }

        // Set after setSelection. A spinner reports its initial selection once laid out, so this
        // can fetch the same currency a second time; the cancel in fetchBankingHistory then drops
        // the first request.
        spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                intSelectedCurrencyId = arrobjCurrency.get(i).getIntId();
                fetchBankingHistory();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void fetchBankingHistory() {
        showProgressBar();
        // Retrofit reports a cancelled call through onFailure, which returns early below.
        if (callBankHistory != null) callBankHistory.cancel();
        // Only the currency is set; the five other arguments are passed empty.
        callBankHistory = RetrofitClient.getClient().create(CallApi.class).getBankingHistory(Constant.getApiHeader(this), intSelectedCurrencyId,
                "", "", "", "", "");
        callBankHistory.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject(Constant.getParseResponse(BankingHistoryActivity.this, response));
                    ArrayList<BankHistory> arrobjBankHistories = new ArrayList<>();
                    // When isSuccess is false, the result is an empty list and the no-data text,
                    // not an error message.
                    if (jsonObject.getBoolean("isSuccess")) {
                        JSONArray array = jsonObject.getJSONArray("bankingHistory");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject objRow = array.getJSONObject(i);
                            BankHistory objBankHistory = new BankHistory();
                            // Every key is read strictly, so one row missing a key throws, and the
                            // catch below shows the whole list as empty.
                            objBankHistory.setIntId(objRow.getInt("id"));
                            objBankHistory.setStrApprovedBy(objRow.getString("approvalByUser"));
                            objBankHistory.setStrGeneratedBy(objRow.getString("generatedBy"));
                            objBankHistory.setStrBankName(objRow.getString("bankName"));
                            objBankHistory.setStrAccountNumber(objRow.getString("bankAccount"));
                            objBankHistory.setStrBranchName(objRow.getString("branchName"));
                            objBankHistory.setStrOfficeBranchName(objRow.getString("officeBranchName"));
                            objBankHistory.setStrTransactionId(objRow.getString("transactionId"));
                            objBankHistory.setStrCreatedDate(objRow.getString("createdDate"));
                            objBankHistory.setStrAmount(objRow.getString("amount"));
                            objBankHistory.setStrBankedDate(objRow.getString("bankedDate"));
                            objBankHistory.setStrCurrencyCode(objRow.getString("currencyCode"));
                            objBankHistory.setStrStatus(objRow.getString("approvalStatus"));
                            arrobjBankHistories.add(objBankHistory);
                        }
                    }
                    updateUI(arrobjBankHistories);
                } catch (JSONException e) {
                    e.printStackTrace();
                    updateUI(new ArrayList<BankHistory>());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A cancelled call means a newer fetch is running. Hiding the progress bar or
                // blanking the list here would override that fetch's display.
                if (call.isCanceled()) return;
                hideProgressBar();
                updateUI(new ArrayList<BankHistory>());
            }
        });
    }

    private void updateUI(ArrayList<BankHistory> arrobjBankHistories) {
        // The header and status rows show only with the list, so the no-data text always stands
        // alone.
        boolean boolHasRows = arrobjBankHistories.size() > 0;
        txtNoData.setVisibility(boolHasRows ? View.GONE : View.VISIBLE);
        listView.setVisibility(boolHasRows ? View.VISIBLE : View.GONE);
        linearLayoutHeader.setVisibility(boolHasRows ? View.VISIBLE : View.GONE);
        linearLayoutStatus.setVisibility(boolHasRows ? View.VISIBLE : View.GONE);
        // The adapter is replaced even for an empty list, so rows from the previous currency are
        // not kept.
        listView.setAdapter(new BankHistoryAdapter(this, R.layout.cash_transfer_item, arrobjBankHistories));
    }

    public void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }
}
