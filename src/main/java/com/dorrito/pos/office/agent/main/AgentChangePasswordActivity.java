/*
 * Lets a signed-in agent change their password. Each of the three fields is checked for emptiness
 * as the user types. On submit, from the button or the keyboard's Done key, the fields are
 * validated in a fixed order, then the old and new passwords are posted as JSON with the stored
 * API token. On success the saved password is replaced only when the remember-me flag is set, a
 * toast is shown and the screen closes. On a server refusal its message is shown as a toast and on
 * the old-password field, and the centered progress overlay is hidden in the response and failure
 * callbacks.
 */
package com.dorrito.pos.office.agent.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.agent.interfaces.AgentCallApi;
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

public class AgentChangePasswordActivity extends AppCompatActivity {
    /**
     * Preferences store that supplies the API token and remember-me flag, and receives the new
     * password after a successful change.
     */
    private SharedPreferences objSharedPreferences;

    /**
     * The layouts only display error text; the values are always read from the matching EditText
     * fields below.
     */
    private TextInputLayout txtInputLayoutNew,txtInputLayoutConfirm,txtInputLayoutOld;
    private EditText edtNewPassword,edtConfirmPassword,edtOldPassword;
    /**
     * Full-screen overlay shown while the change request is in flight.
     */
    private RelativeLayout progressBarCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_agent);
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        // Must run after setContentView, because every findViewById in init depends on the
        // inflated layout.
        init();
    }

    /*
    initialization of ids
     */
    private void init() {
        txtInputLayoutOld = (TextInputLayout) findViewById(R.id.input_layout_old_password);
        txtInputLayoutNew = (TextInputLayout) findViewById(R.id.input_layout_new_password);
        txtInputLayoutConfirm = (TextInputLayout) findViewById(R.id.input_layout_confirm_password);

        edtOldPassword = (EditText) findViewById(R.id.edt_old_password);
        edtNewPassword = (EditText) findViewById(R.id.edt_new_password);
        edtConfirmPassword = (EditText) findViewById(R.id.edt_confirm_password);

        progressBarCenter = (RelativeLayout) findViewById(R.id.progress_bar_center);

        // Each watcher re-runs the emptiness check for its own field after every edit, so an error
        // clears as soon as text appears.
        edtOldPassword.addTextChangedListener(new MyTextWatcher(edtOldPassword));
        edtNewPassword.addTextChangedListener(new MyTextWatcher(edtNewPassword));
        edtConfirmPassword.addTextChangedListener(new MyTextWatcher(edtConfirmPassword));
        // Only the confirm field submits on Done, because it is the last field in the form.
        edtConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    /*
                    Call when user press "done" button in keyboard.
                     */
                    submitForm();
                }
                // Returning false leaves the event unconsumed, so the keyboard's default Done
                // handling still runs after submitForm.
                return false;
            }
        });
    }

    /*
    For hide keyboard and remove focusable whenever user touches the other than edit text on screen.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs on every touch, including touches on the fields themselves, before the event is
        // passed to super so it is still delivered.
        Constant.hideSoftKeyboard(AgentChangePasswordActivity.this);
        findViewById(R.id.relative_layout_change).clearFocus();
        return super.dispatchTouchEvent(event);
    }

    /*
    Called when user press "change password" button.
     */
    public void changePassword(View view){
        submitForm();
    }

    /*
    validate new and old password then call api.
     */
    private void submitForm() {
        // The keyboard is hidden and focus cleared first, so the form is idle before any error is
        // shown or the overlay appears.
        Constant.hideSoftKeyboard(AgentChangePasswordActivity.this);
        findViewById(R.id.relative_layout_change).clearFocus();

        // Checks stop at the first failure, so only that field gets a new error. The match check
        // runs only once all three fields are non-empty.
        if (!validateOldPassword()) {
            return;
        }
        if (!validateNewPassword()) {
            return;
        }
        if (!validateConfirmPassword()) {
            return;
        }
        if (!validateNewlyEnteredPassword()) {
            return;
        }
        showProgressBar();
        try {
            // Values are trimmed before sending. This matches the trimmed comparison in
            // validateNewlyEnteredPassword, where " abc " and "abc" count as equal.
            JSONObject objJsonParam = new JSONObject().put("oldPassword",edtOldPassword.getText().toString().trim())
                    .put("newPassword",edtNewPassword.getText().toString().trim());

            AgentCallApi agentCallApi = RetrofitClient.getClient().create(AgentCallApi.class);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), objJsonParam.toString());
            // The token falls back to an empty string when none is stored, and the request is
            // still sent.
            Call<ResponseBody> call = agentCallApi.changePassword(objSharedPreferences.getString("api_token", ""), body);
            // The call runs asynchronously, and Retrofit delivers these callbacks on the Android
            // main thread, so the views can be updated directly.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String strResponse = Constant.getParseResponse(AgentChangePasswordActivity.this, response);
                        JSONObject objJson = new JSONObject(strResponse);
                        // A missing isSuccess or message key throws a JSONException, which is
                        // caught below and only hides the overlay.
                        if(objJson.getBoolean("isSuccess")){
                            if(objSharedPreferences.getBoolean("remember_me_flag",false)){
                                // The stored password is overwritten only for users who chose
                                // remember-me; commit writes it synchronously before the screen
                                // closes.
                                objSharedPreferences.edit().putString("my_password",edtNewPassword.getText().toString()).commit();
                            }
                            Toast.makeText(AgentChangePasswordActivity.this,"Password change successfully",Toast.LENGTH_SHORT).show();
                            // onBackPressed is overridden to also call finish, so this closes the
                            // screen.
                            onBackPressed();
                        } else{
                            Toast.makeText(AgentChangePasswordActivity.this,objJson.getString("message"),Toast.LENGTH_SHORT).show();
                            txtInputLayoutOld.setError(objJson.getString("message"));
                        }
                        hideProgressBar();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressBar();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressBar();
                    Toast.makeText(AgentChangePasswordActivity.this,"Unable to change password, please try again",Toast.LENGTH_SHORT).show();
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /*
    For show progress bar during api call
     */
    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    /*
    For hide progress bar during api call
     */
    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /*
    Validation of new password whether it's match with confirm password or not.
     */
    private boolean validateNewlyEnteredPassword() {
        // Both sides are trimmed, so trailing spaces typed in only one field do not cause a
        // mismatch.
        if (edtNewPassword.getText().toString().trim().equals(edtConfirmPassword.getText().toString().trim())) {
            return true;
        } else {
            // Focus moves to the new-password field rather than the confirm field, and the
            // mismatch error is attached there.
            requestFocus(edtNewPassword);
            txtInputLayoutNew.setError(getString(R.string.err_msg_valid_new_password));
            txtInputLayoutNew.setError(getString(R.string.err_msg_valid_new_password));
            return false;
        }
    }

    private void requestFocus(View view) {
        // requestFocus returns true only if the view actually took focus; only then is the soft
        // keyboard forced visible.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /*
    Validation old password if it's empty then show error.
     */
    private boolean validateOldPassword() {
        // Whitespace-only input counts as empty because of the trim.
        if (edtOldPassword.getText().toString().trim().isEmpty()) {
            txtInputLayoutOld.setError(getString(R.string.err_msg_valid_password));
            return false;
        } else {
            // setErrorEnabled(false) removes the error text and the space the layout reserved for
            // it.
            txtInputLayoutOld.setErrorEnabled(false);
        }
        return true;
    }

    /*
    Validation new password if it's empty then show error.
    */
    private boolean validateNewPassword() {
        if (edtNewPassword.getText().toString().trim().isEmpty()) {
            txtInputLayoutNew.setError(getString(R.string.err_msg_valid_password));
            return false;
        } else {
            txtInputLayoutNew.setErrorEnabled(false);
        }
        return true;
    }

    /*
    Validation confirm password if it's empty then show error.
    */
    private boolean validateConfirmPassword() {
        if (edtConfirmPassword.getText().toString().trim().isEmpty()) {
            txtInputLayoutConfirm.setError(getString(R.string.err_msg_valid_password));
            return false;
        } else {
            txtInputLayoutConfirm.setErrorEnabled(false);
        }
        return true;
    }

    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * The watcher routes on the id of the view it was built with. Ids not listed here do
         * nothing.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.edt_old_password:
                    validateOldPassword();
                    break;
                case R.id.edt_new_password:
                    validateNewPassword();
                    break;
                case R.id.edt_confirm_password:
                    validateConfirmPassword();
                    break;
            }
        }
    }

    /*
    Return to the previous screen.
     */
    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour runs first, and finish then makes sure the activity ends.
        super.onBackPressed();
        finish();
    }
}
