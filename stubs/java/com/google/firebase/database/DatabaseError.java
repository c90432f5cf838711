// Stand-in for Firebase Realtime Database (com.google.firebase.database), which this build can't get:
// the error handed to ValueEventListener.onCancelled.
package com.google.firebase.database;

/**
 * A failed read. The in-memory stand-in never produces one by itself; tests may build one to call
 * onCancelled directly.
 */
public class DatabaseError {

    private final int code;
    private final String message;

    public DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
