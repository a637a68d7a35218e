/*
 * Reads the status codes as strings from the session value "iapPreverifyStatusCode" and falls back
 * to a fixed default list when that value is null or empty.
 */
package net.zalvovan.m.billing.raven.internal;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import java.util.ArrayList;
import java.util.Arrays;

public class ConsumeStatusManager {

    private final static String TAG = "ConsumeStatusManager";

    public static ArrayList<String> getConsumeStatusList() {
        String statusCodeString = SessionImpl.getInstance().getUrl("iapPreverifyStatusCode");
        if (TextUtils.isEmpty(statusCodeString)) {
            statusCodeString = "0, 2, 5, 8, 10, 1005, 1006, 1007";
        }

        // Only plain spaces are stripped before splitting, so "0, 2" yields ["0","2"], but tabs or
        // other whitespace stay inside the codes.
        String[] statusCodes = statusCodeString.replaceAll(" ", "").split(",");
        ArrayList<String> consumeStatusList = new ArrayList<String>(Arrays.asList(statusCodes));

        Log.d(TAG, "consumeStatusList: " + consumeStatusList);
        return consumeStatusList;
    }
}
