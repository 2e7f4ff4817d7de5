/*
 * Requests coarse location, fine location and network-state permissions, then blocks the calling
 * thread for a few seconds while fine location is still not granted. The static flag and context
 * link the static request method to the instance callback, which clears the flag, shows a toast
 * and ends the process when a location request is refused.
 */
package latlng.masjid.pulse.toolkit.ninja.com.mosque.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

public class PermissionHandler implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Cleared by a refused result so the wait loop in checkAndRequestPermissions stops early;
     * reset to true at the start of each check.
     */
    private static boolean permissionFlag = true;
    private static Context m_context;

    public static void checkAndRequestPermissions(Activity activity) {
        permissionFlag = true;
        m_context = activity.getApplicationContext();

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 102 is also used for the network-state request below, so a refusal of
            // either lands in the same callback branch.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 102);
        }

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
        }

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_NETWORK_STATE}, 102);
        }

        /* Wait for the permissions to be granted. */
        long time = System.currentTimeMillis();
        // Polls once a second and ends when fine location is granted, a refusal clears the flag,
        // or more than 4000 ms have passed; since the test comes before each sleep, the wait can
        // run to about five seconds.
        while (permissionFlag && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && System.currentTimeMillis() - time <= 4000) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty results mean the request was cancelled, as when another one is still showing.
        if (grantResults.length == 0) {
            return;
        }

        switch (requestCode) {
            // Each request asks for one permission, so only the first grant result is read.
            case 101: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionFlag = true;
                } else {
                    permissionFlag = false;
                    Toast.makeText(m_context, "ACCESS_FINE_LOCATION Denied", Toast.LENGTH_LONG).show();
                    quit();
                }
                break;
            }
            case 102: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionFlag = true;
                } else {
                    permissionFlag = false;
                    Toast.makeText(m_context, "ACCESS_COARSE_LOCATION Denied", Toast.LENGTH_LONG).show();
                    quit();
                }
                break;
            }
        }
    }

    public void quit() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
