/*
 * Wraps a TermsNetworkImpl so that listeners always get non-null values. When the network layer
 * passes null, the matching converter runs on an empty byte array. That gives a TermsResult with
 * resultCode Int.MIN_VALUE, an empty message and empty data. The converters parse a UTF-8 JSON
 * body. An unreadable body is treated as an empty object instead of throwing.
 */
package com.zalvovan.uiview.tos.terms

import com.zalvovan.Result
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Terms and agreement requests for the managers: TermsNetworkImpl does the work, and a missing
 * value reaches the listeners as an empty result.
 */
object TermsNetwork {
    /**
     * One instance serves every request made through this object.
     */
    private val network: ITermsNetwork = TermsNetworkImpl()

    /** resultCode when the body holds none (empty or unreadable body). */
    private const val RESULT_CODE_NONE = Int.MIN_VALUE

    /**
     * A server answer {resultCode, resultMessage, resultData}; it destructures as
     * (resultCode, resultData, json).
     */
    class TermsResult<out T>(
        val json: JSONObject,
        val resultCode: Int,
        val resultMessage: String,
        val resultData: T
    ) {
        operator fun component1(): Int = resultCode
        operator fun component2(): T = resultData
        operator fun component3(): JSONObject = json
    }

    /**
     * Body converters; an empty body gives an empty result (0 is success, -1 no terms, 30001 no
     * agreement).
     */
    object Converters {
        /**
         * A body that is valid JSON but not an object also lands here, because the JSONObject
         * constructor throws JSONException for it.
         */
        private fun parse(byteArray: ByteArray): JSONObject = try {
            JSONObject(String(byteArray, Charsets.UTF_8))
        } catch (e: JSONException) {
            JSONObject()
        }

        /**
         * optInt also reads a numeric string, so "200" gives 200. A missing or non-numeric code
         * gives Int.MIN_VALUE, and a missing message gives an empty string.
         */
        private fun <T> toResult(json: JSONObject, resultData: T): TermsResult<T> =
            TermsResult(json, json.optInt("resultCode", RESULT_CODE_NONE), json.optString("resultMessage"), resultData)

        val CONVERTER_TERMS_DATA_LIST: (ByteArray) -> TermsResult<MutableList<TermsData>> = { byteArray ->
            val json = parse(byteArray)
            val list = mutableListOf<TermsData>()
            val array = json.optJSONArray("resultData") ?: JSONArray()
            for (i in 0 until array.length()) {
                // Array entries that are not objects are skipped, so the list can be shorter than
                // the array.
                array.optJSONObject(i)?.let { list.add(TermsData(it)) }
            }
            toResult(json, list)
        }

        /**
         * A missing resultData gives a TermsData built with no arguments rather than null.
         */
        val CONVERTER_TERMS_DATA: (ByteArray) -> TermsResult<TermsData> = { byteArray ->
            val json = parse(byteArray)
            toResult(json, json.optJSONObject("resultData")?.let { TermsData(it) } ?: TermsData())
        }

        val CONVERTER_AGREEMENT_MAP: (ByteArray) -> TermsResult<MutableMap<String, Boolean>> = { byteArray ->
            val json = parse(byteArray)
            val map = mutableMapOf<String, Boolean>()
            val array = json.optJSONArray("resultData") ?: JSONArray()
            for (i in 0 until array.length()) {
                array.optJSONObject(i)?.let {
                    // A type maps to true only when its agreementFlag equals Y, ignoring case. A
                    // later entry with the same type replaces an earlier one.
                    map[it.optString("type")] = it.optString("agreementFlag").equals("Y", true)
                }
            }
            toResult(json, map)
        }
    }

    /**
     * The listener sees the list as read-only. When the network layer returns null, it gets an
     * empty list.
     */
    fun requestMultipleTerms(listener: (Result, TermsResult<List<TermsData>>) -> Unit) {
        network.requestMultipleTerms { result, terms ->
            listener(result, terms ?: Converters.CONVERTER_TERMS_DATA_LIST(ByteArray(0)))
        }
    }

    /**
     * The listener type allows a null TermsData, but this wrapper always passes one.
     */
    fun requestSingleTerms(termsCode: String, listener: (Result, TermsResult<TermsData?>) -> Unit) {
        network.requestSingleTerms(termsCode) { result, terms ->
            listener(result, terms ?: Converters.CONVERTER_TERMS_DATA(ByteArray(0)))
        }
    }

    fun requestAgreementList(listener: (Result, TermsResult<Map<String, Boolean>>) -> Unit) {
        network.requestAgreementList { result, agreement ->
            listener(result, agreement ?: Converters.CONVERTER_AGREEMENT_MAP(ByteArray(0)))
        }
    }

    fun postAgreementList(agreementMap: Map<String, Boolean>, listener: (Result, JSONObject) -> Unit) {
        // A null response reaches the listener as an empty JSONObject.
        network.postAgreementList(agreementMap) { result, response ->
            listener(result, response ?: JSONObject())
        }
    }
}
