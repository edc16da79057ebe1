/* Host stand-in for the GL view's surface: Robolectric's holder has no Surface, and the renderer sets its frame rate. */
package stub.engine;

import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(className = "com.h5g.high5casino.GLView")
public class ShadowGLView extends ShadowGLSurfaceView {
    private final Surface surface = new Surface();
    private final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
        @Override public Surface getSurface() { return surface; }
    };

    @Override @Implementation protected SurfaceHolder getHolder() { return holder; }
}
