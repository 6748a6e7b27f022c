/*
 * Runs a repeated ping test against one URL and shows the live latency, the request and response
 * counts and the packet loss. The URL comes from the launching intent, or from the text field when
 * the intent sets DIY_KEY; without that flag the test starts at once, with it the start button
 * does. startPing probes on a background thread, posts UI changes to the main thread, and chains
 * rounds through mHandler until ten requests are counted. runId ties every thread to one round, so
 * work left from a restarted round or a closed screen is dropped. After the tenth request the next
 * ping result opens PingDetailsDialog with the counts and latencies.
 */
package com.valrobex.speed.ui.activity

import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.feisukj.base.baseclass.BaseActivity
import com.feisukj.base.util.ToastUtil
import com.valrobex.speed.R
import com.valrobex.speed.ui.dialog.PingDetailsDialog
import com.valrobex.speed.ui.dialog.PingHelpDialog
import com.valrobex.speed.utils.NumUtils
import com.valrobex.speed.utils.PingUtils
import com.valrobex.speed.view.LineChartView
import com.valrobex.speed.view.NetMeterView

class PingDetailsActivity : BaseActivity(){
    /**
     * Intent extra keys read in initData.
     */
    companion object{
        val TITLE_KEY = "title_key"
        val URL_KEY = "url_key"
        val DIY_KEY = "diy_key"
        val DIY_VALUE = true
    }

    private var title : String? = null

    private var url : String? = null

    //自定义网址开关-默认是关
    private var diy_flag : Boolean = false

    //详情弹窗开关
    private var isShowDialog = false
    //请求包计数
    private var reqCount = 0;
    /**
     * At ten requests the start button comes back and isShowDialog is set, so the next ping
     * callback opens the details dialog.
     */
    private fun setReqCount(value :Int){
        reqCount = value
        findViewById<TextView>(R.id.request_num).text = reqCount.toString()
        if (value >= 10){
            findViewById<TextView>(R.id.start_btn).visibility = View.VISIBLE
            isShowDialog = true
        }
    }
    //响应包计数
    internal var respCount = 0; private set
    /**
     * Loss is (1 - responses / requests) * 100: for 7 responses to 10 requests, 1 - 0.7 = 0.3,
     * shown as 30.0%; with no responses it is set to 100.0% directly.
     */
    internal fun setRespCount(value :Int){
        respCount = value
        findViewById<TextView>(R.id.response_num).text = respCount.toString()
        if (value != 0){
            findViewById<TextView>(R.id.packet_loss).text = NumUtils.numFormat(
                (1 - respCount.toDouble() / reqCount) * 100,
                1,3,1,1) +"%"
        }else{
            findViewById<TextView>(R.id.packet_loss).text = "100.0%"
        }


    }

    internal val list = mutableListOf<Int>()

