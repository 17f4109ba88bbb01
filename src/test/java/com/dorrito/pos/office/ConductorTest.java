/*
 * Drives the conductor's screens through Robolectric against the stub server and checks both what
 * the UI shows and what lands in server.data. It covers ticket sale and OTP reprint, offline sale,
 * check-in and check-out with luggage, expenses, cash forwards, reports with a printed summary,
 * and parcel booking, check-in and loading-sheet accept. homeWithTripData is the shared entry
 * point: it logs in, waits for the trip id, runs the home screen's UploadData by hand and waits
 * until cities are stored. pickSeat and parcelScreen keep the screen they pass through in static
 * fields for tests that return to it. Server seeding must come before homeWithTripData, since the
 * device's copies are filled during it.
 */
package com.dorrito.pos.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.pos.main.PosCashForwardActivity;
import com.dorrito.pos.office.pos.service.UploadData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/** The conductor's ticket sale, check-in/out and manifest for the assigned trip. */
public class ConductorTest extends AppTest {

    /** Logs the conductor in and lets the sync that the home screen starts fill the device's tables. */
    static Activity homeWithTripData() {
        // login returns the home activity; the sync that the home screen starts is among the
        // recorded started services.
        Activity objHome = login("conductor@dorrito.example", "conductor123");
        // Drains every recorded start and keeps the last UploadData intent among them.
        Intent objSync = null;
        for (Intent objIntent; (objIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (objIntent.getComponent().getClassName().equals(UploadData.class.getName())) objSync = objIntent;
        // The sync depends on the stored trip id, so it runs only once the id is 11, the trip that
        // the expenses and loading sheets in these tests use.
        idleUntil(() -> prefs().getInt("trip_id", 0) == 11);
        // Robolectric only records started services, so the sync is created and started here.
        Robolectric.buildService(UploadData.class, objSync).create().startCommand(0, 1);
        DatabaseHelper objDatabase = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Ready once cities are stored and UploadData's static boolBackgroundSync flag is false.
        idleUntil(() -> !objDatabase.getAllCitiesPos().isEmpty() && !UploadData.boolBackgroundSync);
        return objHome;
    }

    /** The device's GPS reports a fix at the point. */
    static void gpsFix(double dblLat, double dblLng) {
        // Check-in screens post the current location; with this fix the server stores "-1.3,36.8"
        // as checkInLatLong.
        android.location.Location objFix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        objFix.setLatitude(dblLat);
        objFix.setLongitude(dblLng);
        objFix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(objFix);
        // Delivers the fix to the listeners on the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The seat screen of the last pickSeat. */
    private static Activity objBusDetail;

    /** Home → Ticketing → Get trip → Nairobi to Mombasa → the trip → the seat; returns the passenger screen. */
    static Activity pickSeat(Activity objHome, int intSeat) {
        // Keeps the seat screen in objBusDetail, so conductorSellsATicketOnline can reopen its
        // recently booked tickets later.
        Activity objDetail = objBusDetail = AgentTest.busDetail(objHome);
        // Done with no seat selected must be refused with the app's toast before a seat is picked.
        click(objDetail, R.id.txt_done);
        assertEquals("Please select at least on seat", ShadowToast.getTextOfLatestToast());
        // The seat is the child at index intSeat of the seat grid.
        tap(TicketingTest.seats(objDetail).getChildAt(intSeat));
        click(objDetail, R.id.txt_done);
        return next(objDetail);
    }

    @Test
    public void conductorSellsATicketOnline() throws Exception {
        // savedPrinter supplies the stream that printed receipts are written to; it is set up
        // before the sale so the receipt is captured.
        ByteArrayOutputStream objPrinted = savedPrinter();
        Activity objPassengers = pickSeat(homeWithTripData(), 5);
        TicketingTest.fillPassenger(objPassengers, 0, "Carla Rider", "0712345678", "7654321");
        ListView objList = objPassengers.findViewById(R.id.listview_passenger_info);
        ((TextView) objList.getChildAt(0).findViewById(R.id.edt_passenger_last_name)).setText("Njeri");
        click(objPassengers, R.id.btn_book_ticket);
        idleUntil(objPassengers::isFinishing);
        assertEquals("Seat booked successfully", ShadowToast.getTextOfLatestToast());
        // Index 0, because this test seeds no booking before the sale.
        JSONObject objBooking = server.data.getJSONArray("bookings").getJSONObject(0);
        assertEquals("[5]", objBooking.getJSONArray("seats").toString());
        assertEquals(3, objBooking.getInt("userId"));
        // Receipt bytes are decoded as GBK; the wait ends once the "Powered By" text has been
        // written.
        idleUntil(() -> new String(objPrinted.toByteArray(), Charset.forName("GBK")).contains("Powered By"));
        String strPrinted = new String(objPrinted.toByteArray(), Charset.forName("GBK"));
        assertTrue(strPrinted, strPrinted.contains("BOOKING REF     : " + objBooking.getString("ticket_no") + "\n"));
        assertTrue(strPrinted, strPrinted.contains("PASSENGER      : Carla Rider Njeri\n"));

        // A second print of a recent ticket needs the OTP that the server checks.
        ((com.dorrito.pos.office.pos.main.PosBusDetailActivity) objBusDetail).openRecentlyBookedTicket(null);
        // openRecentlyBookedTicket was called on the stored seat screen with a null view; the
        // dialog is found by its list, and populateItems lays out rows so row 0 exists.
        ListView objRecent = dialogWith(R.id.listview_recently_booked_ticket).findViewById(R.id.listview_recently_booked_ticket);
        shadowOf(objRecent).populateItems();
        tap(objRecent.getChildAt(0));
        android.app.Dialog objOtp = dialogWith(R.id.btn_otp_print);
        tap(objOtp.findViewById(R.id.btn_otp_print));
        ((TextView) objOtp.findViewById(R.id.edt_print_otp)).setText("12345");
        // Five digits are refused on the device with the 6-digit error, before the server is
        // asked.
        tap(objOtp.findViewById(R.id.btn_check_otp));
        com.google.android.material.textfield.TextInputLayout objOtpLayout = objOtp.findViewById(R.id.input_layout_print_otp);
        assertEquals("Enter 6 digit valid OTP.", String.valueOf(objOtpLayout.getError()));
        // A wrong six-digit code: 000000, or 111111 if the real OTP is 000000, so it can never
        // match.
        String strOtp = objBooking.getString("printOtp"), strWrong = strOtp.equals("000000") ? "111111" : "000000";
        ((TextView) objOtp.findViewById(R.id.edt_print_otp)).setText(strWrong);
        tap(objOtp.findViewById(R.id.btn_check_otp));
        // The wrong code reaches the server, whose refusal shows as "Invalid OTP" on the field.
        idleUntil(() -> "Invalid OTP".equals(String.valueOf(objOtpLayout.getError())));
        ((TextView) objOtp.findViewById(R.id.edt_print_otp)).setText(strOtp);
        tap(objOtp.findViewById(R.id.btn_check_otp));
        // The right code closes the OTP dialog.
        idleUntil(() -> !objOtp.isShowing());
        assertEquals("OTP verified", ShadowToast.getTextOfLatestToast());
    }

    /** Whether a text view under the root shows the text. */
    private static boolean shows(android.view.View objView, String strText) {
        // Recursive search; a ListView is populated first so its rows exist as children to visit.
        if (objView instanceof TextView && strText.contentEquals(((TextView) objView).getText())) return true;
        if (objView instanceof ListView) shadowOf((ListView) objView).populateItems();
        // The instanceof check in the condition makes the loop skip leaf views.
        for (int i = 0; objView instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) objView).getChildCount(); i++)
            if (shows(((android.view.ViewGroup) objView).getChildAt(i), strText)) return true;
        return false;
    }

    /** With the network down the sale goes to the device's tables and queue; the history and manifest show it. */
    @Test
    public void conductorSellsATicketOfflineThatTheHistoryAndManifestShow() throws Exception {
        ReportTest.soldTicket(3, 7, 1500);
        Activity objHome = homeWithTripData();
        networkOff();
        Activity objPassengers = pickSeat(objHome, 6);
        // Booking with the passenger fields empty is refused with a toast.
        click(objPassengers, R.id.btn_book_ticket);
        assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());
        TicketingTest.fillPassenger(objPassengers, 0, "Otto Offline", "0712345678", "555");
        ListView objList = objPassengers.findViewById(R.id.listview_passenger_info);
        ((TextView) objList.getChildAt(0).findViewById(R.id.edt_passenger_last_name)).setText("Mwangi");
        click(objPassengers, R.id.btn_book_ticket);
        idleUntil(objPassengers::isFinishing);
        assertEquals("Seat booked successfully", ShadowToast.getTextOfLatestToast());
        DatabaseHelper objDatabase = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The sale sits in the device queue and the server still has only the booking that
        // soldTicket added.
        assertEquals(1, objDatabase.getOfflineBookingsPos().size());
        assertEquals(1, server.data.getJSONArray("bookings").length());

        click(objHome, R.id.linear_layout_ticketing);
        Activity objTicketing = next(objHome);
        click(objTicketing, R.id.btn_booking_history);
        Activity objHistory = next(objTicketing);
        // The booking history reads the offline sale from the device.
        assertTrue(shows(objHistory.getWindow().getDecorView(), "Otto Offline Mwangi"));
        click(objHome, R.id.linear_layout_passenger_manifest);
        android.view.View objManifest = next(objHome).getWindow().getDecorView();
        // The manifest lists both the queued offline sale and the passenger downloaded from the
        // server.
        assertTrue(shows(objManifest, "Otto Offline Mwangi"));
        assertTrue(shows(objManifest, "Seeded Passenger"));
    }

