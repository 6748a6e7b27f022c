package com.valrobex.speed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.telephony.TelephonyManager
import com.feisukj.base.util.SPUtil
import com.valrobex.speed.host.StandInServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import java.time.Duration

/** The device and servers the tests give the app: network state, the stand-in server, waiting. */
object TestDevice {
    val app: Context get() = RuntimeEnvironment.getApplication()
    private val base by lazy { "http://127.0.0.1:" + StandInServer.start(0).address.port }

    fun wifi(ssid: String = "HomeNet", rssi: Int = -45, linkSpeed: Int = 72) {
        network(ConnectivityManager.TYPE_WIFI, 0)
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        shadowOf(info).setRssi(rssi)
        shadowOf(info).setLinkSpeed(linkSpeed)
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(info)
    }

    fun mobile(subtype: Int = TelephonyManager.NETWORK_TYPE_LTE) = network(ConnectivityManager.TYPE_MOBILE, subtype)

    fun offline() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    private fun network(type: Int, subtype: Int) {
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED)
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(info)
    }

    /** Starts the stand-in server once and points the app's server settings at it. */
    fun useStandInServer(): String {
        SPUtil.getInstance().putString("download_url", "$base/download")
            .putString("out_ip_url", "$base/ip").putString("ip_url", "$base/ipNew?ip=")
        return base
    }

    /** Runs the main looper (and its delayed posts) until [done] holds or [seconds] pass. */
    fun waitFor(seconds: Long = 10, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }
}
