package pickers

import com.dormerix.ui.fragments.AlarmClockFragment
import com.shawnlin.numberpicker.NumberPicker
import listeners.AlarmPositionUpdater

/** When the minute picker stops, the alarm takes the time the pickers show. */
class MinuteScrollListener(private val fragment: AlarmClockFragment) : NumberPicker.OnScrollListener {
    override fun onScrollStateChange(view: NumberPicker, scrollState: Int) {
        if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
            AlarmPositionUpdater(fragment).setTimeFromPickers()
        }
    }
}
