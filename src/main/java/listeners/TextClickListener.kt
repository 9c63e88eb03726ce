package listeners

import android.view.View
import android.widget.RadioButton
import com.creageek.segmentedbutton.SegmentedButton
import com.dormerix.R
import com.dormerix.ui.fragments.AlarmClockFragment

/**
 * The keyboard button: the time is set on the pickers, typed through the soft keyboard. [id] tells
 * listeners of one screen apart.
 */
class TextClickListener(private val id: Int, private val fragment: AlarmClockFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        ((fragment.findCachedView(R.id.segmented_button1) as SegmentedButton).getChildAt(1) as RadioButton).isChecked = true
        fragment.showKeyboard()
    }
}
