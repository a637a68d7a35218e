/*
 * Collects display options for a customer-support view and hands them over as a configuration
 * object with read-only getters. A Builder starts from fixed defaults and reads two values from
 * the session, for the floating back button and rotation. When the session supplies "true" or
 * "false" for either, that option is locked and later setter or JSON input for it is ignored.
 * Callers then chain setters and/or merge a JSONObject before build() copies the builder's fields
 * into a new configuration. toJSONObject writes the same keys that Builder.setJSONObject reads,
 * except useDetailTitleBar, so a serialized configuration can be fed back into a builder.
 */
package com.zalvovan.uiview;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSupportViewConfiguration {

    private boolean useTitleBar;
    private boolean useDetailTitleBar;
    private String strokeColor;
    private boolean useDim;
    private boolean useFloatingBackButton;
    private boolean useControllerBar;
    /**
     * Holds the same reference the builder held, not a copy, so changes made later through its
     * setters are visible from every configuration built from that builder.
     */
    private ControllerBarConfiguration controllerBarConfiguration;
    private boolean useRotation;
    private boolean useProgressBar;
    private boolean useNotShowToday;
    private boolean useLocalData;
    /**
     * Three-state setting rather than a boolean; NONE is the builder default.
     */
    private ImmersiveMode useImmersiveSticky;

    /**
     * Private, so instances come only from Builder.build(); the builder's gmc2 lock flags are not
     * carried over, because they matter only while the builder is being filled.
     */
    private CustomerSupportViewConfiguration(Builder builder) {
        this.useTitleBar = builder.useTitleBar;
        this.useDetailTitleBar = builder.useDetailTitleBar;
        this.useDim = builder.useDim;
        this.strokeColor = builder.strokeColor;
        this.useFloatingBackButton = builder.useFloatingBackButton;
        this.useControllerBar = builder.useControllerBar;
        this.controllerBarConfiguration = builder.controllerBarConfiguration;
        this.useRotation = builder.useRotation;
        this.useProgressBar = builder.useProgressBar;
        this.useNotShowToday = builder.useNotShowToday;
        this.useLocalData = builder.useLocalData;
        this.useImmersiveSticky = builder.useImmersiveSticky;
    }

    public boolean isUseTitleBar() {
        return useTitleBar;
    }

    /**
     * This value is not written by toJSONObject or toString, and Builder.setJSONObject does not
     * read it, so it survives only through the setter and this getter.
     */
    @Deprecated
    public boolean isUseDetailTitleBar() {
        return useDetailTitleBar;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public boolean isUseDim() {
        return useDim;
    }

    public boolean isUseFloatingBackButton() {
        return useFloatingBackButton;
    }

    public boolean isUseControllerBar() {
        return useControllerBar;
    }

    public ControllerBarConfiguration getControllerBarConfiguration() {
        return controllerBarConfiguration;
    }

    public boolean isUseRotation() {
        return useRotation;
    }

    public boolean isUseProgressBar() {
        return useProgressBar;
    }

    public boolean isUseNotShowToday() {
        return useNotShowToday;
    }

    public boolean isUseLocalData() {
        return useLocalData;
    }

    public ImmersiveMode getUseImmersiveSticky() {
        return useImmersiveSticky;
    }

    /**
     * Builds a flat object whose keys match those read by Builder.setJSONObject, with the
     * controller bar as a nested object. Both controllerBarConfiguration and useImmersiveSticky
     * are dereferenced here, so they must be non-null. The builder's defaults supply both, but its
     * setters accept any reference. On JSONException the trace is printed and the partly filled
     * object is still returned.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("useTitleBar", useTitleBar);
            jsonObj.put("strokeColor", strokeColor);
            jsonObj.put("useDim", useDim);
            jsonObj.put("useFloatingBackButton", useFloatingBackButton);
            jsonObj.put("useControllerBar", useControllerBar);
            jsonObj.put("controllerBarConfiguration", controllerBarConfiguration.toJSONObject());
            jsonObj.put("useRotation", useRotation);
            jsonObj.put("useProgressBar", useProgressBar);
            jsonObj.put("useNotShowToday", useNotShowToday);
            jsonObj.put("useLocalData", useLocalData);
            // Stored as the enum's int (0, 1 or 2) so that Builder.getImmersiveMode can turn it
            // back into the same constant when the JSON is read again.
            jsonObj.put("useImmersiveSticky", useImmersiveSticky.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj;
    }

    @Override
    public String toString() {
        return "CustomerSupportViewConfiguration={useTitleBar=" + useTitleBar
                + ",strokeColor=" + strokeColor
                + ",useDim=" + useDim
                + ",useFloatingBackButton=" + useFloatingBackButton
                + ",useControllerBar=" + useControllerBar
                + ",controllerBarConfiguration=" + controllerBarConfiguration
                + ",useRotation=" + useRotation
                + ",useProgressBar=" + useProgressBar
                + ",useNotShowToday=" + useNotShowToday
                + ",useLocalData=" + useLocalData
                + ",useImmersiveSticky=" + useImmersiveSticky
                + "}";
    }

    /**
     * Mutable set of five flags for the controller bar's buttons. The no-argument constructor
     * turns all five on, and the builder uses that as its default.
     */
    public static class ControllerBarConfiguration {
        private boolean useBack;
        private boolean useForward;
        private boolean useRefresh;

        private boolean useBrowser;

        private boolean useShare;

        public ControllerBarConfiguration() {
            useBack = true;
            useForward = true;
            useRefresh = true;
            useBrowser = true;
            useShare = true;
        }

        public ControllerBarConfiguration(boolean useBack, boolean useForward, boolean useRefresh,
                                         boolean useBrowser, boolean useShare) {
            this.useBack = useBack;
            this.useForward = useForward;
            this.useRefresh = useRefresh;
            this.useBrowser = useBrowser;
            this.useShare = useShare;
        }

        public boolean isUseBack() {
            return useBack;
        }

        public void setUseBack(boolean useBack) {
            this.useBack = useBack;
        }

        public boolean isUseForward() {
            return useForward;
        }

        public void setUseForward(boolean useForward) {
            this.useForward = useForward;
        }

        public boolean isUseRefresh() {
            return useRefresh;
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
            return useShare;
        }

        public void setUseShare(boolean useShare) {
            this.useShare = useShare;
        }

        /**
         * Merges rather than replaces: each key that is absent or not readable as a boolean keeps
         * the field's current value. For example, {"useShare":false} clears only useShare and
         * leaves the other four as they were. A null argument changes nothing.
         */
        public void setJSONObject(JSONObject jsonObject) {
            if (jsonObject != null) {
                this.useBack = jsonObject.optBoolean("useBack", this.useBack);
                this.useForward = jsonObject.optBoolean("useForward", this.useForward);
                this.useRefresh = jsonObject.optBoolean("useRefresh", this.useRefresh);
                this.useBrowser = jsonObject.optBoolean("useBrowser", this.useBrowser);
                this.useShare = jsonObject.optBoolean("useShare", this.useShare);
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
            return "{useBack=" + useBack
                    + ",useForward=" + useForward
                    + ",useRefresh=" + useRefresh
                    + ",useShare=" + useShare
                    + "}";
        }
    }


    /**
     * Each constant carries the int used in JSON. Builder.getImmersiveMode maps 0, 1 and 2 back to
     * NONE, USE and NOT_USE.
     */
    public enum ImmersiveMode {
        NONE(0), USE(1), NOT_USE(2);

        ImmersiveMode(int value) {
            this.value = value;
        }

        /**
         * Package-private and assigned only in the constructor, so each constant's number stays
         * fixed.
         */
        int value;

        public int getValue() {
            return value;
        }
    }





    /**
     * Fields mirror the configuration's, plus two gmc2 flags that record whether the session
     * locked the floating back button or rotation. A builder that has been given a
     * ControllerBarConfiguration keeps mutating that same object when setJSONObject merges into
     * it.
     */
    public static class Builder {
        private static final String TAG = Builder.class.getName();

        private boolean useTitleBar;
        private boolean useDetailTitleBar;
        private String strokeColor;
        private boolean useDim;
        private boolean useFloatingBackButton;
        /**
         * True only when the session value was "true" or "false" in any letter case. While set,
         * setUseFloatingBackButton and setJSONObject leave useFloatingBackButton untouched.
         */
        private boolean gmc2FloatingBackButton;
        private boolean useControllerBar;
        private ControllerBarConfiguration controllerBarConfiguration;
        private boolean useRotation;
        private boolean gmc2Rotation;
        private boolean useProgressBar;
        private boolean useNotShowToday;
        private boolean useLocalData;
        private ImmersiveMode useImmersiveSticky;

        /**
         * Reads the session once per builder, so the lock state is fixed when the builder is
         * created. For example, a session value of "FALSE" gives useFloatingBackButton false and
         * locks it. "yes" or an empty value gives true and leaves it changeable.
         */
        public Builder() {
            useTitleBar = true;
            useDetailTitleBar = true;
            strokeColor = "#FFCC00";
            useDim = false;

            String useFloatingBackButtonString = SessionImpl.getInstance()
                    .getUrl("customerSupportFloatingBackButton");
            // TextUtils.isEmpty covers both null and "", so a missing session value counts as no
            // override.
            if (TextUtils.isEmpty(useFloatingBackButtonString)) {
                useFloatingBackButton = true;
                gmc2FloatingBackButton = false;
            } else if (useFloatingBackButtonString.equalsIgnoreCase("true")) {
                useFloatingBackButton = true;
                gmc2FloatingBackButton = true;
            } else if (useFloatingBackButtonString.equalsIgnoreCase("false")) {
                useFloatingBackButton = false;
                gmc2FloatingBackButton = true;
            } else {
                useFloatingBackButton = true;
                gmc2FloatingBackButton = false;
            }

            useControllerBar = false;
            // A fresh instance per builder with all five buttons on. setJSONObject merges into
            // this object instead of replacing it.
            controllerBarConfiguration = new ControllerBarConfiguration();

            // Same three-way handling as the floating back button, using its own session key and
            // lock flag.
            String useRotationString = SessionImpl.getInstance().getUrl("customerSupportRotation");
            if (TextUtils.isEmpty(useRotationString)) {
                useRotation = true;
                gmc2Rotation = false;
            } else if (useRotationString.equalsIgnoreCase("true")) {
                useRotation = true;
                gmc2Rotation = true;
            } else if (useRotationString.equalsIgnoreCase("false")) {
                useRotation = false;
                gmc2Rotation = true;
            } else {
                useRotation = true;
                gmc2Rotation = false;
            }

            useProgressBar = true;
            useNotShowToday = false;
            useLocalData = false;
            useImmersiveSticky = ImmersiveMode.NONE;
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

        public Builder setStrokeColor(String strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public Builder setUseDim(boolean useDim) {
            this.useDim = useDim;
            return this;
        }

        /**
         * When locked, the argument is dropped and a message is logged, but the builder is still
         * returned so chains keep working.
         */
        public Builder setUseFloatingBackButton(boolean useFloatingBackButton) {
            if (gmc2FloatingBackButton) {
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
         * Stores the given reference as is, including null. A null here must be replaced before
         * setJSONObject receives a nested controllerBarConfiguration, or build() must not be
         * followed by toJSONObject.
         */
        public Builder setControllerBarConfiguration(ControllerBarConfiguration controllerBarConfiguration) {
            this.controllerBarConfiguration = controllerBarConfiguration;
            return this;
        }

        /**
         * Ignored with a log message when the session locked rotation, as with the floating back
         * button.
         */
        public Builder setUseRotation(boolean useRotation) {
            if (gmc2Rotation) {
                Log.i(TAG, "Since a useRotation was set from gmc2, this value is ignored");
            } else {
                this.useRotation = useRotation;
            }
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

        public Builder setUseImmersiveSticky(ImmersiveMode mode) {
            this.useImmersiveSticky = mode;
            return this;
        }

        /**
         * Each key falls back to the field's current value, so the result depends on call order.
         * With setUseDim(true) followed by JSON without "useDim", useDim stays true. With JSON
         * {"useDim":false} applied after it, the later call wins and useDim becomes false. A null
         * object leaves the builder unchanged.
         */
        public Builder setJSONObject(JSONObject jsonObject) {
            if (jsonObject != null) {
                this.useTitleBar = jsonObject.optBoolean("useTitleBar", this.useTitleBar);
                this.strokeColor = jsonObject.optString("strokeColor", this.strokeColor);
                this.useDim = jsonObject.optBoolean("useDim", this.useDim);

                // Locked values are skipped even if the key is present, so the session's choice
                // outlives JSON input.
                if (gmc2FloatingBackButton) {
                    Log.i(TAG, "Since a useFloatingBackButton was set from gmc2, this value is ignored");
                } else {
                    this.useFloatingBackButton = jsonObject.optBoolean("useFloatingBackButton",
                            this.useFloatingBackButton);
                }

                this.useControllerBar = jsonObject.optBoolean("useControllerBar", this.useControllerBar);

                // The nested object is merged into the existing controllerBarConfiguration through
                // its own setJSONObject. Buttons missing from the nested JSON keep their current
                // flags, and a missing or non-object value leaves the whole bar untouched.
                JSONObject controllerBarConfigurationJSONObject =
                        jsonObject.optJSONObject("controllerBarConfiguration");
                if (controllerBarConfigurationJSONObject != null) {
                    this.controllerBarConfiguration.setJSONObject(controllerBarConfigurationJSONObject);
                }

                if (gmc2Rotation) {
                    Log.i(TAG, "Since a useRotation was set from gmc2, this value is ignored");
                } else {
                    this.useRotation = jsonObject.optBoolean("useRotation", this.useRotation);
                }

                this.useProgressBar = jsonObject.optBoolean("useProgressBar", this.useProgressBar);
                this.useNotShowToday = jsonObject.optBoolean("useNotShowToday", useNotShowToday);
                this.useLocalData = jsonObject.optBoolean("useLocalData", useLocalData);

                // The current mode's number is the fallback, so an absent key keeps the mode. For
                // example, {"useImmersiveSticky":2} gives NOT_USE and {"useImmersiveSticky":7}
                // gives NONE.
                int mode = jsonObject.optInt("useImmersiveSticky", useImmersiveSticky.getValue());
                useImmersiveSticky = getImmersiveMode(mode);
            }
            return this;
        }

        /**
         * Can be called more than once. Each call yields a new configuration, but all of them
         * share this builder's controllerBarConfiguration instance.
         */
        public CustomerSupportViewConfiguration build() {
            return new CustomerSupportViewConfiguration(this);
        }

        /**
         * Turns a stored int back into a mode using the numbers each constant carries.
         */
        private CustomerSupportViewConfiguration.ImmersiveMode getImmersiveMode(int value) {
            CustomerSupportViewConfiguration.ImmersiveMode mode;

            switch (value) {
                case 0:
                    mode = CustomerSupportViewConfiguration.ImmersiveMode.NONE;
                    break;

                case 1:
                    mode = CustomerSupportViewConfiguration.ImmersiveMode.USE;
                    break;

                case 2:
                    mode = CustomerSupportViewConfiguration.ImmersiveMode.NOT_USE;
                    break;

                // Any number outside 0 to 2, negative ones included, falls back to NONE, the same
                // as the builder default.
                default:
                    mode = CustomerSupportViewConfiguration.ImmersiveMode.NONE;
                    break;
            }
            return mode;
        }
    }

}
