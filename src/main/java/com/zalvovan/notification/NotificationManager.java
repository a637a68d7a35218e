/*
 * Keeps a per-player local store of notifications in step with the notification service and
 * answers other kits' questions about them. After sign-in it sends a fetch request that carries
 * the last stored sequence. The matching reply, and any notices pushed later, are converted into
 * NotificationDetails, merged with stored read flags, then saved or deleted, and the highest
 * sequence seen is kept for the next fetch. Other kits use transfer messages to ask for an unread
 * count or the data keys of displayable items, or to mark keys as read. Displayable items are
 * chosen by read flag, time window and filters matched against device info. Session callbacks
 * rebuild the store whenever the player may have changed.
 */
package com.zalvovan.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Notification;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.TransferManager;
import com.zalvovan.core.nano.BasePacket;
import com.zalvovan.notification.nano.FilterValues;
import com.zalvovan.notification.nano.GetNotificationsReq;
import com.zalvovan.notification.nano.GetNotificationsRes;
import com.zalvovan.notification.nano.NotificationItem;
import com.zalvovan.notification.nano.NotificationNtf;
import com.zalvovan.notification.nano.User;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.TCPSession;
import com.zalvovan.plugin.Transfer;
import com.zalvovan.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One shared instance acts both as the TCP packet handler for service code "notification" and as
 * the transfer endpoint named by KIT_NAME.
 */
public class NotificationManager extends TCPSession implements ITCPSession, ITransfer {
    private static final String TAG = NotificationManager.class.getName();
    /**
     * Logged at construction, and compared with the stored value by isNewVersion, so a change here
     * makes onCreatedSession report the version once more.
     */
    private static final String VERSION = "1.0.0.4100";
    /**
     * Used as the sender on every transfer reply.
     */
    private final String KIT_NAME = "notification";
    private final String NOTIFICATION_COUNT = "notification/count";
    private final String NOTIFICATION_READ = "notification/read";
    private final String NOTIFICATION_SERVICE_DATA_KEY_DETAILS = "notification/serviceDataKey/details";
    /**
     * Sent back under the key "actions" when a caller asks for an action not in this list, so new
     * actions handled in the transfer onReceived switch belong here too.
     */
    private final String[] actions = new String[] {NOTIFICATION_COUNT, NOTIFICATION_READ, NOTIFICATION_SERVICE_DATA_KEY_DETAILS};
    /**
     * A filter value list that contains this value accepts any device value for its key, even one
     * the device lacks.
     */
    private final String ALL = "all";
    /**
     * Filter key checked by checkNMDisplay; it must hold "Y" and must not hold "N".
     */
    private final String NM_DISPLAY = "NMDisplay";
    private final String NM_LANGUAGE = "NMLanguage";
    /**
     * When this key has at least one value and none of them is NONE, the NMLanguage filter is not
     * enforced.
     */
    private final String NM_DEFAULT_LANGUAGE = "NMDefaultLanguage";
    /**
     * Chinese codes keep their region part; other language codes are cut to the text before the
     * first underscore.
     */
    private final String ZH_CN = "zh_CN";
    private final String ZH_TW = "zh_TW";
    private final String UNDER_LINE = "_";
    private final String NONE = "NONE";

    /**
     * Bundle key that holds the list of data keys, both in read requests and in the details reply.
     */
    private final String SERVICE_DATA_KEYS = "serviceDataKeys";

    /**
     * Bound to the player id read when initNotificationManager last ran, and replaced on every
     * later call, so nothing should keep a reference to an old instance.
     */
    private NotificationDataManager notificationDataManager;

    /**
     * Source of request sequences; the first value handed out is 1.
     */
    private AtomicLong atomicLong = new AtomicLong();

    /**
     * Holder idiom: the instance is built the first time this is called, and the JVM's class
     * initialization makes that thread-safe without locking.
     */
    public static NotificationManager getInstance() {
        return NotificationManagerHolder.instance;
    }

    private static class NotificationManagerHolder {
        static final NotificationManager instance = new NotificationManager();
    }

    /**
     * Builds the store with whatever player id the session holds right now, which may be before
     * sign-in; the session callbacks below rebuild it later.
     */
    private NotificationManager() {
        initNotificationManager();
        android.util.Log.i(TAG, "[Plug-in Version] Notification : " + VERSION);
    }

    @Override
    public String getServiceCode() {
        return "notification";
    }

    /**
     * Reads the current player id and application context and replaces the store. It runs from the
     * constructor, after sign-in, on session initialization, and on session updates with error
     * code 3 or 4.
     */
    private void initNotificationManager() {
        String playerID = SessionImpl.getInstance().getPlayerID();

        Context applicationContext = ActivityManager.getInstance().getApplicationContext();
        notificationDataManager = new NotificationDataManager(applicationContext, playerID);
    }

