/*
 * Exercises the Banking tile's screens for several roles against the stub server. These cover bank
 * deposits and their approval, cash forwarded between users, leaving a screen while its lists are
 * still loading, and handing a trip's collection to the bus owner. Each flow starts from login and
 * banking, and ReportTest.soldTicket seeds the cash a user holds. server.data is read to check
 * what was saved. Amounts are asserted as the screens format them, with thousands separators and
 * two decimals, so each test's arithmetic can be followed through those strings.
 */
package com.dorrito.pos.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorrito.pos.office.main.BusOwnerCashForwardActivity;
import com.dorrito.pos.office.main.CashTransferActivity;
import com.dorrito.pos.office.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;

/** The office's banking, cash transfers and bus-owner cash, from the home screen's Banking tile. */
public class CashTest extends AppTest {

    /**
     * Returns the activity the Banking tile starts; callers then tap one of its buttons.
     */
    private static Activity banking(Activity objHome) {
        click(objHome, R.id.linear_layout_cash_transfer);
        return next(objHome);
    }

    private static String text(View objRoot, int intId) {
        return ((TextView) objRoot.findViewById(intId)).getText().toString();
    }

    /**
     * The list must report exactly intCount rows before populateItems lays them out, so getChildAt
     * can reach each row.
     */
    static ListView rows(View objRoot, int intListId, int intCount) {
        ListView objList = objRoot.findViewById(intListId);
        idleUntil(() -> objList.getAdapter() != null && objList.getAdapter().getCount() == intCount);
        shadowOf(objList).populateItems();
        return objList;
    }

    /** The available cash that the transfer screen shows once it has loaded. */
    private static String available(Activity objTransfer) {
        // Read from the decor view of the screen; callers wait until the text starts with Upto,
        // which they take as the figure having loaded.
        return text(objTransfer.getWindow().getDecorView(), R.id.txt_available_amount);
    }

