// Stand-in for the company's REST back end: the conductor's (offline/*) paths for the assigned
// trip: its stops, seats, fares and boarding points for the device's tables, ticket sales, the
// manifest and history, prints, and passenger check-in/out.
package com.dorrito.pos.office.stub;

import static com.dorrito.pos.office.stub.StubServer.result;
import static com.dorrito.pos.office.stub.StubServer.user;
import static com.dorrito.pos.office.stub.TicketRoutes.list;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalTime;
import java.util.Iterator;
import java.util.List;

/** The conductor's paths; each answers for the trip assigned to the caller. */
final class PosRoutes {

    private PosRoutes() {
    }

    /** The caller's assigned trip; refused when there is none. */
    static JSONObject assigned(StubServer s, StubServer.Req r) throws JSONException {
        JSONObject objTrip = s.find("trips", "conductorId", user(r).getInt("id"));
        if (objTrip == null) throw new StubServer.Fail(404, "No trip is assigned to you");
        return objTrip;
    }

    /** One booked ticket as the device's manifest and history tables store it. */
    private static JSONObject row(StubServer s, JSONObject objBooking, JSONObject objTicket, JSONObject objTrip) throws JSONException {
        return PassengerRoutes.row(s, objBooking, objTicket).put("ticketId", objTicket.getString("userTicketNo"))
                .put("tripDepartureTime", objTrip.getString("departure"));
    }

    private static JSONObject rows(StubServer s, JSONObject objTrip, Integer intSeller) throws JSONException {
        JSONArray arrobjRows = new JSONArray();
        for (JSONObject objBooking : TicketRoutes.bookings(s, objTrip)) {
            if (!objBooking.has("tickets") || intSeller != null && objBooking.optInt("userId") != intSeller) continue;
            for (JSONObject objTicket : PassengerRoutes.tickets(objBooking)) arrobjRows.put(row(s, objBooking, objTicket, objTrip));
        }
        return new JSONObject().put("booking_arr", arrobjRows).put("bus_arr", new JSONObject().put("tripcode", objTrip.getString("code"))
                .put("departure_time", objTrip.getString("departure")).put("arrival_time", objTrip.getString("arrival")));
    }

