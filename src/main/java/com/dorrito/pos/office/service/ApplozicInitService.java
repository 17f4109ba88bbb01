package com.dorrito.pos.office.service;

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
import com.dorrito.pos.office.interfaces.CallApi;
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

/**
 * Started service, for office staff, that logs the stored chat user into Applozic, then loads
 * the contacts from the server and registers for push (as the agent and POS variants do).
 */
public class ApplozicInitService extends Service {

    private Context objContext;
    private SharedPreferences objSharedPreferences;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("Final Response From Background Service");
        objContext = getApplicationContext();
        objSharedPreferences = getSharedPreferences("pos_office_preferences", MODE_PRIVATE);
        initApplozicLogin();
        return START_NOT_STICKY;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void initApplozicLogin() {
        UserLoginTask.TaskListener objLoginListener = new UserLoginTask.TaskListener() {
            @Override
            public void onSuccess(RegistrationResponse registrationResponse, Context context) {
                System.out.println("Final Response From Applozic==>" + registrationResponse.getContactNumber());
                getApplozicContact();
                setUpPushNotification();
                ApplozicClient.getInstance(context).setHandleDial(true).setIPCallEnabled(true);
                Map<ApplozicSetting.RequestCode, String> mapActivityCallbacks = new HashMap<>();
                ApplozicSetting.getInstance(context).setActivityCallbacks(mapActivityCallbacks);
            }

            @Override
            public void onFailure(RegistrationResponse registrationResponse, Exception e) {
            }
        };

        User objUser = new User();
        objUser.setUserId(objSharedPreferences.getString("user_chat_room_id", ""));
        objUser.setDisplayName(objSharedPreferences.getString("user_name", ""));
        objUser.setAuthenticationTypeId(User.AuthenticationType.APPLOZIC.getValue());
        objUser.setPassword("");
        objUser.setImageLink("");
        List<String> arrstrFeatures = new ArrayList<>();
        arrstrFeatures.add(User.Features.IP_AUDIO_CALL.getValue());
        arrstrFeatures.add(User.Features.IP_VIDEO_CALL.getValue());
        objUser.setFeatures(arrstrFeatures);
        new UserLoginTask(objUser, objLoginListener, this).execute((Void) null);
    }

    private void setUpPushNotification() {
        if (MobiComUserPreference.getInstance(objContext).isRegistered()) {
            PushNotificationTask.TaskListener objListener = new PushNotificationTask.TaskListener() {
                @Override
                public void onSuccess(RegistrationResponse registrationResponse) {
                    System.out.println("Final Response From Applozic==>" + registrationResponse.getDeviceKey());
                }

                @Override
                public void onFailure(RegistrationResponse registrationResponse, Exception e) {
                }
            };
            new PushNotificationTask(Applozic.getInstance(objContext).getDeviceRegistrationId(), objListener, objContext).execute((Void) null);
        }
    }

    /** Loads the chat contacts (userId, displayName) with the office user's headers into Applozic. */
    private void getApplozicContact() {
        Call<ResponseBody> objCall = RetrofitClient.getClient().create(CallApi.class).getContactList(Constant.getApiHeader(objContext));
        System.out.println("Final Apii==>" + objCall.request().url().toString());
        objCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResponse = Constant.getParseResponse(objContext, response);
                try {
                    JSONArray arrobjContacts = new JSONArray(strResponse);
                    List<Contact> arrobjUsers = new ArrayList<>();
                    for (int i = 0; i < arrobjContacts.length(); i++) {
                        Contact objContact = new Contact();
                        objContact.setUserId(arrobjContacts.getJSONObject(i).getString("userId"));
                        objContact.setFullName(arrobjContacts.getJSONObject(i).getString("displayName"));
                        objContact.setFirstName(arrobjContacts.getJSONObject(i).getString("displayName"));
                        arrobjUsers.add(objContact);
                    }
                    new AppContactService(objContext).addAll(arrobjUsers);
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
