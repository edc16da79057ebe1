/*
 * Tests the activity's engine bridge under Robolectric, with the engine replaced by a stub that
 * records each call by name and returns answers the test sets. Each test goes through start(),
 * which clears the static state kept by the engine stub, the renderer and the activity, and then
 * builds the activity. Tests call the GL renderer's callbacks on the test thread and then check
 * the recorded engine calls, the splash, the orientation, the intents started and the permission
 * requests.
 */
package com.h5g.high5casino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.webkit.ConsoleMessage;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class High5CasinoRealSlotsTest {

    /**
     * Static fields keep their values from one test to the next, so the engine recordings, the
     * renderer's init flag, frame counter and first-call flag, and the lobby flag are all cleared
     * before the activity is built. Otherwise the call counts in a test would include calls made
     * by an earlier test.
     */
    static ActivityController<High5CasinoRealSlots> start(Intent intent) {
        Engine.reset();
        MainRenderer.s_initialized = 0;
        MainRenderer.counter = 0;
        MainRenderer.resetFirstCallFlag();
        High5CasinoRealSlots.goBackToLobbyOnOpenGLContextCreation = false;
        // setup() takes the activity through create, start and resume. The intent may be null, as
        // in setUp, or a deep link.
        ActivityController<High5CasinoRealSlots> c = Robolectric.buildActivity(High5CasinoRealSlots.class, intent).setup();
        // Runs the work that those lifecycle steps posted to the main thread, so the engine calls
        // it makes are recorded before any assertion runs.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * Reads the renderer out of the GLSurfaceView's private field. Tests then drive the frame and
     * surface callbacks themselves instead of waiting for a GL thread.
     */
    static GLSurfaceView.Renderer renderer() {
        return ReflectionHelpers.getField(High5CasinoRealSlots.s_glView, "mRenderer");
    }

    private ActivityController<High5CasinoRealSlots> controller;
    private High5CasinoRealSlots activity;

    @Before
    public void setUp() {
        controller = start(null);
        activity = controller.get();
    }

    @Test
    public void startRunsTheEngineFrameLoopAndHidesTheSplash() {
        assertEquals(1, Engine.calls("init").size());
        GLSurfaceView.Renderer r = renderer();
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 1920, 1080);
        assertEquals(List.of(1920, 1080), Engine.last("AppSetWindowDimensions").args);
        // On a display that isn't large, the view fills the whole window: width and height equal
        // the surface and both offsets are zero.
        assertEquals(List.of(1920.0, 1080.0, 0.0, 0.0), Engine.last("AppSetViewDimensions").args);

        // Frame 0 runs InitializeAll. Frames 1 to 3 ask AppInitialize until it answers true. The
        // splash stays up while frames 0 to 89 are drawn and is hidden once frame 90 is drawn, so
        // 91 frames cover both states.
        for (int frame = 0; frame < 91; frame++) {
            // The answer is set before frame 3 is drawn, so the third AppInitialize call gets true
            // and no fourth call is made.
            if (frame == 3) Engine.answer("AppInitialize", true);
            r.onDrawFrame(null);
            // Idling lets any visibility change that the frame posted to the main thread take
            // effect before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(frame < 90 ? View.VISIBLE : View.INVISIBLE, High5CasinoRealSlots.s_splash.getVisibility());
        }
        assertEquals(1, Engine.calls("InitializeAll").size());
        assertEquals(3, Engine.calls("AppInitialize").size()); // frames 1 to 3, until the engine says true
        for (String each : new String[]{"update", "AppUpdateAll", "AppRenderAll", "destroyTextures"}) {
            assertEquals(each, 91, Engine.calls(each).size());
        }
    }

    @Test
    public void frameRateIsTheFrameCountOfTheLastWholeSecond() {
        // A zero end time makes the first frame start a new one-second window, as it would in a
        // fresh process.
        ReflectionHelpers.setStaticField(MainRenderer.class, "s_endTime", 0L); // as in a new process
        // 60 frames at 25 ms each span 1.5 s. The last whole second therefore holds 1000 / 25 = 40
        // frames, and the earlier half second does not count.
        for (int frame = 0; frame < 60; frame++) { // 40 frames a second
            renderer().onDrawFrame(null);
            ShadowSystemClock.advanceBy(Duration.ofMillis(25));
        }
        assertEquals(40, MainRenderer.FrameRatePerSecond());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void largeDisplayIsLetterboxed() {
        assertTrue(High5CasinoRealSlots.isDisplayLarge());
        // A 1000×800 surface is narrower than the expected 1.4 ratio. The view keeps the width and
        // becomes 1000 / 1.4 = 714.29 high, with (800 − 714.29) / 2 = 42.86 above and below.
        renderer().onSurfaceChanged(null, 1000, 800);
        List<Object> view = Engine.last("AppSetViewDimensions").args;
        assertEquals(714.29, (double) view.get(1), 0.01);
        assertEquals(42.86, (double) view.get(3), 0.01);
        // A 2400×1000 surface is wider than 2:1. The view becomes 1000 × 2 = 2000 wide and is
        // centred with (2400 − 2000) / 2 = 200 on each side.
        renderer().onSurfaceChanged(null, 2400, 1000);
        assertEquals(List.of(2000.0, 1000.0, 200.0, 0.0), Engine.last("AppSetViewDimensions").args);
    }

    @Test
    public void pauseRestartsTheEngineOnTheNewContextAndResumesLocationOnce() {
        GLSurfaceView.Renderer r = renderer();
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 800, 480);
        // The first surface after start doesn't count as a restart and doesn't report the location
        // permission.
        assertEquals(0, Engine.calls("restart").size());
        assertEquals(0, Engine.calls("permissionResult").size());

        // Each pause and resume is followed by one new surface and two size changes. The counts
        // grow by exactly one per pause, so a later size change on the same surface neither
        // restarts the engine nor reports the permission again.
        for (int pause = 1; pause <= 2; pause++) {
            controller.pause().resume();
            r.onSurfaceCreated(null, null);
            r.onSurfaceChanged(null, 800, 480);
            r.onSurfaceChanged(null, 480, 800);
            assertEquals(pause, Engine.calls("restart").size());
            assertEquals(pause, Engine.calls("permissionResult").size());
        }
        assertEquals(false, Engine.last("permissionResult").arg(0));
        // The grant is given to the application, and the next pause followed by a surface change
        // reports the new state to the engine as true.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller.pause();
        r.onSurfaceChanged(null, 800, 480);
        assertEquals(true, Engine.last("permissionResult").arg(0));
    }

    @Test
    public void gracefulExitFinishes() {
        // The idle runs the finish that the exit posted to the main thread. Without it,
        // isFinishing would still be false.
        High5CasinoRealSlots.GracefulExit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deepLinkHandsTheEngineItsQuery() {
        // The query promo=7&from=mail reaches the engine as one flat array of keys and values in
        // query order.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("high5casino://open?promo=7&from=mail"));
        controller = start(link);
        assertArrayEquals(new String[]{"promo", "7", "from", "mail"}, (String[]) Engine.last("pushDeepLink").arg(0));
        assertEquals(1, Engine.calls("uriDeepLink").size());

        // A link with no query still counts as a deep link and hands over an empty array.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("high5casinorealslots://lobby")));
        assertEquals(0, ((String[]) Engine.last("pushDeepLink").arg(0)).length);
        assertEquals(2, Engine.calls("uriDeepLink").size());
        // An intent with no data is not a deep link, so the count stays at 2.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals(2, Engine.calls("uriDeepLink").size());
    }

    @Test
    public void orientationBrowserAndCrashLogging() {
        // SetOrientation takes the enum's ordinal. PORTRAIT maps to the portrait constant, and ANY
        // maps to SCREEN_ORIENTATION_USER rather than to unspecified.
        High5CasinoRealSlots.SetOrientation(High5CasinoRealSlots.UIOrientation.PORTRAIT.ordinal());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        High5CasinoRealSlots.SetOrientation(High5CasinoRealSlots.UIOrientation.ANY.ordinal());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());

        High5CasinoRealSlots.OpenBrowser("https://example.org/terms");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/terms", browser.getDataString());

        // The Crashlytics stub keeps its logs and custom keys in public fields, so the test reads
        // them back directly.
        High5CasinoRealSlots.crashlyticsLog("GL error: 1280");
        High5CasinoRealSlots.setCrashlyticsContextInt("OpenGL Error", 1280);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        assertEquals("GL error: 1280", crashlytics.logs.get(crashlytics.logs.size() - 1));
        assertEquals(1280, crashlytics.keys.get("OpenGL Error"));
    }

    @Test
    public void cameraPermissionIsAskedOnlyWhenMissing() {
        // With the permission already granted, no request is made at all.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        activity.requestForCameraPermission();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(activity).denyPermissions(Manifest.permission.CAMERA);
        activity.requestForCameraPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void fileChooserResultReachesTheWebView() {
        List<Uri[]> got = new ArrayList<>();
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        // The callback registered here receives the chooser's result for request code 9002 as an
        // array holding the picked URI.
        activity.setFilePath(got::add);
        activity.startActivityForResult(chooser, 9002);
        Uri picked = Uri.parse("content://docs/id.pdf");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got.get(0));

        // Registering a second callback while one is waiting answers the first with null, and the
        // cancelled result then answers the second with null. That leaves three entries: the
        // picked URI, null, null.
        activity.setFilePath(got::add);
        activity.setFilePath(got::add); // a chooser left open is answered with nothing
        activity.startActivityForResult(chooser, 9002);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(3, got.size());
        assertNull(got.get(1));
        assertNull(got.get(2));
    }

    @Test
    public void webConsoleGoesToTheEngineLog() {
        // The forwarded line is the message level's name, the tag given to the client, and the
        // message text unchanged; the "[ERROR]" inside the text does not change the level.
        new High5CasinoRealSlots.CppLoggerWebChromeClient("Promo").onConsoleMessage(
                new ConsoleMessage("[ERROR] no coins", "promo.js", 3, ConsoleMessage.MessageLevel.LOG));
        assertEquals(List.of("LOG", "Promo", "[ERROR] no coins"), Engine.last("CppLog").args);
    }
}
