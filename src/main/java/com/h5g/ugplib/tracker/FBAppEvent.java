/*
 * Logs Facebook app events through one AppEventsLogger kept in static fields. An instance must be
 * constructed before the static appLogEvent records anything, and each new instance replaces the
 * stored Activity and logger.
 */
package com.h5g.ugplib.tracker;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class FBAppEvent {
    private static AppEventsLogger mAppEventsLogger;
    private static Activity        mActivity;

    public FBAppEvent(final Activity activity) {
        mActivity = activity;
        mAppEventsLogger = AppEventsLogger.newLogger(mActivity);
    }

    public void activateApp() {
        AppEventsLogger.activateApp(mActivity.getApplication());
    }

    public static void appLogEvent(final String eventName, final Bundle data) {
        if (mAppEventsLogger != null) {
            // Null data logs the event name with no parameters.
            if (data == null) {
                mAppEventsLogger.logEvent(eventName);
            } else {
                mAppEventsLogger.logEvent(eventName, data);
            }
        }
    }
}
