/*
 * Shows the login form, checks email and password as they are typed and again on submit, then
 * posts them as JSON through Retrofit and routes the user by the "designation" in the reply. A
 * conductor goes either to PIN verification, with the raw reply, or to the POS dashboard. An agent
 * goes to the agent dashboard, and any other designation goes to the general dashboard. Each route
 * writes the login result into the shared "pos_office_preferences" store, which MyAccountActivity
 * later reads. rememberPassword saves the remember-me state, and init restores it on the next
 * launch.
 */
package com.dorrito.pos.office.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.agent.main.AgentDashboardActivity;
import com.dorrito.pos.office.agent.service.AgentApplozicInitService;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.pos.main.PosDashboardActivity;
import com.dorrito.pos.office.pos.main.PosVerifyPinActivity;
import com.dorrito.pos.office.pos.service.PosApplozicInitService;
import com.dorrito.pos.office.service.ApplozicInitService;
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

public class LoginActivity extends AppCompatActivity
{
    private TextInputLayout txtInputLayoutEmail;
    private TextInputLayout txtInputLayoutPassword;
    private EditText edtEmail;
    private EditText edtPassword;
    private Button btnLogin;
    private RelativeLayout progressBarCenter;
    /**
     * Opened in onCreate on the "pos_office_preferences" file; every branch of the login flow
     * writes to it through its own editor.
     */
    private SharedPreferences objSharedPreferences;
    /**
     * Read at save time by rememberPassword and by the agent and conductor paths to decide whether
     * the email and password are kept.
     */
    private CheckBox checkBoxRemember;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the flag is on disk before the views are set up; it is
        // set to true on every creation of this screen.
        objSharedPreferences.edit().putBoolean("app_open_flag", true).commit();

