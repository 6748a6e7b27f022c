/*
 * Holds one process-wide OpenHelper. getHelper returns null until initHelper runs, and each later
 * call to initHelper replaces the helper.
 */
package com.valrobex.speed.utils.sql;

import android.content.Context;

/**
 * 数据库入口
 */
public class DatabaseUtils {
    private static OpenHelper helper;

    public static void initHelper(Context context, String name) {
        helper = new OpenHelper(context, name);
    }

    public static OpenHelper getHelper() {
        return helper;
    }
}
