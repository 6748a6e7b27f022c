/*
 * Drives the LAN scan, Wi-Fi signal and diagnosis screens while TestDevice calls set the
 * connection state each step expects. Four Activity extensions support the tests: one reads a
 * view's text, one tests visibility, one clicks and then drains the main looper, and one collects
 * RecyclerView rows as pipe-joined cell texts. Background scans and the diagnosis chain are
 * awaited in real time with TestDevice.waitFor. Timed UI refreshes are advanced with looper
 * idleFor.
 */
package com.valrobex.speed

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrobex.speed.ui.activity.CengWangActivity
import com.valrobex.speed.ui.activity.DiagnosisActivity
import com.valrobex.speed.ui.activity.WifiSignalActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NetworkToolsTest {
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Draining the looper after the click lets posted UI updates land before the next assertion
     * reads views.
     */
    private fun Activity.click(id: Int) { findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }
    /**
     * Idles 100 ms first so pending adapter updates and layout reach the RecyclerView; only
     * attached children are read, so rows off screen are not counted, and each row becomes the
     * given cells' texts joined by '|'.
     */
    private fun Activity.rows(id: Int, vararg cells: Int) = findViewById<RecyclerView>(id).let { rv ->
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        (0 until rv.childCount).map { i -> cells.joinToString("|") { rv.getChildAt(i).findViewById<TextView>(it).text } }
    }

    @Test
    fun lanScanListsThisDeviceAndPeerAndRescans() {
        TestDevice.offline()
        val scan = Robolectric.buildActivity(CengWangActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // With no Wi-Fi the scan screen is expected to toast and show its empty state as soon as
        // it opens.
        assertEquals("请连接WiFi", ShadowToast.getTextOfLatestToast())
        assertTrue(scan.shown(R.id.iv_no_data) && scan.shown(R.id.tv_no_data))
        assertEquals(emptyList<String>(), scan.rows(R.id.recyclerView, R.id.ipAddress))

        TestDevice.wifi()
        val peer = Regex("^10\\.77\\.0\\.7\\|([0-9a-f]{2}:){5}[0-9a-f]{2}|未知设备$")
        // Scanning twice checks that a finished scan can start again from the same button and
        // gives the same two rows.
        repeat(2) {
            scan.click(R.id.start_btn)
            // While a scan runs, both the button and the empty-state text stay hidden.
            assertFalse(scan.shown(R.id.start_btn) || scan.shown(R.id.tv_no_data))
            val began = System.currentTimeMillis()
            assertTrue(TestDevice.waitFor(40) { scan.shown(R.id.start_btn) })
            // The scan is expected to take more than 4 s of wall-clock time, so the elapsed time
            // is taken from real time rather than looper time.
            assertTrue(System.currentTimeMillis() - began > 4000)
            assertEquals("重新检测", scan.text(R.id.start_btn))
            // Sorting puts this device's row before the peer's, because its last address octet is
            // lower.
            val rows = scan.rows(R.id.recyclerView, R.id.ipAddress, R.id.name).sorted()
            assertEquals(2, rows.size)
            assertEquals("10.77.0.5|" + Build.MODEL + "(当前设备)", rows[0])
            assertTrue(rows[1], peer.matches(rows[1]))
        }
    }

    @Test
    fun wifiSignalShowsLiveLevelAndRemembersPositions() {
        TestDevice.offline()
        val wifi = Robolectric.buildActivity(WifiSignalActivity::class.java).setup().get()
        wifi.click(R.id.start_btn)
        assertEquals("未连接WiFi", ShadowToast.getTextOfLatestToast())
        wifi.click(R.id.remember_btn)
        // Remember refuses before detection has started, showing a toast instead of adding a row.
        assertEquals("检测未开始", ShadowToast.getTextOfLatestToast())

        TestDevice.wifi(rssi = -45)
        wifi.click(R.id.start_btn)
        assertEquals("停止检测", wifi.text(R.id.start_btn))
        // The strongest band label is expected at -45 dBm, and remember then stores a numbered
        // position together with that reading.
        assertTrue(TestDevice.waitFor { wifi.text(R.id.network_signal) == "极强" })
        wifi.click(R.id.remember_btn)
        assertEquals(listOf("位置1|-45 dBm"), wifi.rows(R.id.recyclerView, R.id.location, R.id.signal))

        // Stopping restores the start label and makes remember refuse again, so the list keeps its
        // single entry.
        wifi.click(R.id.start_btn)
        assertEquals("开始检测", wifi.text(R.id.start_btn))
        wifi.click(R.id.remember_btn)
        assertEquals("检测未开始", ShadowToast.getTextOfLatestToast())
        // itemCount is read from the adapter directly, since rows() only counts attached children.
        assertEquals(1, wifi.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun wifiSignalLevelBands() {
        TestDevice.wifi(rssi = -50)
        val wifi = Robolectric.buildActivity(WifiSignalActivity::class.java).setup().get()
        wifi.click(R.id.start_btn)
        // Each RSSI is applied and one second of looper time passes so the live reading refreshes;
        // the expected labels place band edges between -50 and -51 and between -75 and -76.
        val levels = listOf(-50, -51, -75, -76).map { rssi ->
            TestDevice.wifi(rssi = rssi)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            wifi.text(R.id.network_signal)
        }
        assertEquals(listOf("极强", "一般", "一般", "较弱"), levels)
    }

    @Test
    fun diagnosisRunsTheChainAndRestarts() {
        TestDevice.wifi()
        val diag = Robolectric.buildActivity(DiagnosisActivity::class.java).setup().get()
        val ids = listOf(R.id.tv_setting, R.id.setting_tip, R.id.tv_signal, R.id.signal_tip, R.id.tv_ping, R.id.ping_tip, R.id.tv_server, R.id.server_tip)
        // Diagnosis starts on its own at launch, so the restart button and the signal row stay
        // hidden until the chain finishes.
        assertFalse(diag.shown(R.id.start_btn) || diag.shown(R.id.rl_signal))
        assertTrue(TestDevice.waitFor(30) { diag.shown(R.id.start_btn) })
        // Each step fills a value and a tip: the setting and signal steps pass, while the ping and
        // server steps fail.
        assertEquals(listOf("已连接WIFI网络 HomeNet", "连接正常", "-45dbm 强", "信号正常", "失败", "网络异常", "失败", "服务器异常"),
            ids.map { diag.text(it) })
        assertTrue(ids.all { diag.shown(it) } && diag.shown(R.id.rl_server))

        TestDevice.wifi(rssi = -60)
        diag.click(R.id.start_btn)
        // Restarting hides the earlier results again and resets the ping text colour to white
        // before the new run.
        assertFalse(diag.shown(R.id.start_btn) || diag.shown(R.id.rl_signal) || diag.shown(R.id.tv_setting))
        assertEquals(Color.WHITE, diag.findViewById<TextView>(R.id.tv_ping).currentTextColor)
        assertTrue(TestDevice.waitFor(30) { diag.shown(R.id.start_btn) })
        assertEquals("-60dbm 较强", diag.text(R.id.tv_signal))
    }

    @Test
    fun diagnosisSignalBands() {
        fun signal(): String {
            val diag = Robolectric.buildActivity(DiagnosisActivity::class.java).setup().get()
            // Each reading uses a fresh diagnosis screen and four seconds of looper time, which is
            // expected to be enough for the signal step to post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            return diag.text(R.id.tv_signal) + " " + diag.text(R.id.signal_tip)
        }
        // The expected labels put band edges between -55 and -56, -75 and -76, and -100 and -101,
        // while the tip stays the same for every Wi-Fi value.
        val wifi = listOf(-55, -56, -75, -76, -100, -101).map { TestDevice.wifi(rssi = it); signal() }
        assertEquals(listOf("-55dbm 强 信号正常", "-56dbm 较强 信号正常", "-75dbm 较强 信号正常", "-76dbm 较弱 信号正常",
            "-100dbm 较弱 信号正常", "-101dbm 弱 信号正常"), wifi)
        TestDevice.mobile()
        // On a mobile connection the signal step is expected to show Int.MAX_VALUE with the
        // abnormal label.
        assertTrue(signal().startsWith("${Int.MAX_VALUE}dbm 异常"))
    }
}
