// Stand-in for Firebase Realtime Database (com.google.firebase.database), which this build can't get:
// the process-wide tree behind every reference, and the listeners that watch it.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Holds the data as nested HashMaps of String, Boolean, Long and Double leaves. A node without
 * children does not exist: empty maps are pruned after every write. All access goes through LOCK,
 * so writes may come from any thread; listeners are called on the main looper.
 */
final class InMemoryTree {

    private static final Object LOCK = new Object();
    /** null when the database is empty, otherwise a Map (or, if the root was set to one, a leaf). */
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();

    /** One listener on one query. */
    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean single;
        boolean active = true;
        /** A delivery is posted and has not run yet; writes meanwhile need no second one. */
        boolean pending;
        boolean delivered;
        Object lastValue;

        Registration(Query query, ValueEventListener listener, boolean single) {
            this.query = query;
            this.listener = listener;
            this.single = single;
        }
    }

    private InMemoryTree() {
    }

    // ---- paths -------------------------------------------------------------------------------

    /** Splits "a/b//c/" into [a, b, c]. */
    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    // ---- writes ------------------------------------------------------------------------------

    /**
     * Sets each (relative path, already converted value) pair below base, then schedules the value
     * listeners whose location is at, above or below base.
     */
    static void update(List<String> base, Map<String, Object> values) {
        synchronized (LOCK) {
            // Keys are not checked for overlap, unlike Firebase, which throws when one key of an
            // update is an ancestor of another; here HashMap order decides which write wins.
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                List<String> target = new ArrayList<>(base);
                target.addAll(split(entry.getKey()));
                root = setAt(root, target, 0, entry.getValue());
            }
            for (Registration registration : registrations) {
                List<String> watched = registration.query.path;
                if (!registration.single
                        && (isPrefix(watched, base) || isPrefix(base, watched))) {
                    schedule(registration);
                }
            }
        }
    }

    /** Returns node with value put at path[index..]; null when the result has nothing in it. */
    @SuppressWarnings("unchecked")
    private static Object setAt(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map
                ? (Map<String, Object>) node : new HashMap<String, Object>();
        String key = path.get(index);
        Object child = setAt(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Object getAt(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    // ---- values ------------------------------------------------------------------------------

    /**
     * Converts a value to its stored form: maps become HashMaps, whole numbers Long, other numbers
     * Double, and any other object the map of its instance fields. Null entries and empty maps
     * disappear; the result is null if nothing is left.
     */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        Map<String, Object> result = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putStored(result, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            for (Class<?> type = value.getClass(); type != null && type != Object.class;
                    type = type.getSuperclass()) {
                // Every instance field is read, private ones too, and getters are ignored, unlike
                // Firebase, which maps public fields and public getters.
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isSynthetic() || field.isAnnotationPresent(Exclude.class)
                            || result.containsKey(field.getName())) {
                        continue;
                    }
                    Object fieldValue;
                    try {
                        field.setAccessible(true);
                        fieldValue = field.get(value);
                    } catch (RuntimeException | IllegalAccessException e) {
                        continue;
                    }
                    putStored(result, field.getName(), fieldValue);
                }
            }
        }
        return result.isEmpty() ? null : result;
    }

    private static void putStored(Map<String, Object> into, String key, Object value) {
        Object stored = toStored(value);
        if (stored != null) {
            into.put(key, stored);
        }
    }

    /** Copies nested maps into new HashMaps; leaves are immutable and shared. */
    static Object deepCopy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put((String) entry.getKey(), deepCopy(entry.getValue()));
        }
        return copy;
    }

    // ---- reads -------------------------------------------------------------------------------

    /** Reads what the query sees now, as a snapshot holding its own copy. */
    static DataSnapshot snapshot(Query query) {
        synchronized (LOCK) {
            List<String> path = query.path;
            String key = path.isEmpty() ? null : path.get(path.size() - 1);
            Object node = getAt(path);
            if (!query.isFiltered()) {
                return new DataSnapshot(key, deepCopy(node));
            }

            List<Map.Entry<String, Object>> children = new ArrayList<>();
            if (node instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) node;
                children.addAll(map.entrySet());
            }
            final List<String> orderPath = query.orderBy == null ? null : split(query.orderBy);
            Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    if (orderPath != null) {
                        int byValue = compareValues(valueAt(a.getValue(), orderPath),
                                valueAt(b.getValue(), orderPath));
                        if (byValue != 0) {
                            return byValue;
                        }
                    }
                    // Ties go by plain string order of keys, unlike Firebase, which puts keys that
                    // parse as 32-bit integers first, in numeric order.
                    return a.getKey().compareTo(b.getKey());
                }
            });
            if (query.hasEqualTo) {
                for (Iterator<Map.Entry<String, Object>> it = children.iterator(); it.hasNext(); ) {
                    Map.Entry<String, Object> child = it.next();
                    Object compared = orderPath == null
                            ? child.getKey() : valueAt(child.getValue(), orderPath);
                    if (!Objects.equals(compared, query.equalToValue)) {
                        it.remove();
                    }
                }
            }
            if (query.limitLast > 0 && children.size() > query.limitLast) {
                children = children.subList(children.size() - query.limitLast, children.size());
            }

            HashMap<String, Object> value = new HashMap<>();
            for (Map.Entry<String, Object> child : children) {
                value.put(child.getKey(), deepCopy(child.getValue()));
            }
            return new DataSnapshot(key, value.isEmpty() ? null : value);
        }
    }

    private static Object valueAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Absent, false, true, numbers, strings, then nodes with children. */
    private static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return rankA < rankB ? -1 : 1;
        }
        if (rankA == 3) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (rankA == 4) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        return 5;
    }

    // ---- listeners ---------------------------------------------------------------------------

    static void addListener(Query query, ValueEventListener listener, boolean single) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }
        synchronized (LOCK) {
            Registration registration = new Registration(query, listener, single);
            registrations.add(registration);
            schedule(registration);
        }
    }

    static void removeListener(ValueEventListener listener) {
        synchronized (LOCK) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration registration = it.next();
                if (registration.listener == listener) {
                    registration.active = false;
                    it.remove();
                }
            }
        }
    }

    static void reset() {
        synchronized (LOCK) {
            root = null;
            for (Registration registration : registrations) {
                registration.active = false;
            }
            registrations.clear();
        }
    }

    /** Posts a delivery to the main looper unless one is already waiting. Holds LOCK. */
    private static void schedule(final Registration registration) {
        if (registration.pending) {
            return;
        }
        registration.pending = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(registration);
            }
        });
    }

    /**
     * Reads the data as it is now and calls the listener. A value listener is skipped when the
     * data equals what it was last given, as the real database only reports changes.
     */
    private static void deliver(Registration registration) {
        DataSnapshot snapshot;
        synchronized (LOCK) {
            registration.pending = false;
            if (!registration.active) {
                return;
            }
            snapshot = snapshot(registration.query);
            if (registration.single) {
                registration.active = false;
                registrations.remove(registration);
            } else {
                if (registration.delivered
                        && Objects.equals(registration.lastValue, snapshot.rawValue())) {
                    return;
                }
                registration.delivered = true;
                registration.lastValue = snapshot.rawValue();
            }
        }
        registration.listener.onDataChange(snapshot);
    }
}
