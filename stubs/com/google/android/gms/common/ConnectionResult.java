/* Stand-in for Google Play services: the outcome of a connection or availability check. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    /** Connecting never fails here, so no result carries a message. */
    public String getErrorMessage() {
        return null;
    }
}
