/*
 * Shows a language picker. On start it sets up the host activity's toolbar for a page with a back
 * button and no timer. It routes taps on seven language labels to one click handler and outlines
 * the label for the language stored in PreferenceHelper. Each tap is turned into a language code
 * and passed to the activity's changeLanguage, so any switching or reloading happens in the
 * activity rather than here.
 */
package com.dormerix.ui.fragments

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dormerix.R
import com.dormerix.base.BaseActivity
import com.dormerix.base.BaseFragment
import com.dormerix.ui.viewmodels.CommonVM
import com.dormerix.utils.PreferenceHelper

/**
 * Keeps no state of its own beyond the activity reference; the CommonVM built below is only handed
 * to setBaseViewModel.
 */
class LanguageFragment :
    BaseFragment<CommonVM>(R.layout.fragment_language), View.OnClickListener {
    override fun buildViewModel(): CommonVM {
        return ViewModelProvider(this).get(CommonVM::class.java)
    }

    /**
     * Assigned at the start of initViews. The cast throws ClassCastException if the host is not a
     * BaseActivity. onClick relies on this being set, which holds because the listeners are
     * attached only after the assignment.
     */
    private lateinit var mActivity: BaseActivity

    override fun initViews() {
        mActivity = activity as BaseActivity
        mActivity.setTitle(getString(R.string.title_select_language))
        mActivity.visibleBackButton(View.VISIBLE)
        mActivity.visibleTimerButton(View.GONE, null)
        mActivity.visibleTimer(0)
        setBaseViewModel(viewModel, true)
        requireView().findViewById<TextView>(R.id.tvEnglish).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvFinnish).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvFrench).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvGerman).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvChines).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvIndian).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSpanish).setOnClickListener(this)
        // The stored key is compared against the same codes that onClick sends, so a chosen
        // language shows as selected the next time this screen is built. A null or unknown key
        // leaves every label unhighlighted.
        setSelectedButton(PreferenceHelper.getLanguageKey())
        super.initViews()
    }

    override fun onClick(v: View) {
        // Each branch looks its label up again and compares it with the clicked view, so only that
        // exact label instance matches. For example, tapping tvFinnish reaches the second branch
        // and sends "fi".
        when (v) {

            requireView().findViewById<TextView>(R.id.tvEnglish) -> {
                mActivity.changeLanguage("en")
            }

            requireView().findViewById<TextView>(R.id.tvFinnish) -> {
                mActivity.changeLanguage("fi")
            }

            requireView().findViewById<TextView>(R.id.tvFrench) -> {
                mActivity.changeLanguage("fr")
            }

            requireView().findViewById<TextView>(R.id.tvGerman) -> {
                mActivity.changeLanguage("de")
            }

            requireView().findViewById<TextView>(R.id.tvChines) -> {
                mActivity.changeLanguage("zh")
            }

            requireView().findViewById<TextView>(R.id.tvIndian) -> {
                mActivity.changeLanguage("hi")
            }

            requireView().findViewById<TextView>(R.id.tvSpanish) -> {
                mActivity.changeLanguage("es")
            }
        }
    }

    /**
     * Gives only the matching label the blue rounded border and does not reset the others, so it
     * depends on the labels starting from the layout's default backgrounds.
     */
    private fun setSelectedButton(selectedLanguage: String?) {
        when (selectedLanguage) {
            "en" -> {
                requireView().findViewById<TextView>(R.id.tvEnglish)
                    .setBackgroundResource(R.drawable.shape_blue_round_border)
            }

            "fi" -> {
                requireView().findViewById<TextView>(R.id.tvFinnish)
                    .setBackgroundResource(R.drawable.shape_blue_round_border)
            }

            "fr" -> {
                requireView().findViewById<TextView>(R.id.tvFrench)
                    .setBackgroundResource(R.drawable.shape_blue_round_border)
            }

            "de" -> {
                requireView().findViewById<TextView>(R.id.tvGerman)
                    .setBackgroundResource(R.drawable.shape_blue_round_border)
            }

            "zh" -> {
                requireView().findViewById<TextView>(R.id.tvChines)
                    .setBackgroundResource(R.drawable.shape_blue_round_border)
            }

            "hi" -> {
                requireView().findViewById<TextView>(R.id.tvIndian)
                    .setBackgroundResource(R.drawable.shape_blue_round_border)
            }

            "es" -> {
                requireView().findViewById<TextView>(R.id.tvSpanish)
                    .setBackgroundResource(R.drawable.shape_blue_round_border)
            }
        }
    }
}
