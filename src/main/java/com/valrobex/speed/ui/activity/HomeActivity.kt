/*
 * Hosts the app's four main screens in a ViewPager linked to a TabLayout, and gives each tab a
 * custom view with an icon and a title. The fragments, titles and icons lists are matched by
 * index, so their order and length must agree. A result from SpeedDetailsActivity carrying its
 * RESULTCODE restarts the test in the speed fragment. Resume and pause are reported to Umeng
 * analytics, and pressing back opens a dialog instead of closing the screen.
 */
package com.valrobex.speed.ui.activity

import android.content.Intent
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.feisukj.ad.BackDialog
import com.feisukj.base.baseclass.BaseActivity
import com.feisukj.base.baseclass.BaseFragment
import com.valrobex.speed.R
import com.valrobex.speed.ui.fragment.HistoryFragment
import com.valrobex.speed.ui.fragment.SettingFragment
import com.valrobex.speed.ui.fragment.SpeedFragment
import com.valrobex.speed.ui.fragment.ToolsFragment
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_home
    private var firstTime: Long = 0
    private val speedFragment by lazy { SpeedFragment() }
    private val historyFragment by lazy { HistoryFragment() }
    private val toolsFragment by lazy { ToolsFragment() }
    private val settingFragment by lazy { SettingFragment() }

    // Reading the lazy fragments here creates all four as soon as the activity object is built, so
    // the lazy delegates defer nothing past that point.
    private val fragments: List<BaseFragment> = listOf(
        speedFragment,
        historyFragment,
        toolsFragment,
        settingFragment
    )
    private val titles = listOf(
        R.string.speed,
        R.string.history,
        R.string.tools,
        R.string.setting
    )
    private val icons = listOf(
        R.drawable.selector_tab_speed,
        R.drawable.selector_tab_history,
        R.drawable.selector_tab_tools,
        R.drawable.selector_tab_setting
    )

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).init()

        // The limit equals the page count, so pages are kept alive when the user swipes away from
        // them.
        viewpager.setOffscreenPageLimit(fragments.size)
        viewpager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int = fragments.size

            override fun getItem(position: Int): Fragment = fragments[position]
        }
        // setupWithViewPager creates one tab per adapter page, so tab i lines up with
        // fragments[i], titles[i] and icons[i] in the loop below.
        tablayout.setupWithViewPager(viewpager)
        for (i in 0 until tablayout.tabCount) {
            val tab = tablayout.getTabAt(i) ?: continue
            val customView = LayoutInflater.from(this)
                .inflate(R.layout.item_main_tab, tablayout, false) ?: continue
            customView.findViewById<ImageView>(R.id.tab_icon).setImageResource(icons[i])
            customView.findViewById<TextView>(R.id.tab_title).setText(titles[i])
            tab.customView = customView
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this result code triggers a new test; any exception thrown by startTest is printed
        // and swallowed, so the activity stays up.
        if (resultCode == SpeedDetailsActivity.RESULTCODE) {
            try {
                speedFragment.startTest()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause below, so analytics sees the period this screen is in the
        // foreground.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onBackPressed() {
        // super is not called, so the default back handling never runs here; whether the screen
        // closes is up to BackDialog.
        BackDialog(this).show()
    }
}
