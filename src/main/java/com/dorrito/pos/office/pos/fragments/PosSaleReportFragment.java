/*
 * Shows a trip's ticket sales for one currency and publishes the trip totals for the other report
 * tab. On creation, if the device is online and a trip_id above 0 is stored in preferences,
 * getSalesReportPos posts the trip and currency ids to the sales endpoint. Its callback turns each
 * "booking" entry into a PosSaleReport row, writes the sale and outstanding totals into
 * PosReportsActivity static fields and redraws through init. Otherwise an empty list is drawn at
 * once. The activity reloads the data for another currency through the refresh listener that
 * setListener registers.
 */
package com.dorrito.pos.office.pos.fragments;

import android.app.Activity;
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
import com.dorrito.pos.office.pos.adapter.PosSaleReportAdapter;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.main.PosReportsActivity;
import com.dorrito.pos.office.pos.model.PosSaleReport;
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

public class PosSaleReportFragment extends Fragment {

    private ListView listViewSalesReport;
    /**
     * Rows drawn by init. Every path that reaches init assigns this list first: empty when
     * offline, when there is no trip or on a parse error. So init never sees it null.
     */
    private List<PosSaleReport> arrobjSaleReports;
    private String strFromDate = "", strToDate = "";
    /**
     * Currency sent with each request. It starts from the "currencyId" argument and is replaced on
     * every refresh.
     */
    private int intSelectedCurrencyId;

    private TextView txtNoData, txtConductorName, txtTripName, txtTripDate;
    private LinearLayout linearLayoutHeader;
    private RelativeLayout progressBarCenter;

    private SharedPreferences objSharedPreferences;

