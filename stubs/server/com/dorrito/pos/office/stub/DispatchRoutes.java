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
            if (!objTrip.getString("dispatchStatus").isEmpty()) return result(false, "Trip is already dispatched");
            String strRefusal = crew(s, objTrip, r.objBody);
            if (strRefusal != null) return result(false, strRefusal);
            unqueue(s, objTrip.getInt("id"));
            s.data.getJSONArray("vehicleQueue").put(new JSONObject().put("id", s.next()).put("tripId", objTrip.getInt("id"))
                    .put("busId", objTrip.getInt("busId")).put("regNo", TicketRoutes.busRegNo(s, objTrip))
                    .put("isHireBus", objTrip.getInt("isHireBus")).put("queuedAt", TicketRoutes.now()));
            return result(true, "Vehicle added in queue");
        });

        s.route("POST", "agent/DispatchTrips/AssignBus", r -> {
            user(r);
            JSONObject objTrip = trip(s, r.objBody.getInt("tripId"));
            // The dispatch screen sends the dispatch id (the trip's) to change a trip in transit's crew.
            boolean boolReassign = objTrip.getString("dispatchStatus").equals("0") && !r.objBody.optString("id").isEmpty();
            if (!objTrip.getString("dispatchStatus").isEmpty() && !boolReassign) return result(false, "Trip is already dispatched");
            String strRefusal = crew(s, objTrip, r.objBody);
            if (strRefusal != null) return result(false, strRefusal);
            if (boolReassign) return result(true, "Trip assigned successfully").put("id", objTrip.getInt("id")).put("txnId", objTrip.getString("dispatchTxnId"));
            String strTxnId = "DSP" + s.next();
            objTrip.put("dispatchStatus", "0").put("dispatchTxnId", strTxnId).put("dispatchedAt", TicketRoutes.now());
            // The trip's collection waits to be forwarded to its bus owner.
            s.data.getJSONArray("ownerForwards").put(new JSONObject().put("id", s.next()).put("txnId", strTxnId).put("tripId", objTrip.getInt("id"))
                    .put("busId", objTrip.getInt("busId")).put("currencyId", s.data.getJSONObject("company").getInt("currencyId"))
                    .put("status", "pending").put("createdBy", user(r).getInt("id")).put("requestDate", TicketRoutes.now()));
            unqueue(s, objTrip.getInt("id"));
            return result(true, "Trip dispatched successfully").put("txnId", strTxnId).put("id", objTrip.getInt("id"));
        });

        s.route("POST", "agent/DispatchTrips/RemoveVehicleFromQueue", r -> {
            user(r);
            JSONObject objTrip = trip(s, r.objBody.getInt("tripId"));
            if (queued(s, objTrip.getInt("id")) == null) return result(false, "The trip has no vehicle in the queue");
            if (!objTrip.getString("dispatchStatus").isEmpty()) return result(false, "Trip is already dispatched");
            unqueue(s, objTrip.getInt("id"));
            return result(true, "Vehicle removed from queue");
        });

        s.route("GET", "agent/DispatchTrips/GetShuttleBusList", r -> {
            user(r);
            JSONArray arrobjBuses = new JSONArray();
            for (JSONObject objBus : list(s.data.getJSONArray("buses")))
                if (busyTrip(s, "busId", objBus.getInt("id")) == null) arrobjBuses.put(item(objBus.getInt("id"), objBus.getString("reg_no")));
            return new JSONObject().put("availableBus", arrobjBuses);
        });

        s.route("GET", "agent/DispatchTrips/GetRouteList", r -> {
            user(r);
            JSONArray arrobjRoutes = new JSONArray();
            for (JSONObject objRoute : list(s.data.getJSONArray("routes"))) arrobjRoutes.put(item(objRoute.getInt("id"), objRoute.getString("name")));
            return new JSONObject().put("routes", arrobjRoutes);
        });

        // The trips waiting for dispatch (ten a page), with the vehicles queued for them.
        s.route("POST", "agent/DispatchTrips/YetToAssignTrips", r -> {
            user(r);
            JSONArray arrobjRows = new JSONArray(), arrobjVehicles = new JSONArray();
            for (JSONObject objTrip : page(s, "", r.objBody.optString("tripcode"), r.objBody.optString("cityId"), "", r.objBody.optInt("page", 1)))
                arrobjRows.put(dispatchRow(s, objTrip).put("dateTime", objTrip.getString("date") + " " + departure(objTrip)).put("isSchedule",
                        objTrip.getString("scheduleStatus").equalsIgnoreCase("yes") ? "Yes" : "No"));
            for (JSONObject objQueued : list(s.data.getJSONArray("vehicleQueue")))
                if (objQueued.getInt("isHireBus") == 0)
                    arrobjVehicles.put(new JSONObject().put("vehicleId", objQueued.getInt("busId")).put("vehicleName", objQueued.getString("regNo")).put("tripId", objQueued.getInt("tripId")));
            return new JSONObject().put("yetToAssign", arrobjRows).put("vehicleList", arrobjVehicles);
        });

        s.route("POST", "agent/DispatchTrips/DispatchedTrip", r -> {
            user(r);
            JSONArray arrobjRows = new JSONArray();
            for (JSONObject objTrip : page(s, r.objBody.optString("status"), r.objBody.optString("tripcode"), "", "", r.objBody.optInt("page", 1))) {
                JSONObject objBus = s.find("buses", "id", objTrip.getInt("busId"));
                int intSeats = objBus == null ? 0 : objBus.getInt("rows") * 4;
                arrobjRows.put(dispatchRow(s, objTrip).put("date", objTrip.getString("date")).put("time", departure(objTrip))
                        .put("capacity", TicketRoutes.bookedSeats(s, objTrip).size() + "/" + intSeats));
            }
            return new JSONObject().put("tripDetails", arrobjRows);
        });

        // 0: in transit, 1: completed.
        s.route("POST", "agent/DispatchTrips/ChangeDispatchedTripStatus", r -> {
            user(r);
            JSONObject objTrip = trip(s, r.objBody.getInt("dispatchedId"));
            String strStatus = r.objBody.optString("status");
            if (objTrip.getString("dispatchStatus").isEmpty()) return result(false, "The trip is not dispatched yet");
            if (!strStatus.equals("0") && !strStatus.equals("1")) return result(false, "Unknown status");
            objTrip.put("dispatchStatus", strStatus).put("statusChangedAt", TicketRoutes.now());
            return result(true, strStatus.equals("1") ? "Trip marked as completed" : "Trip marked as in transit");
        });

        // The shuttle queue by tab: trips waiting (with their queued vehicle), in transit, completed.
        s.route("POST", "agent/DispatchTrips/BusQueueTripsDetail", r -> {
            user(r);
            String strTab = r.objBody.optString("tripStatus");
            String strStatus = strTab.equals("inTransit") ? "0" : strTab.equals("completed") ? "1" : "";
            JSONArray arrobjRows = new JSONArray();
            for (JSONObject objTrip : page(s, strStatus, "", "", r.objBody.optString("routeId"), r.objBody.optInt("page", 1))) {
                JSONObject objQueued = queued(s, objTrip.getInt("id"));
                JSONObject objRow = dispatchRow(s, objTrip).put("dateTime", objTrip.getString("date")).put("tripStatus", "")
                        .put("dispatchStatus", strStatus.equals("0")).put("completedStatus", strStatus.equals("1"));
                if (strStatus.isEmpty())
                    objRow.put("busId", objQueued == null ? 0 : objQueued.getInt("busId")).put("busReg", objQueued == null ? "" : objQueued.getString("regNo"));
                arrobjRows.put(objRow);
            }
            return new JSONObject().put("yetToAssignShuttle", arrobjRows);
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

    private static JSONObject queued(StubServer s, int intTrip) throws JSONException {
        return s.find("vehicleQueue", "tripId", intTrip);
    }

    private static void unqueue(StubServer s, int intTrip) throws JSONException {
        JSONArray arrobjQueue = s.data.getJSONArray("vehicleQueue");
        for (int i = arrobjQueue.length() - 1; i >= 0; i--)
            if (arrobjQueue.getJSONObject(i).getInt("tripId") == intTrip) arrobjQueue.remove(i);
    }

    private static String departure(JSONObject objTrip) throws JSONException {
        return LocalTime.parse(objTrip.getString("departure"), TicketRoutes.TIME).toString();
    }

    /** Page (of ten) of the trips in that dispatch status, by trip code, route or starting city. */
    private static java.util.List<JSONObject> page(StubServer s, String strStatus, String strCode, String strCity, String strRoute, int intPage) throws JSONException {
        java.util.List<JSONObject> arrobjTrips = new java.util.ArrayList<>();
        for (JSONObject objTrip : list(s.data.getJSONArray("trips"))) {
            if (!objTrip.getString("dispatchStatus").equals(strStatus) || !objTrip.getString("code").toLowerCase().contains(strCode.toLowerCase())
                    || !strRoute.isEmpty() && !strRoute.equals(String.valueOf(objTrip.getInt("routeId")))
                    || !strCity.isEmpty() && !strCity.equals(String.valueOf(TicketRoutes.stops(s, objTrip).get(0)))) continue;
            arrobjTrips.add(objTrip);
        }
        return arrobjTrips.subList(Math.min(arrobjTrips.size(), (intPage - 1) * 10), Math.min(arrobjTrips.size(), intPage * 10));
    }

    /** A trip as the dispatch lists show it: its bus, conductor and drivers. */
    private static JSONObject dispatchRow(StubServer s, JSONObject objTrip) throws JSONException {
        boolean boolHired = objTrip.optInt("isHireBus") == 1;
        StringBuilder objNames = new StringBuilder(), objPhones = new StringBuilder();
        for (String strId : objTrip.getString("driverIds").split(",")) {
            JSONObject objDriver = s.find("drivers", "id", strId);
            if (objDriver == null) continue;
            objNames.append(objNames.length() > 0 ? "," : "").append(objDriver.getString("name"));
            objPhones.append(objPhones.length() > 0 ? "," : "").append(objDriver.getString("phone"));
        }
        JSONObject objConductor = s.find("users", "id", objTrip.getInt("conductorId"));
        return new JSONObject().put("id", objTrip.getInt("id")).put("tripId", objTrip.getInt("id")).put("busId", objTrip.getInt("busId"))
                .put("conductorId", objTrip.getInt("conductorId")).put("driverId", boolHired ? "" : objTrip.getString("driverIds"))
                .put("trip", objTrip.getString("code")).put("busReg", TicketRoutes.busRegNo(s, objTrip))
                .put("conductorName", objConductor == null ? "" : objConductor.getString("name"))
                .put("driverName", boolHired ? objTrip.optString("hireDriverName") : objNames.toString())
                .put("driverPhone", boolHired ? objTrip.optString("hireDriverPhone") : objPhones.toString())
                .put("isHireBus", String.valueOf(objTrip.optInt("isHireBus"))).put("tripStatus", objTrip.getString("dispatchStatus"))
                .put("oneDayTrip", "Yes");
    }

    private static JSONObject item(int intId, String strName) throws JSONException {
        return new JSONObject().put("id", intId).put("name", strName);
    }

    /** The trip in transit that holds this bus, conductor or driver; null when it is free. */
    private static JSONObject busyTrip(StubServer s, String strKey, int intId) throws JSONException {
        for (JSONObject objTrip : list(s.data.getJSONArray("trips"))) {
            if (!objTrip.getString("dispatchStatus").equals("0") || objTrip.optInt("isHireBus") == 1 && strKey.equals("busId")) continue;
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
