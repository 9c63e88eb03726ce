package formatters

import com.dormerix.utils.StaticData
import com.shawnlin.numberpicker.NumberPicker

/** Minutes with two digits: 5 shows as "05". */
class TwoDigitFormatter : NumberPicker.Formatter {
    override fun format(value: Int): String = StaticData.getTimeFormat(value)
}
