/* Engine stand-in: the natives of Sweepstakes' web view client, routed to Engine. */
package stub.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.h5g.high5casino.Sweepstakes$SweepstakesWebViewClient")
public class ShadowSweepstakes {
    @Implementation protected static void PopulateSweepsEventIDs() { Engine.call("Sweepstakes", "PopulateSweepsEventIDs"); }
}
