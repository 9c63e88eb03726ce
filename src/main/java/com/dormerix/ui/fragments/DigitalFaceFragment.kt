/*
 * Lets the user pick a background face for the digital clock preview and save it. initViews reads
 * the current time once and writes the same string into the preview and ten sample TextViews. It
 * also registers this fragment as the click listener for the samples and the save button. onClick
 * plays a button sound, then maps the clicked view to a face drawable; faces 5 to 10 reach setFace
 * only for premium members and otherwise open the premium screen. setFace changes only the preview
 * and the in-memory selectedFace, and the save branch writes that value to PreferenceHelper and
 * leaves the screen.
 */
package com.dormerix.ui.fragments

import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.dormerix.R
import com.dormerix.base.BaseActivity
import com.dormerix.base.BaseFragment
import com.dormerix.ui.viewmodels.CommonVM
import com.dormerix.utils.PreferenceHelper
import com.dormerix.utils.SoundManager
import com.dormerix.utils.StaticData
import java.util.Calendar

class DigitalFaceFragment : BaseFragment<CommonVM>(R.layout.fragment_digital_face), View.OnClickListener {

    /**
     * Set in initViews; onClick uses it for the sound and the back navigation, so clicks assume
     * initViews has already run.
     */
    private lateinit var mActivity: BaseActivity

    /**
     * Drawable resource id of the face being previewed. It starts as the stored face, read when
     * the fragment object is created, and changes only through setFace until saved.
     */
    private var selectedFace = PreferenceHelper.digitalClockFace

    override fun buildViewModel() = ViewModelProvider(this).get(CommonVM::class.java)

    override fun initViews() {
        // The cast throws if the host activity is not a BaseActivity.
        mActivity = activity as BaseActivity
        mActivity.setTitle(getString(R.string.title_digital_clock_face))
        mActivity.visibleBackButton(View.VISIBLE)
        mActivity.visibleTimerButton(View.GONE, null)
        mActivity.visibleTimer(0)

        setBaseViewModel(viewModel, true)

        // Shows the stored face on the preview before any choice is made.
        requireView().findViewById<TextView>(R.id.tvTime).setBackgroundResource(selectedFace)

        // Calendar.HOUR is the 12-hour field (0 to 11), so at 13:05 hours is 1 and minute is 5,
        // and both noon and midnight give 0. The string is built once and does not update while
        // the screen stays open.
        val timeText = Calendar.getInstance().run {
            val hours = this.get(Calendar.HOUR)
            val minute = this.get(Calendar.MINUTE)
            "${StaticData.getTimeFormat(hours)} : ${StaticData.getTimeFormat(minute)}"
        }

        // The preview and all ten samples show the same time, so they differ only by background.
        requireView().findViewById<TextView>(R.id.tvTime).text = timeText
        requireView().findViewById<TextView>(R.id.tvTime1).text = timeText
        requireView().findViewById<TextView>(R.id.tvTime2).text = timeText
        requireView().findViewById<TextView>(R.id.tvTime3).text = timeText
        requireView().findViewById<TextView>(R.id.tvTime4).text = timeText
        requireView().findViewById<TextView>(R.id.tvTime5).text = timeText
        requireView().findViewById<TextView>(R.id.tvTime6).text = timeText
        requireView().findViewById<TextView>(R.id.tvTime7).text = timeText
        requireView().findViewById<TextView>(R.id.tvTime8).text = timeText
        requireView().findViewById<TextView>(R.id.tvTime9).text = timeText
        requireView().findViewById<TextView>(R.id.tvTime10).text = timeText

        // All samples and the save button share this fragment as listener, and onClick tells them
        // apart by identity.
        requireView().findViewById<TextView>(R.id.tvTime1).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTime2).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTime3).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTime4).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTime5).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTime6).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTime7).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTime8).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTime9).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTime10).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSave).setOnClickListener(this)

        super.initViews()
    }

    override fun onClick(v: View) {
        SoundManager.start(mActivity, R.raw.sound_button)

        // Views are matched by reference against fresh findViewById lookups, so each branch relies
        // on its id resolving to the same instance that received the listener.
        when {
            v === requireView().findViewById<TextView>(R.id.tvTime1) -> {
                setFace(R.drawable.digital_clock_face_1)
            }
            v === requireView().findViewById<TextView>(R.id.tvTime2) -> {
                setFace(R.drawable.digital_clock_face_2)
            }
            v === requireView().findViewById<TextView>(R.id.tvTime3) -> {
                setFace(R.drawable.digital_clock_face_3)
            }
            v === requireView().findViewById<TextView>(R.id.tvTime4) -> {
                setFace(R.drawable.digital_clock_face_4)
            }
            v === requireView().findViewById<TextView>(R.id.tvTime5) -> {
                // Premium status is checked at click time, and faces 1 to 4 need no check. A
                // non-member is sent to the premium screen and selectedFace stays unchanged.
                if (PreferenceHelper.isPremiumMember) {
                    setFace(R.drawable.digital_clock_face_5)
                } else {
                    findNavController().navigate(R.id.premiumFragment)
                }
            }
            v === requireView().findViewById<TextView>(R.id.tvTime6) -> {
                if (PreferenceHelper.isPremiumMember) {
                    setFace(R.drawable.digital_clock_face_6)
                } else {
                    findNavController().navigate(R.id.premiumFragment)
                }
            }
            v === requireView().findViewById<TextView>(R.id.tvTime7) -> {
                if (PreferenceHelper.isPremiumMember) {
                    setFace(R.drawable.digital_clock_face_7)
                } else {
                    findNavController().navigate(R.id.premiumFragment)
                }
            }
            v === requireView().findViewById<TextView>(R.id.tvTime8) -> {
                if (PreferenceHelper.isPremiumMember) {
                    setFace(R.drawable.digital_clock_face_8)
                } else {
                    findNavController().navigate(R.id.premiumFragment)
                }
            }
            v === requireView().findViewById<TextView>(R.id.tvTime9) -> {
                if (PreferenceHelper.isPremiumMember) {
                    setFace(R.drawable.digital_clock_face_9)
                } else {
                    findNavController().navigate(R.id.premiumFragment)
                }
            }
            v === requireView().findViewById<TextView>(R.id.tvTime10) -> {
                if (PreferenceHelper.isPremiumMember) {
                    setFace(R.drawable.digital_clock_face_10)
                } else {
                    findNavController().navigate(R.id.premiumFragment)
                }
            }
            else -> {
                // Save button: store the chosen face and go back
                PreferenceHelper.digitalClockFace = selectedFace
                // Only this branch writes the preference, so leaving by back without tapping save
                // drops the choice. Any clicked view not matched above also ends up here.
                mActivity.onBackPressed()
            }
        }
    }

    /**
     * Updates the preview background and remembers the id for the save branch; nothing is
     * persisted here.
     */
    private fun setFace(@DrawableRes drawable: Int) {
        requireView().findViewById<TextView>(R.id.tvTime).setBackgroundResource(drawable)
        selectedFace = drawable
    }
}
