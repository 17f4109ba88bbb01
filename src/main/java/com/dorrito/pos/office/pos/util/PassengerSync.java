/*
 * Runs a two-phase sync in one background task: it first pushes locally queued work to the server,
 * then refreshes chosen local tables from it. The push phase sends offline ticket bookings,
 * loading-item statuses, expense reports, parcel bookings and print counts, and deletes each local
 * record the server accepts. These five uploads sit in four try blocks that each catch their own
 * IOException and JSONException, so a failed block does not stop the next. The intCall passed to
 * the constructor then picks which refresh helpers run; each helper reads the fields
 * doInBackground sets up at its start. At the end the callback is told true, from the worker
 * thread.
 */
package com.dorrito.pos.office.pos.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;

import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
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

import retrofit2.Call;
import retrofit2.Response;

public class PassengerSync extends AsyncTask<Void, Void, Void> {

    private TaskCallback objTaskCallback;
    private Context objContext;
    /**
     * Set at the start of doInBackground rather than in the constructor; every private helper
     * below reads them, so the helpers only work after that setup has run.
     */
    private DatabaseHelper objDatabaseHelper;
    private SharedPreferences objSharedPreferences;
    private PosCallApi objCallApi;
    private int intCall;

    /**
     * Only stores its arguments; no preferences, database or API client is opened until
     * doInBackground runs.
     */
    public PassengerSync(Context objContext, int intCall, TaskCallback objTaskCallback) {
        this.objContext = objContext;
        this.intCall = intCall;
        this.objTaskCallback = objTaskCallback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        this.objSharedPreferences = this.objContext.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
        this.objDatabaseHelper = new DatabaseHelper(this.objContext);
        this.objCallApi = RetrofitClient.getClient().create(PosCallApi.class);

        try {
            // Each value is a stored JSON request keyed by local row id; a row stays queued unless
            // the server answers isSuccess true. A parse or network error stops the rest of this
            // loop but not the later upload blocks.
            LinkedHashMap<Integer, String> linkedHashMapBookings = objDatabaseHelper.getOfflineBookingsPos();
            for (Integer intId : linkedHashMapBookings.keySet()) {
                System.out.println("Final Id=>" + intId + "=>" + linkedHashMapBookings.get(intId));
                // A stored row that is not valid JSON throws here, leaving it and every later
                // booking queued.
                JSONObject objRequest = new JSONObject(linkedHashMapBookings.get(intId));
                RequestBody objTestBody = RequestBody.create(MediaType.parse("application/json"), objRequest.toString());
                Call<ResponseBody> objBookingCall = objCallApi.bookOfflineTicketPos(this.objSharedPreferences.getString("api_token", ""), objTestBody);
                Response<ResponseBody> objBookingResponse = objBookingCall.execute();
                String strBookingResponse = Constant.getParseResponse(this.objContext, objBookingResponse);
                System.out.println("Final Response=>" + strBookingResponse);
                JSONObject objJsonObject = new JSONObject(strBookingResponse);
                if (objJsonObject.getBoolean("isSuccess")) {
                    this.objDatabaseHelper.deleteBookingByIdPos(intId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            JSONArray objLoadingSheetArray = objDatabaseHelper.getLoadingItemStatusArrayPos();
            // An empty array skips the request entirely. All statuses go in one batch, and on
            // success only the statuses sent are deleted.
            if (objLoadingSheetArray.length() > 0) {
                RequestBody objLoadingRequest = RequestBody.create(MediaType.parse("application/json"), objLoadingSheetArray.toString());
                Call<ResponseBody> objUpdateCall = objCallApi.acceptOrRejectConsignmentPos(this.objSharedPreferences.getString("api_token", ""), objLoadingRequest);
                Response<ResponseBody> objUpdateResponse = objUpdateCall.execute();
                String strUpdateResponse = Constant.getParseResponse(this.objContext, objUpdateResponse);
                System.out.println("Final Item Response=>" + strUpdateResponse);
                JSONObject objJsonObject = new JSONObject(strUpdateResponse);
                if (objJsonObject.getBoolean("isSuccess")) {
                    objDatabaseHelper.deleteLoadingItemStatusesPos(objLoadingSheetArray);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // Expenses and parcel bookings share this try block, so an error in any expense upload
            // also skips the whole parcel upload loop.
            LinkedHashMap<Integer, String> linkedHashMapExpense = objDatabaseHelper.getBookedExpensesPos();

            for (Integer intExpenseId : linkedHashMapExpense.keySet()) {
                System.out.println("Final Expense Request=>" + linkedHashMapExpense.get(intExpenseId));
                JSONObject objRequest = new JSONObject(linkedHashMapExpense.get(intExpenseId));
                // image_url must be present in every stored expense, or getString throws and ends
                // this block; an empty value is sent unchanged.
                String imagePath = objRequest.getString("image_url");
                System.out.println("Final Image Path=>" + imagePath);
                if (imagePath.length() > 0) {
                    // A non-empty path is replaced in the request by the file's bytes, read
                    // through Constant.getByteArray, as Base64 text; imagePath still holds the
                    // path so the file can be deleted later.
                    objRequest.put("image_url", Base64.encodeToString(Constant.getByteArray(imagePath), Base64.DEFAULT));
                }
                System.out.println("Final Server request=>" + objRequest.toString());
                RequestBody objTestBody = RequestBody.create(MediaType.parse("application/json"), objRequest.toString());
                Call<ResponseBody> objBookingCall = objCallApi.saveExpenseReportPos(this.objSharedPreferences.getString("api_token", ""), objTestBody);
                Response<ResponseBody> objBookingResponse = objBookingCall.execute();
                String strBookingResponse = Constant.getParseResponse(this.objContext, objBookingResponse);
                JSONObject objJsonObject = new JSONObject(strBookingResponse);
                // Success is judged by the message text, not by an isSuccess flag: a message
                // containing "successfully" removes both the image file and the queued row.
                if (objJsonObject.getString("message").contains("successfully")) {
                    if (imagePath.length() > 0) {
                        Constant.deleteFileByPath(imagePath);
                    }
                    objDatabaseHelper.deleteExpenseBookingByIdPos(intExpenseId);
                } else if (objJsonObject.getString("message").contains("amount")) {
                    objDatabaseHelper.deleteExpenseBookingByIdPos(intExpenseId);
                }
            }

            // Same upload as in ParcelSync: each accepted booking is deleted by id and the rest
            // stay queued.
            LinkedHashMap<Integer, String> linkedHashMapParcels = objDatabaseHelper.getParcelOfflineBookingsPos();

            for (Integer intId : linkedHashMapParcels.keySet()) {
                System.out.println("Final Id=>" + intId + "=>" + linkedHashMapParcels.get(intId));
                JSONObject objRequest = new JSONObject(linkedHashMapParcels.get(intId));
                RequestBody objTestBody = RequestBody.create(MediaType.parse("application/json"), objRequest.toString());
                Call<ResponseBody> objBookingCall = objCallApi.bookConsignmentPos(this.objSharedPreferences.getString("api_token", ""), objTestBody);
                Response<ResponseBody> objBookingResponse = objBookingCall.execute();
                String strBookingResponse = Constant.getParseResponse(this.objContext, objBookingResponse);
                System.out.println("Final Response=>" + strBookingResponse);
                JSONObject objJsonObject = new JSONObject(strBookingResponse);
                if (objJsonObject.getBoolean("isSuccess")) {
                    objDatabaseHelper.deleteParcelBookingByIdPos(intId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            JSONArray objPrintCountArray = objDatabaseHelper.getPrintCountArrayPos();
            // Print counts are sent as one batch, and the prints sent are deleted only when the
            // server reports isSuccess. Any stored while the request ran stay queued.
            if (objPrintCountArray.length() > 0) {
                RequestBody objPrintCountRequest = RequestBody.create(MediaType.parse("application/json"), objPrintCountArray.toString());
                Call<ResponseBody> objPrintCountCall = objCallApi.getPrintCountPos(this.objSharedPreferences.getString("api_token", ""), objPrintCountRequest);
                Response<ResponseBody> objPrintCountResponse = objPrintCountCall.execute();
                String strPrintCountResponse = Constant.getParseResponse(this.objContext, objPrintCountResponse);
                System.out.println("Final Response=>" + strPrintCountResponse);
                JSONObject objJsonObject = new JSONObject(strPrintCountResponse);
                if (objJsonObject.getBoolean("isSuccess")) {
                    objDatabaseHelper.deletePrintCountsPos(objPrintCountArray);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // intCall picks the refresh: 1 runs cities, bus details and history with manifest; 2 bus
        // details; 3 history and manifest; 4 cities; 5 loading sheet; 6 manifest only; any other
        // value refreshes nothing.
        switch (this.intCall) {
            case 1:
                // Each refresh has its own try, so in case 1 a failure in one still lets the next
                // two run.
                try {
                    getAllCitiesAndPoints();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    getOfflineBusDetails();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    getHistoryAndManifest();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    getOfflineBusDetails();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    getHistoryAndManifest();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    getAllCitiesAndPoints();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    getLoadingSheetPos();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    getManifest();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }

        // Sent as true whether or not an upload or refresh above failed, since every IOException
        // and JSONException is caught before this point.
        this.objTaskCallback.taskComplete(true);
        return null;
    }

    /**
     * Replaces the location, location-relation and boarding-point tables. Each table is cleared
     * only once its response has been read, so a failed request keeps the stored rows.
     */
    private void getAllCitiesAndPoints() throws IOException, JSONException {
        Call<ResponseBody> objCall = this.objCallApi.getAllCityPos(this.objSharedPreferences.getString("api_token", ""));
        Response<ResponseBody> objResponse = objCall.execute();
        String strResponse = Constant.getParseResponse(this.objContext, objResponse);
        JSONObject objJsonObject = new JSONObject(strResponse);
        // city, locationCityRelation and date are all required; if any of them is missing,
        // JSONException is thrown before a table is touched.
        JSONArray objCityArray = objJsonObject.getJSONArray("city");
        JSONObject objRelation = objJsonObject.getJSONObject("locationCityRelation");
        JSONObject objCityObject = objJsonObject.getJSONObject("date");
        String strLocationRelationId;
        String strAll;
        Iterator<String> iterator = objRelation.keys();
        LinkedHashMap<Integer, String> linkedHashMapLocation = new LinkedHashMap<>();
        // Each relation key becomes an integer id mapped to the relation value and the date
        // object's value for the same key, joined with "$"; for example key "7" with values x and
        // y gives 7 mapped to "x$y". A key missing from date throws before any delete.
        while (iterator.hasNext()) {
            strLocationRelationId = iterator.next();
            strAll = objRelation.getString(strLocationRelationId) + "$" + objCityObject.getString(strLocationRelationId);
            linkedHashMapLocation.put(Integer.parseInt(strLocationRelationId), strAll);
        }

        // The location tables are replaced before the boarding-point request, so if that request
        // fails the new locations stay beside the old boarding points.
        this.objDatabaseHelper.deleteAllRecords("location_table_pos");
        this.objDatabaseHelper.deleteAllRecords("location_relation_table_pos");
        this.objDatabaseHelper.insertLocationPos(objCityArray);
        this.objDatabaseHelper.insertLocationRelationPos(linkedHashMapLocation);

        System.out.println("Final Count=>" + linkedHashMapLocation.size());
        System.out.println("Final map=>" + linkedHashMapLocation.toString());

        // trip_id comes from preferences and defaults to 0 when none is stored.
        JSONObject objParams = new JSONObject().put("trip_id", this.objSharedPreferences.getInt("trip_id", 0));
        RequestBody objBody = RequestBody.create(MediaType.parse("application/json"), objParams.toString());

        Call<ResponseBody> objBoardingCall = objCallApi.getBoardingPointsPos(this.objSharedPreferences.getString("api_token", ""), objBody);
        Response<ResponseBody> objBoardingResponse = objBoardingCall.execute();
        String strBoardingResponse = Constant.getParseResponse(this.objContext, objBoardingResponse);
        JSONArray objBoardingArray = new JSONArray(strBoardingResponse);
        objDatabaseHelper.deleteAllRecords("boarding_point_table_pos");
        objDatabaseHelper.insertBoardingPointsPos(objBoardingArray);
    }

    /**
     * Replaces the seat, seat-detail, price and duration tables for the stored trip_id and saves
     * the seat layout bounds to preferences. All three arrays are read before anything is written,
     * so a missing one leaves both preferences and tables unchanged.
     */
    private void getOfflineBusDetails() throws IOException, JSONException {
        JSONObject objParams = new JSONObject().put("trip_id", this.objSharedPreferences.getInt("trip_id", 0));
        RequestBody objBody = RequestBody.create(MediaType.parse("application/json"), objParams.toString());

        Call<ResponseBody> objCall = this.objCallApi.getOfflineBusDetailPos(this.objSharedPreferences.getString("api_token", ""), objBody);
        Response<ResponseBody> objResponse = objCall.execute();
        String strResponse = Constant.getParseResponse(this.objContext, objResponse);
        JSONObject objJsonObject = new JSONObject(strResponse);

        JSONArray totalSeatsArray = objJsonObject.getJSONArray("totalSeats");
        JSONArray priceListArray = objJsonObject.getJSONArray("priceList");
        JSONArray durationArray = objJsonObject.getJSONArray("durationDetail");

        int intMaxLeft, intMinLeft, intMaxTop;
        intMaxLeft = 0;
        intMaxTop = 0;
        // The minimum left starts at 700, so it only drops for seats further left than that; with
        // no seats the results are max_left 0, max_top 0 and min_left 700. Seats at left 40, 120,
        // 200 with top 10, 60, 30 give max_left 200, min_left 40, max_top 60.
        intMinLeft = 700;

        for (int i = 0; i < totalSeatsArray.length(); i++) {
            // Every seat needs integer left and top fields, or getInt throws partway through the
            // loop and nothing is saved.
            if (totalSeatsArray.getJSONObject(i).getInt("left") > intMaxLeft)
                intMaxLeft = totalSeatsArray.getJSONObject(i).getInt("left");
            if (totalSeatsArray.getJSONObject(i).getInt("left") < intMinLeft)
                intMinLeft = totalSeatsArray.getJSONObject(i).getInt("left");
            if (totalSeatsArray.getJSONObject(i).getInt("top") > intMaxTop)
                intMaxTop = totalSeatsArray.getJSONObject(i).getInt("top");
        }
        // The bounds are committed before the tables are cleared; commit writes synchronously on
        // this worker thread.
        this.objSharedPreferences.edit()
                .putInt("max_left", intMaxLeft)
                .putInt("max_top", intMaxTop)
                .putInt("min_left", intMinLeft)
                .commit();

        // All four tables are emptied before any insert, so they are refilled together from this
        // one response.
        objDatabaseHelper.deleteAllRecords("seat_table_pos");
        objDatabaseHelper.deleteAllRecords("seat_detail_table_pos");
        objDatabaseHelper.deleteAllRecords("price_detail_table_pos");
        objDatabaseHelper.deleteAllRecords("duration_table_pos");
        objDatabaseHelper.insertSeatAndSeatDetailsPos(totalSeatsArray);
        objDatabaseHelper.insertPriceDetailsPos(priceListArray);
        objDatabaseHelper.insertDurationDetailsPos(durationArray);
    }

    /**
     * Same manifest steps that open getHistoryAndManifest, but without the booking-history
     * request; case 6 uses it.
     */
    private void getManifest() throws IOException, JSONException {
        JSONObject objParams = new JSONObject().put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        RequestBody objBody = RequestBody.create(MediaType.parse("application/json"), objParams.toString());

        Call<ResponseBody> objManifestCall = objCallApi.getPassengerManifestPos(objSharedPreferences.getString("api_token", ""), objBody);
        Response<ResponseBody> objManifestResponse = objManifestCall.execute();
        String strManifestResponse = Constant.getParseResponse(this.objContext, objManifestResponse);
        JSONObject objManifestObject = new JSONObject(strManifestResponse);
        // booking_arr and bus_arr are both required; if either is missing, JSONException is thrown
        // and the stored manifest is kept.
        JSONArray objManifestArray = objManifestObject.getJSONArray("booking_arr");
        JSONObject objManifestBusObject = objManifestObject.getJSONObject("bus_arr");
        objDatabaseHelper.deleteAllRecords("passenger_manifest_table_pos");
        objDatabaseHelper.insertPassengerManifestOrBookingHistoryPos("passenger_manifest_table_pos", objManifestArray, objManifestBusObject);
    }

    private void getHistoryAndManifest() throws IOException, JSONException {
        // One request body carrying today's date serves both the manifest call and the history
        // call.
        JSONObject objParams = new JSONObject().put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        RequestBody objBody = RequestBody.create(MediaType.parse("application/json"), objParams.toString());
        Call<ResponseBody> objManifestCall = this.objCallApi.getPassengerManifestPos(this.objSharedPreferences.getString("api_token", ""), objBody);
        Response<ResponseBody> objManifestResponse = objManifestCall.execute();
        String strManifestResponse = Constant.getParseResponse(this.objContext, objManifestResponse);
        JSONObject objManifestObject = new JSONObject(strManifestResponse);
        JSONArray objManifestArray = objManifestObject.getJSONArray("booking_arr");
        JSONObject objManifestBusObject = objManifestObject.getJSONObject("bus_arr");
        objDatabaseHelper.deleteAllRecords("passenger_manifest_table_pos");
        objDatabaseHelper.insertPassengerManifestOrBookingHistoryPos("passenger_manifest_table_pos", objManifestArray, objManifestBusObject);

        // Each table is cleared only once its own response has been read. A manifest failure
        // throws first and leaves both tables untouched.
        Call<ResponseBody> objHistoryCall = this.objCallApi.getPassengerBookingHistoryPos(this.objSharedPreferences.getString("api_token", ""), objBody);
        Response<ResponseBody> objHistoryResponse = objHistoryCall.execute();
        String strHistoryResponse = Constant.getParseResponse(this.objContext, objHistoryResponse);
        JSONObject objHistoryObject = new JSONObject(strHistoryResponse);
        JSONArray objHistoryArray = objHistoryObject.getJSONArray("booking_arr");
        JSONObject objHistoryBusObject = objHistoryObject.getJSONObject("bus_arr");
        objDatabaseHelper.deleteAllRecords("passenger_booking_table_pos");
        objDatabaseHelper.insertPassengerManifestOrBookingHistoryPos("passenger_booking_table_pos", objHistoryArray, objHistoryBusObject);
    }

    /**
     * Replaces the loading sheet for the stored bus_id over the date range spanned by the locally
     * stored cities.
     */
    private void getLoadingSheetPos() throws JSONException, IOException {
        ArrayList<PosSearchCity> arrayListCities = objDatabaseHelper.getCitiesPos();

        // The range runs from the first city's departure date to the second-to-last city's. With
        // fewer than two cities there is no range, and the stored loading sheet is kept.
        String strDates = arrayListCities.size() < 2 ? "" : arrayListCities.get(0).getStrDepartureDate() + "," + arrayListCities.get(arrayListCities.size() - 2).getStrDepartureDate();

        System.out.println("Final Dates=>" + strDates);

        if (strDates.length() > 0) {
            // start and end are split back out of strDates; for cities with departure dates d1,
            // d2, d3 the range is d1 to d2. bus_id defaults to 0 and cityId is sent empty.
            JSONObject objParams = new JSONObject().put("busId", this.objSharedPreferences.getInt("bus_id", 0)).put("cityId", "").put("start", strDates.split(",")[0]).put("end", strDates.split(",")[1]);

            System.out.println("Final Params=>" + objParams.toString());

            RequestBody objBody = RequestBody.create(MediaType.parse("application/json"), objParams.toString());
            Call<ResponseBody> objCall = this.objCallApi.getLoadingSheetPos(this.objSharedPreferences.getString("api_token", ""), objBody);
            Response<ResponseBody> objResponse = objCall.execute();
            String strResponse = Constant.getParseResponse(this.objContext, objResponse);
            JSONObject objJsonObject = new JSONObject(strResponse);
            JSONArray objJsonArray = objJsonObject.getJSONArray("data");

            // The loading sheet is cleared only once the response has been read, so a failure
            // keeps the stored rows.
            objDatabaseHelper.deleteAllRecords("loading_sheet_pos");
            this.objDatabaseHelper.insertLoadingSheetDataPos(objJsonArray);
        }
    }

    /**
     * Implemented by the caller and invoked once at the end of doInBackground, on the worker
     * thread.
     */
    public interface TaskCallback {
        void taskComplete(boolean boolError);
    }

}
