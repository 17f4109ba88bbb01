/*
 * When a broadcast arrives, uploads stored location points if three conditions hold: the network
 * is available, an API token is stored, and the stored designation is "conductor". In that case it
 * starts the UploadData service and runs UploadTrackingDetails on a background thread. That task
 * reads every point from the location DAO and turns each one into a JSON object holding an angle,
 * speed, battery level and fixed zero ids. It posts them as one JSON array with the stored token
 * and deletes them on HTTP 200, repeating until the store empties or a pass fails.
 */
package com.dorrito.pos.office.pos.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.pos.plugin.bgloc.data.BackgroundLocation;
import com.dorrito.pos.office.pos.plugin.bgloc.data.DAOFactory;
import com.dorrito.pos.office.pos.plugin.bgloc.data.LocationDAO;
import com.dorrito.pos.office.pos.service.UploadData;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // All three checks read the same preferences file. A missing token gives length 0 and
        // skips the upload, and the designation match ignores case, so "Conductor" also passes.
        if (Constant.isNetworkAvailable(context)
                && context.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE).getString("api_token","").length() > 0
                && context.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE).getString("user_designation","").equalsIgnoreCase("conductor")) {
            Intent intentNetwork = new Intent(context,UploadData.class);
            context.startService(intentNetwork);
            new UploadTrackingDetails(context).execute();
        }
    }

    private class UploadTrackingDetails extends AsyncTask<Void, Void, Void> {

        private Context context;
        /**
         * Set after a non-200 reply or an IOException and checked at the top of the next pass, so
         * a failing server ends the loop instead of resending the same batch.
         */
        private boolean boolBreak;

        public UploadTrackingDetails(Context context) {
            this.context = context;
            this.boolBreak = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            LocationDAO dao = DAOFactory.createLocationDAO(this.context);
            System.out.println("Final Array Size=>"+dao.getAllLocations().size());
            // Sends one batch per pass over the stored points. It stops once the store is empty, a
            // pass has nothing to send, or a failed upload sets boolBreak.
            while (true) {
                if (boolBreak) {
                    break;
                }
                PosCallApi service = RetrofitClient.getClient().create(PosCallApi.class);
                Collection<BackgroundLocation> locations = dao.getAllLocations();
                JSONArray array = new JSONArray();
                List<Long> sent_ids = new ArrayList<>();
                // Ends as the id of the last point iterated, and stays 0 when the collection is
                // empty, which skips the deleteUsingLastLocation call.
                Long long_location_id = 0L;
                for (BackgroundLocation l : locations) {
                    long_location_id = l.getLocationId();
                    // Both ids stay "0", and tripId reuses the bus id value.
                    String str_bus_id = "0";
                    String str_device_id = "0";
                    try {
                        // The angle is taken between the stored "prev_location" JSON and this
                        // point. If that parse or any getString below throws JSONException, the
                        // catch skips the point: it is neither sent nor added to sent_ids, so it
                        // stays in the store.
                        double double_angle = Constant.calculateAngel(new JSONObject(context.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE).getString("prev_location", ""))
                                , l.toJSONObject());
                        JSONObject obj_location = l.toJSONObject();
                        JSONObject obj_params = new JSONObject();
                        obj_params.put("tripId", str_bus_id);
                        obj_params.put("busId", str_bus_id);
                        obj_params.put("deviceId", str_device_id);
                        // Joins the two strings with a comma, e.g. "12.5,77.6".
                        obj_params.put("latitudeLongitude", obj_location.getString("latitude") + "," + obj_location.getString("longitude"));
                        obj_params.put("angle", double_angle);
                        obj_params.put("speed", obj_location.getString("speed"));
                        obj_params.put("battery_percentage", Constant.getBatteryLevel(context));
                        array.put(obj_params);
                        // The point leaves the store only after the upload succeeds.
                        sent_ids.add(l.getLocationId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // An empty array means the store was empty or every point threw. Breaking here
                // keeps the loop from spinning forever on points that can never be converted.
                if (array.length() > 0) {
                    try {
                        System.out.println("Final <==========Param========>" + array.toString());
                        RequestBody param = RequestBody.create(MediaType.parse("application/json"), array.toString());
                        // execute() blocks, which is allowed here because doInBackground runs off
                        // the main thread; the stored token goes as the first argument.
                        Response response_call = service.saveTrackingDataPos(context.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE).getString("api_token", ""), param).execute();
                        System.out.println("Final Track response=>" + Constant.getParseResponse(context, response_call));
                        // Only exactly 200 counts as success; a 201, for example, still sets
                        // boolBreak and leaves the batch stored.
                        if (response_call.code() == 200) {
                            for (Long sent_id : sent_ids) {
                                dao.deleteLocation(sent_id);
                            }
                            if (long_location_id > 0) {
                                dao.deleteUsingLastLocation(long_location_id);
                            }
                        } else {
                            boolBreak = true;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        boolBreak = true;
                    }
                } else {
                    break;
                }
                // Re-reads the store after the deletes, so the loop also ends once every point has
                // been removed.
                if(dao.getAllLocations().size() <= 0)
                {
                    break;
                }
            }
            return null;
        }
    }

}
