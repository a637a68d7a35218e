/*
 * Shows an exit confirmation dialog that can also promote another game through an image and a
 * link, both read from a JSON string given to the constructor. The constructor parses the "game"
 * object into imageUrl, link and seq. onCreate then calls adjustLayout, which inflates the layout
 * for the current orientation, sizes the game image to the screen, shows a cached image from app
 * files or a default drawable, and wires the four buttons. Each click reports to ExitLog before
 * the dialog cancels, exits through the caller's listener, or opens the link. The activity's
 * system UI flags are copied at construction and applied again whenever the dialog regains focus.
 */
package com.zalvovan.uiview.exit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.uiview.internal.util.DialogUtil;
import com.zalvovan.util.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitDialog extends Dialog {
    private static final String TAG = ExitDialog.class.getCanonicalName();

    private Activity activity;
    private ImageView gameButton;
    private Button closeButton;
    private Button exitButton;
    private Button cancelButton;
    private TextView defaultTextView;
    private View.OnClickListener closeGameListener;
    /**
     * Stays null when the JSON has no "game" object or no "imgUrl", which sends setExitImage down
     * the default-image path.
     */
    private String imageUrl = null;
    /**
     * An empty link makes the game button log nothing and do nothing.
     */
    private String link = "";
    /**
     * Reported to ExitLog when the dialog is created and when the game image is clicked.
     */
    private int seq = 0;
    private int systemUiVisibility;
    private String gameUrl;
    /**
     * Set in onCreate and used by setDefaultExitImage to resolve the default drawable.
     */
    private String currentPackageName;

    public ExitDialog(Activity activity, View.OnClickListener closeGameListener, int theme, String data, String gameUrl) {
        super(activity, theme);
        Window window = getWindow();
        if (window != null) {
            // Android requires requestFeature before any content is set, so it runs here, before
            // onCreate inflates the layout.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(Utils.getDrawableId(activity.getApplicationContext(), "nm_exit_background_color"));
        }

        this.activity = activity;
        this.closeGameListener = closeGameListener;
        this.gameUrl = gameUrl;
        // The activity's flags are copied so that the dialog window uses the same system bar
        // visibility as the game screen.
        this.systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        window.getDecorView().setSystemUiVisibility(this.systemUiVisibility);
        setExitDialogInformation(data);
    }

    /**
     * Expects data shaped like {"game":{"imgUrl":...,"link":...,"seq":...}}. Null input, invalid
     * JSON or a missing "game" object all return early and keep the field defaults.
     */
    private void setExitDialogInformation(String data) {
        if (data == null) {
            return;
        }
        JSONObject resultData = null;
        try {
            resultData = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        JSONObject game = resultData.optJSONObject("game");

        if (game == null) {
            return;
        }
        this.imageUrl = game.optString("imgUrl", null);
        this.link = game.optString("link");
        this.seq = game.optInt("seq");
    }

    /**
     * setContentView replaces the whole view tree, so every view field is found again after each
     * call, including the calls made after a configuration change.
     */
    private void loadLayout(Context context, boolean isPortrait) {
        int layoutResource = Utils.getResourceId(context, "layout",
                ((isPortrait) ? "marblepop_exitview_portrait" : "marblepop_exitview_landscape"));

        setContentView(layoutResource);

        gameButton = (ImageView) findViewById(Utils.getResourceId(context,
                "id", "marblepop_exitview_gamebutton"));
        closeButton = (Button) findViewById(Utils.getResourceId(context,"id",
                "marblepop_exitview_closebutton"));
        cancelButton = (Button) findViewById(Utils.getResourceId(context,"id",
                "marblepop_exitview_cancelbutton"));
        exitButton = (Button) findViewById(Utils.getResourceId(context, "id",
                "marblepop_exitview_exitbutton"));
        defaultTextView = (TextView) findViewById(Utils.getResourceId(context,"id",
                "marblepop_exitview_default_text"));
    }

    /**
     * Gives the content column its weighted share of the display width and scales the height by
     * the image's aspect ratio. Example: display 1080x1920, side weights 1 and 1, content weight 8
     * → width 1080*8/10 = 864. A 600x400 image → height 864/600*400 = 576, which is under the cap
     * 1920*0.7 = 1344.
     */
    private float[] adjustImageViewSize(Context context, float imageWidth, float imageHeight) {
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        View left = findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_left_blank"));
        View right = findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_right_blank"));

        float leftWeightSum = ((LinearLayout.LayoutParams) left.getLayoutParams()).weight;
        float rightWeightSum = ((LinearLayout.LayoutParams) right.getLayoutParams()).weight;

        LinearLayout buttonContent = (LinearLayout) findViewById(Utils.getResourceId(context, "id",
                "marblepop_exitview_mainview"));
        LinearLayout.LayoutParams contentParam = (LinearLayout.LayoutParams) buttonContent.getLayoutParams();
        float contentWeightSum = contentParam.weight;

        // 전체 크기에서 Content가 차지하는 width
        float mainViewWidth = display.getWidth() * contentWeightSum / (leftWeightSum + rightWeightSum + contentWeightSum);
        float mainViewHeight = (mainViewWidth / imageWidth) * imageHeight;

        RelativeLayout.LayoutParams gameButtonParams = (RelativeLayout.LayoutParams) gameButton.getLayoutParams();
        // Caps the image height at 70% of the display height. The capped value is the one
        // returned.
        mainViewHeight = mainViewHeight >  display.getHeight() * 0.7f ? display.getHeight() * 0.7f : mainViewHeight;
        gameButtonParams.height = (int) mainViewHeight;
        gameButton.setLayoutParams(gameButtonParams);

        contentParam.width = (int) mainViewWidth;
        // Weight is cleared so the fixed pixel width takes effect. Each adjustLayout re-inflates
        // the layout, so the next call reads the weights from the layout again.
        contentParam.weight = 0;
        buttonContent.setLayoutParams(contentParam);

        Log.d(TAG, "imageWidth: " + imageWidth + ", imageHeight: " + imageHeight);
        Log.d(TAG, "mainViewWidth: " + mainViewWidth + ", mainViewHeight: " + mainViewHeight);

        return new float[]{mainViewWidth, mainViewHeight};
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the request.
     * Example: 1000x2000 image, request 400x300: halves are 500 and 1000; 500/1 ≥ 400 gives 2,
     * then 500/2 < 400 stops, result 2.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, float reqWidth, float reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images that already fit inside the request keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        Log.d(TAG, "image SampleSize: " + inSampleSize);
        return inSampleSize;
    }

    private void setExitImage(String imageUrl, boolean isPortrait) {
        Context context = activity.getApplicationContext();

        if (TextUtils.isEmpty(imageUrl)) {
            Log.d(TAG, "imageUrl is empty. use default image");

            setDefaultExitImage(isPortrait);

            adjustImageViewSize(context, gameButton.getDrawable().getIntrinsicWidth(),
                    gameButton.getDrawable().getIntrinsicHeight());
            return;
        }

        // Only the last path segment of the URL is used as the file name inside the app's files
        // directory.
        int lastIndexOfSlash = imageUrl.lastIndexOf('/');
        String fileName = imageUrl.substring(lastIndexOfSlash + 1);
        File file = new File(context.getFilesDir(), fileName);
        if (file.exists()) {
            Log.d(TAG, "use saved image");

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
            // view can be sized before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(context.getFilesDir() + "/" + fileName, options);

            // The view size computed from the raw image becomes the target size for sampling, so
            // the decoded bitmap is not much larger than the view showing it.
            float[] contentSize = adjustImageViewSize(context, options.outWidth, options.outHeight);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, contentSize[0], contentSize[1]);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            Bitmap sampleBitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/" + fileName, options);

            // The default text is hidden only when the saved image is shown; both default-image
            // paths leave it as the layout sets it.
            defaultTextView.setVisibility(View.INVISIBLE);

            gameButton.setImageBitmap(sampleBitmap);
        } else {
            Log.d(TAG, "image was not saved. use default image");

            // The view is sized from the default drawable's intrinsic size, just as in the
            // empty-URL case.
            setDefaultExitImage(isPortrait);

            adjustImageViewSize(context, gameButton.getDrawable().getIntrinsicWidth(),
                    gameButton.getDrawable().getIntrinsicHeight());
        }
    }

    private void setDefaultExitImage(boolean isPortrait) {
        String defaultExitImagePath = isPortrait
                ? "marblepop_exit_default_game_portrait"
                : "marblepop_exit_default_game_landscape";

        // The drawable is looked up by name at runtime, and the lookup depends on
        // currentPackageName having been set in onCreate.
        int imgId = activity.getResources().getIdentifier(defaultExitImagePath, "drawable", currentPackageName );
        Drawable drawable = activity.getResources().getDrawable(imgId );
        gameButton.setImageDrawable(drawable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before adjustLayout, because the default-image lookup uses this value.
        currentPackageName = activity.getPackageName();

        adjustLayout();

        ExitLog.showExitView(seq);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            Window window = getWindow();
            if (window != null) {
                final View decorView = window.getDecorView();
                if (decorView != null) {
                    // Applies the flags copied from the activity again each time the dialog
                    // regains focus.
                    decorView.setSystemUiVisibility(this.systemUiVisibility);
                }
            }
        }
    }

    private void adjustLayout() {
        int orientation = activity.getResources().getConfiguration().orientation;
        boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);

        // Re-inflating here means that every listener below is bound again to the new views.
        loadLayout(activity.getApplicationContext(), isPortrait);

        setExitImage(imageUrl, isPortrait);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close, exit and cancel each report a fixed code of their own, while the game
                // button reports seq.
                ExitLog.clickExitView(-3);
                ExitDialog.this.cancel();
            }
        });

        this.exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG, "User clicked : close game");
                ExitLog.exitGame(-2);
                ExitDialog.this.closeGameListener.onClick(v);
            }
        });

        this.gameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                Log.i(TAG, "User clicked : game button");
                // With no link, the click is neither logged nor acted on.
                if (TextUtils.isEmpty(link)) return;

                ExitLog.clickExitView(seq);

                if (link.contains("http://[run]")) {
                    String packageName = link.substring(12);
                    DialogUtil.INSTANCE.showRunOrInstallGame(activity, gameUrl, packageName, null);
                } else {
                    try {
                        // Any failure to start the VIEW intent, such as no activity being able to
                        // handle the URI, is caught and only printed.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
                        activity.startActivity(intent);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                Log.i(TAG, "User clicked : cancel button");
                ExitLog.clickExitView(-1);
                ExitDialog.this.cancel();
            }
        });
    }

    /**
     * Not an Android override: the caller must call it on rotation. It rebuilds the layout, the
     * image and the listeners.
     */
    public void onConfigurationChanged() {
        adjustLayout();
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
        // Turns a null link back into an empty string whenever a cancel listener is registered.
        if (this.link == null) {
            this.link = "";
        }
    }

    @Override
    public void show() {
        Log.d(TAG, "exitView opend");
        super.show();
    }

    @Override
    public void dismiss() {
        Log.d(TAG, "exitView closed");
        super.dismiss();
    }
}
