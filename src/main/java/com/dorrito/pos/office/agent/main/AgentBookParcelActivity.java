/*
 * Runs the agent screen for booking a parcel: sender and receiver details, pickup and drop points,
 * a list of consignment items, currency, clearance and discount, then a booking request and a
 * printed receipt. onCreate reads the item-quantity permission. When online it starts
 * FetchScreenData, whose onPostExecute calls init; offline, init runs at once with placeholder
 * lists. init wires views and listeners and ends in updateUI, which builds the spinners and the
 * item adapter. A booking goes through validateAnBookConsignment, which may wait up to three
 * seconds for a location, then bookParcel, which posts the payload and on success prints through
 * the SDK printer's table or else printTicket, then closes the screen. The total fields are shared
 * by the discount watcher, updateBottomUI, bookParcel and both print methods.
 */
package com.dorrito.pos.office.agent.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.WriterException;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.agent.adapter.AgentBookConsignmentRecyclerAdapter;
import com.dorrito.pos.office.agent.interfaces.AgentCallApi;
import com.dorrito.pos.office.main.ParcelBookingActivity;
import com.dorrito.pos.office.main.PrinterActivity;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.Consignment;
import com.dorrito.pos.office.model.LocationPoint;
import com.dorrito.pos.office.printer.Command;
import com.dorrito.pos.office.printer.DateUtil;
import com.dorrito.pos.office.printer.PrinterCommand;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.GetCurrentLocation;
import com.dorrito.pos.office.util.RetrofitClient;
import com.dorrito.pos.office.util.SwipeHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import retrofit2.Response;

public class AgentBookParcelActivity extends AgentBaseActivity{
    //Views
    public static int intDiscount;
    private RelativeLayout progressBarCenter;
    private EditText edtSenderName;
    private EditText edtSenderPhone;
    private EditText edtReceiverName;
    private EditText edtReceiverPhone;
    private EditText edtDiscount;
    private TextInputLayout inputLayoutSenderName;
    private TextInputLayout inputLayoutSenderPhone;
    private TextInputLayout inputLayoutReceiverName;
    private TextInputLayout inputLayoutReceiverPhone;
    private TextInputLayout inputLayoutDiscount;
    private Button btnAdd;
    private Button btnManual;
    private Button btnBook;
    private RecyclerView listViewItem;
    private Spinner spinnerSender;
    private Spinner spinnerReceiver;
    private Spinner spinnerCurrency;
    private Spinner spinnerClearance;
    private TextView txtSubTotal;
    private TextView txtTax;
    private TextView txtTotal;
    //Objs
    private SharedPreferences objSharedPreferences;
    /**
     * Index 0 of both point lists is a placeholder whose id is never set by this class. Booking
     * requires the selected point's id to be above 0, so the placeholder blocks a booking until a
     * real point is chosen.
     */
    private List<LocationPoint> arrobjBoardingPoints;
    private List<LocationPoint> arrobjDroppingPoints;
    private ArrayAdapter<LocationPoint> objBoardingPointArrayAdapter;
    private ArrayAdapter<LocationPoint> objDroppingPointArrayAdapter;
    /**
     * Consignment type names for the adapter, with "Type" always at index 0 as a placeholder.
     */
    private List<String> arrstrConsignmentTypes;
    /**
     * The list handed to the current item adapter. bookParcel and the receipt code read this
     * field, and setCurrencyChangeListener and updateUI replace it with a new empty list.
     */
    private List<Consignment> arrobjConsignments;

    //Primitives
    private int intSourceId;
    private int intDestinationId;
    private String strTitle;
    private String strDate;
    /**
     * fltTotal is the amount after discount, fltSubTotal its tax-exclusive part and fltTax the
     * remainder. fltGrandTotal, below, is the amount before discount. updateBottomUI overwrites
     * all four, and the discount watcher recomputes the first three from fltGrandTotal.
     */
    private float fltTotal = 0;
    private float fltSubTotal = 0;
    private float fltTax = 0;
    private float fltGrandTotal = 0;
    private AgentBookConsignmentRecyclerAdapter objBookConsignmentRecyclerAdapter;
    /**
     * Last known coordinates. validateAnBookConsignment treats a pair where either value is still
     * exactly 0 as having no location.
     */
    private double dblLat = 0.0;
    private double dblLng = 0.0;
    /**
     * Set at the start of each booking attempt and cleared on its failure paths. onResume passes
     * it to getCurrentLocation, so a booking that was waiting for a location validates again after
     * the user returns from the location settings.
     */
    private boolean boolBtnClicked = false;
    /**
     * True while a booking waits for a location. The timeout runnable books without a location
     * only while it is still true. The location path clears it and removes the pending callback
     * before it books.
     */
    private boolean boolLocationTimeout = false;
    /**
     * Filled by the description dialog with trimmed text and sent as parcel_description; it is
     * empty when nothing has been saved.
     */
    private String strParcelDescription = "";
    /**
     * Starts true. printTicket replaces it with the result of the first byte send to the
     * byte-stream printer. Once false, that printer path is skipped for the rest of this screen's
     * life.
     */
    private boolean boolPrinterFlag = true;
    /**
     * Mirrors the clearance spinner, where position 0 turns it on. New items take its current
     * value, and bookParcel sends it as is_clearance 1 or 0.
     */
    private boolean boolClearance;
    /**
     * Parcel tax percentage from the parcel settings; it stays 0 when the screen is opened
     * offline. All totals treat amounts as tax-inclusive at this rate.
     */
    private float fltCompanyTax = 0;
    /**
     * Message shown when validation fails. validateItemList resets it to the general text and
     * overwrites it only for weight, price and clearance failures.
     */
    private String strToastMessage = "";
    /**
     * Passed to every item adapter built here. It is true only when the permission list grants a
     * consignmentItemQuantity value above 0.
     */
    private boolean boolMultipleConsignmentItems;
    private ArrayList<Common> arrobjCurrency;
    private String strCurrencyTitle;
    /**
     * Currency id sent with the booking. It is preselected from preferences in init and then
     * follows the currency spinner.
     */
    private int intSelectedCurrencyId;
    /**
     * Emptied before each booking request and filled from esd_sign in the response when present.
     * Both receipt layouts print it at the end only when it is not empty.
     */
    private String strESDSign;
    /**
     * Row in arrobjCurrency holding the preselected currency. It stays 0 when no row matches the
     * chosen id.
     */
    private int intSelectedPosition;
    /**
     * These three come from the parcel settings call. On the receipt, a non-empty company name or
     * phone replaces the values stored in preferences, and the contact detail line is printed only
     * when present.
     */
    private String strParcelCompanyName = "";
    private String strParcelReceiptContactDetail = "";
    private String strParcelPhone = "";
    /** Set once the parcel settings have been read in full. */
    private boolean boolParcelSettingLoaded = false;
    /**
     * Intent extras give the source and destination city ids (0 when absent), the journey title
     * for the receipt and the booking date sent to the server.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_parcel_agent);

        // The api_token, permissions, currencies, company details and user details are all read
        // from this private preferences file.
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        // Reset here because the static value would otherwise carry over from an earlier booking
        // screen.
        intDiscount = 0;

        //Get intent data
        intSourceId = getIntent().getIntExtra("source", 0);
        intDestinationId = getIntent().getIntExtra("destination", 0);
        strTitle = getIntent().getStringExtra("title");
        strDate = getIntent().getStringExtra("date");

        progressBarCenter = findViewById(R.id.progress_bar_center);

        boolMultipleConsignmentItems = false;

        try {
            // An empty or malformed permission_list throws here, and the catch leaves multiple
            // items turned off.
            JSONArray jsonArray = new JSONArray(objSharedPreferences.getString("permission_list", ""));

            for(int i=0; i<jsonArray.length(); i++)
            {
                // Matching is by substring. Any permission whose name contains
                // consignmentItemQuantity with a value above 0 turns the flag on, and later
                // entries never turn it back off.
                if(jsonArray.getJSONObject(i).getString("permissionName").contains("consignmentItemQuantity"))
                {
                    if(jsonArray.getJSONObject(i).getInt("value") > 0)
                    {
                        boolMultipleConsignmentItems = true;
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            boolMultipleConsignmentItems = false;
        }

        // Online, FetchScreenData loads settings and lists on a worker thread and calls init when
        // it is done. Offline, the lists get only their placeholders, no tax is loaded so
        // fltCompanyTax stays 0, and init runs immediately.
        if(Constant.isNetworkAvailable(this)) {
            new FetchScreenData().execute();
        }
        else
        {
            Toast.makeText(AgentBookParcelActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();

            //Dummy Entry for Boarding and dropping points
            arrobjBoardingPoints = new ArrayList<>();
            arrobjDroppingPoints = new ArrayList<>();

            // One placeholder object is added to both lists, so both spinners start on "Select
            // Location".
            LocationPoint objLocationPoint = new LocationPoint();
            objLocationPoint.setStrLocationName("Select Location");

            arrobjBoardingPoints.add(objLocationPoint);
            arrobjDroppingPoints.add(objLocationPoint);

            arrstrConsignmentTypes = new ArrayList<>();
            arrstrConsignmentTypes.add("Type");

            init();
        }
    }

    /**
     * Must run only after the point lists, consignment types and fltCompanyTax are set, because
     * the currency listener and updateUI hand them to new adapters. It builds the currency list,
     * requests an early location fix when GPS is supported, looks up the views, sets the default
     * discount and clearance, attaches listeners, and finishes with setListener and updateUI.
     */
    private void init(){
        //Currency spinner
        try {
            // The user's own currency wins when it is above 0; otherwise the company's is used,
            // with 1 as the fallback. For example, user_currency_id 0 and company_currency_id 3
            // selects 3.
            if(objSharedPreferences.getInt("user_currency_id", 0) > 0)
            {
                intSelectedCurrencyId = objSharedPreferences.getInt("user_currency_id", 1);
            }
            else
            {
                intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id", 1);
            }

            arrobjCurrency = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(objSharedPreferences.getString("currency_detail", ""));

            for(int i=0; i<jsonArray.length(); i++)
            {
                Common objCommon = new Common();
                objCommon.setIntId(jsonArray.getJSONObject(i).getInt("id"));
                objCommon.setStrName(jsonArray.getJSONObject(i).getString("code"));
                // Records the row of the selected id so the spinner can start on it. If no row
                // matches, the position stays 0 and strCurrencyTitle stays unset.
                if(jsonArray.getJSONObject(i).getInt("id") == intSelectedCurrencyId)
                {
                    intSelectedPosition = i;
                    strCurrencyTitle = jsonArray.getJSONObject(i).getString("code");
                }
                arrobjCurrency.add(objCommon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(Constant.isGPSSupported(this)) {
            // Fetched without validation, so it only fills dblLat and dblLng ahead of the first
            // booking.
            getCurrentLocation(false);
        }

        listViewItem = findViewById(R.id.listview_item);

        edtSenderName = findViewById(R.id.edt_sender_name);
        edtSenderPhone = findViewById(R.id.edt_sender_phone);
        edtReceiverName = findViewById(R.id.edt_receiver_name);
        edtReceiverPhone = findViewById(R.id.edt_receiver_phone);
        edtDiscount = findViewById(R.id.edt_discount);

        inputLayoutSenderName = findViewById(R.id.input_layout_sender_name);
        inputLayoutSenderPhone = findViewById(R.id.input_layout_sender_phone);
        inputLayoutReceiverName = findViewById(R.id.input_layout_receiver_name);
        inputLayoutReceiverPhone = findViewById(R.id.input_layout_receiver_phone);
        inputLayoutDiscount = findViewById(R.id.input_layout_discount);

        btnAdd = findViewById(R.id.btn_add_item);
        btnManual = findViewById(R.id.btn_add_item_manual);
        btnBook = findViewById(R.id.btn_book_consignment);

        txtSubTotal = findViewById(R.id.txt_sub_total);
        txtTax = findViewById(R.id.txt_tax);
        txtTotal = findViewById(R.id.txt_total);

        spinnerSender = findViewById(R.id.spinner_sender_location);
        spinnerReceiver = findViewById(R.id.spinner_receiver_location);
        spinnerCurrency = findViewById(R.id.spinner_currency);
        spinnerClearance = findViewById(R.id.spinner_clearance);

        // Starting at 0 lets validateDiscount pass when the user never touches the field.
        edtDiscount.setText("0");

        // Set before the clearance listener is attached. Position 1 means no clearance, matching
        // the false value.
        boolClearance = false;
        spinnerClearance.setSelection(1);

        // These watchers only rerun the emptiness checks, so field errors clear as the user types.
        edtSenderName.addTextChangedListener(new MyTextWatcher(edtSenderName));
        edtSenderPhone.addTextChangedListener(new MyTextWatcher(edtSenderPhone));
        edtReceiverName.addTextChangedListener(new MyTextWatcher(edtReceiverName));
        edtReceiverPhone.addTextChangedListener(new MyTextWatcher(edtReceiverPhone));
        edtDiscount.addTextChangedListener(new MyTextWatcher(edtDiscount));

        //Currency spinner
        ArrayAdapter<Common> objSpinnerCurrencyAdapter = new ArrayAdapter<Common>(AgentBookParcelActivity.this, android.R.layout.simple_spinner_item, arrobjCurrency);
        objSpinnerCurrencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(objSpinnerCurrencyAdapter);
        // The currency listener is attached after this call. Each selection it receives replaces
        // the item list and adapter, so changing currency drops every added item and resets the
        // discount and totals.
        spinnerCurrency.setSelection(intSelectedPosition);

        setCurrencyChangeListener();

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(listViewItem.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.recycler_divider));
        listViewItem.addItemDecoration(dividerItemDecoration);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // btnAdd adds a fixed-type item and btnManual adds a manual one, and both take the
                // current clearance flag. bookParcel later sends fixed items with their numeric
                // item id and manual items with their item type string.
                boolean boolFixedViewType = true;
                objBookConsignmentRecyclerAdapter.add(new Consignment(1, boolFixedViewType, boolClearance));
            }
        });

        btnManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean boolFixedViewType = false;
                objBookConsignmentRecyclerAdapter.add(new Consignment(1, boolFixedViewType, boolClearance));
            }
        });

        edtDiscount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action books at once. Returning false leaves the event
                // unconsumed, so the editor's default handling still runs.
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    validateAnBookConsignment();
                }
                return false;
            }
        });

        edtDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs alongside MyTextWatcher on the same field. This one parses the value and
                // recomputes the totals, while the other only checks for emptiness.
                try {
                    if (editable.toString().length() > 0) {
                        inputLayoutDiscount.setErrorEnabled(false);
                        // Only whole numbers are accepted here. Input such as "5.5" makes parseInt
                        // throw, and the catch below shows "Enter valid discount". The comparison
                        // uses the total before discount, so an earlier discount does not lower
                        // the limit.
                        if (Integer.parseInt(editable.toString()) <= fltGrandTotal) {
                            intDiscount = Integer.parseInt(editable.toString());
                            fltTotal = fltGrandTotal - intDiscount;
                            // Totals are tax-inclusive, so the tax-exclusive part is total × 100 /
                            // (100 + tax). For example, with a grand total of 1160, tax of 16% and
                            // a discount of 60: total is 1100, sub-total is 1100 × 100 / 116 =
                            // 948.28, and tax is 1100 − 948.28 = 151.72.
                            fltSubTotal = round(fltTotal * 100 / (fltCompanyTax + 100.0f), 2);
                            fltTax = round(fltTotal - fltSubTotal, 2);
                            // fltGrandTotal is passed back unchanged, so every later discount is
                            // measured against the pre-discount amount.
                            updateBottomUI(fltGrandTotal, fltTotal, fltSubTotal, fltTax);
                        }
                        else {
                            inputLayoutDiscount.setError("Discount amount should be less than Total");
                        }
                    }
                    else {
                        // An empty field is reported as an error here rather than treated as a
                        // discount of 0.
                        inputLayoutDiscount.setError("Enter valid discount");
                    }
                }
                catch (Exception e) {
                    inputLayoutDiscount.setError("Enter valid discount");
                }
            }
        });

        spinnerClearance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner position 0 turns clearance on, and any other position turns it off.
                if(i == 0)
                {
                    boolClearance = true;
                }
                else
                {
                    boolClearance = false;
                }

                // The adapter is null only until updateUI or the currency listener has created it.
                if(objBookConsignmentRecyclerAdapter != null)
                {
                    //Now get the entries and update the clearance to 0 because of visibility
                    List<Consignment> objConsignments = objBookConsignmentRecyclerAdapter.getArrobjConsignments();
                    if(objConsignments.size() > 0)
                    {
                        Consignment objConsignment;
                        boolean boolFixedViewType;
                        int intItemCount = 0;
                        for(int arr_index=0; arr_index<objConsignments.size(); arr_index++) {
                            objConsignment = objConsignments.get(arr_index);
                            objConsignment.setBoolClearance(boolClearance);
                            // Switching clearance either way resets each item's clearance to 0 and
                            // its total to price × quantity. For example, price 250 with quantity
                            // 2 gives 500.
                            objConsignment.setIntClearance(0);
                            objConsignment.setIntTotalPrice(objConsignment.getIntItemPrice() * objConsignment.getIntItemQuantity());
                            objConsignments.set(arr_index, objConsignment);

                            boolFixedViewType = objConsignment.isBoolFixedViewType();
                            if(boolFixedViewType)
                            {
                                // Two are counted for each fixed-type item, and the count is
                                // passed to the adapter together with the updated list.
                                intItemCount = intItemCount + 2;
                            }
                        }

                        //Now refresh the list
                        objBookConsignmentRecyclerAdapter.updateConsignmentItem(objConsignments, intItemCount);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Both need views and lists set up above: the swipe helper uses listViewItem, and updateUI
        // binds the point lists and creates the first item adapter.
        setListener();
        updateUI();
    }

    /**
     * On each currency selection, stores the id and code, then rebuilds the item list and adapter
     * with the new code. The totals therefore restart at 0 and any items already entered are
     * discarded.
     */
    private void setCurrencyChangeListener() {
        spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                intSelectedCurrencyId = arrobjCurrency.get(i).getIntId();
                strCurrencyTitle = arrobjCurrency.get(i).getStrName();
                // Setting the text fires the discount watcher against the old grand total. The
                // totals are zeroed right after by updateBottomUI.
                edtDiscount.setText("0");

                arrobjConsignments = new ArrayList<>();

                listViewItem.setLayoutManager(new LinearLayoutManager(AgentBookParcelActivity.this));

                //Adapters
                objBookConsignmentRecyclerAdapter = new AgentBookConsignmentRecyclerAdapter(AgentBookParcelActivity.this, arrobjConsignments, arrstrConsignmentTypes, strCurrencyTitle, fltCompanyTax, boolMultipleConsignmentItems);
                listViewItem.setAdapter(objBookConsignmentRecyclerAdapter);
                updateBottomUI(0, 0, 0, 0);
                Constant.hideSoftKeyboard(AgentBookParcelActivity.this);
                findViewById(R.id.relative_layout_book_parcel).clearFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Runs before any view sees the touch, so every tap anywhere hides the keyboard and clears
     * focus from the root layout. The event is then dispatched as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Constant.hideSoftKeyboard(this);
        findViewById(R.id.relative_layout_book_parcel).clearFocus();
        return super.dispatchTouchEvent(event);
    }

    /**
     * GetCurrentLocation.isFromSetting is a static flag. When it is set on return to this screen,
     * the location is requested again, with validation if a booking was in progress, and the flag
     * is cleared so this happens only once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(Constant.isGPSSupported(this)) {
            if (GetCurrentLocation.isFromSetting)
            {
                getCurrentLocation(boolBtnClicked);
                GetCurrentLocation.isFromSetting = false;
            }
        }
    }

    public void goToDashboard(View view) {
        redirectToDashboard();
    }

    /**
     * NEW_TASK with CLEAR_TASK removes this activity and everything else in the task, so going
     * back from the dashboard cannot return here.
     */
    private void redirectToDashboard() {
        Intent objDashboardIntent = new Intent(AgentBookParcelActivity.this, AgentDashboardActivity.class);
        objDashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(objDashboardIntent);
    }

    /**
     * Binds the point lists to the sender and receiver spinners and gives the item list a fresh
     * empty list and adapter. It also hides the progress bar that FetchScreenData showed. The
     * totals here are written as raw floats such as "Total\n0.0", while updateBottomUI formats
     * them.
     */
    private void updateUI() {
        //Prepare Boarding points spinner
        objBoardingPointArrayAdapter = new ArrayAdapter<LocationPoint>(
                AgentBookParcelActivity.this, android.R.layout.simple_spinner_item, arrobjBoardingPoints);
        objBoardingPointArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSender.setAdapter(objBoardingPointArrayAdapter);

        //Prepare Dropping points spinner
        objDroppingPointArrayAdapter = new ArrayAdapter<LocationPoint>(
                AgentBookParcelActivity.this, android.R.layout.simple_spinner_item, arrobjDroppingPoints);
        objDroppingPointArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerReceiver.setAdapter(objDroppingPointArrayAdapter);

        arrobjConsignments = new ArrayList<>();

        txtSubTotal.setText("Sub-Total\n"+fltSubTotal);
        txtTotal.setText("Total\n"+fltTotal);
        txtTax.setText("Tax\n"+fltTax);

        listViewItem.setLayoutManager(new LinearLayoutManager(this));

        //Adapters
        objBookConsignmentRecyclerAdapter = new AgentBookConsignmentRecyclerAdapter(AgentBookParcelActivity.this, arrobjConsignments, arrstrConsignmentTypes, strCurrencyTitle, fltCompanyTax, boolMultipleConsignmentItems);
        listViewItem.setAdapter(objBookConsignmentRecyclerAdapter);

        hideProgressBar();
    }

    /**
     * Stores the four amounts in the fields that the discount watcher, bookParcel and both
     * receipts read, then shows the last three through Constant.getFormattedAmount. The grand
     * total is kept but not displayed.
     */
    public void updateBottomUI(float pfltGrandTotal, float pfltTotal, float pfltSubTotal, float pfltTax) {
        fltGrandTotal = pfltGrandTotal;

        fltTotal = pfltTotal;
        fltSubTotal = pfltSubTotal;
        fltTax = pfltTax;

        txtSubTotal.setText("Sub-Total\n"+Constant.getFormattedAmount(String.valueOf(pfltSubTotal)));
        txtTotal.setText("Total\n"+Constant.getFormattedAmount(String.valueOf(pfltTotal)));
        txtTax.setText("Tax\n"+Constant.getFormattedAmount(String.valueOf(pfltTax)));
    }

    public void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    public void bookConsignment(View view) {
        validateAnBookConsignment();
    }

    /**
     * Disables the book button first, so repeated taps cannot start a second booking. Every
     * failure path re-enables it and clears boolBtnClicked. The field checks short-circuit in
     * order, so only the first empty field gets its error and focus.
     */
    private void validateAnBookConsignment() {
        boolBtnClicked = true;
        Constant.hideSoftKeyboard(this);
        edtDiscount.clearFocus();
        btnBook.setEnabled(false);
        // Default message. validateItemList may replace it with a specific reason.
        strToastMessage = "Please fill all the details";
        List<Consignment> arrobjConsignments = null;
        try {
            arrobjConsignments = objBookConsignmentRecyclerAdapter.getArrobjConsignments();

            if(Constant.isNetworkAvailable(AgentBookParcelActivity.this)) {
                // Placeholder points fail the id > 0 checks. The spinners' selected positions
                // index straight into the lists they were built from.
                if (validateSenderName() && validateSenderPhone() && validateReceiverName()
                        && validateReceiverPhone() && validateDiscount()
                        && (arrobjBoardingPoints.get(spinnerSender.getSelectedItemPosition()).getIntId() > 0)
                        && (arrobjDroppingPoints.get(spinnerReceiver.getSelectedItemPosition()).getIntId() > 0)
                        && (validateItemList(arrobjConsignments))) {
                    // The discount has to be strictly below the total before discount. A discount
                    // equal to the total is rejected here, even though the discount field's
                    // watcher allows it.
                    if (Float.parseFloat(edtDiscount.getText().toString()) < fltGrandTotal) {
                        // An empty item list passes validateItemList, so it is caught here with
                        // its own message.
                        if (arrobjConsignments.size() > 0) {
                            if (Constant.isGPSSupported(AgentBookParcelActivity.this)) {
                                // A coordinate of exactly 0 counts as no fix. With a fix, any
                                // pending timeout is cancelled and the booking goes out with the
                                // location.
                                if (dblLat != 0 && dblLng != 0) {
                                    boolLocationTimeout = false;
                                    objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
                                    bookParcel(true);
                                } else {
                                    boolLocationTimeout = true;
                                    // Waits up to 3 seconds. If a fix arrives first, the location
                                    // callback reruns this method, which then finds non-zero
                                    // coordinates. Otherwise the timeout runnable books without a
                                    // location. The button stays disabled while waiting.
                                    objLocationTimeoutHandler.postDelayed(objLocationTimeoutRunnable, 3 * 1000);
                                    Toast.makeText(AgentBookParcelActivity.this, "Fetching Location....", Toast.LENGTH_SHORT).show();
                                    showProgressBar();
                                    getCurrentLocation(true);
                                }
                            } else {
                                // Without GPS support, the booking goes out with "0,0" as its
                                // location.
                                bookParcel(false);
                            }
                        } else {
                            boolBtnClicked = false;
                            btnBook.setEnabled(true);
                            Toast.makeText(AgentBookParcelActivity.this, "Please add at least one item", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        boolBtnClicked = false;
                        btnBook.setEnabled(true);
                        Toast.makeText(AgentBookParcelActivity.this, "Discount should be less than total amount", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    btnBook.setEnabled(true);
                    boolBtnClicked = false;
                    Toast.makeText(AgentBookParcelActivity.this, strToastMessage, Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                boolBtnClicked = false;
                btnBook.setEnabled(true);
                Toast.makeText(AgentBookParcelActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finally book parcel on the server
     */
    private void bookParcel(boolean pboolHasLocation) throws JSONException {
        showProgressBar();
        btnBook.setEnabled(false);

        Consignment objConsignment;
        JSONObject objItems;
        JSONArray objArrItem = new JSONArray();
        boolean boolFixedViewType;
        String strItemWeight;
        String strItemId;
        String strItemType;
        int intItemCost;

        for (int arr_index = 0; arr_index < arrobjConsignments.size(); arr_index++) {

            objConsignment = arrobjConsignments.get(arr_index);
            if (objConsignment != null) {

                // An empty weight is sent as "0" in itemActualWeight. itemWeight carries the item
                // quantity, not the weight.
                strItemWeight = (objConsignment.getStrWeight().equals("")) ? "0" : objConsignment.getStrWeight();

                boolFixedViewType = objConsignment.isBoolFixedViewType();
                if (boolFixedViewType) {
                    strItemType = "fixed";
                    strItemId = String.valueOf(objConsignment.getIntConsignmentItemId());
                } else {
                    strItemType = "manual";
                    strItemId = objConsignment.getStrConsignmentItemType();
                }

                // itemCost excludes clearance. For example, a total of 500 with clearance 100
                // sends itemCost 400 and clearance_amount 100.
                intItemCost = objConsignment.getIntTotalPrice()-objConsignment.getIntClearance();

                objItems = new JSONObject()
                        .put("itemType", objConsignment.getStrConsignmentType())
                        .put("type", strItemType)
                        .put("itemId", strItemId)
                        .put("itemWeight", objConsignment.getIntItemQuantity())
                        .put("itemActualWeight", strItemWeight)
                        .put("itemCost", intItemCost)
                        .put("clearance_amount", objConsignment.getIntClearance())
                        .put("item_value", objConsignment.getIntItemValue())
                        .put("itemClass", objConsignment.getStrClassType());
                int parcelTotalAmount = objConsignment.getIntTotalPrice();
                objArrItem.put(objItems);
            }
        }

        JSONObject objParams = new JSONObject();

        objParams.put("tcId", objSharedPreferences.getInt("user_id", 0));
        objParams.put("travelDistance", "0");
        objParams.put("busId", 0);
        objParams.put("senderName", edtSenderName.getText().toString());
        objParams.put("senderPhone", edtSenderPhone.getText().toString());
        objParams.put("pickupLocationId", arrobjBoardingPoints.get(spinnerSender.getSelectedItemPosition()).getIntId());
        objParams.put("receiverName", edtReceiverName.getText().toString());
        objParams.put("receiverPhone", edtReceiverPhone.getText().toString());
        objParams.put("dropLocationId", arrobjDroppingPoints.get(spinnerReceiver.getSelectedItemPosition()).getIntId());
        objParams.put("is_clearance", (boolClearance) ? 1 : 0);
        // The totals come from the fields last set by updateBottomUI or the discount watcher. The
        // discount is sent as the raw text of its field.
        objParams.put("subTotal", fltSubTotal);
        objParams.put("currencyId", intSelectedCurrencyId);
        objParams.put("tax", fltTax);
        objParams.put("discount", edtDiscount.getText().toString());
        objParams.put("grandTotalcost", fltTotal);
        objParams.put("bookingDate", strDate);
        objParams.put("sourceId", intSourceId);
        objParams.put("destinationId", intDestinationId);
        objParams.put("parcel_description", strParcelDescription);
        objParams.put("item", objArrItem);
        // Sent as "lat,lng" when a fix is used; otherwise "0,0".
        objParams.put("latitude_longitude", (pboolHasLocation) ? dblLat + "," + dblLng : "0,0");

        System.out.println("Final Params==>" + objParams.toString());
        // Cleared so a signature from an earlier booking on this screen cannot be printed for this
        // one.
        strESDSign = "";

        AgentCallApi objAPI = RetrofitClient.getClient().create(AgentCallApi.class);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), objParams.toString());
        Call<ResponseBody> call = objAPI.bookConsignment(objSharedPreferences.getString("api_token", ""), body);

        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    hideProgressBar();
                    String strResponse = Constant.getParseResponse(AgentBookParcelActivity.this, response);

                    JSONObject jsonObject = new JSONObject(strResponse);
                    // A bookingId marks success. Without one, the server's message (or a fallback)
                    // is shown and the user is sent to the dashboard.
                    if(jsonObject.has("bookingId")) {
                        String strBookingId = jsonObject.getString("bookingId");
                        if(jsonObject.has("esd_sign"))
                        {
                            strESDSign = jsonObject.getString("esd_sign");
                        }
                        // itemIds is required on success. If it is missing, getJSONArray throws
                        // and the JSONException branch re-enables the button.
                        JSONArray jsonArrayItemIds = jsonObject.getJSONArray("itemIds");
                        float fltDiscount = Float.parseFloat(edtDiscount.getText().toString());

                        int intTotalItems = jsonArrayItemIds.length();

                        String strReplicaCount = "";
                        int intClearance = 0;

                        // Builds the item number label from the first and last returned ids: [101,
                        // 102, 103] gives "101 - 103", and a single id gives "101"; middle ids are
                        // skipped. Clearance is summed over the items at the same indexes as the
                        // ids.
                        for(int i=0; i<jsonArrayItemIds.length(); i++)
                        {
                            if(i ==0)
                            {
                                strReplicaCount = jsonArrayItemIds.getString(i);
                            }
                            else if(i == (jsonArrayItemIds.length()-1))
                            {
                                strReplicaCount = strReplicaCount + " - " + jsonArrayItemIds.getString(i);
                            }

                            intClearance = intClearance + arrobjConsignments.get(i).getIntClearance();
                        }


                        int intItemQuantity = 0;
                        float fltWeight = 0;
                        int intItemValue = 0;

                        Consignment objConsignment = null;
                        for (int arr_index = 0; arr_index < arrobjConsignments.size(); arr_index++) {

                            objConsignment = arrobjConsignments.get(arr_index);

                            intItemQuantity = intItemQuantity + objConsignment.getIntItemQuantity();
                            // Weights may be decimals; the sum is rounded for the receipt.
                            // validateItemList only ensures it is not empty.
                            fltWeight = fltWeight + Float.parseFloat(objConsignment.getStrWeight());
                            intItemValue = intItemValue + objConsignment.getIntItemValue();
                        }
                        // For example, weights 1.5 and 2.25 sum to 3.75, which prints as 4 KG.
                        int intWeight = Math.round(fltWeight);

                        // printSmackSdkTicket returns at once when the SDK printer is null, so
                        // this call costs nothing on devices without it.
                        printSmackSdkTicket(strBookingId, strReplicaCount, true, jsonObject.getString("message"),
                                fltDiscount, jsonObject.getString("bookingDate"), intTotalItems, intClearance, intItemQuantity, intWeight, intItemValue);
                        // The SDK printer's table is built before its status is checked. Printing
                        // starts only when there is a printer and getStatus does not throw;
                        // otherwise printTicket tries the other printers.
                        if(getSmitPrinterStatus()){
                            // Gray level 15 is set just before printing starts. This path closes
                            // the screen directly and does not run UpdatePrintCount.
                            smitPrinter.setGray((byte) 15);
                            smitPrinter.beginPrint();
                            hideProgressBar();
                            btnBook.setEnabled(true);
                            Toast.makeText(AgentBookParcelActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            resetScreen();
                        }
                        else
                        {
                            printTicket(strBookingId, strReplicaCount, true, jsonObject.getString("message"),
                                    fltDiscount, jsonObject.getString("bookingDate"), intTotalItems, intClearance, intItemQuantity, intWeight, intItemValue);
                        }
                    }
                    else
                    {
                        // An unsuccessful booking re-enables the button, but the user is still
                        // sent to the dashboard afterwards.
                        boolBtnClicked = false;
                        btnBook.setEnabled(true);
                        String strToastMessage = "Please try again later";
                        if(jsonObject.has("message"))
                        {
                            strToastMessage = jsonObject.getString("message");
                        }

                        Toast.makeText(AgentBookParcelActivity.this, strToastMessage, Toast.LENGTH_LONG).show();
                        redirectToDashboard();
                    }
                } catch (JSONException e) {
                    boolBtnClicked = false;
                    btnBook.setEnabled(true);
                    hideProgressBar();
                    e.printStackTrace();
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                btnBook.setEnabled(true);
                boolBtnClicked = false;
                hideProgressBar();

                // Only a "No route to host" failure shows a message and goes to the dashboard.
                // Other failures just re-enable the button without a message.
                if(t.getMessage() != null && t.getMessage().contains("No route to host"))
                {
                    Toast.makeText(AgentBookParcelActivity.this, "Unable to connect to server", Toast.LENGTH_SHORT).show();
                    redirectToDashboard();
                }
            }
        });
    }
    /**
     * Share of the discount for an item with the given quantity
     */
    private float getDiscountForCurrentItem(int pintQuantity, float pfltDiscount) {
        // Computes quantity / grand total × discount in percentage steps. For example, with
        // quantity 2, grand total 1000 and discount 50: 2 × 100 = 200 as an int, / 1000 = 0.2, ×
        // 50 = 10, / 100 = 0.1.
        float pfltItemDiscount = 0.0F;
        pfltItemDiscount = ((pintQuantity*100/fltGrandTotal * pfltDiscount)/100);
        System.out.println("Final Discount for this item==>"+pfltItemDiscount);
        return pfltItemDiscount;
    }
    /**
     *
     * @return  True if printer is ready
     */
    private boolean getSmitPrinterStatus() {
        // Readiness starts from whether the printer object exists. The value returned by getStatus
        // is ignored; only a thrown exception marks the printer not ready.
        boolean booleanReturn = smitPrinter != null;
        try{
            if(smitPrinter != null){
                System.out.println("Final print=>"+smitPrinter.toString());
                smitPrinter.getStatus();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            booleanReturn = false;
        }
        return booleanReturn;
    }
    /**
     * Prepare receipt and print the parcel on smack sdk printer
     */
    public void printSmackSdkTicket(String pstrBookingId, String pstrReplicaCount, boolean pboolSuccess,
                                    String pstrMessage, float pfltDiscount, String pstrBookingDate,
                                    int pintTotalItems, int pintClearance, int pintItemQuantity, int pintWeight, int pintItemValue) throws JSONException {
        // Without the SDK printer, no table is built.
        if (smitPrinter == null) {
            return;
        }

        try {
            // The image made from the booking id is registered under the name barcode.jpg, and
            // getImageRow places it later by that same name.
            smitPrinter.addImage("barcode.jpg", Constant.textToImage(pstrBookingId, 200, 200));
        } catch (WriterException e) {
            e.printStackTrace();
        }

        JSONObject objTable = new JSONObject();

        JSONArray objTableRowArray = new JSONArray();

        // The company name from the parcel settings takes precedence over the company_name stored
        // in preferences.
        if(strParcelCompanyName.length() > 0)
        {
            objTableRowArray.put(Constant.getTitleRow(strParcelCompanyName, "28px", 1));
        }
        else {
            objTableRowArray.put(Constant.getTitleRow(objSharedPreferences.getString("company_name", ""), "28px", 1));
        }

        objTableRowArray.put(Constant.getParcelTableRow("Email :", objSharedPreferences.getString("company_email", "")));

        if(strParcelReceiptContactDetail.length() > 0) {
            objTableRowArray.put(Constant.getTitleRow(strParcelReceiptContactDetail, "20px", 0));
        }

        // The parcel settings phone is printed as it is, while the stored company phone gets a
        // "Phone No." label. Neither is printed when both are empty.
        if (strParcelPhone.length() > 0) {
            objTableRowArray.put(Constant.getTitleRow(strParcelPhone, "20px", 0));
        }
        else if (objSharedPreferences.getString("company_phone", "").length() > 0) {
            objTableRowArray.put(Constant.getTitleRow("Phone No. :" + objSharedPreferences.getString("company_phone", ""), "22px", 0));
        }

        // A stored esd_pin, which FetchScreenData saves from kra_pin, adds the tax invoice heading
        // and the PIN.
        if(objSharedPreferences.getString("esd_pin", "").length() > 0)
        {
            objTableRowArray.put(Constant.getTitleRow("TAX INVOICE", "20px", 1));
            objTableRowArray.put(Constant.getTitleRow("PIN: " + objSharedPreferences.getString("esd_pin", ""),"20px", 1));
        }

        objTableRowArray.put(Constant.getTitleRow("Parcel Receipt", "24px", 1));
        objTableRowArray.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));
        objTableRowArray.put(Constant.getParcelTableRow("PARCEL NUMBER :", pstrBookingId));
        objTableRowArray.put(Constant.getParcelTableRow("PARCEL Item Number :", pstrReplicaCount));
        objTableRowArray.put(Constant.getParcelTableRow("Booking Date :", Constant.getAppFormatDate("yyyy-MM-dd", pstrBookingDate)));
        // Booking time and printed time both come from the device clock at print time, not from
        // the server.
        objTableRowArray.put(Constant.getParcelTableRow("Booking Time :", DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss")));
        objTableRowArray.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));
        objTableRowArray.put(Constant.getParcelTableRow("Journey :", strTitle));
        objTableRowArray.put(Constant.getParcelTableRow("Pick up Date :", Constant.getAppFormatDate("yyyy-MM-dd", pstrBookingDate)));
        objTableRowArray.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));
        objTableRowArray.put(Constant.getTitleRow("SENDER DETAILS", "22px", 1));
        objTableRowArray.put(Constant.getParcelTableRow("NAME :", edtSenderName.getText().toString()));
        objTableRowArray.put(Constant.getParcelTableRow("PHONE :", edtSenderPhone.getText().toString()));
        objTableRowArray.put(Constant.getParcelTableRow("TOWN :", arrobjBoardingPoints.get(spinnerSender.getSelectedItemPosition()).getStrLocationName()));
        objTableRowArray.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));
        objTableRowArray.put(Constant.getTitleRow("RECEIVER DETAILS", "22px", 1));
        objTableRowArray.put(Constant.getParcelTableRow("NAME :", edtReceiverName.getText().toString()));
        objTableRowArray.put(Constant.getParcelTableRow("PHONE :", edtReceiverPhone.getText().toString()));
        objTableRowArray.put(Constant.getParcelTableRow("TOWN :", arrobjDroppingPoints.get(spinnerReceiver.getSelectedItemPosition()).getStrLocationName()));
        objTableRowArray.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));
        objTableRowArray.put(Constant.getParcelTableRow("TOTAL ITEMS:", "" + pintTotalItems));
        objTableRowArray.put(Constant.getParcelTableRow("Item Quantity :", "" + pintItemQuantity));
        objTableRowArray.put(Constant.getParcelTableRow("Weight :", pintWeight + " KG"));
        objTableRowArray.put(Constant.getParcelTableRow("Value :", Constant.getFormattedAmount(String.valueOf(pintItemValue)) + " " + strCurrencyTitle));
        // The class type printed is that of the first item only.
        objTableRowArray.put(Constant.getParcelTableRow("Parcel Class Type :", arrobjConsignments.get(0).getStrClassType()));
        // Discount and clearance rows appear only when their value is above 0.
        if(pfltDiscount > 0) {
            objTableRowArray.put(Constant.getParcelTableRow("Parcel Discount :", Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(pfltDiscount, 2)))));
        }

        if(pintClearance > 0) {
            objTableRowArray.put(Constant.getParcelTableRow("Parcel Clearance :", Constant.getFormattedAmount(String.valueOf(pintClearance))));
        }
        // The taxable, tax and total rows use the fields as they stood at booking, rounded to 2
        // places.
        objTableRowArray.put(Constant.getParcelTableRow("TAXABLE :", Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(fltSubTotal, 2)))));
        objTableRowArray.put(Constant.getParcelTableRow("TAX :", Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(fltTax, 2)))));
        objTableRowArray.put(Constant.getParcelTableRow("Parcel Total Amt. :", Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(fltTotal, 2)))+" "+ strCurrencyTitle));
        objTableRowArray.put(Constant.getParcelTableRow("PAYMENT STATUS :", "PAID"));
        objTableRowArray.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));
        objTableRowArray.put(Constant.getParcelTableRow("Booked By :", objSharedPreferences.getString("user_name", "")));
        objTableRowArray.put(Constant.getParcelTableRow("Branch :", objSharedPreferences.getString("company_branch", "")));
        objTableRowArray.put(Constant.getParcelTableRow("Printed Time :", DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss")));
        objTableRowArray.put(Constant.getImageRow("barcode.jpg"));
        objTableRowArray.put(Constant.getTitleRow("INSTRUCTIONS", "18px", 1));
        objTableRowArray.put(Constant.getTitleRow("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n", "16px", 0));

        objTableRowArray.put(Constant.getTitleRow("--------Powered By Voltic--------", "18px", 1));

        if(strESDSign.length() > 0)
        {
            objTableRowArray.put(Constant.getTitleRow(strESDSign,"14px", 0));
        }

        // Two blank rows add paper at the end of the receipt.
        objTableRowArray.put(Constant.getTitleRow("                                 ", "20px", 1));
        objTableRowArray.put(Constant.getTitleRow("                                 ", "20px", 1));

        objTable.put("border", 0);
        objTable.put("table",objTableRowArray);
        System.out.println("Final Table=>"+objTable.toString());
        // The whole receipt is handed over as one JSON string with a "table" array of rows and
        // border 0.
        smitPrinter.printTable(objTable.toString());
    }
    /**
     * Prepare receipt and print the parcel
     */
    public void printTicket(String pstrBookingId, String pstrReplicaCount, boolean pboolSuccess,
                            String pstrMessage, float pfltDiscount, String pstrBookingDate,
                            int pintTotalItems, int pintClearance, int pintItemQuantity, int pintWeight, int pintItemValue) throws WriterException{

        // Builds the receipt as text blocks and logs them. It prints on the first text printer
        // when both its printer and paper status equal 1; otherwise, while boolPrinterFlag holds,
        // it prints on the byte-stream printer through PrinterActivity.SendDataByte. In either
        // case, with pboolSuccess true it hides the progress bar, shows the server message and
        // closes the screen, even when nothing was printed.
        String strCompanyName = "\n" + objSharedPreferences.getString("company_name", "") + "\n";

        // The parcel settings company name replaces the stored one when set. The surrounding
        // newlines set it apart from the next block.
        if(strParcelCompanyName.length() > 0)
        {
            strCompanyName = "\n" + strParcelCompanyName + "\n";
        }

        StringBuilder objCompanySB = new StringBuilder();
        objCompanySB.append("Email   :" + objSharedPreferences.getString("company_email", "") + "\n");

        if(strParcelReceiptContactDetail.length() > 0) {
            objCompanySB.append(strParcelReceiptContactDetail + "\n");
        }

        if (strParcelPhone.length() > 0) {
            objCompanySB.append(strParcelPhone + "\n");
        }
        else if (objSharedPreferences.getString("company_phone", "").length() > 0) {
            objCompanySB.append("Phone No.:" + objSharedPreferences.getString("company_phone", "") + "\n");
        }

        // Stays empty unless esd_pin is stored, and both printer paths skip it when empty.
        String strESDPinBuilder = "";

        if(objSharedPreferences.getString("esd_pin", "").length() > 0)
        {
            strESDPinBuilder = "TAX INVOICE" + "\n";
            strESDPinBuilder += "PIN : " + objSharedPreferences.getString("esd_pin", "") + "\n";
        }

        StringBuilder objParcelReceiptSB = new StringBuilder();

        objParcelReceiptSB.append("PARCEL NUMBER      : " + pstrBookingId + "\n");
        objParcelReceiptSB.append("PARCEL Item Number : " + pstrReplicaCount + "\n");
        objParcelReceiptSB.append("Booking Date       : " + Constant.getAppFormatDate("yyyy-MM-dd", pstrBookingDate) + "\n");
        objParcelReceiptSB.append("Booking Time       : " + DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss") + "\n");
        objParcelReceiptSB.append("--------------------------------\n");
        objParcelReceiptSB.append("Journey      : " + strTitle + "\n");
        objParcelReceiptSB.append("Pick up Date : " + Constant.getAppFormatDate("yyyy-MM-dd", pstrBookingDate) + "\n");

        StringBuilder objSenderDetailSB = new StringBuilder();

        objSenderDetailSB.append("NAME   : " + edtSenderName.getText().toString() + "\n");
        objSenderDetailSB.append("PHONE  : " + edtSenderPhone.getText().toString() + "\n");
        objSenderDetailSB.append("TOWN   : " + arrobjBoardingPoints.get(spinnerSender.getSelectedItemPosition()).getStrLocationName() + "\n");

        objSenderDetailSB.append("--------------------------------\n");

        StringBuilder objReceiverDetailSB = new StringBuilder();

        objReceiverDetailSB.append("NAME   : " + edtReceiverName.getText().toString() + "\n");
        objReceiverDetailSB.append("PHONE  : " + edtReceiverPhone.getText().toString() + "\n");
        objReceiverDetailSB.append("TOWN   : " + arrobjDroppingPoints.get(spinnerReceiver.getSelectedItemPosition()).getStrLocationName() + "\n");

        objReceiverDetailSB.append("--------------------------------\n");

        StringBuilder objTicketDetailSB = new StringBuilder();

        objTicketDetailSB.append("TOTAL ITEMS       : " + pintTotalItems + "\n");
        objTicketDetailSB.append("Item Quantity     : " + pintItemQuantity + "\n");
        objTicketDetailSB.append("Weight            : " + pintWeight + " KG\n");
        objTicketDetailSB.append("Value             : " + Constant.getFormattedAmount(String.valueOf(pintItemValue)) + " " + strCurrencyTitle + "\n");
        objTicketDetailSB.append("Parcel Class Type : " + arrobjConsignments.get(0).getStrClassType() + "\n");

        if(pfltDiscount > 0) {
            objTicketDetailSB.append("Parcel Discount   : " + Constant.getFormattedAmount(String.valueOf(round(pfltDiscount, 2))) + "\n");
        }

        if(pintClearance > 0) {
            objTicketDetailSB.append("Parcel Clearance  : " + Constant.getFormattedAmount(String.valueOf(pintClearance)) + "\n");
        }

        objTicketDetailSB.append("TAXABLE           : " + Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(fltSubTotal, 2))) + "\n");
        objTicketDetailSB.append("TAX               : " + Constant.getFormattedAmount(String.valueOf(ParcelBookingActivity.round(fltTax, 2))) + "\n");
        objTicketDetailSB.append("Parcel Total Amt. : " + Constant.getFormattedAmount(String.valueOf(round(fltTotal, 2))) + " " + strCurrencyTitle + "\n");
        objTicketDetailSB.append("PAYMENT STATUS    : PAID\n");
        objTicketDetailSB.append("--------------------------------\n");
        objTicketDetailSB.append("Booked By    : " + objSharedPreferences.getString("user_name", "") + "\n");
        objTicketDetailSB.append("Branch       : " + objSharedPreferences.getString("company_branch", "") + "\n");
        objTicketDetailSB.append("Printed Time : " + DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss") + "\n");

        // Appends a newline to the shared strESDSign field itself. bookParcel clears the field
        // again before the next request.
        if(strESDSign.length() > 0)
        {
            strESDSign = strESDSign + "\n";
        }

        System.out.println("=============Final Ticket===========");
        System.out.println(strCompanyName);
        System.out.println(objCompanySB.toString());
        System.out.println(strESDPinBuilder);
        System.out.println("Parcel Receipt\n--------------------------------\n");
        System.out.println(objParcelReceiptSB.toString());
        System.out.println("SENDER DETAILS\n");
        System.out.println(objSenderDetailSB.toString());
        System.out.println("RECEIVER DETAILS\n");
        System.out.println(objReceiverDetailSB.toString());
        System.out.println(objTicketDetailSB.toString());
        System.out.println("INSTRUCTIONS\n--------------------------------");
        System.out.println("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n");
        System.out.println("--------Powered By Voltic--------\n\n");
        System.out.println(strESDSign);

        System.out.println("Final Printer Status=>"+mobiWirePrinter.getPrinterStatus());

        // Both statuses must equal 1 for this printer to be used; they are read again after the
        // logging line above.
        boolean boolPrinterStatus = ((mobiWirePrinter.getPrinterStatus() == 1) && (mobiWirePrinter.getPaperStatus() == 1));

        if(boolPrinterStatus) {
            // The company name is printed with size argument 2, and the other blocks with the
            // default size.
            mobiWirePrinter.printText(strCompanyName, 2);
            mobiWirePrinter.printText(objCompanySB.toString());
            if(strESDPinBuilder.length() > 0)
            {
                mobiWirePrinter.printText(strESDPinBuilder);
            }
            mobiWirePrinter.printText("Parcel Receipt\n--------------------------------\n");
            mobiWirePrinter.printText(objParcelReceiptSB.toString());
            mobiWirePrinter.printText("SENDER DETAILS\n");
            mobiWirePrinter.printText(objSenderDetailSB.toString());
            mobiWirePrinter.printText("RECEIVER DETAILS\n");
            mobiWirePrinter.printText(objReceiverDetailSB.toString());
            mobiWirePrinter.printText(objTicketDetailSB.toString());

            // The 2D code made from the booking id by Constant.CreateTwoDCode is printed between
            // the item details and the instructions.
            mobiWirePrinter.printBitmap(Constant.CreateTwoDCode(pstrBookingId));
            mobiWirePrinter.printText("INSTRUCTIONS\n--------------------------------");
            mobiWirePrinter.printText("By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n");
            mobiWirePrinter.printText("--------Powered By Voltic--------\n\n");

            if(strESDSign.length() > 0)
            {
                mobiWirePrinter.printText(strESDSign);
            }

            mobiWirePrinter.printEndLine();

            // Reports the print to the server. This runs only after one of the two printer paths
            // has sent the receipt.
            new UpdatePrintCount(AgentBookParcelActivity.this, pstrBookingId).execute();
        }
        else if(boolPrinterFlag)
        {
            try {
                // Command.ESC_Align and GS_ExclamationMark are shared arrays whose third byte is
                // overwritten before sends. Each block therefore sets that byte again rather than
                // relying on an earlier value.
                Command.ESC_Align[2] = 0x01;
                // The result of the first send decides this whole path and is stored in
                // boolPrinterFlag, so once it fails, later receipts on this screen skip this
                // printer.
                boolPrinterFlag  = PrinterActivity.SendDataByte(AgentBookParcelActivity.this, Command.ESC_Align);
                if(boolPrinterFlag) {
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, Command.FS_NV);
                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, Command.ESC_Align);

                    // The size byte is changed only for the company name and set back to 0x00
                    // before the contact block.
                    Command.GS_ExclamationMark[2] = ((0x01 << 4) | 0x01);
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, Command.GS_ExclamationMark);
                    // All text on this path is sent as GBK bytes.
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, strCompanyName.getBytes("GBK"));
                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x00;
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, Command.GS_ExclamationMark);
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, objCompanySB.toString().getBytes("GBK"));

                    if (strESDPinBuilder.length() > 0) {
                        Command.ESC_Align[2] = 0x01;
                        PrinterActivity.SendDataByte(AgentBookParcelActivity.this, Command.ESC_Align);
                        PrinterActivity.SendDataByte(AgentBookParcelActivity.this, strESDPinBuilder.getBytes("GBK"));
                    }

                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, "Parcel Receipt\n--------------------------------\n".getBytes("GBK"));

                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, objParcelReceiptSB.toString().getBytes("GBK"));

                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, "SENDER DETAILS\n".getBytes("GBK"));

                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, objSenderDetailSB.toString().getBytes("GBK"));

                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, "RECEIVER DETAILS\n".getBytes("GBK"));

                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, objReceiverDetailSB.toString().getBytes("GBK"));

                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, objTicketDetailSB.toString().getBytes("GBK"));

                    // Barcode command for the booking id, built by PrinterCommand.getBarCommand
                    // with the arguments shown, and sent after the alignment byte.
                    byte[] buffer = PrinterCommand.getBarCommand(pstrBookingId, 0, 3, 6);
                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, buffer);

                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, Command.ESC_Align);
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, "INSTRUCTIONS\n--------------------------------".getBytes("GBK"));

                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, "By Paying for this Service you are accepting our Terms & Conditions Which Can be obtained through request.\n".getBytes("GBK"));
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, "--------Powered By Voltic--------\n\n".getBytes("GBK"));

                    if(strESDSign.length() > 0)
                    {
                        PrinterActivity.SendDataByte(AgentBookParcelActivity.this, strESDSign.getBytes("GBK"));
                    }

                    // Ends by feeding paper, cutting, and re-initialising the printer so the next
                    // job starts from default settings.
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, PrinterCommand.POS_Set_PrtAndFeedPaper(30));
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, PrinterCommand.POS_Set_Cut(1));
                    PrinterActivity.SendDataByte(AgentBookParcelActivity.this, PrinterCommand.POS_Set_PrtInit());

                    new UpdatePrintCount(AgentBookParcelActivity.this, pstrBookingId).execute();
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The only callers pass true, so the screen always closes after this method.
        if(pboolSuccess)
        {
            hideProgressBar();
            btnBook.setEnabled(true);

            Toast.makeText(AgentBookParcelActivity.this, pstrMessage, Toast.LENGTH_SHORT).show();

            resetScreen();
        }
    }

    private void resetScreen() {
        // Closing the activity is the reset; onBackPressed also finishes it.
        onBackPressed();
    }

    /**
     * Checks each non-null item in order and stops at the first failure: consignment type, item
     * type, weight, class type, a non-zero price for manual items, and a non-zero clearance when
     * clearance is on. Only the weight, price and clearance failures set their own message. Null
     * items are skipped, and an empty list returns true.
     */
    private boolean validateItemList(List<Consignment> objConsignments)
    {
        strToastMessage = "Please fill all the details";

        Consignment objConsignment;
        for (int i = 0; i < objConsignments.size(); i++) {
            objConsignment = objConsignments.get(i);

            if (objConsignment != null) {
                if (objConsignment.getStrConsignmentType() == null || (objConsignment.getStrConsignmentType().length() == 0)) {
                    return false;
                } else if (objConsignment.getStrConsignmentItemType() == null || (objConsignment.getStrConsignmentItemType().length() == 0)) {
                    return false;
                } else if (objConsignment.getStrWeight() == null || (objConsignment.getStrWeight().length() == 0)) {
                    strToastMessage = "Please enter item weight";
                    return false;
                } else if (objConsignment.getStrClassType() == null) {
                    return false;
                } else if (!objConsignment.isBoolFixedViewType()) {
                    if (objConsignment.getIntItemPrice() == 0) {
                        strToastMessage = "Item cost should be greater than 0.";
                        return false;
                    }
                }

                // Runs for fixed and manual items alike, after the field checks above have passed
                // for that item.
                if (objConsignment.isBoolClearance()) {
                    if (objConsignment.getIntClearance() == 0) {
                        strToastMessage = "Clearance amount should be greater than 0.";
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Created with the field initialisers on the thread that builds the activity, so the delayed
     * runnable runs on that thread's looper.
     */
    Handler objLocationTimeoutHandler = new Handler();
    Runnable objLocationTimeoutRunnable = new Runnable() {
        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                public void run() {
                    System.out.println("Final handler called=>");
                    // Acts only while a booking is still waiting. The location path clears this
                    // flag and removes the callback before it books.
                    if(boolLocationTimeout) {
                        boolLocationTimeout = false;
                        objLocationTimeoutHandler.removeCallbacks(objLocationTimeoutRunnable);
                        try {
                            // Books without a location, so the payload carries "0,0".
                            bookParcel(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    };

    /**
     * Asks GetCurrentLocation for a fix. The callback stores non-null coordinates and, when
     * pboolValidateOnLocation is true, reruns the whole validation, which then books with the fix.
     * A false return from getLocation means the request could not start, so the settings alert is
     * shown, and onResume picks up the return from settings.
     */
    private void getCurrentLocation(boolean pboolValidateOnLocation) {
        GetCurrentLocation.LocationResult objLocationResult = new GetCurrentLocation.LocationResult() {
            @Override
            public void gotLocation(Location location){
                //Got the location!
                if (location != null) {
                    System.out.println("Final LatLng=>" + location.getLatitude() + "==>" + location.getLongitude());
                    dblLat  = location.getLatitude();
                    dblLng = location.getLongitude();

                    if(pboolValidateOnLocation) {
                        validateAnBookConsignment();
                    }
                }
            }
        };

        GetCurrentLocation objCurrentLocation = new GetCurrentLocation();
        boolean res = objCurrentLocation.getLocation(this, objLocationResult);

        if(!res){
            //GPS and Wifi is disabled
            objCurrentLocation.showSettingsAlert();
        }
    }

    private void requestFocus(View view) {
        // If the view takes focus, the window is set to keep the soft keyboard visible. The next
        // touch hides it again through dispatchTouchEvent.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Only checks that the field is not empty. Number format and range are handled by the discount
     * watcher and by the comparison in validateAnBookConsignment.
     */
    private boolean validateDiscount() {
        if(edtDiscount.getText().toString().length() > 0)
        {
            inputLayoutDiscount.setErrorEnabled(false);
        }
        else
        {
            inputLayoutDiscount.setError("Enter Discount");
            requestFocus(edtDiscount);
            return false;
        }
        return true;
    }

    /**
     * Non-empty text clears the error. Empty text sets the error, moves focus to the field and
     * forces the keyboard visible. The next three checks follow the same pattern.
     */
    private boolean validateSenderName() {
        if(edtSenderName.getText().toString().length() > 0)
        {
            inputLayoutSenderName.setErrorEnabled(false);
        }
        else
        {
            inputLayoutSenderName.setError(getResources().getString(R.string.err_msg_sender_name));
            requestFocus(edtSenderName);
            return false;
        }
        return true;
    }

    /**
     * Any non-empty text passes; no phone number format is checked. The receiver phone check below
     * is the same.
     */
    private boolean validateSenderPhone() {
        if(edtSenderPhone.getText().toString().length() > 0)
        {
            inputLayoutSenderPhone.setErrorEnabled(false);
        }
        else
        {
            inputLayoutSenderPhone.setError(getResources().getString(R.string.err_msg_sender_phone));
            requestFocus(edtSenderPhone);
            return false;
        }
        return true;
    }

    private boolean validateReceiverName() {
        if(edtReceiverName.getText().toString().length() > 0)
        {
            inputLayoutReceiverName.setErrorEnabled(false);
        }
        else
        {
            inputLayoutReceiverName.setError(getResources().getString(R.string.err_msg_receiver_name));
            requestFocus(edtReceiverName);
            return false;
        }
        return true;
    }

    private boolean validateReceiverPhone() {
        if(edtReceiverPhone.getText().toString().length() > 0)
        {
            inputLayoutReceiverPhone.setErrorEnabled(false);
        }
        else
        {
            inputLayoutReceiverPhone.setError(getResources().getString(R.string.err_msg_receiver_phone));
            requestFocus(edtReceiverPhone);
            return false;
        }
        return true;
    }

    /**
     * One watcher per field, keyed by the view's id, so typing reruns only that field's emptiness
     * check.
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
            switch (view.getId()) {
                case R.id.edt_sender_name:
                    validateSenderName();
                    break;

                case R.id.edt_sender_phone:
                    validateSenderPhone();
                    break;

                case R.id.edt_receiver_name:
                    validateReceiverName();
                    break;

                case R.id.edt_receiver_phone:
                    validateReceiverPhone();
                    break;

                case R.id.edt_discount:
                    validateDiscount();
                    break;
            }
        }
    }

    private void setListener() {
        // The helper is built around the item list and not kept in a field. Its Delete underlay
        // button removes the swiped position from the current adapter.
        SwipeHelper swipeHelper = new SwipeHelper(this,listViewItem) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new UnderlayButton(
                        "Delete",
                        android.R.drawable.ic_menu_delete,
                        Color.parseColor("#990000"),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                objBookConsignmentRecyclerAdapter.removeItem(pos);
                            }
                        }
                ));
            }
        };
    }

    /**
     * Three blocking calls run in order on a worker thread: settings, location points and
     * consignment types. Each failure is logged, and the next call still runs; without the
     * settings the screen then closes.
     */
    private class FetchScreenData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress bar stays visible until onPostExecute or updateUI hides it.
            showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            AgentCallApi objAPI = RetrofitClient.getClient().create(AgentCallApi.class);

            // On releases above GINGERBREAD, permitAll lifts StrictMode checks for this worker
            // thread before the blocking calls.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
            {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            Call<ResponseBody> objParcelSettingCall = objAPI.getParcelSetting(objSharedPreferences.getString("api_token", ""));

            try {
                // execute blocks this worker thread until the response arrives.
                Response<ResponseBody> response = objParcelSettingCall.execute();
                String strResponse = Constant.getParseResponse(AgentBookParcelActivity.this, response);

                JSONObject jsonObject = new JSONObject(strResponse);

                // parcel_tax arrives as a string. A missing or non-numeric value throws, so the
                // loaded flag stays false.
                fltCompanyTax = Float.parseFloat(jsonObject.getString("parcel_tax"));

                if(jsonObject.has("parcel_company"))
                {
                    strParcelCompanyName = jsonObject.getString("parcel_company");
                }
                else
                {
                    strParcelCompanyName = "";
                }
                if(jsonObject.has("parcelReceiptContactDetail"))
                {
                    strParcelReceiptContactDetail = jsonObject.getString("parcelReceiptContactDetail");
                }
                else
                {
                    strParcelReceiptContactDetail = "";
                }
                if(jsonObject.has("phoneNo"))
                {
                    strParcelPhone = jsonObject.getString("phoneNo");
                }
                else
                {
                    strParcelPhone = "";
                }


                // kra_pin is required: if it is absent, getString throws before the flag is set,
                // and the screen closes in onPostExecute. commit writes synchronously on this
                // worker thread, before the receipts read esd_pin.
                objSharedPreferences.edit()
                        .putString("esd_pin", jsonObject.getString("kra_pin"))
                        .putString("parcel_receipt_details", strParcelReceiptContactDetail)
                        .putString("parcel_phone", strParcelPhone)
                        .putString("parcel_company_name", strParcelCompanyName)
                        .commit();
                boolParcelSettingLoaded = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }

            //Get Location boarding and dropping spots
            Call<ResponseBody> objLocationPointsCall;

            Map<String, Integer> parameters = new HashMap<>();
            parameters.put("sourceCityId", intSourceId);
            parameters.put("destinationCityId", intDestinationId);

            objLocationPointsCall = objAPI.getLocationPoints(objSharedPreferences.getString("api_token", ""), parameters);

            try {
                LocationPoint objLocationPoint;
                // Both lists are recreated with placeholders before the call, so a failed call
                // still leaves one-entry lists for the spinners.
                arrobjBoardingPoints = new ArrayList<>();
                arrobjDroppingPoints = new ArrayList<>();

                //Dummy Entry for Boarding and dropping points
                objLocationPoint = new LocationPoint();
                objLocationPoint.setStrLocationName("Select Location");

                arrobjBoardingPoints.add(objLocationPoint);
                arrobjDroppingPoints.add(objLocationPoint);

                Response<ResponseBody> response = objLocationPointsCall.execute();

                // Any status other than 200 leaves only the placeholders.
                if (response.code() == 200) {
                    String strResponse = Constant.getParseResponse(AgentBookParcelActivity.this, response);

                    JSONObject jsonObject = new JSONObject(strResponse);

                    JSONArray jsonArraySource = jsonObject.getJSONObject("data").getJSONArray("sourceBoardingPoints");
                    JSONArray jsonArrayDestination = jsonObject.getJSONObject("data").getJSONArray("destinationBoardingPoints");

                    for(int arr_index=0; arr_index<jsonArraySource.length(); arr_index++)
                    {
                        objLocationPoint = new LocationPoint();
                        // Ids arrive as strings and are parsed into ints for the id > 0 check and
                        // the payload.
                        objLocationPoint.setIntId(Integer.parseInt(jsonArraySource.getJSONObject(arr_index).getString("id")));
                        objLocationPoint.setStrLocationName(jsonArraySource.getJSONObject(arr_index).getString("name"));

                        arrobjBoardingPoints.add(objLocationPoint);
                    }

                    for(int arr_index=0; arr_index<jsonArrayDestination.length(); arr_index++)
                    {
                        objLocationPoint = new LocationPoint();
                        objLocationPoint.setIntId(Integer.parseInt(jsonArrayDestination.getJSONObject(arr_index).getString("id")));
                        objLocationPoint.setStrLocationName(jsonArrayDestination.getJSONObject(arr_index).getString("name"));

                        arrobjDroppingPoints.add(objLocationPoint);
                    }
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //Get Consignment Types
            Call<ResponseBody> objConsignmentTypesCall;

            objConsignmentTypesCall = objAPI.getConsignmentTypes(objSharedPreferences.getString("api_token", ""));

            try {
                // Recreated with its placeholder before the call, so a failure leaves only "Type".
                arrstrConsignmentTypes = new ArrayList<>();
                arrstrConsignmentTypes.add("Type");

                Response<ResponseBody> response = objConsignmentTypesCall.execute();

                if (response.code() == 200) {
                    String strResponse = Constant.getParseResponse(AgentBookParcelActivity.this, response);

                    // The body is a plain JSON array of type names, which are appended after the
                    // placeholder.
                    JSONArray jsonArray = new JSONArray(strResponse);

                    for(int arr_index=0; arr_index<jsonArray.length(); arr_index++)
                    {
                        arrstrConsignmentTypes.add(jsonArray.getString(arr_index));
                    }
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgressBar();
            // Without the parcel tax no parcel can be charged right.
            if (!boolParcelSettingLoaded) {
                Toast.makeText(AgentBookParcelActivity.this, "Unable to load parcel settings. Please try again.", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // init runs after all three calls have finished, even if the location or consignment
            // type call failed. Lists that were never filled keep only their placeholders.
            init();
        }
    }

    /**
     * Delegates to Constant.round with the given number of decimal places.
     */
    public static float round(float d, int decimal) {
        return Constant.round(d, decimal);
    }

    /**
     * The positive and neutral buttons get null listeners in the builder and real ones in onShow,
     * because listeners set through the builder dismiss the dialog. This way Clear empties the
     * text and keeps the dialog open, and only Save dismisses after storing.
     */
    public void openDescriptionDialog(View view) {
        //Get custom dialog view and update its UI
        AlertDialog.Builder objDialogBuilder = new AlertDialog.Builder(AgentBookParcelActivity.this);
        objDialogBuilder.setTitle("Parcel Description");
        objDialogBuilder.setCancelable(false);

        RelativeLayout objDialogLayout = new RelativeLayout(AgentBookParcelActivity.this);
        objDialogLayout.setPadding(10, 15, 10, 15);

        RelativeLayout.LayoutParams objParentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final EditText input = new EditText(AgentBookParcelActivity.this);
        RelativeLayout.LayoutParams objLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        input.setHint(getResources().getString(R.string.enter_description));
        // Description input is capped at 30 characters.
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
        input.setInputType(InputType.TYPE_CLASS_TEXT);

        objLayoutParams.setMargins(15, 10, 15, 10);

        objDialogLayout.setLayoutParams(objParentLayoutParams);
        objDialogLayout.addView(input, objLayoutParams);

        objDialogBuilder.setView(objDialogLayout);

        // The dialog reopens with the last saved description.
        if(strParcelDescription.length() > 0)
        {
            input.setText(strParcelDescription);
        }

        objDialogBuilder.setPositiveButton("Save", null);
        objDialogBuilder.setNeutralButton("Clear", null);
        // Cancel leaves the stored description as it was.
        objDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Constant.hideSoftKeyboard(AgentBookParcelActivity.this);
                dialog.cancel();

            }
        });

        final AlertDialog objDialog = objDialogBuilder.create();

        objDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                AlertDialog dialog = (AlertDialog) dialogInterface;

                Button objOkButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                objOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The description is trimmed before storing, so text of only spaces saves
                        // as empty.
                        strParcelDescription = input.getText().toString().trim();
                        objDialog.dismiss();
                        Constant.hideSoftKeyboard(AgentBookParcelActivity.this);
                    }
                });

                Button objNeutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                objNeutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clear empties both the input and the stored description, without needing
                        // Save.
                        input.setText("");
                        strParcelDescription = "";
                    }
                });
            }
        });

        objDialog.show();
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    /**
     * Every exit path here, including resetScreen and the back button view, hides the keyboard and
     * finishes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Constant.hideSoftKeyboard(AgentBookParcelActivity.this);
        finish();
    }

    /**
     * Reports one printed parcel receipt to the server. doInBackground only builds and enqueues
     * the request, so the task finishes before the response arrives. The response is only logged,
     * and any exception is swallowed.
     */
    private class UpdatePrintCount extends AsyncTask<Void, Void, Void> {

        private Context objContext;
        private String strBookingId;

        public UpdatePrintCount(Context pobjContext, String pstrBookingId) {
            objContext = pobjContext;
            strBookingId = pstrBookingId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try
            {
                // The print date is formatted in device local time as yyyy-MM-dd HH:mm:ss.
                SimpleDateFormat objDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                JSONObject objParcelObj = new JSONObject()
                        .put("ticketId", strBookingId)
                        .put("type", "parcel")
                        .put("date", objDateFormat.format(new Date()));

                // The endpoint takes an array, here holding a single entry for this booking with
                // type "parcel".
                JSONArray objArray = new JSONArray();
                objArray.put(objParcelObj);

                System.out.println("Final Params==>" + objArray.toString());

                AgentCallApi objAPI = RetrofitClient.getClient().create(AgentCallApi.class);

                RequestBody body = RequestBody.create(MediaType.parse("application/json"), objArray.toString());

                Call<ResponseBody> call = objAPI.getPrintCount(objSharedPreferences.getString("api_token", ""), body);

                call.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String strResponse = Constant.getParseResponse(objContext, response);
                        System.out.println("Final Response=>" + strResponse);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
            }
            catch (Exception e)
            {

            }
            return null;
        }
    }
}
