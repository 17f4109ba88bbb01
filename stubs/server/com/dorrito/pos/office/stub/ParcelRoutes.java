// Stand-in for the company's REST back end: parcel (consignment) settings, items and booking, the
// parcel history, search, status updates and returns, and loading sheets.
package com.dorrito.pos.office.stub;

import static com.dorrito.pos.office.stub.StubServer.result;
import static com.dorrito.pos.office.stub.StubServer.user;
import static com.dorrito.pos.office.stub.TicketRoutes.list;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Random;

/** The parcel paths: book, list, find, hand over, return and load. */
final class ParcelRoutes {

    private static final Random objRandom = new Random();

    private ParcelRoutes() {
    }

    static void register(final StubServer s) throws Exception {
        s.route("GET", "agent/expenses/getUserList", r -> {
            user(r);
            JSONArray arrobjWeb = new JSONArray(), arrobjPos = new JSONArray(), arrobjCities = new JSONArray();
            for (JSONObject objUser : list(s.data.getJSONArray("users")))
                (objUser.getString("designation").equals("conductor") ? arrobjPos : arrobjWeb)
                        .put(new JSONObject().put("id", objUser.getInt("id")).put("name", objUser.getString("name")));
            for (JSONObject objCity : list(s.data.getJSONArray("cities")))
                arrobjCities.put(new JSONObject().put("id", objCity.getInt("id")).put("name", objCity.getString("name")));
            return new JSONObject().put("web", arrobjWeb).put("pos", arrobjPos).put("cities", arrobjCities);
        });

        s.route("GET", "agent/auth/ParcelTaxDetail", r -> {
            user(r);
            JSONObject objSetting = new JSONObject(s.data.getJSONObject("parcelSetting").toString());
            objSetting.put("parcel_tax", String.valueOf(objSetting.get("parcel_tax")));
            JSONArray arrobjMethods = new JSONArray(), arrstrMethods = s.data.getJSONObject("company").getJSONArray("paymentMethods");
            for (int i = 0; i < arrstrMethods.length(); i++)
                arrobjMethods.put(new JSONObject().put("key", arrstrMethods.getString(i)).put("value", arrstrMethods.getString(i)));
            return objSetting.put("payment_method", arrobjMethods);
        });

        s.route("GET", "agent/trips/getBoardingPointsByCity", r -> {
            user(r);
            int intFrom = Integer.parseInt(r.mapParams.getOrDefault("sourceCityId", "0")), intTo = Integer.parseInt(r.mapParams.getOrDefault("destinationCityId", "0"));
            JSONArray arrobjBuses = new JSONArray();
            for (JSONObject objTrip : tripsBetween(s, intFrom, intTo))
                arrobjBuses.put(new JSONObject().put("id", objTrip.getInt("id")).put("reg_no", objTrip.getString("code") + " " + TicketRoutes.busRegNo(s, objTrip)));
            return new JSONObject().put("data", new JSONObject().put("sourceBoardingPoints", points(s, intFrom))
                    .put("destinationBoardingPoints", points(s, intTo)).put("busDropdownList", arrobjBuses));
        });

        s.route("GET", "agent/trips/getParcelTypes", r -> {
            user(r);
            return s.data.getJSONArray("parcelTypes");
        });

        s.route("POST", "agent/trips/getConsignmentItems", r -> {
            user(r);
            JSONArray arrobjItems = new JSONArray();
            for (JSONObject objItem : list(s.data.getJSONArray("consignmentItems"))) {
                if (!objItem.getString("type").equals(r.mapParams.get("ConsignmentType"))) continue;
                JSONObject objRow = new JSONObject().put("id", objItem.getInt("id")).put("name", objItem.getString("name"));
                // The app reads a price column for each currency it knows; one the company does not sell in is 0.
                for (String strCode : new String[]{"KES", "UGX", "TZS", "BIF", "RWF", "SDG"})
                    objRow.put(strCode, objItem.getJSONObject("prices").optInt(strCode));
                arrobjItems.put(objRow);
            }
            return arrobjItems;
        });

        s.route("POST", "agent/trips/bookConsignment", r -> book(s, r));
        // The conductor's app books parcels under offline/.
        s.alias("GET", "offline/auth/ParcelTaxDetail", "agent/auth/ParcelTaxDetail");
        for (String strPath : new String[]{"GET trips/getBoardingPointsByCity", "GET trips/getParcelTypes", "POST trips/getConsignmentItems", "POST trips/bookConsignment"})
            s.alias(strPath.split(" ")[0], "offline/" + strPath.split(" ")[1], "agent/" + strPath.split(" ")[1]);

        s.route("POST", "agent/passenger/ParcelBookingHistory", r -> {
            user(r);
            LocalDate objStart = LocalDate.parse(r.objBody.getString("start")), objEnd = LocalDate.parse(r.objBody.getString("end"));
            String strUserType = r.objBody.optString("userType"), strUserId = r.objBody.optString("userId");
            JSONArray arrobjList = new JSONArray();
            for (JSONObject objParcel : list(s.data.getJSONArray("parcels"))) {
                LocalDate objDate = LocalDate.parse(objParcel.getString("bookingDate"));
                JSONObject objBooker = s.find("users", "id", objParcel.getInt("userId"));
                boolean boolPos = objBooker != null && objBooker.getString("designation").equals("conductor");
                if (objDate.isBefore(objStart) || objDate.isAfter(objEnd) || objParcel.getInt("currencyId") != r.objBody.optInt("currencyId", objParcel.getInt("currencyId"))
                        || strUserType.equalsIgnoreCase("Web") && boolPos || strUserType.equalsIgnoreCase("POS") && !boolPos
                        || !strUserId.isEmpty() && !strUserId.equals(String.valueOf(objParcel.getInt("userId")))) continue;
                arrobjList.put(new JSONObject().put("parcel", parcel(s, objParcel)));
            }
            return new JSONObject().put("bookingList", arrobjList);
        });

        // The conductor's history: its own parcels of the day.
        s.route("POST", "offline/passenger/ParcelBookingHistory", r -> {
            JSONObject objUser = user(r);
            JSONArray arrobjList = new JSONArray();
            for (JSONObject objParcel : list(s.data.getJSONArray("parcels")))
                if (objParcel.getInt("userId") == objUser.getInt("id") && objParcel.getString("bookingDate").equals(r.objBody.optString("date")))
                    arrobjList.put(new JSONObject().put("parcel", parcel(s, objParcel)));
            return new JSONObject().put("bookingList", arrobjList);
        });

        s.route("POST", "agent/consignment/EditParcel", r -> {
            user(r);
            JSONObject objParcel = s.find("parcels", "bookingId", r.objBody.optString("waybill").trim());
            if (objParcel == null) return new JSONObject().put("isSuccess", false).put("msg", "Parcel not found");
            return new JSONObject().put("isSuccess", true).put("data", new JSONObject().put("parcel", parcel(s, objParcel)));
        });

        s.route("POST", "agent/trips/getTripVanList", r -> {
            user(r);
            JSONArray arrobjTrips = new JSONArray(), arrobjVans = new JSONArray();
            for (JSONObject objTrip : tripsBetween(s, r.objBody.optInt("sourceCityId"), r.objBody.optInt("destinationCityId")))
                arrobjTrips.put(new JSONObject().put("id", objTrip.getInt("id")).put("name", objTrip.getString("code") + " " + TicketRoutes.busRegNo(s, objTrip)));
            for (JSONObject objVan : list(s.data.getJSONArray("vans"))) arrobjVans.put(new JSONObject().put("id", objVan.getInt("id")).put("name", objVan.getString("name")));
            return new JSONObject().put("data", new JSONObject().put("tripDropdownList", arrobjTrips).put("vanList", arrobjVans));
        });

        // Items move on: inProcess, dispatched (on a trip or van), arrived, collected (by the receiver).
        s.route("POST", "agent/consignment/UpdateStatus", r -> {
            JSONObject objUser = user(r);
            JSONObject objParcel = s.find("parcels", "bookingId", r.objBody.optString("waybill"));
            if (objParcel == null) return new JSONObject().put("isSuccess", false).put("msg", "Parcel not found");
            JSONArray arrintFailed = new JSONArray();
            for (JSONObject objChange : list(r.objBody.getJSONArray("parcelItems"))) {
                JSONObject objItem = item(objParcel, objChange.getInt("id"));
                String strStatus = objChange.getString("status");
                if (objItem == null || strStatus.equals("collected") && r.objBody.optString("receiverName").trim().isEmpty()
                        || strStatus.equals("dispatched") && r.objBody.optString("dispatchedType").isEmpty()) {
                    arrintFailed.put(objChange.getInt("id"));
                    continue;
                }
                objItem.put("status", strStatus).put("updatedAt", TicketRoutes.now()).put("updatedBy", objUser.getInt("id"));
                if (strStatus.equals("dispatched"))
                    objItem.put("dispatchedType", r.objBody.getString("dispatchedType")).put("dispatchedId", r.objBody.get("dispatchedId"));
                if (strStatus.equals("collected"))
                    objItem.put("collectedBy", r.objBody.getString("receiverName").trim()).put("comment", r.objBody.optString("comment"));
            }
            if (arrintFailed.length() > 0)
                return new JSONObject().put("isSuccess", false).put("msg", "Some items could not be updated").put("itemId", arrintFailed);
            return new JSONObject().put("isSuccess", true);
        });

        // The return screen: the items take the status chosen (returned, to whom), except those the receiver collected.
        s.route("POST", "agent/consignment/ReturnParcel", r -> {
            JSONObject objUser = user(r);
            JSONObject objParcel = s.find("parcels", "bookingId", r.objBody.optString("waybill"));
            if (objParcel == null) return new JSONObject().put("isSuccess", false).put("msg", "Parcel not found");
            for (JSONObject objChange : list(r.objBody.getJSONArray("parcelItems"))) {
                JSONObject objItem = item(objParcel, objChange.getInt("id"));
                if (objItem == null) return new JSONObject().put("isSuccess", false).put("msg", "Item " + objChange.getInt("id") + " is not in this parcel");
                if (objItem.getString("status").equals("collected"))
                    return new JSONObject().put("isSuccess", false).put("msg", "Item " + objItem.getString("qrCode") + " is already collected");
            }
            for (JSONObject objChange : list(r.objBody.getJSONArray("parcelItems"))) {
                JSONObject objItem = item(objParcel, objChange.getInt("id")).put("status", objChange.getString("status"))
                        .put("updatedAt", TicketRoutes.now()).put("updatedBy", objUser.getInt("id"));
                if (objChange.getString("status").equals("returned"))
                    objItem.put("returnedTo", r.objBody.optString("receiverName").trim()).put("comment", r.objBody.optString("comment"));
            }
            return new JSONObject().put("isSuccess", true);
        });

        s.route("GET", "agent/checkInOut/getAvailableVanDriverConductor", r -> {
            user(r);
            JSONArray arrobjVans = new JSONArray(), arrobjConductors = new JSONArray(), arrobjDrivers = new JSONArray();
            for (JSONObject objVan : list(s.data.getJSONArray("vans"))) arrobjVans.put(new JSONObject().put("id", objVan.getInt("id")).put("name", objVan.getString("name")));
            for (JSONObject objUser : list(s.data.getJSONArray("users")))
                if (objUser.getString("designation").equals("conductor"))
                    arrobjConductors.put(new JSONObject().put("id", objUser.getInt("id")).put("name", objUser.getString("name")));
            for (JSONObject objDriver : list(s.data.getJSONArray("drivers")))
                arrobjDrivers.put(new JSONObject().put("id", objDriver.getInt("id")).put("name", objDriver.getString("name")));
            return result(true, "").put("vanList", arrobjVans).put("conductorList", arrobjConductors).put("driverList", arrobjDrivers);
        });

        // The parcel items booked between the dates on the route (and points) asked for, that no sheet holds yet.
        s.route("POST", "agent/checkInOut/GetSearchItems", r -> {
            user(r);
            DateTimeFormatter objFormat = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            String[] arrstrDates = r.objBody.getString("date").split(" - ");
            LocalDate objFrom = LocalDate.parse(arrstrDates[0].trim(), objFormat), objTo = LocalDate.parse(arrstrDates[1].trim(), objFormat);
            JSONArray arrobjItems = new JSONArray();
            for (JSONObject objParcel : list(s.data.getJSONArray("parcels"))) {
                LocalDate objDate = LocalDate.parse(objParcel.getString("bookingDate"));
                if (objDate.isBefore(objFrom) || objDate.isAfter(objTo) || objParcel.getInt("sourceId") != r.objBody.getInt("pickup_id")
                        || objParcel.getInt("destinationId") != r.objBody.getInt("return_id")
                        || r.objBody.optInt("pickupLocationId") > 0 && objParcel.getInt("pickupLocationId") != r.objBody.getInt("pickupLocationId")
                        || r.objBody.optInt("dropLocationId") > 0 && objParcel.getInt("dropLocationId") != r.objBody.getInt("dropLocationId")) continue;
                for (JSONObject objItem : list(objParcel.getJSONArray("items"))) {
                    if (!objItem.getString("status").equals("inProcess") || objItem.has("loadingSheet")) continue;
                    arrobjItems.put(new JSONObject().put("item_id", objItem.getInt("id")).put("booking_date", objParcel.getString("bookingDate"))
                            .put("item_name", objItem.getString("name")).put("parcel_no", objParcel.getString("bookingId"))
                            .put("source", city(s, objParcel.getInt("sourceId"))).put("destination", city(s, objParcel.getInt("destinationId")))
                            .put("item_status", objItem.getString("status")));
                }
            }
            return result(true, "No parcel items to load").put("itemList", arrobjItems)
                    .put("loadingSheetSrno", "LS" + (1001 + s.data.getJSONArray("loadingSheets").length()));
        });

        s.route("POST", "agent/checkInOut/SaveLoadingSheet", r -> {
            JSONObject objUser = user(r);
            boolean boolTrip = !r.objBody.optString("tripId").isEmpty();
            if (!boolTrip && r.objBody.optString("vanId").isEmpty()) return result(false, "Please select valid trip or van.");
            if (s.find("loadingSheets", "srno", r.objBody.getString("srno")) != null) return result(false, "Loading sheet " + r.objBody.getString("srno") + " is already saved");
            JSONArray arrintItems = r.objBody.getJSONArray("itemsIds");
            for (int i = 0; i < arrintItems.length(); i++) {
                JSONObject objItem = itemById(s, arrintItems.getInt(i));
                if (objItem == null || !objItem.getString("status").equals("inProcess")) return result(false, "Item " + arrintItems.getInt(i) + " can not be loaded");
            }
            for (int i = 0; i < arrintItems.length(); i++)
                itemById(s, arrintItems.getInt(i)).put("status", "dispatched").put("loadingSheet", r.objBody.getString("srno"))
                        .put("dispatchedType", boolTrip ? "trip" : "van").put("dispatchedId", boolTrip ? r.objBody.get("tripId") : r.objBody.get("vanId"));
            s.data.getJSONArray("loadingSheets").put(new JSONObject(r.objBody.toString()).put("createdBy", objUser.getInt("id")).put("createdAt", TicketRoutes.now()));
            return result(true, "Loading sheet " + r.objBody.getString("srno") + " saved");
        });
    }

