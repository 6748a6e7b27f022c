/*
 * Checks the app's rules and helpers one by one: data-size formatting, speed-tier labels, the
 * periodic traffic-speed reporter, and the meter view's geometry on a wide layout. It also covers
 * history unit formatting, database save, query and delete, ping averaging, and the outside-IP and
 * operator lookups. Network tests use the server whose base URL TestDevice provides. Results from
 * background threads come back through a LinkedBlockingQueue with timed polls, so a missing
 * callback fails the test instead of hanging it.
 */
package com.valrobex.speed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.os.Handler
import android.os.HandlerThread
import com.feisukj.base.util.SPUtil
import com.valrobex.speed.adapter.HistoryAdapter
import com.valrobex.speed.bean.SpeedBean
import com.valrobex.speed.utils.IPUtils
import com.valrobex.speed.utils.NetWorkSpeedUtils
import com.valrobex.speed.utils.NumUtils
import com.valrobex.speed.utils.PingUtils
import com.valrobex.speed.utils.sql.DatabaseUtils
import com.valrobex.speed.view.NetMeterView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.math.hypot

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun dataSizeUnitsAndSigns() {
        // Sizes sit on both sides of each 1024 step in both signs: 1536 / 1024 = 1.50 KB and
        // 1572864 / 1024² = 1.50 MB, while magnitudes below 1024 stay in whole bytes.
        val sizes = listOf(0L, 1023L, 1536L, 1572864L, 3L shl 30, -500L, -2048L, -1572864L, -(3L shl 30))
        assertEquals(listOf("0 bytes", "1023 bytes", "1.50 KB", "1.50 MB", "3.00 GB", "-500 bytes", "-2.00 KB", "-1.50 MB", "-3.00 GB"),
            sizes.map { NumUtils.getDataSize(it).run { "$num $unit" } })
    }

    @Test
    fun netTypeTiers() {
        // Each pair is a tier bound in whole KB and its label, and Int.MAX_VALUE closes the top
        // tier.
        val tiers = listOf(128 to "1M", 256 to "2M", 384 to "3M", 512 to "4M", 1280 to "10M", 1536 to "12M", 2560 to "20M",
            3840 to "30M", 6400 to "50M", 12800 to "100M", 25600 to "200M", 38400 to "300M", 64000 to "500M", Int.MAX_VALUE to "1000M")
        assertEquals("1M", NetWorkSpeedUtils.getNetType(0))
        // For 128, 128 * 1024 + 1023 = 132095 still reads 1M, while 132096 (129 whole KB) reads
        // 2M, so a tier covers whole-KB values up to and including its bound.
        for (i in 0 until tiers.size - 1) {
            val top = tiers[i].first * 1024L
            assertEquals(tiers[i].second, NetWorkSpeedUtils.getNetType(top + 1023))
            assertEquals(tiers[i + 1].second, NetWorkSpeedUtils.getNetType(top + 1024))
        }
    }

    @Test
    fun speedTicksMeasureTheLastSecondAndStopEndsTheTimer() {
        val base = TestDevice.useStandInServer()
        // Lists live java.util.Timer threads by their default 'Timer-' name prefix, so the test
        // can show stop leaves none behind.
        fun timers() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") && it.isAlive }.toSet()
        val before = timers()
        val ticks = LinkedBlockingQueue<Long>()
        val looper = HandlerThread("ticks").apply { start() }.looper
        // The handler runs on its own looper thread, so ticks keep arriving while this thread
        // blocks on poll; each message carries a Long in obj.
        val utils = NetWorkSpeedUtils(TestDevice.app, Handler(looper) { ticks.add(it.obj as Long) })
        utils.startShowNetSpeed()
        // The second start must not leave a timer running after the single stop below.
        utils.startShowNetSpeed()
        URL("$base/download").openStream().use { it.readNBytes(8 shl 20) }
        val first = ticks.poll(3, TimeUnit.SECONDS)!!
        ticks.poll(3, TimeUnit.SECONDS)
        val third = ticks.poll(3, TimeUnit.SECONDS)!!
        // The first tick must exceed 4 MiB of the 8 MiB read, and the third, after reading has
        // ended, must be below an eighth of it, so each tick counts only traffic since the
        // previous one.
        assertTrue("$first then $third", first > 4 shl 20 && third < first / 8)
        utils.stopShowNetSpeed()
        // The short real sleep gives the cancelled timer's thread time to exit before threads are
        // listed.
        Thread.sleep(300)
        assertEquals(emptySet<Thread>(), timers() - before)
        looper.quit()
    }

    @Test
    fun wideMeterKeepsItsDialInsideAndItsMarksOnTheRings() {
        val arcs = mutableListOf<RectF>()
        val texts = mutableMapOf<String, PointF>()
        var dot = PointF()
        val canvas = object : Canvas() {
            override fun drawArc(oval: RectF, startAngle: Float, sweepAngle: Float, useCenter: Boolean, paint: Paint) { arcs += RectF(oval) }
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { texts[text] = PointF(x, y) }
            override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) { dot = PointF(cx, cy) }
        }
        // At 800x400 the view is twice as wide as tall, so every arc must fit the 400 px height
        // around the centre (400, 200).
        NetMeterView(TestDevice.app).apply { layout(0, 0, 800, 400) }.draw(canvas)
        assertTrue(arcs.toString(), arcs.all { it.top >= 0 && it.bottom <= 400 && it.centerX() == 400f && it.centerY() == 200f })
        fun radius(p: PointF) = hypot(p.x - 400.0, p.y - 200.0)
        // Only the last drawCircle call is kept, so this checks the position of the last circle
        // drawn.
        assertEquals(190.0, radius(dot), 1.0)
        for (label in listOf("0", "20", "40", "60", "80", "100")) assertEquals(label, 152.0, radius(texts[label]!!), 30.0)
    }

    @Test
    fun historyUnitFormatting() {
        val adapter = HistoryAdapter(TestDevice.app)
        // Writes the unit preference and then formats 0 and 1572864 bytes/s, so each call must
        // pick up the current preference.
        fun shown(unit: String) = SPUtil.getInstance().putString("unit", unit).let { listOf(adapter.setData(0), adapter.setData(1572864)) }
        assertEquals(listOf("0Mb/s", "1.5Mb/s"), listOf(adapter.setData(0), adapter.setData(1572864)))
        // 1572864 bytes is 1536 kB, printed with a grouping comma; in Mbps it is 1.5 * 8 = 12.0,
        // and an unrecognised unit falls back to Mb/s.
        assertEquals(listOf("0kB/s", "1,536.0kB/s"), shown("kB/s"))
        assertEquals(listOf("0Mbps", "12.0Mbps"), shown("Mbps"))
        assertEquals("1.5Mb/s", shown("other")[1])
    }

    @Test
    fun databaseRoundTripQueryAndDelete() {
        val db = DatabaseUtils.getHelper()
        fun SpeedBean.row() = listOf(timestamp, time, title, type, linkSpeed, outIP, inIP, operator, pingTime, downSpeed, upSpeed)
        val wifi = SpeedBean().apply {
            timestamp = 5; time = "12-01 10:00"; title = "HomeNet"; type = 1; linkSpeed = 72; outIP = "1.2.3.4"
            // A downSpeed above Int.MAX_VALUE checks that the column keeps a full Long.
            inIP = "10.0.0.2"; operator = "电信"; pingTime = 9; downSpeed = 3_000_000_000L; upSpeed = 7
        }
        db.save(wifi)
        // This bean sets only timestamp and title, so its other fields must read back as defaults,
        // and its default type 0 is what the 'type = 0' filter selects.
        db.save(SpeedBean().apply { timestamp = 6; title = "中国移动" })
        val saved = db.queryAll(SpeedBean::class.java)
        assertEquals(listOf(wifi.row(), SpeedBean().apply { timestamp = 6; title = "中国移动" }.row()), saved.map { it.row() })
        assertEquals(listOf("中国移动"), db.queryAll(SpeedBean::class.java, "type = 0").map { it.title })
        db.delete(saved[1])
        assertEquals(listOf(5L), db.queryAll(SpeedBean::class.java).map { it.timestamp })
        // deleteSpeed matches by timestamp alone: a new bean carrying only timestamp 5 removes the
        // stored row.
        db.deleteSpeed(SpeedBean().apply { timestamp = 5 })
        assertEquals(0, db.queryAll(SpeedBean::class.java).size)
    }

    @Test
    fun pingReadsAverageOrFails() {
        // A URL with scheme, port and path is accepted, and one round is expected to give a
        // non-negative average.
        assertTrue(PingUtils.getAvgRTT("http://127.0.0.1:8080/path", 1, 1) >= 0)
        var failed: Int? = null
        // An unresolvable host must reach failed with -1 and never success.
        PingUtils.getAvgRTT("nohost.invalid", 1, 1, object : PingUtils.PingCallBack {
            override fun success(avgRtt: Int) = throw AssertionError("success $avgRtt")
            override fun failed(code: Int) { failed = code }
        })
        assertEquals(-1, failed)
    }

    @Test
    fun ipLookupsParseAnswersAndFail() {
        TestDevice.useStandInServer()
        val got = LinkedBlockingQueue<String>()
        val ip = object : IPUtils.IPCallBack {
            override fun getOutIPSuccess(ip: String?) { got.add("ip $ip") }
            override fun getOutIPFailed() { got.add("no ip") }
        }
        val operator = object : IPUtils.operatorCallBack {
            override fun getOperatorSuccess(operator: String?) { got.add("operator $operator") }
            override fun getOperatorFailed(e: IOException?) { got.add("no operator ${e!!.message}") }
        }
        fun next() = got.poll(10, TimeUnit.SECONDS)
        IPUtils.getOutNetIP(ip)
        assertEquals("ip 127.0.0.1", next())
        IPUtils.getOutNetIPOperator("10.77.0.5", operator)
        assertEquals("operator 局域网", next())
        IPUtils.getOutNetIPOperator("nohost", operator)
        assertEquals("no operator 错误的请求参数", next())

        // Pointing both lookup URLs at port 1 makes both lookups report failure through their
        // failed callbacks.
        SPUtil.getInstance().putString("out_ip_url", "http://127.0.0.1:1/ip").putString("ip_url", "http://127.0.0.1:1/ipNew?ip=")
        IPUtils.getOutNetIP(ip)
        assertEquals("no ip", next())
        IPUtils.getOutNetIPOperator("10.77.0.5", operator)
        assertTrue(next().startsWith("no operator"))
    }
}
