/*
 * Stand-in for the theme part of the app's own server (203.0.113.10:8810, /v1/theme/): the theme
 * list, each theme's icon and preview images, its download address (with size and md5) and the
 * theme zip itself. Every theme is one zip in stubs/data/theme/, named <id>.zip: its
 * theme.properties gives the name, author, description and time added (name.<locale code> and
 * description.<locale code> for other languages), and icon.png and preview*.png are served from it.
 */
package com.solvodor.standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class ThemeArea implements StandInServer.Area {

    private static final String PREFIX = "/v1/theme/";

    @Override
    public String host() {
        return "203.0.113.10:8810";
    }

    @Override
    public String pathPrefix() {
        return PREFIX;
    }

    @Override
    public void handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        File dir = new File(StandInServer.dataDir(), "theme");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + PREFIX;
        String[] parts = path.substring(PREFIX.length()).split("/");
        Map<Long, File> themes = themes(dir);
        if (themes == null) {
            StandInServer.send(exchange, 404, "text/plain", "no themes");
        } else if (parts[0].equals("themelist")) {
            StandInServer.send(exchange, 200, "application/json", list(themes, base, query.get("locale")));
        } else if (parts[0].equals("down") && themes.containsKey(id(query.get("id")))) {
            long id = id(query.get("id"));
            File zip = themes.get(id);
            StringBuilder images = new StringBuilder();
            for (String name : entries(zip, "preview")) {
                images.append(images.length() > 0 ? "," : "").append(base).append("image/").append(id).append('/').append(name);
            }
            StandInServer.send(exchange, 200, "application/json", "{\"addr\":\"" + base + "file/" + id + ".zip\",\"size\":"
                    + zip.length() + ",\"md5\":\"" + OtaArea.md5(zip) + "\",\"images\":\"" + images + "\"}");
        } else if (parts[0].equals("file") && parts.length == 2 && parts[1].endsWith(".zip")
                && themes.containsKey(id(parts[1].substring(0, parts[1].length() - 4)))) {
            StandInServer.sendFile(exchange, themes.get(id(parts[1].substring(0, parts[1].length() - 4))), "application/zip");
        } else if (parts[0].equals("icon") && parts.length == 2 && parts[1].endsWith(".png")) {
            sendEntry(exchange, themes.get(id(parts[1].substring(0, parts[1].length() - 4))), "icon.png");
        } else if (parts[0].equals("image") && parts.length == 3 && parts[2].startsWith("preview")) {
            sendEntry(exchange, themes.get(id(parts[1])), parts[2]);
        } else {
            StandInServer.send(exchange, 404, "text/plain", "no such theme path");
        }
    }

    /** The themes by id, or null when there is no theme folder. */
    private static Map<Long, File> themes(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        Map<Long, File> themes = new TreeMap<Long, File>();
        for (File file : files) {
            String name = file.getName();
            if (name.matches("\\d+\\.zip")) {
                themes.put(Long.valueOf(name.substring(0, name.length() - 4)), file);
            }
        }
        return themes;
    }

    private static long id(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The list the app reads, each theme's texts in the asked locale or the default ones. */
    private static String list(Map<Long, File> themes, String base, String locale) throws IOException {
        StringBuilder json = new StringBuilder("{\"list\":[");
        for (Map.Entry<Long, File> theme : themes.entrySet()) {
            Properties props = properties(theme.getValue());
            json.append(json.length() > 9 ? "," : "")
                    .append("{\"id\":").append(theme.getKey())
                    .append(",\"icon\":\"").append(base).append("icon/").append(theme.getKey()).append(".png\"")
                    .append(",\"addtime\":").append(props.getProperty("addtime"))
                    .append(",\"name\":").append(StandInServer.quote(text(props, "name", locale)))
                    .append(",\"dev\":").append(StandInServer.quote(props.getProperty("dev")))
                    .append(",\"description\":").append(StandInServer.quote(text(props, "description", locale))).append('}');
        }
        return json.append("]}").toString();
    }

    private static String text(Properties props, String key, String locale) {
        return props.getProperty(key + "." + locale, props.getProperty(key));
    }

    private static Properties properties(File zip) throws IOException {
        Properties props = new Properties();
        ZipFile file = new ZipFile(zip);
        try {
            InputStream in = file.getInputStream(file.getEntry("theme.properties"));
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            in.close();
        } finally {
            file.close();
        }
        return props;
    }

    private static List<String> entries(File zip, String prefix) throws IOException {
        List<String> names = new ArrayList<String>();
        ZipFile file = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(prefix) && !name.contains("/")) {
                    names.add(name);
                }
            }
        } finally {
            file.close();
        }
        Collections.sort(names);
        return names;
    }

    private static void sendEntry(HttpExchange exchange, File zip, String name) throws IOException {
        ZipFile file = zip == null ? null : new ZipFile(zip);
        try {
            ZipEntry entry = file == null ? null : file.getEntry(name);
            if (entry == null) {
                StandInServer.send(exchange, 404, "text/plain", "no such image");
                return;
            }
            InputStream in = file.getInputStream(entry);
            byte[] bytes = in.readAllBytes();
            in.close();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } finally {
            if (file != null) {
                file.close();
            }
        }
    }

}
