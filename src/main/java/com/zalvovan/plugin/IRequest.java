package com.zalvovan.plugin;

import android.content.Intent;
import android.content.res.Configuration;

import com.zalvovan.core.SessionCallback;

/**
 * A plugin that receives the session events and the activity lifecycle.
 */
public interface IRequest extends SessionCallback {
    /**
     * These mirror the activity callbacks of the same names. Session events arrive through the
     * inherited SessionCallback methods.
     */
    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);
}
