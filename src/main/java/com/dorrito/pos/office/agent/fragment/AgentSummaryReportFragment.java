/*
 * Fragment that shows an agent's summary report (three amounts for one currency) and can print it.
 * onCreateView reads the date range and currency from its arguments, binds the views, takes the
 * printer objects from the host AgentReportsActivity, renders zero amounts through init, then
 * fetches the real amounts. The network callback and the refresh listener both write the shared
 * amount and filter fields, and updateUI reads them back. When a refresh arrives with its print
 * flag set, updateUI prints the last loaded amounts. It tries the SmitPrinter table first, then
 * the mobiWire printer, then raw command bytes sent through PrinterActivity.
 */
package com.dorrito.pos.office.agent.fragment;

import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.com.vellatro.printer.SmitPrinter;

import com.nbbse.mobiprint3.Printer;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.agent.interfaces.AgentCallApi;
import com.dorrito.pos.office.agent.main.AgentComissionActivity;
import com.dorrito.pos.office.agent.main.AgentReportsActivity;
import com.dorrito.pos.office.main.PrinterActivity;
import com.dorrito.pos.office.printer.Command;
import com.dorrito.pos.office.printer.DateUtil;
import com.dorrito.pos.office.printer.PrinterCommand;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.io.UnsupportedEncodingException;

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
 * Host must be AgentReportsActivity: onCreateView and setListener cast getActivity() to it to get
 * printers and register for refreshes.
 */
public class AgentSummaryReportFragment extends Fragment {

    private SharedPreferences objSharedPreferences;
    private SmitPrinter smitPrinter;
    private TextView txtConductorName,txtTripName,txtTripDate,txtTicketSaleAmt,txtConsignmentAmt,txtCashInHandAmt;
    private RelativeLayout progressBarCenter;
    private Button btnRequest;

    /**
     * Currency id sent to the API; replaced by each refresh.
     */
    private int intSelectedCurrencyId;

    private String strCurrencyTitle;
    private String strFromDate;
    private String strToDate;
    /**
     * True only while a refresh requested printing; updateUI prints only when it is set.
     */
    private boolean printFlag;
    /**
     * Gates the raw-byte fallback; cleared when the first command fails to send, and set back to
     * true on every refresh.
     */
    private boolean boolPrinterFlag;

    /**
     * Amounts start at 0.0 so the first init shows zeros before the response arrives.
     */
    private Double dblTicketSaleAmt = 0.0D;
    private Double dblConsignmentAmt = 0.0D;
    private Double dblCashInHandAmt = 0.0D;

