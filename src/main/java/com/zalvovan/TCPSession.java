package com.zalvovan;

import android.text.TextUtils;

import com.zalvovan.core.nano.SessionProperty;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TCP session: connects the signed-in player to the session server, keeps the session properties
 * and reports the session events (connected, disconnected, reconnect, properties, maintenance) to
 * one listener.
 */
public class TCPSession {
    private static final String TAG = TCPSession.class.getName();

    /** execute types */
    public static final int CONNECT = 1;
    public static final int DISCONNECT = 4;

    /** execute types of the property requests, and the event types of their results */
    public static final int SET_PROPERTIES = 6;
    public static final int REMOVE_PROPERTIES = 7;
    public static final int GET_PROPERTIES = 8;

    /** event types */
    public static final int CONNECTED = 1;
    public static final int DISCONNECTED = 2;
    public static final int RECONNECT = 3;
    public static final int START_MAINTENANCE = 9;
    public static final int END_MAINTENANCE = 10;

    public interface TCPSessionExecuteListener {
        /**
         * Map keys by event: CONNECTED sessionID; RECONNECT cause; SET/REMOVE/GET_PROPERTIES
         * result, propertyCount, propertyList; START/END_MAINTENANCE maintenanceType, serviceCode,
         * message.
         */
        void onReceived(int eventType, Map<String, Object> map);
    }

    /**
     * A null listener is refused with false, and the listener already set stays in place.
     */
    public static boolean setTCPSessionExecuteListener(TCPSessionExecuteListener listener) {
        if (listener == null) {
            return false;
        }

        com.zalvovan.plugin.TCPSession.setExecuteListener(listener);
        return true;
    }

    /**
     * CONNECT {worldID, characterID}: 1 started, 2 already connected, 3 already connecting,
     * -1 no game token, -2 invalid worldID, -3 invalid characterID.
     * DISCONNECT: 1 disconnected, 2 already disconnected.
     * SET/REMOVE_PROPERTIES {propertyList}: 1 sent, -1 not connected, -2 no propertyList,
     * -3 no property with a key. GET_PROPERTIES: 1 sent, -1 not connected.
     * The results arrive through the TCPSessionExecuteListener.
     */
    public static int execute(int type, Map<String, Object> parameter) {
        Log.d(TAG, "execute : " + type + ", " + parameter);
        // A null map counts as empty: CONNECT passes two nulls on, and SET/REMOVE_PROPERTIES
        // return -2.
        if (parameter == null) {
            parameter = new HashMap<>();
        }

        switch (type) {
            case CONNECT:
                Object worldID = parameter.get("worldID");
                // A missing worldID passes through as null. Only a present value that is not a
                // non-empty String is rejected.
                if (worldID != null && (!(worldID instanceof String) || TextUtils.isEmpty((String) worldID))) {
                    return -2;
                }

                Object characterID = parameter.get("characterID");
                if (characterID != null && (!(characterID instanceof String) || TextUtils.isEmpty((String) characterID))) {
                    return -3;
                }

                // These casts cannot fail, because both values are null or non-empty Strings by
                // now.
                return com.zalvovan.plugin.TCPSession.connect((String) worldID, (String) characterID);
            case DISCONNECT:
                return com.zalvovan.plugin.TCPSession.disconnect();
            case SET_PROPERTIES:
            case REMOVE_PROPERTIES:
                Object propertyList = parameter.get("propertyList");
                // Any List type is accepted; its items are filtered below.
                if (!(propertyList instanceof List)) {
                    return -2;
                }

                List<SessionProperty> sessionProperties = new ArrayList<>();
                for (Object item : (List<?>) propertyList) {
                    // Items that are not a Property, or that have an empty key, are dropped
                    // without notice. Duplicate keys are kept.
                    if (item instanceof Property && !TextUtils.isEmpty(((Property) item).getKey())) {
                        sessionProperties.add(((Property) item).toSessionProperty());
                    }
                }

                // -3 covers an empty list and also a list whose items were all dropped.
                if (sessionProperties.isEmpty()) {
                    return -3;
                }

                // Only SET and REMOVE reach this line, so the else branch means REMOVE.
                int msgType = (type == SET_PROPERTIES) ? com.zalvovan.plugin.TCPSession.SET_PROPERTIES_REQ : com.zalvovan.plugin.TCPSession.REMOVE_PROPERTIES_REQ;
                return com.zalvovan.plugin.TCPSession.requestProperties(msgType, sessionProperties.toArray(new SessionProperty[0]));
            case GET_PROPERTIES:
                // GET sends no properties and ignores the parameter map.
                return com.zalvovan.plugin.TCPSession.requestProperties(com.zalvovan.plugin.TCPSession.GET_PROPERTIES_REQ, null);
            default:
                Log.w(TAG, "unknown execute type : " + type);
                // 0 is not one of the documented results, so it marks an unknown type.
                return 0;
        }
    }

    /**
     * A session property: a key and its (string) value. A key-only property has an empty value.
     */
    public static class Property {
        protected String key;
        protected String stringValue;

        /**
         * Only subclasses build a Property from a key alone; stringValue stays null.
         */
        protected Property(String key) {
            this.key = key;
        }

        public Property(SessionProperty sessionProperty) {
            key = sessionProperty.key;
            stringValue = sessionProperty.value;
        }

        public String getKey() {
            return key;
        }

        SessionProperty toSessionProperty() {
            SessionProperty sessionProperty = new SessionProperty();
            sessionProperty.key = key;
            // A null stringValue leaves the SessionProperty's own default value in place.
            if (stringValue != null) {
                sessionProperty.value = stringValue;
            }
            return sessionProperty;
        }

        /**
         * Session properties carry string values only: the other value fields keep their
         * defaults, and ValueType is 0 for a key-only property and 1 for a string value.
         */
        public JSONObject toJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Key", key);
                // Null is written as "", so the JSON always holds StringValue.
                jsonObject.put("StringValue", stringValue == null ? "" : stringValue);
                jsonObject.put("IntValue", 0);
                jsonObject.put("LongValue", 0L);
                jsonObject.put("BooleanValue", false);
                jsonObject.put("PropertyType", 0);
                // An empty string also counts as key-only. Example: "" gives 0 and "a" gives 1.
                jsonObject.put("ValueType", TextUtils.isEmpty(stringValue) ? 0 : 1);
            } catch (JSONException e) {
                // On an exception, the fields put so far are kept and returned.
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public String toString() {
            // Gives the full JSON form, not only the key.
            return toJSONObject().toString();
        }
    }

    /**
     * A property that is only a key (the key is the property).
     */
    public static class KeyOnlyProperty extends Property {
        /**
         * The value stays null, so toJSONObject writes StringValue "" and ValueType 0.
         */
        public KeyOnlyProperty(String key) {
            super(key);
        }
    }
}
