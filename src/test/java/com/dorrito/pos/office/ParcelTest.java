/*
 * Robolectric tests of parcel handling from the office home's Consignment tile: booking and
 * printing a parcel, finding it in the history, dispatching and handing it over, returning it,
 * loading sheets and card payments. The static helpers chain into one path: consignment opens a
 * Consignment sub-screen, startParcel fills the destination search and the sender and receiver
 * form up to the item step, typeItem fills the first item row, and bookParcel books and returns
 * the stub server's newest parcel record. Assertions read the stub server's JSON records directly,
 * and the records returned are read again after later screen actions to see status changes.
 * Printed bytes are captured in objPrinted from savedPrinter and decoded as GBK. Several tests
 * scroll or shrink the item RecyclerView to check that rows keep their own values.
 */
package com.dorrito.pos.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.pos.office.adapter.BookConsignmentRecyclerAdapter;
import com.dorrito.pos.office.main.ParcelBookingActivity;
import com.dorrito.pos.office.main.ParcelReturnActivity;
import com.dorrito.pos.office.main.ParcelUpdateStatusActivity;
import com.dorrito.pos.office.main.PrinterActivity;
import com.dorrito.pos.office.model.Consignment;
import com.dorrito.pos.office.printer.BluetoothService;
import com.dorrito.pos.office.stub.StubServer;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.List;

/** The office's parcels, from the home screen's Consignment tile. */
public class ParcelTest extends AppTest {

    /**
     * Set by savedPrinter only in the tests that check printed output; printedText throws
     * NullPointerException in a test that never sets it.
     */
    private ByteArrayOutputStream objPrinted;

    private String printedText() {
        // The whole buffer is decoded on every call, so a check sees everything printed so far,
        // receipt and sticker together.
        return new String(objPrinted.toByteArray(), Charset.forName("GBK"));
    }

    /** Home → Consignment → Book consignment → a parcel to the city, sender and receiver typed; returns the booking screen on its parcel step. */
    static Activity startParcel(Activity objHome, String strTo, String strReceiver) {
        // Only the destination is chosen on the search screen; the origin is left as the screen
        // sets it.
        Activity objSearch = consignment(objHome, R.id.btn_book_consignment);
        pickSuggestion(objSearch.findViewById(R.id.autocomplete_textview_to), strTo);
        click(objSearch, R.id.btn_search_bus);
        Activity objBooking = next(objSearch);
        assertTrue(objBooking instanceof ParcelBookingActivity);
        Spinner objDrop = objBooking.findViewById(R.id.spinner_receiver_location);
        // The wait needs more than one entry because setSelection(1) below picks the second one;
        // with a single entry that selection would choose no drop-off.
        idleUntil(() -> objDrop.getAdapter() != null && objDrop.getAdapter().getCount() > 1);
        type(objBooking, R.id.edt_sender_name, "Sam Sender");
        type(objBooking, R.id.edt_sender_phone, "712345678");
        type(objBooking, R.id.edt_receiver_name, strReceiver);
        // Both phones are typed without a country code; the printed receipt shows the receiver as
        // 254723456789, so 254 is put in front of the typed 723456789.
        type(objBooking, R.id.edt_receiver_phone, "723456789");
        objDrop.setSelection(1);
        // Idling the main looper lets the spinner's selection listener run before Next is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        click(objBooking, R.id.btn_next);
        // The item list exists only on the parcel step, so its appearance shows that Next was
        // accepted.
        idleUntil(() -> objBooking.findViewById(R.id.listview_item) != null);
        return objBooking;
    }

