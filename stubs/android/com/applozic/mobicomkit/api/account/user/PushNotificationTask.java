// Stand-in for Applozic (sign-in and chat service): records the push id for the session and reports success to its listener.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.os.AsyncTask;

import com.applozic.mobicomkit.api.account.register.RegistrationResponse;

/** Registers this device's push id for the logged-in chat user. */
public class PushNotificationTask extends AsyncTask<Void, Void, RegistrationResponse> {

    /** Told the outcome of the registration on the main thread. */
    public interface TaskListener {
        void onSuccess(RegistrationResponse registrationResponse);

        void onFailure(RegistrationResponse registrationResponse, Exception exception);
    }

    private final String strPushNotificationId;
    private final TaskListener objListener;
    private final Context objContext;

    public PushNotificationTask(String pushNotificationId, TaskListener listener, Context context) {
        strPushNotificationId = pushNotificationId;
        objListener = listener;
        objContext = context.getApplicationContext();
    }

    @Override
    protected RegistrationResponse doInBackground(Void... voids) {
        MobiComUserPreference objPreference = MobiComUserPreference.getInstance(objContext);
        objPreference.putString("device_registration_id", strPushNotificationId);
        return new RegistrationResponse("", objPreference.getString("device_key"));
    }

    @Override
    protected void onPostExecute(RegistrationResponse registrationResponse) {
        objListener.onSuccess(registrationResponse);
    }
}
