/* Stand-in for Kochava's event sender (see com.kochava.tracker.Tracker): keeps each event sent. */
package com.kochava.tracker.events;

import com.kochava.tracker.Tracker;

public final class Events {
    private static final Events INSTANCE = new Events();

    public static Events getInstance() {
        return INSTANCE;
    }

    public void sendWithString(String eventName, String eventData) {
        Tracker.getInstance().sent.add("event:" + eventName + "=" + eventData);
    }

    void send(Event event) {
        Tracker.getInstance().sent.add("event:" + event);
    }
}
