// Stand-in for the company's REST back end: sales, parcel, expense and cash reports, the report
// dashboard and the reconciliation reports, all totalled from what the app stored.
package com.dorrito.pos.office.stub;

import static com.dorrito.pos.office.stub.StubServer.user;
import static com.dorrito.pos.office.stub.TicketRoutes.list;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The report paths. A sale is a confirmed ticket or parcel; its date is the day it was sold. */
final class ReportRoutes {

    private ReportRoutes() {
    }

    /** One sold ticket or parcel, flattened for the reports. */
    private static JSONObject sale(String strDate, String strTime, String strNumber, double dblAmount, JSONObject objFrom) throws JSONException {
        return new JSONObject().put("date", strDate).put("time", strTime).put("number", strNumber).put("amount", dblAmount)
                .put("method", objFrom.optString("paymentMethod").toLowerCase()).put("userId", objFrom.getInt("userId"))
                .put("currencyId", objFrom.getInt("currencyId"));
    }

    /** The confirmed tickets that are not cancelled. */
    static List<JSONObject> tickets(StubServer s) throws JSONException {
        List<JSONObject> arrobjSales = new ArrayList<>();
        for (JSONObject objBooking : list(s.data.getJSONArray("bookings"))) {
            if (!objBooking.has("tickets") || !objBooking.getString("status").equals("confirmed")) continue;
            for (JSONObject objTicket : PassengerRoutes.tickets(objBooking))
                arrobjSales.add(sale(objBooking.getString("bookedAt").split(" ")[0], objBooking.getString("bookedAt").split(" ")[1],
                        objTicket.getString("userTicketNo"), objTicket.getDouble("price"), objBooking)
                        .put("tripId", objBooking.getInt("tripId")).put("pointId", objBooking.optInt("boardingPointId")));
        }
        return arrobjSales;
    }

    /** The confirmed parcels. */
    static List<JSONObject> parcels(StubServer s) throws JSONException {
        List<JSONObject> arrobjSales = new ArrayList<>();
        for (JSONObject objParcel : list(s.data.getJSONArray("parcels"))) {
            if (!objParcel.getString("status").equals("confirmed")) continue;
            int intQuantity = 0;
            for (JSONObject objItem : list(objParcel.getJSONArray("items"))) intQuantity += objItem.optInt("itemWeight", 1);
            arrobjSales.add(sale(objParcel.getString("bookingDate"), objParcel.getString("bookedAt").split(" ")[1], objParcel.getString("bookingId"),
                    objParcel.getDouble("total"), objParcel).put("quantity", intQuantity).put("pointId", objParcel.getInt("pickupLocationId"))
                    .put("discount", Double.parseDouble(objParcel.optString("discount", "0"))).put("items", objParcel.getJSONArray("items")));
        }
        return arrobjSales;
    }

    /** Expenses that are not rejected, with the user they are for. */
    static List<JSONObject> expenses(StubServer s) throws JSONException {
        List<JSONObject> arrobjExpenses = new ArrayList<>();
        for (JSONObject objExpense : list(s.data.getJSONArray("expenses")))
            if (!objExpense.getString("approvalStatus").equals("rejected")) arrobjExpenses.add(objExpense);
        return arrobjExpenses;
    }

    /**
     * Whether a row of a user on a date passes the request's filters: the dates (start/end or
     * startDate/endDate), the currency, the user type and user, and the city of the user.
     */
    static boolean passes(StubServer s, JSONObject objFilter, String strDate, int intUserId, int intCurrencyId) throws JSONException {
        LocalDate objDate = LocalDate.parse(strDate);
        String strStart = objFilter.optString("start", objFilter.optString("startDate")), strEnd = objFilter.optString("end", objFilter.optString("endDate", strStart));
        if (!strStart.isEmpty() && (objDate.isBefore(LocalDate.parse(strStart)) || objDate.isAfter(LocalDate.parse(strEnd)))) return false;
        if (objFilter.has("currencyId") && objFilter.getInt("currencyId") != intCurrencyId) return false;
        JSONObject objUser = s.find("users", "id", intUserId);
        boolean boolPos = objUser != null && objUser.getString("designation").equals("conductor");
        String strType = objFilter.optString("userType", objFilter.optString("user_type"));
        if (strType.equalsIgnoreCase("web") && boolPos || strType.equalsIgnoreCase("pos") && !boolPos) return false;
        String strUserId = objFilter.optString("userId", objFilter.optString("user_id"));
        if (!strUserId.isEmpty() && !strUserId.equals("0") && !strUserId.equals(String.valueOf(intUserId))) return false;
        String strCity = objFilter.optString("cityId");
        return strCity.isEmpty() || objUser != null && strCity.equals(String.valueOf(objUser.getInt("cityId")));
    }

