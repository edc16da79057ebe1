/*
 * Stand-in for Facebook's login: the login dialog ends as LoginManager.outcome says (cancelled
 * unless a run sets the account it signs in with); a success makes that account's token current,
 * granted the permissions asked for.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.DialogOutcome;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    public static final DialogOutcome<AccessToken> outcome = new DialogOutcome<>();
    private static final int REQUEST_CODE = 0xFB01;
    private static final LoginManager instance = new LoginManager();
    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /**
     * Read and publish logins go the same way here; the real SDK rejects a permission of the other
     * kind.
     */
    private void logIn(Activity activity, Collection<String> permissions) {
        outcome.open(activity, REQUEST_CODE, callbackManager, callback, account -> {
            Set<String> granted = new HashSet<>(account.getPermissions());
            granted.addAll(permissions);
            AccessToken token = new AccessToken(account.getToken(), granted, account.getExpires());
            AccessToken.setCurrentAccessToken(token);
            return new LoginResult(token);
        });
    }

    /**
     * Only clears the current token; the real LoginManager also clears the current profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
