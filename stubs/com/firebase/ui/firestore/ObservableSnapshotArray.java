/** Stand-in for FirebaseUI's ObservableSnapshotArray: an adapter's current document snapshots (not the real library). */
package com.firebase.ui.firestore;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ObservableSnapshotArray<T> extends AbstractList<T> {

    private final Class<T> modelClass;
    private List<DocumentSnapshot> snapshots = new ArrayList<>();

    ObservableSnapshotArray(Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    void setSnapshots(List<DocumentSnapshot> newSnapshots) {
        snapshots = new ArrayList<>(newSnapshots);
    }

    void clearSnapshots() {
        snapshots = new ArrayList<>();
    }

    public DocumentSnapshot getSnapshot(int index) {
        return snapshots.get(index);
    }

    /** The model at {@code index}, read from its snapshot. */
    @Override
    public T get(int index) {
        // Parses the snapshot on every call; FirebaseUI caches parsed models.
        return snapshots.get(index).toObject(modelClass);
    }

    @Override
    public int size() {
        return snapshots.size();
    }
}
