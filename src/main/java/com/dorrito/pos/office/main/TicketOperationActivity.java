/*
 * Shows the booking passed in as a text summary and, when the network check passes, posts its
 * ticket id as JSON to the cancel endpoint. While the request runs, the button is disabled and a
 * progress view shown; both are restored on any response or failure. The server's message is
 * toasted either way, and the screen finishes only when "isSuccess" is true, so a refused
 * cancellation leaves the user here to retry.
 */
package com.dorrito.pos.office.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.PassengerManifest;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Ticket cancellation screen opened from the booking history with the booking in the "passenger"
 * extra. It shows the ticket and cancels it on the server; the history reloads when it resumes.
 */
public class TicketOperationActivity extends AppCompatActivity {

    private PassengerManifest objPassengerManifest;
    private Button btnCancelTicket;
    private View progressBarCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_operation);
        // The screen requires this extra; the details text and the cancel request both read from
        // it.
        objPassengerManifest = (PassengerManifest) getIntent().getSerializableExtra("passenger");
        progressBarCenter = findViewById(R.id.progress_bar_center);
        btnCancelTicket = findViewById(R.id.btn_cancel_ticket);

        ((TextView) findViewById(R.id.txt_ticket_details)).setText("Ticket No: " + objPassengerManifest.getStrTicketId()
                + "\nPassenger: " + objPassengerManifest.getStrPassengerName() + " (" + objPassengerManifest.getStrContactNumber() + ")"
                + "\nSeat: " + objPassengerManifest.getStrSeatNumber()
                + "\nRoute: " + objPassengerManifest.getStrSource() + " - " + objPassengerManifest.getStrDestination()
                + "\nTravel Date: " + objPassengerManifest.getStrTravelDateTime()
                + "\nTotal: " + Constant.getFormattedAmount(objPassengerManifest.getStrTotal()) + " " + objPassengerManifest.getStrCurrencyTitle());

        btnCancelTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, only a toast appears and nothing is sent.
                if (Constant.isNetworkAvailable(TicketOperationActivity.this)) {
                    cancelTicket();
                } else {
                    Toast.makeText(TicketOperationActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void cancelTicket() {
        try {
            // The request body is a single field, e.g. {"ticketId":"T1"}.
            JSONObject objParam = new JSONObject().put("ticketId", objPassengerManifest.getStrTicketId());
            System.out.println("Final Params=>" + objParam.toString());
            // Disabled before the request is queued so a second tap cannot send a duplicate
            // cancellation.
            btnCancelTicket.setEnabled(false);
            progressBarCenter.setVisibility(View.VISIBLE);
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objParam.toString());
            // enqueue runs the call in the background; Retrofit delivers the callbacks on the main
            // thread, so they can touch the views.
            RetrofitClient.getClient().create(CallApi.class).cancelTicket(Constant.getApiHeader(this), objRequestBody).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressBarCenter.setVisibility(View.GONE);
                    btnCancelTicket.setEnabled(true);
                    try {
                        // The body must be a JSON object with "message" and "isSuccess"; if either
                        // is missing the catch below runs.
                        String strResponse = Constant.getParseResponse(TicketOperationActivity.this, response);
                        System.out.println("Final Response=>" + strResponse);
                        JSONObject objJsonResponse = new JSONObject(strResponse);
                        // The server's message is shown whether or not the cancellation succeeded.
                        Toast.makeText(TicketOperationActivity.this, objJsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                        if (objJsonResponse.getBoolean("isSuccess")) {
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unreadable response is reported like a network failure.
                        Toast.makeText(TicketOperationActivity.this, "Please try again later", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressBarCenter.setVisibility(View.GONE);
                    // Re-enabled so the user can retry after a failure.
                    btnCancelTicket.setEnabled(true);
                    Toast.makeText(TicketOperationActivity.this, "Please try again later", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            // Only reached if building the parameters fails, which happens before the button is
            // disabled, so the screen stays usable.
            e.printStackTrace();
        }
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }
}
