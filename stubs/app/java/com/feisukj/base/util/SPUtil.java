// Stand-in for the maker's base library (not served by any registry): the app's SharedPreferences store.
package com.feisukj.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.feisukj.base.BaseApplication;

public class SPUtil {
    private static final SPUtil instance = new SPUtil();

    public static SPUtil getInstance() {
        return instance;
    }

    private SharedPreferences sp() {
        return BaseApplication.getContext().getSharedPreferences("speed_sp", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public long getLong(String key, long def) {
        return sp().getLong(key, def);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public SPUtil putString(String key, String value) {
        sp().edit().putString(key, value).apply();
        return this;
    }

    public SPUtil putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
        return this;
    }

    public SPUtil putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
        return this;
    }

    public SPUtil putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
        return this;
    }
}
