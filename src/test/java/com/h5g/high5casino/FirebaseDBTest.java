/*
 * Tests FirebaseDB, the static bridge between the engine and the Firebase stubs: each call carries
 * a key or request id, and its result returns as a native callback that the stub Engine records.
 * start gives every test its own project id, so its databases start empty, empties FirebaseDB's
 * static database handles and listener maps through reflection, and then starts the activity.
 * Callbacks are queued for the GL thread, so calls waits for that thread before it reads them.
 * Listener calls take a boolean that picks the sweeps database instead of the default one.
 */
package com.h5g.high5casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.functions.FirebaseFunctions;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class FirebaseDBTest {
    /**
     * Payload sent with a false result when a key holds no data; DENIED is the payload when a rule
     * rejects the path.
     */
    private static final String NOT_FOUND = "{\"error\":0,\"message\":\"Key not found in the database\"}";
    private static final String DENIED = "{\"error\":-3,\"message\":\"Permission denied\"}";

    @Rule public TestName name = new TestName();
    private String project;

    @Before
    public void start() {
        Engine.reset();
        // Each test is a new app start with its own project, so its own databases.
        project = name.getMethodName().toLowerCase();
        Engine.answer("getFirebaseProjectId", project);
        // These static handles and maps outlive a test, so they are emptied before the activity
        // starts and FirebaseDB is used again.
        ReflectionHelpers.setStaticField(FirebaseDB.class, "mFirebaseDatabase", null);
        ReflectionHelpers.setStaticField(FirebaseDB.class, "mFirebaseDatabaseSweeps", null);
        for (String f : new String[] {"mFirebaseDatabaseListeners", "mFirebaseDatabaseSweepsListeners", "mFirebaseDatabaseChildListeners"}) {
            ((Map<?, ?>) ReflectionHelpers.getStaticField(FirebaseDB.class, f)).clear();
        }
        Robolectric.buildActivity(High5CasinoRealSlots.class).setup();
    }

    /** The native callbacks of this name so far, once the GL thread has run what was queued. */
    private static String calls(String method) throws InterruptedException {
        // Waits until everything queued on the GL thread has run; otherwise later callbacks would
        // be missing from the list.
        WebViews.glThreadDone();
        List<Object> args = new ArrayList<>();
        for (Engine.Call c : Engine.calls(method)) args.add(c.args);
        return args.toString();
    }

    @Test
    public void writesAndDeletesAnswerWithSuccess() throws Exception {
        // Int, boolean, float, string and JSON writes each answer [id, true, {}], and so does the
        // delete.
        FirebaseDB.firebaseWriteToDatabase("user/coins", "w1", 250);
        FirebaseDB.firebaseWriteToDatabase("user/vip", "w2", true);
        FirebaseDB.firebaseWriteToDatabase("user/rate", "w3", 1.5f);
        FirebaseDB.firebaseWriteToDatabase("user/name", "w4", "Ann");
        FirebaseDB.firebaseWriteJSONToDatabase("user/bag", "w5", "{\"gems\":3,\"tags\":[\"a\",\"b\"]}");
        FirebaseDB.firebaseDeleteFromDatabase("user/name", "d1");
        FirebaseDB.firebaseGetDataFromServer("user", "r1");
        assertEquals("[[w1, true, {}], [w2, true, {}], [w3, true, {}], [w4, true, {}], [w5, true, {}]]",
                calls("FirebaseWriteCallback"));
        assertEquals("[[d1, true, {}]]", calls("FirebaseDeleteCallback"));
        // The server read returns the whole user object with keys sorted, without the deleted
        // name, and with the float as 1.5.
        assertEquals("[[r1, true, {\"bag\":{\"gems\":3,\"tags\":[\"a\",\"b\"]},\"coins\":250,\"rate\":1.5,\"vip\":true}]]",
                calls("FirebaseGetDataFromServerCallback"));
    }

    @Test
    public void valueListenersFollowTheirKeyInEachDatabase() throws Exception {
        // Outside the live environment the sweeps database URL is the project id followed by
        // -dev-sweeps; a value is set there before any listener exists.
        FirebaseDatabase.getInstance("https://" + project + "-dev-sweeps.firebaseio.com").getReference("coins")
                .setValue(9, (error, ref) -> { });
        // Each update callback reads [key, found, value, sweeps]. The default-database listener
        // first reports key not found, and the sweeps one reports 9.
        FirebaseDB.firebaseAddDatabaseListener("coins", false);
        FirebaseDB.firebaseAddDatabaseListener("coins", true);
        FirebaseDB.firebaseWriteToDatabase("coins", "w", 5);
        // A second listener on coins adds no new callback, and after the listener is removed the
        // write of 6 is not reported.
        FirebaseDB.firebaseAddDatabaseListener("coins", false);
        FirebaseDB.firebaseAddDatabaseListener("user", false);
        FirebaseDB.firebaseWriteToDatabase("user/level", "w", 2);
        FirebaseDB.firebaseRemoveDatabaseListener("coins", false);
        FirebaseDB.firebaseWriteToDatabase("coins", "w", 6);
        assertEquals("[[coins, false, " + NOT_FOUND + ", false], [coins, true, 9, true], [coins, true, 5, false], "
                + "[user, false, " + NOT_FOUND + ", false], [user, true, {\"level\":2}, false]]", calls("FirebaseUpdateCallback"));
    }

    @Test
    public void childListenersReportAddedAndRemovedChildren() throws Exception {
        FirebaseDB.firebaseWriteToDatabase("room/a", "w", 1);
        // A child listener attached to room reports the existing child a at once, as child_added
        // with its JSON value.
        FirebaseDB.firebaseAddDatabaseChildListeners("room");
        FirebaseDB.firebaseWriteToDatabase("room/b", "w", "x");
        // Changing a reports nothing; removing b reports child_removed with b's last value, and
        // after the listener is removed c is not reported.
        FirebaseDB.firebaseWriteToDatabase("room/a", "w", 2);
        FirebaseDB.firebaseDeleteFromDatabase("room/b", "d");
        FirebaseDB.firebaseRemoveDatabaseChildListeners("room");
        FirebaseDB.firebaseWriteToDatabase("room/c", "w", 3);
        assertEquals("[[room::child_added, true, a, 1], [room::child_added, true, b, \"x\"], [room::child_removed, true, b, \"x\"]]",
                calls("FirebaseChildCallback"));
    }

    @Test
    public void singleReadsGiveTheValueOrKeyNotFound() throws Exception {
        // Firebase reads an object whose keys are 0 and 1 back as the array ["a","b"].
        FirebaseDB.firebaseWriteJSONToDatabase("bonus", "w", "{\"1\":\"b\",\"0\":\"a\"}");
        FirebaseDB.firebaseGetDataFromServer("bonus", "s1");
        FirebaseDB.firebaseGetDataFromServer("none", "s2");
        // A local cache read of one child gives its JSON string; a missing key gives false with
        // NOT_FOUND.
        FirebaseDB.firebaseGetDataFromLocalCache("bonus/1", "c1");
        FirebaseDB.firebaseGetDataFromLocalCache("none", "c2");
        assertEquals("[[s1, true, [\"a\",\"b\"]], [s2, false, " + NOT_FOUND + "]]", calls("FirebaseGetDataFromServerCallback"));
        assertEquals("[[c1, true, \"b\"], [c2, false, " + NOT_FOUND + "]]", calls("FirebaseGetDataFromLocalCacheCallback"));
    }

    @Test
    public void databaseErrorsReachEveryCallback() throws Exception {
        // deny is a stub call that makes the dev database reject the locked path, so every call
        // below fails.
        FirebaseDatabase.getInstance("https://" + project + "-dev.firebaseio.com").deny("locked");
        FirebaseDB.firebaseWriteToDatabase("locked/x", "w", 1);
        FirebaseDB.firebaseDeleteFromDatabase("locked", "d");
        FirebaseDB.firebaseAddDatabaseListener("locked", false);
        FirebaseDB.firebaseAddDatabaseChildListeners("locked");
        FirebaseDB.firebaseGetDataFromServer("locked", "s");
        FirebaseDB.firebaseGetDataFromLocalCache("locked", "c");
        assertEquals("[[w, false, " + DENIED + "]]", calls("FirebaseWriteCallback"));
        assertEquals("[[d, false, " + DENIED + "]]", calls("FirebaseDeleteCallback"));
        assertEquals("[[locked, false, " + DENIED + ", false]]", calls("FirebaseUpdateCallback"));
        // Each child listener reports the denial once for added and once for removed, with an
        // empty child key.
        assertEquals("[[locked::child_added, false, , " + DENIED + "], [locked::child_removed, false, , " + DENIED + "]]",
                calls("FirebaseChildCallback"));
        // The server read sends the denial message under error 0, not -3.
        assertEquals("[[s, false, {\"error\":0,\"message\":\"Permission denied\"}]]", calls("FirebaseGetDataFromServerCallback"));
        assertEquals("[[c, false, " + DENIED + "]]", calls("FirebaseGetDataFromLocalCacheCallback"));
    }

    @Test
    public void callFunctionPassesArgumentsAndAnswersResultOrError() throws Exception {
        List<String> seen = new ArrayList<>();
        // A registered stub function records the data it receives and returns a JSON string.
        FirebaseFunctions.getInstance().register("spin", data -> {
            seen.add(data.toString());
            return "{\"win\":10}";
        });
        // count returns an Integer, and an Integer where a String is expected gives the cast error
        // below.
        FirebaseFunctions.getInstance().register("count", data -> 3);
        FirebaseDB.firebaseCallFunction("spin", "k1", "{\"bet\":5}");
        FirebaseDB.firebaseCallFunction("count", "k2", "{}");
        FirebaseDB.firebaseCallFunction("nope", "k3", "{}");
        FirebaseDB.firebaseCallFunction("spin", "k4", "not json");
        // Only the first spin call reached the function: the data gained databaseUrl pointing at
        // the dev database, with slashes escaped as org.json writes them, and "not json" never got
        // through.
        assertEquals("[{\"bet\":5,\"databaseUrl\":\"https:\\/\\/" + project + "-dev.firebaseio.com\"}]", seen.toString());
        // This is called only to wait for the GL thread; the answers are read below in the order
        // the calls were made.
        calls("FirebaseCallFunctionCB");
        List<Engine.Call> answers = Engine.calls("FirebaseCallFunctionCB");
        assertEquals("[spin, k1, {\"win\":10}]", answers.get(0).args.toString());
        assertTrue(answers.get(1).arg(2).toString().startsWith("{\"error\": \"class java.lang.Integer cannot be cast"));
        assertEquals("{\"error\": \"NOT_FOUND: no function nope\"}", answers.get(2).arg(2));
        assertTrue(answers.get(3).arg(2).toString().startsWith("{\"error\": \"Value not of type"));
    }

    @Test
    public void liveUsesTheDefaultDatabaseAndSendsNoUrl() throws Exception {
        // In the live environment the sweeps URL drops -dev, and writes go to the default database
        // instance.
        Engine.answer("IsLiveEnv", true);
        FirebaseDatabase.getInstance("https://" + project + "-sweeps.firebaseio.com").getReference("jackpot")
                .setValue(7, (error, ref) -> { });
        FirebaseDB.firebaseAddDatabaseListener("jackpot", true);
        FirebaseDB.firebaseWriteToDatabase(project, "w", 1);
        FirebaseFunctions.getInstance().register("echo", Object::toString);
        FirebaseDB.firebaseCallFunction("echo", "k", "{\"a\":1}");
        assertEquals("[[jackpot, true, 7, true]]", calls("FirebaseUpdateCallback"));
        // echo returns its data unchanged, so no databaseUrl is added to the data in the live
        // environment.
        assertEquals("[echo, k, {\"a\":1}]", Engine.last("FirebaseCallFunctionCB").args.toString());
        // The written int is read back from the default instance as a Long, hence the 1L.
        assertEquals(1L, (long) FirebaseDatabase.getInstance().getReference(project).get().getResult().getValue(Object.class));
    }
}
