/*
 * Screen for forwarding cash from one user to another in a chosen currency, alongside a tabbed
 * pager of cash fragments. onCreate reads whether the signed-in user is a cashier, then init
 * builds the currency list from preferences, sets up the pager, loads the forward-user list from
 * the server and wires every listener. Picking a source user or a currency queries that user's
 * outstanding cash, which enables or disables submit. Submitting validates the form, asks for
 * confirmation, posts the transfer and tells the two registered fragments to reload. All steps
 * share state through the activity's fields, so the user and currency fields must be set before
 * any cash query runs.
 */
package com.dorrito.pos.office.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.CashPagerAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.ForwardUser;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Cashiers only forward their own cash and see a single recipient spinner; other users first pick
 * a source user and then a recipient from the remaining users.
 */
public class CashTransferActivity extends AppCompatActivity {

    /**
     * Sent as the user type for any user whose name does not contain "conductor".
     */
    private static final String DEFAULT_TO_USER_TYPE = "web";
    private static final String CASHIER_DESIGNATION = "cashier";
    /**
     * Sent as the user type for any user whose name contains "conductor", in either lowercase or
     * mixed case.
     */
    private static final String POS_USER_TYPE = "pos";

    /**
     * Used as the blank value for text views, the service date and the from-user fields sent with
     * a transfer.
     */
    private static final String EDIT_TEXT_DEFAULT = "";
    private static final String VALIDATION_INVALID_AMOUNT = "Please enter valid amount";

    private Spinner spinnerToUserType;
    private Spinner spinnerFromUserType;
    private Spinner spinnerCurrency;
    private CashPagerAdapter objCashPagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPagerCash;
    private EditText edtAmount;
    private ArrayList<ForwardUser> arrobjToForwardUsers;
    private ArrayList<ForwardUser> arrobjFromForwardUsers;
    private ArrayAdapter<ForwardUser> objToUserArrayAdapter;
    private ArrayAdapter<ForwardUser> objFromUserArrayAdapter;
    private TextInputLayout inputLayoutAmount;
    private ArrayList<Common> arrobjCurrency;
    /**
     * Currency id sent with every cash query and transfer; starts as the company currency stored
     * in preferences and follows the currency spinner.
     */
    private int intSelectedCurrencyId;
    private int intSelectedPage;
    private String strCurrencyTitle;
    private RelativeLayout progressBarCenter;
    private Button btnSubmit;
    private TextView edtDate, txtAvailableAmount;
    private EditText edtComment;
    private Calendar objCalendar;
    /**
     * strDate holds the picked date in service format and stays empty until a date is chosen;
     * strUserResult holds the server's forwardTo array as JSON text so the recipient list can be
     * rebuilt each time a source user is picked.
     */
    private String strDate, strUserResult;
    /**
     * Recipient user type worked out when the transfer is confirmed.
     */
    private String strUserType = EDIT_TEXT_DEFAULT;
    /**
     * User whose outstanding cash is queried: the cashier's own id, or the source user picked by
     * anyone else. A value of 0 means nobody is chosen, and the currency listener then skips the
     * query.
     */
    private int intToSelectedId = 0;
    /**
     * User type sent with the outstanding-cash query, paired with intToSelectedId.
     */
    private String strToUserType = "";
    private boolean boolFromNotification;
    private boolean boolCashier;

    private SharedPreferences objSharedPreferences;

