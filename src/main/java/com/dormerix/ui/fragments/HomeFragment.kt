/*
 * Home screen that routes taps to the other screens and to two outside actions. initViews sets up
 * the title bar through the host activity and registers this fragment as click listener on nine
 * views. onClick plays a button sound, identifies the view by reference, and then either navigates
 * with the navigation controller or calls showRattingView or shareApp. The video entry is gated,
 * so non-premium users are sent to the premium screen instead.
 */
package com.dormerix.ui.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.dormerix.R
import com.dormerix.base.BaseActivity
import com.dormerix.base.BaseFragment
import com.dormerix.ui.activities.HomeActivity
import com.dormerix.ui.viewmodels.CommonVM
import com.dormerix.utils.PreferenceHelper
import com.dormerix.utils.SoundManager

class HomeFragment : BaseFragment<CommonVM>(R.layout.fragment_home), View.OnClickListener {

    /**
     * Assigned in initViews and used by onClick for the sound and by the store link for the
     * package name.
     */
    private lateinit var mActivity: BaseActivity

    override fun buildViewModel() = ViewModelProvider(this).get(CommonVM::class.java)

    override fun initViews() {
        // The cast requires a HomeActivity host and throws otherwise, though the field keeps only
        // the BaseActivity type.
        mActivity = activity as HomeActivity
        mActivity.setTitle(getString(R.string.app_name))
        mActivity.visibleBackButton(View.GONE)
        mActivity.visibleTimerButton(View.GONE, null)
        mActivity.visibleTimer(0)

        setBaseViewModel(viewModel, true)

        requireView().findViewById<RelativeLayout>(R.id.rlLeanToRead).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlQuiz).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlVideo).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvAnalog).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvDigital).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvRating).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvShare).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvBuy).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSettings).setOnClickListener(this)

        super.initViews()
    }

    override fun onClick(v: View) {
        SoundManager.start(mActivity, R.raw.sound_button)

        // This when has no else, so a view that matches no branch only plays the sound.
        when {
            v === requireView().findViewById<RelativeLayout>(R.id.rlLeanToRead) -> {
                findNavController().navigate(R.id.action_homeFragment_to_learnFragment)
            }
            v === requireView().findViewById<RelativeLayout>(R.id.rlQuiz) -> {
                findNavController().navigate(R.id.action_homeFragment_to_quizTypeFragment)
            }
            v === requireView().findViewById<RelativeLayout>(R.id.rlVideo) -> {
                // Premium status is read on each tap rather than cached in the fragment.
                if (!PreferenceHelper.isPremiumMember) {
                    // Go PremiumFragment screen
                    findNavController().navigate(R.id.premiumFragment)
                } else {
                    findNavController().navigate(R.id.action_homeFragment_to_videoFragment)
                }
            }
            v === requireView().findViewById<TextView>(R.id.tvAnalog) -> {
                findNavController().navigate(R.id.action_homeFragment_to_faceFragment)
            }
            v === requireView().findViewById<TextView>(R.id.tvDigital) -> {
                findNavController().navigate(R.id.action_homeFragment_to_digitalFaceFragment)
            }
            v === requireView().findViewById<TextView>(R.id.tvRating) -> {
                showRattingView()

            }
            v === requireView().findViewById<TextView>(R.id.tvShare) -> {
                shareApp()
            }
            v === requireView().findViewById<TextView>(R.id.tvBuy) -> {
                // Opens the premium screen by destination id rather than by a home action, the
                // same target as the gated video branch.
                findNavController().navigate(R.id.premiumFragment)
            }
            v === requireView().findViewById<TextView>(R.id.tvSettings) -> {
                findNavController().navigate(R.id.action_homeFragment_to_settingsFragment)
            }
        }
    }

    /**
     * Tries the store app's market URI first. If no activity can handle it, startActivity throws
     * ActivityNotFoundException and the web store page for the same package name is opened
     * instead.
     */
    private fun showRattingView() {
        try {
            startActivity(
                Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("market://details?id=" + mActivity.packageName)
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("http://play.google.com/store/apps/details?id=" + mActivity.packageName)
                )
            )
        }

    }

    /**
     * Builds an ACTION_SEND intent carrying the share text as plain-text EXTRA_TEXT and wraps it
     * in a chooser titled lbl_send_to, so the user picks the receiving app on every share.
     */
    private fun shareApp() {
        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        sharingIntent.type = "text/plain"
        val shareBody = getString(R.string.share_text)
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.lbl_send_to)))
    }
}
