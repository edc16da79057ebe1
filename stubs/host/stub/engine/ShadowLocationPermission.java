/* Engine stand-in: LocationPermission's natives, routed to Engine. */
package stub.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.h5g.high5casino.LocationPermission")
public class ShadowLocationPermission {
    /**
     * The grant is only recorded.
     */
    @Implementation protected static void permissionResult(boolean granted) { Engine.call("LocationPermission", "permissionResult", granted); }
}
