package com.google.android.gms.common;

/**
 * Stand-in for Play services' connection failure, as OnConnectionFailedListener receives it.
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