    private String strCurrencyTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale_report_pos, container, false);

        // The fragment must be created with an arguments Bundle, since getArguments() is
        // dereferenced directly here and in the next line.
        intSelectedCurrencyId = getArguments().getInt("currencyId");
        strCurrencyTitle = getArguments().getString("currencyName");

        listViewSalesReport = view.findViewById(R.id.listview_sales_report);
        linearLayoutHeader = view.findViewById(R.id.linear_layout_sale_report_header);
        txtNoData = view.findViewById(R.id.txt_no_data_sale_report);
        txtConductorName = view.findViewById(R.id.txt_conductor_name);
        txtTripName = view.findViewById(R.id.txt_trip_name);
        txtTripDate = view.findViewById(R.id.txt_trip_date);
        progressBarCenter = view.findViewById(R.id.progress_bar_center);

        objSharedPreferences = getActivity().getSharedPreferences("pos_office_preferences", Activity.MODE_PRIVATE);

        // The listener is registered before any data loads, so the activity can trigger a reload
        // at once. init registers it again after every draw.
        setListener();

        if (Constant.isNetworkAvailable(getActivity())) {
            // A stored trip_id of 0 or less, including no stored value, means no request is made
            // and the empty state is drawn instead.
            if (objSharedPreferences.getInt("trip_id", 0) > 0) {
                getSalesReportPos();
            }
            else
            {
                arrobjSaleReports = new ArrayList<>();
                init();
            }
        } else {
            arrobjSaleReports = new ArrayList<>();
            init();
            Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    /**
     * Sends the request asynchronously and returns at once. The callback rebuilds the row list,
     * stores the totals in PosReportsActivity statics and redraws through init. The progress bar
     * shown here is hidden on success, on a parse error and on a network failure.
     */
    private void getSalesReportPos() {

        showProgressBar();

        try {

            JSONObject objJsonFinalParam = new JSONObject()
                    .put("tripId", objSharedPreferences.getInt("trip_id", 0))
                    .put("currencyId", intSelectedCurrencyId);

            System.out.println("Final Sale Param==>" + objJsonFinalParam.toString());

            RequestBody objFinalParam = RequestBody.create(MediaType.parse("application/json"), objJsonFinalParam.toString());

            PosCallApi objCallApi = RetrofitClient.getClient().create(PosCallApi.class);

            // The stored api_token goes with the call; an empty string is sent when none is saved.
            Call<ResponseBody> objResponseBodyCall = objCallApi.getSalesReportPos(objSharedPreferences.getString("api_token", ""),objFinalParam);

            objResponseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    String strParsedResponse = Constant.getParseResponse(getActivity(), response);
                    try {
                        JSONObject objJsonObject = new JSONObject(strParsedResponse);

                        // Total sale adds both server totals, e.g. total 1200 and mpesa_total 300
                        // give 1500. If any of these keys or "booking" is missing or of the wrong
                        // type, the catch below shows an empty list.
                        PosReportsActivity.intTotalSale = objJsonObject.getInt("total") + objJsonObject.getInt("mpesa_total");
                        // Kept in a static field so the summary fragment can read it when it
                        // updates its figures.
                        PosReportsActivity.intTotalOutStanding = objJsonObject.getInt("outstandingCash");

                        JSONArray arrJsonArray = objJsonObject.getJSONArray("booking");

                        // A fresh list replaces the old one, so rows from a previous currency are
                        // not kept.
                        arrobjSaleReports = new ArrayList<>();

                        // Each booking needs date, time, ticketNumber and ticketAmount. A single
                        // missing key sends control to the catch below, which discards even the
                        // rows already parsed.
                        for (int i = 0; i < arrJsonArray.length(); i++) {
                            PosSaleReport objPosSaleReport = new PosSaleReport();
                            objPosSaleReport.setStrDate(arrJsonArray.getJSONObject(i).getString("date"));
                            objPosSaleReport.setStrTime(arrJsonArray.getJSONObject(i).getString("time"));
                            objPosSaleReport.setStrTicketNumber(arrJsonArray.getJSONObject(i).getString("ticketNumber"));
                            objPosSaleReport.setStrTicketAmount(arrJsonArray.getJSONObject(i).getString("ticketAmount"));

                            arrobjSaleReports.add(objPosSaleReport);
                        }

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
                    // On a network failure only the progress bar is hidden. The list, header and
                    // static totals from the last successful load stay as they were.
                    hideProgressBar();
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills three header lines: the user name from preferences, the trip code and the current
     * currency title. It then shows either the list with its column header or the no-data text,
     * depending on whether arrobjSaleReports has rows.
     */
    private void init() {

        SpannableString objTitle1 = new SpannableString("User Name: ");
        objTitle1.setSpan(new StyleSpan(Typeface.BOLD), 0, objTitle1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString objValue1 = new SpannableString(objSharedPreferences.getString("user_name", ""));

        SpannableStringBuilder objStringBuilder1 = new SpannableStringBuilder();
        objStringBuilder1.append(objTitle1).append(objValue1);

        txtConductorName.setText(objStringBuilder1);

        SpannableString objTitle2 = new SpannableString("Trip Name: ");
        objTitle2.setSpan(new StyleSpan(Typeface.BOLD), 0, objTitle2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The trip code falls back to "- - -" when none is stored, and it is always drawn in red.
        SpannableString objValue2 = new SpannableString(objSharedPreferences.getString("trip_code", "- - -"));
        objValue2.setSpan(new ForegroundColorSpan(Color.RED), 0, objValue2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder objStringBuilder2 = new SpannableStringBuilder();
        objStringBuilder2.append(objTitle2).append(objValue2);

        txtTripName.setText(objStringBuilder2);

        SpannableString objTitle3 = new SpannableString("Selected Currency: ");
        objTitle3.setSpan(new StyleSpan(Typeface.BOLD), 0, objTitle3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The currency title is written into txtTripDate; that view holds this label.
        SpannableString objValue3 = new SpannableString(strCurrencyTitle);

        SpannableStringBuilder objStringBuilder3 = new SpannableStringBuilder();
        objStringBuilder3.append(objTitle3).append(objValue3);

        txtTripDate.setText(objStringBuilder3);

        if (arrobjSaleReports.size() > 0) {
            txtNoData.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            listViewSalesReport.setVisibility(View.VISIBLE);

            // A new adapter is built on every draw and bound to the current list instance.
            PosSaleReportAdapter objPosSaleReportAdapter = new PosSaleReportAdapter(getActivity(), R.layout.sale_report_list_item, arrobjSaleReports);
            listViewSalesReport.setAdapter(objPosSaleReportAdapter);
        } else {
            txtNoData.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.GONE);
            listViewSalesReport.setVisibility(View.GONE);
        }

        setListener();
    }

    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only logs. Unlike the summary tab, this fragment does not refresh itself when it becomes
        // visible.
        System.out.println("Final ==>Sale");
    }

    /**
     * onRefresh stores the new currency and refetches when online, and ignores boolPrint. Unlike
     * onCreateView, it does not check trip_id before sending the request.
     */
    private void setListener() {
        ((PosReportsActivity) getActivity()).setSaleFragmentRefreshListener(new PosReportsActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh(int intCurrencyId, String strCurrencyName, boolean boolPrint) {
                intSelectedCurrencyId = intCurrencyId;
                strCurrencyTitle = strCurrencyName;

                if (Constant.isNetworkAvailable(getActivity())) {
                    getSalesReportPos();
                } else {
                    Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
