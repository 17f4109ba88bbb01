/*
 * Fetches and displays a sales report for a chosen date range, city, currency and user.
 * onCreateView reads these filters from the fragment arguments, then getSalesReport posts them as
 * JSON through Retrofit and parses the "booking" entries into SaleReport objects. init then fills
 * the three header lines and shows either the list or a no-data message. A listener registered on
 * the hosting ReportsActivity overwrites the filter fields and fetches again. Every path that
 * calls init first assigns arrobjSaleReports, because init reads its size.
 */
package com.dorrito.pos.office.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.adapter.SaleReportAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.main.ReportsActivity;
import com.dorrito.pos.office.model.SaleReport;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.util.ArrayList;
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

public class SaleReportFragment extends Fragment {

    private LinearLayout linearLayoutHeader;
    private ListView listViewSalesReport;
    private TextView txtNoData, txtTripName, txtTripDate, txtConductorName;
    /**
     * Stays null until the first response or the offline branch assigns it; each successful parse
     * replaces it with a new list.
     */
    private List<SaleReport> arrobjSaleReports;
    private String strFromDate;
    private String strToDate;
    /**
     * Only reaches the adapter when the list is non-empty, so a stale value left by a failed parse
     * is never shown.
     */
    private int intTotal = 0;
    private SharedPreferences objSharedPreferences;
    private String strCityId;
    private int intSelectedCurrencyId;
    private String strCurrencyTitle;
    private String strUserType;
    private String strUserId;
    private RelativeLayout progressBarCenter;

