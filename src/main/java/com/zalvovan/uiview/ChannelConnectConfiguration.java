package com.zalvovan.uiview;

import android.graphics.Color;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * It can be used to set options such as user interface of the channel connect view
 */
public class ChannelConnectConfiguration {
    private boolean useTitleBar;
    private boolean useDetailTitleBar;
    private boolean useDim;
    private String strokeColor;
    private boolean useFloatingBackButton;
    private boolean useControllerBar;
    private ControllerBarConfiguration controllerBarConfiguration;
    private boolean useRotation;
    private boolean useProgressBar;
    private boolean useNotShowToday;
    private boolean useLocalData;
    private ImmersiveMode useImmersiveSticky;

    /**
     * Copies the builder's fields by value, but controllerBarConfiguration is the same mutable
     * object the builder holds, so later setters on it affect this configuration too.
     */
    private ChannelConnectConfiguration(Builder builder) {
        useTitleBar = builder.useTitleBar;
        useDetailTitleBar = builder.useDetailTitleBar;
        useDim = builder.useDim;
        strokeColor = builder.strokeColor;
        useFloatingBackButton = builder.useFloatingBackButton;
        useControllerBar = builder.useControllerBar;
        controllerBarConfiguration = builder.controllerBarConfiguration;
        useRotation = builder.useRotation;
        useProgressBar = builder.useProgressBar;
        useNotShowToday = builder.useNotShowToday;
        useLocalData = builder.useLocalData;
        useImmersiveSticky = builder.useImmersiveSticky;
    }

    /**
     * Gets whether the title bar is available.
     * @return True: Show, False: Hidden
     */
    public boolean isUseTitleBar() {
        return useTitleBar;
    }

    /**
     * Gets whether the detail title bar is available.
     * @return True: Show, False: Hidden
     */
    @Deprecated
    public boolean isUseDetailTitleBar() {
        return useDetailTitleBar;
    }

    /**
     * Gets the stroke color
     * @return the stroke color
     */
    public String getStrokeColor() {
        return strokeColor;
    }

    /**
     * Gets whether the dim will be drawn.
     * @return True: Draw, False: Don't Draw
     */
    public boolean isUseDim() {
        return useDim;
    }

    /**
     * gets whether the floating back button is allowed.
     * @return True: Allow, False: Don't allow
     */
    public boolean isUseFloatingBackButton() {
        return useFloatingBackButton;
    }

    /**
     * Gets whether the ControllerBarView can be used in the web view
     * @return True: Use, False: Don't use
     */
    public boolean isUseControllerBar() {
        return useControllerBar;
    }

    /**
     * Gets the ControllerBarView configuration.
     * @return The ControllerBarView configuration.
     */
    public ControllerBarConfiguration getControllerBarConfiguration() {
        return controllerBarConfiguration;
    }

    /**
     * Gets whether the screen is allowed to rotate.
     * @return True: Allow, False: Don't allow
     */
    public boolean isUseRotation() {
        return useRotation;
    }

    /**
     * Gets whether the progress bar is allowed.
     * @return True: Allow, False: Don't allow
     */
    public boolean isUseProgressBar() {
        return useProgressBar;
    }

    /**
     * Gets whether "Don't show today" is allowed.
     * @return True: Allow, False: Don't allow
     */
    public boolean isUseNotShowToday() {
        return useNotShowToday;
    }

    /**
     * Gets whether it uses local data.
     * @return True: Use, False: Don't use
     */
    public boolean isUseLocalData() {
        return useLocalData;
    }

    /**
     * Gets whether the NaviBar, navigation bar, is allowed or not
     * @return The NaviBar option
     */
    public ImmersiveMode getUseImmersiveSticky() {
        return useImmersiveSticky;
    }

