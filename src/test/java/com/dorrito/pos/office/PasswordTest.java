/*
 * Checks changing the password for four accounts. openChangePassword logs in and goes to My
 * Account and then Change Password; submit fills the old, new and confirm fields and presses the
 * button by its label; error reads a field's TextInputLayout error. changesPassword asserts the
 * role's own screen class, sets fresh456, then checks that the old password is refused at login
 * and the new one is accepted. The last test covers checks made on the screen and a refusal from
 * the server that leaves the stored password unchanged.
 */
package com.dorrito.pos.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dorrito.pos.office.agent.main.AgentChangePasswordActivity;
import com.dorrito.pos.office.main.ChangePasswordActivity;
import com.dorrito.pos.office.main.LoginActivity;
import com.dorrito.pos.office.pos.main.PosChangePasswordActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Each role changes its password from the account screen; the new one works at the next login. */
public class PasswordTest extends AppTest {

    /** From the home screen through the account screen to the change-password screen. */
    private static Activity openChangePassword(String strEmail, String strPassword) {
        Activity objHome = login(strEmail, strPassword);
        clickText(objHome.getWindow().getDecorView(), "My Account");
        Activity objAccount = next(objHome);
        // The label "Change Password" opens the screen here and submits it in submit, so the same
        // clickText call serves both.
        clickText(objAccount.getWindow().getDecorView(), "Change Password");
        return next(objAccount);
    }

    private static void submit(Activity objScreen, String strOld, String strNew, String strConfirm) {
        type(objScreen, R.id.edt_old_password, strOld);
        type(objScreen, R.id.edt_new_password, strNew);
        type(objScreen, R.id.edt_confirm_password, strConfirm);
        clickText(objScreen.getWindow().getDecorView(), "Change Password");
    }

    private static CharSequence error(Activity objScreen, int intLayoutId) {
        // getError is null when the layout shows no error, so comparing it with a message fails
        // clearly when no error was set.
        return ((TextInputLayout) objScreen.findViewById(intLayoutId)).getError();
    }

    private static void changesPassword(String strEmail, String strOld, Class<?> objScreenClass) {
        Activity objScreen = openChangePassword(strEmail, strOld);
        // An exact class comparison, not instanceof, so each role must land on its own
        // change-password screen.
        assertEquals(objScreenClass, objScreen.getClass());
        submit(objScreen, strOld, "fresh456", "fresh456");
        // The toast is read only after the screen finishes, since success closes it.
        idleUntil(objScreen::isFinishing);
        assertEquals("Password change successfully", ShadowToast.getTextOfLatestToast());

        // typeLogin enters the credentials without requiring a sign-in, so the refusal is shown by
        // the toast and by no activity being started.
        LoginActivity objLogin = typeLogin(strEmail, strOld);
        idleUntil(() -> "Username or Password does not match".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(objLogin).getNextStartedActivity());
        login(strEmail, "fresh456");
    }

    @Test
    public void officeChangesPassword() {
        changesPassword("office@dorrito.example", "office123", ChangePasswordActivity.class);
    }

    @Test
    public void agentChangesPassword() {
        changesPassword("agent@dorrito.example", "agent123", AgentChangePasswordActivity.class);
    }

    @Test
    public void conductorChangesPassword() {
        changesPassword("conductor@dorrito.example", "conductor123", PosChangePasswordActivity.class);
    }

    /** Empty fields and a confirmation that differs are refused on the screen; a wrong old password by the server. */
    @Test
    public void checksFieldsAndRefusesWrongOldPassword() throws Exception {
        // This uses the booker account, which none of the three role tests change.
        Activity objScreen = openChangePassword("booker@dorrito.example", "booker123");
        // Each submit leaves exactly one field empty, in the order old, new, confirm, and expects
        // "Enter the password" on that field's layout.
        submit(objScreen, "", "new1", "new1");
        assertEquals("Enter the password", error(objScreen, R.id.input_layout_old_password));
        submit(objScreen, "booker123", "", "new1");
        assertEquals("Enter the password", error(objScreen, R.id.input_layout_new_password));
        submit(objScreen, "booker123", "new1", "");
        assertEquals("Enter the password", error(objScreen, R.id.input_layout_confirm_password));
        submit(objScreen, "booker123", "new1", "new2");
        // A confirmation that differs is reported on the new-password layout, not on the confirm
        // one.
        assertEquals("The new and confirmed passwords do not match", error(objScreen, R.id.input_layout_new_password));

        // "wrong" passes the screen's checks, so only the server can refuse it; its reply arrives
        // later, hence the wait on the toast.
        submit(objScreen, "wrong", "new1", "new1");
        idleUntil(() -> "Old password does not match".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Old password does not match", error(objScreen, R.id.input_layout_old_password));
        // The stub server's user record must still hold the old password after the refusal.
        assertEquals("booker123", server.find("users", "email", "booker@dorrito.example").optString("password"));
    }
}
