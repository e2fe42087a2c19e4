/*
 * Builds the user agent once, at class load, as a JSON string naming the app version name, version
 * code and platform. getUserAgent returns that same string on every call.
 */
package com.valsarex.limeiptw;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
    private static String userAgent;

    static {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version_name", "2.2");
            jsonObject.put("version_code", 121);
            jsonObject.put("platform", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        userAgent = jsonObject.toString();
    }

    private HttpRequest() {
    }

    public static String getUserAgent() {
        return userAgent;
    }
}
