package com.zalvovan.plugin;

import android.net.Uri;

/**
 * A plugin that handles the deep links the activity receives.
 */
public interface IDeepLink {
    /**
     * The whole Uri is passed; the interface puts no filter on scheme or host.
     */
    void onDeepLink(Uri uri);
}
