/*
 * Callback that receives the JSON object returned when an API request finishes.
 */
package com.taldatro.xselfie.interfaces;

import org.json.JSONObject;

public interface APIRequestComplete {
    public void onAPIRequestComplete(JSONObject json);
}
