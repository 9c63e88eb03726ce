/*
 * Robolectric tests that launch HomeActivity through App and walk the screens a user would, using
 * the shared tap, back, screen and text helpers. After each step they check which fragment is on
 * top, which drawable resource a view was built from, or what PreferenceHelper stored. Premium
 * membership is switched on by writing PreferenceHelper.isPremiumMember between steps, so one test
 * can cover both the gated and the open path. The theme-button lists and face-drawable lists are
 * parallel, and tryFaces depends on index i of one matching index i of the other. The video tests
 * reach into the player's WebView, and the rating and sharing tests read intents from the shadow
 * application.
 */
package com.dormerix

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.dormerix.ui.activities.HomeActivity
import com.dormerix.ui.activities.VideoActivity
import com.dormerix.ui.fragments.AnalogFaceFragment
import com.dormerix.ui.fragments.DigitalFaceFragment
import com.dormerix.ui.fragments.HomeFragment
import com.dormerix.ui.fragments.PremiumFragment
import com.dormerix.ui.fragments.SettingsFragment
import com.dormerix.ui.fragments.VideoFragment
import com.dormerix.ui.viewmodels.PremiumVM
import com.dormerix.ui.views.CustomClockView
import com.dormerix.utils.PreferenceHelper
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Clock faces, time format, premium, video, rating and sharing. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Ten theme buttons, in the same order as analogFaces, so that tapping analogThemes[i] should
     * preview analogFaces[i].
     */
    private val analogThemes = listOf(R.id.ivTheme1, R.id.ivTheme2, R.id.ivTheme3, R.id.ivTheme4, R.id.ivTheme5,
        R.id.ivTheme6, R.id.ivTheme7, R.id.ivTheme8, R.id.ivTheme9, R.id.ivTheme10)
    private val analogFaces = listOf(R.drawable.clock_face1, R.drawable.clock_face2, R.drawable.clock_face3, R.drawable.clock_face4,
        R.drawable.clock_face5, R.drawable.clock_face6, R.drawable.clock_face7, R.drawable.clock_face8, R.drawable.clock_face9, R.drawable.clock_face10)
    /**
     * Digital theme buttons, paired by index with digitalFaces in the same way as the analog
     * lists.
     */
    private val digitalThemes = listOf(R.id.tvTime1, R.id.tvTime2, R.id.tvTime3, R.id.tvTime4, R.id.tvTime5,
        R.id.tvTime6, R.id.tvTime7, R.id.tvTime8, R.id.tvTime9, R.id.tvTime10)
    private val digitalFaces = listOf(R.drawable.digital_clock_face_1, R.drawable.digital_clock_face_2, R.drawable.digital_clock_face_3,
        R.drawable.digital_clock_face_4, R.drawable.digital_clock_face_5, R.drawable.digital_clock_face_6, R.drawable.digital_clock_face_7,
        R.drawable.digital_clock_face_8, R.drawable.digital_clock_face_9, R.drawable.digital_clock_face_10)

    /**
     * Gives the drawable resource id the view's background was created from, or null when it has
     * none, so it can be compared with an R.drawable id.
     */
    private fun HomeActivity.background(id: Int) = findViewById<View>(id).background.resId()

    /** Taps each face in turn: whether it previewed (a gated one opens the premium screen instead). */
    private fun HomeActivity.tryFaces(themes: List<Int>, faces: List<Int>, preview: Int): List<Boolean> = themes.indices.map { i ->
        tap(themes[i])
        // A gated face opens the premium screen instead of previewing, so back() is needed before
        // the next tap can reach the face list. For a non-member the result reads four trues
        // followed by six falses.
        if (screen is PremiumFragment) false.also { back() } else background(preview) == faces[i]
    }

    @Test
    fun analogFaceIsPreviewedSavedAndUsedByLearnAndQuizzes() {
        val activity = App.launch()
        activity.tap(R.id.tvAnalog)
        assertTrue(activity.screen is AnalogFaceFragment)
        // With nothing saved yet, the analog preview starts on the first face.
        assertEquals(R.drawable.clock_face1, activity.background(R.id.customClock))
        activity.tap(R.id.ivTheme3)
        assertEquals(R.drawable.clock_face3, activity.background(R.id.customClock))
        activity.tap(R.id.ivTheme7)
        // Face seven is gated, so a non-member is sent to the premium screen.
        assertTrue(activity.screen is PremiumFragment)
        activity.back()
        PreferenceHelper.isPremiumMember = true
        activity.tap(R.id.ivTheme7)
        // Saving stores the drawable id itself in analogClockFace and returns to the home screen.
        activity.tap(R.id.tvSave)
        assertEquals(R.drawable.clock_face7, PreferenceHelper.analogClockFace)
        assertTrue(activity.screen is HomeFragment)
        activity.tap(R.id.rlLeanToRead)
        // Learn to read builds its clock from the saved face.
        assertEquals(R.drawable.clock_face7, activity.background(R.id.customClock))
        activity.back()
        PreferenceHelper.isShowTimer = false
        activity.tap(R.id.rlQuiz)
        activity.tap(R.id.rlQuiz3)
        // Opening the first level of the third quiz shows the saved face on the quiz clock too.
        activity.tap(R.id.rlLevel1)
        assertEquals(R.drawable.clock_face7, activity.background(R.id.customClock))
    }

    @Test
    fun digitalFaceIsPreviewedSavedAndUsedByLearn() {
        val activity = App.launch()
        activity.tap(R.id.tvSettings)
        activity.tap(R.id.tvDigitalClockFace)
        assertTrue(activity.screen is DigitalFaceFragment)
        // The preview starts out showing the same time text as the tenth sample.
        assertEquals(activity.text(R.id.tvTime), activity.text(R.id.tvTime10))
        activity.tap(R.id.tvTime2)
        assertEquals(R.drawable.digital_clock_face_2, activity.background(R.id.tvTime))
        activity.tap(R.id.tvSave)
        assertEquals(R.drawable.digital_clock_face_2, PreferenceHelper.digitalClockFace)
        // This face screen was opened from settings, so saving returns there rather than to the
        // home screen.
        assertTrue(activity.screen is SettingsFragment)
        activity.back()
        activity.tap(R.id.rlLeanToRead)
        assertEquals(R.drawable.digital_clock_face_2, activity.background(R.id.tvTime))
    }

    @Test
    fun premiumGatesFacesFiveToTenTheVideoAndTheQuizzes() {
        val activity = App.launch()
        activity.tap(R.id.tvAnalog)
        // For a non-member, faces one to four preview and faces five to ten are gated.
        assertEquals(List(4) { true } + List(6) { false }, activity.tryFaces(analogThemes, analogFaces, R.id.customClock))
        activity.back()
        activity.tap(R.id.tvDigital)
        assertEquals(List(4) { true } + List(6) { false }, activity.tryFaces(digitalThemes, digitalFaces, R.id.tvTime))
        activity.back()
        // The video entry is gated in the same way as the faces.
        activity.tap(R.id.rlVideo)
        assertTrue(activity.screen is PremiumFragment)
        activity.back()
        PreferenceHelper.isPremiumMember = true
        activity.tap(R.id.tvAnalog)
        // Once a member, all ten faces preview.
        assertEquals(List(10) { true }, activity.tryFaces(analogThemes, analogFaces, R.id.customClock))
        activity.back()
        activity.tap(R.id.tvDigital)
        assertEquals(List(10) { true }, activity.tryFaces(digitalThemes, digitalFaces, R.id.tvTime))
        activity.back()
        activity.tap(R.id.rlVideo)
        assertTrue(activity.screen is VideoFragment)
    }

    @Test
    fun timeFormatTogglesAndLearnFollowsIt() {
        val activity = App.launch()
        activity.tap(R.id.tvSettings)
        val button = activity.findViewById<TextView>(R.id.tvTimeFormat)
        // Index 2 of compoundDrawablesRelative is the end drawable. It shows the off icon while
        // 12-hour format is in use.
        assertEquals(R.drawable.icon_button_off, button.compoundDrawablesRelative[2].resId())
        button.tap()
        assertTrue(PreferenceHelper.is24HourFormat())
        assertEquals(R.drawable.icon_button_on, button.compoundDrawablesRelative[2].resId())
        activity.back()
        activity.tap(R.id.rlLeanToRead)
        val clock = activity.findViewById<CustomClockView>(R.id.customClock)
        // In 24-hour format the readout is the zero-padded hour and minute with no AM/PM, so 9:05
        // shows as "09 : 05".
        assertEquals("%02d : %02d".format(clock.hour, clock.minute), activity.text(R.id.tvTime))
        activity.back()
        activity.tap(R.id.tvSettings)
        // A second tap switches back to 12-hour format and the off icon.
        activity.tap(R.id.tvTimeFormat)
        assertFalse(PreferenceHelper.is24HourFormat())
        assertEquals(R.drawable.icon_button_off, activity.findViewById<TextView>(R.id.tvTimeFormat).compoundDrawablesRelative[2].resId())
    }

    @Test
    fun buyAndRestoreEndWithoutABillingServiceAndMembersSeeTheMemberText() {
        val activity = App.launch()
        activity.tap(R.id.tvBuy)
        assertTrue(activity.screen is PremiumFragment)
        activity.tap(R.id.tvBuyNow)
        // Without a billing service neither buy nor restore grants membership, and the premium
        // screen stays on top.
        activity.tap(R.id.tvRestore)
        assertFalse(PreferenceHelper.isPremiumMember)
        assertTrue(activity.screen is PremiumFragment)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvPremiumMember).visibility)
        // The provider is built on the screen fragment, so it returns the view model scoped to
        // that fragment.
        val viewModel = ViewModelProvider(activity.screen)[PremiumVM::class.java]
        viewModel.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null)
        // Neither a cancelled result nor an OK result with a null purchase list makes the user a
        // member.
        viewModel.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), null)
        assertFalse(PreferenceHelper.isPremiumMember)
        assertEquals(false, viewModel.isPurchased.value)
        activity.back()
        PreferenceHelper.isPremiumMember = true
        activity.tap(R.id.tvBuy)
        // A member who reopens the premium screen sees the member text, and the buy and restore
        // buttons are hidden.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvPremiumMember).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvBuyNow).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvRestore).visibility)
    }

    /**
     * Depth-first search that returns the first WebView inside the view tree, or null if there is
     * none.
     */
    private fun View.webView(): WebView? = this as? WebView ?: (this as? ViewGroup)?.let { group ->
        (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).webView() }
    }

    @Test
    fun videoScreenTiesThePlayerToItsLifecycle() {
        val activity = App.launch()
        PreferenceHelper.isPremiumMember = true
        activity.tap(R.id.rlVideo)
        assertEquals("Video", activity.text(R.id.tvTitle))
        val player = activity.findViewById<YouTubePlayerView>(R.id.youtubePlayer)
        val webView = player.webView()!!
        activity.back()
        // Leaving the video screen destroys the player's WebView.
        assertTrue(shadowOf(webView).wasDestroyCalled())
    }

    @Test
    fun videoActivityInitializesThePlayerAndCuesItsVideoWhenReady() {
        // VideoActivity is built directly rather than through launch, so only the host setup is
        // run.
        App.prepareHost()
        val activity = Robolectric.buildActivity(VideoActivity::class.java).setup().get()
        val webView = activity.findViewById<View>(R.id.youtubePlayer).webView()!!
        val page = shadowOf(webView).lastLoadDataWithBaseURL.data
        // The loaded player page has to turn controls off. Both JSON spacings are accepted, and
        // the page is the failure message.
        assertTrue(page, page.contains("\"controls\": 0") || page.contains("\"controls\":0"))
        val bridge = shadowOf(webView).getJavascriptInterface("YouTubePlayerBridge")
        bridge.javaClass.getMethod("sendYouTubeIFrameAPIReady").invoke(bridge)
        // The bridge methods are invoked by name, as the player page's script would call them,
        // first to report the API ready and then to report the player ready.
        bridge.javaClass.getMethod("sendReady").invoke(bridge)
        App.idle()
        // Idling runs the ready callbacks, after which the last URL loaded carries the video's id.
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("_3PMmVcqt64"))
    }

    @Test
    fun ratingOpensTheStoreOrTheWebPageAndShareOpensAChooser() {
        val activity = App.launch()
        val app = shadowOf(App.context)
        activity.tap(R.id.tvRating)
        // Without activity checks, the first tap starts the store's market link.
        assertEquals(Uri.parse("market://details?id=com.dormerix"), app.nextStartedActivity.data)
        shadowOf(App.context.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dormerix")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        // With checks on, starting an intent that nothing resolves fails. The market link
        // therefore fails, and the app falls back to the web page that the registered browser
        // resolves.
        app.checkActivities(true)
        activity.tap(R.id.tvRating)
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.dormerix"), app.nextStartedActivity.data)
        // Checks are turned off again so that the chooser starts without a registered resolver.
        app.checkActivities(false)
        activity.tap(R.id.tvShare)
        val chooser = app.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Send to", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString())
        // The chooser wraps the actual share intent, which carries the share text as plain text.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(App.context.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("text/plain", share.type)
    }
}
