/*
 * Robolectric tests for ThirdPartyGame, which opens a game WebView over the main frame at bounds
 * given as fractions of the frame's size. The WebView sends events to the engine through its "H5C"
 * bridge, and the engine's event ids are injected into the page on each page start. Touches on the
 * GL view are routed to the WebView only when the engine agrees, and console messages are
 * forwarded to the engine log. setUp starts the app and keeps the main frame, open() runs a posted
 * open and returns the new WebView, and tearDown closes the game.
 */
package com.h5g.high5casino;

import static com.h5g.high5casino.WebViews.added;
import static com.h5g.high5casino.WebViews.glThreadDone;
import static com.h5g.high5casino.WebViews.idle;
import static com.h5g.high5casino.WebViews.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyGameTest {
    private static final String URL = "https://games.example/slot";
    private FrameLayout frame;

    @Before
    public void setUp() {
        WebViews.start();
        frame = High5CasinoRealSlots.s_mainFrame;
    }

    @After
    public void tearDown() {
        ThirdPartyGame.CloseThirdPartyGame();
        idle();
    }

    /**
     * x, y, w and h are fractions of the frame; idle() runs the posted open so that added() can
     * find the view.
     */
    private WebView open(float x, float y, float w, float h) {
        ThirdPartyGame.OpenThirdPartyGame(URL, x, y, w, h);
        idle();
        return added();
    }

    @Test
    public void gameOpensOverTheFrameAndTalksToTheEngine() throws Exception {
        // The margins and size are the fractions times the frame size, truncated to int; a frame
        // 400 wide gives a leftMargin of 100 and a width of 200.
        WebView view = open(0.25f, 0.5f, 0.5f, 0.25f);
        int w = frame.getMeasuredWidth(), h = frame.getMeasuredHeight();
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(List.of((int) (0.25f * w), (int) (0.5f * h), (int) (0.5f * w), (int) (0.25f * h)),
                List.of(p.leftMargin, p.topMargin, p.width, p.height));
        assertEquals(URL, shadowOf(view).getLastLoadedUrl());
        // The GL view is still the last, and so topmost, child after the WebView is added.
        assertSame(High5CasinoRealSlots.s_glView, frame.getChildAt(frame.getChildCount() - 1));
        int children = frame.getChildCount();
        // Opening again while a game is already open adds no view.
        ThirdPartyGame.OpenThirdPartyGame("https://games.example/other", 0, 0, 1, 1);
        idle();
        assertEquals(children, frame.getChildCount());

        ((H5GJSInterface) shadowOf(view).getJavascriptInterface("H5C")).TriggerEvent(7, "{\"win\":1}");
        // The TriggerEvent call reaches the engine on the GL thread, so the test waits for that
        // thread before reading it.
        glThreadDone();
        assertEquals(List.of(7, "{\"win\":1}"), Engine.last("BroadcastThirdPartyGameEvent").args);

        // The engine answers PopulateEventIDs with addEventID calls; the ids go to the page as it starts.
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The first page start asks the engine for ids once and injects a script that only resets
        // window.H5CEvents.
        client.onPageStarted(view, URL, null);
        assertEquals(1, Engine.calls("PopulateEventIDs").size());
        assertEquals("window.DeviceType = 'Android';window.H5CEvents = {};", shadowOf(view).getLastEvaluatedJavascript());
        ReflectionHelpers.callStaticMethod(client.getClass(), "addEventID", from(String.class, "Spin"), from(int.class, 3));
        // The second start does not ask the engine again, and its script ends with the id stored
        // through addEventID.
        client.onPageStarted(view, URL, null);
        assertEquals(1, Engine.calls("PopulateEventIDs").size());
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().endsWith("window.H5CEvents = {};window.H5CEvents.Spin = 3;"));

        ThirdPartyGame.EvaluateJs("spin()");
        idle();
        assertEquals("spin()", shadowOf(view).getLastEvaluatedJavascript());

        // The resize is run on the GL thread and reaches the layout through the main looper, hence
        // glThreadDone followed by idle; a frame 800 high gives a topMargin of 400 and a height of
        // 400.
        High5CasinoRealSlots.s_glView.queueEvent(() -> ThirdPartyGame.ResetThirdPartyGameBounds(0f, 0.5f, 1f, 0.5f)); // as the engine does
        glThreadDone();
        idle();
        assertEquals(List.of(0, (int) (0.5f * h), w, (int) (0.5f * h)), List.of(p.leftMargin, p.topMargin, p.width, p.height));
        WebViews.place(view); // the next layout pass keeps the new bounds
        // The bottom is topMargin + height, and both are the same truncated value, so it equals
        // twice (int) (0.5f * h).
        assertEquals(List.of(0, (int) (0.5f * h), w, 2 * (int) (0.5f * h)),
                List.of(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));

        // Closing removes and destroys the view, and the next open builds a new one.
        ThirdPartyGame.CloseThirdPartyGame();
        idle();
        assertNull(added());
        assertTrue(shadowOf(view).wasDestroyCalled());
        WebView again = open(0f, 0f, 1f, 1f);
        assertNotSame(view, again);
        assertEquals(URL, shadowOf(again).getLastLoadedUrl());
    }

    @Test
    public void touchOnTheGameGoesToItOnlyWhenTheEngineSaysSo() throws Exception {
        open(0f, 0f, 1f, 1f);
        // The game covers the right half of the frame in the top half.
        ThirdPartyGame.ResetThirdPartyGameBounds(0.5f, 0f, 0.5f, 0.5f); // a WebView under Robolectric takes no frame from layout
        float w = frame.getWidth(), h = frame.getHeight();
        GLView gl = High5CasinoRealSlots.s_glView;

        // A touch left of the game does not involve the engine's ShouldWebviewHandleClick and goes
        // on to onTouchDown as usual.
        assertTrue(gl.onTouchEvent(touch(w / 4, h / 4)));
        glThreadDone();
        assertNull(Engine.last("ShouldWebviewHandleClick"));
        assertEquals(1, Engine.calls("onTouchDown").size());

        assertTrue(gl.onTouchEvent(touch(w * 3 / 4, h / 4)));
        glThreadDone();
        // Over the game, the engine is asked with the touch position as fractions of the frame
        // (0.75, 0.25); until it answers true, the touch still reaches onTouchDown.
        assertEquals(List.of(0.75f, 0.25f), Engine.last("ShouldWebviewHandleClick").args);
        assertEquals(2, Engine.calls("onTouchDown").size());

        Engine.answer("ShouldWebviewHandleClick", true);
        // Once the engine says true, the GL view returns false, so the touch falls through to the
        // WebView, and HandleWebviewClick runs instead of onTouchDown.
        assertFalse(gl.onTouchEvent(touch(w * 3 / 4, h / 4)));
        glThreadDone();
        assertEquals(1, Engine.calls("HandleWebviewClick").size());
        assertEquals(2, Engine.calls("onTouchDown").size());
    }

    @Test
    public void consoleMessagesReachTheEngineLogAtTheLevelTheirPrefixNames() {
        // The level comes from a [LEVEL] prefix at the start of the message, whatever level the
        // ConsoleMessage itself carries, and the engine gets the level, the "ThirdParty" tag and
        // the full text.
        WebChromeClient chrome = shadowOf(open(0, 0, 1, 1)).getWebChromeClient();
        chrome.onConsoleMessage(new ConsoleMessage("[FATAL] lost", "game.js", 1, ConsoleMessage.MessageLevel.LOG));
        assertEquals(List.of("FATAL", "ThirdParty", "[FATAL] lost"), Engine.last("CppLog").args);
        chrome.onConsoleMessage(new ConsoleMessage("[DEBUG] x", "game.js", 1, ConsoleMessage.MessageLevel.ERROR));
        assertEquals("DEBUG", Engine.last("CppLog").arg(0));
        // With no prefix at the start, the message's own level name is used.
        chrome.onConsoleMessage(new ConsoleMessage("spin [ERROR]", "game.js", 1, ConsoleMessage.MessageLevel.WARNING));
        assertEquals("WARNING", Engine.last("CppLog").arg(0));
    }
}
