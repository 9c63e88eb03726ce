/*
 * Shows three fixed alarm rows and lets the user switch each alarm on or off, or open it for
 * editing. On every resume it reloads the alarm model from the view model, sets seconds to zero,
 * formats each time by the stored 12/24-hour preference, and paints each row through
 * updateAlarmRow. All clicks arrive at onClick. A switch flips isAlarmOn on the in-memory model,
 * repaints its row and schedules or cancels the alarm through AlarmScheduler. A row click
 * navigates to alarmConfiguration with the alarm's 1-based position.
 */
package com.dormerix.ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.dormerix.R
import com.dormerix.base.BaseActivity
import com.dormerix.base.BaseFragment
import com.dormerix.ui.models.AlarmDetails
import com.dormerix.ui.viewmodels.AlarmViewModel
import com.dormerix.utils.AlarmPlayer
import com.dormerix.utils.AlarmScheduler
import com.dormerix.utils.AppPreferences
import com.dormerix.utils.TimeFormatter
import java.util.Calendar

class AlarmFragment : BaseFragment<AlarmViewModel>(R.layout.fragment_alarms), View.OnClickListener {
    /**
     * Assigned in initViews before clickListeners registers any listener, so onClick, which plays
     * its sound through mActivity, always finds it initialised.
     */
    lateinit var mActivity : BaseActivity
    override fun initViews() {
        mActivity = (activity as BaseActivity)

        mActivity.setTitle(getString(R.string.lbl_alarm))
        mActivity.visibleBackButton(View.VISIBLE)
        mActivity.visibleTimerButton(View.GONE, null)
        mActivity.setActionVisibility(View.VISIBLE)
        setBaseViewModel(viewModel, true)

        clickListeners()
    }
    companion object {
        const val ALARM_SECOND = 0
    }
    override fun buildViewModel(): AlarmViewModel {
        // The fragment is the owner, so this AlarmViewModel survives configuration changes of the
        // fragment but is not shared with the host activity.
        return ViewModelProvider(this)[AlarmViewModel::class.java]
    }