    /** Books the parcel with its items; numbers the parcel and each item. */
    private static JSONObject book(StubServer s, StubServer.Req r) throws Exception {
        JSONObject objUser = user(r), objBody = r.objBody;
        if (objBody.getString("senderName").trim().isEmpty() || objBody.getString("receiverName").trim().isEmpty()
                || objBody.getString("senderPhone").trim().isEmpty() || objBody.getString("receiverPhone").trim().isEmpty())
            return result(false, "Enter the sender's and the receiver's name and phone");
        JSONArray arrobjSent = objBody.getJSONArray("item");
        if (arrobjSent.length() == 0) return result(false, "Please add at least one item");
        String strBookingId = "PC" + s.next();
        JSONArray arrobjItems = new JSONArray(), arrobjDrivers = new JSONArray();
        for (int i = 0; i < arrobjSent.length(); i++) {
            JSONObject objSent = arrobjSent.getJSONObject(i);
            String strName = objSent.getString("itemId");
            if (objSent.getString("type").equals("fixed")) strName = s.find("consignmentItems", "id", strName).getString("name");
            JSONObject objItem = new JSONObject(objSent.toString()).put("id", s.next()).put("qrCode", strBookingId + "-" + (i + 1))
                    .put("name", strName).put("status", "inProcess").put("checkIn", 0).put("checkOut", 0);
            arrobjItems.put(objItem);
            arrobjDrivers.put(new JSONObject().put("item_id", objItem.getString("qrCode")).put("bus_reg_no", "").put("driverNames", ""));
        }
        JSONObject objParcel = new JSONObject().put("id", s.next()).put("bookingId", strBookingId).put("bookingDate", objBody.getString("bookingDate"))
                .put("sourceId", objBody.getInt("sourceId")).put("destinationId", objBody.getInt("destinationId"))
                .put("pickupLocationId", objBody.getInt("pickupLocationId")).put("dropLocationId", objBody.getInt("dropLocationId"))
                .put("senderName", objBody.getString("senderName")).put("senderPhone", objBody.getString("senderPhone"))
                .put("receiverName", objBody.getString("receiverName")).put("receiverPhone", objBody.getString("receiverPhone"))
                .put("items", arrobjItems).put("subTotal", objBody.getDouble("subTotal")).put("tax", objBody.getDouble("tax"))
                .put("total", objBody.getDouble("grandTotalcost")).put("discount", objBody.optString("discount", "0"))
                .put("currencyId", objBody.getInt("currencyId")).put("paymentMethod", objBody.optString("payment_method", "cash"))
                .put("status", objBody.optString("status", "confirmed")).put("corporateId", objBody.optString("corporate_id"))
                .put("description", objBody.optString("parcel_description")).put("latitudeLongitude", objBody.optString("latitude_longitude"))
                .put("userId", objUser.getInt("id")).put("bookedAt", TicketRoutes.now())
                .put("printOtp", String.format("%06d", objRandom.nextInt(1000000))).put("printCount", 0);
        s.data.getJSONArray("parcels").put(objParcel);
        System.out.println("Stub server: duplicate print OTP of " + strBookingId + " is " + objParcel.getString("printOtp"));
        JSONArray arrstrItemIds = new JSONArray();
        for (JSONObject objItem : list(arrobjItems)) arrstrItemIds.put(objItem.getString("qrCode"));
        return result(true, "Parcel booked successfully").put("bookingId", strBookingId)
                .put("bookingDate", objParcel.getString("bookingDate")).put("driverList", arrobjDrivers).put("itemIds", arrstrItemIds);
    }

