/*
 * Shows one trip's seat map at a ticket counter, lets the operator pick up to eight seats or a
 * count of standing places priced per currency with flat offers, and sends the chosen booking to
 * PassengerInfoActivity. Trip identity and quick-booking data arrive as intent extras, while
 * onCreate reads stored preferences for currency, shuttle mode and permissions. init then calls
 * fetchBusDetails, whose response fills the seat, boarding-point, price and custom-fare lists
 * before updateUI builds the adapters and the drawn seat layout. Seat taps go through
 * calculateSeatSelection and recalculateFlatOffers, which keep mapSelectedSeat, fltTotal and the
 * on-screen labels in step; the currency spinner rebuilds the seat list from the cached seat JSON.
 * Shuttle trips add fare-hike editing plus dispatch and cash-forward dialogs, and refreshScreen
 * clears all selection state and fetches again.
 */
package com.dorrito.pos.office.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.RecentlyBookedListAdapter;
import com.dorrito.pos.office.adapter.SeatLayoutAdapter;
import com.dorrito.pos.office.adapter.SeatTypeAdapter;
import com.dorrito.pos.office.adapter.TripListAdapter;
import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.EvaluateSeat;
import com.dorrito.pos.office.model.LocationPoint;
import com.dorrito.pos.office.model.PriceDetails;
import com.dorrito.pos.office.model.SeatDetails;
import com.dorrito.pos.office.model.SeatLimit;
import com.dorrito.pos.office.model.Seats;
import com.dorrito.pos.office.model.SelectedSeat;
import com.dorrito.pos.office.model.TripList;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.ExpandedGridView;
import com.dorrito.pos.office.util.RetrofitClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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
 * Relies on BaseActivity for getPrintIntent, serviceConnection and the printer handles that the
 * recently-booked list receives; none of these are declared here.
 */
public class BusDetailActivity extends BaseActivity {

    /**
     * intSelectedPosition is the trip's index in the quick-booking list, and it stays -1 when the
     * extra is absent, which turns quick booking off. The two dialog ids hold the standing-ticket
     * currency and the quick-book destination picked inside dialogs, before either is committed to
     * the main fields.
     */
    private int intBusId, intSelectedPosition, intSourceId, intDestinationId, intSelectedCurrencyId,intSelectedDialogCurrencyId,intDialogDestinationId;
    /**
     * strTripResponse is the raw trip-list JSON that only makeQuickBookingInformation reads.
     * strDelayFlag and strDelayDate are passed unchanged to the seat request and to
     * PassengerInfoActivity.
     */
    private String strSource,strDestination,strDate,strTitle,strCurrencyTitle,strCurrencyTitleDialog,strDepartureTime,strTripResponse,strDelayFlag,
                   strDelayDate,strBusRegNo  ,strVehicleName,strHiredBus,strHiredDriver,strHiredDriverPhone,strDialogDestination;
    private Spinner spinnerBoardingPoint,spinnerCurrency;
    private GridView gridViewSeatType;
    private ExpandedGridView gridViewSeats;
    /**
     * fltTotal is the sum of the current prices of the selected seats and never includes luggage.
     * Every total label shows fltTotal + fltLuggageTotal. fltDialogTotal and fltMinPrice belong
     * only to the standing-ticket dialog.
     */
    private float fltTotal = 0,fltDialogTotal = 0,fltMinPrice = 0,fltLuggageTotal = 0,fltPerUnitPrice = 0;
    private List<Seats> arrobjSeats;
    /**
     * arrobjSeatDetails has one entry per seat type from priceList, and its strPrice is the price
     * shown and charged for the selected currency. arrobjCustomFareSeatDetails has the same shape
     * and is built from the hike prices in customFareList.
     */
    private List<SeatDetails> arrobjSeatDetails, arrobjCustomFareSeatDetails;
    private List<LocationPoint> arrobjLocationPoints;
    private ArrayList<Common> arrobjCommons;
    private ArrayList<TripList> arrobjTripLists;
    private ScrollView scrollView;
    private SeatLayoutAdapter objSeatLayoutAdapter;
    private SeatTypeAdapter objSeatTypeAdapter;
    private TripListAdapter objTripListAdapter;
    private RelativeLayout relativeLayoutSeat,progressBarCenter;
    /**
     * Keeps the raw totalSeats JSON so the currency listener can rebuild the seat list with every
     * selection cleared, without sending another request.
     */
    private JSONArray objSeatArray;
    /**
     * Keyed by seat id in a TreeMap, so iteration runs in ascending id order. That order sets the
     * order of the lists sent to booking and decides which seats receive the limited flat-offer
     * price first.
     */
    private Map<Integer, SelectedSeat> mapSelectedSeat;
    /**
     * Keyed by currency id. Each entry holds how many flat-offer seats remain per seat type for
     * that currency. Entries are seeded from the currency_detail preference before any lookup is
     * made.
     */
    private Map<Integer,SeatLimit> mapSeatLimit;
    private SharedPreferences objSharedPreferences;
    private TextView txtDone, txtFlatOffer,txtSelectedSeat,txtTotal,txtTitle;
    /**
     * Set to false by init, so the first selection callback from a newly filled currency spinner
     * only arms the flag. Only later, user-driven changes re-price the screen.
     */
    private boolean boolShouldCallSpinnerListener,boolSchedule,boolLuggage;
    private int intLuggageQty = 0;
    /**
     * boolStanding is true when every seat is booked or after the operator accepts standing
     * tickets. boolShowing is raised while a standing, dispatch or cash-forward dialog is open, so
     * updateUI does not stack another one on top.
     */
    private boolean boolStanding = false,boolShowing = false,boolPrintPermission;
    private String strPaymentMethods = "";

