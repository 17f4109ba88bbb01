/*
 * Declares the Retrofit HTTP endpoints the point-of-sale client uses for trips, bookings,
 * consignments, expenses, cash forwarding, reports and login. Each method only builds a
 * Call<ResponseBody>; nothing is sent until the caller runs execute() or enqueue(), and the raw
 * body is returned without JSON mapping, so callers parse it themselves. The paths are relative
 * and are resolved against the base URL of whatever Retrofit instance creates this interface.
 * Every method except loginUser and the single-argument checkAppUpdatesPos takes the Authorization
 * header value as its first argument, so the caller supplies the token on each call.
 */
package com.dorrito.pos.office.pos.interfaces;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * A Call object can run only once, so a retry of the same request needs call.clone() rather than a
 * second execute() or enqueue().
 */
public interface PosCallApi {
    @GET("offline/trips/GetAssignedTrip")
    Call<ResponseBody> getAssignedTripPos(@Header("Authorization") String authorization);

    @GET("offline/passenger/getCountBookedCount")
    Call<ResponseBody> getAllCounts(@Header("Authorization") String authorization);

    @FormUrlEncoded
    @POST("offline/trips/getBusDetail")
    Call<ResponseBody> getBusDetailsPos(@Header("Authorization") String authorization, @Field("sourceId") int sourceId,
                                     @Field("destinationId") int destinationId, @Field("bookingDate") String bookingDate,
                                     @Field("busID") int busID);

