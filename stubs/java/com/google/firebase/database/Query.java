// Stand-in for Firebase Realtime Database (com.google.firebase.database), which this build can't get:
// a location, optionally ordered by a child and filtered, that listeners can watch.
package com.google.firebase.database;

import java.util.List;

/**
 * A read of a location, possibly ordered by a child value, filtered with equalTo and cut with
 * limitToLast. Queries are immutable; each builder method returns a new one.
 */
public class Query {

    /** Path segments from the root; empty for the root. */
    final List<String> path;
    /** Child path to order by, or null to order by key. */
    final String orderBy;
    final boolean hasEqualTo;
    final String equalToValue;
    /** Number of children to keep from the end, or 0 for all. */
    final int limitLast;

    Query(List<String> path, String orderBy, boolean hasEqualTo, String equalToValue,
            int limitLast) {
        this.path = path;
        this.orderBy = orderBy;
        this.hasEqualTo = hasEqualTo;
        this.equalToValue = equalToValue;
        this.limitLast = limitLast;
    }

    /**
     * Orders the children by the value of their child at the given path: absent values first,
     * then false, true, numbers, strings and finally nodes with children; ties go by key.
     */
    public Query orderByChild(String childPath) {
        if (childPath == null) {
            throw new NullPointerException("childPath");
        }
        // A second orderBy call replaces the first in this stub, while Firebase throws.
        return new Query(path, childPath, hasEqualTo, equalToValue, limitLast);
    }

    /** Keeps the children whose ordering value (or key, without orderByChild) equals value. */
    public Query equalTo(String value) {
        return new Query(path, orderBy, true, value, limitLast);
    }

    /** Keeps only the last limit children in the query's order. */
    public Query limitToLast(int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("limit must be a positive integer");
        }
        return new Query(path, orderBy, hasEqualTo, equalToValue, limit);
    }

    /**
     * Calls the listener on the main looper with the current data, and again whenever a write
     * changes the data this query sees.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        InMemoryTree.addListener(this, listener, false);
        return listener;
    }

    /** Calls the listener once, on the main looper, with the data as it is then. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        InMemoryTree.addListener(this, listener, true);
    }

    /** Stops calling the listener; a call already posted does not run. */
    public void removeEventListener(ValueEventListener listener) {
        // The listener is dropped from every query it watches, not only from this one as in
        // Firebase.
        InMemoryTree.removeListener(listener);
    }

    /** Whether the children must be ordered or filtered, rather than read as they are. */
    boolean isFiltered() {
        return orderBy != null || hasEqualTo || limitLast > 0;
    }
}