    static void register(final StubServer s) throws Exception {
        // The trip's stops in order, each with the stops after it and the day the trip leaves.
        s.route("GET", "offline/trips/getCity", r -> {
            JSONObject objTrip = assigned(s, r);
            List<Integer> arrintStops = TicketRoutes.stops(s, objTrip);
            JSONArray arrobjCities = new JSONArray();
            JSONObject objRelations = new JSONObject(), objDates = new JSONObject();
            for (int i = 0; i < arrintStops.size(); i++) {
                arrobjCities.put(new JSONObject().put("id", arrintStops.get(i)).put("name", s.find("cities", "id", arrintStops.get(i)).getString("name")));
                if (i == arrintStops.size() - 1) continue;
                objRelations.put(String.valueOf(arrintStops.get(i)), new JSONArray(arrintStops.subList(i + 1, arrintStops.size())).toString());
                objDates.put(String.valueOf(arrintStops.get(i)), objTrip.getString("date"));
            }
            return new JSONObject().put("city", arrobjCities).put("locationCityRelation", objRelations).put("date", objDates);
        });

        // The bus's seats with the legs booked on each, the fares of each leg, and the legs' times.
        s.route("POST", "offline/trips/getOfflineBusDetail", r -> {
            JSONObject objTrip = assigned(s, r);
            List<Integer> arrintStops = TicketRoutes.stops(s, objTrip);
            JSONArray arrobjSeats = new JSONArray();
            for (JSONObject objSeat : list(TicketRoutes.seats(s, objTrip))) {
                JSONArray arrobjLegs = new JSONArray();
                for (JSONObject objBooking : TicketRoutes.bookings(s, objTrip)) {
                    JSONArray arrintSeats = objBooking.optJSONArray("seats");
                    for (int i = 0; arrintSeats != null && i < arrintSeats.length(); i++)
                        if (String.valueOf(arrintSeats.getInt(i)).equals(objSeat.getString("id")))
                            arrobjLegs.put(new JSONObject().put("source", objBooking.getInt("pickupId")).put("destination", objBooking.getInt("returnId")));
                }
                if (objSeat.getString("seatType").equals("driver"))
                    arrobjLegs.put(new JSONObject().put("source", arrintStops.get(0)).put("destination", arrintStops.get(arrintStops.size() - 1)));
                arrobjSeats.put(new JSONObject().put("seat_id", objSeat.getString("id")).put("seat_name", objSeat.getString("name"))
                        .put("seatType", objSeat.getString("seatType")).put("left", objSeat.getInt("left")).put("top", objSeat.getInt("top"))
                        .put("width", objSeat.getInt("width")).put("height", objSeat.getInt("height")).put("passenger", arrobjLegs));
            }
            JSONArray arrobjPrices = new JSONArray(), arrobjDurations = new JSONArray();
            for (int i = 0; i < arrintStops.size(); i++)
                for (int j = i + 1; j < arrintStops.size(); j++) {
                    JSONObject objByType = new JSONObject(), objFares = objTrip.getJSONObject("fares");
                    for (Iterator<String> it = objFares.keys(); it.hasNext(); ) {
                        String strType = it.next();
                        JSONArray arrobjPrice = new JSONArray();
                        for (JSONObject objCurrency : list(s.data.getJSONArray("currencies")))
                            if (objFares.getJSONObject(strType).has(String.valueOf(objCurrency.getInt("id"))))
                                arrobjPrice.put(new JSONObject().put("currencyType", objCurrency.getString("code"))
                                        .put("price", String.valueOf((int) objFares.getJSONObject(strType).getDouble(String.valueOf(objCurrency.getInt("id"))))));
                        objByType.put(strType, arrobjPrice);
                    }
                    arrobjPrices.put(new JSONObject().put("sourceId", arrintStops.get(i)).put("source", s.find("cities", "id", arrintStops.get(i)).getString("name"))
                            .put("destinationId", arrintStops.get(j)).put("destination", s.find("cities", "id", arrintStops.get(j)).getString("name"))
                            .put("seatWisePrice", objByType));
                    arrobjDurations.put(new JSONObject().put("sourceId", arrintStops.get(i)).put("destinationId", arrintStops.get(j))
                            .put("duration", s.find("routes", "id", objTrip.getInt("routeId")).getString("duration"))
                            .put("departureTime", LocalTime.parse(objTrip.getString("departure"), TicketRoutes.TIME).toString() + ":00"));
                }
            return new JSONObject().put("totalSeats", arrobjSeats).put("priceList", arrobjPrices).put("durationDetail", arrobjDurations);
        });

        s.route("POST", "offline/trips/getOfflineBoardingPointDetail", r -> {
            JSONArray arrobjCities = new JSONArray();
            for (int intCity : TicketRoutes.stops(s, assigned(s, r))) {
                JSONArray arrobjPoints = new JSONArray();
                for (JSONObject objPoint : list(s.find("cities", "id", intCity).getJSONArray("boardingPoints")))
                    arrobjPoints.put(new JSONObject().put("id", objPoint.getInt("id")).put("pointName", objPoint.getString("name")));
                arrobjCities.put(new JSONObject().put("city_id", intCity).put("boarding_point", arrobjPoints));
            }
            return arrobjCities;
        });

        s.route("POST", "offline/passenger/manifest", r -> rows(s, assigned(s, r), null));
        s.route("POST", "offline/passenger/PassengerBookingHistory", r -> rows(s, assigned(s, r), user(r).getInt("id")));

        s.route("POST", "offline/trips/offlineBookTicket", r -> book(s, r));

        // The device's tracking points, kept per conductor.
        s.route("POST", "offline/trips/DeviceTrackingInfoList", r -> {
            int intUser = user(r).getInt("id");
            for (JSONObject objPoint : list(new JSONArray(r.strBody))) s.data.getJSONArray("trackingPoints").put(objPoint.put("userId", intUser));
            return result(true, "Tracking saved");
        });

        // Prints and their OTP check are counted as the office app's are.
        s.alias("POST", "offline/trips/printCount", "agent/trips/printCount");
        s.alias("POST", "offline/passenger/VerifyDuplicateTicketPrintOtp", "agent/advanceBooking/VerifyDuplicateTicketPrintOtp");

        s.route("GET", "offline/passenger/getCountBookedCount", r -> {
            JSONObject objTrip = assigned(s, r);
            int intBooked = 0, intIn = 0, intOut = 0;
            for (JSONObject objBooking : TicketRoutes.bookings(s, objTrip))
                for (JSONObject objTicket : PassengerRoutes.tickets(objBooking)) {
                    intBooked++;
                    intIn += objTicket.optInt("checkIn");
                    intOut += objTicket.optInt("checkOut");
                }
            return new JSONObject().put("capacity", TicketRoutes.seats(s, objTrip).length() - 1).put("totalBooking", intBooked)
                    .put("checkIn", intIn).put("checkOut", intOut).put("yetToCheckIn", intBooked - intIn);
        });

        StubServer.Handler objCheck = r -> {
            JSONObject objTrip = assigned(s, r);
            boolean boolIn = r.strPath.endsWith("passengerCheckIn");
            String strTicket = r.mapParams.getOrDefault("ticketId", "").trim();
            JSONObject objTicket = TicketRoutes.ticket(s, strTicket);
            if (objTicket == null) return result(false, "Ticket not found");
            JSONObject objBooking = TicketRoutes.booking(s, strTicket);
            if (objBooking.getInt("tripId") != objTrip.getInt("id") || !objBooking.getString("date").equals(objTrip.getString("date")))
                return result(false, "Ticket belongs to another trip");
            if (objTicket.optBoolean("cancelled")) return result(false, "Ticket is cancelled");
            if (boolIn && objTicket.optInt("checkIn") == 1) return result(false, "Ticket is already checked in");
            if (!boolIn && objTicket.optInt("checkIn") == 0) return result(false, "Ticket is not checked in yet");
            if (!boolIn && objTicket.optInt("checkOut") == 1) return result(false, "Ticket is already checked out");
            objTicket.put(boolIn ? "checkIn" : "checkOut", 1).put(boolIn ? "checkInAt" : "checkOutAt", TicketRoutes.now())
                    .put(boolIn ? "checkInLatLong" : "checkOutLatLong", r.mapParams.getOrDefault("latitude_longitude", ""));
            double dblLuggage = objBooking.getJSONArray("tickets").getJSONObject(0) == objTicket ? objBooking.optDouble("luggageAmount", 0) : 0;
            return result(true, boolIn ? "Passenger checked in successfully" : "Passenger checked out successfully")
                    .put("luggage", new JSONObject().put("is_luggage", dblLuggage > 0 ? 1 : 0).put("luggage_amount", String.valueOf(dblLuggage))
                            .put("currency_code", s.find("currencies", "id", objBooking.getInt("currencyId")).getString("code"))
                            .put("booking_ref", objBooking.getString("ticket_no")));
        };
        s.route("POST", "offline/trips/passengerCheckIn", objCheck);
        s.route("POST", "offline/trips/passengerCheckOut", objCheck);

        // Extra luggage the conductor adds after a check-in: the device computes the total.
        s.route("POST", "offline/trips/SaveExtraLuggageAmount", r -> {
            JSONObject objTrip = assigned(s, r);
            JSONObject objBooking = TicketRoutes.booking(s, r.objBody.optString("ticket_number"));
            if (objBooking == null || objBooking.getInt("tripId") != objTrip.getInt("id")) return result(false, "Ticket not found on this trip");
            if (r.objBody.optInt("luggage_quantity") <= 0) return result(false, "Enter a valid quantity");
            if (!objBooking.has("luggage")) objBooking.put("luggage", new JSONArray());
            objBooking.getJSONArray("luggage").put(new JSONObject(r.objBody.toString()).put("addedBy", user(r).getInt("id")).put("addedAt", TicketRoutes.now()));
            objBooking.put("luggageAmount", objBooking.optDouble("luggageAmount", 0) + r.objBody.getDouble("luggage_total"));
            return result(true, "Extra luggage saved successfully");
        });
    }

