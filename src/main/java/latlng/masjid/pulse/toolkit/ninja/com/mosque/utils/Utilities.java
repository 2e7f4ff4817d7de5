/*
 * Places orange pins on a Google Map for place results and moves the camera to frame a set of
 * locations. addMarkers builds one marker per result through addMarker and returns a map from
 * marker id to result; zoomIntoMedianLocation picks a centre point, derives a zoom level from a
 * radius, and animates the camera there.
 */
package latlng.masjid.pulse.toolkit.ninja.com.mosque.utils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import latlng.masjid.pulse.toolkit.ninja.com.mosque.R;
import latlng.masjid.pulse.toolkit.ninja.com.mosque.json.Results;

public class Utilities {
    public static Map<String, Results> addMarkers(GoogleMap googleMap, List<Results> resultsList) {
        // Keyed by marker id so a caller can find the result behind a marker; capacity is set to
        // the result count.
        Map<String, Results> markersMap = new HashMap<>(resultsList.size());
        for (Results result : resultsList) {
            double latitude = result.getGeometry().location().get("lat");
            double longitude = result.getGeometry().location().get("lng");
            Marker marker = addMarker(googleMap, new LatLng(latitude, longitude));
            markersMap.put(marker.getId(), result);
        }
        return markersMap;
    }

    public static Marker addMarker(GoogleMap googleMap, LatLng location) {
        MarkerOptions options = new MarkerOptions()
                .position(location)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.orange_pin))
                .draggable(false);
        return googleMap.addMarker(options);
    }

    /**
     * With one location the camera goes to it, with several to their centre; either way
     * determineZoomLevel turns the radius in metres into the zoom level.
     */
    public static void zoomIntoMedianLocation(GoogleMap googleMap, List<LatLng> locationsList, float radius) {
        LatLng medianLatLng;
        double medianLatitude, medianLongitude;
        double X = 0, Y = 0, Z = 0;
        int size = locationsList.size();
        if (size == 1) {
            medianLatitude = locationsList.get(0).latitude;
            medianLongitude = locationsList.get(0).longitude;
            medianLatLng = new LatLng(medianLatitude, medianLongitude);
            animateCamera(googleMap, medianLatLng, determineZoomLevel(radius));
        } else {

            // Each point becomes a unit vector on a sphere and the vectors are averaged, which
            // copes with longitudes on either side of the antimeridian; for example (0,0) and
            // (0,90) give vectors (1,0,0) and (0,1,0), averaging to latitude 0 and longitude 45.
            for (LatLng location : locationsList) {
                double lat = location.latitude * Math.PI / 180;
                double lon = location.longitude * Math.PI / 180;
                X += Math.cos(lat) * Math.cos(lon);
                Y += Math.cos(lat) * Math.sin(lon);
                Z += Math.sin(lat);
            }

            // An empty list reaches this branch too, and dividing the zero sums by zero gives NaN
            // coordinates.
            X = X / size;
            Y = Y / size;
            Z = Z / size;

            double centralLongitude = Math.atan2(Y, X);
            double centralSquareRoot = Math.sqrt(X * X + Y * Y);
            double centralLatitude = Math.atan2(Z, centralSquareRoot);

            medianLatitude = centralLatitude * 180 / Math.PI;
            medianLongitude = centralLongitude * 180 / Math.PI;
            medianLatLng = new LatLng(medianLatitude, medianLongitude);
            animateCamera(googleMap, medianLatLng, determineZoomLevel(radius));
        }
    }

    /**
     * Zoom is 16 at a 500 m radius and drops by one each time the radius doubles: 2000 m gives 16
     * - log2(4) = 14, and 750 m gives 15.41, truncated to 15.
     */
    private static int determineZoomLevel(float radius) {
        float scale = radius / 500.0F;
        return (int) (16 - Math.log(scale) / Math.log(2));
    }

    private static void animateCamera(GoogleMap googleMap, LatLng location, float zoomLevel) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, zoomLevel));
    }
}
