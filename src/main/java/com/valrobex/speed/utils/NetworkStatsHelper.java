/*
 * Sums the bytes one app uid received over mobile networks since a given start time, using
 * NetworkStatsManager. The manager and the uid are fixed at construction, and getUidByPackageName
 * turns a package name into the uid to pass in. Both methods report failure with a sentinel value
 * rather than an exception.
 */
package com.valrobex.speed.utils;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

/**
 * 按 uid 统计流量
 */
public class NetworkStatsHelper {
    private final NetworkStatsManager networkStatsManager;
    private final int packageUid;

    public NetworkStatsHelper(NetworkStatsManager networkStatsManager, int packageUid) {
        this.networkStatsManager = networkStatsManager;
        this.packageUid = packageUid;
    }

    // 包名对应的 uid，找不到返回 -1
    public static int getUidByPackageName(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An unknown package gives -1, which is not a uid any installed package has.
            return -1;
        }
    }

    // startTime 至今该 uid 的移动网络下行字节数，读取失败返回 0
    public long getPackageRxBytesMobile(Context context, long startTime) {
        long rxBytes = 0;
        // The window runs from startTime to the moment of the call, with a null subscriber id.
        // try-with-resources closes the NetworkStats afterwards.
        try (NetworkStats stats = networkStatsManager.queryDetailsForUid(ConnectivityManager.TYPE_MOBILE,
                null, startTime, System.currentTimeMillis(), packageUid)) {
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            while (stats.hasNextBucket()) {
                stats.getNextBucket(bucket);
                rxBytes += bucket.getRxBytes();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return rxBytes;
    }
}
