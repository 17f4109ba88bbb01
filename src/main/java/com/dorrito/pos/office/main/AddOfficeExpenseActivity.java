/*
 * Lets an office user record one external expense and post it to the server as JSON. On start it
 * reads cached permissions and currencies from shared preferences, then sends four independent
 * Retrofit requests. These load expense types, users, vehicles and suppliers into the spinners and
 * the supplier autocomplete. Text watchers keep price, quantity and total in fields. The save path
 * validates those fields and, when the device supports GPS and holds no fix, waits up to three
 * seconds for a location before sending the report. A small dialog creates a new expense type and
 * reloads the type list; spinner positions index straight into backing lists that each begin with
 * a placeholder row.
 */
package com.dorrito.pos.office.main;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.ExpenseType;
import com.dorrito.pos.office.model.Trip;
import com.dorrito.pos.office.model.TripBus;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.GetCurrentLocation;
import com.dorrito.pos.office.util.RetrofitClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * Form state lives in fields shared by the listeners and network callbacks. Retrofit on Android
 * delivers enqueue callbacks on the main thread, so those callbacks update views and fields
 * directly.
 */
public class AddOfficeExpenseActivity extends AppCompatActivity {
    private ScrollView scrollView;
    private RelativeLayout progressBarCenter;
    private EditText edtSelectDate, edtDetail,edtQuantity,edtItemPrice,edtTotal,edtInvoiceNumber;
    private Spinner spinnerExpenseType, spinnerExpenseFor, spinnerVehicle, spinnerUser,spinnerCurrency;
    private Button btnAddExpense, btnSave;
    private Calendar objCalendar;
    private SharedPreferences objSharedPreferences;

    /**
     * Latest GPS fix. The save path treats either coordinate still at 0 as having no fix and waits
     * for one before sending.
     */
    private double dblLat = 0.00;
    private double dblLng = 0.00;
    /**
     * Price and total as last parsed by the text watchers. validateScreen and saveExpenseReport
     * read these fields, not the EditText text. fltTotal is only ever written as fltPrice *
     * intQty.
     */
    private float fltTotal = 0;
    private float fltPrice = 0;

    private int intQty = 0;
    /**
     * Set when a save is requested, and cleared when validation or the network check fails.
     * onResume passes it to getCurrentLocation, so a location fetched after returning from
     * settings can still finish a pending save.
     */
    private boolean boolBtnClicked = false;
    /**
     * intSupplierId 0 means no supplier is chosen, and supplier fields are then left out of the
     * request. intIdPosition is the currency spinner index of the company currency; it stays 0
     * when no currency id matches.
     */
    private int intSupplierId = 0, intSelectedCurrencyId,intIdPosition;

    /**
     * Backing lists for the spinners and the autocomplete. saveExpenseReport and validateScreen
     * use each spinner's selected position as an index into its list, so a list and its adapter
     * must keep the same order.
     */
    private List<Common> arrobjSupplier;
    private List<ExpenseType> arrobjExpenseTypes;
    private List<TripBus> arrobjTripBuses;

    private ArrayList<Common> arrobjCurrency;
    private ArrayList<Common> arrobjWebUsers, arrobjPosUsers;
    private ArrayAdapter<Common> objSupplierAdapter;
    private ArrayAdapter<ExpenseType> objTypeArrayAdapter;
    private ArrayAdapter<TripBus> objTripBusArrayAdapter;
    private ArrayAdapter<Trip> objTripArrayAdapter;

    private AutoCompleteTextView autoCompleteTextViewSupplier;
    private LinearLayout linearLayoutSupplier;
    private ImageView imgClearSupplier;

    private TextView txtOfficeMessage;
    private String strCurrencyTitle;
    private boolean boolSupplierPermission = false;

