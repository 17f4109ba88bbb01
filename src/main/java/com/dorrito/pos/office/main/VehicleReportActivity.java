/*
 * Shows a per-bus collection report for one day. On creation it reads the saved company currency
 * and the currency list from shared preferences, loads the bus list from the server, then requests
 * the report for the current date, bus filter and currency. The report request runs whether the
 * bus list loads or fails. The report entries become VehicleReport rows, and updateUI either binds
 * them under a header or shows the no-data text. A filter dialog changes the date, bus and
 * currency, and Ok refetches. The boolApiCalled flag blocks the dialog from opening until the
 * report request's callback clears it.
 */
package com.dorrito.pos.office.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.VehicleReportAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.model.Common;
import com.dorrito.pos.office.model.VehicleReport;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.text.ParseException;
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

public class VehicleReportActivity extends AppCompatActivity {

    /**
     * Centered overlay that showProgressBar and hideProgressBar toggle around each network call.
     */
    private RelativeLayout progressBarCenter;
    private TextView txtCurrency, txtDate, txtNoData;
    private ListView listViewVehicleReport;
    private LinearLayout linearLayoutHeader;
    /**
     * Backs the date picker; it is recreated on each tap of the date row and moved to the current
     * strFromDate.
     */
    private Calendar objCalendar;
    /**
     * strFromDate holds the report date as yyyy-MM-dd, both for the startDate request field and
     * for parsing back into the picker; strCurrencyTitle is the currency code shown in the header
     * and handed to the list adapter.
     */
    private String strFromDate, strCurrencyTitle;
    private SharedPreferences objSharedPreferences;
    /**
     * arrobjBuses comes from the busList response and feeds the bus autocomplete; arrobjCurrency
     * comes from preferences, and its index order matches the currency spinner positions.
     */
    private ArrayList<Common> arrobjBuses, arrobjCurrency;
    private ArrayList<VehicleReport> arrobjVehicleReports;
    private VehicleReportAdapter objVehicleReportAdapter;
    private ArrayAdapter<Common> objBusAdapter;
    /**
     * Sent as currencyId; it starts from the company_currency_id preference (0 when absent) and is
     * replaced by the spinner choice on Ok.
     */
    private int intSelectedCurrencyId;
    private String strResult = "{ \"vehicleCollections\": [{ \"busRegNo\": \"KCQ 170L\", \"totalTicket\": 52, \"totalSale\": 71600, \"totalParcel\": 780, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KCJ 384V\", \"totalTicket\": 79, \"totalSale\": 108600, \"totalParcel\": 1200, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KCA 767M\", \"totalTicket\": 78, \"totalSale\": 111800, \"totalParcel\": 1310, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KCK 143C\", \"totalTicket\": 39, \"totalSale\": 71600, \"totalParcel\": 308, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KCJ 822A\", \"totalTicket\": 38, \"totalSale\": 70400, \"totalParcel\": 424, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KCF 882V\", \"totalTicket\": 33, \"totalSale\": 58000, \"totalParcel\": 447, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KBS 036W\", \"totalTicket\": 38, \"totalSale\": 47600, \"totalParcel\": 456, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KBK 900D\", \"totalTicket\": 40, \"totalSale\": 50400, \"totalParcel\": 568, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KCQ 171L\", \"totalTicket\": 54, \"totalSale\": 69800, \"totalParcel\": 869, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KCD 500E\", \"totalTicket\": 38, \"totalSale\": 53400, \"totalParcel\": 799, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KCJ 386V\", \"totalTicket\": 75, \"totalSale\": 102000, \"totalParcel\": 1022, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KBZ 975P\", \"totalTicket\": 37, \"totalSale\": 67600, \"totalParcel\": 989, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KCB 115A\", \"totalTicket\": 76, \"totalSale\": 109600, \"totalParcel\": 1301, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"UAZ 995X\", \"totalTicket\": 39, \"totalSale\": 92000, \"totalParcel\": 979, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KCJ 044A\", \"totalTicket\": 38, \"totalSale\": 64000, \"totalParcel\": 333, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KCD 510E\", \"totalTicket\": 37, \"totalSale\": 44600, \"totalParcel\": 934, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KBW 003D\", \"totalTicket\": 38, \"totalSale\": 39000, \"totalParcel\": 312, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KBZ 501L\", \"totalTicket\": 39, \"totalSale\": 65100, \"totalParcel\": 979, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KBS 004W\", \"totalTicket\": 33, \"totalSale\": 43200, \"totalParcel\": 337, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KCK 142C\", \"totalTicket\": 37, \"totalSale\": 70400, \"totalParcel\": 327, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KCJ 043A\", \"totalTicket\": 39, \"totalSale\": 65600, \"totalParcel\": 402, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KCB 450R\", \"totalTicket\": 35, \"totalSale\": 47600, \"totalParcel\": 989, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KBT 110D\", \"totalTicket\": 38, \"totalSale\": 43200, \"totalParcel\": 705, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KCB 102A\", \"totalTicket\": 34, \"totalSale\": 23600, \"totalParcel\": 989, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KCB 320Q\", \"totalTicket\": 38, \"totalSale\": 56400, \"totalParcel\": 979, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KCF 881V\", \"totalTicket\": 39, \"totalSale\": 18000, \"totalParcel\": 799, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"UAZ 128R\", \"totalTicket\": 7, \"totalSale\": 8600, \"totalParcel\": 950, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"UAV 089F\", \"totalTicket\": 44, \"totalSale\": 52400, \"totalParcel\": 344, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"UBB 649V\", \"totalTicket\": 25, \"totalSale\": 64000, \"totalParcel\": 965, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KBR 004B\", \"totalTicket\": 38, \"totalSale\": 49200, \"totalParcel\": 787, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KBW 002D\", \"totalTicket\": 39, \"totalSale\": 52400, \"totalParcel\": 312, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KCF 660Z\", \"totalTicket\": 40, \"totalSale\": 82000, \"totalParcel\": 167, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 }, { \"busRegNo\": \"KBX 070S\", \"totalTicket\": 40, \"totalSale\": 46000, \"totalParcel\": 989, \"parcelSales\": 0, \"collectedAmount\": 0, \"forwardedAmount\": 0 } ] }";
    /**
     * strBusId is the chosen bus's numeric id as text, sent under the busRegNo key, or an empty
     * string when no bus is chosen; strBusName refills the autocomplete when the dialog reopens.
     */
    private String strBusId = "", strBusName = "";
    /**
     * -1 means no bus is chosen; any value of 0 or more makes the dialog restore strBusName and
     * show the clear icon.
     */
    private int intBusSelectedPosition = -1;
    /**
     * Set true at the start of fetchBuses and fetchReport, and false only in fetchReport's
     * callbacks, so it spans the whole chained load; openFilterDialog refuses to open while it is
     * true.
     */
    private boolean boolApiCalled = Boolean.FALSE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_report);

        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        txtCurrency = findViewById(R.id.txt_currency_code);
        txtDate = findViewById(R.id.txt_date);
        txtNoData = findViewById(R.id.txt_no_data_vehicle_report);
        listViewVehicleReport = findViewById(R.id.listview_vehicle_report);
        linearLayoutHeader = findViewById(R.id.linear_layout_vehicle_report_header);
        objCalendar = Calendar.getInstance();
        // Defaults the report date to today in the same pattern used for the request body and for
        // parsing in the date picker.
        strFromDate = new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date());
        arrobjVehicleReports = new ArrayList<>();
        arrobjBuses = new ArrayList<>();

        // If currency_detail is missing, getString returns an empty string and new JSONArray
        // throws, so arrobjCurrency stays empty and strCurrencyTitle stays null. A bad entry stops
        // the loop and keeps only the entries already added.
        try {
            intSelectedCurrencyId = objSharedPreferences.getInt("company_currency_id", 0);
            arrobjCurrency = new ArrayList<>();
            JSONArray arrCurrencies = new JSONArray(objSharedPreferences.getString("currency_detail", ""));

            for (int i = 0; i < arrCurrencies.length(); i++) {
                Common objCommon = new Common();
                objCommon.setIntId(arrCurrencies.getJSONObject(i).getInt("id"));
                objCommon.setStrName(arrCurrencies.getJSONObject(i).getString("code"));

                // The header title is the code of the entry whose id equals the saved id; for
                // example, saved id 2 with entries (1, A) and (2, B) gives "B".
                if (arrCurrencies.getJSONObject(i).getInt("id") == intSelectedCurrencyId) {
                    strCurrencyTitle = arrCurrencies.getJSONObject(i).getString("code");
                }

                arrobjCurrency.add(objCommon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        txtCurrency.setText("Currency: " + strCurrencyTitle);
        txtDate.setText("Date: " + Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
        // The first report load waits on this call, because fetchBuses calls fetchReport from each
        // of its outcomes.
        fetchBuses();
    }

    /**
     * Loads id and name pairs for the bus autocomplete. Afterwards it calls fetchReport on
     * success, on a parse error and on a network failure, so the report still loads when the bus
     * list cannot.
     */
    private void fetchBuses() {
        boolApiCalled = Boolean.TRUE;
        showProgressBar();
        CallApi callApi = RetrofitClient.getClient().create(CallApi.class);
        Call<ResponseBody> call = callApi.getBuses(Constant.getApiHeader(VehicleReportActivity.this));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResult = Constant.getParseResponse(VehicleReportActivity.this, response);

                try {
                    // Expects an object with a busList array whose entries carry id and name.
                    JSONObject jsonObject = new JSONObject(strResult);
                    // A fresh list is assigned before parsing, so a parse error midway leaves only
                    // the buses read so far; openDialog builds its adapter from this field.
                    arrobjBuses = new ArrayList<>();
                    JSONArray busArray = jsonObject.getJSONArray("busList");

                    for (int i = 0; i < busArray.length(); i++) {
                        Common objCommon = new Common();
                        objCommon.setIntId(busArray.getJSONObject(i).getInt("id"));
                        objCommon.setStrName(busArray.getJSONObject(i).getString("name"));
                        arrobjBuses.add(objCommon);
                    }

                    // openDialog builds a new adapter from arrobjBuses before use, and its item
                    // click reads from whichever adapter is current.
                    objBusAdapter = new ArrayAdapter<>
                            (VehicleReportActivity.this, android.R.layout.simple_list_item_1, arrobjBuses);
                    hideProgressBar();
                    fetchReport();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                    fetchReport();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressBar();
                Toast.makeText(VehicleReportActivity.this, "Something went wrong. Please try " +
                        "again later", Toast.LENGTH_SHORT).show();
                fetchReport();
            }
        });
    }

    /**
     * Posts the filter as a JSON body and rebuilds the report list from the vehicleCollections
     * array. Every callback path clears boolApiCalled, hides the progress overlay and calls
     * updateUI.
     */
    private void fetchReport() {
        showProgressBar();
        boolApiCalled = Boolean.TRUE;

        try {
            // With no bus chosen and no saved currency, the body is startDate set to strFromDate,
            // busRegNo as an empty string and currencyId 0.
            JSONObject jsonObject = new JSONObject()
                    .put("startDate", strFromDate)
                    .put("busRegNo", strBusId)
                    .put("currencyId", intSelectedCurrencyId);

            System.out.println("Final response=>" + jsonObject.toString());
            CallApi callApi = RetrofitClient.getClient().create(CallApi.class);
            // Wraps the JSON text in a body typed application/json for the Retrofit call.
            RequestBody objRequestBody = RequestBody.create(MediaType
                    .parse("application/json"), jsonObject.toString());
            Call<ResponseBody> call = callApi.getVehicleCollectionReport(Constant
                    .getApiHeader(VehicleReportActivity.this), objRequestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // The flag is cleared before parsing, so a malformed response still leaves
                        // the filter dialog usable.
                        boolApiCalled = Boolean.FALSE;
                        hideProgressBar();

                        String strResult = Constant.getParseResponse(VehicleReportActivity.this, response);

                        // A new list per response keeps rows from an earlier filter out of the new
                        // result.
                        arrobjVehicleReports = new ArrayList<>();
                        JSONObject objResult = new JSONObject(strResult);
                        JSONArray arrReports = objResult.getJSONArray("vehicleCollections");

                        for (int i = 0; i < arrReports.length(); i++) {
                            VehicleReport objVehicleReport = new VehicleReport();

                            // Only these five fields are copied into each row, and any other
                            // fields in an entry are ignored; getString turns numeric JSON values
                            // into text, so a totalTicket of 52 becomes "52".
                            objVehicleReport.setStrBusRegNo(arrReports.getJSONObject(i)
                                    .getString("busRegNo"));
                            objVehicleReport.setStrTotalTicket(arrReports.getJSONObject(i)
                                    .getString("totalTicket"));
                            objVehicleReport.setStrTotalTicketSale(arrReports.getJSONObject(i)
                                    .getString("totalSale"));
                            objVehicleReport.setStrTotalParcel(arrReports.getJSONObject(i)
                                    .getString("totalParcel"));
                            objVehicleReport.setStrTotalParcelSale(arrReports.getJSONObject(i)
                                    .getString("parcelSales"));

                            arrobjVehicleReports.add(objVehicleReport);
                        }

                        updateUI();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        arrobjVehicleReports = new ArrayList<>();
                        updateUI();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure shows the same empty state as a response with no entries.
                    boolApiCalled = Boolean.FALSE;
                    hideProgressBar();
                    arrobjVehicleReports = new ArrayList<>();
                    updateUI();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches between the list and the no-data text based on the row count. It creates a new
     * adapter each time so that a changed strCurrencyTitle reaches the rows.
     */
    private void updateUI() {
        // An empty list hides both the column header and the list and shows txtNoData.
        if (arrobjVehicleReports.size() > 0) {
            txtNoData.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            listViewVehicleReport.setVisibility(View.VISIBLE);
            objVehicleReportAdapter = new VehicleReportAdapter(VehicleReportActivity.this,
                    R.layout.vehicle_report_item, arrobjVehicleReports, strCurrencyTitle);
            listViewVehicleReport.setAdapter(objVehicleReportAdapter);
        } else {
            txtNoData.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.GONE);
            listViewVehicleReport.setVisibility(View.GONE);
        }
    }

    public void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    public void openFilterDialog(View objView) {
        // The toast shows while either fetchBuses or fetchReport is still in flight.
        if (boolApiCalled) {
            Toast.makeText(VehicleReportActivity.this, "Already processing your request." +
                    "\nPlease wait...", Toast.LENGTH_SHORT).show();
        } else {
            openDialog(objView);
        }
    }

    /**
     * Builds the filter dialog over the activity's fields. Bus and date picks write straight into
     * strBusId, strBusName and strFromDate, so they persist even when Cancel is pressed; only the
     * currency waits for Ok. Ok then updates the header texts and refetches.
     */
    public void openDialog(View objView) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Filter Options");
        // Not cancelable, so back presses and outside touches do not dismiss it; only Ok or Cancel
        // close it.
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        final View objSpinnerLayout = inflater.inflate(R.layout.vehicle_report_filter_dialog, null);
        final Spinner spinnerCurrency = objSpinnerLayout.findViewById(R.id.spinner_currency_dialog);
        final TextView from = objSpinnerLayout.findViewById(R.id.txt_from_date);
        final LinearLayout llFromDate = objSpinnerLayout
                .findViewById(R.id.relative_layout_from_date);
        final AutoCompleteTextView objAutoCompleteTextViewBus =
                objSpinnerLayout.findViewById(R.id.autocomplete_textview_bus);
        final ImageView imgClearBus =
                objSpinnerLayout.findViewById(R.id.img_clear_bus);

        builder.setView(objSpinnerLayout);

        // strFromDate starts as today, so the placeholder appears only if the field has been
        // emptied.
        if (strFromDate.length() > 0) {
            from.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
        } else {
            from.setText("--/--/----");
        }

        // The adapter is rebuilt from the current arrobjBuses, so buses loaded after an earlier
        // dialog appear here; the item click listener reads from this adapter.
        objBusAdapter = new ArrayAdapter<>
                (VehicleReportActivity.this, android.R.layout.simple_list_item_1, arrobjBuses);
        objAutoCompleteTextViewBus.setAdapter(objBusAdapter);
        // Restores the previous bus choice and its clear icon.
        if (intBusSelectedPosition >= 0) {
            imgClearBus.setVisibility(View.VISIBLE);
            objAutoCompleteTextViewBus.setText(strBusName);
        }

        ArrayAdapter<Common> spinnerCurrencyAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrobjCurrency);
        spinnerCurrencyAdapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(spinnerCurrencyAdapter);

        // Preselects the entry matching the current id; if none matches, the spinner stays on its
        // first item, and Ok would switch to that currency.
        for (int i = 0; i < arrobjCurrency.size(); i++) {
            if (arrobjCurrency.get(i).getIntId() == intSelectedCurrencyId) {
                spinnerCurrency.setSelection(i);
            }
        }

        objAutoCompleteTextViewBus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View objView, int intPosition,
                                    long intId) {
                // The position indexes the filtered dropdown, and ArrayAdapter.getItem returns
                // from the filtered list, so the id and name match the tapped row;
                // intBusSelectedPosition is only tested against -1 elsewhere.
                strBusId = String.valueOf(objBusAdapter.getItem(intPosition).getIntId());
                intBusSelectedPosition = intPosition;
                strBusName = objBusAdapter.getItem(intPosition).getStrName();
                imgClearBus.setVisibility(View.VISIBLE);
            }
        });

        imgClearBus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing restores all three bus fields to the no-bus state, so the next request
                // sends an empty busRegNo.
                strBusId = "";
                intBusSelectedPosition = -1;
                strBusName = "";
                objAutoCompleteTextViewBus.setText("");
                imgClearBus.setVisibility(View.GONE);
            }
        });

        llFromDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new Calendar is set to strFromDate so the picker opens on the current report
                // date; if parsing fails, it opens on today.
                objCalendar = Calendar.getInstance();

                if (strFromDate.length() > 0) {
                    try {
                        Date strDate = new SimpleDateFormat("yyyy-MM-dd")
                                .parse(strFromDate);
                        objCalendar.setTime(strDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                Calendar objCurrentDate = Calendar.getInstance();
                objCurrentDate.set(Calendar.YEAR, 2019);
                objCurrentDate.set(Calendar.MONTH, 1);
                objCurrentDate.set(Calendar.DAY_OF_MONTH, 4);
                DatePickerDialog objDatePickerDialog = new DatePickerDialog(VehicleReportActivity.this,
                        new DatePickerDialog.OnDateSetListener(){
                            @Override
                            public void onDateSet(DatePicker view, int year, int month,
                                                  int dayOfMonth){
                                // The picker's month is zero-based like Calendar.MONTH, so it is
                                // stored without adjustment.
                                objCalendar.set(Calendar.YEAR, year);
                                objCalendar.set(Calendar.MONTH, month);
                                objCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                String strDate = "yyyy-MM-dd";
                                SimpleDateFormat objSimpleDateFormat = new SimpleDateFormat(strDate);

                                // Updates the field and the dialog label right away; the screen's
                                // txtDate changes only when Ok is pressed.
                                strFromDate = objSimpleDateFormat.format(objCalendar.getTime());
                                from.setText(Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
                            }
                        }, objCalendar.get(Calendar.YEAR),
                        objCalendar.get(Calendar.MONTH),
                        objCalendar.get(Calendar.DAY_OF_MONTH));
                objDatePickerDialog.show();
            }
        });

        builder.setPositiveButton("Ok", null);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        // The positive button gets its own listener once shown, so the dialog only closes from there
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button okButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is -1 when the currency list is empty, and then the
                        // previous id and title are kept.
                        if (spinnerCurrency.getSelectedItemPosition() >= 0) {
                            intSelectedCurrencyId = arrobjCurrency.get(spinnerCurrency
                                    .getSelectedItemPosition()).getIntId();
                            strCurrencyTitle = arrobjCurrency.get(spinnerCurrency
                                    .getSelectedItemPosition()).getStrName();
                        }
                        // The date header is refreshed here too, because the date picker changes
                        // only the dialog's label.
                        txtCurrency.setText("Currency: " + strCurrencyTitle);
                        txtDate.setText("Date: " + Constant.getAppFormatDate("yyyy-MM-dd", strFromDate));
                        // fetchReport sets boolApiCalled again, so the dialog cannot reopen until
                        // this report's response or failure arrives.
                        fetchReport();
                        dialog.cancel();
                    }
                });
            }
        });
        alert.show();
    }

    public void goToDashboard(View objView) {
        // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back on the dashboard does
        // not return to this report.
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Routes the on-screen back control through the same path as the system back press.
     */
    public void backToPreviousPage(View objView) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
