/*
 * Holds the custom C2D_MESSAGE permission name as a string constant for code use.
 */
package latlng.masjid.pulse.toolkit.ninja.com.mosque;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "latlng.masjid.pulse.toolkit.ninja.com.mosque.permission.C2D_MESSAGE";
  }

}
