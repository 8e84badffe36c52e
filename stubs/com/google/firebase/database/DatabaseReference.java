/*
 * Stand-in for Firebase Realtime Database's reference to one path (see FirebaseDatabase).
 */
package com.google.firebase.database;

public class DatabaseReference {
    private static long lastPushTime;
    private static int pushCount;

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    // A child under a new key; keys sort in the order they were made.
    public DatabaseReference push() {
        return child(nextPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * A null value throws here, since ConcurrentHashMap refuses nulls; Firebase deletes the path
     * instead.
     */
    public void setValue(Object value) {
        database.values.put(path, value);
    }

    // Millisecond time, then a counter within that millisecond.
    private static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        return String.format("%013d%04d", now, pushCount);
    }
}
