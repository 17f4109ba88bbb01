/*
 * Builds and prints a parcel receipt. getReceiptRows turns the Parcel and the user's shared
 * preferences into label and value pairs. print lays those same pairs out either as a JSON table
 * for smitPrinter or as plain text for the first of the other printers that reports ready. The
 * company name heads both layouts. The boolean result tells the caller whether any printer
 * accepted the receipt.
 */
package com.dorrito.pos.office.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.RemoteException;

import cn.com.vellatro.printer.SmitPrinter;

import com.dorrito.pos.office.main.PrinterActivity;
import com.dorrito.pos.office.model.Parcel;
import com.dorrito.pos.office.model.ParcelItem;
import com.dorrito.pos.office.printer.DateUtil;
import com.dorrito.pos.office.printer.PrinterCommand;
import com.nbbse.mobiprint3.Printer;
import com.sagereal.printer.PrinterInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The parcel receipt that the agent's and the conductor's parcel detail screens reprint.
 */
public final class ParcelReceipt {

    /**
     * Not instantiable; callers use the static methods only.
     */
    private ParcelReceipt() {
    }

    /**
     * Receipt rows as label and value; a second or later print carries the DUPLICATE banner.
     */
    private static List<String[]> getReceiptRows(Parcel objParcel, SharedPreferences objSharedPreferences) {
        // Item Quantity is the sum of each item's quantity, not the number of item lines: items of
        // 2 and 3 give 5.
        int intTotalQty = 0;
        for (ParcelItem objParcelItem : objParcel.getArrobjParcelItems()) {
            intTotalQty += objParcelItem.getIntQty();
        }
        // A free-of-charge parcel prints 0 whatever its grand total. The match ignores case, so
        // "FOC" and "foc" both count.
        String strTotal = objParcel.getStrPaymentMethod().equalsIgnoreCase("foc") ? "0" : objParcel.getStrGrandTotal();
        // Wrapped in an ArrayList because the list from Arrays.asList has a fixed size, and the
        // add below would throw UnsupportedOperationException.
        List<String[]> arrobjRows = new ArrayList<>(Arrays.asList(
                new String[]{"PARCEL NUMBER :", objParcel.getStrBookingId()},
                new String[]{"SENDER :", objParcel.getStrSenderName() + ", " + objParcel.getStrSenderPhone()},
                new String[]{"RECEIVER :", objParcel.getStrReceiverName() + ", " + objParcel.getStrReceiverPhone()},
                new String[]{"ROUTE :", objParcel.getStrSourceCity() + " TO " + objParcel.getStrDestinationCity()},
                new String[]{"Item Quantity :", "" + intTotalQty},
                new String[]{"Parcel Total Amt. :", Constant.getFormattedAmount(strTotal) + " " + objParcel.getStrCurrencyType()},
                new String[]{"Printed By :", objSharedPreferences.getString("user_name", "")},
                new String[]{"Printed Time :", DateUtil.timeMilisToString(System.currentTimeMillis(), "HH:mm:ss")}));
        // A print count of 0 adds no extra row. Any count of 1 or more adds one row whose label
        // joins DUPLICATE with Constant.numberToWord of the count, and whose value is empty.
        if (objParcel.getIntPrintCount() >= 1) {
            arrobjRows.add(new String[]{"DUPLICATE" + Constant.numberToWord(objParcel.getIntPrintCount()), ""});
        }
        return arrobjRows;
    }

    /**
     * Prints the receipt on the SMIT printer where there is one, else as text on the MobiWire
     * printer, the SageReal print service (null where the screen has none) or the Bluetooth
     * printer. Returns whether it printed.
     */
    public static boolean print(Activity objActivity, Parcel objParcel, SharedPreferences objSharedPreferences, SmitPrinter smitPrinter,
                                Printer mobiWirePrinter, PrinterInterface printInterfaceService) {
        // An empty parcel company name falls back to the general company_name preference.
        // ParcelSetting stores "" when the server sends no parcel company.
        String strCompanyName = objSharedPreferences.getString("parcel_company_name", "");
        if (strCompanyName.length() == 0) strCompanyName = objSharedPreferences.getString("company_name", "");
        List<String[]> arrobjRows = getReceiptRows(objParcel, objSharedPreferences);
        boolean boolPrinted = false;
        try {
            // Two title rows, then one table row per receipt row, then a title row of spaces that
            // leaves room at the end.
            JSONArray arrTable = new JSONArray().put(Constant.getTitleRow(strCompanyName, "28px", 1)).put(Constant.getTitleRow("Parcel Receipt", "24px", 1));
            for (String[] arrstrRow : arrobjRows) arrTable.put(Constant.getParcelTableRow(arrstrRow[0], arrstrRow[1]));
            arrTable.put(Constant.getTitleRow("                                 ", "18px", 1));
            // The table is built before the printer check, so a JSONException at any point leaves
            // boolPrinted false and falls through to the text printers.
            if (getSmitPrinterStatus(smitPrinter)) {
                smitPrinter.printTable(new JSONObject().put("border", 0).put("table", arrTable).toString());
                // The calls run in this order: table, then gray level, then beginPrint.
                smitPrinter.setGray((byte) 15);
                smitPrinter.beginPrint();
                boolPrinted = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Text fallback, used when smitPrinter is absent or the JSON table failed.
        if (!boolPrinted) {
            StringBuilder objText = new StringBuilder("\n" + strCompanyName + "\nParcel Receipt\n--------------------------------\n");
            for (String[] arrstrRow : arrobjRows) objText.append(arrstrRow[0]).append(" ").append(arrstrRow[1]).append("\n");
            objText.append("--------------------------------\n\n");
            System.out.println("Final Ticket=>" + objText);
            // Used only when both the printer status and the paper status are 1. Anything else
            // moves on to the next printer.
            if (mobiWirePrinter.getPrinterStatus() == 1 && mobiWirePrinter.getPaperStatus() == 1) {
                mobiWirePrinter.printText(objText.toString());
                mobiWirePrinter.printEndLine();
                boolPrinted = true;
            } else {
                try {
                    // The null check covers screens that have no print service.
                    if (printInterfaceService != null && printInterfaceService.getPrinterStatus() == 1) {
                        printInterfaceService.printText_FullParm(objText.toString(), 0, 0, 0, 0, false, false);
                        boolPrinted = true;
                    } else {
                        // The text is sent as GBK bytes. Paper feed and cut follow only when those
                        // bytes were sent, and their own results are ignored.
                        boolPrinted = PrinterActivity.SendDataByte(objActivity, objText.toString().getBytes("GBK"));
                        if (boolPrinted) {
                            PrinterActivity.SendDataByte(objActivity, PrinterCommand.POS_Set_PrtAndFeedPaper(30));
                            PrinterActivity.SendDataByte(objActivity, PrinterCommand.POS_Set_Cut(1));
                        }
                    }
                } catch (UnsupportedEncodingException | RemoteException e) {
                    // boolPrinted keeps whatever it held before the failure. A RemoteException
                    // from getPrinterStatus therefore leaves it false.
                    e.printStackTrace();
                }
            }
        }
        return boolPrinted;
    }

    /**
     * An exception from getStatus means there is no Smit printer.
     */
    private static boolean getSmitPrinterStatus(SmitPrinter smitPrinter) {
        // The status value is ignored; only whether the call throws matters. A null smitPrinter
        // also lands in the catch, as a NullPointerException, and yields false.
        try {
            smitPrinter.getStatus();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
