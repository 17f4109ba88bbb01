/*
 * Seat-selection screen for one bus trip on a point-of-sale device. It loads seats, boarding
 * points and per-currency seat prices from the local database, draws a scaled seat map, and lets
 * the operator pick up to eight seats, a currency, a discount and optional luggage before handing
 * everything to PosPassengerInfoActivity. Tapping a tile toggles the seat in arrobjSeats and
 * mapSelectedSeat and recolours that tile, while fltTotal and fltLuggageTotal feed the total
 * label. init has to run before updateUI, because the coordinate bounds, seat list and price list
 * it loads drive the layout maths; onResume clears all selection state and calls init again. When
 * no seat is free, a prompt offers a standing-ticket dialog priced at the cheapest seat price for
 * the chosen currency.
 */
package com.dorrito.pos.office.pos.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.Seats;
import com.dorrito.pos.office.pos.adapter.PosRecentlyBookedListAdapter;
import com.dorrito.pos.office.pos.adapter.PosSeatTypeAdapter;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.model.PosLocationPoint;
import com.dorrito.pos.office.pos.model.PosPriceDetails;
import com.dorrito.pos.office.pos.model.PosPriceWrapper;
import com.dorrito.pos.office.pos.model.PosSeatDetails;
import com.dorrito.pos.office.pos.model.PosSelectedSeat;
import com.dorrito.pos.office.pos.util.PassengerSync;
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

public class PosBusDetailActivity extends AppCompatActivity {

