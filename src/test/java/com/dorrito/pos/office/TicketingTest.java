/*
 * Drives the office ticketing screens end to end against the stub server: searching buses or
 * trips, picking seat cells, typing passengers, applying a voucher and printing. For a company
 * marked as shuttle it also covers editing fares, setting a departure, queuing a bus and
 * dispatching. Static helpers chain the screens: searchBuses leads from home to the bus list,
 * seats waits for the seat grid, book picks seats and books without a voucher, and fillPassenger
 * types one row. Each test then checks the server's data directly, through server.data and
 * server.find, as well as toasts, dialogs and the printer output collected in objPrinted.
 */
package com.dorrito.pos.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrito.pos.office.main.BusDetailActivity;
import com.dorrito.pos.office.main.BusListActivity;
import com.dorrito.pos.office.main.PassengerInfoActivity;
import com.dorrito.pos.office.main.TripListActivity;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.time.LocalDate;

/** Office ticketing, from the home screen's Ticketing tile. */
public class TicketingTest extends AppTest {

    /** The seat cells of the bus detail screen, in the order of the server's layout. */
    static ViewGroup seats(Activity objDetail) {
        ViewGroup objRoot = objDetail.findViewById(R.id.relative_layout_seat);
        // The seat cells sit two wrapper layers deep and appear only after the layout arrives;
        // waiting until the innermost group has children means callers can index seats at once.
        idleUntil(() -> objRoot.getChildCount() > 0 && ((ViewGroup) ((ViewGroup) objRoot.getChildAt(0)).getChildAt(0)).getChildCount() > 0);
        // A cell's index equals the seat number the server stores: tapping cells 5 and 6 books
        // seats [5,6], and cell 9 books [9].
        return (ViewGroup) ((ViewGroup) objRoot.getChildAt(0)).getChildAt(0);
    }

    /** Home → Ticketing → Get trip → from the user's city to the destination → the bus list. */
    static Activity searchBuses(Activity objHome, String strTo) {
        click(objHome, R.id.linear_layout_ticketing);
        Activity objTicketing = next(objHome);
        click(objTicketing, R.id.btn_get_trip);
        Activity objSearch = next(objTicketing);
        pickSuggestion(objSearch.findViewById(R.id.autocomplete_textview_to), strTo);
        click(objSearch, R.id.btn_search_bus);
        // The screen the search opens is returned, which the tests expect to be the bus list.
        return next(objSearch);
    }

