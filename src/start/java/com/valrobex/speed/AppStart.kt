/*
 * Runs the app's launch path under Robolectric. It builds the splash activity, takes the intent
 * that activity started and opens HomeActivity with it. It then lays the window out at 1080×1920,
 * prints every shown non-empty text and saves the screen as a PNG. Native graphics mode lets the
 * canvas draw real pixels into the bitmap.
 */
package com.valrobex.speed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.feisukj.ad.SplashActivityAD
import com.valrobex.speed.ui.activity.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The app's start in its host, Robolectric (`mvn -Pstart test`): the manifest's Application and
 * launcher run as on a device, the launcher hands on to HomeActivity, whose texts are printed and
 * whose screen is written to target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivityAD::class.java).setup().get()
        // nextStartedActivity is the intent the splash passed to startActivity, and HomeActivity
        // is built from it.
        val next = shadowOf(splash).nextStartedActivity
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().visible().get()
        // Idling the main looper runs posted work before the view tree is measured.
        ShadowLooper.idleMainLooper()
        val root = home.window.decorView
        // Measure and layout are done explicitly at a fixed 1080×1920, so the drawn bitmap matches
        // the view size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        println("Started ${home.javaClass.simpleName}; texts on screen:")
        printTexts(root)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and opening the stream throws if the
        // target directory does not exist.
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/home.png")
    }

    private fun printTexts(view: View) {
        // isShown requires the view and all its ancestors to be visible, so texts on hidden pages
        // are left out. ViewGroups are walked recursively.
        if (view is TextView && view.isShown && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