    /**
     * Opened on the pos_office_preferences file in onCreate. It supplies the API token, the
     * company currency, the currency_detail JSON array and the seat-map bounds max_left, max_top
     * and min_left, and it receives the duplicate-print flags.
     */
    private SharedPreferences objSharedPreferences;
    private DatabaseHelper objDatabaseHelper;
    private GridView gridViewSeatType;
    /**
     * intLuggageQty is the whole number typed in the luggage quantity box. It multiplies
     * fltPerUnitPrice into fltLuggageTotal and is zeroed whenever luggage is turned off or the
     * screen resumes.
     */
    private int intBusId,intSourceId,intDestinationId,intLuggageQty=0;
    private String strDate,strTitle,strDepartureTime,strSource,strDestination;
    private TextView txtTitle,txtSelectedSeat,txtTotal,txtDone,txtLuggageAmount;
    private JSONArray objSeatArray;
    /**
     * fltMinPrice is the cheapest price for the standing dialog's currency and serves as the
     * per-passenger fare there. fltLuggageTotal is fltPerUnitPrice times intLuggageQty, for
     * example 50 × 3 = 150.
     */
    private float fltMinPrice=0,fltLuggageTotal=0,fltPerUnitPrice=0;
    private List<Seats> arrobjSeats;
    /**
     * One entry per seat type, each holding every currency's price plus strPrice and strTax for
     * the currently selected currency; calculateSeatSelection reads strPrice by matching the
     * seat's type.
     */
    private List<PosSeatDetails> arrobjSeatDetails;
    private Spinner spinnerBoardingPoint,spinnerCurrency,spinnerLuggage;
    private EditText edtDiscount,edtPrice,edtQty;
    private LinearLayout linearLayoutLuggage;
    private View viewLuggage;
    private PosSeatTypeAdapter objSeatTypeAdapter;
    private RelativeLayout progressBarCenter;
    RelativeLayout relativeLayoutSeat;
    /**
     * Currency choices for both spinners. init first fills it from currency_detail to query
     * prices, then replaces it with the currencies actually present in the price data.
     */
    private ArrayList<Common> arrobjCommons;
    private List<PosLocationPoint> arrobjLocationPoints;
    /**
     * intSelectedCurrencyId drives the main screen's prices. intSelectedDialogCurrencyId is kept
     * apart so that changing currency in the standing dialog does not reprice the seat map.
     */
    private int intSelectedCurrencyId,intSelectedDialogCurrencyId;
    private String strCurrencyTitleDialog;
    /**
     * Selected seats, keyed by seat id, with the price charged at selection time. The TreeMap
     * keeps ids ascending, which fixes the order of names in the label and of the parallel lists
     * sent on booking. The click listeners cap it at eight entries.
     */
    private Map<Integer,PosSelectedSeat> mapSelectedSeat;
    /**
     * boolStanding marks a trip with no free seats, so updateUI offers standing tickets.
     * boolShowing stops that prompt from reopening while one is in progress; it is cleared by No
     * or by a successful Proceed.
     */
    private boolean boolLuggage,boolStanding=false,boolShowing=false;
    /**
     * fltTotal is the sum of selected seat prices. It is added to on select and reduced on
     * deselect using the stored price, so it returns exactly to its earlier value. fltDialogTotal
     * is fltMinPrice times the standing passenger count.
     */
    private float fltDialogTotal=0,fltTotal=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_detail_pos);
        // Missing int extras default to 0, so a busId, source or destination of 0 reaches the
        // database and API queries unchanged.
        intBusId=getIntent().getIntExtra("busId",0);
        intSourceId=getIntent().getIntExtra("source",0);
        intDestinationId=getIntent().getIntExtra("destination",0);
        strDate=getIntent().getStringExtra("date");
        strTitle=getIntent().getStringExtra("routeTitle");
        strDepartureTime=getIntent().getStringExtra("deptTime");
        strSource=getIntent().getStringExtra("src");
        strDestination=getIntent().getStringExtra("dest");
        System.out.println("Final BusId==>"+intBusId);
        // A TreeMap, so iteration follows seat id order.
        mapSelectedSeat=new TreeMap<>();
        objSharedPreferences=getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        objDatabaseHelper=new DatabaseHelper(this);
        // init builds the whole screen. onResume, which the lifecycle runs next, calls it a second
        // time after clearing selection state.
        init();
    }

    private void init(){

        // Refreshes the duplicate-print flags. It runs on every init, so on each resume as well.
        new UpdatePrintPermission().execute();


        arrobjCommons=new ArrayList<>();
        try {
            // The currency list parsed below is only the query input for getSeatPriceArrayPos. A
            // missing or malformed currency_detail string is caught and leaves the list empty or
            // partly filled.
            intSelectedCurrencyId=objSharedPreferences.getInt("company_currency_id",0);
            System.out.println("Final Value=>"+objSharedPreferences.getString("currency_detail",""));
            JSONArray array=new JSONArray(objSharedPreferences.getString("currency_detail",""));
            for(int i=0;i<array.length();i++){
                Common objCommon=new Common();
                objCommon.setIntId(array.getJSONObject(i).getInt("id"));
                objCommon.setStrName(array.getJSONObject(i).getString("code"));
                arrobjCommons.add(objCommon);
            }
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        intSelectedCurrencyId=objSharedPreferences.getInt("company_currency_id",0);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_top);
        txtTitle=(TextView)toolbar.findViewById(R.id.toolbar_title);
        // The title comes straight from the routeTitle extra, the same value kept in strTitle for
        // the next screen.
        txtTitle.setText(getIntent().getStringExtra("routeTitle"));

        relativeLayoutSeat=findViewById(R.id.relative_layout_seat);
        progressBarCenter=findViewById(R.id.progress_bar_center);
        gridViewSeatType=findViewById(R.id.gridview_seat_type);
        txtDone=findViewById(R.id.txt_done);
        txtSelectedSeat=findViewById(R.id.txt_selected_seats);
        txtTotal=findViewById(R.id.txt_total_price);
        txtLuggageAmount=findViewById(R.id.txt_luggage_total);
        spinnerBoardingPoint=findViewById(R.id.spinner_boarding_point);
        spinnerCurrency=findViewById(R.id.spinner_currency_type);
        spinnerLuggage=findViewById(R.id.spinner_luggage);
        linearLayoutLuggage=findViewById(R.id.linear_layout_luggage);
        viewLuggage=findViewById(R.id.view_luggage);
        edtDiscount=findViewById(R.id.edt_discount);
        edtPrice=findViewById(R.id.edt_luggage_per_unit_price);
        edtQty=findViewById(R.id.edt_luggage_qty);

        // Position 1 is the no-luggage choice; position 0 is the one that reveals the luggage
        // fields in setListener.
        spinnerLuggage.setSelection(1);
        boolLuggage=false;
        txtSelectedSeat.setText("Seats - ");
        // The total label always shows the seat total plus the luggage total; both are zero on
        // first start.
        txtTotal.setText("Total\n"+Constant.getFormattedAmount(String.valueOf(fltTotal+fltLuggageTotal)));

        arrobjSeats=new ArrayList<>();
        arrobjLocationPoints=new ArrayList<>();
        // Boarding points come from the source city only. Their order is the spinner order, which
        // validateAndBook uses to index back into this list.
        arrobjLocationPoints=objDatabaseHelper.getBoardingPointOfCityPos(intSourceId);
        arrobjSeatDetails=new ArrayList<>();

        // Stored seat coordinates use their own units, bounded by these values;
        // createCustomSeatLayout divides the screen size by them to place tiles. Re-reading them
        // here matters because each layout build shrinks intMaxLeft by 10 percent.
        intMaxLeft=objSharedPreferences.getInt("max_left",0);
        intMaxTop=objSharedPreferences.getInt("max_top",0);
        intMinLeft=objSharedPreferences.getInt("min_left",250);

        arrobjSeats= objDatabaseHelper.getBusDetailPos(intSourceId,intDestinationId);

        // Prices are fetched for the source–destination pair, with the company currency name
        // passed along. The wrapper returns per-seat-type price details and an ordered map of
        // currency id to code.
        PosPriceWrapper objWrapper=objDatabaseHelper.getSeatPriceArrayPos(arrobjCommons,objSharedPreferences.getString("company_currency_name","KES"),intSourceId,intDestinationId);
        arrobjSeatDetails=objWrapper.getArrobjSeatDetails();
        arrobjCommons=new ArrayList<>();
        LinkedHashMap<Integer,String> linkedMap=objWrapper.getCurrencyMap();
        // LinkedHashMap iteration keeps the wrapper's insertion order, so the spinner lists
        // currencies in that order.
        for (Integer key:linkedMap.keySet()){
            Common common=new Common();
            common.setIntId(key);
            common.setStrName(linkedMap.get(key));
            arrobjCommons.add(common);
        }
        // Standing mode needs both zero available seats and a non-empty seat list, so a trip with
        // no seat data does not prompt.
        if(objDatabaseHelper.getAvailableSeatCountPos(intSourceId,intDestinationId)<=0){
            if(arrobjSeats.size()>0){
                boolStanding=true;
            }
        }
        // updateUI needs arrobjSeats, arrobjSeatDetails, arrobjLocationPoints and arrobjCommons
        // all set, so it runs after every list is loaded.
        updateUI();
        setListener();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs for every touch before normal dispatch. The keyboard is hidden and focus is cleared
        // from the root layout, so a tap anywhere ends editing of the discount or luggage fields.
        Constant.hideSoftKeyboard(PosBusDetailActivity.this);
        findViewById(R.id.relative_layout_bus_detail).clearFocus();
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("Final on Resume");
        // Every return to this screen, including coming back from passenger info, starts with an
        // empty selection, luggage off and zero totals.
        mapSelectedSeat=new TreeMap<>();
        fltTotal=0;fltLuggageTotal=0;fltPerUnitPrice=0;intLuggageQty=0;boolLuggage=false;
        spinnerLuggage.setSelection(1);
        linearLayoutLuggage.setVisibility(View.GONE);
        viewLuggage.setVisibility(View.GONE);
        edtQty.setText("");
        edtPrice.setText("");
        txtSelectedSeat.setText("Seats - ");
        txtTotal.setText("Total\n"+Constant.getFormattedAmount(String.valueOf(fltTotal+fltLuggageTotal)));
        // init reloads seat, price and boarding data from the database, so the map reflects the
        // database as it stands now.
        init();
        // The passenger sync runs only when a network is available, and its completion callback
        // does nothing with the result.
        if(Constant.isNetworkAvailable(this)){
            PassengerSync objSync=new PassengerSync(PosBusDetailActivity.this,6, new PassengerSync.TaskCallback() {
                @Override
                public void taskComplete(boolean result) {

                }
            });
            objSync.execute();
        }
    }

    /**
     * Fetches seats, boarding points and the price list for this bus and date from the API. It
     * replaces all four lists with the parsed result and rebuilds the screen through updateUI. The
     * progress bar stays visible until a response, a failure or a JSON error.
     */
    private void fetchBusDetails() {
        showProgressBar();
        PosCallApi service= RetrofitClient.getClient().create(PosCallApi.class);
        Call<ResponseBody> call=service.getBusDetailsPos(objSharedPreferences.getString("api_token",""),intSourceId,intDestinationId,strDate,intBusId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResponse= null;
                try {
                    strResponse = Constant.getParseResponse(PosBusDetailActivity.this,response);
                    JSONObject objOuter=new JSONObject(strResponse);
                    // The lists are replaced before parsing. A JSON error part-way therefore
                    // leaves them partly filled while the screen keeps the views built earlier.
                    arrobjSeats=new ArrayList<>();
                    arrobjLocationPoints=new ArrayList<>();
                    arrobjSeatDetails=new ArrayList<>();
                    arrobjCommons=new ArrayList<>();
                    JSONArray array=objOuter.getJSONArray("totalSeats");
                    objSeatArray=objOuter.getJSONArray("totalSeats");
                    JSONArray arrPoints=objOuter.getJSONArray("boardingPoints");
                    JSONObject objPriceObject=objOuter.getJSONObject("priceList");
                    int count=0;
                    for(int i=0;i<array.length();i++){
                        Seats objSeat=new Seats();
                        objSeat.setIntId(Integer.parseInt(array.getJSONObject(i).getString("id")));
                        objSeat.setStrSeatName(array.getJSONObject(i).getString("name"));
                        objSeat.setStrSeatType(array.getJSONObject(i).getString("seatType"));
                        // booked arrives as a string and goes through Boolean.parseBoolean, so
                        // anything other than a case-insensitive "true" counts as free.
                        objSeat.setBoolBooked(Boolean.parseBoolean(array.getJSONObject(i).getString("booked")));
                        objSeat.setBoolSelected(false);
                        arrobjSeats.add(objSeat);
                        if(Boolean.parseBoolean(array.getJSONObject(i).getString("booked"))){
                            count++;
                        }
                    }
                    // Every seat being booked switches to standing mode; an empty totalSeats array
                    // also meets this test, since 0 == 0.
                    if(count==array.length()){
                        boolStanding=true;
                    }
                    for(int i=0;i<arrPoints.length();i++){
                        PosLocationPoint objPoint=new PosLocationPoint();
                        objPoint.setIntId(Integer.parseInt(arrPoints.getJSONObject(i).getString("id")));
                        objPoint.setStrLocationName(arrPoints.getJSONObject(i).getString("boardingName"));
                        arrobjLocationPoints.add(objPoint);
                    }
                    // priceList is an object keyed by seat type; each value is an array of
                    // per-currency prices.
                    Iterator<String> keysItr = objPriceObject.keys();
                    LinkedHashMap linkedMap=new LinkedHashMap();
                    while(keysItr.hasNext()) {
                        String key = keysItr.next();
                        PosSeatDetails objSeatDetail=new PosSeatDetails();
                        JSONArray array1=objPriceObject.getJSONArray(key);
                        ArrayList<PosPriceDetails> arrobjPriceDetail=new ArrayList<>();
                        for(int i=0;i<array1.length();i++){
                            PosPriceDetails objPrice=new PosPriceDetails();
                            objPrice.setStrCurrencyType(array1.getJSONObject(i).getString("currencyType"));
                            objPrice.setIntCurrencyId(Integer.parseInt(array1.getJSONObject(i).getString("currencyId")));
                            objPrice.setFltPrice(Float.parseFloat(array1.getJSONObject(i).getString("price")));
                            objPrice.setTax(Integer.parseInt(array1.getJSONObject(i).getString("tax")));
                            arrobjPriceDetail.add(objPrice);
                            // strPrice and strTax are set only from the entry that matches the
                            // current currency. Without such an entry they stay as the model left
                            // them.
                            if(Integer.parseInt(array1.getJSONObject(i).getString("currencyId"))==intSelectedCurrencyId){
                                objSeatDetail.setStrPrice(array1.getJSONObject(i).getString("price"));
                                objSeatDetail.setStrTax(array1.getJSONObject(i).getString("tax"));
                            }
                            // Keyed by currency code, so a currency seen under several seat types
                            // is stored once, in the position of its first appearance.
                            linkedMap.put(array1.getJSONObject(i).getString("currencyType"),Integer.parseInt(array1.getJSONObject(i).getString("currencyId")));
                        }
                        objSeatDetail.setStrSeatType(key);
                        objSeatDetail.setArrobjPriceDetails(arrobjPriceDetail);
                        arrobjSeatDetails.add(objSeatDetail);
                        System.out.println("Final Seat Type=>"+key+"\nFinal=>"+objPriceObject.getJSONArray(key).toString());
                    }
                    // Rebuilds the currency list from the map in first-seen order: the code
                    // becomes the name and the id becomes the value.
                    for (Object key:linkedMap.entrySet()){
                        Map.Entry mapEntry=(Map.Entry)key;
                        Common objCommon=new Common();
                        objCommon.setStrName((String) mapEntry.getKey());
                        objCommon.setIntId((Integer) mapEntry.getValue());
                        arrobjCommons.add(objCommon);
                    }
                    System.out.println("Final Currency Array=>"+linkedMap.toString());
                    System.out.println("Final Seat Detail=>"+arrobjCommons.size());
                    hideProgressBar();
                    updateUI();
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
     * Rebuilds the seat map, rebinds the seat-type grid and both spinners from the current lists,
     * then selects the current currency in the currency spinner.
     */
    private void updateUI(){
        createCustomSeatLayout();
        objSeatTypeAdapter=new PosSeatTypeAdapter(PosBusDetailActivity.this,R.layout.seat_type_item,arrobjSeatDetails);
        gridViewSeatType.setAdapter(objSeatTypeAdapter);
        ArrayAdapter<PosLocationPoint> cities=new ArrayAdapter<PosLocationPoint>(PosBusDetailActivity.this,android.R.layout.simple_spinner_item,arrobjLocationPoints);
        cities.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBoardingPoint.setAdapter(cities);

        ArrayAdapter<Common> currencyAdapter=new ArrayAdapter<Common>(PosBusDetailActivity.this,android.R.layout.simple_spinner_item,arrobjCommons);
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(currencyAdapter);
        // Scans every entry. If no id matches, the spinner keeps its default first item, and the
        // listener set below then takes that item's id.
        for (int i=0;i<arrobjCommons.size();i++){
            if(intSelectedCurrencyId==arrobjCommons.get(i).getIntId()){
                spinnerCurrency.setSelection(i);
            }
        }
        // A Spinner reports its selection to the listener after layout. As a result this
        // listener's reset of the selection and discount also runs after each updateUI.
        setCurrecnyListener();
        hideProgressBar();
        // The standing prompt appears only when no seat is free and no prompt is already open.
        if(boolStanding){
            if(!boolShowing){
                openConfirmationDialog();
            }
        }
    }

    /**
     * On a currency pick, reprices every seat type in that currency. It then clears the seat
     * selection, the seat total and the discount, and recolours the existing tiles from freshly
     * loaded seat data.
     */
    private void setCurrecnyListener(){
        spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                intSelectedCurrencyId=arrobjCommons.get(i).getIntId();
                // For each seat type, the inner loop writes 0 on each non-matching entry and stops
                // at the first match. A type therefore ends at the matching price, at 0 if none
                // matches, or unchanged if it has no entries. Example: with entries [USD 10, KES
                // 1000] and KES selected, USD writes 0, then KES writes 1000.0 and breaks.
                for (int j=0;j<arrobjSeatDetails.size();j++){
                    PosSeatDetails objDetail=arrobjSeatDetails.get(j);
                    ArrayList<PosPriceDetails> arrobjPriceDetails=objDetail.getArrobjPriceDetails();
                    for(int k=0;k<arrobjPriceDetails.size();k++){
                        if(intSelectedCurrencyId==arrobjPriceDetails.get(k).getIntCurrencyId()){
                            objDetail.setStrPrice(String.valueOf(arrobjPriceDetails.get(k).getFltPrice()));
                            objDetail.setStrTax(String.valueOf(arrobjPriceDetails.get(k).getTax()));
                            break;
                        }else{
                            objDetail.setStrPrice("0");
                            objDetail.setStrTax("0");
                        }
                    }
                    arrobjSeatDetails.set(j,objDetail);
                }
                objSeatTypeAdapter.notifyDataSetChanged();
                // Seat selections are dropped because their stored prices were in the old
                // currency; the luggage total is left as it is.
                mapSelectedSeat=new TreeMap<>();
                fltTotal=0;
                txtSelectedSeat.setText("Seats - ");
                txtTotal.setText("Total\n"+ Constant.getFormattedAmount(String.valueOf(fltTotal+fltLuggageTotal)));
                edtDiscount.setText("0");
                arrobjSeats=new ArrayList<>();
                // Seat objects are reloaded from the database in place of the ones that carried
                // the selections.
                arrobjSeats= objDatabaseHelper.getBusDetailPos(intSourceId,intDestinationId);
                // Recolours the existing tiles by their tag index into this new list. This relies
                // on the database returning seats in the same order and count as when the map was
                // built.
                updateCustomSeatLayout();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Passes when luggage is off, or when luggage is on and the computed luggage total is above
     * zero, meaning both a price and a quantity were entered.
     */
    private boolean validateLuggage(){
        boolean boolResult=false;
        if(boolLuggage){
            if(fltLuggageTotal>0){
                boolResult=true;
            }
        }else
            boolResult=true;
        return boolResult;
    }

    /**
     * Checks, in order: at least one seat, a valid discount, a boarding point, luggage details,
     * and a discount below the seat plus luggage total. The first failure shows its toast and
     * stops. On success it opens the passenger info screen with the booking details.
     */
    private void validateAndBook(){
        Constant.hideSoftKeyboard(PosBusDetailActivity.this);
        findViewById(R.id.relative_layout_bus_detail).clearFocus();
        if(mapSelectedSeat.size()>0){
            // An empty discount is rejected, so zero has to be present as 0.
            if(edtDiscount.getText().toString().trim().length()>0 && Constant.isValidAmount(edtDiscount.getText().toString())){
                // getSelectedItemPosition is -1 when the spinner has no items, and this check
                // rejects that.
                if(spinnerBoardingPoint.getSelectedItemPosition()>=0){
                    if(validateLuggage()){
                        // The test is strictly less than. With 1500 in seats and 200 in luggage, a
                        // discount of 1700 is refused and 1699.99 is accepted.
                        if(Float.parseFloat(edtDiscount.getText().toString())<(fltTotal+fltLuggageTotal)){
                            ArrayList<Integer> arrSeatIds=new ArrayList<>();
                            ArrayList<String> arrobjPrices=new ArrayList<>();
                            ArrayList<String> arrobjSeatNames=new ArrayList<>();
                            // Three parallel lists in ascending seat id order; index n in each
                            // list describes the same seat.
                            for (Integer key:mapSelectedSeat.keySet()){
                                arrSeatIds.add(key);
                                arrobjPrices.add(String.valueOf(mapSelectedSeat.get(key).getFltPrice()));
                                arrobjSeatNames.add(String.valueOf(mapSelectedSeat.get(key).getStrSeatName()));
                            }
                            Intent intent=new Intent(PosBusDetailActivity.this,PosPassengerInfoActivity.class);
                            intent.putExtra("busId",intBusId);
                            intent.putExtra("source",intSourceId);
                            intent.putExtra("destination",intDestinationId);
                            intent.putExtra("date",strDate);
                            intent.putExtra("boardingPoint",arrobjLocationPoints.get(spinnerBoardingPoint.getSelectedItemPosition()).getIntId());
                            intent.putExtra("point",arrobjLocationPoints.get(spinnerBoardingPoint.getSelectedItemPosition()).getStrLocationName());

                            // total carries only the seat sum. Luggage goes separately as
                            // luggagePrice, and the discount is passed as the raw text.
                            intent.putExtra("total",fltTotal);
                            intent.putExtra("discount",edtDiscount.getText().toString());
                            // totalSeat is the number of seats on the bus, not the number
                            // selected.
                            intent.putExtra("totalSeat",arrobjSeats.size());
                            intent.putExtra("routeTitle",strTitle);
                            // A boarding point with its own time overrides the route's departure
                            // time.
                            if(arrobjLocationPoints.get(spinnerBoardingPoint.getSelectedItemPosition()).getStrTime().length()>0){
                                intent.putExtra("deptTime",arrobjLocationPoints.get(spinnerBoardingPoint.getSelectedItemPosition()).getStrTime());
                                System.out.println("Final Dept Time=>"+arrobjLocationPoints.get(spinnerBoardingPoint.getSelectedItemPosition()).getStrTime());
                            }else{
                                intent.putExtra("deptTime",strDepartureTime);
                            }
                            intent.putExtra("currencyId",intSelectedCurrencyId);
                            // The currency name is read by spinner position. This lines up with
                            // arrobjCommons because that list backs the adapter.
                            intent.putExtra("currencyName",arrobjCommons.get(spinnerCurrency.getSelectedItemPosition()).getStrName());
                            intent.putExtra("src",strSource);
                            intent.putExtra("dest",strDestination);
                            intent.putExtra("isLuggage",boolLuggage);
                            intent.putExtra("luggagePrice",fltLuggageTotal);
                            intent.putExtra("luggagePerUnitPrice",fltPerUnitPrice);
                            intent.putExtra("luggageQty",intLuggageQty);
                            intent.putStringArrayListExtra("prices",arrobjPrices);
                            intent.putStringArrayListExtra("seatnames",arrobjSeatNames);
                            intent.putIntegerArrayListExtra("seatids",arrSeatIds);
                            startActivity(intent);
                        }else{
                            Toast.makeText(this,"Discount should be less than total amount",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(this,"Please fill luggage details",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(this,"Please select boarding point",Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this,"Please add discount",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this,"Please select at least on seat",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wires the luggage toggle, the Done button, the discount keyboard action and the two luggage
     * fields that keep fltLuggageTotal and the total label current.
     */
    private void setListener(){
        spinnerLuggage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 turns luggage on. Any other position hides the fields, zeroes the
                // luggage price, quantity and total, and updates the labels to match.
                if(i==0){
                    linearLayoutLuggage.setVisibility(View.VISIBLE);
                    viewLuggage.setVisibility(View.VISIBLE);
                    boolLuggage=true;
                }else{
                    linearLayoutLuggage.setVisibility(View.GONE);
                    viewLuggage.setVisibility(View.GONE);
                    boolLuggage=false;
                    fltLuggageTotal=0;fltPerUnitPrice=0;intLuggageQty=0;
                    txtLuggageAmount.setText("Sub-Total\n"+Constant.getFormattedAmount(String.valueOf(fltLuggageTotal)));
                    txtTotal.setText("Total\n"+Constant.getFormattedAmount(String.valueOf(fltTotal+fltLuggageTotal)));
                    edtPrice.setText("");
                    edtQty.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndBook();
            }
        });

        // The keyboard Done action on the discount field submits just like the Done button.
        // Returning false leaves the default editor handling in place.
        edtDiscount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if(actionId== EditorInfo.IME_ACTION_DONE)
                    validateAndBook();
                return false;
            }
        });
        edtPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A leading dot is cleared at once. Clearing the text calls this watcher again
                // with empty text, which zeroes the price and the luggage total.
                if(charSequence.toString().startsWith(".")){
                    edtPrice.setText("");
                }else if(charSequence.toString().trim().length()>0){
                    // The luggage total updates only when a quantity is already set; otherwise the
                    // price is stored and used once a quantity arrives. Example: a price of 50
                    // with quantity 3 gives 150, and the grand total grows by 150.
                    fltPerUnitPrice=Float.parseFloat(charSequence.toString());
                    if(intLuggageQty>0){
                        fltLuggageTotal=fltPerUnitPrice*intLuggageQty;
                        txtLuggageAmount.setText("Sub-Total\n"+Constant.getFormattedAmount(String.valueOf(fltLuggageTotal)));
                        txtTotal.setText("Total\n"+Constant.getFormattedAmount(String.valueOf(fltTotal+fltLuggageTotal)));
                    }

                }else{
                    fltPerUnitPrice=0;fltLuggageTotal=0;
                    txtLuggageAmount.setText("Sub-Total\n"+Constant.getFormattedAmount(String.valueOf(fltLuggageTotal)));
                    txtTotal.setText("Total\n"+Constant.getFormattedAmount(String.valueOf(fltTotal+fltLuggageTotal)));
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
                System.out.println("Final QTY==>"+charSequence.toString());
                if(charSequence.toString().trim().length()>0){
                    // The luggage total is recomputed only once a positive per-unit price exists;
                    // otherwise only the quantity is stored.
                    intLuggageQty=Integer.parseInt(charSequence.toString());
                    if(fltPerUnitPrice>0){
                        fltLuggageTotal=fltPerUnitPrice*intLuggageQty;
                        txtLuggageAmount.setText("Sub-Total\n"+Constant.getFormattedAmount(String.valueOf(fltLuggageTotal)));
                        txtTotal.setText("Total\n"+Constant.getFormattedAmount(String.valueOf(fltTotal+fltLuggageTotal)));
                    }
                }else{
                    // An empty quantity gives a zero luggage total, whatever the price.
                    intLuggageQty=0;
                    fltLuggageTotal=fltPerUnitPrice*intLuggageQty;
                    txtLuggageAmount.setText("Sub-Total\n"+Constant.getFormattedAmount(String.valueOf(fltLuggageTotal)));
                    txtTotal.setText("Total\n"+Constant.getFormattedAmount(String.valueOf(fltTotal+fltLuggageTotal)));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }



    /**
     * Toggles one seat between free and selected; booked seats are ignored. Selecting looks up the
     * price for the seat's type in the current currency and refuses a price of 0 or less.
     * Deselecting subtracts the price recorded when the seat was picked. Afterwards it rewrites
     * the seat names and total labels and recolours the tapped tile.
     */
    private void calculateSeatSelection(int intPos,View view){
        Seats objSeats=arrobjSeats.get(intPos);
        System.out.println("Final booked seat==>"+mapSelectedSeat.toString());
        if(!objSeats.isBoolBooked()){
            float fltPrice=0;
            if(!objSeats.isBoolSelected()){
                // The first seat-type entry with a matching name wins. A type missing from the
                // price list leaves the price at 0 and triggers the toast.
                for(int i=0;i<arrobjSeatDetails.size();i++){
                    if(objSeats.getStrSeatType().equals(arrobjSeatDetails.get(i).getStrSeatType())){
                        fltPrice=Float.parseFloat(arrobjSeatDetails.get(i).getStrPrice());
                        break;
                    }
                }
                if(fltPrice>0){
                    objSeats.setBoolSelected(true);
                    fltTotal+=fltPrice;
                    PosSelectedSeat objSelectedSeat=new PosSelectedSeat();
                    objSelectedSeat.setFltPrice(fltPrice);
                    objSelectedSeat.setStrSeatName(objSeats.getStrSeatName());
                    mapSelectedSeat.put(objSeats.getIntId(),objSelectedSeat);
                    arrobjSeats.set(intPos,objSeats);
                }else{
                    Toast.makeText(PosBusDetailActivity.this,"Price is not available for selected seat type and selected currency.\nPlease contact system Admin",Toast.LENGTH_LONG).show();
                }

            }else{
                objSeats.setBoolSelected(false);
                PosSelectedSeat objSeat= mapSelectedSeat.get(objSeats.getIntId());
                // Uses the stored price rather than a fresh lookup, so the total returns exactly
                // to what it was before the seat was picked.
                float fltSeatPrice=objSeat.getFltPrice();
                fltTotal-=fltSeatPrice;
                mapSelectedSeat.remove(objSeats.getIntId());
                arrobjSeats.set(intPos,objSeats);
            }
            System.out.println("Final booked seat==>"+mapSelectedSeat.toString());
            String strSeatName="Seats - ";
            for (Integer key:mapSelectedSeat.keySet()){
                strSeatName+=mapSelectedSeat.get(key).getStrSeatName()+",";
            }
            // Drops the last character: "Seats - A1,A2," becomes "Seats - A1,A2", and with nothing
            // selected "Seats - " loses its trailing space.
            strSeatName=strSeatName.substring(0,strSeatName.length()-1);
            txtSelectedSeat.setText(strSeatName);
            txtTotal.setText("Total\n"+ Constant.getFormattedAmount(String.valueOf(fltTotal+fltLuggageTotal)));
            // Only the tapped tile is recoloured; the rest of the map is untouched.
            changeCustomViewBack(view,intPos);
        }
    }

    /**
     * Recolours the icon of an image-style tile by its seat's state. Selected gets the selected
     * colour; otherwise vip, bclass and normal each get their own colour, and other types keep
     * their current tint.
     */
    private void changeViewBack(View view,int intPos){
        Seats objSeats=arrobjSeats.get(intPos);
        RelativeLayout relativeLayout = (RelativeLayout) view;
        for (int j = 0; j < relativeLayout.getChildCount(); j++) {
            if(relativeLayout.getChildAt(j) instanceof  ImageView){
                ImageView imageView = (ImageView) relativeLayout.getChildAt(j);
                if(objSeats.isBoolSelected()){
                    imageView.setColorFilter(getResources().getColor(R.color.selected_seat),PorterDuff.Mode.SRC_IN);
                }else{
                    if(objSeats.getStrSeatType().equals("vip")){
                        imageView.setColorFilter(getResources().getColor(R.color.vip_seat),PorterDuff.Mode.SRC_IN);
                    }else if(objSeats.getStrSeatType().equals("bclass")){
                        imageView.setColorFilter(getResources().getColor(R.color.bclass_seat),PorterDuff.Mode.SRC_IN);
                    }else if(objSeats.getStrSeatType().equals("normal")){
                        imageView.setColorFilter(getResources().getColor(R.color.normal_seat),PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        }
    }

    /**
     * Recolours a drawn seat tile. The cushion gets the outer colour and the side and bottom bars
     * get the back colour; both are brown when selected. Unselected seats get a white cushion and
     * bars coloured by type, with the grey default for any other type. Booked seats never reach
     * here, because calculateSeatSelection returns before calling this for them.
     */
    private void changeCustomViewBack(View view,int intPos){
        Seats objSeats=arrobjSeats.get(intPos);
        String strBackColor="#8c8787",strOuterColor="#FFFFFF";
        RelativeLayout relativeLayout = (RelativeLayout) view;
        if(objSeats.isBoolSelected()){
            strBackColor="#a52a2a";
            strOuterColor="#a52a2a";
        }else{
            if(objSeats.getStrSeatType().equals("vip")){
                strBackColor="#ffa500"; //orange
                strOuterColor="#FFFFFF";
            }else if(objSeats.getStrSeatType().equals("bclass")){
                strBackColor="#008000";//green
                strOuterColor="#FFFFFF";
            }else if(objSeats.getStrSeatType().equals("normal")){
                strBackColor="#396bfb";//blue
                strOuterColor="#FFFFFF";
            }
        }
        // Driver and door tiles hold only an image and a label, neither with a background, so
        // only real seats, which have more children, are recolored.
        if(relativeLayout.getChildCount()<=2) return;
        for (int j = 0; j < relativeLayout.getChildCount(); j++) {
            int intChildId=(relativeLayout.getChildAt(j)).getId();
            // seat part ids come in blocks of five: cushion, name, left, right, bottom
            switch (intChildId%5){
                case 0:
                    // MULTIPLY with white leaves the drawable's own colours, so an unselected
                    // cushion keeps its plain look.
                    relativeLayout.getChildAt(j).getBackground().setColorFilter(Color.parseColor(strOuterColor),PorterDuff.Mode.MULTIPLY);
                    break;
                case 1:
                    break;
                case 2:
                case 3:
                case 4:
                    relativeLayout.getChildAt(j).getBackground().setColorFilter(Color.parseColor(strBackColor),PorterDuff.Mode.MULTIPLY);
                    break;
            }
        }
    }

    private void showProgressBar(){
        progressBarCenter.setVisibility(View.VISIBLE);
    }
    private void hideProgressBar(){
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Asks whether to sell standing tickets. Yes opens the ticket information dialog; No clears
     * both flags so that a later updateUI can ask again.
     */
    private void openConfirmationDialog(){
        // Set before the dialog shows, so an updateUI arriving while it is open does not stack a
        // second prompt.
        boolShowing=true;
        AlertDialog.Builder builder=new AlertDialog.Builder(PosBusDetailActivity.this);
        builder.setMessage("Do you want to book standing tickets?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                boolStanding=true;
                dialogInterface.dismiss();
                openTicketInformationDialog();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                boolStanding=false;
                boolShowing=false;
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog=builder.create();
        dialog.show();
    }

    /**
     * Builds the standing-ticket dialog. The fare is the cheapest seat price in the dialog's
     * currency, multiplied by a passenger count changed with the add and delete buttons, less a
     * discount. Proceed validates and opens the passenger info screen with stand set. Cancel only
     * dismisses, leaving boolShowing set, so updateUI does not prompt again.
     */
    private void openTicketInformationDialog(){
        try {
            // The dialog starts from the company currency, while the code shown next to the total
            // is looked up for intSelectedCurrencyId, the main screen's choice.
            intSelectedDialogCurrencyId = objSharedPreferences.getInt("company_currency_id", 0);
            JSONArray array = new JSONArray(objSharedPreferences.getString("currency_detail", ""));
            for (int j = 0; j < array.length(); j++) {
                if (array.getJSONObject(j).getInt("id") == intSelectedCurrencyId) {
                    strCurrencyTitleDialog = array.getJSONObject(j).getString("code");
                }
            }
            AlertDialog.Builder builder=new AlertDialog.Builder(PosBusDetailActivity.this);
            builder.setTitle("Ticket Information");
            builder.setCancelable(false);
            View dialogView=getLayoutInflater().inflate(R.layout.standing_ticket_information_dialog_pos,null);
            // These locals share names with activity fields; inside this dialog, spinnerCurrency,
            // edtDiscount and txtTotal refer to the dialog's own views.
            Spinner spinnerCurrency=dialogView.findViewById(R.id.spinner_currency_dialog);
            Spinner spinnerPoint=dialogView.findViewById(R.id.spinner_location_dialog);
            Button imgAdd=dialogView.findViewById(R.id.img_btn_add_dialog);
            Button imgDelete=dialogView.findViewById(R.id.img_btn_delete_dialog);
            EditText edtPassengerCount=dialogView.findViewById(R.id.edt_passenger_count);
            EditText edtDiscount=dialogView.findViewById(R.id.edt_discount_dialog);
            TextView txtTotal=dialogView.findViewById(R.id.txt_total_price);
            builder.setView(dialogView);
            // Example: vip at 1200 and normal at 800 in this currency give a starting total of 800
            // for one passenger.
            fltDialogTotal=getMinimumPriceForSelectedCurrency(intSelectedDialogCurrencyId);
            fltMinPrice=fltDialogTotal;
            txtTotal.setText(new SpannableStringBuilder().append(getBoldSpannableString("Total: ")).append(Constant.getFormattedAmount(String.valueOf(fltDialogTotal))+" "+strCurrencyTitleDialog));
            edtDiscount.setText("0");
            edtPassengerCount.setText("1");
            // Delete starts disabled because the count starts at one.
            imgDelete.setEnabled(false);
            ArrayAdapter<Common> currencyAdapter = new ArrayAdapter<Common>(PosBusDetailActivity.this, android.R.layout.simple_spinner_item, arrobjCommons);
            currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCurrency.setAdapter(currencyAdapter);

            ArrayAdapter<PosLocationPoint> cities = new ArrayAdapter<PosLocationPoint>(PosBusDetailActivity.this, android.R.layout.simple_spinner_item, arrobjLocationPoints);
            cities.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerPoint.setAdapter(cities);

            // Shows the total minus the discount when the discount is valid and below the total.
            // Otherwise it sets an error and leaves the last shown total.
            edtDiscount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if(editable.length()>0 && Constant.isValidAmount(editable.toString())){
                        float fltEnteredDiscount=Float.parseFloat(editable.toString());
                        if(fltEnteredDiscount<fltDialogTotal){
                            txtTotal.setText(new SpannableStringBuilder().append(getBoldSpannableString("Total: ")).append(Constant.getFormattedAmount(String.valueOf(fltDialogTotal-fltEnteredDiscount))+" "+strCurrencyTitleDialog));
                        }else{
                            edtDiscount.setError("Discount amount should be less than Total Amount");
                        }
                    }else{
                        edtDiscount.setError("Enter valid discount amount");
                    }
                }
            });

            // This spinner has no preset selection, so its first report after layout picks the
            // first currency and overrides the company currency set above.
            spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    intSelectedDialogCurrencyId=arrobjCommons.get(i).getIntId();
                    strCurrencyTitleDialog=arrobjCommons.get(i).getStrName();
                    // A currency change resets the count to one and the total to the cheapest
                    // price. A price of 0 means no seat type lists this currency, which the toast
                    // reports.
                    fltMinPrice=getMinimumPriceForSelectedCurrency(intSelectedDialogCurrencyId);
                    fltDialogTotal=fltMinPrice;
                    edtPassengerCount.setText("1");
                    imgDelete.setEnabled(false);
                    txtTotal.setText(new SpannableStringBuilder().append(getBoldSpannableString("Total: ")).append(Constant.getFormattedAmount(String.valueOf(fltDialogTotal))+" "+strCurrencyTitleDialog));
                    if(fltMinPrice<=0){
                        Toast.makeText(PosBusDetailActivity.this,"Price not available for this currency",Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Adding is blocked while no price exists; otherwise the count goes up by one and the
            // total becomes price × count. Example: 500 × 2 = 1000, shown as 900 with a discount
            // of 100.
            imgAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(fltMinPrice>0){
                        int intCount=Integer.parseInt(edtPassengerCount.getText().toString())+1;
                        edtPassengerCount.setText(String.valueOf(intCount));
                        fltDialogTotal=fltMinPrice*intCount;
                        txtTotal.setText(new SpannableStringBuilder().append(getBoldSpannableString("Total: ")).append(Constant.getFormattedAmount(String.valueOf(fltDialogTotal-Constant.parseAmount(edtDiscount.getText().toString())))+" "+strCurrencyTitleDialog));
                        if(intCount>1)
                            imgDelete.setEnabled(true);
                    }else {
                        Toast.makeText(PosBusDetailActivity.this,"Price not available for this currency",Toast.LENGTH_LONG).show();
                    }

                }
            });

            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The decrement that reaches one also disables the button, so the count stays
                    // at one or more.
                    int intCount=Integer.parseInt(edtPassengerCount.getText().toString())-1;
                    edtPassengerCount.setText(String.valueOf(intCount));
                    fltDialogTotal=fltMinPrice*intCount;
                    txtTotal.setText(new SpannableStringBuilder().append(getBoldSpannableString("Total: ")).append(Constant.getFormattedAmount(String.valueOf(fltDialogTotal-Constant.parseAmount(edtDiscount.getText().toString())))+" "+strCurrencyTitleDialog));
                    if(intCount<=1){
                        imgDelete.setEnabled(false);
                    }
                }
            });
            // A null listener here, with the real handler attached in onShow, keeps the dialog
            // open when validation fails. AlertDialog dismisses on its own only through listeners
            // given to the builder.
            builder.setPositiveButton("Proceed",null);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    dialogInterface.dismiss();
                }
            });
            AlertDialog dialog=builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    final Button btnProceed=((AlertDialog)dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                    btnProceed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(fltMinPrice>0){
                                // The discount has to be a valid amount strictly below the
                                // undiscounted total.
                                if(edtDiscount.getText().toString().length()>0 && Constant.isValidAmount(edtDiscount.getText().toString()) && Float.parseFloat(edtDiscount.getText().toString())<fltDialogTotal){
                                    if(spinnerPoint.getSelectedItemPosition()>=0){
                                        boolShowing=false;
                                        Intent intent=new Intent(PosBusDetailActivity.this,PosPassengerInfoActivity.class);
                                        intent.putExtra("busId",intBusId);
                                        intent.putExtra("source",intSourceId);
                                        intent.putExtra("destination",intDestinationId);
                                        intent.putExtra("date",strDate);
                                        intent.putExtra("boardingPoint",arrobjLocationPoints.get(spinnerPoint.getSelectedItemPosition()).getIntId());
                                        intent.putExtra("point",arrobjLocationPoints.get(spinnerPoint.getSelectedItemPosition()).getStrLocationName());

                                        intent.putExtra("routeTitle",strTitle);
                                        if(arrobjLocationPoints.get(spinnerPoint.getSelectedItemPosition()).getStrTime().length()>0){
                                            intent.putExtra("deptTime",arrobjLocationPoints.get(spinnerPoint.getSelectedItemPosition()).getStrTime());
                                        }else{
                                            intent.putExtra("deptTime",strDepartureTime);
                                        }
                                        intent.putExtra("currencyId",intSelectedDialogCurrencyId);
                                        intent.putExtra("currencyName",strCurrencyTitleDialog);
                                        // stand marks the booking as standing. Here totalSeat is
                                        // the passenger count and total is the undiscounted fare,
                                        // with the discount text passed separately.
                                        intent.putExtra("stand",true);
                                        intent.putExtra("totalSeat",Integer.parseInt(edtPassengerCount.getText().toString()));
                                        intent.putExtra("discount",edtDiscount.getText().toString());
                                        intent.putExtra("total",fltDialogTotal);
                                        intent.putExtra("src",strSource);
                                        intent.putExtra("dest",strDestination);
                                        dialogInterface.dismiss();
                                        startActivity(intent);
                                    }else{
                                        Toast.makeText(PosBusDetailActivity.this,"Please select boarding point",Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    edtDiscount.setError("Enter valid discount");
                                }
                            }else{
                                Toast.makeText(PosBusDetailActivity.this,"Price not available for this currency",Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                }
            });
            dialog.show();
        }catch (JSONException ex){
            ex.printStackTrace();
        }

    }

    /**
     * Wraps the text in a bold span over its full length. Exclusive bounds keep text appended
     * later from turning bold.
     */
    private SpannableString getBoldSpannableString(String strContent){
        SpannableString spannableString=new SpannableString(strContent);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Returns the lowest price listed for the currency across all seat types, or 0 when no type
     * lists it. A listed price of 0 would also be returned as the minimum.
     */
    private float getMinimumPriceForSelectedCurrency(int intCurrencyId){
        ArrayList<Float> arrPrices=new ArrayList<>();
        float fltMinPrice=0;
        for(int i=0;i<arrobjSeatDetails.size();i++){
            ArrayList<PosPriceDetails> arrDetail=arrobjSeatDetails.get(i).getArrobjPriceDetails();
            for(int j=0;j<arrDetail.size();j++){
                PosPriceDetails objDetail=arrDetail.get(j);
                if(intCurrencyId==objDetail.getIntCurrencyId()){
                    arrPrices.add(objDetail.getFltPrice());
                }
            }
        }
        if(arrPrices.size()>0){
            // Seeding with the first price rather than 0 lets positive prices win the comparison.
            fltMinPrice=arrPrices.get(0);
        }
        for(int k=0;k<arrPrices.size();k++){
            if(fltMinPrice>arrPrices.get(k))
                fltMinPrice=arrPrices.get(k);
        }
        return fltMinPrice;
    }

    /**
     * Shows recently booked tickets from the local database in a list dialog, or a toast when
     * there are none. The dialog cannot be cancelled and closes only through OK.
     */
    public void openRecentlyBookedTicket(View view) {
        DatabaseHelper objHelper=new DatabaseHelper(PosBusDetailActivity.this);
        List arrTicket=objHelper.getRecentlyBookedTicketPos();
        if(arrTicket.size()>0){
            AlertDialog.Builder builder=new AlertDialog.Builder(PosBusDetailActivity.this);
            builder.setTitle("Recently Booked Ticket");
            builder.setCancelable(false);
            View dialogView=getLayoutInflater().inflate(R.layout.recently_booked_ticket,null);

            LinearLayout linearLayout=dialogView.findViewById(R.id.linear_layout_recently_book);
            ListView listViewTickets=dialogView.findViewById(R.id.listview_recently_booked_ticket);
            TextView txtNoData=dialogView.findViewById(R.id.txt_no_data_recently_booked_ticket);

            if(arrTicket.size()>0){
                txtNoData.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                listViewTickets.setVisibility(View.VISIBLE);
                PosRecentlyBookedListAdapter objAdapter=new PosRecentlyBookedListAdapter(PosBusDetailActivity.this,R.layout.passenger_manifest_list_item,arrTicket);
                listViewTickets.setAdapter(objAdapter);
            }else{
                txtNoData.setVisibility(View.VISIBLE);
                linearLayout.setVisibility(View.GONE);
                listViewTickets.setVisibility(View.GONE);
            }

            builder.setView(dialogView);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog dialog=builder.create();
            dialog.show();

        }else{
            Toast.makeText(PosBusDetailActivity.this,"No data available",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bounds of the stored seat coordinates, refreshed from preferences by init. The layout
     * builders shrink intMaxLeft by 10 percent before use.
     */
    int intMaxTop=0,intMaxLeft=0,intMinLeft=0;
    /**
     * Draws the seat map as absolutely positioned tiles inside a ScrollView. Driver and door tiles
     * are an image with a label; seats are a cushion holding the seat name plus left, right and
     * bottom bars, tinted by state. Each tile's tag is its index in arrobjSeats, which click
     * handling and recolouring use to find the seat. The new view tree replaces whatever
     * relativeLayoutSeat held.
     */
    private void createCustomSeatLayout(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        ScrollView scrollView=new ScrollView(this);
        scrollView.setFillViewport(true);
        System.out.println("Final Width and Height+=>"+intMaxTop+"=>"+intMaxLeft);
        // Shrinking the vertical bound enlarges the vertical coefficient by 1/0.9, spreading rows
        // further apart. The shrunk value is kept, so a second build without init shrinks it
        // again.
        intMaxLeft=(int)(intMaxLeft*0.9);
        System.out.println("Final Width and Height<=>"+intMaxTop+"=>"+intMaxLeft+"=>"+intMinLeft);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout parentLayout=new RelativeLayout(PosBusDetailActivity.this);

        RelativeLayout.LayoutParams parentLayoutParams=new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        final float scale = getResources().getDisplayMetrics().density;
        // Tile size is 60dp in pixels, rounded: at density 2 that is 120.
        int pixels = (int) (60 * scale + 0.5);
        // Stored top maps to horizontal position and stored left to vertical. Example: width 1080,
        // tile 120 and intMaxTop 600 give 1.6; height 1800 and intMaxLeft 900 after shrinking give
        // 2.
        float fltHorizontalScrollCoeff=(float)(width-pixels)/(float) intMaxTop;
        float fltVerticalScrollCoeff=(float)height/(float) intMaxLeft;
        System.out.println("Final Scroll Coeff=>"+fltHorizontalScrollCoeff+"=>"+fltVerticalScrollCoeff+"<=w=>"+pixels);
        // Seat part ids start at 100 and rise by one per part, so each seat's five parts take one
        // block of five and id % 5 tells the part. Driver and door parts use a separate run from
        // 1000.
        int intOddViewId=100,intSeatViewId=1000;
        for(int i=0;i<arrobjSeats.size();i++) {
            Seats objSeat = arrobjSeats.get(i);

            // Roughly 5dp: 120 × 0.083 gives 9 pixels at density 2.
            int dp5=(int)(pixels*0.083);

            RelativeLayout relativeLayout=new RelativeLayout(PosBusDetailActivity.this);
            relativeLayout.setTag(i);
            RelativeLayout.LayoutParams relativeLayoutParams;
            if(objSeat.getStrSeatType().equalsIgnoreCase("door")){
                // Door tiles take their height from the stored width passed through pxToDp, which
                // multiplies by density.
                relativeLayoutParams = new RelativeLayout.LayoutParams(
                        pixels, pxToDp(objSeat.getIntWidth()));
            }else{
                relativeLayoutParams = new RelativeLayout.LayoutParams(
                    pixels,pixels);
            }

            // Mirrored horizontally: top 0 lands at 1080 − 0 − 120 = 960, the right edge, and top
            // 600 at 0. With the numbers above, top 300 gives 1080 − 480 − 120 = 480.
            relativeLayoutParams.leftMargin=(int) (width-(objSeat.getIntTop()*fltHorizontalScrollCoeff)-pixels);
            // Shifted up by 0.75 of the smallest left value: with intMinLeft 250 and left 400,
            // (400 − 187.5) × 2 = 425.
            relativeLayoutParams.topMargin=(int) ((objSeat.getIntLeft()-(intMinLeft*(0.75)))*fltVerticalScrollCoeff);

            if(objSeat.getStrSeatType().equalsIgnoreCase("driver") || objSeat.getStrSeatType().equalsIgnoreCase("door")){
                ImageView imageView=new ImageView(PosBusDetailActivity.this);
                if(objSeat.getStrSeatType().equalsIgnoreCase("driver")){
                    imageView.setImageResource(R.drawable.steering_icon);
                    imageView.setPadding(dpToPx(8),dpToPx(1),dpToPx(8),dpToPx(15));
                }else{
                    imageView.setImageResource(R.drawable.dashed_border);
                    imageView.setPadding(dpToPx(10),dpToPx(5),dpToPx(20),dpToPx(0));
                }

                imageView.setId(intSeatViewId++);
                RelativeLayout.LayoutParams imageParams=new RelativeLayout.LayoutParams(pixels,relativeLayoutParams.height);
                imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if(objSeat.getStrSeatType().equalsIgnoreCase("driver")){
                    imageView.setColorFilter(getResources().getColor(R.color.driver_seat), PorterDuff.Mode.SRC_IN);
                }
                TextView textView=new TextView(PosBusDetailActivity.this);
                RelativeLayout.LayoutParams textViewParams=new RelativeLayout.LayoutParams(pixels, RelativeLayout.LayoutParams.WRAP_CONTENT);
                textView.setId(intSeatViewId++);
                if(objSeat.getStrSeatType().equalsIgnoreCase("door")){
                    textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                }

                textView.setTextColor(getResources().getColor(R.color.booked_seat));
                if(objSeat.getStrSeatType().equalsIgnoreCase("driver"))
                    textView.setText("");
                else if(objSeat.getStrSeatType().equalsIgnoreCase("door")){
                    textView.setText("D\nO\nO\nR");
                    textView.setTextSize(14);
                    textView.setIncludeFontPadding(false);
                }
                // Moves the label's text towards the tile's middle by half the tile width minus 12
                // pixels.
                textView.setPadding((int) ((pixels*0.5)-12),0,0,0);
                relativeLayout.addView(imageView,imageParams);
                relativeLayout.addView(textView,textViewParams);
            }else{
                int pixels1=pixels;
                // Padding of dp5 on every side except the bottom.
                relativeLayout.setPadding(dp5,dp5,dp5,0);

                RelativeLayout seatCushion=new RelativeLayout(PosBusDetailActivity.this);
                seatCushion.setId(intOddViewId++);
                RelativeLayout.LayoutParams seatCushionParams=new RelativeLayout.LayoutParams(
                        (int) (pixels1*0.75),(int) (pixels1*0.8));

                seatCushionParams.setMargins(dp5,0,dp5,0);
                seatCushion.setBackgroundResource(R.drawable.seat_background);

                TextView txtSeatName=new TextView(PosBusDetailActivity.this);
                txtSeatName.setId(intOddViewId++);
                RelativeLayout.LayoutParams seatNameParams=new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                seatNameParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                txtSeatName.setTextColor(Color.BLACK);
                if(objSeat.getStrSeatType().equalsIgnoreCase("driver"))
                    txtSeatName.setText("");
                else if(objSeat.getStrSeatType().equalsIgnoreCase("door")){
                    txtSeatName.setText("D\nO\nO\nR");
                    txtSeatName.setTextSize(14);
                    txtSeatName.setIncludeFontPadding(false);
                }
                else {
                    txtSeatName.setText(objSeat.getStrSeatName());
                    txtSeatName.setTextSize(16);
                }
                txtSeatName.setGravity(Gravity.CENTER);

                View leftView=new View(PosBusDetailActivity.this);
                leftView.setId(intOddViewId++);
                RelativeLayout.LayoutParams leftViewParams=new RelativeLayout.LayoutParams(
                        (int) (pixels1*0.17),
                        (int) (pixels1*0.55)
                );
                leftViewParams.addRule(RelativeLayout.ALIGN_BOTTOM,seatCushion.getId());

                leftView.setBackgroundResource(R.drawable.seat_background);

                View rightView=new View(PosBusDetailActivity.this);
                rightView.setId(intOddViewId++);
                RelativeLayout.LayoutParams rightViewParams=new RelativeLayout.LayoutParams(
                        (int) (pixels1*0.17),
                        (int) (pixels1*0.55)
                );
                rightViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
                rightViewParams.addRule(RelativeLayout.ALIGN_BOTTOM,seatCushion.getId());

                rightView.setBackgroundResource(R.drawable.seat_background);

                View bottomView=new View(PosBusDetailActivity.this);
                bottomView.setId(intOddViewId++);
                RelativeLayout.LayoutParams bottomViewParams=new RelativeLayout.LayoutParams(
                        (int) (pixels1*0.77),
                        (int) (pixels1*0.17)
                );
                bottomViewParams.setMargins(dp5,0,dp5,0);
                bottomViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
                bottomViewParams.addRule(RelativeLayout.ALIGN_BOTTOM,seatCushion.getId());

                bottomView.setBackgroundResource(R.drawable.seat_background);

                // Initial tint: selected is brown and booked is grey on every part. Otherwise the
                // cushion is white and the bars are coloured by type; other types keep the
                // drawable's own colours.
                if(objSeat.isBoolSelected()){
                    seatCushion.getBackground().setColorFilter(Color.parseColor("#a52a2a"),PorterDuff.Mode.MULTIPLY);
                    leftView.getBackground().setColorFilter(Color.parseColor("#a52a2a"),PorterDuff.Mode.MULTIPLY);
                    rightView.getBackground().setColorFilter(Color.parseColor("#a52a2a"),PorterDuff.Mode.MULTIPLY);
                    bottomView.getBackground().setColorFilter(Color.parseColor("#a52a2a"),PorterDuff.Mode.MULTIPLY);
                }else{
                    if(objSeat.isBoolBooked()){
                        seatCushion.getBackground().setColorFilter(Color.parseColor("#8c8787"),PorterDuff.Mode.MULTIPLY);
                        leftView.getBackground().setColorFilter(Color.parseColor("#8c8787"),PorterDuff.Mode.MULTIPLY);
                        rightView.getBackground().setColorFilter(Color.parseColor("#8c8787"),PorterDuff.Mode.MULTIPLY);
                        bottomView.getBackground().setColorFilter(Color.parseColor("#8c8787"),PorterDuff.Mode.MULTIPLY);
                    }
                    else if(objSeat.getStrSeatType().equals("vip")){
                        seatCushion.getBackground().setColorFilter(Color.parseColor("#FFFFFF"),PorterDuff.Mode.MULTIPLY);
                        leftView.getBackground().setColorFilter(Color.parseColor("#ffa500"),PorterDuff.Mode.MULTIPLY);
                        rightView.getBackground().setColorFilter(Color.parseColor("#ffa500"),PorterDuff.Mode.MULTIPLY);
                        bottomView.getBackground().setColorFilter(Color.parseColor("#ffa500"),PorterDuff.Mode.MULTIPLY);
                    }else if(objSeat.getStrSeatType().equals("bclass")){
                        seatCushion.getBackground().setColorFilter(Color.parseColor("#FFFFFF"),PorterDuff.Mode.MULTIPLY);
                        leftView.getBackground().setColorFilter(Color.parseColor("#008000"),PorterDuff.Mode.MULTIPLY);
                        rightView.getBackground().setColorFilter(Color.parseColor("#008000"),PorterDuff.Mode.MULTIPLY);
                        bottomView.getBackground().setColorFilter(Color.parseColor("#008000"),PorterDuff.Mode.MULTIPLY);
                    }else if(objSeat.getStrSeatType().equals("normal")){
                        seatCushion.getBackground().setColorFilter(Color.parseColor("#FFFFFF"),PorterDuff.Mode.MULTIPLY);
                        leftView.getBackground().setColorFilter(Color.parseColor("#396bfb"),PorterDuff.Mode.MULTIPLY);
                        rightView.getBackground().setColorFilter(Color.parseColor("#396bfb"),PorterDuff.Mode.MULTIPLY);
                        bottomView.getBackground().setColorFilter(Color.parseColor("#396bfb"),PorterDuff.Mode.MULTIPLY);
                    }
                }
                relativeLayout.setTag(i);

                // The name text sits inside the cushion, so the tile's direct children are
                // cushion, bottom, left and right, four in all. That count above two is what the
                // recolour methods use to tell seats from driver and door tiles.
                seatCushion.addView(txtSeatName,seatNameParams);
                relativeLayout.addView(seatCushion,seatCushionParams);
                relativeLayout.addView(bottomView,bottomViewParams);
                relativeLayout.addView(leftView,leftViewParams);
                relativeLayout.addView(rightView,rightViewParams);
            }

            // A seat already in the selection can always be tapped off; a new seat is accepted
            // only while fewer than eight are selected.
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag set at build time gives the index into arrobjSeats, while the
                    // selection map is keyed by the seat's id.
                    int pos=(int) view.getTag();
                    Seats objSeats=arrobjSeats.get(pos);
                    PosSelectedSeat objSelectedSeat=mapSelectedSeat.get(objSeats.getIntId());
                    if(objSelectedSeat!=null){
                        calculateSeatSelection(pos,view);
                    }else{
                        int size=mapSelectedSeat.size();
                        if(size<8){
                            calculateSeatSelection(pos,view);
                        }else{
                            Toast.makeText(PosBusDetailActivity.this, "You can select maximum 8 Seats.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // Each tile is placed only by its own margins, so tiles overlap exactly when their
            // scaled coordinates do.
            parentLayout.addView(relativeLayout,relativeLayoutParams);
        }

        scrollView.addView(parentLayout,parentLayoutParams);
        // Old views are dropped first, so a rebuild never stacks maps.
        relativeLayoutSeat.removeAllViews();
        relativeLayoutSeat=findViewById(R.id.relative_layout_seat);
        relativeLayoutSeat.addView(scrollView);
    }

    /**
     * Builds an alternative map in which every seat is a reclining-seat icon with its name below,
     * coloured by selected, booked or type. It uses the same placement maths and tag scheme as
     * createCustomSeatLayout.
     */
    private void createLayout(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        ScrollView scrollView=new ScrollView(this);
        scrollView.setFillViewport(true);
        System.out.println("Final Width and Height+=>"+intMaxTop+"=>"+intMaxLeft);
        intMaxLeft=(int)(intMaxLeft*0.9);
        System.out.println("Final Width and Height<=>"+intMaxTop+"=>"+intMaxLeft+"=>"+intMinLeft);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout parentLayout=new RelativeLayout(PosBusDetailActivity.this);

        RelativeLayout.LayoutParams parentLayoutParams=new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        final float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (60 * scale + 0.5);
        float fltHorizontalScrollCoeff=(float)(width-pixels)/(float) intMaxTop;
        float fltVerticalScrollCoeff=(float)height/(float) intMaxLeft;
        System.out.println("Final Scroll Coeff=>"+fltHorizontalScrollCoeff+"=>"+fltVerticalScrollCoeff+"<=w=>"+pixels);
        int intOddViewId=100;
        for(int i=0;i<arrobjSeats.size();i++){
            Seats objSeat=arrobjSeats.get(i);
            RelativeLayout relativeLayout=new RelativeLayout(PosBusDetailActivity.this);

            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                    pixels,pixels);

            relativeLayoutParams.leftMargin=(int) (width-(objSeat.getIntTop()*fltHorizontalScrollCoeff)-pixels);
            relativeLayoutParams.topMargin=(int) ((objSeat.getIntLeft()-(intMinLeft*(0.75)))*fltVerticalScrollCoeff);
            relativeLayoutParams.bottomMargin=10;

            ImageView imageView=new ImageView(PosBusDetailActivity.this);
            imageView.setImageResource(R.drawable.ic_airline_seat_recline_normal_black_24dp);
            imageView.setColorFilter(Color.parseColor("#FFFF00"),PorterDuff.Mode.SRC_IN);
            imageView.setPadding(dpToPx(8),dpToPx(5),dpToPx(8),dpToPx(14));

            imageView.setId(intOddViewId++);
            RelativeLayout.LayoutParams imageParams=new RelativeLayout.LayoutParams(pixels,pixels);
            imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            TextView textView=new TextView(PosBusDetailActivity.this);
            RelativeLayout.LayoutParams textViewParams=new RelativeLayout.LayoutParams(pixels, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.addRule(RelativeLayout.ALIGN_BOTTOM,imageView.getId());

            textView.setTextColor(Color.BLACK);
            textView.setText(objSeat.getStrSeatName());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
            if(objSeat.isBoolSelected()){
                imageView.setColorFilter(getResources().getColor(R.color.selected_seat),PorterDuff.Mode.SRC_IN);
            }else{
                if(objSeat.isBoolBooked()){
                    imageView.setColorFilter(getResources().getColor(R.color.booked_seat),PorterDuff.Mode.SRC_IN);
                    textView.setTextColor(ContextCompat.getColor(this, R.color.booked_seat));
                }
                else if(objSeat.getStrSeatType().equals("vip")){
                    imageView.setColorFilter(getResources().getColor(R.color.vip_seat),PorterDuff.Mode.SRC_IN);
                }else if(objSeat.getStrSeatType().equals("bclass")){
                    imageView.setColorFilter(getResources().getColor(R.color.bclass_seat),PorterDuff.Mode.SRC_IN);
                }else if(objSeat.getStrSeatType().equals("normal")){
                    imageView.setColorFilter(getResources().getColor(R.color.normal_seat),PorterDuff.Mode.SRC_IN);
                }
            }
            relativeLayout.setTag(i);
            relativeLayout.addView(imageView,imageParams);
            relativeLayout.addView(textView,textViewParams);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos=(int) view.getTag();
                    Seats objSeats=arrobjSeats.get(pos);
                    PosSelectedSeat objSelectedSeat=mapSelectedSeat.get(objSeats.getIntId());
                    if(objSelectedSeat!=null){
                        calculateSeatSelection(pos,view);
                    }else{
                        int size=mapSelectedSeat.size();
                        if(size<8){
                            calculateSeatSelection(pos,view);
                        }else{
                            Toast.makeText(PosBusDetailActivity.this, "You can select maximum 8 Seats.", Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            });
            parentLayout.addView(relativeLayout,relativeLayoutParams);
        }
        scrollView.addView(parentLayout,parentLayoutParams);
        relativeLayoutSeat.removeAllViews();
        relativeLayoutSeat=findViewById(R.id.relative_layout_seat);
        relativeLayoutSeat.addView(scrollView);
    }

    /**
     * Recolours the icon-style map built by createLayout in place. Each tile's first two children
     * are the icon and the label in either order, told apart by type; booked seats also grey the
     * label.
     */
    private void updateSeatLayout(){
        RelativeLayout relativeLayout=(RelativeLayout)((ScrollView)relativeLayoutSeat.getChildAt(0)).getChildAt(0);

        for(int i=0;i<relativeLayout.getChildCount();i++){
            RelativeLayout childRelative = (RelativeLayout)relativeLayout.getChildAt(i);
            int position = (int) childRelative.getTag();
            System.out.println("Final Position=>"+position+"<=Count=>"+childRelative.getChildCount());
            Seats objSeats=arrobjSeats.get(position);
            ImageView seatIcon=null;
            TextView textView=null;
            if(childRelative.getChildAt(0) instanceof ImageView){
                seatIcon=(ImageView)childRelative.getChildAt(0);
            }else{
                textView=(TextView)childRelative.getChildAt(0);
            }

            if(childRelative.getChildAt(1) instanceof ImageView){
                seatIcon=(ImageView)childRelative.getChildAt(1);
            }else{
                textView=(TextView)childRelative.getChildAt(1);
            }

            if(objSeats.isBoolSelected()){
                seatIcon.setColorFilter(getResources().getColor(R.color.selected_seat),PorterDuff.Mode.SRC_IN);
            }else{
                if(objSeats.isBoolBooked()){
                    seatIcon.setColorFilter(getResources().getColor(R.color.booked_seat),PorterDuff.Mode.SRC_IN);
                    textView.setTextColor(ContextCompat.getColor(this, R.color.booked_seat));
                }
                else if(objSeats.getStrSeatType().equals("vip")){
                    seatIcon.setColorFilter(getResources().getColor(R.color.vip_seat),PorterDuff.Mode.SRC_IN);
                }else if(objSeats.getStrSeatType().equals("bclass")){
                    seatIcon.setColorFilter(getResources().getColor(R.color.bclass_seat),PorterDuff.Mode.SRC_IN);
                }else if(objSeats.getStrSeatType().equals("normal")){
                    seatIcon.setColorFilter(getResources().getColor(R.color.normal_seat),PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    /**
     * Recolours every tile of the drawn map from the current arrobjSeats without rebuilding it.
     * Colours are chosen as in changeCustomViewBack, except that booked seats turn grey on every
     * part, and the same id % 5 rule picks the part. Tiles with two children or fewer, the driver
     * and door, are skipped.
     */
    private void updateCustomSeatLayout(){
        // Expects the structure createCustomSeatLayout leaves: a ScrollView as the first child,
        // whose single child holds the tiles.
        ScrollView outerLayout=(ScrollView)relativeLayoutSeat.getChildAt(0);
        RelativeLayout relativeLayout=(RelativeLayout)outerLayout.getChildAt(0);
        for(int i=0;i<relativeLayout.getChildCount();i++) {
            RelativeLayout childRelative = (RelativeLayout)relativeLayout.getChildAt(i);
            int position = (int) childRelative.getTag();
            Seats objSeats=arrobjSeats.get(position);
            String backColor = "#8c8787";
            String outerColor = "#FFFFFF";
            if (objSeats.isBoolSelected()) {
                backColor = "#a52a2a";
                outerColor = "#a52a2a";
            } else {
                if (objSeats.isBoolBooked()) {
                    backColor = "#8c8787";
                    outerColor = "#8c8787";

                }
                else if (objSeats.getStrSeatType().equals("vip")) {
                    backColor = "#ffa500"; //orange
                    outerColor = "#FFFFFF";
                } else if (objSeats.getStrSeatType().equals("bclass")) {
                    backColor = "#008000";
                    outerColor = "#FFFFFF";

                } else if (objSeats.getStrSeatType().equals("normal")) {
                    backColor = "#396bfb";
                    outerColor = "#FFFFFF";
                }
            }
            if(childRelative.getChildCount()>2){
                for (int j = 0; j < childRelative.getChildCount(); j++) {
                    int intChildId=(childRelative.getChildAt(j)).getId();
                    switch (intChildId%5){
                        case 0:
                            childRelative.getChildAt(j).getBackground().setColorFilter(Color.parseColor(outerColor), PorterDuff.Mode.MULTIPLY);
                            break;
                        case 1:
                            break;
                        case 2:
                        case 3:
                        case 4:
                            childRelative.getChildAt(j).getBackground().setColorFilter(Color.parseColor(backColor), PorterDuff.Mode.MULTIPLY);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Converts density-independent pixels to pixels through TypedValue, truncating: 8dp at density
     * 2.625 gives 21.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,displayMetrics);
        float logicalDensity = displayMetrics.density;
        return px;
    }

    /**
     * Multiplies the value by screen density and rounds half up: 100 at density 2 gives 200.
     */
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int dp = (int) ((px * displayMetrics.density) + 0.5);
        return dp;
    }

    /**
     * Takes a View so it can serve as a click handler, and runs the normal back handling.
     */
    public void backToPreviousPage(View view) {
        onBackPressed();
    }
    public void goToDashboard(View view) {
        Intent intent=new Intent(this,PosDashboardActivity.class);
        // NEW_TASK with CLEAR_TASK empties the current task, so the dashboard becomes its only
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * Fetches print permissions and stores them as two booleans in preferences:
     * duplicate_print_flag and parcel_duplicate_print_flag, each true when its count from the
     * server is above zero.
     */
    private  class UpdatePrintPermission extends AsyncTask<Void ,Void , Void >
    {

        @Override
        protected Void doInBackground(Void... voids) {
            PosCallApi service= RetrofitClient.getClient().create(PosCallApi.class);
            Call<ResponseBody> call=service.fetchPrintPermissionPos(objSharedPreferences.getString("api_token",""));
            // doInBackground only queues the request. enqueue returns at once and Retrofit runs
            // the call itself, delivering callbacks on Android's main thread, so the task ends
            // before any response arrives.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    String strResponse = null;
                    try {
                        strResponse = Constant.getParseResponse(PosBusDetailActivity.this, response);
                        JSONObject objMain = new JSONObject(strResponse);

                        // A missing key throws JSONException, caught below, and any flag not yet
                        // written keeps its earlier value.
                        int duplicate_ticket_print = objMain.getInt("duplicate_ticket_print");
                        if(duplicate_ticket_print > 0){
                            // commit writes synchronously, so the flag is stored before the next
                            // statement runs.
                            objSharedPreferences.edit().putBoolean("duplicate_print_flag",true).commit();
                        }else {
                            objSharedPreferences.edit().putBoolean("duplicate_print_flag",false).commit();
                        }

                        int duplicate_parcel_print = objMain.getInt("duplicate_parcel_print");
                        if(duplicate_parcel_print > 0){
                            objSharedPreferences.edit().putBoolean("parcel_duplicate_print_flag",true).commit();
                        }
                        else
                        {
                            objSharedPreferences.edit().putBoolean("parcel_duplicate_print_flag",false).commit();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // On failure the previously stored flags stay as they were.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });


            return null;
        }
    }
}
