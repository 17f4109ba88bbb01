// Stand-in for the company's REST back end: the booking history and manifest of a trip, ticket
// cancel and confirm, extra luggage, and the checks of mobile-money and card payments (a billing
// service: requests are taken, and no payment ever arrives).
package com.dorrito.pos.office.stub;

import static com.dorrito.pos.office.stub.StubServer.result;
import static com.dorrito.pos.office.stub.StubServer.user;
import static com.dorrito.pos.office.stub.TicketRoutes.list;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;

/** The paths of the booked tickets: history, manifest, cancel, confirm, luggage and payments. */
final class PassengerRoutes {

    private PassengerRoutes() {
    }

    static void register(final StubServer s) throws Exception {
        s.route("GET", "agent/trips/TripList", r -> {
            user(r);
            JSONArray arrobjTrips = new JSONArray();
            for (JSONObject objTrip : list(s.data.getJSONArray("trips")))
                arrobjTrips.put(new JSONObject().put("tripId", objTrip.getInt("id")).put("tripCode", objTrip.getString("code")));
            return new JSONObject().put("tripSearchList", arrobjTrips);
        });

        // The tickets of a trip on a travel date, found by booking reference or ticket number when one is given.
        s.route("POST", "agent/passenger/TripBaseTicketHistory", r -> {
            user(r);
            String strValue = r.objBody.optString("ticketValue");
            JSONArray arrobjRows = new JSONArray();
            for (JSONObject objBooking : list(s.data.getJSONArray("bookings"))) {
                if (objBooking.optInt("tripId") != r.objBody.getInt("tripId") || !objBooking.optString("date").equals(r.objBody.getString("start"))) continue;
                if (!strValue.isEmpty() && !r.objBody.optBoolean("isTicket") && !objBooking.optString("ticket_no").equals(strValue)) continue;
                for (JSONObject objTicket : tickets(objBooking))
                    if (strValue.isEmpty() || !r.objBody.optBoolean("isTicket") || objTicket.getString("userTicketNo").equals(strValue))
                        arrobjRows.put(row(s, objBooking, objTicket).put("uuid", objTicket.getString("userTicketNo")));
            }
            return new JSONObject().put("booking_arr", arrobjRows);
        });

        // The caller's own tickets sold between the dates, in the currency (the agent's history).
        s.route("POST", "agent/passenger/PassengerBookingHistory", r -> {
            JSONObject objUser = user(r);
            LocalDate objStart = LocalDate.parse(r.objBody.getString("start")), objEnd = LocalDate.parse(r.objBody.getString("end"));
            JSONArray arrobjRows = new JSONArray();
            for (JSONObject objBooking : list(s.data.getJSONArray("bookings"))) {
                if (!objBooking.has("tickets") || objBooking.optInt("userId") != objUser.getInt("id")
                        || objBooking.optInt("currencyId") != r.objBody.optInt("currencyId")) continue;
                LocalDate objSold = LocalDate.parse(objBooking.getString("bookedAt").split(" ")[0]);
                if (objSold.isBefore(objStart) || objSold.isAfter(objEnd)) continue;
                for (JSONObject objTicket : tickets(objBooking))
                    arrobjRows.put(row(s, objBooking, objTicket).put("uuid", objTicket.getString("userTicketNo")));
            }
            return new JSONObject().put("booking_arr", arrobjRows);
        });

        s.route("POST", "agent/passenger/manifest", r -> {
            JSONObject objUser = user(r);
            // Without a trip, the manifest is of the trip of the caller's latest booking on that date.
            JSONObject objTrip = r.objBody.has("tripId") ? TicketRoutes.trip(s, r.objBody.getInt("tripId")) : null;
            for (JSONObject objBooking : list(s.data.getJSONArray("bookings")))
                if (!r.objBody.has("tripId") && objBooking.has("tickets") && objBooking.optInt("userId") == objUser.getInt("id")
                        && r.objBody.getString("date").equals(objBooking.optString("date")))
                    objTrip = TicketRoutes.trip(s, objBooking.getInt("tripId"));
            if (objTrip == null) {
                java.util.List<JSONObject> arrobjToday = TicketRoutes.tripsOn(s, r.objBody.getString("date"));
                if (arrobjToday.isEmpty()) return new JSONObject().put("booking_arr", new JSONArray())
                        .put("bus_arr", new JSONObject().put("tripcode", "").put("departure_time", "").put("arrival_time", "").put("busRegNo", ""));
                objTrip = arrobjToday.get(0);
            }
            JSONArray arrobjRows = new JSONArray();
            for (JSONObject objBooking : TicketRoutes.bookings(s, objTrip)) {
                if (!objBooking.optString("date").equals(r.objBody.getString("date"))) continue;
                for (JSONObject objTicket : tickets(objBooking))
                    arrobjRows.put(row(s, objBooking, objTicket).put("ticketId", objTicket.getString("userTicketNo")));
            }
            return new JSONObject().put("booking_arr", arrobjRows).put("bus_arr", new JSONObject()
                    .put("tripcode", objTrip.getString("code")).put("busRegNo", TicketRoutes.busRegNo(s, objTrip))
                    .put("departure_time", objTrip.getString("departure")).put("arrival_time", objTrip.getString("arrival")));
        });

        s.route("POST", "agent/trips/CancelTicket", r -> {
            user(r);
            String strTicket = r.objBody.optString("ticketId");
            JSONObject objBooking = TicketRoutes.booking(s, strTicket), objTicket = TicketRoutes.ticket(s, strTicket);
            if (objTicket == null) return result(false, "Ticket not found");
            if (objTicket.optBoolean("cancelled")) return result(false, "Ticket is already cancelled");
            JSONObject objTrip = TicketRoutes.trip(s, objBooking.getInt("tripId"));
            if (!objTrip.getString("dispatchStatus").isEmpty() || LocalDate.parse(objBooking.getString("date")).isBefore(LocalDate.now()))
                return result(false, "The trip has left: the ticket can not be cancelled");
            objTicket.put("cancelled", true).put("cancelledAt", TicketRoutes.now()).put("cancelledBy", user(r).getInt("id"));
            JSONArray arrintSeats = objBooking.getJSONArray("seats");
            for (int i = arrintSeats.length() - 1; i >= 0; i--)
                if (String.valueOf(arrintSeats.getInt(i)).equals(objTicket.getString("seatId"))) arrintSeats.remove(i);
            if (tickets(objBooking).isEmpty()) objBooking.put("status", "cancelled");
            return result(true, "Ticket cancelled successfully");
        });

        s.route("POST", "agent/trips/ChangeTicketStatus", r -> {
            user(r);
            JSONObject objBooking = TicketRoutes.booking(s, r.objBody.optString("ticketId"));
            if (objBooking == null) return result(false, "Ticket not found");
            if (!objBooking.getString("status").equals("pending")) return result(false, "Only a reserved ticket can be confirmed");
            objBooking.put("status", "confirmed");
            return result(true, "Ticket confirmed successfully");
        });

        s.route("POST", "agent/passenger/SaveExtraLuggage", r -> {
            user(r);
            JSONObject objBooking = s.find("bookings", "id", r.objBody.optInt("bookingId"));
            if (objBooking == null || objBooking.optInt("tripId") != r.objBody.optInt("tripId"))
                return new JSONObject().put("isSuccess", false).put("error", new JSONObject().put("bookingId", "Booking not found on this trip"));
            if (r.objBody.optInt("quantity") <= 0)
                return new JSONObject().put("isSuccess", false).put("error", new JSONObject().put("quantity", "Enter a valid quantity"));
            if (r.objBody.optString("paymentMethod").equals("payment gateway") && r.objBody.optString("mPesaReferenceToken").trim().isEmpty())
                return new JSONObject().put("isSuccess", false).put("error", new JSONObject().put("mPesaReferenceToken", "Enter the mPesa reference"));
            if (!objBooking.has("luggage")) objBooking.put("luggage", new JSONArray());
            objBooking.getJSONArray("luggage").put(new JSONObject(r.objBody.toString()).put("addedBy", user(r).getInt("id")).put("addedAt", TicketRoutes.now()));
            objBooking.put("luggageAmount", objBooking.optDouble("luggageAmount", 0) + r.objBody.getDouble("subTotal"));
            return new JSONObject().put("isSuccess", true).put("msg", "Extra luggage saved successfully");
        });

        s.route("POST", "agent/PaymentGateway/GetTicketDetails", r -> {
            user(r);
            if (r.objBody.optString("type").equals("parcel")) {
                JSONObject objParcel = s.find("parcels", "id", r.objBody.optInt("bookingRef"));
                if (objParcel == null) return result(false, "Parcel not found");
                return result(true, "").put("ticketDetails", new JSONObject().put("totalAmountToBePaid", String.valueOf(objParcel.getDouble("total")))
                        .put("currency", s.find("currencies", "id", objParcel.getInt("currencyId")).getString("code"))
                        .put("mPesaUsedPhoneNumber", objParcel.getString("senderPhone")));
            }
            JSONObject objBooking = TicketRoutes.booking(s, r.objBody.optString("bookingRef")), objTicket = TicketRoutes.ticket(s, r.objBody.optString("bookingRef"));
            if (objTicket == null) return result(false, "Ticket not found");
            String strPhone = objTicket.getString("mobile").replaceFirst("^\\+?0*", "");
            return result(true, "").put("ticketDetails", new JSONObject().put("totalAmountToBePaid", String.valueOf(objTicket.getDouble("price")))
                    .put("currency", s.find("currencies", "id", objBooking.getInt("currencyId")).getString("code")).put("mPesaUsedPhoneNumber", strPhone));
        });

        s.route("POST", "agent/PaymentGateway/NewMpesaPaymentRequest", r -> {
            user(r);
            if ((r.objBody.optString("requestType").equals("parcel") ? s.find("parcels", "bookingId", r.objBody.optString("bookingRef"))
                    : TicketRoutes.booking(s, r.objBody.optString("bookingRef"))) == null) return result(false, "Booking not found");
            payments(s).put(new JSONObject(r.objBody.toString()).put("requestedAt", TicketRoutes.now()));
            return result(true, "Payment request sent to " + r.objBody.optString("queryvalue"));
        });

        s.route("POST", "agent/PaymentGateway/CheckMpesaPayment", r -> {
            user(r);
            return result(false, "").put("ticketDetails", new JSONObject().put("message", "No payment has been received for this booking yet"));
        });

        s.route("POST", "agent/passenger/CheckPDQPayment", r -> {
            user(r);
            return result(false, "").put("ticketDetails", new JSONObject()
                    .put("message", "No card payment with transaction id " + r.objBody.optString("pdqTransactionId").trim() + " has been received"));
        });
    }

