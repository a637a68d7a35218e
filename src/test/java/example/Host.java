package example;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/** The device's part of the app's process that Robolectric doesn't play. */
public final class Host {
    private Host() {
    }

    /**
     * Creates each content provider the manifest declares, as Android does when the app's process
     * starts, in the process Android names after the package.
     */
    public static void startProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName(); // Robolectric leaves it unset
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class));
        }
    }

    /** PackageManager.getTargetSdkVersion, which Robolectric doesn't implement: the package's targetSdkVersion. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class TargetSdk extends ShadowApplicationPackageManager {
        @Implementation
        protected int getTargetSdkVersion(String packageName) throws PackageManager.NameNotFoundException {
            return getApplicationInfo(packageName, 0).targetSdkVersion;
        }
    }
}
