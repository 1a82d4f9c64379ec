/* Stand-in for Facebook's Android SDK (sign-in and Graph API): an error of the sign-in dialog. */
package com.facebook.android;

public class DialogError extends Throwable {
    private static final long serialVersionUID = 1L;

    public DialogError(String aMessage) {
        super(aMessage);
    }
}
