/*
 * Shows a menu of three quiz types and routes a tap by membership status. Premium members go to
 * the level screen with a QUIZ_TYPE argument that matches the row they tapped. Everyone else is
 * sent to the premium screen. This screen hides the timer button and sets the toolbar timer to 0,
 * since the quiz screens turn them on.
 */
package com.dormerix.ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.dormerix.R
import com.dormerix.base.BaseActivity
import com.dormerix.base.BaseFragment
import com.dormerix.ui.viewmodels.CommonVM
import com.dormerix.utils.PreferenceHelper
import com.dormerix.utils.SoundManager
import com.dormerix.utils.StaticData

class QuizTypeFragment : BaseFragment<CommonVM>(R.layout.fragment_quiz_type), View.OnClickListener {
    private lateinit var mActivity: BaseActivity
    override fun buildViewModel(): CommonVM {
        return ViewModelProvider(this)[CommonVM::class.java]
    }

    override fun initViews() {
        mActivity = requireActivity() as BaseActivity
        mActivity.setTitle(getString(R.string.title_quiz_type))
        mActivity.visibleBackButton(View.VISIBLE)
        // Passing null gives the hidden timer button no action.
        mActivity.visibleTimerButton(View.GONE, null)
        mActivity.visibleTimer(0)
        setBaseViewModel(viewModel, true)
        requireView().findViewById<RelativeLayout>(R.id.rlQuiz1).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlQuiz2).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlQuiz3).setOnClickListener(this)
        super.initViews()
    }

    override fun onClick(v: View?) {
        // The sound plays before the premium check, so every tap plays it, including taps that
        // lead to the premium screen.
        SoundManager.start(mActivity, R.raw.sound_button)

        // Membership is read on each click, so a purchase counts on the next tap without
        // rebuilding the screen.
        if (PreferenceHelper.isPremiumMember) {
            if (v == requireView().findViewById<RelativeLayout>(R.id.rlQuiz1)) {
                val bundle = Bundle()
                // All three rows use the same navigation action and differ only in the QUIZ_TYPE
                // value, so the level screen must read that argument to tell them apart.
                bundle.putString(StaticData.QUIZ_TYPE, StaticData.QUIZ_1)
                findNavController().navigate(R.id.action_quizTypeFragment_to_levelFragment, bundle)
            } else if (v == requireView().findViewById<RelativeLayout>(R.id.rlQuiz2)) {
                val bundle = Bundle()
                bundle.putString(StaticData.QUIZ_TYPE, StaticData.QUIZ_2)
                findNavController().navigate(R.id.action_quizTypeFragment_to_levelFragment, bundle)
            } else if (v == requireView().findViewById<RelativeLayout>(R.id.rlQuiz3)) {
                val bundle = Bundle()
                bundle.putString(StaticData.QUIZ_TYPE, StaticData.QUIZ_3)
                findNavController().navigate(R.id.action_quizTypeFragment_to_levelFragment, bundle)
            }
        }else {
            // Navigates straight to the destination id, without an action from this screen.
            findNavController().navigate(R.id.premiumFragment)
        }
    }

}