    /**
     * useDetailTitleBar is not written, so a round trip through Builder.setJSONObject leaves it at
     * the builder's value.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("useTitleBar", useTitleBar);
            jsonObject.put("strokeColor", strokeColor);
            jsonObject.put("useDim", useDim);
            jsonObject.put("useFloatingBackButton", useFloatingBackButton);
            jsonObject.put("useControllerBar", useControllerBar);
            // Throws NullPointerException when the builder was given a null
            // ControllerBarConfiguration, since the JSONException catch does not cover it.
            jsonObject.put("controllerBarConfiguration", controllerBarConfiguration.toJSONObject());
            jsonObject.put("useRotation", useRotation);
            jsonObject.put("useProgressBar", useProgressBar);
            jsonObject.put("useNotShowToday", useNotShowToday);
            jsonObject.put("useLocalData", useLocalData);
            // Written as the enum's int so Builder.setJSONObject can read it back through
            // getImmersiveMode.
            jsonObject.put("useImmersiveSticky", useImmersiveSticky.getValue());
        } catch (JSONException e) {
            // A JSONException is only printed; the partly filled object is still returned.
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public String toString() {
        return "NoticeViewConfiguration={useTitleBar=" + useTitleBar + "," +
                "strokeColor=" + strokeColor + "," +
                "useDim=" + useDim + "," +
                "useFloatingBackButton=" + useFloatingBackButton + "," +
                "useControllerBar=" + useControllerBar + "," +
                "controllerBarConfiguration=" + controllerBarConfiguration + "," +
                "useRotation=" + useRotation + "," +
                "useProgressBar=" + useProgressBar + "," +
                "useNotShowToday=" + useNotShowToday + "," +
                "useLocalData=" + useLocalData + "," +
                "useImmersiveSticky=" + useImmersiveSticky + "}";
    }

    /**
     * It is used to set the ControllerBarView.
     */
    public static class ControllerBarConfiguration {
        private boolean useBack;
        private boolean useForward;
        private boolean useRefresh;
        private boolean useBrowser;
        private boolean useShare;

        /**
         * Constructor
         */
        public ControllerBarConfiguration() {
            this.useBack = true;
            this.useForward = true;
            this.useRefresh = true;
            this.useBrowser = true;
            this.useShare = true;
        }

        /**
         * Constructor
         * @param useBack available back button
         * @param useForward available forward button
         * @param useRefresh available refresh button
         * @param useBrowser available to use the browser buttons
         * @param useShare available sharing button
         */
        public ControllerBarConfiguration(boolean useBack, boolean useForward, boolean useRefresh, boolean useBrowser, boolean useShare) {
            this.useBack = useBack;
            this.useForward = useForward;
            this.useRefresh = useRefresh;
            this.useBrowser = useBrowser;
            this.useShare = useShare;
        }

        /**
         * Gets whether the back button is available
         * @return True: Show, False: Hidden
         */
        public boolean isUseBack() {
            return useBack;
        }

        /**
         * Sets whether to use the back button
         * @param useBack use or not
         */
        public void setUseBack(boolean useBack) {
            this.useBack = useBack;
        }

        /**
         * Gets whether the forward button is available
         * @return True: Show, False: Hidden
         */
        public boolean isUseForward() {
            return useForward;
        }

        /**
         * Sets whether to use the forward button
         * @param useForward use or not
         */
        public void setUseForward(boolean useForward) {
            this.useForward = useForward;
        }

        /**
         * Gets whether the refresh button is available
         * @return True: Show, False: Hidden
         */
        public boolean isUseRefresh() {
            return useRefresh;
        }

        /**
         * Sets whether to use the refresh button
         * @param useRefresh use or not
         */
        public void setUseRefresh(boolean useRefresh) {
            this.useRefresh = useRefresh;
        }

        /**
         * Gets whether the browser button is available
         * @return True: Show, False: Hidden
         */
        public boolean isUseBrowser() {
            return useBrowser;
        }

        /**
         * Sets whether to use the browser button
         * @param useBrowser use or not
         */
        public void setUseBrowser(boolean useBrowser) {
            this.useBrowser = useBrowser;
        }

        /**
         * Gets whether the sharing button is available
         * @return True: Show, False: Hidden
         */
        public boolean isUseShare() {
            return useShare;
        }

        /**
         * Sets whether to use the sharing button
         * @param useShare use or not
         */
        public void setUseShare(boolean useShare) {
            this.useShare = useShare;
        }

