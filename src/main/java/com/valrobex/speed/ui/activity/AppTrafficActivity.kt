/*
 * Shows how much mobile data each installed app has received since a start time passed in the
 * intent. initView reads that time and starts a spinner. A background thread then builds the rows
 * through getPackagesData and sorts them largest first. Back on the UI thread it stores the list,
 * gives it to the adapter and hides the spinner. Tapping the header re-sorts that same list,
 * switching between ascending and descending order and swapping the arrow icon.
 */
package com.valrobex.speed.ui.activity

import android.annotation.SuppressLint
import android.app.usage.NetworkStatsManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager

import com.feisukj.base.baseclass.BaseActivity
import com.valrobex.speed.R
import com.valrobex.speed.adapter.AppTrafficAdapter
import com.valrobex.speed.bean.AppTrafficBean
import com.valrobex.speed.utils.NetworkStatsHelper
import com.valrobex.speed.utils.TimeUtils
import com.valrobex.speed.view.RoundAnimation

import kotlinx.android.synthetic.main.activity_app_traffic.*

import java.util.ArrayList

class AppTrafficActivity : BaseActivity() {
    /**
     * Stays 0 when the intent has no startTimekey extra.
     */
    private var startTime = 0L
    private val adapter = AppTrafficAdapter(this)
    /**
     * Empty until the background load posts its result, so header taps before then do nothing.
     */
    private var list = mutableListOf<AppTrafficBean>()
    /**
     * True means the next header tap sorts ascending; it starts true because the first load is
     * sorted descending.
     */
    private var flag = true

    override fun getLayoutId() = R.layout.activity_app_traffic
    override fun initView() {

        mImmersionBar.statusBarColor(android.R.color.transparent)
            .init()

        // The spinner keeps running until the runOnUiThread block below stops and hides it.
        round.start()

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        startTime = intent.getLongExtra(startTimekey, 0L)
        title_text.text = TimeUtils.getTimeByTimestamp(startTime)

        // Scanning packages and querying network stats run off the main thread. Views are touched,
        // and the loaded list becomes the one the header sorts, only inside runOnUiThread.
        Thread {
            val list = getPackagesData()
            //根据流量排序
            if (list.size > 1)
                list.sortByDescending { it.traffic }
            runOnUiThread {
                this.list = list
                adapter?.setData(list)
                round.stop()
                round.isVisible = false
            }
        }.start()

        tv_traffic_tip.setOnClickListener {
            // Guards against taps made before loading ends or when no app has any traffic.
            if (list.size == 0) {
                return@setOnClickListener
            }
            // The first tap gives ascending order with the down icon, the second gives descending
            // order with the up icon, and so on.
            if (flag) {
                //根据流量排序
                if (list.size > 1)
                    list.sortBy {
                        it.traffic
                    }
                tv_traffic_tip.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    getDrawable(R.drawable.ic_soft_down),
                    null
                )
            } else {
                //根据流量排序
                if (list.size > 1)
                    list.sortByDescending {
                        it.traffic
                    }
                tv_traffic_tip.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    getDrawable(R.drawable.ic_soft_up),
                    null
                )
            }
            flag = !flag
            // Sends the same re-sorted list again so the adapter redraws it in the new order.
            adapter?.setData(list)
        }

        title_back.setOnClickListener {
            finish()
        }

    }

    /**
     * Turns off lint's API-level check for the stats calls made in this method.
     */
    @SuppressLint("NewApi")
    private fun getPackagesData(): MutableList<AppTrafficBean> {
        val manager: PackageManager = packageManager
        //获取已安装的应用程序
        val installedApp =
            manager.getInstalledPackages(PackageManager.GET_META_DATA)
        val packageData =
            ArrayList<AppTrafficBean>(installedApp.size)
        //获取安装应用程序的名称，包名
        for (j in installedApp.indices) {
            // 判断出有网络权限的APP
            if (manager.checkPermission(
                    "android.permission.INTERNET",
                    installedApp.get(j).packageName
                ) == PackageManager.PERMISSION_DENIED
            ) {
                continue
            }
            val data = AppTrafficBean()
            //获取包名
            data.packName = installedApp.get(j).packageName

            //包名获取应用详情
            val appInfo: ApplicationInfo? = try {
                manager.getApplicationInfo(
                    installedApp.get(j).packageName,
                    PackageManager.GET_META_DATA
                )
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                null
            }

            if (appInfo == null) {
                continue
            }

            //标签--名字
            data.name = manager.getApplicationLabel(appInfo).toString()
            //uid
            data.uid = NetworkStatsHelper.getUidByPackageName(this, installedApp.get(j).packageName)
            //统计
            data.traffic = NetworkStatsHelper(
                getSystemService(NETWORK_STATS_SERVICE) as NetworkStatsManager,
                data.uid
            ).getPackageRxBytesMobile(this, startTime)
            // Apps with zero bytes are dropped, so only apps that used data are shown.
            if (data.traffic == 0L) {
                continue
            }
            packageData.add(data)
        }
        return packageData
    }

    companion object {
        const val startTimekey = "start"
    }
}
