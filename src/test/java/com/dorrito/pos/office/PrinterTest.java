package com.dorrito.pos.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorrito.pos.office.main.PrinterActivity;
import com.dorrito.pos.office.main.ReportsActivity;
import com.dorrito.pos.office.printer.BluetoothService;

import com.nbbse.mobiprint3.Printer;
import com.sagereal.printer.PrinterInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.List;

/** The printer setting, and printing through the printer it connects. */
public class PrinterTest extends AppTest {

    private ByteArrayOutputStream objPrinted;

    private String printedText() {
        return new String(objPrinted.toByteArray(), Charset.forName("GBK"));
    }

    private static String status(Activity objPrinter) {
        return ((TextView) objPrinter.findViewById(R.id.txt_printer_status)).getText().toString();
    }

    /** Opens the printer setting from the home screen's My Account. */
    private static PrinterActivity openPrinterSetting(Activity objHome) {
        clickText(objHome.getWindow().getDecorView(), "My Account");
        Activity objAccount = next(objHome);
        clickText(objAccount.getWindow().getDecorView(), "Printer Setting");
        return (PrinterActivity) next(objAccount);
    }

    private static void pick(PrinterActivity objPrinter, String strName) {
        ListView objList = objPrinter.findViewById(R.id.listview_printer_devices);
        shadowOf(objList).populateItems();
        assertTrue(shadowOf(objList).performItemClick(shadowOf(objList).findIndexOfItemContainingText(strName)));
    }

    /**
     * Picks the second of two paired printers in the role's printer setting, starts the app again
     * (no connection in memory) and opens a screen of the role's base activity, which connects the
     * stored printer again. Returns that screen; objPrinted collects what reaches the printer.
     */
    private Activity pickAndReconnect(String strEmail, String strPassword, int intTile) {
        List<BluetoothDevice> arrobjPrinters = pairPrinters("Printer A", "Printer B");
        objPrinted = printed(printerSocket(arrobjPrinters.get(1)));
        Activity objHome = login(strEmail, strPassword);
        PrinterActivity objPrinter = openPrinterSetting(objHome);
        assertEquals(2, ((ListView) objPrinter.findViewById(R.id.listview_printer_devices)).getAdapter().getCount());
        pick(objPrinter, "Printer B");
        idleUntil(() -> status(objPrinter).equals("Printer connected"));
        assertEquals("Connected to Printer B", ShadowToast.getTextOfLatestToast());
        assertEquals("00:11:22:33:44:02", prefs().getString("bluetooth_address", ""));

        PrinterActivity.setmService(null);
        click(objHome, intTile);
        Activity objScreen = next(objHome);
        idleUntil(() -> PrinterActivity.mService != null && PrinterActivity.mService.getState() == BluetoothService.STATE_CONNECTED);
        return objScreen;
    }

    @Test
    public void officePicksAPrinterThatReportsReconnectAndPrintTheSummaryOn() {
        Activity objReports = pickAndReconnect("office@dorrito.example", "office123", R.id.linear_layout_generate_reports);
        assertTrue(objReports instanceof ReportsActivity);
        ((ViewPager) objReports.findViewById(R.id.view_pager_reports)).setCurrentItem(3);
        click(objReports, R.id.btn_print_summary);
        idleUntil(() -> printedText().contains("Powered By"));
        String strPrinted = printedText();
        assertTrue(strPrinted, strPrinted.startsWith("\u001Cp\u0001\u0000\u001Ba\u0001\u001D!\u0011\nDorrito Coaches\n"));
        assertTrue(strPrinted, strPrinted.contains("Summary Report\n"));
        assertTrue(strPrinted, strPrinted.contains("User Name    : Olivia Office\n"));
        assertTrue(strPrinted, strPrinted.endsWith("\u001BJ\u001E\u001DV\u0001\u001B@"));
    }

