// Stand-in for Firebase's RemoteMessage: a push message with an address, a data payload and an
// optional notification, built by a run in place of Google's push server, which is not rebuilt
// here.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

    private final String mFrom;
    private final Map<String, String> mData;
    private final Notification mNotification;

    private RemoteMessage(String from, Map<String, String> data, Notification notification) {
        mFrom = from;
        mData = Collections.unmodifiableMap(new LinkedHashMap<>(data));
        mNotification = notification;
    }

    /** The address the message came through, e.g. "/topics/league_4122". */
    public String getFrom() {
        return mFrom;
    }

    /** The data payload; empty, never null, when there is none. */
    public Map<String, String> getData() {
        return mData;
    }

    /** The notification part, or null when the message has none. */
    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }

    public static class Builder {
        private final String mTo;
        private final Map<String, String> mData = new LinkedHashMap<>();
        private Notification mNotification;

        /** to: the topic ("/topics/NAME") or token the message is sent to, reported by getFrom(). */
        public Builder(String to) {
            mTo = to;
        }

        public Builder addData(String key, String value) {
            mData.put(key, value);
            return this;
        }

        public Builder setNotification(String title, String body) {
            mNotification = new Notification(title, body);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(mTo, mData, mNotification);
        }
    }
}
