/*
 * A singleton exit popup. show takes the current activity from ActivityManager and refuses with
 * onFailed when there is none or when a dialog is already showing. Otherwise it builds an
 * ExitDialog with the session's gameInfoUrl and reports onOpened. The click listener handed to
 * ExitDialog calls close and then onClosed. close dismisses the dialog and always drops the
 * reference, so each show builds a new one. A configuration change is forwarded to a showing
 * dialog, and onDestroy closes it.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.exit.ExitDialog;

/**
 * Exit popup plugin: shows ExitDialog at EXIT; its exit button reports onClosed, after which the
 * game quits. Cancel and close only dismiss the dialog.
 */
public class Exit implements IUIView {
    private static final String TAG = Exit.class.getName();

    /**
     * Static, and 0 until setLocation stores the location it is given.
     */
    public static int EXIT;

    private ExitDialog dialog;

    public static Exit getInstance() {
        return ExitHolder.instance;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation happen once.
     */
    private static class ExitHolder {
        static final Exit instance = new Exit();
    }

    private Exit() {}

    @Override
    public void setLocation(int location, int flags) {
        EXIT = location;
    }

    @Override
    public void show(int location, final UIView.UIViewListener listener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        // Allows one dialog at a time. A second show while the first is visible only gets
        // onFailed.
        if (activity == null || (dialog != null && dialog.isShowing())) {
            Log.w(TAG, "Exit view can not be shown");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }

        // Looked up on every show, so a URL changed between shows is used by the next dialog.
        String gameUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
        View.OnClickListener closeGameListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first means the dialog is dismissed and cleared before the listener
                // runs, so the listener can call show again.
                close();
                if (listener != null) {
                    listener.onClosed();
                }
            }
        };
        dialog = new ExitDialog(activity, closeGameListener,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, null, gameUrl);
        dialog.show();
        if (listener != null) {
            listener.onOpened();
        }
    }

    @Override
    public void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, which releases the dialog and its
        // activity.
        dialog = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (dialog != null && dialog.isShowing()) {
            // The new Configuration is not passed on. The dialog is only told that a change
            // happened.
            dialog.onConfigurationChanged();
        }
    }

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void onStop() {}

    @Override
    public void onDestroy() {
        close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    @Override
    public void onCreatedSession() {}

    @Override
    public void onInitializedSession() {}

    @Override
    public void onSignedSession() {}

    @Override
    public void onUpdatedSession(int status) {}
}
