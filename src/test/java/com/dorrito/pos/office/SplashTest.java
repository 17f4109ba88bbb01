/*
 * Runs SplashActivity against the server's app status and checks where it routes: to login without
 * a stored session, to the update or maintenance screen when the status asks for it, and to the
 * role's home when a token and designation are stored. resetStatus puts a neutral status in place
 * before each test, and each test then changes only the fields it needs.
 */
package com.dorrito.pos.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.dorrito.pos.office.agent.main.AgentDashboardActivity;
import com.dorrito.pos.office.main.LoginActivity;
import com.dorrito.pos.office.main.MaintenanceActivity;
import com.dorrito.pos.office.main.SplashActivity;
import com.dorrito.pos.office.main.UpdateMeActivity;
import com.dorrito.pos.office.pos.main.PosDashboardActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The splash plays its animation, asks about updates and routes on. */
public class SplashTest extends AppTest {
    /**
     * The appStatus object inside the server's data, not a copy: JSONObject.put returns the same
     * object, so writes here change what the splash is answered.
     */
    private JSONObject objStatus;

    @Before
    public void resetStatus() throws Exception {
        // Version 1.0 with every flag at 0 asks for nothing, so routing then depends only on the
        // stored session.
        objStatus = server.data.getJSONObject("appStatus").put("voltic_office_version", "1.0")
                .put("voltic_office_is_update", 0).put("voltic_office_force_update", 0).put("voltic_office_is_maintenance", 0);
    }

    @Test
    public void routesToLoginWithoutSession() {
        assertEquals(LoginActivity.class.getName(), started(start(SplashActivity.class)).getComponent().getClassName());
        // Besides routing, the splash records in preferences that the app was opened.
        assertTrue(prefs().getBoolean("app_open_flag", false));
    }

    @Test
    public void newerForcedVersionOpensUpdateScreenWithoutSkip() throws Exception {
        objStatus.put("voltic_office_version", "1.1").put("voltic_office_is_update", 1).put("voltic_office_force_update", 1);
        // A higher version with both update flags set; the hidden skip button is what makes the
        // update forced.
        UpdateMeActivity objUpdate = (UpdateMeActivity) next(start(SplashActivity.class));
        assertEquals("A new version of the app is available.", ((TextView) objUpdate.findViewById(R.id.txt_message)).getText().toString());
        assertEquals(View.GONE, objUpdate.findViewById(R.id.btn_skip).getVisibility());
    }

    @Test
    public void maintenanceOpensMaintenanceScreen() throws Exception {
        objStatus.put("voltic_office_version", "1.1").put("voltic_office_is_maintenance", 1);
        assertTrue(next(start(SplashActivity.class)) instanceof MaintenanceActivity);
    }

    @Test
    public void storedSessionOpensTheRoleHome() {
        prefs().edit().putString("api_token", "token-of-agent").putString("user_designation", "Agent").commit();
        // The designation picks the home screen: "Agent" leads to the agent dashboard.
        assertEquals(AgentDashboardActivity.class.getName(), started(start(SplashActivity.class)).getComponent().getClassName());
    }

    @Test
    public void offlineRoutesFromStoredSessionWithoutAsking() throws Exception {
        networkOff();
        prefs().edit().putString("api_token", "token-of-conductor").putString("user_designation", "conductor").commit();
        // Maintenance is set but must not matter: with the network off the splash does not ask,
        // and goes by the stored conductor designation alone.
        objStatus.put("voltic_office_is_maintenance", 1);
        assertEquals(PosDashboardActivity.class.getName(), started(start(SplashActivity.class)).getComponent().getClassName());
    }
}
