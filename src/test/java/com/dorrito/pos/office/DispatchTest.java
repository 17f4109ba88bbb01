/*
 * Drives the office app under Robolectric through dispatching and completing a trip, queueing a
 * shuttle vehicle, passenger check-in and check-out, and parcel check-in and off-loading. Each
 * test checks both the views and toasts and the JSON records in server.data. Most steps repeat one
 * pattern: find a list row by trip code, open its dialog, confirm the Yes alert, wait for a toast,
 * then read the server record. Some records are fetched once and read again after later actions,
 * so the assertions expect the server to update that same object.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Dispatch, the vehicle queue, and passenger and parcel check-in/out. */
public class DispatchTest extends AppTest {

    /**
     * Casts the found view to TextView, so the id must name a TextView (or subclass) under the
     * root.
     */
    private static String text(View objRoot, int intId) {
        return ((TextView) objRoot.findViewById(intId)).getText().toString();
    }

    /** The row of the list that shows the trip code, once the list shows it. */
    private static View row(ListView objList, String strCode) {
        // The condition needs both an adapter and a matching item, because
        // findIndexOfItemContainingText returns -1 until the adapter's data holds the code.
        idleUntil(() -> objList.getAdapter() != null && shadowOf(objList).findIndexOfItemContainingText(strCode) >= 0);
        // populateItems lays out the adapter's rows as children so that getChildAt can return a
        // real view.
        shadowOf(objList).populateItems();
        return objList.getChildAt(shadowOf(objList).findIndexOfItemContainingText(strCode));
    }

    /** The row of the recycled list whose trip code shows the code, once it shows. */
    private static View row(RecyclerView objList, String strCode) {
        // A one-element array lets the lambda hand the matching row back, since a lambda can only
        // capture effectively final locals.
        View[] arrobjRow = new View[1];
        idleUntil(() -> {
            // Only attached children are scanned, so the condition stays false until a row with
            // the code has been bound and laid out.
            for (int i = 0; i < objList.getChildCount(); i++)
                if (text(objList.getChildAt(i), R.id.txt_trip_code).contains(strCode)) return (arrobjRow[0] = objList.getChildAt(i)) != null;
            return false;
        });
        return arrobjRow[0];
    }

