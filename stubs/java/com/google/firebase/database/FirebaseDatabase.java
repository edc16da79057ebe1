/*
 * Stand-in for the Firebase Realtime Database, which can't be had here: one database per instance
 * URL, held in memory as a tree of paths, that tells its listeners at once of every change.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();
    /** Keys that are integers come first, by value, then the others as text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = index(a), y = index(b);
        if (x != null && y != null) return Long.compare(x, y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    /** null, a leaf (String, Boolean, Long, Double) or a TreeMap of children, replaced on each write. */
    private Object root;
    private final List<Object[]> listeners = new ArrayList<>();
    private final Set<String> denied = new HashSet<>();

    public static FirebaseDatabase getInstance() {
        return getInstance("");
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        return instances.computeIfAbsent(url, u -> new FirebaseDatabase());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new));
    }

    /** As a security rule: from now on reads and writes at or under path fail with "Permission denied". */
    public synchronized void deny(String path) {
        denied.add(String.join("/", getReference(path).path));
    }

    static Long index(String key) {
        // Only keys of up to nine digits count as integers here, while the real database orders
        // every key that fits a 32-bit integer by value, so a ten-digit key such as 1000000000
        // sorts as text in this stub.
        return key.matches("0|-?[1-9]\\d{0,8}") ? Long.valueOf(key) : null;
    }

    private DatabaseError error(String[] path) {
        for (int i = 0; i <= path.length; i++) {
            if (denied.contains(String.join("/", Arrays.copyOf(path, i)))) return new DatabaseError(-3, "Permission denied");
        }
        return null;
    }

    synchronized void write(DatabaseReference ref, Object value, DatabaseReference.CompletionListener done) {
        DatabaseError error = error(ref.path);
        if (error == null) {
            Object old = root;
            root = with(root, ref.path, 0, tree(value));
            // Listeners are told synchronously, inside the write and under this instance's lock,
            // whereas the real SDK delivers events later on the main thread.
            for (Object[] l : new ArrayList<>(listeners)) tell((String[]) l[0], l[1], old);
        }
        done.onComplete(error, ref);
    }

    synchronized Task<DataSnapshot> read(String[] path) {
        DatabaseError error = error(path);
        return error != null ? Task.forException(error.toException()) : Task.forResult(snapshot(path, at(root, path)));
    }

    synchronized void listen(String[] path, Object listener, boolean keep) {
        DatabaseError error = error(path);
        if (error != null) {
            if (listener instanceof ValueEventListener) ((ValueEventListener) listener).onCancelled(error);
            else ((ChildEventListener) listener).onCancelled(error);
            return;
        }
        if (keep) listeners.add(new Object[] {path, listener});
        if (listener instanceof ValueEventListener) ((ValueEventListener) listener).onDataChange(snapshot(path, at(root, path)));
        else tell(path, listener, null);
    }

    synchronized void unlisten(String[] path, Object listener) {
        listeners.removeIf(l -> l[1] == listener && Arrays.equals((String[]) l[0], path));
    }

    /** Tells a listener at path what changed there since the tree old. */
    private void tell(String[] path, Object listener, Object old) {
        Object was = at(old, path), now = at(root, path);
        if (Objects.equals(was, now)) return;
        if (listener instanceof ValueEventListener) {
            ((ValueEventListener) listener).onDataChange(snapshot(path, now));
            return;
        }
        ChildEventListener l = (ChildEventListener) listener;
        TreeMap<String, Object> before = children(was), after = children(now);
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (!after.containsKey(e.getKey())) l.onChildRemoved(new DataSnapshot(e.getKey(), e.getValue()));
        }
        for (Map.Entry<String, Object> e : after.entrySet()) {
            Object b = before.get(e.getKey());
            DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
            if (b == null) l.onChildAdded(s, after.lowerKey(e.getKey()));
            else if (!b.equals(e.getValue())) l.onChildChanged(s, after.lowerKey(e.getKey()));
        }
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> children(Object node) {
        return node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<>(KEY_ORDER);
    }

    private static DataSnapshot snapshot(String[] path, Object value) {
        return new DataSnapshot(path.length == 0 ? null : path[path.length - 1], value);
    }

    private static Object at(Object node, String[] path) {
        for (String key : path) node = children(node).get(key);
        return node;
    }

    private static Object with(Object node, String[] path, int i, Object value) {
        if (i == path.length) return value;
        TreeMap<String, Object> m = new TreeMap<>(children(node));
        Object child = with(m.get(path[i]), path, i + 1, value);
        if (child == null) m.remove(path[i]);
        else m.put(path[i], child);
        return m.isEmpty() ? null : m;
    }

    /** A written value as the tree keeps it: lists and maps become children, numbers Long or Double. */
    private static Object tree(Object value) {
        if (value instanceof Map || value instanceof List) {
            TreeMap<String, Object> m = new TreeMap<>(KEY_ORDER);
            if (value instanceof List) {
                List<?> list = (List<?>) value;
                for (int i = 0; i < list.size(); i++) m.put(String.valueOf(i), tree(list.get(i)));
            } else {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) m.put(String.valueOf(e.getKey()), tree(e.getValue()));
            }
            m.values().removeIf(Objects::isNull);
            return m.isEmpty() ? null : m;
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) (long) d : (Object) d;
        }
        // Any other object is stored as a leaf unchanged, whereas the real SDK turns a plain
        // object into children by its getters and public fields.
        return value instanceof Number ? (Object) ((Number) value).longValue() : value;
    }
}
