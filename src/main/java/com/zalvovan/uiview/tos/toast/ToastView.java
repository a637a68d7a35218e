/*
 * A toast body drawn in code: a vertical LinearLayout with a rounded, colored background and
 * elevation, holding one white TextView whose text is set through setText. Its measured width is
 * capped at 300 dp. On attach it adds 16 dp side margins if the parent gave it none.
 */
package com.zalvovan.uiview.tos.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ToastView extends LinearLayout {
    private static final int TEXT_COLOR = Color.WHITE;
    private static final int BACKGROUND_COLOR = Color.parseColor("#CC2E3133");

    private static final float HORIZONTAL_PADDING_DP = 26;
    private static final float VERTICAL_PADDING_DP = 13;
    private static final float TEXT_SIZE_SP = 16;
    private static final float BACKGROUND_RADIUS_DP = 24;

    private static final float ELEVATION_DP = 2;
    private static final float MAX_WIDTH_DP = 300;

    private static final float HORIZONTAL_MARGIN_DP = 16;

    private TextView textView;

    public ToastView(Context context) {
        super(context);
        init();
    }

    public ToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors end here, so styling is the same whatever the creation path.
     * Horizontal padding sits on the container and vertical padding on the text view, giving 26 dp
     * at the sides and 13 dp above and below the text.
     */
    private void init() {
        setOrientation(VERTICAL);
        setBackground(createBackgroundDrawable());
        setElevation(dpToPx(getContext(), ELEVATION_DP));
        setPadding(dpToPx(getContext(), HORIZONTAL_PADDING_DP), 0, dpToPx(getContext(), HORIZONTAL_PADDING_DP), 0);
        setGravity(Gravity.CENTER);

        this.textView = new TextView(getContext());
        this.textView.setVisibility(VISIBLE);
        this.textView.setPadding(0, dpToPx(getContext(), VERTICAL_PADDING_DP), 0, dpToPx(getContext(), VERTICAL_PADDING_DP));
        // Size in sp, so it follows the user's font scale.
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        this.textView.setTextColor(TEXT_COLOR);
        addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private Drawable createBackgroundDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dpToPx(getContext(), BACKGROUND_RADIUS_DP));
        drawable.setColor(BACKGROUND_COLOR);
        return drawable;
    }

    public void setText(CharSequence text) {
        this.textView.setText(text);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Narrows only the available width and keeps the parent's mode. At density 3 the cap is
        // 900 px, so an offered 1080 px becomes 900 px, while an offered 720 px is passed on
        // unchanged.
        int specWidth = widthMeasureSpec;
        final int maxWidth = dpToPx(getContext(), MAX_WIDTH_DP);
        final int displayWidth = MeasureSpec.getSize(widthMeasureSpec);

        if (maxWidth > 0 && maxWidth < displayWidth) {
            specWidth = MeasureSpec.makeMeasureSpec(
                    maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(specWidth, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ViewGroup.LayoutParams layout = this.getLayoutParams();
        if (layout instanceof MarginLayoutParams) {
            MarginLayoutParams params = (MarginLayoutParams) layout;
            // Margins are filled in only when all four are zero, so any margin a caller set is
            // kept.
            if (params.leftMargin == 0 && params.topMargin == 0 && params.rightMargin == 0 && params.bottomMargin == 0) {
                params.setMargins(dpToPx(getContext(), HORIZONTAL_MARGIN_DP), 0, dpToPx(getContext(), HORIZONTAL_MARGIN_DP), 0);
                setLayoutParams(params);
            }
        }
    }

    /**
     * Rounds to the nearest pixel: 24 dp at density 2.625 gives 63 px.
     */
    private int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
