package listeners

import androidx.lifecycle.ViewModelProvider
import com.dormerix.R
import com.dormerix.ui.fragments.AlarmClockFragment
import com.dormerix.ui.viewmodels.AlarmViewModel
import com.dormerix.utils.AlarmScheduler
import com.dormerix.utils.AppPreferences
import com.dormerix.utils.TimeFormatter
import com.shawnlin.numberpicker.NumberPicker
import java.util.Calendar

/**
 * Shows the chosen alarm on the configuration screen: pickers, AM/PM, label and clock (the screen
 * then places the sun or moon); and keeps a new time for it.
 */
class AlarmPositionUpdater(private val fragment: AlarmClockFragment) {

    private val viewModel get() = ViewModelProvider(fragment)[AlarmViewModel::class.java]
    private val is24Format get() = AppPreferences.preferences.getBoolean("is_24_format", true)

    operator fun invoke() {
        val time = viewModel.alarmDetails.alarmTime
        val hour = time[Calendar.HOUR_OF_DAY]
        fragment.amPmValue = TimeFormatter.amPm(time)
        (fragment.findCachedView(R.id.npHour) as NumberPicker).apply {
            if (is24Format) {
                minValue = 0
                maxValue = 23
            }
            value = if (is24Format) hour else (hour + 11) % 12 + 1
        }
        (fragment.findCachedView(R.id.npMinute) as NumberPicker).value = time[Calendar.MINUTE]
        fragment.syncPickersFromAlarm()
    }

    /**
     * Sets the alarm's time and keeps it (an alarm that is on is kept by ringing it at the new time),
     * then shows it with the sun or moon of its hour.
     */
    fun setTime(hour: Int, minute: Int) {
        val details = viewModel.alarmDetails
        details.alarmTime.set(Calendar.HOUR_OF_DAY, hour)
        details.alarmTime.set(Calendar.MINUTE, minute)
        if (details.isAlarmOn) {
            AlarmScheduler.cancelAlarm(fragment.requireContext(), details) {
                AlarmScheduler.scheduleAlarm(fragment.requireContext(), details)
            }
        } else {
            viewModel.saveAlarmModel()
        }
        invoke()
        fragment.updateClockHand()
    }

    /** The time the hour, minute and AM/PM pickers show. */
    fun setTimeFromPickers() {
        val hour = (fragment.findCachedView(R.id.npHour) as NumberPicker).value
        val isPm = (fragment.findCachedView(R.id.npAmPm) as NumberPicker).value == 2
        setTime(if (is24Format) hour else hour % 12 + if (isPm) 12 else 0,
            (fragment.findCachedView(R.id.npMinute) as NumberPicker).value)
    }
}
