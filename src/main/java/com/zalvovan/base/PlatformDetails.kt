/*
 * Wraps Gc2 for key-value storage, location lookups and gateway URLs. initialize picks a default
 * gateway from the SDK type and zone, loads constants, then fetches from Gc2. If no constants were
 * held, onGet receives the fetch result. Otherwise onGet reports success at once, and onRefreshed
 * fires only when the fetch reports changed data. The gateway getters prefer stored values over
 * that default.
 */
package com.zalvovan.base

import android.content.Context
import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.gc2.Gc2
import java.util.Locale

object PlatformDetails {
  private const val REAL_GATE_WAY_URL = "https://apis.platform-one.example"
  private const val ALPHA_GATE_WAY_URL = "https://alpha-apis.platform-one.example"
  private const val DEV_GATE_WAY_URL = "https://dev-apis.platform-one.example"

  /**
   * The outer key is the lowercased SDK type text and the inner key is the lowercased zone;
   * setGateWayUrl falls back to REAL_GATE_WAY_URL on any miss.
   */
  private val GATE_WAY_URLS = mapOf(
    "default" to mapOf(
      "real" to REAL_GATE_WAY_URL,
      "dev" to DEV_GATE_WAY_URL,
      "alpha" to ALPHA_GATE_WAY_URL
    ),
    "nchina" to mapOf(
      "real" to "https://apis.platform-two.example",
      "dev" to "https://dev-apis.platform-two.example",
      "alpha" to ALPHA_GATE_WAY_URL
    )
  )

  private const val TAG = "PlatformDetails"

  /**
   * serviceCode reads the global SDK type from com.zalvovan.Configuration, not this object's
   * sdkType field, so the two can disagree.
   */
  data class Configuration(
    val gameCode: String,
    val zone: String,
    val version: String,
    val sdkType: com.zalvovan.Configuration.SDKType
  ) {
    val serviceCode: String

    init {
      val isNChina =
        com.zalvovan.Configuration.getSDKType() == com.zalvovan.Configuration.SDKType.NChina
      serviceCode = if (isNChina) "nchina4" else "netmarbles4"
    }
  }

  fun get(key: String): String? {
    return Gc2.get(key)
  }

  fun set(key: String, value: String) {
    Gc2.set(key, value)
  }

  fun getCountryCode(context: Context): String? {
    return Gc2.getCountryCode(context)
  }

  fun getCity(context: Context): String? {
    return Gc2.getCity(context)
  }

  fun getClientIP(context: Context): String? {
    return Gc2.getClientIP(context)
  }

  @Deprecated("deprecated in 4.9.0", ReplaceWith("getGatewayUrl()"))
  fun getGateWayUrl(): String? {
    return getGatewayUrl()
  }

  fun getGatewayUrl(): String {
    val gatewayUrl = Gc2.get("gatewayUrl")
    // A missing or empty stored value falls back to Gc2.defaultGatewayUrl, which initialize fills
    // through setGateWayUrl.
    return if (gatewayUrl.isNullOrEmpty()) Gc2.defaultGatewayUrl else gatewayUrl
  }

  fun getGatewayUrlAuth(): String {
    val gatewayUrlAuth = Gc2.get("gatewayUrl_auth")
    // This falls back through getGatewayUrl, so if neither key is stored the result is the default
    // gateway.
    return if (gatewayUrlAuth.isNullOrEmpty()) getGatewayUrl() else gatewayUrlAuth
  }

  // for test
  internal fun setGateWayUrlForTest(gatewayUrl: String) {
    Gc2.defaultGatewayUrl = gatewayUrl
  }

  private fun setGateWayUrl(sdkType: com.zalvovan.Configuration.SDKType, zone: String) {
    // For example, if sdkType.toString() gives "NChina" and zone is "Dev", the keys are "nchina"
    // and "dev", giving the platform-two dev URL; a zone such as "beta" gives REAL_GATE_WAY_URL.
    val url = GATE_WAY_URLS[sdkType.toString().lowercase(Locale.ENGLISH)]?.get(zone.lowercase(Locale.ENGLISH))
      ?: REAL_GATE_WAY_URL
    Gc2.defaultGatewayUrl = url
  }

  fun initialize(
    context: Context,
    configuration: Configuration,
    listener: InitializeListener
  ) {
    setGateWayUrl(configuration.sdkType, configuration.zone)
    Gc2.loadGc2(context, configuration)
    // This is checked after loadGc2, so constants it loaded count as already saved.
    if (Gc2.isGc2ConstantsEmpty()) {
      Gc2.getGc2(context, configuration) { result, _ ->
        Log.d(TAG, "[Gc2-onGet] result: $result")
        listener.onGet(result)
      }
    } else {
      Log.d(TAG, "[Gc2-onGet] Already GC2 constants saved. return success")
      listener.onGet(Result(0, "Success"))
      Gc2.getGc2(context, configuration) { result, isDataChanged ->
        Log.d(TAG, "[Gc2-onRefreshed] isDataChanged: $isDataChanged / result: $result")
        if (isDataChanged) {
          listener.onRefreshed(result)
        }
      }
    }
  }

  fun onlyLoadConstant(context: Context, configuration: Configuration) {
    // Unlike initialize, this sets no default gateway and starts no fetch.
    if (Gc2.isGc2ConstantsEmpty()) {
      Gc2.loadGc2(context, configuration)
    }
  }

  interface InitializeListener {
    fun onGet(result: Result)
    fun onRefreshed(result: Result)
  }
}
