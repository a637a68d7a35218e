/*
 * Persists notification details and a last-seen sequence number in two SharedPreferences files,
 * each named with the key passed to the constructor as a suffix. Each detail is stored as a JSON
 * string under its sequence number, so saving a detail with an existing sequence replaces the
 * stored one. Reads parse every stored entry back into NotificationDetails and skip entries whose
 * JSON fails to parse. Filtering by service code ignores case. Deleting by service code first
 * reads the matching details, then removes their sequence keys in one commit.
 */
package com.zalvovan.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Notification;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDataManager {

	/**
     *  Notification Details 정보를 ZalvovanS.NotificationDetails.{key} 에 sequence 별로 저장한다.
     *
     *  LastSequence 는 ZalvovanS.Notification.LastSequence.{key} 에 저장한다.
     *
     *  Key : Notification.LastSequence
     */

    private final String TAG = NotificationDataManager.class.getCanonicalName();
	
	/** @brief Notification Details */
    private SharedPreferences notificationDetailsPreferences;

    /** @brief Notification LastSequence */
    private SharedPreferences lastSequencePreferences;

    /** @brief Notification Details file name */
    private final String FILENAME_NOTIFICATION_DETAILS = "ZalvovanS.NotificationDetails";

    /** @brief Notification LastSequence file name */
    private final String FILENAME_NOTIFICATION_LAST_SEQUENCE = "ZalvovanS.Notification.LastSequence";

    /** @brief Notification LastSequence key */
    private final String LAST_SEQUENCE = "Notification.LastSequence";
	
	/**
	 * For example, key "A" opens ZalvovanS.NotificationDetails.A and
	 * ZalvovanS.Notification.LastSequence.A, so managers built with different keys keep separate
	 * data.
	 */
	public NotificationDataManager(Context context, String temp_key) {
		notificationDetailsPreferences = context.getSharedPreferences(FILENAME_NOTIFICATION_DETAILS+"."+temp_key, Context.MODE_PRIVATE);
        lastSequencePreferences = context.getSharedPreferences(FILENAME_NOTIFICATION_LAST_SEQUENCE+"."+temp_key, Context.MODE_PRIVATE);
	}

    public List<Notification.NotificationDetails> getAllNotificationDetails(){
        List<Notification.NotificationDetails> notificationDetails = new ArrayList<>();

        Map<String, ?> allEntries = notificationDetailsPreferences.getAll();

        // Entries come out in whatever order getAll's map yields them, not sorted by sequence.
        for (String key : allEntries.keySet()){
        	Object value = allEntries.get(key);


            try {
                // The cast expects String values, which is what the save methods write; a
                // JSONException skips only that entry.
                JSONObject data = new JSONObject((String)value);
                Notification.NotificationDetails notification = new Notification.NotificationDetails(data);
                notificationDetails.add(notification);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return notificationDetails;
    }

    public List<Notification.NotificationDetails> getNotificationDetails(String serviceCode){
        List<Notification.NotificationDetails> notificationDetails = new ArrayList<>();
        // A null or empty service code matches nothing and returns an empty list.
        if(TextUtils.isEmpty(serviceCode)){
            return notificationDetails;
        }

        Map<String, ?> allEntries = notificationDetailsPreferences.getAll();

        for (String key : allEntries.keySet()){
            Object value = allEntries.get(key);


            try {
                JSONObject data = new JSONObject((String)value);
                Notification.NotificationDetails notification = new Notification.NotificationDetails(data);
                String tempServiceCode = notification.serviceCode;
                if(!TextUtils.isEmpty(serviceCode)){
                    // The match ignores case, so "abc" matches a stored "ABC"; a null stored code
                    // never matches.
                    if(serviceCode.equalsIgnoreCase(tempServiceCode)){
                        notificationDetails.add(notification);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return notificationDetails;
    }

    public void saveNotificationDetails(Notification.NotificationDetails notificationDetails){
    	Log.v(TAG, "saveNotificationDetails");
        if( notificationDetails == null ) {
            return;
        }

        SharedPreferences.Editor editor = notificationDetailsPreferences.edit();
        // This JSON is what the read methods later parse back through the NotificationDetails JSON
        // constructor.
        String jsonString = notificationDetails.toJSONObject().toString();
        // The key is the sequence as a decimal string, so a later detail with the same sequence
        // overwrites the earlier one.
        editor.putString(String.valueOf(notificationDetails.sequence), jsonString);
        // commit writes synchronously and blocks the calling thread until the file is written.
        editor.commit();
    }

    public void deleteNotificationDetails(Notification.NotificationDetails notificationDetails)
    {
    	Log.v(TAG, "deleteNotificationDetails");
    	if( notificationDetails == null ) {
            return;
        }
    	
    	String key = String.valueOf(notificationDetails.sequence);
        // A missing key is skipped, so no empty edit is committed.
        if( notificationDetailsPreferences.contains(key) ) {
            SharedPreferences.Editor editor = notificationDetailsPreferences.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    public void deleteNotificationDetails(List<Notification.NotificationDetails> notificationDetailsList){
        Log.v(TAG, "deleteNotificationDetails");

        if( notificationDetailsList == null || notificationDetailsList.size() == 0 ) {
            return;
        }
        String key;
        // One editor collects every removal, so the whole list is committed at once.
        SharedPreferences.Editor editor = notificationDetailsPreferences.edit();

        for (Notification.NotificationDetails notificationDetails : notificationDetailsList) {
            key = String.valueOf(notificationDetails.sequence);
            if( notificationDetailsPreferences.contains(key) ) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    public void deleteNotificationDetails(String serviceCode){
        Log.v(TAG, "deleteNotificationDetails :" + serviceCode);
        if(TextUtils.isEmpty(serviceCode)){
            return;
        }

        // Reuses the case-insensitive filter, so every stored detail whose service code matches in
        // any case is removed.
        List<Notification.NotificationDetails> notificationDetailsList = getNotificationDetails(serviceCode);
        deleteNotificationDetails(notificationDetailsList);
    }

    public void saveNotificationDetails(List<Notification.NotificationDetails> notificationDetailsList){
    	Log.v(TAG, "saveNotificationDetails : " + notificationDetailsList);
        if( notificationDetailsList == null || notificationDetailsList.size() == 0 ) {
            return;
        }

        // All puts go into one editor with a single commit; if the list holds duplicate sequences,
        // the last one's JSON is kept.
        SharedPreferences.Editor editor = notificationDetailsPreferences.edit();
        for (Notification.NotificationDetails notificationDetails : notificationDetailsList) {
        	String jsonString = notificationDetails.toJSONObject().toString();
        	editor.putString(String.valueOf(notificationDetails.sequence), jsonString);
        }
        editor.commit();
    }

    /**
     * @param lastSeq
     * @return false if lastSeq is less than 1
     */
    public boolean saveNotificationLastSequence(long lastSeq){
        Log.v(TAG, "saveNotificationLastSequence :" + lastSeq);
    	// Zero and negative values are rejected; for example, 0 returns false and leaves the
    	// stored value unchanged.
    	if( 1L > lastSeq ) {
            return false;
        }

        SharedPreferences.Editor editor = lastSequencePreferences.edit();
        editor.putLong( LAST_SEQUENCE, lastSeq );
        editor.commit();
        return true;
    }

    public long getLastSeq() {
        // Returns 0 when nothing has been saved; since saving rejects values below 1, a 0 means no
        // sequence has been stored.
        return lastSequencePreferences.getLong(LAST_SEQUENCE, 0);
    }
}
