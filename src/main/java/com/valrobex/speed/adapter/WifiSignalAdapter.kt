/*
 * Keeps its own list of SignalBean readings and shows each reading's location, time and signal
 * strength in dBm. addItem appends one reading and clean removes all of them, and each one then
 * redraws the whole list.
 */
package com.valrobex.speed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.feisukj.base.baseclass.RecyclerViewHolder
import com.valrobex.speed.R
import com.valrobex.speed.bean.SignalBean

class WifiSignalAdapter(var mContext: Context) :
    RecyclerView.Adapter<RecyclerViewHolder>() {

    /**
     * Owned by the adapter and changed only through addItem and clean.
     */
    private val list = mutableListOf<SignalBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder =
        RecyclerViewHolder(
            LayoutInflater.from(mContext).inflate(
                R.layout.item_remember_wifi, parent,
                false
            )
        )

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        holder.setText(R.id.location, list[position].location.toString())
        holder.setText(R.id.time, list[position].time.toString())
        // The unit is added as text, so a signal of -55 shows as "-55 dBm".
        holder.setText(R.id.signal, list[position].signal.toString() + " dBm")
    }

    fun addItem(signalBean: SignalBean) {
        list.add(signalBean)
        // Rebinds every row even though only one row was appended at the end.
        notifyDataSetChanged()
    }

    fun clean() {
        list.clear()
        notifyDataSetChanged()
    }

}
