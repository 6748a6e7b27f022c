/*
 * Shows one row per game entry with its icon, title, measured ping time and a three-level quality
 * label. onBindViewHolder loads the icon with Glide, shows the RoundAnimation spinner, then starts
 * a thread that calls PingUtils.getAvgRTT and, on failure, makes one retry with other arguments.
 * Each outcome is posted to the main thread, checked against the holder's itemView tag so a reused
 * holder ignores results for an earlier row, and passed to setTip. The ViewHolder caches the five
 * child views the bind step writes to.
 */
package com.valrobex.speed.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.feisukj.base.bean.ping.GameItemBean
import com.valrobex.speed.R
import com.valrobex.speed.ui.activity.PingDetailsActivity
import com.valrobex.speed.utils.PingUtils
import com.valrobex.speed.view.RoundAnimation

/**
 * mList is read by position at bind and click time; mContext must be an Activity because ping
 * results are posted through runOnUiThread on it.
 */
class PingGameAdapter(var mList: MutableList<GameItemBean>, val mContext: Context) :
    RecyclerView.Adapter<PingGameAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_ping_game, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The label and ping text are hidden at the start of each bind, so a recycled holder shows
        // only the spinner until this row's result arrives.
        holder.tip.visibility = View.INVISIBLE
        Glide.with(mContext)
            .load(mList[position].icon)
            .into(holder.icon)
        holder.name.text = mList[position].title
        holder.pingTime.visibility = View.GONE
        holder.roundAnimation.visibility = View.VISIBLE
        holder.roundAnimation.start()
        // The ping runs on a background thread. Results come back through runOnUiThread, so
        // mContext must be an Activity. The tag marks the row this holder shows now, so a result
        // that comes back after the holder was reused for another row is dropped.
        holder.itemView.tag = position
        Thread {
            // The first attempt passes 4 and 1, while the retry in failed passes 1 and 2, which
            // differs from the retry arguments used in the app list.
            PingUtils.getAvgRTT(mList[position].address, 4, 1, object : PingUtils.PingCallBack {
                override fun success(delay: Int) {
                    (mContext as Activity).runOnUiThread {
                        if (holder.itemView.tag != position) return@runOnUiThread
                        holder.pingTime.text = delay.toString() + " ms"
                        holder.pingTime.visibility = View.VISIBLE
                        holder.roundAnimation.stop()
                        holder.roundAnimation.visibility = View.GONE
                        setTip(delay,holder.tip)
                    }
                }

                override fun failed(delay: Int) {
                    // The retry starts from inside the failure callback rather than from a new
                    // Thread, and its results go through the same tag check.
                    PingUtils.getAvgRTT(mList[position].address, 1, 2, object : PingUtils.PingCallBack {
                        override fun success(delay: Int) {
                            (mContext as Activity).runOnUiThread {
                                if (holder.itemView.tag != position) return@runOnUiThread
                                holder.pingTime.text =
                                    delay.toString() + " ms"
                                holder.pingTime.visibility = View.VISIBLE
                                holder.roundAnimation.stop()
                                holder.roundAnimation.visibility = View.GONE
                                setTip(delay,holder.tip)
                            }
                        }

                        override fun failed(delay: Int) {
                            (mContext as Activity).runOnUiThread {
                                if (holder.itemView.tag != position) return@runOnUiThread
                                // Even after both attempts fail, setTip still runs with the delay
                                // the failure callback received, so the label shown depends on
                                // that value.
                                holder.pingTime.text = "--"
                                holder.pingTime.visibility = View.VISIBLE
                                holder.roundAnimation.stop()
                                holder.roundAnimation.visibility = View.GONE
                                setTip(delay,holder.tip)
                            }
                        }
                    })
                }
            })
        }.start()
        // The click opens PingDetailsActivity with the title and address of the entry at the
        // position captured at bind time.
        holder.itemView.setOnClickListener {
            val intent = Intent(mContext, PingDetailsActivity::class.java)
            intent.putExtra(PingDetailsActivity.TITLE_KEY, mList[position].title)
            intent.putExtra(PingDetailsActivity.URL_KEY, mList[position].address)
            mContext.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    @SuppressLint("SetTextI18n")
    fun setTip(delay: Int, textView: TextView){
        textView.visibility = View.VISIBLE
        // 0 to 50 gives the first label and background, 51 to 100 the second, and 101 or more or
        // any negative delay the third; for example, 50 is first and 51 second, whereas
        // showPingDelay in the app list already puts 50 in its middle level.
        if (delay in 0..50) {
            //绿色:Sound color for good falling points
            textView.text = "较好"
            textView.setBackgroundResource(R.drawable.shape_ping_game_green_tip_bg)
        } else if (51 <= delay && delay < 101) {
            //黄色:Color of general drop points
            textView.text = "良好"
            textView.setBackgroundResource(R.drawable.shape_ping_game_yellow_tip_bg)
        } else {
            //红色:   Color of defective falling point
            textView.text = "较差"
            textView.setBackgroundResource(R.drawable.shape_ping_game_red_tip_bg)
        }
    }

    /**
     * Each child view is looked up once when the holder is created, so later binds reuse the same
     * references.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var icon: ImageView = itemView.findViewById(R.id.game_icon)
        var name: TextView = itemView.findViewById(R.id.game_name)
        var pingTime: TextView = itemView.findViewById(R.id.ping_time)
        var tip: TextView = itemView.findViewById(R.id.game_tip)
        var roundAnimation: RoundAnimation = itemView.findViewById(R.id.round)
    }
}
