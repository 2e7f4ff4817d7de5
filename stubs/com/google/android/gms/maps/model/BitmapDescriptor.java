/* Stand-in for Google Play services: a marker icon. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int m_resourceId;

    BitmapDescriptor(int resourceId) {
        m_resourceId = resourceId;
    }

    public int getResourceId() {
        return m_resourceId;
    }
}
