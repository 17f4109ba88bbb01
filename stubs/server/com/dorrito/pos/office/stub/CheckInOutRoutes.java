// Stand-in for the company's REST back end: passengers and parcel items checked in and out of a
// bus or van, loading sheets looked up, and parcels handed over at off-loading.
package com.dorrito.pos.office.stub;

import static com.dorrito.pos.office.stub.StubServer.result;
import static com.dorrito.pos.office.stub.StubServer.user;
import static com.dorrito.pos.office.stub.TicketRoutes.list;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;

/** The check-in and check-out paths of the dispatch office. */
final class CheckInOutRoutes {

    private CheckInOutRoutes() {
    }

    /** The bus's trip of today, the one in transit first; null when it has none. */
    private static JSONObject tripOf(StubServer s, int intBus) throws JSONException {
        JSONObject objFound = null;
        for (JSONObject objTrip : TicketRoutes.tripsOn(s, LocalDate.now().toString()))
            if (objTrip.getInt("busId") == intBus && objTrip.optInt("isHireBus") == 0 && (objFound == null || objTrip.getString("dispatchStatus").equals("0")))
                objFound = objTrip;
        return objFound;
    }

    private static JSONArray options(StubServer s, String strArray, String strLabel) throws JSONException {
        JSONArray arrobjOptions = new JSONArray();
        for (JSONObject objItem : list(s.data.getJSONArray(strArray)))
            arrobjOptions.put(new JSONObject().put("value", objItem.getInt("id")).put("label", objItem.getString(strLabel)));
        return arrobjOptions;
    }

    /** The parcel item with that code, and its parcel, or null. */
    private static JSONObject[] parcelItem(StubServer s, String strCode) throws JSONException {
        for (JSONObject objParcel : list(s.data.getJSONArray("parcels")))
            for (JSONObject objItem : list(objParcel.getJSONArray("items")))
                if (objItem.getString("qrCode").equalsIgnoreCase(strCode.trim())) return new JSONObject[]{objParcel, objItem};
        return null;
    }

    /** Whether the item was loaded on the vehicle: a van, or the bus's trip of today. */
    private static boolean onVehicle(StubServer s, JSONObject objItem, JSONObject objBody) throws JSONException {
        if (objBody.optString("type").equals("van"))
            return "van".equals(objItem.optString("dispatchedType")) && String.valueOf(objBody.optInt("id")).equals(objItem.optString("dispatchedId"));
        JSONObject objTrip = tripOf(s, objBody.optInt("id"));
        return objTrip != null && "trip".equals(objItem.optString("dispatchedType")) && String.valueOf(objTrip.getInt("id")).equals(objItem.optString("dispatchedId"));
    }

    private static String point(StubServer s, int intPoint, int intCity) throws JSONException {
        for (JSONObject objPoint : list(s.find("cities", "id", intCity).getJSONArray("boardingPoints")))
            if (objPoint.getInt("id") == intPoint) return objPoint.getString("name") + ", " + s.find("cities", "id", intCity).getString("name");
        return ", " + s.find("cities", "id", intCity).getString("name");
    }

