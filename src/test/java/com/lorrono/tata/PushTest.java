/*
 * Tests the push integration under Robolectric. One test clears the push tags and alias, logs a
 * user in, starts MainActivity and waits until the app has set tags and an alias for that user.
 * The other tests broadcast a notification-opened intent and look for a showing dialog that holds
 * its title. start() launches the activity through TestHost, open() builds and sends the broadcast
 * and then lets the looper settle, and dialogWith() finds the dialog by title and collects its
 * texts.
 */
package com.lorrono.tata;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Push: the connected report sets the user's tags and alias; an opened notification shows its dialog. */
public class PushTest extends AppTest {

    private MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        return TestHost.start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    private static void open(String title, String content, String extras) {
        Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        // Limiting the broadcast to the app's own package means only the app's receivers get it.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
        intent.putExtra(JPushInterface.EXTRA_ALERT, content);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Settling for 200 ms lets the receiver run and the dialog appear before the caller looks
        // for it.
        TestHost.settle(200);
    }

    /** The texts of the showing dialog whose texts hold this title, or null. */
    private static List<String> dialogWith(String title) {
        Dialog d = MainScreenTest.shownDialog(title);
        // A missing dialog gives null rather than an empty list, so tests can assert that no
        // dialog was shown.
        return d == null ? null : TestHost.texts(d.getWindow().getDecorView());
    }

    @Test
    public void connectedPushSetsTheUsersTagsAndAlias() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both tags and alias are cleared first, so the wait below cannot pass on values left over
        // from an earlier test.
        JPushInterface.setTags(app, 0, Collections.emptySet());
        JPushInterface.setAlias(app, 0, "");
        TestHost.login("13800000002");
        start();
        // This waits up to 10 seconds for any tag to appear, which happens only after login and
        // the connected report.
        TestHost.waitFor("the tags", () -> !JPushInterface.getTags(app).isEmpty(), 10000);
        assertEquals(new HashSet<>(Arrays.asList("user", "2")), JPushInterface.getTags(app));
        assertEquals("manpaopao", JPushInterface.getAlias(app));
    }

    @Test
    public void openedNotificationShowsItsTitleAndContent() {
        start();
        // Null extras take the plain path, which still shows the title and content.
        open("系统通知", "您有一条新消息", null);
        List<String> texts = dialogWith("系统通知");
        assertTrue(String.valueOf(texts), texts != null && texts.contains("您有一条新消息"));
    }

    @Test
    public void notificationExtrasDecideTheDialog() {
        start();
        // a post notice (notiy_type 1) shows no dialog; other extras show the message
        open("帖子通知", "有人评论了你", "{\"notiy_type\":1,\"post_type\":\"post\"}");
        assertNull(dialogWith("帖子通知"));
        open("活动通知", "周末活动开始了", "{\"notiy_type\":2}");
        List<String> texts = dialogWith("活动通知");
        assertTrue(String.valueOf(texts), texts != null && texts.contains("周末活动开始了"));
        // An empty extras object has no notiy_type, so it is handled like type 2 and shows the
        // message.
        open("订阅通知", "你订阅的内容更新了", "{}");
        texts = dialogWith("订阅通知");
        assertTrue(String.valueOf(texts), texts != null && texts.contains("你订阅的内容更新了"));
    }
}
