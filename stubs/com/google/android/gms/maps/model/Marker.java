/* Stand-in for Google Play services: a marker on the map. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final String m_id;

    public Marker(String id) {
        m_id = id;
    }

    public String getId() {
        return m_id;
    }
}
