package com.zalvovan.emailauth;

import java.util.Map;
import java.util.Set;

/**
 * The first email auth channel. Its Web API actions are deprecated; its screens are served by
 * EmailAuthV2Impl, which this hands every call to.
 */
public class EmailAuthImpl {
    /**
     * Every method hands off to the EmailAuthV2Impl singleton, so both classes share one token
     * state.
     */
    private static final EmailAuthImpl instance = new EmailAuthImpl();

    public static EmailAuthImpl getInstance() {
        return instance;
    }

    /**
     * Returns the same 0 or -1 as EmailAuthV2Impl.execute.
     */
    public int execute(Request request) {
        return EmailAuthV2Impl.getInstance().execute(request);
    }

    public EmailAuthToken getToken() {
        return EmailAuthV2Impl.getInstance().getToken();
    }

    public Map<String, Object> getValues(Set<String> keys) {
        return EmailAuthV2Impl.getInstance().getValues(keys);
    }
}
