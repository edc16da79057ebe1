/*
 * Stand-in for Firebase Auth: signs in with a custom token that a run has set as accepted (token to
 * uid; none by default), completing the task later on the main thread.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseAuth {
    /** Custom tokens the project's server issued, each to the uid it signs in. */
    public static final Map<String, String> acceptedTokens = new ConcurrentHashMap<>();
    private static final FirebaseAuth instance = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        Task<AuthResult> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            String uid = acceptedTokens.get(token);
            if (uid == null) {
                task.setException(new Exception("The custom token format is incorrect or the token was not issued for this project."));
            } else {
                currentUser = new FirebaseUser(uid);
                task.setResult(new AuthResult());
            }
        });
        return task;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
