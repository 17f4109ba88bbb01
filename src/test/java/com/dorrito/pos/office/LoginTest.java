/*
 * Robolectric tests of the login screen, driven through typeLogin, type and click. An invalid
 * email or a blank password sets an error on its TextInputLayout and starts nothing, and a wrong
 * password shows a toast and saves no api_token. Correct credentials lead to the office, agent or
 * conductor home, with the conductor passing a PIN screen first. The remember-me checkbox decides
 * whether the email and password are kept for the next start. Results are read from shared
 * preferences through prefs().
 */
package com.dorrito.pos.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorrito.pos.office.agent.main.AgentDashboardActivity;
import com.dorrito.pos.office.main.DashboardActivity;
import com.dorrito.pos.office.main.LoginActivity;
import com.dorrito.pos.office.pos.main.PosDashboardActivity;
import com.dorrito.pos.office.pos.main.PosVerifyPinActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The login screen checks its fields, refuses a wrong password and opens each role's home. */
public class LoginTest extends AppTest {

    private static CharSequence error(Activity objActivity, int intLayoutId) {
        // getError returns null when the layout shows no error, so an assertEquals against an
        // expected message fails in that case.
        return ((TextInputLayout) objActivity.findViewById(intLayoutId)).getError();
    }

    @Test
    public void checksEmailAndPasswordBeforeAsking() {
        String strEmailError = "Enter a valid email address";
        // An empty email and one without an @ and domain both fail the same check and show the
        // same message.
        assertEquals(strEmailError, error(typeLogin("", "office123"), R.id.input_layout_email));
        assertEquals(strEmailError, error(typeLogin("office dorrito", "office123"), R.id.input_layout_email));
        LoginActivity objLogin = typeLogin("office@dorrito.example", "");
        assertEquals("Enter the password", error(objLogin, R.id.input_layout_password));
        // A validation failure must stop before any activity is started.
        assertNull(shadowOf(objLogin).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity objLogin = typeLogin("office@dorrito.example", "wrong");
        // The refusal comes back from the server, so the test waits for the toast instead of
        // reading it at once.
        idleUntil(() -> "Username or Password does not match".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(objLogin).getNextStartedActivity());
        // An empty api_token shows that the refused login stored no session.
        assertEquals("", prefs().getString("api_token", ""));
    }

    @Test
    public void officeStaffAndAgentReachTheirHomes() {
        // next() takes the activity the login started; the stored user name and designation come
        // from the matching user records.
        assertTrue(next(typeLogin("office@dorrito.example", "office123")) instanceof DashboardActivity);
        assertEquals("Olivia Office", prefs().getString("user_name", ""));
        assertTrue(next(typeLogin("agent@dorrito.example", "agent123")) instanceof AgentDashboardActivity);
        assertEquals("agent", prefs().getString("user_designation", ""));
    }

    @Test
    public void conductorNeedsTheRightPin() {
        // For the conductor, a correct password leads to PosVerifyPinActivity rather than the home
        // screen.
        PosVerifyPinActivity objPin = (PosVerifyPinActivity) next(typeLogin("conductor@dorrito.example", "conductor123"));
        type(objPin, R.id.pin_view_app, "654321");
        idleUntil(() -> "Invalid PIN".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong PIN stores no token; only the right PIN below reaches the home and stores user
        // id 3.
        assertEquals("", prefs().getString("api_token", ""));
        type(objPin, R.id.pin_view_app, "123456");
        assertTrue(next(objPin) instanceof PosDashboardActivity);
        assertEquals(3, prefs().getInt("user_id", 0));
    }

    @Test
    public void rememberMeKeepsTheCredentials() {
        LoginActivity objLogin = start(LoginActivity.class);
        type(objLogin, R.id.input_email, "agent@dorrito.example");
        type(objLogin, R.id.input_password, "agent123");
        ((CheckBox) objLogin.findViewById(R.id.checkbox_remember_me)).setChecked(true);
        click(objLogin, R.id.btn_login);
        started(objLogin);
        // A new LoginActivity must prefill both fields from what the checked box saved on the
        // first login.
        LoginActivity objAgain = start(LoginActivity.class);
        assertEquals("agent@dorrito.example", ((TextView) objAgain.findViewById(R.id.input_email)).getText().toString());
        assertEquals("agent123", ((TextView) objAgain.findViewById(R.id.input_password)).getText().toString());
        ((CheckBox) objAgain.findViewById(R.id.checkbox_remember_me)).setChecked(false);
        click(objAgain, R.id.btn_login);
        started(objAgain);
        // Logging in with the box cleared must remove the my_password key altogether, not just
        // blank it.
        assertFalse(prefs().contains("my_password"));
    }
}
