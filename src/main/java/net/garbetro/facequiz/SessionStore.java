package net.garbetro.facequiz;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook session across starts of the app in its SharedPreferences.
 */
public class SessionStore {
    private static final String TOKEN   = "access_token";
    private static final String EXPIRES = "expires_in";
    private static final String KEY     = "facebook-session";

    public static boolean save(Facebook aSession, Context aContext) {
        SharedPreferences.Editor lEditor = aContext.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();

        lEditor.putString(TOKEN, aSession.getAccessToken());
        lEditor.putLong(EXPIRES, aSession.getAccessExpires());
        return lEditor.commit();
    }

    /**
     * Reads the saved token and expiry into the session, and says whether it is valid.
     */
    public static boolean restore(Facebook aSession, Context aContext) {
        SharedPreferences lSavedSession = aContext.getSharedPreferences(KEY, Context.MODE_PRIVATE);

        aSession.setAccessToken(lSavedSession.getString(TOKEN, null));
        aSession.setAccessExpires(lSavedSession.getLong(EXPIRES, 0));
        return aSession.isSessionValid();
    }
}