    private static JSONArray payments(StubServer s) throws JSONException {
        if (!s.data.has("paymentRequests")) s.data.put("paymentRequests", new JSONArray());
        return s.data.getJSONArray("paymentRequests");
    }

    /** The tickets of the booking that are not cancelled. */
    static java.util.List<JSONObject> tickets(JSONObject objBooking) throws JSONException {
        java.util.List<JSONObject> arrobjTickets = new java.util.ArrayList<>();
        JSONArray arrobjAll = objBooking.optJSONArray("tickets");
        for (int i = 0; arrobjAll != null && i < arrobjAll.length(); i++)
            if (!arrobjAll.getJSONObject(i).optBoolean("cancelled")) arrobjTickets.add(arrobjAll.getJSONObject(i));
        return arrobjTickets;
    }

    /** One passenger ticket as the history and the manifest list it; the booking's luggage and voucher go on its first ticket. */
    static JSONObject row(StubServer s, JSONObject objBooking, JSONObject objTicket) throws JSONException {
        JSONObject objTrip = TicketRoutes.trip(s, objBooking.getInt("tripId"));
        boolean boolFirst = objBooking.getJSONArray("tickets").getJSONObject(0) == objTicket;
        String strDeparture = objTrip.getString("departure");
        JSONObject objPoint = null;
        for (JSONObject objCity : list(s.data.getJSONArray("cities")))
            for (JSONObject objBoarding : list(objCity.getJSONArray("boardingPoints")))
                if (objBoarding.getInt("id") == objBooking.optInt("boardingPointId")) objPoint = objBoarding;
        int intSeat = objBooking.optBoolean("standing") ? 0 : Integer.parseInt(objTicket.getString("seatId"));
        return new JSONObject().put("bookingId", String.valueOf(objBooking.getInt("id")))
                .put("name", objTicket.getString("name")).put("mobile", objTicket.getString("mobile"))
                .put("tripCode", objTrip.getString("code")).put("departure_time", strDeparture).put("arrival_time", objTrip.getString("arrival"))
                .put("busRegNo", TicketRoutes.busRegNo(s, objTrip)).put("boardingPoint", objPoint == null ? "" : objPoint.getString("name"))
                .put("from_location", s.find("cities", "id", objBooking.getInt("pickupId")).getString("name"))
                .put("to_location", s.find("cities", "id", objBooking.getInt("returnId")).getString("name"))
                .put("seat_id", String.valueOf(intSeat)).put("seat", String.valueOf(intSeat))
                .put("scheduleStatus", objTrip.getString("scheduleStatus"))
                .put("checkIn", objTicket.optInt("checkIn")).put("checkOut", objTicket.optInt("checkOut"))
                .put("booking_reference", objBooking.getString("ticket_no"))
                .put("booking_datetime", objBooking.getString("date") + " " + LocalTime.parse(strDeparture, TicketRoutes.TIME))
                .put("created", objBooking.getString("bookedAt"))
                .put("booking_time", strDeparture + " - " + objTrip.getString("arrival"))
                .put("luggage_subtotal", String.valueOf(boolFirst ? objBooking.optDouble("luggageAmount", 0) : 0))
                .put("sub_total", String.valueOf(objTicket.getDouble("price"))).put("total", String.valueOf(objTicket.getDouble("price")))
                .put("discount_amount", objBooking.optString("discount", "0"))
                .put("code", s.find("currencies", "id", objBooking.getInt("currencyId")).getString("code"))
                .put("status", objBooking.getString("status")).put("payment_method", objBooking.getString("paymentMethod"))
                .put("currencyId", objBooking.getInt("currencyId")).put("print_count", objTicket.optInt("printCount"))
                .put("voucher_amount", String.valueOf(boolFirst ? objBooking.optDouble("voucherAmount", 0) : 0));
    }
}