    /**
     * A conductor's sale (or one uploaded from the device's queue): the ticket numbers the device
     * gave are kept; the discount is shared over the tickets as the device prints it.
     */
    private static JSONObject book(StubServer s, StubServer.Req r) throws Exception {
        JSONObject objUser = user(r), objBody = r.objBody;
        JSONObject objPassengers = objBody.optJSONObject("passenger");
        if (objPassengers == null) {
            // A queued booking without passengers: kept as it came.
            s.data.getJSONArray("bookings").put(new JSONObject(objBody.toString()).put("id", s.next()));
            return result(true, "Ticket booked successfully");
        }
        JSONObject objTrip = TicketRoutes.trip(s, objBody.getInt("bus_id"));
        if (TicketRoutes.booking(s, objBody.getString("booking_reference")) != null) return result(true, "Ticket booked successfully");
        boolean boolStanding = objBody.optBoolean("standing_ticket");
        List<Integer> arrintBooked = TicketRoutes.bookedSeats(s, objTrip);
        String[] arrstrKeys = objBody.getString("selected_seats").split("\\|");
        JSONArray arrintSeats = new JSONArray();
        for (String strKey : arrstrKeys) {
            if (boolStanding) continue;
            if (arrintBooked.contains(Integer.parseInt(strKey))) return result(false, "Seat " + strKey + " is already booked");
            arrintSeats.put(Integer.parseInt(strKey));
        }
        double dblLuggage = objBody.optDouble("luggage_subtotal", 0), dblSubTotal = Double.parseDouble(objBody.getString("sub_total"));
        double dblDiscount = objBody.optString("discount").isEmpty() ? 0 : Double.parseDouble(objBody.getString("discount"));
        String strReference = objBody.getString("booking_reference");
        JSONArray arrobjTickets = new JSONArray(), arrobjDetails = new JSONArray();
        for (int i = 0; i < arrstrKeys.length; i++) {
            String strKey = arrstrKeys[i];
            double dblGross = objPassengers.getJSONObject("ticket_price").getDouble(strKey) + (i == 0 ? dblLuggage : 0);
            double dblShare = dblSubTotal + dblLuggage > 0 ? dblDiscount * dblGross / (dblSubTotal + dblLuggage) : 0;
            String strNumber = objPassengers.has("ticket_number") ? objPassengers.getJSONObject("ticket_number").optString(strKey, strReference + "-" + (i + 1))
                    : strReference + "-" + (i + 1);
            JSONObject objTicket = new JSONObject().put("userTicketNo", strNumber).put("name", TicketRoutes.name(objPassengers, strKey))
                    .put("mobile", objPassengers.getJSONObject("mobile").getString(strKey)).put("idNo", objPassengers.getJSONObject("id_no").optString(strKey))
                    .put("seatId", boolStanding ? "0" : strKey).put("price", dblGross - dblShare).put("printCount", 0);
            arrobjTickets.put(objTicket);
            arrobjDetails.put(new JSONObject().put("userTicketNo", strNumber).put("name", objTicket.getString("name")).put("mobile", objTicket.getString("mobile"))
                    .put("seatName", boolStanding ? "ST" : strKey).put("seatId", boolStanding ? "0" : strKey)
                    .put("seatPrice", String.valueOf(dblGross - dblShare)).put("seatDiscount", String.valueOf(dblShare)));
        }
        s.data.getJSONArray("bookings").put(new JSONObject().put("id", s.next()).put("ticket_no", strReference).put("booking_reference", strReference)
                .put("tripId", objTrip.getInt("id")).put("date", objBody.getString("booking_date")).put("pickupId", objBody.getInt("pickup_id"))
                .put("returnId", objBody.getInt("return_id")).put("boardingPointId", objBody.optInt("boardingPointId")).put("seats", arrintSeats)
                .put("standing", boolStanding).put("tickets", arrobjTickets).put("subTotal", objBody.getString("sub_total"))
                .put("total", String.valueOf(dblSubTotal + dblLuggage - dblDiscount)).put("discount", String.valueOf(dblDiscount))
                .put("luggageAmount", dblLuggage).put("currencyId", objBody.getInt("currencyId")).put("status", objBody.optString("status", "confirmed"))
                .put("paymentMethod", objBody.optString("payment_method", "cash")).put("userId", objUser.getInt("id"))
                .put("bookedAt", TicketRoutes.now()).put("printOtp", String.format("%06d", new java.util.Random().nextInt(1000000))));
        System.out.println("Stub server: duplicate print OTP of " + strReference + " is " + TicketRoutes.booking(s, strReference).getString("printOtp"));
        return result(true, "Ticket booked successfully").put("ticket_no", strReference).put("luggage_price", String.valueOf(dblLuggage))
                .put("passangerDetails", arrobjDetails);
    }
}
