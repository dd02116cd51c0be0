package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' GooglePlayServicesRepairableException: a problem the user
 * could repair. The stand-in has nothing to update or enable, so it never throws it; callers
 * catch it because the builders declare it.
 */
public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
