/*
 * Runs one round of a quiz in which the user sets the hands of an analog clock and presses verify
 * to have the view model check the time. initViews sets up the toolbar and timer, stores the level
 * type, and passes the clock, time label and main layout to the view model's setOptions. The
 * observers in initLiveDataObservers react to the view model's results: a correct answer or a
 * finished game opens the win dialog, and a timeout calls setOptions again. The dialog's button
 * either calls setOptions once more or leaves the screen.
 */
package com.dormerix.ui.fragments

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dormerix.R
import com.dormerix.base.BaseActivity
import com.dormerix.base.BaseFragment
import com.dormerix.ui.viewmodels.Quiz3VM
import com.dormerix.ui.views.CustomClockView
import com.dormerix.ui.views.CustomDialog
import com.dormerix.utils.PreferenceHelper
import com.dormerix.utils.SoundManager
import com.dormerix.utils.StaticData

class Quiz3Fragment : BaseFragment<Quiz3VM>(R.layout.fragment_quiz3), View.OnClickListener {

    /**
     * Assigned in initViews; the observers, onClick and the dialog all read it, so they depend on
     * initViews having run first.
     */
    private lateinit var mActivity: BaseActivity

    override fun buildViewModel(): Quiz3VM {
        return ViewModelProvider(this)[Quiz3VM::class.java]
    }


    override fun initViews() {
        mActivity = requireActivity() as BaseActivity
        mActivity.setTitle(getString(R.string.lbl_quiz3))
        mActivity.visibleBackButton(View.VISIBLE)
        setBaseViewModel(viewModel, true)
        viewModel.setTimer(mActivity)

        // Set before setOptions runs so the view model already has it; requireArguments throws if
        // the fragment has no arguments, and a missing key gives an empty string.
        viewModel.levelType = requireArguments().getString(StaticData.LEVEL_TYPE, "")
        viewModel.setOptions(mActivity, requireView().findViewById<CustomClockView>(R.id.customClock), requireView().findViewById<TextView>(R.id.tvTime), requireView().findViewById<LinearLayout>(R.id.llMain))
        requireView().findViewById<CustomClockView>(R.id.customClock).setBackgroundResource(PreferenceHelper.analogClockFace)
        // The clock face comes from the stored analog face preference, and free-hand mode lets the
        // user move the hands.
        requireView().findViewById<CustomClockView>(R.id.customClock).setIsAllowFreeHand(true)

        requireView().findViewById<TextView>(R.id.tvVerify).setOnClickListener(this)

        super.initViews()
    }


    override fun initLiveDataObservers() {
        // A correct answer opens the dialog in "next" mode; a false value does nothing.
        viewModel.isCorrectAnswer.observe(this) {
            if (it) {
                showWinLossDialog(false)
            }
        }
        viewModel.isFinished.observe(this) {
            if (it) {
                showWinLossDialog(true)
            }
        }
        viewModel.timer.observe(this) {
            mActivity.visibleTimer(it.toInt())
        }
        // When time runs out, setOptions is called again with the same three views that initViews
        // uses.
        viewModel.isTimeOver.observe(this) {
            if (it) {
                viewModel.setOptions(mActivity, requireView().findViewById<CustomClockView>(R.id.customClock), requireView().findViewById<TextView>(R.id.tvTime), requireView().findViewById<LinearLayout>(R.id.llMain))
            }
        }
        // The timer button's action hands the view model's countDownTimer to the activity.
        mActivity.visibleTimerButton(View.VISIBLE) { mActivity.setTimer(viewModel.countDownTimer) }

        super.initLiveDataObservers()
    }

    override fun onClick(v: View?) {

        if (v == requireView().findViewById<TextView>(R.id.tvVerify)) {
            // Passes the clock's current hour and minute, plus the clock itself, for checking.
            viewModel.checkCorrectOption(mActivity, requireView().findViewById<CustomClockView>(R.id.customClock).hour, requireView().findViewById<CustomClockView>(R.id.customClock).minute, requireView().findViewById<CustomClockView>(R.id.customClock))
        }
    }

    /**
     * isFinish chooses both the dialog text and what tvNext does; the win sound plays in both
     * cases.
     */
    private fun showWinLossDialog(isFinish: Boolean) {
        SoundManager.start(mActivity, R.raw.sound_win)
        val dialog = CustomDialog(activity, false)
        dialog.setContentView(R.layout.dialog_win_loss)


        val tvMessage = dialog.findViewById(R.id.tvMessage) as TextView
        val tvNext = dialog.findViewById(R.id.tvNext) as TextView

        // In "next" mode the texts from the dialog layout are left unchanged.
        if (isFinish) {
            tvMessage.text = getString(R.string.lbl_thank_you)
            tvNext.text = getString(R.string.lbl_finish)
        }

        tvNext.setOnClickListener {
            if (isFinish) {
                mActivity.onBackPressed()
            } else {
                // Calls setOptions again with the same views, as initViews does.
                viewModel.setOptions(
                    mActivity,
                    requireView().findViewById<CustomClockView>(R.id.customClock),
                    requireView().findViewById<TextView>(R.id.tvTime),
                    requireView().findViewById<LinearLayout>(R.id.llMain)
                )
            }
            dialog.dismiss()
        }
        dialog.showDialog()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops the view model's timer once the fragment is destroyed.
        viewModel.stopTimer()

    }
}
