package net.garbetro.facequiz;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner.RequestListener;

import java.io.IOException;

/**
 * Logs a request's errors. Subclasses handle the answer in onComplete.
 */
public abstract class BaseRequestListener implements RequestListener {
    public void onIOException(IOException e, final Object state) {
        Log.e("Facebook", e.getMessage());
        e.printStackTrace();
    }
}
