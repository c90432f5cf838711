// Stand-in for Firebase Storage (com.google.firebase.storage), which this build can't get: files go
// to a folder under java.io.tmpdir and are served as file:// URLs.
package com.google.firebase.storage;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Entry point to storage. The bucket is the folder
 * {@code <java.io.tmpdir>/firebase-storage}; an object at path "a/b.jpg" is the file
 * {@code <java.io.tmpdir>/firebase-storage/a/b.jpg}.
 */
public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    private static final Set<String> uploaded = new HashSet<>();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        // Needs no initialized FirebaseApp; Firebase's getInstance throws without one.
        return INSTANCE;
    }

    /** A reference to the root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** For tests: forgets every upload of this process and deletes the files it wrote. */
    public static void reset() {
        synchronized (uploaded) {
            for (String path : uploaded) {
                new File(rootDir(), path).delete();
            }
            uploaded.clear();
        }
    }

    static File rootDir() {
        return new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
    }

    static void markUploaded(String path) {
        synchronized (uploaded) {
            uploaded.add(path);
        }
    }

    static boolean isUploaded(String path) {
        synchronized (uploaded) {
            return uploaded.contains(path);
        }
    }
}
