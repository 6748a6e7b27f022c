/*
 * Shows the connected Wi-Fi network's signal strength live and lets the user record readings as
 * numbered rows. While a test runs, a self-rescheduling runnable on the shared application handler
 * reads RSSI every second, pushes it to the meter and the strength label, and keeps it in rssi.
 * The remember button turns that latest value into a list row. The start button toggles isTest and
 * schedules or removes the runnable, and onDestroy removes it as well.
 */
package com.valrobex.speed.ui.activity

import android.graphics.Color
import androidx.recyclerview.widget.LinearLayoutManager
import com.feisukj.base.BaseApplication
import com.feisukj.base.baseclass.BaseActivity
import com.feisukj.base.util.LogUtils
import com.feisukj.base.util.TimeUtils
import com.feisukj.base.util.ToastUtil
import com.feisukj.base.util.WifiUtil
import com.valrobex.speed.R
import com.valrobex.speed.adapter.WifiSignalAdapter
import com.valrobex.speed.bean.SignalBean
import kotlinx.android.synthetic.main.activity_wifi_signal.*

class WifiSignalActivity : BaseActivity() {
    private var adapter: WifiSignalAdapter? = null
    private var runnable: Runnable? = null
    // Latest value read by the polling runnable; 0 until the first read.
    private var rssi = 0
    // Decides whether the start button stops or starts a test, and whether the remember button
    // records a row.
    private var isTest = false
    override fun getLayoutId(): Int {
        return R.layout.activity_wifi_signal
    }

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent)
            .init()
        WifiUtil.init(this)
        netMeterView.setMaxValue(-100)
        netMeterView.setCenterValueUnit("dBm")
        adapter = WifiSignalAdapter(this)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        if (WifiUtil.getInstance().isConn) {
            netMeterView.setBottomTip(WifiUtil.getInstance().ssid.toString())
            LogUtils.e("wifiInfo  :" + WifiUtil.getInstance().wifiInfo)
        } else {
            ToastUtil.showToast("WiFi未连接")
        }
        title_back.setOnClickListener { onBackClick() }
        start_btn.setOnClickListener { onStartButtonClick() }
        remember_btn.setOnClickListener { onRememberButtonClick() }
    }

    private fun onBackClick() {
        finish()
    }

    private fun onStartButtonClick() {
        if (isTest) {
            isTest = false
            //结束
            stop()
            start_btn.text = "开始检测"
            remember_btn.setBackgroundResource(R.drawable.shape_unclick_bg)
            remember_btn.setTextColor(Color.parseColor("#ffffff"))
        } else {
            if (WifiUtil.getInstance().isConn) {
                //开始
                startWifiTest()
                isTest = true
                start_btn.text = "停止检测"
                // Each new test starts with an empty list of recorded rows.
                adapter?.clean()
                remember_btn.setBackgroundResource(R.drawable.shape_main_btn)
                remember_btn.setTextColor(Color.parseColor("#000000"))
            } else {
                ToastUtil.showToast("未连接WiFi")
            }
        }
    }

    private fun onRememberButtonClick() {
        // The label number is the row count plus one: with two rows recorded, the new row is
        // numbered 3.
        val position = adapter?.itemCount?.plus(1)
        if (isTest) {
            adapter?.addItem(SignalBean("位置$position", TimeUtils.getTimeShort(), rssi))
            try {
                recyclerView.scrollToPosition(adapter!!.itemCount - 1)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            ToastUtil.showToast("检测未开始")
        }
    }

    private fun startWifiTest() {
        runnable = object : Runnable {
            override fun run() {
                WifiUtil.init(this@WifiSignalActivity)
                rssi = setRssi(WifiUtil.getInstance().rssi)

                // Runs first after 200 ms, then every 1000 ms, until removeCallbacks drops it.
                BaseApplication.handler.postDelayed(this, 1000)
            }
        }
        BaseApplication.handler.postDelayed(runnable!!, 200)
    }

    private fun stop() {
        if (runnable != null) {
            BaseApplication.handler.removeCallbacks(runnable!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this removal the runnable would keep rescheduling on the application handler
        // after the activity is gone.
        if (runnable != null) {
            BaseApplication.handler.removeCallbacks(runnable!!)
        }
    }

    private fun setRssi(i: Int): Int {
        netMeterView.setCenterValue(i.toFloat())
        setTip(i)
        return i
    }

    private fun setTip(i: Int) {
        // downTo builds a descending range, so these tests mean -50..0 and -75..-50 inclusive; -50
        // hits the first branch, -51 the second, and anything above 0 or below -75 the last.
        if (i in 0 downTo -50) {
            network_signal.text = "极强"
            network_signal.setTextColor(Color.parseColor("#00FFEE"))
        } else if (i in -50 downTo -75) {
            network_signal.text = "一般"
            network_signal.setTextColor(Color.parseColor("#FFA200"))
        } else {
            network_signal.text = "较弱"
            network_signal.setTextColor(Color.parseColor("#FF002B"))
        }
    }
}
