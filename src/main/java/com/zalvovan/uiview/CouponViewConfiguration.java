package com.zalvovan.uiview;

import android.graphics.Color;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 쿠폰과 관련된 UI Configuration 파라미터를 설정하는 객체
 */
public class CouponViewConfiguration {
    /**
     * Set only through Builder; this class exposes getters only, so values are fixed after build
     * except the shared ControllerBarConfiguration.
     */
    private boolean useTitleBar;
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
     * Copies builder fields as they are; gmc2 flags are not carried over because they only control
     * builder overrides.
     */
    private CouponViewConfiguration(Builder builder) {
        useTitleBar = builder.useTitleBar;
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
     * 쿠폰에 타이틀 바 사용 여부를 반환한다.
     * @return true: 타이틀 바 사용, false: 타이틀 바 사용 안 함
     */
    public boolean isUseTitleBar() {
        return useTitleBar;
    }

    /**
     * 쿠폰의 stroke color를 반환한다.
     * @return stroke color로 사용할 값, dafault = #FFCC00
     */
    public String getStrokeColor() {
        return strokeColor;
    }

    /**
     * 쿠폰에서의 dim 처리 유무를 반환한다.
     * @return true: Dim 처리 사용, false: Dim 처리 사용 안 함
     */
    public boolean isUseDim() {
        return useDim;
    }

    /**
     * 쿠폰의 FloatingBackButton 사용유무를 반환한다.
     * @return true: FloatingBackButton을 사용, false: FloatingBackButton 사용 안 함
     */
    public boolean isUseFloatingBackButton() {
        return useFloatingBackButton;
    }

    /**
     * 쿠폰의 ControllerBar 사용유무를 반환한다.
     * @return true: ControllerBar를 사용, false: ControllerBar 사용 안 함
     */
    public boolean isUseControllerBar() {
        return useControllerBar;
    }

    /**
     * 쿠폰의 ControllerBarConfiguration 객체를 반환한다.
     * @return ControllerBarConfiguration 객체
     */
    public ControllerBarConfiguration getControllerBarConfiguration() {
        return controllerBarConfiguration;
    }

    /**
     * 쿠폰에서의 rotation 가능 유무를 반환한다. 해당 메소드는 deprecated 상태이다.
     * @return true: rotation 가능, false: rotation 가능 안 함
     * @deprecated 현재 useRotation은 false이다.
     */
    @Deprecated
    public boolean isUseRotation() {
        return useRotation;
    }

    /**
     * 쿠폰의 프로그레스바 사용 여부를 반환한다.
     * @return true: 프로그레스바 사용, false: 프로그레스바 사용 안 함
     */
    public boolean isUseProgressBar() {
        return useProgressBar;
    }

    /**
     * '오늘 하루 보지 않기' view 사용 여부를 반환한다.
     * @return true: '오늘 하루 보지 않기' view 사용, false: '오늘 하루 보지 않기' view 사용 안 함
     */
    public boolean isUseNotShowToday() {
        return useNotShowToday;
    }

    /**
     * 쿠폰의 localData 존재 유무를 반환한다.
     * @return true: localData를 사용, false: localData를 사용 안 함
     */
    public boolean isUseLocalData() {
        return useLocalData;
    }

    /**
     * 쿠폰의 Immersive Sticky mode 값을 반환한다.
     * @return ImmersiveMode 값 (NONE, USE, NOT_USE)
     */
    public ImmersiveMode getUseImmersiveSticky() {
        return useImmersiveSticky;
    }

    /**
     * 객체의 정보를 JSONObject 변환하여 반환한다.
     * @return 정보를 담은 JSONObject 객체
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("useTitleBar", useTitleBar);
            jsonObject.put("strokeColor", strokeColor);
            jsonObject.put("useDim", useDim);
            jsonObject.put("useFloatingBackButton", useFloatingBackButton);
            jsonObject.put("useControllerBar", useControllerBar);
            // Throws NullPointerException if the builder was given a null
            // ControllerBarConfiguration, since no null check is made here.
            jsonObject.put("controllerBarConfiguration", controllerBarConfiguration.toJSONObject());
            jsonObject.put("useRotation", useRotation);
            jsonObject.put("useProgressBar", useProgressBar);
            jsonObject.put("useNotShowToday", useNotShowToday);
            jsonObject.put("useLocalData", useLocalData);
            // The mode is written as its number (0, 1 or 2) so Builder.setJSONObject can read it
            // back with optInt.
            jsonObject.put("useImmersiveSticky", useImmersiveSticky.getValue());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public String toString() {
        return "CouponViewConfiguration={" +
                "useTitleBar=" + useTitleBar +
                ",strokeColor=" + strokeColor +
                ",useDim=" + useDim +
                ",useFloatingBackButton=" + useFloatingBackButton +
                ",useControllerBar=" + useControllerBar +
                ",controllerBarConfiguration=" + controllerBarConfiguration +
                ",useRotation=" + useRotation +
                ",useProgressBar=" + useProgressBar +
                ",useNotShowToday=" + useNotShowToday +
                ",useLocalData=" + useLocalData +
                ",useImmersiveSticky=" + useImmersiveSticky +
                '}';
    }

    /**
     * 쿠폰의 ControllerBar 설정을 담는 객체
     */
    public static class ControllerBarConfiguration {
        private boolean useBack;
        private boolean useForward;
        private boolean useRefresh;
        private boolean useBrowser;
        private boolean useShare;

        /**
         * 기본적으로 모든 정보가 사용인 상태로 객체를 생성하여 반환한다.
         */
        public ControllerBarConfiguration() {
            useBack = true;
            useForward = true;
            useRefresh = true;
            useBrowser = true;
            useShare = true;
        }

        /**
         * 입력된 파라미터 값으로 객체를 생성하여 반환한다..
         * @param useBack  사용 여부를 결정, 존재 유무를 말한다.
         * @param useForward  사용 여부를 결정, 존재 유무를 말한다.
         * @param useRefresh  사용 여부를 결정, 존재 유무를 말한다.
         * @param useBrowser  사용 여부를 결정, 존재 유무를 말한다.
         * @param useShare  사용 여부를 결정, 존재 유무를 말한다.
         */
        public ControllerBarConfiguration(boolean useBack, boolean useForward, boolean useRefresh, boolean useBrowser, boolean useShare) {
            this.useBack = useBack;
            this.useForward = useForward;
            this.useRefresh = useRefresh;
            this.useBrowser = useBrowser;
            this.useShare = useShare;
        }

        /**
         * 쿠폰의 ControllerBar 설정의 useBack 파라미터의 사용 여부를 반환한다.
         * @return true: 사용, false : 사용 안 함
         */
        public boolean isUseBack() {
            return useBack;
        }

        /**
         * 쿠폰의 ControllerBar 설정의 useBack 파라미터의 사용 여부를 결정하는 메서드
         * @param useBack  사용 여부를 결정, 존재 유무를 말한다.
         */
        public void setUseBack(boolean useBack) {
            this.useBack = useBack;
        }

        /**
         * 쿠폰의 ControllerBar 설정의 useForward 파라미터의 사용 여부를 반환한다.
         * @return true: 사용, false : 사용 안 함
         */
        public boolean isUseForward() {
            return useForward;
        }

        /**
         * 쿠폰의 ControllerBar 설정의 useForward 파라미터의 사용 여부를 결정하는 메서드
         * @param useForward  사용 여부를 결정, 존재 유무를 말한다.
         */
        public void setUseForward(boolean useForward) {
            this.useForward = useForward;
        }

        /**
         * 쿠폰의 ControllerBar 설정의 useRefresh 파라미터의 사용 여부를 반환한다.
         * @return true: 사용, false : 사용 안 함
         */
        public boolean isUseRefresh() {
            return useRefresh;
        }

        /**
         * 쿠폰의 ControllerBar 설정의 useRefresh 파라미터의 사용 여부를 결정하는 메서드
         * @param useRefresh  사용 여부를 결정, 존재 유무를 말한다.
         */
        public void setUseRefresh(boolean useRefresh) {
            this.useRefresh = useRefresh;
        }

        /**
         * 쿠폰의 ControllerBar 설정의 useBrowser 파라미터의 사용 여부를 반환한다.
         * @return true: 사용, false : 사용 안 함
         */
        public boolean isUseBrowser() {
            return useBrowser;
        }

        /**
         * 쿠폰의 ControllerBar 설정의 useBrowser 파라미터의 사용 여부를 결정하는 메서드
         * @param useBrowser  사용 여부를 결정, 존재 유무를 말한다.
         */
        public void setUseBrowser(boolean useBrowser) {
            this.useBrowser = useBrowser;
        }

        /**
         * 쿠폰의 ControllerBar 설정의 useShare 파라미터의 사용 여부를 반환한다.
         * @return true: 사용, false : 사용 안 함
         */
        public boolean isUseShare() {
            return useShare;
        }

        /**
         * 쿠폰의 ControllerBar 설정의 useShare 파라미터의 사용 여부를 결정하는 메서드
         * @param useShare  사용 여부를 결정, 존재 유무를 말한다.
         */
        public void setUseShare(boolean useShare) {
            this.useShare = useShare;
        }

        /**
         * A null object changes nothing; each absent key keeps the current value because the field
         * itself is the optBoolean fallback.
         */
        public void setJSONObject(JSONObject jsonObject) {
            if (null != jsonObject) {
                useBack = jsonObject.optBoolean("useBack", useBack);
                useForward = jsonObject.optBoolean("useForward", useForward);
                useRefresh = jsonObject.optBoolean("useRefresh", useRefresh);
                useBrowser = jsonObject.optBoolean("useBrowser", useBrowser);
                useShare = jsonObject.optBoolean("useShare", useShare);
            }
        }

        /**
         * 객체의 정보를 JSONObject 변환하여 반환한다.
         * @return 정보를 담은 JSONObject 객체
         */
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
            return "{" +
                    "useBack=" + useBack +
                    ",useForward=" + useForward +
                    ",useRefresh=" + useRefresh +
                    ",useBrowser=" + useBrowser +
                    ",useShare=" + useShare +
                    '}';
        }
    }