    @Test
    public void officeDepositsCashThatTheDirectorAccepts() throws Exception {
        // One sold ticket of 1,500 gives the office cash to deposit.
        ReportTest.soldTicket(1, 7, 1500);
        Activity objBanking = banking(login("office@dorrito.example", "office123"));
        click(objBanking, R.id.btn_bank_details);
        Activity objDeposit = next(objBanking);
        ExpenseTest.choose(objDeposit, R.id.spinner_account_number, "1100223344");
        // Choosing the account fills in the bank name that belongs to it.
        assertEquals("Kenya Commercial Bank", text(objDeposit.getWindow().getDecorView(), R.id.edt_bank_name));
        click(objDeposit, R.id.edt_banked_date);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        type(objDeposit, R.id.edt_branch_name, "Moi Avenue");
        ExpenseTest.choose(objDeposit, R.id.spinner_transaction_type, "Cash");
        // The first submit has no amount, so it must be refused with a toast and an error on the
        // amount field.
        click(objDeposit, R.id.btn_submit_bank_details);
        assertEquals("Please fill required details", ShadowToast.getTextOfLatestToast());
        assertEquals("Enter valid transaction amount.", String.valueOf(((TextView) objDeposit.findViewById(R.id.edt_transaction_amount)).getError()));
        type(objDeposit, R.id.edt_transaction_amount, "1000");
        click(objDeposit, R.id.btn_submit_bank_details);
        idleUntil(() -> "Request saved successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject objSaved = server.data.getJSONArray("deposits").getJSONObject(0);
        assertEquals(1000, objSaved.getDouble("amount"), 0);
        assertEquals("pending", objSaved.getString("status"));

        // The director logs in and accepts the pending deposit from the banking history; the
        // server record must then read accepted, with approvedBy 6.
        objBanking = banking(login("director@dorrito.example", "director123"));
        click(objBanking, R.id.btn_banking_history);
        Activity objHistory = next(objBanking);
        ListView objRows = rows(objHistory.getWindow().getDecorView(), R.id.listview_banking_history, 1);
        assertEquals("1,000.00KES", text(objRows.getChildAt(0), R.id.txt_amount_cash_tramsfer));
        tap(objRows.getChildAt(0));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept));
        press(alertWith("Yes"), DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> "accepted".equals(objSaved.optString("status")));
        assertEquals(6, objSaved.getInt("approvedBy"));
    }

    /** Forwards cash from the transfer screen; returns the screen. */
    private static Activity forward(String strEmail, String strPassword, String strTo, String strAmount) {
        Activity objBanking = banking(login(strEmail, strPassword));
        click(objBanking, R.id.btn_cash_transfer);
        Activity objTransfer = next(objBanking);
        // Waits for the available figure before filling the form, so the screen has finished
        // loading when the receiver is chosen.
        idleUntil(() -> available(objTransfer).startsWith("Upto"));
        ExpenseTest.choose(objTransfer, R.id.spinner_user_type, strTo);
        type(objTransfer, R.id.edt_amount, strAmount);
        click(objTransfer, R.id.edt_cash_transfer_date);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        click(objTransfer, R.id.btn_submit_cash_transfer);
        // The Yes alert confirms the submit; the server answers later, so callers wait for its
        // toast or record.
        press(alertWith("Yes"), DialogInterface.BUTTON_POSITIVE);
        return objTransfer;
    }

    /** The receiver's received tab, with the one transfer answered. */
    private static void answer(String strButton) {
        // Always answers as the booker, who is the receiver of every forward these tests make.
        // Page 1 of the pager is the received tab, and it must hold exactly one transfer.
        Activity objBanking = banking(login("booker@dorrito.example", "booker123"));
        click(objBanking, R.id.btn_cash_transfer);
        Activity objTransfer = next(objBanking);
        ((ViewPager) objTransfer.findViewById(R.id.view_pager_cash)).setCurrentItem(1);
        ListView objRows = rows(objTransfer.getWindow().getDecorView(), R.id.listview_cash_received, 1);
        tap(objRows.getChildAt(0));
        Dialog objCash = alertWith("Accept");
        // One alert carries both choices: Accept is its positive button, and any other strButton
        // takes the negative one; a Yes alert then confirms the answer.
        press(objCash, strButton.equals("Accept") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        press(alertWith("Yes"), DialogInterface.BUTTON_POSITIVE);
    }

    /** What the user's transfer screen says can be forwarded. */
    private static String availableFor(String strEmail, String strPassword) {
        Activity objBanking = banking(login(strEmail, strPassword));
        click(objBanking, R.id.btn_cash_transfer);
        Activity objTransfer = next(objBanking);
        idleUntil(() -> available(objTransfer).startsWith("Upto"));
        return available(objTransfer);
    }

    /**
     * Opens the cash screen that objFrom started and leaves it while its forwarded and received
     * lists (asked under strApi) are on their way, then lets them answer.
     */
    static void leaveBeforeTheListsArrive(Activity objFrom, Class<? extends Activity> objScreen, String strApi) throws Exception {
        // The latch holds both stubbed list routes until the screen has been paused, stopped and
        // destroyed, so their replies can only arrive after it is gone.
        CountDownLatch objLeft = new CountDownLatch(1);
        for (String strList : new String[]{"cashForwardHistory", "cashReceivedHistory"})
            server.route("POST", strApi + "/reconciliationCashForward/" + strList, r -> {
                objLeft.await();
                // Each held route answers success with an empty history.
                return StubServer.result(true, "").put("history", new JSONArray());
            });
        // The screen is built from the intent that objFrom started, then idled once so its two
        // list requests are sent before it is torn down.
        ActivityController<? extends Activity> objCash = Robolectric.buildActivity(objScreen, started(objFrom)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        objCash.pause().stop().destroy();
        // Releasing the latch lets both replies come back to the destroyed screen, and loaded()
        // runs only after that.
        objLeft.countDown();
        loaded();
    }

    /** Leaving the office's transfer screen before its two lists arrive closes it without a crash. */
    @Test
    public void leavingTheTransferScreenBeforeItsListsArriveIsSafe() throws Exception {
        Activity objBanking = banking(login("office@dorrito.example", "office123"));
        click(objBanking, R.id.btn_cash_transfer);
        // agent is the API prefix under which this screen's two list routes are stubbed.
        leaveBeforeTheListsArrive(objBanking, CashTransferActivity.class, "agent");
    }

    @Test
    public void transferAcceptedByTheReceiverMovesTheCash() throws Exception {
        ReportTest.soldTicket(1, 7, 1500);
        ReportTest.soldTicket(4, 8, 1500);
        // Office and booker each sold one ticket of 1,500; the office forwards 500 to the booker,
        // and the forward stays pending until it is answered.
        forward("office@dorrito.example", "office123", "Beth Booker", "500");
        idleUntil(() -> "Your request has been submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject objForward = server.data.getJSONArray("cashForwards").getJSONObject(0);
        assertEquals("pending", objForward.getString("status"));
        answer("Accept");
        idleUntil(() -> "accepted".equals(objForward.optString("status")));
        // After acceptance the office can forward 1,500 − 500 = 1,000 and the booker 1,500 + 500 =
        // 2,000.
        assertTrue(availableFor("office@dorrito.example", "office123").startsWith("Upto 1,000.00 can be forwarded !"));
        assertTrue(availableFor("booker@dorrito.example", "booker123").startsWith("Upto 2,000.00 can be forwarded !"));
    }

    /** More than the cash in hand is refused; a rejected transfer leaves the cash with the sender. */
    @Test
    public void transferOverTheCashIsRefusedAndARejectedOneLeavesTheCash() throws Exception {
        ReportTest.soldTicket(1, 7, 1500);
        Activity objTransfer = forward("office@dorrito.example", "office123", "Beth Booker", "5000");
        // 5,000 is more than the office's 1,500, so it is refused and no forward is stored.
        idleUntil(() -> "Amount is more than the 1,500.00 that can be forwarded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.data.getJSONArray("cashForwards").length());

        forward("office@dorrito.example", "office123", "Beth Booker", "300");
        idleUntil(() -> server.data.optJSONArray("cashForwards").length() == 1);
        // A pending 300 already counts against the sender, leaving 1,500 − 300 = 1,200 while it
        // waits.
        assertTrue(availableFor("office@dorrito.example", "office123").startsWith("Upto 1,200.00 can be forwarded !"));
        answer("Reject");
        idleUntil(() -> "rejected".equals(server.data.optJSONArray("cashForwards").optJSONObject(0).optString("status")));
        // Once the forward is rejected the 300 comes back, and the office is at 1,500 again.
        assertTrue(availableFor("office@dorrito.example", "office123").startsWith("Upto 1,500.00 can be forwarded !"));
    }

    /** Offline the users never load: a submit asks for a sender instead of failing. */
    @Test
    public void transferSubmittedOfflineAsksForTheSender() {
        Activity objBanking = banking(login("director@dorrito.example", "director123"));
        // The network goes off after login but before the transfer screen opens, so its user list
        // never loads and the submit reaches the empty-selection check.
        networkOff();
        click(objBanking, R.id.btn_cash_transfer);
        Activity objTransfer = next(objBanking);
        click(objTransfer, R.id.btn_submit_cash_transfer);
        assertEquals("Please select user", ShadowToast.getTextOfLatestToast());
    }

    /** A pending bus-owner forward of trip 11, whose tickets took 1,500; the stub's deductions are Fuel 500 and Commission 200. */
    private static JSONObject pendingOwnerForward() throws Exception {
        // The company gets isShuttle 1 and trip 11 gets dispatchStatus "0" along with the 1,500
        // sale, all before the pending record is added. The record's requestDate is the current
        // local time in yyyy-MM-dd HH:mm:ss form.
        server.data.getJSONObject("company").put("isShuttle", 1);
        ReportTest.soldTicket(1, 7, 1500);
        server.find("trips", "id", 11).put("dispatchStatus", "0");
        JSONObject objForward = new JSONObject().put("id", 900).put("txnId", "DSP900").put("tripId", 11).put("busId", 1).put("currencyId", 1)
                .put("status", "pending").put("createdBy", 1).put("requestDate", java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        server.data.getJSONArray("ownerForwards").put(objForward);
        return objForward;
    }

    @Test
    public void busOwnerIsHandedTheTripsCollectionLessDeductionsWithAReceipt() throws Exception {
        JSONObject objForward = pendingOwnerForward();
        // The receipt is captured from the socket of the first paired printer, named Printer A.
        ByteArrayOutputStream objPrinted = printed(printerSocket(pairPrinters("Printer A").get(0)));

        Activity objBanking = banking(login("office@dorrito.example", "office123"));
        connectPrinter();
        click(objBanking, R.id.btn_cash_transfer_bus_owner);
        Activity objHistory = next(objBanking);
        ListView objRows = rows(objHistory.getWindow().getDecorView(), R.id.listview_bus_owner_cash_history, 1);
        // The history row shows the trip's gross of 1,500, while the forward screen's handover is
        // 1,500 − 500 fuel − 200 commission = 800.
        assertEquals("1,500.00 KES", text(objRows.getChildAt(0), R.id.txt_amount_deduction_history));
        tap(objRows.getChildAt(0));
        Activity objForwardScreen = next(objHistory);
        assertTrue(objForwardScreen instanceof BusOwnerCashForwardActivity);
        idleUntil(() -> text(objForwardScreen.getWindow().getDecorView(), R.id.txt_handover_amount).startsWith("800.00"));
        // Forwarding to Bus Owner stores 800, the receiver's name and forwarded on the record, and
        // prints a delivery receipt with the vehicle number and the amount.
        ExpenseTest.choose(objForwardScreen, R.id.spinner_cash_forward, "Bus Owner");
        click(objForwardScreen, R.id.btn_cash_forward);
        idleUntil(objForwardScreen::isFinishing);
        assertEquals("forwarded", objForward.getString("status"));
        assertEquals(800, objForward.getDouble("amount"), 0);
        assertEquals("Oscar Owner", objForward.getString("receiverName"));
        idleUntil(() -> new String(objPrinted.toByteArray(), Charset.forName("GBK")).contains("Powered By"));
        String strPrinted = new String(objPrinted.toByteArray(), Charset.forName("GBK"));
        assertTrue(strPrinted, strPrinted.contains("DELIVERY NOTE/RECEIPT\n"));
        assertTrue(strPrinted, strPrinted.contains("Vehicle No. : KBX 101A\n"));
        assertTrue(strPrinted, strPrinted.contains("Total given to owner\t800.00 KES\n"));

        // Back in the history the trip is no longer pending.
        resume(objHistory);
        // The history is resumed, and the wait rereads the list until its single row names the
        // receiver.
        idleUntil(() -> text(rows(objHistory.getWindow().getDecorView(), R.id.listview_bus_owner_cash_history, 1).getChildAt(0),
                R.id.txt_forwarded_to_deduction_history).equals("Oscar Owner"));
    }

    /** A cleared deduction counts as nothing, and a deduction edited meanwhile in another row is kept too. */
    @Test
    public void clearedDeductionCountsAsNothingAndEditsOfTwoRowsAreBothKept() throws Exception {
        pendingOwnerForward();
        Activity objBanking = banking(login("office@dorrito.example", "office123"));
        click(objBanking, R.id.btn_cash_transfer_bus_owner);
        Activity objHistory = next(objBanking);
        tap(rows(objHistory.getWindow().getDecorView(), R.id.listview_bus_owner_cash_history, 1).getChildAt(0));
        Activity objScreen = next(objHistory);
        View objRoot = objScreen.getWindow().getDecorView();
        idleUntil(() -> text(objRoot, R.id.txt_handover_amount).startsWith("800.00"));
        // Row 0 of the deduction list is Fuel and row 1 is Commission, in the order the stub gives
        // them.
        ListView objDeductions = rows(objRoot, R.id.listview_deduction_details, 2);
        TextView objFuel = objDeductions.getChildAt(0).findViewById(R.id.txt_deduction_value);
        TextView objCommission = objDeductions.getChildAt(1).findViewById(R.id.txt_deduction_value);
        // Clearing Fuel brings a toast but counts Fuel as 0, so setting Commission to 100 gives
        // 1,500 − 0 − 100 = 1,400.
        objFuel.setText("");
        idleUntil(() -> "Amount should not be empty.".equals(ShadowToast.getTextOfLatestToast()));
        objCommission.setText("100");
        idleUntil(() -> text(objRoot, R.id.txt_handover_amount).startsWith("1,400.00"));
        // Editing Fuel and then Commission must keep both edits: 1,500 − 300 − 50 = 1,150, and
        // losing either edit would give a different total.
        objFuel.setText("300");
        objCommission.setText("50");
        idleUntil(() -> text(objRoot, R.id.txt_handover_amount).startsWith("1,150.00"));
    }
}
