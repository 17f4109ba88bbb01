/*
 * Shows the seat map for one bus journey and lets an agent choose up to eight seats, a currency, a
 * boarding point, optional luggage and a discount, then hands the selection to
 * AgentPassengerInfoActivity as Intent extras. onCreate reads the journey extras and init binds
 * the views, picks a currency from SharedPreferences and starts fetchBusDetails. Its asynchronous
 * Retrofit response fills the seat, boarding-point, price and currency lists, then updateUI builds
 * the seat map and spinners. If every seat is booked, updateUI offers a standing-ticket dialog
 * with its own count, currency and discount. mapSelectedSeat, fltTotal and fltLuggageTotal move
 * together through seat clicks, currency changes and the luggage watchers. Seat views find their
 * Seats entry by a view tag and are recoloured through their ids modulo 5, so
 * createCustomSeatLayout must run before updateCustomSeatLayout.
 */
package com.dorrito.pos.office.agent.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.agent.adapter.AgentSeatTypeAdapter;
import com.dorrito.pos.office.agent.interfaces.AgentCallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.LocationPoint;
import com.dorrito.pos.office.model.PriceDetails;
import com.dorrito.pos.office.model.SeatDetails;
import com.dorrito.pos.office.model.Seats;
import com.dorrito.pos.office.model.SelectedSeat;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Any of its screen state is rebuilt when onResume runs after a first successful load, so each
 * visit to the screen starts from a fresh fetch with no seats selected.
 */
public class AgentBusDetailActivity extends AppCompatActivity {

    //App Bar Declaration
    private TextView txtTitle;

    /**
     * Journey identifiers read once from the launching Intent; they are sent unchanged in the
     * bus-details request and copied onto the passenger-screen Intent.
     */
    private int intBusId; //Bus Id
    private int intSourceId; //Source Id
    private int intDestinationId; //Destination Id
    private String strDate; //Get Date for selected journey
    private String strTitle; //Route title
    /**
     * Used as the passenger screen's departure time only when the chosen boarding point has no
     * time of its own in brackets.
     */
    private String strDepartureTime; //Departure Time

    /**
     * Mirrors the luggage quantity field; it is zero whenever that field is empty, and it is
     * multiplied by fltPerUnitPrice to give fltLuggageTotal.
     */
    private int intLuggageQty = 0;
    /**
     * Sum of the prices stored in mapSelectedSeat; the shown total is fltTotal + fltLuggageTotal,
     * so seats at 150 and 200 with 3 luggage units at 20 show 350 + 60 = 410. The 0l literals are
     * long zeros widened to 0.0f.
     */
    private float fltTotal = 0l;
    /**
     * Standing-dialog total before discount: fltMinPrice times the passenger count, sent as
     * "total" when Proceed succeeds.
     */
    private float fltDialogTotal = 0l;
    /**
     * Cheapest price across all seat types in the dialog's currency; zero means that currency has
     * no price, and the add and Proceed buttons then refuse to continue.
     */
    private float fltMinPrice = 0l;
    private float fltLuggageTotal = 0l;
    private float fltPerUnitPrice = 0l;

    /**
     * RelativeLayout Declaration.
     */
    private RelativeLayout progressBarCenter;

    /**
     * Linear Layout Declaration.
     */
    private LinearLayout linearLayoutLuggage;
    /**
     * Host for the ScrollView built by createCustomSeatLayout; updateCustomSeatLayout casts its
     * first child to ScrollView, so the map must be built before any recolouring.
     */
    RelativeLayout relativeLayoutSeat;

    /**
     * GridView Declaration.
     */
    private GridView gridViewSeatType;

    /**
     * EditText Declaration.
     */
    private EditText edtQty;
    private EditText edtPrice;
    private EditText edtDiscount;

    /**
     * Spinner Declaration.
     */

    private Spinner spinnerBoardingPoint;
    private Spinner spinnerCurrency;
    private Spinner spinnerLuggage;

    /**
     * TextView Declaration.
     */
    private TextView txtDone;
    private TextView txtSelectedSeat;
    private TextView txtTotal;
    private TextView txtLuggageAmount;
    /**
     * View Declaration
     */
    private View viewLuggage;

    /**
     * Array List Declaration.
     */

    private ArrayList<Common> arrobjCommons;

    /**
     * List Declaration.
     */
    private List<LocationPoint> arrobjLocationPoints;
    /**
     * One entry per seat-type key of the response's priceList, holding every currency's price plus
     * the strPrice and strTax of the currently chosen currency.
     */
    private List<SeatDetails> arrobjSeatDetails;
    /**
     * Index-aligned with the seat views: each view's tag is its position here, which the click
     * handler and updateCustomSeatLayout use to find the seat.
     */
    private List<Seats> arrobjSeats;

    /**
     * Map Declaration.
     */
    private Map<Integer, SelectedSeat> mapSelectedSeat;

    /**
     * SharedPreference Declaration.
     */
    private SharedPreferences objSharedPreferences;

    /**
     * SeatTypeAdapter Declaration.
     */
    private AgentSeatTypeAdapter objSeatTypeAdapter;

    /**
     * Boolean Declaration.
     */
    private boolean boolLuggage;

    /**
     * Becomes true when every seat in the response is booked; together with boolShowing it decides
     * whether updateUI opens the standing-ticket question.
     */
    private boolean boolStanding = false;
    /**
     * Set while the standing question or ticket dialog flow is active so a repeated updateUI does
     * not stack another confirmation dialog; only the No button clears it.
     */
    private boolean boolShowing = false;
    /**
     * Pass-through flag from the launching Intent, defaulting to true, copied onto both booking
     * Intents.
     */
    private boolean boolSchedule;
    private String strDelayFlag;
    private String strDelayDate;
    private String strBusRegNo = "";
    /**
     * Stays false until updateUI first finishes; it gates the currency spinner's listener body and
     * tells onResume whether there is a loaded screen to reset.
     */
    private boolean boolInitial = false;
    /**
     * Records whether init took the currency from user_currency_id (true) or company_currency_id,
     * which decides which availability check fetchBusDetails runs.
     */
    private boolean boolUserCurrencyAvailable = false;
    private String strCurrencyTitleDialog;
    /**
     * Currency id chosen inside the standing-ticket dialog, kept apart from intSelectedCurrencyId
     * used by the seat screen.
     */
    private int intSelectedDialogCurrencyId;
    private int intSelectedCurrencyId;
    /**
     * Raw totalSeats array kept so a currency change can rebuild every Seats object with its
     * selection cleared without a new request.
     */
    private JSONArray objSeatArray;