    private static double sum(List<JSONObject> arrobjRows, String strKey) throws JSONException {
        double dblSum = 0;
        for (JSONObject objRow : arrobjRows) dblSum += objRow.getDouble(strKey);
        return dblSum;
    }

    private static List<JSONObject> filter(StubServer s, List<JSONObject> arrobjRows, JSONObject objFilter) throws JSONException {
        List<JSONObject> arrobjKept = new ArrayList<>();
        for (JSONObject objRow : arrobjRows)
            if (passes(s, objFilter, objRow.getString("date"), objRow.getInt("userId"), objRow.getInt("currencyId"))) arrobjKept.add(objRow);
        return arrobjKept;
    }

    private static boolean mobile(JSONObject objSale) {
        return objSale.optString("method").equals("mpesa") || objSale.optString("method").equals("payment gateway");
    }

    /** Figures of a set of sales and expenses, by how they were paid. */
    static JSONObject figures(List<JSONObject> arrobjTickets, List<JSONObject> arrobjParcels, List<JSONObject> arrobjExpenses) throws JSONException {
        double dblMobile = 0, dblPdq = 0, dblCorporate = 0, dblCash = 0, dblFoc = 0;
        List<JSONObject> arrobjAll = new ArrayList<>(arrobjTickets);
        arrobjAll.addAll(arrobjParcels);
        for (JSONObject objSale : arrobjAll) {
            double dblAmount = objSale.getDouble("amount");
            String strMethod = objSale.getString("method");
            if (mobile(objSale)) dblMobile += dblAmount;
            else if (strMethod.equals("pdq")) dblPdq += dblAmount;
            else if (strMethod.equals("corporate")) dblCorporate += dblAmount;
            else if (strMethod.equals("foc")) dblFoc += dblAmount;
            else dblCash += dblAmount;
        }
        return new JSONObject().put("tickets", sum(arrobjTickets, "amount")).put("parcels", sum(arrobjParcels, "amount"))
                .put("ticketCount", arrobjTickets.size()).put("parcelCount", arrobjParcels.size()).put("expenses", sum(arrobjExpenses, "amount"))
                .put("mobile", dblMobile).put("pdq", dblPdq).put("corporate", dblCorporate).put("cash", dblCash).put("foc", dblFoc);
    }

    private static String money(double dblAmount) {
        return String.valueOf(Math.round(dblAmount * 100) / 100.0);
    }

