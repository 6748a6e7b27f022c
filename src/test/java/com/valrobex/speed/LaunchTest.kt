/*
 * Launches the app's entry activity under Robolectric and follows it to the home screen. Along the
 * way it checks the entrance mapping, the database name, the four tab titles and the exit
 * confirmation on back. The steps depend on order: the splash must start the home intent and
 * finish, and that same intent is then used to build HomeActivity. Back must only show a dialog
 * until its positive button is clicked and the main looper is drained.
 */
package com.valrobex.speed

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import com.feisukj.ad.SplashActivityAD
import com.feisukj.base.ActivityEntrance
import com.google.android.material.tabs.TabLayout
import com.valrobex.speed.ui.activity.HomeActivity
import com.valrobex.speed.utils.sql.DatabaseUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherOpensHomeWithFourTabsAndBackAsksToExit() {
        assertEquals(HomeActivity::class.java, ActivityEntrance.HomeActivity.cls)
        assertEquals("speed.db", DatabaseUtils.getHelper().databaseName)
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(ActivityEntrance.SplashActivity.cls as Class<Activity>).setup().get()
        assertTrue(splash is SplashActivityAD)
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, intent.component!!.className)
        assertTrue(splash.isFinishing)

        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        val tabs = home.findViewById<TabLayout>(R.id.tablayout)
        // Titles come from each tab's custom view rather than the tab's own text, so every tab
        // needs a custom view holding tab_title, or the !! fails.
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tab_title).text }
        assertEquals(listOf("测速", "历史", "工具", "设置"), titles)

        home.onBackPressed()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing && !home.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Draining the main looper lets the click's posted work run, and only then is home
        // expected to be finishing.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.isFinishing)
    }
}
