// Stand-in for Firebase Realtime Database (com.google.firebase.database), which this build can't get:
// the callback that receives the data at a location or query.
package com.google.firebase.database;

/**
 * Receives the value of a location. Calls come on the main looper.
 */
public interface ValueEventListener {

    /** Called with the current data: once for a single-value read, and after each change otherwise. */
    void onDataChange(DataSnapshot snapshot);

    /** Called when a read is refused. The in-memory stand-in never refuses. */
    void onCancelled(DatabaseError error);
}
