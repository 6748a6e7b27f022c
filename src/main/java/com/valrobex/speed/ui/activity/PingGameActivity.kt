/*
 * Shows a list of games read from saved preferences, with two network readings: ping latency and
 * signal strength. initData parses the stored list into datalist and binds it to the recycler. It
 * then starts both measurements, and the reload button spins and reruns them. getPingTime runs
 * PingUtils on a background thread and moves every view change onto the UI thread; getSignal reads
 * the signal in a block posted one second later on BaseApplication.handler. Both hand their number
 * to setTip, which picks the value text and the coloured badge by TYPE_PING or TYPE_SIGNAL, and
 * each shows a spinner in place of its views until the result arrives.
 */
package com.valrobex.speed.ui.activity

import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.feisukj.base.BaseApplication
import com.feisukj.base.baseclass.BaseActivity
import com.feisukj.base.bean.ping.GameItemBean
import com.feisukj.base.bean.ping.GameListBean
import com.feisukj.base.util.GsonUtils
import com.feisukj.base.util.SPUtil
import com.feisukj.base.util.WifiUtil
import com.valrobex.speed.R
import com.valrobex.speed.adapter.PingGameAdapter
import com.valrobex.speed.utils.NetUtils
import com.valrobex.speed.utils.PingUtils
import kotlinx.android.synthetic.main.activity_ping_game.*
import java.util.ArrayList

class PingGameActivity : BaseActivity() {
    /**
     * TYPE_PING (1) and TYPE_SIGNAL (0) choose the branch in setTip; any value other than
     * TYPE_PING takes the dBm branch.
     */
    private val TYPE_PING = 1;
    /**
     * Created once in initData and given to the adapter; it stays empty when no list is saved or
     * parsing fails at once.
     */
    private var datalist: ArrayList<GameItemBean>? = null
    private var adapter: PingGameAdapter? = null
    private var rotateAnimation: RotateAnimation? = null
    private var TYPE_SIGNAL: Int = 0


