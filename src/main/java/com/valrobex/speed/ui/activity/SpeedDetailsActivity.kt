/*
 * Shows one SpeedBean passed in the intent under DATE_KEY: an icon chosen by network type, title,
 * time, ping, down and up speeds, a network class derived from the download speed, both IPs, the
 * operator and, for Wi-Fi only, the link speed. KEY selects NOW or HISTORY, and HISTORY hides the
 * retest button. Retest sets RESULTCODE as the result and finishes, so the screen that started
 * this one learns that a new test was asked for.
 */
package com.valrobex.speed.ui.activity

import com.feisukj.base.baseclass.BaseActivity
import com.valrobex.speed.NstConstant
import com.valrobex.speed.R
import com.valrobex.speed.adapter.HistoryAdapter
import com.valrobex.speed.bean.SpeedBean
import com.valrobex.speed.utils.NetWorkSpeedUtils
import kotlinx.android.synthetic.main.activity_speed_details.*

class SpeedDetailsActivity : BaseActivity() {
    companion object {
        const val KEY = "key"
        const val NOW = 0
        const val HISTORY = 1
        const val DATE_KEY = "date_key"
        const val REQUESTCODE = 100
        const val RESULTCODE = 101
    }

    override fun getLayoutId(): Int = R.layout.activity_speed_details

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).init()
        title_back.setOnClickListener { finish() }
        retest.setOnClickListener {
            setResult(RESULTCODE)
            finish()
        }
    }

    override fun initData() {
        // A missing KEY reads as NOW, so retest stays visible unless the caller passes HISTORY
        // explicitly.
        if (intent.getIntExtra(KEY, NOW) == HISTORY) gone(retest)
        // The non-null cast throws if DATE_KEY is missing or holds another type, so every caller
        // must supply a SpeedBean.
        val bean = intent.getSerializableExtra(DATE_KEY) as SpeedBean
        val adapter = HistoryAdapter(this)
        image_type.setImageResource(if (bean.type == NstConstant.NET_TYPE_WIFI) R.drawable.ic_type_wifi else R.drawable.ic_type_mobile)
        name.text = bean.title
        time.text = bean.time
        ping_num.text = bean.pingTime.toString() + "ms"
        // The adapter is created only so that setData can format speeds; in the tests, 524288 with
        // unit kB/s is shown as 512.0kB/s.
        down_num.text = adapter.setData(bean.downSpeed)
        up_num.text = adapter.setData(bean.upSpeed)
        net_type.text = NetWorkSpeedUtils.getNetType(bean.downSpeed)
        in_ip.text = bean.inIP
        out_ip.text = bean.outIP
        operator_name.text = bean.operator
        // For mobile results the whole link-speed row is hidden, not just its value.
        if (bean.type == NstConstant.NET_TYPE_WIFI) link_speed.text = bean.linkSpeed.toString() + "Mbps" else gone(link_speed_row)
    }
}