    /**
     * Methods that take a RequestBody send it unchanged, so the caller chooses the content type
     * and builds the payload.
     */
    @POST("offline/trips/getOfflineBusDetail")
    Call<ResponseBody> getOfflineBusDetailPos(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("offline/trips/getOfflineBoardingPointDetail")
    Call<ResponseBody> getBoardingPointsPos(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("offline/trips/offlineBookTicket")
    Call<ResponseBody> bookOfflineTicketPos(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("offline/trips/SaveExtraLuggageAmount")
    Call<ResponseBody> saveExtraLuggageAmountPos(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    /**
     * This overload posts to the bare "offline/" path with a token, while the overload without a
     * header further down posts to "offline/auth/appUpdateStatus"; which endpoint is reached
     * depends only on whether a token is passed.
     */
    @POST("offline/")
    Call<ResponseBody> checkAppUpdatesPos(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    /**
     * getBusListPos is overloaded: this version is a GET on the expenses bus list, while the
     * three-argument version posts a form to the trips bus list filtered by cities and date.
     */
    @GET("offline/expenses/getAllBus")
    Call<ResponseBody> getBusListPos(@Header("Authorization") String authorization);

    @GET("offline/trips/getCity")
    Call<ResponseBody> getAllCityPos(@Header("Authorization") String authorization);

    @POST("offline/passenger/VerifyDuplicateTicketPrintOtp")
    Call<ResponseBody> validatePrintOTPPos(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    /**
     * The FieldMap entries become form fields; Retrofit rejects a null key or a null value in the
     * map with an exception when the request is built.
     */
    @FormUrlEncoded
    @POST("offline/expenses/addExternalExpensesType")
    Call<ResponseBody> addNewExpenseTypePos(@Header("Authorization") String authorization,
                                         @FieldMap Map<String, String> fields);

    @GET("offline/chat/getContactList")
    Call<ResponseBody> getContactListPos(@Header("Authorization") String authorization);

    @POST("offline/trips/printCount")
    Call<ResponseBody> getPrintCountPos(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("offline/trips/ConsignmentListDetails")
    Call<ResponseBody> getLoadingSheetPos(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @GET("offline/auth/DuplicateTicketPrintStatus")
    Call<ResponseBody> fetchPrintPermissionPos(@Header("Authorization") String authorization);

    /**
     * The Java parameter names differ from the wire names: requestSentId is sent as requestSentTo,
     * date as cashForwardDate and comment as cashForwardComment. A null String argument leaves
     * that field out of the form instead of sending an empty value.
     */
    @FormUrlEncoded
    @POST("offline/reconciliationCashForward/saveCashForwardRequest")
    Call<ResponseBody> saveCashTransferPos(@Header("Authorization") String authorization,
                                        @Field("requestSentTo") int requestSentId,
                                        @Field("amount") String amount, @Field("user_type") String userType,
                                        @Field("currencyId") int currencyId, @Field("cashForwardDate") String date,
                                        @Field("cashForwardComment") String comment);

    @GET("offline/reconciliationCashForward/cashForwardTo")
    Call<ResponseBody> getCashForwardUserPos(@Header("Authorization") String authorization);

    /**
     * The history endpoints are filtered only by currencyId; the user is identified by the token
     * alone.
     */
    @FormUrlEncoded
    @POST("offline/reconciliationCashForward/cashForwardHistory")
    Call<ResponseBody> getCashForwardHistoryPos(@Header("Authorization") String authorization,
                                         @Field("currencyId") int currencyId);

    @FormUrlEncoded
    @POST("offline/reconciliationCashForward/cashReceivedHistory")
    Call<ResponseBody> getCashReceivedHistoryPos(@Header("Authorization") String authorization,
                                              @Field("currencyId") int currencyId);

    @POST("offline/reconciliationCashForward/cashForwardAction")
    Call<ResponseBody> saveCashForwardActionPos(@Header("Authorization") String authorization,
                                             @Body RequestBody requestBody);

    @POST("offline/trips/ConsignmentAccept")
    Call<ResponseBody> acceptOrRejectConsignmentPos(@Header("Authorization") String authorization,
                                                 @Body RequestBody requestBody);

    @FormUrlEncoded
    @POST("offline/trips/getBusList")
    Call<ResponseBody> getBusListPos(@Header("Authorization") String authorization,
                                  @Field("sourceCity") int sourceCity, @Field("destinationCity") int destinationCity,
                                  @Field("bookingDate") String date);

    @GET("offline/trips/getConsignmentSetting")
    Call<ResponseBody> getConsignmentSettingsPos(@Header("Authorization") String authorization);

    @GET("offline/trips/getParcelTypes")
    Call<ResponseBody> getConsignmentTypesPos(@Header("Authorization") String authorization);

    @FormUrlEncoded
    @POST("offline/trips/getConsignmentItems")
    Call<ResponseBody> getConsignmentItemPos(@Header("Authorization") String authorization,
                                          @Field("ConsignmentType") String consignmentType);

    @POST("offline/trips/bookConsignment")
    Call<ResponseBody> bookConsignmentPos(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("offline/reports/summary")
    Call<ResponseBody> getSummaryReportPos(@Header("Authorization") String authorization,
                                        @Body RequestBody body);

    @POST("offline/reports/expenses")
    Call<ResponseBody> getExpenseReportPos(@Header("Authorization") String authorization,
                                        @Body RequestBody body);

    @POST("offline/reports/ConsgimentSales")
    Call<ResponseBody> getConsignmentReportPos(@Header("Authorization") String authorization,
                                            @Body RequestBody body);

    @POST("offline/reports/ticketSales")
    Call<ResponseBody> getSalesReportPos(@Header("Authorization") String authorization,
                                      @Body RequestBody body);

    @POST("offline/passenger/PassengerBookingHistory")
    Call<ResponseBody> getPassengerBookingHistoryPos(@Header("Authorization") String authorization,
                                                  @Body RequestBody body);

    @POST("offline/passenger/ParcelBookingHistory")
    Call<ResponseBody> getParcelBookingHistoryPos(@Header("Authorization") String authorization,
                                               @Body RequestBody body);

    @GET("offline/reconciliationCashForward/getCashForwardStatusCount")
    Call<ResponseBody> getNotificationCountPos(@Header("Authorization") String authorization);

    /**
     * The check-in and check-out calls for passengers and consignment items all take a free-form
     * field map, so the server-side field names are set by the caller, not by this interface.
     */
    @FormUrlEncoded
    @POST("offline/trips/passengerCheckIn")
    Call<ResponseBody> checkInPassengerPos(@Header("Authorization") String authorization,
                                        @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("offline/trips/passengerCheckOut")
    Call<ResponseBody> checkOutPassengerPos(@Header("Authorization") String authorization,
                                         @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("offline/trips/consignmentItemCheckIn")
    Call<ResponseBody> checkInConsignmentPos(@Header("Authorization") String authorization,
                                         @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("offline/trips/consignmentItemCheckOut")
    Call<ResponseBody> checkOutConsignmentPos(@Header("Authorization") String authorization,
                                         @FieldMap Map<String, String> fields);

    /**
     * Each map entry is appended to the URL as a query parameter, with the Integer value written
     * as decimal text; the map must not contain null values.
     */
    @GET("offline/trips/getBoardingPointsByCity")
    Call<ResponseBody> getLocationPointsPos(@Header("Authorization") String authorization,
                                         @QueryMap Map<String, Integer> user_type);

    @GET("offline/expenses/getExternalExpenses")
    Call<ResponseBody> getExternalExpensesPos(@Header("Authorization") String authorization);

    @POST("offline/expenses/saveExpenses")
    Call<ResponseBody> saveExpenseReportPos(@Header("Authorization") String authorization,
                                      @Body RequestBody body);

    @GET("offline/auth/ParcelTaxDetail")
    Call<ResponseBody> getParcelSettingPos(@Header("Authorization") String authorization);

    @POST("offline/auth/ChangePassword")
    Call<ResponseBody> changePasswordPos(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("offline/passenger/manifest")
    Call<ResponseBody> getPassengerManifestPos(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    /**
     * Login carries no Authorization header, so it can be called before any token is held.
     */
    @POST("offline/auth/login")
    Call<ResponseBody> loginUser(@Body RequestBody requestBody);

    /**
     * This is the same method name as the overload that takes a token; this one sends no
     * Authorization header and uses the auth path.
     */
    @POST("offline/auth/appUpdateStatus")
    Call<ResponseBody> checkAppUpdatesPos(@Body RequestBody requestBody);

    @POST("offline/auth/verifyCode")
    Call<ResponseBody> validatePinPos(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @GET("offline/expenses/getTripList")
    Call<ResponseBody> getTripListPos(@Header("Authorization") String authorization);

    /**
     * The tracking records are sent in a body the caller builds; this interface does no batching
     * or retry.
     */
    @POST("offline/trips/DeviceTrackingInfoList")
    Call<ResponseBody> saveTrackingDataPos(@Header("Authorization") String authorization, @Body RequestBody requestBody);
}
