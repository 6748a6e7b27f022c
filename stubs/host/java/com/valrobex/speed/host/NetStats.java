// Stands in for the device's network stats service ("netstats", the binder behind NetworkStatsManager) under
// Robolectric: it answers the device's mobile summary and each uid's mobile history from figures a run or test sets.
package com.valrobex.speed.host;

import android.content.Context;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;
import android.os.SystemClock;
import android.text.format.DateUtils;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class NetStats {
    private static final long ANY = Long.MIN_VALUE;
    // start -> {rx, tx}
    private static final TreeMap<Long, long[]> device = new TreeMap<>();
    private static final Map<Integer, TreeMap<Long, long[]>> uids = new HashMap<>();
    private static boolean registered;

    private interface Answer {
        Object answer(String method, Object[] args);
    }

    /** What querySummaryForDevice(TYPE_MOBILE, …) answers for any range (added to the days set below). */
    public static synchronized void setDeviceMobile(long rx, long tx) {
        register();
        device.put(ANY, new long[] {rx, tx});
    }

    /** One day's mobile use: querySummaryForDevice over [start, end) answers the sum of the days whose start lies in it. */
    public static synchronized void setDeviceMobileDay(long dayStart, long rx, long tx) {
        register();
        device.put(dayStart, new long[] {rx, tx});
    }

    /** A uid's mobile use in the day from bucketStart: queryDetailsForUid over [start, end] answers one bucket per day whose start lies in it. */
    public static synchronized void setUidMobile(int uid, long bucketStart, long rx, long tx) {
        register();
        uids.computeIfAbsent(uid, k -> new TreeMap<>()).put(bucketStart, new long[] {rx, tx});
    }

    /** Drops every figure (the service, registered, then answers 0 and no buckets). */
    public static synchronized void clear() {
        register();
        device.clear();
        uids.clear();
    }

    private static void register() {
        if (registered) {
            return;
        }
        registered = true;
        INetworkStatsSession session = proxy(INetworkStatsSession.class, NetStats::session);
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class,
                proxy(INetworkStatsService.class, (method, args) -> method.startsWith("openSession") ? session : null));
    }

    private static synchronized Object session(String method, Object[] args) {
        boolean mobile = args != null && args[0] instanceof NetworkTemplate
                && ((NetworkTemplate) args[0]).getMatchRule() == NetworkTemplate.MATCH_MOBILE;
        if (method.equals("getDeviceSummaryForNetwork")) {
            long rx = 0;
            long tx = 0;
            for (Map.Entry<Long, long[]> e : device.entrySet()) {
                if (mobile && (e.getKey() == ANY || e.getKey() >= (long) args[1] && e.getKey() < (long) args[2])) {
                    rx += e.getValue()[0];
                    tx += e.getValue()[1];
                }
            }
            return new NetworkStats(SystemClock.elapsedRealtime(), 1).insertEntry(NetworkStats.IFACE_ALL, rx, 0, tx, 0);
        }
        if (method.equals("getHistoryIntervalForUid")) {
            TreeMap<Long, long[]> days = mobile ? uids.get((int) args[1]) : null;
            Map<Long, long[]> range = days == null ? Map.of() : days.subMap((long) args[5], true, (long) args[6], true);
            NetworkStatsHistory.Builder history = new NetworkStatsHistory.Builder(DateUtils.DAY_IN_MILLIS, range.size());
            for (Map.Entry<Long, long[]> e : range.entrySet()) {
                history.addEntry(new NetworkStatsHistory.Entry(e.getKey(), 0, e.getValue()[0], 0, e.getValue()[1], 0, 0));
            }
            return history.build();
        }
        return null;
    }

    // Object's methods as themselves; other methods as the answer, or 0/false/null.
    private static <T> T proxy(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, m, args) -> {
            switch (m.getName()) {
                case "equals":
                    return self == args[0];
                case "hashCode":
                    return System.identityHashCode(self);
                case "toString":
                    return type.getSimpleName() + " stand-in";
                default:
                    Object value = answer.answer(m.getName(), args);
                    return value != null || !m.getReturnType().isPrimitive() || m.getReturnType() == void.class
                            ? value : Array.get(Array.newInstance(m.getReturnType(), 1), 0);
            }
        }));
    }
}
