/* Stand-in for Google Play services: what a marker is made of. The stand-in map shows markers in the order they are added, not by position, and never drags them. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private BitmapDescriptor m_icon;

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        m_icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public BitmapDescriptor getIcon() {
        return m_icon;
    }
}
