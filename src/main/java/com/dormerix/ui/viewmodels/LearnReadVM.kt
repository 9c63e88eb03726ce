/*
 * Turns a CustomClockView's hour and minute into a spoken phrase and reads it aloud with
 * TextToSpeech. It also has helpers for the 12-hour hour, the AM/PM suffix and an alpha value per
 * hour. initTextToSpeech must run before speakText, because mTextToSpeech is lateinit and reading
 * it earlier throws. isSoundPlaying goes false when an utterance starts and back to true when it
 * finishes or fails.
 */
package com.dormerix.ui.viewmodels

import android.content.Context
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import androidx.lifecycle.MutableLiveData
import com.dormerix.R
import com.dormerix.base.BaseVM
import com.dormerix.ui.views.CustomClockView
import com.dormerix.utils.PreferenceHelper
import java.util.Locale

class LearnReadVM : BaseVM() {

    /**
     * True while idle; speech progress callbacks flip it, so observers can tell whether playback
     * is running.
     */
    val isSoundPlaying = MutableLiveData<Boolean>().apply { value = true }

    lateinit var mTextToSpeech: TextToSpeech
    private var selectedTime = ""

    fun initTextToSpeech(context: Context) {
        // The init callback arrives asynchronously; if it reports ERROR, no language or listener
        // is set and isSoundPlaying never changes.
        mTextToSpeech = TextToSpeech(context, TextToSpeech.OnInitListener {
            if (it != TextToSpeech.ERROR) {
                // Uses the stored language key as the locale, so speech follows the app's language
                // setting.
                mTextToSpeech.language = Locale(PreferenceHelper.getLanguageKey())
                mTextToSpeech.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                    override fun onStart(utteranceId: String) {
                        // postValue is used because utterance progress callbacks are not delivered
                        // on the main thread.
                        isSoundPlaying.postValue(false)
                    }

                    override fun onDone(utteranceId: String) {
                        isSoundPlaying.postValue(true)
                    }

                    override fun onError(utteranceId: String) {
                        isSoundPlaying.postValue(true)
                    }

                })
            }
        })
    }

    fun speakText(customClock: CustomClockView, context: Context) {
        if (PreferenceHelper.getLanguageKey() == "en") {
            // On the hour, in 12-hour mode, 15:00 becomes "3" followed by the o'clock text.
            if (customClock.minute == 0) {
                selectedTime = if (PreferenceHelper.is24HourFormat())
                    customClock.hour.toString() + context.getString(R.string.lbl_o_clock)
                else
                    getHours(customClock.hour).toString() + context.getString(R.string.lbl_o_clock)

            } else if (customClock.minute == 30) {
                // Half past: the half-past text is joined directly with the hour number, for
                // example half-past text + 9.
                selectedTime = context.getString(R.string.lbl_half_past) +
                        if (PreferenceHelper.is24HourFormat()) customClock.hour
                        else getHours(customClock.hour)

            } else if (customClock.minute > 30) {
                // Counts minutes to the next hour: 10:45 gives minuteNum 15 and hourNum 11. Hours
                // 12 and 24 wrap to 1, so 12:50 gives 10 minutes to 1.
                val minuteNum = 60 - customClock.minute
                var hourNum = 1
                if (customClock.hour != 12 && customClock.hour != 24)
                    hourNum = customClock.hour + 1

                // The singular label is chosen only when minuteNum is 1 or less.
                val minuteLabel = minuteNum.toString() + getMinuteToLabel(context, minuteNum)
                selectedTime =
                    minuteLabel + if (PreferenceHelper.is24HourFormat()) hourNum else getHours(hourNum)

            } else if (customClock.minute < 30) {
                // Minutes past the current hour: 9:05 gives "5" + minutes-past label + 9.
                val minuteLabel =
                    customClock.minute.toString() + getMinutePastLabel(context, customClock.minute)
                selectedTime =
                    minuteLabel + if (PreferenceHelper.is24HourFormat()) customClock.hour else getHours(
                        customClock.hour
                    )

            }
        } else {
            // Other languages read the hour, " : ", then the minute, or the o'clock text when the
            // minute is 0. In 12-hour mode, 14:20 gives "2 : 20".
            selectedTime = if (PreferenceHelper.is24HourFormat()) {
                customClock.hour.toString() + " : " + getHourLabel(context, customClock.minute)
            } else {
                getHours(customClock.hour).toString() + " : " + getHourLabel(
                    context,
                    customClock.minute
                )
            }
        }
        val params = Bundle()
        params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "")
        // A request made while speech is still running is dropped, not queued, so QUEUE_FLUSH
        // never cuts off a phrase in progress.
        if (!mTextToSpeech.isSpeaking)
            mTextToSpeech.speak(selectedTime, TextToSpeech.QUEUE_FLUSH, params, "1")
    }

    private fun getHourLabel(context: Context, minute: Int): String {
        return if (minute == 0) {
            context.getString(R.string.lbl_o_clock)
        } else {
            minute.toString()
        }
    }

    private fun getMinuteToLabel(context: Context, minute: Int): String {
        return if (minute <= 1) {
            context.getString(R.string.lbl_minute_to)
        } else {
            context.getString(R.string.lbl_minutes_to)
        }
    }

    private fun getMinutePastLabel(context: Context, minute: Int): String {
        return if (minute <= 1) {
            context.getString(R.string.lbl_minute_past)
        } else {
            context.getString(R.string.lbl_minutes_past)
        }
    }

    /**
     * The ranges share their boundary hours and the first match wins: 8 gives 0.3, 10 gives 0.6,
     * 12 gives 0.9, 16 gives 0.9 and 17 gives 0.6. Hours below 6 or above 21 fall through to 1.0.
     */
    fun getAlphaValue(hour: Int): Float {
        return if (hour >= 6 && hour <= 8)
            0.3f
        else if (hour >= 8 && hour <= 10)
            0.6f
        else if (hour >= 10 && hour <= 12)
            0.9f
        else if (hour >= 12 && hour <= 14)
            1.0f
        else if (hour >= 14 && hour <= 16)
            0.9f
        else if (hour >= 17 && hour <= 19)
            0.6f
        else if (hour >= 19 && hour <= 21)
            0.5f
        else 1.0f
    }

    /**
     * 12 and above count as PM, so noon and 24 both get " PM".
     */
    fun getAmPm(hour: Int): String {
        return if (hour >= 12)
            " PM"
        else " AM"
    }

    /**
     * Only hours 13 to 24 are reduced by 12; 0 and anything outside that range come back
     * unchanged.
     */
    fun getHours(hour: Int): Int {
        return when (hour) {
            13 -> 1
            14 -> 2
            15 -> 3
            16 -> 4
            17 -> 5
            18 -> 6
            19 -> 7
            20 -> 8
            21 -> 9
            22 -> 10
            23 -> 11
            24 -> 12
            else -> hour
        }
    }
}
