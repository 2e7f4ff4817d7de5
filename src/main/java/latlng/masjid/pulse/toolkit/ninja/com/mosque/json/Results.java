package latlng.masjid.pulse.toolkit.ninja.com.mosque.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One place of the nearby search. Its "geometry" object holds the "location" map, so it is read
 * as a Location.
 */
public class Results implements Serializable {
    @SerializedName("geometry")
    private Location geometry;

    @SerializedName("name")
    private String name;

    @SerializedName("vicinity")
    private String vicinity;

    public Location getGeometry() {
        return geometry;
    }

    public String getName() {
        return name;
    }

    public String getVicinity() {
        return vicinity;
    }
}
