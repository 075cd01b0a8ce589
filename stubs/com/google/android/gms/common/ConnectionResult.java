package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (Play services can't be had here); only the
 * member the app calls. The place-search stand-in connects to nothing, so nothing makes one of
 * these; it is the argument type of a failed connection.
 */
public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
