/*
 * Two helpers for the SDK server: a per-install user id kept in the calvatro_fbsdk preferences
 * next to DataHelper's flag, and an MD5 signature over the request parameters.
 */
package com.calvatro.fbsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class Util {

    /**
     * This install's user id, made once and kept.
     */
    public static String getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calvatro_fbsdk", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        // Only the first call creates the UUID; every later call returns the stored one.
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", userId).apply();
        }
        return userId;
    }

    /**
     * The lowercase hex MD5 of the entries sorted by key, written k=v and joined by '&amp;',
     * followed by the key.
     */
    public static String getSignStr(String key, HashMap<String, String> map) {
        StringBuilder text = new StringBuilder();
        // TreeMap sorts by key, so the result does not depend on HashMap order; for example
        // {uid=u, gid=7} with key k gives gid=7&uid=uk before hashing.
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        text.append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            // The positive BigInteger with %032x keeps leading zeros, so the result always has 32
            // hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
