/*
 * Shows per-app traffic in a list. setData swaps in a new list and redraws every row. Each bound
 * row shows the app's name, its icon looked up through the package manager by package name, and
 * the traffic size split into a number and a unit and then joined for display.
 */
package com.valrobex.speed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.feisukj.base.baseclass.RecyclerViewHolder
import com.valrobex.speed.R
import com.valrobex.speed.bean.AppTrafficBean
import com.valrobex.speed.utils.NumUtils

class AppTrafficAdapter(var context: Context) :
    RecyclerView.Adapter<RecyclerViewHolder>() {
    private var list: List<AppTrafficBean> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_app_traffic, parent, false)
        return RecyclerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        holder.setText(R.id.name, list[position].name)
        holder.setImage(
            R.id.ivIcon,
            context.packageManager.getApplicationIcon(list[position].packName!!)
        )
        val trafficBean = NumUtils.getDataSize(list[position].traffic)
        holder.setText(R.id.traffic, trafficBean.num + trafficBean.unit)
    }

    fun setData(list: List<AppTrafficBean>) {
        this.list = list
        notifyDataSetChanged()
    }
}
