package com.kochava.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Kochava tracker (not served): it keeps the configuration it is given and, once
 * configured, every event and deep link handed to it, in order. Before configure nothing is kept,
 * as no tracker runs yet. Nothing is sent anywhere.
 */
public final class Tracker {

    private static Configuration configuration;
    private static final List<Event> events = new ArrayList<>();
    private static final List<String> deepLinks = new ArrayList<>();

    private Tracker() {
    }

    /** A new configuration starts a new tracker, with nothing sent yet. */
    public static synchronized void configure(Configuration config) {
        configuration = config;
        events.clear();
        deepLinks.clear();
    }

    public static void sendEvent(String eventName, String eventData) {
        sendEvent(new Event(eventName, eventData));
    }

    public static synchronized void sendEvent(Event event) {
        if (configuration != null) {
            events.add(event);
        }
    }

    public static synchronized void sendEventDeepLink(String openURLString) {
        if (configuration != null) {
            deepLinks.add(openURLString);
        }
    }

    public static synchronized Configuration getConfiguration() {
        return configuration;
    }

    public static synchronized List<Event> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    public static synchronized List<String> getDeepLinks() {
        return Collections.unmodifiableList(new ArrayList<>(deepLinks));
    }

    public static final class Configuration {
        private final Context context;
        private String appGuid;
        private int logLevel;
        private IdentityLink identityLink;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Configuration setIdentityLink(IdentityLink identityLink) {
            this.identityLink = identityLink;
            return this;
        }

        public String getAppGuid() {
            return appGuid;
        }

        public IdentityLink getIdentityLink() {
            return identityLink;
        }
    }

    public static final class IdentityLink {
        private final Map<String, String> identities = new LinkedHashMap<>();

        public IdentityLink add(String key, String value) {
            identities.put(key, value);
            return this;
        }

        public String get(String key) {
            return identities.get(key);
        }
    }

    public static final class Event {
        private final int type;
        private final String name;
        private final String data;
        private String receiptData;
        private String receiptSignature;

        public Event(int type) {
            this.type = type;
            this.name = null;
            this.data = null;
        }

        private Event(String name, String data) {
            this.type = 0;
            this.name = name;
            this.data = data;
        }

        public Event setGooglePlayReceipt(String receiptData, String receiptSignature) {
            this.receiptData = receiptData;
            this.receiptSignature = receiptSignature;
            return this;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getData() {
            return data;
        }

        public String getReceiptData() {
            return receiptData;
        }

        public String getReceiptSignature() {
            return receiptSignature;
        }
    }
}
