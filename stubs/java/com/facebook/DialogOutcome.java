/*
 * Stand-in part: how a Facebook login or dialog ends, set by a run's own call; cancelled unless a
 * success or an error is set.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class DialogOutcome<T> {
    private T success;
    private String error;

    public void succeed(T value) {
        success = value;
        error = null;
    }

    public void fail(String message) {
        success = null;
        error = message;
    }

    public void cancel() {
        success = null;
        error = null;
    }

    /** Opens the dialog for a result, which then ends the callback through the manager. */
    public <R> void open(Activity activity, int requestCode, CallbackManager manager,
                         FacebookCallback<R> callback, java.util.function.Function<T, R> onSuccess) {
        manager.register(requestCode, () -> {
            if (error != null) callback.onError(new FacebookException(error));
            else if (success != null) callback.onSuccess(onSuccess.apply(success));
            else callback.onCancel();
        });
        activity.startActivityForResult(new Intent().setClassName(activity, "com.facebook.FacebookActivity"), requestCode);
    }
}
