/*
 * Stand-in for OpenWeatherMap (api.openweathermap.org, API 2.5), as WeatherLib 1.6.0's
 * OpenweathermapProvider asks it: current weather (/data/2.5/weather?id=), the daily forecast
 * (/data/2.5/forecast/daily?id=&cnt=) and the city search by name (/data/2.5/find?type=like&q=)
 * and by position (/data/2.5/find?type=accurate&lat=&lon=&cnt=). The answers are computed from the
 * request and the cities of owm_cities.csv (stubs/data): a city's mean temperature and its
 * condition of each day; temperatures in the units asked for (imperial, metric, else Kelvin). An
 * unknown city id gets 404 as from the real server.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The constructor turns each non-empty row of owm_cities.csv that does not start with # into a
 * City. handle then dispatches by path and query keys to current, forecast or found, which build
 * Gson objects from a city's mean Fahrenheit figure and its cycled condition codes, and StubProxy
 * writes the JSON out.
 */
public class OpenWeatherMapStub implements HttpHandler {
    public static final String HOST = "api.openweathermap.org";
    /** Cities farther than this from the position asked for are not found by it. */
    private static final double SEARCH_RADIUS_KM = 100;
    private static final long DAY = 86400;

    private final List<City> cities = new ArrayList<>();

    /** Starts the stand-in network if needed and answers for api.openweathermap.org. */
    public static void install() throws IOException {
        StubProxy.start();
        StubProxy.register(HOST, new OpenWeatherMapStub());
    }

    public OpenWeatherMapStub() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                OpenWeatherMapStub.class.getResourceAsStream("/owm_cities.csv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    cities.add(new City(line.split(",")));
                }
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StubProxy.parseQuery(exchange.getRequestURI().getRawQuery());
        String units = query.get("units");
        JsonObject answer;
        // No appid key is read anywhere, so requests without an API key still get answers here,
        // whereas the real service answers 401 without a valid key.
        if (path.equals("/data/2.5/weather") || path.equals("/data/2.5/forecast/daily")) {
            City city = byId(query.get("id"));
            if (city == null) {
                StubProxy.send(exchange, 404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
                return;
            }
            answer = path.endsWith("weather") ? current(city, units)
                    : forecast(city, units, intParam(query, "cnt", 7));
        } else if (path.equals("/data/2.5/find") && query.containsKey("q")) {
            answer = found(byName(query.get("q")), units);
        } else if (path.equals("/data/2.5/find") && query.containsKey("lat") && query.containsKey("lon")) {
            answer = found(near(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")),
                    intParam(query, "cnt", 10)), units);
        } else {
            StubProxy.send(exchange, 404, "{\"cod\":\"404\",\"message\":\"Internal error\"}");
            return;
        }
        StubProxy.send(exchange, 200, answer.toString());
    }

    private JsonObject current(City city, String units) {
        long today = today();
        JsonObject o = place(city, units, 0);
        o.addProperty("base", "stations");
        JsonObject sys = o.getAsJsonObject("sys");
        // Sunrise six hours after local midnight, by the longitude; sunset twelve hours later.
        long sunrise = today - 12 * 3600 + 6 * 3600 - Math.round(city.lon * 240);
        sys.addProperty("sunrise", sunrise);
        sys.addProperty("sunset", sunrise + 12 * 3600);
        o.addProperty("cod", 200);
        return o;
    }

    private JsonObject forecast(City city, String units, int count) {
        JsonObject c = new JsonObject();
        c.addProperty("id", Long.parseLong(city.id));
        c.addProperty("name", city.name);
        c.add("coord", coord(city));
        c.addProperty("country", city.country);
        c.addProperty("population", city.population);
        JsonArray list = new JsonArray();
        for (int day = 0; day < count; day++) {
            double mean = city.meanF + day;
            JsonObject temp = new JsonObject();
            temp.addProperty("day", temp(mean + 3, units));
            temp.addProperty("min", temp(mean - 5, units));
            temp.addProperty("max", temp(mean + 6, units));
            temp.addProperty("night", temp(mean - 4, units));
            temp.addProperty("eve", temp(mean + 2, units));
            temp.addProperty("morn", temp(mean - 3, units));
            int code = city.code(day);
            JsonObject d = new JsonObject();
            d.addProperty("dt", today() + day * DAY);
            d.add("temp", temp);
            d.addProperty("pressure", 1013 - code % 10);
            d.addProperty("humidity", humidity(code));
            d.add("weather", weather(code));
            d.addProperty("speed", wind(code, units));
            d.addProperty("deg", (code * 7) % 360);
            d.addProperty("clouds", clouds(code));
            list.add(d);
        }
        JsonObject o = new JsonObject();
        o.add("city", c);
        o.addProperty("cod", "200");
        o.addProperty("message", 0);
        o.addProperty("cnt", count);
        o.add("list", list);
        return o;
    }

    private JsonObject found(List<City> list, String units) {
        JsonArray array = new JsonArray();
        for (City city : list) {
            array.add(place(city, units, 0));
        }
        JsonObject o = new JsonObject();
        o.addProperty("message", "like");
        o.addProperty("cod", "200");
        o.addProperty("count", list.size());
        o.add("list", array);
        return o;
    }

