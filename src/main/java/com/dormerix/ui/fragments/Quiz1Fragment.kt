/*
 * Runs a four-choice clock quiz screen. The fragment hands the clock view, the four option
 * TextViews and the container to Quiz1VM, which fills them through setOptions and judges taps
 * through checkCorrectOption. LiveData from the view model comes back here: a correct answer or a
 * finished quiz opens the win/loss dialog, timer ticks update the activity's timer display, and
 * time-over loads a fresh round. mActivity is lateinit and only assigned in initViews, so
 * observers and clicks assume initViews has already run.
 */
package com.dormerix.ui.fragments

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dormerix.R
import com.dormerix.base.BaseActivity
import com.dormerix.base.BaseFragment
import com.dormerix.ui.viewmodels.Quiz1VM
import com.dormerix.ui.views.CustomDialog
import com.dormerix.utils.PreferenceHelper
import com.dormerix.utils.SoundManager
import com.dormerix.utils.StaticData
import com.dormerix.ui.views.CustomClockView

class Quiz1Fragment : BaseFragment<Quiz1VM>(R.layout.fragment_quiz1), View.OnClickListener {
    private lateinit var mActivity: BaseActivity
    /**
     * Each getter looks the view up again on every access through requireView, so touching these
     * while the fragment has no view throws IllegalStateException.
     */
    private val customClock: CustomClockView get() = requireView().findViewById(R.id.customClock)
    private val tvOption1: TextView get() = requireView().findViewById(R.id.tvOption1)
    private val tvOption2: TextView get() = requireView().findViewById(R.id.tvOption2)
    private val tvOption3: TextView get() = requireView().findViewById(R.id.tvOption3)
    private val tvOption4: TextView get() = requireView().findViewById(R.id.tvOption4)
    private val llMain: LinearLayout get() = requireView().findViewById(R.id.llMain)

    /* * * * * ViewModel Builders * * * * */

    /**
     * To Initialize ViewModelProvider
     *
     * @return Quiz1VM scoped to this fragment
     */
    override fun buildViewModel(): Quiz1VM = ViewModelProvider(this).get(Quiz1VM::class.java)

    /* * * * * * Initialization * * * * * */

    override fun initViews() {

        // Throws ClassCastException if the host activity is not a BaseActivity.
        mActivity = activity as BaseActivity
        mActivity.setTitle(getString(R.string.lbl_quiz1))
        mActivity.visibleBackButton(View.VISIBLE)

        /*binding view with view-model*/
        setBaseViewModel(viewModel, true)

        viewModel.setTimer(mActivity)
        // A missing LEVEL_TYPE entry falls back to an empty string, but requireArguments throws if
        // the fragment was created with no arguments bundle at all.
        viewModel.levelType = requireArguments().getString(StaticData.LEVEL_TYPE, "")

        customClock.setBackgroundResource(PreferenceHelper.analogClockFace)
        tvOption1.setOnClickListener(this)
        tvOption2.setOnClickListener(this)
        tvOption3.setOnClickListener(this)
        tvOption4.setOnClickListener(this)

        // Sets up the first round. The same call with the same seven arguments is repeated on
        // time-over and on the dialog's Next button, so every round reuses these views.
        viewModel.setOptions(
            mActivity,
            tvOption1,
            tvOption2,
            tvOption3,
            tvOption4,
            customClock,
            llMain
        )

        super.initViews()
    }

    override fun initLiveDataObservers() {
        with(viewModel) {
            isCorrectAnswer.observe(this@Quiz1Fragment, { isCorrect ->
                if (isCorrect) {
                    // A correct answer opens the dialog in continue mode, where Next loads another
                    // round.
                    showWinLossDialog(false)
                }
            })

            isFinished.observe(this@Quiz1Fragment, { isFinished ->
                if (isFinished) {
                    // The finished state switches the dialog to its thank-you and finish texts,
                    // where the button leaves the screen.
                    showWinLossDialog(true)
                }
            })

            timer.observe(this@Quiz1Fragment, {
                mActivity.visibleTimer(it.toInt())
            })

            isTimeOver.observe(this@Quiz1Fragment, { isTimeOver ->
                if (isTimeOver) {
                    viewModel.setOptions(
                        mActivity,
                        tvOption1,
                        tvOption2,
                        tvOption3,
                        tvOption4,
                        customClock,
                        llMain
                    )
                }
            })
        }

        // Tapping the activity's timer button passes the view model's countDownTimer to the
        // activity.
        mActivity.visibleTimerButton(View.VISIBLE, {
            mActivity.setTimer(viewModel.countDownTimer)
        })

        super.initLiveDataObservers()
    }

    override fun onClick(v: View?) {
        // Views are matched by identity. The index passed is the option's position, 0 for
        // tvOption1 through 3 for tvOption4.
        when {
            v === tvOption1 -> {
                viewModel.checkCorrectOption(mActivity, 0, tvOption1)
            }
            v === tvOption2 -> {
                viewModel.checkCorrectOption(mActivity, 1, tvOption2)
            }
            v === tvOption3 -> {
                viewModel.checkCorrectOption(mActivity, 2, tvOption3)
            }
            v === tvOption4 -> {
                viewModel.checkCorrectOption(mActivity, 3, tvOption4)
            }
        }
    }

    /**
     * Win Loss Dialog
     */
    private fun showWinLossDialog(isFinish: Boolean) {
        // The win sound plays for both the correct-answer and the finished cases.
        SoundManager.start(mActivity, R.raw.sound_win)

        val customDialog = CustomDialog(activity, false)
        customDialog.setContentView(R.layout.dialog_win_loss)

        /*initialization*/
        val tvMessage = customDialog.findViewById(R.id.tvMessage) as TextView
        val tvNext = customDialog.findViewById(R.id.tvNext) as TextView
        if (isFinish) {
            tvMessage.text = getString(R.string.lbl_thank_you)
            tvNext.text = getString(R.string.lbl_finish)
        }

        /*OnClick*/
        tvNext.setOnClickListener {
            // On finish the screen is left through onBackPressed. Otherwise the next round is
            // loaded. The dialog is dismissed in both cases.
            if (isFinish)
                mActivity.onBackPressed()
            else {
                viewModel.setOptions(
                    mActivity,
                    tvOption1,
                    tvOption2,
                    tvOption3,
                    tvOption4,
                    customClock,
                    llMain
                )
            }
            customDialog.dismiss()
        }

        customDialog.showDialog()
    }

    /* * * * * * Other Methods * * * * * */

    /**
     * onDestroy
     */
    override fun onDestroy() {
        super.onDestroy()
        // Stops the view model's countdown so it does not keep ticking once the fragment is
        // destroyed.
        viewModel.stopTimer()
    }

}
