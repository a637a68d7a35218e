/*
 * A singleton rate-this-game popup. show refuses with onFailed when there is no activity or a
 * popup is already visible. Otherwise it builds a Dialog from the nm_gamereview_view layout,
 * applies dimming from the static view configuration, wires the market and later buttons, stores
 * the dialog and reports onOpened. Every dismissal, whether from a button, back or close, runs the
 * dismiss listener, which clears the field and reports onClosed.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.gamereview.R;
import com.zalvovan.plugin.IUIView;

/**
 * "Rate this game" popup at GAME_REVIEW: the market button opens the game's store page, later
 * closes. Either way, and on back, the listener gets onClosed. One popup at a time.
 */
public class GameReview implements IUIView {
    private static final String TAG = GameReview.class.getName();
    /**
     * The package name from getPackageName is appended directly to this prefix to form the store
     * page URI.
     */
    private static final String GOOGLE_MARKET_BASE_URL = "market://details?id=";

    public static int GAME_REVIEW;

    /**
     * Starts with the Builder defaults, so dimming is on until setViewConfiguration replaces it.
     * The value is read only when show builds a dialog, so a change affects later popups, not one
     * already visible.
     */
    private static GameReviewViewConfiguration viewConfiguration = new GameReviewViewConfiguration.Builder().build();

    private Dialog dialog;

    public static GameReview getInstance() {
        return GameReviewHolder.instance;
    }

    private static class GameReviewHolder {
        static final GameReview instance = new GameReview();
    }

    private GameReview() {}

    public static void setViewConfiguration(GameReviewViewConfiguration configuration) {
        // A null argument is ignored, and the previous configuration stays in use.
        if (configuration != null) {
            viewConfiguration = configuration;
        }
    }

    @Override
    public void setLocation(int location, int flags) {
        GAME_REVIEW = location;
    }

    @Override
    public void show(int location, final UIView.UIViewListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        // A popup that is still showing blocks a new one. Once dismissed, its onDismiss has
        // already cleared the field.
        if (activity == null || (dialog != null && dialog.isShowing())) {
            Log.w(TAG, "GameReview can not be shown");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }

        final Dialog reviewDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        reviewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reviewDialog.setContentView(R.layout.nm_gamereview_view);
        // The transparent background with a dim amount of 0.6 is applied only when dimming is
        // enabled and the dialog has a window.
        if (viewConfiguration.isUseDim() && reviewDialog.getWindow() != null) {
            reviewDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            reviewDialog.getWindow().setDimAmount(0.6f);
        }

        reviewDialog.findViewById(R.id.nm_gamereview_market).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws when nothing can handle the market URI. The exception is
                // caught so that dismiss below still runs and the listener still gets onClosed.
                try {
                    Uri uri = Uri.parse(GOOGLE_MARKET_BASE_URL + activity.getPackageName());
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                reviewDialog.dismiss();
            }
        });
        reviewDialog.findViewById(R.id.nm_gamereview_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewDialog.dismiss();
            }
        });
        // Each closing path goes through dismiss, so onClosed comes from this single place, once
        // per popup.
        reviewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Clears the field only if it still refers to this popup, so a dismissal never
                // clears the reference to a different dialog.
                if (dialog == reviewDialog) {
                    dialog = null;
                }
                if (listener != null) {
                    listener.onClosed();
                }
            }
        });

        // Assigned before show, so the busy check in show and the call in close already see this
        // dialog.
        dialog = reviewDialog;
        reviewDialog.show();
        if (listener != null) {
            listener.onOpened();
        }
    }

    @Override
    public void close() {
        // Does not clear the field here. The dismiss listener does that and also sends onClosed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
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
        // Dismissing on destroy sends onClosed through the dismiss listener.
        close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {}

    @Override
    public void onCreatedSession() {}

    @Override
    public void onInitializedSession() {}

    @Override
    public void onSignedSession() {}

    @Override
    public void onUpdatedSession(int status) {}
}
