/* Stand-in for Kochava's standard event types (see com.kochava.tracker.Tracker). */
package com.kochava.tracker.events;

public enum EventType {
    AD_VIEW
}
