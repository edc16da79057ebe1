/* Stand-in for Kochava's log levels (see Tracker). */
package com.kochava.tracker.log;

public enum LogLevel {
    NONE, ERROR, WARN, INFO, DEBUG, TRACE
}
