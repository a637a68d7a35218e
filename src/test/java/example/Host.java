package example;

import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCookieManager;

/**
 * What a device does that Robolectric doesn't, for the start example and the tests alike.
 */
public final class Host {
    private Host() {
    }

    /**
     * The device's cookie manager answers null for a string that is not a URL (the kit logs the
     * cookie of the promotion list's text); Robolectric's throws. This one answers as the device.
     */
    @Implements(CookieManager.class)
    public static class DeviceCookieManager extends ShadowCookieManager {
        private static final CookieManager INSTANCE = new RoboCookieManager() {
            @Override
            public String getCookie(String url) {
                try {
                    return super.getCookie(url);
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
        };

        @Implementation
        protected static CookieManager getInstance() {
            return INSTANCE;
        }
    }
}
