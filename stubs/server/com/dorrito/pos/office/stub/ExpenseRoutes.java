// Stand-in for the company's REST back end: expense types, suppliers, trip and office expenses,
// their history and their approval.
package com.dorrito.pos.office.stub;

import static com.dorrito.pos.office.stub.StubServer.result;
import static com.dorrito.pos.office.stub.StubServer.user;
import static com.dorrito.pos.office.stub.TicketRoutes.list;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** The expense paths: the lists an expense picks from, saving it, listing and approving it. */
final class ExpenseRoutes {

    private ExpenseRoutes() {
    }

    static void register(final StubServer s) throws Exception {
        // The conductor's app asks the same under offline/.
        for (String strBase : new String[]{"agent/expenses/", "offline/expenses/"}) register(s, strBase);

        s.route("POST", "agent/expenses/ExpensesHistory", r -> {
            user(r);
            LocalDate objStart = LocalDate.parse(r.objBody.getString("start")), objEnd = LocalDate.parse(r.objBody.getString("end"));
            JSONArray arrobjRows = new JSONArray();
            for (JSONObject objExpense : list(s.data.getJSONArray("expenses"))) {
                LocalDate objDate = LocalDate.parse(objExpense.getString("date"));
                JSONObject objFor = s.find("users", "id", objExpense.getInt("userId"));
                boolean boolPos = objFor != null && objFor.getString("designation").equals("conductor");
                if (objExpense.getBoolean("office") != r.objBody.optBoolean("office") || objDate.isBefore(objStart) || objDate.isAfter(objEnd)
                        || r.objBody.optString("user_type").equalsIgnoreCase("Web") && boolPos || r.objBody.optString("user_type").equalsIgnoreCase("POS") && !boolPos
                        || !r.objBody.optString("user_id").isEmpty() && !r.objBody.optString("user_id").equals(String.valueOf(objExpense.getInt("userId")))
                        || !r.objBody.optString("supplier_id").isEmpty() && !r.objBody.optString("supplier_id").equals(String.valueOf(objExpense.getInt("supplierId"))))
                    continue;
                arrobjRows.put(new JSONObject().put("id", objExpense.getInt("id")).put("name", objFor == null ? "" : objFor.getString("name"))
                        .put("title", s.find("expenseTypes", "id", objExpense.getInt("typeId")).getString("name"))
                        .put("item_cost", objExpense.getString("itemCost")).put("amount", String.valueOf(objExpense.getDouble("amount")))
                        .put("currency_code", s.find("currencies", "id", objExpense.getInt("currencyId")).getString("code"))
                        .put("quantity", objExpense.getInt("quantity")).put("description", objExpense.getString("description"))
                        .put("date", objExpense.getString("date")).put("approvalStatus", objExpense.getString("approvalStatus")));
            }
            return new JSONObject().put("expense", arrobjRows);
        });

        s.route("POST", "agent/expenses/ApproveExpense", r -> {
            JSONObject objUser = user(r);
            boolean boolAllowed = false;
            for (JSONObject objPermission : list(objUser.getJSONArray("permissions")))
                boolAllowed |= objPermission.getString("permissionName").equals("approveExpense") && objPermission.getInt("value") > 0;
            if (!boolAllowed) return result(false, "You are not allowed to approve expenses");
            JSONObject objExpense = s.find("expenses", "id", r.objBody.optInt("id"));
            if (objExpense == null) return result(false, "Expense not found");
            if (!objExpense.getString("approvalStatus").equals("pending")) return result(false, "The expense is already " + objExpense.getString("approvalStatus"));
            String strStatus = r.objBody.optString("status");
            if (!strStatus.equals("approved") && !strStatus.equals("rejected")) return result(false, "Unknown status");
            objExpense.put("approvalStatus", strStatus).put("approvedBy", objUser.getInt("id")).put("approvedAt", TicketRoutes.now());
            return result(true, "Expense " + strStatus + " successfully");
        });
    }

