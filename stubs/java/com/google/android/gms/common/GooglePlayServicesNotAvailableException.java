package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException: thrown when a
 * screen of the stand-in is not available in this app (not declared in its manifest).
 */
public class GooglePlayServicesNotAvailableException extends Exception {

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services stand-in not available, error " + errorCode);
        this.errorCode = errorCode;
    }
}
