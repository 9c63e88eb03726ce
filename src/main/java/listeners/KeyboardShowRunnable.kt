package listeners

import android.view.inputmethod.InputMethodManager
import com.dormerix.R
import com.dormerix.ui.fragments.AlarmClockFragment

/** Shows the soft keyboard for typing the hour, unless the screen has gone meanwhile. */
class KeyboardShowRunnable(private val imm: InputMethodManager, private val fragment: AlarmClockFragment) : Runnable {
    override fun run() {
        val hourPicker = fragment.findCachedView(R.id.npHour) ?: return
        hourPicker.requestFocus()
        imm.showSoftInput(hourPicker, InputMethodManager.SHOW_IMPLICIT)
    }
}
