/* Stand-in for Google Play services: the map. No renderer runs here: each marker shows as its icon in the map's view, and the camera only keeps where it was sent. */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    private final FrameLayout m_view;
    private final UiSettings m_uiSettings = new UiSettings();
    private OnMarkerClickListener m_markerClickListener;
    private CameraPosition m_cameraPosition;
    private int m_markerCount;

    GoogleMap(FrameLayout view) {
        m_view = view;
    }

    public UiSettings getUiSettings() {
        return m_uiSettings;
    }

    /** The stand-in map draws no location layer. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        m_markerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker("m" + m_markerCount++);
        ImageView icon = new ImageView(m_view.getContext());
        icon.setImageResource(options.getIcon().getResourceId());
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_markerClickListener != null) {
                    // The listener's return value is ignored here, whereas the real map, on false,
                    // also centres on the marker and shows its info window.
                    m_markerClickListener.onMarkerClick(marker);
                }
            }
        });
        m_view.addView(icon);
        return marker;
    }

    public void clear() {
        m_view.removeAllViews();
    }

    public void animateCamera(CameraUpdate update) {
        m_cameraPosition = update.m_position;
    }

    /**
     * This gives null until animateCamera is called, unlike the real map.
     */
    public CameraPosition getCameraPosition() {
        return m_cameraPosition;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
