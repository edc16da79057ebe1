/*
 * Hosts one embedded web page for a third-party game inside the main frame, sized and placed from
 * fractions of that frame, and lets the native engine talk to it. OpenThirdPartyGame builds the
 * WebView on the UI thread, CloseThirdPartyGame destroys it, EvaluateJs runs script in it, and
 * ResetThirdPartyGameBounds moves it. All of them share the static s_webView, which is null when
 * no game is open. Touches first reach the GL view, and IsClickable asks the native side whether
 * each one belongs to the page. On every page start the view client injects a table of native
 * event IDs into the page.
 */
package com.h5g.high5casino;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.h5g.ugplib.log.Log;

import java.util.HashMap;
import java.util.Map;

public class ThirdPartyGame {
    /**
     * The single open game view, or null; it is created and cleared on the UI thread but also read
     * from the touch path in IsClickable.
     */
    private static WebView s_webView;
    private static boolean s_enableTouchInput;
    public static void OpenThirdPartyGame(final String url, final float x, final float y, final float w, final float h) {
        Log.w("[ThirdParty.java/OpenThirdPartyGame()]:", "Begin; url = " + url);
        High5CasinoRealSlots.mThis.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                Log.i("[ThirdParty.java/hOpenThirdPartyGame]:", "Start");

                // Only one game at a time: a second open while s_webView exists is ignored until
                // CloseThirdPartyGame clears it.
                if (High5CasinoRealSlots.s_mainFrame == null || url == null || s_webView != null) {
                    return;
                }

                try {
                    s_webView = new WebView(High5CasinoRealSlots.mThis);
                    s_webView.setWebViewClient(new ThirdPartyGameViewClient());
                    s_webView.setWebChromeClient(new ThirdPartyGameChromeClient());
                    s_webView.setBackgroundColor(Color.BLACK);
                    s_webView.getSettings().setJavaScriptEnabled(true);
                    // Lets the game start audio or video without waiting for a tap inside the
                    // page.
                    s_webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

                    float fullW = High5CasinoRealSlots.s_mainFrame.getMeasuredWidth();
                    float fullH = High5CasinoRealSlots.s_mainFrame.getMeasuredHeight();

                    // Arguments are fractions of the measured frame, e.g. x=0.25, w=0.5 on a
                    // 1080-pixel-wide frame give left=270, width=540.
                    int top = (int)(y * fullH);
                    int left = (int)(x * fullW);
                    int width = (int)(w * fullW);
                    int height = (int)(h * fullH);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                    params.leftMargin = left;
                    params.topMargin = top;

                    s_webView.setLayoutParams(params);

                    High5CasinoRealSlots.s_mainFrame.addView(s_webView);
                    // Keeps the GL surface above the page, so every touch reaches the GL view
                    // first and IsClickable decides whether to pass it through.
                    High5CasinoRealSlots.s_mainFrame.bringChildToFront(High5CasinoRealSlots.s_glView);
                } catch (RuntimeException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);

                    // Clearing the half-built view lets a later open try again instead of being
                    // blocked by the guard above.
                    s_webView = null;
                    return;
                }

