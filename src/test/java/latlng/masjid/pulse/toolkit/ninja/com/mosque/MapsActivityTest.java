/*
 * Runs MapsActivity on Robolectric against a local places server, so every search the screen
 * starts gets answers from PlacesServer rather than the network. Before any test, startPlaces
 * opens that server and points the places.url system property at it; GetMosques reads the property
 * on each search. Most tests take the same path through Launcher's helpers: startMapsActivity,
 * then giveFix, then awaitToast. awaitToast is needed because the search runs on its own thread
 * and its result reaches the screen only when the main looper runs. clickMenu stands in for the
 * user's menu taps, and text reads labels from the dialogs that are shown.
 */
package latlng.masjid.pulse.toolkit.ninja.com.mosque;

import static android.os.Looper.getMainLooper;
import static latlng.masjid.pulse.toolkit.ninja.com.mosque.Launcher.awaitToast;
import static latlng.masjid.pulse.toolkit.ninja.com.mosque.Launcher.giveFix;
import static latlng.masjid.pulse.toolkit.ninja.com.mosque.Launcher.locationManager;
import static latlng.masjid.pulse.toolkit.ninja.com.mosque.Launcher.map;
import static latlng.masjid.pulse.toolkit.ninja.com.mosque.Launcher.mapView;
import static latlng.masjid.pulse.toolkit.ninja.com.mosque.Launcher.preparePhone;
import static latlng.masjid.pulse.toolkit.ninja.com.mosque.Launcher.progressTitle;
import static latlng.masjid.pulse.toolkit.ninja.com.mosque.Launcher.startMapsActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Process;
import android.provider.Settings;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.shawnlin.numberpicker.NumberPicker;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.security.Permission;
import java.util.List;