    /** Types the parcel's one item into the manual row. */
    static void typeItem(Activity objBooking, String strType, String strItem, String strPrice) {
        RecyclerView objItems = objBooking.findViewById(R.id.listview_item);
        // Rows are laid out after the list appears; without this wait getChildAt(0) would return
        // null.
        idleUntil(() -> objItems.getChildCount() > 0);
        View objRow = objItems.getChildAt(0);
        ((TextView) objRow.findViewById(R.id.edt_consignment_type)).setText(strType);
        ((TextView) objRow.findViewById(R.id.edt_consignment_item_type)).setText(strItem);
        ((Spinner) objRow.findViewById(R.id.spinner_consignment_class)).setSelection(1);
        ((TextView) objRow.findViewById(R.id.edt_weight)).setText("3");
        ((TextView) objRow.findViewById(R.id.edt_consignment_item_price)).setText(strPrice);
        ((TextView) objRow.findViewById(R.id.edt_item_value)).setText("2000");
        // Class position 1, weight 3 and value 2000 are fixed for every caller; idling lets the
        // row's listeners update the item and the total before the caller reads or books.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void officeBooksAParcelAndPrintsItsReceiptAndSticker() throws Exception {
        objPrinted = savedPrinter();
        Activity objHome = login("office@dorrito.example", "office123");
        Activity objBooking = startParcel(objHome, "Mombasa", "Rita Receiver");
        typeItem(objBooking, "Box", "Shoes", "580");
        // One item priced 580 makes a total shown with two decimals under a Total heading.
        assertEquals("Total\n580.00", ((TextView) objBooking.findViewById(R.id.txt_total)).getText().toString());
        click(objBooking, R.id.btn_book_consignment);
        // Booking finishes the screen; the test then waits for the sticker text, so receipt and
        // sticker are both in the buffer before the checks.
        idleUntil(objBooking::isFinishing);
        idleUntil(() -> printedText().contains("Parcel Sticker"));
        // Index 0 relies on this being the only parcel on the stub server in this test.
        JSONObject objParcel = server.data.getJSONArray("parcels").getJSONObject(0);
        assertEquals("Rita Receiver", objParcel.getString("receiverName"));
        assertEquals(580, objParcel.getDouble("total"), 0);
        String strCode = objParcel.getString("bookingId"), strPrinted = printedText();
        assertTrue(strPrinted, strPrinted.contains("Parcel Receipt\n--------------------------------"));
        // The first item's number is the booking id followed by -1.
        assertTrue(strPrinted, strPrinted.contains("PARCEL NUMBER      : " + strCode + "\nPARCEL Item Number : " + strCode + "-1\n"));
        assertTrue(strPrinted, strPrinted.contains("NAME   : Rita Receiver\nPHONE  : 254723456789\nTOWN   : Mombasa Terminus (07:30 PM)\n"));
        // The 580 price counts as tax-inclusive: 580 / 1.16 = 500 taxable and 580 - 500 = 80 tax,
        // which add back to the 580 total.
        assertTrue(strPrinted, strPrinted.contains("TAXABLE           : 500.00\nTAX               : 80.00\nParcel Total Amt. : 580.00 KES\n"));
        assertTrue(strPrinted, strPrinted.contains("Parcel Sticker"));
        // printCount changes on the server after printing, so it is awaited rather than checked at
        // once.
        idleUntil(() -> objParcel.optInt("printCount") == 1);
    }

    /** An item weight with a decimal fraction is booked and its receipt printed. */
    @Test
    public void decimalItemWeightIsBookedAndPrinted() throws Exception {
        objPrinted = savedPrinter();
        Activity objBooking = startParcel(login("office@dorrito.example", "office123"), "Mombasa", "Rita Receiver");
        typeItem(objBooking, "Box", "Shoes", "580");
        ((TextView) ((RecyclerView) objBooking.findViewById(R.id.listview_item)).getChildAt(0).findViewById(R.id.edt_weight)).setText("2.5");
        // The weight was replaced with 2.5 after typeItem set 3, and the server must receive the
        // string 2.5 unchanged as itemActualWeight.
        click(objBooking, R.id.btn_book_consignment);
        idleUntil(objBooking::isFinishing);
        idleUntil(() -> printedText().contains("Parcel Sticker"));
        assertEquals("2.5", server.data.getJSONArray("parcels").getJSONObject(0).getJSONArray("items").getJSONObject(0).getString("itemActualWeight"));
    }

