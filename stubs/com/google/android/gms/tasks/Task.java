/** Stand-in for Play services' Task: an already-completed task holding a result or an exception (not the real library). */
package com.google.android.gms.tasks;

public class Task<T> {

    private final T result;
    private final Exception exception;

    /** A successful task when {@code exception} is null, otherwise a failed one. */
    protected Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        // Runs the listener at once on the caller's thread; Play services posts it to the main
        // thread.
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The result; throws when the task failed. */
    public T getResult() {
        if (exception != null) {
            throw new IllegalStateException("Task failed", exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
