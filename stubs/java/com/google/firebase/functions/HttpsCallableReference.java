/* Stand-in for a Cloud Functions callable (see FirebaseFunctions). */
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;

import java.util.function.Function;

public class HttpsCallableReference {
    private final String name;
    private final Function<Object, Object> handler;

    HttpsCallableReference(String name, Function<Object, Object> handler) {
        this.name = name;
        this.handler = handler;
    }

    public Task<HttpsCallableResult> call(Object data) {
        // Real failed calls give FirebaseFunctionsException; here it is IllegalStateException.
        if (handler == null) return Task.forException(new IllegalStateException("NOT_FOUND: no function " + name));
        try {
            return Task.forResult(new HttpsCallableResult(handler.apply(data)));
        } catch (RuntimeException e) {
            return Task.forException(e);
        }
    }
}
