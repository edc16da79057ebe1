/*
 * Stand-in for Facebook's callback manager: a login or dialog registers here under its request
 * code, and the activity result that the host Activity forwards ends it with the run's outcome.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    private final Map<Integer, Runnable> pending = new HashMap<>();

    void register(int requestCode, Runnable onResult) {
        pending.put(requestCode, onResult);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Runnable onResult = pending.get(requestCode);
        if (onResult == null) return false;
        onResult.run();
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
