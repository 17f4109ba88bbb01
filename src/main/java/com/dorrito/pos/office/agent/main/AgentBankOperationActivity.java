/*
 * Shows a menu of three buttons that each open one agent banking screen. The activity itself is
 * the click listener for all three, and onClick picks the target screen by the clicked view's id.
 */
package com.dorrito.pos.office.agent.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;

public class AgentBankOperationActivity extends AppCompatActivity implements View.OnClickListener {
    private SharedPreferences objSharedPreferences;
    private Button btnBankDetails,btnBankingHistory, btnCashTransfer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_operation_agent);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        init();
    }

    private void init() {
        btnBankDetails = findViewById(R.id.btn_bank_details);
        btnBankingHistory = findViewById(R.id.btn_banking_history);
        btnCashTransfer = findViewById(R.id.btn_cash_transfer);

        btnBankDetails.setOnClickListener(this);
        btnBankingHistory.setOnClickListener(this);
        btnCashTransfer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bank_details:
                Intent intent = new Intent(this, AgentBankDetailActivity.class);
                // Only the bank detail screen is started with an extra: a boolean "flag" set to
                // false.
                intent.putExtra("flag",false);
                startActivity(intent);
                break;

            case R.id.btn_cash_transfer:
                startActivity(new Intent(this, AgentCashTransferActivity.class));
                break;
            case R.id.btn_banking_history:
                startActivity(new Intent(this, AgentBankingHistoryActivity.class));
                break;
            // Clicks from any view other than the three buttons wired in init do nothing.
            default:
                break;
        }
    }

    /**
     * Public with a single View parameter, the signature a layout's android:onClick attribute
     * needs, so a back button in the layout can call it.
     */
    public void backToPreviousPage(View v){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() runs after the default back handling, so this screen is closed rather than kept
        // on the back stack.
        finish();
    }
}