    override fun getLayoutId() = R.layout.activity_ping_game

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).init()
        title_back.setOnClickListener { finish() }
    }

    override fun initData() {
        super.initData()

        datalist = ArrayList<GameItemBean>()
        // The empty default lets a first run with nothing saved skip parsing entirely.
        val game_list = SPUtil.getInstance().getString("game_list", "")
        if (!TextUtils.isEmpty(game_list)) {
            // Any exception while parsing or walking the list is printed, and the list keeps the
            // entries added before it.
            try {
                val gameListBean = GsonUtils.parseObject(game_list, GameListBean::class.java)
                val cars = gameListBean.data.cars
                for (car in cars) {
                    // Null entries in the parsed list are dropped so the adapter only gets real
                    // items.
                    if (car != null) {
                        datalist?.add(car)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // The non-null assertion holds because datalist was assigned at the top of this method.
        adapter = PingGameAdapter(datalist!!, this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        getPingTime()
        getSignal()

        // Pivots of 0.5 relative to self spin the button about its centre; at 500 ms per turn and
        // one repeat, a tap gives two turns over about 1000 ms.
        rotateAnimation = RotateAnimation(
            0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
            .apply { duration = 500 }
        rotateAnimation?.interpolator = LinearInterpolator()          //设置动画匀速运动
        rotateAnimation?.repeatCount = 1 //设置重复一次

        // Each measurement first resets its own views to the spinner, so tapping again restarts
        // both displays from the loading state.
        reLoad.setOnClickListener { view ->
            view.startAnimation(rotateAnimation)
            adapter!!.notifyDataSetChanged()
            getPingTime()
            getSignal()
        }

    }

    private fun getSignal() {
        // The value and badge stay hidden while the round spinner runs.
        invisible(network_signal, network_signal_tip)
        visible(round_net_signal)

        round_net_signal.start()
        // The reading and all view updates happen together in this block, one second after the
        // spinner starts.
        BaseApplication.handler.postDelayed({

            WifiUtil.init(this)
            val isWifi = NetUtils.isWifiConnected(this)
            // Wi-Fi RSSI and mobile dBm are both passed as dBm, so the same setTip bands apply to
            // either connection.
            val rssi: Int = if (isWifi) {
                WifiUtil.getInstance().rssi
            } else {
                NetUtils.getMobileDbm(this)
            }
            round_net_signal.stop()
            round_net_signal.visibility = View.GONE
            setTip(rssi, network_signal, network_signal_tip, TYPE_SIGNAL)
            visible(network_signal, network_signal_tip)

        }, 1000)

    }

    private fun getPingTime() {

        netLag.visibility = View.GONE
        netLag_tip.visibility = View.GONE
        round_netLag.visibility = View.VISIBLE
        round_netLag.start()

        // The ping runs off the UI thread, so every callback wraps its view changes in
        // runOnUiThread.
        Thread(Runnable {

            // The first attempt passes 4 and 1; its failed callback starts the second attempt with
            // 1 and 5.
            PingUtils.getAvgRTT(
                "http://www.baidu.com",
                4,
                1,
                object : PingUtils.PingCallBack {

                    override fun success(avgRtt: Int) {
                        runOnUiThread {

                            setTip(avgRtt, netLag, netLag_tip, TYPE_PING)
                            netLag.visibility = View.VISIBLE
                            netLag_tip.visibility = View.VISIBLE
                            round_netLag.visibility = View.GONE
                            round_netLag.stop()
                        }
                    }

                    // 第一次测试失败后换参数再测一次
                    override fun failed(errorPing: Int) {
                        PingUtils.getAvgRTT(
                            "http://www.baidu.com",
                            1,
                            5,
                            object : PingUtils.PingCallBack {

                                override fun success(avgRtt: Int) {
                                    runOnUiThread {
                                        setTip(avgRtt, netLag, netLag_tip, TYPE_PING)
                                        netLag.visibility = View.VISIBLE
                                        netLag_tip.visibility = View.VISIBLE
                                        round_netLag.visibility = View.GONE
                                        round_netLag.stop()
                                    }
                                }

                                // When both attempts fail, only the value reads "--ms"; the badge
                                // keeps the text and colour it already had.
                                override fun failed(errorPing: Int) {
                                    runOnUiThread {
                                        netLag.text = "--ms"
                                        netLag.visibility = View.VISIBLE
                                        netLag_tip.visibility = View.VISIBLE
                                        round_netLag.visibility = View.GONE
                                        round_netLag.stop()
                                    }

                                }

                            })

                    }
                })

        }).start()


    }

    /**
     * Worked values: ping 72 with TYPE_PING shows "72ms" with a yellow badge; signal -80 shows
     * "-80dbm", yellow; signal -210 or 5 shows "--dbm" with the red no-signal badge.
     */
    fun setTip(ping: Int, tv_ping: TextView, tv: TextView, TYPE: Int) {

        if (TYPE == TYPE_PING) {
            tv_ping.text = "${ping}ms"
            // Ranges are inclusive, so 50 is green and 51 yellow; any value below 0 or above 100
            // falls to the red case.
            if (ping in 0..50) {
                tv.text = "较好"
                tv.setBackgroundResource(R.drawable.shape_ping_game_green_tip_bg)

            } else if (ping in 51..100) {
                tv.text = "良好"
                tv.setBackgroundResource(R.drawable.shape_ping_game_yellow_tip_bg)

            } else {
                tv.text = "较差"
                tv.setBackgroundResource(R.drawable.shape_ping_game_red_tip_bg)
            }
        } else {
            tv_ping.text = "${ping}dbm"

            // Signal bands are -75..0 green, -120..-76 yellow and -200..-121 red; anything outside
            // them, positive or below -200, replaces the value with "--dbm".
            if (ping in -75..0) {
                tv.text = "较好"
                tv.setBackgroundResource(R.drawable.shape_ping_game_green_tip_bg)

            } else if (ping in -120..-76) {
                tv.text = "良好"
                tv.setBackgroundResource(R.drawable.shape_ping_game_yellow_tip_bg)

            } else if (ping in -200..-121) {
                tv.text = "较差"
                tv.setBackgroundResource(R.drawable.shape_ping_game_red_tip_bg)
            } else {
                tv_ping.text = "--dbm"
                tv.text = "无信号"
                tv.setBackgroundResource(R.drawable.shape_ping_game_red_tip_bg)
            }
        }

    }
}
