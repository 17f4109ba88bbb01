/*
 * Logs the stored user into Applozic in the background, using the chat id and name from the
 * "pos_office_preferences" file. On success it loads the contact list from the app's own API into
 * Applozic's contact store, registers for push if the user preference reports registration, and
 * turns on dial handling and IP calling. onStartCommand fills the context and preferences fields
 * before starting the login, and the asynchronous callbacks read those fields later, so that order
 * is required.
 */
package com.dorrito.pos.office.pos.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.applozic.mobicomkit.Applozic;
import com.applozic.mobicomkit.ApplozicClient;
import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.api.account.user.PushNotificationTask;
import com.applozic.mobicomkit.api.account.user.User;
import com.applozic.mobicomkit.api.account.user.UserLoginTask;
import com.applozic.mobicomkit.contact.AppContactService;
import com.applozic.mobicomkit.uiwidgets.ApplozicSetting;
import com.applozic.mobicommons.people.contact.Contact;
import com.dorrito.pos.office.pos.interfaces.PosCallApi;
import com.dorrito.pos.office.util.Constant;
import com.dorrito.pos.office.util.RetrofitClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PosApplozicInitService extends Service {

    /**
     * Assigned in onStartCommand and read later by the login, push and contact callbacks.
     */
    private SharedPreferences objSharedPreferences;
    private Context objContext;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start the service, not bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("Final Response From Background Service");
        objContext = this.getApplicationContext();
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        initApplozicLogin();
        // START_NOT_STICKY: if the process is killed, the system does not restart the service
        // unless a new start request arrives.
        return START_NOT_STICKY;
    }

    private void initApplozicLogin() {
        // onSuccess chains the contact fetch, the push setup and the client call settings.
        // onFailure is empty, so a failed login is dropped without a retry.
        UserLoginTask.TaskListener taskListener = new UserLoginTask.TaskListener() {
            @Override
            public void onSuccess(RegistrationResponse registrationResponse, Context context) {
                System.out.println("Final Response From Applozic==>" + registrationResponse.getContactNumber());
                getApplozicContact();
                setUpPushNotification();
                ApplozicClient.getInstance(context)
                        .setHandleDial(true)
                        .setIPCallEnabled(true);

                //Set up Activity CallBacks
                Map<ApplozicSetting.RequestCode, String> activityCallbacks = new HashMap<ApplozicSetting.RequestCode, String>();
                ApplozicSetting.getInstance(context).setActivityCallbacks(activityCallbacks);
            }

            @Override
            public void onFailure(RegistrationResponse registrationResponse, Exception exception) {
            }
        };

        // Missing preference keys give empty strings for the user id and display name; password
        // and image link are set empty, and audio and video IP calls are requested as features.
        User user = new User();
        user.setUserId(objSharedPreferences.getString("user_chat_room_id", ""));
        user.setDisplayName(objSharedPreferences.getString("user_name", ""));
        user.setAuthenticationTypeId(User.AuthenticationType.APPLOZIC.getValue());
        user.setPassword("");
        user.setImageLink("");
        List<String> features = new ArrayList<String>();
        features.add(User.Features.IP_AUDIO_CALL.getValue());
        features.add(User.Features.IP_VIDEO_CALL.getValue());
        user.setFeatures(features);
        new UserLoginTask(user, taskListener, this).execute((Void) null);
    }

    private void setUpPushNotification() {
        // When the user preference does not report registration, push registration is skipped
        // entirely.
        if (MobiComUserPreference.getInstance(objContext).isRegistered()) {
            PushNotificationTask.TaskListener listener = new PushNotificationTask.TaskListener() {
                @Override
                public void onSuccess(RegistrationResponse registrationResponse) {
                    System.out.println("Final Response From Applozic==>" + registrationResponse.getDeviceKey());
                }

                @Override
                public void onFailure(RegistrationResponse registrationResponse, Exception exception) {
                }
            };
            PushNotificationTask pushNotificationTask = new PushNotificationTask(Applozic.getInstance(objContext).getDeviceRegistrationId(), listener, objContext);
            pushNotificationTask.execute((Void) null);
        }
    }

    private void getApplozicContact() {
        PosCallApi objApi = RetrofitClient.getClient().create(PosCallApi.class);
        // Runs asynchronously via enqueue; the stored API token is the only argument, and the
        // result arrives in onResponse.
        Call<ResponseBody> objCall = objApi.getContactListPos(objSharedPreferences.getString("api_token", ""));
        System.out.println("Final Apii==>" + objCall.request().url().toString());
        System.out.println("Final Apii==>" + objCall.request().headers().toString());
        objCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The body is expected to be a JSON array of objects with "userId" and
                // "displayName"; displayName fills both the full and the first name.
                String str_response = Constant.getParseResponse(objContext, response);
                try {
                    AppContactService objService = new AppContactService(objContext);
                    // A body that is not an array, or any entry missing a key, throws before
                    // addAll. No contacts from that response are saved, so the update is all or
                    // nothing.
                    JSONArray array_data = new JSONArray(str_response);
                    List<Contact> list_contact = new ArrayList<Contact>();
                    for (int i = 0; i < array_data.length(); i++) {
                        Contact contact = new Contact();
                        contact.setUserId(array_data.getJSONObject(i).getString("userId"));
                        contact.setFullName(array_data.getJSONObject(i).getString("displayName"));
                        contact.setFirstName(array_data.getJSONObject(i).getString("displayName"));
                        list_contact.add(contact);
                    }
                    objService.addAll(list_contact);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
}
