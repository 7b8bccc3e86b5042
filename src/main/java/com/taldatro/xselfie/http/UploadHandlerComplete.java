package com.taldatro.xselfie.http;

import org.json.JSONObject;

/**
 * Interface to notify when an upload response from the API Server is available
 */
public interface UploadHandlerComplete {
    /**
     * Receives the parsed JSON response of an upload.
     */
    void onUploadHandlerComplete(final JSONObject jsonObject);
}
