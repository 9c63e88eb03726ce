/*
 * Checks the quiz rules by calling Quiz1VM, Quiz2VM and Quiz3VM directly on throwaway views, with
 * no screen involved. The inner Quiz wrapper deals a round through setOptions, records the target
 * time in written, and answers through checkCorrectOption. It reads each view model's LiveData and
 * fields through getters found by name. quizzes() calls setTimer on every view model before a test
 * can use its timer, and deal has to run before answer, because written is set only there. The
 * last test drives HomeActivity's toolbar timer directly.
 */
package com.dormerix

import android.view.View
import android.widget.TextView
import com.dormerix.base.BaseVM
import com.dormerix.ui.viewmodels.Quiz1VM
import com.dormerix.ui.viewmodels.Quiz2VM
import com.dormerix.ui.viewmodels.Quiz3VM
import com.dormerix.ui.views.CustomClockView
import com.dormerix.utils.PreferenceHelper
import com.dormerix.utils.StaticData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the quizzes and their timer rest on. */
@RunWith(RobolectricTestRunner::class)
class QuizRulesTest {
    /**
     * These views are shared by every round, and each deal overwrites their contents.
     */
    private val context get() = App.context
    private val texts = List(4) { TextView(App.context) }
    private val clocks = List(4) { CustomClockView(App.context) }
    private val clock = CustomClockView(App.context)
    private val view = View(App.context)

    /** A quiz view model with its round dealt and answered through its own calls. */
    private inner class Quiz(val viewModel: BaseVM) {
        // The target time as hour to minute. Reading it before deal throws.
        lateinit var written: Pair<Int, Int>

        // Returns the minutes offered in the round, which the level test checks against the
        // level's step.
        fun deal(): List<Int> = when (viewModel) {
            is Quiz1VM -> {
                // Quiz1 shows the target on the clock and offers four texts of the form "h : mm",
                // whose minute follows " : ".
                viewModel.setOptions(context, texts[0], texts[1], texts[2], texts[3], clock, view)
                written = clock.hour to clock.minute
                texts.map { it.text.split(" : ")[1].toInt() }
            }
            is Quiz2VM -> {
                // Quiz2 writes the target in the first text and offers four clocks.
                viewModel.setOptions(context, clocks[0], clocks[1], clocks[2], clocks[3], texts[0], texts[1], view)
                written = texts[0].text.split(" : ").map(String::toInt).let { it[0] to it[1] }
                clocks.map { it.minute }
            }
            else -> {
                (viewModel as Quiz3VM).setOptions(context, clock, texts[0], view)
                // Quiz3 writes the target in the text and lets the player set the clock, so only
                // the target minute is returned.
                written = texts[0].text.split(" : ").map(String::toInt).let { it[0] to it[1] }
                listOf(written.second)
            }
        }

        /** The right answer, or a wrong one when [right] is false (null when every option is right). */
        fun answer(right: Boolean): Unit? = when (viewModel) {
            is Quiz1VM -> texts.indexOfFirst { (it.text == time(written.first, written.second)) == right }
                .takeIf { it >= 0 }?.let { viewModel.checkCorrectOption(context, it, texts[it]) }
            is Quiz2VM -> clocks.indexOfFirst { (it.hour to it.minute == written) == right }
                .takeIf { it >= 0 }?.let { viewModel.checkCorrectOption(context, it, clocks[it]) }
            else -> (viewModel as Quiz3VM).checkCorrectOption(context, written.first, written.second + if (right) 0 else 1, view)
        }

        // Each getter is looked up by name on the runtime class, so one wrapper serves all three
        // view models.
        val isCorrect get() = (viewModel.javaClass.getMethod("isCorrectAnswer").invoke(viewModel) as androidx.lifecycle.LiveData<*>).value
        val isFinished get() = (viewModel.javaClass.getMethod("isFinished").invoke(viewModel) as androidx.lifecycle.LiveData<*>).value
        var level: String
            get() = viewModel.javaClass.getMethod("getLevelType").invoke(viewModel) as String
            set(value) { viewModel.javaClass.getMethod("setLevelType", String::class.java).invoke(viewModel, value) }
        val totalAnswer get() = viewModel.javaClass.getMethod("getTotalAnswer").invoke(viewModel) as Int
        // Tests call onFinish on this timer directly to run a round out without waiting.
        val timer get() = viewModel.javaClass.getMethod("getCountDownTimer").invoke(viewModel) as android.os.CountDownTimer
    }

