// Stand-in for Firebase's FirebaseMessaging: keeps this instance's topic subscriptions in
// process memory; Google's push service, which would deliver topic messages, is not rebuilt here.
package com.google.firebase.messaging;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {

    private static final String TOPIC_PREFIX = "/topics/";
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    private final Set<String> mTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    /**
     * Subscribes this instance (making its token if there is none) to a topic. A leading
     * "/topics/" is dropped; a name outside [a-zA-Z0-9-_.~%] throws IllegalArgumentException.
     */
    public void subscribeToTopic(String topic) {
        String name = checkTopic(topic);
        FirebaseInstanceId.getInstance().getToken();
        synchronized (this) {
            mTopics.add(name);
        }
    }

    public void unsubscribeFromTopic(String topic) {
        String name = checkTopic(topic);
        synchronized (this) {
            mTopics.remove(name);
        }
    }

    /** A copy of the topics this instance is subscribed to, in subscription order. */
    public synchronized Set<String> getTopics() {
        return new LinkedHashSet<>(mTopics);
    }

    /** Drops every subscription; FirebaseInstanceId.deleteInstanceId() calls this. */
    public synchronized void clearTopics() {
        mTopics.clear();
    }

    private static String checkTopic(String topic) {
        String name = topic;
        if (name != null && name.startsWith(TOPIC_PREFIX)) {
            name = name.substring(TOPIC_PREFIX.length());
        }
        if (name == null || !TOPIC_NAME.matcher(name).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        return name;
    }
}
