// Stand-in for Firebase Storage (com.google.firebase.storage), which this build can't get: a path
// in the bucket, backed by a file under java.io.tmpdir/firebase-storage.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A location in the bucket. Uploads are written to disk before putBytes returns.
 */
public class StorageReference {

    /** Segments joined by '/', without leading or trailing '/'; "" for the root. */
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** A location below this one; the path may contain '/'. "." and ".." segments are dropped. */
    public StorageReference child(String pathString) {
        StringBuilder builder = new StringBuilder(path);
        // An empty path returns this same location here; Firebase throws IllegalArgumentException
        // for an empty one.
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('/');
            }
            builder.append(segment);
        }
        return new StorageReference(builder.toString());
    }

    /**
     * Stores the bytes at this location. The returned task is already complete: successful once
     * the file is written, failed if it could not be.
     */
    public UploadTask putBytes(byte[] bytes) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        File file = file();
        try {
            if (path.isEmpty()) {
                throw new IOException("Cannot upload to the root of the bucket.");
            }
            File parent = file.getParentFile();
            if (!parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create folder " + parent);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            FirebaseStorage.markUploaded(path);
            source.setResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            source.setException(e);
        }
        // The task is already complete on return, unlike Firebase, where the upload runs in the
        // background.
        return new UploadTask(source.getTask());
    }

    /**
     * The file:// Uri of the uploaded file, for example
     * "file:///tmp/firebase-storage/images/posts/uid/thumbs/profile.jpg". Fails with
     * "Object does not exist at location." when nothing was uploaded here in this process.
     */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (FirebaseStorage.isUploaded(path) && file.isFile()) {
            return Tasks.forResult(Uri.fromFile(file));
        }
        return Tasks.forException(new Exception("Object does not exist at location."));
    }

    File file() {
        return new File(FirebaseStorage.rootDir(), path);
    }
}