    public SaleReportFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View objView = inflater.inflate(R.layout.fragment_sale_report, container, false);
        // getArguments() must be non-null. A missing string key yields null, and a missing
        // "currencyId" yields 0.
        strFromDate = getArguments().getString("fromDate");
        strToDate = getArguments().getString("toDate");
        strCityId = getArguments().getString("cityId");
        strCurrencyTitle = getArguments().getString("currencyName");
        strUserType = getArguments().getString("userType");
        strUserId = getArguments().getString("userId");
        intSelectedCurrencyId = getArguments().getInt("currencyId");
        listViewSalesReport = (ListView) objView.findViewById(R.id.listview_sales_report);
        linearLayoutHeader = (LinearLayout) objView.findViewById(R.id.linear_layout_sale_report_header);
        txtNoData = (TextView) objView.findViewById(R.id.txt_no_data_sale_report);
        txtConductorName = (TextView) objView.findViewById(R.id.txt_conductor_name);
        txtTripName = (TextView) objView.findViewById(R.id.txt_trip_name);
        txtTripDate = (TextView) objView.findViewById(R.id.txt_trip_date);
        progressBarCenter = (RelativeLayout) objView.findViewById(R.id.progress_bar_center);
        // Read only by init, for the "user_name" and "trip_code" entries.
        objSharedPreferences = getActivity().getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        // Casts the host to ReportsActivity, so this fragment only works inside that activity.
        // Registering before the fetch lets a filter change reach this instance even while the
        // first request is still pending.
        setListener();
        if (Constant.isNetworkAvailable(getActivity())) {
            getSalesReport();
        } else {
            // With no network, the empty list still lets init fill the header lines and show the
            // no-data message.
            arrobjSaleReports = new ArrayList<>();
            init();
            Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
        }
        return objView;
    }

    /**
     * Shows the spinner, then enqueues the request asynchronously. The results are handled later
     * in onResponse or onFailure on the callback thread.
     */
    private void getSalesReport() {
        showProgressBar();
        try {
            // For example,
            // {"startDate":"a","endDate":"b","cityId":"1","userType":"u","userId":"9","currencyId":3}.
            // With org.json, putting a null string removes that key, so an argument missing from
            // the Bundle is simply left out of the body.
            JSONObject objJsonObject = new JSONObject().put("startDate", strFromDate).put("endDate", strToDate).put("cityId", strCityId).
                    put("userType", strUserType).put("userId", strUserId).put("currencyId", intSelectedCurrencyId);
            System.out.println("Final Sale Param==>" + objJsonObject.toString());
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());
            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            Call<ResponseBody> call = objCallApi.getSalesReport(Constant.getApiHeader(getActivity()), objRequestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    String strResponse = Constant.getParseResponse(getActivity(), response);
                    try {
                        JSONObject objJsonObject = new JSONObject(strResponse);
                        // The figure handed to the adapter is the sum of "total" and
                        // "mpesa_total", e.g. 1500 + 500 gives 2000. A missing key or a
                        // non-integer value throws JSONException, and then an empty list is
                        // shown.
                        intTotal = objJsonObject.getJSONObject("data").getInt("total") + objJsonObject.getJSONObject("data").getInt("mpesa_total");
                        // Each booking needs "date", "time", "ticketNumber" and "ticketAmount".
                        // getString turns numeric values into text, but one missing key sends the
                        // whole response to the catch block, and no rows are shown.
                        JSONArray objJsonArray = objJsonObject.getJSONObject("data").getJSONArray("booking");
                        arrobjSaleReports = new ArrayList<>();
                        for (int i = 0; i < objJsonArray.length(); i++) {
                            SaleReport objSaleReport = new SaleReport();
                            objSaleReport.setStrDate(objJsonArray.getJSONObject(i).getString("date"));
                            objSaleReport.setStrTime(objJsonArray.getJSONObject(i).getString("time"));
                            objSaleReport.setStrTicketNumber(objJsonArray.getJSONObject(i).getString("ticketNumber"));
                            objSaleReport.setStrTicketAmount(objJsonArray.getJSONObject(i).getString("ticketAmount"));
                            arrobjSaleReports.add(objSaleReport);
                        }
                        // The spinner is hidden before rendering, so it does not sit over the list
                        // or the no-data view.
                        hideProgressBar();
                        init();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressBar();
                        arrobjSaleReports = new ArrayList<>();
                        init();
                        Toast.makeText(getActivity(), "Unable to load sales report.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressBar();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds all three header lines each time. Each line has a bold label followed by a value;
     * the trip code is drawn in red and falls back to "- - -" when it is absent from preferences.
     */
    private void init() {
        SpannableString staticText = new SpannableString("User Name: ");
        staticText.setSpan(new StyleSpan(Typeface.BOLD), 0, staticText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString dynamicText = new SpannableString(objSharedPreferences.getString("user_name", ""));
        SpannableStringBuilder resultText = new SpannableStringBuilder();
        resultText.append(staticText).append(dynamicText);
        txtConductorName.setText(resultText);

        SpannableString staticTripName = new SpannableString("Trip Name: ");
        staticTripName.setSpan(new StyleSpan(Typeface.BOLD), 0, staticTripName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString dynamicTripName = new SpannableString(objSharedPreferences.getString("trip_code", "- - -"));
        dynamicTripName.setSpan(new ForegroundColorSpan(Color.RED), 0, dynamicTripName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder resultTripText = new SpannableStringBuilder();
        resultTripText.append(staticTripName).append(dynamicTripName);
        txtTripName.setText(resultTripText);

        SpannableString staticDate = new SpannableString("Date Range: ");
        staticDate.setSpan(new StyleSpan(Typeface.BOLD), 0, staticDate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Uses the current filter fields, so after a refresh the range shows the new dates, for
        // example "2024-01-01 TO 2024-01-31".
        SpannableString dynamicDate = new SpannableString(strFromDate + " TO " + strToDate);
        SpannableStringBuilder resultDateText = new SpannableStringBuilder();
        resultDateText.append(staticDate).append(dynamicDate);
        txtTripDate.setText(resultDateText);

        // A non-empty list shows the column header and the list; otherwise only txtNoData is
        // visible.
        if (arrobjSaleReports.size() > 0) {
            txtNoData.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            listViewSalesReport.setVisibility(View.VISIBLE);
            // A new adapter is built for every render and gets the combined total and currency
            // title together with the rows.
            SaleReportAdapter objSaleReportAdapter = new SaleReportAdapter(getActivity(), R.layout.sale_report_list_item, arrobjSaleReports, intTotal, strCurrencyTitle);
            listViewSalesReport.setAdapter(objSaleReportAdapter);
        } else {
            txtNoData.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.GONE);
            listViewSalesReport.setVisibility(View.GONE);
        }
        // Registers the refresh listener again after every render, in the same way as
        // onCreateView.
        setListener();
    }

    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Hands ReportsActivity a callback for its sale refresh slot. The callback captures this
     * fragment and updates its fields.
     */
    private void setListener() {
        ((ReportsActivity) getActivity()).setSaleFragmentRefreshListener(new ReportsActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh(String fromDate, String toDate, int currencyId, String currencyName, boolean isFilter, String cityId, String userType, String userId) {
                // The fields are overwritten before fetching, so both the request body and init's
                // date-range line use the new filters.
                strFromDate = fromDate;
                strToDate = toDate;
                strCityId = cityId;
                intSelectedCurrencyId = currencyId;
                strCurrencyTitle = currencyName;
                strUserType = userType;
                strUserId = userId;
                // When offline, only a toast is shown. The old list and header stay as they were,
                // although the filter fields already hold the new values.
                if (Constant.isNetworkAvailable(getActivity()))
                    getSalesReport();
                else
                    Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
