/*
 * Lists mobile-data use per day across the current billing cycle and shows the cycle's total so
 * far. The cycle bounds come from startTime and stopTime, which read the stored start_day on every
 * access. A background thread queries NetworkStatsManager one day at a time, then on the UI thread
 * replaces list and passes it to the adapter. The traffic and time headers sort that same list in
 * place and share one flag, so each click on either header flips the direction the next click
 * uses.
 */
package com.valrobex.speed.ui.activity

import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context
import android.net.ConnectivityManager
import android.text.format.DateUtils
import androidx.recyclerview.widget.LinearLayoutManager
import com.feisukj.base.baseclass.BaseActivity
import com.feisukj.base.util.SPUtil
import com.valrobex.speed.R
import com.valrobex.speed.adapter.TrafficDetailsAdapter
import com.valrobex.speed.bean.TrafficBean
import com.valrobex.speed.utils.NumUtils
import kotlinx.android.synthetic.main.activity_traffic_details.*
import java.util.Calendar

class TrafficDetailsActivity : BaseActivity() {
    var adapter: TrafficDetailsAdapter? = null
    /**
     * When false, the next header click sorts descending and shows the up arrow; when true, it
     * sorts ascending and shows the down arrow.
     */
    private var flag = false

    override fun getLayoutId(): Int {
        return R.layout.activity_traffic_details
    }

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent)
            .init()
        adapter = TrafficDetailsAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // The loader runs at the same time as the header total below, which queries from cycle
        // start to now on the main thread.
        getData()
        val data = NumUtils.getDataSize(getMonthTrafficByMobile(startTime, System.currentTimeMillis()))
        tv_allUseTraffic.text = data.num.toString() + data.unit

        // The screen starts with only the time header showing an arrow; each sort handler then
        // clears the other header's arrow.
        tv_time_tip.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.ic_soft_down), null)
        tv_traffic_tip.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

        tv_traffic_tip.setOnClickListener { onTrafficTipClick() }
        tv_time_tip.setOnClickListener { onTimeTipClick() }
        title_back.setOnClickListener { onBackClick() }
    }

    private fun onTrafficTipClick() {
        tv_time_tip.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

        if (flag) {
            if (list.size > 1) {
                list.sortWith { o1: TrafficBean, o2: TrafficBean ->
                    o1.traffic compareTo o2.traffic
                }
            }
            tv_traffic_tip.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.ic_soft_down), null)

        } else {
            if (list.size > 1) {
                list.sortWith { o1: TrafficBean, o2: TrafficBean ->
                    o2.traffic compareTo o1.traffic
                }
            }
            tv_traffic_tip.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.ic_soft_up), null)

        }
        flag = !flag
        // The same list instance, now reordered, is handed back to the adapter.
        adapter?.setData(list)
    }

    private fun onTimeTipClick() {
        tv_traffic_tip.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

        if (flag) {
            if (list.size > 1) {
                list.sortWith { o1: TrafficBean, o2: TrafficBean ->
                    o1.time compareTo o2.time
                }
            }
            tv_time_tip.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.ic_soft_down), null)
        } else {
            if (list.size > 1) {
                list.sortWith { o1: TrafficBean, o2: TrafficBean ->
                    o2.time compareTo o1.time
                }
            }
            tv_time_tip.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.ic_soft_up), null)
        }
        flag = !flag
        adapter?.setData(list)
    }

    private fun onBackClick() {
        finish()
    }

    /**
     * The list is filled off the main thread, because it takes one stats query per day. It is
     * built apart and becomes the screen's list, which the sort headers sort, only in
     * runOnUiThread, when it is handed to the adapter.
     */
    private fun getData() {
        Thread(Runnable { this.loadTrafficList() }).start()
    }

    /**
     * Replaced only on the UI thread once loading finishes; until then it is empty, so header
     * sorts act on nothing.
     */
    var list: MutableList<TrafficBean> = ArrayList()

    private fun loadTrafficList() {
        val list: MutableList<TrafficBean> = ArrayList()
        val P: Long = DateUtils.DAY_IN_MILLIS
        // Counts whole days between the bounds and drops the remainder: with no start_day set, on
        // the 10th at 15:00 the span is 9 days 15 hours, so day = 9 and the current day is not
        // listed.
        val day = (stopTime - startTime) / P

        var i: Long = 0
        while (i < day) {
            val traffic = getMonthTrafficByMobile(startTime + i * P, startTime + (i + 1) * P)
            val data = NumUtils.getDataSize(traffic)
            data.traffic = traffic
            // The window's start time is the key the time header sorts on; traffic holds raw bytes
            // for the traffic sort.
            data.time = startTime + i * P
            // A window starting after now ends the loop, so days of the cycle that have not begun
            // are not listed.
            if (startTime + i * P > System.currentTimeMillis()) {
                break
            }
            list.add(data)
            i++
        }
        // Swapping the reference here keeps the main-thread sort handlers from seeing a
        // half-filled list.
        runOnUiThread { this.list = list; this.updateAdapterData() }
    }

    private fun updateAdapterData() {
        adapter?.setData(list)
    }

    companion object {
        /**
         * Rewritten by each startTime and stopTime access, so it holds only the value read most
         * recently.
         */
        private var startDay = -1
        private var allUseTraffic: Long = 0
        private var bucket: NetworkStats.Bucket? = null
        val startTime: Long
            /**
             * 获取开始时间戳
             */
            get() {
                val calendar = Calendar.getInstance()
                startDay = SPUtil.getInstance().getInt("start_day", -1)
                // With no start_day stored, the cycle is the calendar month from the 1st.
                // Otherwise, if today is before start_day, the cycle began last month: with
                // start_day 15, on March 10 it starts Feb 15 at 00:00, and on March 20 it starts
                // March 15.
                if (startDay == -1) {
                    startDay = 1
                } else {
                    val day = calendar[Calendar.DAY_OF_MONTH]

                    if (day < startDay) {
                        calendar.add(Calendar.MONTH, -1)
                    }
                }
                val year = calendar[Calendar.YEAR]//年
                val month = calendar[Calendar.MONTH]//月

                // Sets the date and zeroes hour, minute and second; Calendar is lenient by
                // default, so a start_day past the month's last day rolls into the following
                // month.
                calendar[year, month, startDay, 0, 0] = 0
                calendar[Calendar.MILLISECOND] = 0

                return calendar.timeInMillis
            }
        private val stopTime: Long
            /**
             * 获取结束时间戳
             */
            get() {
                startDay = SPUtil.getInstance().getInt("start_day", -1)
                // Without start_day the cycle ends now; otherwise it ends at the next start_day at
                // midnight: with start_day 15, on March 20 that is April 15, and on March 10 it is
                // March 15.
                if (startDay == -1) {
                    return System.currentTimeMillis()
                }
                val calendar = Calendar.getInstance()

                val day = calendar[Calendar.DAY_OF_MONTH]

                if (day >= startDay) {
                    calendar.add(Calendar.MONTH, 1)
                }
                val year = calendar[Calendar.YEAR]//年
                val month = calendar[Calendar.MONTH]//月

                calendar[year, month, startDay, 0, 0] = 0
                calendar[Calendar.MILLISECOND] = 0
                return calendar.timeInMillis
            }

        /**
         * 获取隐藏显示流量方法
         *
         * @param mStartTime 毫秒时间戳
         * @param mEndTime   毫秒时间戳
         *
         * Synchronized, since the header's query on the main thread and the loader's daily ones
         * share bucket and allUseTraffic.
         */
        @Synchronized
        fun Context.getMonthTrafficByMobile(mStartTime: Long, mEndTime: Long): Long {
            try {
                val sNetworkStatsManager = getSystemService(Context.NETWORK_STATS_SERVICE) as NetworkStatsManager

                /**
                 * 参数说明
                 * networkType  网络类型   0：ConnectivityManager.TYPE_MOBILE 移动网络 1：ConnectivityManager.TYPE_WIFI Wi-Fi
                 * subscriberId 网络标记  sim卡标记 可为空（仅当networkType值为 0：ConnectivityManager.TYPE_MOBILE才有用）
                 * startTime 开始时间戳
                 * endTime 结束时间戳
                 */

                bucket = sNetworkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, null, mStartTime, mEndTime)

                // Sum of bytes received and sent on mobile networks by the whole device within the
                // window.
                allUseTraffic = bucket!!.rxBytes + bucket!!.txBytes

            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure, such as a missing service or a refused query, counts as zero bytes,
                // so that day or the header shows 0.
                return 0L
            }

            return allUseTraffic
        }
    }
}
