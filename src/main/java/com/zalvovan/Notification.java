/*
 * Holds the data model for received messages and a thin static facade for querying them.
 * NotificationDetails converts between a JSON object with capitalized keys and its public fields,
 * and writes the same key set back out, so a record can be parsed from its own output. The two
 * static queries delegate to the NotificationManager singleton, which supplies the new-message
 * count and the list of received messages.
 */
package com.zalvovan;

import android.text.TextUtils;

import com.zalvovan.notification.NotificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 메시지 데이터 정보
 */
public class Notification {
    /**
     * Mutable record of one message. All fields are public and can be filled one by one through
     * the empty constructor, or in one step from JSON.
     */
    public static class NotificationDetails {
        private static final String TAG = "com.zalvovan.Notification.NotificationDetails";

        /** Index */
        public long sequence;

        /** Message Type */
        public int type;

        /** Service Code */
        public String serviceCode;

        /** Key Value per game type */
        public String serviceDataKey;

        /** Start of issue date */
        public long startDate;

        /** End of issue date */
        public long endDate;

        /** Campaign Filter Information */
        public Map<String, List<String>> filter;

        /** Special Information */
        public String extraData;

        /** Whether deleted */
        public boolean deleted;

        /** Whether the message is read */
        public boolean read = false;

        public NotificationDetails() {
        }

        /**
         * Reads each field with opt getters, so a missing or mistyped key yields the getter
         * default (0, false or an empty string) rather than an exception. A null argument logs an
         * error and leaves every field at its initial value, with filter left null.
         */
        public NotificationDetails(JSONObject jsonObject) {
            if(jsonObject == null) {
                Log.e(TAG, "jsonObject is null");
                return;
            }

            sequence = jsonObject.optLong("Sequence");
            type = jsonObject.optInt("Type");
            serviceCode = jsonObject.optString("ServiceCode");
            serviceDataKey = jsonObject.optString("ServiceDataKey");
            startDate = jsonObject.optLong("StartDate");
            endDate = jsonObject.optLong("EndDate");

            // filter is only assigned when the JSON has an object under Filter; otherwise the
            // field stays null.
            JSONObject jsonFilter = jsonObject.optJSONObject("Filter");
            if(jsonFilter != null) {
                Map<String, List<String>> filterData = new HashMap<>();
                Iterator<String> iterator = jsonFilter.keys();
                while(iterator.hasNext()) {
                    String key = iterator.next();
                    JSONArray jsonArray = jsonFilter.optJSONArray(key);
                    List<String> valueList = new ArrayList<>();
                    // A key whose value is not an array is dropped entirely, while an empty array
                    // still gives a key with an empty list; for example
                    // {"a":["x",""],"b":"s","c":[]} becomes a=[x], c=[].
                    if(jsonArray != null) {
                        for(int i = 0; i < jsonArray.length(); ++i) {
                            String value = jsonArray.optString(i);
                            // Empty strings are skipped, so a list can be shorter than its source
                            // array.
                            if(!TextUtils.isEmpty(value)) {
                                valueList.add(value);
                            }
                        }
                        filterData.put(key, valueList);
                    }
                }
                this.filter = filterData;
            }
            this.extraData = jsonObject.optString("ExtraData");
            this.deleted = jsonObject.optBoolean("Deleted");
            this.read = jsonObject.optBoolean("Read");
        }

        /**
         * Writes the keys the JSON constructor reads, so the result can be parsed back. Any
         * JSONException is printed and the partly filled object is still returned.
         */
        public JSONObject toJSONObject() {
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Sequence", sequence);
                jsonObject.put("Type", type);
                jsonObject.put("ServiceCode", serviceCode);
                jsonObject.put("ServiceDataKey", serviceDataKey);
                jsonObject.put("StartDate", startDate);
                jsonObject.put("EndDate", endDate);
                jsonObject.put("Filter", filter);
                // The map put above is replaced by a JSONObject of JSONArrays built only from
                // non-empty lists, so the filter a=[x], c=[] comes out as {"a":["x"]} and key c is
                // lost on a round trip.
                if(filter != null) {
                    final JSONObject jsonFilter = new JSONObject();

                    Set<String> keys = filter.keySet();
                    for(String key : keys) {
                        List<String> list = filter.get(key);
                        if(list == null ||
                                list.size() <= 0) {
                            continue;
                        }

                        JSONArray jsonArray = new JSONArray();
                        for(String value : list) {
                            jsonArray.put(value);
                        }
                        jsonFilter.put(key, jsonArray);
                    }
                    jsonObject.put("Filter", jsonFilter);
                }
                jsonObject.put("ExtraData", extraData);
                jsonObject.put("Deleted", deleted);
                jsonObject.put("Read", read);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * Meant for logging. deleted and read are printed in quotes like strings although they are
         * booleans.
         */
        @Override
        public String toString() {
            return "NotificationDetails{" +
                    "sequence=" + sequence +
                    ", type=" + type +
                    ", serviceCode='" + serviceCode + '\'' +
                    ", serviceDataKey='" + serviceDataKey + '\'' +
                    ", startDate=" + startDate +
                    ", endDate=" + endDate +
                    ", filter=" + filter +
                    ", extraData='" + extraData + '\'' +
                    ", deleted='" + deleted + '\'' +
                    ", read='" + read + '\'' +
                    '}';
        }
    }

    private static final String TAG = Notification.class.getName();

    /**
     * 수신하지 않은 새로운 메시지 갯수를 반환한다.<br>
     * (새로운 메시지 목록상의 갯수)
     *
     * @param serviceDataKey 등록한 메시지 그룹
     * @return  새로운 메시지 개수
     */
    public static int getNewNotificationCount(String serviceDataKey) {
        // Logs the argument before delegating and the count after, so each returned value is also
        // recorded in the API log.
        String params = "Parameters\n" +
                "serviceName : " + serviceDataKey;
        Log.APICalled("void Notification.getNewNotificationCount()", params);
        Log.d(TAG, params);

        // The count comes straight from the NotificationManager singleton; nothing here caches or
        // adjusts it.
        int newNotificationCount = NotificationManager.getInstance().getNewNotificationCount(serviceDataKey);
        String result = "getNewNotificationCount : " + newNotificationCount;
        Log.d(TAG, result);
        Log.APIReturn("void Notification.getNewNotificationCount()", result);
        return newNotificationCount;
    }

    /**
     * 수신된 메시지 정보를 목록으로 반환한다.
     */
    public static List<NotificationDetails> getNotificatonDetailsList() {
        // Unlike the count query, this call is not logged, and the list is returned exactly as the
        // manager hands it back.
        return NotificationManager.getInstance().getNotificationDetailsList();
    }
}
