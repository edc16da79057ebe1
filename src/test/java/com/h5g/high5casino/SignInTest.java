/*
 * Tests Google sign-in and Firebase custom-token sign-in against stubs: a credential manager that
 * holds credentials with an authorized flag and records sign-out, and a Firebase auth that accepts
 * only listed tokens. Results reach the engine on the GL thread, so awaitCall polls for the n-th
 * callback. Calls made before the activity has started report nothing, which each test checks
 * through the final callback count.
 */
package com.h5g.high5casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import androidx.credentials.CredentialManager;
import androidx.credentials.CustomCredential;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The family name is null, and the expected callback shows it as an empty last_name.
     */
    private static final GoogleIdTokenCredential ANN = new GoogleIdTokenCredential("g1", "id-token", "Ann Lee", "Ann", null);
    /**
     * The map is shown with sorted keys because awaitCall copies it into a TreeMap.
     */
    private static final String ANN_SIGNED_IN = "[true, {first_name=Ann, id=g1, last_name=, name=Ann Lee, token=id-token}]";

    @Before
    public void setUp() {
        Engine.reset();
        CredentialManager.accounts.clear();
        CredentialManager.signedOut = false;
        FirebaseAuth.acceptedTokens.clear();
    }

    private static void start() {
        Robolectric.buildActivity(High5CasinoRealSlots.class).setup();
    }

    /** Waits for the engine's n-th call of the method, which comes on the GL thread. */
    private static String awaitCall(String method, int n) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, so it waits about five seconds. Each pass idles the
        // main looper so that posted work can run.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            List<Engine.Call> calls = Engine.calls(method);
            if (calls.size() >= n) {
                List<Object> args = new ArrayList<>(calls.get(n - 1).args);
                // Sorting the map makes its text stable for comparison, whatever order the map
                // iterates in.
                if (args.get(1) instanceof Map) args.set(1, new TreeMap<>((Map<?, ?>) args.get(1)));
                return args.toString();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + method + " #" + n + " in " + Engine.calls());
    }

    @Test
    public void googleLoginSilentlyOnlyWithAnAuthorizedAccount() throws Exception {
        // Both calls come before the activity starts and must produce no callback. The total of
        // three checked at the end proves it.
        GoogleSignInManager.INSTANCE.setContext(null);
        GoogleSignInManager.callLogin(true);
        start();
        CredentialManager.accounts.put(ANN, false);
        // The credential is not authorized, so a silent login fails with false and an empty map.
        GoogleSignInManager.callLogin(false);
        assertEquals("[false, {}]", awaitCall("cppCallback", 1));
        // An interactive login signs Ann in even though she is not authorized.
        GoogleSignInManager.callLogin(true);
        assertEquals(ANN_SIGNED_IN, awaitCall("cppCallback", 2));
        CredentialManager.accounts.put(ANN, true);
        // Once the credential is authorized, a silent login succeeds too.
        GoogleSignInManager.callLogin(false);
        assertEquals(ANN_SIGNED_IN, awaitCall("cppCallback", 3));
        assertEquals("the login before initialize reported nothing", 3, Engine.calls("cppCallback").size());
    }

    @Test
    public void googleLoginFailsWithoutAGoogleCredentialAndLogoutStopsSilentLogin() throws Exception {
        start();
        GoogleSignInManager.callLogin(true);
        assertEquals("[false, {}]", awaitCall("cppCallback", 1));
        // A credential of another type is not a Google ID token, so even an authorized one fails.
        CredentialManager.accounts.put(new CustomCredential("com.example.PASSKEY", new Bundle()), true);
        GoogleSignInManager.callLogin(true);
        assertEquals("[false, {}]", awaitCall("cppCallback", 2));

        CredentialManager.accounts.clear();
        CredentialManager.accounts.put(ANN, true);
        GoogleSignInManager.callLogout();
        // Sign-out runs off the test thread, so the test waits until the stub records it.
        for (int i = 0; i < 500 && !CredentialManager.signedOut; i++) Thread.sleep(10);
        assertTrue(CredentialManager.signedOut);
        // After logout, a silent login fails even with an authorized account. An interactive
        // login, whose result isn't checked, makes silent login work again.
        GoogleSignInManager.callLogin(false);
        assertEquals("[false, {}]", awaitCall("cppCallback", 3));
        GoogleSignInManager.callLogin(true);
        awaitCall("cppCallback", 4);
        GoogleSignInManager.callLogin(false);
        assertEquals(ANN_SIGNED_IN, awaitCall("cppCallback", 5));
    }

    @Test
    public void firebaseSignsInWithAnAcceptedTokenOnly() throws Exception {
        // Clears the private static auth field so FirebaseAuthentication starts uninitialized, and
        // the calls before start must report nothing.
        Field auth = FirebaseAuthentication.class.getDeclaredField("auth");
        auth.setAccessible(true);
        auth.set(null, null);
        FirebaseAuth.acceptedTokens.put("custom-1", "uid-7");
        FirebaseAuthentication.callSignInWithToken("custom-1");
        FirebaseAuthentication.callSignOut();
        start();
        FirebaseAuthentication.callSignInWithToken("custom-1");
        assertEquals("[true, uid-7]", awaitCall("signInCallback", 1));
        assertEquals("uid-7", FirebaseAuth.getInstance().getCurrentUser().getUid());
        FirebaseAuthentication.callSignOut();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // A token the stub doesn't accept gives false and Firebase's error message.
        FirebaseAuthentication.callSignInWithToken("forged");
        assertEquals("[false, The custom token format is incorrect or the token was not issued for this project.]",
                awaitCall("signInCallback", 2));
        assertEquals("nothing before initialize", 2, Engine.calls("signInCallback").size());
    }
}
