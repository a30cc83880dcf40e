package com.lorrono.tata.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * Static helpers over the stored preferences (user info, settings, arrays), the request envelope of
 * the legacy php calls, display strings and the ad placeholder rows of the lists.
 */
public class AppUtils {
    private static final Random random = new Random();

    /**
     * The logged-in user as stored under "userinfo" (the data of the login answer). Never null:
     * logged out it is an object whose "Token" is "".
     */
    public static JSONObject get_user_info() {
        JSONObject userinfo = get_prefs_data("userinfo");
        if (userinfo.getString("Token") == null) {
            userinfo.put("Token", "");
        }
        return userinfo;
    }

    public static void clear_userinfo() {
        PreferenceUtils.getPreferences().edit().remove("userinfo").apply();
    }

    /** The preference parsed as a JSON array; an empty array when absent or empty. */
    public static JSONArray get_prefs_array(String key) {
        String value = PreferenceUtils.getString(key, "");
        if (value == null || value.isEmpty()) {
            return new JSONArray();
        }
        return JSON.parseArray(value);
    }

    /** The preference parsed as a JSON object; an empty object when absent or empty. */
    public static JSONObject get_prefs_data(String key) {
        String value = PreferenceUtils.getString(key, "");
        if (value == null || value.isEmpty()) {
            return new JSONObject();
        }
        return JSON.parseObject(value);
    }

    /** The envelope of the api/*.php calls; the callers add "token" and "data". */
    public static JSONObject create_post_data(Context context) {
        JSONObject post_data = new JSONObject();
        post_data.put("platform", "android");
        post_data.put("version", getVersionName(context));
        post_data.put("time", System.currentTimeMillis() / 1000);
        return post_data;
    }

    /** The request body of the api/*.php calls: the envelope as a JSON string. */
    public static String post_data(JSONObject post_data) {
        return post_data.toJSONString();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Display form of a count: as is below 10000, else in 万 with one decimal (12345 gives "1.2万"). */
    public static String get_number(int number) {
        if (number < 10000) {
            return String.valueOf(number);
        }
        return String.format("%.1f万", number / 10000f);
    }

    /** The first max characters followed by suffix, or the text itself when it is not longer. */
    public static String substrings(String text, int max, String suffix) {
        if (text == null || text.length() <= max) {
            return text;
        }
        return text.substring(0, max) + suffix;
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String md5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** An ad placeholder row: the adapters show an ad view in it (ad_loaded 0 until one is put in). */
    private static JSONObject ad_row() {
        JSONObject row = new JSONObject();
        row.put("is_ad", 1);
        row.put("ad_loaded", 0);
        return row;
    }

    /** The page's rows with one ad row in their middle; an empty page stays empty. */
    public static JSONArray add_ad_row(int page, JSONArray rows, String api) {
        JSONArray all = new JSONArray();
        all.fluentAddAll(rows);
        if (all.size() > 0) {
            all.add((all.size() + 1) / 2, ad_row());
        }
        return all;
    }

    /** The rows with one ad row at a random position. */
    public static JSONArray rand_ad_row(JSONArray rows) {
        JSONArray all = new JSONArray();
        all.fluentAddAll(rows);
        all.add(random.nextInt(all.size() + 1), ad_row());
        return all;
    }

    /** Adds the post id to the array stored under key (sent later as the "unlike" param). */
    public static void unlike_post(Integer id, String key) {
        JSONArray unlike = get_prefs_array(key);
        if (!unlike.contains(id)) {
            unlike.add(id);
        }
        PreferenceUtils.setString(key, unlike.toJSONString());
    }
}
