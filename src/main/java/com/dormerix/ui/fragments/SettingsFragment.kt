/*
 * Shows the settings menu. The analog face, digital face and language rows each open their own
 * screen. The time format row instead flips the 24-hour preference in place and redraws its own
 * button. Like the quiz type menu, it hides the timer button and sets the timer to 0 when it
 * opens.
 */
package com.dormerix.ui.fragments

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.dormerix.R
import com.dormerix.base.BaseActivity
import com.dormerix.base.BaseFragment
import com.dormerix.extensions.setFormatButton
import com.dormerix.ui.viewmodels.CommonVM
import com.dormerix.utils.PreferenceHelper
import com.dormerix.utils.SoundManager

class SettingsFragment : BaseFragment<CommonVM>(R.layout.fragment_settings), View.OnClickListener {
    private lateinit var mActivity: BaseActivity
    override fun buildViewModel(): CommonVM {
        return ViewModelProvider(this)[CommonVM::class.java]
    }

    override fun initViews() {
        mActivity = requireActivity() as BaseActivity
        mActivity.setTitle(getString(R.string.lbl_settings))
        mActivity.visibleBackButton(View.VISIBLE)
        mActivity.visibleTimerButton(View.GONE, null)
        mActivity.visibleTimer(0)
        setBaseViewModel(viewModel, true)
        // The button starts in the state of the stored preference, so it matches what was saved
        // earlier.
        requireView().findViewById<TextView>(R.id.tvTimeFormat).setFormatButton(PreferenceHelper.is24HourFormat())

        requireView().findViewById<TextView>(R.id.tvAnalogClockFace).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvDigitalClockFace).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTimeFormat).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvLanguage).setOnClickListener(this)
        super.initViews()
    }

    override fun onClick(v: View?) {
        SoundManager.start(mActivity, R.raw.sound_button)

        // Views are compared by reference with the view found by id; a view that matches no row
        // only plays the click sound.
        if (v == requireView().findViewById<TextView>(R.id.tvAnalogClockFace)) {
            findNavController().navigate(R.id.action_settingsFragment_to_faceFragment)
        } else if (v == requireView().findViewById<TextView>(R.id.tvDigitalClockFace)) {
            findNavController().navigate(R.id.action_settingsFragment_to_digitalFaceFragment)
        } else if (v == requireView().findViewById<TextView>(R.id.tvLanguage)) {
            findNavController().navigate(R.id.action_settingsFragment_to_languageFragment)
        } else if (v == requireView().findViewById<TextView>(R.id.tvTimeFormat)) {
            // Toggles the stored value, so true becomes false and false becomes true. The button
            // is then redrawn from a fresh read, which keeps its label in line with what was
            // actually saved.
            PreferenceHelper.set24HourFormat(!PreferenceHelper.is24HourFormat())
            requireView().findViewById<TextView>(R.id.tvTimeFormat).setFormatButton(PreferenceHelper.is24HourFormat())
        }
    }

}
