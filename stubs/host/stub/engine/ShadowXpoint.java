/* Engine stand-in: Xpoint's native, routed to Engine. */
package stub.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.h5g.high5casino.Xpoint")
public class ShadowXpoint {
    /**
     * The check result is only recorded.
     */
    @Implementation protected static void xpointCallback(String brand, boolean isAllowed, int errorCode, String message, String payload) { Engine.call("Xpoint", "xpointCallback", brand, isAllowed, errorCode, message, payload); }
}
