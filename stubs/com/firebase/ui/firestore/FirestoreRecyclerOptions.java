/** Stand-in for FirebaseUI's FirestoreRecyclerOptions: the query, model class and owning activity of an adapter (not the real library). */
package com.firebase.ui.firestore;

import android.app.Activity;

import com.google.firebase.firestore.Query;

public final class FirestoreRecyclerOptions<T> {

    final Query query;
    final Class<T> modelClass;
    final Activity owner;

    private FirestoreRecyclerOptions(Query query, Class<T> modelClass, Activity owner) {
        this.query = query;
        this.modelClass = modelClass;
        this.owner = owner;
    }

    public static final class Builder<T> {

        private Query query;
        private Class<T> modelClass;
        private Activity owner;

        public Builder<T> setQuery(Query query, Class<T> modelClass) {
            this.query = query;
            this.modelClass = modelClass;
            return this;
        }

        /** With an owner the adapter listens from its construction until the owner is destroyed. */
        public Builder<T> setLifecycleOwner(Activity owner) {
            this.owner = owner;
            return this;
        }

        public FirestoreRecyclerOptions<T> build() {
            if (query == null || modelClass == null) {
                throw new IllegalStateException("setQuery must be called before build().");
            }
            return new FirestoreRecyclerOptions<>(query, modelClass, owner);
        }
    }
}
