/*
 * Reads connectivity and telephony state: the active network's class as text, whether that network
 * is Wi-Fi, the SIM carrier mapped to short codes, and the registered cell's signal in dBm.
 * getNetType and isWifiConnected both go through getActiveInfo, so they describe only the network
 * that the system reports as active. The carrier and signal methods query TelephonyManager
 * directly.
 */
package com.valrobex.speed.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * 网络类型、运营商与信号
 */
public class NetUtils {
    /**
     * "" 未连接，"WIFI"，移动网络为 "2G"/"3G"/"4G"/"5G"
     */
    public static String getNetType(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // A network that is still connecting also returns the empty string.
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Only Wi-Fi is matched by type. Any other connected network falls into the subtype
        // switch, where an unlisted subtype returns the type name.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            // IWLAN, cellular service carried over a WLAN, is grouped with LTE as 4G.
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                // Subtypes not listed, including unknown ones, return the raw type name that
                // NetworkInfo reports.
                return info.getTypeName();
        }
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * SIM 运营商：CMCC 移动，CUCC 联通，CTCC 电信；其他返回网络运营商名称
     */
    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // String.valueOf turns a null operator code into "null", which reaches default instead of
        // making the String switch throw.
        switch (String.valueOf(tm.getSimOperator())) {
            // Cases are MCC+MNC strings, and several MNC values map to each of the three carriers.
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "CMCC";
            case "46001":
            case "46006":
            case "46009":
                return "CUCC";
            case "46003":
            case "46005":
            case "46011":
                return "CTCC";
            default:
                // Any other SIM, or no SIM, falls back to the name of the registered network
                // operator.
                return tm.getNetworkOperatorName();
        }
    }

    /**
     * 已注册小区的信号强度（dBm），未知时为 CellInfo.UNAVAILABLE
     */
    public static int getMobileDbm(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getAllCellInfo needs location permission. Without it, the SecurityException is
            // caught and UNAVAILABLE is returned.
            List<CellInfo> cells = tm.getAllCellInfo();
            if (cells != null) {
                for (CellInfo cell : cells) {
                    // Only the first registered cell in the list counts, so with several
                    // registered cells the list order decides.
                    if (cell.isRegistered()) {
                        return cell.getCellSignalStrength().getDbm();
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return CellInfo.UNAVAILABLE;
    }

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
