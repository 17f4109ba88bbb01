/*
 * Shows the expense report inside PosReportsActivity for the trip stored under "trip_id" in
 * preferences, in the currency given by the fragment arguments. onCreateView binds the views and
 * registers a refresh listener with the activity. When the device is online and the trip id is
 * positive, it posts the trip and currency as JSON to the expense endpoint. A counter tags each
 * request so that only the latest request's response or failure is acted on. A current response
 * sets two static totals on PosReportsActivity and turns the "expenses" array into
 * PosExpenseReport rows. init then renders the header lines and either the list or the no-data
 * text.
 */
package com.dorrito.pos.office.pos.fragments;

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
import com.dorrito.pos.office.pos.adapter.PosExpenseReportAdapter;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.main.PosReportsActivity;
import com.dorrito.pos.office.pos.model.PosExpenseReport;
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

public class PosExpenseReportFragment extends Fragment {
    private RelativeLayout progressBarCenter;

    private ListView listViewExpenseReport;
    private LinearLayout linearLayoutHeader;
    private TextView txtNoData, txtConductorName, txtTripName, txtTripDate;
    private SharedPreferences objSharedPreferences;
    private List<PosExpenseReport> arrobjExpenseReports;
    /**
     * Counts the requests made by this fragment instance. Each load increments it and keeps its
     * own value, and any callback whose value no longer matches is ignored.
     */
    private int intExpenseRequestId;

    private int intSelectedCurrencyId;
    private String strFromDate = "", strToDate = "";