    @Test
    public void officeBooksTwoSeatsAndPrintsTheTickets() throws Exception {
        // Without the duplicate print permission a reprint needs an OTP.
        revoke(1, "duplicateTicketPrint");
        // Printer output goes into this stream for the test, and printedText decodes it.
        objPrinted = savedPrinter();
        Activity objHome = login("office@dorrito.example", "office123");
        Activity objList = searchBuses(objHome, "Mombasa");
        assertTrue(objList instanceof BusListActivity);
        tapRow(objList, R.id.listview_bus_list, 0);
        Activity objDetail = next(objList);
        assertTrue(objDetail instanceof BusDetailActivity);
        ViewGroup objSeats = seats(objDetail);
        tap(objSeats.getChildAt(5));
        tap(objSeats.getChildAt(6));
        click(objDetail, R.id.txt_done);
        Activity objPassengers = next(objDetail);
        assertTrue(objPassengers instanceof PassengerInfoActivity);
        fillPassenger(objPassengers, 0, "Peter Otieno", "0712345678", "12345678");
        fillPassenger(objPassengers, 1, "Mary Wanjiru", "0723456789", "87654321");
        click(objPassengers, R.id.btn_book_ticket);
        // Booking first opens the voucher dialog; the test waits for it to be showing before
        // typing a code.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog objVoucher = ShadowDialog.getLatestDialog();
        ((TextView) objVoucher.findViewById(R.id.edt_voucher_code)).setText("SAVE100");
        tap(objVoucher.findViewById(R.id.btn_apply_voucher_code));
        TextView objDetails = objVoucher.findViewById(R.id.txt_voucher_code_details);
        // A 100.00 voucher on a 3000 booking leaves 2,900.00 to pay; only this exact message shows
        // that the server accepted the code.
        idleUntil(() -> objDetails.getText().toString().equals("Voucher applied successfully of amount 100.00 KES and you have to pay 2,900.00 KES"));
        tap(objVoucher.findViewById(R.id.btn_continue_voucher_code));

        // Both tickets print; the server keeps the booking with its seats and uses up the voucher.
        idleUntil(() -> printedText().split("Powered By").length == 3);
        String strPrinted = printedText();
        assertTrue(strPrinted, strPrinted.contains("PASSENGER      : Peter Otieno\nTell No        : 0712345678\n"));
        assertTrue(strPrinted, strPrinted.contains("Seat No        : 6\n"));
        assertTrue(strPrinted, strPrinted.contains("Report Time     : 07:00 AM\nDeparture Time  : 07:30 AM\nVoucher Amount  : 100.00\nFare Price      : 1,400.00 KES\n"));
        JSONObject objBooking = server.data.getJSONArray("bookings").getJSONObject(0);
        assertEquals("[5,6]", objBooking.getJSONArray("seats").toString());
        assertEquals("Mary Wanjiru", objBooking.getJSONArray("tickets").getJSONObject(1).getString("name"));
        // The stored total is 3000.0, the amount before the voucher's 100; the voucher is marked
        // used on its own record.
        assertEquals("3000.0", objBooking.getString("total"));
        assertTrue(server.find("vouchers", "code", "SAVE100").getBoolean("used"));
        assertTrue(strPrinted, strPrinted.contains("BOOKING REF     : " + objBooking.getString("ticket_no") + "\n"));
        // Only the first ticket's printCount is read, and it must reach 1 after this first print.
        idleUntil(() -> ticketPrints(objBooking) == 1);

        // The next look at the bus shows both seats booked: they can't be picked again.
        tapRow(objList, R.id.listview_bus_list, 0);
        Activity objAgain = next(objList);
        ViewGroup objSeatsAgain = seats(objAgain);
        // Cell 5 is now booked and ignores the click, while cell 7 is free, so the selection shows
        // seat 7 alone.
        objSeatsAgain.getChildAt(5).performClick();
        objSeatsAgain.getChildAt(7).performClick();
        assertEquals("Seats - 7", ((TextView) objAgain.findViewById(R.id.txt_selected_seats)).getText().toString());

        // A later print from the recently booked list is a duplicate: the server's OTP lets it through.
        objPrinted.reset();
        clickText(objAgain.getWindow().getDecorView(), "Recent");
        ListView objRecent = ShadowDialog.getLatestDialog().findViewById(R.id.listview_recently_booked_ticket);
        // populateItems lays out the list rows so that getChildAt can reach the booked entry.
        shadowOf(objRecent).populateItems();
        tap(objRecent.getChildAt(0));
        Dialog objTicket = ShadowDialog.getLatestDialog();
        tap(objTicket.findViewById(R.id.btn_otp_print));
        ((TextView) objTicket.findViewById(R.id.edt_print_otp)).setText("12345");
        tap(objTicket.findViewById(R.id.btn_check_otp));
        // Five digits are refused on the screen itself, with a field error.
        assertEquals("Enter 6 digit valid OTP.", String.valueOf(((TextInputLayout) objTicket.findViewById(R.id.input_layout_print_otp)).getError()));
        String strOtp = objBooking.getString("printOtp");
        ((TextView) objTicket.findViewById(R.id.edt_print_otp)).setText(strOtp.equals("000000") ? "000001" : "000000");
        tap(objTicket.findViewById(R.id.btn_check_otp));
        idleUntil(() -> "Invalid OTP".equals(String.valueOf(((TextInputLayout) objTicket.findViewById(R.id.input_layout_print_otp)).getError())));
        ((TextView) objTicket.findViewById(R.id.edt_print_otp)).setText(strOtp);
        tap(objTicket.findViewById(R.id.btn_check_otp));
        idleUntil(() -> printedText().contains("Powered By"));
        // The duplicate is of the first ticket, numbered with the booking reference and the suffix
        // -1.
        assertTrue(printedText(), printedText().contains("TICKET NUMBER  : " + objBooking.getString("ticket_no") + "-1\n"));
        assertTrue(printedText(), printedText().contains("DUPLICATE ONE\n--------------------------------\n"));
        // The duplicate print raises the first ticket's printCount to 2.
        idleUntil(() -> ticketPrints(objBooking) == 2);
    }

