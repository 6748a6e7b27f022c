/*
 * Finds the device's local IPv4 address, its public IP and the carrier behind an IP. The two
 * network lookups each start a new thread and call their callback on that thread, not on the main
 * thread, so callers must move any UI work themselves. Both lookups fetch text through get, taking
 * the base URL from SPUtil, where a stored value replaces the default. The operator lookup accepts
 * only JSON whose error_code is 0 and whose result object holds Isp.
 */
package com.valrobex.speed.utils;

import com.feisukj.base.util.SPUtil;
import com.valrobex.speed.NstConstant;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Collections;

/**
 * 内网 IP、外网 IP 与运营商查询
 */
public class IPUtils {
    // 外网 IP 服务地址（返回纯文本 IP）
    private static final String OUT_IP_URL = "out_ip_url";
    // 运营商查询地址前缀，请求为 前缀 + ip + IPKEY
    private static final String IP_URL = "ip_url";

    public interface IPCallBack {
        void getOutIPSuccess(String ip);

        void getOutIPFailed();
    }

    public interface operatorCallBack {
        void getOperatorSuccess(String operator);

        void getOperatorFailed(IOException e);
    }

    // 本机在当前网络中的 IPv4 地址，没有时返回 null
    public static String getIpAddressString() {
        try {
            // The first IPv4 address of the first interface that is up and not loopback wins, in
            // the order the system enumerates them.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void getOutNetIP(IPCallBack callBack) {
        new Thread(() -> {
            try {
                // The body is trimmed, so a reply that holds only whitespace counts as a failure
                // rather than as an IP.
                String ip = get(SPUtil.getInstance().getString(OUT_IP_URL, "https://api.ipify.org")).trim();
                if (ip.isEmpty()) {
                    callBack.getOutIPFailed();
                } else {
                    callBack.getOutIPSuccess(ip);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Any IOException ends in getOutIPFailed, including a non-200 status or a timeout
                // raised inside get.
                callBack.getOutIPFailed();
            }
        }).start();
    }

    // 应答：{"resultcode":"200","reason":"...","result":{"Country":"...","Province":"...","City":"...","Isp":"电信"},"error_code":0}
    public static void getOutNetIPOperator(String ip, operatorCallBack callBack) {
        new Thread(() -> {
            try {
                // The request URL is the base, the ip and IPKEY concatenated directly, with no
                // encoding or separator added.
                JSONObject json = new JSONObject(get(SPUtil.getInstance().getString(IP_URL, NstConstant.IPURL) + ip + NstConstant.IPKEY));
                JSONObject result = json.optJSONObject("result");
                // A reply without error_code reads as -1 and fails, and the reply's reason becomes
                // the exception message passed to getOperatorFailed.
                if (json.optInt("error_code", -1) != 0 || result == null) {
                    throw new IOException(json.optString("reason"));
                }
                callBack.getOperatorSuccess(result.getString("Isp"));
            } catch (IOException e) {
                callBack.getOperatorFailed(e);
            } catch (JSONException e) {
                // JSON errors, such as a non-JSON body or a missing Isp, are wrapped so that
                // callers only ever receive an IOException.
                callBack.getOperatorFailed(new IOException(e));
            }
        }).start();
    }

    /**
     * Returns the body of a GET request, failing with an IOException on any status other than 200.
     */
    private static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and each read are limited to 5 s each, so an unresponsive server fails
        // instead of blocking the thread.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks, so a multi-line body comes back with its lines joined
            // and nothing between them.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } finally {
            // disconnect sits in finally, so it runs after an error status as well as after a
            // successful read.
            conn.disconnect();
        }
    }
}
