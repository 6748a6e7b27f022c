/*
 * Shows this month's mobile data used, the package limit and what remains, and opens the
 * pack-setting, correction and detail screens. The figures are recomputed in onResume, so they
 * refresh after the user returns from those screens. used is kept in a field so that the
 * correction screen is started with the latest computed value.
 */
package com.valrobex.speed.ui.activity

import android.content.Intent
import com.feisukj.base.baseclass.BaseActivity
import com.feisukj.base.util.SPUtil
import com.valrobex.speed.NstConstant
import com.valrobex.speed.R
import com.valrobex.speed.utils.NumUtils
import kotlinx.android.synthetic.main.activity_traffic.*

class TrafficActivity : BaseActivity() {
    private var used = 0L

    override fun getLayoutId(): Int = R.layout.activity_traffic

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).init()
        title_back.setOnClickListener { finish() }
        set_pack.setOnClickListener { startActivity(Intent(this, SetTrafficPackActivity::class.java)) }
        correction.setOnClickListener {
            startActivity(Intent(this, CorrectionActivity::class.java).putExtra(CorrectionActivity.TRAFFIC_KEY, used))
        }
        details.setOnClickListener { startActivity(Intent(this, TrafficDetailsActivity::class.java)) }
    }

    override fun onResume() {
        super.onResume()
        val sp = SPUtil.getInstance()
        val now = System.currentTimeMillis()
        used = with(TrafficDetailsActivity) {
            // After a calibration, usage is the stored calibrated amount plus the traffic counted
            // since the calibration time; without one, counting starts at TrafficDetailsActivity's
            // startTime.
            if (sp.getBoolean(NstConstant.CALIBRATION_FLAG))
                sp.getLong(NstConstant.CALIBRATION_NUM) + getMonthTrafficByMobile(sp.getLong(NstConstant.CALIBRATION_TIME), now)
            else getMonthTrafficByMobile(startTime, now)
        }
        // The stored limit is multiplied by 1024 three times. The Long factor makes the product a
        // Long, so a value of 2 gives 2147483648 without Int overflow.
        val limit = sp.getInt(NstConstant.LIMIT, NstConstant.LIMIT_DEFAULT) * 1024L * 1024 * 1024
        used_num.text = show(used)
        limit_num.text = show(limit)
        // When used exceeds the limit, the remaining value is negative and is formatted as it is.
        remain_num.text = show(limit - used)
    }

    private fun show(bytes: Long): String {
        val data = NumUtils.getDataSize(bytes)
        return data.num.toString() + data.unit
    }
}
