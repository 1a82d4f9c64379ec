/*
 * A button that starts the sign-in dialog on each tap and turns the dialog's outcome into
 * SessionEvents calls. Completion becomes onLoginSuccess, and an error or a cancel becomes
 * onLoginError with its message. The button's own AuthListener then saves the session through
 * SessionStore, so a later start can restore it. init must run before the first tap, because the
 * click handler reads the fields that init sets.
 */
package net.garbetro.facequiz;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Signs in when tapped, and saves the session after each successful sign-in.
 */
public class LoginButton extends Button {
    private Facebook mFb;
    private String[] mPermissions;
    private Activity mActivity;

    public LoginButton(Context context) {
        super(context);
    }

    public void init(final Activity activity, final Facebook fb, final String[] permissions) {
        mActivity = activity;
        mFb = fb;
        mPermissions = permissions;

        setText("Log In");
        setOnClickListener(new ButtonOnClickListener());
        // Goes into the app-wide static list, where nothing removes it; each call of init adds one
        // more listener.
        SessionEvents.addAuthListener(new SessionListener());
    }

    private final class ButtonOnClickListener implements OnClickListener {
        public void onClick(View view) {
            mFb.authorize(mActivity, mPermissions, new LoginDialogListener());
        }
    }

    private final class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
            SessionEvents.onLoginSuccess();
        }

        public void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
        }

        public void onError(DialogError error) {
            SessionEvents.onLoginError(error.getMessage());
        }

        public void onCancel() {
            SessionEvents.onLoginError("Action Canceled");
        }
    }

    private class SessionListener implements SessionEvents.AuthListener {
        public void onAuthSucceed() {
            SessionStore.save(mFb, getContext());
        }

        public void onAuthFail(String error) {
        }
    }
}
