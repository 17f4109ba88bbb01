/*
 * Shows the expense menu, reading the stored permission list once in onCreate to decide whether
 * the add-expense button appears, then sending button taps to the external, office or add expense
 * screens. The permission flag must be set before init runs, because init reads it to choose the
 * button's visibility.
 */
package com.dorrito.pos.office.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ExpenseActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btnOfficeExpense, btnExternalExpense, btnAdd;
    private boolean boolCreateExpense;
    private SharedPreferences objSharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense);
        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        JSONArray permissions = null;
        try {
            boolCreateExpense = false;
            // When no list is stored, the empty default does not parse as a JSON array, so the
            // catch path leaves the flag false and the add button hidden.
            permissions = new JSONArray(objSharedPreferences.getString("permission_list", ""));
            for(int i = 0; i < permissions.length(); i++){
                // Matching is by substring, and the loop never breaks or resets the flag, so any
                // single entry with an Expenses package, a create permission and a value above
                // zero grants access; an entry with value 0 grants nothing.
                if(permissions.getJSONObject(i).getString("package").contains("Expenses")
                        && permissions.getJSONObject(i).getString("permissionName").contains("create")
                        && permissions.getJSONObject(i).getInt("value") > 0) {
                    boolCreateExpense = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            boolCreateExpense = false;
        }
        init();
    }

    private void init(){
        btnOfficeExpense = (Button) findViewById(R.id.btn_office_expense);
        btnExternalExpense = (Button) findViewById(R.id.btn_external_expense);
        btnAdd = (Button) findViewById(R.id.btn_add_expense);
        // GONE also removes the button from the layout, so it takes no space when creation is not
        // permitted.
        if(boolCreateExpense) btnAdd.setVisibility(View.VISIBLE);
        else btnAdd.setVisibility(View.GONE);
        btnExternalExpense.setOnClickListener(this);
        btnOfficeExpense.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_external_expense:
                Intent intentExternal = new Intent(ExpenseActivity.this,
                        ExternalExpenseActivity.class);
                // Only the external screen receives this extra; the office screen is opened
                // without one.
                intentExternal.putExtra("flag", true);
                startActivity(intentExternal);
                break;
            case R.id.btn_office_expense:
                Intent intentOffice = new Intent(ExpenseActivity.this,
                        OfficeExpenseActivity.class);
                startActivity(intentOffice);
                break;
            case R.id.btn_add_expense:
                Intent intentAdd = new Intent(ExpenseActivity.this,
                        AddExpenseActivity.class);
                startActivity(intentAdd);
                break;
        }
    }

    public void backToPreviousPage(View view) { this.onBackPressed(); }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
