package com.lorrono.tata;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.arch.QMUIFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host: starts the app as a user starts it (the manifest's launcher activity,
 * the clock running), or opens one screen the way the host does (MainActivity.of, once the main
 * screen has stored the server's settings), then prints what the screen shows and draws it. Run by
 * build/start.sh, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        File dir = new File("target/start");
        StringBuilder out = new StringBuilder();
        Application app = RuntimeEnvironment.getApplication();
        String screen = System.getProperty("screen", "");
        String user = System.getProperty("user", "");
        if (!user.isEmpty()) {
            // the user logged in on an earlier run (a seed user, password 123456)
            TestHost.login(user);
            out.append("(logged in as ").append(user).append(")\n");
        }
        Activity a;
        if (screen.isEmpty()) {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            a = TestHost.start((Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch);
            TestHost.settle(500);
            out.append("== launch\n").append(TestHost.describe(a));
            TestHost.png(a, new File(dir, "launch.png"));
            if (TestHost.dialog() != null) {
                out.append("(the user taps 确定)\n");
                TestHost.clickText(TestHost.dialog().getWindow().getDecorView(), "确定");
            }
            final Activity launcher = a;
            TestHost.waitFor("the next screen", () -> shadowOf(launcher).peekNextStartedActivity() != null, 15000);
            a = TestHost.follow(launcher);
        } else {
            String name = screen.contains(".") ? screen : "com.lorrono.tata.fragment." + screen;
            TestHost.loadSettings();
            Bundle args = new Bundle();
            String json = System.getProperty("args", "");
            if (!json.isEmpty()) {
                JSONObject o = JSON.parseObject(json);
                for (String k : o.keySet()) {
                    Object v = o.get(k);
                    if (v instanceof Integer) args.putInt(k, (Integer) v);
                    else args.putString(k, String.valueOf(v));
                }
            }
            a = TestHost.start(MainActivity.class,
                    MainActivity.of(app, (Class<? extends QMUIFragment>) Class.forName(name), args));
        }
        TestHost.settle(3000);
        out.append("== screen\n").append(TestHost.describe(a));
        TestHost.png(a, new File(dir, "screen.png"));
        out.append("(drawn to target/start/launch.png and target/start/screen.png)\n");
        dir.mkdirs();
        Files.write(new File(dir, "screen.txt").toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
    }
}
