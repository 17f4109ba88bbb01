/*
 * Shows the banking menu and sends each button tap to its banking screen. The layout is set first
 * because init looks up the views. init reads two shared-preference values, the permission list
 * and the shuttle flag, to decide whether the bus-owner cash buttons show. onClick then maps each
 * button id to the activity it starts.
 */
package com.dorrito.pos.office.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;

import org.json.JSONArray;
import org.json.JSONException;

public class BankOperationActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btnBankDetails, btnBankingHistory, btnCashTransfer, btnBusOwnerCashTransfer, btnBusOwnerCashHistory;
    /**
     * Becomes true only when at least one permission entry grants bus-owner cash forwarding. It is
     * reset to false at the start of every init call.
     */
    private boolean boolBusCashForward = false;
    private SharedPreferences objSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_operation);
        // Must be assigned before init runs, because init reads permission_list and is_shuttle
        // from this preferences file.
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        init();
    }

    private void init() {
        boolBusCashForward = false;
        try {
            // permission_list holds a JSON array of objects, and each object must have the keys
            // package, permissionName and value.
            JSONArray permissionNameArr = new JSONArray(objSharedPreferences.getString("permission_list", ""));
            for (int i = 0; i < permissionNameArr.length(); i++) {
                // All three tests use substring or numeric checks. For example, an entry with
                // package "Bus Owner CashForward", permissionName "cashForward" and value 1 sets
                // the flag, while the same entry with value 0 does not. A later entry that doesn't
                // match never clears the flag.
                if (permissionNameArr.getJSONObject(i).getString("package").contains("Bus Owner CashForward") &&
                        permissionNameArr.getJSONObject(i).getString("permissionName").contains("cashForward") &&
                        permissionNameArr.getJSONObject(i).getInt("value") > 0) {
                    boolBusCashForward = true;
                }
            }
        } catch (JSONException e) {
            // Any parse error, including an entry missing one of the keys, forces the flag to
            // false even if an earlier entry had already matched.
            e.printStackTrace();
            boolBusCashForward = false;
        }
        btnBankDetails = findViewById(R.id.btn_bank_details);
        btnBankingHistory = findViewById(R.id.btn_banking_history);
        btnCashTransfer = findViewById(R.id.btn_cash_transfer);
        btnBusOwnerCashTransfer = findViewById(R.id.btn_cash_transfer_bus_owner);
        btnBusOwnerCashHistory = findViewById(R.id.btn_cash_transfer_history);
        btnBankDetails.setOnClickListener(this);
        btnBankingHistory.setOnClickListener(this);
        btnCashTransfer.setOnClickListener(this);
        btnBusOwnerCashTransfer.setOnClickListener(this);
        btnBusOwnerCashHistory.setOnClickListener(this);
        // An is_shuttle of 0, or no stored value, hides both bus-owner buttons whatever the
        // permission says. The history button is hidden in every branch, so only the transfer
        // button can ever appear.
        if (objSharedPreferences.getInt("is_shuttle", 0) == 0) {
            btnBusOwnerCashHistory.setVisibility(View.GONE);
            btnBusOwnerCashTransfer.setVisibility(View.GONE);
        } else {
            if (boolBusCashForward) {
                btnBusOwnerCashTransfer.setVisibility(View.VISIBLE);
                btnBusOwnerCashHistory.setVisibility(View.GONE);
            } else {
                btnBusOwnerCashHistory.setVisibility(View.GONE);
                btnBusOwnerCashTransfer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bank_details:
                Intent intentDetails = new Intent(BankOperationActivity.this, BankDetailActivity.class);
                intentDetails.putExtra("flag", false);
                startActivity(intentDetails);
                break;
            case R.id.btn_banking_history:
                Intent intentHistory = new Intent(BankOperationActivity.this, BankingHistoryActivity.class);
                startActivity(intentHistory);
                break;
            case R.id.btn_cash_transfer:
                Intent intentTransfer = new Intent(BankOperationActivity.this, CashTransferActivity.class);
                startActivity(intentTransfer);
                break;
            // This button and the history button below both start BusOwnerCashHistoryActivity.
            case R.id.btn_cash_transfer_bus_owner:
                Intent intentowner = new Intent(BankOperationActivity.this, BusOwnerCashHistoryActivity.class);
                startActivity(intentowner);
                break;
            case R.id.btn_cash_transfer_history:
                Intent intentowner1 = new Intent(BankOperationActivity.this, BusOwnerCashHistoryActivity.class);
                startActivity(intentowner1);
                break;
        }
    }

    /*handle back navigation from the layout*/
    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    /*default action for back press*/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
