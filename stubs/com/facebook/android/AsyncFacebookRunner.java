/*
 * Stand-in for Facebook's Android SDK (sign-in and Graph API): sends Graph requests on threads of
 * their own to http://graph.facebook.com (the Graph stand-in, through Java's http proxy setting).
 */
package com.facebook.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AsyncFacebookRunner {
    private final Facebook mFacebook;

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);
    }

    public AsyncFacebookRunner(Facebook aFacebook) {
        mFacebook = aFacebook;
    }

    /**
     * Hands the answer's body, an error's too, to the listener on the request's own thread.
     */
    public void request(final String aGraphPath, final RequestListener aListener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String lToken = mFacebook.getAccessToken();
                    URL lUrl = new URL("http://graph.facebook.com/" + aGraphPath
                            + (lToken == null ? "" : "?access_token=" + URLEncoder.encode(lToken, "UTF-8")));
                    HttpURLConnection lConnection = (HttpURLConnection) lUrl.openConnection();
                    InputStream lInput = (lConnection.getResponseCode() >= 400)
                            ? lConnection.getErrorStream() : lConnection.getInputStream();
                    ByteArrayOutputStream lBody = new ByteArrayOutputStream();
                    lInput.transferTo(lBody);
                    lInput.close();
                    aListener.onComplete(lBody.toString("UTF-8"), null);
                } catch (IOException e) {
                    aListener.onIOException(e, null);
                }
            }
        }.start();
    }
}
