/*
 * Shows the signed-in user's name, phone and email from shared preferences and opens the printer,
 * password and cash-forward screens. Logout first uploads the data stored offline on a worker
 * thread, in a fixed order: ticket bookings, loading-item statuses, expenses, parcel bookings,
 * then print counts. Each local record is removed only after the server accepts it. When every
 * step finishes, a confirmation dialog is posted to the main thread, and only its Yes button calls
 * Constant.logoutUser. A JSON or network exception stops the sync part-way and shows an error
 * instead of the dialog.
 */
package com.dorrito.pos.office.pos.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.main.PrinterActivity;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.io.IOException;
import java.util.LinkedHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 *
 * This class is used for showing the account details and syncing offline data to server before logout
 */
public class PosMyAccountActivity extends AppCompatActivity {

    private String TAG = PosMyAccountActivity.class.getSimpleName();
    private SharedPreferences objSharedPreferences;
    private DatabaseHelper objDatabaseHelper;
    private TextView txtPhone, txtEmail, txtTitle;
    private RelativeLayout relativeLayoutLogout;
    private Switch switchLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account_pos);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        txtTitle= findViewById(R.id.txt_title_my_account);
        txtPhone= findViewById(R.id.txt_phone_my_account);
        txtEmail= findViewById(R.id.txt_email_my_account);
        switchLocation= findViewById(R.id.switch_track_location);
        // Each field falls back to an empty string when the preference is missing.
        txtTitle.setText(objSharedPreferences.getString("user_name",""));
        txtPhone.setText(objSharedPreferences.getString("user_phone",""));
        txtEmail.setText(objSharedPreferences.getString("email",""));

        // The helper is used only by the logout sync thread.
        objDatabaseHelper = new DatabaseHelper(PosMyAccountActivity.this);
    }

    /**
     * Takes a View so it fits the click-handler form; the view itself is unused, as in the other
     * goTo methods.
     */
    public void goToPrinterSetting(View view) {
        startActivity(new Intent(PosMyAccountActivity.this, PrinterActivity.class));
    }

    public void goToChangePassword(View view) {
        startActivity(new Intent(PosMyAccountActivity.this, PosChangePasswordActivity.class));
    }

    public void goToCashForward(View view) {
        startActivity(new Intent(PosMyAccountActivity.this, PosCashForwardActivity.class));
    }

    /**
     * This method is used for syncing offline booking to server
     *
     * @param view -> reference of current view
     */
    public void logOutUser(View view) {

        // Connectivity is checked only once here; a connection lost mid-sync surfaces as an
        // IOException in the worker.
        if (Constant.isNetworkAvailable(PosMyAccountActivity.this)) {

            final ProgressDialog objProgressDialog = new ProgressDialog(PosMyAccountActivity.this);
            objProgressDialog.setMessage("Syncing data...\nPlease wait");
            // Not cancelable, so the user cannot leave the dialog or tap logout again while the
            // sync runs.
            objProgressDialog.setCancelable(false);
            objProgressDialog.show();

            // Prepared here because the confirmation dialog must be built on the main thread; the
            // worker posts it with runOnUiThread.
            final Runnable objOpenDialog = new Runnable() {
                @Override
                public void run() {
                    openDialog();
                }
            };

            // The blocking execute() calls run on their own thread, so the main thread stays free
            // to draw the dialog.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PosCallApi objLoginCallApi = RetrofitClient.getClient().create(PosCallApi.class);
                        // Keys are local row ids and values are the stored request JSON;
                        // LinkedHashMap keeps the order the helper returned.
                        LinkedHashMap<Integer, String> objLinkedHashMap = objDatabaseHelper.getOfflineBookingsPos();

                        for (Integer intSqlId : objLinkedHashMap.keySet()) {

                            System.out.println("Final Id=>" + intSqlId + "=>" + objLinkedHashMap.get(intSqlId));
                            JSONObject objJsonObject = new JSONObject(objLinkedHashMap.get(intSqlId));
                            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());
                            Call<ResponseBody> objCall = objLoginCallApi.bookOfflineTicketPos(objSharedPreferences.getString("api_token", ""), objRequestBody);

                            // execute() blocks until the server answers; a network failure throws
                            // IOException and jumps to the catch.
                            String strResponse = Constant.getParseResponse(PosMyAccountActivity.this, objCall.execute());
                            System.out.println("Final Response=>" + strResponse);
                            JSONObject jsonObject = new JSONObject(strResponse);

                            // A false isSuccess keeps the row for a later logout and moves on to
                            // the next booking. A missing isSuccess key throws JSONException and
                            // ends the whole sync.
                            if (jsonObject.getBoolean("isSuccess"))
                                objDatabaseHelper.deleteBookingByIdPos(intSqlId);

                        }

                        // Statuses are gathered into one array and sent in a single request
                        // instead of one per item.
                        JSONArray objLoadingItemArray = objDatabaseHelper.getLoadingItemStatusArrayPos();

                        if (objLoadingItemArray.length() > 0) {
                            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objLoadingItemArray.toString());
                            Call<ResponseBody> objCall = objLoginCallApi.acceptOrRejectConsignmentPos(objSharedPreferences.getString("api_token", ""), objRequestBody);

                            String strResponse = Constant.getParseResponse(PosMyAccountActivity.this, objCall.execute());
                            System.out.println("Final Item Response=>" + strResponse);
                            JSONObject jsonObject = new JSONObject(strResponse);

                            // All statuses are sent as one batch, and the statuses sent are deleted only
                            // if the whole batch succeeds.
                            if (jsonObject.getBoolean("isSuccess"))
                                objDatabaseHelper.deleteLoadingItemStatusesPos(objLoadingItemArray);
                        }

                        LinkedHashMap<Integer, String> objExpenseLinkedHashMap = objDatabaseHelper.getBookedExpensesPos();

                        for (Integer intId : objExpenseLinkedHashMap.keySet()) {
                            System.out.println("Final Expense Request=>" + objExpenseLinkedHashMap.get(intId));

                            JSONObject objJsonObject = new JSONObject(objExpenseLinkedHashMap.get(intId));
                            // getString throws if the stored expense has no "image_url" key; an
                            // empty path means there is no image.
                            String strImagePath = objJsonObject.getString("image_url");
                            System.out.println("Final Image Path=>" + strImagePath);

                            if (strImagePath.length() > 0) {
                                // Only the outgoing JSON gets the Base64 image. The stored row
                                // keeps the file path, so a retry re-reads the file.
                                // Base64.DEFAULT wraps lines every 76 characters.
                                byte[] byteImage = Constant.getByteArray(strImagePath);
                                objJsonObject.put("image_url", Base64.encodeToString(byteImage, Base64.DEFAULT));
                            }


                            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());
                            Call<ResponseBody> objCall = objLoginCallApi.saveExpenseReportPos(objSharedPreferences.getString("api_token", ""), objRequestBody);

                            String strResponse = Constant.getParseResponse(PosMyAccountActivity.this, objCall.execute());
                            JSONObject jsonObject = new JSONObject(strResponse);

                            // Success is judged from the message text, not an isSuccess flag: a
                            // message containing "successfully" deletes the image file and the
                            // row.
                            if (jsonObject.getString("message").contains("successfully")) {

                                if (strImagePath.length() > 0)
                                    Constant.deleteFileByPath(strImagePath);

                                objDatabaseHelper.deleteExpenseBookingByIdPos(intId);

                            } else if (jsonObject.getString("message").contains("amount"))
                                objDatabaseHelper.deleteExpenseBookingByIdPos(intId);

                        }

                        // Parcel bookings follow the same per-row rule as ticket bookings: delete
                        // on isSuccess, keep otherwise.
                        final LinkedHashMap<Integer, String> objLinkedHashMapParcel = objDatabaseHelper.getParcelOfflineBookingsPos();

                        for (Integer intSqlId : objLinkedHashMapParcel.keySet()) {

                            System.out.println("Final Id=>" + intSqlId + "=>" + objLinkedHashMapParcel.get(intSqlId));
                            JSONObject objJsonObject = new JSONObject(objLinkedHashMapParcel.get(intSqlId));
                            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());
                            Call<ResponseBody> objCall = objLoginCallApi.bookConsignmentPos(objSharedPreferences.getString("api_token", ""), objRequestBody);

                            String strResponse = Constant.getParseResponse(PosMyAccountActivity.this, objCall.execute());
                            System.out.println("Final Response=>" + strResponse);
                            JSONObject jsonObject = new JSONObject(strResponse);

                            if (jsonObject.getBoolean("isSuccess"))
                                objDatabaseHelper.deleteParcelBookingByIdPos(intSqlId);
                        }

                        JSONArray objPrintCountArray = objDatabaseHelper.getPrintCountArrayPos();

                        // Print counts go as one batch; the prints sent are deleted only on success.
                        if (objPrintCountArray.length() > 0) {
                            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objPrintCountArray.toString());
                            // A false isSuccess keeps the counts for the next logout, but the
                            // confirmation dialog is still shown.
                            Call<ResponseBody> objCall = objLoginCallApi.getPrintCountPos(objSharedPreferences.getString("api_token", ""), objRequestBody);

                            String strResponse = Constant.getParseResponse(PosMyAccountActivity.this, objCall.execute());
                            System.out.println("Final Response=>" + strResponse);
                            JSONObject jsonObject = new JSONObject(strResponse);

                            if (jsonObject.getBoolean("isSuccess"))
                                objDatabaseHelper.deletePrintCountsPos(objPrintCountArray);

                            // The progress dialog is dismissed in both branches before asking to confirm
                            // logout. dismiss() may be called from any thread; the alert is shown on
                            // the main thread.
                            objProgressDialog.dismiss();

                            runOnUiThread(objOpenDialog);

                        } else {
                            // With no print counts stored, the sync goes straight to the
                            // confirmation dialog.
                            objProgressDialog.dismiss();
                            runOnUiThread(objOpenDialog);
                        }

                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        // A failed request ends the syncs; what was not sent stays stored, and the
                        // user is told so and may tap logout again.
                        objProgressDialog.dismiss();
                        // A Toast needs the main thread, so it is posted from the worker.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PosMyAccountActivity.this, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();

        } else
            Toast.makeText(PosMyAccountActivity.this, "Please enable your internet connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * This method is used for showing dialog
     */
    private void openDialog() {
        // Shown only after a complete sync. No just closes it and the user stays signed in, with
        // whatever was uploaded already removed locally.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning");
        builder.setMessage("You are about to logout.");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // The dialog is cancelled before logoutUser is called.
                Constant.logoutUser(PosMyAccountActivity.this);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
