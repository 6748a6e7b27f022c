/*
 * Exercises the app-ping list, the ping details screen with its summary and help dialogs, and the
 * game-ping list, plus the delay and signal banding helpers behind them. Each list is fed by JSON
 * stored under an SPUtil key before its activity is built. In each list one row targets loopback
 * and answers, and one targets an address whose ping is expected to fail. The helpers idle the
 * main looper 100 ms after clicks, read only visible TextViews, and return the newest attached
 * DialogFragment. Background pings are awaited with real-time waits, while posted UI work is run
 * by idling the looper.
 */
package com.valrobex.speed

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.feisukj.base.bean.ping.AppItemBean
import com.feisukj.base.bean.ping.GameItemBean
import com.feisukj.base.util.SPUtil
import com.valrobex.speed.adapter.PingAppAdapter
import com.valrobex.speed.adapter.PingGameAdapter
import com.valrobex.speed.ui.activity.PingAppActivity
import com.valrobex.speed.ui.activity.PingDetailsActivity
import com.valrobex.speed.ui.activity.PingGameActivity
import com.valrobex.speed.ui.dialog.PingDetailsDialog
import com.valrobex.speed.ui.dialog.PingHelpDialog
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PingTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) { findViewById<View>(id).performClick(); idle() }
    private fun Activity.rowViews(id: Int): List<View> = findViewById<RecyclerView>(id).let { rv -> idle(); (0 until rv.childCount).map { rv.getChildAt(it) } }
    /**
     * A missing or non-visible TextView reads as an empty string, so an empty cell in an
     * expectation means the view is hidden or absent, not only blank.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString() ?: ""
    /**
     * Returns the last DialogFragment attached to the support fragment manager, or null once every
     * dialog has been dismissed.
     */
    private fun FragmentActivity.dialog(): DialogFragment? = supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()
    /**
     * detailsScreen returns the controller so a test can later recreate the activity; details
     * returns only the built activity.
     */
    private fun detailsScreen(vararg extras: Pair<String, Any>) = Robolectric.buildActivity(PingDetailsActivity::class.java,
        Intent(TestDevice.app, PingDetailsActivity::class.java).apply {
            // Only Boolean and String extras are handled; any other value is cast to String.
            extras.forEach { (k, v) -> if (v is Boolean) putExtra(k, v) else putExtra(k, v as String) }
        }).setup()
    private fun details(vararg extras: Pair<String, Any>) = detailsScreen(*extras).get()

    @Test
    fun appPingListShowsColouredDelaysAndOpensDetails() {
        val fixedRows = Robolectric.buildActivity(PingAppActivity::class.java).setup().get()
        // With no stored list, only the fixed custom header and its custom ping row appear.
        assertEquals(listOf("自定义", "自定义Ping"), fixedRows.rowViews(R.id.appRecyclerView).map { it.text(R.id.title_text) })
        // Each key under data becomes a header row titled by its items' category, followed by
        // those items, which gives six rows in all.
        SPUtil.getInstance().putString("app_list", """{"data":{"games":[{"category":"游戏","title":"A","address":"127.0.0.1","icon":""}],
            "video":[{"category":"视频","title":"V","address":"0.0.0.1","icon":""}]}}""")
        val app = Robolectric.buildActivity(PingAppActivity::class.java).setup().get()
        val delays = { app.rowViews(R.id.appRecyclerView).map { it.text(R.id.title_text) + "|" + it.text(R.id.pingDelay) } }
        // Waits until both item rows show a delay; header rows have no visible delay and stay
        // empty.
        assertTrue(TestDevice.waitFor(20) { delays().count { it.endsWith("ms") } == 2 })
        assertEquals(listOf("自定义|", "自定义Ping|", "游戏|", "A|0ms", "视频|", "V|--ms"), delays())
        var rows = app.rowViews(R.id.appRecyclerView)
        // The answering row's delay is cyan and the failing row's is red, in line with the
        // showPingDelay bands checked in delayAndSignalBands.
        assertEquals(listOf(Color.parseColor("#00FFEE"), Color.RED), listOf(rows[3], rows[5]).map { it.findViewById<TextView>(R.id.pingDelay).currentTextColor })

        // Reload clears the delays at once, then the pings run again until the answering row shows
        // 0ms.
        app.click(R.id.reLoad)
        assertTrue(delays()[3].endsWith("|"))
        assertTrue(TestDevice.waitFor(20) { delays()[3] == "A|0ms" })

        rows = app.rowViews(R.id.appRecyclerView)
        // Clicking an item passes its title and address to the details screen; the custom row
        // instead sets DIY_KEY and passes no address.
        rows[3].performClick()
        shadowOf(app).nextStartedActivity.let {
            assertEquals(PingDetailsActivity::class.java.name, it.component!!.className)
            assertEquals("A", it.getStringExtra(PingDetailsActivity.TITLE_KEY))
            assertEquals("127.0.0.1", it.getStringExtra(PingDetailsActivity.URL_KEY))
        }
        rows[1].performClick()
        shadowOf(app).nextStartedActivity.let {
            assertEquals("自定义Ping", it.getStringExtra(PingDetailsActivity.TITLE_KEY))
            assertTrue(it.getBooleanExtra(PingDetailsActivity.DIY_KEY, false) && !it.hasExtra(PingDetailsActivity.URL_KEY))
        }
    }

    @Test
    fun pingDetailsSendsTenPingsThenShowsSummaryAndHelp() {
        val ping = details(PingDetailsActivity.TITLE_KEY to "A", PingDetailsActivity.URL_KEY to "127.0.0.1")
        assertEquals("A", ping.text(R.id.title_text))
        // The start button stays invisible during the automatic run and returns once the summary
        // dialog appears.
        assertEquals(View.INVISIBLE, ping.findViewById<View>(R.id.start_btn).visibility)
        assertTrue(TestDevice.waitFor(30) { ping.dialog() is PingDetailsDialog })
        // All ten pings to loopback are answered, so loss is 0.0%.
        assertEquals(listOf("10", "10", "0.0%"), listOf(R.id.request_num, R.id.response_num, R.id.packet_loss).map { ping.text(it) })
        assertEquals(View.VISIBLE, ping.findViewById<View>(R.id.start_btn).visibility)
        // Restarted while the tenth round still sleeps: one loop runs, so two rounds are counted.
        ping.findViewById<View>(R.id.start_btn).performClick()
        // Real sleeps let the background loop run its rounds, and the idles in between deliver the
        // posted counter updates.
        Thread.sleep(2000)
        idle()
        Thread.sleep(500)
        idle()
        assertEquals("2", ping.text(R.id.request_num))
        // The counters on screen restarted, but the summary dialog still holds the first run's
        // figures.
        val summary = ping.dialog()!!.requireView()
        assertEquals(listOf("连接127.0.0.1成功", "10", "10", "0.0%"),
            listOf(R.id.title_text, R.id.request_num, R.id.response_num, R.id.packet_loss).map { summary.text(it) })
        // The dialog's button dismisses it, leaving no DialogFragment attached.
        summary.findViewById<View>(R.id.btn).performClick()
        idle()
        assertNull(ping.dialog())

        ping.click(R.id.help)
        assertTrue(ping.dialog() is PingHelpDialog)
    }

    @Test
    fun customAddressIsCheckedAndLossCountsUnansweredPings() {
        val screen = detailsScreen(PingDetailsActivity.TITLE_KEY to "自定义Ping", PingDetailsActivity.DIY_KEY to true)
        val ping = screen.get()
        ping.click(R.id.start_btn)
        // An empty address only toasts and sends nothing, so the request counter stays 0.
        assertEquals("网址不能为空", ShadowToast.getTextOfLatestToast())
        assertEquals("0", ping.text(R.id.request_num))

        ping.findViewById<EditText>(R.id.et_url).setText("0.0.0.1")
        ping.click(R.id.start_btn)
        assertTrue(TestDevice.waitFor(30) { ping.dialog() is PingDetailsDialog })
        // The failing target never answers: 10 sent, 0 answered, 100.0% loss.
        assertEquals(listOf("10", "0", "100.0%"), listOf(R.id.request_num, R.id.response_num, R.id.packet_loss).map { ping.text(it) })
        val failed = ping.dialog()!!.requireView()
        // With no answered pings, the summary's min and average delays show the text null.
        assertEquals(listOf("连接0.0.0.1失败", "100.0%", "null", "null"),
            listOf(R.id.title_text, R.id.packet_loss, R.id.min_delay, R.id.avg_delay).map { failed.text(it) })

        // The setter is found by name prefix and invoked by reflection with 7; with 10 requested,
        // loss is (10 - 7) / 10 = 30.0%.
        PingDetailsActivity::class.java.declaredMethods.first { it.name.startsWith("setRespCount") }.invoke(ping, 7)
        assertEquals("30.0%", ping.text(R.id.packet_loss))
        // Built directly with a title, 10 requested, 7 answered and three delays: min 10, max 30
        // and average (10 + 11 + 30) / 3 = 17.
        PingDetailsDialog("x", 10, 7, mutableListOf(10, 11, 30)).show(ping.supportFragmentManager, "d")
        idle()
        val summary = { a: FragmentActivity -> a.dialog()!!.requireView().let { v ->
            listOf(R.id.title_text, R.id.packet_loss, R.id.min_delay, R.id.max_delay, R.id.avg_delay).map { v.text(it) } } }
        assertEquals(listOf("连接x成功", "30.0%", "10", "30", "17"), summary(ping))
        // recreate() rebuilds the activity as a configuration change would, and the dialog
        // restored with it is expected to show the same summary.
        val rotated = screen.recreate().get()
        idle()
        assertEquals(listOf("连接x成功", "30.0%", "10", "30", "17"), summary(rotated))
    }

    @Test
    fun gamePingListShowsDelaysTipsLagAndSignal() {
        TestDevice.wifi(rssi = -45)
        SPUtil.getInstance().putString("game_list", """{"data":{"cars":[{"icon":"","title":"G","address":"127.0.0.1"},
            {"icon":"","title":"H","address":"0.0.0.1"}]}}""")
        val game = Robolectric.buildActivity(PingGameActivity::class.java).setup().get()
        val rows = { game.rowViews(R.id.recyclerView).map { listOf(R.id.game_name, R.id.ping_time, R.id.game_tip).joinToString("|") { id -> it.text(id) } } }
        val lagAndSignal = { listOf(R.id.netLag, R.id.network_signal, R.id.network_signal_tip).map { game.window.decorView.text(it) } }
        // done holds only when both rows show their final delay and tip, and the header shows
        // '--ms' lag with the -45 dBm signal rated in the best band.
        val done = { rows() == listOf("G|0 ms|较好", "H|--|较差") && lagAndSignal() == listOf("--ms", "-45dbm", "较好") }
        assertTrue(TestDevice.waitFor(30, done))

        // Reload blanks the signal text and the first row's delay and tip before the pings run
        // again.
        game.click(R.id.reLoad)
        assertEquals("", lagAndSignal()[1])
        assertTrue(rows()[0].endsWith("||"))
        assertTrue(TestDevice.waitFor(30, done))
    }

    @Test
    fun reusedRowsShowOnlyTheirNewRowsPing() {
        val game = Robolectric.buildActivity(PingGameActivity::class.java).setup().get()
        val parent = game.findViewById<RecyclerView>(R.id.recyclerView)
        fun row(address: String) = GameItemBean().apply { icon = ""; title = address; this.address = address }
        val gameRows = PingGameAdapter(mutableListOf(row("127.0.0.1"), row("0.0.0.1")), game)
        val appRows = PingAppAdapter(game, mutableListOf(AppItemBean("", "A", "127.0.0.1", "", false), AppItemBean("", "V", "0.0.0.1", "", false)))
        // Each holder shows the row whose ping takes about 3 s, then at once the row whose ping fails at once.
        val gameRow = gameRows.onCreateViewHolder(parent, 0).also { gameRows.onBindViewHolder(it, 0); gameRows.onBindViewHolder(it, 1) }.itemView
        val appRow = appRows.onCreateViewHolder(parent, 0).also { appRows.onBindViewHolder(it, 0); appRows.onBindViewHolder(it, 1) }.itemView
        // A condition that never holds makes waitFor run its full bound, giving the slow first
        // ping time to finish.
        TestDevice.waitFor(5) { false }
        // The reused views must still show the second row's failed ping, so a late result for the
        // first row must not overwrite them.
        assertEquals(listOf("--", "较差", "--ms"), listOf(gameRow.text(R.id.ping_time), gameRow.text(R.id.game_tip), appRow.text(R.id.pingDelay)))
    }

    @Test
    fun delayAndSignalBands() {
        val game = Robolectric.buildActivity(PingGameActivity::class.java).setup().get()
        val (value, tip) = TextView(game) to TextView(game)
        // setTip writes the number with its unit into value and the band label into tip; per the
        // expected strings, type 1 is a delay in ms and type 0 a signal in dBm.
        fun gameTip(v: Int, type: Int) = game.setTip(v, value, tip, type).let { value.text.toString() + tip.text }
        // Delay bands: up to 50 is best, 51 to 100 is the middle band, and above 100 or negative
        // is worst.
        assertEquals(listOf("50ms较好", "51ms良好", "100ms良好", "101ms较差", "-1ms较差"),
            listOf(50, 51, 100, 101, -1).map { gameTip(it, 1) })
        // Signal bands: 0 to -75, -76 to -120, -121 to -200; below -200 or any positive value
        // shows '--' with the no-signal label.
        assertEquals(listOf("0dbm较好", "-75dbm较好", "-76dbm良好", "-120dbm良好", "-121dbm较差", "-200dbm较差", "--dbm无信号", "--dbm无信号"),
            listOf(0, -75, -76, -120, -121, -200, -201, 1).map { gameTip(it, 0) })

        val gameRows = PingGameAdapter(mutableListOf(), game)
        // The game adapter's own setTip uses the same delay bands but writes only the tip.
        assertEquals(listOf("较好", "良好", "良好", "较差", "较差"),
            listOf(50, 51, 100, 101, -1).map { gameRows.setTip(it, tip); tip.text.toString() })

        val appRows = PingAppAdapter(game, mutableListOf())
        // showPingDelay colours values below 50 cyan, 50 to 99 orange, and 100 or more or negative
        // red, while the text keeps the raw value, so -1 shows as -1ms.
        assertEquals(listOf("#00FFEE", "#00FFEE", "#FFA200", "#FFA200", "#FF0000", "#FF0000").map { Color.parseColor(it) },
            listOf(0, 49, 50, 99, 100, -1).map { appRows.showPingDelay(it, value); value.currentTextColor })
        assertEquals("-1ms", value.text.toString())
    }
}
