/*
 * Covers the first launch and the choice of language. On a first launch the language screen opens
 * over home. Tapping a language saves its code, marks a language as chosen and finishes the
 * activity, so that it restarts in that language. The last test goes through all seven codes,
 * relaunching each time. It checks that only the button of the saved language has the blue
 * outline.
 */
package com.dormerix

import com.dormerix.ui.activities.HomeActivity
import com.dormerix.ui.fragments.HomeFragment
import com.dormerix.ui.fragments.LanguageFragment
import com.dormerix.utils.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start, and choosing a language. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Code each language button must save; every code is later checked against every button.
     */
    private val buttons = mapOf("en" to R.id.tvEnglish, "fi" to R.id.tvFinnish, "fr" to R.id.tvFrench,
        "de" to R.id.tvGerman, "zh" to R.id.tvChines, "hi" to R.id.tvIndian, "es" to R.id.tvSpanish)

    @Test
    fun firstStartShowsTheLanguageScreenOverHome() {
        val activity = App.launch(languageChosen = false)
        assertTrue(activity.screen is LanguageFragment)
        assertEquals("Language", activity.text(R.id.tvTitle))
        // Back from the language screen must land on home, so home lies beneath it.
        activity.back()
        assertTrue(activity.screen is HomeFragment)
    }

    @Test
    fun laterStartsShowHomeWithTheAppName() {
        val activity = App.launch()
        assertTrue(activity.screen is HomeFragment)
        assertEquals("DormeRix", activity.text(R.id.tvTitle))
    }

    @Test
    fun aChosenLanguageIsSavedAndTheAppRestartsInIt() {
        val first = App.launch(languageChosen = false)
        first.tap(R.id.tvFrench)
        assertEquals("fr", PreferenceHelper.getLanguageKey())
        assertTrue(PreferenceHelper.isLanguageSelected())
        assertTrue(first.isFinishing)
        // The new activity is built from the intent the finishing one started, so it starts as a
        // restart would and reads the saved language.
        val activity = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(first).nextStartedActivity).setup().get()
        assertTrue(activity.screen is HomeFragment)
        // French text on home, and later on the language title, shows that the saved locale took
        // effect.
        assertTrue(activity.window.decorView.visibleTexts().containsAll(listOf("Apprendre à lire l'heure", "Paramètres")))
        activity.tap(R.id.tvSettings)
        activity.tap(R.id.tvLanguage)
        assertTrue(activity.screen is LanguageFragment)
        assertEquals("Langue", activity.text(R.id.tvTitle))
    }

    @Test
    fun eachButtonSavesItsCodeAndIsOutlinedWhenTheScreenOpensAgain() {
        for ((code, button) in buttons) {
            App.launch(languageChosen = false).tap(button)
            assertEquals(code, PreferenceHelper.getLanguageKey())
            val activity = App.launch()
            activity.tap(R.id.tvSettings)
            activity.tap(R.id.tvLanguage)
            for ((other, otherButton) in buttons) {
                // A button counts as outlined when its background is the blue round border; of the
                // 49 pairs checked, only the seven where the codes match may be outlined.
                val outlined = activity.findViewById<android.view.View>(otherButton).background.resId() == R.drawable.shape_blue_round_border
                assertEquals("$code screen, $other button", code == other, outlined)
            }
        }
    }
}
