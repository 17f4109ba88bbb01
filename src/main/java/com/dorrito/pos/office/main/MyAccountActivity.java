/*
 * Shows the signed-in user's name, phone and email from the preferences the login screen fills,
 * and offers a confirmed logout plus navigation to printer settings and password change. The
 * public methods that take a View are click handlers for this screen's buttons.
 */
package com.dorrito.pos.office.main;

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
import com.dorrito.pos.office.util.Constant;

public class MyAccountActivity extends AppCompatActivity
{
    private TextView txtTitle;
    private TextView txtPhone;
    private TextView txtEmail;
    private SharedPreferences objSharedPreferences;
    private RelativeLayout relativeLayoutLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

        txtTitle = findViewById(R.id.txt_title_my_account);
        txtPhone = findViewById(R.id.txt_phone_my_account);
        txtEmail = findViewById(R.id.txt_email_my_account);

        // Keys the login flow did not write show as empty text.
        txtTitle.setText(objSharedPreferences.getString("user_name", ""));
        txtPhone.setText(objSharedPreferences.getString("user_phone", ""));
        txtEmail.setText(objSharedPreferences.getString("email", ""));
    }

    /**
     * Purpose : Asks for confirmation and logs the user out of the application.
     */
    public void logOutUser(View view)
    {
        AlertDialog.Builder objAlertDialogBuilder = new AlertDialog.Builder(this);
        objAlertDialogBuilder.setTitle("Warning");
        objAlertDialogBuilder.setMessage("You are about to logout.");
        objAlertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Yes closes the dialog, starts the chat logout task in the background, then runs
                // the app logout straight away without waiting for that task.
                dialogInterface.cancel();
                logOutFromApplozic();
                Constant.logoutUser(MyAccountActivity.this);
            }
        });
        // No only closes the dialog and leaves the session as it was.
        objAlertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.cancel();
            }
        });

        AlertDialog objAlertDialog = objAlertDialogBuilder.create();
        objAlertDialog.show();
    }

    private void logOutFromApplozic()
    {
        // Both callbacks are empty, so the result of the chat logout is ignored either way.
        UserLogoutTask.TaskListener userLogoutTaskListener = new UserLogoutTask.TaskListener()
        {
            @Override
            public void onSuccess(Context context)
            {

            }

            @Override
            public void onFailure(Exception e)
            {

            }
        };

        UserLogoutTask objUserLogoutTask = new UserLogoutTask(userLogoutTaskListener, MyAccountActivity.this);
        // The task takes no input, so a null Void is passed to execute.
        objUserLogoutTask.execute((Void) null);
    }

    public void backToPreviousPage(View v)
    {
        onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Called after super.onBackPressed, so this screen also closes when the default back
        // handling does not close it.
        finish();
    }

    public void goToPrinterSetting(View v)
    {
        Intent intent = new Intent(this, PrinterActivity.class);
        startActivity(intent);
    }

    public void goToChangePassword(View view)
    {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        startActivity(intent);
    }

}
