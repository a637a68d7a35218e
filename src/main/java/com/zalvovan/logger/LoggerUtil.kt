/*
 * Helper functions for the logger: picking a locale from a context or the JVM default, building a
 * device label from build fields, naming LogLevel values in upper case, and shifting a timestamp
 * by whole days and then truncating it to midnight.
 */
package com.zalvovan.logger

import android.content.Context
import android.os.Build
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LoggerUtil {
    /**
     * 현재 Locale 구하기
     */
    fun getCurrentLocale(context: Context?): Locale {
        // With a context, the first locale of its resource configuration is used; with null, the
        // JVM default is used.
        val locale:Locale = context?.let{
            it.resources.configuration.locales[0]
        }?: run {
            Locale.getDefault()
        }
        return locale
    }

    /**
     * Device 이름 구하기
     */
    fun deviceName():String {
        val manufacturer = Build.MANUFACTURER
        var model = Build.MODEL
        // Avoids repeating the maker when the model already starts with it.
        if (model.startsWith(manufacturer)) {
            return model
        }
        return String.format("%s %s", manufacturer, model)
    }

    /**
     * LogLevel을 문자열로 변환
     */
    fun convertLogLevel(level:LogLevel):String {
        var levelStr:String
        when (level) {
            LogLevel.Error -> levelStr = "ERROR"
            LogLevel.Warning -> levelStr = "WARNING"
            LogLevel.Debug -> levelStr = "DEBUG"
            LogLevel.Verbose -> levelStr = "VERBOSE"
            LogLevel.Info -> levelStr = "INFO"
        }
        return levelStr
    }

    /**
     * 특정 날짜로부터 특정일 가감한 날짜 구하기
     */
    fun calculateDateAddingDate(context: Context, date: Long, day:Int) :Long {
        val formatter = SimpleDateFormat("yyyyMMdd", LoggerUtil.getCurrentLocale(context))
        // Adds day times 86,400,000 ms, so day = -7 moves back 604,800,000 ms.
        var finalDate = Date(date + (86400000L * day))
        // Formatting as yyyyMMdd and parsing back drops the time of day, giving midnight of that
        // date in the default time zone.
        finalDate = formatter.parse(formatter.format(finalDate)) as Date
        return finalDate.time
    }
}
