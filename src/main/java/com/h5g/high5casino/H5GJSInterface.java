/*
 * Receives calls from JavaScript in a WebView and passes each event id and JSON payload to a
 * native method. Each call is scheduled on the GL thread through queueEvent() instead of running
 * on the thread the JavaScript call arrives on.
 */
package com.h5g.high5casino;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

// The JavaScript bridge exposed to the WebView.
public class H5GJSInterface {
    private static final String TAG = "H5GJSInterface";

    /**
     * The view argument is accepted but not kept.
     */
    H5GJSInterface(WebView view)
    {
    }

    @JavascriptInterface
    public void TriggerEvent(final int eventId, final String jsonParams)
    {
        Log.d(TAG, "TriggerEvent() called with: eventId = [" + eventId + "], jsonParams = [" + jsonParams + "]");

        // Defer the native call to the GL thread by using queueEvent().
        High5CasinoRealSlots.s_glView.queueEvent(new Runnable() {
            @Override
            public void run()
            {
                BroadcastThirdPartyGameEvent(eventId,jsonParams);
            }
        });
    }

    @JavascriptInterface
    public void SweepsPostMessage(final int eventId, final String jsonParams)
    {
        Log.d(TAG, "SweepsPostMessage() called with: SweepsEvents = [" + eventId + "], jsonParams = [" + jsonParams + "]");

        // Uses the same deferral to the GL thread as TriggerEvent(), but targets the sweepstakes
        // native entry point.
        High5CasinoRealSlots.s_glView.queueEvent(new Runnable() {
            @Override
            public void run()
            {
                BroadcastSweepstakesEvent(eventId,jsonParams);
            }
        });
    }

    /**
     * Implemented in native code; in this class they are called only from runnables queued on the
     * GL thread.
     */
    public static native void BroadcastThirdPartyGameEvent(int eventId, String jsonParams); //[eventId,int][jsonParams,String]
    public static native void BroadcastSweepstakesEvent(int eventId, String jsonParams);    //[SweepsEvents,int] [jsonParams,String]
}
