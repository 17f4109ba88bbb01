package com.dorrito.pos.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.pos.office.main.ParcelBookingActivity;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/** Issue 10: the office's parcels, from the home screen's Consignment tile. */
public class ParcelTest extends AppTest {

    private ByteArrayOutputStream objPrinted;

    private String printedText() {
        return new String(objPrinted.toByteArray(), Charset.forName("GBK"));
    }

    /** Home → Consignment → Book consignment → a parcel to the city, sender and receiver typed; returns the booking screen on its parcel step. */
    static Activity startParcel(Activity objHome, String strTo, String strReceiver) {
        click(objHome, R.id.linear_layout_consignment);
        Activity objConsignment = next(objHome);
        click(objConsignment, R.id.btn_book_consignment);
        Activity objSearch = next(objConsignment);
        pickSuggestion(objSearch.findViewById(R.id.autocomplete_textview_to), strTo);
        click(objSearch, R.id.btn_search_bus);
        Activity objBooking = next(objSearch);
        assertTrue(objBooking instanceof ParcelBookingActivity);
        Spinner objDrop = objBooking.findViewById(R.id.spinner_receiver_location);
        idleUntil(() -> objDrop.getAdapter() != null && objDrop.getAdapter().getCount() > 1);
        type(objBooking, R.id.edt_sender_name, "Sam Sender");
        type(objBooking, R.id.edt_sender_phone, "712345678");
        type(objBooking, R.id.edt_receiver_name, strReceiver);
        type(objBooking, R.id.edt_receiver_phone, "723456789");
        objDrop.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        click(objBooking, R.id.btn_next);
        idleUntil(() -> objBooking.findViewById(R.id.listview_item) != null);
        return objBooking;
    }

    /** Types the parcel's one item into the manual row. */
    static void typeItem(Activity objBooking, String strType, String strItem, String strPrice) {
        RecyclerView objItems = objBooking.findViewById(R.id.listview_item);
        idleUntil(() -> objItems.getChildCount() > 0);
        View objRow = objItems.getChildAt(0);
        ((TextView) objRow.findViewById(R.id.edt_consignment_type)).setText(strType);
        ((TextView) objRow.findViewById(R.id.edt_consignment_item_type)).setText(strItem);
        ((Spinner) objRow.findViewById(R.id.spinner_consignment_class)).setSelection(1);
        ((TextView) objRow.findViewById(R.id.edt_weight)).setText("3");
        ((TextView) objRow.findViewById(R.id.edt_consignment_item_price)).setText(strPrice);
        ((TextView) objRow.findViewById(R.id.edt_item_value)).setText("2000");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void officeBooksAParcelAndPrintsItsReceiptAndSticker() throws Exception {
        objPrinted = printed(printerSocket(pairPrinters("Printer A").get(0)));
        prefs().edit().putString("bluetooth_address", "00:11:22:33:44:01").commit();
        Activity objHome = login("office@dorrito.example", "office123");
        Activity objBooking = startParcel(objHome, "Mombasa", "Rita Receiver");
        typeItem(objBooking, "Box", "Shoes", "580");
        assertEquals("Total\n580.00", ((TextView) objBooking.findViewById(R.id.txt_total)).getText().toString());
        click(objBooking, R.id.btn_book_consignment);
        idleUntil(objBooking::isFinishing);
        idleUntil(() -> printedText().contains("Parcel Sticker"));
        JSONObject objParcel = server.data.getJSONArray("parcels").getJSONObject(0);
        assertEquals("Rita Receiver", objParcel.getString("receiverName"));
        assertEquals(580, objParcel.getDouble("total"), 0);
        String strCode = objParcel.getString("bookingId"), strPrinted = printedText();
        assertTrue(strPrinted, strPrinted.contains("Parcel Receipt\n--------------------------------"));
        assertTrue(strPrinted, strPrinted.contains("PARCEL NUMBER      : " + strCode + "\nPARCEL Item Number : " + strCode + "-1\n"));
        assertTrue(strPrinted, strPrinted.contains("NAME   : Rita Receiver\nPHONE  : 254723456789\nTOWN   : Mombasa Terminus (07:30 PM)\n"));
        assertTrue(strPrinted, strPrinted.contains("TAXABLE           : 500.00\nTAX               : 80.00\nParcel Total Amt. : 580.00 KES\n"));
        assertTrue(strPrinted, strPrinted.contains("Parcel Sticker"));
        idleUntil(() -> objParcel.optInt("printCount") == 1);
    }

    /** Books a parcel of one item to Mombasa through the screens (no printer connected). */
    static JSONObject bookParcel(Activity objHome, String strReceiver) throws Exception {
        Activity objBooking = startParcel(objHome, "Mombasa", strReceiver);
        typeItem(objBooking, "Bag", "Clothes", "400");
        click(objBooking, R.id.btn_book_consignment);
        idleUntil(objBooking::isFinishing);
        JSONArray arrobjParcels = server.data.getJSONArray("parcels");
        return arrobjParcels.getJSONObject(arrobjParcels.length() - 1);
    }

    @Test
    public void officeFindsTheParcelInTheHistoryAndReprintsItWithTheOtp() throws Exception {
        Activity objHome = login("office@dorrito.example", "office123");
        JSONObject objParcel = bookParcel(objHome, "Rita Receiver");
        objPrinted = printed(printerSocket(pairPrinters("Printer A").get(0)));
        prefs().edit().putString("bluetooth_address", "00:11:22:33:44:01").commit();
        click(objHome, R.id.linear_layout_consignment);
        Activity objConsignment = next(objHome);
        click(objConsignment, R.id.btn_booking_history_consignment);
        Activity objHistory = next(objConsignment);
        ListView objList = objHistory.findViewById(R.id.listview_parcel_booking_history);
        idleUntil(() -> objList.getAdapter() != null && objList.getAdapter().getCount() == 1);
        shadowOf(objList).populateItems();
        assertTrue(objList.getChildAt(0).performClick());
        Activity objDetail = next(objHistory);
        assertEquals("#" + objParcel.getString("bookingId"), ((TextView) objDetail.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Name: Rita Receiver", ((TextView) objDetail.findViewById(R.id.txt_receiver_name_details)).getText().toString());

        click(objDetail, R.id.btn_otp_print);
        type(objDetail, R.id.edt_print_otp, objParcel.getString("printOtp").equals("000000") ? "000001" : "000000");
        click(objDetail, R.id.btn_check_otp);
        TextInputLayout objOtp = objDetail.findViewById(R.id.input_layout_print_otp);
        idleUntil(() -> "Invalid OTP".equals(String.valueOf(objOtp.getError())));
        type(objDetail, R.id.edt_print_otp, objParcel.getString("printOtp"));
        click(objDetail, R.id.btn_check_otp);
        idleUntil(() -> printedText().contains("Powered By"));
        assertTrue(printedText(), printedText().contains("PARCEL NUMBER      : " + objParcel.getString("bookingId") + "\n"));
        assertTrue(printedText(), printedText().contains("DUPLICATE\n--------------------------------"));
        idleUntil(() -> objParcel.optInt("printCount") == 1);
    }
}
