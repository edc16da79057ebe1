/*
 * Robolectric tests for how touches on the GL view reach the engine: positions arrive as fractions
 * of the 1000 by 500 surface set in setUp, small moves are dropped, a held touch becomes a long
 * press, and touches over an open foreground WebView are left to it. touch() sends a single event
 * through s_glView and waits for the GL thread, so the engine's records are complete before the
 * test reads them.
 */
package com.h5g.high5casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class TouchInputTest {

    @Before
    public void setUp() {
        High5CasinoRealSlotsTest.start(null);
        // The surface size is the base for the fractions: x 250 of 1000 gives 0.25, and y 100 of
        // 500 gives 0.2.
        High5CasinoRealSlotsTest.renderer().onSurfaceChanged(null, 1000, 500);
    }

    /**
     * Returns onTouchEvent's result, which is false when the GL view leaves the touch to another
     * view.
     */
    private static boolean touch(int action, float x, float y) throws InterruptedException {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        boolean taken = High5CasinoRealSlots.s_glView.onTouchEvent(e);
        WebViews.glThreadDone();
        return taken;
    }


    @Test
    public void touchesReachTheEngineAsFractionsOfTheWindow() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 250, 100);
        assertEquals(List.of(0.25f, 0.2f), Engine.last("onTouchDown").args);
        // MouseSample is 1 while a touch is down and 0 after the up, while MouseGetX and MouseGetY
        // keep the last position.
        assertEquals(1, TouchInput.MouseSample());
        touch(MotionEvent.ACTION_MOVE, 258, 100); // within 10 pixels
        assertEquals(0, Engine.calls("onTouchMoved").size());
        // 500 of 1000 gives 0.5, and 400 of 500 gives 0.8.
        touch(MotionEvent.ACTION_MOVE, 500, 400);
        assertEquals(List.of(0.5f, 0.8f), Engine.last("onTouchMoved").args);
        touch(MotionEvent.ACTION_UP, 500, 400);
        assertEquals(List.of(0.5f, 0.8f), Engine.last("onTouchUp").args);
        assertEquals(0, TouchInput.MouseSample());
        assertEquals(0.5f, TouchInput.MouseGetX(), 0f);
        assertEquals(0.8f, TouchInput.MouseGetY(), 0f);

        // Advancing the main looper by the long press timeout would fire a pending long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        WebViews.glThreadDone();
        assertEquals(0, Engine.calls("onLongPress").size()); // the up cancelled it
    }

    @Test
    public void heldTouchIsALongPress() throws Exception {
        // With no move or up within the timeout, onLongPress gets the down position: 100 of 1000
        // and 50 of 500 both give 0.1.
        touch(MotionEvent.ACTION_DOWN, 100, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        WebViews.glThreadDone();
        assertEquals(List.of(0.1f, 0.1f), Engine.last("onLongPress").args);
    }

    @Test
    public void touchesOverAnOpenWebViewGoToIt() throws Exception {
        ForegroundWebView.OpenForegroundWebView("https://example.org/", 0f, 0f, 1f, 1f);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's WebView takes no frame from layout; place it over the game's top left.
        View webView = High5CasinoRealSlots.s_mainFrame.getChildAt(High5CasinoRealSlots.s_mainFrame.getChildCount() - 1);
        // Left and top stay at 0, so the view covers x from 0 to 300 and y from 0 to 200.
        webView.setRight(300);
        webView.setBottom(200);
        // A touch inside that area returns false and never reaches onTouchDown.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 10, 10));
        assertEquals(0, Engine.calls("onTouchDown").size());
        // At x 400 the touch is outside the WebView and goes to the engine.
        touch(MotionEvent.ACTION_DOWN, 400, 10);
        assertEquals(1, Engine.calls("onTouchDown").size());
        ForegroundWebView.CloseForegroundWebView();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
