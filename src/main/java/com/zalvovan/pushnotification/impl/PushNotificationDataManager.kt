/*
 * Keeps the push kit's settings in one private SharedPreferences file. The settings are the
 * version, the auto-enable and register-called flags, the push info, the registration ID, the
 * seven-digit allow flag, the character name and three foreground display switches. Each getter
 * falls back to a fixed default. Each setter writes with apply(), which updates memory at once and
 * the disk in the background. A null context leaves prefs null, so every read returns its default
 * and every write is dropped without error.
 */
package com.zalvovan.pushnotification.impl

import android.content.Context
import android.content.SharedPreferences

/**
 * @internal
 * 푸시 설정값을 저장하는 SharedPreferences 래퍼.
 *
 * The file and the keys pushAllowFlag / pushInfo are shared with the terms-of-service flow, which
 * writes the push consent there before sign-in.
 */
internal class PushNotificationDataManager(context: Context?) {

    /**
     * This is null when the context is null; every member reaches it through ?. so that nothing
     * throws.
     */
    private val prefs: SharedPreferences? =
        context?.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE)

    /**
     * Reads as "" both when unset and when there is no prefs.
     */
    var version: String
        get() = prefs?.getString(KEY_VERSION, "") ?: ""
        set(value) {
            prefs?.edit()?.putString(KEY_VERSION, value)?.apply()
        }

    /**
     * Defaults to true, so auto-enable holds until false is stored.
     */
    fun autoEnabled(): Boolean = prefs?.getBoolean(KEY_AUTO_ENABLED, true) ?: true

    fun setAutoEnabled(enable: Boolean) {
        prefs?.edit()?.putBoolean(KEY_AUTO_ENABLED, enable)?.apply()
    }

    /**
     * Stays false until setCallRegister(true) is stored.
     */
    fun callRegister(): Boolean = prefs?.getBoolean(KEY_CALL_REGISTER, false) ?: false

    fun setCallRegister(called: Boolean) {
        prefs?.edit()?.putBoolean(KEY_CALL_REGISTER, called)?.apply()
    }

    /**
     * Null when never saved or when prefs is missing.
     */
    fun loadPushInfo(): String? = prefs?.getString(KEY_PUSH_INFO, null)

    fun savePushInfo(pushInfo: String) {
        prefs?.edit()?.putString(KEY_PUSH_INFO, pushInfo)?.apply()
    }

    fun saveRegistrationId(registrationId: String) {
        prefs?.edit()?.putString(KEY_REGISTRATION_ID, registrationId)?.apply()
    }

    /**
     * A flag is valid only with seven digits (1000000 + notice*100 + game*10 + night); a missing
     * or invalid one gives defaultFlag, the same rule the terms flow applies.
     */
    fun loadPushAllowFlag(playerID: String, defaultFlag: Int): Int {
        // -1 marks a missing key and also routes a null prefs to the default branch.
        val flag = prefs?.getInt(KEY_PUSH_ALLOW_FLAG, -1) ?: -1
        // Only the length of the decimal text is checked: 1000101 is returned, while 101 or -1
        // gives defaultFlag.
        if (flag == -1 || flag.toString().length != 7) {
            PushNotificationLogger.d("loadPushAllowFlag($playerID) : default $defaultFlag")
            return defaultFlag
        }
        return flag
    }

    /**
     * Nothing is checked on save; loadPushAllowFlag filters on read.
     */
    fun savePushAllowFlag(flag: Int) {
        prefs?.edit()?.putInt(KEY_PUSH_ALLOW_FLAG, flag)?.apply()
    }

    fun loadPushCharacterName(): String = prefs?.getString(KEY_PUSH_CHARACTER_NAME, "") ?: ""

    fun savePushCharacterName(characterName: String) {
        prefs?.edit()?.putString(KEY_PUSH_CHARACTER_NAME, characterName)?.apply()
    }

    /**
     * Each of the three foreground switches defaults to true, so foreground display stays on until
     * it is set to false.
     */
    fun enabledForegroundNoticeNotification(): Boolean = prefs?.getBoolean(KEY_FOREGROUND_NOTICE, true) ?: true

    fun setEnabledForegroundNoticeNotification(enable: Boolean) {
        prefs?.edit()?.putBoolean(KEY_FOREGROUND_NOTICE, enable)?.apply()
    }

    fun enabledForegroundGameNotification(): Boolean = prefs?.getBoolean(KEY_FOREGROUND_GAME, true) ?: true

    fun setEnabledForegroundGameNotification(enable: Boolean) {
        prefs?.edit()?.putBoolean(KEY_FOREGROUND_GAME, enable)?.apply()
    }

    fun enabledForegroundLocalNotification(): Boolean = prefs?.getBoolean(KEY_FOREGROUND_LOCAL, true) ?: true

    fun setEnabledForegroundLocalNotification(enable: Boolean) {
        prefs?.edit()?.putBoolean(KEY_FOREGROUND_LOCAL, enable)?.apply()
    }

    companion object {
        private const val SETTING_FILENAME = "marblePush.ko_Kr.real"

        private const val KEY_VERSION = "version"
        private const val KEY_AUTO_ENABLED = "autoEnabled"
        private const val KEY_CALL_REGISTER = "callRegister"
        private const val KEY_PUSH_INFO = "pushInfo"
        private const val KEY_REGISTRATION_ID = "registrationId"
        private const val KEY_PUSH_ALLOW_FLAG = "pushAllowFlag"
        private const val KEY_PUSH_CHARACTER_NAME = "pushCharacterName"
        private const val KEY_FOREGROUND_NOTICE = "foregroundNoticeNotification"
        private const val KEY_FOREGROUND_GAME = "foregroundGameNotification"
        private const val KEY_FOREGROUND_LOCAL = "foregroundLocalNotification"
    }
}
