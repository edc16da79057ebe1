/*
 * Static helpers that feed the Kochava tracker and events singletons. startSession registers
 * identity links and custom device identifiers from JniBridge before starting the tracker with the
 * app GUID, so those values are in place when the tracker starts. The other methods send named
 * events, a fixed-form rewarded-ad view event, or extra identity links.
 */
package com.h5g.ugplib.tracker;

import android.content.Context;

import com.h5g.ugplib.jnibridge.JniBridge;
import com.h5g.ugplib.log.Log;
import com.kochava.tracker.Tracker;
import com.kochava.tracker.events.Event;
import com.kochava.tracker.events.EventType;
import com.kochava.tracker.events.Events;
import com.kochava.tracker.log.LogLevel;

import java.util.Map;

public class KochavaTracker {

    public static void startSession(final Context context, final String appKey) {
        // String.valueOf turns the native values into the strings the identity link calls expect.
        final String userId = String.valueOf(JniBridge.getUserId());
        final String appId = String.valueOf(JniBridge.getApplicationId());

        // Tracker logging off
        Tracker.getInstance().setLogLevel(LogLevel.NONE);
        // Link To User In Other DB
        Tracker.getInstance().registerIdentityLink("UserID", userId);
        Tracker.getInstance().registerIdentityLink("Login", appId);
        // Custom DI
        Tracker.getInstance().registerCustomDeviceIdentifier("CurrencyLocale", JniBridge.getLocaleCurrency());
        Tracker.getInstance().registerCustomDeviceIdentifier("StoreLocale", JniBridge.getLocale());
        // Start tracker
        Tracker.getInstance().startWithAppGuid(context, appKey);
    }

    public static void event(final String eventName, final String eventData) {
        Log.i("[KochavaTracker.java/event()]:", "data = " + eventData);
        // The event data is forwarded as one string, unparsed, after being logged.
        Events.getInstance().sendWithString(eventName, eventData);
    }

    public static void eventForRewardedAd(final String adPlacementID) {
        // Network and ad type are fixed, so only the placement ID differs between these events.
        Event.buildWithEventType(EventType.AD_VIEW)
             .setAdNetworkName("AdMob")
             .setAdType("rewarded")
             .setAdPlacement(adPlacementID)
             .send();
    }

    public static void linkIdentity(final Map<String, String> identityMap) {
        Log.i("[KochavaTracker.java/linkIdentity()]:", "identityMap = " + identityMap);
        // Each map entry is registered as its own identity link; an empty map registers nothing.
        for (Map.Entry<String, String> item : identityMap.entrySet()) {
            Tracker.getInstance().registerIdentityLink(item.getKey(), item.getValue());
        }
    }
}