        // Must run after setContentView, since init looks up views in the inflated layout.
        init();
    }

    /**
     *<P>
     *    <b> Purpose: </b> <br> To initialize all the views that will be used in this activity later on.
     *</P>
     */
    private void init()
    {
        txtInputLayoutEmail = findViewById(R.id.input_layout_email);
        txtInputLayoutPassword = findViewById(R.id.input_layout_password);
        edtEmail = findViewById(R.id.input_email);
        edtPassword = findViewById(R.id.input_password);
        btnLogin = findViewById(R.id.btn_login);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        checkBoxRemember = findViewById(R.id.checkbox_remember_me);

        // Restores the saved fields only when the flag is set; missing keys fall back to empty
        // strings.
        if(objSharedPreferences.getBoolean("remember_me_flag", false))
        {
            edtEmail.setText(objSharedPreferences.getString("pref_email", ""));
            edtPassword.setText(objSharedPreferences.getString("my_password", ""));
            checkBoxRemember.setChecked(true);
        }

        // The watchers are attached after the restored text is set, so restoring saved values does
        // not run validation and show errors on launch.
        edtEmail.addTextChangedListener(new MyTextWatcher(edtEmail));
        edtPassword.addTextChangedListener(new MyTextWatcher(edtPassword));

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                submitForm();
            }
        });

        // Lets the keyboard's Done action on the password field submit the form, just like the
        // button.
        edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int keyCode, KeyEvent keyEvent)
            {
                // The second parameter carries the editor action id, which is compared with
                // IME_ACTION_DONE.
                if(keyCode == EditorInfo.IME_ACTION_DONE)
                    submitForm();

                // Returning false leaves the action unconsumed, so the framework's default
                // handling still runs.
                return false;
            }
        });
    }

    /**
     *<P>
     *    <b> Purpose: </b> <br> This function will be call automatically on touch any view of the screen.
     *</P>
     * @param ev : This is the touch object which helps to find the point of touch.
     * @return This will return the super dispatch touch event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Runs on every touch anywhere on screen, including touches on the input fields, before
        // the touch is passed on to the views.
        Constant.hideSoftKeyboard(LoginActivity.this);
        findViewById(R.id.relative_layout_login).clearFocus();
        return super.dispatchTouchEvent(ev);
    }

    /**
     *<P>
     *    <b> Purpose: </b> <br>
     *    To submit the user details in order to login.
     *</P>
     */
    private void submitForm()
    {
        Constant.hideSoftKeyboard(LoginActivity.this);
        // Hides the keyboard and clears focus before validating, so a failed check can move focus
        // to the field at fault.
        findViewById(R.id.relative_layout_login).clearFocus();

        // Email is checked before password and the first failure stops submission, so only one
        // field takes focus. The network check comes after both, so field errors still show while
        // offline.
        if (!validateEmail())
            return;

        if(!validatePassword())
            return;

        if (!Constant.isNetworkAvailable(this))
        {
            Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            return;
        }

        try
        {
            showProgressBar();
            // The email is trimmed but the password is sent exactly as typed, keeping any spaces
            // in it.
            final JSONObject objJsonRequestParam = new JSONObject();
            objJsonRequestParam.put("email", edtEmail.getText().toString().trim());
            objJsonRequestParam.put("password", edtPassword.getText().toString());
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonRequestParam.toString());
            // enqueue runs the request asynchronously; the progress overlay stays visible until
            // one of the two callbacks below hides it.
            RetrofitClient.getClient().create(CallApi.class).loginUser(objRequestBody).enqueue(new Callback<ResponseBody>()
            {
                @Override
                public void onResponse(Call<ResponseBody> myCall, final Response<ResponseBody> myResponse)
                {
                    // Hidden first in both callbacks, so the spinner is removed whatever the
                    // outcome.
                    hideProgressBar();
                    // The returned text is parsed as the root JSON object below.
                    String strFinalResponse = Constant.getParseResponse(LoginActivity.this, myResponse);

                    try
                    {
                        JSONObject objRootJson = new JSONObject(strFinalResponse);
                        // A missing "isSuccess" key throws JSONException and falls into the catch
                        // below, which shows the processing-error toast.
                        Boolean isSuccess = objRootJson.getBoolean("isSuccess");

                        if(isSuccess)
                        {
                            // Designation is matched without case, so "Conductor" and "CONDUCTOR"
                            // both take the conductor route.
                            if (objRootJson.getJSONObject("userInfo").getString("designation").equalsIgnoreCase("conductor"))
                            {
                                verifyConductorResponseAndRedirect(objRootJson,strFinalResponse);
                            }
                            else if(objRootJson.getJSONObject("userInfo").getString("designation").equalsIgnoreCase("agent"))
                            {
                                verifyAgentResponseAndRedirect(objRootJson);
                            }
                            else
                            {
                                // Any designation other than conductor or agent stores the full
                                // profile here, including city, boarding point and shuttle fields
                                // that the other routes do not write.
                                SharedPreferences.Editor objEditor = objSharedPreferences.edit();
                                objEditor.putInt("user_id", objRootJson.getJSONObject("userInfo").getInt("id"));
                                objEditor.putString("user_name", objRootJson.getJSONObject("userInfo").getString("name"));
                                objEditor.putString("user_designation", objRootJson.getJSONObject("userInfo").getString("designation"));
                                objEditor.putString("email", objRootJson.getJSONObject("userInfo").getString("email"));
                                // Stored on this route whether or not remember-me is checked.
                                objEditor.putString("pref_email", edtEmail.getText().toString());
                                objEditor.putString("user_phone", objRootJson.getJSONObject("userInfo").getString("phone"));

                                // A blank or whitespace-only currency id is stored as 0; for
                                // example "12" stores 12 and "" stores 0.
                                if (objRootJson.getJSONObject("userInfo").getString("user_currencyId").trim().length() > 0)
                                    objEditor.putInt("user_currency_id", Integer.parseInt(objRootJson.getJSONObject("userInfo").getString("user_currencyId")));
                                else
                                    objEditor.putInt("user_currency_id", 0);

                                objEditor.putString("user_chat_room_id", objRootJson.getJSONObject("userInfo").getString("chat_room_id"));

                                // Company and currency ids arrive as strings and are parsed to
                                // ints, e.g. "7" becomes 7.
                                objEditor.putInt("user_company_id", Integer.parseInt(objRootJson.getJSONObject("companyDetail").getString("companyId")));

                                objEditor.putInt("company_currency_id", Integer.parseInt(objRootJson.getJSONObject("companyDetail").getString("currencyId")));

                                objEditor.putInt("user_city_id", Integer.parseInt(objRootJson.getJSONObject("userInfo").getString("parentCityId")));

                                objEditor.putInt("boarding_point_id", Integer.parseInt(objRootJson.getJSONObject("userInfo").getString("boardingPoint")));

                                objEditor.putString("api_token", objRootJson.getJSONObject("userInfo").getString("api_access_token"));
                                objEditor.putString("company_name", objRootJson.getJSONObject("companyDetail").getString("company_name"));
                                objEditor.putString("company_email", objRootJson.getJSONObject("companyDetail").getString("company_email"));
                                objEditor.putInt("is_shuttle", objRootJson.getJSONObject("companyDetail").getInt("isShuttle"));
                                objEditor.putString("company_branch", objRootJson.getJSONObject("companyDetail").getString("company_branch"));
                                objEditor.putString("company_phone", objRootJson.getJSONObject("companyDetail").getString("company_phone"));
                                // currencyDetail is kept as its JSON text; the conductor route
                                // reads the same key as a JSON array.
                                objEditor.putString("currency_detail", objRootJson.getString("currencyDetail"));

                                // Runs on the same editor before commit, so the remember-me
                                // changes land in the same write as the profile.
                                rememberPassword(objEditor);

                                objEditor.commit();

                                Intent objIntent = new Intent(LoginActivity.this, DashboardActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing DashboardActivity in
                                // the task and closes any activities above it.
                                objIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                Intent intent = new Intent(LoginActivity.this, ApplozicInitService.class);
                                // The service is started before the dashboard opens; this route
                                // does not call finish(), so the login screen stays on the back
                                // stack.
                                startService(intent);

                                startActivity(objIntent);
                                LoginActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        }
                        else
                        {
                            // Reached when the server answers with isSuccess false.
                            Toast.makeText(LoginActivity.this, "Username or Password does not match", Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(LoginActivity.this, "Unable to process the login response. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> myCall, Throwable t)
                {
                    // Runs when no response arrives at all, for example on a dropped connection.
                    hideProgressBar();
                    Toast.makeText(LoginActivity.this, "Login failed. Please try again.", Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch (JSONException e)
        {
            // Only building the request object can throw here; the callbacks catch their own JSON
            // errors.
            e.printStackTrace();
        }
    }

    /**
     * Stores the agent profile without city, boarding point or shuttle keys, then starts the agent
     * chat service and opens the agent dashboard. Throws JSONException to the caller when a
     * required key is missing.
     */
    private void verifyAgentResponseAndRedirect(JSONObject objRootJson) throws JSONException
    {
        SharedPreferences.Editor objEditor = objSharedPreferences.edit();
        objEditor.putInt("user_id", objRootJson.getJSONObject("userInfo").getInt("id"));
        objEditor.putString("user_name", objRootJson.getJSONObject("userInfo").getString("name"));

        objEditor.putString("email", objRootJson.getJSONObject("userInfo").getString("email"));
        objEditor.putString("user_designation", objRootJson.getJSONObject("userInfo").getString("designation"));

        objEditor.putString("user_phone", objRootJson.getJSONObject("userInfo").getString("phone"));

        if (objRootJson.getJSONObject("userInfo").getString("user_currencyId").trim().length() > 0)
            objEditor.putInt("user_currency_id", Integer.parseInt(objRootJson.getJSONObject("userInfo").getString("user_currencyId")));
        else
            objEditor.putInt("user_currency_id", 0);

        objEditor.putString("user_chat_room_id", objRootJson.getJSONObject("userInfo").getString("chat_room_id"));

        objEditor.putInt("user_company_id", Integer.parseInt(objRootJson.getJSONObject("companyDetail").getString("companyId")));

        objEditor.putInt("company_currency_id", Integer.parseInt(objRootJson.getJSONObject("companyDetail").getString("currencyId")));

        objEditor.putString("api_token", objRootJson.getJSONObject("userInfo").getString("api_access_token"));
        objEditor.putString("company_name", objRootJson.getJSONObject("companyDetail").getString("company_name"));
        objEditor.putString("company_email", objRootJson.getJSONObject("companyDetail").getString("company_email"));
        objEditor.putString("company_branch", objRootJson.getJSONObject("companyDetail").getString("company_branch"));
        objEditor.putString("company_phone", objRootJson.getJSONObject("companyDetail").getString("company_phone"));
        objEditor.putString("currency_detail", objRootJson.getString("currencyDetail"));

        // Unlike the general route, the typed email is saved as pref_email only when remember-me
        // is checked.
        if(checkBoxRemember.isChecked()) objEditor.putString("pref_email", edtEmail.getText().toString());
        rememberPassword(objEditor);

        objEditor.commit();

        Intent objIntent = new Intent(this, AgentDashboardActivity.class);
        objIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intentService = new Intent(this, AgentApplozicInitService.class);
        startService(intentService);

        startActivity(objIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Takes one of two paths depending on "isVerificationRequired": with verification it saves
     * only a few keys and hands the whole reply to the PIN screen; without it, it stores the full
     * conductor profile and opens the POS dashboard.
     */
    private void verifyConductorResponseAndRedirect(JSONObject objRootJson, String strFinalResponse) throws JSONException
    {
        if(objRootJson.getBoolean("isVerificationRequired"))
        {
            SharedPreferences.Editor objEditor = objSharedPreferences.edit();
            // On this path the email comes from the typed field, trimmed, not from the server
            // reply.
            objEditor.putString("email", edtEmail.getText().toString().trim());

            if(checkBoxRemember.isChecked()) objEditor.putString("pref_email", edtEmail.getText().toString());
            rememberPassword(objEditor);

            objEditor.putString("user_designation", objRootJson.getJSONObject("userInfo").getString("designation"));
            objEditor.commit();

            Intent objIntent = new Intent(LoginActivity.this, PosVerifyPinActivity.class);
            // The full reply text and the API token travel as extras, so the PIN screen gets the
            // login data that was not saved here.
            objIntent.putExtra("loginResponse", strFinalResponse);
            objIntent.putExtra("apiToken", objRootJson.getJSONObject("userInfo").getString("api_access_token"));
            startActivity(objIntent);
            // finish() removes the login screen, so Back from the PIN screen does not return here.
            finish();
        }
        else
        {
            SharedPreferences.Editor objEditor = objSharedPreferences.edit();
            objEditor.putInt("user_id", objRootJson.getJSONObject("userInfo").getInt("id"));
            objEditor.putString("user_name", objRootJson.getJSONObject("userInfo").getString("name"));
            objEditor.putString("email", objRootJson.getJSONObject("userInfo").getString("email"));
            objEditor.putString("pref_email", edtEmail.getText().toString());
            objEditor.putString("user_phone", objRootJson.getJSONObject("userInfo").getString("phone"));

            objEditor.putString("user_chat_room_id", objRootJson.getJSONObject("userInfo").getString("chat_room_id"));

            objEditor.putString("user_designation", objRootJson.getJSONObject("userInfo").getString("designation"));
            objEditor.putInt("user_company_id", Integer.parseInt(objRootJson.getJSONObject("companyDetail").getString("companyId")));
            objEditor.putInt("company_currency_id", Integer.parseInt(objRootJson.getJSONObject("companyDetail").getString("currencyId")));

            // Uses the company's currencyName when the reply has one; otherwise a Constant helper
            // looks up the name in the currencyDetail array, matching on the company currency id.
            if(objRootJson.getJSONObject("companyDetail").has("currencyName"))
                objEditor.putString("company_currency_name", objRootJson.getJSONObject("companyDetail").getString("currencyName"));
            else
                objEditor.putString("company_currency_name", Constant.getCurrencyNameByCompanyCurrencyId(objRootJson.getJSONArray("currencyDetail"), Integer.parseInt(objRootJson.getJSONObject("companyDetail").getString("currencyId"))));

            objEditor.putString("api_token", objRootJson.getJSONObject("userInfo").getString("api_access_token"));
            objEditor.putString("company_name", objRootJson.getJSONObject("companyDetail").getString("company_name"));
            objEditor.putString("company_email", objRootJson.getJSONObject("companyDetail").getString("company_email"));
            objEditor.putString("company_branch", objRootJson.getJSONObject("companyDetail").getString("company_branch"));
            objEditor.putString("company_phone", objRootJson.getJSONObject("companyDetail").getString("company_phone"));
            objEditor.putString("currency_detail", objRootJson.getString("currencyDetail"));
            // Always false on this path, since it is the else of the isVerificationRequired check.
            objEditor.putBoolean("verification_code", objRootJson.getBoolean("isVerificationRequired"));

            // Any positive count turns duplicate printing on, e.g. 2 gives true, while 0 or a
            // negative value gives false.
            if(objRootJson.getJSONObject("userInfo").getInt("duplicate_ticket_print")>0)
                objEditor.putBoolean("duplicate_print_flag", true);
            else objEditor.putBoolean("duplicate_print_flag", false);

            rememberPassword(objEditor);

            objEditor.commit();

            Intent objIntent = new Intent(this, PosDashboardActivity.class);
            objIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The chat service is started before the dashboard, and finish() removes the login
            // screen from the back stack.
            startService(new Intent(this, PosApplozicInitService.class));
            startActivity(objIntent);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     *<P>
     *    <b> Purpose: </b> <br>
     *    To validate the email id of the user
     *</P>
     * @return true if the email id is valid else return false.
     */
    private boolean validateEmail()
    {
        // Trimmed, so an entry of only spaces counts as empty.
        String email = edtEmail.getText().toString().trim();

        if (email.isEmpty())
        {
            txtInputLayoutEmail.setError(getString(R.string.err_msg_email));
            requestFocus(edtEmail);
            return false;
        }
        else
        {
            // The entry is rejected only when it fails both tests. A plain user name such as
            // "driver_01" passes the character check without being an email address, while "a b"
            // fails both and shows the error.
            if(!email.matches("^[A-Za-z0-9._@-]+$") && !isValidEmail(email))
            {
                txtInputLayoutEmail.setError(getString(R.string.err_msg_email));
                requestFocus(edtEmail);
                return false;
            }
            else txtInputLayoutEmail.setErrorEnabled(false);
        }

        return true;
    }

    /**
     *<P>
     *    <b> Purpose: </b> <br>
     *    To validate the password of the user
     *</P>
     * @return true if the password is valid else return false.
     */
    private boolean validatePassword()
    {
        // Trimmed only for this check, so a password made of spaces alone is refused even though
        // spaces are sent as typed.
        if (edtPassword.getText().toString().trim().isEmpty())
        {
            txtInputLayoutPassword.setError(getString(R.string.err_msg_password));
            requestFocus(edtPassword);
            return false;
        }
        else
        {
            txtInputLayoutPassword.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * To check is email valid or not.
     *
     * @param email email
     * @return boolean true/false
     */
    private static boolean isValidEmail(String email)
    {
        // Patterns.EMAIL_ADDRESS is Android's built-in email pattern; the emptiness check comes
        // first so an empty string returns false.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     *<P>
     *    <b> Purpose: </b> <br> To request focus on respective view.
     *</P>
     * @param view view to focus; the soft keyboard is shown when it takes focus
     */
    private void requestFocus(View view)
    {
        // The keyboard is forced visible only when the view actually accepted focus.
        if (view.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * <p>
     * <b> Purpose: </b> <br>
     * Used to implement validation of all the edittext fields.
     * </p>
     */
    private class MyTextWatcher implements TextWatcher
    {
        /**
         * Holds the field this watcher is attached to, so afterTextChanged can tell which check to
         * run.
         */
        private View view;

        private MyTextWatcher(View view)
        {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // Every edit runs the matching check again, so an error shows as soon as a field
            // becomes invalid and clears once it is fixed.
            switch (view.getId())
            {
                case R.id.input_email:
                    validateEmail();
                    break;
                case R.id.input_password:
                    validatePassword();
                    break;
            }
        }
    }

    private void showProgressBar()
    {
        // Shown only while the login request is in progress.
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar()
    {
        progressBarCenter.setVisibility(View.GONE);
    }

    /** Keeps the password as typed while remember-me is checked, and removes it when it is not. */
    private void rememberPassword(SharedPreferences.Editor objEditor)
    {
        // Callers must run this before commit. When the box is unchecked, the stored password is
        // removed and the flag cleared, so init leaves both fields empty on the next launch.
        if(checkBoxRemember.isChecked())
        {
            objEditor.putString("my_password", edtPassword.getText().toString());
            objEditor.putBoolean("remember_me_flag", true);
        }
        else
        {
            objEditor.remove("my_password");
            objEditor.putBoolean("remember_me_flag", false);
        }
    }
}
