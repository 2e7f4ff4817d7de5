/*
 * Shows nearby mosques on a map and lets the user open turn-by-turn navigation to one of them.
 * After the network and Play Services checks pass, onCreate loads ads, requests the map, reads the
 * saved radius and connects a location client. Once connected, a worker thread polls until a
 * location fix arrives. It then starts a GetMosques search for "lat,lng" and the radius, and polls
 * until results are non-null. A message to the main-thread handler then redraws markers and zoom.
 * The fields m_location, m_getMosques, m_radius and m_markerMap are shared between these threads,
 * the menu actions and the marker clicks.
 */
package latlng.masjid.pulse.toolkit.ninja.com.mosque;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import latlng.masjid.pulse.toolkit.ninja.com.mosque.json.Results;
import latlng.masjid.pulse.toolkit.ninja.com.mosque.utils.PermissionHandler;
import latlng.masjid.pulse.toolkit.ninja.com.mosque.utils.Utilities;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Passed to startResolutionForResult when location settings need changing; onActivityResult
     * matches on it to tell that answer apart.
     */
    private static final int GPS_REQUEST_CODE = 1000;

    /**
     * Name of the private SharedPreferences file; the radius is stored in it under the key
     * "radius".
     */
    private static final String RADIUS_PREF = "RADIUS_PREF";
    /**
     * Desired fix interval of 10 s; FASTEST_INTERVAL caps delivery at one fix per 5 s even when
     * other apps request faster.
     */
    private static final long INTERVAL = 10 * 1000;
    private static final long FASTEST_INTERVAL = 5000;

    private GoogleMap   m_googleMap;
    private LocationRequest m_locationRequest;
    private GoogleApiClient m_googleApiClient;
    private ProgressDialog  m_progressDialog;
    /**
     * The latest search; its getResults() stays null until the search finishes, which is what the
     * polling loops wait on.
     */
    private GetMosques      m_getMosques;
    private InterstitialAd  mInterstitialAd;

    /**
     * Marker id to search result, rebuilt by Utilities.addMarkers on each redraw and read by the
     * marker click listener.
     */
    private Map<String, Results> m_markerMap;
    /**
     * Volatile because onLocationChanged writes it while worker threads spin on it, so each read
     * sees the newest fix.
     */
    private volatile Location m_location;
    private Timer m_adTimer;
    /**
     * The activity itself, for anonymous listeners and runnables that need a Context.
     */
    private MapsActivity m_this;

    /**
     * Search radius in metres; text shows it with integer division by 1000, so 4000 prints as 4
     * and 2500 would print as 2.
     */
    private int m_radius;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views; the message content is never read.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            m_progressDialog.dismiss();
            // Old markers and the id map are cleared first so a refresh does not leave pins from
            // the previous search or stale ids.
            m_googleMap.clear();

            if(m_markerMap != null) {
                m_markerMap.clear();
            }

            List<Results> results = m_getMosques.getResults();
            String toastMessage = results.size() + " mosques found within approx. " + m_radius / 1000 + "kms";

            if(results.isEmpty()) {
                toastMessage = results.size() + " mosques found within approx. " + m_radius / 1000
                        + "kms\nPlease try again after increasing the search radius";
            }

            Toast.makeText(m_this, toastMessage, Toast.LENGTH_LONG).show();
            List<LatLng> locations = new ArrayList<>(results.size());

            for(Results result : results) {

                // Each result's geometry location is a map keyed "lat" and "lng"; the values are
                // unboxed into doubles here.
                double lat = result.getGeometry().location().get("lat");
                double lng = result.getGeometry().location().get("lng");

                locations.add(new LatLng(lat,lng));
            }

            // Only non-empty results get markers; with none, the camera is centred on the device
            // fix so the map still zooms to the searched area.
            if(!locations.isEmpty()) {
                m_markerMap = Utilities.addMarkers(m_googleMap, results);
                Utilities.zoomIntoMedianLocation(m_googleMap, locations, m_radius);
            }
            else {
                locations.add(new LatLng(m_location.getLatitude(), m_location.getLongitude()));
                Utilities.zoomIntoMedianLocation(m_googleMap, locations, m_radius);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        m_this = this;
        updateHeaderColor();

        // Checked in order; if either check fails, no map callback, location client or ads are set
        // up and only the alert shows.
        if(!isNetworkAvailable()) {
            showConnectivityAlert("Internet connectivity not found. Please connect to internet and try again.");
        }
        else if(!isGooglePlayServicesAvailable()) {
            showConnectivityAlert("Google Play Services not found. Please install Google Play Services and try again.");
        }
        else {
            setupAds();
            // Obtain the SupportMapFragment and get notified when the map is ready to be used.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // onMapReady arrives later and sets m_googleMap, which the handler and marker listener
            // rely on.
            mapFragment.getMapAsync(this);
            // Read before initGoogleApiClient because the progress dialog title there prints the
            // radius.
            m_radius = getValueFromPreference();
            initGoogleApiClient();
        }
    }

    /**
     * Tints the action bar and, on API 21 and up, the status bar with the accent colour; the
     * window flags let the status bar take that colour.
     */
    private void updateHeaderColor() {
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.colorAccent));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(colorDrawable);
        }

        Window window = getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(colorDrawable.getColor());
        }
    }

    /**
     * Replaces any earlier search; the location is sent as "lat,lng", e.g. "24.5,39.6", with the
     * radius in metres.
     */
    private void getMosques(final Location location) {
        m_getMosques = new GetMosques(location.getLatitude() + "," + location.getLongitude(), m_radius);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        m_googleMap = googleMap;
        applyMapSettings();
    }

    /**
     * Sets map gestures and controls, enables the my-location layer and installs the marker click
     * handler.
     */
    private void applyMapSettings(){

        m_googleMap.getUiSettings().setZoomControlsEnabled(true);
        m_googleMap.getUiSettings().setMapToolbarEnabled(false);
        m_googleMap.getUiSettings().setZoomGesturesEnabled(true);
        m_googleMap.getUiSettings().setCompassEnabled(true);

        try {
            // Throws SecurityException without location permission; it is caught so the remaining
            // settings and the click listener still apply.
            m_googleMap.setMyLocationEnabled(true);
        }
        catch (SecurityException e) {

        }

        m_googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // Looks up the result by marker id; returning true at the end consumes the click
                // so the map's default info window and camera move are skipped.
                Results results = m_markerMap.get(marker.getId());
                AlertDialog.Builder builder = new AlertDialog.Builder(m_this);

                // setView(int) exists only from API 21; older versions inflate the layout by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setView(R.layout.mosque_details);

                } else {
                    View view = getLayoutInflater().inflate(R.layout.mosque_details, null);
                    builder.setView(view);
                }

                final Dialog dialog = builder.create();
                // The dialog builds its content when shown, so the views below are looked up only
                // after show().
                dialog.show();

                TextView name = (TextView) dialog.findViewById(R.id.mosque_name_textView);
                name.setText(results.getName());

                TextView address = (TextView) dialog.findViewById(R.id.mosque_address_textView);
                address.setText(results.getVicinity());

                final double lat = results.getGeometry().location().get("lat");
                final double lng = results.getGeometry().location().get("lng");

                TextView navigationLink = (TextView) dialog.findViewById(R.id.navigation_Link_textView);

                navigationLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(isGoogleMapsInstalled()) {
                            dialog.dismiss();
                            Toast.makeText(m_this, "Starting Navigation", Toast.LENGTH_SHORT).show();
                            // The google.navigation URI starts driving directions to the
                            // coordinates; setPackage sends the intent only to the Maps app, which
                            // isGoogleMapsInstalled checked first.
                            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + lat + "," + lng);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            startActivity(mapIntent);
                        }
                        else {
                            dialog.dismiss();
                            Toast.makeText(m_this,
                                    "Google maps not found on your device. Please install Google Maps and try again.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                View buttonCancel = dialog.findViewById(R.id.place_btn_cancel);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                return true;
            }
        });
    }

    /**
     * Called from onConnected, so the client is connected before updates are requested.
     */
    private void startLocationUpdate() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and up the runtime permission is checked and, if needed, requested;
                // the answer comes back through onRequestPermissionsResult.
                PermissionHandler.checkAndRequestPermissions(this);
            }

            // Waits off the main thread, polling every 500 ms with no time limit, first for a fix
            // and then for search results.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // m_location is written only by onLocationChanged, and onActivityResult and
                    // onResume may re-request updates.
                    while(m_location == null) {
                        try {
                            Thread.sleep(500);
                        }
                        catch(Exception e) {

                        }
                    }

                    // Searches around the fix that ended the wait; later fixes do not trigger a
                    // new search unless the user refreshes.
                    getMosques(m_location);

                    while(m_getMosques.getResults() == null) {
                        try {
                            Thread.sleep(500);
                        }
                        catch(Exception e) {

                        }
                    }

                    m_progressDialog.dismiss();
                    Message message = new Message();
                    message.obj = "gps";
                    // Hands off to the handler so markers are drawn on the main thread.
                    handler.sendMessage(message);
                }
            }).start();

            // Throws SecurityException without permission, which is caught below. The worker
            // thread is already waiting, and onResume requests again once the prompt is answered.
            LocationServices.FusedLocationApi.requestLocationUpdates(m_googleApiClient, m_locationRequest, this);
        }
        catch (SecurityException e) {
            Log.i("Main", "SecurityException ***************** " + e);
            e.printStackTrace();
        }
        catch (Exception e) {
            Log.i("Main", "Exception ***************** " + e);
            e.printStackTrace();
        }
    }

    /**
     * Builds the location request, creates the client once, connects, checks device location
     * settings, then shows the blocking progress dialog.
     */
    private void initGoogleApiClient() {
        m_locationRequest = LocationRequest.create();
        m_locationRequest.setInterval(INTERVAL);
        m_locationRequest.setFastestInterval(FASTEST_INTERVAL);
        m_locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if (m_googleApiClient == null) {
            m_googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        m_googleApiClient.connect();

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(m_locationRequest);
        builder.setAlwaysShow(true);

        // If location is off, RESOLUTION_REQUIRED shows the system prompt and the user's answer
        // arrives in onActivityResult.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(m_googleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                        try {
                            status.startResolutionForResult(m_this, GPS_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("", "LocationSettingsStatusCodes ................. " + "SETTINGS_CHANGE_UNAVAILABLE");
                        break;

                }
            }
        });

        // Indeterminate and not cancelable; it is dismissed when results arrive, or in
        // onActivityResult if the user declines location.
        m_progressDialog = ProgressDialog.show(this,
                "Finding Mosques within approx. " + m_radius / 1000 + "kms of your location.", "Please wait.", true, false);
    }

    @Override
    public void onLocationChanged(Location location) {

        // Skip empty (0,0) fixes
        if(location.getLatitude() != 0 && location.getLongitude() != 0) {
            // The condition needs both coordinates non-zero, so a fix with either one exactly 0 is
            // not stored.
            m_location = location;
        }
    }

    /**
     * Permission requests made by PermissionHandler answer here, so their results are handed on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A new PermissionHandler instance receives the result after the framework's own handling.
        new PermissionHandler().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("", "Connection Failed................. " + connectionResult.getErrorMessage());
    }

    @Override
    public void onConnected(Bundle bundle) {
        startLocationUpdate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch(requestCode) {
            case GPS_REQUEST_CODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        try {
                            // The user just turned location on, so updates are requested again for
                            // the worker still waiting on m_location.
                            LocationServices.FusedLocationApi.requestLocationUpdates(m_googleApiClient, m_locationRequest, this);
                        }
                        catch (SecurityException e) {
                            Log.i("Main", "SecurityException ***************** " + e);
                            e.printStackTrace();
                        }
                        catch (Exception e) {
                            Log.i("Main", "Exception ***************** " + e);
                            e.printStackTrace();
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        // Declining only closes the dialog and explains why; no search runs
                        // without a fix.
                        m_progressDialog.dismiss();
                        Toast.makeText(m_this,
                                "Location is required to find mosques near you.\nPlease enable location and restart the app.",
                                Toast.LENGTH_LONG).show();
                        break;
                }
                break;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("", "Connection Suspended................. " + i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Menu items are told apart by their order value: 100 opens the radius dialog, 200 the
        // store page, 300 a refresh.
        int order = item.getOrder();

        // Each action first rechecks network and Play Services; the Play Services check may show
        // an error dialog or finish the activity.
        if(order == 100 && isNetworkAvailable() && isGooglePlayServicesAvailable()) {
            showRadiusSettings();
        }

        if(order == 200 && isNetworkAvailable() && isGooglePlayServicesAvailable())
            {
            // The market URI opens this app's own store listing.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=latlng.masjid.pulse.toolkit.ninja.com.mosque"));

            startActivity(intent);
        }

        if(order == 300 && isNetworkAvailable() && isGooglePlayServicesAvailable()) {
            refreshMosques();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Offers 2 to 20 km; the picker starts at the current radius in km, e.g. stored 4000 shows 4.
     */
    private void showRadiusSettings() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setView(R.layout.slider);

        } else {
            View view = getLayoutInflater().inflate(R.layout.slider, null);
            builder.setView(view);
        }

        final Dialog dialog = builder.create();
        dialog.show();

        final NumberPicker numberPicker =  (NumberPicker) dialog.findViewById(R.id.number_picker);
        numberPicker.setMinValue(2);
        numberPicker.setMaxValue(20);
        numberPicker.setValue(m_radius / 1000);

        View buttonCancel = dialog.findViewById(R.id.radius_btn_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View buttonOK = dialog.findViewById(R.id.radius_btn_ok);
        buttonOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Kilometres back to metres, e.g. picking 7 stores 7000, which is saved and used
                // for the next search.
                m_radius = numberPicker.getValue() * 1000;

                writeValueToPreference(m_radius);

                refreshMosques();

                dialog.dismiss();
            }
        });
    }

    /**
     * Reruns the search around the last stored fix with the current radius; with no fix yet it
     * does nothing.
     */
    private void refreshMosques() {

        if(m_location != null) {
            m_progressDialog = ProgressDialog.show(m_this,
                    "Finding Mosques within approx. " + m_radius / 1000 + " kms of your location.", "Please wait.", true, false);

            new Thread(new Runnable() {
                @Override
                public void run() {

                    getMosques(m_location);

                    while(m_getMosques.getResults() == null) {
                        try {
                            Thread.sleep(500);
                        }
                        catch(Exception e) {

                        }
                    }

                    m_progressDialog.dismiss();
                    Message message = new Message();
                    message.obj = "gps";
                    handler.sendMessage(message);
                }
            }).start();
        }
    }

    /**
     * Width in pixels of the activity's default display.
     */
    public static int getScreenWidth(Activity context) {
        Point size = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    /**
     * Returns true only on SUCCESS; a user-fixable problem shows Google's error dialog with
     * request code 9000, any other failure finishes the activity.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if(result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,9000).show();
            }
            else {
                Log.i("Main", "This device is not supported.");
                finish();
            }

            return false;
        }

        return true;
    }

    /**
     * Maps counts as installed when the package manager knows its package name.
     */
    public boolean isGoogleMapsInstalled() {
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
            return true;
        }
        catch(PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void writeValueToPreference(final int radius) {

        // commit() writes synchronously on the calling thread.
        SharedPreferences.Editor editor = getSharedPreferences(RADIUS_PREF, MODE_PRIVATE).edit();
        editor.putInt("radius", radius);
        editor.commit();
    }

    private int getValueFromPreference() {
        // Falls back to 4000 m when no radius was saved yet.
        return getSharedPreferences(RADIUS_PREF, MODE_PRIVATE).getInt("radius", 4000);
    }


    /**
     * Loads the next interstitial; the request is marked for the listed test device.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setupAds() {
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        requestNewInterstitial();

        // Loads another ad after each close so one is ready for the next timer tick.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First display attempt after 35 s, then every 60 s.
        setAdTimer(35000);
    }

    /**
     * Timer tasks run on a background thread, so showing goes through runOnUiThread; a tick with
     * no loaded ad is skipped.
     */
    private void setAdTimer(final int initial) {

        m_adTimer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    }
                });
            }
        };

        m_adTimer.scheduleAtFixedRate(timerTask, initial, 60000);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        if (m_googleApiClient != null && m_googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(m_googleApiClient, this);
            m_googleApiClient.disconnect();
        }

        if(m_adTimer != null) {
            m_adTimer.cancel();
            m_adTimer.purge();
            m_adTimer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (m_googleApiClient != null && m_googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(m_googleApiClient, this);
        }

        if(m_adTimer != null) {
            m_adTimer.cancel();
            m_adTimer.purge();
            m_adTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Updates removed in onPause are requested again, for the worker thread still waiting on
        // m_location and for refresh.
        if (m_googleApiClient != null && m_googleApiClient.isConnected()) {
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(m_googleApiClient, m_locationRequest, this);
            }
            catch (SecurityException e) {
                Log.i("Main", "SecurityException ***************** " + e);
            }
        }

        // The timer is recreated only if onPause cleared it and setupAds made the interstitial.
        // After resume the first attempt waits a full 60 s.
        if(m_adTimer == null && mInterstitialAd != null) {
            setAdTimer(60000);
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows the message in a custom dialog whose OK button only closes it; the activity stays
     * open.
     */
    private void showConnectivityAlert(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setView(R.layout.connectivity_message);

        } else {
            View view = getLayoutInflater().inflate(R.layout.connectivity_message, null);
            builder.setView(view);
        }

        final Dialog dialog = builder.create();
        dialog.show();

        TextView messageView = (TextView) dialog.findViewById(R.id.message_textView);
        messageView.setText(message);

        Button ok = (Button) dialog.findViewById(R.id.message_btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
