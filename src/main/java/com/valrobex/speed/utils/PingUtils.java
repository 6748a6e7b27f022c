/*
 * Runs the system ping binary and parses the average round-trip time from its summary line. The
 * synchronous getAvgRTT blocks until ping exits, which takes at least several seconds when hosts
 * are slow, so it belongs off the main thread. The callback overload runs on the caller's thread
 * and only sorts the result into success or failed.
 */
package com.valrobex.speed.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 调用系统 ping 获取平均延迟
 */
public class PingUtils {
    // rtt min/avg/max/mdev = 0.045/0.058/0.071/0.011 ms
    private static final Pattern AVG = Pattern.compile("(?:rtt|round-trip) min/avg/max\\S* = [\\d.]+/([\\d.]+)/");

    public interface PingCallBack {
        void success(int avgRtt);

        void failed(int code);
    }

    /**
     * @param url     网址或 IP，去掉协议、端口和路径后作为主机
     * @param count   发包个数
     * @param timeout 每包超时（秒）
     * @return 平均延迟（毫秒），失败返回 -1
     */
    public static int getAvgRTT(String url, int count, int timeout) {
        try {
            String host = url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://", "").split("[/:?#]")[0];
            // -c sets how many packets ping sends, and -W sets how many seconds it waits for each
            // reply.
            Process process = new ProcessBuilder("ping", "-c", String.valueOf(count),
                    "-W", String.valueOf(timeout), host).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String avg = null;
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = AVG.matcher(line);
                // The last matching line wins, and avg stays null if ping prints no summary.
                if (matcher.find()) {
                    avg = matcher.group(1);
                }
            }
            // Both a zero exit status and a parsed average are required. Rounding turns 0.058 into
            // 0 ms and 12.5 into 13.
            if (process.waitFor() == 0 && avg != null) {
                return Math.round(Float.parseFloat(avg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static void getAvgRTT(String url, int count, int timeout, PingCallBack callBack) {
        int avg = getAvgRTT(url, count, timeout);
        // failed always receives -1, because that is the only negative value getAvgRTT returns.
        if (avg < 0) {
            callBack.failed(avg);
        } else {
            callBack.success(avg);
        }
    }
}
