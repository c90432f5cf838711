// Stand-in for Firebase Realtime Database (com.google.firebase.database), which this build can't get:
// one in-memory tree for the process.
package com.google.firebase.database;

import java.util.Collections;

/**
 * Entry point to the database: one in-memory tree, which lives as long as the process.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        // Needs no initialized FirebaseApp; Firebase's getInstance throws without one.
        return INSTANCE;
    }

    /** A reference to the root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    /**
     * For tests: empties the tree and drops every listener, including notifications already
     * posted to the main looper but not yet run. No listener is called for the reset.
     */
    public static void reset() {
        InMemoryTree.reset();
    }
}
