/*
 * Holds the six geo-IP fields taken from a GC2 reply; toJsonString writes each field as a string
 * member of one JSON object, named after its property.
 */
package com.zalvovan.gc2

import org.json.JSONObject

data class Gc2GeoIp(
    val clientIp: String,
    val geoLocation: String,
    val isoCountry: String,
    val isoCity: String,
    val cityName: String,
    val countryName: String
) {
    fun toJsonString(): String {
        return JSONObject(mapOf(
            "clientIp" to clientIp,
            "geoLocation" to geoLocation,
            "isoCountry" to isoCountry,
            "isoCity" to isoCity,
            "cityName" to cityName,
            "countryName" to countryName
        )).toString()
    }
}
