package com.valrobex.speed

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.text.format.DateUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.feisukj.base.util.SPUtil
import com.valrobex.speed.host.NetStats
import com.valrobex.speed.ui.activity.AppTrafficActivity
import com.valrobex.speed.ui.activity.CorrectionActivity
import com.valrobex.speed.ui.activity.HomeActivity
import com.valrobex.speed.ui.activity.SetTrafficPackActivity
import com.valrobex.speed.ui.activity.TrafficActivity
import com.valrobex.speed.ui.activity.TrafficDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp")
class TrafficTest {
    private val mb = 1024L * 1024
    private val gb = 1024 * mb
    private val day = DateUtils.DAY_IN_MILLIS
    private val sp = SPUtil.getInstance()
    private val today = LocalDate.now()

    @Before
    fun noUsage() = NetStats.clear()

    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null) = Robolectric.buildActivity(cls, intent).setup()
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun hint(a: Activity, id: Int) = a.findViewById<EditText>(id).hint.toString()
    private fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun submit(a: Activity, vararg fields: Pair<Int, String>): String? {
        fields.forEach { (id, s) -> a.findViewById<EditText>(id).setText(s) }
        click(a, R.id.save)
        return ShadowToast.getTextOfLatestToast()
    }
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity
    private fun time(t: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t)

    /** The rows once [n] are laid out: (date or app name, traffic). */
    private fun rows(a: Activity, n: Int, first: Int = R.id.time): List<Pair<String, String>> {
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(TestDevice.waitFor { rv.adapter!!.itemCount == n && rv.childCount == n })
        return (0 until n).map { rv.getChildAt(it).run { text(first) to text(R.id.traffic) } }
    }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun mbs(rows: List<Pair<String, String>>) = rows.map { it.second.removeSuffix("MB").toDouble() }

    @Test
    fun trafficMonitorShowsUsedLimitAndRemainOpensItsScreensAndRefreshesAfterCalibration() {
        NetStats.setDeviceMobile(gb, gb / 2)
        val home = open(HomeActivity::class.java).get()
        home.findViewById<View>(R.id.liuliang).performClick()
        val toTraffic = started(home)
        assertEquals(TrafficActivity::class.java.name, toTraffic.component!!.className)
        val screen = open(TrafficActivity::class.java, toTraffic)
        val a = screen.get()
        val figures = { listOf(R.id.used_num, R.id.limit_num, R.id.remain_num).map { text(a, it) } }
        assertEquals(listOf("1.50GB", "10.00GB", "8.50GB"), figures())

        click(a, R.id.set_pack)
        assertEquals(SetTrafficPackActivity::class.java.name, started(a).component!!.className)
        click(a, R.id.details)
        assertEquals(TrafficDetailsActivity::class.java.name, started(a).component!!.className)
        click(a, R.id.correction)
        val toCorrection = started(a)
        assertEquals(gb * 3 / 2, toCorrection.getLongExtra(CorrectionActivity.TRAFFIC_KEY, 0))

        // Calibrated to 2 GB, then 100 MB used after it, package raised to 20 GB.
        NetStats.clear()
        submit(open(CorrectionActivity::class.java, toCorrection).get(), R.id.et_correction to "2")
        NetStats.setDeviceMobileDay(sp.getLong("calibration_time"), 100 * mb, 0)
        sp.putInt("limit", 20)
        Thread.sleep(5) // so that now > calibration_time
        screen.pause().resume()
        assertEquals(listOf("2.10GB", "20.00GB", "17.90GB"), figures())
    }

    @Test
    fun setTrafficPackSavesLimitAndStartDayAndHintsShowThem() {
        val a = open(SetTrafficPackActivity::class.java).get()
        assertEquals("请设置套餐限额", hint(a, R.id.et_traffic))
        assertEquals("请设置套餐开始日", hint(a, R.id.et_correction))
        assertEquals("保存成功", submit(a, R.id.et_traffic to "20", R.id.et_correction to "5"))
        assertTrue(a.isFinishing)
        assertEquals(20 to 5, sp.getInt("limit") to sp.getInt("start_day"))

        val again = open(SetTrafficPackActivity::class.java).get()
        assertEquals("当前套餐限额为:20", hint(again, R.id.et_traffic))
        assertEquals("当前套餐开始日为:5", hint(again, R.id.et_correction))
    }

    @Test
    fun setTrafficPackChecksEmptyFieldsAndRanges() {
        val a = open(SetTrafficPackActivity::class.java).get()
        val bad = listOf("" to "5" to "套餐限额不可为空", "20" to "" to "套餐开始日不可为空",
            "20" to "0" to "设置数据有误", "20" to "32" to "设置数据有误", "0" to "5" to "设置数据有误")
        for ((input, message) in bad) {
            assertEquals(input.toString(), message, submit(a, R.id.et_traffic to input.first, R.id.et_correction to input.second))
            assertFalse(a.isFinishing)
            assertEquals(0 to 0, sp.getInt("limit") to sp.getInt("start_day"))
        }
        assertEquals("保存成功", submit(a, R.id.et_traffic to "1", R.id.et_correction to "31"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun correctionShowsUsageAndSavesCalibrationInBytes() {
        val intent = Intent(TestDevice.app, CorrectionActivity::class.java).putExtra(CorrectionActivity.TRAFFIC_KEY, 3 * mb / 2)
        val a = open(CorrectionActivity::class.java, intent).get()
        assertEquals("1.50MB", text(a, R.id.traffic_unit))
        val before = System.currentTimeMillis()
        assertEquals("保存成功", submit(a, R.id.et_correction to "1.5"))
        assertTrue(a.isFinishing)
        assertEquals(gb * 3 / 2, sp.getLong("calibration_num"))
        assertTrue(sp.getLong("calibration_time") in before..System.currentTimeMillis())
        assertTrue(sp.getBoolean("calibration_flag"))
    }

    @Test
    fun correctionRejectsEmptyAndNegativeInput() {
        val a = open(CorrectionActivity::class.java).get()
        assertEquals("0bytes", text(a, R.id.traffic_unit))
        assertEquals("数据不可为空", submit(a, R.id.et_correction to ""))
        assertEquals("数据格式有误", submit(a, R.id.et_correction to "-1"))
        assertEquals("数据格式有误", submit(a, R.id.et_correction to "."))
        assertFalse(a.isFinishing || sp.getBoolean("calibration_flag"))
        assertEquals("保存成功", submit(a, R.id.et_correction to "0"))
    }

    @Test
    fun trafficDetailsListsEachDayWithTotalAndRowOpensItsApps() {
        sp.putInt("start_day", 1)
        val start = TrafficDetailsActivity.startTime
        val n = today.dayOfMonth
        for (i in 0 until n) NetStats.setDeviceMobileDay(start + i * day + 1000, (i + 1) * mb, 0)
        val a = open(TrafficDetailsActivity::class.java).get()
        val rows = rows(a, n)
        assertEquals("${today.withDayOfMonth(1)}" to "1.00MB", rows.first())
        assertEquals("$today" to "$n.00MB", rows.last())
        assertEquals("${n * (n + 1) / 2}.00MB", text(a, R.id.tv_allUseTraffic))

        a.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(n - 1).performClick()
        val intent = started(a)
        assertEquals(AppTrafficActivity::class.java.name, intent.component!!.className)
        assertEquals("$today 00:00:00", time(intent.getLongExtra(AppTrafficActivity.startTimekey, 0)))
    }

    @Test
    fun trafficCycleFollowsStartDayAndRowsRunThroughToday() {
        val dates = { a: Activity, from: LocalDate, to: LocalDate ->
            val expected = generateSequence(from) { it.plusDays(1) }.takeWhile { it <= to }.map { "$it" }.toList()
            assertEquals(expected, rows(a, expected.size).map { it.first })
        }
        // Unset: from the 1st, up to now, so today's partial day has no row yet.
        assertEquals("${today.withDayOfMonth(1)} 00:00:00", time(TrafficDetailsActivity.startTime))
        dates(open(TrafficDetailsActivity::class.java).get(), today.withDayOfMonth(1), today.minusDays(1))

        sp.putInt("start_day", today.dayOfMonth)
        assertEquals("$today 00:00:00", time(TrafficDetailsActivity.startTime))
        dates(open(TrafficDetailsActivity::class.java).get(), today, today)

        val d = today.dayOfMonth % 28 + 1
        val from = if (d > today.dayOfMonth) today.minusMonths(1).withDayOfMonth(d) else today.withDayOfMonth(d)
        sp.putInt("start_day", d)
        assertEquals("$from 00:00:00", time(TrafficDetailsActivity.startTime))
        dates(open(TrafficDetailsActivity::class.java).get(), from, today)
    }

    @Test
    fun trafficDetailsSortByTrafficAndByTimeBothWays() {
        sp.putInt("start_day", 1)
        val start = TrafficDetailsActivity.startTime
        val n = today.dayOfMonth
        for (i in 0 until n) NetStats.setDeviceMobileDay(start + i * day + 1000, (i * 6 % 31 + 1) * mb, 0)
        val a = open(TrafficDetailsActivity::class.java).get()
        rows(a, n)
        click(a, R.id.tv_traffic_tip)
        mbs(rows(a, n)).let { assertEquals(it.sortedDescending(), it) }
        click(a, R.id.tv_traffic_tip)
        mbs(rows(a, n)).let { assertEquals(it.sorted(), it) }
        click(a, R.id.tv_time_tip)
        rows(a, n).map { it.first }.let { assertEquals(it.sortedDescending(), it) }
        click(a, R.id.tv_time_tip)
        rows(a, n).map { it.first }.let { assertEquals(it.sorted(), it) }
    }

    @Test
    fun appTrafficListsAppsWithMobileUseSinceTheDaySortedAndResortable() {
        val dayStart = TrafficDetailsActivity.startTime
        fun install(pkg: String, label: String, uid: Int, internet: Boolean = true) = shadowOf(TestDevice.app.packageManager)
            .installPackage(PackageInfo().also {
                it.packageName = pkg
                if (internet) it.requestedPermissions = arrayOf(Manifest.permission.INTERNET)
                it.applicationInfo = ApplicationInfo().also { i -> i.packageName = pkg; i.uid = uid; i.nonLocalizedLabel = label }
            }).also { shadowOf(TestDevice.app.packageManager).setApplicationIcon(pkg, ColorDrawable()) }
        install("com.example.alpha", "Alpha", 20001)
        install("com.example.beta", "Beta", 20002)
        install("com.example.idle", "Idle", 20003)
        install("com.example.offline", "Offline", 20004, internet = false)
        NetStats.setUidMobile(20001, dayStart - day, 50 * mb, 0)
        NetStats.setUidMobile(20001, dayStart, 5 * mb, 9 * mb)
        NetStats.setUidMobile(20002, dayStart + 1000, 20 * mb, 0)
        NetStats.setUidMobile(20004, dayStart, 7 * mb, 0)

        val intent = Intent(TestDevice.app, AppTrafficActivity::class.java).putExtra(AppTrafficActivity.startTimekey, dayStart)
        val a = open(AppTrafficActivity::class.java, intent).get()
        assertEquals(today.withDayOfMonth(1).toString(), text(a, R.id.title_text))
        val sorted = listOf("Beta" to "20.00MB", "Alpha" to "5.00MB")
        assertEquals(sorted, rows(a, 2, R.id.name))
        click(a, R.id.tv_traffic_tip)
        assertEquals(sorted.reversed(), rows(a, 2, R.id.name))
        click(a, R.id.tv_traffic_tip)
        assertEquals(sorted, rows(a, 2, R.id.name))
    }
}
