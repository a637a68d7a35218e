/*
 * Static helpers for the billing code: client-side transaction ids, checks for the Play Store,
 * Play services and the Play Games feature, the device's ad and app-set ids, and parsing that
 * splits a market's formatted price into its digits and its symbol.
 */
package net.zalvovan.m.billing.raven.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.util.Utils;

import java.util.Random;

public class Utility {
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static final String FEATURE_GOOGLE_PLAY_GAMES = "com.google.android.play.feature.HPE_EXPERIENCE";
    private static final Random random = new Random();

    /**
     * An 18-digit transaction id starting with firstDigit (9: made on the client, 5: re-payment).
     */
    public static long generateTransactionId(int firstDigit) {
        // Keeps the low 13 digits of the clock in milliseconds, shifts them four places left and
        // adds a random 0–9999, giving at most 17 digits. Example: 1234567890123 and 42 give
        // 12345678901230042, and firstDigit 9 then gives 912345678901230042.
        long body = (System.currentTimeMillis() % 10000000000000L) * 10000L + random.nextInt(10000);
        return firstDigit * 100000000000000000L + body;
    }

    /**
     * True when both the Play Store and Google Play services are installed and enabled.
     */
    public static boolean isGooglePlayInstalled(Context context) {
        return isEnabledPackage(context, PLAY_STORE_PACKAGE) && isEnabledPackage(context, PLAY_SERVICES_PACKAGE);
    }

    private static boolean isEnabledPackage(Context context, String packageName) {
        try {
            // A package that is absent throws NameNotFoundException and counts as false; a package
            // that is installed but disabled also gives false.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isGooglePlayGames(Context context) {
        return context.getPackageManager().hasSystemFeature(FEATURE_GOOGLE_PLAY_GAMES);
    }

    public static String getADID() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            // Returns an empty string, never null, when no application context is registered yet.
            return "";
        }
        String adid = Utils.getAdvertisingId(context, null);
        return adid == null ? "" : adid;
    }

    public static String getAppSetId() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return "";
        }
        return Utils.getAppSetInfo(context, null).getId();
    }

    /**
     * The number part of a formatted price, e.g. "5,500" of "₩5,500"; "" when it has no digit.
     */
    public static String getDigit(String formattedPrice) {
        int first = indexOfDigit(formattedPrice);
        if (first < 0) {
            return "";
        }
        // The span runs from the first digit to the last, so separators between them stay:
        // "₩5,500" gives indexes 1 and 5 and returns "5,500".
        return formattedPrice.substring(first, indexOfLastDigit(formattedPrice) + 1);
    }

    public static int indexOfDigit(String text) {
        if (text == null) {
            return -1;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfLastDigit(String text) {
        if (text == null) {
            return -1;
        }
        for (int i = text.length() - 1; i >= 0; i--) {
            if (Character.isDigit(text.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * trim() that also removes no-break and other Unicode spaces.
     */
    public static String trimAdvanced(String text) {
        if (text == null) {
            return "";
        }
        // Strips leading and trailing whitespace and Unicode separator characters, and keeps inner
        // spaces; null gives "".
        return text.replaceAll("^[\\s\\p{Z}]+|[\\s\\p{Z}]+$", "");
    }
}
