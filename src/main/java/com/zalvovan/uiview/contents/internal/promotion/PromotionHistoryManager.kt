/*
 * Keeps a per-player record of promotion exposures in preferences as a nested JSON tree of
 * location, then id, then seq, then an array of exposure timestamps. updateHistory first prunes
 * seqs whose end date lies more than the keep period before the exposure, using a stored
 * seq-to-end-date map merged with the current list. It then appends the new exposure and saves the
 * tree. migrateHistory converts two older id/seq layouts into this tree asynchronously, after
 * fetching all promotions to learn each seq's location. Both addHistory overloads build missing
 * tree levels on demand.
 */
package com.zalvovan.uiview.contents.internal.promotion

import com.zalvovan.Log
import com.zalvovan.cache.NetworkExtensionCache
import com.zalvovan.core.ActivityManager
import com.zalvovan.core.SessionImpl

import org.json.JSONArray
import org.json.JSONObject

internal object PromotionHistoryManager {

    internal val TAG = this::class.java.name

    /**
     * 30 days in milliseconds, 2,592,000,000. A seq whose end date is 1,000 is pruned only once
     * exposedDate exceeds 2,592,001,000.
     */
    private const val HISTORY_KEEP_PERIOD = 1000L * 60L * 60L * 24L * 30L // 30일

    /**
     * Created on first use, so the application context must be available from ActivityManager by
     * then.
     */
    internal val promotionPreference by lazy {
        PromotionPreference.with(ActivityManager.getInstance().getApplicationContext())
    }

    internal fun getPlayerId(): String {
        return SessionImpl.getInstance().getPlayerID() ?: ""
    }

    /**
     * The caller's JSONObject is changed in place and saved under the current player id.
     */
    fun updateHistory(webViewHistory: JSONObject, promotionList: List<PromotionData>, exposedDate: Long) {
        Log.d(TAG, "updateHistory")
        removeExpiredHistory(webViewHistory, promotionList, exposedDate)
        val characterId = NetworkExtensionCache.getInstance().get("NMCharacterID")
        // Maps exposureType to the id the history is keyed by: "PID" to the player id, "CID" to
        // the cached character id.
        val promotionIds = hashMapOf(
            "PID" to getPlayerId(),
            "CID" to characterId
        )
        for (data in promotionList) {
            val location = data.location.toString()
            val seq = data.seq.toString()
            val exposureType = data.exposureType
            val id = promotionIds[exposureType]
            // Promotions with any other exposure type, or whose id is null or empty, are left out
            // of the history.
            if (id.isNullOrEmpty()) {
                continue
            }
            addHistory(
                webViewHistory,
                location = location,
                id = id,
                seq = seq,
                exposedDate = exposedDate
            )
        }
        promotionPreference.setHistory(getPlayerId(), webViewHistory)
        Log.d(TAG, "webViewHistory updated : \n$webViewHistory")
    }

    // HISTORY_KEEP_PERIOD 보다 더 전에 만료된 exposuredTime, endDate 삭제
    private fun removeExpiredHistory(webViewHistory: JSONObject, promotionList: List<PromotionData>, exposedDate: Long) {
        Log.d(TAG, "removeExpiredHistory")
        // The end-date map is kept in preferences, so seqs no longer in the current list can still
        // expire.
        val webViewEndDates = promotionPreference.getEndDate(getPlayerId())
        // update holding webViewEndDates
        for ((seq, _, _, _, _, _, _, endDate) in promotionList) {
            webViewEndDates.put(seq.toString(), endDate)
        }

        val keys = webViewEndDates.keys()
        while (keys.hasNext()) {
            val seq: String = keys.next()
            val endDate = webViewEndDates.optLong(seq)
            // A seq expires only when the exposure falls more than the keep period after its end
            // date; its arrays are then removed from every location and id bucket.
            if (exposedDate > endDate + HISTORY_KEEP_PERIOD) {
                val locationKeys = webViewHistory.keys()
                while (locationKeys.hasNext()) {
                    val locationKey = locationKeys.next()
                    val idsHistory = webViewHistory.optJSONObject(locationKey)
                        ?: continue
                    val idsKeys = idsHistory.keys()
                    while (idsKeys.hasNext()) {
                        val idsKey = idsKeys.next()
                        val idHistory = idsHistory.optJSONObject(idsKey)
                            ?: continue
                        idHistory.remove(seq)
                    }
                }
                // Removing through the key iterator drops the seq from the end-date map, so the
                // copy saved below no longer holds it.
                keys.remove()
                Log.d(TAG, "removed $seq")
            }
        }
        // Both maps are persisted even when nothing expired.
        promotionPreference.setHistory(getPlayerId(), webViewHistory)
        promotionPreference.setEndDate(getPlayerId(), webViewEndDates)
        Log.d(TAG, "removeExpiredHistory complete webViewEndDates : $webViewEndDates")
        Log.d(TAG, "removeExpiredHistory complete webViewHistorys : $webViewHistory")
    }



