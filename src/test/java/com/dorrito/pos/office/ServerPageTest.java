/*
 * Checks that a login whose server answer carries a page opens that page over the home screen,
 * keeps it open while it sits on its first URL, and closes it once its close URL finishes loading.
 * openAndFinishPage drives one such login and returns the page after both loads. The test runs it
 * twice, the second time with terminateSession set in the user's server entry, so that the close
 * turns into a logout.
 */
package com.dorrito.pos.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrito.pos.office.main.DashboardActivity;
import com.dorrito.pos.office.main.LoginActivity;
import com.dorrito.pos.office.main.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** A page that the server asks for opens from its answer and closes at its close URL. */
public class ServerPageTest extends AppTest {

    /** Logs in the user with the notice; returns the page that the login answer opened, on its close URL. */
    private static WebViewActivity openAndFinishPage() {
        LoginActivity objLogin = typeLogin("notice@dorrito.example", "notice123");
        // The login goes on to the home screen, with the page opened over it.
        assertEquals(DashboardActivity.class.getName(), started(objLogin).getComponent().getClassName());
        // started already took the first intent the login sent, the home screen; the next one
        // queued on the login activity is the page's.
        Intent objIntent = shadowOf(objLogin).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), objIntent.getComponent().getClassName());
        // The page is built from the very intent the login sent, so its title and URL can only
        // come from the login answer.
        WebViewActivity objPage = Robolectric.buildActivity(WebViewActivity.class, objIntent).setup().get();
        assertEquals("New terms of service", ((TextView) objPage.findViewById(R.id.toolbar_title)).getText().toString());
        WebView objWeb = objPage.findViewById(R.id.webview_server);
        assertEquals("https://notice.dorrito.example/terms", shadowOf(objWeb).getLastLoadedUrl());

        // The first URL is not the close URL, so after six seconds of main-looper time the page
        // must still be open.
        shadowOf(objWeb).getWebViewClient().onPageFinished(objWeb, "https://notice.dorrito.example/terms");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(objPage.isFinishing());
        // Finishing the close URL, with time run forward again, is what lets the page close; the
        // caller checks what followed.
        shadowOf(objWeb).getWebViewClient().onPageFinished(objWeb, "https://notice.dorrito.example/terms/accepted");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return objPage;
    }

    @Test
    public void noticeOpensFromTheAnswerAndGoesBackOrLogsOutAtItsCloseUrl() throws Exception {
        WebViewActivity objPage = openAndFinishPage();
        assertTrue(objPage.isFinishing());
        // Without terminateSession the close only goes back: the token stays stored and no screen
        // is started.
        assertFalse(prefs().getString("api_token", "").isEmpty());
        assertEquals(null, shadowOf(objPage).getNextStartedActivity());

        JSONObject objNotice = server.find("users", "id", 5).getJSONObject("webView");
        // The server entry is edited in place, so the next login answer asks for the session to
        // end.
        objNotice.put("terminateSession", true);
        try {
            objPage = openAndFinishPage();
            assertEquals(LoginActivity.class.getName(), shadowOf(objPage).getNextStartedActivity().getComponent().getClassName());
            assertEquals("", prefs().getString("api_token", ""));
        } finally {
            // Reset in finally so the entry reads as before even when an assertion above fails.
            objNotice.put("terminateSession", false);
        }
    }
}
