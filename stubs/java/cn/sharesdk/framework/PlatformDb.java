// Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework), written for this project's callers.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in account of a platform, as read from the accounts file by Platform.showUser.
 */
public class PlatformDb {

    private final Map<String, String> values = new HashMap<>();

    void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public String getToken() {
        return get("token");
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String getUserGender() {
        return get("gender");
    }
}