    static void register(final StubServer s) throws Exception {
        s.route("GET", "agent/CheckInOut/ConductorList", r -> {
            user(r);
            return new JSONObject().put("conductorList", options(s, "buses", "reg_no")).put("vanList", options(s, "vans", "name"));
        });

        s.route("POST", "agent/CheckInOut/BusesVanList", r -> {
            user(r);
            return new JSONObject().put("busList", options(s, "buses", "reg_no")).put("vanList", options(s, "vans", "name"));
        });

        s.route("POST", "agent/CheckInOut/GetConductorAssignedTrip", r -> {
            user(r);
            JSONObject objTrip = tripOf(s, r.objBody.optInt("busMasterId"));
            if (objTrip == null) return result(false, "No trip is assigned to this bus today");
            JSONObject objBus = s.find("buses", "id", objTrip.getInt("busId"));
            return result(true, "").put("tripinfo", new JSONObject().put("tripid", String.valueOf(objTrip.getInt("id"))).put("tripcode", objTrip.getString("code"))
                    .put("bus_info", new JSONObject().put("id", String.valueOf(objBus.getInt("id"))).put("reg_no", objBus.getString("reg_no")))
                    .put("seatsResult", new JSONObject().put("busCapacity", objBus.getInt("rows") * 4)));
        });

        s.route("POST", "agent/CheckInOut/GetCountBookedCount", r -> {
            user(r);
            int intBooked = 0, intIn = 0, intOut = 0;
            for (JSONObject objBooking : TicketRoutes.bookings(s, TicketRoutes.trip(s, r.objBody.getInt("tripId"))))
                for (JSONObject objTicket : PassengerRoutes.tickets(objBooking)) {
                    intBooked++;
                    intIn += objTicket.optInt("checkIn");
                    intOut += objTicket.optInt("checkOut");
                }
            return new JSONObject().put("totalBooking", intBooked).put("checkIn", intIn).put("checkOut", intOut).put("yetToCheckIn", intBooked - intIn);
        });

        s.route("POST", "agent/CheckInOut/PassengersManifest", r -> {
            user(r);
            JSONObject objTrip = TicketRoutes.trip(s, r.objBody.getInt("tripId"));
            JSONArray arrobjRows = new JSONArray();
            for (JSONObject objBooking : TicketRoutes.bookings(s, objTrip))
                for (JSONObject objTicket : PassengerRoutes.tickets(objBooking))
                    arrobjRows.put(PassengerRoutes.row(s, objBooking, objTicket).put("ticketId", objTicket.getString("userTicketNo")));
            return new JSONObject().put("booking_arr", arrobjRows).put("bus_arr", new JSONObject().put("tripcode", objTrip.getString("code"))
                    .put("departure_time", LocalTime.parse(objTrip.getString("departure"), TicketRoutes.TIME).toString())
                    .put("arrival_time", LocalTime.parse(objTrip.getString("arrival"), TicketRoutes.TIME).toString()));
        });

        StubServer.Handler objPassenger = r -> {
            user(r);
            boolean boolIn = r.strPath.endsWith("PassengerCheckIn");
            JSONObject objTicket = TicketRoutes.ticket(s, r.objBody.optString("ticketId").trim());
            if (objTicket == null) return result(false, "Ticket not found");
            JSONObject objBooking = TicketRoutes.booking(s, objTicket.getString("userTicketNo"));
            JSONObject objTrip = TicketRoutes.trip(s, r.objBody.getInt("tripId"));
            if (objBooking.getInt("tripId") != objTrip.getInt("id") || !objBooking.getString("date").equals(objTrip.getString("date")))
                return result(false, "Ticket belongs to another trip");
            if (objTicket.optBoolean("cancelled")) return result(false, "Ticket is cancelled");
            if (boolIn && objTicket.optInt("checkIn") == 1) return result(false, "Ticket is already checked in");
            if (!boolIn && objTicket.optInt("checkIn") == 0) return result(false, "Ticket is not checked in yet");
            if (!boolIn && objTicket.optInt("checkOut") == 1) return result(false, "Ticket is already checked out");
            objTicket.put(boolIn ? "checkIn" : "checkOut", 1).put(boolIn ? "checkInAt" : "checkOutAt", TicketRoutes.now())
                    .put(boolIn ? "checkInLatLong" : "checkOutLatLong", r.objBody.optString("latitude_longitude"));
            if (boolIn) objTicket.put("temperature", r.objBody.optString("temperature"));
            return result(true, boolIn ? "Passenger checked in successfully" : "Passenger checked out successfully");
        };
        s.route("POST", "agent/CheckInOut/PassengerCheckIn", objPassenger);
        s.route("POST", "agent/CheckInOut/PassengerCheckOut", objPassenger);

        s.route("POST", "agent/CheckInOut/ConsignmentItemDetails", r -> {
            user(r);
            JSONObject[] arrobjFound = parcelItem(s, r.objBody.optString("parcelItemId"));
            if (arrobjFound == null) throw new StubServer.Fail(403, "Invalid parcel number");
            JSONObject objParcel = arrobjFound[0];
            return result(true, "").put("data", new JSONObject().put("parcelNo", objParcel.getString("bookingId")).put("senderName", objParcel.getString("senderName"))
                    .put("pickup_id", point(s, objParcel.getInt("pickupLocationId"), objParcel.getInt("sourceId")))
                    .put("return_id", point(s, objParcel.getInt("dropLocationId"), objParcel.getInt("destinationId"))));
        });

        // Loaded on the vehicle: check-in; unloaded where it goes: check-out (the item has arrived).
        StubServer.Handler objItem = r -> {
            JSONObject objUser = user(r);
            boolean boolIn = r.strPath.endsWith("CheckIn");
            JSONObject[] arrobjFound = parcelItem(s, r.objBody.optString("parcelItemId"));
            if (arrobjFound == null) throw new StubServer.Fail(403, "Invalid parcel number");
            JSONObject objItemFound = arrobjFound[1];
            if (!onVehicle(s, objItemFound, r.objBody)) return result(false, "This parcel item is not on a loading sheet of this vehicle");
            if (boolIn && objItemFound.optInt("checkIn") == 1) return result(false, "Parcel item already checked in");
            if (!boolIn && objItemFound.optInt("checkIn") == 0) return result(false, "Parcel item must be loaded before it is unloaded");
            if (!boolIn && objItemFound.optInt("checkOut") == 1) return result(false, "Parcel item already checked out");
            objItemFound.put(boolIn ? "checkIn" : "checkOut", 1).put(boolIn ? "checkInBy" : "checkOutBy", objUser.getInt("id"))
                    .put(boolIn ? "checkInLatLong" : "checkOutLatLong", r.objBody.optString("latitude_longitude"));
            if (!boolIn) objItemFound.put("status", "arrived");
            return result(true, boolIn ? "Parcel item checked in" : "Parcel item checked out");
        };
        s.route("POST", "agent/CheckInOut/ConsignmentItemCheckIn", objItem);
        s.route("POST", "agent/CheckInOut/ConsignmentItemCheckOut", objItem);
        // The conductor's app sends the code as a form field, for the bus of its assigned trip; an unknown code is a 400.
        StubServer.Handler objPosItem = r -> {
            if (parcelItem(s, r.mapParams.getOrDefault("parcelItemId", "")) == null) throw new StubServer.Fail(400, "Invalid parcel number");
            r.objBody = new JSONObject().put("parcelItemId", r.mapParams.get("parcelItemId")).put("latitude_longitude", r.mapParams.get("latitude_longitude"))
                    .put("type", "bus").put("id", PosRoutes.assigned(s, r).optInt("busId"));
            return objItem.handle(r);
        };
        s.route("POST", "offline/trips/consignmentItemCheckIn", objPosItem);
        s.route("POST", "offline/trips/consignmentItemCheckOut", objPosItem);

        s.route("POST", "agent/CheckInOut/GetSearchLoadingSheetItems", r -> {
            user(r);
            JSONObject objSheet = s.find("loadingSheets", "srno", r.objBody.optString("loadingSheetNo").trim());
            if (objSheet == null) return new JSONObject().put("isSuccess", false).put("msg", "Loading sheet not found");
            JSONArray arrobjRows = new JSONArray();
            JSONArray arrintItems = objSheet.getJSONArray("itemsIds");
            for (JSONObject objParcel : list(s.data.getJSONArray("parcels")))
                for (JSONObject objSheetItem : list(objParcel.getJSONArray("items"))) {
                    boolean boolOnSheet = false;
                    for (int i = 0; i < arrintItems.length(); i++) boolOnSheet |= arrintItems.getInt(i) == objSheetItem.getInt("id");
                    if (!boolOnSheet) continue;
                    arrobjRows.put(new JSONObject().put("itemId", objSheetItem.getString("qrCode")).put("itemName", objSheetItem.getString("name"))
                            .put("bookingId", objParcel.getString("bookingId")).put("bookingDate", objParcel.getString("bookingDate"))
                            .put("city", s.find("cities", "id", objParcel.getInt("sourceId")).getString("name") + " - "
                                    + s.find("cities", "id", objParcel.getInt("destinationId")).getString("name"))
                            .put("loadinSheetId", objSheet.getString("srno")).put("checkIn", objSheetItem.optInt("checkIn"))
                            .put("checkOut", objSheetItem.optInt("checkOut")));
                }
            return result(true, "").put("data", arrobjRows);
        });

        // The items loaded (on sheets made between the dates) that wait to be handed over, on a bus or van when asked.
        s.route("POST", "agent/CheckInOut/ConsignmentHandOverList", r -> {
            user(r);
            LocalDate objStart = LocalDate.parse(r.objBody.getString("start")), objEnd = LocalDate.parse(r.objBody.getString("end"));
            JSONArray arrobjRows = new JSONArray();
            for (JSONObject objSheet : list(s.data.getJSONArray("loadingSheets"))) {
                LocalDate objDate = LocalDate.parse(objSheet.getString("createdAt").split(" ")[0]);
                if (objDate.isBefore(objStart) || objDate.isAfter(objEnd)) continue;
                boolean boolVan = !objSheet.optString("vanId").isEmpty();
                String strType = r.objBody.optString("type");
                if (strType.equals("van") && (!boolVan || !r.objBody.optString("id").isEmpty() && !r.objBody.getString("id").equals(objSheet.optString("vanId")))) continue;
                if (strType.equals("bus")) {
                    JSONObject objTrip = boolVan ? null : s.find("trips", "id", objSheet.optString("tripId"));
                    if (objTrip == null || !r.objBody.optString("id").isEmpty() && !r.objBody.getString("id").equals(String.valueOf(objTrip.getInt("busId")))) continue;
                }
                JSONArray arrintItems = objSheet.getJSONArray("itemsIds");
                for (int i = 0; i < arrintItems.length(); i++) {
                    JSONObject objParcel = null, objSheetItem = null;
                    for (JSONObject objCandidate : list(s.data.getJSONArray("parcels")))
                        for (JSONObject objCandidateItem : list(objCandidate.getJSONArray("items")))
                            if (objCandidateItem.getInt("id") == arrintItems.getInt(i)) {
                                objParcel = objCandidate;
                                objSheetItem = objCandidateItem;
                            }
                    if (objSheetItem == null || "rejected".equals(objSheetItem.optString("handOver"))) continue;
                    JSONObject objBy = s.find("users", "id", objSheet.getInt("createdBy"));
                    arrobjRows.put(new JSONObject().put("item_number", objSheetItem.getInt("id")).put("parcel_number", objParcel.getString("bookingId"))
                            .put("item_name", objSheetItem.getString("name")).put("item_weight", objSheetItem.optString("itemActualWeight", "0"))
                            .put("item_class", objSheetItem.optString("itemClass")).put("item_price", String.valueOf(objSheetItem.optInt("itemCost")))
                            .put("item_type", objSheetItem.optString("itemType")).put("sender_name", objParcel.getString("senderName"))
                            .put("sender_phone", objParcel.getString("senderPhone")).put("receiver_name", objParcel.getString("receiverName"))
                            .put("receiver_phone", objParcel.getString("receiverPhone"))
                            .put("pick_up_location", point(s, objParcel.getInt("pickupLocationId"), objParcel.getInt("sourceId")))
                            .put("drop_location", point(s, objParcel.getInt("dropLocationId"), objParcel.getInt("destinationId")))
                            .put("dispatched_by", objBy == null ? "" : objBy.getString("name")).put("dispatched_date", objDate.toString())
                            .put("action_status", String.valueOf("accepted".equals(objSheetItem.optString("handOver"))))
                            .put("currency_name", s.find("currencies", "id", objParcel.getInt("currencyId")).getString("code")));
                }
            }
            return new JSONObject().put("data", arrobjRows);
        });

        // The conductor's loading sheet: the items waiting on its bus ("busId"), and its answer to one.
        s.route("POST", "offline/trips/ConsignmentListDetails", r -> {
            r.objBody.put("type", "bus").put("id", String.valueOf(r.objBody.optInt("busId")));
            return s.handler("POST", "agent/CheckInOut/ConsignmentHandOverList").handle(r);
        });

        s.route("POST", "agent/CheckInOut/ConsignmentHandOverAccept", r -> {
            JSONObject objUser = user(r);
            JSONObject objFound = null;
            for (JSONObject objParcel : list(s.data.getJSONArray("parcels")))
                for (JSONObject objCandidate : list(objParcel.getJSONArray("items")))
                    if (objCandidate.getInt("id") == r.objBody.optInt("id")) objFound = objCandidate;
            if (objFound == null || !objFound.has("loadingSheet")) return result(false, "Parcel item not found on a loading sheet");
            if (objFound.has("handOver")) return result(false, "The hand-over is already " + objFound.getString("handOver"));
            String strStatus = r.objBody.optString("status");
            objFound.put("handOver", strStatus).put("handOverBy", objUser.getInt("id")).put("handOverCityId", r.objBody.optInt("city_id"));
            if (strStatus.equals("accepted")) objFound.put("status", "arrived");
            return result(true, "Hand-over " + strStatus);
        });
        // The conductor's app sends its answers as a list.
        s.route("POST", "offline/trips/ConsignmentAccept", r -> {
            Object objOut = result(false, "Nothing to answer");
            for (JSONObject objAnswer : list(new JSONArray(r.strBody))) {
                r.objBody = objAnswer;
                objOut = s.handler("POST", "agent/CheckInOut/ConsignmentHandOverAccept").handle(r);
            }
            return objOut;
        });
    }
}
