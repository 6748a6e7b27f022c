/*
 * Shows saved speed test results in a list and reports deletions back to its owner. Each row shows
 * the title, time, ping, and upload and download speeds, converted by setData into the unit stored
 * in preferences. Tapping a row opens the details activity with the result passed as an extra. The
 * delete icon hands the result to the callback registered with setDeleteCallBack.
 */
package com.valrobex.speed.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.feisukj.base.baseclass.RecyclerViewHolder
import com.feisukj.base.util.SPUtil
import com.valrobex.speed.NstConstant.NET_TYPE_WIFI
import com.valrobex.speed.NstConstant.UNIT
import com.valrobex.speed.NstConstant.UNIT_Mb
import com.valrobex.speed.NstConstant.UNIT_Mbps
import com.valrobex.speed.NstConstant.UNIT_kB
import com.valrobex.speed.R
import com.valrobex.speed.bean.SpeedBean
import com.valrobex.speed.ui.activity.SpeedDetailsActivity
import com.valrobex.speed.utils.NumUtils

class HistoryAdapter(val context: Context) : RecyclerView.Adapter<RecyclerViewHolder>() {
    var mList: List<SpeedBean> = ArrayList()
    /**
     * Stays null until setDeleteCallBack is called, and delete taps do nothing until then.
     */
    private var callBack: DeleteCallBack? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_history, parent, false)
        return RecyclerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        holder.setText(R.id.name, mList[position].title)
        holder.setText(R.id.time, mList[position].time)
        holder.setText(R.id.ping_num, mList[position].pingTime.toString() + "ms")
        holder.setText(R.id.up_num, setData(mList[position].upSpeed))
        holder.setText(R.id.down_num, setData(mList[position].downSpeed))
        // Every type other than Wi-Fi gets the mobile icon.
        if (mList[position].type == NET_TYPE_WIFI)
            (holder.getView(R.id.image_type) as ImageView).setImageResource(R.drawable.ic_type_wifi)
        else
            (holder.getView(R.id.image_type) as ImageView).setImageResource(R.drawable.ic_type_mobile)
        (holder.getView(R.id.delete) as ImageView).setOnClickListener {
            if (callBack != null) {
                callBack!!.delete(mList[position])
            }
        }
        holder.itemView.setOnClickListener {
            val intent = Intent(context, SpeedDetailsActivity::class.java)
            intent.putExtra(SpeedDetailsActivity.KEY, SpeedDetailsActivity.HISTORY)
            // Passing the whole bean through this putExtra overload requires SpeedBean to be
            // Serializable or Parcelable.
            intent.putExtra(SpeedDetailsActivity.DATE_KEY, mList[position])
            context.startActivity(intent)
        }
    }

    fun setList(list: List<SpeedBean>) {
        mList = list
        notifyDataSetChanged()
    }

    fun setDeleteCallBack(deleteCallBack: DeleteCallBack) {
        callBack = deleteCallBack
    }

    interface DeleteCallBack {
        fun delete(speedBean: SpeedBean)
    }

    /**
     * Converts a byte count into a display string in the unit saved under UNIT, defaulting to
     * Mb/s, and returns 0 plus the unit straight away for zero. The first division by 1024 is on
     * whole numbers, so any remainder under 1024 bytes is dropped before the float steps. For
     * 3,145,728 bytes, kB gives 3072, Mb gives 3 and Mbps gives 24 before formatting.
     */
    fun setData(l: Long): String {
        val unit = SPUtil.getInstance().getString(UNIT, UNIT_Mb)
        if (l == 0L) return "0$unit"
        when (unit) {
            UNIT_kB -> {
                return NumUtils.numFormat((l / 1024).toFloat()) + UNIT_kB
            }
            UNIT_Mb -> {
                return NumUtils.numFormat((l / 1024).toFloat() / 1024) + UNIT_Mb
            }
            UNIT_Mbps -> {
                return NumUtils.numFormat((l / 1024).toFloat() / 1024 * 8) + UNIT_Mbps
            }
            else -> {
                return NumUtils.numFormat((l / 1024).toFloat() / 1024) + UNIT_Mb
            }
        }
    }
}