    /** The lists an expense picks from and saving it, under one path prefix. */
    private static void register(final StubServer s, final String strBase) throws Exception {
        s.route("GET", strBase + "getExternalExpenses", r -> {
            user(r);
            JSONArray arrobjTypes = new JSONArray();
            for (JSONObject objType : list(s.data.getJSONArray("expenseTypes")))
                arrobjTypes.put(new JSONObject().put("titleId", String.valueOf(objType.getInt("id"))).put("value", objType.getString("name")));
            return arrobjTypes;
        });

        s.route("POST", strBase + "addExternalExpensesType", r -> {
            user(r);
            String strType = r.mapParams.getOrDefault("type", "").trim();
            if (strType.isEmpty()) return new JSONObject().put("message", "Fail: enter the expense type");
            if (s.find("expenseTypes", "name", strType) != null) return new JSONObject().put("message", "Fail: " + strType + " already exists");
            s.data.getJSONArray("expenseTypes").put(new JSONObject().put("id", s.next()).put("name", strType));
            return new JSONObject().put("message", "Expense type added successfully");
        });

        s.route("GET", strBase + "getTripList", r -> {
            user(r);
            JSONArray arrobjTrips = new JSONArray();
            for (JSONObject objTrip : list(s.data.getJSONArray("trips")))
                arrobjTrips.put(new JSONObject().put("id", String.valueOf(objTrip.getInt("id"))).put("tripCode", objTrip.getString("code"))
                        .put("busMasterId", String.valueOf(objTrip.getInt("busId"))));
            return arrobjTrips;
        });

        s.route("GET", strBase + "getAllBus", r -> {
            user(r);
            JSONArray arrobjBuses = new JSONArray();
            for (JSONObject objBus : list(s.data.getJSONArray("buses")))
                arrobjBuses.put(new JSONObject().put("id", String.valueOf(objBus.getInt("id"))).put("registerNo", objBus.getString("reg_no")));
            return arrobjBuses;
        });

        s.route("GET", strBase + "GetSupplier", r -> {
            user(r);
            JSONArray arrobjSuppliers = new JSONArray();
            for (JSONObject objSupplier : list(s.data.getJSONArray("suppliers")))
                arrobjSuppliers.put(new JSONObject().put("id", String.valueOf(objSupplier.getInt("id"))).put("name", objSupplier.getString("name")));
            return arrobjSuppliers;
        });

        s.route("POST", strBase + "saveExpenses", r -> {
            JSONObject objUser = user(r), objBody = r.objBody;
            JSONObject objType = s.find("expenseTypes", "id", objBody.optString("title"));
            if (objType == null) return new JSONObject().put("message", "Please select the expense type");
            double dblAmount = Double.parseDouble(objBody.optString("amount", "0"));
            if (dblAmount <= 0) return new JSONObject().put("message", "Enter a valid amount");
            if (s.find("currencies", "id", objBody.optInt("currencyId")) == null) return new JSONObject().put("message", "Please select the currency");
            boolean boolVehicle = !objBody.optString("busId").isEmpty() && !objBody.optString("busId").equals("0");
            s.data.getJSONArray("expenses").put(new JSONObject().put("id", s.next()).put("typeId", objType.getInt("id"))
                    .put("date", LocalDate.parse(objBody.getString("date"), DateTimeFormatter.ofPattern("dd-MM-yyyy")).toString())
                    .put("tripId", objBody.optString("trip_id")).put("busId", objBody.optString("busId"))
                    .put("currencyId", objBody.getInt("currencyId")).put("description", objBody.optString("description").trim())
                    .put("itemCost", objBody.optString("item_cost")).put("quantity", (int) Double.parseDouble(objBody.optString("quantity", "1")))
                    .put("amount", dblAmount).put("supplierId", objBody.optInt("supplier_id")).put("invoiceNo", objBody.optString("invoice_no"))
                    // An office expense on a vehicle is listed with the external (vehicle) expenses.
                    .put("office", objBody.optBoolean("office") && !boolVehicle)
                    .put("userId", objBody.optBoolean("office") ? objBody.optInt("user_id") : objUser.getInt("id"))
                    .put("createdBy", objUser.getInt("id")).put("createdAt", TicketRoutes.now()).put("approvalStatus", "pending"));
            return new JSONObject().put("message", "Expense saved successfully");
        });
    }
}
