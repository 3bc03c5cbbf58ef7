/*
 * Stand-in for the watch system update server (updates.example): it builds the update list from
 * the update packages in stubs/data/ota/ (each zip's update.properties names the watch model, the
 * version it starts from, the version it brings and the notes; size and md5 are taken from the
 * file) and serves the packages themselves.
 */
package com.solvodor.standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class OtaArea implements StandInServer.Area {

    private static final String PREFIX = "/static/ota/";

    @Override
    public String host() {
        return "updates.example";
    }

    @Override
    public String pathPrefix() {
        return PREFIX;
    }

    @Override
    public void handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        String name = path.substring(PREFIX.length());
        File dir = new File(StandInServer.dataDir(), "ota");
        if (name.equals("update-list.xml")) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            StandInServer.send(exchange, 200, "text/xml", list(dir, "http://" + host + PREFIX));
        } else if (name.endsWith(".zip") && !name.contains("/")) {
            StandInServer.sendFile(exchange, new File(dir, name), "application/zip");
        } else {
            StandInServer.send(exchange, 404, "text/plain", "no such file");
        }
    }

    private static String list(File dir, String base) throws IOException {
        File[] zips = dir.listFiles();
        Arrays.sort(zips);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<updates>\n");
        for (File zip : zips) {
            if (!zip.getName().endsWith(".zip")) {
                continue;
            }
            Properties props = new Properties();
            ZipFile file = new ZipFile(zip);
            try {
                ZipEntry entry = file.getEntry("update.properties");
                InputStream in = file.getInputStream(entry);
                props.load(in);
                in.close();
            } finally {
                file.close();
            }
            xml.append("  <update model=\"").append(escape(props.getProperty("model")))
                    .append("\" from=\"").append(escape(props.getProperty("from")))
                    .append("\" to=\"").append(escape(props.getProperty("to")))
                    .append("\" size=\"").append(zip.length())
                    .append("\" md5=\"").append(md5(zip))
                    .append("\" url=\"").append(escape(base + zip.getName())).append("\">\n")
                    .append("    <description>").append(escape(props.getProperty("description")))
                    .append("</description>\n  </update>\n");
        }
        return xml.append("</updates>\n").toString();
    }

    static String md5(File file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
