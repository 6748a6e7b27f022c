/*
 * Scans the local subnet for reachable hosts and lists them. scan checks WiFi, takes the device's
 * IP and strips its last octet, then a background thread runs getDevicesOnNetwork, which builds
 * 254 threads that each probe one address with a ping command and fall back to isReachable. Each
 * hit goes through addItem, which looks up the MAC address in the ARP cache and the host name,
 * then adds a Device to the adapter on the UI thread. Every runner reports to isOver, which counts
 * completions under a lock and, on the last one, stops the animation and shows the button again.
 */
package com.valrobex.speed.ui.activity

import android.os.Handler
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.feisukj.base.baseclass.BaseActivity
import com.feisukj.base.util.ToastUtil
import com.feisukj.base.util.WifiUtil
import com.valrobex.speed.R
import com.valrobex.speed.adapter.CengWangAdapter
import com.valrobex.speed.bean.Device
import com.valrobex.speed.utils.IPUtils
import kotlinx.android.synthetic.main.activity_ceng_wang.*
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.net.InetAddress

class CengWangActivity : BaseActivity() {
    private var adapter: CengWangAdapter? = null
    private var count: Int = 0
    /**
     * Also the completion target in isOver: count must reach exactly this value before the UI is
     * reset.
     */
    private val NUMTHREADS = 254
    /**
     * The %s is replaced by the host address; -c 1 sends a single echo request.
     */
    private val CMD = "/system/bin/ping -c 1 %s"
    private val TAG = "CengWang"
    /**
     * The callback returns false, so messages get default handling; the handler is only used to
     * stagger thread starts.
     */
    private val mHandler = Handler(Handler.Callback { msg -> false })

    override fun getLayoutId(): Int {
        return R.layout.activity_ceng_wang
    }

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).init()

        adapter = CengWangAdapter(this)
        recyclerView!!.layoutManager = LinearLayoutManager(this)
        recyclerView!!.adapter = adapter
        // The scan runs once when the view is built and again on each start_btn click.
        scan()

        title_back!!.setOnClickListener { finish() }
        start_btn!!.setOnClickListener(View.OnClickListener {
            if (adapter != null) {
                // Old results are cleared so a rescan does not mix in devices from the previous
                // run.
                adapter!!.cleanData()
            }
            scan()

        })

    }

    private fun scan() {
        WifiUtil.init(this)
        // Without a WifiUtil instance, only the button is shown and nothing is scanned.
        if(WifiUtil.getInstance() == null) {
            visible(start_btn)
            return
        }
        if (WifiUtil.getInstance().isConn) {
            detectionView.start()
            invisible(iv_no_data, tv_no_data)
            invisible(start_btn)
            // The label is set while the button is hidden, so it appears with this text once
            // isOver finishes the scan.
            start_btn.text = "重新检测"
        } else {
            detectionView.stop()
            ToastUtil.showToast("请连接WiFi")
            visible(iv_no_data, tv_no_data)
            return
        }

        val ip = IPUtils.getIpAddressString() ?: return

        try {
            CengWangAdapter.host = ip
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The tally restarts so isOver counts only this scan's 254 runners.
        count = 0
        // Subnet prefix: the local address without its last octet
        val id = ip.substring(0, ip.lastIndexOf("."))
        // getDevicesOnNetwork blocks on join, so it runs on its own thread.
        Thread { getDevicesOnNetwork(id) }.start()
    }

    private fun discoverRunner(subnet:String, i: Int): Runnable {
        return Runnable {
            // One runner per index i probes the host "$subnet.$i".
            val localhost = "$subnet.$i"

            try {
                val runtime = Runtime.getRuntime()
                val cmd2 = String.format(CMD, localhost)
                val proc = runtime.exec(cmd2)
                // Blocks until ping exits; exit value 0 means a reply came back.
                val exitValue = proc.waitFor()
                // Closes the process's streams.
                proc.destroy()

                // A non-zero exit is turned into an IOException so the catch below retries with
                // isReachable.
                if (exitValue != 0) {
                    throw IOException("Unable to get ping from runtime")
                }

                val inetAddress = InetAddress.getByName(localhost)
                Log.i(TAG, "run: " + inetAddress.hostAddress)
                addItem(inetAddress)

            } catch (e: IOException) {
                // The fallback probe waits up to 4000 ms for the host.
                try {
                    val inetAddress = InetAddress.getByName(localhost)
                    if (inetAddress.isReachable(4000)) {
                        addItem(inetAddress)
                    }
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }

            } catch (e: InterruptedException) {
                try {
                    val inetAddress = InetAddress.getByName(localhost)
                    if (inetAddress.isReachable(4000)) {
                        addItem(inetAddress)
                    }
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }

            } finally {
                // Runs whether the host was found or not, so each runner is counted exactly once.
                isOver(i)
            }
        }
    }

    private fun isOver(i : Int) {
        var isOver = false
        // Runners finish concurrently, so the increment and the check happen under the activity's
        // lock; for example, the 254th call makes count equal NUMTHREADS and posts the reset.
        synchronized(this) {
            count++
            if (count == NUMTHREADS) isOver = true
            if (isOver) runOnUiThread {
                detectionView.stop()
                start_btn.visibility = View.VISIBLE
            }
        }

    }

    fun getDevicesOnNetwork(subnet: String) {
        val threads = arrayOfNulls<Thread>(NUMTHREADS)
        for (i in 0 until NUMTHREADS) {
            // With NUMTHREADS at 254, steps is 1 and start equals i; runner i probes host i + 1,
            // so the hosts .1 to .254 are probed.
            Log.e("tasks", "start=" + (254 / NUMTHREADS * i) + "       steps=" + (254 / NUMTHREADS))
            threads[i] = Thread(discoverRunner(subnet, i + 1))
        }
        for (i in 0 until NUMTHREADS) {
            // Start i is delayed by 30 * i ms, so thread 253 starts about 7590 ms after thread 0.
            mHandler.postDelayed({ threads[i]!!.start() }, (30 * i).toLong())
        }
        for (i in 0 until NUMTHREADS) {
            try {
                threads[i]!!.join()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Returns the hardware address that the kernel's ARP table holds for ip, or null.
     */
    fun getMacFromArpCache(ip: String?): String? {
        if (ip == null)
            return null
        var br: BufferedReader? = null
        try {
            br = BufferedReader(FileReader("/proc/net/arp"))
            var line: String?
            while (true) {
                line = br.readLine()
                if (line != null) {
                    // Columns are split on runs of spaces; column 0 is the IP and column 3 the
                    // hardware address, and the header row's first column never equals an IP.
                    val splitted = line.split(" +".toRegex()).toTypedArray()
                    if (splitted.size >= 4 && ip == splitted[0]) {
                        return splitted[3]
                    }
                } else {
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (br != null) {
                try {
                    br.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }

        // Reached when no row matches or reading fails.
        return null
    }


    /**
     * The MAC and host-name lookups run on the runner thread; only the adapter update is posted to
     * the UI thread.
     */
    private fun addItem(a : InetAddress) {
        val ip = a.hostAddress
        val mac = getMacFromArpCache(ip)

        val name = a.canonicalHostName

        runOnUiThread {
            adapter?.addItem(Device(ip,mac,name))

            try {
                // With an empty list this is -1, and the exception is ignored.
                recyclerView.scrollToPosition((adapter?.list?.size ?: 0) - 1)
            } catch (e: Exception) {
            }
        }

    }
}
