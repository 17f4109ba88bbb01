// Stand-in for the company's REST back end: cities, trips and their seats, fares, bookings,
// corporates, vouchers and ticket prints.
package com.dorrito.pos.office.stub;

import static com.dorrito.pos.office.stub.StubServer.result;
import static com.dorrito.pos.office.stub.StubServer.user;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/** The ticketing paths: search, trip list, seat layout, custom fare, booking and print. */
final class TicketRoutes {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    private static final Random objRandom = new Random();

    private TicketRoutes() {
    }

    static void register(final StubServer s) throws Exception {
        // Trips are seeded by day: today's and tomorrow's.
        JSONArray arrobjTrips = s.data.getJSONArray("trips");
        for (int i = 0; i < arrobjTrips.length(); i++) {
            JSONObject objTrip = arrobjTrips.getJSONObject(i);
            if (objTrip.has("dayOffset")) objTrip.put("date", LocalDate.now().plusDays(objTrip.getInt("dayOffset")).toString());
        }

        s.route("GET", "agent/trips/getCity", r -> {
            user(r);
            JSONArray arrobjCities = new JSONArray();
            for (JSONObject objCity : list(s.data.getJSONArray("cities")))
                arrobjCities.put(new JSONObject().put("id", objCity.getInt("id")).put("name", objCity.getString("name")));
            return arrobjCities;
        });

        s.route("POST", "agent/trips/getBusList", r -> {
            JSONObject objUser = user(r);
            int intFrom = Integer.parseInt(r.mapParams.get("sourceCity")), intTo = Integer.parseInt(r.mapParams.get("destinationCity"));
            JSONArray arrobjBuses = new JSONArray();
            if (intFrom == intTo) return new JSONObject().put("message", "Source and destination must be different cities").put("data", arrobjBuses);
            for (JSONObject objTrip : tripsOn(s, r.mapParams.get("bookingDate"))) {
                List<Integer> arrintStops = stops(s, objTrip);
                if (arrintStops.indexOf(intFrom) < 0 || arrintStops.indexOf(intFrom) >= arrintStops.indexOf(intTo)) continue;
                arrobjBuses.put(busListRow(s, objTrip, objUser.getInt("currencyId"), intFrom));
            }
            return new JSONObject().put("message", "No Buses Available").put("data", arrobjBuses);
        });

        s.route("POST", "agent/AdvanceBooking/GetTrip", r -> {
            user(r);
            int intCity = r.objBody.getInt("cityId");
            JSONArray arrobjList = new JSONArray();
            for (JSONObject objTrip : tripsOn(s, r.objBody.getString("booking_date"))) {
                List<Integer> arrintStops = stops(s, objTrip);
                int intAt = arrintStops.indexOf(intCity);
                if (intAt < 0 || intAt == arrintStops.size() - 1) continue;
                JSONArray arrobjDestinations = new JSONArray();
                for (int intStop : arrintStops.subList(intAt + 1, arrintStops.size()))
                    arrobjDestinations.put(new JSONObject().put("cityId", intStop).put("cityName", s.find("cities", "id", intStop).getString("name")));
                JSONObject objBus = s.find("buses", "id", objTrip.getInt("busId"));
                int intSeats = objBus == null ? 0 : objBus.getInt("rows") * 4;
                arrobjList.put(new JSONObject().put("id", String.valueOf(objTrip.getInt("id")))
                        .put("route", objTrip.getString("code"))
                        .put("from", s.find("cities", "id", arrintStops.get(0)).getString("name"))
                        .put("to", s.find("cities", "id", arrintStops.get(arrintStops.size() - 1)).getString("name"))
                        .put("departure", objTrip.getString("departure")).put("arrival", objTrip.getString("arrival"))
                        .put("reporttime", LocalTime.parse(objTrip.getString("departure"), TIME).minusMinutes(30).format(TIME))
                        .put("bus_reg", busRegNo(s, objTrip))
                        .put("no_of_seats", String.valueOf(intSeats))
                        .put("active_seats", String.valueOf(intSeats - bookedSeats(s, objTrip).size()))
                        .put("scheduleStatus", objTrip.getString("scheduleStatus"))
                        .put("destinationCityList", arrobjDestinations));
            }
            return new JSONObject().put("tripList", arrobjList);
        });

        s.route("POST", "agent/trips/getBusDetail", r -> {
            user(r);
            JSONObject objTrip = trip(s, Integer.parseInt(r.mapParams.get("busID")));
            JSONArray arrobjPayments = new JSONArray(), arrstrMethods = s.data.getJSONObject("company").getJSONArray("paymentMethods");
            for (int i = 0; i < arrstrMethods.length(); i++)
                arrobjPayments.put(new JSONObject().put("key", arrstrMethods.getString(i)).put("value", arrstrMethods.getString(i)));
            JSONArray arrobjPoints = new JSONArray();
            for (JSONObject objPoint : list(s.find("cities", "id", Integer.parseInt(r.mapParams.get("sourceId"))).getJSONArray("boardingPoints")))
                arrobjPoints.put(new JSONObject().put("id", String.valueOf(objPoint.getInt("id"))).put("boardingName", objPoint.getString("name")));
            return result(true, "").put("mobile_money", false).put("payment_method", arrobjPayments)
                    .put("busRegNo", busRegNo(s, objTrip)).put("totalSeats", seats(s, objTrip))
                    .put("boardingPoints", arrobjPoints).put("priceList", fareList(s, objTrip.getJSONObject("fares"), "price"))
                    .put("flatPriceList", new JSONObject()).put("customFareList", fareList(s, objTrip.getJSONObject("customFares"), "hikePrice"));
        });

        s.route("POST", "agent/AdvanceBooking/GetTripCustomFare", r -> {
            user(r);
            return result(true, "").put("hikePriceList", fareList(s, trip(s, r.objBody.getInt("tripId")).getJSONObject("customFares"), "hikePrice"));
        });

        s.route("POST", "agent/AdvanceBooking/SaveTripCustomFare", r -> {
            user(r);
            JSONObject objTrip = trip(s, r.objBody.getInt("tripId"));
            String strType = r.objBody.getString("ticketType");
            double dblFare = r.objBody.getDouble("hikePrice");
            if (!objTrip.getJSONObject("fares").has(strType)) return result(false, "Unknown ticket type");
            if (dblFare <= 0) return result(false, "Enter valid fare");
            JSONObject objFares = objTrip.getJSONObject("customFares").optJSONObject(strType);
            if (objFares == null) objTrip.getJSONObject("customFares").put(strType, objFares = new JSONObject());
            objFares.put(String.valueOf(r.objBody.getInt("currencyId")), dblFare);
            return result(true, "Fare updated successfully");
        });

        s.route("POST", "agent/AdvanceBooking/GetCorporateList", r -> {
            user(r);
            JSONArray arrobjList = new JSONArray();
            for (JSONObject objCorporate : list(s.data.getJSONArray("corporates")))
                if (objCorporate.getJSONArray("services").toString().contains("\"" + r.objBody.optString("corporate_service") + "\""))
                    arrobjList.put(new JSONObject().put("corporateId", objCorporate.getInt("id")).put("corporateName", objCorporate.getString("name")));
            return result(true, "").put("corporateList", arrobjList);
        });

        s.route("POST", "agent/trips/FetchVoucherAmt", r -> {
            user(r);
            JSONObject objVoucher = voucher(s, r.objBody.optString("voucherCode"), r.objBody.optInt("currencyId"));
            if (objVoucher == null) return result(false, "Invalid or already used voucher code");
            return result(true, "").put("voucher_amount", String.valueOf(objVoucher.getInt("amount")))
                    .put("currencyCode", s.find("currencies", "id", objVoucher.getInt("currencyId")).getString("code"));
        });

        s.route("POST", "agent/trips/bookTicket", r -> book(s, r));

        s.route("POST", "agent/trips/printCount", r -> {
            user(r);
            for (JSONObject objPrint : list(new JSONArray(r.strBody))) {
                JSONObject objPrinted = objPrint.optString("type").equals("parcel") ? s.find("parcels", "bookingId", objPrint.getString("ticketId"))
                        : ticket(s, objPrint.getString("ticketId"));
                if (objPrinted != null) objPrinted.put("printCount", objPrinted.optInt("printCount") + 1);
            }
            return result(true, "Print count updated");
        });

        s.route("POST", "agent/advanceBooking/VerifyDuplicateTicketPrintOtp", r -> {
            user(r);
            JSONObject objBooking = r.objBody.optString("printType").equals("parcelReceipt")
                    ? s.find("parcels", "bookingId", r.objBody.getString("ticketId")) : booking(s, r.objBody.getString("ticketId"));
            if (objBooking == null) return result(false, "Ticket not found");
            if (!objBooking.getString("printOtp").equals(r.objBody.optString("otp"))) return result(false, "Invalid OTP");
            return result(true, "OTP verified");
        });
    }

