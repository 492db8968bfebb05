/*
 * Wraps one EventType per tracker: of() builds it and send() writes the constant's name as an info
 * line under tag EventTracker, which is how the tests count events.
 */
package com.solrira.alpha.analytics;

import android.util.Log;

import com.solrira.alpha.constant.EventType;

/**
 * Sends one analytics event. No analytics service is configured, so send() records the event's
 * name in the app's log.
 */
public class EventTracker {
    private static final String TAG = "EventTracker";
    private final EventType eventType;

    private EventTracker(EventType eventType) {
        this.eventType = eventType;
    }

    public static EventTracker of(EventType eventType) {
        return new EventTracker(eventType);
    }

    public void send() {
        Log.i(TAG, eventType.name());
    }
}
