package com.taldatro.xselfie.http;

import org.json.JSONObject;

/**
 * Interface to notify when a response from the API Server is available
 */
public interface APIHandlerComplete {
    /**
     * Receives the parsed JSON response from the API Server.
     */
    void onAPIHandlerComplete(final JSONObject jsonObject);
}
