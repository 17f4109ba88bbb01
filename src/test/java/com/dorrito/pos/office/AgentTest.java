/*
 * Drives the agent's screens end to end against the stub server, from login on the home screen:
 * ticket and parcel booking, reprint OTP checks, manifests, item rows in the parcel booking
 * screen, deposits, cash forwards, commission requests and reports. Each test clicks through the
 * real screens, waits with idleUntil for background work, then checks the screens, the toasts, the
 * server's stored data and, for tickets, the bytes sent to the printer. Small helpers read text,
 * wait for list rows and walk the shared navigation paths.
 */
package com.dorrito.pos.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorrito.pos.office.agent.adapter.AgentBookConsignmentRecyclerAdapter;
import com.dorrito.pos.office.agent.main.AgentPassengerManifestActivity;
import com.dorrito.pos.office.model.Consignment;
import com.dorrito.pos.office.stub.StubServer;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.time.Duration;

/** The agent's jobs, from the agent's home screen. */
public class AgentTest extends AppTest {

    /**
     * The view must be a TextView; any other type throws ClassCastException.
     */
    private static String text(View objRoot, int intId) {
        return ((TextView) objRoot.findViewById(intId)).getText().toString();
    }

    /**
     * Waits until the adapter holds exactly intCount rows, then has Robolectric create the row
     * views, so getChildAt returns them.
     */
    private static ListView rows(Activity objActivity, int intListId, int intCount) {
        ListView objList = objActivity.findViewById(intListId);
        idleUntil(() -> objList.getAdapter() != null && objList.getAdapter().getCount() == intCount);
        shadowOf(objList).populateItems();
        return objList;
    }

    /** Home → Ticketing → Get trip → Nairobi to Mombasa → the first bus; returns the seat screen. */
    static Activity busDetail(Activity objHome) {
        click(objHome, R.id.linear_layout_ticketing);
        Activity objTicketing = next(objHome);
        click(objTicketing, R.id.btn_get_trip);
        Activity objSearch = next(objTicketing);
        pickSuggestion(objSearch.findViewById(R.id.autocomplete_textview_from), "Nairobi");
        pickSuggestion(objSearch.findViewById(R.id.autocomplete_textview_to), "Mombasa");
        click(objSearch, R.id.btn_search_bus);
        Activity objList = next(objSearch);
        // Taps the first bus in the results.
        tapRow(objList, R.id.listview_bus_list, 0);
        return next(objList);
    }

    /** The seat picked on the first bus from Nairobi to Mombasa; returns the passenger screen. */
    private static Activity pickSeat(Activity objHome, int intSeat) {
        Activity objDetail = busDetail(objHome);
        // Taps the seat view at index 9; the booking check below expects seat 9 to be sent.
        tap(TicketingTest.seats(objDetail).getChildAt(intSeat));
        click(objDetail, R.id.txt_done);
        return next(objDetail);
    }

    private static void fill(Activity objPassengers, String strName) {
        TicketingTest.fillPassenger(objPassengers, 0, strName, "0712345678", "12345678");
        // The last name is set on the first passenger row, so the manifest should show "Alice
        // Traveller Agentson".
        ListView objList = objPassengers.findViewById(R.id.listview_passenger_info);
        ((TextView) objList.getChildAt(0).findViewById(R.id.edt_passenger_last_name)).setText("Agentson");
    }

    @Test
    public void agentBooksAndPrintsATicketThatTheHistoryAndManifestShow() throws Exception {
        // Collects the bytes sent to the printer, so the printed text can be checked.
        ByteArrayOutputStream objPrinted = savedPrinter();
        Activity objHome = login("agent@dorrito.example", "agent123");
        Activity objPassengers = pickSeat(objHome, 9);
        // An empty form is tried first, to check the missing-details toast.
        click(objPassengers, R.id.btn_book_ticket);
        assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());
        fill(objPassengers, "Alice Traveller");
        click(objPassengers, R.id.btn_book_ticket);
        press(alertWith("Ok"), DialogInterface.BUTTON_POSITIVE);
        // The passenger screen closing means the booking finished.
        idleUntil(objPassengers::isFinishing);
        JSONObject objBooking = server.data.getJSONArray("bookings").getJSONObject(0);
        // The booking is stored under user 2, the id the parcel test below also expects for this
        // login.
        assertEquals(2, objBooking.getInt("userId"));
        assertEquals("[9]", objBooking.getJSONArray("seats").toString());
        // The printed bytes are decoded as GBK, and the wait lasts until "Powered By" appears, so
        // the whole ticket has arrived.
        idleUntil(() -> new String(objPrinted.toByteArray(), Charset.forName("GBK")).contains("Powered By"));
        String strPrinted = new String(objPrinted.toByteArray(), Charset.forName("GBK"));
        assertTrue(strPrinted, strPrinted.contains("Alice Traveller"));
        assertTrue(strPrinted, strPrinted.contains(objBooking.getJSONArray("tickets").getJSONObject(0).getString("userTicketNo")));

