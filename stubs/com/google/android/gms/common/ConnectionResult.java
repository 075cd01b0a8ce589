package com.google.android.gms.common;
public class ConnectionResult { public int getErrorCode() { return 0; } }
