/*
 * Sends a POST request to the URL passed as the first execute argument on a background thread,
 * with the optional string body given at construction. The connection uses the app's SSL socket
 * factory and connect and read timeouts from URLProvider, and it reads the whole response and
 * parses it as a JSON object. Any failure is reported to Crashlytics and leaves the result null.
 * onPostExecute then hands the object, or null, to the listener on the main thread.
 */
package com.taldatro.xselfie.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.taldatro.xselfie.interfaces.APIRequestComplete;
import com.taldatro.xselfie.utils.Helper;
import com.taldatro.xselfie.utils.URLProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to send requests to API Server
 */
public class APIHandler extends AsyncTask<String, Void, JSONObject> {

    private final Context mContext;
    private final APIRequestComplete mListener;
    private final String mStringData;

    public APIHandler(Context context, APIRequestComplete listener, String stringData) {
        mContext = context;
        mListener = listener;
        mStringData = stringData;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject object = null;

        // Without a context the SSL factory cannot be built, so no request is made; the listener
        // still receives null through onPostExecute.
        if (mContext == null) {
            return object;
        }

        // Register SSL Factory
        SchemeRegistry registry = new SchemeRegistry();
        // Only the https scheme is registered, on port 443, so params[0] must be an https URL for
        // the client to find a route.
        registry.register(new Scheme("https", Helper.getSSLSocketFactory(mContext), 443));

        // Set HTTP parameters for timeout values
        final HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, URLProvider.CONNECTION_TIMEOUT);
        // The connect timeout limits establishing the connection, and the socket timeout limits
        // each wait for response data.
        HttpConnectionParams.setSoTimeout(httpParams, URLProvider.API_REQUEST_TIMEOUT);

        BufferedReader br = null;
        StringBuilder sb = null;

        try {
            ThreadSafeClientConnManager mgr = new ThreadSafeClientConnManager(httpParams, registry);
            HttpClient client = new DefaultHttpClient(mgr, httpParams);

            HttpPost httpPost = new HttpPost(params[0]);

            // A null body sends the POST with no entity at all.
            if (mStringData != null) {
                StringEntity entity = new StringEntity(mStringData, HTTP.UTF_8);
                httpPost.setEntity(entity);
            }

            HttpResponse httpResponse = client.execute(httpPost);
            InputStream inputStream = httpResponse.getEntity().getContent();
            br = new BufferedReader(new InputStreamReader(inputStream));

            sb = new StringBuilder();

            String inputLine;
            // readLine drops line breaks, so a multi-line response is joined into one string,
            // which is harmless for JSON.
            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
            }

            // An empty body yields null rather than a parse exception, so "no content" and failure
            // both reach the listener as null.
            object = TextUtils.isEmpty(sb.toString()) ? null : new JSONObject(sb.toString());
        } catch (IOException e) {
            Crashlytics.logException(e);
        } catch (JSONException e) {
            // Request URL, body and raw response are attached as Crashlytics keys before the
            // exception is logged, so the report shows what failed to parse; sb is already filled
            // when parsing fails.
            Crashlytics.setString("request", params[0]);
            if (mStringData != null) Crashlytics.setString("stringData", mStringData);
            Crashlytics.setString("response", sb.toString());
            Crashlytics.logException(e);
        } catch (RuntimeException e) {
            Crashlytics.setString("request", params[0]);
            if (mStringData != null) Crashlytics.setString("stringData", mStringData);
            // sb is null if the failure happened before the response was read, hence the check.
            if (sb != null) Crashlytics.setString("response", sb.toString());
            Crashlytics.logException(e);
        } finally {
            if (br != null) {
                try {
                    // Closing the reader also closes the response stream it wraps.
                    br.close();
                } catch (IOException e) {
                    Crashlytics.logException(e);
                }
            }
        }

        return object;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // Runs on the main thread; the listener given at construction is called with null as well
        // as with a parsed result.
        mListener.onAPIRequestComplete(result);
    }
}
