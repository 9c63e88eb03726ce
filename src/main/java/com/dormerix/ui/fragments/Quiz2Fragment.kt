/*
 * Runs a quiz screen where four analog clock views are the answer options and a digital time text
 * shows the target. The fragment sets up views and clock-face backgrounds, then passes every tap
 * and the views themselves to Quiz2VM, which loads options, checks answers and runs a countdown.
 * It watches the view model's LiveData to show a result dialog, update the activity's timer
 * display, or load a new round when time runs out. The observers, click handlers and dialog all
 * use mActivity, which is assigned only in initViews.
 */
package com.dormerix.ui.fragments

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dormerix.R
import com.dormerix.base.BaseActivity
import com.dormerix.base.BaseFragment
import com.dormerix.ui.viewmodels.Quiz2VM
import com.dormerix.ui.views.CustomClockView
import com.dormerix.ui.views.CustomDialog
import com.dormerix.utils.PreferenceHelper
import com.dormerix.utils.SoundManager
import com.dormerix.utils.StaticData

class Quiz2Fragment : BaseFragment<Quiz2VM>(R.layout.fragment_quiz2) {
    private lateinit var mActivity: BaseActivity
    /**
     * Each getter looks the view up again on every access through requireView, so using one after
     * the fragment's view is gone throws IllegalStateException.
     */
    private val customClock1: CustomClockView get() = requireView().findViewById(R.id.customClock1)
    private val customClock2: CustomClockView get() = requireView().findViewById(R.id.customClock2)
    private val customClock3: CustomClockView get() = requireView().findViewById(R.id.customClock3)
    private val customClock4: CustomClockView get() = requireView().findViewById(R.id.customClock4)
    private val tvTime: TextView get() = requireView().findViewById(R.id.tvTime)
    private val tvFullTime: TextView get() = requireView().findViewById(R.id.tvFullTime)
    private val llMain: LinearLayout get() = requireView().findViewById(R.id.llMain)

    override fun buildViewModel(): Quiz2VM {
        return ViewModelProvider(this).get(Quiz2VM::class.java)
    }

    override fun initLiveDataObservers() {
        // A true value shows the dialog in its non-finish form, a false value does nothing, and a
        // posted null makes t!! throw.
        viewModel.isCorrectAnswer.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if (t!!) {
                    showWinLossDialog(false)
                }
            }
        })
        // A true value shows the dialog in finish mode, which swaps in the closing texts and
        // leaves the screen.
        viewModel.isFinished.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if (t!!) {
                    showWinLossDialog(true)
                }
            }
        })
        viewModel.timer.observe(this, object : Observer<Long> {
            override fun onChanged(t: Long?) {
                // Each tick is narrowed from Long to Int before it is passed to the activity's
                // timer display.
                mActivity.visibleTimer(t!!.toInt())
            }
        })
        viewModel.isTimeOver.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if (t!!) {
                    // When time runs out, the same views are handed back for a fresh set of
                    // options, so the round moves on without showing a dialog.
                    viewModel.setOptions(
                        mActivity, customClock1, customClock2, customClock3, customClock4,
                        tvTime, tvFullTime, llMain
                    )
                }
            }
        })
        mActivity.visibleTimerButton(View.VISIBLE, object : View.OnClickListener {
            override fun onClick(view: View) {
                // The activity's timer button passes the view model's countDownTimer object to the
                // activity.
                mActivity.setTimer(viewModel.countDownTimer)
            }
        })
        super.initLiveDataObservers()
    }

    override fun initViews() {
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        mActivity = activity as BaseActivity
        mActivity.setTitle(getString(R.string.lbl_quiz2))
        mActivity.visibleBackButton(View.VISIBLE)
        setBaseViewModel(viewModel, true)
        viewModel.setTimer(mActivity)
        // requireArguments throws if the fragment has no arguments bundle, and a missing
        // LEVEL_TYPE key yields an empty string.
        viewModel.levelType = (
            requireArguments().getString(
                StaticData.LEVEL_TYPE,
                ""
            )
        )
        tvTime.setBackgroundResource(PreferenceHelper.digitalClockFace)
        customClock1.setBackgroundResource(PreferenceHelper.analogClockFace)
        customClock2.setBackgroundResource(PreferenceHelper.analogClockFace)
        customClock3.setBackgroundResource(PreferenceHelper.analogClockFace)
        customClock4.setBackgroundResource(PreferenceHelper.analogClockFace)
        // Clocks one to four report indices 0 to 3, the same order in which they are passed to
        // setOptions.
        customClock1.setOnTimeClickListener(object : CustomClockView.OnTimeClickListener {
            override fun onTimeClick() {
                viewModel.checkCorrectOption(mActivity, 0, customClock1)
            }
        })
        customClock2.setOnTimeClickListener(object : CustomClockView.OnTimeClickListener {
            override fun onTimeClick() {
                viewModel.checkCorrectOption(mActivity, 1, customClock2)
            }
        })
        customClock3.setOnTimeClickListener(object : CustomClockView.OnTimeClickListener {
            override fun onTimeClick() {
                viewModel.checkCorrectOption(mActivity, 2, customClock3)
            }
        })
        customClock4.setOnTimeClickListener(object : CustomClockView.OnTimeClickListener {
            override fun onTimeClick() {
                viewModel.checkCorrectOption(mActivity, 3, customClock4)
            }
        })
        // The first round is loaded only after the clock faces and tap listeners are in place.
        viewModel.setOptions(
            mActivity, customClock1, customClock2, customClock3, customClock4,
            tvTime, tvFullTime, llMain
        )
        super.initViews()
    }

    /**
     * The win sound plays in both cases, and with isFinish false the dialog keeps the layout's
     * default texts.
     */
    private fun showWinLossDialog(isFinish: Boolean) {
        SoundManager.start(mActivity, R.raw.sound_win)
        val customDialog = CustomDialog(activity, false)
        customDialog.setContentView(R.layout.dialog_win_loss)
        // Both casts throw if dialog_win_loss lacks these ids.
        val tvMessage = customDialog.findViewById(R.id.tvMessage) as TextView
        val tvNext = customDialog.findViewById(R.id.tvNext) as TextView
        if (isFinish) {
            tvMessage.text = getString(R.string.lbl_thank_you)
            tvNext.text = getString(R.string.lbl_finish)
        }
        tvNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (isFinish) {
                    mActivity.onBackPressed()
                } else {
                    // Next loads another round into the same views.
                    viewModel.setOptions(
                        mActivity, customClock1, customClock2, customClock3, customClock4,
                        tvTime, tvFullTime, llMain
                    )
                }
                // The dialog is dismissed in both branches, after the back navigation or the
                // reload.
                customDialog.dismiss()
            }
        })
        customDialog.showDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model's timer is stopped once the fragment is destroyed, after the base class
        // has run its own onDestroy.
        viewModel.stopTimer()
    }
}
