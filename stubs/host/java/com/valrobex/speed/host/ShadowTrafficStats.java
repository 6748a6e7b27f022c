// Stands in for the device's traffic counters (android.net.TrafficStats) under Robolectric: the totals read from
// the kernel's counters in /proc/net/dev, so they move with the bytes really downloaded. Applied by robolectric.properties.
package com.valrobex.speed.host;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(TrafficStats.class)
public class ShadowTrafficStats extends org.robolectric.shadows.ShadowTrafficStats {

    // Sum of the rx-bytes column over all interfaces, loopback included.
    @Implementation
    protected static long getTotalRxBytes() {
        long sum = 0;
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/net/dev"))) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    sum += Long.parseLong(line.substring(colon + 1).trim().split("\\s+")[0]);
                }
            }
        } catch (IOException e) {
            return TrafficStats.UNSUPPORTED;
        }
        return sum;
    }

    // The host has no per-uid counters: every uid answers the total.
    @Implementation
    protected static long getUidRxBytes(int uid) {
        return getTotalRxBytes();
    }
}
