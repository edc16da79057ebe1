/* Engine stand-in: FirebaseAuthentication's native, routed to Engine. */
package stub.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.h5g.high5casino.FirebaseAuthentication")
public class ShadowFirebaseAuthentication {
    /**
     * Only recorded; no engine state follows from it.
     */
    @Implementation protected static void signInCallback(boolean success, String contextStr) { Engine.call("FirebaseAuthentication", "signInCallback", success, contextStr); }
}
