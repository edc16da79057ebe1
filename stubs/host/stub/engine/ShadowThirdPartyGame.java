/* Engine stand-in: ThirdPartyGame's natives, routed to Engine. */
package stub.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.h5g.high5casino.ThirdPartyGame")
public class ShadowThirdPartyGame {
    private static final String OWNER = "ThirdPartyGame";

    /**
     * Both give false unless a run sets an answer.
     */
    @Implementation protected static boolean ShouldWebviewHandleClick(float x, float y) { return Engine.ask(OWNER, "ShouldWebviewHandleClick", false, x, y); }
    @Implementation protected static boolean HandleWebviewClick() { return Engine.ask(OWNER, "HandleWebviewClick", false); }

    /* PopulateEventIDs of the game's web view client. */
    @Implements(className = "com.h5g.high5casino.ThirdPartyGame$ThirdPartyGameViewClient")
    public static class ShadowThirdPartyGameViewClient {
        @Implementation protected static void PopulateEventIDs() { Engine.call(OWNER, "PopulateEventIDs"); }
    }
}
