/*
 * Drives each quiz from start to finish under Robolectric. Every test opens a quiz through the
 * home, quiz type and level screens, then plays each round. It reads the question shown, taps one
 * wrong answer first when one exists, then taps the right one. open sets the premium and timer
 * preferences before the first tap. playToTheEnd steps through the win dialogs until the thank-you
 * message appears and counts the rounds. The timer test moves the simulated clock with App.pass to
 * follow the countdown and then switches the timer off.
 */
package com.dormerix

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.dormerix.ui.activities.HomeActivity
import com.dormerix.ui.fragments.LevelFragment
import com.dormerix.ui.fragments.PremiumFragment
import com.dormerix.ui.fragments.Quiz1Fragment
import com.dormerix.ui.fragments.Quiz2Fragment
import com.dormerix.ui.fragments.Quiz3Fragment
import com.dormerix.ui.fragments.QuizTypeFragment
import com.dormerix.ui.viewmodels.Quiz1VM
import com.dormerix.ui.views.CustomClockView
import com.dormerix.utils.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Quiz types, levels, the three quizzes and the timer. */
@RunWith(RobolectricTestRunner::class)
class QuizTest {
    /**
     * Option views of Read the clock, searched in this order, so the first option that differs
     * from the right text is the one tapped as wrong.
     */
    private val options = listOf(R.id.tvOption1, R.id.tvOption2, R.id.tvOption3, R.id.tvOption4)
    /**
     * The four clock views of Find the clock; each round taps the first one whose time matches the
     * written time.
     */
    private val clocks = listOf(R.id.customClock1, R.id.customClock2, R.id.customClock3, R.id.customClock4)

    /** Home > quiz > a quiz type > a level, as a premium member; the timer is off unless asked for. */
    private fun open(quiz: Int, level: Int, timer: Boolean = false): HomeActivity {
        // Both preferences are set after launch but before the first tap, so the quiz type screen
        // and the quiz screen see them when they open.
        val activity = App.launch()
        PreferenceHelper.isPremiumMember = true
        PreferenceHelper.isShowTimer = timer
        activity.tap(R.id.rlQuiz)
        // Each tap is checked against the screen it should reach, so a failure points at the step
        // that went wrong.
        assertTrue(activity.screen is QuizTypeFragment)
        activity.tap(quiz)
        assertTrue(activity.screen is LevelFragment)
        activity.tap(level)
        return activity
    }

    /** Plays rounds with [answer] until the thank-you dialog; returns how many there were. */
    private fun playToTheEnd(activity: HomeActivity, minuteStep: Int, answer: () -> Unit): Int {
        var rounds = 0
        while (true) {
            rounds++
            answer()
            // Every right answer must open a dialog and play the win sound; the !! fails the test
            // at once if no dialog appeared.
            val dialog = App.dialog!!
            assertEquals(R.raw.sound_win, App.sound.resId())
            // The thank-you message marks the last round: its button reads Finish and returns to
            // the level list, which ends the loop.
            if (dialog.text(R.id.tvMessage) == "Thank you!") {
                assertEquals("Finish", dialog.text(R.id.tvNext))
                dialog.findViewById<View>(R.id.tvNext).tap()
                assertTrue(activity.screen is LevelFragment)
                return rounds
            }
            // Any other dialog must say Well done, and tapping next must close it and play the
            // start sound for the next round.
            assertEquals("Well done!", dialog.text(R.id.tvMessage))
            dialog.findViewById<View>(R.id.tvNext).tap()
            assertNull(App.dialog)
            assertEquals(R.raw.sound_start, App.sound.resId())
        }
    }

    @Test
    fun withoutPremiumEveryQuizOpensThePremiumScreen() {
        // Premium is never set here, so each of the three quiz entries must open the premium
        // screen; back returns to the quiz type list for the next tap.
        val activity = App.launch()
        activity.tap(R.id.rlQuiz)
        for (quiz in listOf(R.id.rlQuiz1, R.id.rlQuiz2, R.id.rlQuiz3)) {
            activity.tap(quiz)
            assertTrue(activity.screen is PremiumFragment)
            activity.back()
        }
    }

    @Test
    fun quiz1ReadTheClock() {
        val activity = open(R.id.rlQuiz1, R.id.rlLevel1)
        assertTrue(activity.screen is Quiz1Fragment)
        assertEquals("Read the clock", activity.text(R.id.tvTitle))
        val clock = activity.findViewById<CustomClockView>(R.id.customClock)
        val rounds = playToTheEnd(activity, 10) {
            // Level 1 asks only whole tens of minutes, so 3:40 can appear but 3:45 cannot.
            assertEquals(0, clock.minute % 10)
            val right = time(clock.hour, clock.minute)
            // A wrong tap must play the wrong sound, open no dialog and leave the clock unchanged,
            // so the same right text still applies afterwards.
            options.firstOrNull { activity.text(it) != right }?.let { wrong ->
                activity.tap(wrong)
                assertEquals(R.raw.sound_wrong, App.sound.resId())
                assertNull(App.dialog)
                assertEquals(right, time(clock.hour, clock.minute))
            }
            activity.tap(options.first { activity.text(it) == right })
        }
        // Level 1 of Read the clock has five rounds, counting the one that ends in thank-you.
        assertEquals(5, rounds)
    }