    @Test
    public void officeAssignsABusDispatchesTheTripAndCompletesIt() throws Exception {
        Activity objHome = login("office@dorrito.example", "office123");
        click(objHome, R.id.linear_layout_dispatch);
        Activity objDispatch = next(objHome);
        RecyclerView objList = objDispatch.findViewById(R.id.listview_dispatch);
        // The trip starts unassigned, so its status reads Yet To Dispatch.
        View objRow = row(objList, "NRB-KSM-0900");
        assertEquals("Yet To Dispatch", text(objRow, R.id.txt_status));
        tap(objRow.findViewById(R.id.relative_layout_dispatch_list_item));
        Dialog objAssign = dialogWith(R.id.autocomplete_textview_bus);
        // Done with no bus chosen is refused with a toast, and the same dialog stays open for the
        // next step.
        tap(objAssign.findViewById(R.id.btn_done));
        assertEquals("Please select bus", ShadowToast.getTextOfLatestToast());
        pickSuggestion(objAssign.findViewById(R.id.autocomplete_textview_bus), "KDD 303C");
        tap(objAssign.findViewById(R.id.btn_done));
        press(alertWith("Yes"), DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> "Trip dispatched successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject objTrip = server.find("trips", "id", 13);
        assertEquals("0", objTrip.getString("dispatchStatus"));
        assertEquals(3, objTrip.getInt("busId"));
        assertEquals("9", objTrip.getString("driverIds"));
        // The row is looked up again because the list is rebound after the dispatch.
        assertEquals("In Transit", text(row(objList, "NRB-KSM-0900"), R.id.txt_status));

        // In transit, then completed.
        clickText(objDispatch.getWindow().getDecorView(), "Filter");
        Dialog objFilter = dialogWith(R.id.radio_button_in_transit);
        objFilter.findViewById(R.id.radio_button_in_transit).performClick();
        press(objFilter, DialogInterface.BUTTON_POSITIVE);
        // Exactly one child left shows that the In Transit filter has been applied.
        idleUntil(() -> objList.getAdapter() != null && objList.getChildCount() == 1);
        tap(row(objList, "NRB-KSM-0900").findViewById(R.id.relative_layout_dispatch_list_item));
        // For an in-transit trip the same dialog's button reads Mark Completed instead of
        // assigning a bus.
        assertEquals("Mark Completed", ((TextView) dialogWith(R.id.btn_done).findViewById(R.id.btn_done)).getText().toString());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_done));
        press(alertWith("Yes"), DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> "Trip marked as completed".equals(ShadowToast.getTextOfLatestToast()));
        // objTrip was fetched before completion, so this passes only if the server changed that
        // same object.
        assertEquals("1", objTrip.getString("dispatchStatus"));
    }

    @Test
    public void shuttleOfficeQueuesAVehicleThatTheYetToDispatchTabShows() throws Exception {
        // The flag is set before login so that the company data the app loads is already in
        // shuttle mode.
        server.data.getJSONObject("company").put("isShuttle", 1);
        Activity objHome = login("office@dorrito.example", "office123");
        click(objHome, R.id.linear_layout_vehicle_queue);
        Activity objQueue = next(objHome);
        RecyclerView objYet = objQueue.findViewById(R.id.recycler_view_yet_to_dispatch);
        View objRow = row(objYet, "NRB-KSM-0900");
        // In shuttle mode an unqueued trip shows Yet To Queue rather than Yet To Dispatch.
        assertEquals("Yet To Queue", text(objRow, R.id.txt_status));
        tap(objRow.findViewById(R.id.relative_layout_dispatch_list_item));
        Dialog objAdd = dialogWith(R.id.autocomplete_textview_bus);
        pickSuggestion(objAdd.findViewById(R.id.autocomplete_textview_bus), "KDD 303C");
        tap(objAdd.findViewById(R.id.btn_done));
        press(alertWith("Yes"), DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> "Vehicle added in queue".equals(ShadowToast.getTextOfLatestToast()));
        // Index 0 assumes the vehicle queue starts empty in the seeded data.
        JSONObject objQueued = server.data.getJSONArray("vehicleQueue").getJSONObject(0);
        assertEquals(13, objQueued.getInt("tripId"));
        assertEquals("KDD 303C", objQueued.getString("regNo"));
        // The row is fetched inside the condition because the list is rebuilt after queueing and
        // the status only then changes.
        idleUntil(() -> "Yet To Dispatch".equals(text(row(objYet, "NRB-KSM-0900"), R.id.txt_status)));
    }

    /** Picks bus KBX 101A in the screen's bus selector, once the bus list has loaded. */
    private static void pickBus(Activity objScreen) {
        // Resetting first keeps a dialog from an earlier step from satisfying the wait below.
        ShadowDialog.reset();
        idleUntil(() -> {
            // The click is repeated on each check, because the selector opens its dialog only once
            // the bus list is ready.
            objScreen.findViewById(R.id.txt_conductor_selector).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        pickInSearchDialog("KBX 101A");
    }

    /** Office → Ticketing → Check in → the bus picked; returns the check-in/out screen. */
    private static Activity passengerCheck(Activity objHome, String strButton) {
        click(objHome, R.id.linear_layout_ticketing);
        Activity objTicketing = next(objHome);
        click(objTicketing, R.id.btn_check_in);
        Activity objBus = next(objTicketing);
        pickBus(objBus);
        // The trip label must show NRB-MSA-0800 before the Check In or Check Out button is
        // pressed.
        idleUntil(() -> text(objBus.getWindow().getDecorView(), R.id.txt_conductor).contains("Trip NRB-MSA-0800"));
        clickText(objBus.getWindow().getDecorView(), strButton);
        return next(objBus);
    }

    private static void checkTicket(Activity objCheck, String strTicket, String strExpected) {
        type(objCheck, R.id.edt_qr_code, strTicket);
        click(objCheck, R.id.btn_check_in_out);
        // Accepts either a toast or a showing dialog whose message equals the expected text, since
        // some outcomes appear as a toast and others as an alert; && binds tighter than ||, so the
        // dialog checks form one group.
        idleUntil(() -> strExpected.equals(ShadowToast.getTextOfLatestToast()) || ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && strExpected.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
    }

    @Test
    public void officeChecksABookedPassengerInAndOut() throws Exception {
        // Seeds a sold ticket whose code TK87-1 is scanned below.
        ReportTest.soldTicket(1, 7, 1500);
        Activity objHome = login("office@dorrito.example", "office123");
        Activity objCheckIn = passengerCheck(objHome, "Check In");
        // One confirmed booking must be counted before scanning.
        idleUntil(() -> text(objCheckIn.getWindow().getDecorView(), R.id.txt_total_confirm).equals("1"));
        checkTicket(objCheckIn, "TK87-1", "Passenger checked in successfully");
        JSONObject objTicket = server.data.getJSONArray("bookings").getJSONObject(0).getJSONArray("tickets").getJSONObject(0);
        assertEquals(1, objTicket.getInt("checkIn"));
        // The performed-actions counter rises to 1 after the successful check-in.
        idleUntil(() -> text(objCheckIn.getWindow().getDecorView(), R.id.txt_action_performed).equals("1"));
        // The same ticket again, and a ticket nobody sold.
        checkTicket(objCheckIn, "TK87-1", "Ticket is already checked in");
        checkTicket(objCheckIn, "TK999-1", "Ticket not found");

        // A fresh pass through ticketing gives a check-out screen for the same bus and trip.
        Activity objCheckOut = passengerCheck(objHome, "Check Out");
        checkTicket(objCheckOut, "TK87-1", "Passenger checked out successfully");
        assertEquals(1, objTicket.getInt("checkOut"));
    }

    @Test
    public void officeChecksALoadedParcelInOffTheSheetAndAcceptsItsHandOver() throws Exception {
        Activity objHome = login("office@dorrito.example", "office123");
        JSONObject objParcel = ParcelTest.bookParcel(objHome, "Rita Receiver");
        JSONObject objItem = objParcel.getJSONArray("items").getJSONObject(0);
        // The parcel as a loading sheet put it on today's Nairobi - Mombasa trip.
        objItem.put("status", "dispatched").put("loadingSheet", "LS1001").put("dispatchedType", "trip").put("dispatchedId", 11);
        // The sheet lists the item's id, names trip 11 to match dispatchedId, and is stamped today
        // at 08:00 so it belongs to today's trip.
        server.data.getJSONArray("loadingSheets").put(new JSONObject().put("srno", "LS1001").put("itemsIds", new JSONArray().put(objItem.getInt("id")))
                .put("pickupId", 1).put("returnId", 2).put("tripId", 11).put("vanId", "").put("createdBy", 1)
                .put("createdAt", LocalDate.now() + " 08:00:00"));

        Activity objOperation = ParcelTest.consignment(objHome, R.id.btn_parcel_operation);
        pickBus(objOperation);
        idleUntil(() -> text(objOperation.getWindow().getDecorView(), R.id.txt_conductor).contains("Trip NRB-MSA-0800"));
        clickText(objOperation.getWindow().getDecorView(), "Check In");
        Activity objCheck = next(objOperation);
        // A code that no parcel has is refused.
        type(objCheck, R.id.edt_qr_code, "PC0000-1");
        click(objCheck, R.id.btn_search);
        // The message view is read without a null check, so the showing dialog must be a message
        // alert.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "Invalid parcel number".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
        type(objCheck, R.id.edt_qr_code, objItem.getString("qrCode"));
        click(objCheck, R.id.btn_search);
        // The details panel becomes visible only after a search finds the parcel.
        idleUntil(() -> objCheck.findViewById(R.id.linear_layout_parcel_details).getVisibility() == View.VISIBLE);
        assertEquals(objParcel.getString("bookingId"), text(objCheck.getWindow().getDecorView(), R.id.txt_parcel_number));
        click(objCheck, R.id.btn_check_in_out);
        // Waits on the server's item record rather than a toast to see the check-in stored.
        idleUntil(() -> objItem.optInt("checkIn") == 1);

        // The loading sheet shows the item checked in.
        click(objCheck, R.id.btn_search_loading_sheet);
        Activity objSheet = next(objCheck);
        type(objSheet, R.id.edt_search_loading_sheet, "LS1001");
        click(objSheet, R.id.btn_search);
        ListView objItems = objSheet.findViewById(R.id.listview_loading_sheet_item);
        // One row shows that the sheet lists the single checked-in item.
        idleUntil(() -> objItems.getAdapter() != null && objItems.getAdapter().getCount() == 1);

        // At off-loading the item is accepted.
        clickText(objOperation.getWindow().getDecorView(), "Off-Loading Sheet");
        Activity objOffLoading = next(objOperation);
        ListView objHandOvers = objOffLoading.findViewById(R.id.listview_loading_sheet);
        idleUntil(() -> objHandOvers.getAdapter() != null && objHandOvers.getAdapter().getCount() == 1);
        shadowOf(objHandOvers).populateItems();
        // The single hand-over row opens the approve dialog.
        tap(objHandOvers.getChildAt(0));
        Dialog objAction = dialogWith(R.id.btn_approve);
        tap(objAction.findViewById(R.id.btn_approve));
        press(alertWith("Yes"), DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> "accepted".equals(objItem.optString("handOver")));
        // Accepting the hand-over also moves the item from dispatched to arrived.
        assertEquals("arrived", objItem.getString("status"));
    }
}
