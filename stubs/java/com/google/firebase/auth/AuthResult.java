// Stand-in for Firebase Authentication (com.google.firebase.auth), which this build can't get:
// the result of a successful sign-in.
package com.google.firebase.auth;

/** What a successful sign-in returns. */
public interface AuthResult {

    /** The user now signed in. */
    FirebaseUser getUser();
}
