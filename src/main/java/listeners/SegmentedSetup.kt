package listeners

import android.graphics.Typeface
import android.view.View
import android.widget.RadioButton
import com.creageek.segmentedbutton.SegmentedButton
import com.dormerix.R
import com.dormerix.ui.fragments.AlarmClockFragment

/** The segments "clock" and "numbers": the time is set on the clock's hands or on the pickers. */
class SegmentedSetup(private val fragment: AlarmClockFragment) {
    operator fun invoke(button: SegmentedButton) {
        for (label in intArrayOf(R.string.lbl_clock, R.string.lbl_pickers)) {
            button.addView(RadioButton(button.context).apply { setText(label) })
        }
        button.x = Typeface.DEFAULT_BOLD
        button.P_3 = 0
        button.setOnCheckedChangeListener { group, checkedId ->
            button.L?.typeface = Typeface.DEFAULT
            button.L = group.findViewById(checkedId)
            button.L?.typeface = button.x
            button.K = group.indexOfChild(button.L)
            fragment.findCachedView(R.id.customClock)?.visibility = if (button.K == 0) View.VISIBLE else View.GONE
            fragment.findCachedView(R.id.layTime)?.visibility = if (button.K == 1) View.VISIBLE else View.GONE
        }
    }
}
