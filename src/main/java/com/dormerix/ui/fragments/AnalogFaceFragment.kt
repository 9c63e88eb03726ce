/*
 * Lets the user pick an analog clock face from ten thumbnails, previewing each choice on the clock
 * view and storing it only when Save is tapped. selectedFace holds the pending choice and starts
 * from PreferenceHelper.analogClockFace. Thumbnail taps go through setFaceImage, which updates
 * both the preview background and selectedFace. Faces 1 to 4 are free, while faces 5 to 10 check
 * PreferenceHelper.isPremiumMember and otherwise open the premium screen without changing the
 * selection. initViews must run before any click, because it sets the lateinit activity reference
 * that onClick uses.
 */
package com.dormerix.ui.fragments

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.dormerix.R
import com.dormerix.base.BaseActivity
import com.dormerix.base.BaseFragment
import com.dormerix.ui.viewmodels.CommonVM
import com.dormerix.utils.PreferenceHelper
import com.dormerix.utils.SoundManager
import com.dormerix.ui.views.CustomClockView

class AnalogFaceFragment : BaseFragment<CommonVM>(R.layout.fragment_analog_face), View.OnClickListener {

    /**
     * Set in initViews; the cast throws if the host activity is not a BaseActivity.
     */
    private lateinit var mActivity: BaseActivity
    /**
     * Read once when the fragment is constructed, so a later preference change does not refresh
     * it.
     */
    private var selectedFace = PreferenceHelper.analogClockFace
    /**
     * Each view getter calls requireView().findViewById on every access, so it throws if used
     * while the fragment has no view.
     */
    private val customClock: CustomClockView get() = requireView().findViewById(R.id.customClock)
    private val ivTheme1: ImageView get() = requireView().findViewById(R.id.ivTheme1)
    private val ivTheme2: ImageView get() = requireView().findViewById(R.id.ivTheme2)
    private val ivTheme3: ImageView get() = requireView().findViewById(R.id.ivTheme3)
    private val ivTheme4: ImageView get() = requireView().findViewById(R.id.ivTheme4)
    private val ivTheme5: ImageView get() = requireView().findViewById(R.id.ivTheme5)
    private val ivTheme6: ImageView get() = requireView().findViewById(R.id.ivTheme6)
    private val ivTheme7: ImageView get() = requireView().findViewById(R.id.ivTheme7)
    private val ivTheme8: ImageView get() = requireView().findViewById(R.id.ivTheme8)
    private val ivTheme9: ImageView get() = requireView().findViewById(R.id.ivTheme9)
    private val ivTheme10: ImageView get() = requireView().findViewById(R.id.ivTheme10)
    private val tvSave: TextView get() = requireView().findViewById(R.id.tvSave)

    override fun buildViewModel(): CommonVM {
        return ViewModelProvider(this).get(CommonVM::class.java)
    }

    override fun initViews() {
        mActivity = activity as BaseActivity
        mActivity.setTitle(getString(R.string.title_analog_clock_face))
        mActivity.visibleBackButton(View.VISIBLE)

        // hide timer
        mActivity.visibleTimer(0)
        // hide timer button
        mActivity.visibleTimerButton(View.GONE ,null)
        setBaseViewModel(viewModel, true)

        //set default view
        customClock.setBackgroundResource(PreferenceHelper.analogClockFace)

        // on click
        ivTheme1.setOnClickListener(this)
        ivTheme2.setOnClickListener(this)
        ivTheme3.setOnClickListener(this)
        ivTheme4.setOnClickListener(this)
        ivTheme5.setOnClickListener(this)
        ivTheme6.setOnClickListener(this)
        ivTheme7.setOnClickListener(this)
        ivTheme8.setOnClickListener(this)
        ivTheme9.setOnClickListener(this)
        ivTheme10.setOnClickListener(this)
        // The fragment itself is the listener for all eleven views, and onClick tells them apart
        // by comparing the clicked view with each getter's result.
        tvSave.setOnClickListener(this)

        // Base setup runs last, after the toolbar and listeners are configured.
        super.initViews()
    }

    override fun onClick(v: View?) {
        // The button sound plays on every tap, including taps that lead to the premium screen.
        SoundManager.start(mActivity, R.raw.sound_button)
        when(v){

            ivTheme1 -> {
                setFaceImage(R.drawable.clock_face1)
            }
            ivTheme2 -> {
                    setFaceImage(R.drawable.clock_face2)
            }
            ivTheme3 -> {
                    setFaceImage(R.drawable.clock_face3)
            }
            ivTheme4 -> {
                    setFaceImage(R.drawable.clock_face4)
            }
            ivTheme5 -> {
                // Example: a non-premium user taps theme 2 and then theme 5. The preview shows
                // face 2, the tap on 5 opens the premium screen, and Save would still store face
                // 2.
                if (PreferenceHelper.isPremiumMember){
                    setFaceImage(R.drawable.clock_face5)
                }else{
                    findNavController().navigate(R.id.premiumFragment)
                }
            }
            ivTheme6 -> {
                if (PreferenceHelper.isPremiumMember){
                    setFaceImage(R.drawable.clock_face6)
                }else{
                    findNavController().navigate(R.id.premiumFragment)
                }
            }
            ivTheme7 -> {
                if (PreferenceHelper.isPremiumMember){
                    setFaceImage(R.drawable.clock_face7)
                }else{
                    findNavController().navigate(R.id.premiumFragment)
                }
            }
            ivTheme8 -> {
                if (PreferenceHelper.isPremiumMember){
                    setFaceImage(R.drawable.clock_face8)
                }else{
                    findNavController().navigate(R.id.premiumFragment)
                }
            }
            ivTheme9 -> {
                if (PreferenceHelper.isPremiumMember){
                    setFaceImage(R.drawable.clock_face9)
                }else{
                    findNavController().navigate(R.id.premiumFragment)
                }
            }
            ivTheme10 -> {
                if (PreferenceHelper.isPremiumMember){
                    setFaceImage(R.drawable.clock_face10)
                }else{
                    findNavController().navigate(R.id.premiumFragment)
                }
            }
            else -> {
                // save selected face
                PreferenceHelper.analogClockFace = selectedFace
                // Reached by tvSave and by any other or null view. The pending choice has just
                // been stored, so a Save with no thumbnail tapped keeps the loaded face, and then
                // the screen closes.
                mActivity.onBackPressed()
            }
        }
    }

    /**
     * Only the preview and the pending choice change here; nothing is persisted until the Save
     * branch runs.
     */
    private fun setFaceImage(face: Int){
        customClock.setBackgroundResource(face)
        selectedFace = face
    }
}
