// Stand-in for Firebase Realtime Database (com.google.firebase.database), which this build can't get:
// a location in the process's in-memory tree, to read and write.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A location in the tree. Writes take effect at once; the returned tasks are already complete.
 */
public class DatabaseReference extends Query {

    /** Digits of push keys, in ASCII order so that keys compare like the numbers they encode. */
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;
    private static long pushCount;

    DatabaseReference(List<String> path) {
        super(Collections.unmodifiableList(path), null, false, null, 0);
    }

    /** The location at a relative path below this one; the path may contain '/'. */
    public DatabaseReference child(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("pathString");
        }
        List<String> childPath = new ArrayList<>(path);
        // Segments are not checked here, while Firebase throws for '.', '#', '$', '[' or ']' in a
        // path.
        childPath.addAll(InMemoryTree.split(pathString));
        return new DatabaseReference(childPath);
    }

    /**
     * A new child location with a unique 20-character key. Keys made later sort after keys made
     * earlier, also within the same millisecond. Nothing is written.
     */
    public DatabaseReference push() {
        return child(nextPushKey());
    }

    /** The last segment of the path, or null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Merges the given values into this location. Each key may be a path below it; a null value
     * removes that child. Other children are left alone.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> converted = new HashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            converted.put(entry.getKey(), InMemoryTree.toStored(entry.getValue()));
        }
        InMemoryTree.update(path, converted);
        return Tasks.forResult(null);
    }

    /** Removes the data at this location and below. */
    public Task<Void> removeValue() {
        Map<String, Object> converted = new HashMap<>();
        converted.put("", null);
        InMemoryTree.update(path, converted);
        return Tasks.forResult(null);
    }

    /**
     * Eight characters of the time in milliseconds, then twelve of a counter, so that keys made
     * later sort after keys made earlier.
     */
    private static synchronized String nextPushKey() {
        long time = Math.max(System.currentTimeMillis(), lastPushTime);
        lastPushTime = time;
        // The last twelve characters count up from zero in each process, where Firebase uses
        // random digits.
        long count = pushCount++;
        char[] key = new char[20];
        for (int i = 19; i >= 8; i--) {
            key[i] = PUSH_CHARS.charAt((int) (count % 64));
            count /= 64;
        }
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        return new String(key);
    }
}
