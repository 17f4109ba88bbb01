/*
 * Exercises the conductor's offline side against the stub server. Logging in fills the device's
 * tables, and sales, expenses and parcel accepts made with the network down wait in the device's
 * database until a connectivity change starts UploadData, which pushes them and empties the
 * queues. Tests build their state with ConductorTest helpers and then call networkBack, which
 * restores the shadow network, broadcasts the change, idles the main looper and ends with
 * runStartedSyncs. Assertions read the database and server.data only after that call returns.
 * Failure cases stop the server or reroute an endpoint, then check what stays stored.
 */
package com.dorrito.pos.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.pos.model.PosPassengerManifest;
import com.dorrito.pos.office.pos.model.PosSearchCity;
import com.dorrito.pos.office.pos.plugin.bgloc.data.DAOFactory;
import com.dorrito.pos.office.pos.plugin.bgloc.data.LocationDAO;
import com.dorrito.pos.office.pos.receiver.NetworkChangeReceiver;
import com.dorrito.pos.office.pos.service.UploadData;
import com.dorrito.pos.office.pos.util.ParcelSync;
import com.dorrito.pos.office.pos.util.PassengerSync;
import com.dorrito.pos.office.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The conductor's offline tables, the upload when the network is back, and location tracking. */
public class ConductorSyncTest extends AppTest {

    /**
     * Robolectric shadows this instance, so networkBack can set the NetworkInfo that
     * getActiveNetworkInfo returns to the app.
     */
    private static final ConnectivityManager CONNECTIVITY = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * Returns a new helper on each call, over the same application database that the app under
     * test writes, so every read sees the tables as they are at that moment.
     */
    private static DatabaseHelper database() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /** Sells seat intSeat with the network down; the sale waits in the device's queue. */
    private static void sellOffline(Activity objHome, int intSeat) {
        // The caller must turn the network off before this call for the sale to be queued rather
        // than posted; pickSeat walks from home to the passenger screen.
        Activity objPassengers = ConductorTest.pickSeat(objHome, intSeat);
        TicketingTest.fillPassenger(objPassengers, 0, "Otto Offline", "0712345678", "555");
        // The last name is set straight on row 0 of the passenger list, which fillPassenger leaves
        // empty.
        ListView objList = objPassengers.findViewById(R.id.listview_passenger_info);
        ((TextView) objList.getChildAt(0).findViewById(R.id.edt_passenger_last_name)).setText("Mwangi");
        click(objPassengers, R.id.btn_book_ticket);
        // The sale counts as complete once the passenger screen is finishing, so callers can read
        // the offline queue right after this returns.
        idleUntil(objPassengers::isFinishing);
    }

    /** Brings the network back, lets the registered receivers hear it and runs the syncs they start. */
    private static void networkBack(NetworkInfo objNetwork) {
        // Takes the NetworkInfo captured while the device was still connected, so the app sees the
        // same connected state again.
        shadowOf(CONNECTIVITY).setActiveNetworkInfo(objNetwork);
        // Sent as a real broadcast, so every receiver the app registered for connectivity changes
        // gets it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast; any service the receivers start is only recorded by
        // Robolectric until runStartedSyncs runs it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runStartedSyncs();
    }