    private static JSONArray points(StubServer s, int intCity) throws JSONException {
        JSONArray arrobjPoints = new JSONArray();
        JSONObject objCity = s.find("cities", "id", intCity);
        for (int i = 0; objCity != null && i < objCity.getJSONArray("boardingPoints").length(); i++) {
            JSONObject objPoint = objCity.getJSONArray("boardingPoints").getJSONObject(i);
            arrobjPoints.put(new JSONObject().put("id", objPoint.getInt("id")).put("name", objPoint.getString("name")));
        }
        return arrobjPoints;
    }

    private static String city(StubServer s, int intId) throws JSONException {
        return s.find("cities", "id", intId).getString("name");
    }

    private static String point(StubServer s, int intId) throws JSONException {
        for (JSONObject objCity : list(s.data.getJSONArray("cities")))
            for (JSONObject objPoint : list(objCity.getJSONArray("boardingPoints")))
                if (objPoint.getInt("id") == intId) return objPoint.getString("name");
        return "";
    }

    /** Trips from today on that run from the one city to the other. */
    private static java.util.List<JSONObject> tripsBetween(StubServer s, int intFrom, int intTo) throws JSONException {
        java.util.List<JSONObject> arrobjTrips = new java.util.ArrayList<>();
        for (JSONObject objTrip : list(s.data.getJSONArray("trips"))) {
            java.util.List<Integer> arrintStops = TicketRoutes.stops(s, objTrip);
            if (!LocalDate.parse(objTrip.getString("date")).isBefore(LocalDate.now()) && arrintStops.contains(intFrom)
                    && arrintStops.indexOf(intFrom) < arrintStops.indexOf(intTo)) arrobjTrips.add(objTrip);
        }
        return arrobjTrips;
    }

