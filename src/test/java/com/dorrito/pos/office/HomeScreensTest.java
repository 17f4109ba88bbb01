/*
 * Robolectric tests that log each role in and check its home screen: which tiles are visible and
 * which activity each tile starts. assertTiles walks alternating view id and class pairs, clicking
 * each tile and comparing the class name of the next started activity, while shown reads a view's
 * visibility. Some tests change the stub server's data (the company's isShuttle flag, a user's
 * permission value, a trip's conductorId) and log in again to see the effect. The isShuttle flag
 * and the trip's conductor are put back afterwards. The conductor's trip is read from the latest
 * dialog's message through message().
 */
package com.dorrito.pos.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.dorrito.pos.office.agent.main.*;
import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.main.*;
import com.dorrito.pos.office.pos.main.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screens of the three roles, their tiles and the conductor's assigned trip. */
public class HomeScreensTest extends AppTest {

    /** Clicks each tile and checks the screen it starts. */
    private static void assertTiles(Activity objHome, Object... arrobjTiles) {
        // The varargs alternate a view id and an activity class, so the loop steps by two; an odd
        // count makes arrobjTiles[i + 1] throw ArrayIndexOutOfBoundsException. Each check pops the
        // next started intent from the shadow, so any start still queued from before the call
        // would be compared instead.
        for (int i = 0; i < arrobjTiles.length; i += 2) {
            click(objHome, (Integer) arrobjTiles[i]);
            // Class names are compared rather than Class objects because the started intent
            // carries only a component name.
            assertEquals(((Class<?>) arrobjTiles[i + 1]).getName(),
                    shadowOf(objHome).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static boolean shown(Activity objHome, int intId) {
        // An id missing from the current layout makes findViewById return null, so this throws
        // NullPointerException instead of returning false.
        return objHome.findViewById(intId).getVisibility() == View.VISIBLE;
    }

    @Test
    public void officeHomeShowsTheTilesThePermissionsAllow() throws Exception {
        Activity objHome = login("office@dorrito.example", "office123");
        assertTrue(objHome instanceof DashboardActivity);
        // The permission list is stored in shared preferences as one string, so contains only
        // shows that assignBus appears somewhere in it.
        assertTrue(prefs().getString("permission_list", "").contains("assignBus"));
        // Before the shuttle flag is set, the vehicle queue tile is hidden, yet assertTiles below
        // still clicks it and expects VehicleQueueActivity to start.
        assertFalse(shown(objHome, R.id.linear_layout_vehicle_queue));
        assertTiles(objHome, R.id.linear_layout_ticketing, TicketingActivity.class,
                R.id.linear_layout_consignment, ConsignmentActivity.class,
                R.id.linear_layout_generate_expense, ExpenseActivity.class,
                R.id.linear_layout_generate_reports, ReportsActivity.class,
                R.id.linear_layout_communication, ConversationActivity.class,
                R.id.linear_layout_cash_transfer, BankOperationActivity.class,
                R.id.linear_layout_dispatch, DispatchActivity.class,
                R.id.linear_layout_vehicle_queue, VehicleQueueActivity.class,
                R.id.linear_layout_reconciliation, ReconciliationActivity.class,
                R.id.linear_layout_dashboard, ReportDashboardActivity.class);
        // These seven tiles must be visible for the office user; communication and cash transfer
        // are clicked above but their visibility is not checked.
        for (int intId : new int[]{R.id.linear_layout_ticketing, R.id.linear_layout_consignment, R.id.linear_layout_generate_expense,
                R.id.linear_layout_generate_reports, R.id.linear_layout_dispatch, R.id.linear_layout_reconciliation, R.id.linear_layout_dashboard})
            assertTrue(shown(objHome, intId));

        // A shuttle company gets the vehicle queue.
        server.data.getJSONObject("company").put("isShuttle", 1);
        // A fresh login builds a new home screen after the flag change, and that screen must now
        // show the vehicle queue tile.
        assertTrue(shown(login("office@dorrito.example", "office123"), R.id.linear_layout_vehicle_queue));
        server.data.getJSONObject("company").put("isShuttle", 0);

        // Without those permissions, their tiles go and ticketing is refused.
        server.find("users", "id", 4).getJSONArray("permissions").getJSONObject(0).put("value", 0);
        // The permission value is zeroed on the stub server before this login, so the booker's
        // home is built from the reduced list.
        objHome = login("booker@dorrito.example", "booker123");
        for (int intId : new int[]{R.id.linear_layout_generate_expense, R.id.linear_layout_dispatch,
                R.id.linear_layout_vehicle_queue, R.id.linear_layout_reconciliation, R.id.linear_layout_dashboard})
            assertFalse(shown(objHome, intId));
        // The ticketing tile is not in the hidden list, but clicking it must start nothing; the
        // null next activity and the toast prefix together show the refusal.
        click(objHome, R.id.linear_layout_ticketing);
        assertNull(shadowOf(objHome).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You are not authorized"));
    }

    @Test
    public void agentHomeLoadsAndItsTilesStartTheirScreens() {
        Activity objHome = login("agent@dorrito.example", "agent123");
        assertTrue(objHome instanceof AgentDashboardActivity);
        // The agent's stored permission list must contain create before its tiles are checked.
        assertTrue(prefs().getString("permission_list", "").contains("create"));
        assertTiles(objHome, R.id.linear_layout_ticketing, AgentTicketingActivity.class,
                R.id.linear_layout_consignment, AgentConsignmentActivity.class,
                R.id.linear_layout_passenger_manifest, AgentBankOperationActivity.class,
                R.id.linear_layout_generate_reports, AgentReportsActivity.class,
                R.id.linear_layout_communication, ConversationActivity.class,
                R.id.linear_layout_comission_request, AgentComissionActivity.class);
    }

    @Test
    public void conductorHomeLoadsTheAssignedTripOnlineAndFromTheCacheOffline() throws Exception {
        Activity objHome = login("conductor@dorrito.example", "conductor123");
        assertTrue(objHome instanceof PosDashboardActivity);
        // The trip dialog does not exist right after login, so message() is called only once a
        // latest dialog exists.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("You are assigned to trip NRB-MSA-0800 on bus KBX 101A.", message());
        // trip_id 11 is the id of the trip record that conductorWithoutTripIsTold unassigns.
        assertEquals(11, prefs().getInt("trip_id", 0));
        // The trip code must also be in the local database, because the offline half of this test
        // relies on a stored copy.
        assertTrue(new DatabaseHelper(objHome).getTripDetailsPos().contains("NRB-MSA-0800"));
        assertTiles(objHome, R.id.linear_layout_ticketing, PosTicketingActivity.class,
                R.id.linear_layout_consignment, PosConsignmentActivity.class,
                R.id.linear_layout_passenger_manifest, PosPassengerManifestActivity.class,
                R.id.linear_layout_expense, PosExpenseActivity.class,
                R.id.linear_layout_generate_reports, PosReportsActivity.class,
                R.id.linear_layout_communication, ConversationActivity.class);

        // Offline, the app opens on the stored session with the cached trip.
        prefs().edit().putString("trip_code", "").commit();
        // trip_code was cleared just above, so with the network off the later trip_code check
        // passes only if the offline start restored it from the cached trip.
        networkOff();
        // Resetting the shadow dialogs makes message() read the dialog of the new start, not the
        // one left from the online login.
        ShadowDialog.reset();
        // Starting SplashActivity stands for reopening the app; with the stored session it must
        // lead straight to the conductor home.
        assertTrue(next(start(SplashActivity.class)) instanceof PosDashboardActivity);
        assertEquals("You are assigned to trip NRB-MSA-0800 on bus KBX 101A.", message());
        assertEquals("NRB-MSA-0800", prefs().getString("trip_code", ""));
    }

    @Test
    public void conductorWithoutTripIsTold() throws Exception {
        // Setting conductorId to 0 unassigns trip 11; the finally block restores 3, the
        // conductor's user id checked in LoginTest, so the assignment comes back even when an
        // assertion fails.
        server.find("trips", "id", 11).put("conductorId", 0);
        try {
            login("conductor@dorrito.example", "conductor123");
            idleUntil(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals("No trip is assigned to you. Please contact the office.", message());
            // The default of -1 means the check passes only if 0 was actually stored, not merely
            // if the key is absent.
            assertEquals(0, prefs().getInt("trip_id", -1));
        } finally {
            server.find("trips", "id", 11).put("conductorId", 3);
        }
    }

    private static String message() {
        // With no dialog shown yet, objDialog is null and the next line throws
        // NullPointerException, which is why the login tests wait for a dialog first.
        Dialog objDialog = ShadowDialog.getLatestDialog();
        return ((TextView) objDialog.findViewById(android.R.id.message)).getText().toString();
    }
}
