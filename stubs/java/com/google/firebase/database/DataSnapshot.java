// Stand-in for Firebase Realtime Database (com.google.firebase.database), which this build can't get:
// an immutable copy of the data at a location or query, taken when a listener is called.
package com.google.firebase.database;

/**
 * The data at a location when it was read. The value is held as a private copy of the tree, so
 * later writes do not change it.
 */
public class DataSnapshot {

    private final String key;
    /** null, a leaf value, or a Map of children; never shared with the tree. */
    private final Object value;
    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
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

    /** The value without copying; callers must not change it. */
    Object rawValue() {
        return value;
    }


}
