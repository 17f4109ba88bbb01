/*
 * Uploads work queued offline in the local database to the server, then refreshes cached reference
 * data from it, each time the service is started. Each start makes a new DataSync task, records it
 * in objLastSync and runs it. doInBackground sets boolBackgroundSync, and the task's onPostExecute
 * clears it only if that task is still the latest one. onDestroy also clears it. A queued row is
 * deleted only after the server accepts it, so a failed row waits for the next run. Most steps
 * have their own try block, so a network or JSON error in one step is logged and the later steps
 * still run.
 */
package com.dorrito.pos.office.pos.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.main.PosDashboardActivity;
import com.dorrito.pos.office.pos.model.PosSearchCity;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class UploadData extends Service {

    /**
     * Loaded in doInBackground on the worker thread, so it is null until the first sync starts.
     * Every API call reads the api_token string from it and sends an empty token when none is
     * stored.
     */
    SharedPreferences objSharedPreferences;
    /**
     * Each sync run creates a new helper and replaces the previous one. All queue reads, deletes
     * and cache rewrites go through it.
     */
    DatabaseHelper objDatabaseHelper;
    /**
     * Public and volatile so other classes can check whether a sync is running. It is set on the
     * worker thread and cleared on the main thread.
     */
    public static volatile boolean boolBackgroundSync;
    // The sync started last. Only its completion clears boolBackgroundSync, so an earlier one
    // ending does not clear it while a later one runs. Read and written on the main thread only.
    private static DataSync objLastSync;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Assigning objLastSync before execute lets this task's onPostExecute find itself as the
        // latest sync when it finishes.
        objLastSync = new DataSync(this);
        objLastSync.execute();
        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed until another start request arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared whether or not a task is still running. A running task that is still the latest
        // clears it again in onPostExecute.
        boolBackgroundSync = false;
        System.out.println("Final Service destroyed");
    }

    /**
     * An inner, non-static class, so it shares the service's preference and database fields and
     * reads objLastSync directly.
     */
    private class DataSync extends AsyncTask<Void, Void, Void> {

        private Context objContext;

        public DataSync(Context objContext) {
            this.objContext = objContext;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Set at the start of the work. It is cleared in onPostExecute of the last started
            // sync, and again in onDestroy.
            boolBackgroundSync = true;
            objSharedPreferences = getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
            objDatabaseHelper = new DatabaseHelper(objContext);
            PosCallApi objPosCallApi = RetrofitClient.getClient().create(PosCallApi.class);

            LinkedHashMap<Integer, String> linkedOfflineBookingInsert = objDatabaseHelper.getOfflineBookingsPos();
            // Rows are sent one at a time in the map's iteration order. The catches sit inside the
            // loop, so an error skips only that row. For example, with rows 3, 4 and 5 where 4
            // fails, rows 3 and 5 are deleted and 4 stays queued.
            for (Integer offlineBookingId : linkedOfflineBookingInsert.keySet()) {
                System.out.println("Final Id=>" + offlineBookingId + "=>" + linkedOfflineBookingInsert.get(offlineBookingId) );
                try {
                    JSONObject jsonObject = new JSONObject(linkedOfflineBookingInsert.get(offlineBookingId));
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

                    // execute() runs the call synchronously, which is possible here because
                    // doInBackground runs off the main thread.
                    Response<ResponseBody> response = objPosCallApi.bookOfflineTicketPos(objSharedPreferences.getString("api_token", ""), body).execute();
                    String strResponse = Constant.getParseResponse(objContext, response);
                    System.out.println("Final Response=>" + strResponse);
                    JSONObject objResponse = new JSONObject(strResponse);
                    // getBoolean throws JSONException when isSuccess is missing. The catch treats
                    // that like a failure and the row stays queued.
                    if (objResponse.getBoolean("isSuccess")) {
                        objDatabaseHelper.deleteBookingByIdPos(offlineBookingId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            JSONArray arrPrintCount = objDatabaseHelper.getPrintCountArrayPos();
            try {
                // All pending print counts go in one request, and it is sent even when the array
                // is empty.
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), arrPrintCount.toString());

                Response<ResponseBody> responseBodyResponse = objPosCallApi.getPrintCountPos(objSharedPreferences.getString("api_token", ""), body).execute();
                String strResponse = Constant.getParseResponse(objContext, responseBodyResponse);
                System.out.println("Final Response=>" + strResponse);
                JSONObject objResponse = new JSONObject(strResponse);
                // Only the prints sent are deleted; any stored while the request ran stay queued.
                if (objResponse.getBoolean("isSuccess")) {
                    objDatabaseHelper.deletePrintCountsPos(arrPrintCount);
                }

                // This upload shares the try block above, so an IO or JSON error in the print
                // count request also skips it until the next run.
                JSONArray arrIds = objDatabaseHelper.getLoadingItemStatusArrayPos();
                if(arrIds.length() > 0){
                    RequestBody body1 = RequestBody.create(MediaType.parse("application/json"), arrIds.toString());
                    Response<ResponseBody> responseBodyResponse1 = objPosCallApi.acceptOrRejectConsignmentPos(objSharedPreferences.getString("api_token", ""), body1).execute();
                    String strResponse1 = Constant.getParseResponse(objContext, responseBodyResponse1);
                    System.out.println("Final Item Response=>" + strResponse1);
                    JSONObject objResponse1 = new JSONObject(strResponse1);
                    if (objResponse1.getBoolean("isSuccess")) {
                        objDatabaseHelper.deleteLoadingItemStatusesPos(arrIds);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            LinkedHashMap<Integer, String> linkedExpensesBooking = objDatabaseHelper.getBookedExpensesPos();
            // Uses the same per-row retry pattern as bookings, but success is read from the
            // message text, not from an isSuccess flag.
            for (Integer expenseId : linkedExpensesBooking.keySet()) {
                try {
                    System.out.println("Final Expense Request=>"+linkedExpensesBooking.get(expenseId));
                    JSONObject objRequest = new JSONObject(linkedExpensesBooking.get(expenseId));
                    // getString throws when image_url is missing, which skips the row. A non-empty
                    // value is a local file path. Its bytes are Base64-encoded into the request in
                    // place of the path, while strImagePath keeps the path so the file can be
                    // removed after upload.
                    String strImagePath = objRequest.getString("image_url");
                    System.out.println("Final Image Path=>"+strImagePath);
                    if (strImagePath.length() > 0) {
                        byte[] imageByteArry = Constant.getByteArray(strImagePath);
                        objRequest.put("image_url", Base64.encodeToString(imageByteArry, Base64.DEFAULT));
                    }
                    System.out.println("Final Server request=>"+objRequest.toString());
                    RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objRequest.toString());
                    Response<ResponseBody> callExpense = objPosCallApi.saveExpenseReportPos(objSharedPreferences.getString("api_token", ""), objRequestBody).execute();
                    String strResponse = Constant.getParseResponse(objContext, callExpense);
                    JSONObject objResponse = new JSONObject(strResponse);
                    // A message containing "successfully" deletes the image file and the queued
                    // row. A message containing "amount" drops the row without retry and tells the
                    // user the request was cancelled. Any other message leaves the row for the
                    // next run.
                    if (objResponse.getString("message").contains("successfully")) {
                        if(strImagePath.length() > 0) {
                            Constant.deleteFileByPath(strImagePath);
                        }
                        objDatabaseHelper.deleteExpenseBookingByIdPos(expenseId);
                    }else if(objResponse.getString("message").contains("amount")){
                        objDatabaseHelper.deleteExpenseBookingByIdPos(expenseId);
                        String strMessage = "Request for "+objRequest.getString("expense_title")+"("+objRequest.getString("amount") +" "+objRequest.getString("currencyType")+") is cancelled.Because of "+objResponse.getString("message");
                        Intent notificationIntent = new Intent(objContext, PosDashboardActivity.class);
                        // The notification id is offset by 10000 per expense, so expense 7 posts
                        // as 10007 and each refused expense gets its own notification.
                        Constant.sendNotification(objContext, strMessage, notificationIntent, 10000 + expenseId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            LinkedHashMap<Integer, String> linkedOfflineParcelBookingInsert = objDatabaseHelper.getParcelOfflineBookingsPos();
            // Parcel bookings follow the booking rule: a row is deleted only on isSuccess and
            // otherwise kept for retry.
            for (Integer offlineParcelBookingId : linkedOfflineParcelBookingInsert.keySet()) {
                System.out.println("Final Id=>" + offlineParcelBookingId + "=>" + linkedOfflineParcelBookingInsert.get(offlineParcelBookingId) );
                try {
                    JSONObject jsonObject = new JSONObject(linkedOfflineParcelBookingInsert.get(offlineParcelBookingId));
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

                    Response<ResponseBody> response = objPosCallApi.bookConsignmentPos(objSharedPreferences.getString("api_token", ""), body).execute();
                    String strResponse = Constant.getParseResponse(objContext, response);
                    System.out.println("Final Response=>" + strResponse);
                    JSONObject objResponse = new JSONObject(strResponse);
                    if (objResponse.getBoolean("isSuccess")) {
                        objDatabaseHelper.deleteParcelBookingByIdPos(offlineParcelBookingId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // These parcel tables are cleared before the fetches below. Each other cached table
            // is cleared only once its own fetch has been parsed, so a failed fetch keeps old rows.
            objDatabaseHelper.deleteAllRecords("parcel_table_pos");
            objDatabaseHelper.deleteAllRecords("consignment_setting_table_pos");
            objDatabaseHelper.deleteAllRecords("parcel_item_table_pos");

            try {
                // The whole response is parsed and the relation map is built before anything is
                // deleted. Bad JSON or a missing field therefore leaves the cached location tables
                // as they were.
                Response<ResponseBody> callCity = objPosCallApi.getAllCityPos(objSharedPreferences.getString("api_token", "")).execute();
                String jsonCityResponse = Constant.getParseResponse(objContext, callCity);
                JSONObject objCityResponse = new JSONObject(jsonCityResponse);
                JSONArray arrCityDetail = objCityResponse.getJSONArray("city");
                JSONObject objCityRelation = objCityResponse.getJSONObject("locationCityRelation");
                JSONObject objDate = objCityResponse.getJSONObject("date");

                // Each relation is stored as "<relation>$<date>" keyed by location id
                Iterator<String> keys = objCityRelation.keys();
                LinkedHashMap<Integer, String> hashCityRelation = new LinkedHashMap<>();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // For example, key "12" with relation "x" and date "y" becomes the entry 12 to
                    // "x$y". Every relation key must also appear in the date object, or getString
                    // throws and the whole city update is skipped.
                    hashCityRelation.put(Integer.parseInt(key), objCityRelation.getString(key)+"$"+objDate.getString(key));
                }
                objDatabaseHelper.deleteAllRecords("location_table_pos");
                objDatabaseHelper.deleteAllRecords("location_relation_table_pos");
                objDatabaseHelper.insertLocationPos(arrCityDetail);
                objDatabaseHelper.insertLocationRelationPos(hashCityRelation);
                System.out.println("Final Count=>" + hashCityRelation.size());
                System.out.println("Final map=>" + hashCityRelation.toString());
            } catch (JSONException e2) {
                e2.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }

            try {
                // trip_id falls back to 0 when none is stored in preferences.
                JSONObject objRequestTrip = new JSONObject().put("trip_id", objSharedPreferences.getInt("trip_id", 0));
                RequestBody objTripBody = RequestBody.create(MediaType.parse("application/json"), objRequestTrip.toString());

                Response<ResponseBody> callBusDetail = objPosCallApi.getOfflineBusDetailPos(objSharedPreferences.getString("api_token", ""), objTripBody).execute();
                String jsonBusResponse = Constant.getParseResponse(objContext, callBusDetail);
                JSONObject objBusResponse = new JSONObject(jsonBusResponse);
                JSONArray arrSeats = objBusResponse.getJSONArray("totalSeats");
                JSONArray arrPrice = objBusResponse.getJSONArray("priceList");
                JSONArray arrDuration = objBusResponse.getJSONArray("durationDetail");

                // Seat layout bounds: max left, max top and min left
                int intMaxSeat = 0;
                int intMaxLeft = 0;
                int intMinLeft = 700;
                // intMaxSeat tracks the largest left and intMaxLeft the largest top. intMinLeft
                // starts at 700, so with no seats, or with every left above 700, min_left is
                // stored as 700. Example: lefts 40, 120 and 200 with tops 10 and 60 store max_left
                // 200, min_left 40 and max_top 60.
                for (int seat = 0; seat < arrSeats.length(); seat++) {
                    if (arrSeats.getJSONObject(seat).getInt("left") > intMaxSeat) {
                        intMaxSeat = arrSeats.getJSONObject(seat).getInt("left");
                    }
                    if (arrSeats.getJSONObject(seat).getInt("left") < intMinLeft) {
                        intMinLeft = arrSeats.getJSONObject(seat).getInt("left");
                    }
                    if (arrSeats.getJSONObject(seat).getInt("top") > intMaxLeft) {
                        intMaxLeft = arrSeats.getJSONObject(seat).getInt("top");
                    }
                }
                // commit() writes the bounds synchronously on this worker thread. It runs before
                // the seat, price and duration tables are cleared and refilled from the same
                // response.
                objSharedPreferences.edit()
                        .putInt("max_left", intMaxSeat)
                        .putInt("max_top", intMaxLeft)
                        .putInt("min_left", intMinLeft).commit();
                // The four tables are cleared only after all three arrays have been read, so a
                // response missing any of them keeps the old cache.
                objDatabaseHelper.deleteAllRecords("seat_table_pos");
                objDatabaseHelper.deleteAllRecords("seat_detail_table_pos");
                objDatabaseHelper.deleteAllRecords("price_detail_table_pos");
                objDatabaseHelper.deleteAllRecords("duration_table_pos");
                objDatabaseHelper.insertSeatAndSeatDetailsPos(arrSeats);
                objDatabaseHelper.insertPriceDetailsPos(arrPrice);
                objDatabaseHelper.insertDurationDetailsPos(arrDuration);
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            try {
                JSONObject objRequestTrip = new JSONObject().put("trip_id", objSharedPreferences.getInt("trip_id", 0));
                RequestBody objTripBody = RequestBody.create(MediaType.parse("application/json"), objRequestTrip.toString());
                Response<ResponseBody> callBoardingPoint = objPosCallApi.getBoardingPointsPos(objSharedPreferences.getString("api_token", ""), objTripBody).execute();
                String boardingPointResponse = Constant.getParseResponse(objContext, callBoardingPoint);
                // This endpoint returns a bare JSON array, not an object.
                JSONArray arrayBoardingPoint = new JSONArray(boardingPointResponse);
                objDatabaseHelper.deleteAllRecords("boarding_point_table_pos");
                objDatabaseHelper.insertBoardingPointsPos(arrayBoardingPoint);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // The request asks for today's date as year-month-day, in the device's default
                // time zone.
                String strParams = new JSONObject().put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).toString();
                RequestBody objManifestBookingRequestBody = RequestBody.create(MediaType.parse("application/json"), strParams);
                Response<ResponseBody> callPManifest = objPosCallApi.getPassengerManifestPos(objSharedPreferences.getString("api_token",""), objManifestBookingRequestBody).execute();
                String stringBody = Constant.getParseResponse(objContext, callPManifest);
                JSONObject objPManifest = new JSONObject(stringBody);
                JSONArray arrManifest = objPManifest.getJSONArray("booking_arr");
                JSONObject objPBusDetail = objPManifest.getJSONObject("bus_arr");
                objDatabaseHelper.deleteAllRecords("passenger_manifest_table_pos");
                // One insert helper fills both the manifest table and the booking history table.
                // The table name passed in picks the target.
                objDatabaseHelper.insertPassengerManifestOrBookingHistoryPos("passenger_manifest_table_pos", arrManifest, objPBusDetail);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                String strParams = new JSONObject().put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).toString();
                RequestBody objBookingRequestBody = RequestBody.create(MediaType.parse("application/json"), strParams);
                // Same request as the manifest, but the rows go to the booking history table.
                Response<ResponseBody> bookingCall = objPosCallApi.getPassengerBookingHistoryPos(objSharedPreferences.getString("api_token",""), objBookingRequestBody).execute();
                String bookingResponse = Constant.getParseResponse(objContext, bookingCall);
                JSONObject objBookingManifest = new JSONObject(bookingResponse);
                JSONArray arrBooking = objBookingManifest.getJSONArray("booking_arr");
                JSONObject objPBusDetail = objBookingManifest.getJSONObject("bus_arr");

                objDatabaseHelper.deleteAllRecords("passenger_booking_table_pos");
                objDatabaseHelper.insertPassengerManifestOrBookingHistoryPos("passenger_booking_table_pos", arrBooking, objPBusDetail);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                Response<ResponseBody> callExpenseTypes = objPosCallApi.getExternalExpensesPos(objSharedPreferences.getString("api_token", "")).execute();
                String strExpenseTypes = Constant.getParseResponse(objContext, callExpenseTypes);
                // Expense types also come back as a bare array, and the table is replaced only
                // once it parses.
                JSONArray arrTypes = new JSONArray(strExpenseTypes);
                objDatabaseHelper.deleteAllRecords("expense_type_table_pos");
                objDatabaseHelper.insertExpenseTypePos(arrTypes,"exist");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // Loading sheet range: first city's departure date to the second-to-last one's
                ArrayList<PosSearchCity> arrLoadingSheet = objDatabaseHelper.getCitiesPos();
                // Needs at least two stored cities. With fewer, get throws
                // IndexOutOfBoundsException, which the catch-all below absorbs. With four cities
                // dated d1 to d4, start is d1 and end is d3.
                String contents = arrLoadingSheet.get(0).getStrDepartureDate()+","+arrLoadingSheet.get(arrLoadingSheet.size()-2).getStrDepartureDate();
                System.out.println("Final Dates=>"+contents);
                if(contents.length() > 0) {

                    // Unlike the other caches, this table is cleared before its request is sent,
                    // so a failed fetch leaves it empty until the next run.
                    objDatabaseHelper.deleteAllRecords("loading_sheet_pos");
                    // busId falls back to 0 when none is stored, and cityId is always sent as an
                    // empty string.
                    JSONObject objStartEnd = new JSONObject().put("busId", objSharedPreferences.getInt("bus_id", 0))
                            .put("cityId", "")
                            .put("start", contents.split(",")[0])
                            .put("end", contents.split(",")[1]);
                    System.out.println("Final Params=>"+objStartEnd.toString());
                    RequestBody objLoadingBody = RequestBody.create(MediaType.parse("application/json"), objStartEnd.toString());

                    Response<ResponseBody> callLoadingSheet = objPosCallApi.getLoadingSheetPos(objSharedPreferences.getString("api_token", ""), objLoadingBody).execute();
                    String strLoadingSheet = Constant.getParseResponse(objContext, callLoadingSheet);
                    JSONObject objLoadingSheet = new JSONObject(strLoadingSheet);
                    JSONArray arrLoadingSheet2 = objLoadingSheet.getJSONArray("data");

                    objDatabaseHelper.insertLoadingSheetDataPos(arrLoadingSheet2);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // No result is passed on; the outcome of each step lives only in the database and in
            // preferences.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread, as onStartCommand does. The identity check
            // means an earlier task that finishes while a newer one runs changes neither the flag
            // nor the reference.
            if (objLastSync == this) {
                objLastSync = null;
                boolBackgroundSync = false;
            }
        }
    }

}
