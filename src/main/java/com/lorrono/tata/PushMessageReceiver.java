package com.lorrono.tata;

import android.content.Context;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's push receiver: it hands the push connection and an opened notification to MainActivity
 * as MessageEvents.
 */
public class PushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onConnected(Context context, boolean isConnected) {
        if (!isConnected) {
            return;
        }
        JSONObject event = new JSONObject();
        event.put("event_type", "Jpush_onConnected");
        EventBus.getDefault().post(new MessageEvent(event));
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        JSONObject event = new JSONObject();
        event.put("event_type", "Jpush_onNotifyMessageOpened");
        event.put("title", message.notificationTitle);
        event.put("content", message.notificationContent);
        // MainActivity parses "extras" when present and not empty, so it is left out when null.
        if (message.notificationExtras != null) {
            event.put("extras", message.notificationExtras);
        }
        EventBus.getDefault().post(new MessageEvent(event));
    }
}
