/*
 * Runs one clock-reading quiz round at a time: setOptions draws four random times, shows them on
 * four clock views and prints one of them as text, and checkCorrectOption compares the tapped
 * clock's time with that one. A correct answer or a timeout adds to totalAnswer until it reaches
 * the level's limit; after that, the next correct answer or expiry sets isFinished instead. The
 * optional 30-second countdown built by setTimer restarts two seconds after each round is laid out
 * and is cancelled on a correct answer, so setTimer must run before setOptions or stopTimer use
 * countDownTimer.
 */
package com.dormerix.ui.viewmodels

import android.annotation.SuppressLint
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
import com.dormerix.ui.models.TimeList
import com.dormerix.ui.views.CustomClockView
import com.dormerix.utils.PreferenceHelper
import com.dormerix.utils.SoundManager
import com.dormerix.utils.StaticData

class Quiz2VM : BaseVM() {

    /**
     * Sets the minute step in getRandomMinute and the round limit in getTotalGame, so it has to be
     * set before the first setOptions.
     */
    var levelType = StaticData.LEVEL_NORMAL
    /**
     * Created only by setTimer; reading it earlier throws, which the delayed restart in setOptions
     * and stopTimer would do.
     */
    lateinit var countDownTimer: CountDownTimer

    val isCorrectAnswer: MutableLiveData<Boolean> = MutableLiveData()
    val isFinished: MutableLiveData<Boolean> = MutableLiveData()
    val isTimeOver: MutableLiveData<Boolean> = MutableLiveData()
    val timer: MutableLiveData<Long> = MutableLiveData()
    /**
     * Index into optionList, from 0 to 3, of the time printed on screen.
     */
    private var correctOption = 0
    private lateinit var optionList: ArrayList<TimeList>
    var totalAnswer = 0

    /**
     * Observers see false and 0 straight away, while isCorrectAnswer stays unset until the first
     * answer.
     */
    init {
        isFinished.value = false
        isTimeOver.value = false
        timer.value = 0
    }

    @SuppressLint("SetTextI18n")
    fun setOptions(
        context: Context,
        ccOption1: CustomClockView,
        ccOption2: CustomClockView,
        ccOption3: CustomClockView,
        ccOption4: CustomClockView,
        tvTime: TextView,
        tvFullTime: TextView,
        view: View
    ) {
        SoundManager.start(context, R.raw.sound_start)

        optionList = ArrayList()
        optionList.clear()
        // The four times are drawn independently, so two clocks can show the same time.
        repeat(4) {
            val time = TimeList()
            time.hour = getRandomHour()
            time.minute = getRandomMinute()
            optionList.add(time)
        }

        ccOption1.setTime(optionList[0].hour, optionList[0].minute)
        ccOption2.setTime(optionList[1].hour, optionList[1].minute)
        ccOption3.setTime(optionList[2].hour, optionList[2].minute)
        ccOption4.setTime(optionList[3].hour, optionList[3].minute)

        correctOption = (0..3).random()
        tvTime.text = optionList[correctOption].hour.toString() + " : " + StaticData.getTimeFormat(
            optionList[correctOption].minute
        )

        tvFullTime.text = setTimeInLabel(
            context,
            optionList[correctOption].hour,
            optionList[correctOption].minute
        )

        // The countdown is cancelled before it starts, so each round begins again from the full 30
        // seconds instead of carrying on from the previous round.
        if (PreferenceHelper.isShowTimer) {
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    countDownTimer.cancel()
                    countDownTimer.start()
                }
            }, 2000)
        }

        YoYo.with(Techniques.FadeIn)
            .duration(1000)
            .playOn(view)
    }

    private fun setTimeInLabel(context: Context, hour: Int, minute: Int): String {
        // Hours run from 1 to 12, so only 1 takes the singular label, while minutes 0 and 1 both
        // take lbl_minute; for 3:05 the text is 3, lbl_hours, 5, lbl_minutes, joined by spaces.
        val lblHour = when (hour <= 1) {
            true -> context.getString(R.string.lbl_hour)
            else -> context.getString(R.string.lbl_hours)
        }
        val lblMinutes = when (minute <= 1) {
            true -> context.getString(R.string.lbl_minute)
            else -> context.getString(R.string.lbl_minutes)
        }

        return hour.toString() + " " + lblHour + " " + minute + " " + lblMinutes
    }

    private fun getRandomHour(): Int {
        return (1..12).random()
    }

    private fun getRandomMinute(): Int {
        // Normal draws from the six multiples of 10 (0 to 50), medium from the twelve multiples of
        // 5, and any other level from every minute from 0 to 59.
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
        option: Int,
        view: View
    ) {
        // Times are compared rather than indexes, so a clock that happens to repeat the answer's
        // time is also accepted.
        if (optionList[option].hour == optionList[correctOption].hour &&
            optionList[option].minute == optionList[correctOption].minute
        ) {
            // Since totalAnswer starts at 0 and normal's limit is 4, the first four correct
            // answers each add one, and the fifth sets isFinished without counting.
            if (totalAnswer >= getTotalGame()) {
                isFinished.value = true
            } else {
                totalAnswer++
                isCorrectAnswer.value = true
                timer.value = 0L

                if (PreferenceHelper.isShowTimer) {
                    countDownTimer.cancel()
                }
            }
        } else {
            // A wrong tap neither counts a round nor stops the timer, so the child can try again
            // within the same countdown.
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
                // Because the total is 30 seconds, the modulo leaves the value unchanged, and the
                // tick sound is skipped once the display reaches 0.
                val seconds = (millisUntilFinished / 1000) % 60
                timer.value = seconds

                if (seconds >= 1) {
                    SoundManager.start(context, R.raw.sound_timer)
                }
            }

            override fun onFinish() {
                // An expiry on the last round ends the game; otherwise it counts as a missed round
                // and reports a wrong answer at once, with isTimeOver following two seconds later.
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

    fun stopTimer() {
        countDownTimer.cancel()
    }
}