    /**
     * Fresh view models each time, with their timers created through setTimer.
     */
    private fun quizzes() = listOf(Quiz(Quiz1VM()), Quiz(Quiz2VM()), Quiz(Quiz3VM())).onEach {
        it.viewModel.javaClass.getMethod("setTimer", android.content.Context::class.java).invoke(it.viewModel, context)
    }

    @Before
    fun setUp() = App.prepareHost()

    @Test
    fun eachLevelHasItsRoundsAndMinuteSteps() {
        // Normal, medium and hard levels have 5, 10 and 20 rounds, with minutes in multiples of
        // 10, 5 and 1.
        for ((level, rounds, step) in listOf(Triple(StaticData.LEVEL_NORMAL, 5, 10), Triple(StaticData.LEVEL_MEDIUM, 10, 5), Triple(StaticData.LEVEL_HARD, 20, 1))) {
            for (quiz in quizzes()) {
                quiz.level = level
                var played = 0
                // A null isFinished counts as not finished.
                while (quiz.isFinished != true) {
                    assertTrue(quiz.deal().all { it % step == 0 })
                    quiz.answer(right = true)
                    played++
                }
                assertEquals("$level ${quiz.viewModel}", rounds, played)
            }
        }
    }

    @Test
    fun aRightAnswerCountsAWrongOneKeepsTheRound() {
        for (quiz in quizzes()) {
            quiz.deal()
            // answer returns null when no option is wrong, and the wrong-answer checks are skipped
            // then.
            if (quiz.answer(right = false) != null) {
                assertEquals(false, quiz.isCorrect)
                assertEquals(0, quiz.totalAnswer)
                // App.sound reads SoundManager's player by reflection, and its source shows which
                // sound was played last.
                assertEquals(R.raw.sound_wrong, App.sound.resId())
            }
            quiz.answer(right = true)
            assertEquals(true, quiz.isCorrect)
            // A wrong answer neither counts nor uses up the round, so the right answer that
            // follows is the first one counted.
            assertEquals(1, quiz.totalAnswer)
        }
    }

    @Test
    fun quiz3TakesTheHourOnTheDialHoweverTheHandsWereTurned() {
        val quiz = quizzes()[2]
        quiz.deal()
        (quiz.viewModel as Quiz3VM).checkCorrectOption(context, quiz.written.first + 12, quiz.written.second, view)
        assertEquals(true, quiz.isCorrect)
    }

    @Test
    fun aRoundThatRunsOutIsUsedAndTheLastEndsTheQuiz() {
        for (quiz in quizzes()) {
            quiz.deal()
            quiz.timer.onFinish()
            // A round that times out is counted as used and marked wrong, and the finish sound
            // plays.
            assertEquals(1, quiz.totalAnswer)
            assertEquals(false, quiz.isCorrect)
            assertEquals(R.raw.sound_finish_start, App.sound.resId())
            // Two seconds of looper time later, isTimeOver reads true.
            App.pass(2000)
            assertEquals(true, (quiz.viewModel.javaClass.getMethod("isTimeOver").invoke(quiz.viewModel) as androidx.lifecycle.LiveData<*>).value)
            repeat(3) { quiz.timer.onFinish() }
            assertEquals(false, quiz.isFinished)
            quiz.timer.onFinish()
            // The fifth timed-out round, with five rounds used, ends the quiz.
            assertEquals(true, quiz.isFinished)
        }
    }

    @Test
    fun theToolbarTimerShowsItsCountRedAndBlinkingAtFiveSecondsAndBelow() {
        val activity = App.launch()
        val timer = activity.findViewById<TextView>(R.id.tvTimer)
        activity.visibleTimer(12)
        assertEquals(View.VISIBLE, timer.visibility)
        assertEquals("12", timer.text.toString())
        // Above five seconds the count shows with no animation.
        assertNull(timer.animation)
        activity.visibleTimer(5)
        assertEquals(activity.getColor(R.color.colorRed), timer.currentTextColor)
        // At five seconds the count turns red and starts to blink.
        assertNotNull(timer.animation)
        activity.visibleTimer(0)
        // At zero the timer is hidden.
        assertEquals(View.GONE, timer.visibility)
        PreferenceHelper.isShowTimer = false
        activity.visibleTimer(12)
        assertEquals(View.GONE, timer.visibility)
        // With the timer preference off, the timer stays hidden and no text is set.
        assertFalse(timer.text.isNotEmpty())
    }
}
