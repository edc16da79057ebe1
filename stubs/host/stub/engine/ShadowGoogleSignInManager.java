/* Engine stand-in: GoogleSignInManager's native, routed to Engine. */
package stub.engine;

import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.h5g.high5casino.GoogleSignInManager")
public class ShadowGoogleSignInManager {
    /**
     * The user info is only recorded, never acted on.
     */
    @Implementation protected static void cppCallback(boolean success, HashMap<String, String> googleUserInfo) { Engine.call("GoogleSignInManager", "cppCallback", success, googleUserInfo); }
}
