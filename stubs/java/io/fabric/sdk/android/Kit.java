package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's Kit (Fabric is not served here): one tool that Fabric.with starts.
 */
public abstract class Kit {

    /**
     * Called once by Fabric.with with the application context.
     */
    protected abstract void onStart(Context context);
}
