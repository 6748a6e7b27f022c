/*
 * Robolectric tests of HomeActivity's history and settings tabs. The first test saves two
 * SpeedBeans, checks how the history grid formats them in kB/s, opens the details screen from a
 * row and then deletes both rows. The second checks that the unit and scale choices survive a
 * recreate and that the settings rows open the expected pages.
 */
package com.valrobex.speed

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.feisukj.base.WebViewActivity
import com.feisukj.base.util.SPUtil
import com.google.android.material.tabs.TabLayout
import com.valrobex.speed.bean.SpeedBean
import com.valrobex.speed.ui.activity.HomeActivity
import com.valrobex.speed.ui.activity.MoreActivity
import com.valrobex.speed.ui.activity.SpeedDetailsActivity
import com.valrobex.speed.ui.fragment.HistoryFragment
import com.valrobex.speed.ui.fragment.SettingFragment
import com.valrobex.speed.utils.sql.DatabaseUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HistorySettingsTest {
    /**
     * Switches tabs by clicking the tab's view and idling the main looper, then returns the root
     * view of the first attached fragment of the given type.
     */
    private fun page(home: HomeActivity, tab: Int, type: Class<*>): View {
        home.findViewById<TabLayout>(R.id.tablayout).getTabAt(tab)!!.view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // first throws if no fragment of that type is attached after the click.
        return home.supportFragmentManager.fragments.first { type.isInstance(it) }.requireView()
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun historyGridInSettingsUnitDeletesAndOpensDetails() {
        // The unit is stored before HomeActivity is built, so the grid formats speeds in kB/s.
        SPUtil.getInstance().putString("unit", "kB/s")
        DatabaseUtils.getHelper().save(SpeedBean().apply {
            // 524288 bytes is shown as 512.0kB/s, that is, divided by 1024. upSpeed stays 0 and is
            // shown as 0kB/s.
            timestamp = 1; time = "12-01 10:00"; title = "HomeNet"; type = 1; linkSpeed = 72; pingTime = 12; downSpeed = 524288
        })
        // The second bean keeps type 0, and its 1048576 bytes appear as 1,024.0kB/s with a
        // grouping comma.
        DatabaseUtils.getHelper().save(SpeedBean().apply { timestamp = 2; title = "中国移动"; downSpeed = 1048576 })
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val page = page(home, 1, HistoryFragment::class.java)
        val grid = page.findViewById<RecyclerView>(R.id.recyclerView)
        // The row count is polled through TestDevice.waitFor rather than checked once.
        assertTrue(TestDevice.waitFor(5) { grid.childCount == 2 })
        val row = grid.getChildAt(0)
        assertEquals(listOf("HomeNet", "12-01 10:00", "12ms", "512.0kB/s", "0kB/s"),
            listOf(R.id.name, R.id.time, R.id.ping_num, R.id.down_num, R.id.up_num).map { text(row, it) })
        assertEquals("1,024.0kB/s", text(grid.getChildAt(1), R.id.down_num))
        // While rows exist, the empty-state image is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.iv_no_data).visibility)

        row.performClick()
        val intent = shadowOf(home).nextStartedActivity
        // A history row opens the details screen in HISTORY mode, so retest must be GONE there.
        assertEquals(SpeedDetailsActivity.HISTORY, intent.getIntExtra(SpeedDetailsActivity.KEY, -1))
        val details = Robolectric.buildActivity(SpeedDetailsActivity::class.java, intent).setup().get()
        assertEquals(View.GONE, details.findViewById<View>(R.id.retest).visibility)
        // 72Mbps appears because the bean's type is 1, the Wi-Fi case. A type-0 bean would hide
        // the link-speed row.
        assertEquals(listOf("HomeNet", "512.0kB/s", "72Mbps"), listOf(R.id.name, R.id.down_num, R.id.link_speed).map { text(details.window.decorView, it) })

        // Deleting goes through the row's delete view. A toast confirms it, and the grid drops to
        // one row.
        row.findViewById<View>(R.id.delete).performClick()
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertTrue(TestDevice.waitFor(5) { grid.childCount == 1 })
        assertEquals("中国移动", text(grid.getChildAt(0), R.id.name))
        grid.getChildAt(0).findViewById<View>(R.id.delete).performClick()
        assertTrue(TestDevice.waitFor(5) { grid.childCount == 0 })
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(R.id.iv_no_data, R.id.tv_no_data).map { page.findViewById<View>(it).visibility })
        // The database is empty afterwards, which shows that the deletions reached storage and not
        // just the list.
        assertEquals(0, DatabaseUtils.getHelper().queryAll(SpeedBean::class.java).size)
    }

    @Test
    fun settingsKeepUnitAndScaleAndOpenTheirPages() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        var page = page(controller.get(), 3, SettingFragment::class.java)
        val choices = listOf(R.id.unit_mbps, R.id.unit_mb, R.id.unit_kb, R.id.num_10, R.id.num_50, R.id.num_100)
        // Defaults: the MB unit and the scale of 100 are selected.
        assertEquals(listOf(false, true, false, false, false, true), choices.map { page.findViewById<View>(it).isSelected })
        page.findViewById<View>(R.id.unit_kb).performClick()
        page.findViewById<View>(R.id.num_10).performClick()
        // recreate rebuilds the activity, so the new selections must be read back from storage.
        controller.recreate()
        val home = controller.get()
        page = page(home, 3, SettingFragment::class.java)
        assertEquals(listOf(false, false, true, true, false, false), choices.map { page.findViewById<View>(it).isSelected })
        assertEquals("版本号:V3.7", text(page, R.id.versionName))

        fun open(id: Int): Intent {
            page.findViewById<View>(id).performClick()
            return shadowOf(home).nextStartedActivity
        }
        val pages = listOf(R.id.yonghu, R.id.yinsi, R.id.more).map { open(it) }
        assertEquals(listOf(WebViewActivity::class.java, WebViewActivity::class.java, MoreActivity::class.java).map { it.name },
            pages.map { it.component!!.className })
        // The two WebViewActivity intents differ only in type_key, 0 and 1.
        assertEquals(listOf(0, 1), pages.take(2).map { it.getIntExtra("type_key", -1) })
        val filing = open(R.id.beian)
        // The filing row opens an external page with ACTION_VIEW rather than an in-app screen.
        assertEquals(Intent.ACTION_VIEW to Uri.parse("https://beian.miit.gov.cn"), filing.action to filing.data)
        // MoreActivity is built from the captured intent and checked for its title and version
        // text.
        val more = Robolectric.buildActivity(MoreActivity::class.java, pages[2]).setup().get()
        assertEquals(listOf("更多", "版本号:V3.7"), listOf(R.id.title_text, R.id.versionName).map { text(more.window.decorView, it) })
    }
}
