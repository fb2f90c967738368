/** Stand-in for FirebaseUI's FirestoreRecyclerAdapter: a RecyclerView adapter that follows a Firestore query (not the real library). */
package com.firebase.ui.firestore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

public abstract class FirestoreRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final Query query;
    private final ObservableSnapshotArray<T> snapshots;
    private ListenerRegistration registration;

    private final EventListener<QuerySnapshot> queryListener = new EventListener<QuerySnapshot>() {
        @Override
        public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
            // Errors are dropped silently here, unlike the real adapter, which passes them to its
            // onError method.
            if (error != null || value == null) {
                return;
            }
            snapshots.setSnapshots(value.getDocuments());
            // Redraws the whole list on each snapshot, where the real adapter notifies each
            // inserted, changed, moved or removed item.
            notifyDataSetChanged();
        }
    };

    public FirestoreRecyclerAdapter(FirestoreRecyclerOptions<T> options) {
        this.query = options.query;
        this.snapshots = new ObservableSnapshotArray<>(options.modelClass);
        final Activity owner = options.owner;
        // Listens from construction until the owner is destroyed, where the real adapter, given a
        // LifecycleOwner, starts on ON_START and stops on ON_STOP.
        if (owner != null) {
            startListening();
            owner.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (activity == owner) {
                        stopListening();
                        owner.unregisterActivityLifecycleCallbacks(this);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }
            });
        }
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    public T getItem(int position) {
        return snapshots.get(position);
    }

    public ObservableSnapshotArray<T> getSnapshots() {
        return snapshots;
    }

    /** Follows the query; the current documents arrive at once. Does nothing when already listening. */
    public void startListening() {
        if (registration == null) {
            registration = query.addSnapshotListener(queryListener);
        }
    }

    /** Stops following the query and empties the list. */
    public void stopListening() {
        if (registration != null) {
            registration.remove();
            registration = null;
            snapshots.clearSnapshots();
            notifyDataSetChanged();
        }
    }
}
