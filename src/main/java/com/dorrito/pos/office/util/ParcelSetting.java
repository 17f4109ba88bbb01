package com.dorrito.pos.office.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dorrito.pos.office.interfaces.CallApi;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Background task that fetches the office's parcel settings (tax PIN, receipt contact, phone,
 * company name) and caches them in the "pos_office_preferences" shared preferences, like
 * pos.util.ParcelSetting does for the conductor.
 */
public class ParcelSetting extends AsyncTask<Void, Void, Void> {

    private Context objContext;
    private SharedPreferences objSharedPreferences;

    public ParcelSetting(Context objContext) {
        this.objContext = objContext;
        objSharedPreferences = objContext.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
        try {
            Response<ResponseBody> objResponse = objCallApi.getParcelSetting(Constant.getApiHeader(objContext)).execute();
            JSONObject objJsonObject = new JSONObject(Constant.getParseResponse(objContext, objResponse));
            // Optional fields fall back to ""; without "kra_pin" nothing is written.
            objSharedPreferences.edit()
                    .putString("esd_pin", objJsonObject.getString("kra_pin"))
                    .putString("parcel_receipt_details", objJsonObject.optString("parcelReceiptContactDetail", ""))
                    .putString("parcel_phone", objJsonObject.optString("phoneNo", ""))
                    .putString("parcel_company_name", objJsonObject.optString("parcel_company", ""))
                    .commit();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
