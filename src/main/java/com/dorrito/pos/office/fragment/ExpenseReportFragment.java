/*
 * Shows an expense report for the filters passed in the fragment arguments. onCreateView reads the
 * filters, and getExpenseReport posts them as a JSON body and parses the reply into ExpenseReport
 * rows, an overall total and an approved total. init then draws the header labels from shared
 * preferences and the filters, and either fills the ListView through ExpenseReportAdapter or shows
 * the no-data text. Later loads are driven by the host ReportsActivity through the refresh
 * listener that setListener registers, which overwrites the filter fields and fetches again. The
 * counter intExpenseRequestId lets only the most recent request change the screen.
 */
package com.dorrito.pos.office.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import com.dorrito.pos.office.adapter.ExpenseReportAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.main.ReportsActivity;
import com.dorrito.pos.office.model.ExpenseReport;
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
 * Must be hosted by ReportsActivity, because setListener casts getActivity() to it; any other host
 * throws ClassCastException while the view is created.
 */
public class ExpenseReportFragment extends Fragment {

    private TextView txtNoData, txtConductorName, txtTripName, txtTripDate;
    private LinearLayout linearLayoutHeader;
    private ListView listViewExpenseReport;

    /**
     * intTotalApproveExpense holds the approved amount as a whole number read with getInt;
     * intSelectedCurrencyId is sent as the numeric currencyId request field.
     */
    private int intTotalApproveExpense, intSelectedCurrencyId;
    /**
     * Overall total from the last parsed response, passed to ExpenseReportAdapter together with
     * the currency title.
     */
    private double dblTotalExpense;
    /**
     * Filter values sent with each request; they are set from the arguments at creation and
     * replaced on each refresh.
     */
    private String strFromDate = "", strToDate = "", strUserType, strUserId;
    private String strCurrencyTitle, strCityId;
    private RelativeLayout progressBarCenter;
    /**
     * Rows for the list. A new list is assigned on each parsed response, on a parse failure, and
     * when offline at creation, so rows are never carried over between requests.
     */
    private List<ExpenseReport> arrobjExpenseReports;
    private SharedPreferences objSharedPreferences;
    /**
     * Counts the requests sent. Each request keeps its own number, and its response is handled
     * only if that number is still the latest; it starts at 0, so the first request is 1.
     */
    private int intExpenseRequestId;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_expense_report, container, false);

        // getArguments() must be non-null here; a missing string key yields null and a missing
        // currencyId yields 0.
        strFromDate = getArguments().getString("fromDate");
        strToDate = getArguments().getString("toDate");
        strCityId = getArguments().getString("cityId");
        strCurrencyTitle = getArguments().getString("currencyName");
        intSelectedCurrencyId = getArguments().getInt("currencyId");
        strUserType = getArguments().getString("userType");
        strUserId = getArguments().getString("userId");

        listViewExpenseReport = (ListView) v.findViewById(R.id.listview_expense_report);
        linearLayoutHeader = (LinearLayout) v.findViewById(R.id.linear_layout_expense_report_header);
        txtNoData = (TextView) v.findViewById(R.id.txt_no_data_expense_report);
        txtConductorName = (TextView) v.findViewById(R.id.txt_conductor_name);
        txtTripName = (TextView) v.findViewById(R.id.txt_trip_name);
        txtTripDate = (TextView) v.findViewById(R.id.txt_trip_date);
        progressBarCenter = (RelativeLayout) v.findViewById(R.id.progress_bar_center);
        // Same preferences file that init reads the user name and trip code from.
        objSharedPreferences = getActivity().getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

        // The refresh listener is registered before the first load starts.
        setListener();

        if (Constant.isNetworkAvailable(getActivity())) {
            getExpenseReport();
        } else {
            // Offline at creation, an empty list makes init show the header labels and the no-data
            // text in place of the list, and no request is made.
            arrobjExpenseReports = new ArrayList<>();
            init();
            Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
        }

        return v;
    }

    private void getExpenseReport() {
        // The spinner is hidden after the latest response is handled or in onFailure.
        showProgressBar();
        // Example: if a refresh sends request 2 while request 1 is still pending, the reply to 1
        // sees 1 != 2 and returns without touching the list or the spinner.
        final int intRequestId = ++intExpenseRequestId;
        try {
            JSONObject objParams = new JSONObject();

            objParams.put("startDate", strFromDate);
            objParams.put("endDate", strToDate);
            objParams.put("cityId", strCityId);
            objParams.put("userType", strUserType);
            objParams.put("userId", strUserId);
            objParams.put("currencyId", intSelectedCurrencyId);

            System.out.println("Final Expense Param==>" + objParams.toString());

            // The body is the JSON text sent as application/json; currencyId goes out as a number
            // and the other filters as strings.
            RequestBody objBody = RequestBody.create(MediaType.parse("application/json"), objParams.toString());

            CallApi callApi = RetrofitClient.getClient().create(CallApi.class);

            Call<ResponseBody> call = callApi.getExpenseReport(
                    Constant.getApiHeader(getActivity()),
                    objBody
            );
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (intRequestId != intExpenseRequestId) {
                        return;
                    }
                    String strJsonData = Constant.getParseResponse(getActivity(), response);
                    System.out.println("Final Expense Report=>" + strJsonData);

                    JSONObject objJsonObject;
                    try {
                        objJsonObject = new JSONObject(strJsonData);

                        // The total keeps its cents, so 12.75 is shown as 12.75. A missing key
                        // throws, and the catch below shows an empty list.
                        intTotalApproveExpense = objJsonObject.getInt("totalApprovedAmount");
                        // getDouble keeps fractional amounts, and this value is the total that
                        // init hands to the adapter.
                        dblTotalExpense = objJsonObject.getDouble("total");
                        JSONArray arrjArrayExpenseReports = objJsonObject.getJSONArray("expenses");

                        // A fresh list is built before the loop, so rows from an earlier response
                        // never mix with this one.
                        arrobjExpenseReports = new ArrayList<>();
                        for (int i = 0; i < arrjArrayExpenseReports.length(); i++) {
                            ExpenseReport objExpenseReport = new ExpenseReport();
                            // Every field is required, and getString turns numbers into text. One
                            // entry lacking a key throws, so no row from that response is shown.
                            objExpenseReport.setStrId(arrjArrayExpenseReports.getJSONObject(i).getString("id"));
                            objExpenseReport.setStrDate(arrjArrayExpenseReports.getJSONObject(i).getString("date"));
                            objExpenseReport.setStrTime(arrjArrayExpenseReports.getJSONObject(i).getString("time"));
                            objExpenseReport.setStrItem(arrjArrayExpenseReports.getJSONObject(i).getString("item"));
                            objExpenseReport.setStrQty(arrjArrayExpenseReports.getJSONObject(i).getString("quantity"));
                            objExpenseReport.setStrItemCost(arrjArrayExpenseReports.getJSONObject(i).getString("item_cost"));
                            objExpenseReport.setStrItemValue(arrjArrayExpenseReports.getJSONObject(i).getString("item_value"));
                            objExpenseReport.setStrApprovalStatus(arrjArrayExpenseReports.getJSONObject(i).getString("approvalStatus"));

                            arrobjExpenseReports.add(objExpenseReport);
                        }

                        hideProgressBar();
                        init();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressBar();
                        // On any parse error the screen falls back to the empty state: header
                        // labels, no-data text and a toast.
                        arrobjExpenseReports = new ArrayList<>();
                        init();
                        Toast.makeText(getActivity(), "Unable to load expense report.", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A failed stale request is ignored. A failed latest request only hides the
                    // spinner, which leaves the rows and labels from the previous load on screen
                    // with no message.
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
     * Redraws the whole screen from the current fields, so it runs after every load, whether or
     * not it succeeded. Each label is a bold prefix followed by a plain value. The trip code is
     * drawn in red and shows "- - -" when none is stored, and the user name is blank when none is
     * stored.
     */
    private void init() {

        SpannableString convertToBold = new SpannableString("User Name: ");
        convertToBold.setSpan(new StyleSpan(Typeface.BOLD), 0, convertToBold.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString convertToNormal = new SpannableString(objSharedPreferences.getString("user_name", ""));

        SpannableStringBuilder strBuilder = new SpannableStringBuilder();
        strBuilder.append(convertToBold).append(convertToNormal);
        txtConductorName.setText(strBuilder);


        SpannableString convertToBoldTripName = new SpannableString("Trip Name: ");
        convertToBoldTripName.setSpan(new StyleSpan(Typeface.BOLD), 0, convertToBoldTripName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString convertToNormalTripName = new SpannableString(objSharedPreferences.getString("trip_code", "- - -"));
        convertToNormalTripName.setSpan(new ForegroundColorSpan(Color.RED), 0, convertToNormalTripName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder strBuilderTripName = new SpannableStringBuilder();
        strBuilderTripName.append(convertToBoldTripName).append(convertToNormalTripName);
        txtTripName.setText(strBuilderTripName);

        SpannableString convertToBoldCurrency = new SpannableString("Selected Currency: ");
        convertToBoldCurrency.setSpan(new StyleSpan(Typeface.BOLD), 0, convertToBoldCurrency.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString convertToNormalCurrency = new SpannableString(strCurrencyTitle);

        SpannableStringBuilder strBuilderCurrency = new SpannableStringBuilder();
        strBuilderCurrency.append(convertToBoldCurrency).append(convertToNormalCurrency);
        // The view found as txt_trip_date carries the selected-currency label.
        txtTripDate.setText(strBuilderCurrency);

        // A new adapter is created on each redraw with this load's list, total and currency title.
        if (arrobjExpenseReports.size() > 0) {
            txtNoData.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            listViewExpenseReport.setVisibility(View.VISIBLE);

            ExpenseReportAdapter objExpenseReportAdapter = new ExpenseReportAdapter(getActivity(),
                    R.layout.expense_report_list_item, arrobjExpenseReports, dblTotalExpense, strCurrencyTitle);
            listViewExpenseReport.setAdapter(objExpenseReportAdapter);
        } else {
            txtNoData.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.GONE);
            listViewExpenseReport.setVisibility(View.GONE);
        }
        // Registers the refresh listener again after every redraw, in addition to the call in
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
     * Only defers to the superclass, so this fragment does not reload when it becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void setListener() {
        ((ReportsActivity) getActivity()).setExpenseFragmentRefreshListener(new ReportsActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh(String strFromDate, String strToDate, int intCurrencyId, String strCurrencyName, boolean boolDateSelected, String strCityId, String strUserType, String strUserId) {
                // The new filters are stored before the network check, so even an offline refresh
                // changes what the next request sends.
                ExpenseReportFragment.this.strFromDate = strFromDate;
                ExpenseReportFragment.this.strToDate = strToDate;
                ExpenseReportFragment.this.strCityId = strCityId;
                ExpenseReportFragment.this.intSelectedCurrencyId = intCurrencyId;
                ExpenseReportFragment.this.strUserType = strUserType;
                ExpenseReportFragment.this.strUserId = strUserId;
                ExpenseReportFragment.this.strCurrencyTitle = strCurrencyName;

                // Unlike at creation, an offline refresh does not call init, so the previous rows
                // and labels stay on screen and only a toast appears.
                if (Constant.isNetworkAvailable(getActivity())) {
                    getExpenseReport();
                } else {
                    Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

}
