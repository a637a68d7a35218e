/*
 * Carries the outcome of an SDK call as a value object with getters and no setters. Every
 * constructor delegates to the four-argument one, which sets domain, code, detail code and
 * message. Only the status-code overload also sets httpStatusCode afterwards. isSuccess looks at
 * the code alone, so a nonzero detail code or HTTP status never turns a zero code into a failure.
 */
package com.zalvovan;

/**
 * Result of an SDK call: a code (0 is success), a detail code, a message, and for network calls the
 * HTTP status code. The domain tells whose codes they are ("NETMARBLES_DOMAIN" or "GOOGLE_DOMAIN").
 */
public class Result {
    public static final String NETMARBLES_DOMAIN = "NETMARBLES_DOMAIN";
    public static final String GOOGLE_DOMAIN = "GOOGLE_DOMAIN";

    /**
     * Only this code counts as success; the other constants are codes that callers compare against
     * getCode.
     */
    public static final int SUCCESS = 0;
    public static final int SERVICE = 65538;
    public static final int NETWORK_UNAVAILABLE = 65539;
    public static final int TIMEOUT = 65540;
    public static final int NOT_AUTHENTICATED = 196609;
    public static final int INVALID_PARAM = 196610;
    public static final int JSON_PARSING_FAIL = 196613;
    public static final int IN_PROGRESS = 196614;

    private String domain;
    private int code;
    private int detailCode;
    private String message;
    private int httpStatusCode;

    /**
     * Defaults the domain to the first domain constant and the detail code to 0; httpStatusCode
     * stays 0.
     */
    public Result(int code, String message) {
        this(NETMARBLES_DOMAIN, code, 0, message);
    }

    public Result(int code, int detailCode, String message) {
        this(NETMARBLES_DOMAIN, code, detailCode, message);
    }

    /**
     * httpStatusCode is set after delegating because the four-argument constructor has no slot for
     * it; every other constructor leaves it at 0.
     */
    public Result(int code, String message, int httpStatusCode) {
        this(NETMARBLES_DOMAIN, code, 0, message);
        this.httpStatusCode = httpStatusCode;
    }

    public Result(String domain, int code, String message) {
        this(domain, code, 0, message);
    }

    public Result(String domain, int code, int detailCode, String message) {
        this.domain = domain;
        this.code = code;
        this.detailCode = detailCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    public int getDetailCode() {
        return detailCode;
    }

    public String getMessage() {
        return message;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    /**
     * The status part appears only when nonzero: status 0 prints nothing for it, while status 404
     * appends ", HttpStatusCode=404".
     */
    @Override
    public String toString() {
        return "Result{" +
                "Domain=" + domain +
                ", Code=" + code +
                ", DetailCode=" + detailCode +
                ", Message=" + message +
                (httpStatusCode != 0 ? ", HttpStatusCode=" + httpStatusCode : "") +
                "}";
    }
}
