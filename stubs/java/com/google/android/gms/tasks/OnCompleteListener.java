// Stand-in for Google Play services' OnCompleteListener: told when a Task is done.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {

    void onComplete(Task<T> task);
}
