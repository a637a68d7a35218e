/*
 * Holds the display options for a game guide view as a snapshot filled in by a nested Builder. The
 * Builder starts from defaults, then reads a stroke color and a floating back button value from
 * the SessionImpl singleton by key. When those session values are accepted, flags lock them, so
 * later setters and JSON input leave them unchanged. Callers adjust the other values with chained
 * setters or setJSONObject, then call build, which copies each field once. toJSONObject writes the
 * keys that setJSONObject reads, and ImmersiveMode travels through JSON as its int value.
 */
package com.zalvovan.uiview;

import android.graphics.Color;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are assigned only in the private constructor and have no setters. The nested
 * ControllerBarConfiguration is still a mutable object.
 */
public class GameGuideViewConfiguration {
    private boolean useTitleBar;
    private boolean useDetailTitleBar;
    private String strokeColor;
    private boolean useDim;
    private boolean useFloatingBackButton;
    private boolean useControllerBar;
    private ControllerBarConfiguration controllerBarConfiguration;
    private boolean useRotation;
    private boolean useProgressBar;
    private boolean useNotShowToday;
    private boolean useLocalData;
    private ImmersiveMode useImmersiveSticky;

    private GameGuideViewConfiguration(Builder builder) {
        this.useTitleBar = builder.useTitleBar;
        this.useDetailTitleBar = builder.useDetailTitleBar;
        this.useDim = builder.useDim;
        this.strokeColor = builder.strokeColor;

        this.useFloatingBackButton = builder.useFloatingBackButton;

        this.useControllerBar = builder.useControllerBar;
        // Only the reference is copied. Calling setJSONObject on the same Builder after build, or
        // calling setters on the object from getControllerBarConfiguration, also changes this
        // configuration's controller bar.
        this.controllerBarConfiguration = builder.controllerBarConfiguration;
        this.useRotation = builder.useRotation;
        this.useProgressBar = builder.useProgressBar;
        this.useNotShowToday = builder.useNotShowToday;
        this.useLocalData = builder.useLocalData;

        this.useImmersiveSticky = builder.useImmersiveSticky;
    }

    public boolean isUseTitleBar() {
        return this.useTitleBar;
    }

    @Deprecated
    public boolean isUseDetailTitleBar() {
        return this.useDetailTitleBar;
    }

    public String getStrokeColor() {
        return this.strokeColor;
    }

    public boolean isUseDim() {
        return this.useDim;
    }

    public boolean isUseFloatingBackButton() {
        return this.useFloatingBackButton;
    }

    public boolean isUseControllerBar() {
        return this.useControllerBar;
    }

    public ControllerBarConfiguration getControllerBarConfiguration() {
        return this.controllerBarConfiguration;
    }

    @Deprecated
    public boolean isUseRotation() {
        return this.useRotation;
    }

    public boolean isUseProgressBar() {
        return this.useProgressBar;
    }

    /**
     * 다시 그만 보기 기능 사용 여부
     */
    public boolean isUseNotShowToday() {
        return this.useNotShowToday;
    }

    /**
     * 로컬 데이터 사용 여부
     */
    public boolean isUseLocalData() {
        return this.useLocalData;
    }

    /**
     * Returns NONE unless a caller chose otherwise, because NONE is the Builder default. NONE is
     * also what any unknown int read from JSON maps to.
     */
    public ImmersiveMode getUseImmersiveSticky() {
        return useImmersiveSticky;
    }

