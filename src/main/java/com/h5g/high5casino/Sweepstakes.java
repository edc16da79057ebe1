/*
 * Manages one shared full-screen WebView that sits inside the host activity's main frame. A
 * preload call builds and configures it hidden and loads a URL; later calls reload it, show or
 * hide it, run script in it, or remove and destroy it. Every public entry point except IsClickable
 * and getWebView posts its work to the UI thread and acts on the static s_webView, which stays
 * null until a preload succeeds and becomes null again after a close or a render-process crash. On
 * each page start the page client injects event IDs supplied by native code. The chrome client
 * sends new-window requests either to one in-app popup WebView, for URLs containing either
 * allow-listed substring, or to an external browser; it also handles media permission requests and
 * the file chooser.
 */
package com.h5g.high5casino;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.h5g.ugplib.jnibridge.JniBridge;
import com.h5g.ugplib.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Sweepstakes
{
    /**
     * The single instance used by every static method; null means no view exists. IsClickable and
     * getWebView read it directly, without posting to the UI thread.
     */
    private static SweepstakesWebView s_webView;

    /**
     * Returns at once because the work is posted to the UI thread. The first call builds the view,
     * and later calls with a view already present only load the new URL. A null url or a missing
     * main frame makes the call do nothing.
     */
    public static void PreloadSweepstakesWebView(String url)
    {
        Log.w("[SweepstakesWebView.java/PreloadSweepstakesWebView()]:","Begin; url = " + url);
        High5CasinoRealSlots.mThis.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.i("[SweepstakesWebView.java/PreloadSweepstakesWebView]:","Start");
                // The else-if below runs only when url and frame are non-null, so there s_webView
                // must already exist.
                if (High5CasinoRealSlots.s_mainFrame != null && url != null && s_webView == null)
                {
                    try
                    {
                        s_webView = new SweepstakesWebView(High5CasinoRealSlots.mThis);

                        //Set the WebViewClient, WebChromeClient and data before showing
                        s_webView.setWebViewClient(new SweepstakesWebViewClient());
                        s_webView.setWebChromeClient(new SweepstakesWebChromeClient("SweepstakesWebView"));
                        // This background shows until the page paints its own.
                        s_webView.setBackgroundColor(Color.rgb(34, 7, 102));
                        // A value of 100 sets the starting zoom to 100 percent.
                        s_webView.setInitialScale(100);
                        WebSettings settings = s_webView.getSettings();
                        settings.setJavaScriptEnabled(true);
                        settings.setGeolocationEnabled(true);
                        settings.setDomStorageEnabled(true);
                        settings.setSupportMultipleWindows(true);
                        settings.setJavaScriptCanOpenWindowsAutomatically(true);
                        settings.setLoadWithOverviewMode(true);
                        settings.setUseWideViewPort(true);
                        settings.setAllowFileAccess(true);
                        settings.setAllowFileAccessFromFileURLs(true);
                        settings.setAllowUniversalAccessFromFileURLs(true);
                        settings.setBuiltInZoomControls(true);
                        settings.setSupportZoom(true);
                        settings.setMediaPlaybackRequiresUserGesture(false);
                        // Third-party cookies are enabled per view, so the popup repeats this call
                        // for itself.
                        CookieManager.getInstance().setAcceptThirdPartyCookies(s_webView,true);
                        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

                        s_webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                        //Parameters
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        params.leftMargin = 0;
                        params.topMargin = 0;
                        // On API 28 and later this runs after each layout pass and moves the
                        // view's edges inside the cutout's safe insets. For example, a left inset
                        // of 80 with a right inset of 0 and a frame right edge of 2400 gives a
                        // view spanning 80 to 2400. The edges are set on the view directly, and
                        // the layout params stay MATCH_PARENT.
                        s_webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
                        {
                            @Override
                            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)  {
                                //callback when app resize for cutout change
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                                {
                                    DisplayCutout cutout = s_webView.getRootWindowInsets().getDisplayCutout();
                                    if (cutout != null)
                                    {
                                        s_webView.setLeft(cutout.getSafeInsetLeft());
                                        s_webView.setTop(cutout.getSafeInsetTop());
                                        s_webView.setRight(High5CasinoRealSlots.s_mainFrame.getRight() - cutout.getSafeInsetRight());
                                    }
                                }
                            }
                        });
                        s_webView.setLayoutParams(params);

                        //Initialize hidden
                        s_webView.setVisibility(View.INVISIBLE);

                        //Add to s_mainFrame
                        High5CasinoRealSlots.s_mainFrame.addView(s_webView);
                    } catch (RuntimeException e) {
                        // Any runtime failure while building the view is logged and reported. The
                        // field is then cleared so a later preload can try again, and the return
                        // skips the JavaScript interface and the load.
                        Log.e("[SweepstakesWebView.java/PreloadSweepstakesWebView]:","Error: " + e.toString());
                        FirebaseCrashlytics.getInstance().recordException(e);
                        s_webView = null;
                        return;
                    }

                    // This setting is static and so applies to every WebView in the process,
                    // including popups; it is turned on only when the native bridge reports a
                    // debug build.
                    if (JniBridge.isDebugBuild())
                        SweepstakesWebView.setWebContentsDebuggingEnabled(true);

                    //JS interface
                    H5GJSInterface hgjsi = new H5GJSInterface(s_webView);
                    // The interface is added before loadUrl, so the first page already sees an
                    // object named SweepstakesWebView.
                    s_webView.addJavascriptInterface(hgjsi, "SweepstakesWebView");

                    //Load URL
                    s_webView.loadUrl(url);
                }
                else if (url != null && High5CasinoRealSlots.s_mainFrame != null)
                {
                    //url isn't null, s_webView isn't null, s_mainFrame isn't null, so this is a url update
                    s_webView.loadUrl(url);
                }
            }
        });
    }

    /**
     * The next preload after this builds a fresh view. The call does nothing when no view exists.
     */
    public static void CloseSweepstakesWebView()
    {
        High5CasinoRealSlots.mThis.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (s_webView != null && High5CasinoRealSlots.s_mainFrame != null)
                {
                    //Remove from frame
                    High5CasinoRealSlots.s_mainFrame.removeView(s_webView);
                    // The view is taken out of the frame before destroy, because a destroyed
                    // WebView must not stay attached.
                    s_webView.destroy();
                    s_webView = null;
                }
            }
        });
    }

    public static void SweepstakesRequestCameraPermission()
    {
        High5CasinoRealSlots.mThis.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The camera prompt is forwarded only while the shared view exists.
                if (s_webView != null && High5CasinoRealSlots.mThis != null)
                    High5CasinoRealSlots.mThis.requestForCameraPermission();
            }
        });
    }

    /**
     * Hit test in the parent's coordinates with inclusive edges: for a view at x 0 with width
     * 1080, a touch at x 1080 counts as inside. Visibility is not checked, so a hidden preloaded
     * view also matches.
     */
    public static boolean IsClickable(MotionEvent motionEvent)
    {
        return (s_webView != null &&
                motionEvent.getX() >= s_webView.getX() && motionEvent.getX() <= (s_webView.getX() + s_webView.getWidth()) &&
                motionEvent.getY() >= s_webView.getY() && motionEvent.getY() <= (s_webView.getY() + s_webView.getHeight()));
    }

    public static void ShowSweepstakesWebView(boolean show)
    {
        High5CasinoRealSlots.mThis.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (s_webView != null)
                {
                    if (show)
                    {
                        //show and bring to the front of the main frame
                        s_webView.setVisibility(View.VISIBLE);
                        s_webView.invalidate();
                        // This draws the view above its sibling views in the main frame.
                        High5CasinoRealSlots.s_mainFrame.bringChildToFront(s_webView);

                        // Small displays lock to portrait and arm the listener, which releases the
                        // lock later. Large displays keep their current orientation. Hiding
                        // disables the listener but does not change the orientation.
                        if(!High5CasinoRealSlots.isDisplayLarge())
                        {
                            High5CasinoRealSlots.SetOrientation(High5CasinoRealSlots.UIOrientation.PORTRAIT.ordinal());
                            s_orientationListener.enable();
                        }
                    }
                    else
                    {
                        s_webView.setVisibility(View.INVISIBLE);
                        s_orientationListener.disable();
                    }
                }
            }
        });
    }

    /**
     * The script runs without waiting for a result, and the result is discarded; nothing happens
     * when no view exists.
     */
    public static void EvaluateJs(final String js)
    {
        High5CasinoRealSlots.mThis.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (s_webView != null)
                {
                    s_webView.evaluateJavascript(js, new ValueCallback<String>()
                    {
                        @Override
                        public void onReceiveValue(String s)
                        {
                        }
                    });
                }
            }
        });
    }

    /**
     * Can return null, and the field is read on the caller's thread.
     */
    public static SweepstakesWebView getWebView()
    {
        return s_webView;
    }

    //Unlocks the orientation once the device is rotated to portrait while the web view is shown
    private static OrientationEventListener s_orientationListener = new OrientationEventListener(High5CasinoRealSlots.mThis)
    {
        // Becomes true after the first near-portrait reading following enable(), and enable()
        // resets it each time the view is shown.
        boolean manuallyRotated = false;

        // Works in two steps. A reading within 15 degrees of upright (0 to 15 or 345 to 360) sets
        // the flag, and the next reading at any angle unlocks orientation and stops the listener.
        // For example, 350 then 20 unlocks. Readings of 16 to 344 before the flag is set, and
        // ORIENTATION_UNKNOWN (-1), are ignored, as is every reading while the view is hidden or
        // null.
        public void onOrientationChanged(int orientation)
        {
            if (s_webView == null || s_webView.getVisibility() != View.VISIBLE)
                return;
            if (manuallyRotated)
            {
                //default to user specified rotation states
                High5CasinoRealSlots.SetOrientation(High5CasinoRealSlots.UIOrientation.ANY.ordinal());
                disable();
            }
            else if ((0 <= orientation && orientation <= 15) || (345 <= orientation && orientation <= 360))
            {
                manuallyRotated = true;
            }
        }

        public void enable()
        {
            // Without an orientation sensor the listener stays off, so the portrait lock is never
            // released by it.
            if (canDetectOrientation())
            {
                manuallyRotated = false;
                super.enable();
            }
        }
    };

    private static class SweepstakesWebViewClient extends WebViewClient
    {
        /**
         * Static, so the map and flag outlive any one view or page and persist across closes and
         * preloads.
         */
        private static boolean s_eventsInitialized;
        private static Map<String, Integer> s_eventIDs;

        /**
         * The map is created just before the first call, and addEventID is the only code shown
         * that adds to it.
         */
        public static native void PopulateSweepsEventIDs();

        public static void addEventID(String eventName, int id)
        {
            // put replaces the value for a name already present, so repopulating updates entries
            // rather than duplicating them.
            s_eventIDs.put(eventName, id);
        }

        public void InitializeEventIDs()
        {
            // Builds one script that resets window.SweepsEvents and then adds one assignment per
            // entry. For example, the entry Spin to 3 appends "window.SweepsEvents.Spin = 3;".
            // Each name is pasted in as a bare property identifier, and entries follow HashMap
            // iteration order.
            String js = "window.DeviceType = 'Android';window.SweepsEvents = {};";
            for (Map.Entry<String, Integer> entry : s_eventIDs.entrySet())
            {
                js += "window.SweepsEvents." + entry.getKey() + " = " + entry.getValue() + ";";
            }
            // The script runs in the shared view, not in the view passed to the callback, and the
            // callback only logs.
            s_webView.evaluateJavascript(js, new ValueCallback<String>()
            {
                @Override
                public void onReceiveValue(String s)
                {
                    Log.d("[SweepstakesWebViewClient]", "Initialized Event IDs");
                }
            });
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            if (s_webView == null) return;
            // The first page start creates and fills the map. Later starts refill it only for URLs
            // containing "/gc/" that also pass the getUrl test. The IDs are injected on every
            // start either way.
            if (!s_eventsInitialized)
            {
                s_eventIDs = new HashMap<>();
                PopulateSweepsEventIDs();
                s_eventsInitialized = true;
            }
            else if (url != s_webView.getUrl() && url.indexOf("/gc/") > -1)
            {
                PopulateSweepsEventIDs();
            }
            InitializeEventIDs();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Log.i("[SweepstakesWebView.java/shouldOverrideUrlLoading()]:","URL: " + url);
            // mailto links go to an external app through ACTION_VIEW. Returning true stops the
            // WebView from loading them, even when no app can handle the link.
            if(url.startsWith("mailto:")) {
                try {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e("[SweepstakesWebView.java/shouldOverrideUrlLoading()]:","No app for: " + url);
                }
                return true;
            }
            // The default returns false, so the WebView loads the URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Returning true reports the crash as handled, so the app process is not killed. The field
         * is cleared only when the dead view is the shared one.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
        {
            Log.e("[SweepstakesWebView.java/onRenderProcessGone()]:","The WebView rendering process crashed!");
            //The dead view can't be used again: drop it so a later preload makes a new one
            High5CasinoRealSlots.s_mainFrame.removeView(view);
            view.destroy();
            if (view == s_webView)
                s_webView = null;
            return true;
        }
    }

    private static class SweepstakesWebChromeClient extends High5CasinoRealSlots.CppLoggerWebChromeClient
    {
        /**
         * At most one popup exists per client instance; null means none is open.
         */
        private WebView m_webViewPopup;
        /**
         * Cleared for each new popup, and set once the popup visits an allow-listed URL, after
         * which all its navigations stay inside.
         */
        private boolean m_webViewAllowed;

        public SweepstakesWebChromeClient(String className) { super(className); }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
        {
            // Each return false below refuses the new window, and the final return true accepts it
            // with the popup attached.
            Log.i("[SweepstakesWebView.java/onCreateWindow()]:","View: " + view.toString() + ", isDialog: " + isDialog + ", isUserGesture: " + isUserGesture + ", resultMsg: " + resultMsg.toString());

            //Disallow WebViewPopup if its already open
            if (m_webViewPopup != null)
            {
                Log.e("[SweepstakesWebView.java/onCreateWindow()]:","WebViewPopup already exists!");
                return false;
            }

            // Describes what the user last touched in the opener, which decides whether a popup
            // may open.
            android.webkit.WebView.HitTestResult hitTestResult = view.getHitTestResult();
            int type = hitTestResult.getType();
            switch (type)
            {
                case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                {
                    // For an image link, the focused link's URL is requested into msg and its
                    // "url" entry is read. A non-empty URL without either allow-listed substring
                    // goes to the external browser.
                    Message msg = view.getHandler().obtainMessage();
                    view.requestFocusNodeHref(msg);
                    Bundle resultData = msg.getData();
                    if (resultData != null)
                    {
                        String imageUrl = resultData.getString("url");
                        if (imageUrl != null && !imageUrl.isEmpty()) //is image
                        {
                            if (!imageUrl.contains("paymentiq") && !imageUrl.contains("paypal")) //if not in whitelist, open externally
                            {
                                Log.i("[SweepstakesWebView.java/onCreateWindow()]:","Opening image url externally: " + imageUrl);
                                High5CasinoRealSlots.OpenBrowser(imageUrl);
                                return false;
                            }
                        }
                    }
                    // Image links that were not redirected, and every other hit type, go on to the
                    // check on the hit-test extra.
                    break;
                }
            }

            //Do validation on Extra
            String stringUrl = hitTestResult.getExtra();
            // A null or unparsable extra leaves uri null, because Uri.parse throws on null, and
            // that skips the check so the popup opens.
            Uri uri = null;
            try
            {
                uri = Uri.parse(stringUrl);
            }
            catch (Exception ignored) {}
            // Only URLs with a host are checked. An absolute http URL without either substring
            // opens externally, while host-less values fall through to the popup.
            if (uri != null && uri.getHost() != null && !uri.toString().contains("paymentiq") && !uri.toString().contains("paypal"))
            {
                Log.i("[SweepstakesWebView.java/onCreateWindow()]:","WebViewPopup not allowed for URL, opening externally: " + uri.toString());
                High5CasinoRealSlots.OpenBrowser(uri.toString());
                return false;
            }

            //safe to create a WebViewPopup
            m_webViewAllowed = false;
            // The popup uses the activity as its context and is added to the same main frame as
            // the shared view.
            m_webViewPopup = new WebView(High5CasinoRealSlots.mThis);

            //WebView Client
            m_webViewPopup.setWebViewClient(new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    Log.i("[SweepstakesWebView.java/onCreateWindow.shouldOverrideUrlLoading()]:","URL: " + url);
                    if (url.contains("paymentiq") || url.contains("paypal"))
                        m_webViewAllowed = true;
                    if (m_webViewAllowed)
                        return false;
                    Log.i("[SweepstakesWebView.java/onCreateWindow.shouldOverrideUrlLoading()]:","Open external browser and close webview");
                    High5CasinoRealSlots.OpenBrowser(url);
                    // Guards against a popup already torn down by onCloseWindow.
                    if (m_webViewPopup != null)
                    {
                        m_webViewPopup.getSettings().setJavaScriptEnabled(false);
                        High5CasinoRealSlots.s_mainFrame.removeView(m_webViewPopup);
                        m_webViewPopup.destroy();
                        m_webViewPopup = null;
                    }
                    return true;
                }
            });

            //WebChrome Client
            m_webViewPopup.setWebChromeClient(new SweepstakesWebChromeClient("SweepstakesWebViewPopup")
            {

                // The popup gets a subclass of this client, so it shares the same permission, file
                // chooser and new-window rules. Private fields are not inherited, so
                // m_webViewPopup here names the opener client's field, and this closes the popup
                // that client opened.
                @Override
                public void onCloseWindow(WebView window)
                {
                    Log.i("[SweepstakesWebView.java/onCreateWindow.onCloseWindow()]:","URL: " + window.getUrl());
                    super.onCloseWindow(window);
                    //Delete the popup if it was closed from the JS side
                    if (m_webViewPopup != null)
                    {
                        m_webViewPopup.getSettings().setJavaScriptEnabled(false);
                        High5CasinoRealSlots.s_mainFrame.removeView(m_webViewPopup);
                        m_webViewPopup.destroy();
                        m_webViewPopup = null;
                    }
                }
            });

            //Visuals
            m_webViewPopup.setBackgroundColor(Color.WHITE);
            m_webViewPopup.setInitialScale(100);
            m_webViewPopup.getSettings().setJavaScriptEnabled(true);
            m_webViewPopup.getSettings().setDomStorageEnabled(true);
            m_webViewPopup.getSettings().setSupportZoom(true);
            m_webViewPopup.getSettings().setBuiltInZoomControls(true);
            m_webViewPopup.getSettings().setAllowUniversalAccessFromFileURLs(true);
            CookieManager.getInstance().setAcceptThirdPartyCookies(m_webViewPopup,true);
            m_webViewPopup.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            m_webViewPopup.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // The popup fills the frame, and since it is added last it draws above the shared
            // view.
            m_webViewPopup.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout
                            .LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            //Add and display the WebViewPopup
            High5CasinoRealSlots.s_mainFrame.addView(m_webViewPopup);
            // The popup is placed in the transport before the message is sent, because the WebView
            // reads it when the message arrives. Returning true confirms the window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(m_webViewPopup);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onPermissionRequest(final PermissionRequest request)
        {
            // Granting happens on the UI thread. Video is granted only with camera permission;
            // without it the camera prompt is shown and video is left out. Audio needs microphone
            // permission, and other resources are dropped. For example, video plus audio with only
            // the microphone granted yields a grant of audio alone plus a camera prompt. If
            // nothing is allowed, the request is denied, so the page must ask again after the user
            // grants the camera.
            High5CasinoRealSlots.mThis.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    String[] resources = request.getResources();
                    //Grant only the capture the user allowed the app; deny the rest
                    List<String> allowed = new ArrayList<>();
                    for (String permission : resources)
                    {
                        if (permission.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                        {
                            if (High5CasinoRealSlots.mThis.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                                allowed.add(permission);
                            else
                                High5CasinoRealSlots.mThis.requestForCameraPermission();
                        }
                        else if (permission.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
                                && High5CasinoRealSlots.mThis.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                            allowed.add(permission);
                    }
                    if (allowed.isEmpty())
                        request.deny();
                    else
                        request.grant(allowed.toArray(new String[0]));
                }
            });
        }

        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
        {
            // The callback is stored on the activity before the picker opens, since the picker's
            // result comes back through the activity under FILE_CHOOSER_REQUEST.
            High5CasinoRealSlots.mThis.setFilePath(filePathCallback);
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");
            String[] mimeTypes = {"image/*", "application/pdf"};
            contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            // With an empty initial-intents array, the chooser lists only apps that match the
            // content intent.
            Intent[] intentArray = {};

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "File chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            High5CasinoRealSlots.mThis.startActivityForResult(chooserIntent, High5CasinoRealSlots.FILE_CHOOSER_REQUEST);

            // Returning true tells the WebView the chooser was handled, and it then waits on the
            // stored callback.
            return true;
        }
    }

    public static class SweepstakesWebView extends WebView
    {
        /**
         * These are in view coordinates and stay 0 until the first touch.
         */
        private float m_lastTouchX = 0.f;
        private float m_lastTouchY = 0.f;

        public SweepstakesWebView(Context context)
        {
            super(context);
        }

        public boolean onTouchEvent(MotionEvent event)
        {
            // Every touch action, including down, move and up, updates the position before the
            // default handling runs, and the return value passes through unchanged.
            m_lastTouchX = event.getX();
            m_lastTouchY = event.getY();
            return super.onTouchEvent(event);
        }

        public float getLastTouchX()
        {
            return m_lastTouchX;
        }

        public float getLastTouchY()
        {
            return m_lastTouchY;
        }
    }
}
