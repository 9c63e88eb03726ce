/*
 * Runs a clock-reading quiz round by round: setOptions fills four labels with random times, draws
 * one of them on a CustomClockView and, when PreferenceHelper.isShowTimer is set, restarts a
 * countdown. A tap goes to checkCorrectOption, and an unanswered round ends in the timer's
 * onFinish. Both paths increment totalAnswer and report through the LiveData fields. levelType
 * sets both how fine the minutes are and how many rounds end the game. setTimer must run before
 * setOptions or stopTimer, since both use the lateinit countDownTimer.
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
import com.dormerix.ui.models.TimeList
import com.dormerix.ui.views.CustomClockView
import com.dormerix.utils.PreferenceHelper
import com.dormerix.utils.SoundManager
import com.dormerix.utils.StaticData

class Quiz1VM : BaseVM() {
    val isCorrectAnswer = MutableLiveData<Boolean>()
    val isFinished = MutableLiveData<Boolean>()
    val isTimeOver = MutableLiveData<Boolean>()
    val timer = MutableLiveData<Long>()

    /**
     * Holds the four times of the current round; indices 0..3 match the four labels and the option
     * index passed to checkCorrectOption.
     */
    private lateinit var optionList: ArrayList<TimeList>
    lateinit var countDownTimer: CountDownTimer
    /**
     * Index into optionList of the time drawn on the clock.
     */
    private var correctOption = 0
    /**
     * Counts finished rounds, both correct answers and timeouts, and is compared against
     * getTotalGame.
     */
    var totalAnswer = 0
    var levelType = StaticData.LEVEL_NORMAL

    init {
        isFinished.value = false
        timer.value = 0L
    }

    fun setOptions(
        context: Context,
        tvOption1: TextView,
        tvOption2: TextView,
        tvOption3: TextView,
        tvOption4: TextView,
        customClock: CustomClockView,
        view: View
    ) {
        SoundManager.start(context, R.raw.sound_start)
        optionList = ArrayList()
        optionList.clear()
        // Each time is drawn on its own, so two options may repeat a time; checkCorrectOption then
        // accepts either one because it compares values, not indices.
        for (i in 0..3) {
            val time = TimeList()
            time.hour = getRandomHour()
            time.minute = getRandomMinute()
            optionList.add(time)
        }
        tvOption1.text = setTimeInLabel(
            context,
            optionList[0].hour,
            optionList[0].minute
        )
        tvOption2.text = setTimeInLabel(
            context,
            optionList[1].hour,
            optionList[1].minute
        )
        tvOption3.text = setTimeInLabel(
            context,
            optionList[2].hour,
            optionList[2].minute
        )
        tvOption4.text = setTimeInLabel(
            context,
            optionList[3].hour,
            optionList[3].minute
        )
        correctOption = (0..3).random()
        customClock.setTime(
            optionList[correctOption].hour,
            optionList[correctOption].minute
        )

        YoYo.with(Techniques.FadeIn)
            .duration(1000)
            .playOn(view)

        if (PreferenceHelper.isShowTimer) {
            // After 2000 ms the timer is cancelled and started again, so each round gets a fresh
            // 30-second count even if the last one was still running.
            Handler(Looper.getMainLooper()).postDelayed({
                countDownTimer.cancel()
                countDownTimer.start()
            }, 2000)
        }
    }

    private fun setTimeInLabel(
        context: Context,
        hour: Int,
        minute: Int
    ): String {
        context.getString(if (hour > 1) R.string.lbl_hours else R.string.lbl_hour)
        context.getString(if (minute > 1) R.string.lbl_minutes else R.string.lbl_minute)
        return "$hour : " + StaticData.getTimeFormat(minute)
    }

    private fun getRandomHour(): Int {
        return (1..12).random()
    }

    private fun getRandomMinute(): Int {
        // Normal gives multiples of 10 (0 to 50), medium multiples of 5 (0 to 55), and any other
        // level any minute from 0 to 59.
        return when (levelType) {
            StaticData.LEVEL_NORMAL -> {
                (0..59).filter { i -> i % 10 == 0 }.random()
            }
            StaticData.LEVEL_MEDIUM -> {
                (0..59).filter { i -> i % 5 == 0 }.random()
            }
            else -> {
                (0..59).random()
            }
        }
    }

    fun checkCorrectOption(context: Context, option: Int, textView: TextView) {
        if (optionList[option].hour == optionList[correctOption].hour &&
            optionList[option].minute == optionList[correctOption].minute
        ) {

            // On normal, totalAnswer climbs from 0 to 4 over four rounds, so the fifth correct
            // answer sets isFinished instead of counting.
            if (totalAnswer >= getTotalGame()) {
                isFinished.value = true
            } else {
                totalAnswer++
                isCorrectAnswer.value = true
                timer.value = 0L
                // Stops the running count so its onFinish cannot also count this round as a
                // timeout.
                if (PreferenceHelper.isShowTimer) countDownTimer.cancel()
            }
        } else {
            isCorrectAnswer.value = false
            SoundManager.start(context, R.raw.sound_wrong)
            YoYo.with(Techniques.Shake)
                .duration(800)
                .playOn(textView)
        }
    }

    private fun getTotalGame(): Int {
        // Each value is the highest totalAnswer before the game finishes, so every level plays one
        // round more than its number.
        return when (levelType) {
            StaticData.LEVEL_NORMAL -> {
                4
            }
            StaticData.LEVEL_MEDIUM -> {
                9
            }
            else -> {
                19
            }
        }
    }

    fun setTimer(context: Context) {
        countDownTimer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // For example, 29999 ms left gives 29; the tick sound plays only while at least
                // one second remains.
                val sec = millisUntilFinished / 1000 % 60
                timer.value = sec
                if (sec >= 1) SoundManager.start(context, R.raw.sound_timer)
            }

            override fun onFinish() {
                timer.value = 0L
                // A timeout counts as a round. isTimeOver is set 2000 ms after isCorrectAnswer
                // turns false.
                if (totalAnswer >= getTotalGame()) {
                    isFinished.value = true
                    countDownTimer.cancel()
                } else {
                    SoundManager.start(context, R.raw.sound_finish_start)
                    totalAnswer++
                    isCorrectAnswer.value = false
                    Handler(Looper.getMainLooper()).postDelayed({
                        isTimeOver.value = true
                    }, 2000)
                }
            }
        }
    }

    fun stopTimer() {
        countDownTimer.cancel()
    }
}
