/*
 * Drives Learn to read by turning the hands of its CustomClockView with the touch helpers, then
 * checks the readout, the sun or moon icon, the sky background and the time spoken through
 * ShadowTextToSpeech. Phrase and dial rules are also checked by calling LearnReadVM directly on a
 * clock built off-screen. The 24-hour flag and the language key in PreferenceHelper are changed
 * between assertions, so the order of steps matters within each test.
 */
package com.dormerix

import android.speech.tts.TextToSpeech
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.dormerix.ui.fragments.LearnFragment
import com.dormerix.ui.viewmodels.LearnReadVM
import com.dormerix.ui.views.CustomClockView
import com.dormerix.utils.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Calendar
import kotlin.concurrent.thread

/** Learn to read the time, and the phrases it speaks. */
@RunWith(RobolectricTestRunner::class)
class LearnTest {
    @Test
    fun theHandsMoveTheReadoutTheSkyAndTheSpokenTime() {
        val activity = App.launch()
        activity.tap(R.id.rlLeanToRead)
        assertTrue(activity.screen is LearnFragment)
        val clock = activity.findViewById<CustomClockView>(R.id.customClock)
        val now = Calendar.getInstance()
        // The clock opens at the current time, give or take a minute.
        assertEquals((now[Calendar.HOUR_OF_DAY] * 60 + now[Calendar.MINUTE]).toDouble(), (clock.hour * 60 + clock.minute).toDouble(), 1.0)
        assertEquals(R.drawable.clock_face1, clock.background.resId())
        assertEquals(R.drawable.digital_clock_face_1, activity.findViewById<android.view.View>(R.id.tvTime).background.resId())

        clock.setTime(20, 50)
        // At 20:50 the minute hand points at 300°, and turning it to 90° moves it on to a quarter
        // past. The hour therefore advances, giving 21:15.
        clock.turn(0.8f, 300.0, 90.0)
        assertEquals("09 : 15 PM", activity.text(R.id.tvTime))
        // 21:15 counts as night, so the moon icon and the night background show.
        assertEquals(R.drawable.icon_moon, activity.findViewById<ImageView>(R.id.ivSun).drawable.resId())
        assertEquals(R.drawable.bg_night, activity.findViewById<ImageView>(R.id.ivBackground).drawable.resId())
        // A quarter past puts the hour hand 7.5° beyond each hour mark. Three 120° moves take it
        // one full turn forward past twelve, so 9:15 PM becomes 9:15 AM.
        for (hour in listOf(1, 5, 9)) clock.turn(0.5f, clock.hour % 12 * 30 + 7.5, hour * 30 + 7.5)
        assertEquals("09 : 15 AM", activity.text(R.id.tvTime))
        PreferenceHelper.set24HourFormat(true)
        // Six degrees is one minute, so 90° to 96° gives 9:16, shown in 24-hour form and counted
        // as day.
        clock.turn(0.8f, 90.0, 96.0)
        assertEquals("09 : 16", activity.text(R.id.tvTime))
        assertEquals(R.drawable.icon_sun, activity.findViewById<ImageView>(R.id.ivSun).drawable.resId())
        assertEquals(R.drawable.bg_day, activity.findViewById<ImageView>(R.id.ivBackground).drawable.resId())

        PreferenceHelper.set24HourFormat(false)
        val speech = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // The test calls the init listener with SUCCESS, as an engine would once it is ready.
        shadowOf(speech).onInitListener.onInit(TextToSpeech.SUCCESS)
        activity.tap(R.id.llPlay)
        assertEquals("16 minutes past 9", shadowOf(speech).lastSpokenText)

        val viewModel = ViewModelProvider(activity.screen)[LearnReadVM::class.java]
        // A device's engine tells of progress on a thread of its own.
        thread { shadowOf(speech).utteranceProgressListener.onStart("1") }.join()
        App.idle()
        // After the looper idles, isSoundPlaying still reads false.
        assertEquals(false, viewModel.isSoundPlaying.value)
        val speaking = object : TextToSpeech(activity, null) {
            override fun isSpeaking() = true
        }
        // An engine that reports it is speaking is swapped into the view model, and leaving the
        // screen has to stop it.
        viewModel.mTextToSpeech = speaking
        activity.back()
        assertTrue(shadowOf(speaking).isStopped)
    }

    private fun spoken(hour: Int, minute: Int): String {
        val clock = CustomClockView(App.context).apply { setTime(hour, minute) }
        // The text-to-speech instance created by initTextToSpeech is the last one, so its shadow
        // holds the phrase.
        LearnReadVM().apply { initTextToSpeech(App.context) }.speakText(clock, App.context)
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText
    }

    @Test
    fun phrasesInEnglishAndInOtherLanguages() {
        App.prepareHost()
        assertEquals("8 o'clock", spoken(20, 0))
        assertEquals("half past 8", spoken(8, 30))
        assertEquals("1 minute past 8", spoken(8, 1))
        assertEquals("20 minutes past 8", spoken(20, 20))
        // Past half past the hour, the phrase counts minutes to the next hour, so 8:45 becomes "15
        // minutes to 9" and 12:59 becomes "1 minute to 1".
        assertEquals("15 minutes to 9", spoken(8, 45))
        assertEquals("1 minute to 1", spoken(12, 59))
        assertEquals("10 minutes to 12", spoken(23, 50))
        PreferenceHelper.set24HourFormat(true)
        // In 24-hour format the hour is spoken as 20 or 21 instead of 8 or 9.
        assertEquals("20 o'clock", spoken(20, 0))
        assertEquals("5 minutes to 21", spoken(20, 55))
        PreferenceHelper.setLanguageKey("de")
        // With the language key set to "de", the phrase is the bare numeric time, using the
        // 24-hour or 12-hour hour.
        assertEquals("20 : 15", spoken(20, 15))
        PreferenceHelper.set24HourFormat(false)
        assertEquals("8 : 15", spoken(20, 15))
    }

    @Test
    fun hoursOnTheTwelveHourDial() {
        val viewModel = LearnReadVM()
        // 13 to 23 fold down to 1 to 11 and 24 becomes 12, while 0 stays 0.
        assertEquals(listOf(0, 1, 11, 12, 1, 11, 12), listOf(0, 1, 11, 12, 13, 23, 24).map(viewModel::getHours))
        // Hours below 12 are AM and the rest are PM, each with a leading space.
        assertEquals(listOf(" AM", " AM", " PM", " PM"), listOf(0, 11, 12, 23).map(viewModel::getAmPm))
    }
}
