/*
 * Stand-in for Google Play Services' ConnectionResult, which no registry here serves: only the
 * result codes that the app and GooglePlayServicesUtil use.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
