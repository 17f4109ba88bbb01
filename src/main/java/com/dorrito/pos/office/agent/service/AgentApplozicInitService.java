/*
 * Logs the user saved in shared preferences into the Applozic chat service when this Android
 * service is started, and sets up the rest of the chat session once that login succeeds.
 * onStartCommand caches the application context and preferences, then starts an asynchronous
 * UserLoginTask. Its success listener fetches the contact list from the backend through Retrofit
 * and saves it as Applozic contacts, registers for push notifications, and enables dialing and IP
 * calls. The cached fields are set before login starts, so the later callbacks can read them.
 * Binding is not supported.
 */
package com.dorrito.pos.office.agent.service;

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
import com.dorrito.pos.office.agent.interfaces.AgentCallApi;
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

public class AgentApplozicInitService extends Service {

    /**
     * Application context, read later by push registration and the contact callback, so it must be
     * set before login starts.
     */
    private Context objContext;
    /**
     * Source of user_chat_room_id, user_name and api_token; each lookup falls back to an empty
     * string when the key is absent.
     */
    private SharedPreferences objSharedPreferences;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("Final Response From Background Service");
        objContext = getApplicationContext();

        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);

        // Returns right after the task starts; contacts, push and call settings are handled in the
        // listener's onSuccess.
        initApplozicLogin();
        // START_NOT_STICKY means a killed service is not recreated without a new start intent, so
        // the login is not retried.
        return START_NOT_STICKY;
    }

    private void initApplozicLogin() {
        // Setup runs only after a successful login; onFailure is empty, so a failed login leaves
        // nothing configured and logs nothing.
        UserLoginTask.TaskListener userLoginTaskListener = new UserLoginTask.TaskListener() {
            @Override
            public void onSuccess(RegistrationResponse registrationResponse, Context context) {
                System.out.println("Final Response From Applozic==>"+registrationResponse.getContactNumber());

                // The contact fetch and push registration both start here but finish on their own,
                // in no fixed order.
                getApplozicContact();

                setUpPushNotification();

                ApplozicClient.getInstance(context)
                        .setHandleDial(true)
                        .setIPCallEnabled(true);

                // An empty map registers no activity callbacks.
                Map<ApplozicSetting.RequestCode, String> activityCallbacks = new HashMap<>();
                ApplozicSetting.getInstance(context).setActivityCallbacks(activityCallbacks);

            }

            @Override
            public void onFailure(RegistrationResponse registrationResponse, Exception e) {
            }
        };

        User user = new User();
        user.setUserId(objSharedPreferences.getString("user_chat_room_id", ""));
        user.setDisplayName(objSharedPreferences.getString("user_name", ""));
        user.setAuthenticationTypeId(User.AuthenticationType.APPLOZIC.getValue());
        // The user is sent with an empty password and the APPLOZIC authentication type.
        user.setPassword("");
        user.setImageLink("");
        // Asks for audio and video call features, which match setIPCallEnabled in the success
        // path.
        List<String> featuredUserIds = new ArrayList<>();
        featuredUserIds.add(User.Features.IP_AUDIO_CALL.getValue());
        featuredUserIds.add(User.Features.IP_VIDEO_CALL.getValue());
        user.setFeatures(featuredUserIds);
        new UserLoginTask(user, userLoginTaskListener,this).execute((Void)null);
    }

    private void setUpPushNotification() {

        // Push registration is skipped unless the preference store reports the user as registered.
        if (MobiComUserPreference.getInstance(objContext).isRegistered()) {

            PushNotificationTask.TaskListener listener = new PushNotificationTask.TaskListener() {
                @Override
                public void onSuccess(RegistrationResponse registrationResponse) {
                    System.out.println("Final Response From Applozic==>"+registrationResponse.getDeviceKey());

                }

                @Override
                public void onFailure(RegistrationResponse registrationResponse, Exception e) {

                }
            };

            PushNotificationTask pushNotificationTask = new PushNotificationTask(Applozic.getInstance(objContext).getDeviceRegistrationId(), listener, objContext);
            pushNotificationTask.execute((Void)null);

        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null rejects binding, so the service can only be started.
        return null;
    }

    private void getApplozicContact(){

        // A missing api_token sends an empty token.
        Call<ResponseBody> response = RetrofitClient
                .getClient()
                .create(AgentCallApi.class)
                .getContactList(
                        objSharedPreferences.getString("api_token", "")
                );

        System.out.println("Final Apii==>"+response.request().url().toString());
        System.out.println("Final Apii==>"+response.request().headers().toString());

        response.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The parsed body string is expected to be a JSON array; otherwise the constructor
                // below throws and no contacts are added.
                String strResponse = Constant.getParseResponse(objContext, response);

                try {
                    AppContactService appContactService = new AppContactService(objContext);

                    JSONArray objJsonArray=new JSONArray(strResponse);

                    List<Contact> userList = new ArrayList<Contact>();

                    // Every element needs userId and displayName; one missing key throws before
                    // addAll. For example, with 3 elements where the second lacks displayName,
                    // none are saved.
                    for(int i=0; i<objJsonArray.length(); i++){
                        Contact userInfo =new Contact();
                            userInfo.setUserId(objJsonArray.getJSONObject(i).getString("userId"));
                            userInfo.setFullName(objJsonArray.getJSONObject(i).getString("displayName"));
                            // displayName fills both the full name and the first name.
                            userInfo.setFirstName(objJsonArray.getJSONObject(i).getString("displayName"));
                        userList.add(userInfo);
                    }
                    appContactService.addAll(userList);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            // Network failures are ignored and the fetch is not retried.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
}
