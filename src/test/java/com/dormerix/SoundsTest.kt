/*
 * Checks that sounds play only while the process lifecycle is at least STARTED. A tap while the
 * app is in front plays the button sound. After the activity stops, a new sound is created but not
 * played. After a return to the front, starting the next sound releases the player that was held
 * back. App.sound is read as the latest player.
 */
package com.dormerix

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.dormerix.utils.PreferenceHelper
import com.dormerix.utils.SoundManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** Sounds play only while the app is in front, as ProcessLifecycleOwner tells MyApplication. */
@RunWith(RobolectricTestRunner::class)
class SoundsTest {
    @Test
    fun tapsPlayTheButtonSoundOnlyWhileTheAppIsInFront() {
        val controller = App.start()
        val activity = controller.get()
        assertTrue(ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
        assertTrue(PreferenceHelper.isAppForground())
        activity.tap(R.id.tvSettings)
        assertEquals(R.raw.sound_button, App.sound.resId())
        assertTrue(App.sound.isPlaying)

        controller.pause().stop()
        // ProcessLifecycleOwner reports the stop after a short delay, so a simulated second passes
        // before the foreground flag is read.
        App.pass(1000)
        assertFalse(PreferenceHelper.isAppForground())
        SoundManager.start(activity, R.raw.sound_win)
        assertEquals(R.raw.sound_win, App.sound.resId())
        assertFalse(App.sound.isPlaying)

        // App.sound will point at the next player, so the held one is kept here.
        val waiting = App.sound
        controller.start().resume()
        assertTrue(PreferenceHelper.isAppForground())
        SoundManager.start(activity, R.raw.sound_button)
        // END is the state a released player is in, so the held sound was freed when the next one
        // started.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(waiting).state)
    }
}
