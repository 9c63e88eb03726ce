/*
 * Fills a segmented button with two segments and, when the checked segment changes, switches the
 * configuration screen between the clock and the pickers.
 */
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
        // The order sets the indexes: 0 is the clock and 1 the pickers, which TextClickListener
        // checks.
        for (label in intArrayOf(R.string.lbl_clock, R.string.lbl_pickers)) {
            button.addView(RadioButton(button.context).apply { setText(label) })
        }
        button.checkedTypeface = Typeface.DEFAULT_BOLD
        button.initialCheckedIndex = 0
        button.setOnCheckedChangeListener { group, checkedId ->
            button.checkedSegment?.typeface = Typeface.DEFAULT
            button.checkedSegment = group.findViewById(checkedId)
            button.checkedSegment?.typeface = button.checkedTypeface
            button.checkedIndex = group.indexOfChild(button.checkedSegment)
            // An index other than 0 or 1 hides both views.
            fragment.findCachedView(R.id.customClock)?.visibility = if (button.checkedIndex == 0) View.VISIBLE else View.GONE
            fragment.findCachedView(R.id.layTime)?.visibility = if (button.checkedIndex == 1) View.VISIBLE else View.GONE
        }
    }
}
