// Stand-in for the company's REST back end: buses, drivers and conductors of trips, the vehicle
// queue, dispatch, and the departure times of non-scheduled trips.
package com.dorrito.pos.office.stub;

import static com.dorrito.pos.office.stub.StubServer.result;
import static com.dorrito.pos.office.stub.StubServer.user;
import static com.dorrito.pos.office.stub.TicketRoutes.list;
import static com.dorrito.pos.office.stub.TicketRoutes.trip;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/** The dispatch paths: who drives which trip on which bus, and when a non-scheduled trip leaves. */
final class DispatchRoutes {

    private DispatchRoutes() {
    }

    static void register(final StubServer s) throws Exception {
        s.route("GET", "agent/DispatchTrips/GetBusDriverConductorList", r -> {
            user(r);
            JSONArray arrobjBuses = new JSONArray(), arrobjConductors = new JSONArray(), arrobjDrivers = new JSONArray();
            for (JSONObject objBus : list(s.data.getJSONArray("buses")))
                if (busyTrip(s, "busId", objBus.getInt("id")) == null) arrobjBuses.put(item(objBus.getInt("id"), objBus.getString("reg_no")));
            for (JSONObject objUser : list(s.data.getJSONArray("users")))
                if (objUser.getString("designation").equals("conductor") && busyTrip(s, "conductorId", objUser.getInt("id")) == null)
                    arrobjConductors.put(item(objUser.getInt("id"), objUser.getString("name")));
            for (JSONObject objDriver : list(s.data.getJSONArray("drivers")))
                if (busyTrip(s, "driverIds", objDriver.getInt("id")) == null) arrobjDrivers.put(item(objDriver.getInt("id"), objDriver.getString("name")));
            return new JSONObject().put("availableBus", arrobjBuses).put("availableConductor", arrobjConductors).put("availableDriver", arrobjDrivers);
        });

        s.route("GET", "agent/DispatchTrips/GetHireBusDriverList", r -> {
            user(r);
            JSONArray arrobjBuses = new JSONArray(), arrobjDrivers = new JSONArray();
            for (JSONObject objBus : list(s.data.getJSONArray("hireBuses"))) arrobjBuses.put(item(objBus.getInt("id"), objBus.getString("reg_no")));
            for (JSONObject objDriver : list(s.data.getJSONArray("hireDrivers")))
                arrobjDrivers.put(item(objDriver.getInt("id"), objDriver.getString("name")).put("phone", objDriver.getString("phone")));
            return new JSONObject().put("availableBus", arrobjBuses).put("availableDriver", arrobjDrivers);
        });

        s.route("POST", "agent/DispatchTrips/GetDriverForBus", r -> {
            user(r);
            JSONObject objBus = s.find("buses", "id", r.mapParams.get("busId"));
            if (objBus == null) return result(false, "Bus not found");
            JSONArray arrobjConductors = new JSONArray(), arrobjDrivers = new JSONArray();
            JSONObject objConductor = s.find("users", "id", objBus.getInt("conductorId")), objDriver = s.find("drivers", "id", objBus.getInt("driverId"));
            if (objConductor != null) arrobjConductors.put(item(objConductor.getInt("id"), objConductor.getString("name")));
            if (objDriver != null) arrobjDrivers.put(item(objDriver.getInt("id"), objDriver.getString("name")));
            return result(true, "").put("conductorInfo", new JSONObject().put("conductorList", arrobjConductors).put("driverList", arrobjDrivers));
        });

        s.route("POST", "agent/DispatchTrips/GetDriverForHireBus", r -> {
            user(r);
            JSONObject objBus = s.find("hireBuses", "reg_no", r.mapParams.get("regNo"));
            if (objBus == null) return result(false, "Hire bus not found");
            return result(true, "").put("driverInfo", new JSONObject().put("id", objBus.getInt("driverId")));
        });

        s.route("POST", "agent/DispatchTrips/AddVehicleInQueue", r -> {
            user(r);
            JSONObject objTrip = trip(s, r.objBody.getInt("tripId"));
            String strRefusal = crew(s, objTrip, r.objBody);
            if (strRefusal != null) return result(false, strRefusal);
            s.data.getJSONArray("vehicleQueue").put(new JSONObject().put("id", s.next()).put("tripId", objTrip.getInt("id"))
                    .put("busId", objTrip.getInt("busId")).put("regNo", TicketRoutes.busRegNo(s, objTrip))
                    .put("isHireBus", objTrip.getInt("isHireBus")).put("queuedAt", TicketRoutes.now()));
            return result(true, "Vehicle added in queue");
        });

        s.route("POST", "agent/DispatchTrips/AssignBus", r -> {
            user(r);
            JSONObject objTrip = trip(s, r.objBody.getInt("tripId"));
            if (!objTrip.getString("dispatchStatus").isEmpty()) return result(false, "Trip is already dispatched");
            String strRefusal = crew(s, objTrip, r.objBody);
            if (strRefusal != null) return result(false, strRefusal);
            String strTxnId = "DSP" + s.next();
            objTrip.put("dispatchStatus", "0").put("dispatchTxnId", strTxnId).put("dispatchedAt", TicketRoutes.now());
            // The trip's collection waits to be forwarded to its bus owner.
            s.data.getJSONArray("ownerForwards").put(new JSONObject().put("id", s.next()).put("txnId", strTxnId).put("tripId", objTrip.getInt("id"))
                    .put("busId", objTrip.getInt("busId")).put("currencyId", s.data.getJSONObject("company").getInt("currencyId"))
                    .put("status", "pending").put("createdBy", user(r).getInt("id")).put("requestDate", TicketRoutes.now()));
            JSONArray arrobjQueue = s.data.getJSONArray("vehicleQueue");
            for (int i = arrobjQueue.length() - 1; i >= 0; i--)
                if (arrobjQueue.getJSONObject(i).getInt("tripId") == objTrip.getInt("id")) arrobjQueue.remove(i);
            return result(true, "Trip dispatched successfully").put("txnId", strTxnId);
        });

        s.route("POST", "agent/trips/NonScheduleCityList", r -> {
            user(r);
            JSONObject objTrip = trip(s, r.objBody.getInt("tripId"));
            JSONArray arrobjCities = new JSONArray();
            for (int intCity : TicketRoutes.stops(s, objTrip)) {
                JSONObject objTime = objTrip.has("stopTimes") ? objTrip.getJSONObject("stopTimes").optJSONObject(String.valueOf(intCity)) : null;
                arrobjCities.put(new JSONObject().put("id", intCity).put("name", s.find("cities", "id", intCity).getString("name"))
                        .put("departure_time", objTime == null ? "" : objTime.getString("departure_time"))
                        .put("departure_date", objTime == null ? "" : objTime.getString("departure_date"))
                        .put("arrival_time", "").put("arrival_date", ""));
            }
            return new JSONObject().put("cities", arrobjCities);
        });

        s.route("POST", "agent/trips/SaveNonScheduleTrip", r -> {
            user(r);
            JSONObject objTrip = trip(s, r.objBody.getInt("busId"));
            if (objTrip.getString("scheduleStatus").equals("yes")) return result(false, "The trip runs to its schedule");
            if (!objTrip.has("stopTimes")) objTrip.put("stopTimes", new JSONObject());
            for (JSONObject objCity : list(r.objBody.getJSONArray("cities"))) {
                if (!TicketRoutes.stops(s, objTrip).contains(objCity.getInt("id"))) return result(false, "The city is not on the trip's route");
                String strTime = LocalTime.parse(objCity.getString("departure_time"), DateTimeFormatter.ofPattern("H:m:s")).toString();
                objTrip.getJSONObject("stopTimes").put(String.valueOf(objCity.getInt("id")), new JSONObject()
                        .put("departure_time", strTime.length() == 5 ? strTime + ":00" : strTime).put("departure_date", objCity.getString("departure_date")));
            }
            return result(true, "Departure saved");
        });
    }

