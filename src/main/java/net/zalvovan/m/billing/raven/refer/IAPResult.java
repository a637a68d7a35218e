/*
 * Builds the outcome of a billing call from a general IAPResponse, from a DetailResponse that
 * names its parent response and its own detail code, or from raw numbers. Every constructor passes
 * through the three-argument one, which stores the response code, the detail code and a message
 * that is never null. The detail code is 0 unless a DetailResponse or an explicit value supplies
 * one. A bare response code gets its message by looking it up in the IAPResponse table. Success is
 * judged on the response code alone.
 */
package net.zalvovan.m.billing.raven.refer;

/**
 * Result of an IAP call: a response code, a detail code (the market's code or a DetailResponse
 * code, 0 when none) and a message.
 */
public class IAPResult {

    /**
     * General outcomes: 0 is success, 3 is a market error, and the large negative codes are
     * failures on the SDK or billing-server side.
     */
    public enum IAPResponse {
        RESPONSE_OK(0, "Success"),
        MARKET_ERROR(3, "Market error occurred"),
        INITIALIZE_FAIL(-8610100, "IAP is not initialized"),
        PARAMETER_INVALIDATE(-8610101, "Invalid parameter"),
        ITEM_INVALIDATE(-8610102, "The item is invalid."),
        GOOGLE_PLAY_NOT_EXIST(-8610103, "Play store or play services is not exist or disabled."),
        EXCEPTION_OCCURE(-8610105, "Exception occurred"),
        RESPONSE_PENDING(-8610106, "Purchase is pending"),
        FRAUD_DETECTED(-8610107, "Fraud detected"),
        BILL_SERVER_ERROR(-8610110, "Billing server error"),
        BILL_REGIST_ERROR(-8610111, "Billing server regist error"),
        BILL_VERIFY_ERROR(-8610112, "Billing server verify error");

        private final int response;
        private final String message;

        IAPResponse(int response, String message) {
            this.response = response;
            this.message = message;
        }