    /** A city with its weather of the given day, in the shape of /weather and of /find's items. */
    private JsonObject place(City city, String units, int day) {
        int code = city.code(day);
        double mean = city.meanF + day;
        JsonObject main = new JsonObject();
        main.addProperty("temp", temp(mean, units));
        main.addProperty("pressure", 1013 - code % 10);
        main.addProperty("humidity", humidity(code));
        main.addProperty("temp_min", temp(mean - 5, units));
        main.addProperty("temp_max", temp(mean + 6, units));
        JsonObject wind = new JsonObject();
        wind.addProperty("speed", wind(code, units));
        wind.addProperty("deg", (code * 7) % 360);
        JsonObject clouds = new JsonObject();
        clouds.addProperty("all", clouds(code));
        JsonObject sys = new JsonObject();
        sys.addProperty("country", city.country);
        JsonObject o = new JsonObject();
        o.addProperty("id", Long.parseLong(city.id));
        o.addProperty("name", city.name);
        o.add("coord", coord(city));
        o.add("weather", weather(code));
        o.add("main", main);
        o.add("wind", wind);
        o.add("clouds", clouds);
        o.addProperty("dt", today() + day * DAY);
        o.add("sys", sys);
        return o;
    }

    private static JsonArray weather(int code) {
        String main;
        String icon;
        switch (code / 100) {
            case 2: main = "Thunderstorm"; icon = "11d"; break;
            case 3: main = "Drizzle"; icon = "09d"; break;
            case 5: main = "Rain"; icon = "10d"; break;
            case 6: main = "Snow"; icon = "13d"; break;
            case 7: main = code == 741 ? "Fog" : code == 731 ? "Dust" : "Mist"; icon = "50d"; break;
            default: main = code == 800 ? "Clear" : "Clouds"; icon = code == 800 ? "01d" : "0" + Math.min(code - 799, 4) + "d";
        }
        JsonObject w = new JsonObject();
        w.addProperty("id", code);
        w.addProperty("main", main);
        w.addProperty("description", main.toLowerCase(Locale.ENGLISH));
        w.addProperty("icon", icon);
        JsonArray array = new JsonArray();
        array.add(w);
        return array;
    }

    private static JsonObject coord(City city) {
        JsonObject coord = new JsonObject();
        coord.addProperty("lon", city.lon);
        coord.addProperty("lat", city.lat);
        return coord;
    }

    /** A Fahrenheit figure in the units asked for, to two decimals. */
    private static double temp(double fahrenheit, String units) {
        double value = fahrenheit;
        if ("metric".equals(units)) {
            value = (fahrenheit - 32) * 5 / 9;
        } else if (!"imperial".equals(units)) {
            value = (fahrenheit - 32) * 5 / 9 + 273.15;
        }
        return Math.round(value * 100) / 100.0;
    }

    /** Miles per hour in imperial units, else metres per second; windier in storms. */
    private static double wind(int code, String units) {
        double mph = code / 100 == 2 ? 25 : 4 + code % 9;
        return "imperial".equals(units) ? mph : Math.round(mph * 0.44704 * 100) / 100.0;
    }

    private static int humidity(int code) {
        return code / 100 == 8 ? 55 + code % 10 : 85;
    }

    private static int clouds(int code) {
        return code == 800 ? 0 : code > 800 ? (code - 800) * 22 : 90;
    }

    private static long today() {
        // Noon UTC of the current day.
        return System.currentTimeMillis() / 1000 / DAY * DAY + DAY / 2;
    }

    private City byId(String id) {
        for (City city : cities) {
            if (city.id.equals(id)) {
                return city;
            }
        }
        return null;
    }

    /** Cities whose name begins with the one asked for, in any case. */
    private List<City> byName(String name) {
        List<City> list = new ArrayList<>();
        for (City city : cities) {
            if (!name.trim().isEmpty()
                    && city.name.toLowerCase(Locale.ENGLISH).startsWith(name.trim().toLowerCase(Locale.ENGLISH))) {
                list.add(city);
            }
        }
        return list;
    }

    /** Up to count cities within the search radius, nearest first. */
    private List<City> near(double lat, double lon, int count) {
        List<City> list = new ArrayList<>();
        for (City city : cities) {
            if (distanceKm(lat, lon, city) <= SEARCH_RADIUS_KM) {
                list.add(city);
            }
        }
        list.sort((a, b) -> Double.compare(distanceKm(lat, lon, a), distanceKm(lat, lon, b)));
        return list.subList(0, Math.min(count, list.size()));
    }

    private static double distanceKm(double lat, double lon, City city) {
        double dLat = Math.toRadians(city.lat - lat);
        double dLon = Math.toRadians(city.lon - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(city.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static int intParam(Map<String, String> query, String name, int otherwise) {
        String value = query.get(name);
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    private static class City {
        final String id;
        final String name;
        final String country;
        final double lat;
        final double lon;
        final long population;
        final double meanF;
        final int[] codes;

        City(String[] f) {
            id = f[0];
            name = f[1];
            country = f[2];
            lat = Double.parseDouble(f[3]);
            lon = Double.parseDouble(f[4]);
            population = Long.parseLong(f[5]);
            meanF = Double.parseDouble(f[6]);
            String[] c = f[7].trim().split(" ");
            codes = new int[c.length];
            for (int i = 0; i < c.length; i++) {
                codes[i] = Integer.parseInt(c[i]);
            }
        }

        /** The condition of the given day after today, the list cycled. */
        int code(int day) {
            return codes[day % codes.length];
        }
    }
}
