/*
 * Robolectric tests that drive the static Sweepstakes calls the way the engine does and check the
 * single WebView those calls place in the main frame. setUp starts the activity through
 * WebViews.start, preloads the lobby page and keeps the view that appears, and tearDown closes it
 * again. Each test calls Sweepstakes or the clients installed on the view, then runs the main
 * looper with idle() or waits for the GL thread with glThreadDone() before asserting. Results are
 * read from Robolectric shadows and from the calls recorded by the stub Engine.
 */
package com.h5g.high5casino;

import static com.h5g.high5casino.WebViews.added;
import static com.h5g.high5casino.WebViews.glThreadDone;
import static com.h5g.high5casino.WebViews.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class SweepstakesTest {
    /**
     * Page preloaded in setUp; the tests derive their other addresses from it and compare loaded
     * URLs against it.
     */
    private static final String URL = "https://sweeps.example/lobby";
    private High5CasinoRealSlots activity;
    private WebView view;

    /**
     * The order matters: start() must build the main frame first, and idle() must run the posted
     * preload before added() can find the view.
     */
    @Before
    public void setUp() {
        activity = WebViews.start();
        Sweepstakes.PreloadSweepstakesWebView(URL);
        idle();
        view = added();
    }

    /**
     * Sweepstakes keeps static fields such as s_orientationListener, so the view is closed after
     * every test rather than left for the next one.
     */
    @After
    public void tearDown() {
        Sweepstakes.CloseSweepstakesWebView();
        idle();
    }

    /**
     * Chrome client that the code under test set on the view, read back through its shadow.
     */
    private WebChromeClient chrome() {
        return shadowOf(view).getWebChromeClient();
    }

    @Test
    public void preloadedHiddenThenShownInPortraitUntilTheUserTurnsTheDevice() {
        // A preloaded view is loaded but stays hidden until ShowSweepstakesWebView(true) is
        // called.
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals(URL, shadowOf(view).getLastLoadedUrl());
        // The child count is taken here to show that a second preload reuses the view and only
        // loads the new URL into it.
        int children = High5CasinoRealSlots.s_mainFrame.getChildCount();
        Sweepstakes.PreloadSweepstakesWebView(URL + "?tab=2");
        idle();
        assertEquals(children, High5CasinoRealSlots.s_mainFrame.getChildCount());
        assertEquals(URL + "?tab=2", shadowOf(view).getLastLoadedUrl());

        Sweepstakes.ShowSweepstakesWebView(true);
        idle();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The listener sits in a private static field, so it is read by reflection and fed angles
        // in degrees by hand.
        OrientationEventListener listener = ReflectionHelpers.getStaticField(Sweepstakes.class, "s_orientationListener");
        // A turn to 90 before any upright reading keeps the portrait lock.
        listener.onOrientationChanged(90);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        listener.onOrientationChanged(350); // the user holds it upright: from the next turn on, any orientation
        listener.onOrientationChanged(90);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());

        // Hiding only makes the view invisible; it stays in the frame until it is closed.
        Sweepstakes.ShowSweepstakesWebView(false);
        idle();
        assertEquals(View.INVISIBLE, view.getVisibility());
        // After the close, added() finds no WebView left in the main frame.
        Sweepstakes.CloseSweepstakesWebView();
        idle();
        assertNull(added());
    }

    /**
     * With the "large" qualifier, showing the view leaves the requested orientation UNSPECIFIED
     * instead of locking it to portrait.
     */
    @Test
    @Config(qualifiers = "large")
    public void largeDisplaysKeepTheirOrientation() {
        Sweepstakes.ShowSweepstakesWebView(true);
        idle();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void pageTalksToTheEngineThroughTheBridgeAndEventIds() throws Exception {
        ((H5GJSInterface) shadowOf(view).getJavascriptInterface("SweepstakesWebView")).SweepsPostMessage(5, "{\"coins\":2}");
        // The bridge hands its call to the GL thread, so the test waits for that thread before
        // reading the event id and JSON the engine received.
        glThreadDone();
        assertEquals(List.of(5, "{\"coins\":2}"), Engine.last("BroadcastSweepstakesEvent").args);

        // The ids reach the page as script run on each page start; the engine is asked for them
        // with PopulateSweepsEventIDs.
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, URL, null);
        // The count is taken after the first page start, so the /shop start that follows can be
        // shown to add no request.
        int populated = Engine.calls("PopulateSweepsEventIDs").size();
        // addEventID is static on the client class and is called here by reflection, as the engine
        // would answer the request.
        ReflectionHelpers.callStaticMethod(client.getClass(), "addEventID", from(String.class, "Redeem"), from(int.class, 9));
        client.onPageStarted(view, URL + "/shop", null);
        assertEquals(populated, Engine.calls("PopulateSweepsEventIDs").size());
        // The script first resets window.SweepsEvents and then assigns each known id, such as
        // Redeem = 9.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().startsWith("window.DeviceType = 'Android';window.SweepsEvents = {};"));
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("window.SweepsEvents.Redeem = 9;"));
        client.onPageStarted(view, "https://sweeps.example/gc/redeem", null); // a new game page: the engine sends the ids again
        assertEquals(populated + 1, Engine.calls("PopulateSweepsEventIDs").size());

        // EvaluateJs runs the given script on the view only once the main looper has been idled.
        Sweepstakes.EvaluateJs("refresh()");
        idle();
        assertEquals("refresh()", shadowOf(view).getLastEvaluatedJavascript());

        // A mailto link is taken over (true) and handed to an ACTION_VIEW intent, while a page on
        // the same site loads in the view (false) and starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:help@sweeps.example"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:help@sweeps.example", mail.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(view, URL + "/faq"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aGoneRendererDropsTheViewAndALaterPreloadMakesANewOne() {
        // RenderProcessGoneDetail is abstract, so the test builds one that reports a crash.
        RenderProcessGoneDetail crash = new RenderProcessGoneDetail() {
            @Override public boolean didCrash() { return true; }
            @Override public int rendererPriorityAtExit() { return 0; }
        };
        // Returning true reports the loss as handled; the view is then removed from the frame and
        // destroyed.
        assertTrue(shadowOf(view).getWebViewClient().onRenderProcessGone(view, crash));
        assertNull(added());
        assertTrue(shadowOf(view).wasDestroyCalled());
        // With the view gone, EvaluateJs reaches no view, so the old view's shadow records no
        // script.
        Sweepstakes.EvaluateJs("refresh()");
        idle();
        assertNull(shadowOf(view).getLastEvaluatedJavascript());

        // A later preload builds a new view rather than reviving the destroyed one.
        Sweepstakes.PreloadSweepstakesWebView(URL);
        idle();
        WebView fresh = added();
        assertNotSame(view, fresh);
        assertEquals(URL, shadowOf(fresh).getLastLoadedUrl());
    }

    /**
     * The hit test result is set to an anchor holding the link, as the chrome client reads it from
     * there; onCreateWindow is called with isDialog false and isUserGesture true, and the result
     * is true only when a popup view was made.
     */
    private boolean createWindow(String link) {
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        return chrome().onCreateWindow(view, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, view.new WebViewTransport()));
    }

    /**
     * Each call takes the next started activity off the shadow's queue, so one intent is read only
     * once, and null means nothing was started.
     */
    private String browsed() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void popupsStayOnlyForPaymentPagesOthersOpenInTheBrowser() {
        // A link to a site outside the payment pages makes no popup: it opens in the browser and
        // the game view stays the top WebView.
        assertFalse(createWindow("https://news.example/story"));
        assertEquals("https://news.example/story", browsed());
        assertSame(view, added());

        assertTrue(createWindow("https://cashier.paymentiq.io/pay"));
        WebView popup = added();
        assertNotSame(view, popup);
        // While a payment popup is open, a second request is refused.
        assertFalse(createWindow("https://cashier.paymentiq.io/pay")); // one popup at a time
        // Inside the popup, a link to a site outside the payment pages is sent to the browser and
        // the popup is removed, so the game view is the top WebView again.
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "https://ads.example/"));
        assertEquals("https://ads.example/", browsed());
        assertSame(view, added());

        // With no link in the hit test result, a popup is still made.
        assertTrue(createWindow(null));
        popup = added();
        WebViewClient popupClient = shadowOf(popup).getWebViewClient();
        // PayPal checkout and a bank's 3DS page load inside the popup (false) and start no
        // browser.
        assertFalse(popupClient.shouldOverrideUrlLoading(popup, "https://www.paypal.com/checkout"));
        assertFalse(popupClient.shouldOverrideUrlLoading(popup, "https://bank.example/3ds"));
        assertNull(browsed());
        // onCloseWindow removes the popup and leaves the game view on top.
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        assertSame(view, added());
    }

    /**
     * Fake request that adds the granted resources to the list, or null when it is denied, so each
     * call leaves one entry behind.
     */
    private static PermissionRequest request(List<String[]> granted, String... resources) {
        return new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse(URL); }
            @Override public String[] getResources() { return resources; }
            @Override public void grant(String[] r) { granted.add(r); }
            @Override public void deny() { granted.add(null); }
        };
    }

    /**
     * An audio-only request is denied without asking the user; an audio and video request asks
     * only for CAMERA, and once CAMERA is held, only video capture is granted. The file chooser
     * then starts with request code 9002 and hands the picked URI back to the page's callback.
     */
    @Test
    public void pageGetsOnlyTheCaptureTheUserAllowedAndFilesComeBackFromTheChooser() {
        List<String[]> granted = new ArrayList<>(); // null for a denied request
        chrome().onPermissionRequest(request(granted, PermissionRequest.RESOURCE_AUDIO_CAPTURE));
        idle();
        // Audio alone triggers no runtime permission request.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        chrome().onPermissionRequest(request(granted, PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_VIDEO_CAPTURE));
        idle();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Both of the first two requests end with a denial, one entry each.
        assertEquals(2, granted.size());
        assertNull(granted.get(0)); // the app holds no microphone right
        assertNull(granted.get(1)); // nor yet the camera
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA); // the user allows it
        chrome().onPermissionRequest(request(granted, PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_VIDEO_CAPTURE));
        idle();
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, granted.get(2));

        List<Uri[]> chosen = new ArrayList<>();
        // Passing null file chooser params still starts the chooser; chosen::add stands in for the
        // page's callback.
        assertTrue(chrome().onShowFileChooser(view, chosen::add, null));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9002, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent content = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser offers images and PDF documents only.
        assertArrayEquals(new String[]{"image/*", "application/pdf"}, content.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        Uri file = Uri.parse("content://docs/id.pdf");
        // The result is delivered to the activity, which passes the data URI on to the waiting
        // callback.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen.get(0));
    }
}
