/*
 * Gives the chat library's user interface the id, name and photo of the current Firebase user.
 * Every getter reads FirebaseAuth again on each call, so the result follows whoever is signed in
 * now, and the fields hold only the last value read.
 */
package com.prinovex.beautycamera;

import android.net.Uri;

import com.google.firebase.auth.FirebaseAuth;
import com.stfalcon.chatkit.commons.models.IUser;

public class Author implements IUser {
    String uid, name, avatar;
    FirebaseAuth mAuth;

    @Override
    public String getId() {
        // getCurrentUser() is null when nobody is signed in, so this call and getName need a
        // signed-in user.
        mAuth = FirebaseAuth.getInstance();
        uid = mAuth.getCurrentUser().getUid();
        return uid;
    }

    @Override
    public String getName() {
        mAuth = FirebaseAuth.getInstance();
        name = mAuth.getCurrentUser().getDisplayName();
        return name;
    }

    @Override
    public String getAvatar() {
            mAuth = FirebaseAuth.getInstance();
            // null when the signed-in account has no photo URL; throws when nobody is signed in.
            Uri photoUrl = mAuth.getCurrentUser().getPhotoUrl();
            avatar = photoUrl == null ? null : photoUrl.toString();
            return avatar;
    }
}
