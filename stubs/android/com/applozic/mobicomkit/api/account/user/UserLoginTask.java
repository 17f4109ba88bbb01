// Stand-in for Applozic (sign-in and chat service): logs the user in locally and reports success to its listener.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.os.AsyncTask;

import com.applozic.mobicomkit.api.account.register.RegistrationResponse;

import java.util.UUID;

/** Logs a chat user in: stores the user as the session and answers with a new device key. */
public class UserLoginTask extends AsyncTask<Void, Void, RegistrationResponse> {

    /** Told the outcome of the login on the main thread. */
    public interface TaskListener {
        void onSuccess(RegistrationResponse registrationResponse, Context context);

        void onFailure(RegistrationResponse registrationResponse, Exception exception);
    }

    private final User objUser;
    private final TaskListener objListener;
    private final Context objContext;

    public UserLoginTask(User user, TaskListener listener, Context context) {
        objUser = user;
        objListener = listener;
        objContext = context.getApplicationContext();
    }

    @Override
    protected RegistrationResponse doInBackground(Void... voids) {
        MobiComUserPreference objPreference = MobiComUserPreference.getInstance(objContext);
        objPreference.putString("user_id", objUser.getUserId());
        objPreference.putString("display_name", objUser.getDisplayName());
        objPreference.putString("device_key", UUID.randomUUID().toString());
        return new RegistrationResponse("", objPreference.getString("device_key"));
    }

    @Override
    protected void onPostExecute(RegistrationResponse registrationResponse) {
        objListener.onSuccess(registrationResponse, objContext);
    }
}