    /**
     * Reads the starting tab and the cashier flag before init, because init lays out the spinners
     * and picks the data flow from boolCashier.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_transfer);
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        intSelectedPage = getIntent().getIntExtra("page", 0);
        boolFromNotification = getIntent().getBooleanExtra("flag", false);
        // The designation match ignores case, so "Cashier" and "CASHIER" both count as cashier.
        if (objSharedPreferences.getString("user_designation", "").equalsIgnoreCase(CASHIER_DESIGNATION))
            boolCashier = true;
        else
            boolCashier = false;
        init();
    }

    private void init() {
        try {
            // Each parsed currency becomes a Common with the JSON id and code; the entry whose id
            // equals the company currency also supplies the title shown by the pager fragments.
            intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id", 0);
            arrobjCurrency = new ArrayList<Common>();
            JSONArray objJSONCurrency = new JSONArray(objSharedPreferences.getString("currency_detail", EDIT_TEXT_DEFAULT));
            for (int intIndex = 0; intIndex < objJSONCurrency.length(); intIndex++) {
                Common objCommon = new Common();
                objCommon.setIntId(objJSONCurrency.getJSONObject(intIndex).getInt("id"));
                objCommon.setStrName(objJSONCurrency.getJSONObject(intIndex).getString("code"));
                if (objJSONCurrency.getJSONObject(intIndex).getInt("id") == intSelectedCurrencyId)
                    strCurrencyTitle = objJSONCurrency.getJSONObject(intIndex).getString("code");
                arrobjCurrency.add(objCommon);
            }
        } catch (JSONException objJSONException) {
            objJSONException.printStackTrace();
        }
        spinnerFromUserType = findViewById(R.id.spinner_from_user_type);
        spinnerToUserType = findViewById(R.id.spinner_user_type);
        spinnerCurrency = findViewById(R.id.spinner_currency);
        inputLayoutAmount = findViewById(R.id.input_layout_amount);
        edtAmount = findViewById(R.id.edt_amount);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        tabLayout = findViewById(R.id.tabs_cash);
        viewPagerCash = findViewById(R.id.view_pager_cash);
        btnSubmit = findViewById(R.id.btn_submit_cash_transfer);
        edtDate = findViewById(R.id.edt_cash_transfer_date);
        edtComment = findViewById(R.id.edt_comment);
        txtAvailableAmount = findViewById(R.id.txt_available_amount);
        txtAvailableAmount.setText(EDIT_TEXT_DEFAULT);
        objCalendar = Calendar.getInstance();
        strDate = EDIT_TEXT_DEFAULT;
        edtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on whatever date objCalendar holds, which is the last picked
                // date if there is one. The calendar is then reset to today only to cap the
                // picker.
                DatePickerDialog objFromDatePickerDialog = new DatePickerDialog(CashTransferActivity.this, date, objCalendar.get(Calendar.YEAR), objCalendar.get(Calendar.MONTH), objCalendar.get(Calendar.DAY_OF_MONTH));
                // Today is the latest date that can be picked
                String strTransferDateObject = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                // Calendar months are zero based, so a formatted month of "03" is stored as 2.
                objCalendar.set(Calendar.YEAR, Integer.parseInt(strTransferDateObject.split("-")[0]));
                objCalendar.set(Calendar.MONTH, Integer.parseInt(strTransferDateObject.split("-")[1]) - 1);
                objCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strTransferDateObject.split("-")[2]));
                // Only year, month and day are reset, so the time of day in objCalendar stays as
                // it was when init created it; the cap and the service date both carry that time.
                objFromDatePickerDialog.getDatePicker().setMaxDate(objCalendar.getTimeInMillis());
                objFromDatePickerDialog.show();
            }
        });

        // For a cashier the hidden source spinner gets no weight, so the recipient spinner fills
        // the row; otherwise the two split it evenly.
        if (boolCashier) {
            ((LinearLayout.LayoutParams) spinnerFromUserType.getLayoutParams()).weight = 0;
            ((LinearLayout.LayoutParams) spinnerToUserType.getLayoutParams()).weight = 1;
            spinnerFromUserType.setVisibility(View.GONE);
        } else {
            spinnerFromUserType.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) spinnerFromUserType.getLayoutParams()).weight = 0.5f;
            ((LinearLayout.LayoutParams) spinnerToUserType.getLayoutParams()).weight = 0.5f;
        }
        objCashPagerAdapter = new CashPagerAdapter(getSupportFragmentManager(), intSelectedCurrencyId, strCurrencyTitle);
        // Keeps up to two pages on each side of the current tab alive, so their fragments are not
        // destroyed while the user moves between tabs.
        viewPagerCash.setOffscreenPageLimit(2);
        viewPagerCash.setAdapter(objCashPagerAdapter);
        tabLayout.setupWithViewPager(viewPagerCash);
        tabLayout.setTabTextColors(ColorStateList.valueOf(Color.WHITE));
        viewPagerCash.setCurrentItem(intSelectedPage);
        ArrayAdapter<Common> objArrayAdapterCurrency = new ArrayAdapter<Common>(this, android.R.layout.simple_spinner_item, arrobjCurrency);
        objArrayAdapterCurrency.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(objArrayAdapterCurrency);
        // Selects the company currency in the spinner; if no entry matches, the spinner stays on
        // its first item.
        for (int intIndex = 0; intIndex < arrobjCurrency.size(); intIndex++) {
            if (arrobjCurrency.get(intIndex).getIntId() == intSelectedCurrencyId)
                spinnerCurrency.setSelection(intIndex);
        }
        // A cashier's outstanding cash is fetched at once for their own id as a web user, since
        // they have no source spinner to trigger the query.
        if (Constant.isNetworkAvailable(CashTransferActivity.this)) {
            fetchForwardUser();
            if (boolCashier) {
                intToSelectedId = objSharedPreferences.getInt("user_id", 0);
                strToUserType = DEFAULT_TO_USER_TYPE;
                fetchOutstandingCash();
            }
        } else {
            arrobjToForwardUsers = new ArrayList<ForwardUser>();
            ForwardUser objForwardUser = new ForwardUser();
            objForwardUser.setStrName("Select User");
            arrobjToForwardUsers.add(objForwardUser);
            objToUserArrayAdapter = new ArrayAdapter<ForwardUser>(this, android.R.layout.simple_list_item_1, arrobjToForwardUsers);
            objToUserArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerToUserType.setAdapter(objToUserArrayAdapter);
        }
        spinnerFromUserType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> objAdapterView, View view, int intPosition, long l) {
                // Position 0 is the "Select User From" placeholder, which clears the chosen source
                // instead of querying.
                if (intPosition > 0) {
                    int intSelectedUserId = arrobjFromForwardUsers.get(intPosition).getIntId();
                    intToSelectedId = intSelectedUserId;
                    // Rebuilds the recipient list from strUserResult without the chosen source
                    // user, so cash cannot be forwarded to the same user it comes from.
                    arrobjToForwardUsers = getToForwardUserList(intSelectedUserId);
                    objToUserArrayAdapter = new ArrayAdapter<ForwardUser>(CashTransferActivity.this, R.layout.spinner_item, arrobjToForwardUsers);
                    objToUserArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerToUserType.setAdapter(objToUserArrayAdapter);
                    strToUserType = DEFAULT_TO_USER_TYPE;
                    // The query type follows the source user's name: a name containing "conductor"
                    // is queried as a pos user, any other as web.
                    if (arrobjFromForwardUsers.get(intPosition).getStrName().toLowerCase().contains("conductor"))
                        strToUserType = POS_USER_TYPE;
                    fetchOutstandingCash();
                } else {
                    intToSelectedId = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int intPosition, long l) {
                // Refreshes both fragments for the new currency and, if a source user is set,
                // re-queries that user's outstanding cash in it. Both refresh listeners must
                // already be registered by the fragments when this fires.
                intSelectedCurrencyId = arrobjCurrency.get(intPosition).getIntId();
                strCurrencyTitle = arrobjCurrency.get(intPosition).getStrName();
                getCashFragmentRefreshListener().onRefresh(intSelectedCurrencyId, strCurrencyTitle);
                getCashReceivedFragmentRefreshListener().onRefresh(intSelectedCurrencyId, strCurrencyTitle);
                // The spinner can also call this listener for its first selection once it is laid
                // out, which is when a cashier's balance may be loaded a second time.
                if (intToSelectedId > 0)
                    fetchOutstandingCash();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        edtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Validates on every edit, so the amount error shows or clears as the user types.
            @Override
            public void afterTextChanged(Editable s) {
                validateAmount();
            }
        });
        edtAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard submits just like the button; returning false lets
                // the default editor action also run.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    validateAndTransferCashForward();
                return false;
            }
        });
    }

    /**
     * Posts userId, currencyId and userType as a JSON body and shows the progress overlay until a
     * response or failure arrives.
     */
    private void fetchOutstandingCash() {
        showProgressBar();
        try {
            JSONObject objJSONObject = new JSONObject().put("userId", intToSelectedId).put("currencyId", intSelectedCurrencyId).put("userType", strToUserType);
            System.out.println("Final Param=>" + objJSONObject.toString());
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objJSONObject.toString());
            RetrofitClient.getClient().create(CallApi.class).getOutstandinngCash(Constant.getApiHeader(CashTransferActivity.this), objRequestBody).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        hideProgressBar();
                        String strResponse = Constant.getParseResponse(CashTransferActivity.this, response);
                        JSONObject objJSONObject = new JSONObject(strResponse);
                        // Submit is enabled only when availableCash is above zero. For example,
                        // "0" disables it with the no-cash message, while "150.5" enables it and
                        // shows the available and pending amounts.
                        if (Float.valueOf(objJSONObject.getString("availableCash")) > 0) {
                            btnSubmit.setEnabled(true);
                            btnSubmit.setAlpha(1f);
                            txtAvailableAmount.setText(getSpannableString(objJSONObject.getString("availableCash"), objJSONObject.getString("pendingCash")));
                        } else {
                            btnSubmit.setEnabled(false);
                            btnSubmit.setAlpha(0.7f);
                            txtAvailableAmount.setText("No Cash available to forward !!");
                        }
                    } catch (JSONException objException) {
                        objException.printStackTrace();
                        txtAvailableAmount.setText(EDIT_TEXT_DEFAULT);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                    hideProgressBar();
                    txtAvailableAmount.setText(EDIT_TEXT_DEFAULT);
                }
            });
        } catch (JSONException objException) {
            objException.printStackTrace();
        }
    }

    /**
     * Builds "Upto <available> can be forwarded !" in green, then a new line with "Pending amount
     * <pending>" in red; both amounts are formatted by Constant and set in bold.
     */
    private SpannableStringBuilder getSpannableString(String strAvailableCash, String strPendingCash) {
        SpannableString objSpannableStringFirst = new SpannableString("Upto ");
        // Each span covers its whole segment and is exclusive at both ends, so its colour or style
        // does not spread into the next segment added to the builder.
        objSpannableStringFirst.setSpan(new ForegroundColorSpan(Color.parseColor("#008000")), 0, objSpannableStringFirst.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString objSpannableStringSecond = new SpannableString(Constant.getFormattedAmount(strAvailableCash));
        objSpannableStringSecond.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, objSpannableStringSecond.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        objSpannableStringSecond.setSpan(new ForegroundColorSpan(Color.parseColor("#008000")), 0, objSpannableStringSecond.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString objSpannableStringThird = new SpannableString(" can be forwarded !\n");
        objSpannableStringThird.setSpan(new ForegroundColorSpan(Color.parseColor("#008000")), 0, objSpannableStringThird.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString objSpannableStringFour = new SpannableString("Pending amount ");
        objSpannableStringFour.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), 0, objSpannableStringFour.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString objSpannableStringFive = new SpannableString(Constant.getFormattedAmount(strPendingCash));
        objSpannableStringFive.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, objSpannableStringFive.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        objSpannableStringFive.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), 0, objSpannableStringFive.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder objSpannableStringBuilder = new SpannableStringBuilder();
        objSpannableStringBuilder
                .append(objSpannableStringFirst)
                .append(objSpannableStringSecond)
                .append(objSpannableStringThird)
                .append(objSpannableStringFour)
                .append(objSpannableStringFive);
        return objSpannableStringBuilder;
    }

    /**
     * Stores the picked day in objCalendar; monthOfYear is zero based, as Calendar expects, so it
     * can be set directly.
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
     * Shows the date as dd-MM-yyyy on screen, and keeps the same moment as "yyyy-MM-dd HH:mm:ss"
     * in strDate for the transfer request.
     */
    private void updateLabel() {
        SimpleDateFormat objSimpleDateFormatView = new SimpleDateFormat("dd-MM-yyyy");
        edtDate.setText(objSimpleDateFormatView.format(objCalendar.getTime()));
        SimpleDateFormat objSimpleDateFormatService = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        strDate = objSimpleDateFormatService.format(objCalendar.getTime());
    }


    /**
     * Returns a list that starts with a "Select User To" placeholder and then holds every user
     * from strUserResult except the given id, in server order.
     */
    private ArrayList<ForwardUser> getToForwardUserList(int intSelectedUserId) {
        ArrayList<ForwardUser> arrobjForwardUsers = new ArrayList<ForwardUser>();
        try {
            ForwardUser objForwardUser = new ForwardUser("Select User To");
            arrobjForwardUsers.add(objForwardUser);

            JSONArray objJSonArray = new JSONArray(strUserResult);
            for (int intIndex = 0; intIndex < objJSonArray.length(); intIndex++) {
                // Ids arrive as strings, so each is parsed to int before it is compared with the
                // selected id.
                if (Integer.parseInt(objJSonArray.getJSONObject(intIndex).getString("id")) == intSelectedUserId)
                    System.out.println("User Match=>" + intIndex);
                else {
                    objForwardUser = new ForwardUser();
                    objForwardUser.setIntId(Integer.parseInt(objJSonArray.getJSONObject(intIndex).getString("id")));
                    objForwardUser.setStrName(objJSonArray.getJSONObject(intIndex).getString("name"));
                    arrobjForwardUsers.add(objForwardUser);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressBar();
        }
        return arrobjForwardUsers;
    }

    /**
     * Every touch anywhere hides the keyboard and clears focus in the root layout before the event
     * is dispatched as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Constant.hideSoftKeyboard(CashTransferActivity.this);
        findViewById(R.id.relative_layout_cash_forward).clearFocus();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Loads the users cash can go to. For a cashier they fill the recipient spinner; for others
     * they fill the source spinner, and recipients are built later per source.
     */
    private void fetchForwardUser() {
        showProgressBar();
        RetrofitClient.getClient().create(CallApi.class).getCashForwardUser(Constant.getApiHeader(CashTransferActivity.this)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResponse = Constant.getParseResponse(CashTransferActivity.this, response);
                // The raw response is kept first and is overwritten with the forwardTo array only
                // when isSuccess is true.
                strUserResult = strResponse;
                try {
                    JSONObject objJSONObject = new JSONObject(strResponse);
                    arrobjFromForwardUsers = new ArrayList<ForwardUser>();
                    arrobjToForwardUsers = new ArrayList<ForwardUser>();
                    // Placeholders go in first, so position 0 of each spinner is never a real
                    // user.
                    if (boolCashier) {
                        arrobjToForwardUsers.add(new ForwardUser("Select User"));
                    } else {
                        arrobjToForwardUsers.add(new ForwardUser("Select User To"));
                        arrobjFromForwardUsers.add(new ForwardUser("Select User From"));
                    }
                    if (objJSONObject.getBoolean("isSuccess")) {
                        strUserResult = objJSONObject.getString("forwardTo");
                        JSONArray objJSONArray = objJSONObject.getJSONArray("forwardTo");
                        for (int intIndex = 0; intIndex < objJSONArray.length(); intIndex++) {
                            ForwardUser objForwardUser = new ForwardUser();
                            objForwardUser.setIntId(Integer.parseInt(objJSONArray.getJSONObject(intIndex).getString("id")));
                            objForwardUser.setStrName(objJSONArray.getJSONObject(intIndex).getString("name"));
                            if (boolCashier)
                                arrobjToForwardUsers.add(objForwardUser);
                            else
                                arrobjFromForwardUsers.add(objForwardUser);
                        }
                    }
                    if (!boolCashier) {
                        objFromUserArrayAdapter = new ArrayAdapter<ForwardUser>(CashTransferActivity.this, R.layout.spinner_item, arrobjFromForwardUsers);
                        objFromUserArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerFromUserType.setAdapter(objFromUserArrayAdapter);
                    }
                    objToUserArrayAdapter = new ArrayAdapter<ForwardUser>(CashTransferActivity.this, R.layout.spinner_item, arrobjToForwardUsers);
                    objToUserArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerToUserType.setAdapter(objToUserArrayAdapter);
                    hideProgressBar();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                hideProgressBar();
            }
        });
    }

    /**
     * Public with a single View argument, the form a layout onClick handler needs; it just runs
     * the full validation and transfer.
     */
    public void saveCashTransfer(View objView) {
        validateAndTransferCashForward();
    }

    /**
     * Checks run in order: source user (skipped for cashiers), then recipient, amount and
     * currency, then date; each failure shows its own toast and sends nothing.
     */
    public void validateAndTransferCashForward() {
        Constant.hideSoftKeyboard(CashTransferActivity.this);
        edtAmount.clearFocus();
        // Placeholder rows are expected to carry no positive id, so the > 0 tests reject position
        // 0 as "nothing selected".
        if (boolCashier || (arrobjFromForwardUsers != null && arrobjFromForwardUsers.get(spinnerFromUserType.getSelectedItemPosition()).getIntId() > 0)) {
            if (arrobjToForwardUsers != null && arrobjToForwardUsers.get(spinnerToUserType.getSelectedItemPosition()).getIntId() > 0 && validateAmount() && arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getIntId() > 0) {
                if (!(edtDate.getText().toString().trim().length() > 0)) {
                    Toast.makeText(CashTransferActivity.this, "Please select date", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Submit stays disabled while the confirmation is open and the request is in
                // flight, so a second tap cannot send a duplicate transfer. Every later path
                // enables it again.
                btnSubmit.setEnabled(false);
                AlertDialog.Builder objAlertDialogBuilder = new AlertDialog.Builder(CashTransferActivity.this);
                objAlertDialogBuilder.setMessage("Are you sure,want to forward cash?");
                objAlertDialogBuilder.setCancelable(false);
                objAlertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        showProgressBar();
                        // The recipient's type follows the same rule as the query type: a name
                        // containing "conductor" means pos, anything else web.
                        if (arrobjToForwardUsers.get(spinnerToUserType.getSelectedItemPosition()).getStrName().toLowerCase().contains("conductor")) {
                            strUserType = POS_USER_TYPE;
                        } else {
                            strUserType = DEFAULT_TO_USER_TYPE;
                        }
                        // A cashier sends both from fields blank, so the transfer comes from the
                        // cashier; others send the chosen source user's id and type.
                        String strFromUserId = EDIT_TEXT_DEFAULT, strFromUserType = EDIT_TEXT_DEFAULT;
                        if (!boolCashier) {
                            strFromUserId = String.valueOf(arrobjFromForwardUsers.get(spinnerFromUserType.getSelectedItemPosition()).getIntId());
                            strFromUserType = EDIT_TEXT_DEFAULT;
                            if (arrobjFromForwardUsers.get(spinnerFromUserType.getSelectedItemPosition()).getStrName().toLowerCase().contains("conductor"))
                                strFromUserType = POS_USER_TYPE;
                            else
                                strFromUserType = DEFAULT_TO_USER_TYPE;
                        }
                        System.out.println("Final Params sentTo=>" + arrobjToForwardUsers.get(spinnerToUserType.getSelectedItemPosition()).getIntId() + " Amount=>" + edtAmount.getText().toString() + " ToType=>" + strUserType + " Currency=>" + intSelectedCurrencyId + " FromId=>" + strFromUserId + " From Type=>" + strDate);
                        RetrofitClient.getClient().create(CallApi.class).saveCashTransfer(Constant.getApiHeader(CashTransferActivity.this), arrobjToForwardUsers.get(spinnerToUserType.getSelectedItemPosition()).getIntId(), edtAmount.getText().toString(), strUserType, intSelectedCurrencyId, strFromUserId, strFromUserType, strDate, edtComment.getText().toString()).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    String strResponse = Constant.getParseResponse(CashTransferActivity.this, response);
                                    JSONObject objJSONObject = new JSONObject(strResponse);
                                    // Clearing the amount fires the text watcher, which flags the
                                    // empty field as invalid; disabling the error right after
                                    // hides that message.
                                    edtAmount.setText(EDIT_TEXT_DEFAULT);
                                    inputLayoutAmount.setErrorEnabled(false);
                                    if (objJSONObject.getBoolean("isSuccess")) {
                                        getCashFragmentRefreshListener().onRefresh(intSelectedCurrencyId, strCurrencyTitle);
                                        getCashReceivedFragmentRefreshListener().onRefresh(intSelectedCurrencyId, strCurrencyTitle);
                                        Toast.makeText(CashTransferActivity.this, "Your request has been submitted successfully", Toast.LENGTH_SHORT).show();
                                        // After success, a non-cashier's source and recipient are
                                        // reset and the balance text cleared, while a cashier's
                                        // own balance is fetched again because it has just
                                        // changed.
                                        spinnerToUserType.setSelection(0);
                                        if (!boolCashier) {
                                            spinnerFromUserType.setSelection(0);
                                            intToSelectedId = 0;
                                            strToUserType = "";
                                            txtAvailableAmount.setText(EDIT_TEXT_DEFAULT);
                                        } else fetchOutstandingCash();
                                        edtDate.setText(EDIT_TEXT_DEFAULT);
                                        edtComment.setText(EDIT_TEXT_DEFAULT);
                                        strDate = EDIT_TEXT_DEFAULT;
                                    } else {
                                        // On a rejected request, the first message in error.amount
                                        // is shown both as a toast and as the amount field's
                                        // error.
                                        Toast.makeText(CashTransferActivity.this, objJSONObject.getJSONObject("error").getJSONArray("amount").getString(0), Toast.LENGTH_LONG).show();
                                        inputLayoutAmount.setError(objJSONObject.getJSONObject("error").getJSONArray("amount").getString(0));
                                    }
                                    btnSubmit.setEnabled(true);
                                    hideProgressBar();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    btnSubmit.setEnabled(true);
                                    hideProgressBar();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                                btnSubmit.setEnabled(true);
                                hideProgressBar();
                            }
                        });
                    }

                });
                // Cancelling the confirmation only re-enables submit; the form keeps its values.
                objAlertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        btnSubmit.setEnabled(true);
                        dialogInterface.cancel();
                    }
                });
                AlertDialog objAlertDialog = objAlertDialogBuilder.create();
                objAlertDialog.show();
            } else {
                Toast.makeText(CashTransferActivity.this, "Please select required parameters", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(CashTransferActivity.this, "Please select user", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only for text that parses to a number above zero, setting or clearing the field
     * error as a side effect. For example, "12.5" passes, "-5" gets the "greater than 0" error,
     * and "abc" or empty text gets the invalid-amount error.
     */
    private boolean validateAmount() {
        String strAmount = edtAmount.getText().toString();
        if (strAmount.length() > 0) {
            try {
                if (Float.parseFloat(strAmount) > 0) {
                    inputLayoutAmount.setErrorEnabled(false);
                    return true;
                } else {
                    inputLayoutAmount.setError("Amount should greater than 0.");
                    return false;
                }
            } catch (NumberFormatException objNumberFormatException) {
                inputLayoutAmount.setError(VALIDATION_INVALID_AMOUNT);
                return false;
            }
        } else {
            inputLayoutAmount.setError(VALIDATION_INVALID_AMOUNT);
            return false;
        }
    }

    /**
     * Lets the pager fragments reload. The int argument receives the selected currency id and the
     * String receives the currency code from strCurrencyTitle.
     */
    public interface FragmentRefreshListener {
        void onRefresh(int intAppTypeParam, String strDate);
    }

    /**
     * The two fragments register themselves through these setters; the activity calls both after a
     * currency change or a successful transfer.
     */
    public FragmentRefreshListener getCashFragmentRefreshListener() {
        return cashFragmentRefreshListener;
    }

    public void setCashFragmentRefreshListener(FragmentRefreshListener objFragmentRefreshListener) {
        this.cashFragmentRefreshListener = objFragmentRefreshListener;
    }

    public FragmentRefreshListener getCashReceivedFragmentRefreshListener() {
        return cashReceivedFragmentRefreshListener;
    }

    public void setCashReceivedFragmentRefreshListener(FragmentRefreshListener objFragmentRefreshListener) {
        this.cashReceivedFragmentRefreshListener = objFragmentRefreshListener;
    }

    private FragmentRefreshListener cashFragmentRefreshListener;
    private FragmentRefreshListener cashReceivedFragmentRefreshListener;

    /**
     * The overlay is a plain visibility toggle with no count, so the first hide after overlapping
     * requests hides it while the others are still running.
     */
    public void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Layout click handler for the back control; it goes through the same path as the system back
     * button.
     */
    public void backToPreviousPage(View objView) {
        onBackPressed();
    }

    /**
     * Hides the keyboard before closing, then finishes the activity directly instead of calling
     * the superclass.
     */
    @Override
    public void onBackPressed() {
        Constant.hideSoftKeyboard(CashTransferActivity.this);
        finish();
    }
}
