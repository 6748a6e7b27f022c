/*
 * Configures the app at startup: after base initialization it registers the activity classes used
 * as entrance points, then opens the local database file.
 */
package com.valrobex.speed

import com.feisukj.ad.SplashActivityAD
import com.feisukj.base.ActivityEntrance
import com.feisukj.base.BaseApplication
import com.valrobex.speed.ui.activity.HomeActivity
import com.valrobex.speed.utils.sql.DatabaseUtils

class AppApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        ActivityEntrance.HomeActivity.cls = HomeActivity::class.java
        ActivityEntrance.SplashActivityAD.cls = SplashActivityAD::class.java
        // Both splash entries resolve to the same ad splash class.
        ActivityEntrance.SplashActivity.cls = SplashActivityAD::class.java
        DatabaseUtils.initHelper(this, "speed.db")
    }
}
