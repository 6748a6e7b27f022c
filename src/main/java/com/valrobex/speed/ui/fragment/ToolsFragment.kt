/*
 * Shows a grid of network tools and decides, for each tool, whether a tap opens the tool's
 * activity directly or first shows a TipDialog that offers a full-screen video. initView reads the
 * tools_page ad config from SPUtil and sets flag once from that config, the network state and the
 * channel. It then calls showLock and attaches six click listeners, all of which repeat the same
 * test. The test combines flag with TimeUtils.IsOneDay, given the current time and a timestamp
 * stored under the tool's ADConstants key. When the dialog calls back through showAd, the video
 * plays and only that tool's lock label is hidden.
 */
package com.valrobex.speed.ui.fragment

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.feisukj.ad.manager.AdController
import com.feisukj.base.BaseConstant
import com.feisukj.base.baseclass.BaseFragment
import com.feisukj.base.bean.ad.ADConstants
import com.feisukj.base.bean.ad.TypeBean
import com.feisukj.base.util.GsonUtils
import com.feisukj.base.util.NetworkUtils
import com.feisukj.base.util.SPUtil
import com.feisukj.base.util.TimeUtils
import com.valrobex.speed.R
import com.valrobex.speed.ui.activity.CengWangActivity
import com.valrobex.speed.ui.activity.DiagnosisActivity
import com.valrobex.speed.ui.activity.PingAppActivity
import com.valrobex.speed.ui.activity.PingGameActivity
import com.valrobex.speed.ui.activity.TrafficActivity
import com.valrobex.speed.ui.activity.WifiSignalActivity
import com.valrobex.speed.ui.dialog.TipDialog

/**
 * TipDialog.TipDialogCallback is implemented so that the dialogs created below can call showAd on
 * this fragment.
 */
class ToolsFragment : BaseFragment(), TipDialog.TipDialogCallback {
    /**
     * Stays null when no tools_page JSON is saved, and flag then stays false.
     */
    private var pageBean: TypeBean? = null
    // True when tools are locked behind an incentive video for today
    private var flag = false
    override fun getLayoutId(): Int {
        return R.layout.fragment_tools
    }

