package com.zalvovan.emailauth;

import java.util.Map;

/**
 * The result of a Request. resultCode is EmailAuth.SUCCESS or EmailAuth.CANCELED, or a web view
 * error code; resultData holds accessToken and userKey after a sign-in.
 */
public class Response {
    public int resultCode;
    public String resultMessage;
    public Map<String, Object> resultData;

    /**
     * Keeps the given map itself, so later changes the caller makes to it show in resultData.
     */
    public Response(int resultCode, String resultMessage, Map<String, Object> resultData) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
        this.resultData = resultData;
    }
}
