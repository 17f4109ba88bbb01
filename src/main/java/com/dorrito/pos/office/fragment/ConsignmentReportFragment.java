/*
 * Shows a consignment report for a date range, city, user and currency: three header lines, and a
 * list whose adapter also gets a combined total. onCreateView reads the filters from the
 * arguments, registers a refresh listener with ReportsActivity and loads the report, or when
 * offline shows an empty report and a toast. getConsignmentReport posts the filters as JSON,
 * parses the rows into a new list and calls init, which rebuilds the header lines and the adapter
 * from the fields. A refresh from the activity overwrites all the filters and loads again.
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
import com.dorrito.pos.office.adapter.ConsignmentReportAdapter;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.main.ReportsActivity;
import com.dorrito.pos.office.model.ConsignmentReport;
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

public class ConsignmentReportFragment extends Fragment {

    private ListView listViewConsignmentReport;
    /**
     * txtTripDate holds the selected-currency line, as init fills it.
     */
    private TextView txtNoData, txtConductorName, txtTripName, txtTripDate;
    private RelativeLayout progressBarCenter;
    private LinearLayout linearLayoutHeader;

    /**
     * Assigned a new list before every call to init, which needs it to be non-null.
     */
    private List<ConsignmentReport> arrobjConsignmentReports;
    private SharedPreferences objSharedPreferences;
    private String strCurrencyTitle, strCityId, strUserId, strUserType;
    private int intSelectedCurrencyId;

    private String strFromDate = "", strToDate = "";
    /**
     * Sum of the two server totals from the last parse that got that far; a later failed load
     * leaves it unchanged, but the empty list then keeps any adapter from being built with it.
     */
    private int intTotal = 0;

    public ConsignmentReportFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consignment_report, container, false);

        // getArguments() must be non-null here; a missing currencyId reads as 0.
        strFromDate = getArguments().getString("fromDate");
        strToDate = getArguments().getString("toDate");
        strCityId = getArguments().getString("cityId");
        strCurrencyTitle = getArguments().getString("currencyName");
        strUserType = getArguments().getString("userType");
        strUserId = getArguments().getString("userId");
        intSelectedCurrencyId = getArguments().getInt("currencyId");

        listViewConsignmentReport = view.findViewById(R.id.listview_consignment_report);
        linearLayoutHeader = view.findViewById(R.id.linear_layout_consignment_report_header);
        txtNoData = view.findViewById(R.id.txt_no_data_consignment_report);
        txtConductorName = view.findViewById(R.id.txt_conductor_name);
        txtTripName = view.findViewById(R.id.txt_trip_name);
        txtTripDate = view.findViewById(R.id.txt_trip_date);
        progressBarCenter = view.findViewById(R.id.progress_bar_center);

        objSharedPreferences = getActivity().getSharedPreferences("pos_office_preferences",Context.MODE_PRIVATE);

        // Registered before the first load, so a refresh can arrive while it is pending.
        setListener();

        if (Constant.isNetworkAvailable(getActivity())){
            getConsignmentReport();
        }else{
            // Offline, an empty list is assigned first so init can render the headers and the
            // no-data text.
            arrobjConsignmentReports = new ArrayList<>();
            init();
            Toast.makeText(getActivity(),"Please check your internet connection.",Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    private void getConsignmentReport(){
        showProgressBar();

        try {
            // The body values are read from the fields at call time, which is why onRefresh
            // assigns every filter before calling this method.
            JSONObject objParam = new JSONObject()
                    .put("startDate",strFromDate)
                    .put("endDate",strToDate)
                    .put("cityId",strCityId)
                    .put("userType",strUserType)
                    .put("userId",strUserId)
                    .put("currencyId",intSelectedCurrencyId);

            System.out.println("Final Consignment Param==>"+objParam.toString());

            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"),objParam.toString());

            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);

            Call<ResponseBody> objCall = objCallApi.getConsignmentReport(Constant.getApiHeader(getActivity()),objRequestBody);

            objCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    String strResponse = Constant.getParseResponse(getActivity(),response);

                    try{
                        JSONObject objJsonObject = new JSONObject(strResponse);
                        // The adapter receives the sum of both server totals, e.g. total 1500 and
                        // total_mpesa 500 give 2000. Both must be integers, or getInt throws and
                        // the catch below shows an empty list.
                        intTotal = objJsonObject.getInt("total")+objJsonObject.getInt("total_mpesa");
                        // A missing array or total throws, and the catch shows the empty report
                        // with a toast.
                        JSONArray arrConsignment = objJsonObject.getJSONArray("consgiment");

                        // A fresh list for each answer, so rows from an earlier filter never mix
                        // with the new ones.
                        arrobjConsignmentReports = new ArrayList<>();
                        for (int intJ = 0; intJ < arrConsignment.length(); intJ++){
                            ConsignmentReport objConsignmentReport = new ConsignmentReport();

                            objConsignmentReport.setStrId(arrConsignment.getJSONObject(intJ).getString("id"));
                            objConsignmentReport.setStrBookingDate(arrConsignment.getJSONObject(intJ).getString("date"));
                            objConsignmentReport.setStrTime(arrConsignment.getJSONObject(intJ).getString("time"));
                            objConsignmentReport.setStrParcelNumber(arrConsignment.getJSONObject(intJ).getString("parcelNumber"));
                            // Each row needs all six keys; a single bad row makes the catch drop
                            // the whole list, because the catch assigns a new empty one.
                            objConsignmentReport.setIntParcelQuantity(arrConsignment.getJSONObject(intJ).getInt("parcelQty"));
                            objConsignmentReport.setIntParcelValue(arrConsignment.getJSONObject(intJ).getInt("parcelValue"));

                            arrobjConsignmentReports.add(objConsignmentReport);
                        }
                        // The progress bar is hidden before init renders, on success and on each
                        // failure path.
                        hideProgressBar();
                        init();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressBar();
                        arrobjConsignmentReports = new ArrayList<>();
                        init();
                        Toast.makeText(getActivity(),"Unable to load report. Please try again.",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure is treated like an empty report: headers are still
                    // rebuilt, the list is hidden and a toast is shown.
                    hideProgressBar();
                    arrobjConsignmentReports = new ArrayList<>();
                    init();
                    Toast.makeText(getActivity(),"Unable to load report. Please try again.",Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the three header lines and the list adapter from the current fields. It runs after
     * every load, failed ones included, and once when starting offline.
     */
    private void init(){
        /* User name */
        SpannableString objSpannableStringTitle = new SpannableString("User Name: ");
        // The bold span covers only the label, so the value appended after it stays in normal
        // weight.
        objSpannableStringTitle.setSpan(new StyleSpan(Typeface.BOLD),0,objSpannableStringTitle.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Falls back to an empty name when none is stored in preferences.
        SpannableString objSpannableStringValue = new SpannableString(objSharedPreferences.getString("user_name",""));
        SpannableStringBuilder objSpannableStringBuilder = new SpannableStringBuilder();
        objSpannableStringBuilder.append(objSpannableStringTitle).append(objSpannableStringValue);

        txtConductorName.setText(objSpannableStringBuilder);

        /* Trip name */
        SpannableString objSpannableStringTitleTrip = new SpannableString("Trip Name: ");
        objSpannableStringTitleTrip.setSpan(new StyleSpan(Typeface.BOLD),0,objSpannableStringTitleTrip.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Falls back to "- - -" when no trip code is stored, and only the value, not the label, is
        // colored red.
        SpannableString objSpannableStringValueTrip = new SpannableString(objSharedPreferences.getString("trip_code","- - -"));
        objSpannableStringValueTrip.setSpan(new ForegroundColorSpan(Color.RED),0,objSpannableStringValueTrip.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder objSpannableStringBuilderTrip = new SpannableStringBuilder();
        objSpannableStringBuilderTrip.append(objSpannableStringTitleTrip).append(objSpannableStringValueTrip);

        txtTripName.setText(objSpannableStringBuilderTrip);

        /* Selected currency name */
        SpannableString objSpannableStringTitleDate = new SpannableString("Selected Currency: ");
        objSpannableStringTitleDate.setSpan(new StyleSpan(Typeface.BOLD),0,objSpannableStringTitleDate.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Uses the currency name from the arguments or from the last refresh.
        SpannableString objSpannableStringValueDate = new SpannableString(strCurrencyTitle);
        SpannableStringBuilder objSpannableStringBuilderDate = new SpannableStringBuilder();
        objSpannableStringBuilderDate.append(objSpannableStringTitleDate).append(objSpannableStringValueDate);

        txtTripDate.setText(objSpannableStringBuilderDate);

        // The list and its header are shown only when there is at least one row; a new adapter is
        // built each time with the current rows, total and currency title.
        if (arrobjConsignmentReports.size() > 0){
            txtNoData.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            listViewConsignmentReport.setVisibility(View.VISIBLE);

            ConsignmentReportAdapter objConsignmentReportAdapter = new ConsignmentReportAdapter(getActivity(), R.layout.consignment_report_item,
                    arrobjConsignmentReports,intTotal,strCurrencyTitle);

            listViewConsignmentReport.setAdapter(objConsignmentReportAdapter);
        }else{
            txtNoData.setVisibility(View.VISIBLE);
            listViewConsignmentReport.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.GONE);
        }

        // The refresh listener is registered again after every render.
        setListener();
    }

    private void showProgressBar(){
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar(){
        progressBarCenter.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The cast needs the host to be a ReportsActivity, or it throws.
     */
    private void setListener(){
        ((ReportsActivity) getActivity()).setConsignmentFragmentRefreshListener(new ReportsActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh(String strFromDateData, String strToDateData, int intCurrencyId, String strCurrencyName,boolean boolProcess,
                                  String strCity, String strRole, String strUser_Id) {
                // Every filter is overwritten before loading; when offline the fields still
                // change, but the screen keeps the previous report and headers until the next
                // load.
                strFromDate = strFromDateData;
                strToDate = strToDateData;
                strCityId = strCity;
                strUserType = strRole;
                strUserId = strUser_Id;

                intSelectedCurrencyId = intCurrencyId;
                strCurrencyTitle = strCurrencyName;
                if (Constant.isNetworkAvailable(getActivity())){
                    getConsignmentReport();
                }else{
                    Toast.makeText(getActivity(),"Please check your internet connection.",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
