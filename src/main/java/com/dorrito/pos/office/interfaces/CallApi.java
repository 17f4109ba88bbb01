/*
 * Declares the Retrofit service the app uses to reach its back end. Each method binds an HTTP verb
 * and a relative path under agent/ to a Call<ResponseBody>, so Retrofit builds the request and the
 * caller gets the raw body to parse itself. All methods except loginUser and checkAppUpdates take
 * a header map, which Retrofit copies onto the request as separate headers, so the caller must
 * supply on each call whatever headers the server expects. Request data comes in one of two
 * shapes: a prebuilt okhttp RequestBody passed through as given, or form fields, which need
 * @FormUrlEncoded on the same method. Each returned Call runs once, so a retry needs clone().
 */
package com.dorrito.pos.office.interfaces;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * None of these paths starts with a slash, so Retrofit resolves each one against the base URL
 * given when the instance is built instead of replacing that URL's path.
 */
public interface CallApi {
    /**
     * Sends no caller headers, only the body. Retrofit writes the RequestBody's bytes and media
     * type as the caller built them, with no converter involved.
     */
    @POST("agent/auth/userLogin")
    Call<ResponseBody> loginUser(@Body RequestBody rq);

    /**
     * Carries the caller's header map. Retrofit throws IllegalArgumentException while building the
     * request if that map holds a null key or value.
     */
    @POST("agent/auth/ChangePassword")
    Call<ResponseBody> changePassword(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * Like loginUser, it takes no header map, so only the body reaches the server.
     */
    @POST("agent/auth/appUpdateStatus")
    Call<ResponseBody> checkAppUpdates(@Body RequestBody rq);

    /**
     * The Auth segment is capitalised here and lowercase in the calls above. Each path string is
     * sent exactly as written.
     */
    @POST("agent/Auth/UpdateUserAppVersion")
    Call<ResponseBody> updateAppVersion(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * A GET with no body parameter, so apart from the path, the header map is the only input the
     * server receives.
     */
    @GET("agent/Auth/GetPaymentMethod")
    Call<ResponseBody> getPaymentWisePermission(@HeaderMap Map<String, String> headerData);

    @GET("agent/auth/ParcelTaxDetail")
    Call<ResponseBody> getParcelSetting(@HeaderMap Map<String, String> headerData);
    //Old Trips Call

    @FormUrlEncoded
    @POST("agent/trips/getBusList")
    Call<ResponseBody> getBusList(@HeaderMap Map<String, String> headerData, @Field("sourceCity") int sourceCity,
                                  @Field("destinationCity") int destinationCity, @Field("bookingDate") String bookingDate,
                                  @Field("delayBus") String delayBus);

    /**
     * Header-only GET. The city data comes back as an unparsed ResponseBody, and the caller must
     * read it and close it.
     */
    @GET("agent/trips/getCity")
    Call<ResponseBody> getAllCity(@HeaderMap Map<String, String> headerData);

    @POST("agent/trips/GetStation")
    Call<ResponseBody> getSubStationByCity(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/trips/getTripVanList")
    Call<ResponseBody> getTripVanList(@HeaderMap Map<String, String> headerData, @Body RequestBody body);
    //Add Expenses

    @GET("agent/expenses/getAllBus")
    Call<ResponseBody> getBusList(@HeaderMap Map<String, String> headerData);

    /**
     * getBusList exists in two overloads: the form-field POST on agent/trips/getBusList and the
     * header-only GET on agent/expenses/getAllBus. Java picks one by argument list, so a call with
     * only the header map reaches the expenses path.
     */
    @GET("agent/expenses/getUserList")
    Call<ResponseBody> getUserList(@HeaderMap Map<String, String> headerData);

    /**
     * This header-only GET overload of getTripList is distinct from the POST overload on
     * agent/AdvanceBooking/GetTrip, which also takes a body. The arguments passed decide which
     * endpoint is hit.
     */
    @GET("agent/expenses/getTripList")
    Call<ResponseBody> getTripList(@HeaderMap Map<String, String> headerData);

    @GET("agent/expenses/getExternalExpenses")
    Call<ResponseBody> getExternalExpenses(@HeaderMap Map<String, String> headerData);

    @GET("agent/expenses/GetSupplier")
    Call<ResponseBody> getSupplierList(@HeaderMap Map<String, String> headerData);

    /**
     * Expense data travels as a RequestBody, while adding an expense type below uses form fields,
     * so the two calls need differently prepared inputs.
     */
    @POST("agent/expenses/saveExpenses")
    Call<ResponseBody> saveExpenseReport(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @FormUrlEncoded
    @POST("agent/expenses/addExternalExpensesType")
    Call<ResponseBody> addNewExpenseType(@HeaderMap Map<String, String> headerData, @FieldMap Map<String, String> fieldData);

    //Add Expenses Row ENd
    //Booking Old /

    @FormUrlEncoded
    @POST("agent/trips/getBusDetail")
    Call<ResponseBody> getBusDetails(@HeaderMap Map<String, String> headerData, @Field("sourceId") int sourceId, @Field("destinationId") int destinationId, @Field("bookingDate") String bookingDate,
                                     @Field("busID") int busID, @Field("delayedFlag") String delayedFlag, @Field("delayedDate") String delayedDate
    );

    @GET("agent/trips/getParcelTypes")
    Call<ResponseBody> getConsignmentTypes(@HeaderMap Map<String, String> headerData);

    /**
     * A single form field. If consignmentType is null, Retrofit leaves the field out rather than
     * sending an empty value.
     */
    @FormUrlEncoded
    @POST("agent/trips/getConsignmentItems")
    Call<ResponseBody> getConsignmentItem(@HeaderMap Map<String, String> headerData, @Field("ConsignmentType") String consignmentType);

    /**
     * Voucher calculation and voucher validation (the next method) share this signature and differ
     * only in path. Passing the wrong body to either still compiles.
     */
    @POST("agent/trips/CalculateVoucherAmount")
    Call<ResponseBody> calculateVoucherAmount(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/trips/FetchVoucherAmt")
    Call<ResponseBody> validateVoucherCode(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * Retrofit does not inspect the RequestBody, so its content is the caller's responsibility.
     */
    @POST("agent/trips/bookTicket")
    Call<ResponseBody> bookTicket(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @GET("agent/trips/TripList")
    Call<ResponseBody> getTripListForHistory(@HeaderMap Map<String, String> headerData);

    /**
     * A POST that carries a body, not a GET, even though the method is named like a read.
     */
    @POST("agent/trips/printCount")
    Call<ResponseBody> getPrintCount(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/trips/ChangeTicketStatus")
    Call<ResponseBody> confirmTicket(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * Cancelling and confirming (ChangeTicketStatus above) have identical signatures. Swapping one
     * method reference for the other compiles but hits the other endpoint.
     */
    @POST("agent/trips/CancelTicket")
    Call<ResponseBody> cancelTicket(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/trips/bookConsignment")
    Call<ResponseBody> bookConsignment(@HeaderMap Map<String, String> headerData, @Body RequestBody body);
    //Booking Old End

    @POST("agent/trips/NonScheduleCityList")
    Call<ResponseBody> getNonTripScheduleCityList(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * Uses the same header-plus-body shape as the non-scheduled city list call just above it.
     */
    @POST("agent/trips/SaveNonScheduleTrip")
    Call<ResponseBody> saveNonTripSchedule(@HeaderMap Map<String, String> headerData, @Body RequestBody body);
    //Begin Search Parcel Edit

    @POST("agent/consignment/UpdateStatus")
    Call<ResponseBody> updateParcelStatus(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * searchParcel posts to consignment/EditParcel, so when tracing server behaviour, search for
     * the path string rather than the Java name.
     */
    @POST("agent/consignment/EditParcel")
    Call<ResponseBody> searchParcel(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/consignment/ReturnParcel")
    Call<ResponseBody> returnParcel(@HeaderMap Map<String, String> headerData, @Body RequestBody body);
    //End Search Parcel Edit

    //Begin Ticket and Parcel History
    @POST("agent/PaymentGateway/GetTicketDetails")
    Call<ResponseBody> fetchTicketOrParcelDetails(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/passenger/ParcelBookingHistory")
    Call<ResponseBody> getParcelBookingHistory(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/passenger/TripBaseTicketHistory")
    Call<ResponseBody> getPassengerBookingHistory(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * The OTP travels inside the body. The segment is advanceBooking here and AdvanceBooking on
     * the next call, and each is sent as written.
     */
    @POST("agent/advanceBooking/VerifyDuplicateTicketPrintOtp")
    Call<ResponseBody> validatePrintOTP(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/AdvanceBooking/GetCorporateList")
    Call<ResponseBody> getCorporateList(@HeaderMap Map<String, String> headerData, @Body RequestBody body);
    //End Ticket and Parcel History

    @POST("agent/PaymentGateway/CheckMpesaPayment")
    Call<ResponseBody> checkMpesaPayment(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * This payment check posts under agent/passenger, while the check above posts under
     * agent/PaymentGateway. The two paths are separate endpoints.
     */
    @POST("agent/passenger/CheckPDQPayment")
    Call<ResponseBody> updatePDQTransactionStatus(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * Header-only GET. Whatever permission list comes back must be parsed by the caller from the
     * raw body.
     */
    @GET("agent/AdvanceBooking/UserPermissionList")
    Call<ResponseBody> getPermissionList(@HeaderMap Map<String, String> headerData);
    //ItemManagement Start

    @POST("agent/checkInOut/GetSearchItems")
    Call<ResponseBody> getParcelItems(@HeaderMap Map<String, String> headerData, @Body RequestBody body);
    //Item Management End

    //Passenger Role Start
    @POST("agent/passenger/manifest")
    Call<ResponseBody> getPassengerManifest(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * Form-encoded through a field map, whereas checkInPassengerDispatch on
     * CheckInOut/PassengerCheckIn takes a RequestBody. The two check-ins need differently shaped
     * inputs.
     */
    @FormUrlEncoded
    @POST("agent/passenger/passengerCheckIn")
    Call<ResponseBody> checkInPassenger(@HeaderMap Map<String, String> headerData, @FieldMap Map<String, String> fieldData);
    //Passenger Role End

    //DispatchTrip Start
    @POST("agent/checkInOut/SaveLoadingSheet")
    Call<ResponseBody> createLoadingSheet(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/CheckInOut/GetSearchLoadingSheetItems")
    Call<ResponseBody> getSearchLoadingSheet(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @GET("agent/DispatchTrips/GetRouteList")
    Call<ResponseBody> getRouteList(@HeaderMap Map<String, String> headerData);

    /**
     * busId is an int form field written as decimal text, for example 42 is sent as busId=42. An
     * int cannot be null, so the field is always present.
     */
    @FormUrlEncoded
    @POST("agent/DispatchTrips/GetDriverForBus")
    Call<ResponseBody> getConductorAndDriver(@HeaderMap Map<String, String> headerData, @Field("busId") int busId);

    @POST("agent/CheckInOut/PassengersManifest")
    Call<ResponseBody> getDispatchPassengerManifest(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/CheckInOut/GetCountBookedCount")
    Call<ResponseBody> getAllCounts(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @GET("agent/CheckInOut/ConductorList")
    Call<ResponseBody> getConductorList(@HeaderMap Map<String, String> headerData);

    @POST("agent/CheckInOut/GetConductorAssignedTrip")
    Call<ResponseBody> getAssignedTrip(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/CheckInOut/PassengerCheckIn")
    Call<ResponseBody> checkInPassengerDispatch(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * Check-out mirrors check-in: same signature, different path. The caller chooses the direction
     * only by which method it calls.
     */
    @POST("agent/CheckInOut/PassengerCheckOut")
    Call<ResponseBody> checkOutPassengerDispatch(@HeaderMap Map<String, String> headerData, @Body RequestBody body);
    //DispatchTrip End

    //Consignment Start

    @POST("agent/CheckInOut/ConsignmentItemDetails")
    Call<ResponseBody> getConsignmentDetails(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/CheckInOut/ConsignmentItemCheckIn")
    Call<ResponseBody> checkInConsignment(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * Consignment check-out pairs with checkInConsignment above in the same way, with the same
     * signature and a different path.
     */
    @POST("agent/CheckInOut/ConsignmentItemCheckOut")
    Call<ResponseBody> checkOutConsignment(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * One path serves both accepting and rejecting. No parameter other than the body and headers
     * exists, so the choice has to travel inside one of those.
     */
    @POST("agent/CheckInOut/ConsignmentHandOverAccept")
    Call<ResponseBody> acceptOrRejectConsignment(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @GET("agent/checkInOut/getAvailableVanDriverConductor")
    Call<ResponseBody> getAvailableVanConductorAndDriver(@HeaderMap Map<String, String> headerData);

    @GET("agent/BankingDetails/GetBankList")
    Call<ResponseBody> getBankList(@HeaderMap Map<String, String> headerData);

    @POST("agent/BankingDetails/SaveBankingAmount")
    Call<ResponseBody> saveBankingDetails(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * Six form fields. currencyId is an int and is always sent as decimal text. Each of the five
     * String fields that is null is omitted from the form, so the server sees it as absent rather
     * than empty.
     */
    @FormUrlEncoded
    @POST("agent/BankingDetails/BankingHistory")
    Call<ResponseBody> getBankingHistory(@HeaderMap Map<String, String> headerData, @Field("currencyId") int currencyId, @Field("start") String start,
                                         @Field("end") String end, @Field("user_type") String user_type,
                                         @Field("user_id") String user_id, @Field("city_id") String city_id);

    @POST("agent/BankingDetails/AcceptBankingAmount")
    Call<ResponseBody> saveBankingAction(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * Despite the name, this posts to ConsignmentHandOverList, not to either of the loading-sheet
     * paths used by createLoadingSheet and getSearchLoadingSheet.
     */
    @POST("agent/CheckInOut/ConsignmentHandOverList")
    Call<ResponseBody> getLoadingSheet(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @GET("agent/trips/getBoardingPointsByCity")
    Call<ResponseBody> getLocationPoints(@HeaderMap Map<String, String> headerData,@QueryMap Map<String, Integer> queryData);
    //Consignment End

    //Expenses Action Start

    @GET("agent/DispatchTrips/GetBusDriverConductorList")
    Call<ResponseBody> getBusDriverConductorList(@HeaderMap Map<String, String> headerData);

    @POST("agent/expenses/ApproveExpense")
    Call<ResponseBody> saveExpenseAction(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * Reads history through a POST with a body, unlike the header-only GETs in this group, so any
     * filter has to be encoded in that body.
     */
    @POST("agent/expenses/ExpensesHistory")
    Call<ResponseBody> getExpenseHistory(@HeaderMap Map<String, String> headerData, @Body RequestBody body);
    //Expenses Action End

    //Train Dispatch Start
    @POST("agent/DispatchTrips/DispatchedTrip")
    Call<ResponseBody> getDispatchedList(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/DispatchTrips/AssignBus")
    Call<ResponseBody> assignBus(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @GET("agent/trips/agentTripDetail")
    Call<ResponseBody> getTripDetailList(@HeaderMap Map<String, String> headerData);

    @GET("agent/DispatchTrips/GetShuttleBusList")
    Call<ResponseBody> getShuttleBusList(@HeaderMap Map<String, String> headerData);

    /**
     * Declared as a POST yet takes only the header map and no body parameter, so the caller
     * supplies no request content.
     */
    @POST("agent/CheckInOut/BusesVanList")
    Call<ResponseBody> getAllBusAndVan(@HeaderMap Map<String, String> headerData);

    @GET("agent/DispatchTrips/GetHireBusDriverList")
    Call<ResponseBody> getHiredBusDriverList(@HeaderMap Map<String, String> headerData);

    /**
     * regNo is the only form field. If it is null, the form is sent with no fields at all.
     */
    @FormUrlEncoded
    @POST("agent/DispatchTrips/GetDriverForHireBus")
    Call<ResponseBody> getDriverForHiredBus(@HeaderMap Map<String, String> headerData,  @Field("regNo") String regNo);
    //Train Dispatch End

    //Vehicle Queue Start
    @POST("agent/DispatchTrips/YetToAssignTrips")
    Call<ResponseBody> getYetToDispatchList(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/DispatchTrips/BusQueueTripsDetail")
    Call<ResponseBody> getYetToVehicleQueueList(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * Adding and removing a vehicle (next method) share this signature and differ only in path.
     */
    @POST("agent/DispatchTrips/AddVehicleInQueue")
    Call<ResponseBody> addVehicleInQueue(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/DispatchTrips/RemoveVehicleFromQueue")
    Call<ResponseBody> removeVehicleInQueue(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/DispatchTrips/DispatchedShuttle")
    Call<ResponseBody> getDispatchedVehicleQueueList(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * Changes dispatch status through a caller-built body. The path and headers are the only other
     * inputs.
     */
    @POST("agent/DispatchTrips/ChangeDispatchedTripStatus")
    Call<ResponseBody> changeDispatchStatus(@HeaderMap Map<String, String> headerData, @Body RequestBody body);
    //Vehicle Queue End

    //Report Menu Start
    @POST("agent/reports/agentSummary")
    Call<ResponseBody> getSummaryReport(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/reports/ticketSales")
    Call<ResponseBody> getSalesReport(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/reports/expenses")
    Call<ResponseBody> getExpenseReport(@HeaderMap Map<String, String> headerData, @Body RequestBody body);


    /**
     * Sits among the report calls but posts under agent/PaymentGateway, the same segment as
     * checkMpesaPayment.
     */
    @POST("agent/PaymentGateway/NewMpesaPaymentRequest")
    Call<ResponseBody> newMpesaPaymentRequest(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * The report calls post to agent/reports or agent/Reports depending on the method. The case of
     * that segment is sent exactly as written in each annotation.
     */
    @POST("agent/reports/ConsgimentSales")
    Call<ResponseBody> getConsignmentReport(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/Reports/GetAllCount")
    Call<ResponseBody> getAllReport(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/Reports/UserStatus")
    Call<ResponseBody> getUserStatusReport(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/Reports/BranchStatus")
    Call<ResponseBody> getBranchStatusReport(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/Reports/vehicleCollection")
    Call<ResponseBody> getVehicleCollectionReport(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/Reports/SaleSummary")
    Call<ResponseBody> getSalesSummaryReport(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * Header-only GET under Reports. It is a separate endpoint from both getBusList overloads.
     */
    @GET("agent/Reports/GetBuses")
    Call<ResponseBody> getBuses(@HeaderMap Map<String, String> headerData);


    //Report Menu End

    //Chat Menu Start
    @GET("agent/chat/getContactList")
    Call<ResponseBody> getContactList(@HeaderMap Map<String, String> headerData);
    //Chat Menu End

    //Cash Forward Start
    @POST("agent/BusOwnerCashForward/showPendingCashForward")
    Call<ResponseBody> getPendingCashForward(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @GET("agent/reconciliationCashForward/cashForwardTo")
    Call<ResponseBody> getCashForwardUser(@HeaderMap Map<String, String> headerData);

    @POST("agent/reconciliationCashForward/cashForwardAction")
    Call<ResponseBody> saveCashForwardAction(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * currencyId is the only form field and, being an int, is always sent.
     */
    @FormUrlEncoded
    @POST("agent/reconciliationCashForward/cashForwardHistory")
    Call<ResponseBody> getCashForwardHistory(@HeaderMap Map<String, String> headerData, @Field("currencyId") int currencyId);

    @GET("agent/Reports/getCityRegion")
    Call<ResponseBody> getCityAndRegion(@HeaderMap Map<String, String> headerData);

    @FormUrlEncoded
    @POST("agent/reconciliationCashForward/saveCashForwardRequest")
    Call<ResponseBody> saveCashTransfer(@HeaderMap Map<String, String> headerData, @Field("requestSentTo") int requestSentTo, @Field("amount") String amount,
                                        @Field("user_type") String user_type, @Field("currencyId") int currencyId, @Field("requestSentFrom") String requestSentFrom,
                                        @Field("sentFrom_user_type") String sentFrom_user_type, @Field("cashForwardDate") String cashForwardDate,
                                        @Field("cashForwardComment") String cashForwardComment
    );

    /**
     * Same single-field form as getCashForwardHistory, on a different path, so only the method
     * chosen decides which history is returned.
     */
    @FormUrlEncoded
    @POST("agent/reconciliationCashForward/cashReceivedHistory")
    Call<ResponseBody> getCashReceivedHistory(@HeaderMap Map<String, String> headerData, @Field("currencyId") int currencyId);

    @POST("agent/reconciliationCashForward/GetOutstandingCash")
    Call<ResponseBody> getOutstandinngCash(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * Another currencyId-only form, following the same rules as the two history calls above.
     */
    @FormUrlEncoded
    @POST("agent/reconciliationCashForward/commissionRequestHistory")
    Call<ResponseBody> getCommissionRequestHistory(@HeaderMap Map<String, String> headerData, @Field("currencyId") int currencyId);

    @GET("agent/reconciliationCashForward/getUserList")
    Call<ResponseBody> getCashRequestUser(@HeaderMap Map<String, String> headerData);

    /**
     * Posts the commission request as a RequestBody, unlike saveCashTransfer, which builds its
     * request from form fields.
     */
    @POST("agent/reconciliationCashForward/generateCommissionRequest")
    Call<ResponseBody> saveComissionRequest(@HeaderMap Map<String, String> headerData, @Body RequestBody body);
    //Cash Forward End

    //Bus Owner Cash Forward Start
    @GET("agent/BusOwnerCashForward/GetDrivers")
    Call<ResponseBody> getDriverList(@HeaderMap Map<String, String> headerData);

    @GET("agent/BusOwnerCashForward/GetShuttleBuses")
    Call<ResponseBody> getShuttleBuses(@HeaderMap Map<String, String> headerData);

    @POST("agent/BusOwnerCashForward/DeductionDetails")
    Call<ResponseBody> getDeductionDetails(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/BusOwnerCashForward/CashForwardDetails")
    Call<ResponseBody> getCashForwardDetails(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    @POST("agent/BusOwnerCashForward/SaveCashDeduction")
    Call<ResponseBody> saveCashDeductionDetails(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * Header-only GET. Its response is not tied by this interface to the history call below, so
     * the caller must carry any values across.
     */
    @GET("agent/BusOwnerCashForward/GetFilter")
    Call<ResponseBody> getBusOwnerCashHistoryFilterData(@HeaderMap Map<String, String> headerData);

    @FormUrlEncoded
    @POST("agent/BusOwnerCashForward/BusOwnerCashHistory")
    Call<ResponseBody> getBusOwnerCashHistory(@HeaderMap Map<String, String> headerData, @Field("user_id") String user_id, @Field("user_type") String user_type,
                                              @Field("driverId") String driverId, @Field("start") String start, @Field("end") String end, @Field("currencyId") int curencyId,
                                              @Field("busMasterId") String busMasterId, @Field("tripId") String tripId
    );

    //Bus Owner Cash Forward End

    //AdvanceBooking Menu Start
    @POST("agent/AdvanceBooking/GetTripCustomFare")
    Call<ResponseBody> fetchTripCustomFare(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * Fetching and saving custom fares share this signature, and the caller builds both bodies.
     */
    @POST("agent/AdvanceBooking/SaveTripCustomFare")
    Call<ResponseBody> saveTripCustomFare(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * The POST overload of getTripList. Passing a body as well as headers targets
     * agent/AdvanceBooking/GetTrip instead of the expenses GET.
     */
    @POST("agent/AdvanceBooking/GetTrip")
    Call<ResponseBody> getTripList(@HeaderMap Map<String, String> headerData, @Body RequestBody body);
    //AdvanceBooking Menu End

    //Luggage Menu Start
    @POST("agent/passenger/SaveExtraLuggageAmount")
    Call<ResponseBody> saveExtraLuggageAmount(@HeaderMap Map<String, String> headerData, @Body RequestBody body);

    /**
     * saveExtraLuggageAmount and saveExtraLuggage share a signature and differ only in path, so
     * the method name chosen decides which endpoint receives the body.
     */
    @POST("agent/passenger/SaveExtraLuggage")
    Call<ResponseBody> saveExtraLuggage(@HeaderMap Map<String, String> headerData, @Body RequestBody body);
    //Luggage Menu End

}
