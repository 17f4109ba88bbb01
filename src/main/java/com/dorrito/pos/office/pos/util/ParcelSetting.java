/*
 * Fetches the parcel settings for the account from the server and stores them in the shared
 * preferences file "pos_office_preferences" under keys such as esd_pin and parcel_company_name.
 * The request is a blocking Retrofit call inside doInBackground, so the task should be run through
 * execute or executeOnExecutor to keep it off the UI thread. A network or JSON error is only
 * printed, and then no preference is changed.
 */
package com.dorrito.pos.office.pos.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;

import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ParcelSetting extends AsyncTask<Void, Void, Void> {

    private Context objContext;
    private SharedPreferences objSharedPreferences;

    public ParcelSetting(Context objContext) {
        this.objContext = objContext;
        // Opened once here; doInBackground both reads the api_token from it and writes the fetched
        // values back to it.
        objSharedPreferences = objContext.getSharedPreferences("pos_office_preferences", Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        PosCallApi objCallApi = RetrofitClient.getClient().create(PosCallApi.class);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        Call<ResponseBody> objCall = objCallApi.getParcelSettingPos(objSharedPreferences.getString("api_token", ""));

        try {
            Response<ResponseBody> objResponse = objCall.execute();
            String strResponse = Constant.getParseResponse(this.objContext, objResponse);
            JSONObject objJsonObject = new JSONObject(strResponse);
            // These four keys are optional and fall back to an empty string when absent, so a
            // response that leaves them out overwrites the stored values with blanks.
            String strParcelCompany = objJsonObject.has("parcel_company") ? objJsonObject.getString("parcel_company") : "";
            String strParcelReceipt = objJsonObject.has("parcelReceiptContactDetail") ? objJsonObject.getString("parcelReceiptContactDetail") : "";
            String strParcelPhone = objJsonObject.has("phoneNo") ? objJsonObject.getString("phoneNo") : "";
            String strParcelUrl = objJsonObject.has("logoPath") ? objJsonObject.getString("logoPath") : "";
            // kra_pin is the one required key: if it is missing, getString throws JSONException
            // before commit, and none of the five values is saved.
            objSharedPreferences.edit()
                    .putString("esd_pin", objJsonObject.getString("kra_pin"))
                    .putString("parcel_receipt_details", strParcelReceipt)
                    .putString("parcel_phone", strParcelPhone)
                    .putString("parcel_company_name", strParcelCompany)
                    .putString("parcel_url", strParcelUrl)
                    .commit();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

}
