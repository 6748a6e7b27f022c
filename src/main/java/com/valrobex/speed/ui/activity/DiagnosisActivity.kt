/*
 * Runs a four-step network check on screen: connection type, then signal strength, then a ping to
 * one URL, then a ping to a second URL, each shown in its own row. Each step is started from the
 * step before it through mHandler with a 2000 ms delay. Each step stops its own loading indicator
 * and starts the next one, so loading_1 to loading_4 light up in order. The two ping steps call
 * PingUtils on a plain background thread and wrap their view updates in runOnUiThread. serverOver
 * ends the chain and shows start_btn again, and its click resets the screen with reView and runs
 * the chain again.
 */
package com.valrobex.speed.ui.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import com.feisukj.base.baseclass.BaseActivity
import com.feisukj.base.util.WifiUtil
import com.valrobex.speed.R
import com.valrobex.speed.utils.NetUtils
import com.valrobex.speed.utils.PingUtils
import kotlinx.android.synthetic.main.activity_diagnosis.*

class DiagnosisActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_diagnosis

    private val PingURL = "https://www.baidu.com"

    private val ServerURL = "https://www.baidu.com"

    // Bound to the main looper, so the delayed steps run on the UI thread and can update views
    // directly.
    private val mHandler = Handler(Looper.getMainLooper())

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).init()

        WifiUtil.init(this)

        reView()

        // Kept hidden while a check runs, and only serverOver shows it again, so a new run cannot
        // start in the middle of the chain.
        start_btn.visibility = View.GONE

        mHandler.postDelayed({
            getSetting()
        }, 2000)

        title_back.setOnClickListener { finish() }
        start_btn.setOnClickListener {
            reView()
            mHandler.postDelayed({
                getSetting()
            }, 2000)
            it.visibility = View.GONE
        }
    }

    private fun getSetting() {
        WifiUtil.init(this)
        // Set inside the name branch below and passed to getSignal, which uses it to choose
        // between the Wi‑Fi RSSI and the mobile dBm.
        var isWifi = false
        val type = NetUtils.getNetType(this)
        // An empty type from NetUtils counts as no connection, but the chain still goes on to the
        // signal step with isWifi left false.
        if (type == "") {
            tv_setting.text = "未连接网络"
            setting_tip.text = "连接异常"
            setting_tip.setTextColor(Color.RED)
        } else {
            // On Wi‑Fi the row shows the SSID from WifiUtil, and otherwise the operator name from
            // NetUtils.
            val name = if (NetUtils.isWifiConnected(this)) {
                isWifi = true
                WifiUtil.getInstance().ssid
            } else {
                NetUtils.getOperatorName(this)
            }
            tv_setting.text = "已连接${type}网络 $name"
            setting_tip.text = "连接正常"
        }
        visible(
            tv_setting, rl_signal,
            setting_tip
        )
        loading_1.stop()
        loading_2.start()
        mHandler.postDelayed({
            getSignal(isWifi)
        }, 2000)
    }

    private fun getSignal(isWifi: Boolean) {
        var signal = 0
        if (isWifi) {
            signal = WifiUtil.getInstance().rssi
        } else {
            signal = NetUtils.getMobileDbm(this)
        }
        // Signal strength in dBm, grouped from strong to weak
        val level = when (signal) {
            in (0 downTo -55) -> {
                "强"
            }
            in (-55 downTo -75) -> {
                "较强"
            }
            in (-75 downTo -100) -> {
                "较弱"
            }
            in (-100 downTo -200) -> {
                "弱"
            }
            else -> {
                "异常"
            }
        }
        // Branches are checked in order, so -55 matches the first one. For example, -60 is not in
        // 0 downTo -55 but is in -55 downTo -75, so it gets the second label, and any positive
        // value falls to the else label.
        tv_signal.text = "${signal}dbm $level"
        // Only values at or below -200 turn the tip red, and reView resets that color before the
        // next run.
        signal_tip.text = if (signal>-200){
            "信号正常"
        } else{
            signal_tip.setTextColor(Color.RED)
            "信号异常"
        }
        visible(
            tv_signal, signal_tip, rl_ping
        )
        loading_2.stop()
        loading_3.start()
        mHandler.postDelayed({
            getNetPing()
        }, 2000)
    }

    @SuppressLint("SetTextI18n")
    private fun getNetPing() {
        // The ping runs on a new thread rather than the main thread, and both callbacks hop back
        // with runOnUiThread before touching views.
        Thread {
            PingUtils.getAvgRTT(PingURL, 4, 1, object : PingUtils.PingCallBack {
                override fun failed(ping: Int) {
                    runOnUiThread {
                        tv_ping.setTextColor(Color.RED)
                        tv_ping.text = "失败"
                        ping_tip.setTextColor(Color.RED)
                        ping_tip.text = "网络异常"
                        // The failed path also continues the chain, so the server step runs whether
                        // or not the ping succeeded.
                        goServer()
                    }
                }

                override fun success(ping: Int) {
                    runOnUiThread {
                        tv_ping.text = "${ping}ms"
                        ping_tip.text = "网络正常"
                        goServer()
                    }
                }
            })
        }.start()

    }

    // Both ping callbacks end here, so the server step always follows the ping step; it reveals
    // the ping results and the server row, then schedules the server ping after 2000 ms.
    fun goServer(){
        visible(
            tv_ping, ping_tip, rl_server
        )
        loading_3.stop()
        loading_4.start()
        mHandler.postDelayed({
            getServerPing()
        }, 2000)
    }

    @SuppressLint("SetTextI18n")
    private fun getServerPing() {
        Thread {
            PingUtils.getAvgRTT(ServerURL, 4, 1, object : PingUtils.PingCallBack {
                override fun failed(ping: Int) {
                    runOnUiThread {
                        tv_server.setTextColor(Color.RED)
                        tv_server.text = "失败"
                        server_tip.setTextColor(Color.RED)
                        server_tip.text = "服务器异常"
                        serverOver()
                    }
                }

                override fun success(ping: Int) {
                    runOnUiThread {
                        tv_server.text = "${ping}ms"
                        server_tip.text = "服务器正常"
                        serverOver()
                    }
                }
            })
        }.start()
    }
    // Final step, reached from either server callback; it stops the last indicator and brings back
    // start_btn so the user can rerun the check.
    fun serverOver(){
        visible(tv_server,server_tip)
        loading_4.stop()
        visible(start_btn)
    }

    // Puts the screen back in its starting state before each run. Later rows and all result texts
    // are hidden, tips return to cyan and values to white, which undoes any red left by a failed
    // step, and loading_1 starts for the first step.
    private fun reView() {
        gone(
            rl_signal,
            rl_ping,
            rl_server
        )

        invisible(
            setting_tip,
            signal_tip,
            ping_tip,
            server_tip,
            tv_setting,
            tv_signal,
            tv_ping,
            tv_server
        )
        setTextColor(setting_tip, signal_tip, ping_tip, server_tip)
        setTextColorToWhite(tv_setting, tv_signal, tv_ping, tv_server)
        loading_1.start()
    }

    // Applies the default tip color #00FFEE to every view passed in.
    private fun setTextColor(vararg textViews: TextView) {
        for (textView in textViews) {
            textView.setTextColor(Color.parseColor("#00FFEE"))
        }
    }

    private fun setTextColorToWhite(vararg textViews: TextView) {
        for (textView in textViews) {
            textView.setTextColor(Color.parseColor("#ffffff"))
        }
    }
}
