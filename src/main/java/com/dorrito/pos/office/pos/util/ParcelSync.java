/*
 * Uploads parcel bookings queued offline in the local database, then replaces the local
 * consignment settings and today's parcel booking history with fresh copies from the server. Every
 * step runs in order inside one try block in doInBackground, each as a blocking Retrofit call sent
 * with the api_token from "pos_office_preferences". The TaskCallback learns the outcome: true once
 * every step has completed, false when an IOException or JSONException stopped the run. The
 * callback is invoked from doInBackground, so it runs on the worker thread rather than the UI
 * thread.
 */
package com.dorrito.pos.office.pos.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dorrito.pos.office.database.DatabaseHelper;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ParcelSync extends AsyncTask<Void, Void, Void> {

    /**
     * Told the outcome once per run, from the worker thread.
     */
    private TaskCallback objTaskCallback;
    private Context objContext;

    public ParcelSync(Context objContext, TaskCallback objTaskCallback) {
        this.objContext = objContext;
        this.objTaskCallback = objTaskCallback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            SharedPreferences objSharedPreferences = this.objContext.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);

            // A new DatabaseHelper for each run; every local read, delete and insert below goes
            // through it.
            DatabaseHelper objDatabaseHelper = new DatabaseHelper(this.objContext);
            PosCallApi objCallApi = RetrofitClient.getClient().create(PosCallApi.class);

            // Keys are local row ids and values are the stored JSON request text; the id is what
            // gets deleted once the server accepts that booking.
            LinkedHashMap<Integer, String> linkedHashMapParcels = objDatabaseHelper.getParcelOfflineBookingsPos();

            // Bookings are sent one at a time. Only those answered with isSuccess true are
            // deleted; the rest stay queued for the next run. Any IOException or JSONException
            // here ends the task, which skips the refresh steps and reports false.
            for (Integer intId : linkedHashMapParcels.keySet()) {
                System.out.println("Final Id=>" + intId + "=>" + linkedHashMapParcels.get(intId));
                // A stored row that is not valid JSON throws here, which ends the task and leaves
                // this row and every later one queued.
                JSONObject objRequest = new JSONObject(linkedHashMapParcels.get(intId));
                RequestBody objTestBody = RequestBody.create(MediaType.parse("application/json"), objRequest.toString());
                Call<ResponseBody> objBookingCall = objCallApi.bookConsignmentPos(objSharedPreferences.getString("api_token", ""), objTestBody);
                Response<ResponseBody> objBookingResponse = objBookingCall.execute();
                String strBookingResponse = Constant.getParseResponse(this.objContext, objBookingResponse);
                System.out.println("Final Response=>" + strBookingResponse);
                JSONObject objJsonObject = new JSONObject(strBookingResponse);
                // A response without isSuccess makes getBoolean throw JSONException, which also
                // ends the whole task with false.
                if (objJsonObject.getBoolean("isSuccess")) {
                    objDatabaseHelper.deleteParcelBookingByIdPos(intId);
                }
            }
            // The table is emptied only after the response is parsed, so if the fetch or parse
            // fails the existing settings are kept until the next successful sync.
            Call<ResponseBody> objSettingCall = objCallApi.getConsignmentSettingsPos(objSharedPreferences.getString("api_token", ""));
            Response<ResponseBody> objSettingResponse = objSettingCall.execute();
            String strSettingResponse = Constant.getParseResponse(this.objContext, objSettingResponse);
            JSONArray objSettingArray = new JSONArray(strSettingResponse);
            objDatabaseHelper.deleteAllRecords("consignment_setting_table_pos");
            objDatabaseHelper.insertConsignmentSettingsPos(objSettingArray);

            // History is requested for today's date on the device clock, formatted as a four-digit
            // year, month and day joined by hyphens.
            JSONObject objParams = new JSONObject().put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            RequestBody objBody = RequestBody.create(MediaType.parse("application/json"), objParams.toString());

            Call<ResponseBody> objParcelHistoryCall = objCallApi.getParcelBookingHistoryPos(objSharedPreferences.getString("api_token", ""), objBody);
            Response<ResponseBody> objParcelHistoryResponse = objParcelHistoryCall.execute();
            String strParcelHistoryResponse = Constant.getParseResponse(this.objContext, objParcelHistoryResponse);
            JSONObject objParcelHistoryObject = new JSONObject(strParcelHistoryResponse);
            // bookingList is required; without it JSONException is thrown before the parcel tables
            // are cleared, so the old history stays.
            JSONArray objBookingList = objParcelHistoryObject.getJSONArray("bookingList");

            // Both tables are emptied before the single insert call refills them from bookingList.
            objDatabaseHelper.deleteAllRecords("parcel_table_pos");
            objDatabaseHelper.deleteAllRecords("parcel_item_table_pos");
            objDatabaseHelper.insertParcelAndParcelItemsPos(objBookingList);

            // Reached only when every step above succeeded. On a caught exception the callback
            // gets false.
            this.objTaskCallback.taskComplete(true);
        } catch (JSONException e) {
            e.printStackTrace();
            this.objTaskCallback.taskComplete(false);
        } catch (IOException e) {
            e.printStackTrace();
            this.objTaskCallback.taskComplete(false);
        }

        return null;
    }

    public interface TaskCallback {
        void taskComplete(boolean boolSuccess);
    }

}
