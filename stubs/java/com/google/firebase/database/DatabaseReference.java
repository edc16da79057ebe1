/* Stand-in for the Realtime Database's reference: a path in a FirebaseDatabase stand-in. */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

/**
 * Unlike the real SDK, completion and listener callbacks run synchronously, inside setValue,
 * removeValue and the add calls, before those calls return.
 */
public class DatabaseReference {
    private final FirebaseDatabase db;
    final String[] path;

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, String[] path) {
        this.db = db;
        this.path = path;
    }

    public void setValue(Object value, CompletionListener listener) {
        db.write(this, value, listener);
    }

    public void removeValue(CompletionListener listener) {
        db.write(this, null, listener);
    }

    public Task<DataSnapshot> get() {
        return db.read(path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(path, listener, true);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(path, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(path, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(path, listener);
    }
}
