/*
 * Drives the office booking-history screens end to end against the stub server. Tickets are booked
 * through the ticketing screens, and the history is opened filtered on the NRB-MSA-0800 trip. A
 * row's ticket dialog is then used to cancel, reprint, confirm or check payment. The helpers are
 * called in a set order: a booking helper first, then openHistory, then rows to wait for the
 * expected row count, then ticket to open one row's dialog. Results are checked on screen (toasts,
 * dialog texts, printer bytes) and in server.data, the stub's JSON store, which tests read and
 * edit directly.
 */
package com.dorrito.pos.office;

import static org.junit.Assert.assertEquals;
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

import androidx.appcompat.app.AlertDialog;

import com.dorrito.pos.office.main.PassengerBookingHistoryActivity;
import com.dorrito.pos.office.main.TicketOperationActivity;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/** The office's booking history of a trip and what each ticket offers. */
public class BookingHistoryTest extends AppTest {

    /** Books the seats on today's Nairobi - Mombasa trip through the ticketing screens. */
    static void bookToday(Activity objHome, int... arrintSeats) {
        // The first bus row of the Mombasa search is taken as today's trip; bookToday and
        // bookPaidBy both rely on that row order.
        Activity objList = TicketingTest.searchBuses(objHome, "Mombasa");
        tapRow(objList, R.id.listview_bus_list, 0);
        TicketingTest.book(next(objList), arrintSeats);
    }

    /** Home → Ticketing → Booking history, filtered on today's NRB-MSA-0800 trip. */
    static Activity openHistory(Activity objHome) {
        click(objHome, R.id.linear_layout_ticketing);
        Activity objTicketing = next(objHome);
        click(objTicketing, R.id.btn_booking_history);
        Activity objHistory = next(objTicketing);
        assertTrue(objHistory instanceof PassengerBookingHistoryActivity);
        // The filter dialog is found first and the looper idled after, so its spinner is ready to
        // tap; the trip is picked by its code and the positive button applies the filter.
        Dialog objFilter = dialogWith(R.id.txt_search_spinner);
        shadowOf(Looper.getMainLooper()).idle();
        tap(objFilter.findViewById(R.id.txt_search_spinner));
        pickInSearchDialog("NRB-MSA-0800");
        press(objFilter, DialogInterface.BUTTON_POSITIVE);
        return objHistory;
    }

    static ListView rows(Activity objHistory, int intCount) {
        ListView objList = objHistory.findViewById(R.id.listview_passenger_booking_history);
        // The wait needs exactly intCount rows, so a stale or partly loaded list keeps waiting
        // instead of passing; populateItems then lays the rows out so getChildAt can return them.
        idleUntil(() -> objList.getAdapter() != null && objList.getAdapter().getCount() == intCount);
        shadowOf(objList).populateItems();
        return objList;
    }

