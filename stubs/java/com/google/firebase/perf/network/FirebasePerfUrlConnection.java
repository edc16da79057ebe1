/* Stand-in for Firebase Performance's URL connection wrapper: measures nothing, hands back the connection. */
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {

    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}
