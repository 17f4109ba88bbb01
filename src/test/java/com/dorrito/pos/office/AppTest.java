package com.dorrito.pos.office;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import com.dorrito.pos.office.stub.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: a fresh stub server per test class, and the steps a user takes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start(0);
        System.setProperty("pos.base.url", server.getBaseUrl());
    }

    /** Like most devices, the test device has neither built-in printer service (SMIT, SageReal). */
    @Before
    public void withoutBuiltInPrinters() {
        ShadowApplication objApp = shadowOf(RuntimeEnvironment.getApplication());
        objApp.declareComponentUnbindable(new ComponentName("smit.sdk.service", "smit.sdk.service.printer.PrinterService"));
        objApp.declareActionUnbindable("sagereal.intent.action.START_PRINTER_SERVICE_AIDL");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Lets the main looper and its clock run until the condition holds (10 s at most). */
    protected static void idleUntil(BooleanSupplier objCondition) {
        for (int i = 0; i < 500; i++) {
            if (objCondition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    protected static <T extends Activity> T start(Class<T> objClass) {
        return Robolectric.buildActivity(objClass).setup().get();
    }

    /** Waits for the activity to start another one, and returns its intent. */
    protected static Intent started(Activity objFrom) {
        final Intent[] arrobjIntent = new Intent[1];
        idleUntil(() -> (arrobjIntent[0] = shadowOf(objFrom).getNextStartedActivity()) != null);
        return arrobjIntent[0];
    }

    /** Waits for the activity to start another one, and starts that one. */
    protected static Activity next(Activity objFrom) {
        Intent objIntent = started(objFrom);
        try {
            Class<? extends Activity> objClass = Class.forName(objIntent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(objClass, objIntent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
    }

    protected static void type(Activity objActivity, int intId, String strText) {
        ((TextView) objActivity.findViewById(intId)).setText(strText);
    }

    protected static void click(Activity objActivity, int intId) {
        assertTrue(objActivity.findViewById(intId).performClick());
    }
}