    /** Opens the ticket of row i. */
    static Dialog ticket(ListView objRows, int i) {
        // Uses getChildAt, so i must be one of the rows that rows has laid out; the dialog
        // returned is whichever was shown last after the tap.
        tap(objRows.getChildAt(i));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void officeCancelsATicketThatLeavesTheHistoryAndFreesItsSeat() throws Exception {
        Activity objHome = login("office@dorrito.example", "office123");
        bookToday(objHome, 3, 4);
        Activity objHistory = openHistory(objHome);
        ListView objRows = rows(objHistory, 2);
        // Seats 3 and 4 give two rows, and the row for seat 3 comes first.
        assertEquals("Passenger 3", ((TextView) objRows.getChildAt(0).findViewById(R.id.txt_name_passenger_manifest)).getText().toString());
        Dialog objTicket = ticket(objRows, 0);
        tap(objTicket.findViewById(R.id.btn_call));
        // btn_call asks for confirmation before the cancel screen opens.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Activity objCancel = next(objHistory);
        assertTrue(objCancel instanceof TicketOperationActivity);
        click(objCancel, R.id.btn_cancel_ticket);
        idleUntil(objCancel::isFinishing);
        assertEquals("Ticket cancelled successfully", ShadowToast.getTextOfLatestToast());
        // The history is resumed so it reloads; one row remains, and trip 11 keeps only seat 4
        // booked.
        resume(objHistory);
        rows(objHistory, 1);
        assertEquals("[4]", TicketingTest.bookedSeats(11));
    }

    /** Books one seat today on the passenger screen: reserved when strMethod is null, else paid by that method. */
    static void bookPaidBy(Activity objHome, int intSeat, String strMethod) {
        Activity objList = TicketingTest.searchBuses(objHome, "Mombasa");
        tapRow(objList, R.id.listview_bus_list, 0);
        Activity objDetail = next(objList);
        tap(TicketingTest.seats(objDetail).getChildAt(intSeat));
        click(objDetail, R.id.txt_done);
        Activity objPassengers = next(objDetail);
        TicketingTest.fillPassenger(objPassengers, 0, "Paula Pay", "0712000111", "555");
        // A null method takes the reserve path, confirmed through the YES alert. Otherwise the
        // spinner is set to the entry whose text equals strMethod and is left as it was if none
        // matches; the booking then goes through the voucher dialog's continue button.
        if (strMethod == null) {
            click(objPassengers, R.id.btn_reserve_ticket);
            press(alertWith("YES"), DialogInterface.BUTTON_POSITIVE);
        } else {
            Spinner objMethods = objPassengers.findViewById(R.id.spinner_payment_method);
            for (int i = 0; i < objMethods.getCount(); i++)
                if (objMethods.getItemAtPosition(i).toString().equals(strMethod)) objMethods.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            click(objPassengers, R.id.btn_book_ticket);
            dialogWith(R.id.btn_continue_voucher_code);
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue_voucher_code));
        }
        // Both paths end with the passenger screen finishing, which callers rely on before they
        // open the history.
        idleUntil(objPassengers::isFinishing);
    }

    @Test
    public void officeReprintsATicketWithTheServersOtp() throws Exception {
        revoke(1, "duplicateTicketPrint");
        ByteArrayOutputStream objPrinted = savedPrinter();
        Activity objHome = login("office@dorrito.example", "office123");
        bookToday(objHome, 8);
        JSONObject objBooking = server.data.getJSONArray("bookings").getJSONObject(0);
        JSONObject objTicket = objBooking.getJSONArray("tickets").getJSONObject(0);
        // The booking prints once by itself, so printCount reaches 1; the buffer is cleared
        // afterwards so only the reprint's bytes are checked.
        idleUntil(() -> objTicket.optInt("printCount") == 1);
        objPrinted.reset();

        Dialog objDialog = ticket(rows(openHistory(objHome), 1), 0);
        tap(objDialog.findViewById(R.id.btn_otp_print));
        // The wrong OTP is chosen to differ from the server's: if the server's is 000000 the test
        // types 000001, otherwise 000000, so the Invalid OTP error is certain.
        String strOtp = objBooking.getString("printOtp");
        ((TextView) objDialog.findViewById(R.id.edt_print_otp)).setText(strOtp.equals("000000") ? "000001" : "000000");
        tap(objDialog.findViewById(R.id.btn_check_otp));
        TextInputLayout objOtpLayout = objDialog.findViewById(R.id.input_layout_print_otp);
        idleUntil(() -> "Invalid OTP".equals(String.valueOf(objOtpLayout.getError())));
        ((TextView) objDialog.findViewById(R.id.edt_print_otp)).setText(strOtp);
        tap(objDialog.findViewById(R.id.btn_check_otp));
        // The bytes are decoded as GBK, and the wait ends at the Powered By line, which this test
        // treats as the end of the receipt.
        idleUntil(() -> new String(objPrinted.toByteArray(), Charset.forName("GBK")).contains("Powered By"));
        String strPrinted = new String(objPrinted.toByteArray(), Charset.forName("GBK"));
        assertTrue(strPrinted, strPrinted.contains("TICKET NUMBER  : " + objTicket.getString("userTicketNo") + "\n"));
        assertTrue(strPrinted, strPrinted.contains("Seat No        : 8\n"));
        assertTrue(strPrinted, strPrinted.contains("DUPLICATE ONE\n--------------------------------\n"));
        // The reprint raises the server's printCount from 1 to 2.
        idleUntil(() -> objTicket.optInt("printCount") == 2);
    }

    @Test
    public void officeConfirmsAReservedTicket() throws Exception {
        Activity objHome = login("office@dorrito.example", "office123");
        bookPaidBy(objHome, 12, null);
        JSONObject objBooking = server.data.getJSONArray("bookings").getJSONObject(0);
        assertEquals("pending", objBooking.getString("status"));
        Activity objHistory = openHistory(objHome);
        Dialog objDialog = ticket(rows(objHistory, 1), 0);
        // A reserved booking shows Reserve in the dialog while the server holds pending;
        // btn_message and then the positive button turn it to confirmed.
        assertEquals("Reserve", ((TextView) objDialog.findViewById(R.id.txt_status_dialog)).getText().toString());
        tap(objDialog.findViewById(R.id.btn_message));
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> "Ticket confirmed successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("confirmed", objBooking.getString("status"));
    }

    /** The payment service takes the requests, and no payment arrives: the ticket stays pending. */
    @Test
    public void paymentsThatHaveNotArrivedLeaveTheTicketPending() throws Exception {
        Activity objHome = login("office@dorrito.example", "office123");
        // Seat 13 is paid through the payment gateway and seat 14 by PDQ, so row 0 is the mobile
        // payment and row 1 the card payment.
        bookPaidBy(objHome, 13, "payment gateway");
        bookPaidBy(objHome, 14, "pdq");
        Activity objHistory = openHistory(objHome);
        ListView objRows = rows(objHistory, 2);

        Dialog objMobile = ticket(objRows, 0);
        TextView objAmount = objMobile.findViewById(R.id.txt_amount_to_be_paid);
        idleUntil(() -> objAmount.getText().toString().equals("1,500.00 KES"));
        // The reference field is prefilled from the passenger phone 0712000111 without its leading
        // zero.
        assertEquals("712000111", ((TextView) objMobile.findViewById(R.id.edt_mpesa_reference)).getText().toString());
        tap(objMobile.findViewById(R.id.btn_new_payment));
        idleUntil(() -> "Payment request sent to 712000111".equals(ShadowToast.getTextOfLatestToast()));
        tap(objMobile.findViewById(R.id.btn_verify_payment));
        idleUntil(() -> "No payment has been received for this booking yet".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Pending", ((TextView) objMobile.findViewById(R.id.txt_status_dialog)).getText().toString());

        Dialog objCard = ticket(objRows, 1);
        // With an empty PDQ id the confirm is refused with a toast; with PDQ77 the server answers
        // that no such card payment arrived, and the second booking stays pending.
        tap(objCard.findViewById(R.id.txt_confirm_tciket));
        assertEquals("Please enter PDQ transaction id.", ShadowToast.getTextOfLatestToast());
        ((TextView) objCard.findViewById(R.id.edt_pdq_transaction_id)).setText("PDQ77");
        tap(objCard.findViewById(R.id.txt_confirm_tciket));
        idleUntil(() -> "No card payment with transaction id PDQ77 has been received".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("pending", server.data.getJSONArray("bookings").getJSONObject(1).getString("status"));
    }

    @Test
    public void cancelIsRefusedOnceTheTripHasLeft() throws Exception {
        Activity objHome = login("office@dorrito.example", "office123");
        bookToday(objHome, 15);
        // Trip 11's dispatchStatus is set to "0" on the stub, and the refusal below treats that as
        // the trip having left.
        server.find("trips", "id", 11).put("dispatchStatus", "0");
        Activity objHistory = openHistory(objHome);
        tap(ticket(rows(objHistory, 1), 0).findViewById(R.id.btn_call));
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Activity objCancel = next(objHistory);
        click(objCancel, R.id.btn_cancel_ticket);
        idleUntil(() -> "The trip has left: the ticket can not be cancelled".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the cancel screen stays open and seat 15 is still booked.
        assertTrue(!objCancel.isFinishing());
        assertEquals("[15]", TicketingTest.bookedSeats(11));
    }
}
