// Stand-in for Google Play services' Task: a finished result that tells listeners on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {

    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    /** Whether the task succeeded. */
    public boolean b() {
        return successful;
    }

    /** Tells the listener, once, on the main thread. */
    public Task<T> a(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