        public int getResponse() {
            return response;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * A detailed failure under one of the responses. The message may hold %s for setStringArgs.
     */
    public enum DetailResponse {
        /**
         * Each constant links a parent IAPResponse, whose code becomes the result's response, to a
         * detail code of its own in the -8611xxx or -8612xxx range.
         */
        PRE_VERIFY_RESPONSE_RECEIPTS_EMPTY(IAPResponse.BILL_VERIFY_ERROR, -8611001, "Pre-verify response has no results"),
        PRE_VERIFY_RESPONSE_INVALID_STATUS(IAPResponse.BILL_VERIFY_ERROR, -8611002, "Pre-verify response has no consumable status"),
        PRE_VERIFY_RESPONSE_JSON_PARSING_FAIL(IAPResponse.BILL_VERIFY_ERROR, -8611003, "Pre-verify response parsing failed"),
        SUBSCRIBE_INITIALIZE_RESPONSE_JSON_PARSING_FAIL(IAPResponse.BILL_REGIST_ERROR, -8612001, "Subscription initialize response parsing failed"),
        SUBSCRIBE_INITIALIZE_RESPONSE_WRONG_ORDER_ID(IAPResponse.BILL_REGIST_ERROR, -8612002, "Subscription initialize response has a wrong orderId"),
        SUBSCRIBE_INITIALIZE_RESPONSE_MARKET_WRONG_PRODUCT_CODE(IAPResponse.BILL_REGIST_ERROR, -8612003, "Subscription initialize response has a wrong marketProductCode"),
        SUBSCRIBE_INITIALIZE_RESPONSE_WRONG_TYPE(IAPResponse.BILL_REGIST_ERROR, -8612004, "Subscription initialize response has a wrong type: %s"),
        SUBSCRIBE_INITIALIZE_RESPONSE_WRONG_PRODUCT_GROUP_ID(IAPResponse.BILL_REGIST_ERROR, -8612005, "Subscription initialize response has a wrong productGroupId"),
        SUBSCRIBE_INITIALIZE_RESPONSE_WRONG_MARKET_GROUP_ID(IAPResponse.BILL_REGIST_ERROR, -8612006, "Subscription initialize response has a wrong marketGroupId"),
        SUBSCRIBE_INITIALIZE_RESPONSE_WRONG_PROFILE_ID(IAPResponse.BILL_REGIST_ERROR, -8612007, "Subscription initialize response has a wrong profileId"),
        SUBSCRIBE_INITIALIZE_RESPONSE_NOT_MATCH_BETWEEN_ITEM_ID_AND_PRODUCT_CODE(IAPResponse.BILL_REGIST_ERROR, -8612008, "itemId (%s) and productCode (%s) do not match"),
        SUBSCRIBE_CHECK_RESPONSE_ALREADY_OWNED(IAPResponse.MARKET_ERROR, -8612009, "This subscription is already owned"),
        SUBSCRIBE_VERIFY_RESPONSE_JSON_PARSING_FAIL(IAPResponse.BILL_VERIFY_ERROR, -8612010, "Subscription verify response parsing failed"),
        SUBSCRIBE_VERIFY_RESPONSE_WRONG_RECEIPTS(IAPResponse.BILL_VERIFY_ERROR, -8612011, "Subscription verify response has no receipts"),
        SUBSCRIBE_VERIFY_RESPONSE_WRONG_RECEIPT_STATUS(IAPResponse.BILL_VERIFY_ERROR, -8612012, "Subscription verify response has no acceptable receipt"),
        CONSUME_REMAIN_SUBSCRIPTIONS_VERIFY_RESPONSE_JSON_PARSING_FAIL(IAPResponse.BILL_VERIFY_ERROR, -8612013, "Remain subscriptions verify response parsing failed"),
        CONSUME_REMAIN_SUBSCRIPTIONS_VERIFY_RESPONSE_WRONG_RECEIPTS(IAPResponse.BILL_VERIFY_ERROR, -8612014, "Remain subscriptions verify response has no receipts"),
        CONSUME_REMAIN_SUBSCRIPTIONS_VERIFY_RESPONSE_WRONG_RECEIPT_STATUS(IAPResponse.BILL_VERIFY_ERROR, -8612015, "Remain subscriptions verify response has no acceptable receipt"),
        GET_USER_SUBSCRIPTIONS_JSON_PARSING_FAIL(IAPResponse.BILL_SERVER_ERROR, -8612016, "User subscriptions response parsing failed");

        private final IAPResponse response;
        private final int detailCode;
        private final String message;
        /**
         * Starts empty, so getMessage returns the raw text. Enum constants are single shared
         * instances, so args set here stay on the constant for every later call until they are
         * replaced.
         */
        private Object[] args = new Object[0];

        DetailResponse(IAPResponse response, int detailCode, String message) {
            this.response = response;
            this.detailCode = detailCode;
            this.message = message;
        }

        /**
         * Returns the constant itself, so it can be passed straight into new IAPResult(detail).
         */
        public DetailResponse setStringArgs(String... args) {
            this.args = args;
            return this;
        }

        public String getMessage() {
            // For example, SUBSCRIBE_INITIALIZE_RESPONSE_WRONG_TYPE after setStringArgs("inapp")
            // gives "...has a wrong type: inapp". Without args, any %s is left in the text;
            // String.format throws if fewer args are given than there are %s.
            return args.length == 0 ? message : String.format(message, args);
        }
    }

    private final int response;
    private final int detailCode;
    private final String message;

    public IAPResult(IAPResponse response) {
        this(response.getResponse(), 0, response.getMessage());
    }

    public IAPResult(DetailResponse detail) {
        // The detail's private fields can be read here because the enum is nested in this class.
        // The response code comes from the parent IAPResponse, for example BILL_REGIST_ERROR's
        // -8610111.
        this(detail.response.getResponse(), detail.detailCode, detail.getMessage());
    }

    public IAPResult(int response) {
        // For example, IAPResult(3) gets "Market error occurred", while a code missing from the
        // table gets an empty message.
        this(response, 0, messageOf(response));
    }

    public IAPResult(int response, String message) {
        this(response, 0, message);
    }

    public IAPResult(int response, int detailCode, String message) {
        this.response = response;
        this.detailCode = detailCode;
        // A null message is stored as an empty string, so getMessage and toString never yield
        // null.
        this.message = message == null ? "" : message;
    }

    private static String messageOf(int response) {
        // A linear scan that returns the first match; the codes in the table are distinct.
        for (IAPResponse r : IAPResponse.values()) {
            if (r.getResponse() == response) {
                return r.getMessage();
            }
        }
        return "";
    }

    public int getResponse() {
        return response;
    }

    public int getDetailCode() {
        return detailCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Compares against 0 only, so a result with a non-zero detail code but response 0 still counts
     * as success.
     */
    public boolean isSuccess() {
        return response == IAPResponse.RESPONSE_OK.getResponse();
    }

    @Override
    public String toString() {
        return "IAPResult{response=" + response + ", detailCode=" + detailCode + ", message='" + message + "'}";
    }
}