    /**
     * Extents of the seat coordinates, widened by the parse loop in fetchBusDetails and read by
     * createCustomSeatLayout to scale the map to the screen. intMinLeft starts at 700, so any seat
     * left below 700 replaces it.
     */
    int intMaxTop = 0;
    int intMaxLeft = 0;
    int intMinLeft = 700;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bus_detail_agent);

        // getIntExtra falls back to 0 when an id extra is absent, and the value is still sent in
        // the request.
        intBusId = getIntent().getIntExtra("busId", 0);
        intSourceId = getIntent().getIntExtra("source", 0);
        intDestinationId = getIntent().getIntExtra("destination", 0);
        strDate = getIntent().getStringExtra("date");
        strTitle = getIntent().getStringExtra("routeTitle");
        strDepartureTime = getIntent().getStringExtra("deptTime");
        strDelayFlag = getIntent().getStringExtra("delayFlag");
        strDelayDate = getIntent().getStringExtra("delayDate");
        // Defaults to true when the launching Intent has no scheduleStatus extra.
        boolSchedule = getIntent().getBooleanExtra("scheduleStatus", true);
        System.out.println("Final BusId==>" + intBusId);
        // The map must exist before any seat can be clicked; the fetch in init is asynchronous, so
        // this happens well before the first click.
        mapSelectedSeat = new TreeMap<>();
        init();

    }


    /**
     * Binds views, resets the visible totals, starts the fetch and attaches listeners. onResume
     * calls it again, which rebinds the same views, reattaches fresh listeners and reloads seat
     * availability.
     */
    private void init() {

        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

        // A positive user_currency_id wins over the company currency; for example a stored user id
        // 4 selects 4, while 0 or a missing key falls back to company_currency_id.
        if (objSharedPreferences.getInt("user_currency_id", 0) > 0) {
            intSelectedCurrencyId = objSharedPreferences.getInt("user_currency_id", 0);
            boolUserCurrencyAvailable = true;

        } else {
            intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id", 0);
            boolUserCurrencyAvailable = false;
        }
        //InIt of App Bar
        Toolbar objToolbar = findViewById(R.id.toolbar_top);
        txtTitle = objToolbar.findViewById(R.id.toolbar_title);
        txtTitle.setText(getIntent().getStringExtra("routeTitle"));

        relativeLayoutSeat = findViewById(R.id.relative_layout_seat);
        txtLuggageAmount = findViewById(R.id.txt_luggage_total);


        progressBarCenter = findViewById(R.id.progress_bar_center);
        gridViewSeatType = findViewById(R.id.gridview_seat_type);


        txtDone = findViewById(R.id.txt_done);
        txtSelectedSeat = findViewById(R.id.txt_selected_seats);
        txtTotal = findViewById(R.id.txt_total_price);


        spinnerBoardingPoint = findViewById(R.id.spinner_boarding_point);
        spinnerCurrency = findViewById(R.id.spinner_currency_type);
        spinnerLuggage = findViewById(R.id.spinner_luggage);
        linearLayoutLuggage = findViewById(R.id.linear_layout_luggage);
        viewLuggage = findViewById(R.id.view_luggage);

        edtDiscount = findViewById(R.id.edt_discount);

        edtPrice = findViewById(R.id.edt_luggage_per_unit_price);
        edtQty = findViewById(R.id.edt_luggage_qty);
        // Assigns the same field as the earlier lookup; both resolve the same view id.
        edtDiscount = findViewById(R.id.edt_discount);

        edtDiscount.setText("0");


        // Position 1 on the luggage spinner means no luggage; the spinner listener treats only
        // position 0 as luggage on.
        spinnerLuggage.setSelection(1);
        boolLuggage = false;


        txtSelectedSeat.setText("Seats - ");
        // The total label always shows seat total plus luggage total, here both zero on first
        // entry.
        txtTotal.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(fltTotal + fltLuggageTotal)));

        // Without a network nothing is fetched and the seat map stays empty, but setListener below
        // still runs, so the buttons work and the seat check in validateAndBook rejects the empty
        // selection.
        if (Constant.isNetworkAvailable(this)) {
            fetchBusDetails();

        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
        setListener();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch anywhere first hides the soft keyboard and clears focus from the root
        // layout, then the event is dispatched as usual by returning the superclass result.
        Constant.hideSoftKeyboard(AgentBusDetailActivity.this);
        findViewById(R.id.relative_layout_bus_detail).clearFocus();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("Final on Resume");
        // onResume also runs right after onCreate, but boolInitial is still false then because the
        // fetch is pending; it is true only when returning to a loaded screen, for example back
        // from the passenger screen.
        if (boolInitial) {

            // Drops the old selection and luggage state first so that the fresh availability from
            // init is not mixed with seats chosen on the previous visit.
            mapSelectedSeat = new TreeMap<>();
            fltTotal = 0l;
            fltLuggageTotal = 0l;
            fltPerUnitPrice = 0l;
            intLuggageQty = 0;
            boolLuggage = false;

            // Reselecting position 1 also lets the luggage listener zero its state and hide the
            // luggage fields.
            spinnerLuggage.setSelection(1);
            linearLayoutLuggage.setVisibility(View.GONE);

            viewLuggage.setVisibility(View.GONE);

            edtQty.setText("");
            edtPrice.setText("");

            txtSelectedSeat.setText("Seats - ");
            txtTotal.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(fltTotal + fltLuggageTotal)));

            // Rebinds and refetches; the fetched seat map replaces the old one through
            // removeAllViews in createCustomSeatLayout.
            init();

        }

    }

    /**
     * Requests the bus details with the saved api_token and the journey ids, then parses seats,
     * boarding points and per-seat-type prices into fields before calling updateUI on the response
     * callback.
     */
    private void fetchBusDetails() {

        showProgressBar();
        AgentCallApi objAgentCallApi = RetrofitClient.getClient().create(AgentCallApi.class);

        // The delay flag and delay date from the launching Intent go into the request alongside
        // source, destination, date and bus id.
        Call<ResponseBody> objCall = objAgentCallApi.getBusDetails(objSharedPreferences.getString("api_token", ""), intSourceId, intDestinationId, strDate, intBusId, strDelayFlag, strDelayDate);

        objCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // Constant.getParseResponse turns the Retrofit response into the JSON text
                    // parsed here; a body that is not a JSON object ends in the JSONException
                    // handler.
                    String strApiResponse = Constant.getParseResponse(AgentBusDetailActivity.this, response);
                    JSONObject objResponse = new JSONObject(strApiResponse);

                    // cash is reset to false and mobile_money is taken from the response flag; the
                    // loop below can only turn either on. For example payment_method
                    // [{value:"Cash"}] with mobile_money false stores cash true and mobile_money
                    // false.
                    objSharedPreferences.edit().putBoolean("cash", false).putBoolean("mobile_money", objResponse.getBoolean("mobile_money")).commit();

                    final JSONArray arrobjPayment = objResponse.getJSONArray("payment_method");
                    for (int i = 0; i < arrobjPayment.length(); i++) {

                        // Matching ignores case, so "Payment Gateway" also turns mobile_money on.
                        if (arrobjPayment.getJSONObject(i).getString("value").equalsIgnoreCase("payment gateway")) {
                            objSharedPreferences.edit().putBoolean("mobile_money", true).commit();
                        }

                        if (arrobjPayment.getJSONObject(i).getString("value").equalsIgnoreCase("cash")) {
                            objSharedPreferences.edit().putBoolean("cash", true).commit();
                        }

                    }
                    // Fresh lists on every response, so a refetch from onResume replaces the
                    // previous data instead of appending to it.
                    arrobjSeats = new ArrayList<>();
                    arrobjLocationPoints = new ArrayList<>();
                    arrobjSeatDetails = new ArrayList<>();
                    arrobjCommons = new ArrayList<>();


                    final JSONArray arrobjTotalSeats = objResponse.getJSONArray("totalSeats");
                    // The same array is also kept in objSeatArray for rebuilding seats when the
                    // currency changes.
                    objSeatArray = objResponse.getJSONArray("totalSeats");
                    strBusRegNo = objResponse.getString("busRegNo");
                    final JSONArray arrobjBoardingPoints = objResponse.getJSONArray("boardingPoints");
                    final JSONObject objPriceList = objResponse.getJSONObject("priceList");


                    // Counts booked seats; when it equals the array length the bus is full. An
                    // empty totalSeats array also gives 0 == 0 and counts as full.
                    int intCounter = 0;
                    for (int i = 0; i < arrobjTotalSeats.length(); i++) {
                        Seats objSeat = new Seats();
                        objSeat.setIntId(Integer.parseInt(arrobjTotalSeats.getJSONObject(i).getString("id")));
                        objSeat.setStrSeatName(arrobjTotalSeats.getJSONObject(i).getString("name"));
                        objSeat.setStrSeatType(arrobjTotalSeats.getJSONObject(i).getString("seatType"));
                        // Boolean.parseBoolean yields true only for the text "true" in any case,
                        // so any other booked or isReserve value counts as free.
                        objSeat.setBoolBooked(Boolean.parseBoolean(arrobjTotalSeats.getJSONObject(i).getString("booked")));
                        objSeat.setBoolReserved(Boolean.parseBoolean(arrobjTotalSeats.getJSONObject(i).getString("isReserve")));
                        // getBoolean here accepts a JSON boolean or the strings "true"/"false" and
                        // throws JSONException for anything else, unlike the parseBoolean calls
                        // around it.
                        objSeat.setBoolLocked(arrobjTotalSeats.getJSONObject(i).getBoolean("locked"));
                        objSeat.setBoolSelected(false);
                        objSeat.setIntLeft(Integer.parseInt(arrobjTotalSeats.getJSONObject(i).getString("left")));
                        objSeat.setIntTop(Integer.parseInt(arrobjTotalSeats.getJSONObject(i).getString("top")));
                        objSeat.setIntWidth(Integer.parseInt(arrobjTotalSeats.getJSONObject(i).getString("width")));
                        objSeat.setIntHeight(Integer.parseInt(arrobjTotalSeats.getJSONObject(i).getString("height")));

                        // Records the largest and smallest left and largest top;
                        // createCustomSeatLayout uses them to fit the server's coordinates onto
                        // the screen.
                        if (arrobjTotalSeats.getJSONObject(i).getInt("left") > intMaxLeft)
                            intMaxLeft = arrobjTotalSeats.getJSONObject(i).getInt("left");

                        if (arrobjTotalSeats.getJSONObject(i).getInt("left") < intMinLeft)
                            intMinLeft = arrobjTotalSeats.getJSONObject(i).getInt("left");

                        if (arrobjTotalSeats.getJSONObject(i).getInt("top") > intMaxTop)
                            intMaxTop = arrobjTotalSeats.getJSONObject(i).getInt("top");

                        arrobjSeats.add(objSeat);

                        if (Boolean.parseBoolean(arrobjTotalSeats.getJSONObject(i).getString("booked"))) {
                            intCounter++;
                        }

                    }
                    if (intCounter == arrobjTotalSeats.length()) {
                        boolStanding = true;
                    }


                    for (int j = 0; j < arrobjBoardingPoints.length(); j++) {
                        LocationPoint objLocationPoint = new LocationPoint();
                        objLocationPoint.setIntId(Integer.parseInt(arrobjBoardingPoints.getJSONObject(j).getString("id")));
                        objLocationPoint.setStrLocationName(arrobjBoardingPoints.getJSONObject(j).getString("boardingName"));
                        // A time in brackets is pulled out of the boarding name: "Stop A (08:30)"
                        // splits on "(" into "Stop A " and "08:30)", then on ")" to give 08:30.
                        // Names without "(" get an empty time.
                        if (arrobjBoardingPoints.getJSONObject(j).getString("boardingName").contains("(")) {
                            String arrstrTime[] = arrobjBoardingPoints.getJSONObject(j).getString("boardingName").split("\\(");
                            objLocationPoint.setStrTime(arrstrTime[1].split("\\)")[0]);
                            System.out.println("Final Time=>" + arrstrTime[1].split("\\)")[0]);
                        } else {
                            objLocationPoint.setStrTime("");
                        }
                        arrobjLocationPoints.add(objLocationPoint);
                    }


                    // Picks a currency that the price list actually contains, falling back from
                    // user to company to the first currency listed.
                    if (boolUserCurrencyAvailable) {
                        intSelectedCurrencyId = checkAvailablityOfUserCurrency(objPriceList);
                    } else {
                        intSelectedCurrencyId = checkAvailablityOfCompanyCurrency(objPriceList);

                    }

                    // Each priceList key is a seat type whose value is an array of prices, one per
                    // currency.
                    Iterator objIterator = objPriceList.keys();
                    Map<String, Integer> mapCurrencyDetails = new LinkedHashMap<>();
                    while (objIterator.hasNext()) {

                        String strCurrent = (String) objIterator.next();
                        SeatDetails objSeatDetails = new SeatDetails();
                        JSONArray objJsonArray = objPriceList.getJSONArray(strCurrent);
                        ArrayList<PriceDetails> arrPriceDetails = new ArrayList<>();

                        for (int i = 0; i < objJsonArray.length(); i++) {

                            PriceDetails objPriceDetails = new PriceDetails();
                            objPriceDetails.setStrCurrencyType(objJsonArray.getJSONObject(i).getString("currencyType"));
                            objPriceDetails.setIntCurrencyId(Integer.parseInt(objJsonArray.getJSONObject(i).getString("currencyId")));
                            objPriceDetails.setFltPrice(Float.parseFloat(objJsonArray.getJSONObject(i).getString("price")));
                            objPriceDetails.setTax(Integer.parseInt(objJsonArray.getJSONObject(i).getString("tax")));

                            arrPriceDetails.add(objPriceDetails);

                            // strPrice and strTax are set only for the entry in the chosen
                            // currency; a seat type without that currency leaves them unset.
                            if (Integer.parseInt(objJsonArray.getJSONObject(i).getString("currencyId")) == intSelectedCurrencyId) {
                                objSeatDetails.setStrPrice(objJsonArray.getJSONObject(i).getString("price"));
                                objSeatDetails.setStrTax(objJsonArray.getJSONObject(i).getString("tax"));

                            }

                            // LinkedHashMap keyed by currency code keeps the order in which codes
                            // first appear; a code seen again under another seat type overwrites
                            // its id but keeps its place.
                            mapCurrencyDetails.put(objJsonArray.getJSONObject(i).getString("currencyType"), Integer.parseInt(objJsonArray.getJSONObject(i).getString("currencyId")));
                        }
                        objSeatDetails.setStrSeatType(strCurrent);
                        objSeatDetails.setArrobjPriceDetails(arrPriceDetails);

                        arrobjSeatDetails.add(objSeatDetails);
                        System.out.println("Final Seat Type=>" + strCurrent + "\nFinal=>" + objPriceList.getJSONArray(strCurrent).toString());

                    }
                    // Converts the code-to-id map into Common items in that order for the currency
                    // spinner.
                    Iterator<Map.Entry<String, Integer>> objMap = mapCurrencyDetails.entrySet().iterator();

                    while (objMap.hasNext()) {
                        Common objCommon = new Common();
                        Map.Entry<String, Integer> objMapEntry = objMap.next();

                        objCommon.setStrName(objMapEntry.getKey());
                        objCommon.setIntId(objMapEntry.getValue());

                        arrobjCommons.add(objCommon);

                    }
                    System.out.println("Final Currency Array=>" + mapCurrencyDetails.toString());
                    System.out.println("Final Seat Detail=>" + arrobjCommons.size());
                    hideProgressBar();

                    updateUI();

                } catch (JSONException objException) {
                    objException.printStackTrace();
                    hideProgressBar();

                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {


                // Only a "No route to host" failure sends the agent to the dashboard, clearing the
                // task; other failures just hide the progress bar.
                if (t.getMessage() != null && t.getMessage().contains("No route to host")) {
                    Toast.makeText(AgentBusDetailActivity.this, "Unable to connect to server", Toast.LENGTH_SHORT).show();
                    Intent objIntent = new Intent(AgentBusDetailActivity.this, AgentDashboardActivity.class);
                    objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(objIntent);
                }

                hideProgressBar();

            }
        });

    }

    /**
     * This method is using to check user currency is available or not.
     */
    private int checkAvailablityOfUserCurrency(JSONObject objPriceList) throws JSONException {

        // intSelectedCurrencyId still holds the user currency set by init when this runs. Any
        // price entry in that currency returns the stored user currency id; otherwise the company
        // check decides.
        Iterator objIterator = objPriceList.keys();
        while (objIterator.hasNext()) {

            String strCurrent = (String) objIterator.next();
            JSONArray objJsonArray = objPriceList.getJSONArray(strCurrent);

            for (int i = 0; i < objJsonArray.length(); i++) {

                if (Integer.parseInt(objJsonArray.getJSONObject(i).getString("currencyId")) == intSelectedCurrencyId) {
                    return objSharedPreferences.getInt("user_currency_id", 1);

                }

            }

        }
        // If user currency is not available the checking company currency is available or not
        return checkAvailablityOfCompanyCurrency(objPriceList);

    }

    /**
     * Returns the company currency if any price entry uses it, otherwise the first currencyId the
     * iteration reaches. For example company currency 3 with entries 5 and 7 returns 5; an empty
     * price list returns 0.
     */
    private int checkAvailablityOfCompanyCurrency(JSONObject objPriceList) throws JSONException {


        System.out.println("Final Checking Company Currency");
        int intCompanyCurrency = objSharedPreferences.getInt("company_currency_id", 0);

        Iterator objIterator = objPriceList.keys();
        int counter = 0;
        int intCurrentCurrency = 0;
        while (objIterator.hasNext()) {

            String strCurrent = (String) objIterator.next();
            JSONArray objJsonArray = objPriceList.getJSONArray(strCurrent);


            for (int i = 0; i < objJsonArray.length(); i++) {

                // counter only makes sure the first entry seen is remembered as the fallback.
                if (counter == 0) {
                    intCurrentCurrency = Integer.parseInt(objJsonArray.getJSONObject(i).getString("currencyId"));
                    counter++;
                }
                if (Integer.parseInt(objJsonArray.getJSONObject(i).getString("currencyId")) == intCompanyCurrency) {
                    return objSharedPreferences.getInt("company_currency_id", 0);

                }

            }

        }
        // If company currency is not available then the first listed currency is used
        return intCurrentCurrency;

    }

    /**
     * This method is using to update UI after loading bus details.
     */
    private void updateUI() {

        // With no seats the seat map is not built and relativeLayoutSeat keeps whatever it held.
        if (arrobjSeats.size() > 0) {
            createCustomSeatLayout();

        }
        objSeatTypeAdapter = new AgentSeatTypeAdapter(this, R.layout.seat_type_item, arrobjSeatDetails);
        gridViewSeatType.setAdapter(objSeatTypeAdapter);

        // ArrayAdapter shows each item's toString() in the spinner rows.
        ArrayAdapter<LocationPoint> objLocationPointArrayAdapter = new ArrayAdapter<LocationPoint>(AgentBusDetailActivity.this, android.R.layout.simple_spinner_item, arrobjLocationPoints);
        objLocationPointArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBoardingPoint.setAdapter(objLocationPointArrayAdapter);

        // Currency Adapter
        ArrayAdapter<Common> objCurrencyArrayAdapter = new ArrayAdapter<Common>(AgentBusDetailActivity.this, android.R.layout.simple_spinner_item, arrobjCommons);
        objCurrencyArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(objCurrencyArrayAdapter);

        // Selects the spinner row whose id equals the chosen currency; if none matches, the
        // spinner stays on its first row.
        for (int i = 0; i < arrobjCommons.size(); i++) {
            if (intSelectedCurrencyId == arrobjCommons.get(i).getIntId()) {
                spinnerCurrency.setSelection(i);
            }
        }
        setCurrencyListener();
        hideProgressBar();

        // The standing question opens only for a full bus and only when no earlier confirmation is
        // still active.
        if (boolStanding && !boolShowing) {
            openConfirmationDialog();
        }
        // Set last so the currency listener body and the onResume reset both act only after the
        // first complete load.
        boolInitial = true;

    }

    /**
     * On a currency change, reprices every seat type, clears the seat selection and its total,
     * rebuilds the seats from objSeatArray and recolours the existing seat views in place.
     */
    private void setCurrencyListener() {
        spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (boolInitial) {
                    intSelectedCurrencyId = arrobjCommons.get(i).getIntId();

                    // For each seat type the inner loop writes "0" for each non-matching entry and
                    // breaks on a match, so the result is the matching price or "0". Prices USD 10
                    // and EUR 9 with EUR chosen give 9; no EUR entry gives 0. A type with no price
                    // entries keeps its old values.
                    for (int j = 0; j < arrobjSeatDetails.size(); j++) {
                        SeatDetails objDetails = arrobjSeatDetails.get(j);
                        ArrayList<PriceDetails> arrobjPriceDetails = objDetails.getArrobjPriceDetails();
                        for (int k = 0; k < arrobjPriceDetails.size(); k++) {
                            if (intSelectedCurrencyId == arrobjPriceDetails.get(k).getIntCurrencyId()) {
                                objDetails.setStrPrice(String.valueOf(arrobjPriceDetails.get(k).getFltPrice()));
                                objDetails.setStrTax(String.valueOf(arrobjPriceDetails.get(k).getTax()));
                                break;
                            } else {
                                objDetails.setStrPrice("0");
                                objDetails.setStrTax("0");
                            }

                        }
                        arrobjSeatDetails.set(j, objDetails);
                    }

                    objSeatTypeAdapter.notifyDataSetChanged();

                    // Selections are cleared because their stored prices belong to the old
                    // currency; the luggage total is kept and still added to the shown total.
                    mapSelectedSeat = new TreeMap<>();
                    fltTotal = 0l;

                    txtSelectedSeat.setText("Seats - ");
                    txtTotal.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(fltTotal + fltLuggageTotal)));

                    try {
                        // Rebuilding from the saved JSON gives every seat selected false, so
                        // updateCustomSeatLayout paints the map without any selection.
                        arrobjSeats = new ArrayList<>();
                        for (int i1 = 0; i1 < objSeatArray.length(); i1++) {
                            Seats objSeat = new Seats();
                            objSeat.setIntId(Integer.parseInt(objSeatArray.getJSONObject(i1).getString("id")));
                            objSeat.setStrSeatName(objSeatArray.getJSONObject(i1).getString("name"));
                            objSeat.setStrSeatType(objSeatArray.getJSONObject(i1).getString("seatType"));
                            objSeat.setBoolBooked(Boolean.parseBoolean(objSeatArray.getJSONObject(i1).getString("booked")));
                            objSeat.setBoolReserved(Boolean.parseBoolean(objSeatArray.getJSONObject(i1).getString("isReserve")));
                            objSeat.setBoolLocked(Boolean.parseBoolean(objSeatArray.getJSONObject(i1).getString("locked")));
                            objSeat.setBoolSelected(false);
                            objSeat.setIntLeft(Integer.parseInt(objSeatArray.getJSONObject(i1).getString("left")));
                            objSeat.setIntTop(Integer.parseInt(objSeatArray.getJSONObject(i1).getString("top")));
                            objSeat.setIntWidth(Integer.parseInt(objSeatArray.getJSONObject(i1).getString("width")));
                            objSeat.setIntHeight(Integer.parseInt(objSeatArray.getJSONObject(i1).getString("height")));
                            arrobjSeats.add(objSeat);
                        }
                        if (arrobjSeats.size() > 1)
                            System.out.println("Final Selected2=>" + arrobjSeats.get(1).isBoolSelected());
                        // updateCustomSeatLayout reads the ScrollView created by
                        // createCustomSeatLayout, which exists because the seat list is non-empty.
                        if (arrobjSeats.size() > 0)
                            updateCustomSeatLayout();

                    } catch (JSONException objJsonException) {
                        objJsonException.printStackTrace();
                    }

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * This method is using to validate the luggage details. If user selects luggage then a luggage total must have been entered.
     *
     * @return boolean - false if luggage is selected but no luggage total is entered, otherwise true.
     */
    private boolean validateLuggage() {

        // fltLuggageTotal only becomes positive when both the quantity and the per-unit price are
        // positive, so luggage turned on with either field empty fails here.
        if (boolLuggage) {
            return fltLuggageTotal > 0l;
        } else
            return true;
    }

    /**
     * This method is using to validate user selection and pass into next page to enter the passenger information.
     */
    private void validateAndBook() {

        Constant.hideSoftKeyboard(AgentBusDetailActivity.this);
        findViewById(R.id.relative_layout_bus_detail).clearFocus();
        if (mapSelectedSeat.size() > 0) {
            if (edtDiscount.getText().toString().trim().length() > 0 && Constant.isValidAmount(edtDiscount.getText().toString())) {
                // getSelectedItemPosition is negative when the spinner has no item, for example
                // when the response had no boarding points.
                if (spinnerBoardingPoint.getSelectedItemPosition() >= 0) {
                    if (validateLuggage()) {
                        // The discount is compared with seats plus luggage: with a total of 410, a
                        // discount of 410 is refused and 409.99 passes.
                        if (Float.parseFloat(edtDiscount.getText().toString()) < (fltTotal + fltLuggageTotal)) {

                            ArrayList<Integer> arrSeatIds = new ArrayList<>();
                            ArrayList<String> arrPrices = new ArrayList<>();
                            ArrayList<String> arrSeatNames = new ArrayList<>();
                            // Builds three parallel lists in ascending seat id order from the
                            // TreeMap, so index n of ids, prices and names describes the same
                            // seat.
                            Iterator<Integer> objIterator = mapSelectedSeat.keySet().iterator();
                            while (objIterator.hasNext()) {

                                int i = objIterator.next();

                                arrSeatIds.add(i);
                                arrPrices.add(String.valueOf(mapSelectedSeat.get(i).getFltPrice()));
                                arrSeatNames.add(String.valueOf(mapSelectedSeat.get(i).getStrSeatName()));
                            }
                            Intent objIntent = new Intent(AgentBusDetailActivity.this, AgentPassengerInfoActivity.class);
                            objIntent.putExtra("busId", intBusId);
                            objIntent.putExtra("source", intSourceId);
                            objIntent.putExtra("destination", intDestinationId);
                            objIntent.putExtra("date", strDate);
                            objIntent.putExtra("boardingPoint", arrobjLocationPoints.get(spinnerBoardingPoint.getSelectedItemPosition()).getIntId());
                            // "total" carries only the seat total; luggage goes separately as
                            // luggagePrice with its per-unit price and quantity.
                            objIntent.putExtra("total", fltTotal);
                            objIntent.putExtra("discount", edtDiscount.getText().toString());
                            // totalSeat is the bus's seat count, not the number chosen; the chosen
                            // seats travel in the seatids list.
                            objIntent.putExtra("totalSeat", arrobjSeats.size());
                            objIntent.putExtra("routeTitle", strTitle);
                            objIntent.putExtra("delayFlag", strDelayFlag);
                            objIntent.putExtra("delayDate", strDelayDate);
                            // A boarding point with a bracketed time overrides the journey's
                            // departure time.
                            if (arrobjLocationPoints.get(spinnerBoardingPoint.getSelectedItemPosition()).getStrTime().length() > 0)
                                objIntent.putExtra("deptTime", arrobjLocationPoints.get(spinnerBoardingPoint.getSelectedItemPosition()).getStrTime());
                            else
                                objIntent.putExtra("deptTime", strDepartureTime);

                            objIntent.putExtra("currencyId", intSelectedCurrencyId);
                            // The currency name comes from the spinner row currently selected,
                            // whose id is intSelectedCurrencyId after any change.
                            objIntent.putExtra("currencyName", arrobjCommons.get(spinnerCurrency.getSelectedItemPosition()).getStrName());
                            objIntent.putExtra("isLuggage", boolLuggage);
                            objIntent.putExtra("scheduleStatus", boolSchedule);
                            objIntent.putExtra("luggagePrice", fltLuggageTotal);
                            objIntent.putExtra("luggagePerUnitPrice", fltPerUnitPrice);
                            objIntent.putExtra("luggageQty", intLuggageQty);

                            objIntent.putStringArrayListExtra("prices", arrPrices);
                            objIntent.putStringArrayListExtra("seatnames", arrSeatNames);
                            objIntent.putIntegerArrayListExtra("seatids", arrSeatIds);
                            objIntent.putExtra("busRegNo", strBusRegNo);
                            startActivity(objIntent);
                        } else {
                            Toast.makeText(AgentBusDetailActivity.this, "Discount should be less than total amount", Toast.LENGTH_SHORT).show();

                        }

                    } else {
                        Toast.makeText(AgentBusDetailActivity.this, "Please fill luggage details", Toast.LENGTH_SHORT).show();

                    }

                } else {
                    Toast.makeText(AgentBusDetailActivity.this, "Please select boarding point", Toast.LENGTH_SHORT).show();

                }


            } else {
                Toast.makeText(AgentBusDetailActivity.this, "Please add discount", Toast.LENGTH_SHORT).show();

            }

        } else {
            Toast.makeText(AgentBusDetailActivity.this, "Please select at least on seat", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * This method is using to provide action to different UI element.
     */
    private void setListener() {

        // Done and the keyboard's Done action both run the same validation and booking path.
        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndBook();

            }
        });


        edtDiscount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateAndBook();
                }
                // Returning false leaves the event unconsumed, so the editor's default Done
                // handling still runs.
                return false;
            }
        });

        spinnerLuggage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position 0 turns luggage on and shows its fields; any other position hides them
                // and zeroes quantity, unit price and luggage total before refreshing both labels.
                if (i == 0) {
                    linearLayoutLuggage.setVisibility(View.VISIBLE);
                    viewLuggage.setVisibility(View.VISIBLE);
                    boolLuggage = true;

                } else {
                    linearLayoutLuggage.setVisibility(View.GONE);
                    viewLuggage.setVisibility(View.GONE);
                    boolLuggage = false;
                    fltLuggageTotal = 0l;
                    fltPerUnitPrice = 0l;
                    intLuggageQty = 0;
                    txtLuggageAmount.setText("Sub-Total\n" + Constant.getFormattedAmount(String.valueOf(fltLuggageTotal)));
                    txtTotal.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(fltTotal + fltLuggageTotal)));
                    // Clearing the fields also fires their text watchers, which see empty text and
                    // keep the luggage values at zero.
                    edtPrice.setText("");
                    edtQty.setText("");

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        edtPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // A leading dot is cleared at once; that setText fires this watcher again with
                // empty text, which zeroes the price and luggage total.
                if (charSequence.toString().startsWith(".")) {
                    edtPrice.setText("");

                } else {
                    if (charSequence.toString().trim().length() > 0) {
                        // The per-unit price is stored on every change, but the luggage total is
                        // recomputed only once a quantity exists: price 20 with quantity 3 gives
                        // 60.
                        fltPerUnitPrice = Float.parseFloat(charSequence.toString());
                        if (intLuggageQty > 0) {
                            fltLuggageTotal = fltPerUnitPrice * intLuggageQty;

                            txtLuggageAmount.setText("Sub-Total\n" + Constant.getFormattedAmount(String.valueOf(fltLuggageTotal)));
                            txtTotal.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(fltTotal + fltLuggageTotal)));
                        }
                    } else {
                        fltPerUnitPrice = 0l;
                        fltLuggageTotal = 0l;

                        txtLuggageAmount.setText("Sub-Total\n" + Constant.getFormattedAmount(String.valueOf(fltLuggageTotal)));
                        txtTotal.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(fltTotal + fltLuggageTotal)));
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });


        edtQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                System.out.println("Final QTY==>" + charSequence.toString());
                if (charSequence.toString().trim().length() > 0) {
                    // Integer.parseInt of the typed text; the total is recomputed only when a unit
                    // price is already positive, otherwise it waits for the price watcher.
                    intLuggageQty = Integer.parseInt(charSequence.toString());
                    if (fltPerUnitPrice > 0l) {
                        fltLuggageTotal = fltPerUnitPrice * intLuggageQty;

                        txtLuggageAmount.setText("Sub-Total\n" + Constant.getFormattedAmount(String.valueOf(fltLuggageTotal)));
                        txtTotal.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(fltTotal + fltLuggageTotal)));

                    }

                } else {
                    intLuggageQty = 0;

                    // With the quantity cleared the product is zero, so the luggage sub-total and
                    // the grand total drop the luggage amount.
                    fltLuggageTotal = fltPerUnitPrice * intLuggageQty;

                    txtLuggageAmount.setText("Sub-Total\n" + Constant.getFormattedAmount(String.valueOf(fltLuggageTotal)));
                    txtTotal.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(fltTotal + fltLuggageTotal)));

                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


    }


    /**
     * Toggles one seat for a click: locked, reserved and booked seats are ignored. Selecting needs
     * a positive price for the seat's type in the current currency; deselecting subtracts the
     * price stored when it was chosen, so totals stay consistent across the toggle.
     */
    private void calculateSeatSelection(int intPosition, View view) {

        Seats objSeat = arrobjSeats.get(intPosition);
        System.out.println("Final booked seat==>" + objSeat.isBoolLocked());

        if (!objSeat.isBoolLocked()) {

            if (!objSeat.isBoolReserved()) {
                if (!objSeat.isBoolBooked()) {
                    if (!objSeat.isBoolSelected()) {
                        float fltPrice = 0f;
                        // The first seat-type entry whose name equals the seat's type supplies the
                        // price; a type with no entry keeps price 0 and shows the toast below.
                        for (int i = 0; i < arrobjSeatDetails.size(); i++) {
                            if (objSeat.getStrSeatType().equals(arrobjSeatDetails.get(i).getStrSeatType())) {
                                fltPrice = Float.parseFloat(arrobjSeatDetails.get(i).getStrPrice());
                                break;
                            }


                        }
                        if (fltPrice > 0f) {
                            objSeat.setBoolSelected(true);
                            fltTotal = fltTotal + fltPrice;
                            SelectedSeat objSelectedSeat = new SelectedSeat();
                            objSelectedSeat.setFltPrice(fltPrice);
                            objSelectedSeat.setStrSeatName(objSeat.getStrSeatName());
                            mapSelectedSeat.put(objSeat.getIntId(), objSelectedSeat);
                            arrobjSeats.set(intPosition, objSeat);
                        } else {
                            Toast.makeText(AgentBusDetailActivity.this, "Price is not available for selected seat type and selected currency.\nPlease contact system Admin", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        objSeat.setBoolSelected(false);
                        // The stored price is used, not the current one, so the removal exactly
                        // undoes the earlier addition; a missing entry subtracts 0.
                        float fltPrice = mapSelectedSeat.get(objSeat.getIntId()) != null ? mapSelectedSeat.get(objSeat.getIntId()).getFltPrice() : 0l;
                        fltTotal = fltTotal - fltPrice;
                        mapSelectedSeat.remove(objSeat.getIntId());
                        arrobjSeats.set(intPosition, objSeat);
                    }

                    System.out.println("Final booked seat==>" + mapSelectedSeat.toString());
                    // Builds the label from selected names in ascending id order and drops the
                    // last character: names A1 and B2 give "Seats - A1,B2". With nothing selected
                    // the trailing space of the prefix is dropped instead.
                    String strSeats = "Seats - ";
                    Iterator<Integer> iterator = mapSelectedSeat.keySet().iterator();
                    while (iterator.hasNext()) {
                        int position = iterator.next();
                        strSeats = strSeats + mapSelectedSeat.get(position).getStrSeatName() + ",";
                    }
                    strSeats = strSeats.substring(0, strSeats.length() - 1);
                    txtSelectedSeat.setText(strSeats);
                    txtTotal.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(fltTotal + fltLuggageTotal)));

                    // Recolours only the clicked view; the map's other seats are untouched.
                    changeCustomViewBack(view, intPosition);
                }
            }
        }
    }

    /**
     * Recolours one seat view for its selected state or its seat type; booked and reserved seats
     * never reach here because calculateSeatSelection ignores them. Child ids modulo 5 tell the
     * body apart from the arms and base.
     */
    private void changeCustomViewBack(View view, int position) {

        Seats objSeat = arrobjSeats.get(position);

        RelativeLayout objViewGroup = (RelativeLayout) view;
        String strSeatColor = "#8c8787";
        String strDefaultColor = "#FFFFFF";

        // Selected paints body and edges alike; a free seat keeps the default body colour and
        // takes its type colour on the arms and base.
        if (objSeat.isBoolSelected()) {
            strSeatColor = "#a52a2a";
            strDefaultColor = "#a52a2a";
        } else if (objSeat.getStrSeatType().equals("vip")) {
            strSeatColor = "#ffa500";
            strDefaultColor = "#FFFFFF";
        } else if (objSeat.getStrSeatType().equals("bclass")) {
            strSeatColor = "#008000";
            strDefaultColor = "#FFFFFF";
        } else if (objSeat.getStrSeatType().equals("normal")) {
            strSeatColor = "#396bfb";
            strDefaultColor = "#FFFFFF";
        }

        // Driver and door containers hold only an image and a label, neither with a background,
        // so only ordinary seats, which have more children, are recoloured.
        if (objViewGroup.getChildCount() <= 2) return;

        for (int j = 0; j < objViewGroup.getChildCount(); j++) {

            int currentID = objViewGroup.getChildAt(j).getId();

            // Seat parts get ids 5n to 5n+4 from 100: the body 100 gives 0, the left arm 102,
            // right arm 103 and base 104 give 2 to 4. The lock icon has no id set, -1, whose
            // remainder -1 matches no case.
            int remainder = currentID % 5;
            System.out.println("Final Case=>" + remainder);

            switch (remainder) {
                case 0:
                    // MULTIPLY tints the drawn background by the colour rather than replacing it,
                    // so the seat_background shape keeps its outline.
                    objViewGroup.getChildAt(j).getBackground().setColorFilter(Color.parseColor(strDefaultColor), PorterDuff.Mode.MULTIPLY);
                    break;

                case 2:
                case 3:
                case 4:
                    objViewGroup.getChildAt(j).getBackground().setColorFilter(Color.parseColor(strSeatColor), PorterDuff.Mode.MULTIPLY);
                    break;

            }

        }
    }

    /**
     * This method is using to show progressbar while call API.
     */
    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    /**
     * This method is using to hide progressbar while call API.
     */
    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    private void openConfirmationDialog() {
        // Marked active before the dialog shows; Yes leaves it set so the question is not asked
        // again, while No clears it along with boolStanding.
        boolShowing = true;
        AlertDialog.Builder objAlertDialogBuilder = new AlertDialog.Builder(AgentBusDetailActivity.this);
        objAlertDialogBuilder.setMessage("Do you want to book standing tickets?");
        objAlertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolStanding = true;
                dialog.dismiss();
                openTicketInformationDialog();
            }
        });
        objAlertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolStanding = false;
                boolShowing = false;
                dialog.dismiss();
            }
        });
        AlertDialog show = objAlertDialogBuilder.create();
        show.show();


    }

    /**
     * Builds the standing-ticket dialog: passenger count from 1 upward, a currency list read from
     * the currency_detail preference, a boarding point and a discount. Its total is the cheapest
     * seat price in the chosen currency times the count; if currency_detail is not a JSON array,
     * the JSONException is caught and no dialog appears.
     */
    private void openTicketInformationDialog() {
        try {

            // The dialog starts priced in the company currency, separate from the seat screen's
            // currency choice.
            intSelectedDialogCurrencyId = objSharedPreferences.getInt("company_currency_id", 0);

            ArrayList<Common> arrobjCurrency = new ArrayList<>();

            JSONArray arrobjCurrencyDetail = new JSONArray(objSharedPreferences.getString("currency_detail", ""));
            for (int i = 0; i < arrobjCurrencyDetail.length(); i++) {

                Common objCommon = new Common();
                objCommon.setIntId(arrobjCurrencyDetail.getJSONObject(i).getInt("id"));
                objCommon.setStrName(arrobjCurrencyDetail.getJSONObject(i).getString("code"));

                // The initial label code is the entry whose id equals the seat screen's currency;
                // the currency spinner later sets the id and the code together.
                if (arrobjCurrencyDetail.getJSONObject(i).getInt("id") == intSelectedCurrencyId) {
                    strCurrencyTitleDialog = arrobjCurrencyDetail.getJSONObject(i).getString("code");
                }

                arrobjCurrency.add(objCommon);
            }


            AlertDialog.Builder objAlertDialogBuilder = new AlertDialog.Builder(AgentBusDetailActivity.this);
            objAlertDialogBuilder.setTitle("Ticket Information");

            LayoutInflater objLayoutInflater = getLayoutInflater();

            View objView = objLayoutInflater.inflate(R.layout.standing_ticket_information_dialog, null);
            final Spinner spinnerCurrencyDialog = objView.findViewById(R.id.spinner_currency_dialog);
            final Spinner spinnerLocationDialog = objView.findViewById(R.id.spinner_location_dialog);

            final Button btnAdd = objView.findViewById(R.id.img_btn_add_dialog);
            final Button btnDelete = objView.findViewById(R.id.img_btn_delete_dialog);
            final EditText edtCount = objView.findViewById(R.id.edt_passenger_count);

            final EditText edtDiscountDialog = objView.findViewById(R.id.edt_discount_dialog);
            final TextView txtTotal = objView.findViewById(R.id.txt_total_price);

            objAlertDialogBuilder.setView(objView);

            // One passenger at the cheapest price, so the opening total equals fltMinPrice.
            fltDialogTotal = getMinimumPriceForSelectedCurrency(intSelectedDialogCurrencyId);
            fltMinPrice = fltDialogTotal;

            SpannableStringBuilder spanBuilder = new SpannableStringBuilder().append(getBoldSpannableString("Total: "));
            String strCount = Constant.getFormattedAmount(String.valueOf(fltDialogTotal)) + " " + strCurrencyTitleDialog;
            spanBuilder.append(strCount);
            txtTotal.setText(spanBuilder);
            edtDiscountDialog.setText("0");

            // The count starts at 1 with delete disabled, so the count cannot fall below 1 through
            // the buttons.
            edtCount.setText("1");
            btnDelete.setEnabled(false);


            ArrayAdapter<Common> objCurrencyArrayAdapter = new ArrayAdapter<Common>(AgentBusDetailActivity.this, android.R.layout.simple_spinner_item, arrobjCurrency);
            objCurrencyArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // A Spinner reports its initial selection, position 0, when it first lays out, so the
            // listener below then switches the dialog to the first currency in currency_detail and
            // resets the count.
            spinnerCurrencyDialog.setAdapter(objCurrencyArrayAdapter);

            ArrayAdapter<LocationPoint> objLocationPointArrayAdapter = new ArrayAdapter<LocationPoint>(AgentBusDetailActivity.this, android.R.layout.simple_spinner_item, arrobjLocationPoints);
            objLocationPointArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerLocationDialog.setAdapter(objLocationPointArrayAdapter);

            edtDiscountDialog.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Only a valid discount below the current total updates the label: total 300
                    // with discount 50 shows 250. Otherwise an error is set and the label keeps
                    // its previous value.
                    if (editable.length() > 0 && Constant.isValidAmount(editable.toString())) {
                        float discount = Float.parseFloat(editable.toString());
                        if (discount < fltDialogTotal) {
                            SpannableStringBuilder spanBuilder = new SpannableStringBuilder().append(getBoldSpannableString("Total: "));
                            String strCount = Constant.getFormattedAmount(String.valueOf(fltDialogTotal - discount)) + " " + strCurrencyTitleDialog;
                            spanBuilder.append(strCount);
                            txtTotal.setText(spanBuilder);

                        } else {
                            edtDiscountDialog.setError("Discount amount should be less than Total Amount");
                        }
                    } else {
                        edtDiscountDialog.setError("Enter valid discount amount");
                    }
                }

            });
            spinnerCurrencyDialog.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                                           long id) {

                    // Switching currency reprices from scratch: count back to 1, delete disabled
                    // and total equal to the new minimum price, while the typed discount stays.
                    intSelectedDialogCurrencyId = arrobjCurrency.get(position).getIntId();
                    strCurrencyTitleDialog = arrobjCurrency.get(position).getStrName();

                    fltMinPrice = getMinimumPriceForSelectedCurrency(intSelectedDialogCurrencyId);
                    fltDialogTotal = fltMinPrice;
                    edtCount.setText("1");
                    btnDelete.setEnabled(false);
                    SpannableStringBuilder spanBuilder = new SpannableStringBuilder().append(getBoldSpannableString("Total: "));
                    String strCount = Constant.getFormattedAmount(String.valueOf(fltDialogTotal)) + " " + strCurrencyTitleDialog;
                    spanBuilder.append(strCount);
                    txtTotal.setText(spanBuilder);
                    if (fltMinPrice <= 0) {
                        Toast.makeText(AgentBusDetailActivity.this, "Price not available for this currency", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }

            });

            btnAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Adding needs a price in this currency. Minimum 120 and count 3 give
                    // fltDialogTotal 360; with discount 60 the label shows 300, while
                    // fltDialogTotal itself stays before discount.
                    if (fltMinPrice > 0) {
                        int intCount = Integer.parseInt(edtCount.getText().toString()) + 1;
                        edtCount.setText(String.valueOf(intCount));
                        fltDialogTotal = fltMinPrice * intCount;
                        SpannableStringBuilder spanBuilder = new SpannableStringBuilder().append(getBoldSpannableString("Total: "));
                        String strCount = Constant.getFormattedAmount(String.valueOf(fltDialogTotal - Constant.parseAmount(edtDiscountDialog.getText().toString()))) + " " + strCurrencyTitleDialog;
                        spanBuilder.append(strCount);
                        txtTotal.setText(spanBuilder);
                        if (intCount > 1)
                            btnDelete.setEnabled(true);
                    } else {
                        Toast.makeText(AgentBusDetailActivity.this, "Price not available for this currency", Toast.LENGTH_LONG).show();
                    }

                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Delete is only enabled while the count is above 1, so this never sets the
                    // count below 1; at 1 it disables itself again.
                    int intCount = Integer.parseInt(edtCount.getText().toString()) - 1;
                    edtCount.setText(String.valueOf(intCount));
                    fltDialogTotal = fltMinPrice * intCount;
                    SpannableStringBuilder spanBuilder = new SpannableStringBuilder().append(getBoldSpannableString("Total: "));
                    String strCount = Constant.getFormattedAmount(String.valueOf(fltDialogTotal - Constant.parseAmount(edtDiscountDialog.getText().toString()))) + " " + strCurrencyTitleDialog;
                    spanBuilder.append(strCount);
                    txtTotal.setText(spanBuilder);

                    if (intCount <= 1)
                        btnDelete.setEnabled(false);

                }
            });


            // A null listener here plus a click listener set in onShow keeps the dialog open when
            // validation fails, since the button's own listener replaces the one that dismisses
            // automatically.
            objAlertDialogBuilder.setPositiveButton("Proceed", null);
            objAlertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final AlertDialog show = objAlertDialogBuilder.create();
            show.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Proceed checks that a price exists in the chosen currency and that
                            // the discount field holds a number below the total.
                            if (fltMinPrice > 0) {
                                // The discount must be non-empty, valid and below the total before
                                // discount; otherwise the field shows an error and the dialog
                                // stays open.
                                if (edtDiscountDialog.getText().toString().length() > 0 && Constant.isValidAmount(edtDiscountDialog.getText().toString()) && Float.parseFloat(edtDiscountDialog.getText().toString()) < fltDialogTotal) {
                                    Intent objIntent = new Intent(AgentBusDetailActivity.this, AgentPassengerInfoActivity.class);
                                    objIntent.putExtra("busId", intBusId);
                                    objIntent.putExtra("source", intSourceId);
                                    objIntent.putExtra("destination", intDestinationId);
                                    objIntent.putExtra("date", strDate);
                                    objIntent.putExtra("boardingPoint", arrobjLocationPoints.get(spinnerLocationDialog.getSelectedItemPosition()).getIntId());
                                    objIntent.putExtra("routeTitle", strTitle);
                                    objIntent.putExtra("delayFlag", strDelayFlag);
                                    objIntent.putExtra("delayDate", strDelayDate);
                                    objIntent.putExtra("currencyId", intSelectedDialogCurrencyId);
                                    if (arrobjLocationPoints.get(spinnerLocationDialog.getSelectedItemPosition()).getStrTime().length() > 0)
                                        objIntent.putExtra("deptTime", arrobjLocationPoints.get(spinnerLocationDialog.getSelectedItemPosition()).getStrTime());
                                    else
                                        objIntent.putExtra("deptTime", strDepartureTime);

                                    objIntent.putExtra("currencyName", strCurrencyTitleDialog);
                                    objIntent.putExtra("scheduleStatus", boolSchedule);


                                    // stand marks a standing booking; here totalSeat is the
                                    // passenger count from the dialog, not the bus's seat count.
                                    objIntent.putExtra("stand", true);
                                    objIntent.putExtra("totalSeat", Integer.parseInt(edtCount.getText().toString()));
                                    objIntent.putExtra("discount", edtDiscountDialog.getText().toString());
                                    // The total sent excludes the discount, which travels
                                    // separately as the typed text.
                                    objIntent.putExtra("total", fltDialogTotal);
                                    objIntent.putExtra("busRegNo", strBusRegNo);

                                    dialog.dismiss();
                                    AgentBusDetailActivity.this.startActivity(objIntent);

                                } else {
                                    edtDiscountDialog.setError("Enter valid discount");
                                }

                            } else {
                                Toast.makeText(AgentBusDetailActivity.this, "Price not available for this currency", Toast.LENGTH_LONG).show();
                            }


                        }
                    });
                }
            });
            show.show();

        } catch (JSONException objException) {
            objException.printStackTrace();
        }
    }

    private SpannableString getBoldSpannableString(String strValue) {
        SpannableString objSpan = new SpannableString(strValue);
        // Bold covers the whole given text; text appended after it by the callers stays in the
        // normal style.
        objSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, objSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return objSpan;
    }

    /**
     * Collects every price in the given currency across all seat types and returns the smallest,
     * or 0 when none exists. For example vip 300 and normal 150 in that currency give 150.
     */
    private float getMinimumPriceForSelectedCurrency(int intCurrencyId) {

        float fltPrice = 0;
        ArrayList<Float> arrfltPrice = new ArrayList<>();
        for (int i = 0; i < arrobjSeatDetails.size(); i++) {
            ArrayList<PriceDetails> arrobjPriceDetails = arrobjSeatDetails.get(i).getArrobjPriceDetails();
            for (int j = 0; j < arrobjPriceDetails.size(); j++) {

                PriceDetails objDetails = arrobjPriceDetails.get(j);
                if (intCurrencyId == objDetails.getIntCurrencyId()) {
                    arrfltPrice.add(objDetails.getFltPrice());
                }
            }
        }
        fltPrice = arrfltPrice.size() > 0 ? arrfltPrice.get(0) : 0;
        for (int i = 0; i < arrfltPrice.size(); i++) {

            if (fltPrice > arrfltPrice.get(i)) {
                fltPrice = arrfltPrice.get(i);

            }
        }

        return fltPrice;
    }

    /**
     * Builds the whole seat map as positioned views inside a ScrollView and puts it in
     * relativeLayoutSeat, replacing any earlier map. The server's top coordinate becomes the
     * horizontal position measured from the right edge and its left coordinate becomes the
     * vertical position.
     */
    private void createCustomSeatLayout() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int intHeightPixels = metrics.heightPixels;
        int intWidthPixels = metrics.widthPixels;

        ScrollView objScrollView = new ScrollView(this);
        objScrollView.setFillViewport(true);

        System.out.println("Final Width and Height+=>" + intMaxTop + "=>" + intMaxLeft);

        // Shrinks the left extent in place, which enlarges the vertical scale computed from it
        // below.
        intMaxLeft = (int) (intMaxLeft * 0.90);

        System.out.println("Final Width and Height<=>" + intMaxTop + "=>" + intMaxLeft + "=>" + intMinLeft);
        objScrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout objRelativeLayout = new RelativeLayout(this);

        RelativeLayout.LayoutParams objSuperParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // One seat cell is 60dp in pixels, rounded: at density 2 this is 120.5, so w is 120.
        double dblDpConstant = (60 * getResources().getDisplayMetrics().density) + 0.5;
        int w = (int) dblDpConstant;

        // right to left multiplier
        float fltScrollCoeff = (float) (intWidthPixels - w) / intMaxTop;
        // Vertical scale: height 1920 with the scaled intMaxLeft 360 gives about 5.33 pixels per
        // unit.
        float fltScrollCoeffTop = (float) (intHeightPixels) / (intMaxLeft);

        System.out.println("Final Scroll Coeff=>" + fltScrollCoeff + "=>" + fltScrollCoeffTop + "<=w=>" + w);
        // Driver and door children take ids from 1000 and seat parts from 100, keeping the two
        // ranges apart.
        int key = 1000, idContent = 100;

        for (int i = 0; i < arrobjSeats.size(); i++) {

            final Seats clickedSeat = arrobjSeats.get(i);
            // Inner spacing of about 8.3% of a cell: 9 pixels when w is 120.
            int margin = (int) (w * 0.083);

            Context context = AgentBusDetailActivity.this;
            RelativeLayout objRelativeLayout1 = new RelativeLayout(context);
            // The tag is the index into arrobjSeats that the click handler and
            // updateCustomSeatLayout use to find this view's seat.
            objRelativeLayout1.setTag(i);

            int seatHeight = w;
            // pxToDp multiplies by density, so a door width of 40 becomes 80 pixels at density 2.
            if (clickedSeat.getStrSeatType().equalsIgnoreCase("door"))
                seatHeight = pxToDp(clickedSeat.getIntWidth());

            RelativeLayout.LayoutParams objReParam1 = new RelativeLayout.LayoutParams(w, seatHeight);
            objReParam1.leftMargin = (int) (intWidthPixels - (clickedSeat.getIntTop() * fltScrollCoeff) - w);
            // Subtracting three quarters of the smallest left value moves the first row up toward
            // the top of the map before scaling.
            objReParam1.topMargin = (int) ((clickedSeat.getIntLeft() - (intMinLeft * 0.75)) * fltScrollCoeffTop);

            // Driver and door cells hold just two children, an image and a text, which is how the
            // recolouring code recognises and skips them.
            if (clickedSeat.getStrSeatType().equalsIgnoreCase("driver") || clickedSeat.getStrSeatType().equalsIgnoreCase("door")) {
                ImageView seatView = new ImageView(context);
                if (clickedSeat.getStrSeatType().equalsIgnoreCase("driver")) {
                    seatView.setImageResource(R.drawable.steering_icon);
                    seatView.setPadding(dpToPx(8), dpToPx(1), dpToPx(8), dpToPx(15));
                } else {
                    seatView.setImageResource(R.drawable.dashed_border);
                    seatView.setPadding(dpToPx(10), dpToPx(5), dpToPx(20), dpToPx(0));

                }
                seatView.setId(key);
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(w, seatHeight);
                layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);

                if (clickedSeat.getStrSeatType().equalsIgnoreCase("driver")) {
                    seatView.setColorFilter(getResources().getColor(R.color.driver_seat), PorterDuff.Mode.SRC_IN);
                }

                // Each driver or door cell uses two consecutive ids, one for the image and one for
                // the text.
                key++;
                TextView txtDoorView = new TextView(context);
                txtDoorView.setId(key);
                key++;
                RelativeLayout.LayoutParams layoutParamsText = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (clickedSeat.getStrSeatType().equalsIgnoreCase("door"))
                    layoutParamsText.addRule(RelativeLayout.CENTER_IN_PARENT);

                txtDoorView.setTextColor(getResources().getColor(R.color.booked_seat));
                if (clickedSeat.getStrSeatType().equalsIgnoreCase("driver")) {
                    txtDoorView.setText("");
                } else if (clickedSeat.getStrSeatType().equalsIgnoreCase("door")) {
                    txtDoorView.setText("D\nO\nO\nR");
                    txtDoorView.setTextSize(14);
                    txtDoorView.setIncludeFontPadding(false);
                }

                // Left padding of half a cell minus 12 pixels: 48 when w is 120.
                int textPadding = (int) ((w * 0.5) - 12);
                txtDoorView.setPadding(textPadding, 0, 0, 0);
                objRelativeLayout1.addView(seatView, layoutParams1);
                objRelativeLayout1.addView(txtDoorView, layoutParamsText);
            } else {
                // An ordinary seat is a body with the name centred in it plus left arm, right arm
                // and base, all on the seat_background drawable.
                objRelativeLayout1.setPadding(margin, margin, margin, 0);

                // Each seat uses five consecutive ids starting at a multiple of 5, so id % 5 tells the part when recolouring
                RelativeLayout mainView = new RelativeLayout(context);
                mainView.setId(idContent);


                // The body is 0.75w by 0.8w, 90 by 96 pixels when w is 120.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (w * 0.75), (int) (w * 0.8));

                layoutParams.setMargins(margin, 0, margin, 0);

                mainView.setBackgroundResource(R.drawable.seat_background);

                // Add TextView

                TextView txtTextView = new TextView(context);
                txtTextView.setId(idContent + 1);

                RelativeLayout.LayoutParams layoutParamsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsText.addRule(RelativeLayout.CENTER_IN_PARENT);

                txtTextView.setTextColor(Color.BLACK);
                if (clickedSeat.getStrSeatType().equalsIgnoreCase("driver")) {
                    txtTextView.setText("");
                } else if (clickedSeat.getStrSeatType().equalsIgnoreCase("door")) {
                    txtTextView.setText("D\nO\nO\nR");
                    txtTextView.setTextSize(14);
                    txtTextView.setIncludeFontPadding(false);
                } else {
                    txtTextView.setText(clickedSeat.getStrSeatName());
                    txtTextView.setTextSize(16);
                }
                txtTextView.setGravity(Gravity.CENTER);


                // Left
                View viewLeft = new View(context);
                viewLeft.setId(idContent + 2);
                RelativeLayout.LayoutParams layoutParamsLeft = new RelativeLayout.LayoutParams((int) (w * 0.17), (int) (w * 0.55));
                layoutParamsLeft.addRule(RelativeLayout.ALIGN_BOTTOM, mainView.getId());
                viewLeft.setBackgroundResource(R.drawable.seat_background);

                // Right
                View viewRight = new View(context);
                viewRight.setId(idContent + 3);
                RelativeLayout.LayoutParams layoutParamsRight = new RelativeLayout.LayoutParams((int) (w * 0.17), (int) (w * 0.55));
                layoutParamsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParamsRight.addRule(RelativeLayout.ALIGN_BOTTOM, mainView.getId());
                viewRight.setBackgroundResource(R.drawable.seat_background);

                //Bottom
                View viewBottom = new View(context);
                viewBottom.setId(idContent + 4);
                RelativeLayout.LayoutParams layoutParamsBottom = new RelativeLayout.LayoutParams((int) (w * 0.77), (int) (w * 0.17));
                layoutParamsBottom.setMargins(margin, 0, margin, 0);
                layoutParamsBottom.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParamsBottom.addRule(RelativeLayout.ALIGN_BOTTOM, mainView.getId());
                viewBottom.setBackgroundResource(R.drawable.seat_background);
                // Advances to the next multiple of 5 so every seat's parts keep remainders 0 to 4.
                idContent = idContent + 5;
                // Checking Seat Status
                if (clickedSeat.isBoolSelected()) {
                    mainView.getBackground().setColorFilter(Color.parseColor("#a52a2a"), PorterDuff.Mode.MULTIPLY);
                    viewLeft.getBackground().setColorFilter(Color.parseColor("#a52a2a"), PorterDuff.Mode.MULTIPLY);
                    viewRight.getBackground().setColorFilter(Color.parseColor("#a52a2a"), PorterDuff.Mode.MULTIPLY);
                    viewBottom.getBackground().setColorFilter(Color.parseColor("#a52a2a"), PorterDuff.Mode.MULTIPLY);
                } else if (clickedSeat.isBoolReserved()) {
                    mainView.getBackground().setColorFilter(Color.parseColor("#da85cc"), PorterDuff.Mode.MULTIPLY);
                    viewLeft.getBackground().setColorFilter(Color.parseColor("#da85cc"), PorterDuff.Mode.MULTIPLY);
                    viewRight.getBackground().setColorFilter(Color.parseColor("#da85cc"), PorterDuff.Mode.MULTIPLY);
                    viewBottom.getBackground().setColorFilter(Color.parseColor("#da85cc"), PorterDuff.Mode.MULTIPLY);

                } else if (clickedSeat.isBoolBooked()) {
                    mainView.getBackground().setColorFilter(Color.parseColor("#8c8787"), PorterDuff.Mode.MULTIPLY);
                    viewLeft.getBackground().setColorFilter(Color.parseColor("#8c8787"), PorterDuff.Mode.MULTIPLY);
                    viewRight.getBackground().setColorFilter(Color.parseColor("#8c8787"), PorterDuff.Mode.MULTIPLY);
                    viewBottom.getBackground().setColorFilter(Color.parseColor("#8c8787"), PorterDuff.Mode.MULTIPLY);
                } else if (clickedSeat.getStrSeatType().equals("vip")) {
                    mainView.getBackground().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);
                    viewLeft.getBackground().setColorFilter(Color.parseColor("#ffa500"), PorterDuff.Mode.MULTIPLY);
                    viewRight.getBackground().setColorFilter(Color.parseColor("#ffa500"), PorterDuff.Mode.MULTIPLY);
                    viewBottom.getBackground().setColorFilter(Color.parseColor("#ffa500"), PorterDuff.Mode.MULTIPLY);

                } else if (clickedSeat.getStrSeatType().equals("bclass")) {
                    mainView.getBackground().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);
                    viewLeft.getBackground().setColorFilter(Color.parseColor("#008000"), PorterDuff.Mode.MULTIPLY);
                    viewRight.getBackground().setColorFilter(Color.parseColor("#008000"), PorterDuff.Mode.MULTIPLY);
                    viewBottom.getBackground().setColorFilter(Color.parseColor("#008000"), PorterDuff.Mode.MULTIPLY);

                } else if (clickedSeat.getStrSeatType().equals("normal")) {
                    mainView.getBackground().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);
                    viewLeft.getBackground().setColorFilter(Color.parseColor("#396bfb"), PorterDuff.Mode.MULTIPLY);
                    viewRight.getBackground().setColorFilter(Color.parseColor("#396bfb"), PorterDuff.Mode.MULTIPLY);
                    viewBottom.getBackground().setColorFilter(Color.parseColor("#396bfb"), PorterDuff.Mode.MULTIPLY);

                }
                // Locked seats are drawn at half opacity and get a lock icon; they keep the click
                // listener, but calculateSeatSelection ignores them.
                if (clickedSeat.isBoolLocked()) {
                    mainView.setAlpha(0.5f);
                    txtTextView.setAlpha(0.5f);
                    viewLeft.setAlpha(0.5f);
                    viewRight.setAlpha(0.5f);
                    viewBottom.setAlpha(0.5f);
                }

                objRelativeLayout1.setTag(i);
                mainView.addView(txtTextView, layoutParamsText);
                // Children are added as body, base, left and right, with the lock icon last; the
                // recolour loops rely on the ids, not on this order.
                objRelativeLayout1.addView(mainView, layoutParams);
                objRelativeLayout1.addView(viewBottom, layoutParamsBottom);
                objRelativeLayout1.addView(viewLeft, layoutParamsLeft);
                objRelativeLayout1.addView(viewRight, layoutParamsRight);

                if (clickedSeat.isBoolLocked()) {
                    ImageView imageView = new ImageView(context);
                    imageView.setImageResource(R.drawable.ic_lock_black_24dp);
                    int widInner = (int) (w * 0.6);
                    // Padding pushes the lock icon into a corner of the cell: w 120 gives inner 72
                    // and paddings 64, 3, 7 and 68.
                    int leftSpace = (int) (widInner * 0.9);
                    int topSpace = (int) (widInner * 0.05);
                    int rightSpace = (int) (widInner * 0.1);
                    int bottomSpace = (int) (widInner * 0.95);
                    imageView.setPadding(leftSpace, topSpace, rightSpace, bottomSpace);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, w);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    objRelativeLayout1.addView(imageView, params);
                }
            }
            // An already selected seat can always be toggled off; a new seat is accepted only
            // while fewer than 8 are selected.
            objRelativeLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();
                    Seats ojClickedSeats = arrobjSeats.get(pos);
                    SelectedSeat objSelectedSeat = mapSelectedSeat.get(ojClickedSeats.getIntId());
                    if (objSelectedSeat != null) {
                        calculateSeatSelection(pos, view);
                    } else {
                        if (mapSelectedSeat.size() < 8) {
                            calculateSeatSelection(pos, view);
                        } else {
                            Toast.makeText(AgentBusDetailActivity.this, "You can select maximum 8 Seats.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            objRelativeLayout.addView(objRelativeLayout1, objReParam1);

        }

        objScrollView.addView(objRelativeLayout, objSuperParam);
        // Removes any earlier map so the new ScrollView is child 0, which updateCustomSeatLayout
        // expects.
        relativeLayoutSeat.removeAllViews();

        relativeLayoutSeat = findViewById(R.id.relative_layout_seat);
        relativeLayoutSeat.addView(objScrollView);

    }

    /**
     * Repaints every seat view from the current arrobjSeats without rebuilding views, using the
     * same colour priority as createCustomSeatLayout. It expects the ScrollView and RelativeLayout
     * structure built there; opacity and lock icons are left as they are.
     */
    private void updateCustomSeatLayout() {

        ScrollView objScrollView = (ScrollView) relativeLayoutSeat.getChildAt(0);
        RelativeLayout objLayout = (RelativeLayout) objScrollView.getChildAt(0);
        for (int i = 0; i < objLayout.getChildCount(); i++) {
            RelativeLayout objRelativeLayout = (RelativeLayout) objLayout.getChildAt(i);
            int position = (int) objRelativeLayout.getTag();
            System.out.println("Final Position=>" + position + "<=Count=>" + objRelativeLayout.getChildCount());
            Seats objSeat = arrobjSeats.get(position);
            String strSeatColor = "#8c8787";
            String strDefaultColor = "#FFFFFF";

            if (objSeat.isBoolSelected()) {
                strSeatColor = "#a52a2a";
                strDefaultColor = "#a52a2a";
            } else if (objSeat.isBoolReserved()) {
                strSeatColor = "#da85cc";
                strDefaultColor = "#da85cc";
            } else if (objSeat.isBoolBooked()) {
                strSeatColor = "#8c8787";
                strDefaultColor = "#8c8787";
            } else if (objSeat.getStrSeatType().equals("vip")) {
                strSeatColor = "#ffa500";
                strDefaultColor = "#FFFFFF";
            } else if (objSeat.getStrSeatType().equals("bclass")) {
                strSeatColor = "#008000";
                strDefaultColor = "#FFFFFF";
            } else if (objSeat.getStrSeatType().equals("normal")) {
                strSeatColor = "#396bfb";
                strDefaultColor = "#FFFFFF";
            }
            // Cells with two or fewer children are driver or door cells and keep their colours.
            if (objRelativeLayout.getChildCount() > 2) {
                for (int j = 0; j < objRelativeLayout.getChildCount(); j++) {
                    int currentID = objRelativeLayout.getChildAt(j).getId();

                    int remainder = currentID % 5;
                    System.out.println("Final Case=>" + remainder);

                    switch (remainder) {
                        case 0:
                            objRelativeLayout.getChildAt(j).getBackground().setColorFilter(Color.parseColor(strDefaultColor), PorterDuff.Mode.MULTIPLY);

                            break;

                        case 2:
                        case 3:
                        case 4:
                            objRelativeLayout.getChildAt(j).getBackground().setColorFilter(Color.parseColor(strSeatColor), PorterDuff.Mode.MULTIPLY);
                            break;

                    }
                }
            }


        }
    }


    /**
     * TypedValue.applyDimension returns dp times density as a float, truncated here: 8dp at
     * density 2.75 gives 22 pixels.
     */
    public int dpToPx(int dp) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        float density = getResources().getDisplayMetrics().density;
        return px;
    }

    /**
     * Multiplies by density and rounds to nearest, so 40 at density 2 gives 80.
     */
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int dp = (int) ((px * displayMetrics.density) + 0.5);
        return dp;
    }

    /**
     * This method is using to go back to the previous page.
     */
    public void backToPreviousPage(View view) {
        onBackPressed();
    }


    /**
     * This method is using to go back to the Dashboard page.
     */
    public void goToDashboard(View view) {
        // Clearing the task makes the dashboard the only activity left, so back from it does not
        // return here.
        Intent objDashboardIntent = new Intent(AgentBusDetailActivity.this, AgentDashboardActivity.class);
        objDashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(objDashboardIntent);
    }

    /**
     * This method is called when user press device back button.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
    }


}
