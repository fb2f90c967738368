/** Stand-in helper for Cloud Firestore: holds one collection's documents and its snapshot listeners (not the real library). */
package com.google.firebase.firestore;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CollectionStore {

    private final LinkedHashMap<String, Map<String, Object>> documents = new LinkedHashMap<>();
    private final List<EventListener<QuerySnapshot>> listeners = new ArrayList<>();

    synchronized boolean contains(String id) {
        return documents.containsKey(id);
    }

    /** Returns a copy of the stored fields, or null when there is no such document. */
    synchronized Map<String, Object> read(String id) {
        Map<String, Object> data = documents.get(id);
        return data == null ? null : new LinkedHashMap<>(data);
    }

    void put(String id, Map<String, Object> data) {
        synchronized (this) {
            documents.put(id, new LinkedHashMap<>(data));
        }
        log("put " + id);
        notifyListeners();
    }

    /** Sets one field; false when the document does not exist. */
    boolean update(String id, String field, Object value) {
        synchronized (this) {
            Map<String, Object> data = documents.get(id);
            if (data == null) {
                return false;
            }
            Map<String, Object> copy = new LinkedHashMap<>(data);
            copy.put(field, value);
            documents.put(id, copy);
        }
        log("update " + id + "." + field);
        notifyListeners();
        return true;
    }

    void remove(String id) {
        boolean removed;
        synchronized (this) {
            removed = documents.remove(id) != null;
        }
        if (removed) {
            log("delete " + id);
            notifyListeners();
        }
    }

    synchronized QuerySnapshot snapshot() {
        List<DocumentSnapshot> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            list.add(new DocumentSnapshot(entry.getKey(), new LinkedHashMap<>(entry.getValue())));
        }
        return new QuerySnapshot(list);
    }

    void addListener(EventListener<QuerySnapshot> listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        listener.onEvent(snapshot(), null);
    }

    synchronized void removeListener(EventListener<QuerySnapshot> listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        List<EventListener<QuerySnapshot>> current;
        synchronized (this) {
            current = new ArrayList<>(listeners);
        }
        for (EventListener<QuerySnapshot> listener : current) {
            boolean stillRegistered;
            synchronized (this) {
                stillRegistered = listeners.contains(listener);
            }
            if (stillRegistered) {
                // Listeners run at once on the thread that made the change and always get a null
                // error, unlike Firestore, which by default delivers snapshot events on the main
                // thread.
                listener.onEvent(snapshot(), null);
            }
        }
    }

    private static void log(String message) {
        if (FirebaseFirestore.isLoggingEnabled()) {
            Log.d("Firestore", message);
        }
    }
}
