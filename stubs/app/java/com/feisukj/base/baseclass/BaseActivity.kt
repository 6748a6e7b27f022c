// Stand-in for the maker's base library (not served by any registry): the base activity of every screen.
package com.feisukj.base.baseclass

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar

abstract class BaseActivity : AppCompatActivity() {
    val mImmersionBar: ImmersionBar by lazy { ImmersionBar.with(this) }

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView()
        initData()
    }

    open fun initView() {}

    open fun initData() {}

    fun visible(vararg views: View?) = views.forEach { it?.visibility = View.VISIBLE }

    fun invisible(vararg views: View?) = views.forEach { it?.visibility = View.INVISIBLE }

    fun gone(vararg views: View?) = views.forEach { it?.visibility = View.GONE }
}
