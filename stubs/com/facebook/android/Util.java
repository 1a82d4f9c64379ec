/* Stand-in for Facebook's Android SDK (sign-in and Graph API): helpers for Graph answers and alerts. */
package com.facebook.android;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
    /**
     * Parses a Graph answer. An error object becomes a FacebookError with the error's message.
     */
    public static JSONObject parseJson(String aResponse) throws JSONException, FacebookError {
        JSONObject lJson = new JSONObject(aResponse);

        if (lJson.has("error")) {
            throw new FacebookError(lJson.getJSONObject("error").optString("message"));
        }
        return lJson;
    }

    public static void showAlert(Context aContext, String aTitle, String aText) {
        new AlertDialog.Builder(aContext).setTitle(aTitle).setMessage(aText).show();
    }
}
