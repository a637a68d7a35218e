/*
 * Reads one boolean flag from the XML resource named nmconfiguration and exposes it through a
 * singleton. The init block runs once, on first access to the object, so the file is parsed at
 * most once. If the application context is null or the resource is missing, the flag keeps its
 * default of false for the rest of the process.
 */
package com.zalvovan.pgs

import com.zalvovan.Log
import com.zalvovan.core.ActivityManager
import com.zalvovan.core.ConfigurationImpl
import org.xmlpull.v1.XmlPullParser

object PGSConfiguration {
    /**
     * Defaults to false whenever the XML value is absent, unreadable or anything other than true.
     */
    private var useGooglePlayGames: Boolean = false

    private val TAG = "PGSConfiguration"

    init {
        initWithXml()
    }

    fun useGooglePlayGames(): Boolean {
        return this.useGooglePlayGames
    }

    // Loads settings from res/xml/nmconfiguration.xml
    private fun initWithXml() {
        val activityManager = ActivityManager.getInstance()
        val context = activityManager.applicationContext

        // The context comes from the ActivityManager singleton. If it is not yet set when this
        // object is first touched, the flag is never loaded.
        if (context != null) {
            val resId: Int =
                context.resources.getIdentifier(
                    "nmconfiguration",
                    "xml",
                    context.packageName
                )
            // getIdentifier returns 0 when no resource with that name and type exists.
            if (resId == 0) {
                Log.e(ConfigurationImpl.TAG, "res/xml/nmconfiguration.xml file is not found")
            } else {
                val xmlParser = context.resources.getXml(resId)
                loadXml(xmlParser)
            }
        } else {
            android.util.Log.e(ConfigurationImpl.TAG, "context is null")
        }
    }

    /**
     * Walks the parser events and remembers the name of the most recent start tag. Each text event
     * is then matched against that tag. If the tag appears more than once, the last value wins.
     */
    private fun loadXml(xmlParser: XmlPullParser) {
        try {
            var name: String? = null
            var event: Int = xmlParser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    name = xmlParser.name
                } else if (event == XmlPullParser.TEXT) {
                    if (name.equals("useGooglePlayGames", ignoreCase = true)) {
                        // toBoolean gives true only for "true" in any letter case. Any other text
                        // sets the flag to false.
                        useGooglePlayGames = xmlParser.text.toBoolean()
                    }
                }
                event = xmlParser.next()
            }
        } catch (e: Exception) {
            // After a parse error the flag keeps any value already assigned before the exception.
            Log.w(ConfigurationImpl.TAG, "nmconfiguration.xml file parsing fail")
                e.printStackTrace()
        }

        android.util.Log.d(TAG, "${TAG} parsing completed. useGooglePlayGames is ${useGooglePlayGames}")
    }
}
