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
import java.util.Random;

/**
 * A location in the tree. Writes take effect at once; the returned tasks are already complete.
 */
public class DatabaseReference extends Query {

    /** Digits of push keys, in ASCII order so that keys compare like the numbers they encode. */
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPushTime;
    private static final int[] lastPushSuffix = new int[12];

    DatabaseReference(List<String> path) {
        super(Collections.unmodifiableList(path), null, false, null, 0);
    }

    /** The location at a relative path below this one; the path may contain '/'. */
    public DatabaseReference child(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("pathString");
        }
        List<String> childPath = new ArrayList<>(path);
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

    /** Replaces the data at this location; null removes it. */
    public Task<Void> setValue(Object value) {
        Map<String, Object> converted = new HashMap<>();
        converted.put("", InMemoryTree.toStored(value));
        InMemoryTree.update(path, converted);
        return Tasks.forResult(null);
    }

    /** Removes the data at this location and below. */
    public Task<Void> removeValue() {
        return setValue(null);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("memory://");
        for (String segment : path) {
            builder.append('/').append(segment);
        }
        return builder.toString();
    }

    /**
     * Eight characters of the time in milliseconds, then twelve of a random number that is counted
     * up instead when the time has not moved on since the last key.
     */
    private static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now <= lastPushTime) {
            now = lastPushTime;
            if (!incrementSuffix()) {
                now++;
                randomizeSuffix();
            }
        } else {
            randomizeSuffix();
        }
        lastPushTime = now;

        char[] key = new char[20];
        long time = now;
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        for (int i = 0; i < 12; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastPushSuffix[i]);
        }
        return new String(key);
    }

    private static void randomizeSuffix() {
        for (int i = 0; i < lastPushSuffix.length; i++) {
            lastPushSuffix[i] = RANDOM.nextInt(64);
        }
    }

    /** Adds one to the suffix; false when it wrapped around to all zeros. */
    private static boolean incrementSuffix() {
        for (int i = lastPushSuffix.length - 1; i >= 0; i--) {
            if (lastPushSuffix[i] < 63) {
                lastPushSuffix[i]++;
                return true;
            }
            lastPushSuffix[i] = 0;
        }
        return false;
    }
}