    /** Runs each UploadData start and waits until the background tasks queued so far are done. */
    private static void runStartedSyncs() {
        // Robolectric records started services without running them, so each UploadData intent is
        // pulled and driven through create and startCommand here. Other intents are consumed and
        // dropped, which also keeps later getNextStartedService checks clean.
        for (Intent objIntent; (objIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (objIntent.getComponent().getClassName().equals(UploadData.class.getName()))
                Robolectric.buildService(UploadData.class, objIntent).create().startCommand(0, 1);
        // The serial executor runs a no-op task only after every task queued before it, so a latch
        // at zero means the syncs' AsyncTasks queued so far have finished.
        CountDownLatch objDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(objDone::countDown);
        idleUntil(() -> objDone.getCount() == 0);
    }

    @Test
    public void loginFillsTheTablesThatTheConductorReadsOffline() throws Exception {
        // Server data has to be seeded before homeWithTripData, because its sync is what copies
        // the server's state into the device tables.
        ReportTest.soldTicket(1, 7, 1500);
        ConductorTest.tripSheetItem();
        ConductorTest.homeWithTripData();
        List<String> arrstrCities = new ArrayList<>();
        for (PosSearchCity objCity : database().getCitiesPos()) arrstrCities.add(objCity.getStrCityName());
        // Only the first and last cities are checked, so the order the tables return is pinned
        // without fixing the whole list.
        assertEquals("Nairobi", arrstrCities.get(0));
        assertEquals("Mombasa", arrstrCities.get(arrstrCities.size() - 1));
        // The expected count is 1 plus 4 per row of bus 1; for example, 10 rows give 1 + 40 = 41
        // seat entries.
        assertEquals(1 + 4 * server.find("buses", "id", 1).getInt("rows"), database().getOnlySeatIdAndNamesPos().size());
        List<String> arrstrPassengers = new ArrayList<>();
        for (PosPassengerManifest objRow : database().getPassengerManifestOrBookingHistoryPos("passenger_manifest_table_pos"))
            arrstrPassengers.add(objRow.getStrPassengerName());
        assertTrue(arrstrPassengers.toString(), arrstrPassengers.contains("Seeded Passenger"));
        // The empty filter expects exactly one sheet, in line with the single LS980 sheet that
        // tripSheetItem adds on trip 11.
        assertEquals(1, database().getLoadingSheetDataPos("").size());
    }

    /** A ticket, an expense and a parcel accepted offline reach the server once when the network is back. */
    @Test
    public void offlineSaleExpenseAndParcelAcceptAreUploadedOnceWhenTheNetworkIsBack() throws Exception {
        // Counts are taken before the test acts, so later asserts check growth by one whatever the
        // seed data holds.
        int intBookings = server.data.getJSONArray("bookings").length(), intExpenses = server.data.getJSONArray("expenses").length();
        JSONObject objItem = ConductorTest.tripSheetItem();
        Activity objHome = ConductorTest.homeWithTripData();
        // Captured while still connected, so networkBack can restore it after networkOff.
        NetworkInfo objNetwork = CONNECTIVITY.getActiveNetworkInfo();
        networkOff();
        sellOffline(objHome, 6);
        click(objHome, R.id.linear_layout_expense);
        Activity objExpense = next(objHome);
        // fillExpense sets a quantity of 2, so this unit price of 100 yields the 200 amount
        // asserted on the server below.
        ConductorTest.fillExpense(objExpense, "100");
        click(objExpense, R.id.btn_save_expenses);
        assertEquals(1, database().getOfflineBookingsPos().size());
        assertEquals(1, database().getBookedExpensesPos().size());
        // The accept is made offline, so its status is only queued on the device and the server
        // item's handOver stays empty until the upload.
        ConductorTest.acceptOnSheet(objHome);
        assertEquals(1, database().getLoadingItemStatusArrayPos().length());
        assertEquals("", objItem.optString("handOver"));

        // The first reconnect must send all three queued records and empty each local queue.
        networkBack(objNetwork);
        assertEquals("accepted", objItem.getString("handOver"));
        assertEquals(0, database().getLoadingItemStatusArrayPos().length());
        assertEquals(0, database().getOfflineBookingsPos().size());
        assertEquals(0, database().getBookedExpensesPos().size());
        assertEquals(intBookings + 1, server.data.getJSONArray("bookings").length());
        // The new booking is at index intBookings, just after the earlier ones, and its ticket
        // carries the first and last names joined by a space.
        assertEquals("Otto Offline Mwangi", server.data.getJSONArray("bookings").getJSONObject(intBookings).getJSONArray("tickets").getJSONObject(0).getString("name"));
        assertEquals(intExpenses + 1, server.data.getJSONArray("expenses").length());
        // 2 × 100 from fillExpense gives 200.
        assertEquals(200.0, server.data.getJSONArray("expenses").getJSONObject(intExpenses).getDouble("amount"), 0.001);

        // A second reconnect must not resend anything: the queues were emptied, so both server
        // counts stay at one more than before.
        networkBack(objNetwork);
        assertEquals(intBookings + 1, server.data.getJSONArray("bookings").length());
        assertEquals(intExpenses + 1, server.data.getJSONArray("expenses").length());
    }

    /** A sale that the server refuses (its seat was sold meanwhile) stays queued for the next try. */
    @Test
    public void refusedUploadKeepsTheSaleQueued() throws Exception {
        Activity objHome = ConductorTest.homeWithTripData();
        NetworkInfo objNetwork = CONNECTIVITY.getActiveNetworkInfo();
        networkOff();
        sellOffline(objHome, 6);
        // Seat 6 is sold on the server after the offline sale, so the upload conflicts and the
        // server refuses it.
        ReportTest.soldTicket(1, 6, 1500);
        int intBookings = server.data.getJSONArray("bookings").length();
        networkBack(objNetwork);
        // The refused sale stays in the queue and no booking is added on the server.
        assertEquals(1, database().getOfflineBookingsPos().size());
        assertEquals(intBookings, server.data.getJSONArray("bookings").length());
    }

    /** Fixes are recorded while the conductor works, uploaded for it when the network is back and then cleared. */
    @Test
    public void locationFixesAreRecordedUploadedAndCleared() throws Exception {
        ConductorTest.homeWithTripData();
        LocationManager objLocationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Two fixes that differ only in longitude; setSpeed takes metres per second.
        for (double dblLongitude : new double[]{36.80, 36.85}) {
            Location objFix = new Location(LocationManager.GPS_PROVIDER);
            objFix.setLatitude(-1.3);
            objFix.setLongitude(dblLongitude);
            objFix.setSpeed(12f);
            objFix.setTime(System.currentTimeMillis());
            shadowOf(objLocationManager).simulateLocation(objFix);
        }
        // Delivers the simulated fixes to the location listeners on the main looper so they get
        // stored.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LocationDAO objStore = DAOFactory.createLocationDAO(RuntimeEnvironment.getApplication());
        assertTrue(objStore.getAllLocations().size() >= 2);

        // The network is already up; the broadcast alone triggers the location upload.
        networkBack(CONNECTIVITY.getActiveNetworkInfo());
        // Fixes that were uploaded are deleted from the local store.
        assertEquals(0, objStore.getAllLocations().size());
        JSONArray arrobjPoints = server.data.getJSONArray("trackingPoints");
        List<String> arrstrPoints = new ArrayList<>();
        for (int i = 0; i < arrobjPoints.length(); i++) {
            // Every point carries userId 3, the same id that the conductor's bookings carry in
            // ConductorTest.
            assertEquals(3, arrobjPoints.getJSONObject(i).getInt("userId"));
            arrstrPoints.add(arrobjPoints.getJSONObject(i).getString("latitudeLongitude"));
        }
        // Points are sent as "latitude,longitude" text; the double 36.80 prints as 36.8.
        assertTrue(arrstrPoints.toString(), arrstrPoints.contains("-1.3,36.8") && arrstrPoints.contains("-1.3,36.85"));
    }

    /** A sync that cannot reach the server keeps the offline tables and the unsent location fixes. */
    @Test
    public void syncThatCannotReachTheServerKeepsWhatIsStored() throws Exception {
        ConductorTest.homeWithTripData();
        // Baseline sizes taken after a full sync, so a failed sync can be checked against them.
        int intCities = database().getCitiesPos().size(), intSeats = database().getOnlySeatIdAndNamesPos().size();
        Location objFix = new Location(LocationManager.GPS_PROVIDER);
        objFix.setLatitude(-1.3);
        objFix.setLongitude(36.8);
        objFix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(objFix);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LocationDAO objStore = DAOFactory.createLocationDAO(RuntimeEnvironment.getApplication());
        int intPoints = objStore.getAllLocations().size();
        assertTrue(intCities > 0 && intPoints > 0);
        // With the server stopped every request fails; the sync must leave cities, seats and
        // stored fixes as they were.
        server.stop();
        networkBack(CONNECTIVITY.getActiveNetworkInfo());
        assertEquals(intCities, database().getCitiesPos().size());
        assertEquals(intSeats, database().getOnlySeatIdAndNamesPos().size());
        assertEquals(intPoints, objStore.getAllLocations().size());
    }

    /** A print recorded while the print counts are being uploaded is kept for the next upload. */
    @Test
    public void printRecordedDuringTheUploadStaysQueued() throws Exception {
        ConductorTest.homeWithTripData();
        // One print count is queued before the upload starts.
        database().insertOrUpdatePrintCountPos("SENT1", 1, "ticket", true);
        // The route adds LATE1 while SENT1 is being posted, after the upload has read the table
        // and before it clears it.
        server.route("POST", "offline/trips/printCount", r -> {
            database().insertOrUpdatePrintCountPos("LATE1", 1, "ticket", true);
            return StubServer.result(true, "Print count updated");
        });
        networkBack(CONNECTIVITY.getActiveNetworkInfo());
        // Only the row that was sent is removed; LATE1, written during the post, is left for the
        // next upload.
        assertEquals(1, database().getPrintCountArrayPos().length());
        assertEquals("LATE1", database().getPrintCountArrayPos().getJSONObject(0).getString("ticketId"));
        // A second round runs; the route writes LATE1 again during its post, so one row is left
        // again.
        new PassengerSync(RuntimeEnvironment.getApplication(), 7, boolResult -> { }).execute();
        runStartedSyncs();
        assertEquals(1, database().getPrintCountArrayPos().length());
    }

    /** A loading status recorded while the statuses are being uploaded is kept for the next upload. */
    @Test
    public void loadingStatusRecordedDuringTheUploadStaysQueued() throws Exception {
        ConductorTest.homeWithTripData();
        // Status 901 is queued before the upload.
        database().insertLoadingSheetItemStatusPos(901, "true", "0.0,0.0");
        int[] arrintNext = {902};
        // Each post queues the next id (902, 903, …) while the upload is in flight.
        server.route("POST", "offline/trips/ConsignmentAccept", r -> {
            database().insertLoadingSheetItemStatusPos(arrintNext[0]++, "true", "0.0,0.0");
            return StubServer.result(true, "Consignment updated");
        });
        networkBack(CONNECTIVITY.getActiveNetworkInfo());
        // 901 was sent and removed; 902, added during the post, is what remains.
        assertEquals(1, database().getLoadingItemStatusArrayPos().length());
        assertEquals(902, database().getLoadingItemStatusArrayPos().getJSONObject(0).getInt("id"));
        new PassengerSync(RuntimeEnvironment.getApplication(), 7, boolResult -> { }).execute();
        runStartedSyncs();
        // The second round sends 902 while the route adds 903, which is the row left behind.
        assertEquals(903, database().getLoadingItemStatusArrayPos().getJSONObject(0).getInt("id"));
    }

    /** A refresh that cannot reach the server keeps the cities, seats, manifest and loading sheet stored. */
    @Test
    public void refreshThatCannotReachTheServerKeepsWhatIsStored() throws Exception {
        ReportTest.soldTicket(1, 7, 1500);
        ConductorTest.tripSheetItem();
        ConductorTest.homeWithTripData();
        int intCities = database().getCitiesPos().size(), intSeats = database().getOnlySeatIdAndNamesPos().size();
        int intManifest = database().getPassengerManifestOrBookingHistoryPos("passenger_manifest_table_pos").size();
        // At least two cities and one manifest row are required, so "kept" is not just an empty
        // table staying empty.
        assertTrue(intCities > 1 && intManifest > 0);
        server.stop();
        // PassengerSync runs with call codes 1 and 5 while the server is down; neither run may
        // wipe the stored tables.
        for (int intCall : new int[]{1, 5}) new PassengerSync(RuntimeEnvironment.getApplication(), intCall, boolResult -> { }).execute();
        runStartedSyncs();
        assertEquals(intCities, database().getCitiesPos().size());
        assertEquals(intSeats, database().getOnlySeatIdAndNamesPos().size());
        assertEquals(intManifest, database().getPassengerManifestOrBookingHistoryPos("passenger_manifest_table_pos").size());
        assertEquals(1, database().getLoadingSheetDataPos("").size());
    }

    /** On first use (no cities stored yet) the loading sheet refresh still reports back. */
    @Test
    public void loadingSheetRefreshWithoutCitiesReportsBack() {
        // A one-slot array lets the lambda store the result; null until the callback runs, which
        // the assert tells apart from FALSE.
        Boolean[] arrboolDone = {null};
        // No homeWithTripData here, so no cities are stored when the refresh runs.
        new PassengerSync(RuntimeEnvironment.getApplication(), 5, boolResult -> arrboolDone[0] = boolResult).execute();
        runStartedSyncs();
        assertEquals(Boolean.TRUE, arrboolDone[0]);
    }

    /** A parcel sync that cannot reach the server tells its caller that it failed. */
    @Test
    public void parcelSyncThatCannotReachTheServerReportsFailure() {
        // The stopped server makes the parcel sync's request fail.
        server.stop();
        Boolean[] arrboolDone = {null};
        new ParcelSync(RuntimeEnvironment.getApplication(), boolSuccess -> arrboolDone[0] = boolSuccess).execute();
        runStartedSyncs();
        assertEquals(Boolean.FALSE, arrboolDone[0]);
    }

    /** With no conductor logged in the receiver starts no sync and sends no point. */
    @Test
    public void receiverDoesNothingWithoutAConductor() throws Exception {
        // An office account rather than the conductor one.
        login("office@dorrito.example", "office123");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ;
        LocationDAO objStore = DAOFactory.createLocationDAO(RuntimeEnvironment.getApplication());
        // A stored fix that must stay unsent without a conductor.
        objStore.persistLocation(-1.3, 36.8, 0f);
        // Calls onReceive directly on a new receiver instance rather than through a broadcast.
        new NetworkChangeReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runStartedSyncs();
        // Null here means the receiver queued no service.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(1, objStore.getAllLocations().size());
        assertEquals(0, server.data.getJSONArray("trackingPoints").length());
    }
}
