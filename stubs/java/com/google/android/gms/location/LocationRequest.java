package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationRequest: how precise and how often fixes are wanted.
 * The defaults are balanced power and one fix an hour.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    private static final long DEFAULT_INTERVAL_MILLIS = 60L * 60L * 1000L;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long intervalMillis = DEFAULT_INTERVAL_MILLIS;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        if (priority != PRIORITY_HIGH_ACCURACY && priority != PRIORITY_BALANCED_POWER_ACCURACY
                && priority != PRIORITY_LOW_POWER && priority != PRIORITY_NO_POWER) {
            throw new IllegalArgumentException("invalid quality: " + priority);
        }
        this.priority = priority;
        return this;
    }

    int getPriority() {
        return priority;
    }

    long getInterval() {
        return intervalMillis;
    }
}
