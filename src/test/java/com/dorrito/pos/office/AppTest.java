package com.dorrito.pos.office;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import com.dorrito.pos.office.main.LoginActivity;
import com.dorrito.pos.office.main.PrinterActivity;
import com.dorrito.pos.office.printer.BluetoothService;
import com.dorrito.pos.office.pos.main.PosVerifyPinActivity;
import com.dorrito.pos.office.stub.StubServer;
import com.dorrito.pos.office.util.RetrofitClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: a fresh stub server per test, and the steps a user takes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    /** A fresh stub server for each test, so that what one test writes stays out of the others. */
    @Before
    public void startServer() throws Exception {
        server = new StubServer().start(0);
        System.setProperty("pos.base.url", server.getBaseUrl());
    }

    /**
     * The test device has Bluetooth on (the home screens ask for it) and, like most devices,
     * neither built-in printer service (SMIT, SageReal).
     */
    @Before
    public void setUpDevice() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowApplication objApp = shadowOf(RuntimeEnvironment.getApplication());
        objApp.declareComponentUnbindable(new ComponentName("smit.sdk.service", "smit.sdk.service.printer.PrinterService"));
        objApp.declareActionUnbindable("sagereal.intent.action.START_PRINTER_SERVICE_AIDL");
        // GPS is on, with a fix in Nairobi, and the app may use it.
        objApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager objLocationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(objLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location objFix = new Location(LocationManager.GPS_PROVIDER);
        objFix.setLatitude(-1.2864);
        objFix.setLongitude(36.8172);
        objFix.setTime(System.currentTimeMillis());
        shadowOf(objLocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, objFix);
        // A new test is a new start of the app: no printer connected yet.
        PrinterActivity.setmService(null);
    }

    /** Pairs Bluetooth printers with these names (addresses 00:11:22:33:44:01, :02 ...). */
    protected static List<BluetoothDevice> pairPrinters(String... arrstrNames) {
        List<BluetoothDevice> arrobjDevices = new ArrayList<>();
        for (int i = 0; i < arrstrNames.length; i++) {
            BluetoothDevice objDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(String.format("00:11:22:33:44:%02d", i + 1));
            shadowOf(objDevice).setName(arrstrNames[i]);
            arrobjDevices.add(objDevice);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(arrobjDevices));
        return arrobjDevices;
    }

    /** The printer's end of the connection (Robolectric gives every device the same socket). */
    protected static BluetoothSocket printerSocket(BluetoothDevice objDevice) {
        try {
            return objDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Picks the first paired printer in the printer setting, as a user does before printing. */
    protected static void connectPrinter() {
        PrinterActivity objPrinter = start(PrinterActivity.class);
        ListView objList = objPrinter.findViewById(R.id.listview_printer_devices);
        shadowOf(objList).populateItems();
        assertTrue(shadowOf(objList).performItemClick(0));
        idleUntil(() -> PrinterActivity.mService != null && PrinterActivity.mService.getState() == BluetoothService.STATE_CONNECTED);
    }

    /** Pairs Printer A and keeps it as the chosen printer, as the printer setting does; returns what it is sent. */
    protected static ByteArrayOutputStream savedPrinter() {
        ByteArrayOutputStream objPrinted = printed(printerSocket(pairPrinters("Printer A").get(0)));
        prefs().edit().putString("bluetooth_address", "00:11:22:33:44:01").commit();
        return objPrinted;
    }

    /** Takes the device off the network. */
    protected static void networkOff() {
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** Collects the bytes that the app writes to the printer's socket. */
    protected static ByteArrayOutputStream printed(BluetoothSocket objSocket) {
        ByteArrayOutputStream objPrinted = new ByteArrayOutputStream();
        InputStream objSink = shadowOf(objSocket).getOutputStreamSink();
        Thread objReader = new Thread(() -> {
            byte[] arrbytBuffer = new byte[1024];
            try {
                for (int intRead; (intRead = objSink.read(arrbytBuffer)) >= 0; ) objPrinted.write(arrbytBuffer, 0, intRead);
            } catch (IOException ignored) {
            }
        });
        objReader.setDaemon(true);
        objReader.start();
        return objPrinted;
    }

    @After
    public void stopServer() throws InterruptedException {
        // A call still running would answer into the next test's main looper: let it end here.
        okhttp3.Dispatcher objCalls = ((okhttp3.OkHttpClient) RetrofitClient.getClient().callFactory()).dispatcher();
        for (int i = 0; i < 250 && objCalls.runningCallsCount() > 0; i++) Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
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

    /**
     * Waits until the screen has loaded what it asked the server for, as a user sees its lists
     * filled before tapping: no server call or background task runs, and the main looper has run
     * what they posted.
     */
    protected static void loaded() {
        okhttp3.Dispatcher objCalls = ((okhttp3.OkHttpClient) RetrofitClient.getClient().callFactory()).dispatcher();
        ThreadPoolExecutor objTasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return objTasks.getActiveCount() == 0 && objTasks.getQueue().isEmpty() && objCalls.runningCallsCount() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle();
        });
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

    /** Types the text and taps the suggestion that shows it, as a user does. */
    protected static void pickSuggestion(AutoCompleteTextView objView, String strText) {
        idleUntil(() -> objView.getAdapter() != null);
        objView.setText(strText);
        int[] arrintAt = {-1};
        idleUntil(() -> {
            for (int i = 0; i < objView.getAdapter().getCount(); i++)
                if (objView.getAdapter().getItem(i).toString().equals(strText)) return (arrintAt[0] = i) >= 0;
            return false;
        });
        objView.getOnItemClickListener().onItemClick(null, null, arrintAt[0], arrintAt[0]);
    }

    /** Taps row i of a list once it and the rest of the screen have loaded. */
    protected static void tapRow(Activity objActivity, int intListId, int i) {
        loaded();
        ListView objList = objActivity.findViewById(intListId);
        idleUntil(() -> objList.getAdapter() != null && objList.getAdapter().getCount() > i);
        shadowOf(objList).populateItems();
        assertTrue(shadowOf(objList).performItemClick(i));
    }

    /** Clicks the dialog's button once the screen has loaded, and lets its handler run. */
    protected static void press(Dialog objDialog, int intButton) {
        loaded();
        assertTrue(button(objDialog, intButton).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog to show that holds the view, and returns it. */
    protected static Dialog dialogWith(int intViewId) {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(intViewId) != null);
        // Its show listener (where screens set their button handlers) runs first.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for an alert to show whose positive button says the text, and returns it. */
    protected static Dialog alertWith(String strButton) {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && strButton.contentEquals(button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).getText()));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** A button of an alert, of either AlertDialog class. */
    private static Button button(Dialog objDialog, int intButton) {
        return objDialog instanceof AlertDialog ? ((AlertDialog) objDialog).getButton(intButton)
                : ((android.app.AlertDialog) objDialog).getButton(intButton);
    }

    /** Taps the item that shows the text in the open search dialog (SpinnerDialog). */
    protected static void pickInSearchDialog(String strText) {
        ListView objList = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        shadowOf(objList).populateItems();
        shadowOf(objList).clickFirstItemContainingText(strText);
    }

    private static ListView findList(View objView) {
        if (objView instanceof ListView) return (ListView) objView;
        for (int i = 0; objView instanceof ViewGroup && i < ((ViewGroup) objView).getChildCount(); i++) {
            ListView objFound = findList(((ViewGroup) objView).getChildAt(i));
            if (objFound != null) return objFound;
        }
        return null;
    }

    /** The activity comes back to the front (another screen over it closed). */
    protected static void resume(Activity objActivity) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(objActivity);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(objActivity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the permission from the seed user (before the user logs in). */
    protected static void revoke(int intUserId, String strPermission) throws Exception {
        JSONArray arrobjPermissions = server.find("users", "id", intUserId).getJSONArray("permissions");
        for (int i = 0; i < arrobjPermissions.length(); i++)
            if (arrobjPermissions.getJSONObject(i).getString("permissionName").equals(strPermission)) arrobjPermissions.getJSONObject(i).put("value", 0);
    }

    /** Types the email and password on a new login screen and clicks login. */
    protected static LoginActivity typeLogin(String strEmail, String strPassword) {
        LoginActivity objLogin = start(LoginActivity.class);
        type(objLogin, R.id.input_email, strEmail);
        type(objLogin, R.id.input_password, strPassword);
        click(objLogin, R.id.btn_login);
        return objLogin;
    }

    /** Logs in on the login screen (and the PIN screen for a conductor); returns the home screen. */
    protected static Activity login(String strEmail, String strPassword) {
        Activity objHome = next(typeLogin(strEmail, strPassword));
        if (objHome instanceof PosVerifyPinActivity) {
            type(objHome, R.id.pin_view_app, "123456");
            objHome = next(objHome);
        }
        Activity objLoaded = objHome;
        idleUntil(() -> objLoaded.findViewById(R.id.progress_bar_center).getVisibility() == View.GONE);
        return objHome;
    }

    /** Taps the clickable view under objRoot that shows the text (a button bound with android:onClick). */
    protected static void clickText(View objRoot, String strText) {
        View objView = findText(objRoot, strText);
        assertTrue(strText, objView != null);
        tap(objView);
    }

    private static View findText(View objView, String strText) {
        if (objView instanceof TextView && objView.hasOnClickListeners() && strText.contentEquals(((TextView) objView).getText())) return objView;
        for (int i = 0; objView instanceof ViewGroup && i < ((ViewGroup) objView).getChildCount(); i++) {
            View objFound = findText(((ViewGroup) objView).getChildAt(i), strText);
            if (objFound != null) return objFound;
        }
        return null;
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
    }

    protected static void type(Activity objActivity, int intId, String strText) {
        ((TextView) objActivity.findViewById(intId)).setText(strText);
    }

    protected static void click(Activity objActivity, int intId) {
        tap(objActivity.findViewById(intId));
    }

    /** Taps the view once the screen has loaded. */
    protected static void tap(View objView) {
        loaded();
        assertTrue(objView.performClick());
    }
}
