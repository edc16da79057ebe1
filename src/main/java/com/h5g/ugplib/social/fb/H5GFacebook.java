/*
 * Wraps the Facebook SDK for one Activity: login, logout, loading the user's profile, and the
 * share and game-request dialogs. It keeps the connection state in an atomic reference. Login
 * either reuses a valid current access token or starts the SDK login flow, which reports back
 * through the shared LoginResult callback. Both paths set CONNECTING, report it, and start an
 * async Graph "me" request; that request later sets CONNECTED and stores the profile, or sets
 * DISCONNECTED on error. The host must forward onActivityResult here, because only the latest
 * CallbackManager gets the dialog and login results.
 */
package com.h5g.ugplib.social.fb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.h5g.ugplib.log.Log;
import com.h5g.ugplib.social.SocialState;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class H5GFacebook {
    private static final String TAG = "[H5GFacebook.java]:";
    /**
     * These are joined with commas into the "fields" parameter of the me request;
     * "picture.type(large)" returns a nested picture object that loadMe parses for its URL.
     */
    private static final String[] MeFields          = {"id", "name", "first_name", "last_name", "gender", "locale", "email", "picture.type(large)"};
    private final Activity        activity;
    private final FacebookFriends friends;
    /**
     * Read through getSocialState and written by login, logout and the SDK callbacks, which may
     * run outside the caller's thread.
     */
    private AtomicReference<SocialState> socialState;
    /**
     * Created lazily by the login paths, but share and invite replace it on every call, so only
     * the most recently created manager gets results from onActivityResult.
     */
    private CallbackManager              callbackManager;
    private LoginManager                 loginManager;
    private FacebookMe                   me;
    private FacebookCallback<SocialState>             sessionStateCallback;
    private FacebookCallback<FacebookMe>              loadMeCallback;

    public H5GFacebook(final Activity activity) {
        this.activity = activity;
        friends = new FacebookFriends();
        socialState = new AtomicReference<SocialState>(SocialState.SOCIAL_DISCONNECTED);
    }

    /**
     * With force false, a current unexpired token skips the login UI; with force true, the login
     * dialog always runs, even when a valid token exists.
     */
    public void login(final List<String> permissions, boolean force) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (!force && token != null && !token.isExpired()) {
            socialState.set(SocialState.SOCIAL_CONNECTING);
            loadMe();
            // Listeners see CONNECTING here, before the async profile request finishes; CONNECTED
            // or DISCONNECTED follows later from loadMe.
            complete(sessionStateCallback, socialState.get());
        } else {
            if (loginManager == null) {
                loginManager = LoginManager.getInstance();
            }
            if (callbackManager == null) {
                callbackManager = CallbackManager.Factory.create();
            }

            // Results from this flow arrive in the shared callback field, which starts the same
            // profile load as the token-reuse path.
            loginManager.registerCallback(callbackManager, callback);
            loginManager.logInWithReadPermissions(activity, permissions);
        }
    }

    public void login(final List<String> permissions) {
        login(permissions, false);
    }

    /**
     * State always becomes DISCONNECTED and listeners are notified, even when no login ever ran.
     */
    public void logout(final boolean posting) {
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }
        loginManager.logOut();
        socialState.set(SocialState.SOCIAL_DISCONNECTED);
        complete(sessionStateCallback, socialState.get());
    }

    /**
     * A grant lands in the same LoginResult callback as login, so it also resets state to
     * CONNECTING and reloads the profile.
     */
    public void requestPublishPermission(final List<String> permissions) {
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        loginManager.registerCallback(callbackManager, callback);
        loginManager.logInWithPublishPermissions(activity, permissions);
    }

    /**
     * Returns null when userId is null, no profile has loaded yet, or the id is neither the user's
     * nor a known friend's. For the user's own id, type is ignored and the stored URL is returned,
     * which may be "" if parsing failed. For example, a friend's id with HiRes gives
     * getPictureUrl, and any other type gives getSquarePictureUrl.
     */
    public String pictureUrlFor(final String userId, final FacebookPictureType type) {
        if (userId != null && me != null) {
            if (userId.equals(me.getId())) {
                return me.getPictureUrl();
            } else {
                final FacebookFriend friend = friends.byId(userId);
                if (friend != null) {
                    return type == FacebookPictureType.HiRes ? friend.getPictureUrl() : friend.getSquarePictureUrl();
                }
            }
        }
        return null;
    }

    private void loadMe() {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            public void onCompleted(final JSONObject user, final GraphResponse response) {
                // On failure, session listeners first get DISCONNECTED, then the profile listener
                // gets the Graph error message.
                if (response.getError() != null) {
                    socialState.set(SocialState.SOCIAL_DISCONNECTED);
                    complete(sessionStateCallback, socialState.get());
                    error(loadMeCallback, response.getError().getErrorMessage());
                } else {
                    // opt returns null when "picture" is absent, so pictureUrl stays "" in that
                    // case and also when the nested lookups throw.
                    final JSONObject pictureObject = (JSONObject)user.opt("picture");
                    String pictureUrl = "";
                    if (pictureObject != null) {
                        try {
                            // getJSONObject throws rather than returning null when "data" is
                            // missing, so the catch below handles that case.
                            JSONObject data = pictureObject.getJSONObject("data");
                            if (data != null) {
                                pictureUrl = data.getString("url");
                            }
                        } catch (JSONException e) {
                            Log.d(TAG, "Failed to parse picture url from user data.");
                        }
                    }

                    // State and me are set before the callbacks fire, so listeners calling
                    // getSocialState or getMe see the new values.
                    socialState.set(SocialState.SOCIAL_CONNECTED);
                    me = new FacebookMe(user, pictureUrl);
                    complete(loadMeCallback, me);
                    complete(sessionStateCallback, socialState.get());
                }
            }
        });
        request.getParameters().putString("fields", TextUtils.join(",", MeFields));
        // Runs asynchronously; onCompleted fires later, so callers must not expect me to be set
        // when login returns.
        GraphRequest.executeBatchAsync(request);
    }

    // Share with UI
    public boolean share(final Bundle properties, final FacebookCallback<String> callback) {
        // Returns false only when canUseShare fails; otherwise it returns true, even when
        // properties has no "name" key and no dialog is shown.
        if(canUseShare()) {
            ShareDialog dialog = new ShareDialog(activity);
            if(properties.containsKey("name")) {
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                // The link is optional; without it the content is built with no URL.
                if(properties.containsKey("link")) {
                    builder.setContentUrl(Uri.parse(properties.getString("link")));
                }
                ShareLinkContent content = builder.build();

                // The fresh manager becomes the one onActivityResult forwards to, so this dialog's
                // result reaches the callback below.
                callbackManager = CallbackManager.Factory.create();
                dialog.registerCallback(callbackManager, new com.facebook.FacebookCallback<Sharer.Result>() {
                    public void onSuccess(Sharer.Result result) {
                        // The caller receives the post ID of the shared post.
                        callback.onComplete(result.getPostId());
                    }

                    public void onCancel() {

                    }

                    public void onError(com.facebook.FacebookException e) {
                        Log.e(TAG, "Facebook Share Failed with error: " + e.getMessage());
                        callback.onError(e.getMessage());
                    }
                });
                dialog.show(content, ShareDialog.Mode.WEB);

            }
        } else {
            return false;
        }

        return true;
    }

    public void invite(final Bundle properties) {
        // Missing keys default to empty strings, so the dialog always gets a non-null title and
        // message.
        String title = properties.getString("title", "");
        String message = properties.getString("message", "");
        GameRequestDialog dialog = new GameRequestDialog(activity);
        // Replaces any earlier manager so onActivityResult routes this dialog's result here.
        callbackManager = CallbackManager.Factory.create();
        dialog.registerCallback(callbackManager, new com.facebook.FacebookCallback<GameRequestDialog.Result>() {
            public void onSuccess(GameRequestDialog.Result result) {
                Log.i(TAG, "Facebook App Request Success!");
                // The recipient IDs go to the native side as an Object array; on cancel or error,
                // nothing is passed on.
                RegisterFriendInvites(result.getRequestRecipients().toArray());
            }

            public void onCancel() {
                Log.i(TAG, "Facebook App Request Cancelled!");
            }

            public void onError(com.facebook.FacebookException e) {
                Log.e(TAG, "Facebook App Request Failed with error: " + e.getMessage());
            }
        });
        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle(title)
                .setMessage(message)
                .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                .build();
        dialog.show(content);
    }

    /**
     * True whenever a current token has a non-null permission set, even an empty one; the specific
     * permissions are not checked.
     */
    public boolean canUseShare() {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        if(token != null) {
            if(token.getPermissions() != null) {
                return true;
            }
        }

        return false;
    }


    /**
     * Checks for an exact match of "user_friends" among the current token's granted permissions;
     * false when there is no token.
     */
    public boolean hasGrantedUserFriendsPermission() {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        if(token != null) {
            Set<String> perms = token.getPermissions();
            for(String perm: perms) {
                if(perm.equals("user_friends")) {
                    return true;
                }
            }
        }
        return false;
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results arriving before any manager exists are ignored.
        if(callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    //Facebook Callback
    private final com.facebook.FacebookCallback<LoginResult> callback = new com.facebook.FacebookCallback<LoginResult>() {
        // Shared by login and requestPublishPermission, so a publish grant also reloads the
        // profile.
        public void onSuccess(final LoginResult loginResult) {
            socialState.set(SocialState.SOCIAL_CONNECTING);
            loadMe();
            complete(sessionStateCallback, socialState.get());
        }

        public void onCancel() {
            socialState.set(SocialState.SOCIAL_DISCONNECTED);
            complete(sessionStateCallback, socialState.get());
        }

        // Listeners get onError with the message instead of onComplete with DISCONNECTED, although
        // the stored state is DISCONNECTED.
        public void onError(final FacebookException e) {
            socialState.set(SocialState.SOCIAL_DISCONNECTED);
            error(sessionStateCallback, e.getMessage());
        }
    };

    public String getAccessToken() {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        if(token != null) {
            return token.getToken();
        }
        // Returns an empty string rather than null when there is no current token.
        return "";
    }

    // Properties
    public SocialState             getSocialState()           { return socialState.get(); }
    public FacebookMe              getMe()                    { return me; }
    public FacebookFriends         getFriends()               { return friends; }
    /**
     * Returns this so both setters can be chained; passing null turns off notifications, because
     * complete and error skip null callbacks.
     */
    public H5GFacebook setSessionStateCallback(final FacebookCallback<SocialState> callback) {
        this.sessionStateCallback = callback;
        return this;
    }

    public H5GFacebook setLoadMeCallback(final FacebookCallback<FacebookMe> callback) {
        this.loadMeCallback = callback;
        return this;
    }

    // Helper Methods
    private static <T> void complete(final FacebookCallback<T> callback, final T value) {
        // Null callbacks are skipped, so the class works with no listeners attached.
        if (callback != null) callback.onComplete(value);
    }

    private static <T> void error(final FacebookCallback<T> callback, final String error) {
        if (callback != null) callback.onError(error);
    }


    /**
     * Implemented in native code and called only from the invite success handler.
     */
    private static native void RegisterFriendInvites(final Object[] recipientArray);
    private static native String GetShareActionEnvironment();
    private static native String SocialGetShareURL();
}
