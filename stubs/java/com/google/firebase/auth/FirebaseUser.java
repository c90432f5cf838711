// Stand-in for Firebase Authentication (com.google.firebase.auth), which this build can't get:
// a signed-in account.
package com.google.firebase.auth;

import android.net.Uri;

/**
 * An account. Users who signed in with email and password have no display name and no photo; a
 * test or another sign-in provider can build a fuller one and pass it to
 * {@link FirebaseAuth#signInWithUser(FirebaseUser)}.
 */
public class FirebaseUser {

    private final String uid;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;

    /**
     * Public here; Firebase's own FirebaseUser is abstract and can't be built.
     */
    public FirebaseUser(String uid, String email, String displayName, Uri photoUrl) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    /** May be null. */
    public String getEmail() {
        return email;
    }

    /** May be null. */
    public String getDisplayName() {
        return displayName;
    }

    /** May be null. */
    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
