/*
 * Stand-in for the weather web services the app names (a place service, a forecast feed, a place
 * search) and for the reverse geocoder it asks for the city at a latitude/longitude. All answer
 * from the places in stubs/data/weather/cities.txt: lookups by id, by name and by name prefix,
 * the nearest place to a point, and forecasts for today and the next days (dates in the place's
 * time zone) in Celsius or converted to Fahrenheit.
 */
package com.solvodor.standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WeatherArea implements StandInServer.Area {

    private static final int FORECAST_DAYS = 5;
    /** The geocoder finds no city farther than this from the point. */
    private static final double MAX_KM = 100;

    private final String mHost;
    private final String mPrefix;

    private WeatherArea(String host, String prefix) {
        mHost = host;
        mPrefix = prefix;
    }

    /** The four services, each its own host. */
    public static List<StandInServer.Area> all() {
        return Arrays.<StandInServer.Area>asList(new WeatherArea("where.yahooapis.com", "/v1/place"),
                new WeatherArea("xml.weather.yahoo.com", "/forecastrss"),
                new WeatherArea("query.yahooapis.com", "/v1/public/yql"),
                new WeatherArea("api.map.baidu.com", "/geocoder"));
    }

    @Override
    public String host() {
        return mHost;
    }

    @Override
    public String pathPrefix() {
        return mPrefix;
    }

    private static final class Place {
        String woeid, name, admin1, country, timezone;
        double lat, lon;
        int[][] week;
    }

    private static List<Place> places() throws IOException {
        List<Place> list = new ArrayList<Place>();
        for (String line : Files.readAllLines(new File(StandInServer.dataDir(), "weather/cities.txt").toPath(),
                StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            Place p = new Place();
            p.woeid = f[0];
            p.name = f[1];
            p.admin1 = f[2];
            p.country = f[3];
            p.timezone = f[4];
            p.lat = Double.parseDouble(f[5]);
            p.lon = Double.parseDouble(f[6]);
            String[] days = f[7].split(" ");
            p.week = new int[days.length][];
            for (int i = 0; i < days.length; i++) {
                String[] d = days[i].split("/");
                p.week[i] = new int[] { Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]) };
            }
            list.add(p);
        }
        return list;
    }

    @Override
    public void handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        String lang = exchange.getRequestHeaders().getFirst("Accept-Language");
        lang = lang == null ? "en-US" : lang.split(",")[0].trim();
        String decoded = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        String xml;
        if (path.startsWith("/forecastrss")) {
            xml = forecast(find(query.get("w"), null), "f".equalsIgnoreCase(query.get("u")));
        } else if (path.startsWith("/geocoder")) {
            xml = geocode(query.get("location"));
        } else if (path.startsWith("/v1/public/yql")) {
            xml = search(query.get("q"));
        } else if (decoded.startsWith("/v1/places.q('") && decoded.endsWith("')")) {
            xml = placeXml(find(null, decoded.substring(14, decoded.length() - 2)), lang);
        } else if (decoded.startsWith("/v1/place/")) {
            xml = placeXml(find(decoded.substring(10), null), lang);
        } else {
            StandInServer.send(exchange, 404, "text/plain", "no such service");
            return;
        }
        StandInServer.send(exchange, 200, "text/xml", xml);
    }

    /** By id, or by name: the exact name (any case) first, else the first name it begins. */
    private static Place find(String woeid, String name) throws IOException {
        Place prefix = null;
        for (Place p : places()) {
            if (woeid != null && p.woeid.equals(woeid.trim())) {
                return p;
            }
            if (name != null && p.name.equalsIgnoreCase(name.trim())) {
                return p;
            }
            if (name != null && prefix == null && !name.trim().isEmpty()
                    && p.name.toLowerCase(Locale.ROOT).startsWith(name.trim().toLowerCase(Locale.ROOT))) {
                prefix = p;
            }
        }
        return prefix;
    }

    private static String placeXml(Place p, String lang) {
        if (p == null) {
            return "<places xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" yahoo:start=\"0\" yahoo:count=\"0\"/>";
        }
        return "<place xml:lang=\"" + esc(lang) + "\">" + placeFields(p) + "</place>";
    }

    private static String placeFields(Place p) {
        return "<woeid>" + p.woeid + "</woeid><name>" + esc(p.name) + "</name><country>" + esc(p.country)
                + "</country><admin1>" + esc(p.admin1) + "</admin1><timezone>" + p.timezone + "</timezone>";
    }

    /** The query's text="match*": every place whose name begins with match. */
    private static String search(String q) throws IOException {
        Matcher m = Pattern.compile("text=\"([^\"]*)\"").matcher(q == null ? "" : q);
        StringBuilder sb = new StringBuilder();
        int count = 0;
        if (m.find()) {
            String match = m.group(1).replace("*", "").trim().toLowerCase(Locale.ROOT);
            for (Place p : places()) {
                if (!match.isEmpty() && p.name.toLowerCase(Locale.ROOT).startsWith(match)) {
                    sb.append("<place>").append(placeFields(p)).append("</place>");
                    count++;
                }
            }
        }
        return "<query count=\"" + count + "\"><results>" + sb + "</results></query>";
    }

    private static String geocode(String location) throws IOException {
        Place nearest = null;
        double best = MAX_KM;
        try {
            String[] ll = location.split(",");
            double lat = Double.parseDouble(ll[0]);
            double lon = Double.parseDouble(ll[1]);
            for (Place p : places()) {
                double km = distanceKm(lat, lon, p.lat, p.lon);
                if (km <= best) {
                    best = km;
                    nearest = p;
                }
            }
        } catch (RuntimeException e) {
            return "<GeocoderSearchResponse><status>INVALID_PARAMETERS</status></GeocoderSearchResponse>";
        }
        if (nearest == null) {
            return "<GeocoderSearchResponse><status>NO_RESULT</status></GeocoderSearchResponse>";
        }
        // City names come with the city suffix, as this geocoder writes them.
        return "<GeocoderSearchResponse><status>OK</status><result><addressComponent><city>" + esc(nearest.name)
                + "\u5e02</city><province>" + esc(nearest.admin1) + "</province></addressComponent></result>"
                + "</GeocoderSearchResponse>";
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Now and the next days at the place; an unknown place gets a feed without conditions. */
    private static String forecast(Place p, boolean fahrenheit) throws IOException {
        if (p == null) {
            return "<rss version=\"2.0\"><channel><title>City not found</title></channel></rss>";
        }
        List<String> texts = Files.readAllLines(new File(StandInServer.dataDir(), "weather/conditions.txt").toPath(),
                StandardCharsets.UTF_8);
        TimeZone zone = TimeZone.getTimeZone(p.timezone);
        Calendar now = Calendar.getInstance(zone, Locale.ENGLISH);
        SimpleDateFormat conditionDate = new SimpleDateFormat("EEE, dd MMM yyyy h:mm a z", Locale.ENGLISH);
        SimpleDateFormat dayDate = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        SimpleDateFormat dayName = new SimpleDateFormat("EEE", Locale.ENGLISH);
        conditionDate.setTimeZone(zone);
        dayDate.setTimeZone(zone);
        dayName.setTimeZone(zone);
        int[] today = day(p, now);
        // Warmest at 14:00, coolest twelve hours away from it.
        double hourFromPeak = Math.abs(now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60.0 - 14);
        int temp = (int) Math.round(today[2] - (today[2] - today[1]) * Math.min(hourFromPeak, 12) / 12);
        StringBuilder sb = new StringBuilder();
        sb.append("<rss version=\"2.0\"><channel><title>Weather - ").append(esc(p.name)).append("</title>")
                .append("<yweather:location city=\"").append(esc(p.name)).append("\" country=\"")
                .append(esc(p.country)).append("\"/><yweather:units temperature=\"").append(fahrenheit ? "F" : "C")
                .append("\"/><item><yweather:condition text=\"").append(texts.get(today[0]))
                .append("\" code=\"").append(today[0]).append("\" temp=\"").append(unit(temp, fahrenheit))
                .append("\" date=\"").append(conditionDate.format(now.getTime())).append("\"/>");
        Calendar day = (Calendar) now.clone();
        for (int i = 0; i < FORECAST_DAYS; i++) {
            int[] d = day(p, day);
            sb.append("<yweather:forecast day=\"").append(dayName.format(day.getTime())).append("\" date=\"")
                    .append(dayDate.format(day.getTime())).append("\" low=\"").append(unit(d[1], fahrenheit))
                    .append("\" high=\"").append(unit(d[2], fahrenheit)).append("\" text=\"").append(texts.get(d[0]))
                    .append("\" code=\"").append(d[0]).append("\"/>");
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return sb.append("</item></channel></rss>").toString();
    }

    private static int[] day(Place p, Calendar date) {
        return p.week[date.get(Calendar.DAY_OF_YEAR) % p.week.length];
    }

    private static int unit(int celsius, boolean fahrenheit) {
        return fahrenheit ? (int) Math.round(celsius * 9 / 5.0 + 32) : celsius;
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