    private Printer mobiWirePrinter;
    /**
     * Set to true once the mobiWire status checks both return 1; nothing in this class sets it
     * back to false.
     */
    private boolean boolMobiWirePrinter = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_summary_report_agent, container, false);
        // Argument keys must match what the host puts in the Bundle; a missing string shows as
        // "null" in the date line.
        strFromDate = getArguments().getString("fromDate");
        strToDate = getArguments().getString("toDate");
        strCurrencyTitle = getArguments().getString("currencyName");
        intSelectedCurrencyId = getArguments().getInt("currencyId");
        printFlag = false;
        boolPrinterFlag = true;
        txtConductorName = (TextView)view.findViewById(R.id.txt_conductor_name);
        txtTripName = (TextView)view.findViewById(R.id.txt_trip_name);
        txtTripDate = (TextView)view.findViewById(R.id.txt_trip_date);
        txtTicketSaleAmt = (TextView)view.findViewById(R.id.txt_ticket_sale_amount);
        txtConsignmentAmt = (TextView)view.findViewById(R.id.txt_consignment_amount);
        txtCashInHandAmt = (TextView)view.findViewById(R.id.txt_cash_in_hand_amount); progressBarCenter = (RelativeLayout)view.findViewById(R.id.progress_bar_center);
        btnRequest = (Button)view.findViewById(R.id.btn_request_comission);
        // Preference file supplying api_token, user_name, trip_code and the company fields used in
        // headers.
        objSharedPreferences = getActivity().getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        // Either printer object may be null; getSmitPrinterStatus handles a null SmitPrinter, but
        // printSummaryReport calls mobiWirePrinter without a null check.
        smitPrinter = ((AgentReportsActivity)getActivity()).getSmitSdkObject();
        mobiWirePrinter = ((AgentReportsActivity)getActivity()).getMobiWirePrinterObject();
        // Runs before the fetch so labels and zero amounts are visible while loading; all views
        // above must already be bound.
        init();
        if (Constant.isNetworkAvailable(getActivity())){
            getSummaryReport();
        }
        else {
            init();
            Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    /**
     * Only the currency id goes into the JSON body; the date range is used for display only. The
     * token from preferences is passed as the first API argument, with "" if none is stored.
     */
    private void getSummaryReport(){
        showProgressBar();
        try{
            JSONObject jsonObject = new JSONObject().put("currencyId",intSelectedCurrencyId);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            AgentCallApi api = RetrofitClient.getClient().create(AgentCallApi.class);
            api.getSummaryReport(objSharedPreferences.getString("api_token",""),body).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Constant.getParseResponse turns the Retrofit response into a JSON string,
                    // which is parsed here.
                    String parsedRes = Constant.getParseResponse(getActivity(),response);
                    try {
                        JSONObject jsonObject = new JSONObject(parsedRes);
                        // When isSuccess is false the previous amounts stay, and the spinner hides
                        // with no message.
                        if (jsonObject.getBoolean("isSuccess")) {
                            JSONObject objData = jsonObject.getJSONObject("data");
                            // Amounts arrive as strings and are parsed, e.g. "1250.50" becomes
                            // 1250.5; init then re-renders labels and amounts.
                            dblTicketSaleAmt = Double.parseDouble(objData.getString("outstandingCollectedAmount"));
                            dblConsignmentAmt = Double.parseDouble(objData.getString("commissionCollectedAmount"));
                            dblCashInHandAmt = Double.parseDouble(objData.getString("totalCashInHand"));
                            init();
                        }
                        hideProgressBar();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressBar();
                        Toast.makeText(getActivity(), "Unable to load the summary report.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure only hides the spinner; amounts and labels keep their
                    // earlier values.
                    hideProgressBar();
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the three header lines, refreshes the amounts through updateUI and re-registers
     * both click and refresh listeners; it is called at start and after each successful fetch.
     */
    private void init(){
        //UserName Code
        SpannableString userSpan1 = new SpannableString("User Name: ");
        // Only the label prefix is bold; the value that follows is appended unstyled.
        userSpan1.setSpan(new StyleSpan(Typeface.BOLD), 0, userSpan1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString userSpan2 = new SpannableString(objSharedPreferences.getString("user_name",""));
        SpannableStringBuilder userBuilder = new SpannableStringBuilder();
        userBuilder.append(userSpan1).append(userSpan2);
        txtConductorName.setText(userBuilder);

        //Trip Name Code
        SpannableString tripSpan1 = new SpannableString("Trip Name: ");
        tripSpan1.setSpan(new StyleSpan(Typeface.BOLD), 0, tripSpan1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Shows "- - -" in red when no trip_code is stored.
        SpannableString tripSpan2 = new SpannableString(objSharedPreferences.getString("trip_code","- - -"));
        tripSpan2.setSpan(new ForegroundColorSpan(Color.RED), 0, tripSpan2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder tripBuilder = new SpannableStringBuilder();
        tripBuilder.append(tripSpan1).append(tripSpan2);
        txtTripName.setText(tripBuilder);

        //Trip Date Code
        SpannableString dateSpan1 = new SpannableString("Date Range: ");
        dateSpan1.setSpan(new StyleSpan(Typeface.BOLD), 0, dateSpan1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString dateSpan2 = new SpannableString(strFromDate+" TO "+strToDate);
        SpannableStringBuilder dateBuilder = new SpannableStringBuilder();
        dateBuilder.append(dateSpan1).append(dateSpan2);
        txtTripDate.setText(dateBuilder);

        updateUI();

        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AgentComissionActivity.class));
            }
        });
        // Any exception while registering the refresh listener, such as a failed cast of the host,
        // is swallowed, leaving the fragment without refreshes.
        try {
            setListener();
        } catch (Exception e){

        }
    }

    /**
     * Writes each amount followed by the currency title, then prints when printFlag is set.
     */
    private void updateUI(){
        // The value passes through String.valueOf(Double) before formatting. For example, 1250.5
        // becomes "1250.5", and 10000000 becomes "1.0E7", which still formats as 10,000,000.00.
        txtTicketSaleAmt.setText(Constant.getFormattedAmount(String.valueOf(dblTicketSaleAmt)) +" "+strCurrencyTitle);
        txtConsignmentAmt.setText(Constant.getFormattedAmount(String.valueOf(dblConsignmentAmt))+" "+strCurrencyTitle);
        txtCashInHandAmt.setText(Constant.getFormattedAmount(String.valueOf(dblCashInHandAmt))+" "+strCurrencyTitle);
        if (printFlag){
            try {
                // The table is handed to the Smit printer only when the status check passes;
                // otherwise the fallback printers are used.
                if (getSmitPrinterStatus()){
                    // Order matters: the table is queued first, then gray level is set, then
                    // beginPrint starts output.
                    printSmackSdkTicket();
                    smitPrinter.setGray((byte)0x0F);
                    smitPrinter.beginPrint();
                }
                else {
                    printSummaryReport();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when smitPrinter is null or getStatus throws.
     */
    private boolean getSmitPrinterStatus() {
        try{
            if (smitPrinter != null) {
                // The value returned by getStatus is not examined; only whether it throws decides
                // the result.
                System.out.println("Final print=>"+smitPrinter.toString());
                smitPrinter.getStatus();
            }
            return smitPrinter != null;
        }
        catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a JSON object {"border":0,"table":[rows]} from Constant row helpers and hands its
     * string to the Smit printer; it does not start printing itself.
     */
    public void printSmackSdkTicket() throws JSONException {
        JSONObject ticketObj = new JSONObject();
        JSONArray array = new JSONArray();
        array.put(Constant.getTitleRow(objSharedPreferences.getString("company_name",""),"28px",1));
        array.put(Constant.getParcelTableRow("Email :", objSharedPreferences.getString("company_email","")));
        // The phone row is added only when a non-empty phone is stored; the same rule holds in
        // printSummaryReport.
        if(objSharedPreferences.getString("company_phone","").length() > 0) {
            array.put(Constant.getParcelTableRow("Phone No. :", objSharedPreferences.getString("company_phone","")));
        }

        //Report Header
        array.put(Constant.getTitleRow("Summary Report", "24px", 1));
        array.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));

        array.put(Constant.getParcelTableRow("User Name :", objSharedPreferences.getString("user_name","")));
        array.put(Constant.getParcelTableRow("Currency :", strCurrencyTitle));
        array.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));
        array.put(Constant.getParcelTableRow("Total Outstanding Amt :", Constant.getFormattedAmount(String.valueOf(dblTicketSaleAmt))));
        array.put(Constant.getParcelTableRow("Commission :", Constant.getFormattedAmount(String.valueOf(dblConsignmentAmt))));
        array.put(Constant.getTitleRow("------------------------------------------------------------------------", "16px", 0));
        array.put(Constant.getParcelTableRow("Cash In Hand :", Constant.getFormattedAmount(String.valueOf(dblCashInHandAmt))));
        array.put(Constant.getParcelTableRow("Print Time :", DateUtil.timeMilisToString(System.currentTimeMillis(), "dd-MM-yyyy HH:mm:ss")));
        array.put(Constant.getTitleRow("--------Powered By Orvane--------", "18px", 1));
        // Two blank title rows feed extra paper after the footer.
        array.put(Constant.getTitleRow("                                 ", "20px", 1));
        array.put(Constant.getTitleRow("                                 ", "20px", 1));
        ticketObj.put("border", 0);
        ticketObj.put("table", array);
        System.out.println("Final Table=>"+ticketObj.toString());
        smitPrinter.printTable(ticketObj.toString());
    }

    /**
     * Formats the report as plain text, logs it, then prints through the mobiWire printer when it
     * reports ready, otherwise through raw command bytes if boolPrinterFlag still allows.
     */
    private void printSummaryReport(){
        String strHeader1 = "\n"+objSharedPreferences.getString("company_name","") +"\n";
        String strHeader2 = "Email   :"+objSharedPreferences.getString("company_email","") +"\n";
        if(objSharedPreferences.getString("company_phone","").length() > 0) {
            strHeader2 = strHeader2+"Phone No.:" + objSharedPreferences.getString("company_phone","")+"\n";
        }
        String strHeader3 = "User Name    : "+objSharedPreferences.getString("user_name","")+"\n";
        String strHeader4 = "Currency     : "+strCurrencyTitle+"\n";

        String header5 = "Total Outstanding Amt  : "+Constant.getFormattedAmount(String.valueOf(dblTicketSaleAmt))+"\n";
        String header6 = "Commission             : "+Constant.getFormattedAmount(String.valueOf(dblConsignmentAmt))+"\n";

        String header7 = "Cash In Hand           : "+Constant.getFormattedAmount(String.valueOf(dblCashInHandAmt))+"\n\n";

        String header8 = "Print Time             : "+DateUtil.timeMilisToString(System.currentTimeMillis(),"dd-MM-yyyy HH:mm:ss")+"\n";

        System.out.println("=============Final Ticket===========");
        System.out.println(strHeader1);
        System.out.println(strHeader2);
        System.out.println("Summary Report\n--------------------------------\n");
        System.out.println(strHeader3+strHeader4+"--------------------------------\n"+header5+header6+"--------------------------------\n"+header7+header8);
        System.out.println("--------Powered By Orvane--------\n\n");

        System.out.println("Final Printer Status=>"+mobiWirePrinter.getPrinterStatus());
        // Ready means both printer status and paper status equal 1; any other value falls through
        // to the byte path.
        if (mobiWirePrinter.getPrinterStatus() == 1 &&
                mobiWirePrinter.getPaperStatus() == 1) {
            boolMobiWirePrinter = true;
        }

        if (boolMobiWirePrinter){
            // The company header is printed with an extra argument of 2, while the other blocks
            // use the one-argument call.
            mobiWirePrinter.printText(strHeader1, 2);
            mobiWirePrinter.printText(strHeader2);
            mobiWirePrinter.printText("Summary Report\n--------------------------------\n");
            mobiWirePrinter.printText(strHeader3+strHeader4+"--------------------------------\n"+header5+header6+"--------------------------------\n"+
                    header7+header8);
            mobiWirePrinter.printText("--------Powered By Orvane--------\n\n");
        }
        else {
            if (boolPrinterFlag){
                try {
                    // Command.ESC_Align and GS_ExclamationMark are shared static arrays; element 2
                    // is overwritten before each send, so every block must set its own value
                    // rather than rely on the last one.
                    Command.ESC_Align[2] = 1;
                    // The result of this first send decides the whole path; if it fails,
                    // boolPrinterFlag turns false and later prints skip this path until the next
                    // refresh.
                    if (PrinterActivity.SendDataByte(getActivity(),Command.ESC_Align)){
                        PrinterActivity.SendDataByte(getActivity(), Command.FS_NV);

                        Command.ESC_Align[2] = 1;
                        PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                        // The company header goes out with size value 0x11, and the size is reset
                        // to 0x00 before the next block so the rest of the text is unaffected.
                        Command.GS_ExclamationMark[2] = 0x11;
                        PrinterActivity.SendDataByte(getActivity(), Command.GS_ExclamationMark);
                        // Text is encoded as GBK bytes; UnsupportedEncodingException is caught
                        // below and stops the rest of the print.
                        PrinterActivity.SendDataByte(getActivity(), strHeader1.getBytes("GBK"));

                        Command.ESC_Align[2] = 0;
                        PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                        Command.GS_ExclamationMark[2] = 0x00;
                        PrinterActivity.SendDataByte(getActivity(), Command.GS_ExclamationMark);
                        PrinterActivity.SendDataByte(getActivity(), strHeader2.getBytes("GBK"));

                        Command.ESC_Align[2] = 1;
                        PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                        PrinterActivity.SendDataByte(getActivity(), ("Summary Report\n--------------------------------\n").getBytes("GBK"));

                        Command.ESC_Align[2] = 0;
                        PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                        PrinterActivity.SendDataByte(getActivity(), (strHeader3+strHeader4+"--------------------------------\n"+header5+header6+"--------------------------------\n"+
                                header7+header8).getBytes("GBK"));

                        Command.ESC_Align[2] = 1;
                        PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                        PrinterActivity.SendDataByte(getActivity(), ("--------Powered By Orvane--------\n\n").getBytes("GBK"));

                        // Ends the job by feeding paper with value 30, cutting, then
                        // re-initialising the printer for the next job.
                        PrinterActivity.SendDataByte(getActivity(),PrinterCommand.POS_Set_PrtAndFeedPaper(30));
                        PrinterActivity.SendDataByte(getActivity(),PrinterCommand.POS_Set_Cut(1));
                        PrinterActivity.SendDataByte(getActivity(),PrinterCommand.POS_Set_PrtInit());
                    }
                    else {
                        boolPrinterFlag = false;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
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
        // Only logs; visibility changes do not trigger a reload.
        System.out.println("Final ==>Summary");
    }

    /**
     * Registers a callback with the host activity; since init calls this each time, every call
     * replaces the listener with a new one bound to this fragment.
     */
    private void setListener() throws Exception {
        ((AgentReportsActivity)getActivity()).setSummaryFragmentRefreshListener(new AgentReportsActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh(String fromDate,String toDate,int currencyId, String currencyName,boolean printerFlag) {
                strFromDate = fromDate;
                strToDate = toDate;
                intSelectedCurrencyId = currencyId;
                strCurrencyTitle = currencyName;
                printFlag = printerFlag;
                // Re-enables the raw-byte printer path for this refresh even if a previous send
                // failed.
                boolPrinterFlag = true;
                // A print request reuses the amounts already loaded and makes no network call;
                // otherwise the filters are stored and the report is fetched again.
                if (printFlag) {
                    updateUI();
                }
                else {
                    if (Constant.isNetworkAvailable(getActivity())){
                        getSummaryReport();
                    }
                    else {
                        Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

}
