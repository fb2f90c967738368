/** Stand-in for Cloud Firestore's DocumentReference: one document of an in-memory collection (not the real library). */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {

    private final String id;
    private final CollectionStore store;

    DocumentReference(String id, CollectionStore store) {
        this.id = id;
        this.store = store;
    }

    public String getId() {
        return id;
    }

    /** Sets one field; fails when the document does not exist. */
    public Task<Void> update(String field, Object value) {
        if (field == null || field.isEmpty()) {
            throw new IllegalArgumentException("Field name must not be null or empty.");
        }
        // A dotted name stays one flat key here. Firestore reads "a.b" as a nested field path.
        if (!store.update(id, field, value)) {
            return Tasks.forException(new FirebaseFirestoreException(
                    "No document to update: " + id));
        }
        return Tasks.forResult(null);
    }

    /** Removes the document; succeeds also when it does not exist. */
    public Task<Void> delete() {
        store.remove(id);
        return Tasks.forResult(null);
    }
}