    static void register(final StubServer s) throws Exception {
        s.route("POST", "agent/reports/ticketSales", r -> new JSONObject().put("data", ticketReport(filter(s, tickets(s), own(user(r), r.objBody)))));
        s.route("POST", "agent/reports/ConsgimentSales", r -> parcelReport(filter(s, parcels(s), own(user(r), r.objBody))));
        s.route("POST", "agent/reports/expenses", r -> {
            user(r);
            return expenseReport(s, expensesOf(s, r.objBody));
        });

        // The conductor's reports: its own sales and expenses of its assigned trip.
        s.route("POST", "offline/reports/ticketSales", r -> ticketReport(ofTrip(s, tickets(s), user(r), r.objBody))
                .put("outstandingCash", (int) Math.round(CashRoutes.cashInHand(s, user(r).getInt("id"), r.objBody.getInt("currencyId")))));
        s.route("POST", "offline/reports/ConsgimentSales", r -> parcelReport(ofTrip(s, parcels(s), user(r), r.objBody)));
        s.route("POST", "offline/reports/expenses", r -> expenseReport(s, ofTrip(s, expenses(s), user(r), r.objBody)));
        s.route("POST", "offline/reports/summary", r -> {
            JSONObject objUser = user(r);
            JSONObject objFigures = figures(ofTrip(s, tickets(s), objUser, r.objBody), ofTrip(s, parcels(s), objUser, r.objBody), ofTrip(s, expenses(s), objUser, r.objBody));
            return new JSONObject().put("isSuccess", true).put("summary", new JSONObject().put("ticket_sale", money(objFigures.getDouble("tickets")))
                    .put("consignment", money(objFigures.getDouble("parcels"))).put("expenses", money(objFigures.getDouble("expenses"))))
                    .put("cash_in_hand", money(CashRoutes.cashInHand(s, objUser.getInt("id"), r.objBody.getInt("currencyId"))));
        });

        s.route("POST", "agent/reports/agentSummary", r -> {
            JSONObject objUser = user(r), objFilter = new JSONObject(r.objBody.toString());
            // Without a user picked, the summary is the caller's own.
            if (objFilter.optString("userId").isEmpty()) objFilter.put("userId", String.valueOf(objUser.getInt("id")));
            List<JSONObject> arrobjExpenses = new ArrayList<>();
            for (JSONObject objExpense : expenses(s))
                if (passes(s, objFilter, objExpense.getString("date"), objExpense.getInt("userId"), objExpense.getInt("currencyId"))) arrobjExpenses.add(objExpense);
            JSONObject objFigures = figures(filter(s, tickets(s), objFilter), filter(s, parcels(s), objFilter), arrobjExpenses);
            int intUser = Integer.parseInt(objFilter.getString("userId"));
            double dblCash = CashRoutes.cashInHand(s, intUser, r.objBody.getInt("currencyId"));
            double dblSales = objFigures.getDouble("tickets") + objFigures.getDouble("parcels");
            // The office summary reads "summary"; the agent's reads "data": sales, commission earned, cash.
            return new JSONObject().put("isSuccess", true).put("summary", new JSONObject().put("ticket_sale", money(objFigures.getDouble("tickets")))
                    .put("consignment", money(objFigures.getDouble("parcels"))).put("expenses", money(objFigures.getDouble("expenses"))))
                    .put("cash_in_hand", money(dblCash)).put("outstandingCash", money(dblCash))
                    .put("data", new JSONObject().put("outstandingCollectedAmount", money(dblSales))
                            .put("commissionCollectedAmount", money(CashRoutes.commission(s, intUser, r.objBody.getInt("currencyId"))))
                            .put("totalCashInHand", money(dblCash)));
        });

        s.route("GET", "agent/Reports/getCityRegion", r -> {
            user(r);
            JSONArray arrobjCities = new JSONArray();
            for (JSONObject objCity : list(s.data.getJSONArray("cities")))
                arrobjCities.put(new JSONObject().put("id", objCity.getInt("id")).put("name", objCity.getString("name")));
            return new JSONObject().put("regionList", new JSONArray()).put("cityList", arrobjCities);
        });

        s.route("POST", "agent/Reports/GetAllCount", r -> {
            user(r);
            int intBooked = 0, intCancelled = 0, intReserved = 0;
            for (JSONObject objBooking : list(s.data.getJSONArray("bookings"))) {
                JSONArray arrobjTickets = objBooking.optJSONArray("tickets");
                if (arrobjTickets == null || !passes(s, r.objBody, objBooking.getString("bookedAt").split(" ")[0], objBooking.getInt("userId"), objBooking.getInt("currencyId")))
                    continue;
                for (JSONObject objTicket : list(arrobjTickets)) {
                    if (objTicket.optBoolean("cancelled")) intCancelled++;
                    else if (objBooking.getString("status").equals("pending")) intReserved++;
                    else intBooked++;
                }
            }
            int intParcels = 0, intCollected = 0, intDispatched = 0;
            List<JSONObject> arrobjParcels = filter(s, parcels(s), r.objBody);
            for (JSONObject objParcel : arrobjParcels) {
                intParcels++;
                boolean boolCollected = true, boolDispatched = false;
                for (JSONObject objItem : list(objParcel.getJSONArray("items"))) {
                    boolCollected &= objItem.getString("status").equals("collected");
                    boolDispatched |= !objItem.getString("status").equals("inProcess");
                }
                if (boolCollected) intCollected++;
                else if (boolDispatched) intDispatched++;
            }
            JSONObject objFigures = figures(filter(s, tickets(s), r.objBody), arrobjParcels, new ArrayList<>());
            return new JSONObject().put("ticketData", new JSONObject().put("totalTicketBooking", intBooked).put("totalTicketCancelled", intCancelled)
                    .put("totalTicketReservation", intReserved))
                    .put("parcelData", new JSONObject().put("totalParcel", intParcels).put("totalParcelCollected", intCollected)
                            .put("totalParcelDispatched", intDispatched).put("totalParcelDelivered", intCollected).put("totalParcelCancelled", 0))
                    .put("reconcilation", new JSONObject().put("totalFoc", money(objFigures.getDouble("foc"))).put("totalDiscount", money(sum(arrobjParcels, "discount")))
                            .put("totalCash", money(objFigures.getDouble("cash"))).put("totalMpesa", money(objFigures.getDouble("mobile")))
                            .put("totalCorporate", money(objFigures.getDouble("corporate"))).put("totalCod", "0"));
        });

        s.route("POST", "agent/trips/GetStation", r -> {
            user(r);
            JSONArray arrobjStations = new JSONArray();
            JSONObject objCity = s.find("cities", "id", r.objBody.optString("cityId"));
            for (int i = 0; objCity != null && i < objCity.getJSONArray("boardingPoints").length(); i++) {
                JSONObject objPoint = objCity.getJSONArray("boardingPoints").getJSONObject(i);
                arrobjStations.put(new JSONObject().put("id", objPoint.getInt("id")).put("name", objPoint.getString("name")));
            }
            return arrobjStations;
        });

        // Per city of the sellers, from office or agent users as the request asks.
        s.route("POST", "agent/Reports/SaleSummary", r -> {
            user(r);
            JSONArray arrobjRows = new JSONArray();
            for (JSONObject objCity : list(s.data.getJSONArray("cities"))) {
                JSONObject objFilter = new JSONObject(r.objBody.toString()).put("cityId", String.valueOf(objCity.getInt("id")));
                if (!r.objBody.optString("cityId").isEmpty() && !r.objBody.getString("cityId").equals(objFilter.getString("cityId"))) continue;
                List<JSONObject> arrobjTickets = sourced(s, filter(s, tickets(s), objFilter), r.objBody);
                // A trip asked keeps only that trip's tickets.
                if (!r.objBody.optString("tripId").isEmpty()) arrobjTickets.removeIf(objSale -> !objSale.optString("tripId").equals(r.objBody.optString("tripId")));
                JSONObject objFigures = figures(arrobjTickets, sourced(s, filter(s, parcels(s), objFilter), r.objBody), expensesOf(s, objFilter));
                if (objFigures.getInt("ticketCount") + objFigures.getInt("parcelCount") == 0 && objFigures.getDouble("expenses") == 0) continue;
                double dblSales = objFigures.getDouble("tickets") + objFigures.getDouble("parcels");
                arrobjRows.put(new JSONObject().put("cityName", objCity.getString("name")).put("ticketSales", money(objFigures.getDouble("tickets")))
                        .put("parcelSales", money(objFigures.getDouble("parcels"))).put("mpesaSales", money(objFigures.getDouble("mobile")))
                        .put("expense", money(objFigures.getDouble("expenses"))).put("totalOut", money(dblSales - objFigures.getDouble("expenses"))));
            }
            return new JSONObject().put("data", arrobjRows);
        });

        // Per user of the city: what each sold, spent, moved and holds.
        s.route("POST", "agent/Reports/UserStatus", r -> {
            user(r);
            JSONArray arrobjRows = new JSONArray();
            for (JSONObject objUser : list(s.data.getJSONArray("users"))) {
                JSONObject objFilter = new JSONObject(r.objBody.toString());
                if (!passes(s, objFilter, objFilter.getString("start"), objUser.getInt("id"), objFilter.getInt("currencyId"))) continue;
                objFilter.put("userId", String.valueOf(objUser.getInt("id")));
                JSONObject objFigures = figures(filter(s, tickets(s), objFilter), filter(s, parcels(s), objFilter), expensesOf(s, objFilter));
                JSONObject objCash = CashRoutes.movements(s, objUser.getInt("id"), objFilter.getInt("currencyId"));
                double dblSales = objFigures.getDouble("tickets") + objFigures.getDouble("parcels");
                arrobjRows.put(new JSONObject().put("username", objUser.getString("name")).put("ticketsale", money(objFigures.getDouble("tickets")))
                        .put("parcelsale", money(objFigures.getDouble("parcels"))).put("upgradeAmount", "0").put("totalsale", money(dblSales))
                        .put("expense", money(objFigures.getDouble("expenses"))).put("mpesa", money(objFigures.getDouble("mobile")))
                        .put("pdq", money(objFigures.getDouble("pdq"))).put("corporate", money(objFigures.getDouble("corporate")))
                        .put("forwardedacsh", money(objCash.getDouble("forwarded"))).put("receivedcash", money(objCash.getDouble("received")))
                        .put("expectedbanking", money(CashRoutes.cashInHand(s, objUser.getInt("id"), objFilter.getInt("currencyId")) + objCash.getDouble("banked")))
                        .put("banked", money(objCash.getDouble("banked")))
                        .put("outstanding", money(CashRoutes.cashInHand(s, objUser.getInt("id"), objFilter.getInt("currencyId"))))
                        .put("ticketcount", objFigures.getInt("ticketCount")).put("parcelcount", objFigures.getInt("parcelCount")));
            }
            return new JSONObject().put("data", arrobjRows);
        });

        s.route("GET", "agent/Reports/GetBuses", r -> {
            user(r);
            JSONArray arrobjBuses = new JSONArray();
            for (JSONObject objBus : list(s.data.getJSONArray("buses")))
                arrobjBuses.put(new JSONObject().put("id", objBus.getInt("id")).put("name", objBus.getString("reg_no")));
            return new JSONObject().put("busList", arrobjBuses);
        });

        // What each bus's trips of the day took: the tickets sold on them, and the parcels loaded on them.
        s.route("POST", "agent/Reports/vehicleCollection", r -> {
            user(r);
            JSONArray arrobjRows = new JSONArray();
            for (JSONObject objBus : list(s.data.getJSONArray("buses"))) {
                if (!r.objBody.optString("busRegNo").isEmpty() && !r.objBody.getString("busRegNo").equals(String.valueOf(objBus.getInt("id")))) continue;
                int intTickets = 0, intParcels = 0;
                double dblTickets = 0, dblParcels = 0;
                for (JSONObject objTrip : TicketRoutes.tripsOn(s, r.objBody.getString("startDate"))) {
                    if (objTrip.getInt("busId") != objBus.getInt("id")) continue;
                    for (JSONObject objSale : tickets(s))
                        if (objSale.getInt("tripId") == objTrip.getInt("id") && objSale.getInt("currencyId") == r.objBody.getInt("currencyId")) {
                            intTickets++;
                            dblTickets += objSale.getDouble("amount");
                        }
                    for (JSONObject objSale : parcels(s)) {
                        boolean boolOnTrip = false;
                        for (JSONObject objItem : list(objSale.getJSONArray("items")))
                            boolOnTrip |= "trip".equals(objItem.optString("dispatchedType")) && String.valueOf(objTrip.getInt("id")).equals(objItem.optString("dispatchedId"));
                        if (boolOnTrip && objSale.getInt("currencyId") == r.objBody.getInt("currencyId")) {
                            intParcels++;
                            dblParcels += objSale.getDouble("amount");
                        }
                    }
                }
                if (intTickets + intParcels > 0)
                    arrobjRows.put(new JSONObject().put("busRegNo", objBus.getString("reg_no")).put("totalTicket", String.valueOf(intTickets))
                            .put("totalSale", money(dblTickets)).put("totalParcel", String.valueOf(intParcels)).put("parcelSales", money(dblParcels)));
            }
            return new JSONObject().put("vehicleCollections", arrobjRows);
        });

        // Per city (the main branch) and per boarding point in it (its sub-stations).
        s.route("POST", "agent/Reports/BranchStatus", r -> {
            user(r);
            JSONArray arrobjBranches = new JSONArray();
            for (JSONObject objCity : list(s.data.getJSONArray("cities"))) {
                JSONObject objFilter = new JSONObject(r.objBody.toString()).put("cityId", String.valueOf(objCity.getInt("id")));
                List<JSONObject> arrobjTickets = filter(s, tickets(s), objFilter), arrobjParcels = filter(s, parcels(s), objFilter);
                JSONObject objBranch = branch(objCity.getInt("id"), objCity.getString("name"), figures(arrobjTickets, arrobjParcels, expensesOf(s, objFilter)));
                JSONArray arrobjStations = new JSONArray();
                for (JSONObject objPoint : list(objCity.getJSONArray("boardingPoints"))) {
                    List<JSONObject> arrobjPointTickets = new ArrayList<>(), arrobjPointParcels = new ArrayList<>();
                    for (JSONObject objSale : arrobjTickets) if (objSale.getInt("pointId") == objPoint.getInt("id")) arrobjPointTickets.add(objSale);
                    for (JSONObject objSale : arrobjParcels) if (objSale.getInt("pointId") == objPoint.getInt("id")) arrobjPointParcels.add(objSale);
                    arrobjStations.put(branch(objPoint.getInt("id"), objPoint.getString("name"), figures(arrobjPointTickets, arrobjPointParcels, new ArrayList<>()))
                            .put("subStations", new JSONArray()));
                }
                arrobjBranches.put(objBranch.put("subStations", arrobjStations));
            }
            return new JSONObject().put("data", arrobjBranches);
        });
    }