    @Test
    public void conductorChecksPassengersOfTheTripInAndOut() throws Exception {
        ReportTest.soldTicket(1, 7, 1500);
        // Copies booking 0 as id 900 on trip 12 with ticket TK900-1, so scanning that code on this
        // trip's check-in is refused.
        server.data.getJSONArray("bookings").put(new JSONObject(server.data.getJSONArray("bookings").getJSONObject(0).toString())
                .put("id", 900).put("ticket_no", "TK900").put("tripId", 12).put("tickets", new org.json.JSONArray()
                        .put(new JSONObject().put("userTicketNo", "TK900-1").put("name", "Tomorrow Traveller").put("mobile", "0700")
                                .put("seatId", "7").put("price", 1500))));
        Activity objHome = homeWithTripData();
        click(objHome, R.id.linear_layout_ticketing);
        Activity objTicketing = next(objHome);
        click(objTicketing, R.id.btn_check_in);
        Activity objCheckIn = next(objTicketing);
        // The fix must be in place before the scan so the check-in can post its location.
        gpsFix(-1.3, 36.8);
        // Waits for the confirm total to show 1 before scanning.
        idleUntil(() -> "1".contentEquals(((TextView) objCheckIn.findViewById(R.id.txt_total_confirm)).getText()));
        type(objCheckIn, R.id.edt_qr_code, "TK900-1");
        click(objCheckIn, R.id.btn_check_in_out);
        idleUntil(() -> "Ticket belongs to another trip".equals(ShadowToast.getTextOfLatestToast()));
        // The sold booking now has a luggage amount of 200; the one extra piece below adds another
        // 200, giving the 400 asserted later.
        JSONObject objSold = server.data.getJSONArray("bookings").getJSONObject(0).put("luggageAmount", 200);
        type(objCheckIn, R.id.edt_qr_code, "TK87-1");
        click(objCheckIn, R.id.btn_check_in_out);
        idleUntil(() -> "Passenger checked in successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("-1.3,36.8", server.data.getJSONArray("bookings").getJSONObject(0).getJSONArray("tickets").getJSONObject(0).getString("checkInLatLong"));
        // The passenger has luggage: the conductor adds one more piece at its price.
        press(alertWith("Yes"), DialogInterface.BUTTON_POSITIVE);
        // The luggage dialog opens once "Yes" is pressed; "+" on its number picker adds one piece.
        Dialog objLuggage = dialogWith(R.id.horizontal_number_picker);
        clickText(objLuggage.findViewById(R.id.horizontal_number_picker), "+");
        press(objLuggage, DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> "Extra luggage saved successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(400, objSold.getDouble("luggageAmount"), 0);
        // One action performed and none left to perform.
        idleUntil(() -> "1".contentEquals(((TextView) objCheckIn.findViewById(R.id.txt_action_performed)).getText()));
        assertEquals("0", ((TextView) objCheckIn.findViewById(R.id.txt_action_not_performed)).getText().toString());

        // The ticketing screen is still open under the check-in screen, so check-out starts from
        // it.
        click(objTicketing, R.id.btn_check_out);
        Activity objCheckOut = next(objTicketing);
        type(objCheckOut, R.id.edt_qr_code, "TK87-1");
        click(objCheckOut, R.id.btn_check_in_out);
        idleUntil(() -> "Passenger checked out successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Check-out sets checkOut to 1 on the server's ticket.
        assertEquals(1, server.data.getJSONArray("bookings").getJSONObject(0).getJSONArray("tickets").getJSONObject(0).getInt("checkOut"));
    }

    /** Fills the trip expense form: today, the first type, 2 at the price. */
    static void fillExpense(Activity objExpense, String strPrice) {
        // The date picker is accepted with the date it opens on.
        click(objExpense, R.id.edt_expense_date);
        press(org.robolectric.shadows.ShadowDialog.getLatestDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        ((android.widget.Spinner) objExpense.findViewById(R.id.spinner_expense_type)).setSelection(1);
        type(objExpense, R.id.edt_expense_details, "Tyre puncture");
        // Quantity 2, so the saved amount is twice strPrice: 250 gives 500, 100 gives 200.
        type(objExpense, R.id.edt_item_quantity, "2");
        type(objExpense, R.id.edt_item_per_unit_price, strPrice);
    }

    @Test
    public void conductorSavesAnExpenseOnlineAndOneOffline() throws Exception {
        int intBefore = server.data.getJSONArray("expenses").length();
        Activity objHome = homeWithTripData();
        click(objHome, R.id.linear_layout_expense);
        Activity objExpense = next(objHome);
        // An empty price must be refused and nothing sent to the server.
        fillExpense(objExpense, "");
        click(objExpense, R.id.btn_save_expenses);
        assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());
        assertEquals(intBefore, server.data.getJSONArray("expenses").length());

        // 2 × 250 = 500 is the amount asserted on the server.
        fillExpense(objExpense, "250");
        click(objExpense, R.id.btn_save_expenses);
        idleUntil(() -> "Expense saved successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject objSaved = server.data.getJSONArray("expenses").getJSONObject(intBefore);
        assertEquals(500.0, objSaved.getDouble("amount"), 0.001);
        // The trip id is sent as the string "11".
        assertEquals("11", objSaved.getString("tripId"));
        assertEquals(3, objSaved.getInt("userId"));

        // Offline the save gives a different toast and queues the expense locally.
        networkOff();
        fillExpense(objExpense, "100");
        click(objExpense, R.id.btn_save_expenses);
        assertEquals("Expense added successfully", ShadowToast.getTextOfLatestToast());
        // The queued JSON holds the amount as the string "200.0", that is 2 × 100.
        assertTrue(new DatabaseHelper(RuntimeEnvironment.getApplication()).getBookedExpensesPos().values().iterator().next().contains("\"amount\":\"200.0\""));
        // Only the online expense reached the server.
        assertEquals(intBefore + 1, server.data.getJSONArray("expenses").length());
    }

    /** A field of the dashboard: its pending count and the badge that shows it. */
    private static Object field(Activity objHome, String strName) {
        try {
            // getDeclaredField looks only at the activity's own class, so the name must be
            // declared there and not in a superclass.
            java.lang.reflect.Field objField = objHome.getClass().getDeclaredField(strName);
            objField.setAccessible(true);
            return objField.get(objHome);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    /** Forwards the amount to the office user from the conductor's cash screen. */
    private static void forward(Activity objCash, String strAmount) {
        // The office user is chosen by its visible name in the user spinner.
        ExpenseTest.choose(objCash, R.id.spinner_user_type, "Olivia Office");
        type(objCash, R.id.edt_amount, strAmount);
        click(objCash, R.id.edt_cash_transfer_date);
        // The date picker is accepted with the date it opens on.
        press(org.robolectric.shadows.ShadowDialog.getLatestDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        click(objCash, R.id.btn_submit_cash_forward);
        // Confirms the forward in the alert.
        press(alertWith("Yes"), android.content.DialogInterface.BUTTON_POSITIVE);
    }

    /** Cash forwarded to the conductor is accepted (the pending badge goes); its own forward is checked against its cash. */
    @Test
    public void conductorAcceptsCashForwardedToItAndForwardsItsCash() throws Exception {
        ReportTest.soldTicket(3, 7, 1500);
        // A pending forward of 300 from user 1 to the conductor (user 3), dated today.
        JSONObject objReceived = new JSONObject().put("id", 950).put("fromUserId", 1).put("toUserId", 3).put("amount", 300.0)
                .put("currencyId", 1).put("status", "pending").put("date", java.time.LocalDate.now().toString()).put("comment", "");
        server.data.getJSONArray("cashForwards").put(objReceived);
        Activity objHome = homeWithTripData();
        // A badge attached to a parent view is on screen; detached (parent null) means hidden.
        idleUntil(() -> ((android.view.View) field(objHome, "objBadgeView")).getParent() != null);
        // One pending forward gives a count of 1.
        assertEquals(1, field(objHome, "intNotificationCount"));
        click(objHome, R.id.img_notification);
        Activity objCash = next(objHome);
        ListView objRows = CashTest.rows(objCash.getWindow().getDecorView(), R.id.listview_cash_received, 1);
        tap(objRows.getChildAt(0));
        // Accept, then confirm; the server marks the forward accepted.
        press(alertWith("Accept"), android.content.DialogInterface.BUTTON_POSITIVE);
        press(alertWith("Yes"), android.content.DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> "accepted".equals(objReceived.optString("status")));

        forward(objCash, "2000");
        // 2000 is over the limit; 1,800.00 equals the 1,500 ticket plus the 300 just accepted.
        idleUntil(() -> "Amount is more than the 1,800.00 that can be forwarded".equals(ShadowToast.getTextOfLatestToast()));
        // The refused forward added nothing, leaving only the received one.
        assertEquals(1, server.data.getJSONArray("cashForwards").length());
        forward(objCash, "800");
        idleUntil(() -> "Your request has been submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Index 1, after the forward received earlier.
        JSONObject objSent = server.data.getJSONArray("cashForwards").getJSONObject(1);
        assertEquals(3, objSent.getInt("fromUserId"));
        assertEquals(1, objSent.getInt("toUserId"));
        assertEquals(800, objSent.getDouble("amount"), 0);

        objCash.finish();
        // Resuming home makes it recount the pending forwards.
        resume(objHome);
        idleUntil(() -> field(objHome, "intNotificationCount").equals(0));
        // With no pending forward the badge is removed from its parent.
        assertEquals(null, ((android.view.View) field(objHome, "objBadgeView")).getParent());
    }

    /** Leaving the cash screen before its two lists arrive closes it without a crash. */
    @Test
    public void leavingTheCashScreenBeforeItsListsArriveIsSafe() throws Exception {
        Activity objHome = homeWithTripData();
        click(objHome, R.id.img_notification);
        // The helper leaves the cash screen before its two lists load; the test passes if nothing
        // crashes.
        CashTest.leaveBeforeTheListsArrive(objHome, PosCashForwardActivity.class, "offline");
    }

    /** The reports of the trip show the conductor's ticket, parcel and approved expense; the summary prints them. */
    @Test
    public void conductorReportsShowTheTripAndTheSummaryPrints() throws Exception {
        // A 1,500 ticket: the first amount in the summary.
        ReportTest.soldTicket(3, 7, 1500);
        // One timestamp gives both the booking date (split at the space) and the time stamps.
        String strNow = java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // A confirmed 400 parcel booked today by the conductor.
        server.data.getJSONArray("parcels").put(new JSONObject().put("bookingId", "PC960").put("status", "confirmed")
                .put("items", new org.json.JSONArray().put(new JSONObject().put("itemWeight", 2))).put("bookingDate", strNow.split(" ")[0])
                .put("bookedAt", strNow).put("total", 400).put("paymentMethod", "cash").put("userId", 3).put("currencyId", 1)
                .put("pickupLocationId", 1).put("discount", "0"));
        // A 200 approved expense on trip 11 of the first expense type.
        server.data.getJSONArray("expenses").put(new JSONObject().put("id", 960).put("typeId", server.data.getJSONArray("expenseTypes").getJSONObject(0).getInt("id"))
                .put("date", strNow.split(" ")[0]).put("tripId", "11").put("currencyId", 1).put("quantity", 1).put("amount", 200.0)
                .put("userId", 3).put("createdAt", strNow).put("approvalStatus", "approved"));
        ByteArrayOutputStream objPrinted = savedPrinter();
        Activity objHome = homeWithTripData();
        click(objHome, R.id.linear_layout_generate_reports);
        Activity objReports = next(objHome);
        android.view.View objRoot = objReports.getWindow().getDecorView();
        // Each list is its one row and the total row.
        CashTest.rows(objRoot, R.id.listview_sales_report, 2);
        // Each list must show one row plus its total row.
        CashTest.rows(objRoot, R.id.listview_consignment_report, 2);
        CashTest.rows(objRoot, R.id.listview_expense_report, 2);
        // The ticket and parcel numbers appear somewhere on the report screen.
        assertTrue(shows(objRoot, "TK87-1"));
        assertTrue(shows(objRoot, "PC960"));

        // The summary tab tapped straight from the first page.
        com.google.android.material.tabs.TabLayout objTabs = objReports.findViewById(R.id.tabs);
        // Tab index 3 is tapped directly from the first page, without visiting the tabs between.
        tap(objTabs.getTabAt(3).view);
        click(objReports, R.id.btn_print_summary);
        // "Print Time" in the output marks the summary as printed.
        idleUntil(() -> new String(objPrinted.toByteArray(), Charset.forName("GBK")).contains("Print Time"));
        String strPrinted = new String(objPrinted.toByteArray(), Charset.forName("GBK"));
        assertTrue(strPrinted, strPrinted.contains("Total Ticket Sales       : 1,500.00\n"));
        assertTrue(strPrinted, strPrinted.contains("PosConsignment              : 400.00\n"));
        assertTrue(strPrinted, strPrinted.contains("Total Expenses           : 200.00\n"));
        // Cash in hand is 1,500 + 400 − 200 = 1,700.
        assertTrue(strPrinted, strPrinted.contains("Cash In Hand             : 1,700.00\n"));
        // Outstanding equals the cash in hand here, since nothing was forwarded.
        assertTrue(strPrinted, strPrinted.contains("Total Outstanding Amount : 1,700.00\n"));
    }

    @Test
    public void conductorExpenseReportTotalShowsItsCents() throws Exception {
        // Replaces the expense report endpoint with a response that has cents.
        server.route("POST", "offline/reports/expenses", r -> ReportTest.expenseReportWithCents());
        Activity objHome = homeWithTripData();
        click(objHome, R.id.linear_layout_generate_reports);
        ListView objExpenses = CashTest.rows(next(objHome).getWindow().getDecorView(), R.id.listview_expense_report, 2);
        // Row 1 is the total row; it must keep the cents as 212.75.
        assertEquals("212.75", ((TextView) objExpenses.getChildAt(1).findViewById(R.id.txt_cost_expense_report)).getText().toString());
    }

    /** The consignment screen of the last parcelScreen. */
    private static Activity objParcelConsignment;

    /** Home → Consignment → Book Parcel → Nairobi to Mombasa; returns the parcel booking screen. */
    private static Activity parcelScreen(Activity objHome) {
        click(objHome, R.id.linear_layout_consignment);
        // Kept in objParcelConsignment, so callers can come back to the consignment screen.
        Activity objConsignment = objParcelConsignment = next(objHome);
        clickText(objConsignment.getWindow().getDecorView(), "Book Parcel");
        Activity objSearch = next(objConsignment);
        pickSuggestion(objSearch.findViewById(R.id.autocomplete_textview_from), "Nairobi");
        pickSuggestion(objSearch.findViewById(R.id.autocomplete_textview_to), "Mombasa");
        // Searching Nairobi to Mombasa opens the parcel booking screen, which is returned.
        click(objSearch, R.id.btn_search_bus);
        return next(objSearch);
    }

    /** Offline the parcel screen offers no boarding or dropping point, so no parcel is booked or queued. */
    @Test
    public void conductorCannotBookAParcelOffline() throws Exception {
        Activity objHome = homeWithTripData();
        networkOff();
        Activity objBooking = parcelScreen(objHome);
        type(objBooking, R.id.edt_sender_name, "Sam Sender");
        type(objBooking, R.id.edt_sender_phone, "712345678");
        type(objBooking, R.id.edt_receiver_name, "Rita Receiver");
        type(objBooking, R.id.edt_receiver_phone, "723456789");
        android.widget.Spinner objDrop = objBooking.findViewById(R.id.spinner_receiver_location);
        // The drop spinner is filled asynchronously, so the check waits for its adapter.
        idleUntil(() -> objDrop.getAdapter() != null);
        // Offline the spinner has a single entry and no drop point to pick, so Next must fail
        // validation.
        assertEquals(1, objDrop.getAdapter().getCount());
        click(objBooking, R.id.btn_next);
        assertEquals("Please fill all the details.", ShadowToast.getTextOfLatestToast());
        // The item list never appears and nothing is queued locally.
        assertEquals(null, objBooking.findViewById(R.id.listview_item));
        assertEquals(0, new DatabaseHelper(RuntimeEnvironment.getApplication()).getParcelOfflineBookingsPos().size());
    }

    /** Without the parcel tax the conductor's booking screen says so and closes. */
    @Test
    public void conductorBookingScreenClosesWhenTheParcelSettingsCannotBeRead() throws Exception {
        // The parcel tax request fails with a 500.
        server.route("GET", "offline/auth/ParcelTaxDetail", r -> { throw new com.dorrito.pos.office.stub.StubServer.Fail(500, "Server error"); });
        Activity objBooking = parcelScreen(homeWithTripData());
        // The booking screen closes on the failed settings load.
        idleUntil(objBooking::isFinishing);
        assertEquals("Unable to load parcel settings. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void conductorBooksAParcelOnlineAndReprintsItFromTheHistory() throws Exception {
        ByteArrayOutputStream objPrinted = savedPrinter();
        Activity objHome = homeWithTripData();
        Activity objBooking = parcelScreen(objHome);
        Activity objConsignment = objParcelConsignment;
        android.widget.Spinner objDrop = objBooking.findViewById(R.id.spinner_receiver_location);
        // Waits until drop points beyond the single entry seen offline have loaded.
        idleUntil(() -> objDrop.getAdapter() != null && objDrop.getAdapter().getCount() > 1);
        // Next with an empty form puts an error on the sender name and shows no item list.
        click(objBooking, R.id.btn_next);
        assertTrue(((com.google.android.material.textfield.TextInputLayout) objBooking.findViewById(R.id.input_layout_sender_name)).getError() != null);
        assertEquals(null, objBooking.findViewById(R.id.listview_item));
        type(objBooking, R.id.edt_sender_name, "Sam Sender");
        type(objBooking, R.id.edt_sender_phone, "712345678");
        type(objBooking, R.id.edt_receiver_name, "Rita Receiver");
        type(objBooking, R.id.edt_receiver_phone, "723456789");
        // Index 1, the first entry after the one that is also present offline.
        objDrop.setSelection(1);
        ((android.widget.Spinner) objBooking.findViewById(R.id.spinner_sender_location)).setSelection(1);
        // Idling lets the spinner selections take effect before Next is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(objBooking, R.id.btn_next);
        // The item list appears only once the first step passes, and its rows are laid out
        // afterwards.
        idleUntil(() -> objBooking.findViewById(R.id.listview_item) != null);
        androidx.recyclerview.widget.RecyclerView objItems = objBooking.findViewById(R.id.listview_item);
        idleUntil(() -> objItems.getChildCount() > 0);
        android.view.View objRow = objItems.getChildAt(0);
        ((TextView) objRow.findViewById(R.id.edt_consignment_type)).setText("Box");
        ((TextView) objRow.findViewById(R.id.edt_consignment_item_type)).setText("Shoes");
        ((android.widget.Spinner) objRow.findViewById(R.id.spinner_consignment_class)).setSelection(1);
        ((TextView) objRow.findViewById(R.id.edt_weight)).setText("3");
        ((TextView) objRow.findViewById(R.id.edt_consignment_item_price)).setText("580");
        // Idling lets the total recompute from the 580 item price.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Total\n580.00", ((TextView) objBooking.findViewById(R.id.txt_total)).getText().toString());
        click(objBooking, R.id.btn_book_consignment);
        idleUntil(objBooking::isFinishing);
        // Index 0, because no parcel is seeded in this test.
        JSONObject objParcel = server.data.getJSONArray("parcels").getJSONObject(0);
        assertEquals("Rita Receiver", objParcel.getString("receiverName"));
        assertEquals(3, objParcel.getInt("userId"));
        idleUntil(() -> new String(objPrinted.toByteArray(), Charset.forName("GBK")).contains("Powered By"));
        String strPrinted = new String(objPrinted.toByteArray(), Charset.forName("GBK"));
        assertTrue(strPrinted, strPrinted.contains("PARCEL NUMBER      : " + objParcel.getString("bookingId") + "\n"));
        // The printed amount is the item price, 580.00 in KES.
        assertTrue(strPrinted, strPrinted.contains("Parcel Total Amt. : 580.00 KES\n"));

        // Finishing the booking screen returns to the stored consignment screen.
        objBooking.finish();
        clickText(objConsignment.getWindow().getDecorView(), "Booking History");
        Activity objHistory = next(objConsignment);
        // The history must show exactly the one parcel; tapping it opens the detail screen.
        tap(CashTest.rows(objHistory.getWindow().getDecorView(), R.id.listview_parcel_booking_history, 1).getChildAt(0));
        Activity objDetail = next(objHistory);
        assertEquals("#" + objParcel.getString("bookingId"), ((TextView) objDetail.findViewById(R.id.txt_title)).getText().toString());
        click(objDetail, R.id.btn_otp_print);
        String strOtp = objParcel.getString("printOtp");
        // A wrong code: 000000, or 000001 if the real OTP is 000000.
        type(objDetail, R.id.edt_print_otp, strOtp.equals("000000") ? "000001" : "000000");
        click(objDetail, R.id.btn_check_otp);
        idleUntil(() -> "Invalid OTP".equals(String.valueOf(((TextView) objDetail.findViewById(R.id.edt_print_otp)).getError())));
        // Clears the captured output so only the duplicate print is checked.
        objPrinted.reset();
        type(objDetail, R.id.edt_print_otp, strOtp);
        click(objDetail, R.id.btn_check_otp);
        // The right OTP prints a copy marked DUPLICATE.
        idleUntil(() -> new String(objPrinted.toByteArray(), Charset.forName("GBK")).contains("DUPLICATE"));
        assertTrue(new String(objPrinted.toByteArray(), Charset.forName("GBK")).contains("PARCEL NUMBER : " + objParcel.getString("bookingId") + "\n"));
        // The server's printCount reaches 2 after the reprint.
        idleUntil(() -> objParcel.optInt("printCount") == 2);
    }

    /** A parcel item on the trip is loaded and unloaded by its code; an unknown code and a second load are refused. */
    @Test
    public void conductorChecksAParcelItemInAndOut() throws Exception {
        // An item dispatched on trip 11, not yet checked in or out; the test reads the same object
        // later to see the server's changes.
        JSONObject objItem = new JSONObject().put("id", 971).put("qrCode", "PC970-1").put("dispatchedType", "trip").put("dispatchedId", 11)
                .put("checkIn", 0).put("checkOut", 0).put("status", "dispatched");
        server.data.getJSONArray("parcels").put(new JSONObject().put("bookingId", "PC970").put("status", "confirmed")
                .put("items", new org.json.JSONArray().put(objItem)));
        Activity objHome = homeWithTripData();
        click(objHome, R.id.linear_layout_consignment);
        Activity objConsignment = next(objHome);
        clickText(objConsignment.getWindow().getDecorView(), "Parcel Check In");
        Activity objCheckIn = next(objConsignment);
        gpsFix(-1.3, 36.8);
        // An unknown code sets "Invalid QR Code" on the field.
        type(objCheckIn, R.id.edt_qr_code, "PC999-1");
        click(objCheckIn, R.id.btn_check_in_out);
        com.google.android.material.textfield.TextInputLayout objCode = objCheckIn.findViewById(R.id.input_layout_qr_code);
        idleUntil(() -> "Invalid QR Code".equals(String.valueOf(objCode.getError())));
        type(objCheckIn, R.id.edt_qr_code, "PC970-1");
        click(objCheckIn, R.id.btn_check_in_out);
        idleUntil(() -> "Parcel item checked in".equals(ShadowToast.getTextOfLatestToast()));
        // Check-in sets checkIn to 1 and stores the GPS fix from gpsFix.
        assertEquals(1, objItem.getInt("checkIn"));
        assertEquals("-1.3,36.8", objItem.getString("checkInLatLong"));
        // Scanning the same code a second time is refused.
        type(objCheckIn, R.id.edt_qr_code, "PC970-1");
        click(objCheckIn, R.id.btn_check_in_out);
        idleUntil(() -> "Parcel item already checked in".equals(ShadowToast.getTextOfLatestToast()));

        objCheckIn.finish();
        clickText(objConsignment.getWindow().getDecorView(), "Parcel Check Out");
        Activity objCheckOut = next(objConsignment);
        type(objCheckOut, R.id.edt_qr_code, "PC970-1");
        click(objCheckOut, R.id.btn_check_in_out);
        idleUntil(() -> "Parcel item checked out".equals(ShadowToast.getTextOfLatestToast()));
        // Check-out moves the item's status to arrived.
        assertEquals("arrived", objItem.getString("status"));
    }

    /** A parcel item of today, on a loading sheet of the conductor's trip; returns the item. */
    static JSONObject tripSheetItem() throws Exception {
        // Formatted as "yyyy-MM-dd HH:mm:ss", so the sheet is dated today.
        String strNow = java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // Item 981, PC980-1, dispatched and tied to sheet LS980.
        JSONObject objItem = new JSONObject().put("id", 981).put("qrCode", "PC980-1").put("name", "Shoes").put("itemCost", 580)
                .put("loadingSheet", "LS980").put("status", "dispatched");
        server.data.getJSONArray("parcels").put(new JSONObject().put("bookingId", "PC980").put("status", "confirmed")
                .put("senderName", "Sam Sender").put("senderPhone", "712345678").put("receiverName", "Rita Receiver").put("receiverPhone", "723456789")
                .put("pickupLocationId", 1).put("sourceId", 1).put("dropLocationId", 3).put("destinationId", 2).put("currencyId", 1)
                .put("items", new org.json.JSONArray().put(objItem)));
        // Sheet LS980 on trip 11 lists the item through itemsIds by its id 981.
        server.data.getJSONArray("loadingSheets").put(new JSONObject().put("srno", "LS980").put("tripId", 11).put("createdAt", strNow)
                .put("createdBy", 1).put("itemsIds", new org.json.JSONArray().put(981)));
        // The same JSONObject that sits in server.data, so callers see handOver and status change
        // after an accept.
        return objItem;
    }

    /** Home → Consignment → Loading Sheet: accepts the sheet's only item, PC980. */
    static void acceptOnSheet(Activity objHome) {
        click(objHome, R.id.linear_layout_consignment);
        Activity objConsignment = next(objHome);
        clickText(objConsignment.getWindow().getDecorView(), "Loading Sheet");
        Activity objSheet = next(objConsignment);
        // The sheet must list exactly one row; tapping it opens the approve dialog.
        tap(CashTest.rows(objSheet.getWindow().getDecorView(), R.id.listview_loading_sheet, 1).getChildAt(0));
        android.app.Dialog objDialog = dialogWith(R.id.btn_approve);
        // The dialog must be for parcel PC980 before it is approved.
        assertEquals("PC980", ((TextView) objDialog.findViewById(R.id.txt_parcel_number)).getText().toString());
        tap(objDialog.findViewById(R.id.btn_approve));
        // Confirms the accept in the alert.
        press(alertWith("Yes"), android.content.DialogInterface.BUTTON_POSITIVE);
    }

    /** An item loaded on a sheet of the trip shows on the conductor's loading sheet and is accepted there. */
    @Test
    public void conductorAcceptsAParcelOfTheTripsLoadingSheet() throws Exception {
        JSONObject objItem = tripSheetItem();
        // Seeding comes before login, so the sheet is in the device tables when the conductor
        // opens it.
        acceptOnSheet(homeWithTripData());
        idleUntil(() -> "accepted".equals(objItem.optString("handOver")));
        // Accepting also moves the item's status to arrived.
        assertEquals("arrived", objItem.getString("status"));
    }
}