    /**
     * boolPriceUpdated and boolCancelPriceUpdate record the answer to the shuttle fare-update
     * dialog. Update means later loads apply hike prices silently; Cancel means the dialog is not
     * offered again until a currency change clears both flags.
     */
    private boolean boolDispatch, boolRegular,boolShuttle, boolPriceUpdated, boolCancelPriceUpdate,boolBusCashForward;
    private int intVehicleId = 0,intConductorId = 0;
    private String strDriverId = "";
    /**
     * Becomes true on the first updateUI, after which each onResume reloads the trip through
     * refreshScreen.
     */
    private boolean boolInitial = false;
    private boolean boolShuttleFareHike = false,boolHasCustomFareOfCurrentCurrency = false, boolFareUpdateShowing = false;
    private boolean boolUserCurrencyAvailable = false;
    private boolean boolIsFlatOffer = false;
    /**
     * Extremes of the server's seat coordinates, used to scale the drawn layout to the screen.
     * intMinLeft starts at 700, so the fetch loop only lowers it when a seat's left value is
     * smaller.
     */
    private int intMaxTop = 0, intMaxLeft = 0, intMinLeft = 700;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_detail);
        // Missing int extras fall back to 0, and missing string extras come back null.
        intBusId = getIntent().getIntExtra("busId",0);
        intSelectedPosition = getIntent().getIntExtra("position",-1);
        intSourceId = getIntent().getIntExtra("sourceId",0);
        strSource = getIntent().getStringExtra("source");
        strDestination = getIntent().getStringExtra("destination");
        intDestinationId = getIntent().getIntExtra("destinationId",0);
        strDate = getIntent().getStringExtra("date");
        strTitle = getIntent().getStringExtra("routeTitle");
        strDepartureTime = getIntent().getStringExtra("deptTime");
        strTripResponse = getIntent().getStringExtra("response");
        strDelayFlag = getIntent().getStringExtra("delayFlag");
        strDelayDate = getIntent().getStringExtra("delayDate");
        boolSchedule = getIntent().getBooleanExtra("scheduleStatus",true);
        // The dispatch-related extras are read only when isDispatched is present. Otherwise
        // boolDispatch and boolRegular stay false, the vehicle and conductor ids stay 0 and
        // strDriverId stays empty.
        if(getIntent().hasExtra("isDispatched")){
            boolDispatch = getIntent().getBooleanExtra("isDispatched",true);
            boolRegular = getIntent().getBooleanExtra("isHired",true);
            intVehicleId = getIntent().getIntExtra("vehicleId",0);
            intConductorId = getIntent().getIntExtra("conductorId",0);
            strDriverId = getIntent().getStringExtra("driverId");
            strVehicleName = getIntent().getStringExtra("vehicleName");
            strHiredBus = getIntent().getStringExtra("hiredBus");
            strHiredDriver = getIntent().getStringExtra("hiredDriver");
            strHiredDriverPhone = getIntent().getStringExtra("hiredDriverPhone");
        }

        System.out.println("Final BusId==>"+intBusId);
        // Both maps start empty here and are replaced wholesale by refreshScreen.
        mapSelectedSeat = new TreeMap<>();
        mapSeatLimit = new TreeMap<>();
        arrobjTripLists = new ArrayList<>();
        // The quick-booking trip list is parsed only when a list position was passed in;
        // openQuickBookDialog checks the same condition.
        if(intSelectedPosition >= 0) {
            makeQuickBookingInformation();
        }
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        try {
            // Every currency listed in currency_detail gets an empty SeatLimit. A missing or
            // malformed preference throws JSONException and leaves the map empty.
            JSONArray array = new JSONArray(objSharedPreferences.getString("currency_detail", ""));
            for (int i = 0; i < array.length(); i++) {
                mapSeatLimit.put(array.getJSONObject(i).getInt("id"), new SeatLimit());
            }
            System.out.println("Final Seat Limt=>"+mapSeatLimit.toString());
            System.out.println("Final Seat Limt=>"+mapSeatLimit.get(1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
            // A stored user currency above 0 takes priority over the company currency.
            // fetchBusDetails later replaces this choice with one the trip actually prices, using
            // boolUserCurrencyAvailable to decide which check to run.
            if(objSharedPreferences.getInt("user_currency_id", 0) > 0){
                intSelectedCurrencyId = objSharedPreferences.getInt("user_currency_id", 0);
                boolUserCurrencyAvailable = true;
            }else{
                intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id",0);
                boolUserCurrencyAvailable = false;
            }
            // The fare-update flags are reset only for shuttle trips; for other trips they keep
            // their default false values.
            if(objSharedPreferences.getInt("is_shuttle",0) == 0){
                boolShuttle = false;
            } else {
                boolShuttle = true;
                boolPriceUpdated = false;
                boolCancelPriceUpdate = false;
            }

        try {
            boolPrintPermission = false;
            boolShuttleFareHike = false;boolBusCashForward = false;
            // The three permission checks are independent, and each needs a value above 0. The
            // booking package is matched case-insensitively, while the cash-forward package and
            // all permission names are matched by substring. Because the flags are set false
            // first, a parse failure leaves every permission off.
            JSONArray array = new JSONArray(objSharedPreferences.getString("permission_list", ""));
            for (int i = 0; i < array.length(); i++) {
                if (array.getJSONObject(i).getString("package").equalsIgnoreCase("booking") && array.getJSONObject(i).getString("permissionName").contains("duplicateTicketPrint") && array.getJSONObject(i).getInt("value") > 0) {
                    boolPrintPermission = true;
                }
                if (array.getJSONObject(i).getString("package").equalsIgnoreCase("Booking") && array.getJSONObject(i).getString("permissionName").contains("shuttleFareHike") && array.getJSONObject(i).getInt("value") > 0) {
                    boolShuttleFareHike = true;
                }
                if (array.getJSONObject(i).getString("package").contains("Bus Owner CashForward") && array.getJSONObject(i).getString("permissionName").contains("cashForward") && array.getJSONObject(i).getInt("value") > 0) {
                    boolBusCashForward = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // init needs the preferences and seat-limit map filled above, because it starts the fetch
        // that reads them.
        init();
    }

    private void makeQuickBookingInformation() {
        try {
            arrobjTripLists = new ArrayList<>();
            // Every trip in tripList becomes one TripList entry. The quick-book dialog shows these
            // entries and uses them to switch trips.
            JSONArray data = new JSONObject(strTripResponse).getJSONArray("tripList");
            for (int i = 0; i < data.length(); i++) {
                TripList objTripList = new TripList();
                objTripList.setIntTripId(Integer.parseInt(data.getJSONObject(i).getString("id")));
                objTripList.setStrTripCode(data.getJSONObject(i).getString("route"));
                objTripList.setStrSource(data.getJSONObject(i).getString("from"));
                objTripList.setStrFinalDestination(data.getJSONObject(i).getString("to"));
                objTripList.setStrDepartureTime(data.getJSONObject(i).getString("departure"));
                objTripList.setStrArrivalTime(data.getJSONObject(i).getString("arrival"));
                objTripList.setStrReportTime(data.getJSONObject(i).getString("reporttime"));
                objTripList.setStrBusRegisterNumber(data.getJSONObject(i).getString("bus_reg"));
                objTripList.setIntTotalSeat(Integer.parseInt(data.getJSONObject(i).getString("no_of_seats")));
                objTripList.setIntActiveSeat(Integer.parseInt(data.getJSONObject(i).getString("active_seats")));
                // A trip without delayedFlag is stored as not delayed, with flag "0" and an empty
                // date. These values are passed back to the seat request when that trip is chosen.
                if (data.getJSONObject(i).has("delayedFlag")) {
                    System.out.println("Final delay==>" + data.getJSONObject(i).getString("delayedFlag"));
                    objTripList.setStrDelayDate(data.getJSONObject(i).getString("delayedDate"));
                    objTripList.setStrDelayFlag(data.getJSONObject(i).getString("delayedFlag"));
                } else {
                    objTripList.setStrDelayDate("");
                    objTripList.setStrDelayFlag("0");
                }

                // Any scheduleStatus other than "yes", compared case-insensitively, counts as
                // unscheduled.
                if (data.getJSONObject(i).getString("scheduleStatus").equalsIgnoreCase("yes")) {
                    objTripList.setBoolSchedule(true);
                } else {
                    objTripList.setBoolSchedule(false);
                }

                // Each trip carries its own destination cities. The quick-book destination picker
                // offers them and defaults to the last one.
                JSONArray jsonDestinationCityArray = data.getJSONObject(i).getJSONArray("destinationCityList");
                ArrayList<Common> objCommons = new ArrayList<Common>();
                for (int j = 0; j < jsonDestinationCityArray.length(); j++) {
                    Common objCommon = new Common();
                    objCommon.setIntId(jsonDestinationCityArray.getJSONObject(j).getInt("cityId"));
                    objCommon.setStrName(jsonDestinationCityArray.getJSONObject(j).getString("cityName"));
                    objCommons.add(objCommon);
                }
                objTripList.setArrobjDestinations(objCommons);
                arrobjTripLists.add(objTripList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void init() {
        // Clearing the spinner guard here means the spinner that updateUI fills will ignore its
        // first selection callback.
        boolShouldCallSpinnerListener = false;boolHasCustomFareOfCurrentCurrency = false;
        Toolbar mToolbarTop = (Toolbar) findViewById(R.id.toolbar_top);
        txtTitle = (TextView) mToolbarTop.findViewById(R.id.toolbar_title);
        txtTitle.setText(strTitle);
        scrollView = (ScrollView) findViewById(R.id.scrollview_seat_layout);
        relativeLayoutSeat = (RelativeLayout) findViewById(R.id.relative_layout_seat);
        progressBarCenter = (RelativeLayout) findViewById(R.id.progress_bar_center);
        gridViewSeats = (ExpandedGridView) findViewById(R.id.gridview_seat_layout);
        gridViewSeatType = (GridView) findViewById(R.id.gridview_seat_type);
        txtDone = (TextView) findViewById(R.id.txt_done);
        txtFlatOffer = (TextView) findViewById(R.id.txt_flat_offer);
        txtSelectedSeat = (TextView) findViewById(R.id.txt_selected_seats);
        txtTotal = (TextView) findViewById(R.id.txt_total_price);
        spinnerBoardingPoint = (Spinner) findViewById(R.id.spinner_boarding_point);
        spinnerCurrency = (Spinner) findViewById(R.id.spinner_currency_type);
        boolLuggage = false;
        // The labels start from zero totals. fltLuggageTotal is reset only by refreshScreen, so on
        // the first load this shows 0.
        txtSelectedSeat.setText("Seats - ");
        txtTotal.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(fltTotal + fltLuggageTotal)));

        // Without a network the seat request is skipped and the screen stays empty, but the
        // listeners below are still attached.
        if(Constant.isNetworkAvailable(BusDetailActivity.this)) {
            fetchBusDetails();
        }else{
            Toast.makeText(BusDetailActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }

        setListener();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On every touch the soft keyboard is hidden and focus cleared before normal dispatch, so
        // an edit field loses focus when the operator taps elsewhere.
        Constant.hideSoftKeyboard(BusDetailActivity.this);
       findViewById(R.id.relative_layout_bus_detail).clearFocus();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("Final on Resume");
        // boolInitial is set only by updateUI. The first resume after onCreate therefore does not
        // fetch twice, and returning later, for example from PassengerInfoActivity, reloads seat
        // availability.
        if(boolInitial){
            refreshScreen();
        }
        // The print service is bound on each resume and unbound in onStop.
        Intent intent = getPrintIntent();
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // Releases the binding made in onResume.
        unbindService(serviceConnection);
        super.onStop();
    }

    private void refreshScreen() {
        // Clears every piece of selection and luggage state so the reload starts from an empty
        // booking.
        mapSelectedSeat = new TreeMap<>();
            arrobjSeats = new ArrayList<>();
            fltTotal = 0;fltLuggageTotal = 0;fltPerUnitPrice = 0;boolLuggage = false;boolHasCustomFareOfCurrentCurrency = false;boolStanding = false;
            intLuggageQty = 0;
            // The seat-limit map is rebuilt from currency_detail, because fetchBusDetails fills
            // limits into existing entries and would otherwise keep stale counts.
            mapSeatLimit = new TreeMap<>();
        try {
            JSONArray array = new JSONArray(objSharedPreferences.getString("currency_detail", ""));
            for(int i = 0; i <array.length(); i++){
                mapSeatLimit.put(array.getJSONObject(i).getInt("id"),new SeatLimit());
            }
            System.out.println("Final Seat Limt=>"+mapSeatLimit.toString());
            System.out.println("Final Seat Limt=>"+mapSeatLimit.get(1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
            txtSelectedSeat.setText("Seats - ");
            txtTitle.setText(strTitle);
            txtTotal.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(fltTotal + fltLuggageTotal)));
            // Handing the grid an adapter over the new empty seat list clears the old seats while
            // the next request is in flight.
            objSeatLayoutAdapter = new SeatLayoutAdapter(BusDetailActivity.this, R.layout.seat_layout_item, arrobjSeats);
            gridViewSeats.setAdapter(objSeatLayoutAdapter);
            gridViewSeats.setExpanded(true);
            // init resets the spinner guard, clears the labels and sends the seat request again
            // with the current trip fields.
            init();

    }

    private void fetchBusDetails() {
        // The progress overlay stays visible until the response is parsed or the call fails.
        showProgressBar();
        CallApi objApi = RetrofitClient.getClient().create(CallApi.class);
        System.out.println("Final Delay Flag=>"+strDelayFlag+" <==> "+strDelayDate);
        // The delay flag and date go along with the source, destination, date and trip id, so the
        // server returns the seat map for the delayed departure when one applies.
        Call<ResponseBody> call = objApi.getBusDetails(Constant.getApiHeader(BusDetailActivity.this), intSourceId, intDestinationId, strDate, intBusId,strDelayFlag,strDelayDate);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    String strResponse = Constant.getParseResponse(BusDetailActivity.this, response);
                    JSONObject data = new JSONObject(strResponse);
                    // Fresh lists for each response mean a refresh never mixes seats or prices
                    // from an earlier trip.
                    arrobjSeats = new ArrayList<>();
                    arrobjLocationPoints = new ArrayList<>();
                    arrobjSeatDetails = new ArrayList<>();
                    arrobjCommons = new ArrayList<>();
                    // commit writes synchronously, so the mobile_money flag is stored before the
                    // rest of the response is processed.
                    objSharedPreferences.edit().putBoolean("mobile_money",data.getBoolean("mobile_money")).commit();
                    strPaymentMethods = data.getString("payment_method");
                    System.out.println("Final Payment Methods=>"+strPaymentMethods);
                    strBusRegNo = data.getString("busRegNo");
                    JSONArray totalSeatsArray = data.getJSONArray("totalSeats");
                    objSeatArray = data.getJSONArray("totalSeats");
                    JSONArray boardingPointsArray = data.getJSONArray("boardingPoints");
                    final JSONObject  objPriceList =  data.getJSONObject("priceList");
                    JSONObject objflatList;
                    // When flatPriceList is not an object, an empty object is used. has(key) is
                    // then false for every seat type, and all flat fields fall to zero.
                    if(data.get("flatPriceList") instanceof  JSONObject) {
                        objflatList = data.getJSONObject("flatPriceList");
                    }else{
                        objflatList = new JSONObject();
                    }

                    final JSONObject objCustomFareList = data.getJSONObject("customFareList");
                    int intBookedSeatCount = 0;
                    for (int i = 0; i < totalSeatsArray.length(); i++) {
                        Seats objSeat = new Seats();
                        // Seat fields arrive as strings and are parsed. Each seat starts
                        // unselected whatever state it had on an earlier load.
                        objSeat.setIntId(Integer.parseInt(totalSeatsArray.getJSONObject(i).getString("id")));
                        objSeat.setStrSeatName(totalSeatsArray.getJSONObject(i).getString("name"));
                        objSeat.setStrSeatType(totalSeatsArray.getJSONObject(i).getString("seatType"));
                        objSeat.setBoolBooked(Boolean.parseBoolean(totalSeatsArray.getJSONObject(i).getString("booked")));
                        objSeat.setBoolReserved(Boolean.parseBoolean(totalSeatsArray.getJSONObject(i).getString("isReserve")));
                        objSeat.setBoolLocked(Boolean.parseBoolean(totalSeatsArray.getJSONObject(i).getString("locked")));
                        objSeat.setBoolSelected(false);
                        objSeat.setIntLeft(Integer.parseInt(totalSeatsArray.getJSONObject(i).getString("left")));
                        objSeat.setIntTop(Integer.parseInt(totalSeatsArray.getJSONObject(i).getString("top")));
                        objSeat.setIntWidth(Integer.parseInt(totalSeatsArray.getJSONObject(i).getString("width")));
                        objSeat.setIntHeight(Integer.parseInt(totalSeatsArray.getJSONObject(i).getString("height")));

                        // The largest top, largest left and smallest left feed the scale factors
                        // in createCustomSeatLayout.
                        if(totalSeatsArray.getJSONObject(i).getInt("left") > intMaxLeft){
                            intMaxLeft = totalSeatsArray.getJSONObject(i).getInt("left");
                        }
                        if(totalSeatsArray.getJSONObject(i).getInt("left") < intMinLeft){
                            intMinLeft = totalSeatsArray.getJSONObject(i).getInt("left");
                        }

                        if(totalSeatsArray.getJSONObject(i).getInt("top") > intMaxTop){
                            intMaxTop = totalSeatsArray.getJSONObject(i).getInt("top");
                        }

                        arrobjSeats.add(objSeat);
                        if (Boolean.parseBoolean(totalSeatsArray.getJSONObject(i).getString("booked"))) {
                            intBookedSeatCount++;
                        }
                    }

                    // Standing mode starts when the booked count equals the seat count. An empty
                    // seat array also qualifies, since 0 equals 0.
                    if (intBookedSeatCount == totalSeatsArray.length()) {
                        boolStanding = true;
                    }


                    for (int i = 0; i < boardingPointsArray.length(); i++) {
                        LocationPoint objLocationPoint = new LocationPoint();
                        objLocationPoint.setIntId(Integer.parseInt(boardingPointsArray.getJSONObject(i).getString("id")));
                        objLocationPoint.setStrLocationName(boardingPointsArray.getJSONObject(i).getString("boardingName"));
                        // The departure time is the text inside the first parentheses of the
                        // boarding name. For example, "Main Stand (08:30)" gives "08:30"; a name
                        // without "(" gives an empty time, and booking then falls back to
                        // strDepartureTime.
                        if(boardingPointsArray.getJSONObject(i).getString("boardingName").contains("(")){
                            String[] arrString = boardingPointsArray.getJSONObject(i).getString("boardingName").split("\\(");
                            objLocationPoint.setStrTime(arrString[1].split("\\)")[0]);
                            System.out.println("Final Time=>"+arrString[1].split("\\)")[0]);
                        }else{
                            objLocationPoint.setStrTime("");
                        }
                        arrobjLocationPoints.add(objLocationPoint);
                    }

                    // The chosen currency must appear in the trip's price list; both checks fall
                    // back to the company currency and then to the first priced currency.
                    if(boolUserCurrencyAvailable){
                            intSelectedCurrencyId = checkAvailablityOfUserCurrency(objPriceList);
                    }else{
                        intSelectedCurrencyId = checkAvailablityOfCompanyCurrency(objPriceList);
                    }
                    System.out.println("Final Selected Currency Id=>"+intSelectedCurrencyId);

                    // Walks each seat type in priceList. It builds one SeatDetails whose display
                    // fields come from the selected currency's entry, while every currency's price
                    // and flat data go into its PriceDetails list for later currency switches.
                    Iterator<String> iterator = objPriceList.keys();
                    // Get Currency Arraylist
                    Map<String,Integer> mapCurrency = new LinkedHashMap<>();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        SeatDetails objSeatDetails = new SeatDetails();
                        JSONArray jsonPriceArray = objPriceList.getJSONArray(key);
                        JSONArray jsonPriceArrayFlat = new JSONArray();
                        boolean boolSelectedFound = false;
                        if (objflatList.has(key)) {
                            jsonPriceArrayFlat = objflatList.getJSONArray(key);
                        }
                        ArrayList<PriceDetails> arrList = new ArrayList<>();
                        for (int j = 0; j < jsonPriceArray.length(); j++) {

                            PriceDetails objPriceDetails = new PriceDetails();
                            objPriceDetails.setStrCurrencyType(jsonPriceArray.getJSONObject(j).getString("currencyType"));
                            objPriceDetails.setIntCurrencyId(Integer.parseInt(jsonPriceArray.getJSONObject(j).getString("currencyId")));
                            objPriceDetails.setFltPrice(Float.parseFloat(jsonPriceArray.getJSONObject(j).getString("price")));
                            objPriceDetails.setTax(Integer.parseInt(jsonPriceArray.getJSONObject(j).getString("tax")));

                            // Flat data is looked up per currency only when the seat type has a
                            // flat list; otherwise every flat field is zero.
                            if (jsonPriceArrayFlat.length() > 0) {
                                JSONObject jsonObject = getFlatPriceOBjectByCurreny(jsonPriceArray.getJSONObject(j).getString("currencyId"), jsonPriceArrayFlat);
                                if (jsonObject != null) {
                                    objPriceDetails.setFltFlatPrice(Float.parseFloat(jsonObject.getString("amount")));
                                    objPriceDetails.setIntAllowedSeatCount(Integer.parseInt(jsonObject.getString("allowedCount")));
                                    objPriceDetails.setIntConsumedSeatCount(Integer.parseInt(jsonObject.getString("consumedCount")));
                                    objPriceDetails.setIntFlatSaleId(Integer.parseInt(jsonObject.getString("flatSaleId")));

                                    int intCurrencyId = Integer.parseInt(jsonPriceArray.getJSONObject(j).getString("currencyId"));
                                    // The lookup expects the currency to have been seeded from
                                    // currency_detail in onCreate or refreshScreen.
                                    SeatLimit objSeatLimit = mapSeatLimit.get(intCurrencyId);
                                    System.out.println("Final Currency=>"+intCurrencyId);
                                    System.out.println("Final Seat Limit=>"+objSeatLimit.toString());

                                    // The remaining flat seats equal allowedCount minus
                                    // consumedCount, so allowed 5 and consumed 2 leaves 3. Keys
                                    // other than "normal" and "vip" are stored as the bclass
                                    // limit.
                                    if(key.equalsIgnoreCase("normal")){
                                        objSeatLimit.setIntNormalSeatLimit((Integer.parseInt(jsonObject.getString("allowedCount")) - Integer.parseInt(jsonObject.getString("consumedCount"))));
                                    } else if(key.equalsIgnoreCase("vip")){
                                        objSeatLimit.setIntVipSeatLimit((Integer.parseInt(jsonObject.getString("allowedCount")) - Integer.parseInt(jsonObject.getString("consumedCount"))));
                                    }else{
                                        objSeatLimit.setIntBclassSeatLimit((Integer.parseInt(jsonObject.getString("allowedCount")) - Integer.parseInt(jsonObject.getString("consumedCount"))));
                                    }
                                    mapSeatLimit.put(intCurrencyId,objSeatLimit);
                                } else {
                                    objPriceDetails.setFltFlatPrice(0);
                                    objPriceDetails.setIntAllowedSeatCount(0);
                                    objPriceDetails.setIntConsumedSeatCount(0);
                                    objPriceDetails.setIntFlatSaleId(0);
                                }
                            } else {
                                objPriceDetails.setFltFlatPrice(0);
                                objPriceDetails.setIntAllowedSeatCount(0);
                                objPriceDetails.setIntConsumedSeatCount(0);
                                objPriceDetails.setIntFlatSaleId(0);
                            }
                            arrList.add(objPriceDetails);

                            // A match in the selected currency sets the price and tax shown for
                            // this seat type, plus its flat-offer fields.
                            if (Integer.parseInt(jsonPriceArray.getJSONObject(j).getString("currencyId")) == intSelectedCurrencyId) {
                                objSeatDetails.setStrPrice(jsonPriceArray.getJSONObject(j).getString("price"));
                                objSeatDetails.setStrTax(jsonPriceArray.getJSONObject(j).getString("tax"));
                                boolSelectedFound = true;
                                JSONObject jsonObject = getFlatPriceOBjectByCurreny(jsonPriceArray.getJSONObject(j).getString("currencyId"), jsonPriceArrayFlat);

                                if (jsonObject != null) {
                                    objSeatDetails.setStrFlatPrice(jsonObject.getString("amount"));
                                    objSeatDetails.setIntAllowedCount(Integer.parseInt(jsonObject.getString("allowedCount")));
                                    objSeatDetails.setIntConsumedCount(Integer.parseInt(jsonObject.getString("consumedCount")));
                                    objSeatDetails.setIntFlatSaleId(Integer.parseInt(jsonObject.getString("flatSaleId")));
                                } else {

                                    objSeatDetails.setStrFlatPrice("0");
                                    objSeatDetails.setIntAllowedCount(0);
                                    objSeatDetails.setIntConsumedCount(0);
                                    objSeatDetails.setIntFlatSaleId(0);
                                }

                            } else if (!boolSelectedFound) {
                                // Before the selected currency is found, each other currency
                                // zeroes the flat fields; after it is found, later entries leave
                                // them alone. A seat type with no price in the selected currency
                                // keeps zero flat data, and its strPrice is not set here.
                                objSeatDetails.setStrFlatPrice("0");
                                objSeatDetails.setIntAllowedCount(0);
                                objSeatDetails.setIntConsumedCount(0);
                                objSeatDetails.setIntFlatSaleId(0);

                            }
                            // Keyed by currency name in first-seen order, so a currency shared by
                            // several seat types appears once in the spinner.
                            mapCurrency.put(jsonPriceArray.getJSONObject(j).getString("currencyType"), Integer.parseInt(jsonPriceArray.getJSONObject(j).getString("currencyId")));
                        }
                        objSeatDetails.setStrSeatType(key);
                        objSeatDetails.setArrobjPriceDetails(arrList);
                        System.out.println("Final Object=====> "+objSeatDetails.toString());
                        arrobjSeatDetails.add(objSeatDetails);
                    }

                    arrobjCustomFareSeatDetails = new ArrayList<>();
                    // Custom fares are parsed the same way as base prices but carry hike prices
                    // with zero tax and no flat data.
                    Iterator<String> customFareIterator = objCustomFareList.keys();
                    while (customFareIterator.hasNext()) {
                        String key = customFareIterator.next();
                        SeatDetails objSeatDetails = new SeatDetails();
                        JSONArray jsonPriceArray = objCustomFareList.getJSONArray(key);
                        System.out.println("Final=>" + jsonPriceArray.toString());
                        ArrayList<PriceDetails> arrList = new ArrayList<>();
                        for (int j = 0; j < jsonPriceArray.length(); j++) {
                            PriceDetails objPriceDetails = new PriceDetails();
                            objPriceDetails.setStrCurrencyType(jsonPriceArray.getJSONObject(j).getString("currencyType"));
                            objPriceDetails.setIntCurrencyId(Integer.parseInt(jsonPriceArray.getJSONObject(j).getString("currencyId")));
                            objPriceDetails.setFltPrice(Float.parseFloat(jsonPriceArray.getJSONObject(j).getString("hikePrice")));
                            objPriceDetails.setTax(0);
                            arrList.add(objPriceDetails);

                            // Both branches set strPrice, so it ends up holding the last entry's
                            // hike price. Only the custom-fare flag and strCurrencyTitle depend on
                            // matching the selected currency.
                            if (Integer.parseInt(jsonPriceArray.getJSONObject(j).getString("currencyId")) == intSelectedCurrencyId) {
                                System.out.println("Final True=>"+jsonPriceArray.getJSONObject(j).getString("hikePrice"));
                                objSeatDetails.setStrPrice(jsonPriceArray.getJSONObject(j).getString("hikePrice"));
                                objSeatDetails.setStrTax("0");
                                boolHasCustomFareOfCurrentCurrency = true;
                                strCurrencyTitle = jsonPriceArray.getJSONObject(j).getString("currencyType");
                            }else{
                                System.out.println("Final False=>"+jsonPriceArray.getJSONObject(j).getString("hikePrice"));
                                objSeatDetails.setStrPrice(jsonPriceArray.getJSONObject(j).getString("hikePrice"));
                                objSeatDetails.setStrTax("0");
                            }
                        }
                        objSeatDetails.setStrSeatType(key);
                        objSeatDetails.setArrobjPriceDetails(arrList);
                        arrobjCustomFareSeatDetails.add(objSeatDetails);
                    }


                    System.out.println("Final Seat Limt=>"+mapSeatLimit.toString());
                    System.out.println("Final Seat Limit=>"+mapSeatLimit.get(1));
                    System.out.println("Final Custom Size=>"+arrobjCustomFareSeatDetails.size());

                    // The currency spinner list follows mapCurrency's order, which updateUI
                    // searches to select intSelectedCurrencyId.
                    for (Map.Entry<String, Integer> entry : mapCurrency.entrySet()) {
                        Common objCommon = new Common();
                        objCommon.setStrName(entry.getKey());
                        objCommon.setIntId(entry.getValue());
                        arrobjCommons.add(objCommon);
                    }
                    System.out.println("Final Currency Array=>" + mapCurrency.toString());
                    System.out.println("Final Seat Detail=>" + arrobjCommons.size());
                    hideProgressBar();
                    // updateUI needs every list above to be filled, since it builds adapters over
                    // them and may open dialogs that read them.
                    updateUI();

                } catch (JSONException e) {
                    // On a parse error only the overlay is hidden. updateUI does not run, so the
                    // screen keeps its previous content.
                    e.printStackTrace();
                    hideProgressBar();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressBar();
                // Only an unreachable host sends the operator back to a fresh dashboard task.
                // Other failures just hide the overlay and leave the screen in place.
                if (t.getMessage() != null && t.getMessage().contains("No route to host")) {
                    Toast.makeText(BusDetailActivity.this, "Unable to connect to server", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(BusDetailActivity.this, DashboardActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Compares currency ids as strings, ignoring case, and returns the first matching flat entry.
     * It returns null when none matches or the array is empty.
     */
    private JSONObject getFlatPriceOBjectByCurreny(String currencyId, JSONArray jsonPriceArrayFlat) throws JSONException {
        for (int j = 0; j < jsonPriceArrayFlat.length(); j++) {
            if (jsonPriceArrayFlat.getJSONObject(j).getString("currencyId").equalsIgnoreCase(currencyId)) {
                return jsonPriceArrayFlat.getJSONObject(j);
            }
        }
        return null;
    }

    //Check whether user preferred currency available on for this trip
    private int checkAvailablityOfUserCurrency(JSONObject objPriceList) throws JSONException {
        // intSelectedCurrencyId still holds the stored user currency from onCreate at this point.
        // The first price entry in any seat type that matches it returns the stored value;
        // otherwise the company check decides.
        Iterator<String> iterator = objPriceList.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONArray jsonPriceArray = objPriceList.getJSONArray(key);
            for (int j = 0; j < jsonPriceArray.length(); j++) {
                if (Integer.parseInt(jsonPriceArray.getJSONObject(j).getString("currencyId")) == intSelectedCurrencyId) {
                    return objSharedPreferences.getInt("user_currency_id", 1);
                }
            }
        }
        return checkAvailablityOfCompanyCurrency(objPriceList);
    }

    //Check whether company preferred currency available on for this trip
    private int checkAvailablityOfCompanyCurrency(JSONObject objPriceList) throws JSONException {
        System.out.println("Final Checking Company Currency");
        // Returns the company currency if any seat type prices it. Otherwise it returns the first
        // currencyId met while iterating, or 0 for an empty price list. For example, company
        // currency 3 with entries 2 then 5 returns 2.
        int intselectedCurrencyId = objSharedPreferences.getInt("company_currency_id",0);
        int intFirstCurrencyId = 0;
        Iterator<String> iterator = objPriceList.keys();
        boolean boolFirstTime = false;
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONArray jsonPriceArray = objPriceList.getJSONArray(key);
            for (int j = 0; j < jsonPriceArray.length(); j++) {
                    if(!boolFirstTime) {
                        intFirstCurrencyId = Integer.parseInt(jsonPriceArray.getJSONObject(j).getString("currencyId"));
                        boolFirstTime = true;
                    }
                if (Integer.parseInt(jsonPriceArray.getJSONObject(j).getString("currencyId")) == intselectedCurrencyId) {
                    return objSharedPreferences.getInt("company_currency_id", 0);
                }
            }
        }
        return  intFirstCurrencyId;
    }

    private void updateUI() {
        // From now on onResume reloads the trip, because a full screen has been built once.
        boolInitial = true;
        // The custom layout is drawn only when there are seats, and it also needs the coordinate
        // extremes gathered in fetchBusDetails.
        if (arrobjSeats.size() > 0) {
            objSeatLayoutAdapter = new SeatLayoutAdapter(BusDetailActivity.this, R.layout.seat_layout_item, arrobjSeats);
            gridViewSeats.setAdapter(objSeatLayoutAdapter);
            gridViewSeats.setExpanded(true);
            createCustomSeatLayout();
        }
        objSeatTypeAdapter = new SeatTypeAdapter(BusDetailActivity.this, R.layout.seat_type_item, arrobjSeatDetails);
        gridViewSeatType.setAdapter(objSeatTypeAdapter);

        ArrayAdapter<LocationPoint> dataAdapter = new ArrayAdapter<LocationPoint>(BusDetailActivity.this, android.R.layout.simple_spinner_item, arrobjLocationPoints);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBoardingPoint.setAdapter(dataAdapter);

        ArrayAdapter<Common> objCommonArrayAdapter = new ArrayAdapter<Common>(BusDetailActivity.this, android.R.layout.simple_spinner_item, arrobjCommons);
        objCommonArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(objCommonArrayAdapter);
        // Selecting the chosen currency before attaching the listener makes the spinner's first
        // callback fall on an already-correct price state, which the guard then skips.
        for(int i = 0; i < arrobjCommons.size(); i++){
            if(intSelectedCurrencyId == arrobjCommons.get(i).getIntId()){
                spinnerCurrency.setSelection(i);
            }
        }
        setCurrencyListener();

        hideProgressBar();

        // Shuttle trips with hike prices in the chosen currency either ask whether to apply them,
        // or apply them silently when the operator already accepted. Once cancelled, neither
        // happens. Standing mode and an open fare dialog block both paths.
        if(boolShuttle && boolHasCustomFareOfCurrentCurrency && !boolFareUpdateShowing && !boolStanding){
            System.out.println("Final Price Flag=>"+boolPriceUpdated);
            if(!boolPriceUpdated){
                if(!boolCancelPriceUpdate) {
                    openUpdateTicketPriceDialog();
                }
            }else{
                updateSeatPricesWithNewPrices();
            }
        }

        // When every seat is booked, shuttle trips that are not yet dispatched offer dispatch.
        // Other trips offer standing tickets.
        if (boolStanding && !boolShowing) {
            if(boolShuttle){
                if(!boolDispatch) {
                    openDispatchTripDialog();
                }
            }else {
                openConfirmationDialog();
            }
        }

        // Needs mapSeatLimit to hold the selected currency, as seeded from currency_detail.
        checkFlatOfferAndDisplayLimit();
    }

    private void checkFlatOfferAndDisplayLimit() {
        // Builds a banner from the remaining flat seats of the selected currency. With 2 vip and 3
        // normal left it reads "2 Vip seat(s), 3 Normal seat(s), remaining on flat offer be lucky
        // one". The banner is hidden when all three counts are 0.
        SeatLimit objSeatLimit = mapSeatLimit.get(intSelectedCurrencyId);
        String strFlatOffer = "";
        if(objSeatLimit.getIntVipSeatLimit() > 0){
            strFlatOffer = objSeatLimit.getIntVipSeatLimit()+" Vip seat(s), ";
        }
        if(objSeatLimit.getIntNormalSeatLimit() > 0){
            if(strFlatOffer.length() > 0){
                strFlatOffer = strFlatOffer + objSeatLimit.getIntNormalSeatLimit()+" Normal seat(s), ";
            }else{
                strFlatOffer = objSeatLimit.getIntNormalSeatLimit()+" Normal seat(s), ";
            }
        }
        if(objSeatLimit.getIntBclassSeatLimit() > 0){
            if(strFlatOffer.length() > 0){
                strFlatOffer = strFlatOffer + objSeatLimit.getIntBclassSeatLimit()+" Business seat(s), ";
            }else{
                strFlatOffer = objSeatLimit.getIntBclassSeatLimit()+" Business seat(s) ";
            }
        }

        if(strFlatOffer.length() > 0){
            strFlatOffer = strFlatOffer+"remaining on flat offer be lucky one";
            txtFlatOffer.setVisibility(View.VISIBLE);
            txtFlatOffer.setText(strFlatOffer);
        }else{
            txtFlatOffer.setVisibility(View.GONE);
        }

    }

    private void updateSeatPricesWithNewPrices() {
        // Pairs each seat type's hike price in the selected currency with its base price, then
        // writes the hike price into the matching SeatDetails, matching the type
        // case-insensitively.
        ArrayList<EvaluateSeat> arrobjEvaluateSeats = new ArrayList<>();
        for(int i = 0; i < arrobjCustomFareSeatDetails.size(); i++){
            SeatDetails objSeatDetails = arrobjCustomFareSeatDetails.get(i);
            ArrayList<PriceDetails> arrobjPriceDetails = objSeatDetails.getArrobjPriceDetails();
            for(int j = 0; j < arrobjPriceDetails.size(); j++){
                    if(intSelectedCurrencyId == (arrobjPriceDetails.get(j).getIntCurrencyId())){
                        EvaluateSeat evaluateSeat = new EvaluateSeat();
                        evaluateSeat.setStrSeatType(objSeatDetails.getStrSeatType());
                        evaluateSeat.setFltNewPrice(arrobjPriceDetails.get(j).getFltPrice());
                        evaluateSeat.setFltOldPrice(getOriginalPriceOfSeatType(objSeatDetails.getStrSeatType()));
                        arrobjEvaluateSeats.add(evaluateSeat);
                    }
            }
        }
        // Only strPrice changes. The PriceDetails lists keep the base prices, so a later currency
        // switch rebuilds prices from the server values.
        for(int i = 0; i < arrobjEvaluateSeats.size(); i++){
                EvaluateSeat evaluateSeat = arrobjEvaluateSeats.get(i);
            for(int j = 0; j < arrobjSeatDetails.size(); j++){
                    SeatDetails objSeatDetails = arrobjSeatDetails.get(j);
                    if(objSeatDetails.getStrSeatType().equalsIgnoreCase(evaluateSeat.getStrSeatType())){
                        objSeatDetails.setStrPrice(String.valueOf(evaluateSeat.getFltNewPrice()));
                        arrobjSeatDetails.set(j,objSeatDetails);
                    }
            }
        }
        objSeatTypeAdapter.notifyDataSetChanged();
    }


    private void openUpdateTicketPriceDialog() {
        // The four flags are set before the dialog shows, so another updateUI pass while it is
        // open cannot open a second dialog.
        boolPriceUpdated = false;
        boolCancelPriceUpdate = false;
        boolFareUpdateShowing = true;
        boolHasCustomFareOfCurrentCurrency = false;
        ArrayList<EvaluateSeat> arrobjEvaluateSeats = new ArrayList<>();
        for(int i = 0; i < arrobjCustomFareSeatDetails.size(); i++){
            SeatDetails objSeatDetails = arrobjCustomFareSeatDetails.get(i);
            ArrayList<PriceDetails> arrobjPriceDetails = objSeatDetails.getArrobjPriceDetails();
            for(int j = 0; j < arrobjPriceDetails.size(); j++){
                    if(intSelectedCurrencyId == (arrobjPriceDetails.get(j).getIntCurrencyId())){
                        EvaluateSeat evaluateSeat = new EvaluateSeat();
                        evaluateSeat.setStrSeatType(objSeatDetails.getStrSeatType());
                        evaluateSeat.setFltNewPrice(arrobjPriceDetails.get(j).getFltPrice());
                        evaluateSeat.setFltOldPrice(getOriginalPriceOfSeatType(objSeatDetails.getStrSeatType()));
                        arrobjEvaluateSeats.add(evaluateSeat);
                    }
            }
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BusDetailActivity.this);
        alertDialogBuilder.setTitle("Update Price");
        // The dialog cannot be dismissed without a button, so every path ends in either the Update
        // or the Cancel flag state.
        alertDialogBuilder.setCancelable(false);
        TextView txtMsg = new TextView(BusDetailActivity.this);
        txtMsg.setTextColor(Color.BLACK);txtMsg.setGravity(Gravity.CENTER);txtMsg.setTextSize(15);txtMsg.setPadding(5,5,5,5);
        alertDialogBuilder.setView(txtMsg);
        txtMsg.setText(getUpdatePriceSpannedString(arrobjEvaluateSeats));
        // Update writes the hike prices into arrobjSeatDetails and marks them accepted, so later
        // loads apply them without asking.
        alertDialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                for(int i = 0; i < arrobjEvaluateSeats.size(); i++){
                    EvaluateSeat evaluateSeat = arrobjEvaluateSeats.get(i);
                    for(int j = 0; j < arrobjSeatDetails.size(); j++){
                        SeatDetails objSeatDetails = arrobjSeatDetails.get(j);
                        if(objSeatDetails.getStrSeatType().equalsIgnoreCase(evaluateSeat.getStrSeatType())){
                            objSeatDetails.setStrPrice(String.valueOf(evaluateSeat.getFltNewPrice()));
                            arrobjSeatDetails.set(j,objSeatDetails);
                        }
                    }
                }
                objSeatTypeAdapter.notifyDataSetChanged();
                boolFareUpdateShowing = false;boolPriceUpdated = true; boolCancelPriceUpdate = false;
                dialog.cancel();
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel leaves base prices in place and blocks the dialog until a currency change
                // resets the flags.
                boolFareUpdateShowing = false;boolPriceUpdated = false; boolCancelPriceUpdate = true;
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private Float getOriginalPriceOfSeatType(String seatType) {
        // Matches the seat type case-insensitively and returns the base price from PriceDetails,
        // not strPrice, so the old price stays the server value even after a hike was applied. It
        // returns 0 when the type or currency is missing.
        for(int i = 0; i < arrobjSeatDetails.size(); i++){
            SeatDetails objSeatDetails = arrobjSeatDetails.get(i);
                if(objSeatDetails.getStrSeatType().equalsIgnoreCase(seatType)){
                    ArrayList<PriceDetails> arrobjPriceDetails = objSeatDetails.getArrobjPriceDetails();
                        for(int j = 0; j < arrobjPriceDetails.size(); j++){
                                if(arrobjPriceDetails.get(j).getIntCurrencyId() == intSelectedCurrencyId){
                                    return arrobjPriceDetails.get(j).getFltPrice();
                                }
                        }
                }
        }
        return 0f;
    }

    private SpannableStringBuilder getUpdatePriceSpannedString(ArrayList<EvaluateSeat> arrobjEvaluateSeats) {
        // Builds one line per seat type. The type and old price with the currency title appear in
        // bold, then an arrow, then the new price with the title. A vip seat moving from 100 to
        // 120 reads "vip (100.0 title) => 120.0 title".
        SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("You have updated seat prices today as,\n");
            for(int i = 0; i < arrobjEvaluateSeats.size(); i++){
                if(i > 0){
                    builder.append("\n");
                }
                EvaluateSeat objEvaluateSeat = arrobjEvaluateSeats.get(i);
                SpannableString strSeatType = new SpannableString(objEvaluateSeat.getStrSeatType()+" ("+ objEvaluateSeat.getFltOldPrice()+" "+strCurrencyTitle+")");
                strSeatType.setSpan(new StyleSpan(Typeface.BOLD), 0, strSeatType.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                strSeatType.setSpan(new ForegroundColorSpan(Color.parseColor("#009900")), 0, strSeatType.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString strArrow = new SpannableString(" => ");
                strArrow.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, strArrow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString strPrice = new SpannableString(objEvaluateSeat.getFltNewPrice()+" "+strCurrencyTitle);
                strPrice.setSpan(new ForegroundColorSpan(Color.parseColor("#770000")), 0, strPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(strSeatType);
                builder.append(strArrow);
                builder.append(strPrice);
            }
        return builder;
    }

    private void setCurrencyListener(){
        spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The first callback, which the spinner delivers for its initial selection, only
                // arms the flag. Later selections re-price everything for the new currency.
                if(boolShouldCallSpinnerListener) {
                    intSelectedCurrencyId = arrobjCommons.get(position).getIntId();
                    strCurrencyTitle = arrobjCommons.get(position).getStrName();
                    System.out.println("Final ==>>>>>>True=>" + intSelectedCurrencyId);
                    // For each seat type a non-matching currency zeroes the fields until the
                    // matching entry overwrites them and stops the loop. A type the new currency
                    // does not price keeps "0", and calculateSeatSelection then refuses its seats.
                    for (int i = 0; i < arrobjSeatDetails.size(); i++) {
                        SeatDetails objSeatDetails = arrobjSeatDetails.get(i);
                        ArrayList<PriceDetails> arrobjPriceDetails = objSeatDetails.getArrobjPriceDetails();
                        for (int j = 0; j < arrobjPriceDetails.size(); j++) {

                            if (intSelectedCurrencyId == (arrobjPriceDetails.get(j).getIntCurrencyId())) {
                                objSeatDetails.setStrPrice(String.valueOf(arrobjPriceDetails.get(j).getFltPrice()));
                                objSeatDetails.setStrTax(String.valueOf(arrobjPriceDetails.get(j).getTax()));
                                objSeatDetails.setStrFlatPrice(String.valueOf(arrobjPriceDetails.get(j).getFltFlatPrice()));
                                objSeatDetails.setIntAllowedCount(arrobjPriceDetails.get(j).getIntAllowedSeatCount());
                                objSeatDetails.setIntConsumedCount(arrobjPriceDetails.get(j).getIntConsumedSeatCount());
                                objSeatDetails.setIntFlatSaleId(arrobjPriceDetails.get(j).getIntFlatSaleId());
                                break;
                            } else {
                                objSeatDetails.setStrPrice("0");
                                objSeatDetails.setStrTax("0");
                                objSeatDetails.setStrFlatPrice("0");
                                objSeatDetails.setIntAllowedCount(0);
                                objSeatDetails.setIntConsumedCount(0);
                                objSeatDetails.setIntFlatSaleId(0);
                            }

                        }
                        arrobjSeatDetails.set(i, objSeatDetails);
                    }
                    objSeatTypeAdapter.notifyDataSetChanged();

                    // A currency that has hike prices re-arms the fare-update dialog by clearing
                    // both answer flags.
                    boolHasCustomFareOfCurrentCurrency = false;
                    for(int i = 0; i < arrobjCustomFareSeatDetails.size(); i++ ){
                        SeatDetails objSeatDetails = arrobjCustomFareSeatDetails.get(i);
                        ArrayList<PriceDetails> arrobjPriceDetails = objSeatDetails.getArrobjPriceDetails();
                        for(int j = 0; j < arrobjPriceDetails.size(); j++){
                            if(intSelectedCurrencyId == (arrobjPriceDetails.get(j).getIntCurrencyId())){
                                System.out.println("Final True=>"+intSelectedCurrencyId+"=>"+arrobjPriceDetails.get(j).getIntCurrencyId());
                                boolHasCustomFareOfCurrentCurrency = true;boolPriceUpdated = false; boolCancelPriceUpdate = false;
                            }
                        }
                    }
                    System.out.println("Final Values=>"+boolShuttle+"=>"+boolHasCustomFareOfCurrentCurrency+"=>"+boolFareUpdateShowing);
                    // Changing currency drops every selected seat, because stored seat prices
                    // belong to the old currency. The luggage total is kept.
                    mapSelectedSeat = new TreeMap<>();
                    fltTotal = 0;
                    txtSelectedSeat.setText("Seats - ");
                    txtTotal.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(fltTotal + fltLuggageTotal)));

                    try {
                        // Seats are rebuilt from the cached JSON, so each seat comes back
                        // unselected while keeping the same order the drawn layout's tags point
                        // into.
                        arrobjSeats = new ArrayList<>();
                        for (int i = 0; i < objSeatArray.length(); i++) {
                            Seats objSeat = new Seats();
                            objSeat.setIntId(Integer.parseInt(objSeatArray.getJSONObject(i).getString("id")));
                            objSeat.setStrSeatName(objSeatArray.getJSONObject(i).getString("name"));
                            objSeat.setStrSeatType(objSeatArray.getJSONObject(i).getString("seatType"));
                            objSeat.setBoolReserved(Boolean.parseBoolean(objSeatArray.getJSONObject(i).getString("isReserve")));
                            objSeat.setBoolBooked(Boolean.parseBoolean(objSeatArray.getJSONObject(i).getString("booked")));
                            objSeat.setBoolLocked(Boolean.parseBoolean(objSeatArray.getJSONObject(i).getString("locked")));
                            objSeat.setBoolSelected(false);
                            objSeat.setIntLeft(Integer.parseInt(objSeatArray.getJSONObject(i).getString("left")));
                            objSeat.setIntTop(Integer.parseInt(objSeatArray.getJSONObject(i).getString("top")));
                            objSeat.setIntWidth(Integer.parseInt(objSeatArray.getJSONObject(i).getString("width")));
                            objSeat.setIntHeight(Integer.parseInt(objSeatArray.getJSONObject(i).getString("height")));
                            arrobjSeats.add(objSeat);
                        }
                        if (arrobjSeats.size() > 1)
                            System.out.println("Final Selected2=>"+arrobjSeats.get(1).isBoolSelected());
                        // The grid adapter and the drawn cells are refreshed from the new list;
                        // updateCustomSeatLayout matches cells to seats by the index stored in
                        // each cell's tag.
                        objSeatLayoutAdapter.updateGridview(arrobjSeats);
                        if (arrobjSeats.size() > 0)
                            updateCustomSeatLayout();
                        // The same fare-update decision as updateUI, now for the newly chosen
                        // currency.
                        if(boolShuttle && boolHasCustomFareOfCurrentCurrency && !boolFareUpdateShowing && !boolStanding) {
                            if(!boolPriceUpdated){
                                if(!boolCancelPriceUpdate) {
                                    openUpdateTicketPriceDialog();
                                }
                            }else{
                                updateSeatPricesWithNewPrices();
                            }
                        }
                        checkFlatOfferAndDisplayLimit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    boolShouldCallSpinnerListener = true;
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    private boolean validateLuggage() {
        // Luggage passes when it is not being booked; when it is, it passes only with a positive
        // luggage total.
        if(boolLuggage){
            if(fltLuggageTotal > 0){
                return true;
            }else {
                return false;
            }
        }
        return true;
    }

    private void validateAndBook() {
        Constant.hideSoftKeyboard(BusDetailActivity.this);
        findViewById(R.id.relative_layout_bus_detail).clearFocus();
        // Needs at least one seat and a boarding point. getSelectedItemPosition returns -1 when
        // the boarding spinner is empty.
        if (mapSelectedSeat.size() > 0) {
            if (spinnerBoardingPoint.getSelectedItemPosition() >= 0) {
                ArrayList<Integer> arrSeatId = new ArrayList<Integer>();
                ArrayList<Integer> intFlatSaleId = new ArrayList<Integer>();
                ArrayList<Integer> intTicketSaleId = new ArrayList<Integer>();
                ArrayList<String> arrFinalPrice = new ArrayList<String>();
                ArrayList<String> arrActualPrice = new ArrayList<String>();
                ArrayList<String> arrSeatType = new ArrayList<>();
                ArrayList<String> arrFlatPrice = new ArrayList<String>();
                ArrayList<String> arrSeatName = new ArrayList<String>();
                int intTicketFlatSaleId = 0;
                // The lists are filled in ascending seat id order, so the same index refers to the
                // same seat in every list sent to PassengerInfoActivity.
                for (Integer integer : mapSelectedSeat.keySet()) {
                    arrSeatId.add(integer);
                    arrFinalPrice.add(String.valueOf(mapSelectedSeat.get(integer).getFltPrice()));
                    arrActualPrice.add(String.valueOf(mapSelectedSeat.get(integer).getFltActualPrice()));
                    arrFlatPrice.add(String.valueOf(mapSelectedSeat.get(integer).getFltFlatPrice()));
                    arrSeatName.add(String.valueOf(mapSelectedSeat.get(integer).getStrSeatName()));
                    arrSeatType.add(String.valueOf(mapSelectedSeat.get(integer).getStrSeatType()));
                    intTicketSaleId.add(mapSelectedSeat.get(integer).getIntTicketFlatSaleId());
                    intFlatSaleId.add(mapSelectedSeat.get(integer).getIntFlatSaleId());
                    // Keeps the last positive ticket flat-sale id. Any seat still getting the flat
                    // price makes isFlatOffer true.
                    if(mapSelectedSeat.get(integer).getIntTicketFlatSaleId() > 0) {
                        intTicketFlatSaleId = mapSelectedSeat.get(integer).getIntTicketFlatSaleId();
                    }
                }
                System.out.println("Final Prices 1=>"+arrFinalPrice);
                System.out.println("Final Prices 2=>"+arrFlatPrice);
                System.out.println("Final Prices 3=>"+arrActualPrice);
                System.out.println("Final Prices 4=>"+arrSeatType);
                // The remaining flat counts for the chosen currency go to the next screen as the
                // normal, vip and bclass limits.
                SeatLimit objSeatLimit = mapSeatLimit.get(intSelectedCurrencyId);
                Intent intent = new Intent(BusDetailActivity.this, PassengerInfoActivity.class);
                intent.putExtra("busId", intBusId);
                intent.putExtra("sourceId", intSourceId);
                intent.putExtra("source", strSource);
                intent.putExtra("destinationId", intDestinationId);
                intent.putExtra("destination", strDestination);
                intent.putExtra("date", strDate);
                intent.putExtra("boardingPoint", arrobjLocationPoints.get(spinnerBoardingPoint.getSelectedItemPosition()).getIntId());
                intent.putExtra("boardingPointName", arrobjLocationPoints.get(spinnerBoardingPoint.getSelectedItemPosition()).getStrLocationName());
                intent.putExtra("total", fltTotal);intent.putExtra("discount","0");
                intent.putExtra("totalSeat", arrobjSeats.size());
                intent.putExtra("routeTitle", strTitle);
                intent.putExtra("delayFlag", strDelayFlag);
                intent.putExtra("delayDate", strDelayDate);
                // A time parsed from the boarding name overrides the trip departure time.
                if(arrobjLocationPoints.get(spinnerBoardingPoint.getSelectedItemPosition()).getStrTime().length() > 0) {
                    intent.putExtra("deptTime", arrobjLocationPoints.get(spinnerBoardingPoint.getSelectedItemPosition()).getStrTime());
                    System.out.println("Final Dept Time=>" + arrobjLocationPoints.get(spinnerBoardingPoint.getSelectedItemPosition()).getStrTime());
                }else{
                    intent.putExtra("deptTime", strDepartureTime);
                }

                intent.putExtra("currencyId", intSelectedCurrencyId);
                // The currency name comes from the spinner row, which matches
                // intSelectedCurrencyId after updateUI or a currency change.
                intent.putExtra("currencyName",arrobjCommons.get(spinnerCurrency.getSelectedItemPosition()).getStrName());
                intent.putExtra("isLuggage", boolLuggage);
                intent.putExtra("luggagePrice", fltLuggageTotal);
                intent.putExtra("luggagePerUnitPrice", fltPerUnitPrice);
                intent.putExtra("luggageQty", intLuggageQty);
                intent.putExtra("busRegNo",strBusRegNo);
                intent.putExtra("scheduleStatus",boolSchedule);
                intent.putExtra("payment_methods",strPaymentMethods);
                intent.putExtra("normalLimit",objSeatLimit.getIntNormalSeatLimit());
                intent.putExtra("vipLimit",objSeatLimit.getIntVipSeatLimit());
                intent.putExtra("bclassLimit",objSeatLimit.getIntBclassSeatLimit());
                intent.putExtra("isFlatOffer",intTicketFlatSaleId > 0);
                intent.putStringArrayListExtra("prices", arrFinalPrice);
                intent.putStringArrayListExtra("seatnames",arrSeatName);
                intent.putStringArrayListExtra("seatTypes", arrSeatType);
                intent.putStringArrayListExtra("actualPrices", arrActualPrice);
                intent.putStringArrayListExtra("flatPrices", arrFlatPrice);
                intent.putIntegerArrayListExtra("seatids", arrSeatId);
                intent.putIntegerArrayListExtra("saleId", intFlatSaleId);
                intent.putIntegerArrayListExtra("ticketSaleId", intTicketSaleId);
                startActivity(intent);
            } else {
                Toast.makeText(BusDetailActivity.this, "Please select boarding point", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Please select at least on seat", Toast.LENGTH_SHORT).show();
        }
    }

    private void setListener() {
        gridViewSeatType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fares can be edited only on shuttle trips and only with the shuttleFareHike
                // permission.
                if(boolShuttle && boolShuttleFareHike){
                    openFareEditDialog(position);
                }
            }
        });

        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndBook();
            }
        });

        gridViewSeats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Seats objSeat = arrobjSeats.get(position);
                SelectedSeat objSelectedSeat = mapSelectedSeat.get(objSeat.getIntId());
                if (objSelectedSeat != null) {
                    // The grid passes a plain new View, not a seat cell, so calculateSeatSelection
                    // recolours the whole drawn layout.
                    calculateSeatSelection(position, new View(BusDetailActivity.this));
                } else if (mapSelectedSeat.size() < 8) {
                    calculateSeatSelection(position, new View(BusDetailActivity.this));
                } else {
                    Toast.makeText(BusDetailActivity.this, "You can select maximum 8 Seats.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void openFareEditDialog(final int position) {

        // position indexes arrobjSeatDetails, the same list the seat-type grid shows.
        final SeatDetails objSeatDetails = arrobjSeatDetails.get(position);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BusDetailActivity.this);
        alertDialogBuilder.setTitle("Edit Fare");
        LayoutInflater li = getLayoutInflater();
        View dialogView = li.inflate(R.layout.edit_seat_fare_dialog, null);
        TextView txtSeatType = (TextView) dialogView.findViewById(R.id.txt_seat_type_dialog);
        TextInputLayout textInputLayoutFare = (TextInputLayout) dialogView.findViewById(R.id.text_input_layout_fare);
        final EditText edtFare = (EditText) dialogView.findViewById(R.id.edt_fare_dialog);
        alertDialogBuilder.setView(dialogView);
        // Colours are chosen by exact, case-sensitive type names; any other type keeps the
        // layout's default background.
        if(objSeatDetails.getStrSeatType().equals("vip")){
            txtSeatType.setBackgroundColor(getResources().getColor(R.color.vip_seat));
        }else if(objSeatDetails.getStrSeatType().equals("normal")){
            txtSeatType.setBackgroundColor(getResources().getColor(R.color.normal_seat));
        }else if(objSeatDetails.getStrSeatType().equals("bclass")){
            txtSeatType.setBackgroundColor(getResources().getColor(R.color.bclass_seat));
        }
        txtSeatType.setText("Seat Type: " + objSeatDetails.getStrSeatType());

        // The field starts with the current displayed price as a float, so "50" shows as "50.0".
        edtFare.setText(""+Float.parseFloat(objSeatDetails.getStrPrice()));

        // The positive button gets no listener here, and the real handler is set in onShow. A
        // builder listener would close the dialog even when the entry is invalid.
        alertDialogBuilder.setPositiveButton("Save", null);
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog objDialog = alertDialogBuilder.create();
        objDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(edtFare.getText().toString().trim().length() > 0){
                            if(Float.parseFloat(edtFare.getText().toString()) > 0) {
                                // An unchanged fare closes the dialog without a request. A
                                // positive new fare is sent to the server, and blank or
                                // non-positive input keeps the dialog open with an error.
                                if(Float.parseFloat(edtFare.getText().toString()) == Float.parseFloat(objSeatDetails.getStrPrice())){
                                    edtFare.clearFocus();
                                    Constant.hideSoftKeyboard(BusDetailActivity.this);
                                    objDialog.cancel();
                                }else{
                                    edtFare.clearFocus();
                                    Constant.hideSoftKeyboard(BusDetailActivity.this);
                                    makeSaveFareApiCall(Float.parseFloat(edtFare.getText().toString()));
                                }
                            }else{
                                edtFare.requestFocus();
                                edtFare.setError("Enter valid fare");
                            }
                        }else{
                            edtFare.requestFocus();
                            edtFare.setError("Enter valid fare");
                        }
                    }

                    private void makeSaveFareApiCall(float fltPrice) {

                        showProgressBar();
                        try {
                            // Sends the old displayed price and the new hike price for the
                            // selected currency and seat type, along with the trip, pickup and
                            // return ids.
                            JSONObject object = new JSONObject().put("tripId",intBusId).put("currencyId",intSelectedCurrencyId)
                                    .put("ticketPrice",objSeatDetails.getStrPrice())
                                    .put("hikePrice",fltPrice)
                                    .put("pickupId",intSourceId)
                                    .put("returnId",intDestinationId)
                                    .put("ticketType",objSeatDetails.getStrSeatType());
                            System.out.println("Final Params=>"+object.toString());

                            RequestBody params = RequestBody.create(MediaType.parse("application/json"), object.toString());

                            CallApi objApi = RetrofitClient.getClient().create(CallApi.class);
                            Call<ResponseBody> call = objApi.saveTripCustomFare(Constant.getApiHeader(BusDetailActivity.this), params);
                            call.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    try {
                                        String strResponse = Constant.getParseResponse(BusDetailActivity.this, response);
                                        JSONObject data = new JSONObject(strResponse);
                                        if (data.getBoolean("isSuccess")) {
                                            // Reloads the custom-fare list in the background so
                                            // later currency changes see the new hike price.
                                            new FetchUpdatedPriceArray().execute();
                                            SeatDetails objSeatDetails = arrobjSeatDetails.get(position);String strSeatType = objSeatDetails.getStrSeatType();
                                            objSeatDetails.setStrPrice(String.valueOf(fltPrice));
                                            arrobjSeatDetails.set(position,objSeatDetails);
                                            objSeatTypeAdapter.notifyDataSetChanged();
                                            // The total is rebuilt from the selected seats. Seats
                                            // of the edited type take the new price as both price
                                            // and actual price, and other seats keep theirs. Two
                                            // normal seats edited to 60 plus a vip at 80 gives
                                            // 200, and the label adds luggage.
                                            fltTotal = 0;
                                            Toast.makeText(BusDetailActivity.this,data.getString("message"),Toast.LENGTH_SHORT).show();
                                            hideProgressBar();
                                            for(Integer integer : mapSelectedSeat.keySet()){
                                                    SelectedSeat objSelectedSeat = mapSelectedSeat.get(integer);
                                                    if(objSelectedSeat.getStrSeatType().equalsIgnoreCase(strSeatType)){
                                                        objSelectedSeat.setFltPrice(fltPrice);
                                                        objSelectedSeat.setFltActualPrice(fltPrice);
                                                        mapSelectedSeat.put(integer,objSelectedSeat);
                                                        fltTotal = fltTotal + fltPrice;
                                                    }else{
                                                        fltTotal = fltTotal + objSelectedSeat.getFltPrice();
                                                    }
                                            }
                                            // Marks the hike as accepted, so the fare-update
                                            // dialog is not offered again for this price.
                                            boolPriceUpdated = true;
                                            objDialog.cancel();
                                            txtTotal.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(fltTotal + fltLuggageTotal)));
                                        } else {
                                            hideProgressBar();
                                            // A false isSuccess closes the dialog and leaves all
                                            // prices unchanged.
                                            objDialog.cancel();
                                            Toast.makeText(BusDetailActivity.this, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        hideProgressBar();
                                        Toast.makeText(BusDetailActivity.this, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                                    }

                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    hideProgressBar();
                                    Toast.makeText(BusDetailActivity.this, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        objDialog.show();
    }

    private void calculateSeatSelection(int position, View view) {
        float fltPrice = 0;
        Seats objSeat = arrobjSeats.get(position);
        SeatDetails objSeatDetails = null;
        System.out.println("Final booked seat==>" + mapSelectedSeat.toString());

        // Locked, reserved or booked seats are ignored entirely, with no message or recolouring.
        if (!objSeat.isBoolLocked()) {
            if (!objSeat.isBoolReserved()) {
                if (!objSeat.isBoolBooked()) {
                    if (!objSeat.isBoolSelected()) {
                        // Finds the price by an exact, case-sensitive match of the seat type
                        // against arrobjSeatDetails. A type with no entry leaves the price at 0.
                        for (int i = 0; i < arrobjSeatDetails.size(); i++) {
                            if (objSeat.getStrSeatType().equals(arrobjSeatDetails.get(i).getStrSeatType())) {
                                fltPrice = Float.parseFloat(arrobjSeatDetails.get(i).getStrPrice());
                                objSeatDetails = arrobjSeatDetails.get(i);
                                break;
                            }
                        }
                        // Seats whose type has no positive price in the selected currency cannot
                        // be chosen.
                        if(fltPrice > 0)
                        {
                            objSeat.setBoolSelected(true);
                            fltTotal = fltTotal + fltPrice;

                            SelectedSeat objSelectedSeat = new SelectedSeat();
                            objSelectedSeat.setFltPrice(fltPrice);
                            objSelectedSeat.setStrSeatName(objSeat.getStrSeatName());
                            objSelectedSeat.setStrSeatType(objSeat.getStrSeatType());
                            // The actual and flat prices and the flat sale id are stored with the
                            // seat so recalculateFlatOffers can switch it between flat and full
                            // price.
                            objSelectedSeat.setFltActualPrice(Float.parseFloat(objSeatDetails.getStrPrice()));
                            objSelectedSeat.setFltFlatPrice(Float.parseFloat(objSeatDetails.getStrFlatPrice()));
                            objSelectedSeat.setIntFlatSaleId(objSeatDetails.getIntFlatSaleId());
                            mapSelectedSeat.put(objSeat.getIntId(), objSelectedSeat);

                            arrobjSeats.set(position, objSeat);
                        }else{
                            Toast.makeText(BusDetailActivity.this, "Price is not available for selected seat type and selected currency.\nPlease contact system Admin", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // Unselecting subtracts the seat's stored price and removes it from the
                        // map.
                        objSeat.setBoolSelected(false);
                        float fltIndividualprice = mapSelectedSeat.get(objSeat.getIntId()).getFltPrice();
                        fltTotal = fltTotal - fltIndividualprice;
                        mapSelectedSeat.remove(objSeat.getIntId());
                        arrobjSeats.set(position, objSeat);
                    }

                    System.out.println("Final booked seat==>"+mapSelectedSeat.toString());
                    // recalculateFlatOffers recomputes fltTotal from scratch, so the adds and
                    // subtractions above are overwritten by the flat-offer allocation.
                    recalculateFlatOffers();
                    String strSeats = "Seats - ";
                    for (Integer integer : mapSelectedSeat.keySet()) {
                        strSeats = strSeats + mapSelectedSeat.get(integer).getStrSeatName() + ",";
                    }
                    // Drops the last character. "Seats - A1,A2," becomes "Seats - A1,A2", and with
                    // nothing selected "Seats - " becomes "Seats -".
                    strSeats = strSeats.substring(0, strSeats.length() - 1);
                    txtSelectedSeat.setText(strSeats);
                    // view is cast to RelativeLayout there, so only a seat cell built by
                    // createCustomSeatLayout is passed; any other view recolours the whole layout.
                    if (view instanceof RelativeLayout) {
                        changeCustomViewBack(view, position);
                    } else {
                        updateCustomSeatLayout();
                    }
                }
            }
        }
    }

    private void recalculateFlatOffers() {
        // Shares out the remaining flat seats of the selected currency over the selected seats in
        // ascending id order. Example: vip limit 1, vip seats 3 and 7 with actual 100 and flat 70
        // give seat 3 the price 70 plus its sale id, seat 7 the price 100, and a total of 170.
        SeatLimit objSeatLimit = mapSeatLimit.get(intSelectedCurrencyId);
        int intVipLimit = objSeatLimit.getIntVipSeatLimit();
        int intNoramlLimit = objSeatLimit.getIntNormalSeatLimit();
        int intBclassLimit = objSeatLimit.getIntBclassSeatLimit();
        float fltNewPrice = 0;
        for(Integer integer : mapSelectedSeat.keySet()){
                    SelectedSeat objSelectedSeat = mapSelectedSeat.get(integer);
                    if(objSelectedSeat.getStrSeatType().equalsIgnoreCase("vip")){
                            if(intVipLimit > 0){
                                // A seat inside the limit uses its flat price when positive, else
                                // its actual price. Either way it counts against the limit and
                                // records its flat sale id.
                                float fltPrice = objSelectedSeat.getFltFlatPrice() > 0 ? objSelectedSeat.getFltFlatPrice() : objSelectedSeat.getFltActualPrice();
                                fltNewPrice = fltNewPrice + fltPrice;
                                objSelectedSeat.setFltPrice(fltPrice);
                                objSelectedSeat.setIntTicketFlatSaleId(objSelectedSeat.getIntFlatSaleId());
                                intVipLimit--;
                            }else{
                                fltNewPrice = fltNewPrice + objSelectedSeat.getFltActualPrice();
                                objSelectedSeat.setFltPrice(objSelectedSeat.getFltActualPrice());
                                objSelectedSeat.setIntTicketFlatSaleId(0);
                            }

                    }else if(objSelectedSeat.getStrSeatType().equalsIgnoreCase("normal")){
                            if(intNoramlLimit > 0){
                                float fltPrice = objSelectedSeat.getFltFlatPrice() > 0 ? objSelectedSeat.getFltFlatPrice() : objSelectedSeat.getFltActualPrice();
                                fltNewPrice = fltNewPrice + fltPrice;
                                objSelectedSeat.setFltPrice(fltPrice);
                                objSelectedSeat.setIntTicketFlatSaleId(objSelectedSeat.getIntFlatSaleId());
                                intNoramlLimit--;
                            }else{
                                fltNewPrice = fltNewPrice + objSelectedSeat.getFltActualPrice();
                                objSelectedSeat.setFltPrice(objSelectedSeat.getFltActualPrice());
                                objSelectedSeat.setIntTicketFlatSaleId(0);
                            }
                    }else if(objSelectedSeat.getStrSeatType().equalsIgnoreCase("bclass")){
                            if(intBclassLimit > 0){
                                float fltPrice = objSelectedSeat.getFltFlatPrice() > 0 ? objSelectedSeat.getFltFlatPrice() : objSelectedSeat.getFltActualPrice();
                                fltNewPrice = fltNewPrice + fltPrice;
                                objSelectedSeat.setFltPrice(fltPrice);
                                objSelectedSeat.setIntTicketFlatSaleId(objSelectedSeat.getIntFlatSaleId());
                                intBclassLimit--;
                            }else{
                                fltNewPrice = fltNewPrice + objSelectedSeat.getFltActualPrice();
                                objSelectedSeat.setFltPrice(objSelectedSeat.getFltActualPrice());
                                objSelectedSeat.setIntTicketFlatSaleId(0);
                            }
                    }
        }
        // Seat types other than vip, normal and bclass are not added, so they contribute nothing
        // to the total.
        fltTotal = fltNewPrice;
        txtTotal.setText("Total\n" + Constant.getFormattedAmount(String.valueOf(fltNewPrice + fltLuggageTotal)));
    }

    private void changeViewBack(View view, int position) {
        // Tints every ImageView child of the cell, using the selected colour first and then the
        // seat type colour; other types keep their current tint.
        Seats objSeat = arrobjSeats.get(position);
        RelativeLayout relativeLayout = (RelativeLayout) view;
        for (int j = 0; j < relativeLayout.getChildCount(); j++) {
            if (relativeLayout.getChildAt(j) instanceof ImageView) {
                ImageView imageView = (ImageView) relativeLayout.getChildAt(j);
                if (objSeat.isBoolSelected()) {
                    imageView.setColorFilter(getResources().getColor(R.color.selected_seat), PorterDuff.Mode.SRC_IN);
                } else if (objSeat.getStrSeatType().equals("vip")) {
                    imageView.setColorFilter(getResources().getColor(R.color.vip_seat), PorterDuff.Mode.SRC_IN);
                } else if (objSeat.getStrSeatType().equals("bclass")) {
                    imageView.setColorFilter(getResources().getColor(R.color.bclass_seat), PorterDuff.Mode.SRC_IN);
                } else if (objSeat.getStrSeatType().equals("normal")) {
                    imageView.setColorFilter(getResources().getColor(R.color.normal_seat), PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }



    private void changeCustomViewBack(View view, int position) {
        // Only the selected state and the seat type are checked. calculateSeatSelection reaches
        // this only for seats that are not locked, reserved or booked.
        Seats objSeat = arrobjSeats.get(position);
        RelativeLayout relativeLayout = (RelativeLayout) view;
        String strBorderColor = "#8c8787",strFillColor = "#FFFFFF";
       if (objSeat.isBoolSelected()) {
           strBorderColor = "#a52a2a"; strFillColor ="#a52a2a";
        } else if (objSeat.getStrSeatType().equals("vip")) {
           strBorderColor = "#ffa500";strFillColor ="#FFFFFF";
        } else if (objSeat.getStrSeatType().equals("bclass")) {
           strBorderColor = "#008000";strFillColor="#FFFFFF";
        } else if (objSeat.getStrSeatType().equals("normal")) {
           strBorderColor = "#396bfb";strFillColor="#FFFFFF";
        }

        // Driver and door cells hold only an image and a label, neither with a background, so
        // only real seats, which have more children, are recoloured.
        if (relativeLayout.getChildCount() <= 2) return;
        // Child ids are assigned in blocks of five: seat body, label, left, right and bottom rest
        for (int j = 0; j < relativeLayout.getChildCount(); j++) {
            // The lock image has no id, so getId returns -1. Since -1 % 5 is -1 in Java, it
            // matches no case and keeps its look.
            int intCase = (relativeLayout.getChildAt(j).getId()) % 5;
            System.out.println("Final Case=>"+intCase);
        switch (intCase){
            case 0:
                    relativeLayout.getChildAt(j).getBackground().setColorFilter(Color.parseColor(strFillColor), PorterDuff.Mode.MULTIPLY);

                break;
            case 1:
                break;
            case 2:
            case 3:
            case 4:
                relativeLayout.getChildAt(j).getBackground().setColorFilter(Color.parseColor(strBorderColor), PorterDuff.Mode.MULTIPLY);
                break;
        }
        }
    }


    /**
     * The overlay covers the screen while a request is running.
     */
    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    private void openDispatchTripDialog() {
        // boolShowing stays raised until a button is pressed, so updateUI does not open the dialog
        // again meanwhile.
        boolShowing = true;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BusDetailActivity.this);
        alertDialogBuilder.setTitle("Dispatch Bus");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("All seats are booked. Do you want to dispatch this trip?");
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                boolShowing = false;
                // The dialog closes before the request starts, and the progress overlay covers the
                // wait.
                markInTransit();
            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolShowing = false;
                dialog.dismiss();

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void markInTransit() {
        try {
            showProgressBar();
            // When boolRegular is true the payload carries the conductor, vehicle and driver ids
            // with empty hired-bus fields and isHireBus 0. Otherwise the ids are empty and the
            // hired bus number, driver phone and name are sent with isHireBus 1.
            final JSONObject object = new JSONObject().put("id","")
                    .put("conductorId",boolRegular ? intConductorId : "")
                    .put("busId",boolRegular ? intVehicleId : "")
                    .put("tripId",intBusId)
                    .put("driverId",boolRegular ? strDriverId : "")
                    .put("regNo",boolRegular ? "" : strHiredBus)
                    .put("phone",boolRegular ? "" : strHiredDriverPhone)
                    .put("name",boolRegular ? "" : strHiredDriver)
                    .put("isHireBus",boolRegular ? 0 : 1);
            System.out.println("Final Param=>"+object.toString());
            RequestBody params = RequestBody.create(MediaType.parse("application/json"),object.toString());
            CallApi objApi = RetrofitClient.getClient().create(CallApi.class);
            Call<ResponseBody> call = objApi.assignBus(Constant.getApiHeader(BusDetailActivity.this), params);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        hideProgressBar();
                        String strResponse = Constant.getParseResponse(BusDetailActivity.this, response);
                        JSONObject data = new JSONObject(strResponse);
                        // A successful dispatch sets boolDispatch so later loads stop offering
                        // dispatch. The returned txnId is used for the cash-forward offer when
                        // that permission is present.
                        if(data.getBoolean("isSuccess")){
                            String strTxnId  = data.getString("txnId");
                            boolDispatch = true;
                            if(boolBusCashForward) {
                                openCashForwardRequestDialog(strTxnId);
                            }
                        }
                            // The server's message is shown whether or not isSuccess is true.
                            Toast.makeText(BusDetailActivity.this, data.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressBar();
                        Toast.makeText(BusDetailActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressBar();
                    Toast.makeText(BusDetailActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            Toast.makeText(this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void openCashForwardRequestDialog(final String strTxnId) {
        boolShowing = true;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BusDetailActivity.this);
        alertDialogBuilder.setTitle("Cash Forward");
        alertDialogBuilder.setMessage("Do you want to forward cash to busowner?");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                boolShowing = false;
                // Passes the dispatch transaction id and boolRegular, under the isHired key, to
                // BusOwnerCashForwardActivity.
                Intent intent = new Intent(BusDetailActivity.this,BusOwnerCashForwardActivity.class);
                intent.putExtra("forwardId",strTxnId);
                intent.putExtra("isHired",boolRegular);
                startActivity(intent);
            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolShowing = false;
                dialog.dismiss();

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void openConfirmationDialog() {
        boolShowing = true;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BusDetailActivity.this);
        alertDialogBuilder.setMessage("Do you want to book standing tickets?");
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Yes leaves boolShowing raised, so later updateUI passes do not ask again; only
                // No clears it.
                boolStanding = true;
                dialog.dismiss();
                openTicketInformationDialog();
            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolStanding = false;boolShowing = false;
                dialog.dismiss();

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void openTicketInformationDialog() {
        try {
            // The dialog currency starts as the company currency. Its title, however, is taken
            // from the entry matching the main screen's currency, so the two can differ until the
            // spinner reports a selection.
            intSelectedDialogCurrencyId = objSharedPreferences.getInt("company_currency_id", 0);
            final ArrayList<Common> arrCurrency = new ArrayList<>();
            // The currency list comes from every currency in currency_detail, not only those the
            // trip prices. Unpriced ones show a 0 total and block Proceed.
            JSONArray jsonCurrencyArray = new JSONArray(objSharedPreferences.getString("currency_detail", ""));
            for (int i = 0; i < jsonCurrencyArray.length(); i++) {
                Common objCommon = new Common();
                objCommon.setIntId(jsonCurrencyArray.getJSONObject(i).getInt("id"));
                objCommon.setStrName(jsonCurrencyArray.getJSONObject(i).getString("code"));
                if(jsonCurrencyArray.getJSONObject(i).getInt("id") == intSelectedCurrencyId){
                    strCurrencyTitleDialog = jsonCurrencyArray.getJSONObject(i).getString("code");
                }
                arrCurrency.add(objCommon);
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BusDetailActivity.this);
            alertDialogBuilder.setTitle("Ticket Information");
            LayoutInflater li = getLayoutInflater();
            View dialogView = li.inflate(R.layout.standing_ticket_information_dialog, null);
            final Spinner spinnerCurrency = (Spinner) dialogView.findViewById(R.id.spinner_currency_dialog);
            final Spinner spinnerLocation = (Spinner) dialogView.findViewById(R.id.spinner_location_dialog);
            final Button imgBtnAdd = (Button) dialogView.findViewById(R.id.img_btn_add_dialog);
            final Button imgBtnDelete = (Button) dialogView.findViewById(R.id.img_btn_delete_dialog);
            final EditText edtCount = (EditText) dialogView.findViewById(R.id.edt_passenger_count);
            final TextView txtTotal = (TextView) dialogView.findViewById(R.id.txt_total_price);
            alertDialogBuilder.setView(dialogView);
            // One standing passenger costs the cheapest seat-type price in the dialog currency, as
            // found by getMinimumPriceForSelectedCurrency.
            fltDialogTotal = getMinimumPriceForSelectedCurrency(intSelectedDialogCurrencyId);
            fltMinPrice = fltDialogTotal;
            txtTotal.setText(new SpannableStringBuilder().append(getBoldSpannableString("Total: ")).append(Constant.getFormattedAmount(String.valueOf(fltDialogTotal)) + " " + strCurrencyTitleDialog));
            edtCount.setText("1");
            imgBtnDelete.setEnabled(false);
            ArrayAdapter<Common> objCommonArrayAdapter = new ArrayAdapter<Common>(BusDetailActivity.this, android.R.layout.simple_spinner_item, arrCurrency);
            objCommonArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCurrency.setAdapter(objCommonArrayAdapter);

            ArrayAdapter<LocationPoint> objLocationArrayAdapter = new ArrayAdapter<LocationPoint>(BusDetailActivity.this, android.R.layout.simple_spinner_item, arrobjLocationPoints);
            objLocationArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerLocation.setAdapter(objLocationArrayAdapter);

            spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Changing currency resets the count to 1 and the total to that currency's
                    // minimum price, and warns when the price is 0.
                    intSelectedDialogCurrencyId = arrCurrency.get(position).getIntId();
                    strCurrencyTitleDialog = arrCurrency.get(position).getStrName();
                    fltMinPrice = getMinimumPriceForSelectedCurrency(intSelectedDialogCurrencyId);
                    fltDialogTotal = fltMinPrice;
                    edtCount.setText("1");
                    imgBtnDelete.setEnabled(false);
                    txtTotal.setText(new SpannableStringBuilder().append(getBoldSpannableString("Total: ")).append(Constant.getFormattedAmount(String.valueOf(fltDialogTotal)) + " " + strCurrencyTitleDialog));
                    if (fltMinPrice <= 0) {
                        Toast.makeText(BusDetailActivity.this, "Price not available for this currency", Toast.LENGTH_LONG).show();
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            imgBtnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fltMinPrice > 0) {
                        // Each added passenger sets the total to minimum price times count, so a
                        // minimum of 30 with a count of 3 gives 90. The count can grow only while
                        // the price is positive.
                        int intCount = Integer.parseInt(edtCount.getText().toString()) + 1;
                        edtCount.setText(String.valueOf(intCount));
                        fltDialogTotal = fltMinPrice * intCount;
                        txtTotal.setText(new SpannableStringBuilder().append(getBoldSpannableString("Total: ")).append(Constant.getFormattedAmount(String.valueOf(fltDialogTotal)) + " " + strCurrencyTitleDialog));
                        if (intCount > 1) {
                            imgBtnDelete.setEnabled(true);
                        }
                    } else {
                        Toast.makeText(BusDetailActivity.this, "Price not available for this currency", Toast.LENGTH_LONG).show();
                    }
                }
            });

            imgBtnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing a passenger recomputes the total the same way, and the button is
                    // disabled again at a count of 1.
                    int intCount = Integer.parseInt(edtCount.getText().toString()) - 1;
                    edtCount.setText(String.valueOf(intCount));
                    fltDialogTotal = fltMinPrice * intCount;
                    txtTotal.setText(new SpannableStringBuilder().append(getBoldSpannableString("Total: ")).append(String.valueOf(fltDialogTotal) + " " + strCurrencyTitleDialog));
                    if (intCount <= 1) {
                        imgBtnDelete.setEnabled(false);
                    }
                }
            });

            // As in the fare dialog, Proceed is wired in onShow so an unpriced currency keeps the
            // dialog open.
            alertDialogBuilder.setPositiveButton("Proceed", null);
            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {

                    Button btnProceed = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    btnProceed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Standing bookings go out with stand=true, the passenger count as
                            // totalSeat, zero flat limits and no flat offer.
                            if (fltMinPrice > 0) {
                                Intent intent = new Intent(BusDetailActivity.this, PassengerInfoActivity.class);
                                intent.putExtra("busId", intBusId);
                                intent.putExtra("sourceId", intSourceId);
                                intent.putExtra("source", strSource);
                                intent.putExtra("destinationId", intDestinationId);
                                intent.putExtra("destination", strDestination);
                                intent.putExtra("date", strDate);
                                intent.putExtra("boardingPoint", arrobjLocationPoints.get(spinnerLocation.getSelectedItemPosition()).getIntId());
                                intent.putExtra("boardingPointName", arrobjLocationPoints.get(spinnerLocation.getSelectedItemPosition()).getStrLocationName());
                                intent.putExtra("routeTitle", strTitle);
                                intent.putExtra("currencyId", intSelectedDialogCurrencyId);
                                intent.putExtra("currencyName", strCurrencyTitleDialog);
                                intent.putExtra("delayFlag", strDelayFlag);
                                intent.putExtra("delayDate", strDelayDate);
                                if(arrobjLocationPoints.get(spinnerLocation.getSelectedItemPosition()).getStrTime().length() > 0) {
                                    intent.putExtra("deptTime", arrobjLocationPoints.get(spinnerLocation.getSelectedItemPosition()).getStrTime());
                                }else{
                                    intent.putExtra("deptTime", strDepartureTime);
                                }
                                intent.putExtra("stand", true);
                                intent.putExtra("totalSeat", Integer.parseInt(edtCount.getText().toString()));
                                intent.putExtra("discount","0");
                                intent.putExtra("total", fltDialogTotal);intent.putExtra("payment_methods",strPaymentMethods);
                                intent.putExtra("normalLimit",0);
                                intent.putExtra("vipLimit",0);
                                intent.putExtra("bclassLimit",0);
                                intent.putExtra("isFlatOffer",false);
                                intent.putExtra("busRegNo",strBusRegNo);
                                intent.putExtra("scheduleStatus",boolSchedule);

                                dialog.dismiss();
                                startActivity(intent);
                            } else {
                                Toast.makeText(BusDetailActivity.this, "Price not available for this currency", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
            alertDialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private SpannableString getBoldSpannableString(String text) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private float getMinimumPriceForSelectedCurrency(int intSelectedCurrencyId1) {

        ArrayList<Float> arrFloat = new ArrayList<>();
        for (int i = 0; i < arrobjSeatDetails.size(); i++) {
            SeatDetails objSeatDetails = arrobjSeatDetails.get(i);
            ArrayList<PriceDetails> arrobjPriceDetails = objSeatDetails.getArrobjPriceDetails();
            for (int j = 0; j < arrobjPriceDetails.size(); j++) {
                PriceDetails objPriceDetails = arrobjPriceDetails.get(j);
                if (intSelectedCurrencyId1 == (objPriceDetails.getIntCurrencyId())) {
                    arrFloat.add(objPriceDetails.getFltPrice());
                }
            }
        }
        float fltMin = 0;
        if(arrFloat.size() > 0){
            fltMin = arrFloat.get(0);
        }
        for (int j = 0; j < arrFloat.size(); j++) {
            if(fltMin > arrFloat.get(j)){
                fltMin = arrFloat.get(j);
            }
        }
        return fltMin;
    }

    public void openRecentlyBookedTicket(View view) {
        DatabaseHelper objDatabaseHelper = new DatabaseHelper(BusDetailActivity.this);
        // The list comes from the local database. An empty list shows a toast instead of the
        // dialog.
        List arrobjBookingHistoryList = objDatabaseHelper.getPassengerManifestOrBookingHistory();
        if(arrobjBookingHistoryList.size() > 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BusDetailActivity.this);
            alertDialogBuilder.setTitle("Recently Booked Ticket");
            alertDialogBuilder.setCancelable(false);
            LayoutInflater li = getLayoutInflater();
            View dialogView = li.inflate(R.layout.recently_booked_ticket, null);
            LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.linear_layout_recently_book);
            ListView listViewRecentlyBooked = (ListView) dialogView.findViewById(R.id.listview_recently_booked_ticket);
            TextView txtNoData = (TextView) dialogView.findViewById(R.id.txt_no_data_recently_booked_ticket);
            if (arrobjBookingHistoryList.size() > 0) {
                txtNoData.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                listViewRecentlyBooked.setVisibility(View.VISIBLE);
                // The list adapter gets the print permission and the printer handles inherited
                // from BaseActivity, so tickets can be reprinted from this list.
                RecentlyBookedListAdapter recentlyBookedListAdapter = new RecentlyBookedListAdapter(BusDetailActivity.this, R.layout.passenger_manifest_list_item, arrobjBookingHistoryList, boolPrintPermission,smitPrinter,mobiWirePrinter,printInterfaceService);
                listViewRecentlyBooked.setAdapter(recentlyBookedListAdapter);
            } else {
                txtNoData.setVisibility(View.VISIBLE);
                linearLayout.setVisibility(View.GONE);
                listViewRecentlyBooked.setVisibility(View.GONE);
            }
            alertDialogBuilder.setView(dialogView);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }else{
            Toast.makeText(BusDetailActivity.this,"No data available",Toast.LENGTH_SHORT).show();
        }
    }

    public void openQuickBookDialog(View view) {
        // Needs both a list position from the intent and a parsed trip list.
        if(intSelectedPosition >= 0 && arrobjTripLists.size() > 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BusDetailActivity.this);
            alertDialogBuilder.setCancelable(false);
            LayoutInflater li = getLayoutInflater();
            View dialogView = li.inflate(R.layout.quick_booking_ticket, null);
            ListView listView = (ListView) dialogView.findViewById(R.id.listview_quick_book_ticket);
            TextView txtNoData = (TextView) dialogView.findViewById(R.id.txt_no_data_quick_book_ticket);
            TextView txtClose = (TextView) dialogView.findViewById(R.id.txt_close_dialog);
            if (arrobjTripLists.size() > 0) {
                txtNoData.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                objTripListAdapter = new TripListAdapter(BusDetailActivity.this, R.layout.trip_list_item, arrobjTripLists, intSelectedPosition);
                listView.setAdapter(objTripListAdapter);
            } else {
                txtNoData.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            alertDialogBuilder.setView(dialogView);
            final AlertDialog objParentDialog = alertDialogBuilder.create();
            // The dialog is created before its window is styled, because getWindow has to return
            // the window that will be shown.
            objParentDialog.getWindow().getDecorView().setPadding(5, 5, 5, 5);
            objParentDialog.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#EFEFEF"));
            txtClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    objParentDialog.dismiss();
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    final TripList objTripList = arrobjTripLists.get(position);

                    final ArrayList<Common> arrobjDestinations = objTripList.getArrobjDestinations();
                    AlertDialog.Builder alertDialogBuilderCity = new AlertDialog.Builder(BusDetailActivity.this);
                    alertDialogBuilderCity.setTitle("Select Destination");
                    alertDialogBuilderCity.setCancelable(false);
                    LayoutInflater li = getLayoutInflater();
                    View dialogView = li.inflate(R.layout.destination_search_dialog, null);
                    final AutoCompleteTextView autoCompleteTextViewCity = (AutoCompleteTextView) dialogView.findViewById(R.id.autocomplete_textview_city);
                    final ImageView imgClearCity = (ImageView) dialogView.findViewById(R.id.img_clear_city);
                    Button btnCloseDialog = (Button) dialogView.findViewById(R.id.btn_close_dialog);
                    Button btnDoneDialog = (Button) dialogView.findViewById(R.id.btn_done_dialog);
                    alertDialogBuilderCity.setView(dialogView);

                    final ArrayAdapter<Common> objCityArrayAdapter = new ArrayAdapter<Common>(BusDetailActivity.this, android.R.layout.simple_list_item_1, arrobjDestinations);
                    autoCompleteTextViewCity.setAdapter(objCityArrayAdapter);
                    // The picker defaults to the trip's last destination, so the list must not be
                    // empty.
                    Common objCommon = arrobjDestinations.get(arrobjDestinations.size() - 1);
                    intDialogDestinationId = objCommon.getIntId();
                    strDialogDestination = objCommon.getStrName();
                    autoCompleteTextViewCity.setText(strDialogDestination);
                    imgClearCity.setVisibility(View.VISIBLE);

                    autoCompleteTextViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            intDialogDestinationId = objCityArrayAdapter.getItem(position).getIntId();
                            strDialogDestination = objCityArrayAdapter.getItem(position).getStrName();
                            imgClearCity.setVisibility(View.VISIBLE);
                            System.out.println("Final City==>" + intDestinationId);
                        }
                    });

                    imgClearCity.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            intDialogDestinationId = 0;
                            strDialogDestination = "";
                            autoCompleteTextViewCity.setText("");
                            imgClearCity.setVisibility(View.GONE);
                        }
                    });

                    final AlertDialog objDialog = alertDialogBuilderCity.create();
                    btnCloseDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing clears the pending destination so a later Done cannot reuse
                            // it.
                            intDialogDestinationId = 0;
                            strDialogDestination = "";
                            objDialog.dismiss();
                        }
                    });

                    btnDoneDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Done commits only when a destination id is set. It switches the trip
                            // id, delay data, title and departure time, keeps the current source,
                            // stores the new title as trip_code and reloads through refreshScreen.
                            if (intDialogDestinationId > 0) {
                                intSelectedPosition = position;
                                intDestinationId = intDialogDestinationId;
                                strDestination = strDialogDestination;
                                // The adapter is told the new position so the chosen trip stays
                                // highlighted the next time the list opens.
                                objTripListAdapter.updatePosition(position);
                                intBusId = objTripList.getIntTripId();
                                strDelayDate = objTripList.getStrDelayDate();
                                strDelayFlag = objTripList.getStrDelayFlag();
                                strTitle = strSource + " TO " + strDestination;
                                objSharedPreferences.edit().putString("trip_code", strTitle).commit();
                                strDepartureTime = objTripList.getStrDepartureTime();
                                boolSchedule = objTripList.isBoolSchedule();
                                objDialog.dismiss();
                                objParentDialog.dismiss();
                                refreshScreen();
                            } else {
                                Toast.makeText(BusDetailActivity.this, "Please select destination city", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    objDialog.show();
                }
            });
            objParentDialog.show();
        }else{
            Toast.makeText(BusDetailActivity.this,"Data not available",Toast.LENGTH_SHORT).show();
        }
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    public void goToDashboard(View view) {
        Intent intent = new Intent(BusDetailActivity.this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // finish after super makes sure this screen is closed once back is pressed.
        super.onBackPressed();
        finish();
    }

    /**
     * doInBackground only enqueues the request. Retrofit delivers the callback on the main thread,
     * so replacing arrobjCustomFareSeatDetails there does not race with the UI code that reads it.
     */
    private class FetchUpdatedPriceArray extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // Asks for the current hike prices for this trip's pickup and return ids.
                JSONObject object = new JSONObject().put("tripId",intBusId)
                        .put("pickupId",intSourceId)
                        .put("returnId",intDestinationId);
                System.out.println("Final Params=>"+object.toString());

                RequestBody params = RequestBody.create(MediaType.parse("application/json"), object.toString());

                CallApi objApi = RetrofitClient.getClient().create(CallApi.class);
                Call<ResponseBody> call = objApi.fetchTripCustomFare(Constant.getApiHeader(BusDetailActivity.this), params);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            String strResponse = Constant.getParseResponse(BusDetailActivity.this, response);
                            JSONObject data = new JSONObject(strResponse);
                            // The list is replaced only on success, and it reads hikePriceList
                            // rather than customFareList. The parsing otherwise matches
                            // fetchBusDetails, including strPrice ending as the last entry's hike
                            // price.
                            if (data.getBoolean("isSuccess")) {
                                arrobjCustomFareSeatDetails = new ArrayList<>();
                                final JSONObject objCustomFareList = data.getJSONObject("hikePriceList");
                                Iterator<String> customFareIterator = objCustomFareList.keys();
                                while (customFareIterator.hasNext()) {
                                    String key = customFareIterator.next();
                                    SeatDetails objSeatDetails = new SeatDetails();
                                    JSONArray jsonPriceArray = objCustomFareList.getJSONArray(key);
                                    ArrayList<PriceDetails> arrList = new ArrayList<>();
                                    for (int j = 0; j < jsonPriceArray.length(); j++) {
                                        PriceDetails objPriceDetails = new PriceDetails();
                                        objPriceDetails.setStrCurrencyType(jsonPriceArray.getJSONObject(j).getString("currencyType"));
                                        objPriceDetails.setIntCurrencyId(Integer.parseInt(jsonPriceArray.getJSONObject(j).getString("currencyId")));
                                        objPriceDetails.setFltPrice(Float.parseFloat(jsonPriceArray.getJSONObject(j).getString("hikePrice")));
                                        objPriceDetails.setTax(0);
                                        arrList.add(objPriceDetails);

                                        if (Integer.parseInt(jsonPriceArray.getJSONObject(j).getString("currencyId")) == intSelectedCurrencyId) {
                                            objSeatDetails.setStrPrice(jsonPriceArray.getJSONObject(j).getString("hikePrice"));
                                            objSeatDetails.setStrTax("0");
                                            boolHasCustomFareOfCurrentCurrency = true;
                                            strCurrencyTitle = jsonPriceArray.getJSONObject(j).getString("currencyType");
                                        }else{
                                            objSeatDetails.setStrPrice(jsonPriceArray.getJSONObject(j).getString("hikePrice"));
                                            objSeatDetails.setStrTax("0");
                                        }
                                    }
                                    objSeatDetails.setStrSeatType(key);
                                    objSeatDetails.setArrobjPriceDetails(arrList);
                                    arrobjCustomFareSeatDetails.add(objSeatDetails);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;

        }
    }

    private void createCustomSeatLayout() {
        // Seats are drawn as absolutely placed cells in a scrolling RelativeLayout. The server's
        // top coordinate runs across the screen from right to left, and its left coordinate runs
        // down the screen.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int intHeight = displayMetrics.heightPixels;
        int intWidth = displayMetrics.widthPixels;

        ScrollView scrollView = new ScrollView(BusDetailActivity.this);
        scrollView.setFillViewport(true);
        System.out.println("Final Width and Height+=>"+intMaxTop+"=>"+intMaxLeft);
        // intMaxLeft is scaled to 90% before it sets the vertical factor, which spreads rows out
        // by about a ninth.
        intMaxLeft= (int)(intMaxLeft * .9);
        System.out.println("Final Width and Height<=>"+intMaxTop+"=>"+intMaxLeft+"=>"+intMinLeft);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout parentLayout = new RelativeLayout(BusDetailActivity.this);
        RelativeLayout.LayoutParams parent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // One cell is 60 dp rounded to pixels. At density 2 that is 120.5, truncated to 120.
        int intSize = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);
        // With width 1080, cell 120 and intMaxTop 400, the horizontal factor is 960/400 = 2.4. A
        // seat at top 200 then gets left margin 1080 - 480 - 120 = 480, and top 400 gets 0.
        float fltScrollCoeffX = (float)(intWidth - intSize) /intMaxTop;
        // With height 1920 and intMaxLeft 500 scaled to 450, the vertical factor is about 4.27.
        float fltScrollCoeffY = (float)intHeight /intMaxLeft;
        System.out.println("Final Scroll Coeff=>"+fltScrollCoeffX+"=>"+fltScrollCoeffY+"<=w=>"+intSize);
        // Real seats take five ids each from 100: body, label, left rest, right rest and bottom
        // rest, so their remainders mod 5 are 0 to 4. Driver and door cells take two ids each from
        // 1000.
        int id = 100;int imgId = 1000;
        for (int i = 0; i < arrobjSeats.size(); i++) {
            final Seats objSeats = arrobjSeats.get(i);
            int intCurrentSize = intSize;
            // The spacing is 8.3% of the cell, so a 120-pixel cell gets 9 pixels.
            int intCurrentSpace = (int)(intSize * 0.083);
            RelativeLayout relativeLayout = new RelativeLayout(BusDetailActivity.this);
            relativeLayout.setTag(i);

            // A door cell's height comes from the server width passed through pxToDp, while other
            // cells stay square.
            if (objSeats.getStrSeatType().equalsIgnoreCase("door")) {
                intCurrentSize = pxToDp(objSeats.getIntWidth());
            }

            RelativeLayout.LayoutParams relativeLayoutparam = new RelativeLayout.LayoutParams(intSize, intCurrentSize);
            relativeLayoutparam.leftMargin = (int) (intWidth - (( objSeats.getIntTop()  * fltScrollCoeffX)) - intSize);
            // The smallest left is shifted by a quarter before scaling. With intMinLeft 40 and
            // left 240 the margin is (240 - 30) × 4.27, about 896.
            relativeLayoutparam.topMargin = (int)((objSeats.getIntLeft()-(intMinLeft*0.75)) * fltScrollCoeffY);
            // Only real seats get the body with its three rests; driver and door cells get an
            // image and a label.
            if(!objSeats.getStrSeatType().equalsIgnoreCase("driver") && !objSeats.getStrSeatType().equalsIgnoreCase("door")) {
                relativeLayout.setPadding(intCurrentSpace, intCurrentSpace, intCurrentSpace, 0);

                RelativeLayout relativeLayoutChildSeat = new RelativeLayout(BusDetailActivity.this);
                relativeLayoutChildSeat.setId(id++);
                RelativeLayout.LayoutParams relativeLayoutChildSeatParam = new RelativeLayout.LayoutParams((int) (intSize * 0.75), (int) (intSize * 0.8));
                relativeLayoutChildSeatParam.setMargins(intCurrentSpace, 0, intCurrentSpace, 0);
                relativeLayoutChildSeat.setBackgroundResource(R.drawable.seat_background);

                TextView txtSeat = new TextView(BusDetailActivity.this);
                txtSeat.setId(id++);
                RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                textParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                txtSeat.setTextColor(Color.BLACK);
                // Inside this branch the type is never driver or door, so the seat name is always
                // the label.
                if (objSeats.getStrSeatType().equalsIgnoreCase("driver")) {
                    txtSeat.setText("");
                } else if (objSeats.getStrSeatType().equalsIgnoreCase("door")) {
                    txtSeat.setText("D" + "\n" + "O" + "\n" + "O" + "\n" + "R");
                    txtSeat.setTextSize(14);
                    txtSeat.setIncludeFontPadding(false);
                } else {
                    txtSeat.setText(objSeats.getStrSeatName());
                    txtSeat.setTextSize(16);
                }
                txtSeat.setGravity(Gravity.CENTER);

                View viewLeftFootRest = new View(BusDetailActivity.this);
                viewLeftFootRest.setId(id++);
                RelativeLayout.LayoutParams paramLeftConnector = new RelativeLayout.LayoutParams((int) (intSize * 0.17), (int) (intSize * 0.55));
                paramLeftConnector.addRule(RelativeLayout.ALIGN_BOTTOM, relativeLayoutChildSeat.getId());
                viewLeftFootRest.setBackgroundResource(R.drawable.seat_background);

                View viewRightFootRest = new View(BusDetailActivity.this);
                viewRightFootRest.setId(id++);
                RelativeLayout.LayoutParams paramRightConnector = new RelativeLayout.LayoutParams((int) (intSize * 0.17), (int) (intSize * 0.55));
                paramRightConnector.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                paramRightConnector.addRule(RelativeLayout.ALIGN_BOTTOM, relativeLayoutChildSeat.getId());
                viewRightFootRest.setBackgroundResource(R.drawable.seat_background);

                View viewBottom = new View(BusDetailActivity.this);
                viewBottom.setId(id++);
                RelativeLayout.LayoutParams paramBottomConnector = new RelativeLayout.LayoutParams((int) (intSize * 0.77), (int) (intSize * 0.17));
                paramBottomConnector.setMargins(intCurrentSpace, 0, intCurrentSpace, 0);
                paramBottomConnector.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                paramBottomConnector.addRule(RelativeLayout.ALIGN_BOTTOM, relativeLayoutChildSeat.getId());
                viewBottom.setBackgroundResource(R.drawable.seat_background);

                // Selected beats reserved, which beats booked, which beats the seat type when
                // choosing the fill and rest colours. Unknown free types keep the default border
                // and white fill.
                String strBorderColor = "#8c8787";String strFillColor = "#FFFFFF";
                if (objSeats.isBoolSelected()) {
                    strBorderColor = "#a52a2a"; strFillColor ="#a52a2a";
                    relativeLayoutChildSeat.getBackground().setColorFilter(Color.parseColor(strFillColor), PorterDuff.Mode.MULTIPLY);
                    viewLeftFootRest.getBackground().setColorFilter(Color.parseColor(strBorderColor), PorterDuff.Mode.MULTIPLY);
                    viewRightFootRest.getBackground().setColorFilter(Color.parseColor(strBorderColor), PorterDuff.Mode.MULTIPLY);
                    viewBottom.getBackground().setColorFilter(Color.parseColor(strBorderColor), PorterDuff.Mode.MULTIPLY);
                }else if (objSeats.isBoolReserved()) {
                    strBorderColor = "#da85cc"; strFillColor ="#da85cc";
                    relativeLayoutChildSeat.getBackground().setColorFilter(Color.parseColor(strFillColor), PorterDuff.Mode.MULTIPLY);
                    viewLeftFootRest.getBackground().setColorFilter(Color.parseColor(strBorderColor), PorterDuff.Mode.MULTIPLY);
                    viewRightFootRest.getBackground().setColorFilter(Color.parseColor(strBorderColor), PorterDuff.Mode.MULTIPLY);
                    viewBottom.getBackground().setColorFilter(Color.parseColor(strBorderColor), PorterDuff.Mode.MULTIPLY);
                }else if (objSeats.isBoolBooked()) {
                    strBorderColor = "#8c8787"; strFillColor ="#8c8787";
                    relativeLayoutChildSeat.getBackground().setColorFilter(Color.parseColor(strFillColor), PorterDuff.Mode.MULTIPLY);
                    viewLeftFootRest.getBackground().setColorFilter(Color.parseColor(strBorderColor), PorterDuff.Mode.MULTIPLY);
                    viewRightFootRest.getBackground().setColorFilter(Color.parseColor(strBorderColor), PorterDuff.Mode.MULTIPLY);
                    viewBottom.getBackground().setColorFilter(Color.parseColor(strBorderColor), PorterDuff.Mode.MULTIPLY);

                }else{
                    if (objSeats.getStrSeatType().equals("vip")) {
                        strBorderColor = "#ffa500";strFillColor ="#FFFFFF";
                        relativeLayoutChildSeat.getBackground().setColorFilter(Color.parseColor(strFillColor), PorterDuff.Mode.MULTIPLY);
                        viewLeftFootRest.getBackground().setColorFilter(Color.parseColor(strBorderColor), PorterDuff.Mode.MULTIPLY);
                        viewRightFootRest.getBackground().setColorFilter(Color.parseColor(strBorderColor), PorterDuff.Mode.MULTIPLY);
                        viewBottom.getBackground().setColorFilter(Color.parseColor(strBorderColor), PorterDuff.Mode.MULTIPLY);

                    } else if (objSeats.getStrSeatType().equals("bclass")) {
                        strBorderColor = "#008000";strFillColor="#FFFFFF";
                        relativeLayoutChildSeat.getBackground().setColorFilter(Color.parseColor(strFillColor), PorterDuff.Mode.MULTIPLY);
                        viewLeftFootRest.getBackground().setColorFilter(Color.parseColor(strBorderColor), PorterDuff.Mode.MULTIPLY);
                        viewRightFootRest.getBackground().setColorFilter(Color.parseColor(strBorderColor), PorterDuff.Mode.MULTIPLY);
                        viewBottom.getBackground().setColorFilter(Color.parseColor(strBorderColor), PorterDuff.Mode.MULTIPLY);

                    } else if (objSeats.getStrSeatType().equals("normal")) {
                        strBorderColor = "#396bfb";strFillColor="#FFFFFF";
                        relativeLayoutChildSeat.getBackground().setColorFilter(Color.parseColor(strFillColor), PorterDuff.Mode.MULTIPLY);
                        viewLeftFootRest.getBackground().setColorFilter(Color.parseColor(strBorderColor), PorterDuff.Mode.MULTIPLY);
                        viewRightFootRest.getBackground().setColorFilter(Color.parseColor(strBorderColor), PorterDuff.Mode.MULTIPLY);
                        viewBottom.getBackground().setColorFilter(Color.parseColor(strBorderColor), PorterDuff.Mode.MULTIPLY);
                    }
                }


                // Locked seats are drawn at half opacity with a lock image on top.
                if(objSeats.isBoolLocked()) {
                    relativeLayoutChildSeat.setAlpha((float) 0.5);
                    txtSeat.setAlpha((float) 0.5);
                    viewLeftFootRest.setAlpha((float) 0.5);
                    viewRightFootRest.setAlpha((float) 0.5);
                    viewBottom.setAlpha((float) 0.5);
                }
                // The tag holds the seat's index in arrobjSeats. Click handling and
                // updateCustomSeatLayout use it to find the seat again.
                relativeLayout.setTag(i);
                relativeLayoutChildSeat.addView(txtSeat, textParam);
                relativeLayout.addView(relativeLayoutChildSeat, relativeLayoutChildSeatParam);
                // Adding order makes the children body, bottom, left and right. The recolour loops
                // pick parts by id remainder, not by child index, so this order does not affect
                // them.
                relativeLayout.addView(viewBottom, paramBottomConnector);
                relativeLayout.addView(viewLeftFootRest, paramLeftConnector);
                relativeLayout.addView(viewRightFootRest, paramRightConnector);

                if (objSeats.isBoolLocked()) {

                    ImageView img = new ImageView(BusDetailActivity.this);
                    img.setImageResource(R.drawable.ic_lock_black_24dp);
                    int intImgSize = (int) (intCurrentSize * .6);
                    img.setPadding((int) (intImgSize * .9), (int) (intImgSize * .05), (int) (intImgSize * .1), (int) (intImgSize * .95));
                    RelativeLayout.LayoutParams paramImgLock = new RelativeLayout.LayoutParams(intCurrentSize, intCurrentSize);
                    paramImgLock.addRule(RelativeLayout.CENTER_IN_PARENT);
                    relativeLayout.addView(img, paramImgLock);
                }
            } else {
                ImageView imageView = new ImageView(BusDetailActivity.this);

                if(objSeats.getStrSeatType().equalsIgnoreCase("driver")) {
                    imageView.setImageResource(R.drawable.steering_icon);
                    imageView.setPadding(dpToPx(8), dpToPx(1), dpToPx(8), dpToPx(15));
                }else {
                    imageView.setImageResource(R.drawable.dashed_border);
                    imageView.setPadding(dpToPx(10), dpToPx(5), dpToPx(20), dpToPx(0));
                }
                imageView.setId(imgId++);
                RelativeLayout.LayoutParams paramImage = new RelativeLayout.LayoutParams(intSize, intCurrentSize);
                paramImage.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if (objSeats.getStrSeatType().equalsIgnoreCase("driver")) {
                    imageView.setColorFilter(getResources().getColor(R.color.driver_seat), PorterDuff.Mode.SRC_IN);
                }

                TextView textView = new TextView(BusDetailActivity.this);
                textView.setId(imgId++);
                RelativeLayout.LayoutParams paramText = new RelativeLayout.LayoutParams(intSize, RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (objSeats.getStrSeatType().equalsIgnoreCase("door")) {
                    paramText.addRule(RelativeLayout.CENTER_IN_PARENT);
                }
                textView.setTextColor(getResources().getColor(R.color.booked_seat));
                if (objSeats.getStrSeatType().equalsIgnoreCase("driver")) {
                    textView.setText("");
                } else if (objSeats.getStrSeatType().equalsIgnoreCase("door")) {
                    textView.setText("D" + "\n" + "O" + "\n" + "O" + "\n" + "R");
                    textView.setTextSize(14);
                    textView.setIncludeFontPadding(false);
                }
                // The label is indented by half the cell minus 12 pixels, which with a 120-pixel
                // cell is 48.
                textView.setPadding((int) (intSize * .5 - 12), 0, 0, 0);

                relativeLayout.addView(imageView, paramImage);
                relativeLayout.addView(textView, paramText);
            }

            // Each cell passes itself to calculateSeatSelection, so only that cell is recoloured.
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int intPosition = (int) view.getTag();
                    Seats objSeat = arrobjSeats.get(intPosition);
                    SelectedSeat objSelectedSeat = mapSelectedSeat.get(objSeat.getIntId());
                    if (objSelectedSeat != null) {

                        calculateSeatSelection(intPosition, view);

                    } else if (mapSelectedSeat.size() < 8) {
                        calculateSeatSelection(intPosition, view);
                    } else {
                        Toast.makeText(BusDetailActivity.this, "You can select maximum 8 Seats.", Toast.LENGTH_SHORT).show();

                    }
                }
            });

            parentLayout.addView(relativeLayout, relativeLayoutparam);
        }

        scrollView.addView(parentLayout, parent);
        // Replaces any earlier drawing. updateCustomSeatLayout expects the ScrollView added here
        // to be the seat container's first child.
        relativeLayoutSeat.removeAllViews();
        relativeLayoutSeat = (RelativeLayout) findViewById(R.id.relative_layout_seat);
        relativeLayoutSeat.addView(scrollView);
    }

    private void createLayout() {
        // Draws the same placement as createCustomSeatLayout, but uses icon images tinted per
        // state instead of drawn seat parts.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int intHeight = displayMetrics.heightPixels;
        int intWidth = displayMetrics.widthPixels;

        ScrollView scrollView = new ScrollView(BusDetailActivity.this);
        scrollView.setFillViewport(true);
        System.out.println("Final Width and Height+=>"+intMaxTop+"=>"+intMaxLeft);
        // Applies the same 90% scaling of intMaxLeft as createCustomSeatLayout.
        intMaxLeft= (int)(intMaxLeft * .9);
        System.out.println("Final Width and Height<=>"+intMaxTop+"=>"+intMaxLeft+"=>"+intMinLeft);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout parentLayout = new RelativeLayout(BusDetailActivity.this);
        RelativeLayout.LayoutParams parent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int intSize = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);
        float fltScrollCoeffX = (float)(intWidth - intSize) /intMaxTop;
        float fltScrollCoeffY = (float)intHeight /intMaxLeft;
        System.out.println("Final Scroll Coeff=>"+fltScrollCoeffX+"=>"+fltScrollCoeffY+"<=w=>"+intSize);
        // Each cell takes two ids, one for the image and one for the label aligned to it.
        int id = 100;
        for (int i = 0; i < arrobjSeats.size(); i++) {
            final Seats objSeats = arrobjSeats.get(i);
            int intCurrentSize = intSize;
            RelativeLayout relativeLayout = new RelativeLayout(BusDetailActivity.this);
            if (objSeats.getStrSeatType().equalsIgnoreCase("door")) {
                intCurrentSize = pxToDp(objSeats.getIntWidth());
            }
            RelativeLayout.LayoutParams relativeLayoutparam = new RelativeLayout.LayoutParams(intSize, intCurrentSize);
            relativeLayoutparam.leftMargin = (int) (intWidth - (( objSeats.getIntTop()  * fltScrollCoeffX)) - intSize);
            relativeLayoutparam.topMargin = (int)((objSeats.getIntLeft()-(intMinLeft*0.75)) * fltScrollCoeffY);
            ImageView imageView = new ImageView(BusDetailActivity.this);

            if(objSeats.getStrSeatType().equalsIgnoreCase("driver")) {
                imageView.setImageResource(R.drawable.steering_icon);
                imageView.setPadding(dpToPx(8), dpToPx(1), dpToPx(8), dpToPx(15));
            } else if (objSeats.getStrSeatType().equalsIgnoreCase("door")) {
                imageView.setImageResource(R.drawable.dashed_border);
                imageView.setPadding(dpToPx(15), dpToPx(0), dpToPx(15), dpToPx(0));
            } else {
                imageView.setImageResource(R.drawable.ic_airline_seat_recline_normal_black_24dp);
                imageView.setPadding(dpToPx(8), dpToPx(5), dpToPx(8), dpToPx(14));
            }

            imageView.setId(id++);
            RelativeLayout.LayoutParams paramImage = new RelativeLayout.LayoutParams(intSize, intCurrentSize);
            paramImage.addRule(RelativeLayout.CENTER_HORIZONTAL);

            TextView textView = new TextView(BusDetailActivity.this);
            textView.setId(id++);
            RelativeLayout.LayoutParams paramText = new RelativeLayout.LayoutParams(intSize, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (objSeats.getStrSeatType().equalsIgnoreCase("door")) {
                paramText.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                paramText.addRule(RelativeLayout.ALIGN_BOTTOM, imageView.getId());
            }
            textView.setTextColor(Color.BLACK);
            if (objSeats.getStrSeatType().equalsIgnoreCase("driver")) {
                textView.setText("");
            } else if (objSeats.getStrSeatType().equalsIgnoreCase("door")) {
                textView.setText("D" + "\n" + "O" + "\n" + "O" + "\n" + "R");
                textView.setTextSize(14);
                textView.setIncludeFontPadding(false);
            } else {
                textView.setText(objSeats.getStrSeatName());
                textView.setTextSize(16);
            }
            textView.setGravity(Gravity.CENTER);

            // Selected, then reserved, then booked, then seat type decides the tint. Booked driver
            // cells get the driver colour, and booked doors keep their image untinted.
            if (objSeats.isBoolSelected()) {
                imageView.setColorFilter(getResources().getColor(R.color.selected_seat), PorterDuff.Mode.SRC_IN);
            } else if (objSeats.isBoolReserved()) {
                imageView.setColorFilter(getResources().getColor(R.color.reserve_seat), PorterDuff.Mode.SRC_IN);
                textView.setTextColor(ContextCompat.getColor(BusDetailActivity.this, R.color.reserve_seat));
            } else if (objSeats.isBoolBooked()) {
                if (objSeats.getStrSeatType().equalsIgnoreCase("driver")) {
                    imageView.setColorFilter(getResources().getColor(R.color.driver_seat), PorterDuff.Mode.SRC_IN);
                } else if(!objSeats.getStrSeatType().equalsIgnoreCase("door")){
                    imageView.setColorFilter(getResources().getColor(R.color.booked_seat), PorterDuff.Mode.SRC_IN);
                }
                textView.setTextColor(ContextCompat.getColor(BusDetailActivity.this, R.color.booked_seat));
            } else {
                if (objSeats.getStrSeatType().equals("vip")) {
                    imageView.setColorFilter(getResources().getColor(R.color.vip_seat), PorterDuff.Mode.SRC_IN);
                } else if (objSeats.getStrSeatType().equals("bclass")) {
                    imageView.setColorFilter(getResources().getColor(R.color.bclass_seat), PorterDuff.Mode.SRC_IN);
                } else if (objSeats.getStrSeatType().equals("normal")) {
                    imageView.setColorFilter(getResources().getColor(R.color.normal_seat), PorterDuff.Mode.SRC_IN);
                }
            }

            if(objSeats.isBoolLocked()) {
                imageView.setAlpha((float) 0.5);
            }

                // The tag stores the seat index for the click handler and updateSeatLayout.
                relativeLayout.setTag(i);
                relativeLayout.addView(imageView, paramImage);
                relativeLayout.addView(textView, paramText);

            if (objSeats.isBoolLocked()) {

                ImageView img = new ImageView(BusDetailActivity.this);
                img.setImageResource(R.drawable.ic_lock_black_24dp);
                int intImgSize = (int) (intSize * .7);
                img.setPadding((int) (intImgSize * .65), (int) (intImgSize * .52), (int) (intImgSize * .35), (int) (intImgSize * .48));
                RelativeLayout.LayoutParams paramImgLock = new RelativeLayout.LayoutParams(intSize, intSize);
                paramImgLock.addRule(RelativeLayout.CENTER_IN_PARENT);
                relativeLayout.addView(img, paramImgLock);
            }

            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int intPosition = (int) view.getTag();
                    Seats objSeat = arrobjSeats.get(intPosition);
                    SelectedSeat objSelectedSeat = mapSelectedSeat.get(objSeat.getIntId());
                    if (objSelectedSeat != null) {

                        calculateSeatSelection(intPosition, view);

                    } else if (mapSelectedSeat.size() < 8) {
                        calculateSeatSelection(intPosition, view);
                    } else {
                        Toast.makeText(BusDetailActivity.this, "You can select maximum 8 Seats.", Toast.LENGTH_SHORT).show();

                    }
                }
            });



            parentLayout.addView(relativeLayout, relativeLayoutparam);
        }

        scrollView.addView(parentLayout, parent);
        relativeLayoutSeat.removeAllViews();
        relativeLayoutSeat = (RelativeLayout) findViewById(R.id.relative_layout_seat);
        relativeLayoutSeat.addView(scrollView);
    }

    private void updateCustomSeatLayout() {
        // Walks the cells that createCustomSeatLayout drew and recolours each from the seat its
        // tag points to, so arrobjSeats must keep the same order as when they were drawn.
        ScrollView scrollView = (ScrollView)relativeLayoutSeat.getChildAt(0);
        RelativeLayout parentLayout = (RelativeLayout)scrollView.getChildAt(0);
        int intCount = 1;
        for (int j = 0; j < parentLayout.getChildCount(); j++) {
            RelativeLayout relativeLayout = (RelativeLayout) parentLayout.getChildAt(j);
            int intPosition = (int) relativeLayout.getTag();
            System.out.println("Final Position=>"+intPosition+"<=Count=>"+relativeLayout.getChildCount());
            Seats objSeats = arrobjSeats.get(intPosition);
            String strBorderColor = "#8c8787",strFillColor = "#FFFFFF";
            // Uses the same colour order as createCustomSeatLayout: selected, then reserved, then
            // booked, then seat type.
            if (objSeats.isBoolSelected()) {
                strBorderColor = "#a52a2a"; strFillColor ="#a52a2a";
            }else if (objSeats.isBoolReserved()) {
                strBorderColor = "#da85cc"; strFillColor ="#da85cc";
            }else if (objSeats.isBoolBooked()) {
                strBorderColor = "#8c8787"; strFillColor ="#8c8787";

            }else{
                if (objSeats.getStrSeatType().equals("vip")) {
                    strBorderColor = "#ffa500";strFillColor ="#FFFFFF";

                } else if (objSeats.getStrSeatType().equals("bclass")) {
                    strBorderColor = "#008000";strFillColor="#FFFFFF";

                } else if (objSeats.getStrSeatType().equals("normal")) {
                    strBorderColor = "#396bfb";strFillColor="#FFFFFF";

                }
            }


            // Driver and door cells have two children and are skipped. A seat's lock image has id
            // -1, which matches no case.
            if(relativeLayout.getChildCount() > 2) {
                for (int k = 0; k < relativeLayout.getChildCount(); k++) {

                    int intCase = (relativeLayout.getChildAt(k).getId()) % 5;
                    System.out.println("Final Case=>"+intCase);
                    switch (intCase){
                        case 0:
                            relativeLayout.getChildAt(k).getBackground().setColorFilter(Color.parseColor(strFillColor), PorterDuff.Mode.MULTIPLY);
                            break;
                        case 1:
                            break;
                        case 2:
                        case 3:
                        case 4:
                            relativeLayout.getChildAt(k).getBackground().setColorFilter(Color.parseColor(strBorderColor), PorterDuff.Mode.MULTIPLY);
                            break;
                    }

                }
                intCount++;
            }
        }
        System.out.println("Final Count Will update=>"+intCount);
    }

    private void updateSeatLayout() {
        // Expects the layout drawn by createLayout, where each cell's first two children are its
        // image and label in either order.
        ScrollView scrollView = (ScrollView)relativeLayoutSeat.getChildAt(0);
        RelativeLayout parentLayout = (RelativeLayout)scrollView.getChildAt(0);
        for (int j = 0; j < parentLayout.getChildCount(); j++) {
            RelativeLayout relativeLayout = (RelativeLayout) parentLayout.getChildAt(j);
            int intPosition = (int) relativeLayout.getTag();
            System.out.println("Final Position=>"+intPosition+"<=Count=>"+relativeLayout.getChildCount());
            Seats objSeats = arrobjSeats.get(intPosition);
            ImageView imageView = null;
            TextView textView = null;
            if(relativeLayout.getChildAt(0) instanceof ImageView) {
                imageView = (ImageView) relativeLayout.getChildAt(0);
            }else {
                textView = (TextView) relativeLayout.getChildAt(0);
            }
            if(relativeLayout.getChildAt(1) instanceof ImageView) {
                imageView = (ImageView) relativeLayout.getChildAt(1);
            }else {
                textView = (TextView) relativeLayout.getChildAt(1);
            }
            if (objSeats.isBoolSelected()) {
                imageView.setColorFilter(getResources().getColor(R.color.selected_seat), PorterDuff.Mode.SRC_IN);
            }else{
                // A locked seat that is not selected ends the whole recolouring pass.
                if(objSeats.isBoolLocked()){
                    return;
                }else if (objSeats.isBoolReserved()) {
                    imageView.setColorFilter(getResources().getColor(R.color.reserve_seat), PorterDuff.Mode.SRC_IN);
                    textView.setTextColor(ContextCompat.getColor(BusDetailActivity.this, R.color.reserve_seat));
                } else if (objSeats.isBoolBooked()) {

                    imageView.setColorFilter(getResources().getColor(R.color.booked_seat), PorterDuff.Mode.SRC_IN);
                    textView.setTextColor(ContextCompat.getColor(BusDetailActivity.this, R.color.booked_seat));

                }else{
                    if (objSeats.getStrSeatType().equals("vip")) {
                        imageView.setColorFilter(getResources().getColor(R.color.vip_seat), PorterDuff.Mode.SRC_IN);
                    } else if (objSeats.getStrSeatType().equals("bclass")) {
                        imageView.setColorFilter(getResources().getColor(R.color.bclass_seat), PorterDuff.Mode.SRC_IN);
                    } else if (objSeats.getStrSeatType().equals("normal")) {
                        imageView.setColorFilter(getResources().getColor(R.color.normal_seat), PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        }
    }

    public int dpToPx(int dp) {
        // Converts dp to pixels with the framework's density scaling; 8 dp at density 2 gives 16.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics());
        float density = getResources().getDisplayMetrics().density;
        return px;
    }

    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Multiplies by the screen density and rounds, so 40 at density 2 gives 80.
        int dp = (int) ((px * displayMetrics.density) + 0.5);
        return dp;
    }

}
