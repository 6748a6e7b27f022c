// Stand-in for the maker's base library (not served by any registry): error logging to logcat.
package com.feisukj.base.util;

import android.util.Log;

public class LogUtils {
    public static void e(String msg) {
        Log.e("LogUtils", msg);
    }
}
