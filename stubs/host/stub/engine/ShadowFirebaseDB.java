/* Engine stand-in: FirebaseDB's natives, routed to Engine. */
package stub.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.h5g.high5casino.FirebaseDB")
public class ShadowFirebaseDB {
    private static final String OWNER = "FirebaseDB";

    /**
     * Each callback here is only recorded, so no database data reaches any engine state and no
     * follow-up call comes of it.
     */
    @Implementation protected static void FirebaseCallFunctionCB(String fName, String cbKey, String data) { Engine.call(OWNER, "FirebaseCallFunctionCB", fName, cbKey, data); }
    @Implementation protected static void FirebaseUpdateCallback(String dataKey, boolean success, String data, boolean isSweepsDatabase) { Engine.call(OWNER, "FirebaseUpdateCallback", dataKey, success, data, isSweepsDatabase); }
    @Implementation protected static void FirebaseChildCallback(String dataKey, boolean success, String curDataKey, String data) { Engine.call(OWNER, "FirebaseChildCallback", dataKey, success, curDataKey, data); }
    @Implementation protected static void FirebaseGetDataFromServerCallback(String cbKey, boolean success, String data) { Engine.call(OWNER, "FirebaseGetDataFromServerCallback", cbKey, success, data); }
    @Implementation protected static void FirebaseGetDataFromLocalCacheCallback(String cbKey, boolean success, String data) { Engine.call(OWNER, "FirebaseGetDataFromLocalCacheCallback", cbKey, success, data); }
    @Implementation protected static void FirebaseWriteCallback(String cbKey, boolean success, String data) { Engine.call(OWNER, "FirebaseWriteCallback", cbKey, success, data); }
    @Implementation protected static void FirebaseDeleteCallback(String cbKey, boolean success, String data) { Engine.call(OWNER, "FirebaseDeleteCallback", cbKey, success, data); }
}