    private static JSONObject item(int intId, String strName) throws JSONException {
        return new JSONObject().put("id", intId).put("name", strName);
    }

    /** The trip, not yet dispatched, that holds this bus, conductor or driver; null when it is free. */
    private static JSONObject busyTrip(StubServer s, String strKey, int intId) throws JSONException {
        for (JSONObject objTrip : list(s.data.getJSONArray("trips"))) {
            if (!objTrip.getString("dispatchStatus").isEmpty() || objTrip.optInt("isHireBus") == 1 && strKey.equals("busId")) continue;
            for (String strId : objTrip.getString(strKey).split(","))
                if (strId.equals(String.valueOf(intId))) return objTrip;
        }
        return null;
    }

    /** Puts the bus and crew sent on the trip; returns why it can't, or null. */
    private static String crew(StubServer s, JSONObject objTrip, JSONObject objBody) throws JSONException {
        if (objBody.optInt("isHireBus") == 1) {
            if (objBody.optString("regNo").isEmpty() || objBody.optString("name").isEmpty() || objBody.optString("phone").isEmpty())
                return "Enter the hire bus, its driver and the driver's phone";
            objTrip.put("isHireBus", 1).put("busId", 0).put("conductorId", 0).put("driverIds", "")
                    .put("hireRegNo", objBody.getString("regNo")).put("hireDriverName", objBody.getString("name"))
                    .put("hireDriverPhone", objBody.getString("phone"));
            return null;
        }
        JSONObject objBus = s.find("buses", "id", objBody.optString("busId"));
        if (objBus == null) return "Please select bus";
        JSONObject objOther = busyTrip(s, "busId", objBus.getInt("id"));
        if (objOther != null && objOther != objTrip) return "Bus " + objBus.getString("reg_no") + " is already on trip " + objOther.getString("code");
        objTrip.put("isHireBus", 0).put("busId", objBus.getInt("id"));
        if (objBody.has("conductorId")) objTrip.put("conductorId", objBody.optInt("conductorId"));
        if (objBody.has("driverId")) objTrip.put("driverIds", objBody.getString("driverId"));
        return null;
    }
}
