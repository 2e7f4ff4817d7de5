/*
 * Gson fills this Serializable holder from a JSON object's nested "location" field.
 */
package latlng.masjid.pulse.toolkit.ninja.com.mosque.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Geometry implements Serializable {
    @SerializedName("location")
    private Location location;
}
