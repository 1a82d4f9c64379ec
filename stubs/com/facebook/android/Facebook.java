/*
 * Stand-in for Facebook's Android SDK (sign-in and Graph API): the session and a plain sign-in
 * dialog. Log In makes a token and an expiry; no Facebook server is asked.
 */
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {
    /** How long a token that the stand-in makes stays valid. */
    private static final long TOKEN_LIFE = 60L * 24 * 60 * 60 * 1000;

    private String mAccessToken = null;
    private long mAccessExpires = 0;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError error);

        void onError(DialogError error);

        void onCancel();
    }

    public Facebook(String aAppId) {
    }

    public boolean isSessionValid() {
        return (mAccessToken != null) && (System.currentTimeMillis() < mAccessExpires);
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String aToken) {
        mAccessToken = aToken;
    }

    public long getAccessExpires() {
        return mAccessExpires;
    }

    public void setAccessExpires(long aTime) {
        mAccessExpires = aTime;
    }

    /**
     * Asks the user to sign in with a dialog: Log In completes the sign-in, Cancel cancels it.
     */
    public void authorize(Activity aActivity, String[] aPermissions, final DialogListener aListener) {
        new AlertDialog.Builder(aActivity)
                .setTitle("Facebook")
                .setMessage("Log in to allow: " + String.join(", ", aPermissions))
                .setCancelable(false)
                .setPositiveButton("Log In", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface aDialog, int aWhich) {
                        setAccessToken(UUID.randomUUID().toString());
                        setAccessExpires(System.currentTimeMillis() + TOKEN_LIFE);
                        Bundle lValues = new Bundle();
                        lValues.putString("access_token", mAccessToken);
                        aListener.onComplete(lValues);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface aDialog, int aWhich) {
                        aListener.onCancel();
                    }
                })
                .show();
    }

    /**
     * The sign-in here starts no activity, so there is no result to take.
     */
    public void authorizeCallback(int aRequestCode, int aResultCode, Intent aData) {
    }
}
