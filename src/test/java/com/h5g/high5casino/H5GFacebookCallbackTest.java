/*
 * Tests how Facebook login and share outcomes reach the engine as FacebookResult calls. setUp
 * clears the current token and the graph answers, sets the answer for "me", makes login and share
 * dialogs cancel by default, and builds the activity whose s_facebook is used. Each flow opens a
 * dialog for result, finishDialog returns RESULT_OK to the activity, and the stub outcome chosen
 * beforehand decides what H5GFacebook reports.
 */
package com.h5g.high5casino;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.h5g.ugplib.social.fb.H5GFacebook;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import stub.engine.Engine;

/** Facebook's results as the engine hears them through the Activity's H5GFacebook. */
@RunWith(RobolectricTestRunner.class)
public class H5GFacebookCallbackTest {
    private Activity activity;
    private H5GFacebook fb;

    @Before
    public void setUp() throws Exception {
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.clearAnswers();
        GraphRequest.answer("me", new JSONObject("{\"id\":\"10\",\"name\":\"Ann Lee\"}"));
        LoginManager.outcome.cancel();
        ShareDialog.outcome.cancel();
        Engine.reset();
        activity = Robolectric.buildActivity(High5CasinoRealSlots.class).setup().get();
        fb = High5CasinoRealSlots.s_facebook;
    }

    /** Ends the Facebook dialog that was opened as its outcome says; the Activity hands its result on. */
    private void finishDialog() {
        // Takes the oldest intent started for result that no earlier call has taken.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, null);
    }

    private List<String> login() throws InterruptedException {
        fb.login(List.of("public_profile"), true);
        finishDialog();
        // The main looper is run so the "me" graph request answers before the results are read.
        ShadowLooper.idleMainLooper();
        return told();
    }

    private static List<String> told() throws InterruptedException {
        List<String> results = new ArrayList<>();
        for (Engine.Call c : PurchaseManagerTest.engine("FacebookResult")) results.add(c.args.toString());
        // Clearing after reading means the next told sees only newer results.
        Engine.reset();
        return results;
    }

    @Test
    public void loginReachesTheEngineConnectedWithTheProfileAndShareHandsItThePostId() throws Exception {
        // A token valid for one hour. A successful login gives three results in this order, and
        // getMe then holds the name from the "me" answer.
        LoginManager.outcome.succeed(new AccessToken("tok", Set.of("public_profile"), new Date(System.currentTimeMillis() + 3_600_000)));
        assertEquals(List.of("[0, true, 1]", "[1, true, ]", "[0, true, 2]"), login());
        assertEquals("Ann Lee", fb.getMe().getName());

        Bundle link = new Bundle();
        link.putString("name", "Jackpot");
        ShareDialog.outcome.succeed("post_1");
        // The share callback is built with id 7, and that id leads the result, followed by the
        // post id.
        fb.share(link, new H5GFacebookCallback<>(7));
        finishDialog();
        assertEquals(List.of("[7, true, post_1]"), told());
    }

    @Test
    public void cancelledOrFailedLoginReachesTheEngineDisconnected() throws Exception {
        // With the default cancelled outcome login still reports true with code 0; a failed login
        // reports false with the error message.
        assertEquals(List.of("[0, true, 0]"), login());
        LoginManager.outcome.fail("network down");
        assertEquals(List.of("[0, false, network down]"), login());
    }
}