    private static JSONObject branch(int intId, String strName, JSONObject objFigures) throws JSONException {
        double dblSales = objFigures.getDouble("tickets") + objFigures.getDouble("parcels");
        double dblNet = dblSales - objFigures.getDouble("expenses") - objFigures.getDouble("mobile") - objFigures.getDouble("pdq") - objFigures.getDouble("corporate");
        return new JSONObject().put("id", intId).put("branchName", strName).put("ticketSales", money(objFigures.getDouble("tickets")))
                .put("ticketCount", objFigures.getInt("ticketCount")).put("parcelSales", money(objFigures.getDouble("parcels")))
                .put("parcelCount", objFigures.getInt("parcelCount")).put("totalSales", money(dblSales)).put("expenses", money(objFigures.getDouble("expenses")))
                .put("mpesa", money(objFigures.getDouble("mobile"))).put("pdq", money(objFigures.getDouble("pdq")))
                .put("corporate", money(objFigures.getDouble("corporate"))).put("netCollection", money(dblNet)).put("outstanding", money(dblNet));
    }

    /** Sales of office or agent users, as the request's booking source asks. */
    private static List<JSONObject> sourced(StubServer s, List<JSONObject> arrobjSales, JSONObject objFilter) throws JSONException {
        String strSource = objFilter.optString("bookingSourceType");
        if (strSource.isEmpty()) return arrobjSales;
        List<JSONObject> arrobjKept = new ArrayList<>();
        for (JSONObject objSale : arrobjSales) {
            JSONObject objUser = s.find("users", "id", objSale.getInt("userId"));
            if (objUser != null && objUser.getString("designation").equals("agent") == strSource.equalsIgnoreCase("agent")) arrobjKept.add(objSale);
        }
        return arrobjKept;
    }

