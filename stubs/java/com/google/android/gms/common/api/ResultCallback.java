package com.google.android.gms.common.api;

import android.support.annotation.NonNull;

/**
 * Stand-in for Google Play services' ResultCallback: receives a PendingResult on the main thread.
 */
public interface ResultCallback<R> {
    void onResult(@NonNull R result);
}