import places.PlacesServer;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    /**
     * The toast expected when a search at the default radius finds nothing. The km figure is the
     * radius in metres divided by 1000: 4000 gives 4kms, and 7000 gives 7kms in
     * radiusPickerSavesRadiusAndSearchesAgain.
     */
    private static final String NONE_NEAR = "0 mosques found within approx. 4kms\nPlease try again after increasing the search radius";

    private static HttpServer places;

    @BeforeClass
    public static void startPlaces() throws Exception {
        // Port 0 lets the system pick a free port, and getAddress reads that port back to build
        // the URL below.
        places = PlacesServer.start(0);
        // This must be set before any activity starts a search, or that search would use the
        // default places address.
        System.setProperty("places.url", "http://localhost:" + places.getAddress().getPort() + PlacesServer.PATH);
    }

    @AfterClass
    public static void stopPlaces() {
        places.stop(0);
        // Clearing the property sends later searches in other classes back to GetMosques' default
        // address.
        System.clearProperty("places.url");
    }

    @Test
    public void startShowsMapAndWaitsForFix() {
        MapsActivity activity = startMapsActivity();

        assertNotNull(mapView(activity));
        // No radius has been saved, so the title shows the 4 km default.
        assertEquals("Finding Mosques within approx. 4kms of your location.", progressTitle());
        // Launcher granted location permission and installed Play services, so the test expects
        // exactly one GPS listener while the screen waits for a fix.
        assertEquals(1, shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void withoutPlayServicesOrNetworkShowsAlertInstead() throws Exception {
        preparePhone();
        // With the gms package removed, GoogleApiAvailability answers SERVICE_MISSING for this
        // start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
        Robolectric.buildActivity(MapsActivity.class).setup();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Dialogs are counted from the end of the shown list. The second to last is the
        // availability error dialog and the last is the app's own message dialog.
        assertTrue(text(shown.get(shown.size() - 2), android.R.id.message).contains("Google Play services"));
        assertEquals("Google Play Services not found. Please install Google Play Services and try again.",
                text(shown.get(shown.size() - 1), R.id.message_textView));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means there is no connection. startMapsActivity below adds the gms
        // package back, so only the network is missing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MapsActivity offline = startMapsActivity();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Internet connectivity not found. Please connect to internet and try again.",
                text(alert, R.id.message_textView));
        alert.findViewById(R.id.message_btn_ok).performClick();
        assertFalse(alert.isShowing());
        // Once the OK button is tapped, no location listener should remain registered.
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
        // No interstitial was made, so no ad timer runs to show one.
        Field adTimer = MapsActivity.class.getDeclaredField("m_adTimer");
        // m_adTimer is private, so reflection must make it readable first.
        adTimer.setAccessible(true);
        assertNull(adTimer.get(offline));
    }

    @Test
    public void gpsOffAsksForLocationSettingsAndPauseStopsUpdates() {
        // With GPS off, the SettingsApi check gives RESOLUTION_REQUIRED, and that Status opens the
        // location settings screen for a result.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        preparePhone();
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        MapsActivity activity = controller.get();
        Dialog progress = ShadowDialog.getLatestDialog();

        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // 1000 is the request code that the test later passes back to onActivityResult.
        assertEquals(1000, settings.requestCode);

        // The settings screen never returns here, so the test calls onActivityResult directly to
        // act as a cancelled return.
        activity.onActivityResult(1000, Activity.RESULT_CANCELED, null);
        assertFalse(progress.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Location is required to find mosques near you."));

        controller.pause();
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
        activity.onActivityResult(1000, Activity.RESULT_OK, null);
        // A RESULT_OK return registers one GPS listener again, even though the screen is paused at
        // this point.
        assertEquals(1, shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void locationAllowedAtThePromptFindsMosques() {
        Application application = RuntimeEnvironment.getApplication();
        // Only Play services is installed; no permission is granted yet, so the start finds
        // location not yet allowed.
        shadowOf(application.getPackageManager()).addPackage("com.google.android.gms");
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        shadowOf(getMainLooper()).idle();

        // The prompt pauses the screen; location is allowed, and the screen resumes.
        controller.pause();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE);
        controller.resume();
        giveFix(21.4225, 39.8262);
        assertEquals("2 mosques found within approx. 4kms", awaitToast());
    }

    @Test
    public void deniedFineLocationEndsTheProcess() {
        MapsActivity activity = startMapsActivity();
        SecurityManager previous = System.getSecurityManager();
        // The activity ends the process when the permission is denied, and System.exit would also
        // stop the test JVM. checkExit therefore throws and carries the exit status in its
        // message. The empty checkPermission allows every other check, including the reset in
        // finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // 101 is the request code that the test uses for the location permission prompt.
            activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[]{PackageManager.PERMISSION_DENIED});
            fail("the process went on");
        } catch (SecurityException e) {
            // The SecurityException shows the activity called exit with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals("ACCESS_FINE_LOCATION Denied", ShadowToast.getTextOfLatestToast());
        // The toast and the kill of the app's own process are checked after the exit call threw,
        // so both happened before that call.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void fixFindsMosquesAndRefreshSearchesAgain() {
        MapsActivity activity = startMapsActivity();
        Dialog progress = ShadowDialog.getLatestDialog();

        // A fix on the equator is skipped, so refresh still has no fix to search at.
        giveFix(0, 39.8262);
        // Order 300 is the refresh item.
        clickMenu(activity, 300);
        // The latest dialog is still the first progress dialog, so refresh started no new search.
        assertSame(progress, ShadowDialog.getLatestDialog());

        // Two mosques lie within 4 km of this fix; a restaurant and two farther mosques don't.
        giveFix(21.4225, 39.8262);
        assertEquals("2 mosques found within approx. 4kms", awaitToast());
        assertFalse(progress.isShowing());
        // One child view of the map's view is expected for each marker.
        assertEquals(2, mapView(activity).getChildCount());
        // 21.42755,39.82705 is the midpoint of the fix 21.4225,39.8262 and 21.4326,39.8279, which
        // is the second marker's navigation target in markerTapShowsDetailsWithNavigation.
        assertCamera(map(activity).getCameraPosition(), 21.42755, 39.82705);

        // No mosque within 4 km: the camera goes to the fix itself, at the same zoom.
        giveFix(51.4994, -0.1273);
        // A fresh fix does not search by itself here; the refresh tap starts the search at it.
        clickMenu(activity, 300);
        assertEquals(NONE_NEAR, awaitToast());
        assertEquals(0, mapView(activity).getChildCount());
        assertCamera(map(activity).getCameraPosition(), 51.4994, -0.1273);
    }

    @Test
    public void markerTapShowsDetailsWithNavigation() {
        MapsActivity activity = startMapsActivity();
        giveFix(21.4225, 39.8262);
        awaitToast();

        // Tapping marker view 0 opens the details dialog for that place.
        mapView(activity).getChildAt(0).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Masjid al-Haram", text(details, R.id.mosque_name_textView));
        assertEquals("Al Haram, Makkah", text(details, R.id.mosque_address_textView));
        details.findViewById(R.id.navigation_Link_textView).performClick();
        assertFalse(details.isShowing());
        assertEquals("Google maps not found on your device. Please install Google Maps and try again.",
                ShadowToast.getTextOfLatestToast());
        // Without Google Maps installed, tapping the navigation link closes the dialog, shows a
        // toast and starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.getPackageManager()).addPackage("com.google.android.apps.maps");
        mapView(activity).getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.navigation_Link_textView).performClick();
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        // The navigation intent carries the marker's lat,lng after google.navigation:q= and names
        // the maps package.
        assertEquals("google.navigation:q=21.4326,39.8279", navigation.getDataString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());

        mapView(activity).getChildAt(0).performClick();
        details = ShadowDialog.getLatestDialog();
        details.findViewById(R.id.place_btn_cancel).performClick();
        assertFalse(details.isShowing());
    }

    @Test
    public void radiusPickerSavesRadiusAndSearchesAgain() {
        MapsActivity activity = startMapsActivity();
        giveFix(21.4225, 39.8262);
        awaitToast();

        // Order 100 is the radius picker item.
        clickMenu(activity, 100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.number_picker);
        assertEquals(2, picker.getMinValue());
        assertEquals(20, picker.getMaxValue());
        // The picker covers 2 to 20 km and starts at the current radius of 4.
        assertEquals(4, picker.getValue());
        dialog.findViewById(R.id.radius_btn_cancel).performClick();
        assertFalse(dialog.isShowing());

        clickMenu(activity, 100);
        dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(7);
        dialog.findViewById(R.id.radius_btn_ok).performClick();
        assertFalse(dialog.isShowing());
        // The chosen km value is stored in metres, so 7 becomes 7000, under "radius" in
        // RADIUS_PREF.
        assertEquals(7000, activity.getSharedPreferences("RADIUS_PREF", 0).getInt("radius", 0));
        // Choosing OK starts a new search at the new radius, which finds 4 mosques within 7 km.
        assertEquals("4 mosques found within approx. 7kms", awaitToast());

        startMapsActivity();
        // A newly started screen reads the saved radius, so its title shows 7kms.
        assertEquals("Finding Mosques within approx. 7kms of your location.", progressTitle());
    }

    @Test
    public void storeItemOpensStorePage() {
        MapsActivity activity = startMapsActivity();
        // Order 200 is the store item, and it opens the app's page in the market.
        clickMenu(activity, 200);
        assertEquals("market://details?id=latlng.masjid.pulse.toolkit.ninja.com.mosque",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void searchWithoutAnsweringServerEndsEmpty() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket is closed as the try block ends, which leaves a free port with nothing
            // listening on it, so the connection is refused.
            closedPort = socket.getLocalPort();
        }
        // The server URL is kept so the finally block can restore it for the tests that follow.
        String url = System.getProperty("places.url");
        System.setProperty("places.url", "http://localhost:" + closedPort + PlacesServer.PATH);
        try {
            // GetMosques is used directly here, with no activity, and its search starts at once on
            // its own thread.
            GetMosques search = new GetMosques("21.4225,39.8262", 4000);
            // The loop polls up to 200 times at 100 ms each, 20 s in all, while the result is
            // still null.
            for (int i = 0; i < 200 && search.getResults() == null; i++) {
                Thread.sleep(100);
            }
            // A failed connection gives an empty list, not null.
            assertTrue(search.getResults().isEmpty());
        } finally {
            System.setProperty("places.url", url);
        }
    }

    private static void assertCamera(CameraPosition camera, double latitude, double longitude) {
        // Positions are compared to within 1e-4 degrees.
        assertEquals(latitude, camera.target.latitude, 1e-4);
        assertEquals(longitude, camera.target.longitude, 1e-4);
        // The delta is 0, so the zoom must be exactly 13.
        assertEquals(13, camera.zoom, 0);
    }

    private static void clickMenu(MapsActivity activity, int order) {
        // The PopupMenu only provides an empty Menu for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(activity, mapView(activity)).getMenu();
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // Items are picked by their order value, and each match is passed to
            // onOptionsItemSelected. An order that no item has selects nothing.
            if (menu.getItem(i).getOrder() == order) {
                activity.onOptionsItemSelected(menu.getItem(i));
            }
        }
    }

    private static String text(Dialog dialog, int id) {
        // The view with that id must be a TextView in the dialog.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
