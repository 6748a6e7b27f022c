/*
 * Runs a network speed test screen. The start button checks the connection, then startTest resets
 * the record, fills in IP details and measures ping on a background thread while three dot images
 * cycle every 200 ms. When the ping returns, several download threads pull data and discard it
 * until downFlag clears or the 15000 ms deadline passes. Meanwhile message 100 on mHandler feeds
 * speed samples that raise maxDownSpeed and move the meter. A delayed task then shows the maximum,
 * opens SpeedDetailsActivity and saves the SpeedBean; downFlag and speedBean are shared between
 * the main thread and the worker threads.
 */
package com.valrobex.speed.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Handler
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import com.feisukj.base.BaseConstant
import com.feisukj.base.baseclass.BaseFragment
import com.feisukj.base.util.LogUtils
import com.feisukj.base.util.SPUtil
import com.feisukj.base.util.ToastUtil
import com.feisukj.base.util.WifiUtil
import com.feisukj.base.util.permission.PermissionUtils
import com.valrobex.speed.NstConstant
import com.valrobex.speed.R
import com.valrobex.speed.bean.SpeedBean
import com.valrobex.speed.ui.activity.SpeedDetailsActivity
import com.valrobex.speed.ui.dialog.NetWorkTipDialog
import com.valrobex.speed.utils.IPUtils
import com.valrobex.speed.utils.NetUtils
import com.valrobex.speed.utils.NetWorkSpeedUtils
import com.valrobex.speed.utils.NumUtils
import com.valrobex.speed.utils.PingUtils
import com.valrobex.speed.utils.TimeUtils
import com.valrobex.speed.utils.sql.DatabaseUtils
import com.valrobex.speed.view.NetMeterView

import kotlinx.android.synthetic.main.fragment_speed.*

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Implements both IPUtils callback interfaces, so the outer IP and its operator, looked up
 * asynchronously, are written into whichever speedBean is current when they return.
 */
class SpeedFragment : BaseFragment(), IPUtils.IPCallBack, IPUtils.operatorCallBack {

    /**
     * Message code for refreshing the unit labels or the shown maxima; 100 is the only other code
     * mHandler handles.
     */
    private val UPDATE_UI = 1
    /**
     * Created in initView with mHandler, started when the download phase begins and stopped by the
     * timer at its end.
     */
    private var netWorkSpeedUtils: NetWorkSpeedUtils? = null
    /**
     * Target passed to PingUtils.getAvgRTT for the ping step.
     */
    private val PING_URL = "https://www.baidu.com"

    override fun getLayoutId(): Int = R.layout.fragment_speed

    override fun initView() {
        super.initView()
        initNetMeterView()

        // speedBean.title was just set by initNetMeterView, so this matches when the SSID came
        // back as "<unknown ssid>", the value Android reports when it withholds the name, which
        // getName turns into "WiFi".
        when (getName(speedBean.title)) {
            "WiFi" -> {
                // The tip is set up only when some entry of NO_LOCATION_PERMISSION differs from
                // BaseConstant.channel.
                if (NstConstant.NO_LOCATION_PERMISSION.any { it != BaseConstant.channel }) {
                    initPermissionTip()
                }
            }
        }

        // The cast requires the fragment to be attached to an Activity. When both location
        // providers are off, the toast warns that the Wi-Fi name cannot be read.
        if (!isLocServiceEnable(context as Activity)) {
            ToastUtil.showToast("定位开关未开启，无法获取WiFi名称")
        }

        // Receives mHandler, so it can post messages that run on the UI thread.
        netWorkSpeedUtils = NetWorkSpeedUtils(context, mHandler)

        permissionBtn.setOnClickListener {
            checkPermissions()
        }

        // NetUtils.getNetType returns "" with no connection. On "WIFI" the test starts at once,
        // and on any other type NetWorkTipDialog is shown with startTest as its action.
        start.setOnClickListener {
            val netType = NetUtils.getNetType(context)
            if (netType == "") {
                ToastUtil.showToast("未连接网络")
            } else if (netType == "WIFI") {
                startTest()
            } else {
                NetWorkTipDialog(requireContext()) {
                    startTest()
                }.show()
            }
        }
    }

