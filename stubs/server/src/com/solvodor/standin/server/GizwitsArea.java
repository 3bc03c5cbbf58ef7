/*
 * Stand-in for the Gizwits data-access cloud (GizDataAccessConfig.baseUrl), which the SDK reaches
 * with loopj; loopj ignores the proxy settings, so a run points baseUrl at this server. One
 * instance answers /app/ (sign-in: users, logins, verify codes, password reset, kept in memory;
 * a verify code "sent" by SMS is printed), the other /bt/data (stores the posted records, returns
 * them filtered by product key, serial, time range, skip and limit). Errors are HTTP 400 with
 * {"error_code":..,"error_message":..}; every call needs X-Gizwits-Application-Id, the changes
 * and the data also a user token (X-Gizwits-User-token).
 */
package com.solvodor.standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GizwitsArea implements StandInServer.Area {

    private static final class User {
        final String uid = UUID.randomUUID().toString().replace("-", "");
        final String token = UUID.randomUUID().toString().replace("-", "");
        String username;
        String phone;
        String email;
        String password;
        String phoneId;
        String thirdId;
    }

    /** A refusal, answered as the cloud's error object. */
    private static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Shared by the two instances: one cloud. */
    private static final List<User> USERS = new ArrayList<User>();
    private static final Map<String, String> CODES = new HashMap<String, String>();
    private static final List<JSONObject> RECORDS = new ArrayList<JSONObject>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String mPrefix;

    GizwitsArea(String prefix) {
        mPrefix = prefix;
    }

    @Override
    public String host() {
        return "api.iot-cloud.example";
    }

    @Override
    public String pathPrefix() {
        return mPrefix;
    }

    @Override
    public void handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        String method = exchange.getRequestMethod();
        String appId = exchange.getRequestHeaders().getFirst("X-Gizwits-Application-Id");
        String token = exchange.getRequestHeaders().getFirst("X-Gizwits-User-token");
        try {
            JSONObject body = "GET".equals(method) ? new JSONObject() : new JSONObject(StandInServer.readBody(exchange));
            // Any non-empty application id gets through here, unlike the Gizwits cloud, which also
            // refuses an id that is not registered with it.
            if (appId == null || appId.isEmpty()) {
                throw new Refusal(9003, "invalid appid");
            }
            JSONObject reply;
            int status = 200;
            synchronized (USERS) {
                if (path.equals("/app/users") && "POST".equals(method)) {
                    reply = credentials(createUser(body));
                    status = 201;
                } else if (path.equals("/app/users") && "PUT".equals(method)) {
                    change(byToken(token), body);
                    reply = new JSONObject().put("updatedAt", System.currentTimeMillis() / 1000);
                } else if (path.equals("/app/login") && "POST".equals(method)) {
                    reply = credentials(login(body.optString("username"), body.optString("password")));
                } else if (path.equals("/app/codes") && "POST".equals(method)) {
                    sendCode(body.optString("phone"));
                    reply = null;
                    status = 201;
                } else if (path.equals("/app/reset_password") && "POST".equals(method)) {
                    resetPassword(body);
                    reply = new JSONObject();
                } else if (path.equals("/bt/data") && "POST".equals(method)) {
                    byToken(token);
                    save(body);
                    reply = null;
                    status = 201;
                } else if (path.equals("/bt/data") && "GET".equals(method)) {
                    byToken(token);
                    reply = load(query);
                } else {
                    StandInServer.send(exchange, 404, "text/plain", "no such cloud path " + method + " " + path);
                    return;
                }
            }
            StandInServer.send(exchange, status, "application/json", reply == null ? "" : reply.toString());
        } catch (Refusal r) {
            StandInServer.send(exchange, 400, "application/json", error(r.code, r.getMessage()));
        } catch (JSONException | NumberFormatException e) {
            StandInServer.send(exchange, 400, "application/json", error(8003, "invalid request: " + e.getMessage()));
        }
    }

    private static String error(int code, String message) {
        try {
            return new JSONObject().put("error_code", code).put("error_message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject credentials(User user) throws JSONException {
        return new JSONObject().put("uid", user.uid).put("token", user.token)
                .put("expire_at", System.currentTimeMillis() / 1000 + 7 * 24 * 3600);
    }

    /** Anonymous (by phone id), third-party (by authData), or named by phone, e-mail or user name. */
    private static User createUser(JSONObject body) throws JSONException, Refusal {
        User user = new User();
        if (body.has("phone_id")) {
            User known = find("phoneId", body.getString("phone_id"));
            user.phoneId = body.getString("phone_id");
            return known != null ? known : add(user);
        }
        if (body.has("authData")) {
            JSONObject auth = body.getJSONObject("authData");
            User known = find("thirdId", auth.getString("src") + ":" + auth.getString("uid"));
            user.thirdId = auth.getString("src") + ":" + auth.getString("uid");
            return known != null ? known : add(user);
        }
        user.password = required(body, "password");
        if (body.has("phone")) {
            user.phone = unused("phone", body.getString("phone"), 9018);
            checkCode(user.phone, body.optString("code"));
        } else if (body.has("email")) {
            user.email = unused("email", body.getString("email"), 9019);
        } else {
            user.username = unused("username", required(body, "username"), 9019);
        }
        return add(user);
    }

    private static User login(String name, String password) throws Refusal {
        for (User user : USERS) {
            if (name.equals(user.username) || name.equals(user.phone) || name.equals(user.email)) {
                if (!password.equals(user.password)) {
                    throw new Refusal(9020, "username or password error");
                }
                return user;
            }
        }
        throw new Refusal(9005, "user not exist");
    }

    /** A password change, a new e-mail or phone, or an anonymous user taking a name or a phone. */
    private static void change(User user, JSONObject body) throws JSONException, Refusal {
        if (body.has("old_pwd")) {
            if (!body.getString("old_pwd").equals(user.password)) {
                throw new Refusal(9020, "username or password error");
            }
            user.password = required(body, "new_pwd");
            return;
        }
        if ((body.has("username") || body.has("password")) && user.phoneId == null) {
            throw new Refusal(8003, "not an anonymous user");
        }
        if (body.has("phone")) {
            String phone = unused("phone", body.getString("phone"), 9018);
            checkCode(phone, body.optString("code"));
            user.phone = phone;
        } else if (body.has("username")) {
            user.username = unused("username", body.getString("username"), 9019);
        } else if (body.has("email")) {
            user.email = unused("email", body.getString("email"), 9019);
        } else {
            throw new Refusal(8003, "nothing to change");
        }
        if (body.has("password")) {
            user.password = body.getString("password");
            user.phoneId = null;
        }
    }

    private static void sendCode(String phone) throws Refusal {
        if (!phone.matches("1[0-9]{10}")) {
            throw new Refusal(8003, "invalid phone number");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(phone, code);
        System.out.println("stand-in cloud: SMS to " + phone + ": verify code " + code);
    }

    private static void resetPassword(JSONObject body) throws JSONException, Refusal {
        if (body.has("phone")) {
            String phone = body.getString("phone");
            checkCode(phone, body.optString("code"));
            User user = find("phone", phone);
            if (user == null) {
                throw new Refusal(9005, "user not exist");
            }
            user.password = required(body, "new_pwd");
        } else if (find("email", required(body, "email")) == null) {
            throw new Refusal(9005, "user not exist");
        } else {
            System.out.println("stand-in cloud: mail to " + body.getString("email") + ": reset your password");
        }
    }

    private static void save(JSONObject body) throws JSONException, Refusal {
        String productKey = required(body, "product_key");
        String deviceSn = body.optString("device_sn");
        JSONArray data = body.getJSONArray("data");
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < data.length(); i++) {
            JSONObject record = new JSONObject(data.getJSONObject(i).toString());
            record.put("product_key", productKey).put("device_sn", deviceSn);
            if (!record.has("ts")) {
                record.put("ts", now);
            }
            RECORDS.add(record);
        }
    }

    /** The records of a product (and serial), ts within start_ts..end_ts, oldest first, paged. */
    private static JSONObject load(Map<String, String> query) throws JSONException, Refusal {
        String productKey = query.get("product_key");
        if (productKey == null || productKey.isEmpty()) {
            throw new Refusal(9002, "invalid product key");
        }
        String deviceSn = query.get("device_sn");
        long start = number(query, "start_ts", Long.MIN_VALUE);
        long end = number(query, "end_ts", Long.MAX_VALUE);
        int limit = (int) number(query, "limit", 20);
        int skip = (int) Math.max(0, number(query, "skip", 0));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject record : RECORDS) {
            long ts = record.getLong("ts");
            if (productKey.equals(record.getString("product_key")) && ts >= start && ts <= end
                    && (deviceSn == null || deviceSn.isEmpty() || deviceSn.equals(record.getString("device_sn")))) {
                found.add(record);
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.optLong("ts"), b.optLong("ts"));
            }
        });
        limit = limit <= 0 ? 20 : limit;
        JSONArray page = new JSONArray();
        for (int i = skip; i < found.size() && i < skip + limit; i++) {
            page.put(found.get(i));
        }
        JSONObject meta = new JSONObject().put("total", found.size()).put("limit", limit).put("skip", skip);
        return new JSONObject().put("data", page).put("meta", meta);
    }

    private static long number(Map<String, String> query, String name, long otherwise) {
        String value = query.get(name);
        return value == null || value.isEmpty() ? otherwise : Long.parseLong(value);
    }

    private static String required(JSONObject body, String name) throws Refusal {
        String value = body.optString(name);
        if (value.isEmpty()) {
            throw new Refusal(8003, name + " is missing");
        }
        return value;
    }

    private static void checkCode(String phone, String code) throws Refusal {
        if (code.isEmpty() || !code.equals(CODES.get(phone))) {
            throw new Refusal(9010, "invalid verify code");
        }
        CODES.remove(phone);
    }

    private static User byToken(String token) throws Refusal {
        for (User user : USERS) {
            if (user.token.equals(token)) {
                return user;
            }
        }
        throw new Refusal(9004, "invalid token");
    }

    private static User find(String field, String value) {
        for (User user : USERS) {
            if (value.equals(field(user, field))) {
                return user;
            }
        }
        return null;
    }

    /** The value, refused with the given code when a user has it already. */
    private static String unused(String field, String value, int code) throws Refusal {
        if (find(field, value) != null) {
            throw new Refusal(code, field + " already exists");
        }
        return value;
    }

    private static String field(User user, String field) {
        return "phone".equals(field) ? user.phone : "email".equals(field) ? user.email
                : "username".equals(field) ? user.username : "phoneId".equals(field) ? user.phoneId : user.thirdId;
    }

    private static User add(User user) {
        USERS.add(user);
        return user;
    }
}
