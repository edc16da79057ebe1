/*
 * Connects the native (cpp) game code to the Firebase Realtime Database and to callable Cloud
 * Functions. Each public entry point starts an asynchronous Firebase operation. When it finishes,
 * the result becomes a success flag plus a JSON string, either the data or an error object, and a
 * Runnable is queued through High5CasinoRealSlots.s_glView.queueEvent so the matching native
 * callback runs from that queue. Two database handles, a default one and a sweeps one, are created
 * lazily on first use, and their instance URLs are derived from the environment. Init must run
 * before firebaseCallFunction. The static listener maps remember each registered listener by data
 * path, so duplicate registrations are skipped and removal can find the same instance.
 */
package com.h5g.high5casino;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.h5g.ugplib.log.Log;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseDB {
    /**
     * Default-database instance URL. It is set only after firebaseInitializeDatabase(false) runs,
     * and it stays null in the live environment, where the default instance is used without a URL.
     */
    private static String mFirebaseDatabaseInstanceUrl;
    /**
     * Sweeps-database instance URL, built on first sweeps access from the project id and, outside
     * live, the lower-cased environment name.
     */
    private static String mFirebaseDatabaseSweepsInstanceUrl;
    /**
     * Default database handle; null until the first reference lookup or URL query creates it.
     */
    private static FirebaseDatabase mFirebaseDatabase;
    /**
     * Sweeps database handle. Only the value-listener methods can reach it, through their
     * isSweepsDB flag.
     */
    private static FirebaseDatabase mFirebaseDatabaseSweeps;
    /**
     * Set only by Init. firebaseCallFunction dereferences it, so Init must be called first.
     */
    private static FirebaseFunctions mFirebaseFunctions;
    /**
     * Value listeners on the default database, keyed by data path. One entry per path, so the same
     * path is never registered twice.
     */
    private static HashMap<String, ValueEventListener> mFirebaseDatabaseListeners = new HashMap<>();
    /**
     * Value listeners on the sweeps database. The map is kept apart from the default one so the
     * same path can be watched in both databases independently.
     */
    private static HashMap<String, ValueEventListener> mFirebaseDatabaseSweepsListeners = new HashMap<>();
    /**
     * Child listeners on the default database, keyed by data path, used to skip duplicates and to
     * detach later.
     */
    private static HashMap<String, ChildEventListener> mFirebaseDatabaseChildListeners = new HashMap<>();

    /**
     * Must run before any firebaseCallFunction call, because that method uses mFirebaseFunctions
     * without a null check.
     */
    public static void Init(){
        mFirebaseFunctions = FirebaseFunctions.getInstance();
    }

    /**
     * args must be the text of a JSON object. Every path ends in exactly one
     * FirebaseCallFunctionCB(fName, cbKey, ...) call, carrying either the function's string result
     * or an {"error": ...} object, and it is always delivered asynchronously through the queue,
     * even when parsing fails.
     */
    public static void firebaseCallFunction(final String fName,
                                            final String cbKey,
                                            String args) {
        try {
            Log.d("[FirebaseDB.java/firebaseCallFunction]",
                    "Calling firebase function " + fName);
            // Text that is not a JSON object (for example "[1,2]" or "abc") throws JSONException
            // here, which the catch below turns into an error callback.
            JSONObject jsonObject = new JSONObject(args);

            // This call also creates the default database handle if it does not exist yet, as a
            // side effect of looking up its URL.
            String databaseUrl = getFirebaseDatabaseInstanceUrl();
            // The live environment uses the default database and has no
            // instance url to pass along.
            if (databaseUrl != null) {
                jsonObject.put("databaseUrl", databaseUrl);
            }
            // Chain: call the named function, convert its result to a String in continueWith, then
            // build the callback string in the completion listener. Any failure from either step
            // lands in the !isSuccessful branch.
            mFirebaseFunctions.getHttpsCallable(fName)
                    .call(jsonObject)
                    .continueWith(new Continuation<HttpsCallableResult,
                            String>() {
                        @Override
                        public String then(Task<HttpsCallableResult> task)
                                throws Exception {
                            // If the task has failed, getResult() throws
                            // and the failure is propagated down.
                            // The function must return a string. Any other data type throws
                            // ClassCastException here, which fails this task and ends up in the
                            // error branch below.
                            return (String) task.getResult().getData();
                        }
                    }).addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    final String result;
                    // A failed call or a non-string result both arrive here. JSONObject.quote
                    // escapes the message, so a message containing a quote character still yields
                    // valid JSON.
                    if (!task.isSuccessful()) {
                        result = "{\"error\": " + JSONObject.quote(task.getException().getLocalizedMessage()) + "}";
                    } else {
                        // On success the function's string is passed through unchanged. The native
                        // side receives whatever text the function returned, not a wrapped object.
                        result = task.getResult();
                    }

                    // Callback to the cpp side.
                    High5CasinoRealSlots.s_glView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("[FirebaseDB.java" +
                                            "/firebaseCallFunction]",
                                    "Executing " +
                                            "FirebaseCallFunctionCB...");
                            FirebaseCallFunctionCB(fName, cbKey, result);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            Log.d("[FirebaseDB.java/firebaseCallFunction]",
                    "Exception caught: " +
                            e.getLocalizedMessage());
            // Callback to the cpp side.
            final String errorObjString = "{\"error\": " + JSONObject.quote(e.getLocalizedMessage()) + "}";
            // The parse error is still queued rather than reported directly, so callers see the
            // same asynchronous delivery for every outcome.
            High5CasinoRealSlots.s_glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    Log.d("[FirebaseDB.java/firebaseCallFunction]",
                            "Executing FirebaseCallFunctionCB...");
                    FirebaseCallFunctionCB(fName, cbKey, errorObjString);
                }
            });
            return;
        }
    }

    // Helper function to get error json
    public static String getErrorJsonString(int error_code, String message) {
        try {
            return new JSONObject().put("error", error_code)
                    .put("message", message).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Creates each handle at most once; later calls see a non-null handle and do nothing. The
     * sweeps host is the project id followed by "-sweeps" in live, or the project id, a dash, the
     * lower-cased environment and "-sweeps" otherwise.
     */
    private static void firebaseInitializeDatabase(boolean isSweepsDB) {
        // Initialize the database if it's not initialized.
        if (isSweepsDB) {
            if (mFirebaseDatabaseSweeps == null) {
                // Live sweeps omits the environment name from the host, unlike every other
                // non-default instance.
                if (High5CasinoRealSlots.IsLiveEnv()) {
                    mFirebaseDatabaseSweepsInstanceUrl = "https://" + High5CasinoRealSlots.getFirebaseProjectId()
                            + "-sweeps.firebaseio.com";
                } else {
                    // GetEnv() is lower-cased, so an environment named "QA" contributes "qa" to
                    // the host name.
                    mFirebaseDatabaseSweepsInstanceUrl = "https://" + High5CasinoRealSlots.getFirebaseProjectId() + "-"
                            + High5CasinoRealSlots.GetEnv().toLowerCase()
                            + "-sweeps.firebaseio.com";
                }
                mFirebaseDatabaseSweeps = FirebaseDatabase.getInstance(mFirebaseDatabaseSweepsInstanceUrl);
            }
        } else {
            if (mFirebaseDatabase == null) {
                if (High5CasinoRealSlots.IsLiveEnv()) {
                    // LIVE ENVIRONMENT
                    mFirebaseDatabaseInstanceUrl = null;
                    mFirebaseDatabase = FirebaseDatabase.getInstance();
                } else {
                    // TEST ENVIRONMENT
                    mFirebaseDatabaseInstanceUrl = "https://" + High5CasinoRealSlots.getFirebaseProjectId() + "-"
                            + High5CasinoRealSlots.GetEnv().toLowerCase()
                            + ".firebaseio.com";
                    mFirebaseDatabase = FirebaseDatabase.getInstance(mFirebaseDatabaseInstanceUrl);
                }
            }
        }
    }

    /**
     * Makes sure the requested handle exists before returning its URL, because the URL fields are
     * only filled in during initialization.
     */
    private static String getFirebaseDatabaseInstanceUrl(boolean isSweepsDB) {
        // Initialize the database if it's not initialized.
        if (isSweepsDB) {
            firebaseInitializeDatabase(true);
        } else {
            firebaseInitializeDatabase(false);
        }

        if(isSweepsDB) {
            return mFirebaseDatabaseSweepsInstanceUrl;
        } else {
            return mFirebaseDatabaseInstanceUrl;
        }
    }

    /**
     * Always refers to the default database. This is the URL that firebaseCallFunction forwards.
     */
    private static String getFirebaseDatabaseInstanceUrl() {
        return getFirebaseDatabaseInstanceUrl(false);
    }

    /**
     * Initializes the chosen database on demand and returns a reference to dataKey inside it.
     * Callers therefore never need to initialize the database first.
     */
    private static DatabaseReference getFirebaseDatabaseReference(String dataKey, boolean isSweepsDB) {
        if (isSweepsDB) {
            firebaseInitializeDatabase(true);
        } else {
            firebaseInitializeDatabase(false);
        }
        if(isSweepsDB) {
            return mFirebaseDatabaseSweeps.getReference(dataKey);
        } else {
            return mFirebaseDatabase.getReference(dataKey);
        }
    }

    /**
     * Default-database shortcut. Writes, deletes, child listeners and both one-shot reads go
     * through it, so they never touch the sweeps database.
     */
    private static DatabaseReference getFirebaseDatabaseReference(String dataKey) {
        return getFirebaseDatabaseReference(dataKey, false);
    }

    /**
     * val must be a type the database accepts: a boxed primitive, a String or a Map. Completion
     * calls FirebaseWriteCallback(cbKey, ...) with true and "{}", or with false and the error
     * JSON.
     */
    public static void firebaseGenericWriteToDatabase(final String dataKey,
                                                      final String cbKey,
                                                      Object val) {
        DatabaseReference ref = getFirebaseDatabaseReference(dataKey);
        ref.setValue(val, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError,
                                   DatabaseReference databaseReference) {
                final boolean success;
                final String message;
                // A non-null DatabaseError is the only failure signal from setValue's completion
                // listener.
                if (databaseError != null) {
                    success = false;
                    message = getErrorJsonString(databaseError.getCode(), databaseError.getMessage());
                } else {
                    success = true;
                    // An empty JSON object is sent on success so the native side always receives
                    // parseable JSON.
                    message = "{}";
                }

                // Callback to the cpp side
                High5CasinoRealSlots.s_glView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("[FirebaseDB.java/firebaseGenericWriteToDatabase]",
                                "Executing FirebaseWriteCallback...");
                        FirebaseWriteCallback(cbKey, success, message);
                    }
                });
            }
        });
    }

    /**
     * Typed overloads give the native side one distinct signature per value type. Each one boxes
     * its value and forwards to firebaseGenericWriteToDatabase.
     */
    public static void firebaseWriteToDatabase(final String dataKey,
                                               final String cbKey,
                                               int val) {
        firebaseGenericWriteToDatabase(dataKey, cbKey, val);
    }

    public static void firebaseWriteToDatabase(final String dataKey,
                                               final String cbKey,
                                               boolean val) {
        firebaseGenericWriteToDatabase(dataKey, cbKey, val);
    }

    public static void firebaseWriteToDatabase(final String dataKey,
                                               final String cbKey,
                                               float val) {
        firebaseGenericWriteToDatabase(dataKey, cbKey, val);
    }

    public static void firebaseWriteToDatabase(final String dataKey,
                                               final String cbKey,
                                               String val) {
        firebaseGenericWriteToDatabase(dataKey, cbKey, val);
    }

    /**
     * Parses jsonVal into a map so the database stores a structured node rather than a string.
     * Gson's default Object mapping turns nested objects into maps and every number into a Double.
     */
    public static void firebaseWriteJSONToDatabase(final String dataKey,
                                                   final String cbKey,
                                                   String jsonVal) {
        Gson gsonObj = new Gson();
        Type type = new TypeToken<HashMap<String, Object>>() {
        }.getType();
        // A malformed jsonVal throws Gson's JsonSyntaxException here, before any write starts and
        // without queuing a callback. An empty jsonVal yields null, and setValue(null) removes the
        // node at dataKey.
        HashMap<String, Object> map = gsonObj.fromJson(jsonVal, type);
        firebaseGenericWriteToDatabase(dataKey, cbKey, map);
    }

    /**
     * Removes the node at dataKey in the default database and reports through
     * FirebaseDeleteCallback, using the same success and "{}" or error-JSON convention as writes.
     */
    public static void firebaseDeleteFromDatabase(final String dataKey,
                                                  final String cbKey) {
        DatabaseReference ref = getFirebaseDatabaseReference(dataKey);
        ref.removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError,
                                   DatabaseReference databaseReference) {
                final boolean success;
                final String message;
                if (databaseError != null) {
                    success = false;
                    message = getErrorJsonString(databaseError.getCode(), databaseError.getMessage());
                } else {
                    success = true;
                    message = "{}";
                }

                // Callback to the cpp side
                High5CasinoRealSlots.s_glView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("[FirebaseDB.java/firebaseGenericWriteToDatabase]",
                                "Executing FirebaseDeleteCallback...");
                        FirebaseDeleteCallback(cbKey, success, message);
                    }
                });
            }
        });
    }

    /**
     * Keeps a persistent listener on dataKey. Every current value and later change is sent to
     * FirebaseUpdateCallback along with isSweepsDB, so the native side knows which database the
     * update came from.
     */
    public static void firebaseAddDatabaseListener(final String dataKey,
                                                   final boolean isSweepsDB) {

        // The map is chosen by database, so a default-database listener and a sweeps listener on
        // the same path are tracked separately.
        HashMap<String, ValueEventListener> dbListeners;
        if (isSweepsDB) {
            dbListeners = mFirebaseDatabaseSweepsListeners;
        } else {
            dbListeners = mFirebaseDatabaseListeners;
        }

        // Do nothing if dataKey is already listening...
        if (dbListeners.containsKey(dataKey)) {
            return;
        }

        DatabaseReference ref = getFirebaseDatabaseReference(dataKey, isSweepsDB);

        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final boolean success;
                final String message;
                // getValue(Object.class) yields maps, lists, Longs, Doubles, Strings or Booleans,
                // and Gson turns them back into JSON text. For example, a node holding a:1 is sent
                // as {"a":1}.
                Object value = dataSnapshot.getValue(Object.class);
                // A null value means the node does not exist or was just deleted. It is reported
                // as a failure with code 0, not as empty data.
                if (value == null) {
                    success = false; message =
                            getErrorJsonString(0, "Key not found " +
                                    "in the database");
                } else {
                    success = true;
                    message = new Gson().toJson(value);
                }
                // Callback to the cpp side
                High5CasinoRealSlots.s_glView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("[FirebaseDB.java" +
                                        "/firebaseAddDatabaseListener]",
                                "Executing FirebaseUpdateCallback...");
                        FirebaseUpdateCallback(dataKey, success, message, isSweepsDB);
                    }
                });
            }

            // Cancellation is reported on the same callback path, with success false and the
            // database error code.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Callback to the cpp side
                final String message = getErrorJsonString(databaseError.getCode(),
                        databaseError.getMessage());
                High5CasinoRealSlots.s_glView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("[FirebaseDB.java/firebaseAddDatabaseListener]",
                                "Executing FirebaseUpdateCallback...");
                        FirebaseUpdateCallback(dataKey, false, message, isSweepsDB);
                    }
                });
            }
        };

        // The listener is stored only after it is registered. The same instance is what
        // firebaseRemoveDatabaseListener passes to removeEventListener.
        ref.addValueEventListener(valueEventListener);
        dbListeners.put(dataKey, valueEventListener);
    }

    /**
     * Does nothing if no listener is recorded for dataKey on the chosen database. Otherwise it
     * detaches the stored instance and forgets it, so a later add registers afresh.
     */
    public static void firebaseRemoveDatabaseListener(final String dataKey,
                                                      final boolean isSweepsDB) {

        HashMap<String, ValueEventListener> dbListeners;
        if(isSweepsDB) {
            dbListeners = mFirebaseDatabaseSweepsListeners;
        } else {
            dbListeners = mFirebaseDatabaseListeners;
        }

        // Check if I have a listener set up and remove it!
        if (dbListeners.containsKey(dataKey)) {
            // A fresh reference to the same path and database works for removal, because the match
            // is made on the listener object.
            getFirebaseDatabaseReference(dataKey, isSweepsDB)
                    .removeEventListener(dbListeners.get(dataKey));
            dbListeners.remove(dataKey);
        }
    }

    /**
     * Watches the children of dataKey in the default database. Added and removed children go to
     * FirebaseChildCallback, with the action appended to dataKey. Duplicate adds for the same key
     * are ignored.
     */
    public static void firebaseAddDatabaseChildListeners(final String dataKey) {
        if (mFirebaseDatabaseChildListeners.containsKey(dataKey)) {
            return;
        }

        DatabaseReference ref = getFirebaseDatabaseReference(dataKey);

        ChildEventListener childEventListener =
                new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot,
                                             String previousChildKey) {
                        // The child's own key, as opposed to the watched parent path dataKey. It
                        // is passed as curDataKey.
                        final String curDataKey = dataSnapshot.getKey();
                        Log.d("[FirebaseDB" +
                                ".java/firebaseAddDatabaseChildListeners]",
                                "onChildAdded:" + curDataKey);
                        // For example, dataKey "inbox" becomes "inbox::child_added". The native
                        // side tells the actions apart by this suffix.
                        final String dataKeyWithAction = dataKey +
                                "::child_added";
                        final boolean success;
                        final String message;
                        Object value =
                                dataSnapshot.getValue(Object.class);
                        // The same null check as the value listener: a child with no value is
                        // reported with success false and code 0.
                        if (value == null) {
                            success = false; message =
                                    getErrorJsonString(0, "Key not " +
                                            "found in the database");
                        } else {
                            success = true;
                            message = (new Gson()).toJson(value);
                        }

                        // Callback to the cpp side
                        High5CasinoRealSlots.s_glView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("[FirebaseDB" +
                                                ".java/firebaseAddDatabaseChildListeners]",
                                        "Executing FirebaseChildCallback...");
                                FirebaseChildCallback(dataKeyWithAction, success, curDataKey, message);
                            }
                        });
                    }


                    // Changes are only logged. The native side receives no callback when an
                    // existing child's value changes.
                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
                        Log.d("[FirebaseDB.java/firebaseAddDatabaseChildListeners]",
                                "onChildChanged:" + dataSnapshot.getKey());
                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                        // For a removal, the snapshot still holds the removed child's last value,
                        // which is forwarded as the message.
                        final String curDataKey = dataSnapshot.getKey();
                        Log.d("[FirebaseDB" +
                                        ".java/firebaseAddDatabaseChildListeners]",
                                "onChildRemoved:" + curDataKey);
                        // For example, dataKey "inbox" becomes "inbox::child_removed".
                        final String dataKeyWithAction = dataKey +
                                "::child_removed";
                        final boolean success;
                        final String message;
                        Object value =
                                dataSnapshot.getValue(Object.class);
                        if (value == null) {
                            success = false; message =
                                    getErrorJsonString(0, "Key not " +
                                            "found in the database");
                        } else {
                            success = true;
                            message = (new Gson()).toJson(value);
                        }

                        // Callback to the cpp side
                        High5CasinoRealSlots.s_glView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("[FirebaseDB.java" +
                                        "/firebaseAddDatabaseChildListeners]",
                                        "Executing FirebaseChildCallback...");
                                FirebaseChildCallback(dataKeyWithAction, success, curDataKey, message);
                            }
                        });
                    }

                    // Moves are only logged and produce no native callback.
                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot,
                                             String previousChildKey) {
                        Log.d("[FirebaseDB.java/firebaseAddDatabaseChildListeners]",
                                "onChildMoved:" + dataSnapshot.getKey());
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.w("[FirebaseDB.java/firebaseAddDatabaseChildListeners]",
                                "onCancelled " + databaseError.toException());
                        // Report the cancellation to both the added and the removed callbacks.
                        final String dataKeyWithActionAdd = dataKey +
                                "::child_added";
                        final String dataKeyWithActionRemove = dataKey +
                                "::child_removed";
                        // One error JSON is shared by both callbacks. curDataKey is an empty
                        // string there, because no single child is involved.
                        final String message = getErrorJsonString(databaseError.getCode(), databaseError.getMessage());
                        // Callback to the cpp side
                        High5CasinoRealSlots.s_glView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("[FirebaseDB.java" +
                                                "/firebaseAddDatabaseChildListeners]",
                                        "Executing FirebaseChildCallbacks...");
                                FirebaseChildCallback(dataKeyWithActionAdd, false, "", message);
                                FirebaseChildCallback(dataKeyWithActionRemove, false, "", message);
                            }
                        });
                    }
                };

        // Registered before it is recorded, the same order as the value listeners, so the stored
        // instance is the one that was actually attached.
        ref.addChildEventListener(childEventListener);
        mFirebaseDatabaseChildListeners.put(dataKey, childEventListener);
    }

    /**
     * Does nothing when no child listener is recorded for dataKey. Otherwise it detaches the
     * stored instance from the default database and drops it from the map.
     */
    public static void firebaseRemoveDatabaseChildListeners(String dataKey) {
        // Check if I have a listener set up and remove it!
        if (mFirebaseDatabaseChildListeners.containsKey(dataKey)) {
            getFirebaseDatabaseReference(dataKey)
                    .removeEventListener(mFirebaseDatabaseChildListeners
                            .get(dataKey));
            mFirebaseDatabaseChildListeners.remove(dataKey);
        }
    }

    /**
     * Performs a one-shot get() on dataKey in the default database.
     * FirebaseGetDataFromServerCallback always gets one of three outcomes: the value as JSON, a
     * "Key not found" error, or the task failure's message, each with code 0.
     */
    public static void firebaseGetDataFromServer(final String dataKey,
                                                 final String cbKey) {

        final DatabaseReference ref = getFirebaseDatabaseReference(dataKey);

        ref.get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
            @Override
            public void onComplete(Task<DataSnapshot> task) {
                final String message;
                final boolean success;

                // Task failures carry no database error code, so 0 is used and only the exception
                // message reaches the native side.
                if (!task.isSuccessful()) {
                    success = false; message =
                            getErrorJsonString(0, task.getException()
                                    .getMessage());
                } else {
                    // A successful read of a missing node yields null and is reported as a
                    // failure, the same as in the listener paths.
                    Object value = task.getResult().getValue(Object.class);
                    if (value == null) {
                        success = false; message =
                                getErrorJsonString(0, "Key not found in " +
                                        "the database");
                    } else {
                        success = true;
                        message = new Gson().toJson(value);
                    }
                }
                High5CasinoRealSlots.s_glView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("[FirebaseDB.java/firebaseGetDataFromServer]",
                                "Executing FirebaseGetDataFromServerCallback...");
                        FirebaseGetDataFromServerCallback(cbKey, success, message);
                    }
                });
            }
        });
    }

    /**
     * Reads dataKey once through addListenerForSingleValueEvent. The listener fires once and is
     * then detached by the database library, so nothing needs to be stored or removed.
     */
    public static void firebaseGetDataFromLocalCache(final String dataKey,
                                                     final String cbKey) {
        DatabaseReference ref = getFirebaseDatabaseReference(dataKey);

        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                final boolean success;
                final String message;
                Object value = snapshot.getValue(Object.class);
                if (value == null) {
                    success = false; message =
                            getErrorJsonString(0, "Key not found in " +
                                    "the database");
                } else {
                    success = true;
                    message = new Gson().toJson(value);
                }
                // Callback to the cpp side
                High5CasinoRealSlots.s_glView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("[FirebaseDB.java" +
                                        "/firebaseGetDataFromLocalCache]",
                                "Executing " +
                                        "FirebaseGetDataFromLocalCacheCallback...");
                        FirebaseGetDataFromLocalCacheCallback(cbKey,
                                success, message);
                    }
                });
            }

            // A cancelled read still produces exactly one FirebaseGetDataFromLocalCacheCallback,
            // with success false and the database error code.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Callback to the cpp side
                final String message = getErrorJsonString(databaseError.getCode()
                        , databaseError.getMessage());
                High5CasinoRealSlots.s_glView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("[FirebaseDB.java/firebaseGetDataFromLocalCache]",
                                "Executing FirebaseGetDataFromLocalCacheCallback...");
                        FirebaseGetDataFromLocalCacheCallback(cbKey,
                                false, message);
                    }
                });
            }
        });
    }

    // Call back functions to the cpp side
    private static native void FirebaseCallFunctionCB(String fName,
                                                      String cbKey,
                                                      String data);

    /**
     * isSweepsDatabase tells the native side which database produced the update, since both
     * listener maps can watch the same dataKey.
     */
    private static native void FirebaseUpdateCallback(String dataKey,
                                                      boolean success,
                                                      String data,
                                                      boolean isSweepsDatabase);

    /**
     * dataKey arrives with a "::child_added" or "::child_removed" suffix. curDataKey is the
     * child's key, or empty on cancellation.
     */
    private static native void FirebaseChildCallback(String dataKey,
                                                     boolean success,
                                                     String curDataKey,
                                                     String data);

    /**
     * Receives the outcome of firebaseGetDataFromServer, matched to its request by cbKey.
     */
    private static native void FirebaseGetDataFromServerCallback(String cbKey,
                                                                 boolean success,
                                                                 String data);

    /**
     * Receives the outcome of firebaseGetDataFromLocalCache, matched to its request by cbKey.
     */
    private static native void FirebaseGetDataFromLocalCacheCallback(String cbKey,
                                                                     boolean success,
                                                                     String data);

    /**
     * Receives write outcomes: success with "{}", or failure with {"error":code,"message":...}.
     */
    private static native void FirebaseWriteCallback(String cbKey,
                                                     boolean success,
                                                     String data);

    /**
     * Receives delete outcomes in the same format as writes.
     */
    private static native void FirebaseDeleteCallback(String cbKey,
                                                      boolean success,
                                                      String data);

}
