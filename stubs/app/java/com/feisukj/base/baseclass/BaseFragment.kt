// Stand-in for the maker's base library (not served by any registry): the base fragment of the home tabs.
package com.feisukj.base.baseclass

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

abstract class BaseFragment : Fragment() {
    lateinit var mActivity: FragmentActivity
    val loadingDialog: Dialog by lazy {
        Dialog(mActivity).apply {
            setContentView(TextView(mActivity).apply {
                text = "加载中"
                setPadding(60, 60, 60, 60)
            })
        }
    }

    abstract fun getLayoutId(): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = requireActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    open fun initView() {}

    fun visible(vararg views: View?) = views.forEach { it?.visibility = View.VISIBLE }

    fun invisible(vararg views: View?) = views.forEach { it?.visibility = View.INVISIBLE }

    fun gone(vararg views: View?) = views.forEach { it?.visibility = View.GONE }
}
