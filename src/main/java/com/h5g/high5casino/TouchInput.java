/*
 * Turns Android touch events into window-normalized coordinates and hands them to the native
 * engine on the GL thread, after the third-party and foreground web views have had the chance to
 * claim touches inside them. Position and up/down state live in shared static fields written on
 * the GL thread; the engine polls them by calling MouseSample and then MouseGetX and MouseGetY. A
 * touch down schedules a long-press callback that a later up or a large enough move cancels.
 */
package com.h5g.high5casino;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class TouchInput {
    public static float s_mouseX;
    public static float s_mouseY;
    public static boolean s_up;

    /**
     * Bound to the looper of the thread that loads this class; long-press callbacks run there
     * before hopping back to the GL thread.
     */
    static final Handler s_handler = new Handler();

    public static float s_sampleMouseX;
    public static float s_sampleMouseY;

    // Long-press callback posted by the last touch down; touched only on the GL thread
    private static Runnable s_longPressed;

    public static native  void    onTouchUp  (float x, float y);
    public static native  void    onTouchDown(float x, float y);
    public static native  void    onTouchMoved(float x, float y);
    public static native  void    onLongPress(float x, float y);
    public static native  void    ThirdPartyGameClicked();


    public static void Init() {
        s_sampleMouseX = s_mouseX = 0f;
        s_sampleMouseY = s_mouseY = 0f;
        s_up = true;
    }

    public static boolean onTouchEvent(MotionEvent mEvent, final GLView glView)
    {
        // Returning false leaves the event unconsumed, so it can reach the web view beneath the GL
        // surface.
        if (ThirdPartyGame.IsClickable(mEvent)) {
            return false;
        }

        if (ForegroundWebView.IsClickable(mEvent)) {
            return false;
        }

        // Reports the last stored position, not the position at press time, once the system
        // long-press timeout passes.
        final Runnable mLongPressed = new Runnable() {
            public void run() {
                glView.queueEvent( new Runnable() {
                    public void run() {
                        TouchInput.onLongPress(s_mouseX, s_mouseY);
                    }
                });
            }
        };

        // Make sure we're getting a copy of the motion event,
        // and not the one that Android reuses.
        final MotionEvent event = MotionEvent.obtain(mEvent);

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    s_mouseX = event.getX() / MainRenderer.s_windowWidth;
                    s_mouseY = event.getY() / MainRenderer.s_windowHeight;

                    s_up = false;

                    TouchInput.onTouchDown(s_mouseX, s_mouseY);

                    // Stored so a later up or move can cancel it; a new down replaces the previous
                    // one.
                    s_longPressed = mLongPressed;
                    s_handler.postDelayed(mLongPressed, ViewConfiguration.getLongPressTimeout());
                }
            });
        } else if (action == MotionEvent.ACTION_UP)

        {
            glView.queueEvent( new Runnable() {
                public void run() {
                    s_handler.removeCallbacks(s_longPressed);

                    s_up = true;
                    TouchInput.onTouchUp(s_mouseX, s_mouseY);
                }
            });
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Moves of 10 pixels or less are ignored, e.g. on a 1080-pixel-wide window the
            // threshold is about 0.0093 in normalized units, so small jitter keeps a long press
            // alive.
            if (Math.abs(event.getX() / MainRenderer.s_windowWidth - s_mouseX) > 10.0 / MainRenderer.s_windowWidth ||
                    Math.abs(event.getY() / MainRenderer.s_windowHeight - s_mouseY) > 10.0 / MainRenderer.s_windowHeight) {
                glView.queueEvent( new Runnable() {
                    public void run() {
                        s_handler.removeCallbacks(s_longPressed);

                        s_mouseX = event.getX()/MainRenderer.s_windowWidth;
                        s_mouseY = event.getY() / MainRenderer.s_windowHeight;

                        TouchInput.onTouchMoved(s_mouseX, s_mouseY);
                    }
                });
            }
        }

        // Every event outside the web views is consumed, including action types that are not
        // forwarded.
        return true;
    }

    /**
     * Returns 1 while a finger is down and 0 after it lifts; copying the position keeps the pair
     * read by MouseGetX and MouseGetY unchanged until the next sample.
     */
    public static int MouseSample(){
        s_sampleMouseX = s_mouseX;
        s_sampleMouseY = s_mouseY;

        if( s_up ){
            return 0;
        }else{
            return 1;
        }
    }

    public static float MouseGetX(){
        return s_sampleMouseX;
    }

    public static float MouseGetY(){
        return s_sampleMouseY;
    }


}
