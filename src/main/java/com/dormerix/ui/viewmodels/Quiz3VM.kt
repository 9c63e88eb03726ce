/*
 * Runs a clock-setting quiz round: setOptions draws a target hour and minute, prints them as text
 * and puts the clock view at a separately drawn time for the child to turn. checkCorrectOption
 * takes the hour and minute read from the clock and compares them with the stored target. Correct
 * answers and timeouts add to totalAnswer until the level's limit is reached, after which the next
 * correct answer or expiry sets isFinished. The optional 30-second countdown must be built by
 * setTimer before setOptions schedules its restart or stopTimer is called.
 */
package com.dormerix.ui.viewmodels

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.lifecycle.MutableLiveData

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.dormerix.R
import com.dormerix.base.BaseVM
import com.dormerix.ui.views.CustomClockView
import com.dormerix.utils.PreferenceHelper
import com.dormerix.utils.SoundManager
import com.dormerix.utils.StaticData

class Quiz3VM : BaseVM() {

    /**
     * Chooses the minute step in getRandomMinute and the round limit in getTotalGame; set it
     * before setOptions.
     */
    var levelType = StaticData.LEVEL_NORMAL
    lateinit var countDownTimer: CountDownTimer
    /**
     * Target time the child must set; setOptions replaces it each round, and the hour is always
     * from 1 to 12.
     */
    private var hour = 0
    private var minute = 0
    val isCorrectAnswer: MutableLiveData<Boolean> = MutableLiveData()
    val isFinished: MutableLiveData<Boolean> = MutableLiveData()
    val isTimeOver: MutableLiveData<Boolean> = MutableLiveData()
    val timer: MutableLiveData<Long> = MutableLiveData()
    /**
     * Rounds counted from correct answers and timeouts; once it reaches getTotalGame, the next
     * correct answer or expiry ends the game.
     */
    var totalAnswer = 0

    /**
     * Observers get false and 0 at once; isCorrectAnswer stays unset until the first answer.
     */
    init {
        isFinished.value = false
        isTimeOver.value = false
        timer.value = 0
    }

    fun setOptions(context: Context, customClock: CustomClockView, tvTime: TextView, view: View) {
        SoundManager.start(context, R.raw.sound_start)

        // The target and the starting clock time are drawn separately, so the clock can sometimes
        // start out already showing the answer.
        hour = getRandomHour()
        minute = getRandomMinute()

        // The clock starts at an unrelated random time for the child to adjust
        customClock.setTime(
            getRandomHour(),
            getRandomMinute()
        )

        tvTime.text = hour.toString() + " : " + StaticData.getTimeFormat(minute)
        YoYo.with(Techniques.FadeIn)
            .duration(1000)
            .playOn(view)

        // Two seconds after the round appears, the countdown is cancelled and restarted so each
        // round gets the full 30 seconds.
        if (PreferenceHelper.isShowTimer) {
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    countDownTimer.cancel()
                    countDownTimer.start()
                }
            }, 2000)
        }
    }

    private fun getRandomHour(): Int {
        return (1..12).random()
    }

    private fun getRandomMinute(): Int {
        // Normal uses the six multiples of 10, medium the twelve multiples of 5, and any other
        // level every minute from 0 to 59.
        return when (levelType == StaticData.LEVEL_NORMAL) {
            true -> {
                val list: MutableList<Int> = mutableListOf()
                for (i in 0..59) {
                    if (i % 10 == 0) {
                        list.add(i)
                    }
                }
                list.random()
            }
            false -> {
                when (levelType == StaticData.LEVEL_MEDIUM) {
                    true -> {
                        val list: MutableList<Int> = mutableListOf()
                        for (i in 0..59) {
                            if (i % 5 == 0) {
                                list.add(i)
                            }
                        }
                        list.random()
                    }
                    else -> {
                        (0..59).random()
                    }
                }
            }
        }
    }

    fun checkCorrectOption(
        context: Context,
        selectedHour: Int,
        selectedMinute: Int,
        view: View
    ) {
        // The minute must match exactly and the hour on the 12-hour dial, so hands turned past
        // noon still match (3 and 15 alike). A wrong answer does not advance totalAnswer.
        if (hour % 12 == selectedHour % 12 && minute == selectedMinute) {
            // On medium (limit 9), the first nine correct answers are counted and the tenth sets
            // isFinished instead.
            if (totalAnswer >= getTotalGame()) {
                isFinished.value = true
            } else {
                totalAnswer++
                isCorrectAnswer.value = true
                // Clears the shown countdown before the next round.
                timer.value = 0L

                if (PreferenceHelper.isShowTimer) {
                    countDownTimer.cancel()
                }
            }
        } else {
            SoundManager.start(context, R.raw.sound_wrong)
            isCorrectAnswer.value = false
            YoYo.with(Techniques.Shake)
                .duration(800)
                .playOn(view)
        }
    }

    private fun getTotalGame(): Int {
        return when (levelType) {
            StaticData.LEVEL_NORMAL -> 4
            StaticData.LEVEL_MEDIUM -> 9
            else -> 19
        }
    }

    fun setTimer(context: Context) {
        countDownTimer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // With a 30-second total, the modulo never changes the value, and no tick sound
                // plays once it reaches 0.
                val seconds = (millisUntilFinished / 1000) % 60
                timer.value = seconds

                if (seconds >= 1) {
                    SoundManager.start(context, R.raw.sound_timer)
                }
            }

            override fun onFinish() {
                // An expiry after the limit ends the game; otherwise it counts as a missed round
                // and reports a wrong answer, with isTimeOver following two seconds later.
                if (totalAnswer >= getTotalGame()) {
                    isFinished.value = true
                    countDownTimer.cancel()
                } else {
                    SoundManager.start(context, R.raw.sound_finish_start)
                    totalAnswer++
                    isCorrectAnswer.value = false
                    Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                        override fun run() {
                            isTimeOver.value = true
                        }
                    }, 2000)
                }
            }
        }
    }

    /**
     * Throws if setTimer was never called, since countDownTimer is lateinit.
     */
    fun stopTimer() {
        countDownTimer.cancel()
    }
}
