package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Status (Play services can't be had here). The place-search
 * stand-in hands one to onError; the app only logs it, so it reads as its code and message.
 */
public class Status {
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
