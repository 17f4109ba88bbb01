/*
 * Shows one user's summary report (ticket sales, consignment, expenses, cash in hand and
 * outstanding amount) for a date range, city and currency, and can print it. onCreateView reads
 * the selection, renders zeros through init, then getSummaryReport posts the selection and its
 * callback stores the parsed amounts and calls init again, which redraws through updateUI. The
 * host ReportsActivity supplies three printer objects and a refresh listener whose onRefresh
 * replaces the selection and sets printFlag. While printFlag is set, updateUI prints through
 * printSmackSdkTicket if the Smit status check passes, otherwise through printSummaryReport.
 */
package com.dorrito.pos.office.fragment;

import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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
import com.sagereal.printer.PrinterInterface;
import com.dorrito.pos.office.R;
import com.dorrito.pos.office.interfaces.CallApi;
import com.dorrito.pos.office.main.CashTransferActivity;
import com.dorrito.pos.office.main.PrinterActivity;
import com.dorrito.pos.office.main.ReportsActivity;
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
 * The selection and the five amounts live in fields so that updateUI, both print paths and the
 * refresh comparison all read the same values.
 */
public class SummaryReportFragment extends Fragment {
    /**
     * Bound once in onCreateView; init and updateUI rewrite their text on every redraw.
     */
    private TextView txtConductorName, txtTripName, txtTripDate, txtTicketSaleAmt, txtConsignmentAmt, txtExpenseAmt, txtCashInHandAmt, txtTotalAmount;
    /**
     * Amounts start at 0 so the screen shows zeros until a response arrives.
     */
    private Double dblTicketSaleAmt=0d, dblConsignmentAmt=0d, dblCashInHandAmt=0d, dblExpenseAmt=0d, dblTotalAmount=0d;
    /**
     * Overlay shown while a request is in flight and hidden when it succeeds or fails.
     */
    private RelativeLayout progressBarCenter;
    private Button btnRequest;
    /**
     * Current selection, sent in the request body, shown in the date line and compared in
     * onRefresh to decide whether to fetch again; strCurrencyTitle is only displayed and printed,
     * never sent.
     */
    private String strFromDate, strToDate, strCityId, strCurrencyTitle, strUserType, strUserId;
    private int intSelectedCurrencyId;
    /**
     * printFlag makes each updateUI print; it starts false in onCreateView and only onRefresh
     * changes it afterwards. boolPrinterFlag gates printSummaryReport.
     */
    private boolean printFlag, boolPrinterFlag;

