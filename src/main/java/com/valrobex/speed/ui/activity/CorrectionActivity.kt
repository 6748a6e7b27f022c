/*
 * Lets the user enter a corrected traffic total in GB and stores it in bytes. initData shows the
 * current figure passed in the TRAFFIC_KEY extra, formatted by NumUtils.getDataSize. The save
 * button runs saveData, which checks the input, converts it, writes the value, a timestamp and a
 * flag through SPUtil, then closes the screen.
 */
package com.valrobex.speed.ui.activity

import android.view.View
import com.feisukj.base.baseclass.BaseActivity
import com.feisukj.base.util.SPUtil
import com.feisukj.base.util.ToastUtil
import com.valrobex.speed.R
import com.valrobex.speed.utils.NumUtils
import kotlinx.android.synthetic.main.activity_correction.*

class CorrectionActivity : BaseActivity() {
    companion object {
        /**
         * The extra is read as a Long of bytes and defaults to 0 when absent.
         */
        val TRAFFIC_KEY = "traffic_key"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_correction
    }

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).init()

        title_back!!.setOnClickListener(View.OnClickListener { finish() })
        save!!.setOnClickListener(View.OnClickListener { saveData() })
    }

    override fun initData() {
        val data = NumUtils.getDataSize(intent.getLongExtra(TRAFFIC_KEY, 0))
        traffic_unit!!.text = data.num.toString() + data.unit

    }

    private fun saveData() {
        if (et_correction!!.text.toString().length == 0) {
            ToastUtil.showToast("数据不可为空")
            return
        }
        // The input is parsed as a Float, so decimals such as "1.5" are accepted; text that is no
        // number, such as a lone ".", gets the format error.
        val data = et_correction!!.text.toString().toFloatOrNull()
        if (data == null) {
            ToastUtil.showToast("数据格式有误")
            return
        }


        // Input is in GB; stored in bytes
        val cacl = data * 1024 * 1024 * 1024

        // For example, 1.5 gives 1.5 × 1073741824 = 1610612736 bytes; a negative input such as -1
        // gives a negative Long and gets the format error instead.
        if (cacl.toLong() >= 0) {
            val num = cacl.toLong()
            // The value, the save time in milliseconds and a true flag are written together under
            // the calibration keys.
            SPUtil.getInstance()
                    .putLong("calibration_num", num)
                    .putLong("calibration_time", System.currentTimeMillis())
                    .putBoolean("calibration_flag", true)
            ToastUtil.showToast("保存成功")
            finish()
        } else {
            ToastUtil.showToast("数据格式有误")
        }
    }
}