        // The history: a reprint needs the booking's OTP; a wrong one is refused.
        click(objHome, R.id.linear_layout_ticketing);
        Activity objTicketing = next(objHome);
        click(objTicketing, R.id.btn_booking_history);
        ListView objHistory = rows(next(objTicketing), R.id.listview_passenger_booking_history, 1);
        tap(objHistory.getChildAt(0));
        Dialog objTicket = ShadowDialog.getLatestDialog();
        tap(objTicket.findViewById(R.id.btn_otp_print));
        String strOtp = objBooking.getString("printOtp");
        ((TextView) objTicket.findViewById(R.id.edt_print_otp)).setText(strOtp.equals("000000") ? "000001" : "000000");
        tap(objTicket.findViewById(R.id.btn_check_otp));
        TextInputLayout objOtp = objTicket.findViewById(R.id.input_layout_print_otp);
        // The rejection is shown as the field's error text, not as a toast.
        idleUntil(() -> "Invalid OTP".equals(String.valueOf(objOtp.getError())));

        // The manifest of today lists the passenger.
        click(objTicketing, R.id.btn_passenger_manifest);
        // Today's manifest opens from the same ticketing screen.
        Activity objManifest = next(objTicketing);
        assertTrue(objManifest instanceof AgentPassengerManifestActivity);
        ListView objPassengerList = rows(objManifest, R.id.listview_passenger_manifest, 1);
        assertEquals("Alice Traveller Agentson", text(objPassengerList.getChildAt(0), R.id.txt_name_passenger_manifest));
    }

    /** A lone decimal point is no discount: the seat screen asks for one. */
    @Test
    public void agentSeatScreenRefusesALoneDecimalPointAsDiscount() {
        Activity objDetail = busDetail(login("agent@dorrito.example", "agent123"));
        tap(TicketingTest.seats(objDetail).getChildAt(9));
        type(objDetail, R.id.edt_discount, ".");
        click(objDetail, R.id.txt_done);
        // "." alone is not accepted as a discount amount.
        assertEquals("Please add discount", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agentBooksAParcelThatItsHistoryAndDetailShow() throws Exception {
        Activity objHome = login("agent@dorrito.example", "agent123");
        click(objHome, R.id.linear_layout_consignment);
        Activity objConsignment = next(objHome);
        click(objConsignment, R.id.btn_book_consignment);
        Activity objSearch = next(objConsignment);
        pickSuggestion(objSearch.findViewById(R.id.autocomplete_textview_from), "Nairobi");
        pickSuggestion(objSearch.findViewById(R.id.autocomplete_textview_to), "Mombasa");
        click(objSearch, R.id.btn_search_bus);
        Activity objBooking = next(objSearch);
        ExpenseTest.choose(objBooking, R.id.spinner_receiver_location, "Mombasa Terminus (07:30 PM)");
        ExpenseTest.choose(objBooking, R.id.spinner_sender_location, "Nairobi Bus Park (07:30 AM)");
        type(objBooking, R.id.edt_sender_name, "Sam Sender");
        type(objBooking, R.id.edt_sender_phone, "712345678");
        type(objBooking, R.id.edt_receiver_name, "Rita Receiver");
        type(objBooking, R.id.edt_receiver_phone, "723456789");
        // A manually added row has free-text type and item fields, filled in directly below.
        click(objBooking, R.id.btn_add_item_manual);
        androidx.recyclerview.widget.RecyclerView objItems = objBooking.findViewById(R.id.listview_item);
        // The row view exists only after the list has laid it out.
        idleUntil(() -> objItems.getChildCount() > 0);
        View objRow = objItems.getChildAt(0);
        ((TextView) objRow.findViewById(R.id.edt_consignment_type)).setText("Bag");
        ((TextView) objRow.findViewById(R.id.edt_consignment_item_type)).setText("Clothes");
        ((android.widget.Spinner) objRow.findViewById(R.id.spinner_consignment_class)).setSelection(1);
        ((TextView) objRow.findViewById(R.id.edt_weight)).setText("3");
        ((TextView) objRow.findViewById(R.id.edt_consignment_item_price)).setText("400");
        ((TextView) objRow.findViewById(R.id.edt_item_value)).setText("1000");
        click(objBooking, R.id.btn_book_consignment);
        idleUntil(objBooking::isFinishing);
        JSONObject objParcel = server.data.getJSONArray("parcels").getJSONObject(0);
        // The parcel is tied to the same user id as the agent's ticket.
        assertEquals(2, objParcel.getInt("userId"));
        assertEquals("Rita Receiver", objParcel.getString("receiverName"));

        click(objConsignment, R.id.btn_booking_history_consignment);
        Activity objHistory = next(objConsignment);
        ListView objList = rows(objHistory, R.id.listview_parcel_booking_history, 1);
        // The history row shows the parcel's bookingId.
        assertEquals(objParcel.getString("bookingId"), text(objList.getChildAt(0), R.id.txt_name_passenger_manifest));
        tap(objList.getChildAt(0));
        Activity objDetail = next(objHistory);
        // The detail screen's title is the bookingId prefixed with "#".
        assertEquals("#" + objParcel.getString("bookingId"), text(objDetail.getWindow().getDecorView(), R.id.txt_title));
    }

    /** Without the parcel tax the agent's booking screen says so and closes. */
    @Test
    public void agentBookingScreenClosesWhenTheParcelSettingsCannotBeRead() throws Exception {
        // Only the parcel tax request fails. Every other route keeps its stub answer.
        server.route("GET", "agent/auth/ParcelTaxDetail", r -> { throw new StubServer.Fail(500, "Server error"); });
        Activity objBooking = agentParcelBooking();
        // The booking screen must close itself.
        idleUntil(objBooking::isFinishing);
        assertEquals("Unable to load parcel settings. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    /** Home → Consignment → Book consignment → a parcel from Nairobi to Mombasa; returns the booking screen. */
    private static Activity agentParcelBooking() {
        Activity objSearch = ParcelTest.consignment(login("agent@dorrito.example", "agent123"), R.id.btn_book_consignment);
        pickSuggestion(objSearch.findViewById(R.id.autocomplete_textview_from), "Nairobi");
        pickSuggestion(objSearch.findViewById(R.id.autocomplete_textview_to), "Mombasa");
        click(objSearch, R.id.btn_search_bus);
        return next(objSearch);
    }

    /** Deleting the agent's top item rows keeps the items chosen below them, and a weight typed afterwards lands in its own row. */
    @Test
    public void agentDeletingItemRowsKeepsTheRowsBelow() {
        Activity objBooking = agentParcelBooking();
        RecyclerView objItems = objBooking.findViewById(R.id.listview_item);
        idleUntil(() -> objItems.getAdapter() != null);
        AgentBookConsignmentRecyclerAdapter objAdapter = (AgentBookConsignmentRecyclerAdapter) objItems.getAdapter();
        // Rows 0 and 1 are manual rows. The loop below adds rows 2 and 3 from the item lists.
        click(objBooking, R.id.btn_add_item_manual);
        click(objBooking, R.id.btn_add_item_manual);
        for (int i = 2; i < 4; i++) {
            final int intRow = i;
            click(objBooking, R.id.btn_add_item);
            // Lets the new row's view get bound before its spinners are used.
            shadowOf(Looper.getMainLooper()).idle();
            ((Spinner) objItems.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.spinner_consignment_type)).setSelection(1);
            loaded();
            ((Spinner) objItems.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.spinner_consignment_item_type)).setSelection(1);
            // Waits until the row's own data holds the chosen item before the next row is added.
            idleUntil(() -> "Large box".equals(objAdapter.getArrobjConsignments().get(intRow).getStrConsignmentItemType()));
        }
        for (int i = 0; i < 2; i++) {
            // Two removals at index 0 delete both manual rows, so the two chosen rows move up to
            // positions 0 and 1.
            objAdapter.removeItem(0); // what the row's swipe-out Delete button calls
            // A second of idle time lets the removal's updates settle before the next removal.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Both rows that moved up must still hold their chosen item.
        for (Consignment objRow : objAdapter.getArrobjConsignments()) assertEquals("Large box", objRow.getStrConsignmentItemType());
        ((TextView) objItems.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edt_weight)).setText("7");
        assertEquals("7", objAdapter.getArrobjConsignments().get(0).getStrWeight());
        assertNotEquals("7", objAdapter.getArrobjConsignments().get(1).getStrWeight());
    }

    /** Clearance typed on an agent's item row stays in the row's total when another item is picked. */
    @Test
    public void agentRowKeepsItsClearanceWhenAnotherItemIsPicked() {
        Activity objBooking = agentParcelBooking();
        RecyclerView objItems = objBooking.findViewById(R.id.listview_item);
        idleUntil(() -> objItems.getAdapter() != null);
        AgentBookConsignmentRecyclerAdapter objAdapter = (AgentBookConsignmentRecyclerAdapter) objItems.getAdapter();
        click(objBooking, R.id.btn_add_item);
        shadowOf(Looper.getMainLooper()).idle();
        View objRow = objItems.findViewHolderForAdapterPosition(0).itemView;
        ((Spinner) objRow.findViewById(R.id.spinner_consignment_type)).setSelection(1);
        loaded();
        ((TextView) objRow.findViewById(R.id.edt_clearance)).setText("100");
        ((Spinner) objRow.findViewById(R.id.spinner_consignment_item_type)).setSelection(1);
        Consignment objConsignment = objAdapter.getArrobjConsignments().get(0);
        idleUntil(() -> "Large box".equals(objConsignment.getStrConsignmentItemType()));
        // The total is the item price plus the clearance: an item price of 400 gives a total of
        // 500.
        assertEquals(objConsignment.getIntItemPrice() + 100, objConsignment.getIntTotalPrice());
    }

    /** An agent's item row moved into the view of a deleted row with a chosen item offers none of that row's items, also once its type is chosen and the item request fails. */
    @Test
    public void agentItemRowMovedUpOffersNoneOfADeletedRow() {
        Activity objBooking = agentParcelBooking();
        RecyclerView objItems = objBooking.findViewById(R.id.listview_item);
        idleUntil(() -> objItems.getAdapter() != null);
        AgentBookConsignmentRecyclerAdapter objAdapter = (AgentBookConsignmentRecyclerAdapter) objItems.getAdapter();
        // Row 0 is manual. Row 1 gets a type and an item chosen.
        click(objBooking, R.id.btn_add_item_manual);
        click(objBooking, R.id.btn_add_item);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) objItems.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.spinner_consignment_type)).setSelection(1);
        loaded();
        ((Spinner) objItems.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.spinner_consignment_item_type)).setSelection(1);
        // Adds three more rows, giving five in all.
        for (int i = 0; i < 3; i++) click(objBooking, R.id.btn_add_item);
        // The first removal deletes the manual row. The second deletes the row with the chosen
        // item, so the old row 2 now sits at position 0, in a view that may still show the deleted
        // row.
        for (int i = 0; i < 2; i++) {
            objAdapter.removeItem(0); // what the row's swipe-out Delete button calls
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // From here on, the item list request fails, so row 0 must not fall back on the deleted
        // row's items.
        server.route("POST", "agent/trips/getConsignmentItems", r -> { throw new StubServer.Fail(500, "Server error"); });
        View objRow = objItems.findViewHolderForAdapterPosition(0).itemView;
        ((Spinner) objRow.findViewById(R.id.spinner_consignment_type)).setSelection(2);
        loaded();
        Spinner objItemSpinner = objRow.findViewById(R.id.spinner_consignment_item_type);
        // Tries every entry the item spinner offers; none of them may set an item on row 0.
        ParcelTest.pickEachItem(objItemSpinner);
        assertEquals(null, objAdapter.getArrobjConsignments().get(0).getStrConsignmentItemType());
    }

    /** Items that arrive for an agent's item row after a row above it was deleted fill that row, not the one now at its old place. */
    @Test
    public void agentItemsArrivingAfterDeletingARowAboveFillTheirRow() {
        // As on a device, a spinner reports a choice when it is laid out, with the listener bound then.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            // Row 0 is manual. Rows 1 and 2 come from the item lists.
            Activity objBooking = agentParcelBooking();
            RecyclerView objItems = objBooking.findViewById(R.id.listview_item);
            idleUntil(() -> objItems.getAdapter() != null);
            AgentBookConsignmentRecyclerAdapter objAdapter = (AgentBookConsignmentRecyclerAdapter) objItems.getAdapter();
            click(objBooking, R.id.btn_add_item_manual);
            click(objBooking, R.id.btn_add_item);
            click(objBooking, R.id.btn_add_item);
            shadowOf(Looper.getMainLooper()).idle();
            ((Spinner) objItems.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.spinner_consignment_type)).setSelection(2);
            while (objBooking.findViewById(R.id.progress_bar_center).getVisibility() != View.VISIBLE) shadowOf(Looper.getMainLooper()).runOneTask();
            // The requesting row moves from position 1 to position 0.
            objAdapter.removeItem(0); // deleted while the items of the chosen type are on their way
            loaded();
            // The items that arrive must land in the row's new position, in both its data and its
            // spinner.
            assertEquals("Travel bag", objAdapter.getArrobjConsignments().get(0).getStrConsignmentItemType());
            assertEquals("Travel bag", ((Spinner) objItems.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.spinner_consignment_item_type)).getSelectedItem().toString());
            // The row now at position 1, formerly row 2, requested nothing and must stay empty.
            assertEquals(null, objAdapter.getArrobjConsignments().get(1).getStrConsignmentItemType());
        } finally {
            // Cleared in finally, so later tests run with the default spinner behaviour even if
            // this one fails.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Test
    public void agentDepositsAndForwardsCash() throws Exception {
        ReportTest.soldTicket(2, 7, 1500);
        // A pending deposit stored under user 1. The banking history below must still list only
        // the agent's own deposit of 500.
        server.data.getJSONArray("deposits").put(new JSONObject().put("id", 900).put("userId", 1).put("currencyId", 1).put("bankId", 1)
                .put("amount", 200).put("status", "pending").put("createdDate", "2024-01-02 10:00:00"));
        Activity objHome = login("agent@dorrito.example", "agent123");
        click(objHome, R.id.linear_layout_passenger_manifest);
        Activity objBanking = next(objHome);
        click(objBanking, R.id.btn_bank_details);
        Activity objDeposit = next(objBanking);
        ExpenseTest.choose(objDeposit, R.id.spinner_account_number, "1100223344");
        click(objDeposit, R.id.edt_banked_date);
        // Confirms the date picker and keeps its preset date.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        type(objDeposit, R.id.edt_branch_name, "Moi Avenue");
        ExpenseTest.choose(objDeposit, R.id.spinner_transaction_type, "Cash");
        type(objDeposit, R.id.edt_transaction_amount, "500");
        click(objDeposit, R.id.btn_submit_bank_details);
        idleUntil(() -> "Request saved successfully".equals(ShadowToast.getTextOfLatestToast()));
        click(objBanking, R.id.btn_banking_history);
        ListView objDeposits = rows(next(objBanking), R.id.listview_banking_history, 1);
        // The history shows the amount with two decimals, directly followed by the currency.
        assertEquals("500.00KES", text(objDeposits.getChildAt(0), R.id.txt_amount_cash_tramsfer));

        click(objBanking, R.id.btn_cash_transfer);
        Activity objTransfer = next(objBanking);
        ExpenseTest.choose(objTransfer, R.id.spinner_user_type, "Olivia Office");
        type(objTransfer, R.id.edt_amount, "600");
        click(objTransfer, R.id.edt_cash_transfer_date);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        click(objTransfer, R.id.btn_submit_cash_transfer);
        // The forward has to be confirmed in a Yes/No dialog before it is sent.
        press(alertWith("Yes"), DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> "Your request has been submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
        ListView objForwards = rows(objTransfer, R.id.listview_cash_transfer, 1);
        assertEquals("Olivia Office", text(objForwards.getChildAt(0), R.id.txt_forwarded_to_cash_tramsfer));
        // The server stores the forwarded amount as 600.
        assertEquals(600, server.data.getJSONArray("cashForwards").getJSONObject(0).getDouble("amount"), 0);
    }

    /** A commission request takes what the sales earned; what is requested is not due again; with no sales nothing is due. */
    @Test
    public void agentRequestsTheCommissionDue() throws Exception {
        Activity objHome = login("agent@dorrito.example", "agent123");
        click(objHome, R.id.linear_layout_comission_request);
        Activity objCommission = next(objHome);
        ExpenseTest.choose(objCommission, R.id.spinner_user_type_comission, "Olivia Office");
        type(objCommission, R.id.edt_amount_comission, "100");
        click(objCommission, R.id.btn_submit_commission);
        press(alertWith("Yes"), DialogInterface.BUTTON_POSITIVE);
        TextInputLayout objAmount = objCommission.findViewById(R.id.input_layout_amount_comission);
        // With no sales yet, a request of 100 is refused with an error on the amount field.
        idleUntil(() -> "No commission is due".equals(String.valueOf(objAmount.getError())));

        // After a sale, the same request of 100 is accepted.
        ReportTest.soldTicket(2, 7, 1500);
        ExpenseTest.choose(objCommission, R.id.spinner_user_type_comission, "Olivia Office");
        type(objCommission, R.id.edt_amount_comission, "100");
        click(objCommission, R.id.btn_submit_commission);
        press(alertWith("Yes"), DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> "Your request has been submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
        ListView objHistory = rows(objCommission, R.id.listview_comission, 1);
        // The history row's amount starts with the requested 100.00.
        assertTrue(text(objHistory.getChildAt(0), R.id.txt_amount_cash_tramsfer).startsWith("100.00"));

        ExpenseTest.choose(objCommission, R.id.spinner_user_type_comission, "Olivia Office");
        type(objCommission, R.id.edt_amount_comission, "100");
        click(objCommission, R.id.btn_submit_commission);
        press(alertWith("Yes"), DialogInterface.BUTTON_POSITIVE);
        // Another 100 is refused because only 50.00 remains, so the sale earned 150 in commission:
        // 150 - 100 = 50.
        idleUntil(() -> "Only 50.00 commission is due".equals(String.valueOf(objAmount.getError())));
    }

    @Test
    public void agentReportsShowTheAgentsOwnSales() throws Exception {
        ReportTest.soldTicket(2, 7, 1500);
        ReportTest.soldTicket(1, 8, 1500);
        Activity objHome = login("agent@dorrito.example", "agent123");
        click(objHome, R.id.linear_layout_generate_reports);
        Activity objReports = next(objHome);
        // Waits for two rows in the sales list.
        ListView objSales = rows(objReports, R.id.listview_sales_report, 2);
        assertEquals("TK87-1", text(objSales.getChildAt(0), R.id.txt_ticket_number_sale_report));
        idleUntil(() -> text(objReports.getWindow().getDecorView(), R.id.txt_consignment_amount).startsWith("150.00"));
        assertTrue(text(objReports.getWindow().getDecorView(), R.id.txt_ticket_sale_amount).startsWith("1,500.00"));
        // Reads the label next to the ticket sale amount, which must say "Total Outstanding Amt".
        android.view.ViewGroup objRow = (android.view.ViewGroup) objReports.findViewById(R.id.txt_ticket_sale_amount).getParent();
        assertEquals("Total Outstanding Amt", ((TextView) objRow.getChildAt(0)).getText().toString());
    }

    @Test
    public void agentSummaryReportKeepsTheCentsOfLargeTotals() throws Exception {
        ReportTest.soldTicketWithCents(2);
        Activity objHome = login("agent@dorrito.example", "agent123");
        click(objHome, R.id.linear_layout_generate_reports);
        Activity objReports = next(objHome);
        // Waits only for the leading digits, then checks the full value with its cents and the
        // currency after a space.
        idleUntil(() -> text(objReports.getWindow().getDecorView(), R.id.txt_ticket_sale_amount).startsWith("1,234,567."));
        assertEquals("1,234,567.89 KES", text(objReports.getWindow().getDecorView(), R.id.txt_ticket_sale_amount));
    }
}