    /** Books the seats (or standing places) of a trip for the passengers sent. */
    private static JSONObject book(StubServer s, StubServer.Req r) throws Exception {
        JSONObject objUser = user(r), objBody = r.objBody;
        JSONObject objTrip = trip(s, objBody.getInt("bus_id"));
        boolean boolStanding = objBody.optBoolean("standing_ticket");
        List<Integer> arrintBooked = bookedSeats(s, objTrip);
        JSONObject objPassengers = objBody.getJSONObject("passenger");
        JSONArray arrobjSeats = new JSONArray();
        String[] arrstrKeys = objBody.getString("selected_seats").split("\\|");
        for (String strKey : arrstrKeys) {
            if (boolStanding) continue;
            if (arrintBooked.contains(Integer.parseInt(strKey))) return result(false, "Seat " + strKey + " is already booked");
            arrobjSeats.put(Integer.parseInt(strKey));
        }
        String strVoucher = objBody.optString("voucher_code");
        JSONObject objVoucher = null;
        if (!strVoucher.isEmpty() && (objVoucher = voucher(s, strVoucher, objBody.getInt("currencyId"))) == null)
            return result(false, "Invalid or already used voucher code");
        String strCorporate = objBody.optString("corporate_id");
        if (!strCorporate.isEmpty() && s.find("corporates", "id", strCorporate) == null) return result(false, "Unknown corporate");

        String strTicketNo = "TK" + s.next();
        JSONArray arrobjTickets = new JSONArray(), arrobjDetails = new JSONArray();
        for (int i = 0; i < arrstrKeys.length; i++) {
            String strKey = arrstrKeys[i];
            JSONObject objTicket = new JSONObject().put("userTicketNo", strTicketNo + "-" + (i + 1))
                    .put("name", name(objPassengers, strKey))
                    .put("mobile", objPassengers.getJSONObject("mobile").getString(strKey))
                    .put("idNo", objPassengers.getJSONObject("id_no").optString(strKey))
                    .put("seatId", strKey).put("price", objPassengers.getJSONObject("ticket_price").getDouble(strKey))
                    .put("printCount", 0);
            arrobjTickets.put(objTicket);
            arrobjDetails.put(new JSONObject().put("userTicketNo", objTicket.getString("userTicketNo"))
                    .put("name", objTicket.getString("name")).put("mobile", objTicket.getString("mobile")).put("seatId", strKey));
        }
        if (objVoucher != null) objVoucher.put("used", true);
        String strOtp = String.format("%06d", objRandom.nextInt(1000000));
        s.data.getJSONArray("bookings").put(new JSONObject().put("id", s.next()).put("ticket_no", strTicketNo)
                .put("tripId", objTrip.getInt("id")).put("date", objBody.getString("booking_date"))
                .put("pickupId", objBody.getInt("pickup_id")).put("returnId", objBody.getInt("return_id"))
                .put("boardingPointId", objBody.optInt("boardingPointId")).put("seats", arrobjSeats).put("standing", boolStanding)
                .put("tickets", arrobjTickets).put("subTotal", objBody.getString("sub_total")).put("total", objBody.getString("total"))
                .put("discount", objBody.optString("discount")).put("luggageAmount", objBody.optDouble("luggage_subtotal", 0))
                .put("currencyId", objBody.getInt("currencyId")).put("status", objBody.getString("status"))
                .put("paymentMethod", objBody.getString("payment_method")).put("transactionId", objBody.optString("transactionId"))
                .put("corporateId", strCorporate).put("voucherCode", strVoucher).put("voucherAmount", objBody.optDouble("voucher_amount", 0))
                .put("focComment", objBody.optString("foc_comment")).put("userId", objUser.getInt("id"))
                .put("bookedAt", now()).put("printOtp", strOtp));
        System.out.println("Stub server: duplicate print OTP of " + strTicketNo + " is " + strOtp);
        return result(true, "Ticket booked successfully").put("ticket_no", strTicketNo).put("passangerDetails", arrobjDetails);
    }

