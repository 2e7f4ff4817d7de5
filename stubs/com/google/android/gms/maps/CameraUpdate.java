/* Stand-in for Google Play services: where the camera is to go. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition m_position;

    CameraUpdate(CameraPosition position) {
        m_position = position;
    }
}
