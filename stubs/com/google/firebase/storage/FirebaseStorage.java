/** Stand-in for Firebase Storage's FirebaseStorage: an in-memory file store keyed by path (not the real library). */
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, StorageMetadata> metadata = new HashMap<>();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root reference, path "/". */
    public StorageReference getReference() {
        return new StorageReference(this, "/");
    }

    synchronized void put(String path, byte[] bytes, StorageMetadata meta) {
        files.put(path, bytes.clone());
        metadata.put(path, meta);
    }

    /** A copy of the stored bytes, or null when nothing is stored at {@code path}. */
    synchronized byte[] read(String path) {
        byte[] bytes = files.get(path);
        return bytes == null ? null : bytes.clone();
    }

    synchronized boolean remove(String path) {
        metadata.remove(path);
        return files.remove(path) != null;
    }
}