    private static int ticketPrints(JSONObject objBooking) {
        try {
            // JSONException is wrapped, so the lambdas passed to idleUntil need not handle a
            // checked exception.
            return objBooking.getJSONArray("tickets").getJSONObject(0).getInt("printCount");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Picks the seats, types a passenger for each, books without a voucher; returns the passenger screen. */
    static Activity book(Activity objDetail, int... arrintSeats) {
        ViewGroup objSeats = seats(objDetail);
        for (int intSeat : arrintSeats) tap(objSeats.getChildAt(intSeat));
        click(objDetail, R.id.txt_done);
        Activity objPassengers = next(objDetail);
        // Rows follow the order of arrintSeats; each name carries its seat number, and the mobiles
        // run 0700000010, 0700000011 and so on.
        for (int i = 0; i < arrintSeats.length; i++) fillPassenger(objPassengers, i, "Passenger " + arrintSeats[i], "07000000" + (10 + i), "ID" + i);
        click(objPassengers, R.id.btn_book_ticket);
        // Waits for the voucher dialog, then continues without a code.
        dialogWith(R.id.btn_continue_voucher_code);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue_voucher_code));
        // The passenger screen finishes once the booking attempt ends, whether the server accepted
        // it or not, as the refusal test shows.
        idleUntil(objPassengers::isFinishing);
        return objPassengers;
    }

    /** The seats booked on the trip, as the server keeps them. */
    static String bookedSeats(int intTrip) throws Exception {
        StringBuilder objSeats = new StringBuilder();
        for (int i = 0; i < server.data.getJSONArray("bookings").length(); i++) {
            JSONObject objBooking = server.data.getJSONArray("bookings").getJSONObject(i);
            // optInt gives 0 when tripId is missing. Matching bookings' arrays are appended
            // without a separator, so bookings [9] and [3] on one trip give "[9][3]".
            if (objBooking.optInt("tripId") == intTrip) objSeats.append(objBooking.getJSONArray("seats"));
        }
        return objSeats.toString();
    }

