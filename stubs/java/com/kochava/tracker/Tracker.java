/*
 * Stand-in for Kochava's tracker SDK, which can't be had here. It sends nothing: it keeps what it
 * is given, in order, so that a run can read it.
 */
package com.kochava.tracker;

import android.content.Context;

import com.kochava.tracker.log.LogLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Tracker {
    private static final Tracker INSTANCE = new Tracker();

    /** Everything the tracker was sent, in order, as "kind:key=value" lines. */
    public final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    public LogLevel logLevel = LogLevel.INFO;
    public String appGuid;

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public void registerIdentityLink(String name, String value) {
        sent.add("identityLink:" + name + "=" + value);
    }

    public void registerCustomDeviceIdentifier(String name, String value) {
        sent.add("customDeviceIdentifier:" + name + "=" + value);
    }

    public void startWithAppGuid(Context context, String appGuid) {
        this.appGuid = appGuid;
        sent.add("start:" + appGuid);
    }
}
