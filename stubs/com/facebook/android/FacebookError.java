/* Stand-in for Facebook's Android SDK (sign-in and Graph API): an error that the Graph API answered. */
package com.facebook.android;

/**
 * A Throwable that is no Exception, so callers catch it on its own.
 */
public class FacebookError extends Throwable {
    private static final long serialVersionUID = 1L;

    public FacebookError(String aMessage) {
        super(aMessage);
    }
}
