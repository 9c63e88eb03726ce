/*
 * Teaches clock reading with an analog clock whose hands the user can move, a digital readout and
 * a sun or moon image that travels along an arc by the hour. initViews seeds the clock with the
 * current time. The clock's time-update listener then keeps the readout and the image in step,
 * both using the view model's hour and AM/PM helpers and moveSun. The view model also holds a
 * text-to-speech engine, which the play button uses to speak the clock time and which onPause
 * stops.
 */
package com.dormerix.ui.fragments

import android.util.DisplayMetrics
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dormerix.R
import com.dormerix.base.BaseActivity
import com.dormerix.base.BaseFragment
import com.dormerix.ui.viewmodels.LearnReadVM
import com.dormerix.ui.views.CustomClockView
import com.dormerix.utils.PreferenceHelper
import com.dormerix.utils.StaticData
import java.util.Calendar

class LearnFragment : BaseFragment<LearnReadVM>(R.layout.fragment_learn), View.OnClickListener {

    override fun buildViewModel(): LearnReadVM {
        return ViewModelProvider(this).get(LearnReadVM::class.java)
    }

    private lateinit var mActivity: BaseActivity

    override fun initViews() {
        mActivity = activity as BaseActivity
        mActivity.setTitle(getString(R.string.title_learn_to_read_time))
        mActivity.visibleBackButton(View.VISIBLE)
        mActivity.visibleTimerButton(View.GONE, null)
        mActivity.visibleTimer(0)
        setBaseViewModel(viewModel, true)
        // Runs before any click listener is attached, because onClick and onPause both use the
        // engine prepared here.
        viewModel.initTextToSpeech(mActivity)
        val calendar = Calendar.getInstance()
        val h = calendar[Calendar.HOUR_OF_DAY]
        val m = calendar[Calendar.MINUTE]
        // HOUR_OF_DAY gives 0 to 23, and this same value feeds the readout and moveSun.
        requireView().findViewById<CustomClockView>(R.id.customClock).setTime(h, m)
        requireView().findViewById<CustomClockView>(R.id.customClock).setIsAllowFreeHand(true)

        if (PreferenceHelper.is24HourFormat()) {
            requireView().findViewById<TextView>(R.id.tvTime)
                .setText(StaticData.getTimeFormat(h) + " : " + StaticData.getTimeFormat(m))
        } else {
            // In 12-hour mode the view model converts the hour. Here the AM/PM suffix comes from
            // the clock view, while later updates take it from viewModel.getAmPm.
            requireView().findViewById<TextView>(R.id.tvTime)
                .setText(StaticData.getTimeFormat(viewModel.getHours(h)) + " : " + StaticData.getTimeFormat(
                    m
                ) + requireView().findViewById<CustomClockView>(R.id.customClock).getAmPm()
                )
        }
        moveSun(h)

        requireView().findViewById<CustomClockView>(R.id.customClock)
            .setBackgroundResource(PreferenceHelper.analogClockFace)

        requireView().findViewById<TextView>(R.id.tvTime)
            .setBackgroundResource(PreferenceHelper.digitalClockFace)

        // Fires as the user moves the hands and repeats the formatting above, so the readout and
        // the sun follow the hand position rather than the real time.
        requireView().findViewById<CustomClockView>(R.id.customClock).setOnTimeUpdateListener(
            object : CustomClockView.OnTimeUpdateListener {
                override fun onTimeUpdate(hour: Int, min: Int, sec: Int) {
                    if (PreferenceHelper.is24HourFormat()) {
                        requireView().findViewById<TextView>(R.id.tvTime)
                            .setText(StaticData.getTimeFormat(hour) + " : " + StaticData.getTimeFormat(min))
                    } else {
                        requireView().findViewById<TextView>(R.id.tvTime)
                            .setText(StaticData.getTimeFormat(viewModel.getHours(hour)) + " : " + StaticData.getTimeFormat(
                                min
                            ) + viewModel.getAmPm(hour)
                            )
                    }
                    moveSun(hour)
                }
            }
        )

        requireView().findViewById<LinearLayout>(R.id.llPlay).setOnClickListener(this)

        super.initViews()
    }

    /**
     * Offsets the sun was last animated to, relative to its layout position. Both start at 0 and
     * let each new animation begin where the previous one stopped.
     */
    var lastX = 0
    var lastY = 0

    /**
     * The icon and background are reset to day first, so each call starts from a known state
     * before the night check may override them. The background alpha is looked up per hour in the
     * view model.
     */
    private fun moveSun(hour: Int) {
        var h = hour
        requireView().findViewById<ImageView>(R.id.ivSun).setImageResource(R.drawable.icon_sun)
        requireView().findViewById<ImageView>(R.id.ivBackground).setImageResource(R.drawable.bg_day)
        requireView().findViewById<ImageView>(R.id.ivBackground).alpha = viewModel.getAlphaValue(h)
        // At night the moon is shown and follows the sun's arc shifted by 12 hours
        if (h > 18 || h < 6) {
            requireView().findViewById<ImageView>(R.id.ivSun).setImageResource(R.drawable.icon_moon)
            requireView().findViewById<ImageView>(R.id.ivBackground).setImageResource(R.drawable.bg_night)
            // Night hours are folded into the daytime range: 19..23 become 7..11 and 0..5 become
            // 12..17, so after this step h lies between 6 and 18.
            if (h < 0 || 17 < h) h -= 12 else h += 12
        }

        val displayMetrics = DisplayMetrics()
        activity?.display?.getRealMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels

        IntArray(2).apply {
            requireView().findViewById<ImageView>(R.id.ivSun).getLocationOnScreen(this)
        }

        // Integer division splits the width into 12 hour slots, with hour 6 at offset 0. For
        // example, a width of 1080 gives 90 px per hour, so h=12 moves 540 px and h=18 moves 1080
        // px.
        val toXDelta = ((screenWidth / 12) * (h - 6))
        // Negative values move the image up, tracing an arc that peaks at noon: h=6 and h=18 give
        // -360, h=11 and h=13 give -660, and h=12 gives -720.
        val toYDelta =
            if (h > 12) {
                (h % 12 - 12) * 60
            } else {
                h * -60
            }

        val animation = TranslateAnimation(
            lastX.toFloat(), toXDelta.toFloat(), lastY.toFloat(), toYDelta.toFloat()
        )
        animation.setAnimationListener(object :
            Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                requireView().findViewById<ImageView>(R.id.ivSun).visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        // fillAfter keeps the image at its end offset after the 100 ms move, which is why the next
        // start position must come from lastX and lastY.
        animation.fillAfter = true
        animation.duration = 100
        requireView().findViewById<ImageView>(R.id.ivSun).startAnimation(animation)

        lastX = toXDelta
        lastY = toYDelta
    }

    override fun onClick(v: View) {
        when (v) {
            requireView().findViewById<LinearLayout>(R.id.llPlay) -> {
                viewModel.speakText(requireView().findViewById<CustomClockView>(R.id.customClock), mActivity)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops only speech already in progress, so leaving the screen cuts off the spoken time.
        if (viewModel.mTextToSpeech.isSpeaking) {
            viewModel.mTextToSpeech.stop()
        }
    }
}