    override fun initView() {
        super.initView()
        // An empty or missing value skips parsing, so pageBean stays null.
        val json = SPUtil.getInstance().getString("tools_page")
        if (!TextUtils.isEmpty(json)) {
            pageBean = GsonUtils.parseObject(json, TypeBean::class.java)
        }
        try {
            if (pageBean != null) {
                // The !! throws when incentive_video_screen or its status is null; the catch below
                // swallows that, so flag stays false in that case.
                if (pageBean?.incentive_video_screen?.status!!) {
                    // Locking needs all three conditions: config status true, a connected network
                    // and a channel other than _huawei.
                    if (NetworkUtils.isConnected(context) && BaseConstant.channel != "_huawei") {
                        flag = true;
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // On the _oppo channel the game tile is hidden, but its click listener is still attached
        // below.
        if (BaseConstant.channel == "_oppo") {
            invisible(requireView().findViewById(R.id.game))
        }
        // Must run after flag is decided, since every lock label's visibility is derived from it.
        showLock()
        // Every tile follows one pattern. If flag is set and IsOneDay returns false for the
        // current time against the timestamp stored under the tile's key, the TipDialog is shown
        // with that key and with this fragment as callback. Otherwise the tool activity opens at
        // once. For example, with flag false every tap opens its activity directly.
        requireView().findViewById<LinearLayout>(R.id.cengwang).setOnClickListener {
            if (flag && !TimeUtils.IsOneDay(
                    System.currentTimeMillis(),
                    SPUtil.getInstance().getLong(ADConstants.cengwang)
                )
            ) {
                // No activity is started on this path; showAd later receives the same key and only
                // clears the lock label.
                TipDialog(requireContext(), ADConstants.cengwang, this)
                    .show(childFragmentManager, "")
            } else {
                startActivity(Intent(context, CengWangActivity::class.java))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ping).setOnClickListener {
            if (flag && !TimeUtils.IsOneDay(
                    System.currentTimeMillis(),
                    SPUtil.getInstance().getLong(ADConstants.pingapp)
                )
            ) {
                TipDialog(requireContext(), ADConstants.pingapp, this)
                    .show(childFragmentManager, "")
            } else {
                startActivity(Intent(context, PingAppActivity::class.java))
            }
        }

        requireView().findViewById<LinearLayout>(R.id.wifi).setOnClickListener {
            if (flag && !TimeUtils.IsOneDay(
                    System.currentTimeMillis(),
                    SPUtil.getInstance().getLong(ADConstants.wifitest)
                )
            ) {
                TipDialog(requireContext(), ADConstants.wifitest, this)
                    .show(childFragmentManager, "")
            } else {
                startActivity(Intent(context, WifiSignalActivity::class.java))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.liuliang).setOnClickListener {
            if (flag && !TimeUtils.IsOneDay(
                    System.currentTimeMillis(),
                    SPUtil.getInstance().getLong(ADConstants.trafficjk)
                )
            ) {
                TipDialog(requireContext(), ADConstants.trafficjk, this)
                    .show(childFragmentManager, "")
            } else {
                startActivity(Intent(context, TrafficActivity::class.java))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.game).setOnClickListener {
            if (flag && !TimeUtils.IsOneDay(
                    System.currentTimeMillis(),
                    SPUtil.getInstance().getLong(ADConstants.pinggame)
                )
            ) {
                TipDialog(requireContext(), ADConstants.pinggame, this)
                    .show(childFragmentManager, "")
            } else {
                startActivity(Intent(context, PingGameActivity::class.java))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.net).setOnClickListener {
            if (flag && !TimeUtils.IsOneDay(
                    System.currentTimeMillis(),
                    SPUtil.getInstance().getLong(ADConstants.netzd)
                )
            ) {
                TipDialog(requireContext(), ADConstants.netzd, this)
                    .show(childFragmentManager, "")
            } else {
                startActivity(Intent(context, DiagnosisActivity::class.java))
            }
        }
    }


    /**
     * Recomputes the six lock labels with the same condition the click listeners use, so a label
     * is visible exactly when tapping its tile would show the dialog. The stored timestamps are
     * read fresh on each call. INVISIBLE rather than GONE keeps each label's space in the layout.
     */
    fun showLock() {
        if (flag && !TimeUtils.IsOneDay(
                System.currentTimeMillis(),
                SPUtil.getInstance().getLong(ADConstants.cengwang)
            )
        ) {
            requireView().findViewById<TextView>(R.id.lock_cengwang).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.lock_cengwang).visibility = View.INVISIBLE
        }
        if (flag && !TimeUtils.IsOneDay(
                System.currentTimeMillis(),
                SPUtil.getInstance().getLong(ADConstants.pingapp)
            )
        ) {
            requireView().findViewById<TextView>(R.id.lock_pingapp).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.lock_pingapp).visibility = View.INVISIBLE
        }
        if (flag && !TimeUtils.IsOneDay(
                System.currentTimeMillis(),
                SPUtil.getInstance().getLong(ADConstants.wifitest)
            )
        ) {
            requireView().findViewById<TextView>(R.id.lock_wifi).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.lock_wifi).visibility = View.INVISIBLE
        }
        if (flag && !TimeUtils.IsOneDay(
                System.currentTimeMillis(),
                SPUtil.getInstance().getLong(ADConstants.trafficjk)
            )
        ) {
            requireView().findViewById<TextView>(R.id.lock_traffic).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.lock_traffic).visibility = View.INVISIBLE
        }
        if (flag && !TimeUtils.IsOneDay(
                System.currentTimeMillis(),
                SPUtil.getInstance().getLong(ADConstants.pinggame)
            )
        ) {
            requireView().findViewById<TextView>(R.id.lock_pinggame).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.lock_pinggame).visibility = View.INVISIBLE
        }
        if (flag && !TimeUtils.IsOneDay(
                System.currentTimeMillis(),
                SPUtil.getInstance().getLong(ADConstants.netzd)
            )
        ) {
            requireView().findViewById<TextView>(R.id.lock_net).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.lock_net).visibility = View.INVISIBLE
        }
    }

    /**
     * Receives the key the TipDialog was created with. It shows loadingDialog, passes it on to
     * showFullVideo, and plays the full-screen video from an AdController built for the tools_page
     * placement.
     */
    override fun showAd(key: String) {
        loadingDialog.show()
        AdController.Builder(context as Activity, "tools_page")
            .create().showFullVideo(key, loadingDialog)
        // Only the label matching the key is hidden, and an unknown key hides nothing. No
        // timestamp is written here, so a later showLock call recomputes the label from whatever
        // SPUtil then holds.
        if (key == ADConstants.cengwang) {
            requireView().findViewById<TextView>(R.id.lock_cengwang).visibility = View.INVISIBLE
        } else if (key == ADConstants.pingapp) {
            requireView().findViewById<TextView>(R.id.lock_pingapp).visibility = View.INVISIBLE
        } else if (key == ADConstants.wifitest) {
            requireView().findViewById<TextView>(R.id.lock_wifi).visibility = View.INVISIBLE
        } else if (key == ADConstants.trafficjk) {
            requireView().findViewById<TextView>(R.id.lock_traffic).visibility = View.INVISIBLE
        } else if (key == ADConstants.pinggame) {
            requireView().findViewById<TextView>(R.id.lock_pinggame).visibility = View.INVISIBLE
        } else if (key == ADConstants.netzd) {
            requireView().findViewById<TextView>(R.id.lock_net).visibility = View.INVISIBLE
        }
    }
}
