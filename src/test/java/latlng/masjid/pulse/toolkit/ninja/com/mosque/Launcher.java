package latlng.masjid.pulse.toolkit.ninja.com.mosque;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the phone's part for MapsActivity on Robolectric, gives it the fix of the
 * system property fix ("lat,lng") and prints what the screen shows. It is not a test; the README
 * says how to run it. The tests use its phone too.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        String[] fix = System.getProperty("fix", "21.4225,39.8262").split(",");
        MapsActivity activity = startMapsActivity();
        System.out.println("Progress: " + progressTitle());
        giveFix(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]));
        System.out.println("Toast: " + awaitToast());
        System.out.println("Markers: " + mapView(activity).getChildCount());
        CameraPosition camera = map(activity).getCameraPosition();
        System.out.println("Camera: " + camera.target.latitude + "," + camera.target.longitude + " zoom " + camera.zoom);
    }

    /** A phone with Play services installed and location permitted starts the launcher activity. */
    static MapsActivity startMapsActivity() {
        preparePhone();
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    static void preparePhone() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).addPackage("com.google.android.gms");
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Fixes come at the interval that MapsActivity asks for. */
    static void giveFix(double latitude, double longitude) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the next toast shows, for at most 20 s. */
    static String awaitToast() {
        int shown = ShadowToast.shownToastCount();
        long end = System.currentTimeMillis() + 20000;
        while (ShadowToast.shownToastCount() == shown && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    static String progressTitle() {
        return String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    }

    static SupportMapFragment mapFragment(MapsActivity activity) {
        return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    /** The map's view, which holds one view a marker. */
    static ViewGroup mapView(MapsActivity activity) {
        return (ViewGroup) mapFragment(activity).getView();
    }

    static GoogleMap map(MapsActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        mapFragment(activity).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        shadowOf(getMainLooper()).idle();
        return map[0];
    }
}
