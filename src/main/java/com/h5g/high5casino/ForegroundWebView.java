/*
 * Shows one web page as an overlay view inside High5CasinoRealSlots.s_mainFrame, placed by
 * coordinates given as fractions of that frame's measured size. Open and close post their work to
 * the UI thread, and the static s_webView is the only instance, non-null only while the overlay is
 * shown. The page talks back by navigating to a URL containing JS_Message, which is forwarded to
 * CallWebViewCallback instead of being loaded; a main-frame HTTP error forwards an empty string.
 * IsClickable lets touch handling ask whether an event falls inside the overlay's bounds.
 */
package com.h5g.high5casino;

import android.view.MotionEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.h5g.ugplib.jnibridge.JniBridge;
import com.h5g.ugplib.log.Log;

public class ForegroundWebView {

    /**
     * Non-null exactly while an overlay is attached. Open returns early when it is set, so at most
     * one overlay exists at a time.
     */
    private static WebView s_webView = null;

    /**
     * Turns page navigations into messages for the game, and turns main-frame HTTP errors into an
     * empty-string signal.
     */
    private static class ForegroundWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.i("[ForegroundWebView.java/shouldOverrideUrlLoading()]:", "URL: " + url);

            // Passes the URL from the first occurrence of "JS_Message" to the end, dropping
            // everything before it. Returning true stops the WebView from loading that URL.
            if (url.contains("JS_Message")) {
                High5CasinoRealSlots.CallWebViewCallback(url.substring(url.indexOf("JS_Message")));
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            Log.i("[ForegroundWebView.java/onReceivedHttpError()]:",
                    "Error code: " + errorResponse.getStatusCode() +
                            ", URL: " + request.getUrl().toString() +
                            ", isForMainFrame: " + request.isForMainFrame());
            // Only main-frame failures are reported. Errors for images, scripts and other
            // subresources are just logged.
            if (request.isForMainFrame()) {
                High5CasinoRealSlots.CallWebViewCallback("");
            }
        }
    }

    /**
     * xCoord, yCoord, width and height are fractions of the main frame's measured size. For
     * example, xCoord 0.25 on a 1080-pixel-wide frame gives a left margin of 270, and width 0.5 on
     * a 1081-pixel frame gives ceil(540.5) = 541.
     */
    public static void OpenForegroundWebView(String url,
                                             float xCoord,
                                             float yCoord,
                                             float width,
                                             float height) {
        Log.w("[ForegroundWebView.java/OpenForegroundWebView()]:",
                "Begin; url = " + url);
        High5CasinoRealSlots.mThis.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("[ForegroundWebView.java/hOpenForegroundWebView]:",
                        "Start");

                // All three cases return silently. An open request made while an overlay is
                // already shown is ignored, not queued.
                if (High5CasinoRealSlots.s_mainFrame == null || url == null || s_webView != null)
                    return;

                try {
                    s_webView = new WebView(High5CasinoRealSlots.mThis);
                    s_webView.setWebViewClient(new ForegroundWebViewClient());
                    s_webView.setWebChromeClient(new
                            High5CasinoRealSlots.CppLoggerWebChromeClient("ForegroundWebView"));
                    // An ARGB value with alpha 0 makes the view's background transparent, so game
                    // content shows through wherever the page does not paint.
                    s_webView.setBackgroundColor(0x00000000);
                    s_webView.setInitialScale(100);
                    s_webView.getSettings().setJavaScriptEnabled(true);
                    // Lets page media start playing without a tap on the page.
                    s_webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

                    // If the frame has not been measured yet, these sizes are 0, and the overlay
                    // gets zero size.
                    float mainFrameWidth =
                            High5CasinoRealSlots.s_mainFrame.getMeasuredWidth();
                    float mainFrameHeight =
                            High5CasinoRealSlots.s_mainFrame.getMeasuredHeight();
                    int x = (int)(xCoord * mainFrameWidth);
                    int y = (int)(yCoord * mainFrameHeight);
                    // Width and height round up while the position truncates, so the overlay never
                    // falls a pixel short of the requested area.
                    int w = (int) (Math.ceil(width * mainFrameWidth));
                    int h = (int) (Math.ceil(height * mainFrameHeight));
                    RelativeLayout.LayoutParams layoutParams =
                            new RelativeLayout.LayoutParams(w, h);
                    layoutParams.leftMargin = x;
                    layoutParams.topMargin = y;
                    s_webView.setLayoutParams(layoutParams);
                    High5CasinoRealSlots.s_mainFrame.addView(s_webView);

                } catch (RuntimeException e) {
                    Log.e("[ForegroundWebView.java/hOpenForegroundWebView]:", "Error: " + e.toString());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    s_webView = null;
                    return;
                }

                // Allows remote debugging of the web view contents in a debuggable build only.
                if (JniBridge.isDebugBuild())
                    WebView.setWebContentsDebuggingEnabled(true);
                s_webView.loadUrl(url);
            }
        });
    }

    /**
     * Does nothing if no overlay is open. Otherwise it detaches and destroys the view, then clears
     * s_webView so the next open can create a new one.
     */
    public static void CloseForegroundWebView() {
        High5CasinoRealSlots.mThis.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (s_webView == null || High5CasinoRealSlots.s_mainFrame == null)
                    return;

                High5CasinoRealSlots.s_mainFrame.removeView(s_webView);
                s_webView.destroy();
                s_webView = null;
            }
        });
    }

    /**
     * Returns false when no overlay is open. Otherwise it compares the event's coordinates with
     * the view's position and size, counting the edges as inside.
     */
    public static boolean IsClickable(MotionEvent event) {
        return (s_webView != null &&
            (event.getX() >= s_webView.getX()) &&
            (event.getX() <= s_webView.getX() + s_webView.getWidth()) &&
            (event.getY() >= s_webView.getY()) &&
            (event.getY() <= s_webView.getY() + s_webView.getHeight()));
    }
}
