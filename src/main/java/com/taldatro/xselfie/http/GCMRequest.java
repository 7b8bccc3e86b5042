/*
 * Registers the device with cloud messaging under SENDER_ID on a background thread. It then passes
 * the registration id to the listener on the main thread, or null if the context was missing or
 * registration threw an IOException.
 */
package com.taldatro.xselfie.http;

import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.taldatro.xselfie.interfaces.GCMRequestCompleted;

import java.io.IOException;

/**
 * Class to request for GCM registration Id
 */
public class GCMRequest extends AsyncTask<Void, Void, String> {
    private final static String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private final Context mContext;
    private final GCMRequestCompleted mListener;

    public GCMRequest(Context context, GCMRequestCompleted listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        String msg = null;

        if (mContext == null) {
            return msg;
        }

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);

        try {
            // A blocking network call, which is why it runs in doInBackground; on IOException msg
            // stays null.
            msg = gcm.register(SENDER_ID);
        } catch (IOException e) {
            Crashlytics.logException(e);
        }

        return msg;
    }

    @Override
    protected void onPostExecute(String result) {
        // The listener must handle a null result, since every failure path returns null.
        mListener.onGCMRequestCompleted(result);
    }

}
