/*
 * Runs the full speed test from the home screen's SpeedFragment on Wi-Fi and mobile connections,
 * and checks the location-permission tip shown when the Wi-Fi name is unknown. open() builds
 * HomeActivity and keeps the fragment's root view, so it must run before any v(), meter() or
 * click() call. Results are read from the intent that opens SpeedDetailsActivity and from the rows
 * saved through DatabaseUtils. The meter's texts are read by reflection from its private fields.
 */
package com.valrobex.speed

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import com.feisukj.base.util.SPUtil
import com.valrobex.speed.bean.SpeedBean
import com.valrobex.speed.ui.activity.HomeActivity
import com.valrobex.speed.ui.activity.SpeedDetailsActivity
import com.valrobex.speed.ui.fragment.SpeedFragment
import com.valrobex.speed.utils.sql.DatabaseUtils
import com.valrobex.speed.view.NetMeterView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SpeedTest {
    private lateinit var home: HomeActivity
    private lateinit var view: View

    private fun open() {
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        view = home.supportFragmentManager.fragments.first { it is SpeedFragment }.requireView()
    }

    private fun v(id: Int): View = view.findViewById(id)

    // NetMeterView draws its texts itself: read what it draws.
    private fun meter(field: String): Any =
        NetMeterView::class.java.getDeclaredField(field).apply { isAccessible = true }.get(v(R.id.netMeterView))

    private fun click(id: Int) {
        v(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    // Runs the 15 s test until it opens the details screen.
    private fun detailsOpened(): Intent {
        var intent: Intent? = null
        // Each poll takes the next started activity; null means none yet, so waiting continues
        // until the test finishes or the bound runs out.
        assertTrue(TestDevice.waitFor(90) { shadowOf(home).nextStartedActivity.also { intent = it } != null })
        assertEquals(SpeedDetailsActivity::class.java.name, intent!!.component!!.className)
        // The details screen must be opened in its NOW mode for a test that has just finished.
        assertEquals(SpeedDetailsActivity.NOW, intent!!.getIntExtra(SpeedDetailsActivity.KEY, -1))
        return intent!!
    }

    private fun saved() = DatabaseUtils.getHelper().queryAll(SpeedBean::class.java)

    @Test
    fun wifiTestShowsSettingsAndSavesResult() {
        // Unit and maximum preferences are stored before open(), because the meter is expected to
        // show them as soon as the screen opens.
        SPUtil.getInstance().putString("unit", "kB/s").putInt("num", 50)
        TestDevice.wifi("HomeNet", linkSpeed = 72)
        TestDevice.useStandInServer()
        open()
        assertEquals(listOf("HomeNet", "kB/s", 50), listOf("bottomTip", "centerValueUnit", "maxValue").map { meter(it) })

        // Going offline after the screen opened shows that the start button checks the connection
        // itself and stays visible.
        TestDevice.offline()
        click(R.id.start)
        assertEquals("未连接网络", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, v(R.id.start).visibility)

        TestDevice.wifi("HomeNet", linkSpeed = 72)
        click(R.id.start)
        assertEquals(View.INVISIBLE, v(R.id.start).visibility)
        // The measured bean travels in the intent as a Serializable under DATE_KEY.
        val bean = detailsOpened().getSerializableExtra(SpeedDetailsActivity.DATE_KEY) as SpeedBean
        assertEquals(listOf("HomeNet", 1, 72, "127.0.0.1", "局域网", "10.77.0.5"),
            listOf(bean.title, bean.type, bean.linkSpeed, bean.outIP, bean.operator, bean.inIP))
        assertTrue(bean.downSpeed > 0)
        assertEquals(bean.pingTime.toString(), (v(R.id.ping_num) as TextView).text.toString())
        assertEquals("kB/s", (v(R.id.down_unit) as TextView).text.toString())
        assertEquals(View.VISIBLE, v(R.id.start).visibility)
        // Exactly one row is saved, with the same timestamp and download speed as the bean sent to
        // the details screen.
        assertEquals(listOf(bean.timestamp to bean.downSpeed), saved().map { it.timestamp to it.downSpeed })
    }

    @Test
    fun mobileAsksFirstAndDetailsRetestRunsAgain() {
        TestDevice.mobile()
        TestDevice.useStandInServer()
        // The bottom tip and the details screen's operator name are expected to follow this SIM
        // operator setting.
        shadowOf(TestDevice.app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimOperator("46000")
        open()
        assertEquals("中国移动", meter("bottomTip"))
        click(R.id.start)
        // On mobile the first tap only opens a confirmation dialog, and the test starts after its
        // positive button is clicked.
        assertEquals(View.VISIBLE, v(R.id.start).visibility)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.INVISIBLE, v(R.id.start).visibility)
        val intent = detailsOpened()
        val bean = intent.getSerializableExtra(SpeedDetailsActivity.DATE_KEY) as SpeedBean

        val details = Robolectric.buildActivity(SpeedDetailsActivity::class.java, intent).setup().get()
        fun text(id: Int) = details.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("中国移动", bean.time, "${bean.pingTime}ms", "10.77.0.5", "10.77.0.5", "CMCC"),
            listOf(R.id.name, R.id.time, R.id.ping_num, R.id.in_ip, R.id.out_ip, R.id.operator_name).map { text(it) })
        // Link speed is hidden for a mobile result, so its row is gone.
        assertEquals(View.GONE, details.findViewById<View>(R.id.link_speed_row).visibility)
        details.findViewById<View>(R.id.retest).performClick()
        // Retest finishes the details screen with RESULTCODE.
        assertEquals(SpeedDetailsActivity.RESULTCODE, shadowOf(details).resultCode)
        assertTrue(details.isFinishing)

        // Passing that result back to home starts a new test without another confirmation, and
        // that run saves a second row.
        shadowOf(home).receiveResult(intent, SpeedDetailsActivity.RESULTCODE, null)
        assertEquals(View.INVISIBLE, v(R.id.start).visibility)
        detailsOpened()
        assertEquals(2, saved().size)
    }

    @Test
    fun unknownSsidShowsLocationTipUntilPermissionGranted() {
        // This is the SSID text Android reports without location permission; the meter then falls
        // back to a generic label and the permission tip appears.
        TestDevice.wifi("<unknown ssid>")
        open()
        assertEquals("WiFi", meter("bottomTip"))
        assertEquals(View.VISIBLE, v(R.id.permissionTipRootView).visibility)

        click(R.id.permissionBtn)
        assertEquals("我们将向您申请定位权限，该权限仅用于获取WiFi名称", shadowOf(dialog()).message)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(home).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(ACCESS_FINE_LOCATION))

        // Permissions are granted and the SSID changed before the result callback, so the fragment
        // can read the real name when it is notified.
        shadowOf(home.application).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        TestDevice.wifi("HomeNet")
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, v(R.id.permissionTipRootView).visibility)
        assertEquals("HomeNet", meter("bottomTip"))
    }
}
