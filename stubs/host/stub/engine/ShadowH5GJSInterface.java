/* Engine stand-in: H5GJSInterface's natives, routed to Engine. */
package stub.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.h5g.high5casino.H5GJSInterface")
public class ShadowH5GJSInterface {
    private static final String OWNER = "H5GJSInterface";

    /**
     * Both events are only recorded; nothing reacts to them.
     */
    @Implementation protected static void BroadcastThirdPartyGameEvent(int eventId, String jsonParams) { Engine.call(OWNER, "BroadcastThirdPartyGameEvent", eventId, jsonParams); }
    @Implementation protected static void BroadcastSweepstakesEvent(int eventId, String jsonParams) { Engine.call(OWNER, "BroadcastSweepstakesEvent", eventId, jsonParams); }
}
