/*
 * Shows today's branch status report in the company currency. onCreate looks up that currency's
 * code for the headings, then posts today's date as both start and end, together with the currency
 * id. On the answer, readBranches turns "data" into a tree of BranchStatusReport objects, and
 * showBranches shows that list or, when no branch came back, the no-data text. A JSON error in the
 * answer ends in a toast with nothing shown.
 */
package com.dorrito.pos.office.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.BranchStatusRecyclerAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.BranchStatusReport;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Branch status report: today's figures of each main branch in the company currency; a branch
 * opens its sub-stations (BranchStatusSubStationActivity).
 */
public class BranchStatusActivity extends AppCompatActivity {

    /**
     * Opened once in onCreate; it holds the company currency id and the stored currency list.
     */
    private SharedPreferences objSharedPreferences;
    /**
     * Code of the company currency. It stays null when no stored currency has that id.
     */
    private String strCurrencyTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_status);
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        ((RecyclerView) findViewById(R.id.recycler_view_branch_status_report)).setLayoutManager(new LinearLayoutManager(this));
        int intCurrencyId = objSharedPreferences.getInt("company_currency_id", 0);
        try {
            // Defaults to "[]", so a missing list means no match rather than a parse error.
            JSONArray arrobjCurrencies = new JSONArray(objSharedPreferences.getString("currency_detail", "[]"));
            for (int i = 0; i < arrobjCurrencies.length(); i++)
                if (arrobjCurrencies.getJSONObject(i).getInt("id") == intCurrencyId) strCurrencyTitle = arrobjCurrencies.getJSONObject(i).getString("code");
            // Uses the device's clock and time zone. The same string bounds both ends, so the
            // report covers a single day.
            String strToday = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            JSONObject objParams = new JSONObject().put("start", strToday).put("end", strToday).put("currencyId", intCurrencyId);
            findViewById(R.id.progress_bar_center).setVisibility(View.VISIBLE);
            // The request is sent only if building the currency title and the parameters above did
            // not throw.
            RetrofitClient.getClient().create(CallApi.class).getBranchStatusReport(Constant.getApiHeader(this),
                    RequestBody.create(MediaType.parse("application/json"), objParams.toString())).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    findViewById(R.id.progress_bar_center).setVisibility(View.GONE);
                    try {
                        // A response without "data", or any row missing a key, throws into the
                        // catch and shows the toast.
                        showBranches(readBranches(new JSONObject(Constant.getParseResponse(BranchStatusActivity.this, response)).getJSONArray("data")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(BranchStatusActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    findViewById(R.id.progress_bar_center).setVisibility(View.GONE);
                    Toast.makeText(BranchStatusActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The branches of the answer, each with its sub-stations (never null). */
    private ArrayList<BranchStatusReport> readBranches(JSONArray arrobjData) throws JSONException {
        ArrayList<BranchStatusReport> arrobjBranches = new ArrayList<>();
        for (int i = 0; i < arrobjData.length(); i++) {
            JSONObject objData = arrobjData.getJSONObject(i);
            BranchStatusReport objBranch = new BranchStatusReport();
            objBranch.setIntId(objData.getInt("id"));
            objBranch.setStrBranchName(objData.getString("branchName"));
            objBranch.setStrTicketSales(objData.getString("ticketSales"));
            objBranch.setIntTicketCount(objData.getInt("ticketCount"));
            objBranch.setStrParcelSales(objData.getString("parcelSales"));
            objBranch.setIntParcelCount(objData.getInt("parcelCount"));
            objBranch.setStrTotalSales(objData.getString("totalSales"));
            objBranch.setStrExpenses(objData.getString("expenses"));
            objBranch.setStrMpesa(objData.getString("mpesa"));
            objBranch.setStrPDQ(objData.getString("pdq"));
            objBranch.setStrCorporate(objData.getString("corporate"));
            objBranch.setStrNetCollection(objData.getString("netCollection"));
            objBranch.setStrOutStanding(objData.getString("outstanding"));
            // Recursive: each sub-station is read with the same keys, its own "subStations" array
            // included, so every level must carry that array. The depth follows the data.
            objBranch.setArrobjSubStations(readBranches(objData.getJSONArray("subStations")));
            arrobjBranches.add(objBranch);
        }
        return arrobjBranches;
    }

    private void showBranches(ArrayList<BranchStatusReport> arrobjBranches) {
        RecyclerView objList = findViewById(R.id.recycler_view_branch_status_report);
        TextView txtNoData = findViewById(R.id.txt_no_data_branch_status);
        // Visibility flips on emptiness, and the adapter is still set, so an empty answer replaces
        // any earlier list.
        txtNoData.setVisibility(arrobjBranches.isEmpty() ? View.VISIBLE : View.GONE);
        objList.setVisibility(arrobjBranches.isEmpty() ? View.GONE : View.VISIBLE);
        objList.setAdapter(new BranchStatusRecyclerAdapter(this, arrobjBranches, strCurrencyTitle, true));
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }
}
