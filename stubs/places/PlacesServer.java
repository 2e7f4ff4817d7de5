/*
 * Stand-in for the places web service, which can't be reached here: answers the nearby search
 * from places.tsv beside this file (type, lat, lng, name, vicinity), with the places of the asked
 * type within radius metres of location by great-circle distance, in the search's JSON shape.
 * Run from the project's root: java stubs/places/PlacesServer.java <port>
 */
package places;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlacesServer {
    public static final String PATH = "/maps/api/place/nearbysearch/json";
    private static final double EARTH_RADIUS = 6371000;

    public static HttpServer start(int port) throws IOException {
        final List<String> places = Files.readAllLines(Paths.get("stubs/places/places.tsv"), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(PATH, exchange -> {
            Map<String, String> query = new HashMap<>();
            // Only location, radius and type are read and the key is ignored, whereas the real
            // service answers REQUEST_DENIED without a valid key.
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
            String[] location = query.get("location").split(",");
            double lat = Double.parseDouble(location[0]);
            double lng = Double.parseDouble(location[1]);
            double radius = Double.parseDouble(query.get("radius"));

            StringBuilder results = new StringBuilder();
            for (String line : places) {
                String[] place = line.split("\t");
                double placeLat = Double.parseDouble(place[1]);
                double placeLng = Double.parseDouble(place[2]);
                // Matches come back in the file's order with no paging, whereas the real search
                // ranks by prominence and returns at most 20 per page with a next_page_token.
                if (place[0].equals(query.get("type")) && distance(lat, lng, placeLat, placeLng) <= radius) {
                    results.append(results.length() == 0 ? "" : ",")
                            .append("{\"name\":").append(quote(place[3]))
                            .append(",\"vicinity\":").append(quote(place[4]))
                            .append(",\"geometry\":{\"location\":{\"lat\":").append(placeLat)
                            .append(",\"lng\":").append(placeLng).append("}}}");
                }
            }
            String status = results.length() == 0 ? "ZERO_RESULTS" : "OK";
            byte[] body = ("{\"results\":[" + results + "],\"status\":\"" + status + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** Haversine distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port);
        System.out.println("Places stand-in listening on http://localhost:" + port + PATH);
    }
}
