/*
 * Fans sign-in outcomes out through one static list. addAuthListener appends, and onLoginSuccess
 * or onLoginError calls each listener in the order added, on the caller's thread. Nothing removes
 * a listener, and a listener added twice hears each outcome twice.
 */
package net.garbetro.facequiz;

import java.util.LinkedList;

/**
 * The app-wide registry of sign-in listeners. Each listener hears of every sign-in's outcome.
 */
public class SessionEvents {
    private static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();

    public static void addAuthListener(AuthListener aListener) {
        mAuthListeners.add(aListener);
    }

    public static void onLoginSuccess() {
        for (AuthListener lListener : mAuthListeners) {
            lListener.onAuthSucceed();
        }
    }

    public static void onLoginError(String aError) {
        for (AuthListener lListener : mAuthListeners) {
            lListener.onAuthFail(aError);
        }
    }

    public static interface AuthListener {
        public void onAuthSucceed();

        public void onAuthFail(String error);
    }
}
