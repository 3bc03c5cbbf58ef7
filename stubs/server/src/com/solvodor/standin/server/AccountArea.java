/*
 * Stand-in for the account part of the app's own server (sign-in): the GET paths
 * /account/check/, /account/reg/, /account/load/ and /account/editpsd/ as the account screens
 * call them. Users are kept in memory, the guest account (password 123456) is there from the
 * start, passwords are compared as the MD5 hex the app sends. Replies {"resultCode":1,...} or
 * {"resultCode":-1,"reason":"..."}.
 */
package com.solvodor.standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

final class AccountArea implements StandInServer.Area {

    /** Account name to the MD5 hex of its password. */
    private final Map<String, String> mUsers = new HashMap<String, String>();

    AccountArea() {
        mUsers.put("guest", md5("123456"));
    }

    @Override
    public String host() {
        return "203.0.113.10:8810";
    }

    @Override
    public String pathPrefix() {
        return "/account/";
    }

    @Override
    public void handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!path.matches("/account/(check|reg|load|editpsd)/")) {
            StandInServer.send(exchange, 404, "text/plain", "no such account path " + path);
            return;
        }
        String account = query.get("account");
        String psd = query.get("psd");
        String reply;
        synchronized (mUsers) {
            if (account == null || account.isEmpty()) {
                reply = failure("account is missing");
            } else if (path.equals("/account/check/")) {
                reply = mUsers.containsKey(account) ? failure("account already exists") : success();
            } else if (psd == null || psd.isEmpty()) {
                reply = failure("password is missing");
            } else if (path.equals("/account/reg/")) {
                if (mUsers.containsKey(account)) {
                    reply = failure("account already exists");
                } else {
                    mUsers.put(account, psd);
                    reply = success();
                }
            } else if (!mUsers.containsKey(account)) {
                reply = failure("no such account");
            } else if (!mUsers.get(account).equalsIgnoreCase(psd)) {
                reply = failure("wrong password");
            } else if (path.equals("/account/load/")) {
                reply = "{\"resultCode\":1,\"accountInfo\":{\"account\":" + StandInServer.quote(account) + ",\"nickname\":"
                        + StandInServer.quote(account) + ",\"headIcon\":\"\"}}";
            } else {
                String psdNew = query.get("psdNew");
                if (psdNew == null || psdNew.isEmpty()) {
                    reply = failure("new password is missing");
                } else {
                    mUsers.put(account, psdNew);
                    reply = success();
                }
            }
        }
        StandInServer.send(exchange, 200, "application/json", reply);
    }

    private static String success() {
        return "{\"resultCode\":1}";
    }

    private static String failure(String reason) {
        return "{\"resultCode\":-1,\"reason\":" + StandInServer.quote(reason) + "}";
    }


    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