    @Test
    public void officeBooksFromTheTripList() throws Exception {
        Activity objHome = login("office@dorrito.example", "office123");
        click(objHome, R.id.linear_layout_ticketing);
        Activity objTicketing = next(objHome);
        // Advance booking leads to the trip list rather than the bus search.
        click(objTicketing, R.id.btn_advance_booking);
        Activity objTrips = next(objTicketing);
        assertTrue(objTrips instanceof TripListActivity);
        pickSuggestion(objTrips.findViewById(R.id.autocomplete_textview_city), "Nairobi");
        // Today's trips from Nairobi: to Mombasa and to Kisumu.
        tapRow(objTrips, R.id.listview_trip, 0);
        assertEquals(2, ((ListView) objTrips.findViewById(R.id.listview_trip)).getAdapter().getCount());
        Dialog objDestination = ShadowDialog.getLatestDialog();
        assertEquals("Mombasa", ((TextView) objDestination.findViewById(R.id.autocomplete_textview_city)).getText().toString());
        tap(objDestination.findViewById(R.id.btn_done_dialog));
        Activity objDetail = next(objTrips);
        assertTrue(objDetail instanceof BusDetailActivity);
        // Booking seat 9 here lands on trip 11, as bookedSeats confirms.
        book(objDetail, 9);
        assertEquals("[9]", bookedSeats(11));

        // The search screen's quick booking opens the trip list on its city and date: tomorrow's trip only.
        click(objTicketing, R.id.btn_get_trip);
        Activity objSearch = next(objTicketing);
        clickText(objSearch.getWindow().getDecorView(), "Quick Book");
        Dialog objQuick = ShadowDialog.getLatestDialog();
        pickSuggestion(objQuick.findViewById(R.id.autocomplete_textview_city), "Nairobi");
        tap(objQuick.findViewById(R.id.txt_journey_date_value_dialog));
        DatePickerDialog objDate = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate objTomorrow = LocalDate.now().plusDays(1);
        // DatePickerDialog counts months from 0, so the month value is lowered by one: March, 3,
        // becomes 2.
        objDate.updateDate(objTomorrow.getYear(), objTomorrow.getMonthValue() - 1, objTomorrow.getDayOfMonth());
        press(objDate, DialogInterface.BUTTON_POSITIVE);
        tap(objQuick.findViewById(R.id.btn_search_dialog));
        Activity objQuickTrips = next(objSearch);
        tapRow(objQuickTrips, R.id.listview_trip, 0);
        assertEquals("Nairobi", ((TextView) objQuickTrips.findViewById(R.id.autocomplete_textview_city)).getText().toString());
        // Only tomorrow's trip, id 12, is listed for the chosen date.
        assertEquals(1, ((ListView) objQuickTrips.findViewById(R.id.listview_trip)).getAdapter().getCount());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_done_dialog));
        book(next(objQuickTrips), 3);
        assertEquals("[3]", bookedSeats(12));
    }

    /** In a shuttle company, taps the trip in the bus list; its bus is assigned, so the dispatch dialog goes on to the seats. */
    static Activity openShuttleTrip(Activity objList, int intRow) {
        tapRow(objList, R.id.listview_bus_list, intRow);
        // Waits for the dispatch dialog; since the bus is already assigned, Done alone goes on to
        // the seats.
        dialogWith(R.id.btn_done);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_done));
        return next(objList);
    }

    @Test
    public void shuttleOfficeChangesTheFareThatTheNextBookingCharges() throws Exception {
        // Setting isShuttle in the server's company data switches the app to its shuttle screens
        // for this test.
        server.data.getJSONObject("company").put("isShuttle", 1);
        Activity objList = searchBuses(login("office@dorrito.example", "office123"), "Mombasa");
        Activity objDetail = openShuttleTrip(objList, 0);
        GridView objTypes = objDetail.findViewById(R.id.gridview_seat_type);
        // Waits until the grid lists its two seat types; item 1 is the one whose fare is edited.
        idleUntil(() -> objTypes.getAdapter() != null && objTypes.getAdapter().getCount() == 2);
        shadowOf(objTypes).populateItems();
        assertTrue(shadowOf(objTypes).performItemClick(1));
        AlertDialog objFare = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) objFare.findViewById(R.id.edt_fare_dialog)).setText("1800");
        // Runs pending main-looper work after the fare is typed and before OK is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        tap(objFare.getButton(AlertDialog.BUTTON_POSITIVE));
        idleUntil(() -> "Fare updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The new fare is stored for trip 11 under its normal fares, key "1".
        assertEquals(1800, server.find("trips", "id", 11).getJSONObject("customFares").getJSONObject("normal").getInt("1"));

        // The next booking on the trip is offered the new fare, and charges it.
        Activity objNext = openShuttleTrip(objList, 0);
        // Reopening the trip shows an alert about the changed fare; accepting Update is what makes
        // the next booking charge 1800.
        press(alertWith("Update"), DialogInterface.BUTTON_POSITIVE);
        book(objNext, 10);
        JSONArray arrobjBookings = server.data.getJSONArray("bookings");
        JSONObject objBooking = arrobjBookings.getJSONObject(arrobjBookings.length() - 1);
        assertEquals("[10]", objBooking.getJSONArray("seats").toString());
        // One seat at the new fare makes the total 1800.0.
        assertEquals("1800.0", objBooking.getString("total"));
    }

    @Test
    public void shuttleOfficeSetsANonScheduledDepartureQueuesABusAndDispatchesTheFullTrip() throws Exception {
        server.data.getJSONObject("company").put("isShuttle", 1);
        Activity objList = searchBuses(login("office@dorrito.example", "office123"), "Kisumu");
        ListView objBuses = objList.findViewById(R.id.listview_bus_list);
        // The Kisumu search lists a single trip, id 13, which has no schedule yet.
        idleUntil(() -> objBuses.getAdapter() != null && objBuses.getAdapter().getCount() == 1);
        shadowOf(objBuses).populateItems();

        // The trip has no schedule: the office sets its departure from Nairobi.
        tap(objBuses.getChildAt(0).findViewById(R.id.img_dispatch));
        // The dispatch icon opens a popup menu, which is reached through the application's latest
        // popup window.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.txt_dispatch));
        Dialog objDeparture = dialogWith(R.id.edt_dept_time);
        shadowOf(Looper.getMainLooper()).idle();
        tap(objDeparture.findViewById(R.id.edt_dept_time));
        TimePickerDialog objTime = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is given in 24-hour form: the server stores 10:15:00 and the list shows 10:15
        // AM.
        objTime.updateTime(10, 15);
        press(objTime, DialogInterface.BUTTON_POSITIVE);
        tap(objDeparture.findViewById(R.id.edt_travel_date));
        // The travel date is accepted as the picker offers it.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        press(objDeparture, DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> "Information updated successfully.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject objTrip = server.find("trips", "id", 13);
        assertEquals("10:15:00", objTrip.getJSONObject("stopTimes").getJSONObject("1").getString("departure_time"));
        // Waits for the list to be rebuilt with the new time in its only row.
        idleUntil(() -> objBuses.getAdapter().getCount() == 1 && objBuses.getAdapter().getItem(0) != null
                && shadowOf(objBuses).findIndexOfItemContainingText("10:15 AM") == 0);

        // It has no bus yet: the office queues one, whose usual driver comes with it, and sells a seat.
        tapRow(objList, R.id.listview_bus_list, 0);
        // Tapping the trip, which has no bus, first asks for confirmation before the dispatch
        // dialog opens.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Dialog objDispatch = ShadowDialog.getLatestDialog();
        pickSuggestion(objDispatch.findViewById(R.id.autocomplete_textview_bus), "KDD 303C");
        tap(objDispatch.findViewById(R.id.btn_done));
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Activity objDetail = next(objList);
        assertEquals("Vehicle added in queue", ShadowToast.getTextOfLatestToast());
        // Queuing assigned bus 3 and its usual driver, id 9, to the trip, and added a queue entry
        // for trip 13.
        assertEquals(3, objTrip.getInt("busId"));
        assertEquals("9", objTrip.getString("driverIds"));
        assertEquals(13, server.data.getJSONArray("vehicleQueue").getJSONObject(0).getInt("tripId"));
        book(objDetail, 1);
        assertEquals("[1]", bookedSeats(13));

        // Once the other seats are sold, the bus is full and the office dispatches the trip.
        server.data.getJSONArray("bookings").put(new JSONObject().put("tripId", 13).put("status", "confirmed")
                .put("seats", new JSONArray("[2,3,4,5,6,7,8,9,10,11,12,13,14,15,16]")));
        tapRow(objList, R.id.listview_bus_list, 0);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_done));
        // The detail screen is opened only so that the full-bus alert appears.
        next(objList);
        Dialog objFull = alertWith("Yes");
        assertEquals("All seats are booked. Do you want to dispatch this trip?", ((TextView) objFull.findViewById(android.R.id.message)).getText().toString());
        press(objFull, DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> "Trip dispatched successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Dispatching sets dispatchStatus to "0" and removes the trip's queue entry, which leaves
        // the queue empty.
        assertEquals("0", objTrip.getString("dispatchStatus"));
        assertEquals(0, server.data.getJSONArray("vehicleQueue").length());
    }

    @Test
    public void shuttleOfficeQueuesAHiredBusWithItsDriver() throws Exception {
        server.data.getJSONObject("company").put("isShuttle", 1);
        Activity objList = searchBuses(login("office@dorrito.example", "office123"), "Kisumu");
        tapRow(objList, R.id.listview_bus_list, 0);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Dialog objDispatch = ShadowDialog.getLatestDialog();
        // Choosing a hired bus switches the dialog to the hired bus fields.
        objDispatch.findViewById(R.id.radio_button_hired).performClick();
        pickSuggestion(objDispatch.findViewById(R.id.autocomplete_textview_hired_bus), "KHB 900H");
        TextView objPhone = objDispatch.findViewById(R.id.edt_hired_driver_phone_number);
        // Picking the hired bus fills in its driver's phone from server data; waiting for it
        // ensures the driver is known before Done.
        idleUntil(() -> objPhone.getText().toString().equals("0722000021"));
        tap(objDispatch.findViewById(R.id.btn_done));
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        next(objList);
        JSONObject objTrip = server.find("trips", "id", 13);
        // The trip records the hire flag, registration and driver name instead of a fleet bus.
        assertEquals(1, objTrip.getInt("isHireBus"));
        assertEquals("KHB 900H", objTrip.getString("hireRegNo"));
        assertEquals("Hugh Hire", objTrip.getString("hireDriverName"));
    }

    /** What the screens refuse: the same city twice, no seat, an empty passenger field, a seat sold meanwhile. */
    @Test
    public void ticketingRefusesWhatCannotBeBooked() throws Exception {
        Activity objHome = login("office@dorrito.example", "office123");
        // A search whose destination equals the user's own city lists no bus and shows the reason
        // instead.
        TextView objNoBus = searchBuses(objHome, "Nairobi").findViewById(R.id.txt_no_data_bus_list);
        idleUntil(() -> objNoBus.getText().toString().equals("Source and destination must be different cities"));

        Activity objList = searchBuses(objHome, "Mombasa");
        tapRow(objList, R.id.listview_bus_list, 0);
        Activity objDetail = next(objList);
        ViewGroup objSeats = seats(objDetail);
        click(objDetail, R.id.txt_done);
        // Done with no seat picked stays on the screen and only shows a toast.
        assertEquals("Please select at least on seat", ShadowToast.getTextOfLatestToast());
        tap(objSeats.getChildAt(11));
        click(objDetail, R.id.txt_done);
        Activity objPassengers = next(objDetail);
        click(objPassengers, R.id.btn_book_ticket);
        assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());
        fillPassenger(objPassengers, 0, "Peter Otieno", "0712345678", "12345678");
        // The row is first filled, then only its name is blanked; this must still be refused, and
        // the toast is reset so the check sees a fresh one.
        fillPassenger(objPassengers, 0, "", "0712345678", "12345678");
        ShadowToast.reset();
        click(objPassengers, R.id.btn_book_ticket);
        assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());

        // Another office sells seat 11 while this one types the passenger: the server refuses it.
        server.data.getJSONArray("bookings").put(new JSONObject().put("tripId", 11).put("status", "confirmed").put("seats", new JSONArray("[11]")));
        fillPassenger(objPassengers, 0, "Peter Otieno", "0712345678", "12345678");
        click(objPassengers, R.id.btn_book_ticket);
        dialogWith(R.id.btn_continue_voucher_code);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue_voucher_code));
        idleUntil(objPassengers::isFinishing);
        // The attempt still ends and the screen finishes, and the server's refusal names the seat.
        assertEquals("Seat 11 is already booked", ShadowToast.getTextOfLatestToast());
        // Only the injected booking exists, so nothing was stored for this office.
        assertEquals(1, server.data.getJSONArray("bookings").length());
    }

    /**
     * Set by savedPrinter in the first test only; JUnit makes a new instance for each test, so the
     * field is null in the others.
     */
    private ByteArrayOutputStream objPrinted;

    private String printedText() {
        // Decodes the printer bytes with the GBK charset, and all printed-text checks are made on
        // this decoded form.
        return new String(objPrinted.toByteArray(), Charset.forName("GBK"));
    }

    /** Types a passenger's details into row i of the passenger list. */
    static void fillPassenger(Activity objPassengers, int i, String strName, String strMobile, String strId) {
        ListView objList = objPassengers.findViewById(R.id.listview_passenger_info);
        // Rows exist only once the list is laid out; populateItems makes row i reachable through
        // getChildAt.
        shadowOf(objList).populateItems();
        View objRow = objList.getChildAt(i);
        ((TextView) objRow.findViewById(R.id.edt_passenger_name)).setText(strName);
        ((TextView) objRow.findViewById(R.id.edt_passenger_mobile)).setText(strMobile);
        ((TextView) objRow.findViewById(R.id.edt_passenger_id)).setText(strId);
    }
}
