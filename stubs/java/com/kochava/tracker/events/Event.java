/* Stand-in for Kochava's event builder (see com.kochava.tracker.Tracker). */
package com.kochava.tracker.events;

public final class Event {
    private final EventType type;
    private String adNetworkName;
    private String adType;
    private String adPlacement;

    private Event(EventType type) {
        this.type = type;
    }

    public static Event buildWithEventType(EventType type) {
        return new Event(type);
    }

    public Event setAdNetworkName(String name) {
        adNetworkName = name;
        return this;
    }

    public Event setAdType(String type) {
        adType = type;
        return this;
    }

    public Event setAdPlacement(String placement) {
        adPlacement = placement;
        return this;
    }

    /**
     * Nothing is transmitted, unlike the real SDK; the event is only added to Tracker.sent.
     */
    public void send() {
        Events.getInstance().send(this);
    }

    @Override
    public String toString() {
        return type + "=" + adNetworkName + "," + adType + "," + adPlacement;
    }
}