        /**
         * Missing keys keep the current values; a null argument changes nothing.
         */
        public void setJSONObject(JSONObject jsonObject) {
            if (jsonObject != null) {
                useBack = jsonObject.optBoolean("useBack", useBack);
                useForward = jsonObject.optBoolean("useForward", useForward);
                useRefresh = jsonObject.optBoolean("useRefresh", useRefresh);
                useBrowser = jsonObject.optBoolean("useBrowser", useBrowser);
                useShare = jsonObject.optBoolean("useShare", useShare);
            }
        }

        public JSONObject toJSONObject() {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("useBack", useBack);
                jsonObject.put("useForward", useForward);
                jsonObject.put("useRefresh", useRefresh);
                jsonObject.put("useBrowser", useBrowser);
                jsonObject.put("useShare", useShare);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        @Override
        public String toString() {
            // useBrowser is not included in this text.
            return "{useBack=" + useBack + "," +
                    "useForward=" + useForward + "," +
                    "useRefresh=" + useRefresh + "," +
                    "useShare=" + useShare + "}";
        }
    }

    /**
     * It is used to build the ChannelConnectConfiguration.
     */
    public static class Builder {
        private static final String TAG = Builder.class.getName();
        private boolean useTitleBar;
        private boolean useDetailTitleBar;
        private boolean useDim;
        private String strokeColor;
        private boolean useFloatingBackButton;
        private boolean useControllerBar;
        private ControllerBarConfiguration controllerBarConfiguration;
        private boolean useRotation;
        private boolean useProgressBar;
        private boolean useNotShowToday;
        private boolean useLocalData;
        private ImmersiveMode useImmersiveSticky;

        // set when the value comes from gmc2; later setters then ignore it
        private boolean gmc2TitleBar;
        private boolean gmc2Dim;
        private boolean gmc2StrokeColor;
        private boolean gmc2FloatingBackButton;
        private boolean gmc2Rotation;
        /**
         * Constructor
         */
        public Builder() {
            String value;

            // useTitleBar
            value = SessionImpl.getInstance().getUrl("channel_connect_use_gnb");
            if (TextUtils.isEmpty(value)) {
                useTitleBar = false;
                gmc2TitleBar = false;
            } else if (value.equalsIgnoreCase("true")) {
                useTitleBar = true;
                gmc2TitleBar = true;
            } else if (value.equalsIgnoreCase("false")) {
                useTitleBar = false;
                gmc2TitleBar = true;
            } else {
                useTitleBar = false;
                gmc2TitleBar = false;
            }

            // useDetailTitleBar
            useDetailTitleBar = true;

            // useDim
            value = SessionImpl.getInstance().getUrl("channel_connect_use_dim");
            if (TextUtils.isEmpty(value)) {
                useDim = true;
                gmc2Dim = false;
            } else if (value.equalsIgnoreCase("true")) {
                useDim = true;
                gmc2Dim = true;
            } else if (value.equalsIgnoreCase("false")) {
                useDim = false;
                gmc2Dim = true;
            } else {
                useDim = true;
                gmc2Dim = false;
            }

            // strokeColor
            value = SessionImpl.getInstance().getUrl("channel_connect_stroke_color");
            if (TextUtils.isEmpty(value)) {
                strokeColor = "#5d5dc8";
                gmc2StrokeColor = false;
            } else {
                try {
                    // Called only for its IllegalArgumentException; an unparsable server color
                    // falls back to the default and leaves the color overridable.
                    Color.parseColor(value);
                    strokeColor = value;
                    gmc2StrokeColor = true;
                } catch (IllegalArgumentException e) {
                    strokeColor = "#5d5dc8";
                    gmc2StrokeColor = false;
                }
            }

            // useFloatingBackButton
            value = SessionImpl.getInstance().getUrl("channel_connect_floating_back_button");
            if (TextUtils.isEmpty(value)) {
                useFloatingBackButton = false;
                gmc2FloatingBackButton = false;
            } else if (value.equalsIgnoreCase("true")) {
                useFloatingBackButton = true;
                gmc2FloatingBackButton = true;
            } else if (value.equalsIgnoreCase("false")) {
                useFloatingBackButton = false;
                gmc2FloatingBackButton = true;
            } else {
                useFloatingBackButton = false;
                gmc2FloatingBackButton = false;
            }

            // useControllerBar
            useControllerBar = false;

            // controllerBarConfiguration
            controllerBarConfiguration = new ControllerBarConfiguration();

            // useRotation
            value = SessionImpl.getInstance().getUrl("channel_connect_rotation");
            if (TextUtils.isEmpty(value)) {
                useRotation = false;
                gmc2Rotation = false;
            } else if (value.equalsIgnoreCase("true")) {
                useRotation = true;
                gmc2Rotation = true;
            } else if (value.equalsIgnoreCase("false")) {
                useRotation = false;
                gmc2Rotation = true;
            } else {
                useRotation = false;
                gmc2Rotation = false;
            }

            // useProgressBar
            useProgressBar = true;

            // useNotShowToday
            useNotShowToday = false;

            // useLocalData
            useLocalData = false;

            // useImmersiveSticky
            useImmersiveSticky = ImmersiveMode.NONE;
        }

