/*
 * The app's start on the host: builds the main Activity under Robolectric with the engine stand-in,
 * stands in for the GL thread (surface created, surface changed, frames) and prints what the engine
 * was told. Run it with: mvn -B -ntp test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.h5g.high5casino.High5CasinoRealSlots;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    static final int FRAMES = 120;

    @Test
    public void start() {
        Engine.reset();
        Robolectric.buildActivity(High5CasinoRealSlots.class).create().start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(High5CasinoRealSlots.s_glView, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1920, 1080);
        for (int frame = 0; frame < FRAMES; frame++) {
            if (frame == 3) Engine.answer("AppInitialize", true); // the engine is ready after a few frames
            renderer.onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Engine.Call call : Engine.calls()) counts.merge(call.owner + "." + call.method, 1, Integer::sum);
        System.out.println("The engine was told, in order of first call (count x last call):");
        counts.forEach((name, n) -> System.out.println(
                String.format("%4d x %s", n, Engine.last(name.substring(name.indexOf('.') + 1)))));
        System.out.println("Splash visible after " + FRAMES + " frames: "
                + (High5CasinoRealSlots.s_splash.getVisibility() == android.view.View.VISIBLE));
    }
}
