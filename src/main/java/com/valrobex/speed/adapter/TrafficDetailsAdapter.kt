/*
 * Lists TrafficBean records, one row each, showing a formatted time and an amount joined to its
 * unit. Tapping a row passes a prompt and a permission name to PermissionUtils.askPermission, with
 * a callback that opens AppTrafficActivity using that row's time as the start of its per-app
 * count. setData swaps in a whole new list and redraws every row, so callers pass the full list
 * each time.
 */
package com.valrobex.speed.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.feisukj.base.baseclass.RecyclerViewHolder
import com.feisukj.base.util.permission.PermissionUtils
import com.valrobex.speed.R
import com.valrobex.speed.bean.TrafficBean
import com.valrobex.speed.ui.activity.AppTrafficActivity
import com.valrobex.speed.utils.TimeUtils

import java.util.ArrayList

class TrafficDetailsAdapter(var context: Context) : RecyclerView.Adapter<RecyclerViewHolder>() {

    /**
     * Starts empty, so getItemCount is 0 and nothing is drawn until setData is called.
     */
    private var list: List<TrafficBean> = ArrayList<TrafficBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_traffic_details, parent, false)
        return RecyclerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        holder.setText(
            R.id.time, TimeUtils.getTimeByTimestamp(list[position].time)
        )
        // Number and unit are joined with no space, so num 12 with unit "MB" shows as "12MB".
        holder.setText(
            R.id.traffic,
            list[position].num.toString() + list[position].unit
        )
        holder.itemView.setOnClickListener {
            PermissionUtils.askPermission(
                context,
                "该功能需要“读取应用列表”权限，是否前往授权？",
                arrayOf("com.android.permission.GET_INSTALLED_APPS"), {
                    //开始统计
                    val intent = Intent(context, AppTrafficActivity::class.java)
                    // The row's time goes out as the startTimekey extra, which AppTrafficActivity
                    // reads back as its start time.
                    intent.putExtra(AppTrafficActivity.startTimekey, list[position].time)
                    context.startActivity(intent)
                })
        }
    }

    /**
     * Keeps the caller's list itself, so the caller must not change it afterwards without calling
     * setData again.
     */
    fun setData(list: List<TrafficBean>) {
        this.list = list
        notifyDataSetChanged()
    }
}
