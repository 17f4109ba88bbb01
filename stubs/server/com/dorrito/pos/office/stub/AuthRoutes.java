// Stand-in for the company's REST back end: sign-in, app status, PIN, password, permissions,
// chat contacts and the conductor's assigned trip.
package com.dorrito.pos.office.stub;

import static com.dorrito.pos.office.stub.StubServer.result;
import static com.dorrito.pos.office.stub.StubServer.user;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

/** The paths of the start jobs: splash, login, PIN, home screens, account, password, chat. */
final class AuthRoutes {

    private AuthRoutes() {
    }

    static void register(final StubServer s) throws Exception {
        StubServer.Handler objAppStatus = r -> s.data.getJSONObject("appStatus");
        s.route("POST", "agent/auth/appUpdateStatus", objAppStatus);
        s.route("POST", "offline/auth/appUpdateStatus", objAppStatus);

        StubServer.Handler objLogin = r -> login(s, r);
        s.route("POST", "agent/auth/userLogin", objLogin);
        s.route("POST", "agent/auth/login", objLogin);
        s.route("POST", "offline/auth/login", objLogin);

        s.route("POST", "offline/auth/verifyCode", r -> r.objBody.optString("code").equals(user(r).optString("pin"))
                ? result(true, "PIN verified") : result(false, "Invalid PIN"));

        StubServer.Handler objPassword = r -> {
            JSONObject objUser = user(r);
            if (!objUser.getString("password").equals(r.objBody.optString("oldPassword")))
                return result(false, "Old password does not match");
            objUser.put("password", r.objBody.getString("newPassword"));
            return result(true, "Password changed successfully");
        };
        s.route("POST", "agent/auth/ChangePassword", objPassword);
        s.route("POST", "offline/auth/ChangePassword", objPassword);

        s.route("POST", "agent/auth/UpdateUserAppVersion", r -> {
            user(r).put("appVersion", r.objBody.optString("version"));
            return result(true, "Version updated");
        });
        s.route("GET", "agent/Auth/GetPaymentMethod", r -> {
            user(r);
            return result(true, "").put("data", s.data.getJSONObject("company").getJSONArray("paymentMethods"));
        });
        s.route("GET", "agent/AdvanceBooking/UserPermissionList", r -> {
            JSONObject objUser = user(r), objCompany = s.data.getJSONObject("company");
            return result(true, "").put("permissionList", objUser.getJSONArray("permissions"))
                    .put("user_currencyId", String.valueOf(objUser.getInt("currencyId")))
                    .put("ticketPenaltyList", objCompany.getJSONArray("ticketPenaltyList"))
                    .put("termConditionList", objCompany.getJSONArray("terms"))
                    .put("corporateVerificationCode", objCompany.getInt("corporateVerificationCode"))
                    .put("passengerTemperature", objCompany.getBoolean("passengerTemperature"));
        });
        s.route("GET", "offline/auth/DuplicateTicketPrintStatus", r -> result(true, "")
                .put("duplicate_ticket_print", user(r).getInt("duplicate_ticket_print"))
                .put("duplicate_parcel_print", user(r).getInt("duplicate_parcel_print")));

        StubServer.Handler objContacts = r -> {
            JSONObject objMe = user(r);
            JSONArray arrobjUsers = s.data.getJSONArray("users"), arrobjContacts = new JSONArray();
            for (int i = 0; i < arrobjUsers.length(); i++) {
                JSONObject objUser = arrobjUsers.getJSONObject(i);
                if (objUser != objMe) arrobjContacts.put(new JSONObject().put("userId", objUser.getString("chat_room_id"))
                        .put("displayName", objUser.getString("name")));
            }
            return arrobjContacts;
        };
        s.route("GET", "agent/chat/getContactList", objContacts);
        s.route("GET", "offline/chat/getContactList", objContacts);

        s.route("GET", "offline/trips/GetAssignedTrip", r -> {
            JSONObject objUser = user(r);
            JSONObject objTrip = s.find("trips", "conductorId", objUser.getInt("id"));
            if (objTrip == null) return result(false, "No trip is assigned to you");
            JSONObject objBus = s.find("buses", "id", objTrip.getInt("busId"));
            return result(true, "").put("tripinfo", new JSONObject().put("tripid", String.valueOf(objTrip.getInt("id")))
                    .put("tripcode", objTrip.getString("code")).put("scheduleStatus", objTrip.getString("scheduleStatus"))
                    .put("bus_info", new JSONObject().put("id", String.valueOf(objBus.getInt("id"))).put("reg_no", objBus.getString("reg_no"))));
        });
        s.route("GET", "offline/reconciliationCashForward/getCashForwardStatusCount", r -> {
            int intPending = 0;
            JSONArray arrobjForwards = s.data.getJSONArray("cashForwards");
            for (int i = 0; i < arrobjForwards.length(); i++) {
                JSONObject objForward = arrobjForwards.getJSONObject(i);
                if (objForward.getInt("toUserId") == user(r).getInt("id") && objForward.getString("status").equals("pending")) intPending++;
            }
            return result(true, "").put("pending_status", String.valueOf(intPending));
        });
    }

    private static JSONObject login(StubServer s, StubServer.Req r) throws Exception {
        JSONObject objUser = s.find("users", "email", r.objBody.optString("email"));
        if (objUser == null || !objUser.getString("password").equals(r.objBody.optString("password")))
            return result(false, "Username or Password does not match");
        r.objUser = objUser;
        String strToken = UUID.randomUUID().toString();
        s.mapTokens.put(strToken, objUser);
        JSONObject objCompany = s.data.getJSONObject("company");
        JSONObject objInfo = new JSONObject();
        for (String strKey : new String[]{"id", "name", "email", "designation", "phone", "chat_room_id", "duplicate_ticket_print"})
            objInfo.put(strKey, objUser.get(strKey));
        objInfo.put("user_currencyId", String.valueOf(objUser.getInt("currencyId")))
                .put("parentCityId", String.valueOf(objUser.getInt("cityId")))
                .put("boardingPoint", String.valueOf(objUser.getInt("boardingPointId")))
                .put("api_access_token", strToken);
        JSONObject objDetail = new JSONObject();
        for (String strKey : new String[]{"company_name", "company_email", "company_branch", "company_phone", "isShuttle"})
            objDetail.put(strKey, objCompany.get(strKey));
        objDetail.put("companyId", String.valueOf(objCompany.getInt("id"))).put("currencyId", String.valueOf(objCompany.getInt("currencyId")));
        return result(true, "Login successful").put("userInfo", objInfo).put("companyDetail", objDetail)
                .put("currencyDetail", s.data.getJSONArray("currencies"))
                .put("isVerificationRequired", objUser.has("pin"));
    }
}
