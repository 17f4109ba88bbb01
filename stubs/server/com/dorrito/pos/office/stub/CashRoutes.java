// Stand-in for the company's REST back end: bank deposits, cash forwarded between users, and the
// cash each user holds (computed from sales, expenses, deposits and accepted transfers).
package com.dorrito.pos.office.stub;

import static com.dorrito.pos.office.stub.StubServer.result;
import static com.dorrito.pos.office.stub.StubServer.user;
import static com.dorrito.pos.office.stub.TicketRoutes.list;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The banking and cash transfer paths. */
final class CashRoutes {

    private CashRoutes() {
    }

    /** Deposits (not rejected), transfers sent and received (accepted) of the user in the currency. */
    static JSONObject movements(StubServer s, int intUser, int intCurrency) throws JSONException {
        double dblBanked = 0, dblForwarded = 0, dblReceived = 0, dblPending = 0;
        for (JSONObject objDeposit : list(s.data.getJSONArray("deposits")))
            if (objDeposit.getInt("userId") == intUser && objDeposit.getInt("currencyId") == intCurrency && !objDeposit.getString("status").equals("rejected"))
                dblBanked += objDeposit.getDouble("amount");
        for (JSONObject objForward : list(s.data.getJSONArray("cashForwards"))) {
            if (objForward.optInt("currencyId") != intCurrency) continue;
            if (objForward.getInt("fromUserId") == intUser && objForward.getString("status").equals("accepted")) dblForwarded += objForward.getDouble("amount");
            if (objForward.getInt("fromUserId") == intUser && objForward.getString("status").equals("pending")) dblPending += objForward.getDouble("amount");
            if (objForward.getInt("toUserId") == intUser && objForward.getString("status").equals("accepted")) dblReceived += objForward.getDouble("amount");
        }
        return new JSONObject().put("banked", dblBanked).put("forwarded", dblForwarded).put("received", dblReceived).put("pending", dblPending);
    }

    /** Cash the user holds: cash sales, less expenses and deposits, less cash forwarded, plus cash received. */
    static double cashInHand(StubServer s, int intUser, int intCurrency) throws JSONException {
        double dblCash = 0;
        java.util.List<JSONObject> arrobjSales = ReportRoutes.tickets(s);
        arrobjSales.addAll(ReportRoutes.parcels(s));
        for (JSONObject objSale : arrobjSales)
            if (objSale.getInt("userId") == intUser && objSale.getInt("currencyId") == intCurrency && objSale.getString("method").equals("cash"))
                dblCash += objSale.getDouble("amount");
        for (JSONObject objExpense : ReportRoutes.expenses(s))
            if (objExpense.getInt("userId") == intUser && objExpense.getInt("currencyId") == intCurrency) dblCash -= objExpense.getDouble("amount");
        JSONObject objMoves = movements(s, intUser, intCurrency);
        return dblCash - objMoves.getDouble("banked") - objMoves.getDouble("forwarded") + objMoves.getDouble("received");
    }

    /** The commission the agent earned on confirmed sales in the currency (company rate). */
    static double commission(StubServer s, int intUser, int intCurrency) throws JSONException {
        double dblSales = 0;
        java.util.List<JSONObject> arrobjSales = ReportRoutes.tickets(s);
        arrobjSales.addAll(ReportRoutes.parcels(s));
        for (JSONObject objSale : arrobjSales)
            if (objSale.getInt("userId") == intUser && objSale.getInt("currencyId") == intCurrency) dblSales += objSale.getDouble("amount");
        return Math.round(dblSales * s.data.getJSONObject("company").getDouble("agentCommissionPercent")) / 100.0;
    }

    /** The commission still due: earned, less what was requested and not rejected. */
    static double commissionDue(StubServer s, int intUser, int intCurrency) throws JSONException {
        double dblDue = commission(s, intUser, intCurrency);
        for (JSONObject objRequest : list(s.data.getJSONArray("commissionRequests")))
            if (objRequest.getInt("userId") == intUser && objRequest.getInt("currencyId") == intCurrency && !objRequest.getString("status").equals("rejected"))
                dblDue -= objRequest.getDouble("amount");
        return dblDue;
    }

