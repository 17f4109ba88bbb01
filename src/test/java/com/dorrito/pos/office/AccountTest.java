package com.dorrito.pos.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import com.dorrito.pos.office.agent.main.AgentMyAccountActivity;
import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.main.LoginActivity;
import com.dorrito.pos.office.main.MyAccountActivity;
import com.dorrito.pos.office.pos.main.PosMyAccountActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each role's account screen shows the profile, and logout ends the session. */
public class AccountTest extends AppTest {

    /** Opens the account screen from the home screen, checks the profile, logs out and checks the session is gone. */
    private static void showAndLogOut(String strEmail, String strPassword, Class<?> objAccountClass, String strName, String strPhone) {
        Activity objHome = login(strEmail, strPassword);
        clickText(objHome.getWindow().getDecorView(), "My Account");
        Activity objAccount = next(objHome);
        assertEquals(objAccountClass, objAccount.getClass());
        assertEquals(strName, ((TextView) objAccount.findViewById(R.id.txt_title_my_account)).getText().toString());
        assertEquals(strPhone, ((TextView) objAccount.findViewById(R.id.txt_phone_my_account)).getText().toString());
        assertEquals(strEmail, ((TextView) objAccount.findViewById(R.id.txt_email_my_account)).getText().toString());
        clickText(objAccount.getWindow().getDecorView(), "Logout");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
        assertEquals(LoginActivity.class, next(objAccount).getClass());
        assertEquals("", prefs().getString("api_token", ""));
    }

    @Test
    public void officeLogsOut() {
        showAndLogOut("office@dorrito.example", "office123", MyAccountActivity.class, "Olivia Office", "0700000011");
    }

    @Test
    public void agentLogsOut() {
        showAndLogOut("agent@dorrito.example", "agent123", AgentMyAccountActivity.class, "Amos Agent", "0700000012");
    }

    /** Stores a ticket booked offline, as the conductor's device queues it. */
    private static DatabaseHelper offlineBooking() throws Exception {
        DatabaseHelper objDatabaseHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        JSONObject objBooking = new JSONObject().put("booking_reference", "OFF123").put("booking_date", "2026-12-17")
                .put("pickup_id", 1).put("return_id", 2).put("ticket_cnt", 1).put("total", "1000.0").put("payment_method", "cash");
        objDatabaseHelper.insertBookingDataPos("OFF123", "2026-12-17", objBooking.toString());
        return objDatabaseHelper;
    }

    /** The conductor's logout first uploads a ticket booked offline, then drops it locally. */
    @Test
    public void conductorUploadsOfflineBookingAndLogsOut() throws Exception {
        DatabaseHelper objDatabaseHelper = offlineBooking();
        showAndLogOut("conductor@dorrito.example", "conductor123", PosMyAccountActivity.class, "Carl Conductor", "0700000013");
        assertEquals("OFF123", server.data.getJSONArray("bookings").getJSONObject(0).getString("booking_reference"));
        assertEquals(0, objDatabaseHelper.getOfflineBookingsPos().size());
    }

    /** Taps Logout on the conductor's account screen, with a ticket booked offline; returns the syncing dialog. */
    private static Dialog conductorLogout(boolean boolServerUp) throws Exception {
        offlineBooking();
        Activity objHome = login("conductor@dorrito.example", "conductor123");
        clickText(objHome.getWindow().getDecorView(), "My Account");
        Activity objAccount = next(objHome);
        if (!boolServerUp) server.stop();
        clickText(objAccount.getWindow().getDecorView(), "Logout");
        return ShadowDialog.getLatestDialog();
    }

    /** The logout's uploads run off the main thread, so the syncing dialog shows until they are done. */
    @Test
    public void conductorLogoutShowsTheSyncingDialogWhileItUploads() throws Exception {
        Dialog objSyncing = conductorLogout(true);
        assertTrue(objSyncing instanceof ProgressDialog && objSyncing.isShowing());
        idleUntil(() -> ShadowDialog.getLatestDialog() != objSyncing);
        assertTrue(!objSyncing.isShowing() && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, new DatabaseHelper(RuntimeEnvironment.getApplication()).getOfflineBookingsPos().size());
    }

    /** A logout sync that cannot reach the server closes the syncing dialog, says so and keeps the ticket queued. */
    @Test
    public void conductorLogoutSyncFailureClosesTheSyncingDialog() throws Exception {
        Dialog objSyncing = conductorLogout(false);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(objSyncing.isShowing());
        assertEquals("Something went wrong!\nPlease try again", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new DatabaseHelper(RuntimeEnvironment.getApplication()).getOfflineBookingsPos().size());
    }
}
