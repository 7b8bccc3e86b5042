/*
 * Uploads a multipart form to the URL passed as the first execute argument and delivers the
 * server's JSON reply to the listener on the main thread. The form always has a text field "type"
 * holding the upload mode, plus an "image" part with the bitmap as JPEG when one was given. It
 * uses a default HTTP client without the custom SSL registry used for API calls, and a separate
 * upload read timeout. Errors are logged to Crashlytics and leave the result null.
 */
package com.taldatro.xselfie.http;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.taldatro.xselfie.interfaces.APIRequestComplete;
import com.taldatro.xselfie.utils.URLProvider;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to upload images to API Server
 */
public class UploadHandler extends AsyncTask<String, Void, JSONObject> {
    private final static String MIME_TYPE = "image/jpeg";

    private final APIRequestComplete mListener;
    private final String mUploadMode;
    private final Bitmap mPhotoBitmap;

    public UploadHandler(APIRequestComplete listener, String uploadMode, Bitmap photoBitmap) {
        mListener = listener;
        mUploadMode = uploadMode;
        mPhotoBitmap = photoBitmap;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject object = null;

        // Set HTTP parameter for timeout values
        final HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, URLProvider.CONNECTION_TIMEOUT);
        // Reads use the upload timeout instead of the API timeout, which allows for the larger
        // request body.
        HttpConnectionParams.setSoTimeout(httpParams, URLProvider.UPLOAD_REQUEST_TIMEOUT);

        BufferedReader br = null;
        StringBuilder sb = null;
        ByteArrayOutputStream bos = null;

        try {
            HttpClient client = new DefaultHttpClient(httpParams);
            HttpPost httpPost = new HttpPost(params[0]);

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // Browser-compatible mode writes the parts as a plain HTML form would, with only the
            // disposition and content-type headers.
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addTextBody("type", mUploadMode);

            if (mPhotoBitmap != null) {
                bos = new ByteArrayOutputStream();
                // Quality 100 keeps full JPEG quality, and the whole encoded image is held in
                // memory before it is sent.
                mPhotoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                // The part is named "image" with the file name "image.jpg" and type image/jpeg.
                builder.addBinaryBody("image", bos.toByteArray(), ContentType.parse(MIME_TYPE), "image.jpg");
            }

            httpPost.setEntity(builder.build());
            HttpResponse httpResponse = client.execute(httpPost);
            InputStream inputStream = httpResponse.getEntity().getContent();
            br = new BufferedReader(new InputStreamReader(inputStream));
            sb = new StringBuilder();
            String inputLine;

            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
            }

            // There is no empty-body check here, so an empty response throws JSONException and
            // ends as a null result with the raw text logged.
            object = new JSONObject(sb.toString());
        } catch (IOException e) {
            Crashlytics.logException(e);
        } catch (JSONException e) {
            // sb is filled whenever parsing fails, because the JSON constructor is the only source
            // of this exception.
            Crashlytics.setString("response", sb.toString());
            Crashlytics.logException(e);
        } catch (RuntimeException e) {
            Crashlytics.setString("request", params[0]);
            if (sb != null) Crashlytics.setString("response", sb.toString());
            Crashlytics.logException(e);
        } finally {
            // The inner finally closes the image buffer even if closing the reader throws; the
            // else branch covers failures before any reader was opened.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Crashlytics.logException(e);
                } finally {
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            Crashlytics.logException(e);
                        }
                    }
                }
            } else {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        Crashlytics.logException(e);
                    }
                }
            }
        }

        return object;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // The listener gets null on every failure path and must be non-null.
        mListener.onAPIRequestComplete(result);
    }
}
