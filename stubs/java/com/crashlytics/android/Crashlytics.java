package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics (crash reporting; not served here). It reports nothing: no report
 * leaves the machine, and crashes go on to the handlers already in place (Bugsnag's, the
 * system's).
 */
public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    @Override
    protected void onStart(Context context) {
        Log.i(TAG, "Crash reporting stand-in started for " + context.getPackageName() + "; nothing is sent");
    }
}