    /**
     * Nests the controller bar as its own object and stores the immersive mode as 0, 1 or 2. Both
     * nested values are dereferenced here, so they must be non-null when this runs.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();

        try {
            json.put("useTitleBar", this.useTitleBar)
                    .put("useDetailTitleBar", this.useDetailTitleBar)
                    .put("strokeColor", this.strokeColor)
                    .put("useDim", this.useDim)
                    .put("useFloatingBackButton", this.useFloatingBackButton)
                    .put("useControllerBar", this.useControllerBar)
                    .put("controllerBarConfiguration", this.controllerBarConfiguration.toJSONObject())
                    .put("useRotation", this.useRotation)
                    .put("useProgressBar", this.useProgressBar)
                    .put("useNotShowToday", this.useNotShowToday)
                    .put("useLocalData", this.useLocalData)
                    .put("useImmersiveSticky", this.useImmersiveSticky.getValue());
        } catch (JSONException e) {
            // On a JSONException, the keys put before the failing call stay, and the partly filled
            // object is still returned.
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public String toString() {
        return "GameGuideViewConfiguration={"
                + "useTitleBar=" + this.useTitleBar
                + ",strokeColor=" + this.strokeColor
                + ",useDim=" + this.useDim
                + ",useFloatingBackButton=" + this.useFloatingBackButton
                + ",useControllerBar=" + this.useControllerBar
                + ",controllerBarConfiguration=" + this.controllerBarConfiguration
                + ",useRotation=" + this.useRotation
                + ",useProgressBar=" + this.useProgressBar
                + ",useNotShowToday=" + this.useNotShowToday
                + ",useLocalData=" + this.useLocalData
                + ",useImmersiveSticky=" + this.useImmersiveSticky
                + "}";
    }

    /**
     * Each setter returns this for chaining. build may be called more than once, and each call
     * yields a new configuration that shares the Builder's current controller bar object.
     */
    public static class Builder {
        private static final String TAG = Builder.class.getName();

        private boolean useTitleBar;
        private boolean useDetailTitleBar;
        private String strokeColor;
        /**
         * When true, strokeColor came from the session, and every later setStrokeColor call or
         * JSON strokeColor is ignored with an info log.
         */
        private boolean gmc2StrokeColor;
        private boolean useDim;
        private boolean useFloatingBackButton;
        /**
         * When true, the session gave an explicit "true" or "false", and later setter or JSON
         * values for the floating back button are ignored.
         */
        private boolean gmc2FloatingBackButton;
        private boolean useControllerBar;
        private ControllerBarConfiguration controllerBarConfiguration;
        private boolean useRotation;
        private boolean useProgressBar;
        private boolean useNotShowToday;
        private boolean useLocalData;
        private ImmersiveMode useImmersiveSticky;

        /**
         * Reads the SessionImpl singleton twice. Session values are taken once, at construction,
         * and not rechecked when build runs.
         */
        public Builder() {
            this.useTitleBar = false;
            this.useDetailTitleBar = false;
            this.useDim = false;

            String color = SessionImpl.getInstance().getUrl("strokeColor");
            // Null or empty text falls back to the default and leaves the color unlocked. A value
            // is locked only after Color.parseColor accepts it. Example: "#00FF00" is kept and
            // locked, while "xyz" throws IllegalArgumentException and falls back to "#FFCC00",
            // unlocked.
            if (TextUtils.isEmpty(color)) {
                this.strokeColor = "#FFCC00";
                gmc2StrokeColor = false;
            } else {
                try {
                    // The parsed int is discarded; the call only serves as validation.
                    Color.parseColor(color);
                    this.strokeColor = color;
                    this.gmc2StrokeColor = true;
                } catch (IllegalArgumentException e) {
                    this.strokeColor = "#FFCC00"; // 기본 사용자 설정값 없으면 초기값
                    this.gmc2StrokeColor = false;
                }
            }

            String strFloatingBackButton = SessionImpl.getInstance().getUrl("gameGuideFloatingBackButton");
            if (TextUtils.isEmpty(strFloatingBackButton)) {
                this.useFloatingBackButton = false;
                this.gmc2FloatingBackButton = false;
            } else {
                // The match ignores case. "TRUE" gives true and locks, and "False" gives false and
                // locks. Any other text, such as "yes", gives false but stays unlocked, so callers
                // can still set it.
                if (strFloatingBackButton.equalsIgnoreCase("true")) {
                    this.useFloatingBackButton = true;
                    this.gmc2FloatingBackButton = true;
                } else if (strFloatingBackButton.equalsIgnoreCase("false")) {
                    this.useFloatingBackButton = false;
                    this.gmc2FloatingBackButton = true;
                } else {
                    this.useFloatingBackButton = false; // 기본 사용자 설정값 없으면 초기값
                    this.gmc2FloatingBackButton = false;
                }
            }

            this.useControllerBar = false;
            // The default controller bar enables all five buttons. useProgressBar, two lines
            // below, is the only flag of this group that starts true.
            this.controllerBarConfiguration = new ControllerBarConfiguration();
            this.useRotation = false;
            this.useProgressBar = true;
            this.useNotShowToday = false;

            this.useLocalData = false;

            this.useImmersiveSticky = ImmersiveMode.NONE;
        }

