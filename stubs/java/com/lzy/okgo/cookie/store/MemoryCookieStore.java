// Stand-in for OkGo 3 (com.lzy.okgo), written for this project's callers.
package com.lzy.okgo.cookie.store;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** Cookies kept in memory; a cookie replaces an earlier one with the same name, domain and path. */
public class MemoryCookieStore implements CookieStore {
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> list) {
        for (Cookie cookie : list) {
            cookies.put(cookie.name() + "@" + cookie.domain() + cookie.path(), cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : cookies.values()) {
            if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }
}
