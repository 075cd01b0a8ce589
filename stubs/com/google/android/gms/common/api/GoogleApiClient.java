package com.google.android.gms.common.api;
import com.google.android.gms.common.ConnectionResult;
public class GoogleApiClient { public interface OnConnectionFailedListener { void onConnectionFailed(ConnectionResult result); } }
