package com.dormerix

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as Android does, HomeActivity from the launcher intent, and prints what the first
 * screen shows. With -Dlanguage=fr (en, fi, fr, de, zh, hi, es) it then taps that language, as a
 * user does on a first start, and prints the screen the app restarts into.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        var activity: Activity = App.launch(languageChosen = false)
        print(activity)
        val language = System.getProperty("language") ?: return
        val button = mapOf("en" to R.id.tvEnglish, "fi" to R.id.tvFinnish, "fr" to R.id.tvFrench, "de" to R.id.tvGerman,
            "zh" to R.id.tvChines, "hi" to R.id.tvIndian, "es" to R.id.tvSpanish).getValue(language)
        println("tap: " + activity.text(button))
        activity.tap(button)
        activity = Robolectric.buildActivity(activity.javaClass, shadowOf(activity).nextStartedActivity).setup().get()
        print(activity)
    }

    private fun print(activity: Activity) {
        println("== " + activity.text(R.id.tvTitle) + " (" + (activity as FragmentActivity).screen.javaClass.simpleName + ")")
        activity.window.decorView.visibleTexts().drop(1).forEach { println("   $it") }
    }
}
