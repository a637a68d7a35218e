package com.zalvovan.uiview

import android.graphics.Color
import com.zalvovan.Log
import com.zalvovan.core.SessionImpl
import org.json.JSONException
import org.json.JSONObject

/**
 * WebView 사용을 위해 필요한 설정과 정의일 모아둔 class
 *
 * @property useTitleBar WebViewActivity 에 Title Bar 사용 설정
 * @property strokeColor WebViewActivity 에 Title Bar 에서 사용되는 표시 색상 설정
 * @property useDim WebViewActivity 가 Popup 형태로 보여질 때 Background Dim 사용 설정
 * @property useFloatingBackButton WebViewActivity 에 FloatingBackButton 사용 설정
 * @property useControllerBar WebViewActivity 에 WebView 뒤로가기, 앞으로가기, 새로고침 등 탐색 제어 기능 사용 설정
 * @property controllerBarConfig 위 탐색 제어 기능을 사용하는 경우, 상세 설정 정의
 * @property useProgressBar WebViewActivity 로딩 ProgressBar 표시 사용 설정
 * @property useNotShowToday WebViewActivity Popup 형태로 보여질 때 '오늘 하루 열지 않기' 기능 사용 설정
 * @property useImmersiveSticky WebViewActivity Title Bar 설정 상태와 상관 없이 Full Screen 으로 구동
 * @property extraUserAgent WebViewActivity 구동 시 원문에 추가로 붙일 User-Agent 값
 * @property userData WebViewActivity 구동 시 특정 값을 추가 정의하여 사용
 *
 */
class WebViewConfig {
    companion object {
        internal val TAG: String = WebViewConfig::class.java.name
    }

    /**
     * WebViewActivity 에 Title Bar 사용 설정
     *
     * 기본값(Default) : true
     *
     * @param useTitleBar  사용 여부
     * @return [WebViewConfig]
     */
    fun useTitleBar(useTitleBar: Boolean?): WebViewConfig {
        this.useTitleBar = useTitleBar
        return this
    }

    /**
     * GMC 2.0 의 GNB 설정 이름으로 Title Bar 사용을 설정합니다. [useTitleBar] 와 같습니다.
     */
    fun useGNB(useGNB: Boolean?): WebViewConfig = useTitleBar(useGNB)

