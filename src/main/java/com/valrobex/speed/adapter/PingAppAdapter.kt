/*
 * Shows a list of ping targets as title rows and target rows, pings each target that has an
 * address while its row is bound, and colours the resulting delay. getItemViewType picks the title
 * layout for entries whose isTitle is true, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the row. For a row with an address, a new thread calls
 * PingUtils.getAvgRTT, retries once on failure with other arguments, and posts the outcome to the
 * main thread, where showPingDelay formats it. The holder's itemView tag ties each pending result
 * to the row it was started for, and a click opens PingDetailsActivity for that row.
 */
package com.valrobex.speed.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.feisukj.base.baseclass.RecyclerViewHolder
import com.feisukj.base.bean.ping.AppItemBean
import com.valrobex.speed.R
import com.valrobex.speed.ui.activity.PingDetailsActivity
import com.valrobex.speed.utils.PingUtils
import com.valrobex.speed.view.RoundAnimation

/**
 * mContext inflates layouts and starts PingDetailsActivity, and is cast to Activity to post ping
 * results; list is read by position on each bind and again when a row is clicked.
 */
class PingAppAdapter(val mContext: Context, val list: MutableList<AppItemBean>) :
    RecyclerView.Adapter<RecyclerViewHolder>() {

    //标题
    private val ISTITLE = 1

    override fun getItemViewType(position: Int): Int {
        // isTitle is a nullable Boolean, and both null and false fall through to the default type
        // from the superclass, which is 0, so only an explicit true yields ISTITLE.
        if (list[position].isTitle != null && list[position].isTitle!!) {
            return ISTITLE
        }
        return super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val holder: RecyclerViewHolder
        // Both branches wrap the view in the same RecyclerViewHolder and only the layout differs,
        // so both layouts need a title_text view because onBindViewHolder sets it for either type.
        if (viewType == ISTITLE) {
            val v =
                LayoutInflater.from(mContext).inflate(R.layout.item_ping_app_title, parent, false)
            holder = RecyclerViewHolder(v)
        } else {
            val v = LayoutInflater.from(mContext).inflate(R.layout.item_ping_app, parent, false)
            holder = RecyclerViewHolder(v)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        // Title rows only get their text, with no tag, click listener or ping.
        if (getItemViewType(position) == ISTITLE) {
            holder.setText(R.id.title_text, list[position].title)
        } else {
            // The tag marks the row this holder shows now, so a late ping result for a row it
            // showed before is dropped.
            holder.itemView.tag = position
            holder.setText(R.id.title_text, list[position].title)
            (holder.getView(R.id.pingDelay) as TextView).visibility = View.GONE
            // An empty address starts no ping, and the click sends DIY_KEY instead of a URL to the
            // details screen.
            if (list[position].address == "") {
                holder.itemView.setOnClickListener {
                    val intent = Intent(mContext, PingDetailsActivity::class.java)
                    intent.putExtra(PingDetailsActivity.TITLE_KEY, list[position].title)
                    intent.putExtra(PingDetailsActivity.DIY_KEY, PingDetailsActivity.DIY_VALUE)
                    mContext.startActivity(intent)
                }
            } else {
                (holder.getView(R.id.pingDelay) as TextView).visibility = View.INVISIBLE
                (holder.getView(R.id.round) as RoundAnimation).visibility = View.VISIBLE
                (holder.getView(R.id.round) as RoundAnimation).start()
                // The ping runs off the main thread, and every result is posted back with
                // runOnUiThread. mContext must therefore be an Activity, or the cast throws. A
                // result is dropped once the holder's tag names another row.
                Thread {
                    // The first attempt passes 4 and 1, and the failure callback retries with 1
                    // and 4; either success ends in the same view update, and only a failed retry
                    // shows the placeholder text.
                    PingUtils.getAvgRTT(list[position].address, 4, 1, object :
                        PingUtils.PingCallBack {
                        override fun success(delay: Int) {
                            (mContext as Activity).runOnUiThread {
                                // The tag is an Any? holding the boxed position and != compares
                                // with equals, so a holder rebound to another row since the ping
                                // started returns without touching its views.
                                if (holder.itemView.tag != position) return@runOnUiThread
                                showPingDelay(delay, (holder.getView(R.id.pingDelay) as TextView))
                                (holder.getView(R.id.pingDelay) as TextView).visibility =
                                    View.VISIBLE
                                (holder.getView(R.id.round) as RoundAnimation).visibility =
                                    View.INVISIBLE
                                (holder.getView(R.id.round) as RoundAnimation).stop()
                            }
                        }

                        // The retry is started from inside this failure callback rather than from
                        // a new Thread, and its results are posted back in the same way.
                        override fun failed(delay: Int) {
                            // retry once with different ping parameters
                            PingUtils.getAvgRTT(list[position].address, 1, 4, object :
                                PingUtils.PingCallBack {
                                override fun success(delay: Int) {
                                    (mContext as Activity).runOnUiThread {
                                        if (holder.itemView.tag != position) return@runOnUiThread
                                        showPingDelay(delay, (holder.getView(R.id.pingDelay) as TextView))
                                        (holder.getView(R.id.pingDelay) as TextView).visibility =
                                            View.VISIBLE
                                        (holder.getView(R.id.round) as RoundAnimation).visibility =
                                            View.INVISIBLE
                                        (holder.getView(R.id.round) as RoundAnimation).stop()
                                    }
                                }

                                override fun failed(delay: Int) {
                                    (mContext as Activity).runOnUiThread {
                                        // Same stale-row check as above; the placeholder gets an
                                        // explicit red colour because showPingDelay is not called
                                        // on this path.
                                        if (holder.itemView.tag != position) return@runOnUiThread
                                        (holder.getView(R.id.pingDelay) as TextView).text = "--ms"
                                        (holder.getView(R.id.pingDelay) as TextView).setTextColor(Color.parseColor("#FF0000"))
                                        (holder.getView(R.id.pingDelay) as TextView).visibility =
                                            View.VISIBLE
                                        (holder.getView(R.id.round) as RoundAnimation).visibility =
                                            View.INVISIBLE
                                        (holder.getView(R.id.round) as RoundAnimation).stop()
                                    }
                                }
                            })
                        }
                    })
                }.start()

                // The listener reads list[position] when clicked, using the position captured at
                // bind time.
                holder.itemView.setOnClickListener {
                    val intent = Intent(mContext, PingDetailsActivity::class.java)
                    intent.putExtra(PingDetailsActivity.TITLE_KEY, list[position].title)
                    intent.putExtra(PingDetailsActivity.URL_KEY, list[position].address)
                    mContext.startActivity(intent)
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun showPingDelay(pingDelay: Int, textView: TextView) {
        // The text is the number followed by ms, for example 37ms; 49 takes the first colour, 50
        // and 99 the second, and 100 or any negative value fall to the last branch.
        textView.text = pingDelay.toString() + "ms"
        if (pingDelay in 0..49) {
            //绿色:Sound color for good falling points
            textView.setTextColor(Color.parseColor("#00FFEE"))
        } else if (50 <= pingDelay && pingDelay < 100) {
            //黄色:Color of general drop points
            textView.setTextColor(Color.parseColor("#FFA200"))
        } else {
            //红色:   Color of defective falling point
            textView.setTextColor(Color.parseColor("#FF0000"))
        }
    }
}
