package com.zalvovan.emailauth;

/** The email account's access token and user key; empty before a sign-in. */
public class EmailAuthToken {
    public final String accessToken;
    public final String userKey;

    public EmailAuthToken() {
        this("", "");
    }

    /**
     * Values are stored as given. userKey may be null when built from stored or page data.
     */
    public EmailAuthToken(String accessToken, String userKey) {
        this.accessToken = accessToken;
        this.userKey = userKey;
    }
}
