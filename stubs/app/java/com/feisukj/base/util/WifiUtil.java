// Stand-in for the maker's base library (not served by any registry): reads the current Wi-Fi connection.
package com.feisukj.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiUtil {
    private static WifiUtil instance;
    private final Context context;

    private WifiUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new WifiUtil(context);
    }

    public static WifiUtil getInstance() {
        return instance;
    }

    public WifiInfo getWifiInfo() {
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
    }

    public String getSsid() {
        String ssid = getWifiInfo().getSSID();
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public int getRssi() {
        return getWifiInfo().getRssi();
    }

    public int getLinkSpeed() {
        return getWifiInfo().getLinkSpeed();
    }

    public boolean isConn() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }
}
