// Stand-in for Applozic (sign-in and chat service): forgets the logged-in user and reports success to its listener.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.os.AsyncTask;

/** Logs the chat user out: clears the chat session. */
public class UserLogoutTask extends AsyncTask<Void, Void, Void> {

    /** Told the outcome of the logout on the main thread. */
    public interface TaskListener {
        void onSuccess(Context context);

        void onFailure(Exception exception);
    }

    private final TaskListener objListener;
    private final Context objContext;

    public UserLogoutTask(TaskListener listener, Context context) {
        objListener = listener;
        objContext = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        MobiComUserPreference.getInstance(objContext).clearAll();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        objListener.onSuccess(objContext);
    }
}