    @Test
    fun quiz2FindTheClock() {
        val activity = open(R.id.rlQuiz2, R.id.rlLevel2)
        assertTrue(activity.screen is Quiz2Fragment)
        val rounds = playToTheEnd(activity, 5) {
            val written = activity.text(R.id.tvTime)
            // The written time is split on " : ", so "7 : 35" gives hour 7 and minute 35; any
            // other layout makes toInt throw.
            val (hour, minute) = written.split(" : ").map(String::toInt)
            assertEquals(0, minute % 5)
            // The spelled-out time must match with singular or plural words, so "1 hour 5 minutes"
            // and "7 hours 35 minutes" both pass.
            assertTrue(activity.text(R.id.tvFullTime).matches(Regex("$hour hours? $minute minutes?")))
            val views = clocks.map { activity.findViewById<CustomClockView>(it) }
            views.firstOrNull { time(it.hour, it.minute) != written }?.let { wrong ->
                wrong.tapClock()
                assertEquals(R.raw.sound_wrong, App.sound.resId())
                assertNull(App.dialog)
            }
            views.first { time(it.hour, it.minute) == written }.tapClock()
        }
        // Level 2 of Find the clock has ten rounds.
        assertEquals(10, rounds)
    }

    @Test
    fun quiz3SetTheClock() {
        val activity = open(R.id.rlQuiz3, R.id.rlLevel3)
        assertTrue(activity.screen is Quiz3Fragment)
        val clock = activity.findViewById<CustomClockView>(R.id.customClock)
        val rounds = playToTheEnd(activity, 1) {
            val (hour, minute) = activity.text(R.id.tvTime).split(" : ").map(String::toInt)
            // Hours are compared modulo 12, so "15 : 20" matches a dial at 3:20; verifying is
            // tried first only when the dial does not already match.
            if (clock.hour % 12 != hour % 12 || clock.minute != minute) {
                activity.tap(R.id.tvVerify)
                assertEquals(R.raw.sound_wrong, App.sound.resId())
                assertNull(App.dialog)
            }
            // setHands moves the dial to the asked time, so the next verify must win.
            clock.setHands(hour, minute)
            activity.tap(R.id.tvVerify)
        }
        // Level 3 of Set the clock has twenty rounds.
        assertEquals(20, rounds)
    }

    @Test
    fun timerCountsDownTurnsRedRunsOutAndIsSwitchedOff() {
        val activity = open(R.id.rlQuiz1, R.id.rlLevel1, timer = true)
        // The provider is keyed to the quiz fragment, so it returns the view model that screen
        // uses, and its answer count can be read.
        val viewModel = ViewModelProvider(activity.screen)[Quiz1VM::class.java]
        val timer = activity.findViewById<TextView>(R.id.tvTimer)
        val button = activity.findViewById<ImageView>(R.id.ivShowTimer)
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals(R.drawable.icon_show_timer, button.drawable.resId())
        // After two simulated seconds the countdown must show 26 to 30; one more second must lower
        // it by one and play the timer sound in the normal colour.
        App.pass(2000)
        val started = timer.text.toString().toInt()
        assertTrue(started in 26..30)
        App.pass(1000)
        assertEquals(started - 1, timer.text.toString().toInt())
        assertEquals(R.raw.sound_timer, App.sound.resId())
        assertEquals(ContextCompat.getColor(activity, R.color.colorBlackTransparent), timer.currentTextColor)
        // This brings the display to 5: with started 28, the value is 27 after the extra second,
        // and 22 more seconds leave 5, shown in red with an animation.
        App.pass(1000L * (started - 6))
        assertEquals("5", timer.text.toString())
        assertEquals(ContextCompat.getColor(activity, R.color.colorRed), timer.currentTextColor)
        assertNotNull(timer.animation)
        // Five more seconds run the timer out: the finish sound plays and the round counts as
        // answered; two seconds later the next round starts.
        App.pass(5000)
        assertEquals(R.raw.sound_finish_start, App.sound.resId())
        assertEquals(1, viewModel.totalAnswer)
        App.pass(2000)
        assertEquals(R.raw.sound_start, App.sound.resId())

        // Tapping the timer button clears isShowTimer, hides the countdown and shows the timer off
        // icon.
        button.tap()
        assertFalse(PreferenceHelper.isShowTimer)
        assertEquals(View.GONE, timer.visibility)
        assertEquals(R.drawable.icon_timer_off, button.drawable.resId())
        // The setting must hold in another level: the icon stays off and the countdown stays
        // hidden after five seconds.
        activity.back()
        activity.tap(R.id.rlLevel2)
        assertEquals(R.drawable.icon_timer_off, button.drawable.resId())
        App.pass(5000)
        assertEquals(View.GONE, timer.visibility)
    }
}
