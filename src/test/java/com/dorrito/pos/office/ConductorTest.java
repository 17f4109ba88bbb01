package com.dorrito.pos.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.pos.service.UploadData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/** Issue 16: the conductor's ticket sale, check-in/out and manifest for the assigned trip. */
public class ConductorTest extends AppTest {

    /** Logs the conductor in and lets the sync that the home screen starts fill the device's tables. */
    static Activity homeWithTripData() {
        Activity objHome = login("conductor@dorrito.example", "conductor123");
        Intent objSync = null;
        for (Intent objIntent; (objIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (objIntent.getComponent().getClassName().equals(UploadData.class.getName())) objSync = objIntent;
        idleUntil(() -> prefs().getInt("trip_id", 0) == 11);
        Robolectric.buildService(UploadData.class, objSync).create().startCommand(0, 1);
        DatabaseHelper objDatabase = new DatabaseHelper(RuntimeEnvironment.getApplication());
        idleUntil(() -> !objDatabase.getAllCitiesPos().isEmpty() && !UploadData.boolBackgroundSync);
        return objHome;
    }

    /** Home → Ticketing → Get trip → Nairobi to Mombasa → the trip → the seat; returns the passenger screen. */
    private static Activity pickSeat(Activity objHome, int intSeat) {
        click(objHome, R.id.linear_layout_ticketing);
        Activity objTicketing = next(objHome);
        click(objTicketing, R.id.btn_get_trip);
        Activity objSearch = next(objTicketing);
        pickSuggestion(objSearch.findViewById(R.id.autocomplete_textview_from), "Nairobi");
        pickSuggestion(objSearch.findViewById(R.id.autocomplete_textview_to), "Mombasa");
        click(objSearch, R.id.btn_search_bus);
        Activity objList = next(objSearch);
        tapRow(objList, R.id.listview_bus_list, 0);
        Activity objDetail = next(objList);
        assertTrue(TicketingTest.seats(objDetail).getChildAt(intSeat).performClick());
        click(objDetail, R.id.txt_done);
        return next(objDetail);
    }

    @Test
    public void conductorSellsATicketOnline() throws Exception {
        ByteArrayOutputStream objPrinted = printed(printerSocket(pairPrinters("Printer A").get(0)));
        prefs().edit().putString("bluetooth_address", "00:11:22:33:44:01").commit();
        Activity objPassengers = pickSeat(homeWithTripData(), 5);
        TicketingTest.fillPassenger(objPassengers, 0, "Carla Rider", "0712345678", "7654321");
        ListView objList = objPassengers.findViewById(R.id.listview_passenger_info);
        ((TextView) objList.getChildAt(0).findViewById(R.id.edt_passenger_last_name)).setText("Njeri");
        click(objPassengers, R.id.btn_book_ticket);
        idleUntil(objPassengers::isFinishing);
        assertEquals("Seat booked successfully", ShadowToast.getTextOfLatestToast());
        JSONObject objBooking = server.data.getJSONArray("bookings").getJSONObject(0);
        assertEquals("[5]", objBooking.getJSONArray("seats").toString());
        assertEquals(3, objBooking.getInt("userId"));
        idleUntil(() -> new String(objPrinted.toByteArray(), Charset.forName("GBK")).contains("Powered By"));
        String strPrinted = new String(objPrinted.toByteArray(), Charset.forName("GBK"));
        assertTrue(strPrinted, strPrinted.contains("BOOKING REF     : " + objBooking.getString("ticket_no") + "\n"));
        assertTrue(strPrinted, strPrinted.contains("PASSENGER      : Carla Rider\n"));
    }
}
