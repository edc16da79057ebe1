/*
 * Tests H5GFacebook, taken from the game Activity's static s_facebook, against the SDK's
 * LoginManager, ShareDialog, GameRequestDialog, GraphRequest and AccessToken classes. Each test
 * sets their outcomes and Graph answers beforehand. Callbacks record every result in events as
 * name:value or name error:reason, so a test compares the whole sequence. Dialogs open as
 * activities for result, and finishDialog hands a result back through the Activity. Graph loads
 * finish only when the main looper runs, so tests idle it before reading the profile or friends.
 */
package com.h5g.ugplib.social.fb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.h5g.high5casino.High5CasinoRealSlots;
import com.h5g.ugplib.social.SocialState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class H5GFacebookTest {
    /**
     * This is the Graph answer for me: id 10 with name parts, gender, locale, email and a nested
     * picture.data.url, which the profile getters and the Square picture read back.
     */
    private static final String ME = "{\"id\":\"10\",\"name\":\"Ann Lee\",\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"gender\":\"female\","
            + "\"locale\":\"en_GB\",\"email\":\"ann@example.com\",\"picture\":{\"data\":{\"url\":\"http://pic/10\"}}}";
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private H5GFacebook fb;

    @Before
    public void setUp() throws Exception {
        // Resets the current token, the Graph answers, all three dialog outcomes (to cancel) and
        // the engine calls, then builds a fresh game Activity, so no state carries over between
        // tests.
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.clearAnswers();
        GraphRequest.answer("me", new JSONObject(ME));
        LoginManager.outcome.cancel();
        ShareDialog.outcome.cancel();
        GameRequestDialog.outcome.cancel();
        Engine.reset();
        activity = Robolectric.buildActivity(High5CasinoRealSlots.class).setup().get();
        // Both setters return the same H5GFacebook, so they chain. Session state changes are
        // recorded as state, and profile loads as me.
        fb = High5CasinoRealSlots.s_facebook.setSessionStateCallback(record("state")).setLoadMeCallback(record("me"));
    }

    /**
     * A profile result is recorded by its id only, any other result by its toString, and errors as
     * name error:reason.
     */
    private <T> FacebookCallback<T> record(String name) {
        return new FacebookCallback<T>() {
            public void onComplete(T result) {
                events.add(name + ":" + (result instanceof FacebookMe ? ((FacebookMe) result).getId() : result));
            }

            public void onError(String reason) {
                events.add(name + " error:" + reason);
            }
        };
    }

    private static AccessToken token(String... permissions) {
        // The token stays valid for one hour from now (3,600,000 ms), so it counts as live.
        return new AccessToken("tok", new HashSet<>(Arrays.asList(permissions)), new Date(System.currentTimeMillis() + 3_600_000));
    }

    /** Ends the Facebook dialog that was opened; the Activity hands its result on. */
    private void finishDialog() {
        // Takes the next activity-for-result the code started and answers it with RESULT_OK and no
        // data.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void cachedTokenLoadsTheProfile() {
        // With a cached token, login reports SOCIAL_CONNECTING at once and opens no dialog. The
        // profile load finishes only when the main looper runs.
        AccessToken.setCurrentAccessToken(token("public_profile", "user_friends"));
        fb.login(Arrays.asList("public_profile"));
        assertEquals("[state:SOCIAL_CONNECTING]", events.toString());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        ShadowLooper.idleMainLooper();
        assertEquals("[state:SOCIAL_CONNECTING, me:10, state:SOCIAL_CONNECTED]", events.toString());
        FacebookMe me = fb.getMe();
        assertEquals("10 Ann Lee Ann Lee female en_GB ann@example.com http://pic/10", String.join(" ", me.getId(), me.getName(),
                me.getFirstName(), me.getLastName(), me.getGender(), me.getLocale(), me.getEmail(), me.getPictureUrl()));
        assertEquals(SocialState.SOCIAL_CONNECTED, fb.getSocialState());
        assertEquals("tok", fb.getAccessToken());
        // The cached token carries user_friends, so the check passes even though login asked only
        // for public_profile.
        assertTrue(fb.hasGrantedUserFriendsPermission());

        // logout(false) also clears the current token.
        fb.logout(false);
        assertNull("the SDK logged out too", AccessToken.getCurrentAccessToken());
    }

    @Test
    public void loginDialogGrantsThenLoadsAndLogoutDisconnects() {
        // With no token, the access token reads as an empty string.
        assertEquals("", fb.getAccessToken());
        assertFalse(fb.hasGrantedUserFriendsPermission());
        // Nothing is reported until the login dialog returns with the outcome set here.
        LoginManager.outcome.succeed(token("public_profile"));
        fb.login(Arrays.asList("public_profile", "user_friends"));
        assertTrue(events.isEmpty());
        finishDialog();
        ShadowLooper.idleMainLooper();
        assertEquals("[state:SOCIAL_CONNECTING, me:10, state:SOCIAL_CONNECTED]", events.toString());
        assertTrue(fb.hasGrantedUserFriendsPermission());

        events.clear();
        // Asking for publish permission opens another dialog. Afterwards the current token holds
        // publish_actions, and the connect sequence is reported again.
        fb.requestPublishPermission(Arrays.asList("publish_actions"));
        finishDialog();
        ShadowLooper.idleMainLooper();
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"));
        assertEquals("[state:SOCIAL_CONNECTING, me:10, state:SOCIAL_CONNECTED]", events.toString());

        fb.logout(false);
        // After logout the state is disconnected, the token is empty and sharing is unavailable.
        assertEquals(SocialState.SOCIAL_DISCONNECTED, fb.getSocialState());
        assertEquals("", fb.getAccessToken());
        assertFalse(fb.canUseShare());
    }

    @Test
    public void cancelledFailedLoginAndGraphErrorDisconnect() {
        // The cancelled first login is reported as SOCIAL_DISCONNECTED, and the failed second one
        // as a state error carrying the reason. Neither reports SOCIAL_CONNECTING.
        fb.login(Arrays.asList("public_profile"));
        finishDialog();
        LoginManager.outcome.fail("network down");
        fb.login(Arrays.asList("public_profile"), true);
        finishDialog();
        assertEquals("[state:SOCIAL_DISCONNECTED, state error:network down]", events.toString());

        events.clear();
        // With no Graph answers, the profile load fails after connecting begins. The state drops
        // to disconnected, the me callback gets the error, and no profile is kept.
        GraphRequest.clearAnswers();
        AccessToken.setCurrentAccessToken(token());
        fb.login(Arrays.asList("public_profile"));
        ShadowLooper.idleMainLooper();
        assertEquals("[state:SOCIAL_CONNECTING, state:SOCIAL_DISCONNECTED, me error:No answer for /me]", events.toString());
        assertNull(fb.getMe());
    }

    @Test
    public void friendsAndPictures() throws Exception {
        AccessToken.setCurrentAccessToken(token("user_friends"));
        // There are two friends. The first has uid, both pictures and is_app_user true; the second
        // has only id and pic, so the code must cope with missing fields.
        GraphRequest.answer("me/friends", new JSONObject("{\"data\":[{\"uid\":\"20\",\"name\":\"Bo\",\"pic\":\"http://pic/20\","
                + "\"pic_square\":\"http://sq/20\",\"is_app_user\":true},{\"id\":\"30\",\"pic\":\"http://pic/30\"}]}"));
        fb.getFriends().loadFriends(record("friends"));
        assertFalse(fb.getFriends().areLoaded());
        ShadowLooper.idleMainLooper();
        // Loading is not complete until the main looper runs. The request sends a q query that
        // starts with the listed user fields.
        assertTrue(GraphRequest.sent("me/friends").getString("q").startsWith("SELECT uid,name,first_name,last_name,sex,locale,pic,pic_square,is_app_user FROM user"));
        assertTrue(fb.getFriends().areLoaded());
        assertEquals(2, fb.getFriends().all().size());
        assertTrue(fb.getFriends().byId("20").isInstalled());
        // The friends are loaded, but with no own profile loaded yet the picture lookup gives
        // null.
        assertNull("no profile yet", fb.pictureUrlFor("20", FacebookPictureType.HiRes));

        fb.login(Arrays.asList("public_profile"));
        ShadowLooper.idleMainLooper();
        // Id 10 is the own profile, whose picture serves Square. For friend 20, type id 1 gives
        // pic and type id 7 gives pic_square. Square for friend 30, which has no pic_square, gives
        // an empty string, and an unknown or null id gives null.
        assertEquals("http://pic/10", fb.pictureUrlFor("10", FacebookPictureType.Square));
        assertEquals("http://pic/20", fb.pictureUrlFor("20", FacebookPictureType.forId(1)));
        assertEquals("http://sq/20", fb.pictureUrlFor("20", FacebookPictureType.forId(7)));
        assertEquals("", fb.pictureUrlFor("30", FacebookPictureType.Square));
        assertNull(fb.pictureUrlFor("99", FacebookPictureType.HiRes));
        assertNull(fb.pictureUrlFor(null, FacebookPictureType.HiRes));

        events.clear();
        GraphRequest.clearAnswers();
        // A failed reload reports the error and leaves the friend list empty and not loaded,
        // instead of keeping the earlier list.
        fb.getFriends().loadFriends(record("friends"));
        ShadowLooper.idleMainLooper();
        assertEquals("[friends error:No answer for /me/friends]", events.toString());
        assertFalse(fb.getFriends().areLoaded());
        assertTrue(fb.getFriends().all().isEmpty());
    }

    @Test
    public void shareReportsThePostIdOrTheError() {
        Bundle link = new Bundle();
        link.putString("name", "Jackpot");
        link.putString("link", "https://example.com/win");
        // With no token, share returns false and reports nothing.
        assertFalse("nobody signed in", fb.share(link, record("share")));

        AccessToken.setCurrentAccessToken(token());
        assertTrue(fb.canUseShare());
        // Each share opens a dialog with the link as its content URL. Success reports the post id,
        // a cancel reports nothing, and a failure reports its reason.
        ShareDialog.outcome.succeed("post_1");
        assertTrue(fb.share(link, record("share")));
        assertEquals("https://example.com/win", ShareDialog.shown.contentUrl.toString());
        finishDialog();
        ShareDialog.outcome.cancel();
        fb.share(link, record("share"));
        finishDialog();
        ShareDialog.outcome.fail("blocked");
        fb.share(link, record("share"));
        finishDialog();
        assertEquals("[share:post_1, share error:blocked]", events.toString());
    }

    @Test
    public void inviteHandsTheRecipientsToTheEngine() {
        Bundle request = new Bundle();
        request.putString("title", "Spin with me");
        // The default cancel outcome registers no invites. The dialog content takes the title, has
        // an empty message, and is filtered to friends who are not app users.
        fb.invite(request);
        finishDialog();
        assertTrue(Engine.calls("RegisterFriendInvites").isEmpty());
        GameRequestContent sent = GameRequestDialog.shown;
        assertEquals("Spin with me|", sent.title + "|" + sent.message);
        assertEquals(GameRequestContent.Filters.APP_NON_USERS, sent.filters);

        // A successful invite passes the recipient ids to RegisterFriendInvites as a single array
        // argument.
        GameRequestDialog.outcome.succeed(Arrays.asList("20", "30"));
        fb.invite(request);
        finishDialog();
        assertArrayEquals(new Object[]{"20", "30"}, (Object[]) Engine.last("RegisterFriendInvites").arg(0));
    }
}
