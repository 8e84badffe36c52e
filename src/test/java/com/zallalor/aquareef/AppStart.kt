/*
 * Launches SplashActivity under Robolectric and advances the main looper past its delay. It then
 * builds whichever activity the splash started and prints that screen's title and visible texts.
 */
package com.zallalor.aquareef

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zallalor.aquareef.ui.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's start: Robolectric hosts the app as Android would, from SplashActivity to the
 * screen that it opens, whose title and texts are printed.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        Loopback.useLoopbackWifi()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Virtual time: posts delayed by up to 3.5 s run, so the splash has started its next
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        val intent = shadowOf(splash).nextStartedActivity
        // The started intent is reused so the new screen gets the splash's extras.
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("== ${screen.title}")
        printTexts(screen.findViewById(android.R.id.content))
    }

    private fun printTexts(view: View) {
        // isShown skips views hidden directly or through a parent, such as a GONE list.
        if (view is TextView && view.isShown) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