    /**
     * WebViewActivity 에 Title Bar 에서 사용되는 표시 색상 설정
     *
     * 기본값(Default) : #FFCC00
     *
     * 이 값은 GMC 2.0 의 strokeColor 으로 변경이 가능하며, 이 경우 우선 순위는 GMC 2.0 의 strokeColor 값이 적용
     *
     * @param strokeColor  16진수 색상 코드(Ex. "#FFFFFF")
     * @return [WebViewConfig]
     */
    fun strokeColor(strokeColor: String?): WebViewConfig {
        // Both null and "" reset the color to unset, so Value falls back to DEFAULT_STROKE_COLOR.
        if (strokeColor.isNullOrEmpty()) {
            this.strokeColor = null
        } else {
            // The string is stored only if Color.parseColor accepts it. On failure the earlier
            // color is kept.
            try {
                Color.parseColor(strokeColor)
                this.strokeColor = strokeColor
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "strokeColor is incorrect : $strokeColor")
            }
        }
        return this
    }

    /**
     * WebViewActivity 가 Popup 형태로 보여질 때 Background Dim 사용 설정
     *
     * 기본값(Default) : false
     *
     * Dim 사용 시, WebViewActivity 배경이 어두워지는 효과 적용
     *
     * @param useDim  사용 여부
     * @return [WebViewConfig]
     */
    fun useDim(useDim: Boolean?): WebViewConfig {
        this.useDim = useDim
        return this
    }

    /**
     * WebViewActivity 에 FloatingBackButton 사용 설정
     *
     * 기본값(Default) : false
     *
     * @param useFloatingBackButton 사용 여부
     * @return [WebViewConfig]
     */
    fun useFloatingBackButton(useFloatingBackButton: Boolean?): WebViewConfig {
        this.useFloatingBackButton = useFloatingBackButton
        return this
    }

    /**
     * WebViewActivity 에 WebView 뒤로가기, 앞으로가기, 새로고침 등 탐색 제어 기능 사용 설정
     *
     * 기본값(Default) : false
     *
     * WebViewActivity 내부에서 간단한 탐색 컨트롤 버튼 제공
     *
     * 버튼의 역할은 [controllerBarConfig] 설정으로 조정이 가능
     *
     * @param useControllerBar 사용 여부
     * @return [WebViewConfig]
     */
    fun useControllerBar(useControllerBar: Boolean?): WebViewConfig {
        this.useControllerBar = useControllerBar
        return this
    }

    var controllerBarConfig: ControllerBarConfig? = null
        get() {
            // The stored value is kept but hidden until useControllerBar is exactly true. A null
            // or false flag yields null.
            if (useControllerBar != true) {
                return null
            }
            return field
        }
        private set

    /**
     * 사용할 탐색 제어 기능 정의
     *
     * [useControllerBar] 가 활성화되어 있지 않은 경우, 의미 없는 설정
     *
     * @param controllerBarConfig [ControllerBarConfig] 로 정의
     * @see [WebViewConfig.ControllerBarConfig]
     * @return [WebViewConfig]
     */
    fun controllerBarConfig(controllerBarConfig: ControllerBarConfig?): WebViewConfig {
        this.controllerBarConfig = controllerBarConfig
        return this
    }

    /**
     * WebViewActivity 로딩 ProgressBar 표시 사용 설정
     *
     * 기본값(Default) : true
     *
     * WebViewActivity 내부가 로딩중임을 나타내는 ProgressBar 사용 여부 설정
     *
     * @param useProgressBar 사용 여부
     * @return [WebViewConfig]
     */
    fun useProgressBar(useProgressBar: Boolean?): WebViewConfig {
        this.useProgressBar = useProgressBar
        return this
    }

    /**
     * WebViewActivity Popup 형태로 보여질 때 '오늘 하루 열지 않기' 기능 사용 설정
     *
     * @param useNotShowToday 사용 여부
     * @return [WebViewConfig]
     */
    fun useNotShowToday(useNotShowToday: Boolean?): WebViewConfig {
        this.useNotShowToday = useNotShowToday
        return this
    }

    @Deprecated("4.9.0.1")
    enum class ImmersiveMode(val value: Int) {
        NONE(0),
        USE(1),
        NOT_USE(2),
        ;

        companion object {
            /**
             * This overload takes an Int code, unlike the generated valueOf(String). null or an
             * unknown code returns null.
             */
            fun valueOf(value: Int?): ImmersiveMode? {
                return when (value) {
                    NONE.value -> NONE
                    USE.value -> USE
                    NOT_USE.value -> NOT_USE
                    else -> null
                }
            }
        }
    }

    /**
     * WebViewActivity Title Bar 설정 상태와 상관 없이 Full Screen 으로 구동 설정
     *
     * @param useImmersiveSticky 사용 여부
     * @see [ImmersiveMode]
     * @return [WebViewConfig]
     */
    @Deprecated("4.9.0.1")
    fun useImmersiveSticky(useImmersiveSticky: ImmersiveMode?): WebViewConfig {
        this.useImmersiveSticky = useImmersiveSticky
        return this
    }

    /**
     * WebViewActivity 구동 시 원문에 추가로 붙일 UserAgent 값 설정
     *
     * 2번 이상 호출할 경우, 이전 값에 새로이 끼워져 붙여짐
     *
     * @param extraUserAgent 새로 추가할 UserAgent 값
     * @return [WebViewConfig]
     */
    fun addUserAgent(extraUserAgent: String?): WebViewConfig {
        // Values are concatenated with no separator. For example, "A" then "B" gives "AB". A null
        // argument is ignored.
        if (extraUserAgent != null) {
            if (this.extraUserAgent == null) {
                this.extraUserAgent = extraUserAgent
            } else {
                this.extraUserAgent += extraUserAgent
            }
        }
        return this
    }

    /**
     * WebViewActivity 구동 시 특정 값을 추가 정의하여 WebView 에서 사용 설정
     *
     * 2번 이상 호출할 경우, 이전 값에 새로이 끼워져 붙여짐
     *
     * @param key Value 기록용 Key
     * @param value Value 값
     * @return [WebViewConfig]
     */
    fun addData(key: String, value: String): WebViewConfig {
        // An existing key is overwritten.
        userData[key] = value
        return this
    }

    /**
     * WebViewActivity 구동 시 특정 값을 추가 정의하여 WebView 에서 사용 설정
     *
     * 2번 이상 호출할 경우, 이전 값에 새로이 끼워져 붙여짐
     *
     * @param data 새로 추가할 Data 값
     * @return [WebViewConfig]
     */
    fun addData(data: HashMap<String, String>): WebViewConfig {
        for ((key, value) in data) {
            addData(key, value)
        }
        return this
    }

    var useTitleBar: Boolean? = null
        private set
    var strokeColor: String? = null
        private set
    var useDim: Boolean? = null
        private set
    var useFloatingBackButton: Boolean? = null
        private set
    var useControllerBar: Boolean? = null
        private set
    var useProgressBar: Boolean? = null
        private set
    var useNotShowToday: Boolean? = null
        private set
    @Deprecated("4.9.0.1")
    var useImmersiveSticky: ImmersiveMode? = null
        private set
    var extraUserAgent: String? = null
        private set
    val userData = hashMapOf<String, String>()

    internal constructor()

    /**
     * Merges through the JSON form, so only fields set on config are applied; its queued GMC2
     * actions are not carried over.
     */
    internal fun update(config: WebViewConfig?): WebViewConfig {
        return update(config?.toJSONObject())
    }

    /**
     * Web settings are merged before view settings. Keys that are absent or JSON null are skipped,
     * so the matching fields keep their current values.
     */
    fun update(jsonObject: JSONObject?): WebViewConfig {
        return updateWebConfig(jsonObject).updateViewConfig(jsonObject)
    }

    internal fun updateViewConfig(config: WebViewConfig?): WebViewConfig {
        return updateViewConfig(config?.toJSONObject())
    }

    internal fun updateViewConfig(jsonObject: JSONObject?): WebViewConfig {
        if (jsonObject == null) {
            return this
        }

        // A key that is present but holds the wrong type clears the field. For example,
        // "useTitleBar":"yes" gives as? Boolean == null, which resets it to unset.
        jsonObject.opt("useTitleBar")?.let {
            useTitleBar(it as? Boolean)
        }
        // A non-string value clears strokeColor. A string that fails parseColor is only logged,
        // and the previous color stays.
        jsonObject.opt("strokeColor")?.let {
            strokeColor(it as? String)
        }
        jsonObject.opt("useDim")?.let {
            useDim(it as? Boolean)
        }
        jsonObject.opt("useFloatingBackButton")?.let {
            useFloatingBackButton(it as? Boolean)
        }
        jsonObject.opt("useControllerBar")?.let {
            useControllerBar(it as? Boolean)
        }
        // Always builds a fresh ControllerBarConfig, so any earlier one is replaced rather than
        // merged. It is kept but only returned while useControllerBar is true.
        jsonObject.opt("controllerBarConfiguration")?.let {
            controllerBarConfig(ControllerBarConfig().update(it as? JSONObject))
        }
        jsonObject.opt("useProgressBar")?.let {
            useProgressBar(it as? Boolean)
        }
        jsonObject.opt("useNotShowToday")?.let {
            useNotShowToday(it as? Boolean)
        }
        // Only an Int is accepted. Any other number or type, or an int outside 0..2, maps to null
        // and clears the mode.
        jsonObject.opt("useImmersiveSticky")?.let {
            useImmersiveSticky(ImmersiveMode.valueOf(it as? Int))
        }

        return this
    }

    /**
     * controllerBarConfig, extraUserAgent and userData are not counted here.
     */
    internal fun isSetViewConfig(): Boolean {
        return useTitleBar != null || strokeColor != null || useDim != null ||
                useFloatingBackButton != null || useControllerBar != null || useProgressBar != null ||
                useNotShowToday != null || useImmersiveSticky != null
    }

    internal fun updateWebConfig(config: WebViewConfig?): WebViewConfig {
        return updateWebConfig(config?.toJSONObject())
    }

    internal fun updateWebConfig(jsonObject: JSONObject?): WebViewConfig {
        if (jsonObject == null) {
            return this
        }

        // Unlike addUserAgent, this replaces extraUserAgent instead of appending to it, and a
        // non-string value clears it.
        jsonObject.opt("extraUserAgent")?.let {
            extraUserAgent = it as? String
        }
        // Merges into userData. Existing keys are overwritten, other keys are kept, and non-string
        // values are stored as their optString text.
        jsonObject.opt("userData")?.let {
            (it as? JSONObject)?.run {
                val iterator = keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    userData.put(key, optString(key))
                }
            }
        }

        return this
    }

    internal fun isSetWebConfig(): Boolean {
        return extraUserAgent != null || userData.isNotEmpty()
    }

    /**
     * JSONObject.put with a null value stores no key. Unset fields are therefore left out, and
     * update() then leaves them untouched, so a round trip keeps them unset.
     */
    fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()

        try {
            jsonObject.put("useTitleBar", useTitleBar)
            jsonObject.put("strokeColor", strokeColor)
            jsonObject.put("useDim", useDim)
            jsonObject.put("useFloatingBackButton", useFloatingBackButton)
            jsonObject.put("useControllerBar", useControllerBar)
            // The getter returns null while useControllerBar is not true. The controller settings
            // are then left out, and copy() or update(config) loses them.
            jsonObject.put("controllerBarConfiguration", controllerBarConfig?.toJSONObject())
            jsonObject.put("useProgressBar", useProgressBar)
            jsonObject.put("useNotShowToday", useNotShowToday)
            jsonObject.put("useImmersiveSticky", useImmersiveSticky?.value)
            jsonObject.put("extraUserAgent", extraUserAgent)
            // userData is written as a nested object, and updateWebConfig reads it back key by
            // key.
            jsonObject.put("userData", JSONObject(userData as Map<*, *>))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject
    }

    override fun toString(): String {
        return toJSONObject().toString()
    }

    /**
     * The key is looked up only when setByGMC2() runs, not at this call. The lambda receives null
     * if no value exists then.
     */
    fun byGMC2(gmc2Key: String, setConfigByGmc2Value: WebViewConfig.(String?) -> Unit): WebViewConfig {
        setByGmc2RunnableList.add {
            setConfigByGmc2Value(SessionImpl.getInstance().getUrl(gmc2Key))
        }
        return this
    }

    /**
     * Unlike byGMC2, the value is read immediately. An action is queued only for "true" or "false"
     * in any letter case. Empty, missing or other text queues nothing.
     */
    fun byGMC2Boolean(gmc2Key: String, setConfigByGmc2Boolean: (WebViewConfig, Boolean) -> Unit): WebViewConfig {
        val str = SessionImpl.getInstance().getUrl(gmc2Key)
        if (!str.isNullOrEmpty()) {
            val gmc2Value = when {
                str.equals("true", true) -> true
                str.equals("false", true) -> false
                else -> null
            }

            gmc2Value?.let { value ->
                setByGmc2RunnableList.add {
                    setConfigByGmc2Boolean(this, value)
                }
            }
        }
        return this
    }

    /**
     * GMC 2.0 을 사용하여 WebView 에 표현될 Title Bar 색상 설정
     *
     * GMC 2.0 에 "strokeColor" 값이 있다면, 이 설정은 무시
     *
     * @param strokeColorKey GMC 2.0 의 key 이름
     * @return [WebViewConfig]
     *
     * @see [WebViewConfig.strokeColor]
     */
    fun byGMC2StrokeColor(strokeColorKey: String): WebViewConfig {
        // The lookup happens when the queue runs, so this color overrides any strokeColor set
        // earlier. An empty result keeps the current color.
        byGMC2(strokeColorKey) {
            if (!it.isNullOrEmpty()) {
                strokeColor(it)
                // Equality after the call means parseColor accepted the value. An invalid one
                // leaves the previous color, so nothing is logged.
                if (this.strokeColor == it) {
                    Log.i(TAG, "Since a strokeColor was set from gmc2, this value is ignored")
                }
            }
        }
        return this
    }

    /**
     * GMC 2.0 을 사용하여 WebView 에 표현될 Title Bar 색상 설정
     *
     * GMC 2.0 의 key 이름은 "strokeColor"
     *
     * GMC 2.0 에 "strokeColor" 값이 있다면, 이 설정은 무시
     *
     * @return [WebViewConfig]
     *
     * @see [WebViewConfig.strokeColor]
     */
    fun byGMC2StrokeColor(): WebViewConfig {
        return byGMC2StrokeColor("strokeColor")
    }

    /**
     * 현재 [WebViewConfig] 내용을 새로운 [WebViewConfig] 에 Clone
     *
     * @return [WebViewConfig]
     */
    fun copy(): WebViewConfig {
        // The copy goes through JSON, so queued GMC2 actions are not copied. controllerBarConfig
        // is dropped while useControllerBar is not true.
        return WebViewConfig().update(this.toJSONObject())
    }

    private val setByGmc2RunnableList = arrayListOf<Runnable>()

    /**
     * Actions run in the order they were added, so a later one overrides an earlier one on the
     * same field. The queue is then cleared, so a second call does nothing.
     */
    internal fun setByGMC2() {
        setByGmc2RunnableList.forEach {
            it.run()
        }
        setByGmc2RunnableList.clear()
    }

    /**
     * Call setByGMC2() before this if GMC2 values should be reflected. Value reads the fields as
     * they are now.
     */
    internal fun build(): Value {
        val value = Value(this)
        Log.d(TAG, value.toString())

        return value
    }

    /**
     * User Interface 용 WebViewConfig
     *
     * @property jsonString JSONStringType 으로 정의된 WebViewConfig 설정을 단순히 가지고 있는 값 (전달용)
     * @property useTitleBar WebViewActivity 에 Title Bar 사용 설정
     * @property strokeColor WebViewActivity 에 Title Bar 에서 사용되는 표시 색상 설정
     * @property useDim WebViewActivity 가 Popup 형태로 보여질 때 Background Dim 사용 설정
     * @property useFloatingBackButton WebViewActivity 에 FloatingBackButton 사용 설정
     * @property useControllerBar WebViewActivity 에 WebView 뒤로가기, 앞으로가기, 새로고침 등 탐색 제어 기능 사용 설정
     * @property useProgressBar WebViewActivity 로딩 ProgressBar 표시 사용 설정
     * @property useNotShowToday WebViewActivity Popup 형태로 보여질 때 '오늘 하루 열지 않기' 기능 사용 설정
     * @property useImmersiveSticky WebViewActivity Title Bar 설정 상태와 상관 없이 Full Screen 으로 구동
     * @property userData WebViewActivity 구동 시 특정 값을 추가 정의하여 사용
     *
     */
    class Value internal constructor(config: WebViewConfig) {
        /**
         * This is a snapshot of the config as JSON at construction. Later changes to config do not
         * alter toString().
         */
        private val jsonString: String = config.toString()

        var useTitleBar: Boolean = true
            private set
        var strokeColor: String = DEFAULT_STROKE_COLOR
            get() {
                // This is a fallback so an empty color never reaches the UI.
                if (field.isEmpty()) {
                    field = DEFAULT_STROKE_COLOR
                }
                return field
            }
            private set

        var useDim: Boolean = false
            private set
        var useFloatingBackButton: Boolean = false
            private set
        var useControllerBar: Boolean = false
            private set
        /**
         * The default applies when config.controllerBarConfig is null, which includes the case
         * where useControllerBar is not true. All buttons are then enabled.
         */
        var controllerBarConfig: ControllerBarConfig.Value = ControllerBarConfig().build()
            private set
        var useProgressBar: Boolean = true
            private set
        var useNotShowToday: Boolean = false
            private set
        var useImmersiveSticky: ImmersiveMode = ImmersiveMode.NONE
            private set
        var extraUserAgent: String? = null
            private set
        /**
         * This is the same map instance as config.userData, not a copy. Later addData calls on
         * config show up here.
         */
        val userData: HashMap<String, String> = config.userData

        /**
         * Only fields set on config override the defaults declared above.
         */
        init {
            config.useTitleBar?.let {
                useTitleBar = it
            }
            config.strokeColor?.let {
                strokeColor = it
            }
            config.useDim?.let {
                useDim = it
            }
            config.useFloatingBackButton?.let {
                useFloatingBackButton = it
            }
            config.useControllerBar?.let {
                useControllerBar = it
            }
            config.controllerBarConfig?.let {
                controllerBarConfig = it.build()
            }
            config.useProgressBar?.let {
                useProgressBar = it
            }
            config.useNotShowToday?.let {
                useNotShowToday = it
            }
            config.useImmersiveSticky?.let {
                useImmersiveSticky = it
            }
            config.extraUserAgent?.let {
                extraUserAgent = it
            }
        }

        override fun toString(): String {
            return jsonString
        }

        companion object {
            const val DEFAULT_STROKE_COLOR = "#FFCC00"
            private val TAG: String = Value::class.java.name
        }
    }

    /**
     * 탐색 제어 기능 정의용 Class
     *
     * @property useBack WebView 에서 Back(뒤로가기) Button 사용 설정
     * @property useForward WebView 에서 Forward(앞으로가기) Button 사용 설정
     * @property useRefresh WebView 에서 Refresh(새로고침) Button 사용 설정
     * @property useBrowser OS 별 기본 설정 Browser 를 사용하여 웹 페이지 구동 제공 Button 사용 설정
     * @property useShare Title Bar 의 Share 기능 사용하여 현재 접속된 url 을 공유 기능 제공 Button 사용 설정
     *
     */
    class ControllerBarConfig {
        /**
         * WebView 에서 Back(뒤로가기) Button 사용 설정
         *
         * 기본값(Default) : true
         *
         * @param enabled 사용 여부
         * @return [ControllerBarConfig]
         */
        fun useBack(enabled: Boolean?): ControllerBarConfig {
            this.useBack = enabled
            return this
        }

        /**
         * WebView 에서 Forward(앞으로가기) Button 사용 설정
         *
         * 기본값(Default) : true
         *
         * @param enabled 사용 여부
         * @return [ControllerBarConfig]
         */
        fun useForward(enabled: Boolean?): ControllerBarConfig {
            this.useForward = enabled
            return this
        }

        /**
         * WebView 에서 Refresh(새로고침) Button 사용 설정
         *
         * 기본값(Default) : true
         *
         * @param enabled 사용 여부
         * @return [ControllerBarConfig]
         */
        fun useRefresh(enabled: Boolean?): ControllerBarConfig {
            this.useRefresh = enabled
            return this
        }

        /**
         * OS 별 기본 설정 Browser 를 사용하여 웹 페이지 구동 제공 Button 사용 설정
         *
         * 기본값(Default) : true
         *
         * @param enabled 사용 여부
         * @return [ControllerBarConfig]
         */
        fun useBrowser(enabled: Boolean?): ControllerBarConfig {
            this.useBrowser = enabled
            return this
        }

        /**
         * Title Bar 의 Share 기능 사용하여 현재 접속된 url 을 공유 기능 제공 Button 사용 설정
         *
         * 기본값(Default) : true
         *
         * @param enabled 사용 여부
         * @return [ControllerBarConfig]
         */
        fun useShare(enabled: Boolean?): ControllerBarConfig {
            this.useShare = enabled
            return this
        }

        var useBack: Boolean? = null
            private set
        var useForward: Boolean? = null
            private set
        var useRefresh: Boolean? = null
            private set
        var useBrowser: Boolean? = null
            private set
        var useShare: Boolean? = null
            private set

        internal constructor()

        /**
         * This follows the same rule as WebViewConfig: missing keys are kept, and keys of the
         * wrong type clear the field.
         */
        fun update(jsonObject: JSONObject?): ControllerBarConfig {
            if (jsonObject == null) {
                return this
            }

            jsonObject.opt("useBack")?.let {
                useBack(it as? Boolean)
            }
            jsonObject.opt("useForward")?.let {
                useForward(it as? Boolean)
            }
            jsonObject.opt("useRefresh")?.let {
                useRefresh(it as? Boolean)
            }
            jsonObject.opt("useBrowser")?.let {
                useBrowser(it as? Boolean)
            }
            jsonObject.opt("useShare")?.let {
                useShare(it as? Boolean)
            }

            return this
        }

        /**
         * Null fields are left out, so copy() keeps them unset.
         */
        fun toJSONObject(): JSONObject {
            val jsonObject = JSONObject()

            try {
                jsonObject.put("useBack", useBack)
                jsonObject.put("useForward", useForward)
                jsonObject.put("useRefresh", useRefresh)
                jsonObject.put("useBrowser", useBrowser)
                jsonObject.put("useShare", useShare)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return jsonObject
        }

        /**
         * 현재 [ControllerBarConfig] 내용을 새로운 [ControllerBarConfig] 에 Clone
         *
         * @return [ControllerBarConfig]
         */
        fun copy(): ControllerBarConfig {
            return ControllerBarConfig().update(this.toJSONObject())
        }

        internal fun build(): ControllerBarConfig.Value {
            return Value(this)
        }

        override fun toString(): String {
            return toJSONObject().toString()
        }

        /**
         * [Value.controllerBarConfig] 으로 사용되는 User Interface 용 ControllerBarConfig
         *
         * @property useBack WebView 에서 Back(뒤로가기) Button 사용 설정
         * @property useForward WebView 에서 Forward(앞으로가기) Button 사용 설정
         * @property useRefresh WebView 에서 Refresh(새로고침) Button 사용 설정
         * @property useBrowser OS 별 기본 설정 Browser 를 사용하여 웹 페이지 구동 제공 Button 사용 설정
         * @property useShare Title Bar 의 Share 기능 사용하여 현재 접속된 url 을 공유 기능 제공 Button 사용 설정
         *
         * @param config ControllerBarConfig
         */
        class Value(config: WebViewConfig.ControllerBarConfig) {
            /**
             * This is a snapshot taken at construction for toString().
             */
            private val jsonString: String = config.toString()
            var useBack = true
                private set
            var useForward = true
                private set
            var useRefresh = true
                private set
            var useBrowser = true
                private set
            var useShare = true
                private set

            /**
             * An unset field keeps its default of true.
             */
            init {
                config.useBack?.let {
                    useBack = it
                }
                config.useForward?.let {
                    useForward = it
                }
                config.useRefresh?.let {
                    useRefresh = it
                }
                config.useBrowser?.let {
                    useBrowser = it
                }
                config.useShare?.let {
                    useShare = it
                }
            }

            override fun toString(): String {
                return jsonString
            }
        }
    }
}
