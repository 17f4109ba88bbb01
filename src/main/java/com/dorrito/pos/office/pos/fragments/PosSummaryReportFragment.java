/*
 * Shows a trip's summary figures for one currency and can print them as a receipt. The figures
 * come from static totals in PosReportsActivity: the sale and outstanding totals, which the sale
 * report fragment stores, and the consignment and approved-expense totals. updateUI combines these
 * into a cash-in-hand amount. init draws the header lines and calls updateUI. The activity's
 * refresh listener calls init with a new currency and a print flag, and becoming visible re-runs
 * updateUI. Printing builds the receipt text, logs it and sends it to PrinterActivity as a
 * sequence of byte commands and GBK-encoded text.
 */
package com.dorrito.pos.office.pos.fragments;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrito.pos.office.R;
import com.dorrito.pos.office.main.PrinterActivity;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.main.PosCashForwardActivity;
import com.dorrito.pos.office.pos.main.PosReportsActivity;
import com.dorrito.pos.office.printer.Command;
import com.dorrito.pos.office.printer.DateUtil;
import com.dorrito.pos.office.printer.PrinterCommand;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.io.UnsupportedEncodingException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PosSummaryReportFragment extends Fragment {

    private TextView txtConductorName, txtTripName, txtTripDate, txtTicketSaleAmt, txtConsignmentAmt, txtExpenseAmt, txtCashInHandAmt, txtTotalOutstanding;
    private Button btnCashForward;

    private RelativeLayout progressBarCenter;

    /**
     * Figures shown and printed. updateUI overwrites all four from PosReportsActivity statics
     * before each display or print.
     */
    private int intTicketSaleAmt = 0, intConsignmentAmt = 0, intExpenseAmt = 0, intCashInHandAmt = 0;
    private String strFromDate = "", strToDate = "";
    private int intSelectedCurrencyId;

    private SharedPreferences objSharedPreferences;

    /**
     * Allows printing. It is cleared when the printer rejects the first command, and each refresh
     * sets it back to true after init returns.
     */
    private boolean boolPrinterFlag;

    private String strCurrencyTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summary_report_pos, container, false);

        intSelectedCurrencyId = getArguments().getInt("currencyId");
        strCurrencyTitle = getArguments().getString("currencyName");

        txtConductorName = view.findViewById(R.id.txt_conductor_name);
        txtTripName = view.findViewById(R.id.txt_trip_name);
        txtTripDate = view.findViewById(R.id.txt_trip_date);
        txtTicketSaleAmt = view.findViewById(R.id.txt_ticket_sale_amount);
        txtConsignmentAmt = view.findViewById(R.id.txt_consignment_amount);
        txtExpenseAmt = view.findViewById(R.id.txt_expense_amount);
        txtCashInHandAmt = view.findViewById(R.id.txt_cash_in_hand_amount);
        txtTotalOutstanding = view.findViewById(R.id.txt_total_amount);
        progressBarCenter = view.findViewById(R.id.progress_bar_center);
        btnCashForward = view.findViewById(R.id.btn_cash_forward);

        objSharedPreferences = getActivity().getSharedPreferences("pos_office_preferences", Activity.MODE_PRIVATE);
        boolPrinterFlag = true;

        // Draws from whatever totals PosReportsActivity already holds; no request is made on
        // creation.
        init(false);
        setListener();

        return view;
    }

    /**
     * Posts the trip and currency to the summary endpoint, copies ticket_sale, consignment,
     * expenses and cash_in_hand into the fields, then calls init(false). updateUI in that chain
     * reassigns all four fields from the PosReportsActivity statics, so the shown figures are the
     * static totals.
     */
    private void getSummaryReportPos() {

        showProgressBar();

        try {

            JSONObject objJsonFinalParam = new JSONObject()
                    .put("tripId", objSharedPreferences.getInt("trip_id", 0))
                    .put("currencyId", intSelectedCurrencyId);

            System.out.println("Final Summary Param==>" + objJsonFinalParam.toString());

            RequestBody objFinalParam = RequestBody.create(MediaType.parse("application/json"), objJsonFinalParam.toString());

            PosCallApi objCallApi = RetrofitClient.getClient().create(PosCallApi.class);

            Call<ResponseBody> objResponseBodyCall = objCallApi.getSummaryReportPos(objSharedPreferences.getString("api_token", ""),objFinalParam);

            objResponseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    String strParsedResponse = Constant.getParseResponse(getActivity(), response);
                    try {
                        JSONObject objJsonObject = new JSONObject(strParsedResponse);

                        JSONObject objJsonObjectSummary = objJsonObject.getJSONObject("summary");
                        intTicketSaleAmt = objJsonObjectSummary.getInt("ticket_sale") ;
                        intConsignmentAmt = objJsonObjectSummary.getInt("consignment") ;
                        intExpenseAmt = objJsonObjectSummary.getInt("expenses") ;

                        // cash_in_hand is read from the top-level object, not from "summary".
                        intCashInHandAmt = objJsonObject.getInt("cash_in_hand");

                        init(false);

                        hideProgressBar();

                    } catch (JSONException e) {
                        e.printStackTrace();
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
     * Redraws the header and figures and prints when boolPrint is true. Each call also
     * re-registers the refresh listener and re-attaches the cash-forward click handler.
     */
    private void init(final boolean boolPrint) {

        SpannableString objTitle1 = new SpannableString("User Name: ");
        objTitle1.setSpan(new StyleSpan(Typeface.BOLD), 0, objTitle1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString objValue1 = new SpannableString(objSharedPreferences.getString("user_name", ""));

        SpannableStringBuilder objStringBuilder1 = new SpannableStringBuilder();
        objStringBuilder1.append(objTitle1).append(objValue1);

        txtConductorName.setText(objStringBuilder1);

        SpannableString objTitle2 = new SpannableString("Trip Name: ");
        objTitle2.setSpan(new StyleSpan(Typeface.BOLD), 0, objTitle2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString objValue2 = new SpannableString(objSharedPreferences.getString("trip_code", "- - -"));
        objValue2.setSpan(new ForegroundColorSpan(Color.RED), 0, objValue2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder objStringBuilder2 = new SpannableStringBuilder();
        objStringBuilder2.append(objTitle2).append(objValue2);

        txtTripName.setText(objStringBuilder2);

        SpannableString objTitle3 = new SpannableString("Selected Currency: ");
        objTitle3.setSpan(new StyleSpan(Typeface.BOLD), 0, objTitle3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString objValue3 = new SpannableString(strCurrencyTitle);

        SpannableStringBuilder objStringBuilder3 = new SpannableStringBuilder();
        objStringBuilder3.append(objTitle3).append(objValue3);

        txtTripDate.setText(objStringBuilder3);

        // The figures are refreshed before the optional print inside updateUI, so a printout
        // always uses the totals just read.
        updateUI(boolPrint);
        setListener();

        btnCashForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cash forward screen with no extras in the intent.
                Intent intent = new Intent(getActivity(), PosCashForwardActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the receipt from preferences and the current fields and logs it to standard output.
     * Then, only while boolPrinterFlag is true, it streams the receipt as formatting commands
     * alternating with GBK-encoded text blocks, in a fixed order.
     */
    private void printSummaryReport() {
        String companyName = "\n" + objSharedPreferences.getString("company_name", "") + "\n";
        StringBuilder companyInfo = new StringBuilder();
        companyInfo.append("Email   :" + objSharedPreferences.getString("company_email", "") + "\n");
        // The phone line is added only when a non-empty phone is stored. The email line is always
        // added, even when empty.
        if (objSharedPreferences.getString("company_phone", "").length() > 0) {
            companyInfo.append("Phone No.:" + objSharedPreferences.getString("company_phone", "") + "\n");
        }

        StringBuilder objSummaryReport = new StringBuilder();

        objSummaryReport.append("User Name    : " + objSharedPreferences.getString("user_name", "") + "\n");
        objSummaryReport.append("Trip Name    : " + objSharedPreferences.getString("trip_code", "") + "\n");
        objSummaryReport.append("Currency     : " + strCurrencyTitle + "\n");
        objSummaryReport.append("--------------------------------\n");
        objSummaryReport.append("Total Ticket Sales       : " + Constant.getFormattedAmount(String.valueOf(intTicketSaleAmt)) + "\n");
        objSummaryReport.append("PosConsignment              : " + Constant.getFormattedAmount(String.valueOf(intConsignmentAmt)) + "\n");
        objSummaryReport.append("Total Expenses           : " + Constant.getFormattedAmount(String.valueOf(intExpenseAmt)) + "\n");
        objSummaryReport.append("--------------------------------\n");
        objSummaryReport.append("Cash In Hand             : " + Constant.getFormattedAmount(String.valueOf(intCashInHandAmt)) + "\n\n");
        objSummaryReport.append("--------------------------------\n");
        // The outstanding total is read directly from the static field, which the sale report
        // fragment sets.
        objSummaryReport.append("Total Outstanding Amount : " + Constant.getFormattedAmount(String.valueOf(PosReportsActivity.intTotalOutStanding)) + "\n\n");
        // Uses the device clock at print time, formatted as day-month-year with 24-hour time.
        objSummaryReport.append("Print Time         : " + DateUtil.timeMilisToString(System.currentTimeMillis(), "dd-MM-yyyy HH:mm:ss") + "\n");

        System.out.println("=============Final Ticket===========");
        System.out.println(companyName);
        System.out.println(companyInfo.toString());
        System.out.println("Summary Report\n--------------------------------\n");
        System.out.println(objSummaryReport.toString());
        System.out.println("--------Powered By Zentor--------\n\n");

        if (boolPrinterFlag) {
            try {
                // Command.ESC_Align and GS_ExclamationMark are shared static arrays whose byte at
                // index 2 is rewritten before each send. Every block therefore sets the value it
                // needs instead of relying on the previous one.
                Command.ESC_Align[2] = 0x01;
                // Only this first send's result is checked. If it is false, the whole printout is
                // skipped and boolPrinterFlag is cleared; results of later sends are ignored.
                boolean isPrinter = PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                if (isPrinter) {
                    PrinterActivity.SendDataByte(getActivity(), Command.FS_NV);

                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);

                    Command.GS_ExclamationMark[2] = 0x11;
                    PrinterActivity.SendDataByte(getActivity(), Command.GS_ExclamationMark);

                    // getBytes("GBK") can throw UnsupportedEncodingException. The catch below then
                    // stops the remaining sends partway through the receipt.
                    PrinterActivity.SendDataByte(getActivity(), companyName.getBytes("GBK"));

                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);

                    Command.GS_ExclamationMark[2] = 0x00;
                    PrinterActivity.SendDataByte(getActivity(), Command.GS_ExclamationMark);

                    PrinterActivity.SendDataByte(getActivity(), companyInfo.toString().getBytes("GBK"));

                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                    PrinterActivity.SendDataByte(getActivity(), "Summary Report\n--------------------------------\n".getBytes("GBK"));

                    Command.ESC_Align[2] = 0x00;
                    PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                    PrinterActivity.SendDataByte(getActivity(), objSummaryReport.toString().getBytes("GBK"));

                    Command.ESC_Align[2] = 0x01;
                    PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);

                    PrinterActivity.SendDataByte(getActivity(), "--------Powered By Zentor--------\n\n".getBytes("GBK"));


                    // The three PrinterCommand sequences are sent last, after all text blocks.
                    PrinterActivity.SendDataByte(getActivity(), PrinterCommand.POS_Set_PrtAndFeedPaper(30));
                    PrinterActivity.SendDataByte(getActivity(), PrinterCommand.POS_Set_Cut(1));
                    PrinterActivity.SendDataByte(getActivity(), PrinterCommand.POS_Set_PrtInit());

                } else {
                    boolPrinterFlag = false;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the sale, consignment and approved-expense totals from PosReportsActivity statics.
     * Cash in hand is sale plus consignment minus expense, e.g. 1500 + 200 - 300 = 1400. It writes
     * all five figures and prints only when boolPrint is true.
     */
    private void updateUI(boolean boolPrint) {

        intTicketSaleAmt = PosReportsActivity.intTotalSale;
        intConsignmentAmt = PosReportsActivity.intTotalConsignment;
        intExpenseAmt = PosReportsActivity.intTotalApproveExpense;
        intCashInHandAmt = (intTicketSaleAmt + intConsignmentAmt) - intExpenseAmt;

        txtTicketSaleAmt.setText(Constant.getFormattedAmount(String.valueOf(intTicketSaleAmt)));
        txtConsignmentAmt.setText(Constant.getFormattedAmount(String.valueOf(intConsignmentAmt)));
        txtExpenseAmt.setText(Constant.getFormattedAmount(String.valueOf(intExpenseAmt)));
        txtCashInHandAmt.setText(Constant.getFormattedAmount(String.valueOf(intCashInHandAmt)));
        txtTotalOutstanding.setText(Constant.getFormattedAmount(String.valueOf(PosReportsActivity.intTotalOutStanding)));

        if(boolPrint)
            printSummaryReport();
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

        System.out.println("Final ==>Summary");

        // The hint can arrive before onCreateView has assigned the text views, so the update runs
        // only once a view exists. It re-reads statics that the sale tab may have changed
        // meanwhile.
        if (isVisibleToUser && getView() != null) {
            updateUI(false);
        }
    }

    /**
     * onRefresh stores the new currency and redraws with the requested print flag. No network
     * request is made, so the figures stay whatever the statics hold.
     */
    private void setListener() {
        ((PosReportsActivity) getActivity()).setSummaryFragmentRefreshListener(new PosReportsActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh(int intCurrencyId, String strCurrencyName, boolean boolPrint) {
                intSelectedCurrencyId = intCurrencyId;
                strCurrencyTitle = strCurrencyName;

                init(boolPrint);
                // Set after init returns, so a printer failure during this refresh does not stop
                // the next refresh from trying to print again.
                boolPrinterFlag = true;
            }
        });
    }

}