    @Test
    public void agentPicksAPrinterThatItsReportsReconnect() {
        Activity objScreen = pickAndReconnect("agent@dorrito.example", "agent123", R.id.linear_layout_generate_reports);
        assertTrue(PrinterActivity.SendDataByte(objScreen, "Test page\n".getBytes()));
        idleUntil(() -> printedText().equals("Test page\n"));
    }

    @Test
    public void conductorPicksAPrinterThatItsConsignmentScreenReconnects() {
        Activity objScreen = pickAndReconnect("conductor@dorrito.example", "conductor123", R.id.linear_layout_consignment);
        assertTrue(PrinterActivity.SendDataByte(objScreen, "Test page\n".getBytes()));
        idleUntil(() -> printedText().equals("Test page\n"));
    }

    @Test
    public void printerSettingAsksForBluetoothAndSaysWhenNoPrinterIsPaired() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        PrinterActivity objPrinter = start(PrinterActivity.class);
        Intent objAsk = shadowOf(objPrinter).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, objAsk.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(objPrinter).receiveResult(objAsk, Activity.RESULT_OK, null);
        assertEquals("No paired printer. Pair the printer in the Bluetooth settings first.", status(objPrinter));
    }

    /** A lost connection, printing with none, and a printer that does not answer. */
    @Test
    public void printerSettingReportsALostAndAFailedConnection() throws Exception {
        BluetoothSocket objSocket = printerSocket(pairPrinters("Printer A").get(0));
        PrinterActivity objPrinter = start(PrinterActivity.class);
        pick(objPrinter, "Printer A");
        idleUntil(() -> status(objPrinter).equals("Printer connected"));

        shadowOf(objSocket).getInputStreamFeeder().close();
        idleUntil(() -> status(objPrinter).equals("Printer not connected"));
        assertEquals("Device connection was lost", ShadowToast.getTextOfLatestToast());
        assertFalse(PrinterActivity.SendDataByte(objPrinter, "Test page\n".getBytes()));
        assertEquals("Printer is not connected", ShadowToast.getTextOfLatestToast());

        // The printer is switched off: the next pick does not connect.
        objSocket.close();
        pick(objPrinter, "Printer A");
        idleUntil(() -> "Unable to connect device".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Printer not connected", status(objPrinter));
    }

    /** On a device with a built-in printer the summary goes there: MobiWire when ready, else the SageReal service. */
    @Test
    public void summaryReportPrintsOnTheDevicesBuiltInPrinter() {
        shadowOf(ShadowInstrumentation.getInstrumentation()).getUnbindableActions().remove("sagereal.intent.action.START_PRINTER_SERVICE_AIDL");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("sagereal.intent.action.START_PRINTER_SERVICE_AIDL").setPackage("com.sagereal.printer"),
                new ComponentName("com.sagereal.printer", "PrinterService"), new PrinterInterface.Stub());
        PrinterInterface.Stub.arrobjPrinted.clear();
        Printer.arrobjPrinted.clear();
        Activity objHome = login("office@dorrito.example", "office123");
        click(objHome, R.id.linear_layout_generate_reports);
        Activity objReports = next(objHome);
        ((ViewPager) objReports.findViewById(R.id.view_pager_reports)).setCurrentItem(3);
        click(objReports, R.id.btn_print_summary);
        assertEquals("Summary Report\n--------------------------------\n", PrinterInterface.Stub.arrobjPrinted.get(2));
        assertTrue(Printer.arrobjPrinted.isEmpty());
        try {
            Printer.intPrinterStatus = Printer.intPaperStatus = 1;
            click(objReports, R.id.btn_print_summary);
            assertEquals("Summary Report\n--------------------------------\n", Printer.arrobjPrinted.get(2));
            assertEquals(5, PrinterInterface.Stub.arrobjPrinted.size());
        } finally {
            Printer.intPrinterStatus = Printer.intPaperStatus = 0;
        }
    }
}
