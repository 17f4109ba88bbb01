/*
 * Agent account screen: it shows the stored name, phone and email and offers logout, printer
 * settings and password change. Confirming logout first starts the Applozic chat logout task and
 * then, without waiting for it, runs Constant.logoutUser. The other public View handlers open the
 * printer and change-password screens or go back.
 */
package com.dorrito.pos.office.agent.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.applozic.mobicomkit.api.account.user.UserLogoutTask;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.main.PrinterActivity;
import com.dorrito.pos.office.util.Constant;

public class AgentMyAccountActivity extends AppCompatActivity {

    private RelativeLayout relativeLayoutLogout;
    private SharedPreferences objSharedPreferences;
    private TextView txtTitle;
    private TextView txtPhone;
    private TextView txtEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account_agent);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

        txtTitle = findViewById(R.id.txt_title_my_account);
        txtPhone = findViewById(R.id.txt_phone_my_account);
        txtEmail = findViewById(R.id.txt_email_my_account);

        // Keys that were never saved read as "", so those fields appear blank.
        txtTitle.setText(objSharedPreferences.getString("user_name", ""));
        txtPhone.setText(objSharedPreferences.getString("user_phone", ""));
        txtEmail.setText(objSharedPreferences.getString("email", ""));
    }

    public void logOutUser(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning");
        builder.setMessage("You are about to logout.");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before logging out. logOutFromApplozic only starts an async
                // task, so Constant.logoutUser runs at once, before the chat logout finishes.
                dialog.cancel();
                logOutFromApplozic();
                Constant.logoutUser(AgentMyAccountActivity.this);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void logOutFromApplozic() {
        // Perform Logout
        UserLogoutTask.TaskListener listener = new UserLogoutTask.TaskListener() {
            @Override
            public void onSuccess(Context context) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        };

        UserLogoutTask userLogoutTask = new UserLogoutTask(listener, AgentMyAccountActivity.this);
        // (Void) null passes one null argument to execute's varargs parameter, resolving the
        // otherwise ambiguous call.
        userLogoutTask.execute((Void) null);
    }

    /* Back button click */
    public void backToPreviousPage(View view) {
        // This goes through onBackPressed, so the on-screen back control and the system back key
        // take the same path.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    public void goToPrinterSetting(View view) {
        startActivity(new Intent(this, PrinterActivity.class));
    }

    public void goToChangePassword(View view) {
        startActivity(new Intent(this, AgentChangePasswordActivity.class));
    }
}