    /**
     * True only while a save waits for a location. Whichever of the location callback or the
     * three-second timeout sees it true first clears it and saves, so one request leads to one
     * report.
     */
    private boolean boolLocationTimeout = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_office_expense);
        // This preferences file supplies the permission list, currency details, company currency
        // id and user id read below.
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        // Asking for a fix this early means dblLat/dblLng may already be set by the time the user
        // saves, which skips the wait.
        if (Constant.isGPSSupported(AddOfficeExpenseActivity.this)) {
            getCurrentLocation(false);
        }
        try {
            // Reset first, then any single matching entry turns the supplier section on. For
            // example, package "Expenses", permissionName "supplierExpense" and value 1 grant it,
            // while value 0 does not. A missing or unreadable list throws JSONException and leaves
            // the flag false.
            boolSupplierPermission = false;
            JSONArray arrPermissions = new JSONArray(objSharedPreferences.getString("permission_list", ""));
            for (int i = 0; i < arrPermissions.length(); i++) {
                if (arrPermissions.getJSONObject(i).getString("package").contains("Expenses") &&
                        arrPermissions.getJSONObject(i).getString("permissionName").contains("supplierExpense") &&
                        arrPermissions.getJSONObject(i).getInt("value") > 0) {
                    boolSupplierPermission = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // init runs after the permission loop because it shows or hides the supplier section from
        // boolSupplierPermission.
        init();
    }

    private void init() {
        try {
            // The company currency id defaults to 0 when absent, and no currency then matches.
            intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id", 0);
            arrobjCurrency = new ArrayList<>();
            JSONArray arrCurrency = new JSONArray(objSharedPreferences.getString("currency_detail", ""));
            for (int i = 0; i < arrCurrency.length(); i++) {
                Common objCurrency = new Common();
                objCurrency.setIntId(arrCurrency.getJSONObject(i).getInt("id"));
                objCurrency.setStrName(arrCurrency.getJSONObject(i).getString("code"));
                // Records the display code and list index of the company currency, so the spinner
                // can preselect it below.
                if(arrCurrency.getJSONObject(i).getInt("id")==intSelectedCurrencyId){
                    strCurrencyTitle =  arrCurrency.getJSONObject(i).getString("code");
                    intIdPosition = i;
                }
                arrobjCurrency.add(objCurrency);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        objCalendar = Calendar.getInstance();
        scrollView = findViewById(R.id.scroll_view_expense);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        edtSelectDate = findViewById(R.id.edt_expense_date);
        edtDetail = findViewById(R.id.edt_expense_details);

        edtQuantity = findViewById(R.id.edt_item_quantity);
        edtItemPrice = findViewById(R.id.edt_item_per_unit_price);
        edtTotal = findViewById(R.id.edt_item_total_price);
        edtInvoiceNumber = findViewById(R.id.edt_invoice_number);

        spinnerExpenseType = findViewById(R.id.spinner_expense_type);
        spinnerExpenseFor = findViewById(R.id.spinner_expense_for);
        spinnerUser = findViewById(R.id.spinner_user);
        spinnerVehicle = findViewById(R.id.spinner_expense_vehicle);
        spinnerCurrency = findViewById(R.id.spinner_expense_currency);

        txtOfficeMessage = findViewById(R.id.txt_office_expense_message);
        btnAddExpense = findViewById(R.id.btn_add_expense_type);
        btnSave = findViewById(R.id.btn_save_expenses);
        linearLayoutSupplier = findViewById(R.id.linear_layout_supplier);
        autoCompleteTextViewSupplier = findViewById(R.id.autocomplete_textview_supplier);
        imgClearSupplier = findViewById(R.id.img_clear_supplier);

        if (boolSupplierPermission) {
            linearLayoutSupplier.setVisibility(View.VISIBLE);
        } else {
            linearLayoutSupplier.setVisibility(View.GONE);
        }

        // ArrayAdapter renders each Common through its toString().
        ArrayAdapter objCurrencyArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrobjCurrency);
        objCurrencyArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(objCurrencyArrayAdapter);
        // Preselects the company currency. With no match, position 0, the first currency read, is
        // shown.
        spinnerCurrency.setSelection(intIdPosition);

        // Fresh empty lists give the callbacks and listeners something to read before the network
        // requests answer.
        arrobjExpenseTypes = new ArrayList<>();
        arrobjTripBuses = new ArrayList<>();
        arrobjWebUsers = new ArrayList<>();
        arrobjPosUsers = new ArrayList<>();
        arrobjSupplier = new ArrayList<>();

        // setListener runs before getScreenData, so spinnerExpenseFor's listener is in place when
        // the user request moves its selection.
        setMessage();
        setListener();
        // When offline nothing is requested, and the lists stay empty for this instance of the
        // screen.
        if (!Constant.isNetworkAvailable(this)) {
            Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
        } else {
            getScreenData();
        }
    }

    private void setMessage() {
        // Builds the note below the form: a plain sentence followed by the quoted section name in
        // bold, in the primary dark colour.
        SpannableString strSectionName = new SpannableString("\"External expense section\"");
        strSectionName.setSpan(new StyleSpan(Typeface.BOLD),
                0, strSectionName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        strSectionName.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimaryDark)), 0, strSectionName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder spannableCurrencyString = new SpannableStringBuilder()
                .append("If vehicle is selected during expense add,this record will be shown in ").append(strSectionName);
        txtOfficeMessage.setText(spannableCurrencyString);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch hides the keyboard and clears focus on the root layout before normal
        // dispatch. Edits therefore commit through the text watchers as soon as the user taps
        // elsewhere.
        Constant.hideSoftKeyboard(this);
        findViewById(R.id.relative_layout_expense).clearFocus();
        return super.dispatchTouchEvent(event);
    }

    private void getScreenData() {
        // Only the vehicle and supplier callbacks hide the progress bar, on success or failure.
        // The user request and this first type load never hide it.
        showProgressBar();
        CallApi objApi = RetrofitClient.getClient().create(CallApi.class);

        // false means this initial type load leaves the progress bar and failure toasts to the
        // other callbacks.
        updateExpenseType(false);

        objApi.getUserList(Constant.getApiHeader(this)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResponse = Constant.getParseResponse(AddOfficeExpenseActivity.this, response);
                try {
                    JSONObject objJson = new JSONObject(strResponse);
                    // The lists are rebuilt rather than appended to. spinnerUser gets new adapters
                    // over them only when the expense-for listener fires.
                    arrobjWebUsers = new ArrayList<>();
                    arrobjPosUsers = new ArrayList<>();
                    JSONArray arrWebUsers = objJson.getJSONArray("web");
                    JSONArray arrPosUsers = objJson.getJSONArray("pos");
                    // One placeholder object sits at index 0 of both lists, so server users start
                    // at index 1 and spinner positions match list indices.
                    Common obTemp = new Common();
                    obTemp.setStrName("Select User");
                    arrobjWebUsers.add(obTemp);
                    arrobjPosUsers.add(obTemp);

                    for (int i = 0; i < arrWebUsers.length(); i++) {
                        Common objWebUser = new Common();
                        objWebUser.setIntId(arrWebUsers.getJSONObject(i).getInt("id"));
                        objWebUser.setStrName(arrWebUsers.getJSONObject(i).getString("name"));
                        arrobjWebUsers.add(objWebUser);
                    }
                    for (int i = 0; i < arrPosUsers.length(); i++) {
                        Common objPosUser = new Common();
                        objPosUser.setIntId(arrPosUsers.getJSONObject(i).getInt("id"));
                        objPosUser.setStrName(arrPosUsers.getJSONObject(i).getString("name"));
                        arrobjPosUsers.add(objPosUser);
                    }
                    // Moves the expense-for choice to position 1. When that changes the selection,
                    // onItemSelected binds spinnerUser to the lists just built.
                    spinnerExpenseFor.setSelection(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

        objApi.getBusList(Constant.getApiHeader(this)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResponse = Constant.getParseResponse(AddOfficeExpenseActivity.this, response);
                try {
                    TripBus objTemp = new TripBus();
                    objTemp.setStrRegisterNumber("Select Vehicle");
                    objTemp.setStrId("0");
                    // The "Select Vehicle" row at index 0 carries id "0". That is the busId sent
                    // when no vehicle is chosen.
                    arrobjTripBuses.add(objTemp);

                    // Holds the server index of a vehicle with an empty register number, or -1
                    // when there is none. If several are blank, the last one wins.
                    int intEmptyPosIndex = -1;
                    JSONArray arrTripBuses = new JSONArray(strResponse);
                    for (int i = 0; i < arrTripBuses.length(); i++) {
                        TripBus objTripBus = new TripBus();
                        objTripBus.setStrId(arrTripBuses.getJSONObject(i).getString("id"));
                        objTripBus.setStrRegisterNumber(arrTripBuses.getJSONObject(i).getString("registerNo"));
                        if ("".equals(arrTripBuses.getJSONObject(i).getString("registerNo"))) {
                            intEmptyPosIndex = i;
                        }
                        arrobjTripBuses.add(objTripBus);
                    }
                    objTripBusArrayAdapter = new ArrayAdapter<>(AddOfficeExpenseActivity.this, android.R.layout.simple_spinner_item, arrobjTripBuses);
                    objTripBusArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerVehicle.setAdapter(objTripBusArrayAdapter);
                    // Index 0 is the placeholder, so server row i sits at spinner position i + 1.
                    // For example, a blank row 2 is selected at position 3. The spinner is then
                    // locked and dimmed so that vehicle stays chosen.
                    if (intEmptyPosIndex >= 0) {
                        spinnerVehicle.setSelection(intEmptyPosIndex + 1);
                        spinnerVehicle.setEnabled(false);
                        spinnerVehicle.setAlpha((float) 0.75);
                    }
                    hideProgressBar();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressBar();
            }
        });

        objApi.getSupplierList(Constant.getApiHeader(this)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResponse = Constant.getParseResponse(AddOfficeExpenseActivity.this, response);
                try {
                    arrobjSupplier = new ArrayList<>();
                    JSONArray arrSupplierList = new JSONArray(strResponse);

                    for (int i = 0; i < arrSupplierList.length(); i++) {
                        Common objCommon = new Common();
                        // The id comes as a string and is parsed to int. A non-numeric id throws
                        // NumberFormatException, which this catch does not handle.
                        objCommon.setIntId(Integer.parseInt(arrSupplierList.getJSONObject(i).getString("id")));
                        objCommon.setStrName(arrSupplierList.getJSONObject(i).getString("name"));
                        arrobjSupplier.add(objCommon);
                    }
                    objSupplierAdapter = new ArrayAdapter<>(AddOfficeExpenseActivity.this, android.R.layout.simple_list_item_1, arrobjSupplier);
                    autoCompleteTextViewSupplier.setAdapter(objSupplierAdapter);
                    imgClearSupplier.setVisibility(View.GONE);
                    // Item and clear listeners are attached only once suppliers exist, since the
                    // item listener reads objSupplierAdapter.
                    setAutoCompleteListener();
                    hideProgressBar();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressBar();
            }
        });
    }

    private void setAutoCompleteListener() {
        autoCompleteTextViewSupplier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position refers to the filtered suggestions, and ArrayAdapter.getItem reads that
                // same filtered list. The id therefore belongs to the name the user tapped.
                intSupplierId = objSupplierAdapter.getItem(position).getIntId();
                imgClearSupplier.setVisibility(View.VISIBLE);
                // The invoice number field appears only while a supplier is chosen, and is sent
                // only then.
                edtInvoiceNumber.setVisibility(View.VISIBLE);
            }
        });

        imgClearSupplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes the selection, so saveExpenseReport omits supplier_id and invoice_no.
                intSupplierId = 0;
                autoCompleteTextViewSupplier.setText("");
                edtInvoiceNumber.setText("");
                edtInvoiceNumber.setVisibility(View.GONE);
                imgClearSupplier.setVisibility(View.GONE);
            }
        });
    }

    private void updateLabel() {
        // The dd-MM-yyyy text is what saveExpenseReport sends as "date".
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        edtSelectDate.setText(sdf.format(objCalendar.getTime()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constant.isGPSSupported(AddOfficeExpenseActivity.this)) {
            // GetCurrentLocation.isFromSetting marks a return from the location settings screen,
            // so a new fix is requested. A save follows only if boolBtnClicked and
            // boolLocationTimeout are still both true.
            if (GetCurrentLocation.isFromSetting) {
                getCurrentLocation(boolBtnClicked);
                GetCurrentLocation.isFromSetting = false;
            }
        }
    }

    private void setListener() {
        edtSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at objCalendar's current value, the last date picked. These
                // values are read before the lines below reset the calendar.
                DatePickerDialog objDialog = new DatePickerDialog(AddOfficeExpenseActivity.this, date, objCalendar
                        .get(Calendar.YEAR), objCalendar.get(Calendar.MONTH),
                        objCalendar.get(Calendar.DAY_OF_MONTH));
                // The calendar's year, month and day are set to today from the formatted string.
                // The resulting millisecond value caps the picker, so future dates cannot be
                // chosen.
                String strMinimumDateTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                objCalendar.set(Calendar.YEAR, Integer.parseInt(strMinimumDateTime.split("-")[0]));
                // Calendar.MONTH is zero-based, so a parsed month of 03 becomes 2.
                objCalendar.set(Calendar.MONTH, Integer.parseInt(strMinimumDateTime.split("-")[1])-1);
                objCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strMinimumDateTime.split("-")[2]));
                objDialog.getDatePicker().setMaxDate(objCalendar.getTimeInMillis());
                objDialog.show();
            }
        });

        btnAddExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExpenseDialog();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus before validating makes sure the watchers have already parsed the
                // quantity.
                boolBtnClicked = true;
                Constant.hideSoftKeyboard(AddOfficeExpenseActivity.this);
                edtQuantity.clearFocus();

                if (Constant.isNetworkAvailable(AddOfficeExpenseActivity.this)) {
                    if (validateScreen()) {
                        if (Constant.isGPSSupported(AddOfficeExpenseActivity.this)) {
                            //Timeout to get location
                            if (!(dblLat != 0 && dblLng != 0)) {
                                // Reached when either coordinate is still 0. The progress bar
                                // covers the wait, and the timeout posted here saves after 3000 ms
                                // even if no location arrives.
                                showProgressBar();
                                boolLocationTimeout = true;
                                objLocationTimeoutHandler.postDelayed(objLocationTimeoutRunnable, 3000);
                                getCurrentLocation(true);
                            } else
                                saveExpenseReport();
                        } else
                            saveExpenseReport();
                    } else {
                        // A failed check clears the pending-save flag, so a later location
                        // callback or onResume does not save.
                        boolBtnClicked = false;
                        Toast.makeText(AddOfficeExpenseActivity.this, "Please fill all the details", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    boolBtnClicked = false;
                    Toast.makeText(AddOfficeExpenseActivity.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        edtItemPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("Final Price==>" + s.toString());
                if (s.toString().trim().length() > 0) {
                    try {
                        // Text that will not parse counts as a price of 0, which validateScreen
                        // rejects.
                        fltPrice = Float.parseFloat(s.toString());
                    } catch (NumberFormatException e) {
                        fltPrice = 0;
                    }
                    // The total is recomputed only when a quantity is set. For example, price 12.5
                    // with quantity 4 gives 50.0 in edtTotal.
                    if (intQty > 0) {
                        fltTotal = fltPrice * intQty;
                        edtTotal.setText(String.valueOf(fltTotal));
                    }
                } else {
                    // An emptied price zeroes fltPrice but leaves fltTotal and edtTotal as they
                    // were.
                    fltPrice = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("Final QTY==>" + s.toString());
                if (s.toString().trim().length() > 0) {
                    // The whole text is parsed as an int. Each change with a price above 0
                    // recomputes the total the same way the price watcher does.
                    intQty = Integer.parseInt(s.toString());
                    if (fltPrice > 0) {
                        fltTotal = fltPrice * intQty;
                        edtTotal.setText(String.valueOf(fltTotal));
                    }
                } else {
                    intQty = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Lets the keyboard's Done action save, the same way the save button does. It adds a
        // "Fetching Location" toast while waiting.
        edtQuantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The flag is set for any editor action, but only IME_ACTION_DONE goes on to
                // validate and save.
                boolBtnClicked = true;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Constant.hideSoftKeyboard(AddOfficeExpenseActivity.this);
                    edtQuantity.clearFocus();
                    if (Constant.isNetworkAvailable(AddOfficeExpenseActivity.this)) {
                        if (validateScreen()) {
                            if (Constant.isGPSSupported(AddOfficeExpenseActivity.this)) {
                                if (!(dblLat != 0 && dblLng != 0)) {
                                    showProgressBar();
                                    boolLocationTimeout = true;
                                    objLocationTimeoutHandler.postDelayed(objLocationTimeoutRunnable, 3000);
                                    Toast.makeText(AddOfficeExpenseActivity.this, "Fetching Location....", Toast.LENGTH_SHORT).show();
                                    getCurrentLocation(true);
                                } else
                                    saveExpenseReport();
                            } else
                                saveExpenseReport();
                        } else {
                            boolBtnClicked = false;
                            Toast.makeText(AddOfficeExpenseActivity.this, "Please fill all the details", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        boolBtnClicked = false;
                        Toast.makeText(AddOfficeExpenseActivity.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false leaves the action unconsumed, so the default IME handling still
                // runs.
                return false;
            }
        });

        spinnerExpenseFor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String strExpenseFor = parent.getItemAtPosition(position).toString();
                if (strExpenseFor.equalsIgnoreCase("web")) {
                    ArrayAdapter<Common> objWebUser =
                            new ArrayAdapter<Common>(AddOfficeExpenseActivity.this, android.R.layout.simple_spinner_item, arrobjWebUsers);
                    objWebUser.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerUser.setAdapter(objWebUser);
                } else if (strExpenseFor.equalsIgnoreCase("pos")) {
                    ArrayAdapter<Common> objPosUser =
                            new ArrayAdapter<Common>(AddOfficeExpenseActivity.this, android.R.layout.simple_spinner_item, arrobjPosUsers);
                    objPosUser.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerUser.setAdapter(objPosUser);
                } else {
                    spinnerUser.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Every condition must hold: date and details are non-blank, price, total and quantity are
     * above 0, and the currency id is above 0. The chosen expense type must have a non-null id.
     * Neither spinnerExpenseFor nor spinnerUser may show its prompt text.
     */
    private boolean validateScreen() {
        return edtSelectDate.getText().toString().trim().length() > 0
                && edtDetail.getText().toString().trim().length() > 0
                && fltPrice > 0
                && fltTotal > 0
                && intQty > 0
                && arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getIntId() > 0
                && arrobjExpenseTypes.get(spinnerExpenseType.getSelectedItemPosition()).getStrId() != null
                && !spinnerExpenseFor.getSelectedItem().toString().contains("Expense For")
                && !spinnerUser.getSelectedItem().toString().contains("Select");
    }

    /**
     * Builds the report from the current fields and posts it. It is called directly, by the
     * location callback or by the timeout runnable.
     */
    private void saveExpenseReport() {
        showProgressBar();
        try {
            int intUserId = 0;
            // The user id comes from whichever list matches the expense-for text. It stays 0 for
            // any other choice.
            if (spinnerExpenseFor.getSelectedItem().toString().equalsIgnoreCase("web")) {
                intUserId = arrobjWebUsers.get(spinnerUser.getSelectedItemPosition()).getIntId();
            } else if (spinnerExpenseFor.getSelectedItem().toString().equalsIgnoreCase("pos")) {
                intUserId = arrobjPosUsers.get(spinnerUser.getSelectedItemPosition()).getIntId();
            }

            // Fields that do not apply to office expenses go as empty strings, and "office" is
            // always true. busId is "0" when the vehicle spinner has no selection (position -1).
            // latitude_longitude is "lat,lng", such as "12.5,77.25", or "0,0" without GPS support.
            JSONObject objParam = new JSONObject()
                    .put("title", arrobjExpenseTypes.get(spinnerExpenseType.getSelectedItemPosition()).getStrId())
                    .put("date", edtSelectDate.getText().toString().trim())
                    .put("odemeter_reading", "")
                    .put("sr_number", "")
                    .put("tread_level", "")
                    .put("tyre_condition", "")
                    .put("office", true)
                    .put("user_type", spinnerExpenseFor.getSelectedItem().toString())
                    .put("user_id", intUserId)
                    .put("trip_id", "")
                    .put("busId", spinnerVehicle.getSelectedItemPosition() >= 0 ? arrobjTripBuses.get(spinnerVehicle.getSelectedItemPosition()).getStrId() : "0")
                    .put("vanId", "")
                    .put("currencyId", arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getIntId())
                    .put("description", edtDetail.getText().toString())
                    .put("item_cost", String.valueOf(fltPrice))
                    .put("quantity", String.valueOf(intQty))
                    .put("amount", String.valueOf(fltTotal))
                    .put("latitude_longitude", Constant.isGPSSupported(AddOfficeExpenseActivity.this) ? dblLat + "," + dblLng : "0,0");
            // Supplier fields are added only when a supplier was picked, so the request never
            // carries an id of 0.
            if (intSupplierId > 0) {
                objParam.put("supplier_id", intSupplierId);
                objParam.put("invoice_no", edtInvoiceNumber.getText().toString().trim());
            }
            System.out.println("Final Params==>" + objParam.toString());
            // OkHttp's RequestBody.create(MediaType, String) sends the JSON text as the raw body.
            RequestBody objRequestBody = RequestBody.create(
                    MediaType.parse("application/json"), objParam.toString());

            CallApi objApi = RetrofitClient.getClient().create(CallApi.class);
            objApi.saveExpenseReport(Constant.getApiHeader(this), objRequestBody).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        hideProgressBar();
                        JSONObject objJson = new JSONObject(Constant.getParseResponse(AddOfficeExpenseActivity.this, response));
                        // Success is recognised only by the word "successfully" in the message.
                        // Only then is the form cleared; any other message is shown for longer so
                        // the user can read it.
                        if (objJson.getString("message").contains("successfully")) {
                            clearScreen();
                            Toast.makeText(AddOfficeExpenseActivity.this, objJson.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AddOfficeExpenseActivity.this, objJson.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    Toast.makeText(AddOfficeExpenseActivity.this,
                            "Something went wrong.Please try again later", Toast.LENGTH_SHORT).show();
                    hideProgressBar();
                    // A "No route to host" failure closes the screen after the toasts. Other
                    // failures leave the form as filled so the user can retry.
                    if (t.getMessage() != null && t.getMessage().contains("No route to host")) {
                        Toast.makeText(AddOfficeExpenseActivity.this, "Unable to connect to server", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps date, currency, vehicle and expense-for for the next entry. Emptying quantity and
     * price runs their watchers, which reset intQty and fltPrice to 0.
     */
    private void clearScreen() {
        edtQuantity.setText("");
        edtTotal.setText("");
        edtItemPrice.setText("");
        edtDetail.setText("");
        spinnerExpenseType.setSelection(0);
        spinnerUser.setSelection(0);
        intSupplierId = 0;
        autoCompleteTextViewSupplier.setText("");
        edtInvoiceNumber.setText("");
        edtInvoiceNumber.setVisibility(View.GONE);
        imgClearSupplier.setVisibility(View.GONE);
    }

    private void openExpenseDialog() {
        // The dialog cannot be dismissed by tapping outside, so it ends only through Create or
        // Cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add New Expense Type");
        builder.setCancelable(false);

        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setPadding(10, 15, 10, 15);
        RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        final EditText input = new EditText(this);
        RelativeLayout.LayoutParams inputParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        input.setHint(getResources().getString(R.string.enter_new_expense));
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        inputParam.setMargins(15, 10, 15, 10);

        relativeLayout.setLayoutParams(relParam);
        relativeLayout.addView(input, inputParam);
        builder.setView(relativeLayout);

        // The positive button gets a null listener here and a real one in onShow. AlertDialog
        // auto-dismisses on its built-in button handling, and this way it stays open on empty
        // input.
        builder.setPositiveButton("Create", null);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String strExpenseType = input.getText().toString().trim();
                        // A blank or whitespace-only name shows an error on the field and keeps
                        // the dialog open.
                        if (strExpenseType.length() <= 0) {
                            input.setError("Please enter valid expense type");
                        } else {
                            // The dialog closes before the network check, so an offline attempt
                            // loses the typed name.
                            dialog.dismiss();
                            if (Constant.isNetworkAvailable(AddOfficeExpenseActivity.this)) {
                                callNewExpenseDialog(strExpenseType);
                            } else {
                                Toast.makeText(AddOfficeExpenseActivity.this,
                                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Sends the new type name with the stored user id, which defaults to 0 when absent.
     */
    private void callNewExpenseDialog(String strExpenseType) {
        showProgressBar();

        Map<String, String> params = new HashMap<>();
        params.put("type", strExpenseType);
        params.put("userId", String.valueOf(objSharedPreferences.getInt("user_id", 0)));

        CallApi objApi = RetrofitClient.getClient().create(CallApi.class);
        objApi.addNewExpenseType(Constant.getApiHeader(this), params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject objJson = new JSONObject(Constant.getParseResponse(AddOfficeExpenseActivity.this, response));
                    // A message containing "Fail" ends the wait here. Otherwise the type list is
                    // reloaded with boolAdd true, and that reload hides the progress bar. Either
                    // way the server message is shown.
                    if (objJson.getString("message").contains("Fail")) {
                        hideProgressBar();
                    } else {
                        updateExpenseType(true);
                    }
                    Toast.makeText(AddOfficeExpenseActivity.this, objJson.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressBar();
                Toast.makeText(AddOfficeExpenseActivity.this,
                        "Something went wrong.Please try again later", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Replaces the expense type list and adapter each time it runs. boolAdd decides whether this
     * call owns the progress bar and the failure toast.
     */
    private void updateExpenseType(final boolean boolAdd) {
        CallApi objApi = RetrofitClient.getClient().create(CallApi.class);
        objApi.getExternalExpenses(Constant.getApiHeader(this)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResponse = Constant.getParseResponse(AddOfficeExpenseActivity.this, response);
                try {
                    // Index 0 is a placeholder with only a title. validateScreen accepts a type
                    // only when its id is non-null.
                    arrobjExpenseTypes = new ArrayList<>();
                    ExpenseType objTemp = new ExpenseType();
                    objTemp.setStrExpenseTitle("Select Type");
                    arrobjExpenseTypes.add(objTemp);
                    JSONArray arrExpenseType = new JSONArray(strResponse);

                    for (int i = 0; i < arrExpenseType.length(); i++) {
                        ExpenseType objExpenseType = new ExpenseType();
                        // The server's titleId becomes the id sent as "title" in the report, while
                        // "value" is the text shown.
                        objExpenseType.setStrId(arrExpenseType.getJSONObject(i).getString("titleId"));
                        objExpenseType.setStrExpenseTitle(arrExpenseType.getJSONObject(i).getString("value"));
                        arrobjExpenseTypes.add(objExpenseType);
                    }

                    objTypeArrayAdapter = new ArrayAdapter<>(AddOfficeExpenseActivity.this,
                            android.R.layout.simple_spinner_item, arrobjExpenseTypes);
                    objTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerExpenseType.setAdapter(objTypeArrayAdapter);

                    if (boolAdd) {
                        hideProgressBar();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (boolAdd) {
                    hideProgressBar();
                    Toast.makeText(AddOfficeExpenseActivity.this,
                            "Something went wrong.Please try again later", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Copies the picked date into objCalendar and refreshes the date field. monthOfYear is already
     * zero-based, as Calendar expects.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            objCalendar.set(Calendar.YEAR, year);
            objCalendar.set(Calendar.MONTH, monthOfYear);
            objCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    /**
     * Requests one location. boolClicked tells the callback whether a save is waiting on this fix.
     */
    private void getCurrentLocation(final boolean boolClicked) {
        GetCurrentLocation.LocationResult objLocationResult = new GetCurrentLocation.LocationResult() {
            @Override
            public void gotLocation(final Location location) {
                if (location != null) {
                    System.out.println("Final LatLng=>" + location.getLatitude() + "==>" + location.getLongitude());
                    dblLat = location.getLatitude();
                    dblLng = location.getLongitude();
                    // The fix is always stored. It triggers a save only for a save-initiated
                    // request whose timeout has not fired, and it clears the flag and the pending
                    // runnable so the timeout cannot save a second time.
                    if (boolClicked && boolLocationTimeout) {
                        boolLocationTimeout = false;
                        objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
                        hideProgressBar();
                        saveExpenseReport();
                    }
                }
            }
        };

        GetCurrentLocation objMyLocation = new GetCurrentLocation();
        // When getLocation reports false, the settings alert is shown. On return, onResume
        // requests the location again.
        if (!objMyLocation.getLocation(AddOfficeExpenseActivity.this, objLocationResult)) {
            objMyLocation.showSettingsAlert();
        }
    }

    //Location Timeout Handler declaration
    Handler objLocationTimeoutHandler = new Handler();
    /**
     * Runs 3000 ms after a save starts waiting for a location. If no fix has cleared
     * boolLocationTimeout by then, it saves with whatever coordinates are held, possibly 0,0.
     */
    Runnable objLocationTimeoutRunnable = new Runnable() {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    System.out.println("Final handler called=>");
                    // The flag check makes this a no-op when the location callback has already
                    // saved.
                    if (boolLocationTimeout) {
                        boolLocationTimeout = false;
                        hideProgressBar();
                        saveExpenseReport();
                        objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
                    }
                }
            });
        }
    };

    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * The View parameter matches the signature Android's android:onClick layout attribute
     * requires.
     */
    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the activity closes.
        Constant.hideSoftKeyboard(this);
        finish();
    }
}
