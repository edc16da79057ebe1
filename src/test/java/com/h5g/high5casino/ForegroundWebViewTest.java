/*
 * Tests ForegroundWebView, which shows a web page in a view laid over the game at a rectangle
 * given as fractions of the main frame. Touches inside that rectangle stay with the web view and
 * others reach the GL view. Page messages and main-frame HTTP errors go to the engine's
 * CallWebViewCallback. The WebViews helpers start the app, idle the main looper, fetch the added
 * view, build touch events and wait for the GL thread. tearDown closes the view, so every test
 * starts with none open.
 */
package com.h5g.high5casino;

import static com.h5g.high5casino.WebViews.added;
import static com.h5g.high5casino.WebViews.glThreadDone;
import static com.h5g.high5casino.WebViews.idle;
import static com.h5g.high5casino.WebViews.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class ForegroundWebViewTest {
    private static final String URL = "https://offers.example/daily";

    @Before
    public void setUp() {
        WebViews.start();
    }

    @After
    public void tearDown() {
        ForegroundWebView.CloseForegroundWebView();
        idle();
    }

    private static WebView open() {
        // Left, top, width and height as fractions. Margins are truncated and sizes rounded up: a
        // frame 480 wide gives left 120 and width ceil(159.84) = 160.
        ForegroundWebView.OpenForegroundWebView(URL, 0.25f, 0.1f, 0.333f, 0.5f);
        idle();
        return added();
    }

    private static WebResourceRequest request(boolean mainFrame) {
        // The proxy answers getUrl with the page URL, and every other method with mainFrame, which
        // is what isForMainFrame reports to the client.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(URL) : mainFrame);
    }

    @Test
    public void viewOpensAtItsBoundsTakesTouchesThereAndCloses() throws Exception {
        WebView view = open();
        int w = High5CasinoRealSlots.s_mainFrame.getMeasuredWidth(), h = High5CasinoRealSlots.s_mainFrame.getMeasuredHeight();
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        assertEquals(List.of((int) (0.25f * w), (int) (0.1f * h), (int) Math.ceil(0.333f * w), (int) Math.ceil(0.5f * h)),
                List.of(p.leftMargin, p.topMargin, p.width, p.height));
        assertEquals(URL, shadowOf(view).getLastLoadedUrl());

        // Touches are checked only after the view has been placed at its margins.
        WebViews.place(view);
        GLView gl = High5CasinoRealSlots.s_glView;
        // x = left + width still counts as inside the web view, so the GL view returns false; one
        // pixel left of the left edge goes to the GL view and reaches the engine as one
        // onTouchDown.
        assertFalse(gl.onTouchEvent(touch(p.leftMargin + p.width, p.topMargin)));
        assertTrue(gl.onTouchEvent(touch(p.leftMargin - 1, p.topMargin)));
        glThreadDone();
        assertEquals(1, Engine.calls("onTouchDown").size());

        ForegroundWebView.CloseForegroundWebView();
        idle();
        assertNull(added());
        // Once closed, not even the old top-left corner counts as clickable.
        assertFalse(ForegroundWebView.IsClickable(touch(p.leftMargin, p.topMargin)));
    }

    /**
     * Records the value passed to the static setWebContentsDebuggingEnabled; a null value means it
     * was never called.
     */
    @Implements(WebView.class)
    public static class DebugWebView extends ShadowWebView {
        static Boolean debugging;
        @Implementation public static void setWebContentsDebuggingEnabled(boolean on) { debugging = on; }
    }

    @Test
    @Config(shadows = DebugWebView.class)
    public void contentsDebuggingOnlyInADebuggableBuild() {
        // Starting from null shows that a build that is not debuggable skips the call entirely,
        // instead of passing false.
        DebugWebView.debugging = null;
        Engine.answer("isDebugBuild", false);
        open();
        assertNull(DebugWebView.debugging);
        ForegroundWebView.CloseForegroundWebView();
        Engine.answer("isDebugBuild", true);
        open();
        assertEquals(Boolean.TRUE, DebugWebView.debugging);
    }

    @Test
    public void pageMessagesAndMainFrameErrorsGoToTheWebViewCallback() {
        WebView view = open();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A URL carrying JS_Message is not loaded, and its query from JS_Message on goes to the
        // engine. A plain URL loads normally and sends nothing.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://offers.example/done?JS_Message=close&id=4"));
        assertEquals(List.of("JS_Message=close&id=4"), Engine.last("CallWebViewCallback").args);
        assertFalse(client.shouldOverrideUrlLoading(view, "https://offers.example/next"));
        assertEquals(1, Engine.calls("CallWebViewCallback").size());

        // A 404 on a subresource is ignored; on the main frame the engine gets one empty string.
        WebResourceResponse notFound = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null);
        client.onReceivedHttpError(view, request(false), notFound);
        assertEquals(1, Engine.calls("CallWebViewCallback").size());
        client.onReceivedHttpError(view, request(true), notFound);
        assertEquals(List.of(""), Engine.last("CallWebViewCallback").args);
    }
}
