/* Stand-in for Google Play services: the outcome of a location settings check. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public class LocationSettingsResult {
    private final Status m_status;

    public LocationSettingsResult(Status status) {
        m_status = status;
    }

    public Status getStatus() {
        return m_status;
    }
}