                // Remote inspection of the page is switched on only for debuggable builds.
                if ((s_webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
                H5GJSInterface h5gInterface = new H5GJSInterface(s_webView);
                // Page script reaches the bridge object as window.H5C.
                s_webView.addJavascriptInterface(h5gInterface, "H5C");
                s_webView.loadUrl(url);
            }
        });
    }

    public static void CloseThirdPartyGame() {
        High5CasinoRealSlots.mThis.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // Removing, destroying and then nulling makes EvaluateJs and IsClickable no-ops
                // and allows a new open.
                if (s_webView != null && High5CasinoRealSlots.s_mainFrame != null) {
                    High5CasinoRealSlots.s_mainFrame.removeView(s_webView);
                    s_webView.destroy();
                    s_webView = null;
                }
            }
        });
    }

    public static void EvaluateJs(final String js) {
        High5CasinoRealSlots.mThis.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if (s_webView != null) {
                    // The script's result is dropped, so callers get no return value.
                    s_webView.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }
            }
        });
    }

    public static void EnableInput(boolean doEnable) {
        s_enableTouchInput = doEnable;
    }

    /**
     * Returns true only when the touch lies inside the view's pixel rectangle and the native
     * ShouldWebviewHandleClick accepts its position normalized by the window size;
     * HandleWebviewClick is then queued on the GL thread.
     */
    public static boolean IsClickable(MotionEvent event) {
        if (s_webView == null) {
            return false;
        }

        if (event.getX() < s_webView.getX() || event.getX() > s_webView.getX() + s_webView.getWidth() ||
            event.getY() < s_webView.getY() || event.getY() > s_webView.getY() + s_webView.getHeight()) {
            return false;
        }


        if (ShouldWebviewHandleClick(event.getX() / MainRenderer.s_windowWidth, event.getY() / MainRenderer.s_windowHeight)) {
            High5CasinoRealSlots.s_glView.queueEvent( new Runnable() {
                @Override
                public void run() {
                    HandleWebviewClick();
                }
            });
            return true;
        }
        return false;
    }

    public static void ResetThirdPartyGameBounds(final float x, final float y, final float w, final float h) {
        // Called from the engine on the GL thread: the view is changed on the UI thread, and its
        // layout params keep the new bounds for later layout passes.
        High5CasinoRealSlots.mThis.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if (s_webView != null) {
                    // Same fraction-to-pixel mapping as on open, e.g. y=0.1 on a 1920-pixel-tall
                    // frame gives top=192.
                    float fullW = High5CasinoRealSlots.s_mainFrame.getMeasuredWidth();
                    float fullH = High5CasinoRealSlots.s_mainFrame.getMeasuredHeight();

                    int top = (int)(y * fullH);
                    int left = (int)(x * fullW);
                    int width = (int)(w * fullW);
                    int height = (int)(h * fullH);

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) s_webView.getLayoutParams();
                    params.leftMargin = left;
                    params.topMargin = top;
                    params.width = width;
                    params.height = height;
                    s_webView.setLayoutParams(params);

                    // Setting the frame edges directly shows the new position at once, without
                    // waiting for the next layout.
                    s_webView.setLeft(left);
                    s_webView.setTop(top);
                    s_webView.setRight(left + width);
                    s_webView.setBottom(top + height);
                }
            }
        });
    }

    /**
     * Both take coordinates in the 0..1 range of the window, as computed in IsClickable.
     */
    public static native boolean ShouldWebviewHandleClick(float x, float y);
    public static native boolean HandleWebviewClick();

    private static class ThirdPartyGameChromeClient extends High5CasinoRealSlots.CppLoggerWebChromeClient {
        public ThirdPartyGameChromeClient() {
            super("ThirdParty");
        }

        /**
         * A tag counts only at the very start of the message: "[ERROR] load failed" maps to ERROR,
         * while " [ERROR]" or "hello" keep the level passed in.
         */
        @Override
        protected String adjustLevel(String levelName, String msg) {
            // Route console messages to the level named by their prefix
            if (msg.indexOf("[FATAL]") == 0) {
                return "FATAL";
            } else if (msg.indexOf("[ERROR]") == 0) {
                return "ERROR";
            } else if (msg.indexOf("[WARNING]") == 0) {
                return "WARNING";
            } else if (msg.indexOf("[INFO]") == 0) {
                return "INFO";
            } else if (msg.indexOf("[DEBUG]") == 0){
                return "DEBUG";
            }else {
                return levelName;
            }
        }
    }

    private static class ThirdPartyGameViewClient extends WebViewClient {
        private static Map<String, Integer> s_eventIDs;
        private static boolean s_eventsInitialized = false;

        /**
         * Writes into the map built in onPageStarted; before the first page start s_eventIDs is
         * still null.
         */
        public static void addEventID(String name, int id) {
            s_eventIDs.put(name, id);
        }

        public void InitializeEventIDs() {
            // Keys are pasted in unquoted, so each must be a valid JavaScript name; for an entry
            // A=1 the script ends with "window.H5CEvents.A = 1;".
            String javaScript = "window.DeviceType = 'Android';";
            javaScript += "window.H5CEvents = {};";
            for (Map.Entry<String, Integer> entry : s_eventIDs.entrySet()) {
                javaScript += "window.H5CEvents." + entry.getKey() + " = " + entry.getValue() + ";";
            }

            s_webView.evaluateJavascript(javaScript, new ValueCallback<String>() {
                public void onReceiveValue(String s) {
                    Log.d("[ThirdPartyGame]", "Initialized Event IDs");
                }
            });
        }

        public static native void PopulateEventIDs();

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (s_webView == null) {
                return;
            }

            // The map is built and filled by the native side once per process; later pages reuse
            // it.
            if (!s_eventsInitialized) {
                s_eventIDs = new HashMap<>();
                PopulateEventIDs();
                s_eventsInitialized = true;
            }

            // Runs on every page start, so each navigation gets DeviceType and H5CEvents defined
            // again.
            InitializeEventIDs();
        }
    }
}
