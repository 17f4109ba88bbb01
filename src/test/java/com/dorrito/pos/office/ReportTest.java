/*
 * Checks the office reports, the dashboard and the director's reconciliation reports against stub
 * server data. soldTicket and soldTicketWithCents append cash bookings for today straight into
 * that data, and other tests in the package can call them too. rows waits until a list holds an
 * exact number of rows and then populates them; text reads a TextView's text. Each test seeds or
 * books sales, logs in, opens a screen and compares formatted amounts such as "1,500.00 KES".
 * Other tests replace a server route, pick another trip, or narrow the date filter to check cents,
 * other trips' sales, the no-data text and the to-date picker's minimum.
 */
package com.dorrito.pos.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorrito.pos.office.main.BranchStatusActivity;
import com.dorrito.pos.office.main.BranchStatusSubStationActivity;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** The office's reports, report dashboard and reconciliation reports. */
public class ReportTest extends AppTest {

    /**
     * The view under intId must be a TextView, or the cast throws.
     */
    private static String text(View objRoot, int intId) {
        return ((TextView) objRoot.findViewById(intId)).getText().toString();
    }

    /** A ticket that office staff sold today for cash, as the ticket booking stores it. */
    static void soldTicket(int intUserId, int intSeat, int intPrice) throws Exception {
        // The id and ticket number come from the seat: seat 7 gives id 807 and ticket TK87, so
        // seeding the same seat twice repeats them. The price goes both into the ticket and, as
        // text such as "1500.0", into subTotal and total; bookedAt is the current time as
        // yyyy-MM-dd HH:mm:ss.
        server.data.getJSONArray("bookings").put(new JSONObject().put("id", 800 + intSeat).put("ticket_no", "TK8" + intSeat).put("tripId", 11)
                .put("date", LocalDate.now().toString()).put("pickupId", 1).put("returnId", 2).put("boardingPointId", 1)
                .put("seats", new JSONArray().put(intSeat)).put("standing", false).put("tickets", new JSONArray().put(new JSONObject()
                        .put("userTicketNo", "TK8" + intSeat + "-1").put("name", "Seeded Passenger").put("mobile", "0700000000").put("seatId", String.valueOf(intSeat))
                        .put("price", intPrice).put("printCount", 0)))
                .put("subTotal", intPrice + ".0").put("total", intPrice + ".0").put("discount", "0").put("currencyId", 1).put("status", "confirmed")
                .put("paymentMethod", "cash").put("userId", intUserId)
                .put("bookedAt", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))).put("printOtp", "123456"));
    }

    /** A ticket sold today for 1,234,567.89, more digits than a float holds. */
    static void soldTicketWithCents(int intUserId) throws Exception {
        // The booking is seeded at price 0 and only its ticket price is replaced, so subTotal and
        // total stay "0.0"; the last element of bookings is the one just appended by soldTicket.
        soldTicket(intUserId, 7, 0);
        JSONArray arrobjBookings = server.data.getJSONArray("bookings");
        // 1234567.89 in a float lands on the nearest multiple of 0.125, which is 1234567.875, and
        // would show as 1,234,567.88, not .89.
        arrobjBookings.getJSONObject(arrobjBookings.length() - 1).getJSONArray("tickets").getJSONObject(0).put("price", 1234567.89);
    }

    /**
     * The count must match exactly, so a list holding more rows keeps the wait going; populating
     * afterwards lets getChildAt return the row views.
     */
    private static ListView rows(Activity objActivity, int intListId, int intCount) {
        ListView objList = objActivity.findViewById(intListId);
        idleUntil(() -> objList.getAdapter() != null && objList.getAdapter().getCount() == intCount);
        shadowOf(objList).populateItems();
        return objList;
    }

    @Test
    public void reportsTotalWhatTheOfficeSoldAndSpentAndPrintTheSummary() throws Exception {
        ByteArrayOutputStream objPrinted = savedPrinter();
        Activity objHome = login("office@dorrito.example", "office123");
        BookingHistoryTest.bookToday(objHome, 6);
        ParcelTest.bookParcel(objHome, "Rita Receiver");
        // Seeds one approved expense for today: 4 items at 250.0 give the amount of 1000.
        server.data.getJSONArray("expenses").put(new JSONObject().put("id", 70).put("typeId", 1).put("date", LocalDate.now().toString())
                .put("tripId", "11").put("busId", "1").put("currencyId", 1).put("description", "Diesel").put("itemCost", "250.0").put("quantity", 4)
                .put("amount", 1000).put("supplierId", 0).put("office", false).put("userId", 1).put("createdBy", 1).put("approvalStatus", "approved")
                .put("createdAt", LocalDate.now() + " 09:30:00"));

        click(objHome, R.id.linear_layout_generate_reports);
        Activity objReports = next(objHome);
        // The sales and expense lists are each expected to hold 2 rows, and the consignment list 2
        // as well.
        ListView objSales = rows(objReports, R.id.listview_sales_report, 2);
        assertEquals("1,500.00 KES", text(objSales.getChildAt(0), R.id.txt_cost_sale_report));
        assertEquals("1,500.00 KES", text(objSales.getChildAt(1), R.id.txt_cost_sale_report));
        ListView objParcels = rows(objReports, R.id.listview_consignment_report, 2);
        assertEquals("400.00 KES", text(objParcels.getChildAt(0), R.id.txt_cost_consignment_report));
        ListView objExpenses = rows(objReports, R.id.listview_expense_report, 2);
        // Row 0 is expected to read Fuel, not the description Diesel.
        assertEquals("Fuel", text(objExpenses.getChildAt(0), R.id.txt_item_expense_report));
        assertEquals("1,000.00 KES", text(objExpenses.getChildAt(1), R.id.txt_cost_expense_report));
        // Cash in hand is awaited before reading the other totals: 1,500.00 ticket sales + 400.00
        // consignment − 1,000.00 expenses = 900.00.
        idleUntil(() -> text(objReports.getWindow().getDecorView(), R.id.txt_cash_in_hand_amount).equals("900.00 KES"));
        assertEquals("1,500.00 KES", text(objReports.getWindow().getDecorView(), R.id.txt_ticket_sale_amount));
        assertEquals("400.00 KES", text(objReports.getWindow().getDecorView(), R.id.txt_consignment_amount));

        ((ViewPager) objReports.findViewById(R.id.view_pager_reports)).setCurrentItem(3);
        // Reset so that only the summary slip is read, not the earlier ticket and parcel prints.
        objPrinted.reset();
        click(objReports, R.id.btn_print_summary);
        idleUntil(() -> new String(objPrinted.toByteArray(), Charset.forName("GBK")).contains("Powered By"));
        String strPrinted = new String(objPrinted.toByteArray(), Charset.forName("GBK"));
        // The labels are padded to one column width; the three lines must appear together in this
        // order.
        assertTrue(strPrinted, strPrinted.contains("Total Ticket Sales       : 1,500.00\nConsignment              : 400.00\nTotal Expenses           : 1,000.00\n"));
        assertTrue(strPrinted, strPrinted.contains("Cash In Hand             : 900.00\n"));
    }

    /** An expense report of one fuel expense of 212.75 (the stub server sends whole totals). */
    static JSONObject expenseReportWithCents() throws Exception {
        // Both the total and the item carry cents, 212.75, so dropping the fraction would show
        // 212.00 or 213.00.
        return new JSONObject().put("totalApprovedAmount", 0).put("total", 212.75).put("expenses", new JSONArray().put(new JSONObject()
                .put("id", "71").put("date", LocalDate.now().toString()).put("time", "09:30:00").put("item", "Fuel").put("quantity", "1")
                .put("item_cost", "212.75").put("item_value", "212.75").put("approvalStatus", "approved")));
    }

    @Test
    public void expenseReportTotalShowsItsCents() throws Exception {
        // Replaces the stub server's reply to the expense report request with the fixed report
        // above.
        server.route("POST", "agent/reports/expenses", r -> expenseReportWithCents());
        Activity objHome = login("office@dorrito.example", "office123");
        click(objHome, R.id.linear_layout_generate_reports);
        ListView objExpenses = rows(next(objHome), R.id.listview_expense_report, 2);
        // Row 1 holds the total here, just as the 1,000.00 total does in the first test.
        assertEquals("212.75 KES", text(objExpenses.getChildAt(1), R.id.txt_cost_expense_report));
    }

    @Test
    public void summaryReportKeepsTheCentsOfLargeTotals() throws Exception {
        // User 1's sales are the ones that, in the reconciliation test, appear under Olivia
        // Office, the office account used here.
        soldTicketWithCents(1);
        Activity objHome = login("office@dorrito.example", "office123");
        click(objHome, R.id.linear_layout_generate_reports);
        Activity objReports = next(objHome);
        // Waiting only on the prefix lets a value rounded to .88 reach the exact assertion below
        // and fail there with both texts, rather than end the wait without a match.
        idleUntil(() -> text(objReports.getWindow().getDecorView(), R.id.txt_ticket_sale_amount).startsWith("1,234,567."));
        assertEquals("1,234,567.89 KES", text(objReports.getWindow().getDecorView(), R.id.txt_ticket_sale_amount));
    }

    @Test
    public void dashboardChartsCountTheTickets() throws Exception {
        // Two tickets at 1500 give a Total entry of 2 on the chart, which counts tickets, and cash
        // of 3,000.00.
        soldTicket(1, 7, 1500);
        soldTicket(1, 8, 1500);
        Activity objHome = login("office@dorrito.example", "office123");
        click(objHome, R.id.linear_layout_dashboard);
        Activity objDashboard = next(objHome);
        PieChart objChart = objDashboard.findViewById(R.id.ticket_sales_pie_chart);
        // The chart starts with no entries; the wait ends once the loaded data has filled it.
        idleUntil(() -> !objChart.getData().getDataSet().getEntries().isEmpty());
        List<PieEntry> arrobjEntries = objChart.getData().getDataSet().getEntries();
        assertEquals("Total", arrobjEntries.get(0).getLabel());
        assertEquals(2, arrobjEntries.get(0).getValue(), 0);
        assertEquals("3,000.00 KES", text(objDashboard.getWindow().getDecorView(), R.id.txt_cash_amount));
    }

    @Test
    public void reconciliationReportsShowTheDaysSales() throws Exception {
        soldTicket(1, 7, 1500);
        // The reconciliation reports are opened with the director account.
        Activity objHome = login("director@dorrito.example", "director123");
        click(objHome, R.id.linear_layout_reconciliation);
        Activity objReconciliation = next(objHome);

        click(objReconciliation, R.id.btn_sales_summary);
        Activity objSummary = next(objReconciliation);
        // The sales summary filter is confirmed unchanged, so it reports its default selection.
        press(dialogWith(R.id.txt_search_spinner), DialogInterface.BUTTON_POSITIVE);
        RecyclerView objCities = objSummary.findViewById(R.id.recycler_view_sales_summary_report);
        // Exactly one city row is expected, since every sale seeded here is in Nairobi.
        idleUntil(() -> objCities.getAdapter() != null && objCities.getChildCount() == 1);
        assertEquals("Nairobi", text(objCities.getChildAt(0), R.id.txt_city_name));

        click(objReconciliation, R.id.btn_user_status_report);
        Activity objStatus = next(objReconciliation);
        // The user status filter is found by its substation field; only the city is picked before
        // confirming.
        Dialog objFilter = dialogWith(R.id.autocomplete_textview_substation);
        pickSuggestion(objFilter.findViewById(R.id.autocomplete_textview_city), "Nairobi");
        press(objFilter, DialogInterface.BUTTON_POSITIVE);
        RecyclerView objUsers = objStatus.findViewById(R.id.recycler_view_user_status_report);
        idleUntil(() -> objUsers.getAdapter() != null && objUsers.getChildCount() > 0);
        assertEquals("Olivia Office", text(objUsers.getChildAt(0), R.id.txt_user_name));
        // Only the start is compared, so text after the amount does not matter.
        assertTrue(text(objUsers.getChildAt(0), R.id.txt_cash_in_hand).startsWith("1,500.00"));

        click(objReconciliation, R.id.btn_vehicle_report);
        ListView objBuses = rows(next(objReconciliation), R.id.listview_vehicle_report, 1);
        assertEquals("KBX 101A", text(objBuses.getChildAt(0), R.id.txt_vehicle_number));
        // The cell shows the amount sold followed by the ticket count in parentheses.
        assertEquals("1,500.00 (1)", text(objBuses.getChildAt(0), R.id.txt_ticket_sales));

        // The branch status report: a main branch opens its sub-stations.
        click(objReconciliation, R.id.btn_branch_status_report);
        Activity objBranches = next(objReconciliation);
        assertTrue(objBranches instanceof BranchStatusActivity);
        RecyclerView objList = objBranches.findViewById(R.id.recycler_view_branch_status_report);
        idleUntil(() -> objList.getAdapter() != null && objList.getChildCount() > 0);
        View objNairobi = objList.getChildAt(0);
        assertEquals("Nairobi", text(objNairobi, R.id.txt_user_name));
        // Tapping the branch's name opens its sub-stations.
        tap(objNairobi.findViewById(R.id.txt_user_name));
        Activity objStations = next(objBranches);
        assertTrue(objStations instanceof BranchStatusSubStationActivity);
        RecyclerView objStationList = objStations.findViewById(R.id.recycler_view_branch_status_substation_report);
        // Nairobi is expected to have two sub-stations, the first shown with its time.
        idleUntil(() -> objStationList.getChildCount() == 2);
        assertEquals("Nairobi Bus Park (07:30 AM)", text(objStationList.getChildAt(0), R.id.txt_user_name));
    }

    /** The sales summary of a trip leaves out what another trip sold. */
    @Test
    public void salesSummaryOfATripLeavesOutOtherTrips() throws Exception {
        // The seeded sale is on trip 11, listed as NRB-MSA-0800 in the manifest test, so picking
        // NRB-MSA-2000 must leave the summary empty.
        soldTicket(1, 7, 1500);
        Activity objHome = login("director@dorrito.example", "director123");
        click(objHome, R.id.linear_layout_reconciliation);
        Activity objReconciliation = next(objHome);
        click(objReconciliation, R.id.btn_sales_summary);
        Activity objSummary = next(objReconciliation);
        Dialog objFilter = dialogWith(R.id.txt_search_spinner);
        tap(objFilter.findViewById(R.id.txt_search_spinner));
        pickInSearchDialog("NRB-MSA-2000");
        press(objFilter, DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> objSummary.findViewById(R.id.txt_no_data_sales_summary).getVisibility() == View.VISIBLE);
    }

    /** A day with nothing sold shows the no-data text; the to-date can't be picked before the from-date. */
    @Test
    public void reportsOfAnEmptyDayShowNoData() throws Exception {
        // A sale today makes the default report show its 2 rows, so the later no-data text comes
        // from the date filter and not from an empty server.
        soldTicket(1, 7, 1500);
        Activity objHome = login("office@dorrito.example", "office123");
        click(objHome, R.id.linear_layout_generate_reports);
        Activity objReports = next(objHome);
        rows(objReports, R.id.listview_sales_report, 2);
        click(objReports, R.id.btn_filter);
        Dialog objFilter = dialogWith(R.id.relative_layout_from_date);
        // A day two days back, on which nothing is seeded.
        LocalDate objDay = LocalDate.now().minusDays(2);
        tap(objFilter.findViewById(R.id.relative_layout_from_date));
        DatePickerDialog objFrom = (DatePickerDialog) ShadowDialog.getLatestDialog();
        objFrom.updateDate(objDay.getYear(), objDay.getMonthValue() - 1, objDay.getDayOfMonth());
        press(objFrom, DialogInterface.BUTTON_POSITIVE);
        tap(objFilter.findViewById(R.id.relative_layout_to_date));
        DatePickerDialog objTo = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The to-date picker's minimum, converted from epoch millis to a local date in the system
        // zone, must equal the chosen from-date.
        assertEquals(objDay.toEpochDay(), java.time.Instant.ofEpochMilli(objTo.getDatePicker().getMinDate()).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toEpochDay());
        // The to-date is set to the same day, the earliest one the picker allows.
        objTo.updateDate(objDay.getYear(), objDay.getMonthValue() - 1, objDay.getDayOfMonth());
        press(objTo, DialogInterface.BUTTON_POSITIVE);
        press(objFilter, DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> objReports.findViewById(R.id.txt_no_data_sale_report).getVisibility() == View.VISIBLE);
        assertEquals("No data found", text(objReports.getWindow().getDecorView(), R.id.txt_no_data_sale_report));
    }
}
