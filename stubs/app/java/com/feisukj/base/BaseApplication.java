// Stand-in for the maker's base library (not served by any registry): BaseApplication, the main-thread handler and the application context.
package com.feisukj.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BaseApplication extends Application {
    public static Handler handler = new Handler(Looper.getMainLooper());
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