    private static JSONObject item(JSONObject objParcel, int intId) throws JSONException {
        for (JSONObject objItem : list(objParcel.getJSONArray("items"))) if (objItem.getInt("id") == intId) return objItem;
        return null;
    }

    private static JSONObject itemById(StubServer s, int intId) throws JSONException {
        for (JSONObject objParcel : list(s.data.getJSONArray("parcels"))) {
            JSONObject objItem = item(objParcel, intId);
            if (objItem != null) return objItem;
        }
        return null;
    }

    /** The parcel as the history, detail and search screens read it. */
    private static JSONObject parcel(StubServer s, JSONObject objParcel) throws JSONException {
        JSONArray arrobjItems = new JSONArray();
        for (JSONObject objItem : list(objParcel.getJSONArray("items"))) {
            JSONObject objRow = new JSONObject().put("id", String.valueOf(objItem.getInt("id"))).put("qr_code_id", objItem.getString("qrCode"))
                    .put("type", objItem.getString("itemType")).put("name", objItem.getString("name"))
                    .put("weight", String.valueOf(objItem.getInt("itemWeight"))).put("cost", String.valueOf(objItem.getInt("itemCost")))
                    .put("status", objItem.getString("status")).put("itemClass", objItem.getString("itemClass"))
                    .put("itemActualWeight", String.valueOf((int) Double.parseDouble(objItem.optString("itemActualWeight", "0"))))
                    .put("checkIn", String.valueOf(objItem.getInt("checkIn"))).put("checkOut", String.valueOf(objItem.getInt("checkOut")))
                    .put("checkInLatLong", "").put("checkOutLatLong", "")
                    .put("clearance_amount", String.valueOf(objItem.optInt("clearance_amount"))).put("item_value", String.valueOf(objItem.optInt("item_value")))
                    .put("bus_reg_no", "").put("driverNames", "");
            if (objItem.getString("status").equals("collected")) {
                objRow.put("collectedInfo", new JSONObject().put("receiverName", objItem.getString("collectedBy"))
                        .put("proof", "https://parcels.dorrito.example/proof/" + objItem.getString("qrCode")));
            }
            arrobjItems.put(objRow);
        }
        String strCurrency = s.find("currencies", "id", objParcel.getInt("currencyId")).getString("code");
        return new JSONObject().put("id", objParcel.getInt("id")).put("bookingId", objParcel.getString("bookingId"))
                .put("senderName", objParcel.getString("senderName")).put("senderPhone", objParcel.getString("senderPhone"))
                .put("toName", objParcel.getString("receiverName")).put("toPhone", objParcel.getString("receiverPhone"))
                .put("createdDate", objParcel.getString("bookedAt")).put("booking_date", objParcel.getString("bookingDate"))
                .put("pickup_id", city(s, objParcel.getInt("sourceId"))).put("return_id", city(s, objParcel.getInt("destinationId")))
                .put("source_id", String.valueOf(objParcel.getInt("sourceId"))).put("destination_id", String.valueOf(objParcel.getInt("destinationId")))
                .put("pickupLocationId", point(s, objParcel.getInt("pickupLocationId"))).put("dropLocationId", point(s, objParcel.getInt("dropLocationId")))
                .put("subTotal", String.valueOf(objParcel.getDouble("subTotal"))).put("tax", String.valueOf(objParcel.getDouble("tax")))
                .put("discount", String.valueOf((int) Double.parseDouble(objParcel.getString("discount"))))
                .put("voucherAmount", "0").put("grandTotalcost", String.valueOf(objParcel.getDouble("total")))
                .put("latitude_longitude", objParcel.getString("latitudeLongitude")).put("bookedType", "web")
                .put("payment_method", objParcel.getString("paymentMethod")).put("payment_status", objParcel.getString("status"))
                .put("currencyType", strCurrency).put("print_count", String.valueOf(objParcel.getInt("printCount")))
                .put("status", objParcel.getString("status")).put("isCodPaid", true).put("security_code", "")
                .put("parcelItems", arrobjItems);
    }
}
