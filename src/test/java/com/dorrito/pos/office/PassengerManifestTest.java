/*
 * Drives the office passenger manifest through the screens and checks what the office can do from
 * it. openManifest goes from the home screen through ticketing into the manifest, picks trip
 * NRB-MSA-0800 in the filter dialog, and optionally moves the from-date back one day. passenger
 * then taps a list row and returns the dialog that the tap opened. The first test books through
 * the app, saves extra luggage from the passenger dialog, and checks the toast, the stub server's
 * booking, and both printed slips. The second seeds a booking dated yesterday and checks that its
 * passenger dialog hides the luggage button.
 */
package com.dorrito.pos.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrito.pos.office.main.ExtraLuggageActivity;
import com.dorrito.pos.office.main.PassengerManifestActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.time.LocalDate;

/** The office's passenger manifest of a trip, and extra luggage. */
public class PassengerManifestTest extends AppTest {

    /** Home → Ticketing → Passenger manifest of NRB-MSA-0800, on today's date or the day before. */
    private static Activity openManifest(Activity objHome, boolean boolYesterday) {
        click(objHome, R.id.linear_layout_ticketing);
        Activity objTicketing = next(objHome);
        click(objTicketing, R.id.btn_passenger_manifest);
        Activity objManifest = next(objTicketing);
        assertTrue(objManifest instanceof PassengerManifestActivity);
        // The filter dialog comes up with the manifest screen, so it is fetched before any tap;
        // idling the main looper then runs queued main-thread work before the spinner is touched.
        Dialog objFilter = dialogWith(R.id.txt_search_spinner);
        shadowOf(Looper.getMainLooper()).idle();
        tap(objFilter.findViewById(R.id.txt_search_spinner));
        pickInSearchDialog("NRB-MSA-0800");
        // Only the previous-day case moves the from-date; otherwise the filter keeps its default
        // date, which the booking made today relies on.
        if (boolYesterday) {
            tap(objFilter.findViewById(R.id.relative_layout_from_date));
            DatePickerDialog objDate = (DatePickerDialog) ShadowDialog.getLatestDialog();
            LocalDate objDay = LocalDate.now().minusDays(1);
            // DatePickerDialog months are zero-based while LocalDate's are 1-based, so March 5 is
            // passed as month 2, day 5.
            objDate.updateDate(objDay.getYear(), objDay.getMonthValue() - 1, objDay.getDayOfMonth());
            press(objDate, DialogInterface.BUTTON_POSITIVE);
        }
        press(objFilter, DialogInterface.BUTTON_POSITIVE);
        return objManifest;
    }

