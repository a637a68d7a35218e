package example;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;

import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowCookieManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device does that Robolectric doesn't, for the start example and the tests alike.
 */
public final class Host {
    private Host() {
    }

    /**
     * Creates each content provider the manifest declares, as Android does when the app's process
     * starts, in the process Android names after the package, whose installed package is signed.
     */
    public static void startProviders() {
        Context app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName(); // Robolectric leaves it unset
        // an installed app always has a signing certificate (Facebook hashes it into its events); Robolectric's has none
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(app.getPackageName().getBytes(StandardCharsets.UTF_8))};
        // The process name and signature are set first, so a provider that reads them in onCreate
        // sees them.
        try {
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                // The manifest's name is loaded as given; a class that is not a ContentProvider
                // throws ClassCastException, which is not wrapped below.
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class));
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // The package is the app's own, so this only comes from a manifest class missing from
            // the classpath.
            throw new IllegalStateException(e);
        }
    }

    /** PackageManager.getTargetSdkVersion, which Robolectric doesn't implement: the package's targetSdkVersion. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class TargetSdk extends ShadowApplicationPackageManager {
        @Implementation
        protected int getTargetSdkVersion(String packageName) throws PackageManager.NameNotFoundException {
            // An unknown package throws NameNotFoundException, as the declared signature allows.
            return getApplicationInfo(packageName, 0).targetSdkVersion;
        }
    }

    /**
     * The device's cookie manager answers null for a string that is not a URL (the kit logs the
     * cookie of the promotion list's text); Robolectric's throws. This one answers as the device.
     */
    @Implements(CookieManager.class)
    public static class DeviceCookieManager extends ShadowCookieManager {
        /**
         * One shared instance, so every getInstance call sees the same cookies.
         */
        private static final CookieManager INSTANCE = new RoboCookieManager() {
            @Override
            public String getCookie(String url) {
                // Only IllegalArgumentException becomes null; any other failure still propagates.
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
