/*
 * Collects an old, new and confirmation password, validates them, and posts the old and new values
 * as a JSON body to a change-password endpoint along with the stored api_token. Each field's
 * TextWatcher reruns that field's emptiness check on every edit. submitForm runs the emptiness
 * checks in order (old, new, confirm) and then the match check, stopping at the first failure. The
 * progress overlay is shown just before the request is queued and hidden in the response and
 * failure callbacks. On success the saved password is replaced only when the remember-me flag is
 * set, and the screen closes.
 */
package com.dorrito.pos.office.pos.main;

import android.content.Context;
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
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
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

public class PosChangePasswordActivity extends AppCompatActivity {

    /**
     * Both the validators and the request builder read these fields; each field's TextInputLayout
     * below shows its error.
     */
    private EditText edtOldPassword, edtNewPassword, edtConfirmPassword;
    private TextInputLayout txtInputLayoutOld, txtInputLayoutNew, txtInputLayoutConfirm;
    /**
     * Opened in onCreate from "pos_office_preferences"; supplies api_token and remember_me_flag,
     * and receives my_password after a successful change.
     */
    private SharedPreferences objSharedPreferences;
    /**
     * Overlay made visible by showProgressBar while the request is in flight.
     */
    private RelativeLayout progressBarCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_pos);

        // Must be set before any submit, since the request and both callbacks read from it.
        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        init();
    }

    private void init() {
        txtInputLayoutOld = (TextInputLayout) findViewById(R.id.input_layout_old_password);
        txtInputLayoutNew = (TextInputLayout) findViewById(R.id.input_layout_new_password);
        txtInputLayoutConfirm = (TextInputLayout) findViewById(R.id.input_layout_confirm_password);

        edtOldPassword = (EditText) findViewById(R.id.edt_old_password);
        edtNewPassword = (EditText) findViewById(R.id.edt_new_password);
        edtConfirmPassword = (EditText) findViewById(R.id.edt_confirm_password);
        progressBarCenter = (RelativeLayout) findViewById(R.id.progress_bar_center);

        // Each watcher is given its own field so that afterTextChanged can switch on that field's
        // id.
        edtOldPassword.addTextChangedListener(new MyTextWatcher(edtOldPassword));
        edtNewPassword.addTextChangedListener(new MyTextWatcher(edtNewPassword));
        edtConfirmPassword.addTextChangedListener(new MyTextWatcher(edtConfirmPassword));

        // Pressing Done on the confirmation field's keyboard submits the same way as the button.
        edtConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitForm();
                }
                // Returning false leaves the event unconsumed, so the default Done handling still
                // runs after submitForm.
                return false;
            }
        });

    }

    /**
     * Every touch anywhere on the screen hides the keyboard and clears focus from the root layout
     * before the touch is passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Constant.hideSoftKeyboard(this);
        findViewById(R.id.relative_layout_change).clearFocus();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Public with a View parameter so that the layout can bind it as a click handler.
     */
    public void changePasswordPos(View v) {
        submitForm();
    }

    private void submitForm() {
        Constant.hideSoftKeyboard(this);
        findViewById(R.id.relative_layout_change).clearFocus();
        // Checks run in this order and return on the first failure, so one press sets at most one
        // new error; for example, an empty old field stops here and the new and confirm fields are
        // not rechecked.
        if (!validateOldPassword()) {
            return;
        }
        if (!validateNewPassword()) {
            return;
        }
        if (!validateConfirmPassword()) {
            return;
        }
        // Runs only after all three fields are non-empty, so a mismatch error never appears
        // together with an emptiness error from the same press.
        if (!validateNewlyEnteredPassword()) {
            return;
        }
        showProgressBar();
        try {
            // Both values are trimmed, so "  abc " is sent as "abc", matching the trimmed
            // comparison in validateNewlyEnteredPassword.
            JSONObject objFinal = new JSONObject()
                    .put("oldPassword", edtOldPassword.getText().toString().trim())
                    .put("newPassword", edtNewPassword.getText().toString().trim());

            PosCallApi objApi = RetrofitClient.getClient().create(PosCallApi.class);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), objFinal.toString());

            // If no token was saved, an empty string is sent in its place.
            Call<ResponseBody> call = objApi.changePasswordPos(objSharedPreferences.getString("api_token", ""), body);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String res = Constant.getParseResponse(PosChangePasswordActivity.this, response);
                        JSONObject object = new JSONObject(res);
                        // Expects a JSON object with a boolean isSuccess; a missing key or
                        // non-JSON text throws JSONException, and the catch only hides the
                        // overlay.
                        if (object.getBoolean("isSuccess")) {
                            // my_password is overwritten only when remember_me_flag is true;
                            // commit writes it synchronously before the screen closes.
                            if (objSharedPreferences.getBoolean("remember_me_flag", false)) {
                                objSharedPreferences.edit()
                                        .putString("my_password", edtNewPassword.getText().toString())
                                        .commit();
                            }
                            Toast.makeText(PosChangePasswordActivity.this, "Password change successfully", Toast.LENGTH_SHORT).show();
                            // Closes the screen after success; onBackPressed here also calls
                            // finish.
                            onBackPressed();
                        } else {
                            // The server's message is shown both as a toast and as the error under
                            // the old-password field.
                            Toast.makeText(PosChangePasswordActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            txtInputLayoutOld.setError(object.getString("message"));
                        }
                        hideProgressBar();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressBar();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Reached when the request itself fails; the overlay is hidden and a generic
                    // message is shown.
                    hideProgressBar();
                    Toast.makeText(PosChangePasswordActivity.this, "Password could not be changed, please check your connection and try again", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Compares the trimmed new and confirmation text, so "pass1" and "pass1 " match; on a mismatch
     * it focuses the new-password field and shows the error under that field, not under the
     * confirmation field.
     */
    private boolean validateNewlyEnteredPassword() {
        if (edtNewPassword.getText().toString().trim().equals(edtConfirmPassword.getText().toString().trim())) {
            return true;
        } else {
            requestFocus(edtNewPassword);
            txtInputLayoutNew.setError(getString(R.string.err_msg_valid_new_password));
            txtInputLayoutNew.setError(getString(R.string.err_msg_valid_new_password));
            return false;
        }
    }

    /**
     * The keyboard is forced visible only when the field actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Text made only of spaces counts as empty; setErrorEnabled(false) removes any earlier error
     * on this layout, including a server message.
     */
    private boolean validateOldPassword() {
        if (edtOldPassword.getText().toString().trim().isEmpty()) {
            txtInputLayoutOld.setError(getString(R.string.err_msg_valid_password));
            return false;
        } else {
            txtInputLayoutOld.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same rule as validateOldPassword, applied to the new-password field.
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

    /**
     * Same rule, applied to the confirmation field; the match check is separate and runs only on
     * submit.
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

    /**
     * Revalidates its own field after every edit, so an emptiness error clears as soon as text is
     * typed; it never runs the match check.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Views with any other id fall through the switch and are not validated.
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

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    /**
     * finish follows super for every back path, including the success callback.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
