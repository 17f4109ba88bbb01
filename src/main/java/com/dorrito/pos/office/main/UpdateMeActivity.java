/*
 * Shows the message passed in and offers two buttons: one opens the app's store page, the other
 * routes the user onward. The Skip button is hidden when the caller passes "force_flag" true.
 * redirectUser picks the next screen from the saved token and designation and finishes this one.
 */
package com.dorrito.pos.office.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.agent.main.AgentDashboardActivity;
import com.dorrito.pos.office.pos.main.PosDashboardActivity;

/**
 * Update screen opened by SplashActivity with the server's "message". "Update" opens the app's
 * store page; "Skip" is offered only when "force_flag" is false and routes on as the splash would.
 */
public class UpdateMeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_me);
        ((TextView) findViewById(R.id.txt_message)).setText(getIntent().getStringExtra("message"));
        findViewById(R.id.btn_update).setOnClickListener(this);
        findViewById(R.id.btn_skip).setOnClickListener(this);
        // A missing extra reads as false, so Skip is shown unless the caller sets the flag.
        findViewById(R.id.btn_skip).setVisibility(getIntent().getBooleanExtra("force_flag", false) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update:
                try {
                    // The market: link is handled by an installed store app; this screen stays
                    // underneath, so going back returns here.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // No installed app handles the market: scheme.
                    Toast.makeText(this, "No app store found on this device", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_skip:
                redirectUser();
                break;
        }
    }

    /**
     * Same routing as SplashActivity.redirectUser: a saved api_token longer than two characters
     * opens the dashboard of the saved designation, otherwise LoginActivity.
     */
    private void redirectUser() {
        SharedPreferences objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        String strDesignation = objSharedPreferences.getString("user_designation", "");
        Class<?> objTarget = LoginActivity.class;
        // Tokens of two characters or fewer, including the empty default, send the user to
        // LoginActivity.
        if (objSharedPreferences.getString("api_token", "").length() > 2) {
            // Compared ignoring case; any other designation, including an empty one, goes to
            // DashboardActivity.
            if (strDesignation.equalsIgnoreCase("conductor")) {
                objTarget = PosDashboardActivity.class;
            } else if (strDesignation.equalsIgnoreCase("agent")) {
                objTarget = AgentDashboardActivity.class;
            } else {
                objTarget = DashboardActivity.class;
            }
        }
        // The update screen is finished right after, so it does not stay behind the next screen.
        startActivity(new Intent(this, objTarget).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
        // Called after finish to replace the default transition with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