    /**
     * Read by init and both print paths for the user name, trip code and company details.
     */
    private SharedPreferences objSharedPreferences;
    /**
     * Printer handles obtained from ReportsActivity in onCreateView; the print code tries
     * smitPrinter first, then mobiWirePrinter, then printInterfaceService.
     */
    private SmitPrinter smitPrinter;
    private Printer mobiWirePrinter;
    private PrinterInterface printInterfaceService;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_summary_report, container, false);

            // The fragment must be created with an arguments bundle; a missing string key reads as
            // null and a missing currencyId as 0.
            strFromDate = getArguments().getString("fromDate");
            strToDate = getArguments().getString("toDate");
            strCityId = getArguments().getString("cityId");
            strCurrencyTitle = getArguments().getString("currencyName");
            strUserType = getArguments().getString("userType");
            strUserId = getArguments().getString("userId");
            intSelectedCurrencyId = getArguments().getInt("currencyId");
            // Printing is off at creation, so the first render and the first response only fill
            // the screen.
            printFlag=false;
            boolPrinterFlag=true;

            txtConductorName = view.findViewById(R.id.txt_conductor_name);
            txtTripName = view.findViewById(R.id.txt_trip_name);
            txtTripDate = view.findViewById(R.id.txt_trip_date);
            txtTicketSaleAmt = view.findViewById(R.id.txt_ticket_sale_amount);
            txtConsignmentAmt = view.findViewById(R.id.txt_consignment_amount);
            txtExpenseAmt = view.findViewById(R.id.txt_expense_amount);
            txtCashInHandAmt = view.findViewById(R.id.txt_cash_in_hand_amount);
            txtTotalAmount = view.findViewById(R.id.txt_total_outstanding_amount);
            progressBarCenter = view.findViewById(R.id.progress_bar_center);
            btnRequest = view.findViewById(R.id.btn_request_comission);
            objSharedPreferences = getActivity().getSharedPreferences("pos_office_preferences",Context.MODE_PRIVATE);

            // The host must be ReportsActivity, since these casts throw otherwise.
            smitPrinter = ((ReportsActivity) getActivity()).getSmitSdkObject();
            mobiWirePrinter = ((ReportsActivity) getActivity()).getMobiWirePrinterObject();
            printInterfaceService = ((ReportsActivity) getActivity()).getPrinterInterfaceObject();

            // Renders the labels and zero amounts before any data arrives; it needs the views and
            // preferences assigned above.
            init();

        // Without a connection no request is made and the zeros stay on screen.
        if (Constant.isNetworkAvailable(getActivity())) {
            getSummaryReport();
        } else {
            init();
            Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
        }

        return view;
    }


    /**
     * Posts the selection as a JSON body with the headers from Constant.getApiHeader and handles
     * the reply on the Retrofit callback.
     */
    private void getSummaryReport() {
        // The overlay stays up until onResponse or onFailure hides it.
        showProgressBar();
        try {

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("startDate", strFromDate);
            jsonObj.put("endDate", strToDate);
            jsonObj.put("cityId", strCityId);
            jsonObj.put("userType", strUserType);
            jsonObj.put("userId", strUserId);
            // currencyId goes out as a JSON number; org.json drops a key whose value is null, so
            // an unset string field is left out of the body.
            jsonObj.put("currencyId", intSelectedCurrencyId);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObj.toString());
            CallApi apiService = RetrofitClient.getClient().create(CallApi.class);
            Call<ResponseBody> call = apiService.getSummaryReport(Constant.getApiHeader(getActivity()), body);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    String strResponse = Constant.getParseResponse(getActivity(), response);                    try {
                        JSONObject resObject = new JSONObject(strResponse);
                        // The three trip amounts are nested under "summary", while cash_in_hand
                        // and outstandingCash sit at the top level of the reply.
                        JSONObject summaryObject = resObject.getJSONObject("summary");
                        // Values arrive as strings; "1250.50" becomes 1250.5.
                        dblTicketSaleAmt = Double.parseDouble(summaryObject.getString("ticket_sale"));
                        dblConsignmentAmt = Double.parseDouble(summaryObject.getString("consignment"));
                        dblExpenseAmt = Double.parseDouble(summaryObject.getString("expenses"));
                        dblCashInHandAmt = Double.parseDouble(resObject.getString("cash_in_hand"));
                        dblTotalAmount = Double.parseDouble(resObject.getString("outstandingCash"));
                        // init redraws everything, which includes updateUI and so any pending
                        // print.
                        init();
                        hideProgressBar();
                    } catch (JSONException e) {
                        // A missing key or a reply that is not a JSON object leaves the screen
                        // with its previous amounts and shows a toast.
                        e.printStackTrace();
                        hideProgressBar();
                        Toast.makeText(getActivity(), "Unable to load the summary report.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On a transport failure the screen keeps whatever amounts it last showed,
                    // with no message.
                    hideProgressBar();
                }
            });
        } catch (Exception e) {
            // Failures while building the request land here, and the call is then never sent.
            e.printStackTrace();
        }
    }


    /**
     * Builds the three header lines with bold labels, then redraws the amounts and wires the
     * button and the refresh listener; it runs on creation and after each successful response.
     */
    private void init() {

        SpannableString objSummaryHeading = new SpannableString("User Name: ");
        objSummaryHeading.setSpan(new StyleSpan(Typeface.BOLD), 0, objSummaryHeading.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // An unset user_name leaves just the label.
        SpannableString objTripNameHeading = new SpannableString(objSharedPreferences.getString("user_name", ""));
        SpannableStringBuilder userName = new SpannableStringBuilder();
        userName.append(objSummaryHeading).append(objTripNameHeading);

        txtConductorName.setText(userName);

        SpannableString objTripName = new SpannableString("Trip Name: ");
        objTripName.setSpan(new StyleSpan(Typeface.BOLD), 0, objTripName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // trip_code falls back to "- - -" and is drawn in red either way.
        SpannableString objSummaryTripName = new SpannableString(objSharedPreferences.getString("trip_code", "- - -"));
        objSummaryTripName.setSpan(new ForegroundColorSpan(Color.RED), 0, objSummaryTripName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder tripName = new SpannableStringBuilder();
        tripName.append(objTripName).append(objSummaryTripName);

        txtTripName.setText(tripName);

        SpannableString objSummaryDate = new SpannableString("Date Range: ");
        objSummaryDate.setSpan(new StyleSpan(Typeface.BOLD), 0, objSummaryDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Unset dates appear as the text null, giving "null TO null".
        SpannableString objTripDate = new SpannableString(strFromDate + " TO " + strToDate);
        SpannableStringBuilder dateRange = new SpannableStringBuilder();
        dateRange.append(objSummaryDate).append(objTripDate);
        txtTripDate.setText(dateRange);

        updateUI();
        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens CashTransferActivity with no extras.
                startActivity(new Intent(getActivity(), CashTransferActivity.class));
            }
        });
        try {
            // The refresh listener is registered again on every init; an exception from it is
            // caught and dropped so the redraw above still stands.
            setListener();
        } catch (Exception e) {}
    }


    /**
     * Each amount is written as the formatted number followed by a space and the currency title.
     */
    private void updateUI() {
        // String.valueOf on a Double yields e.g. "1250.5", and from 10^7 upward the scientific form
        // such as "1.0E7", before formatting.
        txtTicketSaleAmt.setText(Constant.getFormattedAmount(String.valueOf(dblTicketSaleAmt)) + " " + strCurrencyTitle);
        txtConsignmentAmt.setText(Constant.getFormattedAmount(String.valueOf(dblConsignmentAmt)) + " " + strCurrencyTitle);
        txtExpenseAmt.setText(Constant.getFormattedAmount(String.valueOf(dblExpenseAmt)) + " " + strCurrencyTitle);
        txtCashInHandAmt.setText(Constant.getFormattedAmount(String.valueOf(dblCashInHandAmt)) + " " + strCurrencyTitle);
        txtTotalAmount.setText(Constant.getFormattedAmount(String.valueOf(dblTotalAmount)) + " " + strCurrencyTitle);

        // Printing repeats on every updateUI while printFlag stays true, until onRefresh changes
        // it.
        if (printFlag) {
            try {

                // The table is handed to the Smit printer and beginPrint runs only if the status
                // query succeeds, otherwise the text path in printSummaryReport is used.
                if (getSmitPrinterStatus()) {
                    printSmackSdkTicket();
                    smitPrinter.setGray((byte) 15);
                    smitPrinter.beginPrint();
                } else {
                    printSummaryReport();
                }

            } catch (JSONException e) {
                // A JSONException while building the table drops the print, leaving only a logged
                // trace.
                e.printStackTrace();
            }
        }
    }

    // A failing status query means the Smit printer is not usable
    private boolean getSmitPrinterStatus() {
        try {
            if (smitPrinter != null) {
                System.out.println("Final print=>" + smitPrinter.toString());
                // The returned status is not inspected; returning without an exception is what
                // counts as ready.
                smitPrinter.getStatus();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null printer and a thrown exception both give false.
        return false;
    }


    /**
     * Builds the receipt as a JSON object with "border" 0 and a "table" array of rows made by
     * Constant.getTitleRow (text, size, flag) and Constant.getParcelTableRow (label, value), and
     * hands it to smitPrinter.printTable; updateUI calls setGray and beginPrint only after this
     * returns.
     */
    public void printSmackSdkTicket() throws JSONException {
        JSONObject parentObject = new JSONObject();
        JSONArray tableArray = new JSONArray();
        //for header
        tableArray.put(Constant.getTitleRow(objSharedPreferences.getString("company_name", ""), "28px", 1));
        tableArray.put(Constant.getParcelTableRow("Email :", objSharedPreferences.getString("company_email", "")));
        // The phone row is added only when company_phone is non-empty.
        if(objSharedPreferences.getString("company_phone", "").length()>0) {
            tableArray.put(Constant.getParcelTableRow("Phone No. :", objSharedPreferences.getString("company_phone", "")));
        }
        tableArray.put(Constant.getTitleRow("Summary Report", "24px", 1));
        tableArray.put(Constant.getTitleRow("------------------------------------------------------------------------","16px",0));
        tableArray.put(Constant.getParcelTableRow("User Name :", objSharedPreferences.getString("user_name", "")));
        tableArray.put(Constant.getParcelTableRow("Currency :", strCurrencyTitle));
        tableArray.put(Constant.getTitleRow("------------------------------------------------------------------------","16px",0));
        // Amounts carry no currency suffix here; the currency appears once as its own row.
        tableArray.put(Constant.getParcelTableRow("Total Ticket Sales :", Constant.getFormattedAmount(String.valueOf(dblTicketSaleAmt))));
        tableArray.put(Constant.getParcelTableRow("Consignment :", Constant.getFormattedAmount(String.valueOf(dblConsignmentAmt))));
        tableArray.put(Constant.getParcelTableRow("Total Expenses :", Constant.getFormattedAmount(String.valueOf(dblExpenseAmt))));
        tableArray.put(Constant.getTitleRow("------------------------------------------------------------------------","16px",0));
        tableArray.put(Constant.getParcelTableRow("Cash In Hand :", Constant.getFormattedAmount(String.valueOf(dblCashInHandAmt))));
        tableArray.put(Constant.getTitleRow("------------------------------------------------------------------------","16px",0));
        tableArray.put(Constant.getParcelTableRow("Total Outstanding Amount :", Constant.getFormattedAmount(String.valueOf(dblTotalAmount))));
        tableArray.put(Constant.getParcelTableRow("Print Time :", DateUtil.timeMilisToString(System.currentTimeMillis(), "dd-MM-yyyy HH:mm:ss")));
        tableArray.put(Constant.getTitleRow("--------Powered By Acmeco--------", "18px", 1));
        // Two blank title rows pad the end of the printout.
        tableArray.put(Constant.getTitleRow("                                 ", "20px", 1));
        tableArray.put(Constant.getTitleRow("                                 ", "20px", 1));
        parentObject.put("border", 0);
        parentObject.put("table", tableArray);
        System.out.println("Final Table=>" + parentObject.toString());

        smitPrinter.printTable(parentObject.toString());
    }

    /**
     * Text print path for when the Smit status check fails: uses mobiWirePrinter when both its
     * printer and paper status return 1, else printInterfaceService when it is non-null, else raw
     * command bytes sent through PrinterActivity.
     */
    private void printSummaryReport() {
        if (boolPrinterFlag) {
        try {
            byte[] senddata;
            // Command.ESC_Align is a static array whose third byte is rewritten before each send,
            // so the value set here persists beyond this call.
            Command.ESC_Align[2] = 0x01;
            String strCompanyName = "\n" + objSharedPreferences.getString("company_name", "") + "\n";
            StringBuilder objStringBuilder = new StringBuilder();
            objStringBuilder.append("Email   :" + objSharedPreferences.getString("company_email", "") + "\n");
            if(objSharedPreferences.getString("company_phone", "").length()>0) {
                objStringBuilder.append("Phone No.:" + objSharedPreferences.getString("company_phone", "") + "\n");
            }
            StringBuilder objSummaryReport = new StringBuilder();
            // Labels are padded with spaces so the colons of the amount lines line up.
            objSummaryReport.append("User Name    : " + objSharedPreferences.getString("user_name", "") + "\n");
            objSummaryReport.append("Currency     : " + strCurrencyTitle + "\n");
            objSummaryReport.append("--------------------------------\n");
            objSummaryReport.append("Total Ticket Sales       : " + Constant.getFormattedAmount(String.valueOf(dblTicketSaleAmt)) + "\n");
            objSummaryReport.append("Consignment              : " + Constant.getFormattedAmount(String.valueOf(dblConsignmentAmt)) + "\n");
            objSummaryReport.append("Total Expenses           : " + Constant.getFormattedAmount(String.valueOf(dblExpenseAmt)) + "\n");
            objSummaryReport.append("--------------------------------\n");
            objSummaryReport.append("Cash In Hand             : " + Constant.getFormattedAmount(String.valueOf(dblCashInHandAmt)) + "\n\n");
            objSummaryReport.append("--------------------------------\n");
            objSummaryReport.append("Total Outstanding Amount : " + Constant.getFormattedAmount(String.valueOf(dblTotalAmount)) + "\n\n");
            objSummaryReport.append("Print Time             : " + DateUtil.timeMilisToString(System.currentTimeMillis(), "dd-MM-yyyy HH:mm:ss") + "\n");

            // Logs the ticket sections in the same order they are printed.
            System.out.println("=============Final Ticket===========");
                System.out.println(strCompanyName);
                System.out.println(objStringBuilder.toString());
                System.out.println("Summary Report\n--------------------------------\n");
                System.out.println(objSummaryReport.toString());
                System.out.println("--------Powered By Acmeco--------\n\n");

            System.out.println("Final Printer Status=>" + mobiWirePrinter.getPrinterStatus());
            boolean isPrinterReady = (mobiWirePrinter.getPrinterStatus() == 1 && mobiWirePrinter.getPaperStatus() == 1) ? true : false;
            if (isPrinterReady) {
                mobiWirePrinter.printText(strCompanyName,2);
                mobiWirePrinter.printText(objStringBuilder.toString());
                mobiWirePrinter.printText("Summary Report\n--------------------------------\n");
                mobiWirePrinter.printText(objSummaryReport.toString());
                mobiWirePrinter.printText("--------Powered By Acmeco--------\n\n");
            } else if (printInterfaceService != null) {
                if (printInterfaceService.getPrinterStatus() == 1) {
                    printInterfaceService.printText_FullParm(strCompanyName, 1, 0, 1, 1, true, false);
                    printInterfaceService.printText_FullParm(objStringBuilder.toString(), 0, 0, 0, 0, false, false);
                    printInterfaceService.printText_FullParm( "Summary Report\n--------------------------------\n",
                            0, 0, 0, 1, true, false);
                    printInterfaceService.printText_FullParm(objSummaryReport.toString(), 0, 0, 0, 0, false, false);
                    printInterfaceService.printText_FullParm("--------Powered By Acmeco--------\n\n", 0, 0, 0, 1, false, false);
                }
            } else {
                // Each setting is made by changing the third byte of a Command array and then
                // sending the whole array, so the change must come before its SendDataByte call.
                PrinterActivity.SendDataByte(getActivity(), Command.FS_NV);
                // The alignment byte is 1 for the company name, title and footer and 0 for the
                // contact lines and amounts.
                Command.ESC_Align[2] = 1;
                PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                Command.GS_ExclamationMark[2] = 0x11;
                PrinterActivity.SendDataByte(getActivity(), Command.GS_ExclamationMark);
                // Text is encoded as GBK before sending.
                senddata = strCompanyName.getBytes("GBK");
                PrinterActivity.SendDataByte(getActivity(), senddata);
                Command.ESC_Align[2] = 0x00;
                PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                Command.GS_ExclamationMark[2] = 0x00;
                PrinterActivity.SendDataByte(getActivity(), Command.GS_ExclamationMark);
                senddata = objStringBuilder.toString().getBytes("GBK");
                PrinterActivity.SendDataByte(getActivity(), senddata);
                Command.ESC_Align[2] = 1;
                PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                senddata = "Summary Report\n--------------------------------\n".getBytes("GBK");
                PrinterActivity.SendDataByte(getActivity(), senddata);
                Command.ESC_Align[2] = 0;
                PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                senddata = objSummaryReport.toString().getBytes("GBK");
                PrinterActivity.SendDataByte(getActivity(), senddata);
                Command.ESC_Align[2] = 1;
                PrinterActivity.SendDataByte(getActivity(), Command.ESC_Align);
                senddata = "--------Powered By Acmeco--------\n\n".getBytes("GBK");
                PrinterActivity.SendDataByte(getActivity(), senddata);

                // After the text comes a paper feed of 30, a cut, then printer init.
                PrinterActivity.SendDataByte(getActivity(), PrinterCommand.POS_Set_PrtAndFeedPaper(30));
                PrinterActivity.SendDataByte(getActivity(), PrinterCommand.POS_Set_Cut(1));
                PrinterActivity.SendDataByte(getActivity(), PrinterCommand.POS_Set_PrtInit());
            }
        } catch (UnsupportedEncodingException e) {
            // An unsupported encoding or a failed remote printer call ends the print with a logged
            // trace; nothing is retried.
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        }
    }

    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }


    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only logs; a visibility change does not trigger a refresh.
        System.out.println("Final ==>Summary");
    }


    /**
     * Registers with ReportsActivity the listener through which a new selection and print request
     * arrive; throws if the host is not ReportsActivity.
     */
    private void setListener() throws Exception{
        ((ReportsActivity) getActivity()).setSummaryFragmentRefreshListener(new ReportsActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh(String fromDate, String toDate, int currencyId, String currencyName, boolean printFlag, String cityId, String userType, String userId) {
                // Computed before the fields are overwritten below. TextUtils.equals counts two
                // nulls as equal, and the currency title is not compared, so a renamed currency
                // with the same id counts as the same selection.
                boolean boolSameSelection = TextUtils.equals(strFromDate, fromDate) && TextUtils.equals(strToDate, toDate)
                        && TextUtils.equals(strCityId, cityId) && intSelectedCurrencyId == currencyId
                        && TextUtils.equals(strUserType, userType) && TextUtils.equals(strUserId, userId);
                strFromDate = fromDate;
                strToDate = toDate;
                strCityId = cityId;
                intSelectedCurrencyId = currencyId;
                strCurrencyTitle = currencyName;
                strUserType = userType;
                strUserId = userId;
                // Qualified because the parameter of the same name shadows the field.
                SummaryReportFragment.this.printFlag = printFlag;
                boolPrinterFlag=true;

                // Printing the selection already fetched prints its amounts at once. A changed
                // selection is fetched again, and the response prints through updateUI.
                if (SummaryReportFragment.this.printFlag && boolSameSelection) {
                    // Example: with the same dates, city, currency and user and print requested,
                    // the stored amounts print at once with no request; moving toDate by a day
                    // calls getSummaryReport, and onResponse then prints through init and
                    // updateUI.
                    updateUI();
                } else {
                    // Without printing, even an unchanged selection is fetched again.
                    if (Constant.isNetworkAvailable(getActivity())) {
                        getSummaryReport();
                    } else {
                        Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


}
