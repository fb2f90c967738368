/** Stand-in for Firebase Authentication's FirebaseAuth: remembers one signed-in user and tells listeners about changes (not the real library). */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, String> accountIds = new ConcurrentHashMap<>();
    /**
     * Kept only in memory, so a restart signs the user out, unlike Firebase Authentication, which
     * keeps the user across restarts.
     */
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null when signed out. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Registers the listener; it is called once on the main thread soon after, then on every change. */
    public void addAuthStateListener(final AuthStateListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /** Used by the stand-in sign-in screen: makes a user with these details the current user. */
    public void signIn(String displayName, String email) {
        String uid = accountIds.computeIfAbsent(email, key -> UUID.randomUUID().toString());
        currentUser = new FirebaseUser(uid, displayName, email);
        notifyListeners();
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            post(listener);
        }
    }

    /** Calls the listener on the main thread. */
    private void post(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}
