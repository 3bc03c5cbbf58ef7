/*
 * Stand-in for the app market part of the app's own server (203.0.113.10:8810, /v1/app/...): it
 * answers from the catalogue in stubs/data/market/ (categories and apps; each app's package, name
 * and version are read from its app file's app.properties, its size from the file). Lists are
 * paged by start/end (1-based, inclusive), by state (best: average grade, down: downloads, new:
 * date added) or category; search and suggestions look in names and descriptions; grades change
 * the average; "down" gives the file's address and counts the download; the files (apps, icons,
 * screenshots) are served with Range/206.
 */
package com.solvodor.standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class MarketArea implements StandInServer.Area {

    private static final String PREFIX = "/v1/app/";

    private static final class App {
        long id;
        String file, pkg, name, version, dev, shots, description;
        int category, versionCode, size, down, gradeSum, grades;
        long added;
    }

    private final Map<Integer, String> mCategories = new LinkedHashMap<Integer, String>();
    private final List<App> mApps = new ArrayList<App>();

    @Override
    public String host() {
        return "203.0.113.10:8810";
    }

    @Override
    public String pathPrefix() {
        return PREFIX;
    }

    private File dir() {
        return new File(StandInServer.dataDir(), "market");
    }

    private synchronized void load() throws IOException {
        if (!mApps.isEmpty()) {
            return;
        }
        for (String line : Files.readAllLines(new File(dir(), "catalogue.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (f[0].equals("category")) {
                mCategories.put(Integer.parseInt(f[1]), f[2]);
            } else if (f[0].equals("app")) {
                App app = new App();
                app.id = Long.parseLong(f[1]);
                app.file = f[2];
                app.category = Integer.parseInt(f[3]);
                app.dev = f[4];
                app.added = Long.parseLong(f[5]);
                app.down = Integer.parseInt(f[6]);
                app.gradeSum = Integer.parseInt(f[7]);
                app.grades = Integer.parseInt(f[8]);
                app.shots = f[9];
                app.description = f[10];
                File file = new File(dir(), "files/" + app.file);
                app.size = (int) file.length();
                try (ZipFile zip = new ZipFile(file)) {
                    ZipEntry entry = zip.getEntry("app.properties");
                    Properties props = new Properties();
                    props.load(zip.getInputStream(entry));
                    app.pkg = props.getProperty("package");
                    app.name = props.getProperty("label");
                    app.version = props.getProperty("version");
                    app.versionCode = Integer.parseInt(props.getProperty("versionCode"));
                }
                mApps.add(app);
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        load();
        String what = path.substring(PREFIX.length());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + PREFIX + "files/";
        if (what.startsWith("files/") && !what.substring(6).contains("/")) {
            String name = what.substring(6);
            StandInServer.sendFile(exchange, new File(dir(), "files/" + name),
                    name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive");
            return;
        }
        String reply;
        synchronized (this) {
            reply = answer(what, query, base);
        }
        if (reply == null) {
            StandInServer.send(exchange, 404, "text/plain", "no such market request " + path);
        } else {
            StandInServer.send(exchange, 200, reply.startsWith("{") ? "application/json" : "text/plain", reply);
        }
    }

    private String answer(String what, Map<String, String> query, String base) {
        App app = find(query.get("id"));
        String keyword = String.valueOf(query.get("keyword")).toLowerCase(Locale.ROOT);
        if (what.equals("types/")) {
            StringBuilder json = new StringBuilder("{\"list\":[");
            for (Map.Entry<Integer, String> category : mCategories.entrySet()) {
                json.append(json.length() > 9 ? "," : "").append("{\"id\":").append(category.getKey())
                        .append(",\"cart_name\":").append(StandInServer.quote(category.getValue())).append('}');
            }
            return json.append("]}").toString();
        } else if (what.equals("category/") && String.valueOf(query.get("state")).matches("best|down|new")) {
            return page(sorted(mApps, query.get("state"), null), query.get("start"), query.get("end"), base);
        } else if (what.equals("applist/")) {
            List<App> list = new ArrayList<App>();
            for (App each : mApps) {
                if (String.valueOf(each.category).equals(query.get("cart_id"))) {
                    list.add(each);
                }
            }
            return page(list, query.get("start"), query.get("end"), base);
        } else if (what.equals("search/") || what.equals("suggest/")) {
            List<App> list = new ArrayList<App>();
            for (App each : mApps) {
                String name = each.name.toLowerCase(Locale.ROOT);
                if (what.equals("search/") ? (name + " " + each.description.toLowerCase(Locale.ROOT)).contains(keyword)
                        : name.startsWith(keyword)) {
                    list.add(each);
                }
            }
            return what.equals("search/") ? page(list, query.get("start"), query.get("end"), base) : names(list, 8);
        } else if (what.equals("recommend/")) {
            return names(sorted(mApps, "down", null), 6);
        } else if (app == null) {
            return null;
        } else if (what.equals("detail/")) {
            return "{\"name\":" + StandInServer.quote(app.name) + ",\"images\":" + StandInServer.quote(base + app.shots.replace(",", "," + base))
                    + ",\"description\":" + StandInServer.quote(app.description) + ",\"version\":" + StandInServer.quote(app.version)
                    + ",\"versionCode\":" + app.versionCode + ",\"addtime\":" + app.added + ",\"dev\":"
                    + StandInServer.quote(app.dev) + "}";
        } else if (what.equals("guest/")) {
            List<App> list = sorted(mApps, "down", app);
            list.remove(app);
            return page(list, "1", query.get("count"), base);
        } else if (what.equals("grade/")) {
            int score = parse(query.get("score"));
            if (score < 1 || score > 5 || query.get("account") == null) {
                return "{\"resultCode\":-1}";
            }
            app.gradeSum += score;
            app.grades++;
            return "{\"resultCode\":1}";
        } else if (what.equals("down/") && query.get("account") != null
                && String.valueOf(query.get("psd")).matches("[0-9a-f]{32}")) {
            app.down++;
            return "{\"addr\":" + StandInServer.quote(base + app.file) + "}";
        }
        return null;
    }

    /** The apps by average grade (best), downloads (down) or date added (new), highest first;
     * with near given, those of its category come first. */
    private static List<App> sorted(List<App> apps, final String state, final App near) {
        List<App> list = new ArrayList<App>(apps);
        Collections.sort(list, new Comparator<App>() {
            @Override
            public int compare(App a, App b) {
                if (near != null && (a.category == near.category) != (b.category == near.category)) {
                    return a.category == near.category ? -1 : 1;
                }
                return state.equals("best") ? Double.compare(average(b), average(a))
                        : state.equals("down") ? Integer.compare(b.down, a.down) : Long.compare(b.added, a.added);
            }
        });
        return list;
    }

    private App find(String id) {
        for (App app : mApps) {
            if (String.valueOf(app.id).equals(id)) {
                return app;
            }
        }
        return null;
    }

    private String page(List<App> list, String from, String to, String base) {
        int start = Math.max(1, parse(from));
        int end = Math.min(list.size(), parse(to));
        StringBuilder json = new StringBuilder("{\"list\":[");
        for (int i = start - 1; i < end; i++) {
            App app = list.get(i);
            json.append(i >= start ? "," : "").append("{\"name\":").append(StandInServer.quote(app.name)).append(",\"id\":")
                    .append(app.id).append(",\"package\":").append(StandInServer.quote(app.pkg)).append(",\"icon\":")
                    .append(StandInServer.quote(base + app.file.replace(".apk", ".png"))).append(",\"description\":")
                    .append(StandInServer.quote(app.description)).append(",\"version\":").append(StandInServer.quote(app.version))
                    .append(",\"versionCode\":").append(app.versionCode).append(",\"size\":").append(app.size)
                    .append(",\"dev\":").append(StandInServer.quote(app.dev)).append(",\"addtime\":").append(app.added)
                    .append(",\"cart_name\":").append(StandInServer.quote(mCategories.get(app.category))).append(",\"down\":")
                    .append(app.down).append(",\"average\":")
                    .append(StandInServer.quote(String.format(Locale.ROOT, "%.1f", average(app)))).append(",\"number\":")
                    .append(app.grades).append('}');
        }
        return json.append("]}").toString();
    }

    private static double average(App app) {
        return app.grades == 0 ? 0 : (double) app.gradeSum / app.grades;
    }

    private static String names(List<App> list, int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < Math.min(count, list.size()); i++) {
            text.append(i > 0 ? "," : "").append(list.get(i).name);
        }
        return text.toString();
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
