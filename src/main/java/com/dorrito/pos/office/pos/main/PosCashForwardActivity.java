/*
 * Screen for forwarding cash to another user in a chosen currency, with a two-way tab pager below
 * the form whose pages reload through the FragmentRefreshListener callbacks. The currency list
 * comes from a JSON array stored in shared preferences, and the recipient list is fetched from the
 * server into a spinner whose first entry is always a "Select User" placeholder. Submitting runs
 * validateAndTransferCashForward, which checks the form, asks for confirmation, posts the transfer
 * and, on success, clears the form and calls both refresh listeners. Both listeners are called
 * without null checks, so the pages must register them through the setters before a currency
 * selection or a successful submission reaches them.
 */
package com.dorrito.pos.office.pos.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.pos.adapter.PosCashPagerAdapter;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.model.PosForwardUser;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PosCashForwardActivity extends AppCompatActivity {

    private Spinner spinnerUserType;
    private Spinner spinnerCurrency;
    private EditText edtAmount;
    private EditText edtComment;
    private RelativeLayout progressBarCenter;
    private TabLayout tabLayout;
    private ViewPager viewPagerCash;
    private SharedPreferences objSharedPreferences;
    /**
     * Spinner positions index this list directly; entry 0 is the placeholder, which gets no id, so
     * the id-above-zero check on submit rejects it.
     */
    private ArrayList<PosForwardUser> arrobjForwardUsers;
    private ArrayAdapter<PosForwardUser> objUserArrayAdapter;
    private String strUserType = "";
    private TextView edtDate;
    /**
     * Empty until a date is picked, then the "yyyy-MM-dd HH:mm:ss" value sent to the server; it is
     * reset to empty after a successful submission.
     */
    private String strDate;
    private Calendar objCalendar;
    private Button btnSubmit;
    private TextInputLayout inputLayoutAmount;
    private PosCashPagerAdapter objCashPagerAdapter;
    private ArrayList<Common> arrobjCurrency;
    /**
     * Seeded from the "company_currency_id" preference (0 when absent) and replaced whenever the
     * currency spinner reports a selection.
     */
    private int intSelectedCurrencyId;
    /**
     * Set from outside through setCashFragmentRefreshListener; it is invoked on currency change
     * and after a successful transfer.
     */
    private FragmentRefreshListener cashFragmentRefreshListener;
    private FragmentRefreshListener cashReceivedFragmentRefreshListener;
    private String strCurrencyTitle;
    /**
     * Tab to open first, taken from the "page" extra; it defaults to 0, the first tab.
     */
    private int intSelectedPage;
    /**
     * Set from the "flag" extra; onBackPressed uses it to choose between finishing and restarting
     * the dashboard.
     */
    private boolean boolFromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_forward_pos);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);

        intSelectedPage = getIntent().getIntExtra("page",0);

        boolFromNotification = getIntent().getBooleanExtra("flag",false);

        init();
    }

    private void init() {
        try {
            // The currency list is built before the pager adapter so that strCurrencyTitle is
            // known when the adapter is created.
            intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id",0);
            arrobjCurrency = new ArrayList<>();
            // A missing or empty "currency_detail" string makes this throw JSONException; the
            // catch leaves arrobjCurrency empty (or holding the entries parsed so far) and
            // strCurrencyTitle null.
            JSONArray array = new JSONArray(objSharedPreferences.getString("currency_detail", ""));
            for (int i = 0; i < array.length(); i++) {
                Common objCommon = new Common();
                objCommon.setIntId(array.getJSONObject(i).getInt("id"));
                objCommon.setStrName(array.getJSONObject(i).getString("code"));
                // The title is taken from the entry matching the stored company currency; with no
                // match it stays null and is passed to the adapter as is.
                if(array.getJSONObject(i).getInt("id") == intSelectedCurrencyId){
                    strCurrencyTitle = array.getJSONObject(i).getString("code");
                }

                arrobjCurrency.add(objCommon);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        spinnerUserType = findViewById(R.id.spinner_user_type);
        spinnerCurrency = findViewById(R.id.spinner_currency);
        inputLayoutAmount= findViewById(R.id.input_layout_amount);
        edtAmount = findViewById(R.id.edt_amount);
        edtComment = findViewById(R.id.edt_comment);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        tabLayout = findViewById(R.id.tabs_cash);
        viewPagerCash = findViewById(R.id.view_pager_cash);
        btnSubmit = findViewById(R.id.btn_submit_cash_forward);
        edtDate = findViewById(R.id.edt_cash_transfer_date);
        objCashPagerAdapter = new PosCashPagerAdapter(getSupportFragmentManager(),intSelectedCurrencyId,strCurrencyTitle);

        // Keeps up to two pages on each side of the current one alive instead of destroying them
        // when they leave the screen.
        viewPagerCash.setOffscreenPageLimit(2);
        viewPagerCash.setAdapter(objCashPagerAdapter);
        tabLayout.setupWithViewPager(viewPagerCash);
        tabLayout.setTabTextColors(ColorStateList.valueOf(Color.WHITE));
        // Called after setupWithViewPager so the tab strip follows the jump to the requested page.
        viewPagerCash.setCurrentItem(intSelectedPage);

        ArrayAdapter<Common> objCurrencyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrobjCurrency);
        objCurrencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(objCurrencyAdapter);
        // Selects the spinner row whose id matches the stored currency; the loop has no break, so
        // with duplicate ids the last match wins, and with none the spinner stays on row 0.
        for(int i = 0 ; i<arrobjCurrency.size(); i++){
            if(arrobjCurrency.get(i).getIntId() == intSelectedCurrencyId){
                spinnerCurrency.setSelection(i);
            }
        }

        objCalendar = Calendar.getInstance();
        strDate = "";
        edtDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog opens on objCalendar's current date, which is the last picked date or
                // the date set by the previous open.
                DatePickerDialog objDatePickerDialog = new DatePickerDialog(PosCashForwardActivity.this, date, objCalendar
                        .get(Calendar.YEAR), objCalendar.get(Calendar.MONTH),
                        objCalendar.get(Calendar.DAY_OF_MONTH));

                // After the dialog has taken its start date, objCalendar's day fields are moved to
                // today and used as the maximum, so future dates cannot be chosen; the time-of-day
                // fields keep the values from when the calendar was created.
                String strCurrDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                objCalendar.set(Calendar.YEAR, Integer.parseInt(strCurrDate.split("-")[0]));
                objCalendar.set(Calendar.MONTH, Integer.parseInt(strCurrDate.split("-")[1]) - 1);
                objCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strCurrDate.split("-")[2]));
                objDatePickerDialog.getDatePicker().setMaxDate(objCalendar.getTimeInMillis());

                objDatePickerDialog.show();
            }
        });

        // Offline, the spinner gets only the placeholder, so submission fails the recipient check
        // until the list is loaded.
        if(Constant.isNetworkAvailable(PosCashForwardActivity.this)){
            fetchForwardUser();
        }else{
            arrobjForwardUsers = new ArrayList<>();
            PosForwardUser forwardUser = new PosForwardUser();
            forwardUser.setStrName("Select User");
            arrobjForwardUsers.add(forwardUser);
            objUserArrayAdapter = new ArrayAdapter<PosForwardUser>(PosCashForwardActivity.this,android.R.layout.simple_list_item_1,arrobjForwardUsers);
            objUserArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerUserType.setAdapter(objUserArrayAdapter);
        }

        spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight into arrobjCurrency because the spinner's adapter wraps
                // the same list.
                intSelectedCurrencyId = arrobjCurrency.get(position).getIntId();
                strCurrencyTitle = arrobjCurrency.get(position).getStrName();
                getCashFragmentRefreshListener().onRefresh(intSelectedCurrencyId,strCurrencyTitle);
                getCashReceivedFragmentRefreshListener().onRefresh(intSelectedCurrencyId,strCurrencyTitle);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        edtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit so the amount error appears or clears while typing.
                validateAmount();
            }
        });

        edtAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard submits the same way as the submit button;
                // returning false leaves the action unconsumed, so default IME handling still
                // runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateAndTransferCashForward();
                }
                return false;
            }
        });
    }

    /**
     * Initialised as a field, so it exists before onCreate; it touches objCalendar only when a
     * date is confirmed, by which time init has created it.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            objCalendar.set(Calendar.YEAR, year);
            objCalendar.set(Calendar.MONTH, monthOfYear);
            objCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }
    };

    /**
     * Formats the picked date twice with the default locale: "dd-MM-yyyy" for display and
     * "yyyy-MM-dd HH:mm:ss" for the request, so the label and strDate always describe the same
     * day.
     */
    private void updateLabel() {
        String strDateText = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(strDateText);
        edtDate.setText(sdf.format(objCalendar.getTime()));
        strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(objCalendar.getTime());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event, including moves, hides the keyboard and clears focus on the root
        // layout before normal dispatch continues.
        Constant.hideSoftKeyboard(PosCashForwardActivity.this);
        findViewById(R.id.relative_layout_cash_forward).clearFocus();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Loads the recipients with the stored "api_token"; the progress overlay is hidden on success,
     * on JSON failure and on network failure.
     */
    private void fetchForwardUser(){
        showProgressBar();
        PosCallApi objCallApi = RetrofitClient.getClient().create(PosCallApi.class);
        Call<ResponseBody> call = objCallApi.getCashForwardUserPos(objSharedPreferences.getString("api_token",""));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Constant.getParseResponse turns the Retrofit response into a JSON string that
                // must hold a boolean "isSuccess".
                String strResult = Constant.getParseResponse(PosCashForwardActivity.this,response);
                try {
                    JSONObject objJsonObject = new JSONObject(strResult);
                    // The list is rebuilt from scratch with the placeholder first, so spinner row
                    // 0 never maps to a real user.
                    arrobjForwardUsers = new ArrayList<>();
                    PosForwardUser objForwardUser = new PosForwardUser();
                    objForwardUser.setStrName("Select User");
                    arrobjForwardUsers.add(objForwardUser);
                    // The spinner adapter is replaced whenever the response parses.
                    if(objJsonObject.getBoolean("isSuccess")){
                        JSONArray jsonArrayForwardTo = objJsonObject.getJSONArray("forwardTo");
                        for(int i=0;i<jsonArrayForwardTo.length();i++){

                            PosForwardUser forwardUser = new PosForwardUser();
                            // Ids arrive as strings and are parsed to int; names become the
                            // spinner text through the model's string form.
                            forwardUser.setIntId(Integer.parseInt(jsonArrayForwardTo.getJSONObject(i).getString("id")));
                            forwardUser.setStrName(jsonArrayForwardTo.getJSONObject(i).getString("name"));

                            arrobjForwardUsers.add(forwardUser);
                        }
                    }
                    objUserArrayAdapter = new ArrayAdapter<>(PosCashForwardActivity.this,android.R.layout.simple_list_item_1,arrobjForwardUsers);
                    objUserArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerUserType.setAdapter(objUserArrayAdapter);
                    hideProgressBar();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressBar();
            }
        });
    }

    /**
     * Has the public void method taking a View that a layout onClick attribute needs, and
     * delegates to the shared submit path.
     */
    public void saveCashTransfer(View v){
        validateAndTransferCashForward();

    }

    public void validateAndTransferCashForward(){
        Constant.hideSoftKeyboard(PosCashForwardActivity.this);
        edtAmount.clearFocus();
        // Requires a loaded recipient list, a real recipient (id above zero), a valid amount and a
        // currency id above zero; because of short-circuit evaluation, validateAmount only runs,
        // and only shows its error, once the recipient checks pass.
        if(arrobjForwardUsers != null && spinnerUserType.getSelectedItemPosition() >= 0 && arrobjForwardUsers.get(spinnerUserType.getSelectedItemPosition()).getIntId()>0 && validateAmount() && arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getIntId()>0 ) {
            if (edtDate.getText().toString().trim().length() > 0) {

                // The button stays disabled from here until the user answers No or the request
                // ends in success, rejection, JSON error or network failure, each of which
                // re-enables it.
                btnSubmit.setEnabled(false);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                alertDialogBuilder.setMessage("Are you sure,want to forward cash?");
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                                showProgressBar();

                                // The recipient type is inferred from the displayed name: any name
                                // containing "conductor" in any letter case, such as "Senior
                                // Conductor", is sent as "pos", every other name as "web".
                                if ((arrobjForwardUsers.get(spinnerUserType.getSelectedItemPosition()).getStrName().toLowerCase()).contains("conductor")) {
                                    strUserType = "pos";
                                } else {
                                    strUserType = "web";
                                }

                                PosCallApi objCallApi = RetrofitClient.getClient().create(PosCallApi.class);
                                // Sends strDate rather than the label text, and the amount as the
                                // raw typed string, already checked by validateAmount to parse to
                                // a positive number.
                                Call<ResponseBody> call = objCallApi.saveCashTransferPos(objSharedPreferences.getString("api_token", ""), arrobjForwardUsers.get(spinnerUserType.getSelectedItemPosition()).getIntId(), edtAmount.getText().toString(), strUserType,intSelectedCurrencyId,strDate,edtComment.getText().toString());
                                call.enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        try {
                                            String strResult = Constant.getParseResponse(PosCashForwardActivity.this, response);
                                            JSONObject jsonObject = new JSONObject(strResult);
                                            // The amount is cleared whether the server accepted or
                                            // rejected the transfer.
                                            edtAmount.setText("");
                                            inputLayoutAmount.setErrorEnabled(false);
                                            if (jsonObject.getBoolean("isSuccess")) {
                                                edtDate.setText("");
                                                edtComment.setText("");
                                                strDate = "";
                                                getCashFragmentRefreshListener().onRefresh(intSelectedCurrencyId,strCurrencyTitle);
                                                getCashReceivedFragmentRefreshListener().onRefresh(intSelectedCurrencyId,strCurrencyTitle);
                                                Toast.makeText(PosCashForwardActivity.this, "Your request has been submitted successfully", Toast.LENGTH_SHORT).show();
                                                // Resets the recipient to the placeholder so the
                                                // same transfer cannot be resubmitted by accident;
                                                // the currency choice is kept.
                                                spinnerUserType.setSelection(0);
                                            } else {
                                                // Expects the rejection to carry error.amount as an
                                                // array of messages; if that shape is missing, the
                                                // JSONException path still hides the overlay and
                                                // re-enables the button.
                                                Toast.makeText(PosCashForwardActivity.this, jsonObject.getJSONObject("error").getJSONArray("amount").getString(0), Toast.LENGTH_LONG).show();
                                                inputLayoutAmount.setError(jsonObject.getJSONObject("error").getJSONArray("amount").getString(0));
                                            }
                                            hideProgressBar();
                                            btnSubmit.setEnabled(true);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            hideProgressBar();
                                            btnSubmit.setEnabled(true);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        hideProgressBar();
                                        btnSubmit.setEnabled(true);
                                    }
                                });

                            }
                        });
                alertDialogBuilder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                btnSubmit.setEnabled(true);
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();


            }else{
                Toast.makeText(PosCashForwardActivity.this,"Please select date",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(PosCashForwardActivity.this,"Please select required parameters",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns whether the amount parses as a float above zero and sets or clears the field's error
     * as a side effect: "12.5" passes, "0" gives the greater-than-zero error, and "" or "abc"
     * gives the valid-amount error.
     */
    private boolean validateAmount() {
        String strAmount = edtAmount.getText().toString();
        if (strAmount.length()>0) {
            try {
                if(Float.parseFloat(strAmount)>0){
                    inputLayoutAmount.setErrorEnabled(false);
                    return true;
                }else{
                    inputLayoutAmount.setError("Amount should greater than 0.");
                    return false;
                }
            }catch (NumberFormatException e){
                inputLayoutAmount.setError("Please enter valid amount");
                return false;
            }
        } else {
            inputLayoutAmount.setError("Please enter valid amount");
            return false;
        }
    }

    /**
     * Implemented by the tab pages so they can reload for a currency, given its id and its code.
     */
    public interface FragmentRefreshListener{
        void onRefresh(int intCurrencyId, String strCurrencyTitle);
    }

    public FragmentRefreshListener getCashFragmentRefreshListener() {
        return cashFragmentRefreshListener;
    }

    public void setCashFragmentRefreshListener(FragmentRefreshListener cashFragmentRefreshListener) {
        this.cashFragmentRefreshListener = cashFragmentRefreshListener;
    }

    public FragmentRefreshListener getCashReceivedFragmentRefreshListener() {
        return cashReceivedFragmentRefreshListener;
    }

    public void setCashReceivedFragmentRefreshListener(FragmentRefreshListener cashReceivedFragmentRefreshListener) {
        this.cashReceivedFragmentRefreshListener = cashReceivedFragmentRefreshListener;
    }

    /**
     * Shows the centred overlay that covers the form during network calls.
     */
    public void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    /**
     * Replaces the default back behaviour without calling super; when the screen was opened with
     * the "flag" extra, it starts the dashboard as a fresh task, clearing the current stack,
     * otherwise it just finishes.
     */
    @Override
    public void onBackPressed() {
        Constant.hideSoftKeyboard(PosCashForwardActivity.this);
        if(boolFromNotification){
            Intent intent = new Intent(PosCashForwardActivity.this, PosDashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }else {
            finish();
        }
    }
}
