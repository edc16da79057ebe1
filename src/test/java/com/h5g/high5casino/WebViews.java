package com.h5g.high5casino;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

import stub.engine.Engine;

/** Starts the app for the web view tests and reads what reached its views. */
final class WebViews {
    static High5CasinoRealSlots start() {
        Engine.reset();
        High5CasinoRealSlots activity = Robolectric.buildActivity(High5CasinoRealSlots.class).setup().get();
        idle();
        MainRenderer.s_windowWidth = High5CasinoRealSlots.s_mainFrame.getWidth();
        MainRenderer.s_windowHeight = High5CasinoRealSlots.s_mainFrame.getHeight();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last web view added to the main frame, or null when none is there. */
    static WebView added() {
        for (int i = High5CasinoRealSlots.s_mainFrame.getChildCount() - 1; i >= 0; i--) {
            if (High5CasinoRealSlots.s_mainFrame.getChildAt(i) instanceof WebView) {
                return (WebView) High5CasinoRealSlots.s_mainFrame.getChildAt(i);
            }
        }
        return null;
    }

    /** Frames the view at its layout params, as layout would: under Robolectric a WebView takes no frame from it. */
    static void place(WebView view) {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        view.setLeft(p.leftMargin);
        view.setTop(p.topMargin);
        view.setRight(p.leftMargin + p.width);
        view.setBottom(p.topMargin + p.height);
    }

    static MotionEvent touch(float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0);
    }

    static void glThreadDone() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        High5CasinoRealSlots.s_glView.queueEvent(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private WebViews() {}
}
