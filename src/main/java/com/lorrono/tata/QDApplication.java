package com.lorrono.tata;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.lzy.okgo.OkGo;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.lorrono.tata.manager.ActivityLifecycleManager;

/**
 * The application. It keeps the application context for the classes that take none
 * (PreferenceUtils reads its store through getContext()), and sets up the HTTP client, the logger,
 * push and the activity tracker.
 */
public class QDApplication extends Application {
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // PreferenceUtils' store is the SharedPreferences of this context.
        context = getApplicationContext();

        // Relative URLs such as "api/ajax.php" are resolved against this base.
        OkGo.getInstance().init(this);
        OkGo.getInstance().setBaseUrl("https://api.example/");

        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter());

        JPushInterface.init(this);

        registerActivityLifecycleCallbacks(ActivityLifecycleManager.get());
    }
}
