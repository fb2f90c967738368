/** Stand-in for Firebase Storage's StorageReference: a path in the in-memory file store (not the real library). */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** A reference below this one; the path segments are joined with '/'. */
    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        StringBuilder sb = new StringBuilder(path.equals("/") ? "" : path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                sb.append('/').append(segment);
            }
        }
        return new StorageReference(storage, sb.length() == 0 ? "/" : sb.toString());
    }

    public String getPath() {
        return path;
    }

    public Task<StorageMetadata> putBytes(byte[] bytes, StorageMetadata metadata) {
        if (bytes == null) {
            throw new NullPointerException("bytes");
        }
        storage.put(path, bytes, metadata);
        return Tasks.forResult(metadata);
    }

    /** Stores the contents of a file:// Uri; fails when the file cannot be read. */
    public Task<StorageMetadata> putFile(Uri uri, StorageMetadata metadata) {
        if (uri == null) {
            throw new NullPointerException("uri");
        }
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null) {
            return Tasks.forException(new IOException("Cannot read " + uri));
        }
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(new File(uri.getPath()).toPath());
        } catch (IOException | RuntimeException e) {
            return Tasks.forException(new IOException("Cannot read " + uri, e));
        }
        storage.put(path, bytes, metadata);
        return Tasks.forResult(metadata);
    }

    /** Removes the stored file; fails when nothing is stored here. */
    public Task<Void> delete() {
        if (!storage.remove(path)) {
            // This fails with FileNotFoundException. Firebase Storage fails with a
            // StorageException whose code means the object was not found.
            return Tasks.forException(new FileNotFoundException("Object does not exist at " + path));
        }
        return Tasks.forResult(null);
    }

    /** The stored bytes; fails when nothing is stored here or it is larger than the limit. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes = storage.read(path);
        if (bytes == null) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at " + path));
        }
        if (bytes.length > maxDownloadSizeBytes) {
            return Tasks.forException(new IOException("Object at " + path + " is " + bytes.length
                    + " bytes, more than the limit of " + maxDownloadSizeBytes));
        }
        return Tasks.forResult(bytes);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference
                && ((StorageReference) other).storage == storage
                && ((StorageReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "gs://stand-in" + path;
    }
}
