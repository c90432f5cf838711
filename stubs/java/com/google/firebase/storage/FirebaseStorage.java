// Stand-in for Firebase Storage (com.google.firebase.storage), which this build can't get: files go
// to a folder under java.io.tmpdir and are served as file:// URLs.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Entry point to storage. Every instance, whatever the bucket, uses the folder
 * {@code <java.io.tmpdir>/firebase-storage}; an object at path "a/b.jpg" is the file
 * {@code <java.io.tmpdir>/firebase-storage/a/b.jpg}.
 */
public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    private static final Set<String> uploaded = new HashSet<>();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The bucket is ignored: there is only one folder. */
    public static FirebaseStorage getInstance(String bucketUrl) {
        return INSTANCE;
    }

    /** A reference to the root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference("");
    }

    /**
     * A reference from a "gs://bucket/path" URL, a Firebase download URL
     * ("https://.../o/encoded%2Fpath?..."), or a file:// URL this stand-in handed out.
     */
    public StorageReference getReferenceFromUrl(String url) {
        String rootUrl = Uri.fromFile(rootDir()).toString() + "/";
        if (url.startsWith("gs://")) {
            int slash = url.indexOf('/', "gs://".length());
            return getReference().child(slash < 0 ? "" : url.substring(slash + 1));
        }
        if (url.startsWith(rootUrl)) {
            return getReference().child(Uri.decode(url.substring(rootUrl.length())));
        }
        int objects = url.indexOf("/o/");
        if ((url.startsWith("https://") || url.startsWith("http://")) && objects >= 0) {
            String encoded = url.substring(objects + "/o/".length());
            int query = encoded.indexOf('?');
            if (query >= 0) {
                encoded = encoded.substring(0, query);
            }
            return getReference().child(Uri.decode(encoded));
        }
        throw new IllegalArgumentException("Not a storage URL: " + url);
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
