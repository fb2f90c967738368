/** Stand-in for Cloud Firestore's Query: all documents of one collection in insertion order (not the real library). */
package com.google.firebase.firestore;

public class Query {

    final FirebaseFirestore firestore;
    final String path;
    final CollectionStore store;

    Query(FirebaseFirestore firestore, String path, CollectionStore store) {
        this.firestore = firestore;
        this.path = path;
        this.store = store;
    }

    /** The listener gets the current snapshot at once and again after every change. */
    public ListenerRegistration addSnapshotListener(final EventListener<QuerySnapshot> listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }
        // Wrapped so that registering the same listener twice gives two independent registrations.
        final EventListener<QuerySnapshot> registered = new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                listener.onEvent(value, error);
            }
        };
        // The first snapshot reaches the listener before this method returns, unlike Firestore,
        // which delivers it later.
        store.addListener(registered);
        return new ListenerRegistration() {
            @Override
            public void remove() {
                store.removeListener(registered);
            }
        };
    }
}
