/*
 * Shows a sales report with two pie charts (ticket counts and parcel counts) and six money totals,
 * filtered by date range, currency and an optional city. onCreate loads the company currency and
 * the currency list from shared preferences and calls init to draw empty charts. It then calls
 * fetchCityAndRegion, which fills the city list and, whether it succeeds or fails, goes on to
 * fetchReport. fetchReport posts the filter fields as JSON, rebuilds the chart entries and totals
 * from the reply, and calls init again to redraw. The filter dialog writes into those same fields,
 * and boolApiCalled stops it from opening while a request is still running.
 */
package com.dorrito.pos.office.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.MyValueFormatter;
import com.dorrito.pos.office.util.RetrofitClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportDashboardActivity extends AppCompatActivity {

    private SharedPreferences objSharedPreferences;

    private RelativeLayout progressBarCenter;

    /**
     * One chart is for tickets and one for parcels. init gives each a new PieData every time it
     * runs.
     */
    private PieChart ticketChart;
    private PieChart parcelChart;

    private PieData ticketData;
    private PieData parcelData;

    /**
     * fetchReport replaces these lists with new empty ones before each request, and its reply
     * handler fills them. init reads whichever list is current when it builds the data sets.
     */
    private List<PieEntry> ticketEntries;
    private List<PieEntry> parcelEntries;

    private ArrayList<Common> arrobjCurrency;

    private Calendar objCalendar;

    private TextView txtFOCAmount;
    private TextView txtDiscountAmount;
    private TextView txtCashAmount;
    private TextView txtMpesaAmount;
    private TextView txtCorporateAmount;
    private TextView txtCODAmount;

    /**
     * The totals start at zero, so the first init shows zero amounts. fltCODAmount has no
     * initializer, but as a float field it also starts at 0.
     */
    private float fltFOCAmount = 0;
    private float fltDiscountAmount = 0;
    private float fltMpesaAmount = 0;
    private float fltCashAmount = 0;
    private float fltCorporateAmount = 0;
    private float fltCODAmount;

    /**
     * Comes from "company_currency_id" in preferences, or 0 if that key is absent. It is sent as
     * currencyId and only changes when Ok is pressed in the filter dialog.
     */
    private int intSelectedCurrencyId;

    /**
     * Set to the code of the currency entry whose id matches intSelectedCurrencyId. If no entry
     * matches, it stays unset.
     */
    private String strCurrencyTitle;

    /**
     * Both dates use the yyyy-MM-dd form and start as today in onCreate. The date pickers
     * overwrite them, and fetchReport sends them as start and end.
     */
    private String strFromDate = "";
    private String strToDate = "";

    private int intCount;

    /**
     * Stays null until fetchCityAndRegion parses a reply; openDialog swaps in an empty list if it
     * is still null.
     */
    private ArrayList<Common> arrobjCities;

    /**
     * Empty when no city is chosen. It is sent as cityId exactly as stored, the empty string
     * included.
     */
    private String strCityId = "";
    private String strCityName = "";

    /**
     * Set to true when a city or report request starts and back to false when the report reply is
     * handled. While it is true, openFilterDialog refuses to open the dialog.
     */
    private boolean boolApiCalled = false;

    /**
     * A value of -1 means no city is picked. The only thing that reads it is openDialog, to decide
     * whether to put strCityName back into the city field.
     */
    private int intCitySelectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_dashboard);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

        progressBarCenter = findViewById(R.id.progress_bar_center);

        ticketChart = findViewById(R.id.ticket_sales_pie_chart);
        parcelChart = findViewById(R.id.consignment_sales_pie_chart);

        txtCashAmount = findViewById(R.id.txt_cash_amount);
        txtFOCAmount = findViewById(R.id.txt_foc_amount);
        txtDiscountAmount = findViewById(R.id.txt_discount_amount);
        txtMpesaAmount = findViewById(R.id.txt_mpesa_amount);
        txtCorporateAmount = findViewById(R.id.txt_corporate_amount);
        txtCODAmount = findViewById(R.id.txt_cod_amount);

        objCalendar = Calendar.getInstance();

        // Used once here to set both range ends to today's date, so the first report covers a
        // single day.
        SimpleDateFormat objDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        strFromDate = objDateFormat.format(new Date());
        strToDate = objDateFormat.format(new Date());

        try {

            // The currency list is created before parsing starts. If "currency_detail" is missing,
            // new JSONArray("") throws, and the list stays empty instead of null, which the dialog
            // spinner needs.
            intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id", 0);

            arrobjCurrency = new ArrayList<>();

            JSONArray  jsonArrayCurrency=new JSONArray(objSharedPreferences.getString("currency_detail",""));

            for (int intCurrencyCount = 0; intCurrencyCount < jsonArrayCurrency.length(); intCurrencyCount++) {

                Common objCommon = new Common();
                objCommon.setIntId(jsonArrayCurrency.getJSONObject(intCurrencyCount).getInt("id"));
                objCommon.setStrName(jsonArrayCurrency.getJSONObject(intCurrencyCount).getString("code"));

                // Picks the display code of the saved currency. The init call below appends that
                // code to every amount.
                if(jsonArrayCurrency.getJSONObject(intCurrencyCount).getInt("id") == intSelectedCurrencyId) {

                    strCurrencyTitle = jsonArrayCurrency.getJSONObject(intCurrencyCount).getString("code");
                }

                arrobjCurrency.add(objCommon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These must exist before init, because init calls size() on both lists to choose the
        // chart center text.
        ticketEntries = new ArrayList<>();
        parcelEntries = new ArrayList<>();

        // init runs before any data has arrived, so it shows zero totals and "No data available"
        // until fetchReport redraws.
        init();
        fetchCityAndRegion();
    }

    private void fetchCityAndRegion() {

        // Blocks the filter dialog for the whole chain, because fetchReport only clears the flag
        // after the report reply arrives.
        boolApiCalled = true;

        showProgressBar();

        CallApi callApi = RetrofitClient.getClient().create(CallApi.class);

        Call<ResponseBody> callGetCityAndRegion = callApi.getCityAndRegion(Constant.getApiHeader(this));

        callGetCityAndRegion.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                String strResult = Constant.getParseResponse(ReportDashboardActivity.this, response);

                try {

                    JSONObject objJsonResult = new JSONObject(strResult);

                    // The list is created before the arrays are read. If a parse error happens
                    // partway through the loop, the cities added so far are kept.
                    arrobjCities = new ArrayList<>();

                    // The region list is required in the response but not used here
                    objJsonResult.getJSONArray("regionList");
                    JSONArray jsonArrayCityList = objJsonResult.getJSONArray("cityList");

                    for (int intCityCount = 0; intCityCount < jsonArrayCityList.length(); intCityCount++) {

                            Common objCity = new Common();

                            objCity.setIntId(jsonArrayCityList.getJSONObject(intCityCount).getInt("id"));
                            objCity.setStrName(jsonArrayCityList.getJSONObject(intCityCount).getString("name"));

                            arrobjCities.add(objCity);
                    }

                    // The report is fetched on both the success path and the JSON error path. The
                    // city list only affects the dialog, so a failure here does not stop the
                    // report.
                    hideProgressBar();
                    fetchReport();

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                    fetchReport();
                }

            }

            // On a network failure arrobjCities is still null, and the report is requested anyway
            // with no city filter.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                hideProgressBar();
                fetchReport();

                Toast.makeText(ReportDashboardActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();

            }
        });

    }

    private void init() {

        // Each amount is passed to Constant.getFormattedAmount as String.valueOf of the float (for
        // example, 1500 becomes "1500.0"), and the currency code is added after it.
        txtFOCAmount.setText(Constant.getFormattedAmount(String.valueOf(fltFOCAmount)) + " " + strCurrencyTitle);
        txtDiscountAmount.setText(Constant.getFormattedAmount(String.valueOf(fltDiscountAmount)) + " " + strCurrencyTitle);
        txtCashAmount.setText(Constant.getFormattedAmount(String.valueOf(fltCashAmount)) + " " + strCurrencyTitle);
        txtMpesaAmount.setText(Constant.getFormattedAmount(String.valueOf(fltMpesaAmount)) + " " + strCurrencyTitle);
        txtCorporateAmount.setText(Constant.getFormattedAmount(String.valueOf(fltCorporateAmount)) + " " + strCurrencyTitle);
        txtCODAmount.setText(Constant.getFormattedAmount(String.valueOf(fltCODAmount)) + " " + strCurrencyTitle);

        // There are five colors, which matches the largest possible number of slices: up to five
        // parcel entries and three ticket entries. No slice in a chart shares a color with
        // another.
        ArrayList<Integer> arrLstAppColors = new ArrayList<>();

        arrLstAppColors.add(Color.parseColor("#FBD28C"));
        arrLstAppColors.add(Color.parseColor("#BFEF8B"));
        arrLstAppColors.add(Color.parseColor("#FEF28C"));
        arrLstAppColors.add(Color.parseColor("#8CEAFC"));
        arrLstAppColors.add(Color.parseColor("#EA8CFC"));

        // The center label shows "Tickets" only when at least one positive count was added. An
        // empty list gets the orange "No data available" label instead.
        if(ticketEntries.size() > 0) {

            ticketChart.setCenterText("Tickets");
            ticketChart.setCenterTextColor(getResources().getColor(R.color.colorPrimary));

        } else {

            ticketChart.setCenterText("No data available");
            ticketChart.setCenterTextColor(Color.parseColor("#FFA500"));
        }

        ticketChart.setDrawCenterText(true);
        ticketChart.setEntryLabelColor(Color.BLACK);
        ticketChart.getLegend().setEnabled(false);
        ticketChart.getDescription().setEnabled(false);
        ticketChart.setNoDataText("No data available");

        if(parcelEntries.size() > 0) {

            parcelChart.setCenterText("Parcel");
            parcelChart.setCenterTextColor(getResources().getColor(R.color.colorPrimary));

        } else {

            parcelChart.setCenterText("No data available");
            parcelChart.setCenterTextColor(Color.parseColor("#FFA500"));
        }

        parcelChart.setDrawCenterText(true);
        parcelChart.setEntryLabelColor(Color.BLACK);
        parcelChart.getLegend().setEnabled(false);
        parcelChart.getDescription().setEnabled(false);
        parcelChart.setNoDataText("No data available");

        // The label is empty because the legend is turned off above. The value text is drawn in
        // black at size 15 through MyValueFormatter.
        PieDataSet ticketDataSet = new PieDataSet(ticketEntries, "");
        ticketDataSet.setColors(arrLstAppColors);

        ArrayList<Integer> arrLstTextColor = new ArrayList<>();

        arrLstTextColor.add(Color.BLACK);

        ticketDataSet.setValueTextSize(15);

        MyValueFormatter objMyValueFormatter = new MyValueFormatter();

        ticketDataSet.setValueFormatter(objMyValueFormatter);
        ticketDataSet.setValueTextColor(Color.BLACK);

        PieDataSet parcelDataSet = new PieDataSet(parcelEntries, "");
        parcelDataSet.setColors(arrLstAppColors);

        ArrayList<Integer> parcelDataArrLstTextColor = new ArrayList<>();

        parcelDataArrLstTextColor.add(Color.BLACK);

        parcelDataSet.setValueTextSize(15);
        parcelDataSet.setValueFormatter(new MyValueFormatter());
        parcelDataSet.setValueTextColor(Color.BLACK);

        // Every init call replaces the charts' data objects, so nothing from an earlier reply is
        // left in the charts.
        ticketData = new PieData(ticketDataSet);
        ticketChart.setData(ticketData);

        parcelData = new PieData(parcelDataSet);
        parcelChart.setData(parcelData);

        // Each redraw replays the two-second vertical animation, including the redraws that follow
        // every report reply.
        ticketChart.animateY(2000);
        ticketChart.invalidate();

        parcelChart.animateY(2000);
        parcelChart.invalidate();
    }

    private void fetchReport() {

        // The lists are replaced now, but init is not called until the reply comes in. Until then
        // the charts keep drawing their previous data sets, which still hold the old lists.
        ticketEntries = new ArrayList<>();
        parcelEntries = new ArrayList<>();

        showProgressBar();

        try {

            // The body holds four keys. For example, with no city chosen and currency 3, it
            // carries currencyId 3 and cityId "" together with the two yyyy-MM-dd dates.
            JSONObject objFinalPrams = new JSONObject();
            objFinalPrams.put("start", strFromDate);
            objFinalPrams.put("end", strToDate);
            objFinalPrams.put("currencyId",intSelectedCurrencyId);
            objFinalPrams.put("cityId", strCityId);

            System.out.println("Final Prams=>"+objFinalPrams.toString());

            CallApi callApi = RetrofitClient.getClient().create(CallApi.class);

            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json"), objFinalPrams.toString());

            Call<ResponseBody> callUserStatus = callApi.getAllReport(Constant.getApiHeader(this), body);

            callUserStatus.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {

                        String strResult = Constant.getParseResponse(ReportDashboardActivity.this, response);

                        JSONObject objJsonResult = new JSONObject(strResult);

                        JSONObject objTicketDetail = objJsonResult.getJSONObject("ticketData");
                        JSONObject objParcelDetail = objJsonResult.getJSONObject("parcelData");
                        JSONObject objReconsiliation = objJsonResult.getJSONObject("reconcilation");

                        // Only counts above zero become slices, so a chart never gets an empty
                        // slice. For example, booked 12, cancelled 0 and reserved 3 give two
                        // slices, "Total" 12 and "Reserved" 3. If all three counts are zero, the
                        // chart shows "No data available".
                        if(objTicketDetail.getInt("totalTicketBooking") > 0) {

                            ticketEntries.add(new PieEntry(objTicketDetail.getInt("totalTicketBooking"), "Total"));
                        }

                        if(objTicketDetail.getInt("totalTicketCancelled") > 0) {

                            ticketEntries.add(new PieEntry(objTicketDetail.getInt("totalTicketCancelled"), "Cancelled"));
                        }

                        if(objTicketDetail.getInt("totalTicketReservation") > 0) {

                            ticketEntries.add(new PieEntry(objTicketDetail.getInt("totalTicketReservation"), "Reserved"));
                        }

                        if(objParcelDetail.getInt("totalParcel") > 0) {

                            parcelEntries.add(new PieEntry(objParcelDetail.getInt("totalParcel"), "Total"));
                        }

                        if(objParcelDetail.getInt("totalParcelCollected") > 0) {

                            parcelEntries.add(new PieEntry(objParcelDetail.getInt("totalParcelCollected"), "Collected"));

                        }

                        if(objParcelDetail.getInt("totalParcelDispatched") > 0) {

                            parcelEntries.add(new PieEntry(objParcelDetail.getInt("totalParcelDispatched"), "Dispatched"));
                        }

                        if(objParcelDetail.getInt("totalParcelDelivered") > 0) {

                            parcelEntries.add(new PieEntry(objParcelDetail.getInt("totalParcelDelivered"), "Delivered"));
                        }

                        if(objParcelDetail.getInt("totalParcelCancelled") > 0) {

                            parcelEntries.add(new PieEntry(objParcelDetail.getInt("totalParcelCancelled"), "Cancelled"));
                        }

                        System.out.println("Final==>"+ticketEntries.size()+"==>"+parcelEntries.size());

                        // The six totals are read as strings and converted with Float.parseFloat.
                        // The totals and the entry lists are both in place before the init call
                        // below redraws them.
                        fltFOCAmount = Float.parseFloat(objReconsiliation.getString("totalFoc"));
                        fltDiscountAmount = Float.parseFloat(objReconsiliation.getString("totalDiscount"));
                        fltCashAmount = Float.parseFloat(objReconsiliation.getString("totalCash"));
                        fltMpesaAmount = Float.parseFloat(objReconsiliation.getString("totalMpesa"));
                        fltCorporateAmount = Float.parseFloat(objReconsiliation.getString("totalCorporate"));
                        fltCODAmount = Float.parseFloat(objReconsiliation.getString("totalCod"));

                        init();

                        boolApiCalled = false;

                        hideProgressBar();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        boolApiCalled = false;
                        hideProgressBar();
                    }
                }

                // init redraws using the lists that were just emptied, so both charts switch to
                // "No data available". The totals keep the values from the last successful reply.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    hideProgressBar();

                    init();

                    boolApiCalled = false;

                    Toast.makeText(ReportDashboardActivity.this, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    public void openFilterDialog(View v){

        // Stops a second request from starting while the city or report call is still in progress.
        if(boolApiCalled) {

            Toast.makeText(ReportDashboardActivity.this, "Already processing your request.\nPlease wait...", Toast.LENGTH_SHORT).show();

        } else {

            openDialog();
        }
    }

    private void openDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ReportDashboardActivity.this);
        builder.setTitle("Filter Options");
        // The dialog cannot be dismissed by touching outside it, so it closes only through Ok or
        // Cancel.
        builder.setCancelable(false);

        View filterView = getLayoutInflater().inflate(R.layout.dashboard_filter_dialog, null);

        Spinner spinnerCurrency = filterView.findViewById(R.id.spinner_currency_dialog);
        AutoCompleteTextView autoCompleteTextviewCity = filterView.findViewById(R.id.autocomplete_textview_city);
        ImageView imgCancel = filterView.findViewById(R.id.img_clear_city);
        TextView txtFromDate = filterView.findViewById(R.id.txt_from_date);
        TextView txtToDate = filterView.findViewById(R.id.txt_to_date);
        RelativeLayout relativeLayoutFromDate = filterView.findViewById(R.id.relative_layout_from_date);
        RelativeLayout relativeLayoutToDate = filterView.findViewById(R.id.relative_layout_to_date);

        builder.setView(filterView);

        // Both dates are always set in onCreate and by the pickers, so the dashed placeholder only
        // shows if a date string is empty.
        if(strFromDate.length() > 0) txtFromDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
        else txtFromDate.setText("--/--/----");

        if(strToDate.length() > 0) txtToDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strToDate));
        else txtToDate.setText("--/--/----");

        ArrayAdapter<Common> objCurrencyAdapter = new ArrayAdapter<>(ReportDashboardActivity.this,
                android.R.layout.simple_spinner_item, arrobjCurrency);

        objCurrencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(objCurrencyAdapter);

        // Selects the spinner row whose id matches the current currency. If no row matches, the
        // spinner keeps its default selection.
        for (int intCurrencyCount = 0; intCurrencyCount < arrobjCurrency.size(); intCurrencyCount++) {

            if(arrobjCurrency.get(intCurrencyCount).getIntId() == intSelectedCurrencyId){

                spinnerCurrency.setSelection(intCurrencyCount);
            }
        }

        intCount = 1;

        // Guards against a city fetch that failed and left the list null, so the adapter always
        // gets a list.
        if(arrobjCities == null || arrobjCities.size() == 0) arrobjCities = new ArrayList<>();

        ArrayAdapter<Common> objCityAdapter = new ArrayAdapter<>(ReportDashboardActivity.this,
                android.R.layout.simple_list_item_1, arrobjCities);

        autoCompleteTextviewCity.setAdapter(objCityAdapter);

        // When the dialog reopens, it shows the city picked last time, along with its clear
        // button.
        if(intCitySelectedPosition >= 0) {

            imgCancel.setVisibility(View.VISIBLE);
            autoCompleteTextviewCity.setText(strCityName);
        }

        relativeLayoutFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens on the current from-date when one is set, and on today if the
                // string cannot be parsed. The new Calendar is stored in objCalendar, which the
                // to-date handler reuses.
                objCalendar = Calendar.getInstance();

                if(strFromDate.length() > 0) {

                    try {

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date strDate = sdf.parse(strFromDate);
                        objCalendar.setTime(strDate);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                DatePickerDialog.OnDateSetListener objDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        objCalendar.set(Calendar.YEAR, year);
                        objCalendar.set(Calendar.MONTH, monthOfYear);
                        objCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                        // Picking a from-date leaves strToDate unchanged, so the to-date can end
                        // up earlier than the from-date. The Ok check sends both dates to
                        // Constant.getDays.
                        strFromDate = sdf.format(objCalendar.getTime());

                        txtFromDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
                    }
                };

                new DatePickerDialog(ReportDashboardActivity.this, objDateSetListener, objCalendar
                        .get(Calendar.YEAR), objCalendar.get(Calendar.MONTH),
                        objCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        relativeLayoutToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(strFromDate.length() > 0) {

                    // Splits yyyy-MM-dd into year, month and day and subtracts 1 from the month,
                    // because Calendar.MONTH counts from zero. For example, month "03" becomes 2.
                    objCalendar.set(Calendar.YEAR, Integer.parseInt(strFromDate.split("-")[0]));
                    objCalendar.set(Calendar.MONTH, Integer.parseInt(strFromDate.split("-")[1]) - 1);
                    objCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strFromDate.split("-")[2]));

                    DatePickerDialog.OnDateSetListener objDateSetListener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            objCalendar.set(Calendar.YEAR, year);
                            objCalendar.set(Calendar.MONTH, monthOfYear);
                            objCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                            strToDate = sdf.format(objCalendar.getTime());

                            txtToDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", strToDate));
                        }
                    };

                    DatePickerDialog datePickerDialog = new DatePickerDialog(ReportDashboardActivity.this, objDateSetListener, objCalendar
                            .get(Calendar.YEAR), objCalendar.get(Calendar.MONTH),
                            objCalendar.get(Calendar.DAY_OF_MONTH));

                    // Prevents picking a to-date earlier than the current from-date. The minimum
                    // comes from objCalendar as it was set just above.
                    datePickerDialog.getDatePicker().setMinDate(objCalendar.getTimeInMillis());

                    datePickerDialog.show();

                } else {

                    Toast.makeText(ReportDashboardActivity.this, "Select From Date", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Only picking an item from the suggestions changes the city filter. Typing text without
        // picking leaves strCityId as it was. The adapter's getItem returns an item from the
        // filtered list, so the position lines up with what the user tapped.
        autoCompleteTextviewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                strCityId = String.valueOf((objCityAdapter.getItem(position)).getIntId());

                intCitySelectedPosition = position;

                strCityName = (objCityAdapter.getItem(position)).getStrName();

                imgCancel.setVisibility(View.VISIBLE);

                System.out.println("Final City==>"+position);
            }
        });

        // Clears all three city fields, so the next report is sent with an empty cityId.
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                strCityId = "";

                intCitySelectedPosition = -1;

                strCityName = "";

                autoCompleteTextviewCity.setText("");

                imgCancel.setVisibility(View.GONE);
            }
        });

        // The listener is null here and is replaced after show. That stops a failed range check
        // from closing the dialog automatically, and getButton returns a button only after the
        // dialog has been shown.
        builder.setPositiveButton("Ok", null);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When Constant.getDays rejects the range, the dialog stays open and shows a
                // toast, and no request is sent.
                if(Constant.getDays(strFromDate, strToDate)) {

                    // The flag is set before the request starts, so the dialog cannot be reopened
                    // until fetchReport's reply handler clears it.
                    boolApiCalled = true;

                    Constant.hideSoftKeyboard(ReportDashboardActivity.this);

                    // Currency is the only filter read from the dialog on Ok. Dates and city are
                    // written into the fields as soon as they are picked, so those choices stay in
                    // effect even after Cancel and are sent with the next fetchReport. With no
                    // currency listed, the position is -1 and the current currency is kept.
                    if (spinnerCurrency.getSelectedItemPosition() >= 0) {
                        intSelectedCurrencyId = arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getIntId();
                        strCurrencyTitle = arrobjCurrency.get(spinnerCurrency.getSelectedItemPosition()).getStrName();
                    }

                    fetchReport();

                    dialog.cancel();

                } else {

                    Toast.makeText(ReportDashboardActivity.this, "You can view maximum 4 days user status report.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Both back paths end in finish, so leaving this screen closes the activity.
     */
    public void backToPreviousPage(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
