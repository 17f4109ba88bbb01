// Stand-in for the company's REST back end: the cash a dispatched shuttle trip collected, the
// deductions from it, and what is handed to the bus owner or driver.
package com.dorrito.pos.office.stub;

import static com.dorrito.pos.office.stub.StubServer.result;
import static com.dorrito.pos.office.stub.StubServer.user;
import static com.dorrito.pos.office.stub.TicketRoutes.list;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;

/** The bus-owner cash paths. A dispatch (AssignBus) opens a pending forward of its trip's collection. */
final class BusOwnerRoutes {

    private BusOwnerRoutes() {
    }

    /** What the trip took: its confirmed tickets, in the currency. */
    static double collection(StubServer s, int intTrip, int intCurrency) throws JSONException {
        double dblTotal = 0;
        for (JSONObject objSale : ReportRoutes.tickets(s))
            if (objSale.getInt("tripId") == intTrip && objSale.getInt("currencyId") == intCurrency) dblTotal += objSale.getDouble("amount");
        return dblTotal;
    }

    private static String name(StubServer s, String strArray, int intId, String strKey) throws JSONException {
        JSONObject objFound = s.find(strArray, "id", intId);
        return objFound == null ? "" : objFound.getString(strKey);
    }

    private static JSONArray items(StubServer s, String strArray, String strKey, String strAs) throws JSONException {
        JSONArray arrobjItems = new JSONArray();
        for (JSONObject objItem : list(s.data.getJSONArray(strArray)))
            arrobjItems.put(new JSONObject().put("id", objItem.getInt("id")).put(strAs, objItem.getString(strKey)));
        return arrobjItems;
    }

