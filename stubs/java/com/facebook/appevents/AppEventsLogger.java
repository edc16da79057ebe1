/*
 * Stand-in for Facebook's app events logger, which can't be had here. It sends nothing: it keeps
 * the events it is given, in order, so that a run can read them.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
    /** Each event logged, in order, as "name" or "name" + the bundle. */
    public static final List<String> logged = Collections.synchronizedList(new ArrayList<>());
    public static Application activatedApp;

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        activatedApp = application;
    }

    public void logEvent(String eventName) {
        logged.add(eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        logged.add(eventName + " " + parameters);
    }
}