    /**
     * CouponViewConfiguration 객체를 빌드하는 빌더 객체
     */
    public static class Builder {
        /**
         * Values marked by gmc2StrokeColor and gmc2FloatingBackButton came from the session and
         * block later overrides from setters and JSON.
         */
        private static final String TAG = Builder.class.getName();
        private boolean useTitleBar;
        private boolean useDim;
        private String strokeColor;
        private boolean gmc2StrokeColor;
        private boolean useFloatingBackButton;
        private boolean gmc2FloatingBackButton;
        private boolean useControllerBar;
        private ControllerBarConfiguration controllerBarConfiguration;
        private boolean useRotation;
        private boolean useProgressBar;
        private boolean useNotShowToday;
        private boolean useLocalData;
        private ImmersiveMode useImmersiveSticky;

        /**
         * 모든 정보가 기본으로 설정된 객체를 빌드할 수 있는 빌더를 생성하여 반환한다.
         */
        public Builder() {
            useTitleBar = true;
            useDim = false;

            // A strokeColor from the session URL table takes priority: when it parses as a color
            // it is kept and gmc2StrokeColor is set, so setStrokeColor and setJSONObject ignore
            // later values. An empty or unparsable value falls back to #FFCC00 and leaves the
            // color overridable.
            String tempStrokeColor = SessionImpl.getInstance().getUrl("strokeColor");
            if (TextUtils.isEmpty(tempStrokeColor)) {
                strokeColor = "#FFCC00";
                gmc2StrokeColor = false;
            } else {
                try {
                    Color.parseColor(tempStrokeColor);
                    strokeColor = tempStrokeColor;
                    gmc2StrokeColor = true;
                } catch (IllegalArgumentException e) {
                    strokeColor = "#FFCC00";
                    gmc2StrokeColor = false;
                }
            }

            // Only "true" or "false" (any case) from the session lock the floating back button;
            // for example "TRUE" locks it on and "False" locks it off. Empty or any other text
            // gives the default true, which setters may still change.
            String tempFloatingBackButton = SessionImpl.getInstance().getUrl("couponFloatingBackButton");
            if (TextUtils.isEmpty(tempFloatingBackButton)) {
                useFloatingBackButton = true;
                gmc2FloatingBackButton = false;
            } else if (tempFloatingBackButton.equalsIgnoreCase("true")) {
                useFloatingBackButton = true;
                gmc2FloatingBackButton = true;
            } else if (tempFloatingBackButton.equalsIgnoreCase("false")) {
                useFloatingBackButton = false;
                gmc2FloatingBackButton = true;
            } else {
                useFloatingBackButton = true;
                gmc2FloatingBackButton = false;
            }
            // The ControllerBar is off by default even though its configuration enables every
            // button.
            useControllerBar = false;
            controllerBarConfiguration = new ControllerBarConfiguration();
            useRotation = false;
            useProgressBar = true;
            useNotShowToday = false;
            useLocalData = false;
            // NONE (0) is also the fallback for unknown values read from JSON.
            useImmersiveSticky = ImmersiveMode.NONE;
        }