    /** The passenger's whole name as the screen sent it: the first name, then the last where the screen sends one. */
    static String name(JSONObject objPassengers, String strKey) throws JSONException {
        JSONObject objLast = objPassengers.optJSONObject("last_name");
        return objPassengers.getJSONObject("name").getString(strKey) + (objLast == null ? "" : " " + objLast.getString(strKey));
    }

    /** This moment as the server writes it, "yyyy-MM-dd HH:mm:ss". */
    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static List<JSONObject> list(JSONArray arr) throws JSONException {
        List<JSONObject> arrobjList = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) arrobjList.add(arr.getJSONObject(i));
        return arrobjList;
    }

    static JSONObject trip(StubServer s, int intId) throws JSONException {
        JSONObject objTrip = s.find("trips", "id", intId);
        if (objTrip == null) throw new StubServer.Fail(404, "Trip not found");
        return objTrip;
    }

    static List<JSONObject> tripsOn(StubServer s, String strDate) throws JSONException {
        List<JSONObject> arrobjTrips = new ArrayList<>();
        for (JSONObject objTrip : list(s.data.getJSONArray("trips")))
            if (objTrip.optString("date").equals(strDate)) arrobjTrips.add(objTrip);
        return arrobjTrips;
    }

    static List<Integer> stops(StubServer s, JSONObject objTrip) throws JSONException {
        JSONArray arrintCities = s.find("routes", "id", objTrip.getInt("routeId")).getJSONArray("cities");
        List<Integer> arrintStops = new ArrayList<>();
        for (int i = 0; i < arrintCities.length(); i++) arrintStops.add(arrintCities.getInt(i));
        return arrintStops;
    }

    static String busRegNo(StubServer s, JSONObject objTrip) throws JSONException {
        if (objTrip.optInt("isHireBus") == 1) return objTrip.optString("hireRegNo");
        JSONObject objBus = s.find("buses", "id", objTrip.getInt("busId"));
        return objBus == null ? "" : objBus.getString("reg_no");
    }

    /** Bookings of the trip that are not cancelled. */
    static List<JSONObject> bookings(StubServer s, JSONObject objTrip) throws JSONException {
        List<JSONObject> arrobjBookings = new ArrayList<>();
        for (JSONObject objBooking : list(s.data.getJSONArray("bookings")))
            if (objBooking.optInt("tripId") == objTrip.getInt("id") && !objBooking.optString("status").equals("cancelled"))
                arrobjBookings.add(objBooking);
        return arrobjBookings;
    }

    static List<Integer> bookedSeats(StubServer s, JSONObject objTrip) throws JSONException {
        List<Integer> arrintSeats = new ArrayList<>();
        for (JSONObject objBooking : bookings(s, objTrip)) {
            JSONArray arrintBooked = objBooking.optJSONArray("seats");
            for (int i = 0; arrintBooked != null && i < arrintBooked.length(); i++) arrintSeats.add(arrintBooked.getInt(i));
        }
        return arrintSeats;
    }

    /** The seat layout of the trip's bus: the driver, then rows of 2 + 2 seats; the first rows are VIP. */
    static JSONArray seats(StubServer s, JSONObject objTrip) throws JSONException {
        JSONArray arrobjSeats = new JSONArray();
        JSONObject objBus = objTrip.optInt("isHireBus") == 1 ? null : s.find("buses", "id", objTrip.getInt("busId"));
        if (objBus == null) return arrobjSeats;
        List<Integer> arrintBooked = bookedSeats(s, objTrip);
        arrobjSeats.put(seat(0, "", "driver", true, 40, 0));
        int[] arrintTops = {0, 50, 150, 200};
        for (int intRow = 0; intRow < objBus.getInt("rows"); intRow++) {
            for (int intCol = 0; intCol < 4; intCol++) {
                int intId = intRow * 4 + intCol + 1;
                arrobjSeats.put(seat(intId, String.valueOf(intId), intRow < objBus.getInt("vipRows") ? "vip" : "normal",
                        arrintBooked.contains(intId), 100 + 60 * intRow, arrintTops[intCol]));
            }
        }
        return arrobjSeats;
    }

    private static JSONObject seat(int intId, String strName, String strType, boolean boolBooked, int intLeft, int intTop) throws JSONException {
        return new JSONObject().put("id", String.valueOf(intId)).put("name", strName).put("seatType", strType)
                .put("booked", boolBooked).put("isReserve", false).put("locked", false)
                .put("left", intLeft).put("top", intTop).put("width", 50).put("height", 50);
    }

    /** Fares by seat type and currency ({"normal": {"1": 1500}}) as the app reads them. */
    static JSONObject fareList(StubServer s, JSONObject objFares, String strKey) throws JSONException {
        JSONObject objList = new JSONObject();
        for (Iterator<String> it = objFares.keys(); it.hasNext(); ) {
            String strType = it.next();
            JSONArray arrobjPrices = new JSONArray();
            JSONObject objByCurrency = objFares.getJSONObject(strType);
            for (JSONObject objCurrency : list(s.data.getJSONArray("currencies"))) {
                String strCurrency = String.valueOf(objCurrency.getInt("id"));
                if (!objByCurrency.has(strCurrency)) continue;
                JSONObject objPrice = new JSONObject().put("currencyType", objCurrency.getString("code")).put("currencyId", objCurrency.getInt("id"));
                if (strKey.equals("price")) objPrice.put("price", String.valueOf(objByCurrency.getDouble(strCurrency))).put("tax", 0);
                else objPrice.put(strKey, objByCurrency.getDouble(strCurrency));
                arrobjPrices.put(objPrice);
            }
            objList.put(strType, arrobjPrices);
        }
        return objList;
    }

    private static JSONObject busListRow(StubServer s, JSONObject objTrip, int intCurrency, int intFrom) throws JSONException {
        JSONObject objRoute = s.find("routes", "id", objTrip.getInt("routeId"));
        JSONObject objConductor = s.find("users", "id", objTrip.getInt("conductorId"));
        boolean boolHired = objTrip.optInt("isHireBus") == 1;
        StringBuilder objNames = new StringBuilder(), objPhones = new StringBuilder();
        for (String strId : objTrip.getString("driverIds").split(",")) {
            JSONObject objDriver = s.find(boolHired ? "hireDrivers" : "drivers", "id", strId);
            if (objDriver == null) continue;
            objNames.append(objNames.length() > 0 ? "," : "").append(objDriver.getString("name"));
            objPhones.append(objPhones.length() > 0 ? "," : "").append(objDriver.getString("phone"));
        }
        if (boolHired) {
            objNames.append(objTrip.optString("hireDriverName"));
            objPhones.append(objTrip.optString("hireDriverPhone"));
        }
        JSONArray arrdblPrices = new JSONArray();
        JSONObject objFares = objTrip.getJSONObject("fares");
        for (Iterator<String> it = objFares.keys(); it.hasNext(); )
            arrdblPrices.put(objFares.getJSONObject(it.next()).optDouble(String.valueOf(intCurrency), 0));
        JSONArray arrobjSeats = seats(s, objTrip);
        String strDeparture = objTrip.getString("departure");
        // A non-scheduled trip leaves each city when the office set it to.
        JSONObject objStop = objTrip.has("stopTimes") ? objTrip.getJSONObject("stopTimes").optJSONObject(String.valueOf(intFrom)) : null;
        if (objStop != null) strDeparture = LocalTime.parse(objStop.getString("departure_time")).format(TIME);
        return new JSONObject().put("busID", String.valueOf(objTrip.getInt("id")))
                .put("companyName", s.data.getJSONObject("company").getString("company_name"))
                .put("busCode", objTrip.getString("code")).put("duration", objRoute.getString("duration"))
                .put("departureTime", strDeparture)
                .put("availableSeats", Math.max(0, arrobjSeats.length() - 1) - bookedSeats(s, objTrip).size())
                .put("routeId", objTrip.getInt("routeId"))
                .put("currencyType", s.find("currencies", "id", intCurrency).getString("code"))
                .put("busMasterId", boolHired ? 0 : objTrip.getInt("busId")).put("busRegNo", busRegNo(s, objTrip))
                .put("conductorId", objTrip.getInt("conductorId")).put("conductorName", objConductor == null ? "" : objConductor.getString("name"))
                .put("driverId", boolHired ? "" : objTrip.getString("driverIds")).put("driverName", objNames.toString())
                .put("driverPhone", objPhones.toString()).put("dispatchStatus", objTrip.getString("dispatchStatus"))
                .put("isHireBus", String.valueOf(objTrip.optInt("isHireBus")))
                .put("schecduleStatus", objTrip.getString("scheduleStatus")).put("ticketPrice", arrdblPrices);
    }

    /** An unused voucher of that code in that currency, or null. */
    private static JSONObject voucher(StubServer s, String strCode, int intCurrency) throws JSONException {
        JSONObject objVoucher = s.find("vouchers", "code", strCode);
        return objVoucher == null || objVoucher.getBoolean("used") || objVoucher.getInt("currencyId") != intCurrency ? null : objVoucher;
    }

    /** The booking with that ticket number, or holding a passenger ticket of that number. */
    static JSONObject booking(StubServer s, String strTicket) throws JSONException {
        for (JSONObject objBooking : list(s.data.getJSONArray("bookings"))) {
            if (objBooking.optString("ticket_no").equals(strTicket)) return objBooking;
            JSONArray arrobjTickets = objBooking.optJSONArray("tickets");
            for (int i = 0; arrobjTickets != null && i < arrobjTickets.length(); i++)
                if (arrobjTickets.getJSONObject(i).getString("userTicketNo").equals(strTicket)) return objBooking;
        }
        return null;
    }

    /** The passenger ticket of that number, or null. */
    static JSONObject ticket(StubServer s, String strTicket) throws JSONException {
        JSONObject objBooking = booking(s, strTicket);
        if (objBooking == null) return null;
        for (JSONObject objTicket : list(objBooking.getJSONArray("tickets")))
            if (objTicket.getString("userTicketNo").equals(strTicket)) return objTicket;
        return null;
    }
}
