/*
 * Holds the shared settings for customer support contents. These are the five page location codes,
 * each code's page type and extra path, and the deep-link factory. The factory reads a location
 * from the show URI and returns the matching CustomerSupport subclass.
 */
package com.zalvovan.uiview.contents

import android.app.Activity
import android.net.Uri
import com.zalvovan.uiview.internal.util.WebViewPreference
import java.util.HashMap

object CustomerSupportGlobal : Contents.Global() {

    const val LOCATION_HOME    : Int =        12001
    const val LOCATION_FAQ     : Int =        12002
    const val LOCATION_INQUIRY : Int =        12003
    const val LOCATION_GUIDE   : Int =        12004
    const val LOCATION_INQUIRY_HISTORY: Int = 12005

    private val TAG: String = CustomerSupportGlobal::class.java.name

    override val contentsCode: Int = 2

    override val contentsName: String = "customersupport"

    override val preferenceConfig: WebViewPreference.Config =
        WebViewPreference.Config("ZalvovanS.CustomerSupport")

    /**
     * The first value fills the {pageType} placeholder and the second is appended as an extra
     * path. An empty second value, as for home, FAQ and guide, adds no path.
     */
    internal val LOCATION_NAMES: HashMap<Int, Pair<String, String>> = HashMap<Int, Pair<String, String>>().apply {
        put(LOCATION_HOME,    "game"  to ""                  )
        put(LOCATION_FAQ,     "game"  to ""                  )
        put(LOCATION_INQUIRY, "game"  to "consult/consult/write")
        put(LOCATION_GUIDE,   "guide" to ""                  )
        put(LOCATION_INQUIRY_HISTORY,   "game"  to "consult/list")
    }

    override fun getContentsForShowDeepLink(activity: Activity, showPathUri: Uri): Contents? {
        val location = getLocation(showPathUri)
        when (location) {
            LOCATION_HOME     -> return CustomerSupport.Home()
            LOCATION_FAQ      -> return CustomerSupport.Faq()
            LOCATION_INQUIRY  -> return CustomerSupport.Inquiry()
            LOCATION_GUIDE    -> return CustomerSupport.Guide()
            LOCATION_INQUIRY_HISTORY    -> return CustomerSupport.InquiryHistory()
            else -> onInvalidLocation(activity, location)
        }
        return null
    }
}