    private String strCurrencyTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expense_report_pos, container, false);

        // Both values are read straight from the bundle, so the fragment must be created with
        // "currencyId" and "currencyName" set.
        intSelectedCurrencyId = getArguments().getInt("currencyId");
        strCurrencyTitle = getArguments().getString("currencyName");
        listViewExpenseReport = view.findViewById(R.id.listview_expense_report);
        linearLayoutHeader = view.findViewById(R.id.linear_layout_expense_report_header);
        txtNoData = view.findViewById(R.id.txt_no_data_expense_report);
        txtConductorName = view.findViewById(R.id.txt_conductor_name);
        txtTripName = view.findViewById(R.id.txt_trip_name);
        txtTripDate = view.findViewById(R.id.txt_trip_date);
        progressBarCenter = (RelativeLayout) view.findViewById(R.id.progress_bar_center);

        objSharedPreferences = getActivity().getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

        setListener();
        if (Constant.isNetworkAvailable(getActivity())) {
            // A trip id of 0, which is also the default when none is stored, means there is no
            // trip: the empty state is shown with no request and no toast.
            if (objSharedPreferences.getInt("trip_id", 0) > 0) {
                getExpenseReportPos();
            } else {
                arrobjExpenseReports = new ArrayList<>();
                init();
            }
        } else {
            arrobjExpenseReports = new ArrayList<>();
            init();
            Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    private void getExpenseReportPos() {
        showProgressBar();
        // The pre-increment gives the first request id 1. If the user refreshes twice, requests 1
        // and 2 are in flight. When request 1 answers, 1 != 2, so it returns without touching the
        // bar, the totals or the list; only request 2 updates them.
        final int intRequestId = ++intExpenseRequestId;
        try {
            // Sent as a raw JSON body, for example {"tripId":12,"currencyId":3}. JSONObject.put
            // declares JSONException, which is what the outer catch is for.
            JSONObject jsonParam = new JSONObject()
                    .put("tripId", objSharedPreferences.getInt("trip_id", 0))
                    .put("currencyId", intSelectedCurrencyId);

            // Writes the request body to standard output on every load.
            System.out.println("Final Expense Param==>" + jsonParam.toString());
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonParam.toString());
            RetrofitClient.getClient().create(PosCallApi.class).getExpenseReportPos(objSharedPreferences.getString("api_token", ""), requestBody).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The check runs before the body is parsed, so a stale response is never
                    // parsed.
                    if (intRequestId != intExpenseRequestId) {
                        return;
                    }
                    String strResponse = Constant.getParseResponse(getActivity(), response);
                    try {
                        JSONObject responseObject = new JSONObject(strResponse);
                        // The approved total and the overall total are kept apart, for example 800
                        // approved out of 1200; the overall total keeps its cents. getInt and
                        // getDouble also accept numbers sent as strings. A missing or non-numeric
                        // value throws, and the catch below shows an empty list.
                        PosReportsActivity.intTotalApproveExpense = responseObject.getInt("totalApprovedAmount");
                        PosReportsActivity.dblTotalExpense = responseObject.getDouble("total");
                        // Both static totals are written before this array is read. If "expenses"
                        // is missing, they keep their new values while the catch empties the list.
                        JSONArray jsonArrValue = responseObject.getJSONArray("expenses");

                        arrobjExpenseReports = new ArrayList<>();
                        for (int u = 0; u < jsonArrValue.length(); u++) {
                            PosExpenseReport objExpenseReport = new PosExpenseReport();
                            objExpenseReport.setStrId(jsonArrValue.getJSONObject(u).getString("id"));
                            objExpenseReport.setStrDate(jsonArrValue.getJSONObject(u).getString("date"));
                            objExpenseReport.setStrTime(jsonArrValue.getJSONObject(u).getString("time"));
                            objExpenseReport.setStrItem(jsonArrValue.getJSONObject(u).getString("item"));
                            // Quantity, cost and value are kept as strings; getString turns a
                            // numeric 2 into "2" and 2.5 into "2.5".
                            objExpenseReport.setStrQty(jsonArrValue.getJSONObject(u).getString("quantity"));
                            objExpenseReport.setStrItemCost(jsonArrValue.getJSONObject(u).getString("item_cost"));
                            objExpenseReport.setStrItemValue(jsonArrValue.getJSONObject(u).getString("item_value"));
                            // If any row lacks one of these keys, the whole loop stops, and the
                            // catch drops every row parsed so far.
                            objExpenseReport.setStrApprovalStatus(jsonArrValue.getJSONObject(u).getString("approvalStatus"));
                            arrobjExpenseReports.add(objExpenseReport);
                        }

                        // The bar is hidden before init renders, in both the success and
                        // parse-failure paths.
                        hideProgressBar();
                        init();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressBar();
                        arrobjExpenseReports = new ArrayList<>();
                        init();
                        Toast.makeText(getActivity(), "Unable to load expense report.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A current failure only hides the bar. Unlike a parse error, it shows no
                    // toast and leaves the previous list and totals on screen.
                    if (intRequestId != intExpenseRequestId) {
                        return;
                    }
                    hideProgressBar();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders rather than initialises. It rebuilds the user, trip and currency lines from
     * preferences and the current title, then shows the list or the empty state. It runs after
     * every handled response and on the no-trip and offline paths.
     */
    private void init() {
        SpannableString strBoardingNoText = new SpannableString("User Name: ");
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the bold style to the label's own range, so the value
        // appended after it is not bold.
        strBoardingNoText.setSpan(new StyleSpan(Typeface.BOLD), 0, strBoardingNoText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString strBoardingNo = new SpannableString(objSharedPreferences.getString("user_name", ""));

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(strBoardingNoText).append(strBoardingNo);

        txtConductorName.setText(builder);


        SpannableString strTripNameText = new SpannableString("Trip Name: ");
        strTripNameText.setSpan(new StyleSpan(Typeface.BOLD), 0, strTripNameText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A missing trip code shows as "- - -", coloured red like a real code.
        SpannableString strTripName = new SpannableString(objSharedPreferences.getString("trip_code", "- - -"));
        strTripName.setSpan(new ForegroundColorSpan(Color.RED), 0, strTripName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder builderTripName = new SpannableStringBuilder();
        builderTripName.append(strTripNameText).append(strTripName);

        txtTripName.setText(builderTripName);


        // The trip-date view and its variable names are reused here for the selected currency
        // title.
        SpannableString strShowTripDateText = new SpannableString("Selected Currency: ");
        strShowTripDateText.setSpan(new StyleSpan(Typeface.BOLD), 0, strShowTripDateText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString strShowTripDate = new SpannableString(strCurrencyTitle);

        SpannableStringBuilder builderShowTripDate = new SpannableStringBuilder();
        builderShowTripDate.append(strShowTripDateText).append(strShowTripDate);

        txtTripDate.setText(builderShowTripDate);

        if (arrobjExpenseReports.size() > 0) {
            txtNoData.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            listViewExpenseReport.setVisibility(View.VISIBLE);

            // A new adapter is built on each render instead of updating the old one, so the list
            // always matches the latest arrobjExpenseReports.
            PosExpenseReportAdapter objExpenseReportAdapter = new PosExpenseReportAdapter(getActivity(), R.layout.expense_report_list_item, arrobjExpenseReports);
            listViewExpenseReport.setAdapter(objExpenseReportAdapter);
        } else {
            txtNoData.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.GONE);
            listViewExpenseReport.setVisibility(View.GONE);
        }
        // Registers the refresh listener again after each render, besides the call in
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
     * Only forwards to the base class; becoming visible does not reload the report.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void setListener() {
        ((PosReportsActivity) getActivity()).setExpenseFragmentRefreshListener(new PosReportsActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh(int intCurrencyId, String strCurrencyName, boolean isFromDateClicked) {
                intSelectedCurrencyId = intCurrencyId;
                strCurrencyTitle = strCurrencyName;
                if (Constant.isNetworkAvailable(getActivity())) {
                    // Each refresh goes through getExpenseReportPos, which bumps the request
                    // counter, so a refresh always supersedes a load still in flight.
                    getExpenseReportPos();
                } else {
                    // Offline, the fields already hold the new currency while the list and header
                    // still show the old one. No request id is taken, so a load already in flight
                    // can still apply its result.
                    Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
