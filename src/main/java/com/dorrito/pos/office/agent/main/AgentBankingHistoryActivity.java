/*
 * Shows an agent's banking history filtered by currency. onCreate builds a currency spinner from a
 * JSON array cached in shared preferences, preselects the company currency, and starts the first
 * fetch. fetchBankingHistory sends a Retrofit request and parses the reply into BankHistory
 * objects. Each outcome (success, rejected reply, parse error, failure, offline) replaces
 * arrobjBankHistories before updateUI switches between the list and the empty-state views.
 * callBankHistory holds the one request in flight, and a new currency choice cancels it.
 */
package com.dorrito.pos.office.agent.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.agent.adapter.AgentBankHistoryAdapter;
import com.dorrito.pos.office.agent.interfaces.AgentCallApi;
import com.dorrito.pos.office.model.BankHistory;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgentBankingHistoryActivity extends AppCompatActivity {

    private SharedPreferences objSharedPreferences;
    private LinearLayout linearLayoutHeader, linearLayoutStatus;
    private ListView listView;
    private TextView txtNoData;
    private RelativeLayout progressBarCenter;
    private List<BankHistory> arrobjBankHistories;

    private Spinner spinnerCurrency;
    private ArrayList<Common> arrobjCurrency;
    private int intSelectedCurrencyId;
    private String strCurrencyTitle;
    /**
     * Kept as a field so a later fetch can cancel a request that has not finished yet.
     */
    private Call<ResponseBody> callBankHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banking_history_agent);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        spinnerCurrency = findViewById(R.id.spinner_currency);
        listView = findViewById(R.id.listview_banking_history);
        txtNoData = findViewById(R.id.txt_no_data_bank_details);
        linearLayoutHeader = findViewById(R.id.linear_layout_bank_details);
        linearLayoutStatus = findViewById(R.id.linear_layout_pending_status);

        // Defaults to the first spinner entry when no cached currency id matches the company id;
        // strCurrencyTitle then stays unset.
        int pos = 0;

        try {
            // Falls back to 0 when no company currency id has been stored.
            intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id",0);
            arrobjCurrency = new ArrayList<Common>();
            // If the cached text is not a valid JSON array, the catch below leaves arrobjCurrency
            // holding only the entries added before the failure.
            JSONArray jsonArray = new JSONArray(objSharedPreferences.getString("currency_detail",""));
            for (int i = 0; i < jsonArray.length(); i++) {
                Common obj = new Common();
                obj.setIntId(jsonArray.getJSONObject(i).getInt("id"));
                obj.setStrName(jsonArray.getJSONObject(i).getString("code"));

                // Example: cached ids [3, 7] with company id 7 give pos = 1, and the title becomes
                // the second entry's code.
                if(jsonArray.getJSONObject(i).getInt("id") == intSelectedCurrencyId){
                    pos = i;
                    strCurrencyTitle = jsonArray.getJSONObject(i).getString("code");
                }
                arrobjCurrency.add(obj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The spinner's items are the same list that onItemSelected indexes into, so position i
        // always maps to arrobjCurrency.get(i).
        ArrayAdapter<Common> dataAdapter = new ArrayAdapter<Common>(this,
                android.R.layout.simple_spinner_item, arrobjCurrency);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(dataAdapter);
        spinnerCurrency.setSelection(pos);

        if (Constant.isNetworkAvailable(this)) {
            fetchBankingHistory();
        } else {
            // Offline, no request is made; an empty list makes updateUI show the no-data state.
            arrobjBankHistories = new ArrayList<BankHistory>();
            updateUI();
        }

        spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                intSelectedCurrencyId = arrobjCurrency.get(i).getIntId();
                strCurrencyTitle = arrobjCurrency.get(i).getStrName();
                // Every fetch reads intSelectedCurrencyId, so the id must be updated before this
                // call.
                fetchBankingHistory();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void fetchBankingHistory() {
        // The progress bar stays visible until a response, a parse error or a non-cancel failure
        // hides it.
        showProgressBar();
        AgentCallApi agentCallApi = RetrofitClient.getClient().create(AgentCallApi.class);
        // Cancelling the previous call means only the latest currency's reply can update the list.
        // The cancelled call ends in onFailure, which returns early.
        if (callBankHistory != null) callBankHistory.cancel();
        callBankHistory = agentCallApi.getBankingHistory(
                objSharedPreferences.getString("api_token",""),
                intSelectedCurrencyId,
                "","","",""
        );
        callBankHistory.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResponse = Constant.getParseResponse(AgentBankingHistoryActivity.this, response);
                try {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    // The list is reset before isSuccess is checked, so a reply with isSuccess
                    // false yields an empty list and the no-data view.
                    arrobjBankHistories = new ArrayList<BankHistory>();

                    // A missing isSuccess key throws JSONException and leads to the same empty
                    // state as a parse error.
                    if (jsonObject.getBoolean("isSuccess")) {

                        JSONArray array = jsonObject.getJSONArray("bankingHistory");
                        // Every key read below must be present in each entry. A missing one
                        // throws, and the catch shows the empty state.
                        for (int i = 0; i < array.length(); i++) {

                            BankHistory bankHistoryObj = new BankHistory();

                            bankHistoryObj.setStrApprovedBy(array.getJSONObject(i).getString("approvalByUser"));
                            bankHistoryObj.setStrGeneratedBy(array.getJSONObject(i).getString("generatedBy"));
                            bankHistoryObj.setStrBankName(array.getJSONObject(i).getString("bankName"));
                            bankHistoryObj.setStrAccountNumber(array.getJSONObject(i).getString("bankAccount"));
                            bankHistoryObj.setStrBranchName(array.getJSONObject(i).getString("branchName"));
                            bankHistoryObj.setStrOfficeBranchName(array.getJSONObject(i).getString("officeBranchName"));
                            bankHistoryObj.setStrTransactionId(array.getJSONObject(i).getString("transactionId"));
                            bankHistoryObj.setStrCreatedDate(array.getJSONObject(i).getString("createdDate"));
                            bankHistoryObj.setStrAmount(array.getJSONObject(i).getString("amount"));
                            bankHistoryObj.setStrBankedDate(array.getJSONObject(i).getString("bankedDate"));
                            bankHistoryObj.setStrCurrencyCode(array.getJSONObject(i).getString("currencyCode"));
                            bankHistoryObj.setStrStatus(array.getJSONObject(i).getString("approvalStatus"));
                            arrobjBankHistories.add(bankHistoryObj);
                        }
                    }
                    // The list is rebuilt before the progress bar is hidden, in both this path and
                    // the catch.
                    updateUI();
                    hideProgressBar();
                } catch (JSONException e) {
                    e.printStackTrace();
                    arrobjBankHistories = new ArrayList<BankHistory>();
                    updateUI();
                    hideProgressBar();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A cancelled call was replaced by a newer one, so leaving the progress bar and
                // list alone keeps the newer request's spinner on screen.
                if (call.isCanceled()) return;
                hideProgressBar();
                arrobjBankHistories = new ArrayList<BankHistory>();
                updateUI();
            }
        });
    }

    private void updateUI() {
        // Requires arrobjBankHistories to be non-null; every caller assigns it first.
        if (arrobjBankHistories.size() > 0) {
            txtNoData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            linearLayoutStatus.setVisibility(View.VISIBLE);

            // A new adapter is built on every update over the freshly parsed list, using the
            // cash_transfer_item row layout.
            AgentBankHistoryAdapter agentBankHistoryAdapter =
                    new AgentBankHistoryAdapter(this, R.layout.cash_transfer_item, arrobjBankHistories);
            listView.setAdapter(agentBankHistoryAdapter);
        } else {
            txtNoData.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.GONE);
            linearLayoutStatus.setVisibility(View.GONE);
        }
    }

    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    public void backToPreviousPage(View v) {
        onBackPressed();
    }

    public void goToDashboard(View v) {
        Intent intent = new Intent(this, AgentDashboardActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the current task, so the dashboard becomes the
        // root and Back cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
