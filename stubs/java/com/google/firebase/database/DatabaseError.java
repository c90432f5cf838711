// Stand-in for Firebase Realtime Database (com.google.firebase.database), which this build can't get:
// the error handed to ValueEventListener.onCancelled.
package com.google.firebase.database;

/**
 * A failed read. The in-memory stand-in never produces one by itself; tests may build one to call
 * onCancelled directly.
 */
public class DatabaseError {

    /**
     * Holds a message only; Firebase's DatabaseError also has a code.
     */
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }


}
