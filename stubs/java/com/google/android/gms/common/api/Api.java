package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for Google Play services' Api: one service a GoogleApiClient connects to. Each one
 * says whether it can run in a given context (what it is built on exists there).
 */
public final class Api {

    /**
     * Tells whether the service can run in the given context.
     */
    public interface Availability {
        boolean isAvailable(Context context);
    }

    private final String name;
    private final Availability availability;

    public Api(String name, Availability availability) {
        this.name = name;
        this.availability = availability;
    }

    boolean isAvailable(Context context) {
        return availability.isAvailable(context);
    }

    @Override
    public String toString() {
        return name;
    }
}