    override fun getLayoutId(): Int {
        return R.layout.activity_ping_details
    }

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).init()
        //开始ping
        findViewById<TextView>(R.id.start_btn).setOnClickListener {
                // In custom mode the URL is read from the field on every tap; an empty field shows
                // a toast and leaves the last round's figures as they were.
                if(diy_flag){
                    if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_url).text)){
                        ToastUtil.showToast("网址不能为空")
                        return@setOnClickListener
                    } else{
                        url = findViewById<EditText>(R.id.et_url).text.toString()
                    }
                }
                findViewById<TextView>(R.id.request_num).text = "0"
                findViewById<TextView>(R.id.response_num).text = "0"
                findViewById<TextView>(R.id.packet_loss).text = "0.0%"
                setReqCount(0)
                setRespCount(0)
                // The button stays hidden until setReqCount reaches ten.
                it.visibility = View.INVISIBLE
                findViewById<LineChartView>(R.id.lineChart).clean()
                list.clear()
                // Moving runId on makes the previous round's thread stop rescheduling and its
                // pending callbacks return early, so the two rounds do not mix counts or chart
                // points.
                runId++
                startPing()
            }

        findViewById<ImageView>(R.id.title_back).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.help).setOnClickListener {
            PingHelpDialog().show(supportFragmentManager,"help")
        }

        findViewById<NetMeterView>(R.id.biaopan).setBottomTip("延迟")
        findViewById<NetMeterView>(R.id.biaopan).setCenterValueUnit("ms")
    }

    override fun initData() {
        super.initData()
        title = intent.getStringExtra(TITLE_KEY)
        url = intent.getStringExtra(URL_KEY)
        diy_flag = intent.getBooleanExtra(DIY_KEY, false)
        findViewById<TextView>(R.id.title_text).text = title
        // Fixed-URL mode hides the field and the button and starts pinging at once with the URL
        // from the intent.
        if (!diy_flag){
            findViewById<TextView>(R.id.start_btn).visibility = View.INVISIBLE
            findViewById<EditText>(R.id.et_url).visibility = View.INVISIBLE
            startPing()
        }
    }


    //当前测试轮次，重新开始或关闭页面时加一，旧轮次的线程随之停止
    @Volatile private var runId = 0

    /**
     * Each round counts one request, sends one ping, sleeps 1 s, then posts message 0 so the
     * handler starts the next round. This stops once 10 requests are counted, or once a restart
     * or closing the screen has moved runId on from this round's.
     */
    fun startPing(){
        // The round number this thread belongs to, compared with runId in every callback and
        // before rescheduling.
        val id = runId
        Thread{
            runOnUiThread { setReqCount(reqCount + 1) }
            // Both callbacks update views, so they post to the main thread and do nothing if runId
            // no longer matches this round.
            PingUtils.getAvgRTT(url,1,1,object :PingUtils.PingCallBack{
                override fun success(porttime: Int) {
                    runOnUiThread {
                        if (id != runId) return@runOnUiThread
                        setRespCount(respCount + 1)
                        findViewById<LineChartView>(R.id.lineChart).addData(porttime)
                        list.add(porttime)
           findViewById<NetMeterView>(R.id.biaopan).setCenterValue(porttime.toFloat())
                        if (isShowDialog){
                            showDetailsDialog()
                        }

                    }
                }

                override fun failed(code: Int) {
                    runOnUiThread {
                        if (id != runId) return@runOnUiThread
                        // A failure adds no response, but the setter runs again so the loss is
                        // recomputed against the higher request count; the chart and the meter get
                        // 0.
                        setRespCount(respCount)
                        findViewById<LineChartView>(R.id.lineChart).addData(0)
                        findViewById<NetMeterView>(R.id.biaopan).setCenterValue(0f)
                        if (isShowDialog){
                            showDetailsDialog()
                        }
                    }
                }
            })
            Thread.sleep(1000)
            // Checked after the one-second wait; message 0 makes the handler call startPing on the
            // main thread, which starts a fresh thread for the next round.
            if (reqCount < 10 && id == runId){
                msg(0)
            }
        }.start()
    }

    internal fun showDetailsDialog(){
        // The dialog gets only the latencies of successful pings, because failures add nothing to
        // list; clearing isShowDialog afterwards opens it once per round.
        try {PingDetailsDialog(url!!,reqCount,respCount,list).show(supportFragmentManager,"")}
        catch (e:Exception){e.printStackTrace()}
        isShowDialog = false
    }


    /**
     * Created with no Looper while the activity is constructed, so it runs on the main thread's
     * looper, and startPing is called from there.
     */
    private val mHandler = Handler(Handler.Callback {
        if (it.what == 0){
            startPing()
        }
        false
    })

    fun msg(i:Int){
        mHandler.sendEmptyMessage(i)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any running ping thread from scheduling another round or updating views, and the
        // next line drops a message 0 that is still queued.
        runId++
        mHandler.removeCallbacksAndMessages(null)
    }
}
