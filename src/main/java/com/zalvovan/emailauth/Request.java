package com.zalvovan.emailauth;

/**
 * An email auth request: the screen to show (EmailAuth.AUTHENTICATE, ACCOUNT_SETTING or
 * SET_RECOVERY_EMAIL) and the callback that receives its Response.
 */
public class Request {
    /**
     * Gets the Response of this request.
     */
    public int action;
    public Callback callback;
}
