/*
 * Wires the settings page: two groups of three text views, one for the speed unit and one for the
 * count, act as single-choice selectors whose clicks store the choice through SPUtil, and onResume
 * reads the stored values back to mark the selected item. Other views open a web page in the
 * browser, open the two agreement pages and the more page, show the version name and host an ad.
 * initView only attaches listeners, and the selection state on return comes from storage in
 * onResume, so the stored strings and constants must match in both places.
 */
package com.valrobex.speed.ui.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.RelativeLayout
import android.widget.TextView

import com.feisukj.ad.manager.AdController
import com.feisukj.base.WebViewActivity
import com.feisukj.base.baseclass.BaseFragment
import com.feisukj.base.util.PackageUtils
import com.feisukj.base.util.SPUtil
import com.valrobex.speed.NstConstant
import com.valrobex.speed.R
import com.valrobex.speed.ui.activity.MoreActivity

class SettingFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_setting
    }

    override fun initView() {
        super.initView()
        // The label is set in code, and tapping it opens the site through ACTION_VIEW, leaving the
        // choice of app to the system.
        requireView().findViewById<TextView>(R.id.beian).setText("粤ICP备19125317号-7A")
        requireView().findViewById<TextView>(R.id.beian).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn")))
        }
        // Each unit option selects itself, clears the other two and stores its label under unit;
        // the strings Mbps, Mb/s and kB/s must equal the cases that onResume compares.
        requireView().findViewById<TextView>(R.id.unit_mbps).setOnClickListener {
            it.isSelected=true
            requireView().findViewById<TextView>(R.id.unit_mb).isSelected=false
            requireView().findViewById<TextView>(R.id.unit_kb).isSelected=false
            SPUtil.getInstance().putString("unit", "Mbps")
        }
        requireView().findViewById<TextView>(R.id.unit_mb).setOnClickListener {
            it.isSelected=true
            requireView().findViewById<TextView>(R.id.unit_mbps).isSelected=false
            requireView().findViewById<TextView>(R.id.unit_kb).isSelected=false
            SPUtil.getInstance().putString("unit", "Mb/s")
        }
        requireView().findViewById<TextView>(R.id.unit_kb).setOnClickListener {
            it.isSelected=true
            requireView().findViewById<TextView>(R.id.unit_mbps).isSelected=false
            requireView().findViewById<TextView>(R.id.unit_mb).isSelected=false
            SPUtil.getInstance().putString("unit", "kB/s")
        }
        // The count options follow the same pattern, storing an NstConstant value under num.
        requireView().findViewById<TextView>(R.id.num_10).setOnClickListener {
            it.isSelected=true
            requireView().findViewById<TextView>(R.id.num_50).isSelected=false
            requireView().findViewById<TextView>(R.id.num_100).isSelected=false
            SPUtil.getInstance().putInt("num", NstConstant.NUM_10)
        }
        requireView().findViewById<TextView>(R.id.num_50).setOnClickListener {
            it.isSelected=true
            requireView().findViewById<TextView>(R.id.num_10).isSelected=false
            requireView().findViewById<TextView>(R.id.num_100).isSelected=false
            SPUtil.getInstance().putInt("num", NstConstant.NUM_50)
        }
        requireView().findViewById<TextView>(R.id.num_100).setOnClickListener {
            it.isSelected=true
            requireView().findViewById<TextView>(R.id.num_10).isSelected=false
            requireView().findViewById<TextView>(R.id.num_50).isSelected=false
            SPUtil.getInstance().putInt("num", NstConstant.NUM_100)
        }
        // The two page entries differ only in the type_key extra, 1 here and 0 below.
        requireView().findViewById<TextView>(R.id.yinsi).setOnClickListener {
            val intent = Intent(mActivity, WebViewActivity::class.java)
            intent.putExtra("type_key", 1)
            startActivity(intent)
        }
        requireView().findViewById<TextView>(R.id.yonghu).setOnClickListener {
            val intent = Intent(mActivity, WebViewActivity::class.java)
            intent.putExtra("type_key", 0)
            startActivity(intent)
        }
        // A version name of 1.2 shows as the label followed by V1.2.
        requireView().findViewById<TextView>(R.id.versionName).setText("版本号:V" + PackageUtils.getVersionName(context))
        requireView().findViewById<RelativeLayout>(R.id.more).setOnClickListener {
            startActivity(Intent(mActivity, MoreActivity::class.java))
        }
        // The cast requires the host context to be an Activity and throws otherwise. This page
        // uses the full-size container setter, while the history page uses the small one.
        AdController.Builder(context as Activity, "setting_page")
            .setContainer(requireView().findViewById(R.id.frameAd))
            .create().show()
    }

    /**
     * The selection is rebuilt from storage on each resume rather than kept from the last tap.
     */
    override fun onResume() {
        super.onResume()
        // A missing count defaults to NUM_100, and the else branch also highlights 100, so an
        // unknown stored number still ends with one item selected.
        when (SPUtil.getInstance().getInt("num", NstConstant.NUM_100)) {
            NstConstant.NUM_10 -> {
                requireView().findViewById<TextView>(R.id.num_10).isSelected=true
                requireView().findViewById<TextView>(R.id.num_50).isSelected=false
                requireView().findViewById<TextView>(R.id.num_100).isSelected=false
            }
            NstConstant.NUM_50 -> {
                requireView().findViewById<TextView>(R.id.num_10).isSelected=false
                requireView().findViewById<TextView>(R.id.num_50).isSelected=true
                requireView().findViewById<TextView>(R.id.num_100).isSelected=false
            }
            NstConstant.NUM_100 -> {
                requireView().findViewById<TextView>(R.id.num_10).isSelected=false
                requireView().findViewById<TextView>(R.id.num_50).isSelected=false
                requireView().findViewById<TextView>(R.id.num_100).isSelected=true
            }
            else -> {
                requireView().findViewById<TextView>(R.id.num_10).isSelected=false
                requireView().findViewById<TextView>(R.id.num_50).isSelected=false
                requireView().findViewById<TextView>(R.id.num_100).isSelected=true
            }
        }
        // A missing unit defaults to Mb/s; a stored string that matches none of the cases leaves
        // all three unit views unchanged.
        when (SPUtil.getInstance().getString("unit", "Mb/s")) {
            "Mbps" -> {
                requireView().findViewById<TextView>(R.id.unit_mbps).isSelected=true
                requireView().findViewById<TextView>(R.id.unit_mb).isSelected=false
                requireView().findViewById<TextView>(R.id.unit_kb).isSelected=false
            }
            "Mb/s" -> {
                requireView().findViewById<TextView>(R.id.unit_mb).isSelected=true
                requireView().findViewById<TextView>(R.id.unit_mbps).isSelected=false
                requireView().findViewById<TextView>(R.id.unit_kb).isSelected=false
            }
            "kB/s" -> {
                requireView().findViewById<TextView>(R.id.unit_mbps).isSelected=false
                requireView().findViewById<TextView>(R.id.unit_mb).isSelected=false
                requireView().findViewById<TextView>(R.id.unit_kb).isSelected=true
            }
        }
    }
}
