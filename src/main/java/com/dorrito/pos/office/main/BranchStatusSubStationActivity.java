/*
 * Shows the substations of one branch status report in a list. The report and a currency name
 * arrive as intent extras from the calling screen. The report's substation list feeds a
 * BranchStatusRecyclerAdapter; when the list is empty, a "no data" text replaces the list.
 * Navigation can return to the previous screen or reset to the dashboard.
 */
package com.dorrito.pos.office.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.BranchStatusRecyclerAdapter;
import com.dorrito.pos.office.model.BranchStatusReport;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class BranchStatusSubStationActivity extends AppCompatActivity {


    private String strCurrencyTitle;
    private SharedPreferences objSharedPreferences;
    private TextView txtNoData;

    /**
     * Deserialised from the "branch_report" extra; the caller must supply it, because onCreate
     * reads its substations right away.
     */
    private BranchStatusReport objBranchStatusReport;
    private BranchStatusRecyclerAdapter objBranchStatusRecyclerAdapter;
    private ArrayList<BranchStatusReport> arrobjBranchStatusReports;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerViewReport;
    private RelativeLayout progressBarCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_status_sub_station);

        objBranchStatusReport = (BranchStatusReport) getIntent().getSerializableExtra("branch_report");
        // Passed unchanged to the adapter for labelling amounts.
        strCurrencyTitle = getIntent().getStringExtra("currencyName");

        recyclerViewReport = findViewById(R.id.recycler_view_branch_status_substation_report);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        txtNoData = findViewById(R.id.txt_no_data_branch_status_substation);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewReport.setLayoutManager(linearLayoutManager);

        arrobjBranchStatusReports = objBranchStatusReport.getArrobjSubStations();

        // A non-empty list shows the recycler and hides the text; an empty one does the reverse,
        // so exactly one of the two is visible.
        if(arrobjBranchStatusReports.size() > 0){

            recyclerViewReport.setVisibility(View.VISIBLE);
            txtNoData.setVisibility(View.GONE);
            objBranchStatusRecyclerAdapter = new BranchStatusRecyclerAdapter(BranchStatusSubStationActivity.this, arrobjBranchStatusReports, strCurrencyTitle, false);
            recyclerViewReport.setAdapter(objBranchStatusRecyclerAdapter);

        }else{

            txtNoData.setVisibility(View.VISIBLE);
            recyclerViewReport.setVisibility(View.GONE);
        }
    }

    public void goToDashboard(View view){

        Intent intent = new Intent(BranchStatusSubStationActivity.this, DashboardActivity.class);
        // NEW_TASK with CLEAR_TASK discards the whole back stack, so the dashboard becomes the
        // root of a fresh task and Back from it leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Bound from the layout; it behaves the same as the hardware Back key.
     */
    public void backToPreviousPage(View view){

        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }



}
