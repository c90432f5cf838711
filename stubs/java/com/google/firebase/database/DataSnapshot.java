// Stand-in for Firebase Realtime Database (com.google.firebase.database), which this build can't get:
// an immutable copy of the data at a location or query, taken when a listener is called.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The data at a location when it was read. The value is held as a private copy of the tree, so
 * later writes do not change it.
 */
public class DataSnapshot {

    private final String key;
    /** null, a leaf value, or a Map of children; never shared with the tree. */
    private final Object value;
    /** Children in query order, or null to list them by key. */
    private final List<DataSnapshot> orderedChildren;

    DataSnapshot(String key, Object value, List<DataSnapshot> orderedChildren) {
        this.key = key;
        this.value = value;
        this.orderedChildren = orderedChildren;
    }

    /**
     * Returns a fresh copy of the data: a HashMap&lt;String, Object&gt; for a node with children
     * (nested maps for deeper levels), the stored String, Boolean, Long or Double for a leaf, and
     * null when nothing is there.
     */
    public Object getValue() {
        return InMemoryTree.deepCopy(value);
    }

    /** The last segment of the location's path, or null for the root. */
    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /** The children in query order, or ordered by key for a plain location. */
    public Iterable<DataSnapshot> getChildren() {
        return Collections.unmodifiableList(childList());
    }

    public long getChildrenCount() {
        return childList().size();
    }

    /** The value without copying; callers must not change it. */
    Object rawValue() {
        return value;
    }

    private List<DataSnapshot> childList() {
        if (orderedChildren != null) {
            return orderedChildren;
        }
        List<DataSnapshot> result = new ArrayList<>();
        if (value instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) value;
            List<String> keys = new ArrayList<>(map.keySet());
            Collections.sort(keys, InMemoryTree.KEY_ORDER);
            for (String childKey : keys) {
                result.add(new DataSnapshot(childKey, map.get(childKey), null));
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
