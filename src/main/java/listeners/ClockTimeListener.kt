package listeners

import com.dormerix.ui.fragments.AlarmClockFragment
import com.dormerix.ui.views.CustomClockView

/** A drag of the clock's hands sets the alarm's time. */
class ClockTimeListener(private val fragment: AlarmClockFragment) : CustomClockView.OnTimeUpdateListener {
    override fun onTimeUpdate(hour: Int, min: Int, sec: Int) {
        AlarmPositionUpdater(fragment).setTime(hour, min)
    }
}
