/*
 * Shows stored speed records in a two-column grid and reloads them from the database when the view
 * is built, after each delete and when the page becomes visible. As the adapter's delete callback,
 * the fragment removes the record, shows a toast and reloads the list, toggling the empty-state
 * image and text.
 */
package com.valrobex.speed.ui.fragment

import android.app.Activity

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.feisukj.ad.manager.AdController
import com.feisukj.base.BaseApplication
import com.feisukj.base.baseclass.BaseFragment
import com.feisukj.base.util.ToastUtils
import com.valrobex.speed.R
import com.valrobex.speed.adapter.HistoryAdapter
import com.valrobex.speed.bean.SpeedBean
import com.valrobex.speed.utils.sql.DatabaseUtils

class HistoryFragment : BaseFragment(),HistoryAdapter.DeleteCallBack {
    private var adapter : HistoryAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_history
    }

    override fun initView() {
        super.initView()
        // Without a context the adapter stays null, and later calls skip it.
        adapter=context?.let { HistoryAdapter(it) }
        adapter?.setDeleteCallBack(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter=adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager=
            GridLayoutManager(context, 2)
        getdata()
        AdController.Builder(context as Activity, "history_page")
            .setContainerSmall(requireView().findViewById(R.id.frameAd))
            .create().show()
    }

    private fun getdata() {
        // A null result keeps the adapter's current list.
        val list = DatabaseUtils.getHelper().queryAll(SpeedBean::class.java)
        if (list != null) {
            adapter?.setList(list)
        }
        // The empty-state views show only when the adapter exists and holds zero rows.
        if(adapter!=null&&adapter!!.mList!=null&&adapter!!.mList.size==0){
            visible(requireView().findViewById(R.id.iv_no_data),requireView().findViewById(R.id.tv_no_data))
        }else{
            invisible(requireView().findViewById(R.id.iv_no_data),requireView().findViewById(R.id.tv_no_data))
        }
    }

    override fun delete(speedBean: SpeedBean) {
        DatabaseUtils.getHelper().deleteSpeed(speedBean)
        ToastUtils.getInstance(context).showShortToast("删除成功")
        getdata()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(isVisibleToUser){
            // The reload is posted to the application handler instead of running inside this
            // callback.
            BaseApplication.handler.post {
                getdata() }
        }
    }
}