    /** A discount of more than half the total is taken off it, not refused. */
    @Test
    public void discountOfMoreThanHalfTheTotalIsTakenOff() throws Exception {
        Activity objBooking = startParcel(login("office@dorrito.example", "office123"), "Mombasa", "Rita Receiver");
        typeItem(objBooking, "Box", "Shoes", "580");
        // 300 is more than half of 580; the stored total is 580 - 300 = 280 and the discount
        // reaches the server as the typed string.
        type(objBooking, R.id.edt_discount, "300");
        click(objBooking, R.id.btn_book_consignment);
        idleUntil(objBooking::isFinishing);
        JSONObject objParcel = server.data.getJSONArray("parcels").getJSONObject(0);
        assertEquals(280, objParcel.getDouble("total"), 0);
        assertEquals("300", objParcel.getString("discount"));
    }

    /** Without the parcel settings (tax, minimum amounts, payment modes) the booking screen says so and closes. */
    @Test
    public void bookingScreenClosesWhenTheParcelSettingsCannotBeRead() throws Exception {
        // Only the tax-detail route is made to fail with HTTP 500, and this happens before the
        // search, so the booking screen's first settings request fails.
        server.route("GET", "agent/auth/ParcelTaxDetail", r -> { throw new StubServer.Fail(500, "Server error"); });
        Activity objSearch = consignment(login("office@dorrito.example", "office123"), R.id.btn_book_consignment);
        pickSuggestion(objSearch.findViewById(R.id.autocomplete_textview_to), "Mombasa");
        click(objSearch, R.id.btn_search_bus);
        Activity objBooking = next(objSearch);
        // No field is filled: the booking screen must close by itself once its settings request
        // fails.
        idleUntil(objBooking::isFinishing);
        assertEquals("Unable to load parcel settings. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    /** A weight typed into an item row after the rows were scrolled out and back lands in that row only. */
    @Test
    public void scrolledItemRowsKeepTheirWeightsApart() {
        Activity objBooking = startParcel(login("office@dorrito.example", "office123"), "Mombasa", "Rita Receiver");
        RecyclerView objItems = objBooking.findViewById(R.id.listview_item);
        // Seven rows are added and the list is then scrolled 40 steps of 60 pixels down and the
        // same distance back, so row views leave the screen and are rebound before the weight is
        // typed.
        for (int i = 0; i < 7; i++) click(objBooking, R.id.btn_add_item_manual);
        for (int intStep : new int[]{60, -60})
            for (int i = 0; i < 40; i++) {
                objItems.scrollBy(0, intStep);
                shadowOf(Looper.getMainLooper()).idle();
            }
        ((TextView) objItems.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edt_weight)).setText("9");
        // The adapter's model list is checked, not the views: only index 0 may hold 9, so a text
        // watcher still tied to a rebound view would show up as a 9 in another row.
        List<Consignment> arrobjRows = ((BookConsignmentRecyclerAdapter) objItems.getAdapter()).getArrobjConsignments();
        assertEquals("9", arrobjRows.get(0).getStrWeight());
        for (int i = 1; i < arrobjRows.size(); i++) assertNotEquals("9", arrobjRows.get(i).getStrWeight());
    }

    /** An item row scrolled into the view of a row with a chosen item offers none of that row's items, also once its type is chosen and the item request fails. */
    @Test
    public void scrolledItemRowWithoutItemsOffersNoneOfAnotherRow() {
        Activity objBooking = startParcel(login("office@dorrito.example", "office123"), "Mombasa", "Rita Receiver");
        RecyclerView objItems = objBooking.findViewById(R.id.listview_item);
        // btn_add_item adds a row with type and item spinners at position 1, which is scrolled
        // into view so that its view holder exists.
        click(objBooking, R.id.btn_add_item);
        objItems.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) objItems.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.spinner_consignment_type)).setSelection(1);
        loaded();
        ((Spinner) objItems.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.spinner_consignment_item_type)).setSelection(1);
        // Six more rows are added, and the list scrolls until row 5 has a holder, which may reuse
        // the view that showed row 1 with its chosen item.
        for (int i = 0; i < 6; i++) click(objBooking, R.id.btn_add_item);
        while (objItems.findViewHolderForAdapterPosition(5) == null) {
            objItems.scrollBy(0, 60);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The item request is made to fail only now, after row 1 has loaded its items, so row 5's
        // type choice gets no item list from the server.
        server.route("POST", "agent/trips/getConsignmentItems", r -> { throw new StubServer.Fail(500, "Server error"); });
        View objRow = objItems.findViewHolderForAdapterPosition(5).itemView;
        ((Spinner) objRow.findViewById(R.id.spinner_consignment_type)).setSelection(2);
        loaded();
        Spinner objItemSpinner = objRow.findViewById(R.id.spinner_consignment_item_type);
        // Every entry the row's item spinner offers is selected in turn; an entry left over from
        // row 1 would set that item type in row 5's model.
        pickEachItem(objItemSpinner);
        // A null item type for row 5 shows that none of the offered entries was taken as an item.
        assertEquals(null, ((BookConsignmentRecyclerAdapter) objItems.getAdapter()).getArrobjConsignments().get(5).getStrConsignmentItemType());
    }

    /** Deleting the top row of a long item list leaves the next weight typed into a row stored. */
    @Test
    public void weightTypedAfterDeletingARowIsKept() {
        Activity objBooking = startParcel(login("office@dorrito.example", "office123"), "Mombasa", "Rita Receiver");
        RecyclerView objItems = objBooking.findViewById(R.id.listview_item);
        for (int i = 0; i < 7; i++) click(objBooking, R.id.btn_add_item);
        shadowOf(Looper.getMainLooper()).idle();
        BookConsignmentRecyclerAdapter objAdapter = (BookConsignmentRecyclerAdapter) objItems.getAdapter();
        objAdapter.removeItem(0); // what the row's swipe-out Delete button calls
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) objItems.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edt_weight)).setText("4");
        // After removeItem(0) the holder at position 0 shows what was row 1; the typed weight must
        // be stored at model index 0 of the shortened list.
        assertEquals("4", objAdapter.getArrobjConsignments().get(0).getStrWeight());
    }

    /** Books a parcel of one item to Mombasa through the screens (no printer connected). */
    static JSONObject bookParcel(Activity objHome, String strReceiver) throws Exception {
        Activity objBooking = startParcel(objHome, "Mombasa", strReceiver);
        typeItem(objBooking, "Bag", "Clothes", "400");
        click(objBooking, R.id.btn_book_consignment);
        idleUntil(objBooking::isFinishing);
        JSONArray arrobjParcels = server.data.getJSONArray("parcels");
        // The newest parcel is taken from the end of the array; it is the stub's own record, so
        // later status changes are read through it.
        return arrobjParcels.getJSONObject(arrobjParcels.length() - 1);
    }

    @Test
    public void officeFindsTheParcelInTheHistoryAndReprintsItWithTheOtp() throws Exception {
        Activity objHome = login("office@dorrito.example", "office123");
        JSONObject objParcel = bookParcel(objHome, "Rita Receiver");
        // The printer is saved after booking, so the buffer holds only the reprint.
        objPrinted = savedPrinter();
        Activity objHistory = consignment(objHome, R.id.btn_booking_history_consignment);
        ListView objList = objHistory.findViewById(R.id.listview_parcel_booking_history);
        // The history must hold exactly the one parcel just booked; populateItems lays out the
        // ListView's children so getChildAt(0) is not null.
        idleUntil(() -> objList.getAdapter() != null && objList.getAdapter().getCount() == 1);
        shadowOf(objList).populateItems();
        tap(objList.getChildAt(0));
        Activity objDetail = next(objHistory);
        assertEquals("#" + objParcel.getString("bookingId"), ((TextView) objDetail.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Name: Rita Receiver", ((TextView) objDetail.findViewById(R.id.txt_receiver_name_details)).getText().toString());

        click(objDetail, R.id.btn_otp_print);
        // The wrong OTP is whichever of 000000 and 000001 differs from the real one, so the failed
        // attempt never matches it by chance.
        type(objDetail, R.id.edt_print_otp, objParcel.getString("printOtp").equals("000000") ? "000001" : "000000");
        click(objDetail, R.id.btn_check_otp);
        TextInputLayout objOtp = objDetail.findViewById(R.id.input_layout_print_otp);
        idleUntil(() -> "Invalid OTP".equals(String.valueOf(objOtp.getError())));
        type(objDetail, R.id.edt_print_otp, objParcel.getString("printOtp"));
        click(objDetail, R.id.btn_check_otp);
        // The checks below run only once Powered By is in the buffer.
        idleUntil(() -> printedText().contains("Powered By"));
        assertTrue(printedText(), printedText().contains("PARCEL NUMBER      : " + objParcel.getString("bookingId") + "\n"));
        // A reprint after a valid OTP carries no DUPLICATE mark, and printCount is expected to
        // reach 1.
        assertFalse(printedText(), printedText().contains("DUPLICATE"));
        idleUntil(() -> objParcel.optInt("printCount") == 1);
    }

    /** Taps the parcel's item on the status screen and answers its dialog. */
    private static void markItem(Activity objStatus, String strButton, int intChoice) {
        ListView objItems = objStatus.findViewById(R.id.listview_parcel_item_detail);
        idleUntil(() -> objItems.getAdapter() != null && objItems.getAdapter().getCount() > 0);
        shadowOf(objItems).populateItems();
        tap(objItems.getChildAt(0));
        // alertWith is given the button text the item's dialog must show.
        Dialog objDialog = alertWith(strButton);
        // A negative choice answers the dialog with its positive button; otherwise the dialog's
        // list entry at that index is clicked.
        if (intChoice >= 0) {
            ListView objChoices = ((AlertDialog) objDialog).getListView();
            // performItemClick needs the laid-out child view; the index serves as both position
            // and id.
            objChoices.performItemClick(objChoices.getChildAt(intChoice), intChoice, intChoice);
            shadowOf(Looper.getMainLooper()).idle();
        } else press(objDialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static Activity search(Activity objSearch, String strCode) {
        // The screen that the search opens depends on which Consignment button led to objSearch,
        // here a status screen or a return screen.
        type(objSearch, R.id.edt_qr_code, strCode);
        click(objSearch, R.id.btn_check_in_out);
        return next(objSearch);
    }

    @Test
    public void officeDispatchesAParcelFoundByItsCodeAndHandsItToTheReceiver() throws Exception {
        Activity objHome = login("office@dorrito.example", "office123");
        JSONObject objParcel = bookParcel(objHome, "Rita Receiver");
        JSONObject objItem = objParcel.getJSONArray("items").getJSONObject(0);
        String strCode = objParcel.getString("bookingId");
        Activity objSearch = consignment(objHome, R.id.btn_handover_parcel);

        // It leaves on a van.
        Activity objStatus = search(objSearch, strCode);
        assertTrue(objStatus instanceof ParcelUpdateStatusActivity);
        // For dispatch, the item dialog is confirmed with Yes, then the van option and a van by
        // its number are chosen before the update.
        markItem(objStatus, "Yes", -1);
        objStatus.findViewById(R.id.radio_button_van).performClick();
        pickSuggestion(objStatus.findViewById(R.id.autocomplete_textview_trip_van), "KVN 100V");
        click(objStatus, R.id.btn_update_status);
        idleUntil(objStatus::isFinishing);
        assertEquals("dispatched", objItem.getString("status"));
        assertEquals("van", objItem.getString("dispatchedType"));

        // It arrives, and the receiver collects it and signs the delivery receipt.
        objStatus = search(objSearch, strCode);
        // The same Yes confirmation on the dispatched item moves it to arrived.
        markItem(objStatus, "Yes", -1);
        click(objStatus, R.id.btn_update_status);
        idleUntil(objStatus::isFinishing);
        assertEquals("arrived", objItem.getString("status"));
        objPrinted = savedPrinter();
        objStatus = search(objSearch, strCode);
        // The printer is saved just before this third search, so the buffer holds only the
        // delivery receipt; choice 1 in the item's list dialog leads to collection.
        markItem(objStatus, "Cancel", 1);
        type(objStatus, R.id.edt_receiver_name, "Rita Receiver");
        // Update is pressed only once the shared printer service reports STATE_CONNECTED, so the
        // delivery receipt can print.
        idleUntil(() -> PrinterActivity.mService != null && PrinterActivity.mService.getState() == BluetoothService.STATE_CONNECTED);
        click(objStatus, R.id.btn_update_status);
        idleUntil(objStatus::isFinishing);
        assertEquals("collected", objItem.getString("status"));
        assertEquals("Rita Receiver", objItem.getString("collectedBy"));
        idleUntil(() -> printedText().contains("Powered By"));
        assertTrue(printedText(), printedText().contains("Delivery Receipt\n") && printedText().contains("PARCEL NUMBER      : " + strCode + "\n"));
        // A fourth search, with the only item collected, must show the all-collected label.
        assertEquals(View.VISIBLE, search(objSearch, strCode).findViewById(R.id.txt_all_collected).getVisibility());
    }

    /** The parcel found by its code on the return search: its return screen, its item marked returned. */
    private static Activity returnItem(Activity objSearch, String strCode) {
        Activity objReturn = search(objSearch, strCode);
        assertTrue(objReturn instanceof ParcelReturnActivity);
        // Choice 4 in the item's list dialog is the return action both return tests rely on.
        markItem(objReturn, "Cancel", 4);
        return objReturn;
    }

    /** The user picks, one after another, each item that a row's item list offers. */
    static void pickEachItem(Spinner objItemSpinner) {
        // The adapter is checked again on each pass because a selection can replace or clear the
        // spinner's list, which ends the loop at the new count.
        for (int i = 0; objItemSpinner.getAdapter() != null && i < objItemSpinner.getAdapter().getCount(); i++) {
            objItemSpinner.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Home → Consignment → the button: the screen it opens. */
    static Activity consignment(Activity objHome, int intButton) {
        // Each call clicks the home tile again and takes the new Consignment screen, so one home
        // can open several sub-screens in turn.
        click(objHome, R.id.linear_layout_consignment);
        Activity objConsignment = next(objHome);
        click(objConsignment, intButton);
        return next(objConsignment);
    }

    @Test
    public void officeTakesBackAReturnedParcelItem() throws Exception {
        Activity objHome = login("office@dorrito.example", "office123");
        JSONObject objParcel = bookParcel(objHome, "Rita Receiver");
        JSONObject objItem = objParcel.getJSONArray("items").getJSONObject(0);
        Activity objSearch = consignment(objHome, R.id.btn_return_parcel);
        Activity objReturn = returnItem(objSearch, objParcel.getString("bookingId"));
        type(objReturn, R.id.edt_receiver_name, "Sam Sender");
        type(objReturn, R.id.edt_comment, "Receiver refused it");
        click(objReturn, R.id.btn_return_parcel);
        idleUntil(objReturn::isFinishing);
        // returnedTo and comment come straight from the two typed fields.
        assertEquals("Status updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("returned", objItem.getString("status"));
        assertEquals("Sam Sender", objItem.getString("returnedTo"));
        assertEquals("Receiver refused it", objItem.getString("comment"));
        // A later search shows the item returned.
        ListView objItems = search(objSearch, objParcel.getString("bookingId")).findViewById(R.id.listview_parcel_item_detail);
        // The reloaded detail must label the item Returned in its class text.
        shadowOf(objItems).populateItems();
        assertTrue(((TextView) objItems.getChildAt(0).findViewById(R.id.txt_class_parcel_item)).getText().toString().contains("Returned"));
    }

    /** No receiver named; then the item is collected before the return is saved. */
    @Test
    public void parcelReturnRefusesAnEmptyReceiverAndACollectedItem() throws Exception {
        Activity objHome = login("office@dorrito.example", "office123");
        JSONObject objParcel = bookParcel(objHome, "Rita Receiver");
        JSONObject objItem = objParcel.getJSONArray("items").getJSONObject(0);
        Activity objReturn = returnItem(consignment(objHome, R.id.btn_return_parcel), objParcel.getString("bookingId"));
        // With no receiver name, the return is refused on the screen with a toast.
        click(objReturn, R.id.btn_return_parcel);
        assertEquals("Please fill receiver details", ShadowToast.getTextOfLatestToast());
        // The record changes to collected behind the open screen, which loaded it before, so the
        // second attempt is refused with the item's qrCode and the status stays collected.
        objItem.put("status", "collected").put("collectedBy", "Rita Receiver");
        type(objReturn, R.id.edt_receiver_name, "Sam Sender");
        click(objReturn, R.id.btn_return_parcel);
        idleUntil(() -> ("Item " + objItem.optString("qrCode") + " is already collected").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("collected", objItem.getString("status"));
    }

    @Test
    public void officePutsBookedParcelsOnALoadingSheet() throws Exception {
        Activity objHome = login("office@dorrito.example", "office123");
        JSONObject objItem = bookParcel(objHome, "Rita Receiver").getJSONArray("items").getJSONObject(0);
        Activity objSheet = consignment(objHome, R.id.btn_generate_loading_sheet);
        // The loading sheet screen opens with a filter dialog that is found by its source-city
        // field.
        Dialog objFilter = dialogWith(R.id.autocomplete_textview_source_city);
        pickSuggestion(objFilter.findViewById(R.id.autocomplete_textview_source_city), "Nairobi");
        pickSuggestion(objFilter.findViewById(R.id.autocomplete_textview_destination_city), "Mombasa");
        press(objFilter, DialogInterface.BUTTON_POSITIVE);
        ListView objItems = objSheet.findViewById(R.id.listview_loading_sheet);
        idleUntil(() -> objItems.getAdapter() != null && objItems.getAdapter().getCount() == 1);
        // The sheet number shown here must later match the item's loadingSheet after dispatch.
        assertEquals("LS1001", ((TextView) objSheet.findViewById(R.id.txt_loading_sheet_number)).getText().toString());
        shadowOf(objItems).populateItems();
        // Tapping the row selects the parcel before Dispatch is pressed.
        tap(objItems.getChildAt(0));
        click(objSheet, R.id.btn_disptch);
        // A trip picked and then cancelled is not sent when the dialog comes back empty.
        Dialog objCancelled = dialogWith(R.id.autocomplete_textview_trip);
        pickSuggestion(objCancelled.findViewById(R.id.autocomplete_textview_trip), "NRB-MSA-0800 KBX 101A");
        // A trip picked and then cancelled must not carry over: OK on the next dialog, left empty,
        // is refused with a toast and no loading sheet is set.
        press(objCancelled, DialogInterface.BUTTON_NEGATIVE);
        click(objSheet, R.id.btn_disptch);
        press(dialogWith(R.id.autocomplete_textview_trip), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please select valid trip or van.", ShadowToast.getTextOfLatestToast());
        assertEquals("", objItem.optString("loadingSheet"));
        Dialog objDispatch = dialogWith(R.id.autocomplete_textview_trip);
        // The trip is picked by its code and bus number together.
        pickSuggestion(objDispatch.findViewById(R.id.autocomplete_textview_trip), "NRB-MSA-0800 KBX 101A");
        press(objDispatch, DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> "dispatched".equals(objItem.optString("status")));
        assertEquals("LS1001", objItem.getString("loadingSheet"));
        assertEquals("trip", objItem.getString("dispatchedType"));
        // The sheet reloads: the loaded parcel is no longer waiting.
        idleUntil(() -> objItems.getAdapter().getCount() == 0 || objSheet.findViewById(R.id.txt_no_data_loading_sheet).getVisibility() == View.VISIBLE);
    }

    /** A card payment that has not arrived: the parcel stays pending in its detail. */
    @Test
    public void unpaidCardParcelStaysPending() throws Exception {
        Activity objHome = login("office@dorrito.example", "office123");
        Activity objBooking = startParcel(objHome, "Mombasa", "Rita Receiver");
        typeItem(objBooking, "Bag", "Clothes", "400");
        click(objBooking, R.id.txt_expand_payment_options);
        Spinner objMethods = objBooking.findViewById(R.id.spinner_payment_method);
        // pdq is found by its label rather than its position, so the order of payment methods does
        // not matter.
        for (int i = 0; i < objMethods.getCount(); i++) if (objMethods.getItemAtPosition(i).toString().equals("pdq")) objMethods.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        click(objBooking, R.id.btn_book_consignment);
        idleUntil(objBooking::isFinishing);
        // A pdq booking is stored as pending until a card payment is matched.
        assertEquals("pending", server.data.getJSONArray("parcels").getJSONObject(0).getString("status"));

        Activity objHistory = consignment(objHome, R.id.btn_booking_history_consignment);
        ListView objList = objHistory.findViewById(R.id.listview_parcel_booking_history);
        idleUntil(() -> objList.getAdapter() != null && objList.getAdapter().getCount() == 1);
        shadowOf(objList).populateItems();
        tap(objList.getChildAt(0));
        Activity objDetail = next(objHistory);
        // The PDQ panel is shown for the pending parcel and must still be shown after the unknown
        // transaction id PDQ55 is refused.
        assertEquals(View.VISIBLE, objDetail.findViewById(R.id.relative_layout_pdq_info).getVisibility());
        type(objDetail, R.id.edt_pdq_transaction_id, "PDQ55");
        click(objDetail, R.id.txt_confirm_tciket);
        idleUntil(() -> "No card payment with transaction id PDQ55 has been received".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, objDetail.findViewById(R.id.relative_layout_pdq_info).getVisibility());
    }

    @Test
    public void parcelScreensRefuseAMissingReceiverAndAnUnknownCode() {
        Activity objHome = login("office@dorrito.example", "office123");
        // The screens are opened step by step rather than through startParcel, so the receiver
        // name can be left out.
        click(objHome, R.id.linear_layout_consignment);
        Activity objConsignment = next(objHome);
        click(objConsignment, R.id.btn_book_consignment);
        Activity objSearch = next(objConsignment);
        pickSuggestion(objSearch.findViewById(R.id.autocomplete_textview_to), "Mombasa");
        click(objSearch, R.id.btn_search_bus);
        Activity objBooking = next(objSearch);
        type(objBooking, R.id.edt_sender_name, "Sam Sender");
        type(objBooking, R.id.edt_sender_phone, "712345678");
        type(objBooking, R.id.edt_receiver_phone, "723456789");
        click(objBooking, R.id.btn_next);
        // The missing receiver name is reported both by a toast and by an error on its field.
        assertEquals("Please fill all the details.", ShadowToast.getTextOfLatestToast());
        assertEquals("Enter the receiver's name", String.valueOf(((TextInputLayout) objBooking.findViewById(R.id.input_layout_receiver_name)).getError()));

        // The handover search is opened from the same Consignment screen used for the refused
        // booking.
        click(objConsignment, R.id.btn_handover_parcel);
        Activity objFind = next(objConsignment);
        type(objFind, R.id.edt_qr_code, "PC9999");
        click(objFind, R.id.btn_check_in_out);
        TextInputLayout objCode = objFind.findViewById(R.id.input_layout_qr_code);
        // PC9999 matches no parcel; the error on the code field is awaited because it is set after
        // the lookup answers.
        idleUntil(() -> "Invalid parcel waybill number".equals(String.valueOf(objCode.getError())));
    }
}
