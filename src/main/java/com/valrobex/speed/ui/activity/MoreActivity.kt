/*
 * Screen that makes the status bar transparent, finishes on the back button and shows "版本号:V"
 * followed by the version name that PackageUtils returns for this app.
 */
package com.valrobex.speed.ui.activity

import com.feisukj.base.baseclass.BaseActivity
import com.feisukj.base.util.PackageUtils
import com.valrobex.speed.R
import kotlinx.android.synthetic.main.activity_more.*

class MoreActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_more

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).init()
        title_back.setOnClickListener { finish() }
        versionName.text = "版本号:V" + PackageUtils.getVersionName(this)
    }
}
