/*
 * Lets the user pick one of three difficulty levels for a quiz type chosen on the previous screen.
 * The quiz type arrives as a fragment argument read in initViews. Each level tap plays a button
 * sound, then redirectQuizPage packs the level into a bundle and navigates to the quiz screen that
 * matches the stored type.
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
import com.dormerix.utils.SoundManager
import com.dormerix.utils.StaticData

class LevelFragment : BaseFragment<CommonVM>(R.layout.fragment_level), View.OnClickListener {

    override fun buildViewModel(): CommonVM {
        return ViewModelProvider(this).get(CommonVM::class.java)
    }

    private lateinit var mActivity: BaseActivity

    private var quizType: String = ""

    override fun initViews() {
        mActivity = activity as BaseActivity
        mActivity.setTitle(getString(R.string.title_level))
        mActivity.visibleBackButton(View.VISIBLE)
        mActivity.visibleTimerButton(View.GONE, null)
        mActivity.visibleTimer(0)
        setBaseViewModel(viewModel, true)

        // requireArguments throws if the fragment was opened without an argument bundle. A bundle
        // without this key yields an empty string, which redirectQuizPage sends to the third quiz.
        quizType = requireArguments().getString(StaticData.QUIZ_TYPE, "")

        requireView().findViewById<RelativeLayout>(R.id.rlLevel1).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlLevel2).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlLevel3).setOnClickListener(this)
        super.initViews()
    }

    override fun onClick(v: View) {
        // Runs for every click before the view is matched, so the sound plays even when no branch
        // applies.
        SoundManager.start(mActivity, R.raw.sound_button)
        when (v) {
            requireView().findViewById<RelativeLayout>(R.id.rlLevel1) -> {
                redirectQuizPage(StaticData.LEVEL_NORMAL)
            }
            requireView().findViewById<RelativeLayout>(R.id.rlLevel2) -> {
                redirectQuizPage(StaticData.LEVEL_MEDIUM)
            }
            requireView().findViewById<RelativeLayout>(R.id.rlLevel3) -> {
                redirectQuizPage(StaticData.LEVEL_HARD)
            }
        }
    }

    /**
     * The level is passed under LEVEL_TYPE for the quiz screen to read, and quizType picks the
     * navigation action. For example, QUIZ_2 with rlLevel3 opens quiz2 with LEVEL_HARD, and any
     * type other than QUIZ_1 or QUIZ_2 goes to quiz3.
     */
    private fun redirectQuizPage(level: String) {
        val bundle = Bundle()
        bundle.putString(StaticData.LEVEL_TYPE, level)
        when (quizType) {
            StaticData.QUIZ_1 -> {
                findNavController().navigate(
                    R.id.action_levelFragment_to_quiz1Fragment,
                    bundle
                )
            }
            StaticData.QUIZ_2 -> {
                findNavController().navigate(
                    R.id.action_levelFragment_to_quiz2Fragment,
                    bundle
                )
            }
            else -> {
                findNavController().navigate(
                    R.id.action_levelFragment_to_quiz3Fragment,
                    bundle
                )
            }
        }
    }
}
