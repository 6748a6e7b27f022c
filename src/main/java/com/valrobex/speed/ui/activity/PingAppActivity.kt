/*
 * Shows a list of app entries to ping, made of two fixed rows followed by entries read from a JSON
 * string stored under "app_list" and parsed by Gson into AppListBean. initData builds appList once
 * and hands that same list to PingAppAdapter on a vertical RecyclerView. The reload button spins
 * its own icon and asks the adapter to rebind the rows it already has, without reading storage
 * again.
 */
package com.valrobex.speed.ui.activity

import android.text.TextUtils
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.feisukj.base.baseclass.BaseActivity
import com.feisukj.base.bean.ping.AppItemBean
import com.feisukj.base.bean.ping.AppListBean
import com.feisukj.base.util.GsonUtils
import com.feisukj.base.util.SPUtil
import com.valrobex.speed.R
import com.valrobex.speed.adapter.PingAppAdapter

class PingAppActivity : BaseActivity() {
    private var adapter: PingAppAdapter? = null
    private val appList = mutableListOf<AppItemBean>()
    private var appData: AppListBean? = null
    /**
     * Built once in initView and reused on every reload tap; pivots of 0.5 relative to self make
     * the icon turn about its own centre.
     */
    private var rotateAnimation : RotateAnimation? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_ping_app
    }

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).init()
        rotateAnimation = RotateAnimation(
           0f,
            360f,
            Animation.RELATIVE_TO_SELF,
           0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation?.duration = 500
        rotateAnimation?.interpolator = LinearInterpolator()
        // A repeatCount of 1 plays the animation twice, so one tap gives two full turns over about
        // 1000 ms.
        rotateAnimation?.repeatCount = 1

        findViewById<ImageView>(R.id.reLoad).setOnClickListener {
            try {
                it.startAnimation(rotateAnimation)
                // This only rebinds the current appList; rows are not re-read from "app_list", so
                // the list contents stay the same.
                adapter?.notifyDataSetChanged()}
            catch (e:Exception){e.printStackTrace()}
        }
        findViewById<ImageView>(R.id.title_back).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        super.initData()
        // These two rows come first whatever is stored; the fifth argument is true on the first
        // and false on the second, as on the category rows below, where it is always true.
        appList.add(AppItemBean("自定义","自定义","","",true))
        appList.add(AppItemBean("自定义","自定义Ping","","",false))
        val appDataStr = SPUtil.getInstance().getString("app_list")
        // With no stored "app_list" nothing is parsed, and the list shows the two fixed rows.
        // Each non-null category adds a header row, then its items, in the order games, video,
        // social, train tickets. A parse failure keeps the rows added before it.
        if (!TextUtils.isEmpty(appDataStr)) try {
            appData = GsonUtils.parseObject(appDataStr, AppListBean::class.java)
            // If Gson returns null or the parsed object has null data, the !! throws, the catch
            // below takes it, and only the two fixed rows remain.
            if (appData?.data!!.games != null){
                appList.add(AppItemBean("游戏","游戏","","",true))
                appList.addAll(appData?.data!!.games)
            }
            if (appData?.data!!.video != null){
                appList.add(AppItemBean("视频","视频","","",true))
                appList.addAll(appData?.data!!.video)
            }
            if (appData?.data!!.social != null){
                appList.add(AppItemBean("社交","社交","","",true))
                appList.addAll(appData?.data!!.social)
            }
            if (appData?.data!!.train_tickets != null){
                appList.add(AppItemBean("火车票","火车票","","",true))
                appList.addAll(appData?.data!!.train_tickets)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        findViewById<RecyclerView>(R.id.appRecyclerView).layoutManager = LinearLayoutManager(this)
        // The adapter holds appList itself, so it is created only after the list has been filled.
        adapter = PingAppAdapter(this, appList)
        findViewById<RecyclerView>(R.id.appRecyclerView).adapter = adapter
    }
}
