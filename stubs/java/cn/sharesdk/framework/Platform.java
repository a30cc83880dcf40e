// Stand-in for ShareSDK's Platform (cn.sharesdk.framework), written for this project's callers.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;

/**
 * No platform app is reached. showUser answers with the account set for this platform in the
 * accounts file (system property "sharesdk.accounts", default stubs/sharesdk/accounts.json,
 * relative to the working directory), or with onError when none is set; share always completes.
 * The listener is called on the main thread.
 */
public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private static final String ACCOUNTS = "stubs/sharesdk/accounts.json";

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * The account argument is ignored, and no authorization runs in a platform app as it does in
     * ShareSDK.
     */
    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject user;
                try {
                    String path = System.getProperty("sharesdk.accounts", ACCOUNTS);
                    String text = new String(Files.readAllBytes(new File(path).toPath()),
                            StandardCharsets.UTF_8);
                    user = new JSONObject(text).optJSONObject(name);
                    if (user == null) {
                        throw new IllegalStateException("no account set for " + name);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError(Platform.this, ACTION_USER_INFOR, e);
                    }
                    return;
                }
                HashMap<String, Object> res = new HashMap<>();
                Iterator<String> keys = user.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    db.put(key, user.optString(key));
                    res.put(key, user.optString(key));
                }
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
                }
            }
        });
    }

    /**
     * The params are ignored and nothing is sent, whereas ShareSDK hands the content to the
     * platform and can report onError or onCancel.
     */
    public void share(ShareParams params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    public static class ShareParams {
        private String text;
        private String title;
        private String url;
        private String titleUrl;
        private String imageUrl;
        private int shareType;

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
