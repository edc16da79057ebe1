/* Engine stand-in: H5GFacebookCallback's native, routed to Engine. */
package stub.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.h5g.high5casino.H5GFacebookCallback")
public class ShadowH5GFacebookCallback {
    /**
     * The result is only recorded, never acted on.
     */
    @Implementation protected static void FacebookResult(int requestId, boolean success, String value) { Engine.call("H5GFacebookCallback", "FacebookResult", requestId, success, value); }
}