    @Override
    public void onSessionSignInCompleted() {
        // The rebuild must come first so the fetch reads the last sequence of the player who just
        // signed in.
        initNotificationManager();
        getNotificationReq();
    }

    /**
     * Serializes into an array sized exactly to the message. If writeTo throws, the exception is
     * only printed and the buffer is still returned.
     */
    private byte[] convert(MessageNano message) {
        byte[] buffer = new byte[message.getSerializedSize()];
        CodedOutputByteBufferNano coded = CodedOutputByteBufferNano.newInstance(buffer);
        try {
            message.writeTo(coded);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer;
    }

    /**
     * Thread-safe increment: each call returns one more than the previous call (1, 2, 3, ...).
     */
    private long getSequence() {
        return atomicLong.incrementAndGet();
    }

    /**
     * Sequence of the most recent fetch request. A reply with msgType 2 is handled only if its
     * sequence equals this value, so replies to earlier requests are dropped.
     */
    private long getNotification;

    /**
     * Builds and sends one fetch request and records its sequence. The reply arrives later through
     * onReceived(BasePacket).
     */
    private void getNotificationReq() {
        getNotification = getSequence();
        Log.v(TAG, "getNotificationReq : " + getNotification);

        User user = new User();
        user.pid = SessionImpl.getInstance().getPlayerID();
        user.gameCode = Configuration.getGameCode();

        // Highest sequence recorded by saveNotification for this player's store, or whatever the
        // store returns before anything was saved.
        long lastSeq = notificationDataManager.getLastSeq();
        Log.v(TAG, "lastSequence : " + lastSeq);

        GetNotificationsReq getNotificationReq = new GetNotificationsReq();
        getNotificationReq.sequence = lastSeq;
        getNotificationReq.user = user;

        BasePacket basePacket = new BasePacket();
        basePacket.serviceCode = "notification";
        // Requests use msgType 1; onReceived handles their replies as msgType 2 with the same
        // packet sequence.
        basePacket.msgType = 1;
        basePacket.payload = convert(getNotificationReq);
        basePacket.sequence = getNotification;

        // The send result is only logged; a failed send is not retried here.
        boolean send = send(basePacket);
        Log.v(TAG, "isSend : " + send);
    }

    /**
     * Turns the wire filter into key to value-list form. A null map gives an empty map, and
     * entries whose FilterValues or values array is null are left out. Arrays.asList returns a
     * fixed-size list backed by the array, so later normalization replaces the list with put and
     * does not add to it.
     */
    private Map<String, List<String>> convert(Map<String, FilterValues> filter) {
        Map<String, List<String>> returnFilter = new HashMap<String, List<String>>();
        if (filter == null) {
            return returnFilter;
        }

        final Set<String> keys = filter.keySet();
        for (String key : keys) {
            FilterValues filterValues = filter.get(key);
            if (filterValues == null) {
                continue;
            }

            String[] filterValuesArray = filterValues.values;
            if (filterValuesArray == null) {
                continue;
            }
            returnFilter.put(key, Arrays.asList(filterValuesArray));
        }

        return returnFilter;
    }

    /**
     * Copies a wire item field by field; a null item gives null, and saveNotification skips null
     * results.
     */
    private Notification.NotificationDetails convert(NotificationItem notification) {
        if (notification == null) {
            return null;
        }

        Notification.NotificationDetails notificationDetails = new Notification.NotificationDetails();
        notificationDetails.sequence = notification.sequence;
        notificationDetails.startDate = notification.startDate;
        notificationDetails.endDate = notification.endDate;
        notificationDetails.type = notification.type;
        notificationDetails.serviceCode = notification.serviceCode;
        notificationDetails.serviceDataKey = notification.serviceDataKey;
        notificationDetails.filter = convert(notification.filter);
        notificationDetails.extraData = notification.extraData;
        notificationDetails.deleted = notification.deleted;
        // Every incoming item starts unread; checkInvalidNotificationDetails then copies the read
        // flag from a stored item with the same service code and data key.
        notificationDetails.read = false;

        return notificationDetails;
    }


    /**
     * For each deleted item with a non-empty service code and data key, finds the first stored
     * item that matches both, ignoring case, and deletes all matches in one call. Items with an
     * empty code or key never match. If nothing is stored, it returns without deleting.
     */
    private void deleteNotification(List<Notification.NotificationDetails> deletedList) {
        Log.v(TAG, "deleteNotification");
        if (deletedList == null || deletedList.size() == 0) {
            return;
        }

        List<Notification.NotificationDetails> deleteList = new ArrayList<Notification.NotificationDetails>();
        List<Notification.NotificationDetails> notificationDetailsList = notificationDataManager.getAllNotificationDetails();
        if (notificationDetailsList == null || notificationDetailsList.size() == 0) {
            return;
        }

        for (Notification.NotificationDetails deletedNotificationDetails : deletedList) {
            String deletedServiceCode = deletedNotificationDetails.serviceCode;
            String deletedServiceDataKey = deletedNotificationDetails.serviceDataKey;

            if (TextUtils.isEmpty(deletedServiceCode) || TextUtils.isEmpty(deletedServiceDataKey)) {
                continue;
            }

            for (Notification.NotificationDetails notificationDetails : notificationDetailsList) {
                String serviceCode = notificationDetails.serviceCode;
                String serviceDataKey = notificationDetails.serviceDataKey;
                if (TextUtils.isEmpty(serviceCode) || TextUtils.isEmpty(serviceDataKey)) {
                    continue;
                }

                if (deletedServiceCode.equalsIgnoreCase(serviceCode) && deletedServiceDataKey.equalsIgnoreCase(serviceDataKey)) {
                    Log.v(TAG, "deleteNotification found : " + notificationDetails);
                    deleteList.add(notificationDetails);
                    // Only the first stored match per deleted item is collected; further stored
                    // items with the same pair stay.
                    break;
                }
            }
        }

        notificationDataManager.deleteNotificationDetails(deleteList);
    }

    /**
     * Splits a batch into live and deleted items and tracks the highest sequence. Example:
     * sequences 5 (live), 9 (deleted), 7 (live) save two items, delete the stored match for 9, and
     * record 9 as the last sequence.
     */
    private void saveNotification(NotificationItem[] notifications) {
        if (notifications == null || notifications.length == 0) {
            Log.v(TAG, "notification is null or empty");
            return;
        }

        Log.v(TAG, "notifications.length : " + notifications.length);
        List<Notification.NotificationDetails> notificationDetailsList = new ArrayList<Notification.NotificationDetails>();
        List<Notification.NotificationDetails> notificationDetailsDeletedList = new ArrayList<Notification.NotificationDetails>();
        // Starting at 0 means the stored last sequence changes only when some item has a positive
        // sequence.
        long lastSequence = 0;
        for (NotificationItem notification : notifications) {
            Notification.NotificationDetails notificationDetails = convert(notification);
            if (notificationDetails == null) {
                continue;
            }

            if (lastSequence < notificationDetails.sequence) {
                lastSequence = notificationDetails.sequence;
            }

            if (notificationDetails.deleted) {
                notificationDetailsDeletedList.add(notificationDetails);
            } else {
                notificationDetailsList.add(notificationDetails);
            }
        }

        int listSize = notificationDetailsList.size();
        int listDeletedSize = notificationDetailsDeletedList.size();

        Log.v(TAG, "notificationDetailsListSize : " + listSize);
        Log.v(TAG, "notificationDetailsDeletedListSize : " + listDeletedSize);

        if (listSize > 0) {
            // Must run before the save. It copies each stored read flag onto the matching incoming
            // item and deletes that stored item, so after saving, each matched pair is held by the
            // incoming item with its old read state.
            checkInvalidNotificationDetails(notificationDetailsList);
            notificationDataManager.saveNotificationDetails(notificationDetailsList);
        }

        if (listDeletedSize > 0) {
            // Deletion runs after the save, so a batch that holds both a live and a deleted item
            // for the same pair ends with the first stored match of that pair removed.
            deleteNotification(notificationDetailsDeletedList);
        }

        // Recorded after saving and deleting; the next fetch request sends this value.
        if (0L < lastSequence) {
            notificationDataManager.saveNotificationLastSequence(lastSequence);
        }
    }

    /**
     * Despite its name, this reconciles incoming items with stored ones: a match needs the same
     * service code and data key, ignoring case, and the first stored match wins. Matched stored
     * items are deleted so the caller's save can take their place. The early return expects the
     * store to give a list, not null.
     */
    private void checkInvalidNotificationDetails(List<Notification.NotificationDetails> notificationDetailsList) {
        List<Notification.NotificationDetails> notificationDetailsSavedList = notificationDataManager.getAllNotificationDetails();
        if (notificationDetailsSavedList.size() == 0) {
            return;
        }

        List<Notification.NotificationDetails> updateList = new ArrayList<Notification.NotificationDetails>();
        for (Notification.NotificationDetails notificationDetails : notificationDetailsList) {
            String serviceCode = notificationDetails.serviceCode;
            String serviceDataKey = notificationDetails.serviceDataKey;

            if (TextUtils.isEmpty(serviceCode) || TextUtils.isEmpty(serviceDataKey)) {
                continue;
            }

            for (Notification.NotificationDetails notificationDetailsSaved : notificationDetailsSavedList) {
                String serviceCodeSaved = notificationDetailsSaved.serviceCode;
                String serviceDataKeySaved = notificationDetailsSaved.serviceDataKey;

                if (TextUtils.isEmpty(serviceCode) || TextUtils.isEmpty(serviceDataKey)) {
                    continue;
                }

                if (serviceCode.equalsIgnoreCase(serviceCodeSaved) && serviceDataKey.equalsIgnoreCase(serviceDataKeySaved)) {
                    // The read flag is set on the incoming object, which the caller then saves.
                    notificationDetails.read = notificationDetailsSaved.read;
                    updateList.add(notificationDetailsSaved);
                    break;
                }
            }
        }

        if (updateList.size() > 0) {
            notificationDataManager.deleteNotificationDetails(updateList);
        }
    }

    @Override
    public void onReceived(BasePacket basePacket) {
        Log.v(TAG, "onReceived");

        try {
            int msgType = basePacket.msgType;

            switch (msgType) {
                case 2:
                    Log.v(TAG, "GET_NOTIFICATION_RES");

                    // A reply whose sequence is not the latest request's is ignored, even if it
                    // parses.
                    if (getNotification != basePacket.sequence) {
                        Log.e(TAG, "sequence not match");
                        return;
                    }

                    GetNotificationsRes getNotificationRes = GetNotificationsRes.parseFrom(basePacket.payload);
                    int errorCode = getNotificationRes.errorCode;
                    String errorMessage = getNotificationRes.errorMessage;
                    Log.v(TAG, "errorCode : " + errorCode);
                    Log.v(TAG, "errorMessage : " + errorMessage);
                    if (errorCode != 0) {
                        Log.e(TAG, "errorCode : " + errorCode);
                        return;
                    }

                    NotificationItem[] notifications = getNotificationRes.notification;
                    saveNotification(notifications);

                    // Pruning after the save also removes items in this reply whose end date has
                    // already passed.
                    int invalidCount = deleteInvalidNotificationDetails();
                    Log.v(TAG, "Invalid notification deleted : " + invalidCount);

                    break;
                case 3:
                    Log.v(TAG, "NOTIFICATION_NTF");
                    // Pushed items go through the same save path, so their read flags are merged
                    // and the last sequence can move forward.
                    NotificationNtf getNotificationNtf = NotificationNtf.parseFrom(basePacket.payload);

                    NotificationItem[] ntfNotifications = getNotificationNtf.notification;
                    saveNotification(ntfNotifications);
                    break;
                default:
                    Log.e(TAG, "//TODO : parse :" + msgType);
                    break;
            }
        } catch (InvalidProtocolBufferNanoException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getKitName() {
        return KIT_NAME;
    }

    /**
     * Returns every stored item for the current player, with no read, time or filter checks.
     */
    public List<Notification.NotificationDetails> getNotificationDetailsList() {
        return notificationDataManager.getAllNotificationDetails();
    }

    /**
     * Normalizes the NMLanguage values in place: zh_CN and zh_TW in any case become those exact
     * forms, values with an underscore become their lowercased first part, and others are
     * lowercased. Empty values are dropped. Example: ["EN_us", "ZH_cn", "", "Ko", "_US"] becomes
     * ["en", "zh_CN", "ko"], since "_US" has an empty first part. Running it again on its output
     * gives the same list.
     */
    private void convertFilterNMLanguage(Map<String, List<String>> filterMap) {
        if (filterMap == null || filterMap.size() == 0) {
            return;
        }

        if (!filterMap.containsKey(NM_LANGUAGE)) {
            return;
        }

        List<String> valueList = filterMap.get(NM_LANGUAGE);
        List<String> newValueList = new ArrayList<String>();
        for (String value : valueList) {
            if (TextUtils.isEmpty(value)) {
                continue;
            }

            if (value.equalsIgnoreCase(ZH_CN)) {
                newValueList.add(ZH_CN);
            } else if (value.equalsIgnoreCase(ZH_TW)) {
                newValueList.add(ZH_TW);
            } else {
                if (value.contains(UNDER_LINE)) {
                    String[] values = value.split(UNDER_LINE);
                    if (values.length > 0 && !TextUtils.isEmpty(values[0])) {
                        newValueList.add(values[0].toLowerCase(Locale.US));
                    }
                } else {
                    newValueList.add(value.toLowerCase(Locale.US));
                }
            }
        }

        // Replaces the list inside the item's own filter map, so the item keeps the normalized
        // values after this call.
        filterMap.put(NM_LANGUAGE, newValueList);
    }

    /**
     * Normalizes the device language in place, only when it is not zh_CN or zh_TW and contains an
     * underscore. Example: "en_US" becomes "en". Chinese codes and values without an underscore
     * are left exactly as they are.
     */
    private void convertDeviceInfoNMLanguage(Map<String, String> deviceInfo) {
        if (deviceInfo == null || deviceInfo.size() == 0) {
            return;
        }

        if (!deviceInfo.containsKey(NM_LANGUAGE)) {
            return;
        }

        String databaseLanguageValue = deviceInfo.get(NM_LANGUAGE);
        if (TextUtils.isEmpty(databaseLanguageValue)) {
            return;
        }

        if (!databaseLanguageValue.equalsIgnoreCase(ZH_CN) && !databaseLanguageValue.equalsIgnoreCase(ZH_TW)) {
            if (databaseLanguageValue.contains(UNDER_LINE)) {
                String[] values = databaseLanguageValue.split(UNDER_LINE);
                if (values.length > 0 && !TextUtils.isEmpty(values[0])) {
                    deviceInfo.put(NM_LANGUAGE, values[0].toLowerCase(Locale.US));
                }
            }
        }
    }

    /**
     * A missing NMDisplay key passes. When present, a null or empty list fails, any "N" fails even
     * if "Y" is also there, and otherwise a "Y" is needed. Example: ["Y"] passes, ["Y", "N"]
     * fails, ["y"] fails because the match is case-sensitive.
     */
    private boolean checkNMDisplay(Map<String, List<String>> filterMap) {
        if (filterMap.containsKey(NM_DISPLAY)) {
            List<String> nmDisplayList = filterMap.get(NM_DISPLAY);
            if (nmDisplayList == null || nmDisplayList.size() == 0) {
                Log.v(TAG, "Invalid notification : reason(" + NM_DISPLAY + " is null or empty)");
                return false;
            } else {
                if (nmDisplayList.contains("N")) {
                    Log.v(TAG, "Invalid notification : reason(" + NM_DISPLAY + " contains 'N')");
                    return false;
                } else if (nmDisplayList.contains("Y")) {
                } else {
                    Log.v(TAG, "Invalid notification : reason(" + NM_DISPLAY + " contains unknown values) : " + nmDisplayList);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Selects the stored items for a service code that should be shown now: unread, inside their
     * time window, and passing every filter. The first failing check skips an item, and the
     * survivors keep the store's order.
     */
    private List<Notification.NotificationDetails> getValidNotificationDetailsList(String serviceCode) {
        Log.v(TAG, "getValidNotificationDetailsList : " + serviceCode);
        List<Notification.NotificationDetails> validList = new ArrayList<Notification.NotificationDetails>();
        List<Notification.NotificationDetails> notificationDetailsList = notificationDataManager.getNotificationDetails(serviceCode);
        if (notificationDetailsList == null || notificationDetailsList.size() == 0) {
            Log.v(TAG, "notificationDetailsList is null or empty");
            return validList;
        }

        // Device info is read and normalized once per call and shared by every item below.
        Map<String, String> deviceInfoMap = SessionImpl.getInstance().getZalvovanSDeviceInfo();
        convertDeviceInfoNMLanguage(deviceInfoMap);

        Log.v(TAG, "deviceInfo : " + deviceInfoMap);

        // Items with no filter pass once read and time are checked, even when device info is
        // missing.
        for (Notification.NotificationDetails notificationDetails : notificationDetailsList) {
            String log = "";

            if (notificationDetails.read) {
                Log.v(TAG, "already read. pass...");
                continue;
            }

            // Dates are compared in whole seconds and both ends are inclusive. Example: start 100,
            // end 200 gives valid at 200 and invalid at 201.
            long currentTime = System.currentTimeMillis() / 1000;
            long startTime = notificationDetails.startDate;
            long endTime = notificationDetails.endDate;

            if (!(startTime <= currentTime && currentTime <= endTime)) {
                Log.d(TAG, "Invalid notification : reason(time)");
                continue;
            }


            boolean validFilter = true;

            Map<String, List<String>> filterMap = notificationDetails.filter;
            if (filterMap == null || filterMap.size() == 0) {
                Log.v(TAG, "filter is null or empty. validFilter : " + notificationDetails);
                validList.add(notificationDetails);
                continue;
            } else {
                // An item with a filter needs device info to match against, so none is accepted
                // without it.
                if (deviceInfoMap == null || deviceInfoMap.size() == 0) {
                    Log.v(TAG, "Invalid notification : reason(deviceInfo is null or empty)");
                    continue;
                } else {
                    if (!checkNMDisplay(filterMap)) {
                        continue;
                    }

                    Set<String> filterKeySet = filterMap.keySet();

                    // True when NMDefaultLanguage has at least one value and none is exactly
                    // "NONE". Example: ["Y"] gives true, ["NONE"] and [] give false.
                    boolean isNMDefaultLanguage = false;
                    if (filterMap.containsKey(NM_DEFAULT_LANGUAGE)) {
                        List<String> defaultLanguageValueList = filterMap.get(NM_DEFAULT_LANGUAGE);
                        if (defaultLanguageValueList != null && defaultLanguageValueList.size() > 0) {
                            if (!defaultLanguageValueList.contains(NONE)) {
                                isNMDefaultLanguage = true;
                            }
                        }
                    }

                    // Language values are normalized only when the language filter will be
                    // enforced.
                    if (!isNMDefaultLanguage) {
                        convertFilterNMLanguage(filterMap);
                    }

                    // Builds a per-item trace that is written once, at debug level, after the
                    // filter loop.
                    log = notificationDetails + "\n";
                    for (String filterKey : filterKeySet) {
                        List<String> filterValueList = filterMap.get(filterKey);
                        if (filterValueList == null || filterValueList.size() == 0) {
                            log = log + "filter valueList is null or empty. skip..\n";
                            continue;
                        }

                        // A list holding "all" passes before any key-specific rule, so it also
                        // passes NMLanguage, which would otherwise need normalization.
                        if (filterValueList.contains(ALL)) {
                            log = log + filterKey + " contains 'all'. ok..\n";
                        } else {
                            // These keys are never matched against device info here; NMDisplay was
                            // already checked by checkNMDisplay.
                            if (filterKey.equalsIgnoreCase(NM_DEFAULT_LANGUAGE)) {
                                continue;
                            } else if (filterKey.equalsIgnoreCase(NM_DISPLAY)) {
                                continue;
                            } else if (filterKey.equalsIgnoreCase(NM_LANGUAGE) && isNMDefaultLanguage) {
                                log = log + NM_DEFAULT_LANGUAGE + " value was set. ok..\n";
                                continue;
                            }

                            // The device value is looked up under the exact filter key, so key
                            // case must match. For NMLanguage it is the normalized device
                            // language.
                            String deviceInfoValue = deviceInfoMap.get(filterKey);
                            // A filter key with no device value fails the item, unless its list
                            // held "all".
                            if (TextUtils.isEmpty(deviceInfoValue)) {
                                log = log + "Invalid notification : reason(deviceValue not found : " + filterKey + ")";
                                validFilter = false;
                                break;
                            }

                            // List.contains is case-sensitive. Example: filter ["en", "ko"] with
                            // device "en" passes, but with "EN" it fails.
                            if (filterValueList.contains(deviceInfoValue)) {
                                log = log + "'" + deviceInfoValue + "' is included in " + filterValueList + ". ok..\n";
                            } else {
                                log = log + "Invalid notification : reason(filter) : '" + deviceInfoValue + "' is not included in " + filterValueList + "\n";
                                validFilter = false;
                                break;
                            }
                        }
                    }
                }
            }

            if (validFilter) {
                validList.add(notificationDetails);
            }

            log = log + "\nValidation result : '" + validFilter;
            Log.d(TAG, log);
        }

        return validList;
    }

    /**
     * Number of items getValidNotificationDetailsList accepts for the code; a null code is passed
     * to the store as given.
     */
    public int getNewNotificationCount(String serviceCode) {

        List<Notification.NotificationDetails> validList = getValidNotificationDetailsList(serviceCode);
        return validList.size();
    }

    /**
     * Deletes each stored item whose end date lies before the current second, one delete call per
     * item, and returns how many were removed. An item ending exactly now is kept. Read flags and
     * filters play no part.
     */
    public int deleteInvalidNotificationDetails() {
        List<Notification.NotificationDetails> notificationDetailsList = notificationDataManager.getAllNotificationDetails();
        if (notificationDetailsList == null || notificationDetailsList.size() <= 0) {
            return 0;
        }

        int count = 0;
        for (Notification.NotificationDetails notificationDetails : notificationDetailsList) {

            boolean isDeleted = false;
            long endDate = notificationDetails.endDate;
            // The time is read on every pass, so one long run compares items against slightly
            // later moments.
            long currentTime = Utils.getCurrentTimeMillis() / 1000;
            if (currentTime > endDate) {
                isDeleted = true;
                Log.v(TAG, "deleted. because of time is over : " + notificationDetails.sequence);
            }

            if (isDeleted) {
                notificationDataManager.deleteNotificationDetails(notificationDetails);
                count++;
            }
        }

        return count;
    }


    @Override
    public void onReceived(Transfer.TransferMessage transferMessage) {
        Log.v(TAG, "onReceived :" + transferMessage);

        if (transferMessage == null) {
            Log.e(TAG, "message is null");
            return;
        }

        String sender = transferMessage.sender;
        if (TextUtils.isEmpty(sender)) {
            Log.e(TAG, "sender is null or empty");
            return;
        }

        String receiver = transferMessage.receiver;
        if (TextUtils.isEmpty(receiver)) {
            Log.e(TAG, "receiver is null or empty");
            return;
        }

        String action = transferMessage.action;
        if (TextUtils.isEmpty(action)) {
            Log.e(TAG, "action is null or empty");
            return;
        }

        switch (action) {
            case NOTIFICATION_COUNT:

                Log.v(TAG, "notification/count");

                // Only messages of type 0 are handled; any other type gets result code 4 with no
                // data.
                if (transferMessage.type != 0) {
                    Log.e(TAG, "message.type is not request : " + transferMessage.type);
                    sendNotificationFail(NOTIFICATION_COUNT, sender, transferMessage.requestCode, 4, null);
                    return;
                }

                Bundle requestCountParams = transferMessage.requestParams;
                String serviceCountCode = null;

                // Without request params the code stays null and is passed to the count unchanged.
                if (requestCountParams != null) {
                    serviceCountCode = requestCountParams.getString("serviceCode");
                }
                // The count is computed on this thread, including store reads and device-info
                // normalization.
                int newCount = getNewNotificationCount(serviceCountCode);
                Log.v(TAG, "newCount : " + newCount);

                sendNotificationCountSuccess(sender, transferMessage.requestCode, newCount);
                break;
            case NOTIFICATION_READ:

                Log.v(TAG, "notification/read");

                if (transferMessage.type != 0) {
                    Log.e(TAG, "message.type is not request : " + transferMessage.type);
                    sendNotificationFail(NOTIFICATION_READ, sender, transferMessage.requestCode, 4, null);
                    return;
                }

                Bundle requestReadParams = transferMessage.requestParams;
                String serviceReadCode = null;

                if (requestReadParams != null) {
                    serviceReadCode = requestReadParams.getString("serviceCode");
                }

                // An empty or missing serviceCode gets result code 6, with the reason in the
                // result data.
                if (TextUtils.isEmpty(serviceReadCode)) {
                    Bundle resultData = new Bundle();
                    resultData.putString("reason", "serviceCode is null or empty");
                    sendNotificationFail(NOTIFICATION_READ, sender, transferMessage.requestCode, 6, resultData);
                    return;
                }
                Log.v(TAG, "serviceCode : " + serviceReadCode);

                ArrayList<String> serviceDataKeyList = null;
                if (requestReadParams != null) {
                    serviceDataKeyList = requestReadParams.getStringArrayList(SERVICE_DATA_KEYS);
                }

                Log.v(TAG, "serviceDataKeyList : " + serviceDataKeyList);

                // The return value is ignored, so success is sent even when no keys were given or
                // nothing matched.
                updateReadNotification(serviceReadCode, serviceDataKeyList);
                sendNotificationReadSuccess(sender, transferMessage.requestCode);
                break;

            case NOTIFICATION_SERVICE_DATA_KEY_DETAILS:

                Log.v(TAG, "notification/serviceDataKey/details");

                if (transferMessage.type != 0) {
                    Log.e(TAG, "message.type is not request : " + transferMessage.type);
                    sendNotificationFail(NOTIFICATION_SERVICE_DATA_KEY_DETAILS, sender, transferMessage.requestCode, 4, null);
                    return;
                }

                Bundle requestLastParams = transferMessage.requestParams;
                String serviceLastCode = null;

                if (requestLastParams != null) {
                    serviceLastCode = requestLastParams.getString("serviceCode");
                }
                Log.v(TAG, "serviceCode : " + serviceLastCode);

                if (TextUtils.isEmpty(serviceLastCode)) {
                    Bundle resultData = new Bundle();
                    resultData.putString("reason", "serviceCode is null or empty");
                    sendNotificationFail(NOTIFICATION_SERVICE_DATA_KEY_DETAILS, sender, transferMessage.requestCode, 6, resultData);
                    return;
                }

                // Only data keys of currently displayable items are returned; empty keys are
                // skipped and the store's order is kept.
                List<Notification.NotificationDetails> lastNotificationDetailsList = getValidNotificationDetailsList(serviceLastCode);

                ArrayList<String> arrayListServiceDataKey = new ArrayList<String>();
                for (Notification.NotificationDetails lastNotificationDetails : lastNotificationDetailsList) {
                    String serviceDataKey = lastNotificationDetails.serviceDataKey;
                    if (TextUtils.isEmpty(serviceDataKey)) {
                        continue;
                    }

                    arrayListServiceDataKey.add(serviceDataKey);
                }

                Bundle resultData = new Bundle();
                resultData.putStringArrayList(SERVICE_DATA_KEYS, arrayListServiceDataKey);

                sendNotificationLastServiceDataKeySuccess(sender, transferMessage.requestCode, resultData);
                break;

            // The reply echoes the unknown action with result code 5 and lists the supported
            // actions.
            default:
                Log.w(TAG, "wrong action");
                Bundle actionsResultData = new Bundle();
                actionsResultData.putStringArray("actions", actions);
                sendNotificationFail(action, sender, transferMessage.requestCode, 5, actionsResultData);
                break;
        }
    }

    /**
     * Marks as read every stored item of the service code whose data key equals any given key,
     * ignoring case, saving each item on its own. Example: keys ["A1"] against stored "a1" and
     * "b2" marks only "a1". It returns false for an empty code or key list, and true otherwise,
     * even when nothing is stored.
     */
    private boolean updateReadNotification(String serviceCode, ArrayList<String> serviceDataKeyList) {
        if (TextUtils.isEmpty(serviceCode)) {
            Log.v(TAG, "serviceCode is null or empty");
            return false;
        }

        if (serviceDataKeyList == null || serviceDataKeyList.size() == 0) {
            Log.v(TAG, "serviceDataKeyList is null or empty");
            return false;
        }

        List<Notification.NotificationDetails> notificationDetailsList = notificationDataManager.getNotificationDetails(serviceCode);
        if (notificationDetailsList == null || notificationDetailsList.size() == 0) {
            Log.v(TAG, "notificationDetailsList is null or empty");
            return true;
        }

        boolean read = true;

        for (Notification.NotificationDetails notificationDetails : notificationDetailsList) {
            String serviceDataKey = notificationDetails.serviceDataKey;
            if (TextUtils.isEmpty(serviceDataKey)) {
                continue;
            }

            for (String inputServiceDataKey : serviceDataKeyList) {
                if (serviceDataKey.equalsIgnoreCase(inputServiceDataKey)) {
                    notificationDetails.read = read;
                    notificationDataManager.saveNotificationDetails(notificationDetails);
                    break;
                }
            }
        }

        return read;
    }

    /**
     * Success replies reverse the route: the sender becomes the receiver, this kit is the sender,
     * the type is 1, and the result is 0. Keeping requestCode lets the caller pair the reply with
     * its request.
     */
    private void sendNotificationCountSuccess(String sender, int requestCode, int count) {
        Transfer.TransferMessage responseMessage = new Transfer.TransferMessage();
        responseMessage.sender = KIT_NAME;
        responseMessage.receiver = sender;
        responseMessage.action = "notification/count";
        responseMessage.requestCode = requestCode;
        responseMessage.type = 1;
        responseMessage.resultCode = 0;

        Bundle resultData = new Bundle();
        resultData.putInt("count", count);
        responseMessage.resultData = resultData;

        TransferManager.getInstance().send(responseMessage);
    }

    private void sendNotificationLastServiceDataKeySuccess(String sender, int requestCode, Bundle resultData) {
        Transfer.TransferMessage responseMessage = new Transfer.TransferMessage();
        responseMessage.sender = KIT_NAME;
        responseMessage.receiver = sender;
        responseMessage.action = "notification/serviceDataKey/details";
        responseMessage.requestCode = requestCode;
        responseMessage.type = 1;
        responseMessage.resultCode = 0;
        responseMessage.resultData = resultData;

        TransferManager.getInstance().send(responseMessage);
    }

    private void sendNotificationReadSuccess(String sender, int requestCode) {
        Transfer.TransferMessage responseMessage = new Transfer.TransferMessage();
        responseMessage.sender = KIT_NAME;
        responseMessage.receiver = sender;
        responseMessage.action = "notification/read";
        responseMessage.requestCode = requestCode;
        responseMessage.type = 1;
        responseMessage.resultCode = 0;

        TransferManager.getInstance().send(responseMessage);
    }

    /**
     * The shared failure reply. It carries the caller's action and requestCode, the given result
     * code, and optional data, which may be null.
     */
    private void sendNotificationFail(String action, String sender, int requestCode, int errorCode, Bundle resultData) {
        Transfer.TransferMessage responseMessage = new Transfer.TransferMessage();
        responseMessage.sender = KIT_NAME;
        responseMessage.receiver = sender;
        responseMessage.action = action;
        responseMessage.requestCode = requestCode;
        responseMessage.type = 1;
        responseMessage.resultCode = errorCode;
        responseMessage.resultData = resultData;

        TransferManager.getInstance().send(responseMessage);
    }

    @Override
    public void onCreatedSession() {
        // SDK Log 전송
        Context applicationContext = ActivityManager.getInstance().getApplicationContext();
        // isNewVersion stores the new version as it checks, so the report is sent once per version
        // change, not once per session.
        if (isNewVersion(applicationContext)) {
            NotificationLog.sendNewVersion("Notification", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onInitializedSession() {
        Log.v(TAG, "onInitializedSession");
        initNotificationManager();
    }

    @Override
    public void onUpdatedSession(int errorCode) {
        Log.v(TAG, "onUpdatedSession : " + errorCode);

        // Only session updates with error code 3 or 4 rebuild the store; any other code keeps the
        // current one.
        if (3 == errorCode || 4 == errorCode) {
            initNotificationManager();
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration configuration) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onSignedSession() {

    }

    /**
     * Returns true when the version stored on the device differs from VERSION, and stores VERSION
     * in the same step. After the first true, later calls return false until VERSION changes.
     */
    boolean isNewVersion(Context context) {
        boolean isSCAL = false;
        String localVersion = NotificationVersionDataManager.getVersion(context);
        if (!localVersion.equals(VERSION)) {
            isSCAL = true;
            NotificationVersionDataManager.setVersion(context, VERSION);
        }

        return isSCAL;
    }
}
