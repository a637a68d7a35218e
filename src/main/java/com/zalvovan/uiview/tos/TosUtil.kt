/*
 * Helpers for the terms screens. One pair hides, shows and reads a window's system bars, using
 * WindowInsetsController on API 30 and above and systemUiVisibility flags below that. The other
 * helpers convert between Calendar and "yyyy/MM/dd" strings in the default locale and compute
 * whole years of age. On a format or parse failure, the date helpers log a warning and return
 * null.
 */
package com.zalvovan.uiview.tos

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsetsController

import com.zalvovan.Log

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TosUtil {
    private const val TAG: String = "TosUtil"

    @Suppress("DEPRECATION")
    fun setImmersiveMode(window: Window?, immersiveMode: Boolean) {
        if (window == null) {
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val controller: WindowInsetsController? = window.decorView.windowInsetsController
            if (immersiveMode) {
                controller?.hide(android.view.WindowInsets.Type.statusBars())
                controller?.hide(android.view.WindowInsets.Type.navigationBars())
            } else {
                controller?.show(android.view.WindowInsets.Type.statusBars())
                controller?.show(android.view.WindowInsets.Type.navigationBars())
            }

            if (immersiveMode) {
                window.setDecorFitsSystemWindows(false)
                // With this behaviour, a swipe shows the hidden bars for a short time instead of
                // leaving them shown.
                controller?.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            if (immersiveMode) {
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            } else {
                // This clears every systemUiVisibility flag, including any that were not set by
                // this method.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            }
        }
    }

    @Suppress("DEPRECATION")
    fun isImmersiveMode(window: Window?): Boolean {
        // Returns true when the window or its decor view is null. On API 30 and above it also
        // returns true when the view has no root insets yet. Otherwise the window counts as
        // immersive unless both the status bar and the navigation bar are visible. Below API 30,
        // only the LAYOUT_FULLSCREEN flag is checked.
        window?.decorView?.let {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val insets: android.view.WindowInsets = it.rootWindowInsets ?: return true

                (insets.isVisible(android.view.WindowInsets.Type.statusBars()) &&
                        insets.isVisible(android.view.WindowInsets.Type.navigationBars()))
                    .not()
            } else {
                (it.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0
            }
        }

        return true
    }

    private const val DATE_FORMAT: String = "yyyy/MM/dd"
    /**
     * Despite its name, this method formats the calendar's time as a year/month/day string. It
     * does not parse anything.
     */
    fun parseDateString(calendar: Calendar): String? {
        return try {
            val format = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
            format.format(calendar.getTime())
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "parseDateString failed")
            null
        }
    }

    fun parseCalendar(dateString: String?): Calendar? {
        if (dateString == null) {
            return null
        }

        var calendar: Calendar? = null

        try {
            val format = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
            // SimpleDateFormat is lenient by default, so an out-of-range month such as 13 rolls
            // into the next year instead of raising ParseException.
            val date: Date? = format.parse(dateString)
            if (date != null) {
                calendar = Calendar.getInstance()
                calendar.setTime(date)
            }
        } catch (e: ParseException) {
            Log.w(TAG, "dateString : " + dateString)
        }

        return calendar
    }

    /**
     * Month and day are packed as month*100+day so they can be compared as one number. For
     * example, birth month index 5, day 20 gives 520, and today as month 5, day 10 gives 510.
     * Because 520 > 510, a year difference of 30 becomes 29. If today is the birthday, the
     * birthday counts as reached.
     */
    fun parseAge(calendar: Calendar): Int {
        val birthYear: Int = calendar.get(Calendar.YEAR)
        val birthMonth: Int = calendar.get(Calendar.MONTH)
        val birthDay: Int = calendar.get(Calendar.DAY_OF_MONTH)

        val currentCalendar: Calendar = Calendar.getInstance()
        val currentYear: Int = currentCalendar.get(Calendar.YEAR)
        val currentMonth: Int = currentCalendar.get(Calendar.MONTH)
        val currentDay: Int = currentCalendar.get(Calendar.DAY_OF_MONTH)

        var age = currentYear - birthYear
        val birthDate = birthMonth * 100 + birthDay
        val currentDate = currentMonth * 100 + currentDay

        if (birthDate > currentDate) {
            age--
        }

        return age
    }
}
