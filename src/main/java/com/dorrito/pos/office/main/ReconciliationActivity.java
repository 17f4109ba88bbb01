/*
 * Works out which of four report buttons to show from the saved designation and permission list,
 * then opens the matching report activity on a tap. Four designations start with all three report
 * flags set; any other user gets a flag only from a matching permission entry whose value is above
 * zero. The branch status button depends on designation alone. A missing or malformed permission
 * list is caught, leaving the flags as the designation set them.
 */
package com.dorrito.pos.office.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Menu behind the dashboard's reconciliation tile: user status, sales summary and vehicle
 * collection reports. Each button follows the permission that keeps the tile visible on the
 * dashboard; directors, general managers, accountants and auditors see all three, and the branch
 * status report.
 */
public class ReconciliationActivity extends AppCompatActivity implements View.OnClickListener {

    private SharedPreferences objSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reconciliation);
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);

        String strDesignation = objSharedPreferences.getString("user_designation", "");
        // Compared ignoring case, so "Director" also matches; a designation that was never saved
        // reads as "" and matches none.
        boolean boolDirector = strDesignation.equalsIgnoreCase("director") || strDesignation.equalsIgnoreCase("generalManager")
                || strDesignation.equalsIgnoreCase("accountant") || strDesignation.equalsIgnoreCase("auditor");
        // Permissions below can only turn a flag on, so these designations always keep all three
        // buttons.
        boolean boolViewUser = boolDirector, boolViewSalesReport = boolDirector, boolViewVehicleCollection = boolDirector;
        try {
            // Same matching as DashboardActivity.fetchPermissionList.
            JSONArray arrPermission = new JSONArray(objSharedPreferences.getString("permission_list", ""));
            for (int index = 0; index < arrPermission.length(); index++) {
                String strPackage = arrPermission.getJSONObject(index).getString("package");
                String strPermission = arrPermission.getJSONObject(index).getString("permissionName");
                // Only entries whose value is positive grant anything; an entry lacking "value"
                // throws and ends the loop.
                if (arrPermission.getJSONObject(index).getInt("value") > 0) {
                    // contains matches substrings, so a package "userStatusReport" with permission
                    // "viewAll" also grants this flag.
                    if (strPackage.contains("userStatus") && strPermission.contains("view")) boolViewUser = true;
                    if (strPackage.contains("Sales Report") && strPermission.contains("index")) boolViewSalesReport = true;
                    if (strPackage.contains("Collection Report") && strPermission.contains("vehicleCollection")) boolViewVehicleCollection = true;
                }
            }
        } catch (JSONException e) {
            // An exception partway through keeps the flags set by earlier entries.
            e.printStackTrace();
        }

        findViewById(R.id.btn_user_status_report).setVisibility(boolViewUser ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_sales_summary).setVisibility(boolViewSalesReport ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_vehicle_report).setVisibility(boolViewVehicleCollection ? View.VISIBLE : View.GONE);
        // Listeners are set on hidden buttons too; GONE buttons cannot be tapped, so onClick only
        // sees visible ones.
        findViewById(R.id.btn_user_status_report).setOnClickListener(this);
        findViewById(R.id.btn_sales_summary).setOnClickListener(this);
        findViewById(R.id.btn_vehicle_report).setOnClickListener(this);
        // Branch status covers every branch: for the designations that see all the reports.
        findViewById(R.id.btn_branch_status_report).setVisibility(boolDirector ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_branch_status_report).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_user_status_report:
                startActivity(new Intent(this, UserStatusReportActivity.class));
                break;
            case R.id.btn_sales_summary:
                startActivity(new Intent(this, SalesSummaryActivity.class));
                break;
            case R.id.btn_vehicle_report:
                startActivity(new Intent(this, VehicleReportActivity.class));
                break;
            case R.id.btn_branch_status_report:
                startActivity(new Intent(this, BranchStatusActivity.class));
                break;
        }
    }

    /**
     * Takes a View so it fits the click-handler signature; it acts like the system back.
     */
    public void backToPreviousPage(View view) {
        onBackPressed();
    }
}