    /** An agent's reports are of the agent's own sales. */
    /** The caller's own rows of the trip asked (rows without a trip pass), in the currency asked. */
    private static List<JSONObject> ofTrip(StubServer s, List<JSONObject> arrobjRows, JSONObject objUser, JSONObject objBody) throws JSONException {
        List<JSONObject> arrobjKept = new ArrayList<>();
        JSONObject objFilter = new JSONObject().put("userId", String.valueOf(objUser.getInt("id"))).put("currencyId", objBody.getInt("currencyId"));
        for (JSONObject objRow : filter(s, arrobjRows, objFilter))
            if (!objRow.has("tripId") || objRow.optString("tripId").equals(objBody.optString("tripId"))) arrobjKept.add(objRow);
        return arrobjKept;
    }

    /** The ticket sales report of the sales: rows and the totals apart from mobile money. */
    private static JSONObject ticketReport(List<JSONObject> arrobjSales) throws JSONException {
        JSONArray arrobjRows = new JSONArray();
        double dblMobile = 0;
        for (JSONObject objSale : arrobjSales) {
            if (mobile(objSale)) dblMobile += objSale.getDouble("amount");
            arrobjRows.put(new JSONObject().put("date", objSale.getString("date")).put("time", objSale.getString("time"))
                    .put("ticketNumber", objSale.getString("number")).put("ticketAmount", money(objSale.getDouble("amount"))));
        }
        return new JSONObject().put("total", (int) Math.round(sum(arrobjSales, "amount") - dblMobile))
                .put("mpesa_total", (int) Math.round(dblMobile)).put("booking", arrobjRows);
    }