        /**
         * useTitleBar 설정 여부를 결정하는 메서드
         * @param useTitleBar  사용 여부를 결정, 존재 유무를 말한다.
         * @return 설정 및 변경된 CouponViewConfiguration.Builder
         */
        public Builder setUseTitleBar(boolean useTitleBar) {
            this.useTitleBar = useTitleBar;
            return this;
        }

        /**
         * 쿠폰의 stroke color 값을 설정하는 메서드
         * @param strokeColor stroke color로 설정할 값
         * @return 설정 및 변경된 CouponViewConfiguration.Builder
         */
        public Builder setStrokeColor(String strokeColor) {
            // A session-supplied color always wins here, so calling this after construction has no
            // effect once gmc2StrokeColor is true.
            if (gmc2StrokeColor) {
                Log.i(TAG, "Since a strokeColor was set from gmc2, this value is ignored");
            } else {
                try {
                    // parseColor is used only as a validator; an invalid string such as "red1" is
                    // dropped and the previous color stays, so strokeColor never holds a value
                    // parseColor rejected through this path.
                    Color.parseColor(strokeColor);
                    this.strokeColor = strokeColor;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        /**
         * 쿠폰에서의 dim 처리 설정하는 메서드
         * @param useDim Dim 처리 사용 여부를 결정, 존재 유무를 말한다.
         * @return 설정 및 변경된 CouponViewConfiguration.Builder
         */
        public Builder setUseDim(boolean useDim) {
            this.useDim = useDim;
            return this;
        }

        /**
         * 쿠폰에서의 FloatingBackButton 사용 유무를 처리 설정하는 메서드
         * @param useFloatingBackButton FloatingBackButton 사용 여부를 결정, 존재 유무를 말한다.
         * @return 설정 및 변경된 CouponViewConfiguration.Builder
         */
        public Builder setUseFloatingBackButton(boolean useFloatingBackButton) {
            // A session-supplied "true"/"false" makes this setter a no-op, so the builder cannot
            // override the server value.
            if (gmc2FloatingBackButton) {
                Log.i(TAG, "Since a useFloatingBackButton was set from gmc2, this value is ignored");
            } else {
                this.useFloatingBackButton = useFloatingBackButton;
            }

            return this;
        }

        /**
         * ControllerBar 사용 유무를 처리 설정하는 메서드
         * @param useControllerBar ControllerBar 사용 여부를 결정, 존재 유무를 말한다.
         * @return 설정 및 변경된 CouponViewConfiguration.Builder
         */
        public Builder setUseControllerBar(boolean useControllerBar) {
            this.useControllerBar = useControllerBar;
            return this;
        }

        /**
         * ControllerBarConfiguration 객체를 설정하는 메서드
         * @param controllerBarConfiguration ControllerBarConfiguration 객체
         * @return 설정 및 변경된 CouponViewConfiguration.Builder
         */
        public Builder setControllerBarConfiguration(ControllerBarConfiguration controllerBarConfiguration) {
            this.controllerBarConfiguration = controllerBarConfiguration;
            return this;
        }

        /**
         * Deprecated된 useRotation 기능을 설정하는 메서드, 현재는 active되지 않는다.
         * @param useRotation rotation 사용 여부를 결정, 존재 유무를 말한다.
         * @return 설정 및 변경된 CouponViewConfiguration.Builder
         *
         * @deprecated
         * 현재 useRotation은 false이다.
         */
        @Deprecated
        public Builder setUseRotation(boolean useRotation) {
            // The argument is discarded; useRotation stays false for every builder, so built
            // objects always report false.
            Log.i(TAG, "useRotation is always false.");
            return this;
        }

        /**
         * 쿠폰의 프로그레스바 사용 유무를 처리 설정하는 메서드
         * @param useProgressBar 프로그레스바 사용 여부를 결정, 존재 유무를 말한다.
         * @return 설정 및 변경된 CouponViewConfiguration.Builder
         */
        public Builder setUseProgressBar(boolean useProgressBar) {
            this.useProgressBar = useProgressBar;
            return this;
        }

        /**
         * '오늘 하루 보지 않기' view 사용 유무를 처리 설정하는 메서드
         * @param useNotShowToday '오늘 하루 보지 않기' view 사용 여부를 결정, 존재 유무를 말한다.
         * @return 설정 및 변경된 CouponViewConfiguration.Builder
         */
        public Builder setUseNotShowToday(boolean useNotShowToday) {
            this.useNotShowToday = useNotShowToday;
            return this;
        }

        /**
         * localData 사용 여부를 처리하는 메서드
         * @param useLocalData  localData 사용의 여부를 결정, 존재 유무를 말한다.
         * @return 설정 및 변경된 CouponViewConfiguration.Builder
         */
        public Builder setUseLocalData(boolean useLocalData) {
            this.useLocalData = useLocalData;
            return this;
        }

        /**
         * 쿠폰의 Immersive Sticky mode 값을 변경하는 메서드
         * @param useImmersiveSticky ImmersiveModeValue mode 값
         * @return 설정 및 변경된 CouponViewConfiguration.Builder
         */
        public Builder setUseImmersiveSticky(ImmersiveMode useImmersiveSticky) {
            this.useImmersiveSticky = useImmersiveSticky;
            return this;
        }

        /**
         * JSONObject 정보를 이용하여 해당 객체의 항목들을 설정하는 메서드
         * @param jsonObject 정보를 담은 객체
         * @return 설정 및 변경된 CouponViewConfiguration.Builder
         */
        public Builder setJSONObject(JSONObject jsonObject) {
            // A null object leaves every field unchanged. Keys that are absent keep their current
            // value because each opt call uses the existing field as its fallback.
            if (null != jsonObject) {
                useTitleBar = jsonObject.optBoolean("useTitleBar", useTitleBar);
                // Unlike setStrokeColor, this path stores the JSON string without parseColor, so
                // an invalid color from JSON reaches the built object as is.
                if (gmc2StrokeColor) {
                    Log.i(TAG, "Since a strokeColor was set from gmc2, this value is ignored");
                } else {
                    strokeColor = jsonObject.optString("strokeColor", strokeColor);
                }

                useDim = jsonObject.optBoolean("useDim", useDim);
                if (gmc2FloatingBackButton) {
                    Log.i(TAG, "Since a useFloatingBackButton was set from gmc2, this value is ignored");
                } else {
                    useFloatingBackButton = jsonObject.optBoolean("useFloatingBackButton", useFloatingBackButton);
                }

                useControllerBar = jsonObject.optBoolean("useControllerBar", useControllerBar);

                // The nested configuration is merged into the builder's existing
                // ControllerBarConfiguration rather than replaced, so missing keys keep their
                // prior values. That instance may be one passed to setControllerBarConfiguration,
                // and it is modified in place.
                JSONObject controllerJSON = jsonObject.optJSONObject("controllerBarConfiguration");
                if (null != controllerJSON)
                    controllerBarConfiguration.setJSONObject(controllerJSON);

                Log.i(TAG, "useRotation is always false.");
                // Any useRotation key in the JSON is ignored; the value is forced to false.
                useRotation = false;
                useProgressBar = jsonObject.optBoolean("useProgressBar", useProgressBar);
                useNotShowToday = jsonObject.optBoolean("useNotShowToday", useNotShowToday);
                useLocalData = jsonObject.optBoolean("useLocalData", useLocalData);

                // The current mode's number is the fallback, so a missing key keeps the mode. An
                // unknown number such as 7 maps to NONE through getImmersiveMode rather than
                // failing.
                int value = jsonObject.optInt("useImmersiveSticky", useImmersiveSticky.getValue());
                useImmersiveSticky = getImmersiveMode(value);
            }
            return this;
        }

        /**
         * 빌더가 설정된 메서드들을 기반으로 CouponViewConfiguration 객체를 생성하여 반환한다.
         * @return 모든 정ㅂ들을 담은 CouponViewConfiguration 객체
         */
        public CouponViewConfiguration build() {
            // The built object takes references, not copies: it shares the builder's
            // ControllerBarConfiguration, so later setters on that instance also change already
            // built configurations.
            return new CouponViewConfiguration(this);
        }

        /**
         * Reverses ImmersiveMode.getValue: 0 to NONE, 1 to USE, 2 to NOT_USE; every other integer
         * becomes NONE.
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
     * 쿠폰의 useImmersiveSticky 기능 설정의 종류를 나타내는 enum class
     */
    public enum ImmersiveMode {
        NONE(0),
        USE(1),
        NOT_USE(2);

        /**
         * Numbers are part of the JSON format read by getImmersiveMode; changing them breaks round
         * trips with stored configurations.
         */
        int value;

        ImmersiveMode(int value) {
            this.value = value;
        }

        /**
         * 해당 ImmersiveMode의 value값을 반환한다.
         * @return  0, 1, 2
         */
        public int getValue() {
            return value;
        }
    }
}
