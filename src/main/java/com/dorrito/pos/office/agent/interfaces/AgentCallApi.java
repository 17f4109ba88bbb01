/*
 * Declares the agent-side HTTP endpoints as a Retrofit service, which callers build with
 * RetrofitClient.getClient().create(AgentCallApi.class) and run with enqueue. Every method returns
 * a Call of raw ResponseBody, so each caller parses the JSON text itself. Apart from login and the
 * update check, every method takes the session token and sends it as the Authorization header.
 * Request data goes in one of three ways: a caller-built JSON RequestBody, form-encoded fields, or
 * a query map. Paths are relative, so they resolve against the client's base URL.
 */
package com.dorrito.pos.office.agent.interfaces;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface AgentCallApi {

    /**
     * Login sends no Authorization header because it runs before a token exists; the JSON body is
     * built entirely by the caller.
     */
    @POST("agent/auth/login")
    Call<ResponseBody> loginUser(@Body RequestBody jsonPrams);

    @POST("agent/auth/ChangePassword")
    Call<ResponseBody> changePassword(@Header("Authorization") String token,@Body RequestBody jsonPrams);

    @POST("agent/auth/UpdateUserAppVersion")
    Call<ResponseBody> updateAppVersion(@Header("Authorization") String token,@Body RequestBody jsonPrams);

    /**
     * Like login, the update-status check carries no token, so it can run without a session.
     */
    @POST("agent/auth/appUpdateStatus")
    Call<ResponseBody> checkAppUpdates(@Body RequestBody jsonPrams);

    @GET("agent/trips/agentTripDetail")
    Call<ResponseBody> getTripDetailList(@Header("Authorization") String token);

    /**
     * With FormUrlEncoded, each Field becomes one name=value pair in the body. Int arguments are
     * sent as their decimal text, and the delay flag string is sent exactly as passed.
     */
    @POST("agent/trips/getBusList")
    @FormUrlEncoded
    Call<ResponseBody> getBusList(@Header("Authorization") String token, @Field("sourceCity") int sourceCity, @Field("destinationCity") int destinationCity, @Field("bookingDate") String bookingDate,@Field("delayBus")String strDelayBus);

    @POST("agent/trips/getBusDetail")
    @FormUrlEncoded
    Call<ResponseBody> getBusDetails(@Header("Authorization") String token, @Field("sourceId") int sourceId, @Field("destinationId") int destinationId, @Field("bookingDate") String bookingDate, @Field("busID") int busID,@Field("delayedFlag")String strDelayedFlag,@Field("delayedDate")String strDelayedDate);

    @GET("agent/trips/getCity")
    Call<ResponseBody> getAllCity(@Header("Authorization") String token);

    /**
     * Each map entry is appended as a query parameter, with its Integer value written as text; an
     * empty map sends the bare path.
     */
    @GET("agent/trips/getBoardingPointsByCity")
    Call<ResponseBody> getLocationPoints(@Header("Authorization") String token, @QueryMap Map<String, Integer> param);

    @GET("agent/trips/getParcelTypes")
    Call<ResponseBody> getConsignmentTypes(@Header("Authorization") String token);

    @POST("agent/trips/getConsignmentItems")
    @FormUrlEncoded
    Call<ResponseBody> getConsignmentItem(@Header("Authorization") String token, @Field("ConsignmentType") String type);

    @POST(("agent/trips/bookTicket"))
    Call<ResponseBody> bookTicket(@Header("Authorization") String token, @Body RequestBody jsonPrams);

    @POST(("agent/trips/bookConsignment"))
    Call<ResponseBody> bookConsignment( @Header("Authorization") String token,@Body RequestBody jsonbody);

    @POST("agent/passenger/ParcelBookingHistory")
    Call<ResponseBody> getParcelBookingHistory(@Header("Authorization") String token,@Body RequestBody jsonbody);

    @POST("agent/passenger/PassengerBookingHistory")
    Call<ResponseBody> getPassengerBookingHistory(@Header("Authorization") String token,@Body RequestBody jsonbody);

    @POST("agent/passenger/manifest")
    Call<ResponseBody> getPassengerManifest(@Header("Authorization") String token,@Body RequestBody jsonbody);

    @POST("agent/reports/agentSummary")
    Call<ResponseBody> getSummaryReport(@Header("Authorization") String token,@Body RequestBody jsonbody);

    @GET("agent/auth/ParcelTaxDetail")
    Call<ResponseBody> getParcelSetting(@Header("Authorization") String token);

    @POST("agent/reports/ConsgimentSales")
    Call<ResponseBody> getConsignmentReport(@Header("Authorization") String token,@Body RequestBody jsonbody);

    @POST("agent/reports/ticketSales")
    Call<ResponseBody> getSalesReport(@Header("Authorization") String token,@Body RequestBody jsonbody);

    @GET("agent/AdvanceBooking/UserPermissionList")
    Call<ResponseBody> getPermissionList(@Header("Authorization") String token);

    @POST("agent/trips/printCount")
    Call<ResponseBody> getPrintCount(@Header("Authorization") String token,@Body RequestBody jsonbody);

    @POST("agent/advanceBooking/VerifyDuplicateTicketPrintOtp")
    Call<ResponseBody> validatePrintOTP(@Header("Authorization") String token,@Body RequestBody jsonbody);

    @GET("agent/reconciliationCashForward/cashForwardTo")
    Call<ResponseBody> getCashForwardUser(@Header("Authorization") String token);

    @GET("agent/reconciliationCashForward/getUserList")
    Call<ResponseBody> getCashRequestUser(@Header("Authorization") String token);

    @POST("agent/reconciliationCashForward/generateCommissionRequest")
    Call<ResponseBody> saveComissionRequest(@Header("Authorization") String token,@Body RequestBody jsonbody);

    /**
     * AgentBankDetailActivity posts JSON here with keys bankName, bankAccount, branchName, amount,
     * bankedDate, officeBranchName, transactionId, currencyId and transactionType, then reads
     * isSuccess and message from the reply.
     */
    @POST("agent/BankingDetails/SaveBankingAmount")
    Call<ResponseBody> saveBankingDetails(@Header("Authorization") String token,@Body RequestBody jsonbody);

    @GET("agent/chat/getContactList")
    Call<ResponseBody> getContactList(@Header("Authorization") String token);

    /**
     * AgentBankDetailActivity expects isSuccess plus a bankAccountList array whose entries carry
     * bankId, accountNumber and bankName.
     */
    @GET("agent/BankingDetails/GetBankList")
    Call<ResponseBody> getBankList(@Header("Authorization") String token);

    /**
     * The date range is passed as the caller's start and end strings, together with user_type and
     * user_id, so their format is set by the caller.
     */
    @POST("agent/BankingDetails/BankingHistory")
    @FormUrlEncoded
    Call<ResponseBody>getBankingHistory(@Header("Authorization") String token,@Field("currencyId")int currencyId,@Field("start")String strStart,@Field("end")String strEnd,@Field("user_type") String userType,@Field("user_id") String userId);

    /**
     * The amount is a String, so whatever text the caller formats is sent unchanged; currencyId
     * and requestSentTo are sent as decimal text.
     */
    @POST("agent/reconciliationCashForward/saveCashForwardRequest")
    @FormUrlEncoded
    Call<ResponseBody> saveCashTransfer(@Header("Authorization") String token,@Field("requestSentTo") int requestSentTo,@Field("amount")String amount,@Field("user_type") String userType,@Field("currencyId")int currencyId,@Field("cashForwardDate")String strDate);

    @POST("agent/reconciliationCashForward/commissionRequestHistory")
    @FormUrlEncoded
    Call<ResponseBody>getCommissionRequestHistory(@Header("Authorization") String token,@Field("currencyId") int currencyId);

    @POST("agent/reconciliationCashForward/cashForwardHistory")
    @FormUrlEncoded
    Call<ResponseBody>getCashForwardHistory(@Header("Authorization") String token,@Field("currencyId") int currencyId);

}
