/*
 * Completes login with a six-digit PIN. Entering the sixth digit, or pressing the button bound to
 * validatePin, sends the PIN to the server with the API token passed in the intent. On success it
 * copies user, company and currency details from the login JSON (also passed in the intent) into
 * shared preferences, starts the init service, opens the dashboard and closes this screen. On a
 * failure reply it shows the server's message; on a network or parse error it shows a retry toast.
 */
package com.dorrito.pos.office.pos.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.chaos.view.PinView;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.service.PosApplozicInitService;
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

public class PosVerifyPinActivity extends AppCompatActivity {

    private RelativeLayout progressBarCenter;
    private PinView pinView;
    /**
     * The raw JSON of the earlier login reply; it is parsed only after the PIN is accepted.
     */
    private String strLoginResponse;
    /**
     * The API token sent with the PIN validation call.
     */
    private String strApiToken;
    private SharedPreferences objSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_pin_pos);
        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        strLoginResponse = getIntent().getStringExtra("loginResponse");
        strApiToken = getIntent().getStringExtra("apiToken");
        pinView = findViewById(R.id.pin_view_app);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        pinView.setAnimationEnable(true);// start animation when adding text
        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit automatically once all 6 digits are entered
                if (s.toString().length() == 6) {
                    validateAndFroward();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Checks the length again because validatePin can call this with fewer digits. It then builds
     * a JSON body and enqueues the call asynchronously, and the reply is handled in the callbacks
     * below.
     */
    private void validateAndFroward() {

        if (pinView.getText().toString().length() == 6) {
            showProgressBar();
            try {

                // For a PIN of 123456 the body becomes {"code":"123456"}.
                JSONObject jsonObject = new JSONObject().put("code", pinView.getText().toString());
                System.out.println("Final Params=>http://api.pos-office.example/");


                RequestBody body = RequestBody
                        .create(MediaType.parse("application/json"), jsonObject.toString());
                PosCallApi callApi = RetrofitClient.getClient().create(PosCallApi.class);
                // The token from the intent is the first argument; the request is only prepared
                // here and is sent when it is enqueued below.
                Call<ResponseBody> response = callApi.validatePinPos(strApiToken, body);
                System.out.println("Final Url=>" + response.request().url().toString());

                response.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {

                            // The overlay is hidden first, so it goes away whether the reply
                            // succeeds, fails or cannot be parsed.
                            hideProgressBar();
                            // Constant.getParseResponse turns the reply into text, which is then
                            // parsed as a JSON object.
                            String strResponse = Constant.getParseResponse(PosVerifyPinActivity.this, response);
                            JSONObject jsonObject = new JSONObject(strResponse);
                            // A missing "isSuccess" throws a JSONException, which is caught below
                            // and shows a retry message to the user.
                            if (jsonObject.getBoolean("isSuccess")) {
                                JSONObject jsonLoginObject = new JSONObject(strLoginResponse);
                                SharedPreferences.Editor objEditor = objSharedPreferences.edit();
                                // Every key read below must exist in the login JSON. A missing key
                                // throws JSONException before commit runs, so nothing is saved and
                                // the retry toast is shown.
                                objEditor.putInt("user_id", jsonLoginObject.getJSONObject("userInfo").getInt("id"));
                                objEditor.putString("user_name", jsonLoginObject.getJSONObject("userInfo").getString("name"));
                                objEditor.putString("user_phone", jsonLoginObject.getJSONObject("userInfo").getString("phone"));
                                objEditor.putString("user_designation", jsonLoginObject.getJSONObject("userInfo").getString("designation"));
                                objEditor.putString("user_chat_room_id", jsonLoginObject.getJSONObject("userInfo").getString("chat_room_id"));
                                // companyId and currencyId arrive as strings and are parsed to
                                // int, so "5" is stored as 5.
                                objEditor.putInt("user_company_id", Integer.parseInt(jsonLoginObject.getJSONObject("companyDetail").getString("companyId")));
                                objEditor.putInt("company_currency_id", Integer.parseInt(jsonLoginObject.getJSONObject("companyDetail").getString("currencyId")));
                                // When currencyName is absent, the name is looked up in
                                // currencyDetail by the company currency id.
                                if (jsonLoginObject.getJSONObject("companyDetail").has("currencyName")) {
                                    objEditor.putString("company_currency_name", jsonLoginObject.getJSONObject("companyDetail").getString("currencyName"));
                                } else {
                                    objEditor.putString("company_currency_name",
                                            Constant.getCurrencyNameByCompanyCurrencyId(jsonLoginObject.getJSONArray("currencyDetail"), Integer.parseInt(jsonLoginObject.getJSONObject("companyDetail").getString("currencyId"))));
                                }

                                objEditor.putString("api_token", jsonLoginObject.getJSONObject("userInfo").getString("api_access_token"));
                                objEditor.putString("company_name", jsonLoginObject.getJSONObject("companyDetail").getString("company_name"));
                                objEditor.putString("company_email", jsonLoginObject.getJSONObject("companyDetail").getString("company_email"));
                                objEditor.putString("company_branch", jsonLoginObject.getJSONObject("companyDetail").getString("company_branch"));
                                objEditor.putString("company_phone", jsonLoginObject.getJSONObject("companyDetail").getString("company_phone"));
                                // The whole currency array is stored as raw JSON text; the reports
                                // screen later parses it to list currencies and resolve codes.
                                objEditor.putString("currency_detail", jsonLoginObject.getString("currencyDetail"));
                                objEditor.putBoolean("verification_code", jsonLoginObject.getBoolean("isVerificationRequired"));
                                // Any positive duplicate_ticket_print value sets the flag to true;
                                // 0 or a negative value sets it to false. For example, 2 gives
                                // true.
                                if (jsonLoginObject.getJSONObject("userInfo").getInt("duplicate_ticket_print") > 0) {
                                    objEditor.putBoolean("duplicate_print_flag", true);
                                } else {
                                    objEditor.putBoolean("duplicate_print_flag", false);
                                }
                                // commit writes synchronously, so every stored value is in place
                                // before the service and the dashboard start.
                                objEditor.commit();
                                Intent intent = new Intent(PosVerifyPinActivity.this, PosDashboardActivity.class);
                                // CLEAR_TOP removes any activities above an existing dashboard
                                // instance instead of stacking a new one on top of them.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                Intent appInitIntent = new Intent(PosVerifyPinActivity.this, PosApplozicInitService.class);

                                // The init service starts first, then the dashboard opens, and
                                // finish removes this screen from the back stack before the fade
                                // transition runs.
                                startService(appInitIntent);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                            } else {
                                // A failure response must carry "message"; without it the
                                // JSONException is caught and a retry message is shown.
                                Toast.makeText(PosVerifyPinActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(PosVerifyPinActivity.this, "Please try again later", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // On a network failure the overlay is hidden and a retry message is shown;
                        // the entered PIN stays in the field.
                        hideProgressBar();
                        Toast.makeText(PosVerifyPinActivity.this, "Please try again later", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Reached only when validatePin is pressed with fewer than six digits.
            Toast.makeText(this, "Enter valid PIN", Toast.LENGTH_SHORT).show();
        }
    }

    public void validatePin(View view) {
        validateAndFroward();
    }

    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