    fun migrateHistory() {
        Log.d(TAG, "migrateHistory")
        val oldHistory1: JSONObject = promotionPreference.getOldHistory1(getPlayerId())
        val oldHistory2: JSONObject = promotionPreference.getOldHistory2(getPlayerId())
        // Returns early when both old formats are empty. Otherwise the conversion waits on a
        // request for all promotions, because the old data lacks the location the new tree is
        // keyed by.
        if (oldHistory1.length() == 0 && oldHistory2.length() == 0) {
            Log.d(TAG, "oldHistory not exist")
            return
        }
        Log.d(TAG, "oldHistory1 : $oldHistory1")
        Log.d(TAG, "oldHistory2 : $oldHistory2")
        // The history is read before the request and written back inside the callback after the
        // merge.
        val history = promotionPreference.getHistory(getPlayerId())
        PromotionNetwork.requestAllPromotion { result, serverResponse ->
            if (!result.isSuccess){
                Log.w(TAG, "!result.isSuccess")
                // On a failed request or a null parse, the old history stays in place, so a later
                // call can try again.
                return@requestAllPromotion
            }
            val promotionList = PromotionData.parseList(serverResponse ?: "")
            if (promotionList == null) {
                Log.w(TAG, "promotionList == null")
            } else {
                //seq to location 맵핑
                val seq2Location = HashMap<String, String>()
                for (data in promotionList) {
                    seq2Location[data.seq.toString()] = data.location.toString()
                }
                // merge the first old format into the second, keyed by player id
                if (oldHistory1.length() != 0) {
                    // oldHistory1 maps seqs to time arrays for the current player. Nesting it
                    // under the player id gives it oldHistory2's id-to-seq layout.
                    oldHistory2.put(getPlayerId(), oldHistory1)
                }
                // move every old id/seq history into the new location-based history
                val idTypeKeys = oldHistory2.keys()
                while (idTypeKeys.hasNext()) {
                    val idTypeKey: String = idTypeKeys.next()
                    val oldLocationHistory = oldHistory2.optJSONObject(idTypeKey)
                    val seqKeys = oldLocationHistory.keys()
                    while (seqKeys.hasNext()) {
                        val seqKey = seqKeys.next()
                        val timeArray = oldLocationHistory.optJSONArray(seqKey) ?: continue
                        // Seqs missing from the current promotion list have no location and are
                        // skipped; their old entries are still cleared by removeOldHistory below.
                        val location = seq2Location[seqKey] ?: continue
                        addHistory(history, location, idTypeKey, seqKey, timeArray)
                    }
                }
                Log.d(TAG, "history migrated : $history")
                promotionPreference.setHistory(getPlayerId(), history)
                promotionPreference.removeOldHistory(getPlayerId())
            }
        }

    }


    /**
     * Wraps a single timestamp in an array and delegates to the array overload.
     */
    private fun addHistory(webViewHistory: JSONObject, location: String, id: String, seq: String, exposedDate: Long) {
        val array = JSONArray()
        array.put(exposedDate)
        addHistory(webViewHistory, location, id, seq, array)
    }

    /**
     * Appends without filtering duplicates: an existing array [100] merged with [200, 300] becomes
     * [100, 200, 300].
     */
    private fun addHistory(webViewHistory: JSONObject, location: String, id: String, seq: String, exposedDateArray: JSONArray) {
        if (!webViewHistory.has(location)) {
            webViewHistory.put(location, JSONObject())
        }
        val current2: JSONObject = webViewHistory.optJSONObject(location)!!

        if (!current2.has(id)) {
            current2.put(id, JSONObject())
        }
        val current3 = current2.optJSONObject(id)

        if (!current3.has(seq)) {
            current3.put(seq, JSONArray())
        }
        val current4 = current3.optJSONArray(seq)!!
        for (i in 0 until exposedDateArray.length()) {
            current4.put(exposedDateArray.optLong(i))
        }
    }
}