    /** The parcel sales report of the parcels. */
    private static JSONObject parcelReport(List<JSONObject> arrobjSales) throws JSONException {
        JSONArray arrobjRows = new JSONArray();
        double dblMobile = 0;
        for (JSONObject objSale : arrobjSales) {
            if (mobile(objSale)) dblMobile += objSale.getDouble("amount");
            arrobjRows.put(new JSONObject().put("id", objSale.getString("number")).put("date", objSale.getString("date")).put("time", objSale.getString("time"))
                    .put("parcelNumber", objSale.getString("number")).put("parcelQty", objSale.getInt("quantity"))
                    .put("parcelValue", (int) Math.round(objSale.getDouble("amount"))));
        }
        return new JSONObject().put("total", (int) Math.round(sum(arrobjSales, "amount") - dblMobile)).put("total_mpesa", (int) Math.round(dblMobile))
                .put("consgiment", arrobjRows);
    }

    /** The expense report of the expenses, with the approved total. */
    private static JSONObject expenseReport(StubServer s, List<JSONObject> arrobjExpenses) throws JSONException {
        JSONArray arrobjRows = new JSONArray();
        double dblTotal = 0, dblApproved = 0;
        for (JSONObject objExpense : arrobjExpenses) {
            dblTotal += objExpense.getDouble("amount");
            if (objExpense.getString("approvalStatus").equals("approved")) dblApproved += objExpense.getDouble("amount");
            arrobjRows.put(new JSONObject().put("id", String.valueOf(objExpense.getInt("id"))).put("date", objExpense.getString("date"))
                    .put("time", objExpense.optString("createdAt", objExpense.getString("date") + " 00:00:00").split(" ")[1])
                    .put("item", s.find("expenseTypes", "id", objExpense.getInt("typeId")).getString("name"))
                    .put("quantity", String.valueOf(objExpense.getInt("quantity")))
                    .put("item_cost", money(objExpense.getDouble("amount") / Math.max(1, objExpense.getInt("quantity"))))
                    .put("item_value", money(objExpense.getDouble("amount"))).put("approvalStatus", objExpense.getString("approvalStatus")));
        }
        return new JSONObject().put("totalApprovedAmount", (int) Math.round(dblApproved)).put("total", (int) Math.round(dblTotal)).put("expenses", arrobjRows);
    }

    private static JSONObject own(JSONObject objUser, JSONObject objFilter) throws JSONException {
        if (!objUser.getString("designation").equals("agent") || !objFilter.optString("userId").isEmpty()) return objFilter;
        return new JSONObject(objFilter.toString()).put("userId", String.valueOf(objUser.getInt("id")));
    }

    private static List<JSONObject> expensesOf(StubServer s, JSONObject objFilter) throws JSONException {
        List<JSONObject> arrobjKept = new ArrayList<>();
        for (JSONObject objExpense : expenses(s))
            if (passes(s, objFilter, objExpense.getString("date"), objExpense.getInt("userId"), objExpense.getInt("currencyId"))) arrobjKept.add(objExpense);
        return arrobjKept;
    }
}
