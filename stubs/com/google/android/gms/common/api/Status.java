package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' status: 0 on success, else the failure code.
 */
public class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
