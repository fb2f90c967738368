/** Stand-in for Cloud Firestore's FirebaseFirestore: an in-memory document store (not the real library). */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static volatile boolean loggingEnabled;

    private final Map<String, CollectionStore> collections = new HashMap<>();

    private FirebaseFirestore() {
    }

    /** The one process-wide store. */
    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public CollectionReference collection(String path) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Provided collection path must not be null or empty.");
        }
        // The whole path is one map key with no segment check, unlike Firestore, which rejects a
        // collection path with an even number of segments.
        CollectionStore store;
        synchronized (collections) {
            store = collections.get(path);
            if (store == null) {
                store = new CollectionStore();
                collections.put(path, store);
            }
        }
        return new CollectionReference(this, path, store);
    }
}