    private fun initPermissionTip() {
        // Hides the tip only when coarse and fine location are both granted; one missing
        // permission keeps it visible.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            permissionTipRootView.visibility = View.GONE
        } else {
            permissionTipRootView.visibility = View.VISIBLE
        }
    }

    private fun checkPermissions() {
        PermissionUtils.askPermission(
            mActivity,
            "我们将向您申请定位权限，该权限仅用于获取WiFi名称",
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        ) {
            // Re-reads the network name, since the SSID may be readable now, and re-evaluates the
            // tip.
            initNetMeterView()
            initPermissionTip()
        }
    }

    private fun isLocServiceEnable(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Either the GPS or the network provider being on counts as location enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Built during field initialisation without a Looper, so it binds to the thread creating the
     * fragment; worker threads reach the UI by posting here. Returning false passes the message on
     * to the default Handler.handleMessage, which does nothing.
     */
    private val mHandler: Handler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            UPDATE_UI -> {
                initNetMeterView()
                // Synthetic view properties become null once the view is gone, hence the check.
                if (down_num != null && up_num != null) {
                    // Before any measurement, and while a download runs, only the unit labels are
                    // refreshed; otherwise the stored maxima are shown again in the current unit.
                    if (maxUpSpeed <= 0 && maxDownSpeed <= 0) {
                        down_unit.text = SPUtil.getInstance().getString("unit", "Mb/s")
                        up_unit.text = SPUtil.getInstance().getString("unit", "Mb/s")
                    } else if (downFlag) {
                        down_unit.text = SPUtil.getInstance().getString("unit", "Mb/s")
                        up_unit.text = SPUtil.getInstance().getString("unit", "Mb/s")
                    } else {
                        down_num.text = NumUtils.numFormat(dataSize(maxDownSpeed), 1, 10, 1, 2)
                        up_num.text = NumUtils.numFormat(dataSize(maxUpSpeed), 1, 10, 1, 2)
                    }
                }
            }
            100 -> {
                // msg.obj must be a Long, or the cast throws. Samples only ever raise the maximum,
                // so the result is the peak: samples 300, 900, 600 leave 900.
                val speed = msg.obj as Long
                if (speed > maxDownSpeed) {
                    maxDownSpeed = speed
                }
                // The meter follows live samples only while the download phase is on.
                if (downFlag && netMeterView != null) {
                    netMeterView.setCenterValue(dataSize(speed))
                }
            }
        }
        false
    })
    /**
     * 是否正在进行下载测速
     */
    private var downFlag: Boolean = false
    /**
     * 最大上行网速
     */
    private var maxUpSpeed: Long = 0L
    /**
     * 最大下行网速
     */
    private var maxDownSpeed: Long = 0L

    /**
     * 下载测速时长（毫秒）
     */
    private val downTime = 15000L

    /**
     * Replaced by startTest for each run; initNetMeterView writes title and type into whichever
     * instance is current.
     */
    private var speedBean = SpeedBean()

    fun startTest() {
        speedBean = SpeedBean()
        speedBean.timestamp = System.currentTimeMillis()
        speedBean.time = TimeUtils.getNowTime()

        if (down_num != null && up_num != null) {
            down_num.text = ""
            up_num.text = ""
        }
        this.maxDownSpeed = 0L
        this.maxUpSpeed = 0L

        // Must run before getIPInfo, which branches on the speedBean.type that this sets on the
        // new bean.
        initNetMeterView()
        //隐藏开始按钮
        invisible(start)
        //获取ip地址
        getIPInfo()
        //获取ping时间
        getPingTime(PING_URL)
    }

    private fun getIPInfo() {
        // On Wi-Fi the outer IP and its operator arrive later through the callbacks. On
        // mobile the local address is used for both IP fields.
        if (speedBean.type == NstConstant.NET_TYPE_WIFI) {
            IPUtils.getOutNetIP(this)
            speedBean.linkSpeed = WifiUtil.getInstance().linkSpeed
        } else {
            speedBean.outIP = IPUtils.getIpAddressString()
            speedBean.operator = NetUtils.getOperatorName(context)
        }
        // The local address is stored as inIP on both network types.
        speedBean.inIP = IPUtils.getIpAddressString()
    }

    private var runnable: Runnable? = null
    private var pingTime = 0

    private fun getPingTime(url: String) {
        ping_num.visibility = View.GONE
        dotImage.visibility = View.VISIBLE

        // Removing an earlier animation first keeps two runnables from cycling the same images.
        runnable?.let {
            mHandler.removeCallbacks(it)
        }
        // Runs on mHandler's thread every 200 ms. count steps 0, 1, 2, 0, and each step shifts the
        // three images one place so the dots appear to move.
        runnable = object : Runnable {
            override fun run() {
                try {
                    when (count) {
                        0 -> {
                            image1.setImageResource(R.mipmap.ic_image_1)
                            image2.setImageResource(R.mipmap.ic_image_2)
                            image3.setImageResource(R.mipmap.ic_image_3)
                        }
                        1 -> {
                            image1.setImageResource(R.mipmap.ic_image_3)
                            image2.setImageResource(R.mipmap.ic_image_1)
                            image3.setImageResource(R.mipmap.ic_image_2)
                        }
                        2 -> {
                            image1.setImageResource(R.mipmap.ic_image_2)
                            image2.setImageResource(R.mipmap.ic_image_3)
                            image3.setImageResource(R.mipmap.ic_image_1)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                count++
                count %= 3
                mHandler.postDelayed(this, 200)
            }
        }
        mHandler.postDelayed(runnable!!, 200)

        // The ping blocks, so it runs on its own thread and hands its result to setPingTime on
        // that same thread.
        Thread {
            val pingTime = PingUtils.getAvgRTT(url, 4, 1)
            setPingTime(pingTime)
        }.start()
    }

    private var count = 0

    /**
     * Runs on the ping thread. Stops the animation, posts the number to the UI thread behind a
     * null check on the views, stores the ping and then starts the download phase from this
     * thread.
     */
    private fun setPingTime(t: Int) {
        pingTime = t
        runnable?.let {
            mHandler.removeCallbacks(it)
        }

        activity?.runOnUiThread {
            if (dotImage != null && ping_num != null) {
                dotImage.visibility = View.GONE
                ping_num.visibility = View.VISIBLE
                ping_num.text = t.toString()
            }
        }
        speedBean.pingTime = pingTime
        getDownSpeed(6)
    }

    /**
     * 进行测速
     */
    private fun getDownSpeed(threadSize: Int) {
        // Set before any thread starts, because each download loop quits as soon as it sees
        // downFlag false.
        downFlag = true
        netWorkSpeedUtils?.startShowNetSpeed()
        // 0..threadSize includes both ends, so a threadSize of 6 launches 7 threads sharing one
        // deadline of now plus downTime.
        for (x in 0..threadSize) {
            downloadFile(System.currentTimeMillis() + downTime)
        }
        // After downTime (15000 ms), stop all threads through downFlag and the speed timer, show the
        // maximum, open the details and save. Those last steps are skipped if the views no longer
        // exist.
        mHandler.postDelayed({
            downFlag = false
            netWorkSpeedUtils?.stopShowNetSpeed()
            if (netMeterView != null && down_num != null) {
                netMeterView.setCenterValue(0f)
                down_num.text = NumUtils.numFormat(dataSize(maxDownSpeed), 1, 10, 1, 2)

                // Stores the raw peak; unit conversion through dataSize applies only to what is
                // displayed.
                speedBean.downSpeed = maxDownSpeed
                LogUtils.e("-----------------------" + speedBean)
                val intent = Intent(context, SpeedDetailsActivity::class.java)
                intent.putExtra(SpeedDetailsActivity.KEY, SpeedDetailsActivity.NOW)
                intent.putExtra(SpeedDetailsActivity.DATE_KEY, speedBean)
                startActivityForResult(intent, SpeedDetailsActivity.REQUESTCODE)

                visible(start)
                DatabaseUtils.getHelper().save(speedBean)
            }
        }, downTime)
    }

    /**
     * Each call starts one thread that requests the URL, reads 1024-byte chunks and discards them.
     * When the reply ends, fails or is cut short, a fresh thread repeats the request.
     */
    private fun downloadFile(deadTime: Long) {
        Thread {
            var conn: HttpURLConnection? = null
            try {
                // The URL comes from the SPUtil key "download_url" and falls back to
                // NstConstant.URL.
                val downUrl = SPUtil.getInstance().getString("download_url", NstConstant.URL)!!
                val startTime = System.currentTimeMillis()
                Log.i("DOWNLOAD", "startTime=$startTime")
                val url = URL(downUrl)

                conn = url.openConnection() as HttpURLConnection
                conn.connect()
                val inputStream = conn.inputStream
                val length = conn.contentLength
                // Any throw here is caught and logged, and the thread still re-requests below
                // until the deadline. A length of -1 (unknown, as with a chunked reply) is read to
                // the end like any other.
                if (length == 0) {
                    throw RuntimeException("文件为空 ")
                }
                if (inputStream == null) {
                    throw RuntimeException("stream is null")
                } else {
                    val buffer = ByteArray(1024)
                    while (inputStream.read(buffer) != -1) {
                        // Checked after every chunk, so a thread stops within one read of downFlag
                        // clearing or the deadline passing.
                        if (!downFlag || System.currentTimeMillis() > deadTime) {
                            inputStream.close()
                            break
                        }
                    }
                    Log.i("DOWNLOAD", "download success")
                    Log.i(
                        "DOWNLOAD",
                        "totalTime=" + (System.currentTimeMillis() - startTime)
                    )
                }
                inputStream.close()
            } catch (e: Exception) {
                Log.e("DOWNLOAD", "error: " + e.message, e)
            } finally {
                conn?.disconnect()
            }
            // Checked again after disconnecting, so no new request starts once the timer in
            // getDownSpeed has cleared downFlag.
            if (downFlag && System.currentTimeMillis() < deadTime) {
                downloadFile(deadTime)
            }
        }.start()
    }

    /**
     * With no network, speedBean.type is left unchanged and the no-network tip is set. Otherwise
     * type becomes Wi-Fi or mobile, and the title is the SSID or the operator passed through
     * getName. The meter's range and unit come from the SPUtil keys "num" and "unit".
     */
    private fun initNetMeterView() {
        WifiUtil.init(context)
        if (NetUtils.getNetType(context) == "") {
            netMeterView.setBottomTip("未连接网络")
            speedBean.title = "未连接网络"
        } else {
            val name: String
            if (NetUtils.isWifiConnected(context)) {
                speedBean.type = NstConstant.NET_TYPE_WIFI
                name = WifiUtil.getInstance().ssid
            } else {
                speedBean.type = NstConstant.NET_TYPE_MOBILE
                name = NetUtils.getOperatorName(context)
            }
            netMeterView.setBottomTip(getName(name))
            speedBean.title = getName(name)
        }
        netMeterView.setMaxValue(SPUtil.getInstance().getInt("num", NstConstant.NUM_100))
        netMeterView.setCenterValueUnit(SPUtil.getInstance().getString("unit", "Mb/s")!!)
    }

    private fun getName(type: String): String {
        // An empty name becomes "未知" and the three operator codes become display names. Anything
        // unlisted, such as a real SSID, is returned unchanged.
        return when (type) {
            "" -> "未知"
            "<unknown ssid>" -> "WiFi"
            "CMCC" -> "中国移动"
            "CUCC" -> "中国联通"
            "CTCC" -> "中国电信"
            else -> type
        }
    }

    /**
     * 转换
     */
    private fun dataSize(size: Long): Float {
        // Besides converting, this sets the meter unit and both unit labels to the chosen unit. It
        // returns 0 when the views are gone.
        if (netMeterView == null || up_unit == null || down_unit == null) return 0f
        var result: Float
        val unit = SPUtil.getInstance().getString("unit", "Mb/s")

        if (unit != null) {
            when (unit) {
                "Mbps" -> {
                    // For a size of 2,621,440: 2,621,440 / 1024 = 2560, then 2560 / 1024 * 8 =
                    // 20.0 Mbps. The first division is integer division, so any size under 1024
                    // gives 0.
                    val i = size / 1024
                    netMeterView.setCenterValueUnit("Mbps")
                    up_unit.text = "Mbps"
                    down_unit.text = "Mbps"
                    result = i.toFloat() / 1024 * 8
                }
                "kB/s" -> {
                    val i = size / 1024
                    netMeterView.setCenterValueUnit("kB/s")
                    up_unit.text = "kB/s"
                    down_unit.text = "kB/s"
                    // The same 2,621,440 gives 2560.0 kB/s.
                    result = i.toFloat()
                }
                else -> {
                    // Any other stored unit falls back to Mb/s, where the same size gives 2.5.
                    val i = size / 1024
                    netMeterView.setCenterValueUnit("Mb/s")
                    up_unit.text = "Mb/s"
                    down_unit.text = "Mb/s"
                    result = i.toFloat() / 1024
                }
            }
        } else {
            netMeterView.setCenterValueUnit("Mb/s")
            up_unit.text = "Mb/s"
            down_unit.text = "Mb/s"
            result = (size / 1024).toFloat() / 1024
        }


        return result
    }

    /////////////////////////Lifecycle Methods///////////////

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Each time the fragment becomes visible, the UPDATE_UI branch refreshes the network
            // name, range, unit and shown maxima.
            msg(UPDATE_UI)
        }
    }

    private fun msg(msg: Int) {
        mHandler.sendEmptyMessage(msg)
    }

    override fun getOutIPFailed() {
        // A failed lookup leaves outIP empty, and no operator lookup follows.
        speedBean.outIP = ""
    }

    override fun getOutIPSuccess(ip: String?) {
        speedBean.outIP = ip
        // The operator lookup is chained on the outer IP, so on Wi-Fi the operator is set only
        // after both lookups return.
        IPUtils.getOutNetIPOperator(ip, this)
    }

    override fun getOperatorSuccess(operator: String?) {
        speedBean.operator = operator
    }

    override fun getOperatorFailed(e: IOException?) {
        speedBean.operator = "未知"
    }

}
