/* Stand-in for the Realtime Database's snapshot: a key and the value under it, given as maps, lists and leaves. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public <T> T getValue(Class<T> type) {
        return type.cast(plain(value));
    }

    /** Children whose keys are indexes, at least half of them filled, read as a list. */
    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> m = (Map<?, ?>) node;
        long last = -1;
        for (Object k : m.keySet()) {
            Long i = FirebaseDatabase.index((String) k);
            if (i == null || i < 0) return map(m);
            last = Math.max(last, i);
        }
        if (last < 2L * m.size()) {
            ArrayList<Object> list = new ArrayList<>(Collections.nCopies((int) last + 1, null));
            for (Map.Entry<?, ?> e : m.entrySet()) list.set(Integer.parseInt((String) e.getKey()), plain(e.getValue()));
            return list;
        }
        return map(m);
    }

    private static Map<String, Object> map(Map<?, ?> m) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) map.put((String) e.getKey(), plain(e.getValue()));
        return map;
    }
}
