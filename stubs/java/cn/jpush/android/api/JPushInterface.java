// Stand-in for JPush's JPushInterface (cn.jpush.android.api), written for this project's callers.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * No push service is reached. Tags, alias and a registration id are kept in memory, and a while
 * after init/resumePush (the time a push service takes to connect) the app's receiver is told that
 * it is connected.
 */
public class JPushInterface {

    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /**
     * Random per process and registered nowhere, whereas JPush's id comes from its server and
     * persists across launches.
     */
    private static final String REGISTRATION_ID =
            UUID.randomUUID().toString().replace("-", "").substring(0, 19);
    private static Set<String> tags = new HashSet<>();
    private static String alias = "";

    public static void init(Context context) {
        sendConnected(context);
    }

    public static void resumePush(Context context) {
        sendConnected(context);
    }

    public static String getRegistrationID(Context context) {
        return REGISTRATION_ID;
    }

    public static void setTags(Context context, int sequence, Set<String> newTags) {
        // Only stored in memory, with no result callback, unlike JPush, which reports tag results
        // asynchronously to the receiver.
        tags = new HashSet<>(newTags);
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static Set<String> getTags(Context context) {
        return Collections.unmodifiableSet(tags);
    }

    public static String getAlias(Context context) {
        return alias;
    }

    private static final long CONNECT_MS = 3000;

    private static void sendConnected(Context context) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> broadcastConnected(context.getApplicationContext()), CONNECT_MS);
    }

    private static void broadcastConnected(Context context) {
        Intent intent = new Intent(ACTION_CONNECTION_CHANGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_CONNECTION_CHANGE, true);
        context.sendBroadcast(intent);
    }
}
