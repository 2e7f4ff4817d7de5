package latlng.masjid.pulse.toolkit.ninja.com.mosque;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import latlng.masjid.pulse.toolkit.ninja.com.mosque.json.Results;

/**
 * Searches the places web service for mosques within radius metres of location ("lat,lng") on
 * its own thread. getResults() is null until the search ends, then the places found: none when
 * the search finds none or fails.
 */
public class GetMosques {
    /** The places search address; the system property places.url points it elsewhere. */
    private static final String PLACES_URL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json";
    private static final String PLACES_KEY = "YOUR_PLACES_API_KEY";
    private static final int TIMEOUT = 15000;

    private volatile List<Results> m_results;

    public GetMosques(final String location, final int radius) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                m_results = search(location, radius);
            }
        }).start();
    }

    public List<Results> getResults() {
        return m_results;
    }

    private static List<Results> search(String location, int radius) {
        try {
            URL url = new URL(System.getProperty("places.url", PLACES_URL)
                    + "?location=" + location + "&radius=" + radius + "&type=mosque&key=" + PLACES_KEY);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);

            try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                Response response = new Gson().fromJson(reader, Response.class);
                if (response != null && response.results != null) {
                    return response.results;
                }
            }
        }
        catch (Exception e) {
            Log.i("GetMosques", "Search failed ***************** " + e);
        }
        return new ArrayList<>();
    }

    private static class Response {
        @SerializedName("results")
        private List<Results> results;
    }
}
