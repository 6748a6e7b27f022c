/*
 * Lists devices found on the network, showing each device's IP address and a name. The name is the
 * MAC address when known, an unknown-device label otherwise, and the phone model when the IP
 * equals the shared host value. addItem appends devices one at a time, and cleanData removes them
 * all.
 */
package com.valrobex.speed.adapter

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.feisukj.base.baseclass.RecyclerViewHolder
import com.valrobex.speed.R
import com.valrobex.speed.bean.Device

class CengWangAdapter(private val mContext: Context) :
    RecyclerView.Adapter<RecyclerViewHolder>() {
    var list: MutableList<Device> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_cengwang, parent, false)
        return RecyclerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        holder.setText(R.id.ipAddress, list[position].ipAddress)
        if (list[position].macAddress == null) {
            holder.setText(R.id.name, "未知设备")
        } else
            holder.setText(R.id.name, list[position].macAddress!!)
        // The host check runs last, so for the current device the model name replaces whatever
        // name was set above.
        if (list[position].ipAddress == host) {
            try {
                holder.setText(R.id.name, Build.MODEL + "(当前设备)")
            } catch (e: Exception) {
                holder.setText(R.id.name, "未知设备(当前设备)")
                e.printStackTrace()
            }
        }
    }

    fun cleanData() {
        list.clear()
        notifyDataSetChanged()
    }

    fun addItem(device: Device) {
        list.add(device)
        notifyDataSetChanged()
    }

    companion object {
        /**
         * Shared by every instance, so it has to be set before rows are bound for the current
         * device to be marked.
         */
        var host = ""
    }
}