    static void register(final StubServer s) throws Exception {
        // Whom an agent asks for commission: the office staff.
        s.route("GET", "agent/reconciliationCashForward/getUserList", r -> {
            user(r);
            JSONArray arrobjUsers = new JSONArray();
            for (JSONObject objUser : list(s.data.getJSONArray("users")))
                if (!objUser.getString("designation").equals("agent") && !objUser.getString("designation").equals("conductor"))
                    arrobjUsers.put(new JSONObject().put("id", objUser.getInt("id")).put("name", objUser.getString("name")));
            return result(true, "").put("users", arrobjUsers);
        });

        s.route("POST", "agent/reconciliationCashForward/generateCommissionRequest", r -> {
            JSONObject objUser = user(r);
            int intCurrency = r.objBody.optInt("currencyId");
            double dblAmount;
            try {
                dblAmount = Double.parseDouble(r.objBody.optString("amount").trim());
            } catch (NumberFormatException e) {
                dblAmount = 0;
            }
            double dblDue = commissionDue(s, objUser.getInt("id"), intCurrency);
            String strRefusal = dblDue <= 0 ? "No commission is due" : dblAmount <= 0 ? "Enter a valid amount"
                    : dblAmount > dblDue + 0.005 ? "Only " + String.format("%,.2f", dblDue) + " commission is due" : null;
            if (strRefusal != null) return result(false, strRefusal).put("error", new JSONObject().put("amount", new JSONArray().put(strRefusal)));
            s.data.getJSONArray("commissionRequests").put(new JSONObject().put("id", s.next()).put("userId", objUser.getInt("id"))
                    .put("requestTo", r.objBody.optInt("requestTo")).put("amount", dblAmount).put("currencyId", intCurrency)
                    .put("status", "pending").put("requestDate", TicketRoutes.now()));
            return result(true, "Commission request saved");
        });

        s.route("POST", "agent/reconciliationCashForward/commissionRequestHistory", r -> {
            JSONObject objUser = user(r);
            int intCurrency = Integer.parseInt(r.mapParams.getOrDefault("currencyId", "0"));
            JSONArray arrobjRows = new JSONArray();
            for (JSONObject objRequest : list(s.data.getJSONArray("commissionRequests")))
                if (objRequest.getInt("userId") == objUser.getInt("id") && objRequest.getInt("currencyId") == intCurrency)
                    arrobjRows.put(new JSONObject().put("request_to", s.find("users", "id", objRequest.getInt("requestTo")).getString("name"))
                            .put("amount", String.format("%.2f", objRequest.getDouble("amount")) + " " + s.find("currencies", "id", intCurrency).getString("code"))
                            .put("request_date", objRequest.getString("requestDate")).put("status", objRequest.getString("status")));
            return result(true, "").put("commission_request_detail", arrobjRows);
        });

        s.route("GET", "agent/BankingDetails/GetBankList", r -> {
            user(r);
            JSONArray arrobjAccounts = new JSONArray();
            for (JSONObject objBank : list(s.data.getJSONArray("bankAccounts")))
                arrobjAccounts.put(new JSONObject().put("bankId", objBank.getInt("id")).put("accountNumber", objBank.getString("accountNumber"))
                        .put("bankName", objBank.getString("bankName")));
            return result(true, "").put("bankAccountList", arrobjAccounts);
        });

        s.route("POST", "agent/BankingDetails/SaveBankingAmount", r -> {
            JSONObject objUser = user(r), objBody = r.objBody;
            JSONObject objBank = s.find("bankAccounts", "id", objBody.optInt("bankAccount"));
            if (objBank == null) return result(false, "Please select the bank account");
            double dblAmount = Double.parseDouble(objBody.optString("amount", "0").isEmpty() ? "0" : objBody.getString("amount"));
            if (dblAmount <= 0) return result(false, "Enter valid transaction amount.");
            double dblCash = cashInHand(s, objUser.getInt("id"), objBody.getInt("currencyId")) - movements(s, objUser.getInt("id"), objBody.getInt("currencyId")).getDouble("pending");
            if (dblAmount > dblCash) return result(false, "The amount is more than your cash in hand (" + String.format("%.2f", dblCash) + ")");
            s.data.getJSONArray("deposits").put(new JSONObject(objBody.toString()).put("id", s.next()).put("userId", objUser.getInt("id"))
                    .put("bankId", objBank.getInt("id")).put("amount", dblAmount).put("status", "pending").put("createdDate", TicketRoutes.now()));
            return result(true, "Request saved successfully");
        });

        // The caller's own deposits; all of them for a user who approves deposits: the office's history
        // (BankHistoryAdapter) offers accept and reject to every office designation but the cashier.
        s.route("POST", "agent/BankingDetails/BankingHistory", r -> {
            JSONObject objMe = user(r);
            boolean boolApprover = !objMe.getString("designation").matches("cashier|agent|conductor");
            JSONArray arrobjRows = new JSONArray();
            for (JSONObject objDeposit : list(s.data.getJSONArray("deposits"))) {
                if (objDeposit.getInt("currencyId") != Integer.parseInt(r.mapParams.getOrDefault("currencyId", "0"))
                        || !boolApprover && objDeposit.getInt("userId") != objMe.getInt("id")) continue;
                JSONObject objBank = s.find("bankAccounts", "id", objDeposit.getInt("bankId"));
                JSONObject objBy = s.find("users", "id", objDeposit.getInt("userId")), objApprover = s.find("users", "id", objDeposit.optInt("approvedBy"));
                arrobjRows.put(new JSONObject().put("id", objDeposit.getInt("id")).put("approvalByUser", objApprover == null ? "" : objApprover.getString("name"))
                        .put("generatedBy", objBy.getString("name")).put("bankName", objBank.getString("bankName"))
                        .put("bankAccount", objBank.getString("accountNumber")).put("branchName", objDeposit.optString("branchName"))
                        .put("officeBranchName", objDeposit.optString("officeBranchName")).put("transactionId", objDeposit.optString("transactionId"))
                        .put("createdDate", objDeposit.getString("createdDate")).put("amount", String.valueOf(objDeposit.getDouble("amount")))
                        .put("bankedDate", objDeposit.optString("bankedDate")).put("currencyCode", s.find("currencies", "id", objDeposit.getInt("currencyId")).getString("code"))
                        .put("approvalStatus", objDeposit.getString("status")));
            }
            return result(true, "").put("bankingHistory", arrobjRows);
        });

        s.route("POST", "agent/BankingDetails/AcceptBankingAmount", r -> {
            JSONObject objUser = user(r);
            JSONObject objDeposit = s.find("deposits", "id", r.objBody.optInt("id"));
            if (objDeposit == null) return result(false, "Deposit not found");
            if (objDeposit.getInt("userId") == objUser.getInt("id")) return result(false, "You can not accept your own deposit");
            if (!objDeposit.getString("status").equals("pending")) return result(false, "The deposit is already " + objDeposit.getString("status"));
            objDeposit.put("status", r.objBody.getString("status")).put("approvedBy", objUser.getInt("id"));
            return result(true, "Deposit " + r.objBody.getString("status") + " successfully");
        });

        // The conductor's app asks the cash forward paths under offline/.
        for (String strBase : new String[]{"agent/reconciliationCashForward/", "offline/reconciliationCashForward/"}) registerForwards(s, strBase);

        s.route("POST", "agent/reconciliationCashForward/GetOutstandingCash", r -> {
            user(r);
            int intUser = r.objBody.optInt("userId"), intCurrency = r.objBody.optInt("currencyId");
            double dblPending = movements(s, intUser, intCurrency).getDouble("pending");
            return result(true, "").put("availableCash", String.valueOf(cashInHand(s, intUser, intCurrency) - dblPending))
                    .put("pendingCash", String.valueOf(dblPending));
        });
    }