    static void register(final StubServer s) throws Exception {
        s.route("GET", "agent/BusOwnerCashForward/GetFilter", r -> {
            user(r);
            return new JSONObject().put("buses", items(s, "buses", "reg_no", "name")).put("trips", items(s, "trips", "code", "name"));
        });

        s.route("GET", "agent/BusOwnerCashForward/GetDrivers", r -> {
            user(r);
            return new JSONObject().put("driverName", items(s, "drivers", "name", "driverName"));
        });

        s.route("GET", "agent/BusOwnerCashForward/GetShuttleBuses", r -> {
            user(r);
            return new JSONObject().put("shuttleBus", items(s, "buses", "reg_no", "name")).put("busOwner", items(s, "busOwners", "name", "ownerName"))
                    .put("driverName", items(s, "drivers", "name", "driverName"));
        });

        s.route("POST", "agent/BusOwnerCashForward/BusOwnerCashHistory", r -> {
            user(r);
            LocalDate objStart = LocalDate.parse(r.mapParams.get("start")), objEnd = LocalDate.parse(r.mapParams.get("end"));
            JSONArray arrobjRows = new JSONArray();
            for (JSONObject objForward : list(s.data.getJSONArray("ownerForwards"))) {
                LocalDate objDate = LocalDate.parse(objForward.getString("requestDate").split(" ")[0]);
                JSONObject objTrip = TicketRoutes.trip(s, objForward.getInt("tripId"));
                if (objDate.isBefore(objStart) || objDate.isAfter(objEnd) || objForward.getInt("currencyId") != Integer.parseInt(r.mapParams.get("currencyId"))
                        || !r.mapParams.getOrDefault("busMasterId", "").isEmpty() && !r.mapParams.get("busMasterId").equals(String.valueOf(objForward.getInt("busId")))
                        || !r.mapParams.getOrDefault("tripId", "").isEmpty() && !r.mapParams.get("tripId").equals(String.valueOf(objForward.getInt("tripId")))
                        || !r.mapParams.getOrDefault("user_id", "").isEmpty() && !r.mapParams.get("user_id").equals("0") && !r.mapParams.get("user_id").equals(String.valueOf(objForward.getInt("createdBy")))
                        || !r.mapParams.getOrDefault("driverId", "").isEmpty() && !("," + objTrip.getString("driverIds") + ",").contains("," + r.mapParams.get("driverId") + ","))
                    continue;
                boolean boolPending = objForward.getString("status").equals("pending");
                arrobjRows.put(new JSONObject().put("id", objForward.getInt("id")).put("generatedBy", name(s, "users", objForward.getInt("createdBy"), "name"))
                        .put("cashForwardedto", boolPending ? "" : objForward.getString("receiverName"))
                        .put("amount", String.valueOf(boolPending ? collection(s, objForward.getInt("tripId"), objForward.getInt("currencyId")) : objForward.getDouble("amount")))
                        .put("currencyCode", s.find("currencies", "id", objForward.getInt("currencyId")).getString("code"))
                        .put("requestDate", objForward.getString("requestDate")).put("vehicleNo", name(s, "buses", objForward.getInt("busId"), "reg_no"))
                        .put("status", objForward.getString("status")).put("txnId", objForward.getString("txnId"))
                        .put("isHireBus", String.valueOf(objTrip.optInt("isHireBus"))));
            }
            return result(true, "").put("busOwnerCashHistory", arrobjRows);
        });

        s.route("POST", "agent/BusOwnerCashForward/showPendingCashForward", r -> {
            user(r);
            JSONObject objForward = s.find("ownerForwards", "txnId", r.objBody.optString("txnId"));
            if (objForward == null || !objForward.getString("status").equals("pending")) return result(false, "There is no pending cash to forward for this trip");
            JSONObject objTrip = TicketRoutes.trip(s, objForward.getInt("tripId"));
            JSONObject objBus = s.find("buses", "id", objForward.getInt("busId"));
            double dblTotal = collection(s, objForward.getInt("tripId"), objForward.getInt("currencyId")), dblCards = 0;
            JSONArray arrobjCards = new JSONArray();
            for (JSONObject objCard : list(s.data.getJSONArray("deductionCards"))) {
                arrobjCards.put(new JSONObject(objCard.toString()));
                dblCards += objCard.getDouble("value");
            }
            int intDriver = objTrip.getString("driverIds").isEmpty() ? 0 : Integer.parseInt(objTrip.getString("driverIds").split(",")[0]);
            return result(true, "").put("receiver", new JSONObject().put("currency", s.find("currencies", "id", objForward.getInt("currencyId")).getString("code"))
                    .put("busMasterId", objForward.getInt("busId")).put("vehicle", objBus.getString("reg_no")).put("requestMadeDate", objForward.getString("requestDate"))
                    .put("totalAmount", dblTotal).put("amount", dblTotal - dblCards).put("driverId", intDriver).put("ownerId", objBus.optInt("ownerId"))
                    .put("requestSentToType", "owner").put("driverName", name(s, "drivers", intDriver, "name")))
                    .put("dCard", arrobjCards).put("defaultLoanAmount", "0").put("loanBalance", "0");
        });

        s.route("POST", "agent/BusOwnerCashForward/CashForwardDetails", r -> {
            user(r);
            JSONObject objBus = s.find("buses", "id", r.objBody.optInt("busMasterId"));
            if (objBus == null) return result(false, "Bus not found");
            double dblOutstanding = 0;
            for (JSONObject objForward : list(s.data.getJSONArray("ownerForwards")))
                if (objForward.getInt("busId") == objBus.getInt("id") && objForward.getString("status").equals("pending"))
                    dblOutstanding += collection(s, objForward.getInt("tripId"), r.objBody.optInt("currencyId"));
            return result(true, "").put("vehicle", new JSONObject().put("driver_id", objBus.optInt("driverId")).put("bus_owner_id", objBus.optInt("ownerId")))
                    .put("outstanding", dblOutstanding).put("dCard", s.data.getJSONArray("deductionCards"));
        });

        s.route("POST", "agent/BusOwnerCashForward/SaveCashDeduction", r -> {
            JSONObject objUser = user(r);
            JSONObject objForward = s.find("ownerForwards", "txnId", r.objBody.optString("txnId"));
            if (objForward == null || !objForward.getString("status").equals("pending")) return result(false, "There is no pending cash to forward for this trip");
            double dblTotal = collection(s, objForward.getInt("tripId"), objForward.getInt("currencyId")), dblCards = 0;
            JSONArray arrobjCards = new JSONArray();
            for (JSONObject objCard : list(r.objBody.getJSONArray("deductionCards"))) {
                JSONObject objSeed = s.find("deductionCards", "field", objCard.getString("field"));
                arrobjCards.put(new JSONObject().put("name", objSeed == null ? objCard.getString("field") : objSeed.getString("name"))
                        .put("field", objCard.getString("field")).put("value", objCard.getString("value")));
                dblCards += Double.parseDouble(objCard.getString("value"));
            }
            double dblAmount = Double.parseDouble(r.objBody.getString("amount"));
            if (dblAmount <= 0 || Math.abs(dblTotal - dblCards - dblAmount) > 0.01)
                return result(false, "The amount does not match the collection less the deductions");
            boolean boolDriver = r.objBody.optString("requestSentToType").equals("driver");
            objForward.put("status", "forwarded").put("amount", dblAmount).put("collection", dblTotal).put("deductions", arrobjCards)
                    .put("sentToType", boolDriver ? "driver" : "owner").put("sentTo", r.objBody.optInt("requestSentTo"))
                    .put("receiverName", name(s, boolDriver ? "drivers" : "busOwners", r.objBody.optInt("requestSentTo"), "name"))
                    .put("forwardedBy", objUser.getInt("id")).put("forwardedAt", TicketRoutes.now());
            JSONObject objTrip = TicketRoutes.trip(s, objForward.getInt("tripId"));
            return result(true, "Cash forwarded successfully").put("forwardedId", String.valueOf(objForward.getInt("id")))
                    .put("routeName", s.find("routes", "id", objTrip.getInt("routeId")).getString("name"));
        });

        s.route("POST", "agent/BusOwnerCashForward/DeductionDetails", r -> {
            user(r);
            JSONObject objForward = s.find("ownerForwards", "id", r.objBody.optInt("forwardId"));
            if (objForward == null || objForward.getString("status").equals("pending")) return result(false, "Unable to fetch information");
            JSONObject objTrip = TicketRoutes.trip(s, objForward.getInt("tripId"));
            return result(true, "").put("receiver", new JSONObject().put("totalAmount", String.valueOf(objForward.getDouble("collection")))
                    .put("amount", String.valueOf(objForward.getDouble("amount"))).put("currency", s.find("currencies", "id", objForward.getInt("currencyId")).getString("code"))
                    .put("requestMadeDate", objForward.getString("forwardedAt")).put("vehicle", name(s, "buses", objForward.getInt("busId"), "reg_no"))
                    .put("receiver", objForward.getString("receiverName")).put("id", String.valueOf(objForward.getInt("id")))
                    .put("routeName", s.find("routes", "id", objTrip.getInt("routeId")).getString("name")).put("requestSentToType", objForward.getString("sentToType")))
                    .put("deductionDetails", objForward.getJSONArray("deductions"));
        });
    }
}
