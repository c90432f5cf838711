/*
 * Hands out the root of the default Firebase Storage bucket through one lazily created shared
 * instance; callers add child paths such as images/posts/<uid>/<key>.jpg.
 */
package com.prinovex.beautycamera;

import android.content.Context;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

/**
 * The app's storage bucket, for uploaded pictures.
 */
public class DataBase {
    private static DataBase instance;

    static DataBase getInstance(Context context) {
        // Created on first use and then reused for every later call.
        if (instance == null) {
            instance = new DataBase();
        }
        return instance;
    }

    StorageReference getStorageRef(Context context) {
        return FirebaseStorage.getInstance().getReference();
    }
}