        /**
         * Sets whether to use the title bar
         * @param useTitleBar use or not
         * @return This builder
         */
        public Builder setUseTitleBar(boolean useTitleBar) {
            if (gmc2TitleBar) {
                Log.i(TAG, "Since a useTitleBar was set from gmc2, this value is ignored");
            } else {
                this.useTitleBar = useTitleBar;
            }
            return this;
        }

        /**
         * Sets whether to use the detail title bar
         * @param useDetailTitleBar use or not
         * @return This builder
         */
        @Deprecated
        public Builder setUseDetailTitleBar(boolean useDetailTitleBar) {
            this.useDetailTitleBar = useDetailTitleBar;
            return this;
        }

        /**
         * Sets the stroke color
         * @param strokeColor the stroke color
         * @return This builder
         */
        public Builder setStrokeColor(String strokeColor) {
            if (gmc2StrokeColor) {
                Log.i(TAG, "Since a strokeColor was set from gmc2, this value is ignored");
            } else {
                try {
                    // An unparsable color leaves the previous value in place and the builder still
                    // returns normally.
                    Color.parseColor(strokeColor);
                    this.strokeColor = strokeColor;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        /**
         * Sets whether the dim will be drawn.
         * @param useDim draw or not
         * @return This builder
         */
        public Builder setUseDim(boolean useDim) {
            if (gmc2Dim) {
                Log.i(TAG, "Since a useDim was set from gmc2, this value is ignored");
            } else {
                this.useDim = useDim;
            }
            return this;
        }

        /**
         * Sets whether a floating back button is allowed to be displayed in the webview.
         * @param useFloatingBackButton allow or not
         * @return This builder
         */
        public Builder setUseFloatingBackButton(boolean useFloatingBackButton) {
            if (gmc2FloatingBackButton) {
                Log.i(TAG, "Since a useFloatingBackButton was set from gmc2, this value is ignored");
            } else {
                this.useFloatingBackButton = useFloatingBackButton;
            }
            return this;
        }

        /**
         * Sets whether the ControllerBarView can be used in the webview
         * @param useControllerBar use or not
         * @return This builder
         */
        public Builder setUseControllerBar(boolean useControllerBar) {
            this.useControllerBar = useControllerBar;
            return this;
        }

        /**
         * Sets the ControllerBarView configuration.
         * @param controllerBarConfiguration The ControllerBarView configuration.
         * @return This builder
         */
        public Builder setControllerBarConfiguration(ControllerBarConfiguration controllerBarConfiguration) {
            this.controllerBarConfiguration = controllerBarConfiguration;
            return this;
        }

        /**
         * Sets whether to allow the screen to rotate.
         * @param useRotation allow or not
         * @return This builder
         */
        public Builder setUseRotation(boolean useRotation) {
            if (gmc2Rotation) {
                Log.i(TAG, "Since a useRotation was set from gmc2, this value is ignored");
            } else {
                this.useRotation = useRotation;
            }
            return this;
        }

        /**
         * Sets whether to allow the progress bar.
         * @param useProgressBar allow or not
         * @return This builder
         */
        public Builder setUseProgressBar(boolean useProgressBar) {
            this.useProgressBar = useProgressBar;
            return this;
        }

        /**
         * Sets whether "Don't show today" is allowed.
         * @param useNotShowToday allow or not
         * @return This builder
         */
        public Builder setUseNotShowToday(boolean useNotShowToday) {
            this.useNotShowToday = useNotShowToday;
            return this;
        }

        /**
         * Sets whether to use local data.
         * @param useLocalData use or not
         * @return This builder
         */
        public Builder setUseLocalData(boolean useLocalData) {
            this.useLocalData = useLocalData;
            return this;
        }

        /**
         * Sets whether the NaviBar, navigation bar, is allowed or not
         *
         * @param useImmersiveSticky allow or not
         * @return This builder
         */
        public Builder setUseImmersiveSticky(ImmersiveMode useImmersiveSticky) {
            this.useImmersiveSticky = useImmersiveSticky;
            return this;
        }

        /**
         * Sets the configuration json.
         * @param jsonObject json data
         * @return This builder
         */
        public Builder setJSONObject(JSONObject jsonObject) {
            if (jsonObject != null) {
                // Each gmc2 flag guards its field the same way the matching setter does, so server
                // values win over JSON input regardless of call order.
                if (!gmc2TitleBar) {
                    useTitleBar = jsonObject.optBoolean("useTitleBar", useTitleBar);
                }

                // Unlike setStrokeColor, this path does not validate with Color.parseColor, so an
                // unparsable string from JSON is stored as given.
                if (!gmc2StrokeColor) {
                    strokeColor = jsonObject.optString("strokeColor", strokeColor);
                }

                if (!gmc2Dim) {
                    useDim = jsonObject.optBoolean("useDim", useDim);
                }

                if (!gmc2FloatingBackButton) {
                    useFloatingBackButton = jsonObject.optBoolean("useFloatingBackButton", useFloatingBackButton);
                }

                useControllerBar = jsonObject.optBoolean("useControllerBar", useControllerBar);
                JSONObject controllerBarJson = jsonObject.optJSONObject("controllerBarConfiguration");
                if (controllerBarJson != null) {
                    // Merges into the existing ControllerBarConfiguration object rather than
                    // replacing it, so keys absent from the nested JSON keep their current values;
                    // if setControllerBarConfiguration was given null, this dereferences null.
                    controllerBarConfiguration.setJSONObject(controllerBarJson);
                }

                if (!gmc2Rotation) {
                    useRotation = jsonObject.optBoolean("useRotation", useRotation);
                }

                useProgressBar = jsonObject.optBoolean("useProgressBar", useProgressBar);
                useNotShowToday = jsonObject.optBoolean("useNotShowToday", useNotShowToday);

                useLocalData = jsonObject.optBoolean("useLocalData", useLocalData);

                int defValue;
                // An absent key keeps the current mode; any stored number other than 1 or 2
                // becomes NONE, so an out-of-range value never throws and a round trip through
                // toJSONObject preserves the mode.
                defValue = jsonObject.optInt("useImmersiveSticky", useImmersiveSticky.getValue());
                useImmersiveSticky = getImmersiveMode(defValue);
            }

            return this;
        }

        /**
         * Makes the configuration.
         * @return The configuration.
         */
        public ChannelConnectConfiguration build() {
            return new ChannelConnectConfiguration(this);
        }

        /**
         * Maps the stored integer back to an enum; 0 and every unknown value give NONE.
         */
        private ImmersiveMode getImmersiveMode(int type) {
            ImmersiveMode immersiveMode;

            switch (type) {
                case 0:
                default:
                    immersiveMode = ImmersiveMode.NONE;
                    break;

                case 1:
                    immersiveMode = ImmersiveMode.USE;
                    break;

                case 2:
                    immersiveMode = ImmersiveMode.NOT_USE;
                    break;
            }

            return immersiveMode;
        }
    }

    /**
     * select options for showing navi bar
     *
     */
    public enum ImmersiveMode {
        NONE(0),
        USE(1),
        NOT_USE(2);

        int value;

        ImmersiveMode(int type) {
            this.value = type;
        }

        public int getValue() {
            return value;
        }
    }
}