    /**
     * Both the row containers and their switch icons go to the same onClick, which tells them
     * apart by which view was clicked.
     */
    private fun clickListeners() {
        requireView().findViewById<View>(R.id.rlAlarm1).setOnClickListener(this)
        requireView().findViewById<View>(R.id.rlAlarm2).setOnClickListener(this)
        requireView().findViewById<View>(R.id.rlAlarm3).setOnClickListener(this)

        requireView().findViewById<View>(R.id.imgAlarm1Switch).setOnClickListener(this)
        requireView().findViewById<View>(R.id.imgAlarm2Switch).setOnClickListener(this)
        requireView().findViewById<View>(R.id.imgAlarm3Switch).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every resume rather than once, so the rows show loadAlarmModel's current
        // result each time the fragment returns, for example after coming back from
        // alarmConfiguration.
        viewModel.alarmModel = viewModel.loadAlarmModel()

        val alarmModel = viewModel.alarmModel
        // Seconds are forced to ALARM_SECOND (0), leaving each alarm time on a whole minute.
        alarmModel.alarm1.alarmTime.set(Calendar.SECOND, ALARM_SECOND)
        alarmModel.alarm2.alarmTime.set(Calendar.SECOND, ALARM_SECOND)
        alarmModel.alarm3.alarmTime.set(Calendar.SECOND, ALARM_SECOND)
        alarmModel.alarm1.arrayList = viewModel.copyWeekList(alarmModel.alarm1)
        alarmModel.alarm2.arrayList = viewModel.copyWeekList(alarmModel.alarm2)
        alarmModel.alarm3.arrayList = viewModel.copyWeekList(alarmModel.alarm3)

        // In 12-hour mode "hh:mm" shows 13:05 as 01:05, with the AM/PM label next to it; 24-hour
        // mode, the default when the preference was never set, shows 13:05.
        val is24Format = AppPreferences.preferences.getBoolean("is_24_format", true)
        val timePattern = if (is24Format) "HH:mm" else "hh:mm"
        // The preference is read only in onResume, so a change to it takes effect the next time
        // this fragment resumes.
        requireView().findViewById<TextView>(R.id.txtTime1).text = TimeFormatter.format(alarmModel.alarm1.alarmTime.time, timePattern)
        requireView().findViewById<TextView>(R.id.txtTime2).text = TimeFormatter.format(alarmModel.alarm2.alarmTime.time, timePattern)
        requireView().findViewById<TextView>(R.id.txtTime3).text = TimeFormatter.format(alarmModel.alarm3.alarmTime.time, timePattern)

        requireView().findViewById<TextView>(R.id.txtAlarmName1).text = alarmModel.alarm1.alarmName
        requireView().findViewById<TextView>(R.id.txtAlarmName2).text = alarmModel.alarm2.alarmName
        requireView().findViewById<TextView>(R.id.txtAlarmName3).text = alarmModel.alarm3.alarmName

        // AM/PM text is set in both modes; in 24-hour mode the labels are hidden afterwards rather
        // than left unset.
        requireView().findViewById<TextView>(R.id.amPm1).text = TimeFormatter.amPm(alarmModel.alarm1.alarmTime)
        requireView().findViewById<TextView>(R.id.amPm2).text = TimeFormatter.amPm(alarmModel.alarm2.alarmTime)
        requireView().findViewById<TextView>(R.id.amPm3).text = TimeFormatter.amPm(alarmModel.alarm3.alarmTime)

        // Rows are repainted from the reloaded isAlarmOn values, so icons and dimming never keep
        // state from an earlier visit.
        updateAlarmRow(alarmModel.alarm1, requireView().findViewById(R.id.imgAlarm1Switch), requireView().findViewById(R.id.rlAlarm1))
        updateAlarmRow(alarmModel.alarm2, requireView().findViewById(R.id.imgAlarm2Switch), requireView().findViewById(R.id.rlAlarm2))
        updateAlarmRow(alarmModel.alarm3, requireView().findViewById(R.id.imgAlarm3Switch), requireView().findViewById(R.id.rlAlarm3))

        // The AM/PM labels stay hidden until 12-hour format is chosen.
        if (is24Format) {
            requireView().findViewById<TextView>(R.id.amPm1).setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.amPm2).setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.amPm3).setVisibility(View.GONE)
        }
    }

    /**
     * Maps one alarm's isAlarmOn to its row. When on, it shows on_alarm_ic at full opacity; when
     * off, it shows off_alarm_ic and dims the whole container to 60% opacity. It is called for
     * every row from onResume and for the toggled row from onClick.
     */
    fun updateAlarmRow(details: AlarmDetails, alarmToggle: AppCompatImageView, alarmContainer: RelativeLayout) {
        val icon = if (details.isAlarmOn) R.drawable.on_alarm_ic else R.drawable.off_alarm_ic
        alarmToggle.setImageDrawable(ContextCompat.getDrawable(requireContext(), icon))
        alarmContainer.alpha = if (details.isAlarmOn) 1.0f else 0.6f
    }
    override fun onClick(view: View) {
        // The beep plays on every click, including row clicks that then navigate away.
        AlarmPlayer.playSound(mActivity, R.raw.beep)
        // Filled and used only for row-container clicks; switch clicks return before touching it.
        val bundle = Bundle()

        // View does not override equals, so each branch matches by identity against the view found
        // by id; a matching switch branch returns early.
        when (view) {
            requireView().findViewById<View>(R.id.imgAlarm1Switch) -> {
                // The flip is made on viewModel.alarmModel itself, the object onResume loaded, so
                // details already holds the new state.
                viewModel.alarmModel.alarm1.isAlarmOn = !viewModel.alarmModel.alarm1.isAlarmOn
                val details = viewModel.alarmModel.alarm1
                updateAlarmRow(details, requireView().findViewById(R.id.imgAlarm1Switch), requireView().findViewById(R.id.rlAlarm1))
                // False after the flip means the user just switched it off, so the alarm is
                // cancelled with a callback that calls viewModel.disableAlarm(). True means it was
                // just switched on, so it is scheduled from details.
                if (!details.isAlarmOn) AlarmScheduler.cancelAlarm(requireContext(), details) { viewModel.disableAlarm() }
                else AlarmScheduler.scheduleAlarm(requireContext(), details)
                return
            }

            requireView().findViewById<View>(R.id.imgAlarm2Switch) -> {
                viewModel.alarmModel.alarm2.isAlarmOn = !viewModel.alarmModel.alarm2.isAlarmOn
                val details = viewModel.alarmModel.alarm2
                updateAlarmRow(details, requireView().findViewById(R.id.imgAlarm2Switch), requireView().findViewById(R.id.rlAlarm2))
                if (!details.isAlarmOn) AlarmScheduler.cancelAlarm(requireContext(), details) { viewModel.disableAlarm() }
                else AlarmScheduler.scheduleAlarm(requireContext(), details)
                return
            }

            requireView().findViewById<View>(R.id.imgAlarm3Switch) -> {
                viewModel.alarmModel.alarm3.isAlarmOn = !viewModel.alarmModel.alarm3.isAlarmOn
                val details = viewModel.alarmModel.alarm3
                updateAlarmRow(details, requireView().findViewById(R.id.imgAlarm3Switch), requireView().findViewById(R.id.rlAlarm3))
                if (!details.isAlarmOn) AlarmScheduler.cancelAlarm(requireContext(), details) { viewModel.disableAlarm() }
                else AlarmScheduler.scheduleAlarm(requireContext(), details)
                return
            }
        }

        // Positions are 1-based: rlAlarm1 sends 1 and rlAlarm3 sends 3; any other view reaches
        // else and returns without navigating.
        when (view) {
            requireView().findViewById<RelativeLayout>(R.id.rlAlarm1) -> {
                bundle.putInt("alarm_position", 1)
            }
            requireView().findViewById<RelativeLayout>(R.id.rlAlarm2) -> {
                bundle.putInt("alarm_position", 2)
            }
            requireView().findViewById<RelativeLayout>(R.id.rlAlarm3) -> {
                bundle.putInt("alarm_position", 3)
            }
            else -> return
        }

        // The bundle carries only the alarm_position int.
        findNavController().navigate(R.id.alarmConfiguration, bundle)
    }

}
