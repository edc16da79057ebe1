/* Engine stand-in: TouchInput's natives, routed to Engine. */
package stub.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.h5g.high5casino.TouchInput")
public class ShadowTouchInput {
    private static final String OWNER = "TouchInput";

    /**
     * Touches are only recorded; no engine state moves with them.
     */
    @Implementation protected static void onTouchUp(float x, float y) { Engine.call(OWNER, "onTouchUp", x, y); }
    @Implementation protected static void onTouchDown(float x, float y) { Engine.call(OWNER, "onTouchDown", x, y); }
    @Implementation protected static void onTouchMoved(float x, float y) { Engine.call(OWNER, "onTouchMoved", x, y); }
    @Implementation protected static void onLongPress(float x, float y) { Engine.call(OWNER, "onLongPress", x, y); }
    @Implementation protected static void ThirdPartyGameClicked() { Engine.call(OWNER, "ThirdPartyGameClicked"); }
}
