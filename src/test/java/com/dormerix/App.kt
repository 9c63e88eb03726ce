package com.dormerix

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.startup.InitializationProvider
import com.dormerix.ui.activities.HomeActivity
import com.dormerix.ui.views.CustomClockView
import com.dormerix.utils.PreferenceHelper
import com.dormerix.utils.SoundManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration
import kotlin.math.cos
import kotlin.math.sin

/** Starts and drives the app as a user does, under Robolectric. */
object App {
    val context get() = RuntimeEnvironment.getApplication()

    /**
     * What a device gives and Robolectric lacks: every sound file plays for ten seconds, and the
     * manifest's content provider (androidx.startup, which starts ProcessLifecycleOwner) is created.
     */
    fun prepareHost() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dormerix.androidx-startup")
        PreferenceHelper.init(context)
    }

    /** HomeActivity from the manifest's launcher intent; [languageChosen] skips the first start. */
    fun start(languageChosen: Boolean = true): ActivityController<HomeActivity> {
        prepareHost()
        PreferenceHelper.setLanguageSelected(languageChosen)
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        return Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
    }

    fun launch(languageChosen: Boolean = true): HomeActivity = start(languageChosen).get()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun pass(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The sound SoundManager played last, and whether it plays. */
    val sound: MediaPlayer
        get() = SoundManager::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(null) as MediaPlayer

    val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
}

fun MediaPlayer.resId() = shadowOf(this).sourceResId

fun Drawable?.resId() = this?.let { shadowOf(it).createdFromResId }

/** The screen shown in the nav host. */
val FragmentActivity.screen: Fragment
    get() = supportFragmentManager.findFragmentById(R.id.fm_nav_host)!!.childFragmentManager.fragments.last()

fun Activity.tap(id: Int) = findViewById<View>(id).tap()

fun View.tap() {
    performClick()
    App.idle()
}

fun Activity.back() {
    onBackPressed()
    App.idle()
}

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The texts a user sees, top to bottom. */
fun View.visibleTexts(): List<String> = when {
    !isShown -> emptyList()
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).visibleTexts() }
    this is TextView && text.isNotBlank() -> listOf(text.toString())
    else -> emptyList()
}

/** A finger on the tip of a hand ([length] of the radius) turns it from one angle to another (degrees from 12). */
fun CustomClockView.turn(length: Float, from: Double, to: Double) {
    fun touch(action: Int, angle: Double) = MotionEvent.obtain(0, 0, action,
        width / 2f * (1 + length * sin(Math.toRadians(angle)).toFloat()),
        height / 2f * (1 - length * cos(Math.toRadians(angle)).toFloat()), 0)
    dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, from))
    dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, to))
    dispatchTouchEvent(touch(MotionEvent.ACTION_UP, to))
    App.idle()
}

/** Sets the hands as a child does: the minute hand first, then the hour hand. */
fun CustomClockView.setHands(hour: Int, minute: Int) {
    turn(0.8f, this.minute * 6.0, minute * 6.0)
    turn(0.5f, this.hour % 12 * 30 + minute / 2.0, hour % 12 * 30 + minute / 2.0)
}

/** A tap in the middle of the clock. */
fun CustomClockView.tapClock() {
    dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width / 2f, height / 2f, 0))
    dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, width / 2f, height / 2f, 0))
    App.idle()
}

fun time(hour: Int, minute: Int) = "$hour : %02d".format(minute)
