/*
 * Tests the office expense screens: saving a trip expense, saving an office expense for a user,
 * approving another user's pending expense, and refusing incomplete input or approval without
 * permission. The package-visible static helpers pick spinner entries, fill the add form, open the
 * expense screen and wait for a history list of a given size. Each test checks both the server's
 * expenses array and what the history rows show.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrito.pos.office.main.AddExpenseActivity;
import com.dorrito.pos.office.main.AddOfficeExpenseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The office's expenses, from the home screen's Expenses tile. */
public class ExpenseTest extends AppTest {

    /** Picks the spinner entry that shows the text, once the spinner has it. */
    static void choose(Activity objActivity, int intId, String strText) {
        Spinner objSpinner = objActivity.findViewById(intId);
        // Waits until the spinner's adapter holds the text, since entries arrive after the screen
        // opens.
        idleUntil(() -> {
            for (int i = 0; objSpinner.getAdapter() != null && i < objSpinner.getCount(); i++)
                if (objSpinner.getItemAtPosition(i).toString().equals(strText)) return true;
            return false;
        });
        // The loop does not stop at a match, so if the text appears twice the last match is
        // selected.
        for (int i = 0; i < objSpinner.getCount(); i++) if (objSpinner.getItemAtPosition(i).toString().equals(strText)) objSpinner.setSelection(i);
        // Idling the main looper lets selection listeners run before the next step reads the form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Today in the date picker, the details, quantity and unit price. */
    static void typeExpense(Activity objAdd, String strDetails, String strQuantity, String strPrice) {
        click(objAdd, R.id.edt_expense_date);
        // Accepting the date picker as it opens leaves today's date.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        type(objAdd, R.id.edt_expense_details, strDetails);
        // Price is typed before quantity; with 4 and 250 the form shows a total of 1000.0.
        type(objAdd, R.id.edt_item_per_unit_price, strPrice);
        type(objAdd, R.id.edt_item_quantity, strQuantity);
    }

    static Activity openExpenses(Activity objHome) {
        click(objHome, R.id.linear_layout_generate_expense);
        return next(objHome);
    }

    /** The rows of an expense history once it shows the count. */
    static ListView history(Activity objHistory, int intCount) {
        ListView objList = objHistory.findViewById(R.id.listview_expense_history);
        // Waits for the exact count, so a list that is still loading or holds extra rows keeps the
        // test waiting.
        idleUntil(() -> objList.getAdapter() != null && objList.getAdapter().getCount() == intCount);
        shadowOf(objList).populateItems();
        return objList;
    }

    private static String text(View objRow, int intId) {
        return ((TextView) objRow.findViewById(intId)).getText().toString();
    }

    @Test
    public void officeSavesATripExpenseThatTheExternalHistoryShows() throws Exception {
        Activity objExpenses = openExpenses(login("office@dorrito.example", "office123"));
        click(objExpenses, R.id.btn_add_expense);
        Activity objAdd = next(objExpenses);
        assertTrue(objAdd instanceof AddExpenseActivity);
        choose(objAdd, R.id.spinner_expense_type, "Fuel");
        choose(objAdd, R.id.spinner_expense_trip, "NRB-MSA-0800");
        choose(objAdd, R.id.spinner_expense_vehicle, "KBX 101A");
        typeExpense(objAdd, "Diesel top-up", "4", "250");
        // 4 × 250 = 1000, shown as a double's text, 1000.0.
        assertEquals("1000.0", ((EditText) objAdd.findViewById(R.id.edt_item_total_price)).getText().toString());
        click(objAdd, R.id.btn_save_expenses);
        idleUntil(() -> "Expense saved successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject objExpense = server.data.getJSONArray("expenses").getJSONObject(0);
        assertEquals(1000, objExpense.getDouble("amount"), 0);
        // The chosen trip is stored by id as the string "11".
        assertEquals("11", objExpense.getString("tripId"));

        click(objExpenses, R.id.btn_external_expense);
        ListView objRows = history(next(objExpenses), 1);
        // The history formats 1000 with a thousands separator and currency, and names the
        // logged-in user as creator.
        assertEquals("1,000.00 KES", text(objRows.getChildAt(0), R.id.txt_amount));
        assertEquals("Olivia Office", text(objRows.getChildAt(0), R.id.txt_generated_by));
    }

    @Test
    public void officeSavesAnExpenseForAUserThatTheOfficeHistoryShows() throws Exception {
        Activity objExpenses = openExpenses(login("office@dorrito.example", "office123"));
        click(objExpenses, R.id.btn_office_expense);
        Activity objHistory = next(objExpenses);
        click(objHistory, R.id.btn_add);
        Activity objAdd = next(objHistory);
        assertTrue(objAdd instanceof AddOfficeExpenseActivity);
        choose(objAdd, R.id.spinner_expense_type, "Stationery");
        choose(objAdd, R.id.spinner_user, "Beth Booker");
        typeExpense(objAdd, "Receipt rolls", "2", "300");
        click(objAdd, R.id.btn_save_expenses);
        idleUntil(() -> "Expense saved successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Picking Beth Booker stores userId 4.
        assertEquals(4, server.data.getJSONArray("expenses").getJSONObject(0).getInt("userId"));
        // Resuming the history screen makes it reload, so the new expense is counted.
        resume(objHistory);
        ListView objRows = history(objHistory, 1);
        // 2 × 300 = 600, formatted as 600.00 KES.
        assertEquals("600.00 KES", text(objRows.getChildAt(0), R.id.txt_amount));
        assertEquals("Beth Booker", text(objRows.getChildAt(0), R.id.txt_generated_by));
    }

    /** An expense another user recorded, as the trip expense job stores it. */
    private static JSONObject pendingExpense() throws Exception {
        // Created by user 4 with office false and approvalStatus pending, so it appears in the
        // external history awaiting approval.
        JSONObject objExpense = new JSONObject().put("id", 77).put("typeId", 2).put("date", LocalDate.now().toString()).put("tripId", "11")
                .put("busId", "1").put("currencyId", 1).put("description", "Spare tyre").put("itemCost", "4500").put("quantity", 1)
                .put("amount", 4500).put("supplierId", 0).put("office", false).put("userId", 4).put("createdBy", 4).put("approvalStatus", "pending");
        server.data.getJSONArray("expenses").put(objExpense);
        return objExpense;
    }

    @Test
    public void officeApprovesAnotherUsersExpense() throws Exception {
        JSONObject objExpense = pendingExpense();
        Activity objExpenses = openExpenses(login("office@dorrito.example", "office123"));
        click(objExpenses, R.id.btn_external_expense);
        ListView objRows = history(next(objExpenses), 1);
        tap(objRows.getChildAt(0));
        Dialog objDialog = ShadowDialog.getLatestDialog();
        // Lower-casing makes the check independent of how the dialog capitalises the status.
        assertEquals("pending", ((TextView) objDialog.findViewById(R.id.txt_status_dialog)).getText().toString().toLowerCase());
        tap(objDialog.findViewById(R.id.btn_approve));
        press(alertWith("Yes"), DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> "Expense approved successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("approved", objExpense.getString("approvalStatus"));
        // The approver is stored as user 1, the same id whose approveExpense permission is revoked
        // later.
        assertEquals(1, objExpense.getInt("approvedBy"));
    }

    /** An empty amount, a lone decimal point or no type is refused; a new type is then offered; no approval without the permission. */
    @Test
    public void expenseScreensRefuseMissingDetailsAndApprovalWithoutPermission() throws Exception {
        Activity objExpenses = openExpenses(login("office@dorrito.example", "office123"));
        click(objExpenses, R.id.btn_add_expense);
        Activity objAdd = next(objExpenses);
        choose(objAdd, R.id.spinner_expense_trip, "NRB-MSA-0800");
        choose(objAdd, R.id.spinner_expense_vehicle, "KBX 101A");
        typeExpense(objAdd, "Diesel", "4", "250");
        click(objAdd, R.id.btn_save_expenses);
        // No expense type has been chosen yet, so the save is refused.
        assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());
        choose(objAdd, R.id.spinner_expense_type, "Fuel");
        type(objAdd, R.id.edt_item_per_unit_price, "");
        click(objAdd, R.id.btn_save_expenses);
        assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());
        // A lone decimal point is refused like an empty price.
        type(objAdd, R.id.edt_item_per_unit_price, ".");
        click(objAdd, R.id.btn_save_expenses);
        assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());
        // None of the three refused saves reached the server.
        assertEquals(0, server.data.getJSONArray("expenses").length());

        click(objAdd, R.id.btn_add_expense_type);
        Dialog objNewType = alertWith("Create");
        ((TextView) findEdit(objNewType.getWindow().getDecorView())).setText("Parking");
        press(objNewType, DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> "Expense type added successfully".equals(ShadowToast.getTextOfLatestToast()));
        choose(objAdd, R.id.spinner_expense_type, "Parking");

        pendingExpense();
        // Logging in again after the revoke makes the app load the reduced permissions.
        revoke(1, "approveExpense");
        Activity objHome = login("office@dorrito.example", "office123");
        objExpenses = openExpenses(objHome);
        click(objExpenses, R.id.btn_external_expense);
        ListView objRows = history(next(objExpenses), 1);
        tap(objRows.getChildAt(0));
        // The approve button is hidden or gone for a user without the permission.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_approve).getVisibility() != View.VISIBLE);
    }

    /**
     * Depth-first search that returns the first EditText found, or null when the tree has none.
     */
    private static View findEdit(View objView) {
        if (objView instanceof EditText) return objView;
        for (int i = 0; objView instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) objView).getChildCount(); i++) {
            View objFound = findEdit(((android.view.ViewGroup) objView).getChildAt(i));
            if (objFound != null) return objFound;
        }
        return null;
    }
}