    /**
     * Waits until the adapter has more than i rows (row 0 needs a count of at least 1), then
     * populates the ListView's children so getChildAt(i) is not null before the tap.
     */
    private static Dialog passenger(Activity objManifest, int i) {
        ListView objList = objManifest.findViewById(R.id.listview_passenger_manifest);
        idleUntil(() -> objList.getAdapter() != null && objList.getAdapter().getCount() > i);
        shadowOf(objList).populateItems();
        tap(objList.getChildAt(i));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void officeAddsExtraLuggageThatShowsOnTheManifest() throws Exception {
        // objPrinted collects what reaches the printer; it is reset before each print that is
        // checked so that earlier output cannot satisfy a match.
        ByteArrayOutputStream objPrinted = savedPrinter();
        Activity objHome = login("office@dorrito.example", "office123");
        BookingHistoryTest.bookToday(objHome, 2);
        JSONObject objBooking = server.data.getJSONArray("bookings").getJSONObject(0);
        // The booking's first ticket reaching a printCount of 1 marks its print as done, so that
        // output and server update cannot interleave with the luggage steps.
        idleUntil(() -> objBooking.optJSONArray("tickets").optJSONObject(0).optInt("printCount") == 1);
        Activity objManifest = openManifest(objHome, false);
        Dialog objPassenger = passenger(objManifest, 0);
        // The manifest's first row is expected to be the booking's second passenger.
        assertEquals("Passenger 2", ((TextView) objPassenger.findViewById(R.id.txt_passenger_name_dialog)).getText().toString());

        tap(objPassenger.findViewById(R.id.btn_message));
        Activity objLuggage = next(objManifest);
        assertTrue(objLuggage instanceof ExtraLuggageActivity);
        // Quantity 2 at unit price 150 gives the 300 checked below, both as the booking's
        // luggageAmount and as the slip's sub total.
        type(objLuggage, R.id.edt_quantity, "2");
        type(objLuggage, R.id.edt_unit_price, ".");
        type(objLuggage, R.id.edt_unit_price, "150");
        objPrinted.reset();
        click(objLuggage, R.id.btn_save_extra_luggage);
        // Saving finishes the luggage screen, so the toast, server and slip checks wait for that.
        idleUntil(objLuggage::isFinishing);
        assertEquals("Extra luggage saved successfully", ShadowToast.getTextOfLatestToast());
        // The delta of 0 makes this an exact match: 2 × 150 must be stored as 300.
        assertEquals(300, objBooking.getDouble("luggageAmount"), 0);
        String strSlip = new String(objPrinted.toByteArray(), Charset.forName("GBK"));
        assertTrue(strSlip, strSlip.contains("Extra Luggage Details\n") && strSlip.contains("Sub Total       : 300.00 KES\n"));

        // Back on the manifest, which loads again: the ticket now carries the luggage.
        ListView objList = objManifest.findViewById(R.id.listview_passenger_manifest);
        // The current adapter is kept so the wait below can tell when resuming the manifest has
        // loaded the list again and set a new adapter object.
        Object objLoaded = objList.getAdapter();
        resume(objManifest);
        idleUntil(() -> objList.getAdapter() != objLoaded);
        objPrinted.reset();
        Dialog objAgain = passenger(objManifest, 0);
        tap(objAgain.findViewById(R.id.btn_print));
        // Printing asks for confirmation first; the alert with "Yes" is answered positively to
        // send the ticket.
        press(alertWith("Yes"), DialogInterface.BUTTON_POSITIVE);
        // The whole ticket is read only once "Powered By" has reached the stream.
        idleUntil(() -> new String(objPrinted.toByteArray(), Charset.forName("GBK")).contains("Powered By"));
        String strTicket = new String(objPrinted.toByteArray(), Charset.forName("GBK"));
        assertTrue(strTicket, strTicket.contains("Luggage Amount : 300.00\n"));
    }

    /** A previous date's manifest is for reading: no extra luggage is taken on it. */
    @Test
    public void previousDatesManifestTakesNoLuggage() throws Exception {
        // Seeds trip 11's booking for yesterday directly in the stub server data, with one ticket
        // for seat 1, so that nothing has to be booked on a past date through the app.
        server.data.getJSONArray("bookings").put(new JSONObject().put("id", 900).put("ticket_no", "TK900").put("tripId", 11)
                .put("date", LocalDate.now().minusDays(1).toString()).put("pickupId", 1).put("returnId", 2).put("boardingPointId", 1)
                .put("seats", "[1]").put("tickets", new org.json.JSONArray().put(new JSONObject().put("userTicketNo", "TK900-1")
                        .put("name", "Yvonne Yesterday").put("mobile", "0700111222").put("seatId", "1").put("price", 1500)))
                .put("status", "confirmed").put("paymentMethod", "cash").put("currencyId", 1).put("discount", "0").put("bookedAt", "2026-01-01 10:00:00"));
        // Passing true moves the filter's from-date to yesterday, so the seeded booking is listed.
        Activity objManifest = openManifest(login("office@dorrito.example", "office123"), true);
        Dialog objPassenger = passenger(objManifest, 0);
        assertEquals("Yvonne Yesterday", ((TextView) objPassenger.findViewById(R.id.txt_passenger_name_dialog)).getText().toString());
        // btn_message is the button that opened the luggage screen in the first test; a previous
        // date's passenger dialog must hide it.
        assertEquals(View.GONE, objPassenger.findViewById(R.id.btn_message).getVisibility());
    }
}
