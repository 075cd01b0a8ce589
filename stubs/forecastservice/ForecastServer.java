package forecastservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the forecast service, which can't be reached here: a small HTTP server on the JDK
 * alone answering the two URLs UrlUtils builds, {base}{key}/{lat},{lon}?units=si (forecast) and
 * {base}{key}/{lat},{lon},{time}?units=si (time machine), under any path prefix, with JSON in that
 * service's shape: currently, hourly (the next 24 hours), daily (7 days); SI units, epoch seconds.
 * Every value is computed from the latitude, longitude and time asked (from now when no time is
 * given); any other request answers 400. Each day's time is the start of that day in the zone of
 * the machine it runs on (the JDK's default zone), as the app names days in the device's zone, so
 * the first day is today there for any city; sunrise, sunset and the day's values follow the city's
 * own solar day. Alone: java -cp target/classes forecastservice.ForecastServer PORT
 */
public class ForecastServer {

    private static final Pattern PATH = Pattern.compile(".*/[^/]+/([^/,]+),([^/,]+)(?:,([^/,]+))?");
    // Ordered from calm to severe: a block's icon is the most severe of its points.
    private static final String[] ICONS = {"clear-day", "clear-night", "partly-cloudy-day",
            "partly-cloudy-night", "cloudy", "fog", "wind", "rain", "sleet", "snow", "thunderstorm"};
    private static final String[] SUMMARIES = {"Clear", "Clear", "Partly Cloudy", "Partly Cloudy",
            "Overcast", "Foggy", "Windy", "Rain", "Sleet", "Snow", "Thunderstorms"};

    private final HttpServer server;

    private ForecastServer(HttpServer server) {
        this.server = server;
    }

    /** Serves on 127.0.0.1:port; port 0 takes a free port. */
    public static ForecastServer start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    answer(exchange);
                }
            });
            server.start();
            return new ForecastServer(server);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        ForecastServer server = start(Integer.parseInt(args[0]));
        System.out.println("Forecast stand-in at http://127.0.0.1:" + server.getPort() + "/forecast/");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        int code = 400;
        String body = "{\"code\":400,\"error\":\"The given location or time is invalid.\"}";
        if (path.matches() && "units=si".equals(exchange.getRequestURI().getQuery())) {
            try {
                body = forecast(Double.parseDouble(path.group(1)), Double.parseDouble(path.group(2)),
                        path.group(3) == null ? System.currentTimeMillis() / 1000 : Long.parseLong(path.group(3)));
                code = 200;
            } catch (NumberFormatException e) {
                // not a number: stays 400
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String forecast(double lat, double lon, long t) {
        StringBuilder json = new StringBuilder(String.format(Locale.US,
                "{\"latitude\":%s,\"longitude\":%s,\"currently\":{\"time\":%d,", lat, lon, t));
        point(json, lat, lon, t, weather(lat, lon, t), true);
        json.append("},\"hourly\":{\"data\":[");
        double low = Double.MAX_VALUE, high = -Double.MAX_VALUE;
        int icon = 0;
        for (int i = 0; i < 24; i++) {
            long hour = t - t % 3600 + i * 3600L;
            double[] w = weather(lat, lon, hour);
            json.append(i == 0 ? "" : ",").append(String.format(Locale.US, "{\"time\":%d,", hour));
            point(json, lat, lon, hour, w, true);
            json.append('}');
            low = Math.min(low, w[0]);
            high = Math.max(high, w[0]);
            icon = Math.max(icon, (int) w[6]);
        }
        json.append(String.format(Locale.US, "],\"summary\":\"%s, %.0f°C to %.0f°C over the next 24 hours.\","
                + "\"icon\":\"%s\"},\"daily\":{\"data\":[", SUMMARIES[icon], low, high, ICONS[icon]));
        long offset = Math.round(lon * 240); // local solar time minus UTC, in seconds
        long midnight = Math.floorDiv(t + offset, 86400) * 86400 - offset;
        LocalDate today = Instant.ofEpochSecond(t).atZone(ZoneId.systemDefault()).toLocalDate();
        icon = 0;
        for (int i = 0; i < 7; i++) {
            long day = midnight + i * 86400L;
            double[] noon = weather(lat, lon, day + 12 * 3600), max = weather(lat, lon, day + 15 * 3600),
                    min = weather(lat, lon, day + 5 * 3600);
            json.append(i == 0 ? "" : ",").append(String.format(Locale.US, "{\"time\":%d,",
                    today.plusDays(i).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()));
            point(json, lat, lon, day + 12 * 3600, noon, false);
            double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (day / 86400.0 - 80) / 365.25);
            double cosHour = -Math.tan(Math.toRadians(lat)) * Math.tan(declination);
            double halfDay = Math.acos(Math.max(-1, Math.min(1, cosHour))) * 12 / Math.PI; // hours
            json.append(String.format(Locale.US, ",\"sunriseTime\":%d,\"sunsetTime\":%d,\"moonPhase\":%.2f,"
                            + "\"temperatureMax\":%.2f,\"temperatureMin\":%.2f,\"apparentTemperatureMax\":%.2f,"
                            + "\"apparentTemperatureMin\":%.2f}",
                    day + Math.round((12 - halfDay) * 3600), day + Math.round((12 + halfDay) * 3600),
                    ((day - 947182440L) / 86400.0 / 29.530588 % 1 + 1) % 1, // 947182440: a new moon
                    max[0], min[0], max[1], min[1]));
            low = Math.min(low, min[0]);
            high = Math.max(high, max[0]);
            icon = Math.max(icon, (int) noon[6]);
        }
        json.append(String.format(Locale.US, "],\"summary\":\"%s this week, %.0f°C to %.0f°C.\",\"icon\":\"%s\"}}",
                SUMMARIES[icon], low, high, ICONS[icon]));
        return json.toString();
    }

    /**
     * temperature (°C from latitude, season and local hour), apparent temperature, humidity, cloud
     * cover, precipitation probability, wind speed (m/s), icon index.
     */
    private static double[] weather(double lat, double lon, long t) {
        double hour = ((t / 3600.0 + lon / 15) % 24 + 24) % 24;
        double temp = 27 - 0.45 * Math.abs(lat) + lat / 9 * Math.cos(2 * Math.PI * (t / 86400.0 - 196) / 365.25)
                + 5 * Math.cos(2 * Math.PI * (hour - 15) / 24);
        double humidity = 0.6 + 0.3 * Math.sin(lat * 0.1 + lon * 0.05 + t / 86400.0);
        double cloud = 0.5 + 0.5 * Math.sin(lat * 0.3 + lon * 0.2 + t / 43200.0);
        double probability = Math.max(0, cloud - 0.6) * 2.5;
        double wind = 1 + 8 * Math.abs(Math.sin(lat * 0.2 + lon * 0.1 + t / 30000.0));
        int night = hour >= 6 && hour < 18 ? 0 : 1;
        int icon = probability > 0.5 ? (temp < 0 ? 9 : temp < 2 ? 8 : probability > 0.9 ? 10 : 7)
                : wind > 8.5 ? 6 : humidity > 0.85 ? 5 : cloud > 0.7 ? 4 : cloud > 0.4 ? 2 + night : night;
        return new double[]{temp, temp - 0.3 * wind + 4 * (humidity - 0.5), humidity, cloud, probability, wind, icon};
    }

    /** Appends the fields every point has, after its time; temperature only for current and hourly points. */
    private static void point(StringBuilder json, double lat, double lon, long t, double[] w, boolean temperatures) {
        json.append(String.format(Locale.US, "\"summary\":\"%s\",\"icon\":\"%s\",", SUMMARIES[(int) w[6]], ICONS[(int) w[6]]));
        if (temperatures) {
            json.append(String.format(Locale.US, "\"temperature\":%.2f,\"apparentTemperature\":%.2f,", w[0], w[1]));
        }
        json.append(String.format(Locale.US, "\"dewPoint\":%.2f,\"humidity\":%.2f,\"pressure\":%.2f,\"windSpeed\":%.2f,"
                        + "\"windBearing\":%d,\"cloudCover\":%.2f,\"visibility\":%.2f,\"ozone\":%.2f,"
                        + "\"precipIntensity\":%.3f,\"precipProbability\":%.2f",
                w[0] - 20 * (1 - w[2]), w[2], 1013 + 12 * Math.sin(lon * 0.1 + lat * 0.05 + t / 172800.0), w[5],
                Math.floorMod(Math.round(lon * 3 + lat + t / 3600 * 7), 360), w[3], 16 - 14 * w[4],
                300 + 40 * Math.sin(lat * 0.05 + t / 5e6), 4 * w[4] * w[4], w[4]));
    }
}