    /** Forwarding cash: to whom, the request, its two histories and the receiver's answer. */
    private static void registerForwards(final StubServer s, final String strBase) throws Exception {
        // Everyone the caller can forward cash to: the other office staff.
        s.route("GET", strBase + "cashForwardTo", r -> {
            JSONObject objMe = user(r);
            JSONArray arrobjUsers = new JSONArray();
            for (JSONObject objUser : list(s.data.getJSONArray("users")))
                if (objUser != objMe && !objUser.getString("designation").equals("agent"))
                    arrobjUsers.put(new JSONObject().put("id", objUser.getInt("id")).put("name", objUser.getString("name")));
            return result(true, "").put("forwardTo", arrobjUsers);
        });

        s.route("POST", strBase + "saveCashForwardRequest", r -> {
            JSONObject objUser = user(r);
            int intFrom = r.mapParams.getOrDefault("requestSentFrom", "").isEmpty() ? objUser.getInt("id") : Integer.parseInt(r.mapParams.get("requestSentFrom"));
            int intCurrency = Integer.parseInt(r.mapParams.get("currencyId"));
            double dblAmount;
            try {
                dblAmount = Double.parseDouble(r.mapParams.getOrDefault("amount", "").trim());
            } catch (NumberFormatException e) {
                dblAmount = 0;
            }
            double dblAvailable = cashInHand(s, intFrom, intCurrency) - movements(s, intFrom, intCurrency).getDouble("pending");
            String strRefusal = dblAmount <= 0 ? "Enter a valid amount" : dblAmount > dblAvailable
                    ? "Amount is more than the " + String.format("%,.2f", dblAvailable) + " that can be forwarded" : null;
            if (strRefusal != null)
                return result(false, strRefusal).put("error", new JSONObject().put("amount", new JSONArray().put(strRefusal)));
            s.data.getJSONArray("cashForwards").put(new JSONObject().put("id", s.next()).put("fromUserId", intFrom)
                    .put("toUserId", Integer.parseInt(r.mapParams.get("requestSentTo"))).put("amount", dblAmount).put("currencyId", intCurrency)
                    .put("status", "pending").put("date", r.mapParams.get("cashForwardDate")).put("comment", r.mapParams.getOrDefault("cashForwardComment", "")));
            return result(true, "Cash forward request saved");
        });

        StubServer.Handler objHistory = r -> {
            JSONObject objMe = user(r);
            boolean boolReceived = r.strPath.endsWith("cashReceivedHistory");
            JSONArray arrobjRows = new JSONArray();
            for (JSONObject objForward : list(s.data.getJSONArray("cashForwards"))) {
                if (objForward.optInt("currencyId") != Integer.parseInt(r.mapParams.getOrDefault("currencyId", "0"))
                        || objForward.getInt(boolReceived ? "toUserId" : "fromUserId") != objMe.getInt("id")) continue;
                JSONObject objOther = s.find("users", "id", objForward.getInt(boolReceived ? "fromUserId" : "toUserId"));
                arrobjRows.put(new JSONObject().put("id", objForward.getInt("id")).put("forwardedTo", objOther.getString("name"))
                        .put("amount", String.valueOf(objForward.getDouble("amount"))).put("date", objForward.getString("date"))
                        .put("status", objForward.getString("status")));
            }
            return result(true, "").put("history", arrobjRows);
        };
        s.route("POST", strBase + "cashForwardHistory", objHistory);
        s.route("POST", strBase + "cashReceivedHistory", objHistory);

        s.route("POST", strBase + "cashForwardAction", r -> {
            JSONObject objMe = user(r);
            JSONObject objForward = s.find("cashForwards", "id", r.objBody.optInt("id"));
            if (objForward == null || objForward.getInt("toUserId") != objMe.getInt("id")) return result(false, "Transfer not found");
            if (!objForward.getString("status").equals("pending")) return result(false, "The transfer is already " + objForward.getString("status"));
            objForward.put("status", r.objBody.getString("status")).put("actedAt", TicketRoutes.now());
            return result(true, "Cash " + r.objBody.getString("status") + " successfully");
        });
    }
}
