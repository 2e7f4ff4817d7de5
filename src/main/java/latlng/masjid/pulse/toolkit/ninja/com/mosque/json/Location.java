/*
 * Gson reads a JSON "location" object into a string-keyed map of doubles, which location() returns
 * as is.
 */
package latlng.masjid.pulse.toolkit.ninja.com.mosque.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class Location implements Serializable {
    @SerializedName("location")
    private Map<String, Double> location;

    /**
     * Returns the map itself, or null when the parsed JSON had no "location" field.
     */
    public Map<String, Double> location() {
        return location;
    }
}
