// Stand-in for JPush's receiver base class (cn.jpush.android.service.JPushMessageReceiver), written for this project's callers.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

/**
 * Turns the connection and notification-opened broadcasts into the two callbacks below.
 */
public class JPushMessageReceiver extends BroadcastReceiver {

    /**
     * Handles only these two actions, whereas JPush's receiver also reports registration, custom
     * messages and tag or alias results.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(action)) {
            onConnected(context, intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            NotificationMessage message = new NotificationMessage();
            message.notificationTitle = intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            message.notificationContent = intent.getStringExtra(JPushInterface.EXTRA_ALERT);
            message.notificationExtras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            onNotifyMessageOpened(context, message);
        }
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }
}
