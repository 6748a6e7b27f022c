/*
 * Lets the user set a data-plan limit and a plan start day, kept in SPUtil under "limit" and
 * "start_day". initView shows the stored values as field hints, and the save button checks both
 * fields before writing both and closing.
 */
package com.valrobex.speed.ui.activity

import com.feisukj.base.baseclass.BaseActivity
import com.feisukj.base.util.SPUtil
import com.feisukj.base.util.ToastUtil
import com.valrobex.speed.R
import kotlinx.android.synthetic.main.activity_set_traffic_pack.*

class SetTrafficPackActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_set_traffic_pack

    override fun initView() {

        mImmersionBar.statusBarColor(android.R.color.transparent).init()

        // A stored 0 counts as not set, which fits the save check never writing 0 for either key.
        if (SPUtil.getInstance().getInt("limit") == 0) {
            et_traffic.hint = "请设置套餐限额"
        } else {
            et_traffic.hint = "当前套餐限额为:" + SPUtil.getInstance().getInt("limit")
        }

        if (SPUtil.getInstance().getInt("start_day") == 0) {
            et_correction.hint = "请设置套餐开始日"
        } else {
            et_correction.hint = "当前套餐开始日为:" + SPUtil.getInstance().getInt("start_day")
        }

        save.setOnClickListener {
            // Both fields are stored only after the range check below has passed.
            if ("" != et_traffic.text.toString()) {
                if ("" != et_correction.text.toString()) {
                    // The page saves and closes only when the limit is above 0 and the start day is
                    // within 1..31.
                    if (et_traffic.text.toString().toInt() > 0 &&
                        et_correction.text.toString().toInt() > 0 &&
                        et_correction.text.toString().toInt() <= 31
                    ) {
                        // Example: limit 500 with day 15 stores both and closes; day 32 or limit 0
                        // shows the error toast and keeps the page open.
                        SPUtil.getInstance().putInt("limit", et_traffic.text.toString().toInt())
                        SPUtil.getInstance().putInt("start_day", et_correction.text.toString().toInt())
                        ToastUtil.showToast("保存成功")
                        finish()
                    } else {
                        ToastUtil.showToast("设置数据有误")
                    }
                } else {
                    ToastUtil.showToast("套餐开始日不可为空")
                }
            } else {
                ToastUtil.showToast("套餐限额不可为空")
            }
        }
        title_back.setOnClickListener { finish() }
    }
}
