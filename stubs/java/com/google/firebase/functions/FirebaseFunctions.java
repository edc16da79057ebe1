/*
 * Stand-in for Firebase Cloud Functions: the game's server code is not rebuilt, so the callables
 * are the handlers that a run registers; calling any other fails.
 */
package com.google.firebase.functions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class FirebaseFunctions {
    private static final FirebaseFunctions instance = new FirebaseFunctions();
    private final Map<String, Function<Object, Object>> handlers = new ConcurrentHashMap<>();

    public static FirebaseFunctions getInstance() {
        return instance;
    }

    /** The handler gets a call's data and gives the result's data, or throws to fail the call. */
    public void register(String name, Function<Object, Object> handler) {
        handlers.put(name, handler);
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name, handlers.get(name));
    }
}