        public Builder setUseTitleBar(boolean useTitleBar) {
            this.useTitleBar = useTitleBar;
            return this;
        }

        @Deprecated
        public Builder setUseDetailTitleBar(boolean useDetailTitleBar) {
            this.useDetailTitleBar = useDetailTitleBar;
            return this;
        }

        /**
         * When unlocked, the value is stored only if Color.parseColor accepts it. An invalid
         * string prints a stack trace and keeps the previous color.
         */
        public Builder setStrokeColor(String strokeColor) {
            if (this.gmc2StrokeColor) {
                Log.i(TAG, "Since a strokeColor was set from gmc2, this value is ignored");
            } else {
                try {
                    Color.parseColor(strokeColor);
                    this.strokeColor = strokeColor;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            return this;
        }

        public Builder setUseDim(boolean useDim) {
            this.useDim = useDim;
            return this;
        }

        public Builder setUseFloatingBackButton(boolean useFloatingBackButton) {
            // Locked whenever the session supplied "true" or "false" in any case, so the argument
            // is dropped.
            if (this.gmc2FloatingBackButton) {
                Log.i(TAG, "Since a useFloatingBackButton was set from gmc2, this value is ignored");
            } else {
                this.useFloatingBackButton = useFloatingBackButton;
            }
            return this;
        }

        public Builder setUseControllerBar(boolean useControllerBar) {
            this.useControllerBar = useControllerBar;
            return this;
        }

        /**
         * Replaces the object that setJSONObject later merges into, so a merge modifies the
         * caller's instance in place. It must be non-null for toJSONObject and for a JSON merge of
         * controllerBarConfiguration.
         */
        public Builder setControllerBarConfiguration(ControllerBarConfiguration controllerBarConfiguration) {
            this.controllerBarConfiguration = controllerBarConfiguration;
            return this;
        }

        @Deprecated
        public Builder setUseRotation(boolean useRotation) {
            // The argument is discarded, and no other path sets the field to true, so every built
            // configuration has useRotation false.
            Log.i(TAG, "useRotation is always false.");
            return this;
        }

        public Builder setUseProgressBar(boolean useProgressBar) {
            this.useProgressBar = useProgressBar;
            return this;
        }

        public Builder setUseNotShowToday(boolean useNotShowToday) {
            this.useNotShowToday = useNotShowToday;
            return this;
        }

        public Builder setUseLocalData(boolean useLocalData) {
            this.useLocalData = useLocalData;
            return this;
        }

        /**
         * Must be non-null, because both setJSONObject and toJSONObject call getValue on it.
         */
        public Builder setUseImmersiveSticky(ImmersiveMode useImmersiveSticky) {
            this.useImmersiveSticky = useImmersiveSticky;
            return this;
        }

        /**
         * Merges rather than replaces. Each opt call uses the current field as its fallback, so an
         * absent key keeps its value, and a null json changes nothing. Example: {"useDim":true}
         * changes only useDim. No useDetailTitleBar key is read, and useRotation is reset to
         * false.
         */
        public Builder setJSONObject(JSONObject json) {
            if (json != null) {
                this.useTitleBar = json.optBoolean("useTitleBar", this.useTitleBar);

                if (this.gmc2StrokeColor) {
                    Log.i(TAG, "Since a strokeColor was set from gmc2, this value is ignored");
                } else {
                    // Reached only when the session gave no accepted color.
                    this.strokeColor = json.optString("strokeColor", this.strokeColor);
                }

                this.useDim = json.optBoolean("useDim", this.useDim);

                if (this.gmc2FloatingBackButton) {
                    Log.i(TAG, "Since a useFloatingBackButton was set from gmc2, this value is ignored");
                } else {
                    this.useFloatingBackButton = json.optBoolean("useFloatingBackButton", this.useFloatingBackButton);
                }

                this.useControllerBar = json.optBoolean("useControllerBar", this.useControllerBar);
                // Only a nested JSON object is merged, key by key, into the existing controller
                // bar. Missing sub-keys keep their values.
                JSONObject jsonControllerBarConfiguration = json.optJSONObject("controllerBarConfiguration");
                if (jsonControllerBarConfiguration != null) {
                    this.controllerBarConfiguration.setJSONObject(jsonControllerBarConfiguration);
                }
                Log.i(TAG, "useRotation is always false.");
                this.useRotation = false;
                this.useProgressBar = json.optBoolean("useProgressBar", this.useProgressBar);
                this.useNotShowToday = json.optBoolean("useNotShowToday", this.useNotShowToday);

                this.useLocalData = json.optBoolean("useLocalData", this.useLocalData);

                // The current mode's int is the fallback, so a missing key keeps the mode. A
                // present value outside 0 to 2, such as 7, becomes NONE, not the current mode.
                int value = json.optInt("useImmersiveSticky", this.useImmersiveSticky.getValue());
                this.useImmersiveSticky = getImmersiveMode(value);
            }

            return this;
        }

        public GameGuideViewConfiguration build() {
            return new GameGuideViewConfiguration(this);
        }

        /**
         * Mirrors the enum constructor values: 0 is NONE, 1 is USE, 2 is NOT_USE, and any other
         * int, negatives included, is NONE.
         */
        private ImmersiveMode getImmersiveMode(int value) {
            ImmersiveMode mode;
            switch (value) {
                case 0:
                    mode = ImmersiveMode.NONE;
                    break;
                case 1:
                    mode = ImmersiveMode.USE;
                    break;
                case 2:
                    mode = ImmersiveMode.NOT_USE;
                    break;
                default:
                    mode = ImmersiveMode.NONE;
                    break;
            }

            return mode;
        }
    }

    /**
     * A mutable set of five button switches. The no-argument constructor turns all five on, and
     * setJSONObject merges over whatever values are current.
     */
    public static class ControllerBarConfiguration {
        private boolean useBack;
        private boolean useForward;
        private boolean useRefresh;
        private boolean useBrowser;
        private boolean useShare;

        public ControllerBarConfiguration() {
            this.useBack = true;
            this.useForward = true;
            this.useRefresh = true;
            this.useBrowser = true;
            this.useShare = true;
        }

        public ControllerBarConfiguration(boolean useBack, boolean useForward, boolean useRefresh, boolean useBrowser, boolean useShare) {
            this.useBack = useBack;
            this.useForward = useForward;
            this.useRefresh = useRefresh;
            this.useBrowser = useBrowser;
            this.useShare = useShare;
        }

        public boolean isUseBack() {
            return this.useBack;
        }

        public void setUseBack(boolean useBack) {
            this.useBack = useBack;
        }

        public boolean isUseForward() {
            return this.useForward;
        }

        public void setUseForward(boolean useForward) {
            this.useForward = useForward;
        }

        public boolean isUseRefresh() {
            return this.useRefresh;
        }

        public void setUseRefresh(boolean useRefresh) {
            this.useRefresh = useRefresh;
        }

        public boolean isUseBrowser() {
            return useBrowser;
        }

        public void setUseBrowser(boolean useBrowser) {
            this.useBrowser = useBrowser;
        }

        public boolean isUseShare() {
            return this.useShare;
        }

        public void setUseShare(boolean useShare) {
            this.useShare = useShare;
        }

        /**
         * Each absent key keeps its current value, and a null json leaves all five switches
         * unchanged.
         */
        public void setJSONObject(JSONObject json) {
            if (json != null) {
                this.useBack = json.optBoolean("useBack", this.useBack);
                this.useForward = json.optBoolean("useForward", this.useForward);
                this.useRefresh = json.optBoolean("useRefresh", this.useRefresh);
                this.useBrowser = json.optBoolean("useBrowser", this.useBrowser);
                this.useShare = json.optBoolean("useShare", this.useShare);
            }
        }

        /**
         * Writes the same five keys that setJSONObject reads. Feeding the result back restores
         * every switch.
         */
        public JSONObject toJSONObject() {
            JSONObject json = new JSONObject();

            try {
                json.put("useBack", this.useBack)
                        .put("useForward", this.useForward)
                        .put("useRefresh", this.useRefresh)
                        .put("useBrowser", this.useBrowser)
                        .put("useShare", this.useShare);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }

        @Override
        public String toString() {
            return "{"
                    + "useBack=" + this.useBack
                    + ",useForward=" + this.useForward
                    + ",useRefresh=" + this.useRefresh
                    + ",useShare=" + this.useShare
                    + "}";
        }
    }

    /**
     * Each constant's value is the int form used in JSON. The Builder's getImmersiveMode switch
     * must stay in step if constants or numbers change.
     */
    public enum ImmersiveMode {
        NONE(0), USE(1), NOT_USE(2);

        int value;

        ImmersiveMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
