/*
 * Loads a sales report for a date range and currency from the server and shows its ticket rows
 * under a three-line summary header. onCreateView reads the range and currency from the fragment
 * arguments and registers a refresh listener with the hosting AgentReportsActivity. It then either
 * requests the report or, when offline, shows the empty state. getSalesReport posts a JSON body
 * with the stored API token and reads the totals and bookings nested under a data object; init
 * then redraws the header, including the date range, and switches between the list and a no-data
 * message. The refresh listener overwrites the range and currency fields and repeats the request.
 */
package com.dorrito.pos.office.agent.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.agent.adapter.AgentSaleReportAdapter;
import com.dorrito.pos.office.agent.interfaces.AgentCallApi;
import com.dorrito.pos.office.agent.main.AgentReportsActivity;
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

/**
 * Fragment to display Sales Report
 */
public class AgentSaleReportFragment extends Fragment {
    private ListView listViewSalesReport;
    private TextView txtNoData;
    private LinearLayout linearLayoutHeader;
    private TextView txtConductorName;
    private TextView txtTripName;
    private TextView txtTripDate;
    /**
     * Set from the fragment arguments and later by each refresh; init prints these strings
     * unchanged in the date range line.
     */
    private String strFromDate;
    private String strToDate;
    private String strCurrencyTitle;
    /**
     * Sum of data.total and data.mpesa_total, handed to the adapter for its total row.
     */
    private int intTotal = 0;
    private int intSelectedCurrencyId = 0;
    private RelativeLayout progressBarCenter;
    private SharedPreferences objSharedPreferences;
    /**
     * Null until a reply is parsed or the offline path assigns an empty list; init reads its size,
     * so init must not run before it is set.
     */
    private List<SaleReport> arrobjSaleReports;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sale_report_agent, container, false);

        // getArguments() must be non-null here; a missing currencyId key reads as 0.
        strFromDate = getArguments().getString("fromDate");
        strToDate = getArguments().getString("toDate");
        strCurrencyTitle = getArguments().getString("currencyName");
        intSelectedCurrencyId = getArguments().getInt("currencyId");

        listViewSalesReport = rootView.findViewById(R.id.listview_sales_report);
        linearLayoutHeader = rootView.findViewById(R.id.linear_layout_sale_report_header);
        txtNoData = rootView.findViewById(R.id.txt_no_data_sale_report);
        txtConductorName = rootView.findViewById(R.id.txt_conductor_name);
        txtTripName = rootView.findViewById(R.id.txt_trip_name);
        txtTripDate = rootView.findViewById(R.id.txt_trip_date);
        progressBarCenter = rootView.findViewById(R.id.progress_bar_center);
        objSharedPreferences = getActivity().getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

        //Set Listeners
        setListener();

        // The offline path still runs init with an empty list, so the header and no-data message
        // appear instead of a blank screen.
        if (Constant.isNetworkAvailable(getActivity())) {
            getSalesReport();
        } else {
            arrobjSaleReports = new ArrayList<>();
            init();
            Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
        }
        return rootView;
    }

    private void getSalesReport() {
        // Shown before the request and hidden again in both callbacks.
        showProgressBar();
        try {
            JSONObject objFinalParam = new JSONObject();
            // put returns the same JSONObject, so the three keys chain into a single request body.
            objFinalParam.put("startDate", strFromDate)
                    .put("endDate", strToDate)
                    .put("currencyId", intSelectedCurrencyId);
            System.out.println("Final Sale Param==>" + objFinalParam.toString());
            RequestBody params = RequestBody.create(MediaType.parse("application/json"),
                    objFinalParam.toString());
            AgentCallApi service = RetrofitClient.getClient().create(AgentCallApi.class);
            // The token is read with an empty-string default and passed alongside the JSON body.
            Call<ResponseBody> resultCall = service.getSalesReport(objSharedPreferences.
                    getString("api_token", ""), params);
            resultCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    String strResponse = Constant.getParseResponse(getActivity(), response);
                    try {
                        JSONObject objJson = new JSONObject(strResponse);
                        // Both totals sit under data, e.g. total 1200 and mpesa_total 300 give
                        // 1500; a missing key throws and skips the rest of the parse.
                        intTotal = objJson.getJSONObject("data").getInt("total") + objJson.getJSONObject("data").getInt("mpesa_total");
                        // Each element of data.booking becomes one row.
                        JSONArray jsonArray = objJson.getJSONObject("data").getJSONArray("booking");
                        SaleReport objSaleReport;
                        // A fresh list replaces the old one, so a refresh does not append to
                        // earlier rows.
                        arrobjSaleReports = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            objSaleReport = new SaleReport();
                            objSaleReport.setStrDate(jsonArray.getJSONObject(i).getString("date"));
                            objSaleReport.setStrTime(jsonArray.getJSONObject(i).getString("time"));
                            objSaleReport.setStrTicketNumber(jsonArray.getJSONObject(i).getString("ticketNumber"));
                            // The amount is kept as a string and formatted later by the adapter.
                            objSaleReport.setStrTicketAmount(jsonArray.getJSONObject(i).getString("ticketAmount"));
                            arrobjSaleReports.add(objSaleReport);
                        }
                        //Hide Progress Bar
                        hideProgressBar();
                        //Init all components
                        init();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        //Hide Progress Bar
                        hideProgressBar();
                        // On malformed JSON the progress bar is hidden and a toast is shown, while
                        // the list and header keep their previous contents.
                        Toast.makeText(getActivity(), "Unable to load sales report.", Toast.LENGTH_SHORT).show();
                    }
                }

                // On a network failure only the progress bar is hidden; the list and header keep
                // what they showed and no message appears.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    //Hide Progress Bar
                    hideProgressBar();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the three header lines and chooses between the list and the no-data view from the
     * current list; it runs after each parsed reply and on the offline path.
     */
    private void init() {
        // User name
        Spannable boldSpan = new SpannableString("User Name: ");
        boldSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, boldSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable normalSpan = new SpannableString(objSharedPreferences.getString("user_name", ""));
        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(boldSpan).append(normalSpan);
        txtConductorName.setText(str);

        // Trip Name
        Spannable boldSpan1 = new SpannableString("Trip Name: ");
        boldSpan1.setSpan(new StyleSpan(Typeface.BOLD), 0, boldSpan1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable normalSpan1 = new SpannableString(objSharedPreferences.getString("trip_code", "- - -"));
        // The trip code falls back to "- - -" when none is stored and is drawn in red.
        normalSpan1.setSpan(new ForegroundColorSpan(Color.RED), 0, normalSpan1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder str2 = new SpannableStringBuilder();
        str2.append(boldSpan1).append(normalSpan1);
        txtTripName.setText(str2);

        // Date Range
        Spannable boldSpan2 = new SpannableString("Date Range: ");
        boldSpan2.setSpan(new StyleSpan(Typeface.BOLD), 0, boldSpan2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The range is shown as the raw from and to strings joined by " TO ".
        Spannable normalSpan2 = new SpannableString(strFromDate + " TO " + strToDate);
        SpannableStringBuilder str3 = new SpannableStringBuilder();
        str3.append(boldSpan2).append(normalSpan2);
        txtTripDate.setText(str3);

        // A new adapter is built on each non-empty load with the current total and currency; the
        // adapter inflates its own row layout in getView, not the layout id passed here.
        if (arrobjSaleReports.size() > 0) {
            txtNoData.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            listViewSalesReport.setVisibility(View.VISIBLE);
            // Initialize Adapter
            AgentSaleReportAdapter newAdapter = new AgentSaleReportAdapter(getActivity(),
                    R.layout.sale_report_list_item, arrobjSaleReports, intTotal, strCurrencyTitle);
            // Set adapter
            listViewSalesReport.setAdapter(newAdapter);
        } else {
            txtNoData.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.GONE);
            listViewSalesReport.setVisibility(View.GONE);
        }
        // The listener is registered with the activity again after every redraw.
        setListener();
    }

    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Registers with AgentReportsActivity the callback that reloads this report with new filter
     * values; the cast fails if another activity hosts the fragment.
     */
    private void setListener() {
        ((AgentReportsActivity) getActivity()).setSaleFragmentRefreshListener(new AgentReportsActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh(String strFromDate, String strToDate, int intCurrencyId, String strCurrencyTitle, boolean isReportRefresh) {
                // The fields are written before the reload, so the next init shows the new date
                // range and currency; isReportRefresh is not read.
                AgentSaleReportFragment.this.strFromDate = strFromDate;
                AgentSaleReportFragment.this.strToDate = strToDate;
                AgentSaleReportFragment.this.intSelectedCurrencyId = intCurrencyId;
                AgentSaleReportFragment.this.strCurrencyTitle = strCurrencyTitle;
                // When offline the fields are already updated, but the list on screen stays as it
                // was until a later reload succeeds.
                if (Constant.isNetworkAvailable(getActivity())) {
                    getSalesReport();
                } else {
                    Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
